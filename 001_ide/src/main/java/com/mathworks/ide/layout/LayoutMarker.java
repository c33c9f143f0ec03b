package com.mathworks.ide.layout;

import java.io.Serializable;

/**
 * Stream marker that opens a layout (see LayoutFormat); holds the format version.
 */
class LayoutMarker implements Serializable {
    private int fVersion;

    LayoutMarker(int version) {
        fVersion = version;
    }

    int getVersion() {
        return fVersion;
    }
}
