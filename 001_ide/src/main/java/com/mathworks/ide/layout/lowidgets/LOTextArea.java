/*
 * A text area with scroll style 1 on both axes and an LOEvents handler created in the constructor
 * that setEvents can replace.
 */
package com.mathworks.ide.layout.lowidgets;

import com.mathworks.mwt.MWTextArea;

public class LOTextArea extends MWTextArea {

	public LOTextArea(final String s) {
		super(s);
		setHScrollStyle(1);
		setVScrollStyle(1);

		fEvents = new LOEvents(this);
	}

	/**
	 * Unwires the current handler before wiring the new one; null only detaches.
	 */
	public void setEvents(final LOEvents events) {
		if (fEvents != null) {
			fEvents.unwireEvents();
		}
		fEvents = events;
		if (fEvents != null) {
			fEvents.wireEvents();
		}
	}

	public LOEvents getEvents() {
		return fEvents;
	}

	private LOEvents fEvents;
}
