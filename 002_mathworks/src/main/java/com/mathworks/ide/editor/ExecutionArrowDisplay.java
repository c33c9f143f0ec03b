/*
 * Draws a narrow gutter beside an editor text component, showing bookmarks, the current execution
 * arrow and outlined arrows for calling stack frames, and turns gutter mouse presses and drags
 * into whole-line selections in the text view. Debug and scope notifications come through one set
 * of registrations held on static state. DebugDispatch and ScopeDispatch pass each notification to
 * every display's ArrowCallback, which routes it to the stop, go or exit handlers, or to a dbstack
 * evaluation whose reply stackReply parses. Text model and view listeners trigger repaints and
 * shift bookmarks when lines are inserted or deleted. Registration happens in the constructor or
 * addNotify and is undone in removeNotify, and removing the last observers releases the shared
 * registrations.
 */
package com.mathworks.ide.editor;

import com.mathworks.ide.widgets.MFilePathUtil;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.message.MWMessage;
import com.mathworks.mwt.text.MWStyle;
import com.mathworks.mwt.text.MWTextAdapter;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.mwt.text.MWTextEvent;
import com.mathworks.mwt.text.MWTextViewAdapter;
import com.mathworks.mwt.text.MWTextViewEvent;
import com.mathworks.util.Offscreen;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.Vector;

/*
 * This class runs and displays the execution arrow and handles the bookmarks.
 *
 */


class ExecutionArrowDisplay extends MWCanvas {

    /**
     * Reply kinds an ArrowCallback is built with; its completed method picks the handler to call
     * from this value.
     */
    private static final int DEBUG_MESSAGE = 1;
    private static final int STACK_MESSAGE = 2;
    private static final int SCOPE_MESSAGE = 3;

    /**
     * Arrow shapes are this many pixels wide, which is used to center them horizontally in the
     * gutter and vertically on a line.
     */
    private static final int ARROW_WIDTH = 10;
    private static final int NO_LINE = -1;

    // types of different arrows
    private static final int EXEC_ARROW = 1;
    /**
     * Drawn only as a black outline; the other arrow types are filled green and then outlined.
     */
    private static final int OUT_ARROW = 2;
    /**
     * Uses the second polygon template, pointing down instead of right.
     */
    private static final int AFTER_ARROW = 3;

    /**
     * Shared by all displays: the Matlab the interests were registered on, the observer lists to
     * notify, and the four cookies needed to unregister. All stay null until the first display
     * registers, and they are reset to null when the last debug observer is removed.
     */
    private static Matlab sMatlab = null;
    private static Vector sDebugInterests = null;
    private static Vector sScopeInterests = null;
    private static Object[] sInterestCookies = null;
    /**
     * Vertices of the right-pointing arrow relative to the anchor point, with its tip at (8, -6).
     * The y values are negative so the shape sits above the anchor, and the last point repeats the
     * first to close the outline.
     */
    private static int[] sArrowX = { 0, 4, 4, 8, 4, 4, 0, 0};
    private static int[] sArrowY = { -4, -4, -2, -6, -10, -8, -8, -4};
    /**
     * Vertices of the down-pointing arrow used for AFTER_ARROW, spanning y 1 to 9 below the anchor
     * with its tip at (4, 9).
     */
    private static int[] sArrow2X = { 0, 2, 2, 6, 6, 8, 4, 0};
    private static int[] sArrow2Y = { 4, 4, 1, 1, 4, 4, 9, 4};

    /**
     * Debug stops and dbstack lines are compared against this file's path, so only frames in this
     * file get arrows.
     */
    private File fFile;
    private MWTextComponent fText;

    /**
     * Compared in repaintAfterChange against the view's top line and the model's line count.
     */
    private int fTopLine;
    private int fLineCount;
    /**
     * Line that carries the execution arrow, or -1 for none; fIsAfterLine picks between the normal
     * and the after-line arrow shape.
     */
    private int fCurrentLine;
    private boolean fIsAfterLine;

