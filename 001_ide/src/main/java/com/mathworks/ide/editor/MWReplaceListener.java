package com.mathworks.ide.editor;

import java.util.EventListener;

/**
 * Receives the three replace-dialog actions. Each event carries the dialog's current find text,
 * replacement and options.
 */
public interface MWReplaceListener extends EventListener {

    // Called when the user presses "Find".  Normally, when this
    // happens, you should do findForward or findReverse, depending
    // on options:
    public void findRequested(MWReplaceEvent e);

    // Called when the user presses "Replace".  Normally, you should
    // replace the current selection (if it's where the cursor was
    // when the dialog came up) - and do an implicit 'findForward'
    // anyway:
    public void replaceRequested(MWReplaceEvent e);

    // Called when the user presses "Replace All".  Normally, you
    // 'findForward', replaceSelection, and repeat until find fails:
    public void replaceAllRequested(MWReplaceEvent e);
}
