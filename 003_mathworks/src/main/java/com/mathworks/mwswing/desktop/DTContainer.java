package com.mathworks.mwswing.desktop;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwt.MWUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * A container into which DTClient objects can be docked.  Docked
 * DTClientFrame objects are arranged in nested split panes.
 */
public class DTContainer extends DTContainerTarget
{
    /**
     * May be null; such a container is neither registered with nor removed from a view manager,
     * and getDockManager then cannot be used.
     */
    private DTViewManager fViewManager;
    private DTClient fActiveClient;
    private DTClient fLastActiveClient;
    private Component fFirstLayer;
    private int fContainerID = -1;
    private int fDropState = 0;

    /**
     * Constructs a <code>DTContainer</code> with the specified <code>manager</code>.
     *
     * @param  manager  the specified <code>DTViewManager</code>
     */
    DTContainer(DTViewManager manager)
    {
        super();
        // A container sits at the root of every dock path, so its own path is empty.
        fDockPath = new DTDockPath("");
        // An empty JPanel marks the "no frames docked" state. Installing it here keeps fFirstLayer
        // non-null for setSize, setBounds and the docking code.
        JPanel emptyPanel = new JPanel();
        setFirstLayer(emptyPanel);
        fViewManager = manager;
        if (fViewManager != null)
        {
            fViewManager.addDTContainer(this);
        }
    }

    /**
     * Remove this container from its {@link DTViewManager}.
     */
    private void destroyContainer()
    {
        if (fViewManager != null)
        {
            fViewManager.removeDTContainer(this);
        }
    }

    /**
     * Dock a DTClient at a location in this container
     *
     * @param client the DTClient to be docked
     * @param dockState the location of the edge of the container
     * @param xOffset the x position of the cursor within the DTClient
     * @param yOffset the y position of the cursor within the DTClient
     * @param clientSize the size the DTClient
     */
    public void dockClient(DTClient client, int dockState, int xOffset, int yOffset, Dimension clientSize)
    {
        DTClientFrame clientFrame = new DTClientFrame(client, this);
        dockClientFrame(clientFrame, dockState, xOffset, yOffset, clientSize);
        client.setClientFrame(clientFrame);
    }

    /**
     * Dock a DTClientFrame at a location in this container.  A DTClientFrame
     * can contain multiple clients.
     *
     * @param clientFrame the DTClientFrame to be docked
     * @param dockState the location of the edge of the container
     * @param xOffset the x position of the cursor within the DTClientFrame
     * @param yOffset the y position of the cursor within the DTClientFrame
     * @param frameSize the size the DTClientFrame
     */
    public void dockClientFrame(DTClientFrame clientFrame, int dockState, int xOffset, int yOffset, Dimension frameSize)
    {
        // Read before the layer is replaced, because setupSplitter needs the size the existing
        // content occupies.
        Dimension containerSize = fFirstLayer.getSize();
        ((JComponent)clientFrame).setVisible(true);
        clientFrame.setDTContainer(this);
        // A plain JPanel here means nothing is docked yet. The frame simply replaces the
        // placeholder and gets no split pane.
        if(fFirstLayer instanceof JPanel && !(fFirstLayer instanceof JSplitPane))
        {
            DTClient onlyClient = clientFrame.getActiveClient();
            // setFirstLayer hides the title bar of a lone frame, so a single docked frame shows no
            // bar of its own.
            setFirstLayer(clientFrame);
            onlyClient.activate();
            Component clientComponent = onlyClient.getFirstLayer();
            Frame frame = getContainingFrame();
            // The client's window icon is copied to the containing frame, except when that frame
            // is the main frame.
            if (clientComponent instanceof DTFrame &&
                    !(frame instanceof DTMainFrame))
            {
                Image icon = ((DTFrame)clientComponent).getIconImage();
                if (icon != null) frame.setIconImage(icon);
            }
        }
        else
        {
            // Once a second frame arrives, both frames need title bars, including the one that was
            // alone and had its bar hidden.
            if(fFirstLayer instanceof DTClientFrame)
            {
                ((DTClientFrame) fFirstLayer).setTitleBar(true);
            }
            clientFrame.setTitleBar(true);
            // The whole current layer, possibly a split pane, becomes one side of a new split, so
            // the tree only grows at the root.
            setFirstLayer(setupSplitter(dockState, fFirstLayer, clientFrame, containerSize, frameSize));

        }

        ((Container)clientFrame).invalidate();
        this.validate();
    }

