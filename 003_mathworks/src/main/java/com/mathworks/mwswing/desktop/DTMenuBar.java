package com.mathworks.mwswing.desktop;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.action.AbstractCopyAction;
import com.mathworks.mwswing.action.AbstractCutAction;
import com.mathworks.mwswing.action.AbstractPasteAction;
import com.mathworks.mwswing.action.AbstractRedoAction;
import com.mathworks.mwswing.action.AbstractUndoAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * <p>
 *  A <code>DTMenuBar</code> is a {@link javax.swing.JMenuBar JMenuBar} used by the
 *  Desktop for the menu bar of a {@link com.mathworks.mwswing.desktop.DTExternalFrame DTExternalFrame}.
 * </p><p>
 *  After construction, {@link #populate} fills the bar with a <code>File</code> menu,
 *  an <code>Edit</code> menu, an optional <code>View</code> menu, the menus of the
 *  client's {@link DTApplication DTApplication} (merged into the existing ones) and
 *  finally the frame's <code>Window</code> menu.
 * </p>
 * @see DTExternalFrame
 * @see Desktop
 * @see DTMenuBoundary
 */
public class DTMenuBar extends JMenuBar
{
    public static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mwswing.desktop.resources.RES_Desktop");

    protected Desktop fDesktop;
    protected DTClient fClient;
    protected DTExternalFrame fFrame;

    public static final int IDPRINT = 550;
    public static final int IDPRINTSEL = 560;
    public static final int IDUNDO = 800;
    public static final int IDREDO = 810;
    public static final int IDCUT = 900;
    public static final int IDCOPY = 910;
    public static final int IDPASTE = 920;
    public static final int IDPASTESPECIAL = 930;
    public static final int IDSELECTALL = 1060;
    public static final int IDDELETE = 1070;
    
    /**
     * Shared by every File menu; choosing it ends the whole JVM with status 0, not just this
     * frame.
     */
    static class ExitAction extends MJAbstractAction
    {
        /**
         * Construct an ExitAction to handle menu work.
         */
        public ExitAction()
        {
            super(Desktop.sRes.getString("menuitem.Exit"));
            setComponentName("Exit");
        }

        /**
         * Exits the Java Virtual Machine
         */
        public void actionPerformed(ActionEvent e)
        {
            System.exit(0);
        }
    }

    /**
     * One instance serves all menu bars, so its name and enabled state are common to every frame.
     */
    protected static final Action sExitAction = new ExitAction();

    /**
     * Default <code>Undo</code> menu item.
     */
    public static final Action sUndoAction  = new AbstractUndoAction() {
            public void actionPerformed(ActionEvent e) {}};

    /**
     * Default <code>Redo</code> menu item.
     */
    public static final Action sRedoAction  = new AbstractRedoAction() {
            public void actionPerformed(ActionEvent e) {}};

    /**
     * Default <code>Cut</code> menu item.
     */
    public static final Action sCutAction    = new AbstractCutAction() {
            public void actionPerformed(ActionEvent e) {}};

    /**
     * Default <code>Copy</code> menu item.
     */
    public static final Action sCopyAction   = new AbstractCopyAction() {
            public void actionPerformed(ActionEvent e) {}};

    /**
     * Default <code>Paste</code> menu item.
     */
    public static final Action sPasteAction  = new AbstractPasteAction() {
            public void actionPerformed(ActionEvent e) {}};

    /**
     * Default <code>Select All</code> menu item
     */
    public static final Action sSelectAllAction  = new PlaceHolderAction(Desktop.sRes.getString("menuitem.SelectAll"), null);

    /**
     * Static initializers run in textual order, so this block must stay after sSelectAllAction is
     * assigned; the cast reaches setComponentName, which Action does not declare.
     */
    static
    {
        ((PlaceHolderAction) sSelectAllAction).setComponentName("SelectAll");
    }

    /**
     * Place holder class for AbstractAction with nil ActionPerformed
     */
    public static class PlaceHolderAction extends MJAbstractAction
    {
        /**
         * PlaceHolderAction constructor
         * @param actionName String to use as action name.
         */
        public PlaceHolderAction(String actionName)
        {
            this(actionName, null);
        }
        
        /**
         * PlaceHolderAction constructor
         * @param actionName String to use as action name.
         * @param keyStroke KeyStroke to use as the action accelerator
         */
        public PlaceHolderAction(String actionName, KeyStroke keyStroke)
        {
            super(actionName);
            // A null keystroke leaves the action without an accelerator.
            if (keyStroke != null)
            {
                putValue(Action.ACCELERATOR_KEY, keyStroke);
            }
            
            // Placeholders start disabled, so the item is shown but cannot be chosen until
            // something enables it.
            setEnabled(false);
        }
        
        /**
         * ActionPerformed method
         * @param e The ActionEvent
         */
        public void actionPerformed(ActionEvent e) {}
    }

    /**
     *  Construct a Desktop menu bar. To finalize construction, call
     *  {@link #populate}
     *  @param desktop the Desktop, may be null
     *  @param client the client whose menus are merged, may be null
     *  @param frame the frame owning this menu bar
     */
    public DTMenuBar(Desktop desktop, DTClient client, DTExternalFrame frame)
    {
        super();
        fDesktop = desktop;
        fClient = client;
        fFrame = frame;
    }

    /**
     * Add Menu Items to the menu bar.
     */
    public void populate()
    {
        // Order matters: merge inserts unmatched menus from position 3 onward, so File, Edit and
        // View must already be added; the Window menu comes last so it follows every merged menu.
        add(createFileMenu());
        add(createEditMenu());
        JMenu view = createViewMenu();
        if (view != null)
        {
            add(view);
        }
        JMenuBar appBar = getComponentBar();
        if (appBar != null)
        {
            merge(appBar);
        }
        // Unlike desktop and client, fFrame must be non-null here.
        add(fFrame.getWindowMenu());
    }
    
    /*
     *  Create the FILE menu.
     */
    protected JMenu createFileMenu()
    {
        MJMenu mFile = new MJMenu(Desktop.sRes.getString("menu.File"));

        // Without a client the File menu holds only Exit.
        if ( fClient != null )
        {
            mFile.add(fClient.fCloseAction);
            mFile.add(new JSeparator());
        }
        
        mFile.add(sExitAction);
        
        return mFile;
    }

    /**
     * Create the EDIT menu.
     */
    private JMenu createEditMenu()
    {
        MJMenu editMenu = new MJMenu( Desktop.sRes.getString("menu.Edit"));

        // These shared defaults do nothing when chosen; a client menu merged later replaces an
        // item's action through setAction when its text matches.
        editMenu.add(sUndoAction);
        editMenu.add(sRedoAction);

        editMenu.add(new JSeparator());
        
        editMenu.add(sCutAction);
        editMenu.add(sCopyAction);
        editMenu.add(sPasteAction);

        editMenu.add(new JSeparator());
        
        editMenu.add(sSelectAllAction);

        return editMenu;
    }

    /*
     * Create the VIEW menu, or return null if it would have no entries.
     */
    protected JMenu createViewMenu()
    {
        MJMenu mView = null;
        
        // Without a desktop there is never a View menu.
        if (fDesktop != null)
        {
            int count = 0;
            mView = new MJMenu(Desktop.sRes.getString("menu.View"));

            Action[] layoutActions = fDesktop.getLayoutActions();
            
            if ( layoutActions != null )
            {
                MJMenu mLayout = new MJMenu(Desktop.sRes.getString("menu.DesktopLayout"));
                for (int i = 0; i < layoutActions.length; i++)
                {
                    mLayout.add(layoutActions[i]);
                }
                mView.add(mLayout);
                count++;
            }

            if ( fClient != null )
            {
                // The main frame offers undock; any other frame offers dock.
                if (fFrame instanceof DTMainFrame)
                {
                    mView.add(fClient.fUndockAction);
                }
                else
                {
                    mView.add(fClient.fDockAction);
                }
                
                count++;
            }

            // The separator is not counted, so a menu holding only it is still dropped.
            mView.add(new JSeparator());

            // getViewManager must not return null here.
            Action[] toggleActions = fDesktop.getViewManager().getToggleActions();
            if ( toggleActions != null )
            {
                for (int i = 0; i < toggleActions.length; i++)
                {
                    mView.add(new MJCheckBoxMenuItem(toggleActions[i]));
                    count++;
                }
            }
            
            // Returning null makes populate skip the View menu instead of adding an empty one.
            if (count == 0)
            {
                mView = null;
            }
        }
        
        return mView;
    }
    /*
     * Get the menu bar of the current client component
     * if it is a DTApplication.
     */
    protected JMenuBar getComponentBar()
    {
        JMenuBar appBar = null;
        
        if ( fClient != null )
        {
            Component c = fClient.getClientComponent();
            // Only a DTApplication client contributes menus; any other component gives null and
            // nothing is merged.
            if (c instanceof DTApplication)
            {
                DTApplication app = (DTApplication)c;
                appBar = app.getMenuBar();
            }
        }
        
        return appBar;
    }
    
    /*
     * Merge a JMenuBar into the DTMenuBar.
     * <p>
     *  In the case of duplicate menus, the individual menu items
     *  and submenus will be merged into the previous top level menu.
     *  Menus without a duplicate are inserted after the first three menus.
     * </p>
     */
    protected void merge(JMenuBar pMenuBar)
    {
        // Menus are matched by exact title text; unmatched ones go in at 3, 4, 5 and so on
        // (or from the end of a shorter bar), keeping their order from pMenuBar.
        int targetIndex = Math.min(3, getMenuCount());
        
        for (int i = 0; i < pMenuBar.getMenuCount(); i++)
        {
            JMenu subMenu = pMenuBar.getMenu(i);

            JMenu tmpMenu =  findMenu(this, (subMenu).getText());
            
            if ( tmpMenu != null ) 
            {
                merge(tmpMenu, subMenu);
            }
            else
            {
                // A Swing component has one parent, so adding subMenu itself would pull it out of
                // the application's bar; a copy is added instead.
                add(clone(subMenu), targetIndex++);
            }
        }
    }

    /*
     * Merge two JMenu's together.
     * <p>
     *  In the case of duplicate menus, the individual menu items
     *  and submenus will be merged into the previous top level menu.
     *
     *  In the case of duplicate items inside a menu, the previous
     *  action (or submenu) will be replaced by the new one.
     * </p><p>
     *  Entries following a DTMenuBoundary are placed after the
     *  matching entry of the target menu; entries following
     *  START_OF_MENU are placed at its beginning.
     * </p><p>
     *  Entries following the end marker of the menu will
     *  be placed at the END of the previous menus.
     * </p>
     */
    protected static void merge(JMenu targetMenu, JMenu subMenu)
    {
        // targetIndex -1 means append at the end; pendingCount counts entries appended since the
        // last anchor, which the next anchor moves up in front of it.
        int targetIndex = -1;
        int pendingCount = 0;
        
        for (int i = 0; i < subMenu.getMenuComponentCount(); i++)
        {
            Component c = subMenu.getMenuComponent(i);

            if ( c instanceof JSeparator )
            {
                // A separator appended at the end counts as pending like any item.
                if (targetIndex == -1)
                {
                    targetMenu.add(new JSeparator());
                    pendingCount++;
                }
                else
                {
                    targetMenu.insertSeparator(targetIndex++);
                }
            }
            else if ( c instanceof DTMenuBoundary)
            {
                DTMenuBoundary marker = (DTMenuBoundary)c;
                if (marker == DTMenuBoundary.START_OF_MENU)
                {
                    // Pending entries move to the top, and later entries insert from position 0.
                    if (pendingCount > 0)
                    {
                        moveBefore(targetMenu, 0, pendingCount);
                    }
                    
                    targetIndex = 0;
                    pendingCount = 0;
                }
                else if (marker == DTMenuBoundary.END_OF_MENU)
                {
                    // Later entries append again and count as pending, so a following anchor can
                    // still pull them up.
                    targetIndex = -1;
                }
                else // not a special marker - a regular marker
                {
                    // A boundary whose name matches no item is ignored and changes no state.
                    int index = findItemIndex(targetMenu, marker.getName());
                    
                    if ( index != -1 ) 
                    {
                        if (pendingCount > 0)
                        {
                            moveBefore(targetMenu, index, pendingCount);
                        }
                        
                        // The pending entries now sit before the anchor, so insertion resumes just
                        // after it. Example: target [A,B,C], pending X at the end, anchor B at 1
                        // gives [A,X,B,C] and targetIndex 3.
                        targetIndex = index + pendingCount + 1;
                        pendingCount = 0;
                    }
                }
            }
            else if ( c instanceof JMenuItem )
            {
                JMenuItem mItem = (JMenuItem)c;

                Action action = null;
                
                // Only MJ menu items yield an action; for any other item it stays null.
                if (mItem instanceof MJMenuItem)
                {
                    action = ((MJMenuItem)mItem).getAction();
                }
                else if (mItem instanceof MJCheckBoxMenuItem)
                {
                    action = ((MJCheckBoxMenuItem)mItem).getAction();
                }
                
                // Now that we have the action, see if we can find 
                // a matching action in the target menu.
                
                JMenuItem currentAction = null;
                // A text match both anchors the following entries and marks this entry for
                // replacement.
                int index = findItemIndex(targetMenu, mItem.getText());
                    
                if ( index != -1 ) 
                {
                    currentAction = targetMenu.getItem(index);

                    if (pendingCount > 0)
                    {
                        moveBefore(targetMenu, index, pendingCount);
                    }
                    targetIndex = index + pendingCount + 1;
                    index = targetIndex - 1;
                    pendingCount = 0;
                }

                // We found a match, if types match replace
                // old command with new command. Otherwise
                // remove old and replace by submenu or command.
                
                if (currentAction != null)
                {
                    if ( currentAction instanceof JMenu )
                    {
                        if (mItem instanceof JMenu)
                        {
                            // Two submenus with the same text merge recursively, so their nested
                            // entries combine.
                            merge((JMenu)currentAction, (JMenu)mItem);
                        }
                        else
                        {
                            targetMenu.remove(index);
                            targetMenu.insert(action, index);
                        }
                    }
                    else
                    {
                        if (mItem instanceof JMenu)
                        {
                            targetMenu.remove(index);
                            targetMenu.insert(clone((JMenu)mItem), index);
                        }
                        else
                        {
                            // Same kind on both sides: the existing item keeps its place and only
                            // its action is swapped.
                            if (currentAction instanceof MJMenuItem)
                            {
                                ((MJMenuItem)currentAction).setAction(action);
                            }
                            else if (currentAction instanceof MJCheckBoxMenuItem)
                            {
                                ((MJCheckBoxMenuItem)currentAction).setAction(action);
                            }
                        }
                    }
                }
                else // no matching entry - just insert/add
                {
                    // No anchor yet, so the entry is appended and counted as pending.
                    if (targetIndex == -1)
                    {
                        if (mItem instanceof JMenu)
                        {
                            targetMenu.add(clone((JMenu)mItem));
                        }
                        else if (mItem instanceof JCheckBoxMenuItem)
                        {
                            targetMenu.add(new MJCheckBoxMenuItem(action));
                        }
                        else
                        {
                            targetMenu.add(action);
                        }
                        pendingCount++;
                    }
                    else
                    {
                        // After an anchor, entries go in one after another in source order.
                        if (mItem instanceof JMenu) 
                        {
                            targetMenu.insert(clone((JMenu)mItem), targetIndex++);
                        }
                        else if (mItem instanceof JCheckBoxMenuItem)
                        {
                            targetMenu.insert(new MJCheckBoxMenuItem(action), targetIndex++);
                        }
                        else
                        {
                            targetMenu.insert(action, targetIndex++);
                        }
                    }
                }
            }
        } // end for
    }

    /**
     * Returns the first menu whose text equals menuName exactly, or null.
     */
    protected static JMenu findMenu(JMenuBar pMenuBar, String menuName)
    {
        for (int i = 0; i < pMenuBar.getMenuCount(); i++)
        {
            JMenu subMenu = pMenuBar.getMenu(i);

            if (subMenu.getText().equals(menuName))
                return subMenu;
        }

        return null;
    }

    protected static JMenuItem findItem(JMenu pMenu, String pMenuName)
    {
        for (int i = 0; i < pMenu.getItemCount(); i++)
        {
            JMenuItem mi = pMenu.getItem(i);
            if (mi != null)
            {
                if (mi.getText().equals(pMenuName))
                    return mi;
            }
        }
        return null;
    }

    /**
     * getItem returns null for components that are not menu items, such as separators, so those
     * are skipped; the result is a component position valid for insert and remove.
     */
    protected static int findItemIndex(JMenu pMenu, String pMenuName)
    {
        for (int i = 0; i < pMenu.getItemCount(); i++)
        {
            JMenuItem mi = pMenu.getItem(i);
            if (mi != null)
            {
                if (mi.getText().equals(pMenuName))
                    return i;
            }
        }
        return -1;
    }

    /**
     * Builds a new menu with the same text and mnemonic. Submenus are cloned recursively and items
     * are rebuilt from their actions, so both menus share Action objects; items of other classes
     * are not copied.
     */
    protected static JMenu clone(JMenu pMenu)
    {
        MJMenu result = new MJMenu(pMenu.getText());
        result.setMnemonic(pMenu.getMnemonic());
        
        Component[] children = pMenu.getMenuComponents();
        
        for (int i = 0; i < children.length; i++)
        {
            if (children[i] instanceof JMenu)
            {
                result.add(clone((JMenu) children[i]));
            }
            else if (children[i] instanceof JMenuItem)
            {
                JMenuItem itm = (JMenuItem)children[i];
                if (itm instanceof MJCheckBoxMenuItem)
                {
                    result.add(new MJCheckBoxMenuItem(((MJCheckBoxMenuItem)itm).getAction()));
                }
                else if (itm instanceof MJMenuItem)
                {
                    result.add(((MJMenuItem)itm).getAction());
                }
            }
            else if (children[i] instanceof JSeparator)
            {
                result.add(new JSeparator());
            }
        }
        return result;
    }

    /*
     * Move the last fromIndex components of the menu to toIndex.
     */
    protected static void moveBefore(JMenu pMenu, int toIndex, int fromIndex)
    {
        // fromIndex is a count: the last fromIndex components keep their order and land starting
        // at toIndex. Example: [A,B,X,Y] with toIndex 1 and count 2 gives [A,X,Y,B]. Separators
        // are recreated rather than moved.
        while (fromIndex > 0)
        {
            int at = pMenu.getMenuComponentCount() - fromIndex;
            Component menuItem = pMenu.getMenuComponent( at );
            pMenu.remove( at );
            if (menuItem instanceof JMenuItem)
            {
                pMenu.insert( (JMenuItem) menuItem, toIndex );
            }
            else if (menuItem instanceof JSeparator)
            {
                pMenu.insertSeparator( toIndex );
            }
            toIndex++;
            fromIndex -= 1;
        }
    }
}
