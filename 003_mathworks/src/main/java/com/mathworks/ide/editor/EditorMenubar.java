/*
 * Builds the editor's menus by taking the desktop component menubar for a frame and filling its
 * File, Edit, Text, Debug, Breakpoints and Help menus with editor commands identified by integer
 * command ids. The constructor first builds separate Text, Debug and Breakpoints menus, then
 * mergeMenus walks the component menubar, matches top-level menus by their localized labels, adds
 * items to them, and inserts the prebuilt menus when no Text menu exists. Every label comes from
 * getMenuLabel and every accelerator from EditorCommand.getKbdAcc, and modifyShortcutsInMenubar
 * reapplies both later. The Run and Close labels depend on debug state, dirty state and file name,
 * so setRunMenuLabel and setCloseMenuLabel must be called again when those change.
 */
package com.mathworks.ide.editor;

import com.mathworks.ide.desktop.DTMenu;
import com.mathworks.ide.desktop.DTMenuBar;
import com.mathworks.ide.desktop.MLMenuBar;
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

public class EditorMenubar extends MWMenuBar {

    /**
     * Static and reassigned from EditorApplication.getSRes() by each constructor, so all instances
     * share the last bundle loaded; the setup methods and getMenuLabel read it.
     */
    private static ResourceBundle sRes;

    /**
     * Holds the component menubar being filled in; mergeMenus replaces it with the merged bar,
     * which is what getMenubar hands out, not this object itself.
     */
    private MWMenuBar fMenubar;
    private MWMenu fSourceControlMenu;
    /**
     * Saved so that mergeMenus can find any existing File-menu entry with the same label, remove
     * it and re-add the menu at the end.
     */
    private String fSourceControlMenuLabel;
    private DTMenu fTextMenu, fDebugMenu, fBreakpointMenu;
    private boolean fIsTabMode;

    private MWCommandCenter fCommandCenter;
    /**
     * Supplies the dirty state used for the Run label and the short name used for the Close label;
     * it must also implement MWCommandPanel.
     */
    private EditorViewContainer fEditorContainer;

    private MWCheckboxMenuItem fShowToolbarMenuItem;
    private MWCheckboxMenuItem fShowLineNumbersMenuItem;
    /**
     * fRunMenuItem is set by every setupDebugMenu call, so it refers to the Run item of the last
     * Debug menu set up; fCloseMenuItem is set only when mergeMenus finds a File menu.
     */
    private MWMenuItem fRunMenuItem, fCloseMenuItem;

    // Need to keep track of these.
    private MWCheckboxMenuItem fStopIfErrorMenuItem;
    private MWCheckboxMenuItem fStopIfWarningMenuItem;
    private MWCheckboxMenuItem fStopIfNanInfMenuItem;
    private MWCheckboxMenuItem fStopIfAllErrorMenuItem;

    EditorMenubar(MWFrameProxy mainFrame, EditorViewContainer container,
            MWMenu pSourceControlMenu, boolean isTabMode) {
        // The container is cast to MWCommandPanel both here and below, so a container that does
        // not implement it fails construction with a ClassCastException.
        super(((MWCommandPanel)container).getCommandCenter());

        // Must be assigned before any menu is built, because the setup helpers and getMenuLabel
        // look up every label through this bundle.
        sRes = EditorApplication.getSRes();
        fIsTabMode = isTabMode;
        fEditorContainer = container;
        fCommandCenter = ((MWCommandPanel)fEditorContainer).getCommandCenter();
        DTMenuBar menubar = MLMenuBar.createComponentMenubar(mainFrame);
        fMenubar = menubar.getMenubar();
        fSourceControlMenu = pSourceControlMenu;
        if (fSourceControlMenu != null) {
            fSourceControlMenuLabel = fSourceControlMenu.getLabel();
            fSourceControlMenu.setName("EditorSourceControlMenu");
        }

        fTextMenu = new DTMenu(sRes.getString("menu.Text"), fCommandCenter);
        fTextMenu.setName("EditorTextMenu");
        setupTextMenu(fTextMenu);

        fDebugMenu = new DTMenu(sRes.getString("menu.Debug"), fCommandCenter);
        fDebugMenu.setName("EditorDebugMenu");
        setupDebugMenu(fDebugMenu);

        fBreakpointMenu = new DTMenu(sRes.getString("menu.Breakpoints"), fCommandCenter);
        fBreakpointMenu.setName("EditorBreakpointMenu");
        setupBreakpointsMenu(fBreakpointMenu);

        // Merging comes after the three menus are filled, because mergeMenus may insert those
        // finished menus into the component bar; separators are added only once every item is in
        // place.
        fMenubar = mergeMenus(fMenubar);
        menubar.autoAddSeparators();
    }

