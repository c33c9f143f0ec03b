package com.mathworks.toolbox.instrument;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;

import java.io.IOException;
import java.util.Calendar;

/**
 * Serial.java contains public and abstract methods and a variety of static and
 * protected variables for serial ports.
 */
public abstract class Serial extends Instrument {
    // SERIAL SPECIFIC ENUMERATED CONSTANTS.
    protected static final int NOFLOW = 0;
    protected static final int HARDWARE = 1;
    protected static final int SOFTWARE = 2;
    
    protected static final int NONE = 0;
    protected static final int EVEN = 1;
    protected static final int MARK = 2;
    protected static final int ODD = 3;
    protected static final int SPACE = 4;
    
    protected static final int CONTINUOUS = 0;
    protected static final int MANUAL = 1;
    
    protected static final int CR = 13;
    protected static final int LF = 10;
    /**
     * CRLF and LFCR lie above 255, so they never equal a single character code.
     */
    protected static final int CRLF = 256;
    protected static final int LFCR = 257;
    
    protected static final String STR_CARRIAGE = new Character((char)CR).toString();
    protected static final String STR_LINEFEED = new Character((char)LF).toString();
    // DEFINE ENUMERATED VALUE ARRAYS.
    protected static final String[] terminatorEnum = { "CR", "LF", "CR/LF", "LF/CR" };
    /**
     * Indexed by the parity constants, so for example EVEN (1) maps to "E".
     */
    protected static final String[] parityEnum = { "N", "E", "M", "O", "S" };
    // DEFAULT VALUES FOR NON-INSTRUMENT PROPERTIES.
    protected int baudRate = 9600;
    protected int dataBits = 8;
    protected boolean dataTerminalReady = true;
    protected int flowControl = NOFLOW;
    protected int parity = NONE;
    protected PinStatusStruct pinStatus = new PinStatusStruct();
    protected String port = "";
    /**
     * 0 matches CONTINUOUS.
     */
    protected int readAsyncMode = 0;// 0 = CONTINUOUS; 1 = MANUAL
    protected boolean requestToSend = true;
    protected double stopBits = 1.0;
    protected int terminator = LF;
    protected String terminatorChar = STR_LINEFEED;
    /**
     * This is built from terminatorChar at construction, and constructTerminatorVariables rebuilds
     * it on each terminator change.
     */
    protected byte[] terminatorByte = terminatorChar.getBytes();
    protected MLArrayRef terminatorObject;
    // DEFAULT VALUES FOR NON-INSTRUMENT PROPERTIES.
    protected Object displayTerminator = "'LF'";
    protected int readTerminator = LF;
    protected int writeTerminator = LF;
    protected String writeTerminatorChar = STR_LINEFEED;
    protected boolean isSerialPortReadable = true;
    protected boolean isSerialPortWriteable = true;
    
    // SERIAL SPECIFIC ENUMERATED CONSTANT ARRAYS.
    protected static final String[] AsyncVals = { "continuous", "manual" };
    /**
     * The DataBits range is 5 to 8, the same bounds setDataBits checks.
     */
    protected static final Object[] dBitVals = { new Double(5), new Double(8) };
    protected static final String[] dModeVals = { "terminator", "byte" };
    protected static final String[] flowVals = { "none", "hardware", "software" };
    protected static final String[] ParVals = { "none", "odd", "even", "mark", "space" };
    /**
     * The terminator code range is 0 to 127, matching the ASCII values getTerminatorInteger
     * accepts.
     */
    protected static final Object[] TermVals = { new Double(0), new Double(127) };
    protected static final String[] TranSVals = { "idle", "read", "write", "read&write" };
    protected static final PinStatusStruct pss = new PinStatusStruct();
    
    ////////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS
    ////////////////////////////////////////////////////////////////////////
    /**
     * Set/Configures the baudRate.
     * @param baudRate The baudRate to set.
     * @throws IniException
     */
    public final void setBaudRate(int baudRate) throws IniException {
        // status 0 is closed, 1 is open; transfer status 0 is idle.
        if (status == 0) {
            // While closed the value is only cached, and updatePropsOnOpen pushes it to the
            // hardware on open.
            this.baudRate = baudRate;
        } else {
            if (getTransferStatus() != 0)
                displayError("BaudRate " + NOASYNCOP);
            try {
                // The cached value is written only after the hardware call returns. A failure goes
                // to displayError and keeps the old value.
                setHardwareBaudRate(baudRate);
                this.baudRate = baudRate;
            } catch (Exception ioe) {
                displayError(ioe.getMessage());
            }
        }
    }
    
    /**
     * Returns the baudRate.
     * @return the current baudRate.
     */
    public final int getBaudRate() {
        return baudRate;
    }
    
    /**
     * Set/Configures dataBits.
     * @param dataBits The dataBits to set.
     * @throws IniException
     */
    public final void setDataBits(int dataBits) throws IniException {
        // The range check applies whether the port is open or closed.
        if (!verifySetRange(dataBits, 5, 8))
            displayError("DataBits must range between 5 and 8.");
        if (status == 0) {
            this.dataBits = dataBits;
        } else {
            if (getTransferStatus() != 0)
                displayError("DataBits " + NOASYNCOP);
            try {
                setHardwareDataBits(dataBits);
                this.dataBits = dataBits;
            } catch (Exception ioe) {
                displayError(ioe.getMessage());
            }
        }
    }
    
    /**
     * Returns the dataBits.
     * @return the current dataBits.
     */
    public final int getDataBits() {
        return dataBits;
    }
    
    /**
     * Set/Configures dataTerminalReady.
     * @param dataTerminalReady The dataTerminalReady to set.
     * @throws IniException
     */
    public final void setDataTerminalReady(boolean dataTerminalReady) throws IniException {
        if (status == 0) {
            this.dataTerminalReady = dataTerminalReady;
        } else {
            if (getTransferStatus() != 0)
                displayError("DataTerminalReady " + NOASYNCOP);
            try {
                setHardwareDataTerminalReady(dataTerminalReady);
                this.dataTerminalReady = dataTerminalReady;
            } catch (Exception ioe) {
                displayError(ioe.getMessage());
            }
        }
    }
    
