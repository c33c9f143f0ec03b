package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.floater.DragForwarder;
import com.mathworks.mwt.floater.Floater;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEventMulticaster;
import java.awt.CheckboxMenuItem;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

/**
 * MWChoice is your standard "popup menu" component.  It shows one item, and when
 * clicked on, shows a list of all the items instead.  You can select one of the
 * items to be "current" which will normally be displayed as the default choice.
 */
public class MWChoice extends MWCanvas implements ItemSelectable, FloaterOwner {

	/**
	 * Selection for the PopupMenu mode only; -1 means nothing is selected. In list mode the
	 * MWPopupList keeps its own selection and this field is not updated.
	 */
	private int fSelectedIndex = -1;

	/**
	 * Exactly one of fMenu and fList is non-null, chosen once in the constructor. Every method
	 * below branches on which one is set.
	 */
	private PopupMenu fMenu;
	private MWPopupList fList;
   
	private MenuItemHandler fMenuHandler;
	private ItemListener fItemListener;

	private boolean fHilited;
	private boolean fHasFocus;

	/**
	 * Constructs a MWChoice with no items.
	 */
	public MWChoice() {
		setFont(Decorations.getFont(Decorations.FONT_CONTROL));

		// With appearance 1 the choice uses a MWPopupList floater. Otherwise it uses an AWT
		// PopupMenu. The mode never changes afterwards.
		if (PlatformInfo.getAppearance()==1) {
			fList = new MWPopupList(true);
			fList.setFloaterOwner(this);
			DragForwarder dragForwarder = new DragForwarder(fList);
			addMouseListener(dragForwarder);
			addMouseMotionListener(dragForwarder);
			fList.addItemListener(new ListItemHandler());
			fList.addHelpListener(new PopupListHelpListener());
			
			fMenu = null;
			fMenuHandler = null;
		}
		else {
			fMenu = new PopupMenu();
			// AWT requires the popup to belong to the component hierarchy of the origin it is
			// shown against, so the menu is added to this component before show(owner, ...) is
			// used.
			add(fMenu);
			fMenuHandler = new MenuItemHandler();
			
			fList = null;
		}

		addKeyListener(new KeyHandler(this));
		addMouseListener(new MouseHandler(this));
	}

	/**
	 * Returns whether this component can get keyboard focus.
	 */
	public boolean isFocusTraversable() {
		// Only the list mode takes keyboard focus, and only while enabled. The native menu mode
		// never does.
		if (PlatformInfo.getAppearance()==1)
			return isEnabled();
		else
			return false;
	}

	/**
	 * Tracks whether this component has focus and repaints when that changes.
	 */
	public void processFocusEvent(FocusEvent e) {
		// Any focus event other than FOCUS_LOST counts as gaining focus. The component repaints
		// only when the focus state actually flips.
		boolean hasFocus = e.getID()!=FocusEvent.FOCUS_LOST;

		if (hasFocus!=fHasFocus) {
			fHasFocus = hasFocus;
			repaint();
		}

		super.processFocusEvent(e);
	}   
   
	/**
	 * @see java.awt.Component#paint
	 */
	public void paint(Graphics g) {
		Dimension d = getSize();
		Dimension pref = getPreferredSize();

		// In list mode the highlight follows whether the list is showing, so a list closed
		// elsewhere loses its highlight on the next paint.
		if (fList!=null)
			fHilited = fList.isVisible();
		
		// The control is drawn only at its preferred height, and any extra height is filled with
		// the background. For example, with a size of 100x30 and a preferred height of 21, the
		// control covers rows 0..20 and a 9-pixel band is cleared below it.
		Rectangle rc = new Rectangle(0, 0, d.width, pref.height);
		g.setFont(getFont());
		
		Decorations.drawPopupControl(g, rc, getSelectedItem(),
			fHilited, isEnabled(), fHasFocus);
      
		if (pref.height < d.height) {
			g.setColor(getBackground());
			g.fillRect(0, pref.height, d.width, d.height-pref.height);
		}
	}   

	/**
	 * @see java.awt.Component#setEnabled
	 */
	public void setEnabled(boolean enabled) {
		if (enabled!=isEnabled()) {
			super.setEnabled(enabled);
			repaint();
		}
	}
  
	/**
	 * Adds an item with the given text to the list.
	 * @param item The text to display as a choice.
	 */
	public void add(String item) {
		addItem(item);
	}

