package com.mathworks.toolbox.instrument;

import com.mathworks.util.Timer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

/**
  * The GpibVisa class creates a gpib class with a VISA object connected to the adaptor.
  * It extends Gpib and implements ActionListener.
  *
  */

public final class GpibVisa extends Gpib implements ActionListener  {

    private static final int EOIMODE = 100;
    private static final int EOSMODE = 101;
    private static final int EOSCHAR = 102;
    private static final int COMPAREBITS = 103;
   
    /** VISA timeout */
    private static final int TIMEOUT = 104;
    /**
     * Status codes below SUCCESS are errors. Non-negative results from the asynchronous calls are
     * job ids.
     */
    private static final int SUCCESS = 0;
    
    /** the fields in HW info */
    protected static final String[] HWINFO_FIELDS = {"adaptordllname",
                            "adaptordllversion",
                            "adaptorname",
                            "vendordllname",
                            "vendordriverdescription",
                            "vendordriverversion"};
    /**
     * Visa RsrcName
     */
    private String rsrcName = "";
	
    /**
     * Private VISA field.
     */
    private VISA visa;
    /**
     * Private DefaultRM field.
     */
    private int defaultRM; 	
    
    /**
     * Private Object array.
     */
    private Object[] info;
    /**
     * Private read async id field.
     */
    private int readId;
    /**
     * Private write async id field.
     */
    private int writeId;


    /* This is set to 1 if a Visa read async is stopped, to 2 if a Visa write async is stopped,
    * and to 0 if no asyncs are stopped. This is used by .poll() to  avoid putting 
    * actions for succesful asyncs when an output flush or Stop occurs.
    */
    private int oldTransferStatus = 0;

    /**
     * Update the rsrcName property.
     * @param rsrcName The new rsrcName.
     * @throws com.mathworks.toolbox.instrument.IniException
     */
    public void setRsrcName(String rsrcName) throws IniException {
        // RsrcName is read-only from outside. It is only set through verifyName in the constructor
        // and through updateNameProperties.
        displayError(createReadOnlyPropertyError("RsrcName"));
    }
    
    /**
     * Returns the value of the rsrcName property.
     * @return The rsrcName.
     */
    public String getRsrcName() {
        return rsrcName;
    }   
    
    /**
     *  Determines if the name is in standard format.
     */
    protected void nameStandardFormat() {
        // This flag records whether name still matches the generated form, which decides whether
        // updateNameProperties may overwrite it.
        if(name.equals("VISA-GPIB"+boardIndex + "-" + primaryAddress ))        
            nameStandardFormat = true;
        else if (name.equals("VISA-GPIB"+boardIndex + "-" + primaryAddress  + "-" + secondaryAddress))
            nameStandardFormat = true; 
        else nameStandardFormat = false;        
    }
    
    /**
     *  Update the visa properties.
     */
    protected final void updateNameProperties() {
        // rsrcName always includes the secondary address, even when it is 0. name is only
        // regenerated while nameStandardFormat is true, so a user-chosen name survives address
        // changes.
        rsrcName = "GPIB" + boardIndex + "::" + primaryAddress + "::" + secondaryAddress + "::" + "INSTR";
        if (nameStandardFormat == true) {
            if (secondaryAddress == 0) {
                name = "VISA-GPIB"+boardIndex + "-" + primaryAddress ;
            } else {
                name = "VISA-GPIB"+boardIndex + "-" + primaryAddress  + "-" + secondaryAddress;
            }
        }
    }
    
/**
     * This function overrides setHardwareCompareBits from GPIB class.
     */
    protected void setHardwareCompareBits(int compareBits) {
        // Nothing is set on the hardware
    }
    
    /**
     * Visa does not support hardware method for getting valid compare bits.
     */
    protected final int[] getValidCompareBits() {
        // The range is fixed at 8 to 8, matching comVals in the property table.
        int[] vals = new int[2];       
        vals[0] = 8;
        vals[1] = 8; // byte compare
        return vals;
    }
    
    /**
     * This function overrides setHardwareEOIMode from GPIB class and updates the hardware with the new
     * property value.
     * @param eoiMode boolean: The new eoiMode.
     */
    protected void setHardwareEOIMode(boolean eoiMode) throws IniException{
        int status;
        
        status = visa.Set(handle, EOIMODE,  bool2int(eoiMode));
        
        if (status < SUCCESS) {
            displayError("VISA: " + visa.TranslateErrorCode(handle, status));
        }
    }
    
