package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;

import java.awt.AWTEventMulticaster;
import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * MWSpinner is a selector control for a numeric value. The Spinner consists of
 * two buttons with arrows indicating up and down. <p> MWSpinner can be shown in
 * a vertical or horizontal orientation depending on how it is used. By default
 * it is vertical, but can be changed by setOrientation.
 *
 */

public class MWSpinner extends MWCanvas implements Adjustable, Runnable {

    /**
     *  Orientation constant - the spinner arrows will be on the top and bottom.
     *
     */
    public static final int VERTICAL = 0;
    /**
     * Orientation constant - the spinner arrows will be on the left and right.
     */
    public static final int HORIZONTAL = 1;
    
    /* defaults for spinner dimensions */
    private static final int PREF_SHORTDIM = 11;
    /**
     * Preferred size in pixels. The long dimension runs along the orientation, so VERTICAL gives
     * 11 wide by 22 high.
     */
    private static final int PREF_LONGDIM = 22;

    /* constant used in findPart, for part boundaries */
    private static final int NO_PART = -1;

    /* constants and array to hold values for spinner parts */
    private static final int DECREMENT_ARROW = 0;
    private static final int INCREMENT_ARROW = 1;
    private static final int NUM_PARTS = 2;

    /* constants used when drawing the arrows */
    private static final int ARROW_DOWN  = 0;
    private static final int ARROW_UP    = 1;
    private static final int ARROW_LEFT  = 2;
    private static final int ARROW_RIGHT = 3;

    /* Timing info for repeating value adjustment */
    private static final int INIT_SLEEP = 250; //msec to wait after mouse down before repeat action
    /**
     * While a button is held, the first repeat comes 250 ms after the press and later repeats
     * about every 25 ms, roughly 40 per second.
     */
    private static final int SLEEP = 25; //msec to wait between repeated action

    /* member vars */
    private int fMin;
    private int fMax;
    private int fUnitIncrement;
    private int fValue;
    private int fOrientation;
    private int     fTrackingPart;
    private Rectangle[] fPartRects;
    private boolean fMouseIn;
    private boolean fFocusTraversable;
    private AdjustmentListener fListener;
    private Dimension fCachedSize;
    private Thread fRepeatThread;

    
    public MWSpinner() {
        super();
        // Defaults: range 0..10, step 1, value at the minimum, vertical orientation. The part
        // rectangles stay null until the first paint.
        fMin = 0;
        fMax = 10;
        fUnitIncrement = 1;
        fValue = fMin;
        fOrientation = VERTICAL;
        
        fTrackingPart = NO_PART;
        fMouseIn = false;
        fFocusTraversable = false;
        fPartRects = null;
        fListener = null;

        fCachedSize = null;

        MouseHandler mh = new MouseHandler(this);
        addMouseListener(mh);
        addMouseMotionListener(mh);
    }
        
    /**
     * Get the current orientation of the Spinner
     *
     * @return The enum for the orientation, either MWSpinner.VERTICAL or MWSpinner.HORIZONTAL
     */
    public int getOrientation() {
        return fOrientation;
    }
        
    /**
     * Set the Orientation for the Spinner to either MWSpinner.HORIZONTAL or MWSpinner.VERTICAL.
     * NOTE: We reset the cached rectangle sizes
     */
    public void setOrientation(int ori) {
        if (ori != fOrientation) {
            switch (ori) {
                case VERTICAL:
                case HORIZONTAL:
                    fOrientation = ori;
                    // Clearing the cached size forces paint to recompute the part rectangles for
                    // the new orientation. Values other than VERTICAL and HORIZONTAL are ignored.
                    fCachedSize = null;
                    break;
            }
        
        }
    }

    /**
    * Get the current value from the spinner
    * @return the value
    */
    public int getValue() {
        return fValue;
    }

    /**
      * Set the spinner position to the specified value.
      * If the new value is less than the current minimum the
      * value will also be set to the minimum. Likewise, if the
      * new value is greater than the current maximum the value
      * will also be set to the maximum. These changes
      * are done silently without changing the spinner position.
      *
      *@param value The new current spinner position.
      */
    public void setValue(int value) {
        // Clamped silently into fMin..fMax. No event is fired; only the buttons notify listeners.
        fValue = value;
        if (fValue < fMin) {
            fValue = fMin;
        } else {
            if (fValue > fMax) {
                fValue = fMax;
            }
        }
    }
        
