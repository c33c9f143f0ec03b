package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandSource;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.util.IntBuffer;
import com.mathworks.util.QueueEvent;

import java.awt.Component;
import java.awt.Font;
import java.awt.MenuComponent;
import java.awt.MenuItem;
import java.util.Enumeration;
import java.util.Vector;

/**
 * MWMenuComponent is the base class for menuing components. MWMenuComponent can
 * be nested to construct hierarchical menus.
 */
public abstract class MWMenuComponent implements MWCommandSource {
	/**
	 * Defer action Ids
	 */
	static final int REMOVE = 1;

	static final int REMOVEALL = 2;

	static final int RESTORE = 3;

	static final int SETLABEL = 4;

	static final int SETENABLED = 5;

	static final int SETFONT = 6;

	static final int INSERT = 7;

	static final int DISCONNECT = 8;

	static final int UNUSED_ID = 9;

	/**
	 * The low byte holds the action id. TWO_ARGS marks entries that carry one extra object and one
	 * extra int; for example, INSERT is stored as 0x207 followed by the index.
	 */
	private static final int CMD_MASK = 0xff;

	private static final int TWO_ARGS = 0x200;

	private String fName;

	private String fLabel;

	private Font fFont;

	private boolean fEnabled = true;

	private MWCommandTarget fTarget;

	private int fCommand;

	private MWMenuComponent fParent;

	private Vector fChildren;

	private static Vector sEmpty = new Vector(0);

	private static final int DEFAULT_MENU_SIZE = 10;

	/**
	 * Also true while deferred actions are dispatching, so those actions run directly instead of
	 * queueing again.
	 */
	/**
	 * Whether the AWT menu component has its native peer: that is, whether the frame that holds
	 * its menu bar is displayable.
	 */
	static boolean hasPeer(MenuComponent mc) {
		Object c = mc;
		while (c instanceof MenuComponent)
			c = ((MenuComponent) c).getParent();
		return (c instanceof Component) && ((Component) c).isDisplayable();
	}

	static boolean isAWTEventQueueThread() {
		if (MWUtils.isAWTEventQueueThread() || sActionThread == Thread.currentThread()	|| Thread.currentThread().getName().startsWith("AWT-"))
			return true;
		return false;
	}

	/**
	 * sObjList and sCmdList grow in step, one object and one int per entry, so a single index
	 * addresses both. The event is posted only when the queue was empty.
	 */
	static void awtDeferAction(int id, MWMenuComponent mc) {
		synchronized (sObjList) {
			sObjList.addElement(mc);
			sCmdList.append(id);
			if (sObjList.size() == 1) {
				QueueEvent.postQueueEvent(new AWTDeferActionEvent());
			}
		}
	}

	static void awtDeferAction(int id, MWMenuComponent mc, Object arg1, int arg2) {
		synchronized (sObjList) {
			// REMOVE is never queued. It only drops a pending INSERT with the same component,
			// child and index; with no match, nothing changes.
			if (id == REMOVE) {
				// Cancel a matching pending insert.
				int index2 = arg2;
				int size = sCmdList.length();
				int cmd;
				for (int i = 0; i < size;) {
					cmd = sCmdList.getAt(i);
					if (cmd == (INSERT | TWO_ARGS)) {
						if (mc == (MWMenuComponent) sObjList.elementAt(i)
								&& arg1 == sObjList.elementAt(i + 1)
								&& index2 == sCmdList.getAt(i + 1)) {
							sObjList.removeElementAt(i + 1);
							sObjList.removeElementAt(i);
							sCmdList.delete(i, i + 2);
							break;
						}
					}
					i += (cmd & TWO_ARGS) != 0 ? 2 : 1;
				}
			} else {
				sObjList.addElement(mc);
				sObjList.addElement(arg1);
				sCmdList.append(id | TWO_ARGS);
				sCmdList.append(arg2);
				if (sObjList.size() == 2) {
					QueueEvent.postQueueEvent(new AWTDeferActionEvent());
				}
			}
		}
	}

	void deferredAction(int id) {
		// Nothing
	}

