package com.mathworks.mwswing.text;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;

/**
 * A styled document that answers line questions: how many lines it holds, where a line
 * starts and which line holds an offset. Lines are counted from 0.
 */
public class LinedStyledDocument extends DefaultStyledDocument {
    public int getLineCount() {
        return getDefaultRootElement().getElementCount();
    }

    public int getLineStart(int line) {
        Element lineElement = getDefaultRootElement().getElement(line);
        return lineElement == null ? -1 : lineElement.getStartOffset();
    }

    public int lineFromOffset(int offset) {
        return getDefaultRootElement().getElementIndex(offset);
    }
}
