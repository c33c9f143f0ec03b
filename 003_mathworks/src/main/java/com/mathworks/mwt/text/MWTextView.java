package com.mathworks.mwt.text;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWMouseWheelTarget;
import com.mathworks.mwt.MWScrollLayout;
import com.mathworks.mwt.MWScrollbar;
import com.mathworks.mwt.dnd.DragItem;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.util.CharBuffer;
import com.mathworks.util.IntHashtable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;
import com.mathworks.util.Range;
import com.mathworks.util.Timer;
import com.mathworks.util.XPasteListener;
import com.mathworks.util.XSelection;
import com.mathworks.util.XSelectionListener;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

public class MWTextView extends MWContainer implements MWMouseWheelTarget, FloaterOwner
{
    static int i = 0;
    static {
        // The X selection manager is set up once per class, before any view registers an X
        // selection listener in its constructor.
        if (PlatformInfo.isXWindows())
            XSelection.initXSelectionManager();
    }
    private Component fDragSource;

    // "visual style" related constants
    public static final int TEXT_COLORS = 0;     // colors appear as in styled text
    public static final int WINDOW_COLORS = 1;   // forces standard system window colors
    public static final int CUSTOM_COLORS = 2;   // custom colors

    // scrollbar styles
    public static final int SCROLLBAR_MIN = 1;
    public static final int SCROLLBAR_NEVER = 1;
    public static final int SCROLLBAR_ALWAYS = 2;
    public static final int SCROLLBAR_MAX = 2;

    // caret timer shared by all views
    private static Timer sCaretTimer;
    private static long sCaretTimerIdle;
    private static MWTextView sCaretTimerOwner;
    private static CaretTimerHandler sCaretTimerListener;

    private MWTextModel fText;
    private MWKeyMap fKeyMap;
    private IntHashtable fOverrides;

    // selection modes
    public static final int SEL_CHAR = 1;
    public static final int SEL_WORD = 2;
    public static final int SEL_LINE = 3;
    public static final int SEL_NORMAL = 0;
    public static final int SEL_ACTIVE = 1;
    public static final int SEL_CLICK = 8;

    private int fMouseSelMode = MWTextView.SEL_CHAR;
    private boolean fDragging = false;
    private Range fSelBeforeDrag;
    private Range fDragAnchor = new Range();

    private int fCurrChunkStart;
    private int fCurrChunkEnd;

    // state variables
    private Range fSel = new Range();
    private int fTopLine;
    private int fHScrollAmount;
    private int fMaxLineWidth;
    private boolean fHasFocus = false;
    private boolean fSelVisibleWhenNoFocus = false;
    private int fSelFocusOverride;
    private boolean fSelInProgress;
    private boolean fBlackHighlight = false;
    private boolean fDimBGWhenNotEditable = true;
    private boolean fDimBGWhenDisabled = true;
    private boolean fDimFGWhenDisabled = true;
    private int fColorMode = TEXT_COLORS;
    private int fGoalCol;

    // caret
    private boolean fCaretOn = false;
    private boolean fCaretEnabled = true;
    private boolean fLastShouldDrawCaret = false;
    private CaretTimerHandler fCaretTimerListener = new CaretTimerHandler();

    // repaint
    private Image fOffScreenBuffer;
    private Graphics fOffScreenGraphics;

    // scrolling behaviors
    private int fVScrollStyle = SCROLLBAR_NEVER;
    private MWScrollbar fVScroll;
    private VScrollEventHandler fVScrollEventHandler;
    private int fHScrollStyle = SCROLLBAR_NEVER;
    private MWScrollbar fHScroll;
    private HScrollEventHandler fHScrollEventHandler;
    private boolean fHScrollLock;
    private static final int CARET_HOLD_DELAY = 1000000000;
    private static final int AUTO_SCROLL_DELAY = 25;

    private TextCanvas fTextCanvas;
    private KeyListener fTextCanvasKeyHandler;
    private KeyListener fTextCanvasCtrlCKeyHandler;
    private Gutter fGutter;
    private TextContainer fTextContainer;
    private Vector fKeyFilters;