    /**
     * Integer line numbers of the calling frames in this file, drawn as outline arrows.
     */
    private Vector fExecLines;
    /**
     * Created lazily by toggleBookmark and kept in ascending order without duplicates.
     * prevBookmark, nextBookmark and adjustBookmarks depend on that order.
     */
    private Vector fBookmarks;

    /**
     * paint draws into this buffer's graphics and then copies the result to the screen in one
     * step.
     */
    private Offscreen fOffscreen;

    /**
     * When null, no interests are registered and no dbstack query is sent.
     */
    private Matlab fMatlab = null;

    /**
     * Non-null only while this display's observers are in the shared lists;
     * setupMatlabAndInterests checks fDebugCallback so it never registers twice.
     */
    private ArrowCallback fDebugCallback;
    private ArrowCallback fScopeCallback;

    /**
     * Listen for text events and repaint if text event would caused a
     * change to what is displayed.
     */
    private static class TextEventHandler extends MWTextAdapter {
        private ExecutionArrowDisplay owner = null;
        
        public void textChanged(MWTextEvent event) {
            owner.repaintAfterChange();
        }
        
        /**
         * Line insertions and deletions move the bookmarks so they stay on the same text.
         */
        public void lineChange(MWTextEvent event) {
            owner.adjustBookmarks(event);
        }
        
        TextEventHandler(ExecutionArrowDisplay owner) {
            this.owner = owner;
        }
    }

    /**
     * Listen for text view events and repaint if text view event would caused a
     * change to what is displayed.
     */
    private static class TextViewEventHandler extends MWTextViewAdapter {
        private ExecutionArrowDisplay owner = null;
        
        public void topLineChanged(MWTextViewEvent event) {
            owner.repaintAfterChange();
        }
        
        TextViewEventHandler(ExecutionArrowDisplay owner) {
            this.owner = owner;
        }
    }
    
    /**
     * Repaints the ExecutionArrowDisplay when the text view top or the line count changes
     */
    private void repaintAfterChange() {
        // Repaints only when the top line or line count differs from the recorded values;
        // repaint(5) asks AWT to repaint within 5 milliseconds.
        if (fText.getView().getTopLine() != fTopLine ||
                fText.getModel().getNumLines() != fLineCount) {
            repaint(5);
        }
    }

    /**
     * Fixed preferred width of 16 pixels; the height is left to the layout.
     */
    public Dimension getPreferredSize() {
        return new Dimension(16, 100);
    }
    
    /**
     * Skips the default background clear, because paint fills the whole area itself through the
     * offscreen buffer.
     */
    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Does nothing if any argument is null. On the first call it stores the Matlab reference and
     * registers four interests through dispatchers bound to the given display. Every call then
     * appends both observers to the shared lists, and later calls keep the first Matlab even if
     * another is passed.
     */
    private static void addExecutionArrowInterests(
         ExecutionArrowDisplay display,
         Matlab matlab, 
         CompletionObserver debugObserver, 
         CompletionObserver scopeObserver ) {

        CompletionObserver dispatchInterest;
        
        if (matlab == null || debugObserver == null || scopeObserver == null) {
            return;
        }
        
        if (sMatlab == null) {
            
            sMatlab = matlab;
            sInterestCookies = new Object[4];

            // Debug Interest: exit, continue and enter debug events
            //
            sDebugInterests = new Vector();
            // The dispatcher is an inner object of the first display, but it reads only the static
            // lists, so it serves every display.
            dispatchInterest = display. new DebugDispatch();
            // These three event ids are the ones handleDebugInterest maps to exit, go and stop, in
            // that order. Each cookie is kept for unregistering.
            sInterestCookies[0] = sMatlab.registerInterest(1,
                    268435456, dispatchInterest);
            sInterestCookies[1] = sMatlab.registerInterest(1,
                    134217728, dispatchInterest);
            sInterestCookies[2] = sMatlab.registerInterest(1,
                    67108864, dispatchInterest);

            // Scope Interest
            //
            sScopeInterests = new Vector();
            dispatchInterest = display. new ScopeDispatch();
            // Any scope notification reaches ScopeDispatch, which needs no event id to act.
            sInterestCookies[3] = sMatlab.registerInterest(
                        3, Integer.MIN_VALUE, dispatchInterest );
       }
       sDebugInterests.addElement(debugObserver);
       sScopeInterests.addElement(scopeObserver);
    }