    public MWMenuBar getMenubar() {
        return fMenubar;
    }

    /**
     * Appends eight items in a fixed order that becomes their order in the menu; it is used both
     * for the prebuilt Text menu and for a Text menu already on the component bar.
     */
    private void setupTextMenu(DTMenu textMenu) {
        MWMenuItem mi;

        mi = addMenuItem(textMenu, 1300);
        mi.setName("EditorTextEvaluateSelectionMI");

        mi = addMenuItem(textMenu, 1400);
        mi.setName("EditorTextFormatCommentsMI");

        mi = addMenuItem(textMenu, 1401);
        mi.setName("EditorTextCommentMI");

        mi = addMenuItem(textMenu, 1402);
        mi.setName("EditorTextUnCommentMI");

        mi = addMenuItem(textMenu, 1500);
        mi.setName("EditorTextDecIndentMI");

        mi = addMenuItem(textMenu, 1501);
        mi.setName("EditorTextIncIndentMI");

        mi = addMenuItem(textMenu, 1620);
        mi.setName("EditorTextBalanceMI");

        mi = addMenuItem(textMenu, 1621);
        mi.setName("EditorTextIndentMI");
    }

    private void setupDebugMenu(DTMenu debugMenu) {
        MWMenuItem mi;

        // The Run item is kept so that setRunMenuLabel can later switch its label between Run,
        // Save and Run, and Continue.
        fRunMenuItem = addMenuItem(debugMenu, 1553);
        fRunMenuItem.setName("EditorDebugGoMI");

        mi = addMenuItem(debugMenu, 1550);
        mi.setName("EditorDebugStepMI");

        mi = addMenuItem(debugMenu, 1551);
        mi.setName("EditorDebugStepInMI");

        mi = addMenuItem(debugMenu, 1552);
        mi.setName("EditorDebugStepOutMI");

        mi = addMenuItem(debugMenu, 1600);
        mi.setName("EditorDebugGoUntilMI");

        mi = addMenuItem(debugMenu, 1601);
        mi.setName("EditorDebugExitMI");

        // The JIT submenu is looked up by label among the Debug menu's items and reused if found;
        // otherwise a new one is created. The cast assumes a matching item is a DTMenu.
        if (EditorApplication.areJitZonesOn()) {
            DTMenu jitMenu = null;
            boolean present = false;
            String jitMenuLabel = sRes.getString("menuitem.Debug.JitZonesMenu");
            for (int i = 0; i < debugMenu.getItemCount(); i++) {
                MWMenuComponent mc = debugMenu.getItem(i);
                if (mc.getLabel().equals(jitMenuLabel)) {
                    jitMenu = (DTMenu)mc;
                    present = true;
                    break;
                }
            }

            if (!present) {
                jitMenu = new DTMenu(jitMenuLabel, fCommandCenter);
                jitMenu.setName("EditorDebugJITMenuMI");
            }
            MWCheckboxMenuItem jzmi = addCheckboxMenuItem(jitMenu, 1650);
            jzmi.setName("EditorDebugJITZonesMI");
            // The checkbox starts out in the state stored in the editor options rather than
            // unchecked.
            jzmi.setState(EditorOptions.getJitZones());
            mi = addMenuItem(jitMenu, 1651);
            mi.setName("EditorDebugJITNextZoneMI");

            mi = addMenuItem(jitMenu, 1652);
            mi.setName("EditorDebugJITPreviousZoneMI");

            debugMenu.add(jitMenu);
        }
    }

