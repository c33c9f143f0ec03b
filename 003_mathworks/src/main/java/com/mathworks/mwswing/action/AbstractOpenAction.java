package com.mathworks.mwswing.action;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;

import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * <p>Provides a standard implementation of the Open action.
 * Subclasses must supply the code to perform the actual operation.</p>
 */
public abstract class AbstractOpenAction extends MJAbstractAction
{
    /**
     * Shared by all instances; loaded on the first construction and reused afterwards.
     */
    private static ImageIcon icon;

    /**
     * Sets up the Open action with the standard name, icon, and keystroke.
     * Subclasses must provide their own implementation of actionPerformed.
     */
    public AbstractOpenAction()
    {
        super(MJUtilities.intlString("action.Open"));
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK));
        if (icon == null)
        {
            // getClass() is the subclass, but the leading slash makes the path absolute, so the
            // lookup ignores the subclass's package.
            icon = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/open.gif"));
        }
        setComponentName("Open");
        // Unlike Copy or Cut, the enabled state is not set here.
        setButtonOnlyIcon(icon);
    }
}
