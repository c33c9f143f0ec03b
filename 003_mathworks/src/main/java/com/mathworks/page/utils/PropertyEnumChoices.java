package com.mathworks.page.utils;

import com.mathworks.hg.types.HGHandle;

/**
 * For each property of a set of graphics objects, the values it can take ({"on","off"} for
 * Visible); a property with free values has an empty list. Filled from Matlab like a
 * PropertyPair, with the "jgetenums" command of jpropeditutils.
 */
public class PropertyEnumChoices extends PropertyPair
{
    public PropertyEnumChoices()
    {
        super();
    }

    public PropertyEnumChoices(HGHandle[] handles)
    {
        super(handles);
    }

    protected String getPopulateCommand()
    {
        return "jgetenums";
    }

    /**
     * The values the property can take; an empty array when it has none or is not known.
     */
    public Object[] getOptionValues(String property)
    {
        if (!containsProperty(property))
            return new Object[0];
        Object values = getValue(property);
        if (values instanceof Object[])
            return (Object[]) values;
        return new Object[0];
    }
}
