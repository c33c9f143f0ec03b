package com.mathworks.ide.desktop;

import com.mathworks.mwt.MWCheckboxMenuItem;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.MWMenuSeparator;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.util.PlatformInfo;

import java.awt.event.KeyEvent;

/**
 * DTMenu is an extension of the MWMenu object.
 */
public class DTMenu extends MWMenu {
	// Implementation data.
	private MWCommandCenter fCenter;

	/**
	 * Constructor which takes in menu label and command center.
	 * 
	 * @param label
	 *            String
	 * @param center
	 *            MWCommandCenter
	 */
	public DTMenu(String label, MWCommandCenter center) {
		super(label, center);
		fCenter = center;
	}

	/**
	 * Lookup known keyboard shortcuts, and return them.
	 * 
	 * @param id
	 *            command ID of the menu item
	 * @return keyboard shortcut for the menu item, or -1 if there is none.
	 */
	private int getKbdAcc(int id) {
		// -1 means no shortcut, and addMenuItem then builds the item without a key.
		int acc = -1;

		switch (id) {
		case DTMenuBar.IDNEWMFILE:
			acc = KeyEvent.VK_N;
			break;
		case DTMenuBar.IDOPEN:
			acc = KeyEvent.VK_O;
			break;
		case DTMenuBar.IDCLOSE:
			acc = KeyEvent.VK_W;
			break;
		case DTMenuBar.IDSAVEWORKSPACE:
			acc = KeyEvent.VK_S;
			break;
		case DTMenuBar.IDPRINT:
			acc = KeyEvent.VK_P;
			break;
		case DTMenuBar.IDQUIT:
			acc = KeyEvent.VK_Q;
			break;
		case DTMenuBar.IDUNDO:
			acc = KeyEvent.VK_Z;
			break;
		case DTMenuBar.IDREDO:
			// The redo shortcut depends on the platform appearance
			if (PlatformInfo.getAppearance() == 0) {
				// Appearance 0 gets Z with the 0x01000000 flag bit set; any other appearance uses
				// Y.
				acc = 0x01000000 | KeyEvent.VK_Z;
			} else {
				acc = KeyEvent.VK_Y;
			}
			break;
		case DTMenuBar.IDCUT:
			acc = KeyEvent.VK_X;
			break;
		case DTMenuBar.IDCOPY:
			acc = KeyEvent.VK_C;
			break;
		case DTMenuBar.IDPASTE:
			acc = KeyEvent.VK_V;
			break;
		case DTMenuBar.IDSELECTALL:
			acc = KeyEvent.VK_A;
			break;
		case DTMenuBar.IDDELETE:
			// Setting the top bit makes the value negative (0x8000007F is -2147483521), but never
			// -1, so it is still passed on as a shortcut.
			acc = 0x80000000 | KeyEvent.VK_DELETE;
			break;
		case DTMenuBar.IDFIND:
			acc = KeyEvent.VK_F;
			break;
		default:
			break;
		}
		
		return acc;
	}

	/**
	 * Adds a menu item in the right location according to the id passed in. A
	 * keyboard shortcut is automatically added based on the ID.
	 * 
	 * @param id
	 *            of the menu text and command ID to add.
	 */
	public MWMenuItem addMenuItem(MWCommandCenter center, int id) {
		// IDs without a label in DTMenuBar.getMenuLabel get an empty label.
		return addMenuItem(center, DTMenuBar.getMenuLabel(id), id,
				getKbdAcc(id));
	}

	/**
	 * Adds a menu item in the right location according to the id passed in. The
	 * menu has a keyboard shortcut.
	 * 
	 * @param id
	 *            of the menu text and command ID to add.
	 * @param kbdAcc
	 *            keyboard shortcut to use for this item.
	 */
	public MWMenuItem addMenuItem(MWCommandCenter center, int id, int kbdAcc) {
		return addMenuItem(center, DTMenuBar.getMenuLabel(id), id, kbdAcc);
	}

	/**
	 * Adds a menu item in the right location according to the command ID. A
	 * keyboard shortcut is automatically added based on the ID.
	 * 
	 * @param label
	 *            text for the menu item.
	 * @param id
	 *            command ID for this menu item.
	 */
	public MWMenuItem addMenuItem(String label, int id) {
		// A null center means the item is bound to this menu's own command center.
		return addMenuItem(null, label, id, getKbdAcc(id));
	}

	public MWMenuItem addMenuItem(MWCommandCenter center, String label, int id) {
		return addMenuItem(center, label, id, getKbdAcc(id));
	}

	/**
	 * Adds a menu item in the right location according to the command ID.
	 * 
	 * @param label
	 *            text for the menu item.
	 * @param id
	 *            command ID for this menu item.
	 * @param kbdAcc
	 *            keyboard shortcut for this menu item.
	 */
	public MWMenuItem addMenuItem(String label, int id, int kbdAcc) {
		return addMenuItem(null, label, id, kbdAcc);
	}

	public void addCheckboxMenuItem(MWCheckboxMenuItem item, int id) {
		addCheckboxMenuItem(null, item, id);
	}

