/*
 * Builds a combo box from a text field and a popup list, with one shared EventHandler that takes
 * events from the panel, the list and the text field and re-fires them to listeners registered on
 * the combobox. Clicking the frame, or pressing Up or Down in the text field, opens the popup.
 * Choosing an item copies it into the text field and fires an ActionEvent whose source is the
 * combobox. The selected index is never stored; it is recomputed by searching the items for the
 * current text. getPreferredSize and getInsets work together to reserve room on the right for the
 * arrow that bufferedPaint draws, so the centered text field stays clear of it.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.floater.DragForwarder;
import com.mathworks.mwt.floater.Floater;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.EventObject;

/**
 * A combo box made of a text field and a drop-down list (popup) of items.
 * <br> Selecting an item from the popup list puts it into the text field.
 * Whether the user may type into the text field is controlled with
 * setTextEditable.
 * <p> To add an action listener to the Combobox, use addActionListener.
 * An ActionEvent is fired when an item is selected from the popup list
 * and when the text field fires an action.
 * <p> You may set the action command for the Combobox with setActionCommand.
 * <p> You may add TextListeners as well.
 */
public class MWCombobox extends MWPanel implements FloaterOwner {    
    /**
     * The value for getSelectedIndex when the current selection is
     * not found in the list of items.
     */    
    public static final int NO_ITEM = -1;
    
    /** Stores all the selectable items */    
    private MWPopupList         fList;
    
    /** Stores the current choice */    
    private MWTextField         fTextField;
    
    /**
     * Listens to all events (including actions) and fires both of them
     * if certain conditions are met.
     */    
    private EventHandler        fEventHandler;
    /**
     * Multicaster chains built by the add and remove methods; null means nobody is registered, and
     * EventHandler checks for that before firing.
     */
    private TextListener        fTextListener;
    private ActionListener      fActionListener;
    /**
     * Null until setActionCommand is called; it becomes the command string of every ActionEvent
     * the combobox fires.
     */
    private String              fActionCommand;
    /**
     * Kept apart from the enabled state because updateTextFieldState combines the two: the field
     * is enabled only when the combobox is enabled and this is true.
     */
    private boolean             fTextEditable;
    
    /* Scratch rect for drawing */    
    private Rectangle           fWorkRect;
    
