/*
 * Builds the filter menus for a file browser window and merges them into that window's menubar, so
 * users can choose which kinds of files the browser lists. The constructor reads an options
 * bitmask once and builds two identical checkbox filter menus from it: one for the component
 * menubar and one handed out through getViewMenu. Both menus keep their checkbox items in vectors
 * in a fixed order, and the setShow methods index those vectors to keep the two menus' checkmarks
 * in step. Labels come from a shared resource bundle keyed by command ID, and commands are enabled
 * or disabled through the shared command center.
 */
package com.mathworks.ide.browsers;

import com.mathworks.ide.desktop.DTMenu;
import com.mathworks.ide.desktop.DTMenuBar;
import com.mathworks.ide.desktop.MenuUtils;
import com.mathworks.mwt.MWCheckboxMenuItem;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.command.MWCommandCenter;

import java.util.ResourceBundle;
import java.util.Vector;

public class FileBrowserMenubar {

    /**
     * Starts as the menubar created for the frame, then is replaced by whatever mergeMenus
     * returns, which is the same object with Edit items and the filter menu added.
     */
    private MWMenuBar fMenubar;
    private MWMenu fFilterMenu;
    /**
     * Holds the checkbox items of fFilterMenu in insertion order. Separators are not stored, so
     * indexes 0 to 10 line up with the eleven filter commands.
     */
    private Vector fFilterVector;
    private MWMenu fViewMenu;
    private DTMenu fMainFrameFilterMenu;
    /**
     * Mirrors fFilterVector for the second filter menu, so each setShow call updates both menus at
     * the same index.
     */
    private Vector fMainFrameFilterVector;
    private MWCommandCenter fCenter;

    /**
     * Bitmask of initially shown file types. It is read only while the filter menus are built, so
     * later changes to the filters go through the setShow methods instead.
     */
    private int fOptions = 0;

    /**
     * Loaded once when the class is first used. A missing bundle or key makes class initialization
     * fail, and FILTER_MENU_NAME depends on this bundle already being loaded.
     */
    private static ResourceBundle sRes = ResourceBundle
            .getBundle("com.mathworks.ide.browsers.resources.RES_CurrentDirectory");
    private static final String FILTER_MENU_NAME = sRes.getString("filter.menuname");

    /**
     * fCenter and fOptions must be assigned before createFilterMenu runs, because it reads both to
     * add items, set checkmarks and disable commands.
     */
    FileBrowserMenubar(MWFrameProxy frame, MWCommandCenter center, int options) {
        fCenter = center;
        fOptions = options;
        DTMenuBar menubar = DTMenuBar.createComponentMenubar(frame);
        fMenubar = menubar.getMenubar();

        fFilterMenu = new MWMenu(FILTER_MENU_NAME);
        fFilterVector = new Vector();
        createFilterMenu(fFilterVector, fFilterMenu);

        fMainFrameFilterMenu = new DTMenu(FILTER_MENU_NAME, fCenter);
        fMainFrameFilterVector = new Vector();
        // The second build repeats the same setCommandEnabled calls on the shared center, so the
        // enabled state it leaves is the same as after the first build.
        createFilterMenu(fMainFrameFilterVector, fMainFrameFilterMenu);

        // Merging must come before autoAddSeparators so that the Edit items and the filter menu
        // added here are included when separators are placed.
        fMenubar = mergeMenus(fMenubar);
        menubar.autoAddSeparators();
    }

    public MWMenuBar getMenubar() {
        return fMenubar;
    }

    public static String getMenuLabel(int filterType) {
        return getMenuLabel(filterType, true);
    }

    /**
     * Despite its name, returns the second filter menu built in the constructor, not a View menu
     * taken from the menubar.
     */
    public DTMenu getViewMenu() {
        return fMainFrameFilterMenu;
    }

