package com.mathworks.mwt.table;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * This is the base class for all instances which actually perform rendering, editing, and/or event
 * processing on a table.
 * <p>
 * All cell renderers must override the render() method which is responsible for drawing the table
 * content or data.
 * <p>
 * Cell renderers may also selectively perform event processing on the table. Through the
 * <code>getEventMask()</code> method, a cell can inform its <code>Table</code> of the events they
 * handle.
 * <p>
 * If a cell needs to process events, it must be associated with a <code>Table</code> reference using
 * <code>setTable()</code>.
 * <p>
 * Cell objects can be designed to scale up or down in size. This is accomplished by implementing
 * the <code>getPreferredCellSize()</code> method.
 * <p>
 * To support editing, a cell must implement one or more of the edit methods.
 * 
 * @see Style
 * @see Table
 */
public abstract class Cell {
    /**
     * The event constants are distinct bit flags: combine them with OR into a mask, and test
     * membership with AND.
     */
    public static final int
    NO_EVENTS =
        0;

    public static final int
    MOUSE_PRESSED =
        1;

    public static final int
    MOUSE_RELEASED =
        2;

    public static final int
    MOUSE_CLICKED =
        4;

    public static final int
    MOUSE_ENTERED =
        8;

    public static final int
    MOUSE_EXITED =
        16;

    public static final int
    MOUSE_MOVED =
        32;

    public static final int
    MOUSE_DRAGGED =
        64;

    /**
     * -1 has every bit set, so a test against any flag above succeeds.
     */
    public static final int
    ALL_EVENTS =
        -1;

    private int fEventMask;

    private Table fTable;

    /** Constructs a Cell instance with the specified event handling masks and table association. */
    public Cell(final int mask, final Table table) {
        this.fEventMask = mask;
        this.fTable = table;
    }

    /** Constructs a Cell instance associated with the specified <code>Table</code>. */
    public Cell(final Table table) {
        // Cells built without a mask request no events.
        this(NO_EVENTS, table);
    }

    /** Constructs a Cell instance. */
    public Cell() {
        this(NO_EVENTS, null);
    }

    /** Returns the <code>Table</code> object associated with this Cell. */
    public Table getTable() {
        return fTable;
    }

    /** Associates a Cell with its Table. */
    public void setTable
        (final Table table) {
        this.fTable = table;
    }

    /*
     * Returns true if the associated table owns the active focus. Without a table, the cell is
     * not active.
     */
    public boolean isTableActive() {
        // A cell with no table is never active, so this cannot fail before setTable() is called.
        boolean lActive = false;
        if (getTable() != null) {
            lActive = getTable().getActiveFocus();
        }
        return lActive;
    }

    /** Returns the event mask for this cell. */
    public int getEventMask() {
        return fEventMask;
    }

    /**
     * Allows a Cell object to specify which mouse events it handles.
     */
    public void setEventMask(final int mask) {
        this.fEventMask = mask;
    }

    /**
     * Indicates that the mouse was pressed over a cell. The method returns true to indicate that
     * the event was processed.
     * 
     * @param event is for a MouseEvent.MOUSE_PRESSED.
     * @param row is the table row coordinate.
     * @param column is the table column coordinate.
     * @return true if the event was consumed.
     */
    public boolean mousePressed
        (final MouseEvent event, final int row, final int column, final Object value) {
        // Every default handler returns false, which leaves the event unconsumed; subclasses
        // override only the events they put in their mask.
        return false;
    }

    /**
     * Indicates that the mouse was released over a cell. The method returns true to indicate that
     * the event was processed.
     */
    public boolean mouseReleased
        (final MouseEvent event, final int row, final int column, final Object value) {
        return false;
    }

    /**
     * Indicates that the mouse was clicked over a cell. The method returns true to indicate that
     * the event was processed.
     * 
     * @param event is for a MouseEvent.MOUSE_CLICKED.
     * @param row is the table row coordinate.
     * @param column is the table column coordinate.
     * @return true if the event was consumed.
     */
    public boolean mouseClicked
        (final MouseEvent event, final int row, final int column, final Object value) {
        return false;
    }

