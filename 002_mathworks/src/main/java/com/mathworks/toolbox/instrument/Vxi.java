package com.mathworks.toolbox.instrument;

import java.io.IOException;
import java.util.Calendar;

/**
 * Vxi is the base of the VXI instrument objects reached through a VISA adaptor (VxiVisa,
 * VxiGpibVisa). It holds the VXI address, the end-of-string settings and the VXI memory
 * settings, and reads and writes through the adaptor that the subclass creates (visaobj).
 */
public abstract class Vxi extends Instrument {

	/**
	 * Adaptor attribute ids. EOI, EOS and timeout are the ones GpibVisa uses with the same
	 * adaptors; the VXI attributes follow the 2xx ids of the VXI objects.
	 */
	private static final int EOIMODE = 100;
	private static final int EOSMODE = 101;
	private static final int EOSCHAR = 102;
	private static final int TIMEOUT = 104;
	private static final int MEMORYINCREMENT = 206;
	private static final int SLOT = 207;
	private static final int MEMORYSPACE = 208;
	private static final int MEMORYBASE = 209;
	private static final int MEMORYSIZE = 213;
	/**
	 * Status codes below SUCCESS are errors; non-negative results of the asynchronous calls are
	 * job ids.
	 */
	private static final int SUCCESS = 0;

	// EOSMode values, in the order of EOSMVals.
	private static final int NONE = 0;

	/**
	 * Value lists for property display and validation.
	 */
	protected static final String[] dModeVals = {"eosCharCode", "byte"};
	protected static final Object[] comVals = {new Double(8)};
	protected static final String[] TranSVals = {"idle", "read", "write", "read&write"};
	protected static final String[] MSpVals = {"A16", "A24", "A32"};
	protected static final String[] MIncVals = {"block", "FIFO"};
	protected static final String[] EOSMVals = {"none", "read", "write", "read&write"};
	protected static final Object[] eosCVals = {new Double(0), new Double(255)};
	protected static final Object[] AsciiVals = {eosCVals};

	// VXI address.
	protected int chassisIndex;
	protected int logicalAddress;
	protected String rsrcName = "";

	/**
	 * [0] adaptor library path, [1] jar version, [2] vendor name.
	 */
	protected Object[] info = new Object[3];

	/**
	 * The adaptor of the subclass, set by its constructor.
	 */
	protected VISA visaobj;

	// End-of-string settings.
	protected boolean eoiMode = true;
	protected int eosMode = NONE;
	protected int eosCharCode = LINEFEED;
	protected Object eosCharCodeObject = "LF";
	protected byte[] eosCharByteArray = {(byte) LINEFEED};

	// VXI memory settings; the mapped values are reset when the object is closed.
	protected int memoryIncrement = 0;
	protected String mappedMemoryBase = "0H";
	protected int mappedMemorySize = 0;
	protected String memoryBase = "0H";
	protected int memorySize = 0;
	protected int memorySpace = 0;
	protected int slot = 0;

	// Asynchronous transfer state.
	protected int oldTransferStatus;
	protected boolean readingFromHardware = false;
	private int readId;
	private int writeId;
	private int valuesToOutput;
	private double writeStopTime;

	/****** Property Accessor Methods ***********/

	public final void setEOIMode(boolean eoiMode) throws IniException {
		if (status == OPEN)
			setHardwareEOIMode(eoiMode);
		this.eoiMode = eoiMode;
	}

	public final boolean getEOIMode() {
		return eoiMode;
	}

	public final void setEOSCharCode(Object eosCharCodeObject) throws IniException {
		int code = ASCIITableConverter.convertEOSObjectToInt(eosCharCodeObject);
		if (status == OPEN)
			setHardwareEOSChar(code);
		eosCharCode = code;
		eosCharByteArray[0] = (byte) code;
		this.eosCharCodeObject = eosCharCodeObject;
	}

	public final Object getEOSCharCode() {
		return eosCharCodeObject;
	}

	public final void setEOSMode(int eosMode) throws IniException {
		if (status == OPEN)
			setHardwareEOSMode(eosMode);
		this.eosMode = eosMode;
	}

