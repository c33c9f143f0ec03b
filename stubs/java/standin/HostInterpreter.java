// Stand-in for the host engine's interpreter; see the class comment below.
package standin;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mwt.message.MWMessage;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the host engine's interpreter: the statements the stand-in engine understands.
 * State: a workspace of named values, the current directory, the search path and the
 * breakpoints. Statements: assignment ("x = 5", "x(2,3) = 1"), display, function calls in
 * command or function form, and calls of Java static methods ("a.b.Class.method(args)"), also
 * chained on their results ("a.b.Class.method.method2(args)"). Each
 * command is an entry of the command table (addCommand), so more can be added there; anything
 * else is an error in the engine's form ("??? Undefined function or variable 'x'."), followed by
 * the "Error in ==>" and "On line" lines of each script it came through. Scripts run
 * line by line, so the debugger can stop them (breakpoints, dbstep, dbstop if error).
 *
 * Runs on the engine thread only.
 */
final class HostInterpreter {

    /** One entry of the command table. */
    interface Command {
        /**
         * args: the evaluated arguments (command form gives char values); nargout: how many
         * values the caller wants (0 at statement level); out: printed text. Returns the value,
         * or null for none.
         */
        HostValue call(HostValue[] args, int nargout, StringBuffer out) throws HostError;
    }

    private static final String SEP = File.pathSeparator;

    private final HostEngine fEngine;
    private final Map fCommands = new TreeMap();
    private final TreeMap fWorkspace = new TreeMap();
    private String fCwd;
    private final String fRoot;
    private final List fPath = new ArrayList();
    /** Engine switches set by feature(name, value) and system_dependent(name, value); 0 until set
     *  (tab completion: 100 completions until set). */
    private final Map fSettings = new TreeMap();
    private final TreeMap fBreakpoints = new TreeMap();
    /** The scripts running, innermost last, each with the line it is at. */
    private final List fFrames = new ArrayList();
    /** dbstop if error|warning|naninf|all error: Matlab.DEBUG_STOPIF_* bits. */
    private int fStopIf;
    /** How a stopped run goes on: to a breakpoint (CONT) or dbstep's next line (STEP, STEP_IN, STEP_OUT). */
    private int fStep;
    private int fStepDepth;
    /** dbup/dbdown: how many frames above the stopped one the stack display marks. */
    private int fUp;
    private HostError fErrorStop;
    private static final int CONT = 0, STEP = 1, STEP_IN = 2, STEP_OUT = 3;
    private String fLastError = "";
    private String fLastPrefix = "";

    HostInterpreter(HostEngine engine, String root) {
        fEngine = engine;
        fCwd = new File(System.getProperty("user.dir")).getAbsolutePath();
        fRoot = root;
        String path = System.getProperty("host.path");
        if (path != null) {
            String[] dirs = path.split(Pattern.quote(SEP));
            for (int i = 0; i < dirs.length; i++)
                if (dirs[i].length() > 0)
                    fPath.add(dirs[i]);
        } else if (root != null && root.length() > 0) {
            fPath.add(new File(root).getAbsolutePath());
        }
        fSettings.put("system_dependent tabcompletion", new Double(100));
        addCommands();
        HostGraphics.install(this, engine);
        HostBasicFit.install(this);
        HostHDF.install(this);
    }

    String cwd() {
        return fCwd;
    }

    HostValue variable(String name) {
        return (HostValue) fWorkspace.get(name);
    }

    java.util.Set variableNames() {
        return fWorkspace.keySet();
    }

    void addCommand(String name, Command c) {
        fCommands.put(name, c);
    }

    // ---------------------------------------------------------------------------------------
    // Entry points.

    /** Evaluates text (one or more statements); false when one of them failed. */
    boolean evalText(String text, StringBuffer out) {
        List stmts = split(text);
        for (int i = 0; i < stmts.size(); i++) {
            String[] s = (String[]) stmts.get(i);
            try {
                statement(s[0], s[1] == null, out);
            } catch (HostError e) {
                out.append(errorText(e));
                return false;
            }
        }
        return true;
    }

    /** FEVAL: a function of the table called with Java arguments. */
    Object feval(String fn, Object[] args, int nlhs, StringBuffer out) throws HostError {
        HostValue[] a = new HostValue[args == null ? 0 : args.length];
        for (int i = 0; i < a.length; i++)
            a[i] = HostValue.fromJava(args[i]);
        HostValue v;
        if (fn != null && fn.equals("eval") && a.length > 0 && nlhs > 0) {
            v = expression(a[0].text(), 1, out);
        } else if (fn != null && fn.indexOf('.') > 0) {
            v = javaCall(fn, a);
        } else {
            Command c = (Command) fCommands.get(fn);
            if (c == null)
                throw HostError.undefined(fn);
            v = c.call(a, Math.max(nlhs, 0), out);
        }
        if (nlhs > 1 && v != null && v.object instanceof HostGraphics.Outputs)
            return ((HostGraphics.Outputs) v.object).values;
        if (nlhs > 1) {
            Object[] r = new Object[nlhs];
            r[0] = v == null ? null : v.toJava();
            return r;
        }
        return v == null || nlhs == 0 ? null : v.toJava();
    }

    String errorText(HostError e) {
        fLastError = e.getMessage();
        return "??? " + e.getMessage() + "\n" + e.trace;
    }

    void assign(String name, HostValue v) {
        boolean added = !fWorkspace.containsKey(name);
        fWorkspace.put(name, v);
        fEngine.fire(Matlab.WORKSPACE_FAMILY, added ? Matlab.WS_ADD : Matlab.WS_ARRAY_CHANGE,
                     workspaceData());
    }

    private Object[] workspaceData() {
        return new Object[] {"level", new Integer(0), "status", new Integer(0)};
    }

    // ---------------------------------------------------------------------------------------
    // Statements.

    private static final Pattern NAME = Pattern.compile("[A-Za-z]\\w*");
    private static final Pattern ASSIGN_INDEX =
        Pattern.compile("([A-Za-z]\\w*)\\s*\\(\\s*(\\d+)\\s*(?:,\\s*(\\d+)\\s*)?\\)");
    private static final Pattern GROW_COLS =
        Pattern.compile("([A-Za-z]\\w*)\\(\\s*:\\s*,\\s*end\\s*\\+\\s*1\\s*:\\s*(\\d+)\\s*\\)");
    private static final Pattern GROW_ROWS =
        Pattern.compile("([A-Za-z]\\w*)\\(\\s*end\\s*\\+\\s*1\\s*:\\s*(\\d+)\\s*,\\s*:\\s*\\)");
    private static final Pattern CUT_COLS =
        Pattern.compile("([A-Za-z]\\w*)\\(\\s*:\\s*,\\s*(\\d+)\\s*\\+\\s*1\\s*:\\s*end\\s*\\)");
    private static final Pattern CUT_ROWS =
        Pattern.compile("([A-Za-z]\\w*)\\(\\s*(\\d+)\\s*\\+\\s*1\\s*:\\s*end\\s*,\\s*:\\s*\\)");

    private void statement(String s, boolean show, StringBuffer out) throws HostError {
        s = s.trim();
        if (s.length() == 0)
            return;
        int eq = assignment(s);
        if (eq > 0) {
            String lhs = s.substring(0, eq).trim();
            HostValue v = expression(s.substring(eq + 1), 1, out);
            if (v == null)
                throw new HostError("Error: Value expected on the right of '='.");
            String name = assignTo(lhs, v);
            if (show)
                out.append(variable(name).display(name));
            return;
        }
        Matcher m = NAME.matcher(s);
        if (m.lookingAt() && !fWorkspace.containsKey(m.group())) {
            String word = m.group();
            String rest = s.substring(m.end());
            if (rest.length() > 0 && Character.isWhitespace(rest.charAt(0))
                && rest.trim().length() > 0 && rest.trim().charAt(0) != '('
                && rest.trim().charAt(0) != '=') {
                // Command form: "cd ..", "clear a b", "dbstop in f at 3".
                HostValue v = call(word, words(rest.trim()), 0, out);
                if (v != null)
                    answer(v, show, out);
                return;
            }
        }
        Parser p = new Parser(s, out);
        Object[] named = new Object[1];
        HostValue v = p.value(0, named);
        p.end();
        if (v == null)
            return;
        if (named[0] != null) {
            if (show)
                out.append(v.display((String) named[0]));
        } else {
            answer(v, show, out);
        }
    }

    private void answer(HostValue v, boolean show, StringBuffer out) {
        assign("ans", v);
        if (show)
            out.append(v.display("ans"));
    }

