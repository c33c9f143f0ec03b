/*
 * Keeps the help browser's navigator font, fixed-width HTML font, proportional HTML font and a
 * use-desktop-font flag in static fields that are loaded from Prefs when the class initializes,
 * and builds a panel for editing them. createPrefsPanel replaces the single static panel instance.
 * commitPrefsChanges then has that panel read its editors and write back each value that differs
 * from the cached one. The static getters give the cached fonts to other code, and one registered
 * listener is told when either HTML font changes.
 */
package com.mathworks.ide.help;

import com.mathworks.ide.prefs.GeneralPrefsColorPanel;
import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWFontHandler;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.DesktopFontPicker;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class HelpFontPrefs extends MWPanel {
    /**
     * The panel most recently created by createPrefsPanel; commitPrefsChanges saves from this
     * instance only and does nothing while it is null.
     */
    private static HelpFontPrefs sPrefsPanel = null;

    private static Font sNavigatorFont;
    private static Font sHtmlFixedFont;
    private static Font sHtmlPropFont;

    /**
     * Read once at class load; setUseDesktopFont keeps this field and the stored pref in step.
     */
    private static boolean sUseDesktopFont = Prefs.getBooleanPref("HelpUseDesktopFont", false);

    /**
     * Holds a single listener: each call to addFontChangedListener replaces the previous one
     * instead of adding to a list.
     */
    private static ActionListener sFontListener;

    private HtmlFontEditor fFixedFontEditor;
    private HtmlFontEditor fPropFontEditor;

    static {
        // Each font falls back to a plain 12-point font when no pref is stored under its key.
        sNavigatorFont = Prefs.getFontPref("HelpNavigatorFont", new Font("SansSerif", Font.PLAIN, 12));
        sHtmlFixedFont = Prefs.getFontPref("HelpHTML_Browser_FixedFont", new Font("Monospaced", Font.PLAIN, 12));
        sHtmlPropFont = Prefs.getFontPref("HelpHTML_Browser_ProportionalFont", new Font("SansSerif", Font.PLAIN, 12));
    }

    /**
     * Pairs a font-name choice with a size choice and turns the two selections back into a Font
     * through getValue.
     */
    private static class HtmlFontEditor extends MWPanel {
        private HelpFontPrefs helpFontPrefs;

        private MWChoice fNameChoice;
        private MWChoice fSizeChoice;

        public HtmlFontEditor(HelpFontPrefs helpFontPrefs, Font initialFont) {
            this.helpFontPrefs = helpFontPrefs;
            // Only these sizes can be picked, so an initial font of another size, say 11, leaves
            // no size selected by the loop below.
            String sizes[] = { "9", "10", "12", "14", "18", "24", "36", "48" };
            String names[] = MWFontHandler.getFontList();

            setLayout(new BorderLayout());

            // A null font is replaced with 10-point Dialog so the name and size matching below
            // still has something to compare against.
            if (initialFont == null)
                initialFont = new Font("Dialog", 0, 10);

            fNameChoice = new MWChoice();
            fNameChoice.setRestrictWidth(false);
            for (int i = 0; i < names.length; i++) {
                fNameChoice.add(names[i]);
                // The choice lists the handler's font names but compares their mapped Java names
                // with the initial font's name; if none match, this loop selects nothing.
                if (MWFontHandler.getJavaFontName(names[i]).equals(initialFont.getName()))
                    fNameChoice.select(i);

            }
            add(fNameChoice, BorderLayout.CENTER);

            fSizeChoice = new MWChoice();
            for (int i = 0; i < sizes.length; i++) {
                fSizeChoice.add(sizes[i]);
                if (initialFont.getSize() == Integer.parseInt(sizes[i]))
                    fSizeChoice.select(i);
            }
            Container choicePanel = new MWPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
            choicePanel.add(new MWCanvas(4, 4));
            choicePanel.add(fSizeChoice);
            add(choicePanel, BorderLayout.EAST);
        }

        /**
         * The style is always PLAIN, so any bold or italic in the initial font is not carried into
         * the saved value.
         */
        public Font getValue() {
            Font font = new Font(MWFontHandler.getJavaFontName(fNameChoice.getSelectedItem()),
                                 Font.PLAIN,
                                 Integer.parseInt(fSizeChoice.getSelectedItem()));
            return font;
        }

        public void addNotify() {
            super.addNotify();
            // Done in addNotify so the check runs once the component has a native peer.
            MWFontHandler.checkFontAvailability(this);
        }
    }

    /**
     * Any earlier panel is dropped and a new one built, so only the panel returned by the last
     * call is saved by commitPrefsChanges.
     */
    public static MWPanel createPrefsPanel() {
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        sPrefsPanel = new HelpFontPrefs();
        return sPrefsPanel;
    }

    public static void commitPrefsChanges() {
        if (sPrefsPanel != null)
            sPrefsPanel.savePrefs();
    }

    public static void addFontChangedListener(ActionListener listener) {
        sFontListener = listener;
    }

    public static boolean getUseDesktopFont() {
        return sUseDesktopFont;
    }

    /**
     * The pref is written only when the value actually changes.
     */
    public static void setUseDesktopFont(boolean newVal) {
        if (sUseDesktopFont != newVal) {
            sUseDesktopFont = newVal;
            Prefs.setBooleanPref("HelpUseDesktopFont", sUseDesktopFont);
        }
    }

    private static Font getNavigatorFont() {
        return sNavigatorFont;
    }

    /**
     * While the desktop-font flag is set, the stored navigator font is ignored and the general
     * desktop font is returned instead.
     */
    public static Font getHelpNavigatorFont() {
        if (sUseDesktopFont)
            return GeneralPrefsColorPanel.getDesktopFont();
        else
            return sNavigatorFont;
    }

    /**
     * Compares against the cached font so that an unchanged choice does not rewrite the pref.
     */
    public static void setNavigatorFont(Font aFont) {
        if (!sNavigatorFont.equals(aFont)) {
            sNavigatorFont = aFont;
            Prefs.setFontPref("HelpNavigatorFont", sNavigatorFont);
        }
    }

    public static Font getHtmlBrowserFixedFont() {
	    return sHtmlFixedFont;
    }

    public static Font getHtmlBrowserProportionalFont() {
        return sHtmlPropFont;
    }

    /**
     * Seeded with the current flag and the stored navigator font rather than the desktop font, so
     * the picker shows the user's own font even while the flag is on.
     */
    private DesktopFontPicker fNavigatorFontEditor = new DesktopFontPicker(HelpFontPrefs.getUseDesktopFont(), HelpFontPrefs.getNavigatorFont());

    private HelpFontPrefs() {
            Container navPanel = new MWGroupbox(HelpBrowser.sRes.getString("prefs.font.navigator"));
            navPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            navPanel.add(fNavigatorFontEditor);


            // These assignments copy the static fields onto themselves through the getters, so
            // both editors start from the cached fonts.
            sHtmlFixedFont = getHtmlBrowserFixedFont();
            fFixedFontEditor = new HtmlFontEditor(this, sHtmlFixedFont);
            sHtmlPropFont = getHtmlBrowserProportionalFont();
            fPropFontEditor = new HtmlFontEditor(this, sHtmlPropFont);


            Container browserLabelPanel = new MWPanel(new GridLayout(2, 1));
            browserLabelPanel.add(new MWLabel(HelpBrowser.sRes.getString("prefs.font.fixed")));
            browserLabelPanel.add(new MWLabel(HelpBrowser.sRes.getString("prefs.font.proportional")));

            Container browserChoicePanel = new MWPanel(new GridLayout(2, 1));
            browserChoicePanel.add(fFixedFontEditor);
            browserChoicePanel.add(fPropFontEditor);

            MWGroupbox browserPanel = new MWGroupbox(HelpBrowser.sRes.getString("prefs.font.browser"), 0);
            browserPanel.setLayout(new BorderLayout());
            browserPanel.setMargins(new Insets(5,5,5,5));
            browserPanel.add(browserLabelPanel, BorderLayout.WEST);
            browserPanel.add(browserChoicePanel, BorderLayout.CENTER);


            // One column with any number of rows and 8-pixel gaps between the navigator group and
            // the browser group.
            setLayout(new MWGridLayout(0, 1, 8, 8, 131072));

            add(navPanel);
            add(browserPanel);
    }

    /**
     * Both navigator values go through the public setters, which write prefs only on change. The
     * HTML fonts are compared with the cache here: changing only the fixed font from 12 to 14
     * points writes one pref and fires the listener once.
     */
    private void savePrefs() {
        boolean fontChanged = false;

        setUseDesktopFont(fNavigatorFontEditor.getUseDesktopFont());
        setNavigatorFont(fNavigatorFontEditor.getSelectedFont());

        Font font = fFixedFontEditor.getValue();
        if (!font.equals(sHtmlFixedFont)) {
            Prefs.setFontPref("HelpHTML_Browser_FixedFont", font);
            sHtmlFixedFont = font;
            fontChanged = true;
        }

        font = fPropFontEditor.getValue();
        if (!font.equals(sHtmlPropFont)) {
            Prefs.setFontPref("HelpHTML_Browser_ProportionalFont", font);
            sHtmlPropFont = font;
            fontChanged = true;
        }

        // One event covers both HTML fonts; a change to the navigator font alone does not fire it.
        if (fontChanged)
            sFontListener.actionPerformed(new ActionEvent(this, 0, "Font Changed"));
    }
}
