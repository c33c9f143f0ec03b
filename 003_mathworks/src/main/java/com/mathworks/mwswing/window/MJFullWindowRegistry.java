package com.mathworks.mwswing.window;

import com.mathworks.mwt.window.FullWindowRegistry;

import java.awt.Window;
import java.util.Vector;

/**
 * The full window registry for Swing windows. Frames and dialogs go into the shared
 * FullWindowRegistry (register(Frame) and register(Dialog) are inherited), so they are listed
 * with the other full windows; a plain window (MJWindow) is kept here.
 */
public class MJFullWindowRegistry extends FullWindowRegistry {
    private static Vector sWindows = new Vector();

    public static void register(Window window) {
        if (!sWindows.contains(window)) {
            sWindows.addElement(window);
        }
    }

    public static void unregister(Window window) {
        sWindows.removeElement(window);
    }
}
