package com.mathworks.ide.widgets;

import com.mathworks.mwt.text.MWTextModel;
import com.mathworks.util.Range;

/**
 * This class implements the Indenter interface for M code.
 */
class MIndenter implements Indenter {
  private MWTextModel fModel;

  /**
   * Constructs an indenter.
   */
  public MIndenter() {
  }
    
  /**
   * Connects the indenter to its text.
   * @param model The text the indenter will work on.
   */
  public void setModel(MWTextModel model) {
    fModel = model;
  }

  /**
   * Attempts to indent the indicated lines based on the indentation of the line immediately above the change.
   * @param start The zero-based index of the first changed line.
   * @param end The zero-based index of the last changed line.
   * @param indentSize Whitespace width of an indentation level.
   * @param tabWidth The physical width used to express a "tab" or a "soft tab" (multiple consecutive spaces)
   * @param range An in/out parameter.  The region that will be modified by the indentation action.
   */
  public void indent(int start, int end, int indentSize, int tabWidth, Range range) {
    // setModel must be called before indenting.
    if (fModel == null) {
      throw new IllegalStateException();
    }
    
    if (start > end) {
      throw new IllegalArgumentException();
    }
    
    // -1 never matches a line index, so range is never touched when it is null.
    int startOfRangeLine = -1;
    int endOfRangeLine = -1;
    int startOfRangeLineOffset = -1;
    int endOfRangeLineOffset = -1;
    
    if (range != null) {
      startOfRangeLine = fModel.lineFromPos(range.getStart());
      endOfRangeLine = fModel.lineFromPos(range.getEnd());
      // Offsets are kept relative to the line start because rewriting earlier lines moves absolute
      // positions. The loop recomputes lineStart for each line.
      startOfRangeLineOffset = range.getStart() - fModel.getLineStart(startOfRangeLine);
      endOfRangeLineOffset = range.getEnd() - fModel.getLineStart(endOfRangeLine);
    }

    int index = IndenterSupport.findPreviousNonBlankLine(fModel, start);
    int lastWidth;
    int lastContribution;

    if (index == -1) {
      lastWidth = 0;
      lastContribution = 0;
    }

    else {
      // adj is false when blank lines separate that line from start, which changes how a
      // continuation on it counts.
      boolean adj = (index + 1 == start);
      int lineStart = fModel.getLineStart(index);
      int textStart = IndenterSupport.findEndOfWhitespace(fModel, lineStart);
      lastWidth = fModel.expandedWidthInChars(lineStart, textStart, 0);
      lastContribution = contributionToNext(index, adj);
    }

    for (int i=start; i <= end; i++) {
      // The new width is the previous width plus the net level change times indentSize. For
      // example, with width 4, a previous line opening a block (+1), this line starting with an
      // end (-1) and indentSize 4, the result is 4 + 0*4 = 4. It is clamped at 0 when closings
      // outnumber openings.
      int currWidth = lastWidth + (lastContribution + contributionToCurr(i)) * indentSize;
      if (currWidth < 0) {
        currWidth = 0;
      }

      int lineStart = fModel.getLineStart(i);
      int textStart = IndenterSupport.findEndOfWhitespace(fModel, lineStart);
      int whiteSpace = textStart - lineStart;
      int numTabs;
      int numSpaces;

      if (tabWidth > 0) {
        // For example, width 10 with tabWidth 4 gives 2 tabs and 2 spaces. A tabWidth of 0 or less
        // gives spaces only.
        numTabs = currWidth / tabWidth;
        numSpaces = currWidth - numTabs * tabWidth;
      }

      else {
        numTabs = 0;
        numSpaces = currWidth;
      }

      int newWhiteSpace = numTabs + numSpaces;
      
      /**
       * Calculate the range adjustment if applicable.
       */
      if (i == startOfRangeLine) {
        // A range edge inside the old leading whitespace snaps to the end of the new whitespace.
        // Past it, the edge shifts by the change in whitespace length, where a tab counts as one
        // character.
        if (startOfRangeLineOffset <= whiteSpace) {
          range.setStart(lineStart + newWhiteSpace);
        }
        
        else {
          range.setStart(lineStart + startOfRangeLineOffset + (newWhiteSpace - whiteSpace));
        }
      }

      if (i == endOfRangeLine) {
        if (endOfRangeLineOffset < (textStart - lineStart)) {
          range.setEnd(lineStart + newWhiteSpace);
        }

        else {
          range.setEnd(lineStart + endOfRangeLineOffset + (newWhiteSpace - whiteSpace));
        }
      }

      // The buffer doubles from 32 until it fits and is refilled. For example, 40 spaces grows it
      // from 32 to 64. replace uses only the first numSpaces characters.
      if (numSpaces > fSpacesMax) {
        if (fSpacesMax == 0) {
          fSpacesMax = 32;
        }
        
        while (numSpaces > fSpacesMax) {
          fSpacesMax <<= 1;
        }
        
        fSpaces = new char[fSpacesMax];
        for (int j=0; j < fSpacesMax; j++) {
          fSpaces[j] = ' ';
        }
      }
      
      if (numTabs > fTabsMax) {
        if (fTabsMax == 0) {
          fTabsMax = 32;
        }
        
        while (numTabs > fTabsMax) {
          fTabsMax <<= 1;
        }
        
        fTabs = new char[fTabsMax];
        for (int j=0; j < fTabsMax; j++) {
          fTabs[j] = '\t';
        }
      }

      // Tabs replace the old whitespace starting at lineStart. textStart then moves to the end of
      // the tabs, so the spaces are inserted after them rather than replacing text.
      int whiteSpaceEnd = lineStart + numTabs;
      if (numTabs > 0) {
        fModel.replace(lineStart, textStart, fTabs, numTabs);
        textStart = whiteSpaceEnd;
      }

      if (numSpaces > 0) {
        fModel.replace(whiteSpaceEnd, textStart, fSpaces, numSpaces);
      }

      // With zero width, the old leading whitespace is simply removed.
      if (numTabs == 0 && numSpaces == 0) {
        fModel.delete(lineStart, textStart);
      }

      lastWidth = currWidth;
      // The contribution is skipped after the last line because no following line in this pass
      // uses it.
      if (i < end) {
        lastContribution = contributionToNext(i, true);
      }
    }
  }