	/**
	 * REMOVEALL receives the detached child vector, disconnects each child, then empties it.
	 */
	void deferredAction(int id, Object arg1, int arg2) {
		switch (id) {
		case REMOVEALL:
			Vector v = (Vector) arg1;
			for (int i = 0; i < v.size(); i++) {
				((MWMenuComponent) v.elementAt(i)).disconnect();
			}
			v.removeAllElements();
			break;
		}
	}

	private static Vector sObjList = new Vector();

	private static IntBuffer sCmdList = new IntBuffer(32, 32);

	private static Thread sActionThread;

	/**
	 * The queue lock is held for the whole drain, so other threads wait to enqueue. The finally
	 * block clears both lists even if an action throws, which drops the remaining entries.
	 */
	private static class AWTDeferActionEvent extends QueueEvent {
		public void dispatch() {
			int i = 0;
			int j = 0;
			synchronized (sObjList) {
				try {
					sActionThread = Thread.currentThread();
					while (i < sCmdList.length()) {
						MWMenuComponent mc = (MWMenuComponent) sObjList.elementAt(j++);
						int id = sCmdList.getAt(i++);
						int cmd = id & CMD_MASK;
						if ((id & TWO_ARGS) == TWO_ARGS) {
							mc.deferredAction(cmd, sObjList.elementAt(j++), sCmdList.getAt(i++));
						} else {
							mc.deferredAction(cmd);
						}
					}
				} finally {
					sActionThread = null;
					sCmdList.delete(0, sCmdList.length());
					sObjList.removeAllElements();
				}
			}
		}
	}

	MWMenuComponent() {
	}

	MWMenuComponent(String label) {
		setLabel(label);
	}

	/**
	 * Returns the name of the menu component.
	 */
	public String getName() {
		return fName;
	}

	/**
	 * Set the name of the menu component.
	 */
	public void setName(String name) {
		fName = name;
	}

	/**
	 * Get the label of this MenuComponent
	 */
	public String getLabel() {
		return fLabel;
	}

	/**
	 * Set the label of this MenuComponent
	 */
	public void setLabel(String label) {
		fLabel = label;
	}

	public Font getFont() {
		return fFont;
	}

	public void setFont(Font f) {
		fFont = f;
	}

	public void setEnabled(boolean b) {
		fEnabled = b;
	}

	public boolean isEnabled() {
		return fEnabled;
	}

	/**
	 * Get the parent of this MenuComponent, or null if there are no parents.
	 */
	public MWMenuComponent getParent() {
		return fParent;
	}

	/**
	 * Add a MWMenuComponent at the end of the list.
	 */
	public void add(MWMenuComponent item) {
		insert(item, fChildren != null ? fChildren.size() : 0);
	}

	/**
	 * Insert a MWMenuComponent at the given index.
	 */
	public void insert(MWMenuComponent item, int index) {
		// A negative index is ignored. An item already present at or after index is not added
		// twice but is disconnected instead. The parent is set in every other case.
		boolean removeItem = false;
		synchronized (this) {
			if (fChildren == null) {
				fChildren = new Vector(DEFAULT_MENU_SIZE);
			}
			if (index < 0)
				return;
			// An index equal to the size appends; a larger index makes Vector throw.
			if (index >= fChildren.size()
					|| (item != fChildren.elementAt(index) && fChildren.indexOf(item, index) == -1)) {
				fChildren.insertElementAt((Object) item, index);
			} else {
				removeItem = true;
			}
		}
		if (removeItem) {
			item.disconnect();
		}
		item.fParent = this;
	}

	/**
	 * Remove the specified MWMenuComponent. No action is taken if the item is
	 * not found.
	 * 
	 * @param item
	 *            to remove
	 */
	public void remove(MWMenuComponent item) {
		boolean removeItem = false;
		synchronized (this) {
			if (fChildren != null) {
				removeItem = fChildren.removeElement(item);
			}
		}
		if (removeItem) {
			// Disconnect runs outside the lock.
			item.disconnect();
		}
	}

	/**
	 * Remove the MWMenuComponent at the specified index.
	 * 
	 * @param index
	 */
	public void remove(int index) {
		if (fChildren != null) {
			// An out-of-range index throws from Vector.
			MWMenuComponent c = (MWMenuComponent) fChildren.elementAt(index);
			if (c != null) {
				remove(c);
			}
		}
	}

