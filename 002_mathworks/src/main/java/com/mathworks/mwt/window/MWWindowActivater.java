/*
 * Window listener that forwards close and activation events to the component when it implements
 * MWWindowOwner. Closing asks the owner to close; without an owner the window is disposed
 * directly. On platform code 0 the component is also disabled while its window is inactive.
 */
package com.mathworks.mwt.window;

import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class MWWindowActivater extends WindowAdapter {
    private Component fComponent;
    private MWWindowOwner fOwner;
    // Platform code 0 is the Macintosh.
    private static boolean sMacintosh =
        (PlatformInfo.getPlatform() == 0);

    public MWWindowActivater(Component w) {
        fComponent = w;

        if (fComponent instanceof MWWindowOwner) {
            fOwner = (MWWindowOwner)fComponent;
        }
    }

    public void windowClosing(WindowEvent e) {
        // Once the owner has closed, drop the references to it.
        if (fOwner != null) {
            // A CANCEL result keeps both references, so a later close attempt asks the owner
            // again.
            if (fOwner.closeWindow() == MWWindowOwner.OK) {
                fOwner = null;
                fComponent = null;
            }
        } else {
            e.getWindow().dispose();
            fComponent = null;
        }
    }

    public void windowDeactivated(WindowEvent e) {
        if (fOwner != null) {
            fOwner.setActive(false);
        }
        if (sMacintosh) {
            if (fComponent != null) {
                fComponent.setEnabled(false);
            }
        }
    }

    public void windowActivated(WindowEvent e) {
        if (fOwner != null) {
            fOwner.setActive(true);
        }
        if (sMacintosh) {
            if (fComponent != null) {
                fComponent.setEnabled(true);
            }
        }
    }
}
