package com.mathworks.ide.layout.lowidgets;

import com.mathworks.mwt.MWCheckbox;

/**
 * LOCheckbox is a subclass of MWCheckbox which adds an LOEvents property.
 */
public class LOCheckbox extends MWCheckbox {

    public LOCheckbox(String label) {
	super(label);
    }

    /**
     * Initialized after super(label) returns, so it is null during the superclass constructor.
     */
    private LOEvents fEvents = new LOEvents(this);

    public LOEvents getEvents() {
	return fEvents;
    }

    /**
     * Passing null unwires the current events and leaves none wired.
     */
    public void setEvents(LOEvents events) {
	if (fEvents != null)
	    fEvents.unwireEvents();
	fEvents = events;
	if (fEvents != null)
	    fEvents.wireEvents();
    }

}
