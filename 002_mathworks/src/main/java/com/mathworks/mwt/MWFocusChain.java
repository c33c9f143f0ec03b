package com.mathworks.mwt;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * FocusChain: interface for chaining components together.
 * By passing focus, key and mouse events from object to object along the
 * chain it is possible to keep track of which object currently has the focus.
 *
 */
public interface MWFocusChain
{
    /**
     * Handle Focus changes
     *
     * @param e The focus change event.
     */
    public void focusEvent(FocusEvent e);

    /**
     * Switch focus
     *
     * @param e The Key event
     */
    public void focusSwitch(KeyEvent e);

    /**
     * Method focusMousePressed.
     * @param e The mouse event
     */
    public void focusMousePressed(MouseEvent e);
}
