/*
 * Saves a desktop holding one client tool to a layout file in a fresh temporary directory. It then
 * clears the desktop, restores it from that directory, and checks that the tool's saved string
 * comes back unchanged. The tool writes its state with writeUTF and reads it with readUTF, keeping
 * the result in a static field that the test reads after the event-thread work ends. All desktop
 * calls run inside one invokeAndWait, so they happen in order on the event thread.
 */
package com.mathworks.mwswing.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

/** The Swing desktop's layout file, saved and read back. */
public class SwingDesktopTest {

    /** A tool whose state goes into the layout file; what it last read back is kept in sRestored. */
    public static class NotesTool extends javax.swing.JPanel implements DTApplication {
        /**
         * Static so the restored value can be read whichever instance restoreState runs on.
         */
        static String sRestored;
        public int desktopSaveAction() { return SAVE_ME; }
        public String getSplayConstraint() { return ""; }
        public int getApplicationType() { return VIEWAPP; }
        public String getShortName() { return "Notes"; }
        public javax.swing.JMenuBar getMenuBar() { return null; }
        public com.mathworks.mwt.MWMenuBar mergeMenus(com.mathworks.mwt.MWMenuBar m) { return m; }
        public boolean isViewMenuCustomizer() { return false; }
        public int setViewState(boolean visible) { return 0; }
        /**
         * writeUTF writes a two-byte length and then modified UTF-8, in which each of the two
         * accented characters takes two bytes. An IOException is ignored and 0 is returned either
         * way.
         */
        public int saveState(DataOutputStream dos) {
            try {
                dos.writeUTF("caf\u00e9 \u00fc");   // bytes 0xC3 0xA9 and 0xC3 0xBC
            } catch (IOException e) {
            }
            return 0;
        }
        public int restoreState(DataInputStream dis) {
            try {
                // If readUTF fails, sRestored keeps its earlier value, null on a first run, and
                // the string check fails.
                sRestored = dis.readUTF();
            } catch (IOException e) {
            }
            return 0;
        }
    }

    @Test
    public void toolStateWithBytesAbove127IsRestoredWhole() throws Exception {
        final File dir = Files.createTempDirectory("swingdesktop").toFile();
        final boolean[] restored = new boolean[1];
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                Desktop desktop = new Desktop("Notes Desktop", false);
                desktop.addClient(new NotesTool(), "Notes", "Notes", true);
                desktop.saveDesktop("Notes Desktop", dir.getPath());
                desktop.clearDesktop();
                // restoreDesktop takes the directory first and the name second, the reverse of
                // saveDesktop's order.
                restored[0] = desktop.restoreDesktop(dir.getPath(), "Notes Desktop");
            }
        });
        // Restore success is checked before the string, so a failed restore is reported as such.
        assertTrue(restored[0]);
        assertEquals("caf\u00e9 \u00fc", NotesTool.sRestored);
    }
}
