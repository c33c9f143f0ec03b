/*
 * Builds the profiler's menu bar from the desktop's component menubar for its frame and adds a
 * command item, bound to the command center, to the File menu. mergeMenus looks for a DTMenu
 * labelled with either localized File label, with or without the ampersand. Profiler.mergeMenus
 * also calls it on a menubar that the desktop supplies.
 */
package com.mathworks.ide.profiler;

import com.mathworks.ide.desktop.DTMenu;
import com.mathworks.ide.desktop.DTMenuBar;
import com.mathworks.ide.desktop.MLMenuBar;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.command.MWCommandCenter;

class ProfilerMenubar {
    private MWMenuBar fMenubar;
    private MWCommandCenter fCenter;
    
    ProfilerMenubar(MWFrameProxy frame, MWCommandCenter center) {
        fCenter = center;
        DTMenuBar autoMenuBar = MLMenuBar.createComponentMenubar(frame);
        fMenubar = autoMenuBar.getMenubar();

        fMenubar = mergeMenus(fMenubar);
        // Separators are added after the merge, so the added item is included when they are
        // placed.
        autoMenuBar.autoAddSeparators();
    }

    public MWMenuBar getMenubar() {
        return fMenubar;
    }
    
    public MWMenuBar mergeMenus(MWMenuBar menubar) {
        
        for (int i=0;i<menubar.getMenuCount();i++) {
            MWMenu menu = menubar.getMenu(i);
            if (menu instanceof DTMenu) {
                DTMenu dtMenu =  (DTMenu)menu;
                if (dtMenu.getLabel().equals(DTMenuBar.sRes.getString("menu.File")) ||
                    dtMenu.getLabel().equals(DTMenuBar.sRes.getString("menu.FileNoAmpersand"))) {
                    // add the close-window item to the File menu
                    dtMenu.addMenuItem(fCenter, 551);
                }
            }
        }
        return menubar;
    }
}
