package com.mathworks.util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * Draws text turned by a multiple of 90 degrees, as on the tabs of a tab panel placed at the left
 * (270) or right (90) side.
 */
public class RotatedText {
    private RotatedText() {
    }

    /**
     * Draws s with its baseline starting at (x, y), turned clockwise by angle degrees: 90 runs
     * downwards, 270 upwards. The component is the one painted on.
     */
    public static void drawRotatedText(Graphics g, String s, int x, int y, int angle, Component c) {
        if (!(g instanceof Graphics2D)) {
            g.drawString(s, x, y);
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.translate(x, y);
            g2.rotate(Math.toRadians(angle));
            g2.drawString(s, 0, 0);
        } finally {
            g2.dispose();
        }
    }
}
