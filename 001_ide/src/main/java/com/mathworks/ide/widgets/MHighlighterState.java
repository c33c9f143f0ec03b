/*
 * Wraps one scanner state so the highlighter can pass scanning progress around. MHighlighter
 * copies a state into the next one, advances that copy's scanner, then reads the token's start,
 * end and type through the getters. A state made with no arguments throws on reads until copyFrom
 * fills it.
 */
package com.mathworks.ide.widgets;

/**
 * The state of the highlighter, which includes the state of the underlying scanner.
 */
class MHighlighterState implements HighlighterState {
  private MScannerState fMScannerState;

  public MHighlighterState() {
    fMScannerState = new MScannerState();
  }

  public MHighlighterState(char[] buf, int pos, int endFilePos) {
    fMScannerState = new MScannerState(buf, pos, endFilePos);
  }

  public boolean isAtEndOfFile() {
    return fMScannerState.isAtEndOfFile();
  }

  MScannerState getMScannerState() {
    return fMScannerState;
  }

  void copyFrom(Object o) {
    if (!(o instanceof MHighlighterState)) {
      throw new IllegalArgumentException();
    }

    MHighlighterState highlighterState = (MHighlighterState)o;
    // Overwrites this state's existing scanner field by field, so the source stays unchanged; both
    // end up sharing the same character buffer.
    fMScannerState.copyFrom(highlighterState.getMScannerState());
  }

  int getTokenStart() {
    return fMScannerState.getTokenStart();
  }

  int getTokenEnd() {
    return fMScannerState.getTokenEnd();
  }

  int getTokenType() {
    return fMScannerState.getTokenType();
  }
}
