package com.mathworks.ide.desktop;

import com.mathworks.mwt.MWCheckboxMenuItem;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * The DTMenuBar creates the menu bar for all desktop frames. The menu bar
 * contains a File menu and, when a desktop exists, a View menu. The View menu
 * has a 'DockUndock' menu item and menu items corresponding to the desktop
 * components.
 * 
 * Upon creation of DTMenuBar, it creates an internal MWMenuBar and sets two
 * instance variables which enables users to get the MWMenuBar or whether the
 * DTMenuBar is a main frame.
 * 
 * The DockUndock menu item label is created based on the name of the current
 * client. The name is changed dynamically when clients are dragged into the
 * main desktop or other frames.
 */
public class DTMenuBar implements MWCommandTarget {
	// Resource bundle for desktop names
	public static ResourceBundle sRes = ResourceBundle
			.getBundle("com.mathworks.ide.desktop.resources.RES_Desktop");

	// Set the command IDs. If you change these numbers make sure to change
	// DTMenu.getKbdAcc() if there are keyboard accelerators associated with the
	// change.

	// Commands must be in the order they will occur in the group.
	public static final int IDNEWMFILE = 100;

	/**
	 * IDs order items within a menu and split into groups at multiples of 50. 100 to 135 are group
	 * 2 and 460 is group 9, so a separator falls between them.
	 */
	public static final int IDNEWFIG = 110;

	public static final int IDNEWMODEL = 120;

	public static final int IDNEWGUI = 125;

	public static final int IDOPEN = 130;

	public static final int IDCLOSE = 135;

	public static final int IDSAVEWORKSPACE = 460;

	public static final int IDPREFS = 510;

	public static final int IDPAGESETUP = 550;

	public static final int IDPRINT = 551;

	public static final int IDPRINTSEL = 560;

	public static final int IDCLOSEWINDOW = 700;

	public static final int IDQUIT = 701;

	public static final int IDUNDO = 800;

	public static final int IDREDO = 810;

	public static final int IDCUT = 900;

	public static final int IDCOPY = 910;

	public static final int IDPASTE = 920;

	public static final int IDPASTESPECIAL = 930;

	public static final int IDSELECTALL = 1060;

	public static final int IDDELETE = 1070;

	public static final int IDFIND = 1100;

	public static final int IDDEFCONFIG = 2000;

	public static final int IDUNDOCK = 2010;

	public static final int IDDOCK = 2020;

	public static final int IDHELPBROWSER = 4000;

	public static final int IDFULLPRODHELP = 4001;

	public static final int IDHELPONCOMPONENT = 4051;

	/**
	 * At 70 this sorts ahead of every File menu ID, in group 1.
	 */
	public static final int IDSIMULINK = 70;

	// The next command ID to be assigned to a view menu item for a component
	protected static int sNextCommandID = 2100;

	// Companion desktop
	protected static Desktop sDesktop;

	// Local objects
	protected MWCommandCenter fCenter;

	protected DTExternalFrame fExternalFrame;

	protected boolean fDesktopExists;

	protected boolean fIsMainFrame = false;

	// Flag indicating if the view menu items have been added to this menu
	// bar yet.
	protected boolean fViewMenuItemsAdded = false;

	// The menubar
	protected MWMenuBar fMenubar;

	protected MWFrameProxy fFrameProxy;

	// Each menubar has its own dock item
	protected MWMenuItem fDockUndockMenuItem;

	// Name of the frame. i.e. 'Command Window', 'Help Browser', etc.
	protected String fName = "";

	/**
	 * Create a new DTMenuBar.
	 * 
	 * @param center
	 *            if not null, it sets the command center of this MWMenuBar, else
	 *            a new command center is created
	 * @param desktopExists
	 *            true if desktop is running
	 * @param isMainFrame
	 *            true if attached to the DTMainFrame
	 */
	public DTMenuBar(MWCommandCenter center, boolean desktopExists,
			boolean isMainFrame) {
		// Command center to use
		if (center == null) {
			// Create a new command center for ourselves
			center = new MWCommandCenter(this);
		}

		// A center created here targets this menu bar, so its doCommand receives the commands.
		fMenubar = new MWMenuBar(center);
		fCenter = center;
		fDesktopExists = desktopExists;
		fIsMainFrame = isMainFrame;
	}

	/**
	 * Create a menu bar for a component displayed in a window on its own
	 * without adding it to the desktop.
	 * 
	 * @param frameProxy
	 *            frame proxy of the component, whose title is used as name
	 * @return a new menu bar
	 */
	public static DTMenuBar createComponentMenubar(MWFrameProxy frameProxy) {
		DTMenuBar mb = new DTMenuBar(null, false, false);
		mb.fFrameProxy = frameProxy;
		mb.fName = frameProxy.getTitle();
		// sDesktop is not set here, so the View menu appears only if a desktop menu bar was
		// created earlier.
		mb.createMenubar(null);
		return mb;
	}

