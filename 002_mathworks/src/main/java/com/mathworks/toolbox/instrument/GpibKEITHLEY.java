package com.mathworks.toolbox.instrument;

/**
 * GPIB adaptor whose native methods bind to the library loaded by the three-argument constructor.
 * Until that System.load succeeds, calling any native method throws UnsatisfiedLinkError. The read
 * check always fails here, and the write check fails when writeTransferMode is 1.
 */
public class GpibKEITHLEY extends GpibDll {
    //***************************************************************************
    // GPIB KEITHLEY method declarations
    //***************************************************************************
    public native int Create(int boardIndex,
                             int primaryAddress,
                             int secondaryAddress,
                             double timeout,
                             boolean eoi, boolean eos);
    public native int Close(int gpibDllObjectID);
    public native int Clear(int gpibDllObjectID);
    public native int Set(int gpibDllObjectID, int prop, int value);
    public native int SetDouble(int gpibDllObjectID, int prop, double value);
    public native double GetDouble(int gpibDllObjectID, int prop);
    public native int Write(int gpibDllObjectID, String data, int count, int async);
    public native int WriteBinaryByte(int gpibDllObjectID, byte[] data, int eoi, int async);
    public native int WriteBinaryShort(int gpibDllObjectID, short[] data, int eoi, int async);
    public native int WriteBinaryInt(int gpibDllObjectID, int[] data, int eoi, int async);
    public native int WriteBinaryFloat(int gpibDllObjectID, float[] data, int eoi, int async);
    public native int WriteBinaryDouble(int gpibDllObjectID, double[] data, int eoi, int async);
    public native int WriteBinaryChar(int gpibDllObjectID, char[] data, int eoi, int async);
    public native Object[] Read(int gpibDllObjectID, int format);
    public native Object[] ReadBinary(int gpibDllObjectID, int count, int async);
    /**
     * The async byte methods take the Instrument itself; WriteBinaryByteAsync takes no object ID
     * at all, unlike the calls above.
     */
    public native int WriteBinaryByteAsync(Instrument thisObj, int count, byte[] byteStream, int eoi);
    public native int ReadBinaryByteAsync(Instrument thisObj, int gpibDllObjectID, int count);
    public native byte[] GetAsyncReadData(int gpibDllObjectID, int valuesReceived);
    public native int StopAsync(int gpibDllObjectID);
    public native int Trigger(int gpibDllObjectID);
    public native int Lines(int gpibDllObjectID, int mask, int lineMask);
    public native String HwInfo(int board);
    public native int [] FindBoards();
    public native int PPollConfig(int gpibDllObjectID, int b1, int b2, int b3);
    public native int PPoll(int boardIndex, int gpibDllObjectID);
    public native int SPoll(int gpibDllObjectID);
    public native String TranslateErrorCode(int gpibDllObjectID, int GpibDllErrorID);

    //***************************************************************************
    // Constructor for the MATLAB peer class 
    //***************************************************************************
    public GpibKEITHLEY() throws IniException 
    {
        // Call superclass method to delete the client object
        this.deleteInstrumentObject(this);
    } // end of the constructor 

    //***************************************************************************
    // Constructor of the class to be used by the OS peers
    //***************************************************************************
    public GpibKEITHLEY(String libraryName, int boardNumber, int primaryAddress)
                        throws Exception {
        // configureProps runs before the library is loaded, so a load failure leaves a configured
        // object, which the catch blocks then delete. System.load needs an absolute path, and a
        // relative one ends in UnsatisfiedLinkError. Exceptions of any other type, including those
        // from configureProps, propagate with no deletion.
        try {
            // Configure instrument object's common properties
            this.configureProps(libraryName, "Keithley", boardNumber, primaryAddress, false);
            // Load the shared library
            System.load(libraryName);
        } catch (SecurityException securityException) {
            // The library could not be accessed, so delete the created object
            this.deleteInstrumentObject(this);
            // Report the error back to MATLAB
            this.displayError(securityException.getMessage());
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {           
            // delete the intermediate object and display the result
            this.deleteInstrumentObject(this);
            // Deleting before reporting releases the object even if displayError does not return.
            this.displayError(unsatisfiedLinkError.getMessage()); 
        }
    } // End Constructor
    
    // Returns the valid compare bit values for validation
    protected final int [] getValidCompareBits()
    {
        // Only 8 is accepted. The array still holds two entries, like the adaptors that accept 7
        // and 8.
        return new int[] {8, 8};
    } // End getValidCompareBits

    // Read operations are rejected by this adaptor.
    protected void verifyReadOperation() throws IniException
    {
        // Fails on every call: no transfer mode is tested and the superclass check is never run.
        this.displayError("Asynchronous operation is not supported by the " +
                          "Keithley GPIB adaptor.");
    } // End verifyReadOperation

    // Asynchronous write operations are rejected by this adaptor.
    protected void verifyWriteOperation() throws IniException
    {
        // Transfer mode 1 is asynchronous
        if (this.writeTransferMode == 1)
            this.displayError("Asynchronous operation is not supported by the " +
                              "Keithley GPIB adaptor.");
    } // End verifyWriteOperation
    
} // End class GpibKEITHLEY
