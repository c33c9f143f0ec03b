package com.mathworks.ide.filtermgr;

import java.util.Vector;

/**
 * A named subset of the properties of a class: the property names it lets through.
 */
public class PropertyFilter
{
    private String fClassName;
    private String fName;
    private Vector fEntries;

    public PropertyFilter(String className, String name)
    {
        fClassName = className;
        fName = name;
        fEntries = new Vector();
    }

    /** A copy with its own list of entries. */
    public PropertyFilter(PropertyFilter filter)
    {
        fClassName = filter.fClassName;
        fName = filter.fName;
        fEntries = (Vector)filter.fEntries.clone();
    }

    public String getClassName()
    {
        return fClassName;
    }

    public String getName()
    {
        return fName;
    }

    public void setName(String name)
    {
        fName = name;
    }

    /** Lets the property through; a name already in the filter is not added twice. */
    public void add(String propertyName)
    {
        if (!fEntries.contains(propertyName))
            fEntries.addElement(propertyName);
    }

    public void remove(String propertyName)
    {
        fEntries.removeElement(propertyName);
    }

    public boolean contains(String propertyName)
    {
        return fEntries.contains(propertyName);
    }

    public String[] getEntries()
    {
        String[] entries = new String[fEntries.size()];
        fEntries.copyInto(entries);
        return entries;
    }
}