    /**
      * Get the minimum spinner value. This will not necessarily be
      * the same value passed into setMinimum.
      *
      *@return The minimum spinner setting.
      */
    public int getMinimum() {
        return fMin;
    }
        
    /**
      * Set the minimum spinner value.
      * If the new minimum is greater than the current maximum then
      * the minimum is set to the maximum instead. Finally,
      * if the current value is now less than the new minimum
      * then the value of the spinner is changed to the minimum.
      * These changes are done silently without changing the spinner position.
      *
      *@param min The new minimum spinner position.
      */    
    public void setMinimum(int min) {
        // A minimum above fMax collapses the range to the single value fMax, and the value
        // follows.
        fMin = min;
        if (fMin > fMax) {
            fMin = fMax;
        }
        if (fValue < fMin) {
            fValue = fMin;
        }
    }

        
    /**
      * Get the maximum spinner value. This will not necessarily be
      * the same value passed into setMaximum.
      *
      *@return The maximum spinner setting.
      */
    public int getMaximum() {
        return fMax;
    }
        
    /**
      * Set the maximum spinner value. If the new maximum is less than
      * the current minimum the maximum is set to the minimum instead.
      * Finally, if the current value is now larger than the new
      * maximum, then the value is changed to the new maximum.
      * These changes are done silently without changing the spinner position.
      *
      *@param max The new maximum spinner position.
      */
    public void setMaximum(int max) {
        // A maximum below fMin collapses the range to the single value fMin, and the value
        // follows.
        fMax = max;
        if (fMax < fMin) {
              fMax = fMin;
        }
        if (fValue > fMax) {
              fValue = fMax;
        }
    }

    /**
     * Gets the block increment - for compatibility with Adjustable (a no-op)
     * 
     *@return a zero integer value.
     */
    public int getBlockIncrement() {
        return 0;
    }
        
    /**
     * Sets the block increment - for compatibility with Adjustable (a no-op)
     */
    public void setBlockIncrement(int b) {
    }
        
   /**
    *Gets the value of unit increment, which is the increment to add to or
    *subtract from the spinner's value each time one of the spinner buttons
    *is pressed. The default is 1.
    *
    *@return the unit increment value
    */
    public int getUnitIncrement() {
        return fUnitIncrement;
    }

   /**
    *Sets the value of the unit increment, which is the increment to add to or
    *subtract from the spinner's value each time one of the spinner buttons
    *is pressed. The default is 1.
    *
    *@param i the desired unit increment value
    */
    public void setUnitIncrement(int i) {
        // Stored as given. adjustValue adds or subtracts it and then clamps, so a step larger than
        // the range jumps straight to the end.
        fUnitIncrement = i;
    }
        
    /**
     * Gets the visible amount - for compatibility with Adjustable - no-op
     * @return zero integer value.
     */
    public int getVisibleAmount() {
        return 0;
    }
        
