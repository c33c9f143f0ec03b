/*
 * Subclasses JLabel without adding state or behavior; each constructor passes its arguments
 * unchanged to the matching JLabel constructor, so an MJLabel works wherever a JLabel is expected.
 */
package com.mathworks.mwswing;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A swing-based <code>JLabel</code>.
 * <p>
 * So far this is a marker class.</p>
 */
public class MJLabel extends JLabel
{
    public MJLabel()
    {
        super();
    }

    public MJLabel(Icon image)
    {
        super(image);
    }

    /**
     * JLabel accepts only SwingConstants alignment values such as LEFT, CENTER or RIGHT here, and
     * throws IllegalArgumentException for others.
     */
    public MJLabel(Icon image, int horizontalAlignment)
    {
        super(image, horizontalAlignment);
    }

    public MJLabel(String text)
    {
        super(text);
    }

    public MJLabel(String text, Icon icon, int horizontalAlignment)
    {
        super(text, icon, horizontalAlignment);
    }

    public MJLabel(String text, int horizontalAlignment)
    {
        super(text, horizontalAlignment);
    }
}
