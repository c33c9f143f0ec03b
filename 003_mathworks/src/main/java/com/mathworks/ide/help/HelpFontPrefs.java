/*
 * Provides the help font preferences: the navigator font, chosen through a desktop font picker
 * that can also follow the desktop font, and the font for rendered HTML pages, chosen from name
 * and size lists. Current values live in static fields loaded from Prefs when the class loads, and
 * are written back only when they change. createPrefsPanel makes a fresh panel and remembers it,
 * so commitPrefsChanges(true) saves from the latest panel and does nothing before one exists. The
 * single registered listener is told only when the HTML font changes.
 */
package com.mathworks.ide.help;

import com.mathworks.ide.prefs.GeneralPrefsColorPanel;
import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWFontHandler;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWGroupbox;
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
    // HtmlFontEditor enables editing the font used to render the html pages.
    //
    private static class HtmlFontEditor extends MWPanel {
        private HelpFontPrefs fPrefsPanel;
        private MWChoice fNameChoice;
        private MWChoice fSizeChoice;

        public HtmlFontEditor(HelpFontPrefs prefsPanel, Font currentfont) {
            fPrefsPanel = prefsPanel;
            fPrefsPanel = prefsPanel;

            // Define the choice lists and fill by default.
            //
            String[]  sizeNames = { "9", "10", "12", "14", "18", "24", "36", "48" };//NOI18N

            String[]  fontNames = MWFontHandler.getFontList();
            ((Container)(this)).setLayout(new BorderLayout());

            // Set default font.
            //
            if (currentfont == null) {
                // Fallback when no font is given, so the name and size lookups below always have a
                // font to match against.
                currentfont = new Font("SansSerif", Font.PLAIN, 10);//NOI18N
            }

            // Name choice list.
            //
            fNameChoice = new MWChoice();
            fNameChoice.setRestrictWidth(false);

            for (int i = 0; i < fontNames.length; i++) {
                fNameChoice.add(fontNames[i]);

                // Check the one we are looking for.
                if (MWFontHandler.getJavaFontName(fontNames[i]).equals(currentfont.getName())) {
                    fNameChoice.select(i);
                }
            }

            ((Container)(this)).add(fNameChoice, "Center");

            fSizeChoice = new MWChoice();
            
            for (int i = 0; i < sizeNames.length; i++) {
                fSizeChoice.add(sizeNames[i]);

                // Check the one we are looking for
                if (currentfont.getSize() == Integer.parseInt(sizeNames[i])) {
                    fSizeChoice.select(i);
                }
            }

            Container sizeContainer = new MWPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
            sizeContainer.add(new MWCanvas(4, 4));
            sizeContainer.add(fSizeChoice);
            ((Container)(this)).add(sizeContainer, "East");
        }

        public Font getValue() {
            // Rebuilds a plain font from the two selections, mapping the listed name back to a
            // Java font name and parsing the size string; for example, "12" gives a 12-point font.
            return new Font(MWFontHandler.getJavaFontName(fNameChoice.getSelectedItem()), Font.PLAIN, Integer.parseInt(fSizeChoice.getSelectedItem()));
        }

        public void addNotify() {
            super.addNotify();
            MWFontHandler.checkFontAvailability(this);
        }
    }
    
    private static HelpFontPrefs sPrefsPanel = null;
    private static Font          sNavigatorFont;
    private static Font          sHtmlFont;
    /**
     * Initialised before the static block below runs, because of textual order, and kept in step
     * with Prefs by setUseDesktopFont.
     */
    private static boolean       sUseDesktopFont = Prefs.getBooleanPref("HelpUseDesktopFont", false);

    private static ActionListener sFontListener;

    private HtmlFontEditor fHtmlFontEditor;

    static {
        sNavigatorFont = Prefs.getFontPref("HelpNavigatorFont", new Font("SansSerif", Font.PLAIN, 12));
        sHtmlFont      = Prefs.getFontPref("HelpHTML_Browser_ProportionalFont_R13", new Font("SansSerif", Font.PLAIN, 10));//NOI18N
    }

    public static MWPanel createPrefsPanel() {
        if( sPrefsPanel != null ) {
            sPrefsPanel = null;
        }
        sPrefsPanel = new HelpFontPrefs();
        return sPrefsPanel;
    }

    public static void commitPrefsChanges(boolean save) {
        if (save && sPrefsPanel != null) {
            sPrefsPanel.savePrefs();
        }
    }

    public static void addFontChangedListener(ActionListener listener) {
        // Replaces any earlier listener; only one is kept.
        sFontListener = listener;
    }

    public static boolean getUseDesktopFont() {
        return sUseDesktopFont;
    }
    
    public static void setUseDesktopFont(boolean useDesktopFont) {
        // Writes the preference only when the value actually changes.
        if( !(sUseDesktopFont == useDesktopFont) ){
            sUseDesktopFont = useDesktopFont;
            Prefs.setBooleanPref("HelpUseDesktopFont", sUseDesktopFont);
        }
    }

    private static Font getNavigatorFont() {
        return sNavigatorFont;
    }

    public static Font getHelpNavigatorFont() {
        // When the desktop font is in use, the stored navigator font is ignored but kept, so
        // switching back restores it.
        if( sUseDesktopFont ){
            return GeneralPrefsColorPanel.getDesktopFont();
        } else {
            return sNavigatorFont;
        }
    }

    public static void setNavigatorFont(Font navFont) {
        if (!sNavigatorFont.equals(navFont)) {
            sNavigatorFont = navFont;
            Prefs.setFontPref("HelpNavigatorFont", sNavigatorFont);
        }
    }
    
    private static Font getHtmlBrowserFont() {
        return sHtmlFont;
    }

    private HelpFontPrefs() {
        Container navigatorContainer = new MWGroupbox(HelpBrowser.sRes.getString("prefs.font.navigator"));//NOI18N

        navigatorContainer.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // fNavigatorFontEditor is declared further down, but instance field initialisers run
        // before the constructor body, so it already exists here.
        navigatorContainer.add(fNavigatorFontEditor);

        sHtmlFont = getHtmlBrowserFont();
        // The HTML editor is seeded with the cached font, so its lists open on the current name
        // and size.
        fHtmlFontEditor = new HtmlFontEditor(this, sHtmlFont);

        Container abox = new MWPanel(new GridLayout(1, 1));
        abox.add(fHtmlFontEditor);
    
        MWGroupbox fontsGroup = new MWGroupbox(HelpBrowser.sRes.getString("prefs.font.browser"), 0); // NOI18N
        ((Container)fontsGroup).setLayout(new BorderLayout());
        fontsGroup.setMargins(new Insets(5, 5, 5, 5));
        ((Container)fontsGroup).add(abox, "Center");
        
        ((Container)this).setLayout(new MWGridLayout(0, 1, 8, 8, 131072));
        ((Container)this).add(navigatorContainer);
        ((Container)this).add(fontsGroup);
    }
    
    /**
     * Seeded from the static settings each time a panel is created, so a new panel shows the
     * current navigator choice.
     */
    private DesktopFontPicker fNavigatorFontEditor =  new DesktopFontPicker( getUseDesktopFont(), getNavigatorFont() );

    private void savePrefs() {
        boolean changed = false;
        
        // Navigator settings are saved through the setters, which persist only on change and never
        // set changed.
        setUseDesktopFont( fNavigatorFontEditor.getUseDesktopFont() );
        setNavigatorFont( fNavigatorFontEditor.getSelectedFont() );

        Font newFont = fHtmlFontEditor.getValue();
        // Only an HTML font change sets changed, so the listener fires for that alone. For
        // example, changing just the navigator font saves it without notifying anyone.
        if (!newFont.equals(sHtmlFont)) {
            Prefs.setFontPref("HelpHTML_Browser_ProportionalFont_R13", newFont);
            sHtmlFont = newFont;
            changed = true;
        }

        if (changed && sFontListener != null) {
            sFontListener.actionPerformed(new ActionEvent(this, 0, "Font Changed"));//NOI18N
        }
    }
}
