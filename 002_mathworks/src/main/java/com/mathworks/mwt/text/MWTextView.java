package com.mathworks.mwt.text;

import com.mathworks.mwt.MWClipboardMonitor;
import com.mathworks.mwt.MWComponent;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWMouseWheelTarget;
import com.mathworks.mwt.MWScrollLayout;
import com.mathworks.mwt.MWScrollbar;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.dnd.DragItem;
import com.mathworks.mwt.dnd.DragMessage;
import com.mathworks.util.Assert;
import com.mathworks.util.CharBuffer;
import com.mathworks.util.IntHashtable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;
import com.mathworks.util.Range;
import com.mathworks.util.Timer;
import com.mathworks.util.XPasteListener;
import com.mathworks.util.XSelection;
import com.mathworks.util.XSelectionListener;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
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
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A scrollable, editable view of an {@link MWTextModel}.
 *
 * @see MWTextModel
 * @see MWTextComponent
 */

public class MWTextView extends MWContainer implements MWMouseWheelTarget {

    public static final int CARET_BLINK_DELAY = 550;
    /**
     * 1,000,000,000 ms is about eleven and a half days, so in practice a timer set to this delay
     * does not tick again until caretTimerStart restores CARET_BLINK_DELAY.
     */
    private static final int CARET_HOLD_DELAY = 1000000000;

    private static final int AUTO_SCROLL_DELAY = 25;

    /**
     * The scrollbar setters reject any style outside SCROLLBAR_MIN..SCROLLBAR_MAX.
     */
    public static final int SCROLLBAR_MIN = 1;
    public static final int SCROLLBAR_NEVER = 1;
    public static final int SCROLLBAR_ALWAYS = 2;
    public static final int SCROLLBAR_MAX = 2;

    public static final int TEXT_COLORS = 0;
    public static final int WINDOW_COLORS = 1;
    public static final int CUSTOM_COLORS = 2;

    public static final int FIRST_CMD_ID = 0;
    public static final int CHAR_LEFT = FIRST_CMD_ID + 0;
    public static final int CHAR_LEFT_EXTEND = FIRST_CMD_ID + 1;
    public static final int CHAR_LEFT_DELETE = FIRST_CMD_ID + 2;
    public static final int CHAR_RIGHT = FIRST_CMD_ID + 3;
    public static final int CHAR_RIGHT_EXTEND = FIRST_CMD_ID + 4;
    public static final int CHAR_RIGHT_DELETE = FIRST_CMD_ID + 5;
    public static final int WORD_LEFT = FIRST_CMD_ID + 6;
    public static final int WORD_LEFT_EXTEND = FIRST_CMD_ID + 7;
    public static final int WORD_RIGHT = FIRST_CMD_ID + 8;
    public static final int WORD_RIGHT_EXTEND = FIRST_CMD_ID + 9;
    public static final int WORD_RIGHT_DELETE = FIRST_CMD_ID + 10;
    public static final int WORD_RIGHT_EMACS = FIRST_CMD_ID + 11;
    public static final int WORD_RIGHT_EXTEND_EMACS = FIRST_CMD_ID + 12;
    public static final int LINE_UP = FIRST_CMD_ID + 13;
    public static final int LINE_UP_EXTEND = FIRST_CMD_ID + 14;
    public static final int LINE_DOWN = FIRST_CMD_ID + 15;
    public static final int LINE_DOWN_EXTEND = FIRST_CMD_ID + 16;
    public static final int LINE_START = FIRST_CMD_ID + 17;
    public static final int LINE_START_EXTEND = FIRST_CMD_ID + 18;
    public static final int LINE_END = FIRST_CMD_ID + 19;
    public static final int LINE_END_EXTEND = FIRST_CMD_ID + 20;
    public static final int PAGE_UP = FIRST_CMD_ID + 21;
    public static final int PAGE_UP_EXTEND = FIRST_CMD_ID + 22;
    public static final int PAGE_DOWN = FIRST_CMD_ID + 23;
    public static final int PAGE_DOWN_EXTEND = FIRST_CMD_ID + 24;
    public static final int BUFFER_START = FIRST_CMD_ID + 25;
    public static final int BUFFER_START_EXTEND = FIRST_CMD_ID + 26;
    public static final int BUFFER_END = FIRST_CMD_ID + 27;
    public static final int BUFFER_END_EXTEND = FIRST_CMD_ID + 28;
    public static final int BUFFER_SELECT = FIRST_CMD_ID + 29;
    public static final int INSERT_LINE_BREAK = FIRST_CMD_ID + 30;
    public static final int INSERT_CHAR = FIRST_CMD_ID + 31;
    public static final int CUT = FIRST_CMD_ID + 32;
    public static final int COPY = FIRST_CMD_ID + 33;
    public static final int PASTE = FIRST_CMD_ID + 34;
    public static final int UNDO = FIRST_CMD_ID + 35;
    public static final int REDO = FIRST_CMD_ID + 36;
    public static final int NO_OP = FIRST_CMD_ID + 37;
    public static final int KILL_LINE = FIRST_CMD_ID + 38;
    public static final int CLEAR_SELECTION = FIRST_CMD_ID + 39;

    // Used for testing only; bind a key to TEST and modify the test() method.
    public static final int TEST = FIRST_CMD_ID + 100;

    /**
     * Command ids run from FIRST_CMD_ID to LAST_CMD_ID, with a gap between CLEAR_SELECTION and
     * TEST.
     */
    public static final int LAST_CMD_ID = TEST;

    private MWTextModel fText;
    private MWKeyMap fKeyMap;
    private IntHashtable fOverrides;
    private static MWKeyMap sKeyMap;

    private Range fSel = new Range();

    /**
     * Units for mouse selection; startDrag rejects anything outside SEL_CHAR..SEL_LINE.
     */
    public static final int SEL_CHAR = 1;
    public static final int SEL_WORD = 2;
    public static final int SEL_LINE = 3;

    /**
     * Bits for setSelFocusOverride. SEL_CLICK makes the first click of an unfocused view select
     * everything.
     */
    public static final int SEL_NORMAL = 0;
    public static final int SEL_ACTIVE = 1;
    public static final int SEL_CLICK = 8;

    private int fMouseSelMode = SEL_CHAR;
    private boolean fDragging = false;
    /**
     * Selection before the current drag. It stays non-null until the drag's closing "changed"
     * event is sent.
     */
    private Range fSelBeforeDrag;
    /**
     * The chunk under the press, which stays selected as the drag extends.
     */
    private Range fDragAnchor = new Range();
    private int fCurrChunkStart, fCurrChunkEnd;

    /**
     * Column to return to when moving up or down across shorter lines.
     */
    private int fGoalCol;

    private boolean fCaretOn = false;
    private boolean fCaretEnabled = true;
    private boolean fLastShouldDrawCaret = false;

    private CaretTimerHandler fCaretTimerListener = new CaretTimerHandler();

    private Image fOffScreenBuffer;
    private Graphics fOffScreenGraphics;

    private boolean fHasFocus = false;

    private boolean fSelVisibleWhenNoFocus = false;
    /**
     * A combination of the SEL_ACTIVE and SEL_CLICK bits; see setSelFocusOverride.
     */
    private int fSelFocusOverride;

    private boolean fBlackHighlight = false;
    private boolean fDimBGWhenNotEditable = true;
    private boolean fDimBGWhenDisabled = true;
    private boolean fDimFGWhenDisabled = true;

    private int fColorMode = TEXT_COLORS;

    private int fVScrollStyle = SCROLLBAR_NEVER;
    private MWScrollbar fVScroll;
    private VScrollEventHandler fVScrollEventHandler;
    private int fTopLine;

    private int fHScrollStyle = SCROLLBAR_NEVER;
    private MWScrollbar fHScroll;
    private HScrollEventHandler fHScrollEventHandler;
    private int fHScrollAmount;
    private int fMaxLineWidth;

    private boolean fHScrollLock;

    private TextCanvas fTextCanvas;
    private KeyListener fTextCanvasKeyHandler;
    private KeyListener fTextCanvasCtrlCKeyHandler;
    private Gutter fGutter;
    private TextContainer fTextContainer;
    private Vector fKeyFilters;

    private static final int REPAINT_NONE = 0;
    private static final int REPAINT_LINES = 1;
    private static final int REPAINT_ALL = 2;
    private static final int REPAINT_CANVAS = 3;

    private int fDeferUpdatesCounter;
    private int fRepaintState = REPAINT_NONE;
    /**
     * -1..-1 while nothing is queued.
     */
    private Range fLinesToRepaint = new Range(-1, -1);

    // Position still to be scrolled into view, or -1 if none is pending.
    private int fDeferredScrollPos = -1;

    private boolean fRepaintPending = false;

    private boolean fAllowDragAndDrop = true;

    private boolean fSelInProgress;
    private boolean fDragInProgress;
    /**
     * Position of the drop caret for an incoming drag, or -1 when there is none.
     */
    private int fDragPos = -1;
    private Graphics fDragGraphics;
    private Rectangle fDragRect;
    private Point fDragPoint;
    private Component fDragSource;
    /**
     * Milliseconds since the last blink during auto-scrolling; a negative value stops the count.
     */
    private long fCaretTime;
    private long fAutoScrollTime;
    private MouseEventHandler fAutoScrollHandler;
    private DragItem fDragItem;
    private TextViewPasteListener fPasteListener;

    private CharBuffer fTabBuf = new CharBuffer();
    private RunInfo fRunInfo = new RunInfo();

    private long fLastBorderBeep;
    private boolean fBeepOn = true;
    private boolean fBorderBeepOn = true;

    private boolean fEnabled = true;

    private TextEventHandler fTextEventHandler;
    private Vector fListeners = new Vector();
    private PropertyEventHandler fPropertyEventHandler;

    /**
     * Selection at the start of the last kill. A kill that starts from the same selection appends
     * to it.
     */
    private int fEmacsKillSelStart = -1;
    private int fEmacsKillSelEnd = -1;

    private static Clipboard sClip;

    static {
        // The X selection manager is set up once per class load, before any view exists.
        if (PlatformInfo.isUnix()) {
            XSelection.initXSelectionManager();
        }
    }

    /**
     * Shared by all views. Only ticks for sCaretTimerOwner are handled; the others are dropped.
     */
    private static Timer sCaretTimer;
    private static long sCaretTimerIdle;
    private static MWTextView sCaretTimerOwner;
    private static CaretTimerHandler sCaretTimerListener;


