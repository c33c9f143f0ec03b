/*
 * Connects an instrument object to a GPIB adaptor library through the abstract adaptor methods at
 * the end (Create, Write, Read, Lines, SPoll and so on), which concrete subclasses implement. The
 * constructor installs the shared property table, the subclass then calls configureProps, and
 * openHardware obtains the integer handle that every later adaptor call passes back. addToPoller
 * registers the object with Poller and the timer, and poll then starts background reads and writes
 * and dispatches queued action events. The fields transferStatus (0 idle, 1 read, 2 write) and
 * oldTransferStatus are shared between the poll path and the stop and flush paths. Every adaptor
 * result below SUCCESS is turned into a "GPIB: " message through TranslateErrorCode.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;
import com.mathworks.util.Timer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

/**
 *  GPIB dll transport.
 */
abstract class GpibDll extends Gpib implements ActionListener, AutoConvertStringToMatlabChar {
	/*---------- GPIB line states and assignments start ----------*/
	// GPIB line states.
	private static final int LOW = 0;
	private static final int HIGH = 1;

	// GPIB line assignments.
	private static final int DAV = 1;
	/**
	 * These values are passed as the line argument of Lines. getHandshakeStatus reads DAV, NDAC
	 * and NRFD, and getBusManagementStatus reads IFC, REN, SRQ, ATN and EOI.
	 */
	private static final int NDAC = 2;
	private static final int NRFD = 3;
	private static final int IFC = 3;
	private static final int REN = 4;
	private static final int SRQ = 5;
	private static final int ATN = 6;
	private static final int EOI = 7;
	/*---------- GPIB line states and assignments end ----------*/

    /*---------- Option assignments start ----------*/
	private static final int EOIMODE = 1;
	/**
	 * Option codes are passed as the option argument of Set, SetDouble and GetDouble. Each
	 * setHardware* method below pairs one of them with the matching property value.
	 */
	private static final int EOSMODE = 2;
	private static final int EOSCHAR = 3;
	private static final int COMPAREBITS = 4;
	private static final int TIMEOUT = 5;
	/*---------- Option assignments end ----------*/
	
	private static final int SUCCESS = 1;
	
	// GPIB Adaptors.
	private static final String[] gpibAdaptors = {"mwagilentgpib",
												  "mwcbigpib",
												  "mwcecgpib",
												  "mwiotechgpib",
												  "mwkeithleygpib",
												  "mwnigpib"};
	
	/**
	 * Kept index-aligned with gpibAdaptors: findValidAdaptors loads the library at index i and
	 * reports the name at the same index i. Reordering one array without the other would report
	 * the wrong adaptor.
	 */
	private static final String[] gpibName = {"agilent",
											  "cbi",
											  "cec",
											  "iotech",
											  "keithley",
											  "ni"};

	/**
	 * The order matches the slots of info. Slot 0 is the adaptor library name and slot 2 the
	 * adaptor name, both from configureProps. Slot 1 is the jar version, and slots 3 and 4 come
	 * from HwInfo(3) and HwInfo(4). ObjectHardwareInfo(String[]) turns a field name into an index
	 * in this array and reads info at that index.
	 */
	protected static final String[] HWINFO_FIELDS = {"adaptordllname",
													 "adaptordllversion",
													 "adaptorname",
													 "vendordllname",
													 "vendordriverdescription"};
	
	// Common error message(s).
	protected static final String POWERON = new StringBuffer(
		"Timeout occurred during FOPEN. Make sure the instrument is powered on,").append(Instrument.LINESEP
		).append("connected to the bus and at the primary ").append("address specified.").toString();
	
	/**
	 * openHardware shows INUSE when isInUse reports the configuration taken, before Create is
	 * attempted. It shows POWERON in place of a failed Create's adaptor message whenever that
	 * message contains "timeout".
	 */
	protected static final String INUSE = new StringBuffer(
		"The specified configuration is not available. ").append(Instrument.LINESEP
		).append("Use INSTRFIND ").append("to determine if other instrument objects ").append("are connected"
		).append(Instrument.LINESEP).append("to the requested ").append("instrument.").toString();

	/**
	 * One struct is created per object and refreshed in place, so callers that hold it see later
	 * updates.
	 */
	private BusManagementStatusStruct busManagementStatus = new BusManagementStatusStruct();
	private HandshakeStatusStruct handshakeStatus = new HandshakeStatusStruct();
	/**
	 * Has five slots, laid out as in HWINFO_FIELDS.
	 */
	private Object[] info = new Object[5];
	/**
	 * Set by configureProps. addToPoller and closeHardware register and unregister with Poller
	 * only when it is true.
	 */
	private boolean objectPolls = false;
	/**
	 * Holds transferStatus as it was just before a stop or flush zeroed it. poll uses it to decide
	 * how to handle a type-1 action that arrives after the transfer is already idle.
	 */
	private int oldTransferStatus = 0;

	/**
	 *  Read-only property.
	 */
	public final void setBusManagementStatus(final BusManagementStatusStruct newValue) throws IniException {
		// Any value is rejected with a read-only error. The struct can only change through the
		// getter.
		displayError(createReadOnlyPropertyError("BusManagementStatus"));
	}

	/**
	 *  Gets the gpib bus management line status.
	 */
	public final BusManagementStatusStruct getBusManagementStatus() {
		// The bus lines are queried only when status is 1. Otherwise the struct is returned with
		// whatever values it last held.
		if (status == 1) {
			// Interface clear
			busManagementStatus.setInterfaceClear(int2OnOff(
				Lines(handle, boardIndex, IFC)));

			// Remote enable
			busManagementStatus.setRemoteEnable(int2OnOff(
				Lines(handle, boardIndex, REN)));

			// Service request
			busManagementStatus.setServiceRequest(int2OnOff(
				Lines(handle, boardIndex, SRQ)));

			// Attention
			busManagementStatus.setAttention(int2OnOff(
				Lines(handle, boardIndex, ATN)));

			// EOI Line
			busManagementStatus.setEndOrIdentify(int2OnOff(
				Lines(handle, boardIndex, EOI)));
		}
		// The same instance is returned every time, so a later call overwrites what an earlier
		// caller received.
		return busManagementStatus;
	}

