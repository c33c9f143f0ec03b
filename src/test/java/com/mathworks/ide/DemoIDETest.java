package com.mathworks.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.mathworks.ide.desktop.MLDesktop;
import com.mathworks.mwt.MWTList;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The demo launcher, started with the stand-in engine (run.sh with -Dhost.main=...DemoIDE),
 * launches the desktop picked from its list.
 */
public class DemoIDETest {

    private static Component find(Container c, Class type) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component k = c.getComponent(i);
            if (type.isInstance(k))
                return k;
            if (k instanceof Container && find((Container) k, type) != null)
                return find((Container) k, type);
        }
        return null;
    }

    @Test
    public void launchesTheDesktopPickedFromTheList() throws Exception {
        System.setProperty("prefs.dir", Files.createTempDirectory("demoide").toString());
        standin.HostLauncher.start(System.getProperty("user.dir"));
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                DemoIDE.main(new String[0]);
                Frame[] frames = Frame.getFrames();
                DemoIDE demo = null;
                for (int i = 0; i < frames.length && demo == null; i++)
                    demo = (DemoIDE) find(frames[i], DemoIDE.class);
                MWTList list = (MWTList) find(demo, MWTList.class);
                int first = list.getChildren(-1)[0];
                assertEquals("com.mathworks.ide.desktop.MLDesktop", list.getItemString(first));
                list.selectItem(first);
                demo.actionPerformed(new ActionEvent(demo, ActionEvent.ACTION_PERFORMED, "Launch"));
            }
        });
        assertNotNull(MLDesktop.getMLDesktop());
        assertNotNull(MLDesktop.getMLDesktop().getDTClient("Command Window"));
    }
}
