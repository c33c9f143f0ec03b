/*
 * Builds the preferences page for the desktop font and the M-code syntax highlighting colors, and
 * keeps the current choices in static fields that other code reads through the static getters.
 * Loading the class reads each category's style from a preference named "Syncolor" plus the
 * category name, falling back to the highlighter's built-in style. createPrefsPanel makes a fresh
 * page each time, and commitPrefsChanges copies the newest page's combo boxes and font picker back
 * into the static fields and preferences. A style is stored as text: either the localized
 * automatic word or the decimal ARGB integer of its color.
 */
package com.mathworks.ide.prefs;

import com.mathworks.beans.editors.FontPicker;
import com.mathworks.ide.editor.VertFlowLayout;
import com.mathworks.ide.widgets.ColorCombobox;
import com.mathworks.ide.widgets.Highlighter;
import com.mathworks.ide.widgets.SyntaxTextArea;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.text.MWStyle;
import com.mathworks.services.Prefs;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Array;
import java.util.ResourceBundle;

public class GeneralPrefsColorPanel extends MWPanel {

    /**
     * The most recently created page. commitPrefsChanges saves from this page only, and does
     * nothing while it is null.
     */
    private static GeneralPrefsColorPanel sPrefsPanel = null;

    /**
     * Index-aligned with sSyntaxStyles: entry i of each array describes the same category, and the
     * static block and both save paths rely on that.
     */
    private static String[] sSyntaxCategories = SyntaxTextArea.getHighlightCategories("M-code");

    private static MWStyle[] sSyntaxStyles = SyntaxTextArea.getHighlightStyles("M-code");

    private static Font sDesktopFont = Prefs.getFontPref("GeneralFont",
            new Font("Monospaced", Font.PLAIN, 12));

    /* Resource bundle for the preferences strings */
    private static ResourceBundle sRes =
            ResourceBundle.getBundle("com.mathworks.ide.prefs.resources.RES_Prefs");

    static {
        // Get the syntax highlighting styles
        for (int i = 0; i < sSyntaxCategories.length; i++) {
            // Spaces become underscores, so a category "Foo Bar" maps to the key
            // "SyncolorFoo_Bar". setSyntaxHighlightingStyles writes under the same keys.
            String styleName = sSyntaxCategories[i].replace(' ', '_');
            String styleProp = "Syncolor" + styleName;
            // When no preference is stored, the built-in style's own string is parsed instead.
            String styleString = Prefs.getStringPref(styleProp, getColorString(sSyntaxStyles[i]));
            sSyntaxStyles[i] = getStyleFromString(styleString);
        }
    }

    private ColorCombobox[] fColorComboBox;

    /**
     * Seeded with the current desktop font, so saveOptions can tell whether the user picked a
     * different one.
     */
    private FontPicker fFontPicker = new FontPicker(sDesktopFont, true);

    private MWButton fDefaultColorButton;

