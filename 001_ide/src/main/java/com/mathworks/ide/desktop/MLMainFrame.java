/*
 * Main MATLAB desktop frame, which talks to the MATLAB engine through the `fMatlab` object it
 * creates for itself. On construction the status bar shows a waiting message and MATLAB is asked
 * whether Simulink exists; the reply enables or disables the Simulink commands. `pingMatlab` makes
 * the status bar show ready once an empty eval completes. Commands from the toolbar and menus
 * reach `doCommand`, which acts only on enabled commands and passes unknown ones to the
 * superclass. Closing saves the layout, closes every registered window and docked client, and then
 * asks MATLAB to quit.
 */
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
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.mwt.window.WindowRegistry;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

public class MLMainFrame extends DTMainFrame {

    /**
     * Directory panel placed in the toolbar that, on a permanent focus gain, gives the desktop
     * back its own menus.
     */
    private static class DesktopCwdDisplayPanel extends CwdDisplayPanel implements MWFocusChain {
        private MLMainFrame mainFrame;

        public DesktopCwdDisplayPanel(MLMainFrame mainFrame, boolean doLayout) {

            super(doLayout);

            this.mainFrame = mainFrame;

        }

        public void focusEvent(FocusEvent e) {
            // Temporary focus changes, such as a popup taking focus, are ignored, so the active
            // client is cleared only on a real focus move.
            if (!e.isTemporary() && e.getID() == FocusEvent.FOCUS_GAINED) {
                Component current = getParent();
                // Walks up the parent chain to the nearest `DTExternalFrame`; if the panel is not
                // inside one, `current` ends as null and nothing happens.
                while (current != null && !(current instanceof DTExternalFrame)) {
                    current = current.getParent();
                }
                if (current != null) {
                    DTExternalFrame externalFrame = (DTExternalFrame) current;
                    // Only when a client is active are the client's menus swapped out: the active
                    // client is cleared, the menu bar restored and the desktop menu bar's menus
                    // merged back.
                    if (externalFrame.getDTContainer().getActiveClient() != null) {
                        externalFrame.getDTContainer().setActiveClient(null);
                        externalFrame.restoreMenuBar(null);
                        mergeMenus(externalFrame.fDesktopMenuBar.getMenubar());
                    }
                }
            }
        }

        public void focusSwitch(KeyEvent e) {}
        public void focusMousePressed(MouseEvent e) {}
    }

