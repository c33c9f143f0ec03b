package com.mathworks.jmi;

import com.mathworks.mwt.message.MWHandler;
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.mwt.message.MWMessage;
import com.mathworks.mwt.window.WindowRegistry;
import com.mathworks.util.FactoryUtilAdapter;
import com.mathworks.util.FactoryUtilSupplier;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Connector to MATLAB. Instance methods post EVAL, FEVAL and variable messages, with replies going
 * through fLooper if one was given, otherwise through the shared reply looper. Static state holds
 * availability, root, runtime variant and listeners.
 */
public class Matlab
{
    
    // public message constants

    // Client requests.
    /// Run an expression in the main MATLAB workspace.
    public final static int EVAL = -1;

    // The return type of an eval call.
    public static final int CONSOLE_OUTPUT = 0;
    public static final int CAPTURE_OUTPUT = 1;
    public static final int STREAM_OUTPUT = 2;
    public static final int NO_OUTPUT = 4;

    // Evaluation option:  create a cell from the expression.
    public static final int CELL_EVAL = 256;

    // Evaluation option:  prevent MATLAB from beeping in case of error.
    public static final int BEEPLESS_EVAL = 512;

    // Evaluation option:  prevent MATLAB from stopping at breakpoints.
    public static final int DEBUG_EVAL = 1024;

    // Evaluation option: interrupt current debugging operation with given
    // expression
    public static final int SIM_DEBUG_EVAL = 2048;

    /// The reply message for asynchronous evals.
    public static final int RESULT = -2;

    /// Run a function in the main MATLAB workspace.
    public final static int FEVAL = -3;

    /// Get a value from the main MATLAB workspace. 
    public final static int GET_VARIABLE = -4;

    /// Set a value in the main MATLAB workspace. 
    public final static int SET_VARIABLE = -5;
    
    /// This message is used to send various MATLAB actions to MATLAB. */
    public final static int SEND = -6;

    /** This message is used by Matlab client nodes to tell the
        Matlab application to interrupt any pending actions and invoke
        the user override code in the client when the MATLAB prompt
        next regains focus. */
    public static final int INTERRUPT = -7;
    
    /** This message is used to register interest in events from Matlab. */
    public static final int REGISTER_INTEREST = -8;

    /** This message is used to remove an interest registration. */
    public static final int UNREGISTER_INTEREST = -9;

    /** This message is used to notify registrants of events. */
    public final static int INTEREST_REPLY = -10;

    /// This message is used to change the size of Matlab windows. */
    private final static int SET_WINDOW_SIZE = -14;

    /// Requests the current directory. */
    private final static int GET_CWD = -17;

    private final static int MAX_TAB_COMPLETIONS = -18;
    
    private final static int JAVA_SUPPORT_QUERY = -19;

    /** The last Matlab client message type. */
    private final static int LAST_MESSAGE_ID = -20;

    // INTEREST REPLY SUBTYPES
    /// Being sent when Matlab receives an interrupt and idle with commands on the manual command line.
    public final static int INTEREST_BP_INFO = -51;

    // Event family identifiers.
    /** Indicates that the message is in the Debug Family. */
    public final static int DEBUG_FAMILY = 1;

    /// Indicates that the message is in the Path Family. */
    public final static int PATH_FAMILY = 2;

    /** Indicates that the message is in the Workspace Family. */
    public final static int WORKSPACE_FAMILY = 3;

    /// Indicates that the message is in the General Family. 
    public final static int GENERAL_FAMILY = 5;

    // Debugging Event identifiers.
    public final static int DEBUG_BP_ADD = 0x80000000;
    public final static int DEBUG_BP_CLEAR = 0x40000000;
    public final static int DEBUG_BP_DELETE = 0x20000000;
    public final static int DEBUG_EXIT = 0x10000000;
    public final static int DEBUG_GO = 0x08000000;
    public final static int DEBUG_STOP = 0x04000000;
    public final static int DEBUG_STOPIF = 0x02000000;
    public final static int DEBUG_ALL_EVENTS = 0x00000001;

    // Path Event identifiers.
    public final static int PATH_CHANGE = 0x80000000;
    public final static int PATH_CWD_CHANGE = 0x40000000;
    public final static int PATH_ALL_EVENTS = 0x00000001;

    // Workspace Event identifiers.
    public final static int WS_SCOPE = 0x80000000;
    public final static int WS_ADD = 0x40000000;
    public final static int WS_CLEAR = 0x20000000;
    public final static int WS_DELETE = 0x10000000;
    public final static int WS_ARRAY_CHANGE = 0x08000000;
    public final static int WS_ARRAY_ALL = 0x00000001;

    // General Command identifiers.
    public final static int GEN_CMD_TEXT = 0;
    public final static int GEN_CMD_CLC = -1;
    public final static int GEN_CMD_HOME = -2;

    // Private debugging.
    public final static int DEBUG_STOPIF_ERROR = 0x00000001;
    public final static int DEBUG_STOPIF_WARNING = 0x00000002;
    public final static int DEBUG_STOPIF_NANINF = 0x00000004;
    public final static int DEBUG_STOPIF_ALLERROR = 0x00000008;

    /** The name of the message parameter used to refer to strings. */
    public final static String STRING_STR = "string";

    /** The name of the message parameter which encodes flags. */
    public final static String FLAGS_STR = "flags";

    /** The name of the message parameter which encodes a message result. */
    public final static String RESULT_STR = "result";

    /** The name of the message parameter which encodes a status item. */
    public final static String STATUS_STR = "status";

    /** The name of the message parameter used to refer to arguments. */
    public final static String ARGUMENTS_STR = "arguments";

    /** The name of the message parameter specifying the number of
        lhs arguments to return. */
    public final static String NLHS_STR = "nlhs";

    /** The name of the message parameter used to refer to values. */
    public final static String VALUE_STR = "value";

    /** The name of the message parameter used to refer to a handle. */
    public final static String HANDLE_STR = "handle";

