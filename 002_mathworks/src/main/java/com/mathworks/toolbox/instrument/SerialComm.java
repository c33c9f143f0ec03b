/*
 * Connects serial-port instrument objects to hardware through the javax.comm library: it opens,
 * configures, reads, writes and closes a port, and turns port events into user callbacks. Opened
 * SerialPort handles go into a static table keyed by upper-case port name, so later objects on the
 * same port reuse one handle until freeSerial closes it. openHardware wraps the port streams and
 * registers this object as the event listener, and closeHardware undoes that. Synchronous writes
 * block the calling thread. Asynchronous writes are queued and sent in byte chunks by poll, which
 * the Poller drives. serialEvent marks a write as finished when the output buffer empties and
 * fires break, pin-status and error callbacks.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.util.Timer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

/**
 * SerialComm extends the Serial class and fills in the methods the 
 * serial object needs to talk to hardware.
 */

public final class SerialComm extends Serial implements SerialPortEventListener, ActionListener
{
    /**
     * The three flow-control codes are handed straight to SerialPort.setFlowControlMode by
     * setHardwareFlowControl, which maps the property indexes 0, 1 and 2 onto them.
     */
    private static final int NO_FLOWCONTROL = 0;
    private static final int SOFTWARE_FLOWCONTROL = 12;
    private static final int HARDWARE_FLOWCONTROL = 3;
    
    // ALL available serial ports in system
    private static final String[] ALLPORTS = findAllPorts();
 
    /**
     * Slot index into info and into HWINFO_FIELDS, so info has exactly one element and
     * ObjectHardwareInfo fills slot 0 with the jar version.
     */
    private static final int JAR_FILE_VERSION = 0;
    
    // Allowable hardware info fields
    private static final String[] HWINFO_FIELDS = {"jarfileversion"};
      
    /**
     * Each callback field starts as the shared Instrument.ACTION sentinel, which the code treats
     * as "no callback"; only refs that differ from it are ever disposed.
     */
    protected MLArrayRef breakInterruptAction = Instrument.ACTION;
    /**
     * updateFcnProperty may return the very ref stored in breakInterruptAction, so this field can
     * alias it; every dispose of the Fcn first checks that the two are not the same object.
     */
    protected MLArrayRef breakInterruptFcn = Instrument.ACTION;
    /**
     * Callback slot 5 is shared by PinStatusAction and PinStatusFcn, in the same way that slot 0
     * serves the break-interrupt pair.
     */
    protected MLArrayRef pinStatusAction = Instrument.ACTION;
    protected MLArrayRef pinStatusFcn = Instrument.ACTION;

    /**
     * Only CommPortIdentifier.getPortIdentifier in createSerialPort and hardwareInfo sets portId;
     * a port handle taken from the table leaves it unchanged.
     */
    private String portName;
    private CommPortIdentifier portId;
    /**
     * Null until openHardware succeeds; all hardware getters and setters call it directly, so they
     * need an open object.
     */
    private SerialPort serialPort;
    /**
     * reader, lineInputStream and dataInputStream all wrap the same inputStream, so bytes consumed
     * through one are gone for the others; reads and flushes here go mostly through
     * lineInputStream, and available counts through dataInputStream.
     */
    private InputStreamReader reader; // read methods
    private LineInputStream lineInputStream; // read methods
    private InputStream inputStream;
    private DataInputStream dataInputStream;
    private OutputStream outputStream;
    /**
     * outputStreamWriter and dataOutputStream share outputStream; every write in this class goes
     * through dataOutputStream.
     */
    private OutputStreamWriter outputStreamWriter;
    private DataOutputStream dataOutputStream;
    private String[] info = new String[JAR_FILE_VERSION+1];
    
    
    
    /**
     * Absolute deadline in milliseconds for the asynchronous write in progress, set once per
     * queued item in pollingWrite and checked by poll.
     */
    private double writeStopTime;
    /**
     * Bytes of the queued write being sent; null means no item is in progress, and pollingWrite
     * then pulls the next one from the output vector.
     */
    private byte[] byteData;
    /**
     * Index of the next byte of byteData to send; it goes back to 0 whenever byteData is cleared.
     */
    private int outputCount;
    /**
     * Precision code of the current item, used to index Instrument.DATASIZE when valuesSent is
     * counted.
     */
    private int datatype;
    /**
     * Upper limit on bytes written per poll cycle; pollingWrite recomputes it from the baud rate
     * each time it fetches a new item.
     */
    private int chunkSize = 40;
    
  
  // get/set functions
   
    public void setBreakInterruptAction(MLArrayRef value) throws IniException
    {
        // The warning is shown on both get and set, because this old-style property name is kept
        // alongside BreakInterruptFcn.
        displayGrandfatheredWarning(0, "BreakInterruptAction", "BreakInterruptFcn");
        // Validation runs before the old ref is disposed, so a rejected value leaves the current
        // callback in place.
        MLArrayRef temp = verifyActionValue("BreakInterruptAction", 0, value);

        if (breakInterruptAction != Instrument.ACTION) breakInterruptAction.dispose();
        breakInterruptAction = temp;
		// Storing a callback clears its disabled mark, so a callback that was turned off earlier
		// runs again after it is reassigned.
		disabledCallbacks[0] = 0; // enable callback
		
        // Update breakInterruptFcn;
        breakInterruptFcn = updateFcnProperty(breakInterruptAction, 0);
    }
    public MLArrayRef getBreakInterruptAction()
    {
        displayGrandfatheredWarning(0, "BreakInterruptAction", "BreakInterruptFcn");
        return breakInterruptAction;
    }
    public void setBreakInterruptFcn(MLArrayRef value) throws IniException
    {
        MLArrayRef temp = verifyActionValue("BreakInterruptFcn", 0, value);   

        // The old Fcn is disposed only when it is a real callback and not the same object as
        // breakInterruptAction; otherwise disposing it would also destroy the Action ref that
        // still uses it.
        if (breakInterruptFcn  != Instrument.ACTION && breakInterruptAction != breakInterruptFcn ) breakInterruptFcn .dispose();
        breakInterruptFcn = temp;
		disabledCallbacks[0] = 0; // enable callback
    }
    public MLArrayRef getBreakInterruptFcn()
    {
        return breakInterruptFcn;
    }
      
    public final void setPinStatusAction(MLArrayRef value) throws IniException
    {
        // Same steps as the break-interrupt setter, with slot 5 for pin-status events raised by
        // reportPinStatusEvent.
        displayGrandfatheredWarning(5, "PinStatusAction", "PinStatusFcn");
        MLArrayRef temp = verifyActionValue("PinStatusAction", 5, value);

        if (pinStatusAction != Instrument.ACTION) pinStatusAction.dispose();
        pinStatusAction = temp;
		disabledCallbacks[5] = 0; // enable callback
		
        // Update pinStatusFcn;
        pinStatusFcn = updateFcnProperty(pinStatusAction, 5);
    }
    public final MLArrayRef getPinStatusAction()
    {
        displayGrandfatheredWarning(5, "PinStatusAction", "PinStatusFcn");
        return pinStatusAction;
    }
     
    public final void setPinStatusFcn(MLArrayRef value) throws IniException
    {
        MLArrayRef temp = verifyActionValue("PinStatusFcn", 5, value);

        // The identity check keeps an aliased pinStatusAction from being disposed through the Fcn
        // setter.
        if (pinStatusFcn != Instrument.ACTION && pinStatusAction != pinStatusFcn) pinStatusFcn.dispose();
        pinStatusFcn = temp;
		disabledCallbacks[5] = 0; // enable callback
    }
    public final MLArrayRef getPinStatusFcn()
    {
        return pinStatusFcn;
    }
            
    // Map comm exception messages to property-specific error messages
    
    private String fixCommErrorMessage(String exceptionMessage)
    {
        // Checks run in this order and the first substring found decides the property named in the
        // message; for example, text containing both "parity" and "stopbits" reports Parity. The
        // message must not be null, because indexOf is called on it.
        if (exceptionMessage.indexOf("baud rate") != -1)
        {
            return "BaudRate could not be set to the specified value.";
        }
        else if (exceptionMessage.indexOf("parity") != -1)
        {
            return "Parity could not be set to the specified value.";
        }
        else if(exceptionMessage.indexOf("databits") != -1)
        {
            return "DataBits could not be set to the specified value.";
        }
        else if(exceptionMessage.indexOf("stopbits") != -1)
        {
            return "StopBits could not be set to the specified value.";
        }
        else
        {
            // Any other message is kept in full after a general prefix so the user still sees the
            // library's reason.
            return "Error while setting the BaudRate, Parity, DataBits and StopBits properties: " + exceptionMessage;
        } 
    }   
     
