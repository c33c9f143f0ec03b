/*
 * Binds the VISA operations inherited from VISA to a native library given by path, and refuses to
 * construct unless that library reports vendor id 1. Every operation is a native declaration with
 * no Java body: session creation and settings, text and binary I/O, asynchronous byte transfers,
 * resource discovery and register-level memory access. The constructor therefore has to load the
 * library before any of them is called. Both async verification checks answer false.
 */
package com.mathworks.toolbox.instrument;

/**
 *  Class interface to TEK VISA for use with Matlab.
 * 
 *  @see          Instrument, VISA
 */

public class VisaTEK extends VISA
{
   // TEK VISA
   
   // *** NATIVE INTERFACE ***

   public native int[] Create( Instrument x, String add );
   public native int Close( int sesh, int q );
   public native int Clear( int sesh );
   public native int Set( int sesh, int p, int v );
   public native int EnableAction( Instrument x, int mask, int type, int mech );
   public native int Get( int sesh, int param );
   public native int GetVendor();
   
   /**
    * Binary writes fix the element type by which method is called; each takes the session handle,
    * an array of that type and a count, while ReadBinary instead selects the type through its
    * arrayType argument.
    */
   public native int Write( int sesh, String msg, int bytes );
   public native int WriteBinaryByte( int sesh, byte[] arrayData, int dSize );
   public native int WriteBinaryShort( int sesh, short[] arrayData, int dSize );
   public native int WriteBinaryInt( int sesh, int[] arrayData, int dSize );
   public native int WriteBinaryFloat( int sesh, float[] arrayData, int dSize );
   public native int WriteBinaryDouble( int sesh, double[] arrayData, int dSize );
   public native int WriteBinaryChar( int sesh, char[] arrayData, int size );
   
   public native Object[] Read( int sesh, int q );
   public native Object[] ReadBinary( int sesh, int arrayType, int arraySize );
   
   public native int WriteBinaryByteAsync( int sesh, byte[] arrayData, int size );
   public native int ReadBinaryByteAsync( int sesh, int size );
   public native byte[] GetAsyncReadData( int sesh, int jID);
   public native void StopAsync( int sesh, int jID );
   public native int Trigger( int sesh );
   
   public native Object[] FindSerial();
   public native Object[] FindGPIB();
   public native Object[] FindVXI();
   public native Object[] FindGPIBVXI();
   
   public native Object HardwareInfo( int cmd, int dim );

   public native String TranslateErrorCode(int session,
                                           int errcode);

   /**
    * The MemWrite family takes offset before the data and count, whereas MemRead takes count
    * before offset; keep the argument order straight when changing callers, since all are plain
    * ints and a swap still compiles.
    */
   public native int MemWriteByte(int session,
                                  int offset,
                                  byte [] data ,
                                  int count);

   public native int MemWriteShort(int session,
                                  int offset,
                                  short [] data ,
                                  int count);

   public native int MemWriteInt(int session,
                                  int offset,
                                  int [] data ,
                                  int count);

   
   public native Object[] MemRead(int session,
                                       int count,
                                       int offset,
                                       int size,
                                       int type);

   public native int MapAddress(int session,
                                     int space,
                                     int offset,
                                     int size);

   public native int UnMapAddress(int session);

   /**
    * Poke and peek address memory through an explicit space and offset on each call, unlike
    * MemWrite and MemRead, which take no space argument.
    */
   public native void MemoryPokeByte(int session,
                                          int space,
                                          int offset,
                                          byte data);

   public native void MemoryPokeShort(int session,
                                     int space,
                                     int offset,
                                     short data);

   public native void MemoryPokeInt(int session,
                                       int space,
                                       int offset,
                                       int data);
   
   
   public native Object MemoryPeek(int session,
                                 int space,
                                 int offset,
                                 int size);
   
   
   public VisaTEK(String visalib) throws Exception
   {
      super();
      // System.load needs the full path of the library file; the native methods above are unbound
      // until it succeeds, so it has to run before GetVendor, and a bad path surfaces as an
      // UnsatisfiedLinkError from the constructor.
      System.load( visalib );
      // Vendor id 1 identifies TEK VISA
      if ( this.GetVendor() != 1 )
         throw new IniException("TEK VISA is not installed properly.");
   }

   /**
    * Returns false unconditionally, without asking the native library, so every instance gives the
    * same answer.
    */
   public boolean VerifyAsyncVISAWrite()
   {
       return false;
   }
   public boolean VerifyAsyncVISARead()
   {
       return false;
   }

}
