package com.mathworks.mwswing.dnd;

import java.util.EventObject;

/**
 *  The <code>DragSourceEvent</code> 
 *  is the base class for
 *  <code>DragSourceDragEvent</code> and <code>DragSourceDropEvent</code>.
 *  It encapsulates the current state of the drag and drop operation.
 */

public class DragSourceEvent extends EventObject {
    /**
     * Construct a <code>DragSourceEvent</code> object.
     *
     * @param dsc The <code>DragSourceContext</code> 
     * associated with this <code>DragSourceEvent</code>.
     * @throws IllegalArgumentException if the <code>DragSourceContext</code> is <code>null</code>.
     */

    public DragSourceEvent(DragSourceContext dsc) {
        // EventObject rejects a null source, so every event has a context.
        super(dsc);
    }

    /**
     * This method returns the <code>DragSourceContext</code> 
     * that originated this event.
     *
     * @return the <code>DragSourceContext</code> 
     * that originated this event
     */

    public DragSourceContext getDragSourceContext() {
        // The cast matches the constructor's only argument type.
        return (DragSourceContext) getSource();
    }
}
