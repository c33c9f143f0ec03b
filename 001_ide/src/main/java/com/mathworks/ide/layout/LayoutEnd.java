package com.mathworks.ide.layout;

import java.io.Serializable;

/**
 * Stream marker of the layout format (see LayoutFormat): carries no data.
 */
class LayoutEnd implements Serializable {
    LayoutEnd() {
    }
}
