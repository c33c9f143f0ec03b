package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Font;
import java.awt.Menu;
import java.awt.MenuContainer;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.util.Enumeration;

/**
* A UI component that is configurable to display menu items in pop-up menus or in pull-down menus.
*/
public class MWMenu extends MWMenuComponent {

    private MWCommandCenter fCenter;
    private Menu fMenu; // note that this is an AWT Menu
    private boolean fHasPeer;

    private static class MenuImpl extends Menu {
        private MWMenu owner;

        MenuImpl(MWMenu owner, String label) {
            super(label);
            this.owner = owner;
            this.owner = owner;
        }

        /**
         * fHasPeer is set only after the peer exists and cleared before it goes away.
         * getPlatformHandle() relies on this flag.
         */
        public void addNotify() {
            super.addNotify();
            owner.setHasPeer(true);
        }

        public void removeNotify() {
            owner.setHasPeer(false);
            super.removeNotify();
        }
    }

    /**
     * Initialize MWMenu with the specified label.
     */
    public MWMenu(String label) {
        super(label);
    }

    /**
     * Initialize MWMenu with the specified label and command center.
     */
    public MWMenu(String label, MWCommandCenter center) {
        super(label);
        fCenter = center;
    }

    /**
     * These codes pair with the awtDeferAction() calls in this class: 3 restore, 4 label, 5
     * enabled, 6 font, and 8 disconnect. Each re-reads the current value, so the latest value set
     * wins.
     */
    void deferredAction(int code) {
        switch (code) {
        case 3:
            restore();
            break;

        case 4:
            setLabel(getLabel());
            break;

        case 5:
            // set_enabled() is used because setEnabled() would see no change, since the superclass
            // already holds the new value.
            set_enabled(isEnabled());
            break;

        case 6:
            setFont(getFont());
            break;

        case 8:
            disconnect();
            break;

        default:
            super.deferredAction(code);
            break;
        }
    }

    /**
     * Code 7 is the deferred insert, where data2 carries the index.
     */
    void deferredAction(int code, Object data, int data2) {
        if (code == 7)
            insert((MWMenuComponent)data, data2);
        else
            super.deferredAction(code, data, data2);
    }

    /**
     * Add a new MWMenuItem to the menu, register it with the MWCommandCenter
     * under the key if there is one, then return it.
     */
    public MWMenuItem addMenuItem(String label, int key) {
        // Registration happens before add(), so the item already has its command key when it joins
        // the menu.
        MWMenuItem item = new MWMenuItem(label);
        if (fCenter != null)
            fCenter.addCommandSource(item, key);
        add(item);
        return item;
    }

    /**
     * Like addMenuItem(String, int), but passes the third argument
     * to the MWMenuItem constructor.
     */
    public MWMenuItem addMenuItem(String label, int key, int mnemonic) {
        MWMenuItem item = new MWMenuItem(label, mnemonic);
        if (fCenter != null)
            fCenter.addCommandSource(item, key);
        add(item);
        return item;
	}

    /**
     * Add a new MWCheckboxMenuItem to the menu, register it with the
     * MWCommandCenter under the key if there is one, then return it.
     */
    public MWMenuItem addCheckboxMenuItem(String label, int key) {
        MWCheckboxMenuItem item = new MWCheckboxMenuItem(label);
        if (fCenter != null)
            fCenter.addCommandSource(item, key);
        add(item);
        return item;
    }

    /**
     * Create a new MWMenu and add to the menu.
     */
    public MWMenu addMenu(String label, int key) {
        // The submenu shares this menu's command center, so items added to it are registered the
        // same way.
        MWMenu item = new MWMenu(label, fCenter);
        if (fCenter != null)
            fCenter.addCommandSource(item, key);
        add(item);
        return item;
    }

    /**
     * Create a new MWMenuSeparator, add it.
     */
    public MWMenuSeparator addSeparator() {
        MWMenuSeparator item = new MWMenuSeparator();
        add(item);
        return item;
    }

