package com.mathworks.ide.desktop;

import com.mathworks.ide.editor.EditorCommand;
import com.mathworks.ide.help.HelpBrowser;
import com.mathworks.ide.widgets.CwdDisplayPanel;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWFocusChain;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.window.WindowRegistry;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

/**
 * Main application frame class that handles loading and exiting the desktop.
 */
public class MLMainFrame extends DTMainFrame
{
    /**
     *  Current directory panel shown in the main frame's toolbar.  When
     *  it gains focus it clears the active client of the enclosing
     *  DTExternalFrame, restores that frame's menu bar and merges its own
     *  menus into it.
     *
     *  The focusMousePressed and focusSwitch methods of MWFocusChain do
     *  nothing.
     */
    private static class DesktopCwdDisplayPanel
        extends CwdDisplayPanel
        implements MWFocusChain
    {
        private MLMainFrame mainFrame;

        /**
         * Constructor; sets this panel's component name and keeps a
         * reference to the main application frame.
         *
         * @param f  the MLMainFrame main application frame
         *
         */
        public DesktopCwdDisplayPanel(MLMainFrame f, boolean autoUpdate)
        {
            super(autoUpdate);

            mainFrame = f;
            mainFrame = f;
            setName("DesktopCwdDisplay");
        }


        /**
         * Performs the set of actions required to update the external frame
         * menubar if necessary, based on the current active component in
         * the container.
         *
         * @param event  an AWT FocusEvent indicating state change
         *
         */
        public void focusEvent(FocusEvent event)
        {
            // Temporary focus changes and focus losses are ignored; only a permanent gain
            // reassigns the menu bar.
            if(!event.isTemporary() && 
               event.getID() == FocusEvent.FOCUS_GAINED){
                Component parent = getParent();
                // Walks up to the nearest enclosing DTExternalFrame; when there is none, nothing
                // changes.
                while(parent != null && !(parent instanceof DTExternalFrame)){
                    parent = parent.getParent();
                }
                if(parent != null){
                    DTExternalFrame f = (DTExternalFrame)parent;
                    // Acts only while a client is active, so repeated focus gains do not rebuild
                    // the menu bar.
                    if(f.getDTContainer().getActiveClient() != null){
                        f.getDTContainer().setActiveClient(null);
                        // Order matters: the active client is cleared, the menu bar is restored
                        // with no client, and only then are this panel's menus merged into it.
                        f.restoreMenuBar(null);
                        mergeMenus(f.fDesktopMenuBar.getMenubar());
                    }
                }
            }
        }
        public void focusSwitch(KeyEvent v)
        {
        }
        public void focusMousePressed(MouseEvent v)
        {
        }
    }


    private class SimulinkLaunchObserver implements CompletionObserver
    {
        public void completed( int id, Object result)
        {
            // The wait cursor set when command 70 starts is restored whatever the id or result.
            setCursor(Cursor.getDefaultCursor());
        }
    }


    private class SimulinkAvailableObserver implements CompletionObserver
    {
        public void completed( int id, Object result )
        {
            // A nonzero execution status leaves both commands unchanged.
            if (Matlab.getExecutionStatus(id) == 0)
            {
                if (result instanceof double[])
                {
                    double[] results = (double[]) result;

                    // Only a one-element array holding exactly 5 counts as available; any other
                    // length or value disables both commands.
                    boolean simulinkAvailable = 
                        (results.length == 1) && (results[0] == 5);

                    // The frame's command center, which drives toolbar button 70, and the menu
                    // bar's command center are updated together so they stay in step.
                    fCenter.setCommandEnabled(
                        70, simulinkAvailable);
                    fDesktopMenuBar
                        .getCommandCenter()
                        .setCommandEnabled(
                            120, simulinkAvailable);
                }
            }
        }
    }

    /**
     * Constructs a MATLAB main application frame with the given parent
     * Desktop and title.
     *
     * @param desktop   the parent MLDesktop
     * @param title     the frame title
     */
    public MLMainFrame(MLDesktop desktop, String title)
    {
        super(desktop, title);
        // The Start button sits at the west end of the south panel, beside the status bar.
        if (fSouthPanel != null)
            fSouthPanel.add(new MatlabStartButton(), java.awt.BorderLayout.WEST);
        // Field initializers run after super() and before this body, so fStatusMsg and fMatlab are
        // both set here even though they are declared below the constructor. The call goes to
        // super to skip the Ready check in the override below.
        super.setStatusText(fStatusMsg);
        // The check runs asynchronously; until the observer completes, commands 70 and 120 keep
        // whatever enabled state they already had.
        fMatlab.feval("exist", new Object[] {"simulink"}, new SimulinkAvailableObserver() );
    }