    /** The name of the message parameter used to refer to a family id. */
    public final static String FAMILYID_STR = "familyid";

    /** The name of the message parameter used to refer to an event id. */
    public final static String EVENTID_STR = "eventid";

    /** The name of the message parameter which encodes an interest id. */
    public final static String INTEREST_STR = "interest";
    
    // Strings used to send and receive breakpoint information
    public final static String LEVEL_STR = "level";
    public final static String LINENO_STR = "lineno";
    
    public final static String CMD_STR = "cmd";

    // Boolean values.
    public final static int NO  = 0;
    public final static int YES = 1;

    // Execution events.
    public final static int EXECUTION_SUCCESS = 0;
    public final static int COMPILE_ERROR	= 1;
    public final static int RUNTIME_ERROR	= 2;
    public final static int EXECUTION_DBQUIT  = 3;
    public final static int EXECUTION_CTRLC	= 4;
    public final static int STREAM_STATUS = 33;
    public final static int EXECUTION_PARK = 34;
    public final static int EXECUTION_UNPARK = 35;
    
    // Prompt Types
    public final static int NO_PROMPT = -1; 
    public final static int BASE_PROMPT = 0; 
    public final static int DEBUG_PROMPT = 1; 
    public final static int INPUT_PROMPT = 2; 
    public final static int KEYBOARD_PROMPT = 3; 
    public final static int PAUSE_PROMPT = 4; 
    public final static int MORE_PROMPT = 5; 
    public final static int BANG_PROMPT = 6; 
    public final static int CTRLC_PROMPT = 7; 
 
    // Code block values
    public final static int COMPLETE_CODE_BLOCK = 0;
    public final static int INCOMPLETE_CODE_BLOCK = 1;
    public final static int INVALID_CODE_BLOCK = 2;

    // Multithreaded commands.
    private final static int MT_FEVAL = 0;	// threaded feval (+ objects)
    private final static int MT_GET = 1;	//  get Java object property
    private final static int MT_SET = 2;	//  set Java object property
    public final static int MT_XLATE = 3;	// ask MATLAB to xlate something
    private final static int MT_FIND_TAB_COMPLETION = 4;// find tab completion
    private final static int MT_SHOW_TAB_COMPLETIONS = 5;// display tab completions
    private final static int MT_LICENSE_CHECK = 6;  // find out if a feature is licensed
    private final static int MT_LICENSE_CHECKOUT = 7;  // check out a license for a feature
    
    /** The list of daemon listeners. */
    private static Vector sListeners = new Vector();
     
    /** MATLAB runtime variant */
    public static final int COMMERCIAL = 1;	// full MATLAB
    public static final int RUNTIME = 2;	// MATLAB runtime (compiler)	
    public static final int STUDENT = 3;	// Student Version
    public static final int STANDALONE = 4;	// no MATLAB at all

    private static boolean sMatlabAvailable = false;
    private static String sMatlabRoot = null;
    private static int sRuntimeVariant = STANDALONE;
    /** Flag to indicate whether evals are echoed to the java console.  */
    private static boolean sEchoEval = false;
    private static MWLooper sReplyLooper = null;
    
    private Hashtable fInterests;
    private int fNextHash;

    /** MATLAB handler (looper) */
    private MWLooper fLooper = null;

    /** Create default connector */
    public Matlab()
    {
    }

	/** Create connector and allocate a message looper. */
	public Matlab(MWLooper looper) {
	    // The looper is started here, and replies for this instance are delivered through it.
	    fLooper = looper;
	    fLooper.start();
	}

    /**
     * Installs the MATLAB-backed factories only when MATLAB is available. Window restore and
     * disable hooks are installed only on Windows and Unix, and the print job supplier only on
     * Windows.
     */
    private static void initMatlab() {
        if (isMatlabAvailable()) {
            addListener(new MatlabQuitListener());
            
            FactoryUtils.setDirectorySeed(new MatlabDirSeed());
            FactoryUtils.setCSHelpViewer(new MatlabCSHelpViewer());
            
            if (PlatformInfo.isWindows() || PlatformInfo.isUnix()) {
                FactoryUtils.setRestoreMatlabWindows(new RestoreMatlabWindows());
                FactoryUtils.setDisableMatlabWindows(new DisableMatlabWindows());
            }
            if (PlatformInfo.isWindows()) {
            	FactoryUtils.setPrintJobSupplier(new MatlabPrintJobSupplier());
            }
        }
    }
    
    private static void evalPrefs(String cmd)
    {
    	MWMessage msg = new MWMessage(EVAL);
    	msg.addData(Matlab.STRING_STR, cmd);
    	// 4|512|2 = 518. The message is posted without a reply handler.
    	msg.addInteger(Matlab.FLAGS_STR, Matlab.NO_OUTPUT | 
            Matlab.BEEPLESS_EVAL | Matlab.STREAM_OUTPUT);
    	MatlabLooper.postMatlabMessage(msg);
    }
  
    private static void setMatlabAvailable(boolean available, int runtime, java.lang.String root) {
        sMatlabAvailable = available;
        sRuntimeVariant = runtime;
        // A null root keeps any previously stored root; a non-null one is copied. initMatlab runs
        // last because it checks the availability just stored.
        if (root != null) sMatlabRoot = new String(root);
        initMatlab();
    }
    
    public static boolean isMatlabAvailable() {
        return sMatlabAvailable;
    }
    
    /** 
     * Return true if the Student Version is running 
     * 	(not the full MATLAB or the runtime)
     */
    public static final boolean isStudentVersion() 
    {
        // Equivalent to sRuntimeVariant == STUDENT.
        return (sRuntimeVariant != STUDENT) ? false : true;
    }

    /** 
     * Return true if the runtime is running 
     * 	(not the full MATLAB or the Student Version)
     */
    public static final boolean isRuntimeVersion() 
    {
        return (sRuntimeVariant != RUNTIME) ? false : true;
    }
    
