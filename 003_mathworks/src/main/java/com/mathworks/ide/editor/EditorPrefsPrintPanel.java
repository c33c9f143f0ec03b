/*
 * Builds the editor's print preferences panel on SyntaxAreaPrintPanel from an integer of option
 * bits stored under "EditorPrintOptions" plus up to three stored fonts. When that pref does not
 * exist yet, migrateOptions first derives it from older EditorOptions print settings and writes
 * it. saveOptions stores the bits and writes each font only while its bit (0x8000, 0x4000 or
 * 0x2000) is clear, the same test migrateOptions uses. The static methods work on the newest
 * instance only.
 */
package com.mathworks.ide.editor;

import com.mathworks.ide.widgets.SyntaxAreaPrintPanel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.Font;

public class EditorPrefsPrintPanel extends SyntaxAreaPrintPanel {
    private static final String EDITOR_PRINT_OPTIONS = "EditorPrintOptions";

    /**
     * Default handed to getIntegerPref when the options pref has no value.
     */
    private static final int PRINT_OPTIONS = 286298121;

    private static EditorPrefsPrintPanel sPrefsPanel = null;

    public EditorPrefsPrintPanel(int i_options, String i_text_font_title, Font[] i_default_fonts, String i_sample_title) {
        super(i_options, true, i_text_font_title, i_default_fonts, i_sample_title);
    }

    /**
     * Creates a print preferences panel.
     * @return a panel for print preferences.
     */
    public static MWPanel createPrefsPanel() {
        // Create a new prefs panel.
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }

	String i_text_font_title = EditorApplication.intlString("edpt.fontlabel");

	String i_sample_title;
	if (PlatformInfo.isWindows())
	    i_sample_title = EditorApplication.intlString("edpt.previewlabel.win");
	else
	    i_sample_title = EditorApplication.intlString("edpt.previewlabel.other");

        // Migration runs before the read so the first panel reflects the older settings.
        if (!Prefs.exists(EDITOR_PRINT_OPTIONS))
	    migrateOptions();

	int i_options = Prefs.getIntegerPref(EDITOR_PRINT_OPTIONS, PRINT_OPTIONS);
	// Slots 0, 1 and 2 hold the text, header and line-number fonts; a slot stays null when its
	// pref does not exist.
	Font[] i_default_fonts = new Font[3];
	if (Prefs.exists("EditorTextFont"))
	    i_default_fonts[0] = Prefs.getFontPref("EditorTextFont");
	if (Prefs.exists("EditorHeaderFont"))
	    i_default_fonts[1] = Prefs.getFontPref("EditorHeaderFont");
	if (Prefs.exists("EditorLineNumberFont"))
	    i_default_fonts[2] = Prefs.getFontPref("EditorLineNumberFont");

        sPrefsPanel = new EditorPrefsPrintPanel(i_options, i_text_font_title, i_default_fonts, i_sample_title);

        return sPrefsPanel;
    }

    /**
     * Commits changes made in the print prefs panel.
     */
    public static void commitPrefsChanges() {
        // Save the print prefs.
        if (sPrefsPanel != null) sPrefsPanel.saveOptions();
    }

    /**
     * Commits changes made in the print prefs panel if okSelected is true.
     * @see #commitPrefsChanges()
     */
    public static void commitPrefsChanges(final boolean okSelected) {
	// Cancel saves nothing.
	if (okSelected)
	   commitPrefsChanges();
    }

    /**
     * Saves the print preferences to the Prefs class
     */
    private void saveOptions() {
	int options = this.getValue();

        Prefs.setIntegerPref(EDITOR_PRINT_OPTIONS, options);

	Font[] fonts = this.getFonts();
	// A set bit skips saving that font, so its stored pref keeps its earlier value.
	if ((options & 0x8000) == 0)
	    Prefs.setFontPref("EditorTextFont", fonts[0]);
	if ((options & 0x4000) == 0)
	    Prefs.setFontPref("EditorHeaderFont", fonts[1]);
	if ((options & 0x2000) == 0)
	    Prefs.setFontPref("EditorLineNumberFont", fonts[2]);
    }

    /**
     * Migration of options from the old editor.prints referenced tags
     * into the new tags.
     */
    public static void migrateOptions() {

        Font[] fonts = new Font[3];
	int options = 1;

	int styleType = EditorOptions.getPrintStyleType();

	// Example: style 2, header and line numbers off, no editor font gives 0x803, then 0x1220080B
	// after the constant below; all three font bits are clear, so every font pref gets the default
	// print font.
	if (styleType == 1)
	    options |= 0x1000;
	else if (styleType == 2)
	    options |= 0x800 | 2;
	else if (styleType == 3)
	    options |= 0x1800;

	options |= (EditorOptions.isPrintHeader() ? 1 : 0) |
	    (EditorOptions.isPrintLineNumbers() ? 4 : 0);

	// With the editor font, bit 0x8000 skips saving the text font, but the header and line-number
	// copies of the print font are still written.
	if (EditorOptions.getUseEditorFont()) {
	    options |= 0x8000;
	    fonts[0] = EditorOptions.getPrintFont();
	} else
	    fonts[0] = EditorOptions.getDefaultPrintFont();
	fonts[1] = fonts[0];
	fonts[2] = fonts[0];

	options |= 0x12200008;

        Prefs.setIntegerPref(EDITOR_PRINT_OPTIONS, options);

	if ((options & 0x8000) == 0)
	    Prefs.setFontPref("EditorTextFont", fonts[0]);
	if ((options & 0x4000) == 0)
	    Prefs.setFontPref("EditorHeaderFont", fonts[1]);
	if ((options & 0x2000) == 0)
	    Prefs.setFontPref("EditorLineNumberFont", fonts[2]);

    }
}