    /**
     * Returns the dataTerminalReady.
     * @return the current dataTerminalReady.
     */
    public final boolean getDataTerminalReady() {
        if (status == 1) {
            // While open, the getter reads the line state back from the hardware and overwrites
            // the cached value.
            dataTerminalReady = getHardwareDataTerminalReady();
        }
        return dataTerminalReady;
    }
    
    /**
     * Set/Configures flowControl.
     * @param flowControl The flowControl to set.
     * @throws IniException
     */
    public final void setFlowControl(int flowControl) throws IniException {
        if (status == 0) {
            this.flowControl = flowControl;
        } else {
            if (getTransferStatus() != 0)
                displayError("FlowControlHardware " + NOASYNCOP);
            try {
                setHardwareFlowControl(flowControl);
                this.flowControl = flowControl;
            } catch (Exception ioe) {
                displayError(ioe.getMessage());
            }
        }
    }
    
    /**
     * Returns the flowControl.
     * @return the current flowControl.
     */
    public final int getFlowControl() {
        return flowControl;
    }
    
    /**
     * Set/Configures parity.
     * @param parity The parity to set.
     * @throws IniException
     */
    public final void setParity(int parity) throws IniException {
        if (status == 0) {
            this.parity = parity;
        } else {
            if (getTransferStatus() != 0)
                displayError("Parity " + NOASYNCOP);
            try {
                setHardwareParity(parity);
                this.parity = parity;
            } catch (Exception ioe) {
                displayError(ioe.getMessage());
            }
        }
    }
    
    /**
     * Returns the parity.
     * @return the current parity.
     */
    public final int getParity() {
        return parity;
    }
    
    /**
     * An IniException is thrown since pinStatus is a read-only property.
     * @param pinStatus The pinStatus to set.
     * @throws IniException
     */
    public final void setPinStatus(PinStatusStruct pinStatus) throws IniException {
        displayError(createReadOnlyPropertyError("PinStatus"));
    }
    
    /**
     * Returns a structure containing the pinStatus.
     * @return the current pinStatus.
     */
    public final PinStatusStruct getPinStatus() {
        // The hardware is queried only while open. When closed, the last read or default values
        // are returned. The same object is returned on every call.
        if (status == 1) {
            pinStatus.setCarrierDetect(getHardwareCarrierDetect());
            pinStatus.setClearToSend(getHardwareClearToSend());
            pinStatus.setDataSetReady(getHardwareDataSetReady());
            pinStatus.setRingIndicator(getHardwareRingIndicator());
        }
        return pinStatus;
    }
    
    /**
     * Set the port.
     * @param port The port to set.
     * @throws IniException
     */
    public final void setPort(String port) throws IniException {
        if (status == 1)
            displayError("Port cannot be set while OBJ is open.");
        switch (platform) {
            case 0:
                // Port names are converted to upper case on platform 0.
                this.port = port.toUpperCase();
                break;
            default:this.port = port;
        }
        // This runs after port is assigned, so the subclass sees the new name.
        setHardwarePort();
    }
    
    /**
     * Returns the port.
     * @return the current port.
     */
    public final String getPort() {
        return port;
    }
    
    /**
     * Set/Configures readAsyncMode.
     * @param readAsyncMode The readAsyncMode to set.
     */
    public final void setReadAsyncMode(int readAsyncMode) {
        // There is no status check or validation here. Values other than CONTINUOUS and MANUAL
        // make the read methods throw "Invalid ReadAsyncMode specified."
        this.readAsyncMode = readAsyncMode;
    }
    
    /**
     * Returns the readAsyncMode.
     * @return the current readAsyncMode.
     */
    public final int getReadAsyncMode() {
        return readAsyncMode;
    }
    
    /**
     * Set/Configures requestToSend.
     * @param requestToSend The requestToSend to set.
     * @throws IniException
     */
    public final void setRequestToSend(boolean requestToSend) throws IniException {
        if (status == 0) {
            this.requestToSend = requestToSend;
        } else {
            if (getTransferStatus() != 0)
                displayError("RequestToSend " + NOASYNCOP);
            try {
                setHardwareRequestToSend(requestToSend);
                this.requestToSend = requestToSend;
            } catch (Exception ioe) {
                displayError(ioe.getMessage());
            }
        }
    }
    
    /**
     * Returns the requestToSend.
     * @return the current requestToSend.
     */
    public final boolean getRequestToSend() {
        if (status == 1) {
            requestToSend = getHardwareRequestToSend();
        }
        return requestToSend;
    }
    
    /**
     * Set/Configures stopBits.
     * @param stopBits The stopBits to set.
     * @throws IniException
     */
    public final void setStopBits(double stopBits) throws IniException {
        // NaN never compares equal to itself, so it is detected through its string form "NaN".
        if (new Double(stopBits).toString().equals("NaN"))
            displayError("StopBits cannot be set to NaN.");
        // The allowed values come from the subclass through getValidStopBits.
        if (!verifySetValues(getValidStopBits(), stopBits))
            displayError("StopBits could not be set to specified value.");
        if (status == 0) {
            this.stopBits = stopBits;
        } else {
            if (getTransferStatus() != 0)
                displayError("StopBits " + NOASYNCOP);
            try {
                setHardwareStopBits(stopBits);
                this.stopBits = stopBits;
            } catch (Exception ioe) {
                displayError(ioe.getMessage());
            }
        }
    }
    
    /**
     * Returns the stopBits.
     * @return the current stopBits.
     */
    public final double getStopBits() {
        return stopBits;
    }
    
