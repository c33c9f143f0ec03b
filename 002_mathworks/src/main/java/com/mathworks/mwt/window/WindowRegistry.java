/*
 * Keeps a process-wide list of window owners and mirrors it into every Window menu it has handed
 * out, so each menu lists the registered windows and lets the user raise one or close them all.
 * Owners and their command ids live in two parallel vectors that share the same index. register
 * and unregister edit those vectors and patch each stored menu in place. getWindowMenu builds a
 * new menu from the current list and stores it with the owner that asked for it. Each menu holds a
 * Close All item followed by desktop, figure and SIMULINK_OWNER groups parted by separators, and
 * menu selections reach WindowMenuTarget through one command center.
 */
package com.mathworks.mwt.window;

import com.mathworks.mwt.MWComponent;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.MWMenuSeparator;
import com.mathworks.mwt.MWTranslate;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.util.Enumeration;
import java.util.Vector;

public class WindowRegistry
{
    /**
     * Owner kinds double as indexes into the counts from getMenuInfo, and they set the group order
     * in every menu: desktop, then figure, then SIMULINK_OWNER.
     */
    private static final int    DESKTOP_OWNER  = 0;
    private static final int    FIGURE_OWNER   = 1;
    private static final int    SIMULINK_OWNER = 2;
    
    // number of owner kinds
    private static final int    NUM_OWNER_TYPES = 3;

    /**
     * Command id shared by every Close All item; window ids start at 300 and only grow, so this
     * value never matches a registered window.
     */
    private static final int    CLOSE_ALL = 118;
    
    /**
     * Shared instance, created on first call to getRegistry.
     */
    private static WindowRegistry       sRegistry  = null;
    
    /**
     * Registered owners; element i belongs with element i of fRegisteredWindowIds, so the two
     * vectors must always be added to and removed from together.
     */
    private Vector              fRegisteredWindows;
    /**
     * Integer command id per owner; that owner's item in every menu carries the same id, which is
     * how items are found again for renaming and removal.
     */
    private Vector              fRegisteredWindowIds;
    /**
     * WindowMenuPair entries, one per menu returned by getWindowMenu, kept so that later
     * registrations, removals and renames reach those menus.
     */
    private Vector              fWindowMenus;
    private MWCommandCenter     fCenter;
    /**
     * Next id to hand out; grows by one per registration and is never reused, so ids stay unique.
     */
    private int                 fCommandID;
    
    public WindowRegistry()
    {
        fRegisteredWindows   = new Vector();
        fRegisteredWindowIds = new Vector();
        fWindowMenus         = new Vector();
        // Every menu item is a source in this one center, and its target decodes the command id.
        fCenter              = new MWCommandCenter( new WindowMenuTarget() );
        fCommandID           = 300;
    }
    
    public synchronized void register( MWWindowOwner win  )
    {
        // An owner that is already registered is ignored, so it never gets a second id or a second
        // item.
        if (fRegisteredWindows.indexOf( win ) == -1 )
            insertIntoWindowMenus( win );
    }
    
    public synchronized void unregister( MWWindowOwner win ) 
    {
        // Owners that were never registered are ignored.
        if (fRegisteredWindows.indexOf( win ) != -1 )
            removeFromWindowMenus( win );
    }
    
    /** Attempts to close all windows.
      * Returns 1 if any owner's closeWindow() returns 1, otherwise 0.
    **/
	public int closeAllWindows() 
	{
	    // iterate over a copy of the data as it may be changed out from under us
	    Vector windows = (Vector)fRegisteredWindows.clone();
	    // Set to 1 once any owner reports 1; later owners are still asked to close.
	    int closed = 0;
	    
	    for ( int i = 0; i < windows.size(); i++ ) {
	        if ( ((MWWindowOwner)windows.elementAt( i )).closeWindow() == 1 )
	            closed = 1;
    	}
    	return closed;
    }
    
