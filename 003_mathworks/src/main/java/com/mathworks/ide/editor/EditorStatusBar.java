/*
 * Status bar for one editor view that shows the caret's line and column on the east side and the
 * enclosing function's name on the west. The constructor registers a selection listener on the
 * view's text component, so every selection or caret move calls updateStatusInfo. That method
 * reads the selection end from the view, converts it to a row and column, and asks the view for
 * the function at that row.
 */
package com.mathworks.ide.editor;

import com.mathworks.mwt.text.MWTextComponent;

public class EditorStatusBar extends com.mathworks.mwt.MWStatusBar {

	private com.mathworks.mwt.MWStatusBar.StatusValue fRowColStatusValue;
	private com.mathworks.mwt.MWStatusBar.StatusLabel fFunctionStatusLabel;
	private EditorView fEditorView;
	/**
	 * Starts empty so the label is only set once a differing function name first appears.
	 */
	private String fFunctionName = "";

	
	public EditorStatusBar(EditorView view) {

		com.mathworks.mwt.MWPanel statusPanel = new com.mathworks.mwt.MWPanel(
			new java.awt.BorderLayout());

		fEditorView = view;
		
		((MWTextComponent)fEditorView.getSyntaxArea()).getView().addTextViewListener(
			new com.mathworks.mwt.text.MWTextViewAdapter() {
				public void selectionChanged(com.mathworks.mwt.text.MWTextViewEvent e) {
					updateStatusInfo();
				}
			});

		// Field widths for the Line and Col entries, paired by index with the two labels below.
		int widths[] = {5, 4};
		String labels[] = { EditorApplication.getSRes().getString("statusBar.Line") + " ",
							EditorApplication.getSRes().getString("statusBar.Col") + " " };
		fRowColStatusValue = new com.mathworks.mwt.MWStatusBar.StatusValue(labels, widths);
		fRowColStatusValue.setBevel(3);
		statusPanel.add(fRowColStatusValue, java.awt.BorderLayout.EAST);

		fFunctionStatusLabel = new com.mathworks.mwt.MWStatusBar.StatusLabel(140);
		fFunctionStatusLabel.setBevel(1);
		statusPanel.add(fFunctionStatusLabel, java.awt.BorderLayout.WEST);
		
		setName("EditorStatusBar");
		add(statusPanel, java.awt.BorderLayout.EAST);
		// Fills in the initial position right away, since no selection event has happened yet.
		updateStatusInfo();
	}


	final void updateStatusInfo() {

		// The position comes from the selection end, so with a selected range it tracks the end
		// being extended.
		int selEnd = ((MWTextComponent)fEditorView.getSyntaxArea()).getView().getSelEnd();

		int row = ((MWTextComponent)fEditorView.getSyntaxArea()).getModel().lineFromPos(selEnd);
		int lineStart = ((MWTextComponent)fEditorView.getSyntaxArea()).getModel().getLineStart(row);
		// The column is the expanded character width from the line start to the selection end, not
		// a raw character offset.
		int col = ((MWTextComponent)fEditorView.getSyntaxArea()).getModel().expandedWidthInChars(lineStart, selEnd, 0);

		int widths[] = {0, 1};
		int values[] = {row+1, col+1};
		fRowColStatusValue.setValues(widths, values);

		String tempName = fEditorView.getCurrentFunction(row);
		// The label is only touched when the name actually changes, which avoids repainting on
		// every caret move.
		if (!fFunctionName.equals(tempName)) {
			fFunctionName = tempName;
			fFunctionStatusLabel.setLabel(fFunctionName);
		}
	}
}
