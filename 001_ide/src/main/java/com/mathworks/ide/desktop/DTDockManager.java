/*
 * Runs drag-and-dock for the desktop. It keeps the list of containers and listens to the mouse,
 * and the frameXxx methods wrap external-frame coordinates so they pass through the same handlers.
 * Entering or dragging a component picks a DTDockSource through DTDockSource.dockSourceFactory and
 * updates that container's status text. A drag arms a move on its first event, then, past a
 * 15-pixel dead zone, looks up a dock target and drop state and redraws an XOR outline; release
 * erases the outline and asks the source to dock its clients. The drop states these methods share
 * are 0 none, 1 north, 2 south, 3 east, 4 west, 5 tab and 6 outside.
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

public class DTDockManager implements MouseListener, MouseMotionListener
{
    /**
     * Status texts for hovering and for each drop state come from this bundle; a missing key makes
     * getString throw MissingResourceException.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.desktop.resources.RES_Desktop");

    private Desktop fDesktop;
    // used to store all the container instances in the desktop.
    private Vector fDTContainers;
    /**
     * DRAGNONE until a drag event finds a dock source, then DRAGMOVE until the mouse is released.
     */
    private int fDragMode = DRAGNONE;
    private final static int DRAGNONE = 0;
    private final static int DRAGMOVE = 1;
    private DTDockSource fDockSource;
    private DTDockTarget fDockTarget;
    private DTContainer fDTContainer;
    /**
     * fDropState comes from the latest target search, while fLastDropState is the state the
     * outline now on screen was drawn with, so passing it to drawDragOutline repeats the same
     * shape and erases it.
     */
    private int fDropState = 0;
    private int fLastDropState = 0; // used for drawing the XOR rectangle
    /**
     * Pointer position of the last handled drag event; each drag moves both outlines by the
     * difference from it.
     */
    private int fOldX, fOldY;
    /**
     * The raw outline follows the pointer from the source's own outline, while fOutlineLocation
     * and fOutlineSize are what gets drawn and may be replaced by a target's docking outline.
     */
    private Point fRawOutlineLocation;       // as supplied by the X,Y of drag
    private Dimension fRawOutlineSize;
    private Point fOutlineLocation;
    private Dimension fOutlineSize;
    /**
     * Pointer position when the drag started, used for the dead-zone tests in mouseDragged and
     * mouseReleased.
     */
    private Point fStartLocation;
    
    private final static int fDeadZone = 15;           // how many pixels can the mouse move before drags start
    private final static float fDockSensitivity = 0.15f; // how far into the target region to dock
    private final static int fDragSensitivity = 2;

    /**
     * Static, so it is shared by every manager; it is false from the start of a drag until the
     * first outline is drawn, telling mouseDragged there is nothing on screen to erase yet.
     */
    private static boolean bDraw = true;

    public DTDockManager(Desktop dt)
    {
        fDesktop = dt;
        fRawOutlineLocation = new Point();
        fRawOutlineSize = new Dimension();
        fStartLocation = new Point();
        fDTContainers = new Vector(5);
    }

    public void addDTContainer(DTContainer dtc)
    {
        fDTContainers.addElement(dtc);
    }

    public void removeDTContainer(DTContainer dtc)
    {
        fDTContainers.removeElement(dtc);
    }

    Vector getDTContainerList()
    {
        return fDTContainers;
    }

    void makeAllFramesVisible()
    {
        DTClient dtc = null;
        DTContainer dtcontainer = null;
        // Walks the list from last to first, showing each container's frame and activating its
        // active client; containers without a frame are skipped.
        for (int index = fDTContainers.size() - 1; index >= 0; index--)
        {
            dtcontainer = (DTContainer)fDTContainers.elementAt(index);
            DTExternalFrame fEF = dtcontainer.getContainingFrame();
            if (fEF != null)
            {
                fEF.setVisible(true);
                dtc = dtcontainer.getActiveClient();
                if (dtc != null)
                {
                    dtc.activate();
                }
                if (PlatformInfo.isUnix()) { ((Component)fEF).repaint(); } // graceful repaint
            }
        }
    }

    /**
     * Return a vector of DTDockPaths collected from all containers.
     * 
     * @return a vector of DTDockPath objects
     */ 
    Vector getRestorationOrder()
    {
        // Each container appends its own paths into this one vector, so the result follows the
        // order containers were registered.
        Vector DTDockPathList = new Vector(6);
        for (int ii = 0; ii < fDTContainers.size(); ii++)
        {
            ((DTContainer)fDTContainers.elementAt(ii)).getRestorationOrder(DTDockPathList);
        }
        return DTDockPathList;
    }


    /**
     * Terminate all the containers in the desktop. 
     * 
     * @return 1 if undocking any of the containers returned 1, otherwise 0
     */
    public int terminateNotify()
    {
        int rc = 0;
        DTContainer dtcontainer = null;
        // The loop does not stop at the first 1, so every container is asked to undock its
        // clients.
        for (int index = 0; index < fDTContainers.size(); index++)
        {
            dtcontainer = (DTContainer)fDTContainers.elementAt(index);
            if (dtcontainer.undockAllClients(true) == 1)
            {
                rc = 1;
            }
        }
        return rc;
    }

    public DTContainer getContainerFromID(int ID)
    {
        DTContainer dtcontainer = null;
        // Linear search: the first container with a matching ID wins, and the else branch clears
        // the variable so that no match, or an empty list, returns null.
        for (int index = 0; index < fDTContainers.size(); index++)
        {
            dtcontainer = (DTContainer)fDTContainers.elementAt(index);
            if (ID == dtcontainer.getContainerID())
            {
                break;
            }
            else
            {
                dtcontainer = null;
            }
        }
        return dtcontainer;
    }

    private void setDragOutline(int x, int y, int w, int h)
    {
        // Writes into the existing Point and Dimension objects rather than replacing them.
        fOutlineLocation.x = x;
        fOutlineLocation.y = y;
        fOutlineSize.width = w;
        fOutlineSize.height = h;
    }

    private void drawDragOutline(int dropstate)
    {
        Point P = new Point(fOutlineLocation.x, fOutlineLocation.y);
        Point pt= null;

        // On Windows the points are mapped to screen coordinates because
        // NativeJava.drawScreenPolygon draws on the screen; elsewhere g.drawPolygon takes the
        // container's own coordinates.
        if (PlatformInfo.isWindows())
        {
            pt = MWUtils.mapFromComponentToScreen(P, fDTContainer);
        }
        else
        {
            pt = P;
        }

        Component c = (Component)fDTContainer;
        Graphics g = c.getGraphics();

        // In XOR mode, drawing the same polygon a second time restores the pixels, which is how
        // each outline is erased.
        g.setXORMode(Color.gray);

        // drop state 5 is a tab drop: draw the outline with a tab shape at the bottom
        if (dropstate == 5)
        {
            int xPoints[] = new int[9];
            int yPoints[] = new int[9];

            // Tab shape: the body stops 20 pixels above the bottom, and a 70-pixel tab starting 10
            // pixels from the left slants 4 pixels inward on each side. For an outline at (100,50)
            // sized 200x150, the points run (100,50), (300,50), (300,180), (180,180), (176,200),
            // (114,200), (110,180), (100,180) and back to (100,50).
            int width = 70;
            int height = 20;
            int slant = 4;
            int offset = 10;

            xPoints[0] = pt.x; yPoints[0] = pt.y;
            xPoints[1] = pt.x + fOutlineSize.width; yPoints[1] = pt.y;

            xPoints[2] = pt.x + fOutlineSize.width; yPoints[2] = pt.y + fOutlineSize.height - height;
            xPoints[3] = pt.x + offset + width; yPoints[3] = pt.y + fOutlineSize.height - height;

            xPoints[4] = pt.x + offset + width - slant; yPoints[4] = pt.y + fOutlineSize.height;
            xPoints[5] = pt.x + offset + slant; yPoints[5] = pt.y + fOutlineSize.height;
            xPoints[6] = pt.x + offset; yPoints[6] = pt.y + fOutlineSize.height - height;

            xPoints[7] = pt.x; yPoints[7] = pt.y + fOutlineSize.height - height;
            xPoints[8] = pt.x; yPoints[8] = pt.y;

            // Three passes each shift every point one pixel up and left before drawing, giving a
            // 3-pixel-thick outline at offsets -1, -2 and -3; there is no pass at offset 0.
            for (int ii = 0; ii < 3; ii++)
            {
                for(int jj = 0; jj < xPoints.length; jj++)
                {
                    xPoints[jj]--; yPoints[jj]--;
                }
                if (PlatformInfo.isWindows())
                {
                    NativeJava.drawScreenPolygon(xPoints, yPoints);
                }
                else
                {	g.drawPolygon(xPoints, yPoints, xPoints.length); }
            }
        }
        else
        {
            int xPoints[] = new int[5];
            int yPoints[] = new int[5];

            xPoints[0] = pt.x; yPoints[0] = pt.y;
            xPoints[1] = pt.x + fOutlineSize.width; yPoints[1] = pt.y;
            xPoints[2] = pt.x + fOutlineSize.width; yPoints[2] = pt.y + fOutlineSize.height;
            xPoints[3] = pt.x; yPoints[3] = pt.y + fOutlineSize.height;
            xPoints[4] = pt.x; yPoints[4] = pt.y;

            for (int ii = 0; ii < 3; ii++)
            {
                for(int jj = 0; jj < xPoints.length; jj++)
                {
                    xPoints[jj]--; yPoints[jj]--;
                }
                if (PlatformInfo.isWindows())
                {
                    NativeJava.drawScreenPolygon(xPoints, yPoints);
                }
                else
                {   g.drawPolygon(xPoints, yPoints, xPoints.length); }
            }
        }
        g.dispose();
    }

    /**
     * Arms DRAGMOVE and copies the source's outline into both the drawn and the raw outline. It
     * reads fDockSource, so it must only run after a source has been found.
     */
    private void initDragState(int x, int y)
    {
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
        fOldX = x; fOldY = y;
    }

    private void updateFlyby(int dropstate)
    {
        // An unknown drop state leaves the text empty, and the text is only shown while a dock
        // source exists.
        String FlyText = "";
        switch(dropstate)
        {
        case 0:
            FlyText = sRes.getString("status.MovetoBorder");
            break;
        case 1:
            FlyText = sRes.getString("status.ReleasetoNorth");
            break;
        case 2:
            FlyText = sRes.getString("status.ReleasetoSouth");
            break;
        case 3:
            FlyText = sRes.getString("status.ReleasetoEast");
            break;
        case 4:
            FlyText = sRes.getString("status.ReleasetoWest");
            break;
        case 5:
            FlyText = sRes.getString("status.ReleasetoTab");
            break;
        case 6:
            FlyText = sRes.getString("status.ReleasetoOutside");
            break;
        default:
            break;
        }
        if (fDockSource != null)
        {
            fDockSource.getDTContainer().setStatusText(FlyText);
        }
    }

    private DTDockTarget findDockTargetandDropState(Component c, int x, int y)
    {
        // Maps the pointer from the event's component into the container's coordinates. A target
        // is only searched for while the container's frame is active and the point lies inside it,
        // edges included, and the loop condition i < 1 limits the search to the container at index
        // 0.
        DTDockTarget dockTarget = null;
        boolean computeExternalTarget = false;
        for (int i = 0; i < fDTContainers.size() && i < 1; i++)
        {
            DTContainer dtc = (DTContainer)fDTContainers.elementAt(i);
            Point pt = MWUtils.mapFromComponentToComponent(new Point(x, y), c, dtc);
            MWFrame containingFrame = dtc.getContainingFrame();
            Component component = (Component)dtc;
            Dimension dim = component.getSize();
            if (containingFrame.isFrameActive() && (pt.x >= 0) && (pt.x <= dim.width) && (pt.y >= 0) && (pt.y <= dim.height))
            {
                dockTarget = dtc.getDockTargetAt(pt, fDockSensitivity);

                // A missing or vetoed target gives drop state 0; an accepted one is stored
                // together with its drop state and ends the loop.
                if (dockTarget == null || fDockSource.rejectDockTarget(dockTarget))
                {
                    fDropState = 0;
                }
                else
                {
                    fDockTarget = dockTarget;
                    fDropState = dockTarget.getDropState();
                    break;
                }
            }
            else
            {
                computeExternalTarget = true;
            }

        }

        // The outside target with state 6 is used only when the pointer missed the container or
        // its frame was inactive. A target vetoed inside the container is still returned, but with
        // state 0, which callers treat as no dock.
        if (( computeExternalTarget == true ) && ( dockTarget == null || fDropState == 0))
        {
            dockTarget = new DTExternalTarget(fDesktop);
            fDropState = 6;
        }
        return dockTarget;
    }

    public void frameEntered(DTExternalFrame fEF, int x, int y)
    {
        // The synthetic event carries id, time and modifiers of 0 and the external frame as its
        // source; the handlers read only its component and coordinates.
        mouseEntered( new MouseEvent(fEF, 0, 0, 0, x, y, 0, false));
    }

    public void framePressed(DTExternalFrame fEF, int x, int y)
    {
        mousePressed( new MouseEvent(fEF, 0, 0, 0, x, y, 0, false));
    }

    public void frameDragged(DTExternalFrame fEF, int x, int y)
    {
        mouseDragged(new MouseEvent(fEF, 0, 0, 0, x, y, 0, false));
    }

    public void frameReleased(DTExternalFrame fEF, int x, int y)
    {
        mouseReleased(new MouseEvent(fEF, 0, 0, 0, x, y, 0, false));
    }

    public void frameExited(DTExternalFrame fEF, int x, int y)
    {
        mouseExited(new MouseEvent(fEF, 0, 0, 0, x, y, 0, false));
    }

    public void mouseEntered(MouseEvent e)
    {
        // Only while idle: the source found here, possibly null, is the one that the press, move
        // and exit handlers later report on.
        if (fDragMode == DRAGNONE)
        {
            int x = e.getX();
            int y = e.getY();
            Component c = e.getComponent();

            fDockSource = DTDockSource.dockSourceFactory(c, x, y);
            if (fDockSource != null && fDockSource.isDragHotspot(x, y))
            {
                fDockSource.getDTContainer().setStatusText(sRes.getString("status.toMove"));
            }
        }
    }

    public void mousePressed(MouseEvent e)
    {
        if (fDockSource != null)
        {
            if (fDragMode == DRAGNONE)
            {
                int x = e.getX();
                int y = e.getY();
                if (fDockSource.isDragHotspot(x, y))
                {
                    fDockSource.getDTContainer().setStatusText(sRes.getString("status.BeginDrag"));
                }
            }
        }
    }

    public void mouseMoved(MouseEvent e)
    {
        if (fDockSource != null)
        {
            if (fDragMode == DRAGNONE)
            {
                if (fDockSource.isDragHotspot(e.getX(), e.getY()))
                {
                    fDockSource.getDTContainer().setStatusText(sRes.getString("status.HeretoMove"));
                }
                else
                {
                    fDockSource.getDTContainer().setStatusText(sRes.getString("status.Ready"));
                }
            }
        }
    }

    public void mouseExited(MouseEvent e)
    {
        if (fDockSource != null)
        {
            if (fDragMode == DRAGNONE)
            {
                fDockSource.getDTContainer().setStatusText(sRes.getString("status.Ready"));
            }
        }
    }

    public void mouseDragged(MouseEvent e)
    {
        int x = e.getX();
        int y = e.getY();

        // On the first drag event of a gesture, drawing is held back and a source is looked up.
        // With no source the mode stays DRAGNONE and the next drag event tries again; with one,
        // control falls into the DRAGMOVE block below with zero deltas.
        if (fDragMode == DRAGNONE)
        {
            DTDockManager.bDraw = false;
            fDockSource = DTDockSource.dockSourceFactory(e.getComponent(), x, y);
            if (fDockSource != null)
            {
                fDTContainer = fDockSource.getDTContainer();
                initDragState(x, y);
            }
        }
        else
        {
            // Returning here leaves fOldX and fOldY at the start point, so the first move past the
            // dead zone applies the whole offset. For a start at (100,100), an event at (110,100)
            // returns, and one at (116,100) moves the outline by 16.
            if ((Math.abs(x - fStartLocation.x) < fDeadZone) && (Math.abs(y - fStartLocation.y) < fDeadZone) && (!DTDockManager.bDraw))
            {
                // still inside the dead zone and no outline has been drawn yet
                return;
            }

            // The status text reflects the drop state found on the previous event.
            updateFlyby(fDropState);
            // Erases the outline drawn last time; on the first pass there is none, so drawing is
            // just switched on.
            if (DTDockManager.bDraw)
            {
                drawDragOutline(fLastDropState);
            }
            else
            {
                DTDockManager.bDraw = true;
            }
        }

        if (fDragMode == DRAGMOVE)
        {
            fOutlineLocation.x += (x - fOldX);
            fOutlineLocation.y += (y - fOldY);

            fRawOutlineLocation.x += (x - fOldX);
            fRawOutlineLocation.y += (y - fOldY);

            fDockTarget = findDockTargetandDropState(e.getComponent(), x, y);
            // The target shapes the outline from the source's size and the raw pointer-driven
            // location.
            if (fDockTarget != null && fDropState != 0)
            {
                Rectangle r = fDockTarget.getDockingOutline(fDockSource.getSize(), fDropState, fRawOutlineLocation.x, fRawOutlineLocation.y, fDTContainer);
                setDragOutline(r.x, r.y, r.width, r.height);
            }
            else if (fLastDropState != 0)
            {
                setDragOutline(fRawOutlineLocation.x, fRawOutlineLocation.y, fRawOutlineSize.width, fRawOutlineSize.height);

            }
        }
        if (DTDockManager.bDraw)
        {
            drawDragOutline(fDropState);
        }
        fOldX = x;
        fOldY = y;
        // Remember what was drawn so the next event or the release can erase exactly that shape.
        fLastDropState = fDropState;
    }

    public void mouseReleased(MouseEvent e)
    {
        int x = e.getX();
        int y = e.getY();

        // The last outline is erased only if one was drawn; a drag that never left the dead zone
        // just resets the status text.
        if (fDragMode == DRAGMOVE && DTDockManager.bDraw)
        {
            drawDragOutline(fLastDropState);
            // Docking uses a >= test, matching the < 15 test that starts drawing. A move of
            // exactly 15 pixels both draws the outline and docks.
            if ((Math.abs(x - fStartLocation.x) >= fDeadZone) || (Math.abs(y - fStartLocation.y) >= fDeadZone))
            {
                // If actual dock state can and should be docked.
                if (fDropState != 0)
                {
                    // The outline's top-left corner is mapped to screen coordinates from
                    // fDTContainer on every platform before docking.
                    Point pt = MWUtils.mapFromComponentToScreen(new Point(fOutlineLocation.x, fOutlineLocation.y), fDTContainer);
                    if (fDockSource != null)
                    {
                        fDockSource.getDTContainer().setStatusText(sRes.getString("status.Ready"));
                    }
                    fDockSource.dockClients(fDockTarget, fDropState, pt.x, pt.y, fOutlineSize);
                }
            }
        }
        else
        {
            if (fDockSource != null)
            {
                fDockSource.getDTContainer().setStatusText(sRes.getString("status.Ready"));
            }
        }
        // Every release ends the drag; bDraw keeps its value until the next drag starts.
        fDragMode = DRAGNONE;
    }

    public void mouseClicked(MouseEvent e)
    {
    }


}
