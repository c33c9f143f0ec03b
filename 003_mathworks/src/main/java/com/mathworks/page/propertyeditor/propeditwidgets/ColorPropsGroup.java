/*
 * Builds a color group laid out as one labelled GridBag panel at the top of the group. The panel
 * holds a CData combobox with its label, a colormap dropdown that shows long names, and a labelled
 * CDataMapping checkbox.
 */
package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.utils.PropertyEnumChoices;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ResourceBundle;

public class ColorPropsGroup extends PropEditGroup
{
    protected static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.propeditwidgets.resources.RES_WidGroup");
    public static final String TAB_COLOR = fRes.getString("color.tabname");

    public ColorPropsGroup(PropertyEnumChoices choices)
    {
	setLayout(new BorderLayout(5, 5));
	add(getCDataPanel(this, choices), BorderLayout.NORTH);
   }
    
    /**
     * Make the panel to hold the color data, colormap and color data mapping controls.
     */
    private static PropEditPanel getCDataPanel(PropEditGroup parent, PropertyEnumChoices lineLook)
    {
	GridBagConstraints c = new GridBagConstraints();
	PropEditPanel color = new PropEditPanel(parent);
	color.setLayout(new GridBagLayout());
	color.setLabel(fRes.getString("color.group.props"));
	
	PropEditPanel.AddLabelControl(new DataComboboxWidget("CData"), fRes.getString("color.prompt.cdata"), 1.0, true, color, c);

        // The colormap widget is added without a label, so only the constraints are set before it
        // is added directly.
        PropEditPanel.ConstrainControl(1.0, true, c);
        color.add(new ColormapWidget(ColormapWidget.NAME_LONG), c);

	CheckboxWidget mapping = new CheckboxWidget("CDataMapping", lineLook);
	// A two-element array replaces any values taken from the choices. A checked box now sends
	// "scaled" and an unchecked box sends "direct". For example, initialize("Direct") matches the
	// second value, ignoring case, and clears the box.
	mapping.setBooleanValues(new Object[] { "scaled", "direct" });
	PropEditPanel.AddLabelControl(mapping, fRes.getString("color.prompt.cdatamapping"), 1.0, true, color, c);

	return color;
    }

}