	public final int getEOSMode() {
		return eosMode;
	}

	public final void setMemoryIncrement(int memoryIncrement) throws IniException {
		if (status == OPEN)
			setHardwareMemoryIncrement(memoryIncrement);
		this.memoryIncrement = memoryIncrement;
	}

	public final int getMemoryIncrement() {
		return memoryIncrement;
	}

	public final void setChassisIndex(int chassisIndex) throws IniException {
		if (status == OPEN) displayError("ChassisIndex " + OPENOBJECT);
		this.chassisIndex = chassisIndex;
		updateNameProperties();
	}

	public final int getChassisIndex() {
		return chassisIndex;
	}

	public final void setLogicalAddress(int logicalAddress) throws IniException {
		if (status == OPEN) displayError("LogicalAddress " + OPENOBJECT);
		this.logicalAddress = logicalAddress;
		updateNameProperties();
	}

	public final int getLogicalAddress() {
		return logicalAddress;
	}

	public final String getRsrcName() {
		return rsrcName;
	}

	public final int getSlot() {
		return slot;
	}

	public final String getMemoryBase() {
		return memoryBase;
	}

	public final int getMemorySize() {
		return memorySize;
	}

	public final int getMemorySpace() {
		return memorySpace;
	}

	public final String getMappedMemoryBase() {
		return mappedMemoryBase;
	}

	public final int getMappedMemorySize() {
		return mappedMemorySize;
	}

	/**
	 * Rebuilds RsrcName, and Name while it has the generated form, from the address.
	 */
	protected abstract void updateNameProperties();

	/**
	 * Reads the properties the instrument reports once a session is open. Negative results are
	 * VISA error codes and leave the previous value in place.
	 */
	protected void getPropertyValuesUponConnecting() {
		int value = visaobj.Get(handle, SLOT);
		if (value >= 0) slot = value;
		value = visaobj.Get(handle, MEMORYSPACE);
		if (value >= 0) memorySpace = value;
		value = visaobj.Get(handle, MEMORYBASE);
		if (value >= 0) memoryBase = Integer.toHexString(value).toUpperCase() + "H";
		value = visaobj.Get(handle, MEMORYSIZE);
		if (value >= 0) memorySize = value;
	}

	/****** Hardware settings ***********/

	protected void setHardwareEOIMode(boolean eoiMode) throws IniException {
		checkStatus(visaobj.Set(handle, EOIMODE, bool2int(eoiMode)));
	}

	/**
	 * The EOS character is sent for the read modes; NONE clears it and WRITE leaves the hardware
	 * as it is, since the character is then appended by getAsciiMessage.
	 */
	protected void setHardwareEOSChar(int eosChar) throws IniException {
		switch (eosMode) {
			case NONE: checkStatus(visaobj.Set(handle, EOSCHAR, -1));
				break;
			case READ:
			case READWRITE: checkStatus(visaobj.Set(handle, EOSCHAR, eosChar));
				break;
		}
	}

	protected void setHardwareEOSMode(int mode) throws IniException {
		switch (mode) {
			case NONE:
			case WRITE: checkStatus(visaobj.Set(handle, EOSMODE, -1));
				break;
			case READ:
			case READWRITE: checkStatus(visaobj.Set(handle, EOSMODE, eosCharCode));
				break;
		}
	}

	protected void setHardwareMemoryIncrement(int increment) throws IniException {
		checkStatus(visaobj.Set(handle, MEMORYINCREMENT, increment));
	}

	protected void setHardwareTimeout(double timeout) throws IniException {
		// Seconds are sent as whole milliseconds.
		if (timeout < 0.001)
			displayError("Timeout must be greater than or equal to 1ms.");
		if (timeout > 1000)
			displayError("Timeout must be less than or equal to 1000s.");
		checkStatus(visaobj.Set(handle, TIMEOUT, (int)(timeout * 1000)));
	}

	protected double getHardwareTimeout() {
		return visaobj.Get(handle, TIMEOUT) / 1000.0;
	}

	private void checkStatus(int status) throws IniException {
		if (status < SUCCESS)
			displayError(errorText(status));
	}

