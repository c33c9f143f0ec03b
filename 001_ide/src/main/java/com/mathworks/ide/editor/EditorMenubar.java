package com.mathworks.ide.editor;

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
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandPanel;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * <B>EditorMenubar</B> builds and handles the menubar for the
 * editor.
 */
public class EditorMenubar extends MWMenuBar {

    /** Resource bundle for internationalization. */
    private static ResourceBundle sRes;

    /** The menubar as stored here. */
    private MWMenuBar fMenubar;

    /** The Source Control menu. */
    private DTMenu fSourceControlMenu;

    /** The Text menu. */
    private DTMenu fTextMenu;

    /** The Debug menu. */
    private DTMenu fDebugMenu;

    /** The breakpoints menu. */
    private DTMenu fBreakpointMenu;


    /** Is the editor used in the debugger? **/
    private boolean fIsDebugger;

    /** Is the editor used in the inline debugger? **/
    private boolean fIsInlineDebugger;

    /** Is the editor in tab mode? **/
    private boolean fIsTabMode;

    /** The command center */
    private MWCommandCenter fCommandCenter;

    /** The editor container that owns this menubar */
    private EditorViewContainer fEditorContainer;

    // Menus which contain checkbox menuitems, so need to access them.

    /** The show toolbar menu item. */
    private MWCheckboxMenuItem fShowToolbarMenuItem;

    /** The show line numbers menu item. */
    private MWCheckboxMenuItem fShowLineNumbersMenuItem;

    /** Stop if error menu item  */
    private MWCheckboxMenuItem fStopIfErrorMenuItem;
    /** Stop if warning menu item  */
    private MWCheckboxMenuItem fStopIfWarningMenuItem;
    /** Stop if NaN or Inf menu item  */
    private MWCheckboxMenuItem fStopIfNanInfMenuItem;

    /** Run menu item - used to change it's label. */
    private MWMenuItem fRunMenuItem;

    /** Close menu item. */
    private MWMenuItem fCloseMenuItem;

    /**
     * Constructor.
     * Make the menubar for a docking tab panel.
     * This merges the items with the DTMenubar created.
     */
    EditorMenubar(final MWFrameProxy frame, final EditorViewContainer editorContainer,
                  final boolean isDebugger, final boolean isTabMode,
                  final boolean isInlineDebugger) {

        // editorContainer must implement MWCommandPanel, or these casts throw ClassCastException.
        super(((MWCommandPanel)editorContainer).getCommandCenter());
        // sRes is static, so every new instance overwrites it for all instances.
        sRes = EditorApplication.getSRes();
        fIsDebugger = isDebugger;
        fIsInlineDebugger = isInlineDebugger;
        fIsTabMode = isTabMode;
        fEditorContainer = editorContainer;

        fCommandCenter = ((MWCommandPanel)editorContainer).getCommandCenter();

        // Create the docking tab menubar.
        DTMenuBar dtMenuBar = MLMenuBar.createComponentMenubar(frame);
        // This is the desktop menubar, not this object; editor items are merged into it.
        fMenubar = dtMenuBar.getMenubar();

        // This must exist before mergeMenus, which appends it to the File menu.
        createSourceControlMenu();

        fTextMenu = new DTMenu(sRes.getString("menu.Text"), fCommandCenter);
        setupTextMenu(fTextMenu);

        // Only put the debug menu up if in debugger mode.
        if (fIsInlineDebugger || fIsDebugger) {
            // fDebugMenu stays null outside debugger modes.
            fDebugMenu = new DTMenu(sRes.getString("menu.Debug"), fCommandCenter);
            setupDebugMenu(fDebugMenu);
        }

        // This is always built but inserted only when the bar has no Text menu and the editor is
        // not standalone.
        fBreakpointMenu = new DTMenu(sRes.getString("menu.Breakpoints"), fCommandCenter);
        setupBreakpointsMenu(fBreakpointMenu);

        // Merge the editor items into the desktop menus.
        fMenubar = mergeMenus(fMenubar);

        // Add the group separators.
        dtMenuBar.autoAddSeparators();
    }

