package com.mathworks.mwt.table;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * This cell renderer draws a sample for cells that reference a Color object.
 */
public class CellColor extends Cell {

    /**
     * Constructs a Cell for table rendering of a Color object.
     * 
     * @param table is the <code>Table</code> reference.
     */
    public CellColor
        (final Table table) {
        super(table);
    }

    /**
     * Draws this color sample.
     * 
     * @param g Graphics object.
     * @param row The row of the table cell that owns this renderer.
     * @param column The column of the table cell that owns this renderer.
     * @param bounds The rectangle on the table that specifies the current bounds that the cell is
     *            drawn.
     * @param data The color to be drawn; nothing is drawn if it is not a <code>Color</code>.
     * @param style the cell style to render the row/column in.
     * @param selected true if the cell is currently selected.
     */
    public void render
        (final Graphics g, final int row, final int column, final Rectangle bounds,
         final Object data, final Style style, final boolean selected) {
        if (data instanceof Color) {
            final Rectangle lSampleBounds = new Rectangle(bounds);
            // The sample is inset 3 pixels left and right and 2 pixels top and bottom. Bounds 40 x
            // 20 at (0,0) become 34 x 16 at (3,2).
            lSampleBounds.grow(-3, -2);

            // fill the surface of the sample
            g.setColor((Color) data);
            // The fill stays inside the one-pixel border: 32 x 14 at (4,3) in the example above.
            g.fillRect
                (lSampleBounds.x + 1, lSampleBounds.y + 1, lSampleBounds.width - 2,
                 lSampleBounds.height - 2);

            // draw a border and a shadow for the sample
            g.setColor(Color.black);
            // drawRect paints width + 1 pixels, so width - 1 makes the outline cover exactly the
            // sample's 34 x 16.
            g.drawRect
                (lSampleBounds.x, lSampleBounds.y, lSampleBounds.width - 1, lSampleBounds.height - 1);
            g.setColor(Color.darkGray);
            // The shadow lies one pixel below and one pixel right of the border, still inside the
            // original bounds because of the inset.
            g.drawLine
                (lSampleBounds.x + 1, lSampleBounds.y + lSampleBounds.height, lSampleBounds.x
                 + lSampleBounds.width, lSampleBounds.y + lSampleBounds.height);
            g.drawLine
                (lSampleBounds.x + lSampleBounds.width, lSampleBounds.y + lSampleBounds.height,
                 lSampleBounds.x + lSampleBounds.width, lSampleBounds.y + 1);
        }
    }
}
