package com.mathworks.mwt.text;

/**
 * Interface for event listeners.
 */
public interface MWTextListener {
    /**
     * Called when the model is in a state where it doesn't know the extent
     * of changes caused by an action.  At this point, listeners should
     * do a complete redraw.
     */
    public void textChanged(MWTextEvent e);
    
    /**
     * Called when a batch of lines has been inserted or deleted.
     */
    public void lineChange(MWTextEvent e);
    
    /**
     * Called when an insertion has occurred.
     */
    public void textInserted(MWTextEvent e);
    
    /**
     * Called when a deletion has occurred.
     */
    public void textDeleted(MWTextEvent e);
    
    /**
     * Called when the style attribute for a region has changed.
     */
    public void styleChanged(MWTextEvent e);
    
    /**
     * Called when a command begins.
     */
    public void commandStarted(MWTextEvent e);
    
    /**
     * Called when a command ends.
     */
    public void commandEnded(MWTextEvent e);
}
