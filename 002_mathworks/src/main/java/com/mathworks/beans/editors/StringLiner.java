package com.mathworks.beans.editors;

import java.util.Enumeration;

/**
 * @undocumented
 * 
 * Enumerate a <tt>String</tt> following a delimiter.  Uses the
 * system-defined delimiter.
 * 
 * @see com.mathworks.beans.editors.StringArrayEditor
 */

class StringLiner implements Enumeration {
    /**
     * Constant <tt>String</tt> denoting the current platform delimeter.
     */
    private static final String DELIM = System.getProperty("line.separator");
    
    private String fString;
    private int fCurrent;

    /**
     * Construct a new manual string tokenizer from a text string, using DELIM as
     * the delimiter symbol.
     *
     * @param  aString          the <tt>String</tt> to be enumerated
     */

    StringLiner(String aString) {
        fString = aString;
        fCurrent = 0;
    }

    /**
     * Test if there are more lines after this one.
     *
     * @return  <code>true</code> if there are more lines after this one;
     *          <code>false</code> otherwise.
     *          
     * @see StringLiner#hasMoreLines
     */
    public boolean hasMoreElements() {
        return hasMoreLines();
    }

    /**
     * True only while unread characters remain. An empty string has no lines, and a trailing DELIM
     * yields no final empty line.
     */
    boolean hasMoreLines() {
        if (fCurrent >= fString.length())
            return false;
        else
            return true;
    }

    /**
     * Return the next token after the current position.
     *
     * @see StringLiner#nextLine
     */
    public Object nextElement() {
        return nextLine();
    }

    /**
     * "a" DELIM DELIM "b" yields "a", "", "b". Called after the end, this returns "" because
     * substring at the length is empty.
     */
    public String nextLine() {
        int dpos = fString.indexOf(DELIM, fCurrent);
        String current = null;
        if (dpos == -1) {  // no more delim
            current = fString.substring(fCurrent);
            fCurrent = fString.length();
        } else {
            if (fCurrent == dpos) {
                current = "";
                // Two adjacent delimiters mean an empty line; skip one delimiter and return "".
                fCurrent+= DELIM.length();
            } else {  // fCurrent < dpos
                current = fString.substring(fCurrent, dpos);
                fCurrent = dpos + DELIM.length();
            }
        }
        return current;
    }

}
