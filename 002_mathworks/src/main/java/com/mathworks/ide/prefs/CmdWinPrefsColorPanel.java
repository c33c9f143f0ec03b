/*
 * Loads the Command Window font, syntax-highlighting flag and text and background colors from
 * Prefs into static fields once, when the class is initialized, and serves them through static
 * getters. createPrefsPanel builds a panel whose widgets start from those statics, and
 * commitPrefsChanges copies that panel's widget values back through the static setters. Each
 * setter updates the static and writes the matching Prefs key. While the text color combobox has
 * index 0 selected, the background combobox is disabled.
 */
package com.mathworks.ide.prefs;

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

import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

public class CmdWinPrefsColorPanel
    extends MWPanel
    implements ActionListener
{
    /**
     * sRes supplies every label string. sPrefsPanel is the panel most recently built, and it is
     * the only one commitPrefsChanges reads.
     */
    private static ResourceBundle        sRes;
    private static CmdWinPrefsColorPanel sPrefsPanel;

    /**
     * Runs once, at class initialization, before any static getter can return a value. Each Prefs
     * read passes a second argument as the default for its key.
     */
    static
    {
        sRes                   = ResourceBundle.getBundle("com.mathworks.ide.prefs.resources.RES_Prefs");
        sPrefsPanel            = null;

        sUseDesktopFont = Prefs.getBooleanPref("CommandWindowUseDesktopFont",
                                                             true);
        sFont = Prefs.getFontPref("CommandWindowFont",
                                   GeneralPrefsColorPanel.getDesktopFont());

        sSyntaxHighlightingEnabled = Prefs.getBooleanPref("CommandWindowSyntaxHighlighting",
                                                    true);

        // Colors are stored as strings and turned into MWStyle objects. The background default is
        // built from white, and the text default from new MWStyle(true).
        MWStyle backgroundStyle = GeneralPrefsColorPanel.getStyleFromString(Prefs.getStringPref("CommandWindowBackgroundColor",
                                                    GeneralPrefsColorPanel.getColorString(new MWStyle(java.awt.Color.white))));
        MWStyle textStyle       = GeneralPrefsColorPanel.getStyleFromString(Prefs.getStringPref("CommandWindowTextColor",
                                                    GeneralPrefsColorPanel.getColorString(new MWStyle(true))));

        // This one pair holds both styles for the static getters and setters and for every panel
        // constructor.
        sColorSaver = new SyntaxColorPair(textStyle, backgroundStyle);
    }

    /**
     * Each call builds a new panel and drops the reference to the old one, so edits made in an
     * earlier panel are never committed.
     */
    public static MWPanel createPrefsPanel()
    {
        if (sPrefsPanel != null)
            { sPrefsPanel = null; }

        sPrefsPanel = new CmdWinPrefsColorPanel();

        return sPrefsPanel;
    }

    /**
     * Does nothing until createPrefsPanel has been called at least once.
     */
    public static void commitPrefsChanges()
    {
        if (sPrefsPanel != null)
            sPrefsPanel.saveOptions();
    }

    /**
     * These have no initializers on purpose: adding one (for example = false) would run after the
     * static block above and overwrite the loaded value.
     */
    private static boolean      sUseDesktopFont;
    private static Font         sFont;
    private static boolean      sSyntaxHighlightingEnabled;
    private static SyntaxColorPair      sColorSaver;


    private DesktopFontPicker fFontEditor;
    private ColorCombobox fBackgroundColorCombobox;
    private ColorCombobox fTextColorCombobox;
    private MWCheckbox fSyntaxHighlightingCheckbox;

    public CmdWinPrefsColorPanel()
    {
        // The picker is seeded from the current statics, not from Prefs directly.
        fFontEditor              = new DesktopFontPicker(getUseDesktopFont(), getCmdWinFont());
        MWGroupbox fontGroupbox = new MWGroupbox(sRes.getString("cwpcp.font"));
        fontGroupbox.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        fontGroupbox.add(fFontEditor);

        // The two arrays are parallel: index i holds the name and the color of palette entry i.
        Color[] paletteColors  = new Color[Highlighter.PALETTE.length];
        String[] paletteNames  = new String[Highlighter.PALETTE.length];

        for (int i = 0; i < Highlighter.PALETTE.length; i++)
        {
            paletteNames[i]  = GeneralPrefsColorPanel.getTextForCombo(Highlighter.PALETTE[i]);
            paletteColors[i] = GeneralPrefsColorPanel.getColorForCombo(Highlighter.PALETTE[i]);
        }

        // The text combobox starts on the stored text style and uses the same palette as the
        // background combobox.
        MWStyle textStyle = sColorSaver.getTextStyle();
        fTextColorCombobox = new ColorCombobox(GeneralPrefsColorPanel.getTextForCombo(textStyle),
                                                GeneralPrefsColorPanel.getColorForCombo(textStyle),
                                                paletteNames, paletteColors);
        (
            (MWContainer) fTextColorCombobox).setOpaque(false);
        fTextColorCombobox.setSelectionType(2);
        fTextColorCombobox.setRestrictWidth(true);
        // This panel listens to the text combobox so it can update the background combobox
        // whenever the text selection changes.
        fTextColorCombobox.addActionListener(this);

        MWPanel textColorPanel = new MWPanel();
        textColorPanel.setLayout(new GridLayout(1, 2, 5, 5));

        textColorPanel.add(
            new MWLabel(sRes.getString("cwpcp.textcolor") + ":"));
        textColorPanel.add(fTextColorCombobox);

        // The initial background comes from getTrueBackgroundStyle, while the static getter below
        // returns getBackgroundStyle.
        MWStyle backgroundStyle = sColorSaver.getTrueBackgroundStyle();
        fBackgroundColorCombobox = new ColorCombobox(GeneralPrefsColorPanel.getTextForCombo(backgroundStyle),
                                                      GeneralPrefsColorPanel.getColorForCombo(backgroundStyle),
                                                      paletteNames, paletteColors);
        (
            (MWContainer) fBackgroundColorCombobox).setOpaque(false);
        fBackgroundColorCombobox.setSelectionType(2);
        fBackgroundColorCombobox.setRestrictWidth(true);

        // Must run after both comboboxes exist, because it reads one and enables or disables the
        // other.
        setBackgroundEnabled();
        MWPanel backgroundColorPanel = new MWPanel();
        backgroundColorPanel.setLayout(new GridLayout(1, 2, 5, 5));
        backgroundColorPanel.add(
            new MWLabel(sRes.getString("cwpcp.backgroundcolor") + ":"));
        backgroundColorPanel.add(fBackgroundColorCombobox);

        fSyntaxHighlightingCheckbox = new MWCheckbox(sRes.getString("cwpcp.syntaxhighlighting"));
        fSyntaxHighlightingCheckbox.setState(isSyntaxHighlightingEnabled());

        MWButton colorsButton = new MWButton(sRes.getString("cwpcp.setcolors") + "...");
        // The button opens the general fonts-and-colors area of the preferences dialog instead of
        // editing anything here.
        colorsButton.addActionListener(new ButtonListener());

        MWPanel checkboxAndSpacePanel = new MWPanel(new FlowLayout(FlowLayout.CENTER, 15, 0));
        checkboxAndSpacePanel.add(fSyntaxHighlightingCheckbox);
        checkboxAndSpacePanel.add(colorsButton);
        checkboxAndSpacePanel.setInsets(new Insets(0,0,0,0));

        MWGroupbox colorsGroupbox = new MWGroupbox(sRes.getString("cwpcp.colors"), 0);
        colorsGroupbox.setLayout(new MWGridLayout(0, 1, 8, 8, 131072));
        colorsGroupbox.setInsets(new Insets(0,0,0,0));

        colorsGroupbox.add(textColorPanel);
        colorsGroupbox.add(backgroundColorPanel);
        colorsGroupbox.add(checkboxAndSpacePanel);

        this.setLayout(new MWGridLayout(0, 1, 4, 4, 131072));
        this.add(fontGroupbox);
        this.add(colorsGroupbox);
    }

    private class ButtonListener
        implements ActionListener
    {
        public void actionPerformed(ActionEvent evt)
        {
            PrefsDialog.showPrefsDialog(sRes.getString("area.general.fontandcolors"));
        }
    }

    /**
     * Reads each widget and hands its value to the matching static setter. Apart from the
     * background setter, a setter writes Prefs only when the value changed.
     */
    private void saveOptions()
    {
        setUseDesktopFont(fFontEditor.getUseDesktopFont());
        setCmdWinFont(fFontEditor.getSelectedFont());

        setTextStyle(GeneralPrefsColorPanel.getStyleFromCombobox(fTextColorCombobox));
        setBackgroundStyle(GeneralPrefsColorPanel.getStyleFromCombobox(fBackgroundColorCombobox));

        setSyntaxHighlightingEnabled(fSyntaxHighlightingCheckbox.getState());
    }

    public static Font getCmdWinFont()
        { return sFont; }
    /**
     * The check uses equals, so an equal font skips the Prefs write. A null argument does not
     * match and is stored.
     */
    public static void setCmdWinFont(Font font)
        {
            if (!sFont.equals(font))
            {
                sFont = font;
                Prefs.setFontPref("CommandWindowFont", sFont);
            }
        }

    /**
     * This is the font actually in effect: when the use-desktop-font flag is true, it returns the
     * desktop font and ignores sFont.
     */
    public static Font getCommandWindowFont()
    {
        if (sUseDesktopFont)
        {
            return GeneralPrefsColorPanel.getDesktopFont();
        }
        else
        {
            return sFont;
        }
    }

    public static MWStyle getTextStyle()
        { return sColorSaver.getTextStyle(); }

    /**
     * The check compares references, so a new style object with the same color still counts as a
     * change and is written to Prefs.
     */
    public static void setTextStyle(MWStyle style)
        {
            if (sColorSaver.getTextStyle() != style)
            {
                sColorSaver.setTextStyle(style);
                Prefs.setStringPref("CommandWindowTextColor", GeneralPrefsColorPanel.getColorString(style));
            }
        }

    public static MWStyle getBackgroundStyle()
        { return sColorSaver.getBackgroundStyle(); }

    /**
     * The pair is updated only when the reference differs, but the Prefs string is written on
     * every call.
     */
    public static void setBackgroundStyle(MWStyle style)
        {
            if (sColorSaver.getBackgroundStyle() != style)
            {
                sColorSaver.setBackgroundStyle(style);
            }
            Prefs.setStringPref("CommandWindowBackgroundColor", GeneralPrefsColorPanel.getColorString(style));
        }
    public static boolean getUseDesktopFont()
        { return sUseDesktopFont; }
    /**
     * Writes Prefs only when the flag actually flips.
     */
    public static void setUseDesktopFont(boolean use)
        {
            if (sUseDesktopFont != use)
            {
                sUseDesktopFont = use;
                Prefs.setBooleanPref("CommandWindowUseDesktopFont", sUseDesktopFont);
            }
        }

    public static boolean isSyntaxHighlightingEnabled()
        { return sSyntaxHighlightingEnabled; }
    /**
     * As with the font flag, Prefs is written only when the value changes.
     */
    public static void setSyntaxHighlightingEnabled(boolean enabled)
        {
            if (sSyntaxHighlightingEnabled != enabled)
            {
                sSyntaxHighlightingEnabled = enabled;
                Prefs.setBooleanPref("CommandWindowSyntaxHighlighting", sSyntaxHighlightingEnabled);
            }
        }

    /**
     * Called only by the text combobox, which is the one component this panel is registered on.
     */
    public void actionPerformed(ActionEvent evt)
    {
        setBackgroundEnabled();
    }

    /**
     * Selecting index 0 in the text combobox disables the background combobox, and any other index
     * enables it.
     */
    private void setBackgroundEnabled()
    {
        if (fTextColorCombobox.getSelectedIndex() == 0)
            { fBackgroundColorCombobox.setEnabled(false); }
        else
        {
            fBackgroundColorCombobox.setEnabled(true);
        }
    }
}
