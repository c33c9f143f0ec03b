package com.mathworks.mwt.command;

/**
 * Simple MWCommandChain implementation that delegates to a given target.
 */

public class MWCommandAdapter implements MWCommandChain {
	private MWCommandChain fNextTarget;
	private MWCommandCenter fCommandCenter;

    // Implementation of MWCommandChain interface

    public void setNextTarget(MWCommandChain target) {
		fNextTarget= target;
	}

    /**
    * Get the next recipient of commands in the chain.
    */

    public final MWCommandChain getNextTarget() {
		return fNextTarget;
	}

    public void setCommandCenter(MWCommandCenter center) {
		fCommandCenter= center;
	}

    public final MWCommandCenter getCommandCenter() {
		return fCommandCenter;
	}

    /**
     * With no next target, commands are silently dropped and every command reports enabled.
     */
    public void doCommand(int command) {
		MWCommandTarget target= fNextTarget;
		if (target != null)
			target.doCommand(command);
	}

    public boolean isCommandEnabled(int command) {
		MWCommandChain target= fNextTarget;
		if (target != null)
			return target.isCommandEnabled(command);
		else
			return true;
	}
}
