/*
 * Closing only hides the window, skipping the owner's closeWindow and disposal; activation
 * handling is inherited.
 */
package com.mathworks.mwt.window;

import java.awt.Component;
import java.awt.event.WindowEvent;

public class MWWindowHider extends MWWindowActivater {
    public MWWindowHider(Component w) {
        super(w);
    }

    public void windowClosing(WindowEvent e) {
        e.getWindow().setVisible(false);
    }
}
