package com.mathworks.mwswing.action;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;

import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * <p>Provides a standard implementation of the Save action.
 * Subclasses must supply the code to perform the actual operation.</p>
 */
public abstract class AbstractSaveAction extends MJAbstractAction
{
    /**
     * Shared by all instances; loaded on the first construction and reused afterwards.
     */
    private static ImageIcon icon;

    /**
     * Sets up the Save action with the standard name, icon, and keystroke.
     * Subclasses must provide their own implementation of actionPerformed.
     */
    public AbstractSaveAction()
    {
        super(MJUtilities.intlString("action.Save"));
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK));
        if (icon == null)
        {
            // getClass() is the subclass, but the leading slash makes the path absolute, so the
            // lookup ignores the subclass's package.
            icon = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/save.gif"));
        }
        setComponentName("Save");
        // Unlike Copy or Cut, the enabled state is not set here.
        setButtonOnlyIcon(icon);
    }
}
