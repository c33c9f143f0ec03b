/*
 * Exercises two AWT dialogs by driving them from a second thread. The main thread opens the dialog
 * and then joins the typist. The typist polls the window list for the shown dialog, fills its text
 * field and sends Enter to the field's inner text canvas on the event thread. The first test
 * checks the dialog's text and options against a text-model search, and the second checks the
 * folder reported to an action listener. A recursive search by class-name suffix finds the
 * components inside the dialogs.
 */
package com.mathworks.mwt.dialog;

import static org.junit.Assert.assertEquals;

import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.text.MWTextModel;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import org.junit.Test;

/** Text entered in the find dialog is what the model's search then finds. */
public class MWFindDialogTest {
    @Test
    public void findsTheEnteredText() throws Exception {
        final Frame frame = new Frame();
        frame.setVisible(true);
        Thread typist = new Thread() {
            public void run() {
                try {
                    // The poll runs on the typist thread, not the event thread, so the dialog can
                    // keep opening meanwhile.
                    final MWTextField field = waitForField();
                    EventQueue.invokeAndWait(new Runnable() {
                        public void run() {
                            field.setText("Needle");
                            // The key goes where typing goes: the text canvas inside the field.
                            Component canvas = find(field, "$TextCanvas");
                            // Only KEY_PRESSED is sent here, while the folder-browser test also
                            // sends KEY_RELEASED.
                            canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED,
                                System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
                        }
                    });
                } catch (Exception e) {
                    // An exception here only ends the typist thread; join still returns, and the
                    // test then fails at its assertions.
                    throw new RuntimeException(e);
                }
            }
        };
        typist.start();
        // MATCH_CASE is the initial option; the options are read back later to choose a
        // case-sensitive search.
        MWFindDialog dialog = new MWFindDialog(frame, "", MWFindDialog.MATCH_CASE);
        typist.join();
        frame.dispose();

        MWTextModel model = new MWTextModel();
        model.setText("a needle, a Needle");
        // The dialog keeps the typed text after it closes, so it can be read here.
        assertEquals("Needle", dialog.getText());
        boolean matchCase = (dialog.getOptions() & MWFindDialog.MATCH_CASE) != 0;
        // In "a needle, a Needle" the lowercase word starts at 2 and "Needle" at 12, so a
        // case-sensitive search from 0 skips the first one and returns 12.
        assertEquals(12, model.findString(dialog.getText(), 0, matchCase));
    }

    /**
     * Tries 100 times, 100 ms apart, about ten seconds. The leading dot in ".MWTextField" matches
     * that simple class name in any package, but not a longer name ending in it.
     */
    private static MWTextField waitForField() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof MWFindDialog && w.isShowing()) {
                    MWTextField f = (MWTextField) find(w, ".MWTextField");
                    if (f != null)
                        return f;
                }
            Thread.sleep(100);
        }
        // Thrown out of the typist's run and wrapped there in a RuntimeException.
        throw new IllegalStateException("find dialog never showed");
    }

    /**
     * Searches depth-first in component order and tests each child before descending into it. It
     * returns the first match, or null; the container passed in is never tested itself.
     */
    private static Component find(Container c, String classSuffix) {
        for (Component child : c.getComponents()) {
            if (child.getClass().getName().endsWith(classSuffix))
                return child;
            if (child instanceof Container) {
                Component f = find((Container) child, classSuffix);
                if (f != null)
                    return f;
            }
        }
        return null;
    }
    /** Enter in the folder browser's text field chooses the folder typed there. */
    @Test
    public void folderBrowserTakesTypedFolderOnEnter() throws Exception {
        final Frame frame = new Frame();
        frame.setVisible(true);
        // A directory that really exists; its path string is exactly what the listener is expected
        // to report.
        final String folder = java.nio.file.Files.createTempDirectory("pick").toString();
        Thread typist = new Thread() {
            public void run() {
                try {
                    MWTextField field = null;
                    // The loop sleeps after each round and takes the last showing MWDialog's
                    // field. If none shows, field stays null and setText throws, which reaches the
                    // catch below.
                    for (int i = 0; i < 100 && field == null; i++, Thread.sleep(100))
                        for (Window w : Window.getWindows())
                            if (w instanceof MWDialog && w.isShowing())
                                field = (MWTextField) find(w, ".MWTextField");
                    final MWTextField f = field;
                    EventQueue.invokeAndWait(new Runnable() {
                        public void run() {
                            f.setText(folder);
                            Component canvas = find(f, "$TextCanvas");
                            // Both press and release of Enter are sent, in that order, with the
                            // same time.
                            for (int id : new int[] {KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED})
                                canvas.dispatchEvent(new KeyEvent(canvas, id,
                                    System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
                        }
                    });
                    // After two seconds a dialog still showing is disposed, so browseForFolder can
                    // return and the assertion reports the missing choice.
                    Thread.sleep(2000);
                    for (Window w : Window.getWindows())
                        if (w instanceof MWDialog && w.isShowing())
                            w.dispose();   // Enter did nothing: close it so the test ends
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        typist.start();
        final String[] chosen = new String[1];
        // The listener keeps the action command, which is compared with the typed path.
        MWFolderBrowser.browseForFolder(frame, "Folder", new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) { chosen[0] = e.getActionCommand(); }
        });
        typist.join();
        frame.dispose();
        // chosen[0] stays null if the listener never ran.
        assertEquals(folder, chosen[0]);
    }
}
