package com.mathworks.ide.desktop;

import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWSplitter;
import com.mathworks.mwt.MWStatusBar;
import com.mathworks.mwt.MWUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Vector;

/**
 * A {@link DTContainer} is the Container object that all of 
 * the dockable clients exist within.  It keeps track of  which 
 * {@link DTClient}s have been magnetically docked to each edge 
 * or corner of its contents.  When the dragging and docking of 
 * a DTClient is released within this container or on the visible 
 * edges of the container, this container will magnetically dock 
 * and undock those clients.
 *
 */
public class DTContainer extends DTContainerTarget {

    /**
     * Stays -1 until setContainerID assigns an id.
     */
    private int fContainerID = -1;
    private DTDockManager fDockManager;
    /**
     * Dock code from the last getDockTargetAt run: 0 for no hit, 1 top, 2 bottom, 3 right, 4 left,
     * 5 center, as produced by HitTestToDockEdge.
     */
    private int fDropState = 0;

    // a reference to the current and last active client in this container
    private DTClient fActiveClient;
    /**
     * Non-null only between containerDeactivated and containerActivated, where it holds the client
     * to re-activate.
     */
    private DTClient fLastActiveClient;

    // a container has a first layer for clients and splitters
    private Component fFirstLayer;

    /**
     * Constructor for the {@link DTContainer}
     */
    public DTContainer(DTDockManager dockManager) {
        // The container is the root of every dock path, so its own path is empty.
        super.fDockPath = new DTDockPath("");
        // The first layer is never null after this point. A plain MWPanel marks a container with
        // no client frame. It is set before registering with the manager, so the manager never
        // sees a container without a first layer.
        setFirstLayer(new MWPanel());
        fDockManager = dockManager;
        if (fDockManager != null) {
            fDockManager.addDTContainer(this);
        }
    }

    /**
     * The containing frame has been closed, this method is called to
     * destroy myself.
     */
    private void destroyContainer() {
        if (fDockManager != null) {
            fDockManager.removeDTContainer(this);
        }
    }

    /**
     * Allow this container to dock a DTClient into itself.
     */
    public void dockClient(DTClient client, int dockDirection, int x, int y, Dimension preferredSize) {
        // setClientFrame runs only after docking, so anything reached from dockClientFrame, such
        // as activate, runs before the client is linked to the new frame.
        DTClientFrame frame = new DTClientFrame(client, this);
        dockClientFrame(frame, dockDirection, x, y, preferredSize);
        client.setClientFrame(frame);
    }

    /**
     * Allows this container to dock a DTClientFrame into itself.
     */
    public void dockClientFrame(DTClientFrame frame, int dockDirection, int x, int y, Dimension preferredSize) {
        // The size is read before the layer is swapped. It becomes the old-component size that
        // sizes the new splitter and places its divider.
        Dimension containerSize = fFirstLayer.getSize();

        // The frame is shown and bound to this container before the branch below. That branch
        // treats a plain MWPanel first layer, which is not a splitter, as the empty state.
        frame.setVisible(true);
        frame.setDTContainer(this);

        // if there is no client frame in this container....
        if ((fFirstLayer instanceof MWPanel) && !(fFirstLayer instanceof MWSplitter)) {

            // get the frame's client..
            DTClient c = frame.getActiveClient();

            // then make this the client frame and activate the client..
            setFirstLayer(frame);

            // activate the client.
            c.activate();

            // get the client's first layer and if it has an icon and the
            // container's external frame is not the main frame, set our icon.
            Component firstLayer = c.getFirstLayer();
            // The client's icon goes only to windows other than a DTMainFrame. A null icon leaves
            // the window's icon as it was.
            Frame xframe = getContainingFrame();
            if (firstLayer instanceof MWFrameProxy && !(xframe instanceof DTMainFrame)) {
                Image icon = ((MWFrameProxy)firstLayer).getIconImage();
                if (icon != null) {
                    xframe.setIconImage(icon);
                }
            }

        } else {  // iterate and insert into the layers.

            // show title bars
            if (fFirstLayer instanceof DTClientFrame) {
                ((DTClientFrame)fFirstLayer).setTitleBar(true);
            }
            // Both frames get title bars because setFirstLayer hides the bar of a frame that sits
            // alone at the top level.
            frame.setTitleBar(true);

            // add into the layers at the specified direction.
            setFirstLayer(setupSplitter(dockDirection, fFirstLayer, frame, containerSize, preferredSize));
        }

        // react the new arrangement.
        frame.invalidate();
        validate();
    }

