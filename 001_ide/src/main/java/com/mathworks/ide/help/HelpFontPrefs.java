/*
 * Keeps the help fonts as static values loaded from preferences when the class loads, and builds
 * the preferences panel that edits them. The panel holds a desktop font picker for the navigator
 * and two name-and-size editors for the HTML browser's fixed and proportional fonts, each seeded
 * from the static values. createPrefsPanel makes a new panel on every call and keeps it in a
 * static field. commitPrefsChanges reads that latest panel back and writes only the values that
 * changed to both the preferences and the statics. The getters serve the stored fonts, and the
 * navigator getter returns the desktop font instead when that option is on.
 */
package com.mathworks.ide.help;

import com.mathworks.ide.editor.VertFlowLayout;
import com.mathworks.ide.prefs.GeneralPrefsColorPanel;
import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWFontHandler;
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

/**
 * The font panel to display in the preferences dialog
 * for the Help section.
 */
public class HelpFontPrefs extends MWPanel
{
    // ================================================================
    private static class HtmlFontEditor extends MWPanel
 {
        private HelpFontPrefs owner;
        private MWChoice fNameChoice;
        private MWChoice fSizeChoice;

        /**
         * A null value falls back to a plain 10-point Dialog font. Each list entry that matches
         * the value is selected as it is added; a size not in the list, such as 11, selects
         * nothing.
         */
        public HtmlFontEditor(HelpFontPrefs owner, Font value)
     {
            this.owner= owner;

            String[] SIZE_ITEMS= { "9", "10", "12", "14", "18", "24", "36", "48" };
            String[] NAME_ITEMS= MWFontHandler.getFontList();

            setLayout(new BorderLayout());

            if (value == null)
         {
                value= new Font("Dialog", Font.PLAIN, 10);
            }

            fNameChoice= new MWChoice();
            fNameChoice.setRestrictWidth(false);
            for (int i= 0; i < NAME_ITEMS.length; i++)
         {
                fNameChoice.add(NAME_ITEMS[i]);
                // Each listed name is mapped to its Java font name before it is compared with the
                // font's own name.
                if (MWFontHandler.getJavaFontName(NAME_ITEMS[i]).equals(value.getName()))
               {
                    fNameChoice.select(i);
                }
            }

            add(fNameChoice, BorderLayout.CENTER);

            fSizeChoice= new MWChoice();

            for (int i= 0; i < SIZE_ITEMS.length; i++)
         {
                fSizeChoice.add(SIZE_ITEMS[i]);
                // For example, a 12-point font matches the third entry, "12", so index 2 is
                // selected.
                if (value.getSize() == Integer.parseInt(SIZE_ITEMS[i]))
               {
                    fSizeChoice.select(i);
                }
            }

            MWPanel east= new MWPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
            east.add(new MWCanvas(4, 4));
            east.add(fSizeChoice);
            add(east, BorderLayout.EAST);
        }

        // ================================================================
        public Font getValue()
     {
            // Always builds a plain font, so a bold or italic style in the starting font is not
            // kept. The size comes from parsing the chosen size string.
            return new Font(
                      MWFontHandler.getJavaFontName(fNameChoice.getSelectedItem()),
                      Font.PLAIN,
                      Integer.parseInt(fSizeChoice.getSelectedItem())
                   );
        }

        // ================================================================
        public void addNotify()
     {
            // The availability check runs after super.addNotify, once the editor has joined a
            // displayable hierarchy.
            super.addNotify();
            MWFontHandler.checkFontAvailability(this);
        }
    }

    // ================================================================
    private static HelpFontPrefs sPrefsPanel= null;
    private static Font sNavigatorFont;
    private static Font sHtmlFixedFont;
    private static Font sHtmlPropFont;
    /**
     * Read from preferences once, at class load; setUseDesktopFont keeps this field and the stored
     * preference in step.
     */
    private static boolean sUseDesktopFont= Prefs.getBooleanPref("HelpUseDesktopFont", false);

    private HtmlFontEditor fFixedFontEditor;
    private HtmlFontEditor fPropFontEditor;
    private DesktopFontPicker fNavigatorFontEditor;

    // ================================================================
    // initializer...
    static
 {
        // Each of the three fonts falls back to a plain 12-point default when its preference is
        // absent.
        Font defaultFont= new Font("SansSerif", Font.PLAIN, 12);
        sNavigatorFont= Prefs.getFontPref("HelpNavigatorFont", defaultFont);

        Font defaultFixedFont= new Font("Monospaced", Font.PLAIN, 12);
        sHtmlFixedFont= Prefs.getFontPref("HelpHTML_Browser_FixedFont", defaultFixedFont);

        Font defaultBrowserFont= new Font("SansSerif", Font.PLAIN, 12);
        sHtmlPropFont= Prefs.getFontPref("HelpHTML_Browser_ProportionalFont", defaultBrowserFont);
    }

