package com.mathworks.mwswing.dnd;

import java.awt.Insets;
import java.awt.Point;

/**
 * Implemented by drop-target components that scroll themselves when a drag point falls inside
 * their inset border region.
 */
public interface Autoscroll {
    /**
     * Returns the capture insets, describing a border of a 
     * 'hot' region.  Drop points sensed in the region defined
     * by these insets results in autoscrolling taking place.
     *
     * @return the autoscroll capture insets
     */
    public Insets getAutoscrollInsets();
    /**
     * Called when a drop has taken place in the region defined by the
     * autoscroll capture insets.  A class that allows autoscrolling
     * must implement this method in order to scroll itself (or one of
     * it's ancestors to reveal the region associated with the supplied
     * drop point.
     * 
     * @param p the drop point, in local coordinates
     */
    public void autoscroll(Point p);
}
