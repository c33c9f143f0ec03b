/*
 * Provides a top-level window that holds a DTContainer above a status panel and carries the
 * desktop menu bar merged with the active client's menus. The constructor builds the panels and
 * the default menu bar. Active-client changes then swap the displayed status bar through a
 * CardLayout and rebuild the menus. While restoreMenuBar runs, fUpdate is false and size, bounds
 * and repaint requests are ignored. Commands are routed to close, move into desktop, undock or the
 * desktop menu bar, and native frame mouse messages are forwarded to the desktop's DTDockManager.
 */
package com.mathworks.ide.desktop;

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
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Window;

public class DTExternalFrame extends MWFrame implements MWCommandCenterOwner, MWCommandTarget, MWWindowOwner {
    
    protected Desktop fDesktop;
    protected MWCommandCenter fCenter;
    protected DTContainer fDTContainer;
    protected MWPanel fDeskPanel;
    protected MWPanel fSouthPanel;
    protected MWStatusBar fDTStatusBar;
    protected MWStatusBar fStatusBar;
    private MWPanel fStatusPanel;
    protected String fStatusText;
    /**
     * False only during restoreMenuBar; setSize, setContentSize, setBounds and update do nothing
     * meanwhile.
     */
    protected boolean fUpdate = true;
    /**
     * True only inside setActive, so client changes reported during activation do not rebuild
     * menus.
     */
    protected boolean bWindowActivation = false;
    /**
     * Lets the Windows up-list registration happen only on the first show.
     */
    private boolean fFirstVisible = true;
    protected DTMenuBar fDesktopMenuBar;
    
    /**
     * With a null desktop the container has no dock manager and fDesktop stays null, so native
     * events go straight to the superclass. An exception while building panels is printed and
     * construction continues, which can leave later fields unset.
     */
    public DTExternalFrame(Desktop desktop, String name) {
        super(name);

        if (PlatformInfo.isWindows()) {
            setSize(500,200);
        }

        if (desktop == null) {
            fDTContainer = new DTContainer(null);
        } else {
            fDesktop = desktop;
            fDTContainer = new DTContainer(fDesktop.getDockManager());
        }
        
        // make sure the frame is hidden at first
        setVisible(false);
        
        addNotify();
        
        try{
            fDeskPanel = new MWPanel();
            fDeskPanel.setLayout(new BorderLayout());
            add("Center", fDeskPanel);
            fDeskPanel.setOpaque(false);
            fCenter = new MWCommandCenter(this);
            
            // build default desktop menubar
            restoreMenuBar(null);
            
            // The default status bar is created after restoreMenuBar. That call's
            // setStatusBar(null) found no default bar and did nothing, so this bar becomes the
            // initial and only card.
            fDTStatusBar = new MWStatusBar();
            fDTStatusBar.setName("DTStatusBar");
            fStatusBar = fDTStatusBar;
            fStatusPanel = new MWPanel(new CardLayout());
            fStatusPanel.add(fStatusBar, fStatusBar.getName());
            fSouthPanel = new MWPanel(new BorderLayout());
            fSouthPanel.add(fStatusPanel, "Center");
            fDeskPanel.add("South", fSouthPanel);
            fDeskPanel.add("Center", fDTContainer);
            
        } catch(Exception e){ e.printStackTrace(); }
        
        addWindowListener(new MWWindowActivater(this));
        // Every frame other than a DTMainFrame gets the drag listener; a DTMainFrame gets it only
        // when getPlatform() returns 1.
        if (!(this instanceof DTMainFrame) || PlatformInfo.getPlatform() == 1) {
            addFrameDragListener();
        }
    }
    
    public DTContainer getDTContainer() {
        return fDTContainer;
    }
    
    /**
     * Adds a View menu item under the client's short name; the returned item is what removeClient
     * needs later.
     */
    public MWCheckboxMenuItem addClient(DTClient client, boolean addSeparator) {
        String name = client.getShortName();
        
        return DTMenuBar.addComponentToViewMenu(name, addSeparator);
    }
    
