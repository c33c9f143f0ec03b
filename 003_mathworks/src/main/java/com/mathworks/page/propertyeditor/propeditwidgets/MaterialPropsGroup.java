/*
 * Builds the material editing panel that MaterialComboboxWidget opens in a modal dialog when its
 * custom-material entry is chosen. The panel is a labelled grid with one numeric spinner per
 * material property, plus a button that restores the default material. Property names and spinner
 * limits come from MaterialComboboxWidget's PROPERTY_NAMES, MIN_VALUES and MAX_VALUES, all read at
 * the same index, so those three arrays must keep the same length and order.
 */
package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.utils.PropertyEnumChoices;
import com.mathworks.page.utils.PropertyPair;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

/**
 *
 * Grouping of all material-related properties of various graphics objects
 *
 */
public class MaterialPropsGroup extends PropEditGroup
{ 
  // RESOURCES
  protected static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.propeditwidgets.resources.RES_WidGroup"); 
   
  /////////////////////////////////////////////////////////////////////////
  /**
   * Constructor - creates an empty grouping
   */
  public MaterialPropsGroup(PropertyEnumChoices enumInfo)
  {      
    setLabel(fRes.getString("material.group.label"));
    GridBagConstraints constraints = new GridBagConstraints();
    setLayout(new GridBagLayout());
    
    // One spinner per material property, limited to the property's range.
    for (int i=0; i<MaterialComboboxWidget.PROPERTY_NAMES.length; i++)
    {   
      // For index 3, SpecularExponent, the spinner runs from 1 to Double.MAX_VALUE; the other four
      // run from 0 to 1. Each prompt is looked up under "material.group." plus the property name,
      // for example "material.group.AmbientStrength", so every property name needs a matching
      // resource key.
      DoubleSpinnerWidget doubleSpinner = new DoubleSpinnerWidget(
								  MaterialComboboxWidget.PROPERTY_NAMES[i],
								  MaterialComboboxWidget.MIN_VALUES[i], 
								  MaterialComboboxWidget.MAX_VALUES[i]);
      PropEditPanel.AddLabelControl(doubleSpinner, fRes.getString("material.group." + MaterialComboboxWidget.PROPERTY_NAMES[i]), 
				    1.0, true, this, constraints);
    }

    MWButton defaultMaterialButton = new MWButton(fRes.getString("material.button.default"));
    defaultMaterialButton.addActionListener(new DefaultMaterialListener());
	PropEditPanel.ConstrainControl(1.0, false, constraints);
	add(defaultMaterialButton, constraints);
	MWToolTip tt = new MWToolTip(defaultMaterialButton, fRes.getString("material.button.default.tooltip"));
  }
  
  /**
   * Writes the default material into one PropertyPair for the edited handle, so all five
   * properties change through a single propertyChanged call rather than one call per spinner.
   */
  private class DefaultMaterialListener implements ActionListener
  {
		public void actionPerformed(ActionEvent e)
		{
			PropertyPair newPropValues = new PropertyPair(getHandle());
			// These are the same numbers as MaterialComboboxWidget's MATERIAL_DEFAULT, and index i
			// pairs with PROPERTY_NAMES[i], so SpecularExponent gets 10.0 and
			// SpecularColorReflectance gets 1.0.
			double[] material = new double[] {0.3, 0.6, 0.9, 10.0, 1.0};
			for (int i=0; i<MaterialComboboxWidget.PROPERTY_NAMES.length;++i)
			{
				newPropValues.put(MaterialComboboxWidget.PROPERTY_NAMES[i], new Double(material[i]));
			}
			// Qualified with the outer instance because propertyChanged belongs to the group, not
			// to this listener.
			MaterialPropsGroup.this.propertyChanged(newPropValues);
		}
  }
}
