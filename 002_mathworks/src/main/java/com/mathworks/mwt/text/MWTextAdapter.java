package com.mathworks.mwt.text;

/**
 * Adapter class for convenience.
 */
public class MWTextAdapter implements MWTextListener {
    /** no-op implementation */
    public void textChanged(MWTextEvent e) {}
    /** no-op implementation */
    public void lineChange(MWTextEvent e) {}
    /** no-op implementation */
    public void textInserted(MWTextEvent e) {}
    /** no-op implementation */
    public void textDeleted(MWTextEvent e) {}
    /** no-op implementation */
    public void styleChanged(MWTextEvent e) {}
    /** no-op implementation */
    public void commandStarted(MWTextEvent e) {}
    /** no-op implementation */
    public void commandEnded(MWTextEvent e) {}
}