    /**
     *  Read-only property.
     */
    public final void setHandshakeStatus(final HandshakeStatusStruct newValue) throws IniException {
        // Any value is rejected with a read-only error.
        displayError(createReadOnlyPropertyError("HandshakeStatus"));
    }

    /**
     *  Gets the gpib handshake line status.
     */
    public final HandshakeStatusStruct getHandshakeStatus() {
		// Same rule as the bus status: the three handshake lines are read through Lines only when
		// status is 1.
		if (status == 1) {
			// Data valid 
			handshakeStatus.setDataValid(int2OnOff(
				Lines(handle, boardIndex, DAV)));

			// Not data accepted
			handshakeStatus.setNotDataAccepted(int2OnOff(
				Lines(handle, boardIndex, NDAC)));

			// Not ready for data
			handshakeStatus.setNotReadyForData(int2OnOff(
				Lines(handle, boardIndex, NRFD)));
        }
        // Returns the shared field, not a copy.
        return handshakeStatus;
    }

	/**
	 *  Returns the GPIB adaptor names.
	 */
	protected static String[] getGPIBAdaptors() { 
		// Returns the short adaptor names, not the library base names that findValidAdaptors
		// loads.
		return gpibName;
	}
	
	/**
	 *  Convenience method for naming the object.
	 */
	protected void nameStandardFormat() {
        // Records whether the current name still follows the generated pattern. For board 0 and
        // primary 5 that is "GPIB0-5", and with secondary 96 it is "GPIB0-5-96".
        // updateNameProperties reads the flag and only renames objects whose name matches.
        if (name.equals(new StringBuffer("GPIB").append(boardIndex).append("-"
            ).append(primaryAddress).toString())) {
			nameStandardFormat = true;
		}
		else if (name.equals(new StringBuffer("GPIB").append(boardIndex).append("-"
            ).append(primaryAddress).append("-").append(secondaryAddress).toString())) {
			nameStandardFormat = true;
		}
		else {
			nameStandardFormat = false;
		}
	}
	
	/**
	 *  Updates the name related properties value to its new values.
	 */
	protected final void updateNameProperties() {
		// Update name if were using the classic naming scheme.
		if (nameStandardFormat) {
			// A secondary address of 0 gives the two-part form. For board 1 and primary 4 the name
			// becomes "GPIB1-4". Any other secondary value, such as 100, gives "GPIB1-4-100".
			if (secondaryAddress == 0) {
				name = new StringBuffer("GPIB").append(boardIndex).append("-"
					).append(primaryAddress).toString();
			}
			else {
				name = new StringBuffer("GPIB").append(boardIndex).append("-"
					).append(primaryAddress).append("-").append(secondaryAddress).toString();
			}
		}
	}
	
	/**
	 *  Set the hardware value for the CompareBits property.
	 */
	protected final void setHardwareCompareBits(final int bits) throws IniException {
		// The adaptor reports success as SUCCESS (1), so any smaller result is an error code that
		// is translated and displayed. The same pattern is used in every setter below.
		int result = Set(handle, COMPAREBITS, bits);
		if (result < SUCCESS) {
			displayError(new StringBuffer("GPIB: ").append(TranslateErrorCode(handle, result)).toString());
		}
	}
	
	/**
	 *  Set the hardware value for the EOIMode property.
	 */
	protected final void setHardwareEOIMode(final boolean eoiMode) throws IniException {
		// The boolean goes through bool2int because the adaptor option takes an int setting.
		int result = Set(handle, EOIMODE, bool2int(eoiMode));
		if (result < SUCCESS) {
			displayError(new StringBuffer("GPIB: ").append(TranslateErrorCode(handle, result)).toString());
		}
	}
	
	/**
	 *  Set the hardware value for the EOSChar property.
	 */
	protected final void setHardwareEOSChar(final int eosChar) throws IniException {
		int result = Set(handle, EOSCHAR, eosChar);
		if (result < SUCCESS) {
			displayError(new StringBuffer("GPIB: ").append(TranslateErrorCode(handle, result)).toString());
		}
	}
	
	/**
	 *  Set the hardware value for the EOSMode property.
	 */
	protected final void setHardwareEOSMode(final int eosMode) throws IniException {
		int result = Set(handle, EOSMODE, eosMode);
		if (result < SUCCESS) {
			displayError(new StringBuffer("GPIB: ").append(TranslateErrorCode(handle, result)).toString());
		}
	}
	
	/**
	 *  Returns the valid secondary address value.
	 */
	protected final int[] getValidSecondaryAddress() {
	    // These two values bound the nonzero entries of SadVals, 96 through 126.
	    return new int[] {96, 126};
	}
		
	/**
	 *  Sets the hardware timeout.
	 */
	protected void setHardwareTimeout(final double newTimeout) throws IniException {
		// The timeout is passed as a double, unconverted. Elsewhere in this class the timeout is
		// treated as seconds, for example when it is multiplied by 1000 to form millisecond
		// deadlines.
		int result = SetDouble(handle, TIMEOUT, newTimeout);
		if (result < SUCCESS) {
			displayError(new StringBuffer("GPIB: ").append(TranslateErrorCode(handle, result)).toString());
		}
	}

	/**
	 *  Gets the hardware timeout.
	 */
	protected double getHardwareTimeout() {
		// Reads the value back from the adaptor rather than from the cached timeout field.
		return GetDouble(handle, TIMEOUT);
	}

	/**
	 *  Creates a new instance of Gpib.
	 */
	public GpibDll() throws IniException {
		// Toolbox installation check.
		if (!IS_TOOLBOX_INSTALLED) {
			// Without the toolbox, construction reports the function as undefined through
			// displayError.
			displayError("Undefined function or variable 'gpib'.");
		}
		// Every instance starts with the class-wide objectIniProps table.
		// updateObjectSpecificProperties later adjusts individual default values by index.
		objectProps = objectIniProps;
	}
	
