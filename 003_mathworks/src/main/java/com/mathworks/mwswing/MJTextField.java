package com.mathworks.mwswing;

import com.mathworks.mwswing.text.TextContextMenu;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * An enhanced text field.
 */
public class MJTextField extends JTextField
{
    protected ContextMenuListener fContextListener;

    /**
     * Shows the popup menu at the pointer when the platform's popup trigger occurs. Depending on
     * the platform, the trigger comes on press or on release, so both events are checked.
     */
    protected static class ContextMenuListener extends MouseAdapter
    {
        private MJTextField owner;
        JPopupMenu fMenu;

        public ContextMenuListener(MJTextField field, JPopupMenu menu)
        {
            owner = field;
            owner = field;
            fMenu = menu;
        }

        public void setMenu(JPopupMenu menu)
        {
            fMenu = menu;
        }

        public void mousePressed(MouseEvent e)
        {
            // Routes presses through the same check so the menu opens on whichever event carries
            // the trigger.
            mouseReleased(e);
        }

        public void mouseReleased(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                // The field takes focus before the menu opens.
                owner.requestFocus();
                fMenu.show(owner, e.getX(), e.getY());
            }
        }
    }

    /**
     * Creates a text field with default properties.
     */
    public MJTextField()
    {
        // Every constructor attaches the same shared menu instance. It is shown over whichever
        // field received the trigger.
        addContextMenu(TextContextMenu.getSharedInstance());
    }

    /**
     * Creates a text field with the given properties.
     * @param doc the document for the new field
     * @param text the initial text
     * @param columns the initial number of columns
     */
    public MJTextField(Document doc, String text, int columns)
    {
        super(doc, text, columns);

        addContextMenu(TextContextMenu.getSharedInstance());
    }

    /**
     * Creates a text field with the given initial size and default text.
     * @param columns the initial number of columns
     */
    public MJTextField(int columns)
    {
        super(columns);
        addContextMenu(TextContextMenu.getSharedInstance());
    }

    /**
     * Creates a text field displaying the given text initially.
     * @param text the description of the text
     */
    public MJTextField(String text)
    {
        super(text);
        addContextMenu(TextContextMenu.getSharedInstance());
    }

    /**
     * Creates a text field displaying the given text initially, and taking up the given space initially.
     * @param text the description of the text
     * @param columns the initial number of columns
     */
    public MJTextField(String text, int columns)
    {
        super(text, columns);
        addContextMenu(TextContextMenu.getSharedInstance());
    }

    /**
     * Adds a context menu.<br>
     * Overrides any context menu that already exists, and you can also use this to change
     * an existing context menu. Passing in <b>null</b> will actually <b>remove</b> an existing
     * context menu.
     * @param menu the menu to attach to the text field
     * @see TextContextMenu
     */
    public void addContextMenu(JPopupMenu menu)
    {
        // A field keeps at most one listener. Later calls reuse it instead of registering a second
        // mouse listener, which would show the menu twice.
        if (fContextListener != null)
        {
            if (menu != null)
            {
                // Just replace the menu
                fContextListener.setMenu(menu);
            }
            else
            {
                removeContextMenu();
            }
        }
        else
        {
            // Didn't have a menu - need to create and attach a mouse listener, but only if the menu isn't null
            if (menu != null)
            {
                fContextListener = new ContextMenuListener(this, menu);
                addMouseListener(fContextListener);
            }

        }
    }

    /**
     * Removes a context menu to the text field.<br>
     * Just a strongly typed way to call <code>addContextMenu</code> with <b>null</b>.
     * @see TextContextMenu
     */
    public void removeContextMenu()
    {
        if (fContextListener != null)
        {
            removeMouseListener(fContextListener);
            // Cleared so that a later addContextMenu creates and registers a new listener.
            fContextListener = null;
        }
    }
}
