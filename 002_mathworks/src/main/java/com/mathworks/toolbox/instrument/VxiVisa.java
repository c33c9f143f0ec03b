/*
 * Connects MATLAB instrument objects to VXI instruments through a VISA driver wrapper, on top of
 * the shared Vxi instrument behaviour. The constructor parses a VXI resource name and creates the
 * driver object. openHardware and closeHardware open and release the session, and
 * updatePropsOnOpen then pushes stored settings to the device. While the object is open, the
 * Poller calls poll, which turns queued driver actions into MATLAB read, write, interrupt and
 * trigger callbacks. Trigger and interrupt callbacks come in Action/Fcn pairs that can share one
 * MLArrayRef, so every replace or dispose step checks for sharing before freeing a reference.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.util.Timer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

public final class VxiVisa extends Vxi implements ActionListener 
{

	// Trigger Defines
    private static final int TTL0 = 0;
    private static final int TTL1 = 1;
    private static final int TTL2 = 2;
    private static final int TTL3 = 3;
    private static final int TTL4 = 4;
    private static final int TTL5 = 5;
    private static final int TTL6 = 6;
    private static final int TTL7 = 7;
    private static final int ECL0 = 8;
    private static final int ECL1 = 9;
    private static final int HARDWARE = 0;
    private static final int SOFTWARE = 10;

   // MATLAB callback properties
    private MLArrayRef interruptAction = ACTION;
    private MLArrayRef interruptFcn = ACTION;
    private MLArrayRef triggerAction = ACTION;
    private MLArrayRef triggerFcn = ACTION;
    
    // VXI-VISA specific properties
    protected int triggerLine = HARDWARE;
    protected int triggerType = HARDWARE;

	// Wrapper around the VISA driver
    VISA visa;

    /**
     * Second element of the array returned by visa.Create in openHardware; closeHardware passes it
     * back to visa.Close together with the session handle.
     */
    private int defaultRM;         
	
	/* *************************************************************
    *                     Interrupt properties                    *
    ****************************************************************/

/**
* set.interruptAction()
* *************************************************************
*  Sets the InterruptAction callback and mirrors it into
*  InterruptFcn.
* *************************************************************
**/

    public void setInterruptAction(MLArrayRef action) throws IniException
    {
        // Callback slot 3 is used for the whole interrupt pair: here, in verifyActionValue, in
        // disabledCallbacks and in executeEvent from poll.
        displayGrandfatheredWarning(3, "InterruptAction", "InterruptFcn");  

        // Verify property value, if invalid an error is thrown 
        MLArrayRef newAction = verifyActionValue("InterruptAction", 3, action);
        // Dispose the old callback, update property.

        if (interruptAction!=ACTION) interruptAction.dispose();
        interruptAction = newAction;
                 
         // This property has now been explicitly set; therefore reset disabledCallback flag  
        disabledCallbacks[3] = 0; 
            
        // InterruptFcn is rebuilt from the new InterruptAction, which is why setInterruptFcn and
        // disposeMLArrayRefs both check whether the two fields hold the same reference.
        interruptFcn = updateFcnProperty(interruptAction, 3);
     }

/**
* get.interruptAction()
* *************************************************************
*  Returns the InterruptAction callback.
* *************************************************************
**/

    public MLArrayRef getInterruptAction()
    {
        displayGrandfatheredWarning(3, "InterruptAction", "InterruptFcn");  

        return interruptAction;
    }
    /**
 * set.interruptFcn()
 * *************************************************************
 *  Sets the InterruptFcn callback.
 * *************************************************************
 **/

     public void setInterruptFcn(MLArrayRef fcn) throws IniException
     {
         // Verify property value, if invalid an error is thrown 
         MLArrayRef newFcn = verifyActionValue("InterruptFcn", 3, fcn);
         // Dispose the old callback unless it is shared with InterruptAction, update property.
         if (interruptFcn!=ACTION && interruptAction!=interruptFcn) interruptFcn.dispose();
         // The dispose above is skipped when InterruptFcn is the same object as InterruptAction,
         // so a reference still held by the Action field is not freed.
         interruptFcn = newFcn;          
        
         // This property has now been explicitly set; therefore reset disabledCallback flag  
         disabledCallbacks[3] = 0; 
     }

 /**
 * get.interruptFcn()
 * *************************************************************
 *  Returns the InterruptFcn callback.
 * *************************************************************
 **/

     public MLArrayRef getInterruptFcn()
     {
         return interruptFcn;
     }
 
 
 
	// ********************************************************************
   	// * TRIGGER PROPERTIES
    
