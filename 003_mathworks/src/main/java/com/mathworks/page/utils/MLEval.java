package com.mathworks.page.utils;

import com.mathworks.hg.types.HGHandle;
import com.mathworks.jmi.Matlab;

/**
* To avoid using the lower level Matlab.eval(), feval(), and mtFeval() calls 
* every time, you can instantiate and set up an MLEval 
* object with all the information and use its eval() method to run the command
* asynchronously.  The result or the error is delivered to the MLEvalListener.
* <p>  
* There are also several convenience methods which will construct the call
* for you and run the command.  Those methods add some clarity to the code.
* <pre>
*       MLEval.get( mlHandle, property, new MLEvalListener)
* </pre>
* versus
* <pre>
*		MLEval mleval = new MLEval()
* 		mleval.setCommand("get");
*		mleval.setInputArguments(new Object[] { propertiesArray });
*		mleval.setNumLeftHandArguments(1);
*		mleval.setCommandId(commandID);
*		mleval.setEvalListener(new MLEvalListener);
*   	mleval.eval();
* </pre>
* The results of all MLEval methods (except for an mtFeval()) are returned through 
* the MLEvalListener that must be provided. 
*/
public class MLEval 
{
	/** the default command ID. */
	public static final int ID_NULL = 0;
	/** this is the id passed by the get convenience methods. */
	public static final int ID_GET = -1;
	/** this is the id passed by the set convenience methods */
	public static final int ID_SET = -2;
   
   // A single Matlab, shared by all MLEval calls.
   private static Matlab sMatlab = new Matlab();
  
   private String fCmd = "";
   /**
    * Null by default. With fNumOutputs also 0, eval() takes the evalNoOutput path, and the
    * listener, ID and extras are never used.
    */
   private Object[] fInputArgs;
   private int fNumOutputs;
   /**
    * 0 equals ID_NULL.
    */
   private int fID = 0;
   /**
    * A no-op adapter by default, so the eval() and feval paths can call evalInitialize without a
    * null check. A null set through a constructor or setEvalListener makes those paths throw
    * NullPointerException. mtFeval() accepts a null listener.
    */
   private MLEvalListener fListener = new MLEvalListenerAdapter();
   private Object[] fExtras;

      
   /** 
    * Default constructor 
    */
   public MLEval() { }


   /**
    * Set up MLEval with just a Matlab command.  Nothing will be done
    * until eval() is called.
    * @param cmd  any valid matlab command, m-fcn, or p-file
    */
   public MLEval(String cmd)
   {
		// Args stay null and nargout stays 0, so eval() runs evalNoOutput and no listener hears
		// about it.
		fCmd = cmd;  
   }

   
   /**
    * Set up MLEval with the a Matlab command, input arguments and the number
    * of output arguments.  The command ID stays ID_NULL and the default
    * listener is used.
    * Nothing will be done until eval() is called
    * @param cmd  any valid matlab command, m-fcn, or p-file
    * @param args an array of Matlab arguments
    * @param nargout the number of return arguments required
    */
   public MLEval(String cmd, Object[] args, int nargout)
   {
		fCmd = cmd;  
	   // May be null. eval() then chooses between evalNoOutput and eval by nargout alone.
	   fInputArgs = args;
	   fNumOutputs = nargout;
   }

   
   /**
    * Set up MLEval with a Matlab command for later use in an MJI eval.  
    * Nothing will be done until eval() is called
    * @param cmd  any valid matlab command, m-fcn, or p-file
    * @param id the ID to pass to the MLEvalListener object
    * @param listener the MLEvalListener object
    */
   public MLEval(String cmd, int id, MLEvalListener listener)
   {
      // Args stay null and nargout stays 0, so eval() still takes the evalNoOutput path and
      // ignores this listener and ID until setInputArguments or setNumLeftHandArguments changes
      // that.
      fCmd = cmd;
      fID = id; 
      fListener = listener;
   }

      
   /**
    * Set up MLEval with the a Matlab command for later use in an MJI eval.  
    * Nothing will be done until eval() is called
    * @param cmd  any valid matlab command, m-fcn, or p-file
    * @param id the ID to pass to the MLEvalListener object
    * @param listener the MLEvalListener object
    * @param extras an array of extra arguments
    */
   public MLEval(String cmd, int id, MLEvalListener listener, Object[] extras)
   {
      fCmd = cmd; 
      fID = id;
      fListener = listener;
      // Extras reach the listener only on the feval path or through mtFeval(). The eval(cmd, id,
      // listener) path drops them.
      fExtras = extras;
   }
     