    /**
     * Set/Configures terminator.
     * @param terminatorObject MLArrayRef containing terminatorObject
     * @throws IniException
     */
    public final void setTerminator(MLArrayRef terminatorObject) throws IniException {
        // Unlike the other setters, the transfer check here runs whether the port is open or
        // closed.
        if (getTransferStatus() != 0)
            displayError("Terminator " + NOASYNCOP);
        // getTerminatorInteger yields two entries, the read terminator first and the write
        // terminator second.
        int[] temporary = getTerminatorInteger(terminatorObject);
        int oldReadTerminator = readTerminator, oldWriteTerminator = writeTerminator;
        readTerminator = temporary[0];
        writeTerminator = temporary[1];
        // This must run after lines 358-359 because it builds the terminator strings from the new
        // readTerminator and writeTerminator.
        constructTerminatorVariables(terminatorObject);
        if (status == 0) {
            // terminator follows only the read side. The write side takes effect through
            // writeTerminatorChar.
            terminator = readTerminator;
            this.terminatorObject = terminatorObject;
        } else if (status == 1) {
            try {
                setHardwareTerminator(readTerminator);
                this.terminatorObject.dispose();
                terminator = readTerminator;
                this.terminatorObject = terminatorObject;
            } catch (Exception ioe) {
                readTerminator = oldReadTerminator;
                writeTerminator = oldWriteTerminator;
                constructTerminatorVariables(this.terminatorObject);
                displayError(ioe.getMessage());
            }
        }
    }
    
    /**
     * Returns the terminator.
     * @return the current terminator.
     */
    public final MLArrayRef getTerminator() {
        return terminatorObject;
    }
    
    ////////////////////////////////////////////////////////////////////////
    // PRIVATE METHODS
    ////////////////////////////////////////////////////////////////////////
    /**
     * @param terminatorObject MLArrayRef that represent the terminator.
     */
    private final void constructTerminatorVariables(MLArrayRef terminatorObject) {
        // Build the read terminator string.
        switch (readTerminator) {
            // -1 gives an empty terminator string, so line reads stop only on size, buffer size or
            // timeout.
            case -1:
                terminatorChar = "";
                break;
            case CRLF:
                terminatorChar = STR_CARRIAGE + STR_LINEFEED;
                break;
            case LFCR:
                terminatorChar = STR_LINEFEED + STR_CARRIAGE;
                break;
            default:
                // Single codes become one character. For example, 13 becomes a carriage return.
                terminatorChar = (new Character((char) readTerminator)).toString();
        }
        // terminatorByte must be rebuilt whenever terminatorChar changes, because it is what
        // fillInBufferFromHardware receives.
        terminatorByte = terminatorChar.getBytes();
        // Build the write terminator string.
        switch (writeTerminator) {
            case -1:
                writeTerminatorChar = "";
                break;
            case CRLF:
                writeTerminatorChar = STR_CARRIAGE + STR_LINEFEED;
                break;
            case LFCR:
                writeTerminatorChar = STR_LINEFEED + STR_CARRIAGE;
                break;
            default:
                writeTerminatorChar = new Character((char) writeTerminator).toString();
        }
        // For the case of terminatorObject of length > 1 (cell array, type 1).
        if (terminatorObject.getType() == 1) {
            Object[] temporary = (Object[]) terminatorObject.getData();
            switch (temporary.length) {
                case 1:
                    displayTerminator = "{" + createDisplay(temporary[0]) + "}";
                    break;
                case 2:
                    displayTerminator = "{" + createDisplay(temporary[0]) + "," + createDisplay(temporary[1]) + "}";
                    break;
            }
        } else {
            displayTerminator = createDisplay(terminatorObject.getData());
        }
    }
    
    protected String createDisplay(Object temporary) {
        String readDisplay = "";
        if (temporary instanceof Double) {
            String point = new String(((Double) temporary).toString());
            int pointIndex = point.indexOf(".");
            // Double.toString uses plain notation for magnitudes from 0.001 up to 10^7, so codes 0
            // to 127 always contain a '.'. For example, 10.0 becomes "10".
            point = point.substring(0, pointIndex);
            readDisplay = point;
        } else if (temporary instanceof double[]) {
            // Only the first element of a numeric array is shown, and an empty array displays as
            // "[]".
            double[] point = (double[]) temporary;
            if (point.length == 0) {
                readDisplay = "[]";
            } else {
                String pointSubValue = new Double(point[0]).toString();
                pointSubValue = pointSubValue.substring(0, pointSubValue.indexOf("."));
                readDisplay = pointSubValue;
            }
        } else if ((temporary == null) || (temporary.equals(""))) {
            readDisplay = "''";
        } else if ((temporary instanceof String) || (temporary instanceof Character)) {
            readDisplay = "'" + temporary + "'";
        }
        return readDisplay;
    }
    
    /**
     * Serial constructor.  Creates the default 'LF' terminator object through
     * MATLAB's 'system_dependent' function.
     *
     */
    public Serial() {
        // Failures leave terminatorObject unset.
        try {
            Object[] temporary = { new Integer(45), "LF" };
            terminatorObject = (MLArrayRef) Matlab.mtFeval("system_dependent", temporary, 1);
        } catch (Exception exc) {
        }
    }
    
    /**
     * This method is called after a 'fopen'.
     * @throws IniException
     */
    protected void updatePropsOnOpen() throws IniException {
        // Cached settings are pushed in this order once the port is open, with the terminator
        // after the framing settings.
        setHardwareBaudRate(baudRate);
        setHardwareDataBits(dataBits);
        setHardwareStopBits(stopBits);
        setHardwareParity(parity);
        setHardwareDataTerminalReady(dataTerminalReady);
        setHardwareRequestToSend(requestToSend);
        setHardwareTerminator(terminator);
        setHardwareTimeout(timeout);
        // The timeout is read back so the cached value matches what the hardware accepted.
        timeout = getHardwareTimeout();
        // This goes through the public setter instead of setHardwareFlowControl, so a hardware
        // failure is reported by displayError and the cached value is kept only on success.
        setFlowControl(flowControl);
    }
    
