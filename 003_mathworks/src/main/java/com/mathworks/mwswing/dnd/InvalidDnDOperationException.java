package com.mathworks.mwswing.dnd;

/**
 * Thrown when a drag and drop operation cannot be carried out.
 */
public class InvalidDnDOperationException extends IllegalStateException {
    public InvalidDnDOperationException() {
        super("The requested drag and drop operation cannot be performed");
    }

    public InvalidDnDOperationException(String msg) {
        super(msg);
    }
}
