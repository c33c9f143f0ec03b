package com.mathworks.ide.workspace;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.DesktopFontPicker;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.ResourceBundle;

/**
 * A shared panel, built again by every createPrefsPanel call.
 */
public class WorkspacePrefsPanel extends MWPanel {
    static private WorkspacePrefsPanel sPrefsPanel = null;

    private MWCheckbox fClearCheck;
    private boolean fClearConfirm;
    private int fExpandLimit;

    private DesktopFontPicker fFontPicker;
    private static boolean sUseDesktopFont = true;
    private static Font    sFont = new Font( "Monospaced", Font.PLAIN, 12 );

    protected static ResourceBundle sRes = ResourceBundle.getBundle( "com.mathworks.ide.workspace.resources.RES_VarTV");


    /**
     * Preferences are read before the widgets are built, so the checkbox and font picker start
     * from the stored values.
     */
    private WorkspacePrefsPanel() {
        this.setLayout( new MWGridLayout(0, 1, 8, 8, 131072));
        readPanelPrefsFromDisk();

        // Font groupbox
        MWGroupbox gb = new MWGroupbox(sRes.getString("prefs.font"),
                                       0);
        gb.setName("FontGroupbox");

        gb.setLayout(new BorderLayout());

        fFontPicker = new DesktopFontPicker( sUseDesktopFont, sFont );
        fClearCheck = new MWCheckbox(sRes.getString("prefs.comfirmDelete"));
        fClearCheck.setState(fClearConfirm);
        fClearCheck.setName("ClearConfirmCheckbox");

        gb.add(fFontPicker, BorderLayout.WEST);

        // now add the groupbox
        this.add(gb);
        // and the checkboxes
        this.add(fClearCheck);
    }


    private void readPanelPrefsFromDisk() {
        fClearConfirm = Prefs.getBooleanPref( "WorkspaceBrowserClearConfirmation", true );

        sUseDesktopFont = Prefs.getBooleanPref( "WorkspaceBrowserUseDesktopFont", true );

        // The stored font is read whether or not the desktop font is in use, so the picker
        // keeps it for when that flag is turned off.
        sFont = Prefs.getFontPref("WorkspaceBrowserFont", new Font("Monospaced", Font.PLAIN, 12));
    }


    private void apply() {
      Prefs.setBooleanPref("WorkspaceBrowserClearConfirmation", fClearCheck.getState());

      Prefs.setBooleanPref("WorkspaceBrowserUseDesktopFont", fFontPicker.getUseDesktopFont());
      // The picker's font is saved even when the desktop font is chosen, so it persists if the
      // flag is later turned off.
      Prefs.setFontPref("WorkspaceBrowserFont", fFontPicker.getSelectedFont());

      // Notification comes after all three preferences are written, so the browser reads the
      // complete new set.
      WorkspaceBrowser.preferenceChangeNotify();
    }


    public static MWPanel createPrefsPanel() {
        // A new panel each time, so edits left in a cancelled dialog are not shown again or
        // committed later; the dialog does not tell the panel about a cancel.
        sPrefsPanel = new WorkspacePrefsPanel();
        return sPrefsPanel;
    }


    /**
     * Called to make the changes the user made to the
     * preferences permanent.
     */
    public static void commitPrefsChanges() {
        // If no panel was ever created, nothing is written.
        if (sPrefsPanel != null)
            sPrefsPanel.apply();
    }
}
