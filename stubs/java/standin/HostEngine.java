// Stand-in for the native host engine (its message protocol and thread); see the class comment below.
package standin;

import com.mathworks.jmi.CmdPrintStream;
import com.mathworks.jmi.LeesCharBuffer;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabLooper;
import com.mathworks.jmi.bean.EventInfo;
import com.mathworks.jmi.bean.MatlabBeanInterface;
import com.mathworks.jmi.bean.MatlabCallbackInterface;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mwt.message.MWHandler;
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.mwt.message.MWMessage;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the native host engine that, in use, embeds the JVM and implements the natives of
 * com.mathworks.jmi.NativeMatlab and CmdPrintStream. The JNI shim (stubs/native/hoststandin.c)
 * passes each native call to the static methods here. The engine runs on its own thread (the
 * host's main thread); the statements themselves are evaluated by HostInterpreter.
 *
 * Protocol (message types, keys, flags, status word, interest families): see the engine calls in
 * com.mathworks.jmi.Matlab, MatlabLooper and MLArrayRef.
 */
public final class HostEngine {

    // Message types (com.mathworks.jmi.Matlab and the widget / MLArrayRef privates).
    private static final int EVAL = -1;
    private static final int RESULT = -2;
    private static final int FEVAL = -3;
    private static final int GET_VARIABLE = -4;
    private static final int SET_VARIABLE = -5;
    private static final int SEND = -6;
    private static final int INTERRUPT = -7;
    private static final int REGISTER_INTEREST = -8;
    private static final int UNREGISTER_INTEREST = -9;
    private static final int INTEREST_REPLY = -10;
    private static final int POST_STRING = -12;
    private static final int POST_KEY = -13;
    private static final int SET_WINDOW_SIZE = -14;
    private static final int REF_CMD = -15;
    private static final int GET_CWD = -17;
    private static final int MAX_TAB_COMPLETIONS = -18;
    private static final int JAVA_SUPPORT_QUERY = -19;

    /** Execution status of a runtime error, in the status word (bits 16-23). */
    static final int ERROR_STATUS = Matlab.RUNTIME_ERROR << 16;

    private static HostEngine sEngine;
    private static PrintStream sConsole = System.out;

    private final Thread fThread;
    private final LinkedBlockingQueue fQueue = new LinkedBlockingQueue();
    private final Vector fInterests = new Vector();
    private int fNextInterest = 1;
    private final Map fRefs = new ConcurrentHashMap();
    private long fNextRef = 1;
    private final HostInterpreter fInterpreter;
    private int fWindowLines = 25;
    private int fWindowColumns = 80;
    /** Bean callbacks: event ID -> the statements to run. */
    private final Map fBeanCallbacks = new ConcurrentHashMap();
    private int fNextEvent = 1;

    // The prompts at which a run waits for the user: a stop in the debugger (K>>), input, pause.
    /** The EVAL being answered now (the innermost); null while a prompt waits or for other messages. */
    private Pending fCurrent;
    /** The message that moves the waiting run on: dbstep, dbcont, dbquit, or input's typed line. */
    private Pending fResume;
    private boolean fQuit;
    private String fTyped;
    /** The prompt of the innermost wait (Matlab.DEBUG_PROMPT or INPUT_PROMPT), BASE_PROMPT for none. */
    private int fWaitFor = Matlab.BASE_PROMPT;
    private int fWaits;
    /** The prompt the command window was last told. */
    private int fShown = Matlab.BASE_PROMPT;
    private boolean fBusy;
    /** A run stopped since it began: its end leaves debug mode. */
    private boolean fDebugged;
    private volatile boolean fInterrupt;
    /** Keys posted while paused, and Ctrl-C. */
    private final LinkedBlockingQueue fKeys = new LinkedBlockingQueue();
    private static final Object INTERRUPTED = new Object();
    private static final Runnable WAKE = new Runnable() {
        public void run() {
        }
    };

    private HostEngine(String root) {
        fInterpreter = new HostInterpreter(this, root);
        fInterpreter.addCommand("beancallback", (a, n, out) -> addBeanCallback(a));
        fThread = new Thread(new Runnable() {
            public void run() {
                loop();
            }
        }, "Host Engine");
    }

    /** Starts the engine thread; the console is the standard output as it is now. */
    public static synchronized HostEngine start(String root) {
        if (sEngine == null) {
            sConsole = System.out;
            sEngine = new HostEngine(root);
            sEngine.fThread.start();
        }
        return sEngine;
    }

    static HostEngine engine() {
        return sEngine;
    }

    HostInterpreter interpreter() {
        return fInterpreter;
    }

    int windowColumns() {
        return fWindowColumns;
    }

    private void loop() {
        while (true) {
            Runnable r;
            try {
                r = (Runnable) fQueue.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                r.run();
            } catch (Throwable t) {
                t.printStackTrace(sConsole);
            }
        }
    }

    /** Runs r on the engine thread, later. */
    void later(Runnable r) {
        fQueue.add(r);
    }

    // ---------------------------------------------------------------------------------------
    // The natives (called from the shim).

    /** NativeMatlab.nativeMessageReceived: queries answered at once, the rest queued. */
    static void messageReceived(Object o) {
        final MWMessage msg = (MWMessage) o;
        final HostEngine e = sEngine;
        switch (msg.getType()) {
        case GET_CWD:
            msg.addData("result", e.fInterpreter.cwd());
            return;
        case MAX_TAB_COMPLETIONS:
            msg.addData("result", new Integer(e.fInterpreter.maxTabCompletions()));
            return;
        case JAVA_SUPPORT_QUERY:
            msg.addData("result", Boolean.TRUE);
            return;
        case REF_CMD:
            e.refCommand(msg);
            return;
        case SET_WINDOW_SIZE:
            Integer lines = (Integer) msg.findData("lineno", Integer.class);
            Integer cols = (Integer) msg.findData("arguments", Integer.class);
            if (lines != null && lines.intValue() > 0)
                e.fWindowLines = lines.intValue();
            if (cols != null && cols.intValue() > 0)
                e.fWindowColumns = cols.intValue();
            return;
        case EVAL:
        case FEVAL:
        case GET_VARIABLE:
        case SET_VARIABLE:
        case REGISTER_INTEREST:
        case UNREGISTER_INTEREST:
            e.later(new Runnable() {
                public void run() {
                    try {
                        e.handle(msg);
                    } catch (Unwind u) {
                        throw u;
                    } catch (RuntimeException ex) {
                        // Failed like a native call that throws (MatlabLooper): status -1.
                        ex.printStackTrace(sConsole);
                        reply(msg, -1, null);
                    }
                }
            });
            return;
        case INTERRUPT:
            // Ctrl-C: ends a pause, an input or a stopped run (looked at where the engine waits).
            e.fInterrupt = true;
            e.fKeys.add(INTERRUPTED);
            e.later(WAKE);
            return;
        case POST_KEY:
        case POST_STRING:
            e.fKeys.add(msg);
            return;
        default:
            return;
        }
    }

    /** NativeMatlab.nativeThreadMessage: runs the request on the engine thread. */
    static Object threadMessage(Object o) {
        final MWMessage msg = (MWMessage) o;
        final HostEngine e = sEngine;
        if (Thread.currentThread() == e.fThread)
            return e.send(msg);
        FutureTask task = new FutureTask(new java.util.concurrent.Callable() {
            public Object call() {
                return e.send(msg);
            }
        });
        e.later(task);
        try {
            return task.get();
        } catch (Exception ex) {
            return new Object[] {null, ex};
        }
    }

    /** NativeMatlab.nativeThreadRequest: the engine thread runs MatlabLooper.dispatchMTRequests. */
    static void threadRequest() {
        sEngine.later(new Runnable() {
            public void run() {
                try {
                    Method m = MatlabLooper.class.getDeclaredMethod("dispatchMTRequests");
                    m.setAccessible(true);
                    m.invoke(null);
                } catch (Exception ex) {
                    ex.printStackTrace(sConsole);
                }
            }
        });
    }

    /**
     * NativeMatlab.sendEventToMatlab: a bean event, queued in MatlabCallbackInterface under index,
     * for the callback the engine registered as eventId. The engine takes the event's data and
     * runs the callback.
     */
    static void sendEvent(final int index, final int eventId) {
        final HostEngine e = sEngine;
        e.later(new Runnable() {
            public void run() {
                Object data = MatlabCallbackInterface.getEventData(index);
                String callback = (String) e.fBeanCallbacks.get(new Integer(eventId));
                if (data == null || callback == null)
                    return;
                StringBuffer out = new StringBuffer();
                e.fInterpreter.evalText(callback, out);
                e.commandWindowText(out.toString());
            }
        });
    }

    /**
     * beancallback(interface, beanID, event, statements): the engine side of a bean callback. The
     * bean made under beanID by that MatlabBeanInterface runs the statements when its listener
     * method named event is called: the engine gives the callback an event ID of its own and
     * registers it with MatlabCallbackInterface.addCallback.
     */
    private HostValue addBeanCallback(HostValue[] a) throws HostError {
        if (a.length < 4 || !(a[0].object instanceof MatlabBeanInterface))
            throw HostError.in("beancallback", "Usage: beancallback(interface, beanID, event, statements).");
        MatlabBeanInterface bean = (MatlabBeanInterface) a[0].object;
        EventInfo[] events = bean.getEventInfos();
        int cbIndex = -1;
        for (int i = 0; i < events.length && cbIndex < 0; i++)
            if (events[i].name.equals(a[2].text()))
                cbIndex = i;
        if (cbIndex < 0)
            throw HostError.in("beancallback", "The bean has no event " + a[2].text() + ".");
        int id = fNextEvent++;
        fBeanCallbacks.put(new Integer(id), a[3].text());
        MatlabCallbackInterface.addCallback(bean, (int) a[1].scalarValue(), cbIndex, id);
        return null;
    }

    static boolean isEngineThread() {
        return sEngine != null && Thread.currentThread() == sEngine.fThread;
    }

    /** "" lets the command history write the date itself. */
    static String historyDate() {
        return "";
    }

    /** The host has no windows of its own to restore or disable. */
    static void restoreWindows() {
    }

    static void disableWindows() {
    }

    /** The host's About box: the engine's name and the Java it runs on. */
    static void displayAboutBox(int owner) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                final java.awt.Dialog d = new java.awt.Dialog(new java.awt.Frame(), "About", false);
                d.setLayout(new java.awt.GridLayout(0, 1));
                d.add(new java.awt.Label("Host engine stand-in"));
                d.add(new java.awt.Label("Java " + System.getProperty("java.version")));
                java.awt.Button ok = new java.awt.Button("OK");
                ok.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent ev) {
                        d.dispose();
                    }
                });
                d.add(ok);
                d.pack();
                d.setVisible(true);
            }
        });
    }

    /** CmdPrintStream.nativeFlushPrintStream: the engine drains the text into the command window. */
    static void flushPrintStream() {
        final HostEngine e = sEngine;
        if (e == null)
            return;
        e.later(new Runnable() {
            public void run() {
                try {
                    e.commandWindowText(CmdPrintStream.retrieveBuffer());
                } catch (Throwable t) {
                    t.printStackTrace(sConsole);
                }
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // Queued messages, on the engine thread.

    private void handle(MWMessage msg) {
        switch (msg.getType()) {
        case EVAL: {
            String cmd = (String) msg.findData("string", String.class);
            Pending p = new Pending(msg);
            if (fWaitFor == Matlab.INPUT_PROMPT && p.mode == Matlab.STREAM_OUTPUT && buffer(msg) != null) {
                // The line typed in the command window answers input.
                fTyped = cmd == null ? "" : cmd;
                fResume = p;
                return;
            }
            Pending outer = fCurrent;
            fCurrent = p;
            try {
                boolean ok = fInterpreter.evalText(cmd == null ? "" : cmd, p.out);
                if (!p.sent)
                    answer(p, ok ? 0 : Matlab.RUNTIME_ERROR, fWaitFor);
            } catch (Unwind u) {
                // dbquit or Ctrl-C ends every run; the outermost message brings back the base prompt.
                if (!p.sent)
                    answer(p, u.exec, Matlab.BASE_PROMPT);
                if (fWaits > 0)
                    throw u;
                showPrompt(Matlab.BASE_PROMPT);
            } finally {
                fCurrent = outer;
            }
            return;
        }
        case FEVAL: {
            String fn = (String) msg.findData("string", String.class);
            Object[] args = (Object[]) msg.findData("arguments", Object[].class);
            Integer nlhs = (Integer) msg.findData("nlhs", Integer.class);
            Integer flags = (Integer) msg.findData("flags", Integer.class);
            StringBuffer out = new StringBuffer();
            try {
                Object r = fInterpreter.feval(fn, args, nlhs == null ? 1 : nlhs.intValue(), out);
                if (flags == null)
                    commandWindowText(out.toString());
                reply(msg, 0, r);
            } catch (HostError err) {
                String text = fInterpreter.errorText(err);
                if (flags == null)
                    commandWindowText(out.append(text).toString());
                reply(msg, ERROR_STATUS, text);
            }
            return;
        }
        case GET_VARIABLE: {
            HostValue v = fInterpreter.variable((String) msg.findData("string", String.class));
            if (v == null)
                reply(msg, ERROR_STATUS, null);
            else
                reply(msg, 0, v.toJava());
            return;
        }
        case SET_VARIABLE: {
            String name = (String) msg.findData("string", String.class);
            fInterpreter.assign(name, HostValue.fromJava(msg.findData("value", Object.class)));
            reply(msg, 0, null);
            return;
        }
        case REGISTER_INTEREST: {
            Integer family = (Integer) msg.findData("familyid", Integer.class);
            Integer event = (Integer) msg.findData("eventid", Integer.class);
            MWHandler handler = msg.getReplyHandler();
            if (family != null && event != null && handler != null)
                fInterests.addElement(new Interest(fNextInterest++, family.intValue(),
                                                   event.intValue(), handler));
            return;
        }
        case UNREGISTER_INTEREST: {
            Integer id = (Integer) msg.findData("interest", Integer.class);
            for (int i = fInterests.size() - 1; i >= 0; i--)
                if (id != null && ((Interest) fInterests.elementAt(i)).id == id.intValue())
                    fInterests.removeElementAt(i);
            return;
        }
        }
    }

    /** SEND (Matlab.mtFeval, mtGet, mtSet, tab completion, licence): Object[]{result, error}. */
    private Object[] send(MWMessage msg) {
        Integer cmd = (Integer) msg.findData("cmd", Integer.class);
        Object[] args = (Object[]) msg.findData("arguments", Object[].class);
        try {
            switch (cmd == null ? -1 : cmd.intValue()) {
            case 0:   // MT_FEVAL
            case 1:   // MT_GET
            case 2: { // MT_SET
                String fn = (String) msg.findData("string", String.class);
                Integer nlhs = (Integer) msg.findData("nlhs", Integer.class);
                Integer flags = (Integer) msg.findData("flags", Integer.class);
                StringBuffer out = new StringBuffer();
                // MT_GET of one property answers the value itself.
                if (cmd.intValue() == 1 && args != null && args.length == 2
                    && args[1] instanceof String[] && ((String[]) args[1]).length == 1)
                    args = new Object[] {args[0], ((String[]) args[1])[0]};
                try {
                    Object r = fInterpreter.feval(fn, args, nlhs == null ? 0 : nlhs.intValue(), out);
                    if (flags == null)
                        commandWindowText(out.toString());
                    return new Object[] {r, null};
                } catch (HostError err) {
                    String text = fInterpreter.errorText(err);
                    if (flags == null)
                        commandWindowText(out.append(text).toString());
                    return new Object[] {null, new Exception(text.trim())};
                }
            }
            case 4:   // MT_FIND_TAB_COMPLETION
                return new Object[] {
                    fInterpreter.completion((String) msg.findData("string", String.class)), null};
            case 5:   // MT_SHOW_TAB_COMPLETIONS
                commandWindowText(fInterpreter.completionList());
                return new Object[] {null, null};
            case 6:   // MT_LICENSE_CHECK
            case 7: { // MT_LICENSE_CHECKOUT: nothing is licensed here.
                boolean[] licensed = new boolean[args == null ? 1 : Math.max(1, args.length)];
                return new Object[] {licensed, null};
            }
            default:
                return new Object[] {null, new Exception("Unknown engine request " + cmd + ".")};
            }
        } catch (RuntimeException ex) {
            return new Object[] {null, ex};
        }
    }

    /** MLArrayRef requests, answered in the same message. */
    private void refCommand(MWMessage msg) {
        Integer cmd = (Integer) msg.findData("cmd", Integer.class);
        MLArrayRef ref = (MLArrayRef) msg.findData("arguments", MLArrayRef.class);
        if (cmd == null || ref == null)
            return;
        Long handle = new Long(refHandle(ref));
        HostValue v = (HostValue) fRefs.get(handle);
        switch (cmd.intValue()) {
        case 0: // DISPOSE
            fRefs.remove(handle);
            return;
        case 1: // GET_DATA
            if (v != null)
                msg.addData("result", v.toJava());
            return;
        case 4: // CELL_AT
        case 5: { // CELL_INFO_AT
            Integer index = (Integer) msg.findData("value", Integer.class);
            if (v != null && v.type == HostValue.CELL && index != null
                && index.intValue() >= 0 && index.intValue() < v.cells.length)
                msg.addData("result", newRef(v.cells[index.intValue()]));
            return;
        }
        case 6: { // IS_CELL_STR
            boolean all = v != null && v.type == HostValue.CELL;
            for (int i = 0; all && i < v.cells.length; i++)
                all = v.cells[i].isChar();
            msg.addData("result", Boolean.valueOf(all));
            return;
        }
        default: // CONVERT_IMAGEDATA / CONVERT_CDATA: no m x n x 3 arrays here.
            return;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Prompts that wait for the user: a stop in the debugger (K>>), input and pause. While a
    // prompt waits, the engine serves the program's requests (an inner loop on its own thread);
    // the message that moves the run on (dbstep, dbcont, dbquit, the typed line) then owns the
    // run's reply. The status of each reply carries the prompt (input requester) shown next.

    /** An EVAL waiting for its reply: its output mode and the text its statements print. */
    private static final class Pending {
        MWMessage msg;
        int mode;
        boolean sent;
        final StringBuffer out = new StringBuffer();

        Pending(MWMessage m) {
            msg = m;
            Integer flags = (Integer) m.findData("flags", Integer.class);
            mode = flags == null ? Matlab.CONSOLE_OUTPUT : flags.intValue() & 0xff;
        }

        /** A run goes on for another message: that one gets the run's next reply. */
        void take(Pending by) {
            msg = by.msg;
            mode = by.mode;
            sent = false;
            out.append(by.out);
            by.sent = true;
        }
    }

    /** Ends every run at once: dbquit or Ctrl-C, with that execution status. */
    static final class Unwind extends RuntimeException {
        final int exec;

        Unwind(int exec) {
            super(null, null, false, false);
            this.exec = exec;
        }
    }

    /** The command window's own text buffer, which its evals carry. */
    private static LeesCharBuffer buffer(MWMessage msg) {
        MWMessage action = (MWMessage) msg.findData("result", MWMessage.class);
        return action == null ? null : (LeesCharBuffer) action.findData("result", LeesCharBuffer.class);
    }

    /** Sends p's text with the status (execution status, prompt) by its output mode. */
    private void answer(Pending p, int exec, int prompt) {
        int status = exec << 16 | prompt << 8;
        String text = p.out.toString();
        p.out.setLength(0);
        p.sent = exec != Matlab.STREAM_STATUS;
        LeesCharBuffer buf = buffer(p.msg);
        if (p.mode == Matlab.CAPTURE_OUTPUT) {
            reply(p.msg, status, text);
        } else if (p.mode == Matlab.STREAM_OUTPUT && buf != null) {
            fill(buf, text);
            reply(p.msg, status, buf);
            if (p.msg.getReplyHandler() != null) {
                fShown = prompt;   // the command window reads the prompt from its own reply
                return;
            }
        } else if (p.mode == Matlab.STREAM_OUTPUT) {
            reply(p.msg, status, text);
        } else if (p.mode == Matlab.NO_OUTPUT) {
            reply(p.msg, status, null);
        } else {
            commandWindowText(text);
            reply(p.msg, status, null);
        }
        showPrompt(prompt);
    }

    /** Tells the command window a new prompt (family 5, a status with no text). */
    private void showPrompt(int prompt) {
        if (prompt == fShown)
            return;
        // Back to the base prompt from input or pause: the Ctrl-C prompt, which ends those modes.
        int status = (prompt == Matlab.BASE_PROMPT && fShown != Matlab.DEBUG_PROMPT
                      ? Matlab.CTRLC_PROMPT : prompt) << 8;
        fShown = prompt;
        commandWindowAction(status);
    }

    /** MatlabLooper.setMatlabBusy, the host's busy/ready switch; answers the state before. */
    boolean busy(boolean busy) {
        boolean was = fBusy;
        if (busy != was) {
            fBusy = busy;
            try {
                Method m = MatlabLooper.class.getDeclaredMethod("setMatlabBusy", boolean.class);
                m.setAccessible(true);
                m.invoke(null, Boolean.valueOf(busy));
            } catch (Exception ex) {
                ex.printStackTrace(sConsole);
            }
        }
        return was;
    }

    /** Whether a run can wait at a prompt: only while an EVAL is answered. */
    boolean canStop() {
        return fCurrent != null;
    }

    /** A running script stops before line: K>>, then requests are served until it moves on. */
    void stop(String file, int line) {
        fDebugged = true;
        waitHere(Matlab.DEBUG_PROMPT, new Object[] {"string", file, "lineno", new Integer(line)});
    }

    /** Whether dbstep, dbcont, dbquit, dbup and dbdown apply: a stop waits innermost. */
    boolean stopped() {
        return fWaitFor == Matlab.DEBUG_PROMPT;
    }

    /** dbstep, dbcont (quit false) and dbquit: the stopped run moves on after this message. */
    void resume(boolean quit) {
        fResume = fCurrent != null ? fCurrent : new Pending(new MWMessage(EVAL));
        fResume.sent = true;
        fQuit = quit;
    }

    /** input: the text printed so far stands as the prompt; answers the line typed next. */
    String input() throws HostError {
        if (fCurrent == null)
            throw new HostError("Input is only read for a command.");
        waitHere(Matlab.INPUT_PROMPT, null);
        String t = fTyped;
        fTyped = null;
        return t;
    }

    /** pause: waits for a key in pause mode (seconds < 0) or for that long; busy meanwhile. */
    void pause(double seconds) {
        boolean busy = busy(true);
        fKeys.clear();
        if (seconds < 0 && fCurrent != null)
            answer(fCurrent, Matlab.STREAM_STATUS, Matlab.PAUSE_PROMPT);
        try {
            Object key = seconds < 0 ? fKeys.take()
                : fKeys.poll(Math.round(seconds * 1000), TimeUnit.MILLISECONDS);
            if (key == INTERRUPTED)
                interrupted();
        } catch (InterruptedException ex) {
            // ends the pause
        } finally {
            busy(busy);
        }
    }

    /** The end of a run: when it had stopped, debug mode ends (true). */
    boolean leaveDebug() {
        if (!fDebugged)
            return false;
        fDebugged = false;
        fire(Matlab.DEBUG_FAMILY, Matlab.DEBUG_EXIT, null);
        return true;
    }

    private void interrupted() {
        fInterrupt = false;
        String text = "??? Interrupted by Ctrl-C.\n";
        if (fCurrent != null && !fCurrent.sent)
            fCurrent.out.append(text);
        else
            commandWindowText(text);
        throw new Unwind(Matlab.EXECUTION_CTRLC);
    }

    /** Answers the run with the prompt, then serves requests until a message moves the run on. */
    private void waitHere(int prompt, Object[] stop) {
        Pending run = fCurrent;
        int outer = fWaitFor;
        fInterrupt = false;
        answer(run, 0, prompt);
        if (stop != null)
            fire(Matlab.DEBUG_FAMILY, Matlab.DEBUG_STOP, stop);
        boolean busy = busy(false);
        fWaitFor = prompt;
        fWaits++;
        fCurrent = null;
        fResume = null;
        try {
            while (fResume == null) {
                if (fInterrupt)
                    interrupted();
                try {
                    ((Runnable) fQueue.take()).run();
                } catch (InterruptedException ex) {
                    // keep serving
                } catch (Unwind u) {
                    throw u;
                } catch (RuntimeException ex) {
                    ex.printStackTrace(sConsole);
                }
            }
        } finally {
            fWaits--;
            fWaitFor = outer;
            fCurrent = run;
            busy(busy);
        }
        run.take(fResume);
        fResume = null;
        if (stop != null)
            fire(Matlab.DEBUG_FAMILY, Matlab.DEBUG_GO, null);
        if (fQuit) {
            fQuit = false;
            throw new Unwind(Matlab.EXECUTION_DBQUIT);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Array references.

    /** A new MLArrayRef whose handle indexes the reference table. */
    MLArrayRef newRef(HostValue v) {
        long handle;
        synchronized (fRefs) {
            handle = fNextRef++;
        }
        fRefs.put(new Long(handle), v);
        int type = v.type == HostValue.JAVA ? MLArrayRef.mxOPAQUE_CLASS : v.type;
        try {
            Method m = MLArrayRef.class.getDeclaredMethod("createMLArrayRef", long.class,
                                                          int[].class, int.class);
            m.setAccessible(true);
            return (MLArrayRef) m.invoke(null, new Long(handle), new int[] {v.rows, v.cols},
                                         new Integer(type));
        } catch (Exception ex) {
            throw new IllegalStateException(ex.toString());
        }
    }

    /** The value an MLArrayRef refers to, or null once disposed. */
    HostValue refValue(MLArrayRef ref) {
        return (HostValue) fRefs.get(new Long(refHandle(ref)));
    }

    private static long refHandle(MLArrayRef ref) {
        try {
            Method m = MLArrayRef.class.getDeclaredMethod("getRef");
            m.setAccessible(true);
            return ((Long) m.invoke(ref)).longValue();
        } catch (Exception ex) {
            return 0;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Replies and events.

    /** A RESULT to the message's reply handler, as a fresh message on the handler's looper. */
    private static void reply(MWMessage msg, int status, Object result) {
        MWHandler handler = msg.getReplyHandler();
        if (handler == null)
            return;
        MWLooper looper = handler.getLooper();
        if (looper == null)
            return;
        MWMessage r = new MWMessage(RESULT);
        r.addInteger("status", status);
        if (result != null)
            r.addData("result", result);
        looper.postMessage(r, handler, null);
    }

    /**
     * Sends an event to every registration of that family whose event id is this one or 1 (all
     * events). keysAndValues are more entries of the message.
     */
    void fire(int family, int event, Object[] keysAndValues) {
        for (int i = 0; i < fInterests.size(); i++) {
            Interest in = (Interest) fInterests.elementAt(i);
            if (in.family != family || (in.event != event && in.event != 1))
                continue;
            MWMessage m = new MWMessage(INTEREST_REPLY);
            m.addInteger("interest", in.id);
            m.addInteger("familyid", family);
            m.addInteger("eventid", event);
            for (int k = 0; keysAndValues != null && k + 1 < keysAndValues.length; k += 2)
                m.addData((String) keysAndValues[k], keysAndValues[k + 1]);
            post(in, m);
        }
    }

    private void post(Interest in, MWMessage m) {
        MWLooper looper = in.handler.getLooper();
        if (looper != null)
            looper.postMessage(m, in.handler, null);
    }

    /** Text for the command window, above the prompt (family 5, status 0). */
    void commandWindowText(String text) {
        if (text == null || text.length() == 0)
            return;
        boolean shown = false;
        for (int i = 0; i < fInterests.size(); i++) {
            Interest in = (Interest) fInterests.elementAt(i);
            if (in.family != Matlab.GENERAL_FAMILY)
                continue;
            LeesCharBuffer buf = new LeesCharBuffer(Math.max(16, text.length()), 4096);
            for (int k = 0; k < text.length(); k++)
                buf.append(text.charAt(k));
            MWMessage m = new MWMessage(INTEREST_REPLY);
            m.addInteger("interest", in.id);
            m.addInteger("familyid", Matlab.GENERAL_FAMILY);
            m.addInteger("eventid", Matlab.GEN_CMD_TEXT);
            m.addInteger("status", 0);
            m.addData("result", buf);
            post(in, m);
            shown = true;
        }
        if (!shown)
            sConsole.print(text);
    }

    /** clc (-1), home (-2) or a prompt (its mode << 8) in the command window. */
    void commandWindowAction(int status) {
        for (int i = 0; i < fInterests.size(); i++) {
            Interest in = (Interest) fInterests.elementAt(i);
            if (in.family != Matlab.GENERAL_FAMILY)
                continue;
            MWMessage m = new MWMessage(INTEREST_REPLY);
            m.addInteger("interest", in.id);
            m.addInteger("familyid", Matlab.GENERAL_FAMILY);
            m.addInteger("eventid", Matlab.GEN_CMD_TEXT);
            m.addInteger("status", status);
            post(in, m);
        }
    }

    /**
     * Writes text into the command window's own buffer by its handshake: take it (isLocked false),
     * write, then clock it so the widget can read it.
     */
    private static void fill(LeesCharBuffer buf, String text) {
        try {
            Method isLocked = LeesCharBuffer.class.getDeclaredMethod("isLocked");
            Method clock = LeesCharBuffer.class.getDeclaredMethod("clock");
            isLocked.setAccessible(true);
            clock.setAccessible(true);
            long until = System.currentTimeMillis() + 2000;
            while (((Boolean) isLocked.invoke(buf)).booleanValue()
                   && System.currentTimeMillis() < until)
                Thread.sleep(2);
            for (int k = 0; k < text.length(); k++)
                buf.append(text.charAt(k));
            clock.invoke(buf);
        } catch (Exception ex) {
            ex.printStackTrace(sConsole);
        }
    }

    /** Asks Java whether it may quit (Matlab.matlabQuitting) and ends the process when it may. */
    void quit() {
        int answer = 1;
        try {
            Method m = Matlab.class.getDeclaredMethod("matlabQuitting");
            m.setAccessible(true);
            answer = ((Integer) m.invoke(null)).intValue();
        } catch (Exception ex) {
            ex.printStackTrace(sConsole);
        }
        if (answer == 0)
            System.exit(0);
    }

    private static final class Interest {
        final int id;
        final int family;
        final int event;
        final MWHandler handler;

        Interest(int id, int family, int event, MWHandler handler) {
            this.id = id;
            this.family = family;
            this.event = event;
            this.handler = handler;
        }
    }
}