	/**
	 *  Called by subclass constructor after the parent constructor completes.
	 */
	public void configureProps(final String adaptorDllName,
							   final String adaptorName,
							   final int boardIndex,
							   final int pAddress,
							   final boolean objectPolls) {
		// Set the BoardIndex and PrimaryAddress properties.
		this.boardIndex = boardIndex;
		// Board and primary address are stored before updateNameProperties runs, so a
		// standard-format name is rebuilt from the new values.
		primaryAddress = pAddress;
		
		// Name updated due to change in board and primary address.
		updateNameProperties();
		
		// Matches the default of the Type entry in objectIniProps.
		this.type = "gpib";
		this.objectPolls = objectPolls;
		
		// displayName is set to "GPIB".
		this.displayName = "GPIB";
		
		// Set the object's hardware and jar version information.
		info[0] = adaptorDllName;
		// Slot 2 is the adaptor name that display prints in its header line.
		info[2] = adaptorName;
		// Slot 1 is filled from jarVersion, which makes the adaptor library version slot match
		// HWINFO_FIELDS order.
		info[1] = jarVersion();
	}

	/**
	 *  Used with the timer object to know when a callback should be executed.
	 */
	public void actionPerformed(ActionEvent e) { 
		// The tick time is captured first, so the event and its clock vector both carry the same
		// moment.
		eventTime = Calendar.getInstance();
		// The timer callback runs only when timerFcn differs from ACTION. It is dispatched as
		// event code 6, with a clock vector built from the tick time.
		if (timerFcn != ACTION) {
			executeEvent(6, "Timer", eventTime, new IniEvent("Timer", 
				constructClockVector(eventTime)));
		}
	}

	/**
	 *  Creates a timer.
	 */
	protected void createTimer() {
		// TimerPeriod is in seconds and the timer takes milliseconds, so 0.5 becomes 500 and 1.0
		// becomes 1000. The fractional part of a millisecond is cut off by the int cast.
		timer = new Timer((int)(1000.0 * timerPeriod), this, 1, 5, "GpibDllTimer");
		timer.start();
		// This flag lets addToPoller reuse the timer instead of creating a second one, and lets
		// closeHardware know that a timer exists to hold.
		wasTimerStarted = true;
	}
	
	/**
	 *  hardware implementation of open operation.
	 */
	protected void openHardware() throws IniException {
		// The in-use check runs before Create, so a conflicting configuration is reported without
		// opening a second handle.
		if (isInUse()) {
			displayError(INUSE);
		}
		// On success Create returns a handle of at least SUCCESS. Otherwise the returned value is
		// an error code, which is why it is passed to TranslateErrorCode as both the handle and
		// the error.
		handle = Create(boardIndex, primaryAddress, secondaryAddress, timeout, eoiMode, false);
		if (handle < SUCCESS) {
			String message = TranslateErrorCode(handle, handle);
			// Check to see if it is timeout message received by the adaptor so POWERON can be replaced. 
			if (message.indexOf("timeout") != -1) {
				// The match is case-sensitive, so only a lowercase "timeout" in the adaptor
				// message triggers the power-on hint.
				message = POWERON;
			}
			displayError(new StringBuffer("GPIB: ").append(message).toString());
		}
	}

	/**
	 *  Adds the GPIB instrument to Poller's list of objects.
	 */
	protected void addToPoller() {
		// Objects configured without polling never reach Poller, so poll is not driven for them
		// from there.
		if (objectPolls) {
			Poller.addInstrument(this);
		}
		// The timer is only involved when timerFcn differs from ACTION.
		if (timerFcn != ACTION) {
			if (!wasTimerStarted) {
				createTimer();
			}
			else {
				// A reopened object may have a new TimerPeriod, so the existing timer's delay is
				// updated from it before reset. For example, 2.0 seconds becomes 2000.
				timer.setDelay((int)(1000.0 * timerPeriod));
				timer.reset();
			}
		}
	}

	/**
	 *  hardware implementation of close operation.
	 */
	protected void closeHardware() throws IniException {
		// Removes the GPIB instrument from Poller's list of objects. 
		if (objectPolls) {
			// Unregistering from Poller and holding the timer happen before Close releases the
			// handle.
			Poller.removeInstrument(this);
		}
		if (wasTimerStarted) {
			// The timer is held rather than discarded. A later addToPoller resets it with the
			// current period.
			timer.hold();
		}
		// The handle is closed even if the poller and timer steps above ran, and a failure is
		// reported only after them.
		int result = Close(handle);
		if (result < SUCCESS) {
			displayError(new StringBuffer("GPIB: ").append(TranslateErrorCode(handle, result)).toString());
		}
	}

	/**
	 *  hardware implementation of abort operation.
	 */
	protected void hardwareStopAsync() throws IniException {
		// Remember which asynchronous operation was in progress.
		oldTransferStatus = transferStatus;
		// Flushes the output vector.
		hardwareFlushOutputVector();
		// oldTransferStatus was saved above because hardwareFlushOutputVector also zeroes
		// transferStatus. StopAsync is sent only when status is 1, and transferStatus is forced
		// back to 0 either way.
		if (status == 1) {
			int result = StopAsync(handle);
			if (result < SUCCESS) {
				displayError(new StringBuffer("GPIB: ").append(TranslateErrorCode(handle, result)).toString());
			}
		}
		// Leaves the object idle even if StopAsync reported an error.
		transferStatus = 0;
	}

	/**
	 *  Gets the GPIB object's constructor parameters.
	 */
	public final Object[] constructorargs() {
		// The result holds three values in order: adaptor library name, board index and primary
		// address. The secondary address is not part of it.
		Object[] returnVal = new Object[3];
		returnVal[0] = (String)info[0];
		returnVal[1] = new Integer(boardIndex);
		returnVal[2] = new Integer(primaryAddress);
		return returnVal;
	}

	/**
	 *  hardware implementation of flush operation.
	 */
	protected void hardwareFlushOutput() throws IniException {
		// Saved before hardwareFlushOutputVector zeroes transferStatus. Without it, the check
		// below could never see a write (2) in progress.
		oldTransferStatus = transferStatus;
		hardwareFlushOutputVector();
		// Stop an asynchronous write that was in progress.
		if (status == 1 && oldTransferStatus == 2) {
			// Only an asynchronous write is stopped here. A read in progress (1) is left to the
			// adaptor, although transferStatus is still reset to 0 below.
			int result = StopAsync(handle);
			if (result < SUCCESS) {
				displayError(new StringBuffer("GPIB: ").append(TranslateErrorCode(handle, result)).toString());
			}
		}
		transferStatus = 0;
	}

