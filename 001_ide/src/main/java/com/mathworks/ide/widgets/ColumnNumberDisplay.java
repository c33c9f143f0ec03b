package com.mathworks.ide.widgets;

import com.mathworks.mwt.MWStatusBar;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.mwt.text.MWTextViewAdapter;
import com.mathworks.mwt.text.MWTextViewEvent;

/*
 * A minor class to watch MWTextComponent and display its caret's
 * column number on some MWStatusBar
 */

public class ColumnNumberDisplay
{
	private MWTextComponent fText = null;
	private MWStatusBar fStatusBar = null;

	/**
	 * Refreshes the column display on every selection change in the view.
	 */
	private static class TextViewEventHandler extends MWTextViewAdapter
	{
		private ColumnNumberDisplay columnDisplay = null;
		
		public void selectionChanged(MWTextViewEvent t)
		{
			columnDisplay.refresh();
		}

		TextViewEventHandler(ColumnNumberDisplay hides)
		{
			columnDisplay = hides;
		}
	}
	
	/**
	 * The column is zero-based, counted from the start of the line that holds the selection end. A
	 * line starting at 40 with the selection end at 43 shows "Col: 3".
	 */
	public void refresh()
	{
		int pos = fText.getView().getSelEnd();
		
		// get the current line's leading char offset
		int line = fText.getModel().lineFromPos(pos);
		int lineStart = fText.getModel().getLineStart(line);
		
		// the column is the difference between pos and that position
		int column = pos - lineStart;

		// Construct the string and ship it
		String szPos = new StringBuffer("Col: ").append(Integer.toString(column)).toString();
		fStatusBar.setSecondaryStatusText(szPos);
	}

	public ColumnNumberDisplay(MWTextComponent text, MWStatusBar statusBar)
	{
		fText = text;
		fStatusBar = statusBar;
		
		fText.getView().addTextViewListener(new TextViewEventHandler(this));
		
		// Shows the column right away instead of waiting for the first selection change.
		refresh();
	}
}