   /**
     * This function overrides setHardwareEOSChar from GPIB class and updates the hardware with
     * the new eosCharCode. This method should only be called from the super class
     * as some validation is carried out before setHardwareEOSMode is called.
     * @param eosChar The new eosCharCode.
     */
    protected void setHardwareEOSChar(int eosChar) throws IniException {
        int status = SUCCESS;        
        // EOS mode 0 sends -1, modes 1 and 3 send the character, and mode 2 makes no hardware
        // call. Any other mode leaves status at SUCCESS.
        switch (eosMode) {
            case 0: status = visa.Set(handle, EOSCHAR, -1);
                break;
            case 1:
            case 3: status = visa.Set(handle, EOSCHAR, eosChar);
                break;
            case 2:  status = SUCCESS;
                break;
            default: break;
        }
        
        if (status < SUCCESS) {
            displayError("VISA: " + visa.TranslateErrorCode(handle, status));
        }
    }
    
     /**
     * This function overrides setHardwareEOSMode from GPIB class and updates the hardware with
     * the new eosMode. This method should only be called from the superclass
     * as some validation is carried out before setHardwareEOSMode is called.
     * @param val The new eosMode 
     */
    protected void setHardwareEOSMode(int val) throws IniException {
         int status = SUCCESS;
    
        // Modes 0 and 2 send -1, so write-only mode also ends read termination on the EOS
        // character, and modes 1 and 3 send eosCharCode. Any other value does nothing and reports
        // no error.
        switch(val) {
                case 0:case 2: status = visa.Set(handle, EOSMODE, -1);
                    break;
                case 1:case 3: status = visa.Set(handle, EOSMODE, eosCharCode);
                    break;
                default: break;
        }
        
        if (status < SUCCESS) {
            displayError("VISA: " + visa.TranslateErrorCode(handle, status));
        }
    }
    
    /**
     * Visa does not support hardware method for getting valid secondary addresses.
     */
    protected int[] getValidSecondaryAddress() {       
        // vals[0] is left at its default 0, so the valid range is 0 to 30, matching SadVals.
        int[] vals = new int[2];       
        vals[1] = 30;
        return vals;
    }

    /**
     * Use visa hardware calls to set the visa-gpib timeout property.
     */
    protected void setHardwareTimeout(double timeout) throws IniException {
        
        // timeout is in seconds and is converted to whole milliseconds, truncating. For example,
        // 0.0015 s is sent as 1 ms and 2.5 s as 2500.
        if (timeout < 0.001) {
        	displayError("Timeout must be greater than or equal to 1ms.");
        }

        if (timeout > 1000) {
        	displayError("Timeout must be less than or equal to 1000s.");
        }

        int status = visa.Set(handle, TIMEOUT,(int)(timeout*1000));
        if (status < SUCCESS) {
            displayError("VISA: " + visa.TranslateErrorCode(handle, status));
        }

    }
    
    /**
     * Use visa hardware calls to get the visa-gpib timeout property.
     */
    protected double getHardwareTimeout() {
        
        int status = visa.Get(handle, TIMEOUT);
        // Get returns milliseconds despite the variable name. For example, 2500 becomes 2.5 s.
        return status/1000.0;

    }
    
    /**
     * Visa Gpib object constructor.
     */
    public  GpibVisa() {
        // Six slots are allocated, matching HWINFO_FIELDS.
        info = new Object[6];
        deleteInstrumentObject(this);
    }
      
    /**
     * Visa Gpib object constructor.
     * @param dir The directory where the DLL is installed
     * @param adaptor The DLL name
     * @param resourceName The VISA resource name
     * @throws com.mathworks.toolbox.instrument.IniException 
     */
    public  GpibVisa(String dir, String adaptor, String resourceName) throws IniException {
        // Six slots are allocated, one per HWINFO_FIELDS entry. Only 0 to 2 are filled here, and
        // the rest are filled by ObjectHardwareInfo.
        info = new Object[6];
        
        if (IS_TOOLBOX_INSTALLED == false) {
            displayError("Undefined function or variable 'visa'.");
        }
        
        try {            
            //Verify resource name;
            if (!verifyName(resourceName)) {
                displayError("Invalid RSRCNAME specified. Type 'instrhelp visa' for more information.");
            }
            
            info[0] = dir + FILESEP + adaptor;     //dllFullName
            info[1] = jarVersion();         //dllVersion
            info[2] = getVendorName(adaptor);   
          
            visa = VISA.createVisaObject((String)info[2], (String)info[0]);
            updateNameProperties();
            
            type = "visa-gpib";  
            displayName = "VISA-GPIB";
            objectProps = objectIniProps; // Add the object properties
                        
        } catch (Exception e) {
            // On any failure the partially built object is deleted and only the message is kept in
            // the new IniException.
            deleteInstrumentObject(this);
            throw new IniException(e.getMessage());
        } 
    }
    