   /**
    * Set up MLEval with the a Matlab command, input arguments and the number
    * of output arguments.  The MLEvalListener object will be given a 
    * callback when the return is ready. 
    * Nothing will be done until eval() is called
    * @param cmd  any valid matlab command, m-fcn, or p-file
    * @param args an array of Matlab arguments
    * @param nargout the number of return arguments required
    * @param id the ID to pass to the MLEvalListener object 
    * @param listener the MLEvalListener object
    */
   public MLEval(String cmd, Object[] args, int nargout, int id,
            MLEvalListener listener)
   {
		fCmd = cmd;  
	   fNumOutputs = nargout;
	   fInputArgs = args;
      fID = id;
      fListener = listener;
   }

      
   /**
    * Set up the MLEval with the commandstring, input arguments and the number
    * of output arguments.  Identify the call with an
    * ID and set up the MLEvalListener that should be
    * used when reading back the results of the function evaluation.
    * @param cmd  any valid matlab command, m-fcn, or p-file
    * @param args and array of arguments
    * @param nargout the number of return arguments requested
    * @param id the ID to pass to the MLEvalListener object
    * @param listener the MLEvalListener object
    * @param extras an array of extra arguments 
    */
   public MLEval(String cmd, Object[] args, int nargout, int id,
            MLEvalListener listener, Object[] extras)
   {
		fCmd = cmd; 
	   fNumOutputs = nargout;
	   fInputArgs = args;
      fID = id;
      fListener = listener;
      fExtras = extras;
   }
   
   /** Set the Matlab command string. */
   public void setCommand(String cmd)
   {
		fCmd = cmd; 
   }
   
   /** Get the Matlab command string */
   public String getCommand(){ return fCmd; }

   
   /**
    * Set the input arguments. 
    * <p>
    * When calling the eval() method there are three possibilities.  
    * 1) If the input argument list is null and the number of output
    * arguments is 0 then Matlab.evalNoOutput will be called.  
    * 2) If the input argument list is null otherwise then an asynchronous
    * Matlab.eval is run and the result is sent to the listener.
    * 3) If the input argument list is not null then an asynchronous
    * Matlab.feval is run and the result is sent to the listener.
    */
   public void setInputArguments(Object[] a){ fInputArgs = a; }
   
   /** Get input arguments */
   public Object[] getInputArguments(){ return fInputArgs; }
   
   
   /**
    * Set the number of left-hand/output arguments
    * <p>
    * When calling the eval() method there are three possibilities.  
    * 1) If the input argument list is null and the number of output
    * arguments is 0 then Matlab.evalNoOutput will be called.  
    * 2) If the input argument list is null otherwise then an asynchronous
    * Matlab.eval is run and the result is sent to the listener.
    * 3) If the input argument list is not null then an asynchronous
    * Matlab.feval is run and the result is sent to the listener.
    */
   public void setNumLeftHandArguments(int nargout){ fNumOutputs = nargout; }
   
   /** Get the number of left-hand/output arguments */
   public int getNumLeftHandArguments() { return fNumOutputs; }
   
   
   /**
    * Set the command ID, which this class gives to the MLEvalListener/Adapter
    * it is given.<p>This method does not affect how eval() is executed or its
    * arguments, unlike setting the input arguments.
    */ 
   public void setCommandId(int id){ fID = id; }

   
   /** Get the command ID. */
   public int getCommandId() { return fID; } 


