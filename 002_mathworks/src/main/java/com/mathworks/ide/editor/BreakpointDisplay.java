/*
 * Draws the breakpoint gutter beside an MWTextComponent. For each visible line it paints a red
 * oval where a breakpoint is recorded, or a short dash where the line is judged executable, and it
 * lets the user toggle breakpoints by clicking. Breakpoints live in fBreakList as 0-based line
 * numbers, while every command sent to Matlab and every reply parsed from it uses 1-based numbers,
 * so a +1 or -1 conversion appears at each boundary. While fListeningToMatlab is true, clicks
 * become dbstop/dbclear commands and the list is filled from Matlab interest messages, which
 * arrive through a static set of registrations shared by all displays; while it is false, clicks
 * edit the list locally until listenToMatlab(true) pushes it back. Text and view listeners keep
 * the list aligned with edits and request repaints when the top line or the line count moves.
 */
package com.mathworks.ide.editor;

import com.mathworks.ide.widgets.MFilePathUtil;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWComponent;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.message.MWMessage;
import com.mathworks.mwt.text.MWTextAdapter;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.mwt.text.MWTextEvent;
import com.mathworks.mwt.text.MWTextModel;
import com.mathworks.mwt.text.MWTextViewAdapter;
import com.mathworks.mwt.text.MWTextViewEvent;
import com.mathworks.util.Offscreen;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.Vector;

/**
 * Holds one file's breakpoint state. fText must be non-null, since painting, hit-testing and every
 * line test read its model and view.
 */
class BreakpointDisplay extends MWCanvas {



    /**
     * Diameter in pixels of a full breakpoint oval; the gutter asks for twice this width, 16
     * pixels.
     */
    private static final int BREAKPOINT_WIDTH = 8;

    //
    // Constants for Breakpoint callback
    //
    private static final int BREAKPOINTS_REPLY  = 1;
    private static final int ERROR_BKPTS_REPLY  = 2;
    /**
     * Reply type of the long-lived callback that receives interest messages; BREAKPOINTS_REPLY
     * routes an mdbstatus result to initBreakpoints and BREAKPOINTS_RESET ends a
     * resynchronization.
     */
    private static final int INTEREST_MESSAGE   = 5;
    private static final int BREAKPOINTS_RESET  = 7;


    /**
     * Static state shared by every display: the Matlab the interests were registered with, the
     * observers to fan out to, and the three cookies needed to unregister. All three are set
     * together on the first registration and nulled together when the last observer leaves.
     */
    private static Matlab sMatlab;
    private static Vector sInterests;
    private static Object[] sInterestCookies;

    private File fFile;
    /**
     * Full path from EditorDocument.getFullPathname, embedded with its quotes doubled in the
     * dbstop, dbclear and mdbstatus commands; null whenever fFile is null.
     */
    private String fAbsoluteFilename;
    private MWTextComponent    fText;
    /**
     * Top line and line count as of the last paint, compared by repaintAfterChange to skip
     * needless repaints; -1 and 0 until the first paint.
     */
    private int                fTopLine;
    private int                fLineCount;
    private Offscreen          fOffscreen;
    /**
     * Integer 0-based line numbers of the breakpoints in fFile, kept in no particular order.
     */
    private Vector             fBreakList;
    private BreakpointMouser   fMouser;
    /**
     * Line under an active left-button press, or -1 when no toggle is in progress.
     */
    private int                fClickLine;
    private Matlab             fMatlab;
    /**
     * When true, breakpoint changes go through Matlab and interest messages update the list; when
     * false, changes stay local and interest messages are dropped.
     */
    private boolean            fListeningToMatlab = true;
    /**
     * Non-null exactly while this display is registered for interest messages, which guards
     * against registering twice.
     */
    private BreakpointCallback fInterestCallback;

    //----------------------------------------------------------------------------------------
    //
    class BreakpointMouser
        implements MouseListener, MouseMotionListener {

        public void mousePressed(MouseEvent event) {
            //
            // Only a plain left click is handled; with the control key held down
            // execution runs until the clicked line.
            //
            int line = -1;

            // Apart from the control key the match must be exact, so a press with any other
            // modifier or button is ignored.
            // fClickLine is set only for executable lines, so releases elsewhere do nothing.
            if ((event.getModifiers() & ~MouseEvent.CTRL_MASK) == MouseEvent.BUTTON1_MASK)
                line = pointToLineNo(event.getPoint());

            // pointToLineNo also returns -1 outside the gutter's width or past the last text line.
            if (line == -1)
                return;

            if (executableLineAt(line)) {
                if (event.isControlDown())
                // Go until...
                    goUntil(line + 1);
                else {
                    // Only the half-height oval is drawn now; the breakpoint is committed on
                    // release, so dragging off the line before releasing cancels it.
                    drawIntermediateBreakpointAt(line);
                    fClickLine = line;
                }
            }
        }

        /**
         * Toggles only when press and release fall on the same line; releasing on another line
         * cancels. The repaint restores the real marker either way, because the temporary ovals
         * were drawn straight to the screen rather than through paint.
         */
        public void mouseReleased(MouseEvent event) {
            if (fClickLine == -1)
                return;

            int line = pointToLineNo(event.getPoint());
            // Releasing outside the gutter or past the last line cancels the toggle.
            if (line == -1) {
                repaint(5);
                fClickLine = -1;
                return;
            }

            if (line == fClickLine) {
                // breakpointAt decides the direction, so the click toggles. In listening mode
                // fBreakList itself changes later, when Matlab's interest message arrives.
                if (breakpointAt(line))
                    clearBreakpoint(line);
                else
                    setBreakpoint(line);
            }

            repaint(5);
            fClickLine = -1;
        }

        /**
         * Gives live feedback while the button is held: off the pressed line, that line's normal
         * marker is restored; back on it, the half-height oval shows again.
         */
        public void mouseDragged(MouseEvent event) {
            int line = pointToLineNo(event.getPoint());
            if (line == -1)
                return;

            if (line != fClickLine) {
                if (breakpointAt(fClickLine))
                    drawBreakpointAt(fClickLine);
                else
                    drawExecutableMarkAt(fClickLine);
            }
            else {
                // The hit rectangle spans the gutter's width and one line's font height; with font
                // height 16 and the line two rows below the top, it covers y 32 to 47.
                Rectangle bounds = getBounds();
                bounds.x = 0;
                bounds.y = lineNoToY(line);
                bounds.height = fText.getModel().getFontHeight();

                if (bounds.contains(event.getPoint()))
                    drawIntermediateBreakpointAt(line);
                else {
                    if (breakpointAt(line))
                        drawBreakpointAt(line);
                    else
                        drawExecutableMarkAt(line);
                }
            }
        }

        public void mouseClicked(MouseEvent event) {
        }

        public void mouseEntered(MouseEvent event) {
        }

        public void mouseExited(MouseEvent event) {
        }

        public void mouseMoved(MouseEvent event) {
        }
    }

