/*
 * Callbacks UndoManager invokes when its dirty, undo or redo state flips.
 */
package com.mathworks.mwt.undo;

public interface UndoManagerListener {
    public void dirtyStateChanged(UndoEvent evt);
    public void undoabilityChanged(UndoEvent evt);
    public void redoabilityChanged(UndoEvent evt);
}
