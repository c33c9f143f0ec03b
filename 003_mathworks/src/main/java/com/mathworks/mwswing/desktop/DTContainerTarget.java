package com.mathworks.mwswing.desktop;

import com.mathworks.mwt.MWUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

/**
 * Base class for DTDockTarget objects.
 *
 */
abstract class DTContainerTarget extends JComponent implements DTDockTarget
{
    protected DTDockPath fDockPath;
    /**
     * BORDER_WIDTH plus DRAG_BAR_HEIGHT (3 + 20 = 23 pixels) is the title-bar strip that HitTest
     * checks before any edge.
     */
    protected static final int BORDER_WIDTH = 3;
    protected static final int DRAG_BAR_HEIGHT = 20;
    protected static final int CORNER_SIZE = 20;

    /**
     * Dock a DTClient at a location in this container
     *
     * @param client the DTClient to be docked
     * @param dockState the location of the edge of the container
     * @param xOffset the x position of the cursor within the DTClient
     * @param yOffset the y position of the cursor within the DTClient
     * @param clientSize the size the DTClient
     */
    public abstract void dockClient(DTClient client, int dockState, int xOffset, int yOffset, Dimension clientSize);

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
    public abstract void dockClientFrame(DTClientFrame clientFrame, int dockState, int xOffset, int yOffset, Dimension frameSize);

    /**
     * Return the parameters of a Rectangle that represents an outline
     * of the area that would be occupied by a docked DTClientFrame with
     * the given specifications.
     *
     * @param clientFrameSize the size of the DTClientFrame being docked
     * @param dockState the location of the edge where the Frame will be docked
     * @param xOffset the x offset (not used)
     * @param yOffset the y offset (not used)
     * @param source the DTContainer whose coordinates the outline is given in
     * @return the Rectangle representing the docking outline
     *
     */
    public Rectangle getDockingOutline(Dimension clientFrameSize, int dockState, int xOffset, int yOffset, DTContainer source)
    {
        Rectangle outline = new Rectangle();
        Point outlineLocation = getLocation();
        Dimension outlineSize = getSize();
        // Both the location and the outline are given in the coordinates of source, so outlines
        // from nested targets can be drawn on one container.
        outlineLocation = MWUtils.mapFromComponentToComponent(outlineLocation, getParent(), source);
        switch(dockState)
        {
            case 1 : { // north

                outline.x = outlineLocation.x;
                outline.y = outlineLocation.y;
                outline.width = outlineSize.width;
                // The outline is capped at half the target. In a 600-pixel-tall target, a
                // 200-pixel frame gets 200 and a 400-pixel frame gets 300.
                if(clientFrameSize.height < outlineSize.height /2)
                    outline.height = clientFrameSize.height;
                else
                    outline.height = outlineSize.height/2;
            } break;
            case 2 : { // south
                outline.width = outlineSize.width;
                if(clientFrameSize.height < outlineSize.height /2)
                    outline.height = clientFrameSize.height;
                else
                    outline.height = outlineSize.height/2;
                outline.x = outlineLocation.x;
                // South hugs the bottom edge: with a 600 height and a 200 outline, y = location.y
                // + 400.
                outline.y = outlineLocation.y + outlineSize.height - outline.height;
            } break;
            case 3 : { // east
                outline.height = outlineSize.height;
                if(clientFrameSize.width < outlineSize.width /2)
                    outline.width = clientFrameSize.width;
                else
                    outline.width = outlineSize.width/2;
                outline.x = outlineLocation.x + outlineSize.width - outline.width;
                outline.y = outlineLocation.y;
            } break;
            case 4 : { // west
                outline.height = outlineSize.height;
                if(clientFrameSize.width < outlineSize.width /2)
                    outline.width = clientFrameSize.width;
                else
                    outline.width = outlineSize.width/2;
                outline.x = outlineLocation.x;
                outline.y = outlineLocation.y;
            } break;
            case 5 : { // center
                outline.x = outlineLocation.x;
                outline.y = outlineLocation.y;
                outline.width = outlineSize.width;
                outline.height = outlineSize.height;
            } break;
            // Unknown states outline the whole target, the same as center.
            default : {
                outline.x = outlineLocation.x;
                outline.y = outlineLocation.y;
                outline.width = outlineSize.width;
                outline.height = outlineSize.height;
            } break;
        }
        return outline;
    }

