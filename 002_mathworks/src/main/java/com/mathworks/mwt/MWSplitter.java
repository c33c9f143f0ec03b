package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * MWSplitter is a container that allows the user to easily rearrange the
 * sizes of two <code>Component</code> instances packed in side-by-side fashion.
 *
 * There are a number of predefined styles available for the MWSplitter.<p>
 * STYLE_PLAIN - Standard background and no symbols
 * STYLE_GRABBER - Grabber handles with standard background
 * STYLE_SEPARATOR - Dark separator line
 */
public class MWSplitter extends MWPanel {
    /**
     * Regular high-level style for dividers
     * @see MWSplitter#getStyle()
     * @see MWSplitter#setStyle(int)
     */
    public static final int STYLE_PLAIN= 0;

    /**
     * "Grabber" style for dividers
     * @see MWSplitter#getStyle()
     * @see MWSplitter#setStyle(int)
     */
    public static final int STYLE_GRABBER= 1;

    /**
     * Dark "separator" style for dividers
     * @see MWSplitter#getStyle()
     * @see MWSplitter#setStyle(int)
     */
    public static final int STYLE_SEPARATOR= 2;

    /**
     * Vertical divider; left vs. right
     * @see #getOrientation()
     * @see #setOrientation(int)
     */
    public static final int VERTICAL_SPLITTER= 0;

    /**
     * Horizontal divider; top vs. bottom
     * @see #getOrientation()
     * @see #setOrientation(int)
     */
    public static final int HORIZONTAL_SPLITTER= 1;

    /**
     * Constraint for first Component placed in this MWSplitter
     * @see MWSplitter#add(Component,Object)
     */
    public static final String FIRST= "First";

    /**
     * Constraint for second Component placed in this MWSplitter
     * @see MWSplitter#add(Component,Object)
     */
    public static final String SECOND= "Second";

    // Constraints (for divider and drag strip)
    private static final String DIVIDER= "Divider";
    private static final String DRAGSTRIP= "DragStrip";

    private int               fOrientation;
    private int               fStyle;
    private Component         fFirst;
    private Component         fSecond;
    private Divider           fDivider;
    private int               fDividerLocation;
    private DragStrip         fDragStrip;
    private Dimension         fCachedSize;
    private double            fInitialProportion;
    private ComponentEventHandler fComponentEventHandler;

    /**
     * Creates a default MWSplitter.
     */
    public MWSplitter() {
        this(HORIZONTAL_SPLITTER);
    }

    /**
     * Creates a MWSplitter with the specified orientation
     * @param orientation One of <code>HORIZONTAL_SPLITTER</code> or
     *        <code>VERTICAL_SPLITTER</code>
     */
    public MWSplitter(int orientation) {
        this(null, null, orientation);
    }

    /**
     * Creates a MWSplitter to manage the specified <code>Component</code>s
     * in a horizontal manner.
     * @param component1 The left, top, or first component (depending on
     *        orientation)
     * @param component2 The right, bottom, or second component (depending on
     *        orientation)
     */
    public MWSplitter(Component component1, Component component2) {
        this(component1, component2, HORIZONTAL_SPLITTER);
    }

    /**
     * Creates a MWSplitter to manage the specified <code>Component</code>s
     * with the specified orientation.
     * @param first The left, top, or first component (depending on
     *        orientation)
     * @param second The right, bottom, or second component (depending on
     *        orientation)
     * @param orientation One of <code>HORIZONTAL_SPLITTER</code> or
     *        <code>VERTICAL_SPLITTER</code>
     */
    public MWSplitter(Component first, Component second, int orientation) {
        // Only the two orientation constants are accepted here; any other value throws.
        if (orientation != HORIZONTAL_SPLITTER
               && orientation != VERTICAL_SPLITTER) {
            throw new IllegalArgumentException("Invalid orientation");
        }

        // Set up the layout
        setLayout(null);

        // Various initializations
        fOrientation= orientation;
        fStyle= STYLE_PLAIN;
        // One shared handler is attached to each pane so that showing or hiding a pane re-lays out
        // the splitter.
        fComponentEventHandler= new ComponentEventHandler(this);
        fCachedSize= null;
        fInitialProportion= 0.5;

        // Add the divider
        fDivider= new Divider(this);
        // The divider is added before the panes because the layout and size code read fDivider.
        add(fDivider, DIVIDER);

        // Add the Components
        setFirstComponent(first);
        setSecondComponent(second);

        // Location and drag strip
        fDividerLocation= 0;
        fDragStrip= new DragStrip(this);
        // The drag strip is added after the panes.
        add(fDragStrip, DRAGSTRIP);
    }