/**
* set.triggerAction()
* *************************************************************
*  Sets the TriggerAction callback, mirrors it into TriggerFcn
*  and, while open, enables or disables the trigger event.
* *************************************************************
**/

    public void setTriggerAction(MLArrayRef action) throws IniException
    {
        // Callback slot 7 is used for the whole trigger pair, matching the executeEvent call in
        // poll.
        displayGrandfatheredWarning(7, "TriggerAction", "TriggerFcn"); 

        MLArrayRef newAction = verifyActionValue("TriggerAction", 7, action);
   
   		if (triggerAction!=ACTION) triggerAction.dispose();
        triggerAction = newAction;
             
     	// This property has now been explicitly set; therefore reset disabledCallback flag  
        disabledCallbacks[7] = 0; 
            
        triggerFcn = updateFcnProperty(triggerAction, 7);
        
        // While closed, only the property changes; updatePropsOnOpen enables event 204 later if a
        // TriggerFcn is set by then.
        if (status == 0) return;
        
        // Event 204 is switched on or off according to whether TriggerAction, and so the
        // TriggerFcn just derived from it, is now set.
        if (triggerAction == ACTION) visa.EnableAction(this, handle, 204, 0);
         else visa.EnableAction(this, handle, 204, 1);

     }

     /**
* get.triggerAction()
* *************************************************************
*  Returns the TriggerAction callback.
* *************************************************************
**/

    public MLArrayRef getTriggerAction()
    {
        displayGrandfatheredWarning(7, "TriggerAction", "TriggerFcn"); 

        return triggerAction;
    }

/**
* set.triggerFcn()
* *************************************************************
*  Sets the TriggerFcn callback and, while open, enables or
*  disables the trigger event.
* *************************************************************
**/


    public void setTriggerFcn(MLArrayRef fcn) throws IniException
    {
        MLArrayRef newFcn = verifyActionValue("TriggerFcn", 7, fcn);

   		// A TriggerFcn that is still shared with TriggerAction is left alone here, because
   		// TriggerAction still owns it.
   		if (triggerFcn!=ACTION && triggerAction!=triggerFcn) triggerFcn.dispose();
        triggerFcn = newFcn;          
        
     	// This property has now been explicitly set; therefore reset disabledCallback flag  
        disabledCallbacks[7] = 0; 

        // As with TriggerAction, the event state is sent to the driver only while the session is
        // open.
        if (status == 0) return;
        
        if (triggerFcn == ACTION ) visa.EnableAction(this, handle, 204, 0);
         else  visa.EnableAction(this, handle, 204, 1);
    }

/**
* get.triggerFcn()
* *************************************************************
*  Returns the TriggerFcn callback.
* *************************************************************
**/


    
    public MLArrayRef getTriggerFcn()
    {
        return triggerFcn;
    }
    
/**
* set.triggerLine()
* *************************************************************
*  Sets the trigger line; while open the trigger event is
*  disabled during the hardware update.
* *************************************************************
**/

    public void setTriggerLine(int triggerLine) throws IniException
    {

        // While closed, the value is only stored; updatePropsOnOpen writes it to the hardware on
        // the next open.
        if (status == 0) {
            this.triggerLine = triggerLine;
            return;
        }
        
        boolean wasEnabled = false;
        // The trigger event is disabled only when a TriggerFcn is set. The same flag decides
        // whether it is turned back on afterwards, so an unset callback stays disabled.
        if (triggerFcn!=ACTION) wasEnabled = true;

        if (wasEnabled) visa.EnableAction(this, handle, 204, 0 );

        try {
            // setHardwareTriggerLine raises a negative driver status through displayError, which
            // leads to the catch block. The field is assigned only after the hardware write
            // returns.
            setHardwareTriggerLine(triggerLine);
            this.triggerLine = triggerLine;
        } 
        catch (Exception e) {
            // On failure the event is re-enabled first, and the message of the caught exception is
            // then reported through displayError.
            if (wasEnabled) visa.EnableAction(this, handle, 204, 1 );
            displayError(e.getMessage());
        }
        
        if (wasEnabled) visa.EnableAction(this, handle, 204, 1 );
    }

    /**
* get.triggerLine()
* *************************************************************
*  Returns the trigger line.
* *************************************************************
**/

    public int getTriggerLine()
    {
        return triggerLine;
    }


