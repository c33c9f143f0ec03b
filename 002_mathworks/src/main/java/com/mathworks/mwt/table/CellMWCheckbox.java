package com.mathworks.mwt.table;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

/**
 * Provides cell behavior for table cells whose value consists of an MWCheckbox
 */
public class CellMWCheckbox extends Cell {

    /**
     * Creates a checkbox cell for the given table.
     *
     * @param table The owning table.
     */
    public CellMWCheckbox(Table table) {
        super(67, table);
    }

    // State variables for cell tracking and mouse-in-out tracking.
    private boolean fMouseIn = false;
    private Rectangle fTrackRect = null;

    // Sizing constants.
    private static final int CB_SEPARATOR = 5;


    // ==== Implementation of interface methods from Cell ===================================

    /**
     * Render the value of a cell at the screen location defined by cellRect.
     *
     * @param g The graphics context to be used when rendering.
     * @param row The row number of the cell to be rendered.
     * @param column The column number of the cell to be rendered.
     * @param cellRect The location in the table to render the cell to.
     * @param value The value of the cell.
     * @param style The Style specification of the cell.
     * @param selected <code>true</code> if the cell should be drawn in the selected state.
     */
    public void render(Graphics g, int row, int column, Rectangle cellRect, Object value,
                       Style style, boolean selected) {
        if (value instanceof MWCheckbox) {
            MWCheckbox cb = (MWCheckbox)value;
            Point ttCell = getTable().getTrackingCell();
            // One instance paints every checkbox cell, so fMouseIn alone says nothing about this
            // cell. The pressed look is drawn only when this cell is also the table's tracking
            // cell.
            boolean tracking = fMouseIn && ttCell.x == column && ttCell.y == row;

            Point checkLocation = new Point();
            Point textLocation = new Point();
            boolean active = isTableActive();
            // Fills both points in place. With a vertical alignment outside 0 to 2, their y stays
            // 0.
            getLocations(cb, cellRect, style, checkLocation, textLocation);

            // Render the check or radiobutton.
            if (cb.getAppearance() == 1) {
                Decorations.drawRadiobutton(g, checkLocation.x, checkLocation.y, tracking,
                                            cb.getState(), style.isEditable());
            } else {
                Decorations.drawCheckbox(g, checkLocation.x, checkLocation.y, tracking,
                                         cb.getState(), cb.isMixedState(),
                                         style.isEditable());
            }

            // Render the label.
            if (selected && PlatformInfo.getAppearance() != 0) {
                g.setColor(Decorations.getColor(Decorations.SELECTED_TEXT, active));
            } else {
                g.setColor(style.getForeground());
            }
            g.setFont(style.getFont());
            g.drawString(cb.getLabel(), textLocation.x, textLocation.y);
        } else if (value instanceof MixedState) {
			 // Support MixedState objects as well.
			 Point ttCell = getTable().getTrackingCell();
			 int mixedState = ((MixedState)value).getState();
			 boolean track = fMouseIn && ttCell.x == column && ttCell.y == row;
			 // getCheckboxLocation works relative to the cell origin, so the origin is moved to
			 // the cell first.
			 g.translate(cellRect.x, cellRect.y);
			 Point checkLocation = getCheckboxLocation(cellRect.width, cellRect.height, style);
			 // State 1 draws checked and 0 unchecked. Any other value, negative or above 1, draws
			 // mixed.
			 Decorations.drawCheckbox(g, checkLocation.x, checkLocation.y, track,
											  mixedState == 1,
											  mixedState > 1 || mixedState < 0,
											  style.isEditable());
			 // Undo the translation so later cells painted with the same Graphics are not offset.
			 g.translate(-cellRect.x, -cellRect.y);
		}
    }


    /**
     * Notify the cell that a mouse press occurred at the screen location defined by cellRect.
     *
     * @param e The mouse event to be processed.
     * @param row The row number of the cell.
     * @param column The column number of the cell.
     * @param value The value of the cell.
     * @return True if the mouse event was handled, false if not.
     */
    public boolean mousePressed(MouseEvent e, int row, int column, Object value) {
        boolean cellAccepted = false;
		  Style style = getTable().getCellStyle(row, column);
		  if (style != null && style.isEditable()) {
				Point pt = e.getPoint();
				Rectangle cellRect;
				// A labelled checkbox reacts anywhere in the cell inside its margins, label
				// included. A MixedState value reacts only on the check square.
				if (value instanceof MWCheckbox) {
					 Insets margins = style.getMargins();
					 cellRect = getTable().getCellBounds(row, column);
					 cellRect.x += margins.left;
					 cellRect.y += margins.top;
					 cellRect.width = cellRect.width - margins.left - margins.right;
					 cellRect.height = cellRect.height - margins.top - margins.bottom;
				} else {
					 cellRect = new Rectangle();
					 getCheckBounds(row, column, cellRect);
				}
				// Presses outside the hotspot, or in non-editable cells, are not accepted and
				// start no tracking.
				if (cellRect.contains(pt.x, pt.y)) {
					 getTable().setTrackingCell(row, column);
					 fMouseIn = true;
					 // The hotspot is kept so drags and the release are tested against the same
					 // area that accepted the press.
					 fTrackRect = cellRect;
					 getTable().repaintCells(row, column, row, column);
					 cellAccepted = true;
				}
		  }
        return cellAccepted;
    }


