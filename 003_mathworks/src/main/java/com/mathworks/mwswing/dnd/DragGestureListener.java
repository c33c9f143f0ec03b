package com.mathworks.mwswing.dnd;

import java.util.EventListener;

/**
 * Receives drag gestures from a DragGestureRecognizer so the listener can start a drag.
 */
public interface DragGestureListener extends EventListener {
    /** 
     * The <code>dragGestureRecognized</code> method
     * is invoked when the <code>DragGestureRecognizer</code> 
     * detects a drag gesture associated with the Drag Source. 
     * @param dge The <code>DragGestureEvent</code> describing
     * the gesture that has just occurred
     */
    void dragGestureRecognized(DragGestureEvent dge);
}
