/*
 * Draws a narrow margin beside an MWTextComponent that shows a breakpoint dot or an
 * executable-line mark for each visible row of an M-file. Clicks in the margin become dbstop,
 * dbclear or dbcont commands sent through a Matlab object. The local list fBreakList holds
 * zero-based line numbers. It is filled from an mdbstatus reply when setFile runs, then kept in
 * step by breakpoint added, deleted and cleared events. One static dispatcher, shared by every
 * display, fans those events out to each registered callback. Text edits shift or drop entries
 * through the model listener, and listenToMatlab(false) lets the margin edit the list locally
 * until listening resumes and the list is resent.
 */
package com.mathworks.ide.editor;

import com.mathworks.ide.widgets.MFilePathUtil;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWCanvas;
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
import com.mathworks.util.StringUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.Vector;

class BreakpointDisplay extends MWCanvas {
    /**
     * Null means no file is shown; executableLineAt then returns false and incoming add or delete
     * events are ignored.
     */
    private File fFile;
    /**
     * Full path from EditorDocument.getFullPathname; it goes into every dbstop, dbclear and
     * mdbstatus command string.
     */
    private String fAbsoluteFilename;
    private MWTextComponent fText;
    /**
     * Snapshot taken by paint; repaintAfterChange compares the view against it and fLineCount to
     * skip needless repaints, and the initial -1 makes the first comparison differ.
     */
    private int fTopLine;
    private int fLineCount;
    private Offscreen fOffscreen;
 
    /**
     * Diameter in pixels of a breakpoint dot; the preferred margin width is twice this.
     */
    private static final int BREAKPOINT_WIDTH = 8;
 
    /**
     * Integer entries holding zero-based line numbers; the one-based line numbers in MATLAB
     * commands and replies are one greater.
     */
    private Vector fBreakList;
    private BreakpointMouser fMouser;
    /**
     * Line pressed by BreakpointMouser and awaiting release, or -1 when no press is pending.
     */
    private int fClickLine;
 
    //------------------------- User command support
    private Matlab fMatlab;
 
    /**
     * Observer this display registers with the shared dispatcher; non-null means it is registered,
     * which keeps setupMatlabAndInterests from adding it twice.
     */
    private BreakpointCallback fInterestCallback;
    /**
     * Reply-type codes given to BreakpointCallback; each one picks a branch of completed.
     */
    private static final int INTEREST_MESSAGE = 5;
    private static final int BREAKPOINTS_REPLY = 1;
    private static final int ERROR_BKPTS_REPLY = 2;
    private static final int BREAKPOINTS_RESET = 7;
    /**
     * When false, margin clicks change only fBreakList and handleInterest drops every incoming
     * event.
     */
    private boolean fListeningToMatlab = true;

    /**
     * Statics shared by all displays; sInterestCookies keeps the three registration tokens for
     * added, cleared and deleted events so they can be unregistered together.
     */
    private static Matlab sMatlab;
    private static Vector sInterests;
    private static Object[] sInterestCookies;

    /**
     * One observer class serves three kinds of reply; fReplyType, fixed at construction, decides
     * which handler completed calls.
     */
    class BreakpointCallback implements CompletionObserver {
        int fReplyType;

        public BreakpointCallback(int i) {
            fReplyType = i;
        }

        public void completed(final int i, final Object o) {
            if (fReplyType == INTEREST_MESSAGE)
                handleInterest(o);
            else if (fReplyType == BREAKPOINTS_REPLY) 
                initBreakpoints((String)o);
            else if (fReplyType == BREAKPOINTS_RESET) {
                // The dbclear of listenToMatlab is done. Only when the status is 0 is the list
                // sent again, cleared and listening resumed, so fBreakList is rebuilt from the add
                // events handled after this point. Any other status leaves listening off.
                if (Matlab.getExecutionStatus(i) == 0)
                    resetBreakpoints();
            }
        }
    }

    /**
     * Forwards each breakpoint event to every observer in sInterests, in the order they were
     * added; it reads only static state, so any display can create it.
     */
    class BreakpointDispatch implements CompletionObserver {
        public void completed(final int i, final Object o) {
            for (int j = 0; j < sInterests.size(); ++j) {
                CompletionObserver c = 
                    (CompletionObserver)sInterests.elementAt(j);

                c.completed(i, o);
            }
        }
    }