    /**
     * Removes both observers. Once no debug observer remains, all four registrations are released
     * and the static state is reset, so the next display to register starts a fresh registration.
     */
    private static void removeExecutionArrowInterests(
        CompletionObserver debugObserver, CompletionObserver scopeObserver) {
        if (debugObserver == null || sDebugInterests == null || 
            scopeObserver == null || sScopeInterests == null ) {
            return;
        }
        sDebugInterests.removeElement(debugObserver);
        sScopeInterests.removeElement(scopeObserver);

        if (sDebugInterests.size() == 0) {
            sMatlab.unregisterInterest(sInterestCookies[0]);
            sMatlab.unregisterInterest(sInterestCookies[1]);
            sMatlab.unregisterInterest(sInterestCookies[2]);
            sMatlab.unregisterInterest(sInterestCookies[3]);
            sInterestCookies = null;
            sDebugInterests = null;
            sScopeInterests = null;
            sMatlab = null;
        }
    }

    /**
     * Registers before the peer is created; if the constructor already registered, fDebugCallback
     * is set and the call does nothing.
     */
    public void addNotify() {
        setupMatlabAndInterests();
        super.addNotify();
    }
    
    /**
     * Creates one debug and one scope callback for this display and adds them to the shared lists,
     * provided a Matlab is present and none are registered yet.
     */
    private void setupMatlabAndInterests() {
        if (fMatlab != null && fDebugCallback == null ) {
            fDebugCallback = new ArrowCallback(DEBUG_MESSAGE);
            fScopeCallback = new ArrowCallback(SCOPE_MESSAGE);
            addExecutionArrowInterests(this, fMatlab, fDebugCallback, fScopeCallback);
        }
    }
    
    /**
     * Drops this display's observers so a removed gutter receives no further debug or scope
     * events; addNotify can register it again.
     */
    public void removeNotify() {
        super.removeNotify();
        if (fDebugCallback != null) {
            removeExecutionArrowInterests( fDebugCallback, fScopeCallback );
            fDebugCallback = null;
            fScopeCallback = null;
        }
    }

    /**
     * An auto-color style takes Decorations color 0; otherwise the style's own color is used.
     */
    public void setBackgroundStyle(MWStyle style) {

        if (style.isAutoColor()) {
            setBackground(Decorations.getColor(0));
        } else {
            setBackground(style.getColor());
        }
    }

    /**
     * Centers the arrow horizontally in the gutter, e.g. a width of 16 gives x = (16 - 10) / 2 =
     * 3, at the pixel y the view reports for the line.
     */
    private void drawArrowAt(Graphics g, int line, int arrowType, int offset) {

        drawArrow(g, (offset - ARROW_WIDTH) / 2, fText.getView()
                .pixelYFromLine(line), arrowType);
    }

