/*
 * Subclasses JSplitPane without adding any behavior; every constructor hands its arguments
 * unchanged to the matching JSplitPane constructor.
 */
package com.mathworks.mwswing;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * @see JSplitPane
 */

public class MJSplitPane extends JSplitPane
{

    public MJSplitPane()
    {
        super();
    }

    public MJSplitPane(int orientation)
    {
        super(orientation);
    }

    public MJSplitPane(int orientation, boolean continuousLayout)
    {
        super(orientation, continuousLayout);
    }

    /**
     * When continuousLayout is true, the panes are laid out again while the divider is dragged;
     * with vertical orientation, leftComponent and rightComponent become the top and bottom panes.
     */
    public MJSplitPane(int orientation, boolean continuousLayout, Component leftComponent, Component rightComponent)
    {
        super(orientation, continuousLayout, leftComponent, rightComponent);
    }

    public MJSplitPane(int orientation, Component leftComponent, Component rightComponent)
    {
        super(orientation, leftComponent, rightComponent);
    }


}
