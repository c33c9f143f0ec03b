/*
 * Builds a labeled face-properties group on a GridBagLayout. A labeled control is added for each
 * of FaceColor, FaceLighting and FaceAlpha, in that order, but only when the given property
 * choices contain it; missing properties get no row.
 */
package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.utils.PropertyEnumChoices;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ResourceBundle;

/**
 * Composite group to set the face properties of an object.
 * This class encapsulates the following properties, when available:
 *   FaceColor
 *   FaceLighting
 *   FaceAlpha
 */

 public class FacePropsGroup extends PropEditGroup {
    protected static ResourceBundle fRes =
        ResourceBundle.getBundle("com.mathworks.page.propertyeditor.propeditwidgets.resources.RES_WidGroup");
    
    public FacePropsGroup(PropertyEnumChoices enumChoices) {

        // One constraints object is passed to every AddLabelControl call in this group.
        GridBagConstraints gridbag = new GridBagConstraints();
	
        // Set up the group panel and grid
        setLabel(fRes.getString("face.group.label"));
        setLayout(new GridBagLayout());

    
        // Face color uses a color picker built from the same choices.
        if (enumChoices.containsProperty("FaceColor")) {
        	PropEditPanel.AddLabelControl(new ColorPickerWidget("FaceColor", enumChoices),
        																															fRes.getString("face.prompt.facecolor"),
        																															1, true, this, gridbag);
        }

	if (enumChoices.containsProperty("FaceLighting")) {
	    EnumComboboxWidget t;

	    t = new EnumComboboxWidget("FaceLighting", enumChoices);
	    // Uses the display names from LightingPropsGroup, so face lighting shows the same names as
	    // that group.
	    t.setEnumNames(LightingPropsGroup.LIGHT_NAMES);
	    PropEditPanel.AddLabelControl(t,
	    							fRes.getString("face.prompt.facelighting"),
	    							1, true, this, gridbag);
	}
    
    // Transparency gets its own combo box widget rather than a plain enum combo box.
    if (enumChoices.containsProperty("FaceAlpha")) {
            PropEditPanel.AddLabelControl(new TransparencyComboboxWidget("FaceAlpha", enumChoices),
            fRes.getString("face.prompt.facealpha"), 1, true, this, gridbag);
        }
     }
};
