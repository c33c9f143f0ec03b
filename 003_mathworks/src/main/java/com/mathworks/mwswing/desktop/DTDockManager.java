/*
 * Drives drag-to-dock for desktop panels. It listens to mouse events, plus events built from
 * external-frame notifications, and picks a DTDockSource under the pointer. While dragging it
 * draws an XOR outline that either follows the pointer or snaps to the docking outline of the
 * DTDockTarget beneath it. Each drag event erases the previous outline using the last drop state,
 * then recomputes the target and the outline, and redraws with the new state, so fLastDropState
 * must always describe what is on screen. A release beyond the dead zone over a target hands the
 * outline, mapped to screen coordinates, to the source's dockClients. Status hints are updated
 * throughout.
 */
package com.mathworks.mwswing.desktop;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwt.MWUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ResourceBundle;
import java.util.Vector;

class DTDockManager implements MouseListener, MouseMotionListener {

     /**
      * Resource bundle holding every status-bar string shown during hover and drag, looked up by
      * key.
      */
     private static ResourceBundle sRes = ResourceBundle.getBundle(
                                              "com.mathworks.mwswing.desktop.resources.RES_Desktop");
     private DTViewManager fViewManager;

     /**
      * DRAGNONE when idle; initDragState sets it to DRAGMOVE and every release sets it back to
      * DRAGNONE.
      */
     private int fDragMode = DRAGNONE;
     private static final int DRAGNONE = 0;
     private static final int DRAGMOVE = 1;

     private DTDockSource fDockSource;
     private DTDockTarget fDockTarget;
     private DTContainer  fDTContainer;

     /**
      * Drop state of the outline being computed now; fLastDropState is the state last drawn,
      * needed to erase that outline with the same shape.
      */
     private int fDropState = DTDockTarget.NODOCK;
     private int fLastDropState = DTDockTarget.NODOCK;

     /**
      * Pointer position of the previous processed drag event; the outline moves by the difference
      * from it.
      */
     private int fOldX;
     private int fOldY;

     private Point     fRawOutlineLocation;  // outline location ignoring snap
     private Dimension fRawOutlineSize;
     
     /**
      * Outline that is actually drawn; it equals the raw outline unless it has snapped to a
      * target's docking outline.
      */
     private Point     fOutlineLocation;
     private Dimension fOutlineSize;
     /**
      * Pointer position where the drag began, the centre of the dead zone.
      */
     private Point     fStartLocation;

     private static final int fDeadZone = 15;  // Dead area around drag. Used to cancel drag.

     /**
      * Passed to DTContainer.getDockTargetAt when looking for a target under the pointer.
      */
     private static final float fDockSensitivity = 0.15f;
     private static final int fDragSensitivity = 2;
     /**
      * Static flag. It is false from drag start until the pointer first leaves the dead zone, so
      * nothing is drawn or erased for small movements, and true once the outline is being drawn.
      */
     private static       boolean bDraw = true;
     
     DTDockManager(DTViewManager vmArg) {
        fViewManager = vmArg;
        
        fRawOutlineLocation = new Point();
        fRawOutlineSize     = new Dimension();
        fStartLocation      = new Point();
    }

    /**
     * Writes into the existing fOutlineLocation and fOutlineSize objects, so both must be
     * non-null; initDragState sets them first.
     */
    private void setDragOutline(int lx, int ty, int width, int height) {
        fOutlineLocation.x = lx;
        fOutlineLocation.y = ty;
        fOutlineSize.width = width;
        fOutlineSize.height = height;
    }

