/*
 * A text field carrying an LOEvents handler, created with the field, that setEvents swaps by
 * unwiring the old handler and wiring the new.
 */
package com.mathworks.ide.layout.lowidgets;

import com.mathworks.mwt.MWTextField;

public class LOTextField extends MWTextField {

	public LOTextField(final String s) {
		super(s);
	}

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

	private LOEvents fEvents = new LOEvents(this);
}
