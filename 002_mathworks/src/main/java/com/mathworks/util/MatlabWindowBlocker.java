package com.mathworks.util;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Added to a modal dialog: while the dialog is open, the engine's own windows (figures) are
 * disabled, as the dialog blocks the Java windows; they are enabled again when it closes.
 */
public class MatlabWindowBlocker extends WindowAdapter {
    private boolean fBlocking;

    public void windowOpened(WindowEvent e) {
        if (!fBlocking) {
            fBlocking = true;
            FactoryUtils.disableMatlabWindows(e.getWindow());
        }
    }

    public void windowClosed(WindowEvent e) {
        if (fBlocking) {
            fBlocking = false;
            FactoryUtils.restoreMatlabWindows(e.getWindow());
        }
    }
}
