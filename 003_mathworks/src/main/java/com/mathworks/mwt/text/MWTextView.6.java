package com.mathworks.mwt.text;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWMouseWheelTarget;
import com.mathworks.mwt.MWScrollbar;
import com.mathworks.mwt.dnd.DragItem;
import com.mathworks.mwt.floater.Floater;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.util.Assert;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;
import com.mathworks.util.Range;
import com.mathworks.util.Timer;
import com.mathworks.util.XPasteListener;
import com.mathworks.util.XSelectionListener;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * A text view looks at any object that implements MWTextModel, and presents a
 * graphical view of the text. It manages the drawing and scrolling of the
 * text, as well as handling mouse events for interactive editing.
 */
public class MWTextView extends MWContainer implements MWMouseWheelTarget, FloaterOwner {
    /**
     * One caret timer for all views. sCaretTimerOwner is the view currently driving it.
     */
    private static Timer sCaretTimer;
    private static MWTextView sCaretTimerOwner;

    private MWTextModel fText;

    // current selection
    private Range fSel = new Range();

    private boolean fHasFocus = false;
    /**
     * Bit flags: 0x01 while the mini-buffer is up, and 0x08 to select all on a click that brings
     * focus.
     */
    private int fSelFocusOverride;

    // Scollbar for scrolling vertically
    private MWScrollbar fVScroll;
    // Scollbar for scrolling horizontally
    private MWScrollbar fHScroll;
    private int fMaxLineWidth;

    private TextCanvas fTextCanvas;
    private TextContainer fTextContainer;

    private boolean fRepaintPending = false;

    /**
     * Whether text may be dragged and dropped.
     */
    private boolean fAllowDragAndDrop = true;

    private boolean fSelInProgress; // mouse moving with button down
    private boolean fDragInProgress; //dragging text
    /**
     * -1 when there is no drop position.
     */
    private int fDragPos = -1;
    private Rectangle fDragRect;
    private Point fDragPoint;
    private Component fDragSource; // is self if drag from this

    /**
     * Current caret blink cycle time. Negative values stop the autoscroll
     * from advancing it.
     */
    private long fCaretTime;
    private long fAutoScrollTime;
    /**
     * Non-null while autoscroll is running.
     */
    private MouseEventHandler fAutoScrollHandler;
    private DragItem fDragItem;

    // pastes the X selection
    private TextViewPasteListener fPasteListener;
    private boolean fDragTransfer;

    private KeyListener fMiniBufferKeyFilter;
    private ISearchPanel fMiniBufferPanel;
    private Container fMiniBufferParent;

    static int i;

    /**
     * Inserts dropped text at the current drop position. A drop from this
     * view moves the selected text.
     */
    public void receiveDrop(Transferable transferable) {
        // A negative fDragPos means there is no drop position, so the drop is ignored.
        if (fDragPos >= 0) {
            try {
                int dropPos = fDragPos;
                // The drop position is cleared before any work, so a failed or repeated drop can't
                // reuse it.
                fDragPos = -1;

                if (fDragSource == this) {
                    // The delete and the later paste share one command, so they undo as one step.
                    // The finally block ends it, even when reading the data throws.
                    fText.startCommand("DragNDrop");
                    if (dropPos >= getSelMax()) {
                        // Moving text within this view: when the drop lands after the selection,
                        // deleting the selection shifts it left by the selection's length. For
                        // example, with the selection 5..8 and a drop at 12, the text goes in at
                        // 9.
                        dropPos -= getSelMax() - getSelMin();
                    }
                    fText.delete(getSelMin(), getSelMax());
                }

                setSel(dropPos);

                String text;
                // Falls back to the multi-line flavor. For example, ["a", "b\n"] becomes "a\nb\n",
                // and lines that already end in a break get no extra one.
                if (!transferable.isDataFlavorSupported(DragItem.STRING_FLAVOR)) {
                    // join the strings, ending each with a line break
                    StringBuffer buffer = new StringBuffer();
                    String[] lines = (String[]) transferable.getTransferData(DragItem.STRINGS_FLAVOR);
                    for (int n = 0; n < lines.length; n++) {
                        String line = lines[n];
                        buffer.append(line);
                        if (!line.endsWith("\n") && !line.endsWith("\r")) {
                            buffer.append("\n");
                        }
                    }
                    text = buffer.toString();
                } else {
                    text = (String) transferable.getTransferData(DragItem.STRING_FLAVOR);
                }

                // A null payload inserts nothing, but a move from this view has already deleted
                // its source text.
                if (text != null) {
                    do_paste(new Range(dropPos, dropPos), text, "Drop");
                }
            } catch (Exception e) {
                // the drop is ignored
            } finally {
                if (fDragSource == this) {
                    fText.endCommand();
                }
            }
        }
    }

