package com.mathworks.ide.widgets;

import com.mathworks.mwt.text.MWStyle;
import com.mathworks.mwt.text.MWTextModel;
import com.mathworks.util.Range;

import java.util.Hashtable;

/**
 * Helpers shared by Highlighter implementations.
 */
class HighlighterSupport
{
	private static Hashtable sIndexFromCategory = new Hashtable();


	static
	{
		// Maps each localized category name to its index. Unknown names give -1.
		for(int i = 0; i < Highlighter.CATEGORIES.length; i++)
		{
			sIndexFromCategory.put(Highlighter.CATEGORIES[i], new Integer(i));
		}
	}





	/**
	 * Apply the highlighter's styles to the text of the model running from
	 * the start of one line to the end of another.
	 * 
	 * @param highlighter Highlighter to tokenize with; nothing is done if null.
	 * @param model Model to color.
	 * @param lineNum First line to color.
	 * @param start Last line to color; must not be less than lineNum.
	 */
	public static void highlight(Highlighter highlighter,
			                     MWTextModel model,
			                     int lineNum, int start)
	{
		if(highlighter == null)
		{
			return;
		}
		if(lineNum > start)
		{
			throw new IllegalArgumentException();
		}

		char[] buf = model.getRawCharBuf();
		int begin = model.getLineStart(lineNum);
		int end = model.getLineEndNoEOL(start);
		// An empty span styles nothing.
		if(begin == end)
		{
			return;
		}

		int segBegin = begin;
		MWStyle segStyle = null;
		boolean first = true;
		HighlighterToken tok = new HighlighterToken();
		HighlighterState left = highlighter.createState(buf, begin, end);
		HighlighterState right = highlighter.createState();

		for(;;)
		{
			// Adjacent tokens with the same style are merged into one setStyle call, and styles
			// are compared by identity. For example, styles A, A, B give one call for the A run
			// and one for the B run.
			highlighter.getNextToken(left, tok, right);
			MWStyle style = tok.getStyle();
			if(first)
			{
				segStyle = style;
				first = false;
			}
			else
			{
				if(style != segStyle)
				{
					// the style changed so color the segment
					// that ends at the token that was just read
					model.setStyle(
							segBegin, ((Range) tok).getStart(), segStyle);

					// begin a new segment starting where the token starts
					segBegin = ((Range) tok).getStart();
					segStyle = style;
				}
			}

			// The loop ends only when the highlighter reports end of file.
			if(right.isAtEndOfFile())
			{
				// we are at the end of the file so
				// we need to color the final segment
				model.setStyle(
						segBegin, ((Range) tok).getEnd(), segStyle);
				return;
			}

			// The two state objects are swapped rather than reallocated, so getNextToken must not
			// keep references to either.
			HighlighterState hldr = left;
			left = right;
			right = hldr;
		}
	}





	public static int indexFromCategory(String category)
	{
		Integer i = (Integer)sIndexFromCategory.get(category);
		if(i == null)
		{
			return -1;
		}
		return i.intValue();
	}
}
