/*
 * Builds the help browser's menu bar. It takes a component menubar for the frame, creates a View
 * options submenu holding a navigator checkbox, creates a Go menu, and merges them plus a few
 * extra items into the desktop menus. The constructor keeps a fixed order: both menus must exist
 * before mergeMenus inserts them, and separators are added last so they see the merged items. The
 * checkbox field is kept so setShowingHelpNavigator can later sync its state.
 */
package com.mathworks.ide.help;

import com.mathworks.ide.desktop.DTMenu;
import com.mathworks.ide.desktop.DTMenuBar;
import com.mathworks.ide.desktop.MLMenuBar;
import com.mathworks.ide.desktop.MenuUtils;
import com.mathworks.mwt.MWCheckboxMenuItem;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.command.MWCommandCenter;

/**
 * Contains the menubar for the help browser.
 */

public class HelpBrowserMenubar {
    
    /**
     * Replaced by the bar that mergeMenus returns, which is the same object it was given.
     */
    private MWMenuBar fMenubar;
    private DTMenu fViewMenu;
    private MWMenu fGoMenu;

    private MWCheckboxMenuItem fShowHelpNavigatorCheckbox;
    
    private MWCommandCenter fCenter;
    /**
     * Initial checked state of the navigator checkbox; it is read only while the View menu is
     * built.
     */
    private boolean fShowNavigator;

    HelpBrowserMenubar(MWFrameProxy frame, 
                            MWCommandCenter center,
                            boolean showNavigator) {
                                
        fCenter = center;
        fShowNavigator = showNavigator;
        
        DTMenuBar dmb = MLMenuBar.createComponentMenubar(frame);
        fMenubar = dmb.getMenubar();
        createViewMenu();
        createGoMenu();
        fMenubar = mergeMenus(fMenubar);
        dmb.autoAddSeparators();
    }
        
    /**
     * Returns the menubar of the help browser.
     */
    public MWMenuBar getMenubar() {
        return fMenubar;
    }
    
    private void createViewMenu() {
        // Built as a DTMenu so it can sit inside the desktop View menu as a submenu. Its label is
        // the options label that mergeMenus also searches for.
        fViewMenu = new DTMenu(HelpBrowser.sRes.getString("menu.view.options"), fCenter); //NOI18N
        fViewMenu.setName("Help View Menu"); //NOI18N

        fShowHelpNavigatorCheckbox = MenuUtils.addCheckboxMenuItem(fCenter, fViewMenu, HelpBrowser.sRes.getString("menu.view.show_navigator"), 2246);
        fShowHelpNavigatorCheckbox.setState(fShowNavigator);
        
        MenuUtils.addMenuItem(fCenter, fViewMenu, "SEPARATOR", -1,  //NOI18N
                                                                            -1);
        MenuUtils.addMenuItem(fCenter, fViewMenu, HelpBrowser.sRes.getString("menu.view.page_source"), 2250,  //NOI18N
                                                            -1);
                                                                        
    }

    private void createGoMenu() {
        fGoMenu = new MWMenu(HelpBrowser.sRes.getString("menu.go")); //NOI18N
        fGoMenu.setName("Help Go Menu"); //NOI18N

        MenuUtils.addMenuItem(fCenter, fGoMenu, HelpBrowser.sRes.getString("menu.go.back"), 1, -1);  //NOI18N
        MenuUtils.addMenuItem(fCenter, fGoMenu, HelpBrowser.sRes.getString("menu.go.forward"), 2, -1);  //NOI18N
        MenuUtils.addMenuItem(fCenter, fGoMenu, HelpBrowser.sRes.getString("menu.go.reload"), 3, -1);  //NOI18N
        MenuUtils.addMenuItem(fCenter, fGoMenu, "SEPARATOR", -1, -1);  //NOI18N
        MenuUtils.addMenuItem(fCenter, fGoMenu, HelpBrowser.sRes.getString("menu.go.eval_sel"), 4, -1);  //NOI18N
    }
    