	/**
	 * Adds a checkbox menu item in the right location according to the command ID.
	 * 
	 * @param label
	 *            text for the menu item.
	 * @param id
	 *            command ID for this menu item.
	 * @param kbdAcc
	 *            keyboard shortcut for this menu item.
	 */
	public MWCheckboxMenuItem addCheckboxMenuItem(MWCommandCenter center,
			String label, int id, int kbdAcc) {
		MWCheckboxMenuItem curItem = new MWCheckboxMenuItem(label);

		// Find the right place to insert the menu item.
		int index = findPosInMenu(id);

		boolean itemExists = false;
		// An item with the same ID at the sorted position is reused. Any other component holding
		// that ID gets a new item inserted before it.
		if (index < getItemCount() && getItem(index).getCommand() == id) {
			itemExists = true;
		}

		if (itemExists) {
			MWMenuComponent mc = getItem(index);

			if (mc instanceof MWCheckboxMenuItem) {
				MWCheckboxMenuItem mi = (MWCheckboxMenuItem) mc;
				mi.setLabel(label);
				mi.setKey(kbdAcc);

				curItem = mi;
			} else {
				// Insert the menu item into its group.
				insert(curItem, index);
			}
		} else {
			// Insert the menu item into its group.
			insert(curItem, index);
		}

		// Binding to a different center first detaches the item from this menu's center, so only
		// one center drives it.
		if (center == null) {
			center = fCenter;
		} else {
			if (fCenter.hasCommand(id)) {
				fCenter.removeCommandSource(curItem, id);
			}
		}
		center.addCommandSource(curItem, id);

		return curItem;
	}

	public void addCheckboxMenuItem(MWCommandCenter center,
			MWCheckboxMenuItem item, int id) {
		// Find the right place to insert the menu item.
		int index = 0;
		// Unlike the other add methods, this inserts even when an item with the same ID exists,
		// and binds no command center. The caller registers the item.
		while (index < getItemCount() && getCommandID(index) < id) {
			++index;
		}

		// Insert the menu item into its group.
		insert(item, index);
	}

	/**
	 * Adds a menu item in the right location according to the command ID.
	 * 
	 * @param label
	 *            text for the menu item.
	 * @param id
	 *            command ID for this menu item.
	 * @param kbdAcc
	 *            keyboard shortcut for this menu item.
	 */
	public MWMenuItem addMenuItem(MWCommandCenter center, String label, int id,
			int kbdAcc) {
		// Create a new menu item.
		MWMenuItem curItem;
		// -1 from getKbdAcc selects the constructor without a shortcut.
		if (kbdAcc == -1) {
			curItem = new MWMenuItem(label);
		} else {
			curItem = new MWMenuItem(label, kbdAcc);
		}

		// Find the right place to insert the menu item.
		int index = findPosInMenu(id);

		// Check if menu item exists
		boolean itemExists = false;
		if (index < getItemCount() && getItem(index).getCommand() == id) {
			itemExists = true;
		}

		if (itemExists) {
			MWMenuComponent mc = getItem(index);

			// An existing item keeps its place; only its label and shortcut change.
			if (mc instanceof MWMenuItem) {
				MWMenuItem mi = (MWMenuItem) mc;
				mi.setLabel(label);
				mi.setKey(kbdAcc);

				curItem = mi;
			} else {
				// Insert the menu item into its group.
				insert(curItem, index);
			}
		} else {
			// Insert the menu item into its group.
			insert(curItem, index);
		}

		if (center == null) {
			center = fCenter;
		} else {
			if (fCenter.hasCommand(id)) {
				fCenter.removeCommandSource(curItem, id);
			}
		}
		center.addCommandSource(curItem, id);

		return curItem;
	}

	/** Return the command center for this menu. */
	public MWCommandCenter getCommandCenter() {
		return fCenter;
	}

	/**
	 * Adds a menu in the right location according to the command ID.
	 * 
	 * @param menu
	 *            menu to get inserted inside the menu bar.
	 */
	public void addMenu(MWMenu menu) {
		// An empty menu is not inserted. The position comes from the command ID of its first item.
		if (menu.getItemCount() > 0) {
			// Find the right place to insert the menu.
			MWMenuComponent item = menu.getItem(0);

			int index = findPosInMenu(item.getCommand());

			// Insert the menu into its group.
			insert(menu, index);
		}
	}

	/**
	 * Find the index of the location to put a new menu item.
	 * 
	 * @param id
	 *            command of the new menu item to insert.
	 * @return index of where to insert new menu item.
	 */
	private int findPosInMenu(int id) {
		int index = 0;
		// Items are kept sorted by command ID, so this is the first index whose ID is not below
		// id, or the item count when all are. With IDs 100, 130 and 701, inserting 135 gives index
		// 2.
		while (index < getItemCount() && getCommandID(index) < id) {
			++index;
		}

		return index;
	}

	/**
	 * Get the first command ID of this menu or menu item.
	 * 
	 * @return command Id of the first menu item.
	 */
	private int getCommandID(int index) {
		MWMenuComponent mc = getItem(index);

		// A submenu sorts by its first item's ID. An empty submenu uses its own command.
		if (mc instanceof MWMenu) {
			MWMenu m = (MWMenu) mc;
			if (m.getItemCount() > 0) {
				mc = m.getItem(0);
			}
		}

		return mc.getCommand();
	}

	/** Automatically insert a separator wherever the command IDs move into a
	 *  new group of 50.
	 */
	public void autoAddSeparators() {
		// Get first command group
		int last = getCommandID(0) / 50;

		// getItemCount() is re-read each pass because separators grow the menu, and i++ on insert
		// skips over the new separator.
		for (int i = 1; i < getItemCount(); ++i) {
			int next = getCommandID(i) / 50;

			// insert a separator between menu items of different groups
			if (!getItem(i - 1).getLabel().equals("-") && next > last) {
				insert(new MWMenuSeparator(), i++);
			}

			last = next;
		}
	}
}
