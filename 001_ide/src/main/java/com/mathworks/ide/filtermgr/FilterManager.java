/*
 * Keeps, per class name, a FilterList of PropertyFilter objects with one active filter, and tells
 * registered FilterManagerListener objects about each change. Each changing method looks up the
 * list in fFilters by class name, changes it, then builds a FilterManagerEvent whose numeric type
 * fireFilterManagerEvent maps to filterAdded (0), filterRemoved (1), filterSelected (2) or
 * filterChanged (3). getFilters and addFilter create a list for an unknown class, while the other
 * lookups return null or -1. editFilter opens one shared FilterEditor frame, and editorClosed
 * records its bounds so the next frame reopens there.
 */
package com.mathworks.ide.filtermgr;

import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.window.MWWindowActivater;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Hashtable;
import java.util.Vector;

public class FilterManager
{
    //members
    private FilterEditor fEditor;
    /**
     * Null until the editor first closes; after that editFilter restores the frame to these bounds
     * instead of centering it.
     */
    private Rectangle fEditorLocation;
    private String fPrefsKey;
    private Vector fClasses;
    /**
     * Maps a class name to its FilterList; fClasses receives each name in the order its list was
     * created.
     */
    private Hashtable fFilters;
    /**
     * Counts the untitled names editFilter has handed out, so each unnamed filter gets a distinct
     * name.
     */
    private int fUntitledCount;
    /**
     * Listeners in registration order; addFilterManagerListener keeps duplicates out.
     */
    private Vector fFilterManagerListeners;
    
    //constants
    public static final int NEW_FILTER = -1;

    //constructor
    public FilterManager(String prefsKey)
    {
        //init members
        fEditor = null;
        fEditorLocation = null;
        fPrefsKey = prefsKey;
        fClasses = new Vector();
        fFilters = new Hashtable();
        fUntitledCount = 0;
        fFilterManagerListeners = new Vector();
        
        //load the stored filters
        loadStoredFilters();
    }
    
    /** Get the property filter(s) associated with a class. */
    public PropertyFilter[] getFilters(String className)
    {
        FilterList filterList = null;
        
        // A null class name gets an empty list that is never stored.
        if (className != null)
        {
            // Unlike the other lookups, this one creates and registers an empty list for an unseen
            // class, so the call changes fFilters and fClasses.
            if ((filterList = (FilterList)fFilters.get(className)) == null)
            {
                //doesn't exist yet, automatically create a new one
                fClasses.addElement(className);
                filterList = new FilterList();
                fFilters.put(className, filterList);
            }
        }
        else
            filterList = new FilterList();  //empty filter
        
        return filterList.getFilters();
    }

    /** Get the unique filter index. */
    public int getFilterIndex(PropertyFilter filter)
    {
        // The filter must be non-null; its own class name selects the list, and -1 comes back when
        // that class has no list.
        String className = filter.getClassName();
        int filterIndex = -1;
        
        FilterList filterList = (FilterList)fFilters.get(className);
        if (filterList != null)
            filterIndex = filterList.getFilterIndex(filter);
        
        return filterIndex;
    }

    /** Retrieves a filter by index. */
    public PropertyFilter getFilter(String className, int index)
    {
        PropertyFilter filter = null;
        FilterList filterList = (FilterList)fFilters.get(className);
        if (filterList != null)
            filter = filterList.getFilter(index);
        return filter;
    }

    /** Get the active filter. */
    public PropertyFilter getActiveFilter(String className)
    {
        PropertyFilter filter = null;
        FilterList filterList = (FilterList)fFilters.get(className);
        if (filterList != null)
            filter = filterList.getActiveFilter();
        return filter;
    }
    
    /** Get the active filter index. */
    public int getActiveFilterIndex(String className)
    {
        int filterIndex = -1;
        FilterList filterList = (FilterList)fFilters.get(className);
        if (filterList != null)
            filterIndex = filterList.getActiveFilterIndex();
        return filterIndex;
    }
    
    /** Sets the active filter for a class. */
    public void setActiveFilter(String className, int index)
    {
        // No change and no event when the class is unknown or the index is already the active one.
        FilterList filterList = (FilterList)fFilters.get(className);
        //notify all listeners the filter has changed
        if ((filterList != null) && (index != filterList.getActiveFilterIndex()))
        {
            filterList.setActiveFilter(index);
            fireFilterManagerEvent(
                new FilterManagerEvent(this,
                                       2, 
                                       filterList.getActiveFilter()));
        }
    }

    /** Remove a filter. */    
    public void removeFilter(String className, int index)
    {
        FilterList filterList = (FilterList)fFilters.get(className);
        if (filterList != null)
        {
            // The event is built before the list changes, so it carries the filter being removed;
            // listeners hear of it only after the removal.
            PropertyFilter filter = filterList.getFilter(index);
            if (filter != null)
            {
                //notify listeners about which filter is being removed
                FilterManagerEvent e =
                    new FilterManagerEvent(this, 1, filter);
                //modify the datamodel
                filterList.removeFilter(index);
                //notify all listeners a filter is being removed
                fireFilterManagerEvent(e);
            }
        }
    }