    /**
     * Maps a filter command ID to its label. When asFilterString is true it uses the "filter."
     * keys, otherwise the "ftype." keys. For example, 2225 gives the "filter.Models" string or the
     * "ftype.SimulinkModels" string.
     */
    public static String getMenuLabel(int filterType, boolean asFilterString) {

        if (asFilterString)
            switch (filterType) {

                case 2220:
                    return sRes.getString("filter.Mfiles");
                case 2221:
                    return sRes.getString("filter.MEXfiles");
                case 2222:
                    return sRes.getString("filter.MATfiles");
                case 2223:
                    return sRes.getString("filter.Figurefiles");
                case 2224:
                    return sRes.getString("filter.Pfiles");
                case 2225:
                    return sRes.getString("filter.Models");
                case 2226:
                    return sRes.getString("filter.StateflowFiles");
                case 2227:
                    return sRes.getString("filter.RealtimeFiles");
                case 2228:
                    return sRes.getString("filter.MATLABFiles");
                case 2229:
                    return sRes.getString("filter.AllFiles");
                case 2230:
                    return sRes.getString("filter.Folders");
                default:
                    // Unknown IDs get an empty label rather than an exception, so a bad ID yields
                    // a blank menu item.
                    return "";
            }
        else
            switch (filterType) {

                case 2220:
                    return sRes.getString("ftype.Mfiles");
                case 2221:
                    return sRes.getString("ftype.MEXfiles");
                case 2222:
                    return sRes.getString("ftype.MATfiles");
                case 2223:
                    return sRes.getString("ftype.Figurefiles");
                case 2224:
                    return sRes.getString("ftype.Pfiles");
                case 2225:
                    return sRes.getString("ftype.SimulinkModels");
                case 2226:
                    return sRes.getString("ftype.StateflowFiles");
                case 2227:
                    return sRes.getString("ftype.RealtimeFiles");
                case 2228:
                    return sRes.getString("ftype.MATLABFiles");
                case 2229:
                    return sRes.getString("ftype.AllFiles");
                case 2230:
                    return sRes.getString("ftype.Folders");
                default:
                    return "";
            }
    }

    /**
     * Adds the eleven filter checkboxes and two separators to the given menu, appends the
     * checkboxes to itemVector, then sets their checkmarks from fOptions. itemVector must start
     * empty, because the checkmarks are set by absolute index.
     */
    private void createFilterMenu(Vector itemVector, MWMenu menu) {
        
        // Each flag tests one bit of fOptions. For example, options 0x11 sets bits 0x1 and 0x10,
        // which checks item 0 (command 2220) and item 9 (command 2229) and leaves the rest
        // unchecked.
        boolean isMFiles = ((fOptions & 0x1) != 0);
        boolean isMATFiles = ((fOptions & 0x4) != 0);
        boolean isMEXFiles = ((fOptions & 0x2) != 0);
        boolean isMDLFiles = ((fOptions & 0x8) != 0);
        boolean isFIGFiles = ((fOptions & 0x400) != 0);
        boolean isPFiles = ((fOptions & 0x800) != 0);
        boolean isStateflowFiles = ((fOptions & 0x2000) != 0);
        boolean isRealtimeFiles = ((fOptions & 0x4000) != 0);
        boolean isMATLABFiles = ((fOptions & 0x1000) != 0);
        boolean isAllFiles = ((fOptions & 0x10) != 0);
        boolean isDirectories = ((fOptions & 0x20) != 0);

        // Insertion order fixes the vector indexes. 2222 is added before 2221, so index 1 is 2222
        // and index 2 is 2221, and the setState calls below and the setShow methods rely on this
        // order.
        addFilterMenuItem(itemVector, menu, 2220);
        addFilterMenuItem(itemVector, menu, 2222);
        addFilterMenuItem(itemVector, menu, 2221);
        addFilterMenuItem(itemVector, menu, 2223);
        addFilterMenuItem(itemVector, menu, 2224);
        addFilterMenuItem(itemVector, menu, 2225);
        addFilterMenuItem(itemVector, menu, 2226);
        addFilterMenuItem(itemVector, menu, 2227);
        // Separators go through addMenuItem rather than addFilterMenuItem, so they appear in the
        // menu but are not stored in itemVector.
        MenuUtils.addMenuItem(fCenter, menu, "SEPARATOR", -1, -1);
        addFilterMenuItem(itemVector, menu, 2228);
        addFilterMenuItem(itemVector, menu, 2229);
        MenuUtils.addMenuItem(fCenter, menu, "SEPARATOR", -1, -1);
        addFilterMenuItem(itemVector, menu, 2230);

        ((MWCheckboxMenuItem) itemVector.elementAt(0)).setState(isMFiles);
        ((MWCheckboxMenuItem) itemVector.elementAt(1)).setState(isMATFiles);
        ((MWCheckboxMenuItem) itemVector.elementAt(2)).setState(isMEXFiles);
        ((MWCheckboxMenuItem) itemVector.elementAt(3)).setState(isFIGFiles);
        ((MWCheckboxMenuItem) itemVector.elementAt(4)).setState(isPFiles);
        ((MWCheckboxMenuItem) itemVector.elementAt(5)).setState(isMDLFiles);
        ((MWCheckboxMenuItem) itemVector.elementAt(6)).setState(isStateflowFiles);
        ((MWCheckboxMenuItem) itemVector.elementAt(7)).setState(isRealtimeFiles);
        ((MWCheckboxMenuItem) itemVector.elementAt(8)).setState(isMATLABFiles);
        ((MWCheckboxMenuItem) itemVector.elementAt(9)).setState(isAllFiles);
        ((MWCheckboxMenuItem) itemVector.elementAt(10)).setState(isDirectories);

        // single file type filters are disabled while all files or all MATLAB files are shown
        if (isAllFiles || isMATLABFiles) {
            // Disables the eight single-type commands while bit 0x10 or bit 0x1000 is set. Nothing
            // in this method enables them again when neither bit is set.
            fCenter.setCommandEnabled(2220, false);
            fCenter.setCommandEnabled(2222, false);
            fCenter.setCommandEnabled(2221, false);
            fCenter.setCommandEnabled(2225, false);
            fCenter.setCommandEnabled(2223, false);
            fCenter.setCommandEnabled(2224, false);
            fCenter.setCommandEnabled(2226, false);
            fCenter.setCommandEnabled(2227, false);
            // Command 2228 is disabled only under bit 0x10. With only 0x1000 set, 2228 stays
            // enabled while the eight commands above are disabled.
            if (isAllFiles)
                fCenter.setCommandEnabled(2228, false);
        }

    }

