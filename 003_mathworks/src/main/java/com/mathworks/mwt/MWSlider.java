/*
 * Provides a horizontal or vertical slider canvas, usable as an Adjustable, that keeps an integer
 * value within a minimum and maximum and draws a thumb between two track segments. Mouse presses,
 * drags and releases go through moveIt, and key presses through processKeyEvent; both clamp the
 * new value with setValue and then repaint and notify adjustment listeners only if the value
 * actually changed. When focus support is turned on, a one-pixel border is reserved around the
 * drawing area for the focus rectangle, so paint, getPreferredSize and moveIt each shrink or grow
 * the size by two pixels to match.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Adjustable;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class
MWSlider extends
    MWCanvas
    implements Adjustable
{
    public static final int     NO_PART             = -1;
    /**
     * Part codes passed to Decorations.drawSliderTrack, telling it whether a track segment lies
     * before or after the thumb.
     */
    public static final int     DECREMENT_PAGE      = 0;
    public static final int     THUMB               = 1;
    public static final int     INCREMENT_PAGE      = 2;

    private int                 fMax;
    private int                 fMin;
    private int                 fVal;
    private int                 fOrientation;
    /**
     * True from a mouse press until its release; paint passes it on so the thumb is drawn in its
     * pressed state.
     */
    private boolean             fMouseDown;
    private boolean             fHasFocus;
    /**
     * When true, the slider can take keyboard focus, and a one-pixel border is kept free for the
     * focus rectangle.
     */
    private boolean             fSupportsFocus;
    /**
     * Chain of listeners built with AWTEventMulticaster; null while no listener is registered.
     */
    private AdjustmentListener  fListener;

    public 
    MWSlider( int orientation, int value, int min, int max )
    {
        fOrientation = orientation;
        fMax = max;
        fMin = min;
        fVal = value;
        // Enabling these masks makes AWT deliver the events to the process methods below even when
        // no listener is registered.
        enableEvents( AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK |
                      AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK );
    }


    public 
    MWSlider( int orientation )
    {
        // Defaults to a 0 to 100 range starting at 0.
        this( orientation, 0, 0, 100 );
    }


    public 
    MWSlider()
    {
        this( HORIZONTAL, 0, 0, 100 );
    }

    public boolean
    isFocusTraversable()
    {
        // Focus is offered only when setFocusBehavior(true) was called and the slider is enabled.
        if ( fSupportsFocus && isEnabled() )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public void
    setFocusBehavior( boolean shouldSupport )
    {
        fSupportsFocus = shouldSupport;
    }

    public int
    getValue()
    {
        return fVal;
    }


    public void
    setValue( int value )
    {
        // Clamps into the range: with 0 to 100, setValue(150) stores 100 and setValue(-5) stores
        // 0. It neither repaints nor fires events, so callers must do that.
        if (value < fMin)
        {
            fVal = fMin;
        }
        else if (value > fMax)
        {
            fVal = fMax;
        }
        else
        {
            fVal = value;
        }
    }

    public int getBlockIncrement() { return 0; }

    public void setBlockIncrement( int blockIncrement ) {
    }

    public int getUnitIncrement() { return 0; }

    public void setUnitIncrement( int unitIncrement ) {
    }

    public int
    getMinimum()
    {
        return fMin;
    }


    public void
    setMinimum( int min )
    {
        // The minimum is not allowed past the maximum: with a maximum of 100, setMinimum(120)
        // stores 100, and the value is then pulled up to the new minimum.
        if ( min > fMax )
        {
            fMin = fMax;
        }
        else
        {
            fMin = min;
        }

        if ( fVal < fMin ) {
            fVal = fMin;
        }
    }

    public int getVisibleAmount() { return 0;}

    public void setVisibleAmount( int visibleAmount ) {}

    public int
    getMaximum()
    {
        return fMax;
    }


    public void
    setMaximum( int max )
    {
        // The maximum is not allowed below the minimum, and a value above the new maximum is
        // pulled down to it.
        if ( max < fMin )
        {
            fMax = fMin;
        }
        else
        {
            fMax = max;
        }

        if ( fVal > fMax ) {
            fVal = fMax;
        }
    }


    public int
    getOrientation()
    {
        return fOrientation;
    }


    public void
    setOrientation( int orientation )
    {
        if ( fOrientation != orientation )
        {
            // Any value other than HORIZONTAL or VERTICAL is ignored, and no repaint is requested.
            switch ( orientation )
            {
                case HORIZONTAL:
                case VERTICAL:
                    fOrientation = orientation;
                    break;
            }
        }
    }

    
    public int
    sliderThumbLength()
    {
        return Decorations.sliderThumbLength();
    }


    public void
    addAdjustmentListener( AdjustmentListener listener )
    {
        fListener = AWTEventMulticaster.add( fListener, listener );
    }


    public void
    removeAdjustmentListener( AdjustmentListener listener )
    {
        fListener = AWTEventMulticaster.remove( fListener, listener );
    }


    public void
    paint( Graphics g )
    {
        int thumbLength = sliderThumbLength();
        int maxValue = getMaximum();
        int minValue = getMinimum();
        int range = maxValue - minValue;
        // Value measured from the minimum, so the pixel position below starts at zero.
        int position = getValue() - minValue;
        Dimension size = getSize();
        Rectangle rect = new Rectangle();
        int orient = getOrientation();
        int drawLength = size.width;
        int drawHeight = size.height;
        int offset = 0;

        if ( fSupportsFocus )
        {
            drawLength -= 2;
            drawHeight -= 2;
            offset = 1;
        }

        g.setColor( getBackground() );
        g.fillRect( 0, 0, size.width, size.height );

        int pad = 0;
        // Each track segment's length is extended by the pad, so under this appearance the
        // segments run a few pixels under the thumb, which is drawn last and covers them.
        if ( PlatformInfo.useWindowsXPAppearance() )
        {
            pad = 3;
        }

        if ( orient == VERTICAL )
        {
            // Scales the value to a pixel offset along the free track length. For example, a
            // height of 200, a thumb of 10, a range of 100 and a value of 50 give 50*190/100 = 95.
            // A zero range pins the thumb at 0 and avoids a division by zero.
            position = range == 0 ? 0 : ( position * ( drawHeight - thumbLength ) ) / range;
            int yPos1 = position + thumbLength;

            // Draw the top portion
            rect.setBounds( offset, offset, drawLength, position + pad );
            Decorations.drawSliderTrack(
                g, rect, DECREMENT_PAGE, orient, isEnabled() );

            // Draw the bottom portion
            rect.setBounds( offset, yPos1 + offset,
                            drawLength, drawHeight - yPos1 + pad );
            Decorations.drawSliderTrack(
                g, rect, INCREMENT_PAGE, orient, isEnabled() );

            // Draw the thumb.
            rect.setBounds( offset, position + offset, drawLength, thumbLength );
            Decorations.drawSliderThumb(
                g, rect, orient, fMouseDown, isEnabled() );
        
        } else {
            position = range == 0 ? 0 : ( position * ( drawLength - thumbLength ) ) / range;
            int xPos1 = position + thumbLength;

            // Draw the left portion
            if ( fSupportsFocus )
            {
                drawLength -= 1;
            }
            
            rect.setBounds( offset, offset, position + pad, drawHeight );
            Decorations.drawSliderTrack(
                g, rect, DECREMENT_PAGE, orient, isEnabled() );

            // Draw the right portion
            rect.setBounds( xPos1 + offset, offset,
                            drawLength - xPos1 + pad, drawHeight );

            Decorations.drawSliderTrack(
                g, rect, INCREMENT_PAGE, orient, isEnabled() );
            
            // Draw the thumb.
            rect.setBounds( position + offset, offset, thumbLength, drawHeight );
            Decorations.drawSliderThumb(
                g, rect, orient, fMouseDown, isEnabled() );
        }

        // Draw the focus rect if necessary.
        if ( fHasFocus )
        {
            // Drawn over the full component bounds, inside the border that was kept free when
            // focus is supported.
            Decorations.drawFocusRect( g, 0, 0, size.width - 1, size.height - 1 );
        }
    }

    

    public Dimension
    getPreferredSize()
    {
        // Extra thickness on Windows XP.
        int widthOffset = 0;
        // Thickness is 16 pixels, plus 5 on Windows XP, with a length of 200. Focus support adds 2
        // pixels in both directions for the border.
        if ( PlatformInfo.isWindowsXP() )
        {
            widthOffset = 5;
        }

        Dimension dim;
        if (getOrientation() == VERTICAL)
        {
            dim = new Dimension( 16 + widthOffset, 200 );
        } else
        {
            dim = new Dimension( 200, 16 + widthOffset );
        }

        if ( fSupportsFocus )
        {
            dim.width += 2;
            dim.height += 2;
        }
        
        return dim;
    }

    protected void
    moveIt( Point pt )
    {
        int thumbLength = sliderThumbLength();
        // Half the thumb length; the pointer is treated as the centre of the thumb.
        int halfWidth = thumbLength / 2;
        int minValue = getMinimum();
        int range = getMaximum() - minValue;
        Dimension size = getSize();

        if ( fSupportsFocus )
        {
            size.width -= 2;
            size.height -= 2;
        }
        
        // With min equal to max, nothing can move, and the divisions by range below are skipped.
        if (range > 0)
        {
            int newValue;

            if (getOrientation() == VERTICAL)
            {
                // Half the pixel span of one value step, added so the result rounds toward the
                // nearest value rather than always truncating down.
                int halfHeight = size.height / range / 2;
                // Subtracting half a thumb makes the pointer address the thumb centre. Near the
                // start, the offset is capped at the pointer coordinate so the numerator never
                // goes negative.
                int offset = ( pt.y > halfWidth ? halfWidth : pt.y );
                newValue = minValue + ( range * ( pt.y - offset + halfHeight ) ) /
                    (size.height - thumbLength);
            }
            else
            {
                int halfWidth2 = size.width / range / 2;
                int offset = ( pt.x > halfWidth ? halfWidth : pt.x );
                // Example: width 210, thumb 10, range 100, pointer x 55. Then halfWidth2 = 1 and
                // offset = 5, so the result is 100*(55-5+1)/200 = 25.
                newValue = minValue + ( range * ( pt.x - offset + halfWidth2 ) ) /
                    (size.width - thumbLength);
            }

            int oldValue = getValue();
            // Positions past either end are clamped here to the minimum or maximum.
            setValue( newValue );

            // Only paint and fire events if the value has actually changed.
            if ( getValue() != oldValue )
            {
                int offset = 0;
                if ( fSupportsFocus )
                {
                    offset = 1;
                }

                // Only the interior inside the focus border is repainted.
                repaint( offset, offset, size.width, size.height );
                fireAdjustmentEvent();
            }
        }        
    }
    


    public void
    processMouseEvent( MouseEvent e )
    {
        int id = e.getID();

        if ( id == MouseEvent.MOUSE_PRESSED )
        {
            if ( isFocusTraversable() )
            {
                // Pressing takes focus first, so the keyboard works right after a click.
                requestFocus();
            }
            
            fMouseDown = true;
            // A press jumps the thumb straight to the pointer rather than paging.
            moveIt( e.getPoint() );
        }
        else if ( id == MouseEvent.MOUSE_RELEASED )
        {
            fMouseDown = false;
            moveIt( e.getPoint() );
            // A full repaint is needed because the thumb must be redrawn unpressed even when the
            // value did not change.
            repaint();
        }
            
        // The event is passed on so registered mouse listeners still receive it.
        super.processMouseEvent( e );
    }


    public void
    processMouseMotionEvent( MouseEvent e )
    {
        int id = e.getID();
        if ( id == MouseEvent.MOUSE_DRAGGED )
        {
            moveIt( e.getPoint() );
        }
            
        super.processMouseMotionEvent( e );
    }


    public void
    processKeyEvent( KeyEvent e )
    {
        boolean done = false;
        int newValue = getValue();
        int oldValue = newValue;

        // Only key presses without modifiers on an enabled slider are handled. Up and Right both
        // raise the value, while Down and Left lower it.
        if ( e.getID() == KeyEvent.KEY_PRESSED && isEnabled() && e.getModifiers() == 0) {
            done = true;
            switch ( e.getKeyCode() ) {
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_UP:
                newValue = newValue + getUnitIncrement();
                break;
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_DOWN:
                newValue = newValue - getUnitIncrement();
                break;
            case KeyEvent.VK_HOME:
                newValue = getMinimum();
                break;
            case KeyEvent.VK_END:
                newValue = getMaximum();
                break;
            case KeyEvent.VK_PAGE_UP:
                newValue = newValue + getBlockIncrement();
                break;
            case KeyEvent.VK_PAGE_DOWN:
                newValue = newValue - getBlockIncrement();
                break;
            default: done = false;
            }

        }

        // Unhandled keys go on to the superclass. Handled keys stop here and are not passed on.
        if (!done) {
            super.processKeyEvent(e);
            return;
        }

        setValue( newValue );

        // Only paint and fire events if the value has actually changed.
        if ( oldValue != getValue() )
        {
            Dimension size = getSize();
            // Repaints inside a one-pixel border whether or not focus support is on.
            repaint( 1, 1, size.width - 2, size.height - 2 );
            fireAdjustmentEvent();
        }
    }


    public void
    processFocusEvent( FocusEvent e )
    {
        boolean focusState;
        // Any focus event other than FOCUS_LOST counts as gaining focus.
        if ( e.getID() == FocusEvent.FOCUS_LOST )
        {
            focusState = false;
        }
        else
        {
            focusState = true;
        }

        // A repaint happens only on a real change, so the focus rectangle is drawn or erased once.
        if ( focusState != fHasFocus )
        {
            fHasFocus = focusState;
            repaint();
        }
        
        super.processFocusEvent( e );
    }


    protected boolean
    setFocusState( boolean state )
    {
        // Changes the flag without repainting and returns the previous state so a caller can
        // restore it.
        boolean oldState = fHasFocus;
        fHasFocus = state;

        return oldState;
    }


    private void
    fireAdjustmentEvent()
    {
        if ( fListener != null )
        {
            // Every change, whether from mouse or keyboard, is reported as a TRACK adjustment
            // carrying the clamped current value.
            AdjustmentEvent event =
                new AdjustmentEvent( this, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                                     AdjustmentEvent.TRACK, getValue() );

            fListener.adjustmentValueChanged( event );
        }
    }
}
