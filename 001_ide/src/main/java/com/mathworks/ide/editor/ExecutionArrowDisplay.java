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

/*  The ExecutionArrowDisplay class is the left hand column of an
    Editor Application that shows arrows for the current lines.

    Very weak relationship to the text.
*/
class ExecutionArrowDisplay extends MWCanvas {

    // Message type constant
    private static final int DEBUG_MESSAGE    = 1;
    private static final int STACK_MESSAGE    = 2;
    private static final int SCOPE_MESSAGE    = 3;
    
    // Width of the arrow column
    private static final int ARROW_WIDTH = 10;

    // Marker for no current line
    private final static int NO_LINE   = -1;

    // Types of stop indicator arrows
    private final static int EXEC_ARROW  = 1;       // green arrow
    private final static int OUT_ARROW   = 2;       // outline arrow
    private final static int AFTER_ARROW = 3;       // green arrow, after the editor text

    // Static class information, so MATLAB can send messages to each window...
    private static Matlab sMatlab = null;
    /**
     * These are shared by every display; the four cookies are the three debug registrations and
     * the one scope registration.
     */
    private static Vector sDebugInterests = null;
    private static Vector sScopeInterests = null;
    private static Object[] sInterestCookies = null;

    private File fFile;
    private MWTextComponent fText; // parent who knows all about the text
    private int fTopLine, fLineCount;
    private int fCurrentLine;
    private boolean fIsAfterLine;
    private Vector fExecLines; // vector of integers
    private Offscreen fOffscreen;
    private Matlab fMatlab;
    private ArrowCallback fDebugCallback, fScopeCallback;

    // Event Handlers
    private static class TextEventHandler extends MWTextAdapter {

	private ExecutionArrowDisplay display;

	public void textChanged(MWTextEvent e) {
            display.repaintAfterChange();
	}

	TextEventHandler(ExecutionArrowDisplay arrowDisplay) {
	    display = arrowDisplay;
	}

    } // end TextEventHandler

    // Text View Event Handlers
    private static class TextViewEventHandler extends MWTextViewAdapter {

	private ExecutionArrowDisplay display;

	public void topLineChanged(MWTextViewEvent e) {
            display.repaintAfterChange();
	}

	TextViewEventHandler(ExecutionArrowDisplay arrowDisplay) {
	    display = arrowDisplay;
	}
    } // end TextViewEventHandler

    private void repaintAfterChange() {
	if ((fText.getView().getTopLine() != fTopLine)
            || (fText.getModel().getNumLines() != fLineCount)) {
            // This asks for a repaint within 5 ms.
            this.repaint(5); // repaint immediately
        }
    }

    /*  Fixed width for the arrow column.
    */
    public Dimension getPreferredSize() {
	return new Dimension(ARROW_WIDTH, 100);
    }

    // Method to prevent blinking....
    public void update(Graphics graphics) {
	// Painting directly skips the default clear of the background, which is what causes flicker.
	paint(graphics);
    }

    /*  Add an execution arrow display to what gets notified
	when something happens.
	The first call registers the shared dispatchers with MATLAB.
    */
    static private void addExecutionArrowInterests(ExecutionArrowDisplay display,
						   Matlab matlab,
                                                   CompletionObserver DebugObserver,
                                                   CompletionObserver ScopeObserver)
    {
	// If any argument is null, nothing is registered, and the display gets no debug or scope
	// events.
	if ((matlab != null) && (DebugObserver != null) && (ScopeObserver != null)) {
	    // check for other objects, if none then register the listener
	    if (sMatlab == null) {
		sMatlab = matlab;
		sInterestCookies = new Object[4];
                // The dispatchers are built on the first display, but they only walk the static
                // vectors, so they keep serving every display after that one closes.
                DebugDispatch debugDispatch = display.new DebugDispatch();
		sDebugInterests = new Vector();
		// These three event masks must match the first three eventid values routed in
		// handleDebugInterest; all three share one DebugDispatch, so adding a mask here also needs
		// a case there.
		sInterestCookies[0] = sMatlab.registerInterest(
		    DEBUG_MESSAGE,
		    268435456,
		    debugDispatch);
		sInterestCookies[1] = sMatlab.registerInterest(
		    DEBUG_MESSAGE,
		    134217728,
		    debugDispatch);
		sInterestCookies[2] = sMatlab.registerInterest(
		    DEBUG_MESSAGE,
		    67108864,
		    debugDispatch);
                ScopeDispatch scopeDispatch = display.new ScopeDispatch();
		sScopeInterests = new Vector();
		sInterestCookies[3] = sMatlab.registerInterest(
		    SCOPE_MESSAGE,
		    Integer.MIN_VALUE,
		    scopeDispatch);
	    }
	    // add to vectors on the callbacks
	    sDebugInterests.addElement(DebugObserver);
	    sScopeInterests.addElement(ScopeObserver);
	}
    }

