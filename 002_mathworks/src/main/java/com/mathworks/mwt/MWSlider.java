package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;

import java.awt.AWTEventMulticaster;
import java.awt.Adjustable;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/** 
 * Standard MathWorks Slider.
 */
public class MWSlider extends MWCanvas implements java.awt.Adjustable {

    /** Constant indicating that a slider is not selected. */
    public static final int NO_PART = -1;
    /** Constant identifying the slider part for a "Page Down". */
    public static final int DECREMENT_PAGE = 0;
    /** Constant identifying the slider thumb. */
    public static final int THUMB = 1;
    /** Constant indicating the slider part for a "Page Up". */
    public static final int INCREMENT_PAGE = 2;

    private int fMax;
    private int fMin;
    private int fVal;
    private int fOrientation;
    private boolean fMouseDown; //for drawing
    private AdjustmentListener fListener;
    

    /**
     *  Construct a MWSlider.
     *  
     *  @param orientation Adjustable.VERTICAL or Adjustable.HORIZONTAL
     *  @param value intial value of slider
     *  @param minimum minimum value for slider
     *  @param maximum maximum value for slider
     */
    public MWSlider(int orientation, int value, int minimum, int maximum) {
	// The arguments are stored exactly as given. Only the setters apply the clamping between
	// minimum and maximum.
	super();

	fOrientation = orientation;
	fMax = maximum;
	fMin = minimum;
	fVal = value;

	MouseHandler mh = new MouseHandler(this);
	addMouseListener(mh);
	addMouseMotionListener(mh);
    }

    /**
     *  Construct a MWSlider.  The initial value and the minimum value
     *  default to 0 and the maximum value defaults to 100.
     *  
     *  @param orientation Adjustable.VERTICAL or Adjustable.HORIZONTAL
     */
    public MWSlider(int orientation) {
	this(orientation, 0, 0, 100);
    }
    
    /**
     *  Construct a MWSlider.  The orientation defaults to
     *  Adjustable.HORIZONTAL, the minimum value defaults to 0,
     *  and the maximum value defaults to 100.
     */
    public MWSlider() {
	this(Adjustable.HORIZONTAL, 0, 0, 100);
    }

    /**
      * Get the current value from the slider
      * @return the slider value
      */
    public int getValue() {
	return fVal;
    }

    /**
      * Set the slider position to the specified value.
      * The value is clamped to the range between the minimum and the maximum.
      * No AdjustmentListener is notified.
      *
      *@param value The new current slider position.
      */
    public void setValue(int value) {
	// Values outside the range are clamped rather than rejected, so for a range of 0..100,
	// setValue(150) leaves 100. Nothing is repainted and no listener is told.
	if (value < fMin) {
		fVal = fMin;
	} else if (value > fMax) {
	        fVal = fMax;
	} else {
	        fVal = value;
	}
    }

    /**
      * Get the minimum slider value.  If called after a call to
      * setMinimum, this may not be the same value.
      *
      *@return The minimum slider setting.
      */
    public int getMinimum() {
	return fMin;
    }
        
    /**
      * Set the minimum slider value.
      * If the new minimum is greater than the current maximum then
      * the minimum is set to the maximum instead. Finally,
      * if the current value is now less than the new minimum
      * then the value of the slider is changed to the minimum.
      * These changes are done silently without changing the slider position.
      *
      *@param min The new minimum slider position.
      */    
    public void setMinimum(int min) {
        // A minimum above the maximum collapses the range to the single value fMax. The value is
        // then pulled up, so fMin <= fVal <= fMax holds whenever it held before.
        if (min > fMax) {
          fMin = fMax;
        } else {
          fMin = min;
        }
        if (fVal < fMin) {
          fVal = fMin;
        }
    }
        
    /**
      * Get the maximum slider value.  If called after a call to
      * setMaximum, this may not be the same value.
      *
      *@return The maximum slider setting.
      */
    public int getMaximum() {
	return fMax;
    }
        