   /**
    * Identify the class that needs to receive results from eval(), which is also
    * the class that will be given the command ID when eval() is executed.
    */ 
   public void setEvalListener(MLEvalListener listener)
   { fListener = listener; }

   
   /** 
    * Get the listener that will process the results and the one
    * to which errors are reported.
    */
   public MLEvalListener getEvalListener() { return fListener; }
       
   
   /** 
    * Set additional arguments that you would like returned in the
    * listener's evalSuccess() or evalFailure() callback.
    */
   public void setExtras(Object[] extras){ fExtras = extras; }
   
   
   /** 
    * Return additional arguments given to the listener's evalSuccess() or
    * evalFailure() callback.
    */
   public Object[] getExtras() { return fExtras; }

      
   /**
    * Return the MJI Matlab object that is used by this class.
    */ 
   public static Matlab getMatlab() { return sMatlab; }


   /** 
    * Double every single quote so that the string can be placed inside
    * a quoted Matlab string.
    * @param s  the string to escape
    */
   public static String escapeQuotes(String s)
   {
	   // Each quote is doubled, e.g. it's becomes it''s. An empty string returns "", and a null
	   // one throws NullPointerException.
	   String result = "";  
	   for( int i=0; i<s.length(); i++ )
	   {
	   	char ch = s.charAt(i);
	   	if( ch == '\'' )
	   		result += "''";
	   	else 
	   		result += ch;
	   }
	   return result;
   }
   
   
   /** Allow an object to see if its actually possible to evaluate anything. */ 
   public static boolean canEval() 
   { return Matlab.isMatlabAvailable(); }
   
   
   /**
    * Run the command that has been set up.
    * <p>
    * There are three possibilities.  
    * 1) If the input argument list is null and the number of output
    * arguments is 0 then Matlab.evalNoOutput will be called.  
    * 2) If the input argument list is null otherwise then an asynchronous
    * Matlab.eval is run and the result is sent to the listener.
    * 3) If the input argument list is not null then an asynchronous
    * Matlab.feval is run and the result is sent to the listener.
    */
   public void eval()
   {
      // Input arguments are tested first, so any non-null array, even an empty one, goes to feval
      // whatever nargout is. Without arguments only zero versus nonzero nargout matters, because
      // eval(cmd, id, listener) takes no nargout.
      if( fInputArgs != null )
         feval( fCmd, fInputArgs, fNumOutputs, fID, fListener, fExtras );
      else if( fNumOutputs == 0 )
         evalNoOutput( fCmd );
      else
      	eval(fCmd, fID, fListener);  
   }   
   
      
   /** 
    * A shorthand for Matlab.evalConsoleOutput( String ).
    * @see com.mathworks.jmi.Matlab
    */ 
   public static void eval(String cmd)
   {
       // The static one-argument eval uses evalConsoleOutput, while the instance eval() with no
       // outputs uses evalNoOutput.
       sMatlab.evalConsoleOutput(cmd);
   }

   /** 
    * A shorthand for Matlab.evalNoOutput( String )
    * 
    */ 
   public static void evalNoOutput(String cmd)
   {
       sMatlab.evalNoOutput(cmd);
   }

   /**
    * A convenience method to MJI Matlab.eval( String, CompletionObserver ).  The ID 
    * is relayed back to the the Listener via its completion callback.
    * @param cmd  any valid matlab command, m-fcn, or p-file
    * @param id an arbitrary ID number for this command
    * @param listener the object that wants the callback
    * @see com.mathworks.jmi.Matlab
    */
   public static void eval(String cmd, int id, MLEvalListener listener)
   {
      // The listener is initialized before the command is handed to Matlab, so it sees
      // evalInitialize before the observer can report completion.
      listener.evalInitialize(id);
      // The command name goes into the observer here but not on the feval path, where the observer
      // is built without it.
      sMatlab.eval(cmd, new MLEvalObserver(cmd, id, listener));
   }
     
   /**
    * A convenience method to MJI Matlab.eval( String, CompletionObserver ) with
    * the ID 0.
    * @param cmd  any valid matlab command, m-fcn, or p-file
    * @param listener the object that wants the callback
    * @see com.mathworks.jmi.Matlab
    */
   public static void eval(String cmd, MLEvalListener listener)
   {
      eval(cmd, 0, listener);
   }
   
