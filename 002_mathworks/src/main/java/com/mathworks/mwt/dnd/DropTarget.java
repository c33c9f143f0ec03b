/*
 * Implemented by components that accept drops. willReceiveDrag answers hit tests and may fill
 * activeRect, trackDrag gets ENTER, DRAGGING and EXIT messages, and receiveDrop gets the data on
 * release.
 */
package com.mathworks.mwt.dnd;

import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;

/**
 *
 * Interface for a drop-target control.
 *
 */
public interface DropTarget
{
    public abstract void trackDrag(DragMessage msg);
    public abstract boolean willReceiveDrag(Transferable dropItem, MouseEvent e, Rectangle activeRect);
    public abstract void receiveDrop(Transferable dropItem);
}