    /**
     * Shifts y up so the shape sits on the text line. With a font height of 14, a normal arrow
     * moves up (14 - 10) / 2 - 1 = 1 pixel and an after-line arrow moves up 14 / 2 - 4 = 3 pixels.
     */
    private void drawArrow(Graphics g, int x, int y, int arrowType) {

        int[] xPoly;
        int[] yPoly;

        if (arrowType == AFTER_ARROW) {
            y -= (fText.getModel().getFontHeight() / 2 - 4);
            xPoly = sArrow2X;
            yPoly = sArrow2Y;
        } else {
            y -= ((fText.getModel().getFontHeight() - ARROW_WIDTH) / 2 - 1);
            xPoly = sArrowX;
            yPoly = sArrowY;
        }

        // An x of 0 is moved to 1, keeping the shape one pixel off the gutter's left edge.
        if (x == 0) {
            x++;
        }

        // Offsets go into new arrays so the shared static templates are never changed.
        int[] xP = new int[xPoly.length];
        int[] yP = new int[yPoly.length];

        int i, n = xP.length;
        for (i = 0; i < n; i++) {
            xP[i] = xPoly[i] + x;
            yP[i] = yPoly[i] + y;
        }
        
        if (arrowType == OUT_ARROW) {
            g.setColor(Color.black);
            g.drawPolygon(xP, yP, xP.length);
        } else {
            g.setColor(Color.green);
            g.fillPolygon(xP, yP, xP.length);
            g.setColor(Color.black);
            g.drawPolygon(xP, yP, xP.length);
        }

    }
    
    /**
     * Draws a cyan rounded rectangle one pixel narrower than the gutter, three quarters as tall as
     * it is wide but no taller than a line, centered on the line. Example: width 16 and line
     * height 14 give w = 15, h = 12, and y moves down (14 - 12 + 1) / 2 = 1.
     */
    private void drawBookmarkAt(Graphics g, int line, int width) {

        int x = 0;
        int y = fText.getView().pixelYFromLine(line);
        int w = width - 1;
        int h = width*3 >>2;
        int lineHeight = fText.getModel().getFontHeight();

        if (h > lineHeight) h = lineHeight;
        y += (lineHeight - h + 1) / 2;

        g.setColor(Color.cyan);
        g.fillRoundRect(x, y, w, h, 6, 6);

        g.setColor(Color.black);
        g.drawRoundRect(x, y, w, h, 6, 6);
    }

    /**
     * Paints the background, then bookmarks, then the current arrow, then the stack arrows, so
     * arrows end up over bookmarks. Nothing is drawn when the offscreen buffer yields no graphics.
     */
    public synchronized void paint(Graphics g) {

        Graphics offscreen = fOffscreen.startRender(g);
        if (offscreen == null) {
            return;
        }

        int i;
        Rectangle r = getBounds();
        // Drawing uses the component's own coordinates, so only the size of the bounds is kept.
        r.y = 0;
        r.x = 0;

        offscreen.setFont(getFont());        
        offscreen.setColor(getBackground());
        offscreen.fillRect(r.x, r.y, r.width, r.height);

        // Draw bookmarks:
        if (fBookmarks != null) {
            for (i = 0; i < fBookmarks.size(); i++) {
                drawBookmarkAt(offscreen, ((Integer) fBookmarks.elementAt(i))
                        .intValue(), r.width);
            }
        }

        // -1 means there is no execution arrow to draw.
        if (fCurrentLine != -1) {
            if (fIsAfterLine) {
                drawArrowAt(offscreen, fCurrentLine, AFTER_ARROW, r.width);
            } else {
                drawArrowAt(offscreen, fCurrentLine, EXEC_ARROW, r.width);
            }
        }

        // Draw stack arrows:
        for (i = 0; i < fExecLines.size(); i++) {

            drawArrowAt(offscreen, ((Integer) fExecLines.elementAt(i))
                    .intValue(), OUT_ARROW, r.width);
        }
        fOffscreen.finishRender(g);
    }

    /**
     * Walks the sorted bookmarks from the highest down and stops at the first one below the
     * changed range. A deletion (type 8) removes bookmarks in [minLine, maxLine) and moves later
     * ones up by the count; any other type moves bookmarks at or after minLine down. Example:
     * deleting min 5, max 8 removes 6 and turns 10 into 7, while inserting min 5, max 7 turns 5
     * into 7.
     */
    private void adjustBookmarks(MWTextEvent event) {
        
        if (fBookmarks == null || fBookmarks.size() <= 0) {
            return;
        }

        int maxLine = event.getMaxLine();
        int minLine = event.getMinLine();
        int delta = maxLine - minLine;
        int eventType = event.getType();

        // event type 8: lines deleted
        if (eventType == 8) {
            delta = -delta;
        }

        int i, value;
        for (i = fBookmarks.size() - 1; i >= 0; i--) {
            value = ((Integer) fBookmarks.elementAt(i)).intValue();

            if (value < minLine) {
                return;
            }

            if (eventType == 8 && value >= minLine
                    && value < maxLine) {
                fBookmarks.removeElementAt(i);
            } else {
                fBookmarks.setElementAt(new Integer(value + delta), i);
            }
        }
    }