	private String errorText(int error) {
		return "VISA: " + visaobj.TranslateErrorCode(handle, error);
	}

	/****** Writing ***********/

	/**
	 * Elements that are not text stand for the EOS character, which is added in the write modes.
	 */
	protected String getAsciiMessage(Object[] varargin) {
		StringBuffer message = new StringBuffer();
		for (int i = 0; i < varargin.length; i++) {
			if (varargin[i] instanceof String || varargin[i] instanceof Character)
				message.append(varargin[i].toString());
			else if (eosMode == WRITE || eosMode == READWRITE)
				message.append((char) eosCharCode);
		}
		return message.toString();
	}

	/**
	 * Returns {message sent, number of values, error message}.
	 */
	protected Object[] writeHardwareAscii(String message) throws IniException {
		if (writeTransferMode == ASYNCHRONOUS) {
			queueOutput(message.getBytes(), message.length(), MCHAR);
			return new Object[] {message, INTEGER_ZERO, ""};
		}
		int result = visaobj.Write(handle, message, message.length());
		if (result < SUCCESS)
			return new Object[] {"", INTEGER_ZERO, errorText(result)};
		return new Object[] {message, new Integer(result), ""};
	}

	/**
	 * Returns {number of values, error message}. The bytes are ordered by ByteOrder.
	 */
	protected Object[] writeHardwareBinary(Object values, int size, int precision) throws Exception {
		if (writeTransferMode == ASYNCHRONOUS) {
			queueOutput(values, size, precision);
			return new Object[] {INTEGER_ZERO, ""};
		}
		byte[] bytes = toBytes(values, precision);
		int result = visaobj.WriteBinaryByte(handle, bytes, bytes.length);
		if (result < SUCCESS)
			return new Object[] {INTEGER_ZERO, errorText(result)};
		return new Object[] {new Integer(result / DATASIZE[precision]), ""};
	}

	private void queueOutput(Object values, int size, int precision) throws IniException {
		try {
			putDataInOutputVector(values, size, precision);
		} catch (IOException e) {
			hardwareFlushOutput();
			executeErrorEvent(Calendar.getInstance(), "Error occurred while writing data to the output buffer.");
		}
	}

	private byte[] toBytes(Object values, int precision) throws IniException {
		if (byteOrder == LITTLE_ENDIAN)
			return BinarySwapBytes.breakdownToBytes(values, precision);
		return BinarySwapBytes.breakdownToBytesAndSwap(values, precision);
	}

	/****** Reading ***********/

	/**
	 * Returns {data, error message}. Data read asynchronously is returned first; otherwise up to
	 * SIZE characters (InputBufferSize when SIZE is 0) are read from the instrument.
	 */
	protected Object[] readHardwareAscii(int size) throws Exception {
		int wanted = (size == 0) ? inputBufferSize : size;
		waitForAsynchronousData(wanted);
		if (bytesAvailable > 0) {
			String data = readInBufferAscii(Math.min(bytesAvailable, wanted));
			return new Object[] {data, readError(data, size)};
		}
		Object[] result = visaobj.Read(handle, wanted);
		if (!(result[0] instanceof String))
			return new Object[] {"", errorText(((Integer) result[0]).intValue())};
		String data = (String) result[0];
		return new Object[] {data, readError(data, size)};
	}

	/**
	 * Returns {values, number of values, error message}. Buffered data is used first and only the
	 * shortfall is read from the instrument.
	 */
	protected Object[] readHardwareBinary(int precision, int count) throws Exception {
		int wanted = DATASIZE[precision] * count;
		String error = "";
		waitForAsynchronousData(wanted);
		if (bytesAvailable < wanted) {
			Object[] result = visaobj.ReadBinary(handle, wanted - bytesAvailable, 0);
			if (result.length == 1)
				error = errorText(((Integer) result[0]).intValue());
			else
				fillInBuffer((byte[]) result[0], ((Integer) result[1]).intValue());
		}
		int bytes = Math.min(bytesAvailable, wanted);
		bytes -= bytes % DATASIZE[precision];
		byte[] data = readInBuffer(bytes);
		Object values = null;
		if (bytes > 0) {
			if (byteOrder == LITTLE_ENDIAN)
				values = BinarySwapBytes.convertToLittlePrecision(data, precision, bytes);
			else
				values = BinarySwapBytes.convertToBigPrecision(data, precision, bytes);
		}
		int valuesRead = bytes / DATASIZE[precision];
		if (error.equals("") && valuesRead < count)
			error = (eosMode == READ || eosMode == READWRITE)
				? "The EOI line was asserted or the EOSCharCode was detected before SIZE values were available."
				: "The EOI line was asserted before SIZE values were available.";
		return new Object[] {values, new Integer(valuesRead), error};
	}

