/*
 * Shows the workspace panel either as a client of the MATLAB desktop or in its own frame with a
 * toolbar and menu bar, and keeps one shared instance in sWSB. getWorkspaceBrowser creates that
 * instance on first use and shows it. The constructor registers for preference changes, and
 * closing the frame through the window owner unregisters those listeners and clears sWSB.
 * refreshListing rebuilds the variable list and then queues an empty MATLAB evaluation whose
 * completion callback lowers fRefreshCnt, so requests that arrive while one is pending are
 * dropped.
 */
package com.mathworks.ide.workspace;

import com.mathworks.ide.desktop.DTApplication;
import com.mathworks.ide.desktop.DTClient;
import com.mathworks.ide.desktop.DTMenu;
import com.mathworks.ide.desktop.Desktop;
import com.mathworks.ide.desktop.MLDesktop;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A graphical view of the variables in the MATLAB workspace.
 */

public class WorkspaceBrowser extends WorkspacePanel implements DTApplication, PrefListener
{
    /**
     * Used as the frame title, as both window owner names and as the key for finding this client
     * in the desktop.
     */
    private static final String TITLE = sRes.getString("workspace.title");

    private WorkspaceBrowserWindowOwner fOwner;

    private MWFrameProxy fFrame;

    private WorkspaceMenubar fMenubar;

    private StackDisplay fStackPopup;

    /**
     * The shared instance, set by the constructor and cleared when the window closes; after that,
     * the next getWorkspaceBrowser call builds a new one.
     */
    private static WorkspaceBrowser sWSB = null;

    protected static final String DT_FONT_KEY = "GeneralFont";

    /**
     * True between addNotify and removeNotify, that is, while the panel is displayable;
     * getViewMenu depends on it.
     */
    private boolean fIsVisible = false;

    private RefreshCallback fRefreshCallback;

    /**
     * Number of refreshes still waiting for MATLAB's completion callback; a new refresh starts
     * only when this is 0.
     */
    private int fRefreshCnt;

    //The MATLAB desktop, or null when the browser runs in its own frame.
    private static Desktop sDesktop;

    private MWFrameProxy getMWFrameProxy()
    {
        return fFrame;
    }

    /**
     * Get the <code>WorkspaceBrowser</code> and display it.
     */
    public static WorkspaceBrowser getWorkspaceBrowser()
    {
        // Without a desktop the browser is shown in its own frame.
        sDesktop = MLDesktop.getMLDesktop();
        // sDesktop is read again on every call while the instance is reused. Without a desktop the
        // frame is shown; otherwise the desktop shows the client registered under TITLE.
        if (sWSB == null)
            {
            sWSB = new WorkspaceBrowser();
            }
        if (sDesktop == null)
            {
            sWSB.fFrame.setVisible(true);
            }
        else
            {
            sDesktop.showClient(TITLE);
            }
        return sWSB;
    }

    /**
     * Returns the <code>WorkspaceBrowser</code> if one exists.
     * Does not instantiate it if one is not open.
     */
    public static WorkspaceBrowser getWorkspaceBrowserIfExists()
    {
        return sWSB;
    }

    /**
     * Instantiates a new <code>WorkspaceBrowser</code>.
     */

    public WorkspaceBrowser()
    {
        this.setName("WorkspaceBrowserPanel");
        // register this class to receive preference events from the desktop common prefs
        Prefs.addListener(this, "WorkspaceBrowser");
        // Listening to the browser's own key and the general desktop font means prefChanged runs
        // when either one changes.
        Prefs.addListener(this, DT_FONT_KEY);
        fOwner = new WorkspaceBrowserWindowOwner();
        fFrame = new MWFrameProxy(fOwner, TITLE);
        fFrame.setLayout(new BorderLayout());
        fFrame.setFrameSize(400,400);
        fFrame.setFrameLocation(50,50);
        createToolbar();
        fFrame.add(this);
        // The menubar must exist before mergeMenus runs, because mergeMenus delegates to it; the
        // menubar's own bar goes through that merge before it is set on the frame.
        fMenubar = new WorkspaceMenubar(fFrame, this);
        MWMenuBar menuBar = this.mergeMenus(fMenubar.getMenubar());
        fFrame.setMenuBar(menuBar);
        // Constructing a browser directly also replaces the shared instance.
        sWSB = this;
    }

    //
    // Preference change handler implementation
    //
    public void prefChanged(PrefEvent e)
    {
        // The preference changed.  Reread the font settings and apply them.
        sUseDesktopFont = Prefs.getBooleanPref("WorkspaceBrowserUseDesktopFont", true);
        sFont  =  Prefs.getFontPref("WorkspaceBrowserFont",  sFont);
        // The desktop font wins when WorkspaceBrowserUseDesktopFont is true, which is its default.
        // Otherwise the browser's own font is used, falling back to the current sFont when unset.
        if ( sUseDesktopFont )
            this.setFont(Prefs.getFontPref(DT_FONT_KEY));
        else
            this.setFont(sFont);
    }

    public boolean isVisible()
    {
        return fIsVisible;
    }

    public void addNotify()
    {
        super.addNotify();
        fIsVisible = true;
    }

