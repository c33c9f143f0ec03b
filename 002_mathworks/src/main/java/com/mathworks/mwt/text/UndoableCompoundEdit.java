package com.mathworks.mwt.text;

import com.mathworks.mwt.undo.CannotRedoException;
import com.mathworks.mwt.undo.CannotUndoException;
import com.mathworks.mwt.undo.UndoableEdit;
import com.mathworks.util.ObjBuffer;

/** 
 *  This class conducts undo/redo actions which retain the 
 * structure of having been built up of many smaller actions.
 * It undoes its subEdits in the reverse order they were added in,
 * and redoes them in the order they were added in.
 */
class UndoableCompoundEdit implements UndoableEdit {
    
    /** The subEdits, in the order they were added */
    private ObjBuffer fEdits; 
    
    /** The command ID of the text command this edit belongs to */
    private String fCommandID;
    
    public UndoableCompoundEdit() {
        this("");
    }
    
    /**
     * The command ID doubles as the name. TextUndoRelay combines only edits named Typing or
     * Delete.
     */
    public UndoableCompoundEdit(String commandID) {
        fCommandID = commandID;
        fEdits = new ObjBuffer();
    }
    
    public boolean isEmpty() {
        return fEdits.length() == 0 ? true : false;
    }
    
    public String getCommandID() { return fCommandID; }
    
    /** Returns the command ID */
    public String getName() { return fCommandID; }
    
    public UndoableEdit getEditAt(int i) {
        if (i < 0 || i > fEdits.length()-1)
            throw new IllegalArgumentException();
        return (UndoableEdit)fEdits.getAt(i);
    }
    
    public int numEdits() {
        return fEdits.length();
    }
    
    public UndoableEdit getFirstEdit() {
        return fEdits.length() == 0 ? null : getEditAt(0);
    }
    
    public UndoableEdit getLastEdit() { 
        return fEdits.length() == 0 ? null : getEditAt(fEdits.length()-1);
    }
    
    /** A compound edit is merged subEdit by subEdit.  Any other edit is
        merged into our last edit if that is an UndoableTextEdit accepting
        it; otherwise it is appended to our list. */
    public boolean merge(UndoableEdit e) {
        // SubEdits go through the single-edit case one by one, so the first may coalesce with our
        // last edit. The result is flattened and never nests a compound edit.
        if (e instanceof UndoableCompoundEdit) {  // very tricky case
            UndoableCompoundEdit other = (UndoableCompoundEdit)e;
            fEdits.ensureCapacity(fEdits.length()+other.numEdits());
            for (int i=0; i<other.numEdits(); ++i) {
                // Just re-call this function a bunch of times!
                merge(other.getEditAt(i));
            }
            return true;
        }
        else {  // typical case
            // Always returns true: an edit that can't merge into our last text edit is appended.
            UndoableEdit last = getLastEdit();
            if (last==null || !(last instanceof UndoableTextEdit) || 
               !((UndoableTextEdit)last).merge(e)) {
                // Merge failed; just adjoin the edit
                fEdits.append(e);
            }
            return true;
        }
    }
    
    public void undo() throws CannotUndoException {
        // Reverse order, so each subEdit is undone against positions as they stood right after it
        // ran.
        for (int i=fEdits.length()-1; i>=0; i--) {
            getEditAt(i).undo();
        }
    }
   
    public void redo() throws CannotRedoException {
        // Forward order replays the subEdits as originally applied.
        int length=fEdits.length();
        for (int i=0; i<length; i++) {
            getEditAt(i).redo();
        }
    }
    
    public String toString() {
        String s = "[CompoundEdit " + fCommandID + "\n";
        int len = fEdits.length();
        for (int i=0; i<len; i++) {
            s += "      " + getEditAt(i).toString() + "\n"; 
        }
        s += "  ]";
        return s;
    }
    
}
