package com.mathworks.ide.arrayeditor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.mwt.message.MWMessage;

import java.awt.Frame;
import java.util.Vector;

/**
 * This class provides access to MATLAB.  It runs on a separate thread so that
 * callers in the MATLAB Main Thread aren't blocked.
 */
final class ArrayViewLooper
{
    /**
     * This keeps track of whether MATLAB is available or not
     */
    private static boolean sAvailable = false;

    /**
     * The looper is used for commands sent to MATLAB, and the MATLAB class is
     * used for synchronizing properly with MATLAB (this includes using the
     * looper appropriately and establishing notification of variable changes
     * in the MATLAB workspace)
     */
    private static MWLooper sLooper;
    private static Matlab sMatlab;

    /**
     * This is a list of all the variable side windows, maintained for broadcast
     * operations.
     */
    private static Vector sMVDList = new Vector();

    /**
     * This initializes the MATLAB connection (if possible) and registers for
     * notification of workspace events.
     */
    static
    {
        // Remember whether the Java interface is present
        if (Matlab.isMatlabAvailable())
        {
            // Every request method below checks this flag. When it is false, requests are dropped
            // and no observer is ever called back, so callers waiting on a callback get nothing.
            sAvailable = true;

            // Set up looper and MATLAB interface
            sLooper = new MWLooper("Array View Looper");
            // Requests go through the looper's own thread, so callers on the MATLAB main thread
            // are not blocked.
            sMatlab = new Matlab(sLooper);

            // Register for notification of changes in the workspace
            InterestHandler handler = new InterestHandler();
            // All five registrations share one handler and family 3, the only family
            // InterestHandler passes on. The second argument is passed as given, and the handler
            // forwards the eventid unchanged.
            sMatlab.registerInterest(3, Integer.MIN_VALUE, handler);
            sMatlab.registerInterest(3, 1073741824, handler);
            sMatlab.registerInterest(3, 536870912, handler);
            sMatlab.registerInterest(3, 268435456, handler);
            sMatlab.registerInterest(3, 1, handler);
        }
    }

    /**
     * Start opening the named variable: get the stack, check that the variable
     * exists, get its reference and then call completeInvoke.
     */
    protected static void invoke(String name, Frame frame)
    {
        // A null name sends no request, so completeInvoke is never reached for it.
        if (sAvailable && name != null)
            sMatlab.eval("dbstack", new InvokeHandler(name, frame));
    }

    /**
     * Get the current MATLAB stack.
     */
    protected static void getStack(MatlabVariableData data,  boolean initialRequest)
    {
        if (sAvailable)
            sMatlab.eval("dbstack", new GetStackHandler(data, initialRequest));
    }

    /**
     * The following methods are used to keep the variable data current with
     * MATLAB.
     */
    protected static void setValue(MLArrayRef ref, Object[] index, String value,
                                   MatlabVariableData data, Frame frame)
    {
        if (sAvailable)
            sMatlab.feval("arrayviewfunc", new Object[]{ "setdata", ref, index, value}, 1,
                          new RefSetHandler(data, frame));
    }

    /**
     * Update the variable width
     */
    protected static void setVarWidth(MLArrayRef ref, int newWidth,
                                      MatlabVariableData data, Frame frame)
    {
        if (sAvailable)
            sMatlab.feval("arrayviewfunc", new Object[]{ "setvarwidth", ref,
                          new Integer(newWidth) }, 1, new RefSetHandler(data, frame));
    }

    /**
     * Update the variable height
     */
    protected static void setVarHeight(MLArrayRef ref, int newHeight,
                                       MatlabVariableData data, Frame frame)
    {
        if (sAvailable)
            sMatlab.feval("arrayviewfunc", new Object[]{ "setvarheight", ref,
                          new Integer(newHeight) }, 1, new RefSetHandler(data, frame));
    }

    /**
     * Eval in MATLAB with console output.
     */
    protected static void eval(String str)
    {
        if (sAvailable)
            sMatlab.evalConsoleOutput(str);
    }

    protected static void eval(String str, Frame frame)
    {
        if (sAvailable)
        {
            // Without a frame, no observer is attached and failures are not reported.
            if (frame != null)
                sMatlab.eval(str, new EvalHandler(frame));
            else
                sMatlab.eval(str, null);
        }
    }