	/**
	 *  Flushes the hardware output vector.
	 */
	protected void hardwareFlushOutputVector() {
		// Exceptions from flushOutputVector are swallowed, so the byte count and transfer state
		// below are reset even when the vector could not be flushed.
		try {
			flushOutputVector();
		}
		catch (Exception e) {
			// Ignore.
		}
		// Reset output settings.
		bytesToOutput = 0;
		transferStatus = 0;
	}

	/**
	 *  Verifies that no asynchronous operation is in progress before a write.
	 */
	protected void verifyWriteOperation() throws IniException {
		// A write is refused while either kind of asynchronous transfer is in progress: 2 means a
		// write and 1 means a read.
		if (transferStatus == 2) {
			displayError("An asynchronous write is already in progress.");
		}
		else if (transferStatus == 1) {
			displayError("An asynchronous read is already in progress.");
		}
	}
	
	/**
	 *  Verifies that no asynchronous operation is in progress and marks a read as started.
	 */
	protected void verifyReadOperation() throws IniException {
		// Rejects the read when a write (2) or read (1) is in progress, then marks a read as
		// started by setting transferStatus to 1.
		if (transferStatus == 2) {
			displayError("An asynchronous write is already in progress.");
		}
		else {
			if (transferStatus == 1) {
				displayError("An asynchronous read is already in progress.");
			}
		}
		// The read state is set here, before the caller reads, so a concurrent write check sees
		// the transfer as busy.
		transferStatus = 1;
	}
	
	/**
	 * Each call runs in this order: start a pending background read, start a queued write, handle
	 * one queued action, then check for timeouts. Any exception is swallowed, so one failed step
	 * does not stop later poll calls.
	 */
	public final void poll() {
		try {
			// Check for background data first.
			if (readAsyncCount > 0 && !readingFromHardware) {
				pollingRead();
			}
			if (dataAvailableOutputVector()) {
				pollingWrite();
			}
			// Process the next pending action.
			if (isActionAvailable()) {
				// Each queued action is a pair of values, an event code and then a size. Both must
				// be taken, in this order, or the queue falls out of step.
				int event = getNextAction();
				int eventSize = getNextAction();
				// Event 1 is resolved from the transfer state. If a write is running it becomes a
				// write action (2). During a read it stays 1 when the size equals readAsyncCount,
				// otherwise it becomes 0. For example, with readAsyncCount 100, a size of 100 goes
				// to pollingReadActionSize and a size of 40 goes to pollingReadActionSuccess. When
				// idle, oldTransferStatus decides the case.
				if (event == 1) { 
					if (transferStatus == 2) {
						event = 2;
					}
					else if (transferStatus == 1) {
						if (eventSize == readAsyncCount) {
							event = 1;
						}
						else {
							event = 0;
						}
					}
					else {
						if (oldTransferStatus == 2) {
							event = 2;
						}
						else if (oldTransferStatus == 1) {
							event = 1;
						}
						else {
							// With no current or remembered transfer, the action is dropped and
							// the method returns early, which also skips the timeout check this
							// time.
							return;
						}
					}
				}
				// Event codes other than 0, 1 and 2 fall through without any action.
				switch (event) {
				case 0:
					pollingReadActionSuccess(eventSize);
					break;
				case 1:
					pollingReadActionSize(eventSize);
					break;
				case 2:
					pollingWriteAction();
					break;
				default:
					break;
				}
			}
			// Check for asynchronous read and write operation time-out.
			checkForAsynchronousTimeouts();
		} 
		catch (Exception e) {
			// Ignore the error and keep polling.
		}
	}

	/**
	 *  Starts an asynchronous read from the hardware.
	 */
	private final void pollingRead() {
		int importCount;
		
		// transferStatus and readingFromHardware are set before the adaptor call, so the next poll
		// does not start a second read while this one is pending.
		transferStatus = 1;
		readingFromHardware = true;
		if (bytesAvailableFcnMode == 1) {
			// When bytesAvailableFcnMode is 1, the read asks for just enough bytes to reach the
			// next multiple of the count. With a count of 48 and 100 bytes available, 100 % 48 =
			// 4, so 44 bytes are requested and the total becomes 144. The request is capped at
			// readAsyncCount.
			importCount = bytesAvailableFcnCount - bytesAvailable % bytesAvailableFcnCount;
			if (importCount > readAsyncCount) {
				importCount = readAsyncCount;
			}
		}
		else {
			importCount = readAsyncCount;
		}
		// This local status shadows the status field within this method.
		int status = ReadBinaryByteAsync(this, handle, importCount);
		// A failed start clears all read-progress fields. It is reported as an error event rather
		// than through displayError because this runs from poll.
		if (status < SUCCESS) {
			// Set that an asynchronous read operation is no longer in progress.
			transferStatus = 0;
			readAsyncCount = 0;
			readingFromHardware = false;
			readAsyncStopTime = 0;
			// Create and execute the error event object.
			executeErrorEvent(Calendar.getInstance(), 
				new StringBuffer("GPIB: ").append(TranslateErrorCode(handle, status)).toString());
		}	    
	}

	/**
	 *  This method obtains data to be written from the output vector and writes
	 *  it to the device hardware.
	 */
	private final void pollingWrite() throws Exception {
		try {
			Object outputData;
	        byte[] useData;
	        
	        // The stored write time is not used.
	        getDoubleFromOutputVector();
			// Each output-vector entry is stored as a double (the write time), an int precision,
			// and then the data object. All three must be taken in that order even though the time
			// is discarded.
			int precision = getIntFromOutputVector();
			outputData = getObjectFromOutputVector();
	        // Bytes are swapped only when the platform's byte order differs from the ByteOrder
	        // property.
	        if (Instrument.platform != byteOrder) {
	            useData = BinarySwapBytes.breakdownToBytesAndSwap(outputData, precision);
	        }
			else {
    			useData = BinarySwapBytes.breakdownToBytes(outputData, precision);
			}
      		// Write to the hardware.
            int success = WriteBinaryByteAsync(this, handle, useData, useData.length);
            
			// When the asynchronous write fails to start, the write state is cleared and the error
			// is displayed. No deadline is set in that case.
			if (success < SUCCESS) {
				//Make sure asynchronous write operation flags are appropriately set.
				transferStatus = 0;
				bytesToOutput = 0;
				valuesSent += valuesToOutput;
				// Display the error message.
				displayError(new StringBuffer("GPIB: ").append(TranslateErrorCode(handle, success)).toString());
				return;
			}
			// The timeout value is in seconds.
			writeStopTime = System.currentTimeMillis() + timeout * 1000.0;
			// valuesToOutput counts elements, not bytes. For example, if DATASIZE[precision] is 4,
			// a 12-byte buffer gives 3 values.
			valuesToOutput = useData.length / DATASIZE[precision];
		} 
		catch (Exception e) {
			// Flush the output if the data could not be written.
			hardwareFlushOutput();
			// Create and execute the error event object.
			executeErrorEvent(Calendar.getInstance(), "VISA: Error while writing data.");
		}
	}
	
