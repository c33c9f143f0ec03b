/*
 * Holds one drag notification for DropTarget.trackDrag: its type (ENTER, DRAGGING or EXIT), the
 * dragged Transferable, the mouse event and the source component. Only setMouseEvent changes a
 * message, and being package-private it lets DragItem reuse one DRAGGING message.
 */
package com.mathworks.mwt.dnd;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;

/**
 *
 * Attributes of a drag and drop.
 *
 */
public class DragMessage
{
    public static final int ENTER = 1;
    public static final int DRAGGING = 2;
    public static final int EXIT = 3;

    public DragMessage (int messageType, Transferable dropItem, MouseEvent event, Component source)
    {
        fMessageType = messageType;
        fDropItem = dropItem;
        fMouseEvent = event;
        fSourceObject = source;
    }

    public int getMessageType()
    {
        return (fMessageType);
    }

    public Transferable getDropItem()
    {
        return (fDropItem);
    }

    public MouseEvent getMouseEvent()
    {
        return (fMouseEvent);
    }

    public Component getSource()
    {
        return (fSourceObject);
    }

    /* package */ void setMouseEvent(MouseEvent e)
    {
        fMouseEvent = e;
    }

    private Component fSourceObject;
    private int fMessageType;
    private Transferable fDropItem;
    private MouseEvent fMouseEvent;
}
