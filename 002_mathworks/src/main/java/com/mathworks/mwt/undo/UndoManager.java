package com.mathworks.mwt.undo;

import com.mathworks.util.ObjBuffer;

import java.util.Enumeration;
import java.util.Vector;

/**
 * fHistory holds edits, and fThePresent counts how many of them are applied. Entries below it can
 * be undone; entries at or above it can be redone. fCleanMarker is the clean position, or -1 once
 * that position has been discarded.
 */
public class UndoManager implements UndoListener {
    private int fThePresent;
    /**
     * Starts at 0 like fThePresent, so a new manager is not dirty.
     */
    private int fCleanMarker;
    private ObjBuffer fHistory = new ObjBuffer();

    private Vector fListeners;
    private boolean fOldCanUndo;
    private boolean fOldCanRedo;
    private boolean fOldIsDirty;

    public UndoManager() {
    }

    /**
     * Add an edit to the current history.  Truncate any existing history
     * beyond the present. */
    public synchronized void addEdit(UndoableEdit edit) {
        recordUndoMgrState();

        if (canRedo()) {
            // Example: a history of 5 with present 3 drops the two redoable edits, leaving 3
            // before the new one is appended.
            fHistory.delete(fThePresent, fHistory.length());

            // The clean state was in the discarded part of the history,
            // so it can no longer be reached.
            if (fCleanMarker > fThePresent) {
                fCleanMarker = -1;
            }
        }

        fHistory.append(edit);
        fThePresent++;

        notifyListenersIfChanged();
    }

    /**
     * Mark the current undo history position as the clean state. */
    public synchronized void setCleanMarkerHere() {
        recordUndoMgrState();
        fCleanMarker = fThePresent;
        notifyListenersIfChanged();
    }

    /**
     * Whether or not we are dirty, i.e. the present position differs from
     * the clean marker. */
    public boolean isDirty() {
        // Also true while the marker is -1, which no position matches until setCleanMarkerHere or
        // clearUndoHistory is called.
        if (fCleanMarker == fThePresent) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Remove the whole history; the manager is clean afterwards. */
    public synchronized void clearUndoHistory() {
        recordUndoMgrState();
        fHistory.delete(0, fHistory.length());
        fThePresent = 0;
        fCleanMarker = 0;
        notifyListenersIfChanged();
    }

    /**
     * Is there something to undo. */
    public boolean canUndo() {
        // fThePresent counts applied edits, so 0 means there is nothing to undo.
        if (fThePresent <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Undo the present edit.
     * @throws IllegalStateException Thrown if canUndo() == false. */
    public synchronized void undo() {
        if (!canUndo()) {
            throw new IllegalStateException(
                "Called undo() when canUndo() returned false");
        }

        recordUndoMgrState();

        // Step back first, so getPresentEdit points at the edit just below the old present, which
        // is the one being undone.
        fThePresent--;

        // If undo throws, fThePresent has already moved back and notifyListenersIfChanged is not
        // reached.
        getPresentEdit().undo();

        notifyListenersIfChanged();
    }

    /**
     * Is there something to redo. */
    public boolean canRedo() {
        if (fThePresent >= fHistory.length()) {
            return false;
        } else {
            return true;
        }
    }

    /** 
     * Redo the present edit.
     * @throws IllegalStateException Thrown if canRedo() == false. */
    public synchronized void redo() {
        if (!canRedo()) {
            throw new IllegalStateException(
                "Called redo() when canRedo() returned false");
        }

        recordUndoMgrState();
        // Redo applies the edit at the present position and then advances past it, the reverse
        // order of undo(). If redo throws, the position is unchanged.
        getPresentEdit().redo();
        fThePresent++;
        notifyListenersIfChanged();
    }

    /**
     * Implement the UndoListener.  Truncates any history beyond the present
     * and appends the event's edit unless the event combined it with the
     * previous edit.
     */
    public void undoableEditHappened(UndoEvent e) {
        recordUndoMgrState();
        if (canRedo()) {
            fHistory.delete(fThePresent, fHistory.length());

            // The clean state was in the discarded part of the history.
            if (fCleanMarker > fThePresent) {
                fCleanMarker = -1;
            }
        }

        // Combining is only offered while there is a previous edit and the
        // manager is dirty.
        if (!canUndo() || !isDirty() || !e.combineWith(getPrevEdit())) {
            fHistory.append(e.getEdit());
            fThePresent++;
        }

        notifyListenersIfChanged();
    }

    private UndoableEdit getPresentEdit() {
        return getEditAt(fThePresent);
    }

    private UndoableEdit getPrevEdit() {
        return getEditAt(fThePresent - 1);
    }

    private UndoableEdit getEditAt(int index) {
        return (UndoableEdit) fHistory.getAt(index);
    }

    /**
     * Snapshot before each change so notifyListenersIfChanged reports only the flags that actually
     * flipped.
     */
    private void recordUndoMgrState() {
        fOldCanUndo = canUndo();
        fOldCanRedo = canRedo();
        fOldIsDirty = isDirty();
    }


    private void notifyListenersIfChanged() {
        // With no listeners, the snapshot is simply left unused.
        if (fListeners == null || fListeners.isEmpty()) {
            return;
        }
        // Up to three separate events can fire for one change, always in this order: dirty, undo,
        // redo.
        if (fOldIsDirty != isDirty()) {
            notifyListeners(new UndoEvent(this, UndoEvent.DIRTY_STATE_CHANGED));
        }
        if (fOldCanUndo != canUndo()) {
            notifyListeners(new UndoEvent(this, UndoEvent.UNDOABILITY_CHANGED));
        }
        if (fOldCanRedo != canRedo()) {
            notifyListeners(new UndoEvent(this, UndoEvent.REDOABILITY_CHANGED));
        }
    }

    /**
     * Add an UndoManagerListener. */
    public synchronized void addUndoManagerListener(UndoManagerListener l) {
        if (l == null) {
            throw new IllegalArgumentException();
        }
        if (fListeners == null) {
            fListeners = new Vector();
        }
        fListeners.addElement(l);
    }

    /**
     * Remove an UndoManagerListener.
     * @return true if this manager contained l. */
    public synchronized boolean removeUndoManagerListener(UndoManagerListener l) {
        if (l == null) {
            throw new IllegalArgumentException();
        }
        if (fListeners == null) {
            return false;
        }
        return fListeners.removeElement(l);
    }

    private void notifyListeners(UndoEvent e) {
        UndoManagerListener l;
        for (Enumeration listeners = fListeners.elements();
             listeners.hasMoreElements(); )
        {
            l = (UndoManagerListener) listeners.nextElement();
            switch (e.getType()) {
                case UndoEvent.DIRTY_STATE_CHANGED:
                    l.dirtyStateChanged(e);
                    break;
                case UndoEvent.UNDOABILITY_CHANGED:
                    l.undoabilityChanged(e);
                    break;
                case UndoEvent.REDOABILITY_CHANGED:
                    l.redoabilityChanged(e);
                    break;
            }
        }
    }

    /**
     * Lists every edit with a star on the clean position. A marker of -1, or one equal to the
     * history length, stars nothing.
     */
    public String toString() {
        String retval = "[Undo History - " + fHistory.length() + " items, " +
                        "present=" + fThePresent + "\n";

        for (int i = 0; i < fHistory.length(); i++) {
            retval += ((i == fCleanMarker) ? " *" : "  ") +
                      getEditAt(i).toString() + "\n";
        }

        retval += "]";

        return retval;
    }
}
