package com.mathworks.util;

import java.awt.AWTEvent;

/**
 * A message of the native window system handed to a Java window (by the native window library,
 * see NativeJava). The message numbers of the window system are kept as they are; the JM_ ones
 * are the library's own messages about frame dragging.
 */
public class NativeEvent extends AWTEvent {
    public static final int WM_MOUSEWHEEL = 0x020A;
    public static final int WM_IME_CHAR = 0x0286;

    private static final int JM_FIRST = 0x0400;
    public static final int JM_FRAMEPRESSED = JM_FIRST + 1;
    public static final int JM_FRAMEDRAGGED = JM_FIRST + 2;
    public static final int JM_FRAMERELEASED = JM_FIRST + 3;
    public static final int JM_FRAMEENTERED = JM_FIRST + 4;
    public static final int JM_FRAMEEXITED = JM_FIRST + 5;

    /** The AWT event id of all native events. */
    private static final int NATIVE_EVENT_ID = AWTEvent.RESERVED_ID_MAX + 2;

    private int fMessage;
    private int fWParam;
    private int fLParam;

    public NativeEvent(Object source, int message, int wParam, int lParam) {
        super(source, NATIVE_EVENT_ID);
        fMessage = message;
        fWParam = wParam;
        fLParam = lParam;
    }

    public int getNativeMessage() {
        return fMessage;
    }

    public int getWParam() {
        return fWParam;
    }

    public int getLParam() {
        return fLParam;
    }
}
