/*
 * Tests the figure copy template preferences panel against a running host. Before the test,
 * preferences are pointed at a temporary folder and the host starts. The test opens the
 * Preferences dialog at the panel's area, waits for the panel and for the engine queue, flips
 * three check boxes by posting mouse events, types a width, and clicks Apply To Figure while
 * System.out is wrapped by Requests and engine echo is on. Requests keeps the first apply request
 * line together with the four copy-option preferences read at that moment; these must equal the
 * choices, and the panel's private fCurrentFigure, read by reflection, must hold the new figure's
 * handle and appear in the request text.
 */
package com.mathworks.page.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.ide.prefs.PrefsDialog;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWTextField;
import com.mathworks.services.Prefs;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The figure copy template panel as the Preferences dialog shows it: with a figure open, Apply To
 * Figure saves the options chosen to the preferences, where the engine reads them, and asks the
 * engine to apply them to the current figure.
 */
public class FigureStyleOptionsTest {

    /**
     * The panel's controls are located by these bundle texts rather than by fixed strings.
     */
    private static final ResourceBundle RES =
        ResourceBundle.getBundle("com.mathworks.page.prefs.resources.RES_FigCTOpts");

    @ClassRule
    public static TemporaryFolder sTmp = new TemporaryFolder();

    @BeforeClass
    public static void startHost() throws Exception {
        // prefs.dir is set before the host starts so the preferences the test writes land in the
        // temporary folder, which the class rule deletes after the class.
        System.setProperty("prefs.dir", sTmp.newFolder("prefs").getPath());
        standin.HostLauncher.start(System.getProperty("user.dir"));
    }

    /**
     * The engine requests that the bridge echoes (Matlab.setEchoEval) on the way out; at the
     * request that applies the options, the copy options the preferences hold then.
     */
    private static final class Requests extends OutputStream {
        private final PrintStream fOut;
        private final StringBuffer fLine = new StringBuffer();
        /**
         * Set once, to the first matching line; volatile because write runs on whatever thread
         * prints while the test thread polls this field.
         */
        volatile String fApply;
        /**
         * Written before fApply in the same call, so a reader that sees fApply set through the
         * volatile read also sees this list.
         */
        volatile List fOptions;

        Requests(PrintStream out) {
            fOut = out;
        }

        /**
         * Every byte goes on to the wrapped stream first so output still appears; bytes are
         * collected until '\n', and only then is the line examined and the buffer cleared.
         */
        public synchronized void write(int b) {
            fOut.write(b);
            if (b != '\n') {
                fLine.append((char) b);
                return;
            }
            String line = fLine.toString();
            fLine.setLength(0);
            // Later matching lines are ignored once fApply is set. The defaults false, false,
            // empty string and true are what is returned for a key that was never stored.
            if (fApply == null && line.startsWith("mtFeval: jpropeditutils(japplyexpopts")) {
                fOptions = Arrays.asList(Prefs.getBooleanPref("CopyOptions.TextBold", false),
                                         Prefs.getBooleanPref("CopyOptions.LinesWidthCustom", false),
                                         Prefs.getStringPref("CopyOptions.LinesWidth", ""),
                                         Prefs.getBooleanPref("CopyOptions.ShowUiControls", true));
                fApply = line;
            }
        }
    }