    public void removeNotify()
    {
        super.removeNotify();
        fIsVisible = false;
    }

    public DTMenu getViewMenu()
    {
        // The View menu is offered only while the panel is displayable.
        if( (fMenubar != null) && fIsVisible )
            return fMenubar.getViewMenu();
        else
            return null;
    }

    public int desktopSaveAction()
    {
        return 1;
    }

    public boolean restoreState(DataInputStream in)
    {
        return true;
    }

    public boolean saveState(DataOutputStream stateFile)
    {
        // Saving desktop state writes only the non-panel preferences, and restoreState reads
        // nothing back.
        saveNonPanelPrefsToDisk();
        return true;
    }

    public void setDesktop(Desktop desktop)
    {
    }

    public void docked()
    {
    }

    public void undocked()
    {
    }

    public int getApplicationType()
    {
        return 1;
    }

    public MWMenuBar mergeMenus(MWMenuBar menu)
    {
        return fMenubar.mergeMenus(menu);
    }

    protected static void preferenceChangeNotify() {
        if ( sWSB != null) {
            // Rereads all preferences and rebuilds the list when an instance exists; otherwise
            // nothing happens.
            sWSB.readAllPrefsFromDisk();
            sWSB.buildList();
        }
    }

    private class WorkspaceBrowserWindowOwner implements MWWindowOwner
    {
        public String getShortName()
        {
            return TITLE;
        }

        public String getLongName()
        {
            return TITLE;
        }

        public void setActive(boolean value)
        {
        }

        public boolean close()
        {
            // closeWindow always returns 0, so close always agrees to close after cleaning up.
            if(closeWindow() != 0)
                {
                return false;
                }
            return true;
        }

        public int closeWindow()
        {
            saveNonPanelPrefsToDisk();
            // Removing both listeners and clearing sWSB lets a later getWorkspaceBrowser build a
            // fresh browser instead of reusing the disposed one.
            Prefs.removeListener(WorkspaceBrowser.this, "WorkspaceBrowser");
            Prefs.removeListener(WorkspaceBrowser.this, DT_FONT_KEY);
            fFrame.dispose();
            sWSB = null;

            return 0;
        }
    }

    private void createToolbar()    
    {
        MWToolbar tb = new MWToolbar();
        tb.setName("WorkspaceToolbar");
        // Each button passes its number and the inherited fCommand handler; the stack display
        // follows the buttons on the same toolbar.
        tb.addImageButton("/com/mathworks/mwt/resources/open.gif", 205, sRes.getString("toolbar.load"), super.fCommand).setName("Load");
        tb.addImageButton("/com/mathworks/mwt/resources/save.gif", -106, sRes.getString("toolbar.save_all"), super.fCommand).setName("Save");
        tb.addSpacer();
        tb.addImageButton("/com/mathworks/ide/arrayeditor/resources/ArrayView.gif", 140, sRes.getString("toolbar.edit"), super.fCommand).setName("Edit");
        tb.addSpacer();
        tb.addImageButton("/com/mathworks/ide/workspace/resources/clearvariable.gif", 1070, sRes.getString("toolbar.clear"), super.fCommand).setName("Clear");
        fStackPopup = new StackDisplay(super.fMatlab);
        fStackPopup.setName("StackDisplay");
        tb.add(fStackPopup);
        // The toolbar sits in the frame's north area, and the constructor adds the panel itself
        // afterwards.
        fFrame.add(tb, BorderLayout.NORTH);
    }

    public synchronized void refresh()
    {
        fStackPopup.refresh();
    }

    /**
     * Causes the workspace Browser to refresh the list of variables.
     */
    public static void refreshListing()
    {
        // Inside the desktop, the listing is refreshed only when the client exists and is docked.
        // With no desktop, or before getWorkspaceBrowser has run, this check is skipped.
        if( sDesktop != null )
            {
            DTClient myClient =  sDesktop.getDTClient(TITLE);
            if( myClient == null || !myClient.isDocked() ) return;
            }
        
        refreshListingBehavior();
    }

    private static void refreshListingBehavior()
    {
        // While a refresh is waiting for MATLAB, fRefreshCnt is 1, so further requests are ignored
        // rather than queued.
        if (sWSB != null && sWSB.fRefreshCnt == 0)
            {
            sWSB.fRefreshCnt++;
            if (sWSB.fRefreshCallback == null)
                sWSB.fRefreshCallback = sWSB.new RefreshCallback();
            // Synchronize with stack by calling refresh() here
            sWSB.refresh();
            sWSB.buildList();
            // Evaluating an empty string with the callback means the counter is released only
            // after MATLAB has handled this request; the callback object is created once and
            // reused.
            sWSB.fMatlab.eval("", sWSB.fRefreshCallback);
            }
    }

    public String getShortName()
    {
        return TITLE;
    }

    private class RefreshCallback implements CompletionObserver 
    {
        public void completed(int status, Object result)
        {
            // Decrements without going below zero, which lets refreshListingBehavior accept the
            // next request.
            fRefreshCnt = ( fRefreshCnt>0 ) ? fRefreshCnt - 1 : 0;
        }
    }

}
