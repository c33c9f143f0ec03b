package com.mathworks.ide.widgets;

import com.mathworks.mwt.text.MWTextModel;
import com.mathworks.util.Range;

/**
 * A helper which is used by the Editor to properly indent new lines.
 */
class MIndenter implements Indenter {
	/**
	 * Model we are examining.
	 */
	private MWTextModel fModel;

	/**
	 * Scanner used to analyze model.
	 */
	private MScannerState fState;

	/**
	 * Buffers containing controls characters.
	 */
	private char[] fSpaces, fTabs;

	/**
	 * Current sizes of buffers.
	 */
	private int fSpacesMax, fTabsMax;

	/**
	 * Are CR's being treated as witespace?
	 */
	private boolean fCRMode;

	/**
	 * Is the previous line a switch statement?
	 */
	private boolean fSwitchOnPrevLine;

	/**
	 * Is there a case statement on the current line?
	 */
	private boolean fCaseOnCurrentLine;

	/**
	 * Constructs a new <code>Indenter</code> which is not associated with any
	 * model and is initially setup not to treat CR's as whitespace.
	 */
	public MIndenter() {
		// One scanner state is shared by all helpers, and each helper re-initializes it for the
		// line it scans. A helper that scans therefore must not run while another helper is
		// part-way through its own scan.
		fState = new MScannerState(fCRMode);
	}

	/* see superclass */
	public void setModel(MWTextModel model) {
		fModel = model;
	}

	/* see superclass */
	public void setCRIsWhiteSpace(boolean crMode) {
		fCRMode = crMode;
	}