    /**
     * Allow the container to undock a client frame from its layers
     */
    void undockClientFrame(DTClientFrame frame, boolean restoring) {
        // The successor is found before removal because the search walks parent links, and the
        // collapse below rewrites them.
        DTClientFrame nextFrame = getNextFrame(frame);

        // remove the clientframe.
        if (fFirstLayer instanceof DTClientFrame) {

            // the clientframe is the last one, just create a panel as it is always the first layer
            setFirstLayer(new MWPanel());

            // With no frames left, the containing frame decides the outcome: the container either
            // unregisters from its dock manager or stays open with no active client.
            if (getContainingFrame().destroyOnLastClient()) {
                destroyContainer();  // destroy this container.
            } else {
                setActiveClient(null);
            }
        } else {

            // remove splitter and add opposing component of splitter in its place.
            MWSplitter splitter = null;
            // A frame whose parent is not a splitter is only hidden below; the layout does not
            // change.
            Container p = frame.getParent();

            if (p != null && (p instanceof MWSplitter)) {
                splitter = (MWSplitter)p;
                Component component;
                // The remaining sibling replaces the splitter. Under a nested splitter it takes
                // the same first or second slot, so the other docked frames keep their sides.
                if (splitter.getFirstComponent() == frame) {
                    component = splitter.getSecondComponent();
                } else {
                    component = splitter.getFirstComponent();
                }

                // if the splitter is currently in the first layer..
                if (splitter == fFirstLayer) {
                    
                    // if the component is null, make a new panel.
                    setFirstLayer((component == null) ? new MWPanel() : component);
                } else {

                    // get the parent of the splitter.
                    MWSplitter parent = null;
                    // If the splitter's parent is not a splitter, the splitter is left where it
                    // is.
                    p = splitter.getParent();

                    // if its a splitter, cast it and put the opposing component
                    // in the place of this splitter.
                    if (p != null && (p instanceof MWSplitter)) {
                        parent = (MWSplitter)p;
                        if (parent.getFirstComponent() == splitter) {
                            parent.setFirstComponent(component);
                        } else {
                            parent.setSecondComponent(component);
                        }
                        parent.doLayout();
                    }
                }

                // do we activate the next component?
                if (restoring && nextFrame != null) {
                    // Activation moves to the next frame only while restoring, and only when the
                    // removed frame held the active client.
                    DTClient activeClient = getActiveClient();

                    if (activeClient != null && activeClient.getClientFrame() == frame) {
                        DTClient nextClient = nextFrame.getActiveClient();

                        if (nextClient != null) {
                            nextClient.activate();
                        }
                    }
                }
            }
        }

        // so the client is not visible
        frame.setVisible(false);

        // ripple up to layout container.
        fFirstLayer.invalidate();
        validate();
    }

    /**
     * Restore a client back into this container exactly where it was
     * before it was pizza-tossed about the GUI land..
     */
    void restoreClient(DTClient client) {
        // Walks the client's saved dock path down from this container to find where it was docked.
        // The target stays this container unless a client frame occupies a slot on the path.
        DTDockTarget target = this;
        // An empty path leaves dir at 1, so the client docks at the top of this container.
        int dir = 1;
        Component component = this;

        DTDockPath path = client.getDockPath();
        for (int i=0; target != null && i < path.getPathStringLength(); i++)  {
            int d = path.getDockStateAt(i);
            // After the first step, code 5 means center and ends the walk.
            if (i > 0 && d == 5) {
                break;
            }
            dir = d;

            // get the component at this dock position at this level.
            Component c = getOccupantAt(component, dir);
            component = c;
            // A splitter occupant moves the walk one level down. An empty slot ends it, and the
            // client docks into this container in the last direction read. For example, path [3,
            // 1] under a left/right splitter takes its second component at step 0, and its first
            // component at step 1 if that is a top/bottom splitter.
            if (c != null) {
                if (c instanceof DTClientFrame) {
                    target = (DTClientFrame)c;
                    // Reaching a frame docks against that frame, using the direction the path
                    // resolves for this level.
                    dir = path.resolveDockingCollision(dir, i);
                    break;
                }
            } else {
                break;
            }
        }
        // The preferred size is the client's current first-layer size, which places the divider if
        // a splitter is created.
        target.dockClient(client, dir, 0, 0, client.getFirstLayer().getSize());
    }