    /**
      * Set the maximum slider value. If the new maximum is less than
      * the current minimum the maximum is set to the minimum instead.
      * Finally, if the current value is now larger than the new
      * maximum, then the value is changed to the new maximum.
      * These changes are done silently without changing the slider position.
      *
      *@param max The new maximum slider position.
      */
   public void setMaximum(int max) {
   	// A maximum below the minimum collapses the range to the single value fMin. The value is then
   	// pulled down to keep it inside the range.
   	if (max < fMin) {
     	    fMax = fMin;
     	} else {
     	    fMax = max;
     	}
     
     	if (fVal > fMax) {
     	    fVal = fMax;
        }
    }

    /**
      * Get the orientation of this Slider.
      *
      *@return Adjustable.VERTICAL or Adjustable.HORIZONTAL
      *@see #setOrientation
      */
    public int getOrientation() {
    	return fOrientation;
    }
     
    /**
     * Set the orientation of the slider to either Adjustable.VERTICAL or
     * Adjustable.HORIZONTAL.
     * Note that this will not take effect until the next repaint cycle.
     *
     *@param orient The new orientation.
     *@see #getOrientation
     */
    public void setOrientation(int orient) {
        // Values other than HORIZONTAL and VERTICAL are ignored, so paint only ever sees one of
        // the two orientations.
        if ( (fOrientation != orient) && ( (orient == Adjustable.HORIZONTAL) ||
            (orient == Adjustable.VERTICAL))) {
             	fOrientation = orient;
        }
    }

    /** 
     *  Get the width or height (depending on orientation) of the
     *  raised thumb for this Slider.
     */
    public int sliderThumbLength() {
	return Decorations.sliderThumbLength();
    }

     /**
     *  Add an AdjustmentListener.
     */
    
    public void addAdjustmentListener(AdjustmentListener l) {
	fListener = AWTEventMulticaster.add(fListener, l);
    }

    /**
     *  Remove an AdjustmentListener
     */
    public void removeAdjustmentListener(AdjustmentListener l) {
	fListener = AWTEventMulticaster.remove(fListener, l);
    }

    /* implement Canvas interface */

    public void paint(Graphics g) {

	// The thumb's top or left edge runs from 0 to (size - thumbSize), so the whole thumb stays
	// inside the component. For example, value 50 in a range of 0..100, with height 200 and thumb
	// 16, gives t = 50*184/100 = 92, and the thumb covers pixels 92..108.
	int thumbSize = sliderThumbLength();

	int range = getMaximum() - getMinimum();

	//shift everything to 0
	int value = getValue() - getMinimum();

	final Dimension size = this.getSize();
	final Rectangle thumb = new Rectangle();

	int orientation = getOrientation();

	int  w = size.width;
	int  h = size.height; 

	// clear old pixels
	g.setColor(this.getBackground());
	// Clear the whole area first, because the tracks and thumb below only paint their own
	// rectangles.
	g.fillRect(0, 0, w, h);

	if (orientation == Adjustable.VERTICAL) {
	    int numerator =  (h - thumbSize);

	    // find top of thumb
	    final int t = (range == 0) ? 0 : value * numerator / range;
	    //find bottom of thumb
	    final int b = t + thumbSize;

	    // top track
	    thumb.setBounds(0, 0, w, t);
	    // The same Rectangle is reset before each of the three draws. The thumb is drawn last so
	    // it sits on top of both track ends.
	    Decorations.drawSliderTrack(g, thumb, DECREMENT_PAGE, orientation, isEnabled());
		    
	    // bottom track
	    thumb.setBounds(0, b, w, h-b);
	    Decorations.drawSliderTrack(g, thumb, INCREMENT_PAGE, orientation, isEnabled());
	    // thumb in middle
	    thumb.setBounds(0, t, w, thumbSize);
	    Decorations.drawSliderThumb(g, thumb, orientation, fMouseDown, isEnabled());
	} else {

	    int numerator = (w - thumbSize);

	    //find left of thumb
	    final int l = (range == 0) ? 0 : value * numerator / range;
	    //find right of thumb
	    final int r = l + thumbSize;
		
	    // left track
	    thumb.setBounds(0, 0, l, h);
	    Decorations.drawSliderTrack(g, thumb, DECREMENT_PAGE, orientation, isEnabled());
		    
	    // right track
	    thumb.setBounds(r, 0, w-r, h);		
	    Decorations.drawSliderTrack(g, thumb, INCREMENT_PAGE, orientation, isEnabled());
	    // thumb in middle
	    thumb.setBounds(l, 0, thumbSize, h);
	    Decorations.drawSliderThumb(g, thumb, orientation, fMouseDown, isEnabled());
	}
    }
	
