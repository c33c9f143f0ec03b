/*
 * Tracks a drag that moves docked clients between containers and shows the drag as an outline.
 * Mouse events, and native frame events rewrapped as MouseEvents, pick a DTDockSource under the
 * pointer. The first drag event starts the drag, later drag events move an XOR outline that snaps
 * to a dock target's outline, and release hands the target and drop state to the source to dock.
 * The fields for drag mode, drop states and outline are shared across these calls, and a drag
 * always ends in mouseReleased. Drop state 0 means no target, 6 means outside the container, and
 * other values come from the target. The registered container list is also used to show frames,
 * collect restoration order and undock everything on termination.
 */
package com.mathworks.ide.desktop;

import com.mathworks.mwt.MWFrame;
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

public class DTDockManager implements MouseListener, MouseMotionListener {
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.desktop.resources.RES_Desktop");
    
    private Desktop fDesktop;
    /**
     * Containers in registration order; lookups return the earliest match, and drop-target search
     * examines only the first element.
     */
    private Vector fDTContainers;
    
    /**
     * DRAGNONE between drags; DRAGMOVE from the first drag event that finds a dock source until
     * mouseReleased.
     */
    private int fDragMode = DRAGNONE;
    private static final int DRAGNONE = 0;
    private static final int DRAGMOVE = DRAGNONE + 1;
    private DTDockSource fDockSource;
    private DTDockTarget fDockTarget;
    private DTContainer fDTContainer;
    
    /**
     * fDropState is the state for the outline about to be drawn, and fLastDropState is the state
     * of the outline on screen. The erase call must use fLastDropState to redraw the same shape.
     */
    private int fDropState;
    private int fLastDropState;
    private int fOldX;
    private int fOldY;
    /**
     * The raw outline follows the pointer unsnapped. The drawn outline in fOutlineLocation and
     * fOutlineSize may be snapped to a target and falls back to the raw values when the target is
     * lost.
     */
    private Point fRawOutlineLocation;
    private Dimension fRawOutlineSize;    
    private Point fOutlineLocation;
    private Dimension fOutlineSize;
    private Point fStartLocation;
    
    /**
     * A drag that stays under 15 pixels from its start on both axes draws nothing and docks
     * nothing. For example, start (100,100) and release (110,112) gives deltas 10 and 12, so no
     * dock happens.
     */
    private static final int fDeadZone = 15;
    /**
     * Passed to getDockTargetAt as the fraction used when locating a target within the container.
     */
    private static final float fDockSensitivity = 0.15f;
    private static final int fDragSensitivity = 2;
    
    // delays drawing the first outline of a drag
    private static boolean bDraw = true;
    
    /**
     * fOutlineLocation and fOutlineSize stay null until initDragState assigns them, so
     * setDragOutline and drawDragOutline need a started drag.
     */
    public DTDockManager(Desktop desktop) {
        fDropState = 0;
        fLastDropState = 0;
        fDesktop = desktop;
        fRawOutlineLocation = new Point();
        fRawOutlineSize = new Dimension();
        fStartLocation = new Point();
        fDTContainers = new Vector(5);
    }
    
    public void addDTContainer(DTContainer dtc) {
        fDTContainers.addElement(dtc);
    }
    
    public void removeDTContainer(DTContainer dtc) {
        fDTContainers.removeElement(dtc);
    }
    
    Vector getDTContainerList() {
        return fDTContainers;
    }
    
    /**
     * Walks from the last registered container to the first. It shows each container that has a
     * containing frame and activates that container's active client, if it has one; containers
     * without a frame are skipped.
     */
    void makeAllFramesVisible() {
        for (int i=fDTContainers.size()-1; i>=0; i--) {
            DTContainer dtc = (DTContainer) fDTContainers.elementAt(i);
            DTExternalFrame frame = dtc.getContainingFrame();
            if (frame != null) {
                frame.setVisible(true);
                DTClient client = dtc.getActiveClient();
                if (client != null) {
                    client.activate();
                }
                if (PlatformInfo.isUnix()) {
                    ((Component) frame).repaint();
                }
            }
        }
    }
    
    
    /*
     *  Handle layering of windows for restoring nav-hidden state.
     *    Each container adds its entries to the returned vector.
     */
    Vector getRestorationOrder() {
        Vector regList = new Vector(6);
        
        // Entries are appended in container registration order, each container adding its own.
        for (int i=0; i<fDTContainers.size(); i++) {
            ((DTContainer) fDTContainers.elementAt(i)).getRestorationOrder(regList);
        }
        
        return regList;
    }
    