    /**
     * Only the first call registers the three MATLAB interests and creates the shared state; later
     * calls just append their observer. A null Matlab or observer is ignored.
     */
    private static void addBreakpointInterests(BreakpointDisplay bd, 
        Matlab matlab, CompletionObserver co) {
        if (matlab == null || co == null)
            return;

        if (sMatlab == null) {
            sMatlab = matlab;
            sInterests = new Vector();
            sInterestCookies = new Object[3];

            // BreakpointDispatch is a non-static inner class, so an enclosing instance is needed
            // to construct it.
            BreakpointDispatch bdp = bd.new BreakpointDispatch();

            sInterestCookies[0] = sMatlab.registerInterest(
                1,
                EVENT_ID_BPTS_ADDED,
                bdp);
            sInterestCookies[1] = sMatlab.registerInterest(
                1,
                EVENT_ID_BPTS_CLEARED,
                bdp);
            sInterestCookies[2] = sMatlab.registerInterest(
                1,
                EVENT_ID_BPTS_DELETED,
                bdp);
        }

        sInterests.addElement(co);
    }

    /**
     * When the last observer leaves, all three interests are unregistered and the statics reset,
     * so the next add registers afresh.
     */
    private static void removeBreakpointInterests(CompletionObserver co) {
        if (co == null || sInterests == null)
            return;

        sInterests.removeElement(co);

        if (sInterests.size() == 0) {
            sMatlab.unregisterInterest(sInterestCookies[0]);
            sMatlab.unregisterInterest(sInterestCookies[1]);
            sMatlab.unregisterInterest(sInterestCookies[2]);

            sInterestCookies = null;
            sInterests       = null;
            sMatlab          = null;
        }
    }

    /**
     * Registers for events when the component gets its peer; removeNotify undoes this, so a
     * display that is removed and re-added registers again.
     */
    public void addNotify() {
        setupMatlabAndInterests();

        super.addNotify();
    }

    private void setupMatlabAndInterests() {
        if (fMatlab != null && fInterestCallback == null) {
            fInterestCallback = new BreakpointCallback(INTEREST_MESSAGE);

            addBreakpointInterests(this, fMatlab, fInterestCallback);
        }
    }

    /**
     * Unregisters and nulls the callback so a later addNotify can register a new one.
     */
    public void removeNotify() {
        super.removeNotify();

        if (fInterestCallback != null) {
            removeBreakpointInterests(fInterestCallback);

            fInterestCallback = null;
        }
    }

    //------------------------- Painting code
    protected int lineNoToY(int line) {
        return (line - fText.getView().getTopLine()) *
            fText.getModel().getFontHeight();
    }
 
    private int pointToLineNo(Point p) {
        Rectangle bounds = getBounds();
 
        if (p.x < 0 || p.x >= bounds.width)
            return -1;
 
        int line = (p.y /  fText.getModel().getFontHeight()) +
            fText.getView().getTopLine();
 
        if (line >=  fText.getModel().getNumLines())
            return -1;
 
        return line;
    }
 
    /**
     * Clears one row inset by a pixel on each side, removing any earlier mark while leaving the
     * drawn border alone.
     */
    private void eraseBlockAt(Graphics g, int lineNo) {
        Rectangle bounds = getBounds();

        bounds.x = 1;
        bounds.y = lineNoToY(lineNo) + 1;
        bounds.width -= 2;
        bounds.height =  fText.getModel().getFontHeight() - 2;

        g.clearRect(bounds.x, bounds.y, bounds.width, bounds.height);
    }
 
    /**
     * Draws the pressed-state mark, a half-height oval, straight to the screen rather than the
     * offscreen buffer, so the next paint replaces it; dispose frees the context that getGraphics
     * created.
     */
    private void drawIntermediateBreakpointAt(int lineNo) {
        Graphics g = getGraphics();
 
        // Get the bounds of the box
        Rectangle bounds = getBounds();
 
        // Erase the mark that might be already here
        eraseBlockAt(g, lineNo);
 
        // With a 16-pixel margin, x = (16 - 8 - 2) / 2 = 3; with 14-pixel rows, y is offset (14 -
        // 4) / 2 = 5 to centre the 4-pixel-high oval.
        int x = (bounds.width       - BREAKPOINT_WIDTH - 2) / 2;
        int y = lineNoToY(lineNo) + ( fText.getModel().getFontHeight() - BREAKPOINT_WIDTH / 2) / 2;
 
        g.setColor(Color.red);
        g.fillOval(x, y , BREAKPOINT_WIDTH, BREAKPOINT_WIDTH / 2);
 
        g.setColor(Color.black);
        g.drawOval(x, y , BREAKPOINT_WIDTH, BREAKPOINT_WIDTH / 2);
        g.dispose();
    }
 
