package com.mathworks.mwt.command;

import com.mathworks.util.IntHashtable;
import com.mathworks.util.MutableInt;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A container for command sources.
 */

public class MWCommandCenter implements MWCommandTarget {

    // The modifiers we recognize.
    
    public static final int SHIFT_MOD= 0x01000000;
    /**
     * Each modifier is a separate high bit. NO_MOD is the sign bit, so its value is negative.
     */
    public static final int CTRL_MOD= 0x02000000;
    public static final int META_MOD= 0x04000000;
    public static final int ALT_MOD= 0x08000000;
    public static final int NO_MOD= 0x80000000;
    public static final int CTRL_X_MOD= 0x40000000;
    /**
     * The bits are disjoint, so this sum equals CTRL_X_MOD | CTRL_MOD (0x42000000).
     */
    public static final int CTRL_X_CTRL_MOD= CTRL_X_MOD + CTRL_MOD;

    // The return values of processKey
    public static final int COMMAND_KEY_HANDLED= 0;
    public static final int COMMAND_KEY_NOT_FOUND= 1;
    public static final int COMMAND_KEY_NOT_ENABLED= 2;

    // Holds the enabled state and the sources of a single command.

    private final class CommandInfo {
        private boolean fEnabled;
        private Vector  fSources;

        CommandInfo() {
            fEnabled= true;
        }

        CommandInfo(boolean enable) {
            fEnabled= enable;
        }

        /**
         * Sources are notified only when the state actually changes.
         */
        void setState(boolean enable) {
            if (enable != fEnabled) {
                fEnabled= enable;
                enableSources(enable);    // Enable/disable other interested parties...
            }
        }

        boolean getState() {
            return fEnabled;
        }

        synchronized void addSource(MWCommandSource source) {
            if (fSources == null)
                fSources= new Vector(2);
            fSources.addElement(source);
        }

        synchronized void removeSource(MWCommandSource source) {
            if (fSources != null) {
                fSources.removeElement(source);
                // The vector is released when it becomes empty and recreated on the next add.
                if (fSources.size() == 0)
                    fSources= null;
            }
        }

        synchronized void enableSources(boolean enabled) {
            if (fSources != null) {
                Enumeration e= fSources.elements();
                for (; e.hasMoreElements();)
                    ((MWCommandSource)e.nextElement()).enableCommand(enabled);
            }
        }
    }

    private boolean           fActive= true;
    private MWCommandTarget   fCurrentTarget;
    private IntHashtable      fCommands;
    private IntHashtable      fAccelerators;

    /**
    * Allocate a MWCommandCenter instance with a default initial table size.
    */

    public MWCommandCenter(MWCommandTarget target) {
        this(target, 20);
    }

    /**
     * A null target throws right away, so fCurrentTarget is never null.
     */
    public MWCommandCenter(MWCommandTarget target, int metacharSize) {
        if (target == null)
            throw new NullPointerException();
        fCommands= new IntHashtable(metacharSize);
        fAccelerators= new IntHashtable(metacharSize);
        fCurrentTarget= target;
    }

    /**
    * Set the current command target. <br>The MWCommandCenter will send commands to the target and <br>update the enable states of any <br>MWCommandSources that are configured to present feedback. The current <br>target must support the MWCommandChain interface so that the <br>MWCommandCenter can fetch enabled states for all known command names.
    */

    public void setCurrentTarget(MWCommandChain target) {
        // This method is a no-op if the command center is already
        // targeted at the given target.
        if (target == null)
            throw new NullPointerException();
        // Every registered command's enabled state is re-queried from the new target, which pushes
        // any changes to the sources.
        if (target != fCurrentTarget) {
            fCurrentTarget= target;
            // Update state of all commands
            Enumeration keys= fCommands.keys();
            while (keys.hasMoreElements()) {
                int id= ((MutableInt)keys.nextElement()).getValue();
                CommandInfo info= (CommandInfo)fCommands.get(id);
                info.setState(target.isCommandEnabled(id));
            }
        }
    }

    /**
    * This implements the MWCommandTarget interface. <br>It delegates to the current <br>target (which may be the receiver itself, but this is unlikely). <br>This allows the command center to be a command target in a command <br>chain.
    */

    public void doCommand(int id) {
	// The active flag is not considered when handling a command.
        CommandInfo info= (CommandInfo)fCommands.get(id);
        // fActive is ignored here. Unknown or disabled commands are dropped without notice.
        if (info != null && info.getState())
            fCurrentTarget.doCommand(id);
    }

    /**
    * Add a new command with the given enabled state. <br>If the accelerator parameter is non-zero, it is bound to the command, <br>unless the command already existed and the accelerator is already bound.
    */

    public void addCommand(int id, boolean enabled, int initialAccelerator) {
        // info is read before setCommandEnabled creates the entry. A brand-new command therefore
        // takes the accelerator even if another command already holds it.
        CommandInfo info= (CommandInfo)fCommands.get(id);
    // Set the new state
        setCommandEnabled(id, enabled);
        if (initialAccelerator != 0) {
    // Be sure we don't override an existing accelerator
            Integer key= null;
            if (info != null)
                key= (Integer)fAccelerators.get(initialAccelerator);
            if (key == null)
                fAccelerators.put(initialAccelerator, new Integer(id));
        }
    }

    /**
    * Remove the association between the given accelerator and whichever command it might <br>correspond to.
    */

    public void removeKey(int accelerator) {
        fAccelerators.remove(accelerator);
    }

