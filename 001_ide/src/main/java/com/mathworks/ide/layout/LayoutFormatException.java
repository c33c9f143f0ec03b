package com.mathworks.ide.layout;

/**
 * Thrown when a layout stream does not follow the layout format.
 */
class LayoutFormatException extends Exception {
    LayoutFormatException(String message) {
        super(message);
    }
}
