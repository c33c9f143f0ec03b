package com.mathworks.mwt.undo;

/**
 * UndoableEdit subclasses should throw this in undo() if they're undoable but
 * are in such a state that they can not presently be undone. */
public class CannotUndoException extends RuntimeException {
}