    /**
     * Visits every container even after one reports 1, so all clients are undocked. It returns 1
     * if any undockAllClients call returned 1, and 0 otherwise, including for an empty list.
     */
    public int terminateNotify() {
        int wasHandled = 0;
        
        for (int i=0; i<fDTContainers.size(); i++) {
            DTContainer dtc = (DTContainer) fDTContainers.elementAt(i);
            int didSomething = dtc.undockAllClients(true);
            if (didSomething == 1) {
                wasHandled = 1;
            }
        }
        
        return wasHandled;
    }
    
    
    /*
     *  Returns a DTContainer with the given containerID, or null if there is none
     */
    public DTContainer getContainerFromID(int id) {
        DTContainer dtc = null;
        
        // dtc is reset to null on each miss so a failed search returns null rather than the last
        // element. With duplicate IDs, the earliest registered container wins.
        for (int i=0; i<fDTContainers.size(); i++) {
            dtc = (DTContainer) fDTContainers.elementAt(i);
            if (id == dtc.getContainerID()) {
                break;
            } else {
                dtc = null;
            }
        }
        
        return dtc;
    }

    /**
     * Writes into the existing outline objects instead of replacing them.
     */
    private void setDragOutline(int x, int y, int width, int height) {
        fOutlineLocation.x = x;
        fOutlineLocation.y = y;
        fOutlineSize.width = width;
        fOutlineSize.height = height;
    }
    
    /**
     * Draws in XOR mode, so drawing the same outline twice erases it. On Windows the point is
     * mapped to screen coordinates and drawn natively; elsewhere it is drawn through the
     * container's Graphics. Each branch draws three nested polygons, and every pass first shifts
     * all points one pixel up and left, giving a band three pixels wide.
     */
    private void drawDragOutline(int drop) {
        Point start = new Point(fOutlineLocation.x, fOutlineLocation.y);
        
        if (PlatformInfo.isWindows()) {
            start = MWUtils.mapFromComponentToScreen(start, fDTContainer);
        }
        
        Component c = (Component) fDTContainer;
        Graphics g = c.getGraphics();
        g.setXORMode(Color.gray);

        // Drop state 5 draws a body with a tab hanging below its lower-left area. For start (0,0)
        // and size 200x100 the points are (0,0), (200,0), (200,80), (80,80), (76,100), (14,100),
        // (10,80), (0,80) and back to (0,0).
        if (drop == 5) {
            int[] xPoints = new int[9];
            int[] yPoints = new int[9];
            int tabWidth = 70;
            int tabHeight = 20;
            // Size of the slant on the bottom edges (don't draw sides perpindicular to top-bottom)
            int skew = 4;
            // Distance from the left edge to the tab
            int tabOffset = 10;

            xPoints[0] = start.x;
            yPoints[0] = start.y;

            xPoints[1] = start.x + fOutlineSize.width;
            yPoints[1] = start.y;

            xPoints[2] = start.x + fOutlineSize.width;
            yPoints[2] = start.y + fOutlineSize.height - tabHeight;
            
            xPoints[3] = start.x + tabOffset + tabWidth;
            yPoints[3] = start.y + fOutlineSize.height - tabHeight;

            xPoints[4] = start.x + tabOffset + tabWidth - skew;
            yPoints[4] = start.y + fOutlineSize.height;
            
            xPoints[5] = start.x + tabOffset + skew;
            yPoints[5] = start.y + fOutlineSize.height;

            xPoints[6] = start.x + tabOffset;
            yPoints[6] = start.y + fOutlineSize.height - tabHeight;

            xPoints[7] = start.x;
            yPoints[7] = start.y + fOutlineSize.height - tabHeight;

            xPoints[8] = start.x;
            yPoints[8] = start.y;

            for (int i=0; i<3; i++) {
                for (int j=0; j<xPoints.length; j++) {
                    xPoints[j]--;
                    yPoints[j]--;
                }
                if (PlatformInfo.isWindows()) {
                    NativeJava.drawScreenPolygon(xPoints, yPoints);
                } else {
                    g.drawPolygon(xPoints, yPoints, xPoints.length);
                }
            }
        } else {
            // Other states draw a closed rectangle; the fifth point repeats the first to close it.
            int[] xPoints = new int[5];
            int[] yPoints = new int[5];
            
            xPoints[0] = start.x;
            yPoints[0] = start.y;
            
            xPoints[1] = start.x + fOutlineSize.width;
            yPoints[1] = start.y;

            xPoints[2] = start.x + fOutlineSize.width;
            yPoints[2] = start.y + fOutlineSize.height;
            
            xPoints[3] = start.x;
            yPoints[3] = start.y + fOutlineSize.height;

            xPoints[4] = start.x;
            yPoints[4] = start.y;

            for (int i=0; i<3; i++) {
                for (int j=0; j<xPoints.length; j++) {
                    xPoints[j]--;
                    yPoints[j]--;
                }
                if (PlatformInfo.isWindows()) {
                    NativeJava.drawScreenPolygon(xPoints, yPoints);
                } else {
                    g.drawPolygon(xPoints, yPoints, xPoints.length);
                }
            }
        }
        // Graphics obtained from getGraphics must be disposed here on every path.
        g.dispose();
    }

