/*
 * Carries a command identifier as its only payload. The constructor keeps the given string and
 * passes code 4 or 5 to MWTextEvent, depending on the undoable flag. getCommandID returns that
 * string, and the other accessors overridden here throw IllegalArgumentException, because a
 * command event has no positions, lines, text or direction.
 */
package com.mathworks.mwt.text;

class TextCommandEvent extends MWTextEvent {

	private String fText;

    public TextCommandEvent(Object source, String text, boolean undoable) {
        super(source, undoable ? 4 : 5);
		fText = text;
    }

	/**
	 * Returns the constructor's string as it was passed, null included.
	 */
	public String getCommandID() {
		return fText;
	}
	public String getText() {
		throw new IllegalArgumentException("Can't call getText() for command event");
	}
	public int getMinPos() {
		throw new IllegalArgumentException("Can't call getMinPos() for command event");
	}
	public int getMaxPos() {
		throw new IllegalArgumentException("Can't call getMaxPos() for command event");
	}
	public int getLength() {
		throw new IllegalArgumentException("Can't call getLength() for command event");
	}
	public int getMinLine() {
		throw new IllegalArgumentException("Can't call getMinLine() for command event");
	}
	public int getMaxLine() {
		throw new IllegalArgumentException("Can't call getMaxLine() for command event");
	}
	public boolean isLeftToRight() {
		throw new IllegalArgumentException("Can't call isLeftToRight() for command event");
	}
}