    /**
     * Undock a DTClientFrame from this DTContainer.  This will collapse a
     * pair of splitter panes, if necessary.
     *
     * @param clientFrame the DTClientFrame to be undocked
     * @param makeNextActive 'true' if the Client below the one being undocked should be made active
     */
    void undockClientFrame(DTClientFrame clientFrame, boolean makeNextActive)
    {
        // Found before anything is detached, because the search walks the parent links that the
        // collapse below rewrites.
        DTClientFrame nextActiveFrame = getNextFrame(clientFrame);
        if(fFirstLayer instanceof DTClientFrame)
        {
            // The lone frame is going away, so the empty placeholder takes its place.
            setFirstLayer(new JPanel());
            if(getContainingFrame().destroyOnLastClient())
            {
                destroyContainer();
            }
            else
            {
                setActiveClient(null);
            }
        }
        else
        {
            // There is more than one panel in splitter.  Need to collapse into one.
            Container parent = ((Component)clientFrame).getParent();
             if(parent != null && parent instanceof JSplitPane)
            {
                // The undocked frame's sibling takes the place of their shared split pane, so the
                // parent split pane never holds an empty side.
                Component toPromote;
                JSplitPane collapsingPane = (JSplitPane)parent;
                JSplitPane parentSplitPane;
                if(collapsingPane.getLeftComponent() == clientFrame)
                    toPromote = collapsingPane.getRightComponent();
                else
                {
                    toPromote = collapsingPane.getLeftComponent();
                }
                if(collapsingPane == fFirstLayer)
                    setFirstLayer(toPromote == null ? (Component)new JPanel() : toPromote);
                else
                {
                    parent = collapsingPane.getParent();
                    if(parent != null && parent instanceof JSplitPane)
                    {
                        parentSplitPane = (JSplitPane)parent;
                        if(parentSplitPane.getLeftComponent() == collapsingPane)
                        {
                            parentSplitPane.setLeftComponent(toPromote);
                        }
                        else
                        {
                            parentSplitPane.setRightComponent(toPromote);
                        }
                        parentSplitPane.doLayout();
                    }
                }
                // Focus moves only when the frame being removed held the active client; otherwise
                // the current active client stays.
                if(makeNextActive && nextActiveFrame != null)
                {
                    DTClient previouslyActiveClient = getActiveClient();
                    if(previouslyActiveClient != null && previouslyActiveClient.getClientFrame() == clientFrame)
                    {
                        DTClient nextActiveClient = nextActiveFrame.getActiveClient();
                        if(nextActiveClient != null)
                            nextActiveClient.activate();
                    }
                }
            }
        }
        ((JComponent)clientFrame).setVisible(false);
        fFirstLayer.invalidate();
        this.validate();
    }

