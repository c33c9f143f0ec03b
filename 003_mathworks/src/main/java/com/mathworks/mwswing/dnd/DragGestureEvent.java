package com.mathworks.mwswing.dnd;

import java.awt.Point;
import java.util.EventObject;
import java.util.List;

/**
 * Passed to a <code>DragGestureListener</code> when its <code>DragGestureRecognizer</code>
 * detects a drag gesture: the recognizer, the user's action, where the gesture started and
 * the events that made it up.
 */
public class DragGestureEvent extends EventObject {
    private List events;
    private int action;
    private Point origin;

    public DragGestureEvent(DragGestureRecognizer dgr, int act, Point ori, List evs) {
        super(dgr);
        action = act;
        origin = ori;
        events = evs;
    }

    public DragGestureRecognizer getSourceAsDragGestureRecognizer() {
        return (DragGestureRecognizer) getSource();
    }
}