   /*
    * Get the menubar.
    * @return the menubar.
    */
    public MWMenuBar getMenubar() {
        // This returns the merged desktop menubar, not this MWMenuBar.
        return fMenubar;
    }

    private void createSourceControlMenu() {
        fSourceControlMenu = new DTMenu(sRes.getString("menu.SourceControl"), fCommandCenter);

        addMenuItem(fSourceControlMenu, 400);
        addMenuItem(fSourceControlMenu, 401);
        addMenuItem(fSourceControlMenu, 402);

        ((MWMenu)fSourceControlMenu).addSeparator();
        addMenuItem(fSourceControlMenu, 403);

    }

    /**
    * (re)Add the global menu items to the Text menu.
    * @param menu The Text menu.
    */
    private void setupTextMenu(final DTMenu menu) {
        // The debugger gets only Evaluate Selection; the editing commands need an editable file.
        if (!fIsDebugger) {
            addMenuItem(menu, 1300);
            addMenuItem(menu, 1301);
            addMenuItem(menu, 1400);
            addMenuItem(menu, 1401);
            addMenuItem(menu, 1500);
            addMenuItem(menu, 1501);
        }
        addMenuItem(menu, 1502);
    }

    /**
    * (re)Add the global menu items to the Debug menu.
    * @param menu The Debug menu.
    */
    private void setupDebugMenu(final DTMenu menu) {
        // This is reassigned on every call, so fRunMenuItem ends up as the Run item of the last
        // Debug menu set up.
        fRunMenuItem = addMenuItem(menu, 1603);
        addMenuItem(menu, 1600);
        addMenuItem(menu, 1601);
        addMenuItem(menu, 1602);
        addMenuItem(menu, 1650);
        addMenuItem(menu, 1651);
    }

    /**
    * (re)Add the global menu items to the Breakpoints menu.
    * @param menu The Breakpoints menu.
    */
    private void setupBreakpointsMenu(final DTMenu menu) {
        addMenuItem(menu, 1700);
        addMenuItem(menu, 1701);

        // This method can run twice, once on fBreakpointMenu and again on a desktop Breakpoints
        // menu. The guard creates the checkboxes only once, so the getters always return the items
        // in the first menu set up.
        if (fStopIfErrorMenuItem == null) {
            fStopIfErrorMenuItem = addCheckboxMenuItem(menu, 1800);
            fStopIfWarningMenuItem = addCheckboxMenuItem(menu, 1801);
            fStopIfNanInfMenuItem = addCheckboxMenuItem(menu, 1802);
        }
    }

    /*
     * Get the Toolbar menu item.
     * @return the Toolbar menu item.
     */
    public MWCheckboxMenuItem getShowToolbarMenuItem() {
        return fShowToolbarMenuItem;
    }

   /*
    * Get the show line numbers menu item.
    * @return fShowLineNumbersMenuItem the show line numbers menu item.
    */
    public MWCheckboxMenuItem getShowLineNumbersMenuItem() {
        return fShowLineNumbersMenuItem;
    }

    /*
    * Get the Stop if error menu item.
    * @return the Stop If Error menu item.
    */
    public MWCheckboxMenuItem getStopIfErrorMenuItem() {
        return fStopIfErrorMenuItem;
    }

    /*
     * Get the Stop if warning menu item.
     * @return the Stop If Warning menu item.
     */
    public MWCheckboxMenuItem getStopIfWarningMenuItem() {
        return fStopIfWarningMenuItem;
    }

    /*
     * Get the Stop if NaN or INF menu item.
     * @return the Stop If NaN or INF menu item.
     */
    public MWCheckboxMenuItem getStopIfNanInfMenuItem() {
        return fStopIfNanInfMenuItem;
    }

    /**
    * Change the shortcut option in the menubar for all of the menuitems.
    * If it is a menuitem, change the label and the shortcut key.
    */
    public void modifyShortcutsInMenubar() {
        // This walks every top-level menu, including desktop ones, but relabels only editor
        // commands.
        for (int i = 0; i < fMenubar.getMenuCount(); i++) {
            redoShortcuts(fMenubar.getMenu(i));
        }
    }