    public Enumeration owners() 
    {
        // Enumerates the live vector rather than a copy, so changes made during the walk show up
        // in it.
        return fRegisteredWindows.elements();
    }
    
    /**********************************************************************/
    
    public static synchronized WindowRegistry getRegistry()
    {
        if (sRegistry == null)
            sRegistry = new WindowRegistry();
        return sRegistry;
    }
    
    private int getOwnerType( MWWindowOwner owner )
    {
        int retType = -1;
        // Any AWT Component counts as desktop, and native windows are split by isFigureWindow; any
        // other owner gets -1, which matches no group.
        if (owner instanceof Component )
            retType = DESKTOP_OWNER;
        else if (owner instanceof MLNativeWindow) {
            if ( ((MLNativeWindow)owner).isFigureWindow() )
                retType = FIGURE_OWNER;
            else
                retType = SIMULINK_OWNER;
        }
        return retType;
    }
    
    /**
     * The array is as long as the whole registry; desktop owners fill it from the start in
     * registration order and the remaining slots stay null, e.g. owners [desktop, figure, desktop]
     * give [d1, d2, null].
     */
    public MWWindowOwner [] getDesktopOwners()
    {
        MWWindowOwner [] retArray;
        int count = fRegisteredWindows.size();
        
        retArray = new MWWindowOwner [count];
        count = 0;
        
        for ( int i = 0; i < retArray.length; i++ ) {
            if (getOwnerType( (MWWindowOwner)fRegisteredWindows.elementAt( i ) ) == DESKTOP_OWNER ) { 
                retArray[count++] = (MWWindowOwner)fRegisteredWindows.elementAt( i );
            }
        }
        return retArray;
    }
    
    
    /**
     * Counts a menu's window items per group, indexed by owner kind. An item whose command id maps
     * to a native window counts for figure or SIMULINK_OWNER. Any other item counts as desktop
     * only if it is an MWMenuItem whose label matches neither Close All string, which keeps the
     * Close All entry out of the count.
     */
    private int [] getMenuInfo( MWMenu currentMenu )
    {
        int minfo[] = {0, 0, 0};
        MWMenuComponent currentMenuItem;

        for ( int i = 0; i < currentMenu.getItemCount(); i++ ) {
            currentMenuItem = currentMenu.getMenuComponent( i );
            MWWindowOwner owner = getOwnerFromCommandId( currentMenuItem.getCommand()  );
            if (!(owner instanceof MLNativeWindow) ) {    
                if (currentMenuItem instanceof MWMenuItem     &&
                   !currentMenuItem.getLabel().equals(MWTranslate.intlString("window.CloseAll")) &&
                   !currentMenuItem.getLabel().equals(MWTranslate.intlString("window.CloseAllNoAmpersand")))
                    minfo[DESKTOP_OWNER]++;
            }
            else if (((MLNativeWindow)owner).isFigureWindow() ) {
                minfo[FIGURE_OWNER]++;
            }
            else 
                minfo[SIMULINK_OWNER]++;
        }
        return minfo;
    }
    
    /**
     * Returns the menu position of the item that carries the command id of the owner at index, or
     * -1 when the menu has no such item.
     */
    private int menuIndexFromWindowIndex( MWMenu currentMenu, int index )
    {
        int currentMenuIndex = -1;
        int idToMatch        = ((Integer)fRegisteredWindowIds.elementAt( index )).intValue();
        int count            = currentMenu.getItemCount();
        for (int i = 0; i < count; i++)
            if (idToMatch == currentMenu.getMenuComponent( i ).getCommand() ) {
                currentMenuIndex = i;
                break;
            }
        return currentMenuIndex;
    }
    
