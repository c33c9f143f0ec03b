/*
 * Builds the surface property editor as five tabs: Data, Face, Marker & Mesh, Alpha and Lighting.
 * The default tab index of 1 selects Face, whose panel comes from mtGetDefaultTab.
 * mtGetNonDefaultTabs returns the other four panels in the same order as the remaining tab names.
 * Reordering getTabNames therefore means changing the index and the component list to match.
 */
package com.mathworks.page.propertyeditor.panels.hg;

import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.propertyeditor.PropEditTabPanel;
import com.mathworks.page.propertyeditor.propeditwidgets.FaceActionGroup;
import com.mathworks.page.propertyeditor.propeditwidgets.LightingPropsGroup;
import com.mathworks.page.propertyeditor.propeditwidgets.MarkerMeshGroup;
import com.mathworks.page.propertyeditor.propeditwidgets.TransparencyPropsGroup;
import com.mathworks.page.utils.PropertyEnumChoices;

import java.awt.Component;
import java.util.ResourceBundle;

/**
 * <code>SurfacePropEdit</code> defines the tabbed panel used to edit
 * the properties of a surface object.
 */

public class SurfacePropEdit extends PropEditTabPanel {
    protected static ResourceBundle fWidgetRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.propeditwidgets.resources.RES_WidGroup");
    protected static ResourceBundle fRes =  ResourceBundle.getBundle("com.mathworks.page.propertyeditor.panels.hg.resources.RES_hgpanels");
    
// Labels for the tabs
    public static final String TAB_DATA = SurfaceDataGroup.TAB_DATA;
    public static final String TAB_MARKERMESH = fRes.getString("tabname.markermesh");
    /**
     * The lighting label comes from LightingPropsGroup, and TAB_DATA comes from SurfaceDataGroup,
     * so these tabs use the same strings as their panels.
     */
    public static final String TAB_LIGHTING = LightingPropsGroup.TAB_LIGHTING;
    public static final String TAB_FACE = fRes.getString("tabname.face");
    public static final String TAB_ALPHA = fRes.getString("tabname.alpha");

    public SurfacePropEdit(PropertyEnumChoices choices) {
        super(choices);
    }

    protected String[] getTabNames() {
        return new String[] { 
            TAB_DATA, TAB_FACE, TAB_MARKERMESH, TAB_ALPHA, TAB_LIGHTING 
        };
    }   

    protected int getDefaultTabNameIndex() {
        return 1; // The face actions panel should be opened by default
    }
      
    protected PropEditGroup mtGetDefaultTab(PropertyEnumChoices choices) {
        return( new FaceActionGroup(choices) );
    } 
    
    /**
     * Define the other (non-default tab)
     */
    protected Component[] mtGetNonDefaultTabs(PropertyEnumChoices choices ) 
    {
        // Data, MarkerMesh, Alpha, Lighting: this is getTabNames with the Face entry at index 1
        // removed.
        return( new Component[] { 
            // Data Group is defined separately
	    getDataPanel( choices),
	    new MarkerMeshGroup(choices),
	    getAlphaDataPanel(this, choices),
	    new LightingPropsGroup(choices),
        } );
    }

    /**
     * getDataPanel returns data panel
     */
    public PropEditGroup getDataPanel(PropertyEnumChoices choices) {
	// Public factory for the Data tab, so a subclass can supply a different data panel.
	return( new SurfaceDataGroup(choices) );
    }

    /**
     * getAlphaDataPanel returns the transparency panel
     */
    public PropEditPanel getAlphaDataPanel(PropEditGroup parent, PropertyEnumChoices choices ) {
	// Returns a new transparency panel built from the choices.
	return( new TransparencyPropsGroup( choices ) );
    }

    public String getHelpTopicKeyName() {
        // The surface prefix is placed before the key from the superclass.
        return "proped_surface_" + super.getHelpTopicKeyName();
    }

    public String getHelpTopicMapName() {
        // Fixed map name for the surface help topics.
        return "surface_proped";
    }

}