	/**
	 * Waits, checking every 100 ms until the timeout, while an asynchronous read is still filling
	 * the input buffer.
	 */
	private void waitForAsynchronousData(int wanted) throws InterruptedException {
		double stopTime = System.currentTimeMillis() + 1000.0 * timeout;
		while (readAsyncCount > 0 && bytesAvailable < wanted && System.currentTimeMillis() < stopTime)
			Thread.sleep(100);
	}

	private String readError(String data, int size) {
		boolean eosRead = (eosMode == READ || eosMode == READWRITE);
		if (size == 0) {
			if (data.length() == inputBufferSize)
				return eosRead
					? "The input buffer was filled before the EOI line was asserted or the EOSCharCode was detected."
					: "The input buffer was filled before the EOI line was asserted.";
			return "";
		}
		if (data.length() == size)
			return "";
		if (eosRead && data.endsWith(String.valueOf((char) eosCharCode)))
			return "The EOSCharCode was detected before SIZE values were available.";
		return "The EOI line was asserted before SIZE values were available.";
	}

	/**
	 * One trailing EOS character is removed in the read modes.
	 */
	protected String removeTerminator(String data) {
		if ((eosMode == READ || eosMode == READWRITE) && data.endsWith(String.valueOf((char) eosCharCode)))
			return data.substring(0, data.length() - 1);
		return data;
	}

	/****** Transfer state ***********/

	protected void verifyWriteOperation() throws IniException {
		if (writeTransferMode == ASYNCHRONOUS && !visaobj.VerifyAsyncVISAWrite())
			displayError(asyncNotSupported());
		verifyIdle();
	}

	protected void verifyReadOperation() throws IniException {
		if (!visaobj.VerifyAsyncVISARead())
			displayError(asyncNotSupported());
		verifyIdle();
		transferStatus = READ;
	}

	private String asyncNotSupported() {
		return "Asynchronous operation is not supported for " + info[2] + " " + displayName + " objects" +
			(platform == UNIX ? " on the UNIX platform." : ".");
	}

	private void verifyIdle() throws IniException {
		if (transferStatus == WRITE)
			displayError("An asynchronous write is already in progress.");
		else if (transferStatus == READ)
			displayError("An asynchronous read is already in progress.");
	}

	protected void updateWriteTransferStatus(boolean enter) {
		transferStatus = enter ? WRITE : IDLE;
	}

	/**
	 * Stops the current asynchronous transfer. The status is kept in oldTransferStatus so that a
	 * late completion action still reaches the right handler in poll.
	 */
	protected void hardwareStopAsync() throws IniException {
		oldTransferStatus = transferStatus;
		flushOutputData();
		switch (oldTransferStatus) {
			case READ: visaobj.StopAsync(handle, readId);
				break;
			case WRITE: visaobj.StopAsync(handle, writeId);
				break;
		}
		transferStatus = IDLE;
	}

	/**
	 * The adaptor keeps no input of its own; the input buffer is emptied by flushinput.
	 */
	protected void hardwareFlushInput() {
	}

	protected void hardwareFlushOutput() throws IniException {
		oldTransferStatus = transferStatus;
		flushOutputData();
		if (oldTransferStatus == WRITE)
			visaobj.StopAsync(handle, writeId);
		transferStatus = IDLE;
	}

