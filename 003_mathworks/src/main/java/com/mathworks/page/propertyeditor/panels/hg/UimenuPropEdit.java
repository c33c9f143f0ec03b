package com.mathworks.page.propertyeditor.panels.hg;

import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.propertyeditor.PropEditTabPanel;
import com.mathworks.page.propertyeditor.propeditwidgets.CheckboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EditfieldWidget;
import com.mathworks.page.utils.PropertyEnumChoices;
import com.mathworks.page.utils.TwoPartLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Property editor for the UIMENU graphics object, with a single Style tab.
 */
public class UimenuPropEdit extends PropEditTabPanel {
    /// the resource bundle in com.mathworks.page.propertyeditor.panels.hg.resources
        private static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.panels.hg.resources.RES_hgpanels");
    /// the name of the Uimenu property editor tab
    public static final String TAB_STYLE = fRes.getString("tabname.style" );

    //
    // The Style tab is the only tab.
    //
    protected int getDefaultTabNameIndex() {
         // With one tab, 0 is the only valid index.
         return 0;
    }

    /**
      *  Return the names of the tabs (there is only one but it
      *  still needs to be returned as a string array).
      */
     protected String[] getTabNames () {
         return new String[] {TAB_STYLE};
    }

    /**
      * The constructor.
      * @param pec the enum choices
      */
    public UimenuPropEdit( PropertyEnumChoices pec ) {
    super( pec );
    }

    /**
      * Returns the default tab which is the Style tab.
      *
      * @param choices the property enumeration choices
      *
      * @return the Style tab.
      */
    protected PropEditGroup mtGetDefaultTab( final PropertyEnumChoices choices ) {
    return new UimenuStyleTab( this, choices );
    }

    /**
      * Returns tabs which will accompany the default tab defined in {@link #mtGetDefaultTab}.
      *
      * @param choices
      *
      * @return an empty array; there are no other tabs.
      */
    protected Component [] mtGetNonDefaultTabs( PropertyEnumChoices choices ) {
        final Vector tabs = new Vector();
        // Returns a non-null empty array rather than null when there are no other tabs.
        return (Component []) tabs.toArray( new Component[tabs.size()]);
    }

    /**
      * A property editor tab for the Style.
      */
	    private static class UimenuStyleTab extends PropEditGroup {

	private UimenuPropEdit      owner;

	public UimenuStyleTab(UimenuPropEdit pedit, PropertyEnumChoices pec) {
	    owner = pedit;

	    PropEditPanel top = new PropEditPanel(this);

	    GridBagConstraints c = new GridBagConstraints();
	    // The grid is placed NORTH so its rows keep their preferred height at the top of the tab.
	    setLayout(new BorderLayout());
	    add(top, BorderLayout.NORTH);
	    top.setLayout(new GridBagLayout());
	    EditfieldWidget editarea = new EditfieldWidget("Label");
	    top.AddLabelControl(editarea, "Label", 1.0f, true, top, c);
	    // A help-text row under the Label field. Its prompt is a single space, so the row shows no
	    // visible label.
	    top.AddLabelControl(new TwoPartLabel(fRes.getString("uimenu.help.label")), " ", 1.0f, true, top, c);
	    top.AddLabelControl(new EditfieldWidget("Callback"), "Callback", 1.0f, true, top, c);
	    ConstrainAddSeparator(true, top, c);

	    // One variable is reused for three checkboxes. All three share the "Menu item" row label,
	    // and each one's own prompt is set after it is added. The Separator box reads "Separator
	    // above".
	    CheckboxWidget widget1 = new CheckboxWidget("Enable");
		    
	    top.AddLabelControl(widget1, "Menu item", 1.0f, true, top, c);
	    widget1.setPromptString("Enable");
	    
	    widget1 = new CheckboxWidget("Checked");
	    top.AddLabelControl(widget1, "Menu item", 1.0f, true, top, c);
	    widget1.setPromptString("Checked");

	    widget1 = new CheckboxWidget("Separator");
	    top.AddLabelControl(widget1, "Menu item", 1.0f, true, top, c);
	    widget1.setPromptString("Separator above");

	}
    }

    public String getHelpTopicKeyName() {
    // Prefixes the inherited key: if the superclass returns "abc", this yields
    // "proped_uimenu_abc".
    return "proped_uimenu_" + super.getHelpTopicKeyName();
    }
        
    public String getHelpTopicMapName() { return "uimenu_proped"; }
        
}