    /**
     * Draws in XOR mode, so drawing the same shape at the same place a second time erases it, and
     * callers rely on this to remove the previous outline. A TABBED targetMode draws a panel shape
     * with a tab at the bottom; any other mode draws a plain rectangle.
     */
    private void drawDragOutline(int targetMode) {
        Point pt = null;
        final Point loc = new Point(fOutlineLocation.x, fOutlineLocation.y);

        // On Windows the points are converted to screen coordinates for
        // NativeJava.drawScreenPolygon; elsewhere they stay in fDTContainer coordinates for
        // Graphics.drawPolygon.
        if(PlatformInfo.isWindows())
            pt = MWUtils.mapFromComponentToScreen(loc, fDTContainer);
        else
            pt = loc;

        Graphics graphics = fDTContainer.getGraphics();

        graphics.setXORMode(Color.gray);

        if(targetMode == DTDockTarget.TABBED) {
            final int size = 9;
            int[] x = new int[size];
            int[] y = new int[size];

            final int tab_width  = 70;  // Width of tab
            final int tab_height = 20;   // Height of tab
            final int slant    = 4;
            final int tab_offset = 10;  // From left side

            // Traces the body clockwise with a tab cut into the bottom edge. For pt (0,0) and size
            // 200x100 the points are (0,0), (200,0), (200,80), then the tab (80,80), (76,100),
            // (14,100), (10,80), then (0,80) and back to (0,0).
            x[0] = pt.x;            
            y[0] = pt.y;
                                       
            x[1] = pt.x + fOutlineSize.width;
            y[1] = pt.y;
                                       
            x[2] = pt.x + fOutlineSize.width;
            y[2] = pt.y + fOutlineSize.height - tab_height;


            x[3] = pt.x + tab_offset + tab_width;
            y[3] = y[2];
                        
            x[4] = pt.x + tab_offset + tab_width - slant;
            y[4] = y[2] + tab_height;

            x[5] = pt.x + tab_offset + slant;
            y[5] = y[4];

            x[6] = pt.x + tab_offset;
            y[6] = y[5] - tab_height;

            x[7] = pt.x;
            y[7] = y[6];

            x[8] = x[0];
            y[8] = y[0];

            // Three passes, each shifted one pixel up and left before drawing, give a line three
            // pixels thick; even the first pass is already offset by -1.
            for(int i = 0; i < 3; ++i) {
                for(int ii = 0; ii < x.length; ++ii) {
                    x[ii]--;
                    y[ii]--;
                }
                if(PlatformInfo.isWindows()) {
                    NativeJava.drawScreenPolygon(x, y);
                }
                else {
                    graphics.drawPolygon(x, y, x.length);
                }
            }
        }
        else {
            final int size = 5;
            int[] x = new int[size];
            int[] y = new int[size];

            x[0] = pt.x;            
            y[0] = pt.y;
                                       
            x[1] = pt.x + fOutlineSize.width;
            y[1] = pt.y;
                                       
            x[2] = pt.x + fOutlineSize.width;
            y[2] = pt.y + fOutlineSize.height;
                                       
            x[3] = pt.x;
            y[3] = pt.y + fOutlineSize.height;
                                       
            x[4] = x[0];             
            y[4] = y[0];
            
            // Same three-pass thickening as the tabbed shape: for a rectangle at (100,50) the
            // passes start at (99,49), (98,48) and (97,47).
            for(int i = 0; i < 3; ++i) {
                for(int ii = 0; ii < x.length; ++ii) {
                    x[ii]--;
                    y[ii]--;
                }
                if(PlatformInfo.isWindows()) {                
                    NativeJava.drawScreenPolygon(x, y);
                }
                else {
                    graphics.drawPolygon(x, y, x.length);
                }
            }
        }
        
        // Releases the Graphics taken from fDTContainer.getGraphics for this one drawing.
        graphics.dispose();
    }

    /**
     * Starts a move drag from pointer (x, y). It requires fDockSource to be set, resets both drop
     * states to NODOCK and seeds the outline from the source's location and size.
     */
    private void initDragState(int x, int y) {
        fDragMode = DRAGMOVE;

        fStartLocation.x = x;
        fStartLocation.y = y;

        fDropState = DTDockTarget.NODOCK;
        fLastDropState = DTDockTarget.NODOCK;

        // Start the outline at the dock source's location and size.
        fOutlineLocation = fDockSource.getOutlineLocation();
        fOutlineSize = fDockSource.getSize();
        setDragOutline(fOutlineLocation.x, fOutlineLocation.y, fOutlineSize.width, fOutlineSize.height);

        // The raw outline gets its own copy of the values, so later snapping changes only
        // fOutlineLocation and fOutlineSize.
        fRawOutlineLocation.x = fOutlineLocation.x;
        fRawOutlineLocation.y = fOutlineLocation.y;
        fRawOutlineSize.width = fOutlineSize.width;
        fRawOutlineSize.height = fOutlineSize.height;

        // Seeding the previous position with the start point makes the first movement delta zero.
        fOldX = x;
        fOldY = y;
    }

    /**
     * Shows the status hint for a drop state; a state not listed leaves the text empty.
     */
    private void updateFlyby(int dropState) {
        String flyBy = "";
        switch(dropState) {
            case DTDockTarget.NODOCK:
                flyBy = sRes.getString("status.MovetoBorder");
                break;
            case DTDockTarget.NORTH:
                flyBy = sRes.getString("status.ReleasetoNorth");
                break;
            case DTDockTarget.SOUTH:
                flyBy = sRes.getString("status.ReleasetoSouth");
                break;
            case DTDockTarget.EAST:
                flyBy = sRes.getString("status.ReleasetoEast");
                break;
            case DTDockTarget.WEST:
                flyBy = sRes.getString("status.ReleasetoWest");
                break;
            case DTDockTarget.TABBED:
                flyBy = sRes.getString("status.ReleasetoTab");
                break;
            case DTDockTarget.EXTERNAL:
                flyBy = sRes.getString("status.ReleasetoOutside");
                break;
        }

        if(fDockSource != null)
            fDockSource.getDTContainer().setStatusText(flyBy);
    }

