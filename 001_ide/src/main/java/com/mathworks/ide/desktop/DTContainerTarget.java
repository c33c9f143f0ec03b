package com.mathworks.ide.desktop;

import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWSplitter;
import com.mathworks.mwt.MWUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

abstract class DTContainerTarget extends MWContainer implements DTDockTarget {

    protected DTDockPath fDockPath;

    /**
     * The top DRAG_BAR_HEIGHT + BORDER_WIDTH = 23 pixels form the drag bar region, code 9.
     */
    protected static final int BORDER_WIDTH = 3;
    protected static final int DRAG_BAR_HEIGHT = 20;
    /**
     * Edge bands are at least 2 * CORNER_SIZE = 40 pixels wide, and corners are CORNER_SIZE deep.
     */
    protected static final int CORNER_SIZE = 20;

    public abstract void dockClient(DTClient client, int dockDirection, int x, int y, Dimension preferredSize);

    public abstract void dockClientFrame(DTClientFrame frame, int dockDirection, int x, int y, Dimension preferredSize);

    public abstract int getDropState();
    
    /*
     * Return a rectangle of the docking outline.  The outline can be any size
     * and be docked in any direction.
     */
    public Rectangle getDockingOutline(Dimension preferredSize,
                                       int dropState, int x, int y,
                                       DTContainer dropContainer) 
    {
        // Edge outlines take the preferred size capped at half the target. For a bottom drop on a
        // target 400 high with a preferred height of 300: height 200, y = top + 400 - 200.
        Rectangle sizeBounds = new Rectangle();

        Point targetLocation = getLocation();
        Dimension targetSize = getSize();
        // getLocation is in the parent's coordinates, hence the mapping from the parent into
        // dropContainer.
        Point outlineLocation =  
          MWUtils.mapFromComponentToComponent(targetLocation, getParent(),
                                              dropContainer);
        switch (dropState) {
        case 1:     // top
            sizeBounds.x = outlineLocation.x;
            sizeBounds.y = outlineLocation.y;
            sizeBounds.width = targetSize.width;

            // The outline gets at most half the height of this panel.
            if (preferredSize.height < targetSize.height / 2) {
                sizeBounds.height = preferredSize.height;
            } else {
                sizeBounds.height = targetSize.height / 2;
            }
            break;
        case 2:     // bottom
            sizeBounds.width = targetSize.width;

            // The outline gets at most half the height of this panel.
            if (preferredSize.height < targetSize.height / 2) {
                sizeBounds.height = preferredSize.height;
            } else {
                sizeBounds.height = targetSize.height / 2;
            }
            sizeBounds.x = outlineLocation.x;  // so it lines up with the panel
            sizeBounds.y = outlineLocation.y + targetSize.height - 
              sizeBounds.height;
            break;
        case 3:     // right
            sizeBounds.height = targetSize.height;
            // The outline gets at most half the width of this panel.
            if (preferredSize.width < targetSize.width / 2) {
                sizeBounds.width = preferredSize.width;
            } else {
                sizeBounds.width = targetSize.width / 2;
            }
            sizeBounds.x = outlineLocation.x + targetSize.width - 
              sizeBounds.width;
            sizeBounds.y = outlineLocation.y;
            break;
        case 4:     // left
            sizeBounds.height = targetSize.height;
            // The outline gets at most half the width of this panel.
            if (preferredSize.width < targetSize.width / 2) {
                sizeBounds.width = preferredSize.width;
            } else {
                sizeBounds.width = targetSize.width / 2;
            }
            sizeBounds.x = outlineLocation.x;
            sizeBounds.y = outlineLocation.y;
            break;
        case 5:     // center
            sizeBounds.x = outlineLocation.x;
            sizeBounds.y = outlineLocation.y;
            sizeBounds.width = targetSize.width;
            sizeBounds.height = targetSize.height;
            break;
        default:  // Dock outline gets the entire target
            sizeBounds.x = outlineLocation.x;
            sizeBounds.y = outlineLocation.y;
            sizeBounds.width = targetSize.width;
            sizeBounds.height = targetSize.height;
            break;
        }

        return sizeBounds;
    }

