/*
 * Turns editor debug requests into numeric dbCommand calls on one MatlabDebugServices instance.
 * That instance is built with a DebugEventHandler, so debugger events flow back to Emacs as
 * messages. Line numbers arrive 1-based and are shifted down by one before they reach the
 * services.
 */
package com.mathworks.ide.editorexternal.emacs;

import com.mathworks.jmi.MatlabDebugServices;

public class Debugger {

    private MatlabDebugServices fDebugServices;

    public Debugger() {
        // Field initializers run before the constructor body wherever they are declared, so
        // fDebugEventHandler is already built here even though it is declared below.
        fDebugServices = new MatlabDebugServices(fDebugEventHandler);
    }

    private DebugEventHandler fDebugEventHandler = new DebugEventHandler();

    // Lines are 1-based here and 0-based for the debug services.
    public void setBreakpoint(String file, int line) {
        fDebugServices.dbCommand(9,
                                 file,
                                 line - 1);
    }

    public void clearBreakpoint(String file, int line) {
        fDebugServices.dbCommand(6,
                                 file,
                                 line - 1);
    }

    public void clearBreakpoints() {
        fDebugServices.dbCommand(8);
    }

    public void initBreakpoints(String file) {
        fDebugServices.initFileBreakpoints(file);
    }

    // Command 10 sets a stop-if condition.
    public void stopIfError() {
        // The flag values 1, 8, 2 and 4 are the same bits that DebugEventHandler.doStopConditions
        // decodes into error, all errors, warning and NaN/Inf.
        fDebugServices.dbCommand(10,
                                 1);
    }

    public void stopIfAllError() {
        fDebugServices.dbCommand(10,
                                 8);
    }

    public void stopIfWarning() {
        fDebugServices.dbCommand(10,
                                 2);
    }

    public void stopIfNanInf() {
        fDebugServices.dbCommand(10,
                                 4);
    }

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

    public void cont() {
        fDebugServices.dbCommand(4);
    }

    public void exit_debug_mode() {
        fDebugServices.dbCommand(5);
    }
}
