package com.mathworks.ide.layout;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.services.Prefs;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Grid and guide settings for the layout area. Snap, show and width settings are read from Prefs
 * and written back to them. Grid targets are told only about snap changes.
 */
final class LayoutGrid
{
    static final int DEFAULT_GRID_WIDTH = 50;
    
    /**
     * A point closer than this to a grid line or guide is pulled onto it. snapToGrid requires
     * strictly less, while the rectangle methods also accept equal.
     */
    private static final int SNAP_TOL = 9;
    /**
     * findGuide accepts a guide within plus or minus this, so guides at 98 to 102 match a point at
     * 100.
     */
    private static final int HIT_TOL = 2;  // In both x and y direction

    static final String SNAPTOGRID  = "LayoutSnapToGrid";
    static final String SHOWGRID   =  "LayoutShowGrid";
    static final String SHOWGUIDES  = "LayoutShowGuides";
    static final String GRIDWIDTH   = "LayoutGridWidth";

    private boolean fSnapToGrid = Prefs.getBooleanPref(SNAPTOGRID, true);
    private boolean fShowGrid   = Prefs.getBooleanPref(SHOWGRID, true);
    private boolean fShowGuides = Prefs.getBooleanPref(SHOWGUIDES, true);
    
    /**
     * Every snap and paint step divides by fGridWidth, so it must stay positive.
     */
    private int     fGridWidth  = Prefs.getIntegerPref(GRIDWIDTH, DEFAULT_GRID_WIDTH);  

    private Vector  fHGuideList = new Vector();
    private Vector  fVGuideList = new Vector();

    private Vector  fTargets    = new Vector(3); 

    LayoutGrid()
    {
        super();
    }
    
    /**
     * Prefs are written only on a real change, and this is the only setter that notifies targets.
     */
    void setSnapToGrid(boolean snapToGrid)
    {
        if (snapToGrid != fSnapToGrid)
        {
            fSnapToGrid = snapToGrid;
            Prefs.setBooleanPref(SNAPTOGRID, fSnapToGrid);
            notifyTargets();
        }
    }

    boolean getSnapToGrid()
    {
        return fSnapToGrid;
    }

    /**
     * No notification is sent; callers repaint the layout area themselves.
     */
    void setShowGrid(boolean showGrid)
    {
        if (fShowGrid != showGrid)
        {
            fShowGrid = showGrid;
            Prefs.setBooleanPref(SHOWGRID, fShowGrid);
        }
    }
    
    boolean getShowGrid()
    {
        return fShowGrid;
    }
    
    void setShowGuides(boolean showGuides)
    {
        if (fShowGuides != showGuides)
        {
            fShowGuides = showGuides;
            Prefs.setBooleanPref(SHOWGUIDES, fShowGuides);
        }
    }
    
    boolean getShowGuides()
    {
        return fShowGuides;
    }
    
    void setGridWidth(int width)
    {
        if (fGridWidth != width)
        {
            fGridWidth = width;
            Prefs.setIntegerPref(GRIDWIDTH, fGridWidth);
        }
    }
    
    int getGridWidth()
    {
        return fGridWidth;
    }
    
    /**
     * Moves pnt in place. With width 50 and tolerance 9, x = 107 (remainder 7) becomes 100 + xOff,
     * x = 145 (5 short of the next line) becomes 150 + xOff, and x = 125 stays. The offsets are
     * added only when a coordinate snaps.
     */
    void snapToGrid(Point pnt, int xOff, int yOff)
    {
        if (fSnapToGrid)
        {
            int x = pnt.x / fGridWidth;
            int y = pnt.y / fGridWidth;
            int xRem = pnt.x - x * fGridWidth;
            int yRem = pnt.y - y * fGridWidth;

            if (xRem < SNAP_TOL)
            {
                pnt.x = x * fGridWidth + xOff;
            }
            else if (fGridWidth - xRem < SNAP_TOL)
            {
                pnt.x = (x + 1) * fGridWidth + xOff;
            }

            if (yRem < SNAP_TOL)
            {
                pnt.y = y * fGridWidth + yOff;
            }
            else if (fGridWidth - yRem < SNAP_TOL)
            {
                pnt.y = (y + 1) * fGridWidth + yOff;
            }
        }

        // Guides snap even when grid snapping is off and when guides are hidden. They are checked
        // after the grid, so a near guide overrides the grid result, and a later guide in the list
        // overrides an earlier one.
        Enumeration hEnum = fHGuideList.elements(); 
        while (hEnum.hasMoreElements())
        {
            RulerGuide rg = (RulerGuide) hEnum.nextElement();
            if (Math.abs(rg.getLocation() - pnt.y) < SNAP_TOL)
            {
                pnt.y = rg.getLocation() + yOff;
            }
        }

        Enumeration vEnum = fVGuideList.elements(); 
        while (vEnum.hasMoreElements())
        {
            RulerGuide rg = (RulerGuide) vEnum.nextElement();
            if (Math.abs(rg.getLocation() - pnt.x) < SNAP_TOL)
            {
                pnt.x = rg.getLocation() + xOff;
            }
        }
    }

