package com.mathworks.mwt.window;

import static org.junit.Assert.assertEquals;

import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWPanel;

import org.junit.Test;

/** The registry behind every window's Window menu. */
public class WindowRegistryTest {

    /** A window that can be listed in the Window menu. */
    static class Owner extends MWPanel implements MWWindowOwner {
        public int closeWindow() { return OK; }
        public void setActive(boolean active) {}
        public String getShortName() { return getName(); }
        public String getLongName() { return getName(); }
    }

    /** A closed window's own Window menu is no longer kept up to date. */
    @Test
    public void closedWindowsMenuIsDropped() {
        WindowRegistry registry = new WindowRegistry();
        Owner closed = new Owner();
        registry.register(closed);
        MWMenu menu = registry.getWindowMenu(closed);
        registry.unregister(closed);
        int items = menu.getItemCount();
        registry.register(new Owner());
        assertEquals(items, menu.getItemCount());
    }

    /** The same in the Swing registry. */
    @Test
    public void closedWindowsSwingMenuIsDropped() {
        com.mathworks.mwswing.window.MJWindowRegistry registry =
            new com.mathworks.mwswing.window.MJWindowRegistry();
        Owner closed = new Owner();
        registry.register(closed);
        javax.swing.JMenu menu = registry.getWindowMenu(closed);
        registry.unregister(closed);
        int items = menu.getItemCount();
        registry.register(new Owner());
        assertEquals(items, menu.getItemCount());
    }
}
