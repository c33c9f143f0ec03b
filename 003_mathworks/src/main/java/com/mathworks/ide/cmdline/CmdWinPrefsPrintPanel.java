/*
 * Builds the Command Window print preferences panel from stored preferences and writes the user's
 * choices back. createPrefsPanel reads an options integer and up to three fonts, and keeps the new
 * panel in sPrefsPanel. Nothing is stored until a commit call runs saveOptions on that panel.
 */
package com.mathworks.ide.cmdline;

import com.mathworks.ide.widgets.SyntaxAreaPrintPanel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.services.Prefs;

import java.awt.Font;
import java.util.ResourceBundle;

/**
 * <p>CMDLine Window Preferences Print panel.</p>
 */
public class CmdWinPrefsPrintPanel extends SyntaxAreaPrintPanel 
{
	//internationalized resources
	private static ResourceBundle sRes = 
						ResourceBundle.getBundle("com.mathworks.ide.cmdline.resources.RES_CommandWindow");
	private static final int PRINT_OPTIONS = 0x11109009;
	private static CmdWinPrefsPrintPanel sPrefsPanel = null;

	/**	
	 * Constructor
	 */
	public CmdWinPrefsPrintPanel(int options, String fontLabel, Font[] fonts, String previewLabel)
	{
		super (options, false, fontLabel, fonts, previewLabel);
	}

	/**
	 * Creates this preferences panel.
	 * @return preferences panel.
	 */
	public static MWPanel createPrefsPanel()
	{
	    if (sPrefsPanel != null) {
	        sPrefsPanel = null;
	    }

		String fontLabel = sRes.getString("cwpt.fontlabel");
		String previewLabel = sRes.getString("cwpt.previewlabel");

		int options = Prefs.getIntegerPref("CommandWindowPrintOptions", PRINT_OPTIONS);
		Font[] fonts = new Font[3];
		// When a font preference is absent, its slot in the new array stays null, and the null is
		// passed to the superclass as is.
		if (Prefs.exists("CommandWindowTextFont"))
			fonts[0] = Prefs.getFontPref("CommandWindowTextFont");
		if (Prefs.exists("CommandWindowHeaderFont"))
			fonts[1] = Prefs.getFontPref("CommandWindowHeaderFont");
		if (Prefs.exists("CommandWindowLineNumberFont"))
			fonts[2] = Prefs.getFontPref("CommandWindowLineNumberFont");
		sPrefsPanel = new CmdWinPrefsPrintPanel(options, fontLabel, fonts, previewLabel);
		return sPrefsPanel;
	}
	
   /**
    * Does nothing when no panel has been created yet.
    */
   public static void commitPrefsChanges() {
	      if (sPrefsPanel != null) {
	    	  sPrefsPanel.saveOptions();
	      }
   }
   /**
    * The options are stored only when save is true and a panel exists.
    */
   public static void commitPrefsChanges(boolean save) {
	   if (save)
		   commitPrefsChanges();
   }

	/**
	 * Saves the print options in preferences.
	 */
	private void saveOptions()
	{
		int options = getValue();
		Prefs.setIntegerPref("CommandWindowPrintOptions", options);

		Font[] fonts = getFonts();
		// Each font is stored only when its bit in options is clear; for example, options with
		// 0x8000 set skip the text font but may still store the other two.
		if ((options & 0x8000) == 0)
			Prefs.setFontPref("CommandWindowTextFont", fonts[0]);
		if ((options & 0x4000) == 0)
			Prefs.setFontPref("CommandWindowHeaderFont", fonts[1]);
		if ((options & 0x2000) == 0)
			Prefs.setFontPref("CommandWindowLineNumberFont", fonts[2]);
	}
	
}