    /**
     * Handle autoscroll updates. Invoked when mouse moves to a position outside
     * our canvas region.
     *
     * @return true if a repaint is handled completely by autoscroll
     */
    private boolean HandleAutoScroll() {
        if (fAutoScrollHandler == null) {
            return false;
        }

        boolean topOnly = true;

        // Each autoscroll tick counts as 25 ms of caret time. At 550 the cycle restarts and the
        // full view is repainted so the caret still blinks. A negative fCaretTime turns this off.
        if (fSelInProgress && fCaretTime >= 0) {
            fCaretTime += 25;
            if (fCaretTime >= 550) {
                // While the autoscroll timer is running, the caret timer can't be,
                // so fake it
                fCaretTime = 0;
                topOnly = false;
            }
        }

        // Allows at most one scroll step per 25 ms. Ticks in between only report the repaint
        // scope.
        if (System.currentTimeMillis() < fAutoScrollTime) {
            return topOnly;
        }

        fAutoScrollTime = System.currentTimeMillis() + 25;

        int scrollX = 0;
        int scrollY = 0;
        boolean scrollMax = false;

        // Vertical positioning
        if (fDragPoint.y < fDragRect.y) {
            if (getTopLine() > 0) {
                scrollY = fDragPoint.y - fDragRect.y;
            } else {
                scrollMax = true;
            }
        } else if (fDragPoint.y >= fDragRect.height) {
            if ((getTopLine() + numCompleteLinesHigh()) < fText.getNumLines()) {
                scrollY = fDragPoint.y - (fDragRect.height - 1);
            } else {
                scrollMax = true;
            }
        }

        // Horizontal positioning
        if (fDragPoint.x >= fDragRect.width) {
            // A point at or past the right edge scrolls by the overshoot. For example, with width
            // 300 and x 310, scrollX is 11.
            scrollX = fDragPoint.x - (fDragRect.width - 1);
        } else if (fDragPoint.x < getHScrollAmount()) {
            if (getHScrollAmount() > 0) {
                scrollX = fDragPoint.x - getHScrollAmount();
            }

            // Already at the left edge, so there is nowhere left to scroll.
            if (scrollX == 0) {
                scrollMax = true;
            }
        }

        // The axis with the larger overshoot wins. A tie, including no overshoot, takes the
        // vertical branch.
        if (Math.abs(scrollX) > Math.abs(scrollY)) {
            // Primary horizontal movement
            if (fSelInProgress) {
                // Just generate a simulated drag
                if (scrollX != 0) {
                    int x;
                    int curHSAmt = getHScrollAmount();
                    if (scrollX < 0) {
                        // 10 pixel fudge
                        x = (curHSAmt > 10) ? (curHSAmt - 10) : 0;
                    } else {
                        // Scroll left end off screen & 10 pixel fudge
                        x = getHScrollAmount() + fTextCanvas.getSize().width + 10;
                    }

                    // During a selection, no scrolling happens here. A synthetic drag past the
                    // visible edge lets the normal drag path extend the selection and scroll.
                    fAutoScrollHandler.mouseDragged(new MouseEvent(fTextCanvas,
                            MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(),
                            0, x, fDragPoint.y, 0, false));
                }
            } else if (scrollX < 0) {
                // 10 pixel fudge
                int curHSAmt = getHScrollAmount();
                int newHSAmt = (curHSAmt > 10) ? (curHSAmt - 10) : 0;

                fDragPos = selectionPosFromPoint(newHSAmt, fDragPoint.y);
                if (fDragPos < 0) {
                    // Flip around to a positive position 'know' from negative
                    fDragPos = -fDragPos;
                }

                setHScrollAmount(newHSAmt);
            } else if (scrollX > 0) {
                int canvasWidth = fTextCanvas.getSize().width;
                // This is the widest line minus the canvas width. It is negative when all text
                // fits, so no scroll happens.
                int maxHSAmt = fMaxLineWidth - canvasWidth;

                if (maxHSAmt > getHScrollAmount()) {
                    // The step is the smaller of 10 and the remaining range. For example, with a
                    // maximum of 95, 90 steps by 5 and 50 steps by 10.
                    int scrollInc = (maxHSAmt > (getHScrollAmount() + 10))
                        ? ((getHScrollAmount() + 10) - getHScrollAmount())
                        : (maxHSAmt - getHScrollAmount());
                    int newHSAmt = getHScrollAmount() + scrollInc;

                    fDragPos = selectionPosFromPoint(newHSAmt + canvasWidth,
                            fDragPoint.y);
                    if (fDragPos < 0) {
                        // Flip around to a positive position 'know' from negative
                        fDragPos = -fDragPos;
                    }

                    setHScrollAmount(newHSAmt);
                } else if (maxHSAmt == getHScrollAmount()) {
                    // reached end of scroll range
                    scrollMax = true;
                }
            }
        } else {
            // Primary vertical movement
            if (fSelInProgress) {
                // Just generate a simulated drag
                if (scrollY != 0) {
                    int newTopLine;

                    if (scrollY < 0) {
                        newTopLine = getTopLine() - 1;
                    } else {
                        // Targets the line just below the last complete visible line, so the
                        // synthetic drag lands off-screen.
                        newTopLine = getTopLine() + numCompleteLinesHigh() + 1;
                    }

                    int newY = pixelYFromLine(newTopLine);

                    fAutoScrollHandler.mouseDragged(new MouseEvent(fTextCanvas,
                            MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(),
                            0, fDragPoint.x, newY, 0, false));
                }
            } else if (scrollY != 0) {
                int newTopLine;

                if (scrollY < 0) {
                    newTopLine = getTopLine() - 1;
                    fDragPos = selectionPosFromPoint(fDragPoint.x,
                            pixelYFromLine(newTopLine));
                } else {
                    // A drag-and-drop scrolls one line per tick. The drop position tracks the line
                    // entering at the edge.
                    newTopLine = getTopLine() + 1;
                    fDragPos = selectionPosFromPoint(fDragPoint.x,
                            pixelYFromLine(newTopLine + numCompleteLinesHigh()));
                }

                if (fDragPos < 0) {
                    // Flip around to a positive position 'know' from negative
                    fDragPos = -fDragPos;
                }

                setTopLine(newTopLine);
            }
        }

        // Only a text drag drops its position at the end of the range. A selection keeps its
        // position.
        if (fDragInProgress && scrollMax && (fDragPos != -1)) {
            // the end of the scroll range was reached: drop the drag position
            fDragPos = -1;
            // Repaints so the drop marker disappears.
            repaintAll();
        }

        // Returns true unless the faked caret blink needs a full repaint.
        return topOnly;
    }

