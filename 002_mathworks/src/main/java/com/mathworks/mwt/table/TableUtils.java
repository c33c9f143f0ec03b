package com.mathworks.mwt.table;

import com.mathworks.util.IntBuffer;
import com.mathworks.util.PlatformInfo;

import java.awt.event.InputEvent;

class TableUtils {

    /**
     * Digit table for buildLetterString; its length of 26 is the base.
     */
    private static final String[] LETTERS = new String[] {
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
        "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
    };

    /**
     * Fixed indent of 24 pixels, returned by getTreeIndent.
     */
    private static final int TREE_INDENT = 12 * 2;

    //----------------------------------------------------------------------------------------
    //  Insert newInt into the buffer at the index that maintains the ordering of the list.
    //  The list may be sorted in situ in either ascending or descending order.

    static void insertSorted(int newInt, IntBuffer buffer, boolean ascending) {
        // A linear scan stops at the first element not strictly before newInt, so a duplicate is
        // inserted ahead of existing equal values and an empty buffer receives index 0.
        int index = 0;
        if (ascending) {
            for (; index < buffer.length() && buffer.getAt(index) < newInt; index ++)
                ;
        }
        else {
            for (; index < buffer.length() && buffer.getAt(index) > newInt; index ++)
                ;
        }
        buffer.insert(index, newInt);
    }


    //----------------------------------------------------------------------------------------
    //  Tree indent: number of pixels to indent hierarchical data to make room for the
    //  tree control.

    static int getTreeIndent() {
        return TREE_INDENT;
    }

    static String buildAutoLabel(int autoFillStyle, int counter) {
        String retval = null;
        // Style 1 gives a zero-based number, 2 a one-based number and 3 letters; any other style
        // returns null.
        switch (autoFillStyle) {
        case 1:
            retval = String.valueOf(counter);
            break;
        case 2:
            retval = String.valueOf(counter + 1);
            break;
        case 3:
            retval = buildLetterString(counter);
            break;
        }
        return retval;
    }
    
    private static String buildLetterString(int counter) {
        String retval = null;
        if (counter >= 0) {
            int base = LETTERS.length;
            // Builds a base-26 label with no zero digit: 0 gives A, 25 gives Z, 26 gives AA
            // (26%26=0 gives A, then 26/26-1=0 adds A), and 702 gives AAA. A negative counter
            // returns null.
            retval = LETTERS[counter % base];
            
            int rem = counter;
            while (rem/base > 0) {
                rem = rem/base - 1;
                retval = new StringBuffer(String.valueOf(LETTERS[rem%base])
                                          ).append(retval).toString();
            }
        }
        return retval;
    }
    
    protected static int getLastCol(Table table) {
        int retval = 0;
        int numCols = table.getData().getWidth();
        if (numCols > 1) {
            // The space left for cells is the content width less the row header width.
            int tableWidth = table.getContentBounds().width - table.getRowOptions().getHeaderWidth();
            int i = 1;
            // Widths are summed from the last column backward; the result is the lowest index
            // whose run through the last column is narrower than that space. For five 40-pixel
            // columns and 100 pixels, 40 and 80 fit and 120 does not, so 3 is returned.
            int accumulator = table.getColumnWidth(numCols - i);
            if (accumulator >= tableWidth) {
                // A last column at least as wide as the space is returned by itself.
                retval = numCols - 1;
            }
            else {
                while (i < numCols &&
                       (accumulator += table.getColumnWidth(numCols - i - 1)) < tableWidth) {
                    i++;
                }
                // If every column fits, the loop runs until i equals numCols and 0 is returned.
                retval = numCols - (i);
            }
        }
        return retval;
    }
    
    /**
     * The same backward search as getLastCol, over row heights and the space below the column
     * header.
     */
    protected static int getLastRow(Table table) {
        int retval = 0;
        int numRows = table.getData().getHeight();
        if (numRows > 1) {
            int tableHeight = table.getContentBounds().height - table.getColumnOptions().getHeaderHeight();
            int i = 1;
            int accumulator = table.getRowHeight(numRows - i);
            if (accumulator >= tableHeight) {
                retval = numRows - 1;
            }
            else {
                while (i < numRows &&
                       (accumulator += table.getRowHeight(numRows - i - 1)) < tableHeight) {
                    i++;
                }
                retval = numRows - (i);
            }
        }
        return retval;
    }
    
    protected static int getSelectionModifier(int eventModifiers) {
        int selType = 0;
        // Shift wins over any other modifier and gives 1. Meta gives 2 only when isMac() would be
        // true, and Ctrl gives 2 on every appearance. No modifier gives 0.
        if ((eventModifiers & InputEvent.SHIFT_MASK) != 0) {
            selType = 1;
        }
        else if (PlatformInfo.getAppearance() == 0 &&
                 (eventModifiers & InputEvent.META_MASK) != 0) {
            selType = 2;
        }
        else if ((eventModifiers & InputEvent.CTRL_MASK) != 0) {
            selType = 2;
        }
        return selType;
    }
    
    protected static boolean isMac() {
        return (PlatformInfo.getAppearance() == 0);
    }
}