    /**
     * Get the latest data from MATLAB.
     */
    protected static void getData(MatlabVariableData data, MLArrayRef ref, String format,
                                  boolean release)
    {
        if (sAvailable)
            sMatlab.feval("arrayviewfunc", new Object[]{ "getdata", ref, format}, 1,
                          new GetDataHandler(data, ref, release));
    }

    /**
     * Get the reference in MATLAB corresponding to this name... This is an
     * asynchronous operation that will ultimately, when it completes, send a
     * gotRef to the indicated variable data object.
     */
    protected static void getRef(MatlabVariableData data, String name)
    {
        // There is no availability check here because getExist makes it. If that check fails, the
        // data object never receives gotRef.
        getExist(name, new GetRefHandler(data, name));
    }

    /**
     * Get a shared data copy of the indicated array...
     */
    protected static void getSharedDataCopy(MatlabVariableData data, MLArrayRef ref)
    {
        if (sAvailable)
        {
            // GetSharedDataCopyHandler always answers a non-null data object, with null on
            // failure.
            sMatlab.feval("system_dependent", new Object[]{ new double[]{ 45.0 }, ref }, 1,
                          new GetSharedDataCopyHandler(data));
        }
    }

    /**
     * Variable data registers itself with ArrayViewLooper upon creation and
     * must unregister itself when disposed.
     */
    protected static void register(MatlabVariableData data)
    {
        // This list is also read from the looper thread by InterestHandler, so every access locks
        // it. The contains check keeps each data object listed once, so it gets one gotInterest
        // per event.
        synchronized(sMVDList)
        {
            if (!sMVDList.contains(data))
                sMVDList.addElement(data);
        }
    }

    protected static void unregister(MatlabVariableData data)
    {
        synchronized(sMVDList)
        {
            // Because register never adds duplicates, removing the first match removes the entry
            // entirely.
            if (sMVDList.contains(data))
                sMVDList.removeElement(data);
        }
    }

    private static void getExist(String str, CompletionObserver o)
    {
        if (sAvailable && str != null)
            sMatlab.feval("exist", new Object[]{ str }, 1, o);
    }

    private static void getRef(String str, CompletionObserver o)
    {
        if (sAvailable && str != null)
        {
            // The name is placed into the evaluated text as it stands. A successful result arrives
            // as an MLArrayRef, which gotRef checks for.
            sMatlab.feval("eval", new Object[]{ "system_dependent(45," + str + ")" }, 1, o);
        }
    }

    /**
     * Returns null only on failure or a non-String result, because getCurrentStack falls back to
     * "Base". InvokeHandler treats null as the signal to stop.
     */
    private static String gotStack(int runStatus, Object retVal)
    {
        String newStack = null;
        if (successful(runStatus))
        {
            // Handle the retVal properly..
            if (retVal instanceof String)
                newStack = ArrayViewUtils.getCurrentStack((String) retVal);
        }

        return newStack;
    }

    /**
     * True only for a one-element double result equal to 1, the value MATLAB's exist gives for a
     * variable. An empty array, any other value or a failed call all give false.
     */
    private static boolean gotExist(int runStatus, Object retVal)
    {
        boolean value = false;
        if (successful(runStatus))
        {
            if (retVal instanceof double[])
            {
                // Handle the retVal properly, it must be a single value
                double[] retArr = (double[]) retVal;
                if (retArr.length == 1)
                    value = retArr[0] == 1;
            }
        }

        return value;
    }

    /**
     * Returns null on failure or on any result that is not an MLArrayRef.
     */
    private static MLArrayRef gotRef(int runStatus, Object retVal)
    {
        MLArrayRef ref = null;
        if (successful(runStatus))
        {
            // Handle the retVal properly
            if (retVal instanceof MLArrayRef)
                ref = (MLArrayRef) retVal;
        }

        return ref;
    }

    /**
     * Return whether the given status is successful.
     */
    private static final boolean successful(int runStatus)
    {
        boolean ok = true;

        // Any nonzero execution status counts as a failure.
        if (Matlab.getExecutionStatus(runStatus) != 0)
            ok = false;

        return ok;
    }

    /********************************************************************
     * CompletionObserver in use with MatlabThread.
     * 
     */
    private static class InterestHandler implements CompletionObserver
    {

