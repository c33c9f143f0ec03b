package com.mathworks.mwt.table;

import com.mathworks.util.IntHashtable;

//  ========================================================================  //
/**
 * Contains the Table options specific to column headers.
 */
public class OptionsColumn extends Options {

    private IntHashtable fMinWidths;

    //==========================================================================

    OptionsColumn(Table table) {
        super(table);
        // Column headers default to letters, replacing the 0-based default from Options.
        setAutoLabel(Options.LETTER);
    }

    /**
     * Same as <CODE>getHeaderSize()</CODE>. If no preferred height has been
     * set and the column header is visible, the result will be the height of
     * a preferred-size generic table cell. If this header is not visible, the
     * result will be 0.
     */
    public int getHeaderHeight() {

        int h = getHeaderSize();
        Table table = getTable();

        // A hidden header reports 0 even if a size was set, so no space is reserved for it.
        if (isHeaderVisible() == false) {           // Header not visible
            h = 0;
        } else if (table != null && h == -1) {   // Header visible
            h = table.getPreferredCellSize().height;
        }
        return h;
    }

    /**
     * Same as <CODE>setHeaderSize( int )</CODE>.
     */
    public void setHeaderHeight(int height) {
        setHeaderSize(height);
    }

    /**
     * Same as <CODE>getDefaultSize()</CODE>. If no preferred width has been
     * set, the result will be the width of a preferred-size generic table
     * cell.
     */
    public int getDefaultWidth() {

        int w = getDefaultSize();
        Table table = getTable();

        // Without a table, an unset width is returned as -1.
        if (table != null && w == -1) {
            w = table.getPreferredCellSize().width;
        }
        return w;
    }

    /**
     * Same as <CODE>setDefaultSize( int )</CODE>.
     */
    public void setDefaultWidth(int width) {
        setDefaultSize(width);
    }


    /**
     * Returns the preferred minimum width of the specified column.  The
     * default is 10.
     */
    public int getMinWidth(int col) {
        int minWidth = 10; // Default value
        if (fMinWidths != null) {
            Integer width = (Integer)fMinWidths.get(col);
            if (width != null) minWidth = width.intValue();
        }
        return minWidth;
    }

    /**
     * Sets the preferred minimum width of the specified column.
     */
    public void setMinWidth(int col, int width) {
        if (col >= 0) {
            if (fMinWidths == null) {
                // Created on first use. Columns without an entry report 10.
                fMinWidths = new IntHashtable(37);
            }
            // A negative column is ignored. remove then put replaces any earlier value.
            fMinWidths.remove(col);
            fMinWidths.put(col, new Integer(width));
        }
    }
}
