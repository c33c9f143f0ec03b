/*
 * Each static request packs its arguments into an exactly sized Object array and hands them to the
 * shared Matlab object's feval, which returns at once. Every request except doDelete also passes a
 * small CompletionObserver that keeps the editor plus node or tree identifiers. Once the call
 * reports a zero execution status, the observer calls the matching complete method on the editor.
 * Every request does nothing if Matlab was unavailable when the class loaded. A failed
 * getMenuStructure request closes the editor window, while failures of other requests are ignored.
 */
package com.mathworks.ide.layout.menueditor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;

/**
This class serves as an intermediary between the menu editor and Matlab (in that
it allows certain methods on the menu editor class to be invoked asychronously
in response to messages the menu editor stuffs into Matlab).  The methods in
this class are static and may be called from the menu editor class.
*/
public class MenuEditorLooper {

	// == Boolean indicating whether Matlab is available.
	private static boolean sAvailable = false;

	// == Matlab object (only actually created if Matlab is available).
	private static Matlab sMatlab = null;
	//**************************************************************************
	static {
		// Checked once at class load; availability is not tested again, so sAvailable and sMatlab
		// do not change afterwards.
		if (Matlab.isMatlabAvailable()) {
			sAvailable = true;
			sMatlab = new Matlab();
		}
	}
	//**************************************************************************
	static void doDelete(double figHandle) {
		if (sAvailable) {
			Object[] goodies = new Object[1];
			int argIndex = 0;
			goodies[argIndex++] = new Double(figHandle);
			// No observer is passed, so the editor gets no completion call for a delete.
			sMatlab.feval("delete", goodies, null);
		}
	}
	//**************************************************************************
	static void doNew(MenuEditor editor, int editorType, double figHandle, 
			  String parentStructArgument, int parentId, int whichTree) {
		// parentId and whichTree are not sent to Matlab; they travel in the handler so the
		// completion is applied to the parent chosen when the request was made.
		if (sAvailable) {
			Object[] goodies = new Object[3];
			int argIndex = 0;
			// Editor type 2 is the context menu editor
			if (editorType == 2) {
				goodies[argIndex++] = "doNewContextMenu";
			} else {
				goodies[argIndex++] = "doNewMenu";
			}
			goodies[argIndex++] = new Double(figHandle);
			goodies[argIndex++] = parentStructArgument;
			// One result is requested; the handler expects it to be the new MenuNode.
			sMatlab.feval("menueditfunc", goodies, 1, 
				      new NewRequestHandler(editor, parentId, whichTree));
		}
	}
	/**
	 * Completion is ignored unless the status is success and the result is a MenuNode, so any
	 * other result adds nothing to the tree.
	 */
	private static class NewRequestHandler implements CompletionObserver {
		private MenuEditor fEditor;
		private int fParentId;
		private int fWhichTree;
		NewRequestHandler(MenuEditor editor, int parentId, int whichTree) {
			fEditor = editor;
			fParentId = parentId;
			fWhichTree = whichTree;
		}
		public void completed(int status, Object result) {
			if (successful(status) && (result instanceof MenuNode)) {
				fEditor.completeNew(fParentId, (MenuNode) result, fWhichTree);
			}
		}
	}
	//**************************************************************************
	static void doMoveUp(MenuEditor editor, double figHandle, double linkHandle, 
			     int myId, int whichTree) {
		// The four move requests differ only in the command string and in which editor method
		// their handler calls; their handlers ignore the result value and look only at the status.
		if (sAvailable) {
			Object[] goodies = new Object[3];
			int argIndex = 0;
			goodies[argIndex++] = "doMoveUp";
			goodies[argIndex++] = new Double(figHandle);
			goodies[argIndex++] = new Double(linkHandle);
			sMatlab.feval("menueditfunc", goodies, 1, 
				      new MoveUpHandler(editor, myId, whichTree));
		}
	}
	private static class MoveUpHandler implements CompletionObserver {
		private MenuEditor fEditor;
		private int fMyId;
		private int fWhichTree;
		MoveUpHandler(MenuEditor editor, int myId, int whichTree) {
			fEditor = editor;
			fMyId = myId;
			fWhichTree = whichTree;
		}
		public void completed(int status, Object result) {
			if (successful(status)) {
				fEditor.completeMoveUp(fMyId, fWhichTree);
			}
		}
	}
	//**************************************************************************
	static void doMoveDown(MenuEditor editor, double figHandle, double linkHandle, 
			       int myId, int whichTree) {
		if (sAvailable) {
			Object[] goodies = new Object[3];
			int argIndex = 0;
			goodies[argIndex++] = "doMoveDown";
			goodies[argIndex++] = new Double(figHandle);
			goodies[argIndex++] = new Double(linkHandle);
			sMatlab.feval("menueditfunc", goodies, 1, 
				      new MoveDownHandler(editor, myId, whichTree));
		}
	}
	private static class MoveDownHandler implements CompletionObserver {
		private MenuEditor fEditor;
		private int fMyId;
		private int fWhichTree;
		MoveDownHandler(MenuEditor editor, int myId, int whichTree) {
			fEditor = editor;
			fMyId = myId;
			fWhichTree = whichTree;
		}
		public void completed(int status, Object result) {
			if (successful(status)) {
				fEditor.completeMoveDown(fMyId, fWhichTree);
			}
		}
	}
	//**************************************************************************
	static void doMoveForward(MenuEditor editor, double figHandle, double linkHandle, 
				  int myId, int whichTree) {
		if (sAvailable) {
			Object[] goodies = new Object[3];
			int argIndex = 0;
			goodies[argIndex++] = "doMoveForward";
			goodies[argIndex++] = new Double(figHandle);
			goodies[argIndex++] = new Double(linkHandle);
			sMatlab.feval("menueditfunc", goodies, 1, 
				      new MoveForwardHandler(editor, myId, whichTree));
		}
	}
	private static class MoveForwardHandler implements CompletionObserver {
		private MenuEditor fEditor;
		private int fMyId;
		private int fWhichTree;
		MoveForwardHandler(MenuEditor editor, int myId, int whichTree) {
			fEditor = editor;
			fMyId = myId;
			fWhichTree = whichTree;
		}
		public void completed(int status, Object result) {
			if (successful(status)) {
				fEditor.completeMoveForward(fMyId, fWhichTree);
			}
		}
	}
	//**************************************************************************
	static void doMoveBackward(MenuEditor editor, double figHandle, double linkHandle, 
				   int myId, int whichTree) {
		if (sAvailable) {
			Object[] goodies = new Object[3];
			int argIndex = 0;
			goodies[argIndex++] = "doMoveBackward";
			goodies[argIndex++] = new Double(figHandle);
			goodies[argIndex++] = new Double(linkHandle);
			sMatlab.feval("menueditfunc", goodies, 1, 
				      new MoveBackwardHandler(editor, myId, whichTree));
		}
	}
	/**
	 * As with the other move handlers, a failed status leaves the editor unchanged.
	 */
	private static class MoveBackwardHandler implements CompletionObserver {
		private MenuEditor fEditor;
		private int fMyId;
		private int fWhichTree;
		MoveBackwardHandler(MenuEditor editor, int myId, int whichTree) {
			fEditor = editor;
			fMyId = myId;
			fWhichTree = whichTree;
		}
		public void completed(int status, Object result) {
			if (successful(status)) {
				fEditor.completeMoveBackward(fMyId, fWhichTree);
			}
		}
	}
	//**************************************************************************
	static void invoke(MenuEditor editor) {
		// Asks for three results, which InvokeRequestHandler reads as two MenuNode objects and a
		// number sent as a string.
		if (sAvailable) {
			Object[] goodies = new Object[2];
			int argIndex = 0;
			goodies[argIndex++] = "getMenuStructure";
			goodies[argIndex++] = new Double(editor.getFigHandle());
			sMatlab.feval("menueditfunc", goodies, 3, 
				      new InvokeRequestHandler(editor));
		}
	}
	private static class InvokeRequestHandler implements CompletionObserver {
		private MenuEditor fEditor;
		InvokeRequestHandler(MenuEditor editor) {
			fEditor = editor;
		}
		public void completed(int status, Object results) {
			if (successful(status)) {
				// Results arrive as one Object array; the third entry is a string parsed into an
				// Integer, so a non-numeric string would throw NumberFormatException.
				Object[] nodes = (Object[]) results;
				fEditor.completeInvoke((MenuNode) nodes[0], (MenuNode) nodes[1], 
						       new Integer((String) nodes[2]));
			} else {
				// On failure the editor window is closed rather than completed.
				fEditor.closeWindow();
			}
		}
	}
	//**************************************************************************
	private static boolean successful(int status) {
		// Only an execution status of 0 counts as success; every other value is treated as
		// failure.
		if (Matlab.getExecutionStatus(status) == 0) {
			return true;
		} else {
			return false;
		}
	}
}