    /**
     * Restore a previously removed DTClient to its original position within
     * this container.  The position is determined from the DTDockPath
     * contained in the DTClient object.  If the position is no longer valid,
     * the client will be docked to produce the maximum similarity to the
     * original position.
     *
     * @param client the DTClient to be restored to this container
     */
    void restoreClient(DTClient client)
    {
        // North is the default when the path is empty or its first step is not used.
        int dockState = 1;
        DTDockTarget dockTarget = (DTDockTarget)this;
        Component occupant = (Component)this;
        DTDockPath dockPath = client.getDockPath();
        for(int i = 0; dockTarget != null && i < dockPath.getPathStringLength(); i++)
        {
            int classCode = (dockPath.getDockStateAt(i));
            // A center step below the top level would put a frame inside a frame, so the walk
            // stops and the client docks at the current level.
            if(i > 0 && classCode == 5) // We don't want to dock a frame to a frame, so dock client here.
                break;
            dockState = classCode;
            // A null occupant means no matching slot exists at this level, e.g. a vertical split
            // asked for east. The client then docks here with the last dock state.
            occupant = getOccupantAt(occupant, dockState);
            if(occupant == null) // Nothing there, can dock client here
            {
                break;
            }
            // Reaching a frame means its position is taken. The client docks into that frame,
            // using a dock state resolved from the path.
            if(occupant instanceof DTClientFrame)
            {
                dockTarget = (DTClientFrame)occupant;
                dockState = dockPath.resolveDockingCollision(dockState, i);
                break;
            }
        }

        dockTarget.dockClient(client, dockState, 0, 0, client.getFirstLayer().getSize());
    }

    /**
     * Undock all DTClientFrame objects from this container.
     *
     * @param closing true if the containing frame is closing
     * @return 1 if any of the frames reported 1, otherwise 0
     */
    int undockAllClients(boolean closing)
    {
        return undockAllFrames(fFirstLayer, closing);
    }

    /**
     * Activate the next DTClientFrame after the specified DTClientFrame,
     * following the split pane order.
     *
     * @param clientFrame the specified DTClientFrame
     */
    void activateNextClientFrame(DTClientFrame clientFrame)
    {
        DTClientFrame nextFrame = getNextFrame(clientFrame);
        if(nextFrame != null)
            nextFrame.activateNextClient(null);
    }

    /**
     * Activate the DTClientFrame before the specified DTClientFrame,
     * following the split pane order.
     *
     * @param clientFrame the specified DTClientFrame
     */
    void activatePreviousClientFrame(DTClientFrame clientFrame)
    {
        DTClientFrame prevFrame = getPreviousFrame(clientFrame);
        if(prevFrame != null)
            prevFrame.activatePreviousClient(null);
    }

    /**
     * Follows left (top) children down to the first frame in split-pane order. Returns null for
     * the placeholder panel.
     */
    private DTClientFrame getFirstFrame(Component splitter)
    {
        if(splitter instanceof JSplitPane)
        {
            return getFirstFrame(((JSplitPane)splitter).getLeftComponent());
        }
        else
        {
            if(splitter instanceof DTClientFrame)
            {
                return (DTClientFrame)splitter;
            }
            return null;
        }
    }

    /**
     * Mirror of getFirstFrame: follows right (bottom) children down to the last frame.
     */
    private DTClientFrame getLastFrame(Component splitter)
    {
        if(splitter instanceof JSplitPane)
        {
            return getLastFrame(((JSplitPane)splitter).getRightComponent());
        }
        else
        {
            if(splitter instanceof DTClientFrame)
            {
                return (DTClientFrame)splitter;
            }
            return null;
        }
    }

    /**
     * In-order successor. Walking up past the last right side reaches the container and wraps to
     * the first frame, so a lone frame is its own successor.
     */
    private DTClientFrame getNextFrame(Component component)
    {
        DTClientFrame nextFrame = null;
        Container parent = component.getParent();
        if(parent instanceof JSplitPane)
        {
            JSplitPane pane = (JSplitPane)parent;
            if(pane.getLeftComponent() == component)
                nextFrame = getFirstFrame(pane.getRightComponent());
            else
                nextFrame = getNextFrame(pane);
        }

        else if(parent instanceof DTClientFrame)
        {
            nextFrame = (DTClientFrame)parent;
        }

        else if(parent instanceof DTContainer)
        {
            nextFrame = getFirstFrame(fFirstLayer);
        }
        return nextFrame;
    }

