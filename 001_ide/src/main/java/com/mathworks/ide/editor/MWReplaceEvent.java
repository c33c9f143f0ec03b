package com.mathworks.ide.editor;

import java.util.EventObject;

/**
 * Carries the find text, replacement and option flags from a replace dialog. The dialog is the
 * event source.
 */
public class MWReplaceEvent extends EventObject {

    private String fFindString;
    private String fReplaceString;
    private int fOptions;

    // Create and populate a new MWReplaceEvent instance.
    // The source is the editor's replace dialog or the widgets' one (ide.widgets.MWReplaceDialog).
    public MWReplaceEvent(Object dialog,
                          String find, String repl, int opt) {

        super(dialog);

        fFindString = find;
        fReplaceString = repl;
        fOptions = opt;
    }

    public MWReplaceDialog getDialog() {
        // Only for events from the editor's own replace dialog.
        return (MWReplaceDialog)getSource();
    }

    public String getFindString() { return fFindString; }
    public String getReplaceString() { return fReplaceString; }
    public int getOptions() { return fOptions; }
}