    /**
     * The drag strip is hidden while the container paints so the strip is not drawn over the
     * divider; the finally block makes it visible again, matching the divider, even if painting
     * throws.
     */
    public void paint(Graphics g) {
        try {
            fDragStrip.setVisible(false);
            super.paint(g);
        } finally {
            fDragStrip.setVisible(fDivider.isVisible());
        }
    }

    /**
     * Gets the orientation of this splitter
     * @see #setOrientation(int)
     * @return Orientation of splitter
     */
    public int getOrientation() {  return fOrientation;  }

    /**
     * Sets the orientation of this splitter
     * @param orientation One of <code>HORIZONTAL_SPLITTER</code> or
     *        <code>VERTICAL_SPLITTER</code>
     * @see #getOrientation()
     */
    public void setOrientation(int orientation) {
        if (orientation == fOrientation) {
            return;
        }

        fOrientation= orientation;
        // Invalidating before validate forces a new layout even if the container was already
        // valid.
        invalidate();
        validate();
    }

    /**
     * Gets the first Component managed by this splitter or null if it is empty
     * @return First Component
     */
    public Component getFirstComponent() {  return fFirst;  }

    /**
     * Sets the first Component managed by this splitter.  This should be a
     * direct child of this splitter.
     * @param component Component to set as first; can be null
     */
    public void setFirstComponent(Component component) {
        // Passing the current component, including null when the slot is already empty, does
        // nothing.
        if (component == fFirst) {
            return;
        }

        if (component == null) {
            fFirst.removeComponentListener(fComponentEventHandler);
            remove(fFirst);
            fFirst= null;
        } else {
            // add goes through addImpl, which assigns fFirst, so the listener is attached to the
            // new component. The add must come first.
            add(component, FIRST);
            fFirst.addComponentListener(fComponentEventHandler);
        }

        validate();
    }

    /**
     * Gets the second Component managed by this splitter or null if it is
     * empty
     * @return Second Component
     */
    public Component getSecondComponent() {  return fSecond;  }

    /**
     * Sets the second Component managed by this splitter.  This should be a
     * direct child of this splitter.
     * @param component Component to set as second; can be null
     */
    public void setSecondComponent(Component component) {
        if (component == fSecond) {
            return;
        }

        if (component == null) {
            fSecond.removeComponentListener(fComponentEventHandler);
            remove(fSecond);
            fSecond= null;
        } else {
            // addImpl assigns fSecond before the listener is attached here, so the order matters.
            add(component, SECOND);
            fSecond.addComponentListener(fComponentEventHandler);
        }

        validate();
    }

    /**
     * Gets the location of the divider in this splitter.
     * @see #setDividerLocation(int)
     * @return Location of divider
     */
    public int getDividerLocation() {
        return fDividerLocation;
    }

    /**
     * Sets the location of the divider in this splitter.
     * @param location New location for divider
     * @see #getDividerLocation()
     */
    public void setDividerLocation(int location) {

        // No change
        if (location == fDividerLocation) {
            return;
        }

        // Verify and assign
        if (location < 0) {
            fDividerLocation= 0;
        } else if (location > getSizeAcrossSplit() - getDividerSize()) {
            fDividerLocation= getSizeAcrossSplit() - getDividerSize();
        } else {
            fDividerLocation= location;
        }

        // Revalidate, if necessary
        if (fDivider != null && fDivider.isVisible()) {
            invalidate();
            validate();
        }
    }

