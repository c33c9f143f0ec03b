package com.mathworks.mwt.table;

import java.awt.event.MouseEvent;

/**
 * Base for mouse trackers. Every default handler returns false, meaning not accepted, so the
 * dispatcher moves on to the next tracker.
 */
public abstract class Tracker {

    /**  A mask to indicate the types of events that the tracker is interested in.
      */
    public static final int NO_EVENTS     = 0x0000;

    /**
     * Each flag is a distinct bit, so masks combine with |. ALL_EVENTS (-1) has every bit set.
     * NO_EVENTS means no handler is ever called.
     */
    public static final int MOUSE_PRESSED = 0x0001;
    public static final int MOUSE_RELEASED = 0x0002;
    public static final int MOUSE_CLICKED = 0x0004;
    public static final int MOUSE_ENTERED = 0x0008;
    public static final int MOUSE_EXITED  = 0x0010;
    public static final int MOUSE_MOVED   = 0x0020;
    public static final int MOUSE_DRAGGED = 0x0040;
    public static final int ALL_EVENTS    = -1;

    private int fEventMask;
    
    /**  Constructs the basic Tracker.
      * The <code>eventMask</code> allows finer granuality as to which events
      * you wish to receive. Simply supply an OR'd mask of any of the event types
      * above to the constructor to register that you only want those events
      * delivered to you.
      * @param  eventMask the kind of events the tracker should receive
      */
    public Tracker(int eventMask) {
        fEventMask = eventMask;
    }

    /**  Retrieved by the framework as a hint into the types of events that should be delivered to
      * the tracker.
      * @return an OR'd mask of the types of events the tracker should receive
      */
    public int getEventMask() {
        return fEventMask;
    }

    /**
     * Return true to accept the event and stop later trackers from seeing it.
     */
    public boolean mousePressed(MouseEvent event) {
        return false;
    }

    public boolean mouseReleased(MouseEvent event) {
        return false;
    }
    
    public boolean mouseClicked(MouseEvent event) {
        return false;
    }

    public boolean mouseEntered(MouseEvent event) {
        return false;
    }

    public boolean mouseExited(MouseEvent event) {
        return false;
    }

    public boolean mouseMoved(MouseEvent event) {
        return false;
    }

    public boolean mouseDragged(MouseEvent event) {
        return false;
    }

}