   /**
    * A shorthand for Matlab.feval with a completion observer. The name of the
    * function, the arguments, number of return arguments sought and ID of function.
    * @param cmd  any valid matlab command, m-fcn, or p-file
    * @param args the array of arguments
    * @param nargout the number of return arguments required
    * @param id an arbitrary ID number for this command
    * @param listener the object that wants the callback
    * @see com.mathworks.jmi.Matlab
    */
   public static void feval(String cmd, Object[] args, int nargout, 
   					int id, MLEvalListener listener )
   { feval(cmd, args, nargout, id, listener, null); }

   
   
   /**
    * A shorthand for Matlab.feval with a completion observer. The name of the
    * function, the arguments, the number of return arguments sought and ID of function.
    * @param cmd  any valid matlab command, m-fcn, or p-file
    * @param args the array of arguments
    * @param nargout the number of return arguments required
    * @param id an arbitrary ID number for this command
    * @param listener the object that wants the callback
    * @param extras an array of extra arguments 
    * @see com.mathworks.jmi.Matlab
    */
   public static void feval(String cmd, Object[] args, int nargout, int id,
            MLEvalListener listener, Object[] extras)
   {
      // Same ordering as eval: initialize before dispatch.
      listener.evalInitialize(id);
      sMatlab.feval(cmd, args, nargout, new MLEvalObserver(id, listener, extras));
   }
   
   
/**
 * A shorthand for Matlab.feval with the ID 0.
 * @param cmd  any valid matlab command, m-fcn, or p-file
 * @param args the array of arguments
 * @param numOutputs the number of return arguments required
 * @param listener the object that wants the callback
 * @see com.mathworks.jmi.Matlab
 */
   public static void feval(String cmd, Object[] args, int numOutputs,
					MLEvalListener listener)
	{  feval(cmd, args, numOutputs, 0, listener, null);  }
      

   /**
    * A shorthand for Matlab.feval with the ID 0 and no return arguments.
    * Use this feval method if you do not want to supply an ID or a listener.  The return
    * is disregarded and no action is taken. The name of the Matlab function and
    * array of arguments must be given.
    * @param cmd  any valid matlab command, m-fcn, or p-file
    * @param args the array of arguments
    * @see com.mathworks.jmi.Matlab
    */
   public static void feval(String cmd, Object[] args)
   {  feval(cmd, args, 0, 0, new MLEvalListenerAdapter(), null);  }


   /**
    * Use to see if Matlab is available.
    */
   public static boolean isMatlabAvailable()
   { return Matlab.isMatlabAvailable(); }
   
   
   /**
    * Run the given Runnable once Matlab is ready.
    */
   public static void whenMatlabReady(final Runnable r )
   {  Matlab.whenMatlabReady(r);  }
   
   
   /**
    * This is a synch call and equivalent to Matlab.mtFeval( String, Object[], int ); 
    * If it fails it will throw an exception.
    * @param fcnName  the Matlab function name
    * @param fcnArgs the arguments to the function
    * @param nargout the number of return arguments required
    */
   public static Object mtFeval( String fcnName, Object[] fcnArgs, int nargout )
         throws Exception
   { return Matlab.mtFeval(fcnName, fcnArgs, nargout); }


   /** 
    * This is an alternative to calling Matlab.mtFeval directly, this method
    * uses the MLEvalListener to deliver the command ID of this object. It is a
    * synch call.
    */
   public Object mtFeval()
				throws Exception
	{
   		// This is synchronous: the listener is told on the calling thread before this returns or
   		// rethrows. Unlike eval() and the static feval paths, evalInitialize is not called here.
   		int cmdID = getCommandId();
   		MLEvalListener listener = getEvalListener();
   		Object[] extras = getExtras();
   		Object returnVal;
   		try 
   		{   			
   			returnVal = 
                    Matlab.mtFeval(getCommand(), getInputArguments(), getNumLeftHandArguments());
         		if ( listener != null )
         		{
            	// Extras decide the overload. A null array uses the two-argument callback, so a
            	// listener may see either form.
            	if ( extras == null )
            	{ listener.evalSuccess(cmdID, returnVal); }
            	else
            	{ listener.evalSuccess(cmdID, returnVal, extras); }
         	}
   		}
   		catch(Exception e) 
		{ 
   			returnVal = null;
   			if ( listener != null )
   			{
   			if ( extras == null )
            { listener.evalFailure(cmdID, e.getMessage()); }
            else
            { listener.evalFailure(cmdID, e.getMessage(), extras); }			
   		}
         		// The original exception is rethrown after the listener is told, so both the
         		// listener and the caller see the failure.
         		throw e;
        	}

   		return returnVal;
   	}



   
   /******************************    CONVENIENCE METHODS   ********************************/