    /**
     * Sets the location of the divider in this splitter, given a double
     * proportion between 0.0 and 1.0, where 0.0 means the divider is all the
     * way on the left (or top), 1.0 means the divider is all the way on the
     * right (or bottom), and the default divider location is 0.5.
     * @param proportion Proportion of location of divider; if less than zero
     *        or greater than 1, this will throw an IllegalArgumentException.
     * @see #setDividerLocation(int)
     * @see #getDividerLocation()
     */
    public void setDividerLocation(double proportion) {
        // The check is inclusive, so exactly 0.0 and 1.0 are allowed.
        if (proportion < 0.0 || proportion > 1.0) {
            throw new IllegalArgumentException("Divider location must be in "
                                             + "the interval [0.0, 1.0]");
        }

        // Before the first layout the size is unknown, so the proportion is kept for doLayout.
        // Afterwards it converts directly; for example, 0.25 with size 403 and thickness 3 gives
        // 100.
        if (fCachedSize == null) {
            fInitialProportion= proportion;
        } else {
            setDividerLocation((int)(proportion *
                   (getSizeAcrossSplit() - getDividerSize())));
        }
    }

    /**
     * Adds the <code>Component</code> with the constraints to this splitter.
     * If the constraints are not specified, they default to the next open
     * "slot" (either first, second, or null).  The <code>DIVIDER</code> and
     * <code>DRAGSTRIP</code> constraints are not used from the application.
     * @param component Component to add
     * @param constraints One of <code>FIRST</code> or <code>SECOND</code>
     * @param index Ignored; the <code>Component</code> is always appended
     * @see #FIRST
     * @see #SECOND
     */
    public void addImpl(Component component, Object constraints, int index) {
        // With no constraints, the component fills the first empty slot. If both slots are taken,
        // constraints stay null and the call throws IllegalArgumentException.
        if (constraints == null) {
            if (fFirst == null) {
                constraints= FIRST;
            } else if (fSecond == null) {
                constraints= SECOND;
            }
        }

        // Split based on the constraints
        if (FIRST.equals(constraints)) {
            // Adding to an occupied slot removes the previous occupant first, so each slot holds
            // at most one child.
            if (fFirst != null) {
                remove(fFirst);
            }
            fFirst= component;
            // The caller's index is discarded and the child is appended; layout order comes from
            // the slot fields, not from child order.
            index= -1;
        } else if (SECOND.equals(constraints)) {
            if (fSecond != null) {
                remove(fSecond);
            }
            fSecond= component;
            index= -1;
        } else if (DIVIDER.equals(constraints)
                      && component instanceof Divider) {
            fDivider= (Divider)component;
            index= -1;
        } else if (DRAGSTRIP.equals(constraints)
                      && component instanceof DragStrip) {
            fDragStrip= (DragStrip)component;
            index= -1;
        } else {
            throw new IllegalArgumentException("illegal constraints");
        }

        super.addImpl(component, constraints, index);
    }

    /**
     * Removes the <code>Component</code> at the specified index from this
     * MWSplitter and marks the Component as removed.
     * @param index Index of the <code>Component</code> to remove
     */
    public void remove(int index) {
        Component comp= getComponent(index);

        // Clearing the slot field keeps fFirst and fSecond in step with the actual children,
        // whichever remove overload is used.
        if (comp == fFirst) {
            fFirst= null;
        } else if (comp == fSecond) {
            fSecond= null;
        }

        super.remove(index);
    }

    /**
     * Removes <code>Component</code> from this MWSplitter and marks the
     * Component as removed.
     * @param component Component to remove
     */
    public void remove(Component component) {
        if (component == fFirst) {
            fFirst= null;
        } else if (component == fSecond) {
            fSecond= null;
        }

        super.remove(component);
    }

    /**
     * Removes all <code>Components</code> from this MWSplitter and marks
     * them as removed.
     */
    public void removeAll() {
        fFirst= null;
        fSecond= null;

        super.removeAll();
    }

