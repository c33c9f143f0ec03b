package com.mathworks.ide.filtermgr;

import java.util.EventObject;

/**
 * A change of the filters of a FilterManager. The type is 0 added, 1 removed, 2 selected (made
 * active) or 3 changed; the filter is the one concerned.
 */
public class FilterManagerEvent extends EventObject
{
    private int fEventType;
    private PropertyFilter fFilter;

    public FilterManagerEvent(FilterManager source, int eventType, PropertyFilter filter)
    {
        super(source);
        fEventType = eventType;
        fFilter = filter;
    }

    public int getEventType()
    {
        return fEventType;
    }

    public PropertyFilter getFilter()
    {
        return fFilter;
    }
}
