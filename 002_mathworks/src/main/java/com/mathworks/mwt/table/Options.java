package com.mathworks.mwt.table;

/**
 * Base class for the various Option classes
 */
public class Options {

    /** Text will not be drawn  */
    public static final int NONE = 0;
    /** Text will be drawn as 0-based numbers */
    public static final int NUMBER_0_BASED = 1;
    /** Text will be drawn as 1-based numbers */
    public static final int NUMBER_1_BASED = 2;
    /** Text will be drawn with letters */
    public static final int LETTER = 3;

    private Table   fTable;
    private boolean fHeaderVisible;
    private boolean fResizable;
    private boolean fMovable;
    private boolean fHeaderSelectable;
    private int     fAutoLabel;
    private int     fHeaderSize;
    private int     fDefaultSize;

    /**
     * Creates a new table-options instance suitable for the specified Table.
     */
    Options(Table table) {
        // table may be null. Subclass size getters then return the stored value, including -1, and
        // the setters skip relayout.
        super();
        fTable            = table;
        fHeaderVisible    = true;  // Default view row type headers
        fResizable        = false; // Default is no resizing
        fMovable          = false; // Default is no column moving
        fHeaderSelectable = false; // Default is no header selection
        fAutoLabel        = NUMBER_0_BASED; // Default is 0-based numbers
        // -1 means no size is set. Subclasses replace it with a size taken from the table's
        // preferred cell.
        fHeaderSize       = -1;
        fDefaultSize      = -1; // Let Table use preferred cell size
    }

    /**
     * Returns the table associated with these options.  May return
     * <CODE>null</CODE>.
     */
    Table getTable() {
        return fTable;
    }

    /** Returns <CODE>true</CODE> if headers are selectable. */
    public boolean isHeaderSelectable() {
        return fHeaderSelectable;
    }

    /**
     * Sets whether or not headers are selectable.
     */
    public void setHeaderSelectable(boolean selectable) {
        fHeaderSelectable = selectable;
    }

    /** Returns <CODE>true</CODE> if the header is visible. */
    public boolean isHeaderVisible() {
        return fHeaderVisible;
    }

    /**
     * Sets whether or not headers should be visible.
     * @param visible Whether or not the header should be visible
     */
    public void setHeaderVisible(boolean visible) {
        fHeaderVisible = visible;
        // Header visibility changes the space left for cells, so the scrollbars are laid out
        // again. setHeaderSize does the same; the other setters do not.
        if (fTable != null) fTable.layoutScrollbars();
    }

    /**
     * Returns <CODE>true</CODE> if the width or height of header cells can
     * be dynamically set via user interaction.
     */
    public boolean isResizable() {
        return fResizable;
    }

    /**
     * Sets whether or not the width or height of header cells can be
     * dynamically set.
     * @param canResize If <CODE>true</CODE> the user can change the header
     *        cell size
     */
    public void setResizable(boolean canResize) {
        fResizable = canResize;
    }

    /**
     * Returns <CODE>true</CODE> if columns can automatically move based on user
     * action.
     */
    public boolean isMovable() {
        return fMovable;
    }

    /**
     * Sets whether or not columns can automatically move based on user action.
     */
    public void setMovable(boolean isMovable) {
        fMovable = isMovable;
    }

    /**
     * Returns an integer corresponding to the type of automatic labeling this
     * header does. Default is <CODE>Options.NUMBER_0_BASED</CODE>;
     */
    public int getAutoLabel() {
        return fAutoLabel;
    }

    /**
     * Sets an integer corresponding to the type of automatic labeling this
     * header should do.
     */
    public void setAutoLabel(int label) {
        // Any int is stored. NONE, NUMBER_0_BASED, NUMBER_1_BASED and LETTER are the defined
        // values. Subclass constructors override the default.
        fAutoLabel = label;
    }

    /**
     * Returns the preferred size of the header section. The result will
     * be -1 if no preferred size has been set.
     */
    public int getHeaderSize() {
        return fHeaderSize;
    }

    /**
     * Sets the preferred size of the header section. Specify -1 to always
     * use the preferred size of the cells themselves.
     */
    public void setHeaderSize(int size) {
        fHeaderSize = size;
        // Relayout as in setHeaderVisible, since header size changes the cell area.
        if (fTable != null) fTable.layoutScrollbars();
    }

    /**
     * Returns the preferred dimension of each cell in the associated row or
     * column. Returns -1 if no cell dimension (i.e. width or height) is set.
     */
    public int getDefaultSize() {
        return fDefaultSize;
    }

    /**
     * Sets the preferred dimension for each cell in the associated row or
     * column. If not set, or if -1 is set, the size is controlled by the
     * size of each individual cell.
     * @param length Dimension of each table item.
     */
    public void setDefaultSize(int length) {
        // No relayout here, unlike setHeaderSize.
        fDefaultSize = length;
    }
}