    /**
     * The four stop-if checkboxes are created only while fStopIfErrorMenuItem is still null. The
     * constructor builds the prebuilt Breakpoints menu first, so a Breakpoints menu found later
     * during merging gets only the set/clear items, and the getters keep returning the prebuilt
     * checkboxes.
     */
    private void setupBreakpointsMenu(DTMenu bpMenu) {
        MWMenuItem mi;
        mi = addMenuItem(bpMenu, 1700);
        mi.setName("EditorBPSetClearMI");
        mi = addMenuItem(bpMenu, 1701);
        mi.setName("EditorBPClearAllMI");
        if (fStopIfErrorMenuItem == null) {
            fStopIfErrorMenuItem = addCheckboxMenuItem(bpMenu, 1800);
            fStopIfErrorMenuItem.setName("EditorBPStopIfErrorMI");
            fStopIfWarningMenuItem = addCheckboxMenuItem(bpMenu, 1801);
            fStopIfWarningMenuItem.setName("EditorBPStopIfWarningMI");
            fStopIfNanInfMenuItem = addCheckboxMenuItem(bpMenu, 1802);
            fStopIfNanInfMenuItem.setName("EditorBPStopIfNANINFMI");
            fStopIfAllErrorMenuItem = addCheckboxMenuItem(bpMenu, 1803);
            fStopIfAllErrorMenuItem.setName("EditorBPStopIfAllErrorMI");
        }
    }

    public MWCheckboxMenuItem getShowToolbarMenuItem() {
        return fShowToolbarMenuItem;
    }

    public MWCheckboxMenuItem getShowLineNumbersMenuItem() {
        return fShowLineNumbersMenuItem;
    }

    public MWCheckboxMenuItem getStopIfErrorMenuItem() {return fStopIfErrorMenuItem;}

    public MWCheckboxMenuItem getStopIfAllErrorMenuItem() {return fStopIfAllErrorMenuItem;}

    public MWCheckboxMenuItem getStopIfWarningMenuItem() {return fStopIfWarningMenuItem;}

    public MWCheckboxMenuItem getStopIfNanInfMenuItem() {return fStopIfNanInfMenuItem;}

    /** reset the menu item key bindings based on the options.
     */
    public void modifyShortcutsInMenubar() {
        // Walks every top-level menu of the merged bar; redoShortcuts descends into submenus
        // itself.
        for (int i=0; i < fMenubar.getMenuCount(); i++) {
            redoShortcuts(fMenubar.getMenu(i));
        }
    }

    /**
     * Relabels the menu itself for the Emacs scheme, then resets the label and accelerator of each
     * item whose command id has an editor label, recursing into submenus. Items whose ids
     * getMenuLabel does not know, such as 460 or 4051, keep their label and key. For example, an
     * item with command 1401 gets the menuitem.Text.Comment label and
     * EditorCommand.getKbdAcc(1401).
     */
    private void redoShortcuts(MWMenu menu) {

        checkMenuMneumonic(menu);

        int count = menu.getItemCount();
        for (int i=0; i < count; i++) {
            MWMenuComponent mc = menu.getItem(i);
            if (mc instanceof MWMenuItem) {
                MWMenuItem mi = (MWMenuItem)mc;
                int cmdid = mi.getCommand();
                String lbl = getMenuLabel(cmdid);
                // An empty label is the marker for "not an editor command", so those items are
                // left as the desktop built them.
                if (!lbl.equals("")) {
                    mi.setLabel(lbl);
                    mi.setKey(EditorCommand.getKbdAcc(cmdid));
                }
            } else if (mc instanceof MWMenu) {
                redoShortcuts((MWMenu)mc);
            }
        }
    }