	/* see superclass */
	public void indent(int start_line, int end_line, int indent_sp, int tab_len, Range r) {
		// setModel must be called before indenting. A start line after the end line is rejected
		// rather than treated as an empty range.
		if (fModel == null)
			throw new IllegalStateException();
		if (start_line > end_line)
			throw new IllegalArgumentException();
		int start_line_contribution;
		int prev_line_contribution;
		int r_start_line = -1, r_end_line = -1;
		int r_start_col = -1, r_end_col = -1;
		int line_start, act_start;
		int line, i;

		// The switch and case flags are reset on each call so that state from an earlier call
		// cannot change this one's indentation.
		fSwitchOnPrevLine = false;
		fCaseOnCurrentLine = false;

		// r_*_col variables are used to give a range of columns to
		// examine for any given line.
		//
		// Range ranges from 0...fModel.linelen(i) (ie. a range of
		// 0..0 indicates that column 0 should be examined)


		if (r != null) {
			// The range is turned into line/column pairs before any text changes, because the
			// replacements below shift later offsets. For example, a start at offset 105 on a line
			// beginning at 100 gives r_start_col 5.
			r_start_line = fModel.lineFromPos(r.getStart());
			r_end_line = fModel.lineFromPos(r.getEnd());
			r_start_col = r.getStart() - fModel.getLineStart(r_start_line);
			r_end_col = r.getEnd() - fModel.getLineStart(r_end_line);
		}

		// determine indentation of previous line
		int prev_line = IndenterSupport.findPreviousNonBlankLine(fModel, start_line);
		int prev_indent;
		// When there is no non-blank line above, indentation starts at column 0 with nothing
		// carried over.
		if (prev_line == -1) {
			prev_indent = 0;
			prev_line_contribution = 0;
		} else {
			// The lines are not adjacent when blank lines separate them. contributionToNext uses
			// this when applying its continuation rules.
			boolean isAdjacentLine = ((prev_line + 1) == start_line);
			int prev_line_start = fModel.getLineStart(prev_line);
			line_start = IndenterSupport.findEndOfWhitespace(fModel, prev_line_start);
			prev_indent = fModel.expandedWidthInChars(prev_line_start,line_start,0);
			prev_line_contribution = contributionToNext(prev_line, isAdjacentLine);
		}


		// for every line in the range determine what act_indent and act_start should be and fix indentation
		for (line = start_line; line <= end_line; ++line) {
			// compute proper indentation for this line
			start_line_contribution = contributionToCurr(line);
			// For example, a previous "if" line gives +1 and a current "end" line gives -1, so the
			// end lines up with the if. For a switch, the switch line gives +1 and a case line
			// gives -1, and the switch/case correction below adds 1 back, so the case sits one
			// level inside the switch.
			int sum_contribution = prev_line_contribution + start_line_contribution;


			// if in a switch on previous line and case on current line, add back 1 indent
			if (fSwitchOnPrevLine && fCaseOnCurrentLine)
				sum_contribution++;
			// The result is clamped at 0 so that surplus block ends never produce a negative
			// indent. For example, prev_indent 4, sum 1 and indent_sp 4 give 8.
			int act_indent = Math.max(0, prev_indent + sum_contribution * indent_sp);
			line_start = fModel.getLineStart(line);
			act_start = IndenterSupport.findEndOfWhitespace(fModel, line_start);
			int old_len = act_start - line_start;

			// Convert the extra spaces into tabs plus spaces.
			int tab_chars,sp_chars;
			// A tab length of zero or less means spaces only, which also avoids dividing by zero.
			// For example, act_indent 10 with tab_len 4 gives 2 tabs and 2 spaces.
			if (tab_len > 0) {
				tab_chars = act_indent / tab_len;
				sp_chars = act_indent - tab_chars * tab_len;
			} else {
				tab_chars = 0;
				sp_chars = act_indent;
			}
			
			// This is the number of characters inserted, with each tab counting as one. It is used
			// to shift range offsets, which are character positions.
			int desiredTotalExpandedWidth = tab_chars + sp_chars;

			// A start inside the old leading whitespace snaps to the end of the new whitespace.
			// Otherwise it moves by the change in whitespace length: with old_len 2, new width 4
			// and column 7, the start becomes line_start + 9.
			if (line == r_start_line) {
				// fix start position - determine if start position in current whitespace already

				if (r_start_col <= old_len) {
					// Previous position within whitespace
					r.setStart(line_start + desiredTotalExpandedWidth);
				} else {
					// Previous position outside of whitespace
					r.setStart(line_start + r_start_col + desiredTotalExpandedWidth - old_len);
				}
			}

			// An end exactly at old_len gives line_start + desiredTotalExpandedWidth on either
			// branch.
			if (line == r_end_line) {
				// fix end position - determine if start position in current whitespace already

				if (r_end_col < (act_start - line_start)) {
					// Previous position within whitespace
					r.setEnd(line_start + desiredTotalExpandedWidth);
				} else {
					// Previous position outside of whitespace
					r.setEnd(line_start + r_end_col + desiredTotalExpandedWidth - old_len);
				}
			}

			// The fill buffers are kept between calls and only ever grow, doubling from 32 and
			// then being refilled. For example, 70 spaces grows the buffer from 32 to 64 to 128.
			if (sp_chars > fSpacesMax) {
				if (fSpacesMax == 0)
					fSpacesMax = 32;
				while (sp_chars > fSpacesMax)
					fSpacesMax = fSpacesMax << 1;
				fSpaces = new char[fSpacesMax];
				for (i = 0; i < fSpacesMax; ++i)
					fSpaces[i] = ' ';
			}

			if (tab_chars > fTabsMax) {
				if (fTabsMax == 0)
					fTabsMax = 32;
				while (tab_chars > fTabsMax)
					fTabsMax = fTabsMax << 1;
				fTabs = new char[fTabsMax];
				for (i = 0; i < fTabsMax; ++i)
					fTabs[i] = '\t';
			}

			// Spaces follow the tabs. Once the tabs have replaced the old whitespace, act_start
			// moves to sp_start_pos, so the space replace becomes a pure insertion.
			int sp_start_pos = line_start + tab_chars;
			if (tab_chars > 0) {
				fModel.replace(line_start, act_start, fTabs, tab_chars);
				act_start = sp_start_pos;
			}

			if (sp_chars > 0)
				fModel.replace(sp_start_pos, act_start, fSpaces, sp_chars);

			// With zero indent the old whitespace is simply removed.
			if (tab_chars == 0 && sp_chars == 0)
				fModel.delete(line_start, act_start);

			// Update previous line parameters
			if (line < end_line) {
				prev_indent = act_indent;
				prev_line_contribution = contributionToNext(line, true);
			}
		}
	}

	/**
	 * Returns <code>true</code> if the given line consists of nothing but
	 * whitespace or if the first non-whitespace character is a comment.
	 */
	private boolean isBlankOrCommentLine(int theLine) {
		if (IndenterSupport.isBlankLine(fModel, theLine))
			return true;

		int origin = IndenterSupport.findEndOfWhitespace(fModel, fModel.getLineStart(theLine));
		// A line whose first non-blank character is '%' counts as a comment line.
		if (fModel.charAt(origin) == '%')
			return true;

		return false;
	}

	/**
	 * Returns the previous non-whitespace/non-comment line number before
	 * theLine. Returns <code>-1</code> if every line above is blank or
	 * commented.
	 */
	private int prevNonWhiteLine(int theLine) {
		int line = theLine;
		boolean blank = true;
		int retval = -1;

		while (blank && --line >= 0)
			blank = isBlankOrCommentLine(line);
		if (!blank)
			retval = line;
		return retval;
	}