    /**
     * Sent with the Simulink launch eval in `doCommand`; it puts back the default cursor that was
     * replaced by the wait cursor before the launch.
     */
    private class SimulinkLaunchObserver implements CompletionObserver {
        public void completed(int completionPoint, Object raReq) {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Handles the reply to the `exist` call made in the constructor and enables or disables the
     * Simulink commands from it.
     */
    private class SimulinkAvailableObserver implements CompletionObserver {
        public void completed(int completionPoint, Object raReq) {
            // A nonzero execution status, or a result that is not a double array, leaves both
            // commands as they were.
            if (Matlab.getExecutionStatus(completionPoint) == 0) {
                if (raReq instanceof double[]) {
                    double[] dArray = (double[]) raReq;
                    // exist('simulink') returns 5 when Simulink is installed
                    boolean enableCommand = dArray.length == 1 && dArray[0] == 5;
                    // Command 70 is the one bound to the Simulink toolbar button in
                    // `createToolbar`, and command 120 is the Model item added by `AddNewMenu`.
                    // Example: a result of `{5}` enables both, and `{0}` or a longer array
                    // disables both.
                    fCenter.setCommandEnabled(70, enableCommand);
                    fDesktopMenuBar.getCommandCenter().setCommandEnabled(120, enableCommand);
                }
            }
        }
    }

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.desktop.resources.RES_Desktop");

    /**
     * The empty eval works as a probe: its completion only comes back once MATLAB processes
     * requests, so the status then changes from waiting to ready.
     */
    void pingMatlab() {
        fMatlab.eval("", new CompletionObserver() {
            public void completed(int evalstring, Object result) {
                // `fStatusMsg` is updated before the text is set, because the `setStatusText`
                // override replaces any ready text with `fStatusMsg`.
                fStatusMsg = sRes.getString("status.Ready");
                MLMainFrame.this.setStatusText(fStatusMsg);
                if (fDesktopMenuBar != null) {
                    DTMenuBar.setMatlabReady();
                }
            }
        });
    }

    public MLMainFrame(MLDesktop d, String title) {
        super(d, title);

        // Field initializers run after `super` returns, so at this point `fStatusMsg` holds the
        // waiting message and `fMatlab` exists for the `feval` below.
        super.setStatusText(fStatusMsg);

        Object[] args = new Object[1];
        args[0] = "simulink";
        fMatlab.feval("exist", args, new SimulinkAvailableObserver());
    }

    /**
     * Text equal to the ready string is replaced by `fStatusMsg`. Example: before `pingMatlab`
     * completes, a ready message from elsewhere still shows the waiting text, and afterwards it
     * shows ready. A null `text` throws `NullPointerException`.
     */
    public void setStatusText(String text) {
        if (text.equals(sRes.getString("status.Ready"))) {
            super.setStatusText(fStatusMsg);
        } else {
            super.setStatusText(text);
        }
    }

    public void shutdownFrame() {
        // Relies on `fCwdDisplayPanel`, which `createToolbar` sets, so it must run after the
        // toolbar has been built.
        fCwdDisplayPanel.getCwdDisplay().saveCwdHistory();
    }

    public int closeWindow() {
        MLDesktop d = (MLDesktop) fDesktop;

        // The layout is saved before any window is closed, while every client is still in place.
        d.saveDesktop(null, null);

        // Both calls must return 0. Because of short-circuit evaluation, the dock manager is
        // notified only after all registered windows have closed. Saving is then turned off so
        // that quitting does not save the layout a second time. The method always returns 1,
        // whether or not the quit was started.
        if (WindowRegistry.getRegistry().closeAllWindows() == 0 && fDesktop.getDockManager().terminateNotify() == 0) {
            shutdownFrame();
            d.setSaveDesktop(false);
            fMatlab.evalConsoleOutput("quit");
        }

        return 1;
    }

    public void activeClientChanged(DTClient client) {
        super.activeClientChanged(client);
        // Commands 2010 and 135 can be used only while a client is active; `doCommand` still
        // checks for null before moving a client out.
        fCenter.setCommandEnabled(2010, client != null);
        fCenter.setCommandEnabled(135, client != null);
    }

    public void doCommand(int command) {
        // Disabled commands are dropped here, including those that would otherwise go to
        // `super.doCommand`.
        if (fCenter.getCommandEnabled(command)) {
            switch(command) {
            case 70: {
                // The wait cursor stays until `SimulinkLaunchObserver` runs when the launch eval
                // completes.
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                fMatlab.evalConsoleOutput("simulink", new SimulinkLaunchObserver());
                break;
            }

            case 2010: {
                DTClient client = fDTContainer.getActiveClient();
                if (client != null) {
                    client.moveOutOfDesktop();
                }
                break;
            }
            case 4050:
                HelpBrowser.getHelpBrowser().
                    displayTopic(null, "matlab_env",
                                 "matlabenvironment_desktop",
                                 ((MWContainer)fDTContainer).getFrame());
                break;
            default:
                super.doCommand(command);
                break;
            }
        }
    }


    protected MWToolbar createToolbar() {
        MWToolbar t = new MWToolbar();
        // Buttons given `fCenter` send their command id through the command center, which then
        // calls `doCommand`.
        Component b = (Component) t.addImageButton("/com/mathworks/mwt/resources/new.gif",
                                      100,
                                      sRes.getString("toolbar.NewMFile"),
                                      fCenter);
        b.setName("New M-file");
        b = (Component) t.addImageButton("/com/mathworks/mwt/resources/open.gif", 130,
                             sRes.getString("toolbar.OpenFile"), fCenter);
        b.setName("Open file");
        
        t.addSpacer();
        // The cut, copy, paste, undo and redo buttons get no command center here and start
        // disabled. They are kept in fields instead of local variables.
        fCutButton = t.addImageButton("/com/mathworks/mwt/resources/cut.gif", 900,
                                      sRes.getString("toolbar.Cut"));
        fCutButton.setName("Cut");
        fCutButton.setEnabled(false);

        fCopyButton = t.addImageButton("/com/mathworks/mwt/resources/copy.gif", 910,
                             sRes.getString("toolbar.Copy"));
        fCopyButton.setName("Copy");
        fCopyButton.setEnabled(false);

        fPasteButton = t.addImageButton("/com/mathworks/mwt/resources/paste.gif", 920,
                                        sRes.getString("toolbar.Paste"));
        fPasteButton.setName("Paste");
        fPasteButton.setEnabled(false);

        fUndoButton = t.addImageButton("/com/mathworks/mwt/resources/undo.gif", 800,
                             sRes.getString("toolbar.Undo"));
        fUndoButton.setName("Undo");
        fUndoButton.setEnabled(false);
        
        fRedoButton = t.addImageButton("/com/mathworks/mwt/resources/redo.gif", 810,
                             sRes.getString("toolbar.Redo"));
        fRedoButton.setName("Redo");
        fRedoButton.setEnabled(false);
        
        t.addSpacer();
        
        b = (Component) t.addImageButton("/com/mathworks/ide/desktop/resources/SimulinkIcon1Color16.gif", 70,
                             sRes.getString("toolbar.Simulink"), fCenter);
        b.setName("Simulink");

        t.addSpacer();
        b = (Component) t.addImageButton("/com/mathworks/mwt/resources/help.gif", 4000,
                             sRes.getString("toolbar.Help"), fCenter);
        b.setName("Help");

        t.addSpacer();
        // `fCwdDisplayPanel` is first assigned here, so `shutdownFrame` depends on this method
        // having run.
        fCwdDisplayPanel = new DesktopCwdDisplayPanel(this, true);
        t.addComponent(fCwdDisplayPanel);
        return t;
    }

    /**
     * Builds the New submenu. When `createItems` is true, the M-file item gets the editor's
     * keyboard accelerator for command 100; otherwise -1 adds it with no accelerator. With a null
     * `fileMenu`, the submenu is returned without being attached.
     */
    public static MWMenu AddNewMenu(MWCommandCenter commandCenter, MWMenu fileMenu, boolean createItems) {
        MWMenu m = new MWMenu(sRes.getString("menuitem.New"));
        if (createItems) {
            MenuUtils.addMenuItem(commandCenter, m, sRes.getString("menuitem.Mfile"), 100, EditorCommand.getKbdAcc(1, 100));
        } else {
            MenuUtils.addMenuItem(commandCenter, m, sRes.getString("menuitem.Mfile"), 100, -1);
        }
        MenuUtils.addMenuItem(commandCenter, m, sRes.getString("menuitem.Figure"), 110, -1);
        MenuUtils.addMenuItem(commandCenter, m, sRes.getString("menuitem.Model"), 120, -1);


        if (fileMenu != null) {
            fileMenu.add(m);
        }

        return m;
    }

    /**
     * Starts as the waiting message, and `pingMatlab` changes it to ready. It is read by
     * `setStatusText`.
     */
    private String fStatusMsg = sRes.getString("status.WaitingForMATLAB");

    /**
     * Each frame creates its own `Matlab` instance on a looper named `"MLMainFrame"`; every eval,
     * feval and observer in this class goes through it.
     */
    protected Matlab fMatlab = new Matlab(new MWLooper("MLMainFrame"));

    protected DesktopCwdDisplayPanel fCwdDisplayPanel;

}