    /**
     * Allow this container to undock all its DTClientFrames recursively.
     */
    int undockAllClients(boolean destroy) {
        // Returns 1 if some frame's undockAllClients returned 1, else 0; an empty container gives
        // 0.
        return undockAllFrames(fFirstLayer, destroy);
    }

    /**
     * Cycles through frames. From the last frame it wraps to the first, and a frame alone in the
     * container is its own successor.
     */
    void activateNextClientFrame(DTClientFrame frame) {
        DTClientFrame nextFrame = getNextFrame(frame);
        if (nextFrame != null) {
            nextFrame.activateNextClient(null);
        }
    }

    void activatePreviousClientFrame(DTClientFrame frame) {
        DTClientFrame prevFrame = getPreviousFrame(frame);
        if (prevFrame != null) {
            prevFrame.activatePreviousClient(null);
        }
    }

    /**
     * Descends through first components only, giving the top/left-most frame of a subtree. Returns
     * null when the subtree holds no frame, as with the empty MWPanel.
     */
    private DTClientFrame getFirstFrame(Component component) {
        DTClientFrame frame = null;

        if (component instanceof MWSplitter) {
            MWSplitter s = (MWSplitter)component;
            frame = getFirstFrame(s.getFirstComponent());
        } else if (component instanceof DTClientFrame) {
            frame = (DTClientFrame)component;
        }

        return frame;
    }

    /**
     * Mirror of getFirstFrame: follows second components to the bottom/right-most frame.
     */
    private DTClientFrame getLastFrame(Component component) {
        DTClientFrame frame = null;

        if (component instanceof MWSplitter) {
            MWSplitter s = (MWSplitter)component;
            frame = getLastFrame(s.getSecondComponent());
        } else if (component instanceof DTClientFrame) {
            frame = (DTClientFrame)component;
        }

        return frame;
    }

    /**
     * In-order successor in the splitter tree. For splitter(A, splitter(B, C)): next(A) = B,
     * next(B) = C, and next(C) climbs to the root and wraps to A.
     */
    private DTClientFrame getNextFrame(Component component) {
        DTClientFrame next = null;

        // A component with no parent gives null.
        Container p = component.getParent();

        // if we are in a splitter, get the opposing component, and then traverse.
        if (p instanceof MWSplitter) {
            MWSplitter s = (MWSplitter)p;
            if (s.getFirstComponent() == component) {
                next = getFirstFrame(s.getSecondComponent());
            } else {
                next = getNextFrame(s);
            }
        } else if (p instanceof DTClientFrame) {
            // A component nested directly in a client frame resolves to that frame.
            next = (DTClientFrame)p;
        } else if (p instanceof DTContainer) {
            // The first layer has no successor, so the search wraps to the first frame.
            next = getFirstFrame(fFirstLayer);
        }

        return next;
    }

    /**
     * Mirror of getNextFrame, walking backwards; from the first frame it wraps to the last.
     */
    private DTClientFrame getPreviousFrame(Component component) {
        DTClientFrame prev = null;

        Container p = component.getParent();

        if (p instanceof MWSplitter) {
            MWSplitter s = (MWSplitter)p;
            if (s.getSecondComponent() == component) {
                prev = getLastFrame(s.getFirstComponent());
            } else {
                prev = getPreviousFrame(s);
            }
        } else if (p instanceof DTClientFrame) {
            prev = (DTClientFrame)p;
        } else if (p instanceof DTContainer) {
            prev = getLastFrame(fFirstLayer);
        }

        return prev;
    }