    /**
     *  Verify  is the format is valid. 
     */
    private boolean verifyName(String name) {
        int curIdx=0;
        int tempIdx; 

        // The first four characters are skipped as the interface prefix. For example,
        // "GPIB::7::2::INSTR" gives board 0, primary 7 and secondary 2, and "GPIB1::5::INSTR"
        // gives board 1, primary 5 and secondary 0. This method sets boardIndex, primaryAddress
        // and secondaryAddress as it goes, even when it returns false.
        curIdx = name.indexOf("::");
        if(curIdx == -1)
            return false;  // We do not have a Board::Addr or Board::Addr::Sadr 
        if(curIdx == 4) 
            boardIndex = 0; //Default value
        else
            boardIndex = str2num(name.substring(4,curIdx));
        if(boardIndex < 0)
            return false;  //invalid boardIndex 
        
        // Validate primary
        String tempStr = name.substring(curIdx+2,name.length());
        tempIdx = tempStr.indexOf("::");
        if(tempIdx == -1)
            return false;  // We do not have a Primary Addr
        primaryAddress = str2num(tempStr.substring(0,tempIdx));
        if(!verifySetRange(primaryAddress, 0,30))
            return false;  //invalid Primary address 
        
        // Validate Secondary
        tempStr = tempStr.substring(tempIdx+2,tempStr.length());
        tempIdx = tempStr.indexOf("::");
        if(tempIdx == -1)
            secondaryAddress = 0; // Default secondary address
        else {
            secondaryAddress = str2num(tempStr.substring(0,tempIdx));
            tempStr = tempStr.substring(tempIdx+2,tempStr.length());
        }
        if(!verifySetRange(secondaryAddress , 0,30))
            return false;  //invalid Secondary address 
        
        //Validate trailer
        if(!tempStr.equals("INSTR"))
            return false;  // We do not have the INSTR trailer 
        
        // The stored name is rebuilt in canonical form, so "GPIB::7::INSTR" is kept as
        // "GPIB0::7::0::INSTR" and always carries an explicit secondary address.
        rsrcName = "GPIB" + boardIndex + "::" + primaryAddress + "::" + secondaryAddress + "::" + "INSTR";
        return true;
    }
     
/**
     * actionPerformed method implements the ActionListener Interface.  This method is called whenever a timer event occurs.
     * @see ActionListener
     */
    public void actionPerformed(ActionEvent evt) {
        eventTime = Calendar.getInstance();
        // No timer event is raised while timerFcn is ACTION.
        if (timerFcn != ACTION) {
            String nstring = "Timer";
            executeEvent(6, nstring , eventTime, new IniEvent(nstring, constructClockVector(eventTime)));
        }
    }
    
    /**
     * Create the timer for this object.
     */
    protected void createTimer() {
        timer = new Timer((int)(timerPeriod*1000), this, 1, 5, "GpibVisaTimer");
        timer.start();     
        // This flag stops addToPoller from creating a second timer and tells closeHardware that a
        // timer exists to hold.
        wasTimerStarted = true;
    }
    
    /**
     * Opens the hardware creating corresponding visa object.
     */
    protected void openHardware() throws IniException {
        String connectionName;
 		       
        if (isInUse()) {
            displayError("The specified configuration: " + rsrcName + " is not available.  " + LINESEP +
                         "Use INSTRHWINFO for a list of available configurations. Use INSTRFIND to " + LINESEP + 
                         "determine if other instrument objects are connected to the requested instrument.");
        }
                    
        connectionName = rsrcName;
        // A zero secondary address is left out of the session name. For example, board 0 and
        // primary 5 open "GPIB0::5::INSTR".
        if (secondaryAddress == 0) {
            connectionName = "GPIB" + boardIndex + "::" + primaryAddress + "::INSTR";
        }
    
        // Create returns the session handle at index 0 and the resource manager at index 1, and
        // Close needs both.
        int Handle [] = visa.Create(this, connectionName);
        if (Handle != null) {
            handle = Handle[0];
            defaultRM = Handle[1];
        } else {
            displayError("Could not create VISA object. Use INSTRHWINFO for a list of available configurations.");
        }
    }
     
  
    /**
     * Adds this object to the poller when asynchronous reads are supported, and starts
     * or resets the timer if a timer callback is set.
     */
    protected void addToPoller() {  
        // Only sessions that support asynchronous reads are polled.
        if (visa.VerifyAsyncVISARead() == true) {
            Poller.addInstrument(this);
        }
        if (timerFcn != ACTION) {
        	// The timer is created once. Later opens reuse it with the current TimerPeriod, and 1
        	// s becomes a 1000 ms delay.
        	if (!wasTimerStarted) {
        		createTimer();
        	} else {		
        		timer.setDelay((int)(timerPeriod*1000));
        		timer.reset();
        	}
        }
    }
    