    /*  Remove this object from the ones that need notification
	when a debug event happens.
	Use this routine on window closing, or before canvas removal.
    */
    static private void removeExecutionArrowInterests(CompletionObserver DebugObserver,
                                                      CompletionObserver ScopeObserver)
    {
	if ((DebugObserver != null) && (sDebugInterests != null)
	    && (ScopeObserver != null) && (sScopeInterests != null)) {
	    sDebugInterests.removeElement(DebugObserver);
	    sScopeInterests.removeElement(ScopeObserver);
	    // The debug and scope vectors always grow and shrink in pairs, so checking only the debug
	    // vector is enough; all four cookies are released at once when the last display leaves.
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
    }

    /*  Parent calls this when the graphics for the MWCanvas
	are required.
    */
    public void addNotify() {
        // Turn on debugger interests when the canvas is added to GUI.
        setupMatlabAndInterests();
        // Interests are registered before the peer is created.
        super.addNotify();
    }

    /*  Registers the debug and scope callbacks once, if connected
	to MATLAB.
    */
    private void setupMatlabAndInterests() {
        // if connected to MATLAB add interests
        if ((fMatlab != null) && (fDebugCallback == null)) {
            fDebugCallback = new ArrowCallback(DEBUG_MESSAGE);
            fScopeCallback = new ArrowCallback(SCOPE_MESSAGE);
            addExecutionArrowInterests(this,
                                       fMatlab,
                                       fDebugCallback,
                                       fScopeCallback);
        }
    }
    
    /*  Parent calls this when no more graphics are required.
    */
    public void removeNotify() {
        // The peer is released first, then this display's callbacks are removed from the shared
        // vectors.
        super.removeNotify();
        // This makes a second removeNotify a no-op, and clearing the callbacks lets a later
        // addNotify register again.
        if (fDebugCallback != null) {
            removeExecutionArrowInterests(fDebugCallback, fScopeCallback);
            fDebugCallback = null;
            fScopeCallback = null;
        }
    }

    /*  External style changer to change the background color
	of the execution display canvas.
    */
    public void setBackgroundStyle(MWStyle style) {
	if (style.isAutoColor()) {
	    setBackground(Decorations.getColor(0));
        } else {
	    setBackground(style.getColor());
        }
    }

    /*  Draw one arrow, given the specific line and the type.
    */
    private void drawArrowAt(Graphics graphics, int line, int arrowType) {
        // With the preferred width of 10, this gives 0; the increment below moves the arrow one
        // more pixel right.
        int xPos = (getBounds().width - ARROW_WIDTH)/2; // roughly centered
	int yPos = fText.getView().pixelYFromLine(line);
	drawArrow(graphics, xPos, yPos, arrowType);
    }

    /*  Internal utility routine to draw one arrow.
    */
    private void drawArrow(Graphics graphics, int arrowLeft, int arrowTop, int arrowType) {
	// The outline arrow points right and spans y from -10 to -2; the inside arrow points down and
	// spans y from 1 to 9. All four arrays must keep the same length, because the single loop
	// below shifts them all.
	int[] outlineXPoints = { 0, 4, 4, 8, 4, 4, 0, 0 };
	int[] outlineYPoints = { -4, -4, -2, -6, -10, -8, -8, -4 };
        int[] insideXPoints = { 0, 2, 2, 6, 6, 8, 4, 0 };
	int[] insideYPoints = { 4, 4, 1, 1, 4, 4, 9, 4 };
        // With a font height of 14, execArrowTop is arrowTop - 1 and afterArrowTop is arrowTop -
        // 11, so both arrows end up a few pixels above the pixel y of the line.
        int afterArrowTop = arrowTop - (fText.getModel().getFontHeight()/2) - 4;
        int execArrowTop = arrowTop
            - ((fText.getModel().getFontHeight()-ARROW_WIDTH)/2 - 1);
	arrowLeft++;
	for (int i = 0; i < outlineXPoints.length; i++) {
	    outlineXPoints[i] += arrowLeft;
	    outlineYPoints[i] += execArrowTop;
            insideXPoints[i] += arrowLeft;
            insideYPoints[i] += afterArrowTop;
	}
        
	// draw the arrow based on type
	if (arrowType == EXEC_ARROW) {
	    graphics.setColor(Color.green);
	    graphics.fillPolygon(outlineXPoints, outlineYPoints, outlineXPoints.length);
	    graphics.setColor(Color.black);
	    graphics.drawPolygon(outlineXPoints, outlineYPoints, outlineXPoints.length);
	} else if (arrowType == OUT_ARROW) { // a non-current arrow
	    graphics.setColor(Color.black);
	    graphics.drawPolygon(outlineXPoints, outlineYPoints, outlineXPoints.length);
        } else if (arrowType == AFTER_ARROW) {  // the after text block arrow (stop is after text)
            graphics.setColor(Color.green);
            graphics.fillPolygon(insideXPoints, insideYPoints, insideXPoints.length);
            graphics.setColor(Color.black);
            graphics.drawPolygon(insideXPoints, insideYPoints, insideXPoints.length);
	}
    }

    /*  Top level paint routine for double buffered offscreen graphics.
    */
    public synchronized void paint(Graphics g) {
	// If there is no offscreen graphics to render into, nothing is drawn for this pass.
	Graphics og = fOffscreen.startRender(g);
	if (og == null) {
	    return;
	}
        
	Rectangle bounds = getBounds();
	// The offscreen buffer uses local coordinates, so the canvas position is dropped.
	bounds.y = 0;
	bounds.x = 0;

	og.setFont(getFont());
	og.setColor(getBackground());
	og.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        
	// The current arrow is drawn first, so an outline arrow on the same line is drawn over it.
	if (fCurrentLine != NO_LINE) {
	    if (fIsAfterLine) {
		drawArrowAt(og, fCurrentLine, AFTER_ARROW);
            } else {
		drawArrowAt(og, fCurrentLine, EXEC_ARROW);
            }
        }
        
	// iterate over the arrows display list and draw arrows
	for (int i = 0; i < fExecLines.size(); i++) {
	    drawArrowAt(og, ((Integer)fExecLines.elementAt(i)).intValue(), OUT_ARROW);
        }
        
	fOffscreen.finishRender(g);
    }

    /*  Interest routine to watch debug stop messages.
	This is called once for each message with data that is
	the message containing debugger positional information.
	Assumes a MWMessage argument.
    */
    private void interestDebugStop(MWMessage data) {

        // Sanity check the inputs
        if ((data == null) || (fFile == null)) return;

        // Repaint more automatically?
        boolean repainted = true;

	String fileName = (String)data.findData("string", String.class);
	Integer lineNumber = (Integer)data.findData("lineno", Integer.class);

        // Normalize the user visible file name to the internal java file name
        String fullFilename = MFilePathUtil.mFileToJavaPath(fileName);

	// watch out for UNIX case sensitivity
        if (((PlatformInfo.getPlatform() == 2)
                 && fullFilename.equals(fFile.getPath()))
                || ((PlatformInfo.getPlatform() != 2)
                        && fullFilename.equalsIgnoreCase(fFile.getPath()))) {
	    // Source of the message is current file
	    fCurrentLine = lineNumber.intValue();
	    // A negative line number means the stop is after that line, so -12 becomes line 12 with
	    // the after-text arrow.
	    if (fCurrentLine < 0) {
		fCurrentLine = -fCurrentLine;
		fIsAfterLine = true;
	    } else {
                fIsAfterLine = false;
            }

	    /*  Make sure the line with the arrow shows -- either clipped
		 in the view or scrolled in the window, if the line number
                 is within the display area.
	    */
	    if (fCurrentLine != NO_LINE) {
		Rectangle bounds = getBounds();
		bounds.x = bounds.y = 0;
		int y = fText.getView().pixelYFromLine(fCurrentLine);
		// The bounds origin was just zeroed, so this checks that y lies between 0 and the canvas
		// height; otherwise the line is scrolled to the middle of the view.
		if ((y >= 0) && (y <= (bounds.x + bounds.height))) {  // within current display range, display it
                    ; // no need to scroll to show
                } else {
		    fText.getView().scrollLineToPercent(fCurrentLine - 1, 50);
                    // The scroll changes the top line, and the resulting topLineChanged event
                    // repaints through repaintAfterChange.
                    repainted = false; // no need to repaint here, done in scroll listener
                }
	    }
        } else {
	    fCurrentLine = NO_LINE;
        }
	if (repainted) {
            this.repaint(5); // repaint immediately
        }
    }

    /*  Interest routine to watch debug go messages.
	This is called once for each message.
    */
    private void interestDebugGo() {
	// Go clears only the current arrow; the outline arrows for the other stack frames stay until
	// exit.
	fCurrentLine = NO_LINE;
        this.repaint(5); // repaint immediately
    }
    
    /*  Interest routine to watch debug exit messages.
	This is called once for each message.
    */
    private void interestDebugExit() {
	fCurrentLine = NO_LINE;
	// Exit clears both the current arrow and the outline arrows.
	fExecLines.removeAllElements();
        this.repaint(5); // repaint immediately
    }

    /*  Master debugger message handler.  Figures out which event occured
        to route it to the correct event handler.  From there, it is always
        assumed that the reply is a MWMessage, because this handler registered
        interest in getting MWMessages as the reply.
    */
    private void handleDebugInterest(Object reply) {

	MWMessage data = (MWMessage)reply;

        // Figure out the message "type" to route it to the appropiate routine
        Integer eventID = (Integer)data.findData("eventid", Integer.class);
        // Messages with no eventid are ignored.
        if (eventID == null) return;

        // Now route the message to the appropiate event handler
	switch(eventID.intValue()) {
            case 268435456:
                interestDebugExit();
                break;
                    
            case 134217728:
                interestDebugGo();
                break;
                    
            case 67108864:
                interestDebugStop(data);
                break;
                    
            // This eventid is routed the same way as a stop, so it moves the current arrow.
            case 33554432:
                // user has changed debug state, just treat as a debug stop.
                interestDebugStop(data);
                break;
        }
    }
    
    /*  External entry point to set the file to watch.
	Clears the current arrow.
    */
    void setFile(File f) {
        fFile = f; // this sets a new file, but not an arrow
	fCurrentLine = NO_LINE;
        this.repaint(5); // repaint immediately
    }

    /*  External entry point to set the file to watch
	together with the current arrow line.
    */
    void setFile(File f, int line) {
        // fIsAfterLine is left unchanged here, so the arrow kind stays whatever was last set.
        fFile = f; // this sets a new file, and an arrow
	fCurrentLine = line;
        this.repaint(5); // repaint immediately
    }

    private void initDisplay( ) {
	if(fMatlab != null) {
	    // The dbstack reply comes back through a STACK_MESSAGE callback and is parsed by
	    // stackReply.
	    fMatlab.eval("dbstack", new ArrowCallback(STACK_MESSAGE), 
	               512);
	}
    }

    private char getPathnameSeparator( ) {
	if (PlatformInfo.getPlatform() == 1) {
	    return '\\';
	} else if (PlatformInfo.getPlatform() == 2) {
	    return '/';
	} else if (PlatformInfo.getPlatform() == 0) {
	    return ':';
	}
	return '/';
    }

    private void stackReply(String stack) {
	final String atStr = " at line ";
	final String afterStr = " after line ";
	// Replies shorter than 5 characters are treated as an empty stack, and the existing arrows are
	// kept.
	if ((stack == null) || (stack.length() < 5) || (fFile == null)) {
            return; // programatic exit, nothing in stack
        }
	fExecLines.removeAllElements();
	char pathsep = getPathnameSeparator( );
	int i = 0;
        String fullname = EditorDocument.getFullPathname(fFile.getPath());
        // determine uses of case sensitivity, needed by the comparison operations
	if ((PlatformInfo.getPlatform() != 2)) {
            fullname = fullname.toLowerCase();
        }
	while (i < stack.length()) {
	    // A leading '>' marks the current frame. Its line becomes fCurrentLine, and any other
	    // matching frame adds an outline arrow.
	    boolean newCurrent = (stack.charAt(i) == '>');
	    boolean stop_after_line = false;
	    // The text before " at line " or " after line " is the file part. A line such as "> /d/f.m
	    // at line 12" sets the current line to 12 when the file part contains this file's full
	    // path.
	    int lineEnd = i;
	    while ((lineEnd < stack.length()) && (stack.charAt(lineEnd) != '\r')
		   && (stack.charAt(lineEnd) != '\n')) {
		lineEnd++;
	    }
	    int afterIndex = stack.indexOf(atStr, i);
	    if ((afterIndex == -1) || (afterIndex >= lineEnd)) {
		stop_after_line = true;
		if (newCurrent) {
		    fIsAfterLine = true;
		}
		int nextAtIndex = afterIndex;
		afterIndex = stack.indexOf(afterStr, i);
		if ((afterIndex == -1) && (nextAtIndex == -1)) {
		    break; // out of bogus string?
		}
		if (afterIndex >= lineEnd) {
		    afterIndex = -1;
		}
	    } else if (newCurrent) {
		fIsAfterLine = false;
	    }
	    if (afterIndex != -1) {
		String fileStr = stack.substring(i, afterIndex);
		if ((PlatformInfo.getPlatform() != 2)) {
		    fileStr = fileStr.toLowerCase();
                }
		// This is a substring test, not an equality test, so any prefix before the path on the
		// line is allowed.
		if (fileStr.indexOf(fullname) != -1) {
                    // found a match
		    int len = 0;
                    if (stop_after_line) {
			len = afterStr.length();
                    } else {
			len = atStr.length();
                    }
		    // Only the run of digits directly after the marker is read.
		    int digitIndex = afterIndex + len;
		    char[] digitRep = new char[256];
		    int digitOffset = 0;
		    while ((digitIndex < stack.length())
			   && Character.isDigit(stack.charAt(digitIndex))) {
			digitRep[digitOffset++] = stack.charAt(digitIndex++);
                    }
		    Integer line = new Integer(new String(digitRep, 0, digitOffset));
		    if (newCurrent) {
			fCurrentLine = line.intValue();
                    } else {
			fExecLines.addElement(new Integer(line.intValue()));
                    }
		}
	    }
	    // eat the rest of the line
	    while (i < stack.length()) {
		if ((stack.charAt(i) == '\r') || (stack.charAt(i) == '\n'))
		    break;
		i++;
	    }
	    // eat end of line
	    while (i < stack.length()) {
		if ((stack.charAt(i) != '\r') && (stack.charAt(i) != '\n'))
		    break;
		i++;
	    }
	}
        this.repaint(5); // repaint immediately
    }
    
    /* On a scope change, redo the initDisplay, which
       causes a callback sequence that sets the arrow location.
     */
    private void handleScopeInterest() {
	// The arrow stays cleared until the dbstack reply sets it again.
	fCurrentLine = NO_LINE;
        initDisplay();
    }

    class DebugDispatch implements com.mathworks.jmi.CompletionObserver {
        public void completed(int ID, Object result) {
            // Notify each running ExecutionArrowDisplay
            for (int i = 0; i < sDebugInterests.size(); i++) {
                CompletionObserver obs = (CompletionObserver)sDebugInterests.elementAt(i);
                obs.completed(ID, result);
            }
        }
    }

    class ScopeDispatch implements com.mathworks.jmi.CompletionObserver {
        public void completed(int ID, Object result) {
            // Notify each running ExecutionArrowDisplay
            for (int i = 0; i < sScopeInterests.size(); i++) {
                CompletionObserver obs = (CompletionObserver)sScopeInterests.elementAt(i);
                obs.completed(ID, result);
            }
        }
    }

    class ArrowCallback implements com.mathworks.jmi.CompletionObserver {

        int fReplyType;

        public ArrowCallback(int replyType) {
            fReplyType = replyType;
        }

        /**
         * The id is ignored; only the reply type fixed at construction decides the route.
         */
        public void completed(int id, Object replyObject) {
            // Separate the static coupling of m-file interests from the JMI notifications.
            if (fReplyType == DEBUG_MESSAGE) {
                handleDebugInterest(replyObject);
            } else if (fReplyType == SCOPE_MESSAGE) {
                handleScopeInterest();
            } else if (fReplyType == STACK_MESSAGE) {
                // For STACK_MESSAGE the reply is expected to be the dbstack output as a String.
                stackReply((String)replyObject);
            }
        }
    }

    /*	The constructor...
    */
    ExecutionArrowDisplay(MWTextComponent text, Matlab m) {
	super();
	this.fText = text;
        this.fMatlab = m;
	fTopLine = NO_LINE;
	fLineCount = 0;
	fCurrentLine = NO_LINE;
	fIsAfterLine = false;
        fExecLines = new Vector();
        fOffscreen = new Offscreen(this);

	// Listen to text events...
	fText.getModel().addTextListener(new TextEventHandler(this));

	// Listen to textview events...
	fText.getView().addTextViewListener(new TextViewEventHandler(this));

        // display the debug arrow, and other status....
        setupMatlabAndInterests();
        // The stack is requested right away so that an existing stop shows as soon as the editor
        // opens.
        initDisplay();

	// listen to mouse events ...
	GutterClicker clicker = new GutterClicker(this);
	addMouseListener(clicker);
	addMouseMotionListener(clicker);
    }

    // Adaptor:  listens to button clicks --- button 1 starts selection.
    static private class GutterClicker extends MouseAdapter implements java.awt.event.MouseMotionListener {

	private ExecutionArrowDisplay display;

	public void mousePressed(MouseEvent e) {
    	    // On Unix, a middle-button press pastes instead of starting a line selection, and
    	    // drags with that button are ignored.
    	    if (PlatformInfo.isUnix() && ((e.getModifiers() & InputEvent.BUTTON2_MASK) != 0)) {
		display.fText.getView().paste();
            } else {
		display.fText.getView().startDrag(lineStartFromEvent(e), 3,
						  e.isShiftDown());
            }
	}

	public void mouseDragged(MouseEvent e) {
            if (PlatformInfo.isUnix() && ((e.getModifiers() & InputEvent.BUTTON2_MASK) != 0)) {
                ;
            } else {
		display.fText.getView().continueDrag(lineStartFromEvent(e));
            }
	}

	public void mouseReleased(MouseEvent e) {
	    display.fText.getView().finishDrag(lineStartFromEvent(e));
	    display.fText.getView().requestFocus();
	    // On Unix, the selection is also copied when the mouse is released.
	    if (PlatformInfo.isUnix()) { // copy the text to CUT_BUFFER0
		display.fText.getView().copy();
            }
	}
        
	public void mouseMoved(MouseEvent e) {
	}
        
        // Utility for selection - find the current postion in the document.
        // Handles over-scrolling above and below (finger above or below,
	// but in the area of interest).
	private int lineStartFromEvent(MouseEvent e) {
	    // The line is clamped to the range 0 to numLines-1, so drags above or below the text
	    // select the first or last line; an empty model gives line 0.
	    int lineNumber = Math.min(display.fText.getView().lineFromPixelY(e.getPoint().y),
				      display.fText.getModel().getNumLines()-1);
	    lineNumber = Math.max(lineNumber, 0);
	    return display.fText.getModel().getLineStart(lineNumber);
	}
        
	GutterClicker(ExecutionArrowDisplay arrowDisplay) {
	    display = arrowDisplay;
	}

    } // end GutterClicker
}
