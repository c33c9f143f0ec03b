package com.mathworks.mwt.command;

/**
 * The interface that MWT objects use for associating with the
 * common command chain mechanism.
 */

public interface MWCommandSource {
    /**
    * Set the target the source sends its command to.
    */
    void setTarget(MWCommandTarget target);

    MWCommandTarget getTarget();

    /**
     * MWCommandCenter.removeCommandSource sets the command to 0 and the target to null when it
     * detaches a source.
     */
    void setCommand(int command);

    int getCommand();

    void enableCommand(boolean enable);
}