  /**
   * Redo the labels and shortcuts of the items in a menu, including submenus.
   * @param menu The menu to handle.
  */
    private void redoShortcuts(final MWMenu menu) {
        // handle the window menu mnemonic
        checkMenuMneumonic(menu);

        final int itemCount = menu.getItemCount();

        for (int i = 0; i < itemCount; i++) {
            MWMenuComponent item = menu.getItem(i);
            if (item instanceof MWMenuItem) {
                MWMenuItem menuItem = (MWMenuItem) item;
                final int command = menuItem.getCommand();
                String menuLabel = getMenuLabel(command);

                // don't override menu's that were left blank
                if (!menuLabel.equals("")) {
                    menuItem.setLabel(menuLabel);
                    // The shortcut is reread from EditorCommand so that a changed key binding
                    // scheme takes effect.
                    menuItem.setKey(EditorCommand.getKbdAcc(command));
                }
            } else if (item instanceof MWMenu) {
                redoShortcuts((MWMenu) item);
            }
        }
    }

   /**
    * Change the mnemonic for wherever Window is.
    */
    private void checkMenuMneumonic(final MWMenu menu) {
        // 2 is the Emacs key binding scheme.
        if (EditorOptions.getKeyBindingScheme() == 2
            && menu.getLabel().equals(sRes.getString("menuitem.Window.windows"))) {

            menu.setLabel(sRes.getString("menuitem.Window.emacs"));
        }
    }


   /******  Each of the following gets its label based on the command number. **********/

   /**
    * Get the label for the command from the resource file based
    *  on the command
    * Needed so that labels can be modified easily.
    * @param command the command number
    * @return the label to use for the menu item.
    */
    private String getMenuLabel(final int command) {
        // An unlisted command yields "", which redoShortcuts treats as "leave alone" and
        // addMenuItem would use as an empty label. Commands 550 to 1060 (except 1050) take their
        // labels from DTMenuBar.
        switch (command) {
        case 100:
            return sRes.getString("menuitem.File.Mfile");
        case 130:
            return sRes.getString("menuitem.File.Open");
        case 132:
            return sRes.getString("menuitem.File.OpenSelection");
        case 350:
            return  sRes.getString("menuitem.File.Save");
        case 351:
            return sRes.getString("menuitem.File.SaveAs");
        case 352:
            return sRes.getString("menuitem.File.SaveAll");
        case 135:
            return sRes.getString("menuitem.File.CloseFile");
        case 701:
            return sRes.getString("menuitem.File.Exit");
        case 510:
            return sRes.getString("menuitem.File.Preferences");
        case 400:
            return sRes.getString("menuitem.File.SCCheckIn");
        case 401:
            return sRes.getString("menuitem.File.SCCheckOut");
        case 402:
            return sRes.getString("menuitem.File.SCUndoCheckOut");
        case 403:
            return sRes.getString("menuitem.File.SCPreferences");

        case 550:
            // The editor prints on 550 (menu, toolbar, shortcut); the desktop labels Print 551.
            return DTMenuBar.getMenuLabel(DTMenuBar.IDPRINT);
        case 560:
            return DTMenuBar.getMenuLabel(560);
        case 800:
            return DTMenuBar.getMenuLabel(800);
        case 810:
            return DTMenuBar.getMenuLabel(810);
        case 900:
            return DTMenuBar.getMenuLabel(900);
        case 910:
            return DTMenuBar.getMenuLabel(910);
        case 920:
            return DTMenuBar.getMenuLabel(920);
        case 1060:
            return DTMenuBar.getMenuLabel(1060);
        case 1050:
            return sRes.getString("menuitem.Edit.Clear");
        case 1100:
            return sRes.getString("menuitem.Edit.FindAndReplace");
        case 1101:
            return sRes.getString("menuitem.Edit.Find");
        case 1102:
            return sRes.getString("menuitem.Edit.FindNext");
        case 1103:
            return sRes.getString("menuitem.Edit.FindSelection");
        case 1200:
            return sRes.getString("menuitem.Edit.GoToLine");

        case 1300:
            return sRes.getString("menuitem.Text.Comment");
        case 1301:
            return sRes.getString("menuitem.Text.Uncomment");
        case 1400:
            return sRes.getString("menuitem.Text.DecreaseIndent");
        case 1401:
            return sRes.getString("menuitem.Text.IncreaseIndent");
        case 1501:
            return sRes.getString("menuitem.Text.SmartIndent");
        case 1500:
            return sRes.getString("menuitem.Text.BalanceDelimiters");
        case 1502:
            return sRes.getString("menuitem.Text.EvaluateSelection");

        case 1600:
            return sRes.getString("menuitem.Debug.Step");
        case 1601:
            return sRes.getString("menuitem.Debug.StepIn");
        case 1602:
            return sRes.getString("menuitem.Debug.StepOut");
        case 1603:
            // The label reflects debug and dirty state at call time, unstripped for menu display.
            return getRunMenuLabel(false);
        case 1650:
            return sRes.getString("menuitem.Debug.GoUntilCursor");
        case 1651:
            return sRes.getString("menuitem.Debug.ExitDebugMode");

        case 1800:
            return sRes.getString("menuitem.Breakpoints.StopIfError");
        case 1801:
            return sRes.getString("menuitem.Breakpoints.StopIfWarning");
        case 1802:
           return sRes.getString("menuitem.Breakpoints.StopIfNaNOrInf");

        case 1700:
            return sRes.getString("menuitem.Breakpoints.SetClearBreakpoint");

        case 1701:
            return sRes.getString("menuitem.Breakpoints.ClearAllBreakpoints");

        default:
            return "";
       }
    }