    /**
     * Empties the list but keeps the vector, and does not repaint.
     */
    void clearBookmarks() {

        if (fBookmarks != null) {
            fBookmarks.setSize(0);
        }
    }

    /**
     * Returns the largest bookmark below startLine, wrapping to the highest bookmark when there is
     * none, or -1 without bookmarks. With [3, 9], a start of 10 gives 9 and a start of 3 wraps to
     * 9.
     */
    int prevBookmark(int startLine) {

        int retValue = -1;
        int size = 0;
        int i;
        if (fBookmarks != null) {
            size = fBookmarks.size();
            if (size > 0) {
                for (i = size - 1; i >= 0; i--) {
                    retValue = ((Integer) fBookmarks.elementAt(i)).intValue();
                    if (startLine > retValue) {
                        return retValue;
                    }
                }
                retValue = ((Integer) fBookmarks.elementAt(size - 1))
                        .intValue();
            }
        }
        return retValue;
    }

    /**
     * Returns the smallest bookmark above startLine, wrapping to the lowest, or -1 without
     * bookmarks. With [3, 9], a start of 4 gives 9 and a start of 9 wraps to 3.
     */
    int nextBookmark(int startLine) {

        int retValue = -1;
        int size = 0;
        int i;
        if (fBookmarks != null) {
            size = fBookmarks.size();
            if (size > 0) {
                for (i = 0; i < size; i++) {
                    retValue = ((Integer) fBookmarks.elementAt(i)).intValue();
                    if (startLine < retValue) {
                        return retValue;
                    }
                }
                retValue = ((Integer) fBookmarks.elementAt(0)).intValue();
            }
        }
        return retValue;
    }

    /**
     * Removes startLine if it is present, otherwise inserts it at its sorted position, so the
     * ascending order is kept. With [3, 9], toggling 5 gives [3, 5, 9] and toggling 9 gives [3].
     * It then repaints.
     */
    void toggleBookmark(int startLine) {

        int i = 0;
        if (fBookmarks == null) {
            fBookmarks = new Vector();
        }

        int size = fBookmarks.size();
        if (size == 0) {
            fBookmarks.addElement(new Integer(startLine));
        } else {
            for (i = 0; i < size; i++) {
                int value = ((Integer) fBookmarks.elementAt(i)).intValue();
                if (startLine > value) {
                    continue;
                } else if (value == startLine) {
                    fBookmarks.removeElementAt(i);
                } else {
                    fBookmarks.insertElementAt(new Integer(startLine), i);
                }
                break;
            }
            // The loop breaks before reaching size unless every bookmark is below startLine, in
            // which case the new line goes at the end.
            if (i == size) {
                fBookmarks.addElement(new Integer(startLine));
            }
        }
        repaint(5);
    }

