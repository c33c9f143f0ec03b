/*
 * Paints the table's tree expand controls, header backgrounds and cell backgrounds with static
 * helpers that pick a drawing style from the platform appearance. The tree, XP header and cell
 * painters translate the Graphics to the target rectangle, draw in local coordinates and translate
 * back, so the caller's origin is restored afterwards. getTreeControlBounds lays out the box that
 * renderTreeControl then draws, and renderCellBackground takes its selection color from
 * getBackgoundSelColor. Two static fields are filled lazily on first use and shared by all later
 * calls: the Windows XP border colors and the cached excel-style selection color.
 */
package com.mathworks.mwt.table;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

class TableDecorations {
    public static final int COLUMN_HEADER = 0;
    public static final int ROW_HEADER = 1;
    public static final int COLUMN_FILLER = 2;
    /**
     * Shares the value 2 with COLUMN_FILLER, so drawXPButtonBevel treats both fillers alike and
     * gives them side edges.
     */
    public static final int ROW_FILLER = 2;
    private static final Color LT_BLUE = new Color(204, 204, 255);
    private static final Color BLUE = new Color(153, 153, 255);
    private static final Color DK_BLUE = new Color(102, 102, 204);
    private static final Color DK_DK_BLUE = new Color(51, 51, 204);
    private static final Color DK_GRAY = new Color(136, 136, 136);
    private static final Color LT_GRAY = new Color(187, 187, 187);
    private static final Color XP_GRAY1 = new Color(195, 186, 170);
    private static final Color XP_GRAY2 = new Color(210, 204, 192);
    private static final Color XP_GRAY3 = new Color(237, 237, 231);
    /**
     * Built lazily by renderWinTreeCtl the first time the XP look is active; only the [0][0]
     * border color and the [1][0] corner color are filled and read.
     */
    private static Color[][] XP_BORDER = null;
    /**
     * Set by getBackgoundSelColor on its first excel-style call and reused for every later one.
     */
    private static Color fExcelColor = null;
    /**
     * Side of the square tree box that getTreeControlBounds lays out when not on Mac; MAC_BOX_SIZE
     * is the Mac counterpart.
     */
    private static final int WIN_BOX_SIZE = 9;
    private static final int MAC_BOX_SIZE = 11;

    static void getTreeControlBounds(Rectangle cellBounds, Rectangle controlBounds) {
        // A null output rectangle leaves nothing to fill, so the call does nothing.
        if (controlBounds == null) {
            return;
        }
        int treeIndent = TableUtils.getTreeIndent();
        if (TableUtils.isMac()) {
            // On Mac the 11-pixel box is centered within the tree indent at the cell's left edge,
            // and vertically within the cell.
            controlBounds.x = cellBounds.x + (treeIndent - 11) / 2;
            controlBounds.width = 11;
            controlBounds.y = cellBounds.y + (cellBounds.height - 11) / 2;
            controlBounds.height = 11;
        } else {
            // Elsewhere the 9-pixel box is centered within the indent at the cell's right end and
            // nudged one pixel right and down: for a cell at x 0 with width 40, height 18 and an
            // indent of 16, x is 24 + 3 + 1 = 28 and y is 4 + 1 = 5.
            controlBounds.x = cellBounds.x + cellBounds.width - treeIndent + (treeIndent - 9) / 2 + 1;
            controlBounds.width = 9;
            controlBounds.y = cellBounds.y + (cellBounds.height - 9) / 2 + 1;
            controlBounds.height = 9;
        }
    }

    static void renderTreeControl(Graphics graphics, Rectangle rectangle, boolean expanded, boolean pressed) {
        // Appearance values other than 0, 1 and 2 draw nothing.
        switch (PlatformInfo.getAppearance()) {
            case 0: {
                TableDecorations.renderMacTreeCtl(graphics, rectangle, expanded, pressed);
                break;
            }
            case 1: {
                TableDecorations.renderWinTreeCtl(graphics, rectangle, expanded, pressed);
                break;
            }
            case 2: {
                TableDecorations.renderUnixTreeCtl(graphics, rectangle, expanded, pressed);
            }
        }
    }

