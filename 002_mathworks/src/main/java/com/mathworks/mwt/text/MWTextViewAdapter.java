/*
 * Gives empty implementations of all four MWTextViewListener callbacks, so a subclass overrides
 * only the ones it needs.
 */
package com.mathworks.mwt.text;

/**
 * Adapter class for MWTextViewListener.
 */
public class MWTextViewAdapter implements MWTextViewListener {
    public void selectionChanging(MWTextViewEvent e) {}
    public void selectionChanged(MWTextViewEvent e) {}
    public void topLineChanged(MWTextViewEvent e) {}
    public void hScrollAmountChanged(MWTextViewEvent e) {}
}