    /**
     * Gets the minimum size of the splitter.
     * @return Minimum size
     */
    public Dimension getMinimumSize() {
        Dimension size= new Dimension();
        Insets    insets= getInsets();

        // Minimum size adds the two panes and the divider thickness along the split and takes the
        // larger pane across it. Null or hidden panes count as zero, and insets are added last.
        if (getOrientation() == VERTICAL_SPLITTER) {
            size.height= 0;
            size.width= fDivider.getWidth();

            if (fFirst != null && fFirst.isVisible()) {
                Dimension dim= fFirst.getMinimumSize();
                size.height= Math.max(size.height, dim.height);
                size.width += dim.width;
            }
            if (fSecond != null && fSecond.isVisible()) {
                Dimension dim= fSecond.getMinimumSize();
                size.height= Math.max(size.height, dim.height);
                size.width += dim.width;
            }
        } else {
            size.width= 0;
            size.height= fDivider.getWidth();

            if (fFirst != null && fFirst.isVisible()) {
                Dimension dim= fFirst.getMinimumSize();
                size.width= Math.max(size.width, dim.width);
                size.height += dim.height;
            }
            if (fSecond != null && fSecond.isVisible()) {
                Dimension dim= fSecond.getMinimumSize();
                size.width= Math.max(size.width, dim.width);
                size.height += dim.height;
            }
        }

        size.width += insets.left + insets.right;
        size.height += insets.top + insets.bottom;
        return size;
    }

    /**
     * Gets the preferred size of the splitter.
     * @return Preferred size
     */
    public Dimension getPreferredSize() {
        Dimension size= new Dimension();
        Insets    insets= getInsets();

        // Same rules as getMinimumSize, using preferred sizes.
        if (getOrientation() == VERTICAL_SPLITTER) {
            size.height= 0;
            size.width= fDivider.getWidth();

            if (fFirst != null && fFirst.isVisible()) {
                Dimension dim= fFirst.getPreferredSize();
                size.height= Math.max(size.height, dim.height);
                size.width += dim.width;
            }
            if (fSecond != null && fSecond.isVisible()) {
                Dimension dim= fSecond.getPreferredSize();
                size.height= Math.max(size.height, dim.height);
                size.width += dim.width;
            }
        } else {
            size.width= 0;
            size.height= fDivider.getWidth();

            if (fFirst != null && fFirst.isVisible()) {
                Dimension dim= fFirst.getPreferredSize();
                size.width= Math.max(size.width, dim.width);
                size.height += dim.height;
            }
            if (fSecond != null && fSecond.isVisible()) {
                Dimension dim= fSecond.getPreferredSize();
                size.width= Math.max(size.width, dim.width);
                size.height += dim.height;
            }
        }

        size.width += insets.left + insets.right;
        size.height += insets.top + insets.bottom;
        return size;
    }