    /**
     * Translates a mouse-drag location to one of "in" or "out".  The "in" state occurs when the
     * mouse drag is inside the hotspot of the CellMWCheckbox object.  The "out" state occurs when
     * the mouse-drag location is outside the hotspot of the cell.
     *
     * @param p The location of the mouse-drag.
     * @param row The row number of the cell being dragged across.
     * @param column The column number of the cell being dragged across.
     * @return True if the mouse-drag occurred "inside" the hotspot, false if outside.
     */
    private final boolean trackMouse(Point p, int row, int column) {
		  // With no stored hotspot the mouse counts as outside.
		  boolean track = fTrackRect != null && fTrackRect.contains(p);
		  // Repaint only when the in/out state flips, not on every drag event.
		  if (fMouseIn != track) {
				fMouseIn = track;
				getTable().repaintCells(row, column, row, column);
		  }
		  return fMouseIn;
    }


    /**
     * Notify the cell that the mouse was released at the screen location defined by cellRect.
     *
     * @param e The mouse event to be processed.
     * @param row The row number of the cell.
     * @param column The column number of the cell.
     * @param value The value of the cell.
     * @return True if the mouse event was handled, false if not.
     */
    public boolean mouseReleased(MouseEvent e, int row, int column, Object value) {
		  Point cell = getTable().getTrackingCell();
		  boolean cellAccepted = false;
		  // Releases in cells other than the tracking cell are not accepted.
		  if ( (cell.x == column) && (cell.y == row)) {
				// When released outside the hotspot, the value is unchanged but the release is
				// still accepted.
				if (trackMouse(e.getPoint(), row, column)) {
					 Object valueData = getTable().getCellData(row, column);
					 if (valueData instanceof MWCheckbox) {
						  MWCheckbox cbox = (MWCheckbox)valueData;
						  int newVal;
						  // A mixed checkbox always becomes checked. Otherwise the state toggles.
						  if (cbox.isMixedState()) {
								cbox.setMixedState(false);
								newVal = 1;
						  } else {
								newVal = cbox.getState() ? 0 : 1;
						  }
						  cbox.setState(newVal == 1);
					 } else if (valueData instanceof MixedState) {
						  int mval = ((MixedState)valueData).getState();
						  int newmval;
						  // Only state 1 clears. State 0 and any mixed value become 1.
						  if (mval == 1) {
								newmval = 0;
						  } else {
								newmval = 1;
						  }
						  ((MixedState)valueData).setState(newmval);
					 }
					 getTable().repaintCells(row, column, row, column);
					 // Point (-2, -2) matches no cell, so later drags and releases here are not
					 // accepted.
					 getTable().setTrackingCell(-2, -2);
					 getTable().fireValueChangedEvent(row, column, null);
				}
				fMouseIn = false;
				fTrackRect = null;
				getTable().setTrackingCell(-2, -2);
				cellAccepted = true;
		  }
		  return cellAccepted;
    }


    /**
     * Notify the cell that a mouse drag is occurring at the screen location defined by cellRect.
     *
     * @param e The mouse event to be processed.
     * @param row The row number of the cell.
     * @param column The column number of the cell.
     * @param value The value of the cell.
     * @return True if the mouse event was handled, false if not.
     */
    public boolean mouseDragged(MouseEvent e, int row, int column, Object value) {
    	Point cell = getTable().getTrackingCell();
    	boolean cellAccepted = false;

		  // If a cell is being tracked...
		  if ( (cell.x == column) && (cell.y == row) ) {
				trackMouse(e.getPoint(), row, column);
				cellAccepted = true;
		  }
    	return cellAccepted;
    }


