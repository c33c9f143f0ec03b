package com.mathworks.ide.widgets;

/**
 * A Highlighter's position in the text it tokenizes; made by Highlighter.createState.
 */
public interface HighlighterState
{
	/**
	 * @return true once the token last read ends at the end of the text.
	 */
	public boolean isAtEndOfFile();
}
