package com.mathworks.mwt.undo;

/**
 * One reversible step in the history. UndoManager only redoes an edit after undoing it, and only
 * undoes it when it is applied.
 */
public interface UndoableEdit {
    /**
     * Undo the operation.
     * @throws CannotUndoException UndoableEdit implementors may throw this
     * if undo is inappropriate under present state. */
    public void undo() throws CannotUndoException;

    /**
     * Redo the operation.
     * @throws CannotRedoException UndoableEdit implementors may throw this
     * if redo is inappropriate under present state. */
    public void redo() throws CannotRedoException;

    /**
     * A String representing the name of the edit, which may or may not be
     * an internationalized string. */
    public String getName();
}
