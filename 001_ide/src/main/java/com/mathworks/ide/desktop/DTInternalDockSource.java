/*
 * Serves as the drag source for a client frame docked inside a container. The outline starts at
 * the frame's location relative to its parent, mapped into the container. A drag starts only where
 * the frame's hit test returns 9, and the frame cannot be dropped onto itself. On a drop, the
 * active client is moved on its own, and nothing happens when there is none.
 */
package com.mathworks.ide.desktop;

import com.mathworks.mwt.MWUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

class DTInternalDockSource extends DTDockSource {

    DTClientFrame fdtcf;

    public DTInternalDockSource(DTClientFrame frame) {
        fdtcf = frame;
        fDTContainer = fdtcf.getDTContainer();
    }

    public Dimension getSize() {
        return ((Component) fdtcf).getSize();
    }

    public Point getOutlineLocation() {

        return MWUtils.mapFromComponentToComponent(
                ((Component) fdtcf).getLocation(),
                ((Component) fdtcf).getParent(),
                fDTContainer);
    }

    public boolean rejectDockTarget(DTDockTarget target) {
        // The frame is also a dock target, so this stops a drop back onto the frame it came from.
        if (target != fdtcf)
            return false;

        return true;
    }

    public boolean isDragHotspot(int xPos, int yPos) {
        if (((DTContainerTarget) fdtcf).HitTest(xPos, yPos, 0.0F) != 9)
            return false;

        return true;
    }

    public void dockClients(DTDockTarget target, int dropState, int translateX, int translateY, Dimension size) {
        DTClient active = fdtcf.getActiveClient();

        if (active != null) {
            // Undock, dock, then activate, so that the client is activated in its new place.
            active.undock(false);
            target.dockClient(active, dropState, translateX, translateY, size);
            active.activate();
        }
    }
}
