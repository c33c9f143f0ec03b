package com.mathworks.ide.editorexternal.emacs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class MEITransceiver {

    Socket fMEISocket;

    BufferedWriter fMEISocketWriter; // streams for socket input
    BufferedReader fMEISocketReader; // and output
    private Thread fConnectThread;

    boolean fConnectedToEmacs = false; // Set to true once connected.

    private static final String EXPR_GUARD = "\"";

    public MEITransceiver() {}
    
    /**
     * Sends a message line to Emacs.
     */
    public void send(String message) {
        if (message == null) {
            System.err.println("Attempted to send a null message to Emacs.");
        } else if (fMEISocketWriter == null) {
            System.err.println("Null socket writer. Cannot send message:\n" + message +
                               "\n to Emacs.");
        } else {
            try {
                fMEISocketWriter.write(message);
                fMEISocketWriter.newLine();
                fMEISocketWriter.flush();
            }
            catch (IOException e) {
                System.err.println("Cannot send message:\n" + message +
                                   "\n to Emacs. Shutting down.");
                Emacs.getTheEditor().quit();
            }
        }
    }

    /**
     * Receive a line of input from the Emacs server socket.
     *
     * @return String The line of input from Emacs.
     */
    public String receive() {
        if (fMEISocketReader == null) {
            System.err.println("Null socket reader. Cannot receive input from Emacs.");
            return null;
        } else {
            // okay, read a line
            String ret = null;
            try {
                ret = fMEISocketReader.readLine();
                if(ret == null) {
                    // EOF on socket
                    System.err.println("   End of file received from Emacs.");
                    System.err.println("   Shutting down Emacs interface.");
                    Emacs.getTheEditor().quit();
                }
            }
            catch (IOException e) {
                if (fConnectedToEmacs) // only report failures while still connected
                {
                    System.err.println("Cannot read input from Emacs. Shutting down Emacs interface.");
                    Emacs.getTheEditor().quit();
                }
            }
            return ret;
        }
    }

    /**
     * Read the received expression from Emacs.
     *
     * @param exprLength The length of the matlab expression in the Emacs buffer.
     *
     * @return The matlab expression to be evaluated, or null on failure.
     */

    public String receiveExpression(int exprLength) {
        String ret = null;

        if (fMEISocketReader == null) {
            // no reader
            System.err.println("Null socket reader. Cannot receive input from Emacs.");
        } else {
            // read the expression
            try {
                char[] exprBuf = new char[exprLength];
                int nread = 0;
                int n = 0;
                while (nread < exprLength
                       && (n = fMEISocketReader.read(exprBuf, nread, exprLength - nread)) != -1) {
                    nread += n;
                }
                if(n == -1) {
                    // EOF on socket
                    System.err.println("   End of file received from Emacs.");
                    System.err.println("   Shutting down Emacs interface.");
                    Emacs.getTheEditor().quit();
                }
                else {
                    ret = new String(exprBuf);
                }
            }
            catch (IOException e) {
                System.err.println("Error occured reading Matlab expression from Emacs. Shutting down Emacs interface.");
                Emacs.getTheEditor().quit();
            }
        }
        return ret;
    }

    /**
     * Start up the server socket that accepts connections from Emacs.
     *
     * @return true if the connect thread started fine; false if there was a problem.
     */

    public boolean startConnect() {
        Emacs emacs1 = Emacs.getTheEditor();
        final ServerSocket meiSocketAccepter;
        
        try {
        	meiSocketAccepter = new ServerSocket(emacs1.getConnectPort(), 0,
        	                                     InetAddress.getLoopbackAddress());
        }
        catch (IOException e) {
            System.err.println("Unable to create Matlab-to-Emacs server socket.");
            return false;
        }
        
        // create the thread that accepts connections on the socket
        fConnectThread = new Thread() {
            public void run() {
                try {
                    fMEISocket = meiSocketAccepter.accept();
                    fMEISocketReader = new BufferedReader(
                        new InputStreamReader(fMEISocket.getInputStream()));
                    fMEISocketWriter = new BufferedWriter(
                        new OutputStreamWriter(fMEISocket.getOutputStream()));
                    fConnectedToEmacs = true;
                }
                catch (IOException e) {
                    System.err.println("Unable to accept connection from Emacs.");
                }
                finally {
                    try {
                        meiSocketAccepter.close();
                    }
                    catch (IOException e) {}
                }
            }
        };
        fConnectThread.start();
        return true;
    }

    /**
     * Return the connection thread.
     *
     * @return The thread that sets up the transceiver socket connection.
     */
    
    public Thread getConnectThread() {
        return fConnectThread;
    }

    public boolean isConnectedToEmacs() { return fConnectedToEmacs; }
    void quit() {
        fConnectedToEmacs = false;
    }
    
    public void disconnect() {
        try {
            if (fMEISocketWriter != null) fMEISocketWriter.close();
        }
        catch (IOException e) {}
        try {
            if (fMEISocketReader != null) fMEISocketReader.close();
        }
        catch (IOException e) {}
        try {
            if (fMEISocket != null) fMEISocket.close();
        }
        catch (IOException e) {}
        return;
    }
}
