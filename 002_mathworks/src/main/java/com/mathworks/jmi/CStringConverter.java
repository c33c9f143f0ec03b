package com.mathworks.jmi;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Decodes C byte strings to Java chars by feeding one reusable in-memory byte stream through an
 * InputStreamReader that uses the platform default charset.
 */
public class CStringConverter {

    InputStreamReader fReader;
    ByteToCharStream fStream;

    /**
     * Default Constructor
     *
     */
    public CStringConverter() {
        this(null);
    }

    /**
     * Constructor with initial C String argument
     *
     * @param initString C string array of bytes
     */
    public CStringConverter(byte[] initString) {
        fStream = new ByteToCharStream(this, initString);
        fReader = new InputStreamReader(fStream);
    }

    public boolean ready() throws IOException { return fReader.ready(); }

    /**
     * Compact reading interface, reads into existing array.
     *
     * @return # of chars placed into char[]
     */
    public int read(char cbuf[], int offset, int length) throws java.io.IOException {
        return fReader.read(cbuf, offset, length);
    }
   
    /**
     * Primary interface for C to Unicode Java conversion; sets the input bytes
     * and reads the decoded chars.
     *
     * @param inC input C String to be consumed
     * @param byteOffset byte offset to current unconsumed data
     * @param byteLen end of the valid input bytes in inC
     * @param cbuf char[] output array, to be filled
     * @param offset offset into cbuf
     * @param length maximum number of chars to read
     *
     * @return number of chars read
     */
    public int read(byte[]inC, int byteOffset, int byteLen, char[]cbuf, int offset,
                    int length) throws java.io.IOException {
        // Replaces the stream's bytes and position; chars the reader already decoded or buffered
        // from earlier input are still returned first.
        fStream.setBytes(inC, byteOffset, byteLen);
        return fReader.read(cbuf, offset, length);
    }
    
    /**
     * Resets the underlying byte stream.
     *
     * Do not issue 'reset' without some alignment of position in byte
     * stream, or else leftover bytes will be lost by re-alignment in
     * InputStreamReader/StreamDecoder
     */
    public synchronized void reset() {
        fStream.setBytes(null, 0,0);
    }

 //-------------------------------------------------------------------------------
 // ByteToCharStream:
    private static class ByteToCharStream extends InputStream {
        private byte[] fBuf;
        private int fLen;     // end of valid data in fBuf
        private int fPos;     // current position of fBuf
        private int fMark;
        private com.mathworks.jmi.CStringConverter converter;
        public ByteToCharStream(com.mathworks.jmi.CStringConverter converter, byte[] initString) {
            super();
            this.converter = converter;
            this.converter = converter;
            // A null initString gives an empty stream, so reads report end of stream until
            // setBytes supplies data.
            int len = (initString == null) ? 0 : initString.length;
            
            setBytes(initString, 0, len);
        }

        public synchronized int available() {
            return fLen - fPos;
        }

        public synchronized void reset() {
            fPos = fMark;
        }

        void setBytes(byte[] nBuf, int nPos, int nLen) {
            // validate the buffer:
            if (nBuf == null) {
                // forget everything
                nPos = nLen = 0;
            }
            fBuf  = nBuf;
            fPos  = nPos;
            fLen  = nLen;
            // Each new buffer moves the mark to its start, so a later reset() rewinds to nPos and
            // never into the previous buffer.
            fMark = fPos;
        }
        
        public void mark(int readAheadLimit) {
            // the argument is used as the mark position, clamped to [0, fLen]
            if (readAheadLimit < 0) {
                // FIXME: this is an error
                fMark = 0;
            } else if (readAheadLimit > fLen) {
                // FIXME: this is an error
                fMark = fLen;
            } else {
                fMark = readAheadLimit;
            }
        }

        public boolean markSupported() { return true; }

        public long skip(long n) {
            // Clamps the skip so fPos never passes fLen; with fPos 8 and fLen 10, skip(5) moves 2
            // and returns 2.
            if (fPos + n > fLen) n = fLen - fPos;
            fPos += (int)n;
            return n;
        }
            
        public int read() {
            int result = -1;
            if (fPos < fLen) {
                // The mask maps the signed byte to 0..255, so a 0xFF byte returns 255 and -1 stays
                // reserved for end of stream.
                result = fBuf[fPos++] & 0xFF;
            }
            return result;
        }
        /**
         * An in InputStream must use the next len bytes from InputStream,
         * and put them in the byte[] b array starting at off.
         *
         * In our case, we must copy the next len bytes from fBuf after fPos,
         * and put them in the byte[] b array starting at off.
         */
        public int read(byte b[], int off, int len) {
            int count = 0;
            // A non-positive len or a negative off returns 0 and leaves fPos unchanged; with 3
            // bytes left and len 8, only 3 are copied.
            if (len > 0 && off >= 0) {
                count = fLen - fPos;
                if (count > 0) {
                    if (count > len) count = len;
                    System.arraycopy(fBuf, fPos, b, off, count);
                    fPos += count;
                } else {
                    // No bytes left is reported as -1, which InputStreamReader takes as end of
                    // stream.
                    count = -1;
                }
            }
            return count;
        }
    }
}
