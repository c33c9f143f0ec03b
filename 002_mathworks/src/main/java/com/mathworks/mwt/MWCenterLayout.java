package com.mathworks.mwt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
 * MWCenterLayout
 *
 * Centers each component vertically and horizontally in the container.
 */

public class MWCenterLayout implements LayoutManager, java.io.Serializable
{

    /**
     * Construct a center layout (with all margins=0).
     */
    public MWCenterLayout()
    {
        super();
        fTopMargin = 0;
        fLeftMargin = 0;
        fBottomMargin = 0;
        fRightMargin = 0;
    }

    /**
     * Construct a center layout with the same top/bottom/left/right margin.
     */
    public MWCenterLayout(final int margin)
    {
        super();
        fTopMargin = margin;
        fLeftMargin = margin;
        fBottomMargin = margin;
        fRightMargin = margin;
    }

    /**
     * Construct a center layout with top/bottom/left/right margins specified by
     * the paramaters.
     */
    public MWCenterLayout(final int topMargin,
                          final int leftMargin,
                          final int bottomMargin,
                          final int rightMargin)
    {
        super();
        fTopMargin = topMargin;
        fLeftMargin = leftMargin;
        fBottomMargin = bottomMargin;
        fRightMargin = rightMargin;
    }

    /*
     * Doesn't have to do anything since the layout works on
     * the position and the size of the components within it.
     * @param name The name of the component to add to the layout
     * @param c The component to add to the layout
     */
    public void addLayoutComponent(String name, Component c)
    {
    }


    /*
     * Doesn't have to do anything since the layout works on
     * the position and the size of the components within it.
     * @param c The component to remove from the layout
     */
    public void removeLayoutComponent(Component c)
    {
    }


    public Dimension preferredLayoutSize(Container target)
    {
        Dimension preferred = new Dimension(0, 0);
        int numComp = target.getComponentCount();
        for(int i = 0; i < numComp; ++i)
        {
            Component target_i = target.getComponent(i);
            Dimension componentPreferred = target_i.getPreferredSize();
            // Width and height maxima are taken separately, so 40x10 and 20x30 components give
            // 40x30 before insets and margins.
            preferred.width = Math.max(preferred.width, componentPreferred.width);
            preferred.height = Math.max(preferred.height, componentPreferred.height);
        }
        Insets insets = target.getInsets();
        // Margins enlarge the reported sizes only; layoutContainer does not use them.
        preferred.width += insets.left + insets.right + fLeftMargin + fRightMargin;
        preferred.height += insets.top + insets.bottom + fTopMargin + fBottomMargin;
        return preferred;
    }

    public Dimension minimumLayoutSize(Container target)
    {
        Dimension minimum = new Dimension(0, 0);
        int numComp = target.getComponentCount();
        for(int i = 0; i < numComp; ++i)
        {
            Component target_i = target.getComponent(i);
            Dimension component_min = target_i.getMinimumSize();
            minimum.width = Math.max(minimum.width, component_min.width);
            minimum.height = Math.max(minimum.height, component_min.height);
        }
        Insets insets = target.getInsets();
        minimum.width += insets.left + insets.right + fLeftMargin + fRightMargin;
        minimum.height += insets.top + insets.bottom + fTopMargin + fBottomMargin;
        return minimum;
    }

    public void layoutContainer(Container target)
    {
        Insets insets = target.getInsets();
        Dimension targetSize = target.getSize();
        int containerWidth = targetSize.width - (insets.left + insets.right);
        int containerHeight = targetSize.height - (insets.top + insets.bottom);

        int numComp = target.getComponentCount();
        for(int i = 0; i < numComp; ++i)
        {
            Component target_i = target.getComponent(i);
            Dimension preferredSize = target_i.getPreferredSize();
            // Each component gets its preferred size clipped to the space inside the insets, and
            // all components are centred on top of one another.
            preferredSize.width = Math.min(containerWidth, preferredSize.width);
            preferredSize.height = Math.min(containerHeight, preferredSize.height);

            target_i.setSize(preferredSize.width, preferredSize.height);
            // The offset is measured from the container origin: width 100, no insets and a
            // component 40 wide give x = 30. An odd leftover rounds down.
            target_i.setLocation(insets.left + (containerWidth - preferredSize.width) / 2,
                                 insets.top + (containerHeight - preferredSize.height) / 2);
        }
    }


    private int fTopMargin;
    private int fLeftMargin;
    private int fBottomMargin;
    private int fRightMargin;
}
