/*
 * Defines the calls a vendor VISA adaptor provides and picks the adaptor by vendor name.
 * createVisaObject maps a name to one of four subclasses and turns a failed native library load
 * into an IniException. A caller such as Vxi keeps the returned adaptor and passes the open
 * session handle on each call. Int results act as status codes: Vxi treats a value below zero as
 * an error and has TranslateErrorCode supply its message.
 */
package com.mathworks.toolbox.instrument;

/**
 * VISA is the interface of the VISA adaptors (VisaAGILENT, VisaNI, VisaTEK, VisaTEST). Each
 * adaptor binds these methods to the vendor's VISA library, which its constructor loads.
 */
public abstract class VISA
{
   /**
    * Creates the adaptor for the vendor name (as Instrument.getVendorName gives it, e.g. "NI")
    * and loads its library from the full path. A library that cannot be loaded is reported as
    * an IniException with the loader's message.
    */
   public static VISA createVisaObject(String vendor, String libraryPath) throws Exception
   {
      // Only an UnsatisfiedLinkError thrown while a constructor loads its library is caught here.
      try {
         // Matching ignores case, so "ni" also selects VisaNI; a null vendor throws
         // NullPointerException, which is not turned into an IniException.
         if (vendor.equalsIgnoreCase("AGILENT"))
            return new VisaAGILENT(libraryPath);
         if (vendor.equalsIgnoreCase("NI"))
            return new VisaNI(libraryPath);
         if (vendor.equalsIgnoreCase("TEK"))
            return new VisaTEK(libraryPath);
         if (vendor.equalsIgnoreCase("TEST"))
            return new VisaTEST(libraryPath);
      } catch (UnsatisfiedLinkError e) {
         throw new IniException(e.getMessage());
      }
      // Reached when the name matches none of the four vendors.
      throw new IniException("Invalid VISA adaptor: '" + vendor + "'.");
   }

   /**
    * Vxi asks these before an asynchronous transfer and reports an error when they answer false.
    */
   public abstract boolean VerifyAsyncVISAWrite();
   public abstract boolean VerifyAsyncVISARead();

   public abstract int[] Create( Instrument inst, String rsrcName );
   public abstract int Close( int session, int valid );
   public abstract int Clear( int session );
   public abstract int Set( int session, int attribute, int value );
   public abstract int EnableAction( Instrument inst, int attribute, int eventType, int mechanism );
   /**
    * Vxi treats a negative result as an error code and keeps its previous property value.
    */
   public abstract int Get( int session, int attribute );
   public abstract int GetVendor();

   /**
    * Vxi treats a result below zero as an error code and any other result as the number of values
    * written.
    */
   public abstract int Write( int session, String data, int count );
   public abstract int WriteBinaryByte( int session, byte[] data, int count );
   public abstract int WriteBinaryShort( int session, short[] data, int count );
   public abstract int WriteBinaryInt( int session, int[] data, int count );
   public abstract int WriteBinaryFloat( int session, float[] data, int count );
   public abstract int WriteBinaryDouble( int session, double[] data, int count );
   public abstract int WriteBinaryChar( int session, char[] data, int count );

   /**
    * Vxi expects a String in element 0 on success and an Integer error code there otherwise.
    */
   public abstract Object[] Read( int session, int count );
   /**
    * Vxi reads a one-element result as an error code; otherwise element 0 holds the bytes and
    * element 1 their count.
    */
   public abstract Object[] ReadBinary( int session, int count, int datatype );

   /**
    * A non-negative result is a job id that Vxi later hands to StopAsync.
    */
   public abstract int WriteBinaryByteAsync( int session, byte[] data, int count );
   public abstract int ReadBinaryByteAsync( int session, int count );
   public abstract byte[] GetAsyncReadData( int session, int jobID );
   public abstract void StopAsync( int session, int jobID );
   public abstract int Trigger( int session );

   public abstract Object[] FindSerial();
   public abstract Object[] FindGPIB();
   public abstract Object[] FindVXI();
   public abstract Object[] FindGPIBVXI();

   public abstract Object HardwareInfo( int session, int classID );
   public abstract String TranslateErrorCode( int session, int errorCode );

   public abstract int MemWriteByte( int session, int space, byte[] data, int count );
   public abstract int MemWriteShort( int session, int space, short[] data, int count );
   public abstract int MemWriteInt( int session, int space, int[] data, int count );
   public abstract Object[] MemRead( int session, int space, int offset, int datatype, int count );
   public abstract int MapAddress( int session, int space, int offset, int size );
   public abstract int UnMapAddress( int session );
   public abstract void MemoryPokeByte( int session, int space, int offset, byte data );
   public abstract void MemoryPokeShort( int session, int space, int offset, short data );
   public abstract void MemoryPokeInt( int session, int space, int offset, int data );
   public abstract Object MemoryPeek( int session, int space, int offset, int datatype );
}
