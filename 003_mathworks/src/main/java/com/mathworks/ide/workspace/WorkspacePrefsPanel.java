package com.mathworks.ide.workspace;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.DesktopFontPicker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.ResourceBundle;

/**
 * General preferences panel for the workspace browser.
 */
public class WorkspacePrefsPanel extends MWPanel {
    
    /**
     * There is a single shared panel, created by createPrefsPanel and rebuilt after a cancel.
     */
    private static WorkspacePrefsPanel sPrefsPanel = null;
    
    private MWCheckbox fClearCheck;
    private boolean fClearConfirm;
    private int fExpandLimit;
    private DesktopFontPicker fFontPicker;
    /**
     * These statics are reloaded from prefs each time a panel is constructed.
     */
    private static boolean sUseDesktopFont = true;
    private static Font sFont = new Font("Monospaced", Font.PLAIN, 12);
    
    protected static ResourceBundle sRes = 
        ResourceBundle.getBundle(
            "com.mathworks.ide.workspace.resources.RES_VarTV");
    
    /** prefs panel for the variable browser. */
    private WorkspacePrefsPanel() {
        ((Component) this).setName("WorkspacePrefsPanel");
        ((Container) this).setLayout(new MWGridLayout(0, 1, 8, 8, 131072));
        
        // Prefs are read before the widgets are built, so the picker and checkbox start with the
        // stored values.
        readPanelPrefsFromDisk();
        
        MWGroupbox fontGroup = new MWGroupbox(sRes.getString("prefs.font"), 0);
        ((Component) fontGroup).setName("FontGroupbox");
        ((Container) fontGroup).setLayout(new BorderLayout());
        
        fFontPicker = new DesktopFontPicker(sUseDesktopFont, sFont);
        
        fClearCheck = new MWCheckbox(sRes.getString("prefs.comfirmDelete"));
        fClearCheck.setState(fClearConfirm);
        ((Component) fClearCheck).setName("ClearConfirmCheckbox");
        
        ((Container) fontGroup).add(fFontPicker, BorderLayout.WEST);
        ((Container) this).add(fontGroup);
        ((Container) this).add(fClearCheck);
    }
    
    /** Get initial values for new pref panel. */
    private void readPanelPrefsFromDisk() {
        fClearConfirm = Prefs.getBooleanPref(
            "WorkspaceBrowserClearConfirmation", true);
        sUseDesktopFont = Prefs.getBooleanPref(
            "WorkspaceBrowserUseDesktopFont", true);
        // The stored font is read even while the desktop font is in use, so apply keeps it.
        sFont = Prefs.getFontPref(
            "WorkspaceBrowserFont", 
            new Font("Monospaced", Font.PLAIN, 12));
    }
    
    /** Write prefs to disk in the proper format. */
    private void apply(){
        // All prefs are written before the browser is notified, so it sees the new values. The
        // font is stored even when the desktop font is selected.
        Prefs.setBooleanPref(
            "WorkspaceBrowserClearConfirmation", fClearCheck.getState());
        Prefs.setBooleanPref(
            "WorkspaceBrowserUseDesktopFont", fFontPicker.getUseDesktopFont());
        Prefs.setFontPref("WorkspaceBrowserFont", fFontPicker.getSelectedFont());
        
        WorkspaceBrowser.preferenceChangeNotify();
        
    }
    
    /** Create the prefs panel for these settings, or return the existing one. */
    public static MWPanel createPrefsPanel(){
        if (sPrefsPanel==null){
            sPrefsPanel = new WorkspacePrefsPanel();
        }
        return sPrefsPanel;
    }
    
    /**
     * When saveChanges is false the shared panel is discarded, so the next one is built from the
     * stored prefs. Nothing is saved if the panel was never created.
     */
    public static void commitPrefsChanges(boolean saveChanges){
        if (saveChanges){
            if (sPrefsPanel!=null){
                sPrefsPanel.apply();
            }
        } else {
            sPrefsPanel = null;
        }
    }
}