    //  Method getGridSnapRect 

    // This method is used to determine how much to adjust a bounds
    //  in order to fit the grid.  This bounds may be adjusted either
    //  by the left and/or top edge or the bottom or right edge
    //   Snap the bounds to the grid if possible.  If changes to
    //   Bounds are made, recalculate the Bounds and return them.

    //  @param rect           The Rectangle to move to the grid
    //  @param xMax           The maximum x value of any Grid
    //  @param yMax           The maximum y value of any Grid
    //  @return               A Point that represents the offset amount
    //                        for the Rectangle

    Point getGridSnapRect(Rectangle rect, int xMax, int yMax)
    {
        // Returns the offset to apply; rect itself is not changed. A later grid line that also
        // matches overwrites the offset.
        Point offSet = new Point (0,0);

        // Compare the Grids with the select bounds, if close
        //  move the bounds into place, and, if necessary alter the size
        //  and redraw 

        // First Calculations for the X or Width/Right values 
        int maxXGrids = xMax / fGridWidth;
        // The bound is inclusive, so the line at maxXGrids * fGridWidth is tested too.
        for (int index = 0; index <= maxXGrids; index++)
        {
            // Convert Grid to location
            int location = index * fGridWidth;
     
            // Left Position of the Bounds
            int posX = rect.x - location;
            if (posX > 0)
            { 
                if (posX <= SNAP_TOL)
                {
                    offSet.x = (posX * -1);
                }
            }
            else
            { 
                posX = location - rect.x;
                if (posX <= SNAP_TOL)
                {
                    // If I were to move this left, would it be outside
                    //  the containers bounds
                    if ((posX + rect.x + rect.width) <= xMax)
                    {
                        offSet.x = posX;
                    }
                }
            }

            // Right Position of the Bounds
            if (offSet.x == 0)
            {
                // The right edge is tried only when the left edge gave no offset.
                posX = (rect.x + rect.width ) - location;
                if (posX > 0)
                {
                    if (posX <= SNAP_TOL)
                    {
                        // The same +1 rule applies when moving left: a right edge of 53 gives an
                        // offset of -2, which puts the last column on 50.
                        offSet.x = (posX * -1 ) + 1;
                    }
                }
                else
                { 
                    posX = location - (rect.x + rect.width);
                    if (posX <= SNAP_TOL)
                    {
                        // The +1 is needed because rect.x + rect.width is one past the last
                        // column. With width 50, x = 20 and width 27, the edge at 47 is 3 short of
                        // 50, so the offset is 4 and the last column lands on 50.
                        offSet.x = posX + 1;
                    }
                }
            }
        }
                                                        
        // Now Calculations for the Y or Height/Bottom values
        int maxYGrids = yMax / fGridWidth;
        // Same rules as the x pass, applied to the top and bottom edges.
        for (int index = 0; index <= maxYGrids; index++)
        {
            // Convert Grid to location
            int location = index * fGridWidth;
     
            // Top Position of the Bounds
            int posY = rect.y - location;
            if (posY > 0)
            { 
                if (posY <= SNAP_TOL)
                {
                    offSet.y = (posY * -1);
                }
            }
            else
            { 
                posY = location - rect.y;
                if (posY <= SNAP_TOL)
                {
                    // If I were to move this up, would it be outside
                    //  the containers bounds
                    if ((posY + rect.y + rect.height) <= yMax)
                    {
                        offSet.y = posY;
                    }
                }
            }

            // Bottom Position of the Bounds
            if (offSet.y == 0)
            {
                posY = (rect.y + rect.height ) - location;
                if (posY > 0)
                {
                    if (posY <= SNAP_TOL)
                    {
                        offSet.y = (posY * -1 ) + 1;
                    }
                }
                else
                { 
                    posY = location - (rect.y + rect.height);
                    if (posY <= SNAP_TOL)
                    {
                        offSet.y = posY + 1;
                    }
                }
            }
        }
        return offSet;
    }

