/*
 * Builds desktop menus whose entries stay sorted by command ID, with separators between ID groups
 * of 50. An item goes before the first entry whose command is not smaller than its own. If a plain
 * item already holds that command, it is relabeled and reused instead of duplicated. The item is
 * then registered with a command center: the one passed in, or the menu's own. Labels come from
 * DTMenuBar, and default accelerators come from a fixed table.
 */
package com.mathworks.ide.desktop;

import com.mathworks.mwt.MWCheckboxMenuItem;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.MWMenuSeparator;
import com.mathworks.mwt.command.MWCommandCenter;

import java.awt.event.KeyEvent;

//-----------------------------------------------------------------------------------------

/**
 * DTMenu is an internal subclass of MWMenu that handles the creation of the Desktops
 * menus. It adds many convenience methods to add new menu items, as well as automatically
 * adding separators between them.
 */
//-----------------------------------------------------------------------------------------
public class DTMenu extends MWMenu {
    /**
     * The default command center, used when a caller passes none.
     */
    private MWCommandCenter fCenter;

    public DTMenu(String name, MWCommandCenter center) {
        super(name, center);
        fCenter = center;
    }

    /**
     * Returns the accelerator key for the listed commands, or -1 for none; for example, 910 gives
     * VK_C.
     */
    private int getKbdAcc(int command) {
        int acc = -1;
        switch (command) {
            case 100:
                acc = KeyEvent.VK_N;
                break;
            case 130:
                acc = KeyEvent.VK_O;
                break;
            case 135:
                acc = KeyEvent.VK_W;
                break;
            case 460:
                acc = KeyEvent.VK_S;
                break;
            case 550:
                acc = KeyEvent.VK_P;
                break;
            case 701:
                acc = KeyEvent.VK_Q;
                break;

            case 800:
                acc = KeyEvent.VK_Z;
                break;
            case 810:
                acc = KeyEvent.VK_Y;
                break;
            case 900:
                acc = KeyEvent.VK_X;
                break;
            case 910:
                acc = KeyEvent.VK_C;
                break;
            case 920:
                acc = KeyEvent.VK_V;
                break;
        }

        return acc;
    }

    public MWMenuItem addMenuItem(MWCommandCenter center, int command) {
        return addMenuItem(center, DTMenuBar.getMenuLabel(command), command, getKbdAcc(command));
    }

    public MWMenuItem addMenuItem(MWCommandCenter center, int command, int key) {
        return addMenuItem(center, DTMenuBar.getMenuLabel(command), command, key);
    }

    /**
     * Label-only overloads pass a null center, so the item registers with fCenter.
     */
    public MWMenuItem addMenuItem(String label, int command) {
        return addMenuItem(null, label, command, getKbdAcc(command));
    }

    public MWMenuItem addMenuItem(MWCommandCenter center, String label, int command) {
        return addMenuItem(center, label, command, getKbdAcc(command));
    }

    public MWMenuItem addMenuItem(String label, int command, int key) {
        return addMenuItem(null, label, command, key);
    }

    public void addCheckboxMenuItem(MWCheckboxMenuItem menuItem, int command) {
        addCheckboxMenuItem(null, menuItem, command);
    }

    public void addCheckboxMenuItem(MWCommandCenter center, MWCheckboxMenuItem menuItem, int command) {
        int pos = 0;
        // Finds the position the same way findPosInMenu does; the item is inserted without any
        // command-center registration and without a duplicate check.
        for (pos = 0; pos < ((MWMenu) this).getItemCount(); pos++) {
            if (getCommandID(pos) >= command)
                break;
        }
        ((MWMenu) this).insert(menuItem, pos);
    }

    /**
     * A new item is built every time, but it is discarded when a plain item with this command
     * already exists.
     */
    public MWMenuItem addMenuItem(MWCommandCenter center, String label, int command, int key) {
        MWMenuItem menuItem;
        // A key of -1 means the item gets no accelerator.
        if (key == -1)
            menuItem = new MWMenuItem(label);
        else
            menuItem = new MWMenuItem(label, key);

        // For items with commands 100, 130 and 460, command 135 gives pos 2, and 500 gives pos 3
        // (the end).
        int pos = findPosInMenu(command);
        boolean bExists = false;
        // Only the entry at pos can hold an equal command, because entries are sorted.
        if (pos < ((MWMenu) this).getItemCount() && ((MWMenu) this).getItem(pos).getCommand() == command)
            bExists = true;

        if (bExists) {
            MWMenuComponent item = ((MWMenu) this).getItem(pos);
            if (item instanceof MWMenuItem) {
                MWMenuItem mi = (MWMenuItem) item;
                mi.setLabel(label);
                mi.setKey(key);
                menuItem = mi;
            } else
                ((MWMenu) this).insert(menuItem, pos);
        } else
            ((MWMenu) this).insert(menuItem, pos);

        // With an explicit center, the command source is first removed from fCenter, so only the
        // given center handles it.
        if (center == null)
            center = fCenter;
            // remove it from fCenter if it already has the command
        else if (fCenter.hasCommand(command))
            fCenter.removeCommandSource(menuItem, command);

        center.addCommandSource(menuItem, command);
        return menuItem;
    }

    public MWCommandCenter getCommandCenter() {
        return fCenter;
    }

    /**
     * An empty submenu is not added; a non-empty one is placed by its first item's command.
     */
    public void addMenu(MWMenu menu) {
        if (menu.getItemCount() > 0) {
            int command = menu.getItem(0).getCommand();
            ((MWMenu) this).insert(menu, findPosInMenu(command));
        }
    }

    private int findPosInMenu(int command) {
        int pos;
        for (pos = 0; pos < ((MWMenu) this).getItemCount(); pos++)
            if (getCommandID(pos) >= command)
                break;
        return pos;
    }

    /**
     * A submenu sorts by its first item's command; an empty submenu uses its own.
     */
    private int getCommandID(int pos) {
        MWMenuComponent item = ((MWMenu) this).getItem(pos);
        if (item instanceof MWMenu) {
            MWMenu menu = (MWMenu) item;
            if (menu.getItemCount() > 0) {
                item = menu.getItem(0);
            }
        }

        return item.getCommand();
    }

    /**
     * Example: for commands 100, 130 and 460, the groups are 2, 2 and 9, so one separator goes in
     * before 460. Only a rise in group adds a separator, and none is added directly after an
     * existing one.
     */
    public void autoAddSeparators() {
        int prev_group = getCommandID(0) / 50;
        int this_group;

        //note: i is incremented an extra time after inserting a separator
        //to skip over the new separator.
        for (int i = 1; i < ((MWMenu) this).getItemCount(); i++) {
            this_group = getCommandID(i) / 50;
            if (!((MWMenu) this).getItem(i - 1).getLabel().equals("-"))
                if (this_group > prev_group)
                    ((MWMenu) this).insert(new MWMenuSeparator(), i++);
            prev_group = this_group;
        }
    }
}
