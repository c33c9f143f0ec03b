package com.mathworks.util;

/**
 * Told when another client takes the X selection that this program had set.
 */
public interface XSelectionListener {
    void selectionLost();
}
