package com.mathworks.mwt.text;

import com.mathworks.mwt.MWClipboardMonitor;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWMouseWheelTarget;
import com.mathworks.mwt.dnd.DragItem;
import com.mathworks.mwt.dnd.DragMessage;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.util.Range;
import com.mathworks.util.Timer;
import com.mathworks.util.XSelection;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseEvent;
import java.io.IOException;

public class MWTextView extends MWContainer implements MWMouseWheelTarget, FloaterOwner
{
    // Model for the text we're editing.
    private MWTextModel fText;

    // The selection.
    private Range fSel = new Range();

    // 1 = characters, 2 = words, 3 = lines.
    private int fMouseSelMode = 1;
    private boolean fDragging = false;
    private Range fSelBeforeDrag;
    private Range fDragAnchor = new Range();
    private int fCurrChunkStart;    // Start and end of the word, line, etc.
    private int fCurrChunkEnd;      // Currently under the mouse.

    // Canvas that paints the text
    private TextCanvas fTextCanvas;

    private int fRepaintState = 0;
    private Range fLinesToRepaint = new Range(-1,-1);

    /*
    *   Enables or disables drag and drop.
    *
    */
    private boolean    fAllowDragAndDrop = true;

    /*
    *   Used internally to signal that a selection is in progress due
    *   to mouse activity in the text view.
    *
    */
    private boolean    fSelInProgress;

    /*
    *   Used internally to signal that a drag and drop operation is in progress,
    *   due to a drag event on the text view.
    *
    */
    private boolean    fDragInProgress;

    private int        fDragPos = -1;
    private Graphics   fDragGraphics;
    private static Timer sCaretTimer;
    private static MWTextView sCaretTimerOwner;

    private Rectangle  fDragRect;
    private Point      fDragPoint;
    private Component  fDragSource;
    private long        fCaretTime;
    private MouseEventHandler fAutoScrollHandler;

    private MouseEventHandler fMouseHandler;
    private DragItem fDragItem;
    private TextViewPasteListener fPasteListener;
    private static Clipboard sClip;
    private boolean fDragTransfer;
    static int i;

