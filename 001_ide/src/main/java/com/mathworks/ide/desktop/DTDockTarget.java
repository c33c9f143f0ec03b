package com.mathworks.ide.desktop;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * A place a dragged client or client frame can be dropped: the desktop's containers and the
 * outside of the desktop. The drop state says where, relative to the target, the drop lands.
 */
interface DTDockTarget {
    void      dockClient(DTClient client, int dropState, int dX, int dY, Dimension dSize);
    void      dockClientFrame(DTClientFrame frame, int dropState, int dX, int dY, Dimension dDim);
    /**
     * Returns the rectangle the drag outline takes for this drop state.
     */
    Rectangle getDockingOutline(Dimension sDim, int dropState, int x, int y, DTContainer container);
    int       getDropState();
}