    /**
     * Starts DRAGMOVE and records the start point for the dead-zone test. It clears both drop
     * states and seeds the drawn and raw outlines from the source's outline. fOldX and fOldY
     * become the base for the next move delta.
     */
    private void initDragState(int x, int y) {
        fDragMode = DRAGMOVE;
        fStartLocation.x = x;
        fStartLocation.y = y;
        fDropState = 0;
        fLastDropState = 0;
        fOutlineLocation = fDockSource.getOutlineLocation();
        fOutlineSize = fDockSource.getSize();
        setDragOutline(fOutlineLocation.x, fOutlineLocation.y, fOutlineSize.width, fOutlineSize.height);
        fRawOutlineLocation.x = fOutlineLocation.x;
        fRawOutlineLocation.y = fOutlineLocation.y;
        fRawOutlineSize.width = fOutlineSize.width;
        fRawOutlineSize.height = fOutlineSize.height;
        fOldX = x;
        fOldY = y;
    }
    
    /**
     * Maps the drop state to a status message key: 1 to 4 are the compass sides, 5 the tab and 6
     * outside. A value outside 0 to 6 leaves an empty message.
     */
    private void updateFlyby(int dropState) {
        String msg = "";
        switch (dropState) {
            case 0:
                msg = sRes.getString("status.MovetoBorder");
                break;
            case 1:
                msg = sRes.getString("status.ReleasetoNorth");
                break;
            case 2:
                msg = sRes.getString("status.ReleasetoSouth");
                break;
            case 3:
                msg = sRes.getString("status.ReleasetoEast");
                break;
            case 4:
                msg = sRes.getString("status.ReleasetoWest");
                break;
            case 5:
                msg = sRes.getString("status.ReleasetoTab");
                break;
            case 6:
                msg = sRes.getString("status.ReleasetoOutside");
                break;
        }
        
        if (fDockSource != null) {
            fDockSource.getDTContainer().setStatusText(msg);
        }
    }
    