	/**
	 * Remove all the children in this MenuComponent.
	 */
	public void removeAll() {
		// Locks are taken in the order sObjList then this, the same order as during dispatch.
		synchronized (sObjList) {
			synchronized (this) {
				if (fChildren != null) {
					if (!isAWTEventQueueThread()) {
						awtDeferAction(REMOVEALL, this, fChildren, 0);
						// The deferred action disconnects the old children;
						// this component starts over with no children.
						fChildren = null;
					} else {
						// Remove from the last child first.
						for (int i = fChildren.size() - 1; i >= 0; --i) {
							remove(i);
						}
					}
				}
			}
		}
	}

	/**
	 * Get the number of sub-components in this container.
	 */
	public int getMenuComponentCount() {
		int c = 0;
		if (fChildren != null)
			c = fChildren.size();
		return c;
	}

	/**
	 * Get the specific sub-component.
	 * 
	 * @param index
	 *            the index of the component to retrieve.
	 */
	public MWMenuComponent getMenuComponent(int index) {
		MWMenuComponent c = null;
		if (fChildren != null)
			c = (MWMenuComponent) fChildren.elementAt(index);
		return c;
	}

	int getMenuComponentIndex(MWMenuComponent mc) {
		int index = -1;
		if (fChildren != null && mc != null) {
			index = fChildren.indexOf(mc);
		}
		return index;
	}

	Enumeration children() {
		// The shared empty vector means callers always get an enumeration, never null.
		return fChildren != null ? fChildren.elements() : sEmpty.elements();
	}

	/**
	 * Set the MWCommandTarget for this menu component.
	 */
	public void setTarget(MWCommandTarget t) {
		fTarget = t;
	}

	/**
	 * Get the MWCommandTarget that corresponds to this MWMenuComponent, or null
	 * if none has been set.
	 */
	public MWCommandTarget getTarget() {
		return fTarget;
	}

	/**
	 * Set the command for this MWMenuComponent
	 */
	public void setCommand(int command) {
		fCommand = command;
	}

	/**
	 * Get the command for this MWMenuComponent
	 */
	public int getCommand() {
		return fCommand;
	}

	/**
	 * Enable/Disable the this MWMenuComponent corresponding to this command.
	 */
	public void enableCommand(boolean b) {
		setEnabled(b);
	}

	/**
	 * Find the MWMenuComponent corresponding to the command.
	 */
	public MWMenuComponent findMenuComponent(int command) {
		MWMenuComponent fm = null;
		// Searches depth-first, self before children, and returns the first match. Since fCommand
		// starts at 0, command 0 matches any component never given a command.
		if (command == fCommand) {
			fm = this;
		} else if (fChildren != null) {
			Enumeration enum1 = fChildren.elements();
			while (enum1.hasMoreElements()) {
				fm = ((MWMenuComponent) enum1.nextElement())
						.findMenuComponent(command);
				if (fm != null)
					break;
			}
		}
		return fm;
	}

	/**
	 * Find the MWMenuComponent corresponding to the name.
	 */
	public MWMenuComponent findMenuComponent(String name) {
		MWMenuComponent fm = null;
		// A null name never matches.
		if (fName != null && fName.equals(name)) {
			fm = this;
		} else if (fChildren != null) {
			Enumeration enum1 = fChildren.elements();
			while (enum1.hasMoreElements()) {
				fm = ((MWMenuComponent) enum1.nextElement())
						.findMenuComponent(name);
				if (fm != null)
					break;
			}
		}
		return fm;
	}

	abstract MenuItem getImpl();

	void disconnect() {
		fParent = null;
	}

	void restore() {
		// Nothing
	}

	int getPlatformHandle() {
		// Nothing
		return 0;
	}

	int getComponentIndex(MWMenuComponent component) {
		int index = -1;
		if (fChildren != null) {
			index = fChildren.indexOf(component);
		}
		return index;
	}

	MWMenuComponent getRootParent() {
		// Return the nearest ancestor that is a MWMenuBar. Return null
		// if no such MWMenuComponent exists.
		MWMenuComponent mc = fParent;
		// Returns null when no ancestor is a MWMenuBar.
		while ((mc != null) && !(mc instanceof MWMenuBar)) {
			mc = mc.fParent;
		}

		return mc;
	}
}
