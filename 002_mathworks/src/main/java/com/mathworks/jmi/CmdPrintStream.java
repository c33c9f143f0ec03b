/*
 * Routes standard output and error into one shared StringBuffer instead of a byte stream, and
 * signals native code through nativeFlushPrintStream when new text is waiting. Each print, println
 * and write override appends under the buffer's lock and then calls flushBuffer, which makes the
 * native call only once until retrieveBuffer drains the text and clears sFlush. A class
 * initializer creates the buffer and both streams and installs them with System.setOut and
 * System.setErr.
 */
package com.mathworks.jmi;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public class CmdPrintStream extends PrintStream {

    static CmdPrintStream sOutStream;
    static CmdPrintStream sErrStream;
    /**
     * Shared by the out and err streams, so their text is interleaved in one buffer in call order.
     */
    static StringBuffer sBuffer;	// so no print begins before a previous is done
    /**
     * True once the native side has been signalled and the buffer not yet drained, so a burst of
     * prints makes only one native call.
     */
    static boolean sFlush;

    /**
     * When false, this stream discards output rather than buffering it, and does not trigger the
     * native call.
     */
    boolean fEnable; // = true
    boolean fErr;

    static {
        String vendor = System.getProperty("java.vendor");
        if (vendor.startsWith("Microsoft"))
        {
            try {
                System.loadLibrary("rnimatlab");
            } catch (Throwable err) {
            }
        }
        // Only when this branch runs are sBuffer and the two streams created; otherwise System.out
        // and System.err are left as they were.
        if (!vendor.startsWith("Mac OS")) {
            sBuffer = new StringBuffer(256);
            // The wrapped ByteArrayOutputStream gets nothing from the overridden methods here,
            // since they append to sBuffer instead of calling the superclass.
            sOutStream = new com.mathworks.jmi.CmdPrintStream(new ByteArrayOutputStream());
            System.setOut(sOutStream);
            sErrStream = new com.mathworks.jmi.CmdPrintStream(new ByteArrayOutputStream());
            sErrStream.enableStream(true);
            System.setErr(sErrStream);
        }
    }

    /**
     * Returns the previous state so a caller can silence the stream for a while and then restore
     * it.
     */
    public static boolean enableErrStream(boolean mode)
    {
        boolean oldMode = sErrStream.enableStream(mode);
        return oldMode;
    }

    public static boolean enableOutStream(boolean mode)
    {
        boolean oldMode = sOutStream.enableStream(mode);
        return oldMode;
    }


    public static native void nativeFlushPrintStream();

    public CmdPrintStream(OutputStream str) {
        this(str, false);
    }

    public CmdPrintStream(OutputStream str, boolean autoFlush) {
        super(str, autoFlush);
        this.fEnable = true;
    }

    /**
     * Drains the text under the buffer lock and clears sFlush, so the next print signals the
     * native side again; e.g. print("a") then print("b") make one native call, and this returns
     * "ab".
     */
    public static String retrieveBuffer()
    {
        synchronized(sBuffer) {
            String rtn = sBuffer.toString();
            sBuffer.setLength(0);
            sFlush = false;
            return rtn;
        }
    }

    private final void flushBuffer()
    {
        // Runs inside the caller's lock on sBuffer, so two threads cannot both see sFlush false
        // and signal twice.
        if (sFlush == false && fEnable == true) {
            sFlush = true;
            nativeFlushPrintStream();
        }
    }

    public void flush()
    {
        synchronized(sBuffer) {
            flushBuffer();
        }
    }

    /**
     * Reports and clears the flag set by setError, so each error is seen once; unlike
     * PrintStream's version it does not flush first.
     */
    public boolean checkError() {
        boolean err = fErr;
        fErr = false;
        return err;
    }

    public void close() {   // Does nothing
    }

    public boolean enableStream(boolean aFlag)
    {
        boolean oldMode = fEnable;
        fEnable = aFlag;
        return oldMode;
    }

    public void print(boolean arg) {
        if (fEnable) {
            synchronized(sBuffer) {
                sBuffer.append(arg);
                flushBuffer();
            }
        }
    }

    public void print(char arg) {
        if (fEnable) {
            synchronized(sBuffer) {
                sBuffer.append(arg);
                flushBuffer();
            }
        }
    }

    public void print(int arg) {
        if (fEnable) {
            synchronized(sBuffer) {
                sBuffer.append(arg);
                flushBuffer();
            }
        }
    }

    public void print(long arg) {
        if (fEnable) {
            synchronized(sBuffer) {
                sBuffer.append(arg);
                flushBuffer();
            }
        }
    }

    public void print(float arg) {
        if (fEnable) {
            synchronized(sBuffer) {
                sBuffer.append(arg);
                flushBuffer();
            }
        }
    }

    public void print(double arg) {
        if (fEnable) {
            synchronized(sBuffer) {
                sBuffer.append(arg);
                flushBuffer();
            }
        }
    }

    public void print(char[] arg) {
        if (fEnable) {
            synchronized(sBuffer) {
                sBuffer.append(arg);
                flushBuffer();
            }
        }
    }

    public void print(String arg) {
        if (fEnable) {
            synchronized(sBuffer) {
                sBuffer.append(arg);
                flushBuffer();
            }
        }
    }

    public void print(Object arg) {
        if (fEnable) {
            synchronized(sBuffer) {
                sBuffer.append(arg);
                flushBuffer();
            }
        }
    }

    public void println() {
        print('\n');
    }

    public void println(boolean arg) {
        if (fEnable) {
            synchronized(sBuffer) {
                sBuffer.append(arg);
                sBuffer.append('\n');
                flushBuffer();
            }
        }
    }

    public void println(char arg) {
        if (fEnable) {
            synchronized(sBuffer) {
                sBuffer.append(arg);
                sBuffer.append('\n');
                flushBuffer();
            }
        }
    }

    public void println(int arg) {
        if (fEnable) {
            synchronized(sBuffer) {
                sBuffer.append(arg);
                sBuffer.append('\n');
                flushBuffer();
            }
        }
    }

    public void println(long arg) {
        if (fEnable) {
            synchronized(sBuffer) {
                sBuffer.append(arg);
                sBuffer.append('\n');
                flushBuffer();
            }
        }
    }

    public void println(float arg) {
        if (fEnable) {
            synchronized(sBuffer) {
                sBuffer.append(arg);
                sBuffer.append('\n');
                flushBuffer();
            }
        }
    }

    public void println(double arg) {
        if (fEnable) {
            synchronized(sBuffer) {
                sBuffer.append(arg);
                sBuffer.append('\n');
                flushBuffer();
            }
        }
    }

    public void println(char[] arg) {
        if (fEnable) {
            synchronized(sBuffer) {
                sBuffer.append(arg);
                sBuffer.append('\n');
                flushBuffer();
            }
        }
    }

    public void println(String arg) {
        if (fEnable) {
            synchronized(sBuffer) {
                sBuffer.append(arg);
                sBuffer.append('\n');
                flushBuffer();
            }
        }
    }

    public void println(Object arg) {
        if (fEnable) {
            synchronized(sBuffer) {
                sBuffer.append(arg);
                sBuffer.append('\n');
                flushBuffer();
            }
        }
    }

    /**
     * The int is cast to char, not decoded as a byte; 0x41 gives 'A', and bits above the low 16
     * are dropped.
     */
    public void write(int wstr) {
            if (fEnable) {
            synchronized(sBuffer) {
                sBuffer.append((char) wstr);
                flushBuffer();
            }
        }
    }

    public void write(byte[] wstr) {
        if (fEnable) {
            write(wstr, 0, wstr.length);
        }
    }

    /**
     * Each byte is widened with & 0xff to a char from 0 to 255, with no charset decoding, so a
     * multi-byte character shows up as several chars.
     */
    public void write(byte[] wstr, int off, int len) {
        if (fEnable) {
            synchronized(sBuffer) {
                int end = len + off;
                // Clamps the end to the array: off 2 and len 10 on a 5-byte array append indices 2
                // to 4 only.
                if (end > wstr.length) end = wstr.length;
                for (int i = off; i < end; i++)
                    sBuffer.append((char) (wstr[i] & 0xff));
                flushBuffer();
            }
        }
    }

    protected void setError()
    {
        fErr = true;
    }

}
