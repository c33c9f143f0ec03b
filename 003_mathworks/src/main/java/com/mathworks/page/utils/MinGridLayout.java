/*
 * Lays out a container's components in a grid of a fixed number of columns, where each column is
 * as wide as its widest one-column component and each row as high as its tallest component. A
 * component's span is recorded when it is added and kept until it is removed. place assigns row
 * and column cells in child order, and sizes measures those cells into column widths and row
 * heights. preferredLayoutSize, minimumLayoutSize and layoutContainer each redo this from scratch,
 * so no layout state is shared between calls.
 */
package com.mathworks.page.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Hashtable;

/**
 * A grid of a fixed number of columns in which each column is as wide as its widest component
 * and each row as high as its highest one. A component takes the grid width in force when it is
 * added (setGridWidth), so a width of 2 in a two-column grid gives it a row of its own.
 * Extra width of the container is shared equally among the columns.
 */
public class MinGridLayout implements LayoutManager
{
    /**
     * Number of columns; the constructor keeps it at least 1, so it never divides by zero in
     * layoutContainer.
     */
    private int fColumns;
    private int fHgap;
    private int fVgap;
    /**
     * Span given to components added from now on; setGridWidth keeps it between 1 and fColumns, so
     * a recorded span always fits one row.
     */
    private int fGridWidth = 1;
    /**
     * Maps each added component to its span; a component with no entry here takes one column
     * (getSpan).
     */
    private Hashtable fSpans = new Hashtable();

    public MinGridLayout(int columns)
    {
        this(columns, 0, 0);
    }

    public MinGridLayout(int columns, int hgap, int vgap)
    {
        fColumns = Math.max(1, columns);
        fHgap = hgap;
        fVgap = vgap;
    }

    /**
     * Sets how many columns the components added from now on take.
     */
    public void setGridWidth(int width)
    {
        fGridWidth = Math.max(1, Math.min(width, fColumns));
    }

    public void addLayoutComponent(String name, Component comp)
    {
        fSpans.put(comp, new Integer(fGridWidth));
    }

    public void removeLayoutComponent(Component comp)
    {
        fSpans.remove(comp);
    }

    private int getSpan(Component comp)
    {
        Integer span = (Integer) fSpans.get(comp);
        return (span == null) ? 1 : span.intValue();
    }

    /**
     * Places the components: cell[i] = {row, column, span}.
     */
    private int[][] place(Container parent)
    {
        int n = parent.getComponentCount();
        int[][] cells = new int[n][];
        int row = 0;
        int col = 0;
        // Cells fill left to right, and a span that does not fit the rest of the row starts a new
        // one. With 2 columns and spans 1, 2, 1 the cells are (0,0), (1,0,2) and (2,0), leaving
        // row 0 with a gap.
        for (int i = 0; i < n; i++) {
            int span = getSpan(parent.getComponent(i));
            if (col + span > fColumns) {
                row++;
                col = 0;
            }
            cells[i] = new int[] { row, col, span };
            col += span;
            // A full row moves on at once, so the next component starts at column 0 of a new row.
            if (col >= fColumns) {
                row++;
                col = 0;
            }
        }
        return cells;
    }

    private int rowCount(int[][] cells)
    {
        int rows = 0;
        for (int i = 0; i < cells.length; i++)
            rows = Math.max(rows, cells[i][0] + 1);
        return rows;
    }

    private void sizes(Container parent, int[][] cells, int[] widths, int[] heights, boolean min)
    {
        for (int i = 0; i < cells.length; i++) {
            Component c = parent.getComponent(i);
            // Invisible components add no size, but they keep their cell, and layoutContainer
            // still gives them bounds.
            if (!c.isVisible())
                continue;
            Dimension d = min ? c.getMinimumSize() : c.getPreferredSize();
            int span = cells[i][2];
            heights[cells[i][0]] = Math.max(heights[cells[i][0]], d.height);
            // Only one-column components set column widths here; spanning ones are fitted
            // afterwards, once those widths are known.
            if (span == 1)
                widths[cells[i][1]] = Math.max(widths[cells[i][1]], d.width);
        }
        // A spanning component that is wider than its columns widens them equally.
        for (int i = 0; i < cells.length; i++) {
            Component c = parent.getComponent(i);
            int span = cells[i][2];
            if (span == 1 || !c.isVisible())
                continue;
            Dimension d = min ? c.getMinimumSize() : c.getPreferredSize();
            int have = fHgap * (span - 1);
            for (int k = 0; k < span; k++)
                have += widths[cells[i][1] + k];
            if (d.width > have) {
                // Rounds up so the spanned columns surely reach the width: with have = 10 and a
                // width of 15 over 2 columns, extra = (15 - 10 + 1) / 2 = 3, giving 16.
                int extra = (d.width - have + span - 1) / span;
                for (int k = 0; k < span; k++)
                    widths[cells[i][1] + k] += extra;
            }
        }
    }

    private Dimension layoutSize(Container parent, boolean min)
    {
        int[][] cells = place(parent);
        int[] widths = new int[fColumns];
        int[] heights = new int[rowCount(cells)];
        sizes(parent, cells, widths, heights, min);
        Insets in = parent.getInsets();
        int w = in.left + in.right + fHgap * (fColumns - 1);
        for (int i = 0; i < widths.length; i++)
            w += widths[i];
        // Gaps come only between rows; an empty container has no rows and no vertical gap.
        int h = in.top + in.bottom + fVgap * Math.max(0, heights.length - 1);
        for (int i = 0; i < heights.length; i++)
            h += heights[i];
        return new Dimension(w, h);
    }

    public Dimension preferredLayoutSize(Container parent)
    {
        return layoutSize(parent, false);
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        return layoutSize(parent, true);
    }

    public void layoutContainer(Container parent)
    {
        int[][] cells = place(parent);
        int[] widths = new int[fColumns];
        int[] heights = new int[rowCount(cells)];
        sizes(parent, cells, widths, heights, false);
        Insets in = parent.getInsets();
        int used = fHgap * (fColumns - 1);
        for (int i = 0; i < widths.length; i++)
            used += widths[i];
        int extra = parent.getWidth() - in.left - in.right - used;
        if (extra > 0) {
            for (int i = 0; i < widths.length; i++)
                widths[i] += extra / fColumns;
        }
        int[] xs = new int[fColumns];
        int x = in.left;
        for (int i = 0; i < fColumns; i++) {
            xs[i] = x;
            x += widths[i] + fHgap;
        }
        int[] ys = new int[heights.length];
        int y = in.top;
        for (int i = 0; i < heights.length; i++) {
            ys[i] = y;
            y += heights[i] + fVgap;
        }
        for (int i = 0; i < cells.length; i++) {
            int row = cells[i][0];
            int col = cells[i][1];
            int span = cells[i][2];
            // A spanning cell also covers the gaps between its columns.
            int w = fHgap * (span - 1);
            for (int k = 0; k < span; k++)
                w += widths[col + k];
            parent.getComponent(i).setBounds(xs[col], ys[row], w, heights[row]);
        }
    }
}