    /** 
     * Return the current runtime variant.
     * 	Returns COMMERCIAL, RUNTIME, STUDENT or STANDALONE 
     */
    public static final int getRuntimeVariant() 
    {
        return sRuntimeVariant;
    }
    
    /**
     * Returns the Matlab root directory
     *	Will be empty string if no root was set.
     */
    public static String matlabRoot()
    {
    	// A missing root is replaced by an empty string, so callers never receive null.
    	if (sMatlabRoot == null)
    		sMatlabRoot = new String();
    	
    	return sMatlabRoot;
    }

    /**
     * Add a Matlab listener.
     */
    public static void addListener(MatlabListener listener) {
        sListeners.addElement(listener);
    }

    /**
     * Remove an Matlab listener.
     */
    public static void removeListener(MatlabListener listener) {
        sListeners.removeElement(listener);
    }

    /**
     * Fire a Matlab event.
     */
    public static void fireEvent(MatlabEvent event) {
        // Listeners run synchronously on the calling thread, in the order they were added.
        for (int i = 0; i < sListeners.size(); i++) {
            MatlabListener l = (MatlabListener)sListeners.elementAt(i);
            l.matlabEvent(event);
        }
    }

    /**
     * Set the echo eval companion flag.
     */
    public static void setEchoEval(boolean state) {
        sEchoEval = state;
    }


    /**
     * This is the function we advertise back to MATLAB.  
     */
    private static int matlabQuitting() {
        // Give the desktop, if present, the first chance to veto the shutdown.
        
        // This code employs reflection to avoid introducing a compilation dependency
        // on the desktop.
        int response = 0;
        // Any reflection failure (desktop class absent, method missing, invocation error) leaves
        // response at 0, so shutdown continues as if the desktop agreed.
        try {
            Class desktopClass = Class.forName("com.mathworks.ide.desktop.MLDesktop");
            if (desktopClass != null) {
                Class[] methodParamClass = new Class[0];
                Method getDesktopMethod = desktopClass.getMethod("getMLDesktop", methodParamClass);
                if (getDesktopMethod != null) {
                    Object[] methodParam = new Object[0];
                    Object desktop = getDesktopMethod.invoke(null, methodParam);
                    if (desktop != null) {
                        Method shutdownDesktopMethod = desktopClass.getMethod("shutdownDesktop", methodParamClass);
                        if (shutdownDesktopMethod != null)
                            response = ((Integer)shutdownDesktopMethod.invoke(desktop, methodParam)).intValue();
                    }
                }
            }
        }
        catch (Exception e) { }
        // Any nonzero answer from shutdownDesktop returns 1 without closing windows.
        if (response != 0)
            return 1;
        
        // Only when every window closes (closeAllWindows returns 0) is event type 1 fired, which
        // MatlabQuitListener uses to save preferences. Only then is 0 returned.
        int closed = WindowRegistry.getRegistry().closeAllWindows();
        if (closed == 0) {
            fireEvent(new MatlabEvent(1));
            return 0;
        } else {
            return 1;
        }
		
    }

    /**
     * The status word packs four fields: bits 24-30 are figure status (bit 31 is masked off), bits
     * 16-23 are execution status, bits 8-15 are input requester and bits 0-7 are code block
     * status. For 0x00210301, execution status is 0x21 = 33 (STREAM_STATUS), input requester is 3
     * and code block status is 1.
     */
    public static final int getFigureStatus(int status) {
        return (status >>> 24) & 0x7f;
    }

    public static final int getExecutionStatus(int status) {
        return (status >>> 16) & 0xff;
    }

    public static final int getInputRequester(int status) {
        return (status >>> 8) & 0xff; 
    }
    
    public static final int getCodeBlockStatus(int status) {
        return status & 0xff;
    }
    
    public String eval(String string) 
        throws InterruptedException, MatlabException
    {
        MWMessage msg = new MWMessage(Matlab.EVAL);
        msg.addData(Matlab.STRING_STR, string);
        msg.addInteger(Matlab.FLAGS_STR, Matlab.CAPTURE_OUTPUT);
        // A null result becomes an empty string, and surrounding whitespace is trimmed.
        String result = (String)postSync(msg);
        if (result == null) {
            result = "";
        }
        return result.trim();
    }

    public Object feval(String string, java.lang.Object[] args) 
        throws InterruptedException, MatlabException
    {
        MWMessage msg = new MWMessage(Matlab.FEVAL);
        msg.addData(Matlab.STRING_STR, string);
        msg.addInteger(Matlab.FLAGS_STR, Matlab.NO_OUTPUT|Matlab.BEEPLESS_EVAL);
        // A null args array omits ARGUMENTS_STR from the message entirely.
        if (args != null) {
            msg.addData(Matlab.ARGUMENTS_STR, args);
        }
        return postSync(msg);
    }

    public Object feval(String functionName, java.lang.Object[] args, int nlhs) 
        throws InterruptedException, MatlabException
    {
        MWMessage msg = new MWMessage(Matlab.FEVAL);
        msg.addData(Matlab.STRING_STR, functionName);
        msg.addInteger(Matlab.NLHS_STR, nlhs);
        msg.addInteger(Matlab.FLAGS_STR, Matlab.NO_OUTPUT|Matlab.BEEPLESS_EVAL);
        if (args != null) {
            msg.addData(Matlab.ARGUMENTS_STR, args);
        }
        return postSync(msg);
    }

    public java.lang.Object getVariable(String variableName) 
        throws InterruptedException, MatlabException
    {
        MWMessage msg = new MWMessage(Matlab.GET_VARIABLE);
        msg.addData(Matlab.STRING_STR, variableName);
        return postSync(msg);
    }
    
    public java.lang.Object setVariable(String variableName, java.lang.Object value) 
        throws InterruptedException, MatlabException
    {
        MWMessage msg = new MWMessage(Matlab.SET_VARIABLE);
        msg.addData(Matlab.STRING_STR, variableName);
        msg.addData(Matlab.VALUE_STR, value);
        return postSync(msg);
    }
 
