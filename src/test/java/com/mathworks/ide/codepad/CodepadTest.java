/*
 * Drives the codepad end to end against a running engine, checking what the engine itself reports
 * afterwards. setUp points preferences at a fresh temporary folder and starts the engine once.
 * Each test then opens the pad through the engine's "codepad" command, works on the pad on the
 * event thread, and asks the engine through exist and eval which variables now exist.
 * closeFromFileMenu only posts the close, so callers flush the event queue before checking that
 * the pad is gone.
 */
package com.mathworks.ide.codepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.text.MWTextComponent;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * F10: the engine's "codepad" opens the codepad; evaluating a cell sends only that cell to the
 * engine; closing saves the text and the next "codepad" opens it again.
 */
public class CodepadTest {

    /**
     * Shared by all tests; created only after the engine has started.
     */
    private static Matlab sMatlab;

    @BeforeClass
    public static void setUp() throws Exception {
        // Set before anything else starts, so later lookups of prefs.dir see an empty folder and
        // text saved by an earlier run is not reopened.
        System.setProperty("prefs.dir", Files.createTempDirectory("codepadprefs").toString());
        standin.HostLauncher.start(System.getProperty("user.dir"));
        sMatlab = new Matlab();
    }

    private static Codepad open() throws Exception {
        sMatlab.evalConsoleOutput("codepad");
        exists("codepad");  // answered only after the engine has run "codepad"
        // The pad can appear on the event thread after the engine has answered, so this polls
        // every 100 ms for up to 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (Codepad.getCodepad() == null && System.currentTimeMillis() < end)
            Thread.sleep(100);
        assertTrue("the codepad did not open", Codepad.getCodepad() != null);
        // An empty task run with invokeAndWait returns only after every event queued before it, so
        // setup posted while opening has finished before the pad is used.
        EventQueue.invokeAndWait(() -> { });
        return Codepad.getCodepad();
    }

    /** File > Close Codepad in the pad's own window, as its menu item sends it. */
    private static void closeFromFileMenu(Codepad pad) {
        final java.awt.Frame frame = pad.getFrame();
        // Posted without waiting, so the test thread stays free to find and dismiss the alert that
        // a failed save shows; callers that need the close finished flush the queue themselves.
        EventQueue.invokeLater(() ->
            ((com.mathworks.mwt.command.MWCommandCenterOwner) frame).getCommandCenter().doCommand(135));
    }

    private static boolean exists(String name) throws Exception {
        // exist is asked for one output, which comes back as a double array; any nonzero code
        // counts as present.
        return ((double[]) sMatlab.feval("exist", new Object[] {name}, 1))[0] != 0;
    }

    @Test
    public void evaluatesOneCellAndKeepsTextAcrossReopen() throws Exception {
        final Codepad pad = open();
        // Three cells split by %% lines; the caret goes to the start of the middle cell, so only
        // cellValue = 42 should run.
        final String text = "cellBefore = 1;\n%%\ncellValue = 42;\n%%\ncellAfter = 2;";
        // Text, caret and command go in one event-thread task, so the command sees the caret that
        // was just set.
        EventQueue.invokeAndWait(() -> {
            pad.setText(text);
            ((MWTextComponent) pad.fTextArea).setCaretPosition(text.indexOf("cellValue"));
            pad.doCommand(Codepad.EVALCELL);
        });
        // Evaluation reaches the engine asynchronously, so this polls for up to 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!exists("cellValue") && System.currentTimeMillis() < end)
            Thread.sleep(100);
        assertEquals(42.0, ((double[]) sMatlab.feval("eval", new Object[] {"cellValue"}, 1))[0], 0);
        assertTrue("a cell outside the caret's was run", !exists("cellBefore") && !exists("cellAfter"));

        closeFromFileMenu(pad);
        // The close was posted with invokeLater; this empty task waits until it has run.
        EventQueue.invokeAndWait(() -> { });
        assertTrue(Codepad.getCodepad() == null);
        // Reopening through the engine must load exactly the text that was set before the close.
        assertEquals(text, open().getText());
    }

    @Test
    public void keypadPlusChangesOnlyTheNumberBesideAMinus() throws Exception {
        final Codepad pad = open();
        final String text = "kp = 10-3;";
        // the caret in 10, then in 3: a subtraction's minus is no sign of the 3
        for (final int caret : new int[] {text.indexOf("10") + 1, text.indexOf("3") + 1}) {
            // Each pass resets the text, so the second caret position starts from the same "kp =
            // 10-3;".
            EventQueue.invokeAndWait(() -> {
                pad.setText(text);
                com.mathworks.mwt.text.MWTextView v = ((MWTextComponent) pad.fTextArea).getView();
                v.setSel(caret);
                // A synthetic KEY_PRESSED with the keypad-plus key code, the '+' character and no
                // modifiers, sent straight to the view.
                v.processKeyEvent(new java.awt.event.KeyEvent(v, java.awt.event.KeyEvent.KEY_PRESSED,
                    System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_ADD, '+'));
            });
            EventQueue.invokeAndWait(() -> { });
            // "10" starts at index 5, so the first caret is at 6 and 10 becomes 11. "3" is at
            // index 8, so the second caret is at 9 and 3 becomes 4, leaving the minus in place.
            assertEquals(caret < 8 ? "kp = 11-3;" : "kp = 10-4;", pad.getText());
        }
    }

    @Test
    public void closeThatCannotSaveWarnsAndKeepsThePadOpen() throws Exception {
        final Codepad pad = open();
        final File file = new File(com.mathworks.services.Prefs.getPropertyDirectory(), "codepad");
        // Clears the saved text left by an earlier close so that mkdir can create a folder under
        // the same name.
        file.delete();
        assertTrue(file.mkdir());  // a folder where the text goes: the write fails
        try {
            EventQueue.invokeAndWait(() -> pad.setText("unsaved = 1;"));
            closeFromFileMenu(pad);
            MWAlert alert = null;
            // Checks all windows for a showing MWAlert up to 200 times, sleeping 50 ms after each
            // pass, which is about 10 seconds in all.
            for (int i = 0; i < 200 && alert == null; i++, Thread.sleep(50))
                for (Window w : Window.getWindows())
                    if (w instanceof MWAlert && w.isShowing())
                        alert = (MWAlert) w;
            assertTrue("no alert said the save failed", alert != null);
            // Presses OK by calling the alert's action handler directly with the "OK" command.
            alert.actionPerformed(new ActionEvent(alert, ActionEvent.ACTION_PERFORMED, "OK"));
            EventQueue.invokeAndWait(() -> { });
            // The same instance is still registered, so the failed close did not dispose the pad.
            assertTrue(Codepad.getCodepad() == pad);
            assertEquals("unsaved = 1;", pad.getText());
        } finally {
            // Removes the folder so that it does not block saves in later tests or runs.
            file.delete();
        }
    }
}