    /**
     * The MATLAB object associated with this frame.
     */
    protected Matlab fMatlab = new Matlab();

    /**
     * The default frame status text.
     */
    private String fStatusMsg = sRes.getString("status.WaitingForMATLAB");

    /**
     * Updates the status message.
     */
    void pingMatlab()
    {
        // The empty eval is used only for its completion callback, which switches the status to
        // Ready.
        fMatlab.eval("", new CompletionObserver() {
            public void completed(int id, Object result) {
                fStatusMsg = sRes.getString("status.Ready");
                setStatusText(fStatusMsg);
                // The menu bar may not exist yet; any bar present here is cast to MLMenuBar.
                if (fDesktopMenuBar != null) {
                  MLMenuBar menuBar = (MLMenuBar) fDesktopMenuBar;
                  menuBar.setMatlabReady();
                }
            }
        });
    }
    /**
     * Sets the text in the status bar.  If text is "Ready", update
     * based on the system state.
     */
    public void setStatusText(String msg)
    {
        // A Ready message is replaced by fStatusMsg, so the waiting text stays until pingMatlab
        // completes. A null msg throws NullPointerException here.
        if (msg.equals(sRes.getString("status.Ready")))
        {
            super.setStatusText(fStatusMsg);
        }
        else
        {
            super.setStatusText(msg);
        }
    }

    /**
     * Shuts down the frame.
     */
    public void shutdownFrame()
    {
        fCwdDisplayPanel.getCwdDisplay().saveCwdHistory();
    }

    /**
     * Saves the desktop and, if all windows could be closed, quits
     * MATLAB.
     *
     * @return 1
     */
    public int closeWindow()
    {
        int result = 0;
        MLDesktop desktop = (MLDesktop)fDesktop;
        // The desktop is saved before any window is asked to close, so it is stored even if
        // closing is then refused.
        desktop.saveDesktop(null, null);

        // Nonzero return ==> Window was not closed
        if (WindowRegistry.getRegistry().closeAllWindows() == 0
            && fDesktop.getDockManager().terminateNotify() == 0)
        {
            // Reached only when every window and the dock manager agree to close. The cwd history
            // is saved and desktop saving is turned off before quit is sent.
            shutdownFrame();
            desktop.setSaveDesktop(false);
            fMatlab.evalConsoleOutput("quit");
        }
        // Always 1, even when quit was issued; this method never closes the frame itself.
        return 1;
    }

    /**
     * Enables the client commands when a client is active.
     * @param client the client that is now active
     */
    public void activeClientChanged(DTClient client)
    {
        super.activeClientChanged(client);

        // Both commands are enabled only while a client is active, and doCommand checks this same
        // flag.
        fCenter.setCommandEnabled(2010, client!=null);
        fCenter.setCommandEnabled(135, client!=null);
    }

    /**
     * Token interpreter for menubar commands.
     * @param cmd the command id
     */
    public void doCommand(int cmd)
    {
        // Disabled commands are dropped silently, including those the superclass would handle.
        if (fCenter.getCommandEnabled(cmd))
        {
            switch (cmd)
            {
            case 2010:
                DTClient activeClient = fDTContainer.getActiveClient();
                if (activeClient != null)
                {
                    activeClient.moveOutOfDesktop();
                }
                break;
            case 70:
                // The wait cursor stays until SimulinkLaunchObserver restores the default.
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                fMatlab.evalConsoleOutput("simulink", new SimulinkLaunchObserver() );
                break;
            case 4050:
                HelpBrowser.getHelpBrowser().displayTopic(null, "matlab_env", "matlabenvironment_desktop",
                    ((MWContainer)fDTContainer).getFrame());
                break;
            default:
                super.doCommand(cmd);
            }
        }
    }

