package com.mathworks.ide.widgets;

import com.mathworks.mwt.text.MWTextModel;

/**
 * Helpers shared by Indenter implementations.
 */
class IndenterSupport
{
	/**
	 * @return The position of the first character at or after <i>pos</i> on its line that is not
	 * a space or a tab (the line's end if there is none).
	 */
	public static int findEndOfWhitespace(MWTextModel model, int pos)
	{
		int end = model.getLineEndNoEOL(model.lineFromPos(pos));
		char[] buf = model.getRawCharBuf();
		while (pos < end && (buf[pos] == ' ' || buf[pos] == '\t'))
		{
			pos++;
		}
		return pos;
	}

	/**
	 * @return The index of the nearest line above <i>line</i> that holds more than whitespace,
	 * or -1 if there is none.
	 */
	public static int findPreviousNonBlankLine(MWTextModel model, int line)
	{
		for (int i = line - 1; i >= 0; i--)
		{
			int start = model.getLineStart(i);
			if (findEndOfWhitespace(model, start) < model.getLineEndNoEOL(i))
			{
				return i;
			}
		}
		return -1;
	}
}
