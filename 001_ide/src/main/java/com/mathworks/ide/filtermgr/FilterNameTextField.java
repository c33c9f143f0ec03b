package com.mathworks.ide.filtermgr;

import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandSource;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.text.MWTextAdapter;
import com.mathworks.mwt.text.MWTextEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends fCommand to its target when the text differs from the last value sent, either on every
 * edit (live) or on an action event. Both paths share fLastVal, so the same text is never sent
 * twice in a row.
 */
class FilterNameTextField extends MWTextField implements MWCommandSource,ActionListener
{
    private MWCommandTarget   fTarget;  
    private int               fCommand;
    private boolean           fLive;
        
    // -----------------------------------------------
    // MWtextListener class for live updates
    // -----------------------------------------------
    private static class FilterNameTextHandler extends MWTextAdapter
    {
        private FilterNameTextField textField;
        FilterNameTextHandler(FilterNameTextField tf)
        {
            super();
            textField = tf;
        }
        
        public void textChanged(MWTextEvent e)
        {
            // when text is changed
            if ((textField.fTarget != null) &&
                (textField.fLive)           &&
                !textField.getText().equals(textField.fLastVal))
            {
                // update last value and send command
                textField.fLastVal = textField.getText();
                textField.fTarget.doCommand(textField.fCommand);
            }
        }
    } 
 
    // Constructor
    FilterNameTextField(MWCommandCenter center,int command)
    {
        // Field initializers, including fLastVal = "", run right after super() and before the rest
        // of this constructor.
        super();
        
        // stuff for command center
        center.addCommandSource(this,command);
        // Nothing is sent until setTarget supplies a target, and fLastVal does not change
        // meanwhile. The first event after that fires for any text other than "".
        fCommand = command;
        fLive = true;
        
        // receive action commands directly
        super.addActionListener(this);
        
        // if we want live updates too
        if (fLive)
            getModel().addTextListener(new FilterNameTextHandler(this));
    }
    
    // for live update support
    private String  fLastVal    = "";
    
    /*
     * Process action events on the filter text field. Sends the command
     * to the target when the text has changed.
     *
     * @param e the event
     */
    public void actionPerformed(ActionEvent e)
    {
        // With live updates on, the handler has usually recorded the text already, so an action
        // event then sends nothing.
        if (fTarget != null)
        {
            if (!this.getText().equals(fLastVal))
            {
                // update last value and send command
                fLastVal = this.getText();
                fTarget.doCommand(fCommand);
            }
        }
    }
    
    // ----------------------------------------------------
    // MWCommandSource interface
    // ----------------------------------------------------

    /**
     * Indicate whether or not this FilterNameTextField should be enabled.
     */
    public void enableCommand(boolean enable)
    {
        // setEnabled is called only when the state actually changes.
        if (enable != isEnabled())
            super.setEnabled(enable);
    }

    /**
     * Indicate the target component.
     *
     * @param target the indicated target for this FilterNameTextField
     * @see com.mathworks.mwt.command.MWCommandTarget
     */
    public void setTarget(MWCommandTarget target) 
    { 
        fTarget = target; 
    }
    /**
     * Returns the target component.
     *
     * @return the command target of this FilterNameTextField
     * @see com.mathworks.mwt.command.MWCommandTarget
     */
    public MWCommandTarget getTarget() 
    { 
        return fTarget; 
    }

    /**
     * sets the command associated with this text field
     */
    public void setCommand(int command) 
    {
        fCommand = command;
    }

    /**
     * Returns the command associated with this text field.
     */
    public int  getCommand()
    {
        return fCommand;
    }
}
