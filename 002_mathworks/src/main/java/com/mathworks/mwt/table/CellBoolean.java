package com.mathworks.mwt.table;

import com.mathworks.mwt.decorations.Decorations;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * This cell object is used to represent a Boolean check box object in a table.
 */
public class CellBoolean extends Cell {

    /**
     * Constructs a Cell for table rendering of a Boolean object and bi-directional signalling.
     * 
     * @param table is the <code>Table</code> reference.
     */
    public CellBoolean
        (final Table table) {
        // Clicks are not requested because the value toggles on release, and drags are needed to
        // redraw the pressed look while the pointer moves in or out.
        super(MOUSE_PRESSED | MOUSE_RELEASED | MOUSE_DRAGGED, table);
    }

    /**
     * True while the pointer is inside the check box during a press that started on it.
     */
    private boolean fMouseIn = false;

    /**
     * Set only by a press that lands inside the check box; mouseReleased ignores the release while
     * this is null.
     */
    private Rectangle fTrackRect = null;

    /**
     * Draws the check box for a Boolean value within the given bounds.
     */
    public void render
        (final Graphics g, final int row, final int column, final Rectangle bounds,
         final Object data, final Style style, final boolean selected) {
        if (data instanceof Boolean) {
            final boolean lValue = ((Boolean) data).booleanValue();

            // determine whether the mouse is over the control
            final Point lPoint = getTable().getTrackingCell();
            // The pressed look is drawn only in the cell being tracked, and only while the pointer
            // is inside the box.
            final boolean lPressed = fMouseIn && lPoint.x == column && lPoint.y == row;

            // draw the checkbox by making a partial offset to the origin
            g.translate(bounds.x, bounds.y);

            // calculate and apply the alignment
            final Point lPosition = getCheckboxLocation
                (bounds.width, bounds.height, style);
            Decorations.drawCheckbox
                (g, lPosition.x, lPosition.y, lPressed, lValue, style.isEditable());
            // The translation is undone so the origin of the shared Graphics is unchanged for
            // later drawing.
            g.translate(-bounds.x, -bounds.y);
        }
    }

    /**
     * Returns the location of the checkbox within a cell of the given size, according to the
     * alignment and margins of the style.
     */
    private Point getCheckboxLocation(final int width, final int height, final Style style) {
        // Alignment codes are 0, 1 and 2; any other value leaves that coordinate at 0.
        final int lSize = Decorations.getChecksize();
        final Point lResult = new Point();

        final Insets lMargins = style.getMargins();

        switch (style.getHAlignment()) {
            case 0: // left
                lResult.x = lMargins.left;
                break;
            case 1: // center
                // For example, width 40, margins 2 and 2, and check size 12 give 2 + (40 - 4 - 12)
                // / 2 = 14. Integer division rounds an odd remainder down.
                lResult.x = lMargins.left + (width - lMargins.left - lMargins.right - lSize) / 2;
                break;
            case 2: // right
                lResult.x = width - lMargins.right - lSize;
                break;
        }
        switch (style.getVAlignment()) {
            case 0: // top
                lResult.y = lMargins.top;
                break;
            case 1: // center
                lResult.y = lMargins.top + (height - lMargins.top - lMargins.bottom - lSize) / 2;
                break;
            case 2: // bottom
                lResult.y = height - lMargins.bottom - lSize;
                break;
        }
        return lResult;
    }

    /**
     * Stores the bounds (relative to the table area) of the check box part of a cell.
     */
    final private void getCheckBounds
        (final int row, final int column, final Rectangle checkBounds) {
        if (checkBounds != null) {
            // The check location is relative to the cell, so it is added to the cell's origin
            // within the table area.
            getTable().getCellBoundsInternal(row, column, true, checkBounds);
            final Style lStyle = getTable().getCellStyle(row, column);
            final int lSize = Decorations.getChecksize();
            final Point lPosition = getCheckboxLocation
                (checkBounds.width, checkBounds.height, lStyle);

            checkBounds.x += lPosition.x;
            checkBounds.y += lPosition.y;
            checkBounds.width = lSize;
            checkBounds.height = lSize;
        }
    }

