/*
 * Builds the Command Window page of the preferences dialog, with a font picker, text and
 * background colour choosers, and a syntax highlighting checkbox. The current values live in
 * static fields loaded from Prefs when the class initialises, so other code can read them without
 * any panel existing. Each static setter updates its field and writes to Prefs only when the value
 * changes. createPrefsPanel builds a new panel and remembers it, and commitPrefsChanges copies
 * that latest panel's control states through the setters.
 */
package com.mathworks.ide.prefs;

import com.mathworks.ide.editor.VertFlowLayout;
import com.mathworks.ide.widgets.ColorCombobox;
import com.mathworks.ide.widgets.Highlighter;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.text.MWStyle;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.DesktopFontPicker;

import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

/** Preferences panel for command window color settings.
 *
 */

public class CmdWinPrefsColorPanel extends MWPanel implements ActionListener {
    
    private static ResourceBundle sRes = ResourceBundle.getBundle(
    								    "com.mathworks.ide.prefs.resources.RES_Prefs");
   
    // The most recently created instance of the panel.
    private static CmdWinPrefsColorPanel sPrefsPanel = null;

    /**
     * Read once at class load. From then on these fields change only through the setters below,
     * which keep each field and its stored preference in step.
     */
    private static boolean         sUseDesktopFont = Prefs.getBooleanPref("CommandWindowUseDesktopFont", true);
    private static Font            sFont           = Prefs.getFontPref("CommandWindowFont", GeneralPrefsColorPanel.getDesktopFont());
    private static MWStyle         sBackgroundColor = GeneralPrefsColorPanel.getStyleFromString(Prefs.getStringPref(
											 "CommandWindowBackgroundColor",
											 GeneralPrefsColorPanel.getColorString(new MWStyle(Color.white))));
    private static MWStyle         sTextColor      = GeneralPrefsColorPanel.getStyleFromString(Prefs.getStringPref(
										       "CommandWindowTextColor",
										       GeneralPrefsColorPanel.getColorString(new MWStyle(true))));
    private static boolean         sSyntaxHighlightingEnabled = Prefs.getBooleanPref("CommandWindowSyntaxHighlighting", true);


    private DesktopFontPicker fFontEditor;

    private ColorCombobox fBackgroundColorCombobox;
    private ColorCombobox fTextColorCombobox;
    private MWCheckbox fSyntaxHighlightingCheckbox;