    //  Method getGuideSnapRect 

    // This method is used to determine how much to adjust a bounds
    //  in order to fit guide.
    //   Snap the bounds to the guide if possible.  If changes to
    //   the Bounds are made, recalculate it and return its offset.

    //  @param rect     The Rectangle to move to the grid
    //  @param xMax     The maximum x value of any guide 
    //  @param yMax     The maximum y value of any guide 
    //  @return         A Point that represents the offset amount
    //                  for the Rectangle

    Point getGuideSnapRect(Rectangle rect, int xMax, int yMax)
    {
        // Create a tempRect and point 
        Rectangle tmpRect = new Rectangle(0, 0, 0, 0);
        // Returns only the offset; rect is not changed. Guides follow the same edge rules as
        // getGridSnapRect, and a later matching guide overwrites the offset.
        Point tmpPoint = new Point(0, 0);

        tmpRect.x = rect.x;
        tmpRect.y = rect.y;
        tmpRect.width = rect.width;
        tmpRect.height = rect.height;
 
        // First Calculations the Horizontal guides 
        Enumeration hEnum = fHGuideList.elements();
        while (hEnum.hasMoreElements())
        {
            RulerGuide rg = (RulerGuide) hEnum.nextElement();
            int location = rg.getLocation();

            // Top Position of the Bounds
            int posY = rect.y - location ;
            if (posY > 0)
            {
                if (posY <= SNAP_TOL)
                {
                    tmpPoint.y = (posY * -1);
                }
            }
            else
            { 
                posY = location - rect.y;
                if (posY <= SNAP_TOL)
                {
                    // If I were to move this up, would it be outside
                    //  the containers bounds
                    if ((posY + rect.y + rect.height) <= yMax)
                    {
                        tmpPoint.y = posY;
                    }
                }
            }

            // bottom Position of the Bounds
            if (tmpPoint.y == 0)
            {
                posY = (rect.y + rect.height) - location  ;
                if (posY > 0)
                {
                    // The bottom edge is moved up only when rect.y - posY is positive. The same
                    // test limits moving the right edge left.
                    if (posY <= SNAP_TOL)
                    { 
                        // If I were to move this up, would it be outside
                        //  the containers bounds
                        if ((rect.y - posY) > 0)
                        {
                            tmpPoint.y = (posY * -1) + 1;
                        }
                    }
                }
                else
                { 
                    posY = location - (rect.y + rect.height);
                    if (posY <= SNAP_TOL)
                    {
                        tmpPoint.y = posY + 1;
                    }
                }
            }
        }

        Enumeration vEnum = fVGuideList.elements();
        while (vEnum.hasMoreElements())
        {
            RulerGuide rg = (RulerGuide) vEnum.nextElement();
            int location = rg.getLocation();

            // Left Position of the Bounds
            int posX = rect.x - location;
            if (posX > 0)
            { 
                if (posX <= SNAP_TOL)
                {
                    tmpPoint.x = (posX * -1);
                }
            }
            else
            { 
                posX = location - rect.x ;
                if (posX <= SNAP_TOL)
                {
                    // If I were to move this right, would it be outside
                    //  the containers bounds
                    if ((posX + rect.x + rect.width) <= xMax)
                    {
                        tmpPoint.x = posX;
                    }
                }
            }

            // Right Position of the Bounds
            if (tmpPoint.x == 0)
            {
                posX = (rect.x + rect.width) - location ;
                if (posX > 0)
                {
                    if (posX <= SNAP_TOL)
                    {
                        // If I were to move this left, would it be outside
                        //  the containers bounds
                        if ((rect.x - posX) > 0)
                        {
                            tmpPoint.x = (posX * -1) + 1;
                        }
                    }
                }
                else
                { 
                    posX = location - (rect.x + rect.width);
                    if (posX <= SNAP_TOL)
                    {
                        tmpPoint.x = posX + 1;
                    }
                }
            }
        }

        tmpRect.translate(tmpPoint.x, tmpPoint.y);

        return tmpPoint;
    }

    //  This method writes the Grids and Guides to the screen

    // Method paintGrid 

    // @param g               The Graphic Window to write the Grids and 
    //                        Guides

