package com.mathworks.mwswing.dnd;

/**
 * The <code>DragSourceDropEvent</code> 
 * is delivered when the drop target 
 * determines that the drop has finished,
 * in order to inform the drag source that the operation is complete. 
 */

public class DragSourceDropEvent extends DragSourceEvent {
    /**
     * construct a <code>DragSourceDropEvent</code>
     * for a completed drop.
     * @param dsc The <code>DragSourceContext</code> that this event
     * pertains to
     * @param dropAction The destination permitted action
     * @param success <code>true</code> if the drop was successful
     * @throws IllegalArgumentException if dsc is <code>null</code>.
     */

    public DragSourceDropEvent(DragSourceContext dsc, int dropAction, boolean success) {
        // EventObject throws IllegalArgumentException for a null context.
        super(dsc);
        dropSuccess = success;
        this.dropAction = dropAction;
    }

    /**
     * Constructs a <code>DragSourceDropEvent</code> 
     * for abortive termination of a drag operation.
     * @param dsc The <code>DragSourceContext</code> that this event pertains to 
     * @exception IllegalArgumentException if <code>DragSourceContext</code> is <code>null</code>.
     */

    public DragSourceDropEvent(DragSourceContext dsc) {
        super(dsc);
        // An aborted drag keeps dropAction at 0 and always reports failure.
        dropSuccess = false;
    }

    /**
     * This method returns a
     * <code>boolean</code> indicating whether or not the drop was successful.
     * @return <code>true</code> if the drop was successful, 
     * otherwise <code>false</code>
     */

    public boolean getDropSuccess() {
        return dropSuccess;
    }

    /**
     * This method returns the drop action given when the event
     * was constructed, or 0 if none was given.
     *
     *@return the drop action
     */

    public int getDropAction() {
        // Returned as given, unlike DragSourceDragEvent.getDropAction, which masks its value.
        return dropAction;
    }

    private boolean dropSuccess;

    private int dropAction = 0;
}
