/*
 * Presents a chosen list of another table's columns as a table of its own: subset column i reads
 * and writes column colMap[i] of the wrapped data, while rows are shared one to one. Its width is
 * always the length of the map, so column resizing calls do nothing, whereas height changes and
 * row inserts and removals pass straight to the wrapped data. The constructor registers the subset
 * as a listener on that data. Each event it receives goes through forwardEvent, which fires a copy
 * translated into subset coordinates to the subset's own listeners when one applies.
 */
package com.mathworks.mwt.table;

import java.awt.Rectangle;

public class TableColumnSubset extends TableData implements TableDataListener {
    private TableData fFullData;
    /**
     * Entry i is the wrapped column shown as subset column i.
     */
    private int[] fColMap;

    public TableColumnSubset(TableData tableData, int[] colMap) {
        this.fFullData = tableData;
        this.fColMap = colMap;
        tableData.addDataListener(this);
    }

    public Object getData(int row, int col) {
        Object object = null;
        // Columns outside the map yield null, and row bounds are left to the wrapped data.
        if (col >= 0 && col < this.fColMap.length) {
            object = this.fFullData.getData(row, this.fColMap[col]);
        }
        return object;
    }

    public void setData(int row, int col, Object object) {
        if (col >= 0 && col < this.fColMap.length) {
            this.fFullData.setData(row, this.fColMap[col], object);
        }
    }

    public void setPort(Object object, int x, int y, int width, int height) {
    }

    public int getWidth() {
        return this.fColMap.length;
    }

    public void setWidth(int width) {
    }

    public int getHeight() {
        return this.fFullData.getHeight();
    }

    public void setHeight(int height) {
        this.fFullData.setHeight(height);
    }

    public void addRows(int row, int count) {
        this.fFullData.addRows(row, count);
    }

    public void addColumns(int col, int count) {
    }

    public void removeRows(int row, int count) {
        this.fFullData.removeRows(row, count);
    }

    public void removeColumns(int col, int count) {
    }

    public void dataChanged(TableDataEvent tableDataEvent) {
        this.forwardEvent(tableDataEvent);
    }

    public void dataBoundsChanging(TableDataEvent tableDataEvent) {
        this.forwardEvent(tableDataEvent);
    }

    public void dataBoundsChanged(TableDataEvent tableDataEvent) {
        this.forwardEvent(tableDataEvent);
    }

    public void rowsAdded(TableDataEvent tableDataEvent) {
        this.forwardEvent(tableDataEvent);
    }

    public void rowsRemoved(TableDataEvent tableDataEvent) {
        this.forwardEvent(tableDataEvent);
    }

    // Translates an event of the full data into the column space of this subset.
    private void forwardEvent(TableDataEvent fullEvent) {
        TableDataEvent colEvent = null;
        // For a change event, the wrapped column range [x, x + width) is mapped back by scanning
        // the map for the lowest and highest subset columns that fall inside it.
        if (fullEvent.getEventType() == 0) {
            Rectangle bnds = fullEvent.getChangeBounds();
            int minCol = Integer.MAX_VALUE;
            int maxCol = -1;
            int startCol = bnds.x;
            int endCol = bnds.x + bnds.width;
            int col = 0;
            while (col < this.fColMap.length) {
                if (this.fColMap[col] >= startCol && this.fColMap[col] < endCol) {
                    if (col < minCol) {
                        minCol = col;
                    }
                    if (col > maxCol) {
                        maxCol = col;
                    }
                    // A one-column change stops at the first subset column mapped to that column.
                    if (bnds.width == 1) break;
                }
                ++col;
            }
            if (maxCol != -1) {
                // The reported span runs from minCol to maxCol and may cover subset columns
                // between them that map outside the change: with colMap {4, 1, 7} and a change at
                // x 1 with width 4, subset columns 0 and 1 match, giving x 0 and width 2; no match
                // means no event.
                colEvent = new TableDataEvent(minCol, bnds.y, maxCol - minCol + 1, bnds.height);
            }
        } else if (fullEvent.getEventType() == 1) {
            // A bounds event is rebuilt with the subset's width and the wrapped height.
            colEvent = new TableDataEvent(this.fColMap.length, fullEvent.getDataBounds().height);
        } else {
            // Any other event is copied unchanged from its type, index and count.
            colEvent = new TableDataEvent(fullEvent.getEventType(), fullEvent.getIndex(), fullEvent.getCount());
        }
        if (colEvent != null) {
            this.fireDataEvent(colEvent);
        }
    }
}
