package com.mathworks.mwswing;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * <p>A Matlab-specific <code>JMenu</code></p>
 *
 * <p>Provide implementation of convenience methods for MJMenu.</p>
 *
 */
public class MJMenu extends JMenu
{
    public MJMenu()
    {
        super();
    }

    public MJMenu(String s)
    {
        // Text goes through setText rather than super(s), so the ampersand is removed and the
        // mnemonic is set.
        super();
        setText(s);
    }

    public MJMenu(String s, boolean b)
    {
        // super(s, b) first sets the raw text; setText then replaces it and sets the mnemonic.
        super(s, b);
        setText(s);
    }

    /**
     * Appends a new menu item to the end of the menu which dispatches the specified
     * Action object.
     * @param action The Action for the menu item to be added.
     */
    public JMenuItem add(Action action)
    {
        // Items are built as MJMenuItem, so the returned item is always an MJMenuItem.
        MJMenuItem item = new MJMenuItem(action);
        super.add(item);
        return item;
    }

    /**
     * Inserts a menu item for the specified Action object at a given
     * position.
     * @param action The Action object to insert.
     * @param pos    An integer specifying a position at which to insert the menu item.
     */
    public JMenuItem insert(Action action, int pos)
    {
        MJMenuItem item = new MJMenuItem(action);
        super.insert(item, pos);
        return item;
    }

    /**
     * Set the text of the menu.
     *
     * The ampersand marker is removed from the displayed text and the marked
     * character is used as the mnemonic.
     *
     * @param text the label of the menu.
     */
    public void setText(String text)
    {
        if ( text == null )
        {
            super.setText(null);
            // Null text also clears the mnemonic, and the MJUtilities helpers are never called
            // with null.
            setMnemonic('\0');
            return;
        }

        super.setText(MJUtilities.exciseAmpersand(text));
        setMnemonic(MJUtilities.findMnemonic(text));
    }
}
