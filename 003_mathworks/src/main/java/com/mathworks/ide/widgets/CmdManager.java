/*
 * Tracks lexer state for every line of an MWTextModel, so callers can ask whether a line begins an
 * executable statement, and tells CmdLineListeners which lines changed. fLineHandles holds one
 * MLexer state handle per line boundary. initializeLines builds it once, and after that each
 * edited or visited line is re-lexed forward until the stored states stop differing. Text insert
 * and delete events, caret moves between lines and the mouse leaving the view each drive an update
 * followed by fireEvent. Replaced and removed handles go to MLexer.dispose, and dispose() frees
 * all of them.
 */
package com.mathworks.ide.widgets;

import com.mathworks.jmi.MLexer;
import com.mathworks.mwt.text.MWTextAdapter;
import com.mathworks.mwt.text.MWTextEvent;
import com.mathworks.mwt.text.MWTextModel;
import com.mathworks.mwt.text.MWTextView;
import com.mathworks.mwt.text.MWTextViewAdapter;
import com.mathworks.mwt.text.MWTextViewEvent;
import com.mathworks.util.LongBuffer;
import com.mathworks.util.Range;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventListener;

import javax.swing.event.EventListenerList;

/**
 * CmdManager associates a MWTextModel with an MLexer and keeps a lexer
 * state handle for each text line.  A CmdLineListener can be
 * added to the CmdManager to be notified when lines are changed.
 * Whether a line changed is determined by the return value of
 * MLexer.isEquivalent().
 */

public class CmdManager {

    private static final char[] FUNCTION = {'f','u','n','c','t','i','o','n'};
    /**
     * These are compared with MWTextEvent.getType() in lineChange; CHANGE is also used on its own
     * in selectionChanged to classify line counts.
     */
    private static final int INSERT = 7;
    private static final int DELETE = 8;
    private static final int CHANGE = 6;

    private MWTextModel fText;
    private MWTextView  fView;
    /**
     * Entry 0 is the initial lexer state and entry i+1 is the state after lexing line i. Entry i
     * is therefore the state at the start of line i, and while in step with the text the buffer
     * has one more entry than the text has lines.
     */
    private LongBuffer fLineHandles;
    
        // Event support
    private EventListenerList fEventListenerList;
    
    /**
     * These three are created once in the constructor and set to null only by dispose(), which is
     * what the null checks in pause, restart and dispose test.
     */
    private CmdMgrTextEventHandler  fTextEventHandler;
    private CmdMgrTextViewListener  fTextViewListener;
    private CmdMgrMouseListener     fMouseListener;
    /**
     * Holds the CmdLineListener list while paused. fEventListenerList is null during that time, so
     * fireEvent delivers nothing.
     */
    private EventListenerList fSavedEventListenerList;
    
            

    
    /**
     * Constructs a new CmdManager that is associated with the
       given text and view.
     */
    public CmdManager(MWTextModel aText, MWTextView aView) {
        
        fText = aText;
        fView = aView;
        
            // reserve room for at least 100 lines
        int size = Math.max(100, fText.getNumLines());

        fLineHandles = new LongBuffer(size, 20);
        initializeLines();
        
        // The handles must be built before the listeners are attached, because every handler
        // indexes into fLineHandles as soon as it runs.
        fTextEventHandler = new CmdMgrTextEventHandler(this);
        fText.addTextListener(fTextEventHandler);
        fMouseListener = new CmdMgrMouseListener(this);
        fView.addMouseListener(fMouseListener);
        
        fTextViewListener = new CmdMgrTextViewListener(this);
        fView.addTextViewListener(fTextViewListener);
    }
    
    
    public boolean isExecutableLine(int line) {
        if (line < 0 || line >= fText.getNumLines())
            return false;
        if (line >= fLineHandles.length()) {
            System.out.println("Warning: line number " + line
			       + " is inconsistent with internal array");
            return(false);
        }
        return isStatementStart(fLineHandles.getAt(line));
    }
    
