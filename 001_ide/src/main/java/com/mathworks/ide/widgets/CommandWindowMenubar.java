package com.mathworks.ide.widgets;

import com.mathworks.ide.desktop.DTMenu;
import com.mathworks.ide.desktop.DTMenuBar;
import com.mathworks.ide.desktop.MLMenuBar;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.command.MWCommandCenter;

/**
 * Class for loading and modifying the menubar for the MATLAB command window.
 *
 */
public class CommandWindowMenubar {

    public static final int IDCLEAR = 1000;
    public static final int CLEAR_SESSION = 1001;

    private MWCommandCenter fCenter;
    private MWMenuBar fMenubar;


    /**
     * Construct a menubar for the frame proxy.
     * @param frame The frame proxy.
     * @param center The parent command center.
     */
    CommandWindowMenubar(MWFrameProxy frame, MWCommandCenter center) {
      fCenter = center;
      DTMenuBar tempMenuBar = MLMenuBar.createComponentMenubar (frame);
      fMenubar = tempMenuBar.getMenubar();
      // Merging works on the bar taken from tempMenuBar, before autoAddSeparators runs on it.
      fMenubar = mergeMenus(fMenubar);
      tempMenuBar.autoAddSeparators();
    }

    /**
     * @return The menubar.
     */

    public MWMenuBar getMenubar() {
      return fMenubar;
    }

    /** merges the Command Window items into the "File" and "Edit" menus of the menu bar
     *
     * @param menubar an MWMenuBar to merge into
     * @return the MWMenuBar that has been merged for the Command Window
     */

    public MWMenuBar mergeMenus(MWMenuBar menubar){
      for (int j = 0; j < menubar.getMenuCount(); j++) {
        MWMenu m = menubar.getMenu(j);
        if (m instanceof DTMenu){
          DTMenu menu = (DTMenu) m;
          if((((MWMenuComponent) menu).getLabel()).equals(DTMenuBar.sRes.getString("menu.File")) || (((MWMenuComponent) menu).getLabel()).equals(DTMenuBar.sRes.getString("menu.FileNoAmpersand"))) {
            ((MWMenuComponent) menu).remove(0);
            // The first File entry is replaced with a New submenu built from the menu's own
            // command center.
            menu.addMenu(MLMenuBar.createNewSubmenu (menu.getCommandCenter(), false));
            menu.addMenuItem (fCenter , 550, -1);
            menu.addMenuItem (fCenter , 560);
          }
          else if((((MWMenuComponent) menu).getLabel()).equals(DTMenuBar.sRes.getString("menu.Edit")) || (((MWMenuComponent) menu).getLabel()).equals(DTMenuBar.sRes.getString("menu.EditNoAmpersand"))) {
            // Items are added in this order, each taken from fCenter by its number.
            menu.addMenuItem (fCenter , 800);
            menu.addMenuItem (fCenter , 810, -1);
            menu.addMenuItem (fCenter , 900);
            menu.addMenuItem (fCenter , 910);
            menu.addMenuItem (fCenter , 920);
            menu.addMenuItem (fCenter , 1060);
          }
        }
      }
      return menubar;
   }

}