    /**
     * A static nested class that holds its combobox in owner, so one instance can serve mouse,
     * item, action, text and key events from several sources.
     */
    private static class EventHandler extends MouseAdapter
                                      implements ItemListener, ActionListener,
                                      TextListener, KeyListener {
        private MWCombobox owner;
        
        public void textValueChanged(TextEvent e) {
            if (owner.fTextListener != null) {
                // A fresh event is built so that listeners see the combobox, not the inner text
                // field, as the source; the incoming event is not passed on.
                TextEvent newE = new TextEvent(owner, TextEvent.TEXT_VALUE_CHANGED);
                owner.fTextListener.textValueChanged(newE);
            }
        }
        
        public void itemStateChanged(ItemEvent e) {
            // The text is updated before listeners run, so an action listener that calls getText
            // already sees the chosen item.
            owner.updateTextFieldText();
            if (owner.fActionListener != null) {
                ActionEvent ae = new ActionEvent(owner, ActionEvent.ACTION_PERFORMED, owner.getActionCommand());
                owner.fActionListener.actionPerformed(ae);
            }
        }
        
        public void actionPerformed(ActionEvent e) {
            // Scrolls back to the start and selects the whole text, so the field shows the
            // beginning of its contents after Enter.
            owner.fTextField.getView().setHScrollAmount(0);
            owner.fTextField.selectAll();
            if (owner.fActionListener != null) {
                ActionEvent ae = new ActionEvent(owner, ActionEvent.ACTION_PERFORMED, owner.getActionCommand());
                owner.fActionListener.actionPerformed(ae);
            }
        }
        
        /**
         * Presses on any other source are ignored. A press on an enabled text field only closes an
         * open list. When the field is disabled, either because it is not editable or because the
         * combobox is disabled, the press falls through and is handled like a press on the frame,
         * so clicking a read-only field opens the list.
         */
        public void mousePressed(MouseEvent e) {
            if (e.getSource() != owner) {
                if (e.getSource() != owner.fTextField)
                    return;
                /* if the text field is enabled, we should only collapse the list */
                if (e.getSource() == owner.fTextField && owner.fTextField.isEnabled()) {
                    if (owner.fList.isVisible()) collapseList();
                    return;
                }
            }
            
            owner.preprocessMousePressed(e);
            
            // Only presses within the preferred height open the list. When the panel is laid out
            // taller, clicks in the filler below the arrow do nothing unless the list is open, in
            // which case they close it.
            int h = owner.getPreferredSize().height;
            
            if (owner.fList.isVisible()) {
                collapseList();
                owner.requestFocus();
            }
            else if (owner.isEnabled() && e.getPoint().y < h) {
                owner.requestFocus();
                owner.popupList();
            }
            
            owner.repaint();        // Redraw frame - shows/hides arrow
        }
        
        /**
         * Reacts only while the list is hidden; once it is showing, arrow keys are left alone
         * here.
         */
        public void keyPressed(KeyEvent e) {
            // Up or down while collapsed?

            if (owner.isEnabled() && !owner.fList.isShowing() &&
                    (e.getKeyCode() == KeyEvent.VK_UP ||
                    e.getKeyCode() == KeyEvent.VK_DOWN))
                owner.popupList();
        }
        
        public void keyReleased(KeyEvent e) {}
        public void keyTyped(KeyEvent e) {}
        
        /**
         * The floater owner is the combobox, set in the constructor, so this reaches
         * floaterAutoCollapsed, which restores the text field's focus override, refocuses it and
         * repaints.
         */
        private void collapseList() {
            owner.fList.collapse();
            
            if (owner.fList.getFloaterOwner() != null)
                owner.fList.getFloaterOwner().floaterAutoCollapsed(owner.fList);
        }
        
        EventHandler(MWCombobox newOwner) {
            owner = newOwner;
        }
    }
    
    /**
     * Forwards context help requested on the popup list to the combobox, with a new event whose
     * source is the combobox.
     */
    private class PopupListHelpListener implements MWHelpListener {
        public void doCSHelp(EventObject e) {
            /*
             * If we have a help listener, pass this event off to it;
             * otherwise, show the default help message.  Hand it a new
             * event to ensure that the source is the MWCombobox.
             */
            if (getHelpListener() != null) {
                getHelpListener().doCSHelp(new EventObject(MWCombobox.this));
            } else {
                MWCombobox.this.doCSHelp(new EventObject(MWCombobox.this));
            }
        }
        
        public String getHelpTopicKey() {
            return MWCombobox.this.getHelpTopicKey();
        }
        
        public void setHelpTopicKey(String key) {
            MWCombobox.this.setHelpTopicKey(key);
        }
    }
    
    public MWCombobox(String initialItem, String[] items) {
        setLayout(new BorderLayout());
        
        setOpaqueInsets(false);
        
        // A null item array or initial text becomes empty, so nothing later needs to check for
        // null.
        if (items == null) items = new String[0];
        if (initialItem == null) initialItem = "";
        
        // Create the popup list that contains the items to select from
        fList = new MWPopupList(true);
        // Makes the combobox the list's floater owner, which collapseList and floaterAutoCollapsed
        // rely on.
        fList.setFloaterOwner(this);
        
        DragForwarder fwd = new DragForwarder(fList);
        addMouseListener(fwd);
        addMouseMotionListener(fwd);
        for (int i = 0; i < items.length; i++)
            fList.addItem(items[i]);
        
        // Create the text field where the user can type in items
        fTextField = new MWTextField(initialItem, 10);
        
        // Set the selection focus override on the textfield
        fTextField.getView().setSelFocusOverride(8);
        
        // Turn off the beveling for appearance 1
        if (PlatformInfo.getAppearance() == 1) {
            fTextField.setBevelOn(false);
        }
        
        // Listen for events
        fEventHandler = new EventHandler(this);
        addMouseListener(fEventHandler);
        fList.addItemListener(fEventHandler);
        fList.addHelpListener(new PopupListHelpListener());
        fTextField.addActionListener(fEventHandler);
        fTextField.addMouseListener(fEventHandler);
        fTextField.addTextListener(fEventHandler);
        fTextField.addKeyListener(fEventHandler);
        fActionCommand = null;
        fActionListener = null;
        fTextListener = null;
        
        // setFont is overridden below, so this also sets the text field's font. The list receives
        // the font only when popupList opens it.
        setFont(Decorations.getFont(Decorations.FONT_CONTROL));
        
        // Runs after the text field exists, so updateTextFieldState has a field to configure.
        setTextEditable(true);
        
        add(fTextField, BorderLayout.CENTER);
    }
    
