package com.mathworks.ide.widgets;

import com.mathworks.mwt.text.MWTextModel;
import com.mathworks.util.Range;

/**
 * Block indentation: each line takes the leading whitespace of the nearest non-blank line above
 * it.
 */
class SimpleIndenter implements Indenter
{
	private MWTextModel fModel;

	public SimpleIndenter()
	{
	}

	public void setModel(MWTextModel model)
	{
		fModel = model;
	}

	public int contributionToCurr(int index)
	{
		return 0;
	}

	public void indent(int start, int end, int indentSize, int tabWidth, Range range)
	{
		if (fModel == null)
		{
			throw new IllegalStateException();
		}
		if (start > end)
		{
			throw new IllegalArgumentException();
		}

		// Range edges are kept as line and offset in the line, because rewriting earlier lines
		// moves absolute positions.
		int startLine = -1, endLine = -1, startOffset = 0, endOffset = 0;
		if (range != null)
		{
			startLine = fModel.lineFromPos(range.getStart());
			endLine = fModel.lineFromPos(range.getEnd());
			startOffset = range.getStart() - fModel.getLineStart(startLine);
			endOffset = range.getEnd() - fModel.getLineStart(endLine);
		}

		for (int i = start; i <= end; i++)
		{
			int prev = IndenterSupport.findPreviousNonBlankLine(fModel, i);
			char[] white;
			if (prev == -1)
			{
				white = new char[0];
			}
			else
			{
				int prevStart = fModel.getLineStart(prev);
				white = fModel.getText(prevStart,
						IndenterSupport.findEndOfWhitespace(fModel, prevStart)).toCharArray();
			}

			int lineStart = fModel.getLineStart(i);
			int textStart = IndenterSupport.findEndOfWhitespace(fModel, lineStart);
			int diff = white.length - (textStart - lineStart);

			// A range edge inside the old whitespace snaps to the end of the new whitespace; past
			// it, the edge moves by the change in length.
			int oldWhite = textStart - lineStart;
			if (i == startLine)
			{
				range.setStart(lineStart + (startOffset <= oldWhite ? white.length : startOffset + diff));
			}
			if (i == endLine)
			{
				range.setEnd(lineStart + (endOffset <= oldWhite ? white.length : endOffset + diff));
			}

			if (white.length > 0)
			{
				fModel.replace(lineStart, textStart, white, white.length);
			}
			else if (textStart > lineStart)
			{
				fModel.delete(lineStart, textStart);
			}
		}
	}
}
