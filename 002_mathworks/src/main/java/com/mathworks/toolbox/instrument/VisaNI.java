/*
 * Exposes a set of VISA operations as native methods backed by a library loaded from a
 * caller-given path. The constructor accepts the library only if GetVendor returns 1. A static
 * initializer records once, from the os.name property, whether the JVM runs on Windows. Both async
 * checks read that flag, returning true on Windows and false elsewhere.
 */
package com.mathworks.toolbox.instrument;

public class VisaNI extends VISA
{
  /**
   * Native methods resolve by JNI name after System.load; calling one earlier raises
   * UnsatisfiedLinkError.
   */
  public native int[] Create(Instrument inst, String platform);
  public native int Close(int sessionID, int valid);
  public native int Clear(int deviceID);
  public native int Set(int deviceID, int vISA_EVENT_TYPE, int valid);
  public native int EnableAction(Instrument inst, int vISA_ATTRIBUTE, int eventType, int error); 
  public native int Get(int deviceID, int vISA_ATTRIBUTE);
  public native int GetVendor();
  public native int  Write(int deviceID, String data,int count);
  public native int  WriteBinaryByte(int deviceID, byte[] data, int count);
  public native int  WriteBinaryShort(int deviceID, short[] data,int count);
  public native int  WriteBinaryInt(int deviceID, int[] data,int count);
  public native int  WriteBinaryFloat(int deviceID, float[] data,int count);
  public native int  WriteBinaryDouble(int deviceID, double[] data,int count);
  public native int  WriteBinaryChar(int deviceID, char[] data, int count);
  public native Object[] Read(int deviceID,int count);
  public native Object[] ReadBinary(int deviceID,int count,int datatype);
  public native int WriteBinaryByteAsync(int deviceID, byte[] data, int count);
  public native int ReadBinaryByteAsync(int deviceID,int count);
  public native byte[] GetAsyncReadData(int deviceID,int jobID);
  public native void StopAsync(int deviceID,int jobID);
  public native int Trigger(int objectID);
  public native Object[] FindSerial();
  public native Object[] FindGPIB();
  public native Object[] FindVXI();
  public native Object[] FindGPIBVXI();
  public native Object HardwareInfo(int objectID,int classID);
  public native String TranslateErrorCode(int objectID,int error);
  public native int MemWriteByte(int objectID, int vISA_SPACE, byte[] data, int count);
  public native int MemWriteShort(int objectID, int vISA_SPACE, short[] data, int count);
  public native int MemWriteInt(int objectID, int vISA_SPACE, int[] data, int count);
  public native Object[] MemRead(int objectID, int vISA_SPACE,  int offset, int vISA_DATA_TYPE, int count);
  public native int MapAddress(int visaSession, int mapSpace,  int mapBase, int mapSize);
  public native int UnMapAddress(int visaSession);
  public native void MemoryPokeByte(int objectID, int vISA_SPACE,  int offset, byte data);
  public native void MemoryPokeShort(int objectID, int vISA_SPACE,  int offset,  short data);
  public native void MemoryPokeInt(int objectID, int vISA_SPACE,  int offset, int data);
  public native Object MemoryPeek(int objectID, int vISA_SPACE, int offset, int vISA_DATA_TYPE);

  /**
   * Written only by the static block below, which runs during class initialization, before any
   * constructor or method of this class can use it.
   */
  private static int platform;
  private static final int WINDOWS = 0x00;
  private static final int UNIX = 0x01; 
   
  /**
   * Any os.name not starting with "Windows", for example "Linux", counts as UNIX.
   */
  static
  {
    if  (java.lang.System.getProperty("os.name").startsWith("Windows"))
      platform = WINDOWS ;
    else
      platform = UNIX;
  }
  /**
   * System.load requires an absolute path and throws UnsatisfiedLinkError if the library cannot be
   * loaded.
   */
  public VisaNI (String p) throws Exception
  {
    System.load(p);                         // VISA DLL 
    // GetVendor is the first native call; a result other than 1 throws IniException even though
    // the library stays loaded.
    if(GetVendor() != 1) throw new IniException("NI VISA is not installed properly.");
  }
  
  /**
   * Returns true only when platform is WINDOWS; for example, on a system whose os.name starts with
   * "Linux" it returns false.
   */
  public boolean VerifyAsyncVISAWrite()
  {
    if(VisaNI.platform == VisaNI.UNIX)
        return false;
   else
        return true;
  }
  
  /**
   * Same platform test and result as VerifyAsyncVISAWrite.
   */
  public boolean VerifyAsyncVISARead()
  {
    if(VisaNI.platform == VisaNI.UNIX)
        return false;
   else
        return true;
  }
}
