package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.floater.DragForwarder;
import com.mathworks.mwt.floater.Floater;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEventMulticaster;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

/**
 * This class provides a popup list of items from which the user
 * can choose. On Windows the items are shown in a popup list, on the
 * Mac in a native popup menu and on other platforms in a Swing popup menu.
 */
public class MWChoice extends MWCanvas implements ItemSelectable, FloaterOwner
{
    /**
     * Selection index kept here only for the Swing menu and the AWT popup; the Windows list keeps
     * its own selection. -1 means no selection.
     */
    private int fSelectedIndex = -1;
    private JPopupMenu fMenu;
    private PopupMenu fPopup;
    private MWPopupList fList;

    private MenuHandler fMenuHandler;
    private PopupHandler fPopupHandler;
    private ItemListener fItemListener;

    private boolean  fHilited;     // true while the control is drawn pressed
    private boolean  fHasFocus;

    public MWChoice()
    {
        setFont(Decorations.getFont(0));

        // Exactly one of fList, fPopup and fMenu is created, and every method below picks its path
        // by which one is non-null.
        if (PlatformInfo.isWindows())
        {
            fList = new MWPopupList(true);
            fList.setFloaterOwner(this);

            // Forward mouse drags on the control to the popup list.
            DragForwarder dragForwarder = new DragForwarder(fList);
            addMouseListener(dragForwarder);
            addMouseMotionListener(dragForwarder);

            fList.addItemListener(new ListItemHandler());
            fList.addHelpListener(new PopupListHelpListener());
        }
        else if (PlatformInfo.isMacintosh())
        {
            fPopup = new PopupMenu();
            // The AWT popup must be added to this component before it can be shown relative to it.
            add(fPopup);
            fPopupHandler = new PopupHandler();
        }
        else
        {
            // Other platforms
            fMenu = new JPopupMenu();
            fMenuHandler = new MenuHandler();
        }

        addKeyListener(new KeyHandler(this));
        addMouseListener(new MouseHandler(this));
    }

    /*
     * Return true if this componenent can receive focus in the XP look and feel.
     */
    public boolean isFocusTraversable()
    {
        // Keyboard focus is taken only in appearance 1, and then only while enabled.
        if (PlatformInfo.getAppearance() == 1)
        {
            return isEnabled();
        }
        else
        {
            return false;
        }
    }

    /**
     * Process focus events. Extended so that we can repaint.
     */
    public void processFocusEvent(FocusEvent fe) 
    {
        // Any focus event other than FOCUS_LOST counts as gaining focus. The focus ring is
        // repainted only when the state actually changes.
        boolean hasFocus = fe.getID() != FocusEvent.FOCUS_LOST;
        if (hasFocus != fHasFocus)
        {
            fHasFocus = hasFocus;
            repaint();
        }

        super.processFocusEvent(fe);
    }

    /**
     * Paint the combo box. This is just the control button. The popup is managed
     * differently depending on the platform.
     */
    public void paint(Graphics g) 
    {
        Dimension size = this.getSize();
        Dimension control = this.getPreferredSize();

        if (fList != null)
        {
            // For the list, the pressed look follows the list's visibility, so it cannot stay
            // pressed after the list closes.
            fHilited = fList.isVisible();
        }

        // The button is always drawn at preferred height. Any extra height given by the layout is
        // filled with the background below.
        Rectangle comboBox = new Rectangle(0, 0, size.width, control.height);

        g.setFont(getFont());
        Decorations.drawPopupControl(g, comboBox, getSelectedItem(), fHilited, isEnabled(), fHasFocus);

        if (control.height < size.height)
        {
            g.setColor(getBackground());
            g.fillRect(0, control.height, size.width, size.height - control.height);
        }
    }

    /**
     * Repaints if the enabled state changes.
     */
    public void setEnabled(boolean flag)
    {
        // Repaints only when the state changes, so repeated calls with the same value cost
        // nothing.
        if (flag != isEnabled())
        {
            super.setEnabled(flag);
            repaint();
        }
    }

    /**
     * Adds a new item; same as addItem.
     */
    public void add(String text)
    {
        addItem(text);
    }

