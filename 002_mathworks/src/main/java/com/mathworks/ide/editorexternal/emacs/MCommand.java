/*
 * Parses one line of text from Emacs and carries out the request it names. The first
 * whitespace-separated token picks the action, and the following tokens are its arguments.
 * Breakpoint, stepping and stop-if requests go to the editor's Debugger. run and display_variable
 * evaluate code in MATLAB. Variable values come back asynchronously through VariableValueHandler,
 * which sends them to Emacs as escaped Lisp strings.
 */
package com.mathworks.ide.editorexternal.emacs;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwt.message.MWLooper;

import java.io.File;
import java.util.StringTokenizer;

public class MCommand
{
    private Emacs emacs;
    
    Debugger fDebugger;
    
    private static Matlab sMatlab;

    /**
     * Built once for the class. When MATLAB is not available, sMatlab stays null, and run and
     * displayVariable then do nothing.
     */
    static
    {
        if (Matlab.isMatlabAvailable()) {
            sMatlab = new Matlab(new MWLooper("Emacs"));
        } else {
            sMatlab = null;
        }
    }

    public MCommand(Emacs app)
    {
        // The editor is taken from the static instance, while the debugger comes from the
        // argument; both are the same object when called from MCommandProcessor.
        emacs = Emacs.getTheEditor();
        fDebugger = app.getTheDebugger();
    }
    
    public void execute(String input) {
        // Tokens are split on whitespace, so each argument, file paths included, is one space-free
        // token.
        StringTokenizer tok = new StringTokenizer(input);
        if (!tok.hasMoreTokens()) {
            return;
        }
        String command = tok.nextToken();

        // Any command starting with q quits, for example q or quit. Commands matching no branch
        // are ignored.
        if (command.startsWith("q")) {
            quit(tok);
        }
        else if (command.equals("request_set_breakpoint")) {
            setBreakpoint(tok);
        }
        else if (command.equals("request_clear_breakpoint")) {
            clearBreakpoint(tok);
        }
        else if (command.equals("request_clear_breakpoints")) {
            fDebugger.clearBreakpoints();
        }
        else if (command.equals("init_breakpoints")) {
            initBreakpoints(tok);
        }
        else if (command.equals("stop_if")) {
            stopIf(tok);
        }
        else if (command.equals("step")) {
            fDebugger.step();
        }
        else if (command.equals("step_in")) {
            fDebugger.stepIn();
        }
        else if (command.equals("step_out")) {
            fDebugger.stepOut();
        }
        else if (command.equals("run")) {
            run(tok);
        }
        else if (command.equals("continue")) {
            fDebugger.cont();
        }
        else if (command.equals("exit_debug")) {
            fDebugger.exit_debug_mode();
        }
        else if (command.equals("reset_file")) {
            resetFile(tok);
        }
        else if (command.equals("display_variable")) {
            displayVariable(tok);
        }
    }
    
    private void quit(StringTokenizer tok) {
        Emacs emacs = Emacs.getTheEditor();
        emacs.quit();
    }
    
    private void setBreakpoint(StringTokenizer tok) {
        String file = tok.hasMoreTokens() ? tok.nextToken() : null;
        if (file == null) {
            System.out.println("Error: breakpoint file path missing.");
            return;
        }
        String lineString = tok.hasMoreTokens() ? tok.nextToken() : null;
        if (lineString == null) {
            System.out.println("Error: breakpoint line number missing.");
            return;
        }
        // A non-numeric line throws NumberFormatException, which is not caught here. For example,
        // request_set_breakpoint /w/f.m 12 ends as dbCommand(9, "/w/f.m", 11).
        Integer line = new Integer(lineString);
        Emacs emacs = Emacs.getTheEditor();
        Debugger debugger = emacs.getTheDebugger();
        debugger.setBreakpoint(file, line.intValue());
    }

    private void initBreakpoints(StringTokenizer tok) {
        String file = tok.hasMoreTokens() ? tok.nextToken() : null;
        if (file == null) {
            System.out.println("Error: breakpoint file path missing.");
            return;
        }
        fDebugger.initBreakpoints(file);
    }

