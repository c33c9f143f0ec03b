/*
 * Declares an enumeration that pairs integer values with strings and tracks a current one, using
 * NO_VALUE (-1) when none exists.
 */
package com.mathworks.mwt.table;

public interface EnumWithState {

    public static final int NO_VALUE = -1;

    void setCurrentValue(int value);

    int getCurrentValue();

    int getValue(final String str);

    int [] getAllValues();

    void setCurrentString(String value);

    String getCurrentString();

    String getString(int i);

    String [] getAllStrings();
}