    // Under the Emacs key binding scheme (2), relabel the Window menu.
    private void checkMenuMneumonic(MWMenu menu) {
        // The label only matches before the first change, so calling this again on the same menu
        // leaves it as it is; it runs both during merging and when shortcuts are redone.
        if ( (EditorOptions.getKeyBindingScheme() == 2) &&
                (menu.getLabel().equals(sRes.getString("menuitem.Window.windows")))) {
            menu.setLabel(sRes.getString("menuitem.Window.emacs"));
        }
    }

    /**
     * Maps a command id to its menu label. Shared desktop commands such as print, cut, copy,
     * paste, undo and redo take the desktop's own label from DTMenuBar.getMenuLabel, and 1553 is
     * computed from the current run state. Any other id returns "", which redoShortcuts treats as
     * "leave alone". An id added to a menu must also be listed here, or its item gets an empty
     * label.
     */
    private String getMenuLabel(int cmd) {
        switch(cmd) {
            case 1701:
                return sRes.getString("menuitem.Breakpoints.ClearAllBreakpoints");

            case 1700:
                return sRes.getString("menuitem.Breakpoints.SetClearBreakpoint");

            case 1803:
                return sRes.getString("menuitem.Breakpoints.StopIfAllError");

            case 1800:
                return sRes.getString("menuitem.Breakpoints.StopIfError");

            case 1802:
                return sRes.getString("menuitem.Breakpoints.StopIfNaNOrInf");

            case 1801:
                return sRes.getString("menuitem.Breakpoints.StopIfWarning");

            case 1650:
                return sRes.getString("menuitem.Debug.ShowJitZones");

            case 1651:
                return sRes.getString("menuitem.Debug.NextJitZone");

            case 1652:
                return sRes.getString("menuitem.Debug.PreviousJitZone");

            // Run is labelled unstripped here, matching what setRunMenuLabel uses, so a shortcut
            // reset does not lose the current run state.
            case 1553:
                return getRunMenuLabel(false);

            case 1550:
                return sRes.getString("menuitem.Debug.Step");

            case 1551:
                return sRes.getString("menuitem.Debug.StepIn");

            case 1552:
                return sRes.getString("menuitem.Debug.StepOut");

            case 1600:
                return sRes.getString("menuitem.Debug.GoUntilCursor");

            case 1601:
                return sRes.getString("menuitem.Debug.ExitDebugMode");

            case 550:
                return DTMenuBar.getMenuLabel(550);

            case 551:
                return DTMenuBar.getMenuLabel(551);

            case 100:
                return sRes.getString("menuitem.File.Mfile");

            case 130:
                return sRes.getString("menuitem.File.Open");

            case 350:
                return sRes.getString("menuitem.File.Save");

            case 352:
                return sRes.getString("menuitem.File.SaveAll");

            case 351:
                return sRes.getString("menuitem.File.SaveAs");

            case 135:
                return sRes.getString("menuitem.File.CloseFile");


            case 132:
                return sRes.getString("menuitem.File.OpenSelection");

            case 560:
                return DTMenuBar.getMenuLabel(560);

            case 510:
                return sRes.getString("menuitem.File.Preferences");

            case 701:
                return sRes.getString("menuitem.File.Exit");

            case 1200:
                return sRes.getString("menuitem.Edit.GoToLine");

            case 1202:
                return sRes.getString("menuitem.Edit.NextBookmark");

            case 1203:
                return sRes.getString("menuitem.Edit.PrevBookmark");

            case 1201:
                return sRes.getString("menuitem.Edit.ToggleBookmark");

            case 900:
                return DTMenuBar.getMenuLabel(900);

            case 1070:
                return DTMenuBar.getMenuLabel(1070);

            case 910:
                return DTMenuBar.getMenuLabel(910);

            case 920:
                return DTMenuBar.getMenuLabel(920);

            case 1100:
                return sRes.getString("menuitem.Edit.FindAndReplace");

            case 1101:
                return sRes.getString("menuitem.Edit.Find");

            case 1104:
                return sRes.getString("menuitem.Edit.FindSelection");

            case 1102:
                return sRes.getString("menuitem.Edit.FindNext");

            case 1103:
                return sRes.getString("menuitem.Edit.FindBack");

            case 1060:
                return DTMenuBar.getMenuLabel(1060);

            case 800:
                return DTMenuBar.getMenuLabel(800);

            case 810:
                return DTMenuBar.getMenuLabel(810);

            case 1620:
                return sRes.getString("menuitem.Text.BalanceDelimiters");

            case 1401:
                return sRes.getString("menuitem.Text.Comment");

            case 1402:
                return sRes.getString("menuitem.Text.Uncomment");

            case 1400:
                return sRes.getString("menuitem.Text.MergeComments");

            case 1500:
                return sRes.getString("menuitem.Text.DecreaseIndent");

            case 1300:
                return sRes.getString("menuitem.Text.EvaluateSelection");

            case 1501:
                return sRes.getString("menuitem.Text.IncreaseIndent");

            case 1621:
                return sRes.getString("menuitem.Text.SmartIndent");

            default:
                return "";
        }
    }

