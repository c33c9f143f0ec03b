/*
 * Keeps a grid of cell objects in one row-major array and lets callers read, write and resize it
 * by rows or columns. Cell (row, col) lives at row * fWidth + col, so every resize allocates a
 * fresh array and copies the surviving cells to their new offsets, leaving new cells null. Each
 * structural change that goes ahead fires a type-4 event before the array is replaced and a bounds
 * event with the new width and height after it; row inserts and removals also fire a row event
 * between the two. Every method that changes state runs under the instance lock, while getData and
 * the size getters take no lock.
 */
package com.mathworks.mwt.table;

public class SimpleData extends TableData {
    /**
     * Value getIndex yields for a cell outside the grid.
     */
    private static final int NO_INDEX = -1;
    private int fWidth;
    private int fHeight;
    /**
     * Row-major cell storage of length fWidth * fHeight; cell (2, 1) in a 3-column grid sits at 2
     * * 3 + 1 = 7.
     */
    private Object[] fData;

    public SimpleData(int numCols, int numRows) {
        this.fWidth = numCols;
        this.fHeight = numRows;
        this.fData = new Object[this.fWidth * this.fHeight];
    }

    /**
     * Returns null both for an empty cell and for coordinates outside the grid, so callers cannot
     * tell the two apart.
     */
    public Object getData(int row, int col) {
        Object object = null;
        int index = this.getIndex(row, col);
        if (index != -1) {
            object = this.fData[index];
        }
        return object;
    }

    public synchronized void setData(int row, int col, Object object) {
        int index = this.getIndex(row, col);
        if (index != -1) {
            this.fData[index] = object;
        }
        this.fireDataChangedEvent(row, col);
    }

    public void setPort(Object object, int x, int y, int width, int height) {
    }

    public int getWidth() {
        return this.fWidth;
    }

    public synchronized void setWidth(int width) {
        // Zero or negative widths are ignored, as is a width equal to the current one, and no
        // events fire in those cases.
        if (width <= 0 || width == this.fWidth) {
            return;
        }
        this.fireDataEvent(new TableDataEvent(4));
        Object[] newData = new Object[width * this.fHeight];
        // Each row keeps its first min(old, new) cells; going from 3 to 5 columns over 2 rows, the
        // loop copies 3 cells from offsets 0 and 3 to offsets 0 and 5, leaving columns 3 and 4
        // null.
        int copyCount = Math.min(width, this.fWidth);
        int srcPos = 0;
        int dstPos = 0;
        int row = 0;
        while (row < this.fHeight) {
            System.arraycopy(this.fData, srcPos, newData, dstPos, copyCount);
            srcPos += this.fWidth;
            dstPos += width;
            ++row;
        }
        this.fData = newData;
        this.fWidth = width;
        this.fireDataEvent(new TableDataEvent(this.fWidth, this.fHeight));
    }

    public int getHeight() {
        return this.fHeight;
    }

    public void setHeight(int height) {
        this.setHeight(height, false);
    }

    private synchronized void setHeight(int height, boolean notifyRows) {
        // Unlike setWidth, a height of zero is accepted and empties the table.
        if (height < 0 || height == this.fHeight) {
            return;
        }
        this.fireDataEvent(new TableDataEvent(4));
        int delta = height - this.fHeight;
        Object[] newData = new Object[this.fWidth * height];
        // Rows are contiguous in row-major order, so one prefix copy keeps every surviving row:
        // growing leaves the extra rows null, and shrinking drops the trailing ones.
        System.arraycopy(this.fData, 0, newData, 0, Math.min(this.fData.length, newData.length));
        this.fData = newData;
        this.fHeight = height;
        if (notifyRows) {
            // 2 = rows added, 3 = rows removed
            int eventType = 2;
            if (delta < 0) {
                eventType = 3;
                delta = - delta;
            }
            // The row event points at the first added or removed row: growing from 5 to 8 gives
            // type 2, index 5, count 3, and shrinking from 8 to 6 gives type 3, index 6, count 2.
            this.fireDataEvent(new TableDataEvent(eventType, eventType == 2 ? height - delta : height, delta));
        }
        this.fireDataEvent(new TableDataEvent(this.fWidth, this.fHeight));
    }

