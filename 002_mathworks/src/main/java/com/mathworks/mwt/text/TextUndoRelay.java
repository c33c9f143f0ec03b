package com.mathworks.mwt.text;

import com.mathworks.mwt.undo.UndoEvent;
import com.mathworks.mwt.undo.UndoListener;
import com.mathworks.mwt.undo.UndoManager;
import com.mathworks.mwt.undo.UndoableEdit;

/**
 * This class listens to a MWTextModel for text changes and relays them
 * to Undo listeners in the form of UndoEvent's.  If no one is listening
 * for undo notification, this class registers its own undo manager
 * and performs undo and redo through it.
 */
class TextUndoRelay extends MWTextAdapter {
     

   /**
    * Undo event whose combineWith lets a following Typing or Delete command absorb this one, so
    * consecutive keystrokes undo as one step.
    */
   static class TextUndoEvent extends UndoEvent {

      private TextUndoRelay fRelay;

      TextUndoEvent (TextUndoRelay edit, Object src, UndoableEdit historyEntry)
      {
         super(src,historyEntry);
         fRelay = edit;
         fRelay = edit;
      }

      public boolean combineWith (UndoableEdit nextEdit)
      {
          UndoableEdit edit = getEdit();
          if (nextEdit instanceof UndoableCompoundEdit &&
             edit instanceof UndoableCompoundEdit)
          {
             if ((nextEdit.getName().equals("Typing") && edit.getName().equals("Typing")) ||
                (nextEdit.getName().equals("Delete") && edit.getName().equals("Delete")))
             {
                //does nextEdit's last subEdit abut this edit's first subEdit?
                if (((UndoableCompoundEdit)edit).numEdits() == 1)  //else problems with Undo
                {
                   // Only this edit's first subEdit is merged, hence the single-subEdit check
                   // above. With more subEdits, the rest would be lost.
                   UndoableEdit last = ((UndoableCompoundEdit)nextEdit).getLastEdit();
                   UndoableEdit first = ((UndoableCompoundEdit)edit).getFirstEdit();
                   if (last != null && first != null && last instanceof UndoableTextEdit
                       && first instanceof UndoableTextEdit) {

                      UndoableTextEdit fromEdit = (UndoableTextEdit)last;
                      UndoableTextEdit toEdit = (UndoableTextEdit)first;
                      // Edits on different models never combine, even when positions match.
                      if (fromEdit.getModel() != toEdit.getModel())
                         return false;
                      // Combines when contiguous, e.g. nextEdit ends at 5 and this edit starts at
                      // 5. Deletions also combine when both cover the same range, as repeated
                      // deletes at one position do.
                      if (fromEdit.getEnd() == toEdit.getStart() ||
                              (nextEdit.getName().equals("Delete") && edit.getName().equals("Delete")
                               && fromEdit.getStart()==toEdit.getStart() && fromEdit.getEnd()==toEdit.getEnd()))
                      {
                         ((UndoableCompoundEdit)nextEdit).merge(first);
                         return true;
                      }
                   }
                }      
             }
          }
          return false;
       }
     }              
    
   //================
   // PRIVATE STATE
   //================
   
   /** The model we're listening to for text events */
   private MWTextModel fText;
   
   /** All text changes that come before commandEnded() go here.
      This closely resembles UndoableCompoundEdit's structure-- in fact
      it IS an UndoableCompoundEdit. */
   private UndoableCompoundEdit fActiveEdit;
   
   private boolean fUndoOrRedoInProgress;
   
   private UndoListener fListener;
   
   private int fSuspendNestingDepth;
   
   private UndoManager fSelfUndoManager;
   
   public TextUndoRelay(MWTextModel text) {
      fText = text;
      fActiveEdit = null;
      fUndoOrRedoInProgress = false;
      fListener = null;
      fSuspendNestingDepth = 0;  // ie, not suspended
      fSelfUndoManager = null;
      fText.addTextListener(this);
   }    
   
   //================
   // TEXT LISTENER
   //================
   
   private void textChange(MWTextEvent e) {
      // Changes arriving outside a commandStarted/commandEnded pair, or while suspended, are not
      // recorded.
      if (isUndoNotificationSuspended() || fActiveEdit == null) {
         // If we're not generating undo/redo events, don't bother
         // accumulating edits
         return;
      }
      
      UndoableTextEdit edit = new UndoableTextEdit(e);
      fActiveEdit.merge(edit);
   }
   