    private void clearBreakpoint(StringTokenizer tok) {
        String file = tok.hasMoreTokens() ? tok.nextToken() : null;
        if (file == null) {
            System.out.println("Error: breakpoint file path missing.");
            return;
        }
        String lineString = tok.hasMoreTokens() ? tok.nextToken() : null;
        if (lineString == null) {
            System.out.println("Error: breakpoint line number missing.");
            return;
        }
        Integer line = new Integer(lineString);
        fDebugger.clearBreakpoint(file, line.intValue());
    }
    
    private void stopIf(StringTokenizer tok) {
        String type = tok.hasMoreTokens() ? tok.nextToken() : null;
        if (type == null) {
            System.out.println("Internal Error: stop condition missing.");
            return;
        }
        if (type.equals("error")) {
            fDebugger.stopIfError();
        }
        else if (type.equals("all_error")) {
            fDebugger.stopIfAllError();
        }
        else if (type.equals("warning")) {
            fDebugger.stopIfWarning();
        }
        else if (type.equals("nan_inf")) {
            fDebugger.stopIfNanInf();
        } else {
            System.out.println("Internal Error: invalid stop condition: " + type + ".");
        }
    }

    private void run(StringTokenizer tok) {
        // Only the single token after run is evaluated, so run foo bar evaluates foo.
        String command = tok.hasMoreTokens() ? tok.nextToken() : null;
        if (command == null) {
            System.out.println("Internal error: command name missing.");
            return;
        }
        if (sMatlab != null) {
            sMatlab.evalConsoleOutput(command);
        }
    }

    private void resetFile(StringTokenizer tok) {
        String file = tok.hasMoreTokens() ? tok.nextToken() : null;
        if (file == null) {
            System.out.println("Error: breakpoint file path missing.");
            return;
        }
        // Forces MATLAB to rebuild its function table entry for the file, so an edited file is
        // read again.
        MatlabPath.forceFcnTableUpdate(new File(file), true);
    }
    
    String fVariable;
    VariableValueHandler fVarValueHandler;
    
    private void displayVariable(StringTokenizer tok) {
        if (!tok.hasMoreTokens())
            return;
        // For variable x, the evaluated text is eval( 'if exist(''x'',''var''), datatipinfo(x),
        // end', ''); the inner quotes are doubled for MATLAB's single-quoted strings.
        fVariable = tok.nextToken();

        // If the variable exists, do a pretty-print in the variable display area, 
        // otherwise don't complain (because the user may move the cursor over variables
        // that are not active variables).
        String consoleOutput = "eval( 'if exist(''" + fVariable + "'',''var''), datatipinfo(" + fVariable + "), end', '');";
       
        // One handler is created lazily and reused for every request.
        if (fVarValueHandler == null) {
            fVarValueHandler = new VariableValueHandler();
        }
        if (sMatlab != null) {
            // eval returns before the result is ready; the value reaches Emacs later through
            // completed.
            sMatlab.eval(consoleOutput, fVarValueHandler);
        }
    }
    
    /**
     * Receives the output of the datatipinfo evaluation and forwards it to Emacs.
     */
    class VariableValueHandler implements CompletionObserver{

       public String escapeString(String str) 
       {
           // Text with no quote or backslash is returned unchanged, with no copy made.
           if (str.indexOf('\\') == -1 && str.indexOf('"') == -1)
               return str;
           
           StringBuffer buf = new StringBuffer(str.length() + 16);
           for (int i = 0; i < str.length(); i++) {
               char c = str.charAt(i);
               switch(c) {
                    case '"':
                        // Each " becomes \" and each \ becomes \\, so a"b reaches Emacs as a\"b
                        // inside the Lisp string.
                        buf.append("\\\"");
                        break;
                    case '\\':
                        buf.append("\\\\");
                        break;
                    default:
                        buf.append(c);
               }
           }
           return buf.toString();
       }
       
       public void completed(int id, Object result) {
           if (result != null) {
               String text =  (String) result;
               // Escaping runs before trimming, but trimming removes only leading and trailing
               // whitespace, so no escape is cut in half.
               text = escapeString(text);
               text = text.trim();
               emacs.sendMessage("(matlab-eei-event-variable-value " + "\"" + text + "\")");
           }
       }
    }
}
