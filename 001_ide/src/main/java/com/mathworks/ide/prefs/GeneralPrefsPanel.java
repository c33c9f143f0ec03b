/*
 * Builds the general preferences page, with a tooltip switch, toolbox-cache settings and, on
 * Windows only, a figure printing color choice, and writes them to preferences when committed. On
 * Windows, loading the class reads the two printing flags, creates a Matlab bridge and applies the
 * print choice at once. On other platforms the bridge stays null, so neither the print choice nor
 * the update-cache button sends anything. createPrefsPanel makes a fresh page each time, and
 * commitPrefsChanges saves from the newest one; the static printing flags hold the last applied
 * choice for savePrefs to compare against.
 */
package com.mathworks.ide.prefs;

import com.mathworks.ide.editor.VertFlowLayout;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ResourceBundle;

public class GeneralPrefsPanel extends MWPanel implements ActionListener {

    private static File sCacheFile = null;

    /* Resource bundle for the preferences strings */
    private static ResourceBundle sRes =
            ResourceBundle.getBundle("com.mathworks.ide.prefs.resources.RES_Prefs");

    /**
     * The most recently created page. commitPrefsChanges saves from this page only, and does
     * nothing while it is null.
     */
    private static GeneralPrefsPanel sPrefsPanel = null;

    private MWCheckbox fShowTooltips;
    private MWCheckbox fUseCache;
    private MWCheckbox fUseCacheDiag;
    private MWButton fUpdateCache;

    private MWCheckbox fUseDefaultCheckbox;
    private MWCheckbox fUseBlackAndWhiteCheckbox;
    private MWCheckbox fUseColorCheckbox;

    /**
     * The last applied print color flags. They are read once from preferences and afterwards
     * changed only by savePrefs, and only when the user's choice differs.
     */
    private static boolean sUseDefault;
    private static boolean sUseBlackAndWhite;
    private static Matlab sMatlab;

    static {
        if (PlatformInfo.isWindows()) {
            sUseDefault = Prefs.getBooleanPref("GeneralUseDefaultColors", true);
            sUseBlackAndWhite = Prefs.getBooleanPref("GeneralUseBlackAndWhite", true);
            sMatlab = new Matlab(new MWLooper("General Prefs Panel"));
            setPrintColorChoice();
        }
    }

    /**
     * Maps the two flags to one argument: -1 for default, 0 for always black and white, 1 for
     * always color. For example, default off and black-and-white on sends
     * "system_dependent('setprintcolorchoice', 0)".
     */
    private static void setPrintColorChoice() {
        if (PlatformInfo.isWindows() && sMatlab != null) {
            int choice = -1;
            if (!sUseDefault) {
                if (sUseBlackAndWhite) {
                    choice = 0;
                } else {
                    choice = 1;
                }
            }

            sMatlab.evalNoOutput("system_dependent('setprintcolorchoice', " + choice + ")");
        }
    }

    /**
     * The path under the Matlab root's toolbox/local folder is built once and cached in the static
     * field. File.canWrite returns false when the file does not exist, which keeps the
     * update-cache button disabled.
     */
    private static boolean isCacheWritable() {
        if (sCacheFile == null) {
            sCacheFile = new File(new File(new File(Matlab.matlabRoot(),
                    "toolbox"), "local"), "cachepath.mat");

        }
        return sCacheFile.canWrite();
    }

    /**
     * Returns 0 when caching is off, whatever the diagnostic setting is; 1 for caching alone; 2
     * for caching with diagnostics.
     */
    public static int getToolboxCacheLevel() {
        if (!Prefs.getBooleanPref("GeneralUseToolboxCache", false)) {
            return 0;
        } else if (Prefs.getBooleanPref("GeneralUseToolboxCacheDiag", false)) {
            return 2;
        } else {
            return 1;
        }
    }