    /**
     * setSerialPortParams sets all four framing values at once, so each of these setters joins its
     * one new value with the three values held in the superclass fields.
     */
    protected void setHardwareBaudRate(int value) throws IniException
    {
        try
        { 
           // The new value is passed in directly, while the other three come from super;
           // super.baudRate is therefore still the old rate at this call.
           serialPort.setSerialPortParams(value, super.dataBits, convertStopBits(super.stopBits), super.parity);
        }
        catch(UnsupportedCommOperationException exp)
        {
            // A rejected value leaves the port settings unchanged, and the library text is turned
            // into a property-specific message.
            throw new IniException(fixCommErrorMessage(exp.getMessage()));
        }
    }
    protected void setHardwareDataBits(int value) throws IniException
    {
        try
        {  
            serialPort.setSerialPortParams(super.baudRate, value, convertStopBits(super.stopBits), super.parity);
        }
        catch(UnsupportedCommOperationException exp)
        {
            throw new IniException(fixCommErrorMessage(exp.getMessage()));
        }
    }
    protected void setHardwareDataTerminalReady(boolean value)
    {
        serialPort.setDTR(value);       
    } 
    
    protected boolean getHardwareDataTerminalReady()
    {
        return serialPort.isDTR();
    }
    
    protected void setHardwareFlowControl(int value) throws IniException
    {
        try
        {
            // Only 0, 1 and 2 are handled; any other value falls through the switch and changes
            // nothing.
            switch(value)
            {
                case 0:
                {
                    serialPort.setFlowControlMode(NO_FLOWCONTROL);
                    break;
                }
                case 1:
                {
                    serialPort.setFlowControlMode(HARDWARE_FLOWCONTROL);
                    break;
                }
                case 2:
                {
                    serialPort.setFlowControlMode(SOFTWARE_FLOWCONTROL);
                    break;
                }
            }
        }
        catch(UnsupportedCommOperationException exp)
        {
            // The library message is dropped here, unlike the framing setters, which pass it
            // through fixCommErrorMessage.
            throw new IniException("Flowcontrol could not be set to the specified value.");
        }
    }
    
    // Name follows the standard Serial-<port> format (true) or was set by the user (false)
    protected void nameStandardFormat()
    {
        // The flag is true only when name is exactly "Serial-" plus the current port, e.g.
        // "Serial-COM1" for port COM1; setHardwarePort later uses the flag to decide whether a
        // port change renames the object.
        if (name.equals(new StringBuffer("Serial-").append(port).toString())) nameStandardFormat = true;
        else
        {
            nameStandardFormat = false;
        }
    }
      
    protected void setHardwareParity(int value) throws IniException
    {
       try
       {
            // Parity is the fourth argument; value is the already-converted integer code passed
            // straight to the library.
            serialPort.setSerialPortParams(super.baudRate, super.dataBits, convertStopBits(super.stopBits), value);
       }
       catch(UnsupportedCommOperationException exp)
       {
            throw new IniException(fixCommErrorMessage(exp.getMessage()));
       }
    }

    /**
     * The four modem-line getters read the live line state at each call and return the on/off text
     * from bool2OnOff.
     */
    protected String getHardwareCarrierDetect()
    {
        return bool2OnOff(serialPort.isCD());
    }
    
    protected String getHardwareClearToSend()
    {
        return bool2OnOff(serialPort.isCTS());
    }
    
    protected String getHardwareDataSetReady()
    {
        return bool2OnOff(serialPort.isDSR());
    }
    
    protected String getHardwareRingIndicator()
    {
        return bool2OnOff(serialPort.isRI());
    }
    
    protected void setHardwarePort()
    {   
        // A user-chosen name is left alone; a name in the standard form follows the new port, e.g.
        // "Serial-COM1" becomes "Serial-COM2". The flag must have been set from the old port
        // before the port was changed.
        if (nameStandardFormat) name = new StringBuffer("Serial-").append(super.port).toString();       
    }

    protected void setHardwareRequestToSend(boolean value)
    {
        serialPort.setRTS(value);
    }
    
    protected boolean getHardwareRequestToSend()
    {
        return serialPort.isRTS();
    }
      
    protected void setHardwareStopBits(double value) throws IniException
    {
       try
       {
           // convertStopBits turns the property's double into the integer code that
           // setSerialPortParams expects.
           serialPort.setSerialPortParams(super.baudRate, super.dataBits, convertStopBits(value), super.parity);
       }
       catch(UnsupportedCommOperationException exp)
       {
            throw new IniException(fixCommErrorMessage(exp.getMessage()));
       }   
    }
    
    /**
     * These three values match StopVals in the property table, which lists the same 1, 1.5 and 2.
     */
    protected double[] getValidStopBits()
    {
        return new double[]{1.0, 1.5, 2.0};
    }
        
    protected int convertStopBits(double value)
    {
        // 1.5 cannot be cast to a whole number, so it maps to the library constant; 1.0 and 2.0
        // are cast to 1 and 2.
        if (value == 1.5)
            return SerialPort.STOPBITS_1_5;
        else
            return (int)value;
    }
    
    // No hardware setting is needed for the terminator
    protected void setHardwareTerminator(int valueInt)
    {
    }
    
    protected int[] getTerminatorInteger(MLArrayRef value) throws IniException
    {
        // The terminator is not sent to the hardware, so only the integer conversion is needed
        // here.
        return ASCIITableConverter.convertTerminatorObjectToInt(value, true);
    }
    
    protected void setHardwareTimeout(double value)
    {
        // The timeout is kept only in the superclass field, in seconds; the write paths turn it
        // into a deadline with timeout*1000, e.g. 10 gives 10000 ms.
        timeout = value;
    }
    
    protected double getHardwareTimeout()
    {
        return timeout;
    }
      
    // Get all available Serial ports
    protected static String[] getAvailablePorts()
    {
        // ALLPORTS is filled once when the class loads, so this returns the same array each time
        // and any port that appears later is not listed.
        return ALLPORTS;
    }
    
    // Hashtable of serial port objects currently created in memory,
    // keyed by upper-case port name
    protected static Hashtable createdSerialPortTable = new Hashtable();
     
    // Add serial port object into Hashtable
    protected final void addSerialToHashTable(String portName, SerialPort sPort)
    {
        // Keys are upper-cased on every put, remove, lookup and contains, so "com1" and "COM1"
        // refer to the same entry.
        createdSerialPortTable.put(portName.toUpperCase(), sPort);
    }

    // Remove serial port object from Hashtable
    protected final static void removeSerialFromHashTable(String portName)
    {
        createdSerialPortTable.remove(portName.toUpperCase());
    }        
    
    // Check to see if request port is currently being maintained   
    // in Hashtable
    protected final static boolean isSerialInHashTable(String portName)
    {
        // The ternary only returns what containsKey already gives.
        return (createdSerialPortTable.containsKey(portName.toUpperCase())) ? true : false;
    }       
    
    // Return serial port object referenced in hash table
    protected final static SerialPort getSerialPortFromHashTable(String portName)
    {
        return (SerialPort) createdSerialPortTable.get(portName.toUpperCase());
    }
    
    /**
     *  Returns the serial port kept in memory for the port name, or opens
     *  the port and keeps it in memory.
     */
    protected final SerialPort createSerialPort(String portName) throws NoSuchPortException, PortInUseException
    {
        // Check in memory if port exist
        if (isSerialInHashTable(portName))
        {
            // A handle already in the table is returned as it is; closing an object does not close
            // that handle unless freeSerial runs for the port.
            return getSerialPortFromHashTable(portName);
        }
        else
        {
            // Throws NoSuchPortException for an unknown name before anything is added to the
            // table.
            portId = CommPortIdentifier.getPortIdentifier(portName);
            // Passes a fixed owner name and waits up to 2000 ms; the call throws
            // PortInUseException if the port cannot be taken in that time.
            SerialPort sPort = portId.open("MATLAB", 2000);
            // Stored under the given name upper-cased, so the next createSerialPort for any case
            // of this name reuses the handle.
            addSerialToHashTable(portName, sPort);
            return sPort;
        }
    }
    
    /**
     *  Release all serial ports in memory.
     */
    public final static void freeSerial() throws IniException
    {
        // Goes through every port name currently in the table and frees each one in turn with the
        // single-name overload.
        Enumeration keys = createdSerialPortTable.keys();
        while (keys.hasMoreElements())
        {
            freeSerial((String) keys.nextElement());
        }        
    }
   
