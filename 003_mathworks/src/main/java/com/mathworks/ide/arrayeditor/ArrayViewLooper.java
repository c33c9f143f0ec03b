/*
 * ArrayViewLooper carries Array Editor requests to MATLAB through one Matlab object bound to a
 * dedicated looper, both created in the static block only when MATLAB is available; every request
 * method does nothing otherwise. Requests are asynchronous: each call passes a CompletionObserver
 * whose completed callback gets an exit status and a result and hands the outcome to a
 * MatlabVariableData or to ArrayEditor. Multi-step handlers chain further calls by passing
 * themselves back as the observer and advancing a step counter. MatlabVariableData objects
 * registered in the shared sMVDList receive every variable-family event through InterestHandler.
 */
package com.mathworks.ide.arrayeditor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.mwt.message.MWMessage;

import java.awt.Frame;
import java.util.Vector;

////////////////////////////////////////////////////////////////////////////////
// Description: Handles all the communication between the Array Editor and
//    			MATLAB
////////////////////////////////////////////////////////////////////////////////

final class ArrayViewLooper {
    
    //---------- Fields -----------//
    
    private static boolean sAvailable;
    /**
     * Both stay null when MATLAB is unavailable; every use is guarded by sAvailable.
     */
    private static Matlab sMatlab;
    private static MWLooper sLooper;
    // keep a handle of all variables created and renamed, so that we
    // can broadcast to all of them when a non-variable event occurs
    private static Vector sMVDList = new Vector();
    
    //---------- Helper Classes -----------//
    private static class InterestHandler implements CompletionObserver {
        /**
         * The result is cast to MWMessage, and its "familyid" and "eventid" entries are read as
         * Integer values.
         */
        public void completed(int exitStatus, Object result) {
            MWMessage m = (MWMessage)result;
            // The Integer class object is looked up once through classForName and cached in
            // integerClass by the inline assignment, so later events skip the lookup.
            int familyID = 
                ((Integer)(m.findData("familyid", integerClass != null ? integerClass : (integerClass = classForName("java.lang.Integer"))))).
                intValue();
            int eventID = 
                ((Integer)(m.findData("eventid", integerClass != null ? integerClass : (integerClass = classForName("java.lang.Integer"))))).
                intValue();
            // Family 3 is the only family registered in the static block; messages of any other
            // family are ignored.
            if (familyID == 3) {
                // Variable Family
                
                // Work on a copy of the list so that it is not locked while broadcasting
                Vector manipList;
                // The clone is taken under the lock so that register or unregister calls on other
                // threads, or from inside gotInterest, cannot change the list while it is being
                // walked.
                synchronized(sMVDList) {
                    manipList = (Vector)sMVDList.clone();
                }
                // broadcast to all variables
                for (int i = 0; i < manipList.size(); i++) {
                    MatlabVariableData var = 
                        (MatlabVariableData)manipList.elementAt(i);
                    if (var != null) {
                        var.gotInterest(eventID);
                    }
                }
            }
        }
    }
    
    
    /**
     * Runs three MATLAB calls in order (dbstack, exist, then a ref fetch), reusing this one
     * instance as the observer each time so that fName and fCurStack carry across steps.
     */
    private static class InvokeHandler implements CompletionObserver {
        private int fStep;
        private String fName;
        private String fCurStack;
        private boolean fErrorToCommandLine;
        
        InvokeHandler(String name, boolean errtocmdline) {
            fName = name;
            fCurStack = null;
            fErrorToCommandLine = errtocmdline;
            fStep = 0;
        }
        
        public void completed(int exitStatus, Object result) {
            // With a stack, fStep goes 0 to 1 and exist is asked; exist returning 1 moves it to 2
            // and fetches the ref. A missing stack or a variable that does not exist ends early
            // through completeInvoke with false. Step 2 always reports true, even if gotRef yields
            // null.
            switch (fStep) {
                case 0:
                    // this is the stage of fetching the caller's stack
                    fCurStack = ArrayViewLooper.gotStack(exitStatus, result);
                    if (fCurStack != null) {
                        fStep++;
                        ArrayViewLooper.getExist(fName, this);
                    } else {
                        ArrayEditor.completeInvoke(fName, null, null, false, fErrorToCommandLine);
                    }
                    break;
                case 1:
                    if (ArrayViewLooper.gotExist(exitStatus, result) == true) {
                        fStep++;
                        ArrayViewLooper.getRef(fName, this);
                    } else {
                        ArrayEditor.completeInvoke(fName, fCurStack, null, false, fErrorToCommandLine);
                    }
                    break;
                case 2:
                    ArrayEditor.completeInvoke(fName, fCurStack, 
                        ArrayViewLooper.gotRef(exitStatus, result), true, fErrorToCommandLine);
                    break;
                default:
                    break;
            }
        }
    }
    
    
    /**
     * When dbstack fails or returns a non-string, fData is not notified at all.
     */
    private static class GetStackHandler implements CompletionObserver {
        private boolean fInitialRequest;
        private MatlabVariableData fData;
        