    public GeneralPrefsPanel() {
        // This single layout object is set on the cache box, on the printing box and on the page
        // itself.
        VertFlowLayout layout = new VertFlowLayout(3, 10, 10);
        layout.setMaximizeHorizontally(true);

        // Create a Display panel containing the choices
        fShowTooltips = new MWCheckbox(sRes.getString("gtlp.tooltips"));
        fShowTooltips.setName("gtlp.tooltips");
        fShowTooltips.setState(Prefs.getBooleanPref("GeneralShowTooltips", true));
        MWGroupbox displayPanel = new MWGroupbox(sRes.getString("gtlp.display"));
        displayPanel.setMargins(new Insets(10, 5, 10, 5));
        displayPanel.setLayout(new BorderLayout());
        displayPanel.add(fShowTooltips, "North");

        // Create a ToolboxCaching panel containing the choices.
        CacheCheckboxListener listener = new CacheCheckboxListener();
        fUseCache = new MWCheckbox(sRes.getString("gtlp.usetoolboxcache"));
        fUseCache.setName("gtlp.usetoolboxcache");
        fUseCacheDiag = new MWCheckbox(sRes.getString("gtlp.usetoolboxcachediag"));
        fUseCacheDiag.setName("gtlp.usetoolboxcachediag");
        fUpdateCache = new MWButton(sRes.getString("gtlp.updatetoolboxcache"));
        fUpdateCache.setName("gtlp.updatetoolboxcache");
        fUpdateCache.setActionCommand("UpdateCache");
        fUpdateCache.addActionListener(this);

        MWPanel cachePanel = new MWPanel(new BorderLayout());
        fUseCache.setState(Prefs.getBooleanPref("GeneralUseToolboxCache", false));
        fUseCacheDiag.setState(Prefs.getBooleanPref("GeneralUseToolboxCacheDiag", false));
        // The diagnostics box and the update-cache button are usable only while caching is on, and
        // the button also needs a writable cache file. The listener reapplies this rule on each
        // toggle.
        fUseCacheDiag.setEnabled(fUseCache.getState());
        fUpdateCache.setEnabled(fUseCache.getState() && isCacheWritable());
        fUseCache.addItemListener(listener);

        MWGroupbox toolboxCachePanel = new MWGroupbox(sRes.getString("gtlp.toolboxcachepanel"));
        toolboxCachePanel.setMargins(new Insets(10, 5, 10, 5));
        toolboxCachePanel.setLayout(layout);
        toolboxCachePanel.add(fUseCache);
        toolboxCachePanel.add(fUseCacheDiag);
        cachePanel.add(fUpdateCache, "West");
        toolboxCachePanel.add(cachePanel);

        // Create a FigureWindow Printing panel containing the choices, but only
        // on Windows.
        MWGroupbox figwinPrintingPanel = new MWGroupbox(sRes.getString("gtlp.figwinprinting"));
        if (PlatformInfo.isWindows()) {
            MWExclusiveGroup bggPrintColor = new MWExclusiveGroup();
            fUseDefaultCheckbox = new MWCheckbox(sRes.getString("gtlp.usedefaults"), sUseDefault, bggPrintColor);
            fUseDefaultCheckbox.setName("gtlp.usedefaults");
            fUseBlackAndWhiteCheckbox = new MWCheckbox(sRes.getString("gtlp.alwaysbw"),
                    (!sUseDefault) && sUseBlackAndWhite, bggPrintColor);
            fUseBlackAndWhiteCheckbox.setName("gtlp.alwaysbw");
            fUseColorCheckbox = new MWCheckbox(sRes.getString("gtlp.alwayscolor"),
                    (!sUseDefault) && (!sUseBlackAndWhite), bggPrintColor);
            fUseColorCheckbox.setName("gtlp.alwayscolor");

            // For setting initial state of prefs dialog:
            MWCheckbox ab = sUseDefault ? fUseDefaultCheckbox : (sUseBlackAndWhite ? fUseBlackAndWhiteCheckbox : fUseColorCheckbox);
            bggPrintColor.setSelectedItem(ab);

            figwinPrintingPanel.setLayout(layout);
            figwinPrintingPanel.add(new MWLabel(sRes.getString("gtlp.bworcolor")));
            figwinPrintingPanel.add(fUseDefaultCheckbox);
            figwinPrintingPanel.add(fUseBlackAndWhiteCheckbox);
            figwinPrintingPanel.add(fUseColorCheckbox);
        }

        setLayout(layout);
        setInsets(new Insets(0, 0, 0, 0));

        add(displayPanel);
        add(toolboxCachePanel);
        if (PlatformInfo.isWindows()) {
            add(figwinPrintingPanel);
        }
    }

    /**
     * Checks the cache file's writability again on every toggle, so a file that appears or becomes
     * writable later enables the button.
     */
    private class CacheCheckboxListener implements ItemListener {

        public void itemStateChanged(ItemEvent event) {
            fUseCacheDiag.setEnabled(fUseCache.getState());
            fUpdateCache.setEnabled(fUseCache.getState() && isCacheWritable());
        }
    }

    /**
     * Each call drops the earlier page reference and builds a new page, so only the newest page's
     * choices are ever saved.
     */
    public static MWPanel createPrefsPanel() {
        if (null != sPrefsPanel) {
            sPrefsPanel = null;
        }

        sPrefsPanel = new GeneralPrefsPanel();
        return sPrefsPanel;
    }

    public static void commitPrefsChanges() {
        if (null != sPrefsPanel) {
            sPrefsPanel.savePrefs();
        }
    }

    /** Save the state of the toggle buttons to preferences */
    private void savePrefs() {
        /* Store the Display options */
        Prefs.setBooleanPref("GeneralShowTooltips", fShowTooltips.getState());

        /* Store the Toolbox Caching options */
        Prefs.setBooleanPref("GeneralUseToolboxCache", fUseCache.getState());
        // The diagnostic state is saved even while its box is disabled; getToolboxCacheLevel
        // ignores it whenever caching is off.
        Prefs.setBooleanPref("GeneralUseToolboxCacheDiag", fUseCacheDiag.getState());

        /* Store the FigureWindowPrinting options if we're on Windows */
        if (PlatformInfo.isWindows()) {
            // These checkboxes are created only on Windows, so reading them must stay inside the
            // platform check.
            boolean useDefault = fUseDefaultCheckbox.getState();
            boolean useBlackAndWhite = fUseBlackAndWhiteCheckbox.getState();
            Prefs.setBooleanPref("GeneralUseDefaultColors", useDefault);
            Prefs.setBooleanPref("GeneralUseBlackAndWhite", useBlackAndWhite);

            // Update the print color choice if it changed.
            if ((useDefault != sUseDefault) || (useBlackAndWhite != sUseBlackAndWhite)) {
                // The static flags must be updated before the call below, because
                // setPrintColorChoice reads them rather than taking arguments.
                sUseDefault = useDefault;
                sUseBlackAndWhite = useBlackAndWhite;
                setPrintColorChoice();
            }
        }
    }

    /**
     * Reacts only to the update-cache command. It asks Matlab to rebuild the toolbox cache without
     * output, and does nothing when no bridge was created.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("UpdateCache") && (sMatlab != null)) {
            sMatlab.evalNoOutput("rehash toolboxcache;");
        }
    }
}