    public void evalConsoleOutput(String string) {
        // No FLAGS_STR and no reply handler: the eval is posted and nothing reports completion.
        MWMessage msg = new MWMessage(Matlab.EVAL);
        msg.addData(Matlab.STRING_STR, string);
        debugEcho(string);
        MatlabLooper.postMatlabMessage(msg);
    }

    public void evalConsoleOutput(String string, CompletionObserver observer) {
        MWMessage msg = new MWMessage(Matlab.EVAL);
        msg.addData(Matlab.STRING_STR, string);
        debugEcho(string);
        postAsync(msg, observer);
    }

    public void evalNoOutput(String string) {
        MWMessage msg = new MWMessage(Matlab.EVAL);
        msg.addData(Matlab.STRING_STR, string);
        msg.addInteger(Matlab.FLAGS_STR, Matlab.BEEPLESS_EVAL|Matlab.NO_OUTPUT);
        debugEcho(string);
        MatlabLooper.postMatlabMessage(msg);
    }
    
    public void evalNoOutput(String string, int debug) {
        MWMessage msg = new MWMessage(Matlab.EVAL);
        msg.addData(Matlab.STRING_STR, string);
        // Clearing the low byte drops any output-mode bits the caller passed and keeps only option
        // bits 256 and up. For example, debug = DEBUG_EVAL|CAPTURE_OUTPUT = 1025 gives 1024|512|4
        // = 1540.
        msg.addInteger(Matlab.FLAGS_STR, (debug&~0xff)|Matlab.BEEPLESS_EVAL|Matlab.NO_OUTPUT);
        debugEcho(string);
        MatlabLooper.postMatlabMessage(msg);
    }

    public void evalStreamOutput(String string, CompletionObserver observer) {
        MWMessage msg = new MWMessage(Matlab.EVAL);
        msg.addData(Matlab.STRING_STR, string);
        msg.addInteger(Matlab.FLAGS_STR, Matlab.STREAM_OUTPUT);
        postStream(msg, observer);        
    }

    public void evalStreamOutput(String string, CompletionObserver observer, int debug) {
        MWMessage msg = new MWMessage(Matlab.EVAL);
        msg.addData(Matlab.STRING_STR, string);
        // The low byte of debug is replaced by STREAM_OUTPUT, so debug 1025 becomes 1024|2 = 1026.
        msg.addInteger(Matlab.FLAGS_STR, (debug&~0xff)|Matlab.STREAM_OUTPUT);
        postStream(msg, observer);        
    }

    public void evalStreamOutput(String string, CompletionObserver observer, MWMessage action) {
        MWMessage msg = new MWMessage(Matlab.EVAL);
        msg.addData(Matlab.STRING_STR, string);
        msg.addInteger(Matlab.FLAGS_STR, Matlab.STREAM_OUTPUT);
        if (action != null) {
            msg.addData(Matlab.RESULT_STR, action);
        }
        postStream(msg, observer);        
    }

    public void eval(String string, CompletionObserver observer) {
        MWMessage msg = new MWMessage(Matlab.EVAL);
        msg.addData(Matlab.STRING_STR, string);
        msg.addInteger(Matlab.FLAGS_STR, Matlab.CAPTURE_OUTPUT);
        postAsync(msg, observer);        
    }

    public void eval(String string, CompletionObserver observer, int debug) {
        MWMessage msg = new MWMessage(Matlab.EVAL);
        msg.addData(Matlab.STRING_STR, string);
        // With DEBUG_EVAL set, the message is posted with no reply handler, so the observer is
        // never called. The flags keep only bits 256 and up, which leaves the output mode at 0
        // (CONSOLE_OUTPUT).
        if ((debug & Matlab.DEBUG_EVAL) == Matlab.DEBUG_EVAL) {
            debugEcho(msg);
            int flags = debug & ~0xff;
            msg.addInteger(Matlab.FLAGS_STR, flags);
            MatlabLooper.postMatlabMessage(msg);
        } else {
            // The caller's low byte is replaced by CAPTURE_OUTPUT, so the reply carries the
            // captured text.
            msg.addInteger(Matlab.FLAGS_STR, (debug&~0xff)|Matlab.CAPTURE_OUTPUT);
            postAsync(msg, observer);        
        }
    }
    
    public void feval(String functionName, java.lang.Object[] args, CompletionObserver observer) {
        MWMessage msg = new MWMessage(Matlab.FEVAL);
        msg.addData(Matlab.STRING_STR, functionName);
        msg.addInteger(Matlab.FLAGS_STR, Matlab.NO_OUTPUT|Matlab.BEEPLESS_EVAL);
        if (args != null) {
            msg.addData(Matlab.ARGUMENTS_STR, args);
        }
        postAsync(msg, observer);        
    }
    
    public void feval(String functionName, java.lang.Object[] args, int nlhs, CompletionObserver observer) {
        MWMessage msg = new MWMessage(Matlab.FEVAL);
        msg.addData(Matlab.STRING_STR, functionName);
        msg.addInteger(Matlab.NLHS_STR, nlhs);
        msg.addInteger(Matlab.FLAGS_STR, Matlab.NO_OUTPUT|Matlab.BEEPLESS_EVAL);
        if (args != null) {
            msg.addData(Matlab.ARGUMENTS_STR, args);
        }
        postAsync(msg, observer);        
    }

    public void fevalConsoleOutput(String functionName, java.lang.Object[] args, int nlhs, CompletionObserver observer) {
        // Unlike feval, no FLAGS_STR is set on this message.
        MWMessage msg = new MWMessage(Matlab.FEVAL);
        msg.addData(Matlab.STRING_STR, functionName);
        msg.addInteger(Matlab.NLHS_STR, nlhs);
        if (args != null) {
            msg.addData(Matlab.ARGUMENTS_STR, args);
        }
        postAsync(msg, observer);        
    }
    