    /**
     * Dispatch a keyboard command. The given keyboard event came as the result
     * of a keypress, and is associated with the command.
     */
    private void dispatchCommand(int command, KeyEvent event) {
        boolean consumeEvent = true;

        // An override replaces the built-in command entirely. This method doesn't consume the
        // event then.
        ActionListener cmd = getCommandOverride(command);
        if (cmd != null) {
            cmd.actionPerformed(new ActionEvent(event, command, null));
            return;
        }

        switch (command) {
        case 0:
            charLeft();
            break;
        case 1:
            charLeftExtend();
            break;
        case 2:
            charLeftDelete();
            break;
        case 3:
            charRight();
            break;
        case 4:
            charRightExtend();
            break;
        case 5:
            charRightDelete();
            break;
        case 6:
            wordLeft();
            break;
        case 7:
            wordLeftExtend();
            break;
        case 8:
            wordRight();
            break;
        case 9:
            wordRightExtend();
            break;
        case 10:
            wordRightDelete();
            break;
        case 11:
            wordRightEmacs();
            break;
        case 12:
            wordRightExtendEmacs();
            break;
        case 13:
            lineUp();
            break;
        case 14:
            lineUpExtend();
            break;
        case 15:
            lineDown();
            break;
        case 16:
            lineDownExtend();
            break;
        case 17:
            lineStart();
            break;
        case 18:
            lineStartExtend();
            break;
        case 19:
            lineEnd();
            break;
        case 20:
            lineEndExtend();
            break;
        case 21:
            pageUp();
            break;
        case 22:
            pageUpExtend();
            break;
        case 23:
            pageDown();
            break;
        case 24:
            pageDownExtend();
            break;
        case 25:
            bufferStart();
            break;
        case 26:
            bufferStartExtend();
            break;
        case 27:
            bufferEnd();
            break;
        case 28:
            bufferEndExtend();
            break;
        case 29:
            bufferSelect();
            break;
        case 30:
            insertLineBreak();
            break;
        case 31:
            insertChar(event.getKeyChar());
            break;
        case 32:
            cut();
            break;
        case 33:
            copy();
            break;
        case 34:
            paste();
            break;
        case 35:
            undo();
            break;
        case 36:
            redo();
            break;
        case 37:
            // Command 37 leaves the key event unconsumed so others can still handle it.
            consumeEvent = false;
            break;
        case 38:
            emacsKillLine();
            break;
        case 39:
            clearSelection();
            break;
        case 40:
            // The key code is the search direction. VK_S searches from the selection end, any
            // other from its start.
            incrementalSearch(event.getKeyCode());
            break;
        case 100: //for testing only
            test();
            break;
        // Unknown commands are traced but still consume the event.
        default:
            Assert.trace("Unimplemented command");
        }

        // only consume the event that caused the command if the command claims
        // that event
        if (consumeEvent) {
            event.consume();
        }
    }

