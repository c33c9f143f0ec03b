/*
 * Receives UndoEvent notifications of undoable edits; UndoManager implements this interface.
 */
package com.mathworks.mwt.undo;

public interface UndoListener {
    void undoableEditHappened(UndoEvent e);
}