    /**
     * Creates a checkbox whose label comes from the filter-string form of getMenuLabel, bound to
     * commandID on fCenter, and appends it to itemVector.
     */
    private void addFilterMenuItem(Vector itemVector, MWMenu menu, int commandID) {
        itemVector.addElement(MenuUtils.addCheckboxMenuItem(fCenter, menu,
                getMenuLabel(commandID), commandID));
    }

    /**
     * Changes the center used by later createFilterMenu or mergeMenus calls. It does not touch
     * menu items this class has already created.
     */
    public void setCommandCenter(MWCommandCenter center) {
        fCenter = center;
    }

    /**
     * Each setShow method sets the checkmark at one fixed index in both vectors. Index 0 is
     * command 2220, so the index in each method must match the add order in createFilterMenu.
     */
    public void setShowMFiles(boolean value) {
        ((MWCheckboxMenuItem) fFilterVector.elementAt(0)).setState(value);
        if (fMainFrameFilterVector != null)
            ((MWCheckboxMenuItem) fMainFrameFilterVector.elementAt(0)).setState(value);
    }

    public void setShowMatFiles(boolean value) {
        ((MWCheckboxMenuItem) fFilterVector.elementAt(1)).setState(value);
        if (fMainFrameFilterVector != null)
            ((MWCheckboxMenuItem) fMainFrameFilterVector.elementAt(1)).setState(value);
    }

    public void setShowMexFiles(boolean value) {
        ((MWCheckboxMenuItem) fFilterVector.elementAt(2)).setState(value);
        if (fMainFrameFilterVector != null)
            ((MWCheckboxMenuItem) fMainFrameFilterVector.elementAt(2)).setState(value);
    }

    public void setShowFigFiles(boolean value) {
        ((MWCheckboxMenuItem) fFilterVector.elementAt(3)).setState(value);
        if (fMainFrameFilterVector != null)
            ((MWCheckboxMenuItem) fMainFrameFilterVector.elementAt(3)).setState(value);
    }

    public void setShowPFiles(boolean value) {
        ((MWCheckboxMenuItem) fFilterVector.elementAt(4)).setState(value);
        if (fMainFrameFilterVector != null)
            ((MWCheckboxMenuItem) fMainFrameFilterVector.elementAt(4)).setState(value);
    }

    public void setShowMdlFiles(boolean value) {
        ((MWCheckboxMenuItem) fFilterVector.elementAt(5)).setState(value);
        if (fMainFrameFilterVector != null)
            ((MWCheckboxMenuItem) fMainFrameFilterVector.elementAt(5)).setState(value);
    }

