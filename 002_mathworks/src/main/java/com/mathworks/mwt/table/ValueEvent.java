/*
 * Describes a change to one Table cell, carrying the source table, the row, the column and the
 * value before the change.
 */
package com.mathworks.mwt.table;

public class ValueEvent
{
    public static final int VALUE_CHANGED = 0;

    public ValueEvent( Table source, int row, int col, Object previousVal )
    {
        fTable = source;
        fRow = row;
        fCol = col;
        fPreviousValue = previousVal;
    }

    private int fId;
    private Table fTable;
    private int fRow;
    private int fCol;
    private Object fPreviousValue;

    /**
     * fId is not set by the constructor, so this returns 0, which equals VALUE_CHANGED.
     */
    public int getEventType()
    {
        return fId;
    }

    public Table getSource()
    {
        return fTable;
    }

    public int getRow()
    {
        return fRow;
    }

    public int getColumn()
    {
        return fCol;
    }

    public Object getPreviousValue()
    {
        return fPreviousValue;
    }
}
