package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.Offscreen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Enumeration;
import java.util.Vector;

/**
   The scroll panel contains a component that is scrolled with a
   horizontal and a vertical scroll bar.
*/
public class MWScrollPanel extends Container implements MWLightweight {
    /**
     * The scroller is both the view area and the first scroll target, so it moves with every
     * location change.
     */
    private Scroller fScroller;
    private MWScrollbar fHorizontalScrollbar;
    private MWScrollbar fVerticalScrollbar;

    private class SetHorizLoc implements AdjustmentListener {
        public void adjustmentValueChanged(AdjustmentEvent e)
        {
            setHorizLoc(e.getValue());
        }
    }

    private class SetVertLoc implements AdjustmentListener {
        public void adjustmentValueChanged(AdjustmentEvent e)
        {
            setVertLoc(e.getValue());
        }
    }

    /**
     * Rechecks sizes when the scrolled component is resized, so the bar ranges follow it.
     */
    private static class ComponentResized extends ComponentAdapter {
        private MWScrollPanel scrollPanel;

        public void componentResized(ComponentEvent e)
        {
            scrollPanel.checkScroller();
        }

        ComponentResized(MWScrollPanel panel)
        {
            scrollPanel = panel;
        }
    }

    // Objects to notify when the panel is scrolled.
    private Vector fScrollTargets = new Vector(1);

    // The last position that was sent
    private int fHLoc;
    /**
     * Both start at 0. They are changed only through the setters, or by clamping after a resize.
     */
    private int fVLoc;

    // Insets.  2 for a padded side, 0 otherwise.
    private int fTop = 2;
    private int fLeft = 2;
    private int fBottom = 2;
    private int fRight = 2;

    /**
       The constructor installs a scrolling capability with horizontal
       and vertical scroll bars.

     * @param pComponent the component to be scrolled.
     * @param pSmart whether the scrolled component is painted through an
     * offscreen buffer.
     */
    public MWScrollPanel(Component pComponent, boolean pSmart)
    {
        setLayout(new MWScrollLayout());
        fScroller = new Scroller(pComponent, pSmart);
        // Registering sends the current location, (0,0), so the component starts at the scroller's
        // origin.
        addScrollTarget(fScroller);

        pComponent.addComponentListener(new ComponentResized(this));

        fHorizontalScrollbar = new MWScrollbar(MWScrollbar.HORIZONTAL, 0, 0, 0, 0);
        fHorizontalScrollbar.setUnitIncrement(10);
        fHorizontalScrollbar.addAdjustmentListener(new SetHorizLoc());

        fVerticalScrollbar = new MWScrollbar(MWScrollbar.VERTICAL, 0, 0, 0, 0);
        fVerticalScrollbar.setUnitIncrement(10);
        fVerticalScrollbar.addAdjustmentListener(new SetVertLoc());

        add(fScroller, MWScrollLayout.CENTER);
        add(fHorizontalScrollbar, MWScrollLayout.HORIZONTAL);
        add(fVerticalScrollbar, MWScrollLayout.VERTICAL);
        // Fills the corner between the two scroll bars.
        add(new MWCanvas(), MWScrollLayout.SOUTHEAST);
    }

    /**
       The constructor installs a scrolling capability with horizontal
       and vertical scroll bars, using offscreen buffering.
     * @param pComponent the component to be scrolled.
     */
    public MWScrollPanel(Component pComponent)
    {
        this(pComponent, true);
    }

    public Insets getInsets()
    {
        return new Insets(fTop, fLeft, fBottom, fRight);
    }

    public void paint(Graphics g)
    {
        // Bar ranges are refreshed before children paint, so a size change is picked up at the
        // latest by the next paint.
        checkScroller();
        super.paint(g);

        if (fTop != 0 || fLeft != 0 || fBottom != 0 || fRight != 0) {
            Dimension size = getSize();
            // The frame starts 2 pixels outside the padded area. On an unpadded side it falls
            // outside the panel and is not seen. With all sides padded and a 200x150 panel, the
            // frame covers (0,0) to 200x150.
            Decorations.drawBevelFrame(g,
                    fLeft-2, fTop-2,
                    size.width - fLeft - fRight + 4,
                    size.height - fTop - fBottom + 4 );
        }
    }

    /**
       Choose whether the panel will have padding space or not around
       the full scroller in each direction.

     * @param pNorth is the top padded?
     * @param pWest is the left padded?
     * @param pSouth is the bottom padded?
     * @param pEast is the right padded?
     */
    public void setInsets( boolean pNorth,
    boolean pWest,
    boolean pSouth,
    boolean pEast )
    {
        // Only the stored insets change here. The new layout and frame show after the next layout
        // and repaint.
        fTop = pNorth ? 2 : 0;
        fLeft = pWest ? 2 : 0;
        fBottom = pSouth ? 2 : 0;
        fRight = pEast ? 2 : 0;
    }

