/*
 * Scroll pane that answers MWMouseWheelTarget wheel callbacks by moving its viewport vertically.
 * mouseWheelTurned shifts the visible rectangle by three unit increments, or by a quarter of the
 * viewport height, and then clamps it to the view's height.
 */
package com.mathworks.mwswing;

import com.mathworks.mwt.MWMouseWheelTarget;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;

public class MJScrollPane extends JScrollPane implements MWMouseWheelTarget
{

    public MJScrollPane()
    {
        super();
    }

    public MJScrollPane(Component view)
    {
        super(view);
    }

    public MJScrollPane(int vsbPolicy, int hsbPolicy)
    {
        super(vsbPolicy, hsbPolicy);
    }

    public MJScrollPane(Component view, int vsbPolicy, int hsbPolicy)
    {
        super(view, vsbPolicy, hsbPolicy);
    }

    ////////////////////////////////////////////////////////////////////////
    // MWMouseWheelTarget Implementation

    public void mouseWheelTurned(int wheelsTurned, int preciseScrollWheel)
    {
        JViewport vp = getViewport(); // viewport view bounds in view coords

        Rectangle b = vp.getViewRect(); // view coords of viewport
        Component v = vp.getView();
        if (v == null) {
            return;
        }
        // vh keeps b.y within 0..vh - b.height; if the view is shorter than the viewport, the
        // upper clamp goes negative and the lower clamp then pins b.y to 0.
        final int vh = v.getSize().height;

        if (v instanceof Scrollable) {
            // scroll by 3 vertical units, clamped to the view
            for (int i = 0; i < 3; i++) {
                // The increment is asked for again on each of the three passes with the updated
                // rectangle, and wheelsTurned doubles as the direction argument.
                int gap = ((Scrollable) v).getScrollableUnitIncrement(b, 1, wheelsTurned);
                b.y += wheelsTurned * gap;
                if (b.y + b.height > vh) {
                    b.y = vh - b.height;
                }
                if (b.y < 0) {
                    b.y = 0;
                }
            }
        } else {
            // Example: a 200-pixel-high viewport gives a gap of 50, so wheelsTurned of 2 moves
            // down 100 pixels before clamping.
            int gap = b.height >> 2; // 0.25 * b.height for speed.
            b.y += wheelsTurned * gap;
            if (b.y + b.height > vh) {
                b.y = vh - b.height;
            }
            if (b.y < 0) {
                b.y = 0;
            }
        }
        vp.setViewPosition(b.getLocation());
    }

    ////////////////////////////////////////////////////////////////////////

}