    public void cut()
    {
        // The command is started before the empty check, so the finally still ends it on an early
        // return.
        fText.startCommand("Cut");
        try {
            if (isSelEmpty())
                return;


        	// The text is extracted before delete() because deleting changes both the text and
        	// fSel. On this path the text goes to XSelection, not to sClip.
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
	        // With "\n" terminators the model text is copied as is. Other terminators are
	        // rewritten as "\n" on the clipboard.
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
	                // Each line contributes only its text inside the selection, without its own
	                // terminator. A "\n" is added only if the selection goes past this line's
	                // text. A selection ending inside a terminator therefore gets no trailing
	                // "\n".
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
            // Only the first terminator found decides the pasted style. Mixed terminators in the
            // rest of the text are copied unchanged.
            int idx = s.indexOf('\n');
            String newTerm;
            if (idx != -1) {
                // The idx > 0 test keeps charAt from reading index -1 when the text starts with
                // '\n'.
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
            // When the terminators differ, each pasted terminator is rewritten into the model's
            // terminator. For example, pasting "a\r\nb" (4 chars) into a "\n" model finds 1
            // terminator, sizes the buffer as 4 + 1*(1-2) = 3, and inserts "a\nb".
            if (!currTerm.equals(newTerm)) {
				//substitute the terminators if necessary
                int newLen = newTerm.length();
                int currLen = currTerm.length();
                int len = s.length();
                // Recount is only needed when lengths differ. With equal lengths, such as "\n" and
                // "\r", the output length equals the input length.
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

				// Copies the text between terminators, then writes currTerm in place of each one.
				// No terminator is written after the final chunk.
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

        // Without a paste listener the shared clipboard is used. Only string content is pasted,
        // and read errors abort the paste.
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
        // Updates are deferred during undo/redo. A beep signals there is nothing to undo or redo.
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
        // A non-empty selection collapses to its end.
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
        // Flag bits: 8 is backwards, 2 is wrap, 4 is whole words. Bit 1 is passed straight to the
        // model's search.
        boolean fBackwards = (iFlags & 8) != 0;
        boolean fWrap = (iFlags & 2) != 0;
        boolean fWholeWords = (iFlags & 4) != 0;

        // A backwards search starts one before the selection so the current match isn't found
        // again. A forward search starts after a non-empty selection unless bUseStartPos is set.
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
                // The rejected match is stepped past, in the search direction, so the loop always
                // moves on.
                if (fBackwards)
                    iPos = iFoundPos - 1;
                else
                    iPos = iFoundPos + sFind.length();
                continue;
            }

            if (iFoundPos >= 0) {
                // Wrapping happens at most once. After the wrap, a match at or past the original
                // starting point has already been passed and counts as not found.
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

            // Stops when wrapping is off or has already been done once. This bounds the loop to
            // two passes.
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
            // A beep also marks a successful search that had to wrap.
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
        // The word end is searched from the word start, not from iPos.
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
        // getLineEnd is used here, unlike the getLineEndNoEOL used elsewhere.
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
            // The start is read before replace, which changes fSel.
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

    /**
     * The command ids listed here are reported as not const. All others are const.
     */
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
        // In CR mode '\r' is not treated as a word break, so words extend across it.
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
            // The caret is hidden while the selection is rebuilt. The finally restores its prior
            // state and resets fDragging even if a step throws.
            setCaretEnabled(false);

            // Track state.
            fDragging = true;
            // The selection is cloned before it changes, so the pre-drag selection survives.
            fSelBeforeDrag = (Range)fSel.clone();
            fMouseSelMode = iSelMode;
            // Compute the extent (position range) of word/line clicked.
            computeChunkUnderPos(iPos, pt);
            // Set the initial selection (or extend the selection if bExtend).
            if (bExtend) {
                int iStartPos;
                // Extending picks the chunk edge facing away from the selection start, so a whole
                // word or line is added. The anchor then collapses to the selection start.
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

        // The drag Graphics is disposed exactly once here and the reference cleared.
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
            // Only the view that owns the shared static caret timer resets it. Access is
            // synchronized on the model.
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
        // In line mode (3), a position equal to the anchor start counts as inside the anchor, not
        // before it.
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

                    // Past the last character there is no character at iInpos. posFromPixel
                    // returning -1 means the point is beyond the text.
                    if (iInpos == getModel().length())
                    {
                        // Set the iInpos
                        // based on if actually in.
                        if (posFromPixel(pt) == -1)
                            iInpos = -1;
                        else
                            iInpos--;
                    }

                    // A single punctuation-like break character is selected alone. Whitespace
                    // falls through to word selection.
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
        // A 2-pixel margin is kept, so the edge counts as outside slightly before the true border.
        szView.width -= 2;
        // Positions are limited to line 0 without its terminator.
        int iMaxPos = fText.getLineEndNoEOL(0);
        // The drag steps one position at a time until the horizontal scroll changes or no step
        // applies.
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
                    // Past the end of the line, the end position is placed a quarter of the view
                    // width in from the right edge. For example, with a width of 200 it sits at x
                    // = 150.
                    szView.width -= szView.width / 4;
                }
                iX = pixelXFromPos(iPos) - szView.width;
            }
            iX += getHScrollAmount();
            // The scroll amount is clamped so it never goes negative.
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
   			// A view that doesn't own the caret timer takes it for its own drag. For a drag from
   			// another MWTextView, mouseEntered is forwarded to the source's handler.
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
	    		// fDragTransfer is set only for the duration of the mouseExited call.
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
                fDragGraphics = fTextCanvas.getGraphics();
                fDragInProgress = true;
                fDragPos = -1;

                transferDrag(dm);
            }

			fDragSource = dm.getSource();
			if (fDragSource != (Object)this)
			{
				Point fPT = dm.getMouseEvent().getPoint();
				// A drag from another component is offset by the gutter width before the position
				// is looked up.
				fCurPos = selectionPosFromPoint(fPT.x - getGutterWidth(), fPT.y);
			}
			else
				fCurPos = selectionPosFromPoint(dm.getMouseEvent().getPoint());

			// A non-positive result is negated to get the position. A 0 from a foreign source goes
			// to the other branch instead.
			if (fCurPos <= 0 && !(fCurPos == 0 && fDragSource != (Object)this))
			{
				fCurPos = -fCurPos;

				if (fCurPos != fDragPos && fDragPos != -1)
					fOldDrawLine = fText.lineFromPos(fDragPos);
				// No bar is drawn at the selection start of a non-empty selection.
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

		// While a repaint is pending, no bar is drawn or erased. Only fDragPos is updated.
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
				// fDragPos is cleared before painting so the erasing paint doesn't draw the old
				// bar again.
				fDragPos = -1;
				if (fGraphics != null)
					fGraphics = fTextCanvas.getGraphics();
				if (fGraphics != null)
				{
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
			// fDragPos is set before painting so the paint draws the bar at the new position.
			fDragPos = fCurPos;
			if(fGraphics != null)
				fGraphics = fTextCanvas.getGraphics();
			if (fGraphics != null)
			{
				fDragGraphics = fGraphics;
				fTextCanvas.paint(fGraphics); // (repaints the erased bar)
            }
		}
		// A Graphics that wasn't kept in fDragGraphics is released here.
		if (fGraphics != null && fGraphics != fDragGraphics)
			fGraphics.dispose();
	}

    public boolean willReceiveDrag(Transferable textTransferable, MouseEvent me, Rectangle canvas)
    {
    	// An incoming drag cancels any selection in progress.
    	fSelInProgress = false;
        if (fAllowDragAndDrop)
        {
	        if (textTransferable.isDataFlavorSupported(DragItem.STRING_FLAVOR) ||
	            textTransferable.isDataFlavorSupported(DragItem.STRINGS_FLAVOR))
	        {
	        	fDragRect = fTextCanvas.getBounds();
                fDragRect.x = fDragRect.y = 0;
	            Rectangle r = fTextCanvas.getBounds();
	            // The reported canvas is widened to the left to include the gutter.
	            r.x -= getGutterWidth();
	            r.width += getGutterWidth();
	            canvas.setBounds(r);
	            return true;
	        }
        }
    	return false;
    }

}
