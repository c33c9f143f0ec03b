package com.mathworks.mwswing.desktop;

import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwt.MWFocusChain;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.decorations.Decorations;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class implements the Client Frame for a client application's window. 
 */

public class DTClientFrame extends DTContainerTarget implements  ActionListener, MWFocusChain, ChangeListener {

    //margins around the inside of the window
    private Insets INSETS = new Insets(3, 3, 3, 3);

    private DTContainer fDTContainer;      //Desktop container
    private Vector fDTClients;             //DTClients displayed in this frame
    private DTTitleBar fTitleBar;          //Title bar for this frame
    private MJTabbedPane fTabPanel;    //Top level tab panel for this frame 
    private Component fFirstLayer;         //Top level component for this frame 
    private DTDockPath fDockPath;          //Frame's position for re-docking
    /**
     * While false, undockClient leaves fDTClients alone, so addClientsToTarget can walk the list
     * by index and then clear it in one step.
     */
    private boolean bUpdateList =  true;   //Flag to disable list updates
                                           //during mass undocks (ETC.)


    /**
     * Client Frame constructor
     *
     * @param dockClient DTClient being docked
     * @param dTContainer Top-level Desktop container
     *
     */
    DTClientFrame(DTClient dockClient, DTContainer dTContainer) {
        // Set constraints

        setLayout(new BorderLayout());
        setDTContainer(dTContainer);

        // Add title bar

        addTitleBar(dockClient.getTitle());

        //Add new client to client list
        fDTClients = new Vector(1);
        fDTClients.addElement(dockClient);

        //Add new client's window as the top level component
        fFirstLayer = dockClient.getFirstLayer();
        // A layer that has not been laid out yet reports a zero width or height, so its preferred
        // size is used instead.
        Dimension newSize = fFirstLayer.getSize();
        if (newSize.width == 0 || newSize.height == 0)
            newSize = fFirstLayer.getPreferredSize();
        // The frame is sized to the layer plus INSETS on every side. For example, a 400x300 layer
        // gives a 406x306 frame.
        add(fFirstLayer, "Center");
            

        // Size the new frame to fit the new client's window

        setSize(newSize.width + INSETS.left + INSETS.right, newSize.height + INSETS.top + INSETS.bottom);
        setDockPath(dockClient.getDockPath());
        // The client keeps a back-link to this frame. undockClient clears it again as its last
        // step.
        dockClient.setClientFrame(this);

    }


    /**
     *
     * Dock a new client to this frame and create a split pane if needed.
     *
     * @param newClient DTClient being docked
     * @param dragPosition Where newClient is docked in terms of the original client frame
     * @param side Side the mouse entered relative to the parent component
     * @param startHeight Not used by this frame
     * @param startSize new component's size
     *
     */
    public void dockClient(DTClient newClient, int dragPosition, int side,
				       int startHeight, Dimension startSize) {

        // Center dragPosition indicates tab panel addition
        if (dragPosition == 5) {
            // The client is appended before addTabPanel runs, so fDTClients order always matches
            // tab order. addTabPanel also reads element 0 as the client that was already shown.
            fDTClients.addElement(newClient);
            newClient.setClientFrame(this);
            addTabPanel(newClient);
        }

        // Otherwise, undock a frame for a new split pane
        else {
            // Any other position wraps the client in a frame of its own and docks that frame
            // beside this one.
            DTClientFrame newFrame = new DTClientFrame(newClient, getDTContainer());
            dockClientFrame(newFrame, dragPosition, side, startHeight, startSize);
        }

    }


