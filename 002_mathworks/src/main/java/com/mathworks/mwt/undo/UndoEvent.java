package com.mathworks.mwt.undo;

import java.util.EventObject;

/**
 * An edit event carries an UndoableEdit. A type-only event carries one of the state-change codes
 * below and no edit.
 */
public class UndoEvent extends EventObject {
    public static final int UNINITIALIZED = 0;
    public static final int UNDOABLE_EDIT = 1;
    public static final int DIRTY_STATE_CHANGED = 2;
    public static final int UNDOABILITY_CHANGED = 3;
    public static final int REDOABILITY_CHANGED = 4;

    private int fType;
    private UndoableEdit fEdit;

    public UndoEvent(Object source, UndoableEdit edit) {
        super(source);
        fType = UNDOABLE_EDIT;
        fEdit = edit;
    }

    public UndoEvent(Object source, int type) {
        super(source);
        fType = type;
    }

    public int getType() {
        return fType;
    }

    /**
     * Only events built with an edit may be asked for one. Any other type throws instead of
     * returning null.
     */
    public UndoableEdit getEdit() {
        if (fType != UNDOABLE_EDIT) {
            throw new IllegalArgumentException(
                "getEdit() can only be called for undoable edit events.");
        }

        return fEdit;
    }

    /**
     * Overridden by subclasses.  UndoManager calls this with the most
     * recent edit in its history; returning true means this event's edit
     * was combined with it and is not appended to the history.
     */
    public boolean combineWith(UndoableEdit previousEdit) {
        return false;
    }
}