    /**
     * Create a new MWMenuSeparator, insert it at the specified location.
     */
    public MWMenuSeparator insertSeparator(int index) {
        MWMenuSeparator item = new MWMenuSeparator();
        insert(item, index);
        return item;
    }

    public void add(String str) {
        add(new MWMenuItem(str));
    }

    public int getItemCount() {
        return getMenuComponentCount();
    }

    public MWMenuComponent getItem(int n) {
        return getMenuComponent(n);
    }

    /**
     * The stored label is always updated at once. The AWT label follows on the event thread, with
     * markers removed by stripLabel().
     */
    public void setLabel(String label) {
        super.setLabel(label);
        if (fMenu != null) {
            if (isAWTEventQueueThread())
                fMenu.setLabel(stripLabel(label));
            else
                awtDeferAction(4, this);
        }
    }

    /**
     * This does nothing when the state is unchanged, so no deferral is queued.
     */
    public void setEnabled(boolean val) {
        if (val != isEnabled())
            set_enabled(val);
    }

    private void set_enabled(boolean val) {
        super.setEnabled(val);
        if (fMenu != null) {
            if (isAWTEventQueueThread()) {
                fMenu.setEnabled(val);
            }
            else
                awtDeferAction(5, this);
        }
    }

    public void setFont(Font font) {
        super.setFont(font);
        // Only set the AWT menu font if the AWT menu exists
        if (fMenu != null) {
            // If on the EventDispatch thread, set the font directly
            if (isAWTEventQueueThread())
                fMenu.setFont(font);
            // Otherwise, defer the action to the EventDispatch thread
            else
                awtDeferAction(6, this);
        }
    }

    public void insert(MWMenuComponent item, int index) {
        super.insert(item, index);

        // Only insert item in the AWT menu if it exists
        if (fMenu != null) {
            // If on the EventDispatch thread, insert the menu item directly
            if (isAWTEventQueueThread()) {
                MenuItem impl = item.getImpl();
                fMenu.insert(impl, index);
                // restore() reapplies native labels, which may be needed after the AWT insert.
                restore();
            }
            // Otherwise, defer the insert to the EventDispatch thread
            else
                awtDeferAction(7, this, item, index);
        }
    }

    /**
     * The index is read before super.remove(), since the component can no longer be found
     * afterwards.
     */
    public void remove(MWMenuComponent c) {
        // Defer deleting MWMenuComponent if necessary
        if (fMenu != null && !isAWTEventQueueThread())
            awtDeferAction(1, this, c, getMenuComponentIndex(c));
        super.remove(c);
    }

    /**
     * Show the popup menu at the specified location.
     */
    public void show(Component comp, int x, int y) {
        // This only works when attachTo() created fMenu. A menu built by getImpl() is not a
        // PopupMenu, so the call does nothing.
        if (fMenu != null && fMenu instanceof PopupMenu)
            ((PopupMenu)fMenu).show(comp, x, y);
    }

    /**
     * Attach the popup menu to the specified component.
     */
    public void attachTo(Component comp) {
        // fMenu is built once, by whichever of attachTo() or getImpl() runs first.
        if (fMenu == null) {
            fMenu = new PopupMenu(stripLabel(getLabel()));
            populateMenu(fMenu);
        }
        comp.add((PopupMenu)fMenu);
    }

    MenuItem getImpl() {
        if (fMenu == null) {
            fMenu = new MenuImpl(this, stripLabel(getLabel())); // awt
            populateMenu(fMenu);
        }
        return fMenu;
    }