    /**
     * Detaches all three internal listeners, so text edits, caret moves and mouse exits no longer
     * update fLineHandles, and parks the listener list. restart() must follow before the handles
     * can be relied on again.
     */
    public void pause()
    {
        if (fTextEventHandler != null)
        {
            fText.removeTextListener(fTextEventHandler);
        }
        
        if (fTextViewListener != null)
        {
            fView.removeTextViewListener(fTextViewListener);
        }

        if (fMouseListener != null)
        {
            fView.removeMouseListener(fMouseListener);
        }
        
        fSavedEventListenerList = fEventListenerList;
        fEventListenerList = null;
    }
    
    public void restart()
    {
        // Every line is re-lexed from scratch because edits made while paused were never applied
        // to fLineHandles; this also disposes all the old handles.
        initializeLines();
        if (fTextEventHandler != null)
        {
            fText.addTextListener(fTextEventHandler);
        }
        
        if (fTextViewListener != null)
        {
            fView.addTextViewListener(fTextViewListener);
        }

        if (fMouseListener != null)
        {
            fView.addMouseListener(fMouseListener);
        }
        
        // A list created by addListener while paused is kept only when nothing was saved;
        // otherwise the saved list replaces it.
        if (fSavedEventListenerList != null)
        {
            fEventListenerList = fSavedEventListenerList;
        }
        fSavedEventListenerList = null;
    }
        
    /**
     * Frees every native lexer handle, detaches the internal listeners and drops all
     * CmdLineListeners. fLineHandles still holds the disposed handles afterwards, so later calls
     * that read it would pass freed handles to MLexer.
     */
    public void dispose() {
        if (fLineHandles != null) {
            for (int i=0; i < fLineHandles.length(); i++) {
                MLexer.dispose(fLineHandles.getAt(i));
            }
        }
        if (fTextEventHandler != null) {
            fText.removeTextListener(fTextEventHandler);
        }
        if (fTextViewListener != null) {
            fView.removeTextViewListener(fTextViewListener);
        }
        if (fMouseListener != null) {
            fView.removeMouseListener(fMouseListener);
        }
        
        if (fEventListenerList != null) {
            
            Object[] listeners = fEventListenerList.getListenerList();
            // EventListenerList stores alternating class and listener entries, so the walk steps
            // by two, starting from the last pair.
            for (int i=listeners.length-2; i>=0; i-=2) {
                if (listeners[i] == CmdLineListener.class) {
                    fEventListenerList.remove(CmdLineListener.class,
                                                  (CmdLineListener)listeners[i+1]);
                }
            }
        }
        
        
        fTextEventHandler = null;
        fTextViewListener = null;
        fMouseListener = null;
        fEventListenerList = null;
        
    }
    
    public void addListener(CmdLineListener aListener) {
        // The list is created lazily on the first registration.
        if (fEventListenerList == null) {
            fEventListenerList = new EventListenerList();
        }
        fEventListenerList.add(CmdLineListener.class,
                                   aListener);
    }
    
    public void removeListener(CmdLineListener aListener) {
        if ((fEventListenerList != null) && (aListener != null)) {
            fEventListenerList.remove( CmdLineListener.class,
                                           aListener);
        }
        
        // Dropping the list once it is empty lets fireEvent return at once.
        if ((fEventListenerList != null) && (fEventListenerList.getListenerCount() == 0))
            fEventListenerList = null;
    }

    /**
     * Re-lexes from line min, continuing past max until the stored states agree, then fires with a
     * null event, which marks the cause as a caret or mouse move rather than an edit. When no
     * state changed, the range is empty and nothing is fired.
     */
    public void updateLinesAndFire(int min, int max) {

        int[] affectedLines = {-1, -1};

            // Update lines to see if anything has changed
        affectedLines = updateLines(min, max);
        
            // if something has changed, then fire events
        fireEvent(affectedLines[0], affectedLines[1], null);
        
    }
    
        // affectedLines is described by start and end + 1.  
        // If start=end, then nothing changed
        // event is the MWTextEvent that caused it to get here (null for
        // cursor movement)
    private void  fireEvent(int startNew, int endNew, MWTextEvent event) {
        
        if (fEventListenerList == null)
            return;
        
        if (startNew == endNew) { // nothing changed
            if (event == null)   // nothing fired
                return;
            startNew = -1;
            endNew = -1;
        }
        else
            endNew--; // listeners want inclusive line values
        
        Object[] listeners = fEventListenerList.getListenerList();
        // Walking the pairs from the end calls listeners in reverse order of registration.
        for (int i=listeners.length-2; i>=0; i-=2) {
            if (listeners[i] == CmdLineListener.class) {
                ( (CmdLineListener)listeners[i+1] ).commandLineChanged(startNew, endNew, event);
            }
        }
    }

