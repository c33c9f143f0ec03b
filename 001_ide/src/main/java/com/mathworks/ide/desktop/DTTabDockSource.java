/*
 * Serves as the drag source when a client frame is dragged by its tab. The outline location and
 * size come from the client frame, mapped into its container, and no target is rejected. On a
 * drop, only the active client moves: it is undocked, docked into the target and then activated.
 * Nothing happens when there is no active client.
 */
package com.mathworks.ide.desktop;

import com.mathworks.mwt.MWUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

class DTTabDockSource extends DTDockSource {

    DTClientFrame fdtcf;

    public DTTabDockSource(DTClientFrame frame) {
        fdtcf = frame;
        fDTContainer = fdtcf.getDTContainer();
    }

    public Point getOutlineLocation() {

        return MWUtils.mapFromComponentToComponent(
                ((Component) fdtcf).getLocation(),
                ((Component) fdtcf).getParent(),
                fDTContainer);
    }

    public Dimension getSize() {
        return ((Component) fdtcf).getSize();
    }

    public boolean rejectDockTarget(DTDockTarget target) {
        // Unlike DTInternalDockSource, this source allows a drop back onto its own frame.
        return false;
    }

    public void dockClients(DTDockTarget target, int dropState, int translateX, int translateY, Dimension size) {
        DTClient active = fdtcf.getActiveClient();
        if (active != null) {
            active.undock(false);
            target.dockClient(active, dropState, translateX, translateY, size);
            active.activate();
        }
    }
}
