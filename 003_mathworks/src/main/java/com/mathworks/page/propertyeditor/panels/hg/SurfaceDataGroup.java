/*
 * Builds the Data tab of the surface property editor. It holds XData, YData, ZData and CData
 * choosers, a button that copies ZData into CData, a CDataMapping checkbox and a colormap control.
 * initialize caches the ZData reference of the current selection and enables the button only when
 * a single value was read. actionPerformed sends that cached value back as a CData change. The
 * group is registered as the button's ActionListener.
 */
package com.mathworks.page.propertyeditor.panels.hg;

import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.propertyeditor.propeditwidgets.CheckboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.ColormapWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.DataComboboxWidget;
import com.mathworks.page.utils.PropertyEnumChoices;
import com.mathworks.page.utils.PropertyPair;
import com.mathworks.page.utils.TwoPartPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

public class SurfaceDataGroup extends PropEditGroup implements ActionListener {
    protected static ResourceBundle fWidgetRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.propeditwidgets.resources.RES_WidGroup");
    private static ResourceBundle fRes =  ResourceBundle.getBundle("com.mathworks.page.propertyeditor.panels.hg.resources.RES_hgpanels");
    // Label for the tab
    public static final String TAB_DATA = fRes.getString("tabname.data");


    /**
     * ZData reference cached by initialize. It is null when the selected objects hold different
     * ZData or the value could not be read as an MLArrayRef.
     */
    private MLArrayRef  fZData;
    /**
     * The same resource string serves as the button text and, through buildButton, as its tooltip.
     */
    private MWButton      fCDataReset = new MWButton(fRes.getString("surface.button.CData"));

    public SurfaceDataGroup(PropertyEnumChoices choices) {
        // Create the constraints variable for use below
        GridBagConstraints c = new GridBagConstraints();
        PropEditPanel properties = new PropEditPanel(this);
        // The property panel is placed at NORTH, so it keeps its preferred height at the top of
        // the tab.
        setLayout(new BorderLayout(PropEditPanel.DEFAULT_HGAP, PropEditPanel.DEFAULT_VGAP));
        setInsets( new Insets(0,0,0,0) );
        add( properties, BorderLayout.NORTH );
        properties.setLayout( new GridBagLayout() );
        c.anchor = GridBagConstraints.WEST;
        PropEditPanel.AddLabelControl(new DataComboboxWidget("XData"), "XData", 2.0, true, properties, c);
        PropEditPanel.AddLabelControl(new DataComboboxWidget("YData"), "YData", 2.0, true, properties, c);
        PropEditPanel.AddLabelControl(new DataComboboxWidget("ZData"), "ZData", 2.0, true, properties, c);
        PropEditPanel.ConstrainAddSeparator(false, properties, c);
        PropEditPanel.AddLabelControl(new DataComboboxWidget("CData"), fRes.getString("surface.prompt.CData"), 2.0, true, properties, c);
        // A blank label fills the label column, so the button lines up with the controls above it.
        PropEditPanel.ConstrainAddLabel(" ", properties, c);
        PropEditPanel.ConstrainControl(1.0, true, c);
        properties.add(buildButton(fCDataReset, fRes.getString("surface.button.CData")), c);
        //add the CDataMapping and the Colormap
        CheckboxWidget mapping = new CheckboxWidget("CDataMapping", choices);
        mapping.setBooleanValues(new Object[] {"scaled", "direct"});
        PropEditPanel.AddLabelControl(mapping, " ", 1.0, true, properties, c);
        mapping.setPromptString(fWidgetRes.getString("color.prompt.cdatamapping"));
        ColormapWidget map = new ColormapWidget(2);
        map.setHasPrompt(false);
        PropEditPanel.ConstrainAddLabel(fWidgetRes.getString("colormap.prompt"), properties, c);
        PropEditPanel.ConstrainControl(1.0, true, c);
        properties.add(map, c);
    }

    
    public void initialize(PropertyPair pp) {
        super.initialize(pp);
        // When the selection has no ZData property, the cached value and the button state are left
        // as they were.
        if(pp.containsProperty("ZData")) {
            if(pp.isMultiple("ZData")) {
                fZData = null;
            }
            else {
                try {
                    // A value that is not an MLArrayRef throws during the cast. It is caught and
                    // treated like a missing value, which disables the button.
                    fZData = (MLArrayRef) pp.getValue("ZData");
                    }
                catch(Exception e) {
                    fZData = null;
                    }
                }
            refreshButtons();
            }
        }

    private void refreshButtons() {
        // The button is enabled only when a ZData reference is cached, so clicking it never sends
        // a null CData.
        fCDataReset.setEnabled(fZData != null);
        fCDataReset.repaint();
        }

    public void actionPerformed(ActionEvent evt) {
        if(evt.getSource() == fCDataReset) {
            // The change is built for the current handle and the CData property, with the cached
            // ZData as the new value.
            propertyChanged(new PropertyPair(getHandle(), "CData", fZData));
            }
        }
	
    private MWPanel buildButton(MWButton button, String tooltip) {
        TwoPartPanel twoPartWidget = new TwoPartPanel();
	// The listener is attached here, and the constructor calls buildButton once.
	button.addActionListener(this);
        ((MWPanel)twoPartWidget.getWidget()).add( button );
        ((MWPanel)twoPartWidget.getWidget()).setLayout(new FlowLayout(FlowLayout.LEFT) );
        new MWToolTip(button, tooltip);
        return( twoPartWidget );
        }
}
