package com.mathworks.toolbox.instrument;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.util.Timer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

/***************************************************************
 * This class extends Serial class to provide the interface for VISA-Serial. 
 ***************************************************************/
public final class SerialVisa extends Serial implements ActionListener, AutoConvertStringToMatlabChar
//================================================================
{
    // Serial properties.
    private static final int BAUDRATE = 0;
    private static final int DATABITS = 1;
    private static final int PARITY = 2;
    private static final int STOPBITS = 3;
    private static final int FLOWCONTROL = 4;
    private static final int TERMINATOR = 5;
    private static final int DATA_TERMINAL_READY = 6;
    private static final int REQUEST_TO_SEND = 7;
    private static final int TIMEOUT = 8;
    private static final int CARRIER_DETECT = 9;
    private static final int CLEAR_TO_SEND = 10;
    private static final int DATA_SET_READY = 11;
    private static final int RING_INDICATOR = 12;
    private static final int DATA_AVAILABLE = 13;
    // info field indices
    private static final int ADAPTOR_DLL_NAME = 0; // adaptorDllName
    private static final int ADAPTOR_DLL_VERSION = 1; // adaptorDllVersion
    private static final int ADAPTOR_NAME =  2; // adaptorName
    private static final int VENDOR_DRIVER_NAME =  3; // vendorDriverName
    private static final int VENDOR_DRIVER_DESCRIPTION = 4; // vendorDriverDescription
    private static final int VENDOR_DRIVER_VERSION = 5; // vendorDriverVersion
    
    // Constants
    private static final String[] HWINFO_FIELDS = {"adaptordllname", "adaptordllversion", "adaptorname", "vendordllname", "vendordriverdescription", "vendordriverversion"};
    private static final int FLOW_CTRL_NONE = 0;
    private static final int FLOW_CTRL_SOFT = 1;
    private static final int FLOW_CTRL_HARD = 2;
    private static final int SUCCESS = 0;
    
    // VISA adaptor objects
    private static final String[] visaAdaptors = {"mwagilentvisa", "mwnivisa", "mwtekvisa"};
    private static final String[] visaName = {"agilent", "ni", "tek"};
    
    // Class Properties.
    private String rsrcName = "";
    VISA	visa;
    private int defaultRM; // VISA requires resourcemanager.
    private Object[] info = new Object[6];
    // ----- Fields used for asynchronous binary writing...
    //
    private boolean readingFromHardware = false;
    private boolean writingToHardware = false;
    // Amount of values to write asynchronously
    private int valuesToOutput;
    // Time to stop writing.
    private double writeStopTime;
    // Binary data that is being output
    private byte[] byteData;
    // Index to track where we are at in the outputting of data.
    private int outputCount;
    // Datatype of data being output
    private int datatype;
    // Size of chunk to write in bytes (dependent on baudrate).
    private int chunkSize = 40;
    // Buffer holding data to write.
    private byte[] dataOutput;
    // Status information about the sent chunk of data
    private int writeId;
    
    public void setRsrcName(String rsrcName) throws IniException
    {
	// RsrcName is read-only, so any attempt to set it is reported as an error.
	displayError(createReadOnlyPropertyError("RsrcName"));
    }
        
    /***************************************************************
     * Method used to return the Resource name property.
     ***************************************************************/
    public String getRsrcName()
    //================================================================
    {
	return rsrcName;
    }
    
    /***************************************************************
     * This function is used to return the VISA-serial adaptor names.
     ***************************************************************/
    protected static String[] getVISAAdaptors()
    //================================================================
    {
	// Returns the short vendor names, not the library names. The two arrays are index-aligned.
	return visaName;
    }
      
    /***************************************************************
     * Method to set the BaudRate.
     ***************************************************************/
    protected void setHardwareBaudRate(int baudRate) throws IniException
    //================================================================
    {
	if (visa.Set(handle, BAUDRATE, baudRate) < 0)
	    displayError("VISA: BaudRate could not be set to the specified value.");
    }

    /***************************************************************
     * Method to set the DataBits.
     ***************************************************************/
    protected void setHardwareDataBits(int dataBits) throws IniException
    //================================================================
    {
	if (visa.Set(handle, DATABITS, dataBits) < 0)
	    displayError("VISA: DataBits could not be set to the specified value.");
    }

    /***************************************************************
     * Method to set the DataTerminalReady output signal for the serial port.
     ***************************************************************/
    protected void setHardwareDataTerminalReady(boolean dataTerminalReady) throws IniException
    //================================================================
    {
	if (visa.Set(handle, DATA_TERMINAL_READY, bool2int(dataTerminalReady)) < 0)
	    displayError("VISA: DataTerminalReady could not be set to the specified value.");
    }

    /***************************************************************
     * Method to return the DataTerminalReady output signal for the 
     * serial port of the instrument object.
     ***************************************************************/
    protected boolean getHardwareDataTerminalReady()
    //================================================================
    {
	return int2bool(visa.Get(handle, DATA_TERMINAL_READY));
    }
    
    /***************************************************************
     * Method to set the FlowControl.
     ***************************************************************/
    protected void setHardwareFlowControl(int flowControl) throws IniException
    //================================================================
    {
	int ret = 1;
	// The property codes do not pass through unchanged. Software flow control is sent as 2 and
	// hardware as 1. ret starts at 1, so an unlisted value sends nothing and reports no error.
	switch (flowControl)
	{
	    case FLOW_CTRL_NONE:
		ret = visa.Set(handle, FLOWCONTROL, 0);
		break;
	    case FLOW_CTRL_SOFT:
		ret = visa.Set(handle, FLOWCONTROL, 2);
		break;
	    case FLOW_CTRL_HARD:
		ret = visa.Set(handle, FLOWCONTROL, 1);
		break;
	}
	if (ret < 0)
	    displayError("VISA: FlowControl could not be set to the specified value.");
    }

    /***************************************************************
     * Method that sets the name property to standard form if default value is set.
     ***************************************************************/
    protected void nameStandardFormat()
    //================================================================
    {
        // Records whether the name is still the default for the current port, so that
        // setHardwarePort knows whether to rename.
        if (name.equals("VISA-Serial-" + port))
            nameStandardFormat = true;
        else
            nameStandardFormat = false;
    }

    /***************************************************************
     * Method to set the Parity.
     ***************************************************************/
    protected void setHardwareParity(int parity) throws IniException
    //================================================================
    {	
	if (visa.Set(handle, PARITY, parity) < 0)
	    displayError("VISA: Parity could not be set to the specified value.");
    }

    /***************************************************************
     * Method to return the CarrierDetect input signal for the 
     * serial port of the instrument object.
     ***************************************************************/
    protected String getHardwareCarrierDetect()
    //================================================================
    {
	return int2OnOff(visa.Get(handle, CARRIER_DETECT));
    }

    /***************************************************************
     * Method to return the ClearToSend input signal for the 
     * serial port of the instrument object.
     ***************************************************************/
    protected String getHardwareClearToSend()
    //================================================================
    {
	return int2OnOff(visa.Get(handle, CLEAR_TO_SEND));
    } 

    /***************************************************************
     * Method to return the DataSetReady input signal for the 
     * RS-232 port of the instrument object.
     ***************************************************************/
    protected String getHardwareDataSetReady()
    //================================================================
    {
	return int2OnOff(visa.Get(handle, DATA_SET_READY));
    } 

    /***************************************************************
     * Method to return the RingIndicator input signal for the 
     * RS-232 port of the instrument object.
     ***************************************************************/
    protected String getHardwareRingIndicator()
    //================================================================
    {
	return int2OnOff(visa.Get(handle, RING_INDICATOR));
    }

    /***************************************************************
     * Method to set the Port.
     ***************************************************************/
    protected void setHardwarePort()
    //================================================================
    {
	// The resource name is rebuilt in upper case from the port. The name follows the port only
	// while it still has its default form.
	rsrcName = port.toUpperCase() + "::INSTR";
	if (nameStandardFormat)
	    name = "VISA-Serial-" + port;
    }
    
    /***************************************************************
     * Method to set the RequestToSend.
     ***************************************************************/
    protected void setHardwareRequestToSend(boolean requestToSend) throws IniException
    //================================================================
    {
	if (visa.Set(handle, REQUEST_TO_SEND, bool2int(requestToSend)) < 0)
	    displayError("VISA: RequestToSend could not be set to the specified value.");
    }
    
    /***************************************************************
     * Method to return the RequestToSend output signal for the 
     * serial port of the instrument object.
     ***************************************************************/
    protected boolean getHardwareRequestToSend()
    //================================================================
    {
	return int2bool(visa.Get(handle, REQUEST_TO_SEND));
    }

    /***************************************************************
     * Method to set the StopBits.
     ***************************************************************/
    protected void setHardwareStopBits(double stopBits) throws IniException
    //================================================================
    {
	// The cast applies before the multiplication, so the two valid StopBits values, 1 and 2, are
	// sent to VISA as 10 and 20.
	if (visa.Set(handle, STOPBITS,(int)stopBits * 10) < 0) 
	    displayError("VISA: StopBits could not be set to the specified value.");
    }
       
    /***************************************************************
     * Method to return the valid StopBits for this instrument object.
     ***************************************************************/
    protected double [] getValidStopBits()
    //================================================================
    {
	return new double [] {(double)1,(double)2};
    }
    
    protected void setHardwareTerminator(int terminator) throws IniException
    //================================================================
    {
	if (visa.Set(handle, TERMINATOR, terminator) < 0)
	    displayError("VISA: Terminator could not be set to the specified value.");
    }
    
    /***************************************************************
     * Method to return the Terminator values for this instrument object.
     ***************************************************************/
    protected int[] getTerminatorInteger(MLArrayRef obj) throws IniException
    //================================================================
    {    
	return ASCIITableConverter.convertTerminatorObjectToInt(obj, false);
    }

    /***************************************************************
     * Method to set the Timeout.
     ***************************************************************/
    protected void setHardwareTimeout(double timeout) throws IniException
    //================================================================
    {
	// The timeout is in seconds and VISA takes milliseconds. For example, 0.5 becomes 500, and
	// 0.001 becomes 1.
	if (timeout < .001)
	    displayError("Timeout must be greater than or equal to 1ms.");
	if (visa.Set(handle, TIMEOUT, (int)(1000 * timeout)) < 0)
	    displayError("VISA: Timeout could not be set to the specified value.");
    }
    
    /***************************************************************
     * Method to return the Timeout.
     ***************************************************************/
    protected double getHardwareTimeout()
    //================================================================
    {
	// Converts milliseconds back to seconds. For example, 2500 becomes 2.5.
	return (double) (visa.Get(handle, TIMEOUT)) / 1000.0;
    }
    
    /*****************************************************************
     * Empty constructor associated with this object.
     *****************************************************************/
    public SerialVisa()
    //================================================================
    {
	deleteInstrumentObject(this);
    }

    /***************************************************************
     * Constructor that accepts a name.
     ***************************************************************/
    public SerialVisa(String path, String adaptorName, String nam) throws IniException
    //================================================================
    {
	if (IS_TOOLBOX_INSTALLED == false)
	    displayError("Undefined function or variable 'visa'.");
	    
	try
	{
	    if (!verifyName(nam))
		displayError("Invalid RSRCNAME specified. Type 'instrhelp visa' for more information.");
	    // The full adaptor path is stored here. constructorargs later splits it at the last
	    // FILESEP.
	    info[ADAPTOR_DLL_NAME] = path + FILESEP + adaptorName;
	    info[ADAPTOR_DLL_VERSION] = Instrument.jarVersion();
	    info[ADAPTOR_NAME] = getVendorName(adaptorName);
	    
	    // Create the VISA adaptor object.
	    visa = VISA.createVisaObject((String) info[ADAPTOR_NAME],(String) info[ADAPTOR_DLL_NAME]);
	    type = "visa-serial";
	    name = "VISA-Serial-" + port;
	    displayName = "VISA-Serial";
	    
	    objectProps = objectIniProps;
	} //end try
	catch (Exception e)
	{
	    // On any failure the half-built object is removed from the instrument registry, and the
	    // message is rethrown as an IniException.
	    deleteInstrumentObject(this);
	    throw new IniException(e.getMessage());
	}
    }
    
    /*****************************************************************
     * Method to verify the resource name and set the port from it.
     *****************************************************************/
    private boolean verifyName(String n)
    //================================================================
    {
	int index = n.indexOf("::");
	if (index == -1)
	    return false;
	String adaptor;
	// An index of 4 means there are no digits before "::", so port 1 is used.
	if (index == 4)
	    adaptor = "ASRL1";
	else
	    adaptor = n.substring(0, index);
	int portNum = str2num((adaptor.substring(4)));
	if (portNum < 0)
	    return false;
	
	String instr = n.substring(index + 2, n.length());
	if (!instr.equals("INSTR"))
	    return false;
	
	rsrcName = adaptor + "::INSTR";
	super.port = adaptor;
	
	return true;
    }
    
    /*****************************************************************
     * Event-handling method.  This method is invoked when the timer is fired.  
     *****************************************************************/
    public void actionPerformed(ActionEvent e)
    //================================================================
    {
	eventTime = Calendar.getInstance();
	// check to see if the TimerFcn has been set to the default.  If it has, nothing is executed.
	if (timerFcn != ACTION)
	    executeEvent(6, "Timer", eventTime, new IniEvent("Timer", constructClockVector(eventTime)));
    }
    
    /***************************************************************
     * Method that creates the timer and starts it.
     ***************************************************************/
    protected void createTimer()
    //================================================================
    {
	// TimerPeriod is in seconds and the timer takes milliseconds. For example, 1 becomes 1000.
	timer = new Timer( (int) (timerPeriod * 1000), this, 1, 5, "SerialVisaTimer");
	timer.start();
	wasTimerStarted = true;
    }
    
    /***************************************************************
     * Method used to open the connection to the VISA instrument.
     ***************************************************************/
    protected void openHardware() throws IniException
    //================================================================
    {
	if (isInUse(port))
	{ 
	    String err = "The specified configuration: " + rsrcName + " is not available. " + LINESEP +
		"Use INSTRHWINFO for a list of available ports. Use INSTRFIND to determine" + LINESEP + 
		"if other instrument objects are connected to the requested instrument.";
	    displayError(err);
	}
	
	// Free the matching serial port; a failure marks a conflict with another object.
	boolean conflict = false;
	try
	{
	    SerialComm.freeSerial(convertVISAToSerial(port));
	}
	catch(IniException IE)
	{
	    conflict = true;
	}
	
	// A non-null result holds the session handle at index 0 and the resource manager at index 1.
	// Close needs both of these.
	int[] connection = visa.Create(this, rsrcName);
	if (connection != null)
	{
	    handle = connection[0];
	    defaultRM = connection[1];
	}
	else
	{
	    if (conflict == true)
	    {
		String err = "The specified configuration: " + rsrcName + " is not available. " + 
		    "Use INSTRFIND" + LINESEP + "to determine if other instrument objects are " + 
		    "connected to the requested instrument.";
		displayError(err);
		return;
	    }
	    String err = "The specified configuration: " + rsrcName + " is not available. " + LINESEP +
		"Use INSTRHWINFO for a list of available ports. Use INSTRFIND to determine" + LINESEP + 
		"if other instrument objects are connected to the requested instrument.";
	    displayError(err);
	}
    }//end openHardware
  
    /***************************************************************
     * Convert the VISA port to Serial port, i.e. ASRL1 => COM1
     ***************************************************************/
    protected String convertVISAToSerial(String name)
    //================================================================
    {
	// Replaces the four-character prefix with "COM". For example, "ASRL3" becomes "COM3".
	return "COM" + name.substring(4);
    }
    
    /***************************************************************
     * Method used to add a VISA instrument to the poller.
     ***************************************************************/
    protected void addToPoller()
    //================================================================
    {
	Poller.addInstrument(this);
	// A timer runs only when TimerFcn is not the default. An existing timer is reused with the new
	// period instead of a second one being made.
	if (timerFcn != ACTION)
	{
	    if (!wasTimerStarted)
		createTimer();
	    else
	    {
		timer.setDelay((int) (timerPeriod * 1000));
		timer.reset();
	    }
	}
    }
    
    /***************************************************************
     * Method used to close the connection to the VISA instrument.
     ***************************************************************/
    protected void closeHardware() throws IniException
    //================================================================
    {
	Poller.removeInstrument(this);
	if (wasTimerStarted)
	{
	    timer.hold();
	}
	
	// Set FlowControl to none to free up serial port.
	try
	{
	    setHardwareFlowControl(FLOW_CTRL_NONE);
	}
	catch (IniException ie){}
	
	int ret = visa.Close(handle, defaultRM);

	if (ret < 0)
	{
	   String err = "VISA: " + visa.TranslateErrorCode(handle, ret);
	   displayError(err);
	}
    }
    
    /***************************************************************
     * Method that checks the Instrument manager to see if port is busy.
     ***************************************************************/
    private static boolean isInUse(String port)
    //================================================================
    {
	// A port counts as busy only when another SerialVisa object has the same port string, compared
	// case-sensitively, and status 1.
	for (int i = 0; i < allInstrumentObjects.size(); i++)
	{
	    Object instVisa = allInstrumentObjects.elementAt(i);
	    if (instVisa instanceof SerialVisa)
	    {
		SerialVisa serVisa = (SerialVisa) instVisa;
		// status 1 means open
		if (serVisa.port.equals(port) && (serVisa.status == 1))
		    return true;
	    }
	}
	return false;
    }
    
    /***************************************************************
     * Method to handle terminating asynchronous read.
     ***************************************************************/
    protected void hardwareStopAsync() throws IniException
    //================================================================
    {
	// 1 is manual read mode
	readAsyncMode = 1;
	updateReadTransferStatus(false);
	hardwareFlushOutput();
    }
    
    protected void disposeMLArrayRefs()
    //================================================================
    {
	superDisposeMLArrayRef();
	terminatorObject.dispose();
    }
    
    /***************************************************************
     * Method that returns arguments to reconstruct the object.
     ***************************************************************/
    public final Object[] constructorargs()
    //================================================================
    {
	// args is an Object[3] with the following format
	// arg0 = path
	// arg1 = dll name
	// arg2 = argument
	
	String dllName = (String) info[ADAPTOR_DLL_NAME];
	// Reverses the constructor's path + FILESEP + adaptorName so that the same arguments rebuild
	// the object. The third argument is the resource name, not the port.
	int index = dllName.lastIndexOf(FILESEP);
	Object[] ret = new Object[3];

	ret[0] = dllName.substring(0, index);	
	ret[1] = dllName.substring(index + 1);
	ret[2] = rsrcName;
	
	return ret;
    }


    /***************************************************************
     * Method to handle hardwareFlushInput() for VISA.
     ***************************************************************/
    protected void hardwareFlushInput()
    //================================================================
    {
	try
	{
	    // The input is drained by reading whatever the device reports as available and discarding
	    // it. Errors are ignored.
	    int bytesToFlush = visa.Get(handle, DATA_AVAILABLE);
	    if (bytesToFlush <= 0)
		return;
	    visa.Read(handle, bytesToFlush);
	}catch(Exception e){}
    }
    
    /***************************************************************
     * Method to handle hardwareFlushOutput() for VISA.
     ***************************************************************/
    protected void hardwareFlushOutput()
    //================================================================
    {
	try
	{
	    // Discard queued output.
	    flushOutputVector();	
	}
	catch (Exception e){}
	
	// Clearing the async binary state makes the next pollingWrite start over from the output
	// vector.
	updateWriteTransferStatus(false);
	// Stuff for async binary writing
	byteData = null;
	outputCount = 0;
	bytesToOutput = 0;	
    }
    
    /***************************************************************
     * Method called by poller to handle read/write for VISA.
     ***************************************************************/
    public final void poll()
    //================================================================
    {
	try
	{
	    // Amount of time to spend reading/writing.
	    double stopTime = System.currentTimeMillis() + 100;
	    
	    // Do read operation (read async mode 0 is continuous, 1 is manual)
	    while ((System.currentTimeMillis() < stopTime) && (visa.Get(handle, DATA_AVAILABLE) != 0) && (inputBufferSize - bytesAvailable > 0) && (readAsyncMode == 0 || (readAsyncMode == 1 && readAsyncCount > 0)))
	    {
		pollingRead();
	    }
	    
	    // Handle checking to see if there is still more binary data to write
	    if (transferStatus == 2 || transferStatus == 3)
	    {
		pollingWrite();
	    }

	    // The asynchronous write has timed out.
	    if (System.currentTimeMillis() > writeStopTime && bytesToOutput > 0 && transferStatus == 2)
	    {
		hardwareFlushOutput();
		// If there's a write-async occuring and we still havent stopped it.
		if (transferStatus == 2 || transferStatus == 3)
		{
		    visa.StopAsync(handle, 2);
		    updateWriteTransferStatus(false);
		}
		bytesToOutput = 0;
		transferStatus = 0;
		executeErrorEvent(Calendar.getInstance(), "The asynchronous write operation timed out.");
	    }
	    
	    // Check to see if read operation timed out.
	    if (System.currentTimeMillis() > readAsyncStopTime && readAsyncCount > 0)
	    {
		readAsyncCount = 0;
		updateReadTransferStatus(false);
		if (readAsyncMode == 1)
		    executeErrorEvent(Calendar.getInstance(), "The asynchronous read operation timed out.");
	    }
	}
	
	// Catch any exceptions & continue.
	catch (Exception e)
	{
	} 
    }
    
    /***************************************************************
     * Handle doing polling writing.
     ***************************************************************/
    private void pollingWrite() throws Exception
    //================================================================
    {
	// Set up when first writing.
	if (byteData == null)
	{
	    // The time entry of the output vector is not needed here.
	    getDoubleFromOutputVector();
	    int datatype = getIntFromOutputVector();
	    Object data = getObjectFromOutputVector();
	    if (Instrument.platform != byteOrder)
		byteData = BinarySwapBytes.breakdownToBytesAndSwap(data, datatype);
	    else
		byteData = BinarySwapBytes.breakdownToBytes(data, datatype);
	    // Determine how long to write for.
	    writeStopTime = System.currentTimeMillis() + timeout * 1000;
	    this.datatype = datatype;
	    
	    // Determine chunk size to output; larger baudrates use larger chunks.
	    chunkSize = 16;
	    if (baudRate > 2500)
		chunkSize = 40;
	    if (baudRate > 10000)
		chunkSize = 80;
	    if (baudRate > 30000)
		chunkSize = 160;
	    if (baudRate > 60000)
		chunkSize = 320;
	    if (baudRate > 100000)
		chunkSize = 640;
	    if (baudRate > 120000)
		chunkSize = 1280;
	    if (baudRate > 250000)
		chunkSize = 2560;
	    dataOutput = new byte[chunkSize];
	}
	
	// How much to get.
	int i = 0;
	// Copy the next chunk of data to write.
	while (outputCount < byteData.length && byteData != null && i < chunkSize)
	{
	    dataOutput[i++] = byteData[outputCount++];
	    bytesToOutput--;
	}
	
	// Update values sent.
	valuesSent = valuesSent + i / DATASIZE[datatype];
	
	if (i == chunkSize)
	    writeId = visa.WriteBinaryByte(handle, dataOutput, i);
	else
	{
	    byte[] temp = new byte[i];
	    System.arraycopy(dataOutput, 0, temp, 0, i);
	    writeId = visa.WriteBinaryByte(handle, temp, i);
	}
	if (writeId < 0)
	{
	    transferStatus = 0;
	    bytesToOutput = 0;
	    
	    String errorMessage = "VISA: " + visa.TranslateErrorCode(handle, writeId);
	    executeErrorEvent(Calendar.getInstance(), errorMessage);
	}

	// Means that the operation is finished.
	if (outputCount == byteData.length)
	{
	    bytesToOutput = 0;
	    updateWriteTransferStatus(false);
	    // Clear up fields.
	    valuesToOutput = 0;
	    byteData = null;
	    outputCount = 0;
	    if (!outputEmptyFcn.equals(ACTION))
	    {
		eventTime = Calendar.getInstance();
		executeEvent(4, "OutputEmpty", eventTime, new IniEvent("OutputEmpty", constructClockVector(eventTime)));
	    }
	}
    }
    
    /***************************************************************
     * Method called by writeAscii() to handle writing for VISA.
     ***************************************************************/
    protected Object [] writeHardwareAsciiSync(String data)
    //================================================================
    {
	updateWriteTransferStatus(true);
	int ret = visa.Write(handle, data, data.length());
	updateWriteTransferStatus(false);
	Object [] outputData = new Object[3];
	// Returns a triple of the data written (or ""), the count returned by VISA (or 0), and an
	// error message (or "").
	if (ret < 0)
	{
	    outputData[0] = "";
	    outputData[1] = new Integer(0);
	    outputData[2] = "VISA: " + visa.TranslateErrorCode(handle, ret);
	}
	else
	{	    
	    outputData[0] = data;
	    outputData[1] = new Integer(ret);
	    outputData[2] = "";
	}
	
	return outputData;	
    }
    
    /***************************************************************
     * Writes binary data synchronously, swapping bytes if the byte
     * order differs from the platform.
     ***************************************************************/
    protected Object[] writeHardwareBinarySync(Object data, int numberOfValues, int type)
    //================================================================
    {
	updateWriteTransferStatus(true);
        int ret = 0;
	if (Instrument.platform != byteOrder)
        {
            ret = writeSwappedBytes(data, numberOfValues, type);
        }
	else
        {
            ret = writeBytes(data, numberOfValues, type);
        }
        
	updateWriteTransferStatus(false);
	
	Object [] outputData = new Object[2];
    	// Returns a pair of the count written, or zero, and an error message, or "".
    	if (ret < 0)
	{
            outputData[0] = INTEGER_ZERO;
            outputData[1] = "VISA: " + visa.TranslateErrorCode(handle, ret);
	}
	else
	{                
            outputData[0] = new Integer(ret);
	    outputData[1] = "";
	}
	
	return outputData;		
    }
    
    /*******************************************************************
    * writeSwappedBytes:  Called if the byteOrder and platform differ.
    *******************************************************************/
    private int writeSwappedBytes(Object data, int numberOfValues, int type)
    //==============================================================================
    {
        Object swappedData = null;
        
        try
        {
            swappedData = BinarySwapBytes.swap(data, type, numberOfValues);
        }
        catch(Exception E)
        {
            return -1;
        }
        
        // Type codes 0 and 5 are sent as bytes, 1 as shorts, 2 as ints, 3 as floats and 4 as
        // doubles. An unknown type, or a failed swap, returns -1, which is reported through
        // TranslateErrorCode.
        switch (type)
        {
            case 0:
            case 5:
                return visa.WriteBinaryByte(handle, (byte[])swappedData, numberOfValues);
            case 1:
                return visa.WriteBinaryShort(handle, (short[])swappedData, numberOfValues);
            case 2:
                return visa.WriteBinaryInt(handle, (int[])swappedData, numberOfValues);
            case 3:
                return visa.WriteBinaryFloat(handle, (float[])swappedData, numberOfValues);
            case 4:
                return visa.WriteBinaryDouble(handle, (double[])swappedData, numberOfValues);
            default:
                return -1;
        }
    }    
    
    private int writeBytes(Object data, int numberOfValues, int type)
    //==============================================================================
    {
        int ret = 0;
        // Boxed scalars are wrapped into one-element arrays. Any other type gives -1.
        if (data instanceof byte[])
            ret = visa.WriteBinaryByte(handle, (byte[])data, numberOfValues);
        else if (data instanceof Byte)
            ret = visa.WriteBinaryByte(handle, object2byteArray(data), numberOfValues);
        else if (data instanceof short[])
            ret = visa.WriteBinaryShort(handle, (short[])data, numberOfValues);
        else if (data instanceof Short)
            ret = visa.WriteBinaryShort(handle, object2shortArray(data), numberOfValues);
        else if (data instanceof int[])
            ret = visa.WriteBinaryInt(handle, (int[])data, numberOfValues);
        else if (data instanceof Integer)
            ret = visa.WriteBinaryInt(handle, object2intArray(data), numberOfValues);
        else if (data instanceof float[])
            ret = visa.WriteBinaryFloat(handle, (float[])data, numberOfValues);
        else if (data instanceof Float)
            ret = visa.WriteBinaryFloat(handle, object2floatArray(data), numberOfValues);
        else if (data instanceof double[])
            ret = visa.WriteBinaryDouble(handle, (double[])data, numberOfValues);
        else if (data instanceof Double)
            ret = visa.WriteBinaryDouble(handle, object2doubleArray(data), numberOfValues);
        else
            ret = -1;        
            
        return ret;
    }
    
    /***************************************************************
     * Returns the number of bytes in the input buffer.
     ***************************************************************/
    protected int numAvailableFromHardware()
    //================================================================
    {
	return visa.Get(handle, DATA_AVAILABLE);
    }
    
    /***************************************************************
     * Reads up to CHARSREQUESTED from VISA instrument as an ASCII string.
     ***************************************************************/
    protected String readAsciiFromHardware(int charsRequested, double timeout)
    //================================================================
    {
	Object[] ret = visa.Read(handle, charsRequested);
	
	// A two-element result holds the string at index 0. Any other length gives an empty string.
	if (ret.length == 2)
	    return (String) ret[0];
	else
	    return "";
    }
    
    /**************************************************************
	* Reads the requested number of bytes into the buffer.
	* Returns an error message, or an empty string on success.
	**************************************************************/
    protected String readBinaryFromHardware(int sizeRequested)
    //================================================================
    {
        byte[] bytes = null;
	// A one-element result holds an Integer error code, and a longer one holds the byte data at
	// index 0.
	Object[] endVal = visa.ReadBinary(handle, sizeRequested, 0);
        if (endVal.length == 1)
        {
	    return "VISA: " + visa.TranslateErrorCode(handle, ((Integer)endVal[0]).intValue());
        }
        else
        {
	    bytes = (byte[])endVal[0];
            fillInBuffer(bytes);
        }
            
        return "";	
    } 
    
    protected Object convertBinaryData(byte[] bytes, int type, int elements) throws Exception
    //==============================================================================
    {
        if (elements == 0)
            return null;
        
        // platform 0 is little endian, 1 is big endian
        if (platform == byteOrder)
        {
            switch(platform)
            {
                case 0:                                                                   
                    return BinarySwapBytes.convertToLittlePrecision(bytes,type,elements);
                case 1:
                    return BinarySwapBytes.convertToBigPrecision(bytes,type,elements);
            }
	}
	else
	{
            switch(platform)
            {
                case 0:									    
                    return BinarySwapBytes.convertToBigPrecision(bytes,type,elements);
		case 1:
                    return BinarySwapBytes.convertToLittlePrecision(bytes,type,elements);
            }
	}
        
        throw new IniException("Invalid ByteOrder specified."); 
    }
    
    /***************************************************************
	* Reads up to SIZEREQUESTED from VISA instrument and fills in 
	* bytesRead into buffer.  This MUST be done in binary.
	***************************************************************/
    protected void fillInBufferFromHardware(int charsToRead, byte[] buffer)
    //================================================================
    {
       Object[] ret = visa.ReadBinary(handle, charsToRead, 0);
       // A one-element result holds an Integer error code, so there is no data to store.
       if (ret.length == 1)
           return;
       byte[] bytes = (byte[]) ret[0];
       fillInBuffer(bytes, buffer);
    }
    
    /***************************************************************
     * Reads characters until the terminator is reached using read.
     * Terminator character is added to the buffer at the end of read.
     ***************************************************************/
    protected void fillInBufferUntilTerminator(int bytesToRead)
    //================================================================
    {
	Object [] ret;
	byte [] value;
	// Reads one byte at a time, at most bytesToRead bytes. Only the first terminator byte is
	// compared. A match stores the byte and ends the async read. Otherwise the byte is stored and
	// reading continues.
	for (int i = 0; i < bytesToRead; i++)
	{
	    ret = visa.ReadBinary(handle, 1, 0);
	    // A one-element result holds an Integer error code, so reading stops.
	    if (ret.length == 1)
		return;
	    value = (byte[])ret[0];
	    // Check to see if Terminator char has been reached.
	    if (value[0] == terminatorByte[0])
	    {
		fillInBuffer(value, terminatorByte);
		readAsyncCount = 0;
		updateReadTransferStatus(false);
		return;
	    }
	    fillInBuffer(value, terminatorByte);
	}
    }
    
    /***************************************************************
     * This function will find the valid adaptors for visa-serial.  
     ***************************************************************/
    public static String[] findValidAdaptors(String location) throws IniException
    //================================================================
    {	
	if (IS_TOOLBOX_INSTALLED == false)
		throw new IniException("Undefined function or variable 'instrhwinfo'.");
	
	String[] temp = new String[3];
	int j = 0;
	String ext;
	// Platform 0 loads ".dll" libraries, and every other platform loads ".so".
	if (Instrument.platform == 0)
	    ext = ".dll";
	else
	    ext = ".so";
	
	// Each vendor is probed on its own. A library that fails to load is skipped, and the result
	// keeps the order agilent, ni, tek.
	try
	{
	    VisaAGILENT agi = new VisaAGILENT(location + FILESEP + visaAdaptors[0] + ext);
	    temp[j++] = visaName[0];
	    agi = null;
	}
	catch(UnsatisfiedLinkError ulerr){}
	catch(Exception e){}
	
	try
	{
	    VisaNI ni = new VisaNI(location + FILESEP + visaAdaptors[1] + ext);
	    temp[j++] = visaName[1];
	    ni = null;
	}
	catch(UnsatisfiedLinkError ulerr){}
	catch(Exception e){}
	
	try
	{
	    VisaTEK tek = new VisaTEK(location + FILESEP + visaAdaptors[2] + ext);
	    temp[j++] = visaName[2];
	    tek = null;
	}
	catch(UnsatisfiedLinkError ulerr){}
	catch(Exception e){}

	// The result is trimmed to the adaptors that loaded. It is empty if none did.
	String [] ret = new String[j];
	System.arraycopy(temp, 0, ret, 0, j);
	
	return ret;
    }

    /***************************************************************
     * Gets hardware information on Adaptor and Vendor:
     * 	Adaptor
     * 		UNIT.Name
     * 		UNIT.VendorName
     * 		UNIT.AdaptorDllVersion
     * 	Vendor Driver
     * 		UNIT.VendorDriverName
     * 		UNIT.VendorDriverDescription
     * 		UNIT.VendorDriverVersion
     ***************************************************************/
    public Object[] hardwareInfoOnAdaptorAndVendor(String adaptorName, String Name)
    //================================================================
    {
	// Slots 0-2 and 8-10 are filled here, and callers fill the rest. Slot 3 holds VXI boards, 4
	// serial ports not in use, 5 GPIB boards, 6 constructor commands and 7 all serial ports.
	// Handle 0 is passed because no session is needed.
	Object[] hwInfo = new Object[11];
	hwInfo[0] = adaptorName;
	hwInfo[1] = Instrument.jarVersion();
	hwInfo[2] = Name.toUpperCase();
	hwInfo[8] = (String)visa.HardwareInfo(0,VENDOR_DRIVER_NAME);
	hwInfo[9] = (String) visa.HardwareInfo(0,VENDOR_DRIVER_DESCRIPTION);
	Integer version = (Integer)visa.HardwareInfo(0,VENDOR_DRIVER_VERSION);
	hwInfo[10] = constructVersionString(version);

	return hwInfo;
    }
    
    /***************************************************************
     * Gets hardware information on Serial.
     ***************************************************************/
    public Object[] hardwareInfoOnSerial(String adaptorName, String vendor)
    //================================================================
    {	
	Object[] hwInfo = hardwareInfoOnAdaptorAndVendor(adaptorName, vendor);
	Object[] serialHW = visa.FindSerial();
	// With no serial hardware, slots 4 and 7 hold empty strings instead of arrays, and no serial
	// constructor commands are made.
	if (serialHW == null)
	{
	    hwInfo[4] = "";
	    hwInfo[7] = "";
	}
	else
	{
	    hwInfo[7] = parseAvailableSerialHardware(serialHW);
	    hwInfo[4] = findSerialNotInUse((String[])hwInfo[7]);
	}
	String[] availableSerial = null;
	if (serialHW != null)
	    availableSerial = (String[]) hwInfo[4];
	
	hwInfo[6] = createConstructorCommand(vendor, availableSerial, null, null, null);
	return hwInfo;
    }
    
    /***************************************************************
     * Gets hardware information on GPIB.
     ***************************************************************/
    public Object[] hardwareInfoOnGPIB(String adaptorName, String vendor)
    //================================================================
    {	
	Object[] hwInfo = hardwareInfoOnAdaptorAndVendor(adaptorName, vendor);
	Object[] gpibHW = visa.FindGPIB();
	hwInfo[5] = parseAvailableGPIBHardware(gpibHW);
	hwInfo[6] = createConstructorCommand(vendor, null, gpibHW, null, null);
	return hwInfo;
    }
    
    /***************************************************************
     * Gets hardware information on GPIBVXI.
     ***************************************************************/
    public Object[] hardwareInfoOnGPIBVXI(String adaptorName, String vendor)
    //================================================================
    {	
	Object[] hwInfo = hardwareInfoOnAdaptorAndVendor(adaptorName, vendor);
	
	Object[] gpibvxi = visa.FindGPIBVXI();
	hwInfo[3] = parseAvailableVXIHardware(null, gpibvxi);
	hwInfo[6] = createConstructorCommand(vendor, null, null, null, gpibvxi);
	return hwInfo;
    }
    
    /***************************************************************
     * Gets hardware information on VXI.
     ***************************************************************/
    public Object[] hardwareInfoOnVXI(String adaptorName, String vendor)
    //================================================================
    {	
	Object[] hwInfo = hardwareInfoOnAdaptorAndVendor(adaptorName, vendor);
	
	Object[] vxi = visa.FindVXI();
	hwInfo[3] = parseAvailableVXIHardware(vxi, null);
	hwInfo[6] = createConstructorCommand(vendor, null, null, vxi, null);
	return hwInfo;
    }
    
    /***************************************************************
     * Gets hardware information on Adaptor and Vendor.
     ***************************************************************/
    public Object[] hardwareInfo(String adaptorName, String vendor)
    //================================================================
    {	
	Object[] hwInfo = hardwareInfoOnAdaptorAndVendor(adaptorName, vendor);
	
	// VXI
	Object[] vxi = visa.FindVXI();
	Object[] gpibvxi = visa.FindGPIBVXI();
	hwInfo[3] = parseAvailableVXIHardware(vxi, gpibvxi);
	
	// GPIB Hardware
	Object[] gpibHW = visa.FindGPIB();
	hwInfo[5] = parseAvailableGPIBHardware(gpibHW);
	
	// Serial Hardware
	Object[] serialHW = visa.FindSerial();
	if (serialHW == null)
	{
	    hwInfo[4] = "";
	    hwInfo[7] = "";
	}
	else
	{
	    hwInfo[7] = parseAvailableSerialHardware(serialHW);
	    hwInfo[4] = findSerialNotInUse((String[])hwInfo[7]);
	}
	String[] availableSerial = null;
	if (serialHW != null)
	    availableSerial = (String[]) hwInfo[4];
	
	hwInfo[6] = createConstructorCommand(vendor, availableSerial, gpibHW, vxi, gpibvxi);
	return hwInfo;
    }
    
    /*****************************************************************
     * Method that takes in string array and parses out COM ports.
     *****************************************************************/
    private static String[] parseAvailableSerialHardware(Object [] hardware)
    //================================================================
    {
	String [] parse = new String[hardware.length];
	String com;
	for (int i=0; i < hardware.length; i++)
	{
	    String temp = (String) hardware[i];
	    int index = temp.indexOf("::");
	    // Keeps the part before the first "::". For example, "ASRL1::INSTR" becomes "ASRL1".
	    com = temp.substring(0, index);
	    parse[i] = com;
	}
	return parse;
    }
    
    /*****************************************************************
     * Method that takes in string array and parses out unique GPIB addresses.
     *****************************************************************/
    private static double[] parseAvailableGPIBHardware(Object[] hardware)
    //================================================================
    {
	if (hardware == null)
	    return null;
	int [] address = new int[hardware.length];
	for (int i=0; i < hardware.length; i++)
	{
	    String temp = (String) hardware[i];
	    int index = temp.indexOf("::");
	    // The number between the four-character "GPIB" prefix and the first "::" is taken. For
	    // example, "GPIB0::5::INSTR" gives 0.
	    String gpib = temp.substring(4, index);
	    int gpibVal = Integer.valueOf(gpib).intValue();
	    address[i] = gpibVal;
	}
	return unique(address);
    }
    
    /*****************************************************************
     * Method that takes in string arrays and parses out unique GPIBVXI boards.
     *****************************************************************/
    private static double[] parseAvailableVXIHardware(Object[] vxi, Object[] gpibvxi)
    //================================================================
    {
	int num1 = 0;
	if (vxi != null)
	    num1 = vxi.length;
	int num2 = 0;
	if (gpibvxi != null)
	    num2 = gpibvxi.length;
	// Returns null rather than an empty array when neither list has entries.
	if (num1 + num2 == 0)
	    return null;
	// Parse out vxi hardware.
	int [] board = new int[num1 + num2];
	String temp;
	int j = 0;
	int index, val;
	for (int i=0; i < num1; i++)
	{
	    temp = (String)vxi[i];
	    index = temp.indexOf("::");
	    // "VXI" is three characters. For example, "VXI0::1::INSTR" gives 0.
	    temp = temp.substring(3, index);
	    val = Integer.valueOf(temp).intValue();
	    board[j++] = val;
	}
	// Parse out gpibvxi hardware.
	for (int i=0; i < num2; i++)
	{
	    temp = (String)gpibvxi[i];
	    index = temp.indexOf("::");
	    // "GPIB-VXI" is eight characters. For example, "GPIB-VXI1::2::INSTR" gives 1.
	    temp = temp.substring(8, index);
	    val = Integer.valueOf(temp).intValue();
	    board[j++] = val;
	}
	// Remove repeated entries.
	return unique(board);
    }
    
    /*****************************************************************
     * Method that takes in string arrays and returns a list of existing resources that
     * are currently not in use by the internal instrument manager.
     *****************************************************************/
    private static String[] findSerialNotInUse(String [] serial)
    //================================================================
    {
	// Ports are kept in their original order, then copied into an array trimmed to the number
	// found.
	int index = 0;
	String[] ret = new String[serial.length];
	// Collect the ports that are not in use.
	for (int i=0; i < serial.length; i++)
	{
	    if (isInUse(serial[i]) == false)
		ret[index++] = serial[i];
	}
	// Copy the found ports into an array of the right size.
	String[] finalRet = new String[index];
	for (int i=0; i < finalRet.length; i++)
	{
	    finalRet[i] = ret[i];
	}
	return finalRet;	
    }
    
    /*****************************************************************
     * Method that constructs command to create valid object.
     *****************************************************************/
    private static String[] createConstructorCommand(String vendor, 
	Object[] serial, Object[] gpib, Object[] vxi, Object[] gpibvxi)
    //================================================================
    {
	int numSer = 0;
	int numGpib = 0;
	int numVxi = 0;
	int numGpibVxi = 0;
	// Set the number of available VISA hardware objects
	if (serial != null)
	    numSer = serial.length;
	if (gpib != null)
	    numGpib = gpib.length;
	if (vxi != null)
	    numVxi = vxi.length;
	if (gpibvxi != null)
	    numGpibVxi = gpibvxi.length;
	// Commands follow the order serial, GPIB, VXI, then GPIB-VXI. Serial entries are bare port
	// names, so "::INSTR" is added to them. For example, vendor "ni" and "ASRL1" give visa('ni',
	// 'ASRL1::INSTR');
	String[] command = new String[numSer + numGpib + numVxi + numGpibVxi];
	// Make serial
	int index = 0;
	for (int i=0; i < numSer; i++)
	{
	    command[index++] = "visa(\'"+vendor+"\', \'"+(String)serial[i] +"::INSTR\');";
	}
	for (int i=0; i < numGpib; i++)
	{
	    command[index++] = "visa(\'"+vendor+"\', \'"+gpib[i] +"\');";
	}
	for (int i=0; i < numVxi; i++)
	{
	    command[index++] = "visa(\'"+vendor+"\', \'" + vxi[i] + "\');";
	}
	for (int i=0; i < numGpibVxi; i++)
	{
	    command[index++] = "visa(\'"+vendor+"\', \'" + gpibvxi[i] + "\');";
	}
	return command;
    }
    
    /*********************************************************
     * Converts version output from an integer to a Double.
     *********************************************************/    
    private static Double constructVersionString(int num)
    //========================================================
    {
	// Create hex string representation
	String hex = Integer.toHexString(num);
	// The version is read from the hex digits of the integer as though they were decimal digits.
	// For example, 0x00300100 gives "300100": the leading "30" divided by 10 gives 3, the trailing
	// "0100" gives 100, so the result is "3.100", or 3.1. The hex form must be longer than four
	// characters and contain only the digits 0-9, or Integer.valueOf throws.
	int len = hex.length();
	Integer.valueOf(hex.substring(0, len - 4)).intValue();
	int major = Integer.valueOf(hex.substring(0, len - 4)).intValue();
	major = major / 10;
	int minor = Integer.valueOf(hex.substring(len - 4, len));
	return Double.valueOf(major + "." + minor);
    }
    
    /*********************************************************
     * Method that removes duplicates from hardware array.
     *********************************************************/
    private static double[] unique(int[] unique)
    //================================================================
    {
	int max = 0;
	// Get max of array	
	for (int i=0; i < unique.length; i++)
	{
	    if (unique[i] > max)
		max = unique[i];
	}
	// Duplicates are removed with a presence table indexed by value, so every entry must be zero
	// or positive. The output comes back sorted in ascending order. For example, {3, 1, 3} gives a
	// table of size 4 and returns {1.0, 3.0}. An empty input returns an empty array.
	int [] newArray = new int[max + 1];
	// Count number of unique entries.
	int num = 0;
	for (int i=0; i < unique.length; i++)
	{
	    if (newArray[unique[i]] == 0)
	    {
		newArray[unique[i]] = 1;
		num++;
	    }
	}
	// Copy over unique objects
	double[] returnUnique = new double[num];
	int index = 0;
	for (int i=0; i < newArray.length; i++)
	{
	    if (newArray[i] != 0)
		returnUnique[index++] = i;
	}
	return returnUnique;
    }
    
    /****************************************************
     * Method that returns information about adaptor and 
     * currently connected instrument.
     * Object Information:
     * 	Adaptor
     * 		UNIT.Name
     * 		UNIT.VendorName
     * 		UNIT.AdaptorDllVersion
     * 	Vendor Driver
     * 		UNIT.VendorDriverName
     * 		UNIT.VendorDriverDescription
     * 		UNIT.VendorDriverVersion
     **************************************************/
    public Object ObjectHardwareInfo()
    //================================================================
    {
	// These values are queried from the open session handle, unlike the per-adaptor query that
	// uses handle 0.
	info[VENDOR_DRIVER_NAME] = (String) visa.HardwareInfo(handle,VENDOR_DRIVER_NAME);
	info[VENDOR_DRIVER_DESCRIPTION] = (String) visa.HardwareInfo(handle,VENDOR_DRIVER_DESCRIPTION);
	Integer version = (Integer)visa.HardwareInfo(handle,VENDOR_DRIVER_VERSION);
	info[VENDOR_DRIVER_VERSION] = constructVersionString(version);	
	return info;
    }

    /****************************************************
     * Method that returns information on specified hardware field.  Information is
     * taken from either initially supplied instrhwinfo or from information retrieved from the 
     * Instrument Driver Shared Library
     * Object Information:
     * 	Adaptor
     * 		UNIT.Name
     * 		UNIT.VendorName
     * 		UNIT.AdaptorDllVersion
     * 	Vendor Driver
     * 		UNIT.VendorDriverName
     * 		UNIT.VendorDriverDescription
     * 		UNIT.VendorDriverVersion
     **************************************************/
    public Object[] ObjectHardwareInfo(String[] field) throws IniException
    //================================================================
    {
	Object[] Obj1 = new Object[field.length];
	for (int i=0; i < field.length; i++)
	{
	    // HWINFO_FIELDS is index-aligned with info, so the matched position selects the slot
	    // directly. Slots 3-5 are left empty until first requested, and a single query then fills
	    // all three.
	    int index = findPropertyCompleteName(field[i].toLowerCase(), HWINFO_FIELDS, field[i]);
	    if (info[index] == null)
		ObjectHardwareInfo();
	    Obj1[i] = info[index];
	}
	return Obj1;
    }
    
    // IniProps
    private final static Object[] StopVals = {new Double(1),new Double(2)};
    private final static Object[] AsciiVals = {Serial.TermVals};
    static IniProp[] objectIniProps = {
	new IniProp("BaudRate", "double", "none", "", new Integer(9600), "never", 1,0),
	new IniProp("ByteOrder", "string", "enum", byteOVals, "littleEndian", "never", 0,0),
	new IniProp("BytesAvailable", "double", "none", "", new Integer(0), "always", 0,0),
	new IniProp("BytesAvailableAction","callback","callback", "", "", "never",0,1),
	new IniProp("BytesAvailableFcn","callback","callback", "", "", "never",0,0),
	new IniProp("BytesAvailableActionCount", "double", "none", "", new Integer(48), "whileOpen",0,1),
	new IniProp("BytesAvailableFcnCount", "double", "none", "", new Integer(48), "whileOpen",0,0),
	new IniProp("BytesAvailableActionMode", "string", "enum", dModeVals, "terminator", "whileOpen",0,1),
	new IniProp("BytesAvailableFcnMode", "string", "enum", dModeVals, "terminator", "whileOpen",0,0),
	new IniProp("BytesToOutput", "double", "none", "", new Integer(0), "always", 0,0),
	new IniProp("DataBits", "double", "bounded", dBitVals, new Integer(8), "never", 1,0),
	new IniProp("DataTerminalReady", "string", "enum", boolVals, "on", "never", 1,0),
	new IniProp("ErrorAction", "callback", "callback", "", "", "never",0,1),
	new IniProp("ErrorFcn","callback","callback", "", "", "never",0,0),
	new IniProp("FlowControl","string","enum", flowVals, "none", "never", 1,0),
	new IniProp("InputBufferSize","double","none", "", new Integer(512), "whileOpen",0,0),
	new IniProp("Name", "string", "none", "", "", "never", 0,0),
	new IniProp("OutputBufferSize","double","none", "", new Integer(512), "whileOpen",0,0),
	new IniProp("OutputEmptyAction","callback","callback", "", "", "never",0,1),
	new IniProp("OutputEmptyFcn","callback","callback", "", "", "never",0,0),
	new IniProp("Parity", "string", "enum", ParVals, "none", "never", 1,0),
	new IniProp("PinStatus", "struct", "none", "", pss, "always", 1,0),
	new IniProp("Port","string","none", "", "", "whileOpen", 1,0),
	new IniProp("ReadAsyncMode","string","enum", AsyncVals, "continuous", "never",1,0),
	new IniProp("RecordDetail", "string", "enum", RDetVals, "compact", "never", 0,0),
	new IniProp("RecordMode", "string", "enum", RModeVals, "overwrite", "whileRecording", 0,0),
	new IniProp("RecordName", "string", "none", "", "record.txt", "whileRecording", 0,0),
	new IniProp("RecordStatus", "string", "enum", boolVals, "off", "always", 0,0),
	new IniProp("RequestToSend", "string", "enum", boolVals, "on", "never",1,0),
	new IniProp("RsrcName", "string", "none", "", "", "always", 1,0),
	new IniProp("Status","string","enum", StatVals, "closed", "always", 0,0),
	new IniProp("StopBits", "double", "bounded", StopVals, new Integer(1), "never", 1,0),
	new IniProp("Tag", "string", "none", "", "", "never",0,0),
	new IniProp("Terminator", "ASCII Value", "ASCII Value", AsciiVals, "LF", "never",1,0),
	new IniProp("Timeout", "double", "none", "", new Integer(10), "never",0,0),
	new IniProp("TimerAction", "callback", "callback", "", "", "never",0,1),
	new IniProp("TimerFcn", "callback", "callback", "", "", "never",0,0),
	new IniProp("TimerPeriod", "double", "none", "", new Integer(1), "whileOpen",0,0),
	new IniProp("TransferStatus", "string", "enum", TranSVals, "idle", "always", 0,0),
	new IniProp("Type", "string", "none", "", "visa-serial", "always",0,0),
	new IniProp("UserData", "any", "none", "", new double[]{}, "never", 0,0),
	new IniProp("ValuesReceived", "double", "none", "", new Integer(0), "always", 0,0),
	new IniProp("ValuesSent", "double", "none", "", new Integer(0), "always", 0,0)
    };
    
    // static final index vals for property names under the new indexed system.
    static final int NAME = 16;
    static final int PORT = 22;
    static final int RSRCNAME = 29;

    /*****************************************************************
     * Method to update host specific props.
     *****************************************************************/
    protected void updateObjectSpecificProperties(IniProp[] objProps)
    //================================================================
    {
        // The defaults depend on the port, so they are refreshed from the current port and
        // resource name.
        objProps[NAME].setDefaultValue("VISA-Serial-" + port);
        objProps[PORT].setDefaultValue(port);
        objProps[RSRCNAME].setDefaultValue(rsrcName);
    }
    
    /**************************************************************
     * Method used to display the current state of a SERIAL-VISA object.
     **************************************************************/
    public String display()
    //================================================================
    {
	if (!isvalid())
	    return invalidDisplay();
	String stateInfo = LINESEP + "   VISA-Serial Object Using " + info[ADAPTOR_NAME] + " Adaptor : " + name + LINESEP + LINESEP
		+ "   Communication Settings " + LINESEP
		+ "      Port:               " + port + LINESEP
		+ "      BaudRate:           " + baudRate + LINESEP
		+ "      Terminator:         " + displayTerminator + LINESEP + LINESEP
		+ "   Communication State " + LINESEP
		+ "      Status:             " + STATUS_ENUM[status] + LINESEP		
		+ "      RecordStatus:       " + RECORD_STATUS_ENUM[bool2int(recordStatus)] + LINESEP + LINESEP
		+ "   Read/Write State  " + LINESEP
		+ "      TransferStatus:     " + TRANSFER_STATUS_ENUM[transferStatus] + LINESEP
		+ "      BytesAvailable:     " + bytesAvailable + LINESEP
		+ "      ValuesReceived:     " + valuesReceived + LINESEP
		+ "      ValuesSent:         " + valuesSent + LINESEP + " " + LINESEP;
	return stateInfo;
    }
    
    /*************************************************************************
     * Method used to display the assigned property values of a SERIAL-VISA object.
     *************************************************************************/
    public String setDisplay() throws Exception
    //================================================================
    {
	String setInfo = "    ByteOrder: [ {littleEndian} | bigEndian ] "+ LINESEP
		+ "    BytesAvailableFcn" + LINESEP
		+ "    BytesAvailableFcnCount" + LINESEP
		+ "    BytesAvailableFcnMode: [ {terminator} | byte ]" + LINESEP
		+ "    ErrorFcn" + LINESEP
		+ "    InputBufferSize" + LINESEP
		+ "    Name" + LINESEP
		+ "    OutputBufferSize" + LINESEP
		+ "    OutputEmptyFcn" + LINESEP
		+ "    RecordDetail: [ {compact} | verbose ]" + LINESEP
		+ "    RecordMode: [ {overwrite} | append | index ]" + LINESEP
		+ "    RecordName" + LINESEP
		+ "    Tag" + LINESEP
		+ "    Timeout" + LINESEP
		+ "    TimerFcn" + LINESEP
		+ "    TimerPeriod" + LINESEP
		+ "    UserData" + LINESEP
		+ "    " + LINESEP + "    VISA-SERIAL specific properties:" + LINESEP
		+ "    BaudRate" + LINESEP
		+ "    DataBits" + LINESEP
		+ "    DataTerminalReady: [ {on} | off ]" + LINESEP
		+ "    FlowControl: [ {none} | hardware | software ]" + LINESEP
		+ "    Parity: [ {none} | odd | even | mark | space ]" + LINESEP
		+ "    Port" + LINESEP
		+ "    ReadAsyncMode: [ {continuous} | manual ]" + LINESEP
		+ "    RequestToSend: [ {on} | off ]" + LINESEP
		+ "    StopBits" + LINESEP
		+ "    Terminator" + LINESEP + " " + LINESEP;
	return setInfo;
    }
    
}