    /**
     * Removes the object from the poller, holds the timer and invokes the
     * lower-level Visa 'close' function.
     */
    protected void closeHardware() throws IniException {
        int status;
        
        // Remove from the Poller before closing
        if (visa.VerifyAsyncVISARead() == true) {
            Poller.removeInstrument(this);
        }
        if (wasTimerStarted) {
            // The timer is held rather than discarded, so addToPoller can reset it with the
            // current period on the next open.
            timer.hold();
        }

        status = visa.Close(handle, defaultRM);
        
        if (status < SUCCESS) {
            displayError("VISA: " + visa.TranslateErrorCode(handle, status));
        }
    }    
    
    /**
     * Stops the current asynchronous transfer and flushes the vector of data.
     */
    protected void hardwareStopAsync() throws IniException {
        // The status is captured before flushing because hardwareFlushOutputVector resets
        // transferStatus to 0, which would lose which transfer to stop and leave poll without a
        // way to route a late success action.
        oldTransferStatus = transferStatus;
        hardwareFlushOutputVector();
	
        switch (oldTransferStatus) {
            case 1:    visa.StopAsync(handle, readId);
                break;
            case 2:   visa.StopAsync(handle, writeId);
                break;
            default:          break;
        }
        transferStatus = 0;
    }
    
    /**
     * Overrides the method in instrument to reflect the 
     * constructor arguments for Visa Gpib objects.
     */
    public final Object[] constructorargs() {
        // info[0] is split at its last separator back into the directory and adaptor arguments,
        // and the canonical rsrcName is appended.
        String allEntry = (String)info[0];
        int fileSepIdx = allEntry.lastIndexOf(FILESEP);
        
        return new Object[]{allEntry.substring(0,fileSepIdx), // dir
                            allEntry.substring(fileSepIdx+1), // adaptorName
                            rsrcName}; //rsrcName
    }
    
    /**
     * Flush the output buffer.
     */
    protected void hardwareFlushOutput() throws IniException{         
    	
    	oldTransferStatus = transferStatus;
    	
        hardwareFlushOutputVector();
	
        // Only an asynchronous write is stopped here, since flushing output does not cancel a
        // pending read request.
        switch (oldTransferStatus) {
            case 2:   visa.StopAsync(handle, writeId);
                break;
            default:          break;
        }
        transferStatus = 0;
    }
    
    /**
     * Flush the output vector.
     */
    protected void hardwareFlushOutputVector() {
        
        try {
            // Errors from the flush are discarded, so the byte and transfer counters are always
            // zeroed afterwards.
            super.flushOutputVector();
        } catch (Exception ex) {
            // Catch any outstanding asynchronous errors
        }
        
        bytesToOutput = 0;
        transferStatus = 0;
    }    
    
    /**
     * Verifies if a write operation can be started
     */
    protected void verifyWriteOperation() throws IniException {
        // Asynchronous write support is only checked when writeTransferMode is 1. transferStatus
        // is 1 for a read in progress and 2 for a write.
        if (writeTransferMode == 1){ 
            if (visa.VerifyAsyncVISAWrite()== false) {
                if (platform == 1) {
                    displayError("Asynchronous operation is not supported for " + info[2] + " VISA-GPIB objects on the UNIX platform.");
                } else {
                    displayError("Asynchronous operation is not supported for " + info[2] + " VISA-GPIB objects.");
                }
            }
        }
        
        if (transferStatus == 2) {
            displayError("An asynchronous write is already in progress.");
        } else if (transferStatus == 1) {
                displayError("An asynchronous read is already in progress.");
        }        
    }      
    
    /**
     * Verifies if a read operation can be started
     */
    protected void verifyReadOperation() throws IniException {
            
        // Unlike writes, asynchronous read support is checked unconditionally. platform 1 selects
        // the UNIX wording of the message.
        if (visa.VerifyAsyncVISARead() == false){
                if (platform == 1) {
                    displayError("Asynchronous operation is not supported for " + info[2] + " VISA-GPIB objects on the UNIX platform.");
                } else {
                    displayError("Asynchronous operation is not supported for " + info[2] + " VISA-GPIB objects.");
                }
        }       
   
        if (transferStatus == 2) {
            displayError("An asynchronous write is already in progress.");
        } else if (transferStatus == 1) {
                displayError("An asynchronous read is already in progress.");
        }
        // The object is marked as reading only after both checks have run.
        transferStatus = 1;
      
    } 
    