    protected MWSplitter setupSplitter(int dockDirection, Component oldComponent, Component newComponent,
                                     Dimension oldComponentSize, Dimension newComponentSize) 
    {
        // The new component goes first for top and left, second for bottom and right. If it needs
        // under 90% of the old size, the divider gives it that share, otherwise half. Old height
        // 600 and new height 150 give 0.25 for top and 0.75 for bottom. An old size of 0 fails the
        // test and yields 0.5, never a division by zero.
        double dividerLocation = 0.5;   // default splitter position = half way

        // top and bottom docks split with orientation 1, right and left with 0
        int orientation = 1;
        if (dockDirection == 3 || dockDirection == 4) {
            orientation = 0;
        }

        MWSplitter splitter = new MWSplitter(orientation);
        // The splitter takes the old component's size, since it replaces it.
        splitter.setSize(oldComponentSize);

        switch (dockDirection) {
        case 1:     // top
            splitter.setFirstComponent(newComponent);
            splitter.setSecondComponent(oldComponent);
            if (newComponentSize.height < oldComponentSize.height * .9) {
                dividerLocation = ((float)newComponentSize.height) / oldComponentSize.height;
            }
            break;
        case 2:     // bottom
            splitter.setFirstComponent(oldComponent);
            splitter.setSecondComponent(newComponent);
            if (newComponentSize.height < oldComponentSize.height * .9) {
                dividerLocation = 1.0f-(((float)newComponentSize.height) / oldComponentSize.height);
            }
            break;
        case 3:     // right
            splitter.setFirstComponent(oldComponent);
            splitter.setSecondComponent(newComponent);
            if (newComponentSize.width < oldComponentSize.width * .9) {
                dividerLocation = 1.0f-(((float)newComponentSize.width) / oldComponentSize.width);
            }
            break;
        case 4:     // left
            splitter.setFirstComponent(newComponent);
            splitter.setSecondComponent(oldComponent);
            if (newComponentSize.width < oldComponentSize.width * .9) {
                dividerLocation = ((float)newComponentSize.width) / oldComponentSize.width;
            }
            break;
        default:
            break;
        }
        splitter.setDividerLocation(dividerLocation);
        return splitter;
    }

    public abstract DTDockPath getDockPath();

    /*
     * Convert the threshold region code from HitTest to a dock code. Side
     * regions of the threshold map to a dock edge, the corner regions map to
     * no dock and the drag bar maps to the center.
     */
    public int HitTestToDockEdge(int thresholdEdge) {
        // Maps region to dock code: left 1→4, right 2→3, bottom 3→2, top 4→1, corners 5-8→0, drag
        // bar 9→5.
        int dockCode;

        switch (thresholdEdge)  {
        case 1:
            dockCode = 4;
            break;
        case 2:
            dockCode = 3;
            break;
        case 3:
            dockCode = 2;
            break;
        case 4:
            dockCode = 1;
            break;
        case 5:
            dockCode = 0;
            break;
        case 6:
            dockCode = 0;
            break;
        case 7:
            dockCode = 0;
            break;
        case 8:
            dockCode = 0;
            break;
        case 9: 
            dockCode = 5;
            break;
        default:
            dockCode = 0;
            break;
        }
        return dockCode;
    }

    /*
     * Figure out where, in this container, the location point is. Return the
     * location as one of the threshold region codes.
     */
    public int HitTest(int x, int y, float threshold) {
        // Region codes are 1 left, 2 right, 3 bottom, 4 top, 5 bottom-left, 6 bottom-right, 7
        // top-left, 8 top-right, 9 drag bar, 0 none. The bounds include x == width and y ==
        // height.
        Dimension d = getSize();

        // Has to be in bounds
        if (x >= 0 && y >= 0 && x <= d.width && y <= d.height) {

            // Super special case - if the point is in the top drag bar region,
            // return the DragBar result
            if (y < DRAG_BAR_HEIGHT + BORDER_WIDTH) {
                // Tested first, so the drag bar spans the full width, corners included.
                return 9;
            }
            // Test the left and right edges, at least twice the corner size wide.
            int verticalEdge = (int)(d.width * threshold);
            // The band is width * threshold, at least 40. At width 500, threshold 0.25 gives 125,
            // and 0.05 gives 25, raised to 40; a negative threshold also gives 40.
            if (verticalEdge < CORNER_SIZE * 2) {
                verticalEdge = CORNER_SIZE * 2;
            }
            // Side bands are tested before top and bottom, so where they overlap the side wins.
            if (x < verticalEdge) {

                // just in the corner - return corner
                if (y < CORNER_SIZE) {
                    return 7;
                // must be just down the left side
                } else if (y < d.height - CORNER_SIZE) {
                    return 1;
                // must be in the bottom corner
                } else {
                    return 5;
                }
            } else if (x > d.width - verticalEdge) {

                // just in the corner - return corner
                if (y < CORNER_SIZE) {
                    return 8;
                // must be just down the right side
                } else if (y < d.height - CORNER_SIZE) {
                    return 2;
                // must be in the bottom corner
                } else {
                    return 6;
                }
            }
            // Left and right edges not hit, test the top and bottom edges.
            int horizontalEdge = (int)(d.height * threshold);
            // Same minimum as the side bands, applied to the height.
            if (horizontalEdge < CORNER_SIZE * 2) {
                horizontalEdge = CORNER_SIZE * 2;
            }
            if (y < horizontalEdge) {

                // just under the drag bar
                if (x < CORNER_SIZE) {
                    return 7;
                    // side part of the top
                } else if (x < d.width - CORNER_SIZE) {
                    return 4;
                    // must be in the right corner
                } else {
                    return 8;
                }
            } else if (y > d.height - horizontalEdge) {

                // left corner of the bottom
                if (x < CORNER_SIZE) {
                    return 5;
                    // side part of the bottom
                } else if (x < d.width - CORNER_SIZE) {
                    return 3;
                    // must be in the right corner
                } else {
                    return 6;
                }
            }
        }
        // In the containerTarget, but not in a hit test location
        return 0;
    }

    /**
     * Paints without first clearing the background.
     */
    public void update(Graphics g) {
        paint(g);
    }
}
