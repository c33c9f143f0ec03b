/*
 * Builds the workspace browser's menubar from the component menubar made for the frame, and adds a
 * view-options menu that exists twice: an MWMenu for this bar and a DTMenu handed out by
 * getViewMenu. Both copies get the same show-column, sort-column and sort-ascending checkbox
 * items, all tied to the panel's command center. mergeMenus then appends commands to the Edit menu
 * and places the MWMenu copy under View. The object also listens to the panel, and each sort or
 * column event resets the checkboxes in both copies from the panel's current state. createViewMenu
 * must run before mergeMenus, because the merge adds the menu that createViewMenu fills.
 */
package com.mathworks.ide.workspace;

import com.mathworks.ide.desktop.DTMenu;
import com.mathworks.ide.desktop.DTMenuBar;
import com.mathworks.ide.desktop.MLMenuBar;
import com.mathworks.ide.desktop.MenuUtils;
import com.mathworks.mwt.MWCheckboxMenuItem;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.command.MWCommandCenter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

/**
 * WorkspaceMenubar corresponding to the WorkspacePanel.
 */
public class WorkspaceMenubar 
implements ItemListener {

    /**
     * Holds the bar that getMenubar returns; mergeMenus hands back the same bar it receives, so
     * the reassignment in the constructor keeps this reference.
     */
    private MWMenuBar fMenubar;

    /**
     * Taken from the panel, so every item built here sends its command id to the panel's command
     * center.
     */
    private MWCommandCenter fCommandCenter;
    private WorkspacePanel fPanel;

    /**
     * These items belong to this tool's own View submenu, and the fMainFrame fields below hold
     * matching items for the main-frame DTMenu; every reset updates each pair together so the two
     * menus never disagree.
     */
    private MWMenu fViewMenu;
    private MWCheckboxMenuItem fSortByName;
    private MWCheckboxMenuItem fSortBySize;
    private MWCheckboxMenuItem fSortByBytes;
    private MWCheckboxMenuItem fSortByClass;
    private MWCheckboxMenuItem fShowSize;
    private MWCheckboxMenuItem fShowBytes;
    private MWCheckboxMenuItem fShowClass;
    private MWCheckboxMenuItem fSortAscending;

    /**
     * Main-frame copy of the view-options menu, returned by getViewMenu, holding the same ids as
     * fViewMenu.
     */
    private DTMenu fMainFrameViewMenu;
    private MWCheckboxMenuItem fMainFrameSortByName;
    private MWCheckboxMenuItem fMainFrameSortBySize;
    private MWCheckboxMenuItem fMainFrameSortByBytes;
    private MWCheckboxMenuItem fMainFrameSortByClass;
    private MWCheckboxMenuItem fMainFrameShowSize;
    private MWCheckboxMenuItem fMainFrameShowBytes;
    private MWCheckboxMenuItem fMainFrameShowClass;
    private MWCheckboxMenuItem fMainFrameSortAscending;
    
    private static final String RESDIR = "com.mathworks.ide.workspace.resources.";
    /**
     * Loaded once when the class initializes; getString throws MissingResourceException if a key
     * is absent from the bundle.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle(
        RESDIR + "RES_VarTV");

    /**
     * The panel must be non-null, because its command center is read and the listener is
     * registered on it right away.
     */
    WorkspaceMenubar(MWFrameProxy frame, WorkspacePanel panel) {
        fPanel = panel;

        fCommandCenter = fPanel.getMWCommandCenter();
        // Registering here lets later sort and column changes in the panel keep the checkboxes in
        // step.
        fPanel.addItemListener(this);

        // set up the menubar from the main menubar
        // that way we don't really have to supply these menu items here
        //
        DTMenuBar menubar = MLMenuBar.createComponentMenubar(frame);
        // The raw MWMenuBar is kept; the DTMenuBar wrapper is used again only for
        // autoAddSeparators.
        fMenubar = menubar.getMenubar();
        
        // add our View menu
        fViewMenu = new MWMenu(sRes.getString("menu.view.options"));
        ((MWMenuComponent)fViewMenu).setName("ViewMenu");
        // Both copies get the same menu.view.options label, which mergeMenus also compares against
        // to avoid adding the submenu twice.
        fMainFrameViewMenu = new DTMenu(sRes.getString("menu.view.options"), fCommandCenter);
        ((MWMenuComponent)fMainFrameViewMenu).setName("DTViewMenu");
        // add items to view menu first
        createViewMenu();

        // createViewMenu has already filled fViewMenu, so the merge inserts a complete menu.
        fMenubar = mergeMenus(fMenubar);

        // Called last so that it works on the menus as merged.
        menubar.autoAddSeparators();
    }

    public MWMenuBar getMenubar() {
        return fMenubar;
    }
    
    public DTMenu getViewMenu() {
        return fMainFrameViewMenu;
    }

    /**
     * Listen for changes in the workspace panel.
     * Just make sure that checkbox menu items are kept in the proper state
     */
    public void itemStateChanged(ItemEvent event) {
        // Events from any source other than the panel, or events arriving while no panel is set,
        // are ignored.
        if ((fPanel == null) ||
            !event.getSource().equals(fPanel)) {
            return;
        }
        // The state-change field carries a custom code here instead of SELECTED/DESELECTED; any
        // code other than 99 or 199 is ignored.
        switch(event.getStateChange()) {
        // sort change
        case 99:
            resetSortStates();
            return;

        // column change
        case 199:
            resetShowStates();
            return;
        }
    }

    /** Make sure "show" menu items are in the right state. */
    private void resetShowStates() {
        ((MWMenuItem) fShowSize).setState(fPanel.getColumnWidth(1) != 0);
        ((MWMenuItem) fShowBytes).setState(fPanel.getColumnWidth(2) != 0);
        ((MWMenuItem) fShowClass).setState(fPanel.getColumnWidth(3) != 0);
        
        ((MWMenuItem) fMainFrameShowSize).setState(fPanel.getColumnWidth(1) != 0);
        ((MWMenuItem) fMainFrameShowBytes).setState(fPanel.getColumnWidth(2) != 0);
        ((MWMenuItem) fMainFrameShowClass).setState(fPanel.getColumnWidth(3) != 0);
    }

    /** Make sure "sort" menu items are in the right state. */
    private void resetSortStates() {
        // All eight sort items are cleared first, so at most one per menu ends up checked; for
        // example, a sort column of 2 checks only the two Bytes items, and any value outside 0 to
        // 3 leaves every sort item unchecked.
        int idx = fPanel.getSortColumn();
        ((MWMenuItem) fSortByName).setState(false);
        ((MWMenuItem) fSortBySize).setState(false);
        ((MWMenuItem) fSortByBytes).setState(false);
        ((MWMenuItem) fSortByClass).setState(false);
        
        ((MWMenuItem) fMainFrameSortByName).setState(false);
        ((MWMenuItem) fMainFrameSortBySize).setState(false);
        ((MWMenuItem) fMainFrameSortByBytes).setState(false);
        ((MWMenuItem) fMainFrameSortByClass).setState(false);
        
        // The column index matches the ids in createViewMenu: 0 to name (2230), 1 to size (2231),
        // 2 to bytes (2232), 3 to class (2233).
        switch (idx){
        case 0:
            ((MWMenuItem) fSortByName).setState(true);
            ((MWMenuItem) fMainFrameSortByName).setState(true);
            break;
        case 1:
            ((MWMenuItem) fSortBySize).setState(true);
            ((MWMenuItem) fMainFrameSortBySize).setState(true);
            break;
        case 2:
            ((MWMenuItem) fSortByBytes).setState(true);
            ((MWMenuItem) fMainFrameSortByBytes).setState(true);
            break;
        case 3:
            ((MWMenuItem) fSortByClass).setState(true);
            ((MWMenuItem) fMainFrameSortByClass).setState(true);
            break;
        }
        
        ((MWMenuItem) fSortAscending).setState(fPanel.isSortAscending());
        ((MWMenuItem) fMainFrameSortAscending).setState(fPanel.isSortAscending());
    }

    /**
     * Maps a command id to its label from the RES_VarTV bundle; any id not listed gives an empty
     * string rather than an exception.
     */
    protected String getMenuLabel(int id) {
        switch (id) {
        case 2230:
            return sRes.getString("menu.view.sort.name");
        case 2231:
            return sRes.getString("menu.view.sort.size");
        case 2232:
            return sRes.getString("menu.view.sort.bytes");
        case 2233:
            return sRes.getString("menu.view.sort.class");
        case 2234:
            return sRes.getString("menu.view.sort.ascending");
        case 2237:
            return sRes.getString("menu.view.show.size");
        case 2238:
            return sRes.getString("menu.view.show.bytes");
        case 2239:
            return sRes.getString("menu.view.show.class");
            
        // These ids are for the File and Edit commands, not the View menu items.
        case -106 :
            return sRes.getString("menu.file.save_all");
        case 320 :
            return sRes.getString("menu.file.save");
        case 205 :
            return sRes.getString("menu.file.load");
        case 140 :
            return sRes.getString("menu.file.edit");
        case 1060 :
            return sRes.getString("menu.edit.select_all");
        case 1070 :  
            return sRes.getString("menu.edit.clear");
            
        default:
            return "";
        }
    }

    private void doShortcuts(MWMenu m) {
        for (int i=0;i<m.getItemCount();i++) {
            MWMenuComponent child = m.getItem(i);
            if (child instanceof MWMenuItem) {
                MWMenuItem m1 = (MWMenuItem) child;
                m1.setKey(getKbdAcc(((MWMenuComponent)m1).getCommand()));
            }
        }
    }

    private int  getKbdAcc(int cmd) {
        char sc = 0;
        switch (cmd) {
        case -106 :
            sc = 'S';
            break;
        case 205 :
            sc = 'L';
            break;
        case 1060 :
            sc = 'A';
            break;
        case 1070 :
            sc = 'X';
            break;

        }
        return sc;
    }

    /**
     * Creates the "View" menu that controls what information is shown.
     */
    private void createViewMenu(){
        // add the "Show" items
        fShowSize = addViewMenuItem(fViewMenu, 2237);
        fShowBytes = addViewMenuItem(fViewMenu, 2238);
        fShowClass = addViewMenuItem(fViewMenu, 2239);
        
        // Each id is added to both menus, so the two copies hold the same items in the same order.
        fMainFrameShowSize = addViewMenuItem(fMainFrameViewMenu, 2237);
        fMainFrameShowBytes = addViewMenuItem(fMainFrameViewMenu, 2238);
        fMainFrameShowClass = addViewMenuItem(fMainFrameViewMenu, 2239);

        ((MWMenuItem)fShowSize).setToggle(false);
        ((MWMenuItem)fShowBytes).setToggle(false);
        ((MWMenuItem)fShowClass).setToggle(false);
        
        ((MWMenuItem)fMainFrameShowSize).setToggle(false);
        ((MWMenuItem)fMainFrameShowBytes).setToggle(false);
        ((MWMenuItem)fMainFrameShowClass).setToggle(false);

        // add a separator
        MenuUtils.addMenuItem(fCommandCenter, fViewMenu, "SEPARATOR", -1, -1);
        
        // A SEPARATOR entry added with -1 for its id in both menus, between the show items and the
        // sort items.
        MenuUtils.addMenuItem(fCommandCenter, fMainFrameViewMenu, "SEPARATOR", -1, -1);

        // add the "Sort by" items
        fSortByName = addViewMenuItem(fViewMenu, 2230);
        // The sort items use ids 2230 to 2233, which resetSortStates checks against the panel's
        // sort column.
        fSortBySize = addViewMenuItem(fViewMenu, 2231);
        fSortByBytes = addViewMenuItem(fViewMenu, 2232);
        fSortByClass = addViewMenuItem(fViewMenu, 2233);
        
        // The main-frame copies of the sort items use the same ids, so a command from either menu
        // reaches the same handler.
        fMainFrameSortByName = addViewMenuItem(fMainFrameViewMenu, 2230);
        fMainFrameSortBySize = addViewMenuItem(fMainFrameViewMenu, 2231);
        fMainFrameSortByBytes = addViewMenuItem(fMainFrameViewMenu, 2232);
        fMainFrameSortByClass = addViewMenuItem(fMainFrameViewMenu, 2233);
        
        
        ((MWMenuItem)fSortByName).setToggle(false);
        ((MWMenuItem)fSortBySize).setToggle(false);
        ((MWMenuItem)fSortByBytes).setToggle(false);
        ((MWMenuItem)fSortByClass).setToggle(false);
        
        ((MWMenuItem)fMainFrameSortByName).setToggle(false);
        ((MWMenuItem)fMainFrameSortBySize).setToggle(false);
        ((MWMenuItem)fMainFrameSortByBytes).setToggle(false);
        ((MWMenuItem)fMainFrameSortByClass).setToggle(false);

        // add a separator
        MenuUtils.addMenuItem(fCommandCenter, fViewMenu, "SEPARATOR", -1, -1);
        
        MenuUtils.addMenuItem(fCommandCenter, fMainFrameViewMenu, "SEPARATOR", -1, -1);

        // add a toggle to toggle between ascending and descending order sort
        fSortAscending = addViewMenuItem(fViewMenu, 2234);
        // Unlike the show and sort items, the ascending items are not given setToggle(false).
        fMainFrameSortAscending = addViewMenuItem(fMainFrameViewMenu, 2234);

        // Runs only after every item field is assigned, because the resets write to all of them;
        // this sets the starting check marks from the panel before any event arrives.
        resetShowStates();
        resetSortStates();        
    }

    /**
     * The label comes from getMenuLabel and the id becomes the item's command, which goes to the
     * shared command center.
     */
    private MWCheckboxMenuItem addViewMenuItem(MWMenu menu, int id) {
        return MenuUtils.addCheckboxMenuItem(fCommandCenter, menu, getMenuLabel(id), id);
    }

    /** Merge workspace tool's own menus with those of MATLAB's.
     ** Add our View menu if necessary.
     ** Concatenate Edit menu.
     **/
    public MWMenuBar mergeMenus(MWMenuBar menubar) {
        // Set once the options submenu is found or added under a View menu; it is not reset
        // between menus, so only the first matching View menu can receive fViewMenu.
        boolean vieweditExists = false;
        for (int i=0;i<menubar.getMenuCount();i++) {
            MWMenu m = menubar.getMenu(i);
            // Only DTMenu entries are examined; other menus in the bar are left unchanged.
            if (!(m instanceof DTMenu) ) {
                continue;
            }
            DTMenu m2 = (DTMenu) m;
            // append our commands to the end of the Edit menu
            if (m2.getLabel().equals(sRes.getString("menu.edit"))  ||
                m2.getLabel().equals(sRes.getString("menu.edit_noamper")) ){
                // Appends commands 920, 1060 and 1070 to the end of the existing Edit menu.
                m2.addMenuItem(fCommandCenter, 920);
                m2.addMenuItem(fCommandCenter, 1060);
                m2.addMenuItem(fCommandCenter, 1070);
                continue;
            }
            
            if (m2.getLabel().equals(sRes.getString("menu.view"))  || 
                m2.getLabel().equals(sRes.getString("menu.view_noamper"))  ){ 
                // make sure that our submenu does not already exist
                for (int j=0;j<m2.getItemCount();j++) {
                    MWMenuComponent child = m2.getItem(j);
                    if (child.getLabel().equals(sRes.getString("menu.view.options")) ||
                        child.getLabel().equals(sRes.getString("menu.view.options_noamper")) ) {            
                    vieweditExists = true;
                    }
                }
                // The MWMenu copy is added as a submenu only when no matching child was found.
                if (vieweditExists==false){
                    // add it
                    m2.add(fViewMenu);
                    vieweditExists=true;
                }
                continue;
            }
        }    
        // If no View menu matched, the options menu is renamed to the View label and inserted into
        // the bar at index 2.
        if (vieweditExists==false){
            // no View menu found: insert our own as "View"
            fViewMenu.setLabel(sRes.getString("menu.view"));
            menubar.insert(fViewMenu, 2);
        }
        return menubar;
    }
}
