package com.mathworks.mwt.text;
import com.mathworks.mwt.MWComponent;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWMouseWheelTarget;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.mwt.floater.FloaterPanel;
import com.mathworks.util.IntBuffer;
import com.mathworks.util.QueueEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Hashtable;

/**
 * A scrolling, editable view of an MWTextModel.
 */
public class MWTextView extends MWContainer
    implements MWMouseWheelTarget, FloaterOwner {

    private TextCanvas fTextCanvas;   

    private String fSearchString;

    private KeyListener fMiniBufferKeyFilter;
    private ISearchPanel fMiniBufferPanel;
    private Container fMiniBufferParent;

    static int i;

	private static class ISearchPanel extends FloaterPanel
        implements KeyListener, FocusListener {
        private MWTextView fEnclosingView;
        private MWTextView fView;
        private MWTextField fField;
        private MWLabel fLabel;
        // History of search commands: negative entries are selection positions,
        // the others are command codes or lengths of appended text.
        private IntBuffer fCmdStack;
        private String fInitialString;
        private int fInitialPos;
        private int fDirection;
        private boolean fFirstTime;
        private boolean fMatchCase;
        private boolean fBeep;
        private int fVisLines;
        private int fWrap;
        private String fForwardStr;
        private String fReverseStr;
        private String fLabelStr;
        
        private static class MyPanel extends MWPanel {
            private ISearchPanel fSearchPanel;
            public MyPanel(ISearchPanel sp, LayoutManager layout) {
                super(layout);
                fSearchPanel = sp;
                setOpaqueInsets(false);
                setInsets(new Insets(2, 2, 2, 2));
            }

            /**
             * Draws a one-pixel outer frame in the foreground colour with a background-coloured
             * ring inside it.
             */
            public void paint(Graphics graphics) {
                Dimension size = this.getSize();
                graphics.setColor(this.getBackground());
                graphics.drawRect(1, 1, size.width - 3, size.height - 3);
                graphics.setColor(this.getForeground());
                graphics.drawRect(0, 0, size.width - 1, size.height - 1);
               
                super.paint(graphics);
            }
        }

        private static class ForwardEvent extends QueueEvent {
            private ISearchPanel fSearchPanel;
            KeyEvent fEvent;
            public ForwardEvent(ISearchPanel sp, KeyEvent event) {
                fSearchPanel = sp;
                fEvent = event;
            }
            public void dispatch() {
                // A null event means the field should take focus; requestFocus posts it that way.
                if (fEvent != null) {
                    fSearchPanel.fView.processKeyEvent(fEvent);
                } else {
                	fSearchPanel.fField.requestFocus();
                }
            }
        }

        public ISearchPanel(MWTextView view, LayoutManager manager,
            int direction, int initialPos) {
            super(manager);
            fEnclosingView = view;
            fFirstTime = true;
            fDirection = direction;
            fInitialPos = initialPos;
            fView = view;
            fWrap = 0;
            fBeep = true;
            fForwardStr = " I-search:";
            fReverseStr = " I-search backward:";
            FontMetrics fontMetrics = getFontMetrics(
                view.getModel().getDefaultFont());

            // The labels are shortened when the reverse label plus ten 'M' widths is wider than
            // the view width minus 16.
            if (fontMetrics.stringWidth(fReverseStr) +
                fontMetrics.charWidth('M') * 10 >
                fView.getSize().width - 16) {
                fForwardStr = " I-S:";
                fReverseStr = " I-R:";
            }
            
            MyPanel panel = new MyPanel(this, new BorderLayout());            
            fLabelStr = (direction == KeyEvent.VK_R) ? fReverseStr : fForwardStr;
            fLabel = new MWLabel(fLabelStr);
            fLabel.setFont(view.getModel().getDefaultFont());
            
            fLabel.setVerticalAlignment(3);            
            panel.add(fLabel, BorderLayout.WEST);
            fField = new MWTextField();
            fField.setFont(view.getModel().getDefaultFont());
            fField.setBevelOn(false);
            
            panel.add(fField, BorderLayout.CENTER);

           add(panel);

            fLabel.setForeground(view.getTextColor());
            fLabel.setBackground(view.getTextBackgroundColor());
            fField.setForeground(view.getTextColor());
            fField.setBackground(view.getTextBackgroundColor());
            fField.getView().setColorMode(2);
            fField.getView().fMiniBufferPanel = this;

            panel.setForeground(view.getTextColor());
            panel.setBackground(view.getTextBackgroundColor());

            MWKeyMap keyMap = new MWKeyMap(new Hashtable(5));
            	
            fField.setKeyMap(keyMap);
            	
            fField.getView().addFocusListener(this);
            fField.getModel().suspendUndoNotification();
            fField.getView().setCtrlCKeyHandler(this);

            fCmdStack = new IntBuffer(32, 32);

            // The previous search string is kept in fInitialString. Ctrl-S or Ctrl-R on an empty
            // field repeats it, and collapse restores it if the search ends empty.
            if (view.fSearchString == null) {
                view.fSearchString = "";
            }
            fInitialString = view.fSearchString;
        }

        public void collapse() {
            // An abandoned empty search does not erase the previous search string.
            if (fEnclosingView.fSearchString.length() == 0) {
                fEnclosingView.fSearchString = fInitialString;
            }

            super.collapse();

            if (getFloaterOwner() != null) {
                getFloaterOwner().floaterAutoCollapsed(this);
            }
        }

        public void focusGained(FocusEvent e) {
            // Focus reaching the field while the panel is hidden is passed back to the view. If
            // the view still lacks focus, a FOCUS_GAINED event is dispatched to its canvas.
            if (!isShowing()) {
                fView.requestFocus();

                if (!fView.hasFocus()) {
                    fView.fTextCanvas.dispatchEvent(
                        new FocusEvent(fView, FocusEvent.FOCUS_GAINED));
                }
            }
        }

        public void focusLost(FocusEvent e) {
            collapse();
        }

        /**
         * Width is canvas width + gutter + (parent width - view width) + 1. A canvas of 500,
         * gutter of 30, parent of 560 and view of 540 give 551. The height is the field's.
         */
        public Dimension getPreferredSize() {
            Dimension pref = fView.fTextCanvas.getSize();
            pref.height = fField.getPreferredSize().height;
            pref.width += fView.getGutterWidth();

            if (fEnclosingView.fMiniBufferParent != null) {
                pref.width += (fEnclosingView.fMiniBufferParent.getSize().width -
                fView.getSize().width);
            }

            pref.width++;

            return pref;
        }

        public void requestFocus() {
            super.requestFocus();
            // The field is focused after the current event completes; a ForwardEvent with a null
            // event does this.
            QueueEvent.postQueueEvent(new ForwardEvent(this, null));
        }

        private void setLabel(String str) {
            // Identity comparison suffices because callers pass only fForwardStr or fReverseStr.
            // The two labels differ in width, hence the relayout.
            if (fLabelStr != str) {
                fLabelStr = str;
                fLabel.setText(str);
                fLabel.invalidate();
                fLabel.getParent().invalidate();
                fLabel.getParent().doLayout();
            }
        }

        /**
         * A copy with the view as its source is queued, so it is handled after the collapse
         * finishes.
         */
        private void forwardEvent(KeyEvent event) {
            QueueEvent.postQueueEvent(new ForwardEvent(this,
                    new KeyEvent(fView, event.getID(), event.getWhen(),
                        event.getModifiers(), event.getKeyCode(),
                        event.getKeyChar())));
        }

        public void keyTyped(KeyEvent event) {
        }

        public void keyReleased(KeyEvent event) {
        }

        public void keyPressed(KeyEvent event) {
            int modifiers = event.getModifiers();
            int key = event.getKeyCode();

            switch (key) {
            case KeyEvent.VK_CONTROL:
            case KeyEvent.VK_META:
            case KeyEvent.VK_ALT:
            case KeyEvent.VK_SHIFT:
                // Lone modifier keys are swallowed, so they neither end the search nor reach the
                // field.
                event.consume();

                return;
            }

            MWComponent target = null;

            if ((fEnclosingView.fMiniBufferKeyFilter != null)) {
                fEnclosingView.fMiniBufferKeyFilter.keyPressed(event);

                if (event.isConsumed()) {
                    // A key consumed by the filter matches none of the modifier cases below. It
                    // takes the final branch, so the search collapses and the key is replayed in
                    // the view.
                    modifiers = -1;
                }
            }

            if ((modifiers == 0) || (modifiers == KeyEvent.SHIFT_MASK)) {
                switch (key) {
                case KeyEvent.VK_UP:
                case KeyEvent.VK_DOWN:
                case KeyEvent.VK_PAGE_UP:
                case KeyEvent.VK_PAGE_DOWN:
                case KeyEvent.VK_HOME:
                case KeyEvent.VK_END:
                case KeyEvent.VK_RIGHT:
                case KeyEvent.VK_LEFT:
                case '\u007F':
                case KeyEvent.VK_NUM_LOCK:
                case KeyEvent.VK_SCROLL_LOCK:
                case KeyEvent.VK_INSERT:
                    // Navigation and edit keys end the search and then act in the text view.
                    collapse();
                    forwardEvent(event);

                    return;

                case KeyEvent.VK_ENTER:
                case KeyEvent.VK_ESCAPE:
                    // Enter and Escape end the search and leave the match selected.
                    collapse();
                    event.consume();

                    return;

                case KeyEvent.VK_BACK_SPACE:
                    // Backspace undoes one history step instead of editing the field directly.
                    event.consume();
                    doSearch(KeyEvent.VK_BACK_SPACE, -1, false);

                    return;
                }
                
                // Ordinary keys get the field's own handling first. A search runs only if that
                // changed the field's length, or on the first key.
                target = (MWComponent)event.getSource();  

                target.superProcessKeyEvent(event);  

                if ((fField.getModel().length() != fEnclosingView.fSearchString.length()) ||
                        fFirstTime) {
                    fEnclosingView.fSearchString = fField.getText();

                    if (!fMatchCase) {
                        // Case-sensitive matching turns on at the first uppercase character typed.
                        // It stays on until bsHelper removes the last uppercase character or the
                        // string empties.
                        fMatchCase = Character.isUpperCase(event.getKeyChar());
                    }

                    doSearch(0, -1, true);
                }
            } else if (modifiers == KeyEvent.CTRL_MASK) {
                if (key == KeyEvent.VK_S) {
                    event.consume();

                    // The old direction is recorded only when switching direction right after a
                    // typed character, so backspace can restore it. Repeated presses in one
                    // direction add only positions.
                    if (!(fDirection == KeyEvent.VK_S) &&
                            (fCmdStack.length() > 0) &&
                            (fCmdStack.getAt(fCmdStack.length() -
                                1) == 0)) {
                        fCmdStack.append(fDirection);
                    }

                    doSearch(KeyEvent.VK_S, -1, true);

                    return;
                } else if (key == KeyEvent.VK_R) {
                    event.consume();

                    if (!(fDirection == KeyEvent.VK_R) &&
                            (fCmdStack.length() > 0) &&
                            (fCmdStack.getAt(fCmdStack.length() -
                                1) == 0)) {
                        fCmdStack.append(fDirection);
                    }

                    doSearch(KeyEvent.VK_R, -1, true);

                    return;
                } else if (key == KeyEvent.VK_W) {
                    event.consume();
                    doCtrlW();

                    return;
                } else if (key == KeyEvent.VK_G) {
                    int t = fView.getSelMax() - fView.getSelMin();
                    event.consume();

                    // Ctrl-G restores the starting position and ends the search in two cases:
                    // there is no selection and no history, or the selection is a full match.
                    // Otherwise it backs up to the last state where the search string matched.
                    if (((t == 0) && (fCmdStack.length() == 0)) ||
                            (fEnclosingView.fSearchString.length() == t)) {
                        fView.beep();

                        fView.setSel(fInitialPos);
                        collapse();
                    } else {
                        bsHelper(KeyEvent.VK_G);
                    }

                    return;
                }

                collapse();

                // Ctrl-Q ends the search without passing the key on. Other control keys end it and
                // are replayed in the view.
                if (key != KeyEvent.VK_Q) {
                    forwardEvent(event);
                }

                return;
            } else if (modifiers == KeyEvent.ALT_MASK) {
                if (key == KeyEvent.VK_Y) {
                    event.consume();
                    doYank(event);

                    return;
                }

                collapse();
                forwardEvent(event);

                return;
            } else {
                collapse();
                forwardEvent(event);

                return;
            }
        }

        private void doCtrlW() {
            int end = fView.getSelMax();
            String appendStr;

            fView.wordRightExtendEmacs();

            int newEnd = fView.getSelMax();

            if (newEnd > end) {
                appendStr = fView.getModel().getText(end, newEnd);

                if (!fMatchCase) {
                    appendStr = appendStr.toLowerCase();
                }

                fField.getModel().insert(fField.getModel().length(), appendStr);
                fEnclosingView.fSearchString = fField.getText();

                int pos = (fDirection == KeyEvent.VK_S) ? fView.getSelMin()
                                                        : fView.getSelMax();

                // Recorded as one step, so a single backspace removes the whole appended word.
                fCmdStack.append(-pos);
                fCmdStack.append(appendStr.length());
                fCmdStack.append(KeyEvent.VK_W);
            }
        }

        private void doYank(KeyEvent event) {
            int beforeLen = fField.getModel().length();

            fField.getView().dispatchCommand(34, event);

            int newLen = fField.getModel().length();

            // Nothing is recorded if the field did not grow.
            if (newLen > beforeLen) {
                fEnclosingView.fSearchString = fField.getText();

                if (!fMatchCase) {
                    fEnclosingView.fSearchString = fEnclosingView.fSearchString.toLowerCase();
                    fField.setText(fEnclosingView.fSearchString);
                }

                int pos = (fDirection == KeyEvent.VK_S) ? fView.getSelMin()
                                                        : fView.getSelMax();
                fCmdStack.append(-pos);
                fCmdStack.append(newLen - beforeLen);
                fCmdStack.append(KeyEvent.VK_W);
                doSearch(fDirection, -1, false);
            }
        }

        private int bsHelper(int type) {
            int pos = -1;

            if (type == 0) {
                int len = fField.getModel().length();
                char poppedChar = fField.getModel().getCharBuffer()
                                          .getAt(len - 1);

                fField.getView().charLeftDelete();
                fEnclosingView.fSearchString = fField.getText();

                // Removing an uppercase character re-checks the rest of the string. Matching stays
                // case-sensitive only if another uppercase character remains.
                if (Character.isUpperCase(poppedChar)) {
                	int lookforuc = 0;

                    while ((lookforuc < fEnclosingView.fSearchString.length()) &&
                            !Character.isUpperCase(fEnclosingView.fSearchString.charAt(
                                lookforuc))) {
                        lookforuc += 1;
                    }

                    fMatchCase = (lookforuc < fEnclosingView.fSearchString.length());
                }

                // doSearch has already popped the 0 marker; this pops the position stored beneath
                // it.
                int top = fCmdStack.length() - 1;
                pos = -fCmdStack.getAt(top);
                fCmdStack.delete(top, top + 1);
            } else if (type == KeyEvent.VK_G) {
                pos = fCmdStack.length() - 1;

                int poppedInt = fCmdStack.getAt(pos);

                fBeep = false;

                // Undoes steps silently until the top entry is a position, or is a character
                // marker while the selection is a full match (its length equals the search
                // string's).
                while ((poppedInt >= 0) &&
                        ((poppedInt != 0) ||
                         (fEnclosingView.fSearchString.length() !=
                             (fView.getSelMax() - fView.getSelMin())))) {
                    doSearch(KeyEvent.VK_BACK_SPACE, -1, false);

                    pos = fCmdStack.length() - 1;
                    poppedInt = fCmdStack.getAt(pos);
                }

                fBeep = true;
                pos = -1;
            } else {
                pos = fCmdStack.length() - 1;

                int len = fCmdStack.getAt(pos);

                fCmdStack.delete(pos, pos + 1);

                // doSearch has already popped the VK_W marker. Here the length and then the
                // position come off, and that many characters are cut from the end of the field.
                pos = fField.getModel().length();
                fField.getModel().delete(pos - len, pos);
                fEnclosingView.fSearchString = fField.getText();
                int top = fCmdStack.length() - 1;
                pos = -fCmdStack.getAt(top);
                fCmdStack.delete(top, top + 1);
            }

            // Once the string is empty there is nothing to search for. The selection returns to
            // the starting position, case matching resets, and -1 makes doSearch skip the search.
            if (fEnclosingView.fSearchString.length() == 0) {
                pos = -1;

                if (fBeep) {
                    fView.beep();
                }

                fView.setSel(fInitialPos);
                fMatchCase = false;
            }

            return pos;
        }

        private void hiliteSel(int start, int end) {
            fView.setSel(start, end);

            // The visible line count is computed once and cached: canvas height minus this panel's
            // height, divided by line height, less one. A canvas of 400, panel of 20 and line
            // height of 19 give 380 / 19 - 1 = 19.
            if (fVisLines <= 0) {
                fVisLines = (fView.fTextCanvas.getSize().height -
                    this.getSize().height) / fView.getModel().getFontHeight();
                fVisLines -= 1;
            }

            int lineEndOn = fView.getModel().lineFromPos(end);
            int lastVisibleLine = fView.getTopLine() + fVisLines;

            // Scrolls only downward, just far enough to show the match's last line.
            if (lineEndOn > lastVisibleLine) {
                fView.setTopLine(fView.getTopLine() +
                    (lineEndOn - lastVisibleLine));
            }
        }

        private void doSearch(int keySym, int startPos, boolean append) {
            int pos = -1;
            int oldmin;
            int oldmax;

            if (keySym == KeyEvent.VK_S) {
                if (append) {
                    setLabel(fForwardStr);
                }

                if (fEnclosingView.fSearchString.length() == 0) {
                    fEnclosingView.fSearchString = fInitialString;

                    if (fEnclosingView.fSearchString.length() == 0) {
                        return;
                    }
                }

                fDirection = keySym;

                if (fFirstTime) {
                    fField.setText(fEnclosingView.fSearchString);
                }

                oldmin = fView.getSelMin();
                oldmax = fView.getSelMax();

                if (startPos < 0) {
                    // If the selection is already a full match, searching continues after it to
                    // find the next occurrence. Otherwise it starts at the selection's beginning,
                    // so a longer string can still match in place.
                    if (fEnclosingView.fSearchString.length() == (oldmax - oldmin)) {
                        startPos = oldmax;
                    } else {
                        startPos = oldmin;
                    }
                }

                // A start at or past the last position restarts the forward search at 0.
                if (startPos >= (fView.getModel().length() - 1)) {
                    startPos = 0;
                }

                // The first time a forward search reaches 0 with a selection elsewhere, it only
                // reports failure and sets fWrap to 1. The next Ctrl-S actually searches from the
                // top.
                if ((startPos == 0) && (oldmax != oldmin) &&
                        (oldmin != 0) && (fWrap != 1)) {
                    fWrap = 1;
                    pos = -1;
                } else {
                    if (startPos == 0) {
                        fWrap = 0;
                    }

                    pos = fView.getModel().findString(fEnclosingView.fSearchString,
                            startPos, fMatchCase);
                }

                // A miss from a later start also fails once before wrapping. fWrap 1 means a
                // failure was reported, so the next attempt searches from 0.
                if ((pos == -1) && (startPos > 0)) {
                    if (fWrap != 1) {
                        fWrap = 1;
                    } else {
                        fWrap = 0;
                        pos = fView.getModel().findString(fEnclosingView.fSearchString,
                                0, fMatchCase);
                    }
                }

                if (pos != -1) {
                    hiliteSel(pos, pos + fEnclosingView.fSearchString.length());

                    if (append) {
                        // The selection start before this search is recorded so backspace can
                        // return to it.
                        fCmdStack.append(-oldmin);
                    }
                } else if (fBeep) {
                    fView.beep();
                }

                fFirstTime = false;
                return;
            } else if (keySym == KeyEvent.VK_R) {
                if (append) {
                    setLabel(fReverseStr);
                }

                if (fEnclosingView.fSearchString.length() == 0) {
                    fEnclosingView.fSearchString = fInitialString;

                    if (fEnclosingView.fSearchString.length() == 0) {
                        return;
                    }
                }

                fDirection = keySym;

                if (fFirstTime) {
                    fField.setText(fEnclosingView.fSearchString);
                }

                oldmin = fView.getSelMin();
                oldmax = fView.getSelMax();

                if (startPos < 0) {
                    // If the selection already matches the search string,
                    // start searching just before its end.
                    if ((fEnclosingView.fSearchString.length() == (oldmax - oldmin)) &&
                            (fEnclosingView.fSearchString.length() > 0)) {
                        startPos = oldmax - 2;
                    } else {
                        startPos = oldmax;
                    }
                }

                if ((fWrap == 0) && (startPos == fInitialPos)) {
                    startPos = fInitialPos - 1;
                }

                // Positions at or before 0 wrap to the last position.
                if (startPos <= 0) {
                    startPos = fView.getModel().length() - 1;
                }

                // Mirrors the forward case. Reaching the end with a selection elsewhere first
                // reports failure and sets fWrap to -1; the next Ctrl-R searches from the end.
                if ((startPos == (fView.getModel().length() - 1)) &&
                        (oldmax != oldmin) &&
                        (oldmax != (fView.getModel().length() - 1)) &&
                        (fWrap != -1)) {
                    fWrap = -1;
                    pos = -1;
                } else {
                    if (startPos == (fView.getModel().length() - 1)) {
                        fWrap = 0;
                    }

                    pos = fView.getModel()
                               .findStringBackwards(fEnclosingView.fSearchString,
                            startPos, fMatchCase);
                }

                // A miss fails once and then wraps to search from the last position.
                if ((pos == -1) &&
                        (((startPos < (fView.getModel().length() - 1)) ||
                          (startPos == fView.getModel().length())))) {
                    if (fWrap != -1) {
                        fWrap = -1;
                    } else {
                        fWrap = 0;
                        pos = fView.getModel()
                                   .findStringBackwards(fEnclosingView.fSearchString,
                                (fView.getModel().length() - 1), fMatchCase);
                    }
                }

                if (pos != -1) {
                    hiliteSel(pos, pos + fEnclosingView.fSearchString.length());

                    if (append) {
                        // For backward searches the selection end is recorded as the return point.
                        fCmdStack.append(-oldmax);
                    }
                } else if (fBeep) {
                    fView.beep();
                }

                fFirstTime = false;
                return;
            } else if (keySym == KeyEvent.VK_BACK_SPACE) {
                pos = fCmdStack.length() - 1;

                int oldDir = pos;

                if (pos >= 0) {
                    oldmin = pos;
                    oldDir = fCmdStack.getAt(oldmin);
                    fCmdStack.delete(oldmin, oldmin + 1);
                } else {
                    if (fField.getModel().length() > 0) {
                        fField.setText("");
                    }

                    if (fBeep) {
                        fView.beep();
                    }
                }

                oldmin = -1;

                // Each step leaves a group on the stack. A typed character leaves [-pos, 0].
                // Ctrl-W or a yank leaves [-pos, length, VK_W]. A search hit with append leaves
                // [-pos]. A direction switch right after typing puts VK_S or VK_R below that hit.
                // Each backspace pops the top entry and unwinds its group.
                if (oldDir == 0) {
                    oldmin = bsHelper(0);
                } else if (oldDir == KeyEvent.VK_S) {
                    setLabel(fForwardStr);
                    fDirection = KeyEvent.VK_S;
                } else if (oldDir == KeyEvent.VK_R) {
                    setLabel(fReverseStr);
                    fDirection = KeyEvent.VK_R;
                } else if (oldDir == KeyEvent.VK_W) {
                    oldmin = bsHelper(KeyEvent.VK_W);
                } else if (oldDir < 0) {
                    // A bare position entry comes from a repeated Ctrl-S or Ctrl-R. Searching
                    // again from it without appending returns to the previous match.
                    oldmin = -oldDir;
                    pos = fCmdStack.length() - 1;

                    if (pos >= 0) {
                        oldDir = fCmdStack.getAt(pos);
                    }
                }

                if (oldmin >= 0) {
                    doSearch(fDirection, oldmin, false);

                    if ((oldDir == KeyEvent.VK_S) || (oldDir == KeyEvent.VK_R)) {
                        // Popping a position can expose a direction marker pushed by Ctrl-S or
                        // Ctrl-R. A second backspace pops it too, so the label and direction
                        // revert along with the position.
                        doSearch(KeyEvent.VK_BACK_SPACE, -1, false);
                    }
                }
            } else if (keySym == 0) {
                int pushPos;

                // The position goes below the 0 marker, so backspace meets the marker first and
                // then the position.
                if (append) {
                    pushPos = (fDirection == KeyEvent.VK_S) ? fView.getSelMin()
                                                            : fView.getSelMax();
                    fCmdStack.append(-pushPos);
                    fCmdStack.append(0);
                }

                // Cleared first, because doSearch copies the search string into the field only
                // while this is set.
                fFirstTime = false;
                doSearch(fDirection, -1, false);
            }
        }
    }
}