    /**
     *
     * Handle undocking a client from this frame.
     *
     * @param undockClient DTClient being undocked
     *
     */
    void undockClient(DTClient undockClient) {

            // Separate action taken for tabbed components

            if (isTabbed())
                removeTabPanel(undockClient);
            else {

                // Lose all drop listeners, undock and remove component from container

                if (fTitleBar != null)
                    fTitleBar.removeDockListeners();
                // An untabbed frame holds a single client, so the whole frame leaves the container
                // before its layer is detached.
                getDTContainer().undockClientFrame(this, true);
                remove(fFirstLayer);
            }

            // Remove client from client list

            if (bUpdateList)
                fDTClients.removeElement(undockClient);
            // removeTabPanel drops fTabPanel when one tab is left, so that case falls to the else
            // branch. There the remaining client supplies the title and is activated.
            if (fTabPanel != null) {
                resetTitle((DTClient)fDTClients.elementAt(fTabPanel.getSelectedIndex()));
            } else {
                if (fDTClients.size() > 0)
                    resetTitle((DTClient)fDTClients.elementAt(0));
            }
            undockClient.setClientFrame(null);
    }


    /**
     *
     * Dock a new client frame to this frame.
     *
     * @param newFrame DTClientFrame being docked
     * @param dragPosition Where newClient is docked in terms of the original client frame
     * @param side Side the mouse entered relative to the parent component
     * @param startHeight Passed on to the container
     * @param startSize new component's size
     *
     */
    public void dockClientFrame(DTClientFrame newFrame, int dragPosition, int side,
				       int startHeight, Dimension startSize) {
        Component parentComp = null;
        Dimension parentSize = this.getSize();
        int previousParentComponent = 0;

        // If we're in a split pane setup the splitter and update the new frame and
        // the split pane with the correct components

        if ((parentComp = this.getParent()) instanceof JSplitPane) {
            // Inside a split pane, this frame's slot is replaced by a new splitter holding this
            // frame and newFrame. At top level, the container does the docking.
            JSplitPane modifiedPane = (JSplitPane)parentComp;
            newFrame.setVisible(true);

	    // Are we the left/right of parent
            if (modifiedPane.getLeftComponent() == this)
                previousParentComponent = 1;
            else
                previousParentComponent = 0;

	    // The side this frame held is read before this call, because setupSplitter places this
	    // frame into addPane. Once moved, modifiedPane may no longer report it.
	    JSplitPane addPane = setupSplitter(dragPosition, this, newFrame, parentSize, startSize);

            if (previousParentComponent == 1)
                modifiedPane.setLeftComponent(addPane) ;
            else
                modifiedPane.setRightComponent(addPane);
            // newFrame gets the same container and a title bar. Its dock path is then recomputed
            // from its new place in the split hierarchy.
            newFrame.setDTContainer(getDTContainer());
            newFrame.setTitleBar(true);
            newFrame.refreshDockPath();
        } 
        else
          fDTContainer.dockClientFrame(newFrame, dragPosition, side, startHeight, startSize);
    }


    /**
     * Undock clients in this frame.
     * @param allowCancel If set, notify the clients of the close; otherwise toggle their view state
     * @return 1 if any client canceled, otherwise 0
     */

    int undockAllClients(boolean allowCancel) {
        int canceled = 0;

        // The loop walks a clone because notifyClose or toggleViewState may undock clients and so
        // change fDTClients mid-loop.
        for (Enumeration clients = ((Vector)fDTClients.clone()).elements(); clients.hasMoreElements();) {
            DTClient curClient = (DTClient)clients.nextElement();
	    if (allowCancel) {
                  if (curClient.notifyClose() == 1) {
                      // A cancel does not stop the loop; every client is still asked, and the
                      // result only records whether any one canceled.
                      canceled = 1;  // At least one client canceled the close
                  }
	    } else {
                  if (curClient.toggleViewState() == 1) {
                      canceled = 1;  // At least one client canceled the close
                  }
	    }
        }
        return canceled;
    }


    /**
     *
     * Move all the clients from this frame to another frame or container for mass undocking.
     *
     * @param dockTarget DTDockTarget or a DTContainerTarget to move the clients into
     * @param side Side the frame should enter
     * @param offSetSize Size of this frame before offset from parent
     *
     */
    void addClientsToTarget(DTDockTarget dockTarget, int side, Dimension offSetSize) {

        // Disable list updates while the clients are being moved into a new list

        bUpdateList = false;
        // With bUpdateList false, undockClient does not shrink fDTClients, so this index walk
        // reaches every client.
        for (int i=0; i< fDTClients.size(); i++) {
           DTClient nextClient = (DTClient)fDTClients.elementAt(i);
           nextClient.undock(false);
           dockTarget.dockClient(nextClient, side, 0, 0, offSetSize);
        }
        // fDTClients still holds the moved clients here, so getActiveClient must run before
        // removeAllElements.
        DTClient activeClient = getActiveClient();
        if (activeClient != null)
            activeClient.activate();
        bUpdateList = true;
        fDTClients.removeAllElements();
    }