    /**
     * Prints the one-based numbers of lines that start a statement; each call in this class passes
     * false, so nothing is printed.
     */
    private void debug(boolean onOff, String msg) {
        if (!onOff)
            return;
        
        if ((msg != null) && 
            !(msg.length() == 0))
            System.out.println(msg);
        
        for (int i=0; i< fLineHandles.length() - 1; i++)
            if (isStatementStart(fLineHandles.getAt(i)))
                System.out.println(i+1);
        System.out.println("\n");
    }
    
    /**
     * Disposes every existing handle, then chains MLexer.getStateHandle through the lines so that
     * each line is lexed from the state left by the line before it. A text of N lines yields N+1
     * entries.
     */
    private void initializeLines() {

        
        int numLines = fText.getNumLines();
        
            // get the 0th handle...
        long stateHandle = MLexer.getInitialHandle();

        for (int i=0; i < fLineHandles.length(); i++) {
            MLexer.dispose(fLineHandles.getAt(i));
        }
        fLineHandles.setSize(0);
        fLineHandles.append(stateHandle);
        
        char[] chars = fText.getRawCharBuf();
        
            // ...append the handles for the lines in between
        int start = -1;
        int len = 0;
        for (int i=0; i<numLines; i++) {
            start = fText.getLineStart(i);
            // The length excludes end-of-line characters, the same as in getNewHandle, so states
            // built here and there are comparable.
            len = fText.getLineEndNoEOL(i)-start;
            
            stateHandle = MLexer.getStateHandle(chars, start, len, stateHandle);
            fLineHandles.append(stateHandle);
                
        }
        
        debug(false, "from Initialize");
    
    }

    /**
     * Returns the half-open range {min, end} that fireEvent expects; end equals min when nothing
     * changed.
     */
    private int[] updateLines(int min, int max) {

        int realMax = rippleThroughLines(min, max);
        int[] retVal = {min, realMax};
        debug(false, "from updateLines ");
        return retVal;
    }
    
    private int rippleThroughLines(int min, int max) {

        int modLine = min;
        boolean equivalent = false;
        boolean allDone = false;
        int numLines = fText.getNumLines();
        long newHandle = -1L;
        int lastChanged = -1;
        
        boolean isStatementStartBefore = isStatementStart(fLineHandles.getAt(min));
        
        
        while (!allDone) {
            newHandle = getNewHandle(modLine);
            equivalent = lineStateEquivalent(modLine, newHandle);
            if (!equivalent) {
                lastChanged = modLine;
                replaceLineHandle(modLine, newHandle);
            } else {
                    // The line may be equivalent by the tokenizer,
                    // but if line N now starts a statement, it has actually
                    // changed due to a boundary check in isStatementStart()
                if (modLine == min) {
                    boolean isStatementNow = isStatementStart(fLineHandles.getAt(min));
                    if (isStatementNow != isStatementStartBefore) {
                        equivalent = false;
                        lastChanged = modLine;
                    }
                }
                // An equivalent new handle is not stored, so it is freed here and the stored
                // handle stays.
                MLexer.dispose(newHandle);
            }
            
            // ****  Ending condition
            // equivalency check is AFTER max, so we can check if lines
            // following max are OK.
            if ((modLine > max) && equivalent)
                allDone = true;
            
            // ****  Ending condition
            // is AFTER case above, so changes to the last line are caught
            modLine++;
            if (modLine == numLines)
                allDone = true;
            
        }
            // if something was changed, we need to indicate this to the
            // CmdLineListeners.  we return the line after the last changed one
        if (lastChanged != -1)
            lastChanged += 1;
        else 
            lastChanged = min;
        
        return lastChanged;
        
   }
    