    /**
     * Invoked when a mouse button has been pressed on a cell. The mouse event is captured to
     * determine if the hot rectangle has been pressed.
     */
    public boolean mousePressed
        (final MouseEvent event, final int row, final int column, final Object value) {
        // only handle this event if the cell is meant to be editable
        boolean lEventHandled = false;
        // Assumes every cell has a style; a null style throws here.
        if (getTable().getCellStyle(row, column).isEditable()) {
            final Point lPressPosition = event.getPoint();
            final Rectangle lCheckRect = new Rectangle();
            getCheckBounds(row, column, lCheckRect);

            // Cleared first so a miss does not leave the rectangle from an earlier press.
            fTrackRect = null;

            // determine if the press event occurred on the control
            fMouseIn = lCheckRect.contains(lPressPosition.x, lPressPosition.y);

            // if the object is hot, set the tracking rect for the cell
            if (fMouseIn) {
                // set the tracking cell
                getTable().setTrackingCell(row, column);
                // and remember the actual track rect
                fTrackRect = lCheckRect;
                // invalidate
                getTable().repaintCells(row, column, row, column);
                // select row
                getTable().select(row, column);
                lEventHandled = true;
            }
        }
        return lEventHandled;
    }

    /**
     * Private method used to determine mouse-in/out state transitions.
     */
    private final boolean trackMouse
        (final Point position, final int row, final int column) {
        // determine whether the mouse is within the bounds; there may be no tracking rect
        final boolean lInBounds = fTrackRect != null && fTrackRect.contains(position);

        final boolean lStateChanged = fMouseIn != lInBounds;
        fMouseIn = lInBounds;

        // invalidate the cell if the mouse in/out state has changed
        if (lStateChanged) {
            getTable().repaintCells(row, column, row, column);
        }
        return fMouseIn;
    }

    /**
     * Invoked when the mouse has been released on a cell. The state of the boolean value is
     * toggled on the 'up' transition if it is inside the bounds of the check box.
     */
    public boolean mouseReleased
        (final MouseEvent event, final int row, final int column, final Object value) {
        // A release that did not follow a press on the check box is not consumed.
        if (fTrackRect == null) {
            return false;
        }

        // only respond to events going on in the tracking cell
        final Point lPoint = getTable().getTrackingCell();
        if (lPoint.x == column && lPoint.y == row) {
            // determine if this was a mouse release in or out of bound
            final boolean lPressed = trackMouse(event.getPoint(), row, column);
            // reset the tracking cell
            getTable().setTrackingCell(-2, -2);

            // if this was a release in bounds, toggle the value
            if (lPressed) {
                // Assumes the stored value is a Boolean; any other type throws ClassCastException,
                // and null throws NullPointerException.
                final Boolean lOldValue = (Boolean) getTable().getCellData(row, column);
                final boolean lCurrentValue = lOldValue.booleanValue();
                if (getTable().getTreeData() != null) {
                    final TreeData lTemp = getTable().getTreeData();
                    lTemp.setItem(lTemp.getItemId(row), column, new Boolean(!lCurrentValue));
                } else {
                    getTable().setCellData(row, column, new Boolean(!lCurrentValue));
                }

                // Repainted so the toggled mark shows at once.
                getTable().repaintCells(row, column, row, column);
                // must fire event
                getTable().fireValueChangedEvent(row, column, lOldValue);
            }
        }
        // Once a press rectangle exists, every release is consumed, even one outside the tracking
        // cell or the box.
        fTrackRect = null;
        return true;
    }

    /** Tracks the mouse while it is dragged after a press on the check box. */
    public boolean mouseDragged
        (final MouseEvent event, final int row, final int column, final Object value) {
        // only respond to events going on in the tracking cell
        final Point lPoint = getTable().getTrackingCell();
        if (lPoint.x == column && lPoint.y == row) {
            // track the mouse, which only changes the display, not the model...
            trackMouse(event.getPoint(), row, column);
        }
        // Drags are consumed only while a press on a check box is being tracked.
        if (fTrackRect == null) {
            return false;
        }
        return true;
    }
}