    // update defer
    private static final int REPAINT_NONE = 0;
    private static final int REPAINT_LINES = 1;
    private static final int REPAINT_ALL = 2;
    private static final int REPAINT_CANVAS = 3;

    private int fDeferUpdatesCounter;
    private int fRepaintState = REPAINT_NONE;
    /**
     * (-1, -1) marks that no lines are waiting to be repainted.
     */
    private Range fLinesToRepaint = new Range(-1, -1);
    /**
     * -1 means no deferred scroll position. setTopLine always resets it to -1.
     */
    private int fDeferredScrollPos = -1;

    //
    private boolean fRepaintPending = false;
    private boolean fAllowDragAndDrop = true;
    private boolean fDragInProgress;
    private int fDragPos = -1;
    private Graphics fDragGraphics;
    private Rectangle fDragRect;
    private Point fDragPoint;

    private long fCaretTime,  fAutoScrollTime;
    private MouseEventHandler fAutoScrollHandler;
    private MouseEventHandler fMouseHandler;
    private DragItem fDragItem;
    private TextViewPasteListener fPasteListener;
    private CharBuffer fTabBuf = new CharBuffer();
    private RunInfo fRunInfo = new RunInfo();
    private MWTextModel.StyleRun fStyleRunX = new MWTextModel.StyleRun();
    private long fLastBorderBeep;
    private boolean fBeepOn = true;
    private boolean fBorderBeepOn = true;

    // Delay for caret blinking.
    public static final int CARET_BLINK_DELAY = 550;

    private boolean fEnabled = true;
    private TextEventHandler fTextEventHandler;
    private Vector fListeners = new Vector();
    private PropertyEventHandler fPropertyEventHandler;

    //
    // Emacs support
    //

    private int fEmacsKillSelStart = -1;
    private int fEmacsKillSelEnd = -1;

    private static Clipboard sClip;
    private int fIsPainting;
    private boolean fSwingHack;
    private boolean fDragTransfer;

    // incremental search
    private String fSearchString;
    private KeyListener fMiniBufferKeyFilter;
    private ISearchPanel fMiniBufferPanel;
    private Container fMiniBufferParent;

