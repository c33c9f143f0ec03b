package com.mathworks.mwt.table;

//  ========================================================================  //
/**
 * Use this class to indicate that the check box is in a mixed state.  Make this
 * state available for the table data model using an instance of this class.
 */
public class MixedState {

    /** Signifies that the check box is "unchecked". */
    public static final int OFF = 0;

    /** Signifies that the check box is "checked". */
    public static final int ON = 1;

    /** Signifies that the check box is in the mixed state. */
    public static final int MIXED = 2;

    /** The state of this check box. */
    private int fState;

    //==========================================================================

    /** Creates a new instance of this class with the specified state. */
    public MixedState(final int state) {
        super();
        // Any int is stored. Nothing restricts it to OFF, ON or MIXED, so readers may see other
        // values.
        fState = state;
    }

    /** Gets the state of this check box. */
    public int getState() {
        return fState;
    }

    /** Sets the state of this check box. */
    public void setState(final int state) {
        // As in the constructor, there is no range check.
        fState = state;
    }
}
