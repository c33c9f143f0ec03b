/*
 * Builds the menus for a variable tree view and keeps their checkmarks in step with the view. The
 * constructor creates a component menubar for a frame proxy. It fills two parallel options menus
 * with the same Show and Sort commands: fViewMenu, which is merged into that menubar, and
 * fMainFrameViewMenu, which getViewMenu returns. It then merges Edit items and the options menu
 * into the bar. As an item listener on the view, it resyncs the sort or show checkmarks in both
 * menus when the view reports state-change code 99 or 199.
 */
package com.mathworks.ide.workspace;

import com.mathworks.ide.desktop.DTMenu;
import com.mathworks.ide.desktop.DTMenuBar;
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
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

/**
 * VariableTreeViewMenuBar is the menubar for the VariableTreeView.
 */
public class VariableTreeViewMenubar
implements ItemListener {
    
    /**
     * Public command numbers; getMenuLabel maps IDEDITSEL and IDSAVESEL to labels and returns an
     * empty string for IDCLEARALL.
     */
    public static final int IDEDITSEL = 140;

    public static final int IDSAVESEL = 320; 
    
    public static final int IDCLEARALL = 9909;
    
    private MWMenuBar fMenubar;
    private MWCommandCenter fCommandCenter;
    private VariableTreeView fVTV;
    
    /**
     * Options menu merged into the component menubar. Its items mirror the fMainFrame* items
     * below, and resetShowStates and resetSortStates update both sets together.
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
     * Second copy of the options menu, built on the command center and handed out by getViewMenu.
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
    private static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR +"RES_VarTV");
   
    /**
     * Order matters here. fVTV and fCommandCenter must be set before createViewMenu, which reads
     * the view state and adds items through the command center. Both options menus must exist and
     * be filled before mergeMenus may insert fViewMenu. Separators are placed last, once every
     * menu is present.
     */
    VariableTreeViewMenubar(MWFrameProxy frameProxy, VariableTreeView vtv) {
        this.fVTV = vtv;
        this.fCommandCenter = vtv.getMWCommandCenter();
        fVTV.addItemListener(this);
        
        DTMenuBar dtmenubar = DTMenuBar.createComponentMenubar(frameProxy);
        fMenubar = dtmenubar.getMenubar();
        
        fViewMenu = new MWMenu(sRes.getString("menu.view.options"));
        fMainFrameViewMenu = new DTMenu(sRes.getString("menu.view.options"), fCommandCenter);
        createViewMenu();
        fMenubar = mergeMenus(fMenubar);
        
        dtmenubar.autoAddSeparators();
    }
    
    /**
     * Returns the component menubar after the merge has been applied to it.
     */
    public MWMenuBar getMenubar() {
        return fMenubar;
    }
    
    public DTMenu getViewMenu() {
        return fMainFrameViewMenu;
    }
    
    /**
     * The view signals with custom state-change codes: 99 means the sort changed and 199 means
     * column visibility changed. Any other code, or an event from another source, is ignored.
     */
    public void itemStateChanged(ItemEvent e) {
        if (fVTV == null || !e.getSource().equals(fVTV)) {
            return;
        }
        switch(e.getStateChange()) {
            case 99 :
                resetSortStates();
            break;
            
            case 199 : 
                resetShowStates();
            break;
        
            default : break;
        }
    }
    
    /**
     * A Show item is checked exactly when its column has non-zero width, with column 1 for size, 2
     * for bytes and 3 for class.
     */
    private void resetShowStates() {
        fShowSize.setState(fVTV.getColumnWidth(1) != 0);
            fShowBytes.setState(fVTV.getColumnWidth(2) != 0);
            fShowClass.setState(fVTV.getColumnWidth(3) != 0);
            
            fMainFrameShowSize.setState(fVTV.getColumnWidth(1) != 0);
            fMainFrameShowBytes.setState(fVTV.getColumnWidth(2) != 0);
            fMainFrameShowClass.setState(fVTV.getColumnWidth(3) != 0);
    }
    
    /**
     * Clears all four sort checkmarks in both menus, then checks the one for the view's sort
     * column (0 name, 1 size, 2 bytes, 3 class); any other column value leaves all of them
     * unchecked.
     */
    private void resetSortStates() {
        int sortCol = fVTV.getSortColumn();
            
            fSortByName.setState(false);
            fSortBySize.setState(false);
            fSortByBytes.setState(false);
            fSortByClass.setState(false);
            
            fMainFrameSortByName.setState(false);
            fMainFrameSortBySize.setState(false);
            fMainFrameSortByBytes.setState(false);
            fMainFrameSortByClass.setState(false);
            
            switch(sortCol) {
            case 0 :
                    fSortByName.setState(true);
                    fMainFrameSortByName.setState(true);
                break;
            case 1 :
                    fSortBySize.setState(true);
                    fMainFrameSortBySize.setState(true);
                break;
            case 2 :
                    fSortByBytes.setState(true);
                    fMainFrameSortByBytes.setState(true);
                break;
            case 3 :
                    fSortByClass.setState(true);
                    fMainFrameSortByClass.setState(true);
                break;
            default : break;
            }
            
            // Both ascending items copy isSortAscending, independent of which column is checked.
            fSortAscending.setState(fVTV.isSortAscending());
            
            fMainFrameSortAscending.setState(fVTV.isSortAscending());
    }

    
    /**
     * Returns the MenuLabel for the given CommandCenter command number.
     */
    protected String getMenuLabel(int cmdnum) {
        // Labels come from the shared bundle: sort items are 2230-2234 and show items 2237-2239,
        // and any unmapped command gives an empty label.
        switch(cmdnum) {
        case IDEDITSEL :
            return sRes.getString("menu.file.edit");
        case IDSAVESEL :
            return sRes.getString("menu.file.save");        
        case -106 :
            return sRes.getString("menu.file.save_all");
        case 205 :
            return sRes.getString("menu.file.load");
        case 1060 :
            return sRes.getString("menu.edit.select_all");
        case 1070 :
            return sRes.getString("menu.edit.clear");
        case 2230 :
            return sRes.getString("menu.view.sort.name");
        case 2231 :
            return sRes.getString("menu.view.sort.size");
        case 2232 :
            return sRes.getString("menu.view.sort.bytes");
        case 2233 :
            return sRes.getString("menu.view.sort.class");
        case 2234 :
            return sRes.getString("menu.view.sort.ascending");
        case 2237 :
            return sRes.getString("menu.view.show.size");
        case 2238 :
            return sRes.getString("menu.view.show.bytes");
        case 2239 :
            return sRes.getString("menu.view.show.class");
        default :
            return "";
        }
    }
    
    
    
    /**
     * Sets the keyboard shortcut on each item of the given menu.
     */
    private void doShortcuts(MWMenu menu) {
        // Components that are not MWMenuItem are skipped; items whose command has no shortcut get
        // key 0 from getKbdAcc.
        int num = menu.getItemCount();
        for (int i = 0; i < num; i++) {
            MWMenuComponent comp = menu.getItem(i);
            if (comp instanceof MWMenuItem) {
                MWMenuItem item = (MWMenuItem)comp;
                item.setKey(getKbdAcc(item.getCommand()));
            }
        }
    }
    
    /**
     * Returns shortcut for given cmdnum
     */
    private int getKbdAcc(int cmdnum) {
        // Commands -106, 205, 1060 and 1070 map to S, L, A and X; every other command yields 0.
        int accel = 0;
        switch(cmdnum) {
        case -106 :
            accel = KeyEvent.VK_S;
            break;
        case 205 :
            accel = KeyEvent.VK_L;
            break;
        case 1060 :
            accel = KeyEvent.VK_A;
            break;
        case 1070 :
            accel = KeyEvent.VK_X;
            break;
        default:
            break;
        }
        return accel;
    }
    
    /**
     * Fills both options menus in the same order: three Show items, a separator, four Sort items,
     * a separator, then the ascending item.
     */
    private void createViewMenu() {
            //Build the View->Sort/Show menu
        
        //Build the Show components
            fShowSize       = addViewMenuItem(fViewMenu, 2237);
            fShowBytes      = addViewMenuItem(fViewMenu, 2238);
            fShowClass      = addViewMenuItem(fViewMenu, 2239);
            
            fMainFrameShowSize  = addViewMenuItem(fMainFrameViewMenu, 2237);
            fMainFrameShowBytes = addViewMenuItem(fMainFrameViewMenu, 2238);
            fMainFrameShowClass = addViewMenuItem(fMainFrameViewMenu, 2239);
            
            fShowSize.setToggle(false);
            fShowBytes.setToggle(false);
            fShowClass.setToggle(false);
            
            fMainFrameShowSize.setToggle(false);
            fMainFrameShowBytes.setToggle(false);
            fMainFrameShowClass.setToggle(false);
            
            //Add Separator
            MenuUtils.addMenuItem(fCommandCenter, fViewMenu, "SEPARATOR", -1, -1);
            MenuUtils.addMenuItem(fCommandCenter, fMainFrameViewMenu, "SEPARATOR", -1, -1);
            
            //Add the Sort components
            fSortByName     = addViewMenuItem(fViewMenu, 2230);
            fSortBySize     = addViewMenuItem(fViewMenu, 2231);
            fSortByBytes    = addViewMenuItem(fViewMenu, 2232);
            fSortByClass    = addViewMenuItem(fViewMenu, 2233);
            
            fMainFrameSortByName  = addViewMenuItem(fMainFrameViewMenu, 2230);
            fMainFrameSortBySize  = addViewMenuItem(fMainFrameViewMenu, 2231);
            fMainFrameSortByBytes = addViewMenuItem(fMainFrameViewMenu, 2232);
            fMainFrameSortByClass = addViewMenuItem(fMainFrameViewMenu, 2233);
            
            fSortByName.setToggle(false);
            fSortBySize.setToggle(false);
            fSortByBytes.setToggle(false);
            fSortByClass.setToggle(false);
            
            fMainFrameSortByName.setToggle(false);
            fMainFrameSortBySize.setToggle(false);
            fMainFrameSortByBytes.setToggle(false);
            fMainFrameSortByClass.setToggle(false);
            
            MenuUtils.addMenuItem(fCommandCenter, fViewMenu, "SEPARATOR", -1, -1);
            MenuUtils.addMenuItem(fCommandCenter, fMainFrameViewMenu, "SEPARATOR", -1, -1);
            
            fSortAscending  = addViewMenuItem(fViewMenu, 2234);
            fMainFrameSortAscending = addViewMenuItem(fMainFrameViewMenu, 2234);
            
            // The checkmarks are set only after every item exists, since both reset methods touch
            // all of them; this makes the menus start in step with the view.
            resetShowStates();
            resetSortStates();
    }
    
    /**
     * Creates a checkbox item through the command center, labelled via getMenuLabel, so an
     * unmapped command would get an empty label.
     */
    private MWCheckboxMenuItem addViewMenuItem(MWMenu menu, int cmd) {
        return MenuUtils.addCheckboxMenuItem(fCommandCenter, menu, getMenuLabel(cmd), cmd);
    }
    
    /**
     * Adds Select All (1060) and Clear (1070) to any Edit menu, and puts fViewMenu under the first
     * View menu that lacks an options item. Labels are matched against both the plain and the
     * _noamper resource variants, and only DTMenu entries are examined.
     */
    public MWMenuBar mergeMenus(MWMenuBar mw) {
        boolean lLook = false;
        
            //Search the menubar and merge in the additions for TV
            for(int i = 0; i < mw.getMenuCount(); i++) {
                MWMenu m;
                m = mw.getMenu(i);
                if (m instanceof DTMenu) {
                    DTMenu me = (DTMenu)m;
                    if (me.getLabel().equals(sRes.getString("menu.edit")) || 
                        me.getLabel().equals(sRes.getString("menu.edit_noamper"))) {
                        me.addMenuItem(fCommandCenter, 1060);
                        me.addMenuItem(fCommandCenter, 1070);
                    } else if (me.getLabel().equals(sRes.getString("menu.view")) || 
                        me.getLabel().equals(sRes.getString("menu.view_noamper"))) {
                            for (int j = 0; j < me.getItemCount(); j++) {
                                MWMenuComponent mi = me.getItem(j);
                                if (mi.getLabel().equals(sRes.getString("menu.view.options")) ||
                                    mi.getLabel().equals(sRes.getString("menu.view.options_noamper"))) {
                                    lLook = true;
                                }
                            }
                            // lLook is never reset, so View menus after the first get nothing. If
                            // the first one already had an options item, fViewMenu is not added
                            // anywhere.
                            if (lLook == false) {
                                me.add(fViewMenu);
                                lLook = true;
                            }
                    }
                }
            }
            //If we don't find a View menu then add one, after File and Edit (the desktop's
            //component menubar may hold File only)
            if (lLook == false) {
                // With no View menu at all, fViewMenu takes the View label and becomes a top-level
                // menu at index 2, or at the end when fewer menus exist: with File alone it goes
                // to index 1.
                fViewMenu.setLabel(sRes.getString("menu.view"));
                mw.insert(fViewMenu, Math.min(2, mw.getMenuCount()));
            }
            // Returns the same menubar it was given, changed in place.
            return mw;
    }
}