    /**
     * Create a JSplitPane necessary to split two peer Components into a
     * split-paned layout.
     *
     * @param dockState the direction from the original component
     * the new component should be positioned
     * @param firstComponent the original Component
     * @param newComponent the Component that is to be docked
     * @param containerSize the size of the original Component
     * @param minComponentSize the size of the new Component
     * @return a newly created JSplitPane containing the two components
     *
     */
    protected JSplitPane setupSplitter(int dockState, Component firstComponent, Component newComponent,
                                       Dimension containerSize, Dimension minComponentSize)
    {
        JSplitPane pane = null;
        double ratio = .5;
        int orientation = JSplitPane.VERTICAL_SPLIT;
        // east and west dock side by side
        if(dockState == 3 || dockState == 4)
            orientation = JSplitPane.HORIZONTAL_SPLIT;
        pane = new JSplitPane(orientation);
        pane.setContinuousLayout(true);
        // Sized before the proportional divider is set, because JSplitPane computes that position
        // from its current size.
        pane.setSize(containerSize);
        switch(dockState)
        {
            case 1: { // north
                pane.setTopComponent(newComponent);
                pane.setBottomComponent(firstComponent);
                // North with a 500-tall container and a 100-tall new frame gives a ratio of 0.2.
                // If the frame would take at least 90% (450), the split stays at 0.5.
                if(minComponentSize.height < containerSize.height * .9)
                    ratio = (float)minComponentSize.height/(float)containerSize.height;
            } break;
            case 2: { // south
                pane.setTopComponent(firstComponent);
                pane.setBottomComponent(newComponent);
                if(minComponentSize.height < containerSize.height * .9)
                    ratio = 1.0F - (float)minComponentSize.height/(float)containerSize.height;
            } break;
            case 3: { // east
                pane.setLeftComponent(firstComponent);
                pane.setRightComponent(newComponent);
                if(minComponentSize.width < containerSize.width * .9)
                    ratio = 1.0F - (float)minComponentSize.width/(float)containerSize.width;
            } break;
            case 4: { // west
                pane.setLeftComponent(newComponent);
                pane.setRightComponent(firstComponent);
                if(minComponentSize.width < containerSize.width * .9)
                    ratio = (float)minComponentSize.width/(float)containerSize.width;
            } break;
        }
        pane.setDividerLocation(ratio);
        return pane;
    }

    /**
     * Get the dock state associated with the current mouse
     * location.
     *
     * @return an integer specifying the docking location
     *
     */
    public abstract int getDropState();

    /**
     * Get the DTDockPath corresponding to the path for this component
     *
     * @return the DTDockPath for the component
     */
    public abstract DTDockPath getDockPath();

    /**
     * Map a hit test result to a dock state.  Corners do not dock.
     */
    int HitTestToDockEdge(int hitVal)
    {
        int dockEdge;
        switch(hitVal)
        {
            // Hit codes name the mouse region, dock states name the edge to dock to. Corner hits
            // (5 to 8) and none map to 0, meaning no dock.
            case 1: dockEdge = 4; break; // west
            case 2: dockEdge = 3; break; // east
            case 3: dockEdge = 2; break; // south
            case 4: dockEdge = 1; break; // north
            case 9: dockEdge = 5; break; // title bar docks to the center
            default: dockEdge = 0; break;
        }
        return dockEdge;
    }

    /**
     * Hit test the DTContainer to determine where a mouse location lies
     * over this component.
     *
     * @param x the x location of the Mouse in the component
     * @param y the y location of the Mouse in the component
     * @param borderThickness a float value specifying how wide the edges should be (as a percentage of total component width)
     * @return an integer specifying the hit area: 1 west, 2 east, 3 south, 4 north,
     * 5 south-west, 6 south-east, 7 north-west, 8 north-east, 9 title bar, 0 none
     *
     */
    int HitTest(int x, int y, float borderThickness)
    {
        Dimension size = getSize();
        // Bounds are inclusive, so a point exactly on the right or bottom edge still counts as
        // inside.
        if(x >= 0 && y >= 0 && x <= size.width && y <= size.height)
        {
            // The title-bar strip is tested first, so it takes the top 23 pixels ahead of the
            // corners and the north band.
            if(y < DRAG_BAR_HEIGHT + BORDER_WIDTH) return 9;
            // A width of 400 at thickness 0.2 gives an 80-pixel band. Anything under 40, including
            // a negative thickness, is raised to 40.
            int borderWidth = (int)(size.width * borderThickness);
            if(borderWidth < CORNER_SIZE * 2) borderWidth = CORNER_SIZE * 2;
            if(x < borderWidth)
            {
                // Within a side band, the top and bottom 20 pixels count as corners, which do not
                // dock.
                if(y < CORNER_SIZE) return 7;
                if(y < size.height - CORNER_SIZE) return 1;
                return 5;
            }
            if(x > size.width - borderWidth)
            {
                if(y < CORNER_SIZE) return 8;
                if(y < size.height - CORNER_SIZE) return 2;
                return 6;
            }
            // The vertical band is scaled by height, with the same 40-pixel minimum. Side bands
            // are tested first, so they take the shared corner areas.
            int borderHeight = (int)(size.height * borderThickness);
            if(borderHeight < CORNER_SIZE * 2) borderHeight = CORNER_SIZE * 2;
            if(y < borderHeight)
            {
                if(x < CORNER_SIZE) return 7;
                if(x < size.width - CORNER_SIZE) return 4;
                return 8;
            }
            if(y > size.height - borderHeight)
            {
                if(x < CORNER_SIZE) return 5;
                if(x < size.width - CORNER_SIZE) return 3;
                return 6;
            }
            return 0;
        }
        return 0;
    }

    public void update( Graphics g)
    {
        paint(g);
    }
}
