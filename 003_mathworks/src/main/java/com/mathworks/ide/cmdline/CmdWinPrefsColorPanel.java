package com.mathworks.ide.cmdline;

import com.mathworks.ide.prefs.GeneralPrefsColorPanel;
import com.mathworks.ide.prefs.PrefsDialog;
import com.mathworks.ide.widgets.ColorCombobox;
import com.mathworks.ide.widgets.Highlighter;
import com.mathworks.ide.widgets.SyntaxColorPair;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.text.MWStyle;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.DesktopFontPicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

/**
 * <p>Provides functionality for the Command Window Preferences Colors section.
 * <p>The Command Window Colors preferences panel, allows users to set basic color preferences.
 * The Color Display page allows users to change the following colors: text, background.
 * Users are allowed to change the text and background colors to any of the 
 * colors provided in a combobox.
 * <p>To access specific values of the preferences in this panel use the <CODE>getXXX()</CODE> and 
 * <CODE>setXXX()</CODE> methods.
 * @see com.mathworks.ide.widgets
 * @see ColorCombobox
 * @see Highlighter
 */

public class CmdWinPrefsColorPanel extends MWPanel
															 implements ActionListener
{
		// internationalized resources
	private static ResourceBundle sRes = 
			       ResourceBundle.getBundle("com.mathworks.ide.cmdline.resources.RES_CommandWindow");
	/**
	 * Loaded on first use by ButtonListener, not at class load.
	 */
	private static ResourceBundle sGeneralRes = null;
	
		// the most recently created panel; its settings are saved by commitPrefsChanges()
	private static CmdWinPrefsColorPanel sPrefsPanel = null;

		// the main panel components for the fonts groupbox
	private DesktopFontPicker fFontEditor = new DesktopFontPicker(getUseDesktopFont(), getCmdWinFont());


		// the main panel components for the colors groupbox
	private ColorCombobox fTextColorCombobox;
	private ColorCombobox fBackgroundColorCombobox;
	private MWCheckbox fSyntaxHighlightingCheckbox;
	

	// The following static members will maintain the preference values (the public
	// class getXXX() and setXXX() methods are used to access these values).
	private static boolean sUseDesktopFont = Prefs.getBooleanPref("CommandWindowUseDesktopFont", true);
	/**
	 * These statics are read from preferences once, at class load. Later preference changes reach
	 * them only through the setters below.
	 */
	private static Font sFont = Prefs.getFontPref("CommandWindowFont", GeneralPrefsColorPanel.getDesktopFont());
	private static boolean sSyntaxHighlightingEnabled = Prefs.getBooleanPref("CommandWindowSyntaxHighlighting", true);
		
		// SyntaxColorPair to hold both text and background values
	private static SyntaxColorPair sColorSaver;
	static {
		MWStyle backgroundStyle = GeneralPrefsColorPanel.getStyleFromString(Prefs.getStringPref("CommandWindowBackgroundColor",
				   														 GeneralPrefsColorPanel.getColorString(new MWStyle(Color.white))));
		MWStyle textStyle = GeneralPrefsColorPanel.getStyleFromString(Prefs.getStringPref("CommandWindowTextColor",
				   										  										  GeneralPrefsColorPanel.getColorString(new MWStyle(true))));
        
        // The initial text and background styles come from the stored color strings. Without
        // stored values the background defaults to white and the text to new MWStyle(true).
        sColorSaver = new SyntaxColorPair(textStyle, backgroundStyle);
		
	}

	/**
	* The <CODE>CmdWinPrefsColorPanel</CODE> constructor enables creation of
	* this class.
	*/
	public CmdWinPrefsColorPanel()
	{
			// fonts sub-panel
		MWGroupbox fontsGroupbox = new MWGroupbox(sRes.getString("cwpcp.font"));
		fontsGroupbox.setLayout(new BorderLayout());
		fontsGroupbox.add(fFontEditor, BorderLayout.NORTH);
		
			// colors sub-panel
				// get the colors ready for both combos
			Color[] colors = new Color[Highlighter.PALETTE.length];
			String[] texts = new String[Highlighter.PALETTE.length];
			for (int i=0; i < Highlighter.PALETTE.length; i++) { 
				texts[i] = GeneralPrefsColorPanel.getTextForCombo(Highlighter.PALETTE[i]);
				colors[i] = GeneralPrefsColorPanel.getColorForCombo(Highlighter.PALETTE[i]); 
			}
			
				// text color sub-panel
		MWStyle textStyle = sColorSaver.getTextStyle();
		// Both combos open on the current saved styles and share the same palette entries, built
		// above from Highlighter.PALETTE.
		fTextColorCombobox = new ColorCombobox(GeneralPrefsColorPanel.getTextForCombo(textStyle), 
    	                                       GeneralPrefsColorPanel.getColorForCombo(textStyle), 
    	                                       texts, colors);
        ((MWContainer)fTextColorCombobox).setOpaque(false);
        fTextColorCombobox.setSelectionType(2);
        fTextColorCombobox.setRestrictWidth(true);
    	// Only the text combo has a listener, because the background combo's enabled state follows
    	// the text combo's selection.
    	fTextColorCombobox.addActionListener(this);
		MWPanel textColorPanel = new MWPanel();
		textColorPanel.setLayout(new GridLayout(1, 2, 5, 5));
		textColorPanel.add(new MWLabel(sRes.getString("cwpcp.textcolor") + ":"));
		textColorPanel.add(fTextColorCombobox);
				
				// background color sub-panel
		MWStyle backgroundStyle = sColorSaver.getTrueBackgroundStyle();
		// This combo is seeded from getTrueBackgroundStyle(), while getBackgroundStyle() is what
		// the public getter returns.
		fBackgroundColorCombobox = new ColorCombobox(GeneralPrefsColorPanel.getTextForCombo(backgroundStyle), 
    	                                               GeneralPrefsColorPanel.getColorForCombo(backgroundStyle), 
    	                                               texts, colors);
    	((MWContainer)fBackgroundColorCombobox).setOpaque(false);
    	fBackgroundColorCombobox.setSelectionType(2);
    	fBackgroundColorCombobox.setRestrictWidth(true);
    	// This must run after both combos exist, since it reads the text combo and enables or
    	// disables the background combo.
    	setBackgroundEnabled();
		MWPanel backgroundColorPanel = new MWPanel();
		backgroundColorPanel.setLayout(new GridLayout(1, 2, 5, 5));
		backgroundColorPanel.add(new MWLabel(sRes.getString("cwpcp.backgroundcolor") + ":"));
		backgroundColorPanel.add(fBackgroundColorCombobox);
				
		// syntax highlighting sub-panel
		fSyntaxHighlightingCheckbox = 
				new MWCheckbox(sRes.getString("cwpcp.syntaxhighlighting"));
		fSyntaxHighlightingCheckbox.setState(isSyntaxHighlightingEnabled());
		MWButton syntaxHighlightingPrefsButton = 
				      new MWButton(sRes.getString("cwpcp.setcolors") + "...");
		syntaxHighlightingPrefsButton.addActionListener(new ButtonListener());
		MWPanel syntaxHighlightingPanel = new MWPanel(new FlowLayout(FlowLayout.CENTER, 15, 0));
		syntaxHighlightingPanel.add(fSyntaxHighlightingCheckbox);
		syntaxHighlightingPanel.add(syntaxHighlightingPrefsButton);
		syntaxHighlightingPanel.setInsets(new Insets(0,0,0,0));
				
				// overall colors sub-panel
		MWGroupbox colorsGroupbox = new MWGroupbox(sRes.getString("cwpcp.colors"), 0);
		colorsGroupbox.setLayout(new MWGridLayout(0, 1, 8, 8, 131072));
		colorsGroupbox.setInsets(new Insets(0, 0, 0, 0));
		colorsGroupbox.add(textColorPanel);
		colorsGroupbox.add(backgroundColorPanel);
		colorsGroupbox.add(syntaxHighlightingPanel);
				
		// the main panel
		this.setLayout(new MWGridLayout(0, 1, 4, 4, 131072));
		this.add(fontsGroupbox);
		this.add(colorsGroupbox);
	}
	
	/**
	 * Creates a new Command Window Preferences Color panel and returns a reference to it.
	 * The most recently created panel is the one whose settings are saved by
	 * <CODE>commitPrefsChanges</CODE>.
	 * @see PrefsDialog
	 * @return reference to an <CODE>MWPanel</CODE> filled with command window color preferences
	 */
	public static MWPanel createPrefsPanel(){
	    // Only the newest panel is kept, so edits made in an earlier panel are never committed.
	    if (sPrefsPanel != null) {
	        sPrefsPanel = null;
	    }
        sPrefsPanel = new CmdWinPrefsColorPanel();
		
		return sPrefsPanel;
	}
	
	public static void commitPrefsChanges(boolean save) {
		// Nothing is written unless save is true and a panel has been created.
		if (save && sPrefsPanel!=null) sPrefsPanel.saveOptions();
	}

	/**
	*  Saves the user's settings in this panel into preferences.
	*/
	private void saveOptions()
	{
		// Each setter writes its preference itself. Calling them in sequence stores every field of
		// this panel.
		setUseDesktopFont(fFontEditor.getUseDesktopFont());
		setCmdWinFont(fFontEditor.getSelectedFont());
		setTextStyle(GeneralPrefsColorPanel.getStyleFromCombobox(fTextColorCombobox));
		setBackgroundStyle(GeneralPrefsColorPanel.getStyleFromCombobox(fBackgroundColorCombobox));
		setSyntaxHighlightingEnabled(fSyntaxHighlightingCheckbox.getState());
	}
		
	public static Font getCmdWinFont() {
	
		return sFont;
	}
	public static void setCmdWinFont(Font font)
	{
		// The font preference is rewritten only when the new font is not equal to the current one.
		if (!sFont.equals(font))	{
			sFont = font;
			Prefs.setFontPref("CommandWindowFont", sFont);
		}
	}
	
	/**
	 * <CODE>getCommandWindowFont()</CODE> simply returns the font
     * for the command window, accounting for the 
	 * "use default desktop font" option.
	 * <p>
	 * 
	 * @return the desktop font if <CODE>getUseDesktopFont()</CODE> returns true,
     * otherwise returns <CODE>getCmdWinFont()</CODE>
	 * @see #getCmdWinFont
	 */	 
	public static Font getCommandWindowFont() {
		 // When the desktop font option is on, the stored command window font is kept but not
		 // used.
		 return (sUseDesktopFont) ? GeneralPrefsColorPanel.getDesktopFont() : sFont;
	}
	
		
	public static MWStyle getTextStyle() {

		return sColorSaver.getTextStyle();
	}
	public static void setTextStyle(MWStyle style)
	{
		// This compares by reference, so a new MWStyle with the same color still rewrites the
		// preference.
		if ((sColorSaver.getTextStyle() != style)) {
			sColorSaver.setTextStyle(style);
			Prefs.setStringPref("CommandWindowTextColor", 
							GeneralPrefsColorPanel.getColorString(style));
		}
	}
	public static MWStyle getBackgroundStyle() {

		return sColorSaver.getBackgroundStyle();
	}
	public static void setBackgroundStyle(MWStyle style)
	{
		// Unlike the other setters, the background preference is written on every call, whether or
		// not the style changed.
		if ((sColorSaver.getBackgroundStyle() != style)) {
			sColorSaver.setBackgroundStyle(style);
		}
		Prefs.setStringPref("CommandWindowBackgroundColor", 
							GeneralPrefsColorPanel.getColorString(style));
	}
	public static boolean getUseDesktopFont() {

		return sUseDesktopFont;
	}
	public static void setUseDesktopFont(boolean useDesktopFontFlag) {
		// The preference is written only on an actual change.
		if (sUseDesktopFont != 	useDesktopFontFlag) {
			sUseDesktopFont = 	useDesktopFontFlag;
			Prefs.setBooleanPref("CommandWindowUseDesktopFont", sUseDesktopFont);
		}
	}
	public static boolean isSyntaxHighlightingEnabled() {

		return sSyntaxHighlightingEnabled;
	}
	public static void setSyntaxHighlightingEnabled(boolean state) {
		// The preference is written only on an actual change.
		if (sSyntaxHighlightingEnabled != state) {
			sSyntaxHighlightingEnabled = state;
			Prefs.setBooleanPref("CommandWindowSyntaxHighlighting", sSyntaxHighlightingEnabled);
		}
	}
	
	/**
	* Opens the general Fonts and Colors page of the PrefsDialog.
	*/
	private class ButtonListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e) 
		{
			if (sGeneralRes == null) {
                sGeneralRes = 
                  ResourceBundle.getBundle("com.mathworks.ide.prefs.resources.RES_Prefs");
            }
            
            
			// The target page name is "<general area>.<fonts and colors>", built from two entries
			// of the general preferences bundle.
			PrefsDialog.showPrefsDialog(
               new StringBuffer(String.valueOf(sGeneralRes.
                  getString("area.general")))
                  .append(".")
                  .append(sGeneralRes.getString("area.general.fontandcolors"))
                  .toString());
		}
	} 
	/**
	 * This fires for the text combo only, keeping the background combo's enabled state in step
	 * with it.
	 */
	public void actionPerformed(ActionEvent e) {
		setBackgroundEnabled();
	}
	private void setBackgroundEnabled() {
		// While the first palette entry is selected as the text color, the background color cannot
		// be chosen.
		if (fTextColorCombobox.getSelectedIndex()==0) {
			fBackgroundColorCombobox.setEnabled(false);
		} else {
			fBackgroundColorCombobox.setEnabled(true);
		}
	}
}
