/*
 * Operations the editor exposes to outside callers: opening documents, with variants for
 * debugging, a target line or a function; creating, saving, reloading and closing documents;
 * checking whether a document is dirty; toggling debug mode; and disposing of the editor.
 */
package com.mathworks.ide.editor;

public interface ExternalEditorInterface {

	void newDocument(String options);

	void openDocument(String filename);

	void openDocumentForDebug(String filename, int lineNum);

	void openDocumentToLine(String filename, int lineNum, boolean clearBreakpoints,
		boolean setTempBreakpoint);

	void openDocumentToLine(String filename, int lineNum, boolean makeTempBp, int startChar, int endChar);

	void openDocumentToFunction(String functionId, String functionType, String filename);
	
	int saveDocument(String filename, boolean unnamed);
	
    int reloadDocument(String filename, boolean checkDirty);

	void closeDocument(String filename);
	
    int closeAll();
	
	void dispose();

	boolean isDocumentDirty(String filename);
	
	void debugMode(boolean inDebug);
}