    /**
     *
     * Shows the tabbed dock frame and the client if it's a tabbed frame and activates
     * the dock container owning the frame if necessary.
     *
     * @param showClient Client being shown
     * @param toFront Whether or not to bring the top level container to the front. 
     *
     */
    public void showClient(DTClient showClient, boolean toFront) {

        if (isTabbed()) {

            // Set the correct tab by iterating over the client vector

            int numOfClients = fDTClients.size();
            // The tab index equals the client's position in fDTClients.
            for (int i=0; i< numOfClients; i++) {
                if (showClient == (DTClient)fDTClients.elementAt(i)) {
                    if (i != fTabPanel.getSelectedIndex()) {
                        showClient.getFirstLayer().setVisible(false);
                        fTabPanel.setSelectedIndex(i);
                    }
                    break;
                }
            }
        }
        // Bringing the container forward happens whether or not the frame is tabbed.
        if (toFront)
            getDTContainer().toFront();
    }


    /**
     * Handle focus switch on a mouse press
     */

    public void focusMousePressed(MouseEvent trigEvent) {
        getActiveClient().activate();
    }

    public void focusEvent(FocusEvent trigEvent) {
    }

    public void focusSwitch(KeyEvent trigEvent) {
    }


    /**
     * Make this frame's title bar active/inactive
     */

    public void setActive(boolean active) {
        if (fTitleBar != null)
            fTitleBar.setActive(active);
    }


    /**
     * Return this frame's client list
     * @return A vector of docked clients
     */

    Vector getClientList() {
        return fDTClients;
    }


    /**
     * Get the client in the front.
     * @return The client in the front
     */

    public DTClient getActiveClient() {
        DTClient returnClient = null;

        // This uses the selected tab when tabbed and element 0 otherwise. An empty list, or no
        // selected tab (index -1), makes elementAt throw.
        if (isTabbed()) {
            int i = fTabPanel.getSelectedIndex();
            returnClient = (DTClient)fDTClients.elementAt(i);
        }
        else
            returnClient = (DTClient)fDTClients.elementAt(0);
        return returnClient;

    }

    // Make the given client active 

    public void setActiveClient(DTClient client) {
        getDTContainer().setActiveClient(client);
    }
    
    /**
     * Get next client in this frame.
     * @param currentClient current client
     * @return The client after currentClient, or currentClient if not tabbed
     */
    private DTClient getNextClient(DTClient currentClient) {
        DTClient nextClient = null;

        if (isTabbed()) {
            // This is only reached from activateNextClient after it has ruled out the last client,
            // so i+1 stays in range. The mirror case holds in getPreviousClient for i-1.
            for (int i=0; i< fDTClients.size(); i++) {
                nextClient = (DTClient)fDTClients.elementAt(i);
                if (nextClient == currentClient)
                    return (DTClient)fDTClients.elementAt(i+1);
            }
        } else
            nextClient = currentClient;
        return nextClient;
    }

    /**
     * Get previous client in this frame.
     * @param currentClient current client
     * @return The client before currentClient, or currentClient if not tabbed
     */
    private DTClient getPreviousClient(DTClient currentClient) {
        DTClient previousClient = null;

        if (isTabbed()) {
            for (int i=fDTClients.size()-1; i >=0; i--) {
                previousClient = (DTClient)fDTClients.elementAt(i);
                if (previousClient == currentClient)
                    return (DTClient)fDTClients.elementAt(i-1);
            }
        } else
            previousClient = currentClient;
        return previousClient;
    }