    public void getVariable(String variableName, CompletionObserver observer) {
        MWMessage msg = new MWMessage(Matlab.GET_VARIABLE);
        msg.addData(Matlab.STRING_STR, variableName);
        postAsync(msg, observer);        
    }
    
    public void setVariable(String variableName, java.lang.Object value, CompletionObserver observer) {
        MWMessage msg = new MWMessage(Matlab.SET_VARIABLE);
        msg.addData(Matlab.STRING_STR, variableName);
        msg.addData(Matlab.VALUE_STR, value);
        postAsync(msg, observer);        
    }
    
    public Object registerInterest(int familyID, int eventID, CompletionObserver observer) {
        MWLooper looper;

        // Picks fLooper when set, otherwise the shared reply looper; unregisterInterest and
        // unregisterAll choose by the same rule.
        if (fLooper == null) {
            if (sReplyLooper == null) {
        		sReplyLooper = new MWLooper("Shared Reply");
        		sReplyLooper.start();
        	}
        		
        	looper = sReplyLooper;
        } else {
            looper = fLooper;
        }
        if (fInterests == null) {
			fInterests = new Hashtable(17);
		}
		MWMessage message = new MWMessage(REGISTER_INTEREST);
		message.addInteger(FAMILYID_STR, familyID);
		message.addInteger(EVENTID_STR, eventID);
		// Keys come from a per-instance counter starting at 0, so they are unique only within this
		// Matlab object. The caller hands the returned key back to unregisterInterest.
		Integer key = new Integer(fNextHash++);
		InterestHandler handler = new InterestHandler(this, looper, observer);
		fInterests.put(key, handler);
		MatlabLooper.postMatlabMessage(message, handler);
		return key;
    }

	public void unregisterInterest(Object oid) {
	    MWLooper looper;
	    if (fLooper == null) {
	        looper = sReplyLooper;
	    } else {
	        looper = fLooper;
	    }
	    // Returns quietly when nothing was ever registered, the shared looper was never created,
	    // or the key is unknown.
	    if (fInterests == null || looper == null) {
	        return;
	    }
		InterestHandler handler = (InterestHandler)fInterests.get(oid);
		if (handler == null) {
			return;
		}
		// An ID of 0 means MATLAB has not replied with one yet, so there is nothing to unregister
		// by ID. Marking the handler cancelled makes it send the unregister itself once the ID
		// arrives, so it stays on its looper until then.
		if (handler.getInterestID() == 0) {
			handler.cancelInterest();
		} else {
			MWMessage message = new MWMessage(UNREGISTER_INTEREST);
			message.addInteger(INTEREST_STR, handler.getInterestID());
			MatlabLooper.postMatlabMessage(message);
			looper.removeHandler(handler);
		}
		// After this the key is forgotten, so unregistering the same key again does nothing.
		fInterests.remove(oid);
	}

	public void unregisterAll() {
	    MWLooper looper;
	    if (fLooper == null) {
	        looper = sReplyLooper;
	    } else {
	        looper = fLooper;
	        // Quitting and clearing fLooper means later calls on this instance fall back to the
	        // shared reply looper.
	        fLooper.quit();
	        fLooper = null;
	    }

        if (fInterests == null || looper == null) {
	        return;
	    }
		InterestHandler handler;
		for (Enumeration e = fInterests.elements() ; e.hasMoreElements() ;) {
			handler = (InterestHandler)e.nextElement();
			// Same rule as unregisterInterest: a handler still waiting for its ID is marked
			// cancelled instead of being unregistered by ID.
			if (handler.getInterestID() == 0) {
				handler.cancelInterest();
			} else {
				MWMessage message = new MWMessage(UNREGISTER_INTEREST);
				message.addInteger(INTEREST_STR, handler.getInterestID());
				MatlabLooper.postMatlabMessage(message);
				looper.removeHandler(handler);
			}
		}
		// Dropping the table lets registerInterest start a new one. fNextHash keeps counting, so
		// old keys are not reused.
		fInterests = null;
	}


    public void interrupt() {
        // Listeners receive event type 2 before the interrupt message is sent to MATLAB.
        MatlabEvent event = new MatlabEvent(2);
        Matlab.fireEvent(event);
        MatlabLooper.interruptMatlab(new MWMessage(INTERRUPT));
    }

    
    public void setWindowSize(int cols, int rows, int flags) {
        // The column count travels under the "lineno" key and the row count under "arguments".
        // Rows of 0 or less are left out.
        Object message = new MWMessage(SET_WINDOW_SIZE);
        ((MWMessage)message).addInteger("lineno", cols);
        if (rows > 0) {
            ((MWMessage)message).addInteger("arguments", rows);
        }
        // INTEREST_BP_INFO in flags sends the message through interruptMatlab instead of the
        // normal queue.
        if (flags == INTEREST_BP_INFO) {
            MatlabLooper.interruptMatlab((MWMessage)message);
        } else {
            MatlabLooper.postMatlabMessage((MWMessage)message);
        }
    }

    /**
     * Synchronous calls to MATLAB on the event thread must not make synchronous calls into MATLAB
     * themselves since this may cause a deadlock (i.e., MatlabLooper is single threaded).  Instead, these calls
     * should use this method to post their request.
     * 
     * Important Note: Requests which are queued up using this method *must* be lightweight, invoking the 
     * MatlabLooper on the presumption that MATLAB will respond will cause a deadlock whenever a popup
     * dialog/menu is active.
     */
    public static void whenMatlabReady(Runnable runnable) {
        MatlabLooper.postMatlabRequest(runnable);
    }

