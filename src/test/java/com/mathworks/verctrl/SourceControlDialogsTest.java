/*
 * Drives the engine's check-in and check-out windows. feval opens each dialog, and the test finds
 * it among the showing windows by title, then fills and clicks its controls on the event thread.
 * It next polls lasterr until the engine reports an error from the matching function, which shows
 * that OK sent the request. Both steps run in order in one test on the Matlab made in setUp.
 */
package com.mathworks.verctrl;

import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * C7: the engine's checkinwin and checkoutwin (the Editor's File > Source Control items) open the
 * check-in and check-out dialogs, which send their request to the engine when OK is pressed. The
 * stand-in engine has no source-control system set up, and answers so.
 */
public class SourceControlDialogsTest {

    private static Matlab sMatlab;

    @BeforeClass
    public static void setUp() throws Exception {
        standin.HostLauncher.start(System.getProperty("user.dir"));
        sMatlab = new Matlab();
    }

    /**
     * Polls every 100 ms for up to 200 tries, about 20 s, returning the first showing JDialog
     * whose title matches exactly; hidden dialogs are skipped.
     */
    private static JDialog dialog(String title) throws Exception {
        for (int tries = 0; tries < 200; tries++) {
            Window[] ws = Window.getWindows();
            for (int i = 0; i < ws.length; i++)
                if (ws[i] instanceof JDialog && ws[i].isShowing()
                    && title.equals(((JDialog) ws[i]).getTitle()))
                    return (JDialog) ws[i];
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + title);
    }

    /**
     * Depth-first. A null text matches any component of the type; otherwise only an AbstractButton
     * with exactly that label matches, because && binds tighter than ||.
     */
    private static Component find(Container c, Class type, String text) {
        Component[] cs = c.getComponents();
        for (int i = 0; i < cs.length; i++) {
            if (type.isInstance(cs[i])
                && (text == null || cs[i] instanceof AbstractButton && text.equals(((AbstractButton) cs[i]).getText())))
                return cs[i];
            if (cs[i] instanceof Container) {
                Component f = find((Container) cs[i], type, text);
                if (f != null)
                    return f;
            }
        }
        return null;
    }

    private static void waitForEngineError(String function) throws Exception {
        for (int tries = 0; tries < 100; tries++) {
            // Requiring the newline after the name means a message from checkinwin, for example,
            // doesn't count as one from checkin.
            if (((String) sMatlab.feval("lasterr", new Object[0], 1)).startsWith("Error using ==> " + function + "\n"))
                return;
            Thread.sleep(100);
        }
        throw new AssertionError(function + " did not reach the engine");
    }

    @Test
    public void okSendsCheckInAndCheckOutToTheEngine() throws Exception {
        sMatlab.feval("checkinwin", new Object[] {"/tmp/scc.m", Boolean.TRUE}, null);
        final JDialog in = dialog("Check In");
        // The text and the click share one event-thread task, so the comment is in place before OK
        // reads it.
        EventQueue.invokeAndWait(() -> {
            ((JTextComponent) find(in, JTextComponent.class, null)).setText("first version");
            ((AbstractButton) find(in, AbstractButton.class, "OK")).doClick();
        });
        waitForEngineError("checkin");

        sMatlab.feval("checkoutwin", new Object[] {"/tmp/scc.m", Boolean.TRUE}, null);
        final JDialog out = dialog("Check Out");
        EventQueue.invokeAndWait(() -> {
            ((AbstractButton) find(out, AbstractButton.class, "Version:")).doClick();
            ((AbstractButton) find(out, AbstractButton.class, "OK")).doClick();
        });
        // lasterr may still hold the checkin error here, so only the checkout prefix ends this
        // wait.
        waitForEngineError("checkout");
    }
}
