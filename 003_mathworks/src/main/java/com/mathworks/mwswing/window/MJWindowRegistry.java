/*
 * Keeps a single registry of window owners and builds Window menus that list one entry per owner,
 * plus a shared close-all item. Index i of fRegisteredWindows and index i of fActions always
 * describe the same owner, and register and unregister keep them in step. Each menu made by
 * getWindowMenu is filled from the registry's current contents and then remembered in
 * fWindowMenus. Later register and unregister calls insert or remove that owner's item in every
 * remembered menu, keeping items grouped by owner type under separators. Choosing an item brings
 * that owner's window forward.
 */
package com.mathworks.mwswing.window;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

public class MJWindowRegistry {
    /**
     * Owner types double as indexes into the counts array that getMenuInfo returns, and they set
     * the order of groups in a menu.
     */
    private static final int DESKTOP_OWNER  = 0;
    private static final int FIGURE_OWNER   = 1;
    private static final int SIMULINK_OWNER = 2;
    private static final int NUM_OWNER_TYPES = 3;

    /**
     * Menu entry for one owner; its label is the owner's title, and nameChange sets it again
     * later.
     */
    static class WindowMenuAction extends MJAbstractAction {
        private MJWindowRegistry registry;
        private MWWindowOwner fOwner;

        public WindowMenuAction(MJWindowRegistry registry, MWWindowOwner fOwner) {
            this.registry = registry;
            this.registry = registry;
            this.fOwner = fOwner;
            setName(registry.getTitle(fOwner));
        }

        public MWWindowOwner getOwner() {
            return fOwner;
        }

        public void actionPerformed(ActionEvent event) {
            // getHWND returns 0 for every owner, so the frame path runs; a nonzero handle would
            // act only on Windows, through the native focus call.
            int hwnd = registry.getHWND(fOwner);
            // Without a native handle, bring the owner's frame to the front
            if (hwnd == 0) {
                // Null unless the owner is a Component whose root is a Window, in which case
                // nothing happens.
                Window window = MJWindowRegistry.getFrame(fOwner);
                if (window != null) {
                    window.toFront();
                }
            } else if (PlatformInfo.isWindows()) {
                NativeJava.setfocus(hwnd);
            }
        }
    }

    /**
     * A single instance is added to every Window menu, so enabling or disabling it affects all of
     * them at once; it starts disabled until an owner registers.
     */
    static class CloseAction extends MJAbstractAction {
        private MJWindowRegistry registry;

        public CloseAction(MJWindowRegistry registry) {
            super(MJUtilities.intlString("window.CloseAll"));
            this.registry = registry;
            this.registry = registry;
            setComponentName("CloseAll");
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent event) {
            registry.closeAllWindows();
        }
    }

    /**
     * Ties a menu to the owner it was built for, so the menu is forgotten when that owner
     * unregisters.
     */
    class WindowMenuPair {
        MWWindowOwner fOwner;
        MJMenu fMenu;

        public WindowMenuPair(MWWindowOwner owner, MJMenu menu) {
            this.fOwner = owner;
            this.fMenu = menu;
        }

        public MJMenu getMenu() {
            return fMenu;
        }
    }

    /**
     * Created on the first getRegistry call.
     */
    private static MJWindowRegistry sRegistry = null;
    /**
     * Parallel to fActions: the owner at index i has its WindowMenuAction at index i.
     */
    private Vector fRegisteredWindows = new Vector();
    private Vector fActions           = new Vector();
    private Vector fWindowMenus       = new Vector();
    private CloseAction fCloseAction  = new CloseAction( this );


    /**
     * Adds a window owner to the registry
     *
     * @param owner window owner to add
     */
    public synchronized void register(MWWindowOwner owner) {
        // An owner that is already registered is ignored, so each owner has at most one action and
        // one item per menu.
        if (fRegisteredWindows.indexOf(owner) == -1) {
            insertIntoWindowMenus(owner);
        }
    }

    /**
     * Removes a window owner from the registry
     *
     * @param owner window owner to remove
     */
    public synchronized void unregister(MWWindowOwner owner) {
        // An owner that was never registered is ignored.
        if (fRegisteredWindows.indexOf(owner) != -1) {
            removeFromWindowMenus(owner);
        }
    }

    /**
     * Close all the windows
     */
    public int closeAllWindows() {
        // Looping over a copy keeps the indices stable if closing a window unregisters its owner
        // and shrinks the live vector.
        Vector v = (Vector)fRegisteredWindows.clone();

        // Every owner is asked to close; the result is 1 if any closeWindow returned 1, otherwise
        // 0.
        int flag = 0;
        for (int i = 0; i < v.size(); i++) {
            MWWindowOwner owner = (MWWindowOwner)v.elementAt(i);
            if (owner.closeWindow() == 1 )
                flag = 1;
        }
        return flag;
    }

    public Enumeration owners() {
        // The enumeration reads the live vector, not a copy.
        return fRegisteredWindows.elements();
    }

    public static MJWindowRegistry getRegistry() {
        if (sRegistry == null)
            sRegistry = new MJWindowRegistry();
        return (sRegistry);
    }