    /**
     * Simple interface for allowing the cell to do special processing when the mouse enters it.
     * The method returns true to indicate that the event was processed.
     */
    public boolean mouseEntered
        (final MouseEvent event, final int row, final int column, final Object value) {
        return false;
    }

    /**
     * Simple interface for allowing the cell to do special processing after the mouse has exited
     * it.
     */
    public boolean mouseExited
        (final MouseEvent event, final int row, final int column, final Object value) {
        return false;
    }

    /** Handles mouse movements over the cell. */
    public boolean mouseMoved
        (final MouseEvent event, final int row, final int column, final Object value) {
        return false;
    }

    /**
     * Handles drag events over the cell.
     * */
    public boolean mouseDragged
        (final MouseEvent event, final int row, final int column, final Object value) {
        return false;
    }

    /**
     * Method called by the table to allow derived classes to implement editing. This method is
     * called when a table enters edit mode on the cell position.
     */
    public void beginEdit
        (final int row, final int column) {}

    /**
     * Protected method for use by derived classes in implementing editing. This method is used by
     * derived classes to commit the specified value to the table storage. It calls the
     * <code>cancelEdit</code> method and the
     * <code>fireValueChangedEvent()</code> notification routine.
     */
    protected void commitEdit
        (final int row, final int column, final Object value) {
        // The old value must be read before storing, so listeners can be told what it replaced.
        final Object lPreviousValue = getTable().getCellData(row, column);

        // tree tables store the value through the tree data
        if (getTable().getTreeData() != null) {
            final TreeData lTemp = getTable().getTreeData();
            lTemp.setItem(lTemp.getItemId(row), column, value);
        } else {
            getTable().getData().setData(row, column, value);
        }
        // Editing ends before listeners are notified, so they see the cell out of edit mode.
        cancelEdit(row, column);
        getTable().fireValueChangedEvent(row, column, lPreviousValue);
    }

    /**
     * Public signal to allow the data in editable cells to be committed to the storage.
     */
    public void commitEdit
        (final int row, final int column) {
        // Without an editor there is no value to store, so the base version only ends editing.
        cancelEdit(row, column);
    }

    /** Signal delivered to editable cells to indicate that editing should be terminated. */
    public void cancelEdit
        (final int row, final int column) {}

    /** Renders a table cell object. */
    public abstract void render
        (final Graphics g, final int row, final int column, final Rectangle bounds,
         final Object data, final Style style, final boolean selected);

    /**
     * Returns the preferred size of the cell when drawn by this cell object.
     */
    public Dimension getPreferredCellSize
        (final int row, final int column) {
        // Subclasses change sizing by overriding the protected overload that fills a Dimension;
        // this method only allocates one.
        final Dimension lSize = new Dimension();
        this.getPreferredCellSize(row, column, lSize);
        return lSize;
    }

    /** Call for the cell to activate the underlying data components. */
    public boolean grabFocus
        (final int row, final int column) {
        return false;
    }

    /**
     * Stores the preferred size of the cell in <code>dimension</code>. By default, this is the
     * size of the style's margins plus the visible grid lines.
     */
    protected void getPreferredCellSize
        (final int row, final int column, final Dimension dimension) {
        // check for argument
        if (dimension != null) {
            // check for valid style
            final Style lStyle = getTable().getCellStyle(row, column);
            // With no style the dimension is left as passed, so a new Dimension reports 0 x 0.
            if (lStyle != null) {
                final Insets lMargins = lStyle.getMargins();
                // Margins of left 2 and right 3 give width 5; a visible vertical grid line makes
                // it 6.
                dimension.width = lMargins.left + lMargins.right;
                dimension.height = lMargins.top + lMargins.bottom;
                // don't forget the grid lines which need one pixel each
                if (lStyle.isHGridVisible()) {
                    ++dimension.height;
                }
                if (lStyle.isVGridVisible()) {
                    ++dimension.width;
                }
            }
        }
    }

}