    private int undockAllFrames(Component component, boolean destroy) {
        int ret = 0;

        if (component instanceof MWSplitter) {
            MWSplitter s = (MWSplitter)component;
            if ((undockAllFrames(s.getFirstComponent(), destroy) == 1) ||
                (undockAllFrames(s.getSecondComponent(), destroy) == 1)) {
                ret = 1;
            }
        } else if (component instanceof DTClientFrame) {
            DTClientFrame frame = (DTClientFrame)component;
            if (frame.undockAllClients(destroy) == 1) {
                ret = 1;
            }
        }
        return ret;
    }

    /**
     * Appends to the caller's vector; existing elements stay in front.
     */
    void getRestorationOrder(Vector order) {
        Vector v = getRestorationOrder(fFirstLayer);
        for (int i = 0; i < v.size(); i++) {
            order.addElement(v.elementAt(i));
        }
    }

    /**
     * Writes the divider locations of every splitter in the container, in preorder, after their
     * count. recallSplitterLocations reads them back and restoreSplitterLocations applies them.
     */
    void saveSplitterLocations(BufferedWriter writer) throws IOException {
        Vector locations = new Vector();
        getSplitterLocations(fFirstLayer, locations);
        writer.write(Integer.toString(locations.size()));
        writer.newLine();
        for (int i = 0; i < locations.size(); i++) {
            writer.write(locations.elementAt(i).toString());
            writer.newLine();
        }
    }

    /**
     * Reads what saveSplitterLocations wrote; null when the file holds none.
     */
    Vector recallSplitterLocations(BufferedReader reader) {
        Vector locations = null;
        try {
            String line = reader.readLine();
            if (line != null) {
                int count = Integer.parseInt(line);
                locations = new Vector(count);
                for (int i = 0; i < count; i++) {
                    locations.addElement(Integer.valueOf(reader.readLine()));
                }
            }
        } catch (Exception e) {
            locations = null;
        }
        return locations;
    }

    /**
     * Sets the splitters, in preorder, to the recalled locations; a different number of splitters
     * than was saved leaves them as they are.
     */
    void restoreSplitterLocations(Vector locations) {
        Vector splitters = new Vector();
        getSplitters(fFirstLayer, splitters);
        if (locations == null || splitters.size() != locations.size())
            return;
        for (int i = 0; i < splitters.size(); i++) {
            ((MWSplitter)splitters.elementAt(i)).setDividerLocation(((Integer)locations.elementAt(i)).intValue());
        }
    }

    private void getSplitterLocations(Component component, Vector locations) {
        Vector splitters = new Vector();
        getSplitters(component, splitters);
        for (int i = 0; i < splitters.size(); i++) {
            locations.addElement(Integer.valueOf(((MWSplitter)splitters.elementAt(i)).getDividerLocation()));
        }
    }

    private void getSplitters(Component component, Vector splitters) {
        if (component instanceof MWSplitter) {
            MWSplitter s = (MWSplitter)component;
            splitters.addElement(s);
            getSplitters(s.getFirstComponent(), splitters);
            getSplitters(s.getSecondComponent(), splitters);
        }
    }

    /**
     * Returns depth plus the larger child result rather than a plain depth, so values grow fast;
     * they are only compared. A frame at depth 1 gives 1, and a splitter of two frames at depth 1
     * gives 1 + 2 = 3.
     */
    private int getHierarchyDepth(Component component, int depth) {
        int ret = depth;

        if (component instanceof MWSplitter) {
            MWSplitter s = (MWSplitter)component;
            Component c1 = s.getFirstComponent();
            Component c2 = s.getSecondComponent();

            int d1 = getHierarchyDepth(c1, depth + 1);
            int d2 = getHierarchyDepth(c2, depth + 1);

            if (d1 > d2) {
                ret += d1;
            } else {
                ret += d2;
            }
        }

        return ret;
    }

