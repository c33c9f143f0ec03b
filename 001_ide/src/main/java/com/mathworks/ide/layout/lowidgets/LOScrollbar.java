/*
 * A scrollbar with a replaceable LOEvents handler, whose orientation follows the shape it is
 * given.
 */
package com.mathworks.ide.layout.lowidgets;

import com.mathworks.mwt.MWScrollbar;

public class LOScrollbar extends MWScrollbar {

	public LOScrollbar() {
		super();
	}

	private LOEvents fEvents = new LOEvents(this);

	public LOScrollbar(final int orientation) {
		super(orientation);
	}

	public LOEvents getEvents() {
		return fEvents;
	}

	/**
	 * The old handler is unwired before the new one is wired, so one handler stays attached;
	 * passing null only detaches.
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

	/**
	 * The longer side sets the direction, and the other side is forced to the preferred width. For
	 * example, 200x50 with a preferred width of 16 becomes 200x16, with orientation 1. The
	 * orientation test runs again on the adjusted size, so a small bar can end up with orientation
	 * 0.
	 */
	public void setBounds(final int xNew, final int yNew, final int widthGiven, final int heightGiven) {
		int height = heightGiven;
		int width = widthGiven;
		if (width > height) {
			height = getPreferredWidth();
		} else {
			width = getPreferredWidth();
		}
		super.setBounds(xNew, yNew, width, height);
		if (width > height) {
			setOrientation(1);
		} else {
			setOrientation(0);
		}
	}
}
