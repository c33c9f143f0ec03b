/*
 * Shows a CwdDisplayPanel in a frame, changes the engine's folder with cd, and waits for the box
 * to follow. It then sets another folder in the box, fires the display's action, and waits until
 * both the engine's pwd and the box show that folder. The box is read through the event queue, and
 * each wait polls for about ten seconds before failing.
 */
package com.mathworks.ide.widgets;

import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWFrame;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The current-directory box follows the engine's cd (A6), and typing a folder changes it.
 */
public class CwdDisplayTest {

    @Rule
    public TemporaryFolder fTmp = new TemporaryFolder();

    /**
     * Makes up to 200 checks 50 ms apart. The condition is checked once more for the assertion, so
     * a value that turns true late still passes.
     */
    static void waitFor(String what, Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 200 && !c.call(); i++)
            Thread.sleep(50);
        assertTrue(what, c.call());
    }

    /**
     * Reads a private field declared on the object's own class, not on a superclass.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The box's text as the event queue sees it; the display updates it there in several steps. */
    static String text(MWCombobox combo) throws Exception {
        final String[] t = new String[1];
        EventQueue.invokeAndWait(() -> t[0] = combo.getText());
        return t[0];
    }

    @Test
    public void followsCdAndChangesDirectory() throws Exception {
        // The host starts inside the test, with the working directory as its root.
        standin.HostLauncher.start(System.getProperty("user.dir"));
        final Matlab m = new Matlab();
        final File a = fTmp.newFolder("a");
        final File b = fTmp.newFolder("b");

        CwdDisplayPanel panel = new CwdDisplayPanel(true);
        MWFrame f = new MWFrame("cwd");
        f.add(panel, "Center");
        f.setSize(400, 80);
        f.setVisible(true);
        final MWCombobox combo = (MWCombobox) field(panel.getCwdDisplay(), "fCombo");

        m.evalConsoleOutput("cd('" + a.getPath() + "')");
        waitFor("box shows a", () -> a.getPath().equals(text(combo)));

        combo.setText(b.getPath());
        // actionPerformed is called directly with a null event after the box's text has been set
        // to b.
        panel.getCwdDisplay().actionPerformed(null);
        waitFor("engine in b", () -> b.getPath().equals(m.feval("pwd", new Object[0], 1))
                && b.getPath().equals(text(combo)));
        f.dispose();
    }
}