   /**
    * Get the label for the debug run menu item.
    * This changes depending on the mode and if the file has been saved.
    * @return The menu item name for the debug run menu item.
    */
    String getRunMenuLabel(final boolean stripLabel) {
        String menuLabel;
        // Continue takes priority over Save and Run, which takes priority over Run.
        if (EditorApplication.getInDebugMode()) {
            menuLabel = sRes.getString("menuitem.Debug.Continue");
        } else if (fEditorContainer.isDirty()) {
            menuLabel = sRes.getString("menuitem.Debug.SaveandRun");
        } else {
            menuLabel = sRes.getString("menuitem.Debug.Run");
        }
        if (stripLabel) {
            // A stripped label is for use outside a menu; callers that show it in a menu pass
            // false.
            menuLabel = MWUtils.stripMenuItemLabel(menuLabel);
        }
        return menuLabel;
    }

    /**
     * Sets the Run menu label based on the current state.
     */
    void setRunMenuLabel() {
        // Don't strip the label because it is to be displayed in the menu.
        final String runMenuLabel = getRunMenuLabel(false);
        // fRunMenuItem is set only by setupDebugMenu, so this works only in debugger or inline
        // debugger mode; otherwise it is null.
        fRunMenuItem.setLabel(runMenuLabel);
    }

    /**
     * fCloseMenuItem is set only when mergeMenus finds a File menu, so this must not be called
     * before that. It refreshes the name that modifyShortcutsInMenubar replaces with the generic
     * CloseFile label.
     */
    void setCloseMenuLabel() {
        Object[] strippedName = new Object[] {fEditorContainer.getShortName()};

        String label = sRes.getString("menuitem.File.CloseThisFile");
        // MessageFormat replaces {0} with the short name, so a pattern like "Close {0}" with
        // "foo.m" gives "Close foo.m". Single quotes in the resource must be doubled or they
        // escape text.
        label = MessageFormat.format(label, strippedName);

        // Don't strip the label because it is to be displayed in the menu.
        fCloseMenuItem.setLabel(label);
    }


    /*** Each of the following returns a menu item used in this class. **********/

    /**
    * Private method to limit needing to set the command center in multiple
    * places.
    * Adds a checkbox menupitem with the command to the menu specified.
    * @param menu The menu to add the checkbox to.
    * @param command The command to set for the checkbox.
    * @return The created menu item.
    */
    private MWCheckboxMenuItem addCheckboxMenuItem(final MWMenu menu, final int command) {

        return MenuUtils.addCheckboxMenuItem(fCommandCenter, menu,
                                             getMenuLabel(command), command);
    }