	/**
	 * Sets the fSwitchOnPrevLine flag to <code>true</code> if <i>theLine</i>
	 * is a whitespace or comment line and the first non-whitespace,
	 * non-comment line above it contains a switch statement. Note that this
	 * will not catch code that starts with a case statement that is not part
	 * of a switch. Also note that some switch statements will be missed if
	 * they are spread over multiple lines with comments inserted in between.
	 */
	private void setSwitch(int theLine) {
		// Only blank or comment lines inherit a switch from above. This lets a case below a
		// comment under a switch still get its extra level.
		fSwitchOnPrevLine = false;
		if (isBlankOrCommentLine(theLine)) {
			int line = prevNonWhiteLine(theLine);
			if (line == -1)
				return;
			fState.init(
				fModel.getRawCharBuf(),
				fModel.getLineStart(line),
				fModel.getLineEndNoEOL(line),
				fCRMode);
			do {
				MScanner.getNextToken(fState);
				// 48: switch
				if (fState.getTokenType() == 48) {
					fSwitchOnPrevLine = true;
					return;
				}
			} while (!fState.isAtEndOfFile());
		}
	}

	/**
	 * Returns the contribution of line <code>i</code> to the indentation
	 * of line <code>i+1</code>.
	 * <p>
	 * This contribution is defined as follows:
	 * <p>
	 * If line i starts with a block midpoint or block end token then 1,
	 * otherwise 0, plus 1 * [count of all block start tokens in line], minus 1
	 * * [count of all block end tokens in line], adjusted for statement
	 * continuations.
	 * <p>
	 * The value returned is the addition of these quantities.
	 * 
	 */
	private int contributionToNext(int theLine, boolean isAdjacent) {
		int contribution = 0;

		// Is line[i] starting with a midpoint or block end token?
		if (startsWithMidpointOrEnd(theLine))
			contribution++;

		// This must run before the init below, because setSwitch re-initializes the shared scanner
		// state.
		setSwitch(theLine);

		// Was there an indentation in line[i]?
		int tokenType;
		fState.init(
			fModel.getRawCharBuf(),
			fModel.getLineStart(theLine),
			fModel.getLineEndNoEOL(theLine),
			fCRMode);

		do {
			MScanner.getNextToken(fState);
			tokenType = fState.getTokenType();
			// A switch token sets the flag even when setSwitch has cleared it, so the next line
			// sees the switch.
			if (isBlockStart(tokenType, true)) {
				contribution++;
				if (tokenType == 48)
					fSwitchOnPrevLine = true;
			} else if (isBlockEnd(tokenType, true)) {
				contribution--;
			}
		} while (!fState.isAtEndOfFile());
		// A first continuation line adds a level for the lines that follow, and the line ending a
		// continued statement removes it. For example, "x = a + ..." gives +1 and the following
		// "b;" gives -1.
		boolean isPrevContinuation = false;
		if (theLine > 0)
			isPrevContinuation = isContinuationLine(theLine - 1);
		if (isContinuationLine(theLine)) {
			if (!isPrevContinuation && isAdjacent)
				contribution++;
			else if (isPrevContinuation && !isAdjacent)
				contribution--;
		} else {
			if (isPrevContinuation)
				contribution--;
		}

		return contribution;
	}

	/**
	 * Determines the contribution of the current (<i>theLine</i>) line to its
	 * own indentation.
	 */
	public int contributionToCurr(int theLine) {
		// Is theLine starting with a midpoint or block end token?
		boolean startsWithMidpointOrEnd = startsWithMidpointOrEnd(theLine);

		int temp = firstTokenInLine(theLine);
		fCaseOnCurrentLine = false;
		// 38: case
		if (temp == 38)
			fCaseOnCurrentLine = true;

		// Find the count and type(s) of block end or midpoint tokens at the
		// start of current line
		if (startsWithMidpointOrEnd) {
			// 41: end
			if (temp == 41 && isEndForSwitchStatement(theLine))
				return -2;

			return -1;
		}

		return 0;
	}

