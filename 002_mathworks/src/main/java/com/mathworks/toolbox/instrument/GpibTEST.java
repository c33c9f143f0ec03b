/*
 * Binds a GPIB instrument object to a native library loaded from a caller-given path, under the
 * fixed vendor name "Test". Every device operation is a native method keyed by boardID, so none of
 * them can run until that library has loaded. The three-argument constructor configures the
 * properties first and only then loads the library. If the load fails, the object is deleted and
 * the error text is displayed.
 */
package com.mathworks.toolbox.instrument;

/**
* The Test gpib object. It uses the "Test" vendor name and loads
* the native library given to the constructor.
*/
public class GpibTEST extends GpibDll {
	
	/**
	 * These native methods resolve against the library that the three-argument constructor loads.
	 * Calling any of them before a successful load throws UnsatisfiedLinkError.
	 */
	public native int Create(int boardID, int primaryAddress, int secondaryAddress, 
		double timeout, boolean readTerminationFlag, boolean eoiFlag);
	public native int Close(int boardID);
	public native int Clear(int boardID);
	public native int Set(int boardID, int attribute, int value);
	public native int SetDouble(int boardID, int attribute, double value);
	public native double GetDouble(int boardID, int attribute);
	
	public native int Write(int boardID, String theData, int size, 
		int lastIndex);
	public native int WriteBinaryByte(int boardID, byte theData[], int index, int count);
	public native int WriteBinaryShort(int boardID, short theData[], int index, int count);
	public native int WriteBinaryInt(int boardID, int theData[], int index, int count);
	public native int WriteBinaryFloat(int boardID, float theData[], int index, int count);
	public native int WriteBinaryDouble(int boardID, double theData[], int index, int count);
	public native int WriteBinaryChar(int boardID, char theData[], int index, int count);
	
	public native Object[] Read(int boardID, int precision);
	public native Object[] ReadBinary(int boardID, int precision, int indexArraySize);
	
	public native int WriteBinaryByteAsync(Instrument obj, int boardID, byte[] byteArray, 
		int asyncWriteCount);	
	public native int ReadBinaryByteAsync(Instrument obj, int boardID, int asyncWriteCount);
	public native byte[] GetAsyncReadData(int boardID, int asyncReadCount);
	public native int StopAsync(int boardID);	
	
	public native int Trigger(int boardID);
	public native int Lines(int boardID, int mask, int action);
	public native String HwInfo(int boardID);
	public native int[] FindBoards();
	public native int PPollConfig(int boardID, int pollAddress, int dataLine, int senseVoltage);
	public native int PPoll(int boardID, int timeout);
	public native int SPoll(int boardID);
	public native String TranslateErrorCode(int errorCode, int boardID);
	
	/**
	 * This constructor never loads a library; the new object goes straight to
	 * deleteInstrumentObject.
	 */
	public GpibTEST() throws IniException {
		deleteInstrumentObject(this);
	}

	public GpibTEST(String theVendor, int boardIndex, int primaryAddress) throws Exception {
		try {
			// theVendor serves both as the vendor argument here and as the path given to
			// System.load, which requires an absolute file name.
			configureProps(theVendor, "Test", boardIndex, primaryAddress, true);
			System.load(theVendor);
		} catch (SecurityException e) {
			deleteInstrumentObject(this);
			displayError(e.getMessage());
		} catch(UnsatisfiedLinkError e) {
			deleteInstrumentObject(this);
			displayError(e.getMessage());
		}
	}

	/**
	 * Only 7 and 8 are allowed, and the method is final, so subclasses cannot change the set.
	 */
	protected final int[] getValidCompareBits() {
		return new int[]{7, 8};
	}

}