    void paintGrid(Graphics g)
    {
        // Only the clip area is drawn. Lines start at the clip origin rounded down to a grid
        // multiple: with width 50, a clip at y = 73 starts at 50, then 100 and 150, until the
        // clip's bottom.
        Rectangle rr = g.getClipBounds();
        
        Color oldColor = g.getColor();
        Color guideColor = Color.blue;
        
        if (fShowGrid)
        {
            // first draw the grid within the rect
            g.setColor(LayoutArea.getCorrectedColor(oldColor, Decorations.getColor(9)));
            int y = (rr.y / fGridWidth) * fGridWidth;
            while (y < (rr.y + rr.height))
            {
                g.drawLine(rr.x, y, rr.x + rr.width, y);
                y += fGridWidth;
            }

            int x = (rr.x / fGridWidth) * fGridWidth;
            while (x < (rr.x + rr.width))
            {
                g.drawLine(x, rr.y, x, rr.y + rr.height);
                x += fGridWidth;
            }
        }
        
        if (fShowGuides)
        {
            // then draw any guides within the rect
            g.setColor(LayoutArea.getCorrectedColor(oldColor, guideColor));
            Enumeration hEnum = fHGuideList.elements(); 
            while (hEnum.hasMoreElements())
            {
                RulerGuide rg = (RulerGuide) hEnum.nextElement();
                g.drawLine(rr.x, rg.getLocation(), rr.x + rr.width, rg.getLocation());
            }
      
            Enumeration vEnum = fVGuideList.elements(); 
            while (vEnum.hasMoreElements())
            {
                RulerGuide rg = (RulerGuide) vEnum.nextElement();
                g.drawLine(rg.getLocation(), rr.y, rg.getLocation(), rr.y + rr.height);
            }
        }
        // Restores the caller's color, which both branches change.
        g.setColor(oldColor);
    }
    
    void addGuide(RulerGuide rg)
    {
        // Orientation 1 goes to the horizontal list, whose locations are compared with y. Every
        // other value goes to the vertical list.
        if (rg.getOrientation() == 1)
        {
            fHGuideList.addElement(rg);
        }
        else
        {
            fVGuideList.addElement(rg);
        }
    }

    void removeGuide(RulerGuide rg)
    {
        // Uses the same orientation test as addGuide, so a guide must not change orientation while
        // it is listed.
        if (rg.getOrientation() == 1)
        {
            fHGuideList.removeElement(rg);
        }
        else
        {
            fVGuideList.removeElement(rg);
        }
    }

    // Method findGuide - search both horizontal and vertical guide lists
    //  to see if a guide is near point.

    //  point         The Point to find a guide near.
    //  return        If point is near a guide, the guide will be returned.
    //                Else null is returned 

    RulerGuide findGuide(Point point)
    {
        // Returns null while guides are hidden. Horizontal guides are searched first, and the
        // first match wins.
        if (fShowGuides)
        {
            Enumeration hEnum = fHGuideList.elements();
            while (hEnum.hasMoreElements())
            {
                RulerGuide rg = (RulerGuide) hEnum.nextElement();
                if ((rg.getLocation() >= (point.y - HIT_TOL))  && 
                    (rg.getLocation() <= (point.y + HIT_TOL)) )
                    {
                    return rg;
                    }
            }

            Enumeration vEnum = fVGuideList.elements();
            while (vEnum.hasMoreElements())
            {
                RulerGuide rg = (RulerGuide) vEnum.nextElement();
                if ((rg.getLocation() >= (point.x - HIT_TOL))  && 
                    (rg.getLocation() <= (point.x + HIT_TOL)) )
                {
                    return rg;
                }
            }
        }
  
        return null;
    }
    
    /**
     * Calls the target back at once with the current snap state so it starts in sync. Null is
     * ignored, and adding the same target twice makes it listed and notified twice.
     */
    void addLayoutGridTarget(LayoutGridTarget target)
    {
        if (target != null)
        {
            fTargets.addElement(target);
            target.snapToGridChanged(fSnapToGrid);
        }  
    }

    void removeLayoutGridTarget(LayoutGridTarget target)
    {
        // Removes only the first listing of the target.
        fTargets.removeElement(target);
    }
    
   
    void notifyTargets()
    {
        if (!fTargets.isEmpty())
        {
            Enumeration targetEnum = fTargets.elements(); 
            while (targetEnum.hasMoreElements())
            {
                LayoutGridTarget target =(LayoutGridTarget) targetEnum.nextElement();
                target.snapToGridChanged(fSnapToGrid);
            }
        }
    }
}