    /**
     * The long side is 200 pixels along the orientation and the short side is 16 across it.
     */
    public Dimension getPreferredSize() {
	if (getOrientation() == Adjustable.VERTICAL) {
	    return new Dimension(16, 200);
	} else {
	    return new Dimension(200, 16);
	}    
    }


    /*
      The event handling
    */

    private static class MouseHandler extends MouseAdapter
	implements MouseMotionListener {

	private MWSlider slider;
	
	public void mousePressed(MouseEvent e) {
	    // fMouseDown is set before moveIt, so a repaint triggered by this press draws the thumb in
	    // its pressed state.
	    slider.fMouseDown = true;	    
	    slider.moveIt(e.getPoint());
	}
	public void mouseReleased(MouseEvent e) {
	    slider.fMouseDown = false;	    
	    slider.moveIt(e.getPoint());
	    slider.repaint();
	}

	public void mouseDragged(MouseEvent e) {
	    slider.moveIt(e.getPoint());
	}

	public void mouseMoved(MouseEvent e) {
	    // do nothing
	} 

	MouseHandler(MWSlider slider) {
	    super();
	    this.slider = slider;	    
	}
    }

    /**
     * Maps a pointer position to a value so that the pointer lands on the centre of the thumb.
     * moveIt repaints and notifies listeners only when the clamped value actually changes.
     */
    protected void moveIt(Point p)        {
	int thumbSize = sliderThumbLength();
	int offset = thumbSize/2;
	
	int min = getMinimum();
	int max = getMaximum();
	int range = max - min;
	Dimension size = this.getSize();


	// A zero range would divide by zero when computing the nudge, and every position maps to fMin
	// anyway, so nothing happens.
	if ( range > 0) {
	    int value;
	    if(getOrientation() == Adjustable.VERTICAL) {
		// nudge it down this half a pixel - this will offset it towards the top
		int nudge = (size.height/range)/2;
		// the offset never exceeds the pointer position
		if ((p.y) < offset) {
		    offset = p.y;
		}
		value = min + (range * (p.y - offset + nudge)/(size.height - thumbSize));
	    } else { 
		// nudge it right - this will offset it towards the left
		int nudge = (size.width/range) / 2;
		// the offset never exceeds the pointer position
		if ((p.x) < offset) {
		    // Near or beyond the left edge, p.x - offset becomes 0, which maps the position to
		    // min. Positions past the right end exceed max and are clamped by setValue.
		    offset = p.x;
		}	
		// Example with width 200, thumb 16 (offset 8) and range 0..100: the nudge is (200/100)/2 =
		// 1, and p.x = 100 gives 100*93/184 = 50. When the component is narrower than the range,
		// integer division makes the nudge 0.
		value = min + (range * (p.x - offset + nudge)/(size.width - thumbSize));
	    }

            int oldVal = getValue();
            setValue(value);
            if (getValue() != oldVal) {
              repaint(0,0,size.width, size.height);
              fireAdjustmentEvent();
            }
	}
    }

    /*
     *  Send an event to Adjustment Listeners.
     */
    private void fireAdjustmentEvent() {
        if (fListener != null) {
            // Always reported as TRACK, carrying the value after clamping.
            AdjustmentEvent e = new AdjustmentEvent(this, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, getValue());

            fListener.adjustmentValueChanged(e);
        }
    }
        
    /* 
     * The following methods are no-op methods since these items are not used in the MWSlider Class.  They
     * are here as a compatibility measure since the class implements the Adjustable interface.
     */
        
    public void setBlockIncrement(int b) {
    }

    /**
     * These Adjustable members keep nothing: the setters discard their argument and the getters
     * always return 0.
     */
    public int getBlockIncrement() {
        return 0;
    }
    
    public void setUnitIncrement(int u) {
    }

    public int getUnitIncrement() {
        return 0;
    }

    public void setVisibleAmount(int v) {
    }

    public int getVisibleAmount() {
        return 0;
    }
}
