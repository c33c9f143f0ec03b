package com.mathworks.ide.cmdline;

import com.mathworks.ide.widgets.SyntaxAreaDelimiterPanel;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.services.Prefs;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

/**
 * <p>Supports the Preferences Keyboard panel in the Command Window.  The 
 * CmdWinPrefsKeyboardPanel panel is a panel in the Command Window area of the Preferences
 * dialog box.  The Keyboard panel allows users to choose the key binding scheme,
 * the tab size, tab completion and delimiter options used in the Command Window.
 */

public class CmdWinPrefsKeyboardPanel extends MWPanel 
{
		// internationalized resources
	private static ResourceBundle sRes = 
			       ResourceBundle.getBundle("com.mathworks.ide.cmdline.resources.RES_CommandWindow");
			       
	   // the most recently created panel; its settings are saved by commitPrefsChanges()
	private static CmdWinPrefsKeyboardPanel sPrefsPanel = null;
	
	// main panel components
	private MWCheckbox[] fKeyBindingItems; // Emacs | Windows
	private MWCheckbox fTabCompletionCheckbox;
	private MWTextField fTabCompletionField;
	private MWTextField fSpacesPerTabField;
	
	private SyntaxAreaDelimiterPanel fDelimiterPanel;
	
	/**
	 * Stays null when MATLAB is not available. saveOptions then stores preferences without telling
	 * MATLAB.
	 */
	private Matlab fMatlab;
	
	// Receives the current tab completion setting from MATLAB
	class DoubleCallback implements CompletionObserver
	{
		/**
		 * The reply holds the current tab completion count. 0 means completion is off. Any other
		 * value, for example 100.0, checks the box and fills the field with "100". A null reply,
		 * or no panel created yet, changes nothing.
		 */
		public void completed(int nArgout, Object returns) {
			double[] args = (double[])returns;
			if (args != null && sPrefsPanel != null) {
				if (args[0] == 0.0) {
					fTabCompletionCheckbox.setState(false);
					fTabCompletionField.setEnabled(false);
				} else {
					fTabCompletionCheckbox.setState(true);
					fTabCompletionField.setText(String.valueOf((int)args[0]));
					fTabCompletionField.setEnabled(true);
				}
			}
		}
	}
	
   /**
    * Creates a new CmdWinPrefsKeyboardPanel object and returns a reference to it.
    * The most recently created panel is the one whose settings are saved by
    * <CODE>commitPrefsChanges</CODE>.
    * @return reference to an <CODE>MWPanel</CODE> filled with Keyboard preferences
    */
   public static MWPanel createPrefsPanel()
	{
      // Only the newest panel is kept, so edits made in an earlier panel are never committed.
      if (sPrefsPanel != null) {
          sPrefsPanel = null;
      }

      sPrefsPanel = new CmdWinPrefsKeyboardPanel();
		return sPrefsPanel;
	}
	
