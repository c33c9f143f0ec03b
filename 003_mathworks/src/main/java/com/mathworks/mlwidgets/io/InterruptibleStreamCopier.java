/*
 * Copies an input stream to an output stream in 256-byte chunks and stops early when any MATLAB
 * event arrives. One shared instance is created when the class loads and registered as a MATLAB
 * listener. matlabEvent clears a flag that is checked before each read, and each copy sets it
 * again at the start.
 */
package com.mathworks.mlwidgets.io;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InterruptibleStreamCopier implements MatlabListener {

    private static final int DEFAULT_BUFFER_SIZE = 256;
    /**
     * Volatile so that a clear made on the listener's thread is seen by the copying thread; a read
     * already blocked still finishes first.
     */
    private volatile boolean keepReading = true;
    private Matlab matlab = new Matlab();

    private static InterruptibleStreamCopier interruptibleStreamCopier;

    static {
        interruptibleStreamCopier = new InterruptibleStreamCopier();
    }

    private InterruptibleStreamCopier() {
        Matlab.addListener(this);
    }

    public static InterruptibleStreamCopier getInterruptibleStreamCopier() {
        return interruptibleStreamCopier;
    }

    public void copyStream(InputStream input, OutputStream output) throws IOException {
        copyStream(input, output, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Synchronized on the instance, so copies run one at a time; it also locks both streams while
     * copying.
     */
    private synchronized void copyStream(InputStream input, OutputStream output, int buffer_size) throws IOException {
        keepReading = true;
        synchronized(input){
             synchronized(output){
                 byte[] buffer;
                 buffer = new byte[buffer_size];
                 int bytesRead = -1;
                 while ( keepReading && (bytesRead = input.read(buffer)) != -1) {
                     output.write(buffer, 0 , bytesRead);
                 }
             }
         }
    }

    public void matlabEvent(MatlabEvent event) {
        keepReading = false;
    }

}
