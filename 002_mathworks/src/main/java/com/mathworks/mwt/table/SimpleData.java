package com.mathworks.mwt.table;

/**
 * <code>SimpleData</code> is a simple 2D array implementation of a
 * table data.
 *
 * @see TableData
 */
public class SimpleData extends TableData
{
    /**
     * Cells are stored row-major in fData: cell (row, col) sits at row * fWidth + col, so
     * fData.length is always fWidth * fHeight.
     */
    private int fWidth;
    private int fHeight;
    private Object[] fData;

    private static final int NO_INDEX = -1;

    /**
     * Constructor
     */
    public SimpleData(int width, int height)
    {
        fWidth = width;
        fHeight = height;

        // Allocate the data
        fData = new Object[width*height];
    }

    /**
     * Get data at (row, col)
     */
    public Object getData(int row, int col)
    {
        int index = getIndex(row, col);
        // A cell outside the grid reads as null, the same as a cell that was never set.
        return index != NO_INDEX ? fData[index] : null;
    }

    /**
     * Set data at (row, col)
     */
    public void setData(int row, int col, Object data)
    {
        // Attempt to retrieve the index.  If it exists then set
        // the data.

        int index = getIndex(row, col);
        // An out-of-range cell is ignored, but the changed event below still fires for it.
        if (index != NO_INDEX)
            fData[index] = data;

        // Fire the table data changed event
        fireDataChangedEvent(row, col);
    }

    /**
     * Set data on a port
     */
    public void setPort(Object object, int row, int col, int rspan, int cspan)
    {
          // This implementation does not handle ports
    }

    /**
     * Get width
     */
    public int getWidth()
    {
        return fWidth;
    }

    /**
     * Set width
     */
    public void setWidth(int newWidth)
    {
        // Zero and negative widths are rejected here, while setHeight accepts a height of 0.
        if (newWidth <= 0 || newWidth == fWidth) return;

        // Fire the start batch event (type 4) - indicates that widgets
        // should ignore the data changing
        fireDataEvent(new TableDataEvent(4));

        // Copy over the data
        int newDataLength = newWidth * fHeight;
        Object[] newData = new Object[newDataLength];
        // Each row copies the narrower of the two widths. For example, widening 3 to 5 copies 3
        // cells per row, and the old row 1 moves from offset 3 to offset 5, leaving columns 3 and
        // 4 null. Narrowing drops the trailing columns.
        int cpyWidth = Math.min(newWidth, fWidth);
        int src = 0;
        int dst = 0;
        for (int i = 0; i < fHeight; i++)
        {
            System.arraycopy(fData, src, newData, dst, cpyWidth);
            src += fWidth;
            dst += newWidth;
        }
        fData = newData;

        // The loop above steps by the old width, so fWidth may only change after the copy.
        fWidth = newWidth;

        // Fire the finish batch event - indicates that widgets
        // should pay attention to the data changing

        fireDataEvent(new TableDataEvent(fWidth, fHeight));
    }

    /**
     * Get height
     */
    public int getHeight()
    {
        return fHeight;
    }

    /**
     * Set height
     */
    public void setHeight(int height)
    {
        // This public form fires only the batch start and finish events, with no rows added or
        // removed event.
        setHeight(height, false);
    }

