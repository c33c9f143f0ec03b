package com.mathworks.mwt.text;

import com.mathworks.mwt.MWClipboardMonitor;
import com.mathworks.mwt.MWContainer;
import com.mathworks.util.Assert;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Range;
import com.mathworks.util.Timer;
import com.mathworks.util.XSelection;

import java.awt.AWTEvent;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Displays a portion of a MWTextModel as plain text.
 */

public
class MWTextView extends MWContainer implements com.mathworks.mwt.MWMouseWheelTarget,
                                                com.mathworks.mwt.floater.FloaterOwner
{
    /**
     * Our model.
     */
    private MWTextModel fText;

    /**
     * A range representing the selection.  Beware of referencing
     * this field directly; use getSelStart(), getSelEnd(), etc., instead.
     */
    private Range fSel = new Range();

    /**
     * Whether the caret is currently drawn.
     */
    private boolean fCaretOn = false;

    /**
     * If true, then the caret can be on if it wants to.
     * Used to hide the caret if it is disabled by calling setCaretEnabled(false).
     */
    private boolean fCaretEnabled = true;

    /**
     * Whether this component thinks the caret should be on or not.
     * Used by updateCaret to act only when this changes.
     */
    private boolean fLastShouldDrawCaret = false;

    /**
     * The single instance of a caret timer so that multiple
     * text views don't flash their cursors at the same time.
     */
    private static Timer sCaretTimer;

    /**
     * The time, in milliseconds since 1970, after which a caret
     * timer without an owner is slowed down.
     */
    private static long sCaretTimerIdle;

    /**
     * The MWTextView currently being serviced by the
     * sCaretTimer thread.
     */
    private static MWTextView sCaretTimerOwner;

    /**
     * The CaretTimerHandler of sCaretTimerOwner.
     */
    private static CaretTimerHandler sCaretTimerListener;

    /**
     * The CaretTimerHandler for this MWTextView.
     */
    private CaretTimerHandler fCaretTimerListener = new CaretTimerHandler();

    /**
     * Whether this component thinks it has the focus.
     * Used to determine whether the caret should flash or not.
     */
    private boolean fHasFocus = false;

    /**
     * The text part.
     */
    private TextCanvas fTextCanvas;

    /**
     * Whether this text view is dragging text selection.
     * Used by shouldDrawCaret.
     */
    private boolean fDragInProgress;

    /**
     * Our X paste listener
     */
    private TextViewPasteListener fPasteListener;

    private boolean fEnabled = true;
    private Vector fListeners = new Vector();
    /**
     * -1 matches no text position, so the first kill never appends to earlier clipboard text.
     */
    private int fEmacsKillSelStart = -1;
    private int fEmacsKillSelEnd = -1;

    /**
     * Our clipboard
     */
    private static Clipboard sClip;

  static int i;

    /**
     * Timer listener
     */
    private class CaretTimerEventHandler implements ActionListener {
        /**
         * Forwards the timer tick to the owner's handler, or slows
         * down a timer that has no owner.
         */
        public void actionPerformed(ActionEvent evt) {
            // With no owner the tick does no caret work. It only checks whether the idle deadline
            // set by caretTimerStop has passed.
            if (sCaretTimerListener == null) {
                /*
                 * If the caret timer is idle, wait a while then
                 * slow it down to conserve resources.
                 */
                if (System.currentTimeMillis() > sCaretTimerIdle) {
                    // Zeroing the deadline keeps the test true on later idle ticks, so the delay
                    // stays slowed until caretTimerStart restores 550. On Blackdown the deadline
                    // is Long.MAX_VALUE, so this branch never runs there.
                    sCaretTimerIdle = 0;
                    sCaretTimer.setDelay(access$48());
                }
            } else {
                sCaretTimerListener.actionPerformed(evt);
            }
        }
    }

    /**
     * Reset the caret timer for a fresh flash.
     */
    private void caretTimerReset() {
        // Locks on the model, the same lock that setCaretOn and the other timer methods take.
        synchronized (fText) {
            // Only the owning view may reset or stop the shared timer, so a view that lost
            // ownership cannot disturb another view's flash.
            if (sCaretTimerOwner == this) {
                sCaretTimer.reset();
            }
        }
    }

    /**
     * Stop the caret timer.
     */
    private void caretTimerStop() {
        synchronized (fText) {
            if (sCaretTimerOwner == this) {
                // Clearing both owner and listener sends later ticks into the idle branch of
                // CaretTimerEventHandler.
                sCaretTimerOwner = null;
                sCaretTimerListener = null;
                if (PlatformInfo.isBlackdownVM()) {
                    /*
                     * On Blackdown the idle timer is never slowed down.
                     */
                    sCaretTimerIdle = Long.MAX_VALUE;
                } else {
                    /*
                     * Slow the idle timer down after 10s.
                     */
                    sCaretTimerIdle = System.currentTimeMillis() + 10000;
                }
            }
        }
    }

    /**
     * Start or restart the caret timer.
     */
    private void caretTimerStart() {
        synchronized (fText) {
            if (sCaretTimer == null) {
                // The caret timer is created once and shared by every view, with a period of 550
                // ms. Only the current owner's handler receives its ticks, so two views never
                // flash at once.
                sCaretTimer = new Timer(550,
                                        new CaretTimerEventHandler(),
                                        "MWTextView caret");
                sCaretTimer.start();
            } else {
                // Takes the timer from another view. Its caret is turned off and its
                // fLastShouldDrawCaret is cleared, so its next updateCaret sees a change and can
                // claim the timer again.
                if (sCaretTimerOwner != null && sCaretTimerOwner != this) {
                    sCaretTimerOwner.setCaretOn(false);
                    sCaretTimerOwner.fLastShouldDrawCaret = false;
                }
                // The timer is not at its idle delay, so it is already ticking at 550 ms. reset
                // below restarts the interval so the new owner gets a full flash period.
                if (sCaretTimer.getDelay() == 1000000000) {
                    /*
                     * The timer was slowed down while idle; wake it up.
                     */
                    sCaretTimer.setDelay(550);
                    sCaretTimer.interrupt();
                } else {
                    sCaretTimer.reset();
                }
            }
            // Ownership is assigned last, after the previous owner's caret has been hidden.
            sCaretTimerOwner = this;
            sCaretTimerListener = fCaretTimerListener;
        }
    }

    /**
     * Return whether or not the caret is allowed on.
     */
    protected boolean isCaretEnabled() {
        return fCaretEnabled;
    }

    /**
     * Sets whether or not the caret is allowed on.
     * If the caret was on when the caret was just disabled,
     * then this will implicitly turn the caret off.
     *
     * @param enabled  Whether the caret is allowed to be on.
     */
    public void setCaretEnabled(boolean enabled) {
        if (enabled == fCaretEnabled) {
            return;
        }
        fCaretEnabled = enabled;
        updateCaret();
    }

    /**
     * Update the caret.  Depending on whether the caret is
     * supposed to be hidden or shown, this function assigns
     * the text view as a receiver of the caret timer calls,
     * and forces a caret repaint if the text view has changed
     * state.
     */
    protected void updateCaret() {
        boolean shouldDrawCaret = shouldDrawCaret();
        // Acts only on transitions. Repeated calls with an unchanged state do not restart the
        // timer or repaint.
        if (fLastShouldDrawCaret == shouldDrawCaret) {
            return;
        }
        fLastShouldDrawCaret = shouldDrawCaret;
        if (shouldDrawCaret) {
            setCaretOn(true);
            caretTimerStart();

        } else {
            // The view still has focus and is enabled but must not draw a caret, for example
            // during a drag. The timer is held rather than given up; losing focus or being
            // disabled releases ownership.
            if (fHasFocus && fEnabled) {
                caretTimerHold();
            } else {
                caretTimerStop();
            }
            setCaretOn(false);
        }
    }

    /**
     * Determines whether the caret should be drawn.
     *
     * @return Whether the caret should be drawn.
     */
    private boolean shouldDrawCaret() {
        // With appearance 0 the caret shows only for an empty selection. With any other appearance
        // it shows even with a selection, but only when the model is editable.
        if (PlatformInfo.getAppearance() == 0) {
            return (fHasFocus && fEnabled && fCaretEnabled &&
                    getSelStart() == getSelEnd() &&
                    !fDragInProgress);
        }
        return (fHasFocus && fEnabled && fCaretEnabled &&
                fText.isEditable() &&
                !fDragInProgress);
    }

    /**
     * Whether or not the caret is drawn in the caret position.
     *
     * @return Whether the caret is visible.
     */
    protected boolean isCaretOn() {
        return fCaretOn;
    }

    /**
     * Set whether the caret should be displayed.  If its
     * state is contrary to the caretOn parameter, the caret
     * will be repainted.
     *
     * @param caretOn  Whether the caret should be visible.
     */
    private void setCaretOn(boolean caretOn) {
        synchronized (fText) {
            if (caretOn != fCaretOn) {
                fCaretOn = caretOn;

                // Invalidate the character to the right of the caret.
                int start = Math.min(getSelEnd(), fText.length());
                repaintCaret(start);
            }

        }
    }

    public void dispatchTextComponentEvent(AWTEvent e) {
        // Focus, key and mouse events belong to the text canvas, so listeners registered on the
        // view are forwarded there.
        fTextCanvas.dispatchEvent(e);
    }

    public void addFocusListener(java.awt.event.FocusListener listener) {
        Assert.assert_(listener != null);
        fTextCanvas.addFocusListener(listener);
    }

    public void removeFocusListener(java.awt.event.FocusListener listener) {
        Assert.assert_(listener != null);
        fTextCanvas.removeFocusListener(listener);
    }


    public void addKeyListener(java.awt.event.KeyListener listener) {
        Assert.assert_(listener != null);
        fTextCanvas.addKeyListener(listener);
    }

    public void removeKeyListener(java.awt.event.KeyListener listener) {
        Assert.assert_(listener != null);
        fTextCanvas.removeKeyListener(listener);
    }

    public void addMouseListener(java.awt.event.MouseListener listener) {
        Assert.assert_(listener != null);
        fTextCanvas.addMouseListener(listener);
    }

    public void removeMouseListener(java.awt.event.MouseListener listener) {
        Assert.assert_(listener != null);
        fTextCanvas.removeMouseListener(listener);
    }

    public void
    addMouseMotionListener(java.awt.event.MouseMotionListener listener) {
        Assert.assert_(listener != null);
        fTextCanvas.addMouseMotionListener(listener);
    }

    public void
    removeMouseMotionListener(java.awt.event.MouseMotionListener listener) {
        Assert.assert_(listener != null);
        fTextCanvas.removeMouseMotionListener(listener);
    }

    // MWTextViewListener Management

    /**
     * Add a MWTextViewListener.
     */
    public synchronized
    void addTextViewListener(MWTextViewListener listener) {
        Assert.assert_(listener != null);
        fListeners.addElement(listener);
    }

    /**
     * Returns whether the listener was registered.
     */
    public synchronized boolean
            removeTextViewListener(MWTextViewListener listener) {
        Assert.assert_(listener != null);
        return fListeners.removeElement(listener);
    }

    private boolean isSomeoneListening() {
        if (fListeners.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Dispatches by event ID 1 to 4. Other IDs reach no listener method. Listeners run while this
     * view's lock is held.
     */
    private synchronized void notifyListeners(MWTextViewEvent evt) {
        Enumeration e = fListeners.elements();
        while (e.hasMoreElements()) {
            MWTextViewListener mwtvl =
                    (MWTextViewListener) e.nextElement();
            switch (evt.getID()) {
                case 1:
                    mwtvl.selectionChanging(evt);
                    break;
                case 2:
                    mwtvl.selectionChanged(evt);
                    break;
                case 3:
                    mwtvl.topLineChanged(evt);
                    break;
                case 4:
                    mwtvl.hScrollAmountChanged(evt);
                    break;
            }
        }
    }

    /**
     * Keeps the anchor at selStart and moves only the active end.
     */
    public void extendSelection(int selEnd) {
        setSel(getSelStart(), selEnd);
    }

    // Keyboard Handling

    public void charLeft() {
        int newPos;

        // A non-empty selection collapses to its left edge instead of moving. prevPos returns -1
        // at the start of the text, which beeps.
        if (isSelEmpty()) {
            newPos = fText.prevPos(getSelStart());
        } else {
            newPos = getSelMin();
        }
        if (newPos == -1) {
            borderBeep();
        } else {
            // The goal column is updated before the move so that later line and page moves return
            // to this column.
            setGoalColFromPos(newPos);
            setSel(newPos);
        }
    }

    public void charLeftExtend() {
        int newPos = fText.prevPos(getSelEnd());
        if (newPos == -1) {
            borderBeep();
        } else {
            setGoalColFromPos(newPos);
            extendSelection(newPos);
        }
    }

    public void charLeftDelete() {
        try {
            // Each branch opens its own command, and the finally clause always closes it, even on
            // the beep path.
            if (isSelEmpty()) {
                fText.startCommand("Typing");
                int newPos = fText.prevPos(getSelEnd());
                if (newPos == -1) {
                    borderBeep();
                } else {
                    fText.delete(getSelStart(), newPos);
                }
            } else {
                fText.startCommand("Delete");
                fText.delete(fSel);
            }
        } finally {
            fText.endCommand();
        }
    }

    public void charRight() {
        int newPos;

        if (isSelEmpty()) { /* If no selection, move one char right. */
            newPos = fText.nextPos(getSelStart());
        } else {
            newPos = getSelMax();
        }
        if (newPos == -1) {
            borderBeep();
        } else {
            setGoalColFromPos(newPos);
            setSel(newPos);
        }
    }

    public void charRightExtend() {
        int newPos = fText.nextPos(getSelEnd());
        if (newPos == -1) {
            borderBeep();
        } else {
            setGoalColFromPos(newPos);
            extendSelection(newPos);
        }
    }

    public void charRightDelete() {
        // The command opens before the try, so endCommand runs only if startCommand returned.
        fText.startCommand("Delete");
        try {
            if (isSelEmpty()) {
                int newPos = fText.nextPos(getSelEnd());
                if (newPos == -1) {
                    borderBeep();
                } else {
                    fText.delete(getSelStart(), newPos);
                }
            } else {
                fText.delete(fSel);
            }
        } finally {
            fText.endCommand();
        }
    }

    public void wordLeft() {
        wordLeftHelper(getSelMin());
    }

    public void wordLeftExtend() {
        // wordLeftHelper collapses the selection, so the anchor is saved and restored to keep the
        // selection extended.
        int savedStart = getSelStart();
        wordLeftHelper(getSelEnd());
        setSel(savedStart, getSelEnd());
    }

    private void wordLeftHelper(int selMin) {
        /*
         * Actually it moves to the beginning of the current word, if it
         * is not already at the start of a word.
         * Otherwise it moves to the beginning of the previous word.
         */
        if (selMin == 0) {
            borderBeep();
        } else {
            int pos = findWordStartLeft(selMin);
            // Already at a word start, so the search restarts one position left. With "ab cd" and
            // the caret at 3, the first search returns 3 and the second returns 0.
            if (pos == selMin) {
                pos = findWordStartLeft(selMin - 1);
            }
            setGoalColFromPos(pos);
            setSel(pos);
        }
    }

    /**
     * Returns the nearest position at or before pos that starts a word: the character there is not
     * a break and the one before it is. Returns 0 if there is none. pos equal to the length counts
     * as a boundary, so charAt is never called past the end.
     */
    protected int findWordStartLeft(int pos) {
        boolean prevPositionIsBoundary =
                (pos == fText.length()) || isWordBreakChar(fText.charAt(pos));
        boolean currPositionIsBoundary;
        while (pos > 0) {
            currPositionIsBoundary = isWordBreakChar(fText.charAt(pos - 1));
            if (currPositionIsBoundary && !prevPositionIsBoundary) {
                return pos;
            }
            prevPositionIsBoundary = currPositionIsBoundary;
            pos--;
        }
        return 0;
    }

    public void wordRight() {
        int pos = wordRightHelper(getSelMax(), false);
        if (pos != -1) {
            setGoalColFromPos(pos);
            setSel(pos);
        }
    }

    public void wordRightExtend() {
        int pos = wordRightHelper(getSelEnd(), false);
        if (pos != -1) {
            setGoalColFromPos(pos);
            setSel(getSelStart(), pos);
        }
    }

    public void wordRightDelete() {
        int pos = wordRightHelper(getSelEnd(), false);
        if (pos != -1) {
            fText.startCommand("Delete Word");
            try {
                fText.delete(getSelStart(), pos);
            } finally {
                fText.endCommand();
            }
        }
    }

    public void wordRightEmacs() {
        int pos = wordRightHelper(getSelMax(), true);
        if (pos != -1) {
            setGoalColFromPos(pos);
            setSel(pos);
        }
    }

    public void wordRightExtendEmacs() {
        int pos = wordRightHelper(getSelEnd(), true);
        if (pos != -1) {
            setGoalColFromPos(pos);
            setSel(getSelStart(), pos);
        }
    }

    /**
     * Returns -1 after beeping when the caret is at the end of the text. Callers then leave the
     * selection unchanged. With "ab cd" and the caret at 0, the plain search gives 3 and the emacs
     * search gives 2.
     */
    private int wordRightHelper(int selMax, boolean emacs) {
        /*
         * Without emacs, the caret moves to the start of the next word.
         * With emacs, it moves to the end of the next word, i.e. the
         * first word whose end is to the right of the caret.
         * If the caret is already there, the search starts again one
         * position further right.
         */

        int pos;
        if (selMax == fText.length()) {
            borderBeep();
            return -1;
        } else {
            if (emacs) {
                pos = findWordEndRight(selMax);
                if (pos == selMax) {
                    pos = findWordEndRight(selMax + 1);
                }
            } else {
                pos = findWordStartRight(selMax);
                if (pos == selMax) {
                    pos = findWordStartRight(selMax + 1);
                }
            }
        }
        return pos;
    }

    /**
     * A position of 0 counts as preceded by a boundary. Returns the text length when no word ends
     * after pos.
     */
    protected int findWordEndRight(int pos) {
        // find the first position at or right of pos where a word ends,
        // i.e. a word-breakChar immediately following a non-word-breakChar

        boolean prevPositionIsBoundary = true;

        if (pos != 0) {
            prevPositionIsBoundary = isWordBreakChar(fText.charAt(pos - 1));
        }

        int len = fText.length();
        while (pos < len) {
            boolean currPositionIsBoundary = isWordBreakChar(fText.charAt(pos));
            if (!prevPositionIsBoundary && currPositionIsBoundary) {
                return pos;
            }
            prevPositionIsBoundary = currPositionIsBoundary;
            pos++;
        }

        return len;
    }


    /**
     * Same scan as findWordEndRight, but it stops where a word begins rather than where one ends.
     */
    protected int findWordStartRight(int pos) {
        boolean prevPositionIsBoundary = true;

        if (pos != 0) {
            prevPositionIsBoundary = isWordBreakChar(fText.charAt(pos - 1));
        }

        int len = fText.length();
        while (pos < len) {
            boolean currPositionIsBoundary = isWordBreakChar(fText.charAt(pos));
            if (prevPositionIsBoundary && !currPositionIsBoundary) {
                return pos;
            }
            prevPositionIsBoundary = currPositionIsBoundary;
            pos++;
        }

        return len;
    }

    public void lineUp() {
        int pos = lineUpHelper(false);
        if (pos != -1) {
            setSel(pos);
        }
    }

    public void lineUpExtend() {
        int pos = lineUpHelper(true);
        if (pos != -1) {
            setSel(getSelStart(), pos);
        }
    }

    /**
     * On the first line, a plain move beeps. An extending move goes to position 0 unless it is
     * already there. The goal column itself is not changed, so a following move on a longer line
     * restores it.
     */
    protected int lineUpHelper(boolean extend) {
        int newPos = -1;

        int selEndLine = fText.lineFromPos(getSelEnd());

        if (selEndLine == 0) {
            if (!extend || getSelEnd() == 0) {
                borderBeep();
            } else {
                newPos = 0;
            }
        } else {
            // With goal column 8 and a previous line "abc" starting at 20, the new position is 20
            // + min(3, 8) = 23.
            int length = Math.min(fText.getLineLengthNoEOL(selEndLine - 1),
                                  getGoalCol());
            newPos = fText.getLineStart(selEndLine - 1) + length;
        }

        return newPos;
    }

    public void lineDown() {
        int pos = lineDownHelper(false);
        if (pos != -1) {
            setSel(pos);
        }
    }

    public void lineDownExtend() {
        int pos = lineDownHelper(true);
        if (pos != -1) {
            setSel(getSelStart(), pos);
        }
    }

    protected int lineDownHelper(boolean extend) {
        int newPos = -1;
        int selEndLine = fText.lineFromPos(getSelEnd());
        // On the last line, an extending move goes to the end of the text unless it is already
        // there. Otherwise it beeps.
        if (selEndLine == fText.getNumLines() - 1) {
            if (!extend || getSelEnd() == fText.length()) {
                borderBeep();
            } else {
                newPos = fText.length();
            }
        } else {
            int length = Math.min(fText.getLineLengthNoEOL(selEndLine + 1),
                                  getGoalCol());
            newPos = fText.getLineStart(selEndLine + 1) + length;
        }
        return newPos;
    }

    public void lineStart() {
        setSel(lineStartHelper(getSelStart()));
    }

    public void lineStartExtend() {
        int pos;
        if (getSelMin() < getSelStart()) {
            pos = getSelMin();
        } else {
            pos = getSelEnd();
        }
        setSel(getSelStart(), lineStartHelper(pos));
    }

    private int lineStartHelper(int selEnd) {
        int line = fText.lineFromPos(selEnd);
        // Moving to a line start also resets the goal column to 0.
        setGoalCol(0);
        return fText.getLineStart(line);
    }

    public void lineEnd() {
        setSel(lineEndHelper());
    }

    public void lineEndExtend() {
        setSel(getSelStart(), lineEndHelper());
    }

    /**
     * This public helper also sets the goal column as a side effect. A line starting at 40 whose
     * text ends at 52 gives goal column 12.
     */
    public int lineEndHelper() {
        int pos;
        int line = fText.lineFromPos(getSelEnd());
        int lineEndPos = fText.getLineEndNoEOL(line);

        setGoalCol(lineEndPos - fText.getLineStart(line));

        pos = lineEndPos;

        return pos;
    }

    public void emacsKillLine() {
        try {
            int selStart = getSelStart();
            int selEnd = getSelEnd();
            int pos = lineEndHelper();
            // The caret is already at the end of the line's text, so the kill extends through the
            // line terminator instead.
            if (selEnd == pos) {
                int line = fText.lineFromPos(pos);
                pos = fText.getLineEnd(line);
            }
            if (pos > fText.length()) {
                beep();
                return;
            }

            setSel(selEnd, pos);

            fText.startCommand("Kill Line");
            try {
                if (!isSelEmpty()) {
                    String rawText = "";

                    // The previous kill started from this same selection, so the earlier clipboard
                    // text is kept in front and consecutive kills accumulate into one entry.
                    if (fEmacsKillSelStart == selStart &&
                        fEmacsKillSelEnd == selEnd) {
                        if (fPasteListener != null) {
                            rawText = XSelection.getInternalSelection();
                        } else {
                            Transferable contents = sClip.getContents(this);
                            if (contents != null) {
                                if (contents.getTransferDataFlavors() == null) {
                                    //we should return here, no flavor to get data from
                                    return;
                                }

                                if (contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                                    try {
                                        rawText =
                                                (String) contents.getTransferData(DataFlavor.stringFlavor);
                                    } catch (UnsupportedFlavorException ufe) {
                                        ufe.printStackTrace();
                                    } catch (IOException ioe) {
                                        ioe.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    String c = new StringBuffer(String.valueOf(rawText)).append(copy(false)).
                            toString();

                    if (fPasteListener != null) {
                        fText.delete(fSel);
                        XSelection.setSelection(c);
                    } else {
                        StringSelection temp = new StringSelection(c);
                        sClip.setContents(temp, null);
                        
                        fText.delete(fSel);
                        MWClipboardMonitor.dataPlacedOnClipboard();
                    }
                    // Recorded only when something was actually killed. An empty kill leaves the
                    // accumulation state unchanged.
                    fEmacsKillSelStart = selStart;
                    fEmacsKillSelEnd = selEnd;
                }
            } finally {
                fText.endCommand();
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    public void pageUp() {
        pageUpHelper(false);
    }

    public void pageUpExtend() {
        pageUpHelper(true);
    }

    public void pageUpHelper(boolean extend) {
        int pageLines, top, newTop, selEndLine, lineLen, newEndLine, pos;

        top = getTopLine();
        if (getSelEnd() == 0 && top == 0) {
            borderBeep();
            return;
        }
        // One less than the visible lines, so one line of the old page stays on screen. With 20
        // complete lines, caret on line 50 and top 40: pageLines 19, newEndLine 31, newTop 21.
        pageLines = numCompleteLinesHigh() - 1;
        selEndLine = fText.lineFromPos(getSelEnd());
        // newEndLine should be 'pageLines' lines above selEndLine;
        // if it goes less than zero, use zero.
        newEndLine = selEndLine - pageLines;
        if (newEndLine < 0) {
            newEndLine = 0;
            // The caret was clamped to the first line, so it goes to that line's start.
            setGoalCol(0);
        }

        // always step up the same number of lines as the caret.
        newTop = top + (newEndLine - selEndLine);
        if (newTop > fText.getNumLines() - numCompleteLinesHigh()) {
            newTop = fText.getNumLines() - numCompleteLinesHigh();
        }
        if (newTop < 0) {
            newTop = 0;
        }
        // When not extending, the caret is forced inside the new visible page [newTop, newTop +
        // pageLines].
        if (!extend) {
            if (newEndLine > newTop + pageLines) {
                newEndLine = newTop + pageLines;
            } else if (newEndLine < newTop) {
                newEndLine = newTop;
            }
        }
        lineLen = fText.getLineLengthNoEOL(newEndLine);
        pos = Math.min(lineLen, getGoalCol());
        pos += fText.getLineStart(newEndLine);
        if (extend) {
            setSel(getSelStart(), pos);
        } else {
            setSel(pos);
        }
        setTopLine(newTop);
    }

    public void pageDown() {
        pageDownHelper(false);
    }

    public void pageDownExtend() {
        pageDownHelper(true);
    }

    private void pageDownHelper(boolean extend) {
        int pageLines, outTop, newTop, selEndLine, lineLen, newEndLine, pos;

        outTop = getTopLine();
        // Beeps only when the caret is at the end of the text and the last page is already fully
        // shown.
        if (getSelEnd() == fText.length() &&
            fText.getNumLines() - numCompleteLinesHigh() <= outTop) {
            borderBeep();
            return;
        }
        pageLines = numCompleteLinesHigh() - 1;
        selEndLine = fText.lineFromPos(getSelEnd());
        // move down one page, but don't let it get beyond
        // last line of buffer.
        newEndLine = selEndLine + pageLines;
        if (newEndLine >= fText.getNumLines()) {
            newEndLine = fText.getNumLines() - 1;
            pos = fText.getLineEndNoEOL(newEndLine);
            // The goal column is set to a position no smaller than the last line's length, so the
            // min below puts the caret at that line's end.
            setGoalCol(pos);
        }

        // always step down the same number of lines as the caret.
        newTop = outTop + (newEndLine - selEndLine);


        if (newTop > fText.getNumLines() - numCompleteLinesHigh()) {
            newTop = fText.getNumLines() - numCompleteLinesHigh();
        }

        if (newTop < 0) {
            newTop = 0;
        }

        if (!extend) {
            if (newEndLine > newTop + pageLines) {
                newEndLine = newTop + pageLines;
            } else if (newEndLine < newTop) {
                newEndLine = newTop;
            }
        }
        lineLen = fText.getLineLengthNoEOL(newEndLine);
        pos = Math.min(lineLen, getGoalCol());
        pos += fText.getLineStart(newEndLine);
        if (extend) {
            setSel(getSelStart(), pos);
        } else {
            setSel(pos);
        }
        setTopLine(newTop);
    }

    public void bufferStart() {
        setGoalCol(0);
        setSel(0);
    }

    public void bufferStartExtend() {
        setSel(getSelStart(), 0);
    }

    public void bufferEnd() {
        int length = fText.length();
        setGoalColFromPos(length);
        setSel(length);
    }

    public void bufferEndExtend() {
        setSel(getSelStart(), fText.length());
    }

    public void bufferSelect() {
        // The selection and scroll changes are grouped between beginDeferUpdates and
        // endDeferUpdates. The finally clause keeps the pair balanced if a call throws.
        beginDeferUpdates();
        try {
            setSel(0, fText.length());
            setTopLine(0);
            setHScrollAmount(0);
        } finally {
            endDeferUpdates();
        }
    }

    /**
     * Insert a line break at the insertion point.
     * If there is a selection range, it is replaced with the line terminator.
     */
    public void insertLineBreak() {
        fText.startCommand("Typing");
        try {
            // Replaces any selected range with the model's terminator, under one "Typing" command.
            fText.replace(fSel, fText.getTerminator());
        } finally {
            fText.endCommand();
        }
    }
}
