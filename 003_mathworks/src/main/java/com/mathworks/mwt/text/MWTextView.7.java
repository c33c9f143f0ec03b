package com.mathworks.mwt.text;
import com.mathworks.mwt.MWComponent;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWMouseWheelTarget;
import com.mathworks.mwt.dnd.DragItem;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Range;
import com.mathworks.util.Timer;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class MWTextView extends MWContainer implements MWMouseWheelTarget, FloaterOwner {

    private MWTextModel fText;
    private Range fDragAnchor = new Range();

    /**
     * buffer for text canvas (one line high)
     */
    private Image fOffScreenBuffer;
    private Graphics fOffScreenGraphics;
    private boolean fHasFocus = false;
    private int fMaxLineWidth;
    /**
     * handles Ctrl-C presses on the text canvas
     */
    private KeyListener fTextCanvasCtrlCKeyHandler;
    /**
     * while positive, painting is deferred
     */
    private int fDeferUpdatesCounter;
    /**
     * repaint management
     */
    private int fRepaintState = 0;
    /**
     * lines queued for a partial repaint
     */
    private Range fLinesToRepaint = new Range(-1, -1);
    /**
     * for delayed scroll request
     */
    private int fDeferredScrollPos = -1;
    private boolean fRepaintPending = false;
    /**
     * caret (blinking bar)
     */
    private static CaretTimerHandler sCaretTimerListener;
    private static Timer sCaretTimer;
    private static long sCaretTimerIdle;
    /**
     * selection (highlighted text)
     */
    private boolean fSelInProgress;

    /**
     * drag (mouse drag-and-drop)
     */
    private boolean fDragInProgress;

    private Rectangle fDragRect;
    private DragItem fDragItem;

    private TextViewPasteListener fPasteListener;
    private boolean fDragTransfer;

    private ISearchPanel fMiniBufferPanel;

    /**
     * Maps key presses to editing commands.
     */
    private static class KeyEventHandler extends KeyAdapter {

        private MWTextView view;

        KeyEventHandler(MWTextView view) {
            this.view = view;
        }

        public void keyPressed(KeyEvent fakeEvent) {
            if (fakeEvent.isConsumed()) return;
            // Updates stay deferred for the whole command. The matching end call in the finally
            // block keeps the counter balanced even if a command throws.
            view.beginDeferUpdates();
            try {
                int modifiers = fakeEvent.getModifiers();
                int keyCode = fakeEvent.getKeyCode();
                char keyCh = fakeEvent.getKeyChar();
                int command = view.keyMap().getCommand(modifiers, keyCode);

                if (command == -1) {
                    // If key event has exactly one of the ALT/CTRL modifier keys,
                    // do not consume it so that the platform keyboard controls
                    // are not ignored.
                    int ctrlAlt = modifiers & (InputEvent.CTRL_MASK | InputEvent.ALT_MASK);
                    // With exactly one of Ctrl or Alt held, the event is returned unconsumed so
                    // the platform can still act on it.
                    if (ctrlAlt == InputEvent.CTRL_MASK || ctrlAlt == InputEvent.ALT_MASK) {
                        return;
                    }
                    // Meta keys, Delete, Escape, backspace (8), NUL and undefined characters are
                    // never turned into a command here.
                    if (fakeEvent.isMetaDown()
                            || keyCode == KeyEvent.VK_DELETE
                            || keyCh == '\0'
                            || keyCh == '\uffff'
                            || keyCode == KeyEvent.VK_DELETE
                            || keyCode == KeyEvent.VK_ESCAPE
                            || keyCh == 8) {
                        // Such a key is consumed only when Ctrl and Alt are both held.
                        if (ctrlAlt == (InputEvent.CTRL_MASK | InputEvent.ALT_MASK)) {
                            fakeEvent.consume();
                        }
                        return;
                    }
                    // Any other unmapped key is consumed and handled as command 31.
                    fakeEvent.consume();
                    command = 31;
                }
                // A disabled view runs only command 100, and a read-only model runs only commands
                // that isConstCommand accepts.
                if (view.isEnabled() || command == 100) {
                    if (view.getModel().isEditable() || view.isConstCommand(command)) {
                        view.dispatchCommand(command, fakeEvent);
                    }
                }
            } finally {
                view.endDeferUpdates();
            }
        }
    }

    /**
     * process notifications from the text model
     */
    private class TextEventHandler extends MWTextAdapter {

        public void textDeleted(MWTextEvent event) {
            beginDeferUpdates();
            try {
                // Only the active view of an editable model moves its caret to the deletion point.
                // Other views only clamp their selection to the new text.
                if (isActiveView() && fText.isEditable()) {
                    // Handle a few special cases:
                    if (event.getMinLine() < getTopLine()) {
                        // (i) when deleting text above the current window
                        // set topline to moved value.
                        int removedLines = event.getMaxLine() - event.getMinLine();
                        // The top line moves up by the number of removed lines, never below 0. For
                        // example, top line 10 with lines 3..7 deleted gives 4 removed lines and a
                        // new top line of 6.
                        setTopLine(Math.max(0, getTopLine() - removedLines));
                    }
                    // While model notifications are suspended, the caret is not moved for each
                    // deletion in the batch.
                    if (!fText.isTextEventNotificationSuspended()) {
                        setSel(event.getMinPos());
                        setGoalColFromPos(getSelMin());
                    }
                } else {
                    // otherwise, just clamp the caret
                    clampSelToModel();
                    // Handle a few special cases:
                    if (event.getMinLine() < getTopLine()) {
                        // (i) when deleting text above the current window
                        // set topline to moved value.
                        int removedLines = event.getMaxLine() - event.getMinLine();
                        setTopLine(Math.max(0, getTopLine() - removedLines));
                    }
                }
                // For an empty document the widest-line width goes back to 0 before the scrollbars
                // are recomputed.
                if (fText.length() == 0) {
                    fMaxLineWidth = 0;
                }

                updateScrollbars();

                int maxLine = event.getMaxLine(); // where it was deleted
                int minLine = event.getMinLine(); // where it was deleted
                // An end of -1 means no partial repaint is queued.
                int e = fLinesToRepaint.getEnd();

                // Handle queued up scroll repaints.
                if (e > 0) {
                    int s = fLinesToRepaint.getStart();

                    if (maxLine < s) {
                        // scroll the "to" queue paint lines up....
                        int d = maxLine - minLine;

                        // The queued range lies wholly below the deletion, so it shifts up by the
                        // number of deleted lines. For example, queued 20..25 with lines 5..8
                        // deleted gives d = 3 and a new range of 17..22.
                        fLinesToRepaint.setValues(s - d, e - d);

                    } else if (maxLine < e) {
                        // MAYBE scroll up the start of the range
                        if (minLine <= s) {
                            // queued line repaint starts above queued text delete
                            fLinesToRepaint.setStart(s - (s - minLine));
                        }
                        // scroll up the end of the range
                        fLinesToRepaint.setEnd(e - (maxLine - minLine));

                    } else if (minLine < e) {
                        // set end of range to end of document
                        fLinesToRepaint.setEnd(fText.getNumLines() - 1);
                        // The deletion overlaps the end of the queue, so the range runs to the
                        // last line and starts no later than the first deleted line.
                        if (minLine < s) {
                            // default to repainting from first deleted line
                            fLinesToRepaint.setStart(minLine);
                        }
                    }
                }

                // A single-line deletion affects only that line. A multi-line deletion shifts
                // everything below it, so painting runs to the end of the document.
                if (minLine == maxLine) {
                    repaintLines(minLine, minLine);
                } else {
                    repaintLines(minLine, fText.getNumLines() - 1);
                }
            } finally {
                endDeferUpdates();
            }
        }

        public void textInserted(MWTextEvent event) {
            beginDeferUpdates();
            try {
                if (isActiveView() && fText.isEditable()) {
                    setSel(event.getMaxPos());
                    setGoalColFromPos(getSelMin());
                    // During a mouse selection, text inserted before the anchor within a suspended
                    // batch shifts the anchor by its length, so it marks the same character. For
                    // example, anchor 50..50 with 5 characters inserted at 10 becomes 55..55.
                    if (fSelInProgress && fText.isTextEventNotificationSuspended() &&
                        event.getMinPos() < fDragAnchor.getMin()) {
                        fDragAnchor.setValues(
                            fDragAnchor.getStart() + event.getLength(),
                            fDragAnchor.getEnd() + event.getLength());
                    }
                } else {
                    // on insert text above the current window, set topline to
                    // moved value.
                    if (event.getMinLine() < getTopLine()) {
                        // Views that are not active keep the same text on screen by moving the top
                        // line down by the number of added lines.
                        int addedLines = event.getMaxLine() - event.getMinLine();
                        setTopLine(getTopLine() + addedLines);
                    }
                }
                updateScrollbars();

                // don't need to scroll - just repaint lines below where the text
                // was inserted.

                if (event.getMinLine() == event.getMaxLine()) {
                    repaintLines(event.getMinLine(), event.getMaxLine());
                    // just paint the line where text was inserted.
                } else {
                    // if the inserted text spanned more then 1 line, just repaint
                    // everything below minline. it might have shifted over if
                    // the caret was somewhere in the middle of the line.
                    repaintLines(event.getMinLine(), fText.getNumLines() - 1);
                }
            } finally {
                endDeferUpdates();
            }
        }

        public void styleChanged(MWTextEvent event) {
            repaintLines(event.getMinLine(), event.getMaxLine());
        }

        /**
         * Paired with commandEnded, so all edits of one model command are painted once, when it
         * ends.
         */
        public void commandStarted(MWTextEvent event) {
            beginDeferUpdates();
        }

        public void commandEnded(MWTextEvent event) {
            endDeferUpdates();
        }
    }

    /**
     * repaints when the model's editable property changes
     */
    private class PropertyEventHandler implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent event) {
            // A change of the "Editable" property updates the background and repaints everything.
            if (event.getPropertyName() == "Editable") {
                beginDeferUpdates();
                try {
                    updateBackground();
                    repaintAll();
                } finally {
                    endDeferUpdates();
                }
            }
        }
    }

    /**
     * update scrollbars when we get resized
     */
    private static class ComponentEventHandler extends ComponentAdapter {

        private MWTextView view;

        ComponentEventHandler(MWTextView view) {
            this.view = view;
        }

        public void componentResized(ComponentEvent event) {
            view.beginDeferUpdates();
            try {
                view.updateScrollbars();
            } finally {
                view.endDeferUpdates();
            }
        }
    }

    /**
     * update caret when we get focus
     */
    private class FocusEventHandler implements FocusListener {
        public void focusGained(FocusEvent e) {
            fHasFocus = true;
            // notify the model that this view was activated
            fText.viewWasActivated(MWTextView.this);
            // now (re)activate self
            beginDeferUpdates();
            try {
                updateCaret();
                repaintAll();
            } finally {
                endDeferUpdates();
            }
        }

        public void focusLost(FocusEvent e) {
            fHasFocus = false;
            beginDeferUpdates();
            try {
                updateCaret();
                repaintAll();
            } finally {
                endDeferUpdates();
            }
        }
    }

    private class CaretTimerEventHandler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // The static field is read once into a local, so a change to null between the check
            // and the call cannot cause a NullPointerException here.
            CaretTimerHandler caretTimerListener = sCaretTimerListener;
            if (caretTimerListener == null) {
                // No view owns the timer. Once the idle deadline has passed, the deadline is
                // cleared and the timer delay is reset.
                if (System.currentTimeMillis() > MWTextView.sCaretTimerIdle) {
                    // idle time passed: reset the timer delay
                    sCaretTimerIdle = 0;
                    sCaretTimer.setDelay(access$48());
                }
            } else {
                caretTimerListener.actionPerformed(e);
            }
        }
    }

    private class CaretTimerHandler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Locks the model, the same monitor paint uses, so a blink or auto-scroll step never
            // runs while a line is being painted.
            synchronized (fText) {
                // if we are auto-scrolling, timer event does scrolling instead of caret update
                try {
                    // An auto-scroll step uses up this tick. If auto-scrolling throws, the tick
                    // ends without blinking the caret.
                    if (HandleAutoScroll()) return;
                } catch (Exception ignore) {
                    // auto-scroll failed - just go away quietly
                    return;
                }

                // if drag in progress, don't blink caret
                if (fDragInProgress) return;

                Graphics graphics = getGraphics();
                // getGraphics returns null when the component cannot be drawn, so the timer is
                // stopped instead of blinking. Otherwise the context is disposed after the toggle.
                if (graphics == null) {
                    caretTimerStop();
                } else {
                    setCaretOn(!isCaretOn());
                    graphics.dispose();
                }
            }
        }
    }

    static int i;

    private static class TextContainer extends MWContainer {
        public void update(Graphics g) {
            paint(g);
        }
    }

    /**
     * side area; clicks and drags in it select whole lines
     */
    private static class Gutter extends MWComponent {

        private MWTextView view;
        int fWidth; // width of the area

        public Gutter(MWTextView view, int width) {
            this.view = view;
            fWidth = width;
            GutterMouseEventHandler mouseListener = new GutterMouseEventHandler(this);
            addMouseListener(mouseListener);
            addMouseMotionListener(mouseListener);
        }

        public int getWidth() {
            return fWidth;
        }

        public void setWidth(int newWidth) {
            // Only a real change triggers layout. The parent is validated so that sibling
            // components are placed again.
            if (newWidth != fWidth) {
                fWidth = newWidth;
                invalidate();
                getParent().validate();
            }
        }

        public Dimension getPreferredSize() {
            return new Dimension(fWidth, fWidth);
        }

        public void update(Graphics g) {
            paint(g);
        }

        public void paint(Graphics g) {
            Dimension size = getSize();
            g.setColor(getBackground());
            g.fillRect(0, 0, size.width, size.height);
        }

        public static class GutterMouseEventHandler extends MouseAdapter implements MouseMotionListener {

            private Gutter gutter;

            public GutterMouseEventHandler(Gutter gutter) {
                this.gutter = gutter;
            }

            public void mousePressed(MouseEvent event) {
                // On X Windows the middle button dispatches command 34 instead of selecting lines,
                // and drags with it are ignored.
                if (PlatformInfo.isXWindows()) {
                    if ((event.getModifiers() & MouseEvent.BUTTON2_MASK) != 0) {
                        KeyEvent pasteEvent = new KeyEvent(event.getComponent(), KeyEvent.KEY_PRESSED, 0, 0, 0, '\0');
                        gutter.view.dispatchCommand(34, pasteEvent);
                        return;
                    }
                }
                // Selection in the gutter snaps to line starts. Shift extends the existing
                // selection.
                gutter.view.startDrag(lineStartFromEvent(event), null, 3, event.isShiftDown());
            }

            public void mouseDragged(MouseEvent event) {
                if (PlatformInfo.isXWindows()) {
                    if ((event.getModifiers() & MouseEvent.BUTTON2_MASK) != 0) {
                        return;
                    }
                }
                gutter.view.continueDrag(lineStartFromEvent(event));
            }

            public void mouseReleased(MouseEvent event) {
                gutter.view.finishDrag(lineStartFromEvent(event), null);
                gutter.view.requestFocus();
                if (gutter.view.fPasteListener != null) {
                    KeyEvent pasteEvent = new KeyEvent(event.getComponent(), KeyEvent.KEY_PRESSED, 0, 0, 0, '\0');
                    gutter.view.dispatchCommand(33, pasteEvent);
                }
            }

            public void mouseMoved(MouseEvent event) {
            }

            private int lineStartFromEvent(MouseEvent event) {
                int nLine = gutter.view.lineFromPixelY(event.getPoint().y);
                // limit range of line to between first and last lines of document, inclusive
                nLine = Math.max(Math.min(nLine, gutter.view.fText.getNumLines() - 1), 0);
                return gutter.view.fText.getLineStart(nLine);
            }
        }
    }

    /**
     * paints what can be thought of as the text
     */
    private static class TextCanvas extends MWComponent {
        private MWTextView view;
        private boolean fUseOffscreen;

        public void setSize(int width, int height) {
            super.setSize(width, height);
            view.repaintCanvas();
        }

        public void setBounds(int x, int y, int width, int height) {
            super.setBounds(x, y, width, height);
            view.repaintCanvas();
        }

        TextCanvas(MWTextView view) {
            this.view = view;
            fUseOffscreen = true;
        }

        // since this class overrides paint(), it must also override update()
        public void update(Graphics g) {
            paint(g);
        }

        public void print(Graphics g) {
            // Printing draws straight into the given graphics. The offscreen setting is restored
            // afterwards.
            boolean old = fUseOffscreen;
            fUseOffscreen = false;
            paint(g);
            fUseOffscreen = old;
        }

        public void paint(Graphics g) {
            Shape oldClip = null;
            Dimension size = getSize();
            if (size.width == 0 || size.height == 0) return;

            synchronized (view.fText) {
                // A deferred scroll is applied once, at paint time, and then cleared; -1 means
                // none is pending.
                if (view.fDeferredScrollPos != -1) {
                    view.scrollPosIntoView(view.fDeferredScrollPos);
                    view.fDeferredScrollPos = -1;
                }
                
                // While the defer counter is positive, paint only records that a repaint is owed
                // and returns; every beginDeferUpdates must be matched by an endDeferUpdates, or
                // the canvas stops drawing.
                if (view.fDeferUpdatesCounter > 0) {
                    // updates are deferred: unless a partial repaint is collected during a
                    // suspended batch, mark the whole view for repainting.
                    if (view.fRepaintState == access$57() && view.fText.isTextEventNotificationSuspended()) {
                        // keep the partial repaint state
                    } else {
                        view.fRepaintState = access$58();
                    }
                    return; // short-circuit expensive coord calculations during batch of insert/remove commands
                }

                if (view.fRepaintState == access$60()) {
                    view.fRepaintState = access$58();
                }
                view.fRepaintPending = false;
                
                super.paint(g);

                int topLine = view.getTopLine();
                int bottomLine = view.getBottomLine();
                int endLine = bottomLine;
                if (size.width < 0) return;

                // figure out the lines we are going to draw
                if (view.fRepaintState == access$61()) {
                    // A partial repaint draws only the overlap of the visible lines and the queued
                    // range. For example, visible 10..40 and queued 5..15 give lines 10..15.
                    topLine = Math.max(topLine, view.fLinesToRepaint.getStart());
                    endLine = Math.min(endLine, view.fLinesToRepaint.getEnd());
                }

                // even if we are not doing a partial repaint
                // we need to consider that we might be in drag copy mode
                // get rid of the space where the drag copy might be drawn
                if ((view.fDragTransfer) && (view.fDragRect != null) && (view.fRepaintState != access$58())) {
                    // The clip is inset 3 pixels on each side of the drag rectangle. It is
                    // restored after drawing.
                    oldClip = g.getClip();
                    g.clipRect(view.fDragRect.x + 3, view.fDragRect.y + 3,
                        view.fDragRect.width - 6, view.fDragRect.height - 6);
                }

                // for offscreen painting, we should be using the line height
                if (fUseOffscreen) {
                    // The buffer is one line high. It is rebuilt when the canvas width or the font
                    // height changes, and the old graphics and image are released first.
                    if (view.fOffScreenBuffer == null ||
                        view.fOffScreenBuffer.getWidth(this) != size.width ||
                        view.fOffScreenBuffer.getHeight(this) != view.getModel().getFontHeight()) {
                        if (view.fOffScreenBuffer != null) {
                            view.fOffScreenGraphics.dispose();
                            view.fOffScreenBuffer.flush();
                        }
                        view.fOffScreenBuffer = createImage(size.width, view.getModel().getFontHeight());
                        // createImage can return null, for example before the component can be
                        // displayed. In that case nothing is painted.
                        if (view.fOffScreenBuffer == null) return;
                        view.fOffScreenGraphics = view.fOffScreenBuffer.getGraphics();
                    }

                    // on Mac, create a new offscreen graphics for every paint

                    if (PlatformInfo.isMacintosh() && view.fOffScreenBuffer != null) {
                        if (view.fOffScreenGraphics != null) {
                            view.fOffScreenGraphics.dispose();
                        }
                        view.fOffScreenGraphics = view.fOffScreenBuffer.getGraphics();
                    }
                    view.fOffScreenGraphics.setFont(view.getModel().getDefaultFont());
                    for (int line = topLine; line <= endLine; line++) {
                        // The whole buffer is cleared before each line so pixels from the previous
                        // line do not show through.
                        view.fOffScreenGraphics.setColor(getBackground());
                        view.fOffScreenGraphics
                            .fillRect(0, 0,
                                view.fOffScreenBuffer.getWidth(this),
                                view.fOffScreenBuffer.getHeight(this));
                        view.renderLine(view.fOffScreenGraphics, line);
                        g.drawImage(view.fOffScreenBuffer, 0, view.pixelYFromLine(line), this);
                    }
                } else {
                    int offset = view.pixelYFromLine(topLine);
                    // add in the line hite, otherwise we only draw linehite less pixels
                    int height = view.pixelYFromLine(endLine + 1) - offset;
                    g.setColor(getBackground());
                    g.fillRect(0, offset, size.width, height);

                    g.setFont(view.getModel().getDefaultFont());

                    for (int line = topLine; line <= endLine; line++) {
                        g.setColor(getBackground());
                        // Translating lets renderLine draw at y 0, as it does into the offscreen
                        // buffer; the translation is undone after each line.
                        g.translate(0, view.pixelYFromLine(line));
                        view.renderLine(g, line);
                        g.translate(0, -view.pixelYFromLine(line));
                    }
                }

                // fill in the area below the last line as well, if need be
                int last = Math.min(view.getModel().getNumLines() - 1, bottomLine);
                // When the document ends above the bottom of the window, the rest of the window is
                // filled with the background.
                if (last < view.getTopLine() + view.numLinesHigh() - 1) {
                    int offset = view.pixelYFromLine(last + 1);
                    g.setColor(getBackground());
                    g.fillRect(0, offset, size.width, size.height - offset + 1);
                }

                // if we are showing drag/copy and have reset the clip, restore
                if ((view.fDragTransfer) && (view.fDragRect != null) && (view.fRepaintState != access$58())) {
                    g.setClip(oldClip);
                }

                // if we are dragging text and just updated the canvas repaint the dragItem
                if (view.fRepaintState == access$58() && view.fDragInProgress && view.fDragItem != null) {
                    view.fDragItem.paintActiveRect();
                    view.fDragItem.paintDragOutline();
                }

                // After a full paint the state is reset and the queue is emptied to (-1, -1).
                view.fRepaintState = access$60();
                view.fLinesToRepaint.setValues(-1, -1);
            }
        }

        /**
         * Passes Ctrl-C key presses (and all key presses while the mini buffer is shown)
         * to the key handler before the normal processing.
         */
        public void processKeyEvent(KeyEvent fakeEvent) {
            // The Ctrl-C handler sees C and Cancel key presses, and every key press while the mini
            // buffer is open, before normal processing.
            if (view.fTextCanvasCtrlCKeyHandler != null &&
                fakeEvent.getID() == KeyEvent.KEY_PRESSED &&
                (fakeEvent.getKeyCode() == KeyEvent.VK_C ||
                 fakeEvent.getKeyCode() == KeyEvent.VK_CANCEL ||
                 view.fMiniBufferPanel != null)) {
                view.fTextCanvasCtrlCKeyHandler.keyPressed(fakeEvent);
            }
            // While the mini buffer is open, the canvas does no key processing of its own.
            if (view.fMiniBufferPanel != null) return;

            if (fakeEvent.isConsumed()) {
                superProcessKeyEvent(fakeEvent);
            } else {
                super.processKeyEvent(fakeEvent);
            }
        }

        protected void processMouseMotionEvent(MouseEvent e) {
            super.processMouseMotionEvent(e);
        }
    }
}
