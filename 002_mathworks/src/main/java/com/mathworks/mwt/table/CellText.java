package com.mathworks.mwt.table;

import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Provides painter and behavior for cells with objects of type java.lang.String
 */
public class CellText extends Cell {

	// Inner classes.
	private static class TextFieldHandler extends KeyAdapter implements ActionListener, FocusListener {
		/**
		 * Cleared by Enter and Escape so the focus loss that follows hiding or removing the field
		 * does not commit again, or commit after a cancel.
		 */
		private boolean fHandleFocus;
		private CellText owner = null;

		TextFieldHandler(CellText parent) {
			owner = parent;
			fHandleFocus = true;
		}

		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				fHandleFocus = false;
				// The editing cell holds the column in x and the row in y, hence the swapped
				// arguments.
				Point pt = owner.getTable().getEditingCell();
				owner.cancelEdit(pt.y, pt.x, true);
			}
		}

		public void actionPerformed(ActionEvent e) {
			fHandleFocus = false;
			Point pt = owner.getTable().getEditingCell();
			owner.commitEdit(pt.y, pt.x);
		}

		public void focusGained(FocusEvent e) {}

		public void focusLost(FocusEvent e) {
			if (fHandleFocus) {
				Point pt = owner.getTable().getEditingCell();
				// (-2, -2) means no edit is in progress, so there is nothing to commit.
				if (pt.x != -2 && pt.y != -2) {
					owner.commitEdit(pt.y, pt.x);
				}
			}
			// Re-armed after every focus loss so the next edit commits when focus leaves.
			fHandleFocus = true;
		}
	}

	/**
     * Creates a new text cell object.
     *
     * @param table The owning table.
     */
    public CellText(Table table) {
        this(4, table);
    }


    /**
     * Creates a new cell object of the given cell type.
     *
     * @param cellType The cell type.
     * @param table The owning table.
     */
    protected CellText(int cellType, Table table) {
        super(cellType, table);
    }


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
        // Non-String values paint nothing.
        if (value instanceof String) {
            boolean tableActive = isTableActive();
            String show = displayString((String)value);

            g.setFont(style.getFont());
            Point strLocation = getTextLocation(cellRect, g.getFontMetrics(), show, style);
            // Now draw the string.
            if (selected && style.getCustomHilite()) {
                FontMetrics metrics = g.getFontMetrics();
                int nWidth = metrics.stringWidth(show);
                int nHeight = metrics.getMaxAscent() + metrics.getMaxDescent();
                int yPos = strLocation.y - metrics.getMaxAscent();
                int xPos = strLocation.x;
                g.setColor(Decorations.getColor(Decorations.SELECTION, tableActive));
                // The highlight covers the text's max ascent plus max descent, padded 1 px on each
                // side.
                g.fillRect(xPos - 1, yPos - 1, nWidth + 2, nHeight + 2);
            }

            // If editable and selected, display as a "selected" cell.
            if (selected && style.isEditable()) {
                g.setColor(Color.black);
                // drawRect spans width+1 by height+1 pixels, so the outline lies on the cell's
                // right and bottom edges too.
                g.drawRect(cellRect.x, cellRect.y, cellRect.width, cellRect.height);
            }

            // Text color changes if selected.
            if (selected && PlatformInfo.getAppearance() != 0) {
                g.setColor(Decorations.getColor(Decorations.SELECTED_TEXT, tableActive));
            } else {
                g.setColor(style.getForeground());
            }
            g.drawString(show, strLocation.x, strLocation.y);
        }
    }


    /**
     * Notify the cell that it should grab focus.
     *
     * @param row The row number of the cell.
     * @param column The column number of the cell.
     * @return True if the edit field took the focus.
     */
    public boolean grabFocus(int row, int column) {
        // No field, or a hidden one, means no edit is in progress.
        if (fField == null || !fField.isVisible()) return false;

        fField.requestFocus();
        return true;
    }


    /**
     * Notify the cell that the mouse was clicked at the screen location defined by cellRect.
     * A double click starts editing the cell.
     *
     * @param e The mouse event to be processed.
     * @param row The row number of the cell.
     * @param column The column number of the cell.
     * @param value The value of the cell.
     * @return True if the mouse event was handled, false if not.
     */
    public boolean mouseClicked(MouseEvent e, int row, int column, Object value) {
        // Implementing the double click behavior generic to all, minimize the need for extending/
        // copying/subclassing to get the default behavior.
        if (column != -1 && row != -1)
			 if (column != -2 && row != -2)
				 if (e.getClickCount() == 2) {
                beginEdit(row, column);
            }
        // Always reports unhandled, even after starting an edit.
        return false;
    }


    /**
     * Begin editing the cell and pass the given key event on to the editor field.
     *
     * @param row The row number of the cell can initiates the editing.
     * @param column The column number of the cell that initiates the editing.
     * @param evt The key event to forward to the editor field.
     */
    public void beginEdit(int row, int column, KeyEvent evt) {
        beginEdit(row, column);
        // The key that started the edit is replayed into the field once it is set up.
        if (fField != null) fField.dispatchTextComponentEvent(evt);
    }


    /**
     * Begin editing the cell at the coordinates row, column.  This call is ignored if the cell
     * is not editable.
     *
     * @param row The row number of the cell can initiates the editing.
     * @param column The column number of the cell that initiates the editing.
     */
    public void beginEdit(int row, int column) {
        Style style = getTable().getCellStyle(row, column);
        // For non-editable cells nothing happens and no field is created.
        if (!style.isEditable()) return;

        Rectangle bnds = getFieldBounds(row, column);
        // The field and its single handler are made once and reused. Adding listeners on every
        // edit would stack handlers.
        if (fField == null) {
            fField = new MWTextField(8);
            fField.setBevelOn(false);
            TextFieldHandler handler = new TextFieldHandler(this);
            fField.addActionListener(handler);
            fField.addKeyListener(handler);
            fField.addFocusListener(handler);
        }
        // Hidden while it is added, filled and sized, so no intermediate state is painted.
        fField.setVisible(false);		// Disable painting.
        getTable().add(fField);
        String txt = getInitialValue(row, column);
        fField.setText(txt);
        fField.setFont(style.getFont());
        // View bases on a bounds smaller than the rectangle bounds.  We need to reset
        // these bottom and left margins to reflect that.
        fField.setStandardMargin(style.getMargins().left);
        fField.setBottomMargin(style.getMargins().bottom);
        // Inset 1 px on each side. For example, bounds (10, 30, 100, 20) give a field at (11, 31)
        // sized 98 by 18.
        fField.setBounds(bnds.x + 1, bnds.y + 1, bnds.width - 2, bnds.height - 2);
        fField.validate();				// Update the layout and view.
		  // Scroll back to the start so a long value opens at its first character.
		  fField.getView().setHScrollAmount(0);
        fField.selectAll();
        fField.setVisible(true);
        fField.requestFocus();
        // Marked as editing only after the field is shown and focused.
        getTable().setEditingCell(row, column);
    }


    /**
     * Stop editing the cell at the coordinates row, column and end edit mode.
     *
     * @param row The row number of the cell.
     * @param column The column number of the cell.
     */
    public void commitEdit(int row, int column) {
        // Once created, the field is kept, so its current text is what gets committed.
        if (getField() != null) {
            commitEdit(row, column, getField().getText());
        } else {
            super.commitEdit(row, column);
        }
    }


    /**
     * Cancel editing the cell if in edit mode.  Any editor changes are to be discarded and table
     * state reset.
     *
     * @param row The row number of the cell.
     * @param column The column number of the cell.
     */
    public void cancelEdit(int row, int column) {
        cancelEdit(row, column, false);
    }


    private void cancelEdit(int row, int column, boolean fireEvent) {
        // Cleared first so the focus loss caused by removing the field sees no edit in progress
        // and commits nothing.
        getTable().setEditingCell(-2, -2);
        if (fField != null) {
            fField.setVisible(false);
            getTable().remove(fField);
            // Focus returns to the table once the field is gone.
            getTable().requestFocus();
        }
        // Only the Escape path fires. The public cancelEdit is silent.
        if (fireEvent) getTable().fireEditCancelledEvent(row, column);
    }


    /**
     * Subtracts 1 px for each visible grid line so the field leaves the line showing. For example,
     * 100x20 with both grids shown gives 99x19. Null bounds pass through.
     */
    protected Rectangle getFieldBounds(int row, int column) {
        Style style = getTable().getCellStyle(row, column);
        int xgrid = style.isVGridVisible() ? 1 : 0;
        int ygrid = style.isHGridVisible() ? 1 : 0;

        Rectangle fillBnds = getTable().getCellBounds(row, column);
        if (fillBnds != null) {
            fillBnds.width = fillBnds.width - xgrid;
            fillBnds.height = fillBnds.height - ygrid;
        }
        return fillBnds;
    }


    protected String getInitialValue(int row, int column) {
        Object d = getTable().getData().getData(row, column);
        String val = "";
        // Non-String data opens the editor empty.
        if (d instanceof String) val = (String)d;
        return val;
    }


    /**
     * Returns table text editor field associated with this cell.  This field is only active when
     * the row and column coordinates are those of the cell currently being edited.
     *
     * @return The editor field, or null if none was created yet.
     */
    public MWTextField getFieldForQE() { return fField; }


    protected MWTextField getField() { return fField; }


    /**
     * Returns the text baseline point inside outside.
     */
    private Point getTextLocation(Rectangle outside, FontMetrics metrics, String text,
                                         Style style) {
        Point loc = new Point();
        int strw = metrics.stringWidth(text);

        Insets margins = style.getMargins();
        int w = outside.width - margins.left - margins.right;

        // Adjust for horizontal alignment....
        switch(style.getHAlignment()) {
            case 0:
                loc.x = outside.x + margins.left;
                break;
            case 1:
                // Text wider than the area makes (w - strw) negative, so it overhangs both sides
                // equally.
                loc.x = outside.x + margins.left + (w - strw) / 2;
                break;
            case 2:
				    loc.x = outside.x + outside.width - margins.right - strw;
                break;
        }

        int h = outside.height - margins.top - margins.bottom;
        int strh = metrics.getMaxAscent() + metrics.getMaxDescent();

        // Adjust for vertical alignment....
        switch(style.getVAlignment())  {
            case 0:
                loc.y = outside.y + margins.top  + metrics.getMaxAscent();
                break;
            case 1:
                // Example: height 20, margins 2 and 2, max ascent 12, max descent 4 give h = 16,
                // strh = 16, baseline at y + 2 + 0 + 12.
                loc.y = outside.y + margins.top + (h - strh) / 2 + metrics.getMaxAscent();
                break;
            case 2:
				    loc.y = outside.y + outside.height - margins.bottom - metrics.getMaxDescent();
                break;
        }
        return loc;
    }

    /**
     * Adds the size required to display the cell at row, column with current fonts and
     * content to the given dimension.
     *
     * @param row The row number of the cell.
     * @param column The column number of the cell.
     * @param d The dimension to grow.
     */
    protected void getPreferredCellSize(int row, int column, Dimension d) {
        if (d == null) return;

        super.getPreferredCellSize(row, column, d);
        // Check font to see if we even have a font.
        Font f = getTable().getCellStyle(row, column).getFont();
        Object val = getTable().getCellData(row, column);

        // No font or a non-String value leaves the base size unchanged.
        if (f != null && val instanceof String) {
            FontMetrics metrics = getTable().getFontMetrics(f);
            int fh = metrics.getHeight();
            // Measures the tab-replaced string so the size matches what render draws.
            int fw = metrics.stringWidth(displayString((String)val));
            d.height += fh;
            d.width += fw;
        }
    }

    // Replaces tabs with spaces for display.
    protected static final String displayString(String string) {
        // Each tab becomes a single space. A string with no tab is returned as is.
        String out = string;
        if (string.indexOf('\t') != -1) out = string.replace('\t', ' ');
        return out;
    }

    // State variables.
    private MWTextField fField = null;
}