    public boolean incrementalSearch(int direction) {
        // VK_S starts from the selection end, any other key from its start.
        int selPos = (direction == KeyEvent.VK_S) ? getSelMax() : getSelMin();
        ISearchPanel panel = new ISearchPanel(this, new BorderLayout(),
                direction, selPos);
        Dimension viewSz = getSize();
        Dimension panelSz = panel.getPreferredSize();
        Dimension textSz = fTextContainer.getSize();

        // Lets a panel up to one pixel wider than the text container still fit.
        textSz.width++;

        // show the mini-buffer only if it fits over the bottom of the view
        if ((keyMap().getCommand(0, 10) != 37)
                && ((panelSz.height * 2) < viewSz.height)
                && ((panelSz.width <= textSz.width)
                        || ((fMiniBufferParent != null)
                                && (panelSz.width <= (textSz.width
                                        + (fMiniBufferParent.getSize().width - viewSz.width)))))) {
            // The panel is shown only if the key map's entry for (0, 10) isn't pass-through
            // command 37, and the panel is under half the view's height. It must also fit the text
            // width, or that width plus the extra width of the mini-buffer parent.
            panel.setFloaterOwner(this);
            // Flag 0x01 stays set while the panel is up. floaterAutoCollapsed resets it to 0x00.
            setSelFocusOverride(0x01);
            fMiniBufferPanel = panel;

            int xOff;

            if (fMiniBufferParent == null) {
                xOff = 1 - getGutterWidth();
            } else {
                // Aligns the panel with the parent's left edge. The offset is negative when the
                // parent is wider than the view.
                xOff = (viewSz.width - fMiniBufferParent.getSize().width) - 1;
            }

            panel.show(this,
                    xOff, viewSz.height - panelSz.height);
        }
        // Returns true whether or not the panel was shown.
        return true;
    }