   public static void commitPrefsChanges(boolean save) {
   	 if (save && sPrefsPanel!=null) sPrefsPanel.saveOptions();
   }
   
   
	/**
	* The <CODE>CmdWinPrefsKeyboardPanel</CODE> constructor enables creation
    * of this class.
	*/
	public CmdWinPrefsKeyboardPanel()
	{
			// define the overall panel layout
		setLayout(new MWGridLayout(0, 1, 4, 4, 131072));
		
			// key bindings sub-panel
		MWGroupbox keyBindingsGroupbox = new MWGroupbox(sRes.getString("cwkp.keybindings.groupbox"));
		keyBindingsGroupbox.setName("KeybindingsGroupbox");
		keyBindingsGroupbox.setLayout(new MWGridLayout(0, 1, 4, 2, 196608, new Float(0.0), null));
		
		MWExclusiveGroup group = new MWExclusiveGroup();
		// The array index is the stored scheme value: 0 for Emacs, 1 for Windows.
		fKeyBindingItems = new MWCheckbox[2];
		fKeyBindingItems[0] = new MWCheckbox(sRes.getString("cwkp.keybinding.emacs"), 
		                                                true, group);
		fKeyBindingItems[0].setName("Emacs");
		keyBindingsGroupbox.add(fKeyBindingItems[0]);
		fKeyBindingItems[1] = new MWCheckbox(sRes.getString("cwkp.keybinding.windows"), 
		                                                false, group);
		fKeyBindingItems[1].setName("Windows");
		keyBindingsGroupbox.add(fKeyBindingItems[1]);
    
    	// select the saved key binding scheme
        int keyBindingSchemePref = Prefs.getIntegerPref("CommandWindowKeyBindingScheme", 0);
        // The stored scheme indexes fKeyBindingItems directly, so it must be 0 or 1.
        group.setSelectedItem(fKeyBindingItems[keyBindingSchemePref]);
        this.add(keyBindingsGroupbox);
                
			// tab settings sub-panel
		MWGroupbox tabKeyBindingsGroupbox = 
            new MWGroupbox(sRes.getString("cwkp.tabkey.groupbox"));
		tabKeyBindingsGroupbox.setName("TabKeyGroupbox");
		tabKeyBindingsGroupbox.setLayout(new MWGridLayout(0, 1, 4, 4, 131072));
			// define the components
		MWPanel tabPanel1 = new MWPanel(new MWGridLayout(0, 2, 4, 4, 65536));
		MWLabel tabSizeLabel = new MWLabel(sRes.getString("cwkp.tabsize.label"));
		tabSizeLabel.setName("TabSizeLabel");
        tabSizeLabel.setVerticalAlignment(3);
		tabPanel1.add(tabSizeLabel);
        int spacesPerTab = Prefs.getIntegerPref("CommandWindowSpacesPerTab", 4);
		fSpacesPerTabField = new MWTextField(String.valueOf(spacesPerTab), 3);
		fSpacesPerTabField.setName("TabSizeTextField");
		tabPanel1.add(fSpacesPerTabField);
		tabKeyBindingsGroupbox.add(tabPanel1);
		MWPanel tabPanel2 = new MWPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		fTabCompletionCheckbox = new MWCheckbox(sRes.getString("cwkp.tabcompletion.check"));
		fTabCompletionCheckbox.setName("TabCompletionCheck");
		fTabCompletionCheckbox.setState(Prefs.getBooleanPref("CommandWindowTabCompletion", true));
		fTabCompletionCheckbox.addItemListener(new TabCompletionStateListener());
        int maxCompletions = Prefs.getIntegerPref("CommandWindowMaxCompletions", 100);
		fTabCompletionField = new MWTextField(String.valueOf(maxCompletions), 4);
		fTabCompletionField.setName("TabCompletionsTextField");
		// The count field is editable only while the checkbox is checked.
		// TabCompletionStateListener keeps the two in step.
		fTabCompletionField.setEnabled(fTabCompletionCheckbox.getState());
		tabPanel2.add(fTabCompletionCheckbox);
		tabPanel2.add(new MWCanvas(4, 0));
		tabPanel2.add(fTabCompletionField);
		tabPanel2.add(new MWCanvas(4, 0));
		MWLabel tabCompletionLabel = new MWLabel(sRes.getString("cwkp.tabcompletion.label"));
        tabCompletionLabel.setVerticalAlignment(3);
        tabPanel2.add(tabCompletionLabel);
		tabKeyBindingsGroupbox.add(tabPanel2);
		this.add(tabKeyBindingsGroupbox);
		
		
		
		// MATLAB is asked for its live tab completion setting. The reply arrives later through
		// DoubleCallback and can override the values just loaded from preferences.
		if (Matlab.isMatlabAvailable()) {
		    fMatlab = new Matlab();
		    Object[] features = new Object[] {"TabCompletion"};
		    fMatlab.feval("system_dependent", features, 1, 
		    		      new DoubleCallback());
		}
		int delimiterOptions = Prefs.getIntegerPref("CommandWindowDelimiterOptions", 1);
		fDelimiterPanel = new SyntaxAreaDelimiterPanel(delimiterOptions);
		this.add(fDelimiterPanel);
	}
	
	/**
	*  Saves the user's settings in this panel into preferences and passes the
	*  tab completion setting to MATLAB.
	*/
	private void saveOptions()
	{
		Prefs.setIntegerPref("CommandWindowDelimiterOptions", fDelimiterPanel.getValue());

			// get the key binding scheme 
		int keyBindingScheme = 0; 
		// The exclusive group keeps exactly one item checked, and this loop relies on that.
		while (!fKeyBindingItems[keyBindingScheme].getState()) { keyBindingScheme++; }
		Prefs.setIntegerPref("CommandWindowKeyBindingScheme", keyBindingScheme);
        
        	// get the spaces per tab
        String spacesPerTab = ((MWTextComponent)fSpacesPerTabField).getText();
        try{
	        // Text that does not parse is ignored and the old value kept. Values above 24 are
	        // clamped, so "30" is stored as 24. 0 and negatives are not stored.
	        int spaces = (new Integer(spacesPerTab)).intValue();
	        if (spaces > 24) spaces = 24;
	        if (spaces > 0) {
	        	Prefs.setIntegerPref("CommandWindowSpacesPerTab", spaces);
	        }
        } catch (Exception e) {}
        
        	// get the tab completion value
        boolean tabCompletion = fTabCompletionCheckbox.getState();
        // The checkbox state is saved even if the count text below fails to parse.
        Prefs.setBooleanPref("CommandWindowTabCompletion", tabCompletion);
        String completions = ((MWTextComponent)fTabCompletionField).getText();
        try{
            // Counts above 9999 are clamped, so "12000" is stored as 9999. 0 is stored, negatives
            // are not. Text that does not parse skips both the preference and the MATLAB update.
            int myCompletions = (new Integer(completions)).intValue();
            if (myCompletions > 9999) myCompletions = 9999;
            if (myCompletions >= 0) {
            	Prefs.setIntegerPref("CommandWindowMaxCompletions", myCompletions);
            }
            if (fMatlab==null) return;
            // A disabled completion is sent to MATLAB as 0, the same value DoubleCallback reads as
            // "off".
            if (!tabCompletion) myCompletions = 0;
            Object[] features = new Object[] {"TabCompletion", new Integer(myCompletions)};
            fMatlab.feval("system_dependent", features, 1, null);
        } catch (Exception e) {}
	}
	
	class TabCompletionStateListener implements ItemListener {
		/**
		* Called when the tab completion checkbox state changes
		*/
		public void itemStateChanged(ItemEvent e) {
			fTabCompletionField.setEnabled(fTabCompletionCheckbox.getState());
		}
	}
}