	/**
	 *  hardware implementation of write operation.
	 */
	protected int writeAsciiToHardware(final String outputString) { 
		// The string length is passed as the count, and the EOI flag is converted from the EOIMode
		// setting.
		return Write(handle, outputString, outputString.length(), bool2int(eoiMode));
	}

	/**
	 *  Writes the data to the hardware after swapping its byte order.
	 */
	protected int writeSwappedBytes(Object outputData, int sizet, int precision) { 
		int result;
		Object swapOutputData = null;
		
		// Swap the byte order before sending to the hardware.
		try {
		    // A swap failure returns -1, which is below SUCCESS, so callers treat it as an adaptor
		    // failure.
		    swapOutputData = BinarySwapBytes.swap(outputData, precision, sizet);
		}
		catch (Exception e) {
			return -1;
		}
		
		// Each precision code needs the matching array type from BinarySwapBytes.swap: codes 0 and
		// 5 are bytes, 1 is short, 2 is int, 3 is float and 4 is double. A mismatched array type
		// would make the cast throw.
		switch (precision) {
		case 0:
		case 5:
			// uint8, uchar
			result = WriteBinaryByte(handle, (byte[])swapOutputData, sizet, bool2int(eoiMode));
			break;
		case 1:
			// int16
			result = WriteBinaryShort(handle, (short[])swapOutputData, sizet, bool2int(eoiMode));
			break;
		case 2:
			// int32
			result = WriteBinaryInt(handle, (int[])swapOutputData, sizet, bool2int(eoiMode));
			break;
		case 3:
			// single
			result = WriteBinaryFloat(handle, (float[])swapOutputData, sizet, bool2int(eoiMode));
			break;
		case 4:
			// double
			result = WriteBinaryDouble(handle, (double[])swapOutputData, sizet, bool2int(eoiMode));
			break;
		default:
			// We should never make it here.
			return -1;
		}
		return result;
	}

	/**
	 *  Writes the data to the hardware without swapping its byte order.
	 */
	protected int writeBytes(Object outputData, int byteCount, int precision) {
		// The adaptor call is chosen from the runtime type of the data. Arrays are passed
		// directly, and boxed scalars are converted through the matching object2*Array helper.
		// Unsupported types return -1.
		int result;
		
		if (outputData instanceof byte[]) {
			// uint8, uchar
			result = WriteBinaryByte(handle, (byte[])outputData, byteCount, bool2int(eoiMode));
		}
		else if (outputData instanceof Byte) {
			// uint8, uchar
			result = WriteBinaryByte(handle, object2byteArray(outputData), byteCount, bool2int(eoiMode));
		}
		else if (outputData instanceof short[]) {
			// int16
			result = WriteBinaryShort(handle, (short[])outputData, byteCount, bool2int(eoiMode));
		}
		else if (outputData instanceof Short) {
			// int16
			result = WriteBinaryShort(handle, object2shortArray(outputData), byteCount, bool2int(eoiMode));
		}
		else if (outputData instanceof int[]) {
			// int32
			result = WriteBinaryInt(handle, (int[])outputData, byteCount, bool2int(eoiMode));
		}
		else if (outputData instanceof Integer) {
			// int32
			result = WriteBinaryInt(handle, object2intArray(outputData), byteCount, bool2int(eoiMode));
		}
		else if (outputData instanceof float[]) {
			// single
			result = WriteBinaryFloat(handle, (float[])outputData, byteCount, bool2int(eoiMode));
		}
		else if (outputData instanceof Float) {
			// single
			result = WriteBinaryFloat(handle, object2floatArray(outputData), byteCount, bool2int(eoiMode));
		}
		else if (outputData instanceof double[]) {
			// double
			result = WriteBinaryDouble(handle, (double[])outputData, byteCount, bool2int(eoiMode));
		}
		else if (outputData instanceof Double) {
			// double
			result = WriteBinaryDouble(handle, object2doubleArray(outputData), byteCount, bool2int(eoiMode));
		}
		else {
			// We should never make it here.
			return -1;
		}
		return result;
	}
	
	/**
	 *  hardware implementation of read operation.
	 */
	protected Object[] readAsciiFromHardware(int maxCount) { 
		// Returns whatever Object[] the adaptor's Read produces for up to maxCount.
		return Read(handle, maxCount);
	}

	/**
	 *  hardware implementation of read operation.
	 */
	protected Object[] readBinaryFromHardware(int numValues) { 
		// The third argument is passed as 0 in the byteEndian position.
		return ReadBinary(handle, numValues, 0);
	}

	/**
	 *  Synchronous or read asynchronous version used by polling method. 
	 */
	protected byte[] readAsynchronousDataFromHardware(int numValues) { 
		// Fetches data that an earlier ReadBinaryByteAsync has gathered for this handle.
		return GetAsyncReadData(handle, numValues);
	}
	
	/**
	 *  Translates the DLL error message.
	 */
	protected String getErrorMessageFromHardware(int errorCode) {
		// Uses the same "GPIB: " prefix as the inline error messages elsewhere in this class.
		return new StringBuffer("GPIB: ").append(TranslateErrorCode(handle, errorCode)).toString();
	}

	/**
	 *  Returns the value for successful adaptor operations.
	 */
	protected int getSuccessValue() {
		// Shared callers compare adaptor results against this value. Here it is 1, so results of 0
		// or below count as failures.
		return SUCCESS;
	}
	
	/**
	 *  Trigger the device on the GPIB bus.
	 */
	protected void hardwareGPIBTrigger() throws IniException {
		int result = Trigger(handle);
		if (result < SUCCESS) {
			displayError(getErrorMessageFromHardware(result));
		}
	}
	
