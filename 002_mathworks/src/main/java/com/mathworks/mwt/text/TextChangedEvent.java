/*
 * Marks a text change that carries no details. The constructor passes only the source and the code
 * 6 to MWTextEvent, and every accessor overridden here throws IllegalArgumentException, so
 * listeners must not read positions, lines, text, direction or a command ID from it.
 */
package com.mathworks.mwt.text;

class TextChangedEvent extends MWTextEvent {
	/**
	 * Takes nothing but the source, since the class keeps no field of its own.
	 */
	public TextChangedEvent(Object source) {
		super(source, 6);
	}

	public String getCommandID() {
		throw new IllegalArgumentException("Can't call getCommandID() for changed event");
	}
	public String getText() {
		throw new IllegalArgumentException("Can't call getText() for changed event");
	}
	public int getMinPos() {
		throw new IllegalArgumentException("Can't call getMinPos() for changed event");
	}
	public int getMaxPos() {
		throw new IllegalArgumentException("Can't call getMaxPos() for changed event");
	}
	public int getLength() {
		throw new IllegalArgumentException("Can't call getLength() for changed event");
	}
	public int getMinLine() {
		throw new IllegalArgumentException("Can't call getMinLine() for changed event");
	}
	public int getMaxLine() {
		throw new IllegalArgumentException("Can't call getMaxLine() for changed event");
	}
	public boolean isLeftToRight() {
		throw new IllegalArgumentException("Can't call isLeftToRight() for changed event");
	}
}