	/**
	 * Create a new menu for a desktop frame. Note that there is only one main
	 * desktop.
	 * 
	 * @param frame
	 *            external frame just created.
	 * @return new menu bar for the newly created external frame.
	 */
	static DTMenuBar createDesktopMenubar(DTExternalFrame frame, Desktop desktop,
			MWCommandCenter center) {
		// Store the companion desktop
		sDesktop = desktop;

		// Look to see if there is a main frame
		boolean mainFrameFound = false;

		if (frame != null && frame instanceof DTMainFrame) {
			mainFrameFound = true;
		}

		// Create the DTMenuBar
		DTMenuBar mb = new DTMenuBar(center, true, mainFrameFound);
		// sDesktop is static, so the desktop stored last is shared by every menu bar.
		mb.createMenubar(frame);
		return mb;
	}

	/** Return the menubar. */
	public MWMenuBar getMenubar() {
		return fMenubar;
	}

	/** Return if this is attached to the main frame. */
	public boolean isMainFrame() {
		return fIsMainFrame;
	}

	/**
	 * Update the frame name locally and update the dock menu item.
	 */
	void updateComponentName(DTExternalFrame frame) {
		// This does nothing until the View menu has built the dock item.
		if (fDockUndockMenuItem != null) {
			// If frame is null, keep the name that is already set.
			if (frame != null) {
				fName = getClientName(frame);
			}

			Object[] args = { fName };

			if (fIsMainFrame) {
				fDockUndockMenuItem.setLabel(MessageFormat.format(sRes
						.getString("menuitem.Undock"), args));
			} else {
				fDockUndockMenuItem.setLabel(MessageFormat.format(sRes
						.getString("menuitem.Dock"), args));
			}
		}
	}

	/*
	 * Build the menu bar for the frame by adding the File menu and, when a
	 * desktop exists, the View menu.
	 */
	MWMenuBar createMenubar(DTExternalFrame frame) {
		DTMenu curMenu;

		fExternalFrame = frame;

		if (frame != null) {
			fName = getClientName(frame);
		}

		// Create the File Menu
		curMenu = new DTMenu(sRes.getString("menu.File"), fCenter);
		// The client name is appended directly. With no active client the label is the bare Close
		// text.
		MWMenuItem menuItem = curMenu.addMenuItem(sRes
				.getString("menuitem.Close")
				+ fName, IDCLOSE);
		menuItem.setName("CloseMenuItem");
		menuItem = curMenu.addMenuItem(sRes.getString("menuitem.ExitMATLAB"),
				IDQUIT);
		menuItem.setName("ExitMATLABMenuItem");

		fMenubar.add(curMenu);

		// Create the View menu
		if (sDesktop != null) {
			curMenu = new DTMenu(sRes.getString("menu.View"), fCenter);

			// Add menu items
			this.addViewMenuItems(curMenu);

			// Add curMenu
			fMenubar.add(curMenu);
		}

		return fMenubar;
	}

	// Reset the MenuBar View Menu
	void reset() {
		// Re-adding the view items relabels the existing dock item, because DTMenu reuses an item
		// with the same ID. Component items are re-added only after clearViewMenuItems().
		fName = getClientName(fExternalFrame);

		for (int counter = 0; counter < fMenubar.getMenuCount(); counter++) {
			MWMenu lastMenu = fMenubar.getMenu(counter);

			if ((lastMenu instanceof DTMenu)) {
				DTMenu dtMenu = (DTMenu) lastMenu;

				// The View menu is found by its localized label.
				if (lastMenu.getLabel().equals(sRes.getString("menu.View"))) {
					addViewMenuItems(dtMenu);

				}
			}
		}
	}

	/**
	 * Add a new item to the View menu.
	 * 
	 * @param label
	 *            new name of item; typically a component name returned by
	 *            component.getName()
	 * @param newState
	 *            whether the container or new view menu item is to be visible
	 */
	static MWCheckboxMenuItem addComponentToViewMenu(String label,
			boolean newState) {
		// Create checkbox menu item
		MWCheckboxMenuItem item = new MWCheckboxMenuItem(label, newState);

		// Assign command ID
		item.setCommand(sNextCommandID);

		// Register this menu item with the command center of the Desktop
		// of this DTMenuBar
		sDesktop.getCommandCenter().addCommandSource(item, sNextCommandID++);

		// Add to the desktop list
		sDesktop.getComponentMenuItemVector().addElement(item);

		// The item was registered under sNextCommandID before the increment, so the first
		// component gets 2100 and the next 2101.
		return item;
	}