	/**
	 * Adds an item with the given text to the list.
	 * @param item The text to display as a choice.
	 */
	public void addItem(String item) {
	    if (fMenu != null) {
	        // The first item added in menu mode becomes selected, so adding never leaves a menu
	        // with items but no selection.
	        if (fSelectedIndex < 0)
	            fSelectedIndex = 0;
   
	        CheckboxMenuItem newItem = new CheckboxMenuItem(item);
	        newItem.addItemListener(fMenuHandler);
	        fMenu.add(newItem);
	    }
	    else if (fList != null)
	        fList.addItem(item);

	    invalidate();
	}
     
	/**
	 * Inserts an item into the list.
	 * @param item The text for the item to insert.
	 * @param index The index at which to insert the item.
	 */
	public void insert(String item, int index) {
		if (fMenu!=null) {
			CheckboxMenuItem menuItem = new CheckboxMenuItem(item);
			menuItem.addItemListener(fMenuHandler);
			fMenu.insert(menuItem, index);

			// Keeps the same item selected. Inserting at or before the selection shifts it by one:
			// selected 2, insert at 1, selection becomes 3.
			if (fSelectedIndex>=index)
				fSelectedIndex++;
		}
		else if (fList!=null) {
			fList.insertItem(item, index);
		}

		invalidate();
	}
	
	/**
	 * Removes the last item with the given text from the list.
	 * @param item The text of the item to remove.
	 */
	public void remove(String item) {
		if (fMenu!=null) {
			int index = -1;
			
			// The loop does not stop at the first match, so the last item with this label is the
			// one removed.
			for (int i = 0; i<fMenu.getItemCount(); i++) {
				if (fMenu.getItem(i).getLabel().equals(item))
					index = i;
			}

			if (index>-1)
				remove(index);
		}
		else if (fList!=null) {
			fList.removeItem(item);
		}
	}

	/**
	 * Removes the item at the given index.
	 * @param index The index of the item to remove.
	 */
	public void remove(int index) {
		if (fMenu!=null) {
			fMenu.remove(index);

			// After a removal: an empty menu has no selection, removing the selected item selects
			// the first item, and removing an earlier item shifts the selection down (selected 3,
			// remove 1, selection becomes 2).
			if (fMenu.getItemCount()==0)
				fSelectedIndex = -1;
			else if (fSelectedIndex==index)
				fSelectedIndex = 0;
			else if (fSelectedIndex>index)
				fSelectedIndex--;
		}
		else if (fList!=null) {
			fList.removeItem(index);
		}
	}

	/**
	 * Removes all items.
	 */
	public void removeAll() {
		if (fMenu!=null) {
			fMenu.removeAll();
			fSelectedIndex = -1;
		}
		else if (fList!=null) {
			fList.removeAllItems();
		}
	}
  
	/**
	 * Selects an item in the list.
	 * @param index The index of the item to select.
	 */
	public void select(int index) {
		if (fMenu!=null) {
			// In menu mode, out-of-range indexes (including -1) and the current index are ignored.
			// No item event is fired here; callers fire it themselves.
			if (index>=0 && index<fMenu.getItemCount() && index!=fSelectedIndex) {
				fSelectedIndex = index;
				repaint();
			}
		}
		else if (fList!=null) {
			// In list mode the index goes to the list unchecked, and the choice always repaints.
			fList.setSelectedIndex(index);
			repaint();
		}
	}

	/**
	 * Selects the last item in the list with the given text.
	 * @param item The text of the item to select.
	 */
	public void select(String item) {
		int index = -1;
		
		// The last matching label wins. With no match the index stays -1, which select(int)
		// ignores in menu mode.
		for (int i = 0; i<getItemCount(); i++) { 
			if (getItem(i).equals(item)) 
				index = i;
		}

		select(index);
	}

	/**
	 * Returns whichever popup this choice uses: the list in list mode, otherwise the PopupMenu.
	 */
	public Object getPopupForQE() {
		if (fList!=null)
			return fList;
		else
			return fMenu;
	}

	/**
	 * Returns the text for the item at the selection index.
	 */
	public String getSelectedItem() {
		return getItem(getSelectedIndex());
	}

	/**
	 * Returns the index of the currently-selected choice, or -1 if none.
	 */
  public int getSelectedIndex() {
    int selection = -1;
  
    if (fMenu != null)
      selection = fSelectedIndex;
    else if (fList != null)
      selection = fList.getSelectedIndex();
  
    return selection;
  }

	/**
	 * Returns the number of items in the list.
	 */
	public int getItemCount() {
		int count = 0;
		
		if (fMenu!=null)
			count = fMenu.getItemCount();
		else if (fList!=null)
			count = fList.getItemCount();
		
		return count;
	}