    /**
     * Appends the owner with a fresh id, then inserts an item at the end of its group in each
     * stored menu, adding the group's separator when the group was empty.
     */
    private void insertIntoWindowMenus( MWWindowOwner toRegister )
    {
        String ownerName;
        MWMenuItem newItem;
        
        fRegisteredWindows.addElement( toRegister );
        fRegisteredWindowIds.addElement( new Integer(fCommandID) );
        
        // we'll use this to determine where to stick the sucker
        int ownerType = getOwnerType( toRegister );
        
        ownerName = toRegister.getShortName();
        
        if (ownerName == null)
            ownerName = MWTranslate.intlString("window.Untitled");
        
        int size = fWindowMenus.size();
        for ( int i = 0; i < size; i++) {
            Object current = null;
            int    current_pos = 0;
            
            MWMenu currentMenu = ((WindowMenuPair)fWindowMenus.elementAt( i )).getMenu();

            if (currentMenu != null)
                if (currentMenu.getItemCount() == 1 && size > 0)
                    // We had only a "close all" mwmenuitem in the menu
                    fCenter.setCommandEnabled( CLOSE_ALL, true );
            
            //sort out the separators.
            int [] minfo = getMenuInfo( currentMenu );
            
            newItem = new MWMenuItem( ownerName );
            
            // Positions assume [Close All, separator, desktop items, separator, figure items,
            // separator, SIMULINK_OWNER items], where separators exist only for groups that have
            // items. With 2 desktop items and no figures, a figure owner gets 2+0+1+1=4, so a
            // separator goes in at 4 and the item at 5, right after the last desktop item.
            switch (ownerType) {
                case DESKTOP_OWNER :
                    current_pos +=  minfo[DESKTOP_OWNER] + 1;

                    // The first desktop item puts a separator at 1. If later groups exist, the old
                    // separator after Close All is pushed down and now parts the desktop group
                    // from them.
                    if (minfo[DESKTOP_OWNER] == 0) {
                        currentMenu.insertSeparator( current_pos );
                    }
                    // Steps past the new separator, or past the last desktop item when the group
                    // already existed: with 2 desktop items the position goes from 3 to 4, just
                    // after the second one.
                    current_pos++;
                    break;
                case FIGURE_OWNER   :
                    current_pos += minfo[DESKTOP_OWNER] + minfo[FIGURE_OWNER] + 1;

                    // One more for the separator that ends the desktop group.
                    if ( minfo[DESKTOP_OWNER] != 0 )
                        current_pos += 1;
                    
                    if (minfo[FIGURE_OWNER] == 0) {
                        currentMenu.insertSeparator( current_pos );
                    }
                    current_pos++;
                    break;
                case SIMULINK_OWNER :
                    // count from 1 because we start with a close all
                    current_pos += minfo[DESKTOP_OWNER] + minfo[FIGURE_OWNER] + minfo[SIMULINK_OWNER] + 1;
                    if ( minfo[DESKTOP_OWNER] != 0 )
                        current_pos += 1;
                    if ( minfo[FIGURE_OWNER] != 0 )
                        current_pos += 1;
                    
                    if ( minfo[SIMULINK_OWNER] == 0 ) {
                        currentMenu.insertSeparator( current_pos );
                    }
                    current_pos++;
                    break;
            }
            // Each stored menu gets its own item, and all of them share this registration's
            // command id.
            currentMenu.insert( newItem, current_pos );
            fCenter.addCommandSource(newItem, fCommandID);
        }
        // Incremented once per registration, after every menu has used the id.
        fCommandID++;
    }
    
    
    /**
     * Builds a fresh menu from the current registry and stores it, paired with top, so it receives
     * later updates. Close All is enabled only while something is registered, and owners whose
     * kind is -1 are not listed.
     */
    public synchronized MWMenu getWindowMenu( MWWindowOwner top )
    {
        MWMenu winMenu = new MWMenu(MWTranslate.intlString("window.Window"));
        MWMenuItem closeAll = new MWMenuItem( MWTranslate.intlString("window.CloseAll") );
        
        winMenu.add(closeAll);
        
        fCenter.addCommandSource( closeAll, CLOSE_ALL );
        
        int size = fRegisteredWindows.size();
        if ( size > 0 )
            fCenter.setCommandEnabled( CLOSE_ALL, true );
        else
            fCenter.setCommandEnabled( CLOSE_ALL, false );
            
        /*   For as long as we don't have command-reflection this will be the order
         *       Desktop
         *       Figures
         *       Simulink
         *  This code must change along with any changes in those numbers
        */    
        
        for ( int j = 0; j < 3; j++ ) {
            // Owner i and its id share an index, so the id added below belongs to currentOwner.
            for (int i = 0; i < size; i++) {
                MWWindowOwner currentOwner = (MWWindowOwner)fRegisteredWindows.elementAt( i );
                if (getOwnerType( currentOwner ) != j) // wrong loop
                    continue;
                String ownerName = getOwnerTitle(currentOwner);
                MWMenuItem currentItem = new MWMenuItem(ownerName);
                winMenu.add(currentItem);
                fCenter.addCommandSource(currentItem, ((Integer)fRegisteredWindowIds.elementAt(i)).intValue() );
            }
        }
        
        // Separators go in after all items, using counts taken from the finished list. Each
        // insertion shifts later items down, so separatorCount adds the separators already placed.
        int separatorCount = 0;
        int current_pos = 1;
        
        //sort out the separators.
        int [] minfo = getMenuInfo( winMenu);
        // handle the separator after and before MATLAB window itmes
        if ( minfo[DESKTOP_OWNER] > 0 || minfo[FIGURE_OWNER] > 0 || minfo[SIMULINK_OWNER] > 0 ) {
            winMenu.insertSeparator( current_pos );
            separatorCount += 1;
        }
        
        // and now for the horizontal ruler.
        if ( minfo[DESKTOP_OWNER] > 0 && ((minfo[FIGURE_OWNER] + minfo[SIMULINK_OWNER]) > 0)) {
            // With 2 desktop, 1 figure and 1 SIMULINK_OWNER item, the first separator goes at 1,
            // this one at 1+2+1=4 and the last at 2+2+1+1=6, giving [Close All, sep, D, D, sep, F,
            // sep, S].
            winMenu.insertSeparator(separatorCount + minfo[DESKTOP_OWNER] + current_pos );
            separatorCount += 1;
        }
        
        if (minfo[FIGURE_OWNER] > 0 && minfo[SIMULINK_OWNER] > 0)
            winMenu.insertSeparator(separatorCount + minfo[DESKTOP_OWNER] + minfo[FIGURE_OWNER] + current_pos);
        
        // The menu is kept, until top unregisters, so that later registrations, removals and
        // renames are applied to it too.
        fWindowMenus.addElement( new WindowMenuPair (top, winMenu) );
        
        return winMenu;
    }
    
