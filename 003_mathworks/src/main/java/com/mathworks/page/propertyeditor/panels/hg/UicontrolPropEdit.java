package com.mathworks.page.propertyeditor.panels.hg;

import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.propertyeditor.PropEditTabPanel;
import com.mathworks.page.propertyeditor.propeditwidgets.ColorPickerWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EditareaWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EditfieldWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EnumComboboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.FontPropsGroup;
import com.mathworks.page.utils.PropertyEnumChoices;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ResourceBundle;
import java.util.Vector;

/* Property Editor class for the UICONTROL graphics object.
*
*  @see    com.mathworks.page.propertyeditor.PropEditTabPanel
*/

public class UicontrolPropEdit extends PropEditTabPanel {
    /// the resource bundle in com.mathworks.page.propertyeditor.panels.hg.resources
        private static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.panels.hg.resources.RES_hgpanels");
    /// the names of the Uicontrol property editor tabs
	public static final String TAB_TEXT  = fRes.getString("tabname.text");
	/**
	 * Both names are read from fRes during static initialization, in textual order, so fRes must
	 * stay declared above them.
	 */
	public static final String TAB_STYLE = fRes.getString("tabname.style");

    /**
     * The constructor.
     *
     * @param props the property enumeration choices
     *
     * @see com.mathworks.page.utils.PropertyEnumChoices
     */
    public UicontrolPropEdit( PropertyEnumChoices props ){
        super( props );
    }

    /**
     * Return the names of the tabs.
     */
    protected String[] getTabNames () {
        return new String [] {TAB_TEXT, TAB_STYLE};
    }

    //
    // The Style tab is the default tab.
    //
    protected int getDefaultTabNameIndex() {
        // Index 1 is TAB_STYLE in getTabNames, so the Style tab opens first even though Text is
        // listed first. mtGetDefaultTab must keep returning the Style tab to match.
        return 1;
    }

    /**
     * Returns the default tab which is the Style tab.
     *
     * @param choices the property enumeration choices
     *
     * @return the Style tab.
     */
    protected PropEditGroup mtGetDefaultTab( final PropertyEnumChoices choices ) {
        return new UicontrolStyleTab( this, choices );
    }

    /**
     * Returns tabs which will accompany the default tab defined in {@link #mtGetDefaultTab}.
     *
     * @param choices
     *
     * @return the Text tab.
     */
    protected Component [] mtGetNonDefaultTabs( PropertyEnumChoices choices ) {
        final Vector tabs = new Vector();
        tabs.addElement( getTextPanel( choices ));
        // The array passed in is sized to the vector, so toArray fills that array and returns it.
        return (Component []) tabs.toArray( new Component[tabs.size()]);
    }

    /**
     * A property editor tab for Style.
     */
	    private static class UicontrolStyleTab extends PropEditGroup {
	private UicontrolPropEdit      owner;

	public UicontrolStyleTab(UicontrolPropEdit pedit, PropertyEnumChoices pec) {
	    this.owner = pedit;

	    PropEditPanel top = new PropEditPanel( this );
	    final GridBagConstraints c = new GridBagConstraints();
	    top.setLayout( new GridBagLayout() );
	 
	    // The grid sits in the NORTH region, so it keeps its preferred height at the top instead
	    // of stretching over the whole tab.
	    this.setLayout( new BorderLayout() );
	    this.add( top, BorderLayout.NORTH   );
	        
	    AddLabelControl(new EnumComboboxWidget("Style" , pec), 
			    fRes.getString("uicontrol.prompt.style" ), 1.0f, true, top, c);
	    
	    ConstrainAddSeparator(true, top, c);

	    AddLabelControl(new EditfieldWidget("Callback"), "Callback", 1.0f, true, top, c);
	    AddLabelControl(new EditfieldWidget("TooltipString"), "Tooltip String", 1.0f, true, top, c);
	    ConstrainAddSeparator(true, top, c);
	    AddLabelControl(new ColorPickerWidget("ForegroundColor",pec), "Foreground", 1.0f, true, top, c);
	    AddLabelControl(new ColorPickerWidget("BackgroundColor",pec), "Background", 1.0f, true, top, c);
	}

    }

    /**
     * Creates and returns a set of panels for the Text tab.
     *
     * @param choices
     *
     * @return a PropEditPanel for the Text tab of a uicontrol.
     */
    private PropEditPanel getTextPanel( final PropertyEnumChoices choices ) {
       
       // Widgets used:
       final FontPropsGroup   fontGroup;
       final EditareaWidget  stringWidget;
       final EnumComboboxWidget valueAlignH;

       // Other
       final PropEditPanel thisPanel = new PropEditPanel(this);
       final GridBagConstraints c = new GridBagConstraints();
       thisPanel.setLayout( new GridBagLayout() );
       
       // Built with false, where the text editor's tab passes true for allowRichTextSpecification.
       fontGroup = new FontPropsGroup( choices, false );
       ConstrainAddControl( fontGroup, 1.0f, true, thisPanel, c );
       // Unlike the text editor, the font group comes first here and the string area below it.
       ConstrainAddSeparator( true, thisPanel, c );
       stringWidget = new EditareaWidget( "String" );
       // The widget's own prompt is off. The "String" label is supplied by AddLabelControl
       // instead.
       stringWidget.setHasPrompt( false );
       stringWidget.setHScrollStyle( 1 );
       stringWidget.setVScrollStyle( 2 );
       stringWidget.setNumRows( 7 );
       final String promptName = "String";
       AddLabelControl(stringWidget, promptName, 1.00f, true, thisPanel, c);		
       valueAlignH = new EnumComboboxWidget( "HorizontalAlignment", choices );
       AddLabelControl( valueAlignH, "Alignment", 1.00f, true, thisPanel, c);
       
       return thisPanel;
    }

     /**
      * Retrieve the helpTopicID name
      */
     public String getHelpTopicKeyName() {
       // Prefixes the inherited key: if the superclass returns "abc", this yields
       // "proped_uicontrol_abc".
       return "proped_uicontrol_" + super.getHelpTopicKeyName();
     }

     /**
      * Return the name of the file which contains the HelpTopic ID map.
      *
      * @return the help topic map file for this class.
      */
     public String getHelpTopicMapName() {return "uicontrol_proped";}
}
