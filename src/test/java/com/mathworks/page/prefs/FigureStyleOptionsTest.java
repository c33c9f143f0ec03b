package com.mathworks.page.prefs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.services.Prefs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The figure copy-template panel: it finds the engine's current figure and offers to apply the
 * template to it; applying saves the settings to the preferences and marks the figure applied,
 * so that it can be restored.
 */
public class FigureStyleOptionsTest {

    private static final ResourceBundle RES =
        ResourceBundle.getBundle("com.mathworks.page.prefs.resources.RES_FigCTOpts");

    @BeforeClass
    public static void startHost() throws Exception {
        standin.HostLauncher.start(System.getProperty("user.dir"));
    }

    private static Component find(Component c, String label) {
        if ((c instanceof MWButton && label.equals(((MWButton) c).getLabel()))
            || (c instanceof MWCheckbox && label.equals(((MWCheckbox) c).getLabel())))
            return c;
        if (c instanceof Container) {
            Component[] cs = ((Container) c).getComponents();
            for (int i = 0; i < cs.length; i++) {
                Component f = find(cs[i], label);
                if (f != null)
                    return f;
            }
        }
        return null;
    }

    private static void waitUntilEnabled(Component c) throws InterruptedException {
        for (int i = 0; i < 100 && !c.isEnabled(); i++)
            Thread.sleep(50);
        assertTrue(c.isEnabled());
    }

    private static void press(MWButton b) {
        long t = System.currentTimeMillis();
        b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_MASK, 3, 3, 1, false));
        b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_RELEASED, t, InputEvent.BUTTON1_MASK, 3, 3, 1, false));
    }

    @Test
    public void applyToCurrentFigureSavesSettingsAndAllowsRestore() throws Exception {
        Matlab.mtFeval("figure", null, 1);
        Component panel = FigureStyleOptions.createPrefsPanel();
        Frame frame = new Frame();
        frame.add(panel);
        frame.pack();
        // the panel looks up the current figure through the engine's queue: wait until it has run
        final java.util.concurrent.CountDownLatch looked = new java.util.concurrent.CountDownLatch(1);
        Matlab.whenMatlabReady(new Runnable() {
            public void run() { looked.countDown(); }
        });
        assertTrue(looked.await(10, java.util.concurrent.TimeUnit.SECONDS));
        MWButton apply = (MWButton) find(panel, RES.getString("button.ApplyToFigure"));
        MWButton restore = (MWButton) find(panel, RES.getString("button.RestoreFigure"));
        waitUntilEnabled(apply);
        assertFalse(restore.isEnabled());

        MWCheckbox uicontrols = (MWCheckbox) find(panel, RES.getString("checkbox.ShowUicontrols"));
        uicontrols.setState(!Prefs.getBooleanPref("CopyOptions.ShowUiControls", false));
        press(apply);
        assertTrue(Prefs.getBooleanPref("CopyOptions.ShowUiControls", false) == uicontrols.getState());
        waitUntilEnabled(restore);
    }
}