    /**
     * This method is called to update the transfer status properties
     * for an asynchronous read event.
     */
    protected synchronized void updateReadTransferStatus(boolean start) {
        // Transfer status: 0 idle, 1 read, 2 write, 3 read&write.
        switch (transferStatus) {
            // transferStatus works as two flags: the read flag adds 1 and the write flag adds 2. A
            // read start therefore turns 0 into 1 and 2 into 3, and a read end reverses that.
            // Starting a read that is already running, or ending one that is not, leaves the value
            // unchanged.
            case 0:
                if (start)
                    transferStatus = 1;
                break;
            case 1:
                if (!start)
                    transferStatus = 0;
                break;
            case 2:
                if (start)
                    transferStatus = 3;
                break;
            case 3:
                if (!start)
                    transferStatus = 2;
        }
    }
    
    /**
     * This method is called to update the transfer status properties
     * for an asynchronous write event.
     */
    protected synchronized void updateWriteTransferStatus(boolean start) {
        // This is the write half of the same encoding: a write start adds 2 (0 to 2, 1 to 3) and a
        // write end removes it. The method is synchronized together with the read update, so a
        // read and a write cannot both change transferStatus at once.
        switch (transferStatus) {
            case 0:
                if (start)
                    transferStatus = 2;
                break;
            case 1:
                if (start)
                    transferStatus = 3;
                break;
            case 2:
                if (!start)
                    transferStatus = 0;
                break;
            case 3:
                if (!start)
                    transferStatus = 1;
        }
    }
    
    /**
     * Checks for specific write errors.
     * @throws IniException
     */
    protected void verifyWriteOperation() throws IniException {
        if (transferStatus == 2)
            displayError("An asynchronous write is already in progress.");
    }
    
    /**
     * Checks for specific read errors.
     * @throws IniException
     */
    protected void verifyReadOperation() throws IniException {
        if (transferStatus == 1)
            displayError("An asynchronous read is already in progress.");
        // In manual mode, a read first discards buffered input and marks a read as started.
        if (readAsyncMode == MANUAL) {
            hardwareFlushInput();
            updateReadTransferStatus(true);
        }
    }
    
    /**
     *  Method is called to poll the hardware for data according to ReadAsyncMode.
     */
    protected final void pollingRead() throws IOException {
        // Mark the read as finished when the input buffer is full.
        if ((inputBufferSize - bytesAvailable) == 0) {
            updateReadTransferStatus(false);
        }
        
        // Manual polling happens only while readAsyncCount is positive.
        if (readAsyncMode == CONTINUOUS)
            pollingReadContinuousMode();
        if ((readAsyncMode == MANUAL) && (readAsyncCount > 0))
            pollingReadManualMode();
    }
    
    /**
     *  Method is called when readAsyncMode is 'continuous'.
     */
    protected void pollingReadContinuousMode() {
        try {
            int bytesAtHardware = numAvailableFromHardware();
            int numAvailableForRead = inputBufferSize - bytesAvailable;   // # bytes available for data to be read in
            // If no bytes are available or there is no room for data, return.
            if ((bytesAtHardware == 0) || (numAvailableForRead == 0)) {
                return;
            }
            // Update the transferStatus here.
            updateReadTransferStatus(true);
            // The read is limited to the smaller of the bytes waiting at the hardware and the free
            // room in the buffer. For example, 50 bytes at the hardware and 30 free gives 30.
            numAvailableForRead = bytesAtHardware < numAvailableForRead ? bytesAtHardware : numAvailableForRead;
            // If BytesAvailableFcnMode is 'byte' (1), only the bytes needed to
            // complete the current group of bytesAvailableFcnCount are read.
            int numToRead;
            if (bytesAvailableFcnMode == 1) {
                // In 'byte' mode this reads only enough to finish the current group of
                // bytesAvailableFcnCount. For example, with a count of 10 and 23 bytes buffered it
                // reads 10 - 3 = 7 bytes, bringing the buffer to 30. With 20 bytes buffered it
                // reads a full 10.
                numToRead = bytesAvailableFcnCount - (bytesAvailable % bytesAvailableFcnCount);
            } else {
                numToRead = numAvailableForRead;
            }
            // Never read more than numAvailableForRead.
            if (numToRead > numAvailableForRead) {
                fillInBufferFromHardware(numAvailableForRead, terminatorByte);
            } else {
                fillInBufferFromHardware(numToRead, terminatorByte);
            }
            updateReadTransferStatus(false);
        } catch (Exception exc) {
            // Errors during a continuous poll are dropped without reporting.
            updateReadTransferStatus(false);
            return;
        }
    }
    
    /**
     *  Method is called when readAsyncMode is 'manual'.
     */
    protected void pollingReadManualMode() {
        try {
            // Adjust numToRead if it is greater than the (inputBufferSize - bytesAvailable).
            int numAvailableForRead = inputBufferSize - bytesAvailable;
            // numToRead is the smaller of readAsyncCount and the free room, then also capped at
            // the bytes present at the hardware. For example, 100 requested, 40 free and 25
            // waiting reads 25.
            int numToRead = readAsyncCount < numAvailableForRead ? readAsyncCount : numAvailableForRead;
            int bytesAtHardware = numAvailableFromHardware();
            // Read only if bytes are available and there is room for them.
            if ((bytesAtHardware != 0) && (numToRead != 0)) {
                updateReadTransferStatus(true);
                // Adjust numToRead base on (inputBufferSize - bytesAvailable) and numAvailable().
                numToRead = (bytesAtHardware < numToRead) ? bytesAtHardware : numToRead;
                fillInBufferUntilTerminator(numToRead);
            }
            // A manual read stays marked in progress while readAsyncCount is nonzero.
            if (readAsyncCount != 0)
                return;
            updateReadTransferStatus(false);
        } catch (Exception exc) {
        }
    }
    
    /**
     * Concatenates the strings and characters of the message; any other
     * element is replaced by the write terminator.
     *
     * @param message
     * @return String the string representation of the message.
     */
    protected String getAsciiMessage(Object[] message) {
        String returnString = "";
        for (int index = 0; index < message.length; index++) {
            if (message[index] instanceof String) {
                returnString += (String) message[index];
            } else if (message[index] instanceof Character) {
                returnString += (Character) message[index];
            } else {
                // Any element that is not a String or Character, null included, becomes the write
                // terminator. For example, {"ABC", 10} with an LF terminator gives "ABC" followed
                // by LF.
                returnString += writeTerminatorChar;
            }
        }
        return returnString;
    }
    