    public void floaterAutoCollapsed(Floater floater) {
        // A null floater is a request to collapse the panel. A non-null one reports that it has
        // collapsed.
        if (floater == null) {
            // collapse the mini-buffer panel
            if (fMiniBufferPanel != null) {
                fMiniBufferPanel.collapse();
            }
        } else {
            // Drops the panel, restores the selection focus flags and takes focus back.
            fMiniBufferPanel = null;
            setSelFocusOverride(0x00);
            requestFocus();
        }
    }

    public void setMiniBufferFilter(KeyListener filter) {
        fMiniBufferKeyFilter = filter;
    }

    public void setMiniBufferParent(Container parent) {
        fMiniBufferParent = parent;
    }

    /*
     * function used for testing purposes
     */
    private void test() {
        // Works only with assertions enabled. Even calls toggle editability, which needs an
        // MWTextComponent parent, and odd calls toggle enabled. The counter is shared by all
        // views.
        if (Assert.isEnabled()) {
            if (i % 2 == 0) {
                MWTextComponent textComponent = (MWTextComponent) getParent();
                textComponent.setEditable(!textComponent.isEditable());
            } else {
                getParent().setEnabled(!getParent().isEnabled());
            }
            i++;
        }
    }

    /**
     * Listen for adjustment events from the vertical scrollbar, so we can
     * update the portion of the text that is displayed.
     */
    private class VScrollEventHandler implements AdjustmentListener {
        public void adjustmentValueChanged(AdjustmentEvent event) {
            // Clears the pending-repaint flag before scrolling to the scrollbar's value.
            fRepaintPending = false;

            setTopLine(fVScroll.getValue());
        }
    }

    private class HScrollEventHandler implements AdjustmentListener {
        public void adjustmentValueChanged(AdjustmentEvent event) {
            fRepaintPending = false;

            setHScrollAmount(fHScroll.getValue());
        }
    }

    /*
     * On X, the selection is cleared when it is lost while the view has no focus.
     */
    private class UnixSelectionListener implements XSelectionListener {
        public void selectionLost() {
            if (hasFocus() == false) {
                // clear it by making selection-mark and dot coincide
                setSel(getSelEnd(), getSelEnd());
            }
        }
    }

    private static class RunInfo {
        public RunInfo() {
            init();
        }

        /**
         * Resets the run to its start, x and column 0.
         */
        public void init() {
            startX = startCol = 0;
        }

        public int startX;
        public int startCol;
    }

    /*
     * pasting support for X platforms
     */
    private static class TextViewPasteListener implements XPasteListener {
        public void pasteSelection(String text) {
            if (text != null) {
                // The paste is queued rather than run inside the callback. It replaces whatever
                // fSel holds when it runs.
                QueueEvent.postQueueEvent(new PasteQueueEvent(this, text));
            }
        }

        TextViewPasteListener(MWTextView textView) {
            view = textView;
        }

        private MWTextView view;

        private static class PasteQueueEvent extends QueueEvent {
            public PasteQueueEvent(TextViewPasteListener owner, String text) {
                listener = owner;
                fTextToPaste = text;
            }

            public void dispatch() {
                listener.view.do_paste(listener.view.fSel, fTextToPaste, "Paste");
            }

            private TextViewPasteListener listener;
            private String fTextToPaste;
        }
    }

    /**
     * Handles mouse events on the text canvas
     */
    private static class MouseEventHandler extends MouseAdapter implements MouseMotionListener {
        MouseEventHandler(MWTextView view) {
            this.view = view;
            this.fPossibleDrag = this.fDefiniteDrag = this.fContextClicking = false;
        }