    /**
     * Writes a new filter, replacing the existing one located at index.
     */   
    public void writeFilter(PropertyFilter filter, int index)
    {
        if (filter != null)
        {
            // Unlike addFilter, no list is created here, so a filter whose class has no list is
            // ignored and no event fires.
            FilterList filterList = (FilterList)fFilters.get(filter.getClassName());
            if (filterList != null)
            {
                //change the internal filter Vector
                PropertyFilter newFilter = new PropertyFilter(filter);
                // The list stores a new PropertyFilter made from the argument, and the event
                // carries that stored object.
                filterList.setFilterAt(newFilter, index);
    
                //notify all listeners a filter was changed
                fireFilterManagerEvent(
                    new FilterManagerEvent(this, 3, newFilter));
            }
        }
    }

    /** Adds a filter. */
    public void addFilter(PropertyFilter filter)
    {
        if (filter != null)
        {
            //get the className
            String className = filter.getClassName();
            FilterList filterList = (FilterList)fFilters.get(className);
            if (filterList == null)
            {
                //doesn't exist yet, automatically create a new one
                fClasses.addElement(className);
                filterList = new FilterList();
                fFilters.put(className, filterList);
            }
            
            // The list gets a new PropertyFilter made from the argument, but the event carries the
            // argument itself.
            filterList.addFilter(new PropertyFilter(filter));
            
            //notify all listeners a new filter was added
            fireFilterManagerEvent(
                new FilterManagerEvent(this,
                                       0,
                                       filter));
        }
    }
    
    void editorClosed()
    {
        // Saving the bounds and clearing fEditor lets the next editFilter build a fresh frame at
        // the same place.
        fEditorLocation = fEditor.getWindowPosition();
        fEditor = null;
    }
    
    public void editFilter(String className, String filterName)
    {
        int filterIndex = NEW_FILTER;
        // This also creates a list for a class not seen before, so the name search below always
        // has an array to scan.
        PropertyFilter[] filters = getFilters(className);
        
        // Only one editor frame exists at a time; its title names the class given when it was
        // built, and later calls reuse it.
        if (fEditor == null)
        {
            MWFrame frame = new MWFrame("Filter Editor: " + className);
            
            fEditor = new FilterEditor(this, frame);
            frame.add(fEditor, BorderLayout.CENTER);
            frame.addWindowListener(new MWWindowActivater(fEditor));
            
            if (fEditorLocation == null)
            {
                Dimension d = fEditor.getPreferredSize();
                Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();

                frame.setContentSize(d);
                // Centers the frame: on a 1280x1024 screen with a 400x300 editor, the top-left
                // corner lands at (440, 362).
                frame.setLocation((sd.width-d.width)/2,(sd.height-d.height)/2);
            }
            else
                frame.setBounds(fEditorLocation);
        }
        
        if (filterName == null)
        {
            //make it untitled
            if (fUntitledCount == 0)
                filterName = "untitled";
            else
                filterName = "untitled " + String.valueOf(fUntitledCount);
            // Names run untitled, untitled 1, untitled 2: the counter is read before it is
            // incremented, so the second call gets 1.
            fUntitledCount++;
        }
        else
        {
            //search for the index of the name in the filters
            int i = 0;
            for (i = 0; i < filters.length; i++)
            {
                // The first filter with an equal name wins; if none matches, i ends at
                // filters.length and the index stays NEW_FILTER, so the editor opens a new filter
                // under the given name.
                if (filterName.equals(filters[i].getName()))
                    break;
            }
            
            if (i < filters.length)
                filterIndex = i;
        }
        
        // A new filter reaches the editor as class and name only; an existing one goes with its
        // position in the class's list.
        if (filterIndex == NEW_FILTER)
            fEditor.setEditFilter(className, filterName, NEW_FILTER);
        else
            fEditor.setEditFilter(filters[filterIndex], filterIndex);

        fEditor.makeActive();
    }
    
    /***************************************************/
    /** Manages and notifies listeners about events.  **/
    /***************************************************/    
    public void addFilterManagerListener(FilterManagerListener l)
    {
        // indexOf compares with equals, so a listener equal to one already registered is not added
        // again.
        int idx = fFilterManagerListeners.indexOf(l);
        //make sure it is not already in the list
        if (idx == -1)
            fFilterManagerListeners.addElement(l);
    }
    
    public void removeFilterManagerListener(FilterManagerListener l)
    {
        int idx = fFilterManagerListeners.indexOf(l);
        if (idx != -1)
            fFilterManagerListeners.removeElement(l);        
    }
    
    /**
     * Iterates over a clone of the listener vector, so a listener that adds or removes listeners
     * during dispatch does not disturb this loop; event types outside 0 to 3 reach no listener.
     */
    private void fireFilterManagerEvent(FilterManagerEvent e)
    {
        //make a copy of the list of listeners, a listener might want to
        //remove themselves or another one
        Vector evtList = (Vector)fFilterManagerListeners.clone();
        for (int i = 0; i < evtList.size(); i++)
        {
            FilterManagerListener l = (FilterManagerListener)evtList.elementAt(i);
            switch (e.getEventType())
            {
                case 0:
                    l.filterAdded(e);
                    break;
                case 1:
                    l.filterRemoved(e);
                    break;
                case 2:
                    l.filterSelected(e);
                    break;
                case 3:
                    l.filterChanged(e);
                    break;
                default:
                    ;
            }
        }        
    }

    /********************************************/
    /** Load the stored filters                **/
    /********************************************/    
    private void loadStoredFilters()
    {
        loadDefaultFilters();
        loadCustomFilters();
    }

    private void loadDefaultFilters()
    {
    }
    
    private void loadCustomFilters()
    {
    }
}