    ////////////////////////////////////////////////////////////////////////
    // Hardware Read/Write Serial specific methods
    ////////////////////////////////////////////////////////////////////////
    /**
     *  This method is called from the writeAscii method to write hardware ascii data,
     *   the hardware should be opened before it is called.
     *
     * @param data  The data to write.
     * @throws IniException thrown for any non-fatal error.
     */
    protected Object[] writeHardwareAscii(String data) throws IniException {
        if (isSerialPortWriteable == false)
            throw new IniException("Port: " + port + " is not writeable.");
        // Transfer mode: 0 synchronous, 1 asynchronous.
        switch (writeTransferMode) {
            case 0: return writeHardwareAsciiSync(data);
            case 1: return writeHardwareAsciiAsync(data);
            default : throw new IniException("Invalid TransferMode specified.");
        }
    }
    
    /**
     * Writes ASCII data to the output buffer asynchronously.
     * @param data
     * @return Object[]
     * @throws IniException
     */
    protected synchronized Object[] writeHardwareAsciiAsync(String data) throws IniException {
        // An async write only queues the bytes. A queuing IOException flushes the output and
        // raises an error event instead of throwing.
        byte[] message = data.getBytes();
        try {
            putDataInOutputVector(message, message.length, 0);
        } catch (IOException ioe) {
            hardwareFlushOutput();
            executeErrorEvent(Calendar.getInstance(), "Error occurred while writing data to the output buffer.");
        }
        // The result has the same shape whether or not queuing succeeded, with 0 in the second
        // slot.
        return new Object[] { data, new Integer(0), "" };
    }
    
    /**
     * This method is called from the writeBinary method to write hardware binary data;
     *  the hardware should be opened before it is called.
     *
     * @param data  Object represents the data to send.
     * @param precision  int if data is numeric.
     * @param numBytes  int number of bytes.
     * @throws java.lang.Exception
     */
    protected Object[] writeHardwareBinary(Object data,
    int precision,
    int numBytes) throws Exception {
        if (isSerialPortWriteable == false)
            throw new IniException("Port: " + port + " is not writeable.");
        switch (writeTransferMode) {
            case 0: return writeHardwareBinarySync(data, precision, numBytes);
            case 1: return writeHardwareBinaryAsync(data, precision, numBytes);
            default : throw new IniException("Invalid TransferMode specified.");
        }
    }
    
    /**
     * Writes binary data to the output buffer asynchronously.
     * @param data
     * @param precision
     * @param numBytes
     * @return Object[]
     * @throws IniException
     */
    protected Object[] writeHardwareBinaryAsync(Object data, int precision, int numBytes) throws IniException {
        try {
            putDataInOutputVector(data, precision, numBytes);
        } catch (IOException ioe) {
            hardwareFlushOutput();
            executeErrorEvent(Calendar.getInstance(), "Error occurred while writing data to the output buffer.");
        }
        // The binary async result has one fewer element than the ASCII one because no data string
        // is echoed back.
        return new Object[] { INTEGER_ZERO, "" };
    }
    
    ////////////////////////////////////////////////////////////////////////
    // Hardware Read specific methods
    ////////////////////////////////////////////////////////////////////////
    /**
     *  Read  ASCII data.
     * @param valuesRequested The number of values requested to be read.
     * @return The array of values read.
     * @throws Exception
     */
    protected Object[] readHardwareAscii(int valuesRequested) throws Exception {
        if (isSerialPortReadable == false)
            throw new IniException("Port: " + port + " is not readable.");
        switch (readAsyncMode) {
            case Serial.CONTINUOUS: return readHardwareAsciiContinuous(valuesRequested);
            // Manual mode discards input received before the call, then reads.
            case Serial.MANUAL: hardwareFlushInput();
                return readHardwareAsciiManual(valuesRequested);
            default : throw new IniException("Invalid ReadAsyncMode specified.");
        }
    }
    
    /**
     * @param valuesRequested
     * @return Object[]
     * @throws Exception
     */
    protected Object[] readHardwareAsciiContinuous(int valuesRequested) throws Exception {
        String readData = "";
        // If no SIZE is described, read until a termTag is read or the bufferSize is filled.
        if (valuesRequested == 0) {
            // Size 0 reads until the terminator or until inputBufferSize characters.
            readData = readInBufferAsciiLine(terminatorChar, inputBufferSize);
        } else {
            readData = readInBufferAsciiLine(terminatorChar, valuesRequested);
        }
        
        return new Object[] { readData, wasAsciiReadSucessful(readData, valuesRequested) };
    }
    
