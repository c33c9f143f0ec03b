package com.mathworks.ide.widgets;

/**
 * Makes the Highlighter of one file type; registered with SyntaxTextArea.registerHighlighter.
 */
public interface HighlighterFactory
{
	public Highlighter create();
}
