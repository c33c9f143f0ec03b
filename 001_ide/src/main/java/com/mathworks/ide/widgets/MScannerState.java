package com.mathworks.ide.widgets;

/**
 * The internal storage state of the MATLAB scanner.
 */
class MScannerState {
  /**
   * Creates a default instance that cannot scan anything until it is initialized by a call to <code>init</code>
   */
  public MScannerState() {
  }

  /**
   * Creates an instance and initializes it to scan the specified buffer starting at the specified buffer offset.
   * @param buf A character array in which contiguous textual data (e.g., one or more lines in a file) is taken to begin at <code>buf[pos]</code> and end at <code>buf[eof]</code>.
   * @param pos The offset within <code>buf</code> at which scanning of the textual data is to begin.
   * @param eof The offset within <code>buf</code> at which scanning is to stop.
   */
  public MScannerState(char[] buf, int pos, int eof) {
    // Invalid arguments make this constructor throw IllegalArgumentException from init.
    init(buf, pos, eof);
  }

  /**
   * Initializes an instance to scan the specified buffer starting at the specified buffer offset.
   * @param buf A character array in which contiguous textual data (e.g., one or more lines in a file) is taken to begin at <code>buf[pos]</code> and end at <code>buf[eof]</code>.
   * @param pos The offset within <code>buf</code> at which scanning of the text is to begin.
   * @param eof The offset within <code>buf</code> at which scanning is to stop.
   */
  void init(char[] buf, int pos, int eof) {
    // The accepted range is 0 <= pos <= eof <= buf.length. pos == eof is allowed and gives an
    // empty range.
    if (buf == null) {
      throw new IllegalArgumentException("null inputBuf not allowed.");
    }

    else if ((pos < 0) || (pos > buf.length) ||
             (eof < 0) || (eof > buf.length)) {
      throw new IllegalArgumentException("inputPos or endOfFilePos out of range");
    }

    else if (pos > eof) {
      throw new IllegalArgumentException("inputPos > endOfFilePos");
    }

    fInputBuf = buf;
    fInputPos = pos;
    fEndOfFilePos = eof;
    // Every carried and output field is reset, so one instance can be re-inited for a new range;
    // the indenter does this once per line.
    fAtEndOfFile = false;
    fInitialized = true;

    // Protected state
    fLinePosition = 0;
    fParenDepth = 0;
    fInString = false;
    fLastNonWhiteTokenType = 0;

    // Output state
    fTokenStart = 0;
    fTokenEnd = 0;
    fTokenType = 0;
  }
  
  public char[] getInputBuf() {
    checkInitialized();
    return fInputBuf;
  }

  /**
   * Retrieves the scanner's position in its buffer.
   * @return The offset within the instance's buffer where it will begin scanning for the next token.
   * @see #setInputPos(int)
   */
  public int getInputPos() {
    checkInitialized();
    return fInputPos;
  }

  /**
   * Moves the scanner to an absolute position in its buffer.
   * @param newPos The new offset within the instance's buffer.
   * @see #getInputPos()
   */
  protected void setInputPos(int newPos) {
    // This is bounded by the buffer length, not fEndOfFilePos, and it leaves fAtEndOfFile alone,
    // which only the scanning logic sets.
    if ((newPos < 0) || (newPos > fInputBuf.length)) {
      throw new IllegalArgumentException("position out of range");
    }

    fInputPos = newPos;
  }

  /**
   * Retrieves a recorded offset within the instance's buffer.  The buffer <b>may be</b> larger than the amount of data it contains, so this value may be used as an additional check on the effective size of the contents in the buffer.
   * @return The offset within the instance's buffer where scanning is to stop (unconditionally).
   * @see #setInputPos(int)
   */
  public int getEndOfFilePos() {
    checkInitialized();
    return fEndOfFilePos;
  }

  /**
   * Reflects whether the scanner is positioned beyond the last character to be scanned.  This value is not set by <code>setInputPos()</code> only by the scanning logic.
   * @return <b>true</b> if the scanner's next position lies beyond the end of the buffer; otherwise <b>false</b>.
   * @see #setInputPos(int)
   */    
  public boolean isAtEndOfFile() {
    checkInitialized();
    return fAtEndOfFile;
  }
    
  /**
   * Indicates, to an interested party, that the end of the buffer has been reached.
   * @param atEof <b>true</b> if the current position in the buffer has reached its designated end-value; otherwise <b>false</b>.
   * @see #setInputPos(int)
   */
  protected void setAtEndOfFile(boolean atEof) {
    fAtEndOfFile = atEof;
  }