   public void textInserted(MWTextEvent e) { textChange(e); }
   public void textDeleted(MWTextEvent e) { textChange(e); }
   
   /** Begins accumulating subEdits, registering our own undo manager if no one is listening */
   public void commandStarted(MWTextEvent e) { 
      // Registering sets fListener, so later commands reuse this manager. addUndoListener would
      // throw on a second registration.
      if (!isSomeoneListening()) {
         fSelfUndoManager = new UndoManager();
         addUndoListener(fSelfUndoManager);
      }
      // Replaces any active edit, so a commandStarted without a matching commandEnded drops the
      // subEdits gathered so far.
      fActiveEdit = new UndoableCompoundEdit(e.getCommandID());
   }
   
   /** Completes the accumulating of events and, if someone is listening,
      notifies the listener with a TextUndoEvent.
   */
   public void commandEnded(MWTextEvent e) { 
      // Requires a preceding commandStarted; fActiveEdit is null otherwise.
      if (fActiveEdit.isEmpty()) {
         fActiveEdit = null;  // Nothing to record
         return;
      }
      if (isSomeoneListening()) {     
         TextUndoEvent event = new TextUndoEvent(this, fText, fActiveEdit);
         // Cleared first, so text changes made while the listener runs are not merged into the
         // edit being reported.
         fActiveEdit = null;     // Cleared before notifying the listener
         notifyListener(event);
      }
      else {
         fActiveEdit = null;
      }
   }

    public void addUndoListener(UndoListener listener) { 
        // Only one listener at a time; remove the current one before adding another.
        if (fListener != null)
            throw new IllegalArgumentException("Attempt to add an UndoListener " + 
                    "when one is already in place.");
        fListener = listener;
    }
    
    public boolean removeUndoListener(UndoListener listener) { 
        if (listener == fListener) {
            fListener = null;
            return true;
        }
        return false;
    }
    
    /**
     * Calls nest: each suspend needs a matching resume before notifications go out again.
     */
    public void suspendUndoNotification() {
        fSuspendNestingDepth++;
    }
    
    public void resumeUndoNotification() {
        fSuspendNestingDepth--;
        if (fSuspendNestingDepth < 0) {
            throw new IllegalStateException("Unbalanced resumeUndoNotification");
        }
    }
    
    private boolean isSomeoneListening() {
        if (fListener == null) return false;
        return true;
    }
    
    private boolean isUndoNotificationSuspended() {
        if (fSuspendNestingDepth <= 0) return false;
        return true;
    }
    
    /** Conducts the notification of the listener if it's OK to do so. */
    private void notifyListener(UndoEvent event) {
        // Events raised while suspended are dropped, not queued.
        if (fListener == null || isUndoNotificationSuspended()) 
            return;
        fListener.undoableEditHappened(event);
    }
    
    /** Clears the history of our own undo manager. */
    public void clearUndoHistory() { 
        // Works only with the relay's own manager. Throws IllegalStateException before the first
        // command or when another listener was registered.
        verifySelfUndoManager();  
        fSelfUndoManager.clearUndoHistory();
        return;
    }	
        
    /** Using our own undo manager, indicates whether there's anything left
        to be undone.  Returns false if no one is listening. */
    public boolean canUndo() {
        // Checked first so this returns false, rather than throwing, when nothing is registered.
        if (fListener == null) { 
            return false;
        }
        verifySelfUndoManager();  
        return fSelfUndoManager.canUndo();
    }	
   
    /** Using our own undo manager, conducts a single undo action. */
    public void undo() {
        verifySelfUndoManager();
        fSelfUndoManager.undo();	   
    }
        
    /** Using our own undo manager, indicates whether there's anything left
        to be redone.  Returns false if no one is listening. */
    public boolean canRedo() {
        if (fListener == null) {
            return false;
        }
        verifySelfUndoManager();
        return fSelfUndoManager.canRedo();
    }	
   
    /** Using our own undo manager, conducts a single redo action. */
    public void redo() {
        verifySelfUndoManager();
        fSelfUndoManager.redo();
    }
    
    /** Internal function which throws IllegalStateException if our undo manager isn't present */
    private void verifySelfUndoManager() {
        if (fSelfUndoManager == null) {
            throw new IllegalStateException(this +
                    " was asked to perform undo/redo/canUndo/canRedo, but " + fListener +
                    " is registered as the undo manager.  Did you override ctrl-Z and " +
                    "ctrl-Y with your own versions of Undo & Redo?");
        }
    }
   
}