    /**
     * Fills checkLocation with the box's top-left and textLocation with the label baseline, for a
     * cell at cellRect.
     */
    private void getLocations(MWCheckbox cb, Rectangle cellRect, Style style,
                              Point checkLocation, Point textLocation) {
        int checksize = Decorations.getChecksize();
        int stringWidth = 0;
        int stringHeight = 0;
        int stringAscent = 0;
        Insets margins = style.getMargins();

        // Get string metrics.
        Toolkit kit = Toolkit.getDefaultToolkit();
        // With no font or no metrics the label measures 0 wide and 0 high, so it sits at the
        // top-left of its area.
        if (style.getFont() != null) {
            FontMetrics metrics = kit.getFontMetrics(style.getFont());
            if (metrics != null) {
                stringWidth = metrics.stringWidth(cb.getLabel());
                stringHeight = metrics.getHeight();
                // Leading is added so the baseline clears the line's leading as well as its
                // ascent.
                stringAscent = metrics.getAscent() + metrics.getLeading();
            }
        }

        // Treat margins as padding.
        checkLocation.x = cellRect.x + margins.left;
        // The label starts at least 18 px right of the box. With checksize 13 that is x+18; with
        // checksize 16 it is x+16+5 = x+21.
        textLocation.x = (checksize > 15) ? checkLocation.x + checksize + CB_SEPARATOR :
                                            checkLocation.x + 18;

        // Now we adjust for HAlignment; both pieces will get "shifted" (independent of one another.)
        if (style.getHAlignment() != 0) {
            // Free space right of the label. It is shifted by all of it unless alignment is 1,
            // which takes half. Example: cellRect.x 0, width 100, left margin 2, checksize 13,
            // label 40 wide gives text at 20, delta = 100 - (20 + 40) = 40, centered shift 20.
            int delta = cellRect.width - ( (textLocation.x - cellRect.x) + stringWidth);
            if (delta > 0) {
                if (style.getHAlignment() == 1) delta = delta >> 1;
                checkLocation.x += delta;
                textLocation.x += delta;
            }
        }

        // 0 pins to the top margin, 1 centers within the margins, 2 pins to the bottom margin.
        switch(style.getVAlignment()) {
            case 0:
                checkLocation.y = cellRect.y + margins.top;
                textLocation.y = cellRect.y + margins.top + stringAscent;
                break;
            case 1:
                checkLocation.y = cellRect.y + margins.top + (cellRect.height - margins.top - margins.bottom - checksize) / 2;
                textLocation.y = cellRect.y + margins.top + (cellRect.height - margins.top - margins.bottom - stringHeight) / 2 + stringAscent;
                break;
            case 2:
                checkLocation.y = cellRect.y + cellRect.height - margins.bottom - checksize;
                // Height minus (ascent + leading) equals the descent, so the descent sits just
                // above the bottom margin.
                textLocation.y = cellRect.y + cellRect.height - margins.bottom - (stringHeight - stringAscent);
                break;
            default:
                break;
        }
    }


    /**
     * Returns the box's top-left relative to the cell origin, not in table coordinates. An
     * alignment outside 0 to 2 leaves that axis at 0.
     */
    private Point getCheckboxLocation(int width, int height, Style style) {
    	int checksize = Decorations.getChecksize();

		  Point checkLocation = new Point();
        Insets margins = style.getMargins();

        switch(style.getHAlignment()) {
            case 0:
                checkLocation.x = margins.left;
                break;
            case 1:
                // Example: width 50, margins 2 and 2, checksize 12 gives x = 2 + (50 - 4 - 12) / 2
                // = 19.
                checkLocation.x = margins.left + (width - margins.left - margins.right - checksize) / 2;
                break;
            case 2:
                checkLocation.x = width - margins.right - checksize;
                break;
        }

        switch(style.getVAlignment()) {
            case 0:
                checkLocation.y = margins.top;
                break;
            case 1:
                checkLocation.y = margins.top + (height - margins.top - margins.bottom - checksize) / 2;
                break;
            case 2:
                checkLocation.y = height - margins.bottom - checksize;
                break;
        }

    	return checkLocation;
    }


    /**
     * Turns bounds into the check square. Null bounds are ignored.
     */
    private final void getCheckBounds(int row, int column, Rectangle bounds) {
		  if (bounds != null) {
    		  getTable().getCellBoundsInternal(row, column, true, bounds);
				Style style = getTable().getCellStyle(row, column);

				// Now shrink the rectangle to the checkbox area.
				int checksize = Decorations.getChecksize();
				Point kp = getCheckboxLocation(bounds.width, bounds.height, style);
				// kp is cell-relative, so it is added to the cell's origin.
				bounds.x += kp.x;
				bounds.y += kp.y;
				bounds.width = checksize;
				bounds.height = checksize;
		  }
    }


    protected void getPreferredCellSize(int row, int column, Dimension d) {
        if (d == null) return;

    	// Adds to whatever the base class already put in d.
    	super.getPreferredCellSize(row, column, d);

    	Object value = getTable().getCellData(row, column);
    	// Only MWCheckbox values grow the size. MixedState cells keep the base size.
    	if (value instanceof MWCheckbox) {
            Font f = getTable().getCellStyle(row, column).getFont();
            FontMetrics fm = getTable().getFontMetrics(f);
            int boxSize = Decorations.getChecksize();
            int strWidth = fm.stringWidth(((MWCheckbox)value).getLabel());

            // The row must fit the taller of box and text.
            d.height += Math.max(boxSize, fm.getHeight());
            d.width += strWidth + boxSize + CB_SEPARATOR;
    	}
    }

}