    /**
     * Only the first container is examined because of the i<1 bound. The point is mapped into that
     * container. If the container's frame is active and the point lies within its size, the target
     * there is asked for. A null or rejected target sets state 0, and a rejected target is still
     * returned. An accepted target also sets fDockTarget and takes its own drop state.
     */
    private DTDockTarget findDockTargetandDropState(Component c, int x, int y) {
        DTDockTarget target = null;
        
        int outOfBounds = 0;
        Point p = new Point(x, y);
        for (int i=0; i<fDTContainers.size() && i<1; i++)  {
            DTContainer dtc = (DTContainer) fDTContainers.elementAt(i);
            p = MWUtils.mapFromComponentToComponent(p, c, dtc);
            MWFrame frame = dtc.getContainingFrame();
            Dimension dimension = ((Component)dtc).getSize();
            if (frame.isFrameActive() && p.x >= 0 && p.x <= dimension.width
                    && p.y >= 0 && p.y <= dimension.height) {
                target = dtc.getDockTargetAt(p, fDockSensitivity);
                if (target != null && !fDockSource.rejectDockTarget(target)) {
                    fDockTarget = target;
                    fDropState = fDockTarget.getDropState();
                } else {
                    fDropState = 0;
                }
                break;
            } else {
                outOfBounds = 1;
            }
        }
                
        // An inactive frame or a point outside the container yields a new DTExternalTarget with
        // state 6. With no containers, null is returned and fDropState is left unchanged.
        if (outOfBounds == 1) {
            if (target == null || fDropState == 0) {
                target = new DTExternalTarget(fDesktop);
                fDropState = 6;
            }
        }
        return target;
    }
    
    /**
     * Each frame* method wraps the given coordinates in a MouseEvent whose source is the frame, so
     * getComponent in the handler returns that frame.
     */
    public void frameEntered(DTExternalFrame source, int x, int y) {
        MouseEvent e = new MouseEvent(source, 0, 0, 0, x, y, 0, false);
        mouseEntered(e);
    }
    
    public void framePressed(DTExternalFrame source, int x, int y) {
        MouseEvent e = new MouseEvent(source, 0, 0, 0, x, y, 0, false);
        mousePressed(e);
    }
    
    public void frameDragged(DTExternalFrame source, int x, int y) {
        MouseEvent e = new MouseEvent(source, 0, 0, 0, x, y, 0, false);
        mouseDragged(e);
    }
    
    public void frameReleased(DTExternalFrame source, int x, int y) {
        MouseEvent e = new MouseEvent(source, 0, 0, 0, x, y, 0, false);
        mouseReleased(e);
    }
    
    public void frameExited(DTExternalFrame source, int x, int y) {
        MouseEvent e = new MouseEvent(source, 0, 0, 0, x, y, 0, false);
        mouseExited(e);
    }
    
    /**
     * Acts only between drags. It picks the dock source under the pointer and keeps it for the
     * other handlers, then shows the move hint when the pointer is on its drag hotspot.
     */
    public void mouseEntered(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        Component c = e.getComponent();

        if (fDragMode == DRAGNONE) {
            fDockSource = DTDockSource.dockSourceFactory(c, x, y);                        
            if (fDockSource != null) {
                if (fDockSource.isDragHotspot(x, y)) {
                    fDockSource.getDTContainer().setStatusText(sRes.getString("status.toMove"));
                }
            }
        }
    }
    
    /**
     * Only updates status text; the drag itself starts on the first mouseDragged, not on press.
     */
    public void mousePressed(MouseEvent e) {
        if (fDockSource != null && fDragMode == DRAGNONE) {
            if (fDockSource != null) {
                if (fDockSource.isDragHotspot(e.getX(), e.getY())) {
                    fDockSource.getDTContainer().setStatusText(sRes.getString("status.BeginDrag"));
                }
            }
        }
    }
    
    /**
     * Clears the status text when the pointer leaves the hotspot, so the hint does not linger.
     */
    public void mouseMoved(MouseEvent e) {
        if (fDockSource != null && fDragMode == DRAGNONE) {
            if (fDockSource != null) {
                if (fDockSource.isDragHotspot(e.getX(), e.getY())) {
                    fDockSource.getDTContainer().setStatusText(sRes.getString("status.HeretoMove"));
                } else {
                    fDockSource.getDTContainer().setStatusText(null);
                }
            }
        }
    }
    
    public void mouseClicked(MouseEvent e) {
    }
    
    public void mouseExited(MouseEvent e) {
        if (fDockSource != null && fDragMode == DRAGNONE) {
            if (fDockSource != null) {
                fDockSource.getDTContainer().setStatusText(null);
            }
        }
    }
    