    /**
     * The shallower side goes first, and ties keep the first component first. The heads of both
     * sides come first, then the rest of the first side, then the rest of the second. For
     * splitter(A[a1,a2], splitter(B[b1], C[c1])) this gives a1, b1, a2, c1.
     */
    private Vector getRestorationOrder(Component component) {

        Vector order = new Vector(6);

        if (component instanceof MWSplitter) {
            MWSplitter s = (MWSplitter)component;
            Component c1 = s.getFirstComponent();
            Component c2 = s.getSecondComponent();
            int d1 = getHierarchyDepth(c1, 1);
            int d2 = getHierarchyDepth(c2, 1);
            Component p1, p2;
            if (d1 > d2) {
                p1 = c2;
                p2  = c1;
            } else {
                p1 = c1;
                p2 = c2;
            }

            Vector v1 = getRestorationOrder(p1);
            Vector v2 = getRestorationOrder(p2);

            // Both vectors are always non-null. Each must hold at least one client, or
            // elementAt(0) throws ArrayIndexOutOfBoundsException.
            if (v1 != null && v2 != null) {
                order.addElement(v1.elementAt(0));
                order.addElement(v2.elementAt(0));
                for (int i = 1; i < v1.size(); i++) {
                    order.addElement(v1.elementAt(i));
                }
                for (int i = 1; i < v2.size(); i++) {
                    order.addElement(v2.elementAt(i));
                }
            }
        } else if (component instanceof DTClientFrame) {
            DTClientFrame frame = (DTClientFrame)component;

            // A null client list adds nothing.
            Vector client = frame.getClientList();
            if (client != null) {
                for (int i = 0; i < client.size(); i++) {
                    order.addElement(client.elementAt(i));
                }
            }
        }

        return order;
    }

    /**
     * Returns the dock state computed by the last call to getDockTargetAt.
     */
    public int getDropState() {
        // Keeps its previous value when getDockTargetAt found the container not showing.
        return fDropState;
    }
    
    /**
     * Returns the DTDockTarget which we are over - this could be DTContainer
     * or a DTClientFrame contained within the container.
     */
    DTDockTarget getDockTargetAt(Point screenPoint, float threshold) {
        // null means there is nowhere to drop.
        DTContainerTarget ret = null;

        // screenPoint is read as a point in this container's coordinates: it goes unchanged to
        // this.HitTest and getComponentAt.
        Point containerPoint = new Point();

        if (isShowing()) {

            // get the DTClientFrame we are over in this container.
            DTClientFrame frame = getDTClientFrameAt(screenPoint);

            if (frame != null && frame.isShowing()) {

                // copy the point in the coordinate space of this object.
                containerPoint.x = screenPoint.x;
                containerPoint.y = screenPoint.y;

                // map the point from this into the coord space of the frame.
                Point framePoint = MWUtils.mapFromComponentToComponent(containerPoint, this, frame);

                // get the dock state for the frame
                fDropState = HitTestToDockEdge(frame.HitTest(framePoint.x, 
                                                             framePoint.y, 
                                                             threshold + .10f));

                // if the frame has been hit.
                if (fDropState != 0) {

                    // if the center point was resolved, then the
                    // mouse hit the center point of the client frame, so we can return it.
                    if (fDropState == 5) {
                        // A center hit on a frame goes to the frame without testing the container.
                        ret = frame;
                    } else {  // else get the threshold with respect to this.

                        // get the hit test for the coord point within this and bias the 
                        // threshold even more (-.8f) so the drop is intuitive.
                        int code = HitTestToDockEdge(HitTest(screenPoint.x, 
                                                             screenPoint.y, 
                                                             threshold - .8f));

                        // if the code exists, we've hit an outside corner of this.
                        if (code != 0) {
                            // The frame's test gets threshold + 0.10, widening its edge bands. The
                            // container's test gets threshold - 0.8, which is negative for any
                            // threshold below 0.8 and so clamps the band to 2 * CORNER_SIZE = 40
                            // pixels. The container therefore takes an edge drop only near its
                            // outer border.
                            ret = this;
                            fDropState = code;
                        } else {
                            // An edge hit on the frame away from the container border stays with
                            // the frame.
                            ret = frame;
                        }
                    }
                }

            } else {

                // get the dock state for this.
                fDropState = HitTestToDockEdge(HitTest(screenPoint.x, 
                                                       screenPoint.y,
                                                       threshold));

                // With no frame under the point, only the container's edges can take the drop; its
                // drag bar counts as no hit.
                if (fDropState != 0) {
                    ret = this;
                }
            }
        }

        return ret;
    }

