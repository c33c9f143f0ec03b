package com.mathworks.mwt.text;

/**
 * Interface for MWTextView listeners.  
 */
public interface MWTextViewListener {
    /**
     * This method is invoked before a selection change is performed.
     */
    public void selectionChanging(MWTextViewEvent e); 

    /**
     * This method is invoked after a selection change is performed.
     */
    public void selectionChanged(MWTextViewEvent e);
	
    /**
     * This method is invoked after the top line number is changed.
     * The "before" state in the event object represents the top line
     * before the change.
     */
    public void topLineChanged(MWTextViewEvent e);

    /**
     * This method is invoked after the hscroll amount is changed.
     * The "before" state in the event object represents the hscroll amount
     * before the change.
     */
    public void hScrollAmountChanged(MWTextViewEvent e);
}