    /**
    * Associate the given accelerator with the command identified by the integer. <br>Any previous mapping for the accelerator is replaced.
    */

    public void addKey(int accelerator, int id) {
        fAccelerators.put(accelerator, new Integer(id));
    }

    /**
    * Clear all key bindings from the MWCommandCenter.
    */

    public void clearAllKeys() {
        fAccelerators.clear();
    }

    /**
    * Process a key command. <br>Look up the accelerator and, if found, execute <br>the corresponding command and return COMMAND_KEY_HANDLED. <br>Return COMMAND_KEY_NOT_ENABLED if the key is bound but the command itself <br>is disabled. <br>Return COMMAND_KEY_NOT_FOUND if the key is not associated with any command.
    */

    public int processKey(int accelerator) {
        int result= COMMAND_KEY_NOT_FOUND;
        Integer id= (Integer)fAccelerators.get(accelerator);
        if (id != null) {
            // A key bound to an id that has no command entry reports COMMAND_KEY_NOT_FOUND.
            CommandInfo info= (CommandInfo)fCommands.get(id.intValue());
            if (info != null) {
                result= COMMAND_KEY_NOT_ENABLED;
                if (info.getState()) {
                    fCurrentTarget.doCommand(id.intValue());
                    result= COMMAND_KEY_HANDLED;
                }
            }
        }
        return result;
    }

    /**
    * Associate a command source with an existing command. <br>The command source's <br>enabled state becomes the same as the corresponding command.
    */

    public void addCommandSource(MWCommandSource source, int id) {
        CommandInfo info= (CommandInfo)fCommands.get(id);
        // An unknown id is registered as enabled.
        if (info == null) {
            info= new CommandInfo();
            fCommands.put(id, info);
        }
        info.addSource(source);
        source.setCommand(id);
        // The source targets this center, so its commands go through the enabled check in
        // doCommand.
        source.setTarget(this);
        source.enableCommand(info.getState());
    }

    /**
    * Remove the association between a command source and the given command.
    */

    public void removeCommandSource(MWCommandSource source, int id) {
        // The source is reset even if it was never registered under id.
        source.setCommand(0);
        source.setTarget(null);
        CommandInfo info= (CommandInfo)fCommands.get(id);
        if (info != null)
            info.removeSource(source);
    }

    /**
    * Test whether a given command has been added to the command center.
    */

    public boolean hasCommand(int id) {
        // Note: we check the hashtable instead of the current target.
        CommandInfo info= (CommandInfo)fCommands.get(id);
        if (info == null)
            return false;
        else
            return true;
    }

    /**
    * Set the enabled state of the command with the given name. <br>If the receiver does not have the named command, it is added and marked <br>as having the given enabled state.
    */

    public void setCommandEnabled(int id, boolean enabled) {
        CommandInfo info= (CommandInfo)fCommands.get(id);
        if (info == null) {
            info= new CommandInfo(enabled);
            fCommands.put(id, info);
        } else {
    // If the current target is a chain, it decides the enabled state

            if (fCurrentTarget instanceof MWCommandChain)  {

                enabled= ((MWCommandChain)fCurrentTarget).isCommandEnabled(id);
            }
            info.setState(enabled);
              
        }
    }

    /**
    * Update the enabled state of the specified command.
    */

    public void updateCommand(int id) {
        if (fCurrentTarget instanceof MWCommandChain) {
            CommandInfo info= (CommandInfo)fCommands.get(id);
            if (info != null)
                info.setState(((MWCommandChain)fCurrentTarget).isCommandEnabled(id));
        }
    }

    /**
    * Retrieve the enabled state for the command identified by this 
    * int. 
    */

    public boolean getCommandEnabled(int id) {
    // If <id> is not a command, then return true
        CommandInfo info= (CommandInfo)fCommands.get(id);
        // When the target is a chain, its answer replaces the stored flag. Unknown ids report
        // enabled.
        if (info != null) {
            if (fCurrentTarget instanceof MWCommandChain)
                return ((MWCommandChain)fCurrentTarget).isCommandEnabled(id);
            else
                return info.getState();
        } else
            return true;
    }

    /**
    * Set whether the command center is active. <br>The default is true.
    */

    public void setActive(boolean active) {
        // Only sources of enabled commands are touched. Disabled commands keep their sources
        // disabled either way, and the stored flags never change.
        if (active != fActive) {
            fActive= active;
            Enumeration e= fCommands.elements();
            for (; e.hasMoreElements();) {
                CommandInfo ci= (CommandInfo)e.nextElement();
                // If active, then propogate enabled states, otherwise
                // force all command sources to disabled (without changing flags
                // in ci).
                if (ci.getState())
                    ci.enableSources(active);
            }
        }
    }

    /**
    * Scan up the visual-containment hierarchy for an object that implements
    * MWCommandCenterOwner and return its command center. <br>This search will start with the given component and proceed <br>up the view hierarchy until it finds a MWCommandCenterOwner <br>or finds a component whose parent field is null. <br>cmdComponent The component to start the search at 
    */
    
    public static MWCommandCenter findCommandCenter(Component cmdComponent) {
		// The start component itself is checked first. The search stops at the first owner, even
		// if that owner returns a null center.
		MWCommandCenter ccenter = null;   
	
		while (cmdComponent != null) {
		    if (cmdComponent instanceof MWCommandCenterOwner) {
				ccenter = ((MWCommandCenterOwner)cmdComponent).getCommandCenter();
				break;
		    }
		    cmdComponent = cmdComponent.getParent();
		}

		return ccenter;
    }

}