    /**
     *  Release serial port in memory.
     */
    public final static void freeSerial(String[] portName) throws IniException
    { 
        // Ports are freed in array order; an exception from one port stops the loop, leaving the
        // later ports in the table.
        for (int i = 0; i < portName.length; i++)
        {
            freeSerial(portName[i]);
        }        
    }
   
    /**
     *  Release serial port in memory.
     */
    public final static void freeSerial(String portName) throws IniException
    {
        // A name not in the table is ignored, so freeing an unknown or already freed port does
        // nothing.
        if (isSerialInHashTable(portName))
        {
            SerialComm s = (SerialComm) objectConnectedToPort(portName);
            // A connected object (status 1) on the port stops the release with an error; a closed
            // object does not block it.
            if (s != null && s.getStatus() == 1)
            {
                throw new IniException("A serial port object is currently connected to the " + portName + " port." + 
                                        Instrument.LINESEP + 
                                        "Use FCLOSE to disconnect the object from the port.");             
            }
            // The handle is closed before its entry is removed, so a later createSerialPort opens
            // the port again.
            getSerialPortFromHashTable(portName).close();
            removeSerialFromHashTable(portName);
        }
    }
    
    /**
     * Check to see if port is being used by any other serial objects
     * If it is then return the object. If not then return null
     *
     */
    public final static Object objectConnectedToPort(String portName)
    {
        // In windows ports names are not case-sensitive so we convert all
        // names to upper case for comparison
        if (Instrument.platform == 0) 
        {
            // When Instrument.platform is 0 the name is upper-cased first; the comparison below
            // ignores case anyway.
            portName = portName.toUpperCase();
        }
        
        // Returns the first connected SerialComm whose port matches, or null when none is
        // connected, even if closed objects use that port.
        for (int i = 0; i < Instrument.allInstrumentObjects.size(); i++)
        {
            Object obj = Instrument.allInstrumentObjects.elementAt(i);
            if (obj instanceof SerialComm)
            {
                SerialComm s = (SerialComm) obj;
                if (s.port.equalsIgnoreCase(portName) && s.status == 1)
                {
                    return s;
                }
            }
        }  
        return null;
    }
     
    // Constructors
    public SerialComm() 
    {
       // Unlike the port constructor, this sets no port, type or name and passes itself to
       // deleteInstrumentObject right away.
       deleteInstrumentObject(this);
    }
    
    public SerialComm(String portName) throws IniException
    {
        try
        {
            // When Instrument.platform is 0 the port is stored upper-case, which keeps it in line
            // with the upper-case keys of the port table.
            if (Instrument.platform == 0)
                super.port = portName.toUpperCase();
            else
                super.port = portName;

            type = "serial";
            // The default name follows the standard form that nameStandardFormat tests for, e.g.
            // "Serial-COM1".
            name = new StringBuffer("Serial-").append(super.port).toString();
            displayName = "serial port";
            // Every object points at the one static objectIniProps array;
            // updateObjectSpecificProperties writes this object's name and port defaults into it.
            objectProps = objectIniProps;
        }
        catch(Exception e)
        {
            // Any failure during setup removes the half-built object before the error reaches the
            // caller.
            deleteInstrumentObject(this);
            throw new IniException(e.getMessage());
        }
    }
       
    public void actionPerformed(ActionEvent e)
    {
        // eventTime is updated on every tick, even when no TimerFcn is set.
        eventTime = Calendar.getInstance();
        if (timerFcn != Instrument.ACTION)
        {
            IniEvent eventinfo = new IniEvent("Timer", Instrument.constructClockVector(eventTime));
            // Index 6 is the timer callback slot passed to executeEvent.
            executeEvent(6, "Timer", eventTime, eventinfo);
        }                  
    }
    
    // Create timer  
    protected void createTimer()
    {    
        // TimerPeriod is in seconds and the timer takes milliseconds: a period of 1 gives 1000,
        // 0.25 gives 250; the int cast drops any fraction of a millisecond.
        timer = new Timer((int)(timerPeriod*1000), this, 1, 5, "SerialCommTimer");
        timer.start(); 
        // The flag makes addToPoller reset this timer on the next open instead of creating a
        // second one.
        wasTimerStarted = true;
    }
 
    public void openHardware() throws Exception 
    {
        // The port must be in ALLPORTS and not held by another connected object; otherwise the
        // error lists the ports that are still free.
        if (!isValidPort(super.port) || isInUse(super.port))
        {
            displayError(errorSincePortIsInUse());
        }
               
        try
        {
            // Reuses a handle that is already in the port table, or opens the port and adds it.
            serialPort = createSerialPort(super.port);
        }
        catch(PortInUseException exc)
        {
            // Both exception cases give the same message, because the code cannot tell a busy port
            // from a missing one here.
            displayError("Cannot connect to the " + super.port + " port. Possible reasons are another" + Instrument.LINESEP + "application is connected to the port or the port does not exist.");
        }
        catch(NoSuchPortException exc)
        {
            displayError("Cannot connect to the " + super.port + " port. Possible reasons are another" + Instrument.LINESEP + "application is connected to the port or the port does not exist.");
        }  
     
        // The reader wrappers are created only when a stream exists; the readable flag records
        // whether reading can proceed.
        inputStream = serialPort.getInputStream();

        if (inputStream != null)
        {    
            reader = new InputStreamReader(inputStream);
            lineInputStream = new LineInputStream(inputStream);
            dataInputStream = new DataInputStream(inputStream);
            super.isSerialPortReadable = true;  
        }
        else
            super.isSerialPortReadable = false;;

        // Write wrappers follow the same rule, and their presence sets the writeable flag.
        outputStream = serialPort.getOutputStream();

        if (outputStream != null)
        {
            outputStreamWriter = new OutputStreamWriter(outputStream);
            dataOutputStream = new DataOutputStream(outputStream);     
            super.isSerialPortWriteable = true;  
        }
        else
            super.isSerialPortWriteable = false;
            
        // Set up serial port buffer and event notifications
        serialPort.setInputBufferSize(4096);
        // The listener must be added before the notify calls take effect; closeHardware turns each
        // notification off and removes the listener again.
        serialPort.addEventListener(this);
        serialPort.notifyOnOutputEmpty(true);
        serialPort.notifyOnBreakInterrupt(true);
        serialPort.notifyOnCarrierDetect(true);
        serialPort.notifyOnCTS(true);
        serialPort.notifyOnDSR(true);
        serialPort.notifyOnRingIndicator(true);
        serialPort.notifyOnFramingError(true);
        serialPort.notifyOnParityError(true);
        serialPort.notifyOnOverrunError(true);
    }
     
    protected void addToPoller()
    {
        // Registers the object with the Poller so that poll runs repeatedly while the object is
        // open.
        Poller.addInstrument(this); 
        // If callback was specified we need to have a timer object           
        if (timerFcn != Instrument.ACTION) 
        { 
            // The first open with a TimerFcn creates and starts the timer; later opens set its
            // delay again from the current TimerPeriod and reset it, so a changed period takes
            // effect.
            if (!wasTimerStarted) createTimer();
            else
            {
                timer.setDelay((int) (timerPeriod*1000));
                timer.reset();
            }
        }
    }
        
   /**
    * Stop event notifications and close the streams.
    *
    */  
    public void closeHardware() throws Exception
    {
        // The object leaves the Poller before the streams are closed, so poll does not act on them
        // during the close.
        Poller.removeInstrument(this);
        // The timer is held rather than thrown away, which lets addToPoller resume it on the next
        // open.
        if (wasTimerStarted) { timer.hold(); }

        // Turns off each notification that openHardware turned on, then removes the listener, so
        // serialEvent gets no more calls for this object.
        serialPort.notifyOnOutputEmpty(false);
        serialPort.notifyOnBreakInterrupt(false);
        serialPort.notifyOnCarrierDetect(false);
        serialPort.notifyOnCTS(false);
        serialPort.notifyOnDSR(false);
        serialPort.notifyOnRingIndicator(false);
        serialPort.notifyOnFramingError(false);
        serialPort.notifyOnParityError(false);
        serialPort.notifyOnOverrunError(false);
        serialPort.removeEventListener();
        // NO_FLOWCONTROL is 0, which maps to the "none" case of the property index switch.
        setHardwareFlowControl(NO_FLOWCONTROL);
  
  
        // Each input wrapper is closed and set to null; a later openHardware builds new ones
        // around the port's streams.
        if (inputStream != null)
        {
            inputStream.close();
            inputStream = null;
        }
        if (reader != null)
        {
            reader.close();
            reader = null;
        }
        if (lineInputStream != null)
        {
            lineInputStream.close();
            lineInputStream = null;
        }
        if (dataInputStream != null)
        { 
            dataInputStream.close();
            dataInputStream = null;
        }
        // The output wrappers are closed but not set to null; an IllegalStateException from
        // closing one is ignored so the rest of the close goes on.
        if (outputStream != null)
            outputStream.close();
        try {if (dataOutputStream != null) dataOutputStream.close();}
        catch(IllegalStateException e){}

        try {if (outputStreamWriter != null) outputStreamWriter.close();}
        catch(IllegalStateException e){}

        // Only when Instrument.platform is 1 is the port closed and taken out of the table;
        // otherwise the handle stays open in the table for the next open.
        if (Instrument.platform == 1) 
        {    
            freeSerial(super.port);
        }
        // If a connected object is still found on the port after closing, the close is reported as
        // failed; with platform 0 the name is upper-cased for the comparison.
        if (Instrument.platform == 0) 
        {
            if (isInUse(super.port.toUpperCase())) 
            {
                displayError("Could not disconnect object from hardware.");
            }
        }
        else if (isInUse(super.port)) 
        {
            displayError("Could not disconnect object from hardware.");
        }      
    }
   
