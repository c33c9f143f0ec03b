/*
 * Carries newline-terminated text between MATLAB and Emacs over one loopback TCP connection.
 * startConnect binds a listening socket and starts a thread that accepts one connection, closes
 * the listener and wraps the socket in buffered reader and writer. Emacs.launch joins that thread
 * and checks isConnectedToEmacs before using send and receive. disconnect closes the streams and
 * socket.
 */
package com.mathworks.ide.editorexternal.emacs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class MEITransceiver
{
    /**
     * Exposed so that Emacs.launch can join it and wait for the connection attempt to finish.
     */
    private Thread fConnectThread;

    // An actual socket for communication with MEmacs.
    Socket fMEISocket;
    
    // Buffer reader and writer for MEISocket.
    BufferedReader fMEISocketReader;
    BufferedWriter fMEISocketWriter;

    // A flag determining if a connection with MEmacs is active.
    boolean fConnectedToEmacs = false;
    
    /**
     * Errors are printed, never thrown, so callers cannot tell whether a message was delivered.
     */
    public void send(String msg) { 
        if (msg == null) {
            System.err.println("Attempted to send a null message to Emacs.");
            return;
        }
        else if (fMEISocketWriter == null) {
            System.err.println("Null socket writer. Cannot send message:\n" +
                    msg + "\n to Emacs.");    
            return;
        }   
            
        try {
            fMEISocketWriter.write(msg);
            // Each message ends with a line break, and the flush makes it go out at once instead
            // of waiting in the buffer.
            fMEISocketWriter.newLine();
            fMEISocketWriter.flush();
                
        } catch (IOException e) {
            System.err.println("Cannot send message:\n" +
                msg + "\n to Emacs.");
            return;
        }
    }
    
    public String receive() 
    {
        if (fMEISocketReader == null) {
            System.err.println("Null socket reader. Cannot receive input from Emacs.");
            return null;
        } 
        
        String s = null;    
        try {
            // readLine returns null at end of stream, and null is also returned after an
            // IOException. MCommandProcessor treats either case as the connection being gone.
            s = fMEISocketReader.readLine();
        } catch (IOException e) {
            System.err.println("Cannot read input from Emacs.");
        }
            
        return s;
    }
     
    public boolean startConnect() {
  
        final Emacs theEditor = Emacs.getTheEditor(); 
        
        final ServerSocket socket;
        
        // Create a socket for connecting to MEmacs, which runs on this machine.
        try {
            // A backlog of 0 selects the default queue length. getByName(null) gives the loopback
            // address, so only processes on this machine can connect.
            socket = new ServerSocket(theEditor.getConnectPort(), 0,
                                      InetAddress.getByName(null));
                
        } catch (IOException e) {
            System.err.println("Unable to create Matlab-to-Emacs server socket.");
            return false;
        }
            
        // Create a new thread for waiting for MEmacs to connect.
        fConnectThread = new Thread () {
            public void run() {
                try {
                    // Wait for MEmacs to connect.
                    int timeout_millisec = theEditor.getConnectTimeout() * 1000;
                    // accept throws SocketTimeoutException, an InterruptedIOException, after this
                    // many milliseconds. For example, the default 30 gives 30000.
                    socket.setSoTimeout(timeout_millisec);
                    fMEISocket = socket.accept();
                    // The listener is closed after the first connection, so no other client can
                    // connect and the port is free for a later launch.
                    socket.close();    

                } catch (InterruptedIOException e) {
                    System.err.println("Gave up waiting for Emacs to connect to MATLAB.");
                    closeQuietly(socket);
                    return;
                    
                } catch (IOException e) {
                    System.err.println("Unable to accept Emacs connection.");
                    closeQuietly(socket);
                    return;
                }
                    
                // Setup the socket reader and writer. 
                InputStreamReader sin = null;
                OutputStreamWriter sout = null;
                try {
                    InputStream msin = fMEISocket.getInputStream();
                    // These readers and writers use the platform default character encoding.
                    sin = new InputStreamReader(msin);
                    OutputStream msout = fMEISocket.getOutputStream();
                    sout = new OutputStreamWriter(msout);
                }
                catch (IOException e) {
                    System.err.println("Unable to get Matlab-to-Emacs socket I/O stream.");
                    return;
                }
            
                fMEISocketReader = new BufferedReader(sin);
                fMEISocketWriter = new BufferedWriter(sout);
            
                // Set last, so that a true value means both buffered streams exist.
                fConnectedToEmacs = true;
            }
        };
        fConnectThread.start();

        // The return value shows only that the listener is bound and the thread has started, not
        // that Emacs has connected.
        return true;
    }

    // Releases the listening port so a later launch can bind it again.
    private static void closeQuietly(ServerSocket socket) {
        try {
            socket.close();
        } catch (IOException e) {
        }
    }
        
    public Thread getConnectThread() {
        return fConnectThread;
    }
   
    public boolean isConnectedToEmacs()
    {
        return fConnectedToEmacs;
    }
    
    /**
     * Each close has its own try, so a failure on one does not stop the others. Closing the socket
     * also ends a receive blocked on it.
     */
    public void disconnect() {
        try {
            if (fMEISocketWriter != null) fMEISocketWriter.close();
        } catch (IOException e) {
        }
        try {
            if (fMEISocketReader != null) fMEISocketReader.close();
        } catch (IOException e) {
        }
        try {
            if (fMEISocket != null) fMEISocket.close();
        } catch (IOException e) {
        }
    }
}