    public void removeClient(MWCheckboxMenuItem menuItem) {
        DTMenuBar.removeComponentFromViewMenu(menuItem);
    }
    
    // drops the desktop menubar so that it is rebuilt on the next restore
    void resetMenuBar() {
        fDesktopMenuBar = null;
    }
    
    // restore default desktopmenubar, then merge delta menubar for specified client
    void restoreMenuBar(DTClient client) {
        // A new menu bar is attached to the frame only when it is built; an existing one is reset
        // and stays attached.
        fUpdate = false;
        boolean reparent = false;

        // build the default desktop menubar if not yet built
        if (fDesktopMenuBar == null) {
            fDesktopMenuBar = DTMenuBar.createDesktopMenubar(this, fDesktop, fCenter);
            reparent = true;
        } else {
        	// if desktop's menubar already built, restore it
            fDesktopMenuBar.reset();
        }

        // merge client-specific menus
        mergeComponentMenus(client, reparent);
        fUpdate = true;
    }

    /**
     * Switches to the client's status bar, or to the default bar for null. The client's mergeMenus
     * returns the bar to use, then separators are added, and the bar is attached to the frame only
     * when reparentMenuBar is true.
     */
    protected void mergeComponentMenus(DTClient client, boolean reparentMenuBar) {
        MWMenuBar desktopMenuBar = fDesktopMenuBar.getMenubar();
        
        if (client != null) {
            setStatusBar(client.getFrameProxy().getStatusBar());
        } else {
            setStatusBar(null);
        }
        
        // merge new components menubar (delta)
        if (client != null) {
            desktopMenuBar = client.mergeMenus(desktopMenuBar);
        }
        
        // attach menubar to the frame
        if (desktopMenuBar != null) {
        	// autoAdd separators after merge
            fDesktopMenuBar.autoAddSeparators();
            if (reparentMenuBar) {
                desktopMenuBar.attachTo(this);
            }
        }
    }
        
    void updateClientTitle(String title) {
        setTitle(title);
        if (fDesktopMenuBar != null) {
            fDesktopMenuBar.updateComponentName(this);
        }
    }
    
    // This external frame needs to be removed, (ala last client was docked)
    boolean destroyOnLastClient() {
        // Always disposes the frame and reports true.
        dispose();
        
        return true;
    }
    
    public void setStatusText(String statusText) {
        // The text is kept so that a status bar swapped in later by setStatusBar shows the same
        // text.
        fStatusText = statusText;
        fStatusBar.setStatusText(fStatusText);
    }
    
    
    /**
     * Null selects the default bar, and the bar already shown is left alone. Otherwise the old
     * card is removed, an unnamed bar is named "StatusBar", added under its name, shown and given
     * the current text.
     */
    public void setStatusBar(MWStatusBar statusBar) {
        if (statusBar == null) {
            statusBar = fDTStatusBar;
        }
        
        if (statusBar != null && statusBar != fStatusBar) {
            fStatusPanel.remove(fStatusBar);
            if (statusBar.getName() == null) {
                statusBar.setName("StatusBar");
            }
            fStatusPanel.add(statusBar, statusBar.getName());
            ((CardLayout) fStatusPanel.getLayout()).show(fStatusPanel, statusBar.getName());
            fStatusBar = statusBar;
            fStatusBar.setStatusText(fStatusText);
        }
    }
    
    
    public void setSize(int width, int height) {
        if (fUpdate) {
            super.setSize(width, height);
        }
    }
    
    /**
     * Grows the height by the status bar and the BorderLayout vertical gap so the client area
     * keeps the requested size. For example, 400x300 with a 20-pixel bar and gap 0 passes 400x320.
     */
    public void setContentSize(int contentWidth, int contentHeight) {
        if (fUpdate) {
            if (fStatusBar != null) {
                contentHeight += fStatusBar.getSize().height;
                LayoutManager layout = fDeskPanel.getLayout();
                if (layout != null && layout instanceof BorderLayout) {
                    contentHeight += ((BorderLayout) layout).getVgap();
                }
            }
            super.setContentSize(contentWidth, contentHeight);
        }
    }
    