    // Check if request port is currently being used by a serial object 
    private boolean isInUse(String portName)
    {
        for (int i = 0; i < Instrument.allInstrumentObjects.size(); i++)
        {
            Object obj = Instrument.allInstrumentObjects.elementAt(i);
            if (obj instanceof SerialComm)
            {
                SerialComm s = (SerialComm) obj;
                // Exact string comparison with equals, so the case of portName must match the
                // stored port.
                if ( s.port.equals(portName) && s.status == 1)
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    private boolean isValidPort(String portName)
    {
        // Exact match against the names reported by the library when the class was loaded.
        for (int i = 0; i < ALLPORTS.length; i++)
        {
            if (portName.equals(ALLPORTS[i])) return true;
        }
        return false;
    }
    
    // Try to figure out if some ports are in use and returns appropriate
    // error message if port cannot be opened. Ports are located in the error message.
    private final String errorSincePortIsInUse()
    {
        // Get list of available ports
        String availablePorts = "";

        boolean allPortsInUse = true;
        // Collects every port in ALLPORTS that no connected object holds, each followed by ", ".
        for (int i=0; i<ALLPORTS.length; i++)
        {
            if (!isInUse(ALLPORTS[i]))
            {
                availablePorts = availablePorts + ALLPORTS[i] + ", ";
            }        
        }
        
        // Varying error messages based on if some free ports found
        if (availablePorts.length() != 0)
        {
            // Removes the final ", ": "COM1, COM2, " becomes "COM1, COM2".
            String availablePortsMsg = availablePorts.substring(0, availablePorts.length()-2);
            return "Port: " + super.port + " is not available. Available ports: " + availablePortsMsg + "." + Instrument.LINESEP +                            
                   "Use INSTRFIND to determine if " + "other instrument objects are connected to the requested device.";
        }
        else
        {
            return "Port: " + super.port + " is not available. No ports are available." + Instrument.LINESEP +                      
                   "Use INSTRFIND to determine if other instrument objects are connected to the requested device.";
        }
    
    }
   
    // Send stopasync to hardware        
    protected void hardwareStopAsync()
    {
        // Stopping sets readAsyncMode to 1, ends the read transfer, then clears any queued or
        // partly sent output.
        super.readAsyncMode = 1;
        updateReadTransferStatus(false);
        hardwareFlushOutput();
    }  
        
    // Mlarrayrefs handled by this subclass
    protected void disposeMLArrayRefs()
    {
        // Superclass refs and the terminator ref are disposed first, then the four callback refs
        // of this class.
        superDisposeMLArrayRef();
        super.terminatorObject.dispose();

        if (breakInterruptAction != Instrument.ACTION) breakInterruptAction.dispose();
        if (pinStatusAction != Instrument.ACTION) pinStatusAction.dispose();
        // The identity checks stop an Fcn that is the same object as its Action from being
        // disposed twice.
        if (breakInterruptFcn != Instrument.ACTION && breakInterruptAction != breakInterruptFcn) breakInterruptFcn.dispose();
        if (pinStatusFcn != Instrument.ACTION && pinStatusAction != pinStatusFcn) pinStatusFcn.dispose();
    }
   
    // Control-C interrupt occured
    private boolean checkForCtrlC() 
    {
    	// Reading the flag also clears it, so only the first caller after a Ctrl-C sees it.
    	if(Instrument.ctrlc_flag)
    	{
    		Instrument.ctrlc_flag = false;
    		return true;
    	}
    	return false; 
    }          
        
  /**
   * Return constructor argument(s) to be used to make a copy of this object in another MATLAB(R) context.
   */      
    public final Object constructorargs()
    {
        // Only the port is needed to build a copy, as in the one-argument constructor.
        return super.port;
    }
   
    protected void hardwareFlushInput()
    {
        try
        {
             // Discards exactly the bytes available now; bytes that arrive later stay. Any
             // exception, e.g. before the port is open, is ignored.
             int numBytes = lineInputStream.numAvailable();
             lineInputStream.flushLine(numBytes);
             return;
        }
        catch(Exception e){}
    }
    
    protected void hardwareFlushOutput() 
    {
        // Errors from clearing the queued output are ignored so the state reset below always runs.
        try{flushOutputVector();}
        catch (Exception e) {}
        updateWriteTransferStatus(false);
        // Clearing byteData and outputCount drops the item being sent, so pollingWrite starts with
        // a new item next time.
        byteData = null;
        outputCount = 0;
        asyncWriteFlag = false;    
        bytesToOutput =0;
    }
    
    public final void poll()
    {
   		try
        {
            // Number of milliseconds to poll the hardware.
            double POLLING_PERIOD = 100; 
            // Each poll reads for at most 100 ms, so reading cannot hold the poller for longer.
            double stopPollingTime = System.currentTimeMillis()+POLLING_PERIOD;
            // Reading goes on while bytes are waiting, the input buffer has room, and either mode
            // is 0 or mode is 1 with a read count pending; once any of these fails the loop stops
            // at once instead of waiting.
            while (System.currentTimeMillis() < stopPollingTime)
            {
                // Break out of reading loop if there is no more data available
                // In async mode with 0 readAsyncCount, stop but don't block the thread!
                if (lineInputStream.numAvailable() != 0 && (inputBufferSize-bytesAvailable) > 0 &&
                    (   readAsyncMode == 0 ||
                        readAsyncMode == 1 && readAsyncCount > 0))
                {
                    pollingRead();
                }
                else break;
            }
            // In transfer states 2 and 3 at most one chunk of queued output is written per poll.
            if (transferStatus == 2 || transferStatus == 3)
                pollingWrite();
            
            // A write past its deadline drops all remaining output, sets the state to 0 and raises
            // an error event.
            if (System.currentTimeMillis() > writeStopTime && bytesToOutput > 0 && transferStatus == 2)
            {
                hardwareFlushOutput();
                bytesToOutput = 0;
                transferStatus = 0;
                executeErrorEvent(Calendar.getInstance(), "The asynchronous write operation timed out." );
            }
            // An expired read clears the pending count; the error event is raised only in mode 1,
            // while other modes end quietly.
            if (System.currentTimeMillis() > readAsyncStopTime && readAsyncCount > 0)
            {
                readAsyncCount = 0;
                updateReadTransferStatus(false);  
                if (readAsyncMode == 1)
                    executeErrorEvent(Calendar.getInstance(), "The asynchronous read operation timed out.");
            }
        }
        catch(Exception e){}
    }
    
    private final void pollingWrite() throws Exception
    {   
    	// Fetch the next queued write when none is pending
        if (byteData == null)
        {
            // Each queued item is read as three entries in this fixed order, value, precision and
            // data, which must match the order in which they were queued.
            double value = getDoubleFromOutputVector();
            int PRECISION = getIntFromOutputVector();
            Object data = getObjectFromOutputVector();
            
            // Byte order 0 uses the plain breakdown and 1 the swapping one; any other value leaves
            // byteData null.
            switch (byteOrder)
            {
                case 0:
                {
                    byteData = BinarySwapBytes.breakdownToBytes(data, PRECISION);
                    break;
                }
                case 1:
                {
                    byteData = BinarySwapBytes.breakdownToBytesAndSwap(data, PRECISION);
                    break;
                }
            }
             
            // The deadline is set once per item, so a large item shares one timeout over all its
            // chunks: timeout 10 gives now + 10000 ms.
            writeStopTime = System.currentTimeMillis() + timeout*1000;
            datatype = PRECISION;
            
            // Higher baud rates allow bigger chunks per poll cycle
            chunkSize = 16;
            // Faster lines send larger chunks per poll: at 9600 baud the chunk is 40 bytes, at
            // 115200 it is 640, and at 2400 or below it stays 16.
            if (super.baudRate > 2500)
                chunkSize = 40;
            if (super.baudRate > 10000)
                chunkSize = 80;
            if (super.baudRate > 30000)
                chunkSize = 160;
            if (super.baudRate > 60000)
                chunkSize = 320;
            if (super.baudRate > 100000)
                chunkSize = 640;
            if (super.baudRate > 120000)
                chunkSize = 1280;
            if (super.baudRate > 250000)
                chunkSize = 2560;
        }

    	// ix counts bytes sent in this call only, so the chunk limit and the value count start
    	// again each poll.
    	int ix = 0; // index for how many have been written in one poll cycle
        while (outputCount < byteData.length && byteData != null  && ix < chunkSize)
        {
            // bytesToOutput goes down once per byte, and OUTPUT_BUFFER_EMPTY in serialEvent ends
            // the write only when it reaches zero.
            bytesToOutput--;
            ix++;
            // valuesSent goes up when ix reaches a multiple of the value size; for a size of 4, a
            // 40-byte chunk counts 10 values.
            if (ix % Instrument.DATASIZE[datatype] == 0) valuesSent++;
            dataOutputStream.writeByte((int)byteData[outputCount++]);
        }
        // Once every byte is sent, byteData is cleared so the next poll fetches the next queued
        // item.
        if (outputCount == byteData.length)
        {
            byteData = null;
            outputCount = 0;      
        } 
    } 


    /**
	 * Callback for notifications of serial port events.
	 */
	public void serialEvent(SerialPortEvent e) 
	{ 
        // Runs on the library's event thread, not the caller's; each case only raises the matching
        // callback event.
        switch(e.getEventType()) 
	    {
            case SerialPortEvent.BI: 
            {
                // Slot 0 is the break-interrupt callback, raised only when one is set.
                if (!breakInterruptFcn.equals(Instrument.ACTION))
                {                 
                    eventTime = Calendar.getInstance();
                    executeEvent(0, "BreakInterrupt", eventTime, new IniEvent("BreakInterrupt", Instrument.constructClockVector(eventTime)));
                } 
              	break;               
            }  
            
            // The four modem-line changes share the pin-status callback and pass the line name and
            // its new state.
            case SerialPortEvent.CTS: 
            {
                reportPinStatusEvent("Clear To Send", e.getNewValue());               
                break;
            }
            case SerialPortEvent.DSR: 
            {
                reportPinStatusEvent("Data Set Ready", e.getNewValue());
                break;
            }
    	    case SerialPortEvent.RI: 
    	    {
                reportPinStatusEvent("Ring Indicator", e.getNewValue());
               	break;
	        }
	        case SerialPortEvent.CD: 
	        {
               reportPinStatusEvent("Carrier Detect", e.getNewValue());
           	   break;
	        }
	        // Overrun, parity and framing errors all go to the error callback with a fixed text.
	        case SerialPortEvent.OE: 
	        {
               reportErrorEvent("Serial: An overrun error occurred.");
              	break;
            }
    	    case SerialPortEvent.PE: 
    	    {
               reportErrorEvent("Serial: A parity error occurred.");
           	   break;
	        }
	        case SerialPortEvent.FE: 
	        {
               reportErrorEvent("Serial: A framing error occurred.");
           	   break;
	        }
	        case SerialPortEvent.OUTPUT_BUFFER_EMPTY: 
	        {
                // An empty buffer ends the write only when no bytes remain counted; an empty
                // buffer between chunks leaves the transfer running.
                if (bytesToOutput == 0)
                {
                    updateWriteTransferStatus(false);
                    // OutputEmpty (slot 4) fires only for asynchronous writes; a synchronous write
                    // ends quietly, and the flag is cleared either way.
                    if (asyncWriteFlag)
                    {
                        if (!outputEmptyFcn.equals(Instrument.ACTION))
                        {
                            eventTime = Calendar.getInstance();
                            executeEvent(4, "OutputEmpty", eventTime, new IniEvent("OutputEmpty", Instrument.constructClockVector(eventTime)));
                        }
                    }
                    
                    asyncWriteFlag = false;
                }  
           	    break;
	        }
    	      
	        // Incoming data needs no action here, because poll reads it on its own schedule.
	        case SerialPortEvent.DATA_AVAILABLE: 
    		default: 
		    break;    
	    } 
	}
  
    // Report of pin status event to PinStatus fcn
    private void reportPinStatusEvent(String type, boolean value)
    {
        // Slot 5 event; value is turned into on/off text for the callback.
        if (!pinStatusFcn.equals(Instrument.ACTION))
        {                 
            eventTime = Calendar.getInstance();
            executeEvent(5, "PinStatus", eventTime, new IniEvent("PinStatus", Instrument.constructClockVector(eventTime), type, bool2OnOff(value)));
        } 
    }
    
    // Report of an error to error fcn
    private void reportErrorEvent(String message)
    {
        // Slot 2 is the error callback, raised only when ErrorFcn is set.
        if (!errorFcn.equals(Instrument.ACTION))
        {   
            eventTime = Calendar.getInstance();
            executeEvent(2, "Error", eventTime, new IniEvent("Error", Instrument.constructClockVector(eventTime), message));               
        }    
    }

    // Synchronous writing for ASCII
    protected Object[] writeHardwareAsciiSync(String data) 
	{
        // Returns data, the number of characters written and an error text, which is empty on
        // success.
        int count = 0;
        // Deadline in milliseconds: timeout 10 gives now + 10000.
        double stopTime = System.currentTimeMillis() + timeout * 1000;
        String errorMessage = "";
        Object [] array = new Object[3]; //to store the properties
        array[0] = data; //data that is supposed to be written
        try
        {
            updateWriteTransferStatus(true);

            StringBuffer bufferValue = new StringBuffer(data);
            for(int j = 0; j < data.length(); j++)
            {
                // Ctrl-C and the deadline are checked before each character; either one flushes
                // output and reports j, the count of characters already written.
                if(checkForCtrlC())
                {
                    hardwareFlushOutput();
                    array[1] = new Integer(j); //number of values written
                    array[2] = new String("Ctrl-C interrupted the write operation."); //error message during writing
                    return array;
                }
                if (stopTime < System.currentTimeMillis())
                {
                    hardwareFlushOutput();
                    array[1] = new Integer(j); //number of values written
                    array[2] = new String("A timeout occurred during the write operation."); //error message during writing
                    return array;
                }
                // writeByte sends the low eight bits of each char.
                dataOutputStream.writeByte(bufferValue.charAt(j));
            }

            dataOutputStream.flush(); 
            // The flush pushes the bytes out, then blockWhileWriting waits until the transfer is
            // no longer in state 2 or 3.
            errorMessage = blockWhileWriting(stopTime);
            // count is set only after the wait, so an exception leaves the reported count at 0.
            count = data.length();
        }
        catch(Exception e)
        {
            errorMessage = "An error occurred during writing.";
        }
        // while writing object, we also want to update values of readable properties
        array[1] = new Integer(count); //number of values written
        array[2] = new String(errorMessage); //error message during writing
        return array;
    }
    
    // Synchronous writing for Binary
    protected Object[] writeHardwareBinarySync(Object data, int count, int typeSize)
    {
        // Returns the number of values written and an error text; fewer than count written means
        // the write was cut short.
        double stopTime = System.currentTimeMillis() + timeout * 1000;
        int countWritten = 0;
        String errorMessage = "";
        try
        {
            updateWriteTransferStatus(true);
            // Byte order 0 goes through the swapping writer, while 1 uses DataOutputStream's own
            // big-endian order directly.
            switch(byteOrder)
            {
                case 0:
                {
                    countWritten = writeLittleEndian(data, count, typeSize, stopTime);  
                    break;
                }  
                case 1:
                {    
                    countWritten = writeBigEndian(data, count, typeSize, stopTime);     
                    break;
                }
            } // end switch
            // A short count comes from writeTerminated, so output is flushed and the error names
            // both causes.
            if (countWritten < count) 
            { 
                hardwareFlushOutput();
                errorMessage = "A timeout or Ctrl-C occurred during the write operation."; 
            }
            else
            {
                dataOutputStream.flush();
                errorMessage = blockWhileWriting(stopTime);   
            }
        }
        catch(Exception e)
        {
           errorMessage = "An error occurred during writing.";         
        }
        Object [] array = new Object[2]; //to store the properties
        // while writing object, we also want to update values of readable properties
        array[0] =  new Integer(countWritten); //number of values written
        array[1] = new String(errorMessage); //error message during writing
        return array;
    }
  
    private int writeBigEndian(Object data, int count, int typeSize, double stopTime) throws Exception
	{
        // For a single boxed value no loop runs and j stays 1, which reports one value written.
        int j = 1;
        // DataOutputStream already writes big-endian, so each element is written as it is; count
        // and typeSize are not used here.
        if (data instanceof byte[])
        { 
            byte[] bytedata = (byte[])data;
            for(j = 0; j < bytedata.length; j++)
            {
                if (writeTerminated (stopTime)) return j;
                dataOutputStream.writeByte((int)bytedata[j]);
            }
        }
        else if(data instanceof java.lang.Byte)
        {
            byte bytedata = ((Byte)data).byteValue();
            dataOutputStream.writeByte(bytedata);  
        }
        else if (data instanceof short[])
        {
            short[] sdata = (short[])data;
            for(j = 0; j < sdata.length; j++)
            {
                if (writeTerminated (stopTime)) return j;
                dataOutputStream.writeShort((int)sdata[j]);
            }
        }
        else if (data instanceof java.lang.Short)
        { 
            short shortdata = ((java.lang.Short)data).shortValue();
            dataOutputStream.writeShort(shortdata);        
        }
        else if (data instanceof int[])
        {
            int[] idata = (int[])data;
            for(j = 0; j < idata.length; j++)
            {
                if (writeTerminated (stopTime)) return j;               
                dataOutputStream.writeInt(idata[j]);
            }
        }
        else if (data instanceof java.lang.Integer)
        {
            int intdata = ((java.lang.Integer)data).intValue();
            dataOutputStream.writeInt(intdata);   
        }
        else if (data instanceof float[])
        {
            float[] fdata = (float[])data;
            for(j = 0; j < fdata.length; j++)
            {
                if (writeTerminated (stopTime)) return j;              
                dataOutputStream.writeFloat(fdata[j]);
            }
        }
        else if (data instanceof java.lang.Float)
        {
            float fdata = ((java.lang.Float)data).floatValue();
            dataOutputStream.writeFloat(fdata);    
        }
        else if (data instanceof double[])
        {
            double[] ddata = (double[])data;
            for(j = 0; j < ddata.length; j++)
            {
                if (writeTerminated (stopTime))  return j;              
                dataOutputStream.writeDouble(ddata[j]);
            }
        }
        else if (data instanceof java.lang.Double)
        { 
            double ddata = ((java.lang.Double)data).doubleValue();
            dataOutputStream.writeDouble(ddata);     
        }
        return j;
    }
       
    private int writeLittleEndian(Object data, int count, int typeSize, double stopTime) throws Exception
	{
        // The data is swapped first, so the big-endian DataOutputStream writes yield little-endian
        // bytes.
        int j = 1;
       	Object swapData = BinarySwapBytes.swap(data, typeSize, count);
        switch(typeSize) 
        {
            // typeSize codes 0 and 5 both take byte arrays; 1 takes short, 2 int, 3 float and 4
            // double.
            case 0:
            case 5:
            {
            	byte[] bytedata = (byte[])swapData;
                for(j = 0; j < bytedata.length; j++) 
                {
                	if (writeTerminated (stopTime)) return j;             	
                    dataOutputStream.writeByte((int)bytedata[j]); 
                } 
                break;
            }   
            case 1:
            {
            	short[] sdata = (short[])swapData;
                for(j = 0; j < sdata.length; j++)
                {
                    if (writeTerminated (stopTime)) return j;                   	
                    dataOutputStream.writeShort((int)sdata[j]);
                }
                break;
            }
            case 2:
            {
            	int[] idata = (int[])swapData;
                for(j = 0; j < idata.length; j++)
                {
                   if (writeTerminated (stopTime)) return j; 
                   dataOutputStream.writeInt(idata[j]);
                }
                break;
            }         
            case 3:
            {
            	float[] fdata = (float[])swapData;
                for(j = 0; j < fdata.length; j++)
                {
                   if (writeTerminated (stopTime)) return j;
                   dataOutputStream.writeFloat(fdata[j]);
                }
                break;
           }
           case 4:
           {
            	double[] ddata = (double[])swapData;
                for(j = 0; j < ddata.length; j++)
                {
                   if (writeTerminated (stopTime)) return j;   
                   dataOutputStream.writeDouble(ddata[j]);
                }
                break;
           }
        }
        return j;
    }
    
    /**
     * Because checkForCtrlC clears the flag, a Ctrl-C seen here is not seen again by
     * blockWhileWriting.
     */
    private boolean writeTerminated (double stopTime)
    {
        // Write loop terminated due to CTRL+C or timeout
        if (checkForCtrlC() || stopTime < System.currentTimeMillis()) return true;
        else return false;    
    }
    
    private String blockWhileWriting( double stopTime) throws InterruptedException
    {
        // Sleeps 100 ms per check until Ctrl-C, the deadline, or a transfer state other than 2 or
        // 3.
        while (!Instrument.ctrlc_flag && System.currentTimeMillis() < stopTime && 
              (transferStatus == 2 || transferStatus == 3))
        {
            Thread.currentThread();
            Thread.sleep(100);
        }

        // The loop reads the flag without clearing it; checkForCtrlC consumes it here and the
        // output is flushed.
        if(checkForCtrlC())
        {
            hardwareFlushOutput();
            return "Ctrl-C interrupted the write operation.";
        }
        // Still in state 2 or 3 after the loop means the deadline passed first.
        if (transferStatus == 2 || transferStatus == 3)
        {
            hardwareFlushOutput();
            return "A timeout occurred while writing.";
        }
        // An empty string means the write ended in time.
        return "";
    }
 
  // Serial Reading
  
    protected int numAvailableFromHardware()
    {
        // An I/O error reports 0 bytes instead of raising.
        try { return dataInputStream.available(); }
        catch (IOException e) { return 0; }
    }
    
    protected String readAsciiFromHardware(int numBytesToRead, double startTime)
    {
        try
        {
            // Reads until the terminator or numBytesToRead, from startTime; any exception gives an
            // empty string.
            return lineInputStream.readLine(super.terminatorChar, startTime, numBytesToRead);
        } 
        catch(Exception e){}
        return "";
    }

    // Read block of binary data from hardware
    protected String readBinaryFromHardware(int numToRead) throws Exception
    {
        // The bytes are stored through fillInBuffer; the empty return carries no data.
        fillInBuffer(lineInputStream.readByte(numToRead));
        return "";
    }
    
    protected Object convertBinaryData(byte[] dataBuffer, int numValuesRead, int typeSize) throws Exception
    {
        // typeSize 0 returns null; byte order 0 gives little-endian values, 1 big-endian, and
        // other values raise an error.
        if (typeSize == 0) return null;
        switch (byteOrder)
        {
            case 0:
            {
                return BinarySwapBytes.convertToLittlePrecision(dataBuffer, numValuesRead, typeSize);
            }
            
            case 1:
            {
                return BinarySwapBytes.convertToBigPrecision(dataBuffer, numValuesRead, typeSize);
            }
            
            default:
                throw new IniException("Unsupported byte order specified.");
        
        }
    }

  //For binaryAny 
  // Because String will have different byte length depend on what string we are 
  // reading. The only way to read binary(String format) is to read byte at a moment.
    
    protected void fillInBufferFromHardware(int numberToRead, byte[] singleByte) throws Exception
	{
    	// Reads the requested bytes in one call and hands them on together with the caller's
    	// single-byte buffer.
    	fillInBuffer(lineInputStream.readByte(numberToRead), singleByte);
    }
        
    protected void fillInBufferUntilTerminator(int count) throws Exception
    {
        // Tracks whether the last byte matched the first of a two-byte terminator.
        boolean foundTerminator = false;
        // Reads one byte at a time so the read can stop right after the terminator; every byte,
        // including the terminator bytes, is stored.
        for(int i=0; i<count; i++)
    	{
            byte[] singleByte = lineInputStream.readByte(1);
            if(foundTerminator)
            {
                // CR/LF example: for "A", CR, LF, A is stored, CR sets the flag and is stored, and
                // LF matches, is stored, and ends the read.
                if (singleByte[0] == terminatorByte[1])
                {
                    fillInBuffer(singleByte, terminatorByte);
                    readAsyncCount = 0;
                    updateReadTransferStatus(false);
                    return;
                }
                else 
                    foundTerminator = false;
            }
            else if (singleByte[0] == terminatorByte[0])
            {
                // A one-byte terminator ends the read on its first match.
                if (terminatorByte.length == 1)
                {
                    fillInBuffer(singleByte, terminatorByte);
                    readAsyncCount = 0;
                    updateReadTransferStatus(false);
                    return;
                }
                else
                    foundTerminator = true;
            }
            // Runs for ordinary bytes, for a first terminator byte, and for a byte that breaks a
            // two-byte match; after count bytes with no terminator the read count stays set.
            fillInBuffer(singleByte, terminatorByte);
    	}
    }
    
    /**
     * SERIALBREAK sends a BREAK to the device connected to the serial port object.
     */
    public void serialbreak(int duration) throws IniException
    {
         // The object must be valid and open, and no asynchronous write may be running (state 2 or
         // 3).
         if (!(isvalid())) displayError("Instrument object OBJ is an invalid object.");
         if (status == 0) displayError("OBJ must be connected to the hardware with FOPEN.");

        if (transferStatus == 2 || transferStatus == 3)
        {
            displayError("SERIALBREAK cannot be called while data is being written asynchronously."+ Instrument.LINESEP + 
                         "STOPASYNC can be used to stop an asynchronous write operation.");                 
        }
        // duration goes straight to the library's sendBreak.
        serialPort.sendBreak(duration);      
    }

    /* 
     * Returns the names of all serial-type ports reported by the
     * javax.comm framework.
     */
    private static String[] findAllPorts()
    {
        int countPorts = 0;
        // The enumeration is walked twice: first to size the arrays, then to fill in names and
        // types.
        Enumeration portList = CommPortIdentifier.getPortIdentifiers();
 
        //Count the reported ports
        while (portList.hasMoreElements()) 
        {
            CommPortIdentifier portId = (CommPortIdentifier) portList.nextElement();
            countPorts++;
        }
    
        String [] ports = new String[countPorts];
        int[] portTypes = new int[countPorts];
        
        //Fetch all of the port names
        int localCount = 0;
        portList = CommPortIdentifier.getPortIdentifiers();   
        while (portList.hasMoreElements()) 
        {
            CommPortIdentifier portId = (CommPortIdentifier) portList.nextElement();
            ports[localCount] = portId.getName();
            portTypes[localCount++] = portId.getPortType();
        }
    
        // Counts serial-type ports first so the result array is sized exactly.
        int countSerial = 0;
        //Now figure out how many serial ports there are 
        for (int i=0; i< countPorts; i++)
        {
             switch (portTypes[i]) 
             {
                 case (CommPortIdentifier.PORT_SERIAL):
                 {
                     countSerial++;
                     break;
                 }
                 default: break;  
            }
        }
		    
        // Copies only serial-type names, in the order the library reported them.
        String [] serialPorts = new String[countSerial];
        int localOffset = 0;
        			    
        for (int i=0; i< countPorts; i++)
        {
            switch (portTypes[i]) 
            {
                case (CommPortIdentifier.PORT_SERIAL):
                {
                    serialPorts[localOffset++] = ports[i];
                    break;
                }
                default: break;
            }
        }
        return serialPorts;
    }
    
    /** Returns information for the serial object when the SERIAL constructor
     *  has not yet been called:
     *  [0] - the serial ports that are not in use.
     *  [1] - jar version.
     *  [2] - strings of the valid serial object constructors.
     *  [3] - all the serial ports.
     */

    public Object [] hardwareInfo() throws IniException
    {
        // Return error if the toolbox is not installed.
        if (!Instrument.IS_TOOLBOX_INSTALLED) displayError("Undefined function or variable 'instrhwinfo'.");
        
        // Sized for every port; only the first count slots are filled and copied out.
        String [] availablePorts = new String [ALLPORTS.length];
        int in_use_count = 1;
        int count = 0;
        // Make a list up list of available ports
        for (int i=0; i<ALLPORTS.length; i++)
        {
            // First determine if it is in use by a good serial object.
            boolean portInUse = isInUse(ALLPORTS[i]);
            // A port held by a connected object is left out; a port already in the table counts as
            // free without probing.
            if (!portInUse)
            {
                // Second, if serial port exist in hash table it not in use
                if (isSerialInHashTable(ALLPORTS[i]))
                {
                    availablePorts[count++] = ALLPORTS[i];
                }
                else // check it by opening and closing the port
                {
                    try 
                    {
                        // When isSolaris is 0 the port is probed by opening and closing it;
                        // otherwise it is listed without a probe. Any exception from the probe
                        // drops the port.
                        if (Instrument.isSolaris == 0)
                        {
                            portId = CommPortIdentifier.getPortIdentifier(ALLPORTS[i]);
                            SerialPort sPort = portId.open("MATLAB", 2000);
                            sPort.close();
                        }
                        availablePorts[count++] = ALLPORTS[i];
                    }
                    catch(NoSuchPortException e){}
                    catch(PortInUseException e){}
                    catch(Exception e){}
                }      
            }     
        }
        
        // Trims the list to the count found and builds one constructor string for each port, e.g.
        // "serial('COM1');".
        String [] onlyAvailablePorts = new String[count];
        String [] constructors = new String[count];
        for(int j = 0; j < count; j++)
        {
            onlyAvailablePorts[j] = availablePorts[j];
            constructors[j] = new StringBuffer("serial('").append(availablePorts[j]).append("');").toString();
        }  
        
        // Slots 0 to 3 hold the free ports, the jar version, the constructor strings and every
        // port.
        Object [] arrayInfo = new Object[4];
        arrayInfo[0] = onlyAvailablePorts;
        arrayInfo[1] = Instrument.jarVersion();
        arrayInfo[2] = constructors;
        arrayInfo[3] = ALLPORTS; 
        return arrayInfo;
    }
   
    public String[] ObjectHardwareInfo() throws IniException 
   {
       // Return error if the toolbox is not installed.
        if (!Instrument.IS_TOOLBOX_INSTALLED) displayError("Undefined function or variable 'instrhwinfo'.");
        // The version is read again on every call and kept in the info slot.
        info[JAR_FILE_VERSION] = Instrument.jarVersion();
        return info;
   }
    
    public Object[] ObjectHardwareInfo(String[] infoFields) throws IniException
    {
        // Return error if the toolbox is not installed.
        if (!Instrument.IS_TOOLBOX_INSTALLED) displayError("Undefined function or variable 'instrhwinfo'.");
        // Each requested field name is matched against HWINFO_FIELDS, and the returned index
        // selects the info slot.
        Object[] obj = new Object[infoFields.length];
        for (int i = 0; i < infoFields.length; i++)
        {
            int fieldNumber = findPropertyCompleteName(infoFields[i].toLowerCase(), HWINFO_FIELDS, infoFields[i]);
            // Fills the info slot on first use, so a field can be asked for before
            // ObjectHardwareInfo has run.
            if (info[fieldNumber] == null) ObjectHardwareInfo(); // Set the hardware fields
            obj[i] = info[fieldNumber];
        }
        return obj;
    }
       

    /**
     * Allowed values for StopBits, the same as getValidStopBits.
     */
    private static final Object[] StopVals = {new Double(1), new Double(1.5), new Double(2)};
    /**
     * Terminator choices: the shared terminator values plus two two-character pairs.
     */
    private static final Object[] AsciiVals = {Serial.TermVals, "CR/LF", "LF/CR"};
    
    /**
     * Entries are kept in alphabetical order; NAME and PORT below index into this array, so any
     * entry added or moved before them shifts those indexes.
     */
    static IniProp[] objectIniProps = 
    {   	
    	       new IniProp("BaudRate", "double", "none", "", new Integer(9600), "never", 1, 0),
         	   new IniProp("BreakInterruptAction", "callback", "callback", "", "", "never", 1, 1),
               new IniProp("BreakInterruptFcn", "callback", "callback", "", "", "never", 1, 0),
               new IniProp("ByteOrder", "string", "enum", Instrument.byteOVals, "littleEndian", "never", 0, 0),
         	   new IniProp("BytesAvailable", "double", "none", "", new Integer(0), "always", 0, 0),
               new IniProp("BytesAvailableAction", "callback", "callback", "", "", "never", 0, 1),
               new IniProp("BytesAvailableFcn", "callback", "callback", "", "", "never", 0, 0),
     	       new IniProp("BytesAvailableActionCount", "double", "none", "", new Integer(48), "whileOpen", 0, 1),  
               new IniProp("BytesAvailableFcnCount", "double", "none", "", new Integer(48), "whileOpen", 0, 0),   
     	       new IniProp("BytesAvailableActionMode", "string", "enum", Serial.dModeVals, "terminator", "whileOpen", 0, 1),
     	       new IniProp("BytesAvailableFcnMode", "string", "enum", Serial.dModeVals, "terminator", "whileOpen", 0, 0),
        	   new IniProp("BytesToOutput", "double", "none", "", new Integer(0), "always", 0, 0),
          	   new IniProp("DataBits", "double", "bounded", Serial.dBitVals, new Integer(8), "never", 1, 0),
               new IniProp("DataTerminalReady", "string", "enum", Instrument.boolVals, "on", "never", 1, 0),           
        	   new IniProp("ErrorAction", "callback", "callback", "", "", "never", 0, 1),
        	   new IniProp("ErrorFcn", "callback", "callback", "", "", "never", 0, 0),
               new IniProp("FlowControl", "string", "enum", Serial.flowVals, "none", "never", 1, 0),
        	   new IniProp("InputBufferSize", "double", "none", "", new Integer(512), "whileOpen", 0, 0),
               new IniProp("Name", "string", "none", "", "", "never", 0, 0),
        	   new IniProp("OutputBufferSize", "double", "none", "", new Integer(512), "whileOpen", 0, 0),
        	   new IniProp("OutputEmptyAction", "callback", "callback", "", "", "never", 0, 1),
        	   new IniProp("OutputEmptyFcn", "callback", "callback", "", "", "never", 0, 0),
               new IniProp("Parity", "string", "enum", Serial.ParVals, "none", "never", 1, 0),
               new IniProp("PinStatus", "struct", "none", "", Serial.pss, "always", 1, 0),
               new IniProp("PinStatusAction", "callback", "callback", "", "", "never", 1, 1),
               new IniProp("PinStatusFcn", "callback", "callback", "", "", "never", 1, 0),
               new IniProp("Port", "string", "none", "", "", "whileOpen", 1, 0),
               new IniProp("ReadAsyncMode", "string", "enum", Serial.AsyncVals, "continuous", "never", 1, 0),
               new IniProp("RecordDetail", "string", "enum", Instrument.RDetVals, "compact", "never", 0, 0),
        	   new IniProp("RecordMode", "string", "enum", Instrument.RModeVals, "overwrite", "whileRecording", 0, 0),
        	   new IniProp("RecordName", "string", "none", "", "record.txt", "whileRecording", 0, 0),
               new IniProp("RecordStatus", "string", "enum", Instrument.boolVals, "off", "always", 0, 0),
               new IniProp("RequestToSend", "string", "enum", Instrument.boolVals, "on", "never", 1, 0),           
        	   new IniProp("Status", "string", "enum", Instrument.StatVals, "closed", "always", 0, 0), 
        	   new IniProp("StopBits", "double", "enum", StopVals, new Integer(1), "never", 1, 0),            	
        	   new IniProp("Tag", "string", "none", "", "", "never", 0, 0), 
        	   new IniProp("Terminator", "ASCII Value", "ASCII Value", AsciiVals, "LF", "never", 1, 0), 
        	   new IniProp("Timeout", "double", "none", "", new Integer(10), "never", 0, 0),
               new IniProp("TimerAction", "callback", "callback", "", "", "never", 0, 1),          	 
        	   new IniProp("TimerFcn", "callback", "callback", "", "", "never", 0, 0),           	
        	   new IniProp("TimerPeriod", "double", "none", "", new Integer(1), "whileOpen", 0, 0), 
        	   new IniProp("TransferStatus", "string", "enum", Serial.TranSVals, "idle", "always", 0, 0),
           	   new IniProp("Type", "string", "none", "", "serial", "always", 0, 0),
           	   new IniProp("UserData", "any", "none", "", new double[0],  "never", 0, 0),
        	   new IniProp("ValuesReceived", "double", "none", "", new Integer(0), "always", 0, 0),
        	   new IniProp("ValuesSent", "double", "none", "", new Integer(0), "always", 0, 0)
        };
        
        // Hard coded index into objectIniProps
        static final int NAME = 18;
        /**
         * Counting from BaudRate at 0, Name is entry 18 and Port is entry 26.
         */
        static final int PORT = 26;
        
    // Any property that needs to be updated due to object specifics is 
    // done here.
    protected void updateObjectSpecificProperties(IniProp[] objectIniProps)
    {
        // The defaults are written into the shared static table, so they show the port of the
        // object that called this most recently.
        objectIniProps[NAME].setDefaultValue(new StringBuffer("Serial-").append(super.port).toString());  
        objectIniProps[PORT].setDefaultValue(super.port);
    }
        
    public String display()
    {
        // An invalid object gets the short invalid text instead of the full listing.
        if (!(isvalid()))
        {
            return invalidDisplay();
        }
        
        String str = "";
        // Status and transfer status index the enum text arrays, so they must stay within the
        // range of those arrays.
        str =  Instrument.LINESEP +
        	   "   Serial Port Object : " + name + Instrument.LINESEP + Instrument.LINESEP +
               "   Communication Settings " + Instrument.LINESEP + 
               "      Port:               " + port + Instrument.LINESEP +
               "      BaudRate:           " + super.baudRate + Instrument.LINESEP +
               "      Terminator:         " + super.displayTerminator + Instrument.LINESEP +               
               Instrument.LINESEP + "   Communication State " + Instrument.LINESEP +       
               "      Status:             " + Instrument.STATUS_ENUM[status] + Instrument.LINESEP + 
               "      RecordStatus:       " + Instrument.RECORD_STATUS_ENUM[bool2int(recordStatus)] + Instrument.LINESEP + 
               Instrument.LINESEP + "   Read/Write State  " + Instrument.LINESEP + 
               "      TransferStatus:     " + Instrument.TRANSFER_STATUS_ENUM[transferStatus] + Instrument.LINESEP + 
               "      BytesAvailable:     " + bytesAvailable + Instrument.LINESEP +
               "      ValuesReceived:     " + valuesReceived + Instrument.LINESEP +
               "      ValuesSent:         " + valuesSent + Instrument.LINESEP + 
               " " + Instrument.LINESEP; 
       return str;           
    }
    
    public  String setDisplay()
    {
        String dispStr;                              
            
        // Braces mark each default value, matching the defaults in objectIniProps.
        dispStr =  "    ByteOrder: [ {littleEndian} | bigEndian ] " + Instrument.LINESEP +
                   "    BytesAvailableFcn" + Instrument.LINESEP +
                   "    BytesAvailableFcnCount" + Instrument.LINESEP +
                   "    BytesAvailableFcnMode: [ {terminator} | byte ]" + Instrument.LINESEP +
                   "    ErrorFcn" + Instrument.LINESEP +
                   "    InputBufferSize" + Instrument.LINESEP +
                   "    Name" + Instrument.LINESEP +
                   "    OutputBufferSize" + Instrument.LINESEP +     
                   "    OutputEmptyFcn" + Instrument.LINESEP +                        
                   "    RecordDetail: [ {compact} | verbose ]" + Instrument.LINESEP +
                   "    RecordMode: [ {overwrite} | append | index ]" + Instrument.LINESEP +
                   "    RecordName" + Instrument.LINESEP +
                   "    Tag" + Instrument.LINESEP +
                   "    Timeout" + Instrument.LINESEP +
                   "    TimerFcn" + Instrument.LINESEP + 
                   "    TimerPeriod" + Instrument.LINESEP +
                   "    UserData" + Instrument.LINESEP + Instrument.LINESEP +
                   "    SERIAL specific properties:" + Instrument.LINESEP +
                   "    BaudRate" + Instrument.LINESEP +
                   "    BreakInterruptFcn" + Instrument.LINESEP +
                   "    DataBits" + Instrument.LINESEP + 
                   "    DataTerminalReady: [ {on} | off ]" + Instrument.LINESEP +
                   "    FlowControl: [ {none} | hardware | software ]" + Instrument.LINESEP +
                   "    Parity: [ {none} | odd | even | mark | space ]" + Instrument.LINESEP +
                   "    PinStatusFcn" + Instrument.LINESEP + 
                   "    Port" + Instrument.LINESEP +
                   "    ReadAsyncMode: [ {continuous} | manual ]" + Instrument.LINESEP +  
                   "    RequestToSend: [ {on} | off ]" + Instrument.LINESEP +
                   "    StopBits" + Instrument.LINESEP +
                   "    Terminator" + Instrument.LINESEP + 
                   " " + Instrument.LINESEP;
  
       return dispStr;
    }
}