	// Remove a component's item from the desktop list and its command center.
	static void removeComponentFromViewMenu(MWCheckboxMenuItem item) {
		sDesktop.getComponentMenuItemVector().removeElement(item);

		sDesktop.getCommandCenter().removeCommandSource(item, item.getCommand());
	}

	// Reset the next command ID to start from 2100
	static void resetNextCommandID() {
		// Must match the initial value of sNextCommandID. 2100 / 50 = 42 lies above IDDOCK's group
		// 40, so component items sort after the dock item with a separator between.
		sNextCommandID = 2100;
	}

	/** Automatically insert separators between the command groups of each menu. */
	public void autoAddSeparators() {
		for (int counter = 0; counter < fMenubar.getMenuCount(); counter++) {
			MWMenu lastMenu = fMenubar.getMenu(counter);
			if ((lastMenu instanceof DTMenu)) {
				DTMenu dtMenu = (DTMenu) lastMenu;
				dtMenu.autoAddSeparators();
			}
		}
	}

	/** Return the command center. */
	public MWCommandCenter getCommandCenter() {
		return fCenter;
	}

	/** Add all the view menu items corresponding to the desktop components */
	protected void addViewMenuItems(DTMenu curMenu) {
		MWCheckboxMenuItem lastMenuItem;

		Object[] args = { fName };

		if (fIsMainFrame) {
			// Calling this again reuses the existing IDUNDOCK item, so the dock item is relabeled
			// rather than duplicated.
			fDockUndockMenuItem = curMenu.addMenuItem(MessageFormat.format(
					sRes.getString("menuitem.Undock"), args), IDUNDOCK);
			fDockUndockMenuItem.setName("UndockMenuItem");

			// Undock stays disabled while there is no active client name.
			fCenter.setCommandEnabled(IDUNDOCK, !fName.equals(""));
		} else if (sDesktop != null) {
			// There is a desktop but not a main frame. (i.e. this is an
			// external frame)
			fDockUndockMenuItem = curMenu.addMenuItem(MessageFormat.format(
					sRes.getString("menuitem.Dock"), args), IDDOCK);
			fDockUndockMenuItem.setName("DockMenuItem");
		}

		// Component items are copied once per menu bar. The flag is set only when the desktop list
		// was non-empty, so an empty list is retried on the next call.
		if (!fViewMenuItemsAdded) {
			if ((sDesktop.getComponentMenuItemVector() != null)
					&& (sDesktop.getComponentMenuItemVector().size() > 0)) {
				for (int counter = 0; counter < sDesktop
						.getComponentMenuItemVector().size(); counter++) {
					MWCheckboxMenuItem copyOf = (MWCheckboxMenuItem) sDesktop
							.getComponentMenuItemVector().elementAt(counter);

					// Each frame gets its own item with the same command ID, bound to the
					// desktop's command center, so every copy issues the same command.
					lastMenuItem = new MWCheckboxMenuItem(copyOf.getLabel(),
							copyOf.getState());

					curMenu.addCheckboxMenuItem(lastMenuItem, copyOf
							.getCommand());

					sDesktop.getCommandCenter().addCommandSource(lastMenuItem,
							copyOf.getCommand());
				}
				fViewMenuItemsAdded = true;
			}
		}
	}

	// Set the state for a View Menu Item.
	static void setViewMenuItemState(MWCheckboxMenuItem item, boolean newState) {
		// Set the state of the desktop list item with this label.
		for (int counter = 0; counter < sDesktop.getComponentMenuItemVector()
				.size(); counter++) {
			MWCheckboxMenuItem compItem = (MWCheckboxMenuItem) sDesktop
					.getComponentMenuItemVector().elementAt(counter);

			// Items are matched by label, not command ID, so labels are expected to be unique.
			// Only the first match is changed.
			if (compItem.getLabel().equals(item.getLabel())) {
				compItem.setState(newState);
				break;
			}
		}

		int counter;

		// Set the state of the View menu items with this label in every frame.
		Vector dtContainerList = sDesktop.getDockManager().getDTContainerList();

		for (int index = 0; index < dtContainerList.size(); index++) {
			// Get the frame to look into.

			DTContainer dtContainer = (DTContainer) dtContainerList
					.elementAt(index);

			MWFrame frame = (MWFrame) dtContainer.getFrame();

			if (frame != null) {
				MWMenuBar menubar = frame.getMWMenuBar();

				for (counter = 0; counter < menubar.getMenuCount(); counter++) {
					MWMenu lastMenu = menubar.getMenu(counter);

					if ((lastMenu.getLabel().equals(sRes
							.getString("menu.View")))) {
						for (int counter2 = 0; counter2 < lastMenu
								.getItemCount(); counter2++) {
							MWMenuComponent lastComp = lastMenu
									.getItem(counter2);

							if (lastComp instanceof MWCheckboxMenuItem) {
								// Determine if the menuItem and compItem
								// have the same label.
								MWCheckboxMenuItem compItem = (MWCheckboxMenuItem) lastComp;

								if (compItem.getLabel()
										.equals(item.getLabel())) {
									compItem.setState(newState);
									// This break leaves only the item loop; the frame's other
									// menus are still scanned.
									break;
								}
							}
						}
					}
				}
			} else {
				// A container without a frame is reported and skipped.
				System.out.println("error: frame is null");
			}
		}
	}