    /**
     * In-order predecessor, mirroring getNextFrame. It wraps from the first frame to the last.
     */
    private DTClientFrame getPreviousFrame(Component component)
    {
        DTClientFrame prevFrame = null;
        Container parent = component.getParent();
        if(parent instanceof JSplitPane)
        {
            JSplitPane pane = (JSplitPane)parent;
            if(pane.getRightComponent() == component)
                prevFrame = getLastFrame(pane.getLeftComponent());
            else
                prevFrame = getPreviousFrame(pane);
        }

        else if(parent instanceof DTClientFrame)
        {
            prevFrame = (DTClientFrame)parent;
        }

        else if(parent instanceof DTContainer)
        {
            prevFrame = getLastFrame(fFirstLayer);
        }
        return prevFrame;
    }

    private int undockAllFrames(Component currentLayer, boolean closing)
    {
        int result = 0;
        if(currentLayer instanceof JSplitPane)
        {
            JSplitPane pane = (JSplitPane)currentLayer;
            // Because of ||, the right side is visited only when the left side did not report 1.
            if((undockAllFrames(pane.getLeftComponent(), closing) == 1)||
                    undockAllFrames(pane.getRightComponent(), closing) == 1)
            {
                result = 1;
            }
        }
        else if(currentLayer instanceof DTClientFrame)
        {
            DTClientFrame clientFrame = (DTClientFrame)currentLayer;
            if(clientFrame.undockAllClients(closing) == 1)
                result = 1;
        }
        return result;
    }

    void getRestorationOrder(Vector restorationOrder)
    {
        // Appends rather than replaces, so entries already in the caller's vector keep their place
        // in front.
        Vector restorationVector = getRestorationOrder(fFirstLayer);

        for(int i = 0; i < restorationVector.size(); i++)
            restorationOrder.addElement(restorationVector.elementAt(i));
    }

    /**
     * Only the comparison of two results matters. A frame called with depth 1 returns 1; a split
     * of two frames called with 1 returns 1 + 2 = 3.
     */
    private int getHierarchyDepth(Component component, int depth)
    {
        if(component instanceof JSplitPane)
        {
            JSplitPane jsplitPane=(JSplitPane)component;
            Component leftComponent=jsplitPane.getLeftComponent();
            Component rightComponent=jsplitPane.getRightComponent();

            int leftDepth = getHierarchyDepth(leftComponent, depth + 1);
            int rightDepth = getHierarchyDepth(rightComponent, depth + 1);
            if(leftDepth > rightDepth)
                depth += leftDepth;
            else
                depth += rightDepth;
        }
        return depth;
    }

    /**
     * Splits are ordered shallower side first (left wins ties). The first client of each side
     * comes before the remaining clients of either side, so both sides get a foothold before
     * deeper content is restored.
     */
    private Vector getRestorationOrder(Component component)
    {
        Vector restorationOrder = new Vector(6);
        if(component instanceof JSplitPane)
        {
            JSplitPane paneToOrder = (JSplitPane)component;
            Component firstPane;
            Component secondPane;
            Vector firstPaneOrder;
            Vector secondPaneOrder;
            Component leftSide = paneToOrder.getLeftComponent();
            Component rightSide = paneToOrder.getRightComponent();
            int leftDepth = getHierarchyDepth(leftSide, 1);
            int rightDepth = getHierarchyDepth(rightSide, 1);
            // Order the shallower side first
            if(leftDepth > rightDepth)
            {
                firstPane = rightSide;
                secondPane = leftSide;
            }
            else
            {
                firstPane = leftSide;
                secondPane = rightSide;
            }
            firstPaneOrder = getRestorationOrder(firstPane);
            secondPaneOrder = getRestorationOrder(secondPane);
            if(firstPaneOrder != null && secondPaneOrder != null)
            {
                restorationOrder.addElement(firstPaneOrder.elementAt(0));
                restorationOrder.addElement(secondPaneOrder.elementAt(0));
                for(int i = 1; i < firstPaneOrder.size(); i++)
                {
                    restorationOrder.addElement(firstPaneOrder.elementAt(i));
                }
                for(int i = 1; i < secondPaneOrder.size(); i++)
                {
                    restorationOrder.addElement(secondPaneOrder.elementAt(i));
                }
            }
        }
        else if(component instanceof DTClientFrame)
        {
            Vector clients = ((DTClientFrame)component).getClientList();
            if(clients != null)
            {
                for(int i= 0; i < clients.size(); i++)
                {
                    restorationOrder.addElement(clients.elementAt(i));
                }
            }
        }
        return restorationOrder;
    }
    /**
     * Get the dock state associated with the current mouse
     * location.
     *
     * @return an integer specifying the docking location
     *
     */
    public int getDropState()
    {
        // Set only by getDockTargetAt. It holds the dock state of the most recent hit test, even
        // when that test found no target.
        return fDropState;
    }

