package com.mathworks.util;

/**
 * An int held in an object. The keys that IntHashtable.keys() hands out are of this type.
 */
public class MutableInt {
    private int fValue;

    public MutableInt(int value) {
        fValue = value;
    }

    public int getValue() {
        return fValue;
    }

    public void setValue(int value) {
        fValue = value;
    }

    public boolean equals(Object o) {
        return (o instanceof MutableInt) && ((MutableInt) o).fValue == fValue;
    }

    public int hashCode() {
        return fValue;
    }
}
