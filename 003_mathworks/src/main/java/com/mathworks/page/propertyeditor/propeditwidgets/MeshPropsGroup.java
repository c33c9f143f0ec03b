/*
 * Builds the line and edge panel for mesh-like graphics objects and picks which widgets to create
 * from the properties that enumInfo reports. LineStyle and LineWidth are always shown. An edge or
 * line color picker, MeshStyle, EdgeLighting and EdgeAlpha appear only when the object has those
 * properties, and their fields stay null otherwise. initialize first lets the base group load the
 * values, then enables or disables every widget except the line style, depending on whether
 * LineStyle is "none".
 */
package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.utils.PropertyEnumChoices;
import com.mathworks.page.utils.PropertyPair;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ResourceBundle;

public class MeshPropsGroup extends PropEditGroup 
{ 
  
  // RESOURCES
  protected static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.propeditwidgets.resources.RES_WidGroup");
  
  // ENUMS
  
  // LineStyle
  public static final String[] LINE_STRINGS = {
  	fRes.getString("mesh.linestyle.solid"),
  	fRes.getString("mesh.linestyle.dashed"),
  	fRes.getString("mesh.linestyle.dotted"),
  	fRes.getString("mesh.linestyle.dashdot"),
  	fRes.getString("mesh.linestyle.none")
  };
  
  
  // PROPERTY WIDGETS (COMPONENTS)
  
  EnumComboboxWidget fLineStyle;
  /**
   * Bound to EdgeColor when that property exists, otherwise to Color; it stays null when enumInfo
   * has neither, which setState checks for.
   */
  ColorPickerWidget fLineEdgeColor;
  EnumComboboxWidget	fMeshStyle;
  EnumComboboxWidget fLineEdgeLighting;
  /**
   * Declared as the base widget type but holds a TransparencyComboboxWidget whenever EdgeAlpha
   * exists.
   */
  PropEditWidget fLineEdgeAlpha;
  DoubleComboboxWidget fLineWidth;

  /////////////////////////////////////////////////////////////////////////
  /**
   * Constructor - sets up the widget layout
   */
  public MeshPropsGroup(PropertyEnumChoices enumInfo) 
  {
    GridBagConstraints constraints = new GridBagConstraints();
    setLayout(new GridBagLayout());

    setLabel(fRes.getString("mesh.group.label"));
     
    // EDGECOLOR GROUP
    fLineStyle = new EnumComboboxWidget(
                        "LineStyle",                // line styles (ENUM)
                        enumInfo);
    fLineStyle.setEnumNames(LINE_STRINGS);
    PropEditPanel.AddLabelControl(fLineStyle, fRes.getString("mesh.prompt.linestyle"), 
								  1.0, true, this, constraints);  

    fLineWidth = new DoubleComboboxWidget(
                        "LineWidth");               // line width (DOUBLE)
    PropEditPanel.AddLabelControl(fLineWidth, fRes.getString("mesh.prompt.linewidth"),
                                  1.0, true, this, constraints);

    
    // EdgeColor takes precedence over Color, so an object that reports both gets only the edge
    // color picker; both branches use literal prompts rather than resource strings.
    if(enumInfo.containsProperty("EdgeColor"))
    {
      fLineEdgeColor = new ColorPickerWidget(
                        "EdgeColor",                // edge color
                        enumInfo);
      PropEditPanel.AddLabelControl(fLineEdgeColor, 
				    "Edge color",
				    1.0, true, this, constraints);
    }
    else if(enumInfo.containsProperty("Color")) 
    {
      fLineEdgeColor = new ColorPickerWidget(
                        "Color",                    // line color
                        enumInfo);
      PropEditPanel.AddLabelControl(fLineEdgeColor, "Color",
                                    1.0, true, this, constraints);
    }
    
    if(enumInfo.containsProperty("MeshStyle"))
    {
      fMeshStyle = new EnumComboboxWidget(
                        "MeshStyle",                // mesh style (ENUM)
                        enumInfo);
      fMeshStyle.setEnumNames(new String[] {
          fRes.getString("mesh.meshstyle.both"),
          fRes.getString("mesh.meshstyle.row"),
          fRes.getString("mesh.meshstyle.column")
      });
      PropEditPanel.AddLabelControl(fMeshStyle, fRes.getString("mesh.prompt.meshstyle"),
                                    1.0, true, this, constraints);
    }
    
    if(enumInfo.containsProperty("EdgeLighting")) 
    {
      fLineEdgeLighting = new EnumComboboxWidget(
                    "EdgeLighting",             // edge lighting model (ENUM)
                    enumInfo);
      // The lighting choices reuse the names list from LightingPropsGroup, so both groups show the
      // same wording.
      fLineEdgeLighting.setEnumNames(LightingPropsGroup.LIGHT_NAMES);
      PropEditPanel.AddLabelControl(fLineEdgeLighting, fRes.getString("mesh.prompt.edgelighting"),
                                    1.0, true, this, constraints);      
    }
    
    if (enumInfo.containsProperty("EdgeAlpha"))
    {
      fLineEdgeAlpha = new TransparencyComboboxWidget(
                    "EdgeAlpha", enumInfo);     // edge alpha
      PropEditPanel.AddLabelControl(fLineEdgeAlpha, 
				    fRes.getString("mesh.prompt.edgealpha"),
                    1.0, true, this, constraints);
    }
  }

  public void initialize(PropertyPair propPair)
  {
    // Runs before the state check so the widgets already hold their new values when some of them
    // get disabled.
    super.initialize(propPair);
    if (propPair.containsProperty("LineStyle"))
    {
       Object o = propPair.getValue("LineStyle");
       // Only a String value changes the enabled state. When LineStyle is missing or holds a
       // non-String value, the widgets keep whatever state they had. For example, "None" disables
       // them (the comparison ignores case), while any other text such as "-" enables them.
       if (o instanceof String)
       {
          setState(!((String) o).equalsIgnoreCase("none"));
       }
    }
  }

   /**
    * fLineStyle is never disabled here, so the user can still switch lines back on after choosing
    * "none". Only fLineWidth is created in every case; the other widgets are null-checked because
    * the constructor may have skipped them.
    */
   private void setState(boolean enabled)
   {
      if (fLineEdgeLighting != null)
      {
         fLineEdgeLighting.setEnabled(enabled);
      }
      if (fLineEdgeAlpha != null)
      {
         fLineEdgeAlpha.setEnabled(enabled);
      }
      if (fMeshStyle != null)
      {
         fMeshStyle.setEnabled(enabled);
      }
      if (fLineEdgeColor != null)
      {
         fLineEdgeColor.setEnabled(enabled);
      }
      fLineWidth.setEnabled(enabled);
   }
}