    //----------------------------------------------------------------------------------------
    //
    private static class TextEventHandler extends MWTextAdapter {
        /**
         * Static handler that holds its display explicitly; it shifts breakpoints on line changes
         * and drops breakpoints whose line stops being executable after an edit near its start.
         */
        private BreakpointDisplay display;

        public void lineChange(MWTextEvent event) {
            // Line insertions and deletions shift or remove breakpoints before paint uses them.
            display.adjustBreakpoints(event);
        }

        /**
         * Returns the model offset of the line's first non-whitespace character, or the offset of
         * its end when the line is blank; for a line starting at offset 100 with three spaces and
         * then x=1, it returns 103.
         */
        private int findFirstChar(int lineNo) {
            MWTextModel model  = display.fText.getModel();
            int       lineOff = model.getLineStart(lineNo);
            int       lineMax = lineOff + model.getLineLengthNoEOL(lineNo);

            for (; lineOff < lineMax; lineOff++) {
                if (!Character.isWhitespace(model.charAt(lineOff)))
                    break;
            }

            return lineOff;
        }

        public void textInserted(MWTextEvent event) {
            int lineNo = event.getMinLine();

            // A change spanning several lines only repaints here if the top line or line count
            // moved.
            if (lineNo != event.getMaxLine()) {
                display.repaintAfterChange();
            } else {
                // Typing exactly at the first non-whitespace character, such as adding a leading
                // %, can change the executable test for this line; typing elsewhere on the line is
                // not checked here.
                if (findFirstChar(lineNo) == event.getMinPos()) {
                //
                // Insertion was made before a non-whitespace char on the line,
                // so we may have changed the line's executable status.
                //
                     if (display.breakpointAt(lineNo) && !display.executableLineAt(lineNo))
                        display.fBreakList.removeElement(new Integer(lineNo));

                    display.repaint(5);
                }
            }
        }

        public void textDeleted(MWTextEvent event) {
            int lineNo = event.getMinLine();

            if (lineNo != event.getMaxLine()) {
                display.repaintAfterChange();
            } else {
                // Uses >= because deleting the first non-whitespace character itself, or
                // whitespace before it, also changes which character comes first.
                if (findFirstChar(lineNo) >= event.getMinPos()) {
                //
                // Deletion was made before or on a non-whitespace char on the line,
                // so we may have changed the line's executable status.
                //
                    if (display.breakpointAt(lineNo) && !display.executableLineAt(lineNo))
                        display.fBreakList.removeElement(new Integer(lineNo));

                    display.repaint(5);
                }
            }
        }

        TextEventHandler(BreakpointDisplay bd) {
            super();
            display = bd;
        }
    }

    private static class TextViewEventHandler extends MWTextViewAdapter {
        private BreakpointDisplay display;

        public void topLineChanged(MWTextViewEvent event) {
            // Gutter markers are placed relative to the view's top line, so a scroll needs a
            // repaint.
            display.repaintAfterChange();
        }

        TextViewEventHandler(BreakpointDisplay bd) {
            super();
            display = bd;
        }
    }



    //----------------------------------------------------------------------------------------
    // Notify the breakpoint display that the text may have changed.
    // Check for a change in the top line or number of lines.
    //
    private void repaintAfterChange() {
        // fTopLine and fLineCount are refreshed only by paint, so a second notice before that
        // paint runs just requests another repaint.
        if (fText.getView().getTopLine() != fTopLine ||
            fText.getModel().getNumLines() != fLineCount) {
            repaint(5);
        }
    }

