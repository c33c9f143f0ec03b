package com.mathworks.ide.widgets;

import com.mathworks.mwt.text.MWStyle;

/**
 * The text and background styles of a syntax text area, kept together because an automatic
 * text colour (the system colours) brings an automatic background with it.
 */
public class SyntaxColorPair
{
	private MWStyle fTextStyle;
	private MWStyle fBackgroundStyle;

	public SyntaxColorPair(MWStyle textStyle, MWStyle backgroundStyle)
	{
		fTextStyle = textStyle;
		fBackgroundStyle = backgroundStyle;
	}

	public MWStyle getTextStyle()
	{
		return fTextStyle;
	}

	public void setTextStyle(MWStyle style)
	{
		fTextStyle = style;
	}

	/**
	 * @return The background in effect: automatic while the text style is automatic, else the
	 * stored background.
	 */
	public MWStyle getBackgroundStyle()
	{
		if (fTextStyle != null && fTextStyle.isAutoColor())
		{
			return fTextStyle;
		}
		return fBackgroundStyle;
	}

	/**
	 * @return The stored background, whether or not the text style is automatic.
	 */
	public MWStyle getTrueBackgroundStyle()
	{
		return fBackgroundStyle;
	}

	public void setBackgroundStyle(MWStyle style)
	{
		fBackgroundStyle = style;
	}
}