    private void interestDebugStop(MWMessage msg) {
        if (msg == null || fFile == null) {
            return;
        }
        boolean requestRepaint = true;
        String s = (String) msg.findData("string", String.class);
        Integer ln = (Integer) msg.findData("lineno", Integer.class);
        String pathname = MFilePathUtil.mFileToJavaPath(s);

        // platform 2 compares paths case-sensitively
        if ((PlatformInfo.getPlatform() == 2 && pathname
                .equals(fFile.getPath()))
                || (PlatformInfo.getPlatform() != 2 && 
                          pathname.equalsIgnoreCase(fFile.getPath()))) {

            fCurrentLine = ln.intValue();
            if (fCurrentLine < 0) {
                fCurrentLine = -fCurrentLine;
                fIsAfterLine = true;
            } else {
                fIsAfterLine = false;
            }
            if (fCurrentLine != NO_LINE) {
                int y;
                Rectangle r = getBounds();
                r.y = 0;
                r.x = 0;
                
                y = fText.getView().pixelYFromLine(fCurrentLine);
                // A pixel y outside 0 to the gutter height means the line is not visible, so the
                // view scrolls fCurrentLine - 1 to 50 percent and this method requests no repaint
                // of its own.
                if (y < 0 || y > r.height) {
                    fText.getView().scrollLineToPercent(fCurrentLine-1, 50);
                    requestRepaint = false;
                }
            }
        } else {
           fCurrentLine = -1;
        }
        if (requestRepaint) {
            repaint(5);
        }
    }

    /**
     * Continuing execution clears only the current arrow; the stack arrows stay.
     */
    private void interestDebugGo() {

        fCurrentLine = -1;
        repaint(5);
    }

    /**
     * Leaving debugging clears both the current arrow and the stack arrows.
     */
    private void interestDebugExit() {

        fCurrentLine = -1;
        fExecLines.removeAllElements();
        repaint(5);
    }

    /**
     * Messages without an eventid are ignored. The last two ids both lead to interestDebugStop.
     */
    private void handleDebugInterest(Object userdata) {
        
        MWMessage msg = (MWMessage) userdata;
        Integer i = (Integer) msg.findData("eventid", Integer.class);
       
        if (i == null) {
            return;
        } 
        int n = i.intValue();
        if (n == 134217728) {
            interestDebugGo();
        } else if (n == 268435456) {
            interestDebugExit();
        } else if (n == 67108864) {
            interestDebugStop(msg);
        } else if (n == 33554432) {
            interestDebugStop(msg);
        }
    }

    /**
     * Switching files clears the current arrow but leaves the stack arrows and bookmarks
     * untouched.
     */
    void setFile(File file) {

        fFile = file;
        fCurrentLine = -1;
        repaint(5);
    }

    /**
     * Sets the arrow line directly, without changing fIsAfterLine.
     */
    void setFile(File file, int line) {

        fFile = file;
        fCurrentLine = line;
        repaint(5);
    }

    /**
     * The reply to dbstack reaches stackReply through a STACK_MESSAGE callback.
     */
    private void initDisplay() {
        if (fMatlab != null) {
            fMatlab.eval("dbstack", new ArrowCallback(STACK_MESSAGE), 512);
        }
    }

    /*
    * Look at the platform this is running on and return the 
    * pathname component separator character used on that platform.
    */
    private char getPathnameSeparator() {
        
        char separatorChar;

        // Platform 1 uses a backslash, platform 0 a colon, and platform 2 and all others a slash.
        if ( PlatformInfo.getPlatform() == 1) {
            separatorChar = '\\';
        } else if ( PlatformInfo.getPlatform() == 2 ) {
            separatorChar = '/';
        } else if ( PlatformInfo.getPlatform() == 0 ) {
            separatorChar = ':';
        } else {
            separatorChar = '/';
        }           
        
        return separatorChar;
    }

