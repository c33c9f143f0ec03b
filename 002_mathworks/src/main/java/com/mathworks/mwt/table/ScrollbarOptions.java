package com.mathworks.mwt.table;

/**
 * <code>ScrollbarOptions</code> class encapsulates some properties
 * of the scoll bars used inside the <code>Table</code>.
 *
 * <p>Following properties can be set:
 * <ul>
 * <li>visibility
 * <li>overlapping header
 * <li>mode
 * </ul>
 *
 * @see Table
 */
public class ScrollbarOptions {
    /**
     * Scroll bars will be shown only if they are needed.
     */
    public static final int SCROLL_AS_NEEDED  = 0;

    /**
     * Scroll bars won't be shown.
     */
    public static final int SCROLL_NEVER      = 1;

    /**
     * Scroll bars will be always shown.
     */
    public static final int SCROLL_ALWAYS     = 2;

    /**
     * The viewport will scroll by cells.
     */
    public static final int SCROLL_BY_CELL = 0;

    /**
     * The viewport will scroll smoothly.
     */
    public static final int SCROLL_SMOOTH     = 1;

    /**
     * May be null; every setter checks it before asking for a relayout, so the options can exist
     * without a table.
     */
    private Table fTable;

    /**
     * Visibility and mode share int values: SCROLL_SMOOTH (1) equals SCROLL_NEVER, so a mode
     * constant passed as a visibility is accepted without complaint.
     */
    private int fVisibility;
    private boolean fOverlappingHeader;
    private int fMode;

    /**
     * Constructs a new scrollbar options object with given defaults.
     *
     * @param table <code>Table</code> to which this options object relates.
     */
    public ScrollbarOptions(Table table) {
        fTable = table;

        // Defaults: bars shown as needed, overlapping the header, scrolling by cell.
        fVisibility = SCROLL_AS_NEEDED;
        fOverlappingHeader = true;
        fMode = SCROLL_BY_CELL;
    }

    /**
     * Gets the visibility of the scrollbars.
     * @return one of the <code>SCROLL_XXX</code> constants
     */
    public int getVisibility() {
        return fVisibility;
    }

    /**
     * Sets the visibility of the scrollbars.
     * @param visibility one of the <code>SCROLL_XXX</code> constants
     */
    public void setVisibility(int visibility) {
        // Values other than the three constants are ignored: no exception, no relayout, field
        // unchanged. For example, setVisibility(3) keeps the current value.
        switch (visibility) {
        case SCROLL_AS_NEEDED:
        case SCROLL_NEVER:
        case SCROLL_ALWAYS:
            fVisibility = visibility;
            if (fTable != null) {
                fTable.layoutScrollbars();
            }
            break;
        }
    }

    /**
     * Gets the whether scollbars should overlap the table header.
     * @return <code>true</code> or <code>false</code>
     */
    public boolean isOverlappingHeader() {
        return fOverlappingHeader;
    }

    /**
     * Sets the whether scollbars should overlap the table header.
     * @param overlapping <code>true</code> or <code>false</code>
     */
    public void setOverlappingHeader(boolean overlapping) {
        // Relays out on every call, even when the value has not changed.
        fOverlappingHeader = overlapping;
        if (fTable != null) {
            fTable.layoutScrollbars();
        }
    }

    /**
     * Gets the way how the scroll will behave.
     * @return one of the <code>SCROLL_XXX</code> constants
     */
    public int getMode() {
        return fMode;
    }

    /**
     * Sets the way how the scroll will behave.
     * @param mode one of the <code>SCROLL_XXX</code> constants
     */
    public void setMode(int mode) {
        // Only 0 and 1 are stored; setMode(2) is silently ignored.
        switch (mode) {
        case SCROLL_BY_CELL:
        case SCROLL_SMOOTH:
            fMode = mode;
            if (fTable != null) {
                fTable.layoutScrollbars();
            }
            break;
        }
    }
}
