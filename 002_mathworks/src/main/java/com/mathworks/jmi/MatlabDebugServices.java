/*
 * Every debugger request turns an integer command code into engine command text: stepping,
 * continuing and quitting go through debugEval, while breakpoint and stop-if commands go through
 * eval. A single DebugEvents handler, registered in the constructor for seven debug event ids,
 * turns engine messages into MatlabDebugObserver calls. initFileBreakpoints is asynchronous: its
 * result reaches the observer later, from a completion callback. fMatlab stays null when no engine
 * is available, and each private helper checks it first.
 */
package com.mathworks.jmi;

import com.mathworks.mwt.message.MWMessage;
import com.mathworks.util.StringUtils;

import java.util.Vector;

/**
 * Debugger commands for an external editor, and the engine's debug events passed on to a
 * MatlabDebugObserver. Line numbers are zero-based on this side and one-based in the engine.
 * Without an engine the commands do nothing and no events arrive.
 */
public class MatlabDebugServices
{
    // dbCommand codes
    public static final int STEP = 1;
    public static final int STEP_IN = 2;
    public static final int STEP_OUT = 3;
    public static final int CONTINUE = 4;
    public static final int QUIT = 5;
    public static final int CLEAR_BREAKPOINT = 6;
    public static final int CLEAR_ALL_BREAKPOINTS = 8;
    public static final int SET_BREAKPOINT = 9;
    /**
     * STOP_IF is handled only by the two-argument dbCommand, and the breakpoint codes only by the
     * three-argument one; other overloads ignore them.
     */
    public static final int STOP_IF = 10;

    /**
     * Receives every debug event and every breakpoint list parsed from replies.
     */
    private MatlabDebugObserver fObserver;
    /**
     * Null when no engine was available at construction.
     */
    private Matlab fMatlab;

    public MatlabDebugServices(MatlabDebugObserver observer)
    {
        fObserver = observer;
        // Interest is registered only here, so an instance made without an engine never receives
        // events.
        if (Matlab.isMatlabAvailable()) {
            fMatlab = new Matlab();
            int[] events = { Matlab.DEBUG_BP_ADD, Matlab.DEBUG_BP_CLEAR, Matlab.DEBUG_BP_DELETE,
                             Matlab.DEBUG_EXIT, Matlab.DEBUG_GO, Matlab.DEBUG_STOP,
                             Matlab.DEBUG_STOPIF };
            // One handler serves all seven events; it tells them apart by the event id inside each
            // message.
            DebugEvents handler = new DebugEvents();
            for (int i = 0; i < events.length; i++)
                fMatlab.registerInterest(Matlab.DEBUG_FAMILY, events[i], handler);
        }
    }

    /** STEP, STEP_IN, STEP_OUT, CONTINUE, QUIT or CLEAR_ALL_BREAKPOINTS. */
    public void dbCommand(int command)
    {
        // Codes outside this switch, such as STOP_IF or SET_BREAKPOINT, fall through and do
        // nothing.
        switch (command) {
            case STEP:                  debugEval("dbstep"); break;
            case STEP_IN:               debugEval("dbstep in"); break;
            case STEP_OUT:              debugEval("dbstep out"); break;
            case CONTINUE:              debugEval("dbcont"); break;
            case QUIT:                  debugEval("dbquit"); break;
            case CLEAR_ALL_BREAKPOINTS: eval("dbclear all"); break;
        }
    }

    /** STOP_IF with a MatlabDebugObserver.DBSTOPIF_* condition. */
    public void dbCommand(int command, int value)
    {
        // Any other command, or a condition value not listed below, is ignored.
        if (command != STOP_IF)
            return;
        switch (value) {
            case MatlabDebugObserver.DBSTOPIF_ERROR:    eval("dbstop if error"); break;
            case MatlabDebugObserver.DBSTOPIF_WARNING:  eval("dbstop if warning"); break;
            case MatlabDebugObserver.DBSTOPIF_NANINF:   eval("dbstop if naninf"); break;
            case MatlabDebugObserver.DBSTOPIF_ALLERROR: eval("dbstop if all error"); break;
        }
    }

    /** SET_BREAKPOINT or CLEAR_BREAKPOINT at a zero-based line of a file. */
    public void dbCommand(int command, String file, int line)
    {
        if (command == SET_BREAKPOINT)
            eval("dbstop '" + StringUtils.quoteSingleQuotes(file) + "' " + (line + 1));
        else if (command == CLEAR_BREAKPOINT)
            eval("dbclear '" + StringUtils.quoteSingleQuotes(file) + "' " + (line + 1));
    }