    public synchronized void addRows(int row, int count) {
        // A row outside the table appends count rows at the end through setHeight, which fires its
        // own events, including the rows-added event.
        if (row <= -1 || row >= this.fHeight) {
            this.setHeight(this.fHeight + count, true);
            return;
        }
        this.fireDataEvent(new TableDataEvent(4));
        int newHeight = this.fHeight + count;
        Object[] newData = new Object[this.fWidth * newHeight];
        // With 2 columns, 3 rows, row 1 and count 2: tailSize is 4, insertPos 2 and insertSize 4,
        // so cells 0-1 stay put, cells 2-5 move to 6-9, and cells 2-5 of the new array stay null.
        int tailSize = (this.fHeight - row) * this.fWidth;
        int insertPos = row * this.fWidth;
        int insertSize = count * this.fWidth;
        if (row > 0) {
            System.arraycopy(this.fData, 0, newData, 0, row * this.fWidth);
        }
        System.arraycopy(this.fData, insertPos, newData, insertPos + insertSize, tailSize);
        this.fData = newData;
        this.fHeight = newHeight;
        this.fireDataEvent(new TableDataEvent(2, row, count));
        this.fireDataEvent(new TableDataEvent(this.fWidth, this.fHeight));
    }

    public synchronized void addColumns(int col, int count) {
        // A column outside the table appends columns through setWidth; neither path fires a
        // column-specific event, only the before and bounds events.
        if (col <= -1 || col >= this.fWidth) {
            this.setWidth(this.fWidth + count);
            return;
        }
        this.fireDataEvent(new TableDataEvent(4));
        int newWidth = this.fWidth + count;
        Object[] newData = new Object[newWidth * this.fHeight];
        int row = 0;
        while (row < this.fHeight) {
            if (col > 0) {
                System.arraycopy(this.fData, row * this.fWidth, newData, row * newWidth, col);
            }
            // In each row, the first col cells keep their offsets and the rest shift right by
            // count, leaving the inserted columns null.
            System.arraycopy(this.fData, row * this.fWidth + col, newData, row * newWidth + col + count, this.fWidth - col);
            ++row;
        }
        this.fData = newData;
        this.fWidth = newWidth;
        this.fireDataEvent(new TableDataEvent(this.fWidth, this.fHeight));
    }

    public synchronized void removeRows(int row, int count) {
        if (row < 0 || row >= this.fHeight) {
            return;
        }
        // Removing through or past the last row just truncates to row rows via setHeight, which
        // fires the rows-removed event.
        if (row + count >= this.fHeight) {
            this.setHeight(row, true);
        } else {
            this.fireDataEvent(new TableDataEvent(4));
            int newHeight = this.fHeight - count;
            Object[] newData = new Object[this.fWidth * newHeight];
            int tailSize = (newHeight - row) * this.fWidth;
            int tailPos = (row + count) * this.fWidth;
            int removeSize = count * this.fWidth;
            if (row > 0) {
                System.arraycopy(this.fData, 0, newData, 0, row * this.fWidth);
            }
            // The rows after the removed block land at row * fWidth, and tailSize counts only
            // those rows.
            System.arraycopy(this.fData, tailPos, newData, tailPos - removeSize, tailSize);
            this.fData = newData;
            this.fHeight = newHeight;
            this.fireDataEvent(new TableDataEvent(3, row, count));
            this.fireDataEvent(new TableDataEvent(this.fWidth, this.fHeight));
        }
    }

    public synchronized void removeColumns(int col, int count) {
        if (col < 0 || col >= this.fWidth) {
            return;
        }
        // A block reaching the last column truncates the table to col columns through setWidth.
        if (col + count >= this.fWidth) {
            this.setWidth(col);
        } else {
            this.fireDataEvent(new TableDataEvent(4));
            int newWidth = this.fWidth - count;
            Object[] newData = new Object[newWidth * this.fHeight];
            int row = 0;
            while (row < this.fHeight) {
                if (col > 0) {
                    System.arraycopy(this.fData, row * this.fWidth, newData, row * newWidth, col);
                }
                // In each row, the cells after the removed block are pulled left by count so they
                // sit right after the first col cells.
                System.arraycopy(this.fData, row * this.fWidth + col + count, newData, row * newWidth + col, newWidth - col);
                ++row;
            }
            this.fData = newData;
            this.fWidth = newWidth;
            this.fireDataEvent(new TableDataEvent(this.fWidth, this.fHeight));
        }
    }

    /**
     * Maps a cell to its array offset, or -1 when either coordinate is out of range.
     */
    private int getIndex(int row, int col) {
        int index = -1;
        if (row >= 0 && row < this.fHeight && col >= 0 && col < this.fWidth) {
            index = row * this.fWidth + col;
        }
        return index;
    }
}