    private static void renderMacTreeCtl(Graphics g, Rectangle bnd, boolean showBranch, boolean isLeaf) {
        g.translate(bnd.x, bnd.y);
        // When showBranch is true, a downward-pointing triangle is drawn; otherwise one pointing
        // right is drawn, each outlined in black with an inner fill and gray shadow lines.
        if (showBranch) {
            g.setColor(Color.black);
            g.drawLine(0, 3, 10, 3);
            g.drawLine(10, 3, 5, 8);
            g.drawLine(5, 8, 0, 3);
            // With isLeaf set, the whole inner fill stays dark blue; otherwise it steps from light
            // blue through blue to dark blue.
            if (isLeaf) {
                g.setColor(DK_DK_BLUE);
            }
            if (!isLeaf) {
                g.setColor(LT_BLUE);
            }
            g.drawLine(2, 4, 7, 4);
            if (!isLeaf) {
                g.setColor(BLUE);
            }
            g.drawLine(3, 5, 6, 5);
            g.drawLine(4, 6, 5, 6);
            g.drawLine(8, 4, 8, 4);
            if (!isLeaf) {
                g.setColor(DK_BLUE);
            }
            g.drawLine(5, 7, 7, 5);
            g.setColor(DK_GRAY);
            g.drawLine(6, 8, 10, 4);
            g.setColor(LT_GRAY);
            g.drawLine(6, 9, 11, 4);
        } else {
            g.setColor(Color.black);
            g.drawLine(3, 0, 3, 10);
            g.drawLine(3, 10, 8, 5);
            g.drawLine(8, 5, 3, 0);
            if (isLeaf) {
                g.setColor(DK_DK_BLUE);
            }
            if (!isLeaf) {
                g.setColor(LT_BLUE);
            }
            g.drawLine(4, 2, 4, 7);
            if (!isLeaf) {
                g.setColor(BLUE);
            }
            g.drawLine(5, 3, 5, 6);
            g.drawLine(6, 4, 6, 5);
            g.drawLine(4, 8, 4, 8);
            if (!isLeaf) {
                g.setColor(DK_BLUE);
            }
            g.drawLine(7, 5, 5, 7);
            g.setColor(DK_GRAY);
            g.drawLine(8, 6, 4, 10);
            g.setColor(LT_GRAY);
            g.drawLine(9, 6, 4, 11);
        }
        g.translate(-bnd.x, -bnd.y);
    }

    private static void renderWinTreeCtl(Graphics g, Rectangle bnd, boolean showBranch, boolean isActive) {
        int width = bnd.width;
        int height = bnd.height;
        // The array is filled once under the XP look, and later calls reuse it.
        if (PlatformInfo.useWindowsXPAppearance() && XP_BORDER == null) {
            TableDecorations.XP_BORDER = new Color[2][3];
            TableDecorations.XP_BORDER[0][0] = new Color(120, 152, 181);
            TableDecorations.XP_BORDER[1][0] = new Color(176, 194, 211);
        }
        g.translate(bnd.x, bnd.y);
        // isActive inverts the box: a black fill with a white sign, or else a white fill with a
        // black sign.
        if (isActive) {
            g.setColor(Color.black);
        } else {
            g.setColor(Color.white);
        }
        g.fillRect(1, 1, width - 2, height - 2);
        // The classic look draws a single border, while the XP look draws a border with lighter
        // corner pixels and gray shading inside.
        if (!PlatformInfo.useWindowsXPAppearance()) {
            g.setColor(Decorations.getColor(9));
            g.drawRect(0, 0, width - 1, height - 1);
        } else {
            g.setColor(TableDecorations.XP_BORDER[0][0]);
            g.drawRect(0, 0, width - 1, height - 1);
            g.setColor(TableDecorations.XP_BORDER[1][0]);
            g.drawLine(0, 0, 0, 0);
            g.drawLine(0, height - 1, 0, height - 1);
            g.drawLine(width - 1, 0, width - 1, 0);
            g.drawLine(width - 1, height - 1, width - 1, height - 1);
            g.setColor(XP_GRAY1);
            g.drawLine(2, height - 2, width - 2, height - 2);
            g.setColor(XP_GRAY2);
            g.drawLine(2, height - 3, width - 3, height - 3);
            g.drawLine(width - 2, 3, width - 2, height - 3);
            g.drawLine(1, height - 2, 1, height - 2);
            g.setColor(XP_GRAY3);
            g.fillRect(1, 3, 6, 3);
            g.drawLine(1, height - 3, 1, height - 3);
            g.drawLine(width - 2, 2, width - 2, 2);
        }
        if (isActive) {
            g.setColor(Color.white);
        } else {
            g.setColor(Color.black);
        }
        // The horizontal bar spans the middle half of the box; for a 9-pixel box it runs from x 2
        // to 6 at y 4, and when showBranch is false a vertical bar over the same span turns it
        // into a plus.
        g.drawLine(width / 4, height / 2, 3 * width / 4, height / 2);
        if (!showBranch) {
            g.drawLine(width / 2, height / 4, width / 2, 3 * height / 4);
        }
        g.translate(-bnd.x, -bnd.y);
    }