        public void completed(int runStatus, Object res)
        {
            // Determine which message is coming.  Notify all registered
            // windows.

            MWMessage msg = (MWMessage) res;
            int family = ((Integer) msg.findData("familyid",Integer.class));
            int action = ((Integer) msg.findData("eventid",Integer.class));

            // Only workspace events are of interest to the view...
            if (family == 3)
            {
                // Use a clone since we don't want to synchronize for the
                // duration of the event...
                Vector mvdList = null;
                // The list is cloned under the lock and walked without it. This lets gotInterest
                // register or unregister without blocking or changing the list during the walk.
                synchronized(sMVDList)
                {
                    mvdList = (Vector) sMVDList.clone();
                }

                // Send it to all the MVDs
                for (int i = 0; i < mvdList.size(); i++)
                {
                    MatlabVariableData mvd = (MatlabVariableData) mvdList.elementAt(i);
                    if (mvd != null)
                        mvd.gotInterest(action);
                }
            }
        }
    }

    /********************************************************************
     * CompletionObserver in use with MatlabThread.
     * 
     */
    private static class InvokeHandler implements CompletionObserver
    {
        private String fName;
        private Frame fFrame;
        /**
         * Step 0 waits for the stack, 1 for exist and 2 for the reference. The same observer is
         * passed to each of the three requests.
         */
        private int fStep;

        /**
         * Used to pass information from the first step to the second step...
         */
        private String fCurStack;

        /**
         * State engine constructor.
         */
        InvokeHandler(String name, Frame frame)
        {
            // Remember pertinent info
            fName = name;
            fFrame = frame;

            // Initialize the state engine
            fCurStack = null;
            fStep = 0;
        }

        /**
         * This handles the state engine for the following workflow:
         * <li> Get the current stack
         * <li> If that worked, make sure the variable exists
         * <li> If so, continue to get the reference
         * <li> Once all of that has worked (or failed) call completeInvoke.
         */
        public void completed(int runStatus, Object res)
        {
            MLArrayRef ref = null;

            // Since this happens asynchronously, the desired functionality is governed
            // by the step number...
            switch (fStep)
            {
                case 0:
                    fCurStack = ArrayViewLooper.gotStack(runStatus, res);
                    if (fCurStack != null)
                    {
                        // The step must advance before the next request, because its result comes
                        // back into this same object.
                        fStep++;
                        getExist(fName, this);
                    }
                    else
                        ArrayEditor.completeInvoke(fName, null, null, false, fFrame);
                    break;
                case 1:
                    // If the variable does not exist, the stack found in step 0 is still reported,
                    // with a null reference and false.
                    if (ArrayViewLooper.gotExist(runStatus, res))
                    {
                        fStep++;
                        getRef(fName, this);
                    }
                    else
                        ArrayEditor.completeInvoke(fName, fCurStack, null, false, fFrame);
                    break;
                case 2:
                    ref = ArrayViewLooper.gotRef(runStatus, res);
                    // True means the variable existed. The reference may still be null if this
                    // last request failed.
                    ArrayEditor.completeInvoke(fName, fCurStack, ref, true, fFrame);
                    break;
                // Calls that arrive after step 2 are ignored.
                default:
                    break;
            }
        }
    }

    /********************************************************************
     * CompletionObserver in use with MatlabThread.
     */
    private static class GetStackHandler implements CompletionObserver
    {
        /**
         * These are used for sending the return the proper side window.
         */
        private boolean fInitialRequest;
        private MatlabVariableData fData;

        /**
         * Constructor.
         */
        GetStackHandler(MatlabVariableData data, boolean initialRequest)
        {
            // Remember it
            fData = data;
            fInitialRequest = initialRequest;
        }

        public void completed(int runStatus, Object res)
        {
            // On failure or a non-String result, nothing is sent to the data object.
            if (ArrayViewLooper.successful(runStatus))
            {
                // Handle the resultStr properly..
                if (res instanceof String)
                {
                    String newStack = ArrayViewUtils.getCurrentStack((String) res);
                    if (fData != null)
                        fData.gotStack(newStack, fInitialRequest);
                }
            }
        }
    }

    /********************************************************************
     * CompletionObserver in use with MatlabThread.
     */
    private static class RefSetHandler implements CompletionObserver
    {
        private MatlabVariableData fData;
        private Frame fFrame;

        RefSetHandler(MatlabVariableData data, Frame frame)
        {
            fData = data;
            fFrame = frame;
        }

