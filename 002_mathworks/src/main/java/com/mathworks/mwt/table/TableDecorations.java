/*
 * Paints the small pieces of table chrome with AWT Graphics: the expand/collapse control of
 * hierarchical rows, the header background, and each cell's background with its grid lines and
 * focus border. getTreeControlBounds places the control inside a cell using the indent from
 * TableUtils, and renderTreeControl then draws it at those bounds in one of three styles chosen by
 * PlatformInfo.getAppearance(). The drawing methods shift the Graphics origin to the target
 * rectangle, draw in local coordinates, and shift it back before returning. Nothing is stored but
 * constant colors and box sizes.
 */
package com.mathworks.mwt.table;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * Stateless helper; every member is static and is reached from within this package.
 */
class TableDecorations {

    //----------------------------------------------------------------------------------------
    private static final Color LT_BLUE = new Color(0xcc, 0xcc, 0xff);
    /**
     * Fill shades for the unselected control: light on the upper edge, darker toward the lower
     * right.
     */
    private static final Color BLUE    = new Color(0x99, 0x99, 0xff);
    private static final Color DK_BLUE = new Color(0x66, 0x66, 0xcc);
    private static final Color DK_DK_BLUE = new Color(0x33, 0x33, 0xcc);
    private static final Color DK_GRAY = new Color(0x88, 0x88, 0x88);
    private static final Color LT_GRAY = new Color(0xbb, 0xbb, 0xbb);

    /**
     * Side length in pixels of the square control outside the appearance that isMac() tests.
     */
    private static final int WIN_BOX_SIZE = 9;
    /**
     * Side length in pixels of the control when isMac() is true; renderMacTreeCtl draws in roughly
     * this 11x11 area, counting its shadow.
     */
    private static final int MAC_BOX_SIZE = 11;

    //----------------------------------------------------------------------------------------
    //  Returns the (x,y,w,h) bounds of the tree control, given the (x,y,w,h) bounds of the
    //  cell in which the control lies.

    static void getTreeControlBounds(Rectangle cellBounds, Rectangle ctrlBounds) {
        // A null ctrlBounds leaves nothing to fill, so the call does nothing.
        if (ctrlBounds != null) {
            int indent = TableUtils.getTreeIndent();
            // With the 24-pixel indent the box is centered in the cell's leading indent: x =
            // cell.x + (24-11)/2 = cell.x+6, and for a 17-pixel-high cell y = cell.y + (17-11)/2 =
            // cell.y+3.
            if (TableUtils.isMac()) {
                ctrlBounds.x = cellBounds.x + (indent - MAC_BOX_SIZE)/2;
                ctrlBounds.width = MAC_BOX_SIZE;
                ctrlBounds.y = cellBounds.y + (cellBounds.height - MAC_BOX_SIZE)/2;
                ctrlBounds.height = MAC_BOX_SIZE;
            }
            else {
                // Here the box is centered in the last indent-wide strip at the cell's right edge,
                // shifted one pixel right: for cell.x=0 and width 48, x = 48-24+7+1 = 32.
                ctrlBounds.x = cellBounds.x + cellBounds.width - indent
                                            + (indent - WIN_BOX_SIZE)/2 + 1;
                ctrlBounds.width = WIN_BOX_SIZE;
                // The same one-pixel shift downward: for a 17-pixel-high cell, y = cell.y +
                // (17-9)/2 + 1 = cell.y+5.
                ctrlBounds.y = cellBounds.y + (cellBounds.height - WIN_BOX_SIZE)/2 + 1;
                ctrlBounds.height = WIN_BOX_SIZE;
            }
        }
    }


    //----------------------------------------------------------------------------------------
    //  Render a tree control at the specified bounds with the given state.

    static void renderTreeControl(Graphics g, Rectangle bounds, boolean isExpanded,
                                  boolean isSelected) {
        // Appearance 0 is the value isMac() tests; any value other than 0, 1 or 2 draws nothing.
        switch (PlatformInfo.getAppearance()) {
        case 0:
            renderMacTreeCtl(g, bounds, isExpanded, isSelected);
            break;
        case 1:
            renderWinTreeCtl(g, bounds, isExpanded, isSelected);
            break;
        case 2:
            renderUnixTreeCtl(g, bounds, isExpanded, isSelected);
            break;
        }
    }

    
    //----------------------------------------------------------------------------------------
    //  Renders a minus sign with a dropped shadow for a "expanded" tree control, or a plus sign
    //  with a dropped shadow for an "unexpanded" tree control.