    public void setShowingHelpNavigator(boolean show) {
        // Make sure the checkbox item reflects this setting;
        fShowHelpNavigatorCheckbox.setState(show);
    }

    /**
     * Adds the help browser's items and menus to the desktop menus of the given bar.
     * Replaces the first item of the Help menu too.
     */
    public MWMenuBar mergeMenus(MWMenuBar mb)
    {
        // Set once the options submenu is in a desktop View menu, either because it was found
        // there already or because it is added now. If it stays false, the submenu becomes a
        // top-level View menu instead.
        boolean viewMenuPlaced = false;
        for (int i = 0; i < mb.getMenuCount(); i++) 
        {
            MWMenu mwMenu = mb.getMenu(i);
            if (mwMenu instanceof DTMenu) 
            {
                DTMenu dtMenu = (DTMenu)mwMenu;
                // Menus are matched by label, in both the ampersand and the plain form of the
                // resource string. Only DTMenu instances with exactly those labels get the extra
                // items; other menus are left as they are.
                if (dtMenu.getLabel().equals(DTMenuBar.sRes.getString("menu.File")) ||
                        dtMenu.getLabel().equals(DTMenuBar.sRes.getString("menu.FileNoAmpersand"))) {  //NOI18N
                    (dtMenu).addMenuItem(fCenter, 551);
                } else if (dtMenu.getLabel().equals(DTMenuBar.sRes.getString("menu.Edit")) ||
                                dtMenu.getLabel().equals(DTMenuBar.sRes.getString("menu.EditNoAmpersand"))) {  //NOI18N
                    (dtMenu).addMenuItem(fCenter, 910);
                    (dtMenu).addMenuItem(fCenter, 900);
                    (dtMenu).addMenuItem(fCenter, 920);
                } else if (dtMenu.getLabel().equals(DTMenuBar.sRes.getString("menu.View")) ||
                                dtMenu.getLabel().equals(DTMenuBar.sRes.getString("menu.ViewNoAmpersand"))) {  //NOI18N
                    // Scans for an existing options item, so merging into a bar that already holds
                    // it does not add a second copy.
                    for(int j = 0; j < dtMenu.getItemCount(); j++) {
                        MWMenuComponent item = dtMenu.getItem(j);
                        if(item.getLabel().equals(HelpBrowser.sRes.getString("menu.view.options")) || 
                            item.getLabel().equals(HelpBrowser.sRes.getString("menu.view.options_noampersand"))) {
                            viewMenuPlaced = true;
                        }
                    }
                    if(!viewMenuPlaced) {
                        dtMenu.add(fViewMenu);
                        viewMenuPlaced = true;
                    }
                } else if (dtMenu.getLabel().equals(DTMenuBar.sRes.getString("menu.Help")) ||  //NOI18N
                                dtMenu.getLabel().equals(DTMenuBar.sRes.getString("menu.HelpNoAmpersand"))) {  //NOI18N
                    // The first Help item is swapped only when it is the MATLAB help entry. An
                    // empty Help menu, or one with a different first item, is left unchanged.
                    if(dtMenu.getItemCount() > 0 && 
                        dtMenu.getItem(0).getLabel().equals(DTMenuBar.sRes.getString("menuitem.MATLABHelp"))) {
                        dtMenu.remove(0);
                        dtMenu.addMenuItem( DTMenuBar.sRes.getString("menuitem.FullProductFamilyHelp"), 
                                            4001);
                    }
                }
            }
        }

        // Without a desktop View menu, the options submenu is relabelled with the plain view label
        // and inserted at index 2. The Go menu inserted at index 3 then follows it directly;
        // otherwise Go goes after the bar's first three menus.
        if (!viewMenuPlaced) {
            fViewMenu.setLabel(HelpBrowser.sRes.getString("menu.view"));
            mb.insert(fViewMenu, 2);
        }
        mb.insert(fGoMenu, 3);
        return mb;
    }    

}
