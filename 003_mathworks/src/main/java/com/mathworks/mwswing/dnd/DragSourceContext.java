package com.mathworks.mwswing.dnd;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.Transferable;

/**
 * The state of one drag on the source side: the gesture that began it, the data dragged,
 * the cursor, and the listener told of its progress.
 */
public class DragSourceContext {
    private DragSourceContextPeer peer;
    private DragGestureEvent trigger;
    private Cursor cursor;
    private Transferable transferable;
    private DragSourceListener listener;

    public DragSourceContext(DragSourceContextPeer dscp, DragGestureEvent trigger, Cursor dragCursor, Image dragImage, Point offset, Transferable t, DragSourceListener dsl) {
        peer = dscp;
        this.trigger = trigger;
        cursor = dragCursor;
        transferable = t;
        listener = dsl;
    }

    /** The actions the source component allows, as its recognizer holds them. */
    public int getSourceActions() {
        return trigger.getSourceAsDragGestureRecognizer().getSourceActions();
    }
}
