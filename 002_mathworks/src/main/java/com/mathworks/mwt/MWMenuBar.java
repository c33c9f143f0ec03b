package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandSource;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.util.Enumeration;
import java.util.Vector;

/**
 * MWMenuBar defines a menu bar for a MWFrame.
 * 
 */
public class MWMenuBar extends MWMenuComponent {
	private MWCommandCenter fCenter;

	private MenuBar fMenuBar;

	private MWMenu fHelpMenu;

	private MWFrame fFrame;

	/**
	 * Holds pending (menu bar, frame) pairs, always two entries per request. A null frame means
	 * disconnect. Every access is guarded by this vector's own monitor.
	 */
	private static Vector sConnectList = new Vector();

	private static final int CONNECT = 9;

	/**
	 * Create a new MWMenuBar with the given command center.
	 */
	public MWMenuBar(MWCommandCenter center) {
		fCenter = center;
	}

	/**
	 * Create a new MWMenuBar.
	 */
	public MWMenuBar() {
	}

	/**
	 * Runs on the event thread from the deferred queue. One CONNECT or DISCONNECT entry drains
	 * every pair queued so far, in order. Emptying the list afterwards lets the next request post
	 * a new event.
	 */
	void deferredAction(int id) {
		switch (id) {
		case RESTORE:
			restore();
			break;
		case CONNECT:
		case DISCONNECT:
			synchronized (sConnectList) {
				int i = 0;
				while (i < sConnectList.size()) {
					MWMenuBar mb = (MWMenuBar) sConnectList.elementAt(i++);
					MWFrame f = (MWFrame) sConnectList.elementAt(i++);

					if (f == null)
						mb.disconnect();
					else
						mb.connect(f);
				}
				sConnectList.removeAllElements();
			}
			break;
		default:
			super.deferredAction(id);
			break;
		}
	}

	void deferredAction(int id, Object arg1, int arg2) {
		switch (id) {
		case INSERT:
			insert((MWMenuComponent) arg1, arg2);
			break;
		default:
			super.deferredAction(id, arg1, arg2);
			break;
		}
	}

	/**
	 * Add a menu to the menu bar with the given label
	 * 
	 * @param label
	 * @return the newly created menu.
	 */
	public MWMenu addMenu(String label) {
		MWMenu menu = new MWMenu(label, fCenter);
		add(menu);
		return menu;
	}

	public MWMenu addMenu(String label, int command) {
		MWMenu menu = new MWMenu(label, fCenter);
		if (fCenter != null)
			fCenter.addCommandSource(menu, command);
		add(menu);
		return menu;
	}

	public void insert(MWMenuComponent c, int index) {
		super.insert(c, index);
		if (fMenuBar != null && c instanceof MWMenu) {
			if (isAWTEventQueueThread()) {
				// Take off the menus from the index on, then add the new menu
				// and put the others back after it.
				Menu mc = (Menu) ((MWMenu) c).getImpl();
				int count = fMenuBar.getMenuCount();
				Vector vec = new Vector();
				int i;
				// Removing at the same index shifts the next menu down each pass. For count 4 and
				// index 1, this saves menus 1, 2 and 3 in order.
				for (i = index; i < count; i++) {
					vec.addElement(fMenuBar.getMenu(index));
					fMenuBar.remove(index);
				}
				fMenuBar.add(mc);
				for (i = 0; i < vec.size(); i++) {
					fMenuBar.add((Menu) vec.elementAt(i));
				}
				restore();
			} else {
				// The child list was already updated above; only the AWT bar change waits for the
				// event thread.
				awtDeferAction(INSERT, this, c, index);
			}
		}
	}

	public void remove(MWMenuComponent c) {
		// Off the AWT thread, cancel a matching insert that is still pending.
		if (fMenuBar != null && c instanceof MWMenu && !isAWTEventQueueThread()) {
			// The index is read before super.remove drops the child; afterwards it would be -1.
			awtDeferAction(REMOVE, this, c, getMenuComponentIndex(c));
		}
		super.remove(c);
	}

	public int getMenuCount() {
		return getMenuComponentCount();
	}

	/**
	 * Get the menu at the given index.
	 */
	public MWMenu getMenu(int index) {
		return (MWMenu) getMenuComponent(index);
	}

	/**
	 * Set the Help Menu.
	 */
	public void setHelpMenu(MWMenu m) {
		fHelpMenu = m;
	}

	MenuItem getImpl() {
		return null;
	}

	public MWCommandSource findCommandSource(int command) {
		return findMenuComponent(command);
	}

	/**
	 * Attach the MWMenuBar to a to a MWFrame
	 */
	public void attachTo(MWFrame fm) {
		if (fm != null)
			fm.setMWMenuBar(this);
	}