    /**
    * Private method to limit needing to set the command center in multiple
    * places.
    * Adds a menuitem with the command specified from the DTMenu passed.
    * @param menu The menu to add to.
    * @param command The command and shortcut for the menu item.
    * @return The created menu item.
    */
    private MWMenuItem addMenuItem(final DTMenu menu, final int command) {

        // Every item gets its label from getMenuLabel and its shortcut from EditorCommand, keeping
        // both in step with redoShortcuts.
        return menu.addMenuItem(fCommandCenter, getMenuLabel(command), command,
                                EditorCommand.getKbdAcc(command));
    }
    /**
     * The label includes the file name, so it bypasses getMenuLabel. The item is kept so
     * setCloseMenuLabel can update it.
     */
    private MWMenuItem addCloseMenuItem(final DTMenu menu, final int command) {

        Object[] strippedName = new Object[] {fEditorContainer.getShortName()};

        String label = sRes.getString("menuitem.File.CloseThisFile");
        label = MessageFormat.format(label, strippedName);
        fCloseMenuItem =  menu.addMenuItem(fCommandCenter, label, command,
                EditorCommand.getKbdAcc(command));
        return fCloseMenuItem;
    }
    private MWMenuItem addQuitMenuItem(final DTMenu menu, final int command) {

        return menu.addMenuItem(fCommandCenter, getMenuLabel(command), command,
                                EditorCommand.getKbdAcc(command));
    }
   /**
    * Make up the menubar.
    * @return the desired menubar for the editor
    */
    public MWMenuBar mergeMenus(final MWMenuBar menubar) {
        boolean textMenuExists = false;
        boolean viewMenuExists = false;

        for (int m = 0; m < menubar.getMenuCount(); m++) {

            MWMenu menu = menubar.getMenu(m);
            checkMenuMneumonic(menu);

            if (menu instanceof DTMenu) {
                DTMenu dtMenu = (DTMenu) menu;
                // Now add the specific ones after the submenu, File, Open, Save, etc.
                if ((dtMenu.getLabel().equals(DTMenuBar.sRes.getString("menu.File")))
                    || (dtMenu.getLabel().equals(DTMenuBar.sRes.getString("menu.FileNoAmpersand")))) {

                    // Only the first item is checked for a submenu to relabel.
                    MWMenuComponent item = ((MWMenu) dtMenu).getItem(0);

                    // handle the first submenu of the file menu
                    if (item instanceof MWMenu)  {
                        redoShortcuts((MWMenu) item);
                    }

                    addMenuItem(dtMenu, 130);
                    addCloseMenuItem(dtMenu, 135);
                    addMenuItem(dtMenu, 132);

                    addMenuItem(dtMenu, 350);
                    addMenuItem(dtMenu, 351);
                    addMenuItem(dtMenu, 352);

                    addMenuItem(dtMenu, 550);
                    addMenuItem(dtMenu, 560);

                    addMenuItem(dtMenu, 510);

                    // Exactly one of Exit (standalone) or command 460 (embedded) is added.
                    if (EditorApplication.isStandalone()) {
                        addQuitMenuItem(dtMenu, 701);
                    }

                    if (!EditorApplication.isStandalone()) {
                        // -1 means no keyboard shortcut.
                        dtMenu.addMenuItem(DTMenuBar.getMenuLabel(460),
                                           460, -1); // no kbd
                    }

                    // Remove any existing Source Control item and the separator after it,
                    // then add the Source Control menu.
                    for (int i = 0; i < ((MWMenu)dtMenu).getItemCount(); i++) {
                        if (((MWMenu) dtMenu).getItem(i).getLabel().equals(sRes.getString("menu.SourceControl"))) {
                            ((MWMenuComponent)dtMenu).remove(i);
                            if (((MWMenu)dtMenu).getItem(i).getLabel().equals("-")) {
                                ((MWMenuComponent)dtMenu).remove(i);
                            }
                            break;
                        }
                    }
                    // This is appended last, after any earlier copy was removed above.
                    dtMenu.addMenu(fSourceControlMenu);

                // Now add the specific ones after the submenu, Cut, Copy, Paste, etc.
                } else if ((dtMenu.getLabel().equals(DTMenuBar.sRes.getString("menu.Edit")))
                             || (dtMenu.getLabel().equals(DTMenuBar.sRes.getString("menu.EditNoAmpersand")))) {

                    addMenuItem(dtMenu, 800);
                    addMenuItem(dtMenu, 810);

                    addMenuItem(dtMenu, 900);
                    addMenuItem(dtMenu, 910);
                    addMenuItem(dtMenu, 920);
                    addMenuItem(dtMenu, 1060);

                    addMenuItem(dtMenu, 1050);

                    // The debugger gets plain Find instead of Find and Replace.
                    if (fIsDebugger) {
                        addMenuItem(dtMenu, 1101);
                    } else {
                        addMenuItem(dtMenu, 1100);
                    }

                    addMenuItem(dtMenu, 1102);
                    addMenuItem(dtMenu, 1103);
                    addMenuItem(dtMenu, 1200);

                // Set up the Text menu
                } else if ((dtMenu.getLabel().equals(sRes.getString("menu.Text")))
                         || (dtMenu.getLabel().equals(sRes.getString("menu.TextNoAmpersand")))) {
                    // An existing Text menu is reused, and the flag stops fTextMenu from being
                    // inserted as well.
                    setupTextMenu(dtMenu);
                    textMenuExists = true;

                // Set up the view menu
                } else if ((dtMenu.getLabel().equals(DTMenuBar.sRes.getString("menu.View")))
                             || (dtMenu.getLabel().equals(DTMenuBar.sRes.getString("menu.ViewNoAmpersand")))) {
                    viewMenuExists = true;

                // Debugger menu
                } else if ((dtMenu.getLabel().equals(sRes.getString("menu.Debug")))
                            || (dtMenu.getLabel().equals(sRes.getString("menu.DebugNoAmpersand")))) {
                    setupDebugMenu(dtMenu);

                // Break points menu
                } else if ((dtMenu.getLabel().equals(sRes.getString("menu.Breakpoints")))
                            || (dtMenu.getLabel().equals(sRes.getString("menu.BreakpointsNoAmpersand")))) {
                    setupBreakpointsMenu(dtMenu);

                // Help menu
                } else if ((dtMenu.getLabel().equals(DTMenuBar.sRes.getString("menu.Help")))
                             || (dtMenu.getLabel().equals(DTMenuBar.sRes.getString("menu.HelpNoAmpersand")))) {
                    // The editor help entry is added only when embedded.
                    if (!(EditorApplication.isStandalone())) {
                        // Add in only when not standalone
                        dtMenu.addMenuItem(fCommandCenter,
                                           sRes.getString("menuitem.Help.UsingtheMfileEditor"),
                                           4051);
                    }
                }
            }
        }

        // Now added the custom menus.
        // If the text menu does not exist, add it in.
        if (!textMenuExists) {
            // Need to put this menu after the view menu.
            int menuLoc = 2;
            if (viewMenuExists) {
                menuLoc = 3;
            }

            // The post-increments chain the inserts. Without View, Text goes to 2, Debug to 3 and
            // Breakpoints to 4 (or 3 when there is no Debug menu).
            // A frame of its own may have fewer menus than the desktop's bar.
            menuLoc = Math.min(menuLoc, menubar.getMenuCount());
            menubar.insert(fTextMenu, menuLoc++);
            // if not standalone, also add the debugger menus
            // after the text menu.
            if (!EditorApplication.isStandalone()) {
                // This uses the same condition under which the constructor created fDebugMenu, so
                // a null menu is never inserted here.
                if (fIsInlineDebugger || fIsDebugger) {
                    // only added for the debugger.
                    menubar.insert(fDebugMenu, menuLoc++);
                }
                menubar.insert(fBreakpointMenu, menuLoc);
            }
        }
        // This is the same object that was passed in, so the constructor's reassignment does not
        // change which bar fMenubar refers to.
        fMenubar = menubar;
        return menubar;
    }
}