    public MWCombobox() {
        this("", new String[0]);
    }
    
    public String getText() {
        return fTextField.getText();
    }
    
    public void setText(String text) {
        fTextField.setText(text);
    }
    
    public void addItem(String item) {
        fList.addItem(item);
    }
    
    public void insertItem(String item, int index) {
        fList.insertItem(item, index);
    }
    
    public void removeItem(int index) {
        fList.removeItem(index);
    }
    
    public void removeItem(String item) {
        removeItem(item, false);
    }
    
    /**
     * Removes the first item matching item, found the same way selectItem finds it.
     */
    public void removeItem(String item, boolean ignoreCase) {
        int index = findIndexOf(item, ignoreCase);
        removeItem(index);
    }
    
    public void removeAllItems() {
        fList.removeAllItems();
    }
    
    /**
     * Returns a new array filled item by item from the list.
     */
    public String[] getItems() {
        String[] items = new String[fList.getItemCount()];
        for (int i = 0; i < items.length; i++)
            items[i] = fList.getItem(i);
        return items;
    }
    
    /**
     * Replaces every item; a null array simply clears the list.
     */
    public void setItems(String[] items) {
        fList.removeAllItems();
        if (items != null)
            for (int i = 0; i < items.length; i++)
                fList.addItem(items[i]);
    }
    
    public void selectItem(int index) {
        setSelectedIndex(index);
    }
    
    public void selectItem(String item) {
        selectItem(item, false);
    }
    
    public void selectItem(String item, boolean ignoreCase) {
        int index = findIndexOf(item, ignoreCase);
        selectItem(index);
    }
    
    /**
     * Derived from the text, not from the list's selection: it is the first exact, case-sensitive
     * match. With items {"a","b","a"} and text "a" it returns 0; typed text not among the items
     * gives NO_ITEM.
     */
    public int getSelectedIndex() {
        return findIndexOf(getText(), false);
    }
    
    public void setSelectedIndex(int index) {
        fList.setSelectedIndex(index);
        
        // The text changes only if the list ended up with a selection; otherwise the current text
        // is kept.
        if (fList.getSelectedIndex() != -1)
            updateTextFieldText();
    }
    
    public boolean getTextEditable() {
        return fTextEditable;
    }
    
    public void setTextEditable(boolean textEditable) {
        fTextEditable = textEditable;
        updateTextFieldState();
    }
    
    public boolean getSuppressTemporarySelections() {
        return fList.getSuppressTemporarySelections();
    }
    
    public void setSuppressTemporarySelections(boolean st) {
        fList.setSuppressTemporarySelections(st);
    }
    
    public boolean contains(String t) {
        return contains(t, false);
    }
    
    /**
     * Linear scan that stops at the first match. t must not be null when the list has items,
     * because t.equals is called on it.
     */
    public boolean contains(String t, boolean ignoreCase) {
        boolean found = false;
        int i = 0;
        while (i < fList.getItemCount() && !found) {
            if (ignoreCase) found = t.equalsIgnoreCase(fList.getItem(i++));
            else found = t.equals(fList.getItem(i++));
        }
        return found;
    }
    
    public void setGutterWidth(int w) {
        fTextField.setGutterWidth(w);
    }
    
    public void setRestrictWidth(boolean restrict) {
        fList.setUseOwnersWidth(restrict);
    }
    