    /**
     * Find the appropriate DTDockTarget for the given mouse location.
     *
     * @param location the Point representing the mouse position
     * @param borderThickness the relative width of the edges used for hit testing
     * @return the appropriate DTDockTarget
     *
     */
    DTDockTarget getDockTargetAt(Point location, float borderThickness)
    {
        DTContainerTarget dropTarget = null;
        Point realPoint = new Point();
        if(isShowing())
        {
            // Frames are hit-tested with a wider band than the container. The container's own
            // edges win only within its narrow band, which HitTest widens to at least 40 pixels.
            DTClientFrame nestedFrame = getDTClientFrameAt(location);

            if(nestedFrame != null && ((Component) nestedFrame).isShowing())
            { // We are hovering over a DTClientFrame.  Check if we should be docking to the main frame instead

                realPoint.x = location.x;
                realPoint.y = location.y;
                // Converts the point into the frame's coordinates, because HitTest measures from
                // the frame's own origin.
                Point roughFit = MWUtils.mapFromComponentToComponent(realPoint, this, nestedFrame);

                fDropState = HitTestToDockEdge(((DTContainerTarget)nestedFrame).HitTest
                        (roughFit.x, roughFit.y,
                                borderThickness + 0.1F));
                if(fDropState != 0)// Hit test against frame we found
                {
                    // State 5 comes from the frame's title bar (hit 9). The frame itself then
                    // takes the drop as a center dock.
                    if(fDropState == 5) // We are in the middle of a DTClientFrame, use existing
                        dropTarget = nestedFrame;
                    else
                    {
                        int dropStateN = HitTestToDockEdge(HitTest(location.x, location.y, borderThickness - 0.8F));
                        if(dropStateN != 0) // Hit with narrowest test on DTContainer
                        {
                            dropTarget = this;
                            fDropState = dropStateN;
                        }
                        else
                        {
                            dropTarget = nestedFrame;
                        }
                    }
                }

            }
            else// We are hovering over a DTContainer
            {
                // The container's HitTest never yields the center, so a drop over empty container
                // space only docks to an edge.
                fDropState = HitTestToDockEdge(HitTest(location.x, location.y, borderThickness));
                if(fDropState != 0)
                    dropTarget = this;
            }
        }

        return dropTarget;
    }

    private DTClientFrame getDTClientFrameAt(Point location)
    {
        Component parentComponent = this;
        Point localPosition = new Point(location.x, location.y);
        Component potentialTarget = (Component)this;
        do
        {
            // getComponentAt returns the component itself when no child holds the point, which
            // ends the descent through the check below.
            potentialTarget = potentialTarget.getComponentAt(localPosition);
            // A title bar, or a label inside one, stands for the frame that owns it.
            if(potentialTarget != null && potentialTarget instanceof DTTitleBar)
                potentialTarget = potentialTarget.getParent();
            else if(potentialTarget instanceof JLabel)
            {
                potentialTarget = potentialTarget.getParent();
                if(potentialTarget != null && potentialTarget instanceof DTTitleBar)
                    potentialTarget = potentialTarget.getParent();
            }
            if(potentialTarget instanceof DTClientFrame)
                break;
            else if(potentialTarget == null || potentialTarget == parentComponent || this == potentialTarget)
            {
                potentialTarget = null;
                break;
            }
            // Shifts the point into the child's coordinate space before looking one level deeper.
            Point newOffset = potentialTarget.getLocation();
            // This component will be contained by another component.  Set offset to this level, recursively descend.
            localPosition.x -= newOffset.x;
            localPosition.y -= newOffset.y;
            parentComponent = potentialTarget;
        }while(true);
        return (DTClientFrame)potentialTarget;
    }

