package com.mathworks.mwt.text;

import com.mathworks.mwt.undo.CannotRedoException;
import com.mathworks.mwt.undo.CannotUndoException;
import com.mathworks.mwt.undo.UndoableEdit;

/**
 * This class provides a simple mechanism to do undo/redo commands.
 * It maintains enough information to undo a single insertion or deletion.
 */
class UndoableTextEdit implements UndoableEdit {

    //========================
    // STATE VARIABLES
    //========================
    
    /** Whether we're going to insert text or delete it */
    private static final int INSERT=1, DELETE=2;
    /**
     * INSERT and DELETE equal the type codes passed by TextInsEvent (1) and TextDelEvent (2).
     */
    private int fType;
    
    /** We need to keep track of who we're from so we can write ourselves
        to that model */
    private MWTextModel fModel;
    
    /** true until undone; we start out done. */
    private boolean fHasBeenDone;
    
    /** The position where the change got started */
    private int fStart;
    
    /** End-of-change position; may be less than fStart. */
    private int fEnd;
    
    /** The text change */
    private String fText;
    
    public UndoableTextEdit(MWTextEvent e) {
        // Style events (type 3) carry no text to restore and are rejected.
        if (e.getType() != INSERT && e.getType() != DELETE) {
            throw new IllegalArgumentException("Can't create an UndoableTextEdit from a text event which is neither an INSERT nor a DELETE event");
        }
        fModel = e.getModel();
        fHasBeenDone=true;
        fType = e.getType();
        fStart = e.getStart();
        fEnd = e.getEnd();
        // Deleted text must be saved now, since it is gone from the model. Inserted text is read
        // from the model when undone.
        if (fType==DELETE)
            fText = e.getText();
    }
    
    public MWTextModel getModel() { return fModel; }
    
    public int getType() { return fType; }
    
    public int getStart() { return fStart; }
    
    public int getEnd() { return fEnd; }
    
    public int getMin() { return Math.min(fStart, fEnd); }
    
    public int getMax() { return Math.max(fStart, fEnd); }
    
    /** An edit cannot be undone if it's already been undone */
    public boolean canUndo() { return fHasBeenDone; }
    
    /** Undoing inserts results in deletion, and undoing deletions results
        in insertion. */
    public void undo() throws CannotUndoException {
        if (!canUndo())
            throw new CannotUndoException();

        // Suspend generation of undo events until everything's back in order
        fModel.suspendUndoNotification();
        // finally keeps suspend and resume balanced if the model throws. The done flag flips only
        // on success.
        try{
            if (fType==INSERT) deleteAndRecord();
            else insertAndRecord();
            fHasBeenDone = false;
        }
        finally{
            fModel.resumeUndoNotification();
        }
    }
        
    /** An edit cannot be redone if it hasn't been undone */
    public boolean canRedo() { return !fHasBeenDone; }
    
    /** Redoing inserts results in insertion, and redoing deletions results
        in deletions. */
    public void redo() throws CannotRedoException {
        if (!canRedo())
            throw new CannotRedoException();        

        // Suspend generation of undo events until everything's back in order
        fModel.suspendUndoNotification();
        try {
            if (fType==INSERT) insertAndRecord();
            else deleteAndRecord();
            fHasBeenDone = true;
        }
        finally {
            fModel.resumeUndoNotification();
        }
    }
        
    /** Helper which both deletes text and records itself */
    private void deleteAndRecord() {
        // Text is read before deleting so the matching insert can restore it.
        fText=fModel.getText(fStart,fEnd);
        fModel.delete(fStart, fEnd);
    }
        
   /** Helper which inserts text and clears its record */
    private void insertAndRecord() {
        // fEnd may precede fStart, so text goes back at the lower bound: start 10, end 7 reinserts
        // at 7.
        fModel.insert(Math.min(fStart, fEnd), fText);
        fText = null;  // there's no need to hang on to it once it's in the model
    }
    
    /** An insertion may merge in an edit starting at its end: another insertion,
        or a deletion ending inside our own bounds. */
    public boolean merge(UndoableEdit e) { 
        // Undone edits, ours or the other, are left as they are.
        if (!(e instanceof UndoableTextEdit) ||
                !canUndo() || !((UndoableTextEdit)e).canUndo()) // we can't mess with history
            return false;
        UndoableTextEdit tme = (UndoableTextEdit)e;
        
        if (fEnd != tme.getStart()) {
            return false; 
        }
        else if (fType==INSERT) {
            if (tme.getType()==INSERT) {
                // Insert 3-5 followed by insert 5-6 becomes insert 3-6.
                fEnd = tme.getEnd();
                return  true;
            }
            // Test from outside endpoints
            else if (tme.getEnd() > fStart && tme.getEnd() < fEnd) {
                // A deletion running backward from our end and stopping inside our range shrinks
                // the insertion: insert 3-6, then delete 6 to 4, leaves insert 3-4. Erasing all of
                // it does not merge.
                fEnd = tme.getEnd();
                return true;
            }
        }
        // Deletions never absorb a later edit.
        return false;
    }
    
    /** Returns an empty name. */
    public String getName() { return ""; }
    
    public String toString() {
        String s="[";
        if (fHasBeenDone) s += "*";
        if (fType==INSERT) {
            s += ("I" + fStart + "-" + fEnd);
        }
        else {
            s += ("D" + fStart + "-" + fEnd + " '" + fText + "'");
        }
        return s + "]";
    }
    
}
