package com.mathworks.mwswing.action;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;

import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * <p>Provides a standard implementation of the Redo action.
 * Subclasses must supply the code to perform the actual redoing.</p>
 */
public abstract class AbstractRedoAction extends MJAbstractAction
{
    /**
     * Shared by all instances; loaded on the first construction and reused afterwards.
     */
    private static ImageIcon icon;

    /**
     * Sets up the Redo action with the standard name, icon, and keystroke.
     * Subclasses must provide their own implementation of actionPerformed.
     */
    public AbstractRedoAction()
    {
        super(MJUtilities.intlString("action.Redo"));
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_MASK));
        if (icon == null)
        {
            // getClass() is the subclass, but the leading slash makes the path absolute, so the
            // lookup ignores the subclass's package.
            icon = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/redo.gif"));
        }
        setComponentName("Redo");
        setButtonOnlyIcon(icon);
        // Starts disabled; the subclass enables it when there is something to redo.
        setEnabled(false);
    }
}
