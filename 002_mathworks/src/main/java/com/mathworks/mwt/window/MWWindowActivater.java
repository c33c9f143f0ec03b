package com.mathworks.mwt.window;

import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Forwards activation and close to the component when it is an MWWindowOwner; otherwise it only
 * disposes the window on close.
 */
public class MWWindowActivater extends WindowAdapter {
    private Component fThing;
    private MWWindowOwner fOwner;
    // Platform code 0 is the Macintosh.
    private static boolean sMacintosh =
        (PlatformInfo.getPlatform() == 0);

    public MWWindowActivater(Component w) {
        fThing = w;

        if (fThing instanceof MWWindowOwner) {
            fOwner = (MWWindowOwner)fThing;
        }
    }

    public void windowClosing(WindowEvent e) {
        // Once the owner has closed, drop the references to it.
        if (fOwner != null) {
            // If the owner answers CANCEL, both references are kept so later events still reach
            // it.
            if (fOwner.closeWindow() == MWWindowOwner.OK) {
                fOwner = null;
                fThing = null;
            }
        } else {
            e.getWindow().dispose();
            fThing = null;
        }
    }

    public void windowDeactivated(WindowEvent e) {
        if (fOwner != null) {
            fOwner.setActive(false);
        }
        // Only on the Macintosh is the component disabled while its window is inactive and
        // re-enabled on activation.
        if (sMacintosh) {
            if (fThing != null) {
                fThing.setEnabled(false);
            }
        }
    }

    public void windowActivated(WindowEvent e) {
        if (fOwner != null) {
            fOwner.setActive(true);
        }
        if (sMacintosh) {
            if (fThing != null) {
                fThing.setEnabled(true);
            }
        }
    }
}