    // ================================================================
    private HelpFontPrefs()
 {
        VertFlowLayout layout= new VertFlowLayout(3, 10, 10);
        layout.setMaximizeHorizontally(true);

        // The font selector for the navigator
        fNavigatorFontEditor= new DesktopFontPicker(getUseDesktopFont(), getNavigatorFont());
        MWGroupbox navigator= new MWGroupbox(HelpBrowser.sRes.getString("prefs.font.navigator"));
        navigator.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        navigator.add(fNavigatorFontEditor);

        // The font selectors for the html browser
        sHtmlFixedFont= getHtmlBrowserFixedFont();
        // Each editor is seeded from the current static font, so a newly created panel shows the
        // last saved choice.
        fFixedFontEditor= new HtmlFontEditor(this, sHtmlFixedFont);

        sHtmlPropFont= getHtmlBrowserProportionalFont();
        fPropFontEditor= new HtmlFontEditor(this, sHtmlPropFont);

        // Labels and editors sit in matching two-row grids, so the fixed label lines up with the
        // first editor and the proportional label with the second.
        MWPanel editorLabels= new MWPanel(new GridLayout(2, 1));
        editorLabels.add(new MWLabel(HelpBrowser.sRes.getString("prefs.font.fixed")));
        editorLabels.add(new MWLabel(HelpBrowser.sRes.getString("prefs.font.proportional")));

        MWPanel editors= new MWPanel(new GridLayout(2, 1));
        editors.add(fFixedFontEditor);
        editors.add(fPropFontEditor);

        MWGroupbox htmlBrowser= new MWGroupbox(HelpBrowser.sRes.getString("prefs.font.browser"), 0);
        htmlBrowser.setLayout(new BorderLayout());
        htmlBrowser.setMargins(new Insets(5, 5, 5, 5));
        htmlBrowser.add(editorLabels, BorderLayout.WEST);
        htmlBrowser.add(editors, BorderLayout.CENTER);

        setLayout(layout);
        setInsets(new Insets(0, 0, 0, 0));
        add(navigator);
        add(htmlBrowser);
    }

    // ================================================================
    public static MWPanel createPrefsPanel()
 {
        // Any earlier panel is dropped and replaced, so commitPrefsChanges saves only from the
        // most recently created panel.
        if (sPrefsPanel != null)
      {
            sPrefsPanel= null;
        }

        sPrefsPanel= new HelpFontPrefs();
        return sPrefsPanel;
    }

    // ================================================================
    public static void commitPrefsChanges()
 {
        // Does nothing if no panel has been created yet.
        if (sPrefsPanel != null)
      {
            sPrefsPanel.savePrefs();
        }
    }

    // ================================================================
    public static boolean getUseDesktopFont()
 {
        return sUseDesktopFont;
    }

    // ================================================================
    public static void setUseDesktopFont(boolean newVal)
 {
        // The preference is written only when the value changes, as setNavigatorFont and savePrefs
        // also do for fonts.
        if (sUseDesktopFont != newVal)
      {
            sUseDesktopFont= newVal;
            Prefs.setBooleanPref("HelpUseDesktopFont", sUseDesktopFont);
        }
    }

    // ================================================================
    private static Font getNavigatorFont()
 {
        return sNavigatorFont;
    }

    // ================================================================
    public static Font getHelpNavigatorFont()
 {
        // When the desktop-font option is on, the stored navigator font is kept but not returned.
        if (sUseDesktopFont == true)
      {
            return GeneralPrefsColorPanel.getDesktopFont();
        }
        // else
        {
            return sNavigatorFont;
        }
    }

    // ================================================================
    public static void setNavigatorFont(Font newFont)
 {
        if (!sNavigatorFont.equals(newFont))
      {
            sNavigatorFont= newFont;
            Prefs.setFontPref("HelpNavigatorFont", sNavigatorFont);
        }
    }

    // ================================================================
    public static Font getHtmlBrowserFixedFont()
 {
        return sHtmlFixedFont;
    }

    // ================================================================
    public static Font getHtmlBrowserProportionalFont()
 {
        return sHtmlPropFont;
    }

    // ================================================================
    private void savePrefs()
 {
        // Both the desktop-font flag and the picked font are saved, so the chosen navigator font
        // persists even while the desktop font is in use.
        setUseDesktopFont(fNavigatorFontEditor.getUseDesktopFont());
        setNavigatorFont(fNavigatorFontEditor.getSelectedFont());

        Font newFixedFont= fFixedFontEditor.getValue();
        // A font equal to the saved one writes nothing, so an untouched editor leaves its
        // preference as it was.
        if (!newFixedFont.equals(sHtmlFixedFont))
      {
            Prefs.setFontPref("HelpHTML_Browser_FixedFont", newFixedFont);
            sHtmlFixedFont= newFixedFont;
        }

        Font newPropFont= fPropFontEditor.getValue();
        if (!newPropFont.equals(sHtmlPropFont))
      {
            Prefs.setFontPref("HelpHTML_Browser_ProportionalFont", newPropFont);
            sHtmlPropFont= newPropFont;
        }
    }

}