    public void setShowStateflowFiles(boolean value) {
        ((MWCheckboxMenuItem) fFilterVector.elementAt(6)).setState(value);
        if (fMainFrameFilterVector != null)
            ((MWCheckboxMenuItem) fMainFrameFilterVector.elementAt(6)).setState(value);
    }

    public void setShowRealtimeFiles(boolean value) {
        ((MWCheckboxMenuItem) fFilterVector.elementAt(7)).setState(value);
        if (fMainFrameFilterVector != null)
            ((MWCheckboxMenuItem) fMainFrameFilterVector.elementAt(7)).setState(value);
    }

    public void setShowMatlabFiles(boolean value) {
        ((MWCheckboxMenuItem) fFilterVector.elementAt(8)).setState(value);
        if (fMainFrameFilterVector != null)
            ((MWCheckboxMenuItem) fMainFrameFilterVector.elementAt(8)).setState(value);
    }

    public void setShowAllFiles(boolean value) {
        ((MWCheckboxMenuItem) fFilterVector.elementAt(9)).setState(value);
        if (fMainFrameFilterVector != null)
            ((MWCheckboxMenuItem) fMainFrameFilterVector.elementAt(9)).setState(value);
    }

    public void setShowDirectories(boolean value) {
        ((MWCheckboxMenuItem) fFilterVector.elementAt(10)).setState(value);
        if (fMainFrameFilterVector != null)
            ((MWCheckboxMenuItem) fMainFrameFilterVector.elementAt(10)).setState(value);
    }

    /**
     * Scans the menubar's menus, adds five command items to an Edit menu and attaches fFilterMenu
     * under a View menu. Only DTMenu entries are checked, and labels are matched both with and
     * without the ampersand form.
     */
    public MWMenuBar mergeMenus(MWMenuBar labelMenus) {

        boolean mergedFilterMenu = false;

        for (int i = 0; i < labelMenus.getMenuCount(); i++) {
            MWMenu currMenu = labelMenus.getMenu(i);
            if (currMenu instanceof DTMenu) {
                DTMenu currDTMenu = (DTMenu) currMenu;

                if (((MWMenuComponent) currDTMenu).getLabel().equals(
                        DTMenuBar.sRes.getString("menu.Edit"))
                        || ((MWMenuComponent) currDTMenu).getLabel().equals(
                                DTMenuBar.sRes.getString("menu.EditNoAmpersand"))) {

                    // These five items are added to every matching Edit menu, so calling
                    // mergeMenus twice on the same bar adds them again.
                    currDTMenu.addMenuItem(fCenter, 900);
                    currDTMenu.addMenuItem(fCenter, 910);
                    currDTMenu.addMenuItem(fCenter, 920);
                    currDTMenu.addMenuItem(fCenter, 1070);
                    currDTMenu.addMenuItem(fCenter, 1060);

                } else if (((MWMenuComponent) currDTMenu).getLabel().equals(
                        DTMenuBar.sRes.getString("menu.View"))
                        || ((MWMenuComponent) currDTMenu).getLabel().equals(
                                DTMenuBar.sRes.getString("menu.ViewNoAmpersand"))) {

                    // an existing filter menu counts as merged
                    for (int j = 0; j < ((MWMenu) currDTMenu).getItemCount(); j++)
                        if (((MWMenu) currDTMenu).getItem(j).getLabel().equals(FILTER_MENU_NAME)
                                || ((MWMenu) currDTMenu).getItem(j).getLabel().equals(
                                        sRes.getString("filter.menuname_noampersand")))
                            mergedFilterMenu = true;

                    // mergedFilterMenu is never reset inside the loop, so once a filter menu is
                    // found or added, no later View menu gets another copy.
                    if (!mergedFilterMenu) {

                        ((MWMenuComponent) currDTMenu).add(fFilterMenu);
                        mergedFilterMenu = true;
                    }
                }
            }
        }

        // With no matching View menu, the filter menu becomes a top-level menu with its own
        // external label.
        if (!mergedFilterMenu) {

            fFilterMenu.setLabel(sRes.getString("filter.menuname_external"));
            // Inserted at index 2, or at the end when there are fewer than two menus. For example,
            // a bar with one menu gets the filter menu at index 1, and a bar with four menus gets
            // it at index 2.
            labelMenus.insert(fFilterMenu, Math.min(2, labelMenus.getMenuCount()));
        }

        return labelMenus;
    }
}
