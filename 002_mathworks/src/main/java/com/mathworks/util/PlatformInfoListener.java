package com.mathworks.util;

import java.util.EventListener;

/**
 * Told when PlatformInfo.setAppearance changes the appearance.
 */
public interface PlatformInfoListener extends EventListener {
    void appearanceChanged(PlatformInfoEvent e);
}
