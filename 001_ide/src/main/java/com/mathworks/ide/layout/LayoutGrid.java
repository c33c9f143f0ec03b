package com.mathworks.ide.layout;

import com.mathworks.mwt.decorations.Decorations;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class shows and snapping objects to grids and guides.
 *
 */
final class LayoutGrid
{
    /** default grid width in pixels */
    static final int DEFAULT_GRID_WIDTH = 50;

    /** snapping tolerance */
    private static final int SNAP_TOL = 9;

    /** tolerance for hitting a guide */
    private static final int HIT_TOL = 2;
    
    /** true if grid snapping is on; false otherwise. */
    private boolean fSnapToGrid = false;

    /** true if grid is visible; false otherwise. */
    private boolean fShowGrid = true;

    /** true if guide are visible; false otherwise. */
    private boolean fShowGuides = true;

    /** the grid width in pixels. */
    private int fGridWidth = DEFAULT_GRID_WIDTH;

    /** A list of horizontal ruler guides. */
    private Vector fHGuideList = new Vector();

    /** A list of vertical ruler guides. */
    private Vector fVGuideList = new Vector();

    /** 
     * A list of listeners that are interested in any 
     * changes in the grid.
     */
    private Vector fTargets = new Vector(3);
    
    /**
     * Construct a LayoutGrid.
     */
    LayoutGrid()
    {}

    /**
     * Set the snap-to-grid property.
     * @param snap true turns snap to grid on, false off.  
     */
    void setSnapToGrid( boolean snap )
    {
        // Targets are told only when the flag actually changes, so setting the same value again
        // sends nothing. This is the only setter in the class that notifies targets.
        if( snap != fSnapToGrid )
        {
            // the value has changed
            fSnapToGrid = snap;
            notifyTargets();
        }
    }

    /**
     * Get the snap-to-grid property.
     * @return true if snap to grid is on, false otherwise.  */
    boolean getSnapToGrid()
    {
        return fSnapToGrid;
    }
    
    /**
     * Set the show grid property.
     * @param show true turns grid display on, false off.  
     */
    void setShowGrid( boolean show )
    {
        fShowGrid = show;
    }

    /**
     * Get the show-to-grid property.
     * @return true if show grid is on, false otherwise.  */
    boolean getShowGrid()
    {
        return fShowGrid;
    }

    /**
     * Set the show guides property.
     * @param show true turns the display of guides on, false off.
     */
    void setShowGuides( boolean show )
    {
        fShowGuides = show;
    }

    /**
     * Get the show guide property.
     * @return true if show guides is on, false otherwise.
     */
    boolean getShowGuides()
    {
        return fShowGuides;
    }

    /**
     * Set the grid width in pixels.
     * @param width the grid width in pixels.
     */
    void setGridWidth( int width )
    {
        // The width must be positive. It is a divisor in snapToGrid, getGridSnapRect and
        // paintGrid, and zero throws ArithmeticException there.
        fGridWidth = width;
    }

    /**
     * Get the grid width in pixels.
     * @return the grid with pixels.
     */
    int getGridWidth()
    {
        return fGridWidth;
    }

    /**
     * Snaps a point to the grid (when grid snapping is on)
     * and to the ruler guides.
     * @param point the point to snap.
     * @param xoff a dimension offset needed.
     * @param yoff a dimension offset needed.
     */
    void snapToGrid( Point point, int xoff, int yoff )
    {
        // Grid snapping moves a coordinate to the nearer grid line when it is within SNAP_TOL of
        // it; otherwise the coordinate is left unchanged. The offset is added only when a snap
        // happens.
        if( fSnapToGrid )
        {
            int xcoor = point.x / fGridWidth;   // the grid coordinate
            int ycoor = point.y / fGridWidth;   // the grid coordinate
            // With grid 50: x 107 gives xcoor 2 and xdisp 7, so it snaps to 100 + xoff. x 143
            // gives xdisp 43 and 50 - 43 = 7, so it snaps to 150 + xoff. x 125 is left alone.
            int xdisp = point.x - ( xcoor * fGridWidth ); // distance to top-left corner
            int ydisp = point.y - ( ycoor * fGridWidth ); // distance to top-left corner

            // snap to the Left or Right side
            if( xdisp < SNAP_TOL )
            {
                point.x = (xcoor * fGridWidth) + xoff;
            }
            else if( (fGridWidth - xdisp) < SNAP_TOL )
            {
                point.x = ( (xcoor+1) * fGridWidth ) + xoff;
            }

            // snap Top or Bottom
            if( ydisp < SNAP_TOL )
            {
                point.y = (ycoor * fGridWidth) + yoff;
            }
            else if( (fGridWidth - ydisp) < SNAP_TOL )
            {
                point.y = ((ycoor+1) * fGridWidth) + yoff;
            }
        }

        // snap to the Horizontal Guides
        Enumeration ee = fHGuideList.elements();
        // Guides run after the grid and even when fSnapToGrid is off, so a guide in range
        // overrides a grid snap. Distance is measured from the already snapped y, offset included.
        // With several guides in range, the last one in the list wins.
        while( ee.hasMoreElements() )
        {
            RulerGuide rg = (RulerGuide) ee.nextElement();
            if( Math.abs( rg.getLocation() - point.y ) < SNAP_TOL )
            {
                point.y = rg.getLocation() + yoff;
            }
        }

        // snap to Vertical Guides
        ee = fVGuideList.elements();
        // Same rule for x against the vertical guides.
        while( ee.hasMoreElements() )
        {
            RulerGuide rg = (RulerGuide) ee.nextElement();
            if( Math.abs( rg.getLocation() - point.x ) < SNAP_TOL )
            {
                point.x = rg.getLocation() + xoff;
            }
        }
    }

