package com.mathworks.ide.filtermgr;

import java.util.Vector;

/**
 * The filters of one class, in order, with the index of the active one (-1 for none).
 */
class FilterList
{
    private Vector fFilters = new Vector();
    private int fActive = -1;

    PropertyFilter[] getFilters()
    {
        PropertyFilter[] filters = new PropertyFilter[fFilters.size()];
        fFilters.copyInto(filters);
        return filters;
    }

    /** The filter at index, or null when there is none. */
    PropertyFilter getFilter(int index)
    {
        return (index >= 0 && index < fFilters.size()) ? (PropertyFilter)fFilters.elementAt(index) : null;
    }

    /** The index of the filter, or of the first filter with its name; -1 if neither is here. */
    int getFilterIndex(PropertyFilter filter)
    {
        int index = fFilters.indexOf(filter);
        for (int i = 0; index == -1 && i < fFilters.size(); i++) {
            if (((PropertyFilter)fFilters.elementAt(i)).getName().equals(filter.getName()))
                index = i;
        }
        return index;
    }

    void addFilter(PropertyFilter filter)
    {
        fFilters.addElement(filter);
    }

    void setFilterAt(PropertyFilter filter, int index)
    {
        fFilters.setElementAt(filter, index);
    }

    /** Removes the filter; the active index follows the filters after it. */
    void removeFilter(int index)
    {
        fFilters.removeElementAt(index);
        if (fActive == index)
            fActive = -1;
        else if (fActive > index)
            fActive--;
    }

    PropertyFilter getActiveFilter()
    {
        return getFilter(fActive);
    }

    int getActiveFilterIndex()
    {
        return fActive;
    }

    void setActiveFilter(int index)
    {
        fActive = index;
    }
}
