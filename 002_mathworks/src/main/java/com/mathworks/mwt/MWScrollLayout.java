/*
 * Places a center component, optional horizontal and vertical scroll bars, header strips along the
 * north and west edges, and four corner pieces around the center. Each component is held in its
 * own field, keyed by the constraint string it was added with. The minimum and preferred sizes
 * take the wider of two rows and the taller of two columns. layoutContainer then carves the
 * parent's inner area from the preferred widths and heights of the edge pieces and gives the
 * center what is left. On appearance 0 a one-pixel offset makes the scroll bars and center share
 * an edge pixel.
 */
package com.mathworks.mwt;

import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.io.Serializable;

public class MWScrollLayout implements LayoutManager2, Serializable 
{
    /**
     * Constraint strings accepted by addLayoutComponent; they are compared with equals, so case
     * and spelling must match exactly.
     */
    public static final String CENTER = "Center";
    public static final String HORIZONTAL = "Horizontal";
    public static final String VERTICAL = "Vertical";
    public static final String NORTH = "North";
    public static final String WEST = "West";
    public static final String SOUTHEAST = "Southeast";
    public static final String NORTHWEST = "Northwest";
    public static final String SOUTHWEST = "Southwest";
    public static final String NORTHEAST = "Northeast";

    /**
     * One slot per role; each is null until a component is added for it, and a later add for the
     * same role overwrites it.
     */
    private Component fCenter;

    /**
     * Kept as MWScrollbar because addLayoutComponent rejects any other component type for these
     * two roles.
     */
    private MWScrollbar fHoriz, fVert;
    private Component fNorth, fWest;
    private Component fSoutheast, fNorthwest, fSouthwest, fNortheast;

    /**
     * Read anew on every size or layout call, so a change in appearance takes effect at the next
     * layout.
     */
    private static int getScrollbarOffset()
    {
        // The offset is one pixel for appearance 0 and zero otherwise.
        return PlatformInfo.getAppearance() == 0 ? 1 : 0;
    }

    /**
       Add an object to the container by specifying the role it will play
        within the layout.  The following roles are supported:

        "Horizontal", "Vertical", "Center", "North", "West",
        "Southeast", "Northwest", "Southwest", and "Northeast".
        Adding a component for a role replaces the previous one.

        The Horizontal and Vertical components must be scroll bars.
        Invisible components do not contribute to the minimum or preferred
        size, but are still laid out at their location.
    */
    public void addLayoutComponent(Component pComp, Object pConstraints )
    {
        // A null constraint passes this check but then matches no role below and ends in the
        // unknown-constraint exception.
        if ((pConstraints != null) && !(pConstraints instanceof String)) {
            throw new IllegalArgumentException("cannot add to layout: constraint must be a string");
        }
        addLayoutComponent((String) pConstraints, pComp);
    }

    /**
     * The roles are tested in a fixed order and the first match wins; an unknown name throws
     * without changing any slot.
     */
    public void addLayoutComponent(String pName, Component pComp )
    {
        if (CENTER.equals(pName)) {
            fCenter = pComp;

        } else if (HORIZONTAL.equals(pName)) {
            if (pComp instanceof MWScrollbar) {
                fHoriz = (MWScrollbar) pComp;
            } else {
                throw new IllegalArgumentException(pName+" constraint must be used with scroll bar");
            }

        } else if (VERTICAL.equals(pName)) {
            if (pComp instanceof MWScrollbar) {
                fVert = (MWScrollbar) pComp;
            } else {
                throw new IllegalArgumentException(pName+" constraint must be used with scroll bar");
            }

        } else if (NORTH.equals(pName)) {
            fNorth = pComp;

        } else if (WEST.equals(pName)) {
            fWest = pComp;

            // Combinations
        } else if (SOUTHEAST.equals(pName)) {
            fSoutheast = pComp;
        } else if (NORTHWEST.equals(pName)) {
            fNorthwest = pComp;
        } else if (SOUTHWEST.equals(pName)) {
            fSouthwest = pComp;
        } else if (NORTHEAST.equals(pName)) {
            fNortheast = pComp;

        } else {
            throw new IllegalArgumentException("cannot add to layout: unknown constraint: "+pName);
        }
    }

    /**
     * Only the first slot holding this exact instance is cleared, so a component added under two
     * roles stays in the second.
     */
    public void removeLayoutComponent(Component pComp )
    {
        // Components that hold no role are ignored without error.
        if (pComp == fCenter) {
            fCenter = null;
        } else if (pComp == fHoriz) {
            fHoriz = null;
        } else if (pComp == fVert) {
            fVert = null;
        } else if (pComp == fNorth) {
            fNorth = null;
        } else if (pComp == fWest) {
            fWest = null;
        } else if (pComp == fSoutheast) {
            fSoutheast = null;
        } else if (pComp == fNorthwest) {
            fNorthwest = null;
        } else if (pComp == fSouthwest) {
            fSouthwest = null;
        } else if (pComp == fNortheast) {
            fNortheast = null;
        }
    }

