/*
 * Builds the property editor for the root object as a single Preferences tab with no info panel.
 * The tab holds a Diary checkbox and diary file field, the numeric display Format and
 * FormatSpacing choosers, and a RecursionLimit spinner. All widgets go into one inner
 * GridBagLayout panel, which sits inside a vertical flow layout. Each prompt is looked up under
 * the key "root.prompt." plus the widget's property name, so adding a widget needs a matching
 * bundle entry.
 */
package com.mathworks.page.propertyeditor.panels.hg;

import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.propertyeditor.PropEditTabPanel;
import com.mathworks.page.propertyeditor.propeditwidgets.CheckboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EditfieldWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EnumComboboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.IntegerSpinnerWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.PropEditWidget;
import com.mathworks.page.utils.PropertyEnumChoices;
import com.mathworks.ide.editor.VertFlowLayout;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * <code>RootPropEdit</code> defines a Java class
 * for editing the root object.
 */

public class RootPropEdit extends PropEditTabPanel {
    // Setup resource bundles for this class
    private static ResourceBundle fRes =  ResourceBundle.getBundle("com.mathworks.page.propertyeditor.panels.hg.resources.RES_hgpanels");

    // Labels for the tabs
    public static final String TAB_PREFERENCES = fRes.getString("root.tabname.preferences");

    // The default tab panel (top panel)
    private static class RootPreferencesTab extends PropEditGroup {
      
	// The PropEditor
	private RootPropEdit edit;
	
	/**
	 * The outer group uses a vertical flow with zero insets, and all rows are placed in the single
	 * inner GridBag panel.
	 */
	public RootPreferencesTab( RootPropEdit parent, PropertyEnumChoices choices ) {
	    edit = parent;
	    PropEditPanel panel = new PropEditPanel(this);
	    GridBagConstraints c = new GridBagConstraints();
	    setLayout( new VertFlowLayout(3, true ) );
	    setInsets( new Insets(0,0,0,0) );
	    panel.setLayout(new GridBagLayout());
	    add( panel );
	    // Add Diary Status and Diary File Widget
	    PropEditWidget widget = new CheckboxWidget("Diary");
	    PropEditPanel.ConstrainAddControl(widget, 1.0, true, panel, c);
	    // The checkbox shows its prompt as its own text and gets no separate label. That prompt is
	    // set after the checkbox is added to the panel.
	    widget.setPromptString(fRes.getString("root.prompt." + widget.getProperty() ));

	    widget = new EditfieldWidget("DiaryFile", 1);
	    PropEditPanel.AddLabelControl(widget, fRes.getString("root.prompt." + widget.getProperty()), 1.0, true, panel, c);
	    // The two separator calls, one with true and one with false, split the diary rows from the
	    // format rows. The same pair is used again further down.
	    PropEditPanel.ConstrainAddSeparator(true, panel, c);
	    PropEditPanel.ConstrainAddSeparator(false, panel, c);
	    EnumComboboxWidget formatCombo = new EnumComboboxWidget("Format", choices);
	    PropEditPanel.AddLabelControl(formatCombo, fRes.getString("root.prompt." + 
								      formatCombo.getProperty()), 1.0, true, panel, c);
	    // Display names for the format choices
	    Hashtable txt = new Hashtable();
	    // Keys are the Format choice values. Each display string is the value's name followed by a
	    // sample rendering, so every choice offered needs a key here.
	    txt.put("short", "short - '3.1416'");	    
	    txt.put("long", "long - '3.1415926535879'");	
	    txt.put("shortE", "shortE - '3.1416e+00'");	    
	    txt.put("longE", "longE - '3.14159265358793e+00'");
	    txt.put("shortG", "shortG - '3.1416'");	    
	    txt.put("longG", "longG - '3.1415926535879'");	    
	    txt.put("hex", "hex - '400921fb54442d18'");
	    txt.put("bank", "bank - '3.14'");
	    txt.put("+", "+ - '+'");
	    txt.put("rational", "rational - '355/113'");
	    formatCombo.setEnumNames(txt);
	    CheckboxWidget formatDisplay = new CheckboxWidget("FormatSpacing", choices);
	    PropEditPanel.AddLabelControl(formatDisplay, fRes.getString("root.prompt." + 
									formatDisplay.getProperty()), 1.0, true, panel, c);
	    // The checkbox is bound to the two FormatSpacing values, and its prompt reads as the
	    // Compact option.
	    formatDisplay.setBooleanValues(new Object[] {"compact", "loose" } );
	    formatDisplay.setPromptString(fRes.getString("root.prompt.Compact"));
	    PropEditPanel.ConstrainAddSeparator(true, panel, c);
	    PropEditPanel.ConstrainAddSeparator(false, panel, c);
	    // The variable is declared as PropEditWidget, so the spinner-specific setters below need
	    // casts. The limit cannot go below 1, and each step changes it by 10.
	    PropEditWidget recurse = new IntegerSpinnerWidget("RecursionLimit");
	    PropEditPanel.AddLabelControl(recurse, fRes.getString("root.prompt." + recurse.getProperty()),
                1.0, true, panel, c);
	    ((IntegerSpinnerWidget)recurse).setMinimum(1);
	    ((IntegerSpinnerWidget)recurse).setUnitIncrement(10);
	} // End RootPreferencesTab
    }

    public RootPropEdit(PropertyEnumChoices choices) {
        super(choices);
    }


    // Define actual tabs here
    protected String[] getTabNames() {
        // Only one tab name is returned, matching the single tab that mtGetDefaultTab builds.
        return new String[] { TAB_PREFERENCES };
    }
       
    protected PropEditGroup mtGetDefaultTab(
            PropertyEnumChoices propertyEnums
    ) {
        return new RootPreferencesTab(this, propertyEnums);
    }

   /**
    * The root editor has no info panel
    */
    protected boolean hasInfoPanel() { 
        // Returning false leaves out the info panel for this editor.
        return( false );
    }
 
     public String getHelpTopicKeyName() {
        // The root prefix is placed before the key from the superclass.
        return "proped_root_" + super.getHelpTopicKeyName();
    } 
  
    public String getHelpTopicMapName() {
        return "root_proped";
    }
   
    
}