    /**
     * Do the layout for this component, setting the bounds of the components.
     */
    public void doLayout() {
        Dimension size= getSize();
        if (fCachedSize == null) {
            fCachedSize= size;
            if (getOrientation() == VERTICAL_SPLITTER) {
                // First layout: the divider is placed at the proportion stored before a size was
                // known; for example, width 403, divider 3 and proportion 0.5 give (403 - 3) * 0.5
                // = 200.
                fDividerLocation= (int)(
                        (size.width - fDivider.getWidth()) * fInitialProportion);
            } else {
                fDividerLocation= (int)(
                        (size.height - fDivider.getWidth()) * fInitialProportion);
            }
        } else if (!fCachedSize.equals(size)) {

            // Scale the divider location to the new size
            int newLocation= 0;
            // Later resizes keep the divider at the same fraction of the extent; for example,
            // location 100 at width 400 becomes 800 * 100 / 400 = 200 at width 800. Multiplying
            // before dividing keeps integer precision, and the result truncates.
            if (getOrientation() == VERTICAL_SPLITTER) {
                if (fDividerLocation < 0) {
                    newLocation= (int)((size.width - fDivider.getWidth())
                                          * fInitialProportion);
                } else if (fCachedSize.width != 0) {
                    newLocation= size.width * fDividerLocation
                                                   / fCachedSize.width;
                }
            } else {
                if (fDividerLocation < 0) {
                    newLocation= (int)((size.height - fDivider.getWidth())
                                          * fInitialProportion);
                } else if (fCachedSize.height != 0) {
                    newLocation= size.height * fDividerLocation
                                                   / fCachedSize.height;
                }
            }

            fCachedSize= size;
            fDividerLocation= newLocation;
        }

        if (getOrientation() == VERTICAL_SPLITTER) {

            // Place cells from left to right
            int pos= 0;

            // Place the first Component
            if (fFirst != null && fFirst.isVisible()) {
                // The first pane is exactly fDividerLocation long. If it is hidden, the divider
                // starts at 0 and the second pane takes everything after it.
                fFirst.setBounds(pos, 0, fDividerLocation, size.height);
                pos += fFirst.getSize().width;
            }

            // Place the divider
            if (fDivider != null && fDivider.isVisible()) {
                fDivider.setBounds(pos, 0, fDivider.getWidth(), size.height);
                // The drag strip starts one pixel before the divider and is three pixels wider,
                // giving one extra pixel on the leading side and two on the trailing side to grab.
                // DragStrip shifts its events by one pixel to match this.
                fDragStrip.setBounds(pos - 1, 0, fDivider.getWidth() + 3, size.height);
                pos += fDivider.getSize().width;
            }

            // Place the second Component
            if (fSecond != null && fSecond.isVisible()) {
                // The second pane takes whatever remains past the divider, so rounding never
                // leaves a gap at the far edge.
                fSecond.setBounds(pos, 0, size.width - pos, size.height);
                pos += fSecond.getSize().width;
            }
        } else {

            // Place cells from top to bottom
            int pos= 0;

            // Place the first Component
            if (fFirst != null && fFirst.isVisible()) {
                fFirst.setBounds(0, pos, size.width, fDividerLocation);
                pos += fFirst.getSize().height;
            }

            // Place the divider
            if (fDivider != null && fDivider.isVisible()) {
                fDivider.setBounds(0, pos, size.width, fDivider.getWidth());
                fDragStrip.setBounds(0, pos - 1, size.width, fDivider.getWidth() + 3);
                pos += fDivider.getSize().height;
            }

            // Place the second Component
            if (fSecond != null && fSecond.isVisible()) {
                fSecond.setBounds(0, pos, size.width, size.height - pos);
                pos += fSecond.getSize().height;
            }
        }
    }

    /**
     * Returns whether or not the children of this MWSplitter are focus-
     * traversable.  Traversability is determined by whether or not the
     * MWSplitter has children; each child, in turn, determines traversability
     * by itself.
     */
    public boolean isFocusTraversable() {
        // True if either visible pane accepts focus; the splitter itself never takes focus.
        if ((fFirst != null) && fFirst.isVisible()
                && fFirst.isFocusTraversable()
                || (fSecond != null) && fSecond.isVisible()
                      && fSecond.isFocusTraversable()) {
            return true;
        }

        return false;
    }

    /**
     * Attempt to reassign focus to the child components.
     */
    public void requestFocus() {
        if ((fFirst != null) && fFirst.isVisible() && fFirst.isFocusTraversable()) {
            fFirst.requestFocus();
        }
        // Both panes are asked for focus in order, so when both qualify the second request comes
        // last.
        if ((fSecond != null) && fSecond.isVisible() && fSecond.isFocusTraversable()) {
            fSecond.requestFocus();
        }
    }

    /**
     * Gets the length of this splitter along the split direction.  For example,
     * in a left-right split, this would return the height of the splitter.
     * @see #getSizeAcrossSplit()
     */
    public int getSizeAlongSplit() {
        return getSizeAlongSplit(getSize());
    }

    /**
     * Gets the length of the given size along the splitter.
     */
    private int getSizeAlongSplit(Dimension size) {
        // Along the split means height for VERTICAL_SPLITTER and width for HORIZONTAL_SPLITTER;
        // null throws.
        if (size == null) {
            throw new IllegalArgumentException();
        }

        if (fOrientation == VERTICAL_SPLITTER) {
            return size.height;
        } else {
            return size.width;
        }
    }

    /**
     * Sets the length along the splitter.
     */
    private void setLengthAlongSplit(Dimension size, int length) {
        if (size == null) {
            throw new IllegalArgumentException();
        }

        if (fOrientation == VERTICAL_SPLITTER) {
            size.height= length;
        } else {
            size.width= length;
        }
    }

