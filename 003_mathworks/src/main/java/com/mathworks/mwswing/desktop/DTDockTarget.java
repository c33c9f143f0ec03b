/*
 * Declares the drop states DTDockManager tracks during a drag and the hit-test codes for frame
 * edges, corners and the title bar. It also lists the operations that any place accepting docked
 * clients must offer.
 */
package com.mathworks.mwswing.desktop;

import java.awt.Dimension;
import java.awt.Rectangle;

interface DTDockTarget {

    // Drop states
    final static int NODOCK    = 0;
    final static int NORTH     = 1;
    final static int SOUTH     = 2;
    final static int EAST      = 3;
    final static int WEST      = 4;
    final static int TABBED    = 5;
    final static int EXTERNAL  = 6;

    final static int  NO_HIT = 0;

    // East/West/South/North/Se/Sw/NE/NW
    final static int  W_HIT  = 1;
    final static int  E_HIT  = 2;
    final static int  S_HIT  = 3;
    final static int  N_HIT  = 4;
    final static int SW_HIT  = 5;
    final static int SE_HIT  = 6;
    final static int NW_HIT  = 7;
    final static int NE_HIT  = 8;

    /**
     * DTDockSource.dockSourceFactory starts a title-bar drag only on this code.
     */
    final static int TITLEBAR_HIT = 9;

    void      dockClient(DTClient client, int dropState, int dX, int dY, Dimension dSize);
    void      dockClientFrame(DTClientFrame frame, int dropState, int dX, int dY, Dimension dDim);
    DTDockPath getDockPath();
    /**
     * DTDockManager calls this with the source size, drop state, unsnapped outline location and
     * drag container, and draws the returned rectangle as the snapped outline.
     */
    Rectangle getDockingOutline(Dimension sDim, int DropState, int x, int y, DTContainer container);
    /**
     * Copied into DTDockManager's drop state when the target is accepted.
     */
    int       getDropState();
}