    private void stackReply(String str, int status) {
        if (str == null || str.length() < 5 || fFile == null 
                || Matlab.getInputRequester(status) != 1) {
            return;
        }

        String in1 = " at line ";
        String in2 = " after line ";

        char[] numAry = new char[256];
        String line;
        int len = 0;
        int in = 0;
        char chr;
        boolean isExecLine;
        boolean isAfter;

        // Stale frames from an earlier reply are dropped before parsing.
        fExecLines.removeAllElements();

        getPathnameSeparator();

        // The full pathname is used so the file can match the paths dbstack prints.
        String objPath = EditorDocument.getFullPathname( fFile.getPath() );
        if ( PlatformInfo.getPlatform() != 2 ) {
            objPath = objPath.toLowerCase();
        }

        int i = 0;
        while (i < str.length()) {
            chr = str.charAt(i);
            isExecLine = (chr == '>');

            int eol = i;
            // eol bounds the current line, so a marker found further on does not count for this
            // line.
            while (eol < str.length() && str.charAt(eol) != '\r' && str.charAt(eol) != '\n') {
                eol++;
            }

            // If " at line " is not on this line, " after line " is tried instead. A line with
            // neither marker is skipped by moving i to its end.
            if ((len = str.indexOf(in1, i)) == -1 || len >= eol) {
                isAfter = true;
                int atLater = len;
                // Parsing stops once neither marker appears anywhere in the rest of the reply.
                if ((len = str.indexOf(in2, i)) == -1 && atLater == -1) {
                    break;
                }
                if (len == -1 || len >= eol) {
                    len = -1;
                    i = eol;
                } else if (isExecLine) {
                    fIsAfterLine = true;
                }
            } else {
                isAfter = false;
                if (isExecLine) {
                    fIsAfterLine = false;
                }
            }

            if (len != -1) {
                line = str.substring(i, len);
                if ( PlatformInfo.getPlatform() != 2 ) {
                    line = line.toLowerCase();
                }
                if ( line.indexOf( objPath ) != -1 ) {
                    if (isAfter) {
                        len += in2.length();
                    } else {
                        len += in1.length();
                    }

                    in = 0;
                    // Collects the digits right after the marker to form the line number.
                    while (len < str.length() && Character.isDigit(chr = (char) str.charAt(len))) {
                        numAry[in++] = chr;
                        len++;
                    }
            
                    int value = new Integer(new String(numAry, 0, in)).intValue();
                    // The '>' line sets the current arrow; every other matching line becomes an
                    // outline stack arrow.
                    if (isExecLine) {
                        fCurrentLine = value;
                    } else {
                        fExecLines.addElement(new Integer(value));
                    }
                }

                /*
                 * scan the rest of the line
                 */
                while (i < str.length() && (chr = str.charAt(i)) != '\r'
                        && chr != '\n') {
                    i++;
                }

            }

            /*
             * skip the line break characters before the next line
             */
            while (i < str.length() && ((chr = str.charAt(i)) == '\r' 
                     || chr == '\n')) {
                i++;
            }
        }

        // One repaint after the whole reply is parsed.
        repaint(5);
    }

    /**
     * A scope change clears the arrow and asks for the stack again, so both the arrow and the
     * stack arrows are rebuilt from the new reply.
     */
    private void handleScopeInterest() {
        fCurrentLine = -1;
        initDisplay();
    }

    /**
     * The ArrowCallback class takes a reply from the Matlab callback 
     * and distributes it to the correct ExecutionArrowDisplay object.
     */
    class ArrowCallback implements CompletionObserver {
          /**
           * One of DEBUG_MESSAGE, SCOPE_MESSAGE or STACK_MESSAGE, set once in the constructor.
           */
          int fReplyType;
    
          public ArrowCallback(int type) {
              fReplyType = type;
          }
          
          /**
           * For stack replies, info is the dbstack text and queryStatus is passed on as the status
           * that stackReply checks.
           */
          public void completed(int queryStatus, Object info) {
              if (fReplyType == DEBUG_MESSAGE) {
                  handleDebugInterest(info);
              } else if (fReplyType == SCOPE_MESSAGE) {
                  handleScopeInterest();
              } else if (fReplyType == STACK_MESSAGE) {
                  stackReply((String) info, queryStatus);
              }
          }
    }
    
    /**
     * DebugDispatch is listening to debug events from an associated
     * Matlab instance.  It notifies all of the ArrowCallback objects 
     * listening for debug events, that a debug event has happened.
     */
    class DebugDispatch implements CompletionObserver {
        /**
         * Every registered display's callback gets each debug event, and each one filters by its
         * own file.
         */
        public void completed(int queryStatus, Object info) {
            for (int i = 0; i < sDebugInterests.size(); i++ ) {
                ((CompletionObserver)sDebugInterests.elementAt(i)).completed(queryStatus, info);
            }
        }
    }