     /**
     * Main polling function
     */
    public final void poll() {
        int actionMode = -1;
        int numBytes = 0; 
        
        // Every exception is swallowed so a failing instrument does not stop the poller.
        try {

	        if (readAsyncCount > 0 && (readingFromHardware == false)) {
	            pollingRead();
	        }        
	        
	        if (dataAvailableOutputVector()) {
	            pollingWrite();
	        }
	        
	        if (isActionAvailable()) {
	            // Actions are queued in pairs, a mode followed by a byte count, so both values
	            // must be read in this order on every pass or later pairs fall out of step.
	            actionMode = getNextAction();
	            numBytes = getNextAction();
	            // Mode 0 is routed by the current transfer first, then by oldTransferStatus, so a
	            // success action that arrives after a stop or flush still reaches the matching
	            // read or write handler. With neither set, the action is dropped and this pass
	            // returns before the timeout check.
	            if (actionMode == 0) {
	                 if (transferStatus == 2) {
	                      actionMode= 2; 
	                 } else if (transferStatus == 1) {
	                      actionMode= 0; 
	                 } else if (oldTransferStatus == 2 ) {
	                 	actionMode= 2;
	                 } else if (oldTransferStatus == 1 ) {
	                 	actionMode= 0;
	                 } else {
	                 	return; // Status==IDLE Avoid incorrect action 
	                 }
	             }            
	
	            switch (actionMode) {
	                case 0      :  pollingReadActionSuccess(numBytes);
	                    break;
	                case 1   :  pollingReadActionSize(numBytes); 
	                    break;
	                case 2     :  pollingWriteAction();
	                    break;
	                default: break;
	            }
	        }
	        
	        checkForAsynchronousTimeouts();
        } catch (Exception ex) {
        	// Catch any outstanding asynchronous errors
        }
    }
    
    /**
     * Read data asynchronously from hardware
     */
    protected void pollingRead() {        
        int byteCount;
        int errorVal;
	
        transferStatus = 1;
    
      readingFromHardware = true; 
        
        if (bytesAvailableFcnMode == 1) {
            // In byte mode this asks for only enough bytes to reach the next multiple of
            // bytesAvailableFcnCount. For example, count 48 with 100 bytes available requests 48 -
            // 4 = 44, bringing the total to 144 = 3 x 48.
            byteCount = bytesAvailableFcnCount - (bytesAvailable % bytesAvailableFcnCount);
        }else {
            byteCount = readAsyncCount;
        }
    
        // Whatever the mode, a single request never exceeds the bytes still owed to the
        // asynchronous read.
        if (byteCount > readAsyncCount) {
            byteCount = readAsyncCount;
        }
     
        // A non-negative result is the asynchronous job id needed later by StopAsync. A negative
        // result is an error and returns the read state to idle.
        errorVal = visa.ReadBinaryByteAsync(handle, byteCount);

        if (errorVal < SUCCESS){
            transferStatus = 0; 
            readAsyncCount = 0;
            readingFromHardware = false; 
            readAsyncStopTime = 0;
            executeErrorEvent(Calendar.getInstance(), "VISA: " + visa.TranslateErrorCode(handle, errorVal));
        }       
        else{
            readId = errorVal;
        }

    }    
    
    /**
     * Pushes valid data to the hardware
     */
    protected void pollingWrite() {
        int errorVal;
        byte [] byteArray = null;
        Object  value;
        int precision;
        
        try {
        	// Output vector entries are consumed in a fixed order: a double that is discarded, the
        	// int precision, then the data object. This order must match the order in which writes
        	// are queued.
        	getDoubleFromOutputVector();
	        precision = getIntFromOutputVector();
	        value = getObjectFromOutputVector();
	        
	        if (platform != byteOrder) {
	            byteArray = BinarySwapBytes.breakdownToBytesAndSwap(value, precision);
	        } else {
	            byteArray = BinarySwapBytes.breakdownToBytes(value, precision);
	        }
	        errorVal  = visa.WriteBinaryByteAsync(handle, byteArray, byteArray.length);
	     
	        if (errorVal < 0) {
	            transferStatus = 0;
	            bytesToOutput = 0;
	            // On a failed start the pending values are still added to valuesSent, and the
	            // transfer is marked idle so a new write can begin.
	            valuesSent = valuesSent + valuesToOutput; 
	            
	            executeErrorEvent(Calendar.getInstance(), "VISA: " + visa.TranslateErrorCode(handle, errorVal));
	        } else {
	            writeId = errorVal;
	
	            // timeout is in seconds and currentTimeMillis is in milliseconds, so a 10 s
	            // timeout sets the deadline 10000 ms from now.
	            writeStopTime = System.currentTimeMillis() + (timeout*1000.0);
	            // The byte count is converted back to values using the element size. For example,
	            // 16 bytes at a 4-byte precision count as 4 values.
	            valuesToOutput =  byteArray.length / DATASIZE[precision];
	        }
	        
	  } catch (Exception ex2) {
                hardwareFlushOutputVector();
	        executeErrorEvent(Calendar.getInstance(), "VISA: Error while writing data.");
          }                	
    }
   
    /**
     * Write ascii data to the hardware with no carriage return. Uses Visa hardware calls.
     */
    protected int writeAsciiToHardware(String dataToWrite) {        
        return visa.Write(handle, dataToWrite, dataToWrite.length());
    }
  
