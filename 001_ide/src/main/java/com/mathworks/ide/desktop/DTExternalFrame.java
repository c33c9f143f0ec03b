package com.mathworks.ide.desktop;

import com.mathworks.ide.editor.EditorViewContainer;
import com.mathworks.ide.help.HelpBrowser;
import com.mathworks.mwt.MWCheckboxMenuItem;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWStatusBar;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandCenterOwner;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.util.NativeEvent;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;

//-----------------------------------------------------------------------------------------

/**
 * The DTExternalFrame is a frame of the Desktop into which client windows can be docked.
 * DTMainFrame is a subclass of it that additionally provides a toolbar with Cut/Copy/Paste
 * and Undo/Redo buttons.
 * <p>
 * Most of the functionality of this class is in the DTContainer, which is managed by this
 * class. All this class really does is pass along messages from the client windows to the
 * DTContainer. It also passes some calls from the native code to the dock manager to
 * handle dragging of dockable windows.
 */
//-----------------------------------------------------------------------------------------
public class DTExternalFrame extends MWFrame
        implements MWCommandCenterOwner, MWCommandTarget, MWWindowOwner {
    /**
     * Null when the frame was built without a desktop.
     */
    protected Desktop fDesktop;
    protected MWCommandCenter fCenter;
    protected DTContainer fDTContainer;
    protected MWPanel fDeskPanel;
    protected MWStatusBar fStatusBar;
    /**
     * While false, setSize, setBounds and update are ignored. restoreMenuBar clears it during a
     * rebuild.
     */
    protected boolean fUpdate;
    /**
     * Set only inside setActive, so that activeClientChanged leaves the menu bar alone during
     * activation.
     */
    protected boolean bWindowActivation;

    /**
     * Cleared by the first show on Windows, so the native registration in setVisible happens once.
     */
    private boolean fFirstVisible;

    protected DTMenuBar fDesktopMenuBar;

    //-------------------------------------------------------------------------------------
    public DTExternalFrame(Desktop desktop, String name) {
        super(name);

        // Must be true before the setSize below, because the overridden setSize ignores calls
        // while it is false.
        fUpdate = true;
        bWindowActivation = false;
        // The setVisible(false) below does not consume this flag; only a show does.
        fFirstVisible = true;
        if (PlatformInfo.isWindows())
            setSize(500, 200);
        if (desktop == null) {
            //this is for when we want to make an external frame without the desktop
            fDTContainer = new DTContainer(null);
        } else {
            fDesktop = desktop;
            fDTContainer = new DTContainer(fDesktop.getDockManager());
        }
        setVisible(false);
        // The native window handle used by addFrameDragListener and setVisible comes from this
        // peer.
        addNotify(); //make sure the frame has a peer.
        // A failure here is only printed and construction goes on, so later fields such as
        // fStatusBar may stay null.
        try {
            fDeskPanel = new MWPanel();
            ((Container) fDeskPanel).setLayout(new BorderLayout());
            ((Container) this).add("Center", fDeskPanel);
            ((MWContainer) (fDeskPanel)).setOpaque(false);

            fCenter = new MWCommandCenter(this);

            // fCenter must exist before this call, because the new menu bar is built around it.
            restoreMenuBar(null);

            fStatusBar = new MWStatusBar();
            ((Container) fDeskPanel).add("South", fStatusBar);
            ((Container) fDeskPanel).add("Center", fDTContainer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((Window) this).addWindowListener(new MWWindowActivater(this));
        // Main frames get the drag listener only on platform 1. All other frames always get it.
        if (!(this instanceof DTMainFrame) || (PlatformInfo.getPlatform() == 1)) {
            addFrameDragListener();
        }
    }

    //-------------------------------------------------------------------------------------
    public DTContainer getDTContainer() {
        return fDTContainer;
    }

    //-------------------------------------------------------------------------------------

    /**
     * This function is used to add a client to the view menu. This and the
     * <code>removeClient</code> method allow the frame to add clients to the menu, and
     * remove them again.
     * <p>
     * This method is not to be used directly.
     *
     * @param client     the client whose short name will appear in the list.
     * @param addToTitle passed on to the menu bar when adding the entry.
     * @return the menu item added to the list. Used by <code>removeClient</code> to remove
     * the entry
     */
    public MWCheckboxMenuItem addClient(DTClient client, boolean addToTitle) {
        return DTMenuBar.addComponentToViewMenu(client.getShortName(), addToTitle);
    }

    //-------------------------------------------------------------------------------------

    /**
     * This commands the removal of the name of a client from the view menu. The menu item
     * is the one returned by the addClient method.
     * <p>
     * This method is not to be used directly.
     *
     * @param menuItem the MWCheckboxMenuItem to be removed from the list.
     */
    public void removeClient(MWCheckboxMenuItem menuItem) {
        DTMenuBar.removeComponentFromViewMenu(menuItem);
    }

    //-------------------------------------------------------------------------------------
    public void restoreMenuBar(DTClient client) {
        // Suppresses resizing and repaints while the menus are rebuilt. It is restored at the end.
        fUpdate = false;
        int mainframe = (this instanceof DTMainFrame) ? 1 : 0;

        // A cached bar is kept only if its menu count matches what this kind of client expects: 9
        // for an editor, 7 for help, 6 otherwise. On a mismatch it is rebuilt from scratch.
        if (client != null && fDesktopMenuBar != null) {
            //Add a check to see if the number of menus is the same. If not blow out the menubar.
            int numchildren = fDesktopMenuBar.getMenubar().getMenuCount();
            Component comp = client.getClientComponent();
            if (comp instanceof EditorViewContainer) {
                if (numchildren != 9)
                    fDesktopMenuBar = null;
            } else if (comp instanceof HelpBrowser) {
                if (numchildren != 7)
                    fDesktopMenuBar = null;
            } else if (numchildren != 6)
                fDesktopMenuBar = null;
        }

        boolean bCreate = false;
        // A reused bar is reset instead of recreated, and it stays attached to the frame.
        if (fDesktopMenuBar == null) {
            fDesktopMenuBar = DTMenuBar.createDesktopMenubar(this, fCenter);
            bCreate = true;
        } else
            fDesktopMenuBar.reset();

        MWMenuBar menubar = fDesktopMenuBar.getMenubar();
        // mergeMenus may return null. Separators and attaching are then skipped.
        if (client != null)
            // merges in the menus into the menubar
            menubar = client.mergeMenus(menubar);

        if (menubar != null) {
            fDesktopMenuBar.autoAddSeparators();
            // Only a newly created bar needs attaching.
            if (bCreate)
                menubar.attachTo(this);
        }

        fUpdate = true;
    }

    //-------------------------------------------------------------------------------------
    void updateClientTitle(String title) {
        ((Frame) this).setTitle(title);
    }

    //-------------------------------------------------------------------------------------
    boolean destroyOnLastClient() {
        ((MWFrame) this).dispose();
        // Returning true tells the caller the frame went away with its last client. DTMainFrame
        // returns false instead.
        return true;
    }

    //-------------------------------------------------------------------------------------
    public void setStatusText(String newStatus) {
        fStatusBar.setStatusText(newStatus);
    }

    //-------------------------------------------------------------------------------------
    public void setSize(int width, int height) {
        if (fUpdate)
            super.setSize(width, height);
    }

    //-------------------------------------------------------------------------------------
    public void setBounds(int x, int y, int width, int height) {
        if (fUpdate)
            super.setBounds(x, y, width, height);
    }

    //-------------------------------------------------------------------------------------
    public void update(Graphics g) {
        if (fUpdate)
            super.update(g);
    }

    //-------------------------------------------------------------------------------------
    public int closeWindow() {
        // Closing means undocking every client. The result of that is returned as the close
        // result.
        return fDTContainer.undockAllClients(false);
    }

    //-------------------------------------------------------------------------------------
    public void setVisible(boolean bShow) {
        // The first show on Windows registers the native window handle. Hides, and shows on other
        // platforms, skip it.
        if (fFirstVisible && bShow && PlatformInfo.isWindows()) {
            NativeJava.addToUpList(NativeJava.hWndFromComponent(this));
            fFirstVisible = false;
        }

        super.setVisible(bShow);
    }

    //-------------------------------------------------------------------------------------
    public void setActive(boolean bActive) {
        // The flag is reset after the call, so only activeClientChanged calls made during
        // activation are suppressed.
        bWindowActivation = true;
        if (bActive)
            fDTContainer.containerActivated();
        else
            fDTContainer.containerDeactivated();
        bWindowActivation = false;
    }

    //-------------------------------------------------------------------------------------
    public void activeClientChanged(DTClient client) {
        if (!bWindowActivation) {
            // A null client rebuilds the menu only when the frame has no menu bar yet.
            if (client != null || ((MWFrame) this).getMWMenuBar() == null)
                restoreMenuBar(client);
        }
    }

    //-------------------------------------------------------------------------------------
    public void enableCommand(int commandId, boolean enable) {
        fCenter.setCommandEnabled(commandId, enable);
    }

    //-------------------------------------------------------------------------------------
    public String getShortName() {
        return ((Frame) this).getTitle();
    }

    //-------------------------------------------------------------------------------------
    public String getLongName() {
        return ((Frame) this).getTitle();
    }

    //-------------------------------------------------------------------------------------
    public MWCommandCenter getCommandCenter() {
        return fCenter;
    }

    //-------------------------------------------------------------------------------------
    public void doCommand(int commandId) {
        // Disabled commands are dropped here, including those the menu bar would handle.
        if (fCenter.getCommandEnabled(commandId)) {
            switch (commandId) {
                // Command 135 (the W accelerator in DTMenu) undocks the active client. With no
                // active client it falls out of the switch and is not forwarded to the menu bar.
                case 135:
                    DTClient active = fDTContainer.getActiveClient();
                    if (active != null) {
                        active.undock(true);
                        return;
                    }
                    break;
                case 700:
                    closeWindow();
                    return;
                case 2020:
                    if (fDTContainer.getActiveClient() != null)
                        fDTContainer.getActiveClient().moveIntoDesktop();
                    return;
                // Any other command is handed to the menu bar, if there is one.
                default:
                    if (fDesktopMenuBar != null)
                        fDesktopMenuBar.doCommand(commandId);
                    break;
            }
        }
    }

    //-------------------------------------------------------------------------------------
    protected void addFrameDragListener() {
        //Add the mouse drag listener for this window.
        if (PlatformInfo.isWindows()) {
            // With vendor 3 the listener is registered without a dock manager, even when a desktop
            // exists.
            if (PlatformInfo.getVendor() == 3) {
                NativeJava.addFrameDragListener(this, NativeJava.hWndFromComponent(this), null);
            } else {
                if (fDesktop != null) // if we have a desktop then associate this frame to it's dock manager
                    NativeJava.addFrameDragListener(this, NativeJava.hWndFromComponent(this), fDesktop.getDockManager());
            }
        }
    }

    //-------------------------------------------------------------------------------------
    protected void processNativeEvent(NativeEvent event) {
        // process anything you think is necessary specific to the dock manager here
        if (fDesktop == null) {
            super.processNativeEvent(event);
            return;
        }
        DTDockManager manager = fDesktop.getDockManager();
        // The five frame drag messages go to the dock manager with their raw wParam and lParam.
        // Anything else goes to MWFrame.
        int message = event.getNativeMessage();

        if (NativeEvent.JM_FRAMEENTERED == message) { // process frame entered
            manager.frameEntered(this, event.getWParam(), event.getLParam());
        } else if (NativeEvent.JM_FRAMEEXITED == message) { // process frame exited
            manager.frameExited(this, event.getWParam(), event.getLParam());
        } else if (NativeEvent.JM_FRAMEPRESSED == message) { // process frame pressed
            manager.framePressed(this, event.getWParam(), event.getLParam());
        } else if (NativeEvent.JM_FRAMEDRAGGED == message) { // process frame dragged
            manager.frameDragged(this, event.getWParam(), event.getLParam());
        } else if (NativeEvent.JM_FRAMERELEASED == message) { // process frame released
            manager.frameReleased(this, event.getWParam(), event.getLParam());
        } else {
            super.processNativeEvent(event); // let the super process anything not specific to the dock manager
        }
    }
}