/**
 * Follows the same sequence as setTriggerLine: store only while closed; while open, suspend event
 * 204 if a TriggerFcn exists, write through setHardwareTriggerType, and update the field only if
 * the write returns.
 */
public void setTriggerType(int triggerType) throws IniException
 
    {
        if (status == 0)  {
            this.triggerType = triggerType;
            return;
        }
        
        boolean wasEnabled = false;
        if (triggerFcn!=ACTION) wasEnabled = true;

        if (wasEnabled) visa.EnableAction(this, handle, 204, 0 );

        try {
            setHardwareTriggerType(triggerType);
            this.triggerType = triggerType;
        } 
        catch (Exception e) {
            if (wasEnabled) visa.EnableAction(this, handle, 204, 1 );
            displayError(e.getMessage());
        }
        
        if (wasEnabled) visa.EnableAction(this, handle, 204, 1 );
    }

/**
* get.triggerType()
* *************************************************************
*  Returns the trigger type.
* *************************************************************
**/

    public int getTriggerType()
    {
        return triggerType;
    }

/**
* setHardwareTriggerLine()
* *************************************************************
*  Writes the trigger line to the hardware.
* *************************************************************
**/
  protected void setHardwareTriggerLine(int line) throws IniException
    {
        // The local status holds the driver return code and hides the object's open/closed status
        // field in this method. Any negative code is turned into a message by TranslateErrorCode.
        int status = visa.Set(handle, 205, line);
        if (status<0) displayError("VISA: "+visa.TranslateErrorCode(handle, status)); 
    }
    
/**
* setHardwareTriggerType()
* *************************************************************
*  Writes the trigger setting for the current trigger type to
*  the hardware.
* *************************************************************
**/
    protected void setHardwareTriggerType(int type) throws IniException
    {
        // Starting at 0 keeps an unmatched type from being reported as an error. For example, type
        // 5 matches no case, so nothing is written and status stays 0.
        int status = 0;
        switch(type) {
            // Hardware triggering writes the stored triggerLine to attribute 205. Software
            // triggering writes the type itself, so SOFTWARE sends the value 10 to the same
            // attribute.
            case HARDWARE: status = visa.Set(handle, 205, triggerLine);
            break;
            case SOFTWARE: status = visa.Set(handle, 205, type);
            break;
        }
        if (status<0) displayError("VISA: "+visa.TranslateErrorCode(handle, status)); 
    }      
        

/**
* nameStandardFormat()
* *************************************************************
*  Records whether the name has the standard VISA-VXI form.
* *************************************************************
**/
        
	protected void nameStandardFormat() {
        
        // For example, chassis 0 and logical address 24 count as standard only when the name is
        // exactly "VISA-VXI0-24".
        if (name.equals("VISA-VXI" + chassisIndex + "-" + logicalAddress)) nameStandardFormat = true;
        else nameStandardFormat = false;
    }

/**
* updateNameProperties()
* *************************************************************
*  Rebuilds the resource name and, in standard format, the name.
* *************************************************************
**/
   
   protected final void updateNameProperties()
    {                
       // A name is regenerated only when it was in standard form, so a user-chosen name survives
       // changes to the chassis index or logical address.
       rsrcName = "VXI"+chassisIndex+"::"+logicalAddress+"::INSTR";
        // if nameStandardFormat update name string
       if (nameStandardFormat) name = "VISA-VXI" + chassisIndex + "-" + logicalAddress;
    }  

	/* *************************************************************
    *  ****                 Constructors                        ****
    **************************************************************/

/**
* VxiVisa()
* *************************************************************
*  Default constructor; removes this object from the list of
*  instrument objects.
* *************************************************************
**/

    public VxiVisa() {
        // The no-argument constructor does no parsing and creates no driver object; it only takes
        // itself off the instrument object list.
        deleteInstrumentObject(this);
    }


