/*
 * Queued event that, when dispatched, shows the stored result as an alert message in the view's
 * frame, titled with the editor's resource string. result must be a String.
 */
package com.mathworks.ide.editor;

import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.util.QueueEvent;


final class EditorViewDisplayErrorsEvent extends QueueEvent {

	private final Object result;
	private final EditorView editorView;


	public void dispatch() {

		new MWAlert(((MWContainer)editorView).getFrame(),
			EditorView.sRes.getString("MATLABEditor"),
			(String)result, 1);
	}
	

	EditorViewDisplayErrorsEvent(Object result, EditorView editorView) {

		this.result = result;
		this.editorView = editorView;
	}
}
