package com.mathworks.page.utils;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;

/**
* Completion observer that relays the result of a Matlab call to an
* MLEvalListener as a success or a failure.
*/
class MLEvalObserver implements CompletionObserver
{
	private MLEvalListener fListener;
	private int fCommandId;
	private String fCommand; 
	private Object[] fExtras;
	/**
	 * This is true only for an observer built by makeLasterrObserver, or while handling a String
	 * error return.
	 */
	private boolean fWasError = false;

   public MLEvalObserver( int cmdID, MLEvalListener listener, Object[] extras)
   { 
   	fListener = listener;
   	fCommandId = cmdID;   	
   	fExtras = extras;
   	initializeObserver();
   }
   
	/**
	 * Without a listener, every completion is dropped, because each callback is guarded by a null
	 * check.
	 */
	public MLEvalObserver(String command)
	{ 
		fCommand = command;
		initializeObserver();
	}

	public MLEvalObserver(String command, int cmdID, MLEvalListener listener)
	{ 
		fCommand = command;
        fCommandId = cmdID;
		fListener = listener; 
		initializeObserver();
	}
	
   public MLEvalObserver(String command, int cmdID, MLEvalListener listener, Object[] extras)
   { 
      fCommand = command;
      fCommandId = cmdID;
      fListener = listener;
      fExtras = extras;
      initializeObserver();
   }
   

   private void initializeObserver()
   {
   }
	
	/**
	* Create an observer for a lasterr call whose result is reported as a failure.
	*/
	private MLEvalObserver makeLasterrObserver(int cmdID, MLEvalListener listener,
                Object[] extras)
	{
		// The lasterr observer carries the original ID, listener and extras, so its String result
		// reaches the original listener as a failure.
		MLEvalObserver ld = new MLEvalObserver("lasterr", cmdID, listener, extras);
		ld.fWasError = true;
		return ld;
	}
         	
	public void completed(int executionStatus, Object returnVal)
	{			
		/**
	     * If an error occurs Matlab may return a String, which is then
		  * taken as the error message.
		  */
		if( Matlab.getExecutionStatus(executionStatus) != 0 )   // same as an exception condition
		{	
			// Without a message, nothing is reported now. The failure arrives only when the
			// lasterr call completes.
			if( !(returnVal instanceof String) )  
			{
            /**
			  	* Ask Matlab for lasterr; its observer reports the message
				* as a failure.
				*/
            new MLEval().getMatlab().feval("lasterr", new Object[0], 1, 
            		makeLasterrObserver(fCommandId, fListener, fExtras));
            // Returning here keeps the listener from hearing about this completion twice.
            return;
			}
			else fWasError = true; // treat it like we are coming from the lasterr feval
		}

		/**
		* If there was an error then we want to relay the return val to the listener
		* as a FAILURE.
		*/
		if( fWasError )
		{
			if( fListener != null )
			{
    		if( fExtras == null )
    			fListener.evalFailure( fCommandId, (String)returnVal );
    		else fListener.evalFailure( fCommandId, (String)returnVal, fExtras );
         } 
         // The flag is reset so a later completion on this observer is judged afresh.
         fWasError = false;
         return;
		}
		
		if( fListener != null )
		{	
			if( fExtras == null )
				fListener.evalSuccess( fCommandId, returnVal );
			else fListener.evalSuccess( fCommandId, returnVal, fExtras );
		}
	}
	private void writeDebugLog( String message, Object data )
	{
	 	// fCommand is null for observers built by the ID-only constructor, so the prefix reads
	 	// "(null)".
	 	MLEvalDebug.writeDebugLog( "(" + fCommand + ") " + 
	                               message + ": " + 
	                               MLEvalDebug.getDebugString( data ) + 
	                               System.getProperty("line.separator") );
	}
} // MLEvalObserver
