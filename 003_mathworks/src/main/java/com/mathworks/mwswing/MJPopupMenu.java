package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A PopupMenu that creates MJMenuItems for actions and handles
 * keyboard navigation and mnemonics itself.
 */

public class MJPopupMenu extends JPopupMenu implements PopupMenuListener, KeyListener
{
    /**
     * Glass pane hidden by show. It is non-null only while it must be made visible again when the
     * popup hides.
     */
    private Component fGlass;

    public MJPopupMenu()
    {
        super();
        // The menu listens to its own popup and key events.
        addPopupMenuListener(this);
        addKeyListener(this);
    }

    public MJPopupMenu(String title)
    {
        super(title);
        addPopupMenuListener(this);
        addKeyListener(this);
    }


    public JMenuItem add(Action act)
    {
        // Actions are wrapped in MJMenuItem, so ampersand mnemonics and Action syncing apply to
        // them.
        JMenuItem item = new MJMenuItem(act);
        super.add(item);
        return item;
    }


    public void insert(Action act, int index)
    {
        JMenuItem item = new MJMenuItem(act);
        super.insert(item, index);
    }


    public void show(Component invoker, int x, int y)
    {
        // If the invoker's root is a JFrame with a visible glass pane,
        // hide the glass pane while the menu is shown.

        // see if root of the component is a JFrame
        Component root = SwingUtilities.getRoot(invoker);
        if ( root instanceof JFrame) {
            JFrame frame = (JFrame)root;
            fGlass = frame.getGlassPane();
            if (fGlass.isVisible()) {
                fGlass.setVisible(false);
            } else {
                // A pane that was already hidden is not remembered, so closing the popup will not
                // make it visible.
                fGlass = null;
            }
        }

        super.show(invoker, x, y);
    }


    //
    // The following methods intercept keys typed in the popup menu
    // and process mnemonics and up/down/enter/escape.
    //
    public void keyTyped(KeyEvent e)
    {
    }

    /**
     * Clicks a button later on the event queue, then clears the whole menu selection.
     */
    private class DeferredClicker implements Runnable
    {
        private AbstractButton button;

        public DeferredClicker(AbstractButton b)
        {
            button = b;
        }

        public void run()
        {
            button.doClick();
            MenuSelectionManager.defaultManager().clearSelectedPath();
        }

    }

    /**
     * Acts only while the selected path has length 1 (this popup) or 2 (this popup and one item);
     * deeper paths belong to open submenus. Navigation keys are handled first, then any letter or
     * digit is matched against mnemonics.
     */
    public void keyPressed(KeyEvent e)
    {
        MenuElement[] subElements = this.getSubElements();
        int length = subElements.length;

        MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
        int pathLength = path.length;

        // This Menu needs to be selected
        if (pathLength == 0 || pathLength > 2) {
            return;
        }

        MenuElement[] pathToSet;
        int setLength;

        // With only the popup selected, a two-slot path is built so the chosen item can fill the
        // second slot.
        if (pathLength == 1) {
            pathToSet = new MenuElement[2];
            setLength = 2;
            pathToSet[0] = this;
        } else {
            setLength = pathLength;
            pathToSet = path;
        }

        switch (e.getKeyCode())
        {
            // Close the Menu Path
            case KeyEvent.VK_ESCAPE:
            MenuSelectionManager.defaultManager().clearSelectedPath();
            break;

            // Selection up/down
            case KeyEvent.VK_UP:
            case KeyEvent.VK_DOWN:
            int index;

            // Find the current selected item
            for (index = 0; index < length; index++) {
                // If the selected element is not one of this menu's items, index ends at length.
                if (path[pathLength-1] == subElements[index]) break;
            }

            // Get the next item with wrap around
            int newIndex;
            if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                // Example: with no item matched, Down starts from the last item and lands on item
                // 0, and Up starts from 0 and lands on the last item.
                if (index >= length) {
                    index = length-1;
                }
                newIndex = index + 1;
                if (newIndex >= length) {
                    newIndex = 0;
                }
                // Disabled items are skipped with wrap-around. If every other item is disabled,
                // the loop stops back at index, and the item is then selected only if it is
                // enabled.
                while (newIndex != index && !((Component) subElements[newIndex]).isEnabled()) {
                    newIndex++;
                    if (newIndex >= length) newIndex = 0;
                }
            } else {
                if (index >= length) {
                    index = 0;
                }
                newIndex = index - 1;
                if (newIndex < 0) {
                    newIndex = length-1;
                }
                while (newIndex != index && !((Component) subElements[newIndex]).isEnabled()) {
                    newIndex--;
                    if (newIndex < 0) newIndex = length-1;
                }
            }

            // Select it
            if (((Component)subElements[newIndex]).isEnabled()) {
                // A JMenu is selected through setSelected rather than by placing it in the path.
                if (subElements[newIndex] instanceof JMenu) {
                    ((JMenu) subElements[newIndex]).setSelected(true);
                } else {
                    pathToSet[setLength-1] = subElements[newIndex];
                    MenuSelectionManager.defaultManager().setSelectedPath(pathToSet);
                }
            }
            break;


            // Activate the selected item
            case KeyEvent.VK_ENTER:
            // Enter closes the menu path even for a disabled item, but clicks only enabled ones.
            if (path[pathLength-1] instanceof JMenuItem) {
                JMenuItem item = (JMenuItem) path[pathLength-1];
                if (item.isEnabled()) {
                    item.doClick();
                }
                MenuSelectionManager.defaultManager().clearSelectedPath();
            }
            break;

            // All done
            default:
            break;
        }


        // This runs for every key, navigation keys included. Keys whose char is not a letter or
        // digit end here.
        char typedChar = e.getKeyChar();
        if (typedChar == 0 || !Character.isLetterOrDigit(typedChar)) {
            return;
        }

        char charUpper = Character.toUpperCase(typedChar);
        char charLower = Character.toLowerCase(typedChar);

        for (int index = 0; index < length; index++) {

            // Every element in this popup is expected to be an AbstractButton.
            AbstractButton button = (AbstractButton) subElements[index];

            // Matches regardless of case: typing 'f' or 'F' matches a mnemonic of 'F'.
            if ((button.getMnemonic() == charUpper) || (button.getMnemonic() == charLower)) {
                // Make sure the submenu is enabled
                if (((Component) subElements[index]).isEnabled()) {
                    // If this is a JMenu, then do not honor its mnemonic
                    if (button instanceof JMenu) {
                        button.setSelected(true);
                    }
                    // Execute the button's action.
                    else {
                        pathToSet[setLength-1] = subElements[index];
                        MenuSelectionManager.defaultManager().setSelectedPath(pathToSet);
                        // Have to defer this so the path can be visibly set before the button is pressed
                        SwingUtilities.invokeLater(new DeferredClicker(button));
                    }
                    // Setting index to length ends the loop, so only the first enabled match acts.
                    index = length;
                }
            }
        }
    }

    public void keyReleased(KeyEvent e)
    {
    }


    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
        MJFocusManager.menuActivated(this);
    }


    public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
    {
        // Window was forced to hide its glass pane, now put it back
        // to its visible status
        if (fGlass != null) {
            // The pane hidden in show is made visible again and forgotten, so it is restored only
            // once.
            fGlass.setVisible(true);
            fGlass = null;
        }
        MJFocusManager.menuDeactivated(this);
    }


    public void popupMenuCanceled(PopupMenuEvent e)
    {
    }
}
