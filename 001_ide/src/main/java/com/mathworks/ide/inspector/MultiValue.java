package com.mathworks.ide.inspector;

/**
 * The value of a property over several inspected objects: the common value, or mixed when the
 * objects disagree.
 */
class MultiValue
{
    private Object fValue;
    private boolean fMixed;

    MultiValue(Object value, boolean mixed)
    {
        fValue = value;
        fMixed = mixed;
    }

    Object getValue()
    {
        return fValue;
    }

    boolean isMixed()
    {
        return fMixed;
    }
}
