package com.mathworks.mwswing.action;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;

import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * <p>Provides a standard implementation of the Cut action.
 * Subclasses must supply the code to perform the actual cutting.</p>
 */
public abstract class AbstractCutAction extends MJAbstractAction
{
    /**
     * Shared by all instances; loaded on the first construction and reused afterwards.
     */
    private static ImageIcon icon;

    /**
     * Sets up the Cut action with the standard name, icon, and keystroke.
     * Subclasses must provide their own implementation of actionPerformed.
     */
    public AbstractCutAction()
    {
        super(MJUtilities.intlString("action.Cut"));
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK));
        if (icon == null)
        {
            // getClass() is the subclass, but the leading slash makes the path absolute, so the
            // lookup ignores the subclass's package.
            icon = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/cut.gif"));
        }
        setComponentName("Cut");
        setButtonOnlyIcon(icon);
        // Starts disabled; the subclass enables it when there is something to cut.
        setEnabled(false);
    }
}