    private int[] insertLines(int min, int max) {
        
         long[] stateHandles = new long[max - min];
        
         long handle = getNewHandle(min);
         for (int currLine=min; currLine < max; currLine++) {
            stateHandles[currLine - min] = handle;
            if (currLine+1 < max)
                handle = getNewHandle(currLine+1, handle);
         }
        
         for (int currLine=min; currLine < max; currLine++)
            insertLineHandle(currLine, stateHandles[currLine - min]);
        
            // Ripple through from last inserted line.
         int realMax = rippleThroughLines(max - 1, max);
         int[] retVal = {min, realMax};
         debug(false, new String("from insertLines "+min+" to "+max+", actualEnd "+realMax));
         return retVal;
    }
    
    private int[] deleteLines(int min, int max) {

        // Removes entries from the highest line down, so each index still names its original entry
        // when it is reached; each removed handle is disposed.
        for (int currLine=max-1; currLine >= min; currLine--) {
            removeLineHandle(currLine);
        }
            
        int realMax = max;
        // The line now at min, formerly the one after the deleted block, is re-lexed from the
        // state at its new start; this needs at least one entry beyond the initial one.
        if (fLineHandles.length() > 1)
            realMax = rippleThroughLines(min, min);
        
        int[] retVal = {min, realMax};
        debug(false, new String("deleting "+min+" to "+max));
        return retVal;
    }
    
    // Computes the lexer state after the passed line, starting from
    // the handle stored for that line.
    private long getNewHandle(int line) {
        long handle = fLineHandles.getAt(line);
        return getNewHandle(line, handle);
    }
    
    /**
     * Lexes one line, without its end-of-line characters, starting from the given state and
     * returns a new handle. The caller owns that handle and must either store it in fLineHandles
     * or pass it to MLexer.dispose.
     */
    private long getNewHandle(int line, long handle) {
        long newHandle = -1L;
        
        int start = fText.getLineStart(line);
        int end = fText.getLineEndNoEOL(line);
        newHandle = MLexer.getStateHandle(fText.getRawCharBuf(), start, end-start, handle);
        
        return newHandle;
    }

    private boolean lineStateEquivalent(int line, long newHandle) {
        
        // Entry line+1 is the stored state after this line.
        long oldHandle = fLineHandles.getAt(line+1);
        return MLexer.isEquivalent(newHandle, oldHandle);
    }
    
    private boolean isStatementStart(long stateHandle) {
        return MLexer.isStatementStart(stateHandle);
    }

    /**
     * The old handle is disposed before it is overwritten; when the line has no entry yet, the
     * handle is appended instead.
     */
    private void replaceLineHandle(int line, long handle) {
        if (line+1 < fLineHandles.length()) {
            MLexer.dispose(fLineHandles.getAt(line+1));
            fLineHandles.setAt(line+1, handle);
        } else
            fLineHandles.append(handle);
    }

    /**
     * Later entries shift up by one and nothing is disposed, because the new handle adds a line
     * boundary rather than replacing one.
     */
    private void insertLineHandle(int line, long handle) {
        if (line+1 < fLineHandles.length()) {
            fLineHandles.insert(line+1, handle);
        } else
            fLineHandles.append(handle);
    }
    
    /**
     * Out-of-range lines are ignored; otherwise the state after the line is freed and removed, and
     * later entries shift down.
     */
    private void removeLineHandle(int line) {
        if (line+1 < fLineHandles.length()) {
            MLexer.dispose(fLineHandles.getAt(line+1));
            fLineHandles.delete(line+1, line+2);
        }
    }

    
        
    
        // ==== EVENT HANDLERS
    
    public interface CmdLineListener extends EventListener {
        
        /**
            @param startLine Can be -1 under the condition the cmd line did not change
            @param endLine   Can be -1 under the condition the cmd line did not change
            @param mwtxtevt  null if changed because of caret movement, non-null if changed b/c of text modification.
         */
        public abstract void commandLineChanged(int startLine, int endLine, MWTextEvent mwtxtevt);
    }
    
    /**
     * Keeps fLineHandles in step with text edits by routing an insert or delete event's line range
     * to insertLines or deleteLines, then firing the resulting range with the event. Any other
     * type is only logged and leaves {-1, -1}, which fireEvent delivers as -1, -1 because the
     * event is non-null.
     */
    private static class CmdMgrTextEventHandler extends MWTextAdapter {
        
        private CmdManager cmdManager;  // parent
        
