/*
 * Groups line style, width and color controls for a line in a labeled grid, and disables width and
 * color whenever the line style is none.
 */
package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.utils.PropertyEnumChoices;
import com.mathworks.page.utils.PropertyPair;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ResourceBundle;

public class LinePropsGroup extends PropEditGroup {

   protected static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.propeditwidgets.resources.RES_WidGroup");
   EnumComboboxWidget fLineStyle;
   DoubleComboboxWidget fLineWidth;
   ColorPickerWidget fLineColor;

   public LinePropsGroup(PropertyEnumChoices enumChoices) {
      GridBagConstraints constraints = new GridBagConstraints();
      setLayout(new GridBagLayout());
      setLabel(fRes.getString("line.group.label"));

      // Line style uses the display labels defined in MeshPropsGroup.
      fLineStyle = new EnumComboboxWidget( "LineStyle", enumChoices);
      fLineStyle.setEnumNames(MeshPropsGroup.LINE_STRINGS);
      AddLabelControl(fLineStyle,fRes.getString("mesh.prompt.linestyle"), 1.0, true, this, constraints);

      fLineWidth = new DoubleComboboxWidget("LineWidth");
      AddLabelControl(fLineWidth,fRes.getString("mesh.prompt.linewidth"), 1.0, true, this, constraints);

      fLineColor = new ColorPickerWidget("Color" ,enumChoices);
      AddLabelControl(fLineColor,fRes.getString("mesh.prompt.linecolor"), 1.0, true, this, constraints);
   }

   /**
    * Values are loaded first. Then width and color are enabled only if LineStyle is a string other
    * than none, in any letter case. A missing or non-string LineStyle leaves both controls as they
    * were.
    */
   public void initialize(PropertyPair values) {
      super.initialize(values);
      if (values.containsProperty("LineStyle")) {
	 Object lsObj = values.getValue("LineStyle");
	 if (lsObj instanceof String) {
	    setState(!((String)lsObj).equalsIgnoreCase("none"));
	 }
      }
   }

   private void setState(boolean enabled) {
      fLineColor.setEnabled(enabled);
      fLineWidth.setEnabled(enabled);
   }
}