    // Type of owner is either desktop (0) or client (1)
    private int getOwnerType(MWWindowOwner owner) {
        int index = -1;

        // Components count as desktop owners and everything else as figure owners, so only types 0
        // and 1 are produced.
        if (owner instanceof Component) {
            // desktop owner
            index = DESKTOP_OWNER;
        } else {
            // client owner
            index = FIGURE_OWNER;
        }
        return (index);
    }

    public MWWindowOwner[] getDesktopOwners() {
        int size = fRegisteredWindows.size();
        // The array is sized for all owners, and non-desktop slots stay null at the end: with
        // three owners, one of them a desktop owner, the result is [desktop, null, null].
        MWWindowOwner[] ret = new MWWindowOwner[size];
        MWWindowOwner owner;
        int index = 0;

        for (int i = 0; i < size; i++) {
            owner = (MWWindowOwner)fRegisteredWindows.elementAt(i);
            if (getOwnerType(owner) == DESKTOP_OWNER)
              ret[index++] = owner;
        }
        return ret;
    }

    private int[] getMenuInfo(JMenu menu) {
        int[] details = new int[3];
        details[2] = details[1] = details[0] = 0;
        MJMenuItem item;
        Action action;

        // getItem yields null for separators, which are skipped; only items backed by a
        // WindowMenuAction are counted.
        for (int i = 0; i < menu.getItemCount(); i++) {
            item = (MJMenuItem)menu.getItem(i);
            if (item != null) {
                action = item.getAction();
                if (action != null && action instanceof WindowMenuAction) {
                    MWWindowOwner owner = ((WindowMenuAction)action).getOwner();
                    // Each window item is counted under its owner type.
                    details[getOwnerType(owner)]++;
                }
            }
        }
        return (details);
    }


    private int menuIndexFromWindowIndex(JMenu menu, int windowIndex) {
        // Finds the registry entry's menu position by comparing action identity; -1 means the menu
        // does not hold it.
        WindowMenuAction action = (WindowMenuAction)fActions.elementAt(windowIndex);
        for (int i = 0; i < menu.getItemCount(); i++) {
            MJMenuItem item = (MJMenuItem)menu.getItem(i);
            if (item != null && item.getAction() == action)
                return (i);
        }
        return -1;
    }

    private void insertIntoWindowMenus(MWWindowOwner owner) {
        WindowMenuAction action = new WindowMenuAction(this, owner);
        // Appending to both vectors keeps their indexes aligned.
        fRegisteredWindows.addElement(owner);
        fActions.addElement(action);
        fCloseAction.setEnabled(true);

        int ownerType = getOwnerType(owner);
        getTitle(owner);

        int insertIndex = 0;

        int count = fWindowMenus.size();
        for (int i = 0; i < count; i++) {
            JMenu menu;
            insertIndex = 0;
            WindowMenuPair pair = (WindowMenuPair)fWindowMenus.elementAt(i);
            menu = pair.getMenu();
            if (menu != null && menu.getItemCount() == 1) {
                // Only the close action is present so far; a window is being added,
                // so the close windows action can be enabled
                if (count > 0)
                    fCloseAction.setEnabled(true);
            }

            // Counts of the window items in this menu:
            // details[0] -- desktop owner items
            // details[1] -- figure owner items
            // details[2] -- not used
            int[] details = getMenuInfo(menu);

            // Menu layout is: close item at 0, a separator, desktop items, a separator, figure
            // items. Adding a figure owner when the counts are {2,0}: 2+0+1 = 3, plus 1 for the
            // desktop group's separator gives 4, a separator goes in at 4, and the item goes in at
            // 5.
            switch(ownerType) {
                case DESKTOP_OWNER:
                    insertIndex = details[DESKTOP_OWNER] + 1;
                    // The first desktop item needs its own separator at 1; if figure items already
                    // exist, their separator is pushed down and stays between the two groups.
                    if (details[DESKTOP_OWNER] == 0) {
                        menu.insertSeparator(insertIndex);
                        insertIndex++;
                    }
                    break;
                case FIGURE_OWNER:
                    insertIndex = details[DESKTOP_OWNER] + details[FIGURE_OWNER] + 1;
                    if (details[DESKTOP_OWNER] != 0)
                        insertIndex++;
                    if (details[FIGURE_OWNER] == 0) {
                        menu.insertSeparator(insertIndex);
                        insertIndex++;
                    }
                    break;
                case SIMULINK_OWNER:
                    insertIndex = details[DESKTOP_OWNER] + details[FIGURE_OWNER] + details[SIMULINK_OWNER] + 1;
                    if (details[DESKTOP_OWNER] != 0)
                        insertIndex++;
                    if (details[FIGURE_OWNER] != 0)
                        insertIndex++;
                    if (details[SIMULINK_OWNER] == 0) {
                        menu.insertSeparator(insertIndex);
                        insertIndex++;
                    }
                    break;
            }
            // New items go after the existing items of their type, so each group keeps
            // registration order.
            menu.insert(action, insertIndex);
        }
    }

