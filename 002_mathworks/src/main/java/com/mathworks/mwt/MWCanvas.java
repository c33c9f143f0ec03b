/*
 * A blank component that fills its background only when opaque and reports a stored preferred size
 * when one is set.
 */
package com.mathworks.mwt;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * MWCanvas - an empty, paintable compnent
 *
 *
 */

public class MWCanvas extends MWComponent
{

    public MWCanvas()
    {
        // A null size makes getPreferredSize fall back to the superclass.
        this(null);
    }

    public MWCanvas(int w, int h)
    {
        this(new Dimension(w, h));
    }


    public MWCanvas(Dimension d)
    {
        fPreferredSize = d;
    }

    public void setPreferredSize(Dimension d)
    {
        fPreferredSize = d;
    }

    public Dimension getPreferredSize()
    {
        // Returns the stored object itself, so a caller that changes it changes this canvas's
        // preferred size.
        if(fPreferredSize != null)
            return fPreferredSize;

        return super.getPreferredSize();
    }


    public void update(Graphics g)
    {
        // Goes straight to paint with no separate clearing step.
        paint(g);
    }

    public void paint(Graphics g)
    {
        if(isOpaque())
        {
            g.setColor(getBackground());
            g.fillRect(0, 0, getSize().width, getSize().height);
        }
    }

    private Dimension fPreferredSize = null;

}