    /** 
     * mtFeval - 	CALL INTO MATLAB ENGINE FROM OFF THE MATLABLOOPER THREAD
     *		call into MATLAB to evaluate given command and return value
     */
    public static Object mtFeval(String command, java.lang.Object[] args, int lhs) 
    	throws Exception 
    {
    	MWMessage msg = new MWMessage(SEND);
    	msg.addInteger(CMD_STR, MT_FEVAL);
    	msg.addData(STRING_STR, command);
    	msg.addInteger(NLHS_STR, lhs);
    	// NO_OUTPUT|BEEPLESS_EVAL = 4|512 = 516. mtFevalConsoleOutput sends the same message
    	// without FLAGS_STR.
    	msg.addInteger(FLAGS_STR, NO_OUTPUT|BEEPLESS_EVAL);
    	if (args != null) {
    		msg.addData(ARGUMENTS_STR, args);
    	}
        
        debugEcho(command, args);
    	return MatlabLooper.sendThreadMessage(msg);
    }
    
    public static Object mtFevalConsoleOutput(String command, java.lang.Object[] args, int lhs) 
    	throws Exception 
    {
    	MWMessage msg = new MWMessage(SEND);
    	msg.addInteger(CMD_STR, MT_FEVAL);
    	msg.addData(STRING_STR, command);
    	msg.addInteger(NLHS_STR, lhs);
    	if (args != null) {
    		msg.addData(ARGUMENTS_STR, args);
    	}
        
        debugEcho(command, args);
    	return MatlabLooper.sendThreadMessage(msg);
    } 

    /** 
     * mtGet -	CALL INTO MATLAB ENGINE FROM OFF THE MATLABLOOPER THREAD 
     *		call into MATLAB to get attribute(s) of an object;
     *		all attributes if no property names are given
     */
    public static Object mtGet(double handle, String[] propertyNames) 
    	throws Exception
    {
    	MWMessage msg = new MWMessage(SEND);
        
        // The handle always comes first. A null name list gives a one-element argument array,
        // which fetches all properties.
        java.lang.Object[] args = (propertyNames == null) 
            ? new java.lang.Object[1] : new java.lang.Object[2];

        // first arg has to be object handle
        Double objHandle = new Double(handle);
        args[0] = objHandle;

        // if property names specified make that the second arg
        if (propertyNames != null) {
            args[1] = propertyNames;
        }
        
    	msg.addInteger(CMD_STR, MT_GET);
    	msg.addData(STRING_STR, "get");
    	msg.addData(ARGUMENTS_STR, args);
    	msg.addInteger(NLHS_STR, 1);
    	return MatlabLooper.sendThreadMessage(msg);
    }
    
    public static Object mtGet(double handle, String propertyName) throws Exception
    {
        Object ret = null;
        String[] propertyNames = null;
        // A null name is passed on as a null list, which fetches all properties.
        if (propertyName != null) {
            propertyNames = new String[1];
            propertyNames[0] = propertyName;
        }
        ret =mtGet(handle, propertyNames);
		return ret;
    }

    /** 
     * mtSet -	CALL INTO MATLAB FROM OFF THE MATLABLOOPER THREAD
     *		call into MATLAB to set attribute(s) of an object 
     */
    public static void mtSet(double handle, String[] propertyNames, java.lang.Object[] values) 
    	throws Exception
    {
        // set receives handle, names and values as three arguments. Names and values are parallel
        // arrays, and no outputs are requested.
        java.lang.Object[] args = new java.lang.Object[3];
        // first arg has to be object handle
        Double objHandle = new Double(handle);
        args[0] = objHandle;
        // second arg is set of property names
        args[1] = propertyNames;
        // third arg is values
        args[2] = values;
        mtFeval("set", args, 0);
    }

    public static void mtSet(double handle, String propertyName, java.lang.Object propertyValue) throws Exception
    {
        String[] propertyNames = new String[1];
        java.lang.Object[] propertyValues = new java.lang.Object[1];
        propertyNames[0] = propertyName;
        propertyValues[0] = propertyValue;
        mtSet(handle, propertyNames, propertyValues);
    }

    // CALL INTO MATLAB FROM OFF THE MATLABLOOPER THREAD
    public static Object mtSend(int cmd, java.lang.Object[] args) 
		throws Exception
    {
        MWMessage msg = new MWMessage(SEND);
        msg.addInteger(CMD_STR, cmd);
        msg.addData(ARGUMENTS_STR, args);
        return MatlabLooper.sendThreadMessage(msg);
	}

    public static boolean useJava(String requestor) {
        MWMessage msg = new MWMessage(JAVA_SUPPORT_QUERY);
        msg.addData(STRING_STR, requestor);
        // The result is read from the same message right after interruptMatlab returns, so that
        // call must have filled in RESULT_STR by then.
        MatlabLooper.interruptMatlab(msg);
        return ((Boolean)msg.findData(RESULT_STR, Boolean.class)).booleanValue();
    }
    
    public int maxTabCompletions() {
        MWMessage msg = new MWMessage(MAX_TAB_COMPLETIONS);
        MatlabLooper.interruptMatlab(msg);
        // If no Integer result was stored, intValue throws NullPointerException.
        Integer result = (Integer)msg.findData(RESULT_STR, Integer.class);
        return result.intValue();
    }
    
    // CALL INTO MATLAB FROM OFF THE MATLABLOOPER THREAD
    public String findTabCompletion(String prefix) throws Exception
    {
        MWMessage msg = new MWMessage(SEND);
        msg.addInteger(CMD_STR, MT_FIND_TAB_COMPLETION);
        msg.addData(STRING_STR, prefix);
        return (String)MatlabLooper.sendThreadMessage(msg);
    }

    // CALL INTO MATLAB FROM OFF THE MATLABLOOPER THREAD
    public void showTabCompletions() throws Exception
    {
        MWMessage msg = new MWMessage(SEND);
        msg.addInteger(CMD_STR, MT_SHOW_TAB_COMPLETIONS);
        MatlabLooper.sendThreadMessage(msg);
    }
      
