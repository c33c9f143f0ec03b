/*
 * Tracks one current integer chosen from a set of value/name pairs, and translates between values
 * and names. Every lookup goes through getEnumPairs, so a subclass may override it instead of
 * passing pairs to the constructor. The current value starts unset (-1) and falls back to the
 * first pair's value when it is read.
 */
package com.mathworks.mwt.table;

import com.mathworks.beans.EnumPair;

/**
 * <code>StaticEnumWithState</code> allows you to pass in a static array of
 * value/string pairs.
 *
 */
public abstract class StaticEnumWithState implements EnumWithState
{
    /**
     * -1 marks that no value has been chosen yet; getCurrentValue replaces it lazily.
     */
    private int fValue = -1;
    private EnumPair[] fItems;

    public StaticEnumWithState()
    {
    }

    public StaticEnumWithState(EnumPair[] pairs)
    {
        fItems = pairs;
    }

    public EnumPair[] getEnumPairs()
    {
        return fItems;
    }

    /**
     * Only values that map to a name are accepted; any other value leaves the current value
     * unchanged.
     */
    public void setCurrentValue(int value)
    {
        if (getString(value) != null)
            fValue = value;
    }

    public int getCurrentValue()
    {
        // With pairs {(5,"a"),(7,"b")} and nothing set, this stores and returns 5; with null or
        // empty pairs it stays -1.
        if (fValue == -1)
        {
            EnumPair[] pairs = getEnumPairs();
            if (pairs != null && pairs.length > 0)
                fValue = pairs[0].getValue();
        }
        return fValue;
    }

    /**
     * Get the value from a corresponding string
     */
    public int getValue(String name)
    {
        boolean found = false;
        int index = 0;
        EnumPair[] pairs = getEnumPairs();

        if (name != null && pairs != null)
        {
            while (index < pairs.length && !found)
            {
                // The post-increment moves index past the match before the loop stops, hence index
                // - 1 below.
                found = name.equals(pairs[index++].getName());
            }
        }

        return found ? pairs[index - 1].getValue() : -1;
    }

    /**
     * Get all of the valid values.
     */
    public int[] getAllValues()
    {
        EnumPair[] pairs = getEnumPairs();

        int[] values = null;
        if (pairs != null)
        {
            values = new int[pairs.length];
            for (int i=0; i < pairs.length; i++)
                values[i] = pairs[i].getValue();
        }

        return values;
    }

    public void setCurrentString(String name)
    {
        // A null or unknown name gives -1 from getValue and is ignored.
        int value = getValue(name);
        if (value != -1)
            fValue = value;
    }

    public String getCurrentString()
    {
        return getString(getCurrentValue());
    }

    /**
     * Returns the name of the first pair with this value, or null if none matches or there are no
     * pairs.
     */
    public String getString(int value)
    {
        String name = null;
        EnumPair[] pairs = getEnumPairs();

        if (pairs != null)
        {
            for (int index = 0; index < pairs.length; index++)
            {
                if (pairs[index].getValue() == value)
                    return pairs[index].getName();
            }
        }
        return name;
    }

    /**
     * Get all of the strings in a String array
     */
    public String[] getAllStrings()
    {
        EnumPair[] pairs = getEnumPairs();

        String[] strings = null;
        if (pairs != null)
        {
            strings = new String[pairs.length];
            for (int i=0; i < pairs.length; i++)
                strings[i] = pairs[i].getName();
        }

        return strings;
    }
}