        GetStackHandler(MatlabVariableData var, boolean initialRequest) {
            this.fData = var;
            fInitialRequest = initialRequest;
        }
        
        public void completed(int exitStatus, Object result) {
            if (successful(exitStatus) && (result instanceof String)) {
                String stack = ArrayViewUtils.getCurrentStack((String)result);
                if (fData != null) {
                    fData.gotStack(stack, fInitialRequest);
                }
            }
        }
    }
    
    
    /**
     * Treats a String result as an error message shown in an alert on fFrame, and an MLArrayRef
     * result as the variable's new reference.
     */
    private static class RefSetHandler implements CompletionObserver {
        private MatlabVariableData fData;
        private Frame fFrame;
        
        RefSetHandler(MatlabVariableData var, Frame f) {
            fData = var;
            fFrame = f;
        }
        
        public void completed(int exitStatus, Object result) {
            // Without a variable, only a failed call that returns a string raises an alert.
            if (fData == null) {
                if (!successful(exitStatus) && (result instanceof String)) {
                    if (fFrame != null) {
                        ArrayViewUtils.arrayViewAlert(fFrame, (String)result);
                    }
                }
            } else {
                // With a variable, any string result is alerted whatever the exit status.
                if (result instanceof String) {
                    // a string result is an error message
                    if (fFrame != null) {
                        ArrayViewUtils.arrayViewAlert(fFrame, (String)result);
                    }
                } else {
                    if (result instanceof MLArrayRef) {
                        fData.setVariableRef((MLArrayRef)result);
                    }
                }
            }
        }
    }
    
    private static class EvalHandler implements CompletionObserver {
        
        private Frame fFrame;
        
        EvalHandler(Frame f) {
            fFrame = f;
        }
        
        public void completed(int exitStatus, Object result) {
            if (!successful(exitStatus) && (result instanceof String)) {
                if (fFrame != null) {
                    ArrayViewUtils.arrayViewAlert(fFrame, (String)result);
                }
            }
        }
    }
    
    
    /**
     * Holds the reference to dispose only when the caller marked it as real data; otherwise the
     * caller keeps ownership of it.
     */
    private static class GetDataHandler implements CompletionObserver {
        private MLArrayRef fRef;
        private MatlabVariableData fData;
        
        GetDataHandler(MatlabVariableData var, MLArrayRef ref, boolean isRealDataRef) {
            fData = var;
            // only keep the reference, to dispose of it later, if it is real data
            if (isRealDataRef)
                fRef = ref;
            else fRef = null;
        }
        
        public void completed(int exitStatus, Object result) {
            // On success a non-string result is delivered as null; on failure nothing is
            // delivered.
            if (successful(exitStatus)) { // everything worked!
                if (fData != null) {
                    if (result instanceof String)
                        fData.gotData((String)result);
                    else
                        fData.gotData(null);
                }
            }
            // Disposal happens whether or not the call succeeded.
            if (fRef != null)
                fRef.dispose();
        }
    }
    
    
    /**
     * Checks that the variable exists before fetching its reference, then reports through
     * fData.gotRef.
     */
    private static class GetRefHandler implements CompletionObserver {
        private int fStep;
        private MatlabVariableData fData;
        private String fName;
        
        GetRefHandler(MatlabVariableData var, String name) {
            fData = var;
            fName = name;
            fStep = 0;
        }
        
        public void completed(int exitStatus, Object result) {
            switch (fStep) {
                case 0:
                    // If exist does not return exactly 1, gotRef gets a null ref with false and no
                    // second call is made.
                    if (gotExist(exitStatus, result) == true) {
                        fStep = 1;
                        getRef(fName, this);
                    } else {
                        fData.gotRef(null, false, true);
                    }
                    break;
                case 1:
                    fData.gotRef(gotRef(exitStatus, result), true, true);
                    break;
                default:
                    break;
            }
        }
    }
    
    
    private static class GetSharedDataCopyHandler implements CompletionObserver {
        private MatlabVariableData fData;
        
        GetSharedDataCopyHandler(MatlabVariableData var) {
            fData = var;
        }
        