    /**
     * Blocks the calling thread until the reply arrives. A negative status becomes a
     * MatlabException and the result is discarded.
     */
    private Object postSync(MWMessage msg) 
        throws InterruptedException, MatlabException
    {
        BlockingObserver observer = new BlockingObserver();
        postAsync(msg, observer);
        observer.waitForReply();
        if (observer.getStatus() < 0) {
            throw new MatlabException();
        }
        return observer.getResult();
    }

    private void postAsync(MWMessage msg, CompletionObserver observer) {
        debugEcho(msg);

        if (fLooper != null) {
            MatlabLooper.postMatlabMessage(msg, new CompletionHandler(this, fLooper, observer));
        } else {
	        // A blocking observer gets a dedicated looper instead of the shared reply looper.
	        if (observer instanceof  BlockingObserver) {
	            // A CompletionLooper starts its own thread and quits after its first message, so
	            // each synchronous call without fLooper uses one short-lived thread.
	            MatlabLooper.postMatlabMessage(msg, new CompletionLooper(this, observer));        
	        } else {
		    	// The shared reply looper is created and started on first use. postStream and
		    	// registerInterest create it the same way, and every instance without its own
		    	// looper shares it.
		    	if (sReplyLooper == null) {
    	    		sReplyLooper = new MWLooper("Shared Reply");
        			sReplyLooper.start();
		    	}
		    		MatlabLooper.postMatlabMessage(msg, new CompletionHandler(this, sReplyLooper, observer));
		    }
        }
    }

    private void postStream(MWMessage msg, CompletionObserver observer) {
        debugEcho(msg);
        if (fLooper != null) {
            MatlabLooper.postMatlabMessage(msg, new CompletionHandler(this, fLooper, observer));        
        } else {
        	if (sReplyLooper == null) {
    	    	sReplyLooper = new MWLooper("Shared Reply");
        		sReplyLooper.start();
        	}
        	MatlabLooper.postMatlabMessage(msg, new CompletionHandler(this, sReplyLooper, observer));
        }
    }

    private static void debugEcho(String string) {
        // Empty strings and a lone newline are never echoed.
        if (sEchoEval && string != null && !string.equals("") && !string.equals("\n")) {
            System.out.println("eval: " + string);
        }
    }

    private static void debugEcho(MWMessage msg) {
        if (sEchoEval && msg != null && (msg.getType() == Matlab.EVAL || msg.getType() == Matlab.FEVAL)) {
            String string = (String)msg.findData(Matlab.STRING_STR, String.class);
            if (string != null && !string.equals("") && !string.equals("\n")) {
                if (msg.getType() == Matlab.EVAL) {
                    System.out.println("eval: " + string);
                } else {
                    System.out.println("feval: " + string);
                }
            }
        }
    }
    
    private static void debugEcho(String functionName, java.lang.Object[] args) {
        if (sEchoEval) {
            System.out.print("mtFeval: " + functionName);
            // Arguments are printed with toString, comma-separated inside parentheses. With no
            // arguments only the name is printed.
            int numArgs = (args == null) ? 0 : args.length;
            if (numArgs > 0) {
                System.out.print("(");
                for (int n= 0; n< numArgs; n++) {
                    System.out.print(args[n].toString());
                    if (n < (numArgs -1)) {
                        System.out.print(", ");
                    }
                }
                System.out.print(")");
            }
            System.out.println("");
        }
    }

    /**
     * Passes a reply from the looper thread to the thread blocked in waitForReply.
     */
    private final class BlockingObserver implements CompletionObserver 
    {
        public synchronized void completed(int status, java.lang.Object result) {
            fStatus = status;
            fResult = result;
            fCompleted = true;
            notifyAll();
        }

        synchronized void waitForReply() throws InterruptedException {
            // The loop re-checks fCompleted, so a spurious wakeup cannot return early. If
            // completed ran first, no wait happens at all.
            while (!fCompleted)
                wait();
        }

		/**
		 * These fields are read without locking, but only after waitForReply has returned on the
		 * same thread. Its exit from the monitor makes the values written in completed visible.
		 */
		int getStatus() {
		    return fStatus;
		}
		
		java.lang.Object getResult() {
		    return fResult;
		}


        private boolean fCompleted = false;
        private java.lang.Object fResult;
        private int fStatus;
    }


    private static class CompletionHandler extends MWHandler
    {
		CompletionHandler(Matlab matlab, MWLooper looper, CompletionObserver observer) {
		    fMatlab = matlab;
		    fObserver = observer;
		    fLooper = looper;
		    // Registers itself on construction, so creating the handler is enough to start
		    // receiving messages on that looper.
		    looper.addHandler(this);
		}

		protected void messageReceived(MWMessage message) {
		    int status = 0;
		    if (message.getType() == Matlab.RESULT && fObserver != null) {
		        java.lang.Object result = message.findData(Matlab.RESULT_STR, java.lang.Object.class);
		        Integer s = (Integer)message.findData(Matlab.STATUS_STR, Integer.class);
		        if (s != null) {
		            status = s.intValue();
		        }
		        fObserver.completed(status, result);
		    }
		    // Only a reply whose execution status byte is STREAM_STATUS keeps this handler
		    // registered, so streamed output can arrive as several RESULT messages for the same
		    // observer. Any other message, including a non-RESULT one or one without a status
		    // (treated as 0), removes the handler after at most one callback.
		    if (Matlab.getExecutionStatus(status) != Matlab.STREAM_STATUS) {
                fLooper.removeHandler(this);
		    }
		}

        private Matlab fMatlab;
        private MWLooper fLooper;
        private CompletionObserver fObserver;
    }


    private static class InterestHandler extends MWHandler
    {
		InterestHandler(Matlab matlab, MWLooper looper, CompletionObserver observer) {
		    fMatlab = matlab;
			fHaveID = false;
		    fObserver = observer;
		    looper.addHandler(this);
		}

