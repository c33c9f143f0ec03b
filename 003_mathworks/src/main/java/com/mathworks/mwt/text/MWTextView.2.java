package com.mathworks.mwt.text;

import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWMouseWheelTarget;
import com.mathworks.mwt.MWScrollbar;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.util.IntHashtable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Range;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * A scrolling view onto an MWTextModel, drawn by a text canvas with a gutter. Only the model's
 * active view scrolls when its selection changes.
 */
public class MWTextView extends MWContainer 
implements MWMouseWheelTarget,
FloaterOwner
{
	private MWTextModel fText;
	private MWKeyMap fKeyMap;
	private IntHashtable fOverrides;
	private static MWKeyMap sKeyMap;
	/**
	 * The start may exceed the end; getMin and getMax give the ordered bounds.
	 */
	private Range fSel = new Range();
	private boolean fDragging = false;
	/**
	 * Non-null from the start of a drag until its first "changed" event is sent.
	 */
	private Range fSelBeforeDrag;
	private int fGoalCol;
	private boolean fHasFocus = false;
	private boolean fSelVisibleWhenNoFocus = false;
	private int fSelFocusOverride;
	private boolean fDimBGWhenNotEditable = true;
	private boolean fDimBGWhenDisabled = true;
	private boolean fDimFGWhenDisabled = true;
	private MWScrollbar fVScroll;
	private int fTopLine;
	private MWScrollbar fHScroll;
	private HScrollEventHandler fHScrollEventHandler;
	private boolean fHScrollLock;
	private TextCanvas fTextCanvas;
	private KeyListener fTextCanvasKeyHandler;
	private KeyListener fTextCanvasCtrlCKeyHandler;
	private Gutter fGutter;
	private Vector fKeyFilters;
	private int fDeferredScrollPos = -1;
	private long fLastBorderBeep;
	private boolean fBeepOn = true;
	private boolean fBorderBeepOn = true;
	private boolean fEnabled = true;
	static int i;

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
			int		run = fText.runIndexFromPos(i);
			styleRun = fText.getStyleRunAt(run, styleRun);

			// Skip runs that have style bit 0x2 set
			int		style = styleRun.getStyle().getStyle(); // get the value directly for the moment; want to
			// avoid copying over
			if ((style & 0x2) != 0)
			{
				i = styleRun.getEnd();	
			}
			else
			{
				int	min = i;
				MWStyle	styl = styleRun.getStyle();
				int		stylEnd = styleRun.getEnd();
				int		stylStart = styleRun.getStart();
				
				// The run's start is clipped to the search position. A run covering 5..20 searched
				// from 8 is returned as starting at 8.
				stylStart = Math.max(i, stylStart);
				
				// Scan to the end of the style run.
				
				i = stylEnd;
				while (i < max)
				{
					run  = fText.runIndexFromPos(i);
					styleRun = fText.getStyleRunAt(run, styleRun);
					// Extends the run over following runs while their style bits keep matching,
					// stopping at max. A run's end must exceed its start, or this loop never
					// advances.
					if ((style & 0xc0) != (styleRun.getStyle().getStyle() & 0xc2))
					{
						break;
					}
					i = styleRun.getEnd();	
				}
				// Return the style run.
				styleRun.setStyle(styl);
				styleRun.setStart(stylStart);
				// The last run may end past max, so the end is clipped to it.
				if (i > max)
					i = max;
				styleRun.setEnd(i);
								
				// Returns where the run was reached, not where it ends. A value below max
				// therefore means a run was found.
				return min;

			}
		}
		// No run was found, because every remaining run had bit 0x2 or the search began at max.
		// The value returned is at least max.
		return i;	
	}

	private class HScrollEventHandler implements AdjustmentListener {
		public void adjustmentValueChanged(AdjustmentEvent e) {
			fRepaintPending = false;
			setHScrollAmount(fHScroll.getValue());
		}
	}

	private void initHScroll() {
		int fontWidth = fText.getFontWidth ();
		// A font width of zero or less falls back to 10 pixels per unit step.
		if (fontWidth <= 0)
			fontWidth = 10;
		fHScroll.setUnitIncrement (fontWidth);
		fHScrollEventHandler = new HScrollEventHandler ();
		fHScroll.addAdjustmentListener (fHScrollEventHandler);
		fHScroll.setEnabled(this.isEnabled());
		// Keeps the pending deferred scroll position across updateScrollbars, whatever that call
		// does to it.
		int origScrollPos = fDeferredScrollPos;
		updateScrollbars ();
		fDeferredScrollPos = origScrollPos;
	}

	// On Windows, moves the top line by the number of wheel clicks.
	public void mouseWheelTurned(int clicks, int time) {
		if(PlatformInfo.isWindows() && time == 0 && 
		   fVScroll != null && fVScroll.isEnabled() == true) {

			// clicks may be negative. The top line is kept within 0..getNumLines().
			int newTopLine = getTopLine() + clicks;
			if (newTopLine < 0)
				newTopLine = 0;
			else {
				if (newTopLine > fText.getNumLines())
					newTopLine = fText.getNumLines();
			}
				setTopLine(newTopLine);
		}
	}

	// Key event handler.
		
	private MWKeyMap	keyMap() { 
		// Views without their own map share the static one.
		if (fKeyMap == null) return sKeyMap;
		else return fKeyMap;
	}

	public MWKeyMap getKeyMap() {
		// The first call gives this view its own map, so keyMap() stops using the shared one.
		if (fKeyMap == null) fKeyMap = new MWKeyMap();
		return fKeyMap;
	}

	public void setKeyMap(MWKeyMap keyMap) {
		fKeyMap = keyMap;
		// Null puts the shared map itself into fKeyMap. Later getKeyMap() calls then return it,
		// and edits reach every view that uses it.
		if (fKeyMap == null) {
			fKeyMap = sKeyMap;
		}
	}
	
	// Scheme 2 is Emacs, 1 is Windows, 3 is Macintosh.
	public void setKeyBindingScheme(int scheme) {
		
			
		int currentScheme;
		if (fKeyMap == null) currentScheme = sKeyMap.getKeyBindingScheme();
		else currentScheme = fKeyMap.getKeyBindingScheme();
		// No change leaves the shared map in use. Otherwise a private map is created, even for a
		// scheme other than 1, 2 or 3, which sets no bindings.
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
	
	public synchronized void overrideCommand(int command, ActionListener ca) {
		if (fOverrides == null) fOverrides
			= new IntHashtable();
		fOverrides.put(command, ca);
	}

	public synchronized void removeCommmandOverride(int command) {
		// Stores null rather than removing, so getCommandOverride then returns null.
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
		// Traversable only when enabled and the model is editable.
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


	public void addKeyFilter(KeyListener filter) {
		if (filter == null) return;
		// The canvas key handler seeds the list so it stays in the chain.
		if (fKeyFilters == null) {
			fKeyFilters = new Vector();
			fKeyFilters.addElement(fTextCanvasKeyHandler);
		}
		// All filters are re-registered so the newest is added first, ahead of earlier filters and
		// the canvas handler. Adding a filter twice gives two entries.
		for (int i = 0; i < fKeyFilters.size(); i++) {
			fTextCanvas.removeKeyListener( (KeyListener)fKeyFilters.elementAt(i));
		}
		fKeyFilters.insertElementAt(filter, 0);
		for (int i = 0; i < fKeyFilters.size(); i++) {
			fTextCanvas.addKeyListener( (KeyListener)fKeyFilters.elementAt(i));
		}
	}
	
	public void removeKeyFilter(KeyListener filter) {
		if (filter == null) return;
		if (fKeyFilters != null) {
			fKeyFilters.removeElement(filter);
		}
		// Removed from the canvas even if it was never added here.
		fTextCanvas.removeKeyListener(filter);
	}
	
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
		if (enabled == isEnabled())
			return;

		// Updates are batched; the finally block ends the deferral even if a step throws.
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
		
		long currentTime = System.currentTimeMillis();
		final long threshold = 200+400;
		// The timestamp is updated even when silent, so repeated hits stay quiet until a gap of
		// more than 600 ms. Calls at 0, 500 and 1000 ms beep only at 0.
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
		// Goal columns are never negative.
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
		// The model's lock is held while clamping, repainting and notifying.
		synchronized (fText) {
			Range	newSel = new Range(i,j);
			// Both ends are clamped on their own: with length 10, setSel(-3, 15) becomes 0..10.
			clampToModel(newSel);
			i = newSel.getStart();
			j = newSel.getEnd();


			int oldSelStart = getSelStart();
			int oldSelEnd = getSelEnd();
			// The selection is unchanged, so only a finished drag can still need reporting.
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
				boolean saveCaretEnabled = isCaretEnabled();
				// The caret is hidden during the update and restored in the finally block.
				setCaretEnabled(false);
				try {
					// Set it and redraw
					fSel.setValues(i, j);		
					newSel = new Range(oldSelStart, oldSelEnd);
					Range	intersection = new Range();
					// The unclamped old selection is what listeners receive as the previous value.
					Range	oldSelCopy = (Range)newSel.clone();

					// Clamp old selection to model -- the text may have shrunk
					// since it was set.
					clampToModel(newSel);
					// If the old and new selections are disjoint, both are repainted. If they
					// overlap, only the parts outside the overlap are repainted: old 2..8 and new
					// 5..12 repaint 2..5 and 8..12.
					newSel.intersect(fSel, intersection);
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
						MWTextViewEvent e;
						// While dragging, only "changing" events are sent. The first "changed"
						// event after a drag reports from fSelBeforeDrag, so it covers the whole
						// drag.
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
		
			// Only the active view scrolls, and it scrolls to the end j.
			if (isActiveView())
				scrollPosIntoView(j);
		}
	}
	
	public void setSelectionNotification(boolean b) {
		// Passing false makes setSel treat updates as a drag and send "changing" events.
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
		// Bit 0x8 of the previous value is kept and mode is added to it, not ORed.
		fSelFocusOverride = (fSelFocusOverride & 0x8) + mode;
	}
	
	private boolean shouldDrawSel() {
        
        boolean shouldHide = true;
        
        // An unfocused view shows its selection only while its parent frame is inactive and
        // visible-when-no-focus is set, or when override bit 0x1 is on. A disabled view never
        // shows it.
        if (hasFocus() == false)
        	shouldHide = MWUtils.isParentFrameActive(this);
		if (isEnabled() && (hasFocus() || (isSelVisibleWhenNoFocus() && !shouldHide) || (fSelFocusOverride & 0x1) == 0x1))
			return true;
		else return false;
	}
	
	private void clampSelToModel() {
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

		// Start and end are clamped separately and are never reordered.
		if (startHasChanged || endHasChanged) return true;
		else return false;
	}

	// Scrolling and scrollbar handling routines.
	
	/**
	* Returns the number of lines of text displayed in the view, including
	* a partial line at the bottom.
	*/
	public int numLinesHigh() {
		int height = fTextCanvas.getSize().height;
		// Counts a partial line: height 35 and font height 12 give 34/12 + 1 = 3. A height of 0
		// shows no lines.
		if (height == 0)
			return 0;
		else return (height - 1)/fText.getFontHeight() + 1;
	}

	/**
	* Returns the number of lines of text displayed in the view, excluding
	* a partial line at the bottom.
	*/
	public int numCompleteLinesHigh() {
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
		// Not capped at the last text line.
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
		// With 11 complete lines and percent 100 the offset is 10, so line sits on the last
		// complete row. When no complete line fits, percent 100 gives -1 and nothing scrolls.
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
		// Positions past the end are clamped; negative positions are not.
		if (pos > fText.length()) pos = fText.length();

        // If the textcanvas has been laid out and this is the event thread, scroll
        // the text into view, otherwise remember the position for later
        
		if (size.width == 0 || size.height == 0 || !MWUtils.isAWTEventQueueThread()) {
			fDeferredScrollPos = pos;
			return;
		}
		fDeferredScrollPos = -1;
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
				// A line below the fold is placed on the bottom complete row: line 50 with 20
				// complete rows gives top line 31. With no complete row, the top line stays.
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
				if (xpos > canvasWidth)
				{
					// Scrolls so that pos lands a quarter width inside the right edge. Width 400
					// and xpos 450 give offset 150, so the new xpos is 300.
					int	offset = xpos - canvasWidth + (canvasWidth / 4);
					setHScrollAmount(getHScrollAmount() + offset);
				}
				else if (xpos < 0)
				{
					// Width 400 and xpos -30 give offset -130, so the new xpos is 100. The scroll
					// amount never goes below 0.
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
		if (!selBounds.intersects(r))
			return;
			
		int	selLine = fText.lineFromPos (getSelMin());
		Rectangle	editorRect = MWUtils.mapFromScreenToComponent(r, this);
		
		int	lineDelta = 0;
		// If there is room below, place below
		Dimension	size = fTextCanvas.getSize();
		// The selection is placed just below r when the room there exceeds its height. Adding
		// fontHeight - 1 selects the first line wholly below r.
		if (size.height - (editorRect.y + editorRect.height) > selBounds.height) {
			lineDelta = selLine - lineFromPixelY (editorRect.y + editorRect.height + fText.getFontHeight() - 1);
			// If that moves more lines than lie above the view, the selection goes above r
			// instead, when there is room.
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
		
		int	topLine = fTopLine + lineDelta;
		if (topLine < 0)
			topLine = 0;
		else if (topLine > fText.getNumLines())
			topLine = fText.getNumLines() - 1;
		setTopLine(topLine);
	}
}