    public String getActionCommand() {
        return fActionCommand;
    }
    
    public void setActionCommand(String actionCommand) {
        fActionCommand = actionCommand;
    }
    
    /**
     * The text field's enabled and dim state depend on this value, so it is recomputed every time.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateTextFieldState();
    }
    
    public void setFont(Font font) {
        super.setFont(font);
        fTextField.setFont(font);
        invalidate();
    }
    
    /**
     * Focus always goes to the text field, which is the part that handles keys.
     */
    public void requestFocus() {
        fTextField.requestFocus();
    }
    
    public Object getPopupForQE() {
        return fList;
    }
    
    /*
     * Key and focus listeners are attached to the text field.
     */
    public void addKeyListener(KeyListener l) {
        fTextField.addKeyListener(l);
    }
    
    public void removeKeyListener(KeyListener l) {
        fTextField.removeKeyListener(l);
    }
    
    public void addFocusListener(FocusListener l) {
        // Registered on the text field's view, which is the component that actually takes focus.
        fTextField.getView().addFocusListener(l);
    }
    
    public void removeFocusListener(FocusListener l) {
        fTextField.getView().removeFocusListener(l);
    }
    
    public void addTextListener(TextListener l) {
        fTextListener = AWTEventMulticaster.add(fTextListener, l);
    }
    
    public void removeTextListener(TextListener l) {
        fTextListener = AWTEventMulticaster.remove(fTextListener, l);
    }
    
    public void addActionListener(ActionListener l) {
        fActionListener = AWTEventMulticaster.add(fActionListener, l);
    }
    
    public void removeActionListener(ActionListener l) {
        fActionListener = AWTEventMulticaster.remove(fActionListener, l);
    }
    
    /**
     * Replaces the focus override that popupList set when the list opened, then returns focus to
     * the text field and redraws the arrow in its closed state.
     */
    public void floaterAutoCollapsed(Floater floater) {
        fTextField.getView().setSelFocusOverride(0);
        requestFocus();
        repaint();
    }
    