    /**
     * Finds the dock target under (x, y), given in srcComponent coordinates, and sets fDropState;
     * only the first container in the view manager's list is examined. If the point is outside
     * that container or its frame is not active, the result is a new DTExternalTarget with state
     * EXTERNAL. Inside the container, a target the source rejects is still returned, but with
     * state NODOCK.
     */
    private DTDockTarget findDockTargetandDropState(Component srcComponent, int x, int y) {
        int i;
        Vector v = null;
        Point pt = null;
        DTDockTarget target = null;

        boolean bExternal = false;

        v = fViewManager.getDTContainerList();

        for(i = 0; i < v.size(); ++i) {

            if(i >= 1)
                break;

            Object o = v.elementAt(i);
            DTContainer container = (DTContainer)o;

            pt = MWUtils.mapFromComponentToComponent(new Point(x,y), srcComponent, container);

            MJFrame panelframe = container.getContainingFrame();
            Dimension dim = container.getSize();
            // The bounds test is inclusive, so a point exactly on the right or bottom edge counts
            // as inside.
            if(false == panelframe.isFrameActive() ||
               pt.x < 0 || pt.x > dim.width  ||
               pt.y < 0 || pt.y > dim.height) {

                bExternal = true;
                continue;
            }

            target = container.getDockTargetAt(pt, fDockSensitivity);

            if(target != null && fDockSource.rejectDockTarget(target) == false) {
                fDockTarget = target;
                fDropState  = target.getDropState();
                break;
            }
            else {
                fDropState  = DTDockTarget.NODOCK;
            }
        }

        if(bExternal == true && (target == null || fDropState == DTDockTarget.NODOCK)) {
            target = new DTExternalTarget(fViewManager);
            fDropState = DTDockTarget.EXTERNAL;
        }

        return target;
    }

    /**
     * The frame methods wrap external-frame pointer notifications in a MouseEvent whose source is
     * the frame and whose id, time and modifiers are 0, so they follow the same paths as real
     * mouse events.
     */
    public void frameEntered(DTExternalFrame theFrame, int x, int y) {
        mouseEntered(new MouseEvent(theFrame, 0, 0, 0, x, y, 0, false) );
    }

    public void framePressed(DTExternalFrame theFrame, int x, int y) {
        mousePressed(new MouseEvent(theFrame, 0, 0, 0, x, y, 0, false) );
    }

    public void frameDragged(DTExternalFrame theFrame, int x, int y) {
        mouseDragged(new MouseEvent(theFrame, 0, 0, 0, x, y, 0, false) );
    }

    public void frameReleased(DTExternalFrame theFrame, int x, int y) {
        mouseReleased(new MouseEvent(theFrame, 0, 0, 0, x, y, 0, false) );
    }

    public void frameExited(DTExternalFrame theFrame, int x, int y) {
        mouseExited(new MouseEvent(theFrame, 0, 0, 0, x, y, 0, false) );
    }

    public void mouseClicked(MouseEvent e) {}

    /**
     * While idle, remembers the dock source under the pointer so later press, move and exit events
     * can show hints for it.
     */
    public void mouseEntered(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        Component component = e.getComponent();

        if(fDragMode == DRAGNONE) {
            fDockSource = DTDockSource.dockSourceFactory(component, x, y);
            if(fDockSource != null && fDockSource.isDragHotspot(x, y) )
                fDockSource.getDTContainer().setStatusText(sRes.getString("status.toMove"));
        }
    }

    public void mousePressed(MouseEvent e) {
        if(fDockSource != null) {
            if(fDragMode == DRAGNONE && fDockSource.isDragHotspot(e.getX(), e.getY()))
                fDockSource.getDTContainer().setStatusText(sRes.getString("status.BeginDrag"));
        }
    }

    public void mouseMoved(MouseEvent e) {
        if(fDockSource != null) {
            if(fDragMode == DRAGNONE) {
                if(fDockSource.isDragHotspot(e.getX(), e.getY()))
                    fDockSource.getDTContainer().setStatusText(sRes.getString("status.HeretoMove"));
                else
                    fDockSource.getDTContainer().setStatusText(sRes.getString("status.Ready"));
            }
        }
    }

    public void mouseExited(MouseEvent e) {
        if(fDockSource != null)
            if(fDragMode == DRAGNONE)
                fDockSource.getDTContainer().setStatusText(sRes.getString("status.Ready"));
    }