    /**
     * Write swapped binary data to the hardware. Uses VISA hardware calls.
     * @param data Object to write
     * @param signed int
     * @param precision int
     */
    protected int writeSwappedBytes(Object data, int signed, int precision) {
        Object dataToWrite = null;
        
        try {
            dataToWrite = BinarySwapBytes.swap(data, precision,signed);
        } catch (Exception ex ) {
            return -1;
        }
        
        // Precision codes are 0 and 5 for bytes, 1 for short, 2 for int, 3 for float and 4 for
        // double. Each cast must match the array type produced by swap. An unknown precision or a
        // swap failure returns -1.
        switch (precision) {
            case 0:
            case 5:         return visa.WriteBinaryByte(handle, (byte [])dataToWrite, signed);                                   
            case 1:           return visa.WriteBinaryShort(handle,(short [])dataToWrite,signed); 
            case 2:           return visa.WriteBinaryInt(handle, (int [])dataToWrite,signed);    
            case 3:        return visa.WriteBinaryFloat(handle, (float [])dataToWrite,signed);   
            case 4:        return visa.WriteBinaryDouble(handle, (double [])dataToWrite,signed); 
            default:            return -1;
        }
        
    }
    
    /**
     * Write binary data to the hardware. Uses VISA hardware calls.
     * @param data Object to write
     * @param signed int
     * @param precision int
     */
    protected int writeBytes(Object data, int signed, int precision) {
        
        // Boxed scalars are converted to arrays before writing, and any other type returns -1.
        if (data instanceof byte[]) {
            return visa.WriteBinaryByte(handle, (byte[])data, signed);
        } else if (data instanceof Byte) {
            return visa.WriteBinaryByte(handle, object2byteArray(data), signed);
        } else if (data instanceof short[]) {
            return visa.WriteBinaryShort(handle, (short[])data, signed);
        } else if (data instanceof Short) {
            return visa.WriteBinaryShort(handle, object2shortArray(data), signed);
        } else if (data instanceof int[]) {
            return visa.WriteBinaryInt(handle, (int[]) data, signed);           
        } else if (data instanceof Integer) {
            return visa.WriteBinaryInt(handle, object2intArray(data), signed);
        } else if (data instanceof float[]) {
            return visa.WriteBinaryFloat(handle, (float[])data, signed);
        } else if (data instanceof Float) {
            return visa.WriteBinaryFloat(handle, object2floatArray(data), signed);
        } else if (data instanceof double[]) {
            return visa.WriteBinaryDouble(handle, (double[])data, signed);
        } else if (data instanceof Double) { 
            return visa.WriteBinaryDouble(handle, object2doubleArray(data),signed);
        } 
        
        return -1;        
    }
    
    /**
     * Read ASCII data from the hardware. Uses Visa hardware calls.
     * @param maxCount int
     * @return Object[]
     */
    protected Object[] readAsciiFromHardware(int maxCount) { 
        return visa.Read(handle, maxCount);	
    }
    
    /**
     * Read Binary data from the hardware. Uses Visa hardware calls.
     * @param maxCount int
     * @return Object[]
     */	
    protected Object[] readBinaryFromHardware(int maxCount) { 
       return visa.ReadBinary(handle, maxCount, 0);
    }
    
    /**
     * Read byte asynchronously from the hardware. Uses Visa hardware calls.
     * @param maxCount int
     * @return byte[]
     */
    protected byte[] readAsynchronousDataFromHardware(int maxCount) {
        return visa.GetAsyncReadData(handle, maxCount);     
    }
    
    /**
     * Calls the corresponding hardware function to get the actual error message from the underlying hardware.
     * @param error int
     * @return String
     */
    protected String getErrorMessageFromHardware(int error){ 
        return "VISA: " + visa.TranslateErrorCode(handle, error);
    }
    
    protected int getSuccessValue() {
        return SUCCESS;
    }
     
   /** 
    * Triggers the GPIB bus.  
    */
   protected void hardwareGPIBTrigger() throws IniException {
        int errorVal = SUCCESS;
        
        errorVal = visa.Trigger(handle);
       
        if (errorVal < SUCCESS) {
            displayError(getErrorMessageFromHardware(errorVal));
        }
   }
   
   /** 
    * Resets the GPIB card  
    */
   protected void hardwareGPIBClear() throws IniException { 
       int errorVal = SUCCESS;
       
       errorVal = visa.Clear(handle);
       
       if (errorVal < SUCCESS) {
            displayError(getErrorMessageFromHardware(errorVal));
       }
   }
    
