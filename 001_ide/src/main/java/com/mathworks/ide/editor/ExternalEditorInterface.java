package com.mathworks.ide.editor;

/*  This interface provides communication from the Editor/Debugger
    to a possible external Editor.
*/
public interface ExternalEditorInterface {

    /*  Debugger says create a document.  The external editor should
        show the file name in the appropriate place.
    */
    public void newDocument(String name);

    /*  Debugger says position to the named document.  The external editor
        may or may not create the file to display.
    */
    public void openDocument(String name);

    /*  Open the document at the given line, optionally highlight the line to
        be opened, and finally optionally have the external editor stack to the
        front or not.
    */
    public void openDocumentToLine(String name, int line, boolean highlight, boolean stack);

    /*  Open the document at the given function name, or given subfunction name.
    */
    public void openDocumentToFunction(String function, String subfunction, String options);

    /*  Called when going into or out of debug mode.
    */
    public void debugMode(boolean debugYesNo);
}