	private void flushOutputData() {
		try {
			flushOutputVector();
		} catch (Exception e) {
		}
		bytesToOutput = 0;
		transferStatus = IDLE;
	}

	/****** Polling ***********/

	/**
	 * Starts an asynchronous read; in byte mode only up to the next BytesAvailableFcnCount
	 * multiple.
	 */
	protected void pollingRead() {
		transferStatus = READ;
		readingFromHardware = true;
		int count = readAsyncCount;
		if (bytesAvailableFcnMode == BYTE)
			count = bytesAvailableFcnCount - (bytesAvailable % bytesAvailableFcnCount);
		if (count > readAsyncCount)
			count = readAsyncCount;
		int result = visaobj.ReadBinaryByteAsync(handle, count);
		if (result < SUCCESS) {
			transferStatus = IDLE;
			readAsyncCount = 0;
			readingFromHardware = false;
			readAsyncStopTime = 0;
			executeErrorEvent(Calendar.getInstance(), errorText(result));
		} else {
			readId = result;
		}
	}

	/**
	 * Starts an asynchronous write of the queued output.
	 */
	protected void pollingWrite() {
		try {
			getDoubleFromOutputVector();
			int precision = getIntFromOutputVector();
			Object values = getObjectFromOutputVector();
			byte[] bytes = toBytes(values, precision);
			int result = visaobj.WriteBinaryByteAsync(handle, bytes, bytes.length);
			if (result < SUCCESS) {
				transferStatus = IDLE;
				bytesToOutput = 0;
				executeErrorEvent(Calendar.getInstance(), errorText(result));
			} else {
				writeId = result;
				writeStopTime = System.currentTimeMillis() + timeout * 1000.0;
				valuesToOutput = bytes.length / DATASIZE[precision];
			}
		} catch (Exception e) {
			flushOutputData();
			executeErrorEvent(Calendar.getInstance(), "VISA: Error while writing data.");
		}
	}

	/**
	 * The asynchronous read completed with count bytes.
	 */
	protected void pollReadActionSuccess(int count) {
		takeAsynchronousData(count);
		transferStatus = IDLE;
		readAsyncCount = 0;
		readAsyncStopTime = 0;
	}

	/**
	 * count bytes of a longer asynchronous read arrived; the read goes on while bytes are owed.
	 */
	protected void pollReadActionSize(int count) {
		takeAsynchronousData(count);
		if (readAsyncCount == 0) {
			transferStatus = IDLE;
			readAsyncStopTime = 0;
		}
	}

	private void takeAsynchronousData(int count) {
		try {
			hardwareStopAsync();
		} catch (Exception e) {
		}
		byte[] data = visaobj.GetAsyncReadData(handle, count);
		fillInBuffer(data, eosCharByteArray, data.length);
		readingFromHardware = false;
	}

	/**
	 * The asynchronous write completed: the values count as sent and OutputEmpty is raised.
	 */
	protected void pollWriteAction() {
		try {
			hardwareStopAsync();
		} catch (Exception e) {
		}
		bytesToOutput = 0;
		valuesSent += valuesToOutput;
		if (!outputEmptyFcn.equals(ACTION)) {
			eventTime = Calendar.getInstance();
			executeEvent(OUTPUT_EMPTY_FCN, "OutputEmpty", eventTime, new IniEvent("OutputEmpty", constructClockVector(eventTime)));
		}
		transferStatus = IDLE;
	}

	protected void checkForAsynchronousTimeouts() {
		if (transferStatus == READ && System.currentTimeMillis() > readAsyncStopTime) {
			try {
				hardwareStopAsync();
			} catch (Exception e) {
			}
			readAsyncCount = 0;
			readingFromHardware = false;
			transferStatus = IDLE;
			executeErrorEvent(Calendar.getInstance(), "The asynchronous read operation timed out.");
		}
		if (transferStatus == WRITE && System.currentTimeMillis() > writeStopTime) {
			try {
				hardwareStopAsync();
			} catch (Exception e) {
			}
			bytesToOutput = 0;
			transferStatus = IDLE;
			executeErrorEvent(Calendar.getInstance(), "The asynchronous write operation timed out.");
		}
	}
}
