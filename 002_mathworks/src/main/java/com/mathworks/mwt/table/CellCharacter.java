package com.mathworks.mwt.table;

import com.mathworks.mwt.text.MWTextComponent;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * This cell object can be used to display and edit a <code>Character</code> object in a table. When
 * a value is committed to the table, the editing terminates.
 */
public class CellCharacter extends CellText {

    /**
     * Constructs a Cell for table rendering of a Character object.
     * 
     * @param table is the <code>Table</code> reference.
     */
    public CellCharacter
        (final Table table) {
        super(table);
    }

    /**
     * Renders a <code>Character</code> as text within the given bounds.
     */
    public void render
        (final Graphics g, final int row, final int column, final Rectangle bounds,
         final Object data, final Style style, final boolean selected) {
        if (data instanceof Character) {
            // Non-Character data, including null, draws nothing.
            super.render(g, row, column, bounds, ((Character) data).toString(), style, selected);
        }
    }

    /**
     * Default implementation of the <code>getInitialValue</code> for CellCharacter. If the data
     * stored is a Character object, it is converted to a string and returned. Else, a blank string
     * is returned.
     * 
     * @param row is the editing row.
     * @param column is the editing column.
     */
    protected String getInitialValue
        (final int row, final int column) {
        String lString = "";
        final Object lObject = getTable().getData().getData(row, column);
        // Null or any other type starts the editor with a blank string.
        if (lObject instanceof Character) {
            lString = ((Character) lObject).toString();
        }
        return lString;
    }

    /**
     * Commits the current editor state to the cell storage of the table, and cancels the current
     * edit mode. The text in the field is converted to a <code>Character</code> if it is 1
     * character long. Else, it is converted to a <code>String</code>.
     */
    public void commitEdit
        (final int row, final int column) {
        final MWTextComponent lEditor = getField();
        if (lEditor != null) {
            // convert the text to a character or a string depending on the
            // length of the text
            Object lValue;
            // Only a single character becomes a Character. Empty text or text such as "ab" is
            // stored as a String, so the cell may no longer hold a Character after editing.
            if (lEditor.getText().length() == 1) {
                lValue = new Character(lEditor.getText().charAt(0));
            } else {
                lValue = lEditor.getText();
            }
            commitEdit(row, column, lValue);
        } else {
            // With no field there is nothing to store, and editing just ends.
            super.commitEdit(row, column);
        }
    }

    /**
     * Calculates the size of the character contained in the cell. This calls the parent to
     * calculate the margins, then adds the text height and width.
     */
    protected void getPreferredCellSize
        (final int row, final int column, final Dimension dimension) {
        if (dimension != null) {
            // The parent sets the margins and grid size first; the text size is then added on top
            // of that.
            super.getPreferredCellSize(row, column, dimension);
            final Font lFont = getTable().getCellStyle(row, column).getFont();
            final Object lData = getTable().getCellData(row, column);
            if (lFont != null && lData instanceof Character) {
                final String lString = ((Character) lData).toString();
                final FontMetrics lMetrics = getTable().getFontMetrics(lFont);
                dimension.height += lMetrics.getHeight();

                // The width is measured on the display form of the text, the same form the text
                // cell draws.
                dimension.width += lMetrics.stringWidth(CellText.displayString(lString));
            }
        }
    }
}