    /**
     * ScopeDispatch is listening to scope events from an associated
     * Matlab instance.  It notifies all of the ArrowCallback objects 
     * listening for scope events, that a scope event has happened.
     */
    class ScopeDispatch implements CompletionObserver {
        public void completed(int queryStatus, Object info) {
            // Each display then re-queries dbstack on its own.
            for (int i = 0; i < sScopeInterests.size(); i++ ) {
                ((CompletionObserver)sScopeInterests.elementAt(i)).completed(queryStatus, info);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////
    // Constructor
    // ///////////////////////////////////////////////////////////////////
    
    ExecutionArrowDisplay(MWTextComponent text, Matlab matlab) {
        GutterClicker clicker;

        fText = text;
        fMatlab = matlab;

        // -1 and 0 differ from any real top line or line count the view reports.
        fTopLine = -1;
        fLineCount = 0;
        fCurrentLine = -1;
        fIsAfterLine = false;

        fExecLines = new Vector();

        fOffscreen = new Offscreen(this);
        fText.getModel().addTextListener(new TextEventHandler(this));
        fText.getView().addTextViewListener(new TextViewEventHandler(this));
        
        // Registers now if a Matlab was given; a later addNotify then finds the callbacks set and
        // skips registration.
        setupMatlabAndInterests();

        // Queries the current stack so a display created during debugging shows arrows without
        // waiting for the next event.
        initDisplay();

        // One clicker serves as both the mouse and the mouse-motion listener.
        clicker = new GutterClicker(this);
        addMouseListener(clicker);
        addMouseMotionListener(clicker);        
    }

    
    /**
     * Turns gutter presses, drags and releases into line-based selection drags in the text view,
     * using the start offset of the line under the pointer.
     */
    private static class GutterClicker extends MouseAdapter implements MouseMotionListener {
         
        private ExecutionArrowDisplay owner = null;

        /*
         * Mouse events are handled in the gutter component, but the real work
         * is done by the text view.
         */
        public void mousePressed(MouseEvent e) {
            // On Unix the middle button pastes instead of starting a selection, and drags with
            // that button do nothing.
            if (PlatformInfo.isUnix() && (e.getModifiers() & InputEvent.BUTTON2_MASK) != 0) {
                owner.fText.getView().paste();
            } else {
                // startDrag receives the line start offset, the constant 3 and whether shift is
                // held.
                owner.fText.getView().startDrag(lineStartFromEvent(e), 3, e.isShiftDown());
            }
        }
        
        public void mouseDragged(MouseEvent e) {
            if (PlatformInfo.isUnix() && (e.getModifiers() & InputEvent.BUTTON2_MASK) != 0) {
            } else {
                owner.fText.getView().continueDrag(lineStartFromEvent(e));
            }
        }
        
        public void mouseReleased(MouseEvent e) {
            // Ends the drag and returns focus to the text view.
            owner.fText.getView().finishDrag(lineStartFromEvent(e));
            owner.fText.getView().requestFocus();
            
            // On Unix, releasing the button also copies the new selection.
            if (PlatformInfo.isUnix()) {
                owner.fText.getView().copy();
            }
        }
        
        public void mouseMoved(MouseEvent e) { }
        
        /**
         * Helper method to get a text offset from the current input event
         */
        private int lineStartFromEvent(MouseEvent e) {
            int cursorLine = Math.max(Math.min(owner.fText.getView().lineFromPixelY(e.getPoint().y), 
                    owner.fText.getModel().getNumLines() - 1), 0);
            return owner.fText.getModel().getLineStart(cursorLine);
        }
        
        GutterClicker(ExecutionArrowDisplay owner) {
            this.owner = owner;
        }
        
    }
    
    
}