	/**
	 * Returns the text of the item at the given index.
	 */
	public String getItem(int index) {
		String selectedItem = null;
		
		if (fMenu!=null) {
			// In menu mode an out-of-range index, including -1 for no selection, gives null
			// instead of throwing.
			if (index >= 0 && index < getItemCount()) {
				MenuItem menuItem = fMenu.getItem(index);
				selectedItem = menuItem.getLabel();
			}
		}
		else if (fList!=null) {
			selectedItem = fList.getItem(index);
		}
		
		return selectedItem;
	}

	/**
	 * Sets the text of the item specified at the index.
	 * @param item The text to which to set the item.
	 * @param index The index of the item to set.
	 */
	public void setItem(String item, int index) {
		if (fMenu!=null) {    
			MenuItem menuItem = fMenu.getItem(index);
			
			if (menuItem!=null)
				menuItem.setLabel(item);
		}
		else if (fList!=null) {
			fList.setItem(item, index);
		}
		
		invalidate();
	}

	/**
	 * Sets whether the popup list takes the width of this component
	 * rather than a width based on its content.
	 */
	public void setRestrictWidth(boolean restrictWidth) {
		
		if (fList!=null)
			fList.setUseOwnersWidth(restrictWidth);
	}
	
	/**
	 * @see java.awt.Component#getPreferredSize
	 */
	public Dimension getPreferredSize() {
		// The 70x20 size is used only when no font is set.
		Dimension size = new Dimension(70, 20);

		Font f = getFont();

		if (f!=null) {
			FontMetrics fm = getFontMetrics(f);
			
			// The width is the widest label, at least 40, plus the height plus 10. For example,
			// with a font height of 13 and a widest label of 55, the height is 20 and the width is
			// 55+20+10=85.
			size.width = 40;

			for (int i = 0; i<getItemCount(); i++) {
				size.width = Math.max(size.width, fm.stringWidth(getItem(i)));
			}
	
			size.height = fm.getHeight() + 7;
			size.width+= size.height + 10;
		}
		
		return size;
	}
  
	/**
	 * @see java.awt.Component#getMinimumSize
	 */
	public Dimension getMinimumSize() {
		// The minimum equals the preferred size, so layouts are never asked to shrink the control
		// below its widest label.
		return getPreferredSize();
	}

	/**
	 * Returns the selected item in a one-element array, or null if there is
	 * no selection.  This method is part of the "ItemSelectable" interface.
	 */
	public Object[] getSelectedObjects() {
		Object[] items = null;
		
		if (getSelectedIndex() >= 0) {
			items = new Object[1];
			items[0] = getSelectedItem();
		}
		
		return items;
	}
  
	/** 
	 * Adds the specified item listener to receive item events from this component.
	 *
	 * @param listener the item listener
	 */
	public void addItemListener(ItemListener listener) {
		fItemListener = AWTEventMulticaster.add(fItemListener, listener);
	}

	/**
	 * Removes the specified item listener so that it no longer receives item
	 * events from this component. This method is called when a listener is no
	 * longer interested in item events from this component.
	 *
	 * @param listener the item listener
	 */
	public void removeItemListener(ItemListener listener) {
		fItemListener = AWTEventMulticaster.remove(fItemListener, listener);
	}
   
	/**
	 * Called when the popup collapses on its own; removes the highlight.
	 */
	public void floaterAutoCollapsed(Floater floater) {
		fHilited = false;
		repaint();
	}
   