    /**
     * m is always fMenu here, because both callers assign fMenu before calling. Children are added
     * through getImpl(), which builds submenus recursively.
     */
    private void populateMenu(Menu m) {
        // Get the MWMenu font, if set
        Font fnt = getFont();
        // If set, set the AWT Menu font
        if (fnt != null)
            m.setFont(fnt);

        // Get the MWMenu enabled state
        boolean enb = isEnabled();

        // If not initial value, set the AWT Menu field
        if (!enb) {
            fMenu.setEnabled(enb);
        }

        // Add the menu components
        Enumeration en = children();
        while (en.hasMoreElements()) {
            MWMenuComponent c = (MWMenuComponent)en.nextElement();
            m.add(c.getImpl());
        }
    }

    /**
     * Disconnect from all menu components.
     */
    public void disconnect() {
        if (fMenu != null) {
            // If on the EventDispatch thread, disconnect directly
            if (isAWTEventQueueThread()) {
                MenuContainer parent = fMenu.getParent();
                if (parent != null)
                    parent.remove(fMenu);
            }
            // Otherwise defer the disconnect to the EventDispatch thread
            else
                awtDeferAction(8, this);
        }

        // The component-level disconnect runs immediately, even when the AWT removal is deferred.
        super.disconnect();
    }

    // ************************************************************************
    // IMPLEMENTATION
    // ************************************************************************

    /**
     * Return the native handle of this submenu, or 0 if it is not available.
     */
    int getPlatformHandle() {
        // This returns 0 when there is no parent, no peer or no native library, when the parent
        // has no handle, or when this menu is not found in the parent. The parent's handle is
        // resolved recursively up the chain.
        int handle = 0;
        MWMenuComponent parent = getParent();
        if (parent != null && fHasPeer && NativeJava.nativeLibraryExists()) {
            int parentHandle = parent.getPlatformHandle();
            if (parentHandle != 0) {
                int index = parent.getComponentIndex(this);
                if (index != -1)
                    handle = NativeJava.getSubmenu(parentHandle, index);
            }
        }
        return handle;
    }

    /**
     * Restore MWMenuComponent to "default" state.
     */
    void restore() {
        // This does nothing until the AWT menu exists and the menu is attached under a root.
        if (fMenu != null && getRootParent() != null) {
            if (isAWTEventQueueThread()) {
                // Update the native menu label
                if (PlatformInfo.isWindows()
                    && NativeJava.nativeLibraryExists()) {

                    MWMenuComponent parent = getParent();
                    int parentHandle = parent.getPlatformHandle();
                    if (parentHandle != 0) {
                        int index = parent.getComponentIndex(this);
                        if (index != -1)
                            NativeJava.setMenuItemLabel(parentHandle, index, getLabel());
                    }
                }
                else if (PlatformInfo.isUnix()
                          && NativeJava.nativeLibraryExists()) {
                    if (fMenu != null && hasPeer(fMenu)) {
                        String label = getLabel();
                        // The mnemonic is the character after the first '&', so "&File" gives "F".
                        // The accelerator is always empty here.
                        String mnemonic = "";
                        String accelerator = "";

                        // Try to get the mnemonic from the menu label
                        int index = label.indexOf('&');
                        if (index != -1 && index + 1 < label.length())
                            mnemonic = label.substring(index + 1, index + 2);

                        // Use an empty string if no mnemonic was found
                        if (mnemonic == null)
                            mnemonic = "";

                        NativeJava.setMenuItemThings(fMenu,
                                                     MWUtils.stripMenuItemLabel(label),
                                                     mnemonic,
                                                     accelerator);
                    }
                }

                // Restore all MWMenuComponent children
                Enumeration en = children();
                // Children are restored recursively on the event thread, after this menu's own
                // label.
                while (en.hasMoreElements()) {
                    MWMenuComponent c = (MWMenuComponent)en.nextElement();
                    c.restore();
                }
            }
            else
                awtDeferAction(3, this);
        }
    }

    void setHasPeer(boolean val) {
        fHasPeer = val;
    }

    boolean getHasPeer() {
        return fHasPeer;
    }

    /**
     * This is the same stripping that restore() applies for the Unix native label.
     */
    private static String stripLabel(String label) {
        return MWUtils.stripMenuItemLabel(label);
    }
}