    /**
     * Creates a blank view.
     *
     * @param textModel Data model to be used by this view.  The data model must not be null.
     */
    public MWTextView(MWTextModel textModel) {
        if (textModel == null) {
            throw new IllegalArgumentException(
                "MWTextView(MWTextModel): text model must not be null");
        }

        if (sKeyMap == null) {
            sKeyMap = new MWKeyMap();
        }

        setLayout(new MWScrollLayout());

        // Create the listener and use it to store our text model.
        fPropertyEventHandler = new PropertyEventHandler();
        setModel(textModel);

        // Create our text forwarding container.
        TextContainer tc = new TextContainer();
        tc.setLayout(new BorderLayout());
        fTextContainer = tc;

        // Create text canvas and add it to container.
        fTextCanvas = new TextCanvas(this);
        tc.add(fTextCanvas, BorderLayout.CENTER);

        // Create text canvas listeners.
        fTextCanvasKeyHandler = new KeyEventHandler(this);
        fTextCanvas.addKeyListener(fTextCanvasKeyHandler);
        // Tab keys reach the key handlers and filters first; TextCanvas.processKeyEvent moves the
        // focus on for a Tab that none of them takes.
        fTextCanvas.setFocusTraversalKeysEnabled(false);
        MouseEventHandler mc = new MouseEventHandler(this);
        addMouseListener(mc);
        addMouseMotionListener(mc);
        fTextCanvas.addComponentListener(new ComponentEventHandler(this));
        fTextCanvas.addFocusListener(new FocusEventHandler());
        if (PlatformInfo.isUnix()) {
            XSelection.addXSelectionListener(
                new UnixSelectionListener());
            fPasteListener = new TextViewPasteListener(this);
        }

        // Create the gutter.
        fGutter = new Gutter(this, 0);
        tc.add(fGutter, BorderLayout.WEST);

        // Add the text container to the scroll layout.
        add(tc, "Center");

        // Init the clipboard.
        if (sClip == null) {
            // The system clipboard is fetched once and shared by all views.
            sClip = getToolkit().getSystemClipboard();
        }

        // Init the cursor.
        setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));

        // Set select when not focused on all platforms.
        setSelVisibleWhenNoFocus(true);

        if (PlatformInfo.isMacintosh()) {
            setDimBGWhenNotEditable(false);
            setDimBGWhenDisabled(false);
        }

        // Set the correct background color.
        updateBackground();
    }

    /**
     * Sets the model to be used by this view.
     *
     * @param newModel New model to use.  Must not be null (although this exception isn't thrown).
     */
    public void setModel(MWTextModel newModel) {
        // Short circuit if the same.
        if (newModel == fText) {
            return;
        }

        if (fTextEventHandler == null) {
            fTextEventHandler = new TextEventHandler();
        }

        // Remove us from the listener list of our old text model.
        if (fText != null) {
            fText.removeView(this);
            fText.removeTextListener(fTextEventHandler);
            fText.removePropertyChangeListener(fPropertyEventHandler);
        }

        // If valid, add us to the listener list of our new text model.
        if (newModel != null) {
            newModel.addPropertyChangeListener(fPropertyEventHandler);
            newModel.addTextListener(fTextEventHandler);
            newModel.addView(this, fTextEventHandler);
        }

        // Set the new model.
        fText = newModel;
    }

    /**
     * Returns true if the view accepts dragged objects.
     *
     * @return True if the view accepts dropped objects, false if not.
     */
    public boolean getAllowDragAndDrop() {
        return fAllowDragAndDrop;
    }

    /**
     * Sets whether this view should accept dragged objects.
     *
     * @param allowDrag the flag indicating a view's acceptance of dropped objects.
     */
    public void setAllowDragAndDrop(final boolean allowDrag) {
        fAllowDragAndDrop = allowDrag;
    }

    /**
     * Sets the mouse cursor for this view.
     *
     * @param cursor a cursor to use as the mouse cursor.
     */
    public void setCursor(final Cursor cursor) {
        fTextCanvas.setCursor(cursor);
    }

    /**
     * Shows the arrow over the selection, where a press may start drag and drop. It also shows it
     * over text whose style has bit 1 set, where a plain press does not select. Elsewhere it shows
     * the text cursor.
     */
    private void handleCursor(final Point point) {
        final Range sel = getSel();
        if (!sel.isEmpty()) {
            final int selectionPosFromPixel = selectionPosFromPixel(point);
            if (sel.intersect(selectionPosFromPixel, selectionPosFromPixel)) {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
            else if ((fText.getStyleAt(posFromPixel(point)).getStyle() & 1) != 0) {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
            else {
                setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
            }
        }
        else if ((fText.getStyleAt(posFromPixel(point)).getStyle() & 1) != 0) {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        else {
            setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        }
    }

    /**
     * Computes the rectangle used for the drag image of the selection, in three cases. A selection
     * ending with the terminator of its first line spans from its start to the right edge. A
     * selection within one line spans its own width. Otherwise it takes the full width, from the
     * first line's top to the last line's baseline.
     */
    private Rectangle getSelectionBounds() {
        final Rectangle retRect = new Rectangle();
        final int anchor = pixelYFromLine(fText.lineFromPos(getSelMin()));
        final int active = pixelYFromLine(fText.lineFromPos(getSelMax()));
        final char lastChar = getModel().charAt(getSelMax() - 1);
        if ((lastChar == '\n' || lastChar == '\r') && anchor + fText.getFontHeight() == active) {
            retRect.x = pixelXFromPos(getSelMin());
            retRect.width = getBounds().width - retRect.x;
            retRect.y = anchor;
            retRect.height = fText.getFontBaseline();
        }
        else if (anchor == active) {
            retRect.x = pixelXFromPos(getSelMin());
            retRect.width = pixelXFromPos(getSelMax()) - retRect.x;
            retRect.y = anchor;
            retRect.height = fText.getFontBaseline();
        }
        else {
            retRect.x = getBounds().x;
            retRect.width = getBounds().width;
            retRect.y = anchor;
            retRect.height = active - anchor + fText.getFontBaseline();
        }
        return retRect;
    }

    /**
     * Gets the top line displayed by the text view.
     *
     * @return Line number of top line of text view.
     */
    public int getTopLine() {
        return fTopLine;
    }

    /**
     * Sets the line to be displayed top-most in the text view.
     *
     * @param topLine The line number to set the top of the text view to.
     *                This number should be a valid line number in the model.
     */
    public void setTopLine(final int topLine) {
        // Any scroll, including scrollbar and wheel scrolls, pushes the next auto-scroll step back
        // by AUTO_SCROLL_DELAY. An explicit scroll also cancels a deferred scroll.
        fAutoScrollTime = System.currentTimeMillis() + AUTO_SCROLL_DELAY;
        fText.checkLine(topLine);
        // Since we're explicitly scrolling, clear any deferred scroll to caret operation.
        fDeferredScrollPos = -1;
        if (topLine == fTopLine) {
            return;
        }
        final int oldTopLine = fTopLine;
        fTopLine = topLine;
        updateScrollbars();
        repaintCanvas();
        if (isSomeoneListening()) {
            notifyListeners(MWTextViewEvent.newTopLineChangedEvent(this, oldTopLine, fTopLine));
        }
    }

    /**
     * Gets the horizontal scroll amount in pixels.
     *
     * @return Number of pixels the text view has been scrolled to the right.
     */
    public int getHScrollAmount() {
        return fHScrollAmount;
    }

    /**
     * Sets the horizontal scroll amount in pixels.
     *
     * @param amount The number of pixels to horizontally scroll the text view to the right.
     *               This value must be zero or positive.
     */
    public void setHScrollAmount(final int amount) {
        if (amount < 0) {
            throw new IllegalArgumentException("Can't scroll to negative position");
        }
        if (amount == fHScrollAmount) {
            return;
        }
        final int oldHScrollAmount = fHScrollAmount;
        fHScrollAmount = amount;
        updateScrollbars();
        repaintCanvas();
        if (isSomeoneListening()) {
            notifyListeners(
                MWTextViewEvent.newHScrollAmountChangedEvent(this, oldHScrollAmount, fHScrollAmount));
        }
    }

    /**
     * Gets the vertical scrollbar style.  Valid values are: SCROLLBAR_NEVER and
     * SCROLLBAR_ALWAYS.  The default value is SCROLLBAR_NEVER.
     *
     * @return The style currently applied to the vertical scroll bar.
     */
    public int getVScrollStyle() {
        return fVScrollStyle;
    }

    /**
     * Sets the vertical scrollbar style.
     *
     * @param vScrollStyle Scrollbar style to use.  Valid values are: SCROLLBAR_NEVER and
     *                     SCROLLBAR_ALWAYS.  Any other value will result in an
     *                     IllegalArgumentException being thrown.
     */
    public void setVScrollStyle(final int vScrollStyle) {
        // Requires a parent container, because the parent is validated after the change.
        if (vScrollStyle < SCROLLBAR_MIN || vScrollStyle > SCROLLBAR_MAX) {
            throw new IllegalArgumentException("Invalid scrollbar style.");
        }
        if (vScrollStyle == fVScrollStyle) {
            return;
        }
        fVScrollStyle = vScrollStyle;
        if (fVScrollStyle == SCROLLBAR_ALWAYS) {
            fVScroll = new MWScrollbar(MWScrollbar.VERTICAL, 0, 0, 0, 0);
            fVScroll.setUnitIncrement(1);
            add(fVScroll, "Vertical");
            fVScrollEventHandler = new VScrollEventHandler();
            fVScroll.addAdjustmentListener(fVScrollEventHandler);
            fVScroll.setEnabled(isEnabled());
            // updateScrollbars may call setTopLine, which clears fDeferredScrollPos, so the
            // pending position is saved and restored around the call.
            final int topScrollPos = fDeferredScrollPos;
            updateScrollbars();
            fDeferredScrollPos = topScrollPos;
        }
        else {
            fVScroll.removeAdjustmentListener(fVScrollEventHandler);
            remove(fVScroll);
            fVScroll = null;
            fVScrollEventHandler = null;
        }
        invalidate();
        getParent().validate();
    }

    /**
     * Gets the horizontal scrollbar style.  Valid values are SCROLLBAR_NEVER and
     * SCROLLBAR_ALWAYS.  The default value is SCROLLBAR_NEVER.
     *
     * @return The style currently applied to the horizontal scroll bar.
     */
    public int getHScrollStyle() {
        return fHScrollStyle;
    }

    /**
     * Sets the horizontal scrollbar style.
     *
     * @param hScrollStyle Style to use.  Valid values are: SCROLLBAR_NEVER, and
     *                     SCROLLBAR_ALWAYS.  Any other value will result in an
     *                     IllegalArgumentException being thrown.
     */
    public void setHScrollStyle(final int hScrollStyle) {
        if (hScrollStyle < SCROLLBAR_MIN || hScrollStyle > SCROLLBAR_MAX) {
            throw new IllegalArgumentException("Invalid scrollbar style.");
        }
        if (hScrollStyle == fHScrollStyle) {
            return;
        }
        fHScrollStyle = hScrollStyle;
        if (fHScrollStyle == SCROLLBAR_ALWAYS) {
            fHScroll = new MWScrollbar(MWScrollbar.HORIZONTAL, 0, 0, 0, 0);
            add(fHScroll, "Horizontal");
            initHScroll();
        }
        else {
            fHScroll.removeAdjustmentListener(fHScrollEventHandler);
            remove(fHScroll);
            fHScroll = null;
            fHScrollEventHandler = null;
            // Removing the bar also resets the horizontal scroll to 0.
            setHScrollAmount(0);
        }
        invalidate();
        getParent().validate();
    }

    /**
     * Gets the horizontal scroll bar.  This method should only be called
     * after getHScrollStyle() returns SCROLLBAR_ALWAYS (which is returned
     * when there is a remote horizontal scroll bar assigned).
     *
     * @return The horizontal scroll bar.
     */
    public MWScrollbar getHScroll() {
        return fHScroll;
    }

    /**
     * Sets a lock for horizontal scroll amount updates.
     * While a lock is set, scrolling a position into view
     * does not change the horizontal scroll amount.
     *
     * @param lock the flag indicating whether the horizontal scroll amount should be locked.
     * @return the previous lock state.
     */
    public boolean setHScrollLock(final boolean lock) {
        final boolean retVal = fHScrollLock;
        fHScrollLock = lock;
        return retVal;
    }

    /**
     * Sets a new remote horizontal scroll bar to be used.
     * Turns horizontal scroll bar style to SCROLLBAR_ALWAYS.
     * Installs it as the view's horizontal scrollbar.
     *
     * @param hScroll the horizontal scrollbar.
     */
    public void setRemoteHScroll(final MWScrollbar hScroll) {
        // Get rid of any existing hScroll.
        setHScrollStyle(SCROLLBAR_NEVER);
        // The remote bar is only wired up, not added to this view's layout. Passing null just
        // removes the current bar.
        if (hScroll != null) {
            fHScrollStyle = SCROLLBAR_ALWAYS;
            fHScroll = hScroll;
            initHScroll();
        }
    }

    private void initHScroll() {
        // One scroll unit is one font width, or 10 pixels when the model reports a width of zero
        // or less.
        int unit = fText.getFontWidth();
        if (unit <= 0) {
            unit = 10;
        }
        fHScroll.setUnitIncrement(unit);
        fHScrollEventHandler = new HScrollEventHandler();
        fHScroll.addAdjustmentListener(fHScrollEventHandler);
        fHScroll.setEnabled(isEnabled());
        // Same save and restore as in setVScrollStyle: updateScrollbars may clear the deferred
        // scroll.
        final int topScrollPos = fDeferredScrollPos;
        updateScrollbars();
        fDeferredScrollPos = topScrollPos;
    }

    /**
     * Handles mouse wheel events.
     *
     * @param numClicks     number of clicks on the mouse wheel.
     * @param orientation   direction of the mouse wheel; only 0 (vertical) is handled.
     */
    public void mouseWheelTurned(final int numClicks, final int orientation) {
        // Only on Windows, for the vertical wheel, and with an enabled vertical bar. The top line
        // is clamped to 0..getNumLines, so 3 clicks from top line 98 of 100 lines gives 100.
        if (PlatformInfo.isWindows() &&
            orientation == 0 &&
            fVScroll != null &&
            fVScroll.isEnabled()) {

            int topLine = getTopLine() + numClicks;
            if (topLine < 0) {
                topLine = 0;
            }
            else if (topLine > fText.getNumLines()) {
                topLine = fText.getNumLines();
            }
            setTopLine(topLine);
        }
    }

    private MWKeyMap keyMap() {
        if (fKeyMap == null) {
            return sKeyMap;
        }
        else {
            return fKeyMap;
        }
    }

    /**
     * Gets the keymap used by this view.
     *
     * @return The MWKeyMap used by this view.
     */
    public MWKeyMap getKeyMap() {
        // A view without a map of its own gets a new one here, so changes made through the result
        // do not reach the shared map.
        if (fKeyMap == null) {
            fKeyMap = new MWKeyMap();
        }
        return fKeyMap;
    }

    /**
     * Sets the keymap used by this view.
     *
     * @param keyMap Keymap to set.
     */
    public void setKeyMap(MWKeyMap keyMap) {
        // Null restores the shared map, which getKeyMap then returns, so changes made through it
        // affect every view that uses it.
        fKeyMap = keyMap;
        if (fKeyMap == null) {
            fKeyMap = sKeyMap;
        }
    }

    /**
     * Sets the key binding scheme of the internal key map to the specified one.
     *
     * @param keyBindingScheme New key binding scheme to use.
     */
    public void setKeyBindingScheme(int keyBindingScheme) {
        // A view still using the shared map gets its own map before the change, so other views
        // keep their bindings. Scheme 1 applies setWindowsBindings, 2 setEmacsBindings and 3
        // setMacintoshBindings. Other values change nothing except creating the map.
        int oldBindingScheme;
        if (fKeyMap == null) {
            oldBindingScheme = sKeyMap.getKeyBindingScheme();
        }
        else {
            oldBindingScheme = fKeyMap.getKeyBindingScheme();
        }
        if (oldBindingScheme != keyBindingScheme) {
            if (fKeyMap == null) {
                fKeyMap = new MWKeyMap();
            }
            if (keyBindingScheme == 2) {
                fKeyMap.setEmacsBindings();
            }
            else if (keyBindingScheme == 1) {
                fKeyMap.setWindowsBindings();
            }
            else if (keyBindingScheme == 3) {
                fKeyMap.setMacintoshBindings();
            }
        }
    }

    /**
     * Gets the current key binding scheme.
     *
     * @return Current key binding scheme.
     */
    public int getKeyBindingScheme() {
        if (fKeyMap == null) {
            return sKeyMap.getKeyBindingScheme();
        }
        else {
            return fKeyMap.getKeyBindingScheme();
        }
    }

    /**
     * Installs an action listener as an override for a command.
     *
     * @param command  Command to override.
     * @param listener Listener to handle command override.
     */
    public synchronized void overrideCommand(int command, ActionListener listener) {
        if (fOverrides == null) {
            fOverrides = new IntHashtable();
        }
        fOverrides.put(command, listener);
    }

    /**
     * Removes a command override.
     *
     * @param command Command to remove override.
     */
    public synchronized void removeCommmandOverride(int command) {
        if (fOverrides != null) {
            fOverrides.put(command, null);
        }
    }

    /**
     * Gets the action listener that is handling a command override.
     *
     * @param command Command to get override.
     * @return The action listener handling the command override.
     */
    public synchronized ActionListener getCommandOverride(int command) {
        if (fOverrides == null) {
            return null;
        }
        else {
            return (ActionListener)fOverrides.get(command);
        }
    }

    /**
     * Gets the data model currently used by this view.
     *
     * @return Current data model used by this view.
     */
    public MWTextModel getModel() {
        return fText;
    }

    /**
     * Returns the dimensions of the underlying text canvas
     *
     * @return the dimensions of the underlying text canvas
     */
    public Dimension getTextCanvasSize() {
        return fTextCanvas.getSize();
    }

    /**
     * Forwards a key event to the underlying text canvas so that
     * it can be processed.
     *
     * @param e the event to process.
     */
    public void processKeyEvent(KeyEvent e) {
        fTextCanvas.processKeyEvent(e);
    }

    /**
     * Forwards a mouse motion event to the underlying text canvas
     * so that it can be processed.
     *
     * @param e the event to process.
     */
    public void processMouseMotionEvent(MouseEvent e) {
        fTextCanvas.processMouseMotionEvent(e);
    }

    /**
     * Request that the input focus be transferred to the underlying
     * text canvas such that the focus event will go to an available
     * keyboard listener. When the text area gains the focus it is
     * capable of consuming keyboard and mouse input.
     */
    public void requestFocus() {
        fTextCanvas.requestFocus();
    }

    /**
     * Returns true if underlying text canvas can consume keyboard
     * and mouse events.
     *
     * @return true, if the underlying text canvas can consume keyboard
     * and mouse events
     */
    public boolean isFocusTraversable() {
        boolean retVal = false;
        if (isEnabled() && fText.isEditable()) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Returns true, if the view has the keyboard focus.
     *
     * @return true, if the view has the keyboard focus
     */
    public boolean hasFocus() {
        return fHasFocus;
    }

    /**
     * Returns true if this is the model's active view.
     *
     * @return True if text view is the active view, false if not.
     */
    public boolean isActiveView() {
        if (this != fText.getActiveView()) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Adds a KeyListener to receive key events before any other Listener.
     * KeyListeners added via this method will receive key pressed events
     * before any other event handling occurs.
     *
     * @param listener the listener to receive events
     */
    public void addKeyFilter(KeyListener listener) {
        // All filters and the view's own key handler are removed and added back with the new
        // filter first, so the newest filter is registered first and the view's handler last. The
        // handler joins the list when the first filter is added.
        if (listener != null) {
            if (fKeyFilters == null) {
                fKeyFilters = new Vector();
                fKeyFilters.addElement(fTextCanvasKeyHandler);
            }
            for (int i = 0; i < fKeyFilters.size(); i++) {
                fTextCanvas.removeKeyListener((KeyListener)fKeyFilters.elementAt(i));
            }
            // insert first
            fKeyFilters.insertElementAt(listener, 0);
            for (int i = 0; i < fKeyFilters.size(); i++) {
                fTextCanvas.addKeyListener((KeyListener)fKeyFilters.elementAt(i));
            }
        }
    }

    /**
     * Removes a KeyListener added by <code>addKeyFilter</code>.
     *
     * @param listener the KeyListener added by <code>addKeyFilter</code>
     * @see #addKeyFilter
     */
    public void removeKeyFilter(KeyListener listener) {
        if (listener != null) {
            if (fKeyFilters != null) {
                fKeyFilters.removeElement(listener);
            }
            fTextCanvas.removeKeyListener(listener);
        }
    }

    /**
     * A special hook for KeyEvents defined by CTRL-C.
     *
     * @param handler the <code>KeyEventHandler</code> for CTRL-C.
     */
    public void setCtrlCKeyHandler(KeyListener handler) {
        fTextCanvasCtrlCKeyHandler = handler;
    }

    /**
     * Gets the width in pixels of the gutter scrolled
     * along with the text view.  By default, this is zero.
     *
     * @return Width in pixels of the gutter scrolled along with the text view.
     */
    public int getGutterWidth() {
        return fGutter.getWidth();
    }

    /**
     * Sets the width in pixels of the gutter scrolled along
     * with the text view.  This can be set to zero.
     *
     * @param newWidth New width to use.
     */
    public void setGutterWidth(int newWidth) {
        fGutter.setWidth(newWidth);
    }

    /**
     * Gets the enabled condition of this view.
     *
     * @return Enabled condition of the view.
     */
    public boolean isEnabled() {
        return fEnabled;
    }

    /**
     * Sets the enabled condition of this view.
     *
     * @param enabled New enabled condition of the view.
     */
    public void setEnabled(boolean enabled) {
        /* Short circuit if same state. */
        if (enabled == isEnabled()) {
            return;
        }

        beginDeferUpdates();
        try {
            fEnabled = enabled;
            if (fHScroll != null) {
                fHScroll.setEnabled(enabled);
            }
            if (fVScroll != null) {
                fVScroll.setEnabled(enabled);
            }
            updateCaret();
            updateBackground();
            repaintAll();
        }
        finally {
            endDeferUpdates();
        }
    }

    /**
     * Gets whether the view should draw with its "dim" background when not editable.
     *
     * @return True if the view draws with "dim" background when not editable,
     *         false if not.
     */
    public boolean getDimBGWhenNotEditable() {
        return fDimBGWhenNotEditable;
    }

    /**
     * Sets whether the view should draw with its "dim" background when not editable.
     *
     * @param dim Boolean condition to use.
     */
    public void setDimBGWhenNotEditable(boolean dim) {
        /* Short circuit if same state. */
        if (dim == fDimBGWhenNotEditable) {
            return;
        }

        fDimBGWhenNotEditable = dim;

        if ((!fText.isEditable()) && isEnabled()) {
            beginDeferUpdates();
            try {
                updateBackground();
                repaintAll();
            }
            finally {
                endDeferUpdates();
            }
        }
    }

    /**
     * Gets whether the view should draw with its "dim" background when not enabled.
     *
     * @return True if the view draws with "dim" background when not enabled,
     *         false if not.
     */
    public boolean getDimBGWhenDisabled() {
        return fDimBGWhenDisabled;
    }

    /**
     * Sets whether the view should draw with its "dim" background when not enabled.
     *
     * @param dim New enabled condition to use.
     */
    public void setDimBGWhenDisabled(boolean dim) {
        /* Short circuit if same state. */
        if (dim == fDimBGWhenDisabled) {
            return;
        }

        fDimBGWhenDisabled = dim;

        if (!isEnabled()) {
            beginDeferUpdates();
            try {
                updateBackground();
                repaintAll();
            }
            finally {
                endDeferUpdates();
            }
        }
    }

    /**
     * Gets whether the text should draw with the "dimmed" foreground color
     * when disabled.
     *
     * @return true if the text foreground color is "dimmed" when not enabled.
     */
    public boolean getDimFGWhenDisabled() {
        return fDimFGWhenDisabled;
    }

    /**
     * Set whether the text should draw with the "dimmed" foreground color
     * when disabled.
     *
     * @param dimTextColor true if the text foreground color should be "dimmed" when disabled.
     */
    public void setDimFGWhenDisabled(boolean dimTextColor) {
        /* Short circuit if same state. */
        if (dimTextColor == fDimFGWhenDisabled) {
            return;
        }

        fDimFGWhenDisabled = dimTextColor;

        if (!isEnabled()) {
            beginDeferUpdates();
            try {
                repaintAll();
            }
            finally {
                endDeferUpdates();
            }
        }
    }

    /**
     * Gets the beep on condition.
     *
     * @return beepOn True if beeps are allowed; false otherwise.
     */
    public boolean isBeepOn() {
        return fBeepOn;
    }

    /**
     * Sets whether this component may beep.
     *
     * @param beepOn set true to allow beeping (default) and false to prevent the beep.
     */
    public void setBeepOn(boolean beepOn) {
        fBeepOn = beepOn;
    }

    /**
     * Gets the beep on border condition.
     *
     * @return borderBeepOn True if border beeps are allowed; false otherwise.
     */
    public boolean isBorderBeepOn() {
        return fBorderBeepOn;
    }

    /**
     * Sets whether this component beeps on attempted movements
     * past the buffer boundaries.
     *
     * @param borderBeepOn set true to allow border beeping and false
     *                     to prevent the beep (default <code>true</code>).
     */
    public void setBorderBeepOn(boolean borderBeepOn) {
        fBorderBeepOn = borderBeepOn;
    }

    /**
     * Beep when reaching the border.  This method also prevents the beeps from
     * occurring too fast.
     */
    public void borderBeep() {
        // fLastBorderBeep is updated on every call, beep or not, so repeated attempts less than
        // 600 ms apart stay silent until there is a pause.
        if (fBeepOn && fBorderBeepOn) {
            long time = System.currentTimeMillis();
            // Beep only if it has been over 0.6 seconds since the last beep.
            if (time > fLastBorderBeep + 600) {
                getToolkit().beep();
            }
            fLastBorderBeep = time;
        }
    }

    /**
     * Beep if this component is allowed to beep.
     */
    public void beep() {
        if (fBeepOn) {
            getToolkit().beep();
        }
    }

    /**
     * Gets the goal column.  The goal column can be thought of
     * as the natural column caused by up or down arrow movement.
     * This value can be used to position the caret when moving
     * on a line of different length.
     *
     * @return The goal column.
     */
    public int getGoalCol() {
        return fGoalCol;
    }

    /**
     * Sets the goal column.  The goal column can be thought of
     * as the natural column caused by up or down arrow movement.
     * This value can be used to position the caret when moving
     * on a line of different length.
     *
     * @param newGoalCol The goal column to set.  This value must be
     *                   zero or positive.
     */
    public void setGoalCol(int newGoalCol) {
        if (newGoalCol < 0) {
            throw new IllegalArgumentException();
        }
        fGoalCol = newGoalCol;
    }

    private void setGoalColFromPos(int pos) {
        setGoalCol(fText.colFromPos(pos));
    }

    // Selection methods.
    /**
     * Gets the current selection range.
     *
     * @return The current selection range.  This includes start, end, min, and max.
     */
    public Range getSel() {
        return fSel;
    }

    /**
     * Gets the start of the selection.
     *
     * @return The start of the selection.
     */
    public int getSelStart() {
        return fSel.getStart();
    }

    /**
     * Gets the end of the selection.
     *
     * @return The end of the selection.
     */
    public int getSelEnd() {
        return fSel.getEnd();
    }

    /**
     * Gets the lowest value of the selection.
     *
     * @return The lowest value of the selection.
     */
    public int getSelMin() {
        return fSel.getMin();
    }

    /**
     * Gets the highest value of the selection.
     *
     * @return The highest value of the selection.
     */
    public int getSelMax() {
        return fSel.getMax();
    }

    /**
     * Gets whether the selection is empty.
     *
     * @return True if selection is empty, false if not.
     */
    public boolean isSelEmpty() {
        return fSel.isEmpty();
    }

    /**
     * Gets the text within the selection.
     *
     * @return A string containing the selection text.
     */
    public String getSelText() {
        return fText.getText(fSel);
    }

    /**
     * Sets the current selection.
     *
     * @param sel Selection range to set.  The range specified should be within the current model.
     */
    public void setSel(Range sel) {
        setSel(sel.getStart(), sel.getEnd());
    }

    /**
     * Sets the current selection.
     *
     * @param pos Position within model to select.  This value should be within the current model.
     */
    public void setSel(int pos) {
        setSel(pos, pos);
    }

    /**
     * Sets the current selection.
     *
     * @param start Start of selection range.  This value should be within the current model.
     * @param end   End of selection range.  This value should be within the current model.
     */
    public void setSel(int start, int end) {
        // Holds the model's monitor for the whole change, the same lock the caret timer and
        // painting take. The new range is clamped first, so out-of-range arguments never throw: a
        // start of -3 becomes 0, and an end past the text becomes the text length.
        synchronized (fText) {
            Range oldSel, newSel;
            newSel = new Range(start, end);
            clampToModel(newSel);
            start = newSel.getStart();
            end = newSel.getEnd();
            if (start != getSelStart() || end != getSelEnd()) {
                boolean enabled = isCaretEnabled();
                // The caret is turned off while fSel changes, so it is never drawn at a
                // half-updated position. The finally block restores the previous caret state even
                // if a listener throws.
                setCaretEnabled(false);
                try {
                    oldSel = (Range)fSel.clone();
                    fSel.setValues(newSel.getStart(), newSel.getEnd());
                    // From here on newSel holds the old selection and fSel already holds the new
                    // one.
                    newSel = oldSel;

                    Range delta = (Range)newSel.clone();
                    Range intersection = new Range();
                    // The old range is clamped again because the model may have shrunk since that
                    // selection was set.
                    clampToModel(delta);
                    delta.intersect(fSel, intersection);
                    if (intersection.isEmpty()) {
                        repaintRange(delta);
                        repaintRange(fSel);
                    }
                    else {
                        // Only the parts that differ are repainted. Old 10..20 and new 15..30
                        // overlap on 15..20, so only 10..15 and 20..30 are repainted. Disjoint
                        // ranges repaint both whole ranges.
                        int min = Math.min(delta.getMin(), getSelMin());
                        int max = Math.max(delta.getMax(), getSelMax());
                        if (min < intersection.getMin()) {
                            repaintRange(min, intersection.getMin());
                        }
                        if (intersection.getMax() < max) {
                            repaintRange(intersection.getMax(), max);
                        }
                    }

                    // notify text listeners
                    if (isSomeoneListening()) {
                        MWTextViewEvent evt;
                        // During a drag, listeners get "changing" events. The first setSel after
                        // the drag sends one "changed" event from the pre-drag selection
                        // fSelBeforeDrag to the final one, then forgets fSelBeforeDrag.
                        if (fDragging) {
                            evt = MWTextViewEvent.newSelChangingEvent(this, oldSel, fSel);
                        }
                        else if (fSelBeforeDrag == null) {
                            evt = MWTextViewEvent.newSelChangedEvent(this, oldSel, fSel);
                        }
                        else {
                            evt = MWTextViewEvent.newSelChangedEvent(this, fSelBeforeDrag, fSel);
                            fSelBeforeDrag = null;
                        }
                        notifyListeners(evt);
                    }
                }
                finally {
                    setCaretEnabled(enabled);
                }
            }
            else if (fSelBeforeDrag != null && !fDragging) {
                if (isSomeoneListening()) {
                    if (start != fSelBeforeDrag.getStart() || end != fSelBeforeDrag.getEnd()) {
                        notifyListeners(MWTextViewEvent.newSelChangedEvent(this, fSelBeforeDrag, fSel));
                    }
                }
                fSelBeforeDrag = null;
            }
            // Only the model's active view scrolls to follow the active end, so other views of the
            // same model keep their position.
            if (isActiveView()) {
                scrollPosIntoView(end);
            }
        }
    }

    /**
     * Control the sending of selection changed events during a selection drag.
     *
     * @param set true will send SelectionChanged events (default) and
     *            false will send SelectionChanging events.
     */
    public void setSelectionNotification(boolean set) {
        fDragging = !set;
    }

    /**
     * Returns whether selection is visible when not focused.  By default, this is true.
     *
     * @return True if selection is visible when not focused, false if not.
     */
    public boolean isSelVisibleWhenNoFocus() {
        return fSelVisibleWhenNoFocus;
    }

    /**
     * Sets whether the selection is visible when not focused.
     *
     * @param visible New visible condition to use.
     */
    public void setSelVisibleWhenNoFocus(boolean visible) {
        if (visible == fSelVisibleWhenNoFocus) {
            return;
        }
        fSelVisibleWhenNoFocus = visible;
        repaintRange(fSel);
    }

    /**
     * Sets the selection focus override value.  The default value is 0x00.
     *
     * @param override Determines the override state of the selection when
     *                 the MWTextView loses focus.  The selection can be
     *                 drawn active, inactive, or not at all when the MWTextView
     *                 is out of focus.
     */
    public void setSelFocusOverride(int override) {
        // Keeps the SEL_CLICK bit already stored and adds override to it: with SEL_CLICK stored,
        // passing SEL_ACTIVE gives 9.
        fSelFocusOverride = (fSelFocusOverride & SEL_CLICK) + override;
    }

    private boolean shouldDrawSel() {
        // The selection is drawn only when the view is enabled and one of these holds: it is
        // focused, it is set visible without focus while its frame is inactive, or SEL_ACTIVE
        // forces it.
        boolean frameActive = true;
        if (!hasFocus()) {
            frameActive = MWUtils.isParentFrameActive(this);
        }
        if (!(isEnabled() && (hasFocus()
            || (isSelVisibleWhenNoFocus() && !frameActive)
            || (fSelFocusOverride & MWTextView.SEL_ACTIVE) == MWTextView.SEL_ACTIVE))) {
            return false;
        }
        return true;
    }

    private void clampSelToModel() {
        Range sel = (Range)fSel.clone();
        if (clampToModel(sel)) {
            setSel(sel);
        }
    }

    private boolean clampToModel(Range sel) {
        // Clamps each end into 0..length separately and reports whether anything changed. The
        // order of start and end is kept, so a reversed range stays reversed.
        boolean retVal = false;
        int length = fText.length();
        if (sel.getStart() > length) {
            sel.setStart(length);
            retVal = true;
        }
        else if (sel.getStart() < 0) {
            sel.setStart(0);
            retVal = true;
        }
        if (sel.getEnd() > length) {
            sel.setEnd(length);
            retVal = true;
        }
        else if (sel.getEnd() < 0) {
            sel.setEnd(0);
            retVal = true;
        }
        return retVal;
    }

    // Scrolling methods.
    /**
     * Returns the number of lines high the text view is.  This
     * will be one larger than the number of complete lines high
     * the text view is if the text view extends over a partial line.
     *
     * @return The number of lines the text view is high plus one.
     */
    public int numLinesHigh() {
        Dimension textSize = fTextCanvas.getSize();
        if (textSize.height == 0) {
            return 0;
        }
        // Counts a partly visible line too. A 100-pixel canvas with a 15-pixel font gives 99 / 15
        // + 1 = 7, while numCompleteLinesHigh gives 6.
        return (textSize.height - 1) / fText.getFontHeight() + 1;
    }

    /**
     * Gets the number of lines the text view is high in full lines.
     *
     * @return The number of full lines the text view is high.
     */
    public int numCompleteLinesHigh() {
        return fTextCanvas.getSize().height / fText.getFontHeight();
    }

    /**
     * Gets the bottom line of the text view.
     *
     * @return The line number of the bottom line of the text view.
     */
    public int getBottomLine() {
        // Capped at the last model line. getBottomCompleteLine is not capped and can point past
        // the text.
        return Math.min(getTopLine() + numLinesHigh() - 1, fText.getNumLines() - 1);
    }

    /**
     * Gets the bottom complete line of the text view.
     *
     * @return The line number of the bottom complete line of the text view.
     */
    public int getBottomCompleteLine() {
        return getTopLine() + numCompleteLinesHigh() - 1;
    }

    /**
     * Scrolls the text view to put the specified line at the top.
     *
     * @param line Line to scroll to the top of text view.
     */
    public void scrollLineToTop(int line) {
        scrollLineToPercent(line, 0);
    }

    /**
     * Scrolls the text view to put the specified line at the center.
     *
     * @param line Line to scroll to the center of text view.
     */
    public void scrollLineToCenter(int line) {
        scrollLineToPercent(line, 50);
    }

    /**
     * Scrolls the text view to put the specified line at the bottom.
     *
     * @param line Line to scroll to the bottom of text view.
     */
    public void scrollLineToBottom(int line) {
        scrollLineToPercent(line, 100);
    }

    /**
     * Scrolls the text view to put the specified line on the correct
     * percent from the top.  0 percent will put the line at the top, 50
     * percent will put the line in the center, and 100 percent will
     * put the line at the bottom.
     *
     * @param line    Line to scroll to the top of text view.
     * @param percent Percent from the top at which to scroll the line.
     *                This value should be between 0 and 100, inclusive.
     */
    public void scrollLineToPercent(int line, int percent) {
        // The offset is counted in complete lines: with 21 complete lines and 50 percent it is 10,
        // so line 100 goes to top line 90. The result is clamped so the view never scrolls past
        // the last page or above line 0.
        int lineOffset = ((numCompleteLinesHigh() - 1) * percent) / 100;
        if (lineOffset >= 0) {
            setTopLine(Math.max(Math.min(line - lineOffset, fText.getNumLines() -
                numCompleteLinesHigh()), 0));
        }
    }

    /**
     * Scrolls the minimum amount necessary to bring the specified
     * position into view.
     *
     * @param pos Position to bring into view.  This value should be within the current model.
     */
    public void scrollPosIntoView(int pos) {
        // When the canvas has no size yet, or on Unix off the AWT event thread, the position is
        // stored in fDeferredScrollPos and scrolled to at the next paint. Otherwise a line above
        // the view becomes the top line, and a line below becomes the bottom complete line. With
        // 20 complete lines, line 50 gives top line 31.
        Dimension size = fTextCanvas.getSize();
        if (pos > fText.length()) {
            pos = fText.length();
        }
        if (size.width == 0 || size.height == 0 || (PlatformInfo.isUnix() && !MWUtils.isAWTEventQueueThread())) {
            fDeferredScrollPos = pos;
            return;
        }

        fDeferredScrollPos = -1;
        beginDeferUpdates();
        try {
            int line = fText.lineFromPos(pos);
            int newTopLine;
            if (line < getTopLine()) {
                newTopLine = line;
            }
            else {
                int bottomLine = getBottomCompleteLine();
                int fullLines = numCompleteLinesHigh();
                if (line > bottomLine && fullLines >= 1) {
                    newTopLine = line - fullLines + 1;
                }
                else {
                    newTopLine = getTopLine();
                }
            }
            setTopLine(newTopLine);
            if (!fHScrollLock) {
                // Horizontal scrolling overshoots by a quarter of the width. At width 400 and
                // scroll 0, x = 450 scrolls to 0 + 450 - 400 + 100 = 150. At scroll 200, x = -30
                // scrolls to 200 - 130 = 70, and never below 0.
                int x = pixelXFromPos(pos);
                if (x > size.width) {
                    setHScrollAmount(getHScrollAmount() + x - size.width + size.width / 4);
                }
                else if (x < 0) {
                    setHScrollAmount(Math.max(getHScrollAmount() - (-x + size.width / 4), 0));
                }
            }
        }
        finally {
            endDeferUpdates();
        }
    }

    /**
     * Gets the x-pixel coordinate from a valid document position.
     * The character's position in the model must not be multi-byte.
     *
     * @param pos Character position in model to measure.  Must be within current model.
     * @return X-pixel coordinate of the specified model position.
     */
    public int pixelXFromPos(int pos) {
        // Measures from the start of pos's line, expanding tabs from column 0, then subtracts the
        // horizontal scroll. The result is negative when pos is scrolled off to the left.
        synchronized (fText) {
            int lineNum = fText.lineFromPos(pos);
            int posInLine = fText.getLineStart(lineNum);
            // Expand tabs between pos and beginning of its containing line.
            expandTabs(fText.getRawCharBuf(), posInLine, pos, 0, fTabBuf);
            int width = tabBufWidth() - fHScrollAmount;
            return width;
        }
    }

    /**
     * Gets the y-pixel coordinate from a valid line number in the model.
     *
     * @param line Line number in model to measure.  Must be within current model.
     * @return Y-pixel coordinate of the specified line number in the model.
     */
    public int pixelYFromLine(int line) {
        return (line - getTopLine()) * fText.getFontHeight();
    }

    /**
     * Gets the pixel coordinates from a valid document position.  The character's
     * position in the model must not be multi-byte.
     *
     * @param pos Character position in model to measure.  Must be within current model.
     * @return A point containing the x/y pixel coordinates of the specified position.
     */
    public Point pixelFromPos(int pos) {
        int line = fText.lineFromPos(pos);
        return new Point(pixelXFromPos(pos), pixelYFromLine(line));
    }

    /**
     * Gets a document position from pixel coordinates.
     *
     * @param line Line number to include.  This value should be valid for the current model.
     * @param x    X-coordinate of pixel to include.  This value should be within the bounds of the text view.
     * @return Position within document from specified parameters.
     */
    public int posFromPixelX(int line, int x) {
        // Returns the character whose pixel span contains x, or -1 when x is left of the text or
        // past the line's content. Each character is expanded on its own, carrying the column, so
        // tab widths match the rendering.
        synchronized (fText) {
            x += fHScrollAmount;
            if (x >= 0) {
                int posInLine = fText.getLineStart(line);
                int lineEnd = fText.getLineEndNoEOL(line);
                int xLeft = 0, xRight;
                int charLen, colInLine = 0;
                for (int pos = posInLine; pos < lineEnd; pos++) {
                    charLen = 1;
                    // Expand just the character at the current position.
                    expandTabs(fText.getRawCharBuf(), pos, pos + charLen, colInLine, fTabBuf);
                    colInLine += fTabBuf.length();
                    xRight = xLeft + tabBufWidth();
                    if (xLeft <= x && x < xRight) {
                        return pos;
                    }
                    else {
                        xLeft = xRight;
                    }
                }
            }
            return -1;
        }
    }

    /**
     * Gets a line number from a valid y-pixel coordinate.
     *
     * @param y Y-coordinate of pixel to measure.  This value should be within the bounds of the text view.
     * @return Line number in model from specified parameters.
     */
    public int lineFromPixelY(int y) {
        // Integer division truncates toward zero, so with a 15-pixel font, y from -14 to -1 still
        // maps to the top line.
        return y / fText.getFontHeight() + getTopLine();
    }

    /**
     * Gets a document position from valid pixel coordinates.
     *
     * @param pt Point containing x/y pixel coordinates to measure.
     *           These values should be valid for the current model.
     * @return Position within document from specified parameters.
     */
    public int posFromPixel(Point pt) {
        return posFromPixel(pt.x, pt.y);
    }

    /**
     * Returns -1 for points above or below the text.
     */
    private int posFromPixel(int x, int y) {
        int pos = -1;
        int line = lineFromPixelY(y);
        if (line >= 0 && line < fText.getNumLines()) {
            pos = posFromPixelX(line, x);
        }
        return pos;
    }

    /**
     * Selection positions can be from 0 to m.length (inclusive), but a position
     * index doesn't have to be a real character position.  For example,
     * just past the last character in its line is a valid selection position
     * but is usually invalid for character positions.  These methods return
     * selection positions.  Note that these methods can return the value -1,
     * which doesn't indicate a selection position but does specify that position
     * is outside the text view.
     *
     * @param pt Point containing x/y pixel coordinates to measure.  These
     *           values should be valid for the current model.
     * @return Position within document from specified parameters.
     */
    public int selectionPosFromPixel(Point pt) {
        return selectionPosFromPixel(pt.x, pt.y);
    }

    /**
     * Converts from pixel coordinates into selection position coordinates.
     */
    private int selectionPosFromPixel(int x, int y) {
        // Maps a point to the nearest caret position. A point above the text gives 0, and one left
        // of the text gives the line start. Past a line's content it gives the end of the content
        // without the terminator. Below the last line it gives the text length, or for single-line
        // text the end of line 0's content.
        synchronized (fText) {
            int line = lineFromPixelY(y);
            if (line < fText.getNumLines()) {
                if (line < 0) {
                    return 0;
                }

                int posInLine = fText.getLineStart(line);
                if (x + fHScrollAmount < 0) {
                    return posInLine;
                }

                int pos = posFromPixelX(line, x);
                if (pos == -1) {
                    return fText.getLineEndNoEOL(line);
                }

                expandTabs(fText.getRawCharBuf(), posInLine, pos, 0, fTabBuf);
                int leftx = tabBufWidth();
                expandTabs(fText.getRawCharBuf(), pos, pos + 1, fTabBuf.length(), fTabBuf);
                int rightx = tabBufWidth();
                // Rounds to the nearer side of the character: leftx is the width before it and
                // rightx the width of that character alone. With leftx 70 and a character 8 wide,
                // x values above 73 land after the character.
                if (x + fHScrollAmount > leftx + rightx / 2 - 1) {
                    pos += 1;
                }

                return pos;
            }
            else if (fText.getNumLines() != 1) {
                return fText.length();
            }
            else {
                return fText.getLineEndNoEOL(0);
            }
        }
    }

    /**
     * Converts from point coordinates into selection position coordinates.
     * Returns a negative value if the point is outside the selection.
     */
    public int selectionPosFromPoint(Point p) {
        return selectionPosFromPoint(p.x, p.y);
    }

    /**
     * Returns the selection position for a point, negated when it falls outside the selection. 0
     * cannot carry the sign, so callers treat 0 specially. A point in the empty area past a line
     * that maps to selMax counts as outside, unless the selection covers that line's terminator.
     */
    private int selectionPosFromPoint(int x, int y) {
        int posFromPixel = selectionPosFromPixel(x, y);
        int line = lineFromPixelY(y);
        int selMin = getSelMin();
        int selMax = getSelMax();

        if (line >= fText.getNumLines()) {
            line = -1;
        }
        else if (posFromPixel == selMax) {
            int lineEnd = fText.getLineEnd(line);
            int nonTerminatorEnd = lineEnd - fText.getTerminatorLength(line);
            if ((selMin > nonTerminatorEnd || selMax < lineEnd
                || nonTerminatorEnd == lineEnd) && posFromPixel(x, y) == -1) {
                line = -1;
            }
        }

        if (posFromPixel < selMin || posFromPixel > selMax || line < 0) {
            posFromPixel = -posFromPixel;
        }

        return posFromPixel;
    }

    /**
     * Gets the width in pixels of the area specified as a string of characters.
     *
     * @param m   Character array conaining the characters to measure.
     * @param off Start position in the array to measure.
     * @param len Number of characters to measure.
     * @return Width in pixels of the specified characters.
     */
    public int textWidth(char[] m, int off, int len) {
        if (fText.isFontMonospaced() || fText.getFontMetrics() == null) {
            return fText.getFontWidth() * (len - off);
        }
        else {
            return fText.getFontMetrics().charsWidth(m, off, len);
        }
    }

    private int tabBufWidth() {
        return textWidth(fTabBuf.getRawBuf(), 0, fTabBuf.length());
    }

    /**
     * Expands the tabs in the specified line.  The result is returned
     * in the buffer parameter "out".
     *
     * @param m     Character array to expand.
     * @param start Start position in array to expand.
     * @param end   End position in array to expand.
     * @param x     Column of the start position. Used to compute tab sizes.
     * @param out   Buffer to fill with expanded text.
     */
    public void expandTabs(char[] m, int start, int end, int x, CharBuffer out) {
        // Copies chars start..end of m into out, replacing each tab with spaces up to the model's
        // next tab column. x is the column at start, so text after a tab lines up with what
        // precedes it. If nextTabCol(1) is 4, "a\tb" at column 0 becomes "a", three spaces, "b". A
        // reversed range leaves out unchanged.
        if (end - start < 0) {
            return;
        }

        // Expand the tabs, but don't allocate more storage
        // than that required for the max case.
        out.setSize((end - start) * getSpacesPerTab(), false);
        int out_length = 0;
        for (int p = start; p < end; p++) {
            if (m[p] == '\t') {
                int ncol = nextTabCol(x + out_length);
                int nspc = ncol - (x + out_length);
                for (int i = 0; i < nspc; i++) {
                    out.setAt(out_length + i, ' ');
                }
                out_length += nspc;
            }
            else {
                out.setAt(out_length, m[p]);
                out_length++;
            }
        }

        // Truncate the array to the correct size.
        out.setSize(out_length, false);
    }

    private int nextTabCol(int col) {
        return fText.nextTabCol(col);
    }

    private int getSpacesPerTab() {
        return fText.getSpacesPerTab();
    }

    private void setSpacesPerTab(int newSpacesPerTab) {
        fText.setSpacesPerTab(newSpacesPerTab);
    }

    /**
     * The beginDeferUpdates & endDeferUpdate methods are used to
     * lock the View to the current state of the screen.
     * No visual changes occur to the View until the last endDeferUpdates.
     * Although the screen is not updated, all changes to buffers are
     * still reflected in the state.
     */
    public void beginDeferUpdates() {
        // Calls nest. Every beginDeferUpdates must be matched by one endDeferUpdates, normally in
        // a finally block, or the view stops repainting.
        fDeferUpdatesCounter++;
    }

    /**
     * Ends the block of updates seen from starting with beginDeferUpdates.
     */
    public void endDeferUpdates() {
        // An unbalanced call throws when assertions are enabled and otherwise resets the counter
        // to zero. When the outermost call ends with something queued, a lines or canvas state
        // repaints only the text canvas. REPAINT_ALL repaints the whole view, including the gutter
        // and scrollbars.
        if (fDeferUpdatesCounter <= 0) {
            if (Assert.isEnabled()) {
                throw new IllegalStateException(
                    "WARNING: endDeferUpdates: unbalanced call");
            }
            else {
                fDeferUpdatesCounter = 0;
            }
        }
        else {
            fDeferUpdatesCounter--;
        }
        if (fDeferUpdatesCounter == 0 && fRepaintState != REPAINT_NONE) {
            if (fRepaintState == REPAINT_LINES || fRepaintState == REPAINT_CANVAS) {
                fTextCanvas.repaint();
            }
            else {
                repaint();
            }
        }
    }

    /**
     * Returns whether selected, custom-colored text is drawn in the highlight text color.
     */
    public boolean isBlackHighlight() {
        return fBlackHighlight;
    }

    /**
     * Sets whether selected, custom-colored text is drawn in the highlight text color.
     *
     * @param blackHighlight the new setting.
     */
    public void setBlackHighlight(boolean blackHighlight) {
        fBlackHighlight = blackHighlight;
    }

    /**
     * Sets the color mode for the View.
     *
     * @param colorMode Mode to set.  Valid values are: TEXT_COLORS, WINDOW_COLORS, and CUSTOM_COLORS.
     */
    public void setColorMode(int colorMode) {
        if (colorMode < TEXT_COLORS || colorMode > CUSTOM_COLORS || colorMode == fColorMode) {
            return;
        }
        fColorMode = colorMode;
        updateBackground();
    }

    private boolean isSelectionActive() {
        // An unfocused selection looks inactive only when it stays visible without focus and its
        // frame is inactive. On Unix the frame is always treated as active.
        boolean frameActive = true;
        if (!hasFocus() && !PlatformInfo.isUnix()) {
            frameActive = MWUtils.isParentFrameActive(this);
        }
        if (!hasFocus() && isSelVisibleWhenNoFocus() && !frameActive) {
            return false;
        }
        return true;
    }

    /**
     * Gets the highlight background color.
     *
     * @return Highlight background color.
     */
    protected Color getHighlightBackgroundColor() {
        return Decorations.getColor(Decorations.SELECTION, isSelectionActive());
    }

    /**
     * Gets the highlight text color.
     *
     * @return Highlight text color.
     */
    protected Color getHighlightTextColor() {
        return Decorations.getColor(Decorations.SELECTED_TEXT, isSelectionActive());
    }

    /**
     * Gets the background color used by the text.
     *
     * @return Background color used by the text.
     */
    protected Color getTextBackgroundColor() {
        final Color retColor;
        if (fColorMode == TEXT_COLORS) {
            retColor = getPlatformColor(12);
        }
        else if (fColorMode == WINDOW_COLORS) {
            retColor = getPlatformColor(0);
        }
        else {
            retColor = getBackground();
        }
        return retColor;
    }

    /**
     * Gets the text color.
     *
     * @return Text color.
     */
    protected Color getTextColor() {
        final Color retColor;
        if (fColorMode == TEXT_COLORS) {
            retColor = getPlatformColor(13);
        }
        else if (fColorMode == WINDOW_COLORS) {
            retColor = getPlatformColor(11);
        }
        else {
            retColor = getForeground();
        }
        return retColor;
    }

    private void repaintRange(Range range) {
        repaintRange(range.getStart(), range.getEnd());
    }

    private void repaintRange(int start, int end) {
        int s = fText.lineFromPos(start), e = fText.lineFromPos(end);
        repaintLines(Math.min(s, e), Math.max(s, e));
    }

    /**
     * Repaint requests merge. The first request records its lines, and later ones widen the range
     * to cover both, so lines 3..4 then 10..10 give 3..10. A queued full or canvas repaint already
     * covers any lines.
     */
    private void repaintLines(int firstLine, int lastLine) {
        switch (fRepaintState) {
        case REPAINT_NONE:
            fLinesToRepaint.setValues(firstLine, lastLine);
            fRepaintState = REPAINT_LINES;
            break;
        case REPAINT_LINES:
            fLinesToRepaint.union(firstLine, lastLine, fLinesToRepaint);
            break;
        default:  // REPAINT_ALL or REPAINT_CANVAS
            break;
        }
        repaintIfNotDeferred(false);
    }

    /**
     * Repaints the caret only if its line and x are on screen. With nothing queued and no
     * deferral, only the one-pixel caret column is repainted, shifted right by the gutter width
     * because this repaint is in the view's coordinates. Otherwise the caret's line is queued.
     */
    private void repaintCaret(int pos) {
        int line = fText.lineFromPos(pos);
        if (line < getTopLine() || line > getBottomLine()) {
            return;
        }
        int x = pixelXFromPos(pos);
        if (x >= 0 && x <= fTextCanvas.getSize().width) {
            if (fRepaintState == REPAINT_NONE) {
                fLinesToRepaint.setValues(line, line);
                fRepaintState = REPAINT_LINES;
                if (fDeferUpdatesCounter == 0 && !fRepaintPending) {
                    Point location = pixelFromPos(pos);
                    repaint(fGutter.getWidth() + location.x, location.y, 1, fText.getFontHeight());
                }
            }
            else {
                repaintLines(line, line);
            }
        }
    }

    private void repaintAll() {
        fRepaintState = REPAINT_ALL;
        repaintIfNotDeferred();
    }

    private void repaintCanvas() {
        fRepaintState = REPAINT_CANVAS;
        repaintIfNotDeferred(false);
    }

    private void repaintIfNotDeferred() {
        repaintIfNotDeferred(true);
    }

    /**
     * fRepaintPending keeps at most one repaint scheduled until TextCanvas.paint runs. Requests
     * made while updates are deferred are only queued.
     */
    private void repaintIfNotDeferred(boolean updateContainer) {
        if (fDeferUpdatesCounter == 0 && !fRepaintPending) {
            fRepaintPending = true;
            if (updateContainer) {
                repaint();
            }
            else {
                fTextCanvas.repaint();
            }
        }
    }

    /**
     * Paints the text view.
     *
     * @param graphics Graphics context to paint in.
     */
    public void paint(Graphics graphics) {
        /* Neater corners when both scrollbars showing */
        if (fVScroll != null && fVScroll.isShowing() &&
            fHScroll != null && fHScroll.isShowing()) {
            Rectangle vb = fVScroll.getBounds();
            Rectangle hb = fHScroll.getBounds();
            graphics.setColor(Decorations.getColor(Decorations.CONTROL));
            graphics.fillRect(vb.x, hb.y, vb.width, hb.height);
        }

        super.paint(graphics);
    }

    /**
     * Running x and column for the line being drawn; reset at the start of each line.
     */
    private static class RunInfo {
        public int startX;
        public int startCol;

        public RunInfo() {
            init();
        }

        public void init() {
            startX = 0;
            startCol = 0;
        }
    }

    /**
     * Draws one line at y = 0 of the given Graphics: the unselected and selected parts, the
     * highlight past the line end, then the caret. r..s is the selected part of the line's
     * content, not counting the terminator.
     */
    private void renderLine(Graphics graphics, int line) {
        int lineStart = fText.getLineStart(line);
        int lineEnd = fText.getLineEnd(line);
        int lineEndNoEOL = lineEnd - fText.getTerminatorLength(line);
        int selectionStart = getSelMin();
        int selectionEnd = getSelMax();
        int r = Math.max(lineStart, selectionStart);
        int s = Math.min(lineEndNoEOL, selectionEnd);

        // Draw the actual text.
        fRunInfo.init();
        // Lines get no selection highlight when shouldDrawSel is false, even though the selection
        // still exists.
        if (r < s && shouldDrawSel()) {
            if (lineStart < r) {
                drawExpandedChars(graphics, lineStart, r, false);
            }
            drawExpandedChars(graphics, r, s, true);
            if (s < lineEndNoEOL) {
                drawExpandedChars(graphics, s, lineEndNoEOL, false);
            }
        }
        else {
            drawExpandedChars(graphics, lineStart, lineEndNoEOL, false);
        }

        // Update the maximum line width and update scrollbars if
        // we have scrolled to a new maximum.
        if (fMaxLineWidth < fRunInfo.startX) {
            fMaxLineWidth = fRunInfo.startX;
            updateScrollbars();
        }

        // If the selection spills over the end of line, fill in the remaining space.
        if (selectionStart <= lineEndNoEOL && selectionEnd >= lineEnd
            && lineEndNoEOL != lineEnd && shouldDrawSel()) {
            int width = fTextCanvas.getSize().width - (fRunInfo.startX - fHScrollAmount) + 1;
            if (width > 0) {
                graphics.setColor(getHighlightBackgroundColor());
                graphics.fillRect(fRunInfo.startX - fHScrollAmount, 0, width, fText.getFontHeight());
            }
        }

        // Are we drawing the caret?
        if (lineStart <= getSelEnd() && getSelEnd() <= lineEndNoEOL
            && shouldDrawCaret() && (fCaretOn || (getSelEnd() != getSelStart()
                && getSelEnd() == getSelMin()))) {
            // Draw the caret at the right place if we drew the caret.
            drawCaret(graphics, pixelXFromPos(getSelEnd()), 0);
        }
        else if (fDragInProgress && lineStart <= fDragPos && fDragPos <= lineEndNoEOL) {
            // Draw the drag caret at the right place.
            drawCaret(graphics, pixelXFromPos(fDragPos), 0);
        }
    }

    /**
     * Draws pos..end run by run, advancing fRunInfo's x and column so tab stops continue across
     * style runs and across calls on the same line. Backgrounds are filled before the text is
     * drawn over them.
     */
    private void drawExpandedChars(Graphics graphics, int pos, int end, boolean selected) {
        if (pos == end) {
            return;
        }
        MWTextModel.StyleRun style = new MWTextModel.StyleRun();
        int retPos = pos;
        int n = fText.numRuns();
        int run = fText.runIndexFromPos(retPos);
        while (run < n - 1) {
            fText.getStyleRunAt(run, style);
            if (style.getStart() >= end) {
                break;
            }

            int start = Math.max(style.getStart(), pos);
            int stop = Math.min(style.getEnd(), end);
            expandTabs(fText.getRawCharBuf(), start, stop, fRunInfo.startCol, fTabBuf);

            int width = tabBufWidth();
            int length = fTabBuf.length();

            // Fill backgrounds.
            if (selected) {
                graphics.setColor(getHighlightBackgroundColor());
                graphics.fillRect(fRunInfo.startX - fHScrollAmount, 0, width, fText.getFontHeight());
            }
            else if (style.getStyle().getBackground() != null) {
                graphics.setColor(style.getStyle().getBackground());
                graphics.fillRect(fRunInfo.startX - fHScrollAmount, 0, width, fText.getFontHeight());
            }

            // Draw the string.
            Color textColor;
            // Auto-colored runs use the highlight, dimmed or normal text color. Other runs keep
            // their own foreground unless selected with black highlighting on, or selected while
            // the selection is inactive; those use the highlight text color.
            if (style.getStyle().isAutoColor()) {
                if (selected) {
                    textColor = getHighlightTextColor();
                }
                else if (!isEnabled() && fDimFGWhenDisabled) {
                    textColor = getPlatformColor(14);
                }
                else {
                    textColor = getTextColor();
                }
            }
            else if (selected && fBlackHighlight) {
                textColor = getHighlightTextColor();
            }
            else if (selected && !isSelectionActive()) {
                textColor = getHighlightTextColor();
            }
            else {
                textColor = style.getStyle().getForeground();
                if (textColor == null) {
                    textColor = getTextColor();
                }
            }
            graphics.setColor(textColor);
            graphics.drawChars(fTabBuf.getRawBuf(), 0, length, fRunInfo.startX - fHScrollAmount, fText.getFontBaseline());

            // draw strikethrough and underline
            int style2 = style.getStyle().getStyle();
            // Style bit 4 draws a line through the middle; with a 15-pixel font, y is (16 >> 1) +
            // 1 = 9. Bit 8 draws a line one pixel below the baseline.
            if ((style2 & 4) != 0) {
                int x = fRunInfo.startX - fHScrollAmount;
                int y = ((fText.getFontHeight() + 1) >> 1) + 1;
                graphics.drawLine(x, y, x + width, y);
            }
            if ((style2 & 8) != 0) {
                int x = fRunInfo.startX - fHScrollAmount;
                int y = fText.getFontBaseline() + 1;
                graphics.drawLine(x, y, x + width, y);
            }

            // Keep track of where we are.
            fRunInfo.startCol += length;
            fRunInfo.startX += width;
            run++;
        }
    }

    private void drawCaret(Graphics graphics) {
        Point here = pixelFromPos(getSelEnd());
        drawCaret(graphics, here.x, here.y);
    }

    /**
     * Draw the caret.
     */
    private void drawCaret(Graphics graphics, int x, int y) {
        // Drawing in the background color erases the caret. While fDragPos is set, the drag caret
        // is always drawn in the text color.
        if (!fCaretOn && fDragPos == -1) {
            graphics.setColor(getBackground());
        }
        else {
            graphics.setColor(getTextColor());
        }
        graphics.drawLine(x, y, x, y + fText.getFontHeight() - 1);
    }

    /**
     * Brings the scrollbar ranges in line with the canvas size and the content. With 100 model
     * lines and 20 visible, the vertical maximum is 80. setTopLine and setHScrollAmount call back
     * here, but the second pass finds the values equal and changes nothing. When no scrolling is
     * possible, the value is forced to 0.
     */
    private void updateScrollbars() {
        if (fVScrollStyle == SCROLLBAR_ALWAYS) {
            int lines = numCompleteLinesHigh();
            if (lines < 0) {
                return;    /* We're too small */
            }
            int maximum = Math.max(0, fText.getNumLines() - lines);
            if (fVScroll.getVisibleAmount() != lines ||
                fVScroll.getMaximum() != maximum ||
                fVScroll.getValue() != getTopLine()) {
                int value = maximum > 0 ? getTopLine() : 0;
                fVScroll.setValues(value, lines, 0, maximum);
                fVScroll.setBlockIncrement(Math.max(1, lines - 1));
                setTopLine(value);
            }
        }
        if (fHScrollStyle == SCROLLBAR_ALWAYS) {
            int width = fTextCanvas.getSize().width;
            if (width < 0) {
                return;    /* We're too small */
            }
            // The horizontal range follows fMaxLineWidth, which grows only as long lines are
            // painted, so the range widens as wide text comes into view.
            int maximum = Math.max(0, fMaxLineWidth - width);
            if (fHScroll.getVisibleAmount() != width ||
                fHScroll.getMaximum() != maximum ||
                fHScroll.getValue() != fHScrollAmount) {
                int value = maximum > 0 ? fHScrollAmount : 0;
                fHScroll.setValues(value, width, 0, maximum);
                fHScroll.setBlockIncrement(Math.max(1, width - 1));
                setHScrollAmount(value);
            }
        }
    }

    /**
     * Fetches a Color from the Decorations class.
     *
     * @param id id of the desired color.
     * @return A Color object for the desired color id.
     */
    private Color getPlatformColor(int id) {
        return Decorations.getColor(id);
    }

    /**
     * Updates the view's background.
     */
    synchronized protected void updateBackground() {
        if ((!fText.isEditable() && fDimBGWhenNotEditable) || (!isEnabled() && fDimBGWhenDisabled)) {
            setBackground(getPlatformColor(6));
        }
        else {
            setBackground(getTextBackgroundColor());
        }
    }

    /**
     * The caret timer is one static Timer shared by all views. Only the view recorded in
     * sCaretTimerOwner may hold, reset or stop it, so a view that lost ownership cannot disturb
     * the current owner.
     */
    private void caretTimerHold() {
        synchronized (fText) {
            if (sCaretTimerOwner == this) {
                sCaretTimer.hold();
            }
        }
    }

    private void caretTimerReset() {
        synchronized (fText) {
            if (sCaretTimerOwner == this) {
                sCaretTimer.reset();
            }
        }
    }

    /**
     * Releasing ownership leaves the timer running with no listener. CaretTimerEventHandler slows
     * it to CARET_HOLD_DELAY once sCaretTimerIdle, 10 seconds from now, has passed. When
     * PlatformInfo.isBlackdownVM() is true the idle time is Long.MAX_VALUE, so the timer is never
     * slowed.
     */
    private void caretTimerStop() {
        synchronized (fText) {
            if (sCaretTimerOwner == this) {
                sCaretTimerOwner = null;
                sCaretTimerListener = null;
                if (PlatformInfo.isBlackdownVM()) {
                    sCaretTimerIdle = Long.MAX_VALUE;
                }
                else {
                    sCaretTimerIdle = System.currentTimeMillis() + 10000;
                }
            }
        }
    }

    /**
     * Creates the shared timer on first use; otherwise wakes it or resets it. A timer slowed to
     * CARET_HOLD_DELAY is set back to the blink delay and interrupted rather than left to wait out
     * the long delay. Taking ownership routes the ticks to this view's fCaretTimerListener.
     */
    private void caretTimerStart() {
        synchronized (fText) {
            if (sCaretTimer == null) {
                sCaretTimer = new Timer(CARET_BLINK_DELAY, new CaretTimerEventHandler(), "MWTextView caret");
                sCaretTimer.start();
            }
            else {
                // If we're just waking up.
                if (sCaretTimer.getDelay() == CARET_HOLD_DELAY) {
                    sCaretTimer.setDelay(CARET_BLINK_DELAY);
                    sCaretTimer.interrupt();
                }
                else {
                    sCaretTimer.reset();
                }
            }
            sCaretTimerOwner = this;
            sCaretTimerListener = fCaretTimerListener;
        }
    }

    protected boolean isCaretEnabled() {
        return fCaretEnabled;
    }

    /**
     * Sets whether the caret is visible.
     *
     * @param enabled the flag indicating whether the caret is visible.
     */
    public void setCaretEnabled(boolean enabled) {
        if (enabled == fCaretEnabled) {
            return;
        }

        fCaretEnabled = enabled;
        updateCaret();
    }

    /**
     * Turns the caret and the caret timer on or off as needed.
     */
    protected void updateCaret() {
        // fLastShouldDrawCaret makes repeat calls cheap and keeps the timer from restarting when
        // nothing changed. When the caret should not show, a focused, enabled view only holds the
        // timer and keeps ownership; an unfocused or disabled view releases it.
        boolean drawCaret = shouldDrawCaret();
        // Short circuit if we don't need to set it.
        if (fLastShouldDrawCaret == drawCaret) {
            return;
        }
        fLastShouldDrawCaret = drawCaret;
        if (drawCaret) {
            setCaretOn(true);
            caretTimerStart();
            return;
        }

        if (fHasFocus && fEnabled) {
            caretTimerHold();
        }
        else {
            caretTimerStop();
        }
        setCaretOn(false);
    }

    private boolean shouldDrawCaret() {
        // In appearance 0 the caret shows only for an empty selection. Otherwise it shows whenever
        // the model is editable, even with text selected. An incoming drag always hides it.
        if (PlatformInfo.getAppearance() == 0) {
            if (fHasFocus && fEnabled && fCaretEnabled &&
                getSelStart() == getSelEnd() && !fDragInProgress) {
                return true;
            }
        }
        else {
            if (fHasFocus && fEnabled && fCaretEnabled &&
                fText.isEditable() && !fDragInProgress) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the caret is on.
     *
     * @return true, if the caret is on and false if not.
     */
    protected boolean isCaretOn() {
        return fCaretOn;
    }

    /**
     * Sets if the caret is on.
     *
     * @param caretOn The caretOn to set.
     */
    private void setCaretOn(boolean caretOn) {
        synchronized (fText) {
            // Short circuit if we are not changing the state of the caret.
            if (caretOn == fCaretOn) {
                return;
            }
            fCaretOn = caretOn;
            // Repaint caret if changed to on or if changed to off.
            repaintCaret(Math.min(getSelEnd(), fText.length()));
        }
    }

    /**
     * Allows for sending Events to underlying text canvas that we are not consuming.
     *
     * @param e dispatch event to underlying text canvas
     */
    public void dispatchTextComponentEvent(AWTEvent e) {
        fTextCanvas.dispatchEvent(e);
    }

    /**
     * Adds the specified focus listener to receive focus events
     * from the underlying text canvas.
     *
     * @param listener the focus listener.
     */
    public void addFocusListener(FocusListener listener) {
        Assert.assert_(listener != null);
        fTextCanvas.addFocusListener(listener);
    }

    /**
     * Removes the specified focus listener so that it
     * no longer receives focus events from the underlying text canvas.
     *
     * @param listener the focus listener
     */
    public void removeFocusListener(FocusListener listener) {
        Assert.assert_(listener != null);
        fTextCanvas.removeFocusListener(listener);
    }

    /**
     * Adds the specified key listener to receive key events
     * from the underlying text canvas.
     *
     * @param listener the key listener.
     */
    public void addKeyListener(KeyListener listener) {
        Assert.assert_(listener != null);
        fTextCanvas.addKeyListener(listener);
    }

    /**
     * Removes the specified key listener so that it
     * no longer receives key events from the underlying text canvas.
     *
     * @param listener the key listener
     */
    public void removeKeyListener(KeyListener listener) {
        Assert.assert_(listener != null);
        fTextCanvas.removeKeyListener(listener);
    }

    /**
     * Adds the specified mouse listener to receive mouse events
     * from the underlying text canvas.
     *
     * @param listener the mouse listener.
     */
    public void addMouseListener(MouseListener listener) {
        Assert.assert_(listener != null);
        fTextCanvas.addMouseListener(listener);
    }

    /**
     * Removes the specified mouse listener so that it
     * no longer receives mouse events from the underlying text canvas.
     *
     * @param listener the mouse listener
     */
    public void removeMouseListener(MouseListener listener) {
        Assert.assert_(listener != null);
        fTextCanvas.removeMouseListener(listener);

    }

    /**
     * Adds the specified mouse motion listener to receive mouse motion
     * events from the underlying text canvas.
     *
     * @param listener the mouse motion listener
     */
    public void addMouseMotionListener(MouseMotionListener listener) {
        Assert.assert_(listener != null);
        fTextCanvas.addMouseMotionListener(listener);
    }

    /**
     * Removes the specified mouse motion listener so that it
     * no longer receives mouse events from the underlying text canvas.
     *
     * @param listener the mouse motion listener
     */
    public void removeMouseMotionListener(MouseMotionListener listener) {
        Assert.assert_(listener != null);
        fTextCanvas.removeMouseMotionListener(listener);

    }

    /**
     * Registers <code>MWTextViewListener</code>,
     * which is notified of selection, top line and
     * horizontal scroll changes.
     *
     * @param listener the text listener
     */
    public synchronized void addTextViewListener(MWTextViewListener listener) {
        Assert.assert_(listener != null);
        fListeners.addElement(listener);
    }

    /**
     * UnRegisters <code>MWTextViewListener</code>.
     *
     * @param listener the text listener
     * @return true, if the listener was previously registered
     * @see #addTextViewListener
     */
    public synchronized boolean removeTextViewListener(MWTextViewListener listener) {
        Assert.assert_(listener != null);
        return fListeners.removeElement(listener);
    }

    private boolean isSomeoneListening() {
        if (fListeners.isEmpty()) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Notifies registered listeners.
     */
    private synchronized void notifyListeners(MWTextViewEvent event) {
        // Event ids 1 to 4 go to selectionChanging, selectionChanged, topLineChanged and
        // hScrollAmountChanged; other ids are ignored. Runs holding this view's monitor.
        Enumeration e = fListeners.elements();
        while (e.hasMoreElements()) {
            MWTextViewListener listener = (MWTextViewListener)e.nextElement();
            switch (event.getID()) {
            case 1:
                listener.selectionChanging(event);
                break;
            case 2:
                listener.selectionChanged(event);
                break;
            case 3:
                listener.topLineChanged(event);
                break;
            case 4:
                listener.hScrollAmountChanged(event);
                break;
            }
        }
    }

    /**
     * Extends the selection.
     *
     * @param pos End of selection.  This value should be a valid position in the current model.
     */
    public void extendSelection(int pos) {
        setSel(getSelStart(), pos);
    }

    /**
     * Moves the caret left one character.
     */
    public void charLeft() {
        // Pick an endpoint.
        int pos;
        // With a selection, the caret collapses to its left edge without moving further. prevPos
        // returns -1 at the buffer start, which beeps.
        if (isSelEmpty()) {
            pos = fText.prevPos(getSelStart());
        }
        else {
            pos = getSelMin();
        }

        // Invalid?
        if (pos == -1) {
            borderBeep();
            return;
        }

        // Select new position.
        setGoalColFromPos(pos);
        setSel(pos);
    }

    /**
     * Extend the selection left one character.
     */
    public void charLeftExtend() {
        int pos = fText.prevPos(getSelEnd());
        if (pos == -1) {
            borderBeep();
            return;
        }
        setGoalColFromPos(pos);
        extendSelection(pos);
    }

    /**
     * Deletes the character to the left.
     */
    public void charLeftDelete() {
        try {
            // If we have a selection, we don't have to extend it first.
            if (isSelEmpty()) {
                fText.startCommand("Typing");
                int pos = fText.prevPos(getSelEnd());
                if (pos == -1) {
                    borderBeep();
                }
                else {
                    fText.delete(getSelStart(), pos);
                }
            }
            else {
                fText.startCommand("Delete");
                fText.delete(fSel);
            }
        }
        finally {
            fText.endCommand();
        }
    }

    /**
     * Moves the caret right one character.
     */
    public void charRight() {
        // Pick an endpoint.
        int pos;
        if (isSelEmpty()) {
            pos = fText.nextPos(getSelStart());
        }
        else {
            pos = getSelMax();
        }

        // Invalid?
        if (pos == -1) {
            borderBeep();
            return;
        }

        // Select new position.
        setGoalColFromPos(pos);
        setSel(pos);
    }

    /**
     * Extends the selection right one character.
     */
    public void charRightExtend() {
        int pos;

        pos = fText.nextPos(getSelEnd());
        if (pos == -1) {
            borderBeep();
            return;
        }
        setGoalColFromPos(pos);

        extendSelection(pos);
    }

    /**
     * Deletes the character to the right.
     */
    public void charRightDelete() {
        // If we have a selection, we don't have to extend it first.
        fText.startCommand("Delete");
        try {
            if (isSelEmpty()) {
                int pos = fText.nextPos(getSelEnd());
                if (pos == -1) {
                    borderBeep();
                }
                else {
                    fText.delete(getSelStart(), pos);
                }
            }
            else {
                fText.delete(fSel);
            }
        }
        finally {
            fText.endCommand();
        }
    }

    /**
     * Moves the caret left one word.
     */
    public void wordLeft() {
        wordLeftHelper(getSelMin());
    }

    /**
     * Extends the selection left one word.
     */
    public void wordLeftExtend() {
        // wordLeftHelper moves a collapsed caret from the active end; restoring the old start
        // turns that move into an extension.
        int start = getSelStart();
        wordLeftHelper(getSelEnd());
        setSel(start, getSelEnd());
    }

    private void wordLeftHelper(int pos) {
        // At position 0 there is nothing to the left, so it only beeps.
        if (pos == 0) {
            borderBeep();
        }
        else {
            // The pos may be at the start of a word, so underscores
            // and letters will match, but all word-breaks will not.
            int newPos = findWordStartLeft(pos);
            // If the pos is where we started, keep searching left.
            if (newPos == pos) {
                newPos = findWordStartLeft(pos - 1);
            }
            setGoalColFromPos(newPos);
            setSel(newPos);
        }
    }

    /**
     * Returns the start of the word to the left index.
     *
     * @param pos to search from.
     * @return pos of the word to the left.
     */
    protected int findWordStartLeft(int pos) {
        // Returns the nearest word start at or left of pos, or 0. In "foo bar", pos 7 gives 4. Pos
        // 4 gives 4 itself, which is why wordLeftHelper retries from pos - 1 and gets 0.
        int lastBreak;
        if (pos == fText.length()) {
            lastBreak = 1;
        }
        else {
            lastBreak = isWordBreakChar(fText.charAt(pos)) ? 1 : 0;
        }
        for (; pos > 0; pos--) {
            char ch = fText.charAt(pos - 1);
            int thisBreak = isWordBreakChar(ch) ? 1 : 0;
            if (thisBreak != 0 && lastBreak == 0) {
                return pos;
            }
            else {
                lastBreak = thisBreak;
            }
        }
        return 0;
    }

    /**
     * Moves the caret right one word.
     */
    public void wordRight() {
        int newPos = wordRightHelper(getSelMax(), false);
        if (newPos != -1) {
            setGoalColFromPos(newPos);
            setSel(newPos);
        }
    }

    /**
     * Extends the selection right one word.
     */
    public void wordRightExtend() {
        int newPos = wordRightHelper(getSelEnd(), false);
        if (newPos != -1) {
            setGoalColFromPos(newPos);
            setSel(getSelStart(), newPos);
        }
    }

    /**
     * Deletes the word to the right.
     */
    public void wordRightDelete() {
        int newPos = wordRightHelper(getSelEnd(), false);
        if (newPos != -1) {
            // If we have a selection we don't have to extend first.
            fText.startCommand("Delete Word");
            try {
                fText.delete(getSelStart(), newPos);
            }
            finally {
                fText.endCommand();
            }
        }
    }

    /**
     * Moves the caret right one word in EMACS style.
     */
    public void wordRightEmacs() {
        int newPos = wordRightHelper(getSelMax(), true);
        if (newPos != -1) {
            setGoalColFromPos(newPos);
            setSel(newPos);
        }
    }

    /**
     * Extends the selection right one word in EMACS style.
     */
    public void wordRightExtendEmacs() {
        int newPos = wordRightHelper(getSelEnd(), true);
        if (newPos != -1) {
            setGoalColFromPos(newPos);
            setSel(getSelStart(), newPos);
        }
    }

    private int wordRightHelper(int pos, boolean forEmacs) {
        // At the text end there is nowhere to go: beeps and returns -1.
        if (pos == fText.length()) {
            borderBeep();
            return -1;
        }
        // If the search doesn't move, search again from the next position.
        int newPos;
        if (forEmacs) {
            newPos = findWordEndRight(pos);
            if (newPos == pos) {
                newPos = findWordEndRight(pos + 1);
            }
        }
        else {
            newPos = findWordStartRight(pos);
            if (newPos == pos) {
                newPos = findWordStartRight(pos + 1);
            }
        }
        return newPos;
    }

    /**
     * Returns the end of the word to the right index for EMACS.
     *
     * @param pos to search from.
     * @return pos of the word to the right.
     */
    protected int findWordEndRight(int pos) {
        // Returns the first word end at or right of pos, or the text length. In "foo bar", pos 0
        // gives 3. Pos 3 gives 3 itself, so the retry from 4 gives 7.
        int lastBreak;
        if (pos == 0) {
            lastBreak = 1;
        }
        else {
            lastBreak = isWordBreakChar(fText.charAt(pos - 1)) ? 1 : 0;
        }

        int retPos = pos, n = fText.length();
        while (retPos < n) {
            char ch = fText.charAt(retPos);
            int thisBreak = isWordBreakChar(ch) ? 1 : 0;
            if (lastBreak == 0 && thisBreak != 0) {
                break;
            }
            else {
                lastBreak = thisBreak;
            }
            retPos++;
        }

        pos = retPos;
        return pos;
    }

    /**
     * Returns the start of the word to the right index.
     *
     * @param pos to search from.
     * @return pos of the word to the right.
     */
    protected int findWordStartRight(int pos) {
        // Returns the next word start at or right of pos, or the text length. In "foo bar", pos 0
        // gives 0 itself, so wordRightHelper retries from 1 and gets 4.
        int lastBreak;
        if (pos == 0) {
            lastBreak = 1;
        }
        else {
            lastBreak = isWordBreakChar(fText.charAt(pos - 1)) ? 1 : 0;
        }

        int retPos = pos, n = fText.length();
        while (retPos < n) {
            char ch = fText.charAt(retPos);
            int thisBreak = isWordBreakChar(ch) ? 1 : 0;
            if (lastBreak != 0 && thisBreak == 0) {
                break;
            }
            else {
                lastBreak = thisBreak;
            }
            retPos++;
        }

        pos = retPos;
        return pos;
    }

    /**
     * Moves the caret up one line.
     */
    public void lineUp() {
        int newPos = lineUpHelper(false);
        if (newPos != -1) {
            setSel(newPos);
        }
    }

    /**
     * Extends the selection up one line.
     */
    public void lineUpExtend() {
        int newPos = lineUpHelper(true);
        if (newPos != -1) {
            setSel(getSelStart(), newPos);
        }
    }

    /**
     * @return Returns -1 if there is an error and the new pos otherwise.
     */
    protected int lineUpHelper(boolean extend) {
        // Moving up from the first line beeps. When extending, it goes to the buffer start
        // instead, unless already there. The column is the goal column capped by the target line's
        // length, so a goal of 12 on a 5-character line lands at column 5.
        int line = fText.lineFromPos(getSelEnd());
        if (line == 0) {
            int newPos = -1;
            if (!extend || getSelEnd() == 0) {
                borderBeep();
            }
            else {
                newPos = 0;  // Go to the buffer start.
            }
            return newPos;
        }
        else {
            // Preserve the goal column while going up.
            int col = Math.min(fText.getLineLengthNoEOL(line - 1), getGoalCol());
            return fText.getLineStart(line - 1) + col;
        }
    }

    /**
     * Moves the caret down one line.
     */
    public void lineDown() {
        int newPos = lineDownHelper(false);
        if (newPos != -1) {
            setSel(newPos);
        }
    }

    /**
     * Extends the selection down one line.
     */
    public void lineDownExtend() {
        int newPos = lineDownHelper(true);
        if (newPos != -1) {
            setSel(getSelStart(), newPos);
        }
    }

    /**
     * Mirror of lineUpHelper at the last line; extending goes to the buffer end.
     */
    protected int lineDownHelper(boolean extend) {
        int line = fText.lineFromPos(getSelEnd());
        if (line == fText.getNumLines() - 1) {
            int newPos = -1;
            if (!extend || getSelEnd() == fText.length()) {
                borderBeep();
            }
            else {
                newPos = fText.length();  // Go to the buffer end.
            }
            return newPos;
        }
        else {
            // Preserve the goal column while going down.
            int col = Math.min(fText.getLineLengthNoEOL(line + 1), getGoalCol());
            return fText.getLineStart(line + 1) + col;
        }
    }

    /**
     * Moves the caret to the start of the line.
     */
    public void lineStart() {
        int pos = getSelStart();
        setSel(lineStartHelper(pos));
    }

    /**
     * Extends the current selection to the start of the line.
     */
    public void lineStartExtend() {
        int pos = getSelMin() < getSelStart() ? getSelMin() : getSelEnd();
        setSel(getSelStart(), lineStartHelper(pos));
    }

    private int lineStartHelper(int pos) {
        // Resets the goal column to 0 as a side effect.
        int line = fText.lineFromPos(pos);
        setGoalCol(0);
        return fText.getLineStart(line);
    }

    /**
     * Moves the caret to the end of the line.
     */
    public void lineEnd() {
        setSel(lineEndHelper());
    }

    /**
     * Extends the selection to the end of the line.
     */
    public void lineEndExtend() {
        setSel(getSelStart(), lineEndHelper());
    }

    /**
     * Deletes from the caret to the end of the line.
     */
    public void emacsKillLine() {
        int selStart = getSelStart();
        int selEnd = getSelEnd();
        int pos = lineEndHelper();
        // When the active end already sits at the end of the line's content, the kill takes the
        // terminator instead, joining the next line.
        if (selEnd == pos) {
            int line = fText.lineFromPos(pos);
            pos = fText.getLineEnd(line);
        }
        if (pos > fText.length()) {
            beep();
            return;
        }
        // Selects from the old active end to the kill point. An empty range kills nothing and
        // leaves the recorded kill start unchanged.
        setSel(selEnd, pos);
        fText.startCommand("Kill Line");
        try {
            if (!isSelEmpty()) {
                String internalSelection = "";
                // Consecutive kills append to what the previous kill stored.
                if (fEmacsKillSelStart == selStart && fEmacsKillSelEnd == selEnd) {
                    if (PlatformInfo.isUnix()) {
                        internalSelection = XSelection.getInternalSelection();
                    }
                    else {
                        Transferable t = sClip.getContents(this);
                        if (t != null) {
                            if (t.getTransferDataFlavors() == null) {
                                // Returning here still runs the finally block, which ends the
                                // command.
                                return;
                            }
                            if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                                try {
                                    internalSelection = (String)t.getTransferData(DataFlavor.stringFlavor);
                                }
                                catch (UnsupportedFlavorException e) {
                                    e.printStackTrace();
                                }
                                catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // Consecutive kills that start from the same selection as the previous kill append
                // to the text already on the clipboard or X selection. Repeated kills therefore
                // collect several lines together.
                String newSelection = new StringBuffer(internalSelection + copy(false)).toString();
                if (PlatformInfo.isUnix()) {
                    // newSelection already holds the text, so deleting fSel before or after
                    // publishing does not change what is stored.
                    fText.delete(fSel);
                    XSelection.setSelection(newSelection);
                }
                else {
                    StringSelection text = new StringSelection(newSelection);
                    sClip.setContents(text, null);
                    fText.delete(fSel);
                    MWClipboardMonitor.dataPlacedOnClipboard();
                }
                fEmacsKillSelStart = selStart;
                fEmacsKillSelEnd = selEnd;
            }
        }
        finally {
            fText.endCommand();
        }
    }

    public int lineEndHelper() {
        // Also sets the goal column to the line's content length.
        int line = fText.lineFromPos(getSelEnd());
        int pos = fText.getLineEndNoEOL(line);
        setGoalCol(pos - fText.getLineStart(line));
        return pos;
    }

    /**
     * Moves the caret up one page.
     */
    public void pageUp() {
        pageUpHelper(false);
    }

    /**
     * Extends the selection up one page.
     */
    public void pageUpExtend() {
        pageUpHelper(true);
    }

    /**
     * Moves the caret up by one page less a line and scrolls by the same amount, so one line of
     * the previous page stays visible. With 20 complete lines, the caret on line 50 and top line
     * 40, the caret goes to line 31 and the top to 21. A plain move keeps the caret inside the new
     * page; an extension does not.
     */
    public void pageUpHelper(boolean extendSelection) {
        int newTopLine, topLine = getTopLine();
        if (getSelEnd() == 0 && topLine == 0) {
            borderBeep();
            return;
        }

        int newLine;    // The line the caret moves to.
        int lines = numCompleteLinesHigh() - 1;
        int line = fText.lineFromPos(getSelEnd());

        newLine = line - lines;
        if (newLine < 0) {
            // Clamping at the first line also resets the goal column, so the caret lands at the
            // line start.
            newLine = 0;
            setGoalCol(0);
        }

        newTopLine = Math.max(Math.min(topLine +
            (newLine - line), fText.getNumLines() - numCompleteLinesHigh()), 0);

        // Keep the caret within the new page.
        if (!extendSelection) {
            int end = lines + newTopLine;
            if (newLine > end) {
                newLine = end;
            }
            else if (newLine < newTopLine) {
                newLine = newTopLine;
            }
        }

        // Preserve the goal column while going up.
        int col = Math.min(fText.getLineLengthNoEOL(newLine), getGoalCol());
        int pos = fText.getLineStart(newLine) + col;
        if (extendSelection) {
            setSel(getSelStart(), pos);
        }
        else {
            setSel(pos);
        }
        // Runs after setSel, so it overrides any scroll setSel made to bring the caret into view.
        setTopLine(newTopLine);
    }

    /**
     * Moves the caret down one page.
     */
    public void pageDown() {
        pageDownHelper(false);
    }

    /**
     * Extends the selection down one page.
     */
    public void pageDownExtend() {
        pageDownHelper(true);
    }

    private void pageDownHelper(boolean extendSelection) {
        int newTopLine;
        int topLine = getTopLine();

        // The end of the text is selected and the last page is already showing, so there is
        // nowhere to go.
        if (getSelEnd() == fText.length() && fText.getNumLines() -
            numCompleteLinesHigh() <= topLine) {
            borderBeep();
            return;
        }

        int newLine;    // The line the caret moves to.
        int lines = numCompleteLinesHigh() - 1;
        int line = fText.lineFromPos(getSelEnd());

        newLine = line + lines;
        if (newLine >= fText.getNumLines()) {
            newLine = fText.getNumLines() - 1;
            setGoalCol(fText.getLineEndNoEOL(newLine));
        }

        newTopLine = Math.max(Math.min(topLine +
            (newLine - line), fText.getNumLines() - numCompleteLinesHigh()), 0);

        // Keep the caret within the new page.
        if (!extendSelection) {
            int end = lines + newTopLine;
            if (newLine > end) {
                newLine = end;
            }
            else if (newLine < newTopLine) {
                newLine = newTopLine;
            }
        }

        // Preserve the goal column while going down.
        int col = Math.min(fText.getLineLengthNoEOL(newLine), getGoalCol());
        int pos = fText.getLineStart(newLine) + col;
        if (extendSelection) {
            setSel(getSelStart(), pos);
        }
        else {
            setSel(pos);
        }
        setTopLine(newTopLine);
    }

    /**
     * Moves the caret to the start of the buffer.
     */
    public void bufferStart() {
        setGoalCol(0);
        setSel(0);
    }

    /**
     * Extends the selection to the start of the buffer.
     */
    public void bufferStartExtend() {
        setSel(getSelStart(), 0);
    }

    /**
     * Moves the caret to the end of the buffer.
     */
    public void bufferEnd() {
        int len = fText.length();
        setGoalColFromPos(len);
        setSel(len);
    }

    /**
     * Extends the selection to the end of the buffer.
     */
    public void bufferEndExtend() {
        setSel(getSelStart(), fText.length());
    }

    /**
     * Selects the entire buffer.
     */
    public void bufferSelect() {
        // setSel may scroll to the end of the text. The resets to top and left run after it, so
        // they win.
        beginDeferUpdates();
        try {
            setSel(0, fText.length());
            setTopLine(0);
            setHScrollAmount(0);
        }
        finally {
            endDeferUpdates();
        }
    }

    /**
     * Inserts a line break.
     */
    public void insertLineBreak() {
        // Replaces the selection with the model's own terminator.
        fText.startCommand("Typing");
        try {
            fText.replace(fSel, fText.getTerminator());
        }
        finally {
            fText.endCommand();
        }
    }

    /**
     * Copies the selection to the clipboard and removes it from the model.
     */
    public void cut() {
        // On Unix the text goes to the X selection only after the delete.
        fText.startCommand("Cut");
        try {
            // If the selection isn't empty, copy.
            if (!isSelEmpty()) {
                if (PlatformInfo.isUnix()) {
                    String newSelection = copy(false);
                    fText.delete(fSel);
                    XSelection.setSelection(newSelection);
                }
                else {
                    copy();
                    fText.delete(fSel);
                }
            }
        }
        finally {
            fText.endCommand();
        }
    }

    /**
     * Copies the selection to the clipboard.
     */
    public void copy() {
        copy(true);
    }

    /**
     * Returns the selected text, or null when the selection is empty. With copyToClipboard it also
     * publishes the text: to the X selection on Unix, to the system clipboard elsewhere. Model
     * terminators are rewritten as "\n" in the result.
     */
    private String copy(boolean copyToClipboard) {
        String s = null;
        // If the selection isn't empty, copy.
        if (!isSelEmpty()) {
            // replaces the terminator with \n in the output if the terminator is not \n
            if (fText.getTerminator().equals("\n")) {
                s = fText.getText(fSel);
            }
            else {
                // get the first and last lines of the selection
                int firstLine = fText.lineFromPos(fSel.getMin());
                int lastLine = fText.lineFromPos(fSel.getMax());
                if (firstLine != lastLine) {
                    int firstPos = fSel.getMin();
                    int lastPos = fSel.getMax();
                    StringBuffer sb = new StringBuffer(lastPos - firstPos);
                    char[] array = fText.getRawCharBuf();
                    // Each line contributes only its content. "\n" is appended only when the
                    // selection continues past that content. With terminator "\r\n", the fully
                    // selected text "ab\r\ncd" becomes "ab\ncd".
                    for (int line = firstLine; line <= lastLine; line++) {
                        int charStart = Math.max(fText.getLineStart(line), firstPos);
                        int charEnd = Math.min(fText.getLineEndNoEOL(line), lastPos);
                        sb.append(array, charStart, charEnd - charStart);
                        if (lastPos > charEnd) {
                            sb.append("\n");
                        }
                    }
                    s = sb.toString();
                }
                else {
                    s = fText.getText(fSel);
                }
            }
            if (copyToClipboard) {
                if (PlatformInfo.isUnix()) {
                    XSelection.setSelection(s);
                }
                else {
                    StringSelection text = new StringSelection(s);
                    sClip.setContents(text, null);
                    // Tell MWClipboardMonitor if they care.
                    MWClipboardMonitor.dataPlacedOnClipboard();
                }
            }
        }

        return s;
    }

    /**
     * Replaces paste_dest with s as one undoable command named cmdname, converting the pasted line
     * terminator to the model's. The terminator style comes from the first line break found:
     * "\r\n" if the first '\n' follows '\r', otherwise "\n". If there are only carriage returns it
     * is "\r", and if there are no breaks it is the model's own terminator. Only that one style is
     * converted; other terminators in mixed text are pasted unchanged.
     */
    private void do_paste(Range paste_dest, String s, String cmdname) {
        try {
            fText.startCommand(cmdname);
            // Get the terminator the of the pasted text.
            String clipTerm;
            String fileTerm = fText.getTerminator();
            int lf_offset = s.indexOf('\n');
            if (lf_offset != -1) {
                if (lf_offset > 0 && s.charAt(lf_offset - 1) == '\r') {
                    clipTerm = "\r\n";
                }
                else {
                    clipTerm = "\n";
                }
            }
            else if (s.indexOf('\r') != -1) {
                clipTerm = "\r";
            }
            else {
                clipTerm = fileTerm;
            }

            char chars[];
            // For performance reasons, replace the chars only if we
            // have to.
            if (!fileTerm.equals(clipTerm)) {
                int cliplen = clipTerm.length();
                int filelen = fileTerm.length();
                int len = s.length();
                // When the two terminators differ in length, the output length changes by that
                // difference once per terminator. Pasting "a\r\nb\r\n" into a "\n" model finds 2
                // terminators, so len is 6 + 2 * (1 - 2) = 4, giving "a\nb\n".
                if (cliplen != filelen) {
                    // Compute the number of found terminators.
                    int count = 0;
                    for (int findstart = s.indexOf(clipTerm);
                         findstart != -1; findstart = s.indexOf(clipTerm, findstart + cliplen)) {
                        count++;
                    }
                    // Forget the original terminators and insert the new ones.
                    len += count * (filelen - cliplen);
                }

                chars = new char[len];
                int out = 0, len2 = s.length();
                int runEnd;
                // Each pass copies the run up to the next clipTerm, then writes fileTerm. The last
                // run has no terminator after it, so nothing is appended once runEnd reaches the
                // end of s.
                for (int start = 0; start < len2; start = runEnd + cliplen) {
                    int runStart = start;
                    runEnd = s.indexOf(clipTerm, runStart);
                    if (runEnd == -1) {
                        runEnd = len2;
                    }

                    // Copy the found characters, then the terminator.
                    s.getChars(runStart, runEnd, chars, out);
                    out += (runEnd - runStart);
                    if (runEnd != len2) {
                        fileTerm.getChars(0, filelen, chars, out);
                        out += filelen;
                    }
                }
            }
            else {
                chars = s.toCharArray();
            }

            fText.replace(paste_dest, chars);
        }
        finally {
            fText.endCommand();
        }
    }

    /**
     * Inserts clipboard contents into the model.
     */
    public void paste() {
        String s;
        if (PlatformInfo.isUnix()) {
            s = XSelection.getSelection(fPasteListener);
            if (s != null) {
                do_paste(fSel, s, "Paste");
            }
            return;
        }
        Transferable t = sClip.getContents(this);
        if (t != null) {
            if (t.getTransferDataFlavors() == null) {
                return;
            }
            if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                try {
                    s = (String)t.getTransferData(DataFlavor.stringFlavor);
                    do_paste(fSel, s, "Paste");
                }
                catch (UnsupportedFlavorException e) {
                    e.printStackTrace();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Undoes the most recent model edit command.
     */
    public void undo() {
        if (fText.canUndo()) {
            beginDeferUpdates();
            try {
                fText.undo();
            }
            finally {
                endDeferUpdates();
            }
        }
        else {
            beep();
        }
    }

    /**
     * Redoes the most recent undone model edit command.
     */
    public void redo() {
        if (fText.canRedo()) {
            beginDeferUpdates();
            try {
                fText.redo();
            }
            finally {
                endDeferUpdates();
            }
        }
        else {
            beep();
        }
    }

    /**
     * Clears the selection
     */
    public void clearSelection() {
        // Collapses to the active end.
        if (getSelStart() != getSelEnd()) {
            setSel(getSelEnd());
        }
    }

    // Checks if the start position is at the beginning of a word and
    // that the start + length position is at the end of a word.
    private boolean isWholeWord(int start, int length) {
        // Word characters here are letters and digits only, unlike isWordBreakChar, which also
        // accepts '_'. Searching "cat" in "a cat_x" therefore matches as a whole word. Requires a
        // length of at least 1 and a start inside the text.
        if ((start > 0 && Character.isLetterOrDigit(fText.charAt(start - 1))) ||
            (!Character.isLetterOrDigit(fText.charAt(start)) ||
            !Character.isLetterOrDigit(fText.charAt(start + length - 1)))) {
            return false;
        }
        return (start + length >= fText.length() ||
            !Character.isLetterOrDigit(fText.charAt(start + length)));
    }

    /**
     * Finds a string.
     *
     * @param findString      Text to find.
     * @param optionFlags     Search options to use.
     * @param ignoreSelection True to start searching at the selection start
     *                        even when the selection is not empty.
     * @return True if string found.
     */
    public boolean findString(String findString, int optionFlags, boolean ignoreSelection) {
        boolean wrap, back, wholeWord;
        // Option bits: 8 searches backwards, 2 wraps around, 4 requires whole words, and bit 1 is
        // passed to the model's find as its boolean argument.
        if ((optionFlags & 8) == 0) {
            back = false;
        }
        else {
            back = true;
        }

        if ((optionFlags & 2) == 0) {
            wrap = false;
        }
        else {
            wrap = true;
        }

        if ((optionFlags & 4) == 0) {
            wholeWord = false;
        }
        else {
            wholeWord = true;
        }

        boolean wrapped = false;

        int pos, posLimit;
        // A forward search starts after a non-empty selection, so repeating it finds the next
        // match rather than the current one. ignoreSelection starts at the selection start
        // instead. A backward search starts one before the selection start.
        if (back) {
            posLimit = getSelStart() - 1;
        }
        else if (getSelStart() != getSelEnd() && !ignoreSelection) {
            posLimit = getSelEnd();
        }
        else {
            posLimit = getSelStart();
        }

        pos = -1;
        for (; ; ) {
            if (back) {
                pos = fText.findStringBackwards(findString, posLimit,
                    (optionFlags & 1) != 0);
            }
            else {
                pos = fText.findString(findString, posLimit,
                    (optionFlags & 1) != 0);
            }
            // Continue searching if no whole word found.
            if (wholeWord && pos != -1 && !isWholeWord(pos, findString.length())) {
                // A match that is not a whole word moves the search limit past it, and the search
                // runs again.
                if (back) {
                    posLimit = pos - 1;
                }
                else {
                    posLimit = pos + findString.length();
                }
                continue;
            }
            if (pos >= 0) {
                // After wrapping, don't go past the original starting point.
                if (wrapped && ((!back && pos >= getSelStart()) ||
                    (back && pos < getSelEnd()))) {
                    pos = -1;
                }
                // Not wrapping and we are beyond the end?
                if (!wrap && pos >= fText.length()) {
                    pos = -1;
                }
                break;
            }
            // Done without wrap, or already wrapped?
            if (!wrap || wrapped) {
                break;
            }
            // Wrap.
            if (back) {
                posLimit = fText.length() - 1;
            }
            else {
                posLimit = 0;
            }
            wrapped = true;
        }

        // Success selects the match. A beep marks both a search that wrapped and one that failed.
        if (pos != -1) {
            setSel(pos, pos + findString.length());
            if (wrapped) {
                beep();
            }
            return true;
        }
        beep();
        return false;
    }

    /**
     * Scans while the neighbouring characters are word characters, so a position right after a
     * word still belongs to it: wordAt in "foo bar" at 3 gives 0..3.
     */
    public int wordStartFromPos(int pos) {
        while (pos > 0 && !isWordBreakChar(fText.charAt(pos - 1))) {
            pos--;
        }
        return pos;
    }

    public int wordEndFromPos(int pos) {
        while (pos < fText.length() && !isWordBreakChar(fText.charAt(pos))) {
            pos++;
        }
        return pos;
    }

    public void wordAt(int pos, Range chunk) {
        pos = wordStartFromPos(pos);
        chunk.setValues(pos, wordEndFromPos(pos));
    }

    /**
     * Selects a word.
     *
     * @param pos Position in model to select word.  This value should be within the current model.
     */
    public void selectWord(int pos) {
        Range r = new Range();
        wordAt(pos, r);
        setSel(r);
        setGoalColFromPos(r.getEnd());
    }

    /**
     * Selects a line.
     *
     * @param line Line number in model to select.  This value should be within the current model.
     */
    public void selectLine(int line) {
        // The selection includes the line terminator.
        int start = fText.getLineStart(line), end = fText.getLineEnd(line);
        setSel(start, end);
        setGoalColFromPos(end);
    }

    /**
     * Inserts a character.
     *
     * @param c Character to insert.
     */
    public void insertChar(char c) {
        fText.startCommand("Typing");
        try {
            fText.replace(fSel, c);
        }
        finally {
            fText.endCommand();
        }
    }

    /**
     * Replaces current selection with a string.
     *
     * @param s String to replace selection.
     */
    public void replaceSel(String s) {
        fText.startCommand("Replace");
        try {
            int start = getSelStart();
            // The inserted text ends up selected.
            fText.replace(fSel, s.toCharArray());
            setSel(start, start + s.length());
        }
        finally {
            fText.endCommand();
        }
    }

    /**
     * Compares a selection range to the current selection.
     *
     * @param sel Selection range to compare with current selection.
     * @return True if current selection and sel are equal, false if not.
     */
    public boolean compareSel(Range sel) {
        if ((getSelStart() == sel.getStart()) &&
            (getSelEnd() == sel.getEnd())) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether a command is a constant command.
     *
     * @param command Command to check.  The return value, cmd, of the key action
     *                should be used as the parameter here.
     * @return Whether parameter command is a constant command.
     */
    protected boolean isConstCommand(int command) {
        // Commands that modify the model.
        if (command == PASTE
            || command == CHAR_LEFT_DELETE
            || command == CHAR_RIGHT_DELETE
            || command == CUT
            || command == INSERT_LINE_BREAK
            || command == INSERT_CHAR
            || command == UNDO
            || command == REDO) {
            return false;
        }
        return true;
    }

    /**
     * Checks if the character is a delimiter.
     */
    protected boolean isWordBreakChar(char c) {
        // Letters, digits and '_' are word characters; everything else breaks words. Overriding
        // this changes all word movement and word selection.
        return (!Character.isLetterOrDigit(c) && c != '_');
    }

    /**
     * Starts a drag selection.
     */
    public void startDrag(int pos, int mode, boolean extend) {
        // Starts a mouse selection in the given unit; mode must be one of SEL_CHAR..SEL_LINE.
        // fDragging is set while selecting, so listeners see "changing", and fSelBeforeDrag
        // records the old selection for the closing "changed" event. Extending moves the active
        // end to the far edge of the chunk on pos's side and anchors at the old start. Otherwise
        // the anchor is the chunk under pos.
        fText.checkPos(pos);
        if (mode < SEL_CHAR || mode > SEL_LINE) {
            throw new IllegalArgumentException();
        }
        boolean caretEnabled = isCaretEnabled();
        beginDeferUpdates();
        try {
            setCaretEnabled(false);

            fDragging = true;
            fSelBeforeDrag = (Range)fSel.clone();

            fMouseSelMode = mode;
            computeChunkUnderPos(pos);
            if (extend) {
                int end = pos < getSelStart() ? fCurrChunkStart : fCurrChunkEnd;
                setSel(getSelStart(), end);
                fDragAnchor.setValues(getSelStart(), getSelStart());
            }
            else {
                setSel(fCurrChunkStart, fCurrChunkEnd);
                fDragAnchor.copyFrom(fSel);
            }

            // Record the canvas bounds so we can autoscroll if the cursor
            // moves outside the bounds of the text view.
            fDragRect = fTextCanvas.getBounds();
            // Make it clip pixel *inside* this boundary
            fDragRect.x = fDragRect.y = 0;

            fSelInProgress = true;
        }
        finally {
            fDragging = false;
            setCaretEnabled(caretEnabled);
            endDeferUpdates();
        }
    }

    /**
     * Called for each drag.
     */
    public void continueDrag(int pos) {
        fDragging = true;
        try {
            updateDrag(pos);
        }
        finally {
            fDragging = false;
        }
    }

    /**
     * Called for the mouse-up of a drag.
     */
    public void finishDrag(int pos) {
        // fDragging stays false here, so this last update sends the "changed" event that covers
        // the whole drag.
        updateDrag(pos);
        fSelInProgress = false;
        setGoalColFromPos(getSelEnd());
    }

    /**
     * Keeps the anchor chunk selected and extends by whole chunks toward pos. In word mode with
     * anchor word 10..15, dragging into word 0..5 selects 15..0 with the active end at 0. Dragging
     * into word 20..25 selects 10..25.
     */
    private void updateDrag(int pos) {
        computeChunkUnderPos(pos);
        if (pos < fDragAnchor.getStart() || (pos == fDragAnchor.getStart()
            && fMouseSelMode != SEL_LINE)) {
            setSel(fDragAnchor.getMax(), fCurrChunkStart);
            return;
        }
        if (pos >= fDragAnchor.getEnd()) {
            setSel(fDragAnchor.getMin(), fCurrChunkEnd);
            return;
        }
        if (getSelStart() < getSelEnd()) {
            setSel(fCurrChunkStart, fCurrChunkEnd);
        }
        else {
            setSel(fCurrChunkEnd, fCurrChunkStart);
        }
    }

    private void computeChunkUnderPos(int pos) {
        switch (fMouseSelMode) {
        case SEL_CHAR:
            fCurrChunkStart = pos;
            fCurrChunkEnd = pos;
            break;
        case SEL_WORD:
            fCurrChunkStart = wordStartFromPos(pos);
            fCurrChunkEnd = wordEndFromPos(fCurrChunkStart);
            break;
        case SEL_LINE:
            int line = fText.lineFromPos(pos);
            fCurrChunkStart = fText.getLineStart(line);
            fCurrChunkEnd = fText.getLineEnd(line);
            break;
        }
    }

    /**
     * For single-line text, moves the selection end one character at a time toward the pointer
     * until the view scrolls. It then snaps the end to the first or last visible character.
     * startPos, the end of line 0's content, is the furthest the end may go.
     */
    private void continueDragSL(Point lastScreenPosition) {
        int pos = selectionPosFromPixel(lastScreenPosition);
        if (pos == -1) {
            return;
        }
        int startScroll = getHScrollAmount();
        continueDrag(pos);
        Dimension size = fTextCanvas.getSize();
        // The width is reduced by 2 for the edge test and restored before measuring.
        size.width -= 2;    // Account for +1 fudge below
        int startPos = fText.getLineEndNoEOL(0);
        while (startScroll == getHScrollAmount()) {
            // Keep extending till the view scrolls
            if (pos > 0 && lastScreenPosition.x < 0) {
                pos -= 1;
            }
            else if (pos < startPos && lastScreenPosition.x > size.width) {
                pos += 1;
            }
            else {
                break;
            }
            continueDrag(pos);
        }
        if (startScroll != getHScrollAmount()) {
            // scrolled
            int adjust;
            if (lastScreenPosition.x < 0) {
                pos = posFromPixelX(0, 0);
                adjust = pixelXFromPos(pos);
            }
            else {
                size.width += 2;    // Drop fudged width
                pos = posFromPixelX(0, size.width);
                if (pos == -1) {
                    pos = startPos;
                    // Past the text, the end goes to the line end, and the view scrolls so that
                    // point sits a quarter width in from the right edge.
                    size.width -= size.width / 4;    // Back up a bit
                }
                adjust = (pixelXFromPos(pos) - size.width);
            }
            adjust += getHScrollAmount();
            if (adjust < 0) {
                adjust = 0;
            }
            setHScrollAmount(adjust);
            continueDrag(pos);
        }
    }

    /**
     * Tracks an item dragged over this view and moves the drag caret fDragPos. Message type 1
     * starts tracking with fresh drag state; the drop message keeps the current position. For a
     * drag from another source, the gutter width is subtracted from the point's x.
     */
    public void trackDrag(DragMessage message) {
        int oldLine = -1, newLine = -1, pos = -1;
        // is a drop occuring
        if (message.getMessageType() == 3) {
            if (fDragPos != -1) {
                oldLine = fText.lineFromPos(fDragPos);
            }
            pos = fDragPos;
        }
        else {
            if (message.getMessageType() == 1) {
                if (fDragGraphics != null) {
                    fDragGraphics.dispose();
                }
                fDragGraphics = fTextCanvas.getGraphics();
                fDragInProgress = true;
                fDragPos = -1;
            }
            fDragSource = message.getSource();
            // if drag source not this MWTextView
            if (fDragSource != this) {
                Point p = message.getMouseEvent().getPoint();
                // translate p into this MWTextViews pixel
                pos = selectionPosFromPoint(p.x - getGutterWidth(), p.y);
            }
            else {
                // dont subtract gutter width from dragPoint
                pos = selectionPosFromPoint(message.getMouseEvent().getPoint());
            }
            // if point is outside the selection
            if (pos <= 0 && (pos != 0 || fDragSource == this)) {
                pos = -pos;
                if (pos != fDragPos && fDragPos != -1) {
                    oldLine = fText.lineFromPos(fDragPos);
                }
                // if we are dragging within a MWTextView we dont want to show a carat
                // if carat pos is where text was originally dragged from
                if (pos != fDragPos && (pos != getSelMin() || (getSelMin() == getSelMax()))) {
                    fDragPos = pos;
                    newLine = fText.lineFromPos(pos);
                }
            }
            else {
                // we should always get oldLine if mouse is moving
                // unless its over our selection
                if (fDragPos != -1) {
                    if (fDragSource != this && pos == fDragPos) {
                        oldLine = -1;
                    }
                    else {
                        oldLine = fText.lineFromPos(fDragPos);
                    }
                }
                if (pos != fDragPos && fDragSource != this) {
                    fDragPos = pos;
                    newLine = fText.lineFromPos(pos);
                }
            }
        }
        // Painting happens right away, one line at a time: first the line losing the old caret,
        // then the line gaining the new one. It is skipped when an ordinary repaint is already
        // queued.
        if (fRepaintState == REPAINT_NONE) {
            Graphics graphics = fDragGraphics;
            if (oldLine != -1 && oldLine != newLine) {
                fLinesToRepaint.setValues(oldLine, oldLine);
                fRepaintState = REPAINT_LINES;
                fDragPos = -1;
                if (graphics == null) {
                    graphics = fTextCanvas.getGraphics();
                }
                if (graphics != null) {
                    fDragGraphics = graphics;
                    fTextCanvas.paint(graphics);
                }
            }
            if (newLine != -1) {
                fLinesToRepaint.setValues(newLine, newLine);
                fRepaintState = REPAINT_LINES;
                fDragPos = pos;
                if (graphics == null) {
                    graphics = fTextCanvas.getGraphics();
                }
                if (graphics != null) {
                    fDragGraphics = graphics;
                    fTextCanvas.paint(graphics);
                }
            }
            // A Graphics fetched for these repaints is disposed unless it was kept as
            // fDragGraphics.
            if (graphics != null && graphics != fDragGraphics) {
                graphics.dispose();
            }
        }
    }

    public boolean willReceiveDrag(Transferable message, MouseEvent mouseEvent, Rectangle canvas) {
        fSelInProgress = false;
        // Accepts only string or string-list items, and only when drag and drop is allowed. The
        // rectangle handed back is the text canvas widened leftward by the gutter, so the gutter
        // is part of the drop area.
        if (fAllowDragAndDrop && (message.isDataFlavorSupported(DragItem.STRING_FLAVOR)
            || message.isDataFlavorSupported(DragItem.STRINGS_FLAVOR))) {
            // Make it clip pixel *inside* this boundary
            fDragRect = fTextCanvas.getBounds();
            fDragRect.x = fDragRect.y = 0;
            Rectangle r = fTextCanvas.getBounds();
            r.x -= getGutterWidth();
            r.width += getGutterWidth();
            canvas.setBounds(r);
            return true;
        }
        return false;
    }

    /**
     * Inserts dropped text at the drag caret as a "Drop" command. When text moves within this
     * view, the selection is deleted first and a later drop position shifts back by its length:
     * selection 10..15 dropped at 20 inserts at 15. A list of strings is joined, each entry ending
     * in a line break. Any failure while reading the data abandons the drop.
     */
    public void receiveDrop(Transferable message) {
        if (fDragPos >= 0) {
            String dragString;
            try {
                int pos = fDragPos;
                fDragPos = -1;
                if (fDragSource == this) {
                    if (pos >= getSelMax()) {
                        pos -= getSelMax() - getSelMin();
                    }
                    fText.delete(getSelMin(), getSelMax());
                }
                setSel(pos);
                if (!message.isDataFlavorSupported(DragItem.STRING_FLAVOR)) {
                    StringBuffer sb = new StringBuffer();
                    String[] strings = (String[])message.getTransferData(DragItem.STRINGS_FLAVOR);
                    for (int i = 0; i < strings.length; i++) {
                        String name = strings[i];
                        sb.append(name);
                        if (!name.endsWith("\n") && !name.endsWith("\r")) {
                            sb.append("\n");
                        }
                    }
                    dragString = sb.toString();
                }
                else {
                    dragString = (String)message.getTransferData(DragItem.STRING_FLAVOR);
                }
                if (dragString == null) {
                    return;
                }
                do_paste(new Range(pos, pos),
                    dragString, "Drop");
            }
            catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Called on every caret-timer tick; returns true when the caret should not blink on this tick.
     * It does nothing until the pointer leaves the canvas during a selection or drag, which sets
     * fAutoScrollHandler. While active, the timer ticks every AUTO_SCROLL_DELAY ms and fCaretTime
     * grows by 25 per tick, so the caret blinks every 550 / 25 = 22 ticks. A negative fCaretTime,
     * set when the pointer returns, stops that count.
     */
    private boolean HandleAutoScroll() {
        if (fAutoScrollHandler == null) {
            return false;
        }
        // True means the caret should not blink on this timer tick.
        boolean skipBlink = true;
        if (fSelInProgress && fCaretTime >= 0) {
            fCaretTime += AUTO_SCROLL_DELAY;
            if (fCaretTime >= CARET_BLINK_DELAY) {
                skipBlink = false;
                fCaretTime = 0;
            }
        }
        // setTopLine also pushes fAutoScrollTime forward, so any other scroll delays the next
        // automatic step by at least 25 ms.
        if (System.currentTimeMillis() < fAutoScrollTime) {
            return skipBlink;
        }
        fAutoScrollTime = System.currentTimeMillis() + AUTO_SCROLL_DELAY;

        boolean doneScrolling = false, vertical = false, horizontal = false;
        int yd = 0;
        if (fDragPoint.y < fDragRect.y) {
            if (getTopLine() > 0) {
                yd = fDragPoint.y - fDragRect.y;
            }
            else {
                doneScrolling = true;
            }
        }
        else if (fDragPoint.y >= fDragRect.height) {
            if (getTopLine() + numCompleteLinesHigh() < fText.getNumLines()) {
                yd = fDragPoint.y - (fDragRect.height - 1);
            }
            else {
                doneScrolling = true;
            }
        }
        vertical = (yd != 0);

        int xd = 0;
        if (fDragPoint.x >= fDragRect.width) {
            xd = fDragPoint.x - (fDragRect.width - 1);
        }
        else if (fDragPoint.x < getHScrollAmount()) {
            if (getHScrollAmount() > 0) {
                xd = fDragPoint.x - getHScrollAmount();
            }
            if (xd == 0) {
                doneScrolling = true;
            }
        }
        horizontal = (xd != 0);

        // Scrolls along whichever axis the pointer is farther outside the canvas. A text selection
        // scrolls by feeding a synthetic drag event: 10 pixels left of the scroll origin, past the
        // right edge, or one line beyond the top or bottom. An incoming drag scrolls directly and
        // moves fDragPos to the newly exposed text.
        if (Math.abs(xd) > Math.abs(yd)) {
            if (fSelInProgress) {
                if (horizontal) {
                    int hScroll = getHScrollAmount();
                    int xmov = hScroll;
                    if (xd < 0) {
                        xmov = hScroll > 10 ? hScroll - 10 : 0;
                    }
                    else {
                        xmov = getHScrollAmount() + fTextCanvas.getSize().width + 10;
                    }
                    fAutoScrollHandler.mouseDragged(new MouseEvent(fTextCanvas, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(), 0, xmov, fDragPoint.y, 0, false));
                }
            }
            else {
                if (xd < 0) {
                    int hscroll = getHScrollAmount();
                    int xmov = hscroll > 10 ? hscroll - 10 : 0;
                    // selectionPosFromPoint negates positions outside the selection. Only the
                    // position matters here, so the sign is dropped.
                    fDragPos = selectionPosFromPoint(xmov, fDragPoint.y);
                    if (fDragPos < 0) {
                        fDragPos = -fDragPos;
                    }
                    setHScrollAmount(xmov);
                }
                else if (xd > 0) {
                    int width = fTextCanvas.getSize().width;
                    int fMaxHScroll = fMaxLineWidth - width;
                    // A step is at most 10 pixels and never passes fMaxLineWidth minus the canvas
                    // width. A 900-pixel longest line in a 400-pixel canvas stops at 500.
                    if (fMaxHScroll > getHScrollAmount()) {
                        int xmov = fMaxHScroll;
                        if (xmov > getHScrollAmount() + 10) {
                            xmov = getHScrollAmount() + 10;
                        }
                        fDragPos = selectionPosFromPoint(xmov + width, fDragPoint.y);
                        if (fDragPos < 0) {
                            fDragPos = -fDragPos;
                        }
                        setHScrollAmount(xmov);
                    }
                    else if (fMaxHScroll == getHScrollAmount()) {
                        doneScrolling = true;
                    }
                }
            }
        }
        else {
            if (fSelInProgress) {
                if (vertical) {
                    int ymov;
                    if (yd < 0) {
                        ymov = getTopLine() - 1;
                    }
                    else {
                        ymov = getTopLine() + numCompleteLinesHigh() + 1;
                    }
                    ymov = pixelYFromLine(ymov);
                    fAutoScrollHandler.mouseDragged(new MouseEvent(fTextCanvas, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(), 0, fDragPoint.x, ymov, 0, false));
                }
            }
            else {
                if (yd != 0) {
                    int ymov;
                    if (yd < 0) {
                        ymov = getTopLine() - 1;
                        fDragPos = selectionPosFromPoint(fDragPoint.x, pixelYFromLine(ymov));
                    }
                    else {
                        ymov = getTopLine() + 1;
                        fDragPos = selectionPosFromPoint(fDragPoint.x, pixelYFromLine(ymov + numCompleteLinesHigh()));
                    }
                    if (fDragPos < 0) {
                        fDragPos = -fDragPos;
                    }
                    setTopLine(ymov);
                }
            }
        }
        // When an incoming drag reaches the edge of the text, the drag caret is removed and the
        // whole view repainted.
        if (fDragInProgress && doneScrolling && fDragPos != -1) {
            fDragPos = -1;
            repaintAll();
        }
        return skipBlink;
    }

    /**
     * An override replaces the built-in command and is left to consume the event itself. Unknown
     * commands only trace, and their event is still consumed.
     */
    private void dispatchCommand(int cmd, KeyEvent e) {
        boolean consume = true;
        ActionListener override = getCommandOverride(cmd);
        if (override != null) {
            override.actionPerformed(new ActionEvent(e, cmd, null));
            return;
        }
        switch (cmd) {
        case CHAR_LEFT:
            charLeft();
            break;
        case CHAR_LEFT_EXTEND:
            charLeftExtend();
            break;
        case CHAR_LEFT_DELETE:
            charLeftDelete();
            break;
        case CHAR_RIGHT:
            charRight();
            break;
        case CHAR_RIGHT_EXTEND:
            charRightExtend();
            break;
        case CHAR_RIGHT_DELETE:
            charRightDelete();
            break;
        case WORD_LEFT:
            wordLeft();
            break;
        case WORD_LEFT_EXTEND:
            wordLeftExtend();
            break;
        case WORD_RIGHT_EMACS:
            wordRightEmacs();
            break;
        case WORD_RIGHT_EXTEND_EMACS:
            wordRightExtendEmacs();
            break;
        case WORD_RIGHT:
            wordRight();
            break;
        case WORD_RIGHT_EXTEND:
            wordRightExtend();
            break;
        case WORD_RIGHT_DELETE:
            wordRightDelete();
            break;
        case LINE_UP:
            lineUp();
            break;
        case LINE_UP_EXTEND:
            lineUpExtend();
            break;
        case LINE_DOWN:
            lineDown();
            break;
        case LINE_DOWN_EXTEND:
            lineDownExtend();
            break;
        case LINE_START:
            lineStart();
            break;
        case LINE_START_EXTEND:
            lineStartExtend();
            break;
        case LINE_END:
            lineEnd();
            break;
        case LINE_END_EXTEND:
            lineEndExtend();
            break;
        case PAGE_UP:
            pageUp();
            break;
        case PAGE_UP_EXTEND:
            pageUpExtend();
            break;
        case PAGE_DOWN:
            pageDown();
            break;
        case PAGE_DOWN_EXTEND:
            pageDownExtend();
            break;
        case BUFFER_START:
            bufferStart();
            break;
        case BUFFER_START_EXTEND:
            bufferStartExtend();
            break;
        case BUFFER_END:
            bufferEnd();
            break;
        case BUFFER_END_EXTEND:
            bufferEndExtend();
            break;
        case BUFFER_SELECT:
            bufferSelect();
            break;
        case INSERT_LINE_BREAK:
            insertLineBreak();
            break;
        case INSERT_CHAR:
            insertChar(e.getKeyChar());
            break;
        case CUT:
            cut();
            break;
        case COPY:
            copy();
            break;
        case PASTE:
            paste();
            break;
        case UNDO:
            undo();
            break;
        case REDO:
            redo();
            break;
        case KILL_LINE:
            emacsKillLine();
            break;
        case NO_OP:
            // Don't consume the event so parents can try to handle it.
            consume = false;
            break;
        case CLEAR_SELECTION:
            clearSelection();
            break;
        case TEST:
            test();
            break;
        default:
            Assert.trace("Unimplemented command");
            break;
        }
        if (consume) {
            e.consume();
        }
    }

    static int testCount;

    private void test() {
        // This method is for testing only so that you can bind
        // a key and manually invoke it.
        if (Assert.isEnabled()) {
            if ((testCount % 2) == 0) {    // Change editable.
                MWTextComponent r = (MWTextComponent)getParent();
                r.setEditable(!r.isEditable());
            }
            else {                    // Change enabled.
                getParent().setEnabled(!getParent().isEnabled());
            }
            testCount++;
        }
    }

    private static class KeyEventHandler extends KeyAdapter {

        private MWTextView textView;
        public KeyEventHandler(MWTextView textView) {
            this.textView = textView;
        }

        /**
         * Runs with updates deferred, so one command repaints once. A key without a binding
         * inserts its character, except with Control alone or Alt alone, or with Meta, Delete,
         * Escape, Backspace, or keys that have no character. Control with Alt together inserts
         * printable characters; for the excluded keys it is consumed without inserting.
         */
        public void keyPressed(KeyEvent e) {
            if (e.isConsumed()) {
                return;
            }

            textView.beginDeferUpdates();
            try {
                int modifiers = e.getModifiers();
                int code = e.getKeyCode();
                char ch = e.getKeyChar();
                int cmd = textView.keyMap().getCommand(modifiers, code);
                // If no command, just insert the char.
                if (cmd == -1) {
                    // Control alone or alt alone must not insert.
                    modifiers = e.getModifiers();
                    int ctrlAlt = modifiers & (InputEvent.CTRL_MASK | InputEvent.ALT_MASK);
                    if (ctrlAlt == InputEvent.CTRL_MASK || ctrlAlt == InputEvent.ALT_MASK) {
                        return;
                    }
                    else {
                        if (e.isMetaDown() || code == KeyEvent.VK_DELETE
                            || ch == '\0' || ch == '\uffff'
                            || code == KeyEvent.VK_ESCAPE || ch == KeyEvent.VK_BACK_SPACE) {
                            // Ctrl+Alt combinations are consumed so they don't reach the parent.
                            if (ctrlAlt == (InputEvent.CTRL_MASK | InputEvent.ALT_MASK)) {
                                e.consume();
                            }
                            return;
                        }
                        e.consume();
                        cmd = INSERT_CHAR;
                    }
                }

                // A disabled view only accepts the test command.
                if (!textView.isEnabled() && cmd != TEST) {
                    return;
                }

                // If not an editable textmodel and not a const command, don't
                // allow the command. Don't consume it so parents can try to
                // use it.
                if (!textView.getModel().isEditable() && !textView.isConstCommand(cmd)) {
                    return;
                }

                textView.dispatchCommand(cmd, e);
            }
            finally {
                textView.endDeferUpdates();
            }
        }
    }

    // Container for text canvas and gutter
    private static class TextContainer extends MWContainer {
        public void update(Graphics g) {
            paint(g);
        }
    }

    // This is the actual view.
    private static class TextCanvas extends MWComponent {

        private MWTextView textView;
        private boolean fUseOffscreen;

        public TextCanvas(MWTextView textView) {
            super();
            this.textView = textView;
            this.fUseOffscreen = true;
        }

        public void update(Graphics g) {
            paint(g);
        }

        public void print(Graphics g) {
            // Printing draws straight to the given Graphics instead of through the off-screen
            // image.
            boolean temp = fUseOffscreen;
            fUseOffscreen = false;
            paint(g);
            fUseOffscreen = temp;
        }

        /**
         * All drawing happens here, under the model's lock. A scroll deferred by scrollPosIntoView
         * is applied first, now that the canvas has a size. While updates are deferred nothing is
         * drawn. Instead the state becomes REPAINT_ALL, so endDeferUpdates repaints everything.
         * The exception is a canvas-only repaint requested while the model has text notifications
         * suspended.
         */
        public void paint(Graphics graphics) {
            // Nothing to paint on an empty canvas.
            Dimension size = getSize();
            if (size.width == 0 || size.height == 0) {
                return;
            }

            synchronized (textView.fText) {
                /* Is there a deferred scroll request? */
                if (textView.fDeferredScrollPos != -1) {
                    textView.scrollPosIntoView(textView.fDeferredScrollPos);
                    textView.fDeferredScrollPos = -1;
                }

                if (textView.fDeferUpdatesCounter > 0) {
                    if (textView.fRepaintState != REPAINT_CANVAS ||
                        !textView.fText.isTextEventNotificationSuspended()) {
                        textView.fRepaintState = REPAINT_ALL;
                    }
                    return;
                }

                // Nothing specific queued: repaint everything.
                if (textView.fRepaintState == REPAINT_NONE) {
                    textView.fRepaintState = REPAINT_ALL;
                }
                // Clearing fRepaintPending lets repaintIfNotDeferred schedule a new repaint for
                // any change made from now on.
                textView.fRepaintPending = false;
                super.paint(graphics);
                int firstLine = textView.getTopLine();
                int lastLine = textView.getBottomLine();
                int botVisLine = lastLine;

                if (size.width < 0) {
                    /* We're too small (or something) */
                    return;
                }

                // In REPAINT_LINES mode only the queued lines that are on screen are redrawn.
                if (textView.fRepaintState == REPAINT_LINES) {
                    firstLine = Math.max(firstLine, textView.fLinesToRepaint.getStart());
                    lastLine = Math.min(lastLine, textView.fLinesToRepaint.getEnd());
                }

                // The off-screen buffer is one line tall and as wide as the canvas. Each line is
                // cleared, rendered into it and copied to its place. The buffer is rebuilt when
                // the width or the font height changes. If createImage returns null, painting
                // stops.
                if (fUseOffscreen) {
                    if (textView.fOffScreenBuffer == null ||
                        textView.fOffScreenBuffer.getWidth(this) != size.width ||
                        textView.fOffScreenBuffer.getHeight(this) != textView.getModel().getFontHeight()) {
                        if (textView.fOffScreenBuffer != null) {
                            textView.fOffScreenGraphics.dispose();
                            textView.fOffScreenBuffer.flush();
                        }
                        textView.fOffScreenBuffer = createImage(size.width, textView.getModel().getFontHeight());
                        if (textView.fOffScreenBuffer == null) {
                            return;
                        }
                        textView.fOffScreenGraphics = textView.fOffScreenBuffer.getGraphics();
                    }

                    textView.fOffScreenGraphics.setFont(textView.getModel().getDefaultFont());
                    for (int line = firstLine; line <= lastLine; line++) {
                        textView.fOffScreenGraphics.setColor(getBackground());
                        textView.fOffScreenGraphics.fillRect(0, 0,
                            textView.fOffScreenBuffer.getWidth(this), textView.fOffScreenBuffer.getHeight(this));
                        textView.renderLine(textView.fOffScreenGraphics, line);
                        graphics.drawImage(textView.fOffScreenBuffer, 0, textView.pixelYFromLine(line), this);
                    }
                }
                else {
                    // Without the buffer, as when printing, lines are drawn directly. The origin
                    // is moved to each line's top because renderLine always draws at y = 0.
                    int y = textView.pixelYFromLine(firstLine);
                    int height = textView.pixelYFromLine(lastLine + 1) - y;

                    // Clear the background.
                    graphics.setColor(getBackground());
                    graphics.fillRect(0, y, size.width, height);

                    graphics.setFont(textView.getModel().getDefaultFont());
                    for (int line = firstLine; line <= lastLine; line++) {
                        // Set up the pen, then render the line.
                        graphics.setColor(getBackground());
                        graphics.translate(0, textView.pixelYFromLine(line));
                        textView.renderLine(graphics, line);
                        graphics.translate(0, -textView.pixelYFromLine(line));
                    }
                }

                // Fill out the unfilled portion after the last line to the bottom.
                lastLine = Math.min(textView.getModel().getNumLines() - 1, botVisLine);
                if (lastLine < textView.getTopLine() + textView.numLinesHigh() - 1) {
                    int y = textView.pixelYFromLine(lastLine + 1);
                    graphics.setColor(getBackground());
                    graphics.fillRect(0, y, size.width, (size.height - y) + 1);
                }

                if (textView.fRepaintState == REPAINT_ALL &&
                    textView.fDragInProgress && textView.fDragItem != null) {
                    textView.fDragItem.paintActiveRect();
                    textView.fDragItem.paintDragOutline();
                }

                // Resets the queue, so the next change starts again from REPAINT_NONE.
                textView.fRepaintState = REPAINT_NONE;
                textView.fLinesToRepaint.setValues(-1, -1);
            }
        }

        public void processKeyEvent(KeyEvent e) {
            // Give the Ctrl+C handler a first look at C and Cancel key presses.
            if (textView.fTextCanvasCtrlCKeyHandler != null
                && e.getID() == KeyEvent.KEY_PRESSED
                && (e.getKeyCode() == KeyEvent.VK_C || e.getKeyCode() == KeyEvent.VK_CANCEL)) {
                textView.fTextCanvasCtrlCKeyHandler.keyPressed(e);
            }

            if (e.isConsumed()) {
                // already consumed: bypass MWComponent's key handler
                superProcessKeyEvent(e);
            }
            else {
                // call super class method to end up in MWComponent's key handler
                super.processKeyEvent(e);
            }

            // A Tab or Shift+Tab that no handler consumed moves the focus, as in a field.
            if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB
                && !e.isConsumed() && (e.getModifiers() & ~InputEvent.SHIFT_MASK) == 0) {
                if (e.isShiftDown()) {
                    transferFocusBackward();
                }
                else {
                    transferFocus();
                }
            }
        }

        protected void processMouseMotionEvent(MouseEvent e) {
            super.processMouseMotionEvent(e);
        }
    }

    private static class Gutter extends MWComponent {

        private MWTextView textView;

        int fWidth;

        public Gutter(MWTextView textView, int width) {
            this.textView = textView;
            fWidth = width;
            GutterMouseEventHandler gc = new GutterMouseEventHandler(this);
            addMouseListener(gc);
            addMouseMotionListener(gc);
        }

        public int getWidth() {
            return fWidth;
        }

        public void setWidth(int newWidth) {
            if (newWidth != fWidth) {
                fWidth = newWidth;
                invalidate();
                getParent().validate();
            }
        }

        public Dimension getPreferredSize() {
            // In the container's west slot only the width is used; the height follows the
            // container.
            return new Dimension(fWidth, fWidth);
        }

        /* Don't erase the background - save flicker */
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

            /**
             * On Unix the middle button pastes instead of selecting, and a release copies the
             * selected lines to the X selection.
             */
            public void mousePressed(MouseEvent e) {
                if (PlatformInfo.isUnix() && ((e.getModifiers() & InputEvent.BUTTON2_MASK) != 0)) {
                    KeyEvent ke = new KeyEvent(e.getComponent(), KeyEvent.KEY_PRESSED, 0, 0, 0, Character.MIN_VALUE);
                    gutter.textView.dispatchCommand(PASTE, ke);
                    return;
                }
                gutter.textView.startDrag(lineStartFromEvent(e), SEL_LINE, e.isShiftDown());
            }

            public void mouseDragged(MouseEvent e) {
                if (PlatformInfo.isUnix() && ((e.getModifiers() & InputEvent.BUTTON2_MASK) != 0)) {
                    return;
                }
                gutter.textView.continueDrag(lineStartFromEvent(e));
            }

            public void mouseReleased(MouseEvent e) {
                gutter.textView.finishDrag(lineStartFromEvent(e));
                gutter.textView.requestFocus();
                if (PlatformInfo.isUnix()) {
                    KeyEvent ke = new KeyEvent(e.getComponent(), KeyEvent.KEY_PRESSED, 0, 0, 0, Character.MIN_VALUE);
                    gutter.textView.dispatchCommand(COPY, ke);
                }
            }

            public void mouseMoved(MouseEvent e) {
            }

            /**
             * A point above or below the text clamps to the first or last line.
             */
            private int lineStartFromEvent(MouseEvent e) {
                int line = gutter.textView.lineFromPixelY(e.getPoint().y);
                line = Math.min(line, gutter.textView.fText.getNumLines() - 1);
                line = Math.max(line, 0);
                return gutter.textView.fText.getLineStart(line);
            }
        }
    }

    // Listeners
    private class UnixSelectionListener implements XSelectionListener {
        /**
         * When another client takes the X selection and this view is not focused, the highlight
         * collapses to the caret.
         */
        public void selectionLost() {
            if (!hasFocus()) {
                setSel(getSelEnd(), getSelEnd());
            }
        }
    }

    // These two handlers forward scrollbar changes to the view.
    private class HScrollEventHandler implements AdjustmentListener {
        public void adjustmentValueChanged(AdjustmentEvent e) {
            setHScrollAmount(fHScroll.getValue());
        }
    }

    private class VScrollEventHandler implements AdjustmentListener {
        public void adjustmentValueChanged(AdjustmentEvent e) {
            setTopLine(fVScroll.getValue());
        }
    }

    private static class ComponentEventHandler extends ComponentAdapter {

        private MWTextView textView;

        public ComponentEventHandler(MWTextView textView) {
            this.textView = textView;
        }

        public void componentResized(ComponentEvent e) {
            textView.beginDeferUpdates();
            try {
                /* update scrollbars */
                textView.updateScrollbars();
            }
            finally {
                textView.endDeferUpdates();
            }
        }
    }

    private class FocusEventHandler implements FocusListener {
        /**
         * Gaining focus makes this the model's active view, which is the view that follows the
         * selection when scrolling.
         */
        public void focusGained(FocusEvent e) {
            fHasFocus = true;
            fText.viewWasActivated(MWTextView.this);
            beginDeferUpdates();
            try {
                updateCaret();
                repaintAll();
            }
            finally {
                endDeferUpdates();
            }
        }

        public void focusLost(FocusEvent e) {
            fHasFocus = false;
            beginDeferUpdates();
            try {
                updateCaret();
                repaintAll();
            }
            finally {
                endDeferUpdates();
            }
        }
    }

    private class TextEventHandler extends MWTextAdapter {

        /**
         * Keeps the view in step after text is removed. Lines removed above the top line move the
         * top up by the same count: deleting across lines 3..7 with top line 10 leaves top line 6.
         * The active, editable view moves the caret to the deletion point unless notifications are
         * suspended.
         */
        public void textDeleted(MWTextEvent e) {
            beginDeferUpdates();
            try {
                if (!isActiveView() || !fText.isEditable()) {
                    /* If not active (or not editable), we still need the view
                     * to stay in synch */
                    clampSelToModel();
                    if (e.getMinLine() < getTopLine()) {
                        int diff = e.getMaxLine() - e.getMinLine();
                        setTopLine(Math.max(0, getTopLine() - diff));
                    }
                }
                else {
                    if (e.getMinLine() < getTopLine()) {
                        int diff = e.getMaxLine() - e.getMinLine();
                        setTopLine(Math.max(0, getTopLine() - diff));
                    }
                    if (!fText.isTextEventNotificationSuspended()) {
                        setSel(e.getMinPos());
                        setGoalColFromPos(getSelMin());
                    }
                }

                // fMaxLineWidth only grows elsewhere, so empty text is the one point where the
                // horizontal range resets.
                if (fText.length() == 0) {
                    fMaxLineWidth = 0;
                }

                updateScrollbars();

                /* Update the repaint variables */
                int maxLine = e.getMaxLine();
                int minLine = e.getMinLine();
                // Queued lines are shifted to match the removal: a pending 20..25 after lines 5..8
                // collapse becomes 17..22. A value of end > 0 skips the idle -1..-1 state.
                int end = fLinesToRepaint.getEnd(), start;
                if (end > 0) {
                    start = fLinesToRepaint.getStart();
                    if (maxLine < start) {
                        /* Entire range to repaint is below the changes */
                        int diff = maxLine - minLine;
                        fLinesToRepaint.setValues(start - diff, end - diff);
                    }
                    else if (maxLine < end) {
                        /* Overlap at the top--swallow the top */
                        if (minLine <= start) {
                            fLinesToRepaint.setStart(start - (start - minLine));
                        }
                        fLinesToRepaint.setEnd(end - (maxLine - minLine));
                    }
                    else if (minLine < end) {
                        /* All to repaint are swallowed... */
                        fLinesToRepaint.setEnd(fText.getNumLines() - 1);
                        if (minLine < start) {
                            fLinesToRepaint.setStart(minLine);
                        }
                    }
                }

                /* And repaint the changed lines... */
                if (minLine == maxLine) {
                    // A change spanning several lines shifts everything below it, so all lines to
                    // the end are repainted.
                    repaintLines(minLine, minLine);
                }
                else {
                    repaintLines(minLine, fText.getNumLines() - 1);
                }
            }
            finally {
                endDeferUpdates();
            }
        }


        /**
         * Inactive or read-only views push the top line down by the number of inserted lines,
         * keeping the same text on screen. The active, editable view puts the caret after the
         * insertion. During a mouse selection with notifications suspended, an insertion before
         * the drag anchor shifts the anchor by its length.
         */
        public void textInserted(MWTextEvent e) {
            beginDeferUpdates();
            try {
                if (!isActiveView() || !fText.isEditable()) {
                    if (e.getMinLine() < getTopLine()) {
                        int diff = e.getMaxLine() - e.getMinLine();
                        setTopLine(getTopLine() + diff);
                    }
                }
                else {
                    setSel(e.getMaxPos());
                    setGoalColFromPos(getSelMin());
                    if (fSelInProgress && fText.isTextEventNotificationSuspended() &&
                        e.getMinPos() < fDragAnchor.getMin()) {
                        fDragAnchor.setValues(fDragAnchor.getStart() + e.getLength(),
                            fDragAnchor.getEnd() + e.getLength());
                    }
                }
                updateScrollbars();
                if (e.getMinLine() == e.getMaxLine()) {
                    repaintLines(e.getMinLine(), e.getMaxLine());
                }
                else {
                    repaintLines(e.getMinLine(), fText.getNumLines() - 1);
                }
            }
            finally {
                endDeferUpdates();
            }
        }

        public void styleChanged(MWTextEvent e) {
            repaintLines(e.getMinLine(), e.getMaxLine());
        }

        /**
         * Pairs with commandEnded, so all text events of one model command are painted together.
         */
        public void commandStarted(MWTextEvent e) {
            beginDeferUpdates();
        }

        public void commandEnded(MWTextEvent e) {
            endDeferUpdates();
        }
    }

    // Drives auto-scrolling and caret blinking on each caret timer tick.
    private class CaretTimerHandler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Each tick first gives auto-scrolling a turn. When HandleAutoScroll returns true, the
            // caret does not toggle on this tick. Exceptions from auto-scrolling are swallowed so
            // the timer keeps running. A view with no Graphics gives up the timer.
            synchronized (fText) {
                try {
                    if (HandleAutoScroll()) {
                        return;
                    }
                }
                catch (Exception exC) {
                    return;    // Boundary case after scrolling.
                }

                if (fDragInProgress) {
                    return;
                }
                Graphics g = getGraphics();
                if (g == null) {
                    caretTimerStop();
                }
                else {
                    setCaretOn(!isCaretOn());
                    g.dispose();
                }
            }
        }
    }

    // This handles events from the timer that controls the caret.
    private class CaretTimerEventHandler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Forwards each shared-timer tick to the current owner's handler. The listener is read
            // once into a local, so a concurrent caretTimerStop cannot null it between the check
            // and the call.
            CaretTimerHandler listener = sCaretTimerListener;
            if (listener == null) {
                // Slow the idle timer down once nobody has owned it for a while.
                if (System.currentTimeMillis() > sCaretTimerIdle) {
                    // Zeroing the idle time keeps the condition true, so later idle ticks simply
                    // set the hold delay again.
                    sCaretTimerIdle = 0;
                    sCaretTimer.setDelay(CARET_HOLD_DELAY);
                }
            }
            else {
                listener.actionPerformed(e);
            }
        }
    }

    private class PropertyEventHandler implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent event) {
            // When the "Editable" property changes, update the background
            // based on the "dim" state.
            String prop = event.getPropertyName();
            if (prop == "Editable") {
                beginDeferUpdates();
                try {
                    updateBackground();
                    repaintAll();
                }
                finally {
                    endDeferUpdates();
                }
            }
        }
    }

    private static class MouseEventHandler extends MouseAdapter implements MouseMotionListener {

        private MWTextView textView;

        long fDblClickTime;
        int fDblClickX;
        int fDblClickY;
        int fStartPos;
        int fSelMode;
        boolean fShiftDown;
        boolean fPossibleDrag;
        boolean fDefiniteDrag;
        boolean fContextClicking;
        Point fDragStartPoint;

        public MouseEventHandler(MWTextView textView) {
            this.textView = textView;
            fPossibleDrag = false;
            fDefiniteDrag = false;
            fContextClicking = false;
        }

        /**
         * The checks run in order and each returns early. They cover: a context click inside the
         * selection; the right button, or off Unix the middle button; a first click that selects
         * everything under SEL_CLICK; a control-click on the Macintosh; a plain click on text with
         * style bit 1; and the Unix middle-button paste. fDefiniteDrag, set by these, makes the
         * following drag and release do nothing.
         */
        public void mousePressed(MouseEvent e) {
            fPossibleDrag = false;
            fDefiniteDrag = false;
            fSelMode = SEL_CHAR;
            if (!textView.isEnabled()) {
                return;
            }

            boolean hadFocus = textView.hasFocus();
            textView.fTextCanvas.requestFocus();

            fStartPos = textView.selectionPosFromPixel(e.getPoint());
            if (fStartPos == -1) {
                return;
            }

            // The click count picks the unit: 1 is character, 2 is word, 3 is line, and more goes
            // back to character. Off the Macintosh, a control-click counts as a double click.
            int clicks = e.getClickCount();

            // A single context click inside the selection leaves the selection alone.
            int contextMask = PlatformInfo.isMacintosh() ? InputEvent.CTRL_MASK : InputEvent.BUTTON3_MASK;
            if ((e.getModifiers() & contextMask) != 0 && clicks == 1
                && fStartPos >= textView.getSelMin() && fStartPos <= textView.getSelMax()) {
                fContextClicking = true;
                return;
            }
            fContextClicking = false;

            // Right button (and, off Unix, middle button) presses don't change the selection.
            int mask1 = PlatformInfo.isUnix() ? InputEvent.BUTTON3_MASK : InputEvent.BUTTON3_MASK + InputEvent.BUTTON2_MASK;
            if ((e.getModifiers() & mask1) != 0) {
                fDefiniteDrag = true;
                return;
            }

            // If we aren't focused and the SEL_CLICK override is set,
            // the first click selects everything.
            if (!hadFocus && (textView.fSelFocusOverride & SEL_CLICK) == SEL_CLICK) {
                fDefiniteDrag = true;
                textView.bufferSelect();
                return;
            }

            // Control click selects a word, except on the Macintosh.
            if ((e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK) {
                if (PlatformInfo.isMacintosh()) {
                    fDefiniteDrag = true;
                    return;
                }
                clicks = 2;
            }

            // On unix the middle button works as a single click.
            if (PlatformInfo.isUnix()) {
                if ((e.getModifiers() & InputEvent.BUTTON2_MASK) != 0) {
                    clicks = 1;
                }
            }

            if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
                if ((textView.fText.getStyleAt(textView.posFromPixel(e.getPoint())).getStyle() & 1) != 0) {
                    fDefiniteDrag = true;
                    return;
                }
            }

            switch (clicks) {
            case 1:
                fSelMode = SEL_CHAR;
                break;
            case 2:
                fSelMode = SEL_WORD;
                break;
            case 3:
                fSelMode = SEL_LINE;
                break;
            default:
                fSelMode = SEL_CHAR;
                break;
            }
            fShiftDown = e.isShiftDown();

            // On unix the middle button pastes at the clicked position.
            if (PlatformInfo.isUnix() && ((e.getModifiers() & InputEvent.BUTTON2_MASK) != 0)) {
                KeyEvent ke = new KeyEvent(e.getComponent(), KeyEvent.KEY_PRESSED, 0, 0, 0, Character.MIN_VALUE);
                textView.setSel(fStartPos);
                textView.dispatchCommand(PASTE, ke);
                fDefiniteDrag = true;
                return;
            }

            // A single click inside the selection may start a drag and drop.
            fPossibleDrag = fSelMode == SEL_CHAR && !textView.getSel().isEmpty()
                && fStartPos >= textView.getSelMin() && fStartPos <= textView.getSelMax() && textView.fAllowDragAndDrop;
            if (fPossibleDrag) {
                fDragStartPoint = e.getPoint();
                textView.fDragRect = textView.fTextCanvas.getBounds();
                return;
            }

            textView.startDrag(fStartPos, fSelMode, fShiftDown);
        }

        public void mouseReleased(MouseEvent e) {
            // Ending a selection or drag always clears the drag state, even for presses whose
            // release is otherwise ignored. On Unix the finished selection is copied to the X
            // selection.
            if (fPossibleDrag) {
                textView.startDrag(fStartPos, fSelMode, fShiftDown);
            }
            if (textView.fSelInProgress || textView.fDragInProgress) {
                mouseEntered(e);
                textView.fSelInProgress = false;
                textView.fDragRect = null;
                textView.fDragPoint = null;
                textView.fDragInProgress = false;
                textView.fDragItem = null;
                if (textView.fDragGraphics != null) {
                    textView.fDragGraphics.dispose();
                    textView.fDragGraphics = null;
                }
            }

            if (!textView.isEnabled() || fContextClicking || fDefiniteDrag) {
                return;
            }

            int pos = textView.selectionPosFromPixel(e.getPoint());
            if (pos == -1) {
                return;
            }
            textView.finishDrag(pos);
            if (PlatformInfo.isUnix()) {
                KeyEvent ke = new KeyEvent(e.getComponent(), KeyEvent.KEY_PRESSED, 0, 0, 0, Character.MIN_VALUE);
                textView.dispatchCommand(COPY, ke);
            }
        }

        /* these methods are for auto-scrolling */
        public void mouseDragged(MouseEvent e) {
            if (!textView.isEnabled() || fContextClicking || fDefiniteDrag) {
                return;
            }

            // Before the 2-pixel threshold nothing happens. After it, the drag item owns the
            // gesture and the rest of the drag is ignored here.
            if (textView.fAllowDragAndDrop && fPossibleDrag) {
                if (Math.abs(fDragStartPoint.x - e.getX()) > 2 || Math.abs(fDragStartPoint.y - e.getY()) > 2) {
                    StringSelection selString = new StringSelection(textView.getSelText());
                    Rectangle canvasRect = textView.getSelectionBounds();
                    final DragItem dragItem = new DragItem(textView, canvasRect, fDragStartPoint, selString);
                    textView.fDragItem = dragItem;
                    dragItem.startDrag();
                    fPossibleDrag = false;
                    fDefiniteDrag = true;
                }
                return;
            }
            // Single-line text uses continueDragSL, which steps the selection until the view
            // scrolls horizontally.
            if (textView.fText.getNumLines() == 1) {
                textView.continueDragSL(e.getPoint());
            }
            else {
                int pos = textView.selectionPosFromPixel(e.getPoint());
                if (pos == -1) {
                    return;
                }
                textView.continueDrag(pos);
            }
            if (textView.fDragPoint != null) {
                textView.fDragPoint.x = e.getPoint().x;
                textView.fDragPoint.y = e.getPoint().y;
            }
        }

        public void mouseMoved(MouseEvent e) {
            // change the cursor when over a link or the selection
            textView.handleCursor(e.getPoint());
        }

        public void mouseEntered(MouseEvent e) {
            // Re-entering stops auto-scrolling and restores the blink rate.
            if (textView.fSelInProgress || textView.fDragInProgress) {
                synchronized (textView.fText) {
                    if (sCaretTimerOwner == textView) {
                        sCaretTimer.setDelay(CARET_BLINK_DELAY);
                        sCaretTimer.reset();
                    }
                }
                textView.fAutoScrollHandler = null;
                textView.fCaretTime = -1;
            }
        }

        public void mouseExited(java.awt.event.MouseEvent e) {
            // Leaving the canvas mid-gesture starts auto-scrolling: the shared timer speeds up to
            // AUTO_SCROLL_DELAY and fAutoScrollHandler points here. Without focus, the gesture is
            // ended instead.
            if (textView.fSelInProgress || textView.fDragInProgress) {
                if (!textView.hasFocus()) {
                    mouseReleased(e);
                    return;
                }
                if (textView.fDragPoint == null) {
                    textView.fDragPoint = new Point();
                }
                textView.fDragPoint.x = e.getPoint().x;
                textView.fDragPoint.y = e.getPoint().y;
                textView.fAutoScrollHandler = this;
                textView.fAutoScrollTime = System.currentTimeMillis() + AUTO_SCROLL_DELAY;
                synchronized (textView.fText) {
                    if (sCaretTimerOwner == textView) {
                        sCaretTimer.setDelay(AUTO_SCROLL_DELAY);
                        sCaretTimer.reset();
                    }
                }
                textView.fCaretTime = 0;
            }
        }
    }

    private static class TextViewPasteListener implements XPasteListener {

        private MWTextView textView;

        public TextViewPasteListener(MWTextView textView) {
            this.textView = textView;
        }

        /**
         * Text that arrives for the X selection is posted as a queue event. It is pasted at
         * whatever the selection is when the event runs. Null text is ignored.
         */
        public void pasteSelection(String text) {
            if (text != null) {
                QueueEvent.postQueueEvent(new PasteQueueEvent(this, text));
            }
        }

        private static class PasteQueueEvent extends QueueEvent {
            private TextViewPasteListener listener;
            private String fTextToPaste;

            public PasteQueueEvent(TextViewPasteListener listener, String text) {
                this.listener = listener;
                fTextToPaste = text;
            }

            public void dispatch() {
                listener.textView.do_paste(listener.textView.fSel, fTextToPaste, "Paste");
            }
        }
    }
}
