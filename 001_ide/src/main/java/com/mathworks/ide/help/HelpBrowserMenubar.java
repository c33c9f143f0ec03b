/*
 * Builds the help browser's menubar from a fresh desktop component menubar for the frame, then
 * adds a View options submenu and a Go menu to it. The constructor keeps the needed order: both
 * menus are built before mergeMenus, which places them and edits the File, Edit, View and Help
 * menus it finds. The navigator checkbox stays referenced so that setShowingHelpNavigator can
 * later keep its tick in step with the browser. Every item is registered with the command center
 * passed in.
 */
package com.mathworks.ide.help;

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

/**
 * Builds the help browser's menubar from the desktop component menubar,
 * adding the browser's View and Go menus.
 */
public class HelpBrowserMenubar
{
    //=======================================================================
    private MWMenuBar fMenubar; // Our menubar...
    /**
     * Built with the options label; mergeMenus nests it under an existing View menu, or relabels
     * it and makes it a top-level menu when no View menu is found.
     */
    private DTMenu fViewMenu; // Our customized menu...
    private MWMenu fGoMenu; // Our customized menu...
    private MWCheckboxMenuItem fShowHelpNavigatorCheckbox;
    private MWCommandCenter fCenter;
    private boolean fShowNavigator;

    //=======================================================================
    HelpBrowserMenubar(MWFrameProxy frame, MWCommandCenter center, boolean showNavigator)
    {
        fCenter= center;
        fShowNavigator= showNavigator;

        // mergeMenus edits and returns this same menubar object, so fMenubar ends as the desktop
        // menubar with the browser menus added.
        DTMenuBar dtMenubar= DTMenuBar.createComponentMenubar(frame);
        fMenubar= dtMenubar.getMenubar();

        // Must run before mergeMenus, which adds fViewMenu and fGoMenu; called later, null menus
        // would be inserted.
        createViewMenu();
        createGoMenu();

        // merge it in with the desktop menubar...
        fMenubar= mergeMenus(fMenubar);
        // Runs after merging so that separators are placed against the final set of items,
        // including the added menus.
        dtMenubar.autoAddSeparators();
    }


    //=======================================================================
    public MWMenuBar getMenubar()
    {
        return fMenubar;
    }

    //=======================================================================
    private void createViewMenu()
    {
        fViewMenu= new DTMenu(HelpBrowser.sRes.getString("menu.view.options"), fCenter);

        // The tick is set from the constructor's flag right after this, so the checkbox starts in
        // step with whether the navigator is shown.
        fShowHelpNavigatorCheckbox= MenuUtils.addCheckboxMenuItem(fCenter, fViewMenu,
                                                                  HelpBrowser.sRes.getString("menu.view.show_navigator"),
                                                                  2246);

        ( (MWMenuItem) fShowHelpNavigatorCheckbox).setState(fShowNavigator);

        MenuUtils.addMenuItem(fCenter, fViewMenu, "SEPARATOR", -1, -1);
        MenuUtils.addMenuItem(fCenter, fViewMenu, HelpBrowser.sRes.getString("menu.view.page_source"),
                              2250, -1);
    }

    //=======================================================================
    private void createGoMenu()
    {
        fGoMenu= new MWMenu(HelpBrowser.sRes.getString("menu.go"));
        MenuUtils.addMenuItem(fCenter, fGoMenu, HelpBrowser.sRes.getString("menu.go.back"), 1, -1);
        MenuUtils.addMenuItem(fCenter, fGoMenu, HelpBrowser.sRes.getString("menu.go.forward"), 2, -1);
        MenuUtils.addMenuItem(fCenter, fGoMenu, HelpBrowser.sRes.getString("menu.go.reload"), 3, -1);
        MenuUtils.addMenuItem(fCenter, fGoMenu, "SEPARATOR", -1, -1);
        MenuUtils.addMenuItem(fCenter, fGoMenu, HelpBrowser.sRes.getString("menu.go.eval_sel"), 4, -1);
    }