    //---------------------------- Info Field Functions ----------------------------//
    /**
     *
     * Returns a 6 element Object array with the HW-Specific fields of the object
     * @return Object
     */
    public Object ObjectHardwareInfo() {
    	
    	// Obtain the Vendor and driver information
        info[3] = (String)visa.HardwareInfo(handle,3);
        // Entries 3 and 4 are re-read from the session on every call, while 0 to 2 are fixed by
        // the constructor.
        info[4] = (String)visa.HardwareInfo(handle,4);
                
        // The version is queried with 0 in place of the session handle.
        Integer vers = (Integer)visa.HardwareInfo(0,5);
        info[5]= constructVersionString(vers);
        
        return info;
    }
    
    /**
     * Constructs a valid VISA version using an integer value
     * as parameter. The integer value is outputted from the
     * DLL.
     * @param raw int
     * @return Double
     */
    private static Double constructVersionString(int raw) {
        int version, subversion;
        Double version2;
        
        String rawHex = Integer.toHexString(raw);
        int length1 = rawHex.length();
        // Hex digits are parsed as decimal text. For example, raw 0x500800 gives "500800", leading
        // part "50" becomes 50, and version 50/10 = 5. The last four digits "0800" become 800, so
        // the result is 5.8.
        int index1 = Integer.valueOf(rawHex.substring(0,length1-4)).intValue();
        int index2 = Integer.valueOf(rawHex.substring(0,length1-4)).intValue();
        
        version = index2/10;
        Integer index = Integer.valueOf(rawHex.substring(length1-4,length1));
        int subindex = index.intValue();
        
        subversion = subindex;
        version2 = Double.valueOf(version + "." + subversion);
        
        return version2;
    }
    
    /**
     *
     * Returns a object array.The number of elements of the array is equal
     * to the length of 'fields' parameter. Therefore, the position of
     * each element in the array corresponds to the position of the element
     * in the 'fields' parameter.
     * Additionally, the 'fields' parameter contains a list of strings with
     * the Hardware-Specific 'fields' of the object.
     * @param fields String[]
     * @return Object
     */
    public Object[] ObjectHardwareInfo(String[] fields) throws IniException {
        int returnLenght = fields.length;
        
        Object[] infoParams = new Object[returnLenght];        
        int position;
        
        for (int i=0;i<returnLenght;i++) {
            position = -1;
            
            // The returned position indexes both HWINFO_FIELDS and info, so the two must stay in
            // the same order. info holds dll name, dll version and adaptor name at 0 to 2, and
            // vendor entries at 3 to 5.
            position = findPropertyCompleteName(fields[i].toLowerCase(), HWINFO_FIELDS,fields[i]);
            // Entries 3 to 5 stay null until first queried, and a null entry triggers a full
            // refresh of all three.
            if (info[position]== null) {
                ObjectHardwareInfo();
            }
            infoParams[i] = info[position];
        }
        
        return infoParams;
    }
    //-------------------------------------------------------------------------------//
    //-------------------------------------------------------------------------------//
    private static final Object[] comVals = {new Double(8)};// byte compare
    /**
     * This 0 to 30 range is the same one reported by getValidSecondaryAddress.
     */
    private static final Object[] SadVals = {new Double(0), new Double(30)};
    
