package com.mathworks.mwt.table;

import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWMouseWheelTarget;
import com.mathworks.mwt.MWScrollbar;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.IntBuffer;
import com.mathworks.util.IntHashtable;
import com.mathworks.util.MutableInt;
import com.mathworks.util.Offscreen;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * Table is the base class for all of the table components.  A table is a matrix container.
 * All of the table's data is in a TableData object and is accessed or retrieved using row and column offsets.
 * Row and column (-1,-1) is the top left corner of the table.  <p>
 *
 * A Table can be "grown" by adding rows and columns through the TableData object.
 * Table rows and columns can also be resized, or sized to fit.
 * Users can interact with the table through mouse or keyboard selection.  <p>
 *
 * Table is a very flexible container.  Its various subclasses place restrictions on what operations
 * a table can perform on itself, and the types of selection a table can hold.  Some tables disallow resizing,
 * or user selection.  Some tables will only support 1-D selection.
 *
 */
public class Table extends MWContainer implements ItemSelectable, MWMouseWheelTarget {
    /**
     * Constant to create an empty unmarked border.
     */
    public static final int BORDER_NONE = 0;
    /**
     *  Constant to create a thin unmarked border.
     */
    public static final int BORDER_SIMPLE = 1;
    /**
     * Constant to create a 3d look border.
     */
    public static final int BORDER_BEVEL = 2;
    /**
     * Constant to reference the header row or the header column.
     */
    public static final int HEADER_INDEX = -1;
    /**
     * Constant meaning no index
     */
    public static final int NO_INDEX = -2;
    /**
     * Constant to reference the tree column.
     */
    public static final int TREE_INDEX = -3;
    /**
     * Size specification for use with setRowHeight/setColumnWidth to
     * return the specified row height/column width to the default size.
     */
    public static final int DEFAULT_SIZE = -1;
    /**
     * Expand position specification to turn off expand last row/column.
     */
    public static final int EXPAND_NONE = -1;
    /**
     * Expand position specification to expand last row/column.
     */
    public static final int EXPAND_LAST = -2;
    /**
     * Column minimum size specification for the auto expand column to
     * allow auto expand columns to be reduced to the size of their largest
     * cell.
     */
    public static final int AUTO_MIN_SIZE = -1;
    /**
     * Index before the visible area of the table.
     */
    protected static final int BEFORE_INDEX = -3;
    /**
     * Index after the visible area of the table.
     */
    protected static final int AFTER_INDEX = -4;
    /**
     * Scroll constant to scroll to the start.
     */
    protected static final int HOME = -1;
    /**
     * Scroll constant to scroll to the end.
     */
    protected static final int END = -2;
    /**
     * Scroll constant to scroll back by one unit.
     */
    protected static final int UNIT_DEC = 2;
    /**
     * Scroll constant to scroll forward by one unit.
     */
    protected static final int UNIT_INC = 1;
    /**
    * Scroll constant to scroll back by one block (page up).
     */
    protected static final int BLOCK_DEC = 3;
    /**
     * Scroll constant to scroll forward by one block (page down).
      */
    protected static final int BLOCK_INC = 4;
    /**
      *  Constant for resize tracking.
     */
    protected static final int NO_PART = 0;
    /**
     *  Constant for resize tracking.
     */
    protected static final int CONTENT = 1;
    /**
     * Constant for resize tracking, to indicate the column header.
     */
    protected static final int COLUMN_HEADER = 2;
    /**
     * Constant for resize tracking, to indicate a column border.
     */
    protected static final int COLUMN_RESIZE = 3;
    /**
     * Constant for resize tracking, to indicate the row header.
     */
    protected static final int ROW_HEADER = 4;
    /**
     * Constant for resize tracking, to indicate a row border.
     */
    protected static final int ROW_RESIZE = 5;
    /**
     * Constant for resize tracking, to indicate the horizontal scrollbar.
     */
    protected static final int HSCROLL = 6;
    /**
     * Constant for resize tracking, to indicate the vertical scrollbar.
     */
    protected static final int VSCROLL = 7;
    /**
     * Constant for resize tracking, to indicate the top left corner.
     */
    protected static final int NW_CORNER = 8;
    /**
     * Constant for resize tracking, to indicate the top right corner.
     */
    protected static final int NE_CORNER = 9;
    /**
     * Constant for resize tracking, to indicate the bottom left corner.
     */
    protected static final int SW_CORNER = 10;
    /**
     * Constant for resize tracking, to indicate the bottom right corner.
     */
    protected static final int SE_CORNER = 11;
    /**
     * Pixel distance from a header edge within which a press counts as a resize.
     */
    private static final int RESIZE_THRESHOLD = 5;
    /**
     * Unit increment, in pixels, for both scrollbars. In snap mode the handler turns a unit step
     * into a whole column or row.
     */
    private static final int SMOOTH_SCROLL_STEP = 10;
    /**
     * determineScrollbarVisibility's answer when the data fits even with the other bar shown.
     */
    private static final int SCROLLBAR_NO = 0;
    /**
     * The data fits only if the other bar stays hidden.
     */
    private static final int SCROLLBAR_MAYBE = 1;
    /**
     * The data overflows, so the bar is needed.
     */
    private static final int SCROLLBAR_YES = 2;
    
    private TableData fData;
    private TreeData fTreeData;
    
    private Style fStyle;
    private int fBorderStyle;
    private ScrollbarOptions fHScrollOptions;
    private ScrollbarOptions fVScrollOptions;
    /**
     * Maps a data Class to the Cell that draws and edits it.
     */
    private Hashtable fCells;
    
    /* The following structures are used by the styling mechanism, see getCellStyle() for details. */
    private IntHashtable fColStyles;
    private IntHashtable fRowStyles;
    private IntHashtable fCellStyles;
    /**
     * Row and column styles in the order they were set. A style's index is its priority in
     * getCellStyle.
     */
    private Vector fStylePriority;
    
    private IntHashtable fColHeaderData;
    private IntHashtable fRowHeaderData;
    private OptionsColumn fColOptions;
    private OptionsRow fRowOptions;
    
    private int fColCount;
    private int fRowCount;
    
    /**
     * Holds only columns with an explicit width. While it is empty, offsets are computed by
     * multiplication.
     */
    private IntHashtable fColWidth;
    /**
     * Holds only rows with an explicit height. While it is empty, offsets and row lookups are
     * computed by multiplication and division.
     */
    private IntHashtable fRowHeight;
    
    private int fHOffset;
    private int fVOffset;
    private AdjustmentHandler fAdjustmentHandler;
    private MWScrollbar fHScroll;
    private MWScrollbar fVScroll;
    /**
     * Set when paint() must apply fCachedHOffset and fCachedVOffset after it finishes.
     */
    private boolean fNeedsUpdate;
    /**
     * True while paint() runs. Offset changes requested with a repaint are cached instead of
     * applied.
     */
    private boolean fPainting;
    /**
     * Offsets waiting for the end of paint(), guarded by the Table's lock.
     */
    private int fCachedHOffset;
    private int fCachedVOffset;
    
    private Selection fSelection;
    
    /**
     * Column in x, row in y. NO_INDEX when no cell is tracked.
     */
    private Point fTrackingCell;
    /**
     * Column in x, row in y. NO_INDEX when nothing is being edited.
     */
    private Point fEditingCell;
    private boolean fResizeZeroWidthColumns;
    private boolean fContextTriggerAware;
    private boolean fNoSelectionFocus;
    private boolean fAnchorVisible;
    private int fCursorType;
    
    private Font fCurFont;
    private Dimension fPreferredCellSize;
    private Dimension fPreferredTableSize;
    private boolean fIncludeScroll;
    
    private Insets fInsets;
    private Offscreen fOffscreen;
    private Color fTableBackground;
    
    private ItemListener fItemListener;
    private ActionListener fActionListener;
    private Vector fValueListener;
    private Vector fTableListener;
    private String fActionCommand;
    
    private TreeCellData fTreeCellData;
    private boolean fShowRootlines;
    
    // The column that will automatically be expanded with the
    // size of the table.
    private int fAutoExpandCol;
    /**
     * AUTO_MIN_SIZE ties the minimum to fBiggestCellWidth.
     */
    private int fMinAutoColWidth;
    /**
     * The widest preferred cell width in the auto expand column, or -1 when none is known.
     */
    private int fBiggestCellWidth;
    
    // Row and column of the no selection focus rectangle, -1 if none.
    private int fWindowsFocusIndex;
    /**
     * -1 means the focus rectangle spans the whole row.
     */
    private int fWindowsFocusCol;
    
/**
 * All data must be added after construction.  A table is composed of a set
 * of cell classes that will be used to render the table data.  Cell classes
 * are registered by default for String, Boolean, Character, File, Color,
 * image resources, checkboxes and tree data.
 */
    public Table(TreeData treeData)
    {
        //Change the data class here to get the different data store.
        this.initTable(new SimpleData(1, 0), treeData);
    }
    public Table(TableData data)
    {
        this.initTable(data, null);
    }
    
/**
 * Creates a table with the given number of rows and columns.
 */
    public Table(int inNumRows, int inNumCols)
    {
        //Change the data class here to get the different data store.
        this.initTable(new SimpleData(inNumCols, inNumRows), null);
    }
    
/**
 * Table size is 10 by 10
 */
    public Table()
    {
        this(10, 10);
    }
    
/**
 * Selects multiple rectangular areas.
 */
    public void select(Rectangle[] inSel)
    {
        this.getSelection().select(inSel);
        if (this.isShowing()) {
            this.repaint();
        }
    }
    
/**
 * Single selection interface.
 */
    public void select(Rectangle inSel)
    {
        this.getSelection().select(inSel);
        if (this.isShowing()) {
            this.repaint();
        }
    }
    
/**
 * Selects 1 cell, at row <code>inRow</code> and column <code>inCol</code>.
 */
    public void select(int inRow, int inCol)
    {
        // Selection rectangles hold the column in x and the row in y.
        Rectangle tRect = new Rectangle(inCol, inRow, 1, 1);
        this.getSelection().select(tRect);
        if (this.isShowing()) {
            this.repaint();
        }
    }
    
/**
 * Unselects all cells.
 */
    public void deselectAll()
    {
        this.getSelection().clearSelection(false);
        if (this.isShowing()) {
            this.repaint();
        }
    }
    
/**
 * Returns the left most selected column.
 * Returns NO_INDEX if the table contains no selection.
 */
    public int getFirstSelectedColumn()
    {
        int tAnswer;
        Rectangle[] tSel;
        int i;
        
        tSel = fSelection.getSelection();
        // The column count stands for "none found", so an empty selection gives NO_INDEX.
        tAnswer = this.fData.getWidth();
        for (i = 0; i < tSel.length; i++) {
            if (tSel[i].x < tAnswer) {
                tAnswer = tSel[i].x;
            }
        }
        if (tAnswer == this.fData.getWidth()) {
            tAnswer = Table.NO_INDEX;
        }
        
        return tAnswer;
    }
    
/**
 * Returns the top most selected row.
 * Returns NO_INDEX if table contains no selection.
 */
    public int getFirstSelectedRow()
    {
        int tAnswer;
        Rectangle[] tSel;
        int i;
        
        tSel = this.fSelection.getSelection();
        tAnswer = this.fData.getHeight();
        for (i = 0; i < tSel.length; i++) {
            if (tSel[i].y < tAnswer) {
                tAnswer = tSel[i].y;
            }
        }
        if (tAnswer == this.fData.getHeight()) {
            tAnswer = Table.NO_INDEX;
        }
        
        return tAnswer;
    }
    
/**
 * Returns the bottom most selected row.
 * Returns NO_INDEX if table contains no selection.
 */
    public int getLastSelectedRow()
    {
        int tAnswer;
        Rectangle[] tSel;
        int i;
        
        tSel = this.fSelection.getSelection();
        // -1 stands for "none found", so an empty selection gives NO_INDEX.
        tAnswer = -1;
        for (i = 0; i < tSel.length; i++) {
            if (tSel[i].y+tSel[i].height-1 > tAnswer) {
                tAnswer = tSel[i].y+tSel[i].height-1;
            }
        }
        if (tAnswer == -1) {
            tAnswer = Table.NO_INDEX;
        }
        
        return tAnswer;
    }
    
/**
 * Returns the object at the left-most, top-most selected row.
 */
    public Object getFirstSelectedItem()
    {
        int tTop, tLeft, i;
        Object tAnswer;
        Rectangle[] tSel;
        
        tSel = fSelection.getSelection();
        tLeft = this.fData.getWidth();
        tTop = this.fData.getHeight();
        tAnswer = null;
        for (i = 0; i < tSel.length; i++) {
            if ((tSel[i].y < tTop) || (tSel[i].x < tLeft)) {
                tLeft = tSel[i].x;
                tTop = tSel[i].y;
            }
        }
        
        // With no selection both limits stay at the data size and null is returned.
        if ((tLeft < this.fData.getWidth()) && (tTop < this.fData.getHeight())) {
            tAnswer = this.getData().getData(tTop, tLeft);
        }
        
        return tAnswer;
    }
    
/**
 * Does not check to see if the indices are in valid ranges, so if they aren't,
 * it simply returns false.
 */
    public boolean isSelected(int inRow, int inCol)
    {
        return this.fSelection.isSelected(inRow, inCol);
    }
    
/**
 * Enumerates the data objects of the selected cells.
 */
    public Enumeration getSelectedCells()
    {
        return new CellSelectionEnumerator();
    }
    
/**
 * Returns the selected columns.
 */
    public int[] getSelectedColumns()
    {
        Rectangle[] tSel;
        int[] tAnswer;
        int i, j, k;
        int tCol;
        IntBuffer tTestBuffer;
        
        tSel = this.fSelection.getSelection();
        
        if (tSel.length == 0) {
            tAnswer = new int[0];
        } else if (tSel.length == 1) {
            tAnswer = new int[tSel[0].width];
            for (i = 0; i < tSel[0].width; i++) {
                tAnswer[i] = tSel[0].x+i;
            }
        } else {
            tTestBuffer = new IntBuffer();
            for (i = 0; i < tSel[0].width; i++) {
                tTestBuffer.append(tSel[0].x+i);
            }
            
            for (i = 1; i < tSel.length; i++) {
                for (j = 0; j < tSel[i].width; j++) {
                    tCol = tSel[i].x+j;
                    // Linear search for the column in the buffer. Columns keep their order of
                    // first appearance and repeats are dropped, and the cost grows with the square
                    // of the count.
                    for (k = 0;
                    (k < tTestBuffer.length()) && (tCol != tTestBuffer.getAt(k));
                    k++) {
                    }
                    if (k == tTestBuffer.length()) {
                        tTestBuffer.append(tCol);
                    }
                }
            }
            
            tAnswer = new int[tTestBuffer.length()];
            for (i = 0; i < tAnswer.length; i++) {
                tAnswer[i] = tTestBuffer.getAt(i);
            }
        }
        
        return tAnswer;
    }
    
/**
 * Returns the selected rows.
 */
    public int[] getSelectedRows()
    {
        Rectangle[] tSel;
        int[] tAnswer;
        int i, j, k;
        int tRow;
        IntBuffer tTestBuffer;
        
        tSel = this.fSelection.getSelection();
        
        if (tSel.length == 0) {
            tAnswer = new int[0];
        } else if (tSel.length == 1) {
            // Same as getSelectedColumns, using rows.
            tAnswer = new int[tSel[0].height];
            for (i = 0; i < tSel[0].height; i++) {
                tAnswer[i] = tSel[0].y+i;
            }
        } else {
            tTestBuffer = new IntBuffer();
            for (i = 0; i < tSel[0].height; i++) {
                tTestBuffer.append(tSel[0].y+i);
            }
            
            for (i = 1; i < tSel.length; i++) {
                for (j = 0; j < tSel[i].height; j++) {
                    tRow = tSel[i].y+j;
                    for (k = 0;
                    (k < tTestBuffer.length()) && (tRow != tTestBuffer.getAt(k));
                    k++) {
                    }
                    if (k == tTestBuffer.length()) {
                        tTestBuffer.append(tRow);
                    }
                }
            }
            
            tAnswer = new int[tTestBuffer.length()];
            for (i = 0; i < tAnswer.length; i++) {
                tAnswer[i] = tTestBuffer.getAt(i);
            }
        }
        
        return tAnswer;
    }
    
/**
  * TRUE if rootlines should be displayed in the tree based on parent/child
  * relationships.
  * returns: TRUE if rootlines should be displayed.
  */
    public boolean getShowRootlines()
    {
        return fShowRootlines;
    }
    
