/*
 * Lays out a palette's children in two bands: components added as "Gridded" fill a fixed-column
 * grid of equal cells, and components added as "Flowed" are stacked one per row below it. Each
 * cell is as large as the widest and the tallest preferred size among the gridded components.
 * fHGap is only a left and right margin. fVGap is the top margin and the space before each flowed
 * component. Sizes are recomputed from the two lists on every call, so nothing is cached. The
 * column count must be positive, because the row count divides by it.
 */
package com.mathworks.beans.editors.iconeditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.Vector;

/**
 * PaletteLayout is a LayoutManager for the controls in the palettes.
 * It is the responsibility of the caller to set the component's size
 * correctly.
 * 
 */
class PaletteLayout implements LayoutManager2 {
    
    static final String GRIDDED = "Gridded";
    static final String FLOWED = "Flowed";
    private static final int DEFAULT_GAP = 4;
    private static final int DEFAULT_COLS = 2;
    
    /**
     * Insertion order is placement order: gridded components fill cells left to right, then top to
     * bottom.
     */
    private Vector fGriddedComponents;
    private Vector fFlowedComponents;
    private int fColumnCount;
    private int fHGap;
    private int fVGap;
    
    /**
     * hGap becomes the left inset and vGap the top inset; neither is placed between grid cells.
     */
    PaletteLayout(int columns, int hGap, int vGap) {
        fColumnCount = columns;
        fHGap = hGap;
        fVGap = vGap;
        fGriddedComponents = new Vector();
        fFlowedComponents = new Vector();
    }
    
    // the gap is used both horizontally and vertically
    PaletteLayout(int columns, int gap) {
        this(columns, gap, gap);
    }
    
    PaletteLayout(int columns) {
        this(columns, DEFAULT_GAP, DEFAULT_GAP);
    }
    
    PaletteLayout() {
        this(DEFAULT_COLS, DEFAULT_GAP, DEFAULT_GAP);
    }
    
    // LayoutManager2
    public Dimension minimumLayoutSize(Container parent) {
        int width = 0;
        int height = 0;
        
        int n = fGriddedComponents.size();
        for (int i = 0; i < n; i++) {
            Component comp = (Component)fGriddedComponents.elementAt(i);
            width = Math.max(width, comp.getPreferredSize().width);
            height = Math.max(height, comp.getPreferredSize().height);
        }
        
        // Cells touch with no gap between them, so the grid width is simply one cell width per
        // column.
        width *= fColumnCount;
        // Rounds the row count up: 12 components in 2 columns give (12+1)/2 = 6 rows, and 5 give 3
        // rows. With no gridded components the grid height is 0.
        height *= (n + fColumnCount - 1) / fColumnCount;
           
        for (int i = 0; i < fFlowedComponents.size(); i++) {
            Component comp = (Component)fFlowedComponents.elementAt(i);
            // Unlike the grid cells, which use preferred sizes even here, flowed components
            // contribute their minimum sizes.
            width = Math.max(width, comp.getMinimumSize().width);
            height += fVGap+ comp.getMinimumSize().height;
        }
        
        // Adds a margin on both sides, although layoutContainer offsets children only from the
        // left and top edges.
        width += 2 * fHGap;
        height += 2 * fVGap;
    
        return new Dimension(width, height);
    }
    
    // LayoutManager2
    public Dimension preferredLayoutSize(Container parent) {
        int width = 0;
        int height = 0;
        
        int n = fGriddedComponents.size();
        for (int i = 0; i < n; i++) {
            Component comp = (Component)fGriddedComponents.elementAt(i);
            width = Math.max(width, comp.getPreferredSize().width);
            height = Math.max(height, comp.getPreferredSize().height);
        }
        
        width *= fColumnCount;
        height *= (n + fColumnCount - 1) / fColumnCount;
           
        for (int i = 0; i < fFlowedComponents.size(); i++) {
            Component comp = (Component)fFlowedComponents.elementAt(i);
            width = Math.max(width, comp.getPreferredSize().width);
            height += fVGap+ comp.getPreferredSize().height;
        }
        
        width += 2 * fHGap;
        height += 2 * fVGap;
    
        return new Dimension(width, height);    
    }
    
    // LayoutManager2    
    public Dimension maximumLayoutSize(Container parent) {
        // Reports no practical upper bound, so the container may grow freely.
        return new Dimension(32767, 32767);
    }
    
    // LayoutManager2
    public float getLayoutAlignmentX(Container parent) {
        return .5f;
    }
    
    // LayoutManager2
    public float getLayoutAlignmentY(Container parent) {
        return .5f;
    }
    
    // LayoutManager2
    public void invalidateLayout(Container parent) {}
    
    // LayoutManager2
    public void layoutContainer(Container parent) {
        // Running y position, starting below the top margin; the grid rows and then the flowed
        // components advance it.
        int acrossPos = fVGap;
        
        int width = 0;
        int height = 0;
        for (int i = 0; i < fGriddedComponents.size(); i++) {
            Component comp = (Component)fGriddedComponents.elementAt(i);
            width = Math.max(width, comp.getPreferredSize().width);
            height = Math.max(height, comp.getPreferredSize().height);
        }
        for (int i = 0; i < fGriddedComponents.size(); i++) {
            Component comp = (Component)fGriddedComponents.elementAt(i);
            int col = i % fColumnCount;
            comp.setBounds(col * width + fHGap, acrossPos, width, height);
            // Advances to the next row after the last column or the last component. With 5
            // components in 2 columns, this happens at i=1, 3 and 4, giving 3 rows.
            if (i == fGriddedComponents.size() - 1 || col == fColumnCount - 1) {
                acrossPos += height;
            }
        }
        
        for (int i = 0; i < fFlowedComponents.size(); i++) {
            Component comp = (Component)fFlowedComponents.elementAt(i);
            int w = comp.getPreferredSize().width;
            int h = comp.getPreferredSize().height;
            acrossPos += fVGap;
            // Flowed components get their own preferred size, left-aligned at the margin, not
            // stretched to the grid width.
            comp.setBounds(fHGap, acrossPos, w, h);
            acrossPos += h;
        }
    }
    
    // LayoutManager
    public void removeLayoutComponent(Component comp) {
        // A component in neither list is ignored. If it was added twice, removeElement drops only
        // its first occurrence.
        if (fGriddedComponents.contains(comp)) {
            fGriddedComponents.removeElement(comp);
        } else if (fFlowedComponents.contains(comp)) {
            fFlowedComponents.removeElement(comp);
        }
    }
    
    // LayoutManager2
    public void addLayoutComponent(Component comp, Object constraint)
        throws IllegalArgumentException {
        
        // A null constraint also fails this test and is rejected.
        if (!(constraint instanceof String)) {
            throw new IllegalArgumentException(("cannot add to layout: "
              + "constraint must be a string"));
        }
        
        String type = (String)constraint;
        // The match is exact and case-sensitive against GRIDDED and FLOWED.
        if (type.equals(GRIDDED)) {
            fGriddedComponents.addElement(comp);
        } else if (type.equals(FLOWED)) {
            fFlowedComponents.addElement(comp);
        } else {
            throw new IllegalArgumentException(("cannot add to layout: "
              + "unknown constraint " + type));
        }
    }
    
    // LayoutManager
    public void addLayoutComponent(String name, Component comp) {
        // Routes the older name-based add through the constraint check, so the name must also be
        // "Gridded" or "Flowed".
        addLayoutComponent(comp, name);
    }
    
}