    private static void renderUnixTreeCtl(Graphics g, Rectangle bnd, boolean showBranch, boolean leafNode) {
        int width = bnd.width;
        int height = bnd.height;
        // The bevel is drawn with the untranslated rectangle, before the translation used for the
        // sign.
        Decorations.drawButtonBevel(g, bnd, leafNode, false, true);
        g.translate(bnd.x, bnd.y);
        g.setColor(Color.black);
        g.drawLine(width / 4, height / 2, 3 * width / 4, height / 2);
        if (!showBranch) {
            g.drawLine(width / 2, height / 4, width / 2, 3 * height / 4);
        }
        g.translate(-bnd.x, -bnd.y);
    }

    static void renderHeaderBackground(Graphics g, Rectangle bnd, int headerType) {
        // On Mac the caller's own rectangle is grown one pixel up and left, so the change is still
        // visible to the caller after return.
        if (TableUtils.isMac()) {
            --bnd.x;
            --bnd.y;
            ++bnd.width;
            ++bnd.height;
        }
        if (PlatformInfo.useWindowsXPAppearance()) {
            TableDecorations.drawXPButtonBevel(g, bnd, false, false, true, headerType);
        } else {
            Decorations.drawButtonBevel(g, bnd, false, false, true);
        }
    }

    private static void drawXPButtonBevel(Graphics g, Rectangle rectangle, boolean pressed, boolean focused, boolean raised, int headerType) {
        Color faceColor = new Color(239, 231, 222);
        Color topLineColor = new Color(231, 235, 222);
        Color bottomLine3Color = new Color(222, 219, 206);
        Color bottomLine2Color = new Color(214, 207, 189);
        Color bottomLine1Color = new Color(206, 199, 181);
        Color rightEdgeColor = new Color(198, 195, 181);
        Color leftEdgeColor = Color.white;
        g.translate(rectangle.x, rectangle.y);
        int width = rectangle.width;
        int height = rectangle.height;
        g.setColor(faceColor);
        // The face fill starts one row down, leaving row 0 for the top line, and the three bottom
        // lines darken toward the bottom edge.
        g.fillRect(0, 1, width, height);
        g.setColor(topLineColor);
        g.drawLine(0, 0, width - 1, 0);
        g.setColor(bottomLine1Color);
        g.drawLine(0, height - 1, width - 1, height - 1);
        g.setColor(bottomLine2Color);
        g.drawLine(0, height - 2, width - 1, height - 2);
        g.setColor(bottomLine3Color);
        g.drawLine(0, height - 3, width - 1, height - 3);
        // Column headers and fillers get vertical separator edges
        boolean drawEdges = headerType == 0 | headerType == 2;
        if (drawEdges) {
            g.setColor(leftEdgeColor);
            // The side edges run from y 3 to height - 5, clear of the top line and the bottom
            // lines.
            g.drawLine(0, 3, 0, height - 5);
            g.setColor(rightEdgeColor);
            g.drawLine(width - 1, 3, width - 1, height - 5);
        }
        g.translate(-rectangle.x, -rectangle.y);
    }

