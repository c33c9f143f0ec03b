package com.mathworks.mwt.text;

import java.util.EventObject;

/**
 * Superclass of all MWTextEvent classes.
 */
public abstract class MWTextEvent extends EventObject {
    /**
     * These are the values returned by getType(). Each factory below picks the matching type,
     * except createLineChangeEvent, which takes the type from its caller.
     */
    public static final int UNINITIALIZED = 0;
    public static final int INSERT        = 1;
    public static final int DELETE        = 2;
    public static final int STYLE_CHANGE  = 3;
    public static final int COMMAND_START = 4;
    public static final int COMMAND_END   = 5;
    public static final int TEXT_CHANGED  = 6;
    public static final int LINE_INSERT   = 7;
    public static final int LINE_DELETE   = 8;

    /**
     * Generate an insertion event.
     */
    public static MWTextEvent createInsertEvent(Object    source,
                                                int       minPos,
                                                int       maxPos) {
        // Insert, delete and style events know positions but not lines, which are reported through
        // getMinLine() and getMaxLine().
        return new TextInsEvent(source, minPos, maxPos);
    }

    /**
     * Generate a deletion event.
     */
    public static MWTextEvent createDeleteEvent(Object    source,
                                                int      minPos, int       maxPos,
                                                boolean   leftToRight,
                                                String    text,
                                                int       numReplacedChars) {
        // The deleted text is passed along so listeners can still read what was removed.
        return new TextDelEvent(source, minPos, maxPos, leftToRight, 
                                text, numReplacedChars);
    }

    /**
     * Generate a style change event.
     */
    public static MWTextEvent createStyleChangeEvent(Object   source, 
                                                     int      minPos, 
                                                     int      maxPos) {
        return new TextStyleEvent(source, minPos, maxPos);
    }

    /**
     * Generate a command start event.
     */
    public static MWTextEvent createCommandStartEvent(Object source,
                                                      String commandID) {
        return new TextCommandEvent(source, commandID, true);
    }

    /**
     * Generate a command end event.
     */
    public static MWTextEvent createCommandEndEvent(Object source) {
        // A command end carries an empty command ID rather than the ID passed to the start event.
        return new TextCommandEvent(source, "", false);
    }

    /**
     * Generate a complex change event.
     */
    public static MWTextEvent createTextChangedEvent(Object source) {
        return new TextChangedEvent(source);
    }

    /**
     * Generate a line change event
     */
    public static MWTextEvent createLineChangeEvent(Object source,
        int type,
        int minLine,
        int maxLine) {
        // A line change event carries no positions, text or direction, only the line range.
        return new LineChangeEvent(source, type, minLine, maxLine);
    }

    /**
     * Re-initialize an insertion event for later re-use.
     */
    static void initInsertEvent(MWTextEvent   ev, 
                                int       minPos,
                                int       maxPos) {
        ((TextInsEvent)ev).initEvent(minPos, maxPos);
    }

    /**
     * Re-initialize a deletion event for later use.
     */
    static void initDeleteEvent(MWTextEvent   ev, 
                                int       minPos, int       maxPos,
                                boolean   leftToRight,
                                String    text, 
                                int       numReplacedChars) {
        ((TextDelEvent)ev).initEvent(minPos, maxPos, leftToRight, text, 
                numReplacedChars);
    }

    /**
     * Constructor for building a new event.
     */
    protected MWTextEvent(Object source, int type) {
        super(source);
        fType = type;
    }

    /**
     * Returns the event type.
     */
    public int getType() { 
        return fType; 
    }

    /**
     * Returns the associated MWTextModel.
     */
    public MWTextModel getModel() { 
        // Throws ClassCastException if the source is not an MWTextModel.
        return (MWTextModel)getSource();
    }

    /**
     * Returns the start of the region (insertion point, style change region,
     * or replaced region).  The end of the region can be found by a
     * complementary call to getEnd().
     */
    public int getStart() {
        // For a right-to-left region the start is the larger position. getStart() and getEnd()
        // always return the two ends in opposite order.
        return isLeftToRight()?getMinPos():getMaxPos();
    }

    /**
     * Returns the end of this MWTextEvent region.
     */
    public int getEnd() {
        return isLeftToRight()?getMaxPos():getMinPos();
    }


    // The following methods make no sense for every event type.
    // To provide a common listener interface, they are added to the
    // superclass.

    /**
     * Returns the ID of the command which led to this modification.
     */
    public abstract String getCommandID();
    /**
     * Returns the text that was deleted.
     */
    public abstract String getText();
    /**
     * Returns the leftmost position in the modified region.
     */
    public abstract int getMinPos();
    /**
     * Returns the rightmost position in the modified region.
     */
    public abstract int getMaxPos();
    /**
     * Returns the length of the insertion/style change.
     */
    public abstract int getLength();
    /**
     * Returns the minimum line affected by this event.
     */
    public abstract int getMinLine();
    /**
     * Returns the maximum line affected by this event.
     */
    public abstract int getMaxLine();
    /**
     * Returns true if start is less than end; false otherwise.
     */
    public abstract boolean isLeftToRight(); // See getStart().

    private int fType;
}
