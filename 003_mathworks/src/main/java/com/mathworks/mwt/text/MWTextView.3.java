package com.mathworks.mwt.text;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWMouseWheelTarget;
import com.mathworks.mwt.MWScrollbar;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.util.Assert;
import com.mathworks.util.CharBuffer;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Range;
import com.mathworks.util.Timer;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Multi-line text view over an MWTextModel. It maps between character positions and pixels,
 * batches repaints, and paints styled runs, the selection and the caret. Methods that walk the
 * model's runs lock on fText.
 */
public class MWTextView extends MWContainer implements MWMouseWheelTarget, FloaterOwner {
    // The same timer is shared by all MWTextView instances (caret timer).
    private static Timer sCaretTimer;
    private static MWTextView sCaretTimerOwner; // The MWTextView that owns the timer.

    private MWTextModel fText;

    private boolean fCaretOn = false;
    private boolean fBlackHighlight = false;
    private boolean fDimBGWhenNotEditable = true;
    private boolean fDimBGWhenDisabled = true;
    private boolean fDimFGWhenDisabled = true;
    private int fColorMode = 0;

    private int fVScrollStyle = 1;
    private MWScrollbar fVScroll;
    private int fHScrollStyle = 1;
    private MWScrollbar fHScroll;

    private int fHScrollAmount;
    private int fMaxLineWidth;

    private TextCanvas fTextCanvas;

    private int fDeferUpdatesCounter;

    /**
     * Repaint state: 0 means nothing is pending, 1 means only fLinesToRepaint, 2 means the whole
     * component, and 3 means the whole text canvas.
     */
    private int fRepaintState = 0;
    private Range fLinesToRepaint = new Range(-1, -1);
    private boolean fRepaintPending = false;

    private boolean fDragInProgress;
    /**
     * -1 means no drag is in progress.
     */
    private int fDragPos = -1;
    private CharBuffer fTabBuf = new CharBuffer();

    /**
     * Used by drawExpandedChars.
     */
    private RunInfo fRunInfo = new RunInfo();

    /**
     * Used by methods like posFromPixelX() to get style runs.
     */
    private MWTextModel.StyleRun fStyleRunX = new MWTextModel.StyleRun();

    // Set when the top-level window is neither an MWFrame nor an MWDialog.
    private boolean fSwingHack;

    static int i;

    /**
     * Gets the horizontal pixel position of a character position
     * relative to the first character displayed in the line.
     */
    public int pixelXFromPos(int pos) {
        synchronized(fText) {
            int line = fText.lineFromPos(pos);
            int lineStart, styleStart;
            int x = 0, col = 0;

            lineStart = fText.getLineStart(line);

            MWTextModel.StyleRun run = fStyleRunX;
            styleStart = getStyleExtent(lineStart, pos, run);

            // Walks the style runs from the line start up to pos. Each run is tab-expanded from
            // the running column so that tab stops stay aligned across runs.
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

            // Negative when pos is scrolled off to the left.
            return x - fHScrollAmount;
        }
    }

    /**
     * Gets the vertical pixel position of a line.
     */
    public int pixelYFromLine(int line) {
        // Negative for lines above the top line.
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
        synchronized(fText) {
            MWTextModel.StyleRun run = fStyleRunX;
            // Converts to an unscrolled x within the line, so a point left of the line's first
            // character gives -1.
            pixelX += fHScrollAmount;
            if (pixelX < 0) {
                return -1;
            }
            int lineStart = fText.getLineStart(line);
            int lineEnd = fText.getLineEndNoEOL(line);
            int pos = getStyleExtent(lineStart, lineEnd, run);
            // runEnd is the index of the last character in the current run, not one past it.
            int runEnd = run.getEnd() - 1;
            int x = 0;
            int col = 0;
            while(pos < lineEnd) {
                // Measures one character at a time with the default font metrics, so the hit test
                // can stop on the exact character.
                expandTabs(fText.getRawCharBuf(), pos, pos + 1, col, fTabBuf);
                col += fTabBuf.length();
                int nextX = x + tabBufWidth();
                if (x <= pixelX && pixelX < nextX) {
                    return pos;
                }
                x = nextX;
                if (pos == runEnd) {
                    pos = getStyleExtent(runEnd + 1, lineEnd, run);
                    runEnd = run.getEnd() - 1;
                    // Moves pos to the start of the next run. Without this decrement, the pos++
                    // below would skip that run's first character.
                    pos--; // the increment below cancels out this decrement
                }
                pos++;
            }
            // Also reached when pixelX lies right of the last character.
            return -1;
        }
    }

