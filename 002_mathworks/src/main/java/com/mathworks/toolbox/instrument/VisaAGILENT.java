/*
 * Exposes a set of VISA operations as native methods backed by a library loaded from a path given
 * to the constructor. None of the natives can be called until System.load has succeeded. The
 * constructor then calls GetVendor and rejects any library that does not answer 1. Both async
 * checks return false regardless of platform.
 */
package com.mathworks.toolbox.instrument;

public class VisaAGILENT extends VISA
{
  /**
   * Each native resolves by JNI name in the loaded library; calling one before the load succeeds
   * raises UnsatisfiedLinkError.
   */
  public native int[] Create(Instrument inst, String platform);
  public native int Close(int sessionID, int valid);
  public native int Clear(int deviceID);
  public native int Set(int deviceID, int vISA_EVENT_TYPE, int valid);
  public native int EnableAction(Instrument inst, int vISA_ATTRIBUTE, int eventType, int error); 
  public native int Get(int deviceID, int vISA_ATTRIBUTE);
  public native int GetVendor();
  public native int Write(int deviceID, String data,int count);
  public native int WriteBinaryByte(int deviceID, byte[] data, int count);
  public native int WriteBinaryShort(int deviceID, short[] data,int count);
  public native int WriteBinaryInt(int deviceID, int[] data,int count);
  public native int WriteBinaryFloat(int deviceID, float[] data,int count);
  public native int WriteBinaryDouble(int deviceID, double[] data,int count);
  public native int WriteBinaryChar(int deviceID, char[] data, int count);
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
  public native Object[] MemRead(int objectID, int vISA_SPACE,  int offset, int vISA_DATA_TYPE,int count);
  public native int MapAddress(int visaSession, int mapSpace,  int mapBase, int mapSize);
  public native int UnMapAddress(int visaSession);
  public native void MemoryPokeByte(int objectID, int vISA_SPACE,  int offset, byte data);
  public native void MemoryPokeShort(int objectID, int vISA_SPACE,  int offset, short data);
  public native void MemoryPokeInt(int objectID, int vISA_SPACE,  int offset, int data);
  public native Object MemoryPeek(int objectID, int vISA_SPACE, int offset, int vISA_DATA_TYPE);

  /**
   * System.load needs an absolute file path, and a bad path surfaces as UnsatisfiedLinkError
   * rather than the declared Exception.
   */
  public VisaAGILENT(String p) throws Exception
  {
    System.load(p);                  // VISA DLL 
   // The first native call made; any vendor code other than 1 aborts construction with
   // IniException after the library is already loaded.
   if(GetVendor() != 1) throw new IniException("Agilent VISA is not installed properly.");
  }
  /**
   * Unconditionally false on every platform.
   */
  public boolean VerifyAsyncVISAWrite()
  {
    return false;
  }
  
  /**
   * Unconditionally false, mirroring VerifyAsyncVISAWrite.
   */
  public boolean VerifyAsyncVISARead()
  {
    return false;
  }
}
