/*
 * Static helpers that build MWT menus whose items send command ids through an `MWCommandCenter`.
 * The label `"SEPARATOR"` acts as a marker that becomes a menu separator instead of an item.
 * `addSavedMenuItem` replays a saved list of items and submenus into a menu, following the same
 * separator rule.
 */
package com.mathworks.ide.desktop;

import com.mathworks.mwt.MWCheckboxMenuItem;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.command.MWCommandCenter;

import java.util.Vector;

public class MenuUtils {
    public static MWMenuItem addMenuItem(MWCommandCenter commandCenter, MWMenu parentMenu, String name, int command) {
        // Passes -1 to mean no keyboard accelerator.
        return addMenuItem(commandCenter, parentMenu, name, command, -1);
    }

    public static MWMenuItem addMenuItem(MWCommandCenter commandCenter, MWMenu parentMenu, String name, int command, int kbdAcc) {
        MWMenuItem mi;
        if (kbdAcc == -1) {
            mi = new MWMenuItem(name);
        } else {
            mi = new MWMenuItem(name, kbdAcc);
        }
        // For the separator label, the item is built but neither bound nor added; the caller still
        // gets that unattached item back.
        if (!name.equals("SEPARATOR"))  {
            commandCenter.addCommandSource(mi, command);
            parentMenu.add(mi);
        } else {
            parentMenu.addSeparator();
        }
        return mi;
    }

    /**
     * Adds an unchecked item; unlike `addMenuItem`, it gives the `"SEPARATOR"` label no special
     * meaning.
     */
    public static MWCheckboxMenuItem addCheckboxMenuItem(MWCommandCenter commandCenter, MWMenu parentMenu, String name, int command) {
        MWCheckboxMenuItem mi = new MWCheckboxMenuItem(name, false);
        commandCenter.addCommandSource(mi, command);
        parentMenu.add(mi);
        return mi;
    }

    public static void addSavedMenuItem(Vector savedMenuItems, MWMenu parentMenu) {
        int i;

        for (i = 0; i < savedMenuItems.size(); i++) {
            // Elements are added in list order. Any element that is not an `MWMenuItem` is cast to
            // `MWMenu`, so any other type throws `ClassCastException`.
            if (savedMenuItems.elementAt(i) instanceof MWMenuItem) {
                MWMenuItem item = (MWMenuItem) savedMenuItems.elementAt(i);
                if (item.getLabel().equals("SEPARATOR")) {
                    parentMenu.addSeparator();
                } else {
                    parentMenu.add(item);
                }
            } else {
                parentMenu.add((MWMenu)savedMenuItems.elementAt(i));
            }
        }
    }
}