    /**
     * Set the height and fire data events if necessary
     */
    private void setHeight(int newHeight, boolean fireEvent)
    {
        // A height of 0 is allowed and empties the table. Negative or unchanged heights do
        // nothing, not even batch events.
        if (newHeight < 0 || newHeight == fHeight) return;

        // Fire the start batch event (type 4) - indicates that the
        // widgets should ignore the data changing

        fireDataEvent(new TableDataEvent(4));

        // Copy the old data into the new array

        Object[] newData = new Object[fWidth*newHeight];
        // Rows are contiguous in row-major order, so one prefix copy keeps every surviving row in
        // place. Growing leaves the new bottom rows null, and shrinking cuts rows off the bottom.
        int cpyLen = Math.min(fData.length, newData.length);
        System.arraycopy(fData, 0, newData, 0, cpyLen);

        // Swap the arrays and determine length difference

        int lengthDiff = newHeight - fHeight;
        fHeight = newHeight;
        fData = newData;

        // Fire rows added (2) / removed (3) event that will force the
        // widgets to pay attention to the data changing

        if (fireEvent)
        {
            // The event carries the first affected row and the absolute size of the change.
            int start = Math.min(fHeight, fHeight - lengthDiff);
            int event = 2;
            if (lengthDiff < 0)
            {
                event = 3;
                lengthDiff = -lengthDiff;
            }
            fireDataEvent(new TableDataEvent(event, start, lengthDiff));
        }

        // Fire the finish batch event - goes through so the
        // widgets will reformat everything properly
        fireDataEvent(new TableDataEvent(fWidth, fHeight));
    }

    /**
     * Add row
     *
     * @param  row  0 for top, (height-1) for bottom
     * @param  count number of rows to add
     */
    public void addRows(int row, int count)
    {
        // Any row outside 0..fHeight-1, including -1 and fHeight, appends the rows at the bottom
        // through setHeight. An empty table always takes that path.
        if (row > -1 && row < fHeight)
        {
            // Fire the start batch event (type 4) - indicates that the
            // widgets should ignore the data changing

            fireDataEvent(new TableDataEvent(4));

            // Do the copying
            int newHeight = fHeight + count;
            Object[] newData = new Object[fWidth * newHeight];

            // Copy from 0 to the current row and into (row + count)
            // because the rows we are inserting before are now at
            // a new place.
            int copyLen = (fHeight - row) * fWidth;
            // For example, with width 3 and height 4, inserting 2 rows at row 1 gives copyFrom 3,
            // copyTo 9 and copyLen 9. Old rows 1 to 3 land in rows 3 to 5, and rows 1 and 2 stay
            // null.
            int copyFrom = row * fWidth;
            int copyTo = copyFrom + count * fWidth;
            if (row > 0)
            {
                int length = row * fWidth;
                System.arraycopy(fData, 0, newData, 0, length);
            }

            // Copy into the new place
            System.arraycopy(fData, copyFrom, newData, copyTo, copyLen);

            // Update things
            fData = newData;
            fHeight = newHeight;

            // Rows added event (type 2)
            fireDataEvent(new TableDataEvent(2,
                                             row,
                                             count));
            // Fire the finish batch event - pays attention to
            // row addition
            fireDataEvent(new TableDataEvent(fWidth, fHeight));
        }
        else
            setHeight(fHeight + count, true);
    }

    /**
     * Add column
     *
     * @param  col  0 for left, (width-1) for right
     * @param  count number of columns to add
     */
    public void addColumns(int col, int count)
    {
        // A col outside 0..fWidth-1 appends columns on the right through setWidth.
        if (col > -1 && col < fWidth)
        {
            // Fire the start batch event (type 4) - indicates that the
            // widgets should ignore the data changing

            fireDataEvent(new TableDataEvent(4));

            // Do the copying
            int newWidth = fWidth + count;
            Object[] newData = new Object[newWidth * fHeight];

            // Copy from 0 to the current col and into (col + count)
            // because the cols we are inserting before are now at
            // a new place.
            int copyLen = (fWidth - col);
            // For example, with width 3, inserting 2 columns at col 1 copies col 0 in place, then
            // moves the 2 cells at cols 1 and 2 to cols 3 and 4 of each 5-wide row.
            int srcFrom = col;
            int copyTo = col + count;
            for (int i=0; i < fHeight; i++)
            {
                if (col > 0)
                    System.arraycopy(fData,
                                     i*fWidth,
                                     newData,
                                     i*newWidth,
                                     col);

                // Copy into the new place
                System.arraycopy(fData,
                                 i*fWidth + srcFrom,
                                 newData,
                                 i*newWidth + copyTo,
                                 copyLen);
            }
            // Update things
            fData = newData;
            // Unlike addRows, no type-specific event fires here, only the batch start and finish.
            fWidth = newWidth;

            // Fire the finish batch event - pays attention to
            // column addition
            fireDataEvent(new TableDataEvent(fWidth, fHeight));
        }
        else
            setWidth(fWidth + count);
    }

