package com.mathworks.mwt.table;

import java.awt.event.MouseEvent;

/**
  * Twitch Layer 2: Dispatches action events every time a cell is double-clicked.  This
  *  creates a table action event triggered by the user clicking on an active cell, or
  *  activating the contents of the cell (where arbitrarily defined).
  *
  * USER CUSTOMIZABLE
  */
public class TrackerAction extends Tracker {
    
    /**  Constructs a TrackerAction, that defines an action event when the MOUSE_CLICKED
      * event is detected on a cell.
      */    
    public TrackerAction() {
        super(Tracker.MOUSE_CLICKED);
    }
    
    /**  Fires an action event on the table when it is double-clicked.
      */
    public boolean mouseClicked(MouseEvent e) {
        // Fires only on a click count of exactly 2. Returns false so later trackers still get the
        // click.
        if (e.getSource() instanceof Table && e.getClickCount() == 2) {
            Table table = (Table)e.getSource();
            table.fireActionEvent();
        }
        return false;
    }
}
