/*
 * Component listener that clamps a component's size into a minimum and maximum range after each
 * resize. It can optionally clear the component's drawing area on every resize. NO_LIMIT (30000)
 * is the default maximum, and the no-argument form sets a 100 by 100 minimum.
 */
package com.mathworks.mwt.window;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public class MWWindowResizer extends ComponentAdapter {
    public static final int NO_LIMIT = 30000;
    private int fMinWidth;
    private int fMinHeight;
    private int fMaxWidth;
    private int fMaxHeight;
    private boolean fErase;

    public MWWindowResizer(int minWidth, int minHeight, int maxWidth, int maxHeight, boolean eraseOnResize) {
        fMinWidth = minWidth;
        fMinHeight = minHeight;
        fMaxWidth = maxWidth;
        fMaxHeight = maxHeight;
        fErase = eraseOnResize;
    }

    public MWWindowResizer(int minWidth, int minHeight, int maxWidth, int maxHeight) {
        this(minWidth, minHeight, maxWidth, maxHeight, false);
    }

    public MWWindowResizer(int minWidth, int minHeight) {
        this(minWidth, minHeight, MWWindowResizer.NO_LIMIT, MWWindowResizer.NO_LIMIT);
    }

    public MWWindowResizer(int minWidth, int minHeight, boolean eraseOnResize) {
        this(minWidth, minHeight, MWWindowResizer.NO_LIMIT, MWWindowResizer.NO_LIMIT, eraseOnResize);
    }

    public MWWindowResizer() {
        this(100, 100, MWWindowResizer.NO_LIMIT, MWWindowResizer.NO_LIMIT);
    }

    public void setEraseOnResize(boolean erase) {
        fErase = erase;
    }

    public void componentResized(ComponentEvent e) {
        boolean needToSet = false;
        // Editing this rectangle does not move the component; only the setBounds call below
        // applies a change.
        Rectangle r =
            e.getComponent().getBounds();

        // Each axis is clamped on its own: with a minimum of 100 and a maximum of 30000, a 60 by
        // 500 size becomes 100 by 500 and sets needToSet.
        if (r.width < fMinWidth) {
            r.width = fMinWidth;
            needToSet = true;
        } else if (r.width > fMaxWidth) {
            r.width = fMaxWidth;
            needToSet = true;
        }

        if (r.height < fMinHeight) {
            r.height = fMinHeight;
            needToSet = true;
        } else if (r.height > fMaxHeight) {
            r.height = fMaxHeight;
            needToSet = true;
        }

	// Clearing runs on every resize when enabled, whether or not a correction is needed, and uses
	// the clamped size from the origin.
	if (fErase) {
            Graphics g = e.getComponent().getGraphics();
	    if (g != null) {
		g.clearRect(0, 0, r.width, r.height);
		g.dispose();
	    }
	}

        // The original x and y are kept, and only an out-of-range size is written back.
        if (needToSet) {
            e.getComponent().setBounds(r.x, r.y, r.width, r.height);
        }
    }
}