   /**
    * A convenience method to simplify how Matlab gets are executed
    * @See com.mathworks.page.utils.MLEvalListener
    */
   private static void get(Object[] args, int cmdID, MLEvalListener listener)
   {  feval("get", args, 1, cmdID, listener);  }

   /**
    * A convenience method to simplify how Matlab gets are executed
    * with a handle graphics object.
    * @See com.mathworks.page.utils.MLEvalListener
    */
   public static void get(HGHandle target, String property, MLEvalListener listener)
   {
   		get(new Object[] {handle2double(target), property}, ID_GET, listener);
   }


   /**      
    * A convenience method to simplify how Matlab gets are executed
    * on multiple objects.
    * @See com.mathworks.page.utils.MLEvalListener
    */
   public static void get(HGHandle[] target, String property, MLEvalListener listener)
   { get(new Object[] {handle2double(target), property}, ID_GET, listener); }

   /**
    * A convenience method to simplify how Matlab gets are executed
    * with a handle graphics object.
    * @See com.mathworks.page.utils.MLEvalListener
    */
   public static void get(HGHandle target, String property, int ID, MLEvalListener listener)
   { get(new Object[] {handle2double(target), property}, ID, listener); }


   /**      
    * A convenience method to simplify how Matlab gets are executed
    * on multiple objects.
    * @See com.mathworks.page.utils.MLEvalListener
    */
   public static void get(HGHandle[] target, String property, int ID, MLEvalListener listener)
   { get(new Object[] {handle2double(target), property}, ID, listener); }


   /**
    * A convenience method to simplify how Matlab sets are executed, with a
    * listener that ignores the result.
    * @see com.mathworks.page.utils.MLEvalListener
    */
   private static void set(Object[] args)
   {  feval("set", args, 0, ID_SET, new MLEvalListenerAdapter());  }

   /**
    * A convenience method to simplify how Matlab sets are executed.
    * @see com.mathworks.page.utils.MLEvalListener
    */
   private static void set(Object[] args, int ID, MLEvalListener listener )
   {  feval("set", args, 0, ID, listener);  }

   /**
    * A convenience method to simplify how Matlab sets are executed
    * on a handle graphics object.
    * @see com.mathworks.page.utils.MLEvalListener
    */ 
   public static void set(HGHandle target, String property, Object value)
   {  set(new Object[] {handle2double(target), property, value});  }

   /**
    * A convenience method to simplify how Matlab sets are executed
    * on multiple objects, property val pair Array.
    * @see com.mathworks.page.utils.MLEvalListener
    */
   public static void set(HGHandle[] target, String property, Object value)
   {  set(new Object[] {handle2double(target), property, value});  }

   /**
    * A convenience method to simplify how Matlab sets are executed
    * on a handle graphics object.
    * @see com.mathworks.page.utils.MLEvalListener
    */ 
   public static void set(HGHandle target, String property, Object value, MLEvalListener listener)
   {  set(new Object[] {handle2double(target), property, value}, ID_SET, listener);  }

   /**
    * A convenience method to simplify how Matlab sets are executed
    * on multiple objects, property val pair Array.
    * @see com.mathworks.page.utils.MLEvalListener
    */
   public static void set(HGHandle[] target, String property, Object value, MLEvalListener listener)
   {  set(new Object[] {handle2double(target), property, value}, ID_SET, listener);  }

   /**
    * A convenience method to simplify how Matlab sets are executed
    * on a handle graphics object.
    * @see com.mathworks.page.utils.MLEvalListener
    */
   public static void set(HGHandle target, String property, Object value, int ID, MLEvalListener listener)
   {  set(new Object[] {handle2double(target), property, value}, ID, listener);  }

