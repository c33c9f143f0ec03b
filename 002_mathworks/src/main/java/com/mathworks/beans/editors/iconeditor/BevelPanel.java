/*
 * Frames a panel with a two-pixel raised bevel, white along the top and left and gray along the
 * bottom and right.
 */
package com.mathworks.beans.editors.iconeditor;

import com.mathworks.mwt.MWPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

/**
 * A panel framed by a raised bevel, as the palettes of the icon editor are.
 */
/* package */ class BevelPanel extends MWPanel {

    private static final int BEVEL = 2;

    BevelPanel() {
        super();
        // Children are laid out two pixels inside the bevel.
        setInsets(new Insets(BEVEL + 2, BEVEL + 2, BEVEL + 2, BEVEL + 2));
    }

    public void paint(Graphics g) {
        // The bevel is drawn after the panel's own painting.
        super.paint(g);
        Dimension size = getSize();
        // Each pass draws one ring, one pixel further in; for a width of 50 the right edge falls
        // at columns 49 and 48.
        for (int i = 0; i < BEVEL; i++) {
            g.setColor(Color.white);
            g.drawLine(i, i, size.width - 1 - i, i);
            g.drawLine(i, i, i, size.height - 1 - i);
            g.setColor(Color.gray);
            g.drawLine(i, size.height - 1 - i, size.width - 1 - i, size.height - 1 - i);
            g.drawLine(size.width - 1 - i, i, size.width - 1 - i, size.height - 1 - i);
        }
    }
}