    /**
     * Redraws a line's full breakpoint dot on screen, used while a drag moves away from the
     * pressed line.
     */
    private void drawBreakpointAt(int lineNo) {
        Graphics g = getGraphics();
 
        // Get the bounds of the box
        Rectangle bounds = getBounds();
 
        // Erase the mark that might be already here
        eraseBlockAt(g, lineNo);
 
        drawBreakpoint(g, (bounds.width - BREAKPOINT_WIDTH) / 2,
            lineNoToY(lineNo));
        g.dispose();
    }
 
    private void drawBreakpoint(Graphics g, int x, int y) {
        // Centres the dot vertically in the row: with 14-pixel rows, (14 - 8) / 2 = 3 pixels down.
        // The x shift moves it one pixel left.
        y += ( fText.getModel().getFontHeight() - BREAKPOINT_WIDTH) / 2;
        x--;
 
        // Draw the breakpoint
        g.setColor(Color.red);
        g.fillOval(x, y, BREAKPOINT_WIDTH, BREAKPOINT_WIDTH);
 
        // Draw an outline
        g.setColor(Color.black);
        g.drawOval(x, y, BREAKPOINT_WIDTH, BREAKPOINT_WIDTH);
    }
 
    /**
     * Redraws the executable mark on screen for a line that has no breakpoint, used while
     * dragging.
     */
    private void drawExecutableMarkAt(int lineNo) {
        Graphics g = getGraphics();
 
        // Get the bounds of the box
        Rectangle bounds = getBounds();
 
        // Erase the mark that might be already here
        eraseBlockAt(g, lineNo);
 
        drawExecutableMark(g, (bounds.width - BREAKPOINT_WIDTH) / 2,
            lineNoToY(lineNo));
        g.dispose();
    }
 
    private void drawExecutableMark(Graphics g, int x, int y) {
        // Places a 5-pixel horizontal dash (BREAKPOINT_WIDTH - 3) at half the font baseline plus
        // one below the row top.
        y += ( fText.getModel().getFontBaseline() / 2 + 1);
 
        // Draw  line
        g.setColor(Color.black);
        g.drawLine(x, y, x + (BREAKPOINT_WIDTH - 3), y);
    }

   //  Returns true if the given line starts with "function".

   private boolean isFunctionLine(int line) {
      String functionString = new String("function");

      // If this is a function line, then don't paint anything
      if (line < fText.getModel().getNumLines())
      {
	 int pos = fText.getModel().getLineStart(line);

	 if (fText.getModel().getLineLengthNoEOL(line) > functionString.length()) {
	    if (fText.getModel().getText(pos, pos + functionString.length()).equals(functionString))
	       return true;
	 }
      }
      return false;
   }

   //  Function which returns true if there is a breakpoint on the given line
   public boolean breakpointAt(int line) {
       // indexOf compares Integer values with equals, so a freshly boxed line number finds a
       // stored entry.
       if (fBreakList.indexOf(new Integer(line)) == -1)
	   return false;
       else
	   return true;
   }

   //  Function which returns true if a breakpoint can be set on the given line
   
   protected boolean executableLineAt(int line) {
       if (fFile == null) { 
	  return false;
       }

      // if this is a function line, then return false
      if (isFunctionLine(line))
	 return false;

      MWTextModel txtModel = fText.getModel();

      // skip whitespace
      int pos = txtModel.getLineStart(line);
      int epos= pos + txtModel.getLineLengthNoEOL(line);

      boolean returnValue = false;

      while ((pos < epos) && Character.isWhitespace(txtModel.charAt(pos)))
	 pos++;

      // check for blank lines and comments
      if ((pos < epos) && txtModel.charAt(pos) != '%') {

	 // We are not in a comment or blank line
	 // check for top line
	 int linenum = line;
	 int trynum;

	 if (linenum == 0)
	    returnValue = true;

	 while (linenum > 0) {
	    --linenum;

	    trynum = txtModel.getLineStart(linenum);
	    // Index of the last character of the earlier line; for an empty line it lands one before
	    // the line start.
	    epos = trynum + txtModel.getLineLengthNoEOL(linenum) - 1;
	    while ((epos >= trynum) && Character.isWhitespace(txtModel.charAt(epos)))
	       --epos;
	    // At least three characters remain, so epos - 2 is still inside the line and the "..."
	    // test is in range.
	    if (epos > trynum + 1)
	       {
		  if ((txtModel.charAt(epos) != '.') || (txtModel.charAt(epos-1) != '.')
		      || (txtModel.charAt(epos-2) != '.'))
		     returnValue = true;
		  linenum = 0;
	       }
            else if (epos >= trynum) {
	       returnValue = true;
	       linenum = 0;
	    }
            else if (epos == -1) {
	       returnValue = true;
	       linenum = 0;
	    }
	 }
      }
      return returnValue;
   }

