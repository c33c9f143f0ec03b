package com.mathworks.mwt.undo;

/**
 * UndoableEdit subclasses should throw this in redo() if they're undoable but
 * in such a state that they can not presently be redone. */
public class CannotRedoException extends RuntimeException {
}
