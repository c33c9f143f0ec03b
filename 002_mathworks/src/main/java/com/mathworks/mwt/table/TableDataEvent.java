/*
 * Event sent by TableData to its listeners. The constructor used decides which fields are filled:
 * four arguments give a DATA_CHANGED event with a changed rectangle, two give a
 * DATA_BOUNDS_CHANGED event with a new size, and three give any type with an index and count.
 */
package com.mathworks.mwt.table;

import java.awt.Dimension;
import java.awt.Rectangle;

public class TableDataEvent {

    public static final int DATA_CHANGED        	= 0;
    public static final int DATA_BOUNDS_CHANGED 	= 1;
    public static final int ROWS_ADDED          	= 2;
    public static final int ROWS_REMOVED        	= 3;
    public static final int DATA_BOUNDS_CHANGING   	= 4;

    private int fId;
    private Rectangle fChangeBounds;
    private Dimension fDataBounds;
    private int fIndex;
    private int fCount;

    public TableDataEvent(int eventType, int index, int count) {
	fId = eventType;
	fIndex = index;
	fCount = count;
    }
    
    /**
     * Arguments take the column before the row, matching Rectangle's x and y; getDataBounds
     * returns null for this event.
     */
    public TableDataEvent(int col, int row, int numColumns, int numRows) {
        fId = DATA_CHANGED;
	    fChangeBounds = new Rectangle(col, row, numColumns, numRows);
	    fDataBounds = null;
    }

    public TableDataEvent(int width, int height) {
        fId = DATA_BOUNDS_CHANGED;
	    fDataBounds = new Dimension(width, height);
	    fChangeBounds = null;
    }

    /**
     * Leaves both bounds null and the index and count at 0.
     */
    public TableDataEvent(int eventType) {
        fId = eventType;
    }

    public int getEventType() {
        return fId;
    }

    public Rectangle getChangeBounds() {
        return fChangeBounds;
    }

    public Dimension getDataBounds() {
        return fDataBounds;
    }

    public int getIndex() {
        return fIndex;
    }

    public int getCount() {
        return fCount;
    }
}