    /**
     * Gets the line # that is vertical pixel y.
     */
    public int lineFromPixelY(int y) {
        // Integer division truncates toward zero. With a font height of 16, y = -5 still maps to
        // the top line rather than the line above it.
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
        int pos = -1;
        int line = lineFromPixelY(y);

        // Lines outside the text give -1 without querying the model.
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
        synchronized(fText) {
            int pos;
            int line = lineFromPixelY(y);

            if (line < fText.getNumLines()) {
                // Anything above the first line selects from the start of the text.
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
                            // Clicking right of the text puts the position at the end of the line,
                            // before its terminator.
                            pos = fText.getLineEndNoEOL(line);
                        }
                        else {
                            int firstPosX = pixelXFromPos(pos);
                            int fontWidth = pixelXFromPos(pos + 1) - firstPosX;
                            // Rounds to the nearer character boundary. For a character at x 10 and
                            // 8 pixels wide, the threshold is 13, so x 14 moves past it.
                            if (x + fHScrollAmount > firstPosX + fontWidth / 2 - 1) {
                                pos++;
                            }
                        }
                    }
                }
            }
            else {
                // Below the last line the position is the end of the text. With a single line it
                // is that line's end without terminator.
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
        int pos = selectionPosFromPixel(x, y);
        int line = lineFromPixelY(y);
        int selMin = getSelMin();
        int selMax = getSelMax();

        if (line >= fText.getNumLines()) {
            line = -1;
        }
        else if (pos == selMax) {
            int lineEnd = fText.getLineEnd(line);
            int lineEndNoEOL = lineEnd - fText.getTerminatorLength(line);
            // lineEndNoEOL == lineEnd means the line has no terminator.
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
            // Points outside the selection come back negated. Negating leaves position 0
            // unchanged.
            pos = -pos;
        }

        return pos;
    }

    /*
     * Methods supporting workings of other methods in this class
     */

    public int textWidth(char[] chars, int start, int end) {
        // With fixed-width fonts or no metrics, width is character count times the font width. For
        // example, 5 characters at width 7 give 35.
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

        // Style bits 0xc0 select a separate font, so that font's metrics must be used.
        // drawExpandedChars switches fonts on the same mask.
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
        // When end is before start, buf is left untouched and keeps its previous contents.
        if (end - start < 0) {
            return;
        }

        // Sizes buf for the worst case, where every character is a tab of full width. It is
        // trimmed to the real length at the end.
        buf.setSize((end - start) * getSpacesPerTab(), false);
        int j = 0;
        for (int i = start; i < end; i++) {
            if (chars[i] == '\t') {
                // Tab stops are counted in display columns from startCol, not in source
                // characters.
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
        // An unbalanced call throws when assertions are enabled. Otherwise the counter is clamped
        // at 0.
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

        if (fDeferUpdatesCounter == 0 && fRepaintState != 0) {
            // States 1 and 3 only need the text canvas repainted. State 2 needs the whole
            // component, scrollbars included.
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
        // Values outside 0..2, or equal to the current mode, are ignored and do not trigger a
        // background update.
        if (mode >= 0 && mode <= 2 &&
            mode != fColorMode)
        {
            fColorMode = mode;
            updateBackground();
        }
    }

    private boolean isSelectionActive() {
        boolean active = true;

        // On X Windows the selection counts as active even without focus.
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

        // Modes 0 and 1 take platform colors. Mode 2 uses the component's own colors.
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
        int lineStart = fText.lineFromPos(start);
        int lineEnd = fText.lineFromPos(end);
        repaintLines(Math.min(lineStart, lineEnd), Math.max(lineStart, lineEnd));
    }

    private void repaintLines(int start, int end) {
        // Line ranges accumulate only in state 1. States 2 and 3 already cover every line, so the
        // range is dropped.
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

        Window w = MWUtils.getTopLevelWindow(this);

        // Partial repaints are kept only for MWFrame, MWDialog, or no top-level window yet.
        if (w == null || w instanceof MWFrame || w instanceof MWDialog) {
            fSwingHack = false;
        }
        else {
            // Disable the partial repaint optimization in foreign windows.
            fSwingHack = true;
        }
    }

    private void repaintCaret(int caretPos) {
        int line = fText.lineFromPos(caretPos);

        // A caret outside the visible lines or beyond the canvas width needs no repaint.
        if (line < getTopLine() || line > getBottomLine()) {
            return;
        }

        int x = pixelXFromPos(caretPos);
        if (x < 0 || x > fTextCanvas.getSize().width) {
            return;
        }

        // Optimize painting in case the caret lies on a single line
        if (fRepaintState == 0) {
            fLinesToRepaint.setValues(line, line);
            fRepaintState = 1;

            // Repaints only the caret's one-pixel column, and only when nothing else is pending or
            // deferred.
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
        // Clips the selection to this line, leaving out the terminator.
        int selStartNoEOL = Math.max(start, selStart);
        int selEndNoEOL = Math.min(endNoEOL, selEnd);

        // Resets the running column and x so tab stops and drawing start at the line's beginning.
        fRunInfo.init();

        MWStyle style = fText.getStyleAt(start);
        // Style bit 0x200 on the line's first character fills the whole row with that style's
        // background.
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

        // fMaxLineWidth only grows here, as wider lines get painted. Each increase resizes the
        // horizontal scrollbar.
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
            // Draws at the caret position while the caret is blinking on, or whenever the
            // selection is non-empty and runs backwards. The return skips the drag caret on this
            // line.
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
        // Runs are walked until one starts at or past end. The final run index is never visited.
        while (i < nRuns - 1) {
            fText.getStyleRunAt(i, run);

            runStart = run.getStart();
            runEnd = run.getEnd();

            if (runStart >= end) {
                break;
            }

            int style = run.getStyle().getStyle();

            // Runs with style bit 2 are neither drawn nor advanced past, so they take no width or
            // columns.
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
                    // (h + 1) >> 1 rounds half the height up. For h 15 the line is drawn at y 9.
                    int y = (fText.getFontHeight() + 1 >> 1) + 1;
                    g.drawLine(x, y, x + width, y);
                }

                if ((style & 8) != 0) {
                    int x = fRunInfo.startX - fHScrollAmount;
                    int y = fText.getFontBaseline() + 1;
                    g.drawLine(x, y, x + width, y);
                }

                // Carries the column and x over to the next call for the same line, so the parts
                // before, inside and after the selection join up.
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
        // When the caret is off and no drag is active, the caret line is erased with the
        // background color.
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
            // Style 2 means the scrollbar range is kept in step with the text. A negative line
            // count returns early and also skips the horizontal update.
            int numLines = numCompleteLinesHigh();
            if (numLines < 0) {
                return;
            }

            // Largest top line that still fills the view. For example, 100 lines with 20 visible
            // give 80.
            int maxLine = Math.max(0, fText.getNumLines() - numLines);

            if (fVScroll.getVisibleAmount() != numLines ||
                fVScroll.getMaximum() != maxLine ||
                fVScroll.getValue() != getTopLine())
            {
                // When everything fits, the view is pinned to the first line.
                int topLine = (maxLine > 0) ? getTopLine() : 0;
                fVScroll.setValues(topLine, numLines, 0, maxLine);
                // Paging moves one line less than a full page, but always at least one line.
                fVScroll.setBlockIncrement(Math.max(1, numLines - 1));

                setTopLine(topLine);
            }
        }

        if (fHScrollStyle == 2) {
            int canvasWidth = fTextCanvas.getSize().width;
            if (canvasWidth < 0) {
                return;
            }

            // For example, a widest line of 900 pixels on a 600-pixel canvas gives a scroll range
            // of 300.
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
        // A non-editable or disabled view takes the dimmed platform background, if the matching
        // flag is set.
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
            // Only the view that currently owns the shared timer may hold it.
            if (sCaretTimerOwner == this) {
                sCaretTimer.hold();
            }
        }
    }
}