    /**
     * Takes items out of every stored menu and drops the menus owned by toRemove. The parallel
     * vector entries go last, because menuIndexFromWindowIndex reads the id at index. The index
     * must be valid, which unregister checks first.
     */
    private void removeFromWindowMenus(MWWindowOwner toRemove)
    {
        MWMenuComponent toDelete;
        int index = fRegisteredWindows.indexOf( toRemove );
        int size = fWindowMenus.size();
        int idToDelete = ((Integer)fRegisteredWindowIds.elementAt(index)).intValue();
        
        for (int i = 0; i < size; i++) {
            MWMenu currentMenu = ((WindowMenuPair)fWindowMenus.elementAt(i)).getMenu();
            int currentMenuIndex = menuIndexFromWindowIndex( currentMenu, index );
            
            if (currentMenuIndex != -1) {
                toDelete = currentMenu.getMenuComponent( currentMenuIndex );
                // get the stats for deciding whether the group separator goes too
                int [] minfo = getMenuInfo( currentMenu );
                
                // Counts were taken before this removal, so a count of 1 means this was the
                // group's last item. For example, in [Close All, sep, D1, sep, F1], removing F1 at
                // 4 leaves a separator at 3, which is removed too, giving [Close All, sep, D1].
                currentMenu.remove(currentMenuIndex);

                // removing the last item of a group also removes the separator before it
                if ( minfo[getOwnerType(toRemove)] == 1
                        && currentMenu.getMenuComponent( currentMenuIndex - 1 ) instanceof MWMenuSeparator )
                    currentMenu.remove( currentMenuIndex - 1 );
                fCenter.removeCommandSource(toDelete, idToDelete );
            } //if not -1
        } //for
        // The owner's own window menus go with it, and their items leave the command center.
        for (int i = fWindowMenus.size() - 1; i >= 0; i--) {
            // The loop runs backward so that removeElementAt(i) never shifts a pair that is still
            // to be visited.
            WindowMenuPair pair = (WindowMenuPair)fWindowMenus.elementAt(i);
            if (pair.fOwner == toRemove) {
                for (int j = 0; j < pair.getMenu().getItemCount(); j++) {
                    MWMenuComponent item = pair.getMenu().getMenuComponent(j);
                    fCenter.removeCommandSource(item, item.getCommand());
                }
                fWindowMenus.removeElementAt(i);
            }
        }
        // Both vectors lose the same index, so the remaining owners stay paired with their ids.
        fRegisteredWindows.removeElementAt(index);
        fRegisteredWindowIds.removeElementAt(index);
        size = fRegisteredWindows.size();
        // Close All is disabled once the registry is empty.
        if (size > 0)
            fCenter.setCommandEnabled( CLOSE_ALL, true );
        else
            fCenter.setCommandEnabled(CLOSE_ALL, false);
        return;  
    }
    
