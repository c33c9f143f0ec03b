package com.mathworks.mwswing.text;

import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * TextContextMenu implements a simple popup context menu. 
 */
public class TextContextMenu extends MJPopupMenu {

    /**
     * Cut item in the menu.
     */
    protected JMenuItem fCutItem;

    /**
     * Copy item in the menu.
     */
    protected JMenuItem fCopyItem;

    /**
     * Paste item in the menu.
     */
    protected JMenuItem fPasteItem;
    
    /**
     * The shared instance of this menu. 
     */
    protected static TextContextMenu sSharedInstance;
    static {
        // One menu is shared by every text component, so show must recompute the enabled state
        // each time.
        sSharedInstance = new TextContextMenu();
    }
    
    public TextContextMenu() {

        // Cut item.
        fCutItem = new MJMenuItem(MJUtilities.intlString("text.Cut"));
        // The event source is the menu item, not a text component, so these editor-kit actions act
        // on the focused text component.
        fCutItem.addActionListener(new DefaultEditorKit.CutAction());
        fCutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
        add(fCutItem);

        // Copy item.
        fCopyItem = new MJMenuItem(MJUtilities.intlString("text.Copy"));
        fCopyItem.addActionListener(new DefaultEditorKit.CopyAction());
        fCopyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
        add(fCopyItem);

        // Paste item.
        fPasteItem = new MJMenuItem(MJUtilities.intlString("text.Paste"));
        fPasteItem.addActionListener(new DefaultEditorKit.PasteAction());
        fPasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
        add(fPasteItem);
        
        MJMenuItem selectAllItem = new MJMenuItem(MJUtilities.intlString("text.SelectAll"));
        // A custom action is used so the command calls selectAll on the target component directly.
        selectAllItem.addActionListener(new TextAction(DefaultEditorKit.selectAllAction) {
            public void actionPerformed(ActionEvent e) {
                JTextComponent c = getTextComponent(e);
                if (c != null) {
                    c.selectAll();
                }
            }
        });
        selectAllItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK));
        add(selectAllItem);
    }

    /**
     * Retrieve the shared instance of this menu.
     */
    public static TextContextMenu getSharedInstance() {
        return(sSharedInstance);
    }

    /**
     * Display the menu.
     *
     * @param c Parent's <code>Component</code>.
     * @param x The x-coordinate for the menu's location in the parent's
     * coordinate space.
     * @param y The y-coordinate for the menu's location in the parent's
     * coordinate space.
     */
    public void show(Component c, int x, int y) {
        if (!(c instanceof JTextComponent)) {
            // Nothing is shown for other components; only a message is printed.
            System.err.println("Error: Trying to show TextContextMenu on other than a JTextComponent");
        } else {
            JTextComponent tc = (JTextComponent) c;
            boolean hasSelection = tc.getSelectionStart() != tc.getSelectionEnd();
            // A disabled component is treated as not editable, so Cut and Paste are off.
            boolean isEditable = tc.isEditable() && tc.isEnabled();

            fCutItem.setEnabled(hasSelection && isEditable);
            fCopyItem.setEnabled(hasSelection);
            Transferable transfer =  Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
            // Paste is enabled only when the clipboard currently offers plain string data.
            fPasteItem.setEnabled(isEditable && transfer != null && transfer.isDataFlavorSupported(DataFlavor.stringFlavor));

            super.show(tc, x, y);
        }
    }
}