    void activateNextClient(DTClient currentClient) {
        // A null client means focus is entering this frame, so it starts at the first client.
        if (currentClient == null) {
            currentClient = (DTClient)fDTClients.elementAt(0);
            showClient(currentClient, false);
            currentClient.activate();
        } else if (currentClient == (DTClient)fDTClients.elementAt(fDTClients.size()-1)) {
            getDTContainer().activateNextClientFrame(this);
        } else {
            DTClient nextClient = getNextClient(currentClient);
            showClient(nextClient, false);
            nextClient.activate();
        }
    }

    void activatePreviousClient(DTClient currentClient) {
        // A null client means focus is entering backwards, so it starts at the last client.
        if (currentClient == null) {
            currentClient = (DTClient)fDTClients.elementAt(fDTClients.size()-1);
            showClient(currentClient, false);
            currentClient.activate();
        } else if (currentClient == (DTClient)fDTClients.elementAt(0)) {
            getDTContainer().activatePreviousClientFrame(this);
        } else {
            DTClient previousClient = getPreviousClient(currentClient);
            showClient(previousClient, false);
            previousClient.activate();
        }
    }

    /**
     * Return the current drop state. 
     * @return The current drop state 
     */
    public int getDropState() { 
        return getDTContainer().getDropState();
    }


    /**
     * Add a new client to a tab panel 
     * @param dockClient The newly docked client
     */


    protected void addTabPanel(DTClient dockClient) {

        // Create a new tab panel if needed
        if (!isTabbed()) {

           // The first tab is client 0, whose layer was the frame's sole content. Adding it to
           // fTabPanel and then calling setFirstLayer swaps the tab panel in its place.
           Component existComp = null;
           existComp = ((DTClient)fDTClients.elementAt(0)).getFirstLayer();

           // Create the tab panel, add first document, and add dock listener
           fTabPanel = new MJTabbedPane(JTabbedPane.BOTTOM);
           fTabPanel.add(((DTClient)fDTClients.elementAt(0)).getShortName(), existComp);
           fTabPanel.addChangeListener(this);
           // A tab listener is attached only when the container has a dock manager. removeTabPanel
           // mirrors this check.
           DTDockManager dm = fDTContainer.getDockManager();
           if (dm != null)
               fTabPanel.addTabListener(dm); 
           setFirstLayer(fTabPanel);
	}
        fTabPanel.add(dockClient.getShortName(), dockClient.getFirstLayer());

        //Resize this container and everything above
        invalidate();
        // Invalidating this frame and validating the parent pushes the new layout upward. The
        // parent is null before the frame is added anywhere.
        if (getParent() != null)
            getParent().validate();
    }


    /**
     * Remove a client from a tabbed panel.
     * @param removeClient Client being removed
     */

    private void removeTabPanel(DTClient removeClient) {

        //Remove the client's tab from the tab panel.
        // Remove the change listener when you change tabs to prevent
        // from getting notified while removing a tab.
        for (int i=0; i< fDTClients.size(); i++) {
            // Tab and list indices line up only because undockClient calls this before removing
            // the client from fDTClients.
            if ((DTClient)fDTClients.elementAt(i) == removeClient) {
               // The listener is detached so stateChanged does not index fDTClients while tabs and
               // list disagree during removal.
               fTabPanel.removeChangeListener(this);
               fTabPanel.removeTabAt(i);
               fTabPanel.addChangeListener(this);
               break;
            }
        }

        //Basic tabbed JTabbedPane no longer necessary if only one tab remains
        if (fTabPanel.getTabCount() == 1) {
            // With one tab left, its component becomes the first layer and fTabPanel is nulled, so
            // isTabbed turns false. getComponentAt(0) must run before the null assignment.
            fTabPanel.removeChangeListener(this);
            DTDockManager dm = fDTContainer.getDockManager();
            if (dm != null)
                fTabPanel.removeTabListener(dm); 
            setFirstLayer(fTabPanel.getComponentAt(0));
            fTabPanel = null;
        }

        //Resize this container and everything above
        invalidate();
        if (getParent() != null)
            getParent().validate();
    }


    /**
     * Reset the title bar due to a client change and make the client active.
     * @param inClient Active client
     */

