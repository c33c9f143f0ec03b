package com.mathworks.mwswing;

import javax.swing.JMenuBar;

/**
 * A Matlab-specific <code>JMenuBar</code>.
 */
public class MJMenuBar extends JMenuBar
{
}
