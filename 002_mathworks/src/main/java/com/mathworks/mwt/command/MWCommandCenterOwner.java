package com.mathworks.mwt.command;

/**
 * Interface for objects that own a command center.
 */

public interface MWCommandCenterOwner {
    /**
    * Get the command center.
    */
    MWCommandCenter getCommandCenter();
}