    private static void renderMacTreeCtl(Graphics g, Rectangle bounds, boolean isExpanded,
                                         boolean isSelected) {
        // Every coordinate below is a fixed pixel offset from the box's top-left corner, so the
        // drawing ignores bounds.width and bounds.height.
        g.translate(bounds.x, bounds.y);

        // Expanded draws a downward-pointing triangle; collapsed draws the same shape rotated to
        // point right.
        if (isExpanded) {
            //====================================================================================
            // HORIZONTAL BOX
            //====================================================================================
            // Box outline
            //------------------------------------------------------------------------------------
            g.setColor(Color.black);
            g.drawLine(0,3,10,3);
            g.drawLine(1,4,5,8);
            g.drawLine(6,7,9,4);

            // Box fill
            //------------------------------------------------------------------------------------
            if (isSelected)
                g.setColor(DK_DK_BLUE);
            // When selected, the color is set once to DK_DK_BLUE and the guarded changes below are
            // skipped, so the whole fill is one dark color; otherwise three shades give the shaded
            // fill.
            if (!isSelected)
                g.setColor(LT_BLUE);
            g.drawLine(2,4,7,4);
            if (!isSelected)
                g.setColor(BLUE);
            g.drawLine(3,5,6,5);
            g.drawLine(4,6,5,6);
            g.drawLine(8,4,8,4);
            if (!isSelected)
                g.setColor(DK_BLUE);
            g.drawLine(5,7,7,5);

            // Shadow
            //------------------------------------------------------------------------------------
            g.setColor(DK_GRAY);
            g.drawLine(6,8,10,4);
            g.setColor(LT_GRAY);
            g.drawLine(6,9,11,4);
        }

        else {
            //====================================================================================
            // VERTICAL BOX
            //====================================================================================

            // Box outline
            //------------------------------------------------------------------------------------
            g.setColor(Color.black);
            g.drawLine(3,0,3,10);
            g.drawLine(4,1,8,5);
            g.drawLine(7,6,4,9);

            // Box fill
            //------------------------------------------------------------------------------------
            if (isSelected)
                g.setColor(DK_DK_BLUE);
            if (!isSelected)
                g.setColor(LT_BLUE);
            g.drawLine(4,2,4,7);
            if (!isSelected)
                g.setColor(BLUE);
            g.drawLine(5,3,5,6);
            g.drawLine(6,4,6,5);
            g.drawLine(4,8,4,8);
            if (!isSelected)
                g.setColor(DK_BLUE);
            g.drawLine(7,5,5,7);

            // Shadow
            //------------------------------------------------------------------------------------
            g.setColor(DK_GRAY);
            g.drawLine(8,6,4,10);
            g.setColor(LT_GRAY);
            g.drawLine(9,6,4,11);
        }

        // Undoes the earlier translate so later drawing by the caller lands where it expects.
        g.translate(-bounds.x, -bounds.y);
    }


    //----------------------------------------------------------------------------------------
    //  Renders a minus sign for an "expanded" tree control, or plus sign for an "unexpanded"
    //  tree control.

    private static void renderWinTreeCtl(Graphics g, Rectangle bounds, boolean isExpanded,
                                         boolean isSelected) {
        int w = bounds.width;
        int h = bounds.height;

        g.translate(bounds.x, bounds.y);

        g.setColor(Color.gray);
        // drawRect covers w by h pixels when given w-1 and h-1, so the gray border fits exactly
        // inside bounds.
        g.drawRect(0, 0, w-1, h-1);

        if (isSelected) {
            g.setColor(Color.black);
        }
        else {
            g.setColor(Color.white);
        }
        // The fill starts inside the one-pixel border; selection inverts the colors, black fill
        // with a white sign.
        g.fillRect(1, 1, w-2, h-2);

        if (isSelected) {
            g.setColor(Color.white);
        }
        else {
            g.setColor(Color.black);
        }
        // For the 9x9 box the bar runs from x=2 to x=6 at y=4.
        g.drawLine(w / 4, h / 2, 3*w / 4, h / 2);

        if (!isExpanded) {
            // Only the collapsed state adds the vertical bar, turning the minus into a plus: x=4
            // from y=2 to y=6 for a 9x9 box.
            g.drawLine(w / 2, h / 4, w / 2, 3*h / 4);
        }

        g.translate(-bounds.x, -bounds.y);
    }