    /**
     * Gets the length of this splitter across the split direction.  For
     * example, in a left-right split, this would return the width of the
     * splitter.
     * @see #getSizeAlongSplit()
     */
    public int getSizeAcrossSplit() {
        return getSizeAcrossSplit(getSize());
    }

    /**
     * Gets the length of the given size across the splitter.
     */
    private int getSizeAcrossSplit(Dimension size) {
        // Across the split means width for VERTICAL_SPLITTER and height for HORIZONTAL_SPLITTER,
        // the axis the divider moves along.
        if (size == null) {
            throw new IllegalArgumentException();
        }

        if (fOrientation == VERTICAL_SPLITTER) {
            return size.width;
        } else {
            return size.height;
        }
    }

    /**
     * Sets the length across the splitter.
     */
    private void setLengthAcrossSplit(Dimension size, int length) {
        if (size == null) {
            throw new IllegalArgumentException();
        }

        if (fOrientation == VERTICAL_SPLITTER) {
            size.width= length;
        } else {
            size.height= length;
        }
    }

    /**
     * Gets the size of the divider in the orientation of the splitter.
     * @return Width of divider (either width or height)
     */
    private int getDividerSize() {
        // The divider thickness; it is the same value for both orientations.
        return fDivider.getWidth();
    }

    /**
     * Returns whether or not both components managed by this splitter are
     * visible.  This might be an indicator that there might not be as much
     * room to place components.
     * @return Returns true if both components managed by this splitter are
     *         visible, otherwise false
     */
    public boolean bothPanesVisible() {
        if ((fFirst != null) && fFirst.isVisible() && (fSecond != null)
                && fSecond.isVisible()) {
            return true;
        }

        return false;
    }

    /**
     * Gets the high-level style for dividers.
     * @see #setStyle(int)
     * @return Returns one of <code>STYLE_PLAIN</code>, <code>STYLE_GRABBER</code>
     *         or <code>STYLE_SEPARATOR</code>
     */
    public int getStyle() {  return fStyle;  }

    /**
     * Sets the high-level style for dividers.
     * @param style One of <code>STYLE_PLAIN</code>, <code>STYLE_GRABBER</code>
     *        or <code>STYLE_SEPARATOR</code>
     * @see #getStyle()
     */
    public void setStyle(int style) {
        if ((style != fStyle)) {
            // Values other than the three style constants are silently ignored.
            switch (style) {

                case STYLE_PLAIN:
                    // Fall thru to next case
                case STYLE_GRABBER:
                    // Fall thru to next case
                case STYLE_SEPARATOR:
                    fStyle= style;
                    break;

                default:
                    ;
            }
        }
    }

    /**
     * Convenience method that changes this divider style to either
     * STYLE_SEPARATOR, if a boolean of true is specified, and
     * STYLE_PLAIN, if a boolean of false is specified.
     *
     * @param isDark boolean indicating if the divider should be dark.
     * @see #setStyle(int)
     * @see #STYLE_SEPARATOR
     * @see #STYLE_PLAIN
     */
    public void setDividerDark(boolean isDark) {
        if (isDark) {
            setStyle(MWSplitter.STYLE_SEPARATOR);
        }
        else {
            setStyle(MWSplitter.STYLE_PLAIN);
        }
    }