   //  Function to paint any breakpoints.
 
    public synchronized void paint(Graphics graphics) {
        Graphics g = fOffscreen.startRender(graphics);
 
        if (g == null)
            return;
 
        // Get the bounds of the box
        Rectangle bounds = getBounds();
 
        bounds.y = 0;
        bounds.x = 0;
 
        g.setFont(getFont());
        // Clear the area
        g.setColor(Decorations.getColor(1));
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
 
        g.setColor(Color.black);
 
        int rowHeight =  fText.getModel().getFontHeight();
        int baseline =  rowHeight - fText.getModel().getFontBaseline();
 
        fTopLine            = fText.getView().getTopLine();
        fLineCount          = fText.getModel().getNumLines();
 
        int line = fTopLine;
        int lastLine = fLineCount;

	Dimension sSize;
	sSize = fText.getView().getSize();
	// Rows are counted over the smaller of the text view and margin heights, so the margin never
	// draws past either one.
	sSize.height = Math.min(sSize.height, bounds.height);

	// a partly shown last row counts if at least 7/10 of it is visible
	int numVisibleRows = (sSize.height + rowHeight * 3/10 ) / rowHeight;

	// With a 100-pixel height and 14-pixel rows, (100 + 4) / 14 gives 7 rows: seven full rows use
	// 98 pixels and the 2-pixel remnant is too small to count.
	if (lastLine > line + numVisibleRows)
	    lastLine = line + numVisibleRows;

        // Starting from the view's own pixel position for the top line keeps the marks aligned
        // with the text rows.
        int y = fText.getView().pixelYFromLine(line);

        while (line < lastLine) {
            int x = (bounds.width - BREAKPOINT_WIDTH) / 2;
 
            // Draw the breakpoints or executable marks
            if (breakpointAt(line)) {
                drawBreakpoint(g, x, y);
            } else if (executableLineAt(line)) {
                drawExecutableMark(g, x, y);
            }
 
            y += rowHeight;
            line++;
        }
 
        // Draw the boundry in white and black to emulate the look
        // of the list box + scrolllist
        g.setColor(Color.white);
        g.drawLine(0, 0, 0, bounds.height - 1);     // Left
        g.drawLine(1, 0, bounds.width - 1, 0);      // Top
 
        g.setColor(Color.darkGray);
        g.drawLine(0, bounds.height - 1, bounds.width - 1,
            bounds.height - 1); // Bottom
        g.drawLine(bounds.width - 1, 0, bounds.width - 1, bounds.height - 2);
 
        fOffscreen.finishRender(graphics);
    }
 
    /**
     * Returns null when no file is set; otherwise the full path passed through
     * StringUtils.quoteSingleQuotes, because every caller places it inside single quotes in a
     * command string.
     */
    private String gimmeDebugFileName() {
        String seperator = System.getProperty("file.separator");
        String debugFileName = fAbsoluteFilename;
        if (debugFileName == null)
            return null;
        return StringUtils.quoteSingleQuotes(debugFileName);
    }
 
    //  These are the methods which allow the breakpoints in the marks
    //  window in the editor to be communicated to Matlab.
 
    public void goUntil(int lineNo) {
        String command, fileName;
 
        if (fMatlab == null)
            return;
 
        fileName = gimmeDebugFileName();
        boolean breakpointExists = breakpointAt(lineNo - 1);
 
        if (!breakpointExists) {
            command = "dbstop  '" + fileName + "' " + lineNo;
            fMatlab.evalConsoleOutput(command);
        }
 
        fMatlab.eval("dbcont", null, 1024);
 
        if (!breakpointExists) {
            command = "dbclear '" + fileName + "' " + " " + lineNo;
            fMatlab.evalConsoleOutput(command);
        }
    }

