package com.mathworks.ide.arrayeditor;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.widgets.DesktopFontPicker;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

////////////////////////////////////////////////////////////////////////////////
// Class ArrayEditorPrefsPanel
////////////////////////////////////////////////////////////////////////////////

/**
 * This class is responsible for creating the panel of preferences for
 * the ArrayEditor that are then integrated into the Preference Tree.
 * 	Notes -
 * 		It is instantiated once and displays the font, default format
 * 		and enter-motion preferences of the Array Editor.
 * 
 * @see ArrayEditor
 */
public class ArrayEditorPrefsPanel extends MWPanel implements ItemListener {
	/**
	 * Shared by createPrefsPanel and commitPrefsChanges. It stays null until the panel is first
	 * requested.
	 */
	private static ArrayEditorPrefsPanel sPrefsPanel = null;
	
	//default constructor, essentially a singleton
	private ArrayEditorPrefsPanel() {
		super();

		// set the name of this UI bean
		setName("ArrayEditorPrefsPanel");
		
		// set the layout adequately - top-anchored
		setLayout(new BorderLayout());
		
		Container topCont = new MWPanel(new BorderLayout(0, 4));
		// Build the Font (use system-specified font (checkbox) vs editor-specified font )
		boolean useSystemFont = 
			ArrayEditor.getPreferences().getUseDesktopFont();
	    Font specifiedFont = 
	       ArrayEditor.getPreferences().getFont();
		fFontPicker = 
			new DesktopFontPicker(useSystemFont, specifiedFont);
		fFontPicker.setName("FontPicker");
		
	    // Build the number format choice
		fFormatPicker = 
			new FormatChoice(ArrayEditor.getPreferences().getFormat());
		
	    // Build GroupBox with Font Picker	    
	    MWGroupbox fontGB = new MWGroupbox(ArrayViewUtils.getResource("groupbox.Font"));
	    fontGB.setName("FontGroupbox");
	    fontGB.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0)); 
	    fontGB.add(fFontPicker);
	    topCont.add(fontGB, BorderLayout.NORTH);
	   
	    
		// Build GroupBox with Format Choices
	    MWGroupbox formatGB = new MWGroupbox(ArrayViewUtils.getResource("groupbox.DefaultFormat"));
	    formatGB.setName("FormatGroupbox");
	    formatGB.setLayout(new BorderLayout()); 
	    formatGB.add(fFormatPicker, BorderLayout.CENTER);
	    topCont.add(formatGB, BorderLayout.CENTER);
	    

		// Enter Motion Section
	    int retVal = ArrayEditor.getPreferences().getReturnKeyMode();
	    MWGroupbox motionGB = new MWGroupbox(ArrayViewUtils.getResource("groupbox.EnterMotion"), 0);
	    motionGB.setName("EnterMotionGroupbox");
	    motionGB.setLayout(new MWGridLayout(0, 1, 4, 6, 196608, new Float(0.0), null)); 
	    fMoveCheckbox = new MWCheckbox(ArrayViewUtils.getResource("enterMotion.MovesCheck"));
	    fMoveCheckbox.setName("EnterMovesCheck");
	    // Any nonzero return mode means Enter moves the selection.
	    fMoveCheckbox.setState(retVal != 0);
	    fMoveCheckbox.addItemListener(this);
	    motionGB.add(fMoveCheckbox);
	    
	    MWPanel dirnpane = new MWPanel(new MWGridLayout(0, 2, 4, 3, 196608));
	    dirnpane.setInsets(new Insets(0, 20, 0, 0));
	    fDirectionLabel = new MWLabel(ArrayViewUtils.getResource("enterMotion.DirectionLabel"));

	    fDirectionLabel.setName("EnterMovesLabel");
	    fDirectionChoice = new MWChoice();
	    fDirectionChoice.setName("EnterDirectionChoice");
	    fDirectionChoice.add(ArrayViewUtils.getResource("enterMotion.Down"));
	    fDirectionChoice.add(ArrayViewUtils.getResource("enterMotion.Right"));
		fDirectionChoice.add(ArrayViewUtils.getResource("enterMotion.Up"));
		fDirectionChoice.add(ArrayViewUtils.getResource("enterMotion.Left"));
	    // map the stored return key mode to the index of the direction choice
	    int binary = 0;
		// Maps stored modes to choice indices: 3 to 0 (Down), 1 to 1 (Right), 4 to 2 (Up), 2 to 3
		// (Left). Mode 0 and any other value leave index 0. For mode 0 the checkbox above is off,
		// so Down is shown but not used.
		switch (retVal) {
	    	case (3) : // down
	    		binary = 0;
	    		break;
	    	case (1) : // right
	    		binary = 1;
	    		break;
	    	case (4) : // up
	    		binary = 2;
	    		break;
	    	case (2) : // left
	    		binary = 3;
	    		break;
	    	case (0) : // no move
	    		binary = 0;
	    		break;
	    }
		fDirectionChoice.select(binary);
		fDirectionChoice.setEnabled(fMoveCheckbox.getState());
		fDirectionLabel.setEnabled(fMoveCheckbox.getState());
	    
	    
	    dirnpane.add(fDirectionLabel);
	    dirnpane.add(fDirectionChoice);
	    motionGB.add(dirnpane);
	    
	    topCont.add(motionGB, BorderLayout.SOUTH);
	    
	    add(topCont, BorderLayout.NORTH);
	}
	
	// map the direction choice back to the return key mode to store
	private int getSaveValueFromChoice() {
		// When the box is unchecked, the saved mode is 0 whatever direction is selected.
		int retVal = 0; //return 0 if disabled
		
		if (fMoveCheckbox.getState()) {
			retVal = 3;
			// This is the inverse of the constructor mapping. For example, index 2 (Up) saves 4,
			// so a stored 4 round-trips unchanged. Any other index keeps the default 3.
			switch (fDirectionChoice.getSelectedIndex()) {
		    	case (0) :
		    		retVal = 3;
		    		break;
		    	case (1) :
		    		retVal = 1;
		    		break;
		    	case (2) :
		    		retVal = 4;
		    		break;
		    	case (3) :
		    		retVal = 2;
		    		break;
		    }
		}
		return retVal;
	}
	
	private void apply() {
	    // Each setter writes one pref. ArrayEditorPrefs listens on these keys, so each write can
	    // clear its cache and refresh the open editors.
	    ArrayEditor.getPreferences().setUseDesktopFont(fFontPicker.getUseDesktopFont());
	    ArrayEditor.getPreferences().setFont(fFontPicker.getSelectedFont());
	    ArrayEditor.getPreferences().setFormat(fFormatPicker.getFormat());
	    ArrayEditor.getPreferences().setReturnKeyMode(getSaveValueFromChoice());
	}

	/**
	 * Returns the single instance of this class, creating it on the
	 * first call.
	 * 
	 * @return the instance of ArrayEditorPrefsPanel
	 */
	public static MWPanel createPrefsPanel() {
	    // Lazy singleton, rebuilt after a cancel. Preference values are copied into the controls
	    // only when the instance is built.
	    if (sPrefsPanel == null) {
	        sPrefsPanel = new ArrayEditorPrefsPanel();
	    }
		return sPrefsPanel;
	}

	/** this method handles the preferences. if commit is true,
	 * then we store the value. otherwise, we don't.
	 */
	public static void commitPrefsChanges(boolean save) {
		// When save is false nothing is written and the shared panel is discarded, so the next one
		// is built from the stored prefs.
		if (save) {
		   if (sPrefsPanel != null) { // nothing to save if we were never
		                              // instantiated
		      sPrefsPanel.apply();
		   }
		} else {
		   sPrefsPanel = null;
		}
	}
	
	public void itemStateChanged(ItemEvent e) {
	    if (e.getSource() == fMoveCheckbox) {
	        // The direction label and choice are enabled only while Enter-moves is checked.
	        fDirectionChoice.setEnabled(fMoveCheckbox.getState());
	        fDirectionLabel.setEnabled(fMoveCheckbox.getState());
	    }
	}

	private DesktopFontPicker fFontPicker;
	private FormatChoice fFormatPicker;
	private MWCheckbox fMoveCheckbox;
    private MWChoice fDirectionChoice;
    private MWLabel fDirectionLabel;

}