		protected void messageReceived(MWMessage message) {
		    if (message.getType() == INTEREST_REPLY) {
				// The first INTEREST_REPLY carries the MATLAB-side interest ID. Later replies are
				// only passed on. Until the ID arrives, getInterestID returns 0.
				if (!fHaveID) {
					fHaveID = true;
					Integer i = (Integer)message.findData(Matlab.INTEREST_STR, Integer.class);
					if (i != null) {
						// An ID of -1 means cancelInterest ran before MATLAB's first reply
						// supplied an ID. The interest is then unregistered with the ID just
						// received instead of being recorded.
						if (fInterestID == -1) {
							MWMessage unregister = new MWMessage(UNREGISTER_INTEREST);
							unregister.addInteger(INTEREST_STR, i);
							MatlabLooper.postMatlabMessage(unregister);
							getLooper().removeHandler(this);
							return;
						} else {
							fInterestID = i.intValue();
						}
					}
				}
		        // Every INTEREST_REPLY, including the first, reaches the observer with status 0
		        // and the whole message as the result, unless the interest was cancelled.
		        fObserver.completed(0, message);
		    }
		}

		int getInterestID() {
			return fInterestID;
		}

		void cancelInterest() {
			fInterestID = -1;
		}

        private Matlab fMatlab;
		private CompletionObserver fObserver;
		private int fInterestID;
		private boolean fHaveID;
    }

    private static class CompletionLooper extends MWLooper
    {
		CompletionLooper(Matlab matlab, CompletionObserver observer) {
		    fMatlab = matlab;
		    fObserver = observer;
		    start();
		}

		protected void messageReceived(MWMessage message) {
		    if (message.getType() == Matlab.RESULT && fObserver != null) {
		        java.lang.Object result = message.findData(Matlab.RESULT_STR, java.lang.Object.class);
		    	Integer i = (Integer)message.findData(Matlab.STATUS_STR, Integer.class);
		    	int status = 0;
		    	if (i != null) {
		    	    status = i.intValue();
		    	}
		        fObserver.completed(status, result);
		    }
		    // Quits after the first message whatever its type, so this looper delivers at most one
		    // reply. A non-RESULT message reaches no observer.
		    quit();
		}

        private Matlab fMatlab;
        private CompletionObserver fObserver;
    }

    /**
     * Like CompletionLooper, but it keeps running through replies with STREAM_STATUS. Messages
     * that are not RESULT are ignored without quitting.
     */
    private static class StreamLooper extends MWLooper
    {
		StreamLooper(Matlab matlab, CompletionObserver observer) {
		    fMatlab = matlab;
		    fObserver = observer;
		    start();
		}

		protected void messageReceived(MWMessage message) {
		    if (message.getType() == Matlab.RESULT && fObserver != null) {
		        java.lang.Object result = message.findData(Matlab.RESULT_STR, java.lang.Object.class);
		    	Integer i = (Integer)message.findData(Matlab.STATUS_STR, Integer.class);
		    	int status = 0;
		    	if (i != null) {
		    	    status = i.intValue();
		    	}
		        fObserver.completed(status, result);
		        if (Matlab.getExecutionStatus(status) != Matlab.STREAM_STATUS) {
		            quit();
		        }
		        return;
		    }
		}

        private Matlab fMatlab;
        private CompletionObserver fObserver;
    }


    private static class AWTReplyEvent extends QueueEvent
    {
		public AWTReplyEvent(Matlab matlab, CompletionObserver observer, int status, java.lang.Object result) {
		    fMatlab = matlab;
		    fObserver = observer;
		    fResult = result;
		    fStatus = status;
	    }

		/**
		 * Hands the stored status and result to the observer when the queue event is dispatched.
		 */
		public void dispatch() {
		    fObserver.completed(fStatus, fResult);
		}

        private Matlab fMatlab;
        private CompletionObserver fObserver;
        private java.lang.Object fResult;
        private int fStatus;
    }
    
    private static class MatlabDirSeed extends FactoryUtilAdapter {
        public java.lang.Object getValue() {
            MWMessage msg = new MWMessage(GET_CWD);
            // The directory is read back from the same message after interruptMatlab returns.
            MatlabLooper.interruptMatlab(msg);
            return msg.findData(RESULT_STR, String.class);
        }
    }

    private static class MatlabCSHelpViewer extends FactoryUtilAdapter {
        FactoryUtilSupplier fTarget;
        
        public void callVoidMethod(java.lang.Object o) {
            // The supplier is looked up on first use and again on each later call while the lookup
            // keeps returning null. With no supplier the call is dropped.
            if (fTarget == null) {
                fTarget = getSupplier("com.mathworks.ide.help.CSHelpViewer", "getTheViewer");
            }
            if (fTarget != null) {
                fTarget.callVoidMethod(o);
            }
        }
    }

    private static class MatlabQuitListener implements com.mathworks.jmi.MatlabListener {
        public void matlabEvent(MatlabEvent event) {
            // Type 1 is the event matlabQuitting fires once all windows are closed.
            if (event.getEventType() == 1) {
                com.mathworks.services.Prefs.save();
            }
        }
    }
    
    private static class RestoreMatlabWindows extends FactoryUtilAdapter implements Runnable
    {
        public void callVoidMethod(java.lang.Object o) {
            // The native call is not made here but queued through whenMatlabReady, which runs it
            // in run.
            Matlab.whenMatlabReady(this);
        }
	    
	    public void run() {
            NativeMatlab.restoreMatlabWindows();
	    }
    }
    
    private static class DisableMatlabWindows extends FactoryUtilAdapter implements Runnable
    {
        public void callVoidMethod(java.lang.Object o) {
            Matlab.whenMatlabReady(this);
        }
	    
	    public void run() {
            NativeMatlab.disableMatlabWindows();
	    }
    }
    
    private static class MatlabPrintJobSupplier extends FactoryUtilAdapter {
    	public void callVoidMethod(java.lang.Object job) {
    		NativeMatlab.handlePrintRequest(job);
    	}
    }
}
