package com.mathworks.ide.editorexternal.emacs;

import com.mathworks.jmi.MatlabDebugObserver;

public class DebugEventHandler implements MatlabDebugObserver {
      
   private Emacs sEmacs = Emacs.getTheEditor(); 
      
   /**
    * A DB breakpoint was reached.
    */
   public void doDBStop(String file, int line) {
       file = Emacs.normalizePath(file);
       
       sEmacs.sendMessage("(matlab-eei-event-stop \"" + file + "\"" + (line+1) + ")");
   }
   
   public void doDBClearAll() {
       if (sEmacs.isRunning()) {
           sEmacs.sendMessage("(matlab-eei-event-clear-breakpoints)");
       }
   }
   
   /**
    * Continuing code execution from a Dbstop.
    */
   public void doDBCont() {
       if (sEmacs.isRunning()) {
           sEmacs.sendMessage("(matlab-eei-event-continue)");
       }
   }
   
   /**
    * Leaving dbMode.
    */
   public void doDBQuit() {
       if (sEmacs.isRunning()) {
           sEmacs.sendMessage("(matlab-eei-event-exit-debug)");
       }
   }
   
   /**
    * Set a group of breakpoints, all in one file.
    */
   public void doSetBreakpoints(String fileName, int[] lines) {
       if (sEmacs.isRunning()) {
           for (int i = 0; i < lines.length; i++) {
               String file = Emacs.normalizePath(fileName);
               int line = lines[i] + 1;
               
               sEmacs.sendMessage("(matlab-eei-event-set-breakpoint \"" + file + "\"" + line + ")");
           }
       }
   }

   /**
    * Remove a group of breakpoints, all in one file.
    */
   public void doRemoveBreakpoints(String fileName, int[] lines) {
       if (sEmacs.isRunning()) {
           for (int i = 0; i < lines.length; i++) {
               String file = Emacs.normalizePath(fileName);
               int line = lines[i] + 1;
              
               sEmacs.sendMessage("(matlab-eei-event-clear-breakpoint \"" + file + "\"" + line + ")");
           }
       }
   }
   
   /**
    * Set the stop if conditions.
    */
   public void doStopConditions(int type)
   {
       if (sEmacs.isRunning()) {
           String condition_list = "(list ";

           // Order: error (1), all errors (8), warning (2), NaN/Inf (4).
           condition_list += ((type & 1)==0 ? "nil " : "t ");
           condition_list += ((type & 8)==0 ? "nil " : "t ");
           condition_list += ((type & 2)==0 ? "nil " : "t ");
           condition_list += ((type & 4)==0 ? "nil " : "t ");
           condition_list += ")";
          
           sEmacs.sendMessage("(matlab-eei-event-stop-if " + condition_list + ")");
       }
   }

   /**
    * Notification that DEBUG mode has changed.
    */
   public void doDebugMode(boolean isDebugging) {
       // Not implemented for Emacs.
   }
}
