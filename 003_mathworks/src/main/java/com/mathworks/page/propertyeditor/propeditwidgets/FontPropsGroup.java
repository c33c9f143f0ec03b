package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.utils.MLEval;
import com.mathworks.page.utils.PropertyEnumChoices;
import com.mathworks.page.utils.PropertyPair;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * Composite property group to set the font properties of an object.
 * This class contains the following elements:
 *   FontName : combo box (editable)
 *   Fontweight : enum combo box
 *   FontAngle  : enum combo box
 *   FontSize   : combo box of number with number presets
 *   FontUnits  : enum combo box
 *   Color      : widget
 */

public class FontPropsGroup extends PropEditGroup
{
	protected static ResourceBundle fRes =
	ResourceBundle.getBundle("com.mathworks.page.propertyeditor.propeditwidgets.resources.RES_WidGroup");

   /**
    * Static, so the list is fetched from MATLAB once for all instances. It stays null after a
    * failed call, and the next construction tries again.
    */
   private static String [] fFontNames = null;  // cache list of font names

   private DoubleComboboxWidget fFontSizeWidget;

   /** Hashtable of property preset values */
   private final static Hashtable SIZE_PRESETS = getFontSizePresets();

    public FontPropsGroup(PropertyEnumChoices enumChoices)
	{
	  // The colour picker appears only when the object has a Color property.
	  this(enumChoices, enumChoices.containsProperty("Color"));
	}

	public FontPropsGroup(PropertyEnumChoices enumChoices, boolean withColor)
	{
		GridBagConstraints gridbag = new GridBagConstraints();

		EnumComboboxWidget widget = null;

      // Set up the group panel and grid
      setLayout(new GridBagLayout());
      setLabel(fRes.getString("font.group.label"));

		// get list of fonts
      mtGetFontList();
      // A missing or empty font list gives a disabled box holding one placeholder entry.
      if (fFontNames != null && fFontNames.length != 0)
      {
         // create combobox with font names
         widget = new EnumComboboxWidget("FontName", fFontNames);
         // Editable so a font name not in the list can still be typed.
         widget.setTextEditable(true);
      }
      else
      {
         // font list unavailable, create combobox with no font info
         widget = new EnumComboboxWidget("FontName",
                           new Object [] {fRes.getString("font.group.nofonts")});
         widget.getWidget().setEnabled(false);
      }
      PropEditPanel.AddLabelControl(widget,
                     fRes.getString("font.group.name"),
                     1, true, this, gridbag);


      // create enum comboboxes for weight, angle and units
		PropEditPanel.AddLabelControl(new EnumComboboxWidget("FontWeight",
                     enumChoices),
                     fRes.getString("font.group.weight"),
                     1, true, this, gridbag);

		PropEditPanel.AddLabelControl(new EnumComboboxWidget("FontAngle",
                     enumChoices),
                     fRes.getString("font.group.angle"),
                     1, true, this, gridbag);

      // create combobox for font size
      fFontSizeWidget = new DoubleComboboxWidget("FontSize", new String [] {});
		PropEditPanel.AddLabelControl(fFontSizeWidget,
                     fRes.getString("font.group.size"),
                     1, true, this, gridbag);

		PropEditPanel.AddLabelControl(new EnumComboboxWidget("FontUnits",
                     enumChoices),
                     fRes.getString("font.group.units"),
                     1, true, this, gridbag);

		if (withColor) {
		   PropEditPanel.AddLabelControl(new ColorPickerWidget("Color",
                                   enumChoices),
                                   fRes.getString("font.group.color"),
                                   1, true, this, gridbag);
		}
	}

   /*
    * Retrieve a string array of font names (cached once retrieved)
    */
   protected void mtGetFontList()
   {
      if (fFontNames == null)
      {
         try
         {
            fFontNames = (String []) MLEval.mtFeval("listfonts",
                                             new Object [] { },
                                             1);
         }
         catch (Exception ex)
         {
            // fFontNames stays null here, so the constructor builds the disabled placeholder box.
            return;
         }
      }
   }

   /**
    * Generate set of preset font size for each different unit type
    * @return Hashtable keyed by unit type, value being a string array
    *         of preset numbers for each unit.
    */
   protected static Hashtable getFontSizePresets()
   {
      // Keys must match FontUnits values exactly, since Hashtable lookup is case-sensitive. Points
      // and pixels share the same ten sizes.
      final Hashtable target = new Hashtable();
      target.put("inches", new String [] {"0.125", "0.25", "0.5", "1.0"});
      target.put("centimeters", new String [] {"0.25", "0.5", "1.0", "2.0"});
      target.put("points", new String [] {"8.0", "9.0", "10.0", "11.0",
                                          "12.0", "14.0", "16.0", "24.0",
                                          "36.0", "48.0"});
      target.put("pixels", new String [] {"8.0", "9.0", "10.0", "11.0",
                                          "12.0", "14.0", "16.0", "24.0",
                                          "36.0", "48.0"});
      target.put("normalized", new String [] {"0.1", "0.2", "0.3", "0.4",
                                              "0.5", "0.6", "0.7", "0.8",
                                              "0.9", "1.0"});
      return target;
   }

   /**
    * Override of PropEditGroup to set correct size presets on the
    * font size combobox.
    * @param pp PropertyPair with the initial values.
    */
   public void initialize ( PropertyPair pp )
   {
      super.initialize( pp );
      // Presets are swapped after super.initialize. Without a FontUnits value, the size presets
      // are left as they were.
      if (pp.containsProperty("FontUnits"))
      {
         String units = (String) pp.getValue("FontUnits");
         fFontSizeWidget.setEnumValues((String []) SIZE_PRESETS.get(units));
      }
   }
};
