package com.mathworks.jmi;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Encodes Java text with OutputStreamWriter's default charset into a growable byte buffer that is
 * kept '\0'-terminated for C callers.
 */
public class JStringConverter {
    private static final int MIN_SIZE = 0x100;
    private static final int MAX_SIZE = 0x1000;
    private static final int INC_SIZE = 0x1000;

    OutputStreamWriter fWriter;
    ByteStream fStream;

    /**
     * Default Constructor
     *
     */
    public JStringConverter() {
        this(MIN_SIZE, MAX_SIZE);
    }

    /** 
     * Constructor with initial size, maximum resize hints
     *
     * @param initSize initial size of internal buffer
     * @param maxSize threshold at which to stop doubling but to rather round up
     *                to a fixed increment for internal buffer resizing
     */
    public JStringConverter(int initSize, int maxSize) {
        fStream = new ByteStream(this, initSize, maxSize);
        fWriter = new OutputStreamWriter(fStream);
    }
    
    /**
     * @return internally buffered C string byte-array
     */
    public byte[] getBytes() {
        // Returns the internal array, which is usually longer than the data; only the first size()
        // bytes are valid, followed by a 0.
        return fStream.getBytes();
    } // must interpret based on size!
   
    /**
     * Reset method
     * Only do this once the C constructs are done with the buffer
     */
    public void reset() {
        fStream.reset();
    }
    
    /**
     * @return number of bytes currently buffered
     */
    public int size() {
        return fStream.size();
    }
    
    /** 
     * Convert and buffer a Java Unicode char as C bytestring
     *
     * @param wstr indicates Unicode char
     */
    public void write(int wstr) throws java.io.IOException {
        fWriter.write(wstr);
        fWriter.flush();
    }
    
    /**
     * Convert and buffer a Java Unicode String as C bytestring representation
     *
     * @param wstr indicates Java Unicode String to be converted to C bytestring
     * @return number of bytes currently buffered
     */
    public int write(String wstr) throws java.io.IOException{
        fWriter.write(wstr, 0, wstr.length());
        // OutputStreamWriter holds encoded bytes internally, so without this flush size() and
        // getBytes() would miss the tail.
        fWriter.flush();
        return fStream.size();
    }
    
 //--------------------------------------------------------------------------------
 // ByteStream:
    private static class ByteStream extends OutputStream {
        private byte[] fFixedBuf;
        private byte[] fBuf;
        private int fLen;  // number of bytes written; fBuf[fLen] holds the '\0' terminator
        private int fMax;
        private com.mathworks.jmi.JStringConverter converter;

        public ByteStream(com.mathworks.jmi.JStringConverter converter, int initSize, int maxSize) {
            super();
            this.converter = converter;
            this.converter = converter;
            // A 64-byte floor; the default 0x100 passes unchanged and gets a 0x101-byte array, the
            // extra byte for the terminator.
            if (initSize < 64) initSize = 64; // magic number meant to be minimal for minimum caching purposes
            if (maxSize < initSize) maxSize = initSize;
            fMax = maxSize;
            fLen = 0;
            fFixedBuf = new byte[initSize + 1];
            fBuf = fFixedBuf;
            fBuf[0] = 0x0;
        }

        byte[] getBytes() {
            return fBuf;
        }

        synchronized void reset() {
            // Falls back from any oversized buffer to the retained fixed one.
            if (fBuf != fFixedBuf) { fBuf = fFixedBuf; }
            fLen = 0;
            fBuf[0] = 0x0;
        }
       
        int size() {
            return fLen;
        }

        private void ensureCapacity(int nsize) {
            if (nsize >= fBuf.length) {
                // double the size below fMax; above it, round up to a multiple of INC_SIZE
                int growth = nsize;
                if (nsize < fMax) {
                    growth *= 2;
                }
                if (growth > fMax) {
                    growth = ((growth + INC_SIZE - 1) / INC_SIZE) * INC_SIZE;
                }
                byte[] oldBuf = fBuf;
                // leave room for the terminating '\0'
                fBuf = new byte[growth+1];
                // Copies fLen+1 bytes so the terminator moves with the data.
                System.arraycopy(oldBuf, 0, fBuf, 0, fLen+1);
                // A buffer no larger than fMax becomes the new fixed buffer that reset() keeps;
                // larger ones are dropped on reset.
                if (growth <= fMax) fFixedBuf = fBuf;
            }
        }
        public void write(int wstr) {
            ensureCapacity(fLen + 1);
            fBuf[fLen++] = (byte)wstr;
            fBuf[fLen] = 0x0;
        }
        public void write(byte[] wstr) {
            write(wstr, 0, wstr.length);
        }
        public void write(byte[] wstr, int off, int len) {
            // A non-positive len or a negative off writes nothing and leaves the terminator in
            // place.
            if (len > 0 && off >= 0) {
                ensureCapacity(fLen + len);
                System.arraycopy(wstr, off, fBuf, fLen, len);
                fLen += len;
                fBuf[fLen] = 0x0;
            }
        }
    }
}
