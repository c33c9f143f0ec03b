package com.mathworks.mwt.table;

import com.mathworks.util.IntHashtable;

//  ========================================================================  //
/**
 * Contains the Table options specific to row headers.
 */
public class OptionsRow extends Options {

    private IntHashtable fMinHeights;
    /**
     * Initialised here, so scrolling on expand is on by default.
     */
    private boolean      fScrollOnExpand = true;

    //==========================================================================
    
    OptionsRow(Table table) {
        super(table);
        // Row headers default to 1-based numbers, replacing the 0-based default from Options.
        setAutoLabel(Options.NUMBER_1_BASED);
    }

    /**
     * Same as <CODE>getHeaderSize()</CODE>.  If no preferred width is set, the
     * result will be half the width of a preferred-size generic table cell.
     * If this header is not visible, the result will be 0.
     */
    public int getHeaderWidth() {
        
        int w = getHeaderSize();
        Table table = getTable();
        
        // A hidden header reports 0 regardless of the stored size.
        if (isHeaderVisible() == false) {           // Header not visible
            w = 0;
        } else if (table != null && w == -1) {   // Header visible
            // Half the preferred cell width, by integer division: 75 gives 37.
            w = table.getPreferredCellSize().width / 2;
        }
        return w;
    }

    /**
     * Same as <CODE>setHeaderSize( int )</CODE>.
     */
    public void setHeaderWidth(int width) {
        setHeaderSize(width);
    }

    /** 
     * Same as <CODE>getDefaultSize()</CODE>. If no preferred height  is set,
     * the result will be the height of a preferred-size generic table cell.
     */
    public int getDefaultHeight() {

        int h = getDefaultSize();
        Table table = getTable();
        
        // Without a table, an unset height stays -1.
        if (table != null && h == -1) {
            h = table.getPreferredCellSize().height;
        }
        return h;
    }

    /** 
     * Same as <CODE>setDefaultSize( int )</CODE>.
     */
    public void setDefaultHeight(int height) {
        setDefaultSize(height);
    }

    /**
     * Returns the preferred minimum height of the specified row.  The default
     * is 10.
     */
    public int getMinHeight(int row) {
        int minHeight = 10; // Default value
        if (fMinHeights != null) {
            Integer height = (Integer)fMinHeights.get(row);
            if (height != null) minHeight = height.intValue();
        }
        return minHeight;
    }

    /**
     * Sets the preferred minimum height of the specified Row.
     */
    public void setMinHeight(int row, int height) {
        if (row >= 0) {
            // Created on first use. Rows without an entry report 10. A negative row is ignored,
            // and remove then put replaces any earlier value.
            if (fMinHeights == null) fMinHeights = new IntHashtable(37);
            fMinHeights.remove(row);
            fMinHeights.put(row, new Integer(height));
        }
    }


    /**
     * Sets whether or not the Table should scroll when the tree expands.
     * Default is <CODE>true</CODE>.
     */
    public void setScrollOnExpand(boolean scroll) {
        fScrollOnExpand = scroll;
    }

    /**
     * Returns <CODE>true</CODE> if the table will scroll when the tree
     * expands.  Default is <CODE>true</CODE>.
     */
    public boolean getScrollOnExpand() {
        return fScrollOnExpand;
    }

}
