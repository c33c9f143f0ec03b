/*
 * Tests the link to the external editor through the Emacs class. setUp reserves a free loopback
 * port and stores it in Prefs, with a timeout and a program path, under a temporary prefs folder.
 * It then starts the host and switches the editor preference from the built-in editor to the Emacs
 * class; builtinEditorAgain switches it back. Each test runs edit in the engine, connects to that
 * port as the link's peer, and sends text lines that the link runs in the engine, checking the
 * results with Matlab.feval. Both tests use the same port, so the second waits for an earlier link
 * to stop first.
 */
package com.mathworks.ide.editorexternal.emacs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.ide.editor.EditorOptions;
import com.mathworks.jmi.Matlab;
import com.mathworks.services.Prefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * C9: with the external-editor preference set, "edit" goes to the Emacs link over its socket on
 * this machine, and commands sent back over the socket run in the engine. The test plays the
 * Emacs side of the socket; the program the link starts is set to one that does nothing.
 */
public class EmacsLinkTest {

    /**
     * The one port shared by both tests, so only one link at a time can listen on it.
     */
    private static int sPort;

    @BeforeClass
    public static void setUp() throws Exception {
        // Set before the Prefs calls below, so preference writes go into a fresh temporary folder.
        System.setProperty("prefs.dir", Files.createTempDirectory("emacsprefs").toString());
        // Port 0 lets the system pick a free port on the loopback address, which getByName(null)
        // returns. Closing the socket frees that port for the link to bind.
        ServerSocket free = new ServerSocket(0, 0, InetAddress.getByName(null));
        sPort = free.getLocalPort();
        free.close();
        Prefs.setIntegerPref(Emacs.PREF_PORT_KEY, sPort);
        Prefs.setIntegerPref(Emacs.PREF_TIMEOUT_KEY, 20);
        Prefs.setStringPref(Emacs.PREF_PATH_KEY, "true");
        standin.HostLauncher.start(System.getProperty("user.dir"));
        // The other-editor setting names the Emacs class after an -eei option, and
        // setBuiltinEditor(false) then sends edit to it rather than to the built-in editor.
        EditorOptions.setOtherEditor("-eei " + Emacs.class.getName());
        EditorOptions.setBuiltinEditor(false);
    }

    @AfterClass
    public static void builtinEditorAgain() {
        EditorOptions.setBuiltinEditor(true);
    }

    @Test
    public void editGoesToEmacsAndItsCommandsRun() throws Exception {
        File file = File.createTempFile("linked", ".m");
        file.deleteOnExit();
        Matlab m = new Matlab();
        m.evalConsoleOutput("edit('" + file.getPath() + "')");

        Socket emacs = null;
        long end = System.currentTimeMillis() + 20000;
        // Retries every 100 ms for up to 20 s, since ConnectException means nothing is listening
        // yet.
        while (emacs == null && System.currentTimeMillis() < end) {
            try {
                emacs = new Socket(InetAddress.getByName(null), sPort);
            } catch (java.net.ConnectException e) {
                Thread.sleep(100);
            }
        }
        assertTrue("the link did not listen", emacs != null);
        // A read that waits 20 s without data throws SocketTimeoutException, so a silent link
        // fails the test instead of hanging it.
        emacs.setSoTimeout(20000);
        BufferedReader in = new BufferedReader(new InputStreamReader(emacs.getInputStream()));
        Writer out = new OutputStreamWriter(emacs.getOutputStream());

        String line;
        boolean ready = false, opened = false;
        // Reads lines until both messages have been seen, in either order, or until the stream
        // ends; other lines are skipped. The expected path is run through normalizePath first.
        while (!(ready && opened) && (line = in.readLine()) != null) {
            ready |= line.equals("(matlab-eei-ready)");
            opened |= line.equals("(matlab-eei-open-document \"" + Emacs.normalizePath(file.getPath()) + "\")");
        }
        assertTrue("no ready message", ready);
        assertTrue("the file was not sent to Emacs", opened);

        // A run line is executed in the engine. exist returns 0 while the variable is undefined,
        // so the loop polls for up to 10 s.
        out.write("run emacsLinkValue=42\n");
        out.flush();
        end = System.currentTimeMillis() + 10000;
        while (((double[]) m.feval("exist", new Object[] {"emacsLinkValue"}, 1))[0] == 0
               && System.currentTimeMillis() < end)
            Thread.sleep(100);
        assertEquals(42.0, ((double[]) m.feval("eval", new Object[] {"emacsLinkValue"}, 1))[0], 0);

        // quit is sent so that the link gives up the shared port for the next test.
        out.write("quit\n");
        out.flush();
        emacs.close();
    }

    @Test
    public void aCommandWithoutItsArgumentsLeavesTheLinkRunning() throws Exception {
        File file = File.createTempFile("linked", ".m");
        file.deleteOnExit();
        // Waits up to about ten seconds for a link left by the other test to stop, since both
        // listen on the same port.
        for (int i = 0; i < 100 && Emacs.getTheEditor() != null && Emacs.getTheEditor().isRunning(); i++)
            Thread.sleep(100);   // an earlier link has taken its quit
        Matlab m = new Matlab();
        m.evalConsoleOutput("edit('" + file.getPath() + "')");
        Socket emacs = null;
        for (long end = System.currentTimeMillis() + 20000; emacs == null && System.currentTimeMillis() < end;) {
            try {
                emacs = new Socket(InetAddress.getByName(null), sPort);
            } catch (java.net.ConnectException e) {
                Thread.sleep(100);
            }
        }
        assertTrue("the link did not listen", emacs != null);
        Writer out = new OutputStreamWriter(emacs.getOutputStream());
        // A blank line and request_set_breakpoint with no arguments come before the run line. The
        // variable appearing shows that the link read past them and kept running.
        out.write("\nrequest_set_breakpoint\nrun emacsLinkAfter=7\n");
        out.flush();
        long end = System.currentTimeMillis() + 10000;
        while (((double[]) m.feval("exist", new Object[] {"emacsLinkAfter"}, 1))[0] == 0
               && System.currentTimeMillis() < end)
            Thread.sleep(100);
        assertEquals(7.0, ((double[]) m.feval("eval", new Object[] {"emacsLinkAfter"}, 1))[0], 0);
        out.write("quit\n");
        out.flush();
        emacs.close();
    }
}