	/**
	 * Returns <code>true</code> if the block closed by the end on
	 * <i>theLine</i> was opened by a switch statement, looking back at most
	 * 1000 lines.
	 */
	private boolean isEndForSwitchStatement(int theLine) {
        final int maxLookBack = 1000;
        if (theLine == 0)		// no previous line to check
            return false;
        // The look-back is capped at 1000 lines, so a switch opened farther up is not recognized.
        int prevLine = Math.max(0,theLine-maxLookBack);
        // Going upward, each end lowers stack and each start raises it. The first block start met
        // while stack is 0 is taken as the opener of this end.
        int stack = 0;
        for (int l = theLine-1; l >= prevLine; l--) {
            int line_start = fModel.getLineStart(l);
            line_start = IndenterSupport.findEndOfWhitespace(fModel,line_start);
            fState.init(fModel.getRawCharBuf(),line_start,fModel.getLineEndNoEOL(l),fCRMode);
            while (true) {
            	MScanner.getNextToken(fState);
            	int ttype = fState.getTokenType();
            	if (ttype == 54)
            		continue;
            	if (isBlockStart(ttype, false)) {
                	if (stack == 0) {
                		if (ttype == 48)
                			return true;
                		return false;
                	}
                    stack ++;
                }
                if (isBlockEnd(ttype, false))
                    stack --;
                if (fState.isAtEndOfFile())
                    break;
           }
        }
        return false;
	}		
	/**
	 * Returns <code>true</code> if the indicated line is a MATLAB statement
	 * continuation.
	 */
	private boolean isContinuationLine(int theLine) {
		fState.init(
			fModel.getRawCharBuf(),
			fModel.getLineStart(theLine),
			fModel.getLineEndNoEOL(theLine),
			fCRMode);
		do {
			MScanner.getNextToken(fState);
			// Returns true as soon as any token on the line has type 56.
			if (fState.getTokenType() == 56)
				return true;
		} while (!fState.isAtEndOfFile());
		return false;
	}

	/**
	 * Returns the type of the first significant token on the indicated
	 * line.
	 */
	private int firstTokenInLine(int theLine) {
		int tokenType;
		boolean gotToken;

		tokenType = 0;
		gotToken = false;

		int line_start = fModel.getLineStart(theLine);
		int curr = IndenterSupport.findEndOfWhitespace(fModel, line_start);

		fState.init(fModel.getRawCharBuf(),curr,fModel.getLineEndNoEOL(theLine),fCRMode);

		// Tokens of type 54 are skipped, so the first other token decides.
		while (!gotToken) {
			MScanner.getNextToken(fState);
			tokenType = fState.getTokenType();

			// Skip non-significant tokens
			if (tokenType == 54)
				continue;

			gotToken = true;
		}
		return tokenType;
	}

	/**
	 * Returns <code>true</code> if the first token on the indicated line is
	 * a block middle or end token.
	 */
	private boolean startsWithMidpointOrEnd(int theLine) {
		int tokenType;

		int line_start = fModel.getLineStart(theLine);
		int curr = IndenterSupport.findEndOfWhitespace(fModel, line_start);

		fState.init(fModel.getRawCharBuf(),curr,fModel.getLineEndNoEOL(theLine),fCRMode);
		do {
			MScanner.getNextToken(fState);
			tokenType = fState.getTokenType();
		} while (tokenType == 54);

		if (isBlockMidpoint(tokenType) || isBlockEnd(tokenType, true))
			return true;

		return false;
	}

	/**
	 * Returns <code>true</code> if the given token is a block opening token
	 * used to indicate an indentation. Optionally the caller can indicate
	 * whether function declarations should be considered as blocks.
	 */
	private boolean isBlockStart(int theTokenType, boolean countFunction) {
		// With countFunction, types 22 and 26 also count as block starts.
		if (countFunction) {
			if (theTokenType != 42
				&& theTokenType != 45
				&& theTokenType != 22
				&& theTokenType != 49
				&& theTokenType != 26
				&& theTokenType != 48
				&& theTokenType != 50)
				return false;
		} else {
			if (theTokenType != 42
				&& theTokenType != 45
				&& theTokenType != 49
				&& theTokenType != 48
				&& theTokenType != 50)
				return false;
		}

		return true;
	}

	/**
	 * Returns <code>true</code> if the given token is a block middle token
	 * used to indicate an indentation.
	 */
	private boolean isBlockMidpoint(int theTokenType) {
		if (theTokenType != 39
			&& theTokenType != 40
			&& theTokenType != 46
			&& theTokenType != 38
			&& theTokenType != 51)
			return false;

		return true;
	}

	/**
	 * Returns <code>true</code> if the given token is a block end token. If
	 * the caller indicates that function ranges are used, further tokens are
	 * treated as end tokens.
	 */
	private boolean isBlockEnd(int theTokenType, boolean isFunctionDel) {
		// With isFunctionDel, types 23 and 27 also count as block ends.
		if (isFunctionDel) {
			if (theTokenType != 41
				&& theTokenType != 23
				&& theTokenType != 27)
				return false;
		} else if (theTokenType != 41)
			return false;

		return true;
	}
}