    /**
     * Returns the title of the frame holding a Component owner, or the NoTitle string for other
     * owners or when no frame is found.
     */
    private String tempGetTitle(MWWindowOwner owner)
    {
        Frame cf = null;
        
        if (owner instanceof Component )
            cf = MWComponent.getComponentFrame((Component)owner);
        if (cf != null)
            return cf.getTitle();
        else
            return (MWTranslate.intlString("window.NoTitle") );
    }
    
    /**
     * Uses the owner's short name, falling back to the Untitled string on null, as
     * insertIntoWindowMenus also does.
     */
    private String getOwnerTitle( MWWindowOwner top )
    {
        String nameValue = top.getShortName();
        
        if (nameValue == null)
            nameValue = MWTranslate.intlString("window.Untitled");      
        return nameValue;
    }
    
    // Updates the label of this owner's item in every window menu.
    public synchronized void nameChange( MWWindowOwner top )
    {
        String ownerTitle;
        MWMenuComponent theItem;
        
        int index = fRegisteredWindows.indexOf(top);
        if ( index == -1 )
            return;
        
        int size = fWindowMenus.size();
        for (int i = 0; i < size; i++) {
            MWMenu currentMenu = ((WindowMenuPair)fWindowMenus.elementAt( i )).getMenu();
            // Finds this owner's item in each stored menu by its command id.
            theItem = currentMenu.getMenuComponent( menuIndexFromWindowIndex( currentMenu, index ) );
            ownerTitle = getOwnerTitle(top);
            theItem.setLabel( ownerTitle );
        }
    }
    
    /**
     * Frame containing the Component owner with this id; null when no id matches or when that
     * owner is not a Component. Since ids are unique, the first match is the only one.
     */
    private Frame getFrameFromCommandId(int cid)
    {
        Frame retFrame = null;
        MWWindowOwner wp;
        
        int size = fRegisteredWindowIds.size();
        for ( int i = 0; i < size; i++) {
            if (((Integer)fRegisteredWindowIds.elementAt(i)).intValue() == cid) {
                wp = (MWWindowOwner)fRegisteredWindows.elementAt(i);
                if (wp instanceof Component )
                    retFrame = MWComponent.getComponentFrame((Component)wp);
                break;
            }
        }
        return retFrame;
    }
    