/**
* VxiVisa()
* *************************************************************
*  Parses the resource name, records the adaptor info and
*  creates the VISA object.
* *************************************************************
**/
 
  public VxiVisa(String path, String adaptor, String resource_name) throws IniException
    {   
        // This check runs outside the try block, so its error is not rewrapped and does not call
        // deleteInstrumentObject.
        if (!Instrument.IS_TOOLBOX_INSTALLED)displayError("Undefined function or variable 'visa'.");  
        
        // Any exception thrown inside this block removes the half-built object from the instrument
        // list and is rethrown as an IniException with the same message.
        try {
        	
        	// extracts the chassis index and logical address from the resource name
            if (!verifyName(resource_name)) displayError("Invalid RSRCNAME specified. Type 'instrhelp visa' for more information.");

			// adaptor path, jar version and vendor name
            info[0] = path + FILESEP + adaptor;
            // info[2] holds the vendor name; it selects the driver in createVisaObject and is
            // shown in display().
            info[1] = jarVersion();
            info[2] = getVendorName(adaptor);
 
            // creates the visa object
            visa = VISA.createVisaObject( (String)info[2], (String)info[0]);
           
            // updates the resource name and name
            updateNameProperties();
             
            // These values identify the object type and attach the property table objectIniProps
            // to this instance.
            type = "visa-vxi";
            objectProps = objectIniProps;
            displayName = "VISA-VXI";
            visaobj = visa;
        } 
        catch(Exception e) {
            deleteInstrumentObject(this);
            throw new IniException(e.getMessage());
        }
    }

/**
* verifyName()
* *************************************************************
*  Parses VXI[chassis]::address::INSTR and sets chassisIndex,
*  logicalAddress and rsrcName.
* *************************************************************
**/
  
  private boolean verifyName(String resource_name)
    {                  
        // For "VXI2::24::INSTR" the first "::" is at index 4, so the text from index 3 to 4, "2",
        // becomes chassis index 2. For "VXI::24::INSTR" the "::" is at index 3 and the chassis
        // index defaults to 0.
        int pos = resource_name.indexOf("::");
        if(pos==-1) return false;
        else if (pos == 3) chassisIndex = 0;
        else chassisIndex = str2num(resource_name.substring(3,pos));                    
        if (chassisIndex < 0) return false;
        
        // The rest of the string, for example "24::INSTR", is cut again at "::" to get the logical
        // address.
        resource_name = resource_name.substring(pos+2,resource_name.length());
        
        pos = resource_name.indexOf("::");
        if(pos==-1) return false;                
        logicalAddress = str2num(resource_name.substring(0,pos));
        if (logicalAddress < 0) return false;
        
        resource_name = resource_name.substring(pos+2,resource_name.length());
        // equals is case-sensitive, so the suffix must be exactly "INSTR". rsrcName is then
        // rebuilt from the parsed numbers, not copied from the input.
        if (!resource_name.equals("INSTR")) return false;
    
        rsrcName = "VXI"+chassisIndex+"::"+logicalAddress+"::INSTR";
        return true;
    }

	/* *************************************************************
    *  ****                        Callbacks                    ****
    **************************************************************/
/**
* public void actionPerformed()
* *************************************************************
*  Timer callback; executes the TimerFcn if one is set.
* *************************************************************
**/

    public void actionPerformed(ActionEvent e)
    {
        // The event time is recorded on every timer tick, even when no TimerFcn is set.
        eventTime = Calendar.getInstance();

       if (timerFcn!=ACTION)
              executeEvent(6, "Timer", eventTime, new IniEvent("Timer",
                           constructClockVector(eventTime)));
    }

 // creates and starts the timer
    
protected void createTimer() {
        // timerPeriod is in seconds and the Timer takes milliseconds. For example, 0.5 becomes
        // 500, and the int cast drops any fraction of a millisecond.
        timer = new Timer((int)(timerPeriod*1000.0), this, 1, 5, "VxiVisaTimer");
        timer.start();
        wasTimerStarted = true;
    }


/**
* openHardware()
* *************************************************************
*  Opens a VISA session to the VXI instrument.
* *************************************************************
**/	  

  protected void openHardware() throws IniException
    {
        // Refuses to open when another open VxiVisa object already uses the same resource name,
        // before any driver session is created.
        if (isInUse()) 
           	displayError(
           		"The specified configuration: " + rsrcName +
              	" is not available. " + LINESEP + 
              	"Use INSTRHWINFO for a list of available configurations." +
              	" Use INSTRFIND to " + LINESEP + 
              	"determine if other instrument " + 
			   	"objects are connected to the requested instrument."
			   	);
        
        int[] result = visa.Create(this, rsrcName);
        if( result != null ) {
            // Store the session handle and the default resource manager.
            handle = result[0];
	    	defaultRM = result[1];
            // The handle must be stored before this call, since reading property values on connect
            // goes through the new session.
            getPropertyValuesUponConnecting();
        } 
        else 
            displayError("Could not create VISA object. Use INSTRHWINFO for a list of available configurations.");
    }
    