    /**
     * Snaps a rectangle in the interior of the layout area to the grid.
     * If a match is found, the method returns a
     * non-zero point representing a translation offset in x,y. If
     * no match is found, (0,0) is returned.
     *
     * @param r the resize rectangle (bounding rectangle of an object)
     * @param width width of the LayoutArea.
     * @param height the height of the LayoutArea.
     * @return new Point(x,y); if no match, (0,0).
     */
    Point getGridSnapRect( Rectangle r, int width, int height )
    {
        // offset stays (0,0) when no edge is within SNAP_TOL of a line. It is a translation, not a
        // new position. An edge lying exactly on a line counts as no match.
        Point offset = new Point(0,0);
        int dpp;

        // number of grid lines in each direction
        int k = width / fGridWidth;
        int l = height / fGridWidth;

        // Lines run from 0 to k * fGridWidth inclusive. A width of 230 with grid 50 gives k = 4
        // and lines 0 to 200.
        for( int i = 0; i <= k; i++ )
        {
            int gridx = i * fGridWidth;

            // test the left side --------------------------
            dpp = r.x - gridx;
            if( dpp > 0 )
            {
                // to the right of LHS (positive)
                if( dpp <= SNAP_TOL )
                {
                    // Left edge 53 near line 50 gives dpp 3, so the rectangle moves left by 3.
                    offset.x = -1 * dpp;
                }
            }
            else
            {
                // to the left of LHS (negative or zero)
                dpp = gridx - r.x;
                // A shift to the right is accepted only if the right edge stays within width.
                if( ( dpp <= SNAP_TOL ) &&
                    ( (dpp + r.x + r.width) <= width ) )
                {
                    offset.x = dpp;
                }
            }
            // check if snap has already been moved
            if( offset.x != 0 )
            {
                // Once offset.x is non-zero, every later line skips the right-edge test. A later
                // left-edge match can still overwrite it.
                continue;   // on the LHS, no need to look on the RHS
            }

            // test the right side --------------------------
            dpp = (r.x + r.width) - gridx;
            if( dpp > 0 )
            {
                // to the right of RHS (positive)
                if( dpp <= SNAP_TOL )
                {
                    // The +1 is there because r.x + r.width is one past the last pixel column.
                    // Right edge 153 and line 150 give dpp 3 and offset -2, which puts the last
                    // column on 150.
                    offset.x = -1 * dpp + 1;
                }
            }
            else
            {
                // to the left of RHS (negative or zero)
                dpp = gridx - (r.x + r.width);
                if( (dpp <= SNAP_TOL) )
                {
                    // Right edge 147 and line 150 give dpp 3 and offset 4, so the last column
                    // lands on 150. This shift is accepted without a width check.
                    offset.x = dpp + 1;
                }
            }

        }   // loop over x

        // Same scheme vertically, against lines 0 to l * fGridWidth.
        for( int i = 0; i <= l; i++ )
        {
            int gridy = i * fGridWidth;

            // test the Top edge -------------------------------
            dpp = r.y - gridy;
            if( dpp > 0 )
            {
                // below the top (positive)
                if( dpp <= SNAP_TOL )
                {
                    offset.y = -1 * dpp;
                }
            }
            else
            {
                // above the top (negative or zero)
                dpp = gridy - r.y;
                // The shift is accepted only while r.y + r.height + dpp is at most height + 1, one
                // pixel looser than the horizontal check.
                if( (dpp <= SNAP_TOL) &&
                    ((dpp-1 + r.y + r.height) <= height) )
                {
                    offset.y = dpp;
                }
            }
            if( offset.y != 0 )
            {
                continue;   // on the top, no need to look on the bottom
            }

            // test the bottom edge -----------------------------    
            dpp = (r.y + r.height) - gridy;
            if( dpp > 0 )
            {
                // below the bottom (positive)
                if( dpp <= SNAP_TOL )
                {
                    // The +1 works as for the right edge, so the last pixel row lands on the line.
                    offset.y = -1 * dpp + 1;
                }
            }
            else
            {
                // above the bottom (negative or zero)
                dpp = gridy - (r.y + r.height);
                if( dpp <= SNAP_TOL )
                {
                    offset.y = dpp + 1;
                }
            }
        }

        return offset;
    }