    private void removeFromWindowMenus(MWWindowOwner owner) {
        // The index is taken before either vector changes, and the same index is used when
        // removing from both at the end.
        int index = fRegisteredWindows.indexOf(owner);
        int numWindowMenus = fWindowMenus.size();
        for (int i = 0; i < numWindowMenus; i++) {
            JMenu menu = ((WindowMenuPair)fWindowMenus.elementAt(i)).getMenu();

            int menuIndex = menuIndexFromWindowIndex(menu, index );
            if (menuIndex != -1) {
                menu.getMenuComponent(menuIndex);

                // Determine the type of owner
                int[] details =  getMenuInfo(menu);
                int ownerType = getOwnerType(owner);
                // For a menu of close, separator, desktop, separator, figure, removing the figure
                // item at 4 leaves the separator at 3 before it, and that separator is removed
                // too.
                menu.remove(menuIndex);
                // If we have removed the last item of its type, remove the separator too
                if (details[ownerType] == 1) {
                    // If previous menu item is a separator
                    boolean prevItemSeparator = (menu.getMenuComponent(menuIndex-1) instanceof JSeparator);
                    if (prevItemSeparator) // If last of its kind, remove of separator atop it
                        menu.remove(menuIndex - 1);
                }
            }
        }
        // The owner's own window menus go with it.
        for (int i = fWindowMenus.size() - 1; i >= 0; i--) {
            // Walking backward lets elements be removed without skipping the next one; the match
            // is by identity.
            if (((WindowMenuPair)fWindowMenus.elementAt(i)).fOwner == owner)
                fWindowMenus.removeElementAt(i);
        }
        fRegisteredWindows.removeElementAt(index);
        fActions.removeElementAt(index);
        // if there are no windows remaining, we have to disable this action
        if (fRegisteredWindows.size() > 0)
            fCloseAction.setEnabled(true);
        else
            fCloseAction.setEnabled(false);
    }

    public JMenu getWindowMenu(MWWindowOwner owner) {
        int ownerType, count;

        // A fresh menu is built on every call, and each call registers another menu for updates.
        MJMenu menu = new MJMenu(MJUtilities.intlString("window.Window"));
        menu.add(fCloseAction);
        count = fRegisteredWindows.size();

        // Items are added type by type and, within a type, in registration order; separators are
        // inserted afterward.
        for (int type = 0; type < NUM_OWNER_TYPES; type++) {
            for (int i = 0; i < count; i++) {
                MWWindowOwner myOwner = (MWWindowOwner)fRegisteredWindows.elementAt(i);
                WindowMenuAction action =  (WindowMenuAction)fActions.elementAt(i);
                ownerType = getOwnerType(myOwner);
                if (ownerType == type)
                    menu.add(action);
            }
        }
        int[] details = getMenuInfo(menu);
        // Example with two desktop owners and one figure owner: after the adds the menu is close,
        // d, d, f. A separator goes in at 1, then another at 2+2 = 4, giving close, sep, d, d,
        // sep, f.
        int index = 1;
        if (details[DESKTOP_OWNER] > 0 || details[FIGURE_OWNER] > 0 || details[SIMULINK_OWNER] > 0)
            menu.insertSeparator(index++);
        if (details[DESKTOP_OWNER] != 0 && ((details[FIGURE_OWNER] +
            details[SIMULINK_OWNER]) > 0)) {
            menu.insertSeparator(index + details[DESKTOP_OWNER]);
            index++;
        }
        // A separator between figure and later groups is needed only when both groups have items.
        if (details[FIGURE_OWNER] > 0 && details[SIMULINK_OWNER] > 0)
            menu.insertSeparator(index + details[DESKTOP_OWNER] + details[FIGURE_OWNER]);

        // The menu is remembered, until owner unregisters, so that later register and unregister
        // calls add and remove its items.
        fWindowMenus.addElement(new WindowMenuPair(owner, menu));
        return (menu);
    }


    /**
     * The same action object backs this owner's items in every remembered menu, so renaming it
     * once covers all of them.
     */
    public synchronized void nameChange(MWWindowOwner owner) {
        WindowMenuAction action = null;
        for (int i = 0; i < fActions.size(); i++) {
            action = (WindowMenuAction)fActions.elementAt(i);
            if (action.getOwner() == owner) {
                action.setName(getTitle(owner));
                return;
            }
        }
    }

    private String getTitle(MWWindowOwner owner) {
        String title = owner.getShortName();
        // A null short name falls back to the localized untitled label.
        if( title == null )
            title = MJUtilities.intlString("window.Untitled");
        return title;
    }

    private static Window getFrame(MWWindowOwner owner) {
        // Only Components have a root window to return; it may be a Frame or a dialog.
        if (owner instanceof Component && SwingUtilities.getRoot((Component)owner) instanceof Window)
            return (Window)SwingUtilities.getRoot((Component)owner);
        else
            return null;
    }

    /**
     * Returns 0 for every owner, which sends WindowMenuAction to the getFrame path.
     */
    private int getHWND(MWWindowOwner owner) {
        return 0;
    }

}
