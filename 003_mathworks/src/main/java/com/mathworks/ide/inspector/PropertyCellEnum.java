/*
 * Implements a property-list cell whose value is picked from the editor's tags. A click in the
 * value area draws the left button pressed and pops up a menu with one entry per tag, with the
 * current tag checked. Off X Windows an MWMenu reports the chosen item's index to doCommand; on X
 * Windows a Swing MJPopupMenu reports the tag text to actionPerformed. Both paths end in
 * setEnumValue, which writes through the editor's setAsText and repaints. While the Swing popup is
 * visible, its listener callbacks flag the view and forward the view's key events to the menu;
 * dispose releases both menus.
 */
package com.mathworks.ide.inspector;

import com.mathworks.beans.editors.MWPropertyEditorUtils;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class PropertyCellEnum extends PropertyCell implements MWCommandTarget, 
                                                       ActionListener,
                                                       KeyListener,
                                                       PopupMenuListener
{
    /** Popup menu on non-X platforms */
    private MWMenu fMenu;

    /** Popup menu on X Windows */
    private MJPopupMenu fPopupMenu;
    /**
     * Set and cleared only by the Swing popup's listener callbacks, so off X Windows it stays
     * false.
     */
    private boolean fShowingPopup;

    PropertyCellEnum(PropertyViewList list, PropertyTarget target,
                     int row, int itemId, NamedEditor edit)
    {
        super(list, target, row, itemId, edit);
    }

    void setEnumValue(String label)
    {
        // Re-picking the already checked entry returns here, so setAsText and the repaint are
        // skipped.
        if (label.equals(getEditor().getAsText()))
            return;

        // The MWMenu shows a "-" tag as " -" (see clickValue), and doCommand passes that label
        // back, so it is mapped back to the real tag before it is set.
        if (label.equals(" -"))
            label = "-";
        getEditor().setAsText(label);
        getView().repaint();
    }

    /**
     * Nulls both menus after detaching them, so the next click builds fresh ones.
     */
    void dispose() {
        if (fMenu != null) {
            fMenu.disconnect();
            fMenu = null;
        }
        if (fPopupMenu != null) {
            fPopupMenu.removePopupMenuListener(this);
            fPopupMenu = null;
        }
    }

    boolean clickValue(Point clickPoint, Rectangle bounds)
    {
        boolean handled = false;
        // A square at the left of the cell with side height-1, one pixel down: bounds
        // (10,20,120,18) gives a 17x17 button at (10,21), the same square drawValue paints.
        Rectangle button = new Rectangle(bounds.x, bounds.y + 1,
                                         bounds.height - 1, bounds.height - 1);

        // Any click inside the value bounds opens the menu, not only a click on the button square.
        if (bounds.contains(clickPoint)) {
            Graphics g = getView().getGraphics();
            // Paints the pressed look at once with the view's own Graphics, which is disposed
            // right after.
            PropertyCellEnum.this.drawIconButton(g, true, button);
            g.dispose();
            
            String[] tags = getEditor().getTags();
            String current = getEditor().getAsText();

            if (!PlatformInfo.isXWindows()) {
                if (fMenu == null) {
                    fMenu = new MWMenu("");
                    fMenu.attachTo(getView());
                }
                // The menu object is reused, but its items are rebuilt on every click from the
                // current tags and value.
                fMenu.removeAll();
                for (int i = 0; i < tags.length; i++) {
                    MWMenuItem item = null;
                    if (tags[i].equals("-"))
                        item = new MWMenuItem(" -");
                    else
                        item = new MWMenuItem(tags[i]);
                    item.setFont(PropertyViewList.sInspectorFont);
                    item.setTarget(this);
                    item.setState(tags[i].equals(current));
                    // The command is the tag's index, which doCommand uses to fetch the item back.
                    item.setCommand(i);
                    fMenu.add(item);
                }
                fMenu.show(getView(), button.x + button.width, button.y);
            } else {
                if (fPopupMenu == null) {
                    fPopupMenu = new MJPopupMenu();
                    fPopupMenu.addPopupMenuListener(this);
                }
                fPopupMenu.removeAll();
                for (int i = 0; i < tags.length; i++) {
                    MJCheckBoxMenuItem item = new MJCheckBoxMenuItem(tags[i]);
                    item.setFont(PropertyViewList.sInspectorFont);
                    item.addActionListener(this);
                    item.setSelected(tags[i].equals(current));
                    item.setActionCommand(tags[i]);
                    fPopupMenu.add(item);
                }
                // The Swing popup is placed in top-level window coordinates: the view's offset in
                // that window plus the button's right edge.
                Window w = MWUtils.getTopLevelWindow(getView());
                Rectangle biw = MWUtils.boundsInTopLevelWindow(getView());
                fPopupMenu.show(w, biw.x + button.x + button.width,
                                biw.y + button.y);
            }

            // force-select the row being edited
            ((MWTList) getView()).selectItem(getItemId());
            handled = true;
        } else {
            handled = super.clickValue(clickPoint, bounds);
        }
        return handled;
    }

    boolean isTracking() {
        return true;
    }

    /**
     * On X Windows, a release outside the open popup clears the menu selection path. The result
     * reports whether a popup is showing, so it is always false off X Windows.
     */
    boolean mouseReleased(Point p) {
        if (fShowingPopup) {
            if (PlatformInfo.isXWindows()) {
                // The point arrives in view coordinates and must be converted before the popup's
                // contains test.
                p = SwingUtilities.convertPoint(getView(), p, fPopupMenu);
                if (!fPopupMenu.contains(p))
                    MenuSelectionManager.defaultManager().clearSelectedPath();
            }
        }
        return fShowingPopup;
    }

    /** Called from the MWT popup menu on non-X platforms */
    public void doCommand(int cmdNum) {
        // Bad indexes are ignored. fMenu is set here because only its items have this cell as
        // their target.
        if (cmdNum >= 0 && cmdNum < fMenu.getItemCount()) {
            MWMenuItem item = (MWMenuItem) fMenu.getMenuComponent(cmdNum);
            if (item != null) {
                String str = item.getLabel();
                setEnumValue(str);
            }
        }
    }

    /** On X Windows, this is from the menu item's action */
    public void actionPerformed(ActionEvent e) {
        String str = e.getActionCommand();
        setEnumValue(str);
    }

    /**
     * Keys typed into the list while the popup is open are routed through this cell to the menu,
     * so the menu can be driven from the keyboard.
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        fShowingPopup = true;
        getView().setShowingPopup(true);
        getView().addKeyListener(this);
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        fShowingPopup = false;
        getView().setShowingPopup(false);
        getView().removeKeyListener(this);
    }

    public void popupMenuCanceled(PopupMenuEvent e) { }

    /**
     * Consuming the event stops the list from also acting on a key meant for the menu.
     */
    public void keyPressed(KeyEvent e) {
        if (fPopupMenu != null) {
            fPopupMenu.keyPressed(e);
            e.consume();
        }
    }

    public void keyTyped(KeyEvent e) {
        if (fPopupMenu != null) {
            fPopupMenu.keyTyped(e);
            e.consume();
        }
    }

    public void keyReleased(KeyEvent e) {
        if (fPopupMenu != null) {
            fPopupMenu.keyReleased(e);
            e.consume();
        }
    }
    
    /* Overriding this method in PropertyCell. */
    void drawValue(Graphics g, Rectangle r) {
        Rectangle btn = new Rectangle(r.x, r.y + 1, r.height - 1,
                                      r.height - 1);
        Rectangle clip = new Rectangle(btn.x + btn.width,
                                       btn.y,
                                       r.width - btn.width,
                                       btn.height);
        // The base class draws the value first and the button is drawn over its left square. The
        // clip computed above is not used.
        super.drawValue(g, r);
        drawIconButton(g, false, btn);
    }
    
    private void drawIconButton(Graphics g, boolean pressed, Rectangle btn) {
        Image icon = null;
        MediaTracker tracker = null;
        
        // Cells that cannot be edited get no button at all.
        if (!isEditable()) {
            return;
        }
        
        icon = MWPropertyEditorUtils.getIcon(getEditor());
        if (icon != null) {
            // Waits until the icon has fully loaded so the button is not drawn without its image.
            // Any exception from the wait is ignored and drawing goes on.
            tracker = new MediaTracker(getView());
            tracker.addImage(icon, 1);
            try {
                tracker.waitForID(1);
            }
            catch(Exception ee) {
            }
        }
        
        Decorations.drawButtonBevel(g, btn, pressed, false, true);
        if (icon != null) {
            // The icon sits one pixel inside the bevel.
            Decorations.drawButtonImage(g, icon, btn.x + 1, btn.y + 1,
                                        pressed, true);
        }

    }
}
