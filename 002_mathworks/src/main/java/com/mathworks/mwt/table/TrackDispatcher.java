package com.mathworks.mwt.table;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
  * TrackDispatcher is a simple mouse event dispatch mechanism, that allows for
  * multiple listeners to accept or reject a message stream.  It operates carefully:
  *
  *    1)  Maintains an array of Trackers.
  *
  *    2)  Dispatches to each tracker until a Tracker accepts.
  * 
  */

class TrackDispatcher implements MouseListener, MouseMotionListener {

    static final int AT_END = -1;


    /**
     *  Installs itself as a mouse listener of the component.
     */
    TrackDispatcher(Component c) {
        // Constructing a dispatcher is enough for it to start receiving the component's mouse and
        // motion events.
        c.addMouseListener(this);
        c.addMouseMotionListener(this);
    }


    /**
     * Registration order is dispatch order. An earlier tracker that accepts hides the event from
     * later ones.
     */
    private Vector fTrackers = new Vector();

    /**
     *  Add a listener to the list of listeners maintained.
     */
    void addTracker(Tracker listener) {
        // Appends with no duplicate check. A tracker added twice is offered a rejected event
        // twice.
        fTrackers.addElement(listener);
    }


    //----------------------------------------------------------------------------------------
    //  Mouse/Motion Listeners

    /**
     *  Invokes mousePressed() on each tracker until one accepts.
     */
    public void mousePressed(MouseEvent e) {
        boolean accepted = false;
        // Stops at the first tracker that returns true. Trackers whose mask lacks the bit are
        // skipped and cannot accept. An empty list drops the event. Every handler below follows
        // the same rule.
        for (int i = 0; i < fTrackers.size() && !accepted; i++) {
            Tracker listener = (Tracker) fTrackers.elementAt(i);
            if ((listener.getEventMask() & Tracker.MOUSE_PRESSED) != 0)
                accepted = listener.mousePressed(e);
        }
    }


    /**
     *  Invokes mouseReleased() on each tracker until one accepts.
     */
    public void mouseReleased(MouseEvent e) {
        boolean accepted = false;
        for (int i = 0; i < fTrackers.size() && !accepted; i++) {
            Tracker listener = (Tracker) fTrackers.elementAt(i);
            if ((listener.getEventMask() & Tracker.MOUSE_RELEASED) != 0)
                accepted = listener.mouseReleased(e);
        }
    }


    /**
     *  Invokes mouseClicked() on each tracker until one accepts.
     */
    public void mouseClicked(MouseEvent e) {
        boolean accepted = false;
        for (int i = 0; i < fTrackers.size() && !accepted; i++) {
            Tracker listener = (Tracker) fTrackers.elementAt(i);
            if ((listener.getEventMask() & Tracker.MOUSE_CLICKED) != 0)
                accepted = listener.mouseClicked(e);
        }
    }


    /**
     *  Invokes mouseEntered() on each tracker until one accepts.
     */
    public void mouseEntered(MouseEvent e) {
        boolean accepted = false;
        for (int i = 0; i < fTrackers.size() && !accepted; i++) {
            Tracker listener = (Tracker) fTrackers.elementAt(i);
            if ((listener.getEventMask() & Tracker.MOUSE_ENTERED) != 0)
                accepted = listener.mouseEntered(e);
        }
    }


    /**
     *  Invokes mouseExited() on each tracker until one accepts.
     */
    public void mouseExited(MouseEvent e) {
        boolean accepted = false;
        for (int i = 0; i < fTrackers.size() && !accepted; i++) {
            Tracker listener = (Tracker) fTrackers.elementAt(i);
            if ((listener.getEventMask() & Tracker.MOUSE_EXITED) != 0)
                accepted = listener.mouseExited(e);
        }
    }


    /**
     *  Invokes mouseMoved() on each tracker until one accepts.
     */
    public void mouseMoved(MouseEvent e) {
        boolean accepted = false;
        for (int i = 0; i < fTrackers.size() && !accepted; i++) {
            Tracker listener = (Tracker) fTrackers.elementAt(i);
            if ((listener.getEventMask() & Tracker.MOUSE_MOVED) != 0)
                accepted = listener.mouseMoved(e);
        }
    }


    /**
     *  Invokes mouseDragged() on each tracker until one accepts.
     */
    public void mouseDragged(MouseEvent e) {
        boolean accepted = false;
        for (int i = 0; i < fTrackers.size() && !accepted; i++) {
            Tracker listener = (Tracker) fTrackers.elementAt(i);
            if ((listener.getEventMask() & Tracker.MOUSE_DRAGGED) != 0)
                accepted = listener.mouseDragged(e);
        }
    }

}