    public void setShowRootlines(boolean val)
    {
        this.fShowRootlines = val;
    }
    
/**
 * Returns the TreeData associated with this Tree, or null
 */
    public TreeData getTreeData()
    {
        return fTreeData;
    }
    
/**
 * Sets the Tree Data on the algorithmic Tree cell.
 */
    protected void setTreeData(TreeData newData)
    {
        this.fTreeData = newData;
        this.fTreeData.setTable(this);
    }
    
/**
 * Returns the table's data.
 */
    public TableData getData()
    {
        return this.fData;
    }
    
/**
 * The table's current size
 */
    public Dimension getTableSize()
    {
        // The width is the column count and the height the row count, as of the last data bounds
        // event.
        return new Dimension(this.fColCount, this.fRowCount);
    }
    
/**
 * The table-wide default style
 */
    public Style getTableStyle()
    {
        return this.fStyle;
    }
    public void setTableStyle(Style inStyle)
    {
        this.fStyle = inStyle;
    }
    
/**
 * Table border rendering
 */
    public int getBorderStyle()
    {
        return this.fBorderStyle;
    }
    public void setBorderStyle(int inStyle)
    {
        switch(inStyle) {
            case Table.BORDER_NONE:
            case Table.BORDER_SIMPLE:
            case Table.BORDER_BEVEL:
                // The cached insets are dropped before the relayout, because the content bounds
                // are computed from them.
                if (this.fBorderStyle != inStyle) {
                    fInsets = null;
                    this.fBorderStyle = inStyle;
                    this.layoutScrollbars();
                }
                break;
            default:
                break;
        }
    }
    
/**
 * Allows the scrollbar to be modified
 */
    public ScrollbarOptions getHScrollbarOptions()
    {
        return this.fHScrollOptions;
    }
    public void setHScrollbarOptions(ScrollbarOptions inOptions)
    {
        this.fHScrollOptions = inOptions;
    }
    
/**
 * Allows the scrollbar to be modified
 */
    public ScrollbarOptions getVScrollbarOptions()
    {
        return this.fVScrollOptions;
    }
    public void setVScrollbarOptions(ScrollbarOptions inOptions)
    {
        this.fVScrollOptions = inOptions;
    }
    
/**
 * Modify the tables selection options.
 */
    public SelectionOptions getSelectionOptions()
    {
        return this.fSelection.getOptions();
    }
    public void setSelectionOptions(SelectionOptions inOpt)
    {
        this.fSelection.setOptions(inOpt);
    }
    
/**
 * Scroll to the first row on collapse/expand
 */
    public void setScrollOnExpand(boolean val)
    {
        this.fRowOptions.setScrollOnExpand(val);
    }
    
/**
 * Scroll to the first row on collapse/expand
 */
    public boolean getScrollOnExpand()
    {
        return this.fRowOptions.getScrollOnExpand();
    }
    
/**
 * Manage the table's virtual display port
 */
    public int getFirstColumn()
    {
        int tAnswer;
        
        // This is the column at the data area's left edge. With no columns it is NO_INDEX.
        tAnswer = this.columnAt(this.getContentBounds().x+this.getRowOptions().getHeaderWidth());
        
        return tAnswer;
    }
    public void setFirstColumn(int inColumn)
    {
        int tOffset, tMaxOffset, tCurOffset;
        
        // Lack of virtual columns requires us to make sure we're really scrolling
        // to a position that exists.
        tOffset = this.columnOffset(inColumn);
        tMaxOffset = this.fHScroll.getMaximum();
        tCurOffset = this.fHScroll.getValue();
        // The scrollbar's maximum is the largest offset, so a column that cannot reach the left
        // edge shows as far as the range allows.
        if (tOffset > tMaxOffset) {
            tOffset = tMaxOffset;
        }
        if (tOffset != tCurOffset) {
            this.setHOffset(tOffset, false);
            this.fHScroll.setValue(tOffset);
            this.adjustScrollbars();
            this.repaint();
        }
    }
    
/**
 * Manage the table's virtual display port
 */
    public int getFirstRow()
    {
        int tAnswer;
        
        tAnswer = this.rowAt(this.getContentBounds().y+this.getColumnOptions().getHeaderHeight());
        
        return tAnswer;
    }
    
/**
 * Manage the table's virtual display port
 */
    public int getLastRow()
    {
        Rectangle tContentBounds;
        int tY, tAnswer;
        
        tContentBounds = this.getContentBounds();
        tY = tContentBounds.y+tContentBounds.height-1;
        tAnswer = this.rowAt(tY);
        
        // The bottom pixel is past the data, so every row fits and the last row is the answer.
        // With no rows this gives -1.
        if (tAnswer == Table.NO_INDEX) {
            tAnswer = this.fRowCount-1;
        } else if (tContentBounds.height >= this.getRowHeight(tAnswer)+this.getColumnOptions().getHeaderHeight()) {
            // Steps back one row when the row under the bottom pixel is cut off, so the answer is
            // the last fully visible row. For example, with content y 2, height 170, header 20 and
            // 16-pixel rows, pixel 171 is in row 9, which is cut off, and 171-16+1 = 156 lands in
            // row 8.
            tAnswer = this.rowAt(tY-this.getRowHeight(tAnswer)+1);
        }
        
        return tAnswer;
    }
    
/**
 * Manage the table's virtual display port
 */
    public void setFirstRow(int inRow)
    {
        int tOffset, tMaxOffset, tCurOffset;
        
        tOffset = this.rowOffset(inRow);
        tMaxOffset = this.fVScroll.getMaximum();
        tCurOffset = this.fVScroll.getValue();
        if (tOffset > tMaxOffset) {
            tOffset = tMaxOffset;
        }
        if (tOffset != tCurOffset) {
            this.setVOffset(tOffset, false);
            this.fVScroll.setValue(tOffset);
            this.adjustScrollbars();
            this.repaint();
        }
    }
    
/**
 * Set when the anchor should be rendered.  It defaults to false.
 */
    public boolean isAnchorVisible()
    {
        return this.fAnchorVisible;
    }
    public void setAnchorVisible(boolean inVal)
    {
        this.fAnchorVisible = inVal;
    }
    
/**
 * For Windows, render a dotted rectangle around the first row
 * if we don't have a selection.
 */
    public boolean isWindowsNoSelectionFocus()
    {
        return this.fNoSelectionFocus;
    }
    public void setWindowsNoSelectionFocus(boolean inVal)
    {
        this.fNoSelectionFocus = inVal;
    }
    
/**
 * Save the mouse cursor's state object
 */
    public int getCursorType()
    {
        return this.fCursorType;
    }
    public void setCursorType(int inType)
    {
        // An out-of-range type makes Cursor.getPredefinedCursor throw IllegalArgumentException.
        if (Cursor.getPredefinedCursor(inType) != null) {
            this.fCursorType = inType;
        }
    }
    
/**
 * Shortcut to the table style's font
 */
    public Font getFont()
    {
        return this.getTableStyle().getFont();
    }
    public void setFont(Font inFont)
    {
        this.getTableStyle().setFont(inFont);
    }
    
/**
 * Shortcut to the table style's foreground color
 */
    public Color getForeground()
    {
        return this.getTableStyle().getForeground();
    }
    public void setForeground(Color inColor)
    {
        this.getTableStyle().setForeground(inColor);
    }
    
/**
 * Shortcut to the table style's background color
 */
    public Color getBackground()
    {
        return this.getTableStyle().getBackground();
    }
    public void setBackground(Color inColor)
    {
        this.getTableStyle().setBackground(inColor);
    }
    
/**
 * Get the table background color used to pad the right and bottom sides.
 */
    public Color getTableBackground()
    {
        return fTableBackground;
    }
    
/**
 * Set the table background color used to pad the right and bottom sides.
 */
    public void setTableBackground(Color newColor)
    {
        fTableBackground = newColor;
    }
    
/**
 * Get the object displayed at [inRow, inCol]
 */
    public Object getCellData(int inRow, int inCol)
    {
        Object tAnswer;
        
        tAnswer = null;
        
        // The header column is checked first, so (HEADER_INDEX, HEADER_INDEX) returns row header
        // data for index -1.
        if (inCol == Table.HEADER_INDEX) {
            tAnswer = this.getRowHeaderData(inRow);
        } else if (inRow == Table.HEADER_INDEX) {
            tAnswer = this.getColumnHeaderData(inCol);
        } else if ((this.getTreeData() != null) && (inCol == Table.TREE_INDEX)) {
            int tRowId;
            
            tRowId = this.getTreeData().getItemId(inRow);
            
            // Every TREE_INDEX lookup refills and returns this same shared object, so callers must
            // use it before the next call.
            if (this.fTreeCellData == null) {
                this.fTreeCellData = new TreeCellData();
            }
            this.fTreeCellData.setBranch(this.getTreeData().isBranch(tRowId));
            this.fTreeCellData.setExpanded(this.getTreeData().isExpanded(tRowId));
            this.fTreeCellData.setHasChildren(this.getTreeData().hasChildren(tRowId));
            this.fTreeCellData.setDepth(this.getTreeData().getDepth(tRowId));
            
            tAnswer = this.fTreeCellData;
        } else {
            tAnswer = this.fData.getData(inRow, inCol);
        }
        
        return tAnswer;
    }
/**
 * Set the data object to display at [inRow, inCol].
 */
    public void setCellData(int inRow, int inCol, Object inObj)
    {
        if ((inCol != Table.HEADER_INDEX) && (inRow != Table.HEADER_INDEX)) {
            this.fData.setData(inRow, inCol, inObj);
        }
    }
    
/**
 * Styling: Table.getCellStyle() returns the proper style for a table cell.
 * The main tricky part of the styling system is how it assigns priorities to styles
 * that could apply to the same cell.  In Table.getCellStyle(int, int),
 * we first find the style for the given cell, the style for the row that cell is in,
 * and the style for the column that cell is in.  The order of priority becomes
 * (starting from lowest):
 *  1) table style
 *  2) Style of row or column, whichever was added first
 *  3) Style of row or column, whichever was added second
 *  4) Individual cell style
 */
    public Style getCellStyle(int inRow, int inCol)
    {
        Style tRowStyle, tColStyle, tCellStyle, tAnswer;
        IntHashtable tHToCS;
        int tRowPriority, tColPriority;
        
        tRowStyle = this.getRowStyle(inRow);
        tColStyle = this.getColumnStyle(inCol);
        tCellStyle = null;
        tAnswer = this.getTableStyle();
        // If neither row or column has priority, set it to -1 so that they are equal.
        tRowPriority = -1;
        tColPriority = -1;
        
        if (this.fCellStyles != null) {
            tHToCS = (IntHashtable)this.fCellStyles.get(inRow);
        } else {
            tHToCS = null;
        }
        
        if (tHToCS != null) {
            tCellStyle = (Style)tHToCS.get(inCol);
        }
        
        if (tRowStyle != null) {
            tRowPriority = this.fStylePriority.indexOf(tRowStyle);
        }
        if (tColStyle != null) {
            tColPriority = this.fStylePriority.indexOf(tColStyle);
        }
        // A style's priority is its position in fStylePriority, so whichever of the row and column
        // styles was set later sits on top. Equal priorities leave both out. That happens when
        // neither is set, and also when the same Style object is both the row and the column
        // style.
        if (tRowPriority < tColPriority) {
            // The row style is skipped in the row header column and the column style is skipped in
            // the column header row. A style set for row HEADER_INDEX therefore reaches only the
            // column header cells, and one for column HEADER_INDEX only the row header cells.
            if ((inCol > Table.HEADER_INDEX) && (tRowStyle != null)) {
                // setBaseStyle changes the shared style object itself. Its base is re-pointed on
                // every call, so a style used in several places chains to whatever the latest
                // lookup set.
                tRowStyle.setBaseStyle(tAnswer);
                tAnswer = tRowStyle;
            }
            if ((inRow > Table.HEADER_INDEX) && (tColStyle != null)) {
                tColStyle.setBaseStyle(tAnswer);
                tAnswer = tColStyle;
            }
        } else if (tColPriority < tRowPriority) {
            if ((inRow > Table.HEADER_INDEX) && (tColStyle != null)) {
                tColStyle.setBaseStyle(tAnswer);
                tAnswer = tColStyle;
            }
            if ((inCol > Table.HEADER_INDEX) && (tRowStyle != null)) {
                tRowStyle.setBaseStyle(tAnswer);
                tAnswer = tRowStyle;
            }
        }
        // For example, with a row style set first and a column style set second, the result is
        // cell style, then column style, then row style, then table style.
        if (tCellStyle != null) {
            tCellStyle.setBaseStyle(tAnswer);
            tAnswer = tCellStyle;
        }
        
        return tAnswer;
    }
/**
 * Styling: sets an individual cell style.  If a cell already has a style,
 * it will be overwritten by this call.
 *
 * The table style is rarely used.  If you want to modify the style of a column,
 * use getColumnStyle() and add to that style the style modification.
 * If that column style doesn't exist, create it based on the table style
 * and set it as the column style.
 *
 * If you pass a null style for inStyle, it removes the cell style.
 */
    public void setCellStyle(int inRow, int inCol, Style inStyle)
    {
        IntHashtable tHToCS;
        
        // Setting a style first removes any previous one for the cell. A row's inner table is
        // dropped only when it is empty and the call removes a style.
        synchronized (this.fCellStyles) {
            tHToCS = (IntHashtable)this.fCellStyles.get(inRow);
            if (tHToCS != null) {
                tHToCS.remove(inCol);
                if ((tHToCS.size() == 0) && (inStyle == null)) {
                    this.fCellStyles.remove(inRow);
                }
            }
            
            if (inStyle != null) {
                if (tHToCS == null) {
                    tHToCS = new IntHashtable(37);
                    this.fCellStyles.put(inRow, tHToCS);
                }
                tHToCS.put(inCol, inStyle);
            }
        }
    }
/**
 * Allows a particular column to auto expand with the size of the table.
 */
    public int getAutoExpandColumn()
    {
        int tCol, tMax;
        
        tCol = this.fAutoExpandCol;
        
        tMax = this.getData().getWidth();
        // EXPAND_LAST is resolved to the current last column on every call. With no columns it
        // stays EXPAND_LAST.
        if ((tCol == Table.EXPAND_LAST) && (tMax > 0)) {
            tCol = tMax-1;
        }
        
        return tCol;
    }
    public void setAutoExpandColumn(int col)
    {
        this.fAutoExpandCol = col;
        
        this.refreshBiggestCellWidth();
        if (this.isShowing()) {
            this.expandColumn();
        }
    }
/**
 * Allows the minimum width of the automatically expanded
 * column to be set.  In some cases, the auto expanded column
 * will only show part of the data in its cells.  For example
 * when the data changes to more data, or when a data cell's
 * render method does not look at the cell's width (such as
 * cell truncation).  Rather than requiring the cell's data
 * to pad the end of the data with spaces (so the cell will
 * expand, which is very hard to acertain on a per font basis).
 * PARAMETERS:  The new width, or -1 to signify auto expand
 *              column's biggest cell width.
 */
    public int getMinAutoExpandColumnWidth()
    {
        return this.fMinAutoColWidth;
    }
    public void setMinAutoExpandColumnWidth(int width)
    {
        this.fMinAutoColWidth = width;
        
        this.refreshBiggestCellWidth();
        if (this.isShowing()) {
            this.expandColumn();
        }
    }
/**
 * A helper function to calc BiggestCellWidth (only for the AutoExpandCol)
 */
    private void refreshBiggestCellWidth()
    {
        int tCol;
        Cell tCell;
        Dimension tDim;
        
        tCol = this.getAutoExpandColumn();
        
        this.fBiggestCellWidth = -1;
        // -1 is EXPAND_NONE. With no auto expand column the biggest width stays -1.
        if (tCol != -1) {
            tDim = new Dimension();
            // Every row's preferred width is measured, so this costs one measurement per row.
            for (int i = 0; i < this.getData().getHeight(); i++) {
                tCell = this.getCell(i, tCol);
                if (tCell != null) {
                    tCell.getPreferredCellSize(i, tCol, tDim);
                    if (tDim.width > this.fBiggestCellWidth) {
                        this.fBiggestCellWidth = tDim.width;
                    }
                }
            }
            // This expands even when the table is not showing.
            this.expandColumn();
        }
    }
/**
 * Allows the automatic resizing of a zero width column.  Only makes
 * sense to set this property if you have an editable column that has an away
 * from view area (so that you don't have a resize cursor change over the
 * entire container).  By default, this property is true.
 */
    public void setResizeZeroWidthColumns(boolean on)
    {
        this.fResizeZeroWidthColumns = on;
    }
    boolean isResizeZeroWidthColumns()
    {
        return this.fResizeZeroWidthColumns;
    }
    
/**
 * Allows the context trigger to be modified.  By default, false.
 */
    boolean isContextTriggerAware()
    {
        return fContextTriggerAware;
    }
    public void setContextTriggerAware(boolean on)
    {
        this.fContextTriggerAware = on;
    }
    
/**
 * Access to column header, and column size settings
 */
    public OptionsColumn getColumnOptions()
    {
        return this.fColOptions;
    }
    public void setColumnOptions(OptionsColumn inOpt)
    {
        this.fColOptions = inOpt;
    }
    
/**
 * Returns the width of a given column,
 * if the column index is Table.HEADER_INDEX this method returns
 * the width of the row headers.
 */
    public int getColumnWidth(int inCol)
    {
        Integer tWidth;
        int tAnswer;
        
        tAnswer = this.getColumnOptions().getDefaultWidth();
        // HEADER_INDEX asks for the width of the row header column.
        if (inCol == Table.HEADER_INDEX) {
            tAnswer = this.getRowOptions().getHeaderSize();
        } else {
            // Columns without a stored width use the column options' default.
            tWidth = (Integer)this.fColWidth.get(inCol);
            if (tWidth != null) {
                tAnswer = tWidth.intValue();
            }
        }
        
        return tAnswer;
    }
    
/**
 * Sets the width of a column
 */
    public void setColumnWidth(int inCol, int inWidth)
    {
        // Unlike setRowHeight, this lays out the scrollbars and repaints.
        this.setColumnWidth(inCol, inWidth, true);
        this.layoutScrollbars();
        this.repaint();
    }
    private void setColumnWidth(int inCol, int inWidth, boolean tryExpand)
    {
        if (inCol == Table.HEADER_INDEX) {
            this.getRowOptions().setHeaderSize(inWidth);
        } else {
            this.fColWidth.remove(inCol);
            // Only non-default widths are stored. Storing any width, even the default value, moves
            // columnOffset from multiplication to a per-column sum, and adds an entry that
            // getCellBoundsInternal walks.
            if (inWidth != Table.DEFAULT_SIZE) {
                this.fColWidth.put(inCol, new Integer(inWidth));
            }
        }
        // Every explicit width change re-expands the auto expand column, so it keeps filling the
        // rest of the view.
        if (tryExpand) {
            this.expandColumn();
        }
    }
    
/**
 * Access to column data styles
 */
    public Style getColumnStyle(int inCol)
    {
        Style tAnswer;
        
        tAnswer = null;
        if (this.fColStyles != null) {
            tAnswer = (Style)this.fColStyles.get(inCol);
        }
        
        return tAnswer;
    }
    public void setColumnStyle(int inCol, Style inStyle)
    {
        synchronized (this.fColStyles) {
            Style tOld;
            
            // A replaced style leaves the priority list and the new one is appended. Setting a
            // column style therefore raises it above every row or column style set earlier.
            tOld = (Style)this.fColStyles.get(inCol);
            if (tOld != null) {
                this.fStylePriority.removeElement(tOld);
                this.fColStyles.remove(inCol);
            }
            if (inStyle != null) {
                this.fStylePriority.addElement(inStyle);
                this.fColStyles.put(inCol, inStyle);
            }
        }
    }
    
/**
 * Access to column header data.
 */
    public Object getColumnHeaderData(int inIdx)
    {
        Object tAnswer;
        
        tAnswer = null;
        if (this.fColHeaderData.containsKey(inIdx)) {
            tAnswer = (this.fColHeaderData.get(inIdx));
        }
        
        // A missing or null header value falls back to an auto label built from the index.
        if (tAnswer == null) {
            tAnswer = TableUtils.buildAutoLabel(this.getColumnOptions().getAutoLabel(), inIdx);
        }
        
        return tAnswer;
    }
    public void setColumnHeaderData(int inIdx, Object inValue)
    {
        if (this.fColHeaderData.containsKey(inIdx)) {
            this.fColHeaderData.remove(inIdx);
        }
        // Storing null removes the value, so the auto label comes back.
        if (inValue != null) {
            this.fColHeaderData.put(inIdx, inValue);
        }
    }
    
/**
 * Access to row header, and row size settings
 */
    public OptionsRow getRowOptions()
    {
        return this.fRowOptions;
    }
    public void setRowOptions(OptionsRow inOpt)
    {
        this.fRowOptions = inOpt;
    }
    
/**
 * Returns the height of a row.
 * If the row is Table.HEADER_INDEX this method returns the height
 * of the column header row.
 */
    public int getRowHeight(int inRow)
    {
        Integer tHeight;
        int tAnswer;
        
        tAnswer = this.getRowOptions().getDefaultHeight();
        if (inRow == Table.HEADER_INDEX) {
            tAnswer = this.getColumnOptions().getHeaderSize();
        } else {
            tHeight = (Integer)this.fRowHeight.get(inRow);
            if (tHeight != null) {
                tAnswer = tHeight.intValue();
            }
        }
        
        return tAnswer;
    }
    
/**
 * Sets the height of a row.
 */
    public void setRowHeight(int inRow, int inHeight)
    {
        // Unlike setColumnWidth(int,int), this does not relayout the scrollbars or repaint.
        if (inRow == Table.HEADER_INDEX) {
            this.getColumnOptions().setHeaderSize(inHeight);
        } else {
            this.fRowHeight.remove(inRow);
            if (inHeight != Table.DEFAULT_SIZE) {
                this.fRowHeight.put(inRow, new Integer(inHeight));
            }
        }
    }
    
/**
 * Access to row data styles
 */
    public Style getRowStyle(int inRow)
    {
        Style tAnswer;
        
        tAnswer = null;
        if (this.fRowStyles != null) {
            tAnswer = (Style)this.fRowStyles.get(inRow);
        }
        
        return tAnswer;
    }
    public void setRowStyle(int inRow, Style inStyle)
    {
        synchronized (this.fRowStyles) {
            Style tOld;
            
            // As with columns, setting a row style moves it to the highest row or column priority.
            tOld = (Style)this.fRowStyles.get(inRow);
            if (tOld != null) {
                this.fStylePriority.removeElement(tOld);
                this.fRowStyles.remove(inRow);
            }
            if (inStyle != null) {
                this.fStylePriority.addElement(inStyle);
                this.fRowStyles.put(inRow, inStyle);
            }
        }
    }
    
/**
 * Access to row header data.
 */
    public Object getRowHeaderData(int inIdx)
    {
        Object tAnswer;
        
        tAnswer = null;
        if (this.fRowHeaderData.containsKey(inIdx)) {
            tAnswer = (this.fRowHeaderData.get(inIdx));
        }
        
        if (tAnswer == null) {
            tAnswer = TableUtils.buildAutoLabel(this.getRowOptions().getAutoLabel(), inIdx);
        }
        
        return tAnswer;
    }
    public void setRowHeaderData(int inIdx, Object inValue)
    {
        if (this.fRowHeaderData.containsKey(inIdx)) {
            this.fRowHeaderData.remove(inIdx);
        }
        if (inValue != null) {
            this.fRowHeaderData.put(inIdx, inValue);
        }
    }
    
/**
 * Registers a cell class for a given data type.  Passing a null cell
 * removes the registration for that type.
 *
 * If the user of this class is somehow able to modify data at a given column to
 * another type, you *must* set the column data style in order to ensure proper
 * rendering.
 */
    public void registerCellType(Class inType, Cell inCell)
    {
        // Registering a type replaces any earlier cell for it, and passing null removes it.
        if (this.fCells.containsKey(inType)) {
            this.fCells.remove(inType);
        }
        if (inCell != null) {
            this.fCells.put(inType, inCell);
        }
    }
    
/**
 * Returns a cell object based upon a pixel x and y.
 * Returns a point with either Table.HEADER_INDEX or Table.NO_INDEX
 * if the value is in a row or column header, or past the last
 * row / column.
 */
    public Point findCell(int inX, int inY)
    {
        Point tAnswer;
        Rectangle tContentBounds;
        int tOXLimit, tOYLimit;
        
        tAnswer = new Point(Table.NO_INDEX, Table.NO_INDEX);
        tContentBounds = this.getContentBounds();
        tOXLimit = this.getRowOptions().getHeaderWidth();
        tOYLimit = this.getColumnOptions().getHeaderHeight();
        if (tContentBounds.contains(inX, inY)) {
            if (inX-tContentBounds.x < tOXLimit) {
                tAnswer.x = Table.HEADER_INDEX;
            } else {
                tAnswer.x = this.columnAt(inX);
            }
            
            if (inY-tContentBounds.y < tOYLimit) {
                tAnswer.y = Table.HEADER_INDEX;
            } else {
                tAnswer.y = this.rowAt(inY);
            }
        }
        
        // In tree mode a point in column 0 but left of the row's indented content falls on the
        // tree strip and is reported as TREE_INDEX.
        if ((this.getTreeData() != null) && (tAnswer.x == 0) && (tAnswer.y > -1)) {
            this.getCellBoundsInternal(tAnswer.y, tAnswer.x, true, tContentBounds);
            if (inX < tContentBounds.x) {
                tAnswer.x = Table.TREE_INDEX;
            }
        }
        
        return tAnswer;
    }
    
/**
 * Returns a cell object based upon an x and y index.
 */
    public Cell getCell(int inY, int inX)
    {
        Cell tAnswer;
        Object tCellData;
        
        tCellData = null;
        if (inX == Table.HEADER_INDEX) {
            tCellData = this.getRowHeaderData(inY);
        } else if (inY == Table.HEADER_INDEX) {
            tCellData = this.getColumnHeaderData(inX);
        } else {
            // As in renderTable, the text form wins over the raw data, so the Cell returned
            // matches the one used for drawing.
            tCellData = this.fData.getDataAsText(inY, inX);
            if (tCellData == null) {
                tCellData = this.fData.getData(inY, inX);
            }
        }
        
        tAnswer = this.getCell(tCellData);
        
        return tAnswer;
    }
    public Cell getCell(Object inElement)
    {
        Cell tAnswer;
        
        if (inElement == null) {
            // Null data is drawn by the String cell.
            tAnswer = (Cell)this.fCells.get(String.class);
        } else {
            tAnswer = (Cell)this.fCells.get(inElement.getClass());
            if (tAnswer == null) {
                Enumeration tKeys;
                Class tCur;
                
                // With no exact match, the first registered type the data is assignable to is
                // used. Hashtable enumeration order is unspecified, so with two matching
                // registrations the choice can vary.
                tKeys = this.fCells.keys();
                while (tKeys.hasMoreElements()) {
                    tCur = (Class)tKeys.nextElement();
                    if (tCur.isAssignableFrom(inElement.getClass())) {
                        tAnswer = (Cell)this.fCells.get(tCur);
                        break;
                    }
                }
            }
        }
        
        return tAnswer;
    }
    
/**
 * This method provides user support for repainting a range of cells.
 */
    public void repaintCells(int inStartRow, int inStartCol, int inEndRow, int inEndCol)
    {
        int tX, tY, tColSpan, tRowSpan;
        Rectangle tCellBounds, tContentBounds, tClipRect;
        int tOXLimit, tOYLimit;
        
        tX = inStartRow;
        tY = inStartCol;
        tColSpan = inEndCol-inStartCol+1;
        tRowSpan = inEndRow-inStartRow+1;
        
        tCellBounds = this.getCellBounds(tX, tY);
        
        tContentBounds = this.getContentBounds();
        tOXLimit = this.getRowOptions().getHeaderWidth();
        tOYLimit = this.getColumnOptions().getHeaderHeight();
        // The repaint area is clipped to the data area, so a range partly scrolled under the
        // headers does not repaint them.
        tContentBounds.x += tOXLimit;
        tContentBounds.width -= tOXLimit;
        tContentBounds.y += tOYLimit;
        tContentBounds.height -= tOYLimit;
        if ((tColSpan > 1) || (tRowSpan > 1)) {
            tCellBounds = tCellBounds.union(this.getCellBounds(inEndRow, inEndCol));
        }
        tClipRect = tCellBounds.intersection(tContentBounds);
        // The region is repainted within 5 ms.
        this.repaint(5, tClipRect.x, tClipRect.y, tClipRect.width, tClipRect.height);
    }
    
/**
 * Returns the table's insets, based off of it's border rendering
 */
    public Insets getInsets()
    {
        // The insets are built once per border style. An unknown style gets zero insets.
        if (this.fInsets == null) {
            switch(this.getBorderStyle()) {
                case Table.BORDER_NONE:
                    this.fInsets = new Insets(0, 0, 0, 0);
                    break;
                case Table.BORDER_SIMPLE:
                    this.fInsets = new Insets(1, 1, 1, 1);
                    break;
                case Table.BORDER_BEVEL:
                    this.fInsets = new Insets(2, 2, 2, 2);
                    break;
                default:
                    this.fInsets = new Insets(0, 0, 0, 0);
                    break;
            }
        }
        
        return fInsets;
    }
    
/**
 * Access to any currently-editing cell.
 */
    public void commitEdit()
    {
        Cell tEdit;
        
        // Headers and NO_INDEX are excluded here. commitEditingCell only excludes NO_INDEX.
        if ((this.fEditingCell.x > Table.HEADER_INDEX) && (this.fEditingCell.y > Table.HEADER_INDEX)) {
            tEdit = this.getCell(this.fEditingCell.y, this.fEditingCell.x);
            if (tEdit != null) {
                tEdit.commitEdit(this.fEditingCell.y, this.fEditingCell.x);
            }
        }
    }
    
/**
 * Extends the clip by the no selection focus rectangle when there is a
 * selection or the table has lost the focus, so the rectangle gets erased.
 */
    private void eraseWindowsNoSelectionFocus(Graphics g)
    {
        if ((this.fNoSelectionFocus) || (this.fWindowsFocusIndex != -1)) {
            boolean tAreSel, tAreFoc;
            Window tParentWin;
            
            tAreSel = !this.getSelection().isSelEmpty();
            tAreFoc = false;
            tParentWin = this.getTopLevelWindow();
            if ((tParentWin != null) && (tParentWin.getFocusOwner() != this)) {
                tAreFoc = true;
            }
            
            // The rectangle drawn in an earlier paint must go once a selection exists or another
            // component owns the focus. Its area is added to the clip so this paint covers it.
            if ((this.fWindowsFocusIndex != -1) && ((tAreSel) || (tAreFoc))) {
                int tRow, tCol;
                Rectangle tCBnds, tContents;
                
                tRow = this.fWindowsFocusIndex;
                tCol = this.fWindowsFocusCol;
                if (tCol == -1) {
                    tCol = 0;
                }
                
                tContents = this.getContentBounds();
                tCBnds = this.getCellBounds(tRow, tCol);
                // A column of -1 means the rectangle spans the whole row, so the clip is widened
                // to the content's right edge.
                if (this.fWindowsFocusCol == -1) {
                    tCBnds.width = tContents.width+tContents.x-tCBnds.x;
                }
                
                if (tCBnds.intersects(tContents) == false) {
                    return;
                }
                
                Rectangle clipRect = g.getClipBounds();
                Rectangle unionRect = MWUtils.unionRect(clipRect, tCBnds, clipRect);
                g.setClip(unionRect.x, unionRect.y, unionRect.width, unionRect.height);
                
            }
        }
    }
/**
 * For Windows, draw a dotted rectangle around the first row,
 * if the no selection focus is turned on.
 */
    public void drawWindowsNoSelectionFocus(Graphics g)
    {
        if (this.fNoSelectionFocus) {
            boolean tAreSel;
            Window tParentWin;
            SelectionOptions tSelOptions;
            int tWhichCell;
            
            tAreSel = !this.getSelection().isSelEmpty();
            tSelOptions = this.getSelection().getOptions();
            // In mode 0 there is no selection, so no focus rectangle is kept.
            if (tSelOptions.getMode() == 0) {
                // no selection mode
                this.fWindowsFocusIndex = -1;
                this.fWindowsFocusCol = -1;
            } else {
                // Selecting by cell (0) tracks a row and a column. Selecting by row (1) tracks
                // only the row, and fWindowsFocusCol is forced to -1 below.
                tWhichCell = tSelOptions.getSelectBy();
                // only when selecting by cell (0) or by row (1)
                if ((tAreSel == false) &&
                (tWhichCell == 0 ||
                tWhichCell == 1)) {
                    tParentWin = this.getTopLevelWindow();
                    if ((tParentWin != null) && (tParentWin.getFocusOwner() != this)) {
                        return;
                    }
                    
                    // The focus position is chosen once, at the first visible row and column, and
                    // kept until it is cleared. NO_INDEX from an empty view falls back to 0.
                    if (this.fWindowsFocusIndex == -1) {
                        this.fWindowsFocusIndex = this.getFirstRow();
                        if (this.fWindowsFocusIndex == Table.NO_INDEX) {
                            this.fWindowsFocusIndex = 0;
                        }
                        
                        if (tWhichCell == 0) {
                            this.fWindowsFocusCol = this.getFirstColumn();
                            if (this.fWindowsFocusCol == Table.NO_INDEX) {
                                this.fWindowsFocusCol = 0;
                            }
                        }
                    }
                    
                    int tRow, tCol;
                    Rectangle tCBnds, tContents;
                    
                    tRow = this.fWindowsFocusIndex;
                    tCol = this.fWindowsFocusCol;
                    if (tCol == -1) {
                        tCol = 0;
                    }
                    
                    tContents = this.getContentBounds();
                    tCBnds = this.getCellBounds(tRow, tCol);
                    if (tWhichCell == 1) {
                        Cell tCell;
                        
                        // In a single-column tree the row rectangle is narrowed to the item's
                        // preferred width when that width is positive and smaller than the view.
                        if ((this.getTreeData() != null) && (this.fColCount == 1)) {
                            Dimension tDim;
                            
                            tCell = this.getCell(tRow, tCol);
                            tDim = tCell.getPreferredCellSize(tRow, tCol);
                            if ((tDim.width < tContents.width) && (tDim.width > 0)) {
                                tContents.width = tDim.width+tCBnds.x;
                            }
                        }
                        tCBnds.width = tContents.width+tContents.x-tCBnds.x;
                        this.fWindowsFocusCol = -1;
                    }
                    
                    if (tCBnds.intersects(tContents) == false) {
                        return;
                    }
                    
                    // The clip is set to the focus rectangle and not restored. That is why paint()
                    // calls this last, after the border.
                    g.setClip(tCBnds.x, tCBnds.y, tCBnds.width, tCBnds.height);
                    Decorations.drawFocusRect(g, tCBnds.x, tCBnds.y, tCBnds.width-1, tCBnds.height-1);
                } else {
                    this.fWindowsFocusIndex = -1;
                    this.fWindowsFocusCol = -1;
                }
            }
        }
    }
    
/**
 * Actual render function of the table's data.  Renders the table, the
 * subcomponents and the border offscreen.  Also calls in the window's
 * no selection focus.
 */
    @Override
    public void paint(Graphics inRawGraphics)
    {
        Graphics tGraphics;
        Rectangle tContentBounds;
        Rectangle prevClipRect;
        int tXMoved, tYMoved;
        boolean tAnyChange;

        tXMoved = tYMoved = 0;
        tAnyChange = false;

        // This is set before anything is drawn. Any setHOffset or setVOffset call with inRepaint
        // true made while this paint runs will then only cache its offset, and fHOffset and
        // fVOffset stay fixed for the whole render.
        fPainting = true;
        
        this.eraseWindowsNoSelectionFocus(inRawGraphics);

        // grab the offscreen
        tGraphics = fOffscreen.startRender(inRawGraphics);

        // fPainting must be cleared on this early exit. Otherwise every later offset change would
        // be cached and never applied.
        if (tGraphics == null) {
            fPainting = false;
            return;
        }

        tContentBounds = this.getContentBounds();
        // The previous clip is kept because the scrollbars and the border lie outside the content
        // bounds. They are drawn after the table with the original clip.
        prevClipRect = tGraphics.getClipBounds();

        // Kick off the work to draw the table.
        tGraphics.setClip(tContentBounds);
        this.renderTable(tGraphics, tContentBounds);
        tGraphics.setClip(prevClipRect);

        super.paint(tGraphics); // paint the subcomponents with the offscreen

        // paint the border
        this.renderBorder(tGraphics);

        //  Draw the no selection focus if applicable
        this.drawWindowsNoSelectionFocus(tGraphics);

        // finish the render
        fOffscreen.finishRender(inRawGraphics);
        fPainting = false;

        // Check to see if a scroll happened while painting
        synchronized (this)
        {
            // This applies an offset cached by setHOffset or setVOffset during the paint above.
            // Each setter also records the other axis's current offset, so both cached values are
            // always valid together, and comparing them to the live ones tells which axis moved.
            if (this.fNeedsUpdate)
            {
                tXMoved  = this.fHOffset != this.fCachedHOffset ? 1 : 0;
                tYMoved  = this.fVOffset != this.fCachedVOffset ? 1 : 0;

                this.fHOffset = this.fCachedHOffset;
                this.fVOffset = this.fCachedVOffset;

                this.fNeedsUpdate = false;
                tAnyChange = true;
            }
        }

        // A pending update that moved nothing causes no repaint. A horizontal move alone skips the
        // row header band and a vertical move alone skips the column header band, because those
        // headers do not scroll on that axis. A move on both axes repaints the whole content area.
        if (tAnyChange && (tXMoved != 0 || tYMoved != 0))
        {
            // Something scrolled, we need to repaint again
            //  There are two cases, either we scrolled columns or rows
            //    if we scrolled both, we repaint the whole thing

            if (tXMoved != 0 && tYMoved == 0)
            {
                // We scrolled columns
                tContentBounds.x += this.getRowOptions().getHeaderWidth();
                tContentBounds.width -= this.getRowOptions().getHeaderWidth();
            }
            else if (tYMoved != 0 && tXMoved == 0)
            {
                // We scrolled rows
                tContentBounds.y += this.getColumnOptions().getHeaderHeight();
                tContentBounds.height -= this.getColumnOptions().getHeaderHeight();
            }

            // We need to update the data port before we repaint again
            this.updateDataPort();

            // Kick off the repaint
            this.repaint(tContentBounds.x, tContentBounds.y,
                         tContentBounds.width, tContentBounds.height);
        }

    }// end paint()

/**
 * Used to specify the width and height of a container.
 */
    @Override
    public void setBounds(int inX, int inY, int inW, int inH)
    {
        super.setBounds(inX, inY, inW, inH);

        // The scrollbars are laid out before and after expanding, because the expanded width can
        // change whether the horizontal bar is needed.
        this.layoutScrollbars();
        if (this.getAutoExpandColumn() != Table.EXPAND_NONE) {
            this.expandColumn();
            this.layoutScrollbars();
        }
        this.updateDataPort();
    }
    
/**
 * Used to specify the width and height of a container.
 */
    @Override
    public void setBounds(Rectangle r)
    {
        this.setBounds(r.x, r.y, r.width, r.height);
    }
    
/**
 * Used to specify the width and height of a container.
 */
    @Override
    public void setSize(int width, int height)
    {
        Rectangle tRect;
        
        // Both setSize methods go through setBounds, so a resize always relays out the scrollbars.
        tRect = this.getBounds();
        this.setBounds(tRect.x, tRect.y, width, height);
    }
    
/**
 * Used to specify the width and height of a container.
 */
    @Override
    public void setSize(Dimension d)
    {
        Rectangle tRect;
        
        tRect = this.getBounds();
        this.setBounds(tRect.x, tRect.y, d.width, d.height);
    }
    
/**
 * Determines whether the table should include the scrollbars in the table's
 * preferred size.  The default is true.     By turning this value off, a table
 * can be more integrated into a panel.
 * The values for width and height are computed as follows: <ul>
 * <li>  w = (default column width * number pref columns)   +
 * (width of the row headers)       +
 * (table insets left and right)       +
 * scrollbar preferred width</li>
 * <li>  h = (default row height * number pref rows) +
 * (height of the column headers)    +
 * (table insets top and bottom)   +
 * scrollbar preferred height</li></ul>
 */
    public void setIncludeScrollInPrefSize(boolean inVal)
    {
        this.fIncludeScroll = inVal;
    }
    
/**
 * Allows the user to modify the table's preferred size by setting the number
 * or rows and columns that the table determines should be visible.  The table's
 * default values are 15 rows and 8 columns.
 */
    public void setPreferredTableSize(int inHeight, int inWidth)
    {
        // The arguments are in row, column order, the reverse of Dimension's width and height.
        this.fPreferredTableSize.width = inWidth;
        this.fPreferredTableSize.height = inHeight;
    }
    
/**
 * Picks up the editing cell if one exists.
 */
    public void requestFocus()
    {
        boolean tGrabFoc;
        Cell tEditingCell;
        Point tEditing;
        
        tGrabFoc = false;
        tEditing = this.getEditingCell();
        if ((tEditing.x != Table.NO_INDEX) && (tEditing.y != Table.NO_INDEX)) {
            tEditingCell = this.getCell(tEditing.y, tEditing.x);
            // The editing cell is offered the focus first. The table only takes the focus itself
            // when the cell declines.
            tGrabFoc = tEditingCell.grabFocus(tEditing.y, tEditing.x);
        }
        if (tGrabFoc == false) {
            super.requestFocus();
        }
    }
    
/**
 * Returns true if the parent frame is active, and this container has focus.
 */
    public boolean getActiveFocus()
    {
        boolean tAnswer;
        
        tAnswer = false;
        if (MWUtils.isParentFrameActive(this)) {
            // When getSelectionVisibility() returns 1, an active frame is enough for the table to
            // count as focused.
            if (this.getSelectionOptions().getSelectionVisibility() == 1) {
                tAnswer = true;
            } else {
                Window tParent;
                Component tFoc;
                
                tParent = this.getTopLevelWindow();
                if (tParent != null) {
                    tFoc = tParent.getFocusOwner();
                    while (tFoc != null) {
                        // Climbs from the focus owner through its parents, so a focused child such
                        // as an editor also counts as the table having the focus.
                        if (tFoc == this) {
                            break;
                        }
                        tFoc = tFoc.getParent();
                    }
                    tAnswer = tFoc == this;
                }
            }
        }
        
        return tAnswer;
    }
    
/**
 * Calculate the containers preferred size based on the table size.
 */
    public Dimension getPreferredSize()
    {
        Dimension tAnswer;
        int tW, tH;
        Insets tIns;
        int tRowHeaderSize, tColHeaderSize;
        int tHScrollHt, tVScrollWt;
        
        tAnswer = new Dimension();
        
        tW = this.getColumnOptions().getDefaultWidth();
        tH = this.getRowOptions().getDefaultHeight();
        tIns = this.getInsets();
        // Each scrollbar's preferred width is its thickness: the vertical bar's adds to the width,
        // and the horizontal bar's adds to the height.
        tHScrollHt = this.fVScroll.getPreferredWidth();
        tVScrollWt = this.fHScroll.getPreferredWidth();
        tRowHeaderSize = this.getRowOptions().getHeaderWidth();
        tColHeaderSize = this.getColumnOptions().getHeaderHeight();
        
        // For example, the default 8 columns and 15 rows with 80-by-16 cells, insets of 2, a
        // 40-pixel row header, a 20-pixel column header and 16-pixel scrollbars give 640+4+40+16 =
        // 700 by 240+4+20+16 = 280.
        tAnswer.width = (this.fPreferredTableSize.width*tW);
        tAnswer.height = (this.fPreferredTableSize.height*tH);
        
        tAnswer.width += tIns.left+tIns.right+tRowHeaderSize;
        tAnswer.height += tIns.top+tIns.bottom+tColHeaderSize;
        
        if (this.fIncludeScroll) {
            tAnswer.width += tHScrollHt;
            tAnswer.height += tVScrollWt;
        }
        
        return tAnswer;
    }
    
/**
 * Lay out the scrollbars.
 */
    public void layoutScrollbars()
    {
        int tW, tH;
        Rectangle tRect, tContentBounds;
        int x, y, w, h;
        
        // adjustScrollbars runs first so the content bounds used for placement reflect the new
        // visibility.
        this.adjustScrollbars();
        tContentBounds = this.getContentBounds();
        x = tContentBounds.x;
        y = tContentBounds.y;
        w = x+tContentBounds.width;
        h = y+tContentBounds.height;
        
        if (this.fVScroll != null) {
            tW = this.fVScroll.getPreferredWidth();
            tRect = new Rectangle(w, y, tW, tContentBounds.height);
            // On the Mac the bars are stretched a pixel over the border, or by one more pixel when
            // there is no border.
            if (TableUtils.isMac()) {
                if (this.getBorderStyle() == Table.BORDER_NONE) {
                    tRect.height += 1;
                } else {
                    tRect.y -= 1;
                    tRect.height += 2;
                }
            }
            // A bar that does not overlap the header is shortened by the header size. The length
            // is kept at 0 or more when the header is taller than the view.
            if (this.getVScrollbarOptions().isOverlappingHeader() == false) {
                // Readjust so we aren't in the column headers.
                tH = this.getColumnOptions().getHeaderHeight();
                tRect.y += tH;
                tRect.height -= tH;
                if (tRect.height < 0) {
                    tRect.height = 0;
                }
            }
            this.fVScroll.setBounds(tRect.x, tRect.y, tRect.width, tRect.height);
        }
        
        if (this.fVScroll != null) {
            tH = this.fHScroll.getPreferredWidth();
            tRect = new Rectangle(x, h, tContentBounds.width, tH);
            if (TableUtils.isMac()) {
                if (this.getBorderStyle() == Table.BORDER_NONE) {
                    tRect.width += 1;
                } else {
                    tRect.x -= 1;
                    tRect.width += 2;
                }
            }
            if (this.getHScrollbarOptions().isOverlappingHeader() == false) {
                // Readjust so we aren't in the row headers.
                tW = this.getRowOptions().getHeaderWidth();
                tRect.x += tW;
                tRect.width -= tW;
                if (tRect.width < 0) {
                    tRect.width = 0;
                }
            }
            this.fHScroll.setBounds(tRect.x, tRect.y, tRect.width, tRect.height);
        }
    }
    
/**
 * Returns the action command, if no command is set, the containers
 * name is returned.
 */
    public String getActionCommand()
    {
        if (this.fActionCommand == null) {
            return this.getName();
        }
        
        return this.fActionCommand;
    }
    public void setActionCommand(String inVal)
    {
        this.fActionCommand = inVal;
    }
    
/**
 * Adds a new action listener that will be notified each
 * time an action occurs.
 */
    public void addActionListener(ActionListener aListener)
    {
        this.fActionListener = AWTEventMulticaster.add(this.fActionListener, aListener);
    }
    
/**
 * Removes an action listener.
 */
    public void removeActionListener(ActionListener aListener)
    {
        this.fActionListener = AWTEventMulticaster.remove(this.fActionListener, aListener);
    }
    
/**
 * Causes an action to be fired to all of the listeners.
 */
    protected void fireActionEvent()
    {
        ActionEvent tEvent;
        
        if (this.fActionListener != null) {
            tEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
            this.getActionCommand());
            this.fActionListener.actionPerformed(tEvent);
        }
    }
    
