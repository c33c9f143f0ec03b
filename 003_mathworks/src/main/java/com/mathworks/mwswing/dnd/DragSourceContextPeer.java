package com.mathworks.mwswing.dnd;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;

/**
 * behaviors for a DragSourceContextPeer
 */

public interface DragSourceContextPeer {

    /**
     * start a drag operation
     */

    public void startDrag(DragSourceContext dsc, Cursor c, Image dragImage, Point imageOffset) throws InvalidDnDOperationException;

    /**
     * return the current Cursor
     */

    public Cursor getCursor();

    /**
     * set the current Cursor
     */

    public void setCursor(Cursor c) throws InvalidDnDOperationException;

    /**
     * transfer Flavors changed
     */

    public void transferablesFlavorsChanged();
}