    /**
     * Method is called from the serial readAscii() method when
     *  ReadAsynchMode is set to 'manual' for a synchronous read.
     *
     * @param valuesRequested  int the minimum number of values
     *          the user wishes to read.
     * @return Object[] the data read and a message describing the result.
     * @throws Exception
     */
    protected Object[] readHardwareAsciiManual(int valuesRequested) throws Exception {
        String readData = "";
        double stopTime = 0;
        double timeLeft = 0;
        Object[] returnValue = new Object[2];
        // Timeout is in seconds and stopTime is in milliseconds. For example, a timeout of 10 puts
        // stopTime 10,000 ms after now.
        stopTime = System.currentTimeMillis() + (timeout * 1000);
        int numToRead = valuesRequested;
        // Size 0 means wait for readAsyncCount bytes instead of a caller-given count.
        if (valuesRequested == 0)
            numToRead = readAsyncCount;
        // The first wait runs only when the buffer is empty. It ends when readAsyncCount drops to
        // 0, enough bytes arrive, the timeout passes, or Ctrl-C is seen. It polls every 100 ms.
        if (bytesAvailable == 0) {
            while ((readAsyncCount > 0) && (bytesAvailable < numToRead) && (System.currentTimeMillis() < stopTime) && (ctrlc_flag == false)) {
                Thread.currentThread().sleep(100);
            }
        }
        // On Ctrl-C the flag is cleared and the still-empty two-element array is returned, both
        // entries null.
        if (ctrlc_flag == true) {
            ctrlc_flag = false;
            return returnValue;
        }
        if (bytesAvailable != 0) {
            // Determine amount of data to be return to the user;
            // return valueRequested amount of values, or whatever is left in the buffer.
            if ((valuesRequested == 0) || (valuesRequested >= bytesAvailable)) {
                readData = readInBufferAsciiLine(terminatorChar, bytesAvailable);
            } else {
                readData = readInBufferAsciiLine(terminatorChar, valuesRequested);
            }
            // With an empty terminatorChar, endsWith is always true, so any buffered data is
            // returned on this first pass.
            if (readData.endsWith(terminatorChar) || (readData.length() == valuesRequested)) {
                // Build the return value array.
                returnValue[0] = readData;
                returnValue[1] = wasAsciiReadSucessful(readData, valuesRequested);
                return returnValue;
            }
        }
        //If timeout occurred then return despite readData is NULL.
        timeLeft = (stopTime - System.currentTimeMillis()) / 1000;
        if (timeLeft < 0) {
            returnValue[0] = readData;
            returnValue[1] = wasAsciiReadSucessful(readData, valuesRequested);
            return returnValue;
            
        }
        // If size==0 then we are reading until terminator.
        int minBytesToRead;
        if (valuesRequested == 0) {
            minBytesToRead = inputBufferSize - readData.length();
        } else {
            minBytesToRead = valuesRequested - readData.length();
        }
        while ((readAsyncCount > 0) && (bytesAvailable < minBytesToRead) && (System.currentTimeMillis() < stopTime) && (ctrlc_flag == false)) {
            Thread.currentThread().sleep(100);
        }
        if (ctrlc_flag == true) {
            ctrlc_flag = false;
            return returnValue;
        }
        if (bytesAvailable != 0) {
            // Determine amount of data to be return to the user;
            // return valueRequested amount of values, or whatever is left in the buffer.
            if ((valuesRequested == 0) || (valuesRequested >= bytesAvailable)) {
                readData += readInBufferAsciiLine(terminatorChar, bytesAvailable);
            } else {
                readData += readInBufferAsciiLine(terminatorChar, valuesRequested);
            }
            if (readData.endsWith(terminatorChar) || (readData.length() == valuesRequested)) {
                // Build the return value array.
                returnValue[0] = readData;
                returnValue[1] = wasAsciiReadSucessful(readData, valuesRequested);
                return returnValue;
            }
        }
        // If timeout occurred then return despite readData is NULL.
        timeLeft = (stopTime - System.currentTimeMillis()) / 1000;
        if (timeLeft < 0) {
            returnValue[0] = readData;
            returnValue[1] = wasAsciiReadSucessful(readData, valuesRequested);
            return returnValue;
            
        }
        if (valuesRequested == 0) {
            minBytesToRead = inputBufferSize - readData.length();
        } else {
            minBytesToRead = valuesRequested - readData.length();
        }
        // The last step reads the remaining count directly from the hardware within the time still
        // left.
        String temporary = readAsciiFromHardware(minBytesToRead, timeLeft);
        returnValue[0] = (readData + temporary);
        returnValue[1] = wasAsciiReadSucessful((readData + temporary), valuesRequested);
        return returnValue;
    }
    
    /**
     * This method remove the approriate terminator.
     * @param data String containing the data.
     * @return String the String minus the terminator.
     */
    protected String removeTerminator(String data) {
        switch (terminator) {
            case -1:
                return data;
            case CRLF:
            case LFCR:
                // data must be at least as long as the terminator. For example, an empty string
                // with CR/LF makes substring throw StringIndexOutOfBoundsException. The suffix is
                // removed by length without checking its content.
                return data.substring(0, data.length() - 2);
            default:
                return data.substring(0, data.length() - 1);
        }
    }
    
    /**
     *  This method is called from the readBinary method to read binary data;
     *   the hardware should be opened before it is called.
     * @param valuesRequested The minimum number of values requested.
     * @param precision The precision.
     * @return The data that is read in.
     * @throws java.lang.Exception
     */
    protected Object[] readHardwareBinary(int valuesRequested, int precision) throws Exception {
        if (isSerialPortReadable == false)
            throw new IniException("Port: " + port + " is not readable.");
        switch (readAsyncMode) {
            case Serial.CONTINUOUS: return readHardwareBinaryContinuous(valuesRequested, precision);
            case Serial.MANUAL: hardwareFlushInput();
                return readHardwareBinaryManual(valuesRequested, precision);
            default : throw new IniException("Invalid ReadAsyncMode specified.");
        }
    }
    
    /**
     * @param valuesRequested
     * @param precision
     * @return Object[]
     * @throws Exception
     */
    protected Object[] readHardwareBinaryContinuous(int valuesRequested, int precision) throws Exception {
        // DATASIZE gives the bytes per value for the precision. For example, 5 values at 4 bytes
        // each means 20 bytes.
        int byteOfData = DATASIZE[precision];
        int numToRead = valuesRequested * byteOfData;
        double stopTime = System.currentTimeMillis() + (timeout * 1000);
        Object[] returnValue = new Object[3];
        // Wait for the timeout to occur or the input buffer to be populated with desired amount of data.
        while ((bytesAvailable < numToRead) && (System.currentTimeMillis() < stopTime) && (ctrlc_flag == false)) {
            Thread.currentThread().sleep(100);
        }
        if (ctrlc_flag == true) {
            ctrlc_flag = false;
            return returnValue;
        }
        byte[] readBuffer = null;
        // If enough bytes are present return numToRead, else return just what's in the buffer to be read.
        if (bytesAvailable >= numToRead) {
            readBuffer = readInBuffer(numToRead);
        } else {
            // Calculate the number of values to return.
            numToRead = (bytesAvailable / byteOfData) * byteOfData;
            readBuffer = readInBuffer(numToRead);
        }
        // Reset the valuesRead to the same value of numValuesRead.
        returnValue[0] = convertBinaryData(readBuffer, precision, numToRead);
        // The count returned is in values, not bytes. For example, 20 bytes at 4 bytes per value
        // gives 5.
        returnValue[1] = new Integer(numToRead / byteOfData);
        returnValue[2] = "";
        return returnValue;
    }
    
