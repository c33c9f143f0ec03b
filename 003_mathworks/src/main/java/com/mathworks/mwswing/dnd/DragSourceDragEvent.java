package com.mathworks.mwswing.dnd;

/**
 * Event sent to a DragSourceListener while a drag is in progress. It carries the user's action,
 * the target's actions and the gesture modifiers.
 */
public class DragSourceDragEvent extends DragSourceEvent {
    /**
     * create a <code>DragSourceDragEvent</code>.
     * <P>
     * @param dsc the <code>DragSourceContext</code> that is associated with this <code>Drag Event</code>.
     * @param dropAction an <code>int</code>, which represents the target drop action.
     * @param targetActions an <code>int</code>, which represents the current target's (drop site's) actions.
     * @param gestureModifiers the modifiers for this event, 
     * or a value of 0 if no modifiers are to be defined
     * @throws IllegalArgumentException if the argument <code>dsc</code> is <code>null</code>.
     */

    public DragSourceDragEvent(DragSourceContext dsc, int dropAction, int targetActions, int gestureModifiers) {
        // EventObject rejects a null context with IllegalArgumentException.
        super(dsc);
        this.targetActions = targetActions;
        this.gestureModifiers = gestureModifiers;
        this.dropAction = dropAction;
    }

    /**
     * This method returns the target actions.
     * <P>
     * @return the target actions
     */

    public int getTargetActions() {
        return targetActions;
    }

    /**
     * This method returns the modifiers.
     *<P>
     *@return the modifiers
     */

    public int getGestureModifiers() {
        return gestureModifiers;
    }

    /**
     * This method returns the user drop action.
     *<P>
     *@return the user drop action
     */

    public int getUserAction() {
        // The raw user action, not masked by the target or source actions.
        return dropAction;
    }

    /**
     * This method returns the drop action.
     *<P>
     *@return the drop action
     */

    public int getDropAction() {
        // Bitwise intersection of user, target and source actions; e.g. 3 & 6 & 2 = 2. A result of
        // 0 means no action is shared.
        return dropAction & targetActions & getDragSourceContext().getSourceActions();
    }

    //
    // instance variables
    //

    private int targetActions = 0;

    private int dropAction = 0;

    private int gestureModifiers;
}