    private void resetTitle(DTClient inClient) {
        inClient.activate();
        updateTitle(inClient);
        invalidate();
    }


    /**
     * Implements the StateChanged method required by the a ChangeListener
     * Used to reset the title bar for tab panel changes.
     * @param e Change event caught
     */

    public void stateChanged(ChangeEvent e)
    {
        //Change title to the active client title
        if (e.getSource() == fTabPanel) {
           // This relies on fDTClients order matching tab order.
           int i = fTabPanel.getSelectedIndex();
           DTClient nextClient = (DTClient)fDTClients.elementAt(i);
           nextClient.activate();
           updateTitle(nextClient);
           invalidate();
        }
    }


    /**
     * Set the frame's desktop container
     */

    void setDTContainer(DTContainer inContainer) {
	fDTContainer = inContainer;
    }


    /**
     * Get the frame's desktop container
     */

    DTContainer getDTContainer() {
	return fDTContainer;
    }


    /**
     * Get the frame's dock path for redocking.
     * @return Frame's dock path
     */

    public DTDockPath getDockPath() {
        // The path is recomputed on every call, so it reflects the current split layout.
        refreshDockPath();
        return fDockPath.cloneIt();
    }


    /**
     * Actions for close and pop out commands from the title bar.
     */

    public void actionPerformed(ActionEvent e) {
        String action = e.getActionCommand();

        // Both commands act only on the active client, not on every client in the frame.
        if (action.equals("close"))
            getActiveClient().undock(true);  //Hide the frame
        else if (action.equals("pop out")) {
            getActiveClient().moveOutOfDesktop();
        }
    }


    /**
     * Add the title bar with the given name.
     * @param name Title's initial name
     */
    
    private void addTitleBar(String name) {
        if (fTitleBar == null) {
            fTitleBar = new DTTitleBar(this);
            fTitleBar.setTitle(name);
            fTitleBar.addDockListeners();
            add(fTitleBar, "North");
        }
    }



    /**
     * Show or hide the title bar on this frame.
     *
     * @param show If set add the title bar, otherwise remove it
     */

    void setTitleBar(boolean show) {
        if (show) {
            if (fTitleBar == null) {
                // The title bar takes its text from the active client.
                DTClient curClient = getActiveClient();
                if (curClient != null)
                    addTitleBar(curClient.getTitle());
            }
        }
        else if (fTitleBar != null) {
            // Without a title bar, getInsets falls back to super and paint skips the border.
            remove(fTitleBar);
            fTitleBar = null;
        }
    }


    /**
     * Update the title bar on this frame
     * @param updateClient Frame client whose title was changed
     */

    void updateTitle(DTClient updateClient) {
        boolean update = false;

        // Update the client's tab first if tabbed
        if (fTabPanel != null) {
            // The tab text always changes. The title bar and container title change only for the
            // selected tab, or when the frame is untabbed.
            for (int i=0; i< fDTClients.size(); i++) {
                if ((DTClient)fDTClients.elementAt(i) == updateClient) {
                    fTabPanel.setTitleAt(i, updateClient.getShortName());

                    // If it's the active document... update the title bar
                    if (i == fTabPanel.getSelectedIndex())
                        update = true;
                    break;
                }
            }
        }

        else
           update = true;

        //Update the title bar and then the top level container
        if (update == true) {
            if (fTitleBar != null)
                fTitleBar.setTitle(updateClient.getTitle());
            if (fDTContainer != null)
                fDTContainer.updateTitle(updateClient);
        }
    }


    /**
     * Get the title of the active frame.
     * @return Active frame's title
     */    
    
    String getTitle() {
        // An untabbed frame reports client 0.
        int i = 0;
        if (fTabPanel != null)
            i = fTabPanel.getSelectedIndex();
        return ((DTClient)fDTClients.elementAt(i)).getTitle();
    }



    /**
     * Get the insets for this frame if a title bar exists. 
     * @return The insets if title bar exists
     */

    public Insets getInsets() {
        // These margins leave room for the border that paint draws around the frame.
        if (fTitleBar != null)
            return INSETS;
        return super.getInsets();
    }


