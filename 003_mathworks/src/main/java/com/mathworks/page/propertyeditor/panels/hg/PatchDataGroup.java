/*
 * Data tab for patch objects, with labeled controls stacked in a grid panel in three sections. The
 * first holds X, Y and Z data, the second holds color data with its mapping switch and a colormap
 * editor, and the third holds the Faces, Vertices and FaceVertexCData arrays. Each
 * DataComboboxWidget is bound by property name. Prompts for CData, CDataMapping, the colormap and
 * FaceVertexCData come from resource bundles. The panel sits at the top of the group with zero
 * insets.
 */
package com.mathworks.page.propertyeditor.panels.hg;

import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.propertyeditor.propeditwidgets.CheckboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.ColormapWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.DataComboboxWidget;
import com.mathworks.page.utils.PropertyEnumChoices;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

public class PatchDataGroup extends PropEditGroup {
    private static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.panels.hg.resources.RES_hgpanels");
    protected static ResourceBundle fWidgetRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.propeditwidgets.resources.RES_WidGroup");
    /**
     * Public tab title, read from the panel resource bundle when the class loads.
     */
    public static final String TAB_DATA = fRes.getString("tabname.data");
    
    public PatchDataGroup(PropertyEnumChoices choices) {
        GridBagConstraints gbc = new GridBagConstraints();
        PropEditPanel panel = new PropEditPanel(this);
        // Set layout manager 
        setLayout(new BorderLayout(DEFAULT_HGAP, DEFAULT_VGAP));
        setInsets(new Insets(0, 0, 0, 0));
        add(panel, BorderLayout.NORTH);
        panel.setLayout(new GridBagLayout());
        gbc.anchor = GridBagConstraints.WEST;
        
        // X/Y and Z Data
        AddLabelControl(new DataComboboxWidget("XData"), "XData", 2.0, true, panel, gbc);
        AddLabelControl(new DataComboboxWidget("YData"), "YData", 2.0, true, panel, gbc);
        AddLabelControl(new DataComboboxWidget("ZData"), "ZData", 2.0, true, panel, gbc);  
        
        //CData
        //separator
        PropEditPanel.ConstrainAddSeparator(false, panel, gbc);
        AddLabelControl(new DataComboboxWidget("CData"), fRes.getString("patch.prompt.CData"), 1.0, true, panel, gbc);
        CheckboxWidget checkboxWidget;
        checkboxWidget  = new CheckboxWidget("CDataMapping", choices);
        //add the first and second labels for CDataMapping radio button
        Object[] saMapping = {"scaled","direct"};
        // The checkbox switches CDataMapping between the two values scaled and direct rather than
        // between true and false.
        checkboxWidget.setBooleanValues(saMapping);
        // A single-space label fills the grid's label slot, while the checkbox carries its own
        // prompt, set right after it is added.
        AddLabelControl(checkboxWidget,  " ", 1.0,true, panel, gbc);
        checkboxWidget.setPromptString(fWidgetRes.getString("color.prompt.cdatamapping"));
        
        // colormap
        ColormapWidget colormapWidget = new ColormapWidget(2); 
        // The colormap prompt is added as a separate grid label, so the widget's own prompt is
        // turned off to avoid showing it twice.
        colormapWidget.setHasPrompt(false);
        ConstrainAddLabel(fWidgetRes.getString("colormap.prompt"),panel,gbc);
        ConstrainControl(1.0, true, gbc);
        panel.add(colormapWidget, gbc);
        // Faces
        //separator
        PropEditPanel.ConstrainAddSeparator(true, panel, gbc);
        AddLabelControl(new DataComboboxWidget("Faces"), "Faces", 2.0, true, panel, gbc);
        AddLabelControl(new DataComboboxWidget("Vertices"), "Vertices", 2.0, true, panel, gbc);
        // FaceVertexCData
        //separator
        PropEditPanel.ConstrainAddSeparator(false, panel, gbc);
        AddLabelControl(new DataComboboxWidget("FaceVertexCData"), fRes.getString("patch.prompt.FaceVertexCData"), 1.0, true, panel, gbc);
    }
}