    /**
     * Walks up from the owner's parent until it reaches an MWFrameProxy. The owner itself is never
     * tested, because the loop moves to the parent before the check. A null parent ends the walk,
     * and the cast then yields null.
     */
    private MWFrameProxy getFrameProxyFromCommandId(int cid)
    {
        MWFrameProxy frameProxy = null;
        MWWindowOwner wp;
        
        int size = fRegisteredWindowIds.size();
        for ( int i = 0; i < size; i++)
        {
            if ( ((Integer)fRegisteredWindowIds.elementAt(i)).intValue() == cid )
            {
                wp = (MWWindowOwner)fRegisteredWindows.elementAt(i);
                if (wp instanceof Component )
                {
                    Component c = (Component)wp;
                    do
                    {
                    	if ( c == null )
                    	    break;
                    	c = c.getParent();
                    }
                     while ( !(c instanceof MWFrameProxy) );
                    
                    frameProxy = (MWFrameProxy)c;
                }
            }
        }
        return frameProxy;
    }
    
    /**
     * Native handle of the owner with this id; 0 when no native owner matches, which doCommand
     * reads as a non-native window.
     */
    private int getHWNDFromCommandId(int cid)
    {
        int retHWND = 0;
        
        int size = fRegisteredWindowIds.size();
        for (int i = 0; i < size; i++ )
            if (((Integer)fRegisteredWindowIds.elementAt(i)).intValue() == cid)
                if (fRegisteredWindows.elementAt(i) instanceof MLNativeWindow ) {
                    retHWND = ((MLNativeWindow)fRegisteredWindows.elementAt(i)).getHWND();
                    break;
                }
        return retHWND;
    }
    
    /**
     * Owner with this command id, or null; the Close All id 118 always gives null, since window
     * ids start at 300.
     */
    private MWWindowOwner getOwnerFromCommandId(int cid)
    {
        MWWindowOwner foundOwner = null;
        int size = fRegisteredWindowIds.size();
        
        for (int i = 0; i < size; i++)
            if (((Integer)fRegisteredWindowIds.elementAt(i)).intValue() == cid) {
                foundOwner = (MWWindowOwner)fRegisteredWindows.elementAt(i);
                break;
            }
        return foundOwner;
    }
    
    class WindowMenuTarget implements MWCommandTarget
    {
        /**
         * Close All closes every window. Otherwise a native handle takes precedence, and focus is
         * set only on Windows. Without one, the frame proxy is raised, or failing that the plain
         * frame. An id that matches nothing does nothing.
         */
        public void doCommand(int cid)
        {
            if (cid == CLOSE_ALL) 
            {
                closeAllWindows();
                return;
            }
            
            int hwnd  = getHWNDFromCommandId(cid);
            if (hwnd == 0) 
            {
                MWFrameProxy frameProxy = getFrameProxyFromCommandId(cid);
                if ( frameProxy == null )
                {
                	Frame f = null;
                	f = getFrameFromCommandId(cid);
                	if ( f != null )
                		f.toFront();
                } 
                else 
                {
                	frameProxy.toFront();
                }
            } else if (PlatformInfo.isWindows())
                NativeJava.setfocus(hwnd);
        }
        
    }
    
    /**
     * Links a menu from getWindowMenu to the owner it was built for, so the menu is dropped when
     * that owner unregisters.
     */
    class WindowMenuPair
    {
        MWWindowOwner fOwner;
        MWMenu        fMenu;
        
        public WindowMenuPair( MWWindowOwner own, MWMenu menu )
        {
            fOwner = own;
            fMenu  = menu;
        }
        
        public MWMenu getMenu()
        { return fMenu; }
    }
}