    /**
     * Paint without clearing the background first. 
     * @param g Graphics object used to paint
     */

    public void update(Graphics g) {
        paint(g);
    }


    /**
     * Returns true if a tab panel is on this frame. 
     * @return True if a tab panel is on this frame
     */

    protected boolean isTabbed() {
        if (fTabPanel == null)
            return false;
        return true;
    }


    /**
     * Add the component to the inSet positions at the top-level of the client frame.
     * @param inComp Top Component being added.
     *
     */

    protected void setFirstLayer(Component inComp) {
        // The old layer is removed first so Center never holds two components.
        if (fFirstLayer != null)
            remove(fFirstLayer);
        add(inComp, "Center");
	fFirstLayer = inComp;
    }


    /**
     * Set the dockPath for this frame.
     * @param inDockPath Frame's new dock path
     */

    private void setDockPath(DTDockPath inDockPath) {
        fDockPath = inDockPath;
    }


    /**
     * Refresh dock path using the current setup.
     */

    private void refreshDockPath() {
        Component curComponent = this;
        Component parentComp = null;
        JSplitPane runSplitPane = null;
        // The path is built inside-out by prefixing letters: N/S for the top/bottom of a vertical
        // split, W/E for the left/right of a horizontal one, and a trailing T when tabbed. For
        // example, a tabbed frame on the right of a horizontal split, inside the top of a vertical
        // split, gives "NET".
        String newPath = "";

        // With no container, the previous path is left unchanged.
        if (getDTContainer() == null)
            return;

        // Tab panel is part of the dock path if necessary
        if (isTabbed())
            newPath = "T";

        // Work from inside first and iterate up the components to determine path
        while ((parentComp = curComponent.getParent()) != null) {

            // We found the top parent container if this is true and
            // we're at the top level
            if (parentComp instanceof DTContainer) {
               // A frame sitting directly in the container keeps only the first character of its
               // previous path, discarding any T.
               if (this.getParent() == parentComp)
                   newPath = fDockPath.getPathSubString(0, 1);
               break;
            }

            // Split panes are part of the dock path.
            if (parentComp instanceof JSplitPane) {
               runSplitPane = (JSplitPane)parentComp;
               if (curComponent == runSplitPane.getLeftComponent()) {
                   if (runSplitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT)
                       newPath = "N" + newPath;
                   else 
                       newPath = "W" + newPath;
               }
               else if (runSplitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT)
                   newPath = "S" + newPath;
               else
                   newPath = "E" + newPath;
            }
            curComponent = parentComp;
        }
        setDockPath(new DTDockPath(getDTContainer(), newPath));
    }

    /**
     * Paint the frame and redraw its border when the painted area reaches it. 
     * @param g Graphics object used to paint
     */

    public void paint(Graphics g) {
        super.paint(g);
        if (fTitleBar != null) {
            // The clip is mapped into parent coordinates and compared with the bounds shrunk by
            // INSETS, less one pixel per axis. For example, bounds (10,20,200,100) give an inner
            // rect (13,23,195,95).
            Rectangle clipRect = g.getClipBounds();
            Rectangle frameRect = getBounds();

            //Check if the paint exceeds the frame boundaries
            try {
               clipRect = MWUtils.mapFromComponentToComponent(clipRect, 
                                                              this, getParent());
               frameRect.x+=INSETS.left;
               frameRect.y+=INSETS.top;
               //Allow the paint to exceed the sides by one pixel
               frameRect.width-=(INSETS.left + INSETS.right - 1);
               frameRect.height-=(INSETS.top + INSETS.bottom - 1);
               // The border is redrawn only when a clip corner falls outside that inner rect,
               // meaning the paint reached the margin.
               if (!frameRect.contains(clipRect.x,clipRect.y) ||
                     !frameRect.contains(clipRect.x +clipRect.width, 
                               clipRect.y + clipRect.height)) {
                   Dimension size=getSize();
                   Decorations.drawDesktopFrame(g, new Rectangle(0,0,size.width, size.height), 3);
               }
            } catch (Exception e) {} // do nothing
        }
    }
}