    /**
     * Descends through getComponentAt, moving the point into each child's coordinates, until it
     * reaches a client frame. A title bar, or a label inside one, stands for its frame. Returns
     * null when the descent stops on the same component or on nothing.
     */
    private DTClientFrame getDTClientFrameAt(Point screenPoint) {
        Point point = new Point(screenPoint.x, screenPoint.y);

        Component parent = this;
        Component component = this;

        do {
            component = component.getComponentAt(point);
            if (component != null && component instanceof DTTitleBar) {
                component = component.getParent();
            } else if (component instanceof MWLabel) {  // test for labels and use parent for them
                component = component.getParent();
                if (component != null && (component instanceof DTTitleBar)) {
                    component = component.getParent();
                }
            }

            if (component instanceof DTClientFrame) {
                break;
            }

            if (component == null || component == parent || this == component) {
                component = null;
                break;
            }

            // Shift the point into the child's coordinates before the next step down.
            Point clocation = component.getLocation();
            point.x -= clocation.x;
            point.y -= clocation.y;

            parent = component;

        } while (true);

        return (component != null) ? (DTClientFrame)component : null;
    }

    /**
     * Orientation 1 answers only dirs 1 and 2, and orientation 0 only dirs 3 and 4. This matches
     * setupSplitter, which puts top and left first and bottom and right second. Any other pairing,
     * including 5, gives null.
     */
    private Component getSplitterOccupantAt(MWSplitter parent, int dir) {
        Component component = null;

        int split = parent.getOrientation();

        switch (dir) {
        case 1:
            if (split == 1) {
                component = parent.getFirstComponent();
            }
            break;
        case 2:
            if (split == 1) {
                component = parent.getSecondComponent();
            }
            break;
        case 3:
            if (split == 0) {
                component = parent.getSecondComponent();
            }
            break;
        case 4:
            if (split == 0) {
                component = parent.getFirstComponent();
            }
            break;

        default:
            break;
        }

        return component;
    }

    /*
     * For a given direction, returns the component occupying that
     * space for the supplied parentComponent.
     */
    protected Component getOccupantAt(Component parentComponent, int dir) {
        // Only this container and splitters have occupants.
        Component occupant = null;

        // if this is the DTContainer 
        if (parentComponent instanceof DTContainer) {

            // if the container has a splitter, get the occupant 
            // of the splitter for the supplied direction.
            if (fFirstLayer instanceof MWSplitter) {
                occupant = getSplitterOccupantAt((MWSplitter)fFirstLayer, dir);
            } else if (fFirstLayer instanceof DTClientFrame) {
                DTClientFrame frame = (DTClientFrame)fFirstLayer;
                // A lone frame occupies only the direction it was docked at, the first step of its
                // own dock path.
                int pos = frame.getDockPath().getDockStateAt(0);
                if (dir == pos) {
                    occupant = frame;
                }
            }

        // if the parent is a splitter, get the occupant for the direction.
        } else if (parentComponent instanceof MWSplitter) {
            occupant = getSplitterOccupantAt((MWSplitter)parentComponent, dir);
        }

        return occupant;
    }

    /**
     * Restores the client remembered on deactivation, then forgets it.
     */
    synchronized void containerActivated() {
        if (fLastActiveClient != null) {
            fLastActiveClient.setActive(true);
            fLastActiveClient = null;
        }
    }

    synchronized void containerDeactivated() {
        if (fActiveClient != null) {
            // fActiveClient is kept, so getActiveClient still reports it while the container is
            // deactivated.
            fLastActiveClient = fActiveClient;
            fActiveClient.setActive(false);
        }
    }