	void connect(MWFrame fm) {
		if (!isAWTEventQueueThread()) {
			awtDeferConnectAction(CONNECT, this, fm);
		} else synchronized (this) {
			fFrame = fm;
			MenuBar mb = null;
			Menu nullMenu = null;
			boolean createdMenuBar = false;
			int nullMenuIndex = -1;
			boolean hasHelpMenu = false;
			// On platform 1 the frame's current bar is never reused, so a fresh bar is always
			// built and set below.
			if (PlatformInfo.getPlatform() != 1) {
				mb = ((Frame) fm).getMenuBar();
			}
			if (PlatformInfo.getPlatform() != 1) {
				nullMenu = new Menu(" ");
			}

			if (mb != null) {
				// Remove the menus but not the null menu which will be the 0th
				// menu.
				int first = (nullMenu != null) ? 1 : 0;
				for (int i = mb.getMenuCount() - 1; i >= first; --i)
					mb.remove(i);
				// Add the null menu temporarily.
				if (nullMenu != null) {
					mb.add(nullMenu);
					nullMenuIndex = mb.getMenuCount() - 2;
					mb.remove(0);
				}
			} else {
				mb = new MenuBar();
				if (nullMenu != null) {
					mb.add(nullMenu);
					nullMenuIndex = 0;
				}
				createdMenuBar = true;
			}

			// Add the menus.
			Enumeration enum1 = children();
			while (enum1.hasMoreElements()) {
				MWMenuComponent c = (MWMenuComponent) enum1.nextElement();
				if (c instanceof MWMenu) {
					Menu m = (Menu) ((MWMenu) c).getImpl();
					mb.add(m);
					// Remove the null menu now we have a real menu.
					if (nullMenuIndex >= 0) {
						mb.remove(nullMenuIndex);
						nullMenuIndex = -1;
					}
					if (c == fHelpMenu) {
						mb.setHelpMenu(m);
						hasHelpMenu = true;
					}
				}
			}

			// This clears a help menu left on a reused bar when fHelpMenu is not among the
			// children.
			if (!hasHelpMenu) {
				mb.setHelpMenu(null);
			}

			// Add the menu bar to the frame if we created a new one.
			if (createdMenuBar || PlatformInfo.getPlatform() == 1) {
				((Frame) fm).setMenuBar(mb);
			}

			// Set only after the rebuild; insert and restore do nothing to the bar while this is
			// null.
			fMenuBar = mb;
			restore();
		}
	}

	/**
	 * Disconnect the menubar from its frame. You can later reconnect the
	 * menubar with the same frame or reconnected the menubar to another frame.
	 */
	public void disconnect() {
		// The fields are cleared at once so later insert and restore calls leave the bar alone.
		// The old frame is passed so a pending connect for it can be cancelled.
		MWFrame tmp = fFrame;
		fMenuBar = null;
		fFrame = null;
		if (!isAWTEventQueueThread()) {
			awtDeferConnectAction(DISCONNECT, this, tmp);
		}
	}

	void restore() {
		if (fMenuBar != null && hasPeer(fMenuBar)) {
			if (!isAWTEventQueueThread()) {
				awtDeferAction(RESTORE, this);
			} else {
				Enumeration enum1 = children();
				while (enum1.hasMoreElements()) {
					MWMenuComponent mc = (MWMenuComponent) enum1.nextElement();
					mc.restore();
				}
				if (PlatformInfo.isWindows() && fFrame != null
						&& NativeJava.nativeLibraryExists()) {
					NativeJava.drawMenuBar(NativeJava.hWndFromComponent(fFrame));
				}
			}
		}
	}

	/**
	 * Returns 0 when not connected, when the bar has no peer, or when the native library is
	 * absent.
	 */
	int getPlatformHandle() {
		int hwnd = 0;
		if (fMenuBar != null && hasPeer(fMenuBar) && fFrame != null
				&& NativeJava.nativeLibraryExists()) {
			hwnd = NativeJava.getMenuBar(NativeJava.hWndFromComponent(fFrame));
		}
		return hwnd;
	}

	private static void awtDeferConnectAction(int id, MWMenuBar mb, MWFrame fm) {
		synchronized (sConnectList) {
			int index = -1;
			// Frames sit at odd indices; the search runs from the newest pair. With no match,
			// index ends below 0.
			for (index = sConnectList.size() - 1; index > 0; index -= 2) {
				if (fm == (MWFrame) sConnectList.elementAt(index)) {
					sConnectList.removeElementAt(index);
					sConnectList.removeElementAt(index - 1);
					break;
				}
			}
			if (id == DISCONNECT)
				fm = null;
			// A disconnect that cancelled a pending connect for the same frame queues nothing. A
			// connect is always queued, so the latest request wins.
			if (fm != null || index < 0) {
				sConnectList.addElement(mb);
				sConnectList.addElement(fm);
				// An event is posted only when the list was empty; that single dispatch handles
				// every later pair.
				if (sConnectList.size() == 2) {
					MWMenuComponent.awtDeferAction(id, mb);
				}
			}
		}
	}
}