	/**
	 *  Clear the device on the GPIB bus.
	 */
	protected void hardwareGPIBClear() throws IniException {
		int result = Clear(handle);
		if (result < SUCCESS) {
			displayError(getErrorMessageFromHardware(result));
		}
	}
	
	/**
	 *  Conducts a serial poll.
	 */
	public int spoll(final int asynchronous) throws IniException {
		// Mode 0 polls once and returns the adaptor status. Mode 1 keeps polling until the status
		// is 2 or Timeout seconds pass, returning 1 on expiry; with Timeout 10 the window is 10000
		// ms. Any other mode returns 1 without polling.
		int status;
		switch (asynchronous) {
		case 0:
			status = SPoll(handle);
			if (status < SUCCESS) {
				displayError(new StringBuffer("GPIB: ").append(TranslateErrorCode(handle, status)).toString());
			}
			return status;
		case 1:
			double starting = System.currentTimeMillis();
			double ending = starting + (timeout * 1000);
			double current = starting;
			while (current < ending) { 
				status = SPoll(handle);
				if (status < SUCCESS) {
					displayError(new StringBuffer("GPIB: ").append(TranslateErrorCode(handle, status)).toString());
				}
				// Only a status of exactly 2 ends the wait early. Other successful values keep the
				// loop polling until the deadline.
				if (status == 2) {
					return 2;
				}
				current = System.currentTimeMillis();
			}
			return 1;
		default:
			return 1;
		}
	}
	
	/**
	 *  Returns the hardware info of the object.
	 */
	public Object[] hardwareInfo(final String fullJNIName, final String adaptorVersion) {
		// Builds a six-element array: the given library name, the jar version, the adaptor
		// version, a sample constructor call built from adaptorVersion, and the two HwInfo
		// strings.
		Object[] hInfo = new Object[6];
		hInfo[0] = fullJNIName;
		hInfo[1] = jarVersion();
		hInfo[2] = adaptorVersion;
		hInfo[3] = new StringBuffer("gpib('").append(adaptorVersion).append("', <BID>, <PR>)").toString(); 
		hInfo[4] = HwInfo(3);
		hInfo[5] = HwInfo(4);
		return hInfo;
	}

	/**
	 *  Returns the valid GPIB adaptors.
	 */
	public static String[] findValidAdaptors(final String dio) throws IniException {
		// The method is static, so there is no object to report through displayError. It throws
		// IniException instead.
		if (!IS_TOOLBOX_INSTALLED) {
			throw new IniException("Undefined function or variable 'instrhwinfo'.");
		}
		String[] temp = new String[6];
		int i;
		int j = 0;
		String extension;
		
		// Platform 0 selects ".dll". Every other platform value selects ".so".
		if (platform == 0) {
			extension = ".dll";
		}
		else {
			extension = ".so";
		}
		
		// temp has six slots, one per entry in gpibAdaptors. j counts only the libraries that
		// loaded, so their names are packed at the front. Each successful System.load also leaves
		// that library loaded in the JVM.
		for (i = 0; i < temp.length; i++) {
			try {
				System.load(dio + FILESEP + gpibAdaptors[i] + extension);
				temp[j++] = gpibName[i];
			}
			catch (SecurityException se) {
				// Ignore.
			}
			catch (UnsatisfiedLinkError ule) {
				// Ignore.
			}
		}
		
		// The result is trimmed to the j names found. If no library loads, an empty array is
		// returned.
		String[] validAdaptors = new String[j];
		System.arraycopy(temp, 0, validAdaptors, 0, j);
		return validAdaptors;
	}
	
	/**
	 *  Returns the object's hardware information.
	 */
	public Object[] ObjectHardwareInfo() {
		// Slots 3 and 4 are refreshed from the adaptor on every call. The info array itself is
		// returned, not a copy.
		info[3] = HwInfo(3);
		info[4] = HwInfo(4);
		return info;
	}
	
	/**
	 *  Returns the object's hardware information for the specified fields.
	 */
	public Object[] ObjectHardwareInfo(String[] propArray) throws IniException {
		int index;
		Object[] returnVal = new Object[propArray.length];
		
		for (int j = 0; j < propArray.length; j++) {
			// Each requested field name is lowercased and resolved to its index in HWINFO_FIELDS.
			// findPropertyCompleteName receives the original spelling as well.
			index = findPropertyCompleteName(propArray[j].toLowerCase(), HWINFO_FIELDS, propArray[j]);
			// Used if the object was loaded and hardwareInfo method is not initialized.
			if (info[index] == null) {
				// Only slots 3 and 4 are filled by this refresh. An empty slot 0, 1 or 2 stays
				// null in the result.
				ObjectHardwareInfo();
			}
			returnVal[j] = info[index];
		}
		return returnVal;
	}

	/*---------- CONSTANTS FOR GPIB CLASS START ----------*/
	private static final Object[] comVals = {new Double(7.0), new Double(8.0)};
    /**
     * Replaces the CompareBits bounds in updateObjectSpecificProperties when getValidCompareBits
     * starts at 8.
     */
    private static final Object[] comVals8 = {new Double(8.0)};
    
	/**
	 * Holds 32 values: 0, then every value from 96 through 126. SecondaryAddress is an enum over
	 * this list.
	 */
	private static final Object[] SadVals = {new Double(0.0), new Double(96.0), 
        new Double(97.0), new Double(98.0), new Double(99.0),
        new Double(100.0), new Double(101.0), new Double(102.0),
        new Double(103.0), new Double(104.0), new Double(105.0),
        new Double(106.0), new Double(107.0), new Double(108.0),
        new Double(109.0), new Double(110.0), new Double(111.0),
        new Double(112.0), new Double(113.0), new Double(114.0),
        new Double(115.0), new Double(116.0), new Double(117.0),
        new Double(118.0), new Double(119.0), new Double(120.0),
        new Double(121.0), new Double(122.0), new Double(123.0),
        new Double(124.0), new Double(125.0), new Double(126.0)};
	
	/**
	 * These static structs are the default values of the HandshakeStatus and BusManagementStatus
	 * entries in objectIniProps. They are separate from the per-object status fields.
	 */
	private static final HandshakeStatusStruct hss = new HandshakeStatusStruct();
	private static final BusManagementStatusStruct bmss = new BusManagementStatusStruct();
    