    /**
     * Debug mode wins: while debugging the label is Continue whatever the dirty state; otherwise a
     * dirty file gives Save and Run, and a clean one gives Run. With strip set, the chosen string
     * is passed through MWUtils.stripMenuItemLabel before it is returned.
     */
    String getRunMenuLabel(boolean strip) {
        String runLabel;
        if (EditorApplication.getInDebugMode()) {
            runLabel = sRes.getString("menuitem.Debug.Continue");
        } else {
            if (fEditorContainer.isDirty()){
                runLabel = sRes.getString("menuitem.Debug.SaveandRun");
            } else {
                runLabel = sRes.getString("menuitem.Debug.Run");
            }
        }
        if (strip) {
            runLabel = MWUtils.stripMenuItemLabel(runLabel);
        }
        return runLabel;
    }

    /**
     * Needs fRunMenuItem, which the constructor always sets through setupDebugMenu; call it after
     * debug mode or the dirty state changes.
     */
    void setRunMenuLabel() {
        String runLabel = getRunMenuLabel(false);
        fRunMenuItem.setLabel(runLabel);
    }

    /**
     * The container's short name fills the first argument of the CloseThisFile pattern; for
     * example, a pattern such as "Close {0}" with name foo.m gives "Close foo.m". It needs
     * fCloseMenuItem, which exists only if mergeMenus found a File menu.
     */
    void setCloseMenuLabel() {
        Object[] args = {fEditorContainer.getShortName()};
        String fmtClose = MessageFormat.format(sRes.getString("menuitem.File.CloseThisFile"), args);
        fCloseMenuItem.setLabel(fmtClose);
    }

    // Helper Functions
    private MWCheckboxMenuItem addCheckboxMenuItem(DTMenu menu, int cmd) {
        // Label and accelerator both come from the same command id, so the id must appear in
        // getMenuLabel and be known to EditorCommand.
        return menu.addCheckboxMenuItem(fCommandCenter, getMenuLabel(cmd), cmd, EditorCommand.getKbdAcc(cmd));
    }

    private MWMenuItem addMenuItem(DTMenu menu, int cmd) {
        return menu.addMenuItem(fCommandCenter, getMenuLabel(cmd), cmd, EditorCommand.getKbdAcc(cmd));
    }

    /**
     * Formats the label the same way setCloseMenuLabel does and keeps the item so that later name
     * changes can relabel it.
     */
    private MWMenuItem addCloseMenuItem(DTMenu menu, int cmd) {
        Object[] args = {fEditorContainer.getShortName()};
        String fmtClose = MessageFormat.format(sRes.getString("menuitem.File.CloseThisFile"), args);

        fCloseMenuItem = menu.addMenuItem(fCommandCenter, fmtClose, cmd, EditorCommand.getKbdAcc(cmd));
        return fCloseMenuItem;
    }