/**
* addToPoller()
* *************************************************************
*  Registers with the poller and starts or resets the timer.
* *************************************************************
**/	
   protected void addToPoller() {
      	Poller.addInstrument(this);
	// The timer is created once, on the first open with a TimerFcn. Later opens reuse it and apply
	// the current TimerPeriod through setDelay and reset.
	if (timerFcn != ACTION) {
	    if (!wasTimerStarted) createTimer();
	    else {
		timer.setDelay((int)(timerPeriod *1000.0));
		timer.reset();
	    }
	}
    }


/**
* updatePropsOnOpen()
* *************************************************************
*  Writes the stored property values to the hardware.
* *************************************************************
**/	
    protected void updatePropsOnOpen() throws Exception
    {
        // The byte array copy of the EOS character is refreshed before the EOS settings are
        // written, so it matches eosCharCode.
        eosCharByteArray[0] = (byte) eosCharCode;
        setHardwareEOIMode(eoiMode);
        setHardwareEOSMode(eosMode);
        setHardwareEOSChar(eosCharCode);
        setHardwareMemoryIncrement(memoryIncrement);
        setHardwareTimeout(timeout);
        // Timeout is read back after being written, so the property holds the value the hardware
        // accepted.
        timeout = getHardwareTimeout();
        setHardwareTriggerLine(triggerLine);
        // The trigger line is written before event 204 is enabled, so any trigger callback runs
        // with the stored line already in place.
        if (triggerFcn != ACTION) visa.EnableAction(this, handle, 204, 1 );
    }    

/**
* closeHardware()
* *************************************************************
*  Closes the VISA session and unmaps any mapped memory.
* *************************************************************
**/	
	

    protected void closeHardware() throws Exception
    {   
        
        // pull me off the poller list
        Poller.removeInstrument(this);
        
        
        // The timer is held, not discarded; wasTimerStarted stays true, so addToPoller restarts
        // this same timer on the next open.
        if (wasTimerStarted) timer.hold();
       
        // release mapped memory
        if (mappedMemorySize != 0) {
            visa.UnMapAddress(handle);
            mappedMemorySize = 0; 
            // Resets the mapped memory values to 0 and "0H", the defaults of MappedMemorySize and
            // MappedMemoryBase in objectIniProps.
            mappedMemoryBase = "0H";
        }
               
      	// Closes with the handle and resource manager that openHardware stored; a negative return
      	// is reported through displayError.
      	int status = visa.Close(handle, defaultRM);
        if (status<0) displayError("VISA: "+visa.TranslateErrorCode(handle, status));            
    }
    
   // tests if the rsrcName is already in use by an open object.
    
private boolean isInUse()
{
    for( int i =0; i<allInstrumentObjects.size(); i++ ){
        Object next = allInstrumentObjects.elementAt(i);
        if( next instanceof VxiVisa ) {
            VxiVisa visaobj = (VxiVisa)next;
            // Only VxiVisa instances with status 1 and an equal rsrcName count as in use; closed
            // objects for the same resource do not block an open.
            if (visaobj.rsrcName.equals(rsrcName) & visaobj.status == 1) return true;
        }
    }
    return false;
}

/**
* disposeMLArrayRefs()
* *************************************************************
*  Disposes the callback MLArrayRefs.
* *************************************************************
**/	
    protected void disposeMLArrayRefs()
    {
        // Each Action field owns its reference. An Fcn field is disposed only when it holds a
        // different reference, so a shared object is freed exactly once.
        superDisposeMLArrayRef();
        
        if (interruptAction!=ACTION) interruptAction.dispose();
        if (triggerAction!=ACTION) triggerAction.dispose();
        
        if (interruptFcn!=ACTION && interruptFcn!=interruptAction) interruptFcn.dispose();
        if (triggerFcn!=ACTION && triggerFcn!=triggerAction) triggerFcn.dispose();
    }



	/* *************************************************************
    *  ****                    Polling Callback                ****
    **************************************************************/