	// Clear the flag indicating that the view menu items have been added.
	void clearViewMenuItems() {
		fViewMenuItemsAdded = false;
	}

	/**
	 * Return the short name of the active client.
	 * 
	 * @param frame
	 *            external frame with the active client.
	 * @return name of active client.
	 */
	protected String getClientName(DTExternalFrame frame) {
		// Empty when there is no frame or no active client.
		String name = "";

		if (frame != null) {
			// The container is dereferenced without a check, so the frame must have one.
			DTContainer dtContainer = frame.getDTContainer();
			DTClient container = dtContainer.getActiveClient();
			if (container != null) {
				name = container.getShortName();
			}
		}

		return name;
	}

	/**
	 * Get the label of the menu item with the given command ID.
	 * 
	 * @param commandID
	 *            of the menu item
	 * @return the label of the menu item corresponding to the command ID
	 */
	public static String getMenuLabel(int commandID) {
		// IDs not listed here, such as IDNEWMFILE or IDOPEN, get an empty label.
		String label = "";

		switch (commandID) {
		case DTMenuBar.IDSAVEWORKSPACE:
			label = sRes.getString("menuitem.SaveWorkspaceAs");
			break;
		case DTMenuBar.IDPAGESETUP:
			label = sRes.getString("menuitem.PageSetup");
			break;
		case DTMenuBar.IDPRINT:
			label = sRes.getString("menuitem.Print");
			break;
		case DTMenuBar.IDPRINTSEL:
			label = sRes.getString("menuitem.PrintSelection");
			break;
		case DTMenuBar.IDUNDO:
			label = sRes.getString("menuitem.Undo");
			break;
		case DTMenuBar.IDREDO:
			label = sRes.getString("menuitem.Redo");
			break;
		case DTMenuBar.IDCUT:
			label = sRes.getString("menuitem.Cut");
			break;
		case DTMenuBar.IDCOPY:
			label = sRes.getString("menuitem.Copy");
			break;
		case DTMenuBar.IDPASTE:
			label = sRes.getString("menuitem.Paste");
			break;
		case DTMenuBar.IDPASTESPECIAL:
			label = sRes.getString("menuitem.PasteSpecial");
			break;
		case DTMenuBar.IDSELECTALL:
			label = sRes.getString("menuitem.SelectAll");
			break;
		case DTMenuBar.IDDELETE:
			label = sRes.getString("menuitem.Delete");
			break;
		case DTMenuBar.IDFIND:
			label = sRes.getString("menuitem.Find");
			break;
		default:
			break;
		}

		return label;
	}

	/**
	 *  Handle the menu commands.
	 *
	 * @param commandID
	 *                  of the menu command
	 */
	public void doCommand(int commandID) {
		// Disabled commands, and IDs not handled below, are ignored.
		if (fCenter.getCommandEnabled(commandID)) {
			switch (commandID) {
			case IDQUIT:
				// System.exit does not return normally, so the missing break never falls into
				// IDCLOSE.
				System.exit(0);
			case IDCLOSE:
				// In a desktop frame, closing undocks the active client. A standalone component
				// window is hidden instead.
				if (fExternalFrame != null) {
					DTContainer container = fExternalFrame.fDTContainer;
					DTClient client = container.getActiveClient();
					if (client != null) {
						client.undock(true);
					}
				} else if (fFrameProxy != null) {
					fFrameProxy.setVisible(false);
				}
				break;
			case IDCLOSEWINDOW:
				if (fFrameProxy != null) {
					fFrameProxy.setVisible(false);
				}
				break;
			case IDDEFCONFIG:
				if (sDesktop != null) {
					sDesktop.setDefaultDesktop();
				}
				break;
			}
		}
	}

}