        /**
         * A failed call or a non-ref result is reported as null, so a non-null fData always gets a
         * callback.
         */
        public void completed(int exitStatus, Object result) {
            if (fData != null)
                if (successful(exitStatus) && (result instanceof MLArrayRef)) {
                    fData.gotSharedDataCopy((MLArrayRef)result);
                } else fData.gotSharedDataCopy(null);
        }
    }
    
    
    static {
        // Runs once when the class is loaded; if MATLAB is absent, sAvailable stays false and
        // every request later returns silently.
        if (Matlab.isMatlabAvailable()) {
            sAvailable = true;
            sLooper = new MWLooper("Array View Looper");
            sMatlab = new Matlab(sLooper);
            InterestHandler handler = new InterestHandler();
            // Five interests in family 3 share one handler, each with a single-bit event ID: bit
            // 31 (Integer.MIN_VALUE), bits 30, 29 and 28, and bit 0.
            sMatlab.registerInterest(3,
                Integer.MIN_VALUE,
                handler);
            sMatlab.registerInterest(3,
                1073741824,
                handler);
            sMatlab.registerInterest(3,
                536870912,
                handler);
            sMatlab.registerInterest(3,
                268435456,
                handler);
            sMatlab.registerInterest(3,
                1,
                handler);
        }
    }
    
    
    //----------------------------------------------------------------
    // !!Methods!!
    //----------------------------------------------------------------
    
    
    //------------------------- 
    // Feval Methods
    //-------------------------
    
    protected static void invoke(final String vName, final boolean errtocmdline) {
        // A null name sends no request, so completeInvoke is never called for it.
        if (sAvailable) {
            if (vName!=null) {
                sMatlab.eval("dbstack", new InvokeHandler(vName, errtocmdline));
            }
        }
    }
    
    protected static void getStack(final MatlabVariableData msv, 
        final boolean isInitialRequest) {
        if (sAvailable) {
            // The GetStackHandler passes the current frame parsed from the dbstack output on to
            // msv.gotStack.
            sMatlab.eval("dbstack", 
                new GetStackHandler(msv, isInitialRequest));
        }
    }
    
    
    protected static void setValue(final MLArrayRef varank, 
        final Object[] indices, 
        final String value, 
        final MatlabVariableData msv, 
        final Frame f) {
        if (sAvailable) {
            // Arguments go to arrayviewfunc in a fixed order: the "setdata" command, the array
            // ref, the indices, then the new value as text; one output is requested.
            Object[] args = new Object[4];
            int index = 0;
            args[index++] = "setdata";
            args[index++] = varank;
            args[index++] = indices;
            args[index++] = value;
            sMatlab.feval("arrayviewfunc",
                args,
                1,
                new RefSetHandler(msv, f));
        }
    }
    
    protected static void setVarWidth(final MLArrayRef a, final int width,
        final MatlabVariableData msv, final Frame f) {
        if (sAvailable) {
            // Same pattern as setValue with the "setvarwidth" command; the width is boxed as an
            // Integer.
            Object[] args = new Object[3];
            int index = 0;
            args[index++] = "setvarwidth";
            args[index++] = a;
            args[index++] = new Integer(width);
            sMatlab.feval("arrayviewfunc",
                args,
                1,
                new RefSetHandler(msv, f));
        }
    }
    
    
    protected static void setVarHeight(final MLArrayRef a, final int width,
        final MatlabVariableData msv, final Frame f) {
        if (sAvailable) {
            // The parameter named width carries the value sent with the "setvarheight" command.
            Object[] args = new Object[3];
            int index = 0;
            args[index++] = "setvarheight";
            args[index++] = a;
            args[index++] = new Integer(width);
            sMatlab.feval("arrayviewfunc",
                args,
                1,
                new RefSetHandler(msv, f));
        }
    }
    
    //-------------------------
    // Eval Methods
    //-------------------------
    
    protected static void eval(String statement) {
        if (sAvailable) {
            // Output goes to the console and no completion handler is attached.
            sMatlab.evalConsoleOutput(statement);
        }
    }
    
    protected static void eval(String statement, Frame f) {
        if (sAvailable) {
            // With no frame there is no handler, so errors from the statement are not shown.
            if (f != null) {
                sMatlab.eval(statement, new EvalHandler(f));
            } else {
                sMatlab.eval(statement, null);
            }
        }
    }
    
