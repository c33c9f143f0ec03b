package com.mathworks.ide.layout;

/**
 * Told when the snap-to-grid setting of a LayoutGrid changes.
 */
interface LayoutGridTarget {
    void snapToGridChanged(boolean state);
}