    /**
     * Handles the whole drag. The first event only creates the source and initialises state. Later
     * events within fDeadZone of the start are ignored until the outline has appeared once. Each
     * processed event erases the old outline, moves or snaps the new one and redraws it.
     */
    public void mouseDragged(MouseEvent e) {
        int x, y;

        x = e.getX();
        y = e.getY();

        if(fDragMode == DRAGNONE) {  
            bDraw = false;
            fDockSource = DTDockSource.dockSourceFactory(e.getComponent(), x, y);
            if(fDockSource != null) {
                fDTContainer = fDockSource.getDTContainer();
                initDragState(x, y);
            }
        }
        else {
            // The early return also skips updating fOldX and fOldY, so when the pointer first
            // leaves the dead zone the outline jumps by the whole movement since the start.
            // Example: with the start at (100,100), the pointer at (110,110) is ignored, and at
            // (120,100) the outline moves 20 to the right.
            if(Math.abs(x - fStartLocation.x) < fDeadZone && 
               Math.abs(y - fStartLocation.y) < fDeadZone &&
               bDraw == false)
                return;

            // Shows the hint for the drop state found on the previous event, before the new state
            // is computed.
            updateFlyby(fDropState);

            // The previous outline is erased only if one was drawn; the first event past the dead
            // zone just turns drawing on.
            if(bDraw == true)  // Removes outline
               drawDragOutline(fLastDropState);
            else
                bDraw = true;
        }

        if(fDragMode == DRAGMOVE) {
            // Move (with snapping) in the direction of the current motion.
            fOutlineLocation.x += (x - fOldX);
            fOutlineLocation.y += (y - fOldY);

            // The raw location follows the pointer exactly, so leaving a target restores the
            // unsnapped outline at the right place.
            fRawOutlineLocation.x += (x - fOldX);
            fRawOutlineLocation.y += (y - fOldY);

            fDockTarget = findDockTargetandDropState(e.getComponent(), x, y);
            if(fDockTarget != null && fDropState != DTDockTarget.NODOCK) {
                // Snaps the outline to the target's docking outline, computed from the source size
                // and the raw position.
                Rectangle r = fDockTarget.getDockingOutline(fDockSource.getSize(), fDropState, 
                                                             fRawOutlineLocation.x, fRawOutlineLocation.y, fDTContainer);
                setDragOutline(r.x, r.y, r.width, r.height);
            }
            else if (fLastDropState != DTDockTarget.NODOCK)
            {
                // Leaving a target restores the raw location and size; with no target before or
                // now, the outline simply keeps the moved location.
                setDragOutline(fRawOutlineLocation.x, fRawOutlineLocation.y, fRawOutlineSize.width, fRawOutlineSize.height);
            }
        }

        // Drawn with fDropState, which then becomes fLastDropState so the next event erases the
        // same shape.
        if(bDraw == true)
            drawDragOutline(fDropState);

        fOldX = x;
        fOldY = y;

        fLastDropState = fDropState;
    }
 
    /**
     * Ends any drag and always returns to DRAGNONE; a drag whose outline never appeared docks
     * nothing.
     */
    public void mouseReleased(MouseEvent e) {
        int x, y;

        x = e.getX();
        y = e.getY();

        if(fDragMode == DRAGMOVE && bDraw == true) {
             // Erases the last outline. Docking needs at least fDeadZone (15) pixels of movement
             // along either axis and a drop state other than NODOCK, and EXTERNAL counts as a
             // drop. A release 10 right and 14 down from the start does not dock; one 15 to the
             // right does.
             drawDragOutline(fLastDropState);

             // Dock only if released outside the dead zone on a dock target
             if((Math.abs(x - fStartLocation.x) >= fDeadZone || Math.abs(y - fStartLocation.y) >= fDeadZone) && 
                                 fDropState != DTDockTarget.NODOCK ) {

                 // The outline location is converted to screen coordinates and passed with the
                 // current outline size, which is the snapped size when over a target.
                 Point pt = new Point(fOutlineLocation.x, fOutlineLocation.y);
                 pt = MWUtils.mapFromComponentToScreen(pt, fDTContainer);

                 if(fDockSource != null)
                     fDockSource.getDTContainer().setStatusText(sRes.getString("status.Ready"));

                 fDockSource.dockClients(fDockTarget, fDropState, pt.x, pt.y, fOutlineSize);
             }
         }
         else {
             if(fDockSource != null)
                 fDockSource.getDTContainer().setStatusText(sRes.getString("status.Ready"));
         }
        fDragMode = DRAGNONE;
    }
}
