/*
 * Keeps the start offset of every line in the model's text, kept in order and beginning with a
 * single entry of 0, and keeps it current as the text is edited. As a text listener it reads each
 * insert or delete event against the model's raw char buffer, shifts the starts that follow the
 * edit and adds or removes entries for the line breaks involved. "\r", "\n" and "\r\n" each end
 * one line. lineFromPos maps an offset to a line through a one-entry cache and then a binary
 * search, and check() rebuilds the starts from the text and throws on any mismatch.
 */
package com.mathworks.mwt.text;

import com.mathworks.util.IntBuffer;

class LineMgr extends MWTextAdapter {
    private IntBuffer fLineStarts;
    private MWTextModel fText;
    /**
     * Line returned by the last lineFromPos search; tried first, since nearby lookups tend to fall
     * on the same line.
     */
    private int fLineCache;

    public LineMgr(MWTextModel text, int initLines, int minFreeSpace) {
        fText = text;
        fLineStarts = new IntBuffer(initLines, minFreeSpace);		
        fLineStarts.setGrowthMode(4);
        fLineStarts.append(0);
    }

    public void setGrowthFactor(int factor) {
        fLineStarts.setGrowthFactor(factor);
    }

    public int getNumLines() { 
	return fLineStarts.length();
    }
    
    public int getLineStart(int line) {
        return fLineStarts.getAt(line);
    }
    
    public int lineFromPos(int pos) {
        // Check the cache
        if (fLineCache < getNumLines() && pos >= getLineStart(fLineCache) &&
            (fLineCache == getNumLines() - 1 || pos < getLineStart(fLineCache + 1)))
        {
            return fLineCache;
        }
        // Now, the binary search.
        int max = getNumLines();
        int min = 0;
        int lineno = -1;
        while (min < max) {
            lineno = (min + max) / 2;
            if (pos < getLineStart(lineno)) {
                max = lineno;   // Between 0 and lineno.
            } else if (lineno == getNumLines() - 1 || pos < getLineStart(lineno+1)){
                break;
            } else {
                min = lineno + 1;   // Between lineno + 1 and numLines.
            }
        }
        fLineCache = lineno;
        return lineno;
    }
    
    public void bump(int startLine, int increment) {
        int numLines = getNumLines();
        // Adds increment to the start of startLine and of every line after it; earlier lines keep
        // their offsets.
        for (int i = startLine ; i < numLines; i++) {
	    fLineStarts.setAt(i, fLineStarts.getAt(i) + increment);
        }
    }
    
    public void textInserted(MWTextEvent e) {
        int minPos = e.getMinPos(), maxPos = e.getMaxPos();
        int startLine = e.getMinLine();
        char[] buf = fText.getRawCharBuf();
        
        // Figure out how many lines we need to add.
        int nLines = LineMgr.countLines(buf, minPos, maxPos);
        bump(startLine + 1, e.getLength());
        if (nLines > 0) {
	    fLineStarts.insertSpace(startLine + 1, nLines);
	    int nextLineStart = minPos;
            for (int i = 1; i <= nLines; i++) {
		nextLineStart = LineMgr.findNextLine(buf, nextLineStart, maxPos);
		fLineStarts.setAt(startLine + i, nextLineStart);
           }
        }
    }
    
    public void textDeleted(MWTextEvent e) {
 	// Move everything after maxLine+1 earlier by the length of e.
        int startLine = e.getMaxLine() + 1;
        int nLines = e.getMaxLine() - e.getMinLine();
	bump(startLine, -e.getLength());
        fLineStarts.delete(startLine - nLines, startLine);
    }

    private static int countLines(char[] buf, int startPos, int endPos) {
	int lastLine = startPos;
	int count = 0;
	while (true) {
	    // Counts the breaks in [startPos, endPos), stopping at whichever ends first, the range or
	    // the buffer.
	    if (lastLine >= buf.length || lastLine >= endPos) {
		break;
	    }
	    lastLine = LineMgr.findNextLine(buf, lastLine, endPos);
	    if (lastLine == -1) {
		break;
            }
	    count++;
	}
	return count;
    }
        
    private static int findNextLine(char[] buf, int startPos, int endPos) {
	int lastLine = -1;
    	// Inspect string from startPos to endPos. 
        // Return index immediately following next newline, or -1 if none.
        for (int i = startPos; i < endPos; i++) {
            if (buf[i] == '\r') {
		// A "\r" followed by "\n" inside the range is treated as a single break, and the next line
		// starts after the "\n".
		if (i + 1 < endPos && buf[i+1] == '\n') {
		    i++;
                }
		lastLine = i + 1;
		break;
	    }
            else if (buf[i] == '\n') {
                lastLine = i + 1;
		break;
            }
        }
	return lastLine;
    }

    /** Verifies the line starts against the text. */
    public void check() {
        // Iterate through linestarts pointers, checking validity.
        int lastLineStart = 0;
        // Each stored start must equal the offset reached by stepping from 0 through the text one
        // break at a time.
        for (int i = 0; i < getNumLines(); i++) {
            if (lastLineStart == -1) {
                throw new IllegalStateException("LineMgr.check(): reached EOF before end of line starts.");
            }
            if (getLineStart(i) != lastLineStart) {
                throw new IllegalStateException("LineMgr.check(): mismatch between text and line starts.");
            }
            lastLineStart = LineMgr.findNextLine(fText.getRawCharBuf(), lastLineStart, fText.length());
        }
        // After the last stored start no break may remain; text ending in a break therefore needs
        // a final start equal to its length.
        if (lastLineStart != -1) {
            throw new IllegalStateException("LineMgr.check(): reached end of line starts before EOF");
        }
    }
}
