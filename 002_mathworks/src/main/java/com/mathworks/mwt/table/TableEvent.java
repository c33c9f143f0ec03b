package com.mathworks.mwt.table;

/**  Event notification for MWTable
  * 
  */

public class TableEvent {
    /**
     * Event definition that notifies that an edit sequence has succesfully been completed, resulting in a
     * new value to be stored in the TableModel.
     */
    public static final int EDIT_COMMITTED = 0;
    /**
     * Event definition that notifies that an edit sequence was canceled by the user, indicating that the
     * editing changes should be discarded.
     */
    public static final int EDIT_CANCELLED = 1;

    /**
     * Fields are set only in the constructor. The event id is not checked against EDIT_COMMITTED
     * or EDIT_CANCELLED.
     */
    private int fId;
    private Table fSource;
    private int fRow;
    private int fCol;
    /**
     * May be null when the previous value is unknown.
     */
    private Object fPreviousValue;

    /**
     * Constructor for TableEvent.
     * @param source The table that sent the TableEvent.
     * @param eventid The ID of the event, such as {@link #EDIT_COMMITTED}.
     * @param row The row at which the edit occured.
     * @param col The column at which the edit occured.
     * @param oldval The old (previous) value of the edit operation.
     * @see TableEvent
     */
    public TableEvent(Table source, int eventid, int row, int col, Object oldval) {
        // Stores the arguments as given, with no range or null checks.
        fId = eventid;
        fSource = source;
        fRow = row;
        fCol = col;
        fPreviousValue = oldval;
    }

    /**
     * Method to get the ID of the TableEvent.
     * @see TableEvent
     * @see #EDIT_COMMITTED
     * @see #EDIT_CANCELLED
     * @return Event ID
     */
    public int getEventType() {
        // Is EDIT_COMMITTED or EDIT_CANCELLED only if the constructor was given one of them.
        return fId;
    }

    /**
     * Method to get the table that originated the TableEvent.
     * @see TableEvent
     * @return Table
     */
    public Table getSource() {
        return fSource;
    }

    /**
     * Method to get the row of the cell that generated the event.
     * @see TableEvent
     * @return row of cell
     */
    public int getRow() {
        return fRow;
    }

    /**
     * Method to get the column of the cell that generated the event.
     * @see TableEvent
     * @return column of cell
     */
    public int getColumn() {
        return fCol;
    }

    /**
     * Method to get the previous (old) value of the cell, e.g. the value of the cell before the
     * editing operation, or null if this information is not available.
     * @see TableEvent
     * @return the old value of the cell
     */
    public Object getPreviousValue() {
        return fPreviousValue;
    }
}