	/*---------- CONSTANTS FOR GPIB CLASS END ----------*/

	static IniProp[] objectIniProps = {new IniProp("BoardIndex","double",
													"none","","",
													"whileopen",1,0),
									  new IniProp("BusManagementStatus","struct",
													"none","",bmss,
													"always",1,0),
									  new IniProp("ByteOrder","string",
									  				"enum",byteOVals,
									  				"littleEndian",
									  				"never",0,0),
									  new IniProp("BytesAvailable","double",  
	                                           		"none","",new Integer(0), 
	                                           		"always",0,0), 
	                                  new IniProp("BytesAvailableAction","callback",  
	                                           		"callback","","", 
	                                           		"never",0,1), 
	                                  new IniProp("BytesAvailableFcn","callback",       
	                                           		"callback","","", 
	                                           		"never",0,0), 
	                                  new IniProp("BytesAvailableActionCount", 
	                                  	"double", 
	                                    "none", 
	                                    "",
	                                    new Integer(48),  
	                                    "whileOpen",0,1), 
	                                  new IniProp("BytesAvailableFcnCount",     
	                                  	"double",
	                                    "none",
	                                    "", 
	                                    new Integer(48), 
	                                    "whileOpen",0,0), 
	                                  new IniProp("BytesAvailableActionMode", 
	                                  	"string",
	                                  	"enum", 
	                                    dModeVals,  
	                                    "eosCharCode", 
	                                    "whileOpen",0,1), 
	                                  new IniProp("BytesAvailableFcnMode",     
	                                  	"string",
	                                  	"enum", 
	                                    dModeVals, 
	                                    "eosCharCode", 
	                                    "whileOpen",0,0), 
	                                  new IniProp("BytesToOutput","double",  
	                                           		"none","",new Integer(0), 
	                                           		"always",0,0),  
	                                  new IniProp("CompareBits","double",               
	                                           		"bounded",comVals, 
	                                           		new Integer(8), 
	                                           		"never",1,0), 
	                                  new IniProp("EOIMode","string",               
	                                           		"enum",boolVals, 
	                                           		"on", 
	                                           		"never",1,0), 
	                                  new IniProp("EOSCharCode","ASCII Value",               
	                                           		"ASCII Value",AsciiVals, 
	                                           		"LF", 
	                                           		"never",1,0), 
	                                  new IniProp("EOSMode","string",               
	                                           		"enum",EOSMVals, 
	                                           		"none", 
	                                           		"never",1,0), 
	                                  new IniProp("ErrorAction","callback",  
	                                           		"callback","","", 
	                                           		"never",0,1), 
	                                  new IniProp("ErrorFcn","callback",       
	                                           		"callback","","", 
	                                           		"never",0,0), 
									  new IniProp("HandshakeStatus","struct",
													"none","",hss,
													"always",1,0), 
									  new IniProp("InputBufferSize","double", 
	                                          		"none","",new Integer(512), 
	                                          		"whileOpen",0,0), 
	                                  new IniProp("Name","string",              
	                                           		"none","","", 
	                                           		"never",0,0), 
	                                  new IniProp("OutputBufferSize","double",
	                                          		"none","",new Integer(512), 
	                                          		"whileOpen",0,0), 
	                                  new IniProp("OutputEmptyAction","callback", 
	                                           		"callback","","", 
	                                           		"never",0,1), 
	                                  new IniProp("OutputEmptyFcn","callback",      
	                                           		"callback","","", 
	                                           		"never",0,0), 
	                                  new IniProp("PrimaryAddress","double",    
	                                           		"bounded",PadVals,"", 
	                                           		"whileOpen",1,0), 
		                              new IniProp("RecordDetail","string",     
	                                           		"enum",RDetVals, 
	                                           		"compact", 
	                                           		"never",0,0), 
		                              new IniProp("RecordMode","string",    
	                                           		"enum",RModeVals, 
	                                           		"overwrite",  
	                                           		"whileRecording",0,0), 
	                                  new IniProp("RecordName","string",       
	                                           		"none","","record.txt", 
	                                           		"whileRecording",0,0), 
		                              new IniProp("RecordStatus","string",   
	                                           		"enum",boolVals,"off", 
	                                           		"always",0,0), 
	                                  new IniProp("SecondaryAddress","double",    
	                                           		"enum",SadVals, 
	                                           		new Integer(0), 
	                                           		"whileOpen",1,0), 
	                                  new IniProp("Status","string",   
	                                          		"enum",StatVals, 
	                                          		"closed", 
	                                          		"always",0,0), 
	                                  new IniProp("Tag","string",               
	                                           		"none","","", 
	                                           		"never",0,0), 
	                                  new IniProp("Timeout","double",           
	                                           		"none","",new Integer(10),  
	                                           		"never",0,0),  
	                                  new IniProp("TimerAction","callback",  
	                                           		"callback","","",  
	                                           		"never",0,1),  
	                                  new IniProp("TimerFcn","callback",       
	                                           		"callback","","",  
	                                           		"never",0,0),  
	                                  new IniProp("TimerPeriod","double",       
	                                           		"none","",new Integer(1),  
	                                           		"whileOpen",0,0),
		                              new IniProp("TransferStatus","string",    
	                                           		"enum",TranSVals,   
	                                           		"idle",
	                                           		"always",0,0), 
	                                  new IniProp("Type","string",    
	                                           		"none","",        
	                                           		"gpib", 
	                                           		"always",0,0), 
	                                  new IniProp("UserData","any",             
	                                           		"none","",new double[0],        
	                                           		"never",0,0), 
	                                  new IniProp("ValuesReceived","double",             
	                                           		"none","",new Integer(0), 
	                                           		"always",0,0), 
	                                  new IniProp("ValuesSent","double",
	                                           		"none","",new Integer(0), 
	                                           		"always",0,0)};

	/**
	 * These are positions in objectIniProps: BoardIndex is entry 0, CompareBits 11, Name 19,
	 * PrimaryAddress 23 and SecondaryAddress 28. Inserting or removing a property before any of
	 * them requires updating these numbers.
	 */
	static final int FBOARDINDEX = 0;
	static final int FCOMPARE_BITS = 11;
	static final int FNAME = 19;
	static final int FPRIMARYADDRESS = 23;
	static final int FSECONDARYADDRESS = 28;

