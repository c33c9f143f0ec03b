package com.mathworks.mwswing.dnd;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.util.ArrayList;

/**
 * Watches the input events of a component and tells its <code>DragGestureListener</code>
 * when they form a drag gesture. Subclasses decide what a gesture is.
 */
public abstract class DragGestureRecognizer {
    protected DragSource dragSource;
    protected Component component;
    protected DragGestureListener dragGestureListener;
    protected int sourceActions;
    /** The events of the gesture in progress, oldest first. */
    protected ArrayList events = new ArrayList(1);

    protected DragGestureRecognizer(DragSource ds, Component c, int sa, DragGestureListener dgl) {
        dragSource = ds;
        component = c;
        sourceActions = sa;
        dragGestureListener = dgl;
        if (component != null && dragGestureListener != null) {
            registerListeners();
        }
    }

    protected abstract void registerListeners();

    public int getSourceActions() {
        return sourceActions;
    }

    /** The first event of the gesture in progress, or null when none is recorded. */
    public InputEvent getTriggerEvent() {
        return events.isEmpty() ? null : (InputEvent) events.get(0);
    }

    protected void appendEvent(InputEvent awtie) {
        events.add(awtie);
    }

    /** Tells the listener that a gesture was seen, then forgets the recorded events. */
    protected void fireDragGestureRecognized(int dragAction, Point p) {
        try {
            if (dragGestureListener != null) {
                dragGestureListener.dragGestureRecognized(new DragGestureEvent(this, dragAction, p, new ArrayList(events)));
            }
        } finally {
            events.clear();
        }
    }
}
