package com.mathworks.mwswing.desktop;

import com.mathworks.mwt.MWUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

class DTExternalDockSource extends DTDockSource
{
    DTExternalFrame fdtef;

    /**
     * The source works on the frame's own container, so every undock below removes clients from
     * this frame.
     */
    DTExternalDockSource(DTExternalFrame dtef)
    {
        fdtef = dtef;
        fDTContainer = dtef.getDTContainer();
    }

    /**
     * Get the screen location of the frame mapped into its own container.
     * @return the origin of the frame with respect to fDTContainer.
     */
    Point getOutlineLocation()
    {
        Point origin = new Point(fdtef.getLocation());
        // The frame's location is taken as screen coordinates and mapped into fDTContainer, giving
        // the frame origin relative to its own container.
        origin = MWUtils.mapFromScreenToComponent(origin, fDTContainer);
        return origin;
    }
    
    public Dimension getSize()
    {
        return ((Component)fdtef).getSize();
    }

    boolean rejectDockTarget(DTDockTarget target)
    {
        // A external frame with one client can move it to any container.
        return false;
    }

    boolean isDragHotspot(int x, int y)
    {
        // The entire surface of the external frame qualifies as a hotspot.
        return true;
    }

    void dockClients(DTDockTarget target, int dropState, int x, int y, Dimension size)
    {
        // For drop state 6 treat the current frame as a floating object
        // positioned at (x, y).
        if(dropState == 6) {
            ((Component)fdtef).setLocation(new Point(x, y));
            // break out now since there is effectively nothing docked.
            return;
        }
        
        // For drop state 5 the client frame adds its clients to the target itself.
        if(dropState == 5) {
            // Drop state 5 leaves the client frame where it is and lets it hand its clients to the
            // target; x and y are not passed on.
            fDTContainer.getActiveClient().getClientFrame().addClientsToTarget(target, dropState,
                                                                               size);
        } else {
            
            // Any other drop state moves the active client's frame: it is undocked here first,
            // then docked at the target, so no two containers hold it at once.
            DTClientFrame clientFrame = fDTContainer.getActiveClient().getClientFrame();
            fDTContainer.undockClientFrame(clientFrame, true);
            target.dockClientFrame(clientFrame, dropState, x, y, size);
        }
    }
}