    public boolean isOpaque()
    {
        return true;
    }

    public void setOpaque( boolean pOpaque )
    {
        // Doesn't do squat.  We're *always* opaque.
    }

    /**
       Add a target to notify whenever the panel is scrolled to a new location.

     * @param pTarget is the object to notify.
     */
    public void addScrollTarget(MWScrollTarget pTarget)
    {
        fScrollTargets.addElement(pTarget);
        // A target added later is brought straight to the current location. Adding the same target
        // twice means it is notified twice.
        pTarget.scrollTo(fHLoc, fVLoc);
    }

    /**
       Remove a scroll target.

     * @param pTarget is the target object to remove.
     */
    public void removeScrollTarget(MWScrollTarget pTarget)
    {
        // Removes only the first occurrence.
        fScrollTargets.removeElement(pTarget);
    }

    /**
       Scroll to a new horizontal location without changing the vertical
       location.

     * @param pHLoc a horizontal (x) location.
     * Valid values are determined by the dimension of the
     * target component and the size of the aperture viewing it.
     */
    public void setHorizLoc(int pHLoc)
    {
        // The value is stored and sent as given. The scroll bar is not moved here.
        fHLoc = pHLoc;
        notifyTargets();
    }

    /**
       Get the panel's horizontal (x) location.

     * @return the x location.
     */
    public final int getHorizLoc()
    {
        return fHLoc;
    }

    /**
       Scroll to a new vertical location without changing the horizontal
       location.

     * @param pVLoc a vertical (y) location.
     * Valid values are determined by the dimension of the
     * target component and the size of the aperture viewing it.
     */
    public void setVertLoc(int pVLoc)
    {
        fVLoc = pVLoc;
        notifyTargets();
    }

    /**
       Get the panel's vertical (y) location.

     * @return the y location.
     */
    public final int getVertLoc()
    {
        return fVLoc;
    }

    /**
       Scroll to a new location in both the horizontal and vertical.

     * @param pHLoc is the horizontal location.
     * @param pVLoc is the vertical location.
     */
    public void setLoc( int pHLoc, int pVLoc )
    {
        fHLoc = pHLoc;
        fVLoc = pVLoc;
        notifyTargets();
    }

    /**
       Obtain the locations and size of the viewing window on the component.

     * @return the viewing window on the scroll component.
     */
    public final Rectangle getAperture( )
    {
        // The size is the one recorded by the last size check, so it can lag a resize until the
        // next paint or component resize.
        return new Rectangle(fHLoc, fVLoc,
                fScroller.getScrollerWidth(), fScroller.getScrollerHeight());
    }

    /**
       Send the current location to every scroll target.
     */
    private void notifyTargets()
    {
        Enumeration enumeration = fScrollTargets.elements();
        while (enumeration.hasMoreElements()) {
            MWScrollTarget t = (MWScrollTarget) enumeration.nextElement();
            t.scrollTo(fHLoc, fVLoc);
        }
    }

    /**
       Update the scroll bar ranges after a size change and clamp the location.
     */
    private void scrollerResized()
    {
        int maxXLoc, maxYLoc, curXLoc, curYLoc;

        curXLoc = fHLoc;
        curYLoc = fVLoc;

        // Adjust the scroll bars that depend on the new size.
        if (fHorizontalScrollbar != null) {

            // The furthest location leaves the component's far edge at the aperture's edge, and is
            // never negative. A component 500 wide in an aperture 200 wide gives 300.
            maxXLoc = fScroller.getComponentWidth() - fScroller.getScrollerWidth();
            if (maxXLoc < 0) {
                maxXLoc = 0;
            }

            // Clamps the bar's own value, not fHLoc, since the bar is what the user moves.
            curXLoc = fHorizontalScrollbar.getValue();
            if (curXLoc > maxXLoc) {
                curXLoc = maxXLoc;
            }

            // A page step is the aperture less one unit step. With an aperture of 200 and a unit
            // of 10, a page moves 190 and keeps 10 pixels in view.
            fHorizontalScrollbar.setBlockIncrement(fScroller.getScrollerWidth() - fHorizontalScrollbar.getUnitIncrement());
            fHorizontalScrollbar.setValues(curXLoc, fScroller.getScrollerWidth(), 0, maxXLoc);
        }

        if (fVerticalScrollbar != null) {

            maxYLoc = fScroller.getComponentHeight() - fScroller.getScrollerHeight();
            if (maxYLoc < 0) {
                maxYLoc = 0;
            }

            curYLoc = fVerticalScrollbar.getValue();
            if (curYLoc > maxYLoc) {
                curYLoc = maxYLoc;
            }

            fVerticalScrollbar.setBlockIncrement(fScroller.getScrollerHeight() - fVerticalScrollbar.getUnitIncrement());
            fVerticalScrollbar.setValues(curYLoc, fScroller.getScrollerHeight(), 0, maxYLoc);
        }

        // Targets hear of the new location only when clamping or the bars changed it.
        if (curXLoc != fHLoc || curYLoc != fVLoc) {
            fHLoc = curXLoc;
            fVLoc = curYLoc;
            notifyTargets();
        }
    }