        public void mousePressed(MouseEvent event) {
            // Per-press state is reset first, so a disabled view or a miss leaves nothing from the
            // last press.
            fPossibleDrag = false;
            fDefiniteDrag = false;
            fSelMode = 1;

            if (!view.isEnabled()) {
                return;
            }

            // Focus is read before requesting it, so the pass-through check below sees the state
            // before this click.
            boolean hadFocus = view.hasFocus();
            view.fTextCanvas.requestFocus();

            fStartPos = view.selectionPosFromPixel(event.getPoint());
            // -1 means the point maps to no text position.
            if (fStartPos == -1) {
                return;
            }

            int clickCount = event.getClickCount();

            /**
             * Context clicking inside the selection leaves the selection alone
             **/
            int ctxtMask = PlatformInfo.isMacintosh() ? InputEvent.CTRL_MASK : InputEvent.META_MASK;

            // A context click (control on the Mac, meta elsewhere) is left alone only if it is a
            // single click inside the selection, bounds included.
            if (((event.getModifiers() & ctxtMask) != 0) && (clickCount == 1)
                    && (fStartPos >= view.getSelMin()) && (fStartPos <= view.getSelMax())) {
                fContextClicking = true;
                return;
            }

            fContextClicking = false;

            /**
             * A right button press, or off X a middle one, doesn't start a
             * selection
             **/
            int mask = PlatformInfo.isXWindows() ? InputEvent.BUTTON3_MASK
                    : (InputEvent.BUTTON3_MASK | InputEvent.BUTTON2_MASK);

            if ((event.getModifiers() & mask) != 0) {
                // fDefiniteDrag also makes later drags and the release for this press do nothing.
                fDefiniteDrag = true;
                return;
            }

            // Flag 0x08: a first click into an unfocused view selects everything instead of
            // placing the caret.
            if (!hadFocus && ((view.fSelFocusOverride & 0x08) == 0x08)) {
                // if pass-through on gain focus then disallow selection
                fDefiniteDrag = true;

                view.bufferSelect();
                return;
            }

            /**
             * A ctrl-click selects like a double click, except on the Mac
             **/
            if ((event.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK) {
                if (PlatformInfo.isMacintosh()) {
                    fDefiniteDrag = true;
                    return;
                }
                clickCount = 2;
            }

            /**
             * A middle click on X is always a single click
             */
            if (PlatformInfo.isXWindows() && ((event.getModifiers() & InputEvent.BUTTON2_MASK) != 0)) {
                clickCount = 1;
            }

            // A plain left click on text whose style has bit 1 set doesn't
            // start a selection
            if ((event.getModifiers() == InputEvent.BUTTON1_MASK) && ((view.fText.getStyleAt(
                            view.posFromPixel(event.getPoint())).getStyle() & 1) != 0)) {
                fDefiniteDrag = true;
                return;
            }

            // Counts above 3 fall back to single-click selection.
            switch (clickCount) {
            case 1:
                fSelMode = 1;
                break;
            case 2:
                fSelMode = 2;
                break;
            case 3:
                fSelMode = 3;
                break;
            default:
                fSelMode = 1;
                break;
            }

            fShiftDown = event.isShiftDown();

            // on X, a middle click pastes at the click position
            if (PlatformInfo.isXWindows() && ((event.getModifiers() & InputEvent.BUTTON2_MASK) != 0)) {
                // The synthetic key event only carries the paste command (34). The caret is set
                // first so the paste lands at the click.
                KeyEvent test = new KeyEvent(event.getComponent(), KeyEvent.KEY_PRESSED, 0, 0,
                        KeyEvent.VK_UNDEFINED, '\0');

                view.setSel(fStartPos);
                view.dispatchCommand(34, test);
                fDefiniteDrag = true;
                return;
            }

            // A drag may start only for a plain single click inside a non-empty selection. Whether
            // it does waits until the mouse moves.
            fPossibleDrag = ((fSelMode == 1) && !view.getSel().isEmpty()
                    && ((fStartPos >= view.getSelMin()) && (fStartPos <= view.getSelMax()))
                    && view.fAllowDragAndDrop);

            if (fPossibleDrag) {
                // drag rect is to entire canvas
                fDragStartPoint = event.getPoint();
                view.fDragRect = view.fTextCanvas.getBounds();
            } else {
                // click sets selection pos
                view.startDrag(fStartPos, event.getPoint(), fSelMode, fShiftDown);
            }
        }

        public void mouseReleased(MouseEvent event) {
            // A possible drag that never moved is handled at release as a plain click.
            if (fPossibleDrag) {
                view.startDrag(fStartPos, event.getPoint(), fSelMode, fShiftDown);
            }

            // Stops autoscroll and ends the selection or drag before the release is applied.
            if (view.fSelInProgress || view.fDragInProgress) {
                // update selection
                view.enterDrag();
                view.clearDrag();
            }

            if (!view.isEnabled() || fContextClicking || fDefiniteDrag) {
                return;
            }

            int clickPos = view.selectionPosFromPixel(event.getPoint());

            if (clickPos == -1) {
                return;
            }

            view.finishDrag(clickPos, event.getPoint());

            // with a paste listener, a release copies the current selection
            if (view.fPasteListener != null) {
                KeyEvent theEvent = new KeyEvent(event.getComponent(), KeyEvent.KEY_PRESSED,
                        0, 0, KeyEvent.VK_UNDEFINED, '\0');
                view.dispatchCommand(33, theEvent);
            }
        }

        public void mouseDragged(MouseEvent event) {
            if (!view.isEnabled() || fContextClicking || fDefiniteDrag) {
                return;
            }

            if (view.fAllowDragAndDrop && fPossibleDrag) {
                /**
                 * Decide whether to initiate the drag. Once we've started, the
                 * fDefiniteDrag condition will skip other mouseDragged calls.
                 **/
                if ((Math.abs(fDragStartPoint.x - event.getX()) > 2)
                        || (Math.abs(fDragStartPoint.y - event.getY()) > 2)) {
                    // start drag
                    StringSelection data = new StringSelection(view.getSelText());

                    Rectangle image = view.getSelectionBounds();

                    DragItem item = new DragItem(view, image, fDragStartPoint, data);

                    view.fDragItem = item;
                    item.startDrag();

                    fPossibleDrag = false;
                    fDefiniteDrag = true; //never go this way again
                }
            } else {
                if (view.fText.getNumLines() == 1) {
                    // single-line controls have their own drag handling
                    view.continueDragSL(event.getPoint());
                } else {
                    int targetPos = view.selectionPosFromPixel(event.getPoint());

                    if (targetPos == -1) {
                        return;
                    }

                    view.continueDrag(targetPos);
                }

                // Keeps the pointer position current for the next autoscroll tick.
                if (view.fDragPoint != null) {
                    view.fDragPoint.x = event.getPoint().x;
                    view.fDragPoint.y = event.getPoint().y;
                }
            }
        }

        public void mouseMoved(MouseEvent event) {
            view.handleCursor(event.getPoint());
        }

        /*
         * Stop autoscroll on mouse entry back into text canvas
         */
        public void mouseEntered(MouseEvent event) {
            view.enterDrag();
        }

        public void mouseExited(MouseEvent event) {
            // start autoscroll on mouse exit
            // if no focus, mimic mouse release
            if (view.fSelInProgress || view.fDragInProgress) {
                // Without focus and with no drag transfer, leaving the canvas ends the selection
                // like a release.
                if ((view.hasFocus() == false) && (view.fDragTransfer == false)) {
                    mouseReleased(event);
                    return;
                }

                // Otherwise, start scrolling timer
                if (view.fDragPoint == null) {
                    view.fDragPoint = new Point();
                }

                view.fDragPoint.x = event.getPoint().x;
                view.fDragPoint.y = event.getPoint().y;
                view.fAutoScrollHandler = this; // signal that timer is running

                view.fAutoScrollTime = System.currentTimeMillis() + 25;
                // The caret timer is shared by all views. Only the view that owns it switches it
                // to the 25 ms autoscroll rate.
                synchronized (view.fText) {
                    if (sCaretTimerOwner == view) {
                        // while autoscrolling, run the caret timer at the
                        // autoscroll rate
                        sCaretTimer.setDelay(25);
                        sCaretTimer.reset();
                    }
                }

                // Restarts the faked caret cycle that HandleAutoScroll advances.
                view.fCaretTime = 0;
            }
        }

        private MWTextView view;
        long fDblClickTime;
        int fDblClickX, fDblClickY;
        int fStartPos;
        int fSelMode;
        boolean fShiftDown;
        boolean fPossibleDrag;
        boolean fDefiniteDrag;
        boolean fContextClicking;
        Point fDragStartPoint;
    }
}
