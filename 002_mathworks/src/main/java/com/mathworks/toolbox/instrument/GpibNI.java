package com.mathworks.toolbox.instrument;

/**
 * GPIB adaptor whose native methods bind to the library loaded by the three-argument constructor.
 * On platform 1, asynchronous reads and writes are refused on top of the superclass checks.
 * Elsewhere only the superclass checks apply.
 */
public class GpibNI extends GpibDll {
    
    //***************************************************************************
    // GPIB NI method declarations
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

    // Constructor for the MATLAB peer class 
    public GpibNI() throws IniException 
    {
        // Call superclass method to delete the client object
        this.deleteInstrumentObject(this);
    } // end of the constructor 

    //***************************************************************************
    // Constructor of the class to be used by the OS peers
    //***************************************************************************
    public GpibNI(String libraryName, int boardNumber, int primaryAddress)
                  throws Exception {
        // The last argument is platform != 1, so it is true on every platform but 1. System.load
        // needs an absolute path, and exceptions other than the two caught below propagate with no
        // deletion.
        try {
            // Configure instrument object's common properties;
            // the last argument is false on the UNIX platform (platform 1)
                this.configureProps(libraryName, "NI", boardNumber, primaryAddress, (platform!=1));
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
        // 7 and 8 are the CompareBits values accepted by this adaptor.
        return new int[] {7, 8};
    } // End getValidCompareBits

    // Read operations are rejected on the UNIX platform (platform 1).
    protected void verifyReadOperation() throws IniException
    {
        // The superclass check runs first, so its error, if any, is reported ahead of the platform
        // one.
        super.verifyReadOperation();
        
        // On platform 1 every read reaching this check is refused, whatever the transfer mode.
        if (platform == 1)
            this.displayError("Asynchronous operation is not supported by the " +
                              "NI GPIB adaptor on the UNIX platform.");
    } // End verifyReadOperation

    // Asynchronous write operations (transfer mode 1) are rejected on the UNIX platform.
    protected void verifyWriteOperation() throws IniException
    {
        super.verifyWriteOperation();
        
        // Both conditions must hold: mode 1 writes pass on other platforms, and other modes pass
        // on platform 1.
        if (this.writeTransferMode == 1 && platform == 1)
            this.displayError("Asynchronous operation is not supported by the " +
                              "NI GPIB adaptor on the UNIX platform.");
    } // End verifyWriteOperation
    
} // End class GpibNI
