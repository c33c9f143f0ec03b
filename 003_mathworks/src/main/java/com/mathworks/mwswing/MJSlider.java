/*
 * Subclasses JSlider without adding any behavior; each constructor forwards orientation, range,
 * value or a BoundedRangeModel unchanged to the matching JSlider constructor, whose own checks
 * govern the range.
 */
package com.mathworks.mwswing;

import javax.swing.BoundedRangeModel;
import javax.swing.JSlider;

public class MJSlider extends JSlider
{

    public MJSlider()
    {
        super();
    }

    public MJSlider(BoundedRangeModel brm)
    {
        super(brm);
    }

    public MJSlider(int orientation)
    {
        super(orientation);
    }

    public MJSlider(int min, int max)
    {
        super(min, max);
    }

    public MJSlider(int min, int max, int value)
    {
        super(min, max, value);
    }

    public MJSlider(int orientation, int min, int max, int value)
    {
        super(orientation, min, max, value);
    }

}
