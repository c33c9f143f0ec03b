package com.mathworks.mwt.command;

/**
 * An interface for components that implement command-chain responders.
 * This is the glue needed to allow command sources to directly interact
 * with the user interface, independently of the details of where the
 * sources are within the view hierarchy.
 */

public interface MWCommandChain extends MWCommandTarget, MWCommandCenterOwner {
    /**
    * Set the next recipient of commands in the chain.
    */
    void setNextTarget(MWCommandChain target);

    /**
    * Get the next recipient of commands in the chain.
    */
    MWCommandChain getNextTarget();

    /**
    * Set the command center for the window.
    */
    void setCommandCenter(MWCommandCenter center);

    /**
    * Return true if the command is enabled.
    */
    boolean isCommandEnabled(int command);
}
