package com.mathworks.mwt.text;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.undo.UndoListener;
import com.mathworks.util.Assert;
import com.mathworks.util.CharBuffer;
import com.mathworks.util.Range;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * The model for a multiline text content with styles.
 * An instance of this class contains:
 * <ul>
 * 	<li>The text as a character buffer
 * 	<li>A line manager, to implement position, row, column conversion
 * 	<li>A styles manager to implement text styles
 * </ul>
 */
public class MWTextModel
{
    public static final String EDITABLE_PROPERTY = "Editable"; //$NON-NLS-1$

    private static final int DEFAULT_CAPACITY = 16;
    private static final int DEFAULT_INCREMENT = 256;

    private static final char[] EMPTY_ARRAY = new char[0];

    private char[] fSingletonArray1;
    private char[] fSingletonArray2;
    private char[] fSingletonArray3;

    private static Font[] sFont = null;
    private static FontMetrics[] sFontMetrics = null;
    private CharBuffer fText;
    private StyleMgr fStyleMgr;
    private LineMgr fLineMgr;
    private TextUndoRelay fUndoRelay;
    private int fCommandNestingDepth;

    private Font fFont;
    private FontMetrics fFontMetrics;
    private int fFontBaseline;
    private int fFontHeight;
    private int fFontWidth;
    private boolean fFontMonospaced;
    private boolean fLocaleMonospaced;

    private boolean fEditable;
    
    /** Character positions per tab stop */
    private int fSpacesPerTab = 8;

    private int fInitialCapacity;
    private int fIncrement;

    // Views and their listeners are kept in parallel vectors,
    // an element of one at the same index as its partner in the other.
    private Vector       fViews;
    private Vector       fViewsListeners;
    private Vector       fListeners;
    private PropertyChangeSupport fPropertyChangeSupport;

    // Nesting count of the suspend/resume calls for text events.
    // While suspended, only the view listeners are notified of
    // insertions and deletions.
    private int fSuspendTextEventCnt;

    /**
     * A nesting count for deferral, and the pending changed range.
     */
    private int fDeferStyleEvents;
    private int fDeferStyleMinPos;
    private int fDeferStyleMaxPos;

    private boolean fDeferChangeEvents;
    private boolean fSuppressChangeEvents;

    // Cached line terminator
    private String fLineTerminator;

    /**
     * These are reused only while text events are suspended.
     */
    private MWTextEvent fDeleteEvent;
    private MWTextEvent fInsertEvent;


    /**
     * Constructs a text model with default initial capacity and increment.
     * The text starts as a one line, empty text.
     */
    public MWTextModel()
    {
        this(DEFAULT_CAPACITY);
    }


    /**
     * Constructs a text model using the specified initial capacity, and a
     * default increment of DEFAULT_INCREMENT.
     * The text starts as a one line, empty text.
     * @param   initialCapacity A hint on the initial capacity of the buffer.
     */
    public MWTextModel(int initialCapacity)
    {
        this(initialCapacity, DEFAULT_INCREMENT);
    }


