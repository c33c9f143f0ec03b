/*
 * Declares callbacks for debugger events such as stopping at a line, continuing, quitting, setting
 * or removing breakpoints and switching debug mode, plus stop-condition flags.
 */
package com.mathworks.jmi;

public interface MatlabDebugObserver {
    /**
     * Each flag is a distinct bit, so several can be OR-ed into one int.
     */
    public static final int DBSTOPIF_ERROR     = 0x1;
    public static final int DBSTOPIF_WARNING   = 0x2;
    public static final int DBSTOPIF_NANINF    = 0x4;
    public static final int DBSTOPIF_ALLERROR  = 0x8;

    public void doDBStop(String name, int line);
    public void doDBClearAll();
    public void doDBCont();
    public void doDBQuit();
    public void doSetBreakpoints(String name, int[] lines);
    public void doRemoveBreakpoints(String name, int[] lines);
    public void doStopConditions(int stopConds);
    public void doDebugMode(boolean aDebug);
}