/**
 * Registers a table listener for edit committed and edit cancelled events.
 * Indicies are Table.HEADER_INDEX for row/column headers.
 */
    public void addTableListener(TableListener inListener)
    {
        if (inListener != null) {
            if (this.fTableListener == null) {
                this.fTableListener = new Vector();
            }
            if (this.fTableListener.contains(inListener) == false) {
                this.fTableListener.addElement(inListener);
            }
        }
    }
/**
 * Unregisters a table listener
 */
    public void removeTableListener(TableListener inListener)
    {
        if ((inListener != null) && (this.fTableListener != null)) {
            if (this.fTableListener.contains(inListener) == true) {
                this.fTableListener.removeElement(inListener);
            }
            if (this.fTableListener.size() == 0) {
                this.fTableListener = null;
            }
        }
    }
/**
 * Alerts all table listeners that an edit completed, and was accepted.
 */
    public void fireEditCommitedEvent(int inRow, int inCol, Object inData)
    {
        TableEvent tEvent;
        TableListener tListener;
        Vector tListeners;
        
        if ((this.fTableListener != null) && (this.fTableListener.size() > 0)) {
            // The listeners are copied so a listener may add or remove listeners while the event
            // is being delivered.
            tListeners = (Vector)this.fTableListener.clone();
            tEvent = new TableEvent(this, 0, inRow, inCol, inData);
            
            for (int i = 0; i < tListeners.size(); i++) {
                tListener = (TableListener)tListeners.elementAt(i);
                if (tListener != null) {
                    tListener.editCommitted(tEvent);
                }
            }
        }
    }
