package com.mathworks.util;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;

/**
 * Reports the program's state changes (desktop started and closing, engine busy and free) as
 * lines of text to a log server, for watching a session from outside. The server is named by the
 * system properties remotelog.host and remotelog.port; when they are not set, or the server cannot
 * be reached, nothing is sent.
 */
public class RemoteLogClient {
    private static Writer sWriter;
    private static boolean sTried;

    private RemoteLogClient() {
    }

    public static void desktopStarted() {
        sendMessage("DESKTOP_STARTED");
    }

    public static void desktopExit() {
        sendMessage("DESKTOP_EXIT");
    }

    public static synchronized void sendMessage(String message) {
        Writer w = getWriter();
        if (w == null) {
            return;
        }
        try {
            w.write(message);
            w.write('\n');
            w.flush();
        } catch (IOException e) {
            sWriter = null;
            try {
                w.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static Writer getWriter() {
        if (!sTried) {
            sTried = true;
            String host = System.getProperty("remotelog.host");
            String port = System.getProperty("remotelog.port");
            if (host != null && port != null) {
                try {
                    Socket socket = new Socket(host, Integer.parseInt(port));
                    sWriter = new OutputStreamWriter(socket.getOutputStream());
                } catch (IOException | NumberFormatException e) {
                    sWriter = null;
                }
            }
        }
        return sWriter;
    }
}