    /**
     * Each message carries a file name and a one-based line number. Only messages whose path,
     * after mFileToJavaPath, matches this display's file are stored, as zero-based entries: lineno
     * 12 is stored as 11. When the platform id is 2 the path match is case-sensitive; otherwise it
     * ignores case.
     */
    private void interestAddBreakpoints(MWMessage[] mwm) {
        if (mwm == null || fFile == null)
            return;

        int outerLoop = mwm.length;

        for(int i = 0; i < outerLoop; i++) {
	    String filename = (String)
		mwm[i].findData("string", String.class);
	    Integer lineNum = (Integer)
		mwm[i].findData("lineno", Integer.class);

	    if (filename == null || lineNum == null)
		continue;

	    filename = MFilePathUtil.mFileToJavaPath(filename);
           
	    if ((PlatformInfo.getPlatform() == 2 && 
		filename.equals(fFile.getPath())) ||
		(PlatformInfo.getPlatform() != 2 && 
		filename.equalsIgnoreCase(fFile.getPath()))) {

                fBreakList.addElement(new Integer(lineNum.intValue() - 1));
            }
        }

        // A single repaint follows the whole batch, even when no message matched.
        repaint(5); // 5 ms
    }

    /**
     * Mirror of the add handler; removeElement drops only the first entry equal to the adjusted
     * line.
     */
    private void interestDeleteBreakpoints(MWMessage[] mwm) {
        if (mwm == null || fFile == null)
            return;

        int outerLoop = mwm.length;

        for(int i = 0; i < outerLoop; i++) {
	    String filename = (String)
		mwm[i].findData("string", String.class);
	    Integer lineNum = (Integer)
		mwm[i].findData("lineno", Integer.class);

	    if (filename == null || lineNum == null)
		continue;

	    filename = MFilePathUtil.mFileToJavaPath(filename);

	    if ((PlatformInfo.getPlatform() == 2 && 
		filename.equals(fFile.getPath())) ||
		(PlatformInfo.getPlatform() != 2 && 
		filename.equalsIgnoreCase(fFile.getPath()))) {

                fBreakList.removeElement(new Integer(lineNum.intValue() - 1));
            }
        }

        repaint(5); // 5 ms
    }

    /**
     * Empties the whole list without checking any file name.
     */
    private void interestClearAllBreakpoints() {
        fBreakList.removeAllElements();
        repaint(5); // 5 ms
    }

    /**
     * Values compared with the message's "eventid" field; the same values are used when
     * registering with MATLAB.
     */
    private static final int EVENT_ID_BPTS_ADDED = 0x80000000;
    private static final int EVENT_ID_BPTS_DELETED = 0x20000000;
    private static final int EVENT_ID_BPTS_CLEARED = 0x40000000;

    /**
     * Events are dropped while not listening, so local edits made meanwhile are kept. The message
     * is assumed to carry an "eventid" field.
     */
    private void handleInterest(final Object o) {
        if (fListeningToMatlab) {
	    MWMessage mwm = (MWMessage) o;
	    Integer integer = (Integer)
		mwm.findData("eventid", Integer.class);

	    int eventID = integer.intValue();
           
	    if (eventID == EVENT_ID_BPTS_CLEARED) 
		interestClearAllBreakpoints();
	    else if (eventID == EVENT_ID_BPTS_ADDED) {
		MWMessage[] res = (MWMessage[])
		    mwm.findData("result", Object.class);
		interestAddBreakpoints(res);
	    }
	    else if (eventID == EVENT_ID_BPTS_DELETED) {
		MWMessage[] res = (MWMessage[]) 
		    mwm.findData("result", Object.class);
		interestDeleteBreakpoints(res);
            }
		  
        }
    }

    /**
     * Sends the local list to MATLAB. It works on a clone because fBreakList is rebuilt from the
     * add events of these dbstop commands.
     */
    private synchronized void resetBreakpoints() {
        Vector tempVector = (Vector) fBreakList.clone();
        fBreakList.removeAllElements();
        // Listening is switched on before the dbstop commands go out, so their add events rebuild
        // fBreakList; in the opposite order those events would be dropped and the list would stay
        // empty.
        fListeningToMatlab = true;
        for (int index = 0; index < tempVector.size(); index++)
            setBreakpoint(((Integer) tempVector.elementAt(index)).intValue(), null);
    }
 
    /**
     * false only stops listening. true while stopped clears this file's breakpoints in MATLAB, and
     * the BREAKPOINTS_RESET callback then resends the local list; true while already listening
     * does nothing.
     */
    synchronized void listenToMatlab(boolean listen) {
        if (!listen)
            fListeningToMatlab = false;

        // While listening, margin and engine agree already: a save first marks the file clean
        // (fileDirtied), then tells it saved (fileSaved).
        if (listen && !fListeningToMatlab) {
            if (gimmeDebugFileName() != null)
                fMatlab.eval("dbclear all '" + gimmeDebugFileName() + "' ", 
                             new BreakpointCallback(BREAKPOINTS_RESET), 
                             512);
            else
                resetBreakpoints();
        }
    }
 