    /**
     * Snaps a rectangle in the interior of the layout area to any Guide.
     * The method returns the translation offset in x,y, or (0,0)
     * if no match is found.
     *
     * @param r the resize rectangle.
     * @param width width of the LayoutArea.
     * @param height the height of the LayoutArea.
     * @return the translation offset.
     */
    Point getGuideSnapRect( Rectangle r, int width, int height )
    {
        Rectangle trect = new Rectangle(0,0,0,0);
        Point offset = new Point(0,0);
        trect.x = r.x;
        trect.y = r.y;
        trect.width = r.width;
        trect.height = r.height;

        // horizontal guides
        Enumeration ee = fHGuideList.elements();
        // Same edge tests as getGridSnapRect, but against each guide location instead of grid
        // lines. A later guide can overwrite an earlier match.
        while( ee.hasMoreElements() )
        {
            RulerGuide rg = (RulerGuide) ee.nextElement();
            int loc = rg.getLocation();
            int dpp;

            // test the top side ---------------------------------------   
            dpp = r.y - loc;
            if( dpp > 0 )
            {
                // below loc (positive)
                if( dpp <= SNAP_TOL )
                {
                    offset.y = -1 * dpp;
                }
            }
            else
            {
                // above loc (negative or zero)
                dpp = loc - r.y;
                if( ( dpp <= SNAP_TOL ) &&
                    ( (dpp + r.y + r.height) <= height ))
                {
                    offset.y = dpp;
                }
            }
            if( offset.y != 0 )
            {
                continue;   // on the top, no need to look on the bottom
            }

            // test the bottom side --------------------------------------     
            dpp = (r.y + r.height) - loc;
            // Pulling the rectangle up by the bottom edge is allowed only while r.y - dpp stays
            // positive.
            if( dpp > 0 )
            {
                // below loc (positive)
                if( dpp <= SNAP_TOL && (r.y - dpp) > 0 )
                {
                    offset.y = -1 * dpp + 1;
                }
            }
            else
            {
                // above loc (negative or zero)
                dpp = loc - (r.y + r.height);
                if( dpp <= SNAP_TOL )
                {
                    offset.y = dpp + 1;
                }
            }

        }

        // Vertical guides
        ee = fVGuideList.elements();
        while( ee.hasMoreElements() )
        {
            RulerGuide rg = (RulerGuide) ee.nextElement();
            int loc = rg.getLocation();
            int dpp;

            // test the left side ---------------------------------
            dpp = r.x - loc;
            if( dpp > 0 )
            {
                // to the right of loc (positive)
                if( dpp <= SNAP_TOL )
                {
                    offset.x = -1 * dpp;
                }
            }
            else
            {
                // to the left of loc (negative or zero)
                dpp = loc - r.x;
                if( ( dpp <= SNAP_TOL ) &&
                    ( (dpp + r.x + r.width) <= width ) )
                {
                    offset.x = dpp;
                }
            }
            if( offset.x != 0 )
            {
                continue;   // on the left, no need to look on the right
            }

            // test the right side ----------------------------------      
            dpp = (r.x + r.width) - loc;
            // Pulling left by the right edge is allowed only while r.x - dpp stays positive.
            if( dpp > 0 )
            {
                // to the right loc (positive)
                if( dpp <= SNAP_TOL && (r.x - dpp) > 0 )
                {
                    offset.x = -1 * dpp + 1;
                }
            }
            else
            {
                // to the left of loc (negative or zero)
                dpp = loc - (r.x + r.width);
                if( dpp <= SNAP_TOL )
                {
                    offset.x = dpp + 1;
                }
            }
        }

        trect.translate( offset.x, offset.y );
        return offset;
    }
    