    //----------------------------------------------------------------------------------------
    //
    private void adjustBreakpoints(MWTextEvent event) {
        // An empty list needs no shifting. offset is the number of lines the change spans; for
        // type 8 it is negated so later breakpoints move up instead of down.
        if (fBreakList.size() > 0) {
            int minLine  = event.getMinLine();
            int maxLine  = event.getMaxLine();
            int lastBkpt = fBreakList.size();
            int offset   = (maxLine - minLine);

            int evType = event.getType();
            if (evType == 8)
                offset = -offset;

            if (evType == 7 || evType == 8) {
                //
                // Search backward through the list of breakpoints.
                //
                int i;
                // Walking backward lets removeElementAt(i) run without shifting the entries still
                // to be visited, which all sit at lower indices.
                for (i=lastBkpt-1; i >= 0; i--) {
                    int bkptLine = ((Integer)fBreakList.elementAt(i)).intValue();

                    // Breakpoints above minLine are untouched by the change.
                    if (bkptLine >= minLine) {
                        if (evType == 8 && bkptLine >= minLine && bkptLine < maxLine) {
                            if (bkptLine > minLine) {
                                //
                                // Breakpoints on removed lines after the first affected line are always deleted.
                                //
                                fBreakList.removeElementAt(i);
                            }
                            else {
                                //
                                // A breakpoint on the first affected line stays only if
                                // that line is still executable.
                                //
                                if (!executableLineAt(bkptLine))
                                    fBreakList.removeElementAt(i);
                            }
                        }
                        else if (evType == 7 && bkptLine == minLine) {
                            //
                            // A breakpoint on the first affected line stays where it is if that line
                            // is still executable; otherwise it moves with the offset or is deleted.
                            //
                            ;
                            // An insertion at the start of minLine may push the breakpoint's code
                            // down by offset lines, so the breakpoint follows it when that line is
                            // executable.
                            if (!executableLineAt(bkptLine)) {
                                if (executableLineAt(bkptLine + offset))
                                    fBreakList.setElementAt(new Integer(bkptLine + offset), i);
                                else
                                    fBreakList.removeElementAt(i);
                            }
                        }
                        else {
                            // Covers breakpoints past the change, including type 8 ones at maxLine
                            // or later; each shifts by offset and survives only on an executable
                            // line.
                            if (executableLineAt(bkptLine + offset))
                                //
                                // Adjust the breakpoint line number.
                                //
                                fBreakList.setElementAt(new Integer(bkptLine + offset), i);
                            else
                                //
                                // Remove the breakpoint for lines that are now non-executable.
                                //
                                fBreakList.removeElementAt(i);
                        }
                    }
                }
            }
        }
    }

    //----------------------------------------------------------------------------------------
    //
    public Dimension getPreferredSize() {
         // Width is twice BREAKPOINT_WIDTH, 16 pixels, leaving room around the 8-pixel oval.
         return new Dimension(BREAKPOINT_WIDTH*2, 100);
    }

    //----------------------------------------------------------------------------------------
    //
    public void update(Graphics g) {
        // Skips AWT's default background clear, because paint fills the whole area itself through
        // the offscreen buffer, which avoids flicker.
        paint(g);
    }
    
    //----------------------------------------------------------------------------------------
    //
    private static void addBreakpointInterests(
        BreakpointDisplay display,
        Matlab            matlab,
        CompletionObserver observer) {

        // Nothing is registered without both a Matlab and an observer.
        if (matlab == null || observer == null)
            return;

        // Only the first successful call registers with Matlab; later calls, even with a different
        // Matlab, just add their observer to the shared list.
        if (sMatlab == null) {
            sMatlab = matlab;
            sInterests = new Vector();

            sInterestCookies = new Object[3];
            // One dispatcher serves every display; it reads only the static observer list, so
            // creating it from the first display does not limit whom it notifies.
            BreakpointDispatch bd = display.new BreakpointDispatch();

            // These three event ids are the ones handleInterest tells apart: MIN_VALUE adds,
            // 1073741824 clears all and 536870912 deletes breakpoints.
            sInterestCookies[0] = sMatlab.registerInterest(1, Integer.MIN_VALUE, bd);
            sInterestCookies[1] = sMatlab.registerInterest(1, 1073741824, bd);
            sInterestCookies[2] = sMatlab.registerInterest(1, 536870912, bd);
        }

        sInterests.addElement(observer);
    }

    //----------------------------------------------------------------------------------------
    //
    class BreakpointDispatch implements CompletionObserver {
        /**
         * Forwards each event to every registered observer in registration order; each observer is
         * a display's INTEREST_MESSAGE callback, since setupMatlabAndInterests is the only caller
         * of addBreakpointInterests.
         */
        public void completed(int evcnt, Object arg) {
            int i;
            for (i=0; i < sInterests.size(); i++) {
                CompletionObserver observer = (CompletionObserver)sInterests.elementAt(i);
                observer.completed(evcnt, arg);
            }
        }
    }

    //----------------------------------------------------------------------------------------
    //
    private static void removeBreakpointInterests(CompletionObserver observer) {
        // Returns at once when nothing was ever registered or the statics were already torn down.
        if (observer == null || sInterests == null)
            return;

        sInterests.removeElement(observer);

        // When the last observer leaves, all three registrations are dropped and the statics
        // reset, so the next addBreakpointInterests registers afresh.
        if (sInterests.size() == 0) {
            sMatlab.unregisterInterest(sInterestCookies[0]);
            sMatlab.unregisterInterest(sInterestCookies[1]);
            sMatlab.unregisterInterest(sInterestCookies[2]);
            sInterestCookies = null;
            sInterests = null;
            sMatlab = null;
        }
    }

    //----------------------------------------------------------------------------------------
    //
    public void addNotify() {
        // Registers before the peer is created; the fInterestCallback check inside keeps this from
        // registering twice when the constructor already did.
        setupMatlabAndInterests();
        super.addNotify();
    }

    //----------------------------------------------------------------------------------------
    //
    private void setupMatlabAndInterests() {
        //
        // Setup interests only when we have a Matlab.
        //
        if (fMatlab != null && fInterestCallback == null) {
            fInterestCallback = new BreakpointCallback(INTEREST_MESSAGE);
            addBreakpointInterests(this, fMatlab, fInterestCallback);
        }
    }