    /**
     *  This method is called from the readBinary method to read binary data;
     *   the hardware should be opened before it is called.
     *    Method is called from readBinary() when ReadAsyncMode is set to 'manual'.
     *
     * @param valuesRequested  The minimum number of values requested.
     * @param precision The precision.
     * @return The data that is read in.
     * @throws java.lang.Exception
     */
    protected Object[] readHardwareBinaryManual(int valuesRequested, int precision) throws Exception {
        int byteOfData = DATASIZE[precision];
        int numToRead = valuesRequested * byteOfData;
        double stopTime = System.currentTimeMillis() + (timeout * 1000);
        String readData = "";
        Object[] returnValue = new Object[3];
        // Wait for bytesAvailable to be populated with desired amount of data
        // or until the timeout occurs.
        while ((readAsyncCount > 0) && (bytesAvailable < numToRead) && (System.currentTimeMillis() < stopTime) && (ctrlc_flag == false)) {
            Thread.currentThread().sleep(100);
        }
        if (ctrlc_flag == true) {
            ctrlc_flag = false;
            return returnValue;
        }
        // Determine how many bytes are still needed from the serial port.  To avoid
        // overflowing the request, read at most that many bytes from the hardware.
        int bytesLeft = 0;
        // Only the part not already buffered is requested from the hardware. For example, 20
        // needed with 12 buffered asks for 8.
        if (bytesAvailable < numToRead) {
            bytesLeft = numToRead - bytesAvailable;
        }
        if (bytesLeft != 0) {
            // Wait for the serial port to detect the desired
            // amount of data has been received or until the timeout occurs.
            while ((numAvailableFromHardware() < bytesLeft) && (System.currentTimeMillis() < stopTime) && (ctrlc_flag == false)) {
                Thread.currentThread().sleep(100);
            }
            if (ctrlc_flag == true) {
                ctrlc_flag = false;
                return returnValue;
            }
            int numHardwareBytes = numAvailableFromHardware();
            // If number of bytes at the serial port exceeds desired amount,
            // read in only the desired amount.
            if (numHardwareBytes > bytesLeft)
                numHardwareBytes = bytesLeft;
            
            readData = readBinaryFromHardware(numHardwareBytes);
        }
        // Now retrieve the data from our vector;
        // Recalculate numToRead based on number of bytes and byte precision.
        int offset = 0;
        // bytesAvailable is checked again here after any hardware read, and a shortfall is rounded
        // down to whole values as in the continuous case.
        if (bytesAvailable >= numToRead) {
            numToRead = numToRead;
        } else {
            numToRead = (bytesAvailable / byteOfData) * byteOfData;
        }
        byte[] readBuffer = readInBuffer(numToRead);
        // Reset the valuesRead to the same value of numValuesRead.
        returnValue[0] = convertBinaryData(readBuffer, precision, numToRead);
        // Recalculate numToRead based on number of bytes and byte precision.
        numToRead = numToRead / byteOfData;
        returnValue[1] = new Integer(numToRead);
        // The third element carries the string returned by readBinaryFromHardware, or "" when the
        // buffer already held enough.
        returnValue[2] = readData;
        return returnValue;
    }
    
    /**
     * This method returns an appropriate message to the user as to why the readAscii
     *  method command did not complete.
     *
     * @param data String containing the data.
     * @param size The number of values requested.
     * @return String message containing a message describing the result.
     */
    protected String wasAsciiReadSucessful(String data, int size) {
        // The tests run in order and the first match wins. An empty terminatorChar makes every
        // endsWith test true, so the first two checks never fire for it and line 1018 handles that
        // case. An empty result means the read completed.
        if ((size == 0) && (data.length() == inputBufferSize) && !data.endsWith(terminatorChar))
            return "The input buffer was filled before the Terminator was reached.";
        if ((size == 0) && (data.length() != inputBufferSize) && !data.endsWith(terminatorChar))
            return "A timeout occurred before the Terminator was reached.";
        if ((size == 0) &&	(data.length() != inputBufferSize) && terminatorChar.equals(""))
            return "A timeout occurred.";
        if ((size != 0) && (data.length() != size) && !data.endsWith(terminatorChar) && !terminatorChar.equals(""))
            return "A timeout occurred before the Terminator was reached or SIZE values were available.";
        if ((size != 0) && (data.length() != size) && terminatorChar.equals(""))
            return "A timeout occurred before SIZE values were available.";
        // A line that ended on the terminator but is shorter than SIZE is reported. For example,
        // size 10 and "abc\n" gives this message.
        if ((size != 0) && (data.length() < size) && data.endsWith(terminatorChar))
            return "The Terminator was reached before SIZE values were available.";
        return "";
    }
    