    /**
     * Opens the preferences dialog on the area whose name the resource bundle gives for the
     * general fonts-and-colours key.
     */
    private class ButtonListener implements ActionListener {
        public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
            String area = sRes.getString("area.general.fontandcolors");
            PrefsDialog.showPrefsDialog(area);
        }
    }

    /** Construct the panel from scratch.
     */
    public CmdWinPrefsColorPanel() {
        //------------------------------------------------------------
        // Create the top-level vertical flow panel (below the tabs).
        //------------------------------------------------------------
        VertFlowLayout muff = new VertFlowLayout(3, 10, 10);
	// This one layout instance is installed on both the colours group box and this panel itself.
	muff.setMaximizeHorizontally(true);

        //------------------------------------------------------------
        // Create the Command Window Fonts panel.
        //------------------------------------------------------------
        fFontEditor = new DesktopFontPicker(getUseDesktopFont(), getCmdWinFont());

        MWGroupbox cwDfGroup = new MWGroupbox(sRes.getString("cwpcp.font"));
        cwDfGroup.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        cwDfGroup.add(fFontEditor);

        //------------------------------------------------------------
        // Create the Command Window Colors panel.
        //------------------------------------------------------------
        Color[] comboColorPalette = new Color[Highlighter.PALETTE.length];
        String[] comboTextPalette = new String[Highlighter.PALETTE.length];
        // Both comboboxes share these two arrays, filled in parallel so that index i holds the
        // text and the colour for the same palette entry.
        for (int i=0; i < Highlighter.PALETTE.length; i++) {
            comboTextPalette[i] = GeneralPrefsColorPanel.getTextForCombo(Highlighter.PALETTE[i]);
            comboColorPalette[i] = GeneralPrefsColorPanel.getColorForCombo(Highlighter.PALETTE[i]);
        }

        // Setup the command window text color chooser.
        MWStyle textStyle = getTextColor();
        // The stored text colour becomes the initial selection.
        fTextColorCombobox = new ColorCombobox(GeneralPrefsColorPanel.getTextForCombo(textStyle),
					     GeneralPrefsColorPanel.getColorForCombo(textStyle),
					     comboTextPalette, comboColorPalette);
	((MWContainer)fTextColorCombobox).setOpaque(false);
        fTextColorCombobox.setSelectionType(2);
        fTextColorCombobox.setRestrictWidth(true);
        // Only the text colour chooser notifies this panel; each change re-evaluates whether the
        // background chooser is enabled.
        fTextColorCombobox.addActionListener(this);

        MWPanel cwTextColorPanel = new MWPanel();
        cwTextColorPanel.setLayout(new GridLayout(1, 2, 5, 5));
        cwTextColorPanel.add(new MWLabel(sRes.getString("cwpcp.textcolor") + ":"));
        cwTextColorPanel.add((MWContainer) fTextColorCombobox);

        // Setup the command window background color chooser.
        MWStyle bgStyle = getBackgroundColor();
        fBackgroundColorCombobox = new ColorCombobox(GeneralPrefsColorPanel.getTextForCombo(bgStyle),
            					     GeneralPrefsColorPanel.getColorForCombo(bgStyle),
            					     comboTextPalette, comboColorPalette);
	((MWContainer)fBackgroundColorCombobox).setOpaque(false);
        fBackgroundColorCombobox.setSelectionType(2);
        fBackgroundColorCombobox.setRestrictWidth(true);
        // Must run after both comboboxes exist, because it reads one and enables or disables the
        // other; this sets the initial state from the loaded text colour.
        setBackgroundEnabled();
 
        MWPanel cwBackgroundColorPanel = new MWPanel();
        cwBackgroundColorPanel.setLayout(new GridLayout(1, 2, 5, 5));
        cwBackgroundColorPanel.add(new MWLabel(sRes.getString("cwpcp.backgroundcolor") + ":"));
        cwBackgroundColorPanel.add((MWContainer) fBackgroundColorCombobox);

        // Syntax hightlighting checkbox and color button.
        fSyntaxHighlightingCheckbox = new MWCheckbox(sRes.getString("cwpcp.syntaxhighlighting"));
        // Starts from the stored preference, not from a default.
        fSyntaxHighlightingCheckbox.setState(isSyntaxHighlightingEnabled());
        MWButton colorsButton = new MWButton(sRes.getString("cwpcp.setcolors") + "...");
        colorsButton.addActionListener(new ButtonListener());

        MWPanel buttonPanel = new MWPanel(new FlowLayout(FlowLayout.CENTER, 15, 0));
        buttonPanel.add(fSyntaxHighlightingCheckbox);
        buttonPanel.add(colorsButton);
	buttonPanel.setInsets(new java.awt.Insets(0, 0, 0, 0));

        MWGroupbox cwColorGroup = new MWGroupbox(sRes.getString("cwpcp.colors"),
					       0);
        cwColorGroup.setLayout(muff);
	cwColorGroup.setInsets(new java.awt.Insets(0, 0, 0, 0));
        cwColorGroup.add(cwTextColorPanel);
        cwColorGroup.add(cwBackgroundColorPanel);
        cwColorGroup.add(buttonPanel);

        //------------------------------------------------------------
        // Set the layout and add the group boxes.
        //------------------------------------------------------------
        this.setLayout(muff);
	this.setInsets(new java.awt.Insets(0, 0, 0, 0));

        this.add(cwDfGroup);
        this.add(cwColorGroup);

    }


    /** Create a new instance of this panel and remember it.
     */
    public static MWPanel createPrefsPanel() {
        // Replaces any previously remembered panel, so commitPrefsChanges only saves from the
        // newest one; edits in an older panel are not committed.
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
	sPrefsPanel = new CmdWinPrefsColorPanel();
        return sPrefsPanel;
    }    


    /** Force this preferences panel to commit any preference
     *  that have changed within it.
     */
    public static void commitPrefsChanges() {
            // Does nothing when no panel has been created yet.
            if (sPrefsPanel != null) {
                sPrefsPanel.saveOptions();
            }
    }

    /** Save the presently selected options.
     */
    private void saveOptions() {
        // Goes through the static setters, so values the user left unchanged cause no Prefs
        // writes.
        setUseDesktopFont(fFontEditor.getUseDesktopFont());
        setCmdWinFont(fFontEditor.getSelectedFont());
        setTextColor(GeneralPrefsColorPanel.getStyleFromCombobox(fTextColorCombobox));
        setBackgroundColor(GeneralPrefsColorPanel.getStyleFromCombobox(fBackgroundColorCombobox));
        setSyntaxHighlightingEnabled(fSyntaxHighlightingCheckbox.getState());
    }


    //
    // Static access to various variables & functions.
    //

    public static Font getCmdWinFont() {
	// Returns the stored font even while the desktop font is in use; getCommandWindowFont gives
	// the font actually in effect.
	return sFont;
    }

    public static Font getCommandWindowFont() {
    	// With the desktop font option on, the stored font is ignored and GeneralPrefsColorPanel's
    	// desktop font is returned instead.
    	if (sUseDesktopFont)
	    return GeneralPrefsColorPanel.getDesktopFont();
	else
	    return sFont;
    }

    public static void setCmdWinFont(Font font) {
        // Writes the preference only when the new font differs from the stored one.
        if (!sFont.equals(font)) {
        	sFont = font;
        	Prefs.setFontPref("CommandWindowFont", sFont);
        }
    }
    
    public static MWStyle getTextColor() {
	return sTextColor;
    }
    
    public static void setTextColor(MWStyle newColor) {
	// Styles are compared with equals, so choosing the same colour again stores nothing.
	if (!sTextColor.equals(newColor)) {
	    sTextColor = newColor;
	    Prefs.setStringPref("CommandWindowTextColor", GeneralPrefsColorPanel.getColorString(sTextColor));
	}
    }
    
    public static MWStyle getBackgroundColor() {
        return sBackgroundColor;
    }
    
    public static void setBackgroundColor(MWStyle newColor) {
	if (!sBackgroundColor.equals(newColor)) {
	    sBackgroundColor = newColor;
	    Prefs.setStringPref("CommandWindowBackgroundColor", GeneralPrefsColorPanel.getColorString(sBackgroundColor));
	}
    }    
    
    public static boolean getUseDesktopFont() {
	return sUseDesktopFont;
    }

    public static void setUseDesktopFont(boolean b) {
	if (sUseDesktopFont != b) {
	    sUseDesktopFont = b;
	    Prefs.setBooleanPref("CommandWindowUseDesktopFont", sUseDesktopFont);
	}
    }

    public static boolean isSyntaxHighlightingEnabled() {
	return sSyntaxHighlightingEnabled;
    }

    public static void setSyntaxHighlightingEnabled(boolean b) {
	if (sSyntaxHighlightingEnabled != b) {
	    sSyntaxHighlightingEnabled = b;
	    Prefs.setBooleanPref("CommandWindowSyntaxHighlighting", sSyntaxHighlightingEnabled);
	}
    }

    /**
     * Receives events only from the text colour chooser.
     */
    public void actionPerformed(ActionEvent e) {
        setBackgroundEnabled();
    }

    private void setBackgroundEnabled() {
        // Selecting the first entry of the text colour list disables the background chooser, and
        // any other entry enables it. saveOptions still reads the background colour from the
        // chooser while it is disabled.
        if (fTextColorCombobox.getSelectedIndex() == 0) {
            fBackgroundColorCombobox.setEnabled(false);
        } else {
            fBackgroundColorCombobox.setEnabled(true);
        }    
    }
    
}
