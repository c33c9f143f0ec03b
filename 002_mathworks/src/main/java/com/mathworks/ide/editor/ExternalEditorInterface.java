/*
 * Declares the operations an external editor must provide: open, create, reload, save and close
 * files, check for unsaved changes, show a line, range or function, and enter or leave debug mode.
 */
package com.mathworks.ide.editor;

public interface ExternalEditorInterface {

    void closeDocument(String file);

    void newDocument(String file);

    void openDocument(String file);

    void openDocumentToLine(String file, int lineno, boolean printError,
            boolean selectLine);

    int reloadDocument(String file, boolean prompt);

    boolean isDocumentDirty(String file);

    void openDocumentToLine(String file, int lineno, boolean printError,
            int start, int end);

    void openDocumentToFunction(String file, String function,
            String localFunction);

    int saveDocument(String file, boolean prompt);

    void debugMode(boolean enter);
}