    /**
     * line is zero-based and sent one-based. While listening, the local list is not touched here;
     * the entry goes when MATLAB's delete event arrives.
     */
    public void clearBreakpoint(int line) {
        if (fMatlab == null)
            return;
 
        if (!fListeningToMatlab) {
            fBreakList.removeElement(new Integer(line));
            repaint(5); // 5 ms
            return;
        }
 
        fMatlab.evalConsoleOutput("dbclear '" + gimmeDebugFileName() + "' " +
              (line + 1));
    }

    /**
     * Sends dbstop for a zero-based line as a one-based line number; callback may be null.
     */
    private void setBreakpoint(int line, CompletionObserver callback) {
        fMatlab.evalConsoleOutput("dbstop '" + gimmeDebugFileName() + "' " +
            (line + 1), callback);
    }

    /**
     * While not listening, only lines that pass executableLineAt are added locally. While
     * listening, there is no local check; the list changes only through the add event that
     * follows.
     */
    public void setBreakpoint(int line) {
        if (fMatlab == null)
            return;
 
        if (!fListeningToMatlab) {
            if (executableLineAt(line)) {
                fBreakList.addElement(new Integer(line));  // add breakpoint
                repaint(5); // 5 ms
            }
 
            return;
        }
 
        setBreakpoint(line, null);
    }

    /**
     * The command names no file, so it reaches breakpoints in every file, and the resulting
     * cleared event empties the list of every listening display.
     */
    public void clearAllBreakpoints() {
        if (!fListeningToMatlab) {
             fBreakList.removeAllElements();
             repaint(5); // 5 ms
             return;
        }
 
        if (fMatlab == null)
            return;
 
        fMatlab.evalConsoleOutput("dbclear all " );
    }
 
    /**
     * A null reply counts as an error, and so does one longer than three characters that starts
     * with "???". For example, "??? Undefined" is an error, but "???" alone is not.
     */
    private boolean isErrorReply(String reply) {
        if (reply != null) {
            if (reply.length() > 3)
                if (reply.indexOf("???") == 0)
                    return true;
            return false;
        } else {
            return true;
        }
    }

    /**
     * Stops on an error reply, then looks for each of the three break-if phrases in a non-empty
     * reply.
     */
    private void initBreakIfs(String reply) {
        String ifError = "Break if error.";
        String ifWarning = "Break if warning.";
        String ifNaninf = "Break if naninf.";

        if (isErrorReply(reply)) {
            return;
        }

        if (reply.length() > 0) {
            boolean error   = (reply.indexOf(ifError)   != -1) ? true : false;
            boolean warning = (reply.indexOf(ifWarning) != -1) ? true : false;
            boolean naninf  = (reply.indexOf(ifNaninf)  != -1) ? true : false;
        }
    }
 
    /**
     * Each maximal run of digits in the reply is read as a one-based line number and stored minus
     * one, so "12 and 30" yields entries 11 and 29. Digits anywhere in the text count.
     */
    private void initBreakpoints(String reply) {
        // Clear the old breakpoints
        if (fBreakList != null) {
            // The list is emptied before the error check, so marks from a previous file vanish
            // even when the reply is an error.
            fBreakList.removeAllElements();
            repaint();
        }
 
        if (isErrorReply(reply))
            return;
 
        int length = reply.length();
 
        // Check to see if we actually got something
        if (length > 0) {
           fBreakList.removeAllElements();
 
           int i = 0;
           char temp[] = new char[256];
 
           while (i < length) {
               while ((i < length) && (!Character.isDigit(reply.charAt(i)))) {
                   i++;
               }
               if (i >= length) break;
               int count = 0;
 
               while ((i < length) && Character.isDigit(reply.charAt(i))) {
                   temp[count++] = reply.charAt(i++);
               }
 
               Integer integer = new Integer(new String(temp, 0, count));
               int bp = integer.intValue();
 
               fBreakList.addElement(new Integer(bp - 1));
           }
 
           // Finally cause the display to redraw
           repaint(5); // 5 ms
        }
    }
 
    /**
     * Asynchronous: the mdbstatus reply later reaches a BREAKPOINTS_REPLY callback, which hands it
     * to initBreakpoints.
     */
    private void getBreakpointList() {
        if (fMatlab == null)
            return;
 
        String command = "mdbstatus ('" + gimmeDebugFileName() + "')";
        fMatlab.eval(command, new BreakpointCallback(BREAKPOINTS_REPLY),
            512);
    }
 