    /**
     * Asks the engine for the breakpoints of a file and reports them with doSetBreakpoints.
     */
    public void initFileBreakpoints(final String file)
    {
        // Without an engine the observer never hears about this file.
        if (fMatlab == null)
            return;
        // The reply arrives later in completed; the BEEPLESS_EVAL flag goes with the request.
        fMatlab.eval("mdbstatus ('" + StringUtils.quoteSingleQuotes(file) + "')", new CompletionObserver() {
            public void completed(int status, Object result)
            {
                // Replies that are not strings, or that start with "???", are dropped with no
                // observer call.
                if (!(result instanceof String) || ((String) result).startsWith("???"))
                    return;
                // every run of digits in the reply is a one-based line number
                String reply = (String) result;
                Vector lines = new Vector();
                int i = 0;
                while (i < reply.length()) {
                    if (Character.isDigit(reply.charAt(i))) {
                        int j = i;
                        while (j < reply.length() && Character.isDigit(reply.charAt(j)))
                            j++;
                        lines.addElement(new Integer(Integer.parseInt(reply.substring(i, j)) - 1));
                        i = j;
                    } else {
                        i++;
                    }
                }
                // An empty list is not reported, so the observer is called only when a number was
                // found.
                if (lines.size() > 0)
                    fObserver.doSetBreakpoints(file, toArray(lines));
            }
        }, Matlab.BEEPLESS_EVAL);
    }

    /**
     * Sends the command through evalConsoleOutput; a no-op without an engine.
     */
    private void eval(String command)
    {
        if (fMatlab != null)
            fMatlab.evalConsoleOutput(command);
    }

    /**
     * Passes no completion observer, so nothing handles a reply; uses the DEBUG_EVAL flag.
     */
    private void debugEval(String command)
    {
        if (fMatlab != null)
            fMatlab.eval(command, null, Matlab.DEBUG_EVAL);
    }

    /**
     * Unboxes the Integer elements in order.
     */
    private static int[] toArray(Vector v)
    {
        int[] a = new int[v.size()];
        for (int i = 0; i < a.length; i++)
            a[i] = ((Integer) v.elementAt(i)).intValue();
        return a;
    }

    /**
     * Breakpoint events carry "result", an MWMessage[] of "string" file and one-based "lineno";
     * a stop carries "string" and "lineno"; a stop-if change carries the conditions in "value".
     */
    private class DebugEvents implements CompletionObserver
    {
        public void completed(int status, Object result)
        {
            // The result must be an MWMessage; any other type throws ClassCastException here.
            MWMessage msg = (MWMessage) result;
            Integer id = (Integer) msg.findData(Matlab.EVENTID_STR, Integer.class);
            // Messages without an event id are ignored.
            if (id == null)
                return;
            switch (id.intValue()) {
                case Matlab.DEBUG_BP_ADD:
                case Matlab.DEBUG_BP_DELETE: {
                    MWMessage[] bps = (MWMessage[]) msg.findData(Matlab.RESULT_STR, MWMessage[].class);
                    if (bps == null)
                        return;
                    for (int i = 0; i < bps.length; i++) {
                        String file = (String) bps[i].findData(Matlab.STRING_STR, String.class);
                        Integer line = (Integer) bps[i].findData(Matlab.LINENO_STR, Integer.class);
                        if (file == null || line == null)
                            continue;
                        // Engine lines are one-based; each breakpoint is reported on its own as a
                        // one-element array.
                        int[] lines = { line.intValue() - 1 };
                        if (id.intValue() == Matlab.DEBUG_BP_ADD)
                            fObserver.doSetBreakpoints(file, lines);
                        else
                            fObserver.doRemoveBreakpoints(file, lines);
                    }
                    break;
                }
                case Matlab.DEBUG_BP_CLEAR:
                    fObserver.doDBClearAll();
                    break;
                case Matlab.DEBUG_EXIT:
                    // Quit is reported before debug mode is turned off.
                    fObserver.doDBQuit();
                    fObserver.doDebugMode(false);
                    break;
                case Matlab.DEBUG_GO:
                    fObserver.doDBCont();
                    break;
                case Matlab.DEBUG_STOP: {
                    String file = (String) msg.findData(Matlab.STRING_STR, String.class);
                    Integer line = (Integer) msg.findData(Matlab.LINENO_STR, Integer.class);
                    // Debug mode is entered even when the stop message lacks a file or line.
                    fObserver.doDebugMode(true);
                    if (file != null && line != null)
                        fObserver.doDBStop(file, Math.abs(line.intValue()) - 1);
                    break;
                }
                case Matlab.DEBUG_STOPIF: {
                    Integer conditions = (Integer) msg.findData(Matlab.VALUE_STR, Integer.class);
                    // The condition word is passed on unchanged, and only when present.
                    if (conditions != null)
                        fObserver.doStopConditions(conditions.intValue());
                    break;
                }
            }
        }
    }
}