  /**
   * Reports the length of the last scanned token.
   * @return The length of the last token scanned.
   */
  protected int getTokenLength() {
    // This holds once a token has started. For example, token start 10 with position 14 gives a
    // length of 4.
    return getInputPos() - getTokenStart();
  }

  /**
   * Returns the position on the current line at which the scanner is positioned.
   */
  protected int getLinePosition() {
    checkInitialized();
    return fLinePosition;
  }

  /**
   * Sets the position on the current line at which the scanner is positioned.
   */
  protected void setLinePosition(int linePos) {
    fLinePosition = linePos;
  }
	
  /**
   * Returns the number of open parentheses scanned to date.
   */
  protected int getParenDepth() {
    checkInitialized();
    return fParenDepth;
  }

  /**
   * Defines the number of open parentheses scanned to date.
   */
  protected void setParenDepth(int depth) {
    fParenDepth = depth;
  }
	
  /**
   * Indicates whether the last token scanned is within a quoted string.
   */
  protected boolean isInString() {
    checkInitialized();
    return fInString;
  }
	
  /**
   * Sets whether the last token scanned is within a quoted string.
   */
  protected void setInString(boolean inString) {
    fInString = inString;
  }
	
  /**
   * Returns the type of the last non-whitespace element scanned.
   */
  protected int getLastNonWhiteTokenType() {
    checkInitialized();
    return fLastNonWhiteTokenType;
  }
	
  /**
   * Sets the type of the last non-whitespace element scanned.
   */
  protected void setLastNonWhiteTokenType(int type) {
    fLastNonWhiteTokenType = type;
  }

  /**
   * Returns the position in the buffer of the start of the last token scanned.
   */
  protected int getTokenStart() {
    checkInitialized();
    return fTokenStart;
  }

  /**
   * Sets the position in the buffer of the start of the last token scanned.
   */
  protected void setTokenStart(int loc) {
    fTokenStart = loc;
  }

  /**
   * Returns the position in the buffer of the end of the last token scanned.
   */
  protected int getTokenEnd() {
    checkInitialized();
    return fTokenEnd;
  }

  /**
   * Sets the position in the buffer of the end of the last token scanned.
   */
  protected void setTokenEnd(int loc) {
    fTokenEnd = loc;
  }

  /**
   * Returns the type of the last token scanned.
   */
  protected int getTokenType() {
    checkInitialized();
    return fTokenType;
  }

  /**
   * Sets the type of the last token scanned.
   */
  protected void setTokenType(int type) {
    fTokenType = type;
  }

  protected void copyFrom(Object o) {
    if (!(o instanceof MScannerState)) {
      throw new IllegalArgumentException();
    }

    MScannerState state = (MScannerState)o;
    
    //If state is not initialized, then an IllegalStateException is thrown.
    state.checkInitialized();

    // The buffer is shared by reference, so both states see later changes to its contents.
    fInputBuf = state.fInputBuf;
    fInputPos = state.fInputPos;
    fEndOfFilePos = state.fEndOfFilePos;
    fAtEndOfFile = state.fAtEndOfFile;
    // Copying from an initialized state marks this one initialized, even if init was never called
    // on it.
    fInitialized = true;

    // Protected state
    fLinePosition = state.fLinePosition;
    fParenDepth = state.fParenDepth;
    fInString = state.fInString;
    fLastNonWhiteTokenType = state.fLastNonWhiteTokenType;

    // Output state
    fTokenStart = state.fTokenStart;
    fTokenEnd = state.fTokenEnd;
    fTokenType = state.fTokenType;
  }

  /**
   * Only the getters call this guard; the setters write without it.
   */
  private void checkInitialized() {
    if (!fInitialized) {
      throw new IllegalStateException("Attempt to use uninitialized state");
    }
  }

  /**
   * This stays false until init or copyFrom, and every getter throws IllegalStateException until
   * then.
   */
  private boolean fInitialized = false;

  /**
   * Character sequence the scanner is to inspect.
   */
  private char[] fInputBuf;

  /** 
   * Position in <code>fInputBuf</code> at which to start scanning */
  private int fInputPos;

  /**
   * Position in <code>fInputBuf</code> at which to stop scanning.
   */
  private int fEndOfFilePos;

  /**
   * Track whether end-of-file has been reached.
   */
  private boolean fAtEndOfFile;

  // The following fields reflect state that persists across token scans.
  private boolean fInString = false;
  private int fLastNonWhiteTokenType;
  private int fLinePosition;
  private int fParenDepth;

  // The following fields reflect state that must be updated after each scan.
  private int fTokenStart;
  private int fTokenEnd;
  private int fTokenType;
}
