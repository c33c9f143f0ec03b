package com.mathworks.ide.desktop;

import java.awt.Dimension;
import java.awt.Rectangle;

//-----------------------------------------------------------------------------------------

/**
 * A DTExternalTarget is the dock target used when a drop does not go into a visible
 * container. When the client window is dropped, the dock path built from the drop
 * position and size is realized into a container, the client is docked into it and the
 * containing frame is shown.
 */
//-----------------------------------------------------------------------------------------
class DTExternalTarget implements DTDockTarget {
    /**
     * Empty here. The dock methods build their own path from the drop rectangle.
     */
    protected DTDockPath fDockPath;
    protected Desktop fDesktop;

    public DTExternalTarget(Desktop desktop) {
        fDesktop = desktop;
        //sets the dockpath to empty.
        fDockPath = new DTDockPath("");
    }

    public void dockClient(DTClient client, int dropstate, int translateX, int translateY, Dimension size) {
        // A fresh path is built from the drop position and size, then realized into a container
        // titled after the client.
        DTContainer container = new DTDockPath(translateX, translateY, size.width, size.height).realizeDockPath(fDesktop, client.getTitle());
        container.dockClient(client, dropstate, translateX, translateY, size);
        // The frame is shown only after the client is in it.
        container.getContainingFrame().setVisible(true);
    }

    /**
     * Same as dockClient, for a whole client frame.
     */
    public void dockClientFrame(DTClientFrame target, int dropState, int translateX, int translateY, Dimension size) {
        DTContainer container = new DTDockPath(translateX, translateY, size.width, size.height).realizeDockPath(fDesktop, target.getTitle());
        container.dockClientFrame(target, dropState, translateX, translateY, size);
        container.getContainingFrame().setVisible(true);
    }

    public int getDropState() {
        // Dock sources compare against this value. DTExternalDockSource treats it as a plain move.
        return 6;
    }

    /**
     * The outline is the drop rectangle unchanged; snap and dockContainer are ignored. For
     * example, size 400x300 at (50, 60) gives Rectangle(50, 60, 400, 300).
     */
    public Rectangle getDockingOutline(Dimension size, int snap, int xPos, int yPos, DTContainer dockContainer) {
        Rectangle desired = new Rectangle();
        desired.x = xPos;
        desired.y = yPos;
        desired.height = size.height;
        desired.width = size.width;
        return desired;
    }

    public DTDockPath getDockPath() {
        return fDockPath;
    }
}
