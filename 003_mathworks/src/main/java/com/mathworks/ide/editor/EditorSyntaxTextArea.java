/*
 * Syntax-highlighting text area that can mark whole lines with a background color, called featured
 * lines. Marked lines are stored only as a background style bit (0x200, the same as 512) in the
 * text model, so isColoredLine reads that bit back from the text. Lines are recolored by
 * temporarily swapping the highlighter and text styles for feature variants that carry the feature
 * color, calling doHighlightRange, and then swapping the originals back. Editing commands are
 * wrapped so that typing or deleting on a marked line redraws it with the same feature styles.
 * While fFeatureStyles is null, every feature path is switched off.
 */
package com.mathworks.ide.editor;

import com.mathworks.ide.widgets.SyntaxTextArea;
import com.mathworks.mwt.text.MWTextComponent;

import java.awt.event.ActionListener;

class EditorSyntaxTextArea extends com.mathworks.ide.widgets.SyntaxTextArea {

	private EditorView fEditorView;
	private com.mathworks.mwt.text.MWStyle[] fFeatureStyles;
	private com.mathworks.mwt.text.MWStyle fFeatureTextStyle;
	private java.awt.Color fFeatureColor;


	/**
	 * The existing handlers for the four commands are read before the new ones are installed, so
	 * each wrapper chains to the earlier handler and not to itself.
	 */
	EditorSyntaxTextArea(EditorView view) {

		fEditorView = view;

		// 31 = insert char, 30 = insert line break, 2 = delete char left, 5 = delete char right
		fSTAInsertCharOverride = ((MWTextComponent)this).getView().getCommandOverride(31);
		fSTAInsertLineBreakOverride = ((MWTextComponent)this).getView().getCommandOverride(30);
		fSTADeleteCharLeftOverride = ((MWTextComponent)this).getView().getCommandOverride(2);
		fSTADeleteCharRightOverride = ((MWTextComponent)this).getView().getCommandOverride(5);

		((MWTextComponent)this).getView().overrideCommand(31,new InsertCharOverride());
		((MWTextComponent)this).getView().overrideCommand(30,new InsertLineBreakOverride());
		((MWTextComponent)this).getView().overrideCommand(2,new DeleteCharLeftOverride());
		((MWTextComponent)this).getView().overrideCommand(5,new DeleteCharRightOverride());
		setName("EditorSyntaxTextArea");
	}


	/**
	 * Light gray used as the feature background whenever no color has been set, or after a null
	 * color is set.
	 */
	static private java.awt.Color sGrayColor = new java.awt.Color(230, 230, 230);

	/**
	 * Wraps character insertion so that a character typed on a marked line picks up the marked
	 * background.
	 */
	class InsertCharOverride implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			int pos = ((MWTextComponent)EditorSyntaxTextArea.this).getView().getSel().getMin();
			int currentLine = ((MWTextComponent)EditorSyntaxTextArea.this).getModel().lineFromPos(pos);
			// The marked state is captured before the insertion, because the new character's style
			// could change what isColoredLine reads.
			boolean oldColorLine = isColoredLine(currentLine);

			if (fSTAInsertCharOverride != null)
				fSTAInsertCharOverride.actionPerformed(e);
			else  // if no default implementation existing, insert character anyway.
				((MWTextComponent)EditorSyntaxTextArea.this).getView().insertChar(
					((java.awt.event.KeyEvent)e.getSource()).getKeyChar());

			// With no feature styles, the plain insertion is enough.
			if (fFeatureStyles == null)
				return;

