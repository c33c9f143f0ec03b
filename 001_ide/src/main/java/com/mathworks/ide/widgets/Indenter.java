package com.mathworks.ide.widgets;

import com.mathworks.mwt.text.MWTextModel;
import com.mathworks.util.Range;

/**
 * Instances of this interface set the leading whitespace of lines of a text model.
 */
public interface Indenter
{
	/**
	 * Connects the indenter to its text.
	 */
	public void setModel(MWTextModel model);

	/**
	 * Indents lines <i>start</i> to <i>end</i> (zero-based, inclusive).
	 *
	 * @param indentSize Whitespace width of one indentation level.
	 * @param tabWidth Width of a tab; 0 or less indents with spaces only.
	 * @param range In/out: a region that is moved along as whitespace changes; may be null.
	 */
	public void indent(int start, int end, int indentSize, int tabWidth, Range range);

	/**
	 * @return The number of levels by which a line is indented relative to itself (e.g. -1 for a
	 * line that starts with <code>end</code>).
	 */
	public int contributionToCurr(int index);
}