    public GeneralPrefsColorPanel() {
        MWGroupbox fontPanel = new MWGroupbox(sRes.getString("gpcp.desktopfont"));
        fontPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        fontPanel.add(fFontPicker);

        // The palette labels and colors are index-aligned arrays that every combo box receives as
        // its list of choices.
        int palLength = Highlighter.PALETTE.length;
        Color[] colors = new Color[palLength];
        String[] colorstrings = new String[palLength];
        for (int i = 0; i < Highlighter.PALETTE.length; i++) {
            colorstrings[i] = getTextForCombo(Highlighter.PALETTE[i]);
            colors[i] = getColorForCombo(Highlighter.PALETTE[i]);
        }

        MWGroupbox colorstypepanel =
                new MWGroupbox(sRes.getString("gpcp.syntaxhighlightingcolors"), 0);
        VertFlowLayout colorsLayout = new VertFlowLayout(3, 8, 8);
        colorsLayout.setMaximizeHorizontally(true);
        colorstypepanel.setLayout(colorsLayout);

        // Add items from the syntax highlighting array.
        MWPanel comboPanel = new MWPanel();
        // There is one row fewer than there are categories because category 0 gets no label or
        // combo on screen; each remaining category fills one label/combo row.
        comboPanel.setLayout(new GridLayout(sSyntaxCategories.length - 1, 2));
        // One combo box per category, including category 0, so indices match sSyntaxStyles. The
        // unshown index-0 box keeps its starting value unless the restore-defaults button resets
        // it, and saveOptions still saves it.
        fColorComboBox = new ColorCombobox[sSyntaxCategories.length];
        for (int i = 0; i < sSyntaxCategories.length; i++) {
            fColorComboBox[i] = new ColorCombobox(getTextForCombo(sSyntaxStyles[i]),
                    getColorForCombo(sSyntaxStyles[i]), colorstrings, colors);
            fColorComboBox[i].setOpaque(false);
            fColorComboBox[i].setSelectionType(2);
            fColorComboBox[i].setRestrictWidth(true);
            if (i > 0) {
                MWLabel l = new MWLabel(sSyntaxCategories[i] + ":");
                comboPanel.add(l);
                comboPanel.add(fColorComboBox[i]);
            }
        }

        MWPanel buttonPanel = new MWPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        fDefaultColorButton =
                new MWButton(" " + sRes.getString("gpcp.restoredefaultcolors") + " ");
        // The listener only resets the combo boxes; nothing is stored until commitPrefsChanges
        // runs.
        fDefaultColorButton.addActionListener(new ButtonListener());
        fDefaultColorButton.setActionCommand(sRes.getString("gpcp.defaultcolors"));
        buttonPanel.add(fDefaultColorButton, "South");

        colorstypepanel.add(comboPanel, "North");
        colorstypepanel.add(buttonPanel, "South");

        setLayout(colorsLayout);
        setInsets(new Insets(0, 0, 0, 0));

        add(fontPanel);
        add(colorstypepanel);
    }

    /**
     * Each call drops the earlier page reference and builds a new page, so only the newest page's
     * choices are ever saved.
     */
    public static MWPanel createPrefsPanel() {
        if (null != sPrefsPanel) {
            sPrefsPanel = null;
        }

        sPrefsPanel = new GeneralPrefsColorPanel();
        return sPrefsPanel;
    }

    public static void commitPrefsChanges() {
        if (null != sPrefsPanel) {
            sPrefsPanel.saveOptions();
        }
    }

    /**
     * The combo text is what marks a style as automatic: it holds the localized automatic word for
     * automatic styles and is empty otherwise. getStyleFromCombobox reads the flag back by
     * comparing against the same word.
     */
    public static String getTextForCombo(MWStyle style) {
        String value;
        if (style.isAutoColor()) {
            value = sRes.getString("gpcp.automatic");
        } else {
            value = "";
        }
        return value;
    }

    /**
     * An automatic style shows the decoration color in its swatch rather than its own stored
     * color.
     */
    public static Color getColorForCombo(MWStyle style) {
        Color value;
        if (style.isAutoColor()) {
            // Use the decoration color for automatic colors.
            value = Decorations.getColor(2);
        } else {
            value = style.getColor();
        }
        return value;
    }

    /**
     * Builds a new style from the combo's color and marks it automatic only when the combo text
     * equals the localized automatic word exactly.
     */
    public static MWStyle getStyleFromCombobox(ColorCombobox comboBox) {
        MWStyle style = new MWStyle(comboBox.getColor());
        if (comboBox.getText().equals(sRes.getString("gpcp.automatic"))) {
            style.setAutoColor(true);
        } else {
            style.setAutoColor(false);
        }
        return style;
    }