    /**
     * Constructs a text model using the specified initial capacity and
     * expansion increment.
     * The text starts as a one line, empty text.
     * @param   initialCapacity A hint on the initial capacity of the buffer.
     * @param   increment The expansion length of the buffer.
     */
    public MWTextModel(int initialCapacity, int increment)
    {
        // Both the capacity and the increment must be positive. Anything else throws
        // IllegalArgumentException.
        if (initialCapacity <= 0)
        {
            throw new IllegalArgumentException("MWTextModel(int,int): " + //$NON-NLS-1$
                "initialCapacity (" + initialCapacity + //$NON-NLS-1$
                ") must be > 0");                   //$NON-NLS-1$
        }

        if (increment <= 0)
        {
            throw new IllegalArgumentException("MWTextModel(int,int): " + //$NON-NLS-1$
                "increment (" + increment + ") must be > 0"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        fViews         = new Vector();
        fViewsListeners = new Vector();
        fListeners     = new Vector();

        fInitialCapacity = initialCapacity;
        fIncrement = increment;

        fText = new CharBuffer(fInitialCapacity, fIncrement);

        // Assuming 40 chars per line, and an increment of 256 positions per line
        int numLines = fInitialCapacity / 40;
        // At least one line slot is used. Example: the default 16 / 40 = 0 becomes 1, and 4000
        // gives 100.
        fLineMgr = new LineMgr(this, Math.max(1, numLines), 256);
        fStyleMgr = new StyleMgr(this);
        fUndoRelay = new TextUndoRelay(this);
        fEditable = true;

        fText.setGrowthMode(4);

        // This must be set before setDefaultFont, because isMonospaced reads it.
        fLocaleMonospaced = Locale.getDefault().getLanguage().equals("en");
        setDefaultFont(Decorations.getFont(Decorations.FONT_CONTROL));

        fPropertyChangeSupport = new PropertyChangeSupport(this);

        checkValid();
    }


    /**
     * Returns the number of spaces in a tab stop.
     * @return    The number of spaces between tab stops.
     */
    public int getSpacesPerTab()
    {
        return fSpacesPerTab;
    }


    /**
     * Sets the number of character positions between tab stops.
     * If the tab size changes, any character displayed below
     * the tab will shift.  Setting the tab size to the existing
     * tab size has no affect.
     * <BR><b>NOTE:</b>  If this default value is not set,
     * each tab character in the text stream will be
     * interpreted as rendering as 8 space characters.
     * @param tabsize The nuber of spaces between tab stops.
     */
    public void setSpacesPerTab(int tabsize)
    {
        if(tabsize != fSpacesPerTab)
        {
            fSpacesPerTab= tabsize;
            // A style change over the whole text, so that views lay out the tab widths again.
            notifyListeners(MWTextEvent.createStyleChangeEvent(this, 0, length()));
        }
    }

    
    /**
     * Calculates the expanded width by replacing tabs with spaces
     */
    public int expandedWidthInChars(int startPos, int endPos, int xStartColumn)
    {
        // Positions are [startPos, endPos). Each tab advances to the next stop, counted from
        // xStartColumn. Example with 8 per tab, start column 3 and text "a\tb": a makes 1, the tab
        // at column 4 adds 4, b makes 1, total 6.
        int expandedWidth = 0;
        
        for(int i = startPos; i < endPos; i++)
        {
            if(fText.getAt(i) == '\t')
            {
                int xOffset = xStartColumn + expandedWidth;
                int tabWidth = nextTabCol(xOffset) - xOffset;
            
                expandedWidth += tabWidth; 
            } else {
                expandedWidth++;
            }
        }
        
        return expandedWidth;
    }
 

    // Determines the x position of the next tab stop.
    int nextTabCol(int x)
    {
        // With zero spaces per tab the next stop is x itself. A tab then adds no columns in
        // expandedWidthInChars.
        if(fSpacesPerTab == 0)  // avoid Divide by 0
        {
            return x;           //noop, treat tab as a space
        }
        
        // expand to the next multiple of fSpacesPerTab
        return x + fSpacesPerTab - x % fSpacesPerTab;
    }


    public void addPropertyChangeListener(PropertyChangeListener l)
    {
        fPropertyChangeSupport.addPropertyChangeListener(l);
    }


    public void removePropertyChangeListener(PropertyChangeListener l)
    {
        fPropertyChangeSupport.removePropertyChangeListener(l);
    }


    protected void firePropertyChange(String property,
                                      Object oldValue, Object newValue)
    {
        fPropertyChangeSupport.firePropertyChange(property, oldValue, newValue);
    }

    
    /**
     * Returns the number of characters in the model.
     */
    public int length()
    {
        return fText.length();
    }


    /**
     * Returns the number of logical lines in the text model.
     */
    public int getNumLines()
    {
        return fLineMgr.getNumLines();
    }


    /**
     * Returns the logical line number containing the specified position.
     * The position must be in the range [0,length()].
     * If pos = length() then the last line is returned.
     * In fact it is the case that
     *
     * <pre>
     * lineFromPos(pos) = getNumLines() - 1
     * </pre>
     *
     * if and only if:
     * <ul>
     * <li>pos = length()</li>
     * <li>The buffer has a line terminator at the end, and if the
     *	   position of the last line terminator in the buffer is pos-1;
     * </ul>
     */
    public int lineFromPos(int pos)
    {
        checkPos(pos);
        return fLineMgr.lineFromPos(pos);
    }


    /**
     * Returns the position of the first character on the specified line.
     * The line must be in the range [0,getNumLines()-1].
     */
    public int getLineStart(int line)
    {
        checkLine(line);
        return fLineMgr.getLineStart(line);
    }


    /**
     * Returns the column of the specified position.
     * The position must be in the range [0,length()].
     */
    public int colFromPos(int pos)
    {
        checkPos(pos);
        return pos - getLineStart(lineFromPos(pos));
    }


    /**
     * Returns the length of the specified line, including termination characters.
     * The returned length doesn't count the tab size;  a tab character takes one
     * character position.
     * The line must be in the range [0,getNumLines()-1].
     */
    public int getLineLength(int line)
    {
        return getLineEnd(line) -  getLineStart(line);
    }


    /**
     * Returns the length of the specified line, excluding termination characters.
     * The returned length doesn't count the tab size;  a tab character takes one
     * character position.
     * The line must be in the range [0,getNumLines()-1].
     */
    public int getLineLengthNoEOL(int line)
    {
        return getLineEndNoEOL(line) - getLineStart(line);
    }


    /**
     * Returns the position after the last character on the specified line.
     * The returned position includes the line terminators.
     * The position must be in the range [0,getNumLines()-1].
     */
    public int getLineEnd(int line)
    {
        checkLine(line);
        // Every line but the last ends where the next one starts. The last line ends at length().
        if (line < getNumLines() - 1)
        {
            return getLineStart(line + 1);
        }
        return length();
    }


    /**
     * Returns the position before the line termination character(s).
     * If there's no line termination on the line returns the
     * the line end position.
     * The position must be in the range [0,getNumLines()-1].
     */
    public int getLineEndNoEOL(int line)
    {
        return getLineEnd(line) - getTerminatorLength(line);
    }


    /**
     * Returns the length of the line termination character(s) if any
     * on the specified line.
     */
    public int getTerminatorLength(int line)
    {
        int lineend = getLineEnd(line);
        int length = 0;

        // Counts "\r", "\n" or "\r\n" at the end of the line. Example: "ab\r\n" gives 2, "ab\n"
        // gives 1. An empty line gives 0.
        if ((lineend != getLineStart(line)) && (lineend > 0))
        {
            char c = fText.getAt(lineend -1);
            if (c == '\r')
            {
                length = 1;
            }
            else if (c == '\n')
            {
                length = 1;
                // The lineend > 1 check keeps the look-back at lineend-2 inside the buffer.
                if (lineend > 1)
                {
                    c = fText.getAt(lineend -2);
                    if (c == '\r')
                    {
                        length = 2;
                    }
                }
            }
        }
        return length;
    }


    /**
     * Returns the text for the line terminator.
     */
    public String getTerminator()
    {
        // This falls back to the system line separator only when setText or setCharBuffer has not
        // set a detected terminator.
        if (fLineTerminator == null)
        {
            fLineTerminator = System.getProperty("line.separator");
        }
        return fLineTerminator;
    }


    /**
     * Returns the position of the next character.
     * If the last character is reached returns -1.
     * The position must be in the range [0,length()-1].
     */
    public int nextPos(int pos)
    {
        checkPos(pos);
        if (pos == length())
        {
            return -1;
        }
        int line = lineFromPos(pos);
        // At the end of a line's content the whole terminator is stepped over, so "\r\n" counts as
        // a single step. Example: on "ab\r\ncd", nextPos(2) is 4.
        if (pos == getLineEndNoEOL(line))
        {
            pos += getTerminatorLength(line);
        }
        else
        {
            pos++;
        }
        return pos;
    }


    /**
     * Returns the position of the previous character.
     * If the first character is reached returns -1.
     * The position must be in the range [0,length()-1].
     */
    public int prevPos(int pos)
    {
        checkPos(pos);
        if (pos == 0)
        {
            return -1;
        }
        // From column 0 the step goes back over the previous line's whole terminator. Example: on
        // "ab\r\ncd", prevPos(4) is 2.
        if (colFromPos(pos) > 0)
        {
            pos--;
        }
        else
        {
            pos -= getTerminatorLength(lineFromPos(pos) - 1);
        }
        return pos;
    }

    /**
     * Returns whether or not the text can be changed.
     */
    public boolean isEditable()
    {
        return fEditable;
    }    


     /**
      * Sets whether or not the text can be changed.
      * Fires a property change event when the value changes.
      * @param b True if the model text is editable, false if not.
      */
     public void setEditable(boolean b)
     {
         if (b == fEditable)
            return;
 
        fEditable = b;
 
        // The old value is the negation of the new one, since the call returns early when nothing
        // changes.
        firePropertyChange(EDITABLE_PROPERTY,
                            !fEditable ? Boolean.TRUE : Boolean.FALSE,
                            fEditable ? Boolean.TRUE : Boolean.FALSE);
     }


    /**
     * Returns the character at the specified position.
     * The position must be in the range [0,length()].
     */
    public char charAt(int pos)
    {
        checkPos(pos);
        return fText.getAt(pos);
    }


    /**
     * Returns the character at the specified position, or returns
     * <code>Character.MAX_VALUE</code> if a bad position was passed.
     */
    public char charAtNoExc(int pos)
    {
        // Any Throwable from charAt is swallowed, and Character.MAX_VALUE is returned in its
        // place.
        char c = Character.MAX_VALUE;
        try
        {
            c = charAt(pos);
        }
        catch (Throwable t) { ; }

        return c;
    }


    /**
     * Returns the text for this model.
     */
    public String getText()
    {
        return getText(0, length());
    }


    /**
     * Returns the text in the specified range.
     * The range start must be in the range [0,length()].
     * The range end must be in the range [0,length()].
     */
    public String getText(Range r)
    {
        return getText(r.getStart(), r.getEnd());
    }


    /**
     * Returns the text in the specified range.
     * The values of start and end must be in the range [0,length()].
     */
    public String getText(int start, int end)
    {
        checkPos(start);
        checkPos(end);
        // The ends may be given in either order.
        return fText.toString(Math.min(start, end), Math.max(start, end));
    }


    /**
     * Returns the text for the specified line, including line termination.
     * The range start must be in the range [0,length()-1].
     */
    public String getLineText(int line)
    {
        return getText(getLineStart(line), getLineEnd(line));
    }


    /**
     * Returns the line text, without line termination.
     * The range start must be in the range [0,length()-1].
     */
    public String getLineTextNoEOL(int line)
    {
        return getText(getLineStart(line), getLineEndNoEOL(line));
    }


    /**
     * Returns the raw character array.
     * Note: the length of the buffer is different form the length of
     * the text.  A certain number of available spaces are kept
     * for efficiency, and space may or may not be free.
     */
    public char[] getRawCharBuf()
    {
        return fText.getRawBuf();
    }


    /**
     * Returns the internal character buffer.
     */
    public CharBuffer getCharBuffer()
    {
        return fText;
    }


    /**
     * Broadcasts a large insertion event for the whole content of the
     * internal buffer, for the load operation.
     * Does nothing if the specified buffer isn't the internal buffer.
     */
    public void setCharBuffer(CharBuffer     cb)
    {
        if (cb != fText)
        {
            return;
        }

        fLineTerminator = null;
        
        // First try to get the line terminator (try the fast way)
        CharBuffer cbuf = cb;
        char [] charbuf = cbuf.getRawBuf();
        int     len     = cbuf.length();

        // The first "\r", "\n" or "\r\n" found decides the terminator. Setting i past len ends the
        // loop. When none is found, the system line separator is used, because fLineTerminator was
        // cleared above.
        for(int i = 0; i < len; i++)
        {
            if(charbuf[i] == '\r')
            {
                i++;
                if(i < len && charbuf[i] == '\n')
                {
                    fLineTerminator = "\r\n";
                    i = len + 1; // Terminate the loop
                }
                else
                {
                    fLineTerminator = "\r";
                    i = len + 1; // Terminate the loop
                }
            }
            else if(charbuf[i] == '\n')
            {
                fLineTerminator = "\n";
                i = len + 1; // Terminate the loop
            }
        }

        if (fLineTerminator == null)
        {
            fLineTerminator = getTerminator();
        }

        // We don't have any idea on how the insert algorithm will work.
        // For the moment assume a distribution of 1 line = 40 chars.
        if (len >= 160)
        {
            int increment = cbuf.length() / 40;
            fLineMgr.setGrowthFactor(increment);
            fStyleMgr.setGrowthFactor(2 * increment);
        }

        // The whole buffer is announced as one insertion at 0. This works only because the caller
        // has already filled the internal buffer.
        MWTextEvent e = MWTextEvent.createInsertEvent(this, 0, cbuf.length());
        notifyListener(fLineMgr,  e);
        notifyListener(fStyleMgr, e);
        
        checkValid();
        notifyListeners(e);

        if (getNumLines() != 0)
        {
            // 7: lines created
            notifyListeners(MWTextEvent.createLineChangeEvent(this,
                        7,
                                    0, getNumLines()));
        }
    }


    /**
     * Sets the text for this model.
     */
    public synchronized void setText(String text)
    {
        // Check line terminators in one step.
        fLineTerminator = null;

        // Only the first '\n' is examined. Example: "a\rb\nc" yields "\n". "\r" is chosen only
        // when there is no '\n' at all.
        int     i = text.indexOf('\n');

        if(i != -1)
        {
            if(i > 0 && text.charAt(i - 1) == '\r')
            {
                fLineTerminator = "\r\n";
            }
            else
            {
                fLineTerminator = "\n";
            }
        }
        else if(text.indexOf('\r') != -1)
        {
            fLineTerminator = "\r";
        }
        else
        {
            fLineTerminator = getTerminator();
        }

        // We don't have any idea on how the insert algorithm will work.
        // For the moment assume a distribution of 1 line = 40 chars.
        if (text.length() >= 160)
        {
            int increment = text.length() / 40;
            fLineMgr.setGrowthFactor(increment);
            fStyleMgr.setGrowthFactor(2 * increment);
        }

        replace(0, length(), text);
    }


    /**
     * Searches the specified string, starting from the specified position.
     * Doesn't worry about the internal format.
     * Returns the pos at which the string was found, otherwise -1 is returned.
     *
     * @param s the string to search.
     * @param pos the starting position for the search.
     * @param isCaseSensitive flag indicating if the search is case sensitive;
     * @return Returns the position in the buffer of the specified searched string within the model,
     * otherwise -1 is returned if the specified string isn't found.
     */
    public int findString(String s, int pos, boolean isCaseSensitive)
    {
        int ret = -1;

        // Return now if there's no chance of a successful search
        // at the initial pos.
        if ((pos < 0) || (pos > fText.length() - 1))
        {
            return ret;
        }

        int findSize = s.length();

        // Boolean used to exit searching loop.
        boolean doneSearching = false;

        int findIndex = 0;
        int bufIndex = pos;
        int bufSize = fText.length();
        // Iterate a buffer forward search.
        do
        {
            // This is a naive forward scan. On a mismatch after a partial match, bufIndex steps
            // back so the scan restarts one past the partial match's first character. Example:
            // "aab" in "aaab" fails at index 2, retries from 1 and returns 1.
            char findC = s.charAt(findIndex);
            char bufC = fText.getAt(bufIndex++);

            // Get alternate case char if not ordered.
            if (! isCaseSensitive)
            {
                findC = Character.toLowerCase(findC);
                bufC = Character.toLowerCase(bufC);
            }

            // Reset findIndex when it changes on mismatch _and_
            // correspondingly roll back the buffer search index.
            if (bufC == findC)
            {
                findIndex++;
            }
            else
            {
                if (findIndex > 0)
                {
                    // Either mismatch or backwards tries failed
                    // -- set to next index.
                    bufIndex -= findIndex;
                }

                findIndex = 0;
            }

            // Drop out when find string has been found or
            // when buffer is exhausted.
            if ((findIndex >= findSize) || bufIndex >= bufSize)
            {
                doneSearching = true;
            }
        }
        while (! doneSearching);

        // Return the find string's first character position
        // in the text buffer.
        if (findIndex >= findSize)
        {
            ret = bufIndex - findSize;
        }

        return ret;
    }


    /**
     * Find a substring in a buffer backwards
     * starting from specified buffer position without
     * ignoring line breaks.
     * Text buffer positions are inclusive on both start and end.
     * If not found, returns -1.
     */
    public int findStringBackwards(String findStr, int initPos, boolean matchCase)
    {
        int ret = -1;

        // Return now if there's no chance of a successful search
        // at the initial pos.
        if ((initPos < 0) || (initPos > fText.length() - 1))
        {
            return ret;
        }

        int findSize = findStr.length();

        // Boolean used to exit searching loop.
        boolean doneSearching = false;

        // The match must end at or before initPos, because the scan compares from the last
        // character of findStr backwards. Example: "bc" in "abcabc" from 5 returns 4.
        int findIndex = findSize-1;
        int bufIndex = initPos;

        // Iterate a buffer backward search.
        do
        {
            char findC = findStr.charAt(findIndex);
            char bufC = fText.getAt(bufIndex--);

            // Get alternate case char if not ordered.
            if (! matchCase)
            {
                findC = Character.toLowerCase(findC);
                bufC = Character.toLowerCase(bufC);
            }

            // These replace findIndex++/findIndex = 0.
            if (bufC == findC)
            {
                findIndex--;
            }
            else
            {
                if (findIndex < findSize)
                {
                    // Either mismatch or backwards tries failed
                    // -- restore to the next index.
                    bufIndex += findSize - findIndex - 1;
                }

                findIndex = findSize-1;
            }

            // Drop out when find string has been found or
            // when buffer is exhausted.
            if ((findIndex < 0) || bufIndex < 0)
            {
                doneSearching = true;
            }
        }
        while (! doneSearching);

        // Return the find string's first character position
        // in the text buffer.
        if (findIndex < 0)
        {
            // bufIndex has gone one past the match's first character, hence the +1.
            ret = bufIndex+1;
        }

        return ret;
    }


    /**
     * Returns the current specified font for the widget.
     */
    public Font getDefaultFont()
    {
        return fFont;
    }


    /**
     * Sets the font for the text.
     */
    public void setDefaultFont(Font f)
    {
        int numcached = 5;

       // Nothing to do if the font doesn't change.
       if (f.equals(fFont))
          return;

       // Cache around the toolkit for best performance
       if (sFont == null)
       {
            sFont = new Font[numcached];
            sFontMetrics = new FontMetrics[numcached];
            sFont[0] = f;          // The first font is default
            sFontMetrics[0] =
                 Toolkit.getDefaultToolkit().getFontMetrics(f);
       }

       // Each step checks slot i and, if the next slot is empty, stores f there. The following
       // step then finds f. Once all 5 slots hold other fonts, metrics come from the toolkit and
       // are not cached.
       for (int i = 0 ; ; i++)
       {
           if (f.equals(sFont[i]))
           {
                fFontMetrics = sFontMetrics[i];
                break;
           }

           if (i + 1 == numcached)
           {
                // Use toolkit for this request
                fFontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(f);

                break;
           }

           if (sFont[i + 1] == null)
           {
                sFont[i + 1] = f;
                sFontMetrics[i + 1] =
                            Toolkit.getDefaultToolkit().getFontMetrics(f);
           }
       }

       // Save font, other parameters for the text model
       fFont         = f;
       // The baseline is ascent plus leading, measured from the top of the line. The character
       // width is taken from 'M'.
       fFontBaseline = fFontMetrics.getAscent() + fFontMetrics.getLeading();
       fFontHeight   = fFontMetrics.getHeight();
       fFontWidth    = fFontMetrics.charWidth('M');

       fFontMonospaced = isMonospaced(fFontMetrics);

       // The new metrics affect every character, so the style event covers the whole text.
       notifyListeners(MWTextEvent.createStyleChangeEvent(this, 0, length()));
    }


    private boolean isMonospaced(FontMetrics metrics)
    {
        boolean monospaced = false;

        // Only works for english at the moment.
        if (fLocaleMonospaced)
        {
     	  char m = 'M';    // sample wide letter
    	  char i = 'i';    // sample skinny letter
    	  char del = '\177';   // sample extra big letter, note 0 for no such char
    
    	  if ((metrics.charWidth(m) == metrics.charWidth(i)) &&
               ((metrics.charWidth(del) == 0) ||
    			(metrics.charWidth(m) == metrics.charWidth(del))))
    		monospaced = true;
        }

        return monospaced;
    }


    /**
     * Returns the distance from the top of a line to its baseline.
     */
    public int getFontBaseline()
    {
        return fFontBaseline;
    }


    /**
     * Returns the width of one character of the current font.
     */
    public int getFontWidth()
    {
        return fFontWidth;
    }


    /**
     * Returns the line height of the current font.
     */
    public int getFontHeight()
    {
        return fFontHeight;
    }


    public boolean isFontMonospaced()
    {
        return fFontMonospaced;
    }


    /**
     * Returns the current font metrics for the model.
     */
    public FontMetrics getFontMetrics()
    {
        return fFontMetrics;
    }


    // Editing operations


    /**
     * Inserts a character at the specified position.
     */
    public void insert(int pos, char ch)
    {
        // The one-character array is allocated on first use and reused on later calls, to avoid an
        // allocation per typed character.
        if (fSingletonArray1 == null)
        {
            fSingletonArray1 = new char[1];
        }

        fSingletonArray1[0] = ch;
        insert(pos, fSingletonArray1);
    }


    /**
     * Inserts a string at the specified position.
     * The string is inserted after the character at the specified position.
     */
    public void insert(int pos, String s)
    {
        insert(pos, s.toCharArray());
    }


    /**
     * Inserts a partial character array at the specified position.
     * The character array is inserted after the character at the specified position.
     */
    public void insert(int pos, char[] array, int length)
    {
        insert(pos, array, 0, length);
    }


    /**
     * Inserts a partial character array at the specified position.
     * The character array is inserted after the character at the specified position.
     */
    public synchronized void insert(int pos, char[] array, int offset, int length)
    {
        // A zero-length insert returns before any check or event. Nothing at all is sent.
        if (length == 0)
        {
            return;
        }

        checkPos(pos);
        checkValid();

        int numLines = getNumLines();

        fText.replace(pos, pos, array, offset, length);

        // Notify our own listeners first,
        // so they can do bookkeeping and update themselves.
        MWTextEvent evt;

        // While notification is suspended, a single cached event is reinitialised instead of
        // allocating one per keystroke. Listeners must not hold on to it.
        if (fSuppressChangeEvents)
        {
            if (fInsertEvent == null)
            {
                fInsertEvent = MWTextEvent.createInsertEvent(this, pos, length);
            }
            else
            {
                MWTextEvent.initInsertEvent(fInsertEvent, pos, length);
            }
            evt = fInsertEvent;
        }
        else
        {
            evt = MWTextEvent.createInsertEvent(this, pos, length);
        }

        // The line and style managers hear about the change before any outside listener. A
        // listener that queries lines or styles from its callback then sees the updated layout.
        // The same order is kept in delete and setCharBuffer.
        notifyListener(fLineMgr,  evt);
        notifyListener(fStyleMgr, evt);
        checkValid();

        // While suspended, only the view listeners get the event. The same event object is reused
        // for every insertion. No line-change or text-changed event follows.
        if (fSuppressChangeEvents)
        {
            // Notify only the view listeners.
            int len = fViewsListeners.size();
            for (int i = 0 ; i < len ; i++)
            {
                MWTextListener listener = (MWTextListener)fViewsListeners.elementAt(i);
                if (listener != null)
                {
                    notifyListener(listener, evt);
                }
            }
        }
        else
        {
            notifyListeners(evt);
            if (numLines != getNumLines())
            {
                // The reported lines run from the line holding pos to that line plus the number of
                // lines added. Example: inserting "a\nb\n" at line 3 reports lines 3..5.
                int line = lineFromPos(pos);
                // 7: lines created
                notifyListeners(MWTextEvent.createLineChangeEvent(this,
                                7,
                                line, line + (getNumLines() - numLines)));
            }
        }
    }


    /**
     * Inserts a character array at the specified position.
     * The character array is inserted after the character at the specified position.
     */
    public synchronized void insert(int pos, char[] array)
    {
        insert(pos, array, array.length);
    }


    /**
     * Deletes a range of characters.
     */
    public synchronized void delete(Range r)
    {
        delete(r.getStart(), r.getEnd());
    }


    public void suspendTextEventNotification()
    {
        fSuppressChangeEvents = true;
        fSuspendTextEventCnt++;
    }


    /**
     * Calls are counted. Notification resumes only when every suspend has been matched. Extra
     * resumes clamp the count at 0 instead of going negative.
     */
    public void resumeTextEventNotification()
    {
        fSuspendTextEventCnt--;

        if (fSuspendTextEventCnt <= 0)
        {
            fSuspendTextEventCnt = 0;

            fSuppressChangeEvents = false;
        }
    }

    
    boolean isTextEventNotificationSuspended()
    {
        return fSuppressChangeEvents;
    }


    /**
     * Deletes a range of characters.
     */
    public synchronized void delete(int start, int end)
    {
        if (start == end)
        {
            return;
        }
        checkPos(start);
        checkPos(end);
        checkValid();

        int min = Math.min(start, end);
        int max = Math.max(start, end);
        boolean isForward = start <= end;
        // The line of the far end is taken before the buffer changes. The line-deleted event below
        // counts back from it. Example: deleting from line 2 to line 5 while the count drops by 3
        // reports lines 2..5.
        int scrollPos = lineFromPos(max);
        int numLines = getNumLines();

        // Reuse the cached event while notification is suspended,
        // to prevent allocations.
        MWTextEvent evt;
        if (fSuppressChangeEvents)
        {
            if (fDeleteEvent == null)
            {
                fDeleteEvent = MWTextEvent.createDeleteEvent(this, min, max,
                                            isForward, null, scrollPos);
            }
            else
            {
                MWTextEvent.initDeleteEvent(fDeleteEvent, min, max,
                                            isForward, null, scrollPos);
            }
            evt = fDeleteEvent;
        }
        else
        {
            // The deleted text has to be copied before fText.delete runs, or it is gone. While
            // events are suspended, no copy is made and the event carries null text.
            evt = MWTextEvent.createDeleteEvent(this, min, max,
                                            isForward, getText(min, max), scrollPos);
        }

        // Delete the text
        fText.delete(min, max);

        notifyListener(fLineMgr,  evt);
        notifyListener(fStyleMgr, evt);
        checkValid();

        if (fSuppressChangeEvents)
        {
            int len = fViewsListeners.size();
            for (int i = 0 ; i < len ; i++)
            {
                MWTextListener listener = (MWTextListener)fViewsListeners.elementAt(i);
                if (listener != null)
                {
                    notifyListener(listener, evt);
                }
            }
        }
        else
        {
            notifyListeners(evt);

            if (numLines != getNumLines())
            {
                // 8: lines deleted
                notifyListeners(MWTextEvent.createLineChangeEvent(this,
                                8,
                                scrollPos - (numLines - getNumLines()), scrollPos));
            }
        }
    }


    /**
     * Replaces a range of characters with a character.
     */
    public void replace(Range r, char c)
    {
        if (fSingletonArray2 == null)
        {
            fSingletonArray2 = new char[1];
        }
        fSingletonArray2[0] = c;
        replace(r, fSingletonArray2, 1);
    }


    /**
     * Replaces a range of characters with a character.
     */
    public void replace(int start, int end, char c)
    {
        if (fSingletonArray3 == null)
        {
            fSingletonArray3 = new char[1];
        }
        fSingletonArray3[0] = c;
        replace(start, end, fSingletonArray3, 1);
    }


    /**
     * Replaces a range of characters with a string.
     */
    public void replace(Range r, String s)
    {
        replace(r, s.toCharArray(), s.length());
    }


    /**
     * Replaces a range of characters with a string.
     */
    public void replace(int start, int end, String s)
    {
        replace(start, end, s.toCharArray(), s.length());
    }


    /**
     * Replaces a range of characters with a partial character array.
     */
    public void replace(Range r, char[] s)
    {
        replace(r, s, s.length);
    }


    /**
     * Replaces a range of characters with a partial character array.
     */
    public synchronized void replace(Range r, char[] a, int alen)
    {
        replace(r.getStart(), r.getEnd(), a, alen);
    }


    /**
     * Replaces a range of characters with a partial character array.
     */
    public synchronized void replace(int start, int end, char[] a, int alen)
    {
        // A replace is a delete followed by an insert. fDeferChangeEvents stops notifyListeners
        // from sending a text-changed event after each half. One text-changed event is sent at the
        // end instead, and it is sent even while text events are suspended.
        if (start != end)
        {
            // Deletes that are empty ranges are skipped.
            fDeferChangeEvents = true;
            delete(start, end);
        }

        if (a.length != 0)
        {
            fDeferChangeEvents = true;
            // The insert goes at the lower end, because after the delete the range has collapsed
            // to min(start, end). Example: replacing [8,3) with "xy" deletes 3..8 and then inserts
            // at 3.
            insert(Math.min(start, end), a, alen);
        }

        if (fDeferChangeEvents)
        {
            fDeferChangeEvents = false;
            notifyListeners(MWTextEvent.createTextChangedEvent(this));
        }
    }


    /* -------------------------------------------------------------- */
    /**
     * Styles manipulation
     */

    /**
     * Returns the style manager.
     */
    StyleMgr getStyleMgr()
    {
        return fStyleMgr;
    }


    /**
     * Returns the number of runs of characters that have style settings.
     */
    public int numRuns()
    {
        return fStyleMgr.numRuns();
    }


    /**
     * Returns the default style for the model.
     */
    public MWStyle getDefaultStyle()
    {
        return fStyleMgr.getDefaultStyle();
    }


    /**
     * Returns the style used for the character at the specified position.
     * The position must be in the range [0,length()-1].
     */
    public MWStyle getStyleAt(int pos)
    {
        return fStyleMgr.getStyleAt(pos);
    }


    /**
     * Returns the range having the same style
     * that the range at the specified position.
     */
    public Range getStyleRangeAt(int pos)
    {
        // Returns a new StyleRun filled in by the style manager for the run at pos.
        int index = runIndexFromPos(pos);
        StyleRun r = new StyleRun();
        fStyleMgr.getStyleRunAt(index, r);
        return r;
    }


    /**
     * Returns the index of the style run containing the
     * specified position.
     */
    int runIndexFromPos(int pos)
    {
        checkPos(pos);
        return fStyleMgr.runIndexFromPos(pos);
    }


    /**
     * Returns the style run from the specified run index.
     */
    StyleRun getStyleRunAt(int index, StyleRun r)
    {
        return fStyleMgr.getStyleRunAt(index, r);
    }


    /**
     * Sets the style for a range of characters.
     * If the new style is equal to the default, the style of the range is
     * canceled (it is not be added to the list of styles).
     */
    public void setStyle(Range r, MWStyle s)
    {
        setStyle(r.getStart(), r.getEnd(), s);
    }


    /**
     * Sets the style for a range of characters.
     * If the new style is equal to the default, the style of the range is
     * canceled (it is not be added to the list of styles).
     */
    public void setStyle(int start, int end, MWStyle s)
    {
        checkPos(start);
        checkPos(end);
        checkValid();

        int min = Math.min(start, end);
        int max = Math.max(start, end);

        // The original start and end are passed through unordered. The event uses min and max.
        fStyleMgr.setStyle(start, end, s);

        // While deferred, only the union of the changed ranges is kept. One style event covers it
        // on resume.
        if (fDeferStyleEvents > 0)
        {
            fDeferStyleMinPos = Math.min(fDeferStyleMinPos, min);
            fDeferStyleMaxPos = Math.max(fDeferStyleMaxPos, max);
        }
        else
        {
            notifyListeners(MWTextEvent.createStyleChangeEvent(this, min, max));
        }

        checkValid();
    }


    /**
     * Style events will be postponed until
     * the matching call to resumeStyleChangeNotification().
     * All the rendering will be done after all the styles
     * have been set.
     */
    public void deferStyleChangeNotification()
    {
        fDeferStyleEvents++;
    }


    /**
     * Resumes the notification of style changes.
     */
    public void resumeStyleChangeNotification()
    {
        fDeferStyleEvents--;
        // The event is sent only when the count reaches exactly 0. The pending range is then
        // reset.
        if (fDeferStyleEvents == 0)
        {
            notifyListeners(MWTextEvent.createStyleChangeEvent(this,
                            fDeferStyleMinPos, fDeferStyleMaxPos));
            fDeferStyleMinPos = 0;
            fDeferStyleMaxPos = 0;
        }
    }


    /* -------------------------------------------------------------- */
    /**
     * Undo operations
     */

    /**
     * Returns true if the specified command can be undone.
     */
    public boolean canUndo()
    {
        return fUndoRelay.canUndo();
    }


    /**
     * Undoes the specified command.
     */
    public void undo()
    {
        if (fUndoRelay.canUndo())
        {
            fUndoRelay.undo();
        }
    }


    /**
     * Returns true if the specified command can be redone.
     */
    public boolean canRedo()
    {
        return fUndoRelay.canRedo();
    }


    /**
     * Redoes the specified command.
     */
    public void redo()
    {
        if (fUndoRelay.canRedo())
        {
            fUndoRelay.redo();
        }
    }


    /**
     * Resets the command list.
     */
    public void clearUndoHistory()
    {
        fUndoRelay.clearUndoHistory();
    }


    /**
     * Marks the beginning of a user command.
     */
    public void startCommand(String name)
    {
        fCommandNestingDepth++;

        // Only the outermost command produces start and end events. An unmatched endCommand drives
        // the depth below 0, which isCommandInProgress treats as no command.
        if (fCommandNestingDepth == 1)
        {
            // Notify only for the outermost command, not for sub-commands.
            notifyListeners(MWTextEvent.createCommandStartEvent(this, name));
        }
    }


    /**
     * Marks the end of a user command.
     */
    public void endCommand()
    {
        fCommandNestingDepth--;

        if (fCommandNestingDepth == 0)
        {
            notifyListeners(MWTextEvent.createCommandEndEvent(this));
        }
    }


    public boolean isCommandInProgress()
    {
        if (fCommandNestingDepth <= 0) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Adds the specified undo-related listener to the model.
     */
    public void addUndoListener(UndoListener listener)
    {
        fUndoRelay.addUndoListener(listener);
    }


    /**
     * Removes the specified undo-related listener.
     */
    public void removeUndoListener(UndoListener listener)
    {
        fUndoRelay.removeUndoListener(listener);
    }


    public void suspendUndoNotification()
    {
        fUndoRelay.suspendUndoNotification();
    }


    public void resumeUndoNotification()
    {
        fUndoRelay.resumeUndoNotification();
    }


    /**
     * Views handling
     */

    public MWTextView createNewView()
    {
        return new MWTextView(this);
    }


    public Vector getViews()
    {
        return fViews;
    }


    /**
     * Adds a new view and it's corresponding listener.
     * Takes care of saving the model-listener association.
     * Adds the listener to the end of the list.
     */
    public void addView(MWTextView view, MWTextListener listener)
    {
        // The view and its listener go in at the same index of the parallel vectors.
        fViews.addElement(view);
        fViewsListeners.addElement(listener);
    }


    /**
     * Returns true if the specified view exists and has been removed;
     * otherwise returns false.
     */
    public boolean removeView(MWTextView view)
    {
        // The view and its listener are removed at the same index to keep the parallel vectors
        // aligned.
        int i = fViews.indexOf(view);
        if (i >= 0)
        {
            fViews.removeElementAt(i);
            fViewsListeners.removeElementAt(i);
        }
        return i >= 0;
    }


    /**
     * Returns the last activated view or null if there is no view.
     * If the vector contains only ones view, the same view is returned.
     * If the vector is empty, null is returned.
     */
    public MWTextView getActiveView()
    {
        if (fViews.size() == 0)
        {
            return null;
        }
        else
        {
            // The last element is the most recently activated view, or the last view added.
            return (MWTextView)fViews.lastElement();
        }
    }


    /**
     * Tells the model that the specified view was activated by the user.
     * This forces the view to become the most recent in the vector
     * (hence in this condition it is the most recent activated).
     * Notice that the active view is the last element in the vector
     * (logically the first element contains the first view added
     * to this model).
     */
    protected synchronized void viewWasActivated(MWTextView view)
    {
        // The activated view moves to the end, which makes it the active view. Its listener is
        // moved from the same index so the two vectors stay paired.
        int i = fViews.indexOf(view);
        if ((i >= 0) && (i != fViews.size() - 1))
        {
            fViews.removeElementAt(i);
            fViews.addElement(view);
            // The elements with index == i correspond in both vectors,
            // so the listeners vector is edited w/o recomputing the index.
            Object lis = fViewsListeners.elementAt(i);
            fViewsListeners.removeElementAt(i);
            fViewsListeners.addElement(lis);
        }
    }


    /**
     * Listener handling
     */

    /**
     * Adds the specified listener for the text model.
     * Notice that the listener is appended to the list,
     * so the relative order with other listeners of the same kind
     * is preserved.
     */
    public void addTextListener(MWTextListener listener)
    {
        Assert.assert_(listener != null);

        fListeners.addElement(listener);
    }


    /**
     * Removes the specified listener.
     * If the specified listener doesn't exist returns false;
     * otherwise removes the listener and returns true.
     * Notice that if more than one listeners exist, only one is removed.
     */
    public boolean removeTextListener(MWTextListener listener)
    {
        Assert.assert_(listener != null);

        // Only the first matching entry is removed.
        return fListeners.removeElement(listener);
    }


    /**
     * Sends the specified event to all listeners.
     * Methods other than this in this class should not send events,
     * just make the event and call this method.
     */
    private void notifyListeners(MWTextEvent evt)
    {
        // Send the specific event.
        for (Enumeration e = fListeners.elements();
             e.hasMoreElements() ;)
        {
            notifyListener((MWTextListener)(e.nextElement()), evt);
        }

        // Generate and send a new event, notifying a generic change
        // after an insertion (1) or a deletion (2).
        int     type = evt.getType();
        // Every insertion (1) or deletion (2) is followed by a generic text-changed event, unless
        // a replace is deferring it.
        if (!fDeferChangeEvents && (type == 1 ||
                type == 2))
        {
            MWTextEvent textEvent = MWTextEvent.createTextChangedEvent(this);

            for (Enumeration e = fListeners.elements();
                 e.hasMoreElements() ;)
            {
                notifyListener((MWTextListener)e.nextElement(), textEvent);
            }
        }
    }


    /**
     * Notifies the specified listener, by calling the proper method.
     */
    private static void notifyListener(MWTextListener listener, MWTextEvent e)
    {
        // An event type with no case here is silently ignored. Types 7 (lines created) and 8
        // (lines deleted) both go to lineChange.
        switch (e.getType())
        {
        case 1:
            listener.textInserted(e);
            break;
        case 2:
            listener.textDeleted(e);
            break;
        case 3:
            listener.styleChanged(e);
            break;
        case 4:
            listener.commandStarted(e);
            break;
        case 5:
            listener.commandEnded(e);
            break;
        case 6:
            listener.textChanged(e);
            break;
        case 7:
        case 8:
            listener.lineChange(e);
            break;
        }
    }


    /**
     * A simple extension of the Range class.
     * It holds also the style for a range.
     * This is done to have a cleaner API for client code.
     */
    protected static class StyleRun extends Range
    {
        private MWStyle fStyle;

        /**
         * Default constructor.
         * Creates a non initialized empty object
         * that will be initialized by the style manager.
         */
        public StyleRun()
        {
        }


        public StyleRun(MWStyle style, int beg, int end)
        {
            super(beg, end);
            fStyle = style;
        }


        /**
         * Returns the style for this range.
         */
        public MWStyle getStyle()
        {
            return fStyle;
        }


        /**
         * Sets the style of this range.
         */
        public void setStyle(MWStyle style)
        {
            fStyle = style;
        }


        public String toString()
        {
            StringBuffer str = new StringBuffer("["); //$NON-NLS-1$
            str.append(fStyle.toString());
            str.append(",");								//$NON-NLS-1$
            str.append(getStart());
            str.append(",");								//$NON-NLS-1$
            str.append(getEnd());
            str.append("]");								//$NON-NLS-1$
            return str.toString();
        }
    }


    /* -------------------------------------------------------------- */
    /**
     * Check methods
     */

    /**
     * Validate position.
     */
    public final void checkPos(int pos)
    {
        // Only writes a warning to standard error. Execution continues with the bad position.
        if (isBadPos(pos))
        {
            System.err.println("Warning: checkPos: Invalid position (" + pos +
                               ") should be in the range [0," + length() + "]");
        }
    }


    /**
     * Validate line.
     */
    public final void checkLine(int line)
    {
        // Only writes a warning to standard error. A line equal to getNumLines() passes this
        // check.
        if (isBadLine(line))
        {
            System.err.println("\nWarning: checkLine: Invalid line (" + line +
                               ") should be in the range [0," + getNumLines() + "]");
        }
    }


    private void checkValid()
    {}


    private boolean isBadPos(int pos)
    {
        return pos < 0 || pos > length();
    }


    private boolean isBadLine(int line)
    {
        return line < 0 || line > getNumLines();
    }

}