        public void completed(int runStatus, Object res)
        {
            // Without a data object, only failure messages are shown. With one, any String result
            // is shown even on success, and a returned reference replaces the variable reference
            // whatever the status.
            if (fData == null)
            {
                // Only report failures
                if (!ArrayViewLooper.successful(runStatus) && res instanceof String && fFrame != null)
                    ArrayViewUtils.arrayViewAlert(fFrame, (String) res);
            }
            else
            {
                // A string result is a message for the user, a reference is the new value
                if (res instanceof String && fFrame != null)
                    ArrayViewUtils.arrayViewAlert(fFrame, (String) res);
                else if (res instanceof MLArrayRef)
                    fData.setVariableRef((MLArrayRef) res);
            }
        }
    }

    /********************************************************************
     * CompletionObserver in use with MatlabThread.
     * 
     */
    private static class GetDataHandler implements CompletionObserver
    {
        /**
         * These are used for passing the data (or error) messages up to the
         * appropriate view.
         */
        private MatlabVariableData fData;

        /**
         * References that need to be released once the return value from our
         * request is in hand..
         */
        private MLArrayRef fRef;

        /**
         * Constructor
         */
        GetDataHandler(MatlabVariableData data, MLArrayRef ref, boolean release)
        {
            // Remember the data
            fData = data;

            // The reference is kept only when release is true. It is then disposed after the
            // reply, whether or not the request succeeded.
            if (release)
                fRef = ref;
            else
                fRef = null;
        }

        public void completed(int runStatus, Object res)
        {
            // If the request was successful then the response data is available,
            // so get it for our view..
            if (ArrayViewLooper.successful(runStatus))
            {
                // A successful non-String result is delivered as gotData(null). A failure delivers
                // nothing.
                if (fData != null)
                {
                    if (res instanceof String)
                        fData.gotData((String) res);
                    else
                        fData.gotData(null);
                }
            }

            // Release the reference if asked to
            if (fRef != null)
                fRef.dispose();
        }
    }

    /********************************************************************
     * CompletionObserver in use with MatlabThread.
     * 
     */
    private static class GetRefHandler implements CompletionObserver
    {
        /**
         * These are used for sending the data up to the appropriate view.
         */
        private MatlabVariableData fData;
        private String fName;

        /**
         * State engine variable...
         */
        private int fStep;

        /**
         * Constructor.
         */
        GetRefHandler(MatlabVariableData data, String name)
        {
            // Remember it
            fData = data;
            fName = name;
            fStep = 0;
        }

        /**
         * This handles the state engine for the following workflow:
         * <li> Make sure the variable exists
         * <li> If so, get the reference and pass it to gotRef
         */
        public void completed(int runStatus, Object res)
        {
            MLArrayRef ref = null;

            // Since this happens asynchronously, the desired functionality is governed
            // by the step number...
            switch (fStep)
            {
                case 0:
                    // Not found gives gotRef(null, false, true). After a found variable, step 1
                    // always passes true, even with a null reference.
                    if (ArrayViewLooper.gotExist(runStatus, res))
                    {
                        // Set before the next request, since the reply returns to this object.
                        fStep = 1;
                        getRef(fName, this);
                    }
                    else
                        fData.gotRef(null, false, true);
                    break;
                case 1:
                    ref = ArrayViewLooper.gotRef(runStatus, res);
                    fData.gotRef(ref, true, true);
                    break;
                default:
                    break;
            }
        }
    }

    private static class GetSharedDataCopyHandler implements CompletionObserver
    {
        private MatlabVariableData fData;

        GetSharedDataCopyHandler(MatlabVariableData data)
        {
            fData = data;
        }

        public void completed(int runStatus, Object res)
        {
            if (fData != null)
            {
                // Any failure or unexpected result gives null, so a non-null data object always
                // gets an answer.
                if (ArrayViewLooper.successful(runStatus) && res instanceof MLArrayRef)
                    fData.gotSharedDataCopy((MLArrayRef) res);
                else
                    fData.gotSharedDataCopy(null);
            }
        }
    }

    /********************************************************************
     * CompletionObserver in use with MatlabThread.
     */
    private static class EvalHandler implements CompletionObserver
    {
        private Frame fFrame;

		EvalHandler(Frame frame) {
			fFrame = frame;
		}

        public void completed(int runStatus, Object res)
        {
            // If the request failed then show the error message
            if (!ArrayViewLooper.successful(runStatus))
            {
                // Handle the resultStr properly...
                if (res instanceof String && fFrame != null)
                    ArrayViewUtils.arrayViewAlert(fFrame, (String) res);
            }
        }
    }
}