    private Component getSplitterOccupantAt(JSplitPane currentLayer, int state)
    {
        // Find the DTClientFrame for the specified split pane
        Component occupant = null;
        // A dock direction finds an occupant only when it lies across the split's orientation.
        // North and south need a vertical split; east and west need a horizontal one.
        int orientation = currentLayer.getOrientation();
        switch(state)
        {
            case 1: // north
                if(orientation == JSplitPane.VERTICAL_SPLIT)
                    occupant = currentLayer.getTopComponent();
                break;
            case 2: // south
                if(orientation == JSplitPane.VERTICAL_SPLIT)
                    occupant = currentLayer.getBottomComponent();
                break;
            case 3: // east
                if(orientation == JSplitPane.HORIZONTAL_SPLIT)
                    occupant = currentLayer.getRightComponent();
                break;
            case 4: // west
                if(orientation == JSplitPane.HORIZONTAL_SPLIT)
                    occupant = currentLayer.getLeftComponent();
                break;
        }
        return occupant;
    }

    protected Component getOccupantAt(Component parent, int index)
    {
        Component occupant = null;
        if (parent instanceof DTContainer)
        {
            if(fFirstLayer instanceof JSplitPane)
                occupant = getSplitterOccupantAt((JSplitPane)fFirstLayer, index);
            else if(fFirstLayer instanceof DTClientFrame) // The first layer of the container is a DTClientFrame
            {
                // If the dock states match then it must be the occupant, can return null if not
                DTClientFrame client = (DTClientFrame)fFirstLayer;
                // A lone frame has no split to index, so it counts as the occupant only when its
                // recorded first dock state matches.
                if (index == client.getDockPath().getDockStateAt(0))
                    occupant = client;
            }
        }
        else if(parent instanceof JSplitPane)
        {
            occupant = getSplitterOccupantAt((JSplitPane)parent, index);
        }
        return occupant;
    }

    /**
     * Gives activity back to the client that was active when the container lost activation.
     */
    synchronized void containerActivated()
    {
        if(fLastActiveClient != null)
        {
            fLastActiveClient.setActive(true);
            fLastActiveClient = null;
        }
    }

    synchronized void containerDeactivated()
    {
        if(fActiveClient != null)
        {
            // Remembered so that containerActivated can restore it. fActiveClient itself is left
            // as it is.
            fLastActiveClient = fActiveClient;
            fActiveClient.setActive(false);
        }
    }

    /**
     * Get the current active client of the container
     *
     * @return the active DTClient for the container
     */
    public synchronized DTClient getActiveClient()
    {
        return fActiveClient;
    }

    /**
     * Set the current active client of the container
     *
     * @param aClient the DTClient to make active
     */
    public synchronized void setActiveClient(DTClient aClient)
    {
        DTExternalFrame frame = getContainingFrame();

        if(aClient != fActiveClient)
        {
            DTClient prevActiveClient = fActiveClient;
            // Cleared first so that code reached from setActive(false) sees no active client,
            // rather than the outgoing one.
            fActiveClient = null;
            if(prevActiveClient != null)
            {
                prevActiveClient.setActive(false);
            }
            fActiveClient = aClient;
            // Non-null only while the container is deactivated. The new client replaces it as the
            // one to restore on reactivation.
            if(fLastActiveClient != null)
            {
                fLastActiveClient = aClient;
            }

            // notify the containing DTExternalFrame that the active
            // client has been changed
            if ( frame != null )
            {
                frame.activeClientChanged(fActiveClient);
            }
            updateTitle(fActiveClient);
        }
    }