/**
 * Alerts all table listeners that an edit completed, and was canceled.
 */
    public void fireEditCancelledEvent(int inRow, int inCol)
    {
        TableEvent tEvent;
        TableListener tListener;
        Vector tListeners;
        
        if ((this.fTableListener != null) && (this.fTableListener.size() > 0)) {
            tListeners = (Vector)this.fTableListener.clone();
            tEvent = new TableEvent(this, 1, inRow, inCol, null);
            
            for (int i = 0; i < tListeners.size(); i++) {
                tListener = (TableListener)tListeners.elementAt(i);
                if (tListener != null) {
                    tListener.editCancelled(tEvent);
                }
            }
        }
    }
    
    /**
     * Registers a value listener.
     */
    public void addValueListener(ValueListener inListener)
    {
        if (inListener != null) {
            if (this.fValueListener == null) {
                this.fValueListener = new Vector();
            }
            if (this.fValueListener.contains(inListener) == false) {
                this.fValueListener.addElement(inListener);
            }
        }
    }
/**
 * Unregisters a value listener
 */
    public void removeValueListener(ValueListener inListener)
    {
        if ((inListener != null) && (this.fValueListener != null)) {
            if (this.fValueListener.contains(inListener) == true) {
                this.fValueListener.removeElement(inListener);
            }
            if (this.fValueListener.size() == 0) {
                this.fValueListener = null;
            }
        }
    }
/**
 * Alerts all table listeners that an edit completed, and was accepted.
 */
    public void fireValueChangedEvent(int inRow, int inCol)
    {
        this.fireValueChangedEvent(inRow, inCol, null);
    }
/**
 * Alerts all table and value listeners that an edit completed, and was accepted.
 */
    public void fireValueChangedEvent(int inRow, int inCol, Object inNewData)
    {
        ValueEvent tEvent;
        ValueListener tListener;
        Vector tListeners;
        
        // Table listeners hear the commit before value listeners hear the value change.
        this.fireEditCommitedEvent(inRow, inCol, inNewData);

        if ((this.fValueListener != null) && (this.fValueListener.size() > 0))
        {
            tListeners = (Vector)this.fValueListener.clone();
            tEvent = new ValueEvent(this, inRow, inCol, inNewData);
            
            for (int i = 0; i < tListeners.size(); i++) {
                tListener = (ValueListener)tListeners.elementAt(i);
                if (tListener != null) {
                    tListener.valueChanged(tEvent);
                }
            }
        }
    }
    
/**
 *  FROM SUPER CLASS:  ItemSelectable interface
 *  Returns all of the selected objects in the container.
 */
    public Object[] getSelectedObjects()
    {
        Rectangle[] tSel;
        Object[] tAnswer;
        int tIdx, tCol, tRow;
        
        tAnswer = null;
        
        tSel = this.fSelection.getSelection();
        
        tIdx = 0;
        for (int i = 0; i < tSel.length; i++) {
            tIdx += tSel[i].width*tSel[i].height;
        }
        // The array holds one slot per cell of every rectangle, so cells in overlapping rectangles
        // appear more than once.
        tAnswer = new Object[tIdx];
        
        tIdx = 0;
        for (int i = 0; i < tSel.length; i++) {
            // Within each rectangle the cells are listed column by column, while
            // getSelectedCells() goes row by row.
            for (tCol = tSel[i].x; tCol < tSel[i].x+tSel[i].width; tCol++) {
                for (tRow = tSel[i].y;
                tRow < tSel[i].y+tSel[i].height;
                tRow++,tIdx++) {
                    tAnswer[tIdx] = this.getData().getData(tRow, tCol);
                }
            }
        }
        
        return tAnswer;
    }
    
/**
 *  FROM SUPER CLASS:  ItemSelectable interface
 *  Adds an ItemListener.
 */
    public void addItemListener(ItemListener l)
    {
        this.fItemListener = AWTEventMulticaster.add(this.fItemListener, l);
    }
    
/**
 *  FROM SUPER CLASS:  ItemSelectable interface
 *  Removes an ItemListener.
 */
    public void removeItemListener(ItemListener l)
    {
        this.fItemListener = AWTEventMulticaster.remove(this.fItemListener, l);
    }
    
/**
 * MWMouseWheelTarget: the first wheel scrolls the table vertically.
 */
    public void mouseWheelTurned(int amount, int wheelIndex)
    {
        int tScrollAmt, tPos;
        
        if (wheelIndex == 0) {
            // Only the first wheel scrolls. Each notch is one unit step, so an amount of -3 makes
            // three UNIT_DEC steps.
            tPos = (amount < 0) ? Table.UNIT_DEC : Table.UNIT_INC;
            tScrollAmt = (amount > 0) ? amount : -amount;
            for (int i = 0; i < tScrollAmt; i++) {
                this.vScroll(tPos);
            }
        }
    }
    
    /* Scroll the table. */
    protected void vScroll(int scrollType)
    {
        this.scroll(fVScroll, scrollType);
    }
    
    protected void hScroll(int scrollType)
    {
        this.scroll(fHScroll, scrollType);
    }
    
    private void scroll(MWScrollbar scroller, int scrollType)
    {
        // A hidden scrollbar ignores scroll requests.
        if ((scroller != null) && (scroller.isShowing() == true)) {
            int tInc, tFlag;
            
            tInc = 0;
            // The scroll constants UNIT_INC, UNIT_DEC, BLOCK_DEC and BLOCK_INC equal
            // AdjustmentEvent.UNIT_INCREMENT (1), UNIT_DECREMENT (2), BLOCK_DECREMENT (3) and
            // BLOCK_INCREMENT (4). That is why scrollType can go straight into the event as the
            // adjustment type. Renumbering them would change which snapping branch
            // AdjustmentHandler takes.
            tFlag = scrollType;
            
            switch(scrollType) {
                case Table.BLOCK_DEC:
                    tInc = -scroller.getBlockIncrement();
                    break;
                case Table.BLOCK_INC:
                    tInc = scroller.getBlockIncrement();
                    // A page down moves at least the height of the first visible row.
                    if ((tInc > 0) && (this.fRowCount > 0)) {
                        // Always want to take down/up at least a row size here.
                        int tAmt;
                        
                        tAmt = this.getRowHeight(this.getFirstRow());
                        if (tInc < tAmt) {
                            tInc = tAmt;
                        }
                    }
                    break;
                case Table.UNIT_DEC:
                    tInc = -scroller.getUnitIncrement();
                    break;
                case Table.UNIT_INC:
                    tInc = scroller.getUnitIncrement();
                    break;
                case Table.HOME:
                    tInc = -scroller.getValue();
                    // HOME and END are not valid adjustment types, so they are reported as TRACK.
                    // AdjustmentHandler then snaps the new value to a column or row edge, the same
                    // way it handles a dragged thumb.
                    tFlag = AdjustmentEvent.TRACK;
                    break;
                case Table.END:
                    tInc = scroller.getMaximum()-scroller.getValue();
                    tFlag = AdjustmentEvent.TRACK;
                    break;
            }
            
            if (tInc != 0) {
                int tValue;
                
                tValue = scroller.getValue();
                
                scroller.setValue(tValue+tInc);
                
                // make sure we are not a noop...
                if (scroller.getValue() != tValue) {
                    AdjustmentEvent tEvent;
                    
                    tEvent =
                    new AdjustmentEvent(scroller,
                    AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                    tFlag, 0);
                    
                    this.fAdjustmentHandler.adjustmentValueChanged(tEvent);
                }
            }
        }
    }
    
/**
 * Scrolls to a visible cell.  Returns true if a scroll actually happened.
 * Incomplete, but will not scroll a cell that is fully visible...  used
 * when the horizontal offset must equal the width of at least one column,
 * or the vertical offset must equal the height of at least one row.  When
 * the offset is at the far end of the scroll range, the first non-fixed
 * element earlier in the scroll range is used.  A complete solution would
 * choose the element which revealed the widest (or tallest) partial cell
 * as a hint to the user that a hidden cell may be revealed by scrolling.
 */
    public boolean scrollToCell(int inRow, int inCol)
    {
        Rectangle r;
        Rectangle curVisible, contents;
        int h, w, c, min, max, mode, nh, nv;
        boolean rval;
        
        rval = false;
        curVisible = new Rectangle();
        contents = new Rectangle();
        r = new Rectangle();
        h = this.getColumnOptions().getHeaderHeight();
        w = this.getRowOptions().getHeaderWidth();
        nh = -1;
        nv = -1;
        
        this.getVisibleCellsInternal(curVisible);
        this.getContentBoundsInternal(contents);
        this.getCellBoundsInternal(inRow, inCol, true, r);
        
        contents.x += w;
        contents.width -= w;
        contents.y += h;
        contents.height -= h;
        
        // no horizontal scrolling when selecting by row
        if (this.getSelectionOptions().getSelectBy() != 1) {
            // A cell cut off on the left scrolls so it starts at the view's left edge. That is
            // checked first even if the cell is also wider than the view.
            if (r.x < contents.x) {
                nh = this.columnOffset(inCol);
            } else {
                c = r.x+r.width;
                max = contents.x+contents.width;
                
                mode = this.getHScrollbarOptions().getMode();
                
                if (c > max) {
                    /* We need to scroll right. */
                    nh = this.columnOffset(inCol)+r.width-contents.width;
                    if (mode == 0) {
                        int tOld;
                        
                        // Make sure we don't autoscroll into the middle of a column.
                        tOld = this.columnAtOffset(nh);
                        // In mode 0 an offset inside a column is moved to the next column edge so
                        // no partial column shows on the left, unless that column is the target.
                        // In the example, 200 lies inside column 2 (offset 160), so the offset
                        // becomes column 3's, 240.
                        min = this.columnOffset(tOld);
                        
                        if ((min < nh) && (tOld != inCol)) {
                            nh = this.columnOffset(tOld+1);
                        } else {
                            nh = min;
                        }
                    }
                }
            }
        }
        
        // no vertical scrolling when selecting by column
        if (this.getSelectionOptions().getSelectBy() != 2) {
            if (r.y < contents.y) {
                nv = this.rowOffset(inRow);
            } else {
                c = r.y+r.height;
                max = contents.y+contents.height;
                
                mode = this.getVScrollbarOptions().getMode();
                
                if (c > max) {
                    /* We need to scroll down.  Scroll vertical until the cell is at the bottom,
                     * but make sure we don't autoscroll to a half row spot.
                     */
                    nv = this.rowOffset(inRow)+r.height-contents.height;
                    if (mode == 0) {
                        int tOld;
                        // Make sure we don't autoscroll into the middle of a row.
                        tOld = this.rowAtOffset(nv);
                        min = this.rowOffset(tOld);
                        
                        if ((min < nv) && (tOld != inRow)) {
                            nv = this.rowOffset(tOld+1);
                        } else {
                            nv = min;
                        }
                    }
                }
            }
        }
        
        // Both scrollbars are set before offsets so the bar and the table agree. Each setter
        // repaints, or defers while painting.
        if (nh != -1) {
            this.fHScroll.setValue(nh);
            this.setHOffset(nh, true);
            rval = true;
        }
        
        if (nv != -1) {
            this.fVScroll.setValue(nv);
            this.setVOffset(nv, true);
            rval = true;
        }
        
        return rval;
    }
    
/**
 * Scrolls so that the rows inRow to inRow+inHeight are visible.
 */
    void showRows(int inRow, int inHeight)
    {
        int tTopRow, tHeight, tRowCount;
        int y;
        int p;
        Rectangle tContentBounds;
        Rectangle curVisible;
        int h;
        
        curVisible = this.getVisibleCells();
        
        // Returns at once when the block of rows is already visible or starts at the first visible
        // row.
        if (inRow >= curVisible.y &&
        inRow+inHeight < curVisible.y+curVisible.height ||
        inRow == curVisible.y) {
            // Quick punt if row is already completely visible.  Or if it's the
            // top row.
            
            return;
        }
        
        tTopRow = this.getFirstRow();
        
        if (inRow < tTopRow) {
            this.setFirstRow(inRow);
            return;
        }
        
        tContentBounds = this.getContentBounds();
        h = this.getColumnOptions().getHeaderHeight();
        tContentBounds.y += h;
        tContentBounds.height -= h;
        
        if (this.fRowHeight.size() == 0) {
            // With uniform heights the view holds a whole number of rows, and a longer request is
            // cut to that count. For example, 160 pixels of 16-pixel rows hold 10.
            tHeight = tContentBounds.height/this.getRowOptions().getDefaultHeight();
            
            if (inHeight > tHeight) {
                inHeight = tHeight;
            }
            
            // For example, with top row 5 and 10 rows visible, a request for rows 12 to 15 ends at
            // 16, which is past 15, so the first row becomes 5+16-15 = 6.
            tRowCount = tTopRow+tHeight;
            p = inRow+inHeight;
            if (p > tRowCount) {
                // Scroll so the last requested row is on screen.
                this.setFirstRow(tTopRow+p-tRowCount);
            }
        } else {
            // Special code for handling the case where heights are non-uniform
            y = this.getCellBounds(inRow, 0).y; // Window coords for topscreen
            
            tRowCount = y+tContentBounds.height; // Window coords for the bottom.
            
            // Walks down from inRow until the requested rows or one screen of height is used up,
            // leaving y at the bottom of the last row that fits.
            for (p = inRow; p < inRow+inHeight && y < tRowCount;
            y += this.getRowHeight(p++)) {
                /* nothing */
            }
            
            tRowCount = tContentBounds.y+tContentBounds.height;
            
            // Drops rows off the top until that bottom fits in the view, but never scrolls past
            // inRow itself.
            for (; y > tRowCount && tTopRow < inRow;
            y -= this.getRowHeight(tTopRow++)) {
                /* nothing */
            }
            
            this.setFirstRow(tTopRow);
        }
    }
    
/**
 * Returns the table's selection.
 */
    protected Selection getSelection()
    {
        return this.fSelection;
    }
    
/**
 * Returns the index of the row or column that has the given point over it.
 * This can return Table.NO_INDEX
 */
    private int getResizeIndex(int inPart, int inX, int inY)
    {
        int tAnswer;
        Rectangle tCB;
        Rectangle tVis;
        int i;
        
        tAnswer = Table.NO_INDEX;
        
        if (inPart == Table.ROW_RESIZE) {
            tVis = this.getVisibleCells();
            tCB = null;
            
            // The loop stops at the first visible row header that contains the point. If none
            // does, tCB is left at the row just below the visible range and the contains test
            // below decides.
            for (i = 0, tCB = this.getCellBounds(tVis.y+i, Table.HEADER_INDEX);
            (i < tVis.height) && (tCB.contains(inX, inY) == false);
            i++, tCB = this.getCellBounds(tVis.y+i, Table.HEADER_INDEX)) {
            }
            
            if (tCB.contains(inX, inY)) {
                // Both edge zones are five pixels. The top one counts offsets 0 to 4 from the edge
                // and the bottom one counts the last five pixels, because the point is always
                // inside the cell.
                if (inY-tCB.y < Table.RESIZE_THRESHOLD) {
                    // Top edge of this cell, actually the row above
                    tAnswer = tVis.y+i-1;
                } else if ((tCB.y+tCB.height)-inY <= Table.RESIZE_THRESHOLD) {
                    // Bottom edge of this cell, this row
                    tAnswer = tVis.y+i;
                }
            }
        } else if (inPart == Table.COLUMN_RESIZE) {
            int tExpandCol;
            
            tVis = this.getVisibleCells();
            tCB = null;
            
            for (i = 0, tCB = this.getCellBounds(-1, tVis.x+i);
            (i < tVis.width) && (tCB.contains(inX, inY) == false);
            i++, tCB = this.getCellBounds(-1, tVis.x+i)) {
            }
            
            if (tCB.contains(inX, inY)) {
                if (inX-tCB.x < Table.RESIZE_THRESHOLD) {
                    // Left edge of this cell, actually the column before
                    tAnswer = tVis.x+i-1;
                } else if ((tCB.x+tCB.width)-inX <= Table.RESIZE_THRESHOLD) {
                    // Right edge of this cell, this column
                    tAnswer = tVis.x+i;
                }
            }
            
            tExpandCol = this.getAutoExpandColumn();
            // The auto expand column takes its width from the space the other columns leave. A
            // drag at or after it therefore resizes the next column. For example, with auto expand
            // column 2, dragging column 2's right edge resizes column 3.
            if ((tExpandCol != Table.EXPAND_NONE) &&
            (tExpandCol <= tAnswer)) {
                /* The auto expand column takes its width from the columns around it,
                 * so a resize at or after it applies to the next column.
                 */
                tAnswer++;
            }
            
            // An index pushed past the last column by the shift above, or by the right edge of the
            // last column, means there is nothing to resize.
            if (tAnswer >= this.getData().getWidth()) {
                tAnswer = Table.NO_INDEX;
            }
        }
        
        return tAnswer;
    }
    protected int getResizeIndex(int inX, int inY)
    {
        int tPart;
        
        tPart = this.findPart(inX, inY);
        return this.getResizeIndex(tPart, inX, inY);
    }
    
