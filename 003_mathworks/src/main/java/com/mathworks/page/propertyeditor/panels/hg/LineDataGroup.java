/*
 * Data tab for line objects: three data combo boxes for XData, YData and ZData, each labeled with
 * the property name itself and given weight 2.0. They are stacked in a grid panel pinned to the
 * top of the group with zero insets.
 */
package com.mathworks.page.propertyeditor.panels.hg;

import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.propertyeditor.propeditwidgets.DataComboboxWidget;
import com.mathworks.page.utils.PropertyEnumChoices;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

public class LineDataGroup  extends PropEditGroup {
    private static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.panels.hg.resources.RES_hgpanels"); 
   
    public LineDataGroup(PropertyEnumChoices choices) {
        GridBagConstraints gbc = new GridBagConstraints();
        PropEditPanel panel = new PropEditPanel(this);
        setLayout(new BorderLayout(DEFAULT_HGAP, DEFAULT_VGAP));
        setInsets(new Insets(0, 0, 0, 0));    
        add(panel, BorderLayout.NORTH);
        panel.setLayout(new GridBagLayout());
        // West anchoring keeps each label and combo box aligned to the left edge of its grid row.
        gbc.anchor = GridBagConstraints.WEST;
        AddLabelControl(new DataComboboxWidget("XData"), "XData", 2.0, true, panel, gbc);
        AddLabelControl(new DataComboboxWidget("YData"), "YData", 2.0, true, panel, gbc);
        AddLabelControl(new DataComboboxWidget("ZData"), "ZData", 2.0, true, panel, gbc);        

    }
        
}