	/**
	 * Updates the object specific property defaults.
	 */
	protected void updateObjectSpecificProperties(IniProp[] objProps) {
		// Update Name property.
		if (secondaryAddress == 0) {
			// The Name default follows the same rule as updateNameProperties. For example, board 0
			// and primary 2 give "GPIB0-2" when the secondary address is 0.
			objProps[FNAME].setDefaultValue(new StringBuffer("GPIB").append(boardIndex).append("-"
			    ).append(primaryAddress).toString());
		}
		else {
			objProps[FNAME].setDefaultValue(new StringBuffer("GPIB").append(boardIndex).append("-"
			    ).append(primaryAddress).append("-").append(secondaryAddress).toString());
		}
		// Update the values.
		objProps[FBOARDINDEX].setDefaultValue(new Integer(boardIndex));
		// The address defaults are reset from the object's current fields, so they follow board
		// and address changes.
		objProps[FPRIMARYADDRESS].setDefaultValue(new Integer(primaryAddress));
		objProps[FSECONDARYADDRESS].setDefaultValue(new Integer(secondaryAddress));
        // Restrict CompareBits when only 8 is valid.
        if (getValidCompareBits()[0] == 8) {
            // When the first valid CompareBits value is 8, the constraint list is reduced to that
            // single value.
            objProps[FCOMPARE_BITS].setConstraintValue(comVals8);
        }
	}

	/**
	 *  Returns the display text of the object.
	 */
	public String display() {
		// Invalid objects get the shared invalid display text instead of the adaptor header.
		if (!isvalid()) {
			return invalidDisplay();
		}
		else {
	    	// info[2] is the adaptor name stored by configureProps. If configureProps has not run,
	    	// it is printed as "null".
	    	return new StringBuffer(LINESEP).append("   GPIB Object Using "
	    	    ).append(info[2]).append(" Adaptor : ").append(name
	    	        ).append(LINESEP).append(LINESEP).append(gpibDisplay()).toString();
		}
	}

	/**
	 *  Returns a string of the properties that can be set on the object.
	 */
	public String setDisplay() throws Exception {
		// The braces mark the defaults from objectIniProps, for example littleEndian, eosCharCode
		// and on. This text is fixed and is not generated from the property table.
		return new StringBuffer("    ByteOrder: [ {littleEndian} | bigEndian ] ").append(LINESEP
		     ).append("    BytesAvailableFcn").append(LINESEP).append("    BytesAvailableFcnCount"
		     ).append(LINESEP).append("    BytesAvailableFcnMode: [ {eosCharCode} | byte ]"
		     ).append(LINESEP).append("    ErrorFcn").append(LINESEP).append("    InputBufferSize"
		     ).append(LINESEP).append("    Name").append(LINESEP).append("    OutputBufferSize").append(LINESEP
		     ).append("    OutputEmptyFcn").append(LINESEP).append("    RecordDetail: [ {compact} | verbose ]"
		     ).append(LINESEP).append("    RecordMode: [ {overwrite} | append | index ]"
		     ).append(LINESEP).append("    RecordName").append(LINESEP).append("    Tag"
		     ).append(LINESEP).append("    Timeout").append(LINESEP).append("    TimerFcn"
		     ).append(LINESEP).append("    TimerPeriod").append(LINESEP).append("    UserData"
		     ).append(LINESEP).append("    ").append(LINESEP).append("    GPIB specific properties:"
		     ).append(LINESEP).append("    BoardIndex").append(LINESEP).append("    CompareBits"
		     ).append(LINESEP).append("    EOIMode: [ {on} | off ]").append(LINESEP).append("    EOSCharCode"
		     ).append(LINESEP).append("    EOSMode: [ {none} | read | write | read&write ]"
		     ).append(LINESEP).append("    PrimaryAddress").append(LINESEP).append("    SecondaryAddress"
		     ).append(LINESEP).append(" ").append(LINESEP).toString();
	}
	
	/*---------- NATIVE METHODS START ----------*/
	abstract int Create (int boardIndex, int primaryAddr, int secondaryAddr, double timeout, boolean eoiMode, boolean debug);
	/**
	 * Create returns either a handle or an error code below SUCCESS. Every call after it is given
	 * that handle.
	 */
	abstract int Close(int handle);
	abstract int Clear(int handle);
	abstract int Set(int handle, int option, int setting);
	abstract int SetDouble(int handle, int option, double setting); 
	abstract double GetDouble(int handle, int option); 
	abstract int Write(int handle, String str, int strLength, int eoi);
	abstract int WriteBinaryByte(int handle, byte[] data, int dataCount, int eoi);
	abstract int WriteBinaryShort(int handle, short[] data, int dataCount, int eoi);
	abstract int WriteBinaryInt(int handle, int[] data, int dataCount, int eoi);
	abstract int WriteBinaryFloat(int handle, float[] data, int dataCount, int eoi);
	abstract int WriteBinaryDouble(int handle, double[] data, int dataCount, int eoi);
	abstract int WriteBinaryChar(int handle, char[] data, int dataCount, int eoi);
	abstract Object[] Read(int handle, int count);
	abstract Object[] ReadBinary(int handle, int numElem, int byteEndian);
	abstract int WriteBinaryByteAsync(final Instrument instrument, int handle, byte[] data, int dataCount);
	abstract int ReadBinaryByteAsync(final Instrument instrument, int handle, int dataCount);
	abstract byte[] GetAsyncReadData(final int handle, final int numElem);
	abstract int StopAsync(int handle);
	abstract int Trigger(int handle);
	/**
	 * The result is passed through int2OnOff by the two status getters.
	 */
	abstract int Lines(int handle, int boardIndex, int line);
	/**
	 * Only positions 3 and 4 are requested in this class. They fill the last two slots of info and
	 * hardwareInfo.
	 */
	abstract String HwInfo (int position);
	abstract int[] FindBoards();
	abstract int SPoll(final int handle);
	/**
	 * Turns an adaptor result code into text. The callers above prefix that text with "GPIB: ".
	 */
	abstract String TranslateErrorCode(int handle, int error);
	/*---------- NATIVE METHODS END ----------*/
}
