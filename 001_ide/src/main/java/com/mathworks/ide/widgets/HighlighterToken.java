package com.mathworks.ide.widgets;

import com.mathworks.mwt.text.MWStyle;
import com.mathworks.util.Range;

/**
 * A token found by a Highlighter: its extent in the text and the style of its category.
 */
public class HighlighterToken extends Range
{
	private MWStyle fStyle;

	public HighlighterToken()
	{
		super();
	}

	public MWStyle getStyle()
	{
		return fStyle;
	}

	public void setStyle(MWStyle style)
	{
		fStyle = style;
	}
}
