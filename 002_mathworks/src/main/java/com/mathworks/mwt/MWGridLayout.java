package com.mathworks.mwt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * A grid layout whose columns and rows may each take their own size. With rows 0 the number of
 * rows follows from the number of components and the columns (and the other way round).
 * <p>
 * The flags are bits: 0x10000 sizes each column to its widest component (otherwise the columns
 * share the container's width equally), 0x20000 sizes each row to its tallest component
 * (otherwise every row is as tall as the tallest component). Rows are stacked from the top.
 * <p>
 * The alignments say where a component sits in its cell: null stretches it over the cell,
 * a Float from 0 (left or top) to 1 (right or bottom) places it at its preferred size.
 */
public class MWGridLayout implements LayoutManager {
    private static final int VARIABLE_COLUMNS = 0x10000;
    private static final int VARIABLE_ROWS = 0x20000;

    private int fRows;
    private int fCols;
    private int fHGap;
    private int fVGap;
    private int fFlags;
    private Float fHAlign;
    private Float fVAlign;

    public MWGridLayout(int rows, int cols, int hgap, int vgap) {
        this(rows, cols, hgap, vgap, 0);
    }

    public MWGridLayout(int rows, int cols, int hgap, int vgap, int flags) {
        this(rows, cols, hgap, vgap, flags, null, null);
    }

    public MWGridLayout(int rows, int cols, int hgap, int vgap, int flags,
                        Float hAlign, Float vAlign) {
        if (rows == 0 && cols == 0)
            throw new IllegalArgumentException("rows and cols cannot both be zero");
        fRows = rows;
        fCols = cols;
        fHGap = hgap;
        fVGap = vgap;
        fFlags = flags;
        fHAlign = hAlign;
        fVAlign = vAlign;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        return layoutSize(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return layoutSize(parent, false);
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Component[] comps = visible(parent);
            if (comps.length == 0)
                return;
            int[] dims = dims(comps.length);
            int rows = dims[0], cols = dims[1];
            int[] widths = new int[cols];
            int[] heights = new int[rows];
            measure(comps, rows, cols, widths, heights, true);

            Insets in = parent.getInsets();
            Dimension size = parent.getSize();
            if ((fFlags & VARIABLE_COLUMNS) == 0) {
                int avail = size.width - in.left - in.right - (cols - 1) * fHGap;
                for (int c = 0; c < cols; c++)
                    widths[c] = Math.max(avail / cols, 0);
            }

            int y = in.top;
            for (int r = 0; r < rows; r++) {
                int x = in.left;
                for (int c = 0; c < cols; c++) {
                    int i = r * cols + c;
                    if (i < comps.length)
                        place(comps[i], x, y, widths[c], heights[r]);
                    x += widths[c] + fHGap;
                }
                y += heights[r] + fVGap;
            }
        }
    }

    private void place(Component comp, int x, int y, int w, int h) {
        Dimension pref = comp.getPreferredSize();
        int cw = w, ch = h;
        if (fHAlign != null) {
            cw = Math.min(pref.width, w);
            x += (int) ((w - cw) * fHAlign.floatValue());
        }
        if (fVAlign != null) {
            ch = Math.min(pref.height, h);
            y += (int) ((h - ch) * fVAlign.floatValue());
        }
        comp.setBounds(x, y, cw, ch);
    }

    private Dimension layoutSize(Container parent, boolean preferred) {
        synchronized (parent.getTreeLock()) {
            Component[] comps = visible(parent);
            Insets in = parent.getInsets();
            int w = in.left + in.right;
            int h = in.top + in.bottom;
            if (comps.length == 0)
                return new Dimension(w, h);
            int[] dims = dims(comps.length);
            int rows = dims[0], cols = dims[1];
            int[] widths = new int[cols];
            int[] heights = new int[rows];
            measure(comps, rows, cols, widths, heights, preferred);
            for (int c = 0; c < cols; c++)
                w += widths[c];
            for (int r = 0; r < rows; r++)
                h += heights[r];
            return new Dimension(w + (cols - 1) * fHGap, h + (rows - 1) * fVGap);
        }
    }

    /**
     * Fills in the width of each column and the height of each row, following the flags.
     */
    private void measure(Component[] comps, int rows, int cols, int[] widths, int[] heights,
                         boolean preferred) {
        int maxW = 0, maxH = 0;
        for (int i = 0; i < comps.length; i++) {
            Dimension d = preferred ? comps[i].getPreferredSize() : comps[i].getMinimumSize();
            int r = i / cols, c = i % cols;
            widths[c] = Math.max(widths[c], d.width);
            heights[r] = Math.max(heights[r], d.height);
            maxW = Math.max(maxW, d.width);
            maxH = Math.max(maxH, d.height);
        }
        if ((fFlags & VARIABLE_COLUMNS) == 0)
            for (int c = 0; c < cols; c++)
                widths[c] = maxW;
        if ((fFlags & VARIABLE_ROWS) == 0)
            for (int r = 0; r < rows; r++)
                heights[r] = maxH;
    }

    private int[] dims(int count) {
        int rows = fRows, cols = fCols;
        if (rows > 0)
            cols = (count + rows - 1) / rows;
        else
            rows = (count + cols - 1) / cols;
        return new int[] { Math.max(rows, 1), Math.max(cols, 1) };
    }

    private static Component[] visible(Container parent) {
        int n = 0;
        Component[] all = parent.getComponents();
        for (int i = 0; i < all.length; i++)
            if (all[i].isVisible())
                n++;
        Component[] comps = new Component[n];
        n = 0;
        for (int i = 0; i < all.length; i++)
            if (all[i].isVisible())
                comps[n++] = all[i];
        return comps;
    }
}