    static void renderCellBackground(Graphics g, Rectangle bnd, Style style, boolean isSelected, boolean frameOnly, boolean windowHasFocus, Color lookupColor) {
        // Shorthand for the full form that never uses the excel-style selection color.
        TableDecorations.renderCellBackground(g, bnd, style, isSelected, frameOnly, windowHasFocus, false, lookupColor);
    }

    static void renderCellBackground(Graphics g, Rectangle bnd, Style style, boolean isSelected, boolean frameOnly, boolean windowActive, boolean excelStyle, Color lookupColor) {
        // x and y hold the cell's width and height, not a position, because drawing happens
        // relative to the translated origin.
        int x = bnd.width;
        int y = bnd.height;
        int vGridWidth = 0;
        int hGridHeight = 0;
        Insets insets = style.getMargins();
        g.translate(bnd.x, bnd.y);
        if (style.isHGridVisible()) {
            g.setColor(style.getHGridColor());
            // Grid lines take the bottom row and the right column; the vertical line stops above
            // the horizontal one, so the corner pixel is drawn only once.
            g.drawLine(0, y - 1, x - 1, y - 1);
            hGridHeight = 1;
        }
        if (style.isVGridVisible()) {
            g.setColor(style.getVGridColor());
            g.drawLine(x - 1, 0, x - 1, y - 1 - hGridHeight);
            vGridWidth = 1;
        }
        // A selected cell uses the selection color unless its style has its own highlight, and the
        // excel style overrides that exception.
        if (isSelected && (!style.getCustomHilite() || excelStyle)) {
            g.setColor(TableDecorations.getBackgoundSelColor(windowActive, excelStyle, lookupColor));
        } else {
            g.setColor(style.getBackground());
        }
        // The fill covers what the grid lines leave: a 50 by 20 cell with both grids gets a 49 by
        // 19 fill.
        g.fillRect(0, 0, x - vGridWidth, y - hGridHeight);
        if (frameOnly) {
            // Refill the inner area so only the margins keep the selection color
            g.setColor(style.getBackground());
            g.fillRect(insets.left, insets.top, x - vGridWidth - (insets.right + insets.left), y - hGridHeight - (insets.bottom + insets.top));
        }
        g.translate(-bnd.x, -bnd.y);
    }

    static Color getBackgoundSelColor(boolean windowActive, boolean isCustomHilite, Color lookupColor) {
        if (isCustomHilite) {
            // The cached color is computed only once, from the windowActive and lookupColor of the
            // first call, and those arguments are ignored afterwards.
            if (fExcelColor == null) {
                fExcelColor = new Color(165, 165, 165);
                Color color = Decorations.getColor(4, windowActive, lookupColor);
                int red = color.getRed();
                int green = color.getGreen();
                int blue = color.getBlue();
                // Blend a dark selection color toward light gray
                double luminance = red * 0.299 + green * 0.587 + blue * 0.114;
                if (luminance < 231.6f) {
                    // Each channel becomes 165 + 0.3529 * c, which maps 0 to 165 and 255 to about
                    // 255: black gives gray 165, and pure red (luminance 76.2) gives about (255,
                    // 165, 165), while brighter colors keep plain gray 165.
                    fExcelColor = new Color((float) ((0.3529 * red + 165.0) / 255.0), (float) ((0.3529 * green + 165.0) / 255.0), (float) ((0.3529 * blue + 165.0) / 255.0));
                }
            }
            return fExcelColor;
        }
        // Without the excel style, the color is looked up on every call and not cached.
        return Decorations.getColor(4, windowActive, lookupColor);
    }
}
