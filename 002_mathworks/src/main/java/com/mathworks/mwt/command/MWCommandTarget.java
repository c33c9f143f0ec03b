package com.mathworks.mwt.command;

/**
 * An object responding to MWCommands.
 */

public interface MWCommandTarget {
    /**
     * Called with one of the int ids, such as the MWCommand constants.
     */
    void doCommand(int command);
}
