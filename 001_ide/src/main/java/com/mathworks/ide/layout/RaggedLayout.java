/*
 * preferredLayoutSize adds up the preferred heights of the visible components, plus the gaps and
 * insets, and takes the widest of them. layoutContainer places each visible component at its
 * preferred size, from the top inset downward. Hidden components take neither space nor a gap. The
 * minimum size is the same as the preferred size.
 */
package com.mathworks.ide.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks the visible components top to bottom at their preferred sizes, left aligned (the right
 * edge is ragged), with the given gap between them.
 */
class RaggedLayout implements LayoutManager {
    /**
     * The gap goes only between two visible neighbours, never above the first or below the last.
     */
    private int fGap;

    RaggedLayout(int gap) {
        fGap = gap;
    }

    /**
     * The layout keeps no per-component constraints, because it reads the parent's children on
     * every call.
     */
    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        Insets insets = parent.getInsets();
        int width = 0;
        int height = 0;
        int count = 0;
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component c = parent.getComponent(i);
            if (c.isVisible()) {
                Dimension d = c.getPreferredSize();
                width = Math.max(width, d.width);
                height += d.height;
                count++;
            }
        }
        // For example, three visible components of height 20 with a gap of 5 need 20*3 + 2*5 = 70,
        // plus the top and bottom insets.
        if (count > 1)
            height += (count - 1) * fGap;
        return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        int y = insets.top;
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component c = parent.getComponent(i);
            if (c.isVisible()) {
                Dimension d = c.getPreferredSize();
                c.setBounds(insets.left, y, d.width, d.height);
                // The gap added after the last component is never used. Components are not clipped
                // to the parent's height.
                y += d.height + fGap;
            }
        }
    }
}
