/*
 * Builds the lighting tab. It is a grid of four labeled choice controls, for face lighting, edge
 * lighting, material and back-face lighting, placed above a 150 by 150 MaterialPreview. Both
 * lighting combo boxes show the localized LIGHT_NAMES, and the back-face box has its own three
 * labels, all read from the shared resource bundle. The nested preview class names the lighting
 * and material properties it is tied to.
 */
package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.utils.HGPreview;
import com.mathworks.page.utils.PropertyEnumChoices;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ResourceBundle;

public class LightingPropsGroup extends PropEditGroup {
   
   /**
    * Preview shown in the example panel; the group passed to either constructor is kept in fGroup.
    */
   private static class MaterialPreview extends HGPreview {
      
      private LightingPropsGroup fGroup;
      
      public MaterialPreview(LightingPropsGroup group) {
         super();
         fGroup = group;
      }

	    public MaterialPreview(LightingPropsGroup aGroup, int newWidth, int newHeight) {
		super(newWidth, newHeight);
		fGroup = aGroup;
	    }
      
   	/**
   	 * Lists the eight lighting and material property names tied to this preview.
   	 */
   	public String[] getPreviewedProperties() {
	    return new String[] {"AmbientStrength",
                             "BackFaceLighting",
                             "DiffuseStrength",
                             "EdgeLighting",
                             "FaceLighting",
                             "SpecularColorReflectance",
                             "SpecularExponent",
                             "SpecularStrength"};
	    }
   }
   
   /**
    * Must stay above TAB_LIGHTING and LIGHT_NAMES. Static fields initialize in textual order, and
    * both read fRes, which would still be null if it were declared after them.
    */
   protected static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.propeditwidgets.resources.RES_WidGroup");
   public final static String TAB_LIGHTING = fRes.getString("lighting.tabname");
   
   private static final int ADD_LIGHT=20;
   private HandleButtonWidget fEditAxesLights;
   private MWCommandCenter fCmdCtr;
   
   /**
    * Four resource labels, shared by the FaceLighting and EdgeLighting combo boxes.
    */
   public final static String[] LIGHT_NAMES = {fRes.getString("lighting.enum.none"), fRes.getString("lighting.enum.flat"),
	   fRes.getString("lighting.enum.gouraud"), fRes.getString("lighting.enum.phong")};
   
   public LightingPropsGroup( PropertyEnumChoices enumChoices) {
      makeControls( enumChoices);
   }
   
   protected void makeControls( PropertyEnumChoices enumChoices) {
      setLayout( new BorderLayout());
      add( getPropertyPanel( enumChoices), BorderLayout.NORTH);
      add( getExamplePanel(this), BorderLayout.SOUTH);
      
   }
   
   private PropEditPanel getPropertyPanel( PropertyEnumChoices enumChoices) {
      PropEditPanel propPanel = new PropEditPanel( this);
      PropEditWidget currentWidget;
      // One constraints object is reused for every row and handed to AddLabelControl each time
      // together with the panel.
      GridBagConstraints constraints = new GridBagConstraints();
      propPanel.setLayout( new GridBagLayout());
      currentWidget = new EnumComboboxWidget( "FaceLighting", enumChoices);
      ((EnumComboboxWidget) currentWidget).setEnumNames(LIGHT_NAMES);
      AddLabelControl( currentWidget, fRes.getString("lighting.prompt.facelighting"), 1.0, true, propPanel, constraints);
      currentWidget = new EnumComboboxWidget( "EdgeLighting", enumChoices);
      ((EnumComboboxWidget) currentWidget).setEnumNames(LIGHT_NAMES);
      AddLabelControl( currentWidget, fRes.getString("lighting.prompt.edgelighting"), 1.0, true, propPanel, constraints);
      // Built without a property name or enumeration choices; its prompt is the literal text
      // Material.
      currentWidget = new MaterialComboboxWidget();
      AddLabelControl( currentWidget, "Material", 1.0, true, propPanel, constraints);
      String[] backFaceLabels = { fRes.getString("lighting.bfl.unlit"), 
                                  fRes.getString("lighting.bfl.lit"), 
                                  fRes.getString("lighting.bfl.reverselit") };
      currentWidget = new EnumComboboxWidget( "BackFaceLighting", enumChoices);
      ((EnumComboboxWidget) currentWidget).setEnumNames(backFaceLabels);
      AddLabelControl( currentWidget, fRes.getString("lighting.prompt.backfacelighting"), 1.0, true, propPanel, constraints);
      return propPanel;
   }
   
   /**
    * The example panel belongs to the given group and holds only the preview, which fills its
    * center.
    */
   private MWPanel getExamplePanel(PropEditGroup aGroup) {
      PropEditPanel examplePanel = new PropEditPanel( aGroup);
      examplePanel.setLabel(fRes.getString("group.label.example"));
      examplePanel.setLayout( new BorderLayout(5, 5));
      MaterialPreview ballPreview = new MaterialPreview(this, 150, 150);
      examplePanel.add( ballPreview, BorderLayout.CENTER);
      return examplePanel;
   }
   
}