/**
* poll()
* *************************************************************
*  Called by the Poller: services asynchronous reads and writes
*  and dispatches queued events.
* *************************************************************
**/	   
   public final synchronized void poll()
    {
    	// Exceptions from any step are dropped, which also skips the later steps, including the
    	// timeout check, for that poll cycle.
    	try {
        if (readAsyncCount > 0 && !readingFromHardware) pollingRead();  
        if (dataAvailableOutputVector()) pollingWrite();

        if (isActionAvailable())  {
            // Queued actions come in pairs: an action code followed by its value, so both reads
            // are needed to keep the queue aligned.
            int action = getNextAction();
            int value = getNextAction();
            
            // action 0 is resolved from the current or previous transfer status
            if (action==0) {  
                // Action 0 is resolved from transferStatus first, then oldTransferStatus: 2 maps
                // to a write (action 2) and 1 to a read success (action 0). If neither is 1 or 2,
                // poll returns without checking for asynchronous timeouts.
                if (transferStatus == 2) action = 2;
                else if (transferStatus == 1) action = 0;
                else if (oldTransferStatus == 2) action = 2;
                else if (oldTransferStatus == 1) action = 0;
                else return;
            }
            
            switch(action) {
                case 0:
                pollReadActionSuccess(value);
                break;
                
                case 1:
                pollReadActionSize(value);
                break;
                
                case 2:
                pollWriteAction();
                break;
                
                case 202:
           
                // Action 202 runs the interrupt callback in slot 3, but only when an InterruptFcn
                // is set.
                if (!interruptFcn.equals(ACTION)) {
                    eventTime = Calendar.getInstance();
                    executeEvent(3, "Interrupt", eventTime, new IniEvent("Interrupt", 
                                        constructClockVector(eventTime)));
                }
                break;
                
                default:
             
                    // trigger events are reported as 10 + trigger id
                    if (action>=10 && !triggerFcn.equals(ACTION)) {
                        eventTime = Calendar.getInstance();

                        // The trigger id is the action code minus 10. For example, action 13
                        // reports trigger 3 to TriggerFcn through slot 7.
                        executeEvent(7, "Trigger", eventTime, new IniEvent("Trigger", (action-10), 
                                       constructClockVector(eventTime)));
                    }
                    break;
            }
        }
        checkForAsynchronousTimeouts();
     } 
   catch (Exception e) {
    //ignore it
   }
    }

   public void trigger() throws IniException {
    
    // Validity is checked before the connection, so an invalid object reports that error even when
    // it is also closed.
    if (!isvalid()) {
          displayError("Instrument object OBJ is an invalid object.");
     }
    if (status == 0) displayError("OBJ must be connected to the hardware with FOPEN.");
      
    // This local status is the driver return code and hides the object's open/closed status field
    // checked just above.
    int status = visa.Trigger(handle);
    if (status<0) displayError("VISA: "+visa.TranslateErrorCode(handle, status));
      
    }
                  
    
	/* *************************************************************
    *                     Object Properties                       *
    ************************************************************* */
 	  protected static final String[] TrigLVals = 
      	{"TTL0","TTL1","TTL2","TTL3","TTL4","TTL5","TTL6","TTL7","ECL0","ECL1"};
	  /**
	   * TrigTVals lists "hardware" before "software", matching the HARDWARE default of triggerType
	   * and its "hardware" default below.
	   */
	  protected static final String[] TrigTVals = {"hardware","software"};

   /**
    * Entries are kept in alphabetical order by name. The index constants below depend on these
    * positions, so inserting or removing an entry before RsrcName shifts them and requires
    * updating those constants.
    */
   static IniProp[] objectIniProps= {
        new 		IniProp("ByteOrder", "string", "enum", byteOVals, "littleEndian", "never", 0, 0), 
        new 		IniProp("BytesAvailable", "double", "none", "", new Integer(0), "always", 0, 0), 
        new 		IniProp("BytesAvailableAction", "callback", "callback", "", "", "never", 0, 1), 
        new 		IniProp("BytesAvailableFcn", "callback", "callback", "", "", "never", 0, 0), 
        new		IniProp("BytesAvailableActionCount", "double", "none", "", new Integer(48), "whileOpen", 0, 1), 
        new 		IniProp("BytesAvailableFcnCount", "double", "none", "", new Integer(48), "whileOpen", 0, 0), 
        new		IniProp("BytesAvailableActionMode", "string", "enum", dModeVals, "eosCharCode", "whileOpen", 0, 1),
        new		IniProp("BytesAvailableFcnMode", "string", "enum", dModeVals, "eosCharCode", "whileOpen", 0, 0), 
        new 		IniProp("BytesToOutput", "double", "none", "", new Integer(0), "always", 0, 0), 
        new 		IniProp("ChassisIndex", "double", "none", "", "", "whileopen", 1, 0), 
        new 		IniProp("CompareBits", "double", "bounded", comVals, new Integer(8), "never", 1, 2), 
        new 		IniProp("EOIMode", "string", "enum", boolVals, "on", "never", 1, 0), 
        new 		IniProp("EOSCharCode", "ASCII Value", "ASCII Value", AsciiVals, "LF", "never", 1, 0), 
        new 		IniProp("EOSMode", "string", "enum", EOSMVals, "none", "never", 1, 0), 
        new IniProp("ErrorAction", "callback", "callback", "", "", "never", 0, 1), 
        new 		IniProp("ErrorFcn", "callback", "callback", "", "", "never", 0, 0),
        new	 	IniProp("InputBufferSize", "double", "none", "", new Integer(512), "whileOpen", 0, 0), 
        new IniProp("InterruptAction", "callback", "callback", "", "", "never", 1, 1), 
        new 		IniProp("InterruptFcn", "callback", "callback", "", "", "never", 1, 0), 
        new 		IniProp("LogicalAddress", "double", "none", "", new Integer(0), "whileOpen", 1, 0), 
        new 		IniProp("MappedMemoryBase", "string", "none", "", "0H", "always", 1, 0), 
        new 		IniProp("MappedMemorySize", "double", "none", "",  new Integer(0), "always", 1, 0), 
        new 		IniProp("MemoryBase", "string", "none", "", "0H", "always", 1, 0), 
        new 		IniProp("MemoryIncrement", "string", "enum", MIncVals, "block", "never", 1, 0), 
        new 		IniProp("MemorySize", "double", "none", "", new Integer(0), "always", 1, 0), 
        new 		IniProp("MemorySpace", "string", "enum", MSpVals, "A16", "always", 1, 0), 
        new 		IniProp("Name", "string", "none", "", "", "never", 0, 0),
        new 	 	IniProp("OutputBufferSize", "double", "none", "", new Integer(512), "whileOpen", 0, 0), 
        new IniProp("OutputEmptyAction", "callback", "callback", "", "", "never", 0, 1), 
        new 		IniProp("OutputEmptyFcn", "callback", "callback", "", "", "never", 0, 0),
        
	    new 		IniProp("RecordDetail", "string", "enum", RDetVals, "compact", "never", 0, 0),    
        new 			IniProp("RecordMode", "string", "enum", RModeVals, "overwrite", "whileRecording", 0, 0), 
        new 		IniProp("RecordName", "string", "none", "", "record.txt", "whileRecording", 0, 0),
        new 		IniProp("RecordStatus", "string", "enum", boolVals, "off", "always", 0, 0),
        new 		IniProp("RsrcName", "string", "none", "", "", "always", 1, 0), 
        new 		IniProp("Slot", "double", "none", "", new Integer(0), "always", 1, 0), 
        new 		IniProp("Status", "string", "enum", StatVals, "closed", "always", 0, 0), 
        new 		IniProp("Tag", "string", "none", "", "", "never", 0, 0), 
        new 		IniProp("Timeout", "double", "none", "", new Integer(10), "never", 0, 0), 
        new 		IniProp("TimerAction", "callback", "callback", "", "", "never", 0, 1), 
        new 		IniProp("TimerFcn", "callback", "callback", "", "", "never", 0, 0), 
        new 		IniProp("TimerPeriod", "double", "none", "", new Integer(1), "whileOpen", 0, 0),
        new 		IniProp("TransferStatus", "string", "enum", TranSVals, "idle", "always", 0, 0), 
        new IniProp("TriggerAction", "callback", "callback", "", "", "never", 1, 1), 
        new 		IniProp("TriggerFcn", "callback", "callback", "", "", "never", 1, 0), 
        new 		IniProp("TriggerLine", "string", "enum", TrigLVals, "TTL0", "never", 1, 0), 
        new 		IniProp("TriggerType", "string", "enum", TrigTVals, "hardware", "never", 1, 0), 
        new 		IniProp("Type", "string", "none", "", "visa-vxi", "always", 0, 0), 
        new 		IniProp("UserData", "any", "none", "", new double[0], "never", 0, 0), 
        new 		IniProp("ValuesReceived", "double", "none", "", new Integer(0), "always", 0, 0), 
        new 		IniProp("ValuesSent", "double", "none", "", new Integer(0), "always", 0, 0)
    };
    
    // Indices of the object specific properties in objectIniProps.
    
	   static final int CHASSISINDEX = 9;
	   /**
	    * Each constant must equal that property's position in objectIniProps: ChassisIndex at 9,
	    * LogicalAddress at 19, Name at 26 and RsrcName at 34.
	    */
	   static final int LOGICALADDRESS = 19;
	   static final int NAME =  26;
	   static final int RSRCNAME = 34;

  protected void updateObjectSpecificProperties(IniProp[] objectProps)
    {    
        objectProps[CHASSISINDEX].setDefaultValue(new Integer(chassisIndex));
        objectProps[LOGICALADDRESS].setDefaultValue(new Integer(logicalAddress));
        // The default Name always uses the standard "VISA-VXI" form, whatever the current name or
        // the nameStandardFormat flag.
        objectProps[NAME].setDefaultValue("VISA-VXI" + chassisIndex + "-" + logicalAddress); 
		objectProps[RSRCNAME].setDefaultValue(rsrcName);
    }
    
    
  public String display() {
        // The status, transferStatus and recordStatus values index the enum string arrays
        // directly, so they must stay within those arrays' ranges.
        if (!isvalid()) return invalidDisplay();
        
        String gpibDisplay =  
            LINESEP + "   VISA"+ "-VXI Object Using " + info[2] + " Adaptor" + " : " + name + LINESEP + LINESEP +
            "   Communication Address " + LINESEP +
            "      ChassisIndex:       " + chassisIndex + LINESEP +
            "      LogicalAddress:     " + logicalAddress + LINESEP + LINESEP +
            
            "   Communication State " + LINESEP + 
            "      Status:             " + STATUS_ENUM[status] + LINESEP + 
            "      RecordStatus:       " + RECORD_STATUS_ENUM[bool2int(recordStatus)] + LINESEP+LINESEP+
            
            "   Read/Write State  " + LINESEP +
            "      TransferStatus:     " + TRANSFER_STATUS_ENUM[transferStatus] + LINESEP +
            "      BytesAvailable:     " + bytesAvailable + LINESEP + 
            "      ValuesReceived:     " + valuesReceived + LINESEP + 
            "      ValuesSent:         " + valuesSent + LINESEP + " " + LINESEP;          
        
        return gpibDisplay;
        
    }