    public void setBounds(int x, int y, int width, int height) {
        if (fUpdate) {
            super.setBounds(x, y, width, height);
        }
    }
    
    
    public void update(Graphics g) {
        if (fUpdate) {
            super.update(g);
        }
    }
    
    /**
     * Returns whatever the container's undockAllClients(false) reports.
     */
    public int closeWindow() {
        return fDTContainer.undockAllClients(false);
    }
    
    public void setVisible(boolean status) {
        // On Windows, the first time the frame is shown its native handle is added to the up list
        // once.
        if (fFirstVisible && status && PlatformInfo.isWindows()) {
	    NativeJava.addToUpList(NativeJava.hWndFromComponent(this));
	    fFirstVisible = false;
        }
        super.setVisible(status);
    }
    
    public void setActive(boolean active) {
        bWindowActivation = true;
        if (active) {
            fDTContainer.containerActivated();
        } else {
            fDTContainer.containerDeactivated();
        }
        bWindowActivation = false;
    }
    
    public void activeClientChanged(DTClient client) {
    	// outside of window activation, update menubar for a given client or if no menubar is set
        if (!bWindowActivation && (client != null || getMWMenuBar() == null)) {
            restoreMenuBar(client);
        }
    }
    
    public void enableCommand(int commandId, boolean enabled) {
        fCenter.setCommandEnabled(commandId, enabled);
    }
    
    public String getShortName() {
        return getTitle();
    }
    
    public String getLongName() {
        return getTitle();
    }
    
    public MWCommandCenter getCommandCenter() {
        return fCenter;
    }
    
    public void doCommand(int commandId) {
        // Disabled commands are ignored; unlisted ids go to the desktop menu bar when one exists.
        if (fCenter.getCommandEnabled(commandId)) {
            switch (commandId) {
                // close
                case 700:
                    closeWindow();
                    break;
                    
                // move into desktop
                case 2020:
                    if (fDTContainer.getActiveClient() != null)
                        fDTContainer.getActiveClient().moveIntoDesktop();
                    break;
                    
                // undock
                case 135:
                    DTClient activeClient = fDTContainer.getActiveClient();
                    if (activeClient != null) {
                        activeClient.undock(true);
                    }
                    break;
                    
                default:
                    if (fDesktopMenuBar != null) {
                        fDesktopMenuBar.doCommand(commandId);
                    }
                    break;
            }
        }
    }
    
    // register the frame for native drag notifications on Windows
    protected void addFrameDragListener() {
        if (PlatformInfo.isWindows()) {
            NativeJava.addFrameDragListener(NativeJava.hWndFromComponent(this));
        }
    }
    
    // forward native frame mouse events to the dock manager
    protected void processNativeEvent(NativeEvent event) {
        
        // Without a desktop there is no dock manager, so every message takes the default handling.
        if (fDesktop == null) {
            super.processNativeEvent(event);
            return;
        }
        
        DTDockManager dockManager = fDesktop.getDockManager();
        int msg = event.getNativeMessage();
        // wParam and lParam are passed on as the x and y coordinates.
        if (NativeEvent.JM_FRAMEENTERED == msg) {
            dockManager.frameEntered(this, event.getWParam(), event.getLParam());
        } else if (NativeEvent.JM_FRAMEEXITED == msg) {
            dockManager.frameExited(this, event.getWParam(), event.getLParam());
        } else if (NativeEvent.JM_FRAMEPRESSED == msg) {
            dockManager.framePressed(this, event.getWParam(), event.getLParam());
        } else if (NativeEvent.JM_FRAMEDRAGGED == msg) {
            dockManager.frameDragged(this, event.getWParam(), event.getLParam());
        } else if (NativeEvent.JM_FRAMERELEASED == msg) {
            dockManager.frameReleased(this, event.getWParam(), event.getLParam());
        } else {
            super.processNativeEvent(event);
            return;
        }
    }
    
}