    /**
     * Remove row
     *
     * @param  row  0 for top, (height-1) for bottom
     * @param  count number of rows to remove
     */
    public void removeRows(int row, int count)
    {
        // A start row outside the table is ignored without any event.
        if (row < 0 || row >= fHeight) return;

        // A removal that reaches the last row just truncates. For example, removeRows(3, 10) on
        // height 5 becomes setHeight(3), which also fires the rows removed event. row + count ==
        // fHeight takes this path too.
        if (row + count >= fHeight)
        {
            setHeight(row, true);
            return;
        }

        // Fire the start batch event (type 4) - indicates that the
        // widgets should ignore the data changing

        fireDataEvent(new TableDataEvent(4));

        int newHeight = fHeight - count;
        Object[] newData = new Object[fWidth * newHeight];

        // Copy from 0 to the current row and into (row - count) because
        // the rows we are removing before are now at a new location
        int copyLen = (newHeight - row) * fWidth;
        int copyFrom = (row + count) * fWidth;
        int copyTo = copyFrom - count * fWidth;
        if (row > 0)
            System.arraycopy(fData, 0, newData, 0, row * fWidth);

        // Copy into the new place
        System.arraycopy(fData, copyFrom, newData, copyTo, copyLen);

        // Update things
        fData = newData;
        fHeight = newHeight;

        // Fire the rows removed event (type 3) - forces widgets to
        // pay attention to data change
        fireDataEvent(new TableDataEvent(3,
                                         row,
                                         count));

        // Fire the finish batch event - pays attention to
        // row removal
        fireDataEvent(new TableDataEvent(fWidth, fHeight));
    }

    /**
     * Remove column
     *
     * @param  col  0 for left, (width-1) for right
     * @param  count number of columns to remove
     */
    public void removeColumns(int col, int count)
    {
        if (col < 0 || col >= fWidth) return;

        // A removal that reaches the last column truncates the width to col through setWidth.
        if (col + count >= fWidth)
        {
            setWidth(col);
            return;
        }

        // Fire the start batch event (type 4) - indicates that the
        // widgets should ignore the data changing

        fireDataEvent(new TableDataEvent(4));

        int newWidth = fWidth - count;
        Object[] newData = new Object[newWidth * fHeight];

        // Copy from 0 to the current col and into (col - count) because
        // the cols we are removing before are now at a new location
        int copyLen = newWidth - col;
        int srcFrom = col + count;
        int copyTo = col;

        for (int i=0; i < fHeight; i++)
        {
            if (col > 0)
                System.arraycopy(fData,
                                 i*fWidth,
                                 newData,
                                 i*newWidth,
                                 col);

            // Copy into the new place
            System.arraycopy(fData,
                             i*fWidth + srcFrom,
                             newData,
                             i*newWidth + copyTo,
                             copyLen);
        }
        // Update things
        fData = newData;
        fWidth = newWidth;

        // Fire the finish batch event - pays attention to
        // column removal
        fireDataEvent(new TableDataEvent(fWidth, fHeight));
    }

    /**
     * Get index, which is equal to width * row + col
     *
     * @returns -1 if index is out of bounds.
     */
    private int getIndex(int row, int col)
    {
        int index = NO_INDEX;

        // Both coordinates must fall inside the current grid. Otherwise NO_INDEX comes back and
        // callers skip the array access.
        if (row >= 0 && row < fHeight)
        {
            if (col >= 0 && col < fWidth)
                index = row * fWidth + col;
        }
        return index;
    }
}