    /**
     * Adds a new item to the end of the list.
     */
    public void addItem(String text)
    {
        if (fMenu != null)
        {
            // The first item added to an empty menu or popup becomes selected. Later additions
            // keep the current selection.
            if (fSelectedIndex < 0)
            {
                fSelectedIndex = 0;
            }

            JCheckBoxMenuItem item = new JCheckBoxMenuItem(text);
            item.addActionListener(fMenuHandler);
            fMenu.add(item);
        }
        else if (fPopup != null)
        {
            if (fSelectedIndex < 0)
            {
                fSelectedIndex = 0;
            }

            CheckboxMenuItem item = new CheckboxMenuItem(text);
            item.addItemListener(fPopupHandler);
            fPopup.add(item);
        }
        else if (fList != null)
        {
            fList.addItem(text);
        }
        // Preferred width depends on the widest item, so the layout must be recomputed.
        this.invalidate();
    }

    /**
     * Insert an item into the list at the specified position.
     */
    public void insert(String text, int index)
    {
        if (fMenu != null)
        {
            AbstractButton item = new JCheckBoxMenuItem(text);
            item.addActionListener(fMenuHandler);
            fMenu.insert(item, index);
            // Keeps the same item selected when inserting at or before it. For example, with index
            // 2 selected, inserting at 1 moves the selection to 3.
            if (fSelectedIndex >= index)
            {
                fSelectedIndex++;
            }
        }
        else if (fPopup != null)
        {
            CheckboxMenuItem item = new CheckboxMenuItem(text);
            item.addItemListener(fPopupHandler);
            fPopup.insert(item, index);
            if (fSelectedIndex >= index)
            {
                fSelectedIndex++;
            }
        }
        else if (fList != null)
        {
            fList.insertItem(text, index);
        }

        this.invalidate();
    }

    /**
     * Remove an item. If all objects are removed, the selected
     * index will be set to -1. If the selected object is removed
     * the new selected index will be 0.
     */
    public void remove(String label)
    {
        if (fMenu != null)
        {
            int fItemToRemove = -1;
            // The search runs to the end, so if several items share the label, the last one is
            // removed.
            for (int i = 0; i < fMenu.getComponentCount(); i++)
            {
                // The cast holds because only addItem and insert put components into fMenu, and
                // both add JCheckBoxMenuItems.
                JCheckBoxMenuItem item = (JCheckBoxMenuItem)fMenu.getComponent(i);
                if (item.getText().equals(label))
                {
                    fItemToRemove = i;
                }
            }
            if (fItemToRemove > -1)
            {
                // Removal goes through remove(int) so the selection index is adjusted.
                remove(fItemToRemove);
            }
        }
        else if (fPopup != null)
        {
            int fItemToRemove = -1;
            for (int i = 0; i < fPopup.getItemCount(); i++)
            {
                MenuItem item = fPopup.getItem(i);
                if (item.getLabel().equals(label))
                {
                    fItemToRemove = i;
                }
            }
            if (fItemToRemove > -1)
            {
                remove(fItemToRemove);
            }
        }
        else if (fList != null)
        {
            fList.removeItem(label);
        }
    }

    /**
     * Remove an item. If all objects are removed, the selected
     * index will be set to -1. If the selected object is removed
     * the new selected index will be 0.
     */
    public void remove(int index)
    {
        int fTotalItems = 0;

        if (fList != null)
        {
            // The list adjusts its own selection, so it returns before the index bookkeeping
            // below.
            fList.removeItem(index);
            return;
        }
        else
        {
            if (fMenu != null)
            {
                fMenu.remove(index);
                fTotalItems = fMenu.getComponentCount();
            }
            else if (fPopup != null)
            {
                fPopup.remove(index);
                fTotalItems = fPopup.getItemCount();
            }
        }

        // Example with 5 items and index 3 selected: removing 1 gives 2, removing 3 gives 0, and
        // removing 4 leaves 3. Removing the only item gives -1.
        if (fTotalItems == 0)
        {
            fSelectedIndex = -1;
        }
        else
        {
            if (fSelectedIndex == index)
            {
                fSelectedIndex = 0;
            }
            else if (fSelectedIndex > index)
            {
                fSelectedIndex--;
            }
        }
    }