    /**
     * Uses minimum sizes with no scroll-bar offset, and only visible components count.
     */
    public Dimension minimumLayoutSize(Container pParent )
    {
        getScrollbarOffset();
        int width;
        int l=0;
        int r=0;

        Insets margin = pParent.getInsets( );

        width = 0;
        // The bottom row is the southwest corner, the horizontal bar and the vertical bar's width.
        if (has(fSouthwest)) {
            width += fSouthwest.getMinimumSize().width;
        }
        if (has(fHoriz)) {
            width += fHoriz.getMinimumSize().width;
        }
        if (has(fVert)) {
            width += fVert.getMinimumSize().width;
        }
        l = width;

        width = 0;
        // The middle row is west strip, center and vertical bar; northwest, northeast and
        // southeast corners add no width here.
        if (has(fWest)) {
            width += fWest.getMinimumSize().width;
        }
        if (has(fCenter)) {
            width += fCenter.getMinimumSize().width;
        }
        if (has(fVert)) {
            width += fVert.getMinimumSize().width;
        }
        r = width;

        // The wider of the two rows wins, and the parent insets are added afterwards.
        if (l > r) {
            width = l;
        } else {
            width = r;
        }
        width += margin.left + margin.right;

        int height;
        int t=0;
        int b=0;

        // The right column is the northeast corner, the vertical bar's height and the horizontal
        // bar's height; the center column below is north strip, center and horizontal bar.
        height = 0;
        if (has(fNortheast)) {
            height += fNortheast.getMinimumSize().height;
        }
        if (has(fVert)) {
            height += fVert.getMinimumSize().height;
        }
        if (has(fHoriz)) {
            height += fHoriz.getMinimumSize().height;
        }
        t = height;

        height = 0;
        if (has(fNorth)) {
            height += fNorth.getMinimumSize().height;
        }
        if (has(fCenter)) {
            height += fCenter.getMinimumSize().height;
        }
        if (has(fHoriz)) {
            height += fHoriz.getMinimumSize().height;
        }
        b = height;

        if (t > b) {
            height = t;
        } else {
            height = b;
        }
        height += margin.top + margin.bottom;

        return new Dimension(width, height);
    }

    /**
     * For example, with offset 1, a 16-wide vertical bar, 16-high horizontal bar, 100x50 center
     * and insets of 2: the middle row is 100+15=115, giving width 119, and the center column is
     * 50+15=65, giving height 69.
     */
    public Dimension preferredLayoutSize(Container pParent )
    {
        int scrollbarOffset = getScrollbarOffset();
        int width;
        int l=0;
        int r=0;

        Insets margin = pParent.getInsets( );

        width = 0;
        if (has(fSouthwest)) {
            width += fSouthwest.getPreferredSize().width + scrollbarOffset;
        }
        if (has(fHoriz)) {
            // The horizontal bar gives back two offset pixels here, matching how layoutContainer
            // widens it by two offsets.
            width += fHoriz.getPreferredSize().width - 2*scrollbarOffset;
        }
        if (has(fVert)) {
            width += fVert.getPreferredSize().width - scrollbarOffset;
        }
        l = width;

        width = 0;
        if (has(fWest)) {
            width += fWest.getPreferredSize().width;
        }
        if (has(fCenter)) {
            width += fCenter.getPreferredSize().width;
        }
        if (has(fVert)) {
            width += fVert.getPreferredSize().width - scrollbarOffset;
        }
        r = width;

        if (l > r) {
            width = l;
        } else {
            width = r;
        }
        width += margin.left + margin.right;

        int height;
        int t=0;
        int b=0;

        height = 0;
        if (has(fNortheast)) {
            // Each subtracted or added offset mirrors a shift in layoutContainer, so the preferred
            // size gives the center exactly its own preferred size.
            height += fNortheast.getPreferredSize().height + scrollbarOffset;
        }
        if (has(fVert)) {
            height += fVert.getPreferredSize().height - 2*scrollbarOffset;
        }
        if (has(fHoriz)) {
            height += fHoriz.getPreferredSize().height - scrollbarOffset;
        }
        t = height;

        height = 0;
        if (has(fNorth)) {
            height += fNorth.getPreferredSize().height;
        }
        if (has(fCenter)) {
            height += fCenter.getPreferredSize().height;
        }
        if (has(fHoriz)) {
            height += fHoriz.getPreferredSize().height - scrollbarOffset;
        }
        b = height;

        if (t > b) {
            height = t;
        } else {
            height = b;
        }
        height += margin.top + margin.bottom;

        return new Dimension(width, height);
    }

