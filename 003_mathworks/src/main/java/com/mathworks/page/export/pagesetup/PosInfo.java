/*
 * Holds a figure's page setup: paper size, automatic size, manual position rectangle, orientation,
 * position mode and display units. Lengths are stored in unit code 0 in the InInches fields and
 * converted on every unit-based get or set through UnitPos.convertPosition, with getDim as the
 * reference size. Single values are wrapped in throwaway rectangles because the converter works on
 * rectangles, and only the filled component is read back. The manual rectangle's y is measured up
 * from the paper's bottom. Manual-position setters notify ActionListeners with FIGPOSCHANGED; the
 * paper and orientation setters do not.
 */
package com.mathworks.page.export.pagesetup;

import com.mathworks.hg.types.HGPoint;
import com.mathworks.hg.types.HGRectangle;
import com.mathworks.page.types.UnitPos;

import java.awt.AWTEventMulticaster;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PosInfo
{
    /**
     * The point and rectangle arguments are kept as given, not copied, and the setters write into
     * them with setX, setY and similar calls, so whoever passed them sees every change.
     */
    PosInfo(HGPoint sizeInInches, HGRectangle manualPosition, 
        HGPoint autoSize, int paperPositionMode, 
        int orientationInts, int units)
    {
        fOrient = orientationInts;
        fPaperPosMode = paperPositionMode;
        fPaperSizeInInches = sizeInInches;
        fManualPosInInches = manualPosition;
        fAutoSizeInInches = autoSize;
        fUnits = units;
    }

    //--------------------Get/Set Paper Size-------------------
    double getPaperWidthInInches()
    {
        return fPaperSizeInInches.getX();
    }
    
    void setPaperWidthInInches(double width)
    {
        fPaperSizeInInches.setX(width);
    }
    
    double getPaperHeightInInches()
    {
        return fPaperSizeInInches.getY();
    }
    
    void setPaperHeightInInches(double height)
    {
        // Measured before the height changes because getPaperHeightInInches reads the field; y is
        // then moved so the rectangle's top stays the same distance below the new paper top.
        // Example: paper 11 with y 6 and height 3 gives a distance of 2; a new height of 8.5 sets
        // y to 8.5 - 2 - 3 = 3.5.
        double distanceFromTop = getPaperHeightInInches() - 
            getManualPosInInches().getHeight() - getManualPosInInches().getY();
        fPaperSizeInInches.setY(height);
        getManualPosInInches().setY(height - distanceFromTop -
            getManualPosInInches().getHeight());
    }
        
    double getPaperWidth()
    {
        // The reference size comes from the current stored paper size; the height of 1 is a
        // placeholder, since only the width is read back.
        Dimension size = getDim();
        double width = fPaperSizeInInches.getX();
        HGRectangle sizeRect = new HGRectangle(0, 0, width, 1);
        HGRectangle convertedRect = UnitPos.convertPosition(sizeRect, 
            0, fUnits, size);
        return convertedRect.getWidth();
    }
    
    void setPaperWidth(double width)
    {
        // Converts from the current units back to unit 0; unlike setPaperHeight, this leaves the
        // manual rectangle where it is.
        Dimension size = getDim();
        HGRectangle sizeRect = new HGRectangle(0, 0, width, 1);
        HGRectangle convertedRect = UnitPos.convertPosition(sizeRect, 
            fUnits, 0, size);
        fPaperSizeInInches.setX(convertedRect.getWidth());
    }
    
    double getPaperHeight()
    {
        Dimension size = getDim();
        double height = fPaperSizeInInches.getY();
        HGRectangle sizeRect = new HGRectangle(0, 0, 1, height);
        HGRectangle convertedRect = UnitPos.convertPosition(sizeRect, 
            0, fUnits, size);
        return convertedRect.getHeight();
    }
    
    void setPaperHeight(double height)
    {
        Dimension size = getDim();
        HGRectangle sizeRect = new HGRectangle(0, 0, 1, height);
        HGRectangle convertedRect = UnitPos.convertPosition(sizeRect, 
            fUnits, 0, size);
        // Goes through setPaperHeightInInches so the manual rectangle keeps its distance from the
        // paper top.
        setPaperHeightInInches(convertedRect.getHeight());
    }
    
    //----------------------Paper Position Mode----------------------
    static public final int PAPERPOSITIONMODE_AUTO  = 0;
    static public final int PAPERPOSITIONMODE_MANUAL = 1;

    int getPaperPositionMode()
    {
        return fPaperPosMode;
    }

    void setPaperPositionMode(int paperPositionMode)
    {
        fPaperPosMode = paperPositionMode;
    }
    
	//----------------------Units----------------------
    int getUnits()
    {
        return fUnits;
    }

    void setUnits(int units)
    {
        fUnits = units;
    }

    String getUnitsAsString()
    {
        return UnitPos.unitsToString(fUnits);
    }

    HGPoint getAutoSizeInInches()
    {
        return fAutoSizeInInches;
    }

    HGPoint getAutoSize()
    {
        Dimension size = getDim();
        HGRectangle sizeRect = new HGRectangle(0, 0, fAutoSizeInInches.getX(), 
            fAutoSizeInInches.getY());
        HGRectangle convertedRect = UnitPos.convertPosition(sizeRect, 
            0, fUnits, size);
        return new HGPoint(convertedRect.getWidth(), convertedRect.getHeight());
    }

    /**
     * Returns the stored rectangle itself, so changes made through it send no FIGPOSCHANGED
     * notification.
     */
    HGRectangle getManualPosInInches()
    {
        return fManualPosInInches;
    }

    HGRectangle getManualPos()
    {
        Dimension size = getDim();
        return UnitPos.convertPosition(fManualPosInInches, 
			0, fUnits, size);
    }
    
    double getManualLeft()
    {
        Dimension size = getDim();
        HGRectangle manualPos = new HGRectangle(
			fManualPosInInches.getX(), 0, 1, 1);
        return UnitPos.convertPosition(manualPos, 
			0, fUnits, size).getX();
    }

    /**
     * Only x is taken from the conversion; width, y and height are untouched, and listeners are
     * told afterwards so bound controls can refresh.
     */
    void setManualLeft(double left)
    {
        Dimension size = getDim();
        HGRectangle manualPos = new HGRectangle(left, 0, 1, 1);
        HGRectangle manualPosInUnits= UnitPos.convertPosition(manualPos,
            fUnits, 0, size);
        fManualPosInInches.setX(manualPosInUnits.getX());

        processActionEvent();
    }
    
    double getManualTop()
    {
        Dimension size = getDim();
        // Top is the gap between the paper's top and the rectangle's top edge, derived from the
        // bottom-based y. Example: paper 11, y 6 and height 3 give a top of 2 before conversion.
        double manPosDistFromTop = getPaperHeightInInches() - 
            getManualPosInInches().getHeight() - getManualPosInInches().getY();
        HGRectangle manualPos = new HGRectangle(0, manPosDistFromTop, 1, 1);
        return UnitPos.convertPosition(manualPos, 
            0, fUnits, size).getY();
    }

    void setManualTop(double top)
    {
        // Works in the current units, turning the top gap into a bottom offset that
        // setManualBottom stores as y. Example: paper 11, height 3 and top 2 give a bottom of 6.
        // Width and height stay as they are.
        double bottom = getPaperHeight() - getManualPos().getHeight() - top;
        setManualBottom(bottom);
    }
    void setManualBottom(double bottom)
    {
        Dimension size = getDim();
        HGRectangle manualPos = new HGRectangle(0, bottom, 1, 1);
        HGRectangle manualPosInUnits= UnitPos.convertPosition(manualPos,
            fUnits, 0, size);
        fManualPosInInches.setY(manualPosInUnits.getY());

        processActionEvent();
    }
    
    double getManualWidth()
    {
        Dimension size = getDim();
        HGRectangle manualPos = new HGRectangle(0, 0, fManualPosInInches.getWidth(), 1);
        return UnitPos.convertPosition(manualPos, 
            0, fUnits, size).getWidth();
    }

    void setManualWidth(double width)
    {
        Dimension size = getDim();
        HGRectangle manualPos = new HGRectangle(0, 0, width, 1);
        HGRectangle manualPosInUnits= UnitPos.convertPosition(manualPos,
            fUnits, 0, size);
        fManualPosInInches.setWidth(manualPosInUnits.getWidth());

        processActionEvent();
    }

    double getManualHeight()
    {
        Dimension size = getDim();
        HGRectangle manualPos = new HGRectangle(0, 0, 1, fManualPosInInches.getHeight());
        return UnitPos.convertPosition(manualPos, 
            0, fUnits, size).getHeight();
    }

    void setManualHeight(double height)
    {
        Dimension size = getDim();
        HGRectangle manualPos = new HGRectangle(0, 0, 1, height);
        HGRectangle manualPosInUnits= UnitPos.convertPosition(manualPos,
            fUnits, 0, size);

		// Captured before the height changes so the top edge can be held fixed while y is
		// recomputed. Example: paper 11, y 6 and height 3 give a gap of 2; a new height of 4 sets
		// y to 11 - 4 - 2 = 5.
		double manPosDistFromTop = getPaperHeightInInches() - 
		    getManualPosInInches().getHeight() - getManualPosInInches().getY();

		fManualPosInInches.setHeight(manualPosInUnits.getHeight());
		fManualPosInInches.setY(getPaperHeightInInches() - 
			manualPosInUnits.getHeight() - manPosDistFromTop);

        processActionEvent();
    }
        
    //----------------------Orientation----------------------
    static public final int ORIENT_PORTRAIT = 0;
    static public final int ORIENT_LANDSCAPE = 1;
    static public final int ORIENT_ROTATED = 2;

    int getOrient()
    {
        return fOrient;
    }

    void setOrient(int orientationInts, 
        double paperWidthInInches, double paperHeightInInches)
    {
        // The caller supplies the paper size for the new orientation; the height setter then
        // shifts the manual rectangle to keep its top gap.
        fOrient = orientationInts;
        setPaperWidthInInches(paperWidthInInches);
        setPaperHeightInInches(paperHeightInInches);
    }
    
    Dimension getDim()
    {
        // Scales the paper size by PageSetupDialog.RESOLUTION and truncates each side to int,
        // giving the reference size that convertPosition takes.
        return new Dimension((int)(getPaperWidthInInches() * 
			PageSetupDialog.RESOLUTION), (int)(getPaperHeightInInches() * 
			PageSetupDialog.RESOLUTION));
    }

    //----------------------Utilities----------------------
    boolean near(double num1, double num2)
    {
        // Tests whether numbers are within 0.003 of each other.  
        if (Math.abs(num1 - num2) < 0.003)     
            return true;
        else
            return false;
    }
	
	//----------------------Action Listener------------------
    //  Creates an "event" that is multicast to all its
    //  listeners.  This is used to notify any listeners when
    //  the Figure position has been changed.

    public void addActionListener(ActionListener l) 
    {
        // AWTEventMulticaster chains the listeners; fActionListener stays null until one is added
        // and goes back to null once all are removed.
        fActionListener = AWTEventMulticaster.add(fActionListener, l);
    }

    public void removeActionListener(ActionListener l) 
    {
        fActionListener = AWTEventMulticaster.remove(fActionListener, l);
    }

    public void processActionEvent() 
    {
        if (fActionListener != null) 
        {
            int eventId = ActionEvent.ACTION_PERFORMED;
            fActionListener.actionPerformed(new ActionEvent(this,
                eventId, FIGPOSCHANGED));
        }
    }
    
	//----------------------Private Fields----------------------
	static final String FIGPOSCHANGED = "FigPosChanged";
	private int fUnits;
    private int fOrient;
    private int fPaperPosMode;  //  Auto (PaperSize) or Manual.. normally auto
    private HGPoint fPaperSizeInInches;
    private HGRectangle fManualPosInInches;
    private HGPoint fAutoSizeInInches;

	private ActionListener fActionListener;
}
