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
import com.mathworks.mwt.MWUtils;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.util.Assert;
import java.awt.Color;
import java.awt.Window;
import com.mathworks.mwt.MWClipboardMonitor;
import java.awt.AWTEvent;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Enumeration;
import com.mathworks.mwt.dnd.DragMessage;
import com.mathworks.mwt.floater.Floater;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionListener;
import com.mathworks.mwt.MWComponent;
import java.awt.Shape;
import java.awt.event.KeyAdapter;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.floater.FloaterPanel;
import com.mathworks.util.IntBuffer;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Hashtable;

public class MWTextView extends MWContainer implements MWMouseWheelTarget, FloaterOwner
{
    /**
     * Counter shared by every view and read only by test(), which toggles the parent's editability
     * on even values and its enabled state on odd values, then increments it.
     */
    static int i = 0;
    static {
        // Runs once when the class loads, so on X Windows the selection manager exists before any
        // constructor adds an UnixSelectionListener or builds a TextViewPasteListener.
        if (PlatformInfo.isXWindows())
            XSelection.initXSelectionManager();
    }
    /**
     * Source of the latest drag message. trackDrag records it, and receiveDrop compares it with
     * this view to choose between moving its own selected text and inserting text dragged from
     * elsewhere.
     */
    private Component fDragSource;

    // "visual style" related constants
    public static final int TEXT_COLORS = 0;     // colors appear as in styled text
    public static final int WINDOW_COLORS = 1;   // forces standard system window colors
    public static final int CUSTOM_COLORS = 2;   // custom colors

    // scrollbar styles
    public static final int SCROLLBAR_MIN = 1;
    /**
     * SCROLLBAR_MIN and SCROLLBAR_MAX bound the values accepted by setVScrollStyle and
     * setHScrollStyle; updateScrollbars tests the style against the literal 2, which is
     * SCROLLBAR_ALWAYS.
     */
    public static final int SCROLLBAR_NEVER = 1;
    public static final int SCROLLBAR_ALWAYS = 2;
    public static final int SCROLLBAR_MAX = 2;

    // caret timer shared by all views
    private static Timer sCaretTimer;
    /**
     * Deadline after which a timer left without an owner has its delay raised to CARET_HOLD_DELAY.
     * caretTimerStop sets it, and CaretTimerEventHandler checks it and zeroes it.
     */
    private static long sCaretTimerIdle;
    /**
     * The only view whose caret the shared timer blinks. caretTimerStart takes ownership from the
     * previous owner, and caretTimerStop, caretTimerHold and caretTimerReset act only when the
     * caller is the owner.
     */
    private static MWTextView sCaretTimerOwner;
    /**
     * The owner's CaretTimerHandler, to which the static tick handler forwards each tick; null
     * whenever there is no owner.
     */
    private static CaretTimerHandler sCaretTimerListener;

    private MWTextModel fText;
    /**
     * Per-view key map. While it is null, keyMap() falls back to the shared sKeyMap.
     */
    private MWKeyMap fKeyMap;
    /**
     * Table from command id to ActionListener. The first overrideCommand creates it, and
     * dispatchCommand consults it before its built-in commands.
     */
    private IntHashtable fOverrides;

    // selection modes
    public static final int SEL_CHAR = 1;
    public static final int SEL_WORD = 2;
    /**
     * SEL_CHAR, SEL_WORD and SEL_LINE are the values 1 to 3 that startDrag accepts and
     * computeChunkUnderPos switches on; mousePressed maps click counts 1, 2 and 3 onto them.
     */
    public static final int SEL_LINE = 3;
    public static final int SEL_NORMAL = 0;
    /**
     * SEL_ACTIVE and SEL_CLICK equal the bits of fSelFocusOverride that the code tests. Bit 0x1
     * makes shouldDrawSel draw the selection regardless of focus, and bit 0x8 makes a first click
     * into an unfocused view select the whole buffer.
     */
    public static final int SEL_ACTIVE = 1;
    public static final int SEL_CLICK = 8;

    /**
     * Current mouse selection granularity. startDrag sets it, and computeChunkUnderPos and
     * updateDrag read it.
     */
    private int fMouseSelMode = MWTextView.SEL_CHAR;
    /**
     * While true, setSel reports selection changes as selectionChanging events. startDrag and
     * continueDrag raise it around their updates, and setSelectionNotification(false) sets it as
     * well.
     */
    private boolean fDragging = false;
    /**
     * Copy of the selection taken when a drag starts. The drag's end yields one selectionChanged
     * event from this value to the final selection, and setSel clears it after reporting.
     */
    private Range fSelBeforeDrag;
    /**
     * Fixed part of a mouse selection: the clicked character, word or line. updateDrag keeps it
     * selected while the other end follows the mouse.
     */
    private Range fDragAnchor = new Range();

    /**
     * Bounds of the character, word or line under the mouse. computeChunkUnderPos recomputes them
     * on every drag step.
     */
    private int fCurrChunkStart;
    private int fCurrChunkEnd;

    // state variables
    private Range fSel = new Range();
    /**
     * Index of the first visible line. setTopLine changes it, and pixelYFromLine and
     * lineFromPixelY measure from it.
     */
    private int fTopLine;
    /**
     * Number of pixels the text is shifted left. The pixel conversions subtract it, so their x
     * positions are relative to the visible canvas.
     */
    private int fHScrollAmount;
    /**
     * Widest line width in pixels measured so far. renderLine raises it as lines are painted,
     * textDeleted zeroes it only when the text becomes empty, and updateScrollbars derives the
     * horizontal range from it.
     */
    private int fMaxLineWidth;
    private boolean fHasFocus = false;
    private boolean fSelVisibleWhenNoFocus = false;
    /**
     * Bit flags: 0x1 forces the selection to be drawn, and 0x8 turns a first click without focus
     * into selecting everything. setSelFocusOverride keeps bit 0x8 and adds the rest.
     */
    private int fSelFocusOverride;
    /**
     * True from startDrag until clearDrag while a mouse selection is being made. Autoscroll then
     * synthesizes drag events instead of moving a drop position.
     */
    private boolean fSelInProgress;
    private boolean fBlackHighlight = false;
    private boolean fDimBGWhenNotEditable = true;
    private boolean fDimBGWhenDisabled = true;
    private boolean fDimFGWhenDisabled = true;
    /**
     * Chooses the color source in getTextBackgroundColor and getTextColor. Values 0 (TEXT_COLORS)
     * and 1 (WINDOW_COLORS) use platform colors, and 2 (CUSTOM_COLORS) uses the component's own
     * background and foreground.
     */
    private int fColorMode = TEXT_COLORS;
    /**
     * Column that vertical movement aims for. Line and page moves keep it, while horizontal moves,
     * line start and end, and selections reset it.
     */
    private int fGoalCol;

    // caret
    private boolean fCaretOn = false;
    /**
     * Cleared while setSel and startDrag rearrange the selection, so the caret is erased at its
     * old place before it is drawn at the new one.
     */
    private boolean fCaretEnabled = true;
    /**
     * Value of shouldDrawCaret at the last updateCaret, so the timer is started or released only
     * when the value changes.
     */
    private boolean fLastShouldDrawCaret = false;
    private CaretTimerHandler fCaretTimerListener = new CaretTimerHandler();

    // repaint
    private Image fOffScreenBuffer;
    /**
     * The offscreen image is one line high and as wide as the canvas. TextCanvas.paint renders
     * each line into it and copies it into place, recreating both the image and its Graphics when
     * the width or font height changes.
     */
    private Graphics fOffScreenGraphics;

    // scrolling behaviors
    private int fVScrollStyle = SCROLLBAR_NEVER;
    /**
     * Exists only while fVScrollStyle is SCROLLBAR_ALWAYS, together with its listener.
     */
    private MWScrollbar fVScroll;
    private VScrollEventHandler fVScrollEventHandler;
    private int fHScrollStyle = SCROLLBAR_NEVER;
    /**
     * May also be a scrollbar owned by another container, installed by setRemoteHScroll.
     */
    private MWScrollbar fHScroll;
    private HScrollEventHandler fHScrollEventHandler;
    /**
     * When true, scrollPosIntoView leaves the horizontal offset alone.
     */
    private boolean fHScrollLock;
    /**
     * Delay of 1,000,000,000 ms, about 11.6 days, given to an idle timer so it practically stops.
     * caretTimerStart recognises this value and wakes the timer.
     */
    private static final int CARET_HOLD_DELAY = 1000000000;
    /**
     * Minimum spacing in ms between autoscroll steps, and the caret timer's rate while
     * autoscrolling.
     */
    private static final int AUTO_SCROLL_DELAY = 25;

    /**
     * Component that receives focus, key and mouse input. The listener, cursor and focus methods
     * of this class forward to it.
     */
    private TextCanvas fTextCanvas;
    /**
     * Built-in key handler. addKeyFilter keeps it registered after every filter.
     */
    private KeyListener fTextCanvasKeyHandler;
    /**
     * Handler that TextCanvas.processKeyEvent gives first look at C and CANCEL key presses, and at
     * every key press while a search panel is attached.
     */
    private KeyListener fTextCanvasCtrlCKeyHandler;
    private Gutter fGutter;
    private TextContainer fTextContainer;
    /**
     * The filters plus the built-in handler, newest filter first. The first addKeyFilter creates
     * it.
     */
    private Vector fKeyFilters;

    // update defer
    private static final int REPAINT_NONE = 0;
    /**
     * REPAINT_LINES collects a line range in fLinesToRepaint, REPAINT_ALL repaints the whole view,
     * and REPAINT_CANVAS repaints only the canvas. Once ALL or CANVAS is set, repaintLines stops
     * narrowing, and the state stays until TextCanvas.paint returns it to REPAINT_NONE.
     */
    private static final int REPAINT_LINES = 1;
    private static final int REPAINT_ALL = 2;
    private static final int REPAINT_CANVAS = 3;

    /**
     * Nesting depth of beginDeferUpdates. Repaint requests are issued only at depth 0.
     */
    private int fDeferUpdatesCounter;
    private int fRepaintState = REPAINT_NONE;
    /**
     * Inclusive range of lines waiting for a REPAINT_LINES paint; (-1, -1) when none.
     */
    private Range fLinesToRepaint = new Range(-1, -1);
    /**
     * Position that scrollPosIntoView could not handle yet because the canvas had no size or the
     * caller was not on the event thread. TextCanvas.paint scrolls to it, and setTopLine cancels
     * it.
     */
    private int fDeferredScrollPos = -1;

    //
    private boolean fRepaintPending = false;
    private boolean fAllowDragAndDrop = true;
    /**
     * True from a type-1 drag message until clearDrag. It hides the caret and lets renderLine draw
     * the drop position.
     */
    private boolean fDragInProgress;
    /**
     * Drop insertion position shown during drag and drop, -1 when none.
     */
    private int fDragPos = -1;
    /**
     * Graphics of the canvas kept for painting drop feedback. trackDrag replaces it and clearDrag
     * disposes it.
     */
    private Graphics fDragGraphics;
    /**
     * Canvas bounds moved to origin 0,0. Autoscroll uses it to test whether fDragPoint lies
     * outside the visible area.
     */
    private Rectangle fDragRect;
    /**
     * Last mouse point seen outside the canvas during a drag, in canvas coordinates.
     */
    private Point fDragPoint;

    /**
     * fCaretTime adds 25 ms per autoscroll tick so the caret can still blink every 550 ms, and is
     * -1 when not autoscrolling. fAutoScrollTime is the earliest time of the next autoscroll step.
     */
    private long fCaretTime,  fAutoScrollTime;
    /**
     * Non-null only while autoscroll runs. HandleAutoScroll sends synthetic drags to it, and
     * enterDrag clears it.
     */
    private MouseEventHandler fAutoScrollHandler;
    private MouseEventHandler fMouseHandler;
    /**
     * DragItem of a drag started from this view; TextCanvas.paint redraws its outline after a full
     * repaint.
     */
    private DragItem fDragItem;
    /**
     * Non-null only on X Windows. Its presence makes cut, copy, paste and kill use the X selection
     * instead of the system clipboard.
     */
    private TextViewPasteListener fPasteListener;
    /**
     * Scratch buffers reused by the pixel conversions and by rendering. pixelXFromPos and
     * posFromPixelX hold fText's lock while using them.
     */
    private CharBuffer fTabBuf = new CharBuffer();
    private RunInfo fRunInfo = new RunInfo();
    private MWTextModel.StyleRun fStyleRunX = new MWTextModel.StyleRun();
    /**
     * Time of the last borderBeep call, whether or not it beeped.
     */
    private long fLastBorderBeep;
    private boolean fBeepOn = true;
    private boolean fBorderBeepOn = true;

    // Delay for caret blinking.
    public static final int CARET_BLINK_DELAY = 550;

    /**
     * The view's own enabled flag, reported by the overridden isEnabled and read by the key and
     * mouse handlers.
     */
    private boolean fEnabled = true;
    private TextEventHandler fTextEventHandler;
    private Vector fListeners = new Vector();
    private PropertyEventHandler fPropertyEventHandler;

    //
    // Emacs support
    //

    private int fEmacsKillSelStart = -1;
    /**
     * fEmacsKillSelStart and fEmacsKillSelEnd hold the selection as it was when the last kill ran.
     * A new kill from the same selection appends to the clipboard text instead of replacing it.
     */
    private int fEmacsKillSelEnd = -1;

    /**
     * System clipboard, fetched once by the first view and shared by all.
     */
    private static Clipboard sClip;
    private int fIsPainting;
    /**
     * True when the top-level window is neither an MWFrame nor an MWDialog; paint then turns a
     * queued line repaint into a full one.
     */
    private boolean fSwingHack;
    /**
     * True while drag feedback comes from another source or a drag is leaving. TextCanvas.paint
     * then clips partial repaints to the inside of the drag rectangle.
     */
    private boolean fDragTransfer;

    // incremental search
    private String fSearchString;
    /**
     * fSearchString, just above, is the last incremental search string and persists between
     * searches. The mini-buffer key filter gets key presses typed into the search panel before the
     * panel acts on them.
     */
    private KeyListener fMiniBufferKeyFilter;
    /**
     * The search panel while it is shown. While it is set, TextCanvas.processKeyEvent skips normal
     * key processing for this view.
     */
    private ISearchPanel fMiniBufferPanel;
    /**
     * Container whose extra width the search panel may also cover. Its width beyond this view's
     * width is added to the panel's size and offset.
     */
    private Container fMiniBufferParent;

