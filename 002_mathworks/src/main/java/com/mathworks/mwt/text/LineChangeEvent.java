/*
 * Event that carries only a range of line numbers, the first and last line it affects, plus the
 * type passed by MWTextEvent.createLineChangeEvent. Its position, length, text and command
 * accessors all throw IllegalArgumentException, so the inherited getStart() and getEnd(), which
 * call isLeftToRight(), also throw for this event.
 */
package com.mathworks.mwt.text;

class LineChangeEvent extends MWTextEvent {
    private int fMinLine, fMaxLine;

    public LineChangeEvent(Object source, int type, int minLine, int maxLine) {
        super(source, type);
        fMinLine = minLine;
        fMaxLine = maxLine;
    }

    public int getMinLine() { return fMinLine; }
    public int getMaxLine() { return fMaxLine; }

    /* Remainder of these methods are not supported. */
    public String getCommandID() { 
        // Listeners that receive this event must read only the type and the line range; every
        // other accessor below throws.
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
    public boolean isLeftToRight() {
        throw new IllegalArgumentException("Can't call isLeftToRight() for changed event");
    }
}