public String setDisplay() {

        // Each value in braces is the same as that property's default in objectIniProps, such as
        // littleEndian for ByteOrder.
        String baseDisplay = 
            "    ByteOrder: [ {littleEndian} | bigEndian ] " + LINESEP +     
            "    BytesAvailableFcn" + LINESEP +  
            "    BytesAvailableFcnCount" + LINESEP +
            "    BytesAvailableFcnMode: [ {eosCharCode} | byte ]" + LINESEP +
            "    ErrorFcn" + LINESEP +
            "    InputBufferSize" + LINESEP +
            "    Name" + LINESEP +
            "    OutputBufferSize" + LINESEP +
            "    OutputEmptyFcn" + LINESEP + 
            "    RecordDetail: [ {compact} | verbose ]" + LINESEP +
            "    RecordMode: [ {overwrite} | append | index ]" + LINESEP +
            "    RecordName" + LINESEP +
            "    Tag" + LINESEP +
            "    Timeout" + LINESEP +       
            "    TimerFcn" + LINESEP +
            "    TimerPeriod" + LINESEP + 
            "    UserData" + LINESEP + "    " + LINESEP;
            
            String VisaDisplay = "    VISA-VXI specific properties:" + LINESEP +
                     "    ChassisIndex" + LINESEP +
                     "    EOIMode: [ {on} | off ]" + LINESEP +
                     "    EOSCharCode" + LINESEP +
                     "    EOSMode: [ {none} | read | write | read&write ]" + LINESEP +
                     "    InterruptFcn" + LINESEP +
                     "    LogicalAddress" +LINESEP + 
                     "    MemoryIncrement [ {block} | FIFO ] " + LINESEP +
                     "    TriggerFcn" + LINESEP +
                     "    TriggerLine: [ {TTL0} | TTL1 | TTL2 | TTL3 | TTL4 | TTL5 | TTL6 | TTL7 | ECL0 | ECL1 ]" + LINESEP +
                     "    TriggerType: [ {hardware} | software ] " + LINESEP + " " + LINESEP;

        // Both parts are fixed text, so the result does not depend on the object's state.
        return baseDisplay + VisaDisplay;
    }      

};