    /**
     * Returning the preferred size keeps layouts from shrinking the combobox below the width of
     * its widest item plus the arrow.
     */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }
    
    /**
     * The text field's own preferred width is replaced by the widest item, but never less than the
     * width of "333", plus the field's left and right insets; then room for the arrow is added.
     * For example, outside appearance 1, with height 20, widest item 50 and insets 2+2, the width
     * is 54+22=76. In appearance 1, an odd height of 21 adds 24 to the width and raises the height
     * to 25; an even height of 20 adds 24 and gives 24.
     */
    public Dimension getPreferredSize() {
        Dimension d = fTextField.getPreferredSize();
        Insets insets = fTextField.getInsets();
        
        Font font = getFont();
        /* the font may not be set yet */
        if (font != null) {
            FontMetrics fm = getFontMetrics(font);
            
            d.width = fm.stringWidth("333");
            
            for (int i = 0; i < fList.getItemCount(); i++) {
                String item = fList.getItem(i);
                int iw = fm.stringWidth(item);
                d.width = Math.max(d.width, iw);
            }
            
            d.width += insets.left + insets.right;
        }
        
        // The arrow's width tracks the height, and getInsets uses matching right insets.
        if (PlatformInfo.getAppearance() == 1) {
            /*
             * The extra width for the arrow depends on whether the
             * height is odd.  Also, see getInsets().
             */
            if ((d.height & 0x1) != 0)
                d.width += (d.height + 3);
            else
                d.width += (d.height + 4);
            d.height += 4;
        }
        else {
            d.width += d.height + 2;
        }
        
        return d;
    }
    
    /**
     * The right inset leaves the arrow area to the right of the text field. The bottom inset is
     * whatever height exceeds the preferred height, so the field keeps its preferred height at the
     * top. For example, in appearance 1 with height 30 and preferred height 24, the insets are top
     * 2, left 2, bottom 8 and right 22. Each call recomputes getPreferredSize.
     */
    public Insets getInsets() {
        /*
         * See getPreferredSize().
         */
        Dimension size = getSize();
        Dimension preferredSize = getPreferredSize();
        Insets insets;
        
        if (PlatformInfo.getAppearance() == 1) {
            insets = new Insets(2, 2, size.height - preferredSize.height + 2,
                    (preferredSize.height & 0x1) != 0 ? preferredSize.height - 3 : preferredSize.height - 2);
        }
        else {            
            insets = new Insets(0, 0,
            size.height - preferredSize.height,
            preferredSize.height + 2);
        }
        
        return insets;
    }
    
    /**
     * The arrow frame covers only the preferred-height band, even when the panel is taller.
     */
    public void bufferedPaint(Graphics g) {
        int width = getSize().width;
        int height = getPreferredSize().height;
        int origHeight = getSize().height;
        
        super.bufferedPaint(g);
        
        //draw the combobox arrow
        if (fWorkRect == null)
            fWorkRect = new Rectangle(0, 0, width, height);
        else
            fWorkRect.setBounds(0, 0, width, height);
        
        // Passing the list's visibility lets the frame show whether the list is open.
        Decorations.drawComboControl(g, fWorkRect, fList.isVisible(), isEnabled());
        
        //draw the filler under the arrow badge when the widget is
        //bigger than the text field.
        if (height < origHeight) {
            // Fills the band below the frame with the background color, which getInsets leaves
            // free.
            g.setColor(getBackground());
            g.fillRect(0, height, width, origHeight - height);
        }
        
        // Keeps the field's first line in view at every paint.
        fTextField.getView().setTopLine(0);
    }
    
    protected MWTextField getTextField() {
        return fTextField;
    }
    
    /**
     * Called when the mouse is first pressed, before any state is
     * changed.  This version is a no-op.
     */    
    protected void preprocessMousePressed(MouseEvent e) {}
    
    /**
     * Linear scan that returns the first matching index, or NO_ITEM when text is null or nothing
     * matches.
     */
    protected int findIndexOf(String text, boolean ignoreCase) {
        int index = NO_ITEM;
        int i = 0;
        
        if (text != null) {
            while (i < fList.getItemCount() && index == NO_ITEM) {
                if (ignoreCase && text.equalsIgnoreCase(fList.getItem(i)))
                    index = i;
                else if (!ignoreCase && text.equals(fList.getItem(i)))
                    index = i;
                
                i++;
            }
        }
        
        return index;
    }
    
    private void updateTextFieldText() {
        if (fList.getSelectedIndex() != NO_ITEM) {
            // The field is hidden while its text, scroll position and selection change, and shown
            // again afterwards. Nothing happens when the list has no selection.
            fTextField.setVisible(false);
            setText(fList.getSelectedItem());
            fTextField.getView().setHScrollAmount(0);
            fTextField.selectAll();
            fTextField.setVisible(true);
        }
    }
    
    /**
     * While enabled, the field is enabled only if it is editable, and dimming is turned off so a
     * read-only field still looks normal. While disabled, the field is disabled and dimmed.
     */
    private void updateTextFieldState() {
        if (isEnabled()) {
            fTextField.setDimBGWhenDisabled(false);
            fTextField.setDimFGWhenDisabled(false);
            fTextField.setEnabled(fTextEditable);
        }
        else {
            fTextField.setDimBGWhenDisabled(true);
            fTextField.setDimFGWhenDisabled(true);
            fTextField.setEnabled(false);
        }
    }
    
    /**
     * Opens the popup list.
     */    
    private void popupList() {
        Dimension size;
        // Selects the item that matches the current text (case-sensitively) before showing the
        // list, so it opens on the current choice. If nothing matches, the index is NO_ITEM and
        // the text stays as it is.
        int index = findIndexOf(fTextField.getText(), false);
        
        size = getSize();
        
        Dimension d = getPreferredSize();
        
        fTextField.getView().setSelFocusOverride(1);
        setSelectedIndex(index);
        fList.setFont(getFont());
        // The list is placed relative to this combobox, using its current width and preferred
        // height.
        fList.show(this, 0, 0, size.width, d.height);
    }
}