    // This Divider handles all of the mouse events for the MWSplitter
    private static class Divider
           extends MWCanvas
           implements MouseListener, MouseMotionListener {
        private MWSplitter owner;
        private int        fDividerWidth;
        private int        fGrabberLength;
        private Point      fOffset;
        long               fExitTime;

        Divider(MWSplitter splitter) {
            this.owner= splitter;
            fDividerWidth= 3;
            fGrabberLength= 30;

            addMouseListener(this);
            addMouseMotionListener(this);
        }

        /**
         * Keeps the drag strip's visibility in step with the divider so a hidden divider cannot be
         * dragged through the strip.
         */
        public void setVisible(boolean visible) {
            super.setVisible(visible);
            owner.fDragStrip.setVisible(visible);
        }

        public void paint(Graphics g) {
            Dimension size= getSize();
            // The whole divider is filled first; the grabber or separator lines are drawn on top.
            g.setColor(Decorations.getColor(Decorations.CONTROL));
            g.fillRect(0, 0, size.width, size.height);

            switch (owner.getStyle()) {
                case STYLE_GRABBER:
                    drawGrabber(g, size.width, size.height);
                    break;

                case STYLE_SEPARATOR:
                    drawSeparator(g, size.width, size.height);
                    break;

                case STYLE_PLAIN:
                    // Fall thru to next case
                default:
                    ;
            }
        }

        private void drawGrabber(Graphics g, int width, int height) {
            if (owner.getOrientation() == VERTICAL_SPLITTER) {
                // Centres the grabber along the divider; for example, height 200 with length 30
                // draws from 85 to 115.
                int rows= (height - fGrabberLength) / 2;
                int midX= width / 2;
                g.setColor(Decorations.getColor(Decorations.CONTROL_LT_HL));
                g.drawLine(midX - 1, rows, midX - 1, rows + fGrabberLength);
                g.setColor(Decorations.getColor(Decorations.CONTROL_SH));
                g.drawLine(midX, rows, midX, rows + fGrabberLength);
            } else {
                int cols= (width - fGrabberLength) / 2;
                int midY= height / 2;
                g.setColor(Decorations.getColor(Decorations.CONTROL_LT_HL));
                g.drawLine(cols, midY - 1, cols + fGrabberLength, midY - 1);
                g.setColor(Decorations.getColor(Decorations.CONTROL_SH));
                g.drawLine(cols, midY, cols + fGrabberLength, midY);
            }
        }

        private void drawSeparator(Graphics g, int width, int height) {
            if (owner.getOrientation() == VERTICAL_SPLITTER) {
                int midX= width / 2;
                g.setColor(Decorations.getColor(Decorations.CONTROL_SH));
                g.drawLine(midX - 1, 0, midX - 1, height - 1);
                g.setColor(Decorations.getColor(Decorations.CONTROL_LT_HL));
                g.drawLine(midX, 0, midX, height - 1);
            } else {
                int midY= height / 2;
                g.setColor(Decorations.getColor(Decorations.CONTROL_SH));
                g.drawLine(0, midY - 1, width - 1, midY - 1);
                g.setColor(Decorations.getColor(Decorations.CONTROL_LT_HL));
                g.drawLine(0, midY, width - 1, midY);
            }
        }

        /**
         * Returns the fixed thickness (3) rather than the bounds width. Layout and size code use
         * it as the divider thickness in both orientations.
         */
        public int getWidth() {  return fDividerWidth;  }

        public void mousePressed(MouseEvent e) {
            // A press starts a drag only for button 1 with no modifier keys held, because the test
            // is an exact equality. It must also come before fExitTime, so the pointer is over the
            // divider or left it less than 250 ms ago.
            if ((e.getModifiers() == InputEvent.BUTTON1_MASK)
                   && ((e.getWhen( )) < fExitTime)) {
                int x= e.getX();
                int y= e.getY();
                // The point is moved to (0, 0) so mouseMoved sees a point inside the divider, sets
                // the resize cursor and reopens fExitTime. It is then restored so the real press
                // offset is recorded.
                e.translatePoint(-x, -y);
                mouseMoved(e);
                owner.fDragStrip.setCursor(getCursor());

                e.translatePoint(x, y);
                // The offset is where the divider was grabbed. mouseDragged subtracts it so that
                // same spot stays under the pointer.
                fOffset= e.getPoint();
            }
        }

        public void mouseDragged(MouseEvent e) {
            Point  point= e.getPoint();
            Point  ogPt= getLocation();

            // Drags are ignored after a release, because release sets fExitTime to 0, and after
            // the grace period past an exit.
            if (e.getWhen() > fExitTime) {
                return;
            }
            // If a drag arrives with no press recorded, it is treated as the press and the divider
            // does not move on this event.
            if (fOffset == null) {
                mousePressed(e);
                return;
            }
            int pos;
            if (owner.getOrientation() == VERTICAL_SPLITTER) {
                // Pointer position in the splitter's coordinates minus the grab offset. For
                // example, divider at 100, grabbed at 1 and dragged to 21 gives 21 + 100 - 1 =
                // 120, which setDividerLocation then clamps.
                pos= point.x + ogPt.x - fOffset.x;
            } else {
                pos= point.y + ogPt.y - fOffset.y;
            }

            owner.setDividerLocation(pos);
        }

        public void mouseClicked(MouseEvent e) {
        }

        public void mouseMoved(MouseEvent e) {
            Dimension size= getSize();
            Point     point= e.getPoint();

            // Outside the divider, both it and the drag strip go back to the default cursor, and
            // fExitTime is left unchanged.
            if ((point.x < 0) || (point.y < 0) || (point.x >= size.width)
                   || (point.y >= size.height)) {
                setCursor(Cursor.getDefaultCursor());
                owner.fDragStrip.setCursor(Cursor.getDefaultCursor());
                return;
            }
            fExitTime= Long.MAX_VALUE;
            if (owner.getOrientation() == VERTICAL_SPLITTER) {
                setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
            } else {
                setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
            }
        }

        public void mouseReleased(MouseEvent e) {
            // The offset is cleared first so enter and exit events resume cursor tracking.
            // fExitTime is zeroed after mouseMoved, which may have set it to Long.MAX_VALUE, so no
            // drag is accepted until the next press or entry.
            fOffset= null;
            mouseMoved(e);
            fExitTime= 0;
        }

        public void mouseEntered(MouseEvent e) {
            // While a drag is in progress (fOffset set), enter and exit must not disturb the
            // cursor or the drag window.
            if (fOffset == null) {
                mouseMoved(e);
                fExitTime= Long.MAX_VALUE;
            }
        }

        public void mouseExited(MouseEvent e) {
            if (fOffset == null) {
                mouseMoved(e);
                // Leaving the divider opens a 250 ms window in which a press or drag still counts
                // as hitting it.
                fExitTime= e.getWhen() + 250;
            }
        }
    }