    /**
     * The first event picks the source and calls initDragState with bDraw false, so nothing is
     * drawn yet and the move delta below is 0. If no source is found, the mode stays DRAGNONE and
     * the event only clears bDraw.
     */
    public void mouseDragged(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();

        if (fDragMode == DRAGNONE) {
            bDraw = false;
            fDockSource = DTDockSource.dockSourceFactory(e.getComponent(), x, y);
            if (fDockSource != null) {
                fDTContainer = fDockSource.getDTContainer();
                initDragState(x, y);
            }
        } else {
            // Until the pointer first leaves the dead zone, events return early. Once an outline
            // has been drawn, returning inside the zone keeps it drawn.
            if (Math.abs(x - fStartLocation.x) < fDeadZone && Math.abs(y - fStartLocation.y) < fDeadZone) {
                if (!bDraw) {
                    return;
                }
            }
            
            updateFlyby(fDropState);
            // On the first event outside the dead zone nothing is on screen to erase, so bDraw is
            // only switched on and the outline is drawn below.
            if (bDraw) {
                drawDragOutline(fLastDropState);
            } else {
                bDraw = true;
            }
            
        }
        
        if (fDragMode == DRAGMOVE) {
            // Both outlines move by the pointer delta since the last event, so the raw outline
            // tracks the pointer even while the drawn one is snapped.
            fOutlineLocation.x += (x - fOldX);
            fOutlineLocation.y += (y - fOldY);
            fRawOutlineLocation.x += (x - fOldX);
            fRawOutlineLocation.y += (y - fOldY);
            fDockTarget = findDockTargetandDropState(e.getComponent(), x, y);
            // Without a usable target, a previously snapped outline reverts to the raw outline. An
            // already raw outline simply keeps its moved position.
            if (fDockTarget == null || fDropState == 0) {
                if (fLastDropState != 0) {
                    setDragOutline(fRawOutlineLocation.x, fRawOutlineLocation.y, fRawOutlineSize.width, fRawOutlineSize.height);
                }
            } else {
                Rectangle r;
                // The target computes the snapped rectangle from the source's size, the drop state
                // and the raw location.
                r = fDockTarget.getDockingOutline(fDockSource.getSize(), fDropState, fRawOutlineLocation.x, fRawOutlineLocation.y, fDTContainer);
                setDragOutline(r.x, r.y, r.width, r.height);
            }
        }
        
        if (bDraw) {
            drawDragOutline(fDropState);
        }
        // Saved for the next delta and, through fLastDropState, for erasing this outline on the
        // next event or on release.
        fOldX = x;
        fOldY = y;
        fLastDropState = fDropState;
    }
    
    public void mouseReleased(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();

        // Erase the last outline first. Docking needs a move out of the dead zone and a nonzero
        // drop state, and the outline location is converted to screen coordinates for dockClients.
        if (fDragMode == DRAGMOVE && bDraw) {
            // If bDraw is false no outline was drawn, because the pointer never left the dead
            // zone. In that case only the status text is cleared.
            drawDragOutline(fLastDropState);
            if (Math.abs(x - fStartLocation.x) >= fDeadZone || Math.abs(y - fStartLocation.y) >= fDeadZone) {
                if (fDropState != 0) {
                    Point p = new Point(fOutlineLocation.x, fOutlineLocation.y);
                    p = MWUtils.mapFromComponentToScreen(p, fDTContainer);
                    if (fDockSource != null) {
                        fDockSource.getDTContainer().setStatusText(null);
                    }
                    fDockSource.dockClients(fDockTarget, fDropState, p.x, p.y, fOutlineSize);
                    // Runs only after a dock, so the desktop refreshes dock paths from the new
                    // layout.
                    fDesktop.updateDockPaths();
                }
            }
        } else {
            if (fDockSource != null) {
                fDockSource.getDTContainer().setStatusText(null);
            }
        }
        // Always ends the drag; fDockSource is kept for later hover events, and bDraw is cleared
        // again when the next drag starts.
        fDragMode = DRAGNONE;
    }

}
