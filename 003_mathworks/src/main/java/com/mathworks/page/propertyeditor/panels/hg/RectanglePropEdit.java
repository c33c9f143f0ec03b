package com.mathworks.page.propertyeditor.panels.hg;

import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.propertyeditor.PropEditTabPanel;
import com.mathworks.page.propertyeditor.propeditwidgets.DoubleVecSpinnerWidget;
import com.mathworks.page.utils.PropertyEnumChoices;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ResourceBundle;

/**
 * <code>RectanglePropEdit</code> defines the RECTANGLE panel for
 * editing the RECTANGLE data properties object.
 * Definition for the other panels (width, color, etc.) is contained
 * within individual group classes in this package.
 */

public class RectanglePropEdit extends PropEditTabPanel {

    /**
     * Separate lookup of the same bundle used by RectangleDataGroup.
     */
    private static ResourceBundle fRectangleRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.panels.hg.resources.RES_hgpanels");

    // Labels for the tabs
    public static final String TAB_DATA = RectangleDataGroup.TAB_DATA;
    /**
     * The Data tab label comes from RectangleDataGroup; only the Style label is read here.
     */
    public static final String TAB_STYLE = fRectangleRes.getString("tabname.style");
    

    // The style tab panel 
    private static class RectStylePanel extends PropEditGroup {
	// The PropEditor
	private RectanglePropEdit edit;

	/**
	 * The Style tab holds only the Position widget, with one prompt per element of the
	 * four-element Position vector.
	 */
	public RectStylePanel(RectanglePropEdit parent, PropertyEnumChoices choices) {
	    edit = parent;
	    // Create the constraints variable for use below
	    GridBagConstraints c = new GridBagConstraints();
	    setLayout(new GridBagLayout());

	    // Add the position widget
	    DoubleVecSpinnerWidget position = new DoubleVecSpinnerWidget("Position", 2, 4);
	    position.setPromptString(new String [] {fRectangleRes.getString("rectangle.prompt.position1"),
						    fRectangleRes.getString("rectangle.prompt.position2"),
						    fRectangleRes.getString("rectangle.prompt.position3"),
						    fRectangleRes.getString("rectangle.prompt.position4"),
	    });

	    PropEditPanel.ConstrainControl(1.0, true,  c);
	    // The only row takes all leftover vertical space.
	    c.weighty = 1.0; // fill weight for the last row
	    add( position, c);
	} 
    }
    
    public RectanglePropEdit(PropertyEnumChoices choices) {
        super(choices);
    }

    protected String[] getTabNames() {
        return new String[] { TAB_DATA, TAB_STYLE };
    }

    protected int getDefaultTabNameIndex() {
        return 1;
    }
    
    /**
     * The Style panel is created here; the Data group comes from mtGetNonDefaultTabs.
     */
    protected PropEditGroup mtGetDefaultTab(
        PropertyEnumChoices propertyEnums
    ) {
        return new RectStylePanel(this, propertyEnums);
    }
    
    /**
    * Define the non-default tabs
    */
    protected Component[] mtGetNonDefaultTabs( 
        PropertyEnumChoices propertyEnums
    ) {
        return( new Component[] { 
            // Data tab is defined separately
            new RectangleDataGroup(propertyEnums),
        } );  
    }  
   
    /**
     * Prefixes the base class key so help lookups resolve to rectangle topics.
     */
    public String getHelpTopicKeyName() {
        return "proped_rectangle_" + super.getHelpTopicKeyName();
    }

    public String getHelpTopicMapName() {
        return "rectangle_proped";
    }

}