    void updateTitle(DTClient client)
    {
        DTExternalFrame containingFrame = getContainingFrame();
        if(client != null)
        {
            // Only the active client's title is shown in the frame title, so updates for other
            // clients are ignored.
            if(client == fActiveClient)
                containingFrame.updateClientTitle(client.getClientFrame().getTitle());
        }
    }

    /**
     *  Set the text displayed in the status bar of the frame
     *  containing this container.
     *
     *  @param statusText  the new status text
     */
    public void setStatusText( String statusText)
    {
        getContainingFrame().setStatusText( statusText);
    }

    /**
     *  Get the frame that contains this container.
     *
     *  @return the containing DTExternalFrame
     */
    public DTExternalFrame getContainingFrame()
    {
        // The cast assumes this container always sits under a DTExternalFrame.
        return ((DTExternalFrame)SwingUtilities.getRoot(this));
    }

    DTDockManager getDockManager()
    {
        return fViewManager.getDockManager();
    }

    // The containerID is to keep persistence information from mixing.  For example:
    // If i remove a DTContainer in one frame and create a new one in another the ID
    // for the two should not be the same.
    int getContainerID()
    {
        return fContainerID;
    }

    void setContainerID(int anID)
    {
        fContainerID = anID;
    }

    private void setFirstLayer(Component component)
    {
        Dimension oldSize = null;
        if(fFirstLayer != null)
        {
            oldSize = fFirstLayer.getSize();
            // The new layer inherits the old one's size, so it has real dimensions before the next
            // layout pass. setupSplitter and the size reads in dockClientFrame rely on that.
            super.remove(fFirstLayer);
            component.setSize(oldSize);
        }
        super.add(component, BorderLayout.CENTER);
        fFirstLayer = component;
        fFirstLayer.setLocation(0,0);
        fFirstLayer.invalidate();
        fFirstLayer.repaint();
        // A lone frame fills the container and shows no title bar of its own.
        if(fFirstLayer instanceof DTClientFrame)
            ((DTClientFrame)fFirstLayer).setTitleBar(false);
    }

    /**
     * Hit test the DTContainer to determine where a mouse location lies
     * over this component.  Mouse locations over the edges are considered
     * to be docking to the edge of this entire container and not to a
     * Component that is contained within this container.  Therefore the
     * center will never be returned as a valid state.
     *
     * @param x the x location of the Mouse in the component
     * @param y the y location of the Mouse in the component
     * @param borderThickness a float value specifying how wide the edges should be (as a percentage of total component width)
     * @return an integer specifying the docking location
     *
     */
    public int HitTest(int x, int y, float borderThickness)
    {
        int dropState = super.HitTest(x, y, borderThickness);
        // the title bar area would dock to the center
        if(dropState == 9)
            dropState = 0;
        return dropState;
    }

    /**
     * Get the DTDockPath corresponding to the path for this component
     *
     * @return the DTDockPath for the component
     */
    public DTDockPath getDockPath()
    {
        return fDockPath;
    }

    /**
     * Move the containing frame to the front (on top of other frames)
      */
    public void toFront()
    {
        ((MJFrame)getContainingFrame()).toFront();
    }

    /**
     * Sets the size of this DTContainer.  The size will
     * be applied to the container and the first layer.
     *
     * @param width the new width
     * @param height the new height
     */
    public void setSize(int width, int height)
    {
        super.setSize(width, height );
        // The first layer is resized directly so it tracks the container without waiting for a
        // layout pass.
        fFirstLayer.setSize(width, height);
    }

    /**
     * Sets the location and size of this DTContainer.  The size will
     * be applied to the container and the first layer.
     *
     * @param x the new x location
     * @param y the new y location
     * @param width the new width
     * @param height the new height
     */
    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds( x, y, width, height );
        // Only the size is passed on, because the first layer always sits at 0,0.
        fFirstLayer.setSize(width, height);
    }

    public void update( Graphics g)
    {
        paint(g);
    }
}