    /**
     * gets the actual raw data - not ready, since we don't parse it
     * with the Format object in the looper
     */ 
    protected static void getData(final MatlabVariableData msv,
        final MLArrayRef a,
        String format,
        boolean isRealDataRef) {
        if (sAvailable) {
            // The format string is passed unchanged; isRealDataRef decides whether the handler
            // disposes a after the data arrives.
            Object[] args = new Object[3];
            int index = 0;
            args[index++] = "getdata";
            args[index++] = a;
            args[index++] = format;
            
            sMatlab.feval("arrayviewfunc",
                args,
                1,
                new GetDataHandler(msv, a, isRealDataRef));
        }
    }
    
    
    protected static void getRef(final MatlabVariableData msv, final String varName) {
        // No sAvailable check here; getExist performs it, and if MATLAB is unavailable or varName
        // is null, the handler is never called.
        getExist(varName, new GetRefHandler(msv, varName));
    }
    
    // Requests an MLArrayRef to a shared data copy of the given array.
    protected static void getSharedDataCopy(final MatlabVariableData msv, 
        final MLArrayRef a) {
        if (sAvailable) {
            Object[] args = new Object[2];
            int index = 0;
            // The selector 45 is passed as a one-element double array, matching the value in the
            // eval string built by the private getRef.
            double[] systemDeps = {45.0};
            args[index++] = systemDeps;
            args[index++] = a;
            sMatlab.feval("system_dependent",args,1,new GetSharedDataCopyHandler(msv));
        }
    }    
    
    //------------------------------------------------------
    // Basic Methods
    //------------------------------------------------------
    
    protected static void register(MatlabVariableData var) {
        // The contains check keeps each variable in the list at most once.
        synchronized(sMVDList) {
            if (!sMVDList.contains(var))
                sMVDList.addElement(var);
        }
    }
    
    protected static void unregister(MatlabVariableData var) {
        // Unregistering a variable that was never registered does nothing.
        synchronized(sMVDList) {
            if (sMVDList.contains(var))
                sMVDList.removeElement(var);
        }
    }
    
    //-------------------------------------------------------    
    // Private Methods
    //-------------------------------------------------------
    
    
    //---------------------------------------
    // Methods called by Elaborate Operations
    //---------------------------------------
    
    private static void getExist(final String varName, CompletionObserver co) {
        // A null name or missing MATLAB means the observer is never called, so a chained handler
        // stops at its current step.
        if (sAvailable) {
            if (varName != null) {
                Object[] args = new Object[1];
                int index = 0;
                args[index++] = varName;
                sMatlab.feval("exist", args, 1, co);
            }
        }
    }
    
    private static void getRef(final String varName, CompletionObserver co) {
        if (sAvailable) {
            if (varName != null) {
                Object[] args = new Object[1];
                int index = 0;
                // The variable name is put verbatim into the text "system_dependent(45,<name>)",
                // which MATLAB's eval then runs.
                args[index++] = "system_dependent(45," + varName + ")";
                sMatlab.feval("eval", args, 1, co);
            }
        }
    }
    
    private static String gotStack(int exitStatus, Object result) {
        if (successful(exitStatus) && (result instanceof String))
            return ArrayViewUtils.getCurrentStack((String)result);
        else
            return null;
    }
    
    private static boolean gotExist(int exitStatus, Object result) {
        // True only for a successful one-element double result equal to 1, e.g. [1] gives true,
        // while [5], an empty array or a failed call give false.
        if (successful(exitStatus) && (result instanceof double[])) {
            double[] resAsDub= (double[])result;
            if (resAsDub.length == 1)
                return (resAsDub[0] == 1);
        }
        return false;
    }
    
    private static MLArrayRef gotRef(int exitStatus, Object result) {
        // Any failure or non-ref result becomes null.
        if (successful(exitStatus) && (result instanceof MLArrayRef))
            return ((MLArrayRef)result);
        else
            return null;
    }
    
    private static final boolean successful(int exitStatus) {
        // A call counts as successful only when MATLAB reports execution status 0.
        return (Matlab.getExecutionStatus(exitStatus) == 0);
    }
    
    /** Returns the <code>Class</code> object associated with the class or interface
     *  with the given string name.  Invoking this method is equivalent to:
     *<blockquote><pre>
     *Class.forName(className)
     *</pre></blockquote>
     *
     * @param className    the fully qualified name of the desired class.
     * @return             the <code>Class</code> object for the class with the
     *		     specified name.
     * @throws <code>java.lang.NoClassDefFoundError</code>
     */
    static Class classForName(String className) {
        // The checked ClassNotFoundException is rethrown as NoClassDefFoundError, so callers need
        // no try block.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    /**
     * Lazily filled by InterestHandler on its first event and reused afterwards.
     */
    static Class integerClass;
    
}