    /**
     * Creates the toolbar, including the current directory panel.
     *
     * @return MWToolbar the new toolbar
     */
    protected MWToolbar createToolbar()
    {
        MWToolbar toolbar;

        toolbar = new MWToolbar();
        toolbar.addImageButton(
            "/com/mathworks/mwt/resources/new.gif", 100,
            sRes.getString("toolbar.NewMFile"), fCenter
        ).setName("New M-file");
        toolbar.addImageButton(
            "/com/mathworks/mwt/resources/open.gif", 130,
            sRes.getString("toolbar.OpenFile"), fCenter
        ).setName("Open file");
        toolbar.addSpacer();
        // The edit buttons get no command center and start disabled. They are kept in fields so
        // their state can be changed later.
        fCutButton =
            toolbar.addImageButton(
                "/com/mathworks/mwt/resources/cut.gif", 900,
                sRes.getString("toolbar.Cut"));
        fCutButton.setName("Cut");
        fCutButton.setEnabled(false);
        fCopyButton =
            toolbar.addImageButton(
                "/com/mathworks/mwt/resources/copy.gif", 910,
                sRes.getString("toolbar.Copy"));
        fCopyButton.setName("Copy");
        fCopyButton.setEnabled(false);
        fPasteButton =
            toolbar.addImageButton(
                "/com/mathworks/mwt/resources/paste.gif", 920,
                sRes.getString("toolbar.Paste"));
        fPasteButton.setName("Paste");
        fPasteButton.setEnabled(false);
        fUndoButton =
            toolbar.addImageButton(
                "/com/mathworks/mwt/resources/undo.gif", 800,
                sRes.getString("toolbar.Undo"));
        fUndoButton.setName("Undo");
        fUndoButton.setEnabled(false);
        fRedoButton =
            toolbar.addImageButton(
                "/com/mathworks/mwt/resources/redo.gif", 810,
                sRes.getString("toolbar.Redo"));
        fRedoButton.setName("Redo");
        fRedoButton.setEnabled(false);
        toolbar.addSpacer();
        toolbar.addImageButton(
            "/com/mathworks/ide/desktop/resources/SimulinkIcon1Color16.gif",
            70,
            sRes.getString("toolbar.Simulink"), fCenter
        ).setName("Simulink");
        toolbar.addSpacer();
        toolbar.addImageButton(
            "/com/mathworks/mwt/resources/help.gif",
            4000,
            sRes.getString("toolbar.Help"), fCenter
        ).setName("Help");
        toolbar.addSpacer();
        // Each new toolbar replaces fCwdDisplayPanel, and shutdownFrame saves the cwd history
        // through it.
        fCwdDisplayPanel = new DesktopCwdDisplayPanel(this, true);
        toolbar.addComponent(fCwdDisplayPanel);
        return toolbar;
    }


    /**
     * Creates and adds items to the "New" menu.  This menu is
     * GLOBAL.
     *
     * @param center the MWCommandCenter associated with this menu tree
     * @param parentmenu the parent menu to which this menu will be added
     * @param showkbdaccel true if keyboard accelerators are to be displayed
     * @return the newly-created menu
     */
    public static MWMenu AddNewMenu(MWCommandCenter center,
                                    MWMenu parentmenu,
                                    boolean showkbdaccel)
    {
        MWMenu menu;
        menu = new MWMenu(sRes.getString("menuitem.New"));
        // Only the M-file item can get a keyboard accelerator, and only when showkbdaccel is true;
        // the others get -1.
        if (showkbdaccel)
        {
            MenuUtils.addMenuItem(
                center, menu, sRes.getString("menuitem.Mfile"), 100,
                EditorCommand.getKbdAcc(1, 100));
        }
        else
        {
            MenuUtils.addMenuItem(
                center, menu, sRes.getString("menuitem.Mfile"), 100, -1);
        }
        MenuUtils.addMenuItem(center, menu,
                              sRes.getString("menuitem.Figure"), 110, -1);
        MenuUtils.addMenuItem(center, menu,
                              sRes.getString("menuitem.Model"), 120, -1);
        // With a null parentmenu the menu is returned unattached.
        if (parentmenu != null)
        {
            parentmenu.add(menu);
        }
        return menu;
    }


    private static ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.ide.desktop.resources.RES_Desktop");


    /**
     * The "working directory..." panel.
     */
    protected DesktopCwdDisplayPanel fCwdDisplayPanel;

    /**
     * Recreates the desktop menu bar when the client's component needs a
     * different one, otherwise resets it, then merges the client's menus.
     * @param comp the active client, or null
     */
    void restoreMenuBar(DTClient comp)
    {
        // fUpdate stays false while the bar is rebuilt and merged, and is set true only at the
        // end.
        fUpdate = false;
        if (comp != null)
        {
            if (fDesktopMenuBar != null)
            {
                Component c = comp.getClientComponent();
                // A component that needs a different bar forces a full rebuild; otherwise the
                // existing bar is reset and reused.
                if (((MLMenuBar) fDesktopMenuBar).isNewComponentDifferent(c))
                {
                    fDesktopMenuBar = null;
                }
            }
        }

        boolean menuBarCreated = false;

        if (fDesktopMenuBar == null)
        {
            fDesktopMenuBar = MLMenuBar.createDesktopMenubar(this, fDesktop, fCenter);
            menuBarCreated = true;
        }
        else
        {
            fDesktopMenuBar.reset();
        }

        // menuBarCreated tells the merge whether it is working on a fresh bar or a reset one.
        mergeComponentMenus( comp, menuBarCreated );
        
        fUpdate = true;
    }
}