    private MWMenuItem addQuitMenuItem(DTMenu menu, int cmd) {
        return menu.addMenuItem(fCommandCenter, getMenuLabel(cmd), cmd, EditorCommand.getKbdAcc(cmd));
    }

    /**
     * This methods merges the EditorMenuBar with the menubar from the
     * Component menubar.
     */
    public MWMenuBar mergeMenus(MWMenuBar topMenu) {
        DTMenu menu;
        MWMenuItem mi;
        boolean isTextMenuPresent = false;
        boolean isViewMenuPresent = false;

        // Every top-level menu gets the Emacs relabel check, but only DTMenu instances are filled;
        // each branch matches a label with or without its ampersand form.
        for (int i=0; i < topMenu.getMenuCount(); i++) {
            MWMenu topLevel = topMenu.getMenu(i);
            checkMenuMneumonic(topLevel);
            if (!(topLevel instanceof DTMenu)) {
                continue;
            }
            menu = (DTMenu)topLevel;
            // Fill in the menubar  according to the labels.
            //
            if (menu.getLabel().equals(DTMenuBar.sRes.getString("menu.File")) ||
                    menu.getLabel().equals(DTMenuBar.sRes.getString("menu.FileNoAmpersand"))) {

                // If the File menu starts with a submenu, that submenu's items are relabeled with
                // editor labels and accelerators before the File items are appended.
                MWMenuComponent firstItem = menu.getItem(0);
                if (firstItem instanceof MWMenu) {
                    redoShortcuts((MWMenu) firstItem);
                }

                mi = addMenuItem(menu, 130);
                mi.setName("EditorFileOpenMI");

                mi = addCloseMenuItem(menu, 135);
                mi.setName("EditorFileCloseMI");

                mi = addMenuItem(menu, 132);
                mi.setName("EditorFileOpenSelectionMI");


                mi = addMenuItem(menu, 350);
                mi.setName("EditorFileSaveMI");

                mi = addMenuItem(menu, 351);
                mi.setName("EditorFileSaveAsMI");

                mi = addMenuItem(menu, 352);
                mi.setName("EditorFileSaveAllMI");

                mi = addMenuItem(menu, 551);
                mi.setName("EditorFilePrintMI");

                mi = addMenuItem(menu, 560);
                mi.setName("EditorFilePrintSelectionMI");

                mi = addMenuItem(menu, 550);
                mi.setName("EditorFilePageSetupMI");

                mi = addMenuItem(menu, 510);
                mi.setName("EditorFilePrefsMI");

                if (EditorApplication.isStandalone()) {
                    mi = addQuitMenuItem(menu, 701);
                    mi.setName("EditorFileQuitMI");
                }


                // Inside the desktop, command 460 is appended with its desktop label and -1 passed
                // where the other items pass an EditorCommand accelerator.
                if (!EditorApplication.isStandalone()) {
                    menu.addMenuItem(DTMenuBar.getMenuLabel(460), 460, -1);
                }

                // Move the source control menu to the end of the File menu.
                if (fSourceControlMenu != null) {
                    // Removes the earlier entry with the source control label and a "-" separator
                    // right after it, so the re-added menu does not leave a stray separator
                    // behind.
                    for (int j=0; j < menu.getItemCount(); j++) {
                        if (menu.getItem(j).getLabel().equals(fSourceControlMenuLabel)) {
                            menu.remove(j);
                            if (menu.getItem(j).getLabel().equals("-")) {
                                menu.remove(j);
                            }
                            break;
                        }
                    }
                    menu.addMenu( fSourceControlMenu );
                }
            } else if (menu.getLabel().equals(DTMenuBar.sRes.getString("menu.Edit")) ||
                    menu.getLabel().equals(DTMenuBar.sRes.getString("menu.EditNoAmpersand"))) {

                mi = addMenuItem(menu, 800);
                mi.setName("EditorEditUndoMI");

                mi = addMenuItem(menu, 810);
                mi.setName("EditorEditRedoMI");

                mi = addMenuItem(menu, 900);
                mi.setName("EditorEditCutMI");

                mi = addMenuItem(menu, 910);
                mi.setName("EditorEditCopyMI");

                mi = addMenuItem(menu, 920);
                mi.setName("EditorEditPasteMI");

                mi = addMenuItem(menu, 1060);
                mi.setName("EditorEditSelectAllMI");

                mi = addMenuItem(menu, 1070);
                mi.setName("EditorEditDeleteMI");

                mi = addMenuItem(menu, 1100);
                mi.setName("EditorEditFindandReplaceMI");

                mi = addMenuItem(menu, 1102);
                mi.setName("EditorEditFindNextMI");

                mi = addMenuItem(menu, 1103);
                mi.setName("EditorEditFindPreviousMI");

                mi = addMenuItem(menu, 1104);
                mi.setName("EditorEditFindSelectionMI");

                mi = addMenuItem(menu, 1200);
                mi.setName("EditorEditGotoMI");

                mi = addMenuItem(menu, 1201);
                mi.setName("EditorEditToggleBookmarkMI");

                mi = addMenuItem(menu, 1202);
                mi.setName("EditorEditNextBookmarkMI");

                mi = addMenuItem(menu, 1203);
                mi.setName("EditorEditPreviousBookmarkMI");

            } else if (menu.getLabel().equals(sRes.getString("menu.Text")) ||
                    menu.getLabel().equals(sRes.getString("menu.TextNoAmpersand"))) {
                // Only the Text menu decides whether the prebuilt menus are inserted; a bar with a
                // Text menu but no Debug menu gets no Debug menu inserted.
                isTextMenuPresent = true;
                setupTextMenu(menu);
            }
            else if (menu.getLabel().equals(DTMenuBar.sRes.getString("menu.View")) ||
                    menu.getLabel().equals(DTMenuBar.sRes.getString("menu.ViewNoAmpersand"))) {
                isViewMenuPresent = true;
            }
            else if (menu.getLabel().equals(sRes.getString("menu.Debug")) ||
                    menu.getLabel().equals(sRes.getString("menu.DebugNoAmpersand"))) {
                setupDebugMenu(menu);

            } else if (menu.getLabel().equals(sRes.getString("menu.Breakpoints")) ||
                    menu.getLabel().equals(sRes.getString("menu.BreakpointsNoAmpersand"))) {
                setupBreakpointsMenu(menu);

            } else if ( (menu.getLabel().equals(DTMenuBar.sRes.getString("menu.Help")) ||
                    menu.getLabel().equals(DTMenuBar.sRes.getString("menu.HelpNoAmpersand"))) &&
                    !EditorApplication.isStandalone()) {

                // Help gets an editor help item only inside the desktop; command 4051 is not in
                // getMenuLabel, so shortcut resets keep this label.
                mi = menu.addMenuItem(fCommandCenter, sRes.getString("menuitem.Help.UsingtheMfileEditor"), 4051);
                mi.setName("EditorHelpEditorHelpMI");
            }
        }

        // Text and Debug menu is not found do it now.
        if (!isTextMenuPresent) {
            // Insertion starts after the first two top-level menus, or after three when a View
            // menu exists. For example, with File, Edit and View present, Text goes to index 3
            // and, inside the desktop, Debug to 4 and Breakpoints to 5; standalone inserts only
            // Text.
            int startIndex = 2;
            if (isViewMenuPresent) startIndex++;

            topMenu.insert(fTextMenu, startIndex++);

            if (!EditorApplication.isStandalone()) {
                topMenu.insert(fDebugMenu, startIndex++);

                topMenu.insert(fBreakpointMenu, startIndex);
            }

        }

        // Stored so that getMenubar and modifyShortcutsInMenubar work on the merged bar; the
        // constructor also assigns the returned value.
        fMenubar = topMenu;
        return topMenu;
    }
}
