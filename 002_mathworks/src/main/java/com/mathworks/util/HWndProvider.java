package com.mathworks.util;

/**
 * A window that can give its native window handle (0 where there is none).
 */
public interface HWndProvider {
    int getHWnd();
}