    /**
     * Remove all.
     */
    public void removeAll()
    {
        if (fMenu != null)
        {
            fMenu.removeAll();
            fSelectedIndex = -1;
        }
        else if (fPopup != null)
        {
            fPopup.removeAll();
            fSelectedIndex = -1;
        }
        else if (fList != null)
        {
            fList.removeAllItems();
        }
    }

    /**
     * Select the specified item.
     * @param index the item index, which must be valid
     */
    public void select(int index)
    {
        // For the list, the index is passed on without the range check used below.
        if (fList != null)
        {
            fList.setSelectedIndex(index);
            this.repaint();
            return;
        }

        int fTotalItems = 0;

        if (fMenu != null)
        {
            fTotalItems = fMenu.getComponentCount();
        }
        else if (fPopup != null)
        {
            fTotalItems = fPopup.getItemCount();
        }

        // An out-of-range index or the current index is ignored without error. No item event is
        // fired for a programmatic selection.
        if (index >= 0 && index < fTotalItems && index != fSelectedIndex)
        {
            fSelectedIndex = index;
            this.repaint();
        }
    }

    /**
     * Select the item with the specified text. If several items match,
     * the last one is selected.
     */
    public void select(String text)
    {
        int fItemToSelect = -1;
        for (int i = 0; i < getItemCount(); i++)
        {
            if (getItem(i).equals(text))
            {
                fItemToSelect = i;
            }
        }
        // With no match, -1 is passed, which the menu and popup paths ignore.
        select(fItemToSelect);
    }

    /**
     * Return the popup used by this choice, so it can be driven
     * from outside.
     */
    public Object getPopupForQE()
    {
        // The returned object's type depends on the platform path taken in the constructor, so
        // callers must check it.
        Object popup;
        if (fList != null)
        {
            popup = fList;
        }
        else if (fMenu != null)
        {
            popup = fMenu;
        }
        else
        {
            popup = fPopup;
        }
        return popup;
    }

    /**
     * Return the text of the selected item, or null if there is none.
     */
    public String getSelectedItem()
    {
        // With no selection, getItem(-1) returns null on the menu and popup paths.
        return getItem(getSelectedIndex());
    }

    /**
     * Return the selected index.
     */
    public int getSelectedIndex()
    {
        int selectedItem = -1;

        if (fMenu != null || fPopup != null)
        {
            selectedItem = fSelectedIndex;
        }
        else
        {
            if (fList != null)
            {
                selectedItem = fList.getSelectedIndex();
            }
        }

        return selectedItem;
    }

    /**
     * Return the number of items.
     */
    public int getItemCount()
    {
        int fTotalItems = 0;
        if (fMenu != null)
        {
            fTotalItems = fMenu.getComponentCount();
        }
        else if (fPopup != null)
        {
            fTotalItems = fPopup.getItemCount();
        }
        else if (fList != null)
        {
            fTotalItems = fList.getItemCount();
        }
        return fTotalItems;
    }

    /**
     * Return the item at the specified index.
     */
    public String getItem(int index)
    {
        String item = null;

        if (fMenu != null)
        {
            // The range check makes an invalid index return null instead of throwing.
            if (index >= 0 && index < getItemCount())
            {
                JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem)fMenu.getComponent(index);
                item = menuItem.getText();
            }
        }
        else if (fPopup != null)
        {
            if (index >= 0 && index < getItemCount())
            {
                MenuItem menuItem = fPopup.getItem(index);
                item = menuItem.getLabel();
            }
        }
        else if (fList != null)
        {
            item = fList.getItem(index);
        }

