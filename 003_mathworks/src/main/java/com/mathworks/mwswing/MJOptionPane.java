package com.mathworks.mwswing;

import javax.swing.JOptionPane;

/**
 * A swing-based <code>JOptionPane</code>; its message dialogs are JOptionPane's own.
 */
public class MJOptionPane extends JOptionPane
{
}