    private void checkScroller()
    {
        if (fScroller.sizeChanged())
            scrollerResized();
    }

    // The scroller is a sub panel that holds the scrolled component,
    // optionally painting it through an offscreen buffer.

    private static class Scroller extends Container implements MWScrollTarget {
        private int fScrollerWidth;
        private int fScrollerHeight;
        private Component fComponent;
        private int fComponentX;
        private int fComponentY;
        private int fComponentWidth;
        private int fComponentHeight;
        private boolean fUseOffscreen;
        private Offscreen fOffscreen;

        Scroller(Component pComponent, boolean pSmart)
        {
            // With no layout manager, the component is placed only by scrollTo and sized only by
            // sizeChanged.
            setLayout(null);
            fComponent = pComponent;
            add(fComponent);

            if (pSmart) {
                // Paint through an offscreen buffer when requested.
                fOffscreen = new Offscreen(this);
                fUseOffscreen = true;
            }
        }

        public void paint(Graphics pGraphics)
        {
            Graphics g = fUseOffscreen ? fOffscreen.startRender(pGraphics) : pGraphics;
            // Without graphics from the offscreen buffer, nothing is painted this pass.
            if (g == null) {
                return;
            }

            if (fUseOffscreen) {
                // Only the buffer needs clearing, since its old content would otherwise show
                // through.
                eraseBackground(g);
            }
            super.paint(g);
            erasePadding(g);

            if (fUseOffscreen) {
                fOffscreen.finishRender(pGraphics);
            }
        }

        public Dimension getPreferredSize()
        {
            // Let the width and height be taken directly from the scrolling component.
            return fComponent.getPreferredSize();
        }

        public void scrollTo(int pXLoc, int pYLoc)
        {
            // The component is moved to the negated location so the scrolled part shows at the
            // scroller's origin.
            fComponentX = -pXLoc;
            fComponentY = -pYLoc;
            fComponent.setLocation(fComponentX, fComponentY);
        }

        final int getScrollerWidth()
        {
            return fScrollerWidth;
        }

        final int getScrollerHeight()
        {
            return fScrollerHeight;
        }

        final int getComponentWidth()
        {
            return fComponentWidth;
        }

        final int getComponentHeight()
        {
            return fComponentHeight;
        }

        /**
         * Compares the scroller's actual size and the component's preferred size with the recorded
         * ones. On any difference it records them and resizes the component to its preferred size.
         * The first call returns true unless all sizes are 0.
         */
        boolean sizeChanged()
        {
            Dimension size = getSize();
            Dimension componentSize = fComponent.getPreferredSize();

            if (size.width == fScrollerWidth && size.height == fScrollerHeight &&
                    componentSize.width == fComponentWidth && componentSize.height == fComponentHeight) {
                return false;
            } else {
                fScrollerWidth = size.width;
                fScrollerHeight = size.height;
                fComponentWidth = componentSize.width;
                fComponentHeight = componentSize.height;
                fComponent.setSize(fComponentWidth, fComponentHeight);
                return true;
            }
        }

        private void eraseBackground(Graphics pG)
        {
            if (fComponent != null) {
                pG.setColor(getBackground());
                pG.fillRect(0, 0, fScrollerWidth, fScrollerHeight);
            }
        }

        /**
         * Fills the strips right of and below the component's extent in dark gray. The bottom
         * strip stops where the right strip starts.
         */
        private void erasePadding(Graphics pG)
        {
            if (fComponent != null) {
                if (fComponentWidth + fComponentX < fScrollerWidth) {
                    pG.setColor(Color.darkGray);
                    pG.fillRect(fComponentWidth + fComponentX, 0, fScrollerWidth - fComponentWidth - fComponentX, fScrollerHeight);
                }

                if (fComponentHeight + fComponentY < fScrollerHeight) {
                    pG.setColor(Color.darkGray);

                    int width;
                    if (fComponentWidth + fComponentX < fScrollerWidth) {
                        width = fComponentWidth + fComponentX;
                    } else {
                        width = fScrollerWidth;
                    }

                    pG.fillRect(0, fComponentHeight + fComponentY ,
                            width, fScrollerHeight - fComponentHeight - fComponentY);
                }
            } else {
                pG.setColor(Color.darkGray);
                pG.fillRect(0, 0, fScrollerWidth, fScrollerHeight);
            }
        }
    }
}