    /**
     * A non-null file resolves its full path and asks MATLAB for its breakpoints; null drops the
     * path and all local entries.
     */
    public void setFile(File aFile) {
        fFile = aFile;
        if (fFile != null) { 
            fAbsoluteFilename = EditorDocument.getFullPathname(fFile.getPath());
            getBreakpointList();
        } else {
            fAbsoluteFilename = null;
            fBreakList.removeAllElements();
        }
        repaint(5); // 5 ms
    }
 
    /**
     * Preferred width is 16 pixels; the height is nominal, since the layout sets the real height.
     */
    public Dimension getPreferredSize() { 
        return new Dimension(BREAKPOINT_WIDTH * 2, 100); 
    }

    /**
     * Skips the default background clear; paint fills the whole area itself through the offscreen
     * buffer.
     */
    public void update(Graphics g) {
        paint(g);
    }
 
    /**
     * debugger may be null; then the command methods return early and no interests are registered.
     * The two listeners keep the list and the drawing in step with edits and scrolling.
     */
    BreakpointDisplay(MWTextComponent cmp, Matlab  debugger) {
        fText = cmp;
        fMatlab = debugger;
 
        fTopLine = -1;
        fLineCount = 0;
 
        fBreakList = new Vector();
        fOffscreen = new Offscreen(this);
 
        fMouser = new BreakpointMouser();
        addMouseListener(fMouser);
        addMouseMotionListener(fMouser);
 
        fClickLine = -1;

        setupMatlabAndInterests();

        fText.getModel().addTextListener(new TextEventHandler(this));
        fText.getView().addTextViewListener(new TextViewEventHandler(this));
    }

    /////////////////////////////////////////////////////////////////////

    class BreakpointMouser implements MouseListener, MouseMotionListener {
 
        /**
         * Only an event whose modifiers equal BUTTON1_MASK, alone or with CTRL_MASK, is handled. A press on an
         * executable line draws the pressed mark and remembers the line.
         */
        public void mousePressed(MouseEvent e) {
            int line = -1;
            if (e.getModifiers() == MouseEvent.BUTTON1_MASK
                || e.getModifiers() == (MouseEvent.BUTTON1_MASK | MouseEvent.CTRL_MASK)) {
                line = pointToLineNo(e.getPoint());
            } else {
                return;
            }
            if (line == -1) {
                return;
	    }
 
            if (executableLineAt(line)) {
                // Ctrl-click runs to this line through goUntil, which takes a one-based number.
                // fClickLine stays -1, so the release does nothing.
                if (e.isControlDown()) {
                    goUntil(line + 1);
                } else {
                    drawIntermediateBreakpointAt(line);
                    fClickLine = line;
                }
            }
        }
 
        /**
         * The breakpoint is toggled only when the release lands on the pressed line. A release
         * outside the margin cancels, and the repaint replaces the pressed mark drawn straight to
         * the screen.
         */
        public void mouseReleased(MouseEvent e) {
            if (fClickLine == -1)
                return;
 
            int line = pointToLineNo(e.getPoint());

            if (line == -1) {
                repaint(5); // 5 ms
                fClickLine = -1;
                return;
            }
 
            if (line == fClickLine) {
                if (breakpointAt(line))
                    clearBreakpoint(line);
                else
                    setBreakpoint(line);
            }
 
            repaint(5); // 5 ms
            fClickLine = -1;
        }
 
        /**
         * While the pointer is off the pressed line, that line's normal mark is restored. On it,
         * the pressed mark shows only while the pointer stays inside the row rectangle.
         */
        public void mouseDragged(MouseEvent e) {
            int line = pointToLineNo(e.getPoint());
 
            if (line == -1) {
                return;
	    }
 
            if (line != fClickLine) {
                if (breakpointAt(fClickLine))
                    drawBreakpointAt(fClickLine);
                else
                    drawExecutableMarkAt(fClickLine);
 
                return;
            }
 
            // If the mouse is within the box where this is drawn then draw
            // it down
            Rectangle bounds = getBounds();
 
            // The row rectangle spans the full margin width and one font height.
            bounds.x = 0;
            bounds.y = lineNoToY(line);
            bounds.height = fText.getModel().getFontHeight();
 
            if (bounds.contains(e.getPoint())) {
                drawIntermediateBreakpointAt(line);
            } else {
                if (breakpointAt(line)) {
                    drawBreakpointAt(line);
                } else {
                    drawExecutableMarkAt(line);
                }
            }
        }
 
        public void mouseClicked(MouseEvent e)  {}
        public void mouseEntered(MouseEvent e)  {}
        public void mouseExited(MouseEvent e)   {}
        public void mouseMoved(MouseEvent e)    {}
    }

