package com.mathworks.mwt.command;

import com.mathworks.mwt.MWPanel;

import java.awt.LayoutManager;

/**
 * A MWT panel that implements the command chain interfaces.
 */

public class MWCommandPanel extends MWPanel implements MWCommandChain {
    private MWCommandChain  fNextTarget;
    private MWCommandCenter fCommandCenter;

    /**
    * Create a MWCommandPanel with the default layout.
    */

    public MWCommandPanel() {}

    /**
    * Create a MWCommandPanel with the given layout.
    */

    public MWCommandPanel(LayoutManager layout) {
        super(layout);
    }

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
     * With no next target, commands are silently dropped and isCommandEnabled reports true.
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