    public Dimension maximumLayoutSize(Container pParent)
    {
        // Default.  Interface requires that we override.
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public float getLayoutAlignmentX(Container pParent)
    {
        // Default.  Interface requires that we override.
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container pParent)
    {
        // Default.  Interface requires that we override.
        return 0.5f;
    }

    public void invalidateLayout(Container pContainer)
    {
        // Default.  Interface requires that we override.
    }

    /**
     * Slot presence decides whether a component is placed, but its size only reserves space when
     * it is visible; an invisible vertical bar is still placed but gets zero width.
     */
    public void layoutContainer(Container pParent)
    {
        Insets margins = pParent.getInsets();
        Dimension size = pParent.getSize();
        int scrollbarOffset = getScrollbarOffset();

        int l;
        int t;
        int w;
        int h;

        int rightw = 0;
        int leftw = 0;
        int sw = 0;
        int hh = 0;
        int nh = 0;
        int nei = 0;

        l = margins.left;
        t = margins.top;
        // Inner width and height can turn negative when the parent is smaller than its insets; no
        // clamping is done.
        w = size.width - margins.left - margins.right;
        h = size.height - margins.top - margins.bottom;

        // Each edge piece gets its preferred size across the edge it sits on; the center and the
        // strips absorb any spare or missing space.
        rightw = has(fVert) ? fVert.getPreferredSize().width : 0;
        leftw = has(fWest) ? fWest.getPreferredSize().width : 0;
        sw = has(fSouthwest) ? fSouthwest.getPreferredSize().width : 0;
        hh = has(fHoriz) ? fHoriz.getPreferredSize().height : 0;
        nh = has(fNorth) ? fNorth.getPreferredSize().height : 0;
        nei = has(fNortheast) ? fNortheast.getPreferredSize().height : 0;

        // With 200x100 parent, insets 2, offset 1 and 16-pixel bars, the center gets bounds (2, 2,
        // 181, 81).
        if (fCenter != null) {
            fCenter.setBounds(
                    l+leftw,
                    t+nh,
                    w-rightw-leftw+scrollbarOffset, h-hh-nh+scrollbarOffset);
        }

        if (fHoriz != null) {
            //
            // Without a southwest component the horizontal scrollbar
            // is extended to the left by the scrollbar offset.
            //
            int slop = sw==0 ? scrollbarOffset : 0;
            // In that example the horizontal bar gets (1, 83, 183, 16), one pixel into the left
            // inset and one pixel under the vertical bar.
            fHoriz.setBounds(l+sw-slop, t+h-hh+scrollbarOffset,
                    w-rightw-sw+2*scrollbarOffset+slop, hh);
        }
        if (fVert != null) {
            //
            // Without a northeast component the vertical scrollbar
            // is extended upwards by the scrollbar offset.
            //
            int slop = nei==0 ? scrollbarOffset : 0;
            // In that example the vertical bar gets (183, 1, 16, 83), starting right where the
            // center ends.
            fVert.setBounds(
                    l+w-rightw+scrollbarOffset,
                    t+nei-slop,
                    rightw,
                    h-hh-nei+2*scrollbarOffset+slop );
        }

        // The north strip spans the same x range and width as the center, so headers stay aligned
        // with the scrolled content.
        if (fNorth != null) {
            fNorth.setBounds(l+leftw, t,
                    w-rightw-leftw+scrollbarOffset, nh);
        }

        // The west strip spans the same y range and height as the center.
        if (fWest != null) {
            fWest.setBounds(l, t+nh,
                    leftw, h-hh-nh+scrollbarOffset);
        }

        // The southeast corner fills the square where the vertical bar's column meets the
        // horizontal bar's row, (183, 83, 16, 16) in that example.
        if (fSoutheast != null) {
            fSoutheast.setBounds(
                    l+w-rightw+scrollbarOffset,
                    t+h-hh+scrollbarOffset,
                    rightw, hh );
        }
        // Sized by the west width and north height, so it is empty (zero width or height) when
        // either strip is absent or invisible.
        if (fNorthwest != null) {
            fNorthwest.setBounds(
                    l, t, leftw, nh );
        }
        // Takes its width from its own preferred width, which also shifts the horizontal bar to
        // start after it.
        if (fSouthwest != null) {
            fSouthwest.setBounds(
                    l, t+h-hh+scrollbarOffset,
                    sw, hh );
        }
        // Takes its height from its own preferred height, which also pushes the vertical bar down
        // to start below it.
        if (fNortheast != null) {
            fNortheast.setBounds(
                    l+w-rightw+scrollbarOffset, t,
                    rightw, nei );
        }
    }

    /**
     * Size calculations rely on this check, so a hidden component reserves no space even though it
     * keeps its slot.
     */
    private boolean has(Component pComp)
    {
        return pComp != null && pComp.isVisible();
    }
}