    /**
     * Repaints only when the view's top line or the model's line count differs from what the last
     * paint recorded.
     */
    private void repaintAfterChange() {
	if (fText.getView().getTopLine() != fTopLine
	    || fText.getModel().getNumLines() != fLineCount )
	    repaint(5);
    }

    private void adjustBreakpoints(MWTextEvent e) {
        if (fBreakList.size() > 0) {
            int topLine = e.getMinLine();
            int bottomLine = e.getMaxLine();
            int totalBreakpoints = fBreakList.size();
            int numLinesAffected = bottomLine - topLine;
            int eventType = e.getType();
 
            // type 8 removes lines, type 7 adds them
            if ((eventType == 8)
                || (eventType == 7)) {
                if (eventType == 8) {
                   numLinesAffected = -numLinesAffected;
                }
 
                // Walking backward lets removeElementAt drop an entry without shifting entries
                // still to be visited.
                for (int index = totalBreakpoints - 1; index >= 0; --index) {
                    int currentLine = ((Integer) 
			fBreakList.elementAt(index)).intValue();
 
                    if (currentLine >= topLine) {
                        if ((eventType == 7) 
                            || !((currentLine >= topLine) 
				&& (currentLine < bottomLine))) {
                           fBreakList.setElementAt(
				new Integer(currentLine + numLinesAffected), index);
                        } else {
                           fBreakList.removeElementAt(index);
                        }
                    }
                }
            }
        }
    }


    /////////////////////////////////////////////////////////////////////

    private static class TextEventHandler extends MWTextAdapter {
        /**
         * Display whose list and repaint this handler drives; the handler reaches its private
         * members directly.
         */
        private BreakpointDisplay display;
	
	// overridden methods....
	public void lineChange(MWTextEvent e) {
            display.adjustBreakpoints(e);
	}

        /**
         * Returns the model offset of the line's first non-whitespace character, or the line end
         * when the line is blank.
         */
        private int findFirstChar(int line) {
            MWTextModel model = display.fText.getModel();
            int index = model.getLineStart(line);
	    int lineEnd = index + model.getLineLengthNoEOL(line);

	    while (index < lineEnd) {
		if (Character.isWhitespace(model.charAt(index)))
		    index++;
		else
		    break;
	    }
	    return index;
	}

        /**
         * A single-line insertion at the first non-whitespace column, such as typing '%' before
         * code, can make a line non-executable, so its breakpoint is dropped locally. A multi-line
         * insertion only repaints if the top line or line count changed.
         */
        public void textInserted(MWTextEvent e) {
            int lineNoInserted;
 
            if ((lineNoInserted = e.getMinLine())
                == e.getMaxLine()) {
                // See if we inserted before the first non-whitespace col
                if (findFirstChar(lineNoInserted) == e.getMinPos()) {
                    // Does this line now contain something executeable?
                    if ((display.breakpointAt(lineNoInserted))
                        && (!display.executableLineAt(lineNoInserted))) {
                        // Nope, remove breakpoint
                        display.fBreakList.removeElement(
				new Integer(lineNoInserted));
                    }
                    display.repaint(5); // 5 ms
                } 
            } else {
                display.repaintAfterChange();
            }
	}
        /**
         * Deleting at or before the first non-whitespace column can leave a line blank or a
         * comment, so the same executable check runs; other single-line deletions skip it.
         */
        public void textDeleted(MWTextEvent e) {
            int lineNoInserted;

            if ((lineNoInserted = e.getMinLine())
                == e.getMaxLine()) {
                // See if we deleted at or before the first non-whitespace col
                if (findFirstChar(lineNoInserted) >= e.getMinPos()) {
                    // Does this line now contain something executeable?
                    if ((display.breakpointAt(lineNoInserted))
                        && (!display.executableLineAt(lineNoInserted))) {
                        // Nope, remove breakpoint
                        display.fBreakList.removeElement(
				new Integer(lineNoInserted));
                    }
                    display.repaint(5); // 5 ms
                } 
            } else {
                display.repaintAfterChange();
            }
	}
        TextEventHandler(BreakpointDisplay display) {
           this.display = display;
           this.display = display;
        }
    }
 
    /**
     * Repaints the margin when scrolling changes the view's top line.
     */
    private static class TextViewEventHandler extends MWTextViewAdapter {
 
        private BreakpointDisplay display;
 
        public void topLineChanged(MWTextViewEvent e) {
            display.repaintAfterChange();
        }
 
        TextViewEventHandler(BreakpointDisplay display) {
            this.display = display;
            this.display = display;
        }
    }
 
}
