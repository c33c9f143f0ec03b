package com.mathworks.beans;

/**
 * One entry of an enumerated bean property: the name shown for it and its value (an Integer,
 * or a Boolean for on/off properties).
 */
public class EnumPair
{
    private String fName;
    private Object fValue;

    public EnumPair(String name, int value)
    {
        this(name, new Integer(value));
    }

    public EnumPair(String name, Object value)
    {
        fName = name;
        fValue = value;
    }

    public String getName()
    {
        return fName;
    }

    /**
     * The value as an int; a Boolean value counts as 1 for true and 0 for false.
     */
    public int getValue()
    {
        if (fValue instanceof Boolean)
            return ((Boolean) fValue).booleanValue() ? 1 : 0;
        return ((Number) fValue).intValue();
    }
}