    public MWTextView(MWTextModel text)
    {
        if (text == null) {
            throw new IllegalArgumentException("MWTextView(MWTextModel): text model must not be null");
        }

        // The first view constructed builds the shared default key map.
        if (sKeyMap == null) {
            sKeyMap = new MWKeyMap();
        }

        // MWScrollLayout receives the text container under BorderLayout.CENTER, and the scrollbars
        // under "Vertical" and "Horizontal" when they are created.
        setLayout(new MWScrollLayout());

        // Created before setModel, which registers it with the model.
        fPropertyEventHandler = new PropertyEventHandler();
        setModel(text);

        TextContainer container = new TextContainer();
        container.setLayout(new BorderLayout());
        fTextContainer = container;

        // The canvas must exist before any call that forwards to it, including the overridden
        // setCursor and add*Listener methods used below.
        fTextCanvas = new TextCanvas(this);
        container.add(fTextCanvas, BorderLayout.CENTER);

        fTextCanvasKeyHandler = new KeyEventHandler(this);
        fTextCanvas.addKeyListener(fTextCanvasKeyHandler);

        // addMouseListener and addMouseMotionListener are overridden to register on fTextCanvas,
        // so this handler receives canvas coordinates.
        MouseEventHandler handler = new MouseEventHandler(this);
        addMouseListener(handler);
        addMouseMotionListener(handler);

        // Resizing the canvas changes how many lines fit, so the scrollbars are recomputed.
        fTextCanvas.addComponentListener(new ComponentEventHandler(this));
        fMouseHandler = handler;

        fTextCanvas.addFocusListener(new FocusEventHandler());

        // On X Windows, a lost selection collapses this view's selection, and the paste listener
        // switches clipboard operations to the X selection.
        if (PlatformInfo.isXWindows()) {
            XSelection.addXSelectionListener(new UnixSelectionListener());
            fPasteListener = new TextViewPasteListener(this);
        }

        // Width 0 keeps the gutter invisible until setGutterWidth is called.
        fGutter = new Gutter(this, 0);

        container.add(fGutter, "West");
        add(container, BorderLayout.CENTER);

        if (sClip == null)
            sClip = getToolkit().getSystemClipboard();
        // Forwarded to the canvas; handleCursor later swaps it for the arrow or hand cursor as the
        // mouse moves.
        setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));

        setSelVisibleWhenNoFocus(true);

        // On Macintosh, read-only and disabled views keep their normal background.
        if (PlatformInfo.isMacintosh()) {
            setDimBGWhenNotEditable(false);
            setDimBGWhenDisabled(false);
        }

        // Runs last because it reads the model's editability and the dimming flags set above.
        updateBackground();
    }

    // Registers this view with the specified text model.
    // Removes the view from the previous text model.

    public void setModel(MWTextModel text)
    {
        // Returning early for the same model keeps listeners from being registered twice.
        if (text == fText)
            return;

        // One handler instance is kept for the view's lifetime and moved from model to model.
        if (fTextEventHandler == null)
            fTextEventHandler = new TextEventHandler();

        if (fText != null) {
            fText.removeView(this);
            fText.removeTextListener(fTextEventHandler);
            fText.removePropertyChangeListener(fPropertyEventHandler);
        }

        // Registers for property and text notifications; addView also receives the text handler.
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

    /**
     * Picks the cursor for the point under the mouse: the arrow over a non-empty selection,
     * hinting that it can be dragged; the hand over text whose style has bit 1 set, which
     * mousePressed does not select with a plain left click; otherwise the text cursor.
     */
    private void handleCursor(Point mousePoint) {

        Range sel = getSel();

        if (!sel.isEmpty()) {

            int selPosUnderMouse = selectionPosFromPixel(mousePoint);

            // The insertion position under the mouse is tested against the selection as an empty
            // range.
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

    /**
     * Rectangle around the selection in this view's coordinates. mouseDragged uses it as the drag
     * image bounds, and scrollSelToView maps it to the screen. Its height reaches the font
     * baseline, not the full line height.
     */
    private Rectangle getSelectionBounds() {

        Rectangle returnBounds = new Rectangle();

        int startPosLeftY = pixelYFromLine(fText.lineFromPos(getSelMin()));
        int endPosRightY = pixelYFromLine(fText.lineFromPos(getSelMax()));
        char lastChar = getModel().charAt(getSelMax() - 1);

        if ((lastChar == '\n' || lastChar == '\r') && startPosLeftY
            + fText.getFontHeight() == endPosRightY) {
            //  == selection ends with a line break
            returnBounds.x = pixelXFromPos(getSelMin());
            returnBounds.width = getBounds().width - returnBounds.x;
            returnBounds.y = startPosLeftY;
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
            // A selection spanning several lines takes the full view width and every line from the
            // first to the last.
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
        // Any top-line change delays the next autoscroll step by AUTO_SCROLL_DELAY ms, and an
        // explicit scroll cancels a pending deferred scroll position; checkLine runs before any
        // state changes.
        fAutoScrollTime = System.currentTimeMillis() + AUTO_SCROLL_DELAY;
        fText.checkLine(topLine);
        fDeferredScrollPos = -1;

        // This equality return also ends the back-and-forth between setTopLine and
        // updateScrollbars, which calls setTopLine after adjusting the scrollbar.
        if (topLine == fTopLine)
            return;

        int oldTopLine = fTopLine;
        fTopLine = topLine;

        // The scrollbar is updated before repainting so its thumb matches the new top line.
        updateScrollbars();
        repaintCanvas();

        // Listeners receive the old and new top line only when the value actually changed.
        if (isSomeoneListening())
            notifyListeners(MWTextViewEvent.newTopLineChangedEvent(this, oldTopLine, fTopLine));
    }

    // Returns the current horizontal scrolling offset.

    public int getHScrollAmount() {
        return fHScrollAmount;
    }

    // Sets the horizontal scrolling offset.

    public void setHScrollAmount(int amount) {
        // Works like setTopLine for the horizontal pixel offset. Negative offsets are rejected,
        // and no upper bound is checked here.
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

        // The new scrollbar moves one line per arrow click and follows the view's enabled state.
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
            // This branch runs only when switching away from SCROLLBAR_ALWAYS, because an
            // unchanged style returned above, so fVScroll exists here.
            fVScroll.removeAdjustmentListener(fVScrollEventHandler);
            remove(fVScroll);
            fVScroll = null;
            fVScrollEventHandler = null;
        }
        // Relayout through the parent, which must exist; the scrollbar change alters the space
        // left for the text container.
        invalidate();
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
            // Once the scrollbar is gone nothing can scroll horizontally, so the offset returns to
            // 0.
            fHScroll.removeAdjustmentListener(fHScrollEventHandler);
            remove(fHScroll);
            fHScroll = null;
            fHScrollEventHandler = null;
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
            // The style is set directly to SCROLLBAR_ALWAYS so updateScrollbars keeps the external
            // scrollbar's range current, while the scrollbar is never added to this container.
            fHScrollStyle = SCROLLBAR_ALWAYS;
            fHScroll = hscroll;
            initHScroll(); // Don't add to any container -- belongs to someone else
        }
    }

    /**
     * Receives X selection text for a paste and posts it as a QueueEvent, so the paste runs later
     * from the event queue rather than inside the callback.
     */
    private static class TextViewPasteListener implements XPasteListener {
        private MWTextView view;

        public void pasteSelection(String text) {
            // A null text means there is nothing to paste.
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
                // Pastes over the selection that is current when the event is dispatched, not the
                // one current when the text arrived.
                listener.view.do_paste(listener.view.fSel, fTextToPaste, "Paste");
            }
        }

        TextViewPasteListener(final MWTextView view) {
            super();
            this.view = view;
        }
    }

    /**
     * Running x position and display column while renderLine draws one line segment after another.
     * drawExpandedChars advances both, and renderLine reads the final x as the line's width.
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
            // Only the "Editable" property is handled: editability decides whether
            // updateBackground dims the background, so the background is recomputed and everything
            // is repainted in one batch.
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
         * A resize changes the visible line count and width that the scrollbar ranges depend on;
         * deferral merges the resulting repaints.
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
            // fHasFocus is set before updateCaret because shouldDrawCaret reads it.
            // viewWasActivated makes this the model's active view, which setSel requires before it
            // scrolls the caret into view. Everything is repainted because selection drawing
            // depends on focus.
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
            // Losing focus hides the caret and may switch the selection to inactive colors or hide
            // it, as decided by shouldDrawSel and isSelectionActive.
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

        public void actionPerformed(ActionEvent event) {
            // Holds the model's lock, like the other caret and pixel methods, while it reads and
            // changes view state.
            synchronized (fText) {
                try {
                    // While autoscroll runs, HandleAutoScroll takes most ticks; an exception from
                    // it just drops the tick.
                    if (HandleAutoScroll())
                        return;
                }
                catch (Exception e) {
                    return;
                }

                // No blinking during drag and drop, where the drop position replaces the caret.
                if (fDragInProgress)
                    return;

                // The Graphics is fetched only to learn whether the view can paint. Null means the
                // view is not displayable, so the timer is released.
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
         * Calling paint directly skips AWT's default update, which clears the background first,
         * avoiding flicker.
         */
        public void update(Graphics g) {
            paint(g);
        }
    }

    private class VScrollEventHandler implements AdjustmentListener
    {
        public void adjustmentValueChanged(AdjustmentEvent event)
        {
            // Clearing the pending flag lets the repaint requested by setTopLine go out even if an
            // earlier request has not been painted yet.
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
            // When another client takes the X selection, an unfocused view collapses its selection
            // to the caret end.
            if (!hasFocus())
                setSel(getSelEnd(), getSelEnd());
        }
    }

    /**
     * Command ids run consecutively from 0 (CHAR_LEFT) to 40 (INCREMENTAL_SEARCH), with TEST at
     * 100. dispatchCommand and isConstCommand test the numeric values directly, so inserting or
     * reordering a constant here would change which method a key runs.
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
    /**
     * NO_OP (37) is dispatched without consuming the key event, and incrementalSearch does not
     * show its panel when plain Enter is bound to it.
     */
    public static final int NO_OP = REDO + 1;
    public static final int KILL_LINE = NO_OP + 1;
    public static final int CLEAR_SELECTION = KILL_LINE + 1;
    public static final int INCREMENTAL_SEARCH = CLEAR_SELECTION + 1;
    public static final int TEST = 100;
    public static final int LAST_CMD_ID = TEST;

    /**
     * Default key map for views without their own; the first constructor creates it.
     */
    private static MWKeyMap sKeyMap;

	// Utility methods for style runs.
	
	
	/**
	* Scan forward from _i_ to the first style run that does not have style bit 0x2
	* set, and extend that run over the following runs with equal 0xc0 style bits.
	* <p>
	* _styleRun_ is set to the extent of that run, clipped to _max_.
	* @param	i				Position where the search starts.
	* @param	max				Pos where the search stops.
	* @param	styleRun		Is set to return the extents of the style run.	
	* @return	Pos where the found run was reached, or where the search stopped.
	*/
	private int	getStyleExtent(int i, int max, MWTextModel.StyleRun styleRun)
	{
		while (i < max)
		{
			// styleRun is a caller-owned scratch object refilled for each run, so measuring
			// allocates no run objects.
			int		run = fText.runIndexFromPos(i);
			styleRun = fText.getStyleRunAt(run, styleRun);

			// Skip runs that have style bit 0x2 set
			int		style = styleRun.getStyle().getStyle(); // get the value directly for the moment; want to
			// avoid copying over
			if ((style & 0x2) != 0)
			{
				// Runs with bit 0x2 set are skipped here and in drawExpandedChars, so their
				// characters take no width and are never drawn.
				i = styleRun.getEnd();	
			}
			else
			{
				int	min = i;
				MWStyle	styl = styleRun.getStyle();
				int		stylEnd = styleRun.getEnd();
				int		stylStart = styleRun.getStart();
				
				// A run that began before i is clipped to start at i.
				stylStart = Math.max(i, stylStart);
				
				// Scan to the end of the style run.
				
				i = stylEnd;
				// Following runs are merged while the style test below holds; merging does not
				// change measurement because tabBufWidth depends only on the 0xc0 font bits.
				// Example: with runs [0,5) hidden and [5,9) and [9,12) plain, getStyleExtent(2,
				// 12, run) skips to 5, merges to [5,12) and returns 5.
				while (i < max)
				{
					run  = fText.runIndexFromPos(i);
					styleRun = fText.getStyleRunAt(run, styleRun);
					if ((style & 0xc0) != (styleRun.getStyle().getStyle() & 0xc2))
					{
						break;
					}
					i = styleRun.getEnd();	
				}
				// Return the style run.
				styleRun.setStyle(styl);
				// The merged extent keeps the first run's style.
				styleRun.setStart(stylStart);
				// Clipped to max so callers never measure past the position they asked for.
				if (i > max)
					i = max;
				styleRun.setEnd(i);
								
				return min;

			}
		}
		return i;	
	}

	/**
	 * Wires fHScroll, whether it was created by setHScrollStyle or supplied by setRemoteHScroll.
	 * One arrow click scrolls one character width, or 10 pixels when the model reports no width.
	 * The deferred scroll position is saved around updateScrollbars, which can clear it through
	 * setTopLine.
	 */
	private void initHScroll() {
		int fontWidth = fText.getFontWidth ();
		if (fontWidth <= 0)
			fontWidth = 10;
		fHScroll.setUnitIncrement (fontWidth);
		fHScrollEventHandler = new HScrollEventHandler ();
		fHScroll.addAdjustmentListener (fHScrollEventHandler);
		fHScroll.setEnabled(this.isEnabled());
		int origScrollPos = fDeferredScrollPos;
		updateScrollbars ();
		fDeferredScrollPos = origScrollPos;
	}

	// On Windows, moves the top line by the number of wheel clicks.
	public void mouseWheelTurned(int clicks, int time) {
		if(PlatformInfo.isWindows() && time == 0 && 
		   fVScroll != null && fVScroll.isEnabled() == true) {

			int newTopLine = getTopLine() + clicks;
			if (newTopLine < 0)
				newTopLine = 0;
			else {
				// The upper clamp is the line count, not the last top line that still fills the
				// view.
				if (newTopLine > fText.getNumLines())
					newTopLine = fText.getNumLines();
			}
				setTopLine(newTopLine);
		}
	}

	// Key event handler.
		
	private MWKeyMap	keyMap() { 
		// Effective map for key lookup: the view's own map if one is set, otherwise the shared
		// default.
		if (fKeyMap == null) return sKeyMap;
		else return fKeyMap;
	}

	/**
	 * Creates a private map on first use; from then on keyMap() uses it instead of the shared
	 * default.
	 */
	public MWKeyMap getKeyMap() {
		if (fKeyMap == null) fKeyMap = new MWKeyMap();
		return fKeyMap;
	}

	/**
	 * Passing null stores the shared map itself in fKeyMap, so a later getKeyMap returns sKeyMap,
	 * and changes made through it reach every view that uses the default.
	 */
	public void setKeyMap(MWKeyMap keyMap) {
		fKeyMap = keyMap;
		if (fKeyMap == null) {
			fKeyMap = sKeyMap;
		}
	}
	
	// Scheme 2 is Emacs, 1 is Windows, 3 is Macintosh.
	public void setKeyBindingScheme(int scheme) {
		
			
		// Compares with the effective scheme first, so asking for the current scheme creates
		// nothing. Otherwise a private map is ensured before the bindings change; a value other
		// than 1, 2 or 3 leaves that map's bindings as they were.
		int currentScheme;
		if (fKeyMap == null) currentScheme = sKeyMap.getKeyBindingScheme();
		else currentScheme = fKeyMap.getKeyBindingScheme();
		if (currentScheme == scheme) return;

		if (fKeyMap == null) {
			fKeyMap = new MWKeyMap();
		}
		if (scheme == 2)
			fKeyMap.setEmacsBindings();
		else if (scheme == 1)
			fKeyMap.setWindowsBindings();
		else if (scheme == 3)
			fKeyMap.setMacintoshBindings();
			
			
	}
	
	public int getKeyBindingScheme() {
		if (fKeyMap == null) return sKeyMap.getKeyBindingScheme();
		
		else return fKeyMap.getKeyBindingScheme();
	}
	
	/**
	 * The listener replaces the built-in action: dispatchCommand calls it with the command id and
	 * returns without consuming the key event.
	 */
	public synchronized void overrideCommand(int command, ActionListener ca) {
		if (fOverrides == null) fOverrides
			= new IntHashtable();
		fOverrides.put(command, ca);
	}

	public synchronized void removeCommmandOverride(int command) {
		// Storing null removes the override, since getCommandOverride then returns null.
		if (fOverrides != null)
			fOverrides.put(command, null);
	}
	
	public synchronized ActionListener getCommandOverride(int command) {
		if (fOverrides == null) return null;
		else return (ActionListener)fOverrides.get(command);
	}

	public MWTextModel getModel() {
		return fText;
	}
	
	public Dimension getTextCanvasSize() {
		return fTextCanvas.getSize();
	}

	public void processKeyEvent(KeyEvent e) {
		fTextCanvas.processKeyEvent(e);
	}

	public void processMouseMotionEvent(MouseEvent e) {
		fTextCanvas.processMouseMotionEvent(e);
	}

	public void requestFocus() {
		// Focus goes directly to fTextCanvas, not MWTextView.
		fTextCanvas.requestFocus();
	}

	public boolean isFocusTraversable() {
		if (isEnabled() && fText.isEditable()) {
			return true;
		}
		return false;
	}
	
	public boolean hasFocus() {
		return fHasFocus;
	}

	public boolean isActiveView() {
		if (this != fText.getActiveView())
			return false;
		else return true;
	}


	/**
	 * Inserts filter ahead of the earlier filters and the built-in handler. KeyEventHandler
	 * ignores events that are already consumed, so a filter that consumes a key stops the built-in
	 * command.
	 */
	public void addKeyFilter(KeyListener filter) {
		if (filter == null) return;
		// The first call seeds the list with the built-in handler so it takes part in the
		// reordering.
		if (fKeyFilters == null) {
			fKeyFilters = new Vector();
			fKeyFilters.addElement(fTextCanvasKeyHandler);
		}
		// Every listener is removed and re-added in list order, newest filter first.
		for (int i = 0; i < fKeyFilters.size(); i++) {
			fTextCanvas.removeKeyListener( (KeyListener)fKeyFilters.elementAt(i));
		}
		fKeyFilters.insertElementAt(filter, 0);
		for (int i = 0; i < fKeyFilters.size(); i++) {
			fTextCanvas.addKeyListener( (KeyListener)fKeyFilters.elementAt(i));
		}
	}
	
	/**
	 * Removes the filter from the list and from the canvas; the remaining filters keep their
	 * order.
	 */
	public void removeKeyFilter(KeyListener filter) {
		if (filter == null) return;
		if (fKeyFilters != null) {
			fKeyFilters.removeElement(filter);
		}
		fTextCanvas.removeKeyListener(filter);
	}
	
	/**
	 * TextCanvas.processKeyEvent decides which key presses reach this handler.
	 */
	public void setCtrlCKeyHandler(KeyListener key) {
		fTextCanvasCtrlCKeyHandler = key;
	}
	
	public int getGutterWidth() {
		return fGutter.getWidth();
	}

	public void setGutterWidth(int gutterWidth) {
		fGutter.setWidth(gutterWidth);
	}
		
	public boolean isEnabled()
	{
		return fEnabled;
	}

	public void setEnabled(boolean enabled)
	{
		// The scrollbars follow the new state, the caret is shown or hidden, and the background is
		// dimmed according to fDimBGWhenDisabled, all repainted as one batch.
		if (enabled == isEnabled())
			return;

		beginDeferUpdates();
		try {
			fEnabled = enabled;
			if (fHScroll != null)
			{
				fHScroll.setEnabled(enabled);
			}
			if (fVScroll != null)
			{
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
	* Whether the background is dimmed while the model is not editable.
	* By default, this is true.
	*/
	public boolean getDimBGWhenNotEditable() 
    {
		return fDimBGWhenNotEditable;
	}
	
	public void setDimBGWhenNotEditable(boolean dim) {
		if (dim == fDimBGWhenNotEditable)
			return;
		fDimBGWhenNotEditable = dim;
		// Repaints only when the model is read-only and the view enabled; in other states the new
		// value takes effect at the next updateBackground.
		if (!fText.isEditable() && isEnabled())
		{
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
	* Whether the background is dimmed while the view is disabled.
	* By default, this is true.
	*/
	
	public boolean getDimBGWhenDisabled() 
    {
		return fDimBGWhenDisabled;
	}
	
	public void setDimBGWhenDisabled(boolean dim) {
		if (dim == fDimBGWhenDisabled)
			return;
		fDimBGWhenDisabled = dim;
		// Repaints only while the view is disabled; otherwise the flag takes effect when it is
		// next disabled.
		if (!isEnabled())
		{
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
	
	public boolean getDimFGWhenDisabled() {
		return fDimFGWhenDisabled;
	}
	
	public void setDimFGWhenDisabled(boolean dim) {
		if (dim == fDimFGWhenDisabled)
			return;
		fDimFGWhenDisabled = dim;
		// drawExpandedChars reads this flag for auto-colored runs, so a repaint is all that is
		// needed.
		if (!isEnabled())
		{
			beginDeferUpdates();
			try {
				repaintAll();
			}
			finally {
				endDeferUpdates();
			}
		}
	}    
	
	
	// System beep calls.
	
	/**
	* If _on_ is true, MWTextViews can beep under some circumstances.
	*/
	public boolean isBeepOn() {
		return fBeepOn;
	}
	
	public void setBeepOn(boolean on) {
		fBeepOn = on;
	}
    
	/**
	* If _on_ is true, MWTextViews can beep when the
	* border of the document is reached.
	*/
	public boolean isBorderBeepOn() {
		return fBorderBeepOn;
	}
    
	public void setBorderBeepOn(boolean on) {
		fBorderBeepOn = on;
	}
    
	 
	/**
	* Beep at a document border if beeps are on, unless the previous
	* call was less than 600 ms ago.
	*/
	public void borderBeep() {
		if (!fBeepOn || !fBorderBeepOn) return;
		
		// The timestamp is updated even when no beep sounds, so a held arrow key at the document
		// edge beeps once and stays silent while repeats arrive less than 600 ms apart. Example:
		// calls at 5000, 5400 and 5800 ms beep only at 5000.
		long currentTime = System.currentTimeMillis();
		final long threshold = 200+400;
		if (currentTime > fLastBorderBeep + threshold)
			 getToolkit().beep();
		fLastBorderBeep = currentTime;
	}
	
	public void beep() {
		if (!fBeepOn) return;
		getToolkit().beep();
	}

	// Goal column stuff
	
	public int getGoalCol() {
		return fGoalCol;
	}

	public void setGoalCol(int goalCol) {
		if (goalCol < 0) throw new IllegalArgumentException();
		fGoalCol = goalCol;
	}
	
	private void setGoalColFromPos(int p) {
		setGoalCol(fText.colFromPos(p));
	}
	
	// Selection setters and getters
    
	public Range getSel() {
		return fSel;
	}
	
	/**
	 * fSel's start is the anchor and its end the caret; a leftward selection has its end below its
	 * start, so code that needs ordered bounds uses getSelMin and getSelMax.
	 */
	public int getSelStart() {
		return fSel.getStart();
	}
	
	public int getSelEnd() {
		return fSel.getEnd();
	}
	
	public int getSelMin() {
		return fSel.getMin();
	}
	
	public int getSelMax() {
		return fSel.getMax();
	}
	
	public boolean isSelEmpty() {
		return fSel.isEmpty();
	}
	
	public String getSelText() {
		return fText.getText(fSel);
	}

	public void setSel(Range sel) {
		setSel(sel.getStart(), sel.getEnd());
	}
	
	public void setSel(int i) {
		setSel(i, i);
	}

	public void setSel(int i, int j) {	
		// Runs under the model's lock, like the other selection and caret methods.
		synchronized (fText) {
			// Out-of-range requests are clamped rather than rejected; for example, setSel(-3, 99)
			// on 10 characters selects (0, 10).
			Range	newSel = new Range(i,j);
			clampToModel(newSel);
			i = newSel.getStart();
			j = newSel.getEnd();


			int oldSelStart = getSelStart();
			int oldSelEnd = getSelEnd();
			if (i == oldSelStart && j == oldSelEnd) {
				// Selection unchanged: report the selection made by a finished
				// drag if it differs from the one before the drag.
				if (fSelBeforeDrag != null && !fDragging) {
					if (isSomeoneListening() &&
						(i != fSelBeforeDrag.getStart() || j != fSelBeforeDrag.getEnd()))
					{
						notifyListeners(MWTextViewEvent.newSelChangedEvent
									    (this, fSelBeforeDrag, fSel));
					}
					fSelBeforeDrag = null;
				}
			} else {
				// Disabling the caret erases it at the old position before the selection moves,
				// and restoring it in finally draws it at the new one.
				boolean saveCaretEnabled = isCaretEnabled();
				setCaretEnabled(false);
				try {
					// Set it and redraw
					fSel.setValues(i, j);		
					// newSel is reused to hold the old selection.
					newSel = new Range(oldSelStart, oldSelEnd);
					Range	intersection = new Range();
					// Listeners receive the unclamped old selection.
					Range	oldSelCopy = (Range)newSel.clone();

					// Clamp old selection to model -- the text may have shrunk
					// since it was set.
					clampToModel(newSel);
					newSel.intersect(fSel, intersection);
					// Only lines whose highlighting changes are repainted. Example: old (2, 10)
					// and new (2, 14) intersect in (2, 10), so only the lines of positions 10 to
					// 14 are repainted; disjoint selections repaint both ranges.
					if (intersection.isEmpty()) {
						repaintRange(newSel);
						repaintRange(fSel);
					} else {
						int	min = Math.min(newSel.getMin(), getSelMin());
						int	max = Math.max(newSel.getMax(), getSelMax());

						if (min < intersection.getMin())
							repaintRange(min, intersection.getMin());
						if (intersection.getMax() < max)
							repaintRange(intersection.getMax(), max);
					}

					// Tell interested listeners
					if (isSomeoneListening()) {
						// During a drag each step is reported as selectionChanging. After a drag,
						// the one selectionChanged event spans from the pre-drag selection, and
						// fSelBeforeDrag is cleared so the next change reports normally.
						MWTextViewEvent e;
						if (fDragging) 
							e = MWTextViewEvent.newSelChangingEvent
								(this, oldSelCopy, fSel);
						else if (fSelBeforeDrag == null) 
							e = MWTextViewEvent.newSelChangedEvent 
								(this, oldSelCopy, fSel);
						else
						{
							e = MWTextViewEvent.newSelChangedEvent
								(this, fSelBeforeDrag, fSel);
							fSelBeforeDrag = null;
						}
						notifyListeners(e);
					}
				} finally {
					setCaretEnabled(saveCaretEnabled);
				}
			}
		
			// Only the model's active view scrolls to the caret end, so other views of the same
			// model stay where they are.
			if (isActiveView())
				scrollPosIntoView(j);
		}
	}
	
	public void setSelectionNotification(boolean b) {
		// Passing false makes later selection changes arrive as selectionChanging events until
		// true is passed again.
		fDragging = !b;
	}


	public boolean isSelVisibleWhenNoFocus() {
		return fSelVisibleWhenNoFocus;
	}
	
	public void setSelVisibleWhenNoFocus(boolean visible) {
		if (visible == fSelVisibleWhenNoFocus) return;

		fSelVisibleWhenNoFocus = visible;
		repaintRange(fSel);
	}
	
	/**
	 * Override the normal behavior of hiding the selection when the view does not have focus.
	 * 
	 * <p>Bit 0x1 of the override forces the view always to show its selection.
	 */
	public void setSelFocusOverride(int mode) {
		// Bit 0x8 of the current value survives and mode is added to it. Example: current 0x9 and
		// mode 0 give 0x8; current 0x8 and mode 0x1 give 0x9.
		fSelFocusOverride = (fSelFocusOverride & 0x8) + mode;
	}
	
	private boolean shouldDrawSel() {
        
        // A disabled view never draws its selection, and a focused one always does. Without focus
        // the selection is drawn when isSelVisibleWhenNoFocus is set and the parent frame is
        // inactive, or whenever bit 0x1 of fSelFocusOverride is set, so focus moving to another
        // component in the same active frame hides it.
        boolean shouldHide = true;
        
        if (hasFocus() == false)
        	shouldHide = MWUtils.isParentFrameActive(this);
		if (isEnabled() && (hasFocus() || (isSelVisibleWhenNoFocus() && !shouldHide) || (fSelFocusOverride & 0x1) == 0x1))
			return true;
		else return false;
	}
	
	private void clampSelToModel() {
		// Goes through setSel so clamping repaints and notifies like any other selection change.
		Range	clampedSel = (Range)fSel.clone();
		if (clampToModel(clampedSel)) setSel(clampedSel);
	}
	
    
	/**
	* Clamps the start and end of _range_ to 0 on the left and the model's
	* length on the right. Returns true if _range_ was altered.
	* @param	range	The range to clip.
	* @return	true if range was clipped.
	*/
	private boolean	clampToModel(Range range) {
		boolean startHasChanged = false;
		boolean endHasChanged = false;

		// Example: with length 5, the range (7, -2) becomes (5, 0) and the method returns true.
		int length = fText.length();
		if (range.getStart() > length) {
			range.setStart(length);
			startHasChanged = true;
		} else if (range.getStart() < 0) {
			range.setStart(0);
			startHasChanged = true;
		}

		if (range.getEnd() > length) {
			range.setEnd(length);
			endHasChanged = true;
		} else if (range.getEnd() < 0) {
			range.setEnd(0);
			endHasChanged = true;
		}

		if (startHasChanged || endHasChanged) return true;
		else return false;
	}

	// Scrolling and scrollbar handling routines.
	
	/**
	* Returns the number of lines of text displayed in the view, including
	* a partial line at the bottom.
	*/
	public int numLinesHigh() {
		// Counts a partly visible bottom line. Example: canvas height 100 and font height 16 give
		// (99 / 16) + 1 = 7, while numCompleteLinesHigh gives 100 / 16 = 6.
		int height = fTextCanvas.getSize().height;
		if (height == 0)
			return 0;
		else return (height - 1)/fText.getFontHeight() + 1;
	}

	/**
	* Returns the number of lines of text displayed in the view, excluding
	* a partial line at the bottom.
	*/
	public int numCompleteLinesHigh() {
		// Integer division drops the partial bottom line.
		return fTextCanvas.getSize().height/fText.getFontHeight();
	}
	
	/**
	* Returns the last displayed line (inclusive).
	* @return the smaller of getTopLine() + numLinesHigh() - 1 and the last line of the text
	*/
	public int getBottomLine() {
		return Math.min(getTopLine() + numLinesHigh() - 1,
						fText.getNumLines() - 1);
	}
	
	/**
	* Returns the last completely displayed line (inclusive).
	*/
	public int getBottomCompleteLine() {
		// Not clamped to the text, so it can name lines past the end when the text is short.
		return getTopLine() + numCompleteLinesHigh() - 1;
	}
	
	/**
    * Scroll _line_ to the top of the view.
    */
	public void scrollLineToTop(int line) {
		scrollLineToPercent(line, 0);
	}

	/**
    * Scroll _line_ to the center of the view.
    */
	public void scrollLineToCenter(int line) {
		scrollLineToPercent(line, 50);
	}

	/**
    * Scroll _line_ to the bottom of the view.
    */
	public void scrollLineToBottom(int line) {
		scrollLineToPercent(line, 100);
	}

	/**
    * Given _percent_ [0..100], scroll such that _line_
    * is at proportional position _percent_ in the view.
    * <p>
    * The top line is kept between 0 and the last line that still fills
    * the view.
	*/
	public void scrollLineToPercent(int line, int percent) {
		int offset = ((numCompleteLinesHigh() - 1)*percent)/100; // -1 so we do 100% fine
		if (offset < 0)
			return;
		else setTopLine(Math.max(Math.min(line - offset, fText.getNumLines() - numCompleteLinesHigh()), 0));
	}
	
	/**
    * Scroll _pos_ into the view.
    */
	public void scrollPosIntoView(int pos) {
		Dimension size = fTextCanvas.getSize();
		// A position beyond the text is clamped to its length.
		if (pos > fText.length()) pos = fText.length();

        // If the textcanvas has been laid out and this is the event thread, scroll
        // the text into view, otherwise remember the position for later
        
		if (size.width == 0 || size.height == 0 || !MWUtils.isAWTEventQueueThread()) {
			// TextCanvas.paint handles the stored position later, once the canvas has a size;
			// setTopLine cancels it.
			fDeferredScrollPos = pos;
			return;
		}
		fDeferredScrollPos = -1;
		// Deferral merges the vertical and horizontal scrolls into one repaint.
		beginDeferUpdates();
		try {
			int newTopLine = 0;
            int line = fText.lineFromPos(pos);

            // If pos is above top line, scroll to the line,
            
			if (line < getTopLine()) {
				newTopLine = line;
			} 	else {
	            // Pos is probably below the fold.
	            
				int bottomCompleteLine = getBottomCompleteLine();
				int numLinesComplies = numCompleteLinesHigh();
				if (line > bottomCompleteLine && 
						  numLinesComplies >= 1) {
					// It's below the fold.
					
					newTopLine = line - numLinesComplies + 1;
				} else { 
					// It's already visible.
					
					newTopLine = getTopLine();
				}
			}
			setTopLine(newTopLine);
			
			// If pos is off an edge, scroll horizontally past it by a quarter
			// of the canvas width
			if (!fHScrollLock)
			{
				int	xpos = pixelXFromPos (pos);
				int canvasWidth = size.width;
				// Overshooting the right edge scrolls past it by a quarter of the canvas. Example:
				// canvas width 400 and xpos 450 add 450 - 400 + 100 = 150 pixels, leaving the
				// caret at x 300.
				if (xpos > canvasWidth)
				{
					int	offset = xpos - canvasWidth + (canvasWidth / 4);
					setHScrollAmount(getHScrollAmount() + offset);
				}
				else if (xpos < 0)
				{
					// The left edge mirrors this: xpos -30 with width 400 subtracts 130 pixels,
					// never going below 0.
					int offset = -(-xpos + (canvasWidth / 4));
					setHScrollAmount(Math.max(getHScrollAmount() + offset, 0));
				}
			}

		} finally {
			endDeferUpdates();
		}
	}

	
	/**
	 * Scrolls the textview so that the selection will fall outside the given 
	 *  rectangle. This uses the rect's y and height values only.
	 * The rectangle should be relative to the screen.
	 */
	public void scrollSelToView(Rectangle r) {
		// If the selection is not covered by the rectangle, there's nothing to do
		Rectangle	selBounds = MWUtils.mapFromComponentToScreen (getSelectionBounds(), this);
		// Does nothing unless the selection's screen rectangle overlaps r.
		if (!selBounds.intersects(r))
			return;
			
		int	selLine = fText.lineFromPos (getSelMin());
		Rectangle	editorRect = MWUtils.mapFromScreenToComponent(r, this);
		
		int	lineDelta = 0;
		// If there is room below, place below
		Dimension	size = fTextCanvas.getSize();
		// Prefers putting the selection line just below r when the room below exceeds the
		// selection height; lineDelta is how far the selection line lies from the first line below
		// r. If that shift is larger than the current top line and there is room above r, the line
		// just above r is used instead.
		if (size.height - (editorRect.y + editorRect.height) > selBounds.height) {
			lineDelta = selLine - lineFromPixelY (editorRect.y + editorRect.height + fText.getFontHeight() - 1);
			if (Math.abs (lineDelta) > fTopLine && editorRect.y > selBounds.height)
				lineDelta = selLine - lineFromPixelY (editorRect.y - fText.getFontHeight() + 1);
		}
		// If not, place above
		else if (editorRect.y > selBounds.height) {
			lineDelta = selLine - lineFromPixelY (editorRect.y - fText.getFontHeight() + 1);

		// If still not, place where there is more room
		
		} else if (size.height - (editorRect.y + editorRect.height) > editorRect.y) {
			lineDelta = selLine - lineFromPixelY (editorRect.y + editorRect.height + fText.getFontHeight() - 1);
			if (Math.abs (lineDelta) > fTopLine && editorRect.y > selBounds.height)
				lineDelta = selLine - lineFromPixelY (editorRect.y - fText.getFontHeight() + 1);
		} else {
			lineDelta = selLine - lineFromPixelY (editorRect.y - fText.getFontHeight() + 1);
		}		
		
		
		MWUtils.mapFromComponentToScreen (editorRect, this);
		
		// The new top line is clamped to 0 below and, above the line count, to the last line
		// index.
		int	topLine = fTopLine + lineDelta;
		if (topLine < 0)
			topLine = 0;
		else if (topLine > fText.getNumLines())
			topLine = fText.getNumLines() - 1;
		setTopLine(topLine);
	}

    /**
     * Gets the horizontal pixel position of a character position
     * relative to the first character displayed in the line.
     */
    public int pixelXFromPos(int pos) {
        // Walks the visible style runs from the line start to pos, expanding tabs with a running
        // column so tab stops fall where rendering puts them, and adds up each run's width in its
        // own font; hidden runs add nothing. Holds fText's lock because fStyleRunX and fTabBuf are
        // shared scratch buffers.
        synchronized(fText) {
            int line = fText.lineFromPos(pos);
            int lineStart, styleStart;
            int x = 0, col = 0;

            lineStart = fText.getLineStart(line);

            MWTextModel.StyleRun run = fStyleRunX;
            styleStart = getStyleExtent(lineStart, pos, run);

            while(styleStart < pos) {
                expandTabs(fText.getRawCharBuf(), styleStart, run.getEnd(),
                           col, fTabBuf);
                x += tabBufWidth(run.getStyle().getStyle());
                col += fTabBuf.length();
                styleStart = run.getEnd();
                if (styleStart < pos) {
                    styleStart = getStyleExtent(styleStart, pos, run);
                }
            }

            // Subtracting the scroll offset makes the result relative to the visible canvas, and
            // negative when pos is scrolled off to the left.
            return x - fHScrollAmount;
        }
    }

    /**
     * Gets the vertical pixel position of a line.
     */
    public int pixelYFromLine(int line) {
        return (line - getTopLine()) * fText.getFontHeight();
    }

    public Point pixelFromPos(int pos) {
        int line = fText.lineFromPos(pos);
        return new Point(pixelXFromPos(pos), pixelYFromLine(line));
    }

    /**
     * Gets the character position nearest to pixelX on the given
     * line. If pixelX is to the left of the first character displayed in
     * the line, then returns -1.
     */
    public int posFromPixelX(int line, int pixelX) {
        // Steps one character at a time in the default font's width and returns the character
        // whose cell contains pixelX, so a hit anywhere inside a glyph returns that glyph's
        // position; selectionPosFromPixel rounds to the nearer edge instead.
        synchronized(fText) {
            MWTextModel.StyleRun run = fStyleRunX;
            pixelX += fHScrollAmount;
            // Left of the first character after scrolling, the result is -1.
            if (pixelX < 0) {
                return -1;
            }
            int lineStart = fText.getLineStart(line);
            int lineEnd = fText.getLineEndNoEOL(line);
            int pos = getStyleExtent(lineStart, lineEnd, run);
            int runEnd = run.getEnd() - 1;
            int x = 0;
            int col = 0;
            while(pos < lineEnd) {
                expandTabs(fText.getRawCharBuf(), pos, pos + 1, col, fTabBuf);
                col += fTabBuf.length();
                int nextX = x + tabBufWidth();
                if (x <= pixelX && pixelX < nextX) {
                    return pos;
                }
                x = nextX;
                // Crossing into the next visible run skips any hidden runs between.
                if (pos == runEnd) {
                    pos = getStyleExtent(runEnd + 1, lineEnd, run);
                    runEnd = run.getEnd() - 1;
                    pos--; // the increment below cancels out this decrement
                }
                pos++;
            }
            // Past the end of the line's text, the result is -1.
            return -1;
        }
    }

    /**
     * Gets the line # that is vertical pixel y.
     */
    public int lineFromPixelY(int y) {
        return (y / fText.getFontHeight()) + getTopLine();
    }

    /**
     * Gets the character position corresponding to pixel position
     * (x, y).
     */
    public int posFromPixel(Point p) {
        return posFromPixel(p.x, p.y);
    }

    private int posFromPixel(int x, int y) {
        // -1 when y falls outside the text's lines or x is off the line's text, so callers can
        // tell a hit on text from empty space.
        int pos = -1;
        int line = lineFromPixelY(y);

        if (line >= 0 && line < fText.getNumLines()) {
            pos = posFromPixelX(line, x);
        }

        return pos;
    }

    /**
     * Gets the character position corresponding to pixel position
     * (x, y). Uses selectionPosFromPixel for selection calculations.
     */
    public int selectionPosFromPixel(Point p) {
        return selectionPosFromPixel(p.x, p.y);
    }

    private int selectionPosFromPixel(int x, int y) {
        // Turns a point into an insertion position between characters: above the text gives 0,
        // left of the text gives the line start, past a line's text gives its end without the
        // terminator, and below the last line gives the text length. Within a glyph the nearer
        // edge wins: with no horizontal scroll, for a glyph at x 40 that is 8 wide, x 43 stays
        // before it and x 44 moves after it.
        synchronized(fText) {
            int pos;
            int line = lineFromPixelY(y);

            if (line < fText.getNumLines()) {
                if (line < 0) {
                    pos = 0;
                }
                else {
                    int lineStart = fText.getLineStart(line);
                    if (x + fHScrollAmount < 0) {
                        pos = lineStart;
                    }
                    else {
                        pos = posFromPixelX(line, x);
                        if (pos == -1) {
                            pos = fText.getLineEndNoEOL(line);
                        }
                        else {
                            int firstPosX = pixelXFromPos(pos);
                            int fontWidth = pixelXFromPos(pos + 1) - firstPosX;
                            if (x + fHScrollAmount > firstPosX + fontWidth / 2 - 1) {
                                pos++;
                            }
                        }
                    }
                }
            }
            else {
                // For a one-line text, a point below it gives the line's end without its
                // terminator.
                if (fText.getNumLines() != 1) {
                    pos = fText.length();
                }
                else {
                    pos = fText.getLineEndNoEOL(0);
                }
            }

            return pos;
        }
    }

    /**
     * Gets the character position corresponding to pixel position
     * (x, y). Uses selectionPosFromPixel for selection calculations,
     * and returns a negative number if (x, y) is outside the current
     * selection. A query that uses this method is useful in making the
     * decision to drag the selected text, or place the caret elsewhere.
     */
    public int selectionPosFromPoint(Point p) {
        return selectionPosFromPoint(p.x, p.y);
    }

    private int selectionPosFromPoint(int x, int y) {
        // Position 0 cannot carry a negative sign, which is why trackDrag treats 0 from another
        // source separately.
        int pos = selectionPosFromPixel(x, y);
        int line = lineFromPixelY(y);
        int selMin = getSelMin();
        int selMax = getSelMax();

        if (line >= fText.getNumLines()) {
            line = -1;
        }
        else if (pos == selMax) {
            // At the selection's end boundary the point counts as inside only when it is over
            // text, unless the selection covers this line's terminator; then the empty area right
            // of the text is inside too.
            int lineEnd = fText.getLineEnd(line);
            int lineEndNoEOL = lineEnd - fText.getTerminatorLength(line);
            if (selMin > lineEndNoEOL || selMax < lineEnd || lineEndNoEOL == lineEnd) {
                // Unless the selection covers this line's end of line,
                // we're inside the selection only if (x, y) is over text.
                int p = posFromPixel(x, y);
                if (p == -1) {
                    line = -1;
                }
            }
        }

        // Compare pos with selection
        if (pos < selMin || pos > selMax || line < 0) {
            pos = -pos;
        }

        return pos;
    }

    /*
     * Methods supporting workings of other methods in this class
     */

    public int textWidth(char[] chars, int start, int end) {
        // A monospaced font, or a model without font metrics, uses the character count times the
        // font width.
        if (fText.isFontMonospaced() || fText.getFontMetrics() == null) {
            return fText.getFontWidth() * (end - start);
        }
        else {
            return fText.getFontMetrics().charsWidth(chars, start, end - start);
        }
    }

    private int tabBufWidth() {
        return textWidth(fTabBuf.getRawBuf(), 0, fTabBuf.length());
    }

    private int tabBufWidth(int style) {
        int width;

        // Runs with font bits 0xc0 set are measured with their styled font metrics, and others
        // with the default font.
        if ((style & 0xc0) != 0) {
            width = fText.getStyleMetrics(style).charsWidth(
                fTabBuf.getRawBuf(), 0, fTabBuf.length());
        }
        else {
            width = tabBufWidth();
        }

        return width;
    }

    /**
     * Expand tabs into a buffer.
     * @param startCol Display column that will correspond to start.
     */
    public void expandTabs(char[] chars, int start, int end, int startCol,
                           CharBuffer buf) {
        // A reversed range leaves buf untouched, and an empty range empties it.
        if (end - start < 0) {
            return;
        }

        // The buffer is first sized for the worst case, every character being a tab of
        // getSpacesPerTab spaces, and trimmed to the real length at the end. startCol is the
        // display column of start, so a tab fills only to the next stop: if nextTabCol(1) were 4,
        // "a\tb" from column 0 would become "a", three spaces and "b".
        buf.setSize((end - start) * getSpacesPerTab(), false);
        int j = 0;
        for (int i = start; i < end; i++) {
            if (chars[i] == '\t') {
                int col = startCol + j;
                int nspaces = nextTabCol(col) - col;
                for (int k = 0; k < nspaces; k++) {
                    buf.setAt(j + k, ' ');
                }
                j += nspaces;
            }
            else {
                buf.setAt(j, chars[i]);
                j++;
            }
        }

        buf.setSize(j, false);
    }

    private int nextTabCol(int col) {
        return fText.nextTabCol(col);
    }

    private int getSpacesPerTab() {
        return fText.getSpacesPerTab();
    }

    private void setSpacesPerTab(int spacesPerTab) {
        fText.setSpacesPerTab(spacesPerTab);
    }

    /*
     * Defer repainting until the matching endDeferUpdates()
     */
    public void beginDeferUpdates() {
        fDeferUpdatesCounter++;
    }

    public void endDeferUpdates() {
        // An unbalanced call throws when assertions are enabled, and otherwise is absorbed by
        // resetting the counter to 0.
        if (fDeferUpdatesCounter <= 0) {
            if (Assert.isEnabled()) {
                throw new IllegalStateException("WARNING: endDeferUpdates: unbalanced call");
            }
            else {
                fDeferUpdatesCounter = 0;
            }
        }
        else {
            fDeferUpdatesCounter--;
        }

        // Leaving the outermost deferral issues one repaint for everything queued: the canvas
        // alone for the line and canvas states, the whole view for REPAINT_ALL. fRepaintState
        // stays set, and TextCanvas.paint reads it to decide what to draw.
        if (fDeferUpdatesCounter == 0 && fRepaintState != 0) {
            if (fRepaintState == 1 ||
                fRepaintState == 3)
            {
                fTextCanvas.repaint();
            }
            else {
                repaint();
            }
        }
    }

    public boolean isBlackHighlight() {
        return fBlackHighlight;
    }

    public void setBlackHighlight(boolean autoColorSelection) {
        fBlackHighlight = autoColorSelection;
    }

    public void setColorMode(int mode) {
        // Values outside 0 to 2, and the current mode, are ignored.
        if (mode >= 0 && mode <= 2 &&
            mode != fColorMode)
        {
            fColorMode = mode;
            updateBackground();
        }
    }

    private boolean isSelectionActive() {
        boolean active = true;

        // On X Windows the frame state is not consulted, so an unfocused selection keeps its
        // active colors there. The selection is inactive only when the view lacks focus, the
        // selection is shown without focus and the frame is inactive.
        if (!hasFocus() && !PlatformInfo.isXWindows()) {
            active = MWUtils.isParentFrameActive(this);
        }

        if (!hasFocus() && isSelVisibleWhenNoFocus() && !active) {
            return false;
        }
        else {
            return true;
        }
    }

    protected Color getHighlightBackgroundColor() {
        return Decorations.getColor(4, isSelectionActive(), getTextBackgroundColor());
    }

    protected Color getHighlightTextColor () {
        Color foregroundColor = Decorations.getColor(5, isSelectionActive(), null);
        return foregroundColor;
    }

    protected Color getTextBackgroundColor() {
        Color c;

        // fColorMode values 0, 1 and 2 are TEXT_COLORS, WINDOW_COLORS and CUSTOM_COLORS.
        if (fColorMode == 0) {
            c = getPlatformColor(13);
        }
        else if (fColorMode == 1) {
            c = getPlatformColor(0);
        }
        else {
            c = getBackground();
        }

        return c;
    }

    protected Color getTextColor() {
        Color c;

        if (fColorMode == 0) {
            c = getPlatformColor(14);
        }
        else if (fColorMode == 1) {
            c = getPlatformColor(12);
        }
        else {
            c = getForeground();
        }

        return c;
    }

    /*
     * Repainting methods
     */

    private void repaintRange(Range r) {
        repaintRange(r.getStart(), r.getEnd());
    }

    private void repaintRange(int start, int end) {
        // The lines are ordered below because a leftward selection passes its end before its
        // start.
        int lineStart = fText.lineFromPos(start);
        int lineEnd = fText.lineFromPos(end);
        repaintLines(Math.min(lineStart, lineEnd), Math.max(lineStart, lineEnd));
    }

    private void repaintLines(int start, int end) {
        // The first request starts a line range and later ones widen it. A pending full or canvas
        // repaint already covers any line, so nothing is recorded then. Only the canvas is asked
        // to repaint.
        switch(fRepaintState) {
        case 0:
            fLinesToRepaint.setValues(start, end);
            fRepaintState = 1;
            break;
        case 1:
            fLinesToRepaint.union(start, end, fLinesToRepaint);
            break;
        default:
            // do nothing
            break;
        }

        repaintIfNotDeferred(false);
    }

    public void addNotify() {
        super.addNotify();

        // Decided each time the view joins a window hierarchy, since the top-level window can
        // differ between additions.
        Window w = MWUtils.getTopLevelWindow(this);

        if (w == null || w instanceof MWFrame || w instanceof MWDialog) {
            fSwingHack = false;
        }
        else {
            // Disable the partial repaint optimization in foreign windows.
            fSwingHack = true;
        }
    }

    private void repaintCaret(int caretPos) {
        // Positions on lines outside the view, or at x positions outside the canvas, need no
        // repaint.
        int line = fText.lineFromPos(caretPos);

        if (line < getTopLine() || line > getBottomLine()) {
            return;
        }

        int x = pixelXFromPos(caretPos);
        if (x < 0 || x > fTextCanvas.getSize().width) {
            return;
        }

        // Optimize painting in case the caret lies on a single line
        if (fRepaintState == 0) {
            // When nothing else is queued, only the caret's line is recorded and, outside
            // deferral, only a one-pixel-wide strip at the caret is invalidated, so
            // TextCanvas.paint redraws just that line within a tiny clip.
            fLinesToRepaint.setValues(line, line);
            fRepaintState = 1;

            if (fDeferUpdatesCounter == 0 && !fRepaintPending) {
                Point p = pixelFromPos(caretPos);
                fTextCanvas.repaint(p.x, p.y, 1, fText.getFontHeight());
            }
        }
        else {
            repaintLines(line, line);
        }
    }

    public void repaintAll() {
        // REPAINT_ALL overrides any queued line range.
        fRepaintState = 2;
        repaintIfNotDeferred();
    }

    private void repaintCanvas() {
        fRepaintState = 3;
        repaintIfNotDeferred(false);
    }

    private void repaintIfNotDeferred() {
        repaintIfNotDeferred(true);
    }

    private void repaintIfNotDeferred(boolean repaintEntireComponent) {
        if (fDeferUpdatesCounter == 0 && !fRepaintPending) {
            fRepaintPending = true;

            if (repaintEntireComponent) {
                repaint();
            }
            else {
                fTextCanvas.repaint();
            }
        }
    }

    public void paint(Graphics g) {
        if (fVScroll != null && fVScroll.isShowing() &&
            fHScroll != null && fHScroll.isShowing())
        {
            Rectangle vScrollBounds = fVScroll.getBounds();
            Rectangle hScrollBounds = fHScroll.getBounds();
            g.setColor(Decorations.getColor(6));

            // Fill the corner between the two scrollbars
            g.fillRect(vScrollBounds.x, hScrollBounds.y, vScrollBounds.width, hScrollBounds.height);
        }

        // Swing work-around
        if (fSwingHack && fRepaintState == 1) {
            fRepaintState = 2;
        }

        super.paint(g);
    }

    private void renderLine(Graphics g, int line) {
        int start = fText.getLineStart(line);
        int end = fText.getLineEnd(line);
        int endNoEOL = end - fText.getTerminatorLength(line);
        int selStart = getSelMin();
        int selEnd = getSelMax();
        int selStartNoEOL = Math.max(start, selStart);
        int selEndNoEOL = Math.min(endNoEOL, selEnd);

        fRunInfo.init();

        MWStyle style = fText.getStyleAt(start);
        if ((style.getStyle() & 0x200) != 0) {
            style.getBackground();
            g.setColor(style.getBackground());
            g.fillRect(0, 0, fTextCanvas.getSize().width, fText.getFontHeight());
        }

        /*
         * Break up the line into parts before the selection, in
         * the selection, and after the selection
         */
        if (selStartNoEOL < selEndNoEOL && shouldDrawSel()) {
            if (start < selStartNoEOL) {
                drawExpandedChars(g, start, selStartNoEOL, false);
            }

            drawExpandedChars(g, selStartNoEOL, selEndNoEOL, true);

            if (selEndNoEOL < endNoEOL) {
                drawExpandedChars(g, selEndNoEOL, endNoEOL, false);
            }
        }
        else {
            drawExpandedChars(g, start, endNoEOL, false);
        }

        if (fMaxLineWidth < fRunInfo.startX) {
            fMaxLineWidth = fRunInfo.startX;
            updateScrollbars();
        }

        // If the selection covers the end of line, show that the
        // EOL is selected by filling the right of the line with
        // the selection background color.
        if (selStart <= endNoEOL && selEnd >= end &&
            endNoEOL != end && shouldDrawSel())
        {
            int selFillWidth = fTextCanvas.getSize().width -
                (fRunInfo.startX - fHScrollAmount) + 1;

            if (selFillWidth > 0) {
                g.setColor(getHighlightBackgroundColor());
                g.fillRect(fRunInfo.startX - fHScrollAmount, 0,
                           selFillWidth, fText.getFontHeight());
            }
        }

        /*
         * Draw the caret if it lies on this line
         */
        if (start <= getSelEnd() && getSelEnd() <= endNoEOL && shouldDrawCaret()) {
            if (fCaretOn ||
                (getSelEnd() != getSelStart() && getSelEnd() == getSelMin()))
            {
                drawCaret(g, pixelXFromPos(getSelEnd()), 0);
                return;
            }
        }

        if (fDragInProgress && start <= fDragPos && fDragPos <= endNoEOL) {
            drawCaret(g, pixelXFromPos(fDragPos), 0);
        }
    }

    /**
     * Renders chars from start to end excluding end of line, if any,
     * run by run, advancing the column and x position in fRunInfo.
     */
    private void drawExpandedChars(Graphics g, int start, int end,
                                   boolean selection) {
        if (start == end) {
            return;
        }

        MWTextModel.StyleRun run = new MWTextModel.StyleRun();
        int runStart, runEnd;
        int i, nRuns = fText.numRuns();

        i = fText.runIndexFromPos(start);
        while (i < nRuns - 1) {
            fText.getStyleRunAt(i, run);

            runStart = run.getStart();
            runEnd = run.getEnd();

            if (runStart >= end) {
                break;
            }

            int style = run.getStyle().getStyle();

            if ((style & 2) == 0) {
                int clipStart = Math.max(runStart, start);
                int clipEnd = Math.min(runEnd, end);

                expandTabs(fText.getRawCharBuf(), clipStart, clipEnd,
                           fRunInfo.startCol, fTabBuf);
                int width = tabBufWidth(style);
                int nChars = fTabBuf.length();

                /*
                 * Set color and draw background
                 */
                if (selection) {
                    g.setColor(getHighlightBackgroundColor());
                    g.fillRect(fRunInfo.startX - fHScrollAmount, 0,
                               width, fText.getFontHeight());
                }
                else if (run.getStyle().getBackground() != null) {
                    g.setColor(run.getStyle().getBackground());
                    g.fillRect(fRunInfo.startX - fHScrollAmount, 0,
                               width, fText.getFontHeight());
                }

                /*
                 * Get color of foreground
                 */
                Color foreground;
                if (run.getStyle().isAutoColor()) {
                    if (selection) {
                        foreground = getHighlightTextColor();
                    }
                    else if (!isEnabled() && fDimFGWhenDisabled) {
                        foreground = getPlatformColor(15);
                    }
                    else {
                        foreground = getTextColor();
                    }
                }
                else if (selection && fBlackHighlight) {
                    foreground = getHighlightTextColor();
                }
                else if (selection && !isSelectionActive()) {
                    foreground = getHighlightTextColor();
                }
                else {
                    foreground = run.getStyle().getForeground();
                    if (foreground == null) {
                        foreground = getTextColor();
                    }
                }

                /*
                 * Set font style, draw the text, unset font style
                 */
                if ((style & 0xc0) != 0) {
                    g.setFont(fText.getStyleFont(style));
                }

                g.setColor(foreground);
                g.drawChars(fTabBuf.getRawBuf(), 0, nChars,
                            fRunInfo.startX - fHScrollAmount, fText.getFontBaseline());

                if ((style & 0xc0) != 0) {
                    g.setFont(fText.getDefaultFont());
                }

                /*
                 * Draw attributes of text
                 */
                if ((style & 4) != 0) {
                    int x = fRunInfo.startX - fHScrollAmount;
                    int y = (fText.getFontHeight() + 1 >> 1) + 1;
                    g.drawLine(x, y, x + width, y);
                }

                if ((style & 8) != 0) {
                    int x = fRunInfo.startX - fHScrollAmount;
                    int y = fText.getFontBaseline() + 1;
                    g.drawLine(x, y, x + width, y);
                }

                fRunInfo.startCol += nChars;
                fRunInfo.startX += width;
            }

            i++;
        }
    }

    /**
     * Draw the caret at the current selection end.
     */
    private void drawCaret(Graphics g) {
        Point p = pixelFromPos(getSelEnd());
        drawCaret(g, p.x, p.y);
    }

    /**
     * Draw the caret at specified position in the text color, or erase it
     * with the background color when it is off and no drag is in progress.
     */
    private void drawCaret(Graphics g, int x, int y) {
        if (fCaretOn || fDragPos != -1) {
            g.setColor(getTextColor());
        }
        else {
            g.setColor(getBackground());
        }

        g.drawLine(x, y, x, y + fText.getFontHeight() - 1);
    }

    /**
     * Updates the scrollbars whenever the lines displayed in the text view of this
     * component are changed.
     */
    private void updateScrollbars() {
        if (fVScrollStyle == 2) {
            int numLines = numCompleteLinesHigh();
            if (numLines < 0) {
                return;
            }

            int maxLine = Math.max(0, fText.getNumLines() - numLines);

            if (fVScroll.getVisibleAmount() != numLines ||
                fVScroll.getMaximum() != maxLine ||
                fVScroll.getValue() != getTopLine())
            {
                int topLine = (maxLine > 0) ? getTopLine() : 0;
                fVScroll.setValues(topLine, numLines, 0, maxLine);
                fVScroll.setBlockIncrement(Math.max(1, numLines - 1));

                setTopLine(topLine);
            }
        }

        if (fHScrollStyle == 2) {
            int canvasWidth = fTextCanvas.getSize().width;
            if (canvasWidth < 0) {
                return;
            }

            int maxX = Math.max(0, fMaxLineWidth - canvasWidth);
            if (fHScroll.getVisibleAmount() != canvasWidth ||
                fHScroll.getMaximum() != maxX ||
                fHScroll.getValue() != fHScrollAmount)
            {
                int amount = (maxX > 0) ? fHScrollAmount : 0;
                fHScroll.setValues(amount, canvasWidth, 0, maxX);
                fHScroll.setBlockIncrement(Math.max(1, canvasWidth - 1));

                setHScrollAmount(amount);
            }
        }
    }

    /*
     * Platform color methods
     */

    private Color getPlatformColor(int index) {
        return Decorations.getColor(index);
    }

    protected synchronized void updateBackground() {
        if ((!fText.isEditable() && fDimBGWhenNotEditable) ||
            (!isEnabled() && fDimBGWhenDisabled))
        {
            setBackground(getPlatformColor(6));
        }
        else {
            // Always set the background explicitly.
            setBackground(getTextBackgroundColor());
        }
    }

    /**
     * Holds the shared caret timer if this view owns it.
     */
    private void caretTimerHold() {
        synchronized(fText) {
            if (sCaretTimerOwner == this) {
                sCaretTimer.hold();
            }
        }
    }

    /**
     * Timer listener
     */
    private class CaretTimerEventHandler implements ActionListener {
        /**
         * Forwards the timer tick to the owner's handler, or slows
         * down a timer that has no owner.
         */
        public void actionPerformed(ActionEvent evt) {
            if (sCaretTimerListener == null) {
                /*
                 * If the caret timer is idle, wait a while then
                 * slow it down to conserve resources.
                 */
                if (System.currentTimeMillis() > sCaretTimerIdle) {
                    sCaretTimerIdle = 0;
                    sCaretTimer.setDelay(CARET_HOLD_DELAY);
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
        synchronized (fText) {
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
                sCaretTimer = new Timer(550,
                                        new CaretTimerEventHandler(),
                                        "MWTextView caret");
                sCaretTimer.start();
            } else {
                if (sCaretTimerOwner != null && sCaretTimerOwner != this) {
                    sCaretTimerOwner.setCaretOn(false);
                    sCaretTimerOwner.fLastShouldDrawCaret = false;
                }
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
        if (fLastShouldDrawCaret == shouldDrawCaret) {
            return;
        }
        fLastShouldDrawCaret = shouldDrawCaret;
        if (shouldDrawCaret) {
            setCaretOn(true);
            caretTimerStart();

        } else {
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

    public void extendSelection(int selEnd) {
        setSel(getSelStart(), selEnd);
    }

    // Keyboard Handling

    public void charLeft() {
        int newPos;

        if (isSelEmpty()) {
            newPos = fText.prevPos(getSelStart());
        } else {
            newPos = getSelMin();
        }
        if (newPos == -1) {
            borderBeep();
        } else {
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
            if (pos == selMin) {
                pos = findWordStartLeft(selMin - 1);
            }
            setGoalColFromPos(pos);
            setSel(pos);
        }
    }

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
        setGoalCol(0);
        return fText.getLineStart(line);
    }

    public void lineEnd() {
        setSel(lineEndHelper());
    }

    public void lineEndExtend() {
        setSel(getSelStart(), lineEndHelper());
    }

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
                    fEmacsKillSelStart = selStart;
                    fEmacsKillSelEnd = selEnd;
                }
            } finally {
                fText.endCommand();
            }
        } catch (Throwable thrown) {
            if (thrown instanceof RuntimeException)
                throw (RuntimeException) thrown;
            if (thrown instanceof Error)
                throw (Error) thrown;
            throw new RuntimeException(thrown);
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
        pageLines = numCompleteLinesHigh() - 1;
        selEndLine = fText.lineFromPos(getSelEnd());
        // newEndLine should be 'pageLines' lines above selEndLine;
        // if it goes less than zero, use zero.
        newEndLine = selEndLine - pageLines;
        if (newEndLine < 0) {
            newEndLine = 0;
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
            fText.replace(fSel, fText.getTerminator());
        } finally {
            fText.endCommand();
        }
    }

    public void cut()
    {
        fText.startCommand("Cut");
        try {
            if (isSelEmpty())
                return;


        	if (fPasteListener != null)
        	{
            	String sSelection = copy(false);
                fText.delete(fSel);
        		XSelection.setSelection(sSelection);
        		return;
        	}

            copy();
            fText.delete(fSel);
        }
        finally {
            fText.endCommand();
        }
    }

    public void copy()
    { copy(true); }

    private String copy(boolean bPutOnClipboard)
    {
        if (isSelEmpty())
            return null;

		String sExtract = null;

		{
	        if (fText.getTerminator().equals("\n")) {
	            sExtract = fText.getText(fSel);
			}
	        else {
	            // If selection spans multiple lines then we have to adjust
	            // the line terminators.
	            int iMinLine = fText.lineFromPos(fSel.getMin());
	            int iMaxLine = fText.lineFromPos(fSel.getMax());
	            if (iMinLine == iMaxLine) {
	                sExtract = fText.getText(fSel);
				}
	            else {
	                int iMinPos = fSel.getMin();
	                int iMaxPos = fSel.getMax();
	                StringBuffer sb = new StringBuffer(iMaxPos - iMinPos);
	                char [] chBuf = fText.getRawCharBuf();
	                for (int iLine = iMinLine; iLine <= iMaxLine; ++iLine) {
	                    int iChunkMin = Math.max(fText.getLineStart(iLine), iMinPos);
	                    int iChunkMax = Math.min(fText.getLineEndNoEOL(iLine), iMaxPos);
	                    sb.append(chBuf, iChunkMin, iChunkMax - iChunkMin);
	                    if (iMaxPos > iChunkMax)
	                        sb.append("\n");
	                }
	                sExtract = sb.toString();
	            }
			}

            if (bPutOnClipboard) {
    			if (fPasteListener != null)
    			{
            		XSelection.setSelection(sExtract);
            		return sExtract;
    			}
                StringSelection ss = new StringSelection(sExtract);
                sClip.setContents(ss, null);
    			MWClipboardMonitor.dataPlacedOnClipboard();
            }
		}
        return sExtract;
    }

    private void do_paste(Range sel, String s, String szName)
    {
        try {
            fText.startCommand(szName);   // Could be "Paste".
            // Adjust line terminators.  (Assume that all lines in the paste
            // buffer use the same terminator sequence.)
            String currTerm = fText.getTerminator();
            int idx = s.indexOf('\n');
            String newTerm;
            if (idx != -1) {
                if (idx > 0 && s.charAt(idx-1) == '\r') {
                    newTerm = "\r\n";
				}
                else {
                    newTerm = "\n";
				}
			}
            else if ((idx = s.indexOf('\r')) != -1) {
                newTerm = "\r";
			}
            else {
                // Doesn't matter what we use here--there are  no line
                // terminators in the pasted text.
                newTerm = currTerm;
			}

            // If the line terminators in the paste buffer are different
            // from the ones we use in the text view, then we need to
            // substitute for terminators.
            char [] newBuf;
            if (!currTerm.equals(newTerm)) {
				//substitute the terminators if necessary
                int newLen = newTerm.length();
                int currLen = currTerm.length();
                int len = s.length();
                if (newLen != currLen) {
                    int nTerms = 0;
                    idx = s.indexOf(newTerm);
                    while( idx != -1 ) {
                        nTerms++;
                        idx = s.indexOf( newTerm, idx + newLen );
					}
                    len += nTerms * (currLen - newLen);
				}

				newBuf = new char[ len ];
				int nOldPos = 0;
				int nNewPos = 0;
				int lenStr = s.length();

				while( nOldPos < lenStr ) {
                    idx = s.indexOf( newTerm, nOldPos );
                    if( idx == -1 )
                        idx = lenStr;

                    s.getChars( nOldPos, idx, newBuf, nNewPos );
                    nNewPos += idx - nOldPos;
   					if( idx != lenStr ) {
                        currTerm.getChars( 0, currLen, newBuf, nNewPos );
                        nNewPos += currLen;
   					}

   					nOldPos = idx + newLen;
                }

			}
			else {
                newBuf = s.toCharArray();
			}

            fText.replace(sel, newBuf);
        }
        finally {
            fText.endCommand();
        }
    }

    public void paste()
    {
    	if (fPasteListener != null)
    	{
	        String s = XSelection.getSelection(fPasteListener);
	        if (s != null)
	            do_paste(fSel, s, "Paste");
    		return;
    	}

        Transferable t = sClip.getContents(this);
        if (t != null) {
            if (t.getTransferDataFlavors() == null)
                return;
            if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                String s = null;
                try {
                    s = (String)t.getTransferData(DataFlavor.stringFlavor);
                    do_paste(fSel, s, "Paste");
                }
                catch (UnsupportedFlavorException e) {
                    e.printStackTrace();
                    return;
                }
                catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    public void undo()
    { if (fText.canUndo()) {
        beginDeferUpdates();
        try {
            fText.undo();
        }
        finally {
            endDeferUpdates();
        }
    }
    else
        beep(); }

    public void redo()
    { if (fText.canRedo()) {
        beginDeferUpdates();
        try {
            fText.redo();
        }
        finally {
            endDeferUpdates();
        }
    }
    else
        beep(); }

    public void clearSelection()
    {
        if (getSelStart() != getSelEnd())
            setSel(getSelEnd());
    }

    // Returns true if the given range specifies a word.
    private boolean isWholeWord(int iStartPos, int iLen)
    {
        // Char preceding the range should not be a wordchar.
        if (iStartPos > 0) {
            char ch = fText.charAt(iStartPos - 1);
            if (Character.isLetterOrDigit(ch) || ch == '_')
                return false;
        }

        // First and last chars of range should be wordchars.
        char chFirst = fText.charAt(iStartPos);
        if (!Character.isLetterOrDigit(chFirst) && chFirst != '_')
            return false;
        char chLast = fText.charAt(iStartPos + iLen - 1);
        if (!Character.isLetterOrDigit(chLast) && chLast != '_')
            return false;

        // Char following the range should not be a wordchar.
        if (iStartPos + iLen < fText.length()) {
            char ch = fText.charAt(iStartPos + iLen);
            if (Character.isLetterOrDigit(ch) || ch == '_')
                return false;
        }


        return true;
    }

    public boolean findString(String sFind, int iFlags, boolean bUseStartPos)
    {
        boolean fWrapped = false;
        int iPos;
        boolean fBackwards = (iFlags & 8) != 0;
        boolean fWrap = (iFlags & 2) != 0;
        boolean fWholeWords = (iFlags & 4) != 0;

        if (fBackwards)
            iPos = getSelStart() - 1;
        else if (getSelStart() != getSelEnd() && !bUseStartPos)
            iPos = getSelEnd();
        else
            iPos = getSelStart();

        int iFoundPos;
        while (true) {
            if (!fBackwards)
                iFoundPos = fText.findString(sFind, iPos,
                    (iFlags & 1) != 0);
            else
                iFoundPos = fText.findStringBackwards(sFind, iPos,
                    (iFlags & 1) != 0);

            // If whole-word search, skip all matches that are not whole words.
            if (fWholeWords && iFoundPos != -1 && !isWholeWord(iFoundPos, sFind.length())) {
                if (fBackwards)
                    iPos = iFoundPos - 1;
                else
                    iPos = iFoundPos + sFind.length();
                continue;
            }

            if (iFoundPos >= 0) {
                if (fWrapped &&
                    ((!fBackwards && iFoundPos >= getSelStart()) ||
                     (fBackwards && iFoundPos < getSelEnd()))) {
                    // After wrapping, the match lies past the starting point.
                    iFoundPos = -1;
                }
                if (!fWrap && iFoundPos >= fText.length())
                    iFoundPos = -1;
                break;
            }

            if (!fWrap || fWrapped)
                break;

            // Wrap around.
            fWrapped = true;
            if (fBackwards)
                iPos = fText.length() - 1;
            else
                iPos = 0;
        }
        if (iFoundPos != -1) {
            // Select the found string.
            setSel(iFoundPos, iFoundPos + sFind.length());
            if (fWrapped)
                beep();
            return true;
        }
        else {
            beep();
            return false;
        }
    }

    public int wordStartFromPos(int iPos)
    {
        int i = iPos;
        while (i > 0 && !isWordBreakChar(fText.charAt(i - 1)))
            i--;
        return i;
    }

    public int wordEndFromPos(int iPos)
    {
        int i = iPos;
        while (i < fText.length() && !isWordBreakChar(fText.charAt(i)))
            i++;
        return i;
    }

    public void wordAt(int iPos, Range range)
    {
        int iStart = wordStartFromPos(iPos);
        range.setValues(iStart, wordEndFromPos(iStart));
    }

    // Select the word containing the character position iPos.
    public void selectWord(int iPos)
    {
        Range r = new Range();
        wordAt(iPos, r);    // Selects word at iPos.
        setSel(r);
        setGoalColFromPos(r.getEnd());
    }

    // Select the line whose line index is iLine
    public void selectLine(int iLine)
    {
        int iStart = fText.getLineStart(iLine);
        int iEnd = fText.getLineEnd(iLine);
        setSel(iStart, iEnd);
        setGoalColFromPos(iEnd);
    }

    // Insert the indicated char at the current cursor position.
    public void insertChar(char ch)
    {
        fText.startCommand("Typing");
        try {
            fText.replace(fSel, ch);
        }
        finally {
            fText.endCommand();
        }
    }

    // Replace the current selection with s and select the inserted text.
    public void replaceSel(String s) {
        fText.startCommand("Replace");
        try {
            int iStart = getSelStart();
            fText.replace(fSel, s.toCharArray());
            // Select the new text.
            setSel(iStart, iStart + s.length());
        }
        finally {
            fText.endCommand();
        }
    }

    // Returns true if the current selection matches the given range.
    public boolean compareSel(Range r)
    { return (getSelStart() == r.getStart() && getSelEnd() == r.getEnd()); }

    protected boolean isConstCommand(int iCmd)
    {
        // Commands listed here are not const.
        if (iCmd == 2 ||
            iCmd == 5 ||
            iCmd == 34 ||
            iCmd == 32 ||
            iCmd == 30 ||
            iCmd == 31 ||
            iCmd == 35 ||
            iCmd == 36) {
            return false;
        }

        return true;
    }

    protected boolean isWordBreakChar(char ch)
    {
        return !Character.isLetterOrDigit(ch) && ch != '_' &&
            (ch != '\r' || !fText.isCRMode());
    }

    // iPos is the insertion point. The point is used to tell which side
    // of a glyph the mouse is on.
    public void startDrag(int iPos, Point pt, int iSelMode, boolean bExtend)
    {
        fText.checkPos(iPos);
        if (iSelMode < 1 || iSelMode > 3)
            throw new IllegalArgumentException();

        // Defer the updates until the selection is set.
        boolean fCaretIsOn = isCaretEnabled();
        beginDeferUpdates();
        try {
            setCaretEnabled(false);

            // Track state.
            fDragging = true;
            fSelBeforeDrag = (Range)fSel.clone();
            fMouseSelMode = iSelMode;
            // Compute the extent (position range) of word/line clicked.
            computeChunkUnderPos(iPos, pt);
            // Set the initial selection (or extend the selection if bExtend).
            if (bExtend) {
                int iStartPos;
                if (iPos < getSelStart())
                    iStartPos = fCurrChunkStart;
                else
                    iStartPos = fCurrChunkEnd;
                setSel(getSelStart(), iStartPos);
                fDragAnchor.setValues(getSelStart(), getSelStart());
            }
            else {
                setSel(fCurrChunkStart, fCurrChunkEnd);
                // The selection can be "fixed" at the beginning of the selection.
                fDragAnchor.copyFrom(fSel);
            }

            fDragRect = fTextCanvas.getBounds();
            fDragRect.x = fDragRect.y = 0;

            fSelInProgress = true;

        }
        finally {
            fDragging = false;
            setCaretEnabled(fCaretIsOn);
            endDeferUpdates();
        }
    }

    private void clearDrag()
    {
        fSelInProgress = false;
        fDragRect = null;
        fDragPoint = null;
        fDragInProgress = false;
    	fDragItem = null;

        if (fDragGraphics != null) {
            fDragGraphics.dispose();
            fDragGraphics = null;
        }
    }

    // iPos is the insertion point.
    public void continueDrag(int iPos)
    {
        fDragging = true;
        try {
            updateDrag(iPos, null);
        }
        finally {
            fDragging = false;
        }
    }

    private void enterDrag()
    {
        if (fSelInProgress || fDragInProgress) {
            synchronized(fText) {
                if (sCaretTimerOwner == this)
                {
                    sCaretTimer.setDelay(550);
                    sCaretTimer.reset();
                }
            }
			fAutoScrollHandler = null;
            fCaretTime = -1;
		}
    }

    // iPos is the insertion point.
    public void finishDrag(int iPos, Point pt)
    {
        updateDrag(iPos, pt);
        enterDrag();
        clearDrag();
        setGoalColFromPos(getSelEnd());
    }

    private void updateDrag(int iPos, Point pt)
    {
        // If dragging a range of characters, use the position to set the selection
        // relative to the anchor. If dragging words or lines, compute the bounds
        // of the word or line at iPos and use these to set the selection.
        computeChunkUnderPos(iPos, pt);
        if (iPos < fDragAnchor.getStart() || (iPos == fDragAnchor.getStart() && fMouseSelMode != 3)) {
            // Finish the anchored selection by starting a new selection that ends before
            // the anchor; swap max with min since we're before the anchor.
            setSel(fDragAnchor.getMax(), fCurrChunkStart);
        }
        else if (iPos >= fDragAnchor.getEnd()) {
            // Finish the anchored selection by extend the current selection.
            setSel(fDragAnchor.getMin(), fCurrChunkEnd);
        }
        else {
            // We're dragging either within the range of the initial selection,
            // or on the end point of the initial selection.  For this case,
            // the anchor needs to be shrunk to zero size.  Check the current
            // selection to ensure that we don't flip the anchor point.
            if (getSelStart() < getSelEnd())
                setSel(fCurrChunkStart, fCurrChunkEnd);
            else
                setSel(fCurrChunkEnd, fCurrChunkStart);
        }
    }

    // Computes the range of the word or line occupying iPos.
    private void computeChunkUnderPos(int iPos, Point pt)
    {
        switch (fMouseSelMode) {
            case 1:
                this.fCurrChunkStart = iPos;
                this.fCurrChunkEnd = iPos;
                break;
            case 2:
            {
                // If the mouse is over a non-whitespace word-break character,
                // select just that character; otherwise select the word.
                boolean bDone = false;

                if (pt != null)
                {
                    // Find pos
                    int iInpos  = -1;
                    int iEndPos = pixelXFromPos(iPos);

                    // Check over or under
                    if (pt.x < iEndPos)
                        iInpos = iPos - 1;
                    else
                        iInpos = iPos; // At end

                    if (iInpos == getModel().length())
                    {
                        // Set the iInpos
                        // based on if actually in.
                        if (posFromPixel(pt) == -1)
                            iInpos = -1;
                        else
                            iInpos--;
                    }

                    if (iInpos >= 0 && isWordBreakChar(getModel().charAt(iInpos))
                            && !Character.isWhitespace(getModel().charAt(iInpos)))
                    {
                        bDone = true;
                        this.fCurrChunkStart = iInpos;
                        this.fCurrChunkEnd = iInpos + 1;
                    }
                }
                if (!bDone)
                {
                    this.fCurrChunkStart = wordStartFromPos(iPos);
                    this.fCurrChunkEnd = wordEndFromPos(this.fCurrChunkStart);
                }

                break;
            }
            case 3:
                int iLine = fText.lineFromPos(iPos);
                this.fCurrChunkStart = fText.getLineStart(iLine);
                this.fCurrChunkEnd = fText.getLineEnd(iLine);
                break;
        }
    }

    private void continueDragSL(Point pt)
    {
        int iPos = selectionPosFromPixel(pt);
        if (iPos == -1)
            return;

        int iHScr = getHScrollAmount();
        continueDrag(iPos);

        // If we left the canvas, then autoscroll.
        Dimension szView = fTextCanvas.getSize();
        szView.width -= 2;
        int iMaxPos = fText.getLineEndNoEOL(0);
        while (iHScr == getHScrollAmount()) {
            if (iPos > 0 && pt.x < 0) {
                // Off the left side.
                iPos--;
                continueDrag(iPos);
            }
            else if (iPos < iMaxPos && pt.x > szView.width) {
                // Off the right side.
                iPos++;
                continueDrag(iPos);
            }
            else
                break;
        }
        if (iHScr != getHScrollAmount()) {
            // We just scrolled for the first time.
            int iX;
            if (pt.x < 0) {
                // At the left.
                iPos = posFromPixelX(0, 0);
                iX = pixelXFromPos(iPos);
            }
            else {
                // At the right.
                szView.width += 2;
                iPos = posFromPixelX(0, szView.width);
                if (iPos == -1) {
                    // At the end of this line--choose a position which
                    // allows easy movement to other lines.
                    iPos = iMaxPos;
                    szView.width -= szView.width / 4;
                }
                iX = pixelXFromPos(iPos) - szView.width;
            }
            iX += getHScrollAmount();
            if (iX < 0)
                iX = 0;
            setHScrollAmount(iX);
            continueDrag(iPos);
        }
    }

    private void transferDrag(DragMessage dm)
    {
   		if (dm.getMessageType() == 1)
   		{
   			if (sCaretTimerOwner != MWTextView.this)
   			{
   				if (dm.getSource() == (Object)MWTextView.this)
   				{
	   				if (sCaretTimerOwner != MWTextView.this)
	   					caretTimerStart();
	            }
   				else
   				{
	            	if (dm.getSource() instanceof MWTextView)
		   				((MWTextView)dm.getSource()).fMouseHandler.mouseEntered(dm.getMouseEvent());
	   				fMouseHandler.fDefiniteDrag = true;
   				}
   			}

   			if (dm.getSource() != (Object)MWTextView.this)
   			{
   				fDragTransfer = true;
   			}
   		}
   		else
   			if (dm.getMessageType() == 3)
	    	{
	    		fDragTransfer = true;
	   			caretTimerStart();
	    		fMouseHandler.mouseExited(dm.getMouseEvent());
	    		fDragTransfer = false;
	    	}
    }

    public void trackDrag(DragMessage dm)
    {
		int fOldDrawLine = -1;
		int fNewDrawLine;
		int fCurPos;
		if (dm.getMessageType() == 3)
		{
			fOldDrawLine = -1;
			if (fDragPos != -1)
				fOldDrawLine = fText.lineFromPos(fDragPos);
			fCurPos = fDragPos;
			fNewDrawLine = -1;

			transferDrag(dm);
		}
		else
		{
            if (dm.getMessageType() == 1)
            {
                if (fDragGraphics != null)
                    fDragGraphics.dispose();
                fDragGraphics = fTextCanvas.getGraphics();
                fDragInProgress = true;
                fDragPos = -1;

                transferDrag(dm);
            }

			fDragSource = dm.getSource();
			if (fDragSource != (Object)this)
			{
				Point fPT = dm.getMouseEvent().getPoint();
				fCurPos = selectionPosFromPoint(fPT.x - getGutterWidth(), fPT.y);
			}
			else
				fCurPos = selectionPosFromPoint(dm.getMouseEvent().getPoint());

			if (fCurPos <= 0 && !(fCurPos == 0 && fDragSource != (Object)this))
			{
				fCurPos = -fCurPos;

				if (fCurPos != fDragPos && fDragPos != -1)
					fOldDrawLine = fText.lineFromPos(fDragPos);
				if (fCurPos != fDragPos && (fCurPos != getSelMin() || getSelMin() == getSelMax()))
				{
					fDragPos = fCurPos; // For dnd within same window
					fNewDrawLine = fText.lineFromPos(fCurPos);
				}
				else
					fNewDrawLine = -1;
			}
			else
			{
				if (fDragPos != -1)
				{
					// For dnd within same window
					if (fDragSource != (Object)this && fCurPos == fDragPos)
						fOldDrawLine = -1;
					else
						fOldDrawLine = fText.lineFromPos(fDragPos);
                }

				if (fCurPos != fDragPos && fDragSource != (Object)this)
				{
					fDragPos = fCurPos;
					fNewDrawLine = fText.lineFromPos(fCurPos);
				}
				else
					fNewDrawLine = -1;
			}
		}

		if (fRepaintState != 0)
			return;

		Graphics fGraphics = fDragGraphics;
		if (fOldDrawLine != -1)
		{
			// Turn off old hilite bar.
			if (fOldDrawLine != fNewDrawLine)
			{
				fLinesToRepaint.setValues(fOldDrawLine, fOldDrawLine);
				fRepaintState = 1;
				fDragPos = -1;
				if (fGraphics != null)
					fGraphics = fTextCanvas.getGraphics();
				if (fGraphics != null)
				{
					if (fDragGraphics != null && fDragGraphics != fGraphics)
						fDragGraphics.dispose();
					fDragGraphics = fGraphics;
					fTextCanvas.paint(fGraphics); // (repaints the erased bar)
                }
            }
		}
		if (fNewDrawLine != -1)
		{
			// Put hilite bars back.
			fLinesToRepaint.setValues(fNewDrawLine, fNewDrawLine);
			fRepaintState = 1;
			fDragPos = fCurPos;
			if(fGraphics != null)
				fGraphics = fTextCanvas.getGraphics();
			if (fGraphics != null)
			{
				if (fDragGraphics != null && fDragGraphics != fGraphics)
					fDragGraphics.dispose();
				fDragGraphics = fGraphics;
				fTextCanvas.paint(fGraphics); // (repaints the erased bar)
            }
		}
		if (fGraphics != null && fGraphics != fDragGraphics)
			fGraphics.dispose();
	}

    public boolean willReceiveDrag(Transferable textTransferable, MouseEvent me, Rectangle canvas)
    {
    	fSelInProgress = false;
        if (fAllowDragAndDrop)
        {
	        if (textTransferable.isDataFlavorSupported(DragItem.STRING_FLAVOR) ||
	            textTransferable.isDataFlavorSupported(DragItem.STRINGS_FLAVOR))
	        {
	        	fDragRect = fTextCanvas.getBounds();
                fDragRect.x = fDragRect.y = 0;
	            Rectangle r = fTextCanvas.getBounds();
	            r.x -= getGutterWidth();
	            r.width += getGutterWidth();
	            canvas.setBounds(r);
	            return true;
	        }
        }
    	return false;
    }
    /**
     * Inserts dropped text at the current drop position. A drop from this
     * view moves the selected text.
     */
    public void receiveDrop(Transferable transferable) {
        if (fDragPos >= 0) {
            try {
                int dropPos = fDragPos;
                fDragPos = -1;

                if (fDragSource == this) {
                    fText.startCommand("DragNDrop");
                    if (dropPos >= getSelMax()) {
                        dropPos -= getSelMax() - getSelMin();
                    }
                    fText.delete(getSelMin(), getSelMax());
                }

                setSel(dropPos);

                String text;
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

        if (fSelInProgress && fCaretTime >= 0) {
            fCaretTime += 25;
            if (fCaretTime >= 550) {
                // While the autoscroll timer is running, the caret timer can't be,
                // so fake it
                fCaretTime = 0;
                topOnly = false;
            }
        }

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
            scrollX = fDragPoint.x - (fDragRect.width - 1);
        } else if (fDragPoint.x < getHScrollAmount()) {
            if (getHScrollAmount() > 0) {
                scrollX = fDragPoint.x - getHScrollAmount();
            }

            if (scrollX == 0) {
                scrollMax = true;
            }
        }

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
                int maxHSAmt = fMaxLineWidth - canvasWidth;

                if (maxHSAmt > getHScrollAmount()) {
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

        if (fDragInProgress && scrollMax && (fDragPos != -1)) {
            // the end of the scroll range was reached: drop the drag position
            fDragPos = -1;
            repaintAll();
        }

        return topOnly;
    }

    /**
     * Dispatch a keyboard command. The given keyboard event came as the result
     * of a keypress, and is associated with the command.
     */
    private void dispatchCommand(int command, KeyEvent event) {
        boolean consumeEvent = true;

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
            consumeEvent = false;
            break;
        case 38:
            emacsKillLine();
            break;
        case 39:
            clearSelection();
            break;
        case 40:
            incrementalSearch(event.getKeyCode());
            break;
        case 100: //for testing only
            test();
            break;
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
        int selPos = (direction == KeyEvent.VK_S) ? getSelMax() : getSelMin();
        ISearchPanel panel = new ISearchPanel(this, new BorderLayout(),
                direction, selPos);
        Dimension viewSz = getSize();
        Dimension panelSz = panel.getPreferredSize();
        Dimension textSz = fTextContainer.getSize();

        textSz.width++;

        // show the mini-buffer only if it fits over the bottom of the view
        if ((keyMap().getCommand(0, 10) != 37)
                && ((panelSz.height * 2) < viewSz.height)
                && ((panelSz.width <= textSz.width)
                        || ((fMiniBufferParent != null)
                                && (panelSz.width <= (textSz.width
                                        + (fMiniBufferParent.getSize().width - viewSz.width)))))) {
            panel.setFloaterOwner(this);
            setSelFocusOverride(0x01);
            fMiniBufferPanel = panel;

            int xOff;

            if (fMiniBufferParent == null) {
                xOff = 1 - getGutterWidth();
            } else {
                xOff = (viewSz.width - fMiniBufferParent.getSize().width) - 1;
            }

            panel.show(this,
                    xOff, viewSz.height - panelSz.height);
        }
        return true;
    }

    public void floaterAutoCollapsed(Floater floater) {
        if (floater == null) {
            // collapse the mini-buffer panel
            if (fMiniBufferPanel != null) {
                fMiniBufferPanel.collapse();
            }
        } else {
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
     * Handles mouse events on the text canvas
     */
    private static class MouseEventHandler extends MouseAdapter implements MouseMotionListener {
        MouseEventHandler(MWTextView view) {
            this.view = view;
            this.fPossibleDrag = this.fDefiniteDrag = this.fContextClicking = false;
        }

        public void mousePressed(MouseEvent event) {
            fPossibleDrag = false;
            fDefiniteDrag = false;
            fSelMode = 1;

            if (!view.isEnabled()) {
                return;
            }

            boolean hadFocus = view.hasFocus();
            view.fTextCanvas.requestFocus();

            fStartPos = view.selectionPosFromPixel(event.getPoint());
            if (fStartPos == -1) {
                return;
            }

            int clickCount = event.getClickCount();

            /**
             * Context clicking inside the selection leaves the selection alone
             **/
            int ctxtMask = PlatformInfo.isMacintosh() ? InputEvent.CTRL_MASK : InputEvent.META_MASK;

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
                fDefiniteDrag = true;
                return;
            }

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
                KeyEvent test = new KeyEvent(event.getComponent(), KeyEvent.KEY_PRESSED, 0, 0,
                        KeyEvent.VK_UNDEFINED, '\0');

                view.setSel(fStartPos);
                view.dispatchCommand(34, test);
                fDefiniteDrag = true;
                return;
            }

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
            if (fPossibleDrag) {
                view.startDrag(fStartPos, event.getPoint(), fSelMode, fShiftDown);
            }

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
                synchronized (view.fText) {
                    if (sCaretTimerOwner == view) {
                        // while autoscrolling, run the caret timer at the
                        // autoscroll rate
                        sCaretTimer.setDelay(25);
                        sCaretTimer.reset();
                    }
                }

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
                    if (ctrlAlt == InputEvent.CTRL_MASK || ctrlAlt == InputEvent.ALT_MASK) {
                        return;
                    }
                    if (fakeEvent.isMetaDown()
                            || keyCode == KeyEvent.VK_DELETE
                            || keyCh == '\0'
                            || keyCh == '\uffff'
                            || keyCode == KeyEvent.VK_DELETE
                            || keyCode == KeyEvent.VK_ESCAPE
                            || keyCh == 8) {
                        if (ctrlAlt == (InputEvent.CTRL_MASK | InputEvent.ALT_MASK)) {
                            fakeEvent.consume();
                        }
                        return;
                    }
                    fakeEvent.consume();
                    command = 31;
                }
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
                if (isActiveView() && fText.isEditable()) {
                    // Handle a few special cases:
                    if (event.getMinLine() < getTopLine()) {
                        // (i) when deleting text above the current window
                        // set topline to moved value.
                        int removedLines = event.getMaxLine() - event.getMinLine();
                        setTopLine(Math.max(0, getTopLine() - removedLines));
                    }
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
                if (fText.length() == 0) {
                    fMaxLineWidth = 0;
                }

                updateScrollbars();

                int maxLine = event.getMaxLine(); // where it was deleted
                int minLine = event.getMinLine(); // where it was deleted
                int e = fLinesToRepaint.getEnd();

                // Handle queued up scroll repaints.
                if (e > 0) {
                    int s = fLinesToRepaint.getStart();

                    if (maxLine < s) {
                        // scroll the "to" queue paint lines up....
                        int d = maxLine - minLine;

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
                        if (minLine < s) {
                            // default to repainting from first deleted line
                            fLinesToRepaint.setStart(minLine);
                        }
                    }
                }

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

        public void commandStarted(MWTextEvent event) {
            beginDeferUpdates();
        }

        public void commandEnded(MWTextEvent event) {
            endDeferUpdates();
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
                if (PlatformInfo.isXWindows()) {
                    if ((event.getModifiers() & MouseEvent.BUTTON2_MASK) != 0) {
                        KeyEvent pasteEvent = new KeyEvent(event.getComponent(), KeyEvent.KEY_PRESSED, 0, 0, 0, '\0');
                        gutter.view.dispatchCommand(34, pasteEvent);
                        return;
                    }
                }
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
                if (view.fDeferredScrollPos != -1) {
                    view.scrollPosIntoView(view.fDeferredScrollPos);
                    view.fDeferredScrollPos = -1;
                }
                
                if (view.fDeferUpdatesCounter > 0) {
                    // updates are deferred: unless a canvas repaint is collected during a
                    // suspended batch, mark the whole view for repainting.
                    if (view.fRepaintState == REPAINT_CANVAS && view.fText.isTextEventNotificationSuspended()) {
                        // keep the canvas repaint state
                    } else {
                        view.fRepaintState = REPAINT_ALL;
                    }
                    return; // short-circuit expensive coord calculations during batch of insert/remove commands
                }

                if (view.fRepaintState == REPAINT_NONE) {
                    view.fRepaintState = REPAINT_ALL;
                }
                view.fRepaintPending = false;
                
                super.paint(g);

                int topLine = view.getTopLine();
                int bottomLine = view.getBottomLine();
                int endLine = bottomLine;
                if (size.width < 0) return;

                // figure out the lines we are going to draw
                if (view.fRepaintState == REPAINT_LINES) {
                    topLine = Math.max(topLine, view.fLinesToRepaint.getStart());
                    endLine = Math.min(endLine, view.fLinesToRepaint.getEnd());
                }

                // even if we are not doing a partial repaint
                // we need to consider that we might be in drag copy mode
                // get rid of the space where the drag copy might be drawn
                if ((view.fDragTransfer) && (view.fDragRect != null) && (view.fRepaintState != REPAINT_ALL)) {
                    oldClip = g.getClip();
                    g.clipRect(view.fDragRect.x + 3, view.fDragRect.y + 3,
                        view.fDragRect.width - 6, view.fDragRect.height - 6);
                }

                // for offscreen painting, we should be using the line height
                if (fUseOffscreen) {
                    if (view.fOffScreenBuffer == null ||
                        view.fOffScreenBuffer.getWidth(this) != size.width ||
                        view.fOffScreenBuffer.getHeight(this) != view.getModel().getFontHeight()) {
                        if (view.fOffScreenBuffer != null) {
                            view.fOffScreenGraphics.dispose();
                            view.fOffScreenBuffer.flush();
                        }
                        view.fOffScreenBuffer = createImage(size.width, view.getModel().getFontHeight());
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
                        g.translate(0, view.pixelYFromLine(line));
                        view.renderLine(g, line);
                        g.translate(0, -view.pixelYFromLine(line));
                    }
                }

                // fill in the area below the last line as well, if need be
                int last = Math.min(view.getModel().getNumLines() - 1, bottomLine);
                if (last < view.getTopLine() + view.numLinesHigh() - 1) {
                    int offset = view.pixelYFromLine(last + 1);
                    g.setColor(getBackground());
                    g.fillRect(0, offset, size.width, size.height - offset + 1);
                }

                // if we are showing drag/copy and have reset the clip, restore
                if ((view.fDragTransfer) && (view.fDragRect != null) && (view.fRepaintState != REPAINT_ALL)) {
                    g.setClip(oldClip);
                }

                // if we are dragging text and just updated the canvas repaint the dragItem
                if (view.fRepaintState == REPAINT_ALL && view.fDragInProgress && view.fDragItem != null) {
                    view.fDragItem.paintActiveRect();
                    view.fDragItem.paintDragOutline();
                }

                view.fRepaintState = REPAINT_NONE;
                view.fLinesToRepaint.setValues(-1, -1);
            }
        }

        /**
         * Passes Ctrl-C key presses (and all key presses while the mini buffer is shown)
         * to the key handler before the normal processing.
         */
        public void processKeyEvent(KeyEvent fakeEvent) {
            if (view.fTextCanvasCtrlCKeyHandler != null &&
                fakeEvent.getID() == KeyEvent.KEY_PRESSED &&
                (fakeEvent.getKeyCode() == KeyEvent.VK_C ||
                 fakeEvent.getKeyCode() == KeyEvent.VK_CANCEL ||
                 view.fMiniBufferPanel != null)) {
                view.fTextCanvasCtrlCKeyHandler.keyPressed(fakeEvent);
            }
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

            if (view.fSearchString == null) {
                view.fSearchString = "";
            }
            fInitialString = view.fSearchString;
        }

        public void collapse() {
            if (fEnclosingView.fSearchString.length() == 0) {
                fEnclosingView.fSearchString = fInitialString;
            }

            super.collapse();

            if (getFloaterOwner() != null) {
                getFloaterOwner().floaterAutoCollapsed(this);
            }
        }

        public void focusGained(FocusEvent e) {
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
            QueueEvent.postQueueEvent(new ForwardEvent(this, null));
        }

        private void setLabel(String str) {
            if (fLabelStr != str) {
                fLabelStr = str;
                fLabel.setText(str);
                fLabel.invalidate();
                fLabel.getParent().invalidate();
                fLabel.getParent().doLayout();
            }
        }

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
                event.consume();

                return;
            }

            MWComponent target = null;

            if ((fEnclosingView.fMiniBufferKeyFilter != null)) {
                fEnclosingView.fMiniBufferKeyFilter.keyPressed(event);

                if (event.isConsumed()) {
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
                    collapse();
                    forwardEvent(event);

                    return;

                case KeyEvent.VK_ENTER:
                case KeyEvent.VK_ESCAPE:
                    collapse();
                    event.consume();

                    return;

                case KeyEvent.VK_BACK_SPACE:
                    event.consume();
                    doSearch(KeyEvent.VK_BACK_SPACE, -1, false);

                    return;
                }
                
                target = (MWComponent)event.getSource();  

                target.superProcessKeyEvent(event);  

                if ((fField.getModel().length() != fEnclosingView.fSearchString.length()) ||
                        fFirstTime) {
                    fEnclosingView.fSearchString = fField.getText();

                    if (!fMatchCase) {
                        fMatchCase = Character.isUpperCase(event.getKeyChar());
                    }

                    doSearch(0, -1, true);
                }
            } else if (modifiers == KeyEvent.CTRL_MASK) {
                if (key == KeyEvent.VK_S) {
                    event.consume();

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

                fCmdStack.append(-pos);
                fCmdStack.append(appendStr.length());
                fCmdStack.append(KeyEvent.VK_W);
            }
        }

        private void doYank(KeyEvent event) {
            int beforeLen = fField.getModel().length();

            fField.getView().dispatchCommand(34, event);

            int newLen = fField.getModel().length();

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

                if (Character.isUpperCase(poppedChar)) {
                	int lookforuc = 0;

                    while ((lookforuc < fEnclosingView.fSearchString.length()) &&
                            !Character.isUpperCase(fEnclosingView.fSearchString.charAt(
                                lookforuc))) {
                        lookforuc += 1;
                    }

                    fMatchCase = (lookforuc < fEnclosingView.fSearchString.length());
                }

                int top = fCmdStack.length() - 1;
                pos = -fCmdStack.getAt(top);
                fCmdStack.delete(top, top + 1);
            } else if (type == KeyEvent.VK_G) {
                pos = fCmdStack.length() - 1;

                int poppedInt = fCmdStack.getAt(pos);

                fBeep = false;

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

                pos = fField.getModel().length();
                fField.getModel().delete(pos - len, pos);
                fEnclosingView.fSearchString = fField.getText();
                int top = fCmdStack.length() - 1;
                pos = -fCmdStack.getAt(top);
                fCmdStack.delete(top, top + 1);
            }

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

            if (fVisLines <= 0) {
                fVisLines = (fView.fTextCanvas.getSize().height -
                    this.getSize().height) / fView.getModel().getFontHeight();
                fVisLines -= 1;
            }

            int lineEndOn = fView.getModel().lineFromPos(end);
            int lastVisibleLine = fView.getTopLine() + fVisLines;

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
                    if (fEnclosingView.fSearchString.length() == (oldmax - oldmin)) {
                        startPos = oldmax;
                    } else {
                        startPos = oldmin;
                    }
                }

                if (startPos >= (fView.getModel().length() - 1)) {
                    startPos = 0;
                }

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

                if (startPos <= 0) {
                    startPos = fView.getModel().length() - 1;
                }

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
                    oldmin = -oldDir;
                    pos = fCmdStack.length() - 1;

                    if (pos >= 0) {
                        oldDir = fCmdStack.getAt(pos);
                    }
                }

                if (oldmin >= 0) {
                    doSearch(fDirection, oldmin, false);

                    if ((oldDir == KeyEvent.VK_S) || (oldDir == KeyEvent.VK_R)) {
                        doSearch(KeyEvent.VK_BACK_SPACE, -1, false);
                    }
                }
            } else if (keySym == 0) {
                int pushPos;

                if (append) {
                    pushPos = (fDirection == KeyEvent.VK_S) ? fView.getSelMin()
                                                            : fView.getSelMax();
                    fCmdStack.append(-pushPos);
                    fCmdStack.append(0);
                }

                fFirstTime = false;
                doSearch(fDirection, -1, false);
            }
        }
    }

}