/**
 * Determine which part of the table the specified point falls in.
 * The part can be NO_PART, CONTENT, COLUMN_HEADER, COLUMN_RESIZE,
 * ROW_HEADER, ROW_RESIZE or NW_CORNER.
 */
    protected int findPart(int vx, int vy)
    {
        boolean topHeader, leftHeader;
        int rval, i;
        Rectangle bounds, cell, contents;
        int v, subcol;
        
        rval = Table.NO_PART;
        bounds = this.getContentBounds();
        contents = this.getVisibleCells();
        if (bounds.contains(vx, vy)) {
            // The header zones are measured from the content origin, so they stay fixed while the
            // data scrolls.
            leftHeader = vx-bounds.x < this.getRowOptions().getHeaderWidth();
            topHeader = vy-bounds.y < this.getColumnOptions().getHeaderHeight();
            
            if (leftHeader && topHeader) {
                rval = Table.NW_CORNER;
            } else if (leftHeader) {
                rval = Table.ROW_HEADER;
                if (this.getRowOptions().isResizable()) {
                    /* For each cell header, if we're at the top or bottom
                     * border, return ROW_RESIZE.
                     */
                    for (i = 0, cell = new Rectangle();
                    i < contents.height && rval == Table.ROW_HEADER; i++) {
                        this.getCellBoundsInternal(contents.y+i, Table.HEADER_INDEX,
                        false, cell);
                        if (cell.contains(vx, vy)) {
                            // For the first visible row only the bottom edge resizes. Its top edge
                            // belongs to a row that is scrolled out of view or does not exist.
                            if (i == 0 &&
                            (cell.y+cell.height)-vy <= Table.RESIZE_THRESHOLD) {
                                rval = Table.ROW_RESIZE;
                            } else if (i != 0 &&
                            (vy-cell.y < Table.RESIZE_THRESHOLD ||
                            (cell.y+cell.height)-vy <= Table.RESIZE_THRESHOLD)) {
                                rval = Table.ROW_RESIZE;
                            }
                        }
                    }
                }
            } else if (topHeader) {
                rval = Table.COLUMN_HEADER;
                if (this.getColumnOptions().isResizable()) {
                    /* For each cell header, if we're at the left or
                     * right border, return COLUMN_RESIZE.
                     */
                    for (i = 0, cell = new Rectangle();
                    i < contents.width && rval == Table.COLUMN_HEADER; i++) {
                        this.getCellBoundsInternal(Table.HEADER_INDEX, contents.x+i,
                        false, cell);
                        if (cell.contains(vx, vy)) {
                            if (i == 0 &&
                            (cell.x+cell.width)-vx <= Table.RESIZE_THRESHOLD) {
                                /* With more than one column, only resize if a later column
                                *  exists that is not zero width (or zero width columns may be resized).
                                */
                                if (this.fColCount != 1) {
                                    // The first visible column's right edge resizes only if some
                                    // later column is not zero width, unless zero-width columns
                                    // may be resized. Otherwise the drag would act on a column the
                                    // user cannot see.
                                    for (subcol = contents.x+1;
                                    (subcol < this.fColCount) &&
                                    (this.getColumnWidth(subcol) == 0) &&
                                    this.fResizeZeroWidthColumns == false;
                                    subcol++) {
                                    }
                                    if (subcol < this.fColCount) {
                                        rval = Table.COLUMN_RESIZE;
                                    }
                                } else {
                                    rval = Table.COLUMN_RESIZE;
                                }
                            } else if (i != 0 &&
                            (vx-cell.x < Table.RESIZE_THRESHOLD ||
                            (cell.x+cell.width)-vx <= Table.RESIZE_THRESHOLD)) {
                                // Other edges go through getResizeIndex so the auto expand shift
                                // and the past-the-end check apply. Zero-width targets still need
                                // fResizeZeroWidthColumns.
                                v = this.getResizeIndex(Table.COLUMN_RESIZE, vx, vy);
                                if (v != NO_INDEX) {
                                    if (this.fResizeZeroWidthColumns ||
                                    this.getColumnWidth(v) > 0) {
                                        rval = Table.COLUMN_RESIZE;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                rval = Table.CONTENT;
            }
        }
        
        return rval;
    }
    protected Point getTrackingCell()
    {
        return this.fTrackingCell;
    }
    protected void setTrackingCell(int inY, int inX)
    {
        this.fTrackingCell.x = inX;
        this.fTrackingCell.y = inY;
    }
    public void commitEditingCell()
    {
        Point tEdCell;
        
        tEdCell = this.getEditingCell();
        // Unlike commitEdit(), this also commits an edit in a header cell.
        if ((tEdCell.x != NO_INDEX) && (tEdCell.y != NO_INDEX)) {
            Cell tEditor;
            
            tEditor = this.getCell(tEdCell.y, tEdCell.x);
            if (tEditor != null) {
                tEditor.commitEdit(tEdCell.y, tEdCell.x);
            }
        }
    }
    public Point getEditingCell()
    {
        return this.fEditingCell;
    }
    public void setEditingCell(int inY, int inX)
    {
        this.fEditingCell.x = inX;
        this.fEditingCell.y = inY;
    }
/**
 * Returns the bounds rectangle for a cell in content coords.
 */
    public Rectangle getCellBounds(int inY, int inX)
    {
        Rectangle tAnswer;
        
        tAnswer = new Rectangle();
        this.getCellBoundsInternal(inY, inX, true, tAnswer);
        
        return tAnswer;
    }
    
/**
 * Gets the preferred cell size from the table style's margins and the
 * current font.  It is recomputed only when the font changes.
 * If you need to include the scroll in the preferred size,
 * call getPreferredSize();
 */
    protected Dimension getPreferredCellSize()
    {
        // The size is rebuilt only when the font differs from the one last used. With no font,
        // fCurFont stays null and it is rebuilt on every call.
        if ((this.fPreferredCellSize == null) ||
        (this.fCurFont == null) ||
        ((this.fCurFont != null) &&
        (this.fCurFont.equals(this.getFont()) == false))) {
            Insets tIns;
            FontMetrics tMetrics;
            
            tIns = this.getTableStyle().getMargins();
            
            this.fCurFont = this.getFont();
            if (this.fPreferredCellSize == null) {
                this.fPreferredCellSize = new Dimension(tIns.left+tIns.right+1,
                tIns.top+tIns.bottom+1);
            } else {
                this.fPreferredCellSize.width = tIns.left+tIns.right+1;
                this.fPreferredCellSize.height = tIns.top+tIns.bottom+1;
            }
            
            if (this.fCurFont != null) {
                tMetrics = this.getFontMetrics(this.fCurFont);
                
                // The width holds eight 'M' widths plus the margins and one pixel. For example,
                // margins of 2 and 2 with a 10-pixel 'M' give 85.
                this.fPreferredCellSize.width += 8*tMetrics.charWidth('M');
                this.fPreferredCellSize.height += tMetrics.getHeight();
            }
        }
        
        return this.fPreferredCellSize;
    }
/**
 * Returns the area inside the border, without the visible scrollbars.
 */
    protected Rectangle getContentBounds()
    {
        Rectangle tAnswer;
        
        tAnswer = new Rectangle();
        this.getContentBoundsInternal(tAnswer);
        
        return tAnswer;
    }
    private void getContentBoundsInternal(Rectangle inAnswer)
    {
        if (inAnswer != null) {
            inAnswer.x = inAnswer.y = 0;
            inAnswer.width = this.getSize().width;
            inAnswer.height = this.getSize().height;
            
            Insets tInsets;
            int tThickness;
            
            tInsets = this.getInsets();
            tThickness = 0;
            
            inAnswer.x += tInsets.left;
            inAnswer.width -= tInsets.left+tInsets.right;
            inAnswer.y += tInsets.top;
            inAnswer.height -= tInsets.top+tInsets.bottom;
            
            // On the Mac, with a border, the scrollbars overlap it by one pixel, so one pixel less
            // is taken off the content.
            if (TableUtils.isMac() && this.getBorderStyle() != Table.BORDER_NONE) {
                /* On the Mac the scrollbars overlap the border by one pixel. */
                tThickness = 1;
            }
            // For example, a 300-by-200 table with bevel insets of 2 has content at x 2 that is
            // 296 wide, or 280 once a 16-pixel vertical bar is shown.
            if (this.fHScroll != null && this.fHScroll.isVisible()) {
                inAnswer.height -= this.fHScroll.getPreferredWidth()-tThickness;
            }
            if (this.fVScroll != null && this.fVScroll.isVisible()) {
                inAnswer.width -= this.fVScroll.getPreferredWidth()-tThickness;
            }
        }
    }
    
/**
 * Compute the maximum horizontal offset.
 */
    private int maxHOffset()
    {
        int tAnswer, tWidth;
        int tLastCol, tLastOffset, tMode;
        
        tAnswer = 0;
        tWidth = this.getData().getWidth();
        tMode = this.getHScrollbarOptions().getMode();
        
        if (tWidth > 0) {
            // Largest offset that still leaves the view filled: the right edge of the last column
            // minus the visible data width. For example, five 80-pixel columns and a 250-pixel
            // data area give 400-250 = 150.
            tAnswer = this.columnOffset(tWidth-1)+this.getColumnWidthInternal(tWidth-1)-
            (this.getContentBounds().width-this.getRowOptions().getHeaderWidth());
            if (tAnswer < 0) {
                tAnswer = 0;
            } else if (tMode == 0) {
                // Round to a column boundary
                tLastCol = this.columnAtOffset(tAnswer);
                // In mode 0 the maximum is rounded up to the next column edge so the last scroll
                // position starts on a column. In the example above, 150 lies inside column 1
                // (offset 80), so the maximum becomes column 2's offset, 160. If the offset
                // already lands in the last column, that column's start is used.
                tLastOffset = this.columnOffset(tLastCol);
                if (tLastCol == (tWidth-1)) {
                    tAnswer = tLastOffset;
                } else if (tLastOffset != tAnswer) {
                    tAnswer = this.columnOffset(tLastCol+1);
                }
            }
        }
        
        return tAnswer;
    }
    
/**
 * Compute the maximum vertical offset.
 */
    private int maxVOffset()
    {
        int tAnswer, tHeight;
        int tLastRow, tLastOffset, tMode;
        
        tAnswer = 0;
        tHeight = this.getData().getHeight();
        tMode = this.getVScrollbarOptions().getMode();
        
        if (tHeight > 0) {
            // Same as maxHOffset for rows. For example, 20 rows of 16 pixels with 150 visible
            // pixels give 170, and in mode 0 that rounds up to row 11's offset, 176.
            tAnswer = this.rowOffset(tHeight-1)+this.getRowHeight(tHeight-1)-
            (this.getContentBounds().height-this.getColumnOptions().getHeaderHeight());
            if (tAnswer < 0) {
                tAnswer = 0;
            } else if (tMode == 0) {
                // Round to a row boundary
                tLastRow = this.rowAtOffset(tAnswer);
                tLastOffset = this.rowOffset(tLastRow);
                if (tLastRow == (tHeight-1)) {
                    tAnswer = tLastOffset;
                } else if (tLastOffset != tAnswer) {
                    tAnswer = this.rowOffset(tLastRow+1);
                }
            }
            
        }
        
        return tAnswer;
    }
    
/**
 * The actual pixel position of a column's left edge
 */
    private int columnOffset(int inCol)
    {
        int tAnswer;
        
        tAnswer = 0;
        
        // With no stored widths every column has the default width, so the offset is a
        // multiplication.
        if (this.fColWidth.size() == 0) {
            if (inCol > 0) {
                tAnswer = inCol*this.getColumnOptions().getDefaultWidth();
            }
            if ((inCol > 0) && (this.getTreeData() != null)) {
                tAnswer += (this.getTreeData().getMaxDepth()+1)*TableUtils.getTreeIndent();
            }
        } else if (inCol > 0) {
            // Otherwise widths are summed through getColumnWidthInternal, so the tree column's
            // indentation is included for every column after 0. The cost grows with the column
            // index.
            for (int i = 0; i < inCol; i++) {
                tAnswer += this.getColumnWidthInternal(i);
            }
        }
        
        return tAnswer;
    }
/**
 * The actual pixel position of a row's top edge
 */
    private int rowOffset(int inRow)
    {
        int tAnswer;
        
        tAnswer = 0;
        
        if (this.fRowHeight.size() == 0) {
            if (inRow > 0) {
                tAnswer = inRow*this.getRowOptions().getDefaultHeight();
            }
        } else if (inRow > 0) {
            for (int i = 0; i < inRow; i++) {
                tAnswer += this.getRowHeight(i);
            }
        }
        
        return tAnswer;
    }
    
/**
 * Returns the column index number at a horizontal offset.
 */
    private int columnAtOffset(int inOffset)
    {
        int i, iWidth, tAnswer, tCols, tWidth;
        
        tAnswer = Table.NO_INDEX;
        tCols = this.getData().getWidth();
        
        if (inOffset >= 0) {
            i = 0;
            iWidth = 0;
            tWidth = this.getColumnWidthInternal(i);
            
            // Walks the columns until the offset falls inside one. For example, widths 80, 120 and
            // 80 put offset 150 in column 1. Negative offsets and an empty table give NO_INDEX.
            for (i = 0; (i < tCols) && (inOffset >= (iWidth+tWidth)); i++) {
                iWidth += tWidth;
                if ((i+1) < tCols) {
                    tWidth = this.getColumnWidthInternal(i+1);
                }
            }
            
            // Offsets at or past the right edge give NO_INDEX. In the example above, offset 280 is
            // past the end.
            if (i == tCols) {
                i = Table.NO_INDEX;
            }
            tAnswer = i;
        }
        
        return tAnswer;
    }
    private int columnAt(int inX)
    {
        Rectangle tContents;
        int tHeaderWidth;
        
        tContents = this.getContentBounds();
        tHeaderWidth = this.getRowOptions().getHeaderWidth();
        
        // Converts a component x to a data offset. For example, content x 2, header width 40 and
        // offset 100 put x 50 at offset 50-(42-100) = 108.
        return this.columnAtOffset(inX-((tContents.x+tHeaderWidth)-this.fHOffset));
    }
    
/**
 * Returns the row index number at a vertical offset.
 */
    private int rowAtOffset(int inOffset)
    {
        int i, iHeight, tAnswer, tRows, tHeight;
        
        tAnswer = Table.NO_INDEX;
        tRows = this.getData().getHeight();
        
        // With uniform heights the row is a division. For example, offset 40 with 16-pixel rows is
        // row 2. An offset past the last row gives NO_INDEX.
        if (this.fRowHeight.size() == 0) {
            if (tRows > 0) {
                tAnswer = inOffset/this.getRowOptions().getDefaultHeight();
                if (tAnswer >= tRows) {
                    tAnswer = Table.NO_INDEX;
                }
            }
        } else if (inOffset >= 0) {
            i = 0;
            iHeight = 0;
            tHeight = this.getRowHeight(i);
            
            for (i = 0; i < tRows && inOffset >= iHeight+tHeight; i++) {
                iHeight += tHeight;
                if (i+1 < tRows) {
                    tHeight = this.getRowHeight(i+1);
                }
            }
            
            if (i == tRows) {
                i = Table.NO_INDEX;
            }
            tAnswer = i;
        }
        
        return tAnswer;
    }
    private int rowAt(int inY)
    {
        Rectangle tContents;
        int tHeaderHeight;
        
        tContents = this.getContentBounds();
        tHeaderHeight = this.getColumnOptions().getHeaderHeight();
        
        // Same conversion as columnAt, using the header height and the vertical offset.
        return this.rowAtOffset(inY-((tContents.y+tHeaderHeight)-this.fVOffset));
    }
    
/**
 * Widens the auto expand column to fill the width left by the other columns.
 */
    protected void expandColumn()
    {
        int tAExpandCol, tCols;
        int tW, i;
        
        tAExpandCol = this.getAutoExpandColumn();
        if (tAExpandCol != Table.EXPAND_NONE) {
            tCols = this.getData().getWidth();
            // For example, 500 pixels of content minus a 40-pixel row header and other columns of
            // 80 and 120 leave 260 pixels for the auto expand column.
            tW = this.getContentBounds().width-this.getRowOptions().getHeaderWidth();
            
            for (i = 0; i < tCols; i++) {
                if (i != tAExpandCol) {
                    tW -= this.getColumnWidthInternal(i);
                }
            }
            
            // When the auto expand column is the tree column, its indentation comes out of the
            // space as well.
            if ((this.getTreeData() != null) && (tAExpandCol == 0)) {
                /* The tree column also holds the tree indentation. */
                tW -= (this.getTreeData().getMaxDepth()+1)*TableUtils.getTreeIndent();
            }
            
            // With AUTO_MIN_SIZE the column never gets narrower than its widest cell. Otherwise
            // fMinAutoColWidth is the floor. Either way the column may then be wider than the view
            // and scroll.
            if ((this.fMinAutoColWidth == Table.AUTO_MIN_SIZE) && (tW < this.fBiggestCellWidth)) {
                tW = this.fBiggestCellWidth;
            } else if (tW < this.fMinAutoColWidth) {
                tW = this.fMinAutoColWidth;
            }
            
            // tryExpand is false here, because expanding again from inside setColumnWidth would
            // recurse.
            this.setColumnWidth(tAExpandCol, tW, false);
        }
    }
    
/**
 * Updates the scrollbar ranges, increments and visibility.
 */
    private void adjustScrollbars()
    {
        Rectangle tContentBounds;
        int tOXLimit, tOYLimit;
        int tOldValue;
        
        // Visibility is decided first because the content bounds, and so the maximum offsets,
        // depend on which bars are shown.
        this.determineScrollbarVisibility();
        tContentBounds = this.getContentBounds();
        tOXLimit = this.getRowOptions().getHeaderWidth();
        tOYLimit = this.getColumnOptions().getHeaderHeight();
        
        tOldValue = this.fHScroll.getValue();
        // The maximum is the largest offset, not the data size, so values run from 0 to
        // maxHOffset() and the value is the offset itself.
        this.fHScroll.setMaximum(this.maxHOffset());
        this.fHScroll.setVisibleAmount(tContentBounds.width-tOXLimit);
        this.fHScroll.setBlockIncrement(tContentBounds.width-tOXLimit);
        this.fHScroll.setUnitIncrement(Table.SMOOTH_SCROLL_STEP);
        // If the new range moved the value, the offset follows without a repaint. The caller
        // repaints.
        if (this.fHScroll.getValue() != tOldValue) {
            this.setHOffset(this.fHScroll.getValue(), false);
        }
        // Hide an empty scrollbar unless it is always shown
        if ((this.fHScroll.getMaximum() == this.fHScroll.getMinimum()) &&
        (this.getHScrollbarOptions().getVisibility() != 2)) {
            this.fHScroll.setVisible(false);
        }
        
        tOldValue = this.fVScroll.getValue();
        this.fVScroll.setMaximum(this.maxVOffset());
        this.fVScroll.setVisibleAmount(tContentBounds.height-tOYLimit);
        this.fVScroll.setBlockIncrement(tContentBounds.height-tOYLimit);
        this.fVScroll.setUnitIncrement(Table.SMOOTH_SCROLL_STEP);
        if (this.fVScroll.getValue() != tOldValue) {
            this.setVOffset(this.fVScroll.getValue(), false);
        }
        if ((this.fVScroll.getMaximum() == this.fVScroll.getMinimum()) &&
        (this.getVScrollbarOptions().getVisibility() != 2)) {
            this.fVScroll.setVisible(false);
        }
    }
    
/**
 * Shows or hides the scrollbars depending on the data size and the
 * scrollbar visibility options.  A scrollbar that is only needed because
 * of the other one is shown only if the other one is shown.
 */
    private void determineScrollbarVisibility()
    {
        int tHNeed, tVNeed;
        Insets tIns;
        int tCols, tRows, tTreeWidth, tDataWidth, tDataHeight;
        int tVScrollWidth, tHScrollHeight, tRowHeaderSize, tColHeaderSize;
        int tAvailWidth, tAvailHeight;
        
        tHNeed = Table.SCROLLBAR_YES;
        tVNeed = Table.SCROLLBAR_YES;
        tIns = this.getInsets();
        tCols = this.getData().getWidth();
        tRows = this.getData().getHeight();
        tTreeWidth = (this.getTreeData() != null) ? (this.getTreeData().getMaxDepth()+1)*TableUtils.getTreeIndent() : 0;
        // The last column's right edge, with the tree indentation added below. It is compared with
        // the width left after insets and row headers.
        tDataWidth = (tCols > 0) ? this.columnOffset(tCols-1)+this.getColumnWidth(tCols-1) : 0;
        tDataHeight = (tRows > 0) ? this.rowOffset(tRows-1)+this.getRowHeight(tRows-1) : 0;
        // The preferred width of either scrollbar is used as its thickness, across the bar for the
        // horizontal one too.
        tVScrollWidth = this.fVScroll.getPreferredWidth();
        tHScrollHeight = this.fHScroll.getPreferredWidth();
        tRowHeaderSize = this.getRowOptions().getHeaderWidth();
        tColHeaderSize = this.getColumnOptions().getHeaderHeight();
        tAvailWidth = this.getSize().width-tIns.left-tIns.right-tRowHeaderSize;
        tAvailHeight = this.getSize().height-tIns.top-tIns.bottom-tColHeaderSize;
        tDataWidth += tTreeWidth;
        
        switch (this.getHScrollbarOptions().getVisibility()) {
            case 0:
                // MAYBE means the data only overflows once the other scrollbar takes its
                // thickness. For example, with 400 pixels available, a 16-pixel vertical bar and
                // 390 pixels of data, the columns fit unless the vertical bar is shown.
                if (tDataWidth > tAvailWidth) {
                    tHNeed = Table.SCROLLBAR_YES;
                } else if (tDataWidth > tAvailWidth-tVScrollWidth) {
                    tHNeed = Table.SCROLLBAR_MAYBE;
                } else {
                    tHNeed = Table.SCROLLBAR_NO;
                }
                break;
            case 1:
                tHNeed = Table.SCROLLBAR_NO;
                break;
            case 2:
                tHNeed = Table.SCROLLBAR_YES;
                break;
            default:
                break;
        }
        
        switch (this.getVScrollbarOptions().getVisibility()) {
            case 0:
                if (tDataHeight > tAvailHeight) {
                    tVNeed = Table.SCROLLBAR_YES;
                } else if (tDataHeight > tAvailHeight-tHScrollHeight) {
                    tVNeed = Table.SCROLLBAR_MAYBE;
                } else {
                    tVNeed = Table.SCROLLBAR_NO;
                }
                break;
            case 1:
                tVNeed = Table.SCROLLBAR_NO;
                break;
            case 2:
                tVNeed = Table.SCROLLBAR_YES;
                break;
            default:
                break;
        }
        
        // Two MAYBE results mean the data fits when neither bar is shown, so both are hidden.
        if ((tHNeed == Table.SCROLLBAR_MAYBE) && (tVNeed == Table.SCROLLBAR_MAYBE)) {
            this.fHScroll.setVisible(false);
            this.fVScroll.setVisible(false);
        } else if (tHNeed == Table.SCROLLBAR_MAYBE) {
            // A MAYBE bar is shown only when the other bar is definitely needed. In that case both
            // are shown, and otherwise neither is.
            this.fVScroll.setVisible(tVNeed == Table.SCROLLBAR_YES);
            this.fHScroll.setVisible(tVNeed == Table.SCROLLBAR_YES);
        } else if (tVNeed == Table.SCROLLBAR_MAYBE) {
            this.fHScroll.setVisible(tHNeed == Table.SCROLLBAR_YES);
            this.fVScroll.setVisible(tHNeed == Table.SCROLLBAR_YES);
        } else {
            this.fHScroll.setVisible(tHNeed == Table.SCROLLBAR_YES);
            this.fVScroll.setVisible(tVNeed == Table.SCROLLBAR_YES);
        }
    }
    
/**
 * Column width including the tree indentation for the tree column.
 */
    private int getColumnWidthInternal(int inCol)
    {
        // Only column 0 in tree mode differs from getColumnWidth, by the tree's maximum
        // indentation.
        int tAnswer;
        
        tAnswer = this.getColumnWidth(inCol);
        if ((this.getTreeData() != null) && (inCol == 0)) {
            tAnswer += (this.getTreeData().getMaxDepth()+1)*TableUtils.getTreeIndent();
        }
        
        return tAnswer;
    }
    
/**
 * Computes the bounds of a cell into inAnswer.  If inIndentTree is set,
 * the tree column's bounds exclude the tree indentation of the row.
 */
    protected void getCellBoundsInternal(int inY, int inX, boolean inIndentTree, Rectangle inAnswer)
    {
        if (inAnswer != null) {
            Rectangle tContentBounds;
            int tOXLimit, tOYLimit;
            
            tContentBounds = this.getContentBounds();
            tOXLimit = this.getRowOptions().getHeaderWidth();
            tOYLimit = this.getColumnOptions().getHeaderHeight();
            
            if (inX == Table.HEADER_INDEX) {
                inAnswer.x = tContentBounds.x;
                inAnswer.width = tOXLimit;
            } else {
                int tDefWidth;
                
                tDefWidth = this.getColumnOptions().getDefaultWidth();
                inAnswer.width = this.getColumnWidthInternal(inX);
                // Starts from a grid of default-width columns and then corrects for every column
                // to the left that has its own width. For example, with content x 2, row header
                // width 40, offset 0, default width 80 and column 1 set to 120, column 3 starts at
                // 2+40+240+40 = 322.
                inAnswer.x = tContentBounds.x+tOXLimit-this.fHOffset;
                if (inX != Table.TREE_INDEX) {
                    inAnswer.x += inX*tDefWidth;
                }
                if (inX > 0) {
                    if (this.getTreeData() != null) {
                        int tTreeColWidth;
                        
                        // Column 0's width already includes the tree indentation and any width set
                        // for column 0. It is corrected here once, so the loop below skips key 0
                        // whenever tree data exists.
                        tTreeColWidth = this.getColumnWidthInternal(0);
                        if (tTreeColWidth != tDefWidth) {
                            inAnswer.x += tTreeColWidth-tDefWidth;
                        }
                    }
                    // Correct for the columns to the left that have their own width
                    synchronized (this.fColWidth) {
                        Enumeration tEnum;
                        int tKey, tWidth;
                        
                        tEnum = this.fColWidth.keys();
                        while (tEnum.hasMoreElements()) {
                            tKey = ((MutableInt)tEnum.nextElement()).getValue();
                            // Only keys left of inX shift this column. Key 0 is skipped when tree
                            // data exists because the tree correction above already counted it.
                            if ((tKey < inX) && ((tKey != 0) || (this.getTreeData() == null))) {
                                tWidth = ((Integer)this.fColWidth.get(tKey)).intValue();
                                inAnswer.x += tWidth-tDefWidth;
                            }
                        }
                    }
                }
                if ((this.getTreeData() != null) && (inY > Table.HEADER_INDEX)) {
                    int tItemId, tIndent;
                    
                    tItemId = this.getTreeData().getItemId(inY);
                    tIndent = (this.getTreeData().getDepth(tItemId)+1)*TableUtils.getTreeIndent();
                    // With inIndentTree the content of column 0 starts after this row's
                    // indentation, which is (depth+1) times the tree indent. Without it the bounds
                    // cover the full column, indentation included.
                    if (inIndentTree && (inX == 0)) {
                        inAnswer.x += tIndent;
                        inAnswer.width -= tIndent;
                    } else if (inX == Table.TREE_INDEX) {
                        // The TREE_INDEX pseudo column starts at column 0's left edge and is
                        // exactly as wide as this row's indentation.
                        inAnswer.width = tIndent;
                    }
                }
            }
            
            if (inY == Table.HEADER_INDEX) {
                inAnswer.y = tContentBounds.y;
                inAnswer.height = tOYLimit;
            } else {
                int tDefHeight;
                
                tDefHeight = this.getRowOptions().getDefaultHeight();
                inAnswer.height = this.getRowHeight(inY);
                // Works the same way as columns. For example, with content y 2, header height 20,
                // offset 32, default height 16 and row 1 set to 30, row 4 starts at 2+20-32+64+14
                // = 68.
                inAnswer.y = tContentBounds.y+tOYLimit-this.fVOffset+inY*tDefHeight;
                if (inY > 0) {
                    // Correct for the rows above that have their own height
                    synchronized (this.fRowHeight) {
                        Enumeration tEnum;
                        int tKey, tHeight;
                        
                        tEnum = this.fRowHeight.keys();
                        while (tEnum.hasMoreElements()) {
                            tKey = ((MutableInt)tEnum.nextElement()).getValue();
                            if (tKey < inY) {
                                tHeight = ((Integer)this.fRowHeight.get(tKey)).intValue();
                                inAnswer.y += tHeight-tDefHeight;
                            }
                        }
                    }
                }
            }
        }
    }
    
/**
 * Tells the data which cells are currently visible.
 */
    private void updateDataPort()
    {
        // The data is told about visible cells only while the table is showing.
        if (this.isShowing()) {
            Rectangle tVis;
            
            tVis = this.getVisibleCells();
            this.fData.setPort(this, tVis.x, tVis.y, tVis.width, tVis.height);
        }
    }
    
/**
 * Sets the horizontal scroll offset.  While painting, the new offset is
 * cached and applied at the end of paint().
 */
    private void setHOffset(int inOffset, boolean inRepaint)
    {
        Rectangle tContentBounds;
        
        // With inRepaint false the offset changes at once, even during paint(), and nothing is
        // repainted. Callers such as setFirstColumn and adjustScrollbars repaint themselves or
        // rely on a later paint.
        if (!inRepaint) {
            this.fHOffset = inOffset;
            this.updateDataPort();
            return;
        }
        
        tContentBounds = this.getContentBounds();
        tContentBounds.x += this.getRowOptions().getHeaderWidth();
        tContentBounds.width -= this.getRowOptions().getHeaderWidth();
        // Outside paint() only the area right of the row headers is repainted, since the row
        // headers do not move horizontally.
        if (!this.fPainting) {
            this.fHOffset = inOffset;
            this.updateDataPort();
            this.repaint(tContentBounds.x, tContentBounds.y, tContentBounds.width, tContentBounds.height);
            return;
        }
        
        synchronized (this) {
            // Called during paint(). The new horizontal offset waits here until paint() finishes,
            // and the current vertical offset is recorded with it so paint() can restore both and
            // see that only the horizontal one changed.
            this.fCachedHOffset = inOffset;
            this.fCachedVOffset = this.fVOffset;
            this.fNeedsUpdate = true;
        }
    }
    
/**
 * Sets the vertical scroll offset.  While painting, the new offset is
 * cached and applied at the end of paint().
 */
    private void setVOffset(int inOffset, boolean inRepaint)
    {
        Rectangle tContentBounds;
        
        if (!inRepaint) {
            this.fVOffset = inOffset;
            this.updateDataPort();
            return;
        }
        
        tContentBounds = this.getContentBounds();
        tContentBounds.y += this.getColumnOptions().getHeaderHeight();
        tContentBounds.height -= this.getColumnOptions().getHeaderHeight();
        if (!this.fPainting) {
            this.fVOffset = inOffset;
            this.updateDataPort();
            this.repaint(tContentBounds.x, tContentBounds.y, tContentBounds.width, tContentBounds.height);
            return;
        }
        
        synchronized (this) {
            // Called during paint(). The current horizontal offset is recorded so paint() can
            // restore both offsets and see that only the vertical one changed.
            this.fCachedHOffset = this.fHOffset;
            this.fCachedVOffset = inOffset;
            this.fNeedsUpdate = true;
        }
    }
    
/**
 * Renders the border, the header areas next to the scrollbars and the
 * corner between the scrollbars.
 */
    private void renderBorder(Graphics g)
    {
        int tWidth, tHeight, tBorder;
        
        tWidth = this.getSize().width;
        tHeight = this.getSize().height;
        tBorder = 0;
        if (this.getBorderStyle() == Table.BORDER_SIMPLE) {
            tBorder = 1;
        } else if (this.getBorderStyle() == Table.BORDER_BEVEL) {
            tBorder = 2;
        }
        
        // The gap between the row headers and the horizontal bar is filled with the header
        // background.
        if (this.fHScroll.isVisible() && !this.getHScrollbarOptions().isOverlappingHeader()) {
            // Area left of the horizontal scrollbar, below the row headers
            int tX, tY, tW, tH;
            
            tX = tBorder;
            tY = this.fHScroll.getBounds().y;
            tW = this.fHScroll.getBounds().x-tX;
            tH = this.fHScroll.getBounds().height;
            if (TableUtils.isMac()) {
                tY++;
                tW++;
                tH--;
            }
            if (tW > 0) {
                TableDecorations.renderHeaderBackground(g, new Rectangle(tX, tY, tW, tH));
            }
        }
        
        if (this.fVScroll.isVisible() && !this.getVScrollbarOptions().isOverlappingHeader()) {
            // Area above the vertical scrollbar, right of the column headers
            int tX, tY, tW, tH;
            
            tX = this.fVScroll.getBounds().x;
            tY = tBorder;
            tW = this.fVScroll.getBounds().width;
            tH = this.fVScroll.getBounds().y-tY;
            if (TableUtils.isMac()) {
                tX++;
                tH++;
                tW--;
            }
            if (tH > 0) {
                TableDecorations.renderHeaderBackground(g, new Rectangle(tX, tY, tW, tH));
            }
        }
        
        if (this.getBorderStyle() == Table.BORDER_SIMPLE) {
            g.setColor(Color.black);
            g.drawRect(0, 0, tWidth-1, tHeight-1);
        } else if (this.getBorderStyle() == Table.BORDER_BEVEL) {
            Decorations.drawBevelFrame(g, 0, 0, tWidth, tHeight);
        }
        
        // The square where the two scrollbars meet is filled separately, inside the border.
        if (this.fHScroll.isVisible() && this.fVScroll.isVisible()) {
            // Corner between the scrollbars
            int tX, tY;
            
            tX = this.fHScroll.getBounds().x+this.fHScroll.getBounds().width;
            tY = this.fVScroll.getBounds().y+this.fVScroll.getBounds().height;
            g.setColor(Decorations.getColor(Decorations.CONTROL));
            g.fillRect(tX, tY, tWidth-tX-tBorder, tHeight-tY-tBorder);
        }
    }
    
/**
 * Renders the headers and the visible cells, then pads the rest of the
 * content area with the table background color.
 */
    private void renderTable(Graphics g, Rectangle inContentBounds)
    {
        Rectangle tVis, tCB, tClip;
        int tLeftLimit, tTopLimit;
        boolean tActive;
        
        tVis = this.getVisibleCells();
        tCB = new Rectangle();
        tClip = g.getClipBounds();
        // These limits are the left and top data edges in component coordinates.
        // getContentBoundsInternal starts the content at the insets, so the header sizes are added
        // to them.
        tLeftLimit = this.getInsets().left+this.getRowOptions().getHeaderWidth();
        tTopLimit = this.getInsets().top+this.getColumnOptions().getHeaderHeight();
        tActive = this.getActiveFocus();
        
        // The corner header is drawn only when both headers are visible and there is at least one
        // visible row or column.
        if (((tVis.width > 0) || (tVis.height > 0)) && this.getRowOptions().isHeaderVisible()
                && this.getColumnOptions().isHeaderVisible()) {
            this.getCellBoundsInternal(Table.HEADER_INDEX, Table.HEADER_INDEX, false, tCB);
            TableDecorations.renderHeaderBackground(g, tCB);
        }
        
        g.setFont(this.getFont());
        for (int tCol = tVis.x; tCol < tVis.x+tVis.width; tCol++) {
            if (this.getColumnOptions().isHeaderVisible()) {
                Object tData;
                Cell tCell;
                Style tStyle;
                int tX, tW;
                
                tData = this.getColumnHeaderData(tCol);
                tCell = this.getCell(tData);
                tStyle = this.getCellStyle(Table.HEADER_INDEX, tCol);
                this.getCellBoundsInternal(Table.HEADER_INDEX, tCol, false, tCB);
                // A cell scrolled partly under the row headers is clipped to start at the data
                // edge so it cannot draw over them. The background still gets the full bounds for
                // its pattern.
                tX = (tCB.x < tLeftLimit) ? tLeftLimit : tCB.x;
                tW = tCB.width-(tX-tCB.x);
                g.setClip(tClip);
                g.clipRect(tX, tCB.y, tW, tCB.height);
                TableDecorations.renderHeaderBackground(g, tCB);
                if (tCell != null) {
                    tCell.render(g, Table.HEADER_INDEX, tCol, tCB, tData, tStyle, false);
                }
                g.setClip(tClip);
            }
            
            for (int tRow = tVis.y; tRow < tVis.y+tVis.height; tRow++) {
                // Row headers are drawn only during the first visible column's pass, so each is
                // drawn once per paint.
                if ((tCol == tVis.x) && this.getRowOptions().isHeaderVisible()) {
                    Object tData;
                    Cell tCell;
                    Style tStyle;
                    int tY, tH;
                    
                    tData = this.getRowHeaderData(tRow);
                    tCell = this.getCell(tData);
                    tStyle = this.getCellStyle(tRow, Table.HEADER_INDEX);
                    this.getCellBoundsInternal(tRow, Table.HEADER_INDEX, false, tCB);
                    tY = (tCB.y < tTopLimit) ? tTopLimit : tCB.y;
                    tH = tCB.height-(tY-tCB.y);
                    g.setClip(tClip);
                    g.clipRect(tCB.x, tY, tCB.width, tH);
                    TableDecorations.renderHeaderBackground(g, tCB);
                    if (tCell != null) {
                        tCell.render(g, tRow, Table.HEADER_INDEX, tCB, tData, tStyle, false);
                    }
                    g.setClip(tClip);
                }
                
                Object tData;
                Cell tCell;
                Style tStyle;
                int tX, tW, tY, tH, tVGrid, tHGrid;
                boolean tHilite, tAnchor;
                
                // The text form is used when the data supplies one, so the chosen Cell follows the
                // text's class rather than the raw object's.
                tData = this.fData.getDataAsText(tRow, tCol);
                if (tData == null) {
                    tData = this.fData.getData(tRow, tCol);
                }
                tCell = this.getCell(tData);
                tStyle = this.getCellStyle(tRow, tCol);
                this.getCellBoundsInternal(tRow, tCol, false, tCB);
                tX = (tCB.x < tLeftLimit) ? tLeftLimit : tCB.x;
                tW = tCB.width-(tX-tCB.x);
                tY = (tCB.y < tTopLimit) ? tTopLimit : tCB.y;
                tH = tCB.height-(tY-tCB.y);
                tVGrid = tStyle.isVGridVisible() ? 1 : 0;
                tHGrid = tStyle.isHGridVisible() ? 1 : 0;
                // A hilited cell is drawn as selected only while the table has the active focus,
                // or when getSelectionVisibility() is not 0.
                tHilite = this.fSelection.isHilited(tRow, tCol)
                        && (tActive || (this.getSelectionOptions().getSelectionVisibility() != 0));
                // The anchor is never drawn for styles with a custom hilite.
                tAnchor = tHilite && this.fSelection.isAnchor(tRow, tCol) && this.isAnchorVisible()
                        && !tStyle.getCustomHilite();
                g.setClip(tClip);
                g.clipRect(tX, tY, tW, tH);
                TableDecorations.renderCellBackground(g, tCB, tStyle, tHilite, tAnchor, tActive);
                if (tCell != null) {
                    // Keep the grid lines out of the cell's drawing
                    this.getCellBoundsInternal(tRow, tCol, true, tCB);
                    // When grid lines are visible the cell's drawing stops one pixel short on the
                    // right and bottom, so the grid line drawn with the background stays.
                    g.clipRect(tX, tY, tW-tVGrid, tH-tHGrid);
                    tCell.render(g, tRow, tCol, tCB, tData, tStyle, tHilite);
                }
                
                if ((this.getTreeData() != null) && (tCol == 0)) {
                    Object tTreeData;
                    Cell tTreeCell;
                    
                    // The tree strip is drawn on top of column 0 in its own clip, using column 0's
                    // style and hilite state.
                    tTreeData = this.getCellData(tRow, Table.TREE_INDEX);
                    tTreeCell = this.getCell(tTreeData);
                    this.getCellBoundsInternal(tRow, Table.TREE_INDEX, false, tCB);
                    if (tTreeCell != null) {
                        g.setClip(tClip);
                        g.clipRect(tCB.x, tCB.y, tCB.width, tCB.height);
                        tTreeCell.render(g, tRow, Table.TREE_INDEX, tCB, tTreeData, tStyle, tHilite);
                        g.setClip(tClip);
                    }
                    // tCB is reset to column 0's full bounds because the padding below is measured
                    // from the last bounds computed.
                    this.getCellBoundsInternal(tRow, tCol, false, tCB);
                }
                g.setClip(tClip);
            }
        }
        
        // Pad the area right of and below the last rendered cell
        g.setColor(this.getTableBackground());
        // tCB is the last rendered cell, in the last visible column and row. Everything to its
        // right and below it is filled with the table background. With no visible cells, tCB is
        // still empty and the whole content area is filled.
        if (tCB.x+tCB.width < inContentBounds.x+inContentBounds.width) {
            int tX, tW;
            
            tX = tCB.x+tCB.width;
            tW = inContentBounds.x+inContentBounds.width-tX;
            g.fillRect(tX, inContentBounds.y, tW, inContentBounds.height);
        }
        if (tCB.y+tCB.height < inContentBounds.y+inContentBounds.height) {
            int tY, tH;
            
            tY = tCB.y+tCB.height;
            tH = inContentBounds.y+inContentBounds.height-tY;
            g.fillRect(inContentBounds.x, tY, inContentBounds.width, tH);
        }
    }
    
/**
 * Returns the range of visible cells, x/width for columns, y/height for rows.
 */
    private Rectangle getVisibleCells()
    {
        Rectangle tAnswer;
        
        tAnswer = new Rectangle();
        this.getVisibleCellsInternal(tAnswer);
        
        return tAnswer;
    }
    private void getVisibleCellsInternal(Rectangle inAnswer)
    {
        if (inAnswer != null) {
            Rectangle tContentBounds;
            int tOXLimit, tOYLimit;
            int tFirstCol, tLastCol, tFirstRow, tLastRow;
            int tCols, tRows;
            
            tContentBounds = this.getContentBounds();
            tOXLimit = this.getRowOptions().getHeaderWidth();
            tOYLimit = this.getColumnOptions().getHeaderHeight();
            tFirstCol = this.columnAt(tContentBounds.x+tOXLimit);
            tLastCol = this.columnAt(tContentBounds.x+tContentBounds.width-1);
            tFirstRow = this.rowAt(tContentBounds.y+tOYLimit);
            tLastRow = this.rowAt(tContentBounds.y+tContentBounds.height-1);
            tCols = this.getData().getWidth();
            tRows = this.getData().getHeight();
            
            // NO_INDEX at either end means the view reaches past the data, so the range is clamped
            // to the first or last index.
            if (tFirstCol == Table.NO_INDEX) {
                tFirstCol = 0;
            }
            if (tLastCol == Table.NO_INDEX) {
                tLastCol = (tCols > 0) ? tCols-1 : 0;
            }
            if (tFirstRow == Table.NO_INDEX) {
                tFirstRow = 0;
            }
            if (tLastRow == Table.NO_INDEX) {
                tLastRow = (tRows > 0) ? tRows-1 : 0;
            }
            
            inAnswer.x = tFirstCol;
            inAnswer.y = tFirstRow;
            // An empty table gives a width or height of 0, never a negative one.
            inAnswer.width = (tCols > 0) ? tLastCol-tFirstCol+1 : 0;
            inAnswer.height = (tRows > 0) ? tLastRow-tFirstRow+1 : 0;
        }
    }
    
/**
 * Returns true if the cell lies within the visible rows and columns.
 */
    protected boolean isCellVisible(int inRow, int inCol)
    {
        boolean tAnswer;
        Rectangle tContentBounds;
        int tOYLimit, tFirstRow, tLastRow, tRows;
        
        tAnswer = false;
        tContentBounds = this.getContentBounds();
        tOYLimit = this.getColumnOptions().getHeaderHeight();
        tFirstRow = this.rowAt(tContentBounds.y+tOYLimit);
        tLastRow = this.rowAt(tContentBounds.y+tContentBounds.height-1);
        tRows = this.getData().getHeight();
        // A row past the data at the bottom counts as the last row, and partly visible cells count
        // as visible.
        if ((tLastRow == Table.NO_INDEX) && (tRows > 0)) {
            tLastRow = tRows-1;
        }
        
        if ((inRow >= tFirstRow) && (inRow <= tLastRow)) {
            int tOXLimit, tFirstCol, tLastCol, tCols;
            
            tOXLimit = this.getRowOptions().getHeaderWidth();
            tFirstCol = this.columnAt(tContentBounds.x+tOXLimit);
            tLastCol = this.columnAt(tContentBounds.x+tContentBounds.width-1);
            tCols = this.getData().getWidth();
            if ((tLastCol == Table.NO_INDEX) && (tCols > 0)) {
                tLastCol = tCols-1;
            }
            if ((inCol >= tFirstCol) && (inCol <= tLastCol)) {
                tAnswer = true;
            }
        }
        
        return tAnswer;
    }
    
/**
 * Returns true if the row is the first visible row.
 */
    protected boolean isRowVisible(int inRow)
    {
        Rectangle tContentBounds;
        int tOYLimit, tFirstRow;
        
        tContentBounds = this.getContentBounds();
        tOYLimit = this.getColumnOptions().getHeaderHeight();
        tFirstRow = this.rowAt(tContentBounds.y+tOYLimit);
        // Only the first visible row returns true.
        if ((tFirstRow != Table.NO_INDEX) && (tFirstRow == inRow)) {
            return true;
        }
        
        return false;
    }
    
/**
 * Handles all of the horizontal / vertical scrollbar value changed requests.
 */
    private class AdjustmentHandler implements AdjustmentListener {
                    
                        /**
                         *  FROM SUPER CLASS:  AdjustmentListener interface
                         *  Called when a user updates one of the scrollbars.
                         */
                        public void adjustmentValueChanged(AdjustmentEvent inEvent) {
                                        int tNewVal;
                                        int tCol, tRow;
                                        Rectangle tContent;
                                        int tOXLimit, tOYLimit, tVMode, tHMode;
                                        Cell tEdit;
                                        
                                        tNewVal = 0;
                                        tContent = Table.this.getContentBounds();
                                        tOXLimit = Table.this.getRowOptions().getHeaderWidth();
                                        tOYLimit = Table.this.getColumnOptions().getHeaderHeight();
                                        tHMode = Table.this.getHScrollbarOptions().getMode();
                                        tVMode = Table.this.getVScrollbarOptions().getMode();
                                        
                                        // go through an commit any in-progress editing
                                        if ((Table.this.fEditingCell.x > Table.HEADER_INDEX) && (Table.this.fEditingCell.y > Table.HEADER_INDEX)) {
                                                        // An in-progress edit is committed before the cells
                                                        // move under it. Header and NO_INDEX positions are
                                                        // excluded.
                                                        tEdit = Table.this.getCell(Table.this.fEditingCell.y, Table.this.fEditingCell.x);
                                                        if (tEdit != null) {
                                                                        tEdit.commitEdit(Table.this.fEditingCell.y, Table.this.fEditingCell.x);
                                                        }
                                        }
                                        
                                        if (inEvent.getAdjustable() == Table.this.fHScroll) {
                                                        // Snap the scroll position to column boundaries
                                                        if (tHMode == 0) {
                                                                        switch (inEvent.getAdjustmentType()) {
                                                                                        case AdjustmentEvent.UNIT_INCREMENT:
                                                                                                        // This lock is the AdjustmentHandler instance.
                                                                                                        // paint(), setHOffset and setVOffset guard the
                                                                                                        // cached offsets with the Table's lock instead.
                                                                                                        synchronized (this) {
                                                                                                                        int tDeviceXPos;
                                                                                                                        
                                                                                                                        // When paint() has deferred an offset, the cached
                                                                                                                        // value is the newest one, so repeated unit steps
                                                                                                                        // during painting build on it. For example, offset
                                                                                                                        // 80 with first visible column 1 of width 120 steps
                                                                                                                        // to 200, the left edge of column 2.
                                                                                                                        tDeviceXPos = (Table.this.fNeedsUpdate == false) ? Table.this.fHOffset : Table.this.fCachedHOffset;
                                                                                                                        tCol = Table.this.columnAt(tContent.x+tOXLimit);
                                                                                                                        // In snap mode this whole-column step replaces the
                                                                                                                        // SMOOTH_SCROLL_STEP pixels that scroll() or the
                                                                                                                        // scrollbar already applied.
                                                                                                                        tDeviceXPos += Table.this.getColumnWidth(tCol);
                                                                                                                        
                                                                                                                        // Set the fScrollBar to the new position.
                                                                                                                        Table.this.fHScroll.setValue(tDeviceXPos);
                                                                                                        }
                                                                                                        break;
                                                                                        case AdjustmentEvent.UNIT_DECREMENT:
                                                                                                        synchronized (this) {
                                                                                                                        int tDeviceXPos;
                                                                                                                        
                                                                                                                        tDeviceXPos = (Table.this.fNeedsUpdate == false) ? Table.this.fHOffset : Table.this.fCachedHOffset;
                                                                                                                        tCol = Table.this.columnAt(tContent.x+tOXLimit);
                                                                                                                        if (tCol > 0) {
                                                                                                                                        // This steps back by the width of the column before
                                                                                                                                        // the first visible one. If the first visible column
                                                                                                                                        // is 0, it goes to offset 0.
                                                                                                                                        tDeviceXPos -= Table.this.getColumnWidth(tCol-1);
                                                                                                                        } else {
                                                                                                                                        tDeviceXPos = 0;
                                                                                                                        }
                                                                                                                        
                                                                                                                        // Set the fScrollBar to the new position.
                                                                                                                        Table.this.fHScroll.setValue(tDeviceXPos);
                                                                                                        }
                                                                                                        break;
                                                                                        case AdjustmentEvent.BLOCK_INCREMENT:
                                                                                        case AdjustmentEvent.BLOCK_DECREMENT:
                                                                                        case AdjustmentEvent.TRACK:
                                                                                                        synchronized (this) {
                                                                                                                        // Block steps and dragging land on the left edge of
                                                                                                                        // the column under the new value, so the view never
                                                                                                                        // starts mid-column.
                                                                                                                        tCol = Table.this.columnAtOffset(Table.this.fHScroll.getValue());
                                                                                                                        // Set the scrollbar to the left edge of the new column
                                                                                                                        
                                                                                                                        tNewVal = Table.this.columnOffset(tCol);
                                                                                                                        Table.this.fHScroll.setValue(tNewVal);
                                                                                                        }
                                                                                                        break;
                                                                        }
                                                        }
                                                        // The scrollbar's value, possibly snapped above,
                                                        // becomes the offset, with a repaint of the scrolled
                                                        // area.
                                                        Table.this.setHOffset(Table.this.fHScroll.getValue(), true);
                                        } else if (inEvent.getAdjustable() == Table.this.fVScroll) {
                                                        // Snap the scroll position to row boundaries
                                                        if (tVMode == 0) {
                                                                        switch (inEvent.getAdjustmentType()) {
                                                                                        case AdjustmentEvent.UNIT_INCREMENT:
                                                                                                        synchronized (this) {
                                                                                                                        int tDeviceYPos;
                                                                                                                        tDeviceYPos = (Table.this.fNeedsUpdate == false) ? Table.this.fVOffset : Table.this.fCachedVOffset;
                                                                                                                        tRow = Table.this.rowAt(tContent.y+tOYLimit);
                                                                                                                        tDeviceYPos += Table.this.getRowHeight(tRow);
                                                                                                                        
                                                                                                                        // Set the fScrollBar to the new position.
                                                                                                                        Table.this.fVScroll.setValue(tDeviceYPos);
                                                                                                        }
                                                                                                        break;
                                                                                        case AdjustmentEvent.UNIT_DECREMENT:
                                                                                                        synchronized (this) {
                                                                                                                        int tDeviceYPos;
                                                                                                                        
                                                                                                                        tDeviceYPos = (Table.this.fNeedsUpdate == false) ? Table.this.fVOffset : Table.this.fCachedVOffset;
                                                                                                                        tRow = Table.this.rowAt(tContent.y+tOYLimit);
                                                                                                                        if (tRow > 0) {
                                                                                                                                        tDeviceYPos -= Table.this.getRowHeight(tRow-1);
                                                                                                                        } else {
                                                                                                                                        tDeviceYPos = 0;
                                                                                                                        }
                                                                                                                        
                                                                                                                        // Set the fScrollBar to the new position.
                                                                                                                        Table.this.fVScroll.setValue(tDeviceYPos);
                                                                                                        }
                                                                                                        break;
                                                                                        case AdjustmentEvent.BLOCK_INCREMENT:
                                                                                        case AdjustmentEvent.BLOCK_DECREMENT:
                                                                                        case AdjustmentEvent.TRACK:
                                                                                                        synchronized (this) {
                                                                                                                        tRow = Table.this.rowAtOffset(Table.this.fVScroll.getValue());
                                                                                                                        // Set the scrollbar to the top of the new row
                                                                                                                        tNewVal = Table.this.rowOffset(tRow);
                                                                                                                        Table.this.fVScroll.setValue(tNewVal);
                                                                                                        }
                                                                                                        break;
                                                                        }
                                                        }
                                                        Table.this.setVOffset(Table.this.fVScroll.getValue(), true);
                                        }
                        }
                        
        }
/**
 * Handles events that modify the underlying table data / styles.
 */
    private class TableDataHandler implements TableDataListener {
                    
                       /**
                        * A changed event occurred within a set of cells.  This will cause a repaint of those cells.
                        */
                       public void dataChanged(TableDataEvent inEvent) {
                                       Rectangle tBnds;
                                       int i;
                                       //All methods expect table row, table column
                                       
                                       tBnds = inEvent.getChangeBounds();
                                       
                                       int tAutoCol = Table.this.getAutoExpandColumn();
                                       int tMin = Table.this.getMinAutoExpandColumnWidth();
                                       
                                       // The biggest cell width is only grown here, never lowered.
                                       // It also matters only when the minimum is AUTO_MIN_SIZE
                                       // and the auto expand column is inside the changed bounds.
                                       if ((tAutoCol != Table.EXPAND_NONE) &&(tMin == Table.AUTO_MIN_SIZE)) {
                                                       // check to see if a column changed that is related to the auto expand column
                                                       if ((tAutoCol >= tBnds.x) && (tAutoCol < tBnds.x+tBnds.width)) {
                                                                       // grow the biggest cell width if a changed cell got wider
                                                                       boolean tDataChanged = false;
                                                                       Cell tCell;
                                                                       Dimension tDim;
                                                                       int tPreferredWidth;
                                                                       
                                                                       tDim = new Dimension();
                                                                       for (i = tBnds.y; i < tBnds.y+tBnds.height; i++) {
                                                                                       tCell = Table.this.getCell(i, tAutoCol);
                                                                                       if (tCell != null) {
                                                                                                       tCell.getPreferredCellSize(i, tAutoCol, tDim);
                                                                                                       tPreferredWidth = tDim.width;
                                                                                                       if (tPreferredWidth > Table.this.fBiggestCellWidth) {
                                                                                                                       tDataChanged = true;
                                                                                                                       Table.this.fBiggestCellWidth = tPreferredWidth;
                                                                                                       }
                                                                                       }
                                                                       }
                                                                       
                                                                       // Expanding while hidden is skipped here. setBounds
                                                                       // expands again once the table is laid out.
                                                                       if (tDataChanged && Table.this.isShowing()) {
                                                                                       Table.this.expandColumn();
                                                                       }
                                                       }
                                       }
                                       
                                       //calculate the change bounds to the Table's visible area
                                       tBnds = tBnds.intersection(Table.this.getVisibleCells());
                                       
                                       // Changed cells outside the visible range are not
                                       // repainted. tBnds holds columns in x and rows in y, so
                                       // repaintCells receives row, column order.
                                       if (tBnds.isEmpty() == false) {
                                                       Table.this.repaintCells(tBnds.y,tBnds.x, tBnds.y+tBnds.height-1, tBnds.x+tBnds.width-1);
                                       }
                       }
                       
                       /**
                        * Tells the reciever that the data bounds are changing, so any in-progress
                        * edit is committed.
                        */
                       public void dataBoundsChanging(TableDataEvent inEvent) {
                                       Point tEdCell;
                                       
                                       tEdCell = Table.this.getEditingCell();
                                       // The editing cell is committed while its indices still
                                       // refer to the old data layout. Unlike commitEdit(), an
                                       // edit in a header cell is committed too.
                                       if ((tEdCell.x != Table.NO_INDEX) && (tEdCell.y != Table.NO_INDEX)) {
                                                       Cell tEditor;
                                                       
                                                       tEditor = Table.this.getCell(tEdCell.y, tEdCell.x);
                                                       if (tEditor != null) {
                                                                       tEditor.commitEdit(tEdCell.y, tEdCell.x);
                                                       }
                                       }
                       }
                       
                       /**
                        * Tells the reciever that the data bounds have changed, it will need to update itself for the
                        * new bounds.
                        */
                       public void dataBoundsChanged(TableDataEvent inEvent) {
                                       Dimension tDataSize;
                                       
                                       tDataSize = inEvent.getDataBounds();
                                       // fColCount and fRowCount are only updated here and in
                                       // initTable, so getTableSize() reports the bounds from the
                                       // last event.
                                       Table.this.fColCount = tDataSize.width;
                                       Table.this.fRowCount = tDataSize.height;
                                       
                                       // Adjust for the scrollbars
                                       Table.this.layoutScrollbars();
                                       // The scrollbars are laid out again after expanding,
                                       // because the new auto expand width can change whether the
                                       // horizontal scrollbar is needed.
                                       Table.this.expandColumn();
                                       Table.this.layoutScrollbars();
                                       
                                       Table.this.updateDataPort();
                                       Table.this.repaint();
                       }
                       
                       /**
                        * Rows were added, the new rows start at the event's index, for the event's count of rows.
                        * Row styles, cell styles and the selection below the new rows are moved down.
                        */
                       public void rowsAdded(TableDataEvent inEvent) {
                                       // Only row styles, cell styles and the selection are
                                       // remapped here. Row heights and row header data stay at
                                       // their old indices.
                                       int tIdx = inEvent.getIndex();
                                       int tCount = inEvent.getCount();
                                       
                                       if ((Table.this.fRowStyles != null) && (Table.this.fRowStyles.size() > 0)) {
                                                       synchronized (Table.this.fRowStyles) {
                                                                       IntBuffer tKeys;
                                                                       Style tStyle;
                                                                       int tKey;
                                                                       Enumeration tEnum;
                                                                       
                                                                       tKeys = new IntBuffer(Table.this.fRowStyles.size(), 1);
                                                                       tEnum = Table.this.fRowStyles.keys();
                                                                       while (tEnum.hasMoreElements()) {
                                                                                       tKey = ((MutableInt)tEnum.nextElement()).getValue();
                                                                                       // Keys are collected first because the table is not
                                                                                       // changed while its keys are enumerated. Only rows
                                                                                       // at or below the insertion index move.
                                                                                       if (tKey >= tIdx) {
                                                                                                       TableUtils.insertSorted(tKey, tKeys, false);
                                                                                       }
                                                                       }
                                                                       // Moving a key up by tCount replaces whatever is
                                                                       // stored at the target, so higher keys must be moved
                                                                       // before lower ones. For example, with styles at
                                                                       // rows 3 and 4 and one row inserted at 3, row 4 must
                                                                       // move to 5 before row 3 moves to 4.
                                                                       for (int i = 0; i < tKeys.length(); i++) {
                                                                                       tKey = tKeys.getAt(i);
                                                                                       tStyle = (Style)Table.this.fRowStyles.get(tKey);
                                                                                       if (tStyle != null) {
                                                                                                       Table.this.fRowStyles.remove(tKey);
                                                                                                       Table.this.fRowStyles.put(tKey+tCount, tStyle);
                                                                                       }
                                                                       }
                                                       }
                                       }
                                       
                                       if ((Table.this.fCellStyles != null) && (Table.this.fCellStyles.size() > 0)) {
                                                       synchronized (Table.this.fCellStyles) {
                                                                       IntBuffer tKeys;
                                                                       IntHashtable tStyle;
                                                                       int tKey;
                                                                       Enumeration tEnum;
                                                                       
                                                                       tKeys = new IntBuffer(Table.this.fCellStyles.size(), 1);
                                                                       tEnum = Table.this.fCellStyles.keys();
                                                                       while (tEnum.hasMoreElements()) {
                                                                                       tKey = ((MutableInt)tEnum.nextElement()).getValue();
                                                                                       if (tKey >= tIdx) {
                                                                                                       TableUtils.insertSorted(tKey, tKeys, false);
                                                                                       }
                                                                       }
                                                                       // Cell styles are keyed by row with one inner table
                                                                       // per row, so a whole row's cell styles move
                                                                       // together, in the same high-to-low order as row
                                                                       // styles.
                                                                       for (int i = 0; i < tKeys.length(); i++) {
                                                                                       tKey = tKeys.getAt(i);
                                                                                       tStyle = (IntHashtable)Table.this.fCellStyles.get(tKey);
                                                                                       if (tStyle != null) {
                                                                                                       Table.this.fCellStyles.remove(tKey);
                                                                                                       Table.this.fCellStyles.put(tKey+tCount, tStyle);
                                                                                       }
                                                                       }
                                                       }
                                       }
                                       
                                       // Single selection moves the selected cell down when it is
                                       // at or below the new rows. The selected column is kept.
                                       if (Table.this.getSelectionOptions().getMode() == 1) {
                                                       /* Single selection: move the selected cell down if it is
                                                        * at or below the new rows.
                                                        */
                                                       int tSelRow, tSelCol;
                                                       
                                                       tSelRow = Table.this.getFirstSelectedRow();
                                                       tSelCol = Table.this.getFirstSelectedColumn();
                                                       if (tSelRow >= tIdx) {
                                                                       Table.this.select(tSelRow+tCount, tSelCol);
                                                       }
                                       } else if (Table.this.getSelectionOptions().getMode() != 0) {
                                                       Rectangle[] tSels;
                                                       
                                                       tSels = Table.this.fSelection.getSelection();
                                                       if (tSels.length > 0) {
                                                                       /* We need to adjust our selections based upon this structural change. */
                                                                       if (Table.this.getSelectionOptions().getMode() == 2) {
                                                                                       // contiguous selection
                                                                                       if (tSels[0].y >= tIdx) {
                                                                                                       // For example, a contiguous selection of rows 2 to 5
                                                                                                       // (y 2, height 4) with 2 rows inserted at 4
                                                                                                       // straddles the insertion, so it grows to rows 2 to
                                                                                                       // 7. A selection starting at or below the index only
                                                                                                       // moves.
                                                                                                       tSels[0].y += tCount;
                                                                                                       Table.this.fSelection.select(tSels);
                                                                                       } else if ((tSels[0].y+tSels[0].height) > tIdx) {
                                                                                                       tSels[0].height += tCount;
                                                                                                       Table.this.fSelection.select(tSels);
                                                                                       }
                                                                       } else if (Table.this.getSelectionOptions().getMode() == 3) {
                                                                                       // multiple selection
                                                                                       boolean tAdjust;
                                                                                       
                                                                                       tAdjust = false;
                                                                                       for (int i = 0; i < tSels.length; i++) {
                                                                                                       // In multiple selection only rectangles starting at
                                                                                                       // or below the index move. A rectangle straddling
                                                                                                       // the inserted rows does not grow.
                                                                                                       if (tSels[i].y >= tIdx) {
                                                                                                                       tAdjust = true;
                                                                                                                       tSels[i].y += tCount;
                                                                                                       }
                                                                                       }
                                                                                       
                                                                                       if (tAdjust) {
                                                                                                       Table.this.fSelection.select(tSels);
                                                                                       }
                                                                       }
                                                       }
                                       }
                       }
                       
                       /**
                        * Rows were removed.  The rows range is the event's index to index+count.  Styles and
                        * selections in the range are dropped, those below are moved up.
                        */
                       public void rowsRemoved(TableDataEvent inEvent) {
                                       int tIdx = inEvent.getIndex();
                                       int tCount = inEvent.getCount();
                                       
                                       if ((Table.this.fRowStyles != null) && (Table.this.fRowStyles.size() > 0)) {
                                                       synchronized (Table.this.fRowStyles) {
                                                                       IntBuffer tRemoveKeys, tAddKeys;
                                                                       Style tStyle;
                                                                       int tKey;
                                                                       Enumeration tEnum;
                                                                       
                                                                       tRemoveKeys = new IntBuffer(Table.this.fRowStyles.size(), 1);
                                                                       tAddKeys = new IntBuffer(Table.this.fRowStyles.size(), 1);
                                                                       tEnum = Table.this.fRowStyles.keys();
                                                                       while (tEnum.hasMoreElements()) {
                                                                                       tKey = ((MutableInt)tEnum.nextElement()).getValue();
                                                                                       // Keys inside the removed range are dropped. Keys
                                                                                       // past it are moved up by tCount, lowest first, so a
                                                                                       // moved style never lands on a key that has not been
                                                                                       // moved yet.
                                                                                       if (tKey >= tIdx) {
                                                                                                       if (tKey >= tIdx+tCount) {
                                                                                                                       TableUtils.insertSorted(tKey, tAddKeys, true);
                                                                                                       } else {
                                                                                                                       // anything within the range!
                                                                                                                       tRemoveKeys.append(tKey);
                                                                                                       }
                                                                                       }
                                                                       }
                                                                       // Removals come first so a moved style cannot be
                                                                       // deleted by a removal of its new key.
                                                                       for (int i = 0; i < tRemoveKeys.length(); i++) {
                                                                                       Table.this.fRowStyles.remove(tRemoveKeys.getAt(i));
                                                                       }
                                                                       for (int i = 0; i < tAddKeys.length(); i++) {
                                                                                       tKey = tAddKeys.getAt(i);
                                                                                       tStyle = (Style)Table.this.fRowStyles.get(tKey);
                                                                                       if (tStyle != null) {
                                                                                                       Table.this.fRowStyles.remove(tKey);
                                                                                                       Table.this.fRowStyles.put(tKey-tCount, tStyle);
                                                                                       }
                                                                       }
                                                       }
                                       }
                                       
                                       if ((Table.this.fCellStyles != null) && (Table.this.fCellStyles.size() > 0)) {
                                                       synchronized (Table.this.fCellStyles) {
                                                                       IntBuffer tRemoveKeys, tAddKeys;
                                                                       IntHashtable tStyle;
                                                                       int tKey;
                                                                       Enumeration tEnum;
                                                                       
                                                                       tRemoveKeys = new IntBuffer(Table.this.fCellStyles.size(), 1);
                                                                       tAddKeys = new IntBuffer(Table.this.fCellStyles.size(), 1);
                                                                       tEnum = Table.this.fCellStyles.keys();
                                                                       while (tEnum.hasMoreElements()) {
                                                                                       tKey = ((MutableInt)tEnum.nextElement()).getValue();
                                                                                       if (tKey >= tIdx) {
                                                                                                       if (tKey >= tIdx+tCount) {
                                                                                                                       TableUtils.insertSorted(tKey, tAddKeys, true);
                                                                                                       } else {
                                                                                                                       // anything within the range!
                                                                                                                       tRemoveKeys.append(tKey);
                                                                                                       }
                                                                                       }
                                                                       }
                                                                       for (int i = 0; i < tRemoveKeys.length(); i++) {
                                                                                       Table.this.fCellStyles.remove(tRemoveKeys.getAt(i));
                                                                       }
                                                                       for (int i = 0; i < tAddKeys.length(); i++) {
                                                                                       tKey = tAddKeys.getAt(i);
                                                                                       tStyle = (IntHashtable)Table.this.fCellStyles.get(tKey);
                                                                                       if (tStyle != null) {
                                                                                                       Table.this.fCellStyles.remove(tKey);
                                                                                                       Table.this.fCellStyles.put(tKey-tCount, tStyle);
                                                                                       }
                                                                       }
                                                       }
                                       }
                                       
                                       if (Table.this.getSelectionOptions().getMode() != 0) {
                                                       Rectangle[] tSels;
                                                       
                                                       tSels = Table.this.fSelection.getSelection();
                                                       if (tSels.length > 0) {
                                                                       int tEnd, tStartSel;
                                                                       
                                                                       tEnd = tIdx+tCount;
                                                                       tStartSel = tSels[0].y;
                                                                       if (Table.this.getSelectionOptions().getMode() == 1) {
                                                                                       /* Single selection: if the selected row is in the removed range,
                                                                                        * clear the selection, otherwise move it up.
                                                                                        */
                                                                                       int tSelRow, tSelCol;
                                                                                       
                                                                                       if (tSels.length > 0) {
                                                                                                       tSelRow = tSels[0].y;
                                                                                                       tSelCol = tSels[0].x;
                                                                                                       
                                                                                                       // The single selection is cleared if its row was
                                                                                                       // removed, and moved up by tCount if it lay below
                                                                                                       // the removed range. Rows above the range are
                                                                                                       // untouched.
                                                                                                       if (tSelRow >= tIdx) {
                                                                                                                       if (tSelRow < tEnd) {
                                                                                                                                       Table.this.deselectAll();
                                                                                                                                       Table.this.getSelection().clearSelection(true);
                                                                                                                       } else {
                                                                                                                                       Table.this.select(tSelRow-tCount, tSelCol);
                                                                                                                       }
                                                                                                       }
                                                                                       }
                                                                       } else if (Table.this.getSelectionOptions().getMode() == 2) {
                                                                                       // contiguous selection
                                                                                       int tSelEnd;
                                                                                       
                                                                                       // Worked example: a selection of rows 3 to 7 (y 3,
                                                                                       // height 5) with rows 2 to 4 removed (tIdx 2, tCount
                                                                                       // 3). Rows 3 and 4 go, so the height drops by 2 to
                                                                                       // 3. Only 1 row was removed above the selection's start,
                                                                                       // so y moves up by 1 to 2.
                                                                                       tSelEnd = tStartSel+tSels[0].height;
                                                                                       if (tStartSel >= tIdx) {
                                                                                                       if (tSelEnd <= tEnd) {
                                                                                                                       // totally in bounds
                                                                                                                       Table.this.deselectAll();
                                                                                                                       Table.this.getSelection().clearSelection(true);
                                                                                                       } else {
                                                                                                                       // not 100%
                                                                                                                       if (tStartSel < tEnd) {
                                                                                                                                       // When the selection starts inside the removed
                                                                                                                                       // range, its removed top part shrinks the height.
                                                                                                                                       // Only the removed rows above the selection's start
                                                                                                                                       // shift it up.
                                                                                                                                       tSels[0].height -= ((tEnd-tStartSel));
                                                                                                                                       tCount = (tStartSel-tIdx);
                                                                                                                       }
                                                                                                                       tSels[0].y -= tCount;
                                                                                                                       Table.this.fSelection.select(tSels);
                                                                                                       }
                                                                                       } else if (tSelEnd > tIdx) {
                                                                                                       // top intersects
                                                                                                       if (tSelEnd <= tEnd) {
                                                                                                                       // totally in bounds
                                                                                                                       tSels[0].height -= (tSelEnd-tIdx);
                                                                                                       } else {
                                                                                                                       // not 100%
                                                                                                                       tSels[0].height -= tCount;
                                                                                                       }
                                                                                                       Table.this.fSelection.select(tSels);
                                                                                       }
                                                                       } else if (Table.this.getSelectionOptions().getMode() == 3) {
                                                                                       // multiple selection
                                                                                       for (int i = 0; i < tSels.length; i++) {
                                                                                                       // Rectangles that start in the removed range become
                                                                                                       // null entries in the array handed to select(). A
                                                                                                       // rectangle that starts above the range keeps its
                                                                                                       // size even if rows inside it were removed.
                                                                                                       if (tSels[i].y >= tIdx) {
                                                                                                                       if (tSels[i].y < tEnd) {
                                                                                                                                       // totally in bounds
                                                                                                                                       tSels[i] = null;
                                                                                                                       } else {
                                                                                                                                       // move up
                                                                                                                                       tSels[i].y -= tCount;
                                                                                                                       }
                                                                                                       }
                                                                                       }
                                                                                       Table.this.fSelection.select(tSels);
                                                                       }
                                                       }
                                       }
                                       
                                       // Removed rows may have held the widest cell, so the auto
                                       // expand column's biggest width is fully recomputed here.
                                       // dataChanged only ever grows it.
                                       Table.this.refreshBiggestCellWidth();
                       }
       
    } // end of inner class TableDataHandler
       
       /**
        * Handles all selection events, updates item listener events,
        */
    private class SelectionHandler implements SelectionListener {
                    
                    /**
                     *  FROM SUPER CLASS :  SelectionListener interface
                     * Tells the listener that the selection state of
                     * the selection model's index cell has changed
                     */
                    public void selectionChanged(SelectionEvent inEvent) {
                                    int tSel;
                                    
                                    if (Table.this.fItemListener != null) {
                                                    tSel = ItemEvent.SELECTED;
                                                    if ((inEvent.getSelectionType() == 1) &&
                                                    (inEvent.getDeselectedBounds() == null)) {
                                                                    tSel = ItemEvent.DESELECTED;
                                                    }
                                                    // The event carries no item, so listeners must read
                                                    // the selection from the table.
                                                    Table.this.fItemListener.itemStateChanged(new ItemEvent(Table.this,
                                                    ItemEvent.ITEM_STATE_CHANGED,
                                                    null,
                                                    tSel));
                                    }
                    }
                    
    } // end of inner class SelectionHandler
    
    private class CellSelectionEnumerator implements Enumeration {
                    Rectangle[] fSelRects;
                    int fRect, fCol, fRow;
                    
                    CellSelectionEnumerator() {
                                    Rectangle[] tSel;
                                    
                                    tSel = Table.this.fSelection.getSelection();
                                    fSelRects = new Rectangle[tSel.length];
                                    // The array of rectangles is copied once, so later changes to
                                    // the selection do not change which rectangles are visited.
                                    // The Rectangle objects themselves are shared.
                                    System.arraycopy(tSel, 0, this.fSelRects, 0, tSel.length);
                                    
                                    fRect = 0;
                                    if (fRect < fSelRects.length) {
                                                    fCol = fSelRects[fRect].x;
                                                    fRow = fSelRects[fRect].y;
                                    }
                    }
                    
                    public boolean hasMoreElements() {
                                    if (fRect >= fSelRects.length) {
                                                    return false;
                                    }
                                    
                                    return true;
                    }
                    
                    public Object nextElement() {
                                    Rectangle rect;
                                    
                                    Object tAnswer = null;
                                    if (fRect < this.fSelRects.length) {
                                                    rect = this.fSelRects[fRect];
                                                    
                                                    int tMaxCol, tMaxRow;
                                                    tMaxCol = rect.x+rect.width;
                                                    tMaxRow = rect.y+rect.height;
                                                    if ((fCol < tMaxCol) && (fRow < tMaxRow)) {
                                                                    // Cells are visited row by row within each
                                                                    // rectangle, moving to the next rectangle when one
                                                                    // is used up.
                                                                    tAnswer = Table.this.getData().getData(fRow, fCol++);
                                                                    
                                                                    if (fCol == tMaxCol) {
                                                                                    fCol = fSelRects[fRect].x;
                                                                                    fRow++;
                                                                    }
                                                                    
                                                                    if (fRow == tMaxRow) {
                                                                                    fRect++;
                                                                                    if (fRect < this.fSelRects.length) {
                                                                                                    fCol = fSelRects[fRect].x;
                                                                                                    fRow = fSelRects[fRect].y;
                                                                                    }
                                                                    }
                                                    }
                                    }
                                    
                                    // Past the end this returns null rather than throwing.
                                    return tAnswer;
                    }
                    
    } // end of inner class CellSelectionEnumerator
    
    /**
     * Repaints the table when it gains or loses the focus.
     */
    private class FocusHandler implements FocusListener {
                    public void focusGained(FocusEvent e) {
                                    this.repaintIfSel();
                    }
                    
                    /**
                     * Invoked when a component loses the keyboard focus.
                     */
                    public void focusLost(FocusEvent e) {
                                    this.repaintIfSel();
                    }
                    
                    private void repaintIfSel() {
                                    // The whole table is repainted within 5 ms, because the
                                    // highlight and anchor depend on getActiveFocus().
                                    Table.this.repaint(5);
                    }
    }// end of inner class FocusHandler
/**
 * Sets up the table.  This is called from the constructors, after the data
 * is constructed, but before anything else.
 *
 */
    private void initTable(TableData inData, TreeData inTreeData)
    {
        /* Make sure this component owns it's layout */
        this.setLayout(null);
        
        fOffscreen = new Offscreen(this);
        
        this.fItemListener = null;
        this.fActionListener = null;
        this.fActionCommand = null;
        this.fValueListener = null;
        this.fTableListener = null;
        this.fTreeCellData = null;
        this.fAnchorVisible = false;
        this.fCursorType = 1;
        this.fCurFont = null;
        this.fPreferredCellSize = null;
        this.fPreferredTableSize = new Dimension(8, 15);
        this.fIncludeScroll = true;
        
        this.fStyle = new Style();
        this.fBorderStyle = Table.BORDER_BEVEL;
        this.fHScrollOptions = new ScrollbarOptions(this);
        this.fVScrollOptions = new ScrollbarOptions(this);
        
        this.fTreeData = inTreeData;
        this.fData = inData;
        // The data listener is added before the style tables, options and scrollbars exist. A data
        // event delivered before initTable finishes would reach TableDataHandler while those are
        // still null.
        this.fData.addDataListener(new TableDataHandler());
        
       // Register the cell classes for the default data types
       this.fCells = new Hashtable(37);
       // A later registration for the same class replaces the earlier one.
       this.registerCellType(String.class, new CellText(this));
       this.registerCellType(Boolean.class, new CellBoolean(this));
       this.registerCellType(Character.class, new CellCharacter(this));
       this.registerCellType(com.mathworks.mwt.MWImageResource.class, new CellImageResource(this));
       this.registerCellType(LabeledImageResource.class, new CellImageResource(this));
       this.registerCellType(TreeCellData.class, new CellTreeCellData(this));
       this.registerCellType(java.io.File.class, new CellFile(this));
       this.registerCellType(com.mathworks.mwt.MWCheckbox.class, new CellMWCheckbox(this));
       this.registerCellType(MixedState.class, new CellMWCheckbox(this));
       this.registerCellType(Color.class,        new CellColor(this));
       this.registerCellType(EnumWithState.class, new CellEnumData(this));
       
       /* The style tables */
       this.fColStyles = new IntHashtable(37);
       this.fRowStyles = new IntHashtable(37);
       this.fCellStyles = new IntHashtable(37);
       this.fStylePriority = new Vector();
       
       Style tStyle = new Style(256);
       tStyle.setHAlignment(1);
       // These two header styles are added first, so they hold the lowest priorities. Any row or
       // column style set later sits on top of them. The row HEADER_INDEX style styles the column
       // header cells.
       this.setRowStyle(Table.HEADER_INDEX, tStyle);
       
       tStyle = new Style(256);
       tStyle.setHAlignment(2);
       this.setColumnStyle(Table.HEADER_INDEX, tStyle);
       
       this.fColHeaderData = new IntHashtable(37);
       this.fRowHeaderData = new IntHashtable(37);
       this.fColOptions = new OptionsColumn(this);
       this.fRowOptions = new OptionsRow(this);
       
       this.fColCount = this.fData.getWidth();
       this.fRowCount = this.fData.getHeight();
       
       this.fColWidth = new IntHashtable(37);
       this.fRowHeight = new IntHashtable(37);
       
       this.fHScroll = new MWScrollbar(MWScrollbar.HORIZONTAL);
       this.fVScroll = new MWScrollbar(MWScrollbar.VERTICAL);
       
       this.fHScroll.setCursor(Cursor.getDefaultCursor());
       this.fVScroll.setCursor(Cursor.getDefaultCursor());
       
       
       /* setup the adjusment handler */
       this.fAdjustmentHandler = new AdjustmentHandler();
       
       this.add(this.fHScroll);
       this.fHScroll.addAdjustmentListener(this.fAdjustmentHandler);
       
       this.add(this.fVScroll);
       this.fVScroll.addAdjustmentListener(this.fAdjustmentHandler);
       
       // These calls need fHScroll, fVScroll, the width and height tables and the row and column
       // options, which are all created above.
       this.setFirstColumn(0);
       this.setFirstRow(0);
       this.adjustScrollbars();
       
       // Self-initialize a Selection member
       this.fSelection = new Selection(this);
       this.fSelection.addSelectionListener(new Table.SelectionHandler());
       
       this.fNeedsUpdate = false;
       this.fPainting = false;
       
       // Fields set from here on keep Java's defaults (0, false, null) until these lines. The
       // calls above must not reach code that reads them, such as expandColumn().
       this.fAutoExpandCol = Table.EXPAND_NONE;
       this.fMinAutoColWidth = Table.AUTO_MIN_SIZE;
       this.fBiggestCellWidth = -1;
       this.fWindowsFocusIndex = -1;
       this.fWindowsFocusCol = -1;
       
       this.addKeyListener(new KeyTracker());
       
       TrackDispatcher tTD = new TrackDispatcher(this);
       
       tTD.addTracker(new TrackerFocus());
       tTD.addTracker(new TrackerCell());
       tTD.addTracker(new TrackerResize());
       tTD.addTracker(new TrackerSelection(this.fSelection));
       tTD.addTracker(new TrackerCursor());
       tTD.addTracker(new TrackerAction());
       
       // Both points hold the column in x and the row in y. NO_INDEX in either means none.
       this.fTrackingCell = new Point(Table.NO_INDEX, Table.NO_INDEX);
       this.fEditingCell = new Point(Table.NO_INDEX, Table.NO_INDEX);
       
       this.fResizeZeroWidthColumns = true;
       
       fShowRootlines = true;
       
       this.addFocusListener(new FocusHandler());
       
       // table's background color
       fTableBackground = Decorations.getColor(Decorations.CONTROL);
       
       this.updateDataPort();
    }
}// end of class Table