    //----------------------------------------------------------------------------------------
    //
    public void removeNotify() {
        // Unregistering on removal stops Matlab events from reaching a display that is no longer
        // shown; addNotify registers it again if the display is re-added.
        super.removeNotify();
        if (fInterestCallback != null) {
            removeBreakpointInterests(fInterestCallback);
            fInterestCallback = null;
        }
    }


    //----------------------------------------------------------------------------------------
    //
    protected int lineNoToY(int lineNo) {
        return ((lineNo - fText.getView().getTopLine())
                * fText.getModel().getFontHeight());
    }

    //----------------------------------------------------------------------------------------
    //
    private int pointToLineNo(Point point) {
        Rectangle bounds = getBounds();
        if (point.x < 0 || point.x >= bounds.width)
            return -1;

        int lineNo = point.y / fText.getModel().getFontHeight() + fText.getView().getTopLine();
        if (lineNo >= fText.getModel().getNumLines())
            return -1;

        return lineNo;
    }

    //----------------------------------------------------------------------------------------
    //
    private void eraseBlockAt(Graphics g, int line) {
        //
        // Cover the marker with a piece of background.
        //
        Rectangle bounds = getBounds();
        // Insets by one pixel on each side so the edge lines drawn by paint remain; with font
        // height 16 the cleared band is 14 pixels tall.
        bounds.x = 1;
        bounds.y = lineNoToY(line) + 1;
        bounds.width -= 2;
        bounds.height = fText.getModel().getFontHeight() - 2;
        g.clearRect(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    //----------------------------------------------------------------------------------------
    // Highlight the selected breakpoint marker ovals on the line.
    //
    private void drawIntermediateBreakpointAt(int line) {
        Graphics g = getGraphics();
        Rectangle bounds = getBounds();
        
        eraseBlockAt(g, line);

        // Centres the half-height oval: with gutter width 16, x is 3, and with font height 16, y
        // sits 6 pixels into the line.
        int x      = (bounds.width - BREAKPOINT_WIDTH - 2) / 2;
        int y      = lineNoToY(line) +
                     ((fText.getModel().getFontHeight() - BREAKPOINT_WIDTH/2) / 2);

        //
        // Draw the intermediate breakpoint oval outline.
        //
        g.setColor(Color.red);
        g.fillOval(x, y, BREAKPOINT_WIDTH, BREAKPOINT_WIDTH/2);
        g.setColor(Color.black);
        g.drawOval(x, y, BREAKPOINT_WIDTH, BREAKPOINT_WIDTH/2);
        // Graphics obtained from getGraphics must be disposed; these direct draws bypass the
        // offscreen buffer and are replaced by the next paint.
        g.dispose();
    }

    //----------------------------------------------------------------------------------------
    //
    private void drawBreakpointAt(int line) {
        Graphics g = getGraphics();
        Rectangle bounds = getBounds();

        eraseBlockAt(g, line);

        int x = (bounds.width - BREAKPOINT_WIDTH) / 2;
        int y = lineNoToY(line);
        
        drawBreakpoint(g, x, y);
        g.dispose();
    }

    //----------------------------------------------------------------------------------------
    //
    private void drawBreakpoint(Graphics g, int x, int y) {

        // Centres the 8-pixel oval vertically, 4 pixels down for font height 16; with the x of 4
        // that a 16-pixel gutter gives, the x-- below draws it at 3.
        y += (fText.getModel().getFontHeight() - BREAKPOINT_WIDTH) / 2;

        //
        // Shift the oval one pixel to the left.
        //
        x--;

        //
        // Draw the breakpoint oval.
        //
        g.setColor(Color.red);
        g.fillOval(x, y, BREAKPOINT_WIDTH, BREAKPOINT_WIDTH);
        g.setColor(Color.black);
        g.drawOval(x, y, BREAKPOINT_WIDTH, BREAKPOINT_WIDTH);
    }

    //----------------------------------------------------------------------------------------
    //
    private void drawExecutableMarkAt(int line) {
        Graphics g = getGraphics();
        Rectangle bounds = getBounds();

        eraseBlockAt(g, line);

        int x = (bounds.width - BREAKPOINT_WIDTH) / 2;
        int y = lineNoToY(line);
        drawExecutableMark(g, x, y);
        g.dispose();
    }

    //----------------------------------------------------------------------------------------
    //
    private void drawExecutableMark(Graphics g, int x, int y) {
        //
        // Middle of the text for this line.
        //
        int lim = y + (fText.getModel().getFontBaseline() / 2 + 1);

        //
        // Draw the executable mark as a line segment.
        //
        g.setColor(Color.black);
        // With a font baseline of 12 the dash sits 7 pixels below the line's top and runs from x
        // to x+5.
        g.drawLine(x, lim, x + 5, lim);
    }

    //----------------------------------------------------------------------------------------
    //
    private boolean isFunctionLine(int lineNo) {
        // Matches lines whose first eight characters are exactly function and which have at least
        // one more character; an indented line or a bare function line does not match. Returns
        // false past the last line.
        final String  fname = "function";

        if (lineNo < fText.getModel().getNumLines()) {
            int off = fText.getModel().getLineStart(lineNo);

            if (fText.getModel().getLineLengthNoEOL(lineNo) > fname.length()
                && fText.getModel().getText(off, off + fname.length()).equals(fname))
                    return true;
        }

        return false;
    }

    //----------------------------------------------------------------------------------------
    //
    public boolean breakpointAt(int lineNo) {
        // Linear search of fBreakList by Integer equality.
        if (fBreakList.indexOf(new Integer(lineNo)) == -1)
            return false;

        return true;
    }

    //----------------------------------------------------------------------------------------
    //
    protected boolean executableLineAt(int lineNo) {
        // A line counts only when a file is set and it is not a function header. It must contain a
        // non-whitespace character other than a leading %, and the nearest earlier non-blank line
        // must not end in ..., since that would make this line a continuation.
        if (fFile != null && !isFunctionLine(lineNo)) {
            MWTextModel model = fText.getModel();
            int    first;
            int    last;
            boolean executable_line;

            first = model.getLineStart(lineNo);
            last  = first + model.getLineLengthNoEOL(lineNo);
            executable_line = false;

            // Walk forward to check for comment lines, which are non-
            // executable.
            char ch;
            int i;
            for (i=first; i < last; i++) {
                ch = model.charAt(i);
                
                if (!Character.isWhitespace(ch))
                    break;
            }

            // Blank lines and lines whose first visible character is % are not executable.
            if (i >= last || model.charAt(i) == '%')
                return false;

            if (lineNo == 0)
                return true;
            
            // Scans upward past all-blank lines to find the line that decides continuation.
            while (lineNo > 0) {
                --lineNo;
                first = model.getLineStart(lineNo);
                // last starts at the line's final character and is trimmed back over trailing
                // whitespace; for an all-blank line it ends at first - 1.
                last  = first + model.getLineLengthNoEOL(lineNo) - 1;

                while (last >= first) {
                    ch = model.charAt(last);
                    
                    if (!Character.isWhitespace(ch))
                        break;
                    --last;
                }

                // If the previous line has more than two non-white chars,
                // check for continuation.
                if (last > first + 1) {
                    // Needs at least three characters from first to last; a line such as x = y ...
                    // ends with three dots, so the line after it is a continuation and not
                    // executable.
                    if ((model.charAt(last) == '.') &&
                        (model.charAt(last-1) == '.') &&
                        (model.charAt(last-2) == '.') ) {
                        executable_line = false;
                    } else {
                        executable_line = true;
                    }
                    break;
                } else if (last >= first) {
                    // A short line can't end in a continuation.
                    executable_line = true;
                    break;
                } else if (last == -1) {
                    // Blank lines back to the start of the buffer.
                    executable_line = true;
                    // last is -1 only when a blank line starts at offset 0, so reaching the top of
                    // the buffer through blank lines counts as executable.
                    break;
                }
                // The line is all white space, so keep looking at the
                // lines before it.
            }

        return executable_line;
        }

        return false;
    }

    //----------------------------------------------------------------------------------------
    //
    public synchronized void paint(Graphics g) {

        // Renders into the Offscreen buffer and copies it to g at the end; when startRender
        // returns null, painting is skipped entirely.
        Graphics og = fOffscreen.startRender(g);

        if (og == null)
            return;

        Rectangle bounds = getBounds();
        bounds.y = 0;
        bounds.x = 0;

        // Copy our font.
        og.setFont(getFont());
        // Fills the whole gutter before drawing markers, which is why update need not clear first.
        og.setColor(Decorations.getColor(1));
        og.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);

        //
        // Set the drawing color to black.
        //
        og.setColor(Color.black);

        int lineY;
        int fontHeight = fText.getModel().getFontHeight();
        int baseline = fontHeight -
                       fText.getModel().getFontBaseline();

        // Recording these here lets repaintAfterChange detect a scroll or a line-count change
        // since the last paint.
        fTopLine  = fText.getView().getTopLine();
        fLineCount = fText.getModel().getNumLines();
        int lineNo  = fTopLine;
        int maxLine = fLineCount;

        //
        // Minimize the loop by retrieving the size of the text window rather
        // than finding the line for each Y in the loop.
        //
        Dimension twSize = ((Component)fText.getView()).getSize();
        twSize.height = Math.min(twSize.height, bounds.height);

        // Counts a partly visible last line when about 7/10 of it shows: height 108 with font
        // height 16 gives (108 + 4) / 16 = 7 lines, while height 100 gives 6.
        int visibleLines = (twSize.height + fontHeight * 3 / 10) / fontHeight;
            
        // Never draws past the last line of text.
        if (maxLine > lineNo + visibleLines)
            maxLine = lineNo + visibleLines;
            
        //
        // Track the text yPos so we don't have to find it for each line.
        //
        lineY = fText.getView().pixelYFromLine(lineNo);

        for (lineNo = fTopLine; lineNo < maxLine; lineNo++) { 

            int x = (bounds.width - BREAKPOINT_WIDTH) / 2;
            // A breakpoint oval replaces the executable dash; executableLineAt is consulted only
            // for lines without a breakpoint.
            if (breakpointAt(lineNo))
                drawBreakpoint(og, x, lineY);
            else {
                if (executableLineAt(lineNo)) {
                    //
                    // Executable line...
                    //
                    drawExecutableMark(og, x, lineY);
                }
            }
            lineY += fontHeight;
        }

        //
        // Edge detail.
        //
        og.setColor(Color.white);
        // White on the left and top, dark grey on the bottom and right, giving a raised border
        // that eraseBlockAt's one-pixel inset leaves intact.
        og.drawLine(0, 0, 0, bounds.height-1);
        og.drawLine(1, 0, bounds.width-1, 0);
        og.setColor(Color.darkGray);
        og.drawLine(0, bounds.height-1, bounds.width-1, bounds.height-1);
        og.drawLine(bounds.width-1, 0, bounds.width-1, bounds.height-2);

        fOffscreen.finishRender(g);
    }

    //----------------------------------------------------------------------------------------
    //
    private String gimmeDebugFileName() {
        // For a path a'b.m the result is a''b.m; the result is null when no file is set.
        System.getProperty("file.separator");
        // Double single quotes so the name stays one quoted MATLAB string.
        return fAbsoluteFilename == null ? null : fAbsoluteFilename.replace("'", "''");
    }
        
    //----------------------------------------------------------------------------------------
    //
    public void goUntil(int lineNo) {
        // Takes a 1-based line. When no breakpoint exists there, it sets a temporary one,
        // continues, then clears it again, so the set of breakpoints ends up unchanged; if a
        // breakpoint already exists, execution simply continues to it.
        if (fMatlab == null)
            return;

        String currentFilename = gimmeDebugFileName();

        boolean bp = false;
        // bp records whether 0-based line lineNo-1 already has a breakpoint, and it decides both
        // whether to set the temporary stop and whether to remove it afterwards.
        if (!(bp = breakpointAt(lineNo-1))) {

            // Set a temporary breakpoint on the target line.

            String cmd = new StringBuffer("dbstop  '").append(currentFilename).
                append("' ").append(lineNo).toString();
            fMatlab.evalConsoleOutput(cmd);
        }

        // dbcont is issued between the dbstop and the dbclear so that the temporary stop is in
        // place while execution continues.
        fMatlab.eval("dbcont", null, 1024);

        if (!bp) {

            // Remove the temporary breakpoint again.

            String cmd = new StringBuffer("dbclear '").append(currentFilename).
                append("'  ").append(lineNo).toString();
            fMatlab.evalConsoleOutput(cmd);
        }
    }


    //---------------------------------------------------------------------------------------------
    // Add breakpoint(s) to the breakpoint list when an interest message is broadcast.
    //
    private void interestAddBreakpoints(MWMessage [] brkInfo) {
        // Each entry carries a Matlab file path under string and a 1-based line under lineno;
        // entries missing either are skipped. Only entries whose converted path equals fFile's
        // path are added, compared case-sensitively on platform 2 and ignoring case elsewhere.
        if (brkInfo == null || fFile == null)
            return;
            
        int bicnt = brkInfo.length;
            
        for (int i=0; i < bicnt; i++) {

            String s = (String)brkInfo[i].findData("string", String.class);
            Integer ilineno = (Integer)brkInfo[i].findData("lineno", Integer.class);

            if (s != null && ilineno != null) {
            
                s = MFilePathUtil.mFileToJavaPath(s);
                if ((PlatformInfo.getPlatform() == 2 && s.equals(fFile.getPath())) ||
                    (PlatformInfo.getPlatform() != 2 && s.equalsIgnoreCase(fFile.getPath()))) {

                    // -1 for Java
                    //
                    fBreakList.addElement(new Integer(ilineno.intValue()-1));
                }
            }
        }
        // Repaints even when no entry matched this file.
        repaint(5);
    }


    //---------------------------------------------------------------------------------------------
    //
    private void interestDeleteBreakpoints(MWMessage [] brkInfo) {
        // Mirrors interestAddBreakpoints with the same path test, removing the 0-based line;
        // removeElement ignores a line that has no breakpoint.
        if (brkInfo == null || fFile == null)
            return;

        int bicnt = brkInfo.length;

        for (int i=0; i < bicnt; i++) {
            String s = (String)brkInfo[i].findData("string", String.class);
            Integer ilineno = (Integer)brkInfo[i].findData("lineno", Integer.class);

            if (s != null && ilineno != null) {
               
                s = MFilePathUtil.mFileToJavaPath(s);
                if ((PlatformInfo.getPlatform() == 2 && s.equals(fFile.getPath())) ||
                    (PlatformInfo.getPlatform() != 2 && s.equalsIgnoreCase(fFile.getPath()))) {
                
                    //
                    // This breakpoint message must apply to the current file.  -1 for Java
                    // 
                    fBreakList.removeElement(new Integer(ilineno.intValue()-1));
                }
            }
        }

        repaint(5);
    }

    //---------------------------------------------------------------------------------------------
    //
    private void interestClearAllBreakpoints() {
        // Drops every breakpoint without any file check, so the display empties whenever event
        // 1073741824 arrives.
        fBreakList.removeAllElements();
        repaint(5);
    }

    //---------------------------------------------------------------------------------------------
    //
    private void handleInterest(Object arg) {
        // While not listening, interest messages are dropped, so a local editing session is not
        // overwritten by Matlab's state.
        if (fListeningToMatlab) {
            //
            // Pull apart the result message.
            //
            MWMessage minfo = (MWMessage)arg;
        
            // The eventid is matched against the three ids registered in addBreakpointInterests,
            // and any other id is ignored; the result payload is cast to an array of MWMessage
            // entries.
            int evId    = (Integer)minfo.findData("eventid", Integer.class);

            if (evId == 1073741824)
                interestClearAllBreakpoints();
            else {
                if (evId == Integer.MIN_VALUE)
                    interestAddBreakpoints((MWMessage [])minfo.findData("result", Object.class));
                else {
                    if (evId == 536870912)
                        interestDeleteBreakpoints((MWMessage [])minfo.findData("result", Object.class));
                }
            }
        }
    }

    //----------------------------------------------------------------------------------------
    private void resetBreakpoints() {

        //
        // Synchronize the breakpoints in the editor with where they're set in Matlab.
        //
        if (fBreakList.size() > 0) {
            // Iterating over a copy keeps the loop independent of fBreakList, which the
            // BREAKPOINTS_RESET callback empties once the first dbstop succeeds.
            final Vector bkpts = (Vector)fBreakList.clone();

            final int noOfBreakpoints = bkpts.size();

            BreakpointCallback cb = new BreakpointCallback(BREAKPOINTS_RESET);

            // Only the first dbstop carries the reset callback; when it completes with status 0,
            // the list is cleared and listening resumes, so later interest messages rebuild the
            // list from the breakpoints Matlab actually set.
            setBreakpoint(((Integer)bkpts.elementAt(0)).intValue(), cb);
            for (int i=1; i < noOfBreakpoints; i++)
                setBreakpoint(((Integer)bkpts.elementAt(i)).intValue(), null);
        } else {
            // With nothing to restore, listening can resume at once.
            fListeningToMatlab = true;
        }
    }

    //----------------------------------------------------------------------------------------
    //
    class BreakpointCallback implements CompletionObserver {
        /**
         * Reply type fixed at construction; completed uses it to decide what a Matlab completion
         * means.
         */
        int fReplyType;

        public BreakpointCallback(int replyType) {
            super();
            fReplyType = replyType;
        }

        public void completed(int evcnt, Object arg) {
            if (fReplyType == INTEREST_MESSAGE)
                handleInterest(arg);
            else if (fReplyType == BREAKPOINTS_REPLY)
                initBreakpoints((String)arg);
            else if (fReplyType == BREAKPOINTS_RESET &&
                     Matlab.getExecutionStatus(evcnt) == 0) {
                // Only status 0 clears the list and resumes listening; any other status leaves
                // listening off and the local list as it was.
                fBreakList.removeAllElements();
                fListeningToMatlab = true;
            }
        }
    }

    //----------------------------------------------------------------------------------------
    //
    void listenToMatlab(boolean yes) {
        // Turning listening off only sets the flag, after which set and clear edit fBreakList
        // locally. Turning it on first clears this file's breakpoints in Matlab, then resends the
        // local list through resetBreakpoints, which re-enables listening.
        if (yes == false)
            fListeningToMatlab = false;

        if (yes) {
            // fListeningToMatlab stays false during the resend, so interest messages are dropped
            // until the reset completes.
            if (gimmeDebugFileName() != null) {
                fMatlab.eval("dbclear all '" + gimmeDebugFileName() + "' ", null,
                    512);
            }

            resetBreakpoints();
        }
    }
        

    //----------------------------------------------------------------------------------------
    //
    public void clearBreakpoint(int lineNo) {

        // No-op without a Matlab, even in local mode.
        if (fMatlab == null)
            return;

        if (!fListeningToMatlab) {
            // removeElement ignores a line that has no breakpoint.
            fBreakList.removeElement(new Integer(lineNo));
            repaint(5);
        } else {
            // Hands a clearing observer to EditorPathChange with the msg.ToClearBP text; the
            // observer issues dbclear for the 1-based line. fBreakList is not changed here;
            // interestDeleteBreakpoints updates it when Matlab reports the deletion.
            SetClearBPCompletionObserver obs = new SetClearBPCompletionObserver(lineNo, null, false);

            EditorPathChange epc = new EditorPathChange(MWComponent.getComponentFrame(fText),
                EditorApplication.getSRes().getString("msg.ToClearBP"), fAbsoluteFilename, fFile, obs);
        }
    }

    /**
     * Deferred action for a 0-based line: completed issues dbstop when fSetBP is true and dbclear
     * otherwise, both for line fLineNo + 1.
     */
    class SetClearBPCompletionObserver implements CompletionObserver {
        int fLineNo;
        CompletionObserver fObserver;
        boolean fSetBP;

        SetClearBPCompletionObserver() {
            ;
        }
        
        SetClearBPCompletionObserver(int lineNo, CompletionObserver o, boolean setBP) {
            super();
            fLineNo = lineNo;
            fObserver = o;
            fSetBP    = setBP;
        }

        public void completed(int evcnt, Object arg) {
            if (fSetBP) {
                String cmd = new StringBuffer("dbstop '").append(gimmeDebugFileName()).
                    append("' ").append(fLineNo + 1).toString();
                
                fMatlab.evalConsoleOutput(cmd, fObserver);
            } else {
                String cmd = new StringBuffer("dbclear '").append(gimmeDebugFileName()).
                    append("' ").append(fLineNo + 1).toString();

                fMatlab.evalConsoleOutput(cmd);
            }
        }
    }


    //----------------------------------------------------------------------------------------
    //
    private void setBreakpoint(int lineNo, CompletionObserver obs) {

        // Sends a dbstop request without checking listening mode or whether the line is
        // executable; both the public setBreakpoint and resetBreakpoints call it this way.
        SetClearBPCompletionObserver cb = new SetClearBPCompletionObserver(lineNo, obs, true);

        EditorPathChange editorPathChange = new EditorPathChange(MWComponent.getComponentFrame(fText),
            EditorApplication.getSRes().getString("msg.ToSetBP"), fAbsoluteFilename, fFile, cb);
    }


    //----------------------------------------------------------------------------------------
    //
    public void setBreakpoint(int lineNo) {

        // No-op without a Matlab.
        if (fMatlab == null)
            return;

        if (!fListeningToMatlab) {
            // Local mode adds the line only if it is executable; in listening mode no such check
            // is made here.
            if (executableLineAt(lineNo)) {
                fBreakList.addElement(new Integer(lineNo));
                repaint(5);
            }
            return;
        }

        setBreakpoint(lineNo, null);
    }

    //----------------------------------------------------------------------------------------
    //
    public void clearAllBreakpoints() {

        // Local mode empties the list immediately; listening mode sends dbclear all and leaves
        // fBreakList to the interest messages.
        if (!fListeningToMatlab) {
            fBreakList.removeAllElements();
            repaint(5);
            return;
        }

        if (fMatlab != null)
            fMatlab.evalConsoleOutput("dbclear all ");
    }

    //----------------------------------------------------------------------------------------
    //
    private boolean isErrorReply(String msg) {
        //
        // This method checks for the "???" string that begins error replies.
        //
        if (msg != null) {
            // An error reply has more than three characters and starts with ???; a null reply also
            // counts as an error, so callers treat both the same way.
            if (msg.length() > 3 && msg.indexOf("???") == 0)
                return true;
            return false;
        }

        //
        // Special case for sending a NULL string back indicating an error.
        //
        return true;
    }

    //----------------------------------------------------------------------------------------
    //
    private void initBreakIfs(String result) {
        final String strBreakIfErr = "Break if error.";
        final String strBreakIfWarn = "Break if warning.";
        final String strBreakIfInf = "Break if naninf.";

        // Returns at once on an error reply; otherwise each flag comes from a plain substring
        // search of the reply.
        if (isErrorReply(result))
            return;

        if (result.length() > 0) {
            boolean fBreakIfErr, fBreakIfWarn, fBreakIfInf;

            fBreakIfErr = result.indexOf(strBreakIfErr) == -1 ? false : true;
            fBreakIfWarn = result.indexOf(strBreakIfWarn) == -1 ? false : true;
            fBreakIfInf = result.indexOf(strBreakIfInf) == -1 ? false : true;
        }
    }

    //----------------------------------------------------------------------------------------
    //
    private void initBreakpoints(String result) {
        //
        // Toss the breakpoint list and repaint the display before doing anything.
        //

        if (fBreakList != null) {
            // The list is emptied before the reply is checked, so an error reply leaves the
            // display with no breakpoints.
            fBreakList.removeAllElements();
            repaint();
        }

        //
        // Just bail out if the reply is an error.
        //
        if (isErrorReply(result))
            return;

        // Every run of digits in the reply is taken as a 1-based line number: a reply containing
        // 12 and 30 gives a list of 11 and 29. An empty reply leaves the list empty.
        int        N = result.length();
        if (N > 0) {
            {
                fBreakList.removeAllElements();
                
                int i = 0;
                char intbuf[] = new char[256];
                int  intcnt;
                
                while (i < N) {
                    //
                    // Search for a digit character.
                    //
                    intcnt = 0;
                    for (; i < N; i++) {
                        if (Character.isDigit(result.charAt(i)))
                            break;
                    }

                    // Stops once no digit remains after the last number.
                    if (i >= N)
                        break;

                    //
                    // Found a digit character.  Copy it and any digits adjacent to it
                    // to our working array.
                    //
                    for (; i < N && Character.isDigit(result.charAt(i)); i++)
                        intbuf[intcnt++] = result.charAt(i);

                    //
                    // Now convert the digit string to a number.
                    //
                    int lineNo = new Integer(new String(intbuf, 0, intcnt)).intValue();
                    //
                    // Insert the breakpoint into our list.  Matlab calls lines from 1
                    // to N, and we call them 0 to N-1.
                    //
                    fBreakList.addElement(new Integer(lineNo-1));
                }
            
                repaint(5);
            }
        }
    }

    //----------------------------------------------------------------------------------------
    //
    private void getBreakpointList() {
        // Asks Matlab for mdbstatus of this file; the string reply reaches initBreakpoints through
        // a BREAKPOINTS_REPLY callback, which replaces the list.
        if (fMatlab != null) {
            String stringifiedBPList = "mdbstatus ('" + gimmeDebugFileName() + "')";

            fMatlab.eval(stringifiedBPList, new BreakpointCallback(BREAKPOINTS_REPLY),
                512);
        }
	}

    //----------------------------------------------------------------------------------------
    //
    public void setFile(File file) {
        // Setting a file resolves its full path and requests its breakpoints; null clears both the
        // path and the list. Without a Matlab no request is made, and the list stays as it was.
        fFile = file;

        if (fFile != null) {
            fAbsoluteFilename = EditorDocument.getFullPathname(fFile.getPath());
            getBreakpointList();
        } else {
            fAbsoluteFilename = null;
            fBreakList.removeAllElements();
        }
        repaint(5);
	}

    //----------------------------------------------------------------------------------------
    //
    BreakpointDisplay(MWTextComponent text, Matlab matlab) {
        // fBreakList, fOffscreen and the mouse listener are created before the text listeners are
        // added, so every field those callbacks read is already set. Registration happens here
        // when a Matlab is given, and addNotify's call is guarded by the same fInterestCallback
        // check.
        super();
        fText    = text;
        fMatlab  = matlab;
        fTopLine = -1;
        fLineCount = 0;
        fBreakList = new Vector();
        fOffscreen = new Offscreen(this);
        fMouser    = new BreakpointMouser();

        addMouseListener(fMouser);
        addMouseMotionListener(fMouser);

        fClickLine = -1;
        setupMatlabAndInterests();

        fText.getModel().addTextListener(new TextEventHandler(this));
        fText.getView().addTextViewListener(new TextViewEventHandler(this));
    }

}
