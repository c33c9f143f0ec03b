package com.mathworks.ide.editorexternal.emacs;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlwidgets.mlservices.MLServices;
import com.mathworks.mwt.message.MWLooper;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Class to receive and execute commands given by Emacs.
 * Command parsing is done here.
 *
 */

public class MCommand {
    class VariableValueHandler implements CompletionObserver {

        // escapes backslashes and double quotes for a Lisp string
        public String escapeString(String s) {
            if ( s.indexOf('\\') == -1 && s.indexOf('\"') == - 1)
                return s;
            StringBuffer valueBuffer = new StringBuffer(s.length() + 16);
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                  case ('\"'):
                    valueBuffer.append("\\\"");
                    break;
                  case ('\\'):
                    valueBuffer.append("\\\\");
                    break;
                  default:
                    valueBuffer.append(c);
                    break;
                }
            }
            return valueBuffer.toString();
        }


        public void completed(int status, Object result) {
            if (result != null) {
                
                String resultStr = escapeString((String) result);
                String toSend = resultStr.trim();
                
                // send lisp code to emacs
                toSend = "(matlab-eei-event-variable-value \"" + toSend + "\")";
                
                emacs.sendMessage(toSend);
            }
            
        }
    }

    private Emacs emacs;
    Debugger fDebugger;
    private static Matlab sMatlab;
    VariableValueHandler fVarValueHandler;
    String fVariable;

    
    static {
        if (Matlab.isMatlabAvailable()) { 
            sMatlab = new Matlab(new MWLooper("Emacs"));
        } else {
            sMatlab = null;
        }
    }

    public MCommand(Emacs emacs) {
        this.emacs = Emacs.getTheEditor();
        fDebugger = emacs.getTheDebugger();
    }

    public void execute(String command) {
        StringTokenizer fTokenizer = new StringTokenizer(command);
        String cmd;

        if (!fTokenizer.hasMoreTokens()) {
            System.err.println("Invalid command: \"" + command + "\"");
            return;
        }
      
        cmd = fTokenizer.nextToken();

        if (cmd.startsWith("q")) { // quit!
            quit(fTokenizer);
        } else if (cmd.equals("request_set_breakpoint")) {
            setBreakpoint(fTokenizer); 
        } else if (cmd.equals("request_clear_breakpoint")) {
            clearBreakpoint(fTokenizer);
        } else if (cmd.equals("request_clear_breakpoints")) {
            fDebugger.clearBreakpoints();
        } else if (cmd.equals("init_breakpoints")) {
            initBreakpoints(fTokenizer);
        } else if (cmd.equals("stop_if")) {
            stopIf(fTokenizer);
        } else if (cmd.equals("step")) {
            fDebugger.step();
        } else if (cmd.equals("step_in")) {
            fDebugger.stepIn();
        } else if (cmd.equals("step_out")) {
            fDebugger.stepOut();
        } else if (cmd.equals("continue")) {
            fDebugger.cont();
        } else if (cmd.equals("exit_debug")) {
            fDebugger.exit_debug_mode();
        } else if (cmd.equals("reset_file")) {
            resetFile(fTokenizer);
        } else if (cmd.equals("display_variable")) {
            displayVariable(fTokenizer);
        } else if (cmd.equals("get_stop_conditions")) {
            getStopConditions();
        } else if (cmd.equals("update_debug_mode_status")) {
            updateDebugModeStatus();
        } else if (cmd.equals("update_stack")) {
            updateStack();
        } else if (cmd.equals("bump_stack")) {
            bumpStack(fTokenizer);
        } else if (cmd.equals("eval")) {
            eval(fTokenizer);
        } else if (cmd.equals("run")) {
            // everything after "run " is the Matlab code
            run(command.substring(4));
        }
    }
    
    /**
     * Quit the editor.
     */
    private void quit(StringTokenizer fTokenizer) {
        Emacs.getTheEditor().quit();
    }
    
    /**
     * Set breakpoint(s) at given line number.
     *
     * <p>Format:</p>
     *
     * <p><code>request_set_breakpoint filename line</code></p>
     *
     * <p>Arguments:</p>
     * <ul>
     * <li><code>filename</code> - name of breakpoint file</li>
     * <li><code>line</code> -  non-zero line for breakpoint</li>
     * </ul>
     */

    private void setBreakpoint(StringTokenizer fTokenizer) {
        String fileNameArg;
        String lineNumArg;
        int lineNumInt;

        // get the file name out of the command and make sure it exists
        fileNameArg = fTokenizer.hasMoreTokens() ? fTokenizer.nextToken() : null;

        if(fileNameArg == null) {
            System.out.println("Error: breakpoint file path missing.");
            return;
        }

        // get the line number out of the command and make sure it is an integer
        lineNumArg = fTokenizer.hasMoreTokens() ? fTokenizer.nextToken() : null;

        if(lineNumArg == null) {
            System.out.println("Error: breakpoint line number missing.");
            return;
        }

        lineNumInt = (new Integer(lineNumArg)).intValue();

        Emacs.getTheEditor().getTheDebugger().setBreakpoint(fileNameArg, lineNumInt);
    }

    /**
     * Initializes the breakpoints of an M-file.
     *
     * <p>Format:</p>
     *
     * <pre>
     *   init_breakpoints filename
     * </pre>
     *
     * <p>A file name of <code>nil</code> is ignored.</p>
     */
    private void initBreakpoints(StringTokenizer fTokenizer) {
        String fileNameArg = fTokenizer.hasMoreTokens() ? fTokenizer.nextToken() : null;

        if(fileNameArg == null) {
            System.out.println("Error: breakpoint file path missing.");
            return;
        }
	
        if(!fileNameArg.equals("nil")) {
            fDebugger.initBreakpoints(fileNameArg);
        }	
    }

    /**
     * Clear a breakpoint.
     *
     * <p>Format:</p>
     * 
     * <p><code>request_clear_breakpoint filename line</code></p>
     *
     * <p>Arguments:</p>
     * <ul>
     * <li><code>filename</code> - name of breakpoint file</li>
     * <li><code>line</code> - line with a breakpoint</li>
     * </ul>
     */
   
    
    private void clearBreakpoint(StringTokenizer fTokenizer) {
        String fileNameArg;
        String lineNumArg;
        int lineNumInt;

        // get the file name out of the command and make sure it exists
        fileNameArg = fTokenizer.hasMoreTokens() ? fTokenizer.nextToken() : null;

        if(fileNameArg == null) {
            System.out.println("Error: breakpoint file path missing.");
            return;
        }

        // get the line number out of the command and make sure it is an integer
        lineNumArg = fTokenizer.hasMoreTokens() ? fTokenizer.nextToken() : null;

        if(lineNumArg == null) {
            System.out.println("Error: breakpoint line number missing.");
            return;
        }

        lineNumInt = (new Integer(lineNumArg)).intValue();

        fDebugger.clearBreakpoint(fileNameArg, lineNumInt);
    }
    
    /**
     * Stop on given condition.
     * 
     * <p>Format:</p>
     * 
     * <p><code>stop_if condition</code></p>
     *
     * <p>Arguments:</p>
     * <ul>
     * <li><code>condition</code> - any of
     * <ul>
     * <li><code>error</code></li>
     * <li><code>all_error</code></li>
     * <li><code>warning</code></li>
     * <li><code>nan_inf</code></li>
     * </ul>
     * </li>
     * </ul>
     */

    private void stopIf(StringTokenizer fTokenizer) {
        String condition = fTokenizer.hasMoreTokens() ? fTokenizer.nextToken() : null;

        if(condition == null) {
            System.out.println("Internal Error: stop condition missing.");
            return;
        }

        if(condition.equals("error")) {
            fDebugger.stopIfError();
        }
        else if(condition.equals("all_error")) {
            fDebugger.stopIfAllError();
        }
        else if(condition.equals("warning")) {
            fDebugger.stopIfWarning();
        }
        else if(condition.equals("nan_inf")) {
            fDebugger.stopIfNanInf();
        }
        else {
            System.out.println("Internal Error: invalid stop condition: " + condition + ".");
        }
    }

    /**
     * Executes the given commands in the Matlab command window.
     * @param command  Matlab code to be evaluated.
     */
    private void run(String command) {
        MLServices.consoleEval(command);
    }  

    /**
     * Reads an expression of the given length from Emacs and executes it in Matlab.
     */
    
    // in: eval {expr-length}
    // example: eval 23
    private void eval(StringTokenizer fTokenizer) {
        int exprLen, nread = 0;
        String expr;

        if (!fTokenizer.hasMoreTokens()) {
            System.err.println("Expression length missing.");
            return;
        }
        
        try {
            exprLen = Integer.valueOf(fTokenizer.nextToken()).intValue();
        } catch (NumberFormatException e) {
            System.err.println("Invalid expression length.");
            return;
        }
        
        if (exprLen < 1) // forget it
            return;

        expr = Emacs.getTheEditor().getTheTransceiver().receiveExpression(exprLen);
        
        // evaluate the received matlab expression
        if (expr != null && sMatlab != null)  {
            MLServices.executeCommand(expr);
        }
    }
    
    /**
     * Reset the file.
     *
     * <p>Format:</p>
     *
     * <p><code>reset_file filename</code></p>
     *
     * <p>Arguments:</p>
     * <ul>
     * <li><code>filename</code> - name of breakpoint file</li>
     * </ul>
     */
    private void resetFile(StringTokenizer fTokenizer) {
        String fileNameArg = fTokenizer.hasMoreTokens() ? fTokenizer.nextToken() : null;

        if(fileNameArg == null) {
            System.out.println("Error: breakpoint file path missing.");
            return;
        }
        MatlabPath.forceFcnTableUpdate(new File(fileNameArg), true);
    }              

    /**
     * Display a variable.
     * 
     * <p>Format:</p>
     * 
     * <p><code>display_variable varname</code></p>
     * 
     * <p>Arguments:</p>
     * <ul>
     * <li><code>varname</code> - variable to display</li>
     * </ul>
     */
    private void displayVariable(StringTokenizer fTokenizer) {
        String cmd;
        if ((fTokenizer != null) && (fTokenizer.hasMoreTokens()))  {
            fVariable = fTokenizer.nextToken();

            // if the var exists in the workspace, get its datatip info;
            // the result is passed to the VariableValueHandler
            cmd = "eval( 'if exist(''"+fVariable+"'',''var''), datatipinfo("+fVariable+"), end', '');";

            if (fVarValueHandler == null) {
                fVarValueHandler = new VariableValueHandler();
            }
            if (sMatlab != null)
                sMatlab.eval(cmd, fVarValueHandler);
            return;
        }
        else {
            System.err.println("Internal error: invalid display variable command.");
        }
    }
    
    /**
     * Send all stop conditions to Emacs.
     */
    private void getStopConditions() {
        fDebugger.getStopConditions();
    }
    
    /**
     * Tell Emacs whether we're in debug mode or not.
     */
    private void updateDebugModeStatus() {
        // inform Emacs of current debug status
        String dbStatus = fDebugger.isInDebugMode() ? "t" : "nil";
        emacs.sendMessage("(matlab-eei-debug-mode-status " + dbStatus + ")");
    }
    
    /**
     * Update the debugger stack display in Emacs.
     */
    private void updateStack() {
        // Make sure we're in debug mode. Otherwise,
        // this command does nothing.
        if(fDebugger.isInDebugMode()) {
            // Send out stack position info
            fDebugger.getStackPosition();
        }
    }

    /**
     * Get the Matlab for evaluation expressions.
     * @return the com.mathworks.jmi.Matlab
     */
    public static Matlab getMatlab() {
        return sMatlab;
    }

    /**
     * Moves the debugger stack position by the given delta.
     */

    private void bumpStack(StringTokenizer fTokenizer) {
        if ((fTokenizer == null) || (!fTokenizer.hasMoreTokens()))  {
            System.err.println("Internal error: missing stack delta.");
            return;
        }

        fDebugger.changeStackPosition(new Integer(fTokenizer.nextToken()));
    }

}