    /**
     * Visa iniProps array.
     */
    static IniProp[] objectIniProps = {
            new IniProp("BoardIndex","double","none","","","whileopen",1,0),         //0
            new IniProp("ByteOrder","string","enum",byteOVals,"littleEndian","never",0,0),
            new IniProp("BytesAvailable","double","none","",new Integer(0),"always",0,0),
            new IniProp("BytesAvailableAction","callback","callback","","","never",0,1),
            new IniProp("BytesAvailableFcn","callback","callback","","","never",0,0),
            new IniProp("BytesAvailableActionCount","double","none","",new Integer(48),"whileOpen",0,1),
            new IniProp("BytesAvailableFcnCount","double","none","",new Integer(48),"whileOpen",0,0),
            new IniProp("BytesAvailableActionMode","string","enum",dModeVals,"eosCharCode","whileOpen",0,1),
            new IniProp("BytesAvailableFcnMode","string","enum",dModeVals,"eosCharCode","whileOpen",0,0),
            new IniProp("BytesToOutput","double","none","",new Integer(0),"always",0,0),
            new IniProp("CompareBits","double","bounded",comVals,new Integer(8),"never",1,2),
            new IniProp("EOIMode","string","enum",boolVals,"on","never",1,0),
            new IniProp("EOSCharCode","ASCII Value","ASCII Value",AsciiVals,"LF","never",1,0),
            new IniProp("EOSMode","string","enum",EOSMVals,"none","never",1,0),
            new IniProp("ErrorAction","callback","callback","","","never",0,1),
            new IniProp("ErrorFcn","callback","callback","","","never",0,0),
            new IniProp("InputBufferSize","double","none","",new Integer(512),"whileOpen",0,0),
            new IniProp("Name","string","none","","","never",0,0),
            new IniProp("OutputBufferSize","double","none","",new Integer(512),"whileOpen",0,0),
            new IniProp("OutputEmptyAction","callback","callback","","","never",0,1),
            new IniProp("OutputEmptyFcn","callback","callback","","","never",0,0),
            new IniProp("PrimaryAddress","double","bounded",PadVals,"","whileOpen",1,0),
            new IniProp("RecordDetail","string","enum",RDetVals,"compact","never",0,0),
            new IniProp("RecordMode","string","enum",RModeVals,"overwrite","whileRecording",0,0),
            new IniProp("RecordName","string","none","","record.txt","whileRecording",0,0),
            new IniProp("RecordStatus","string","enum",boolVals,"off","always",0,0),
            new IniProp("RsrcName","string","none","","","always",1,0),
            new IniProp("SecondaryAddress","double","bounded",SadVals,new Integer(0),"whileOpen",1,0),
            new IniProp("Status","string","enum",StatVals,"closed","always",0,0),
            new IniProp("Tag","string","none","","","never",0,0),
            new IniProp("Timeout","double","none","",new Integer(10),"never",0,0),
            new IniProp("TimerAction","callback","callback","","","never",0,1),
            new IniProp("TimerFcn","callback","callback","","","never",0,0),
            new IniProp("TimerPeriod","double","none","",new Integer(1),"whileOpen",0,0),
            new IniProp("TransferStatus","string","enum",TranSVals,"idle","always",0,0),
            new IniProp("Type","string","none","","visa-gpib","always",0,0),
            new IniProp("UserData","any","none","",new double[0],"never",0,0),
            new IniProp("ValuesReceived","double","none","",new Integer(0),"always",0,0),
            new IniProp("ValuesSent","double","none","",new Integer(0),"always",0,0)};
            /* If any properties are added above this line please update the FP values below as necessary */
    // Positions of properties in objectIniProps
    /** Field position reference for the setBoardIndex. */
    static final int FBOARDINDEX        = 0;
    /** Field position reference for the setName. */
    static final int FNAME              = 17;
    /** Field position reference for the setPrimaryAddress. */
    static final int FPRIMARYADDRESS    = 21;
    /** Field position reference for the setRsrcName. */
    static final int FRSRCNAME          = 26;
    /** Field position reference for the setSecondaryAddress. */
    static final int FSECONDARYADDRESS  = 27; 

    /**
     * Update the object specific properties if necessary
     * @param objectSpecificProps IniProp[]
     */
    protected void updateObjectSpecificProperties(IniProp[] objectSpecificProps) {
        // These default values are written by position, so FNAME, FBOARDINDEX, FPRIMARYADDRESS,
        // FRSRCNAME and FSECONDARYADDRESS must match the order of objectIniProps.
        if (secondaryAddress == 0) {
            objectSpecificProps[FNAME].setDefaultValue("VISA-GPIB"+boardIndex + "-" + primaryAddress );
        } else {
            objectSpecificProps[FNAME].setDefaultValue("VISA-GPIB"+boardIndex + "-" + primaryAddress  + "-" + secondaryAddress);
        }   
        objectSpecificProps[FBOARDINDEX].setDefaultValue(new Integer(boardIndex));    
        objectSpecificProps[FPRIMARYADDRESS].setDefaultValue(new Integer(primaryAddress ));
        objectSpecificProps[FRSRCNAME].setDefaultValue(rsrcName);
        objectSpecificProps[FSECONDARYADDRESS].setDefaultValue(new Integer(secondaryAddress));       
    }    
    
    /** Retrieve the string representation of the object for the MATLAB command line.
     *  @return The display string.
     */
    public String display() {  
        if (!isvalid()) {
            return invalidDisplay();
        }

        // info[2] holds the vendor adaptor name set by the constructor.
        return( LINESEP + "   VISA-GPIB Object Using " + info[2] + " Adaptor : " + name + LINESEP + LINESEP + gpibDisplay());
    }
    
     /** Create the vector of informational strings to be displayed by set(instrument)
    @return The display string vector.
    */
    public String setDisplay() throws Exception {

        return ("    ByteOrder: [ {littleEndian} | bigEndian ] " + LINESEP +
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
    			"    UserData" + LINESEP +
    			"    " + LINESEP +
    			"    VISA-GPIB specific properties:" + LINESEP +            		
    			"    BoardIndex" + LINESEP +                			    			
    			"    EOIMode: [ {on} | off ]" + LINESEP + 
                "    EOSCharCode" + LINESEP + 
                "    EOSMode: [ {none} | read | write | read&write ]" + LINESEP + 
                "    PrimaryAddress" + LINESEP + 
                "    SecondaryAddress" + LINESEP + 
                " " + LINESEP);
    }
}