  /**
   * Calculates the indentation contribution of one line relative to its predecessor.  In the simplest case, this is 1 or 0 or -1, but these values can be larger if the syntax supports multiple lines closing more than one open block, or if continuation lines are taken into account.  This method uses the underlying text (which is somewhat inefficient).
   * @param index The relevant index of a line in the text controlled by this indenter.
   * @param adj Is this line adjacent to its predecessor?
   * @return The number of indentation levels/units by which <b>index</b> should be adjusted relative to <b>index - 1</b>.
   */
  private int contributionToNext(int index, boolean adj) {
    int contribution = 0;

    // This +1 cancels the -1 that contributionToCurr gave this same line, so the lines after an
    // else or end are not dedented a second time.
    if (startsWithMidpointOrEnd(index)) {
      contribution++;
    }

    fState.init(fModel.getRawCharBuf(), fModel.getLineStart(index), fModel.getLineEndNoEOL(index));

    do {
      MScanner.getNextToken(fState);
      int type = fState.getTokenType();

      if (isBlockStart(type)) {
        contribution++;
        continue;
      }
      
      if (isBlockEnd(type)) {
        contribution--;
      }
    } while(!fState.isAtEndOfFile());

    boolean prev = false;
    if (index > 0) {
      prev = isContinuationLine(index - 1);
    }

 
    // A line that starts a continuation run raises the next line one level when adj is true. The
    // line after the run's last line drops back one level. Within a run, a line that is not
    // adjacent also drops one level.
    if (isContinuationLine(index)) {
      if (!prev) {
        if (adj) {
            contribution++;
        }
      }

      else {
        if (!adj) {
          contribution--;
        }
      }
    }

    else if (prev) {
      contribution--;
    }

    return contribution;
  }

  /**
   * Calculates the indentation contribution of one line relative to itself.  In the simplest case, this is -1 or 0, but can be more negative if the syntax requires multiple lines to close the same block.  For example, when parsing M code a line that starts with <code>end</code> *could* mean the end of several blocks.
   * @param index The relevant index of a line in the text controlled by this indenter.
   * @return The number of indentation levels/units by which <b>index</b> should be adjusted, unrelated to its predecessor.
   */
  public int contributionToCurr(int index) {
    int contribution = 0;

    if (startsWithMidpointOrEnd(index)) {
      contribution--;
    }

    return contribution;
  }

  /**
   * Indicates whether a line contains a continuation (i.e., <code>...</code>)
   * @param index The relevant index of a line in the text controlled by this indenter.
   * @return <b>true</b> if the line contains <code>...</code>; <b>false</b> otherwise
   */
  private boolean isContinuationLine(int index) {
    fState.init(fModel.getRawCharBuf(), fModel.getLineStart(index), fModel.getLineEndNoEOL(index));

    do {
      MScanner.getNextToken(fState);
      int type = fState.getTokenType();
      
      if (type == 56) {
        return true;
      }
    } while (!fState.isAtEndOfFile());

    return false;
  }

  /**
   * Indicates whether a line starts with the middle of a block or with the end of a block.
   * @param index The relevant index of a line in the text controlled by this indenter.
   * @return <b>true</b> if the first token on the line is the middle of a block or with the end of a block, else <b>false</b>
   */
  private boolean startsWithMidpointOrEnd(int index) {
    int lineStart = fModel.getLineStart(index);
    int textStart = IndenterSupport.findEndOfWhitespace(fModel, lineStart);
    fState.init(fModel.getRawCharBuf(), textStart, fModel.getLineEndNoEOL(index));

    int type;
    for(;;) {
      MScanner.getNextToken(fState);
      type = fState.getTokenType();

      // Skip whitespace tokens
      if (type != 54) {
        break;
      }
    }

    if (isBlockMidpoint(type) || isBlockEnd(type)) {
      return true;
    }

    return false;
  }

  private boolean isBlockStart(int type) {
    switch(type) {
      case 42:
      case 45:
      case 22:
      case 49:
      case 26:
      case 48:
      case 50:
        return true;
    }

    return false;
  }

  private boolean isBlockMidpoint(int type) {
    switch(type) {
      case 39:
      case 40:
      case 46:
      case 38:
      case 51:
        return true;
      }

      return false;
    }

  private boolean isBlockEnd(int type) {
    switch(type) {
      case 41:
      case 23:
      case 27:
        return true;
    }

    return false;
  }

  /**
   * This is scratch scanner state that every helper re-inits, so an instance must not run two
   * indents at once.
   */
  private MScannerState fState = new MScannerState();
  private char[] fSpaces;
  private char[] fTabs;
  private int fSpacesMax;
  private int fTabsMax;
}