        public void lineChange(MWTextEvent evt)
        {
            int min = evt.getMinLine();
            int max = evt.getMaxLine();
            
            int[] affectedLines = {-1, -1};
            if (evt.getType() == INSERT)
            {
                affectedLines = cmdManager.insertLines(min, max);
            }
            else if (evt.getType() == DELETE)
            {
                affectedLines = cmdManager.deleteLines(min, max);
            }
            else
            {
                System.out.println("ERROR: Event type " + evt.getType() + " not handled");
            }
            cmdManager.fireEvent(affectedLines[0], affectedLines[1], evt);
        }
        
        CmdMgrTextEventHandler(CmdManager mgr) { cmdManager = mgr; }
    }
    
    private static class CmdMgrTextViewListener extends MWTextViewAdapter {
        
        private CmdManager cmdManager;
        
        /**
         * Returns false only when the before and after selections each lie within one line and it
         * is the same line; otherwise retLines receives the before-selection's line range. A
         * before-selection at or past the text length is clamped to the last line.
         */
        private boolean selectionLineChanged(Range sel1, Range sel2, Range retLines)
        {
            boolean changed = true;
            int line1Min = -1;
            int line1Max = -1;
            int line2Min = -1;
            int line2Max = -1;
            
                // Get the first PAIR of lines
                // if the selection reaches past the text, use the last line
            if (sel1.getMin() >= cmdManager.fText.length() || sel1.getMax() >= cmdManager.fText.length()) {
                line1Min = line1Max = cmdManager.fText.getNumLines() - 1;
            } else {
                line1Min = cmdManager.fText.lineFromPos(sel1.getMin());
                line1Max = cmdManager.fText.lineFromPos(sel1.getMax());
            }
                
                // get second pair
            line2Min = cmdManager.fText.lineFromPos(sel2.getMin());
            line2Max = cmdManager.fText.lineFromPos(sel2.getMax());
            
            if ((line1Min == line1Max) && (line2Min == line2Max) && (line1Min == line2Min))
                changed = false;
            else {
                retLines.setStart(line1Min);
                retLines.setEnd(line1Max);
            }
            
            return changed;
        }

        public void selectionChanged(MWTextViewEvent evt)
        {
            Range sel1 = evt.getSelBefore();
            Range sel2 = evt.getSelAfter();
            Range retLines = new Range(-1, -1);
            
            if (selectionLineChanged(sel1, sel2, retLines)) 
            {
                int newNumLines = cmdManager.fText.getNumLines();
                int oldNumLines = cmdManager.fLineHandles.length();
                int type = CHANGE;

                // While in step, fLineHandles has one more entry than the text has lines, so
                // CHANGE means no line insert or delete is pending, and only then are the old
                // selection's lines re-lexed. With 10 text lines and 11 handles the type is
                // CHANGE; with 12 text lines it is INSERT.
                if (newNumLines == oldNumLines-1)
                    type = CHANGE;
                else if (newNumLines < oldNumLines-1) {
                    type = DELETE;
                } else {
                    type = INSERT;
                }
                
                if ( (retLines.getMin() != -1) && (type == CHANGE))
                        // if changes occurred among the previous and new
                        // selection start/end marks
                    cmdManager.updateLinesAndFire(retLines.getMin(), retLines.getMax());       
                    
            }
        }
        
        CmdMgrTextViewListener(CmdManager mgr) { cmdManager = mgr; }
    }
    
    
        // Updates the lines of the current selection when the mouse
        // leaves the view.
    private static class CmdMgrMouseListener extends MouseAdapter {
        
        private CmdManager cmdManager;
        
        /**
         * Converts the selection's character positions to line numbers; the update fires with a
         * null event, the same as a caret move.
         */
        public void mouseExited(MouseEvent evt) {

            int minLine = cmdManager.fView.getSelMin();

            int maxLine = cmdManager.fView.getSelMax();
            
            minLine = cmdManager.fText.lineFromPos(minLine);
            maxLine = cmdManager.fText.lineFromPos(maxLine);
            
            cmdManager.updateLinesAndFire(minLine, maxLine);
        }
        
        CmdMgrMouseListener(CmdManager mgr) { cmdManager = mgr; }
    }
}
