package com.mathworks.ide.widgets;

/**
 * Makes highlighters for M-code.
 */
class MHighlighterFactory implements HighlighterFactory
{
	public Highlighter create()
	{
		return new MHighlighter();
	}
}