    /**
     * Paint the grid and ruler guides.
     * @param g the current graphics context.
     */
    void paintGrid( Graphics g )
    {
        // NOTE: It is assumed that the clip rectangle matches the
        // bounds of the LayoutArea.
        Rectangle clip = g.getClipBounds();
        Color gridColor = Decorations.getColor( 9 );
        Color guideColor = java.awt.Color.blue;
        int inx;

        // draw the grid
        if( fShowGrid )
        {
            g.setColor( gridColor );
            // Drawing starts at the last grid line at or before the clip top. For example, clip.y
            // 120 with grid 50 starts at 100, so partial repaints line up with lines drawn
            // earlier.
            for( int i = (clip.y / fGridWidth)*fGridWidth; 
                 i < (clip.y + clip.height); i+=fGridWidth )
            {
                g.drawLine( clip.x, i, clip.x+clip.width, i );
            }

            for( inx = (clip.x / fGridWidth)*fGridWidth; 
                 inx < (clip.x + clip.width); inx+=fGridWidth )
            {
                g.drawLine( inx, clip.y, inx, clip.y + clip.height );
            }
        }

        // draw guide
        if( fShowGuides )
        {
            g.setColor( guideColor );
            Enumeration ee = fHGuideList.elements();
            while( ee.hasMoreElements() )
            {
                RulerGuide rg = (RulerGuide) ee.nextElement();
                inx = rg.getLocation();
                // Guides are drawn across the whole clip, even when their location lies outside
                // it.
                g.drawLine( clip.x, inx, clip.x + clip.width, inx );
            }

            ee = fVGuideList.elements();
            while( ee.hasMoreElements() )
            {
                RulerGuide rg = (RulerGuide) ee.nextElement();
                inx = rg.getLocation();
                g.drawLine( inx, clip.y, inx, clip.y + clip.height );
            }
        }
    }

    /**
     * Add a new ruler guide
     * @param rg the new ruler guide
     */
    void addGuide( RulerGuide rg )
    {
        // orientation 1 is horizontal
        if( rg.getOrientation() == 1 )
        {
            // Any orientation other than 1 is stored as vertical. There is no duplicate check, so
            // a guide added twice is snapped to and painted twice.
            fHGuideList.addElement(rg);
        }
        else
        {
            fVGuideList.addElement(rg);
        }
    }

    /**
     * Remove a ruler guide.
     * @param rg the ruler guide to remove.
     */
    void removeGuide( RulerGuide rg )
    {
        // orientation 1 is horizontal
        if( rg.getOrientation() == 1 )
        {
            // removeElement drops only the first equal entry. The guide's orientation must still
            // match the one it was added with, or the wrong list is searched.
            fHGuideList.removeElement(rg);
        }
        else
        {
            fVGuideList.removeElement(rg);
        }
    }

    /**
     * Find the guide near the point.
     * @param mp the mouse point to check.
     * @return a RulerGuide if any are found near the mouse point.
     */
    RulerGuide findGuide( Point mp )
    {
        // Hidden guides cannot be picked, and null is returned. Horizontal guides are tested
        // first, so where two guides cross near the point the horizontal one wins. The band is
        // inclusive: mouse y 100 hits guides at 98 to 102.
        if( fShowGuides )
        {
            Enumeration ee = fHGuideList.elements();
            while( ee.hasMoreElements() )
            {
                RulerGuide rg = (RulerGuide) ee.nextElement();
                if( ( rg.getLocation() >= (mp.y - HIT_TOL ) ) &&
                    ( rg.getLocation() <= (mp.y + HIT_TOL ) ) )
                {
                    return rg;
                }
            }

            ee = fVGuideList.elements();
            while( ee.hasMoreElements() )
            {
                RulerGuide rg = (RulerGuide) ee.nextElement();
                if( ( rg.getLocation() >= (mp.x - HIT_TOL ) ) &&
                    ( rg.getLocation() <= (mp.x + HIT_TOL ) ) )
                {
                    return rg;
                } 
            }
        }
        return null;
    }

    /**
     * Add an LayoutGridTarget to the list of targets that
     * are interested in any change made in the LayoutGrid.
     * @param target the LayoutGridTarget to add.
     */
    void addLayoutGridTarget( LayoutGridTarget target )
    {
        // There is no duplicate check, so a target added twice is notified twice.
        fTargets.addElement( target );
    }
    
    /**
     * Remove an LayoutGridTarget from the list of targets.
     * @param target the LayoutGridTarget to remove.
     */
    void removeLayoutGridTarget( LayoutGridTarget target )
    {
        fTargets.removeElement( target );
    }
    
    /**
     * Notify the targets of any change in the grid parameters.
     */
    void notifyTargets()
    {
        if( !fTargets.isEmpty() )
        {
            // Only the snap flag is passed. Changes to width or visibility never reach targets.
            Enumeration ee = fTargets.elements();
            while( ee.hasMoreElements() )
            {
                ( (LayoutGridTarget) ee.nextElement()).snapToGridChanged( fSnapToGrid );            
            }
        }
    }
    
}
