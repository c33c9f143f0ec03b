/*
 * A property-editor tab panel for a constant line, with one style tab whose content is a group
 * wrapping a single LinePropsGroup built from the given choices. The object type label comes from
 * the basic-fit bundle under "title.constLine", and the tab name comes from the property-editor
 * bundle. Both bundles are loaded when the class initialises.
 */
package com.mathworks.page.basicfit;

import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditTabPanel;
import com.mathworks.page.propertyeditor.propeditwidgets.LinePropsGroup;
import com.mathworks.page.utils.PropertyEnumChoices;

import java.awt.GridLayout;
import java.util.ResourceBundle;

public
class ConstlinePropEdit extends PropEditTabPanel
{

    private static ResourceBundle fRes = 
    ResourceBundle.getBundle("com.mathworks.page.propertyeditor.panels.hg.resources.RES_hgpanels");
    private static ResourceBundle fResBF = 
    ResourceBundle.getBundle("com.mathworks.page.basicfit.resources.RES_BasicFit");
    private String fName;
    /**
     * Static fields initialise in declaration order, so this must stay below fRes; above it,
     * getString would run on a null bundle and class initialisation would fail.
     */
    public static final String TAB_STYLE = fRes.getString( "tabname.style" );

    public
    ConstlinePropEdit(PropertyEnumChoices choices)
    {
        super(choices);
    }

    protected
    String[] getTabNames()
    {
        return new String[]{TAB_STYLE};
    }

    protected
    PropEditGroup mtGetDefaultTab(PropertyEnumChoices choices)
    {
        return new ConstlineGroup(this, choices);
    }

    public boolean hasInfoPanel()
    {
        return true;
    }

    public String getObjectType()
    {
        return fResBF.getString("title.constLine");
    }

    private static class ConstlineGroup extends PropEditGroup
    {        
        private ConstlinePropEdit edit;
        
        /**
         * Constructor
         */
        public
        ConstlineGroup(ConstlinePropEdit edit, PropertyEnumChoices choices)
        {
            this.edit = edit;
            this.edit = edit;
            // With rows fixed at 1, GridLayout ignores the column count of 2 and makes one column
            // per child. The single LinePropsGroup therefore takes the full width, with 5-pixel
            // gaps.
            setLayout( new GridLayout( 1, 2, 5, 5 ) );
            add(new LinePropsGroup(choices));
        }
        
        /**
         * Get the map key which identifies the help topic.
         * @return java.lang.String
         */
        public String getHelpTopicKeyName()
        {
                // Both help lookups on this group get empty strings.
                return "";
        }

        /**
         * Get the name of the map file used for help.
         * @return java.lang.String
         */
        public String getHelpTopicMapName()
        {
                return "";
        }
    };
    
}