	/**
	 * Fire off a state change event.
	 */
	private void fireItemEvent() {
		if (fItemListener!=null)
			fItemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, getSelectedItem(), ItemEvent.SELECTED));
	}
   
	private class MenuItemHandler implements ItemListener {

		public void itemStateChanged(ItemEvent e) {
			// Every menu item is a CheckboxMenuItem created in addItem or insert with this
			// handler, so the cast holds.
			CheckboxMenuItem from = (CheckboxMenuItem)e.getItemSelectable();
     
			int index = -1;

			// The item is found by identity, not label, so duplicate labels still map to the item
			// that was picked.
			for (int i = 0; i<fMenu.getItemCount(); i++) {
				if (fMenu.getItem(i)==from)
					index = i;
			}
     
			// An event fires only on a real change. Picking the current item again just clears the
			// highlight.
			if (index!=fSelectedIndex) {
				fSelectedIndex = index;
				fireItemEvent();
			}
     
			fHilited = false;
			repaint();
		}
	  }

     
	private class ListItemHandler implements ItemListener {

		public void itemStateChanged(ItemEvent e) {
			// Every list event is forwarded without comparing against the previous selection.
			fireItemEvent();
			fHilited = fList.isVisible();
			repaint();
		}
	  }

	private static class KeyHandler extends KeyAdapter {

		private MWChoice owner;

		KeyHandler(MWChoice owner) {
			this.owner = owner;
		}

		public void keyPressed(KeyEvent e) {
			if (PlatformInfo.getAppearance()==1
			&& owner.getItemCount()>0 && owner.isEnabled()) {
				// Plain arrow keys move the selection one step and stop at either end, with no
				// wrapping. Each step fires its own item event because select(int) does not fire
				// one.
				if (e.getModifiers()==0) {
					switch (e.getKeyCode()) 
					{
						case KeyEvent.VK_LEFT:
						case KeyEvent.VK_UP:
							if (owner.getSelectedIndex()>0) {
								owner.select(owner.getSelectedIndex()-1);
								owner.repaint();
								owner.fireItemEvent();
							}
							break;
		
						case KeyEvent.VK_RIGHT:
						case KeyEvent.VK_DOWN:
							if (owner.getSelectedIndex()<(owner.getItemCount()-1)) {
								owner.select(owner.getSelectedIndex()+1);
								owner.repaint();
								owner.fireItemEvent();
							}
							break;

						default:
							break;
					}
				}
				else if (e.getModifiers()==InputEvent.ALT_MASK
				&& (e.getKeyCode()==KeyEvent.VK_UP
				|| e.getKeyCode()==KeyEvent.VK_DOWN)
				&& owner.fList!=null) {
					if (owner.fList.isVisible()) {
						owner.fList.collapse();
						owner.fHilited = false;
					}
					else {
						// The font is copied before showing so the list matches this control.
						owner.fList.setFont(owner.getFont());
						owner.fList.show(owner, 0, 0, owner.getSize().width,
							owner.getPreferredSize().height);
						owner.fHilited = true;
					}

					owner.repaint();
				}
			}
		}
	}

	private static class MouseHandler extends MouseAdapter {

		private MWChoice owner;

		MouseHandler(MWChoice owner) {
			this.owner = owner;
		}

		public void mousePressed(MouseEvent e) {
			if (owner.isEnabled() && owner.getItemCount()>0) {
				owner.fHilited = true;
				owner.repaint();
			}
	       
			if (owner.isEnabled()
			&& PlatformInfo.getAppearance()==1) {
				owner.requestFocus();
			}

			if (owner.isEnabled() && owner.getItemCount()>0) {
				if (owner.fMenu!=null) {
					// The check marks are reset from fSelectedIndex before each show, so only the
					// selected item appears checked.
					for (int i = 0; i<owner.fMenu.getItemCount(); i++) { 
						CheckboxMenuItem item = (CheckboxMenuItem)owner.fMenu.getItem(i);
						
						if (i==owner.fSelectedIndex)
							item.setState(true);
						else
							item.setState(false);
					}

					// The menu opens just below the drawn control, at its preferred height, not at
					// its full height.
					owner.fMenu.show(owner, 0, owner.getPreferredSize().height);
					owner.fHilited = false;
				}
				else if (owner.fList!=null) {
					// A press while the list is showing closes it. Otherwise it opens over the
					// control at the control's width.
					if (owner.fList.isVisible()) {
						owner.fList.collapse();
						owner.fHilited = false;
					}
					else {
						owner.fList.setFont(owner.getFont());
						owner.fList.show(owner, 0, 0, owner.getSize().width,
							owner.getPreferredSize().height);
						owner.fHilited = true;
					}

					owner.repaint();
				}
			}
		}
	}
   
	private class PopupListHelpListener implements MWHelpListener {

		/**
		 * Help asked for inside the popup list is handled as if it came from this choice: it goes
		 * to the choice's help listener if one is set, otherwise to its own doCSHelp.
		 */
		public void doCSHelp(EventObject object) {
			if (getHelpListener()!=null)
				getHelpListener().doCSHelp(new EventObject(MWChoice.this));
			else
				MWChoice.this.doCSHelp(new EventObject(MWChoice.this));
		}
		
		public String getHelpTopicKey() {
			return MWChoice.this.getHelpTopicKey();
		}
		
		public void setHelpTopicKey(String topicKey) {
			MWChoice.this.setHelpTopicKey(topicKey);
		}
	}
}
