package com.mathworks.mwswing;

import com.mathworks.mwt.MWFocusChain;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.DefaultFocusManager;
import javax.swing.JPopupMenu;

/**
 * A Matlab-specific focus manager used to handle modified key actions.
 */
public class MJFocusManager extends DefaultFocusManager
{
    /**
     * The currently active menu.
     */
    protected static JPopupMenu sActiveMenu = null;

    /**
     * Records the menu that was activated.
     *
     * @param menu The menu that was activated.
     */
    public static void menuActivated(JPopupMenu menu)
    {
        // Only one menu is tracked; activating another replaces it, so a later deactivation of the
        // first menu leaves the second in place.
        sActiveMenu = menu;
    }

    /**
     * Clears the active menu if it is the one that was deactivated.
     *
     * @param menu The menu that was deactivated.
     */
    public static void menuDeactivated(JPopupMenu menu)
    {
        // Identity check, so deactivating a menu that is no longer the active one changes nothing.
        if ( sActiveMenu == menu )
        {
            sActiveMenu = null;
        }
    }

    /**
     * Process the MATLAB specific key modifiers.
     *
     * @param c The component that activated the event.
     * @param e The <code>KeyEvent</code> to process.
     */
    public void processKeyEvent(Component c, KeyEvent e)
    {
        // While a menu is active, every key event goes to that menu and the Ctrl shortcuts below
        // are never handled.
        if(sActiveMenu != null)
        {
            // Events whose source is the menu itself are neither redispatched nor consumed.
            if(c != sActiveMenu)
            {
                sActiveMenu.dispatchEvent(e);
                e.consume();
            }

            return;
        }

        int mod = e.getModifiers();

        if((mod & KeyEvent.CTRL_MASK) != 0)
        {
            int keyCode = e.getKeyCode();

            // Exact comparison: Ctrl held with Alt or Meta matches neither flag, so such keys fall
            // through to the default manager.
            boolean ctrlOnly = ( mod == KeyEvent.CTRL_MASK );

            boolean ctrlOrCtrlShift =
                ( ctrlOnly ||
                  mod == (KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK) );

            if ( ( ctrlOrCtrlShift && (keyCode == KeyEvent.VK_TAB ||     // Ctrl-Tab
                                       keyCode == KeyEvent.VK_F6))       // Ctrl-F6
                 ||
                 ( ctrlOnly && (keyCode == KeyEvent.VK_PAGE_UP ||
                                keyCode == KeyEvent.VK_PAGE_DOWN) ) )
            {
                // Pressed, typed and released events are all consumed, but only the press switches
                // focus, so one keystroke switches once.
                if(e.getID() == KeyEvent.KEY_PRESSED)
                {
                    Component cont = c;
                    // With no MWFocusChain ancestor the key is still consumed and nothing else
                    // happens.
                    while ( cont != null && !(cont instanceof MWFocusChain) )
                    {
                        cont = cont.getParent();
                    }

                    if ( cont != null )
                    {
                        ((MWFocusChain) cont).focusSwitch(e);
                    }
                }

                e.consume();
                return;
            }
        }

        super.processKeyEvent(c, e);
    }
}