			// Redraws the edited line using the feature styles only if it was marked before the
			// keystroke.
			doHighlightLine(currentLine, oldColorLine);
		}
	}


	/**
	 * Wraps line-break insertion so that highlighting stays correct on the lines on either side of
	 * the break.
	 */
	class InsertLineBreakOverride implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			int pos = ((MWTextComponent)EditorSyntaxTextArea.this).getView().getSel().getMin();
			int currentLine = ((MWTextComponent)EditorSyntaxTextArea.this).getModel().lineFromPos(pos);

			if (fSTAInsertLineBreakOverride != null)
				fSTAInsertLineBreakOverride.actionPerformed(e);
			else
				((MWTextComponent)EditorSyntaxTextArea.this).getView().insertLineBreak();

			if (fFeatureStyles == null)
				return;

			int cursorLine;

			// The caret was at column zero, so the break went in front of the line's text. The
			// original line index now holds the text that was just split off, and its range is
			// highlighted again.
			if (pos == ((MWTextComponent)EditorSyntaxTextArea.this).getModel().getLineStart(currentLine)) {
				// Line number has not been advanced, i.e. new line has been inserted before current position.

				int beginCurrentLineNum = ((MWTextComponent)EditorSyntaxTextArea.this).getModel().getLineStart(currentLine);
				int endCurrentLineNum = ((MWTextComponent)EditorSyntaxTextArea.this).getModel().getLineEnd(currentLine);

				doHighlightRange(beginCurrentLineNum, endCurrentLineNum);
			}

			// The selection is read again because the break has moved the caret onto the new line.
			pos = ((MWTextComponent)EditorSyntaxTextArea.this).getView().getSel().getMin();
			cursorLine = ((MWTextComponent)EditorSyntaxTextArea.this).getModel().lineFromPos(pos);

			// A line with no characters apart from its end-of-line is highlighted again with the
			// styles now installed, so that an empty new line does not keep a stale background.
			if (((MWTextComponent)EditorSyntaxTextArea.this).getModel().getLineLengthNoEOL(cursorLine) <= 0) {
				doHighlightRange(((MWTextComponent)EditorSyntaxTextArea.this).getModel().getLineStart(cursorLine), ((MWTextComponent)EditorSyntaxTextArea.this).getModel().getLineEnd(cursorLine));
			}
		}

	}


	/**
	 * Wraps backspace. After the deletion, the caret's line is highlighted again only if it is now
	 * empty, as is done after a line break.
	 */
	class DeleteCharLeftOverride implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			int pos = ((MWTextComponent)EditorSyntaxTextArea.this).getView().getSel().getMin();
			int currentLine = ((MWTextComponent)EditorSyntaxTextArea.this).getModel().lineFromPos(pos);

			if (fSTADeleteCharLeftOverride != null)
				fSTADeleteCharLeftOverride.actionPerformed(e);
			else
				((MWTextComponent)EditorSyntaxTextArea.this).getView().charLeftDelete();

			if (fFeatureStyles == null)
				return;

			int cursorLine;

			pos = ((MWTextComponent)EditorSyntaxTextArea.this).getView().getSel().getMin();
			cursorLine = ((MWTextComponent)EditorSyntaxTextArea.this).getModel().lineFromPos(pos);

			if (((MWTextComponent)EditorSyntaxTextArea.this).getModel().getLineLengthNoEOL(cursorLine) <= 0) {
				doHighlightRange(((MWTextComponent)EditorSyntaxTextArea.this).getModel().getLineStart(cursorLine), ((MWTextComponent)EditorSyntaxTextArea.this).getModel().getLineEnd(cursorLine));
			}
		}
	}


	/**
	 * Wraps forward delete in the same way as backspace: the default or built-in deletion runs
	 * first, and then an emptied caret line is highlighted again.
	 */
	class DeleteCharRightOverride implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			int pos = ((MWTextComponent)EditorSyntaxTextArea.this).getView().getSel().getMin();
			int currentLine = ((MWTextComponent)EditorSyntaxTextArea.this).getModel().lineFromPos(pos);

			if (fSTADeleteCharRightOverride != null)
				fSTADeleteCharRightOverride.actionPerformed(e);
			else
				((MWTextComponent)EditorSyntaxTextArea.this).getView().charRightDelete();

			if (fFeatureStyles == null)
				return;

			int cursorLine;

			pos = ((MWTextComponent)EditorSyntaxTextArea.this).getView().getSel().getMin();
			cursorLine = ((MWTextComponent)EditorSyntaxTextArea.this).getModel().lineFromPos(pos);

			if (((MWTextComponent)EditorSyntaxTextArea.this).getModel().getLineLengthNoEOL(cursorLine) <= 0) {
				doHighlightRange(((MWTextComponent)EditorSyntaxTextArea.this).getModel().getLineStart(cursorLine), ((MWTextComponent)EditorSyntaxTextArea.this).getModel().getLineEnd(cursorLine));
			}
		}
	}


	/**
	 * Handlers captured in the constructor. Any of them that is null makes its wrapper fall back
	 * to the view's built-in operation.
	 */
	private ActionListener fSTAInsertCharOverride;
	private ActionListener fSTAInsertLineBreakOverride;
	private ActionListener fSTADeleteCharLeftOverride;
	private ActionListener fSTADeleteCharRightOverride;


	/**
	 * A null or empty array returns at once and changes nothing: earlier marks, color and styles
	 * all stay as they were.
	 */
	void setFeaturedLines(int[] lines) {

		// discard any settings if no lines to be marked specified

		if (lines == null || lines.length == 0) {
			return;
		}
		
		if (fFeatureColor == null)
			fFeatureColor = sGrayColor;

		// Feature styles are built from the current M-code highlight styles, so marked lines keep
		// their syntax foregrounds on the feature background.
		setFeatureStyles(SyntaxTextArea.getHighlightStyles("M-code"));

		// update display to use new feature

		if (((MWTextComponent)this).getModel().getNumLines() > 0) {
			initColoredLines(lines);
		}
	}


	/**
	 * Setting fFeatureStyles to null makes shouldColor false, so doHighlighting takes the
	 * superclass path over every line and drops the marked backgrounds.
	 */
	void clearFeaturedLines() {

		fFeatureStyles = null;
		fFeatureTextStyle = null;

		if (((MWTextComponent)this).getModel().getNumLines() > 0) {
			// redraw entire text
			doHighlighting(0, ((MWTextComponent)this).getModel().getNumLines()-1);
		}
	}


	/**
	 * Scans every line and returns the zero-based indices of marked lines in ascending order, or
	 * null if there are none.
	 */
	int[] getFeaturedLines() {

		com.mathworks.util.IntBuffer intBuf =
			new com.mathworks.util.IntBuffer(30, 10);

		for (int line = 0; line < ((MWTextComponent)this).getModel().getNumLines(); line++) {
			if (isColoredLine(line)) {
				intBuf.append(line);
			}
		}

		if (intBuf.length() == 0) {
			return null;
		}
		else {
			// Only the first length entries are copied, because the raw buffer can hold more slots
			// than values.
			final int[] lines = new int[intBuf.length()];
			final int[] rawBuf = intBuf.getRawBuf();

			for (int index = 0; index < intBuf.length(); index++) {
				lines[index] = rawBuf[index];
			}

			return lines;
		}
	}


	/**
	 * A call is a no-op when both the new and the stored color are null, or when their red, green
	 * and blue values match; alpha is not compared.
	 */
	void setFeatureColor(java.awt.Color color) {

		if (color == null && fFeatureColor == null) {
			return;
		}

		if (color != null &&
			fFeatureColor != null &&
			color.getRed() == fFeatureColor.getRed() &&
			color.getGreen() == fFeatureColor.getGreen() &&
			color.getBlue() == fFeatureColor.getBlue()) {
			return;
		}
		
		// A null color resets the feature background to the default gray.
		if (color == null)
			fFeatureColor = sGrayColor;
		else
			fFeatureColor = color;

		// Both style sets are rebuilt so the new background takes effect. This leaves
		// fFeatureStyles non-null even when no lines were ever marked.
		setFeatureStyles(SyntaxTextArea.getHighlightStyles("M-code"));
		setFeatureTextStyle(fFeatureTextStyle);

		// update display to use new feature color
		
		if (((MWTextComponent)this).getModel().getNumLines() > 0 && shouldColor()) {
			// redraw entire text
			doHighlighting(0, ((MWTextComponent)this).getModel().getNumLines()-1);
		}
	}


	/**
	 * Returns the next marked line after currentLine, or -1 when the text is empty or no feature
	 * styles exist. currentLine is clamped into [0, numLines-1] first.
	 */
	int getNextFeaturedLine(int currentLine, boolean wrap) {

		int line = -1;

		if (((MWTextComponent)this).getModel().getNumLines() <= 0 || fFeatureStyles == null) {
			return -1;
		}

		// verify currentLine is within range.
		
		if (currentLine < 0) {
			currentLine = 0;
		}
		if (currentLine >= ((MWTextComponent)this).getModel().getNumLines()) {
			currentLine = ((MWTextComponent)this).getModel().getNumLines()-1;
		}

		// search for next marked line

		int searchLine;
		// The search stops at the first hit, which leaves searchLine below numLines so that the
		// wrap search below is skipped.
		for (searchLine = currentLine+1; searchLine < ((MWTextComponent)this).getModel().getNumLines(); searchLine++) {
			if (isColoredLine(searchLine)) {
				line = searchLine;
				break;
			}
		}

		// marked line not found: wrap around to the start, beeping if requested.
		if (searchLine == ((MWTextComponent)this).getModel().getNumLines()) {
			for (int wrapLine = 0; wrapLine <= currentLine; wrapLine++) {
				if (isColoredLine(wrapLine)) {
					if (wrap)
						java.awt.Toolkit.getDefaultToolkit().beep();
					return wrapLine;
				}
			}
		}

		return line;
	}


	/**
	 * The mirror of getNextFeaturedLine: it clamps, searches backward from currentLine-1 and, with
	 * no hit, wraps from the last line down to currentLine inclusive.
	 */
	int getPrevFeaturedLine(int currentLine, boolean wrap) {

		int line = -1;

		if (((MWTextComponent)this).getModel().getNumLines() <= 0 || fFeatureStyles == null) {
			return -1;
		}

		// verify line is within range
		
		if (currentLine < 0) {
			currentLine = 0;
		}
		if (currentLine >= ((MWTextComponent)this).getModel().getNumLines()) {
			currentLine = ((MWTextComponent)this).getModel().getNumLines()-1;
		}

		// search for previous marked line

		int searchLine;
		for (searchLine = currentLine-1; searchLine >= 0; searchLine--) {
			if (isColoredLine(searchLine)) {
				line = searchLine;
				break;
			}
		}

		// marked line not found: wrap around to the end, beeping if requested.
		
		if (searchLine == -1) {
			for (int wrapLine = ((MWTextComponent)this).getModel().getNumLines()-1; wrapLine >= currentLine; wrapLine--) {
				if (isColoredLine(wrapLine)) {
					if (wrap)
						java.awt.Toolkit.getDefaultToolkit().beep();
					return wrapLine;
				}
			}
		}
		
		return line;
	}


	/**
	 * Returns a new Color with the same red, green and blue values as the stored or default gray
	 * color, so callers cannot change the stored instance.
	 */
	java.awt.Color getFeatureColor() {

		java.awt.Color featureColor = null;

		if (fFeatureColor != null) {
			featureColor = new java.awt.Color(fFeatureColor.getRed(), fFeatureColor.getGreen(), fFeatureColor.getBlue());
		}
		else {
			featureColor = new java.awt.Color(sGrayColor.getRed(), sGrayColor.getGreen(), sGrayColor.getBlue());
		}

		return featureColor;
	}


	/**
	 * Builds one feature style per highlight style. Each keeps its foreground unless it uses auto
	 * color (null foreground), and takes fFeatureColor as its background plus the 512 background
	 * bit that posHasBkHilite tests. styles must be non-null.
	 */
	private void setFeatureStyles(com.mathworks.mwt.text.MWStyle[] styles) {
		
		int numStyles = styles.length;
		fFeatureStyles = new com.mathworks.mwt.text.MWStyle[numStyles];
		
		for (int index = 0; index < numStyles; index++) {
			java.awt.Color foreground = null;
			if (!styles[index].isAutoColor())
				foreground = styles[index].getForeground();
			// 512 = background highlight style bit
			fFeatureStyles[index] = new com.mathworks.mwt.text.MWStyle(foreground,
				fFeatureColor, 512);
		}
	}


	/**
	 * The foreground comes from EditorOptions.getTextStyle() (null when it is auto color), and the
	 * background is the current feature color.
	 */
	private void setFeatureTextStyle(com.mathworks.mwt.text.MWStyle style) {

		java.awt.Color foreground = null;
		if (!EditorOptions.getTextStyle().isAutoColor())
			foreground = EditorOptions.getTextStyle().getForeground();
		
		fFeatureTextStyle = new com.mathworks.mwt.text.MWStyle(foreground,
			fFeatureColor, 512);
	}


	/**
	 * Applies the marks once for setFeaturedLines. Indices outside [0, numLines) are skipped, so
	 * -1 or numLines does nothing.
	 */
	private void initColoredLines(int[] guiBp) {

		// only color M-code documents that have feature styles set

		if (!shouldColor()) {
			return;
		}
		
		// swap in feature styles

		com.mathworks.mwt.text.MWStyle[] saveStyles;
		com.mathworks.mwt.text.MWStyle saveTextStyle;

		// The feature styles must be installed before doHighlightRange runs, because that call
		// paints each range with whatever styles are active.
		saveStyles = ((SyntaxTextArea)this).swapHighlighterStyles(fFeatureStyles);
		java.awt.Color foreground = null;
		if (!EditorOptions.getTextStyle().isAutoColor())
			foreground = EditorOptions.getTextStyle().getForeground();
		fFeatureTextStyle = new com.mathworks.mwt.text.MWStyle(foreground,
			fFeatureColor, 512);
		saveTextStyle = ((SyntaxTextArea)this).swapTextStyle(fFeatureTextStyle);

		// mark requested lines

		for (int i = 0; i < guiBp.length; ++i) {
			int currentLine = guiBp[i];
			
			// Each valid line is painted over its full range, from line start to line end.
			if (currentLine >= 0 && currentLine < ((MWTextComponent)this).getModel().getNumLines()) {
				int beginCurrentLineNum = ((MWTextComponent)this).getModel().getLineStart(currentLine);
				int endCurrentLineNum = ((MWTextComponent)this).getModel().getLineEnd(currentLine);

				doHighlightRange(beginCurrentLineNum, endCurrentLineNum);
			}
		}

		// restore original styles

		setTextStyle(saveTextStyle);

		((SyntaxTextArea)this).swapHighlighterStyles(saveStyles);
	}


	/**
	 * Feature coloring applies only when feature styles exist and the file type is M-code.
	 */
	boolean shouldColor() {
		if (fFeatureStyles != null &&
			((SyntaxTextArea)this).getFileType() == "M-code")
			return true;
		else
			return false;
	}


	/**
	 * Highlights one line again. When oldFeatured is true, the feature styles are swapped in
	 * around the call, so the line keeps its marked background.
	 */
	private void doHighlightLine(int line, boolean oldFeatured) {

		boolean currentFeatured = false;

		int end = ((MWTextComponent)this).getModel().getLineEnd(line);
		int start = ((MWTextComponent)this).getModel().getLineStart(line);

		if (start == end)
			currentFeatured = true;

		com.mathworks.mwt.text.MWStyle[] saveStyles = null;
		com.mathworks.mwt.text.MWStyle	saveTextStyle = null;

		// The saved styles are restored afterward through setTextStyle. With shouldColor true,
		// that override also rebuilds fFeatureTextStyle.
		if (oldFeatured) {
			// swap in feature styles
			saveStyles = ((SyntaxTextArea)this).swapHighlighterStyles(fFeatureStyles);
			saveTextStyle = ((SyntaxTextArea)this).swapTextStyle(fFeatureTextStyle);
		}

		doHighlightRange(start, end);

		if (oldFeatured) {

			((SyntaxTextArea)this).swapHighlighterStyles(saveStyles);

			// restore original text style

			setTextStyle(saveTextStyle);
		}
	}


	/**
	 * After the superclass takes the new styles, the feature variants are rebuilt for M-code, so
	 * marked lines follow new syntax colors.
	 */
	public void setHighlightStyles(String name, com.mathworks.mwt.text.MWStyle[] styles) {

		// if featured lines are shown, update the feature styles as well
		
		super.setHighlightStyles(name, styles);

		if (shouldColor() && name.equals("M-code"))
			setFeatureStyles(styles);
	}


	/**
	 * When coloring is active, the feature text style is rebuilt as well, with its foreground read
	 * from the editor options.
	 */
	public void setTextStyle(com.mathworks.mwt.text.MWStyle style) {
		super.setTextStyle(style);
		
		// if featured lines are shown, update the feature text style as well

		if (shouldColor())
			setFeatureTextStyle(style);
	}


	protected void doHighlightRange(int begin, int end) {
		super.doHighlightRange(begin, end);
	}


	/**
	 * When coloring is active, each line is redrawn separately and marked lines get the feature
	 * styles, so a full redraw keeps the marks instead of painting over them.
	 */
	protected void doHighlighting(int startLine, int endLine) {
		if (shouldColor()) {
			for (int lineNum = startLine; lineNum <= endLine; lineNum++)
				doHighlightLine(lineNum, isColoredLine(lineNum));
		}
		else
			super.doHighlighting(startLine, endLine);
	}


	/**
	 * A line counts as marked when its first character and the character just before its end
	 * offset both carry the background bit; the characters between them are not checked.
	 */
	private boolean isColoredLine(int line) {

		if (fFeatureStyles == null)
			return false;

		int begin = ((MWTextComponent)this).getModel().getLineStart(line);
		int end = ((MWTextComponent)this).getModel().getLineEnd(line);

		// verify start character and last character on line
		// are featured.  Assume other characters are also featured.

		if (posHasBkHilite(begin) && posHasBkHilite(end-1)) {
			return true;
		}

		return false;
	}


	/**
	 * 0x200 is the same bit as the 512 passed when the feature styles are built.
	 */
	private boolean posHasBkHilite(int pos) {
		if ((((MWTextComponent)this).getModel().getStyleAt(pos).getStyle() &
			0x200) != 0)
			return true;
		else
			return false;
	}
}