    /**
     * Sets the visible amount - compatibility with Adjustable - no-op
     */
    public void setVisibleAmount(int v) {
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

    
    public Dimension getPreferredSize() {
        Dimension d = new Dimension();

        if (fOrientation == VERTICAL) {
            d.width  = PREF_SHORTDIM;
            d.height = PREF_LONGDIM;
        } else {
            d.width  = PREF_LONGDIM;
            d.height = PREF_SHORTDIM;
        }

        return d;
    }

    public void paint(Graphics g) {
        /* calculate parts */
        if (fCachedSize == null || ! fCachedSize.equals(getSize()) ) {
            // The rectangles are recomputed on the first paint and whenever the size changes.
            // findPart depends on them, so a press is only resolved after at least one paint.
            calcRects();
            fCachedSize = getSize();
        }

        /* first draw the buttons */
        Rectangle r;
        boolean pushed;
        int whichArrow = 0;

        if (fOrientation == VERTICAL) {
            whichArrow = ARROW_DOWN;
        } else {
            whichArrow = ARROW_LEFT;
        }
        
        r = fPartRects[DECREMENT_ARROW];
        // A button looks pressed only while it is the tracked part and the pointer is still inside
        // it.
        pushed = (fMouseIn && (fTrackingPart == DECREMENT_ARROW));
        Decorations.drawButtonBevel(g, r, pushed, false, isEnabled());

        drawScrollArrow(g, r, whichArrow, pushed); 

        r = fPartRects[INCREMENT_ARROW];
        pushed = (fMouseIn && (fTrackingPart == INCREMENT_ARROW));
        Decorations.drawButtonBevel(g, r, pushed, false, isEnabled());
        
        // This relies on ARROW_UP == ARROW_DOWN + 1 and ARROW_RIGHT == ARROW_LEFT + 1, so the
        // increment button gets the opposite arrow.
        drawScrollArrow(g, r, whichArrow + 1, pushed); 
    }


    /* Runs in its own thread - constantly loops over
     * sleep/adjustValue until mouse button is released 
     */
    public void run() {
        try {
            Thread.sleep(INIT_SLEEP);
        } catch (Exception ex) {
            return;
        }

        // The loop ends when finishTracking sets fTrackingPart to NO_PART. An interrupt during a
        // sleep also ends the thread.
        while (fTrackingPart != NO_PART) {
            try {
                if (fMouseIn) { //make sure we still hit the button
                    // The adjustment is posted as a SpinnerAdjustEvent rather than applied from
                    // this thread. While the pointer is outside the button the loop keeps running
                    // but posts nothing, and repeating resumes when the pointer returns.
                    QueueEvent.postQueueEvent(new SpinnerAdjustEvent(this));
                }
                Thread.sleep(SLEEP);                                
            } catch (Exception ex) { break; }
        }
    }

    /* enable this component to take focus */
    public boolean isFocusTraversable() {
        return fFocusTraversable;        
    }

    private static class SpinnerAdjustEvent extends QueueEvent {
        private MWSpinner spinner;
        public void dispatch() {
            spinner.spinnerAdjust();
        }
        
        SpinnerAdjustEvent(MWSpinner spinner) {
            super();
            this.spinner = spinner;
        }
    }


    /* called from SpinnerAdjustEvent, gets posted by itself
     * called repeatedly, until mouseReleased, from run in private thread
     */
    private void spinnerAdjust() {        
        // fMouseIn is checked again because the pointer may have left the button between posting
        // and dispatch.
        if (fMouseIn) {
            adjustValue(fTrackingPart);
        }
    }

    /* adjusts this spinner's value, according to which button
     * is being pressed, and fires AdjustmentEvent to listeners (if any)
     * Should be synchronized, since it's called from two different threads
     */
    private synchronized void adjustValue(int whichPart) {
        // Synchronized, because it is reached both from beginTracking and from the posted events.
        // A part other than the two arrows leaves the value unchanged.
        int adjType = 0;
        int newValue = fValue;
        switch (whichPart) {
            case DECREMENT_ARROW: 
                newValue -= fUnitIncrement;
                if (newValue < fMin) newValue = fMin;
                adjType = AdjustmentEvent.UNIT_DECREMENT;
                break;
            case INCREMENT_ARROW:
                newValue += fUnitIncrement;
                if (newValue > fMax) newValue = fMax;
                adjType = AdjustmentEvent.UNIT_INCREMENT;
                break;
        }

        // Events fire only on a real change. For example, value 9 with max 10 and step 3 becomes
        // 10 with UNIT_INCREMENT, and further presses at 10 fire nothing.
        if (newValue != fValue) {
            fValue = newValue;
            /* send adjustment events */
            if (fListener != null) {
                AdjustmentEvent e = new AdjustmentEvent(this, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, adjType,
                            fValue);
                fListener.adjustmentValueChanged(e);
            }
        }   
    }
    
        
    /* which part (if any) are we in? */
    private int findPart(int xpos, int ypos) {
        int part = NO_PART;
        
        // The first rectangle containing the point wins. A point outside both rectangles gives
        // NO_PART.
        for (int i = 0; i < NUM_PARTS && part == NO_PART; i++) {
            if (fPartRects[i].contains(xpos, ypos)) {
                part = i;
            }
        }
        
        return part;
    }

        
    /* calculate button "rectangles" */
    private void calcRects() {
        int width, height;
        
        width = getSize().width;
        height = getSize().height;
        
        if (fPartRects == null) {
            fPartRects = new Rectangle[NUM_PARTS];
            for (int i = 0; i < fPartRects.length; i++) {
                fPartRects[i] = new Rectangle();
            }
        }

        /* top/bottom, or left/right? */
        if (fOrientation == VERTICAL) {
            fPartRects[INCREMENT_ARROW].x = 0;
            fPartRects[INCREMENT_ARROW].y = 0;
            fPartRects[INCREMENT_ARROW].width  = width;
            // In VERTICAL the increment button is on top. For height 23 it gets rows 0..10, and
            // the decrement button starts at y 11 with height 12, taking the odd pixel.
            fPartRects[INCREMENT_ARROW].height = height / 2;

            /* do second this way, instead of height = height/2,
             * so that we use all available space on this e.g. 5-pixel thick slider
             */            
            fPartRects[DECREMENT_ARROW].x = 0;
            fPartRects[DECREMENT_ARROW].y = height / 2;
            fPartRects[DECREMENT_ARROW].width  = width;
            fPartRects[DECREMENT_ARROW].height = height - height / 2;
        } else { //orientation == HORIZONTAL
            fPartRects[DECREMENT_ARROW].x = 0;
            fPartRects[DECREMENT_ARROW].y = 0;
            // In HORIZONTAL the decrement button is on the left and the increment button gets the
            // odd pixel on the right.
            fPartRects[DECREMENT_ARROW].width  = width / 2;
            fPartRects[DECREMENT_ARROW].height = height;
            
            /* do second this way, instead of width = width/2,
             * so that we use all available space on this e.g. 5-pixel thick slider
             */            
            fPartRects[INCREMENT_ARROW].x = width / 2;
            fPartRects[INCREMENT_ARROW].y = 0;
            fPartRects[INCREMENT_ARROW].width  = width - width / 2;
            fPartRects[INCREMENT_ARROW].height = height ;
        }
    }
    
    /* draws scrolling arrow, according to platform appearance */
    private void drawScrollArrow(Graphics g, Rectangle r, int whichArrow, boolean folded) {
        // Appearance values other than 0, 1 and 2 draw no arrow at all.
        switch (PlatformInfo.getAppearance()) {
            case 0:
                /* no 3-D effects */
                if (! this.isEnabled()) {
			g.setColor(Decorations.getColor(Decorations.CONTROL_SH));
		} else {
			g.setColor(Color.black);
		}
                drawScrollArrow(g, r.x, r.y, r.width, r.height, whichArrow);
                break;
            case 1:
            case 2:
                /* 2-D body */
                if (! this.isEnabled()) {
			g.setColor(Decorations.getColor(Decorations.CONTROL_LT_HL));
			// A disabled arrow is drawn twice, once in CONTROL_LT_HL shifted by one pixel and once
			// in CONTROL_SH on top, which gives an etched look.
			drawScrollArrow(g, r.x + 1, r.y + 1, r.width, r.height, whichArrow);
			g.setColor(Decorations.getColor(Decorations.CONTROL_SH));
			drawScrollArrow(g, r.x, r.y, r.width, r.height, whichArrow);
		} else {
			/* Motif-like 3-D effects, tied to folded regions */
			int dt = folded ? 1 : 0;
	                g.setColor(Color.black);
        	        // A pressed button shifts its arrow down and right by one pixel.
        	        drawScrollArrow(g, r.x + dt, r.y + dt, r.width, r.height, whichArrow);
		}
                break;
        }
    }

    /* draw a scroll arrow inside the button with upper left corner = (startX,startY),
     * the given width and height, pointing N, S, E, or W according to arrowType
     */
     private void drawScrollArrow(Graphics g, int startX, int startY, int width, int height, int arrowType) {
        
        int height2;
        /* figure height or width */
        if (arrowType >= ARROW_LEFT) //horizontal buttons
            height2 = height / 2;    //verticalize,  then horizontalize (below)
        else                         //vertical buttons
            height2 = width / 2;
            //no verticalize needed
            
        boolean is_odd = (height2 % 2 != 0);

        /* height has a partial-pixel error in it - make little adjustments
         * to pick it up and add it to the next loop
         */
        int numLoops = is_odd ? height2 / 2 + 1 : height2 / 2;
        // height2 is half of the button's short side and becomes the arrow's base width. numLoops
        // rows are drawn, each one pixel wider at both ends. Width 11 gives height2 5 and 3 rows
        // of widths 1, 3 and 5. An even height2 such as 4 gives rows of 2 and 4.
        int horizError = is_odd ? 1 : 0;


        // Drawing is relative to the button's corner. The matching translate at the end must run
        // so that the shared Graphics is back at its origin for the next draw.
        g.translate(startX, startY);

        /* figure errors for bottom part of pointy part only
         * buttons are "index expanded", and since not square, will be rounded too far
         */
        switch(arrowType) {
            case ARROW_DOWN: //go down, fall through to the un-reflect (go up)
            case ARROW_UP: {//go up
                int xLoc, startY2, endY2, scale;
                /* shiftedToCenter is basically a rectangle of width - 1 */
                xLoc = (height - numLoops) / 2;
                // In this case startY2 and endY2 are x coordinates and xLoc is the row. For an
                // 11x11 button both start at 5, so the tip is a single pixel in the centre column.
                startY2 = (width - height2) / 2 + numLoops - 1;  
                endY2   = (width - height2) / 2 + numLoops - horizError; 

                scale = arrowType == ARROW_DOWN ? -1 : 1;
                // ARROW_DOWN starts at the bottom row and steps upward, which puts the tip at the
                // bottom.
                if (arrowType == ARROW_DOWN)
                    xLoc += numLoops - 1;

                /* start growing up */                    
                for (int loop = 0; loop < numLoops; loop++) {
                    g.drawLine(startY2, xLoc, endY2, xLoc);
                    xLoc += scale;
                    startY2--;
                    endY2++;
                }
                break;
            }
            case ARROW_RIGHT: //go right, fall through to un-reflect (leftify)
            case ARROW_LEFT:  //go left
                int yLoc, startX2, endX2,  scale;
                
                yLoc = (width - numLoops) / 2;
                startX2 = (height - height2) / 2 + numLoops - 1;
                endX2   = (height - height2) / 2 + numLoops - horizError;
                
                scale = arrowType == ARROW_RIGHT ? -1 : 1;
                // ARROW_RIGHT starts at the rightmost column and steps left, which puts the tip on
                // the right.
                if (arrowType == ARROW_RIGHT)
                    yLoc += numLoops - 1;
                
                /* start growing left */
                for (int loop = 0; loop < numLoops; loop++) {
                    g.drawLine(yLoc, startX2, yLoc, endX2);
                    yLoc += scale;
                    startX2--;
                    endX2++;
                }
        }

        g.translate(-startX, -startY);
    }


    /* scrollbar buttons: clicked */
    private void beginTracking(int whichPart) {
        Rectangle r;
        
        /* remember which one */
        fTrackingPart = whichPart;
        fMouseIn = true; 

        r = fPartRects[whichPart];
        repaint(r.x, r.y, r.width, r.height);
        
        /* pressed part, adjust/send event (lock for safety) */
        synchronized (this) {
            // A single click adjusts the value once immediately. The thread only adds repeats
            // after INIT_SLEEP.
            adjustValue(whichPart);

            /* If the button is still down, then spawn thread to
             * recurringly send events
             */
            Thread thread = new Thread(this);
            // A new low-priority thread is started for every press. The thread name carries the
            // hash code to tell instances apart.
            thread.setName("MWSpinner@" + Integer.toHexString(this.hashCode()));
            thread.setPriority(Thread.MIN_PRIORITY);
            fRepeatThread = thread;
            thread.start();
        }
    } 

    
    /* scrollbar buttons: released */
    private void finishTracking() {
        Rectangle r;    
        
        /* paint tracking part (lock for safety) */
        synchronized (this) {
            // Interrupting the repeat thread and clearing fTrackingPart here is what stops it. The
            // rectangle is read first so the button that was pressed can be repainted unpressed.
            r = fPartRects[fTrackingPart];
            if (fRepeatThread != null) {
                fRepeatThread.interrupt();
                fRepeatThread = null;
            }
        
            /* finished */
            fMouseIn = false;
            fTrackingPart = NO_PART;

            /* update */
            repaint(r.x, r.y, r.width, r.height);
        }
    } 


    private static class MouseHandler extends MouseAdapter
        implements MouseMotionListener {
    
        private MWSpinner spinner;

        public void mousePressed(MouseEvent e) {
            int newPart = NO_PART;       
            /* get new location from event */
            Point thisPt = e.getPoint();
            
            /* in which part (if any)? */
            newPart = spinner.findPart(thisPt.x, thisPt.y);

            // A disabled spinner neither takes focus nor tracks a press.
            if (spinner.isEnabled()) {

	            /* release focus when mousePressed is done */
	            spinner.fFocusTraversable = true;
	            // Focus is held only for the duration of the press. mouseReleased clears the flag
	            // and passes focus on.
	            spinner.requestFocus();
	            
	            /* if a part, handle click-in */
	            if (newPart != NO_PART) {
	                spinner.beginTracking(newPart);
	            }
	       }
        }

        public void mouseReleased(MouseEvent e) {
            /* if tracking, finish up */
            if (spinner.fTrackingPart != NO_PART) {
                // This runs even if the spinner was disabled while the button was held, so the
                // repeat thread always stops.
                spinner.finishTracking();
            }

            /* give up focus traversability */
            if (spinner.fFocusTraversable) {
                spinner.fFocusTraversable = false;
                spinner.transferFocus();
            }
        }

        public void mouseDragged(MouseEvent e) {
            /* if inside, make sure it's highlighted;
             * if outside, make sure it won't be, and paint if needed, to make its state consistent.
             */
            if (spinner.fTrackingPart != NO_PART) {
                Rectangle r;
                boolean mouseInNow;
                r = spinner.fPartRects[spinner.fTrackingPart];
                mouseInNow = r.contains(e.getPoint());
                /* need to repaint, since highlighting might have changed */
                if (mouseInNow != spinner.fMouseIn) {
                    // Only the pressed look changes here, and only the tracked button is
                    // repainted. Which part is being tracked never changes during a drag.
                    spinner.fMouseIn = mouseInNow;
                    spinner.repaint(r.x, r.y, r.width, r.height);
                }
            }
        }

        public void mouseMoved(MouseEvent e) {
            /* ignore - Adjustables can't track regular moving */
        }

        MouseHandler(MWSpinner spinner) {
            super();
            this.spinner = spinner;
        }
    }

    /**
     * Demo frame with one working spinner (range 0..100) that writes its value into a text field,
     * a disabled spinner, and a checkbox that turns on a beep when the text field loses focus.
     */
    static public void main(String[] args) {
        MWFrame mwf = new MWFrame("MWSpinner Test");
        MWSpinner spinn = new MWSpinner();
        MWPanel pan = new MWPanel(new FlowLayout());
        MWTextField tf = new MWTextField("This is text");
        TestListener tl = new TestListener(tf);
        
        mwf.setSize(500, 400);
        mwf.add(pan, "Center");

        tf.setFont(new Font("Geneva", Font.PLAIN, 10));
        pan.add(tf);
        pan.add(spinn);
        spinn.setMaximum(100);
        spinn.addAdjustmentListener(tl); 
        tf.addFocusListener(tl);
        
        MWSpinner spinn2 = new MWSpinner();
        spinn2.setEnabled(false);
        pan.add(spinn2);

        pan.add(new MWButton("Try This"));
        MWCheckbox mwc = new MWCheckbox("Annoying beep");
        mwc.addItemListener(tl);
        pan.add(mwc);

        
        mwf.setVisible(true);
    }


    private static class TestListener implements
            AdjustmentListener, FocusListener, ItemListener {
        private MWTextField fField;

        private boolean fAnnoying;

        TestListener(MWTextField field) {
            fField = field;
        }

        public void adjustmentValueChanged(AdjustmentEvent e) {
            String s;
            int value;
            // The value is read back from the source component rather than from the event.
            value = e.getAdjustable().getValue();
            s = String.valueOf(value);
            fField.setText(s);
            fField.repaint();
        }
    
        public void focusGained(FocusEvent e) {
            System.out.println("focus gained");
        }
        
        public void focusLost(FocusEvent e) {
            System.out.println("focus lost");
            
            if (fAnnoying) {
                /* beep at me, huh? I'll beep you back */
                Toolkit.getDefaultToolkit().beep(); 
            }    
        }

        public void itemStateChanged(ItemEvent e) {
            /* have checkbox turn on or off series of beeps on focusLost */
            if (e.getItemSelectable() instanceof MWCheckbox) {
                fAnnoying = ((MWCheckbox)e.getItemSelectable()).getState();
            }
        }
    }
}
