package com.mathworks.mwswing.action;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;

import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * <p>Provides a standard implementation of the Print action.
 * Subclasses must supply the code to perform the actual printing.</p>
 */
public abstract class AbstractPrintAction extends MJAbstractAction
{
    /**
     * Shared by all instances; loaded on the first construction and reused afterwards.
     */
    private static ImageIcon icon;

    /**
     * Sets up the Print action with the standard name, icon, and keystroke.
     * Subclasses must provide their own implementation of actionPerformed.
     */
    public AbstractPrintAction()
    {
        super(MJUtilities.intlString("action.Print"));
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK));
        if (icon == null)
        {
            // getClass() is the subclass, but the leading slash makes the path absolute, so the
            // lookup ignores the subclass's package.
            icon = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/print.gif"));
        }
        setComponentName("Print");
        setButtonOnlyIcon(icon);
        // Starts disabled; the subclass enables it when there is something to print.
        setEnabled(false);
    }
}