    public synchronized DTClient getActiveClient() {
        return fActiveClient;
    }

    public synchronized void setActiveClient(DTClient client) {
        DTExternalFrame xframe = getContainingFrame();

        // only if the active client changes
        if (client != fActiveClient) {
            // fActiveClient is cleared before the old client's setActive(false), so anything that
            // call triggers sees no active client.
            DTClient currentActiveClient = fActiveClient;

            // deactivate the old client.
            fActiveClient = null;
            if (currentActiveClient != null) {
                currentActiveClient.setActive(false);
            }
            fActiveClient = client;

            // if the container is deactivated, remember the new client for reactivation.
            if (fLastActiveClient != null) {
                // Only while deactivated, so containerActivated restores the new choice instead of
                // the old one.
                fLastActiveClient = client;
            }

            // if there is a frame, send the message.
            if (xframe != null) {
                xframe.activeClientChanged(fActiveClient);
            }

            updateTitle(fActiveClient);
        }
    }

    /**
     * Only the active client's title reaches the frame; others are ignored.
     */
    void updateTitle(DTClient client) {
        DTExternalFrame xframe = getContainingFrame();

        if (client != null && client == fActiveClient) {
            xframe.updateClientTitle(client.getClientFrame().getTitle());
        }
    }

    // broadcasts a status message to the external frame for display, if it has a status bar.
    public void setStatusText(String status) {
        DTExternalFrame xframe = getContainingFrame();
        xframe.setStatusText(status);
    }

    // shows the given status bar in the external frame in place of its own.
    public void setStatusBar(MWStatusBar bar) {
        getContainingFrame().setStatusBar(bar);
    }

    /**
     * Requires this container to sit two levels under a DTExternalFrame; otherwise the cast or
     * getParent fails.
     */
    public DTExternalFrame getContainingFrame() {
        // one level above is the layer panel, another level above is the external frame
        return (DTExternalFrame)getParent().getParent();
    }

    DTDockManager getDTDockManager() {
        return fDockManager;
    }

    /**
     * Returns the id of this DTContainer.
     */
    public int getContainerID() {
        return fContainerID;
    }

    /*
     * Set the id of this DTContainer.
     */
    void setContainerID(int newID) {
        fContainerID = newID;
    }

    /**
     * The new layer inherits the old layer's size so it is not laid out at zero size before the
     * next validate. A frame alone at the top level shows no title bar, and dockClientFrame turns
     * it back on when a split is made.
     */
    private void setFirstLayer(Component component) {

        if (fFirstLayer != null) {
            Dimension d = fFirstLayer.getSize();
            super.remove(fFirstLayer);
            component.setSize(d);
        }

        super.add(component, BorderLayout.CENTER);
        fFirstLayer = component;

        component.setLocation(0, 0);
        component.invalidate();
        component.repaint();

        if (fFirstLayer instanceof DTClientFrame) {
            ((DTClientFrame)fFirstLayer).setTitleBar(false);
        }
    }


    /**
     * Hit test a point in this container and return a code describing where the
     * point hit.
     */
    public int HitTest(int x, int y, float threshold) {
        // Drag bar code 9 becomes 0, so the container itself is never a center drop target.
        int result = super.HitTest(x, y, threshold);
        // the drag bar region counts as no hit for the container
        if (result == 9) {
            result = 0;
        }
        return result;
    }

    public DTDockPath getDockPath() {
        return super.fDockPath;
    }

    public void toFront() {
        MWFrame frame = (MWFrame)getContainingFrame();
        frame.toFront();
    }

    /**
     * The first layer always tracks the container's size; setBounds does the same.
     */
    public void setSize(int width, int height) {
        super.setSize(width, height);
        fFirstLayer.setSize(width, height);
    }

    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        fFirstLayer.setSize(width, height);
    }

    /**
     * Paints without first clearing the background, which the AWT default update would do.
     */
    public void update(Graphics g) {
        paint(g);
    }
}
