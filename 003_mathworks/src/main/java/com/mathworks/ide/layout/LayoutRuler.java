/*
 * Draws a ruler beside the layout area and lets the user drag guides out of it. Visibility is
 * stored under the SHOWRULERS preference, which is read at construction and written when
 * visibility changes. The grid width drives the ruler's major interval, label interval and label
 * unit, and the label interval's sign follows whether labels start at zero. A mouse press creates
 * a RulerGuideDrag for the area and this ruler's orientation; later drags and the release are
 * forwarded to it until the release drops it.
 */
package com.mathworks.ide.layout;

import com.mathworks.mwt.MWRuler;
import com.mathworks.services.Prefs;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/*******************************************************************************
*
* LayoutRuler
*
* Ruler for the Layout Editor
*
*******************************************************************************
*/
class LayoutRuler extends MWRuler implements MouseListener, MouseMotionListener 
{
    /**
     * Area passed to each guide tracker created on mouse press.
     */
    private LayoutArea fLayoutArea;
    /**
     * Tracker for the drag in progress; it is null between a release and the next press, and drags
     * are ignored while it is.
     */
    private RulerGuideDrag fGuideTracker;
    static final String SHOWRULERS = "LayoutShowRulers";

    /*************************************************************************
    * Ctor
    *************************************************************************
    */
    LayoutRuler(LayoutArea area, int orientation, int labelStart) 
    {
        super(orientation, 10, 50);
        
        // Goes through the override below, so the label interval is adjusted for a zero or nonzero
        // start.
        setLabelStart(labelStart);
        // Hidden unless the SHOWRULERS preference has been saved as true.
        setVisible(Prefs.getBooleanPref(SHOWRULERS,false));
        
        fLayoutArea = area;
        
        addMouseListener(this);
        addMouseMotionListener(this);
    }


    /*************************************************************************
    * setLabelStart
    *************************************************************************
    */
    public void setLabelStart(int start) 
    {
        int oldStart = getLabelStart();
        
        if (start != oldStart) 
        {
            super.setLabelStart(start);
        
            // The interval's sign flips only when the start crosses zero: with a major interval of
            // 10, moving the start from 0 to 5 sets the interval to -10, moving it back to 0 sets
            // 10, and moving from 5 to 8 leaves it unchanged.
            if(start == 0) 
                setLabelInterval(getMajorInterval());
            
            else if (oldStart == 0)
                setLabelInterval(-getMajorInterval());
        }
    }


    /*************************************************************************
    * getGridWidth
    *************************************************************************
    */
    int getGridWidth() 
    {
        return getMajorInterval();
    }


    /*************************************************************************
    * setGridWidth
    *************************************************************************
    */
    void setGridWidth(int w) 
    {
        setMajorInterval(w);
        
        // Uses the same sign rule as setLabelStart, positive when labels start at zero and
        // negative otherwise, so width 8 with a nonzero start gives -8.
        if(getLabelStart() == 0)
            setLabelInterval(w);
    
        else 
            setLabelInterval(-w);
        
        // The label unit is also set to the width, alongside the major interval.
        setLabelUnit(w);
    }
    

    /*************************************************************************
    * getRulerState
    *************************************************************************
    */
    boolean getRulerState() 
    {
        return isVisible();
    }
    

    /*************************************************************************
    * setRulerState
    *************************************************************************
    */
    synchronized void setRulerState(boolean b) 
    {
        // The preference is written only when visibility actually changes, so repeated calls with
        // the same value do nothing.
        if (getRulerState() != b) 
        {
            setVisible(b);
            
            // store in Prefs
            Prefs.setBooleanPref(SHOWRULERS,b);
        }
    }
    
    
    /*************************************************************************
    * mouseClicked
    *************************************************************************
    */
    public void mouseClicked(MouseEvent e) 
    {
    }
    
    
    /*************************************************************************
    * mouseEntered
    *************************************************************************
    */
    public void mouseEntered(MouseEvent e) 
    {
    }

    
    /*************************************************************************
    * mouseExited
    *************************************************************************
    */
    public void mouseExited(MouseEvent e) 
    {
    }
    
    
    /*************************************************************************
    * mousePressed
    *************************************************************************
    */
    public void mousePressed(MouseEvent e) 
    {
        // A new tracker is made on each press, replacing any earlier one.
        fGuideTracker = new RulerGuideDrag(fLayoutArea, getOrientation());
        fGuideTracker.mousePressed(e);
    }
    
    
    /*************************************************************************
    * mouseReleased
    *************************************************************************
    */
    public synchronized void mouseReleased(MouseEvent e) 
    {
        if (fGuideTracker != null) 
        {
            fGuideTracker.mouseReleased(e);
            // Dropping the tracker makes any drags after the release do nothing.
            fGuideTracker = null;
        }
    }


    /*************************************************************************
    * mouseDragged
    *************************************************************************
    */
    public void mouseDragged(MouseEvent e) 
    {
        if (fGuideTracker != null) 
            fGuideTracker.mouseDragged(e);
    }
    

    /*************************************************************************
    * mouseMoved
    *************************************************************************
    */
    public void mouseMoved(MouseEvent e) 
    {
        // Orientation 1 gets the S_RESIZE cursor and 0 the E_RESIZE cursor; any other value leaves
        // the cursor unchanged.
        if (getOrientation() == 1) 
            setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
        
        else if (getOrientation() == 0) 
            setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
    }
    
    
    /*************************************************************************
    * buildMitre
    *************************************************************************
    */
    static Component buildMitre()
    {
        return new RulerMitre();
    }
    
    
    /*************************************************************************
    * mitre for corners of rulers
    *************************************************************************
    */    
    private static class RulerMitre extends Component
    {
        /**
         * Paints at the component's current size, so the mitre fills whatever bounds its container
         * gives it.
         */
        public void paint(Graphics graphics)
        {
            // draw the mitre
            MWRuler.drawMitre(graphics, getSize());
        }
    }
}