    //----------------------------------------------------------------------------------------
    //  Renders a minus sign for an "expanded" tree control, or plus sign for an "unexpanded"
    //  tree control.

    private static void renderUnixTreeCtl(Graphics g, Rectangle bounds, boolean isExpanded,
                                          boolean isSelected) {
        int w = bounds.width;
        int h = bounds.height;

        // The bevel takes the original, untranslated bounds, so it must be drawn before the origin
        // is moved.
        Decorations.drawButtonBevel(g, bounds, isSelected, false, true);
        
        g.translate(bounds.x, bounds.y);

        g.setColor(Color.black);
        g.drawLine(w / 4, h / 2, 3*w / 4, h / 2);

        if (!isExpanded) {
            g.drawLine(w / 2, h / 4, w / 2, 3*h / 4);
        }

        g.translate(-bounds.x, -bounds.y);
    }


    //----------------------------------------------------------------------------------------
    //  Renders the background on the table's header.
    
    static void renderHeaderBackground(Graphics g, Rectangle bounds) {
        // On the appearance that isMac() tests, the rectangle is grown one pixel up and left. The
        // caller's Rectangle is changed in place and keeps the new values after the call.
        if (TableUtils.isMac()) {
            bounds.x -= 1;
            bounds.y -= 1;
            bounds.width += 1;
            bounds.height += 1;
        }
        Decorations.drawButtonBevel(g, bounds, false, false, true);
    }
    
    
    //----------------------------------------------------------------------------------------
    //  Renders the background of a cell with grid lines and the optional double-border.
    
    static void renderCellBackground(Graphics g, Rectangle bounds, Style style,
                                     boolean hasFocus, boolean doInset, boolean tableIsActive) {
        int w = bounds.width;
        int h = bounds.height;

        int wGrid = 0;
        int hGrid = 0;

        Insets margins = style.getMargins();

        // From here on (0,0) is the cell's top-left corner.
        g.translate(bounds.x, bounds.y);

        // Draw the most distant (iff necessary):
        //  o horizontal grid line on the south
        //------------------------------------------------------------------------------------
        if (style.isHGridVisible()) {
            g.setColor(style.getHGridColor());
            g.drawLine(0, h-1, w-1, h-1);
            // Records that the bottom row is taken so the vertical line and the fill stop above
            // it.
            hGrid = 1;
        }

        // Draw the middle (iff necessary):
        //  o vertical grid line on the east
        //------------------------------------------------------------------------------------
        if (style.isVGridVisible()) {
            g.setColor(style.getVGridColor());
            // Stopping at h-1-hGrid keeps the vertical line from painting over the bottom-right
            // corner pixel of the horizontal grid line.
            g.drawLine(w-1, 0, w-1, h-1-hGrid);
            wGrid = 1;
        }

        // Draw the closest:
        //  o the empty cell (smaller by the outset of the grids)
        //  o only if hilited, draw in the inset as well (the double-border effect)
        //------------------------------------------------------------------------------------
        if (hasFocus && !style.getCustomHilite()) {
            // The selection color is used only for a focused cell whose style has no custom
            // hilite; otherwise the plain style background is used.
            g.setColor(Decorations.getColor(Decorations.SELECTION, tableIsActive));
        }
        else {
            g.setColor(style.getBackground());
        }
        // The fill leaves out the grid pixels: with w=50, h=20 and both grids it covers 49x19.
        g.fillRect(0, 0, w-wGrid, h-hGrid);
        if (doInset) {
            g.setColor(style.getBackground());
            // Repainting the inner area with the background leaves a ring of margin width in the
            // first color, the double border. With margins of 2 on every side and the 49x19 fill,
            // the inner rectangle is 45x15 at (2,2).
            g.fillRect(margins.left, margins.top,
                       w-wGrid-(margins.right+margins.left),
                       h-hGrid-(margins.bottom+margins.top));
        }

        g.translate(-bounds.x, -bounds.y);
    }

}