    /**
     * Returns the first component in depth-first order that is an instance of type and, when label
     * is given, an MWButton or MWCheckbox with exactly that label; a child whose subtree matches
     * is searched a second time to return the match.
     */
    private static Component find(Component c, Class type, String label) {
        if (type.isInstance(c) && (label == null
            || (c instanceof MWButton && label.equals(((MWButton) c).getLabel()))
            || (c instanceof MWCheckbox && label.equals(((MWCheckbox) c).getLabel()))))
            return c;
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents())
                if (find(k, type, label) != null)
                    return find(k, type, label);
        return null;
    }

    /**
     * Polls up to 200 times at 50 ms, about ten seconds, then asserts the condition once more so a
     * failure names what timed out; c runs on the test thread.
     */
    private static void waitFor(String what, Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 200 && !c.call(); i++)
            Thread.sleep(50);
        assertTrue("timed out: " + what, c.call());
    }

    /** A click of the left button, through the event queue. */
    private static void click(Component c) {
        // Press and release are posted to the queue rather than dispatched, so they are handled
        // later on the event thread, in order, and callers must wait for their effect; (3, 3) is
        // relative to c.
        long t = System.currentTimeMillis();
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(c,
            MouseEvent.MOUSE_PRESSED, t, MouseEvent.BUTTON1_DOWN_MASK, 3, 3, 1, false, MouseEvent.BUTTON1));
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(c,
            MouseEvent.MOUSE_RELEASED, t, 0, 3, 3, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void applySendsTheOptionsChosenForTheCurrentFigure() throws Exception {
        // The figure is created first so the panel has a current figure and Apply To Figure can be
        // enabled.
        double figure = ((double[]) Matlab.mtFeval("figure", null, 1))[0];
        final String area = ResourceBundle.getBundle("com.mathworks.ide.prefs.resources.RES_Prefs")
            .getString("area.figurecopytemplate");
        EventQueue.invokeAndWait(() -> PrefsDialog.showPrefsDialog(area));
        final Component[] panel = new Component[1];
        // Scans showing frames until one contains a FigureStyleOptions; the one-element array lets
        // the lambda keep the panel it found.
        waitFor("panel shown", () -> {
            for (Frame f : Frame.getFrames())
                if (f.isShowing() && panel[0] == null)
                    panel[0] = find(f, FigureStyleOptions.class, null);
            return panel[0] != null;
        });
        // The panel reads the current figure and its settings through the engine's queue.
        final CountDownLatch read = new CountDownLatch(1);
        // The latch opens when the engine runs this callback, and the wait is capped at ten
        // seconds; the panel's own reads of the figure are expected to be done by then.
        Matlab.whenMatlabReady(() -> read.countDown());
        assertTrue(read.await(10, TimeUnit.SECONDS));
        final MWButton apply = (MWButton) find(panel[0], MWButton.class, RES.getString("button.ApplyToFigure"));
        assertTrue("Apply enabled for the figure", apply.isEnabled());

        // Bold text, a custom line width of 3 points, uicontrols shown or not: the other way.
        final MWCheckbox bold = (MWCheckbox) find(panel[0], MWCheckbox.class, RES.getString("checkbox.Bold"));
        final MWCheckbox custom = (MWCheckbox) find(panel[0], MWCheckbox.class, RES.getString("checkbox.CustomWidth"));
        final MWCheckbox uicontrols = (MWCheckbox) find(panel[0], MWCheckbox.class, RES.getString("checkbox.ShowUicontrols"));
        // Each expected value is the opposite of the box's current state, with width "3", so the
        // test holds whatever the stored preferences start as.
        final List chosen = Arrays.asList(!bold.getState(), !custom.getState(), "3", !uicontrols.getState());
        click(bold);
        click(custom);
        click(uicontrols);
        // The width field is the first MWTextField found under the custom-width box's parent.
        final MWTextField width = (MWTextField) find(custom.getParent(), MWTextField.class, null);
        // The clicks are asynchronous, so this waits until the width field's enabled state follows
        // the custom box and the uicontrols box shows its new state.
        waitFor("options chosen", () -> width.isEnabled() == custom.getState()
            && uicontrols.getState() == (Boolean) chosen.get(3));
        // The text is set on the event thread, after the wait has seen the field enabled.
        EventQueue.invokeAndWait(() -> width.setText("3"));
        assertEquals(chosen, Arrays.asList(bold.getState(), custom.getState(), width.getText(), uicontrols.getState()));

        // System.out is swapped and echo turned on only around the Apply click, and both are
        // restored in finally even when the wait times out.
        PrintStream out = System.out;
        Requests requests = new Requests(out);
        System.setOut(new PrintStream(requests, true));
        Matlab.setEchoEval(true);
        try {
            click(apply);
            waitFor("apply request sent", () -> requests.fApply != null);
        } finally {
            Matlab.setEchoEval(false);
            System.setOut(out);
        }
        // fCurrentFigure is private, so it is read by reflection. The expected text concatenates
        // the double[] through its identity-based default toString, so it matches only if the
        // request was built from this same array object.
        Field current = FigureStyleOptions.class.getDeclaredField("fCurrentFigure");
        current.setAccessible(true);
        double[] sent = (double[]) current.get(panel[0]);
        assertEquals("mtFeval: jpropeditutils(japplyexpopts, " + sent + ")", requests.fApply);
        // The handle in that array must be the figure created at the start, and the preferences
        // read when the request was echoed must equal the choices.
        assertEquals(figure, sent[0], 0);
        assertEquals(chosen, requests.fOptions);
    }
}
