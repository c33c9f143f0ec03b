package com.mathworks.mwt.table;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
  * Twitch Layer 2: Implements the policies for which component in a LayoutDialog or toplevel, is the proper focus for keyboard events.
  * This bit is not obvious, and is crucial to keyboard navigation.
  * Usage:  Allocate one and install it as a eventual-up listener when you place a Table on a Panel.  It ensures the following:
  * 
  *   1) IF THE TABLE IS IN A LAYOUT CONTAINER, A MOUSE CLICK WILL FORCE KEYBOARD FOCUS TO THE TABLE
  */
public class TrackerFocus extends Tracker {
    
    /**  Constructs a TrackerFocus, that listens for MOUSE_PRESSED events.
      */    
    public TrackerFocus() {
        // Only presses move focus. Clicks, drags and moves do not.
        super(MOUSE_PRESSED);
    }

    /**  Requests keyboard focus for the component that was pressed.
      */
    public boolean mousePressed(MouseEvent e) {
        // Works for any Component source, not only Table. Returns false so the press still reaches
        // the cell trackers.
        if (e.getSource() instanceof Component) {
            Component comp = (Component)e.getSource();
            comp.requestFocus();
        }
        return false;
    }
}
