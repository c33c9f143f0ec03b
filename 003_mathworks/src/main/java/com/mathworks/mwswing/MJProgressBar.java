/*
 * Subclasses JProgressBar without adding any behavior; each constructor passes its arguments
 * unchanged to the matching JProgressBar constructor, so orientation, range and model follow
 * JProgressBar's own rules.
 */
package com.mathworks.mwswing;

import javax.swing.BoundedRangeModel;
import javax.swing.JProgressBar;

public class MJProgressBar extends JProgressBar
{
    public MJProgressBar()
    {
        super();
    }

    public MJProgressBar(BoundedRangeModel brm)
    {
        super(brm);
    }

    public MJProgressBar(int orient)
    {
        super(orient);
    }

    public MJProgressBar(int min, int max)
    {
        super(min, max);
    }

    public MJProgressBar(int orient, int min, int max)
    {
        super(orient, min, max);
    }

}
