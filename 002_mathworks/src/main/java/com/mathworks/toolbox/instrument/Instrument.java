/*
 * Provides the shared base for instrument connections driven from MATLAB: validated property
 * storage, open and close, ASCII and binary reads and writes, a circular input buffer, callback
 * dispatch and a text log of traffic. Public operations such as fopen, fprintf, fwrite, fscanf and
 * fread check validity and state, then call abstract hardware hooks that a subclass implements,
 * and update the value counters and the record file. Incoming bytes enter through fillInBuffer
 * into the ring buffer, where BytesAvailable events can be raised and handed to MATLAB as
 * ActionQueue objects. Every object joins the static allInstrumentObjects list when constructed,
 * and isvalid, dispose and the delete methods read or edit that list. Errors go through
 * displayError, which always throws IniException, so code after a failed check never runs.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.util.Timer;

import java.io.File;
import java.util.Vector;

/**
 * Instrument is the high-level Instrument object class providing general properties and Instrument Object Library infrastructure.
 *
 */
public abstract class Instrument implements com.mathworks.jmi.MatlabListener, com.mathworks.jmi.AutoConvertStringToMatlabChar 
{

/**
 * Constants .
 */
protected static final int LITTLE_ENDIAN = 0;
protected static final int BIG_ENDIAN = 1;

protected static final int PC = 0;
protected static final int UNIX = 1;

protected static final int TERMINATOR = 0;
protected static final int BYTE = 1;

protected static final int CLOSED = 0;
protected static final int OPEN = 1;
	
protected static final int OVERWRITE = 0;
protected static final int APPEND = 1;
protected static final int INDEX = 2;
	
protected static final int SYNCHRONOUS = 0;
protected static final int ASYNCHRONOUS = 1;
	
protected static final int IDLE = 0;
protected static final int READ = 1;
protected static final int WRITE = 2;
protected static final int READWRITE = 3;

protected static final int MINT8 = 0;
protected static final int MINT16 = 1;
protected static final int MINT32 = 2;
protected static final int MSINGLE = 3;
protected static final int MDOUBLE = 4;
protected static final int MCHAR = 5;

protected static final int UNSIGNED = 0;
protected static final int SIGNED = 1;

protected static final int VISIBLE = 0;
protected static final int GRANDFATHERED = 1;
protected static final int HIDDEN = 2;


protected static final int READACTION_SUCCESS = 0;
protected static final int READACTION_SIZE = 1;
protected static final int WRITEACTION = 2;
protected static final int INTERRUPTACTION = 3;
protected static final int TRIGGERACTION = 10;
	
/**
 * Byte width of one value for each precision code, indexed by MINT8 through MCHAR. For example, 10
 * values at MINT16 take DATASIZE[1] * 10 = 20 bytes, and this product is what the buffer-size
 * checks compare against.
 */
protected static final int[] DATASIZE = new int[]{1, 2, 4, 4, 8, 1};
protected static final Integer INTEGER_ZERO = new Integer(0);

protected static final int COMPACT = 0;
protected static final int VERBOSE = 1;	

protected static final char CARRIAGE = 13;
protected static final char LINEFEED = 10;

/**
 * Not final because the platform block below replaces it with a single carriage return or line
 * feed, overriding the system property.
 */
protected static String LINESEP = System.getProperty("line.separator");
protected static final String FILESEP = File.separator;
/**
 * Padding source; callers take substrings of up to 12 characters from it to align record-file
 * columns.
 */
protected static final String BLANKS = "                                         ";
/**
 * Padding source for dec2hex and parseFileName; a pad longer than its 20 characters would throw.
 */
protected static final String ZEROS = "00000000000000000000";

/**
 * Indexed by platform, so PC (0) prints "little" and UNIX (1) prints "big" in the record-file
 * header.
 */
private static final String[] BYTE_ORDER_STR = new String [] {"little", "big"};
protected static final String[] STATUS_ENUM = new String [] {"closed", "open"};
protected static final String[] TRANSFER_MODE_ENUM = new String [] {"synchronous", "asynchronous"};
protected static final String[] RECORD_STATUS_ENUM = new String [] {"off", "on"};
protected static final String[] TRANSFER_STATUS_ENUM = new String [] {"idle", "read", "write", "read&write"};
/**
 * Indexed directly by Calendar.MONTH, which counts from 0, so January maps to "Jan".
 */
private static final String[] MONTHS = new String[] {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
/**
 * Indexed by binarySign: UNSIGNED (0) gives the "u" prefix and SIGNED (1) gives none, so int16
 * data is logged as "uint16" or "int16".
 */
private static final String[] PRE_DATATYPE_STR = new String[] {"u",""}; 
	
/**
 * Shared sentinel that marks a callback property as empty. It is compared by identity and is never
 * disposed, so every dispose guard in this class checks against it first.
 */
protected static final MLArrayRef ACTION = new MLArrayRef(4); // Callback [Undocumented enum] 
/**
 * Sentinel for an unset UserData, compared by identity and never disposed.
 */
protected static final MLArrayRef USERDATA = new MLArrayRef(6); // Userdata [Undocumented enum] 

protected static final int EVAL = 0;
protected static final int FEVAL = 1;

protected static final int BREAK_INTERRUPT_FCN = 0;
protected static final int BYTES_AVAILABLE_FCN = 1;
protected static final int ERROR_FCN = 2;
protected static final int INTERRUPT_FCN = 3;
protected static final int OUTPUT_EMPTY_FCN = 4;
protected static final int PINSTATUS_FCN = 5;
protected static final int TIMER_FCN = 6;
protected static final int TRIGGER_FCN = 7;
protected static final int BYTES_AVAILABLE_FCN_COUNT = 8;
protected static final int BYTES_AVAILABLE_FCN_MODE = 9;
	
/**
 * Ordered so each name's index equals its *_FCN constant (BreakInterruptFcn at 0 through
 * BytesAvailableFcnMode at 9); displayGrandfatheredWarning(String) relies on this to find the
 * warningIssued slot.
 */
protected static final String[] NEW_NAMES_FOR_GRANDFATHERED_PROPS = new String[]
{
    "BreakInterruptFcn",
    "BytesAvailableFcn",
    "ErrorFcn",
    "InterruptFcn",
    "OutputEmptyFcn",
    "PinStatusFcn",
    "TimerFcn",
    "TriggerFcn",
    "BytesAvailableFcnCount",
    "BytesAvailableFcnMode"
};
/**
 * Static Variables.
 */
static protected Vector allInstrumentObjects = new Vector();
/**
 * Gates query and propinfo, which throw an undefined-function error when it is false.
 */
static protected boolean IS_TOOLBOX_INSTALLED;
static {
	// Asks MATLAB through Matlab.mtSend with the toolbox name and keeps the first element of the
	// returned boolean array; any exception leaves the flag false.
	try {
		IS_TOOLBOX_INSTALLED = ((boolean[])Matlab.mtSend(6, new String[]{"Instr_Control_Toolbox"}))[0];
	} catch (Exception e) {
		IS_TOOLBOX_INSTALLED = false;
	}
}
/**
 * PC or UNIX, chosen once at class load from the os.name prefix; it also picks the byte-order word
 * written to record files.
 */
static protected int platform;
static {
	// Static initializers run in textual order, so this block sets LINESEP before ACTIONERROR and
	// NOASYNCOP further down concatenate it into their text.
	if (System.getProperty("os.name").startsWith("Windows")) {
		platform = PC;
		LINESEP = new Character(CARRIAGE).toString();
	} else {
		if (System.getProperty("os.name").startsWith("Solaris"))
			Instrument.isSolaris = 1;
		platform = UNIX;
		LINESEP = new Character(LINEFEED).toString();
	}
}
/**
 * Declared after the block that assigns it; with no initializer of its own it keeps the 1 set
 * there for Solaris and otherwise stays 0.
 */
protected static int isSolaris;
/**
 * Shared by all instruments so that two objects cannot record to the same file name at once; a
 * name is added in turnOnRecordStatus and removed in turnOffRecordStatus.
 */
protected static Vector openRecordFileNames = new Vector(5); 

/**
 * One-element scratch arrays reused by the object2*Array helpers, so each returned array is
 * overwritten by the next call on any instrument.
 */
private static byte[] singleByteMessage = new byte[1];
private static short[] singleShortMessage = new short[1];
private static int[] singleIntegerMessage = new int[1];
private static float[] singleFloatMessage = new float[1];
private static double[] singleDoubleMessage = new double[1];
private static char[] singleCharacterMessage = new char[1];

/**
 * Built at class load with the platform LINESEP; callers prepend the property name, for example
 * "ErrorFcn must be set to ...".
 */
protected static final String ACTIONERROR = " must be set to a string, function handle or a 1-by-N cell array." + LINESEP +
	"The first element of the 1-by-N cell array must be the callback function name or a function handle.";
protected static final String MUSTCONNECT = "OBJ must be connected to the hardware with FOPEN.";
protected static final String INVALIDOBJ = "Instrument object OBJ is an invalid object.";
protected static final String OPENOBJECT = "cannot be set while OBJ is open.";
protected static final String NOTOOLBOX = "Undefined function or variable ";
protected static final String NOASYNCOP = "cannot be modified while an asynchronous operation is in progress." + LINESEP +
	"Use STOPASYNC to stop the asynchronous operation.";

protected static final String[] boolVals = new String[] {"on", "off"};
protected static final String[] byteOVals = new String[] {"littleEndian", "bigEndian"};
protected static final String[] RDetVals = new String[] {"compact", "verbose"};
protected static final String[] RModeVals = new String[] {"overwrite", "append", "index"};
protected static final String[] StatVals = new String[] {"open", "closed"};

/**
 * Instrument public properties
 */
protected int byteOrder = LITTLE_ENDIAN;
/**
 * Stores the code unchecked; LITTLE_ENDIAN and BIG_ENDIAN are the values defined above.
 */
public final void setByteOrder(int val) {
	byteOrder = val;
}
public final int getByteOrder() {
	return byteOrder;
}

protected int bytesAvailable;
/**
 * Read-only property: this setter always throws, as do the setters for BytesToOutput,
 * RecordStatus, Status, TransferStatus and Type.
 */
public final void setBytesAvailable(int val) throws IniException {
	displayError(createReadOnlyPropertyError("BytesAvailable"));
}
public final int getBytesAvailable() {
	return bytesAvailable;
}

protected MLArrayRef bytesAvailableAction = ACTION;
/**
 * Setting the old Action name warns once, validates the value, and then keeps the paired
 * BytesAvailableFcn in step through updateFcnProperty, so both names report the same callback.
 */
public final void setBytesAvailableAction(MLArrayRef activateCallback) throws IniException {
	displayGrandfatheredWarning(BYTES_AVAILABLE_FCN, "BytesAvailableAction","BytesAvailableFcn");
	MLArrayRef val = verifyActionValue("BytesAvailableAction", BYTES_AVAILABLE_FCN, activateCallback);
	// The old Action reference is released unless it is the shared sentinel; the Fcn field may
	// point to the same reference, which is why the Fcn setters check for sharing before
	// disposing.
	if (bytesAvailableAction != ACTION)
		bytesAvailableAction.dispose();
	bytesAvailableAction = val;
	disabledCallbacks[BYTES_AVAILABLE_FCN]=0;
	// A string value may be converted to a cell reference here; if not, bytesAvailableFcn and
	// bytesAvailableAction become the same object.
	bytesAvailableFcn = updateFcnProperty(bytesAvailableAction, BYTES_AVAILABLE_FCN);
}
public final MLArrayRef getBytesAvailableAction() {
	displayGrandfatheredWarning(BYTES_AVAILABLE_FCN, "BytesAvailableAction","BytesAvailableFcn");
	return bytesAvailableAction;
}

protected MLArrayRef bytesAvailableFcn = ACTION;
/**
 * Validates first, because verifyActionValue also records the eval or feval form of the callback;
 * a 0-by-0 value returns ACTION and so clears the callback.
 */
public final void setBytesAvailableFcn(MLArrayRef activateCallback) throws IniException {
	MLArrayRef val = verifyActionValue("BytesAvailableFcn", BYTES_AVAILABLE_FCN, activateCallback);
	// Skips disposal when the Fcn reference is shared with the Action field, so a reference is not
	// released while the other property still holds it.
	if (bytesAvailableFcn != ACTION && (bytesAvailableAction != bytesAvailableFcn))
		bytesAvailableFcn.dispose();
	bytesAvailableFcn = val;
	disabledCallbacks[BYTES_AVAILABLE_FCN]=0;
}
public final MLArrayRef getBytesAvailableFcn() {
	return bytesAvailableFcn;
}

/**
 * Default of 48 bytes, mirrored into bytesAvailableFcnCount whenever this old name is set.
 */
protected int bytesAvailableActionCount = 48;
public final void setBytesAvailableActionCount(int val) throws IniException {
	displayGrandfatheredWarning(BYTES_AVAILABLE_FCN_COUNT, "BytesAvailableActionCount","BytesAvailableFcnCount");
	if (status == OPEN) displayError("BytesAvailableActionCount cannot be set while OBJ is open.");
	// Zero is refused because BYTE mode divides bytesAvailable by this count with the % operator.
	if (val <= 0)
		displayError("BytesAvailableActionCount must be greater than or equal to 1.");
	bytesAvailableActionCount = val;
	// Copies the value so the BYTE-mode test in byteAvailableEventOccurred, which reads only
	// bytesAvailableFcnCount, sees the change.
	bytesAvailableFcnCount = bytesAvailableActionCount;
}
public final int getBytesAvailableActionCount() {
	displayGrandfatheredWarning(BYTES_AVAILABLE_FCN_COUNT, "BytesAvailableActionCount","BytesAvailableFcnCount");
	return bytesAvailableActionCount;
}

protected int bytesAvailableFcnCount = 48;
public final void setBytesAvailableFcnCount(int val) throws IniException {
	if (status == OPEN) displayError("BytesAvailableFcnCount cannot be set while OBJ is open.");
	if (val <= 0)
		displayError("BytesAvailableFcnCount must be greater than or equal to 1.");
	bytesAvailableFcnCount = val;
}
public final int getBytesAvailableFcnCount() {
	return bytesAvailableFcnCount;
}

protected int bytesAvailableActionMode = TERMINATOR;
public final void setBytesAvailableActionMode(int val) throws IniException {
	displayGrandfatheredWarning(BYTES_AVAILABLE_FCN_MODE, "BytesAvailableActionMode","BytesAvailableFcnMode");
	if (status == OPEN) displayError("BytesAvailableActionMode cannot be set while OBJ is open.");
	bytesAvailableActionMode = val;
	// Mirrors the mode into bytesAvailableFcnMode, the only field that fillInBuffer and the event
	// parser consult.
	bytesAvailableFcnMode = bytesAvailableActionMode;
}
public final int getBytesAvailableActionMode() {
	displayGrandfatheredWarning(BYTES_AVAILABLE_FCN_MODE, "BytesAvailableActionMode","BytesAvailableFcnMode");
	return bytesAvailableActionMode;
}

protected int bytesAvailableFcnMode = TERMINATOR;
/**
 * Accepts any int; TERMINATOR and BYTE are the two modes byteAvailableEventOccurred acts on, and
 * any other value raises no BytesAvailable events.
 */
public final void setBytesAvailableFcnMode(int val) throws IniException {
	if (status == OPEN) displayError("BytesAvailableFcnMode cannot be set while OBJ is open.");
	bytesAvailableFcnMode = val;
}
public final int getBytesAvailableFcnMode() {
	return bytesAvailableFcnMode;
}


protected int bytesToOutput;
public final void setBytesToOutput(int val) throws IniException {
	displayError(createReadOnlyPropertyError("BytesToOutput"));
}
public final int getBytesToOutput() {
	return bytesToOutput;
}

protected MLArrayRef errorAction = ACTION;
public final void setErrorAction(MLArrayRef activateCallback) throws IniException {
	displayGrandfatheredWarning(ERROR_FCN, "ErrorAction","ErrorFcn");
	MLArrayRef val = verifyActionValue("ErrorAction", ERROR_FCN, activateCallback);
	if (errorAction != ACTION)
		errorAction.dispose();
	errorAction = val;
	disabledCallbacks[ERROR_FCN]=0;
	errorFcn = updateFcnProperty(errorAction, ERROR_FCN);
}
public final MLArrayRef getErrorAction() {
	displayGrandfatheredWarning(ERROR_FCN, "ErrorAction","ErrorFcn");
	return errorAction;
}

protected MLArrayRef errorFcn = ACTION;
public final void setErrorFcn(MLArrayRef activateCallback) throws IniException {
	MLArrayRef val = verifyActionValue("ErrorFcn", ERROR_FCN, activateCallback);
	if (errorFcn != ACTION && (errorAction != errorFcn))
		errorFcn.dispose();
	errorFcn = val;
	disabledCallbacks[ERROR_FCN]=0;
}
public final MLArrayRef getErrorFcn() {
	return errorFcn;
}

protected int handle;  

protected int inputBufferSize = 512;
/**
 * Only allowed while closed; the new array discards any unread bytes and resets bytesAvailable to
 * 0.
 */
public final void setInputBufferSize(int val) throws IniException {
	if (status == OPEN) displayError("InputBufferSize cannot be set while OBJ is open.");
	if (val < 1)
		displayError("InputBufferSize must be greater than or equal to 1.");
	inputBufferSize = val;
	// The ring indices are not reset here; flushinput, which fopen calls, sets bInLength to the
	// new size and zeroes bInStart and bInEnd, so the ring matches the new array once the object
	// is opened.
	bytesAvailable=0;
	inputBuffer = null;
	inputBuffer = new byte[inputBufferSize];
}
public final int getInputBufferSize() {
	return inputBufferSize;
}

protected String name = "";
/**
 * Calls the subclass hook nameStandardFormat after every assignment.
 */
public final void setName(String val) {
	name = val;
	nameStandardFormat();
}
public final String getName() {
	return name;
}

protected int outputBufferSize = 512;
/**
 * Only allowed while closed; clearing bytesToOutput makes the full new size available to the space
 * checks in fprintf, fwrite and binblockwrite.
 */
public final void setOutputBufferSize(int val) throws IniException {
	if (status == OPEN) displayError("OutputBufferSize cannot be set while OBJ is open.");
	if (val < 1)
		displayError("OutputBufferSize must be greater than or equal to 1.");
	outputBufferSize = val;
	bytesToOutput=0;
}
public final int getOutputBufferSize() {
	return outputBufferSize;
}

protected MLArrayRef outputEmptyAction = ACTION;
public final void setOutputEmptyAction(MLArrayRef activateCallback) throws IniException {
	displayGrandfatheredWarning(OUTPUT_EMPTY_FCN, "OutputEmptyAction", "OutputEmptyFcn");
	MLArrayRef val = verifyActionValue("OutputEmptyAction", OUTPUT_EMPTY_FCN, activateCallback);
	if (outputEmptyAction != ACTION)
		outputEmptyAction.dispose();
	outputEmptyAction = val;
	disabledCallbacks[OUTPUT_EMPTY_FCN]=0;
	outputEmptyFcn = updateFcnProperty(outputEmptyAction, OUTPUT_EMPTY_FCN);
}
public final MLArrayRef getOutputEmptyAction() {
	displayGrandfatheredWarning(OUTPUT_EMPTY_FCN, "OutputEmptyAction", "OutputEmptyFcn");
	return outputEmptyAction;
}

protected MLArrayRef outputEmptyFcn = ACTION;
public final void setOutputEmptyFcn(MLArrayRef activateCallback) throws IniException {
	MLArrayRef val = verifyActionValue("OutputEmptyFcn", OUTPUT_EMPTY_FCN, activateCallback);
	if (outputEmptyFcn != ACTION && (outputEmptyAction != outputEmptyFcn))
		outputEmptyFcn.dispose();
	outputEmptyFcn = val;
	disabledCallbacks[OUTPUT_EMPTY_FCN]=0;
}
public final MLArrayRef getOutputEmptyFcn() {
	return outputEmptyFcn;
}

protected int recordDetail = COMPACT;
public final void setRecordDetail(int val) {
	recordDetail = val;
}
public final int getRecordDetail() {
	return recordDetail;
}

protected int recordMode = OVERWRITE;
/**
 * Refused while recording because turnOffRecordStatus reads recordMode to decide whether to
 * advance the file name in INDEX mode.
 */
public final void setRecordMode(int val) throws IniException {
	if (recordStatus == true) displayError("RecordMode cannot be set while OBJ is recording.");
	recordMode = val;
}
public final int getRecordMode() {
	return recordMode;
}

protected String recordName = "record.txt";
/**
 * Refused while recording because recordName is the key held in openRecordFileNames and removed
 * when recording stops; a rename would leave the old key registered.
 */
public final void setRecordName(String val) throws IniException {
	if (recordStatus == true) displayError("RecordName cannot be set while OBJ is recording.");
	if (val.equals("")) displayError("RecordName cannot be set to an empty string.");
	recordName = val;
}
public final String getRecordName() {
	return recordName;
}

protected boolean recordStatus = false;
public final void setRecordStatus(boolean val) throws IniException {
	displayError(createReadOnlyPropertyError("RecordStatus"));
}
public final boolean getRecordStatus() {
	return recordStatus;
}

protected int status = CLOSED;
public final void setStatus(int val) throws IniException {
	displayError(createReadOnlyPropertyError("Status"));
}
public final int getStatus() {
	return status;
}

protected String tag = "";
public final void setTag(String val) {
	tag = val;
}
public final String getTag() {
	return tag;
}

protected double timeout = 10;
/**
 * While closed only the stored value changes; while open the value goes to the hardware and is
 * read back, so the stored timeout can differ from the one requested.
 */
public final void setTimeout(double val) throws IniException {
	// NaN is detected by its string form since NaN fails every comparison, including the < 0 test
	// below.
	if (new Double(val).toString().equals("NaN"))
		displayError("Timeout cannot be set to NaN. Timeout must be greater than or equal to 0.");
	if (val < 0)
		displayError("Timeout must be greater than or equal to 0.");
	if (status == CLOSED) {
		timeout = val;
		return;
	}
	// An open object must be idle, so a hardware timeout cannot change during an asynchronous read
	// or write.
	if (getTransferStatus() != IDLE) displayError("Timeout "+NOASYNCOP);
	// Any hardware failure is rethrown as an IniException with the same message, leaving the
	// previous timeout in place.
	try {
		// Set in hardware
		setHardwareTimeout(val);
		// Get what was set in hardware
		timeout = getHardwareTimeout();
	} catch (Exception e) {
		displayError(e.getMessage());
	}
}
public final double getTimeout() {
	return timeout;
}

protected MLArrayRef timerAction = ACTION;
/**
 * Same pattern as the other Action setters, with one extra step: if the object is open, the
 * running timer is paused, restarted with the current period, or created for the first time.
 */
public void setTimerAction(MLArrayRef val) throws IniException {
	displayGrandfatheredWarning(TIMER_FCN, "TimerAction","TimerFcn");
	MLArrayRef newVal = verifyActionValue("TimerAction", TIMER_FCN, val);
	if (timerAction != ACTION)
		timerAction.dispose();
	timerAction = newVal;
	disabledCallbacks[TIMER_FCN]=0;
	timerFcn = updateFcnProperty(timerAction, TIMER_FCN);
	// While closed nothing is scheduled here; the timer is handled only for an open object.
	if (status==OPEN) {
		// Clearing the callback pauses an existing timer with hold instead of stopping it, so a
		// later non-empty callback can reset it.
		if (timerAction==ACTION) {
			if (wasTimerStarted)
				timer.hold();
			return;
		} else {
			if (wasTimerStarted) {
				// The period is in seconds and the timer delay in milliseconds, so a TimerPeriod
				// of 0.5 gives a delay of 500.
				timer.setDelay((int)(timerPeriod * 1000));
				timer.reset();
			} else {
				createTimer();
			}
		}
	}
}
public MLArrayRef getTimerAction() {
	displayGrandfatheredWarning(TIMER_FCN, "TimerAction","TimerFcn");
	return timerAction;
}

protected MLArrayRef timerFcn = ACTION;
/**
 * Follows the TimerAction logic but does not touch timerAction; the dispose guard skips a
 * reference shared with timerAction.
 */
public void setTimerFcn(MLArrayRef val) throws IniException {
	MLArrayRef newVal = verifyActionValue("TimerFcn", TIMER_FCN, val);
	if (timerFcn != ACTION && (timerAction != timerFcn))
		timerFcn.dispose();
	timerFcn = newVal;
	disabledCallbacks[TIMER_FCN]=0;
	if (status==OPEN) {
		if (timerFcn==ACTION) {
			if (wasTimerStarted)
				timer.hold();
			return;
		} else {
			if (wasTimerStarted) {
				timer.setDelay((int)(timerPeriod * 1000));
				timer.reset();
			} else {
				createTimer();
			}
		}
	}
}
public MLArrayRef getTimerFcn() {
	return timerFcn;
}

protected double timerPeriod = 1;
/**
 * Rejected while open because an open object's timer already uses the period; the 0.01 s floor
 * gives a timer delay of at least 10 ms.
 */
public void setTimerPeriod(double val) throws IniException {
	if (status == OPEN) displayError("TimerPeriod cannot be set while OBJ is open.");
	// NaN is checked by string form since it would slip past the < .01 comparison.
	if (new Double(val).toString().equals("NaN"))
		displayError("TimerPeriod cannot be set to NaN. TimerPeriod must be greater than or equal to 0.01s.");
	if (val == Double.POSITIVE_INFINITY)
		displayError("TimerPeriod cannot be set to Inf.");
	if (val < .01)
		displayError("TimerPeriod must be greater than or equal to 0.01s.");
	timerPeriod = val;
}
public double getTimerPeriod() {
	return timerPeriod;
}

protected int transferStatus = IDLE;
public final void setTransferStatus(int val) throws IniException {
	displayError(createReadOnlyPropertyError("TransferStatus"));
}
public final int getTransferStatus() {
	return transferStatus;
}

protected String type = "";
public final void setType(String val) throws IniException {
	displayError(createReadOnlyPropertyError("Type"));
}
public final String getType() {
	return type;
}

protected MLArrayRef userData = USERDATA;
/**
 * Releases the previous value unless it is the USERDATA sentinel; the new reference is stored as
 * given.
 */
public final void setUserData(MLArrayRef val) {
	if (userData != USERDATA)
		userData.dispose();
	userData = val;
}
public final MLArrayRef getUserData() {
	return userData;
}

protected int valuesReceived;  

protected int valuesSent;  

protected MLArrayRef MATLABObject = ACTION;
/**
 * Releases the previous reference unless it is the ACTION sentinel before taking the new one.
 */
public final void setMATLABObject(MLArrayRef MATLABObject) {
	if (this.MATLABObject != ACTION)
		this.MATLABObject.dispose();
	this.MATLABObject = MATLABObject;		
}
/**
 * Properties
 */
protected IniProp[] objectProps;
/**
 * Not read anywhere in this class; nameStandardFormat is the abstract hook called from setName.
 */
protected boolean nameStandardFormat = true;
/**
 * Abstract method declarations.  
 * Subclasses of Instrument cannot compile until these methods are created.
 */
protected abstract void openHardware() throws Exception;
protected abstract void closeHardware() throws Exception;
protected abstract void createTimer();
protected abstract void disposeMLArrayRefs();
/**
 * Callers read the transmitted count at index 1 and an error string at index 2, where an empty
 * string means success.
 */
protected abstract Object[] writeHardwareAscii(String finalOutput) throws Exception;
/**
 * Callers read the transmitted count at index 0 and an error string at index 1.
 */
protected abstract Object[] writeHardwareBinary(Object values, int precision, int size) throws Exception;
/**
 * Callers read the received text at index 0 and a message at index 1; fscanf, fgets and readData
 * rely on this layout.
 */
protected abstract Object[] readHardwareAscii(int size) throws Exception;
/**
 * fread reads the data at index 0, the received value count at index 1 and a message at index 2.
 */
protected abstract Object[] readHardwareBinary(int precision, int size) throws Exception;
protected abstract void updatePropsOnOpen() throws Exception;
protected abstract void setHardwareTimeout(double val) throws IniException;
protected abstract double getHardwareTimeout();
protected abstract void nameStandardFormat();
protected abstract String removeTerminator(String output);
protected abstract void hardwareStopAsync() throws Exception;
protected abstract String getAsciiMessage(Object[] cellInput);
protected abstract void verifyWriteOperation() throws IniException;
protected abstract void verifyReadOperation() throws IniException;
protected abstract void hardwareFlushInput();
protected abstract void hardwareFlushOutput() throws IniException;
protected abstract void updateObjectSpecificProperties(IniProp[] props); 
protected abstract void poll();
protected abstract void addToPoller();
protected abstract void updateWriteTransferStatus(boolean active);
/**
 * MATLAB Listener
 */
public void matlabEvent(com.mathworks.jmi.MatlabEvent event) {
	// Event type 1 calls SerialComm.freeSerial and Poller.dispose, ignoring any exception; type 2
	// sets ctrlc_flag, which getCtrlC reports and the next isvalid call clears; other types are
	// ignored.
	switch (event.getEventType()) {
		case 1 :
			try {
				SerialComm.freeSerial();
				Poller.dispose();
			} catch (Exception e) {}
			break;
		case 2 :
			ctrlc_flag =true;
			break;
		default :
	}
}
/**
 * Attributes
 */
private int bInStart;
/**
 * Ring capacity, initialized from inputBufferSize because that field is declared and set earlier;
 * flushinput resets it after the buffer size changes.
 */
private int bInLength = inputBufferSize;
private int bInEnd;
/**
 * Circular store filled by bInPut at bInEnd and drained by bInGet at bInStart; bytesAvailable
 * holds how many unread bytes lie between them.
 */
protected byte[] inputBuffer = new byte[bInLength];
protected Vector outputBufferData = new Vector();
/**
 * Parser state for two-byte terminators, kept across fillInBuffer calls so a terminator pair split
 * between two hardware reads is still found.
 */
protected boolean foundFirstTerminator = false;
protected boolean foundSecondTerminator = false;
/**
 * Set by readasync, decremented for each byte that bInPut stores, and zeroed by stopasync and
 * fclose; readAsyncStopTime is an absolute time in milliseconds.
 */
protected int readAsyncCount;
protected double readAsyncStopTime;
/**
 * Holds Integer action codes added by queueAction and taken from the front by getNextAction.
 */
protected Vector actionQueue = new Vector();
protected Timer timer;
/**
 * Read by the timer setters and dispose to choose between reusing, pausing and stopping timer;
 * this class never sets it to true.
 */
protected boolean wasTimerStarted=false;
protected int timerCallbackCount = 0;
/**
 * Int array for disabledCallbacks -
 * BREAKINTERRUPTACTION = 0;
 * BYTESAVAILABLEACTION = 1;
 * ERRORACTION = 2;
 * INTERRUPTACTION = 3;
 * OUTPUTEMPTYACTION = 4;
 * PINSTATUSACTION = 5;
 * TIMERACTION = 6;
 * TRIGGERACTION = 7;
*/
protected int[] disabledCallbacks = {0,0,0,0,0,0,0,0};
/**
 * Int array for callbackType -
 * BREAKINTERRUPTACTION = 0;
 * BYTESAVAILABLEACTION = 1;
 * ERRORACTION = 2;
 * INTERRUPTACTION = 3;
 * OUTPUTEMPTYACTION = 4;
 * PINSTATUSACTION = 5;
 * TIMERACTION = 6;
 * TRIGGERACTION = 7;
*/
protected int[] callbackType = {0,0,0,0,0,0,0,0};
/**
 * String array for evalStrings -
 * BREAKINTERRUPTACTION = 0;
 * BYTESAVAILABLEACTION = 1;
 * ERRORACTION = 2;
 * INTERRUPTACTION = 3;
 * OUTPUTEMPTYACTION = 4;
 * PINSTATUSACTION = 5;
 * TIMERACTION = 6;
 * TRIGGERACTION = 7;
*/
protected String[] evalString = new String[8];
/**
 * MLArrayRef array for callbackData -
 * BREAKINTERRUPTACTION = 0;
 * BYTESAVAILABLEACTION = 1;
 * ERRORACTION = 2;
 * INTERRUPTACTION = 3;
 * OUTPUTEMPTYACTION = 4;
 * PINSTATUSACTION = 5;
 * TIMERACTION = 6;
 * TRIGGERACTION = 7;
*/
protected MLArrayRef[] callbackData = new MLArrayRef[8];
/**
 * Static, so each renamed property warns at most once for all instruments together; indexed like
 * NEW_NAMES_FOR_GRANDFATHERED_PROPS.
 */
protected static int[] warningIssued = new int[10];
/**
 * Static and shared by all instruments; matlabEvent sets it and every isvalid call clears it.
 */
protected static boolean ctrlc_flag = false;
protected static boolean getCtrlC() {
		return ctrlc_flag;
}
protected static void setCtrlC(boolean bool) {
		ctrlc_flag = bool;
}
/**
 * Set by putDataInOutputVector; this class never clears it.
 */
protected boolean asyncWriteFlag = false;
/**
 * Write transfer mode -
 * 0 - synchronous
 * 1 - asynchronous
*/
protected int writeTransferMode = SYNCHRONOUS;
/*
 * Object type name used in property messages.
 */
protected String displayName="";
/**
 * The record file currently open; turnOnRecordStatus builds it from recordName and appendWriter
 * writes to it.
 */
private java.io.File file;
/**
 * Taken from the dataType argument of each recorded binary operation; it selects the "u" prefix in
 * the log and whether dec2hex takes the absolute value.
 */
protected int binarySign = SIGNED;
private java.io.RandomAccessFile appendWriter;
/**
 * Line number printed at the start of each record-file entry; starts at 1, rises with each logged
 * operation or event, and returns to 1 when recording stops.
 */
protected int numCommandsWritten = 1;  
/**
 * Scratch timestamp reused by each event and record header, filled with Calendar.getInstance just
 * before use.
 */
protected java.util.Calendar eventTime;


/**
 * Instrument constructor.
 */
public Instrument() {
	// Joining the shared list is what makes isvalid true; the object also registers as a MATLAB
	// listener so matlabEvent receives notifications.
	allInstrumentObjects.addElement(this);
	com.mathworks.jmi.Matlab.addListener(this);
}

/**
 * Main methods of the instrument Object Library.
 */
public final void fopen() throws IniException {
	// Checks run in order: validity, then not already open, then the hardware open; each failure
	// throws before anything later runs.
	if (!isvalid()) displayError("Instrument object OBJ is an invalid object.");
	if (status == OPEN)	
		displayError("OBJ has already been opened.");
	try {
		// A failure here leaves status CLOSED and nothing to undo, so only the message is passed
		// on.
		openHardware();
	} catch (Exception e) {
		displayError(e.getMessage());
	}
	// Once the hardware is open, any failure in this block sets the status back to CLOSED and
	// closes the hardware, so an object is never left half open.
	try {
		updatePropsOnOpen();
		// Status must be OPEN before the flushes below, and the counters start from zero for each
		// connection.
		status = OPEN;
		valuesSent  = 0;
		valuesReceived = 0;
		flushinput();
		flushoutput();
		// Re-enables every callback that was disabled during an earlier connection.
		for (int i=0; i<disabledCallbacks.length ; i++)
			disabledCallbacks[i]=0;
		// Registration with the poller comes last, after the buffers are clean and the callbacks
		// enabled.
		addToPoller();
	} catch (Exception e) {
		// If closeHardware also fails, the "Could not disconnect." error is thrown in place of the
		// original message.
		status = CLOSED;
		try {
			closeHardware();
		} catch (Exception ex) {
			displayError("Could not disconnect.");
		}
		displayError(e.getMessage());
	}
}

/**
 * Closing an already closed object does nothing; an asynchronous write in progress blocks the
 * close until stopasync runs.
 */
public final void fclose() throws IniException {
	if (!isvalid()) displayError("Instrument object OBJ is an invalid object.");
	// Makes fclose callable more than once without error.
	if (status == CLOSED) //deviceWasClosedWithoutObjectBeingDeleted
		return;
	if (transferStatus == WRITE || transferStatus == READWRITE)
		displayError("OBJ cannot be closed while an asynchronous write is in progress."+LINESEP+
			"Use STOPASYNC to stop the asynchronous write operation.");
	readAsyncCount = 0;
	readAsyncStopTime = 0;
	// Recording is turned off while status is still OPEN, because record("off") on a CLOSED object
	// returns without closing the file.
	record("off");
	status = CLOSED;
	transferStatus = IDLE;
	try {
		closeHardware();
	} catch (Exception e) {
		displayError(e.getMessage());
	}
	return;
}

/**
 * Calling dispose on an object that is no longer valid returns quietly; an open object must be
 * closed first.
 */
public final void dispose() throws IniException {
	if (!isvalid()) return;
	if (status == OPEN)
		displayError("OBJ must be disconnected from the hardware with FCLOSE before deleting.");
	// The subclass releases its MATLAB references first, then the timer is stopped and the object
	// leaves the shared list, after which isvalid returns false.
	disposeMLArrayRefs();
	if (wasTimerStarted) {
		timer.stop();
		timer = null;
	}
	deleteInstrumentObject(this);
	inputBuffer = null;
}

/**
 * Releases each callback, UserData and MATLABObject reference once: sentinels are skipped, and an
 * Fcn reference shared with its Action field is left to the Action release.
 */
protected void superDisposeMLArrayRef() {
	if (bytesAvailableAction != ACTION)
		bytesAvailableAction.dispose();
	if (errorAction != ACTION)
		errorAction.dispose();
	if (outputEmptyAction != ACTION)
		outputEmptyAction.dispose();
	if (timerAction != ACTION)
		timerAction.dispose();
	if (bytesAvailableFcn != ACTION && (bytesAvailableAction != bytesAvailableFcn))
		bytesAvailableFcn.dispose();
	if (errorFcn != ACTION && (errorAction != errorFcn))
		errorFcn.dispose();
	if (outputEmptyFcn != ACTION && (outputEmptyAction != outputEmptyFcn))
		outputEmptyFcn.dispose();
	if (timerFcn != ACTION && (timerAction != timerFcn))
		timerFcn.dispose();
	if (userData != USERDATA)
		userData.dispose();
	if (MATLABObject != ACTION)
		MATLABObject.dispose();
}
	
/**
 * Clears the hardware side first, then drains the software ring by reading and dropping the unread
 * bytes, and resets the ring indices to an empty buffer of the current InputBufferSize.
 */
public final void flushinput() throws IniException {
	if (!isvalid()) displayError("Instrument object OBJ is an invalid object.");
	hardwareFlushInput();
	if (bytesAvailable > 0)
		readInBuffer();
	bytesAvailable=0;
	bInStart=0;
	// Restores bInLength from inputBufferSize, which brings the ring in step after
	// setInputBufferSize replaced the array.
	bInLength=inputBufferSize;
	bInEnd=0;
} 

/**
 * Discards pending output and may raise an OutputEmpty event; bytesToOutput is always zero
 * afterwards.
 */
public final void flushoutput() throws Exception {
	if (!isvalid()) displayError("Instrument object OBJ is an invalid object.");
	// The pending count is captured before the hardware flush, so the decision below uses the
	// amount that was waiting when the call began.
	int hasYetToWrite = bytesToOutput;
	hardwareFlushOutput();
	// The event is raised only when bytes were pending, an OutputEmptyFcn is set and the last
	// write was asynchronous.
	if (hasYetToWrite > 0 && !outputEmptyFcn.equals(ACTION) && writeTransferMode==ASYNCHRONOUS) {
		eventTime = java.util.Calendar.getInstance();
		executeEvent(OUTPUT_EMPTY_FCN, "OutputEmpty", eventTime, new IniEvent("OutputEmpty", constructClockVector(eventTime)));
	}
	bytesToOutput=0;
} 

/**
 * Cancels any asynchronous read request, lets the subclass stop hardware transfers, and marks the
 * object idle.
 */
public final void stopasync() throws Exception {
	if (!isvalid()) displayError("Instrument object OBJ is an invalid object.");
	readAsyncCount = 0;
	readAsyncStopTime = 0;
	hardwareStopAsync();
	transferStatus = IDLE;
}

/**
 * A null cell array writes nothing and an empty formatted string returns before any hardware call;
 * mode sets writeTransferMode for later flushes.
 */
public final void fprintf(Object[] cellInput, int mode) throws Exception {
	if (!isvalid()) displayError("Instrument object OBJ is an invalid object.");
	if (status == CLOSED) displayError("OBJ must be connected to the hardware with FOPEN.");
	if (cellInput==null) return;
	writeTransferMode = mode;
	try {
		verifyWriteOperation();
	} catch (IniException e) {
		displayError(e.getMessage());
	}
	// The subclass formats the cell array into the text to send, and its length in characters is
	// the byte count checked below.
	String finalOutput = getAsciiMessage(cellInput);
	int size = finalOutput.length();
	// The text must fit in the free output space: with OutputBufferSize 512 and 500 bytes pending,
	// at most 12 characters can be written.
	if (size > outputBufferSize - bytesToOutput) displayError("The number of bytes written must be less than or equal to OutputBufferSize-BytesToOutput.");
	if (size == 0) return;	
	if (writeTransferMode == ASYNCHRONOUS)
		updateWriteTransferStatus(true);
	Object[] outs = null;	
	// For asynchronous writes the transfer status is updated before the data goes out.
	outs = writeHardwareAscii(finalOutput);
	valuesSent += ((Integer)outs[1]).intValue();
	// The write is logged before the error check below, so a write that returns an error is still
	// recorded; a logging failure is ignored.
	if (recordStatus) {
		try {
			appendAsciiDataToFile(finalOutput, size, ">");
		} catch (Exception e) {}
		numCommandsWritten++;
	}
	// A non-empty error string from the hardware becomes an IniException after the sent count has
	// already been added.
	String error = (String)outs[2];
	if (!error.equals("")) {
		displayError(error);
	}
}

/**
 * Size 0 returns before any check of transfer mode; dataType is used only to tag recorded data as
 * signed or unsigned.
 */
public final void fwrite(Object values, int size, int precision, int mode, int dataType) throws Exception {
	if (!isvalid()) displayError("Instrument object OBJ is an invalid object.");
	if (status == CLOSED) displayError("OBJ must be connected to the hardware with FOPEN.");
	if (size == 0) return;	
	writeTransferMode = mode;
	try {
		verifyWriteOperation();
	} catch (IniException e) {
		displayError(e.getMessage());
	}
	// The byte size is values times width: 100 MINT32 values need 400 bytes of free output space.
	if (DATASIZE[precision] * size > outputBufferSize - bytesToOutput) displayError("The number of bytes written must be less than or equal to OutputBufferSize-BytesToOutput.");
	if (writeTransferMode == ASYNCHRONOUS)
		updateWriteTransferStatus(true);
	Object[] outs = null;	
	// Index 0 of the result holds the count added to valuesSent and index 1 the error string.
	outs = writeHardwareBinary(values, size, precision);
	valuesSent += ((Integer)outs[0]).intValue();
	if (recordStatus) {
		try {
			binarySign = dataType;
			appendBinaryDataToFile(values, size, precision, ">", "");
		} catch (Exception e) {}
		numCommandsWritten++;
	}
	String error = (String)outs[1];
	if (!error.equals("")) {
		displayError(error);
	}
}

/**
 * Returns a three-element array of text, character count and message; read failures become a
 * result with empty text, count 0 and the exception message instead of being thrown.
 */
public final Object[] fscanf(int size) throws IniException {
	if (!isvalid()) displayError("Instrument object OBJ is an invalid object.");
	if (status == CLOSED) displayError("OBJ must be connected to the hardware with FOPEN.");
	// Precondition checks still throw; only failures during the read are folded into the result.
	if (size>inputBufferSize) displayError("SIZE must be less than or equal to InputBufferSize.");
	Object[] returnValues = new Object[3];
	// The read is logged with "<" and counted in valuesReceived before the result is built.
	try {
		Object outs[] = readHardwareAscii(size);
		String data = (String)outs[0];
		if (recordStatus) {
			try {
				appendAsciiDataToFile(data, data.length(), "<");
			} catch (Exception e) {}
			numCommandsWritten++;
		}
		valuesReceived += data.length();
		returnValues[0] = data;
		returnValues[1] = new Integer(data.length());
		returnValues[2] = outs[1];
	} catch (Exception e) {
		// On failure the count is INTEGER_ZERO and the message slot carries the exception text, so
		// the caller can tell an error from an empty read.
		returnValues[0] = "";
		returnValues[1] = INTEGER_ZERO;
		returnValues[2] = e.getMessage();
	}
	return returnValues;
}

/**
 * Same result layout and failure handling as fscanf, with no size limit to check.
 */
public final Object[] fgets() throws IniException {
	if (!isvalid()) displayError("Instrument object OBJ is an invalid object.");
	if (status == CLOSED) displayError("OBJ must be connected to the hardware with FOPEN.");
	Object[] returnValues = new Object[3];
	try {
		// Passes 0 as the size to readHardwareAscii, the same argument query uses through
		// fscanf(0).
		Object[] outs = readHardwareAscii(0);
		String data = (String)outs[0];
		valuesReceived += data.length();
		if (recordStatus) {
			try {
				appendAsciiDataToFile(data, data.length(), "<");
			} catch (Exception e) {}
			numCommandsWritten++;
		}
		returnValues[0] = data;
		returnValues[1] = new Integer(data.length());
		returnValues[2] = outs[1];    
	} catch (Exception e) {
		returnValues[0] = "";
		returnValues[1] = INTEGER_ZERO;
		returnValues[2] = e.getMessage();
	}
	return returnValues;
}

/**
 * Strips the terminator through the subclass hook only when the read reported no message; on an
 * error or timeout the text is returned unchanged.
 */
public final Object[] fgetl() throws IniException {
	Object[] returnValues = fgets();

	// An empty message string marks a successful read.
	if (((String)returnValues[2]).equals(""))
		return new Object[]{removeTerminator((String)returnValues[0]), returnValues[1], returnValues[2]};
	else
		return returnValues;
}
	
/**
 * Unlike fscanf, a failure inside readHardwareBinary propagates as an exception.
 */
public final Object[] fread(int size, int precision, int dataType) throws Exception {
	if (!isvalid()) displayError("Instrument object OBJ is an invalid object.");
	if (status == CLOSED)	
		displayError("OBJ must be connected to the hardware with FOPEN.");
	// The request must fit in the input buffer: 200 MDOUBLE values need 1600 bytes, more than the
	// default 512.
	if (DATASIZE[precision] * size > inputBufferSize)	
		displayError("SIZE * PRECISION must be less than or equal to InputBufferSize.");
		// The returned count is what actually arrived, and that count, not the requested size, is
		// added to valuesReceived and logged.
		Object[] outs = readHardwareBinary(precision, size);
		Object data = null;
		
		data = outs[0];
		int receivedSize = ((Integer)outs[1]).intValue();
		valuesReceived += receivedSize;
		if (recordStatus) {
			try {
				binarySign = dataType;
				appendBinaryDataToFile(data, receivedSize, precision, "<", "");
			} catch (Exception e) {}
			numCommandsWritten++;
		}
		return new Object[]{data, outs[1], outs[2]};
}

/**
 * Requests an asynchronous fill of all free input space; with a full buffer it returns without
 * doing anything.
 */
public final void readasync() throws IniException {
	if (!isvalid()) displayError("Instrument object OBJ is an invalid object.");
	if (status == CLOSED)	
		displayError("OBJ must be connected to the hardware with FOPEN.");
	// Free space is InputBufferSize minus BytesAvailable; zero means nothing can be requested.
	if (inputBufferSize - bytesAvailable == 0) return;
	verifyReadOperation();
	// Each byte stored by bInPut lowers this count.
	readAsyncCount = inputBufferSize - bytesAvailable;
	// The deadline is absolute: a Timeout of 10 s sets it to 10000 ms after the current time.
	readAsyncStopTime = System.currentTimeMillis() + timeout*1000 ;
}

/**
 * Requests a fixed number of bytes, which must fit in the current free space of the input buffer.
 */
public final void readasync(int val) throws IniException {
	if (!isvalid()) displayError("Instrument object OBJ is an invalid object.");
	if (status == CLOSED)	
		displayError("OBJ must be connected to the hardware with FOPEN.");
	// With 512 bytes of buffer and 500 unread, at most 12 can be requested.
	if (val > inputBufferSize - bytesAvailable)
		displayError("SIZE must be less than or equal to InputBufferSize-BytesAvailable.");
	verifyReadOperation();
	readAsyncCount = val;
	readAsyncStopTime = System.currentTimeMillis() + timeout*1000 ;
}

/**
 * Writes synchronously, then reads the reply with fscanf(0); fscanf's result is returned as is, so
 * read failures come back as a message rather than an exception.
 */
public final Object[] query(Object[] stuff) throws Exception {
	if (!IS_TOOLBOX_INSTALLED)
		displayError("Undefined function or variable 'query'.");
	if (!isvalid()) displayError("Instrument object OBJ is an invalid object.");
	fprintf(stuff, SYNCHRONOUS);
	return fscanf(0);
}

/**
 * Writes a definite-length block: an ASCII header of "#", the digit count, then the byte count,
 * followed by the binary data.
 */
public final void binblockwrite(Object values, int size, int precision, int dataType) throws Exception {
		if (!isvalid()) displayError("Instrument object OBJ is an invalid object.");
		if (status == CLOSED) displayError("OBJ must be connected to the hardware with FOPEN.");
		if (size == 0) return;
		try {
				verifyWriteOperation();
		} catch (IniException e) {
				displayError(e.getMessage());
		}
		// Example: 10 MINT16 values give 20 bytes; "20" has 2 digits, so the header is "#220".
		int dataSize = DATASIZE[precision]*size;
	String amountToWrite = (new Integer(dataSize)).toString();	
		String block = "#"+ Integer.toString(amountToWrite.length()) + dataSize;
		// The header length counts toward the free-space check, so the 20-byte example needs 24
		// free bytes.
		if (DATASIZE[precision] * size + block.length() > outputBufferSize - bytesToOutput) displayError("The number of bytes written must be less than or equal to OutputBufferSize-BytesToOutput.");
	// The header goes out as ASCII first; if it returns an error, the binary data is never sent.
	Object outs[] = writeHardwareAscii(block);
		valuesSent += ((Integer)outs[1]).intValue();
		String error = (String)outs[2];
		if (!error.equals("")) {
				displayError(error);
		}
		// Only the data bytes are logged; the header is counted in valuesSent but not recorded.
		outs = writeHardwareBinary(values, size, precision);
		valuesSent += ((Integer)outs[0]).intValue();

		if (recordStatus) {
			try {
				binarySign = dataType;
				appendBinaryDataToFile(values, size, precision, ">", "");
			} catch (Exception e) {}
			numCommandsWritten++;
		}
		error = (String)outs[1];
		if (!error.equals("")) {
				displayError(error);
		}
}

/**
 * Parses a definite-length block such as "#3100" followed by 100 data bytes: "#", one digit n, n
 * digits giving the byte count, then the data read through fread.
 */
public final Object[] binblockread(int precision, int dataType) throws Exception {
		if (!isvalid()) displayError("Instrument object OBJ is an invalid object.");
		if (status == CLOSED)	
				displayError("OBJ must be connected to the hardware with FOPEN.");
		int totalToRead = 0;
	// Read "#" from Buffer, Get Total Bytes Read from readData (By def =1 if success)
	Object[] parsedOut = readData(1);
	// Any other first character ends the read; the consumed character is returned and counted in
	// valuesReceived.
	if (!((String)parsedOut[0]).equals("#")) {
		return createBinBlockReadOutput(parsedOut[0], "A binblock is not available to be read.");
	}
	// totalToRead counts header bytes so they can be added to the received count at the end.
	totalToRead++;
	// Read Amount of Characters that hold the Data Size from Buffer
	parsedOut = readData(1);
	// An empty string means the read failed or timed out, and the "#" already consumed is
	// returned.
	String numChars = (String)parsedOut[0];
	if (numChars.equals("")) {
		return createBinBlockReadOutput("#", "A binblock is not available to be read.");
	}
	totalToRead++;
	// Parse Int from numChars
	int numBytesToRead = 0;
	String dataString = "";
	try {
		// A non-digit after "#" is not a valid header; the characters read so far are returned
		// with the error.
		numBytesToRead = Integer.valueOf(numChars).intValue();
	} catch (NumberFormatException e) {
		dataString = "#"+numChars;
		return createBinBlockReadOutput(dataString, "A binblock is not available to be read.");
	}
	// For "#3100", totalToRead is now 1 + 1 + 3 = 5, the full header length.
	totalToRead += numBytesToRead;
	// Read the amount of bytes, from Data size, to be returned
	if (numBytesToRead==0) {
		return createBinBlockReadOutput("#0", "A definite length binblock is not available to be read.");
	}
	// Reads exactly numBytesToRead characters, the digits that spell the data length.
	parsedOut = readData(numBytesToRead);
	dataString = (String)parsedOut[0];
	if (dataString.equals("")) {
		return createBinBlockReadOutput("#"+numBytesToRead, "A binblock is not available to be read.");
	}
	// Parse the byte count from dataString
	int numDigits = numBytesToRead;
	// numDigits keeps the digit count so a failed parse can rebuild the consumed text, such as
	// "#3" plus the digits.
	int dataReceived = 0;
	numBytesToRead = 0;
	try {
		numBytesToRead = Integer.valueOf(dataString).intValue();
	} catch (NumberFormatException e) {
		dataString = "#"+numDigits+dataString;
		return createBinBlockReadOutput(dataString, "A binblock is not available to be read.");
	}
	// A block larger than InputBufferSize is refused after its header has been consumed.
	if (numBytesToRead>inputBufferSize)
			displayError("The binblock contains " + numBytesToRead + " bytes and is greater than InputBufferSize."+LINESEP+"Use FREAD to read the data.");
	// The byte count is turned into a value count: 100 bytes at MINT16 become 50 values.
	parsedOut = fread(numBytesToRead / DATASIZE[precision], precision, dataType);
	dataReceived = ((Integer)parsedOut[1]).intValue();
	// Fewer values than expected are reported as a timeout; the partial data is still returned.
	if (!(dataReceived == (numBytesToRead / DATASIZE[precision]))) {
		parsedOut[2] = "A timeout occurred before the binblock was read.";
	}
	// The count returned is values received plus header bytes, and the header bytes are also added
	// to valuesReceived, since fread only counted the data.
	parsedOut[1] = new Integer(dataReceived + totalToRead);
	valuesReceived += totalToRead;
	return parsedOut;
}

/**
 * Wraps readHardwareAscii so that a failed read yields an empty string, count 0 and the message,
 * letting binblockread test for "" instead of catching exceptions.
 */
private final Object[] readData(int size) {
	try {
		return readHardwareAscii(size);
	} catch (Exception e) {
		Object[] parsedOut = new Object[3];
		parsedOut[0] = "";
		parsedOut[1] = INTEGER_ZERO;
		parsedOut[2] = e.getMessage();
		return parsedOut;
	}
}

/**
 * Builds the result for a failed binblock read: the consumed text, its length as the count, and
 * the message; that length is also added to valuesReceived.
 */
private final Object[] createBinBlockReadOutput(Object output, Object errorMessage) {
		int dataReceived = ((String)output).length();
		Object[] parsedOut = new Object[3];
		parsedOut[0] = output;
		parsedOut[1] = new Integer(dataReceived);
		parsedOut[2] = errorMessage;
		valuesReceived += dataReceived;
		return parsedOut;
}

//*************************************************************************** 
//
//	IOLIB	
		
// Standalone methods of the instrument Object Library.

protected final void deleteInstrumentObject(Instrument obj) {
	// Removes only if present; an object not in the list is ignored.
	int index = allInstrumentObjects.indexOf(obj);
	if (index != -1)
		allInstrumentObjects.removeElementAt(index);
}

/**
 * Removes the most recently added entry of the shared list, whichever object that is; an empty
 * list is left as it is.
 */
public static final void deleteLastCreatedObject() {
	int index = allInstrumentObjects.size();
	if (index != 0)
		allInstrumentObjects.removeElementAt(index-1);
}

/**
 * Validity is just membership in the shared list; as a side effect, every call clears ctrlc_flag,
 * so each public operation starts with the flag reset.
 */
public final boolean isvalid() {
	ctrlc_flag = false;	
	if (allInstrumentObjects.indexOf(this) == -1)
		return false;
	else return true;
}

/**
 * Returns the shared Vector itself, so changes made by a caller affect every later validity check.
 */
public static final Vector jinstrfind() {
	return allInstrumentObjects;
}

/**
 * Toggles recording based on the current recordStatus.
 */
public final void record() throws IniException {
	if (recordStatus) record("off");
	else record("on");
}

/**
 * The parameter shadows the status field, so the switch below uses this.status for the connection
 * state and status for the requested "on" or "off".
 */
public final void record(String status) throws IniException {
	if (!isvalid()) displayError("Instrument object OBJ is an invalid object.");
	status = status.toLowerCase();
	// On a closed object "off" is a no-op and "on" is an error; on an open object, words other
	// than "on" and "off" are ignored in both states.
	switch(this.status) {
		case CLOSED:
			if (status.equals("off"))
				return;
			else
				if (status.equals("on"))
					displayError("OBJ must be connected to the hardware with FOPEN.");
			break;
		case OPEN:
			if (status.equals("on"))
				turnOnRecordStatus();
			else
				if (status.equals("off"))
					turnOffRecordStatus();
			return;
	}
}
	
/**
 * Claims the file name, opens the file and writes the header; if the file cannot be opened,
 * recording is turned back off and a warning is shown instead of an error.
 */
private final void turnOnRecordStatus() throws IniException {
	if (recordStatus == true) return;
	// Refuses a name already claimed by another recording instrument; otherwise the name is
	// claimed before any file work.
	if (openRecordFileNames.indexOf(recordName) != -1)
		displayError("Another instrument object is currently recording to " + recordName+"."+" The RecordName "+LINESEP+
			"property should be set to a new filename or"+" recording should be turned off "+LINESEP+
		"with the RECORD function." );	
	else
		openRecordFileNames.addElement(recordName);
	recordStatus = true;
	try {
		file = new java.io.File(recordName);
		// OVERWRITE and INDEX start from an empty file by deleting it first; APPEND keeps existing
		// content.
		switch (recordMode){
			case OVERWRITE:
			case INDEX:
				file.delete();
				break;
		}
		// Opening in "rw" mode and seeking to the end makes every write below append, whichever
		// mode was chosen.
		appendWriter = new java.io.RandomAccessFile(file,"rw");
		long fileLength = appendWriter.length();
		appendWriter.seek(fileLength);
		// APPEND writes the legend only into a new or empty file, so repeated appends do not
		// repeat it.
		switch (recordMode){
			case APPEND:
				if (fileLength==0) 
					appendLegendToFile();
				break;
			case OVERWRITE:
			case INDEX:
				appendLegendToFile();
				break;
		}
		eventTime = java.util.Calendar.getInstance();
		// The header gives the entry number, the time and the byte order for the platform, such as
		// "little" on PC.
		appendToFile(numCommandsWritten+"      Recording on "+ constructEventTime(eventTime) +"."+" Binary data in "+ BYTE_ORDER_STR[platform] +" endian format.");
		numCommandsWritten++;
	} catch (java.io.IOException e) {
		// turnOffRecordStatus releases the claimed name and closes the writer if it was opened.
		turnOffRecordStatus();
		displayWarning("An error occurred while opening the file. RecordMode has been set to off.");
	}
}
/**
 * Writes the key to the three entry markers: "*" for events, ">" for writes and "<" for reads.
 */
private final void appendLegendToFile() throws IniException {
	appendToFile("Legend: ");
	appendToFile("  * - An event occurred.");
	appendToFile("  > - A write operation occurred.");
	appendToFile("  < - A read operation occurred.");
	appendToFile(" ");
}
/**
 * Writes a closing line and closes the file; in INDEX mode the name then advances so the next
 * recording goes to a new file, such as record.txt to record01.txt.
 */
private final void turnOffRecordStatus() throws IniException {
	// Only release the file name if this object is the one recording to it
	if (recordStatus)
		openRecordFileNames.removeElement(recordName);
	// The name advances only when a recording was actually active.
	if (recordStatus && (recordMode == INDEX))
		recordName = parseFileName(recordName);
	String numCommandsStr = new Integer(numCommandsWritten).toString();
	// The entry number is padded to five columns: 7 becomes "7" followed by four blanks.
	String line =  numCommandsWritten + BLANKS.substring(0, 5-numCommandsStr.length()) + "  Recording off." + LINESEP;
	recordStatus = false;
	numCommandsWritten = 1;
	try {
		// If no writer was ever opened, the counters are reset and nothing is written.
		if (appendWriter == null) return;
		appendToFile(line);
		appendWriter.close();
		appendWriter = null;
		return;
	} catch (java.io.IOException e) {
		displayError(e.getMessage());
	}
}

/**
 * Appends one line with "\n"; a write failure turns recording off and shows a warning.
 */
protected final void appendToFile(String line) throws IniException {	
	try {
		appendWriter.writeBytes(line + "\n");
	} catch (java.io.IOException e) {
		turnOffRecordStatus();
		displayWarning("An error occurred while writing to the file. Recording has been turned off.");
	}
	// Asks the MATLAB editor to reload the record file after every line, even when the write
	// failed.
	com.mathworks.ide.editor.EditorApplication.reloadFileNoPrompt(recordName);
}
/**
 * Writes the entry prefix, then a count line; in VERBOSE mode the text follows in indented slices
 * of 60 characters.
 */
private final void appendAsciiDataToFile(String dataString, int size, String writeReadStr) throws IniException {
	String numCommandsStr = new Integer(numCommandsWritten).toString();

	try {
		appendWriter.writeBytes(numCommandsWritten + BLANKS.substring(0, 5-numCommandsStr.length()) + writeReadStr + " ");
	} catch (java.io.IOException e) {
		turnOffRecordStatus();
		displayWarning("An error occurred while writing to the file. Recording has been turned off.");
	}
	switch (recordDetail) {
		case VERBOSE:
			appendToFile(size + " ascii values.");
			// A 130-character string prints as slices of 60, 60 and 10, each indented by 7 blanks.
			for (int i=0; i<dataString.length(); i+=60) {
				int l= 60;
				if (i+60>dataString.length())
					l = dataString.length()-i;
				appendToFile(BLANKS.substring(0, 7) + dataString.substring(i, i+l));
			}
			break;
		case COMPACT:
			appendToFile(size + " ascii values.");
			break;
	}
}

/**
 * Writes the numbered prefix with ">" or "<", then hands the value list to the compact or verbose
 * writer chosen by recordDetail.
 */
protected final void appendBinaryDataToFile(Object values, int size, int precision, String writeReadStr, String endStr) throws Exception {
	String numCommandsStr = new Integer(numCommandsWritten).toString();

	try {
		appendWriter.writeBytes(numCommandsWritten + BLANKS.substring(0, 5-numCommandsStr.length()) + writeReadStr + " ");
	} catch (java.io.IOException e) {
		turnOffRecordStatus();
		displayWarning("An error occurred while writing to the file. Recording has been turned off.");
	}
	switch (recordDetail) {
		case VERBOSE:
			appendBinaryVerboseToFile(values, size, precision, endStr);
			break;
		case COMPACT:
			appendBinaryCompactToFile(size, precision, endStr);
			break;
	}
}
//	FYI: For 'u' datatypes the signed binary value is shown in hex notation
private final void appendBinaryCompactToFile(int size, int precision, String endStr) throws IniException {
	String finalText = "";
	// The "u" prefix comes from binarySign, so 10 unsigned MINT16 values log as "10 uint16
	// values."; the MDOUBLE case leaves out endStr.
	switch (precision) {
		case MCHAR:
			finalText = size + " " + PRE_DATATYPE_STR[binarySign] + "char values" + endStr + ".";
			break;
		case MINT32:
			finalText = size + " " + PRE_DATATYPE_STR[binarySign] + "int32 values" + endStr + ".";
			break;
		case MINT16:
			finalText = size + " " + PRE_DATATYPE_STR[binarySign] + "int16 values" + endStr + ".";
			break;
		case MINT8:
			finalText = size + " " + PRE_DATATYPE_STR[binarySign] + "int8 values" + endStr + ".";
			break;
		case MSINGLE:
			finalText = size + " single precision values" + endStr + ".";
			break;
		case MDOUBLE:
			finalText = size + " double precision values.";
	}
	appendToFile(finalText);
}
	
/**
 * Writes values as fixed-width hex, followed for MSINGLE and MDOUBLE by their decimal form; a
 * boxed single value is first copied into a shared one-element array.
 */
private final void appendBinaryVerboseToFile(Object dataObj, int size, int precision, String endStr) throws Exception {
	int counter = 0;
	int numTabs = 7;
	String spaces = "                                         ";
	String dataPrintString = "";
	byte[] bits = null;
	int[] intBits = null;
	float[] twoPrintValues = null;
	double[] threePrintValues = null;
	short[] shortBits = null;

	switch (precision) {
		case MCHAR:
			if (dataObj instanceof Byte)
				bits = object2byteArray(dataObj);
			else
				bits = (byte[])dataObj;
			dataPrintString = size + " " + PRE_DATATYPE_STR[binarySign] + "char values" + endStr + ".\n" + spaces.substring(0, numTabs);
			appendWriter.writeBytes(dataPrintString);
			// MCHAR and MINT8 print 2 hex digits per value and break the line after every 16;
			// MINT16 prints 4 digits with 8 per line and MINT32 8 digits with 4 per line.
			for (int i=1; i<=size; i++) {
				appendWriter.writeBytes(dec2hex(bits[i - 1], 2) + " ");
				if (i % 16 == 0)
					appendWriter.writeBytes("\n" + spaces.substring(0, numTabs));
			}
			break;
		case MINT8:
			if (dataObj instanceof Byte)
				bits = object2byteArray(dataObj);
			else
				bits = (byte[])dataObj;
			dataPrintString = size + " " + PRE_DATATYPE_STR[binarySign] + "int8 values" + endStr + ".\n" + spaces.substring(0, numTabs);
			appendWriter.writeBytes(dataPrintString);
			for (int i=1; i<=size; i++) {
				appendWriter.writeBytes(dec2hex(bits[i-1],2)+" ");
				if (i % 16 == 0) {
					dataPrintString = "\n" + spaces.substring(0, numTabs);
					appendWriter.writeBytes(dataPrintString);
				}
			}
			break;
		case MINT16:
			if (dataObj instanceof Short)
				shortBits = object2shortArray(dataObj);
			else
				shortBits = (short[])dataObj;
			dataPrintString = size + " " + PRE_DATATYPE_STR[binarySign] + "int16 values" + endStr + ".\n" + spaces.substring(0, numTabs);
			appendWriter.writeBytes(dataPrintString);
			for (int i=1; i<=size; i++) {
				appendWriter.writeBytes(dec2hex(shortBits[i-1],4)+" ");
				if (i % 8 == 0) {
					dataPrintString = "\n" + spaces.substring(0, numTabs);
					appendWriter.writeBytes(dataPrintString);
				}
			}
			break;
		case MINT32:
			if (dataObj instanceof Integer)
				intBits = object2intArray(dataObj);
			else
				intBits = (int[])dataObj;
			dataPrintString = size + " " + PRE_DATATYPE_STR[binarySign] + "int32 values" + endStr + ".\n" + spaces.substring(0, numTabs);
			appendWriter.writeBytes(dataPrintString);
			for (int i=1; i<=size; i++) {
				appendWriter.writeBytes(dec2hex(intBits[i-1],8)+" ");
				if (i % 4 == 0) {
					dataPrintString = "\n" + spaces.substring(0, numTabs);
					appendWriter.writeBytes(dataPrintString);
				}
			}
			break;
		case MSINGLE:
			// Holds the current row of up to four floats so their decimal forms can follow the
			// row's hex columns.
			float[] singleToPrint = new float[4];
			if (dataObj instanceof Float)
				twoPrintValues = object2floatArray(dataObj);
			else
				twoPrintValues = (float[])dataObj;
			appendWriter.writeBytes(size + " single precision values" + endStr + ".\n" + spaces.substring(0, numTabs));
			// Each float prints as the 8 hex digits of its IEEE bits; after every fourth value the
			// row's four decimals follow.
			for (int i=1; i<=size; i++) {
				dataPrintString = dec2hex(Float.floatToIntBits(twoPrintValues[i-1]), 8);
				appendWriter.writeBytes(dataPrintString + " ");
				singleToPrint[counter] = twoPrintValues[i-1];
				counter++;
				if (counter == 4)
				{
					for (int j=0; j<4; j++)
						appendBinaryText("    ", singleToPrint[j]+"");
					if (i != size)
						appendWriter.writeBytes("\n" + spaces.substring(0, numTabs));
					counter=0;
				}
			}
			// Pads a short final row so its decimals line up with full rows: each missing hex
			// column takes 9 characters, so one leftover value needs 3 × 9 + 4 = 31 blanks, two
			// need 22 and three need 13.
			int[] spaceNeeded = {31, 22, 13};
			if (counter != 0) {
				int num = spaceNeeded[counter-1];
				appendBinaryText(spaces.substring(0, num), singleToPrint[0]+"");
				for (int i=1; i<counter; i++)
					appendBinaryText("    ", singleToPrint[i]+"");
			}
			break;
		case MDOUBLE:
			// Doubles go two per row, each as 16 hex digits followed by both decimals.
			double[] doubleToPrint = new double[2];
			if (dataObj instanceof Double)
				threePrintValues = object2doubleArray(dataObj);
			else
				threePrintValues = (double[])dataObj;
			appendWriter.writeBytes(size + " double precision values." + "\n" + spaces.substring(0, numTabs));
			for (int i=1; i<=size; i++) {
				// The 64 bits are printed a byte at a time from high to low; masking with 255
				// keeps each byte non-negative, so dec2hex's absolute value has no effect here.
				long temp = Double.doubleToLongBits(threePrintValues[i-1]);
				dataPrintString = dec2hex((int)((temp >>> 56) & 255), 2) + dec2hex((int)((temp >>> 48) & 255), 2) + 
				dec2hex((int)((temp >>> 40) & 255), 2) + dec2hex((int)((temp >>> 32) & 255), 2) + 
				dec2hex((int)((temp >>> 24) & 255), 2) + dec2hex((int)((temp >>> 16) & 255), 2) + 
				dec2hex((int)((temp >>>  8) & 255), 2) + dec2hex((int) (temp & 255), 2);
				appendWriter.writeBytes(dataPrintString + " ");
				// A row is full at two values; a leftover single value is padded by 23 blanks, the
				// 17-character width of a missing hex column plus the 6-blank lead.
				doubleToPrint[counter++] = threePrintValues[i-1];
				if (counter == 2) {
					appendBinaryText("      ", doubleToPrint[0]+"");
					appendBinaryText("    ", doubleToPrint[1]+"");
					if (i != size)
						appendWriter.writeBytes("\n" + spaces.substring(0, numTabs));
					counter=0;
				}
			}
			if (counter != 0) {
				appendBinaryText(spaces.substring(0, 23), doubleToPrint[0]+"");
			}
	}
	// Ends the verbose block with an empty line, which also triggers the editor reload in
	// appendToFile.
	appendToFile("");
}
//	If number of digits is too big it rounds up!
private void appendBinaryText(String numSpaces, String dataString) throws IniException {
	try {
		// Only exponent forms are shortened; plain decimals are passed through and padded to 12
		// characters.
		int ePos = dataString.lastIndexOf("E");
		if (ePos != -1) {
			String decimal = dataString.substring(0, ePos);
			// Keeps about five significant digits: "1.2345678E-5" has "6" at index 6, so 1.2345 +
			// 0.0001 gives "1.2346", and the result is "1.2346e-5".
			if (decimal.length() >= 7) {
				// A digit of 5 or more at index 6 rounds up by adding 0.0001 and cutting the
				// string back to 6 characters; smaller digits are just cut.
				if (decimal.substring(6, 7).compareTo("5") >= 0) {
					double decDouble = (new Double(decimal.substring(0, 6))).doubleValue();
					decDouble += .0001;
					decimal = String.valueOf(decDouble);
					if (decimal.length() > 6)
						dataString = decimal.substring(0, 6) + "e" +dataString.substring(ePos+1);
					else
						dataString = decimal + "e" +dataString.substring(ePos+1); 
				} else dataString = decimal.substring(0, 6) + "e" +dataString.substring(ePos+1);
			} else dataString = decimal.substring(0, ePos) + "e" +dataString.substring(ePos+1);

		}
		String bottomString = "";
		// Pads to 12 characters, so "1.2346e-5" gets 3 trailing blanks; longer strings get none.
		if (dataString.length()<12)
			bottomString = BLANKS.substring(0, 12 - dataString.length());
		appendWriter.writeBytes(numSpaces + dataString + bottomString);
	} catch (Exception e) {
		turnOffRecordStatus();
		displayWarning("An error occurred while writing to the file. Recording has been turned off.");
	}
}
/**
 * Makes the next INDEX-mode file name by incrementing the trailing number before the extension, or
 * adding "01" if there is none.
 */
private final String parseFileName(String filePathAndName) {
	if(filePathAndName.equals("")) return "";
	String fileName = "";
	String path = "";
	// When a separator is present, fileName keeps it as its first character and path holds the
	// part before it, so path + fileName rebuilds the full path.
	int slashIndex = filePathAndName.lastIndexOf(FILESEP);
	if (slashIndex == -1)
		fileName = filePathAndName;
	else {
		path = filePathAndName.substring(0, slashIndex );
		fileName = filePathAndName.substring(slashIndex);
	}
		boolean hasExtension = true;
		// Without an extension ".txt" is appended only so the parsing below works; hasExtension
		// false keeps it out of the result, so "trace" becomes "trace01".
		int endIndex = fileName.lastIndexOf(".");
		if (endIndex == -1) {
		endIndex = fileName.length();
		fileName += ".txt";
		hasExtension = false;
	}
		String extension = fileName.substring(endIndex, fileName.length());
		// Checks the character just before the extension for a trailing number.
		boolean hasDigits = Character.isDigit(fileName.charAt(endIndex-1));
		if (hasDigits) {
			int countDigits = 0;
			// Counts the digits back from the dot, stopping at the start of the name: "log007.txt"
			// has 3.
			while (hasDigits && (endIndex-countDigits) >= 1) {
				hasDigits = Character.isDigit(fileName.charAt(endIndex-countDigits-1));
				if (hasDigits) {
					countDigits++;
				}
			}
			String startOfName = fileName.substring(0, endIndex - countDigits);
			String digitsPart = fileName.substring(endIndex - countDigits, endIndex);
			Integer orgNumDigits = new Integer(digitsPart);
			int newValue = orgNumDigits.intValue() + 1;
			Integer newNumDigits = new Integer(newValue);
			String stringNew = newNumDigits.toString();
			// Leading zeros keep the width: "log007.txt" becomes "log008.txt", while "data09.txt"
			// becomes "data10.txt" with no padding.
			int lengthDiff = countDigits - stringNew.length();
			if (lengthDiff > 0)
				fileName = startOfName + ZEROS.substring(0, lengthDiff) + newValue;	
			else
				fileName = startOfName + newValue;
			if (hasExtension == true)
				fileName += extension;
  	} else {
			// With no trailing number "01" is added: "record.txt" becomes "record01.txt".
			String startOfName = fileName.substring(0, endIndex);
			if (hasExtension == true)
				fileName = startOfName+"01"+extension;
			else
				fileName = startOfName+"01";
		}
	return path + fileName;
}	

// *********************************************************************
//
//	PROPINFO
//
	
// Public methods of the instrument Object Library.
public final Object[] propinfo(String[] properties) throws IniException {
	// Returns one six-element array for each requested name: type, constraint, constraint value,
	// default, read-only setting and interface flag.
	if (!IS_TOOLBOX_INSTALLED)
		displayError("Undefined function or variable 'propinfo'.");
	if (!isvalid()) displayError("Instrument object OBJ is an invalid object.");
	// The subclass refreshes objectProps first so the reported values reflect the current object.
	updateObjectSpecificProperties(objectProps);
	int numProps = objectProps.length;
	Object[] finalOutput = new Object[6];
	Object[] cellArrayOutput = new Object[properties.length];
	String[] validPropNames = new String[numProps];
	for (int i=0; i<numProps; i++)
		validPropNames[i]=objectProps[i].name.toLowerCase();
	for (int i=0; i<properties.length ; i++) {
		// Names match by case-insensitive prefix, so "time" resolves to the first property
		// starting with it; an unmatched name throws.
		int matchedIndex = findPropertyCompleteName(properties[i].toLowerCase(), validPropNames, properties[i]);
		if (objectProps[matchedIndex].hidden == GRANDFATHERED)
			displayGrandfatheredWarning(objectProps[matchedIndex].name);
		finalOutput[0] = objectProps[matchedIndex].type;
		finalOutput[1] = objectProps[matchedIndex].constraint;
		finalOutput[2] = objectProps[matchedIndex].constraintValue;
		finalOutput[3] = objectProps[matchedIndex].defaultValue;
		finalOutput[4] = objectProps[matchedIndex].readOnly;
		finalOutput[5] = new Integer(objectProps[matchedIndex].interfaceSpecific);
		// finalOutput is reused for each property, so each entry stores a clone of it.
		cellArrayOutput[i] = finalOutput.clone();
	}
	return cellArrayOutput;
}

/**
 * Lists every VISIBLE property as a seven-element array that starts with the name; hidden and
 * renamed properties are left out.
 */
public final Object[] propinfo() throws IniException {
	if (!IS_TOOLBOX_INSTALLED)
		displayError("Undefined function or variable 'propinfo'.");
	if (!isvalid()) displayError("Instrument object OBJ is an invalid object.");
	updateObjectSpecificProperties(objectProps);
	int numProps = objectProps.length;

	// Sized by the count of properties that are neither GRANDFATHERED nor HIDDEN, matching the
	// VISIBLE entries filled below.
	Object[] cellArrayOutput = new Object[getNumberOfValidProps()];
	Object[] localProptable = new Object[7];
	Object[] finalOutput;
	int cellArrayIndex = 0;
	for (int i=0; i<numProps; i++) {
		if (objectProps[i].hidden == VISIBLE) {
			localProptable[0] = objectProps[i].name;
			localProptable[1] = objectProps[i].type;
			localProptable[2] = objectProps[i].constraint;
			localProptable[3] = objectProps[i].constraintValue;
			localProptable[4] = objectProps[i].defaultValue;
			localProptable[5] = objectProps[i].readOnly;
			localProptable[6] = new Integer(objectProps[i].interfaceSpecific);
			// localProptable is reused each time round, so each stored entry is a clone.
			finalOutput = localProptable.clone();
			cellArrayOutput[cellArrayIndex++]=finalOutput;
		}
	}
	return cellArrayOutput;	
}

/**
 * Resolves a property by prefix and returns its allowed values for set; double properties return
 * an empty string and read-only ones throw.
 */
public final Object createPropSetArray(String property) throws IniException {
	int numProps = objectProps.length;
	String[] validPropNames = new String[numProps];
	for (int i=0; i<numProps; i++)
		validPropNames[i]=objectProps[i].name.toLowerCase();
	int matchedIndex = findPropertyCompleteName(property.toLowerCase(), validPropNames, property);
	if (objectProps[matchedIndex].readOnly.equals("always")) displayError("Attempt to modify read-only " + displayName + " property: '" + objectProps[matchedIndex].name + "'.");
	// Properties of type "double" return "" instead of their constraint value.
	if (objectProps[matchedIndex].type.equals("double"))
		return "";
	else
		return objectProps[matchedIndex].constraintValue;
}

/**
 * Formats an enum property's values with the default in braces: values {"on", "off"} with default
 * "off" give "[ on | {off} ]".
 */
public final String createPropSetDisplay(String[] property) throws IniException {
	int numProps = objectProps.length;
	String[] validPropNames = new String[numProps];
	for (int i=0; i<numProps; i++)
		validPropNames[i]=objectProps[i].name.toLowerCase();
	int matchedIndex = findPropertyCompleteName(property[0].toLowerCase(), validPropNames, property[0]);
	if (objectProps[matchedIndex].readOnly.equals("always")) displayError("Attempt to modify read-only " + displayName + " property: '" + objectProps[matchedIndex].name + "'.");
	// Non-enum properties, and enums whose constraint value is not a String array, get the
	// fixed-set message instead.
	if (objectProps[matchedIndex].constraint.equals("enum")) {
		try {
			String[] enumVals = (String[])objectProps[matchedIndex].constraintValue;
			String defaultVal = (String)objectProps[matchedIndex].defaultValue;
			String outputStr = "[ ";
			for (int i=0; i<enumVals.length; i++) {
				if (enumVals[i].equals(defaultVal))
					outputStr += "{" +enumVals[i] + "}";
				else 
					outputStr += enumVals[i];
				if (i!= enumVals.length-1)
					outputStr += " | ";
				else
					outputStr += " ]";
			}
			return outputStr;
		} catch (ClassCastException e) {
			return "A "+displayName+" object's '"+objectProps[matchedIndex].name+"' property does not have a fixed set of property values.";
		}
	} else  {
		return "A "+displayName+" object's '"+objectProps[matchedIndex].name+"' property does not have a fixed set of property values.";
	}
}

	/**
	 * Returns VISIBLE property names in objectProps order, the same order isInterfaceSpecific
	 * uses.
	 */
	public final String[] getPropertyNames() {
			int numProps = objectProps.length;
			int numValidProps = getNumberOfValidProps();
		int validPropIndex = 0;
		String[] validProps = new String[numValidProps];
		for (int i=0; i<numProps; i++)
			if (objectProps[i].hidden == VISIBLE) 
							validProps[validPropIndex++] = objectProps[i].name;
			return validProps;
	}
	
	/**
	 * Starts from the full count and subtracts each GRANDFATHERED or HIDDEN property.
	 */
	private final int getNumberOfValidProps() {
		int numValidProps = objectProps.length;
			for (int i=0; i<objectProps.length; i++) {
				if (objectProps[i].hidden == GRANDFATHERED || objectProps[i].hidden == HIDDEN) 
					numValidProps--;
			}
			return numValidProps;	
	}

/**
 * Entry i is the interfaceSpecific flag of the i-th name that getPropertyNames returns.
 */
public final int[] isInterfaceSpecific() {
	int numProps = objectProps.length;
	int validPropIndex = 0;
	int[] interfaces = new int[getNumberOfValidProps()];
	for (int i=0; i<numProps; i++)
		if (objectProps[i].hidden == VISIBLE) 
		interfaces[validPropIndex++] = objectProps[i].interfaceSpecific;
	return interfaces;
}

/**
 * Lists visible properties whose readOnly setting is "always".
 */
public final String[] getNonSettable() {
	int numProps = objectProps.length;
	// Sized for every property and filled from the front, so entries after the last match stay
	// null.
	String[] nonSettable = new String[numProps];
	int validPropIndex=0;
	for (int i=0; i<numProps; i++) {
		if (objectProps[i].hidden == VISIBLE) {
			if (objectProps[i].readOnly.equals("always")) {
				nonSettable[validPropIndex++]=objectProps[i].name;
			} 
		}
	}
	return nonSettable;
}

/**
 * Returns the same three property names in a new array on each call.
 */
public static final String[] findStructProps () {
	String[] structProps = new String[3];
	structProps[0] = "BusManagementStatus";
	structProps[1] = "HandshakeStatus";
	structProps[2] = "PinStatus";
	return structProps;
}

// *********************************************************************
//
//	SUPERCLASS
//

protected synchronized void putDataInOutputVector(Object dataVals, int size, int class_defined) throws java.io.IOException {
	// Stores one pending write as three elements: size as a Double, precision code as an Integer,
	// then the data.
	outputBufferData.addElement(new Double(size));
	outputBufferData.addElement(new Integer(class_defined));
	outputBufferData.addElement(dataVals);
	bytesToOutput += size * DATASIZE[class_defined];
	asyncWriteFlag = true;
}

/**
 * True while any pending write triple is stored.
 */
protected synchronized boolean dataAvailableOutputVector() throws java.io.IOException {
	if (outputBufferData.isEmpty())
		return false;
	else
		return true;
}

/**
 * The getters read only the first triple, at indices 0 to 2.
 */
protected synchronized double getDoubleFromOutputVector() throws java.io.IOException {
	return ((Double)(outputBufferData.elementAt(0))).doubleValue();
}

protected synchronized int getIntFromOutputVector() throws java.io.IOException {
	return ((Integer)(outputBufferData.elementAt(1))).intValue();
}

/**
 * Read the size and precision before this call, because it clears the whole vector once it has the
 * data.
 */
protected synchronized Object getObjectFromOutputVector() throws Exception {
	Object outputData = outputBufferData.elementAt(2);
	flushOutputVector();
	return outputData; 
}
	
protected synchronized void flushOutputVector() throws Exception {
	outputBufferData.removeAllElements();
}

/**
 * Stores at bInEnd and wraps to 0 at capacity; with bInLength 4 and bInEnd 3, the next index after
 * the store is 0.
 */
protected synchronized void bInPut(byte data) {
		inputBuffer[bInEnd] = data;
		bInEnd++;
		if (bInEnd == bInLength)
			bInEnd = 0;
	bytesAvailable++;
	readAsyncCount--;
}

/**
 * Throws when empty; otherwise takes the byte at bInStart and wraps that index the same way bInPut
 * wraps bInEnd.
 */
protected synchronized byte bInGet() throws IniException {
	if (bytesAvailable == 0) 
		displayError("Input buffer empty.");
	byte data = inputBuffer[bInStart];
	bInStart++;
	bytesAvailable--;
	if (bInStart == bInLength)
		bInStart=0;
	return data;  
}
	
/**
 * Drains every unread byte; flushinput uses this to empty the ring.
 */
protected synchronized byte[] readInBuffer() throws IniException {
	return readInBuffer(bytesAvailable);
}
	
protected synchronized byte[] readInBuffer(int size) throws IniException {
		byte[] buffer = new byte[size];
		for (int i = 0; i < size; i++) {
			buffer[i] = bInGet(); 
	}
		return buffer;
	}

/**
 * Each byte becomes one char by a direct cast, so byte values above 127 map to the char range
 * above 0xFF00 rather than 128 to 255.
 */
protected synchronized String readInBufferAscii(int size) throws IniException {
	StringBuffer outBuilder = new StringBuffer(size);
	for (int i = 0; i < size; i++) {
		outBuilder.append(new java.lang.Character((char)bInGet()).toString());
	}
	return outBuilder.toString();
}
	
/**
 * With no terminators in TERMINATOR mode there is nothing to match, so bytes are stored without
 * the event parser, which would otherwise index terminators[0].
 */
protected synchronized void fillInBuffer(byte[] buffer, byte[] terminators) { 
	if (terminators.length ==0 && bytesAvailableFcnMode==TERMINATOR) {
		fillInBuffer(buffer, buffer.length);
		return;
	}
	fillInBuffer(buffer, terminators, buffer.length);
}
	
/**
 * Stores the first bytesReceived bytes and, when a BytesAvailableFcn is set, runs the event parser
 * after each byte so the counts it sees include that byte.
 */
protected synchronized void fillInBuffer(byte[] buffer, byte[] terminators, int bytesReceived) { 
	for (int i = 0; i < bytesReceived; i++) {
		bInPut(buffer[i]);
		if (!bytesAvailableFcn.equals(ACTION))
			byteAvailableEventOccurred(buffer[i], BYTES_AVAILABLE_FCN, terminators);
	}
}

protected synchronized void fillInBuffer(byte[] buffer) { 
	fillInBuffer(buffer, buffer.length);
}
	
/**
 * Stores bytes only, without any BytesAvailable event.
 */
protected synchronized void fillInBuffer(byte[] buffer, int bytesReceived) { 
	for (int i = 0; i < bytesReceived; i++)
		bInPut(buffer[i]);
}

/**
 * TERMINATOR mode fires after one terminator byte, or after two consecutive bytes matching a
 * two-byte terminator; BYTE mode fires each time BytesAvailable reaches a multiple of
 * BytesAvailableFcnCount.
 */
private synchronized void byteAvailableEventOccurred(byte currentByte, int callbackType, byte[] terminators) {
	switch (bytesAvailableFcnMode) {
		case TERMINATOR:
			// After a first terminator byte, only terminators[1] fires; any other byte clears the
			// state, so with {13, 10} the input 13, 13, 10 raises no event.
			if (foundFirstTerminator) {
				if (currentByte == terminators[1]) {
					eventTime = java.util.Calendar.getInstance();
					executeEvent(callbackType, "BytesAvailable", eventTime, new IniEvent("BytesAvailable", constructClockVector(eventTime)));
					foundFirstTerminator=false;
				} else
					foundFirstTerminator=false;  // Reset parser
			} else {
				// A single-byte terminator fires at once; a two-byte one arms foundFirstTerminator
				// and waits for the next byte.
				if (currentByte == terminators[0]) {
					if (terminators.length == 1) {
						eventTime = java.util.Calendar.getInstance();
						executeEvent(callbackType, "BytesAvailable", eventTime, new IniEvent("BytesAvailable", constructClockVector(eventTime)));
					} else foundFirstTerminator=true;
				} else
					foundFirstTerminator=false;  // Reset parser
			}
			break;
		case BYTE:
			// With a count of 48, events fire at 48, 96 and so on unread bytes; reads between
			// arrivals shift these points.
			if (bytesAvailable%bytesAvailableFcnCount==0) {
				eventTime = java.util.Calendar.getInstance();
				executeEvent(callbackType, "BytesAvailable", eventTime, new IniEvent("BytesAvailable", constructClockVector(eventTime)));
			}
			break;
	}
}	

public synchronized void executeEvent(int callbackType, String type, java.util.Calendar timeStamp, Object data) {
	// A value of 1 disables the callback; this class only writes 0 to these entries.
	if (disabledCallbacks[callbackType]==1)	return;
	// This is a post-increment, so up to 101 timer callbacks wait at once. ActionQueue lowers
	// timerCallbackCount as each one runs; a dropped event still raises it.
	if (callbackType == TIMER_FCN && timerCallbackCount++ >100)
		return;
	// The callback runs later, when MATLAB is ready; this method only queues it.
	com.mathworks.toolbox.instrument.ActionQueue aq = new com.mathworks.toolbox.instrument.ActionQueue(this, callbackType, data);
	com.mathworks.jmi.Matlab.whenMatlabReady(aq);
	IniEvent eventData = (IniEvent)data;
	// When recording, the event is logged with "*" and, for error, pin and trigger events, a
	// detail line; logging failures are ignored.
	if (recordStatus) {
		String numCommandsStr = new Integer(numCommandsWritten).toString();
		try {
			appendToFile(numCommandsWritten + BLANKS.substring(0, 5-numCommandsStr.length()) + "* " + type + " event occurred at " + constructEventTime(timeStamp) + ".");
			if (eventData.Data instanceof IniErrorEvent) {
				appendToFile(BLANKS.substring(0, 7) + ((IniErrorEvent)eventData.Data).Message);
			} else if (eventData.Data instanceof IniPinEvent) {
				appendToFile(BLANKS.substring(0, 7) + ((IniPinEvent)eventData.Data).Pin + " is '" + ((IniPinEvent)eventData.Data).PinValue + "'.");
			} else if (eventData.Data instanceof IniTriggerEvent) {
				appendToFile(BLANKS.substring(0, 7) + "Trigger line is " + (((IniTriggerEvent)eventData.Data).TriggerLine) + ".");
			}

		} catch (Exception e) {}
		numCommandsWritten++;
	}
}

/**
 * Raises the Error event only when an ErrorFcn is set.
 */
protected synchronized void executeErrorEvent(java.util.Calendar eventTime, String eventMessage) {
	if (!errorFcn.equals(ACTION))
		executeEvent(ERROR_FCN, "Error", eventTime, new IniEvent("Error", constructClockVector(eventTime), eventMessage));
} 

/**
 * Adds an action code to the end of the queue.
 */
public void queueAction(int action) {
	actionQueue.addElement(new Integer(action));
}

/**
 * Reports an action only when at least two codes are queued.
 */
protected boolean isActionAvailable() {
		if (actionQueue.size() >= 2)
			return true;
		else
			return false;
}
/**
 * Removes and returns the oldest code; the caller checks isActionAvailable first, since an empty
 * Vector throws from firstElement.
 */
protected  int getNextAction() {
		int action = ((Integer)actionQueue.firstElement()).intValue();
	actionQueue.removeElementAt(0);
		return action;
}

/**
 * Text shown for an object that is no longer in the shared list.
 */
protected final String invalidDisplay() {
	return LINESEP + " Invalid instrument object." + LINESEP +
		   " This object has been deleted and cannot be" + LINESEP + 
		   " connected to the hardware. This object should" + LINESEP +
		   " be removed from your workspace with CLEAR." + LINESEP + " " + LINESEP;
}

/**
 * Builds a 1-by-6 clock row of year, month, day, hour, minute and second.
 */
protected static final double[][] constructClockVector(java.util.Calendar clock) {
	double[][] vector = new double[1][6];
	double millis = clock.get(java.util.Calendar.MILLISECOND);
	vector[0][0] = clock.get(java.util.Calendar.YEAR);
	// Calendar months count from 0, so 1 is added to give 1 for January.
	vector[0][1] = clock.get(java.util.Calendar.MONTH) + 1;	
	vector[0][2] = clock.get(java.util.Calendar.DATE);
	vector[0][3] = clock.get(java.util.Calendar.HOUR_OF_DAY);
	vector[0][4] = clock.get(java.util.Calendar.MINUTE);
	// Milliseconds are folded into the seconds and rounded: 30 s and 750 ms give 31.
	vector[0][5] = (int)Math.round(clock.get(java.util.Calendar.SECOND) + millis/1000.0);
	return vector;
}

/**
 * Formats a timestamp like "05-Jan-2001 at 09:07:03.042" using MONTHS and zero padding.
 */
protected final String constructEventTime(java.util.Calendar clock) {
	return  padWithZero(clock.get(java.util.Calendar.DATE)) + "-" + MONTHS[clock.get(java.util.Calendar.MONTH)] + "-" +
		clock.get(java.util.Calendar.YEAR) + " at "+ padWithZero(clock.get(java.util.Calendar.HOUR_OF_DAY)) + ":"  +
		padWithZero(clock.get(java.util.Calendar.MINUTE)) + ":" + padWithZero(clock.get(java.util.Calendar.SECOND)) +"."+ 
		padMilliWithZero(clock.get(java.util.Calendar.MILLISECOND));
}

/**
 * Pads to two digits, so 7 becomes "07".
 */
private final String padWithZero(int val) {
	if (val < 10) 
		return "0"+val;
	else 
		return (new Integer(val).toString());
}

/**
 * Pads to three digits: 5 becomes "005" and 42 becomes "042".
 */
private final String padMilliWithZero(int val) {
	if (val < 10) 
		return "00"+val;
	else if (val < 100) 
		return "0"+val;
	else 
		return (new Integer(val).toString());
}

/**
 * Returns the index of the first name starting with the lowercased prefix, or throws if none does.
 */
protected final int findPropertyCompleteName(String propPart, String[] completeNames, String origMatlabInput) throws IniException {
	int size = completeNames.length;
	for (int i=0; i < size; i++) {
		if (completeNames[i].startsWith(propPart)) {
			// Ambiguity is checked only against the next entry in the array; an exact match of the
			// whole name is accepted even when the next entry shares the prefix.
			if(i+1<size && completeNames[i+1].startsWith(propPart) && !(completeNames[i].equals(propPart))) displayError("Specified property: '" + origMatlabInput + "' is not unique.");
			return i; 
		}
	}
	// Thrown directly rather than through displayError, with the caller's original spelling in the
	// message.
	throw new IniException("Invalid property: '" + origMatlabInput + "' specified.");
}

/**
 * For a name starting with "mw", drops those two characters and the four before the first dot,
 * then uppercases: "mwxyz1234.ext" gives "XYZ".
 */
protected final String getVendorName(String callerObj) {
	if (callerObj.startsWith("mw"))
		callerObj = callerObj.substring(2, callerObj.indexOf(".") -4).toUpperCase();
	return callerObj;
}

/**
 * Parses a decimal integer and throws NumberFormatException on bad input.
 */
protected final int str2num(String str) {
	return Integer.valueOf(str).intValue();
}

/**
 * Parses base 16: "1F" gives 31.
 */
protected final int hex2dec(String str) throws Exception {
	return Integer.parseInt(str, 16);
}

/**
 * Returns exactly numDigits hex digits, zero-padded or cut from the left.
 */
protected final String dec2hex(int dec, int numDigits) {
	String hex;
	// For SIGNED data the sign is dropped: -1 at width 2 gives "01"; for UNSIGNED, -1 gives
	// "ffffffff" cut to "ff".
	if (binarySign == SIGNED) 
		dec = Math.abs(dec); 
	try {
		hex = Integer.toHexString(dec);
	} catch (Exception e) {
		hex = "?";
	}
	// A negative k means too many digits, so only the rightmost numDigits are kept.
	int k = numDigits-hex.length();
	if (k < 0) 
		return hex.substring(hex.length()-numDigits);
	return ZEROS.substring(0, k) + hex;
}

/**
 * Accepts only type codes 1, 4 and 16, in a single row; a 0-by-0 value returns ACTION without
 * touching the callback tables, and a valid value sets the eval or feval form for callbackIndex.
 */
protected final MLArrayRef verifyActionValue(String newActionName, int callbackIndex, MLArrayRef callbackArrayRef) throws IniException {
	int classID = callbackArrayRef.getType();
	if (classID != 1 && classID != 4 && classID != 16) displayError(newActionName+ACTIONERROR);
	// The type check runs first, so an empty value of another type is still an error.
	if (callbackArrayRef.getM()==0 && callbackArrayRef.getN()==0)
		return ACTION; // "[]" assigned to ActionProperty
	if (callbackArrayRef.getM() != 1) displayError(newActionName+ACTIONERROR);
	// For type 1 the first element is read with cellInfoAt(0) and must be type 4 or 16; the
	// element reference is disposed on both paths.
	if (classID == 1) {
		MLArrayRef val = callbackArrayRef.cellInfoAt(0);
		if (val.getType() != 4 && val.getType() != 16) {
			val.dispose();
			displayError(newActionName+ACTIONERROR);
		}
		val.dispose();
	}
	// A type 4 value is kept as an eval string; types 1 and 16 keep the whole reference for feval.
	if (classID == 4) {
		callbackType[callbackIndex] = EVAL;
		evalString[callbackIndex] = (String)callbackArrayRef.getData();
	} else {
		callbackType[callbackIndex] = FEVAL;
		callbackData[callbackIndex] = callbackArrayRef;
	}
	return callbackArrayRef;		
}
	
/**
 * A type 4 callback is sent to convertToCellMLArrayRef; on success the result replaces it and the
 * index switches to FEVAL, and on null the original reference is returned.
 */
protected MLArrayRef updateFcnProperty(MLArrayRef functionCallback, int callbackIndex) {
	MLArrayRef val;
	if (functionCallback.getType() == 4) {
		val = convertToCellMLArrayRef(functionCallback);
		if (val != null) {
			functionCallback = val;
			callbackType[callbackIndex] = FEVAL;
			callbackData[callbackIndex] = functionCallback;
		}
	}
	return functionCallback;
	
}
	
/**
 * Returns null when the string data is null or the MATLAB call throws, so the caller keeps the
 * string form.
 */
protected final MLArrayRef convertToCellMLArrayRef(MLArrayRef str) {
	String funcStr = (String)str.getData();
	if (funcStr == null) return null;
	String[] cellMatlabInput = new String[]{funcStr};
	Object[] matlabInputs = new Object[2];
	// Passes this numeric argument and a one-element String array to system_dependent and returns
	// its first output.
	matlabInputs[0] = new Integer(45);
	matlabInputs[1] = cellMatlabInput;
	try {
		return (MLArrayRef)Matlab.mtFeval("system_dependent",  matlabInputs, 1);
	} catch (Exception e) {
		return null;
	}
}
	
/**
 * Tests exact equality with ==, so a value like 9600.0000001 does not match 9600.
 */
protected final boolean verifySetValues(double[] setValues, double value) {
	for (int i = 0; i < setValues.length; i++)
		if (setValues[i] == value)
			return true;
	return false;
}

/**
 * Both bounds are inclusive: with min 1 and max 10, 10 passes and 11 fails.
 */
protected final boolean verifySetRange(int toCheck, int min, int max) {
	if (toCheck <= max && toCheck >= min)
		return true;
	return false;
}

/**
 * Unboxes into a shared static one-element array, which the next call on any object overwrites;
 * the sibling converters below work the same way.
 */
protected static final byte[] object2byteArray(Object dataObj) {
	Byte byteObj = (Byte) dataObj;
	singleByteMessage[0] = byteObj.byteValue();
	return singleByteMessage;

}

protected final short[] object2shortArray(Object dataObj) {
	Short shortObj = (Short) dataObj;
	singleShortMessage[0] = shortObj.shortValue();
	return singleShortMessage;
}

protected final int[] object2intArray(Object dataObj) {
	Integer intObj = (Integer) dataObj;
	singleIntegerMessage[0] = intObj.intValue();
	return singleIntegerMessage;
}

protected final float[] object2floatArray(Object dataObj) {
	Float floatObj = (Float) dataObj;
	singleFloatMessage[0] = floatObj.floatValue();
	return singleFloatMessage;
}

protected final double[] object2doubleArray(Object dataObj) {
	Double doubleObj = (Double) dataObj;
	singleDoubleMessage[0] = doubleObj.doubleValue();
	return singleDoubleMessage;
}

protected static final char[] object2charArray(Object dataObj) {
	Character charObj = (Character) dataObj;
	singleCharacterMessage[0] = charObj.charValue();
	return singleCharacterMessage;
}

/**
 * 0 gives "off" and any other value, negatives included, gives "on".
 */
protected final String int2OnOff(int intIn) {
	switch(intIn) {
		case 0 :
			return "off";
		default :
			return "on";			
	}
}
	
protected final String bool2OnOff(boolean state) {
	if (state)
		return "on";
	else
		return "off";
}

protected final int bool2int(boolean state) {
	if (state)
		return 1;
	else
		return 0;
}

/**
 * Only values above 0 are true, so -1 is false here even though int2OnOff maps it to "on".
 */
protected final boolean int2bool(int value) {
	if (value <= 0)
		return false;
	else
		return true;
}

/**
 * Always throws, so every check written as a call to this method stops the caller at that point.
 */
protected final void displayError(String error) throws IniException {
	throw new IniException(error);	
}

/**
 * Sends the text to MATLAB's warning function; if that call fails, the warning is dropped without
 * error.
 */
protected final void displayWarning(String error) {
	Object[] matlabInputs = new Object[1];
	matlabInputs[0] = error;
	try {
		Matlab.mtFevalConsoleOutput("warning", matlabInputs, 0);
	} catch (Exception e) {}
}

/**
 * Shows the rename warning for property index prop only the first time, since warningIssued is
 * shared by all instruments.
 */
protected final void displayGrandfatheredWarning(int prop, String prop2, String prop3)
{
    if (warningIssued[prop] == 0)
    {
        warningIssued[prop] = 1;
        displayWarning(prop2+" has been renamed "+prop3+"."+LINESEP+
                        "Refer to the Release Notes for more information.");
    }
}

/**
 * Maps an old name to its new name by replacing "Action" with "Fcn", then looks up its index for
 * the once-only warning.
 */
protected final void displayGrandfatheredWarning(String prop2)
{
    int keyIndex = prop2.indexOf("Action");
    // For "BytesAvailableActionCount", "Action" starts at 14, giving "BytesAvailable" + "Fcn" +
    // "Count".
    String prop3 = (prop2.substring(0,keyIndex)).concat("Fcn").concat(prop2.substring(keyIndex + 6));
    for (int i = 0; i < NEW_NAMES_FOR_GRANDFATHERED_PROPS.length; i++)
    {
        if (NEW_NAMES_FOR_GRANDFATHERED_PROPS[i].equals(prop3))
        {
            displayGrandfatheredWarning(i, prop2, prop3);
            return;
        }
    }

}

/**
 * Builds the message used by every read-only setter.
 */
protected final String createReadOnlyPropertyError(String propertyName) {
	return "The property: '"+propertyName+"' is read-only.";
}

/**
 * Static method to determine the Jars Version.
 *
 * @return the version string of the jar.
 */
public static final String jarVersion() {
	// Returns a fixed string.
	return "Version 1.1 (R12.1)";
}

public static void main(String[] args) {
}

}
