package com.mathworks.util;

import java.util.EventObject;

/**
 * Sent to the PlatformInfoListeners when the appearance changes; PlatformInfo.getAppearance()
 * gives the new one.
 */
public class PlatformInfoEvent extends EventObject {
    public PlatformInfoEvent(Object source) {
        super(source);
    }
}
