package com.mathworks.mwt.text;

import com.mathworks.util.Range;

import java.util.EventObject;

/**
 * Class for text view events.  A single concrete class is used here to
 * represent all events which a view can produce.
 */
public class MWTextViewEvent extends EventObject {
	
    /**
     * These are the values returned by getID(). Each factory sets one ID and fills only the fields
     * for that event. The other fields stay null or 0.
     */
    public static final int SELECTION_CHANGING	    = 1;
    public static final int SELECTION_CHANGED	    = 2;
    public static final int TOP_LINE_CHANGED        = 3;
    public static final int HSCROLL_AMOUNT_CHANGED  = 4;

    /**
     * Create a selection changing event holding the selection before and
     * after the change.
     */
    public static MWTextViewEvent newSelChangingEvent(
            MWTextView view,
            Range selBefore,
            Range selAfter) {
	MWTextViewEvent e;
	e = new MWTextViewEvent(view);
	e.fID = SELECTION_CHANGING;
	// The ranges are stored by reference, not copied.
	e.fSelBefore = selBefore;
	e.fSelAfter = selAfter;
	return e;
    }

    /**
     * Create a selection changed event holding the selection before and
     * after the change.
     */
    public static MWTextViewEvent newSelChangedEvent(
            MWTextView view,
            Range selBefore,
            Range selAfter) {
        MWTextViewEvent e;
	e = new MWTextViewEvent(view);
	e.fID = SELECTION_CHANGED;
	e.fSelBefore = selBefore;
	e.fSelAfter = selAfter;
	return e;
    }

    /**
     * Create a top line changed event holding the top line before and after
     * the change.
     */
    public static MWTextViewEvent newTopLineChangedEvent(
            MWTextView view,
            int numTopLinesBefore,
            int numTopLinesAfter) {
        MWTextViewEvent e;
	e = new MWTextViewEvent(view);
	e.fID = TOP_LINE_CHANGED;
	// The before and after values are stored as top-line numbers, whatever the parameter names
	// say.
	e.fTopLineBefore = numTopLinesBefore;
	e.fTopLineAfter = numTopLinesAfter;
	return e;
    }

    /**
     * Create an hscroll amount changed event holding the amount before and
     * after the change.
     */
    public static MWTextViewEvent newHScrollAmountChangedEvent(
            MWTextView view,
            int amountBefore, 
            int amountAfter) {
        MWTextViewEvent e;
	e = new MWTextViewEvent(view);
	e.fID = HSCROLL_AMOUNT_CHANGED;
	// Only the before and after scroll amounts are set; the selection and top-line fields stay
	// empty.
	e.fHScrollAmountBefore = amountBefore;
	e.fHScrollAmountAfter = amountAfter;
	return e;	
    }

    /**
     * Returns the source of the event as a MWTextView.
     */
    public MWTextView getTextView() {
        // Returns null when the source is not an MWTextView, since the protected constructor
        // accepts any Object.
        return source instanceof MWTextView ? (MWTextView)source : null;
    }

    /**
     * Returns the event ID.
     */
    public int getID() {
	return fID;
    }

    /**
     * Returns the selection range before the event.
     */
    public Range getSelBefore() {
	return fSelBefore;
    }

    /**
     * Returns the selection range after the event.
     */
    public Range getSelAfter() {
	return fSelAfter;
    }

    /**
     * Returns the state of the text view before the event.
     */
    public int getTopLineBefore() {
	return fTopLineBefore;
    }

    /**
     * Returns the state of the text view after the event.
     */
    public int getTopLineAfter() {
	return fTopLineAfter;
    }

    /**
     * Returns the state of the text view before the event.
     */
    public int getHScrollAmountBefore() {
	return fHScrollAmountBefore;
    }

    /**
     * Returns the state of the text view after the event.
     */
    public int getHScrollAmountAfter() {
	return fHScrollAmountAfter;
    }

    /* Implementation and data */
    protected MWTextViewEvent(Object source) {
	// EventObject throws IllegalArgumentException for a null source.
	super(source);
    }

    private int fID;
    private Range fSelBefore;
    private Range fSelAfter;
    private int fTopLineBefore, fTopLineAfter;
    private int fHScrollAmountBefore, fHScrollAmountAfter;
}
