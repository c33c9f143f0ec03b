package com.mathworks.mwswing;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A swing-based <code>JPanel</code>, the panel counterpart of the other MJ components.
 */
public class MJPanel extends JPanel
{
    public MJPanel()
    {
        super();
    }

    public MJPanel(LayoutManager layout)
    {
        super(layout);
    }
}