    //=======================================================================
    public void setShowingHelpNavigator(boolean show)
    {
        ( (MWMenuItem) fShowHelpNavigatorCheckbox).setState(show);
    }

    //=======================================================================

    /**
     * Merges our menus into the given desktop menubar, adding the browser's
     * items to the File, Edit, View and Help menus.  If no View menu already
     * holds our options, our View menu is inserted as a new menu.  The Go
     * menu is always inserted.
     */
    public MWMenuBar mergeMenus(MWMenuBar newMenubar)
    {
        boolean found= false;
        // Walks every menu and skips entries that are not DTMenus. Each branch matches the label
        // with or without its ampersand, since either form may appear.
        for (int i= 0; i < newMenubar.getMenuCount(); i++)
        {
            MWMenu menu= newMenubar.getMenu(i);
            if (!(menu instanceof DTMenu))
            {
                continue;
            }
            DTMenu amenu= (DTMenu) menu;

            if (((MWMenuComponent) amenu).getLabel().equals(DTMenuBar.sRes.getString("menu.File")) ||
                (((MWMenuComponent) amenu).getLabel().equals(DTMenuBar.sRes.getString("menu.FileNoAmpersand"))))
            {
                amenu.addMenuItem(fCenter, 550);

            }
            else if (((MWMenuComponent) amenu).getLabel().equals(DTMenuBar.sRes.getString("menu.Edit")) ||
                     ((MWMenuComponent) amenu).getLabel().equals(DTMenuBar.sRes.getString("menu.EditNoAmpersand")))
            {
                amenu.addMenuItem(fCenter, 910);

            }
            else if (((MWMenuComponent) amenu).getLabel().equals(DTMenuBar.sRes.getString("menu.View"))
                     || ((MWMenuComponent) amenu).getLabel().equals(DTMenuBar.sRes.getString("menu.ViewNoAmpersand")))
            {
                // Scans the whole View menu for our options label in either form, so a menubar
                // that already holds it does not get a second copy.
                for (int idx= 0; idx < ( (MWMenu) amenu).getItemCount(); idx++)
                {
                    MWMenuComponent current= ( (MWMenu) amenu).getItem(idx);
                    if (current.getLabel().equals(HelpBrowser.sRes.getString("menu.view.options")) ||
                        current.getLabel().equals(HelpBrowser.sRes.getString("menu.view.options_noampersand")))
                    {
                        found= true;
                    }
                }
                // After this branch found is true whether the submenu was already present or has
                // just been added, so the fallback below runs only when no View menu exists.
                if (!found)
                {
                    ( (MWMenuComponent) amenu).add(fViewMenu);
                    found= true;
                }
            }
            else if (( ( (MWMenuComponent) amenu).getLabel().equals(DTMenuBar.sRes.getString("menu.Help")) ||
                       ( (MWMenuComponent) amenu).getLabel().equals(DTMenuBar.sRes.getString("menu.HelpNoAmpersand"))) &&
                     ( (MWMenu) amenu).getItemCount() > 0)
            {
                // Replace the MATLAB Help item with the full product family help item
                MWMenuComponent firstItem= ( (MWMenu) amenu).getItem(0);
                // Only a first item labelled as the MATLAB Help entry is removed and replaced. The
                // item-count test above keeps getItem(0) from running on an empty Help menu.
                if (firstItem.getLabel().equals(DTMenuBar.sRes.getString("menuitem.MATLABHelp")))
                {
                    ( (MWMenuComponent) amenu).remove(0);
                    amenu.addMenuItem(DTMenuBar.sRes.getString("menuitem.FullProductFamilyHelp"),
                                      4001);
                }
            }
        }

        if (!found)
        {
            ( (MWMenu) fViewMenu).setLabel(HelpBrowser.sRes.getString("menu.view"));
            // With no View menu, ours becomes a top-level menu at index 2, and Go then goes in at
            // 3, right after it. With a View menu, Go is still inserted at index 3 of the existing
            // order.
            newMenubar.insert(fViewMenu, 2);
        }

        newMenubar.insert(fGoMenu, 3);
        return newMenubar;
    }

}