    /**
     * Method to read a single line from the hardware that ends with the terminator.  A
     * termTag could also be a tag in the terminator tag, i.e. "}" or "}}}".  This
     * method was created to read in data that contained its own termTag before the
     * buffer was full.  Simulating a fgets() with the ability to additionally pass the
     * buffer size.
     *
     * @param termTag  String containing the terminator that we are reading for.
     * @param bufferSize  int the size of the buffer.
     * @return String the data read in.
     * @throws Exception
     */
    protected String readInBufferAsciiLine(String termTag, int bufferSize) throws Exception {
        // termIndex is 1 once the first character of a two-character termTag has matched and the
        // next byte must complete it. zeroIndex set to 0 skips the start-of-terminator test for
        // the byte that just broke such a match. Only termTags of one or two characters are
        // recognised.
        int termIndex = 0, zeroIndex = 1;
        String new_data = "", data = "";
        double stopTime = System.currentTimeMillis() + (timeout * 1000);
        // Loop until the timeout is reached or the desired number of values is read/returned.
        while ((System.currentTimeMillis() <= stopTime) && (data.length() < bufferSize) && (ctrlc_flag == false)) {
            try {
                // Return the first element in the vector.
                new_data = readInBufferAscii(1);
                // If we are reading byte by byte looking for the termTag then we need to
                // make sure that the data that is being read in begins with the first tag.
                if (termIndex == 1) {
                    // For a two-character termTag this tests the second character. For example,
                    // with CR/LF, a CR followed by an LF ends the line.
                    if (termTag.endsWith(new_data)) {
                        data += new_data;
                        return data;
                    } else {
                        data += new_data;
                        termIndex = 0;
                        zeroIndex = 0;
                    }
                }
                // If we are starting to read byte by byte, looking for the termTag.
                if (zeroIndex == 1) {
                    if (termTag.startsWith(new_data)) {
                        // A single character terminator completes the line immediately.
                        if ((termTag.length() == 1)) {
                            data += new_data;
                            return data;
                        } else {
                            data += new_data;
                            // Reset index to 1 so that we will read the next byte.
                            termIndex = 1;
                        }
                    } else { // If no termTag was not found in the first byte read in.
                        data += new_data;
                        termIndex = 0;
                    }
                }
                // Set back to one once all tests have been done.
                zeroIndex = 1;
            } catch (IniException exc)	{
                Thread.currentThread().sleep(50);
            }
        }
        // The Ctrl-C flag is cleared on every exit from the loop, and whatever was collected so
        // far is returned, including a partial line on timeout.
        ctrlc_flag = false;
        return data;
    }
    
    ////////////////////////////////////////////////////////////////////////
    // ABSTRACT METHODS.
    ////////////////////////////////////////////////////////////////////////
    /**
     * Returns the hardware dataTerminalReady state.
     * @return boolean containing the received value.
     */
    abstract boolean getHardwareDataTerminalReady();
    
    /**
     * Returns the hardware Request To Send state.
     * @return Variable true means the state is on and false means off.
     */
    abstract boolean getHardwareRequestToSend();
    
    /**
     * Returns carrier detect signal from the IO port.
     * @return Value received from the IO port.
     */
    abstract String getHardwareCarrierDetect();
    
    /**
     * Returns clear To Send signal from the IO port.
     * @return Value received from the IO port.
     */
    abstract String getHardwareClearToSend();
    
    /**
     * Returns data Set Ready signal from the IO port.
     * @return Value received from the IO port.
     */
    abstract String getHardwareDataSetReady();
    
    /**
     * Returns ring Indicator signal from the IO port.
     * @return Value received from the IO port.
     */
    abstract String getHardwareRingIndicator();
    
    /**
     * Method verifies that the terminatorObject coming from MATLAB is of valid MATLAB
     * type. Terminator can be specified as the end-of-line terminatorObject (LF, CR, CR/LF, LF/CR)
     * and may also be specified as an ASCII value (0-127).
     * @param newTerm MLArrayRef
     * @return The terminator in an integer array format.
     * @throws IniException
     */
    abstract int[] getTerminatorInteger(MLArrayRef newTerm) throws IniException;
    
    /**
     * Used to set the baudRate on the serial port.
     * @param baudRate
     * @throws IniException
     */
    abstract void setHardwareBaudRate(int baudRate) throws IniException;
    
    /**
     * Used to set the dataBits on the serial port.
     * @param dataBits
     * @throws IniException
     */
    abstract void setHardwareDataBits(int dataBits) throws IniException;
    
    /**
     * Used to set the dataTerminalReady on the serial port.
     * @param dataTerminalReady
     * @throws IniException
     */
    abstract void setHardwareDataTerminalReady(boolean dataTerminalReady) throws IniException;
    
    /**
     * Used to set the flowControl enum on the serial port.
     * @param flowControl
     * @throws IniException
     */
    abstract void setHardwareFlowControl(int flowControl) throws IniException;
    
    /**
     * Used to set the parity on the serial port.
     * @param parity
     * @throws IniException
     */
    abstract void setHardwareParity(int parity) throws IniException;
    
    /**
     * Used to set the port on the serial port.
     */
    abstract void setHardwarePort();
    
    /**
     * Used to set the requestToSend on the serial port.
     * @param requestToSend
     * @throws IniException
     */
    abstract void setHardwareRequestToSend(boolean requestToSend) throws IniException;
    
    /**
     * Used to set the stopBits on the serial port.
     * @param stopBits
     * @throws IniException
     */
    abstract void setHardwareStopBits(double stopBits) throws IniException;
    
    /**
     * Used to set the terminator on the serial port.
     * @param terminator
     * @throws IniException
     */
    abstract void setHardwareTerminator(int terminator) throws IniException;
    
    /**
     * Returns the valid StopBits values.
     * @return
     */
    abstract double[] getValidStopBits();
    
    /**
     * Writes ASCII data synchronously.
     * @param data
     * @return Object[]
     * @throws IniException
     */
    abstract Object[] writeHardwareAsciiSync(String data) throws IniException;
    
    /**
     * Writes binary data synchronously.
     * @param data
     * @param precision
     * @param numBytes
     * @return Object[]
     * @throws Exception
     */
    abstract Object[] writeHardwareBinarySync(Object data, int precision, int numBytes) throws Exception;
    
    /**
     *  Method is called from the readHardwareAsciiManual() method
     *   to read in the hardware ascii data, the hardware should be opened before it is called.
     */
    abstract String readAsciiFromHardware(int elements, double timeLeft) throws Exception;
    
    /**
     *  This method reads in binary data from the hardware;
     *  the hardware should be opened before it is called.
     */
    abstract String readBinaryFromHardware(int bytesToRead) throws Exception;
    
    //////////////////////////////////////////////////////////////////////////
    // METHODS to natively manipulate data from hardware and retrieve data
    //////////////////////////////////////////////////////////////////////////
    abstract int numAvailableFromHardware() throws Exception;
    
    abstract void fillInBufferUntilTerminator(int minCharsToRead) throws Exception;
    
    abstract void fillInBufferFromHardware(int minCharsToRead, byte[] termBuffer) throws Exception;
    
    abstract Object convertBinaryData(byte[] readBuffer, int precision, int bytesRead) throws Exception;
    
}
