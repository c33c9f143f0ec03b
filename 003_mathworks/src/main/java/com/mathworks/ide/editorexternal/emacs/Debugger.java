package com.mathworks.ide.editorexternal.emacs;

import com.mathworks.jmi.MatlabDebugServices;

/** This is the Debugger Control Interface that allows information to be sent to
 *  Matlab to control the debugging of Matlab M files.
 *
 */
public class Debugger {

    public Debugger() {
        // Field initializers run before this body, so fDebugEventHandler already exists when
        // passed here.
        fDebugServices = new MatlabDebugServices(fDebugEventHandler);
    }

    private MatlabDebugServices fDebugServices;
    private DebugEventHandler fDebugEventHandler = new DebugEventHandler();


    // Set Breakpoint, clear Breakpoint.

    // Set a breakpoint in program file at line.
    public void setBreakpoint(String file, int line) {
        // Emacs lines are one-based, so 1 is subtracted here; DebugEventHandler adds 1 going back.
        fDebugServices.dbCommand(9, file, line - 1);
    }

    // Remove line breakpoint in program, at line.
    public void clearBreakpoint(String file, int line) {
        fDebugServices.dbCommand(6, file, line - 1);
    }

    // Clear all breakpoints.
    public void clearBreakpoints() {
        fDebugServices.dbCommand(8);
    }

    // Initialize the breakpoints of a program file.
    public void initBreakpoints(String file){
        fDebugServices.initFileBreakpoints(file);
    }

    // Debug-mode start-up procedures.
    // Stop on errors.
    public void stopIfError() {
        fDebugServices.dbCommand(10, 1); 
    }

    // Stop on all errors.
    public void stopIfAllError() {
        fDebugServices.dbCommand(10, 8);
    }

    // Stop on warnings.
    public void stopIfWarning() {
        fDebugServices.dbCommand(10, 2);
    }

    // Stop non-finite numbers, like NaN and INF.
    public void stopIfNanInf() {
        fDebugServices.dbCommand(10, 4);
    }

    // Debug action methods.
    public void step() {
        fDebugServices.dbCommand(1);
    }

    public void stepIn() {
        fDebugServices.dbCommand(2);
    }

    public void stepOut() {
        fDebugServices.dbCommand(3);      
    }
    
    // Not implemented.
    public void goUntilCursor(String file, int line) {
    }

    // Continue execution until next breakpoint or run-time error.
    public void cont() {
        fDebugServices.dbCommand(4);
    }

    // Change stack position.
    public void changeStackPosition(int pos) {
        fDebugServices.dbCommand(11, pos);
    }

    public void getStackPosition() {
        fDebugServices.dbCommand(11, 0);
    }

    public void exit_debug_mode() {
        fDebugServices.dbCommand(5);
    }

    // Report the current stop conditions to Emacs.
    public void getStopConditions() {
        // Reads the current conditions and pushes them to Emacs the same way a MATLAB notification
        // would.
        fDebugEventHandler.doStopConditions(fDebugServices.getStopConditions());
    }

    // Is the MATLAB engine in debug mode?
    public boolean isInDebugMode() {
        return  fDebugServices.isDebugMode();
    }

    // Stop MATLAB from receiving registered messages.
    void dispose() {
        // Package-private, so only classes in this package can detach it.
        fDebugServices.dispose();
    }
}
