package com.mathworks.ide.editorexternal.emacs;

import com.mathworks.jmi.MatlabDebugObserver;

public class DebugEventHandler implements MatlabDebugObserver {

    /**
     * Taken at construction. Emacs sets its singleton before building the Debugger that creates
     * this handler, so that path sees that instance.
     */
    private Emacs sEmacs;

    public DebugEventHandler() {
        sEmacs = Emacs.getTheEditor();
    }

    // Matlab callback: Notification from Matlab that some code is now running.
    public void doDBStop(String filename, int line) {
        // No isRunning check here, unlike the other events, so a stop launches Emacs through
        // sendMessage if it is not running.
        filename = Emacs.normalizePath(filename);
        
        // MATLAB lines arrive zero-based and Emacs expects one-based; Debugger subtracts 1 on the
        // way back.
        String command = "(matlab-eei-event-stop \"" + filename + "\" " + (line + 1) + ")";
        sEmacs.sendMessage(command);
    }


    // Matlab callback: The user removed all breakpoints in M programs.
    public void doDBClearAll() {
        // The remaining events are dropped when Emacs is not running instead of launching it.
        if (sEmacs.isRunning()) {
            String command = "(matlab-eei-event-clear-breakpoints)";
            sEmacs.sendMessage(command);
        }
    }

    // Matlab callback: Debug continue
    public void doDBCont() {
        if (sEmacs.isRunning()) {
            String command = "(matlab-eei-event-continue)";
            sEmacs.sendMessage(command);
        }
    }

    // Matlab callback: Debug complete
    public void doDBQuit() {
        if (sEmacs.isRunning()) {
            String command = "(matlab-eei-event-exit-debug)";
            sEmacs.sendMessage(command);
        }
    }

    // Matlab callback: The user has added some breakpoints in an M program.
    public void doSetBreakpoints(String fileName, int[] lines) {
        if (sEmacs.isRunning()) {
            for (int i = 0; i < lines.length; i++) {     
                fileName = Emacs.normalizePath(fileName);
                int line = lines[i];
                String command = "(matlab-eei-event-set-breakpoint \"" + fileName + "\" " + (line + 1) + ")";
                sEmacs.sendMessage(command);
            }
        }
    }

    // Matlab callback: the user has deleted some breakpoints.
    public void doRemoveBreakpoints(String fileName, int[] lines) {
        if (sEmacs.isRunning()) {
            for (int i = 0; i < lines.length; i++) {
                fileName = Emacs.normalizePath(fileName);
                int line = lines[i];
                String command = "(matlab-eei-event-clear-breakpoint \"" + fileName + "\"" + (line + 1) + ")"; 
                sEmacs.sendMessage(command);
            }
        }
    }

    // Matlab callback: A mode that indicates the conditions that cause execution to stop
    //                  during a breakpoint.
    //                  Bit 1  means to stop on errors.
    //                  Bit 8  means to stop on all errors.
    //                  Bit 2  means to stop on warnings.
    //                  Bit 4  means to stop on 'nan'/'inf'.
    public void doStopConditions(int mode) {
        if (sEmacs.isRunning()) {
            String bm = "(list ";    // Transform bitmode to lisp list.
            // List positions are fixed: errors, all errors, warnings, nan/inf. Example: mode 5
            // gives "(list t nil nil t )".
            bm += (mode & 1) != 0 ? "t " : "nil ";
            bm += (mode & 8) != 0 ? "t " : "nil ";
            bm += (mode & 2) != 0 ? "t " : "nil ";
            bm += (mode & 4) != 0 ? "t " : "nil ";
            bm += ")";
            String command = "(matlab-eei-event-stop-if " + bm + ")";
            sEmacs.sendMessage(command);
        }
    }


    // Matlab callback: A mode that indicates whether or not the debugger is
    // presently active. Ignored.
    public void doDebugMode(boolean mode) {
    }


    // Matlab callback: The entries of the current calling stack, followed by the
    // current stack position. Forwarded to Emacs as a lisp list.
    public void doWorkspaceChange(String[] nameLineList, int pos) {
        if (sEmacs.isRunning()) {
            String command = "(matlab-eei-event-stack-update (list ";
            for (int i = 0; i < nameLineList.length; i++) {
                // Each entry becomes a quoted lisp string, and pos follows the list. Example:
                // {"a","b"}, 2 gives "(matlab-eei-event-stack-update (list "a" "b" ) 2)".
                command += "\"" + nameLineList[i] + "\" ";
            }
            command += ") " + pos + ")";
            sEmacs.sendMessage(command);
        }
    }
}
