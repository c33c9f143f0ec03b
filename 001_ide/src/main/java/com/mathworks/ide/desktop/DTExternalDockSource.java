/*
 * Serves as the drag source when a whole external frame is dragged. It reports the frame's size
 * and its screen location mapped into the frame's container for the drag outline, accepts every
 * target and treats every point as a drag hotspot. On a drop, state 6 (the state DTExternalTarget
 * reports) only moves the frame, while state 5 and all other states hand the active client frame
 * to the target.
 */
package com.mathworks.ide.desktop;

import com.mathworks.mwt.MWUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

class DTExternalDockSource extends DTDockSource {

    DTExternalFrame fdtef;

    public DTExternalDockSource(DTExternalFrame frame) {
        fdtef = frame;
        // The container is captured once, at construction.
        fDTContainer = fdtef.getDTContainer();
    }

    public boolean rejectDockTarget(DTDockTarget target) {
        return false;
    }

    public Point getOutlineLocation() {
        // A top-level frame's location is in screen coordinates, so it is mapped into the
        // container's coordinates, where the outline is drawn.
        return MWUtils.mapFromScreenToComponent(
                ((Component) fdtef).getLocation(),
                fDTContainer);
    }

    public Dimension getSize() {
        return ((Component) fdtef).getSize();
    }

    public boolean isDragHotspot(int x, int y) {
        return true;
    }

    public void dockClients(DTDockTarget target, int dropState, int x, int y, Dimension size) {
        if (dropState == 6) {
            ((Component) fdtef).setLocation(new Point(x, y));
        } else if (dropState == 5) {
            fDTContainer.getActiveClient().getClientFrame().addClientsToTarget(target, dropState, size);
        } else {
            DTClientFrame cf = fDTContainer.getActiveClient().getClientFrame();

            // Undock first so the client frame has left this container before the target takes it.
            fDTContainer.undockClientFrame(cf, true);

            target.dockClientFrame(cf, dropState, x, y, size);
        }
    }
}
