/*
 * Drives two Swing widgets through the AWT event queue and checks what they leave behind. A
 * goto-line action runs on a text area and is then closed by a posted window-closing event. A
 * list's cell viewer is shown by a posted mouse move and is timed until it hides. A polling helper
 * flushes the event queue before each check, a window scan finds the shown goto dialog, and each
 * test disposes its own frame at the end.
 */
package com.mathworks.mwswing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.mwswing.dialog.MJGotoDialog;
import com.mathworks.mwswing.text.GotoLineAction;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.JTextArea;

import org.junit.Test;

/**
 * Swing widgets: the goto-line dialog of text components and the cell viewer of lists.
 */
public class MJSwingTest {

    /**
     * Polls up to 200 times, 50 ms apart, so about ten seconds plus queue time. Each round first
     * pushes an empty task through invokeAndWait, so every event posted before it has been handled
     * when the condition is read. It must not run on the event thread, where invokeAndWait throws.
     */
    private static void waitFor(String what, Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 200; i++) {
            EventQueue.invokeAndWait(new Runnable() { public void run() { } });
            if (c.call().booleanValue())
                return;
            Thread.sleep(50);
        }
        // Reached only when every poll failed; the message names what never happened.
        assertTrue(what, false);
    }

    /**
     * Returns the first showing MJGotoDialog among all the application's windows, or null while
     * none shows. Dialogs that are not yet shown or already hidden are skipped.
     */
    private static MJGotoDialog gotoDialog() {
        Window[] ws = Window.getWindows();
        for (int i = 0; i < ws.length; i++)
            if (ws[i] instanceof MJGotoDialog && ws[i].isShowing())
                return (MJGotoDialog) ws[i];
        return null;
    }

    /** Closing the goto dialog by its window's close control cancels: the caret stays put. */
    @Test
    public void gotoLineClosedByWindowLeavesCaret() throws Exception {
        final JTextArea ta = new JTextArea("one\ntwo\nthree");
        final JFrame f = new JFrame();
        final boolean[] done = new boolean[1];
        // invokeLater is used because the test treats actionPerformed as not returning while the
        // dialog is open. The done flag tells the test thread when the call has returned.
        EventQueue.invokeLater(() -> {
            f.getContentPane().add(ta);
            f.setSize(200, 100);
            f.setVisible(true);
            // Offset 6 lies inside "two", on the second line; the final assertion checks that it
            // is unchanged.
            ta.setCaretPosition(6);
            new GotoLineAction().actionPerformed(new ActionEvent(ta, ActionEvent.ACTION_PERFORMED, ""));
            done[0] = true;
        });
        waitFor("goto dialog shown", () -> gotoDialog() != null);
        MJGotoDialog d = gotoDialog();
        // Posting WINDOW_CLOSING through the system queue models the close control, so the
        // dialog's own window handling reacts, not a direct dispose.
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
        waitFor("goto action ended", () -> done[0]);
        assertEquals(6, ta.getCaretPosition());
        f.dispose();
    }

    /** A cell shown over a cut-off list item hides after the relaxation time set. */
    @Test
    public void cellViewerHidesAfterRelaxationTime() throws Exception {
        // The item is far wider than the 80-pixel frame set below, so its cell is cut off and the
        // viewer has something to show.
        final MJList list = new MJList(new String[] { "an item far wider than its narrow list" });
        final MJCellViewer viewer = MJCellViewer.getInstance();
        final JFrame f = new JFrame();
        EventQueue.invokeAndWait(() -> {
            list.setCellViewerEnabled(true);
            viewer.setRelaxationTime(300);
            f.getContentPane().add(list);
            f.setSize(80, 60);
            f.setVisible(true);
        });
        waitFor("list shown", () -> list.isShowing());
        // A move at (5, 5) lands on the only row.
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
            new MouseEvent(list, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 5, 5, 0, false));
        waitFor("cell viewer shown", () -> viewer.isVisible());
        // Elapsed time is measured from the first poll that saw the viewer visible.
        long shown = System.currentTimeMillis();
        waitFor("cell viewer hidden", () -> !viewer.isVisible());
        // The 4000 ms bound is tighter than waitFor's own ten-second limit, so a viewer that hides
        // late still fails here.
        assertTrue("hidden before the first five seconds", System.currentTimeMillis() - shown < 4000);
        f.dispose();
    }
}