    /**
     * Gathers every combo box, shown or not, into a style array and passes it on for comparison
     * and storage. It then writes the font preference only when the picked font differs from the
     * current one.
     */
    private void saveOptions() {
        int iNumCols = Array.getLength(fColorComboBox);
        MWStyle[] styles = new MWStyle[iNumCols];
        // Save all color choices
        for (int i = 0; i < iNumCols; i++) {
            styles[i] = getStyleFromCombobox(fColorComboBox[i]);
        }
        setSyntaxHighlightingStyles(styles);

        // Save the font choice, but only if it's changed.
        Font selectedFont = fFontPicker.getSelectedFont();
        if (!sDesktopFont.equals(selectedFont)) {
            sDesktopFont = selectedFont;
            Prefs.setFontPref("GeneralFont", sDesktopFont);
        }
    }

    public static Font getDesktopFont() {
        return sDesktopFont;
    }

    /**
     * Returns the live static array. A save that changes anything points the field at a new array,
     * so callers must fetch it again rather than keep an old reference.
     */
    public static MWStyle[] getSyntaxHighlightingStyles() {
        return sSyntaxStyles;
    }

    /**
     * Category 6 is treated as the error style. With six or fewer categories there is none, and
     * null is returned.
     */
    public static MWStyle getErrorHighlightingStyle() {
        MWStyle style = null;
        if (sSyntaxCategories.length > 6) {
            style = sSyntaxStyles[6];
        }

        return style;
    }

    public static String[] getSyntaxHighlightingCategories() {
        return sSyntaxCategories;
    }

    /**
     * Compares the styles element by element and stops at the first difference. Only then does it
     * replace the static array and rewrite every category's preference. newStyles must be no
     * longer than sSyntaxStyles, because both are indexed by the same i.
     */
    private void setSyntaxHighlightingStyles(MWStyle[] newStyles) {
        boolean bChanged = false;
        for (int i = 0; i < newStyles.length; i++) {
            if (!sSyntaxStyles[i].equals(newStyles[i])) {
                bChanged = true;
                break;
            }
        }

        if (bChanged) {
            sSyntaxStyles = newStyles;

            for (int i = 0; i < sSyntaxCategories.length; i++) {
                String styleName = sSyntaxCategories[i].replace(' ', '_');
                Prefs.setStringPref("Syncolor" + styleName, getColorString(sSyntaxStyles[i]));
            }
        }
    }

    /**
     * A non-automatic color becomes the signed decimal of getRGB(), which includes alpha. For
     * example, opaque red 0xFFFF0000 gives "-65536". An automatic style stores the localized
     * automatic word.
     */
    public static String getColorString(MWStyle style) {
        String colorString = sRes.getString("gpcp.automatic");
        if (!style.isAutoColor()) {
            Color color = style.getColor();
            colorString = (new Integer(color.getRGB())).toString();
        }
        return colorString;
    }

    /**
     * Reverses getColorString: Color.decode accepts "-65536" and yields red, with automatic set to
     * false. A string that fails to parse sets automatic to true. A null string or the automatic
     * word leaves the new style as constructed.
     */
    public static MWStyle getStyleFromString(String colorString) {
        MWStyle style = new MWStyle();

        if (colorString != null) {
            boolean automatic = true;
            if (!colorString.equals(sRes.getString("gpcp.automatic"))) {
                try {
                    Color c = Color.decode(colorString);
                    style.setColor(c);
                    automatic = false;
                } catch (NumberFormatException nfe) {

                }
                style.setAutoColor(automatic);
            }
        }
        return style;
    }

    /**
     * Resets every combo box to the highlighter's default styles without saving them. It assumes
     * the default category count equals the number of combo boxes, and j always steps together
     * with i.
     */
    private class ButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            int j = 0;
            String[] categories = SyntaxTextArea.getHighlightCategories("M-code");
            MWStyle[] defaultStyles = SyntaxTextArea.getDefaultHighlightStyles(
                    "M-code");
            for (int i = 0; i < categories.length; i++, j++) {
                fColorComboBox[j].selectItem(getTextForCombo(defaultStyles[i]),
                        getColorForCombo(defaultStyles[i]));
                fColorComboBox[j].repaint();
            }
        }
    }

}