    /** The index of the assignment '=' at top level, or -1. */
    private static int assignment(String s) {
        int depth = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'' && startsString(s, i)) {
                i = stringEnd(s, i);
            } else if (c == '(' || c == '[' || c == '{') {
                depth++;
            } else if (c == ')' || c == ']' || c == '}') {
                depth--;
            } else if (c == '=' && depth == 0) {
                char prev = i > 0 ? s.charAt(i - 1) : ' ';
                char next = i + 1 < s.length() ? s.charAt(i + 1) : ' ';
                if (next != '=' && prev != '=' && prev != '~' && prev != '<' && prev != '>')
                    return i;
            }
        }
        return -1;
    }

    /** Stores v by the left side of an assignment; returns the variable's name. */
    private String assignTo(String lhs, HostValue v) throws HostError {
        if (NAME.matcher(lhs).matches()) {
            assign(lhs, v);
            return lhs;
        }
        Matcher m = ASSIGN_INDEX.matcher(lhs);
        if (m.matches()) {
            String name = m.group(1);
            HostValue old = variable(name);
            int a = Integer.parseInt(m.group(2));
            if (a < 1)
                throw new HostError("Index into matrix is negative or zero.");
            if (v.type != HostValue.DOUBLE || v.numel() != 1)
                throw new HostError("In an assignment  A(I) = B, the number of elements in B and\n"
                                    + " I must be the same.");
            int r, c;
            if (m.group(3) != null) {
                r = a - 1;
                c = Integer.parseInt(m.group(3)) - 1;
                if (c < 0)
                    throw new HostError("Index into matrix is negative or zero.");
            } else if (old == null || old.rows <= 1) {
                r = 0;
                c = a - 1;
            } else if (old.cols == 1) {
                r = a - 1;
                c = 0;
            } else {
                r = (a - 1) % old.rows;
                c = (a - 1) / old.rows;
                if (c >= old.cols)
                    throw new HostError("In an assignment  A(I) = B, a matrix A cannot be resized.");
            }
            HostValue base = old == null ? HostValue.empty() : old;
            if (base.type != HostValue.DOUBLE)
                throw new HostError("Conversion to " + base.className() + " from double is not possible.");
            assign(name, base.with(r, c, v.re[0]));
            return name;
        }
        // The array editor's resizes: x(:,end+1:w) = 0, x(end+1:h,:) = 0, x(:,w+1:end) = [] ...
        Pattern[] resize = {GROW_COLS, GROW_ROWS, CUT_COLS, CUT_ROWS};
        for (int k = 0; k < resize.length; k++) {
            m = resize[k].matcher(lhs);
            if (!m.matches())
                continue;
            HostValue old = variable(m.group(1));
            if (old == null)
                throw HostError.undefined(m.group(1));
            if (old.type != HostValue.DOUBLE)
                throw new HostError("Conversion to " + old.className() + " from double is not possible.");
            int n = Integer.parseInt(m.group(2));
            boolean grow = k < 2;
            if (grow && !(v.type == HostValue.DOUBLE && v.numel() == 1 && v.re[0] == 0))
                throw new HostError("Only zero fill is supported here.");
            if (!grow && !(v.type == HostValue.DOUBLE && v.numel() == 0))
                throw new HostError("Deletion requires [].");
            HostValue nv = (k == 0 || k == 2) ? old.resized(old.rows, n) : old.resized(n, old.cols);
            assign(m.group(1), nv);
            return m.group(1);
        }
        throw new HostError("Error: Missing operator, comma, or semicolon.");
    }

    /** Evaluates an expression in text; nargout as for a call. */
    HostValue expression(String text, int nargout, StringBuffer out) throws HostError {
        Parser p = new Parser(text, out);
        HostValue v = p.value(nargout, null);
        p.end();
        return v;
    }

    /** Calls a table command; dotted names call Java. */
    private HostValue call(String name, HostValue[] args, int nargout, StringBuffer out)
        throws HostError {
        if (name.indexOf('.') > 0)
            return javaCall(name, args);
        Command c = (Command) fCommands.get(name);
        if (c == null && args.length == 0)
            return script(name, out);
        if (c == null)
            throw HostError.undefined(name);
        return c.call(args, nargout, out);
    }

    /** Runs an M-file script found in the current directory or on the path. */
    private HostValue script(String name, StringBuffer out) throws HostError {
        List files = findFiles(name + ".m", false);
        if (files.isEmpty())
            throw HostError.undefined(name);
        String text;
        try {
            text = new String(java.nio.file.Files.readAllBytes(new File((String) files.get(0)).toPath()),
                              "ISO-8859-1");
        } catch (java.io.IOException e) {
            throw HostError.undefined(name);
        }
        if (text.replaceAll("(?m)^\\s*%.*$", "").trim().startsWith("function"))
            throw HostError.in(name, "Only scripts run here: functions are not interpreted.");
        runScript((String) files.get(0), text.replaceAll("(?m)%.*$", ""), out);
        return null;
    }

    /** A running script: its file and the line it is at. */
    private static final class Frame {
        final String file;
        int line;

        Frame(String file) {
            this.file = file;
        }
    }

    /**
     * Runs a script's statements line by line. Before each new line the debugger may stop the run
     * (a breakpoint, dbstep); an error stops it when dbstop if error is set.
     */
    private void runScript(String file, String text, StringBuffer out) throws HostError {
        if (fFrames.isEmpty())
            fStep = CONT;
        Frame frame = new Frame(file);
        fFrames.add(frame);
        boolean busy = fEngine.busy(true);
        try {
            List stmts = split(text);
            int pos = 0;
            for (int i = 0; i < stmts.size(); i++) {
                String[] s = (String[]) stmts.get(i);
                int at = text.indexOf(s[0], pos);
                pos = at + s[0].length();
                String t = s[0].trim();
                if (t.length() == 0)
                    continue;
                int line = lineAt(text, at + s[0].indexOf(t));
                if (line > frame.line) {
                    int from = frame.line;
                    frame.line = line;
                    if (stopsBefore(frame, from))
                        stop(frame);
                }
                try {
                    statement(s[0], s[1] == null, out);
                } catch (HostError e) {
                    if (e != fErrorStop && fEngine.canStop()
                        && (fStopIf & (Matlab.DEBUG_STOPIF_ERROR | Matlab.DEBUG_STOPIF_ALLERROR)) != 0) {
                        fErrorStop = e;
                        out.append(errorText(e));
                        stop(frame);
                    }
                    // The engine's lines that name the script and the line that failed.
                    e.trace.append("\nError in ==> ").append(file).append("\nOn line ").append(line)
                        .append("  ==> ").append(text.split("\n", -1)[line - 1].trim()).append('\n');
                    throw e;
                }
            }
        } finally {
            fFrames.remove(frame);
            fEngine.busy(busy);
            if (fFrames.isEmpty() && fEngine.leaveDebug())
                fEngine.fire(Matlab.WORKSPACE_FAMILY, Matlab.WS_SCOPE, workspaceData());
        }
    }

    private static int lineAt(String text, int index) {
        int line = 1;
        for (int i = 0; i < index; i++)
            if (text.charAt(i) == '\n')
                line++;
        return line;
    }

    /** A breakpoint on the lines after from up to the frame's line, or the step asked for. */
    private boolean stopsBefore(Frame frame, int from) {
        if (!fEngine.canStop())
            return false;
        TreeSet lines = (TreeSet) fBreakpoints.get(frame.file);
        int depth = fFrames.size();
        return (lines != null && !lines.subSet(new Integer(from + 1), new Integer(frame.line + 1)).isEmpty())
            || fStep == STEP_IN || (fStep == STEP && depth <= fStepDepth)
            || (fStep == STEP_OUT && depth < fStepDepth);
    }

    private void stop(Frame frame) {
        fStep = CONT;
        fUp = 0;
        fEngine.fire(Matlab.WORKSPACE_FAMILY, Matlab.WS_SCOPE, workspaceData());
        fEngine.stop(frame.file, frame.line);
    }

    /** dbstep, dbcont, dbquit: the stopped run goes on after this command. */
    private HostValue resume(int step, boolean quit) throws HostError {
        if (!fEngine.stopped())
            throw new HostError("Can only be used when stopped in debug mode.");
        fStep = step;
        fStepDepth = fFrames.size();
        fEngine.resume(quit);
        return null;
    }

    /** dbup (1) and dbdown (-1): the frame the stack display marks as current. */
    private HostValue moveFrame(int by) throws HostError {
        if (!fEngine.stopped())
            throw new HostError("Can only be used when stopped in debug mode.");
        if (fUp + by < 0 || fUp + by > fFrames.size())
            throw new HostError(by > 0 ? "At the base workspace." : "At the frame stopped in.");
        fUp += by;
        fEngine.fire(Matlab.WORKSPACE_FAMILY, Matlab.WS_SCOPE, workspaceData());
        return null;
    }

    /** dbstop if / dbclear if: error, warning, naninf (or infnan), all error. */
    private void stopIf(HostValue[] a, boolean on) throws HostError {
        StringBuffer sb = new StringBuffer();
        for (int i = 1; i < a.length; i++)
            sb.append(i > 1 ? " " : "").append(a[i].text());
        String c = sb.toString();
        int bit = c.equals("error") ? Matlab.DEBUG_STOPIF_ERROR
            : c.equals("warning") ? Matlab.DEBUG_STOPIF_WARNING
            : c.equals("naninf") || c.equals("infnan") ? Matlab.DEBUG_STOPIF_NANINF
            : c.equals("all error") ? Matlab.DEBUG_STOPIF_ALLERROR : 0;
        if (bit == 0)
            throw HostError.in(on ? "dbstop" : "dbclear", "Unknown condition " + c + ".");
        fStopIf = on ? fStopIf | bit : fStopIf & ~bit;
        fEngine.fire(Matlab.DEBUG_FAMILY, Matlab.DEBUG_STOPIF, new Object[] {"value", new Integer(fStopIf)});
    }

    private static HostValue[] words(String rest) {
        List l = new ArrayList();
        StringBuffer w = null;
        boolean quoted = false;
        for (int i = 0; i < rest.length(); i++) {
            char c = rest.charAt(i);
            if (c == '\'') {
                if (quoted && i + 1 < rest.length() && rest.charAt(i + 1) == '\'') {
                    w.append('\'');
                    i++;
                } else {
                    quoted = !quoted;
                    if (w == null)
                        w = new StringBuffer();
                }
            } else if (!quoted && Character.isWhitespace(c)) {
                if (w != null)
                    l.add(HostValue.string(w.toString()));
                w = null;
            } else {
                if (w == null)
                    w = new StringBuffer();
                w.append(c);
            }
        }
        if (w != null)
            l.add(HostValue.string(w.toString()));
        return (HostValue[]) l.toArray(new HostValue[l.size()]);
    }

    // ---------------------------------------------------------------------------------------
    // Splitting text into statements: {text, ";" or null}.

    static List split(String text) {
        List l = new ArrayList();
        int depth = 0;
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : '\n';
            if (c == '\'' && startsString(text, i)) {
                i = stringEnd(text, i);
                continue;
            }
            if (c == '%' && depth == 0) {
                l.add(new String[] {text.substring(start, i), null});
                while (i < text.length() && text.charAt(i) != '\n')
                    i++;
                start = i + 1;
                continue;
            }
            if (c == '(' || c == '[' || c == '{')
                depth++;
            else if (c == ')' || c == ']' || c == '}')
                depth--;
            else if ((c == ';' || c == ',' || c == '\n' || c == '\r') && depth <= 0) {
                l.add(new String[] {text.substring(start, i), c == ';' ? ";" : null});
                start = i + 1;
            }
        }
        return l;
    }

    /** A quote starts a string unless it follows a name, number or closing bracket. */
    private static boolean startsString(String s, int i) {
        if (i == 0)
            return true;
        char p = s.charAt(i - 1);
        return !(Character.isLetterOrDigit(p) || p == '_' || p == ')' || p == ']' || p == '}'
                 || p == '\'' || p == '.');
    }

    /** The index of the closing quote of the string starting at i. */
    private static int stringEnd(String s, int i) {
        for (int k = i + 1; k < s.length(); k++) {
            if (s.charAt(k) == '\'') {
                if (k + 1 < s.length() && s.charAt(k + 1) == '\'')
                    k++;
                else
                    return k;
            }
        }
        return s.length();
    }

    // ---------------------------------------------------------------------------------------
    // Expressions: numbers, 'strings', [matrices], variables, x(i,j), calls.

    private final class Parser {
        private final String fText;
        private int fPos;
        private final StringBuffer fOut;

        Parser(String text, StringBuffer out) {
            fText = text;
            fPos = 0;
            fOut = out;
        }

        private void skip() {
            while (fPos < fText.length() && Character.isWhitespace(fText.charAt(fPos)))
                fPos++;
        }

        private boolean at(char c) {
            skip();
            return fPos < fText.length() && fText.charAt(fPos) == c;
        }

        void end() throws HostError {
            skip();
            if (fPos < fText.length())
                throw new HostError("Error: Unexpected expression.");
        }

        /** One value; named[0] receives the variable's name when the value is a whole variable. */
        HostValue value(int nargout, Object[] named) throws HostError {
            // Unlike the engine, this parser knows no operators. In "x = 1+2", number() reads only
            // 1, and end() then rejects "+2" with "Unexpected expression", where the engine would
            // assign 3.
            skip();
            if (fPos >= fText.length())
                throw new HostError("Error: Expression expected.");
            char c = fText.charAt(fPos);
            if (c == '\'') {
                int e = stringEnd(fText, fPos);
                if (e >= fText.length())
                    throw new HostError("Error: A string is not terminated properly.");
                String s = fText.substring(fPos + 1, e).replaceAll("''", "'");
                fPos = e + 1;
                return HostValue.string(s);
            }
            if (c == '[')
                return matrix();
            if (Character.isDigit(c) || c == '.' || c == '-' || c == '+')
                return number();
            Matcher m = Pattern.compile("[A-Za-z]\\w*(\\.[A-Za-z]\\w*)*").matcher(fText);
            m.region(fPos, fText.length());
            if (!m.lookingAt())
                throw new HostError("Error: Unexpected expression.");
            String name = m.group();
            fPos = m.end();
            if (name.equals("Inf") || name.equals("NaN"))
                return HostValue.scalar(name.equals("Inf") ? Double.POSITIVE_INFINITY : Double.NaN);
            HostValue[] args = new HostValue[0];
            int before = fPos;
            boolean paren = at('(');
            if (paren)
                args = arguments();
            else
                fPos = before;
            HostValue var = name.indexOf('.') < 0 ? variable(name) : null;
            if (var != null) {
                if (!paren) {
                    if (named != null)
                        named[0] = name;
                    return var;
                }
                return index(name, var, args);
            }
            return call(name, args, nargout, fOut);
        }

        private HostValue[] arguments() throws HostError {
            List l = new ArrayList();
            fPos++;  // (
            if (at(')')) {
                fPos++;
                return new HostValue[0];
            }
            while (true) {
                HostValue v = value(1, null);
                if (v == null)
                    throw new HostError("Error: Value expected as argument.");
                l.add(v);
                skip();
                if (at(',')) {
                    fPos++;
                } else if (at(')')) {
                    fPos++;
                    break;
                } else {
                    throw new HostError("Error: Expression or statement is incorrect--possibly unbalanced (, {, or [.");
                }
            }
            return (HostValue[]) l.toArray(new HostValue[l.size()]);
        }

        private HostValue number() throws HostError {
            Matcher m = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?|[-+]?Inf")
                .matcher(fText);
            m.region(fPos, fText.length());
            if (!m.lookingAt())
                throw new HostError("Error: Unexpected expression.");
            fPos = m.end();
            String t = m.group();
            if (t.endsWith("Inf"))
                return HostValue.scalar(t.startsWith("-") ? Double.NEGATIVE_INFINITY
                                        : Double.POSITIVE_INFINITY);
            return HostValue.scalar(Double.parseDouble(t));
        }

        /** [a b; c d]: rows of numbers, numeric variables or strings. */
        private HostValue matrix() throws HostError {
            fPos++;  // [
            List rows = new ArrayList();
            List row = new ArrayList();
            while (true) {
                while (fPos < fText.length() && (fText.charAt(fPos) == ' '
                       || fText.charAt(fPos) == '\t' || fText.charAt(fPos) == ','))
                    fPos++;
                if (fPos >= fText.length())
                    throw new HostError("Error: Expression or statement is incorrect--possibly unbalanced (, {, or [.");
                char c = fText.charAt(fPos);
                if (c == ']') {
                    fPos++;
                    rows.add(row);
                    break;
                }
                if (c == ';' || c == '\n' || c == '\r') {
                    fPos++;
                    rows.add(row);
                    row = new ArrayList();
                    continue;
                }
                HostValue v = value(1, null);
                if (v == null)
                    throw new HostError("Error: Value expected in [].");
                row.add(v);
            }
            return concatenate(rows);
        }

        private HostValue index(String name, HostValue var, HostValue[] args) throws HostError {
            if (var.type != HostValue.DOUBLE || args.length < 1 || args.length > 2)
                throw new HostError("Indexing of " + var.className() + " values is not supported here.");
            int r, c;
            int a = (int) args[0].scalarValue();
            if (args.length == 2) {
                r = a - 1;
                c = (int) args[1].scalarValue() - 1;
            } else {
                r = (a - 1) % Math.max(var.rows, 1);
                c = (a - 1) / Math.max(var.rows, 1);
            }
            if (a < 1 || c < 0)
                throw new HostError("Index into matrix is negative or zero.");
            if (r >= var.rows || c >= var.cols)
                throw new HostError("Index exceeds matrix dimensions.");
            return HostValue.scalar(var.at(r, c));
        }
    }

    private static HostValue concatenate(List rows) throws HostError {
        List joined = new ArrayList();
        boolean chars = false;
        for (int i = 0; i < rows.size(); i++) {
            List row = (List) rows.get(i);
            if (row.isEmpty())
                continue;
            boolean allChar = true;
            for (int k = 0; k < row.size(); k++)
                allChar &= ((HostValue) row.get(k)).isChar();
            if (allChar) {
                StringBuffer sb = new StringBuffer();
                for (int k = 0; k < row.size(); k++)
                    sb.append(((HostValue) row.get(k)).str);
                joined.add(HostValue.string(sb.toString()));
                chars = true;
                continue;
            }
            int height = -1, width = 0;
            for (int k = 0; k < row.size(); k++) {
                HostValue v = (HostValue) row.get(k);
                if (v.type != HostValue.DOUBLE)
                    throw new HostError("Concatenation of " + v.className() + " and double is not supported here.");
                if (v.numel() == 0)
                    continue;
                if (height >= 0 && v.rows != height)
                    throw new HostError("All matrices on a row in the bracketed expression must have the \n same number of rows.");
                height = v.rows;
                width += v.cols;
            }
            if (height < 0)
                continue;
            double[] d = new double[height * width];
            int col = 0;
            for (int k = 0; k < row.size(); k++) {
                HostValue v = (HostValue) row.get(k);
                System.arraycopy(v.re, 0, d, col * height, v.numel());
                col += v.cols;
            }
            joined.add(HostValue.matrix(height, width, d));
        }
        if (joined.isEmpty())
            return HostValue.empty();
        if (joined.size() == 1)
            return (HostValue) joined.get(0);
        if (chars)
            throw new HostError("All rows in the bracketed expression must have the same \nnumber of columns.");
        int width = ((HostValue) joined.get(0)).cols;
        int height = 0;
        for (int i = 0; i < joined.size(); i++) {
            HostValue v = (HostValue) joined.get(i);
            if (v.cols != width)
                throw new HostError("All rows in the bracketed expression must have the same \nnumber of columns.");
            height += v.rows;
        }
        double[] d = new double[height * width];
        int r0 = 0;
        for (int i = 0; i < joined.size(); i++) {
            HostValue v = (HostValue) joined.get(i);
            for (int r = 0; r < v.rows; r++)
                for (int c = 0; c < width; c++)
                    d[c * height + r0 + r] = v.at(r, c);
            r0 += v.rows;
        }
        return HostValue.matrix(height, width, d);
    }

    // ---------------------------------------------------------------------------------------
    // Java methods, called as the engine calls them.

    /**
     * "a.b.Class.method" with arguments, or a chain "a.b.Class.method.method2...": as the engine
     * reads it, the longest prefix that loads as a class, then its static method, then a method of
     * each result in turn; the arguments go to the last. The value returned, or null for void.
     */
    HostValue javaCall(String dotted, HostValue[] args) throws HostError {
        String[] names = dotted.split("\\.");
        Class c = null;
        int k = names.length;
        while (c == null && --k > 0)
            c = javaClass(String.join(".", java.util.Arrays.copyOf(names, k)));
        if (c == null)
            throw HostError.undefined(dotted);
        Object r = null;
        for (int i = k; i < names.length; i++) {
            HostValue[] a = i == names.length - 1 ? args : new HostValue[0];
            Method m = javaMethod(c, names[i], a, i == k);
            try {
                r = m.invoke(r, javaArguments(m, a));
            } catch (java.lang.reflect.InvocationTargetException e) {
                throw new HostError("Java exception occurred: \n" + e.getTargetException());
            } catch (IllegalAccessException e) {
                throw new HostError("Java exception occurred: \n" + e);
            }
            if (i < names.length - 1 && r == null)
                throw new HostError("Java method '" + names[i] + "' returned nothing to call '"
                                    + names[i + 1] + "' on.");
            if (r != null)
                c = r.getClass();
        }
        return r == null ? null : HostValue.fromJava(r);
    }

    /** Calls a Java static method on the event thread, for the commands that open tools. */
    private void javaLater(String className, String method, HostValue[] args) throws HostError {
        final Method m = javaMethod(className, method, args);
        final Object[] a = javaArguments(m, args);
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    m.invoke(null, a);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static Method javaMethod(String className, String name, HostValue[] args)
        throws HostError {
        Class c = javaClass(className);
        if (c == null)
            throw HostError.undefined(className + "." + name);
        return javaMethod(c, name, args, true);
    }

    /** The class of that name, or null when none loads. */
    private static Class javaClass(String className) {
        try {
            return Class.forName(className, false, HostInterpreter.class.getClassLoader());
        } catch (Throwable e) {
            return null;
        }
    }

    /** A public method of c that takes the arguments: a static one, else one of an object of c. */
    private static Method javaMethod(Class c, String name, HostValue[] args, boolean statics)
        throws HostError {
        Method[] ms = c.getMethods();
        for (int i = 0; i < ms.length; i++) {
            if (ms[i].getName().equals(name) && (!statics || Modifier.isStatic(ms[i].getModifiers()))
                && ms[i].getParameterTypes().length == args.length
                && convertible(ms[i].getParameterTypes(), args))
                return ms[i];
        }
        throw new HostError("No method '" + name + "' with matching signature found for class '"
                            + c.getName() + "'.");
    }

    private static boolean convertible(Class[] types, HostValue[] args) {
        for (int i = 0; i < types.length; i++) {
            Class t = types[i];
            HostValue a = args[i];
            boolean num = a.type == HostValue.DOUBLE && a.numel() == 1;
            if (t == String.class ? !a.isChar()
                : (t == int.class || t == double.class || t == boolean.class || t == long.class
                   || t == float.class || t == Integer.class || t == Double.class) ? !num
                : t == double[].class ? a.type != HostValue.DOUBLE
                : !t.isInstance(a.toJava()))
                return false;
        }
        return true;
    }

    private static Object[] javaArguments(Method m, HostValue[] args) {
        Class[] types = m.getParameterTypes();
        Object[] a = new Object[args.length];
        for (int i = 0; i < a.length; i++) {
            Class t = types[i];
            if (t == int.class || t == Integer.class)
                a[i] = new Integer((int) args[i].re[0]);
            else if (t == long.class)
                a[i] = new Long((long) args[i].re[0]);
            else if (t == float.class)
                a[i] = new Float((float) args[i].re[0]);
            else if (t == boolean.class)
                a[i] = Boolean.valueOf(args[i].re[0] != 0);
            else if (t == double.class || t == Double.class)
                a[i] = new Double(args[i].re[0]);
            else
                a[i] = args[i].toJava();
        }
        return a;
    }

    // ---------------------------------------------------------------------------------------
    // Files, directories and the path.

    /** Files named name (or name.m) in the current directory, then on the path. */
    /** Answers a switch's value; a second argument sets it first. */
    private HostValue setting(String key, HostValue[] a) throws HostError {
        if (a.length > 1)
            fSettings.put(key.toLowerCase(), new Double(a[1].scalarValue()));
        Double v = (Double) fSettings.get(key.toLowerCase());
        return HostValue.scalar(v == null ? 0 : v.doubleValue());
    }

    private List findFiles(String name, boolean all) {
        List found = new ArrayList();
        File direct = new File(name);
        if (direct.isAbsolute()) {
            if (direct.isFile())
                found.add(direct.getPath());
            else if (new File(name + ".m").isFile())
                found.add(name + ".m");
            return found;
        }
        List dirs = new ArrayList();
        dirs.add(fCwd);
        dirs.addAll(fPath);
        for (int i = 0; i < dirs.size() && (all || found.isEmpty()); i++) {
            String[] names = name.indexOf('.') >= 0 ? new String[] {name} : new String[] {name + ".m", name};
            for (int k = 0; k < names.length; k++) {
                File f = new File((String) dirs.get(i), names[k]);
                if (f.isFile() && !found.contains(f.getPath())) {
                    found.add(f.getPath());
                    break;
                }
            }
        }
        return found;
    }

    private File directory(String d) {
        if (d.equals("~"))
            return new File(System.getProperty("user.home"));
        File f = new File(d);
        if (!f.isAbsolute())
            f = new File(fCwd, d);
        try {
            return f.getCanonicalFile();
        } catch (java.io.IOException e) {
            return f.getAbsoluteFile();
        }
    }

    private String pathString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < fPath.size(); i++) {
            if (i > 0)
                sb.append(SEP);
            sb.append(fPath.get(i));
        }
        return sb.toString();
    }

    private void setPath(List dirs) {
        fPath.clear();
        for (int i = 0; i < dirs.size(); i++)
            if (!fPath.contains(dirs.get(i)))
                fPath.add(dirs.get(i));
        fEngine.fire(Matlab.PATH_FAMILY, Matlab.PATH_CHANGE, new Object[] {"string", pathString()});
    }

    private static List pathList(String p) {
        List l = new ArrayList();
        String[] parts = p.split(Pattern.quote(SEP));
        for (int i = 0; i < parts.length; i++)
            if (parts[i].trim().length() > 0)
                l.add(parts[i].trim());
        return l;
    }

    private static void genpath(File dir, StringBuffer sb) {
        if (sb.length() > 0)
            sb.append(SEP);
        sb.append(dir.getPath());
        File[] subs = dir.listFiles();
        if (subs == null)
            return;
        java.util.Arrays.sort(subs);
        for (int i = 0; i < subs.length; i++) {
            String n = subs[i].getName();
            if (subs[i].isDirectory() && !n.equals("private") && !n.startsWith("@")
                && !n.startsWith("."))
                genpath(subs[i], sb);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Breakpoints.

    private String breakpointFile(String f) throws HostError {
        List files = findFiles(f, false);
        if (files.isEmpty())
            throw new HostError("Cannot find function " + f + ".");
        return (String) files.get(0);
    }

    private static MWMessage[] breakpointMessages(String file, List lines) {
        MWMessage[] m = new MWMessage[lines.size()];
        for (int i = 0; i < m.length; i++) {
            m[i] = new MWMessage(Matlab.INTEREST_REPLY);
            m[i].addData("string", file);
            m[i].addInteger("lineno", ((Integer) lines.get(i)).intValue());
        }
        return m;
    }

    private void breakpointEvent(int event, String file, List lines) {
        fEngine.fire(Matlab.DEBUG_FAMILY, event,
                     new Object[] {"result", breakpointMessages(file, lines)});
    }

    private String breakpointStatus(String file) {
        TreeSet lines = (TreeSet) fBreakpoints.get(file);
        if (lines == null || lines.isEmpty())
            return "";
        String name = new File(file).getName();
        if (name.endsWith(".m"))
            name = name.substring(0, name.length() - 2);
        StringBuffer sb = new StringBuffer(lines.size() == 1 ? "Breakpoint for " + name + " is on line "
                                           : "Breakpoints for " + name + " are on lines ");
        for (Iterator it = lines.iterator(); it.hasNext();) {
            sb.append(it.next());
            sb.append(it.hasNext() ? ", " : ".\n");
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------------------------------
    // Tab completion.

    /** The most completions a Tab offers; 0 turns Tab completion off. */
    int maxTabCompletions() {
        return ((Double) fSettings.get("system_dependent tabcompletion")).intValue();
    }

    String completion(String text) {
        fLastPrefix = lastWord(text);
        List c = candidates(fLastPrefix);
        if (c.isEmpty())
            return "";
        String common = (String) c.get(0);
        for (int i = 1; i < c.size(); i++) {
            String s = (String) c.get(i);
            int k = 0;
            while (k < common.length() && k < s.length() && common.charAt(k) == s.charAt(k))
                k++;
            common = common.substring(0, k);
        }
        return common.substring(fLastPrefix.length());
    }

    String completionList() {
        List c = candidates(fLastPrefix);
        StringBuffer sb = new StringBuffer();
        int width = 0;
        for (int i = 0; i < c.size(); i++)
            width = Math.max(width, ((String) c.get(i)).length() + 2);
        int perLine = Math.max(1, (fEngine.windowColumns() - 2) / Math.max(width, 1));
        for (int i = 0; i < c.size(); i++) {
            String s = (String) c.get(i);
            sb.append(s);
            if ((i + 1) % perLine == 0 || i + 1 == c.size())
                sb.append('\n');
            else
                for (int k = s.length(); k < width; k++)
                    sb.append(' ');
        }
        return c.isEmpty() ? "" : "\n" + sb.toString() + "\n";
    }

    private static String lastWord(String text) {
        if (text == null)
            return "";
        int i = text.length();
        while (i > 0 && (Character.isLetterOrDigit(text.charAt(i - 1)) || text.charAt(i - 1) == '_'))
            i--;
        return text.substring(i);
    }

    private List candidates(String prefix) {
        TreeSet s = new TreeSet();
        if (prefix.length() == 0)
            return new ArrayList();
        for (Iterator it = fWorkspace.keySet().iterator(); it.hasNext();) {
            String n = (String) it.next();
            if (n.startsWith(prefix))
                s.add(n);
        }
        for (Iterator it = fCommands.keySet().iterator(); it.hasNext();) {
            String n = (String) it.next();
            if (n.startsWith(prefix))
                s.add(n);
        }
        return new ArrayList(s);
    }

    // ---------------------------------------------------------------------------------------
    // The command table.

    private static String arg(HostValue[] args, int i) throws HostError {
        return args.length > i ? args[i].text() : null;
    }

    private void clearVariables(HostValue[] args) throws HostError {
        if (args.length == 0 || arg(args, 0).equals("variables") || arg(args, 0).equals("all")
            || arg(args, 0).equals("-all")) {
            fWorkspace.clear();
            fEngine.fire(Matlab.WORKSPACE_FAMILY, Matlab.WS_CLEAR, workspaceData());
            return;
        }
        boolean removed = false;
        for (int i = 0; i < args.length; i++) {
            String n = args[i].text();
            // These words clear nothing in this stub and are skipped. The engine's clear
            // functions, clear global, clear classes, clear import and clear java each clear that
            // kind of item, and its clear all clears more than the workspace emptied here.
            if (n.equals("functions") || n.equals("global") || n.equals("classes")
                || n.equals("import") || n.equals("java"))
                continue;
            if (n.indexOf('*') >= 0) {
                Pattern p = Pattern.compile(n.replace("*", ".*"));
                for (Iterator it = fWorkspace.keySet().iterator(); it.hasNext();)
                    if (p.matcher((String) it.next()).matches()) {
                        it.remove();
                        removed = true;
                    }
            } else if (fWorkspace.remove(n) != null) {
                removed = true;
            }
        }
        if (removed)
            fEngine.fire(Matlab.WORKSPACE_FAMILY, Matlab.WS_DELETE, workspaceData());
    }

    private String whos() {
        if (fWorkspace.isEmpty())
            return "";
        int nw = 4, sw = 4, bw = 5;
        for (Iterator it = fWorkspace.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            HostValue v = (HostValue) e.getValue();
            nw = Math.max(nw, ((String) e.getKey()).length());
            sw = Math.max(sw, v.sizeText().length());
            bw = Math.max(bw, Integer.toString(v.bytes()).length());
        }
        nw += 6;
        sw += 6;
        StringBuffer sb = new StringBuffer();
        sb.append("  ").append(pad("Name", nw)).append(pad("Size", sw)).append(padLeft("Bytes", bw))
          .append("  Class\n\n");
        int elements = 0, bytes = 0;
        for (Iterator it = fWorkspace.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            HostValue v = (HostValue) e.getValue();
            sb.append("  ").append(pad((String) e.getKey(), nw)).append(pad(v.sizeText(), sw))
              .append(padLeft(Integer.toString(v.bytes()), bw)).append("  ")
              .append(v.type == HostValue.JAVA ? v.className() + " object" : v.className() + " array")
              .append('\n');
            elements += v.numel();
            bytes += v.bytes();
        }
        sb.append("\nGrand total is ").append(elements).append(elements == 1 ? " element" : " elements")
          .append(" using ").append(bytes).append(bytes == 1 ? " byte\n\n" : " bytes\n\n");
        return sb.toString();
    }

    private static String pad(String s, int w) {
        StringBuffer sb = new StringBuffer(s);
        while (sb.length() < w)
            sb.append(' ');
        return sb.toString();
    }

    private static String padLeft(String s, int w) {
        StringBuffer sb = new StringBuffer();
        for (int i = s.length(); i < w; i++)
            sb.append(' ');
        return sb.append(s).toString();
    }

    /** Shows a client of the desktop by its title (read as the desktop reads it). */
    private void showClient(String key, String fallbackClass, String fallbackMethod)
        throws HostError {
        Object desktop = null;
        try {
            Class c = Class.forName("com.mathworks.ide.desktop.MLDesktop");
            desktop = c.getMethod("getMLDesktop").invoke(null);
        } catch (Throwable e) {
            desktop = null;
        }
        if (desktop == null) {
            if (fallbackClass == null)
                throw new HostError("The desktop is not running.");
            javaLater(fallbackClass, fallbackMethod, new HostValue[0]);
            return;
        }
        final Object d = desktop;
        final String title = ResourceBundle
            .getBundle("com.mathworks.ide.desktop.resources.RES_Desktop").getString(key);
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    d.getClass().getMethod("showClient", String.class).invoke(d, title);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** A command that calls a tool's Java entry point on the event thread. */
    private Command tool(final String className, final String method) {
        return new Command() {
            public HostValue call(HostValue[] args, int nargout, StringBuffer out) throws HostError {
                javaLater(className, method, new HostValue[0]);
                return null;
            }
        };
    }

    private Command client(final String key, final String fallbackClass, final String fallbackMethod) {
        return new Command() {
            public HostValue call(HostValue[] args, int nargout, StringBuffer out) throws HostError {
                showClient(key, fallbackClass, fallbackMethod);
                return null;
            }
        };
    }

    private void addCommands() {
        addCommand("disp", (a, n, out) -> {
            if (a.length != 1)
                throw HostError.in("disp", "Incorrect number of inputs.");
            out.append(a[0].dispText());
            return null;
        });
        addCommand("who", (a, n, out) -> {
            if (fWorkspace.isEmpty())
                return null;
            StringBuffer sb = new StringBuffer("\nYour variables are:\n\n");
            int col = 0;
            for (Iterator it = fWorkspace.keySet().iterator(); it.hasNext();) {
                String name = (String) it.next();
                if (col + name.length() > fEngine.windowColumns() - 4 && col > 0) {
                    sb.append('\n');
                    col = 0;
                }
                sb.append(pad(name, name.length() + 4));
                col += name.length() + 4;
            }
            out.append(sb).append("\n\n");
            return null;
        });
        addCommand("whos", (a, n, out) -> {
            // whos -file always fails in this stub with "Unable to read file", whereas the engine
            // lists the variables stored in the named MAT-file.
            if (a.length > 0 && arg(a, 0).equals("-file"))
                throw HostError.in("whos", "Unable to read file " + arg(a, 1) + ".");
            out.append(whos());
            return null;
        });
        addCommand("clear", (a, n, out) -> {
            clearVariables(a);
            return null;
        });
        addCommand("clc", (a, n, out) -> {
            fEngine.commandWindowAction(Matlab.GEN_CMD_CLC);
            return null;
        });
        addCommand("home", (a, n, out) -> {
            fEngine.commandWindowAction(Matlab.GEN_CMD_HOME);
            return null;
        });
        addCommand("pwd", (a, n, out) -> HostValue.string(fCwd));
        addCommand("cd", (a, n, out) -> {
            if (a.length == 0) {
                if (n == 0) {
                    out.append("\n").append(fCwd).append("\n\n");
                    return null;
                }
                return HostValue.string(fCwd);
            }
            File d = directory(a[0].text());
            if (!d.isDirectory())
                throw HostError.in("cd", "Cannot CD to " + a[0].text()
                                   + " (Name is nonexistent or not a directory).");
            String old = fCwd;
            fCwd = d.getPath();
            if (!old.equals(fCwd))
                fEngine.fire(Matlab.PATH_FAMILY, Matlab.PATH_CWD_CHANGE, new Object[] {"string", fCwd});
            return n > 0 ? HostValue.string(old) : null;
        });
        Command path = (a, n, out) -> {
            if (a.length == 0) {
                if (n > 0)
                    return HostValue.string(pathString());
                StringBuffer sb = new StringBuffer("\n\t\tPATH\n\n");
                for (int i = 0; i < fPath.size(); i++)
                    sb.append('\t').append(fPath.get(i)).append('\n');
                out.append(sb).append('\n');
                return null;
            }
            List l = pathList(a[0].text());
            if (a.length > 1)
                l.addAll(pathList(a[1].text()));
            setPath(l);
            return null;
        };
        addCommand("path", path);
        addCommand("matlabpath", path);
        addCommand("addpath", (a, n, out) -> {
            boolean end = false;
            List dirs = new ArrayList();
            for (int i = 0; i < a.length; i++) {
                if (a[i].isChar() && (a[i].str.equals("-end") || a[i].str.equals("-END")))
                    end = true;
                else if (a[i].isChar() && (a[i].str.equals("-begin") || a[i].str.equals("-BEGIN")))
                    end = false;
                else if (a[i].isDouble())
                    end = a[i].numel() > 0 && a[i].re[0] == 1;
                else {
                    List l = pathList(a[i].text());
                    for (int k = 0; k < l.size(); k++) {
                        File d = directory((String) l.get(k));
                        if (d.isDirectory())
                            dirs.add(d.getPath());
                        else
                            out.append("Warning: Name is nonexistent or not a directory: ")
                               .append((String) l.get(k)).append(".\n");
                    }
                }
            }
            List p = new ArrayList(fPath);
            p.removeAll(dirs);
            if (end)
                p.addAll(dirs);
            else
                p.addAll(0, dirs);
            String old = pathString();
            setPath(p);
            return n > 0 ? HostValue.string(old) : null;
        });
        addCommand("rmpath", (a, n, out) -> {
            List p = new ArrayList(fPath);
            for (int i = 0; i < a.length; i++) {
                List l = pathList(a[i].text());
                for (int k = 0; k < l.size(); k++) {
                    String d = (String) l.get(k);
                    if (!p.remove(d) && !p.remove(directory(d).getPath()))
                        out.append("Warning: ").append(d).append(" not found in path.\n");
                }
            }
            String old = pathString();
            setPath(p);
            return n > 0 ? HostValue.string(old) : null;
        });
        addCommand("genpath", (a, n, out) -> {
            StringBuffer sb = new StringBuffer();
            File d = directory(arg(a, 0) == null ? fCwd : arg(a, 0));
            if (d.isDirectory())
                genpath(d, sb);
            return HostValue.string(sb.toString());
        });
        addCommand("path2rc", (a, n, out) -> {
            // Saves the path as a pathdef.m function: 0 saved, 1 the file cannot be written.
            File f = arg(a, 0) != null ? directory(arg(a, 0))
                : new File(new File(new File(fRoot != null ? fRoot : fCwd, "toolbox"), "local"), "pathdef.m");
            StringBuffer sb = new StringBuffer("function p = pathdef\n%PATHDEF Search path defaults.\n\np = [...\n");
            for (int i = 0; i < fPath.size(); i++)
                sb.append("'").append(((String) fPath.get(i)).replace("'", "''")).append(SEP).append("', ...\n");
            sb.append("];\n");
            try {
                java.io.Writer w = new java.io.FileWriter(f);
                w.write(sb.toString());
                w.close();
            } catch (java.io.IOException e) {
                return HostValue.scalar(1);
            }
            return HostValue.scalar(0);
        });
        // rehash does nothing in this stub, while the engine's rehash refreshes its cached view of
        // the files on the path. Here findFiles checks the disk on every lookup, so there is
        // nothing to refresh.
        addCommand("rehash", (a, n, out) -> null);
        // A file or folder changed on disk (the editor's save sends this): the engine tells the
        // current-directory browser, which refreshes when it shows that folder.
        addCommand("fschange", (a, n, out) -> {
            if (a.length == 1 && a[0].isChar()) {
                java.io.File f = new java.io.File(a[0].str);
                String dir = f.isDirectory() ? f.getPath() : f.getParent();
                javaLater("com.mathworks.ide.browsers.FileBrowser", "refresh",
                          new HostValue[] {HostValue.string(dir)});
            }
            return null;
        });
        addCommand("system_dependent", (a, n, out) -> {
            if (a.length > 0 && a[0].isChar() && a[0].str.equalsIgnoreCase("RegisterPathInterest"))
                return null;
            if (a.length == 2 && a[0].isDouble() && a[0].numel() == 1 && a[0].re[0] == 45) {
                HostValue v = a[1];
                if (v.type == HostValue.JAVA && v.object instanceof MLArrayRef) {
                    v = fEngine.refValue((MLArrayRef) v.object);
                    if (v == null)
                        throw HostError.in("system_dependent", "Invalid array reference.");
                }
                return HostValue.java(fEngine.newRef(v));
            }
            if (a.length > 0 && a[0].isChar())
                return setting("system_dependent " + a[0].str, a);
            throw HostError.in("system_dependent", "Unknown option.");
        });
        addCommand("feature", (a, n, out) -> {
            if (a.length == 0 || !a[0].isChar())
                throw HostError.in("feature", "Not enough input arguments.");
            return setting("feature " + a[0].str, a);
        });
        addCommand("exist", (a, n, out) -> {
            String name = arg(a, 0);
            if (name == null)
                throw HostError.in("exist", "Not enough input arguments.");
            String kind = arg(a, 1);
            if ((kind == null || kind.equals("var")) && fWorkspace.containsKey(name))
                return HostValue.scalar(1);
            if ((kind == null || kind.equals("file")) && !findFiles(name, false).isEmpty())
                return HostValue.scalar(2);
            // Every command of the table counts as built-in (5) here, though in the engine several
            // of these names, such as edit, are M-files for which exist gives 2.
            if ((kind == null || kind.equals("builtin")) && fCommands.containsKey(name))
                return HostValue.scalar(5);
            if ((kind == null || kind.equals("dir") || kind.equals("file"))
                && directory(name).isDirectory())
                return HostValue.scalar(7);
            return HostValue.scalar(0);
        });
        addCommand("which", (a, n, out) -> {
            boolean all = false;
            String name = null;
            for (int i = 0; i < a.length; i++) {
                if (a[i].text().equals("-all"))
                    all = true;
                else
                    name = a[i].text();
            }
            if (name == null)
                throw HostError.in("which", "Not enough input arguments.");
            List found = new ArrayList();
            if (fWorkspace.containsKey(name))
                found.add(n > 0 ? "variable" : name + " is a variable.");
            if ((all || found.isEmpty()) && fCommands.containsKey(name))
                found.add("built-in (" + name + ")");
            if (all || found.isEmpty())
                found.addAll(findFiles(name, all));
            if (n > 0) {
                if (all) {
                    HostValue[] c = new HostValue[found.size()];
                    for (int i = 0; i < c.length; i++)
                        c[i] = HostValue.string((String) found.get(i));
                    return HostValue.cell(c);
                }
                return HostValue.string(found.isEmpty() ? "" : (String) found.get(0));
            }
            if (found.isEmpty())
                out.append("'").append(name).append("' not found.\n");
            for (int i = 0; i < found.size(); i++)
                out.append(found.get(i)).append('\n');
            return null;
        });
        addCommand("lasterr", (a, n, out) -> HostValue.string(fLastError));
        addCommand("warning", (a, n, out) -> {
            if (a.length == 0)
                throw HostError.in("warning", "Not enough input arguments.");
            out.append("Warning: ").append(a[0].text()).append('\n');
            return null;
        });
        addCommand("eval", (a, n, out) -> {
            if (a.length == 0)
                throw HostError.in("eval", "Not enough input arguments.");
            if (n > 0)
                return expression(a[0].text(), n, out);
            // An error ends the statements and is the caller's to print, once.
            List stmts = split(a[0].text());
            for (int i = 0; i < stmts.size(); i++) {
                String[] s = (String[]) stmts.get(i);
                statement(s[0], s[1] == null, out);
            }
            return null;
        });
        addCommand("exit", (a, n, out) -> {
            fEngine.quit();
            return null;
        });
        addCommand("quit", (a, n, out) -> {
            fEngine.quit();
            return null;
        });

        // Breakpoints.
        addCommand("dbstop", (a, n, out) -> {
            String f, line;
            if (a.length >= 2 && arg(a, 0).equals("if")) {
                stopIf(a, true);
                return null;
            }
            if (a.length >= 4 && arg(a, 0).equals("in") && arg(a, 2).equals("at")) {
                f = arg(a, 1);
                line = arg(a, 3);
            } else if (a.length == 2) {
                f = arg(a, 0);
                line = a[1].isChar() ? arg(a, 1) : HostValue.number(a[1].scalarValue());
            } else {
                throw HostError.in("dbstop", "Usage: dbstop in file at line.");
            }
            String file = breakpointFile(f);
            int l;
            try {
                l = Integer.parseInt(line.trim());
            } catch (NumberFormatException e) {
                throw HostError.in("dbstop", "Line number must be a positive integer.");
            }
            TreeSet lines = (TreeSet) fBreakpoints.get(file);
            if (lines == null)
                fBreakpoints.put(file, lines = new TreeSet());
            lines.add(new Integer(l));
            List added = new ArrayList();
            added.add(new Integer(l));
            breakpointEvent(Matlab.DEBUG_BP_ADD, file, added);
            return null;
        });
        addCommand("dbclear", (a, n, out) -> {
            if (a.length == 0 || (a.length == 1 && arg(a, 0).equals("all"))) {
                fBreakpoints.clear();
                fEngine.fire(Matlab.DEBUG_FAMILY, Matlab.DEBUG_BP_CLEAR, null);
                return null;
            }
            String f, line = null;
            if (a.length >= 2 && arg(a, 0).equals("if")) {
                stopIf(a, false);
                return null;
            }
            if (arg(a, 0).equals("all")) {
                f = arg(a, 1);
            } else if (arg(a, 0).equals("in")) {
                f = arg(a, 1);
                if (a.length >= 4 && arg(a, 2).equals("at"))
                    line = arg(a, 3);
            } else {
                f = arg(a, 0);
                if (a.length > 1)
                    line = a[1].isChar() ? arg(a, 1) : HostValue.number(a[1].scalarValue());
            }
            String file = breakpointFile(f);
            TreeSet lines = (TreeSet) fBreakpoints.get(file);
            List removed = new ArrayList();
            if (lines != null) {
                if (line == null) {
                    removed.addAll(lines);
                    lines.clear();
                } else {
                    Integer l = new Integer(Integer.parseInt(line.trim()));
                    if (lines.remove(l))
                        removed.add(l);
                }
            }
            if (!removed.isEmpty())
                breakpointEvent(Matlab.DEBUG_BP_DELETE, file, removed);
            return null;
        });
        addCommand("dbstatus", (a, n, out) -> {
            if (a.length > 0) {
                out.append(breakpointStatus(breakpointFile(arg(a, 0))));
            } else {
                for (Iterator it = fBreakpoints.keySet().iterator(); it.hasNext();)
                    out.append(breakpointStatus((String) it.next()));
                String[] conditions = {"error", "warning", "naninf", "all error"};
                for (int i = 0; i < conditions.length; i++)
                    if ((fStopIf & 1 << i) != 0)
                        out.append("Stop if ").append(conditions[i]).append(".\n");
            }
            return null;
        });
        addCommand("mdbstatus", (a, n, out) -> {
            List files = findFiles(arg(a, 0) == null ? "" : arg(a, 0), false);
            TreeSet lines = files.isEmpty() ? null : (TreeSet) fBreakpoints.get(files.get(0));
            if (lines != null)
                for (Iterator it = lines.iterator(); it.hasNext();)
                    out.append(it.next()).append('\n');
            return null;
        });
        addCommand("dbstack", (a, n, out) -> {
            // innermost first; ">" marks the frame dbup/dbdown chose
            for (int i = fFrames.size() - 1; i >= 0; i--) {
                Frame f = (Frame) fFrames.get(i);
                out.append(fFrames.size() - 1 - i == fUp ? "> In " : "  In ").append(f.file)
                   .append(" at line ").append(f.line).append('\n');
            }
            return null;
        });
        addCommand("dbstep", (a, n, out) -> resume(a.length == 0 ? STEP : arg(a, 0).equals("in") ? STEP_IN
                                                   : arg(a, 0).equals("out") ? STEP_OUT : STEP, false));
        addCommand("dbcont", (a, n, out) -> resume(CONT, false));
        addCommand("dbquit", (a, n, out) -> resume(CONT, true));
        addCommand("dbup", (a, n, out) -> moveFrame(1));
        addCommand("dbdown", (a, n, out) -> moveFrame(-1));
        // The prompts that wait for the user: input reads a typed line, pause a key.
        addCommand("input", (a, n, out) -> {
            while (true) {
                out.append(a.length > 0 ? a[0].text() : "");
                String typed = fEngine.input().replaceAll("[\r\n]+$", "");
                if (a.length > 1 && arg(a, 1).equals("s"))
                    return HostValue.string(typed);
                if (typed.trim().length() == 0)
                    return HostValue.empty();
                try {
                    return expression(typed, 1, out);
                } catch (HostError e) {
                    out.append(errorText(e));
                }
            }
        });
        addCommand("pause", (a, n, out) -> {
            if (a.length == 0 || !a[0].isChar())   // pause on/off: always on here
                fEngine.pause(a.length == 0 ? -1 : a[0].scalarValue());
            return null;
        });

        // The array editor.
        addCommand("arrayviewfunc", (a, n, out) -> arrayViewFunction(a));

        // The workspace browser: save and load (a text file of assignments stands in for a
        // MAT-file: numeric and char variables), and its plot commands (no graphics here).
        addCommand("save", (a, n, out) -> {
            String file = a.length > 0 ? arg(a, 0) : "matlab.mat";
            StringBuffer sb = new StringBuffer();
            for (Iterator it = fWorkspace.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                boolean chosen = a.length < 2;
                for (int i = 1; i < a.length && !chosen; i++)
                    chosen = a[i].text().equals(e.getKey());
                HostValue v = (HostValue) e.getValue();
                if (chosen && v.isChar())
                    sb.append(e.getKey()).append(" = '").append(v.str.replace("'", "''")).append("';\n");
                else if (chosen && v.isDouble()) {
                    sb.append(e.getKey()).append(" = [");
                    for (int r = 0; r < v.rows; r++)
                        for (int c = 0; c < v.cols; c++)
                            sb.append(Double.toString(v.at(r, c)))
                              .append(c < v.cols - 1 ? " " : r < v.rows - 1 ? ";" : "");
                    sb.append("];\n");
                }
            }
            try {
                java.nio.file.Files.write(directory(file).toPath(), sb.toString().getBytes("UTF-8"));
            } catch (java.io.IOException e) {
                throw HostError.in("save", "Unable to write file " + file + ".");
            }
            return null;
        });
        addCommand("load", (a, n, out) -> {
            String file = a.length > 0 ? arg(a, 0) : "matlab.mat";
            try {
                evalText(new String(java.nio.file.Files.readAllBytes(directory(file).toPath()), "UTF-8"), out);
            } catch (java.io.IOException e) {
                throw HostError.in("load", "Unable to read file " + file + ".");
            }
            return null;
        });
        String[] plots = {"plot", "polar", "loglog", "semilogx", "semilogy", "mesh", "surf", "area", "bar",
                          "barh", "bar3", "bar3h", "comet", "feather", "hist", "pie", "ribbon", "stem",
                          "stairs", "contour", "contourf", "contour3", "pcolor"};
        for (int i = 0; i < plots.length; i++) {
            final String name = plots[i];
            addCommand(name, (a, n, out) -> {
                throw HostError.in(name, "No graphics are available here.");
            });
        }

        // The commands that open the program's own tools.
        addCommand("edit", (a, n, out) -> {
            if (a.length == 0) {
                javaLater("com.mathworks.ide.editor.EditorApplication", "newDocument", new HostValue[0]);
                return null;
            }
            for (int i = 0; i < a.length; i++) {
                String f = a[i].text();
                List files = findFiles(f, false);
                String file = !files.isEmpty() ? (String) files.get(0)
                    : new File(directory(f).getPath() + (f.indexOf('.') < 0 ? ".m" : "")).getPath();
                javaLater("com.mathworks.ide.editor.EditorApplication", "openDocument",
                          new HostValue[] {HostValue.string(file)});
            }
            return null;
        });
        addCommand("uiopen", (a, n, out) -> {
            // Opens a file by its type: MAT-files would load (no MAT reader here), others edit.
            String f = arg(a, 0);
            if (f == null)
                throw HostError.in("uiopen", "Not enough input arguments.");
            if (f.toLowerCase().endsWith(".mat"))
                throw HostError.in("uiopen", "Cannot read MAT-file " + f + ".");
            return ((Command) fCommands.get("edit")).call(new HostValue[] {HostValue.string(f)}, 0, out);
        });
        addCommand("openvar", (a, n, out) -> {
            String name = arg(a, 0);
            if (name == null)
                throw HostError.in("openvar", "Not enough input arguments.");
            if (!fWorkspace.containsKey(name))
                throw HostError.undefined(name);
            javaLater("com.mathworks.ide.arrayeditor.ArrayEditor", "invoke",
                      new HostValue[] {HostValue.string(name)});
            return null;
        });
        addCommand("pathtool", tool("com.mathworks.ide.browsers.PathBrowser", "getPathBrowser"));
        addCommand("editpath", tool("com.mathworks.ide.browsers.PathBrowser", "getPathBrowser"));
        addCommand("filebrowser", tool("com.mathworks.ide.browsers.FileBrowser", "invoke"));
        addCommand("workspace", client("Workspace", "com.mathworks.ide.workspace.WorkspaceBrowser",
                                       "getWorkspaceBrowser"));
        addCommand("commandhistory", client("CommandHistory", null, null));
        addCommand("commandwindow", client("CommandWindow", null, null));
        addCommand("launchpad", client("LaunchPad", null, null));
        addCommand("helpbrowser", tool("com.mathworks.ide.help.HelpBrowser", "invoke"));
        addCommand("helpdesk", tool("com.mathworks.ide.help.HelpBrowser", "invoke"));
        addCommand("helpwin", tool("com.mathworks.ide.help.HelpBrowser", "invoke"));
        // "doc" alone is the menu's full product help: the browser on its start page; so is a
        // product's help ("doc product/"). "doc topic" shows the topic's reference page.
        addCommand("doc", (a, n, out) -> {
            String topic = arg(a, 0);
            if (topic == null || topic.endsWith("/")) {
                javaLater("com.mathworks.ide.help.HelpBrowser", "createHelpBrowser", new HostValue[0]);
                return null;
            }
            return referencePages(topic, a.length > 1 && arg(a, 1).equals("-nodisplay"));
        });
        // The Help menu's Demos: the help browser on its Demos tab.
        addCommand("demo", (a, n, out) -> {
            java.awt.EventQueue.invokeLater(() -> com.mathworks.ide.help.HelpBrowser.getHelpBrowser().showDemos());
            return null;
        });
        // demowin(callback, product, name, description): a demo's description (HTML) in the help
        // browser.
        addCommand("demowin", (a, n, out) -> {
            if (a.length < 4)
                throw HostError.in("demowin", "Not enough input arguments.");
            final String description = arg(a, 3);
            java.awt.EventQueue.invokeLater(
                () -> com.mathworks.ide.help.HelpBrowser.getHelpBrowser().setHtmlText(description));
            return null;
        });
        // open(name): an M-file opens as edit opens it; other files have no opener here.
        addCommand("open", (a, n, out) -> {
            String name = arg(a, 0);
            if (name == null)
                throw HostError.in("open", "Not enough input arguments.");
            List files = findFiles(name, false);
            if (name.endsWith(".m") || (!files.isEmpty() && ((String) files.get(0)).endsWith(".m")))
                return ((Command) fCommands.get("edit")).call(new HostValue[] {HostValue.string(name)}, 0, out);
            throw HostError.in("open", files.isEmpty() ? "File '" + name + "' not found."
                               : "No opener for files of this type: " + name + ".");
        });
        addCommand("ver", (a, n, out) -> {
            // The installed products: each folder on the path with a Contents.m whose first two
            // lines are "% Name" and "% Version v (Release) date". Handed to Java as a cell
            // holding the list of records {Name, Version, Release, Date}.
            List products = new ArrayList();
            for (int i = 0; i < fPath.size(); i++) {
                String[] lines = {null, null};
                try (java.io.BufferedReader r = new java.io.BufferedReader(
                         new java.io.FileReader(new File((String) fPath.get(i), "Contents.m")))) {
                    lines[0] = r.readLine();
                    lines[1] = r.readLine();
                } catch (java.io.IOException e) {
                    continue;
                }
                Matcher m = Pattern.compile("%\\s*Version\\s+(\\S+)\\s+(\\(.*\\))?\\s*(.*)")
                    .matcher(lines[1] == null ? "" : lines[1].trim());
                if (lines[0] == null || !m.matches())
                    continue;
                String[] p = {lines[0].replaceFirst("^%\\s*", "").trim(), m.group(1),
                              m.group(2) == null ? "" : m.group(2), m.group(3).trim()};
                if (n == 0)
                    out.append(p[0]).append("  Version ").append(p[1]).append(' ').append(p[2])
                       .append('\n');
                HostValue[] c = new HostValue[4];
                for (int k = 0; k < 4; k++)
                    c[k] = HostValue.string(p[k]);
                products.add(HostValue.cell(c));
            }
            return n == 0 ? null
                : HostValue.cell(new HostValue[] {HostValue.cell((HostValue[]) products.toArray(new HostValue[0]))});
        });
        // Converts old-style demo lists to demo documents; this engine has none, so it hands
        // back an empty value.
        addCommand("convertdemostodom", (a, n, out) -> HostValue.empty());
        addCommand("preferences", tool("com.mathworks.ide.prefs.PrefsDialog", "showPrefsDialog"));
        addCommand("guide", (a, n, out) -> {
            if (a.length == 0) {
                javaLater("com.mathworks.ide.layout.LayoutEditor", "newLayoutEditor", new HostValue[0]);
            } else {
                String f = a[0].text();
                List files = findFiles(f.indexOf('.') < 0 ? f + ".fig" : f, false);
                if (files.isEmpty())
                    throw HostError.in("guide", "File " + f + " not found.");
                // A figure file opens as a figure; another layout takes its type from its extension.
                String file = (String) files.get(0);
                javaLater("com.mathworks.ide.layout.LayoutEditor", "openLayoutEditor",
                          new HostValue[] {file.endsWith(".fig") ? HostValue.string(file)
                                           : HostValue.java(new File(file))});
            }
            return null;
        });

        // Source control: the Editor's File > Source Control items open the program's own
        // dialogs; what they send answers that no source-control system is set up here.
        addCommand("checkinwin", (a, n, out) -> {
            final String file = sourceControlFile("checkinwin", a);
            final boolean reload = a.length > 1 && a[1].scalarValue() != 0;
            java.awt.EventQueue.invokeLater(() -> new com.mathworks.verctrl.CheckInDlg(file, reload));
            return null;
        });
        addCommand("checkoutwin", (a, n, out) -> {
            final String file = sourceControlFile("checkoutwin", a);
            final boolean reload = a.length > 1 && a[1].scalarValue() != 0;
            java.awt.EventQueue.invokeLater(() -> new com.mathworks.verctrl.CheckOutDlg(file, reload));
            return null;
        });
        String[] scc = {"checkin", "checkout", "undocheckout"};
        for (int i = 0; i < scc.length; i++) {
            final String name = scc[i];
            addCommand(name, (a, n, out) -> {
                throw HostError.in(name, "No source control system is set up.");
            });
        }

        addCommand("profile", (a, n, out) -> {
            if (a.length == 1 && arg(a, 0).equals("viewer")) {
                javaLater("com.mathworks.ide.profiler.Profiler", "stop", new HostValue[0]);
                javaLater("com.mathworks.ide.profiler.Profiler", "invoke", new HostValue[0]);
                return null;
            }
            // Switching profiling tells the profiler window, as the engine does.
            String[] verbs = {"on", "start", "off", "stop", "clear", "clear"};
            for (int i = 0; i < verbs.length; i += 2)
                if (a.length == 1 && arg(a, 0).equals(verbs[i])) {
                    javaLater("com.mathworks.ide.profiler.Profiler", verbs[i + 1], new HostValue[0]);
                    return null;
                }
            throw HostError.in("profile", "Nothing runs here that could be profiled.");
        });
        addCommand("codepad", (a, n, out) -> {
            // Opens the codepad; its other requests (savehtml, multiplot) need figures and HTML
            // output that this engine does not make.
            if (a.length == 0) {
                javaLater("com.mathworks.ide.codepad.Codepad", "invoke", new HostValue[0]);
                return null;
            }
            throw HostError.in("codepad", "Unknown request " + arg(a, 0) + ".");
        });
    }

    /** The file a source-control window is opened on. */
    private String sourceControlFile(String fn, HostValue[] a) throws HostError {
        if (a.length == 0)
            throw HostError.in(fn, "Not enough input arguments.");
        List files = findFiles(a[0].text(), false);
        return files.isEmpty() ? directory(a[0].text()).getPath() : (String) files.get(0);
    }

    /**
     * The topic's reference pages in the documentation folder (<doc>/<product>/ref/topic.html,
     * products also under <doc>/toolbox). With list, they are answered as the help search reads
     * them (each path without .html, ended by ';'); else the first is shown in the help browser.
     */
    private HostValue referencePages(String topic, boolean list) throws HostError {
        String doc = com.mathworks.ide.help.HelpPrefs.getDocRoot();
        StringBuffer sb = new StringBuffer();
        String first = null;
        File[][] products = {new File(doc).listFiles(), new File(doc, "toolbox").listFiles()};
        for (int k = 0; k < products.length; k++) {
            if (products[k] == null)
                continue;
            java.util.Arrays.sort(products[k]);
            for (int i = 0; i < products[k].length; i++) {
                File page = new File(new File(products[k][i], "ref"), topic + ".html");
                if (!page.isFile())
                    continue;
                first = first == null ? page.getPath() : first;
                sb.append(page.getPath(), 0, page.getPath().length() - 5).append(';');
            }
        }
        if (list)
            return HostValue.string(sb.toString());
        if (first == null)
            throw HostError.in("doc", "No documentation page is found for " + topic + ".");
        final String page = first;
        java.awt.EventQueue.invokeLater(
            () -> com.mathworks.ide.help.HelpBrowser.getHelpBrowser().setCurrentLocation(page));
        return null;
    }

    /** arrayviewfunc('getdata'|'setdata'|'setvarwidth'|'setvarheight', ref, ...). */
    private HostValue arrayViewFunction(HostValue[] a) throws HostError {
        String what = arg(a, 0);
        if (what == null || a.length < 2 || a[1].type != HostValue.JAVA
            || !(a[1].object instanceof MLArrayRef))
            throw HostError.in("arrayviewfunc", "Invalid arguments.");
        HostValue v = fEngine.refValue((MLArrayRef) a[1].object);
        if (v == null)
            throw HostError.in("arrayviewfunc", "Invalid array reference.");
        String nl = System.getProperty("line.separator");
        if (what.equals("getdata")) {
            String format = a.length > 2 ? arg(a, 2) : "short";
            StringBuffer sb = new StringBuffer();
            if (v.isChar()) {
                sb.append(v.str).append(nl);
            } else if (v.type == HostValue.CELL) {
                for (int i = 0; i < v.cells.length; i++)
                    sb.append(v.cells[i].isChar() ? v.cells[i].str : v.cells[i].sizeText())
                      .append(' ').append(nl);
            } else if (v.isDouble()) {
                for (int i = 0; i < v.re.length; i++)
                    sb.append(format(v.re[i], format)).append(nl);
            }
            return HostValue.string(sb.toString());
        }
        if (what.equals("setdata")) {
            if (a.length < 4 || a[2].type != HostValue.CELL || a[2].cells.length < 2)
                throw HostError.in("arrayviewfunc", "Invalid arguments.");
            int r = (int) a[2].cells[0].scalarValue() - 1;
            int c = (int) a[2].cells[1].scalarValue() - 1;
            HostValue nv = expression(a[3].text(), 1, new StringBuffer());
            if (v.isChar())
                return HostValue.java(fEngine.newRef(HostValue.string(a[3].text())));
            if (nv == null || !nv.isDouble() || nv.numel() != 1)
                throw HostError.in("arrayviewfunc", "The value must be a number.");
            return HostValue.java(fEngine.newRef(v.with(r, c, nv.re[0])));
        }
        if (what.equals("setvarwidth") || what.equals("setvarheight")) {
            if (!v.isDouble() || a.length < 3)
                throw HostError.in("arrayviewfunc", "Only numeric arrays can be resized.");
            int size = (int) a[2].scalarValue();
            return HostValue.java(fEngine.newRef(what.equals("setvarwidth")
                                                 ? v.resized(v.rows, size) : v.resized(size, v.cols)));
        }
        throw HostError.in("arrayviewfunc", "Unknown request " + what + ".");
    }

    private static String format(double d, String format) {
        if (d == Math.rint(d) && Math.abs(d) < 1e9 && !format.endsWith("E"))
            return HostValue.number(d);
        if (format.equals("long"))
            return String.format("%.15f", d);
        if (format.equals("longE"))
            return String.format("%.15e", d);
        if (format.equals("shortE"))
            return String.format("%.4e", d);
        if (format.equals("shortG") || format.equals("longG"))
            return Double.toString(d);
        return HostValue.number(d);
    }
}
