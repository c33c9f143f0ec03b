package com.mathworks.ide.layout;

import java.io.Serializable;

/**
 * Stream marker that opens a control (see LayoutFormat); holds the control type and the format
 * version. Glue refers to its source and target by their markers.
 */
class ControlMarker implements Serializable {
    private int fControlType;
    private int fVersion;

    ControlMarker(int controlType, int version) {
        fControlType = controlType;
        fVersion = version;
    }

    int getControlType() {
        return fControlType;
    }

    int getVersion() {
        return fVersion;
    }
}