   /**
    * A convenience method to simplify how Matlab sets are executed
    * on multiple objects, property val pair Array.
    * @see com.mathworks.page.utils.MLEvalListener
    */
   public static void set(HGHandle[] target, String property, Object value, int ID, MLEvalListener listener)
   {  set(new Object[] {handle2double(target), property, value}, ID, listener);  }



   /**
    * A convenience method to simplify how Matlab sets are executed
    * on a handle graphics object.
    * @see com.mathworks.page.utils.MLEvalListener
    */ 
   public static void set(HGHandle target, String[] properties, Object[] values)
   {  set(getInputArguments(handle2double(target), properties, values)); }


   /**
    * A convenience method to simplify how Matlab sets are executed
    * on multiple objects, property val pair Array.
    * @see com.mathworks.page.utils.MLEvalListener
    */
   public static void set(HGHandle[] target, String[] properties, Object[] values)
   {  set(getInputArguments(handle2double(target), properties, values)); }

   /**
    * A convenience method to simplify how Matlab sets are executed
    * on a handle graphics object.
    * @see com.mathworks.page.utils.MLEvalListener
    */ 
   public static void set(HGHandle target, String[] properties, Object[] values, MLEvalListener listener)
   { set(getInputArguments(handle2double(target), properties, values), ID_SET, listener); }


   /**
    * A convenience method to simplify how Matlab sets are executed
    * on multiple objects, property val pair Array.
    * @see com.mathworks.page.utils.MLEvalListener
    */
   public static void set(HGHandle[] target, String[] properties, Object[] values, MLEvalListener listener )
   { set(getInputArguments(handle2double(target), properties, values), ID_SET, listener); }

   /**
    * A convenience method to simplify how Matlab sets are executed
    * on a handle graphics object.
    * @see com.mathworks.page.utils.MLEvalListener
    */ 
   public static void set(HGHandle target, String[] properties, Object[] values, int ID, MLEvalListener listener)
   { set(getInputArguments(handle2double(target), properties, values), ID, listener); }


   /**
    * A convenience method to simplify how Matlab sets are executed
    * on multiple objects, property val pair Array.
    * @see com.mathworks.page.utils.MLEvalListener
    */
   public static void set(HGHandle[] target, String[] properties, Object[] values, int ID, MLEvalListener listener )
   { set(getInputArguments(handle2double(target), properties, values), ID, listener); }


   // the below three methods are private on purpose, to hide the nastiness of dealing with
   // converting handles to doubles for a get. 
   
    private static double[] handle2double(HGHandle[] targets)
    {
       // A null array, or a null element, throws NullPointerException.
       double [] mxtargets = new double[targets.length];
       
       for (int i=0; i<targets.length; i=i+1)
       {
          mxtargets[i] = targets[i].getHandle();
       }
       
       return mxtargets;
    }

   private static double[] handle2double(HGHandle target)
   {
      // A single handle is still sent as a one-element array, the same shape the multi-handle
      // overloads send.
      double[] mxTarget = new double[1];
      mxTarget[0] = target.getHandle();
      return mxTarget;
    }

   
   /**
    * Extra names or values beyond the shorter array are dropped. For example, targets t,
    * properties {"Color","Tag","Visible"} and values {v1,v2} give count 2 and {t, "Color", v1,
    * "Tag", v2}, so "Visible" is lost.
    */
   private static Object[] getInputArguments(double[] targets, String[] properties, Object[] values)
   {
         int count;
       
         if ( properties.length <= values.length)
         { count = properties.length; }
         else 
         { count = values.length; }
       
         // Slot 0 holds the targets, followed by one name and value pair per count. Count 2 gives
         // 5 slots.
         Object[] args = new Object[2*count + 1];
       
       // put the arguments in the order that they are used in the 
       // Matlab get/set call.
       args[0] = targets;
    	// Pair i lands at 2i+1 and 2i+2, e.g. i=1 fills slots 3 and 4, so names and values
    	// alternate as the get/set call expects.
    	for (int i=0; i<count; i=i+1)
    	{
    		args[2*i + 1] = properties[i];
    		args[2*i + 2] = values[i];
    	}
      
   	return args;
   }
   
}