        return item;
    }

    /**
     * Set the specified item.
     *
     * @param label the new label
     * @param index the index value
     */
    public void setItem(String label, int index)
    {
        if (fMenu != null)
        {
            // The index must be in range; Container.getComponent throws for a missing component.
            JCheckBoxMenuItem item = (JCheckBoxMenuItem) fMenu.getComponent(index);
            if (item != null)
            {
                item.setText(label);
            }
        }
        else if (fPopup != null)
        {
            MenuItem item = (MenuItem)fPopup.getItem(index);
            if (item != null)
            {
                item.setLabel(label);
            }
        }
        else if (fList != null)
        {
            fList.setItem(label, index);
        }

        this.invalidate();
    }

    /**
     * Makes the popup list use the width of this control.
     */
    public void setRestrictWidth(boolean isRestricted)
    {
        if (fList != null)
        {
            fList.setUseOwnersWidth(isRestricted);
        }
    }

    /**
     * Compute the preferred size of the control from the widest item
     * and the font height.
     */
    public Dimension getPreferredSize() 
    {
        // Used only when there is no font. With a font, both dimensions are recomputed.
        Dimension size = new Dimension(70, 20);

        Font font = getFont();

        if (font != null)
        {
            FontMetrics fm = getFontMetrics(font);
            // Gives a floor of 40 for the text width, even when there are no items or they are
            // short.
            size.width = 40;

            for (int i = 0; i < getItemCount(); i++)
            {
                size.width = Math.max(size.width, fm.stringWidth(getItem(i)));
            }

            // Example: with a font height of 13 and a widest item of 60, the size is 90 by 20, or
            // 90 by 18 with the XP appearance.
            size.height = fm.getHeight() + 7;
            size.width += size.height + 10;
        }

        if (PlatformInfo.useWindowsXPAppearance())
        {
        	// the XP appearance is 2 pixels shorter
        	size.height -= 2;
        }
        
        return size;
    }

    /**
     * Compute the minimum size of the control.
     */
    public Dimension getMinimumSize()
    {
        // Minimum equals preferred, so layouts never shrink the control below its widest item.
        return getPreferredSize();
    }


    /**
     * Conform to the ItemSelectable interface, this method is required
     * to support the ItemListener interface.
     */
    public Object[] getSelectedObjects()
    {
        Object[] retVal = null;
        // Returns null, not an empty array, when nothing is selected.
        if (getSelectedIndex() >= 0)
        {
            retVal = new Object[1];
            retVal[0]= getSelectedItem();
        }
        return retVal;
    }

    /**
     * Adds the specified item listener to receive item events from
     * this menuitem. If l is null, no exception is thrown and no action
     * is performed.
     */
    public void addItemListener(ItemListener l)
    {
        // The multicaster ignores a null listener and chains several listeners into one field.
        fItemListener = AWTEventMulticaster.add(fItemListener, l);
    }

    /**
     * Removes the specified item listener so that it no longer receives
     * item events from this menuitem.  If l is null, no exception is thrown
     * and no action is performed.
     */
    public void removeItemListener(ItemListener l)
    {
        fItemListener = AWTEventMulticaster.remove(fItemListener, l);
    }

    /**
     * Called when the Floater collapses on its own; clears the
     * pressed state.
     */
    public void floaterAutoCollapsed(Floater f)
    {
        // Without this, a floater closed by a click elsewhere would leave the button drawn
        // pressed.
        fHilited = false;
        repaint();
    }

    /**
     * Every event reports SELECTED with the item's text as the item. Nothing is built when there
     * are no listeners.
     */
    private void fireItemEvent()
    {
        if (fItemListener != null)
        {
            ItemEvent ie = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
                                         getSelectedItem(),
                                         ItemEvent.SELECTED);
    
            fItemListener.itemStateChanged(ie);
        }
    }

    // Swing popup menu (platforms other than Windows and Mac)
    private class MenuHandler implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem)e.getSource();
            int fItemToSelect = -1;

            // Finds the chosen item by identity. A source not found in the menu yields -1.
            for (int i = 0; i < fMenu.getComponentCount(); i++)
            {
                if (fMenu.getComponent(i) == menuItem)
                {
                    fItemToSelect = i;
                }
            }

            // An item event is fired only on a real change, but the pressed look is cleared either
            // way.
            if (fItemToSelect != fSelectedIndex)
            {
                fSelectedIndex = fItemToSelect;
                fireItemEvent();
            }

            // Restore
            fHilited = false;
            MWChoice.this.repaint();
        }
    }

    // Mac
    private class PopupHandler implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            // The same identity search as the Swing path. Check marks are reset from
            // fSelectedIndex each time the popup opens.
            CheckboxMenuItem menuItem = (CheckboxMenuItem)e.getItemSelectable();
            int fItemToSelect = -1;
            for (int i = 0; i < fPopup.getItemCount(); i++)
            {
                if (fPopup.getItem(i) == menuItem)
                {
                    fItemToSelect = i;
                }
            }

            if (fItemToSelect != fSelectedIndex)
            {
                fSelectedIndex = fItemToSelect;
                fireItemEvent();
            }

            // Restore
            fHilited = false;
            MWChoice.this.repaint();
        }
    }

    // Windows
    private class ListItemHandler implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            // Bust out an ItemEvent when the selected value has
            // been changed by the List (either with a selection
            // or keyboard navigation).
            fireItemEvent();

            fHilited = fList.isVisible();

            // Repaint so the newly selected item is shown.
            MWChoice.this.repaint();
        }
    }

    /**
     * Static, holding an explicit reference, so it reaches the control's private fields through
     * choice.
     */
    private static class KeyHandler extends KeyAdapter
    {
        private MWChoice choice;

        KeyHandler(MWChoice choice)
        {
            super();
            this.choice = choice;
        }

        public void keyPressed(KeyEvent e)
        {
            // Escape key closes the menu
            if (choice.fMenu != null && e.getKeyCode() == KeyEvent.VK_ESCAPE)
            {
                // clearSelectedPath closes every open Swing menu, not only this one.
                if (choice.fMenu.isVisible())
                {
                    MenuSelectionManager.defaultManager().clearSelectedPath();
                }
            }
            else if (PlatformInfo.getAppearance() == 1 &&
                     choice.getItemCount() > 0 && choice.isEnabled())
            {
                // Arrow keys move the selection
                if (e.getModifiers() == 0)
                {
                    switch (e.getKeyCode())
                    {
                        case KeyEvent.VK_DOWN:
                        case KeyEvent.VK_RIGHT:
                            // Selection stops at the ends and does not wrap.
                            if (choice.getSelectedIndex() < (choice.getItemCount() - 1))
                            {
                                choice.select(choice.getSelectedIndex() + 1);
                                choice.repaint();
                                choice.fireItemEvent();
                            }
                            break;
    
                        case KeyEvent.VK_UP:
                        case KeyEvent.VK_LEFT:
                            if (choice.getSelectedIndex() > 0)
                            {
                                choice.select(choice.getSelectedIndex() - 1);
                                choice.repaint();
                                choice.fireItemEvent();
                            }
                            break;

                    }
                }
                // ALT + UP or DOWN toggles the popup list
                else if (e.getModifiers() == KeyEvent.ALT_MASK &&
                    (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN))
                {
                    if (choice.fList != null)
                    {
                        if (choice.fList.isVisible())
                        {
                            choice.fList.collapse();
                            choice.fHilited = false;
                        }
                        else
                        {
                            // The font is copied on every open so the list matches the control's
                            // current font.
                            choice.fList.setFont(choice.getFont());
                            choice.fList.show(choice, 0, 0, choice.getSize().width,
                                                choice.getPreferredSize().height);
                            choice.fHilited = true;
                        }
                        choice.repaint();
                    }
                }
            }
        }
    }

    // Handle mouse clicks for each of the three popup kinds.
    private static class MouseHandler extends MouseAdapter
    {
        private MWChoice choice;

        MouseHandler(MWChoice choice)
        {
            this.choice = choice;
        }

        public void mousePressed(MouseEvent e)
        {
            if (choice.isEnabled() && choice.getItemCount() > 0)
            {
                // A disabled or empty control is never drawn pressed, but the press still reaches
                // the code below.
                choice.fHilited = true;
                choice.repaint();
            }

            // Grab control as a focus owner. If we're not enabled we shouldn't detract
            // focus, but we need to register clicks to dismiss the floater popup.
            if (choice.isEnabled() && PlatformInfo.getAppearance() == 1)
            {
                choice.requestFocus();
            }

            if (choice.isEnabled() && choice.getItemCount() > 0)
            {
                // Swing popup menu, JCheckBoxMenuItem
                if (choice.fMenu != null)
                {
                    // Check marks are reset from fSelectedIndex before every show, because a check
                    // item toggles its own state when clicked.
                    for(int i = 0; i < choice.fMenu.getComponentCount(); i++)
                    {
                        JCheckBoxMenuItem item = (JCheckBoxMenuItem)choice.fMenu.getComponent(i);
                        if (i == choice.fSelectedIndex)
                        {
                            item.setState(true);
                        }
                        else
                        {
                            item.setState(false);
                        }
                    }

                    // Grab focus so we can handle keyboard events
                    choice.requestFocus();

                    // Translate 0,0 of this component to toplevel window
                    // coordinates, then pass that to show.
                    Component root = MWUtils.getTopLevelWindow(choice);
                    Rectangle loc  = MWUtils.boundsInTopLevelWindow(choice);

                    // If we are mapping for a lightweight window, we need to falsify that window's
                    // bounds before creating the menu, but after computing the offset translation.

                    MWFrame lightweightParent = null;
                    // Only when the top-level window is a Dialog, the nearest MWFrame ancestor has
                    // its bounds replaced while the menu is created. They are reset with null
                    // right after show.
                    if (root instanceof Dialog)
                    {
                        Component parent = root.getParent();
                        while (parent != null)
                        {
                            if (parent instanceof MWFrame)
                            {
                                break;
                            }
                            parent = parent.getParent();
                        }
                        lightweightParent = (MWFrame)parent;
                        if (lightweightParent != null)
                        {
                            lightweightParent.falsifyBounds(new Rectangle(0, 0, 0, 0));
                        }
                    }

                    // Shown just below the button, in coordinates of the top-level window computed
                    // before the bounds change.
                    choice.fMenu.show(root, loc.x, loc.y + choice.getPreferredSize().height);

                    if (lightweightParent != null)
                    {
                        lightweightParent.falsifyBounds(null);
                    }

                    // The menu shows the selection, so the control need not stay pressed.
                    choice.fHilited = false;
                }
                // Mac, CheckboxMenuItem
                else if (choice.fPopup != null)
                {
                    // Set the 'checked' item
                    for (int i = 0; i < choice.fPopup.getItemCount(); i++)
                    {
                        CheckboxMenuItem item = (CheckboxMenuItem)choice.fPopup.getItem(i);
                        if (i == choice.fSelectedIndex)
                        {
                            item.setState(true);
                        }
                        else
                        {
                            item.setState(false);
                        }
                    }
                    // The AWT popup is positioned relative to the control itself, not the
                    // top-level window.
                    choice.fPopup.show(choice, 0, choice.getPreferredSize().height);
                    choice.fHilited = false;
                }
                // Windows
                else if (choice.fList != null)
                {
                    // Collapse and expand
                    if (choice.fList.isVisible())
                    {
                        choice.fList.collapse();
                        choice.fHilited = false;    // pop
                    }
                    else
                    {
                        choice.fList.setFont(choice.getFont());
                        choice.fList.show(choice, 0, 0,choice.getSize().width,
                                            (choice.getPreferredSize().height));
                        choice.fHilited = true;     // push
                    }
                    choice.repaint();
                }
            }
        }

        public void mouseReleased(MouseEvent e)
        {
            // If the mouse is released outside the visible menu, close the menu.
            if (choice.fMenu != null && choice.fMenu.isVisible())
            {
                // Convert to the menu parent's coordinates
                Point p = MWUtils.mapFromComponentToComponent(e.getPoint(), choice, choice.fMenu.getParent());
                // The menu's bounds are in its parent's coordinates, hence the mapping. A release
                // outside the menu closes it.
                if (!choice.fMenu.getBounds().contains(p))
                {
                    MenuSelectionManager.defaultManager().clearSelectedPath();
                }
            }
        }
    }

    // Implement the MWHelpListener interface on behalf of our private popup list. This
    // allows F1 help to work while the popup is visible.
    private class PopupListHelpListener implements MWHelpListener
    {
        public void doCSHelp(EventObject ev)
        {
            // Help is requested with the control as the source, not the list, going to an external
            // listener if one is set.
            MWHelpListener external = getHelpListener();
            if (external != null)
            {
                external.doCSHelp(new EventObject(MWChoice.this));
            }
            else
            {
                MWChoice.this.doCSHelp(new EventObject(MWChoice.this));
            }
        }

        public String getHelpTopicKey()
        {
            return MWChoice.this.getHelpTopicKey();
        }
        
        public void setHelpTopicKey(String helpTopicKey)
        {
            MWChoice.this.setHelpTopicKey(helpTopicKey);
        }
    }
}