    public MWTextView(MWTextModel text)
    {
        if (text == null) {
            throw new IllegalArgumentException("MWTextView(MWTextModel): text model must not be null");
        }

        // One key map is shared by all views and created by the first view.
        if (sKeyMap == null) {
            sKeyMap = new MWKeyMap();
        }

        setLayout(new MWScrollLayout());

        // This handler must exist before setModel, which registers it with the model.
        fPropertyEventHandler = new PropertyEventHandler();
        setModel(text);

        TextContainer container = new TextContainer();
        container.setLayout(new BorderLayout());
        fTextContainer = container;

        fTextCanvas = new TextCanvas(this);
        container.add(fTextCanvas, BorderLayout.CENTER);

        fTextCanvasKeyHandler = new KeyEventHandler(this);
        fTextCanvas.addKeyListener(fTextCanvasKeyHandler);

        MouseEventHandler handler = new MouseEventHandler(this);
        addMouseListener(handler);
        addMouseMotionListener(handler);

        fTextCanvas.addComponentListener(new ComponentEventHandler(this));
        fMouseHandler = handler;

        fTextCanvas.addFocusListener(new FocusEventHandler());

        if (PlatformInfo.isXWindows()) {
            XSelection.addXSelectionListener(new UnixSelectionListener());
            fPasteListener = new TextViewPasteListener(this);
        }

        fGutter = new Gutter(this, 0);

        container.add(fGutter, "West");
        add(container, BorderLayout.CENTER);

        // The system clipboard is looked up once and shared by all views.
        if (sClip == null)
            sClip = getToolkit().getSystemClipboard();
        setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));

        setSelVisibleWhenNoFocus(true);

        // These flags are cleared before the updateBackground call below, so the first background
        // already shows no dimming.
        if (PlatformInfo.isMacintosh()) {
            setDimBGWhenNotEditable(false);
            setDimBGWhenDisabled(false);
        }

        updateBackground();
    }

    // Registers this view with the specified text model.
    // Removes the view from the previous text model.

    public void setModel(MWTextModel text)
    {
        // Passing the current model again is a no-op, so listeners are never registered twice.
        // Passing null detaches the view, although the constructor rejects null.
        if (text == fText)
            return;

        // Created on first use because the constructor's call to setModel is the first one that
        // needs it.
        if (fTextEventHandler == null)
            fTextEventHandler = new TextEventHandler();

        if (fText != null) {
            fText.removeView(this);
            fText.removeTextListener(fTextEventHandler);
            fText.removePropertyChangeListener(fPropertyEventHandler);
        }

        if (text != null) {
            text.addPropertyChangeListener(fPropertyEventHandler);
            text.addTextListener(fTextEventHandler);
            text.addView(this, fTextEventHandler);
        }

        fText = text;
    }

    // Returns whether the view is set up to allow drag and drop.

    public boolean getAllowDragAndDrop() {
        return fAllowDragAndDrop;
    }

    // Sets the allow drag and drop mode.

    public void setAllowDragAndDrop(boolean allow) {
        fAllowDragAndDrop = allow;
    }

    // Sets the cursor on the text canvas rather than on the container itself.

    public void setCursor(Cursor cursor) {
        fTextCanvas.setCursor(cursor);
    }

    private void handleCursor(Point mousePoint) {

        Range sel = getSel();

        if (!sel.isEmpty()) {

            int selPosUnderMouse = selectionPosFromPixel(mousePoint);

            // The zero-length range at the mouse position tests whether the pointer is inside the
            // selection, and there the default arrow is shown. Otherwise bit 1 of the style under
            // the pointer selects the hand cursor, and everything else gets the text cursor.
            if (sel.intersect(selPosUnderMouse, selPosUnderMouse)) {
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                return;
            }

            if ((fText.getStyleAt(this.posFromPixel(mousePoint)).getStyle() & 1) != 0) {
                this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                return;
            }

            this.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
            return;
        }

        if ((fText.getStyleAt(this.posFromPixel(mousePoint)).getStyle() & 1) != 0) {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            return;
        }

        this.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    }

    private Rectangle getSelectionBounds() {

        Rectangle returnBounds = new Rectangle();

        int startPosLeftY = pixelYFromLine(fText.lineFromPos(getSelMin()));
        int endPosRightY = pixelYFromLine(fText.lineFromPos(getSelMax()));
        char lastChar = getModel().charAt(getSelMax() - 1);

        // A selection that ends in a line break right after its first line is measured as one
        // line, from the selection start to the right edge. For example, with a font height of 15,
        // a start line at y=30 and an end line at y=45 give x = start pixel, width = view width -
        // x, y = 30.
        if ((lastChar == '\n' || lastChar == '\r') && startPosLeftY
            + fText.getFontHeight() == endPosRightY) {
            //  == selection ends with a line break
            returnBounds.x = pixelXFromPos(getSelMin());
            returnBounds.width = getBounds().width - returnBounds.x;
            returnBounds.y = startPosLeftY;
            // Heights use the font baseline rather than the full line height, so the rectangle
            // stops at the baseline of the last line.
            returnBounds.height = fText.getFontBaseline();
        }
        else if (startPosLeftY == endPosRightY) {
            //  == on just one line
            returnBounds.x = pixelXFromPos(getSelMin());
            returnBounds.width = pixelXFromPos(getSelMax()) - returnBounds.x;
            returnBounds.y = startPosLeftY;
            returnBounds.height = fText.getFontBaseline();
        }
        else {
            //  == spans several lines
            returnBounds.x = getBounds().x;
            returnBounds.width = getBounds().width;
            returnBounds.y = startPosLeftY;
            returnBounds.height = endPosRightY - startPosLeftY + fText.getFontBaseline();
        }
        return returnBounds;
    }

    public int getTopLine() {
        return fTopLine;
    }

    public void setTopLine(int topLine) {
        // Every scroll, including a call that turns out to be a no-op, pushes the next auto-scroll
        // step at least 25 ms into the future.
        fAutoScrollTime = System.currentTimeMillis() + AUTO_SCROLL_DELAY;
        // The line is checked against the model before any state changes, and the deferred scroll
        // position is cleared even when the top line stays the same.
        fText.checkLine(topLine);
        fDeferredScrollPos = -1;

        if (topLine == fTopLine)
            return;

        int oldTopLine = fTopLine;
        fTopLine = topLine;

        updateScrollbars();
        repaintCanvas();

        if (isSomeoneListening())
            notifyListeners(MWTextViewEvent.newTopLineChangedEvent(this, oldTopLine, fTopLine));
    }

    // Returns the current horizontal scrolling offset.

    public int getHScrollAmount() {
        return fHScrollAmount;
    }

    // Sets the horizontal scrolling offset.

    public void setHScrollAmount(int amount) {
        if (amount < 0) {
            throw new IllegalArgumentException("Can't scroll to negative position");
        }

        if (amount == fHScrollAmount)
            return;

        int oldAmount = fHScrollAmount;
        fHScrollAmount = amount;

        updateScrollbars();
        repaintCanvas();

        if (isSomeoneListening())
            notifyListeners(MWTextViewEvent.newHScrollAmountChangedEvent(this, oldAmount, fHScrollAmount));
    }

    // Returns the style (never or always) of the vertical scrollbar.

    public int getVScrollStyle() {
        return fVScrollStyle;
    }

    // Sets the vertical scrollbar style.

    public void setVScrollStyle(int newStyle) {
        if (newStyle < SCROLLBAR_MIN || newStyle > SCROLLBAR_MAX) {
            throw new IllegalArgumentException("Invalid scrollbar style.");
        }

        if (newStyle == fVScrollStyle)
            return;

        fVScrollStyle = newStyle;

        if (fVScrollStyle == SCROLLBAR_ALWAYS) {
            fVScroll = new MWScrollbar(0, 0, 0, 0, 0);
            fVScroll.setUnitIncrement(1);
            add(fVScroll, "Vertical");

            fVScrollEventHandler = new VScrollEventHandler();
            fVScroll.addAdjustmentListener(fVScrollEventHandler);

            fVScroll.setEnabled(isEnabled());
            // Will be updated for real in updateScrollbars immediately below.

            // Save value of fDeferredScrollPos because updateScrollbars() is
            // going to mess with it.
            int scrollPos = fDeferredScrollPos;
            updateScrollbars();
            fDeferredScrollPos = scrollPos;
        }
        else { // fVScrollStyle == SCROLLBAR_NEVER
            // Only ALWAYS and NEVER are valid and the style just changed, so the previous style
            // was ALWAYS and fVScroll is set here.
            fVScroll.removeAdjustmentListener(fVScrollEventHandler);
            remove(fVScroll);
            fVScroll = null;
            fVScrollEventHandler = null;
        }
        invalidate();
        // The parent must already exist, so scrollbar styles can only be changed once the view has
        // been added to a container.
        getParent().validate();
    }

    public int getHScrollStyle() {
        return fHScrollStyle;
    }

    public void setHScrollStyle(int newStyle) {
        if (newStyle < SCROLLBAR_MIN || newStyle > SCROLLBAR_MAX) {
            throw new IllegalArgumentException("Invalid scrollbar style.");
        }

        if (newStyle == fHScrollStyle)
            return;

        fHScrollStyle = newStyle;

        if (fHScrollStyle == SCROLLBAR_ALWAYS) {
            fHScroll = new MWScrollbar(1, 0, 0, 0, 0);
            add(fHScroll, "Horizontal");

            initHScroll();
        }
        else { // fHScrollStyle == SCROLLBAR_NEVER
            fHScroll.removeAdjustmentListener(fHScrollEventHandler);
            remove(fHScroll);
            fHScroll = null;
            fHScrollEventHandler = null;
            // Without a scrollbar there would be no way to scroll back, so the text is returned to
            // its left edge.
            setHScrollAmount(0);
        }

        invalidate();
        getParent().validate();
    }

    // Returns the horizontal scrollbar if it exists, null if not.

    public MWScrollbar getHScroll() {
        return fHScroll;
    }

    // Sets the h scroll "lock". Returns the previous value of the lock flag.

    public boolean setHScrollLock(boolean lock) {
        boolean oldValue = fHScrollLock;
        fHScrollLock = lock;
        return oldValue;
    }

    // Set an externally-managed scrollbar to update and use. The scrollbar is
    // used regardless of this view's current hscroll style.

    public void setRemoteHScroll(MWScrollbar hscroll) {
        setHScrollStyle(SCROLLBAR_NEVER); // Make sure we uninstall fHScroll if it exists.
        if (hscroll != null) {
            // The fields are set directly rather than through setHScrollStyle, so the remote
            // scrollbar is wired up but never added to this view's layout. Passing null leaves the
            // view with no horizontal scrollbar and the scroll amount reset to 0.
            fHScrollStyle = SCROLLBAR_ALWAYS;
            fHScroll = hscroll;
            initHScroll(); // Don't add to any container -- belongs to someone else
        }
    }

    private static class TextViewPasteListener implements XPasteListener {
        private MWTextView view;

        /**
         * The paste is posted as a queue event instead of being done here. It replaces whatever
         * fSel holds when the event is dispatched, which may differ from the selection when the
         * text arrived.
         */
        public void pasteSelection(String text) {
            if (text != null)
                QueueEvent.postQueueEvent(
                    new PasteQueueEvent(this, text));
        }

        private static class PasteQueueEvent extends QueueEvent {
            private TextViewPasteListener listener;
            private String fTextToPaste;

            public PasteQueueEvent(TextViewPasteListener listener, String text) {
                this.listener = listener;
                fTextToPaste = text;
            }

            public void dispatch() {
                listener.view.do_paste(listener.view.fSel, fTextToPaste, "Paste");
            }
        }

        TextViewPasteListener(final MWTextView view) {
            super();
            this.view = view;
        }
    }

    /**
     * Scratch state for one style run, reused across runs and reset with init() rather than
     * reallocated.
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

    //
    // Listeners
    //

    private class PropertyEventHandler implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent event)
        {
            // Background and repaint are batched inside one defer block. endDeferUpdates runs in
            // finally so the defer counter stays balanced if either call throws.
            if (event.getPropertyName() == "Editable") {
                beginDeferUpdates();
                try {
                    updateBackground();
                    repaintAll();
                }
                finally {
                    endDeferUpdates();
                }

                return;
            } //end if
        } // propertyChange

    } // class PropertyEventHandler

    private static class ComponentEventHandler extends ComponentAdapter
    {

        private MWTextView view;


        /**
         * A resize changes how many lines and columns fit, so the scrollbars are recomputed inside
         * a defer block.
         */
        public void componentResized(ComponentEvent event)
        {
            view.beginDeferUpdates();
            try {
                view.updateScrollbars();
            }
            finally {
                view.endDeferUpdates();
            }
        }

        ComponentEventHandler(final MWTextView view)
        {
            super();
            this.view = view;
        }
    }

    private class FocusEventHandler implements FocusListener {

        public void focusGained(FocusEvent event) {
            // The focus flag is updated before updateCaret so the caret state follows the new
            // focus. Everything is repainted because the look of the selection depends on focus.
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

        public void focusLost(FocusEvent event) {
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

    // Blinks the caret, or handles auto scrolling while it is pending.
    private class CaretTimerHandler implements ActionListener {

        /**
         * Runs under the model's lock so blinking and auto-scroll never interleave with model
         * changes made under that same lock. Auto-scroll takes priority: while it is pending the
         * caret does not blink, and any exception it throws is swallowed so the timer keeps
         * firing.
         */
        public void actionPerformed(ActionEvent event) {
            synchronized (fText) {
                try {
                    if (HandleAutoScroll())
                        return;
                }
                catch (Exception e) {
                    return;
                }

                if (fDragInProgress)
                    return;

                // A null Graphics means the view cannot currently be drawn, so the shared timer is
                // stopped instead of toggling a caret nobody sees.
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

    private static class TextContainer extends MWContainer {

        TextContainer() {
        }

        /**
         * Skips the default background clear before painting.
         */
        public void update(Graphics g) {
            paint(g);
        }
    }

    private class VScrollEventHandler implements AdjustmentListener
    {
        public void adjustmentValueChanged(AdjustmentEvent event)
        {
            // The pending repaint flag is cleared before the scroll is applied, and setTopLine
            // then repaints the canvas itself.
            fRepaintPending = false;
            setTopLine(fVScroll.getValue());
        }
    }

    private class HScrollEventHandler implements AdjustmentListener
    {
        public void adjustmentValueChanged(AdjustmentEvent event)
        {
            fRepaintPending = false;
            setHScrollAmount(fHScroll.getValue());
        }
    }

    private class UnixSelectionListener implements XSelectionListener
    {
        public void selectionLost()
        {
            // When another X client takes the selection and this view is not focused, the local
            // selection collapses to its end.
            if (!hasFocus())
                setSel(getSelEnd(), getSelEnd());
        }
    }

    /**
     * Command ids are consecutive from 0, so inserting one shifts every later id. TEST is fixed at
     * 100, so the sequential ids must stay below it.
     */
    public static final int FIRST_CMD_ID = 0;
    public static final int CHAR_LEFT = FIRST_CMD_ID;
    public static final int CHAR_LEFT_EXTEND = CHAR_LEFT + 1;
    public static final int CHAR_LEFT_DELETE = CHAR_LEFT_EXTEND + 1;
    public static final int CHAR_RIGHT = CHAR_LEFT_DELETE + 1;
    public static final int CHAR_RIGHT_EXTEND = CHAR_RIGHT + 1;
    public static final int CHAR_RIGHT_DELETE = CHAR_RIGHT_EXTEND + 1;
    public static final int WORD_LEFT = CHAR_RIGHT_DELETE + 1;
    public static final int WORD_LEFT_EXTEND = WORD_LEFT + 1;
    public static final int WORD_RIGHT = WORD_LEFT_EXTEND + 1;
    public static final int WORD_RIGHT_EXTEND = WORD_RIGHT + 1;
    public static final int WORD_RIGHT_DELETE = WORD_RIGHT_EXTEND + 1;
    public static final int WORD_RIGHT_EMACS = WORD_RIGHT_DELETE + 1;
    public static final int WORD_RIGHT_EXTEND_EMACS = WORD_RIGHT_EMACS + 1;
    public static final int LINE_UP = WORD_RIGHT_EXTEND_EMACS + 1;
    public static final int LINE_UP_EXTEND = LINE_UP + 1;
    public static final int LINE_DOWN = LINE_UP_EXTEND + 1;
    public static final int LINE_DOWN_EXTEND = LINE_DOWN + 1;
    public static final int LINE_START = LINE_DOWN_EXTEND + 1;
    public static final int LINE_START_EXTEND = LINE_START + 1;
    public static final int LINE_END = LINE_START_EXTEND + 1;
    public static final int LINE_END_EXTEND = LINE_END + 1;
    public static final int PAGE_UP = LINE_END_EXTEND + 1;
    public static final int PAGE_UP_EXTEND = PAGE_UP + 1;
    public static final int PAGE_DOWN = PAGE_UP_EXTEND + 1;
    public static final int PAGE_DOWN_EXTEND = PAGE_DOWN + 1;
    public static final int BUFFER_START = PAGE_DOWN_EXTEND + 1;
    public static final int BUFFER_START_EXTEND = BUFFER_START + 1;
    public static final int BUFFER_END = BUFFER_START_EXTEND + 1;
    public static final int BUFFER_END_EXTEND = BUFFER_END + 1;
    public static final int BUFFER_SELECT = BUFFER_END_EXTEND + 1;
    public static final int INSERT_LINE_BREAK = BUFFER_SELECT + 1;
    public static final int INSERT_CHAR = INSERT_LINE_BREAK + 1;
    public static final int CUT = INSERT_CHAR + 1;
    public static final int COPY = CUT + 1;
    public static final int PASTE = COPY + 1;
    public static final int UNDO = PASTE + 1;
    public static final int REDO = UNDO + 1;
    public static final int NO_OP = REDO + 1;
    public static final int KILL_LINE = NO_OP + 1;
    public static final int CLEAR_SELECTION = KILL_LINE + 1;
    public static final int INCREMENTAL_SEARCH = CLEAR_SELECTION + 1;
    public static final int TEST = 100;
    public static final int LAST_CMD_ID = TEST;

    private static MWKeyMap sKeyMap;

}