    // Forwards mouse events to the Divider
    private static class DragStrip extends MWComponent {
        private MWSplitter owner;
        boolean            fVisible;

        public DragStrip(MWSplitter splitter) {
            this.owner= splitter;
            fVisible= true;
            enableEvents(AWTEvent.MOUSE_EVENT_MASK
                            | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        }

        public void processMouseEvent(MouseEvent e) {
            // Only presses and releases are forwarded, shifted by one pixel into the divider's
            // coordinates; clicks, entries and exits on the strip are dropped.
            if (e.getID() == MouseEvent.MOUSE_PRESSED
                   || e.getID() == MouseEvent.MOUSE_RELEASED) {
                if (owner.getOrientation() == VERTICAL_SPLITTER) {
                    e.translatePoint(-1, 0);
                } else {
                    e.translatePoint(0, -1);
                }

                owner.fDivider.processMouseEvent(e);
            }
        }

        protected void processMouseMotionEvent(MouseEvent e) {
            int off;

            // off is the position before the shift. A move is forwarded only when 0 < off <=
            // divider thickness, which is the part of the strip that overlaps the divider. Drags
            // are always forwarded.
            if (owner.getOrientation() == VERTICAL_SPLITTER) {
                off= e.getX();
                e.translatePoint(-1, 0);
            } else {
                off= e.getY();
                e.translatePoint(0, -1);
            }
            if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
                owner.fDivider.mouseDragged(e);
            } else
                if ((e.getID() == MouseEvent.MOUSE_MOVED) && (off > 0)
                       && (off <= owner.fDivider.getWidth())) {
                owner.fDivider.mouseMoved(e);
            }
        }

        /**
         * Visibility here is only the fVisible flag, which paint and Divider.setVisible toggle.
         */
        public boolean isVisible() {  return fVisible;  }

        public void setVisible(boolean visible) {  this.fVisible= visible;  }
    }

    private static class ComponentEventHandler extends ComponentAdapter {
        private MWSplitter owner;

        public void componentShown(ComponentEvent ce) {
            // Layout skips hidden panes, so a visibility change must trigger revalidation to give
            // the space to the other pane.
            owner.validate();
        }

        public void componentHidden(ComponentEvent ce) {
            owner.validate();
        }

        ComponentEventHandler(MWSplitter splitter) {
            this.owner= splitter;
        }
    }
}
