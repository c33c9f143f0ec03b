/*
 * Starts the demo launcher against the engine that standin.HostLauncher brings up, picks entries
 * in its list and fires its Launch action, then checks that the named tools are up. Components are
 * found by walking the AWT tree of every frame with find. Each test first points prefs.dir at a
 * fresh temporary folder and starts the host with the working directory. All list and launcher
 * calls run inside EventQueue.invokeAndWait, so the checks after it run only once the launch
 * handler has returned.
 */
package com.mathworks.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.ide.desktop.MLDesktop;
import com.mathworks.ide.inspector.Inspector;
import com.mathworks.ide.workspace.WorkspaceBrowser;
import com.mathworks.mwt.MWTList;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.util.ResourceBundle;

import org.junit.Test;

/**
 * The demo launcher, started with the stand-in engine (run.sh with -Dhost.main=...DemoIDE),
 * launches the desktop picked from its list.
 */
public class DemoIDETest {

    /**
     * A depth-first search that tests each child against the type before descending into it. It
     * returns the first match, or null when the tree holds none.
     */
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

    /** Starts the launcher as its main does (on the event thread); returns it. */
    private static DemoIDE openDemo() {
        // After main shows the launcher, the frames are scanned in order and the first one holding
        // a DemoIDE ends the loop. The result is null if no frame holds one.
        DemoIDE.main(new String[0]);
        Frame[] frames = Frame.getFrames();
        DemoIDE demo = null;
        for (int i = 0; i < frames.length && demo == null; i++)
            demo = (DemoIDE) find(frames[i], DemoIDE.class);
        return demo;
    }

    @Test
    public void launchesTheDesktopPickedFromTheList() throws Exception {
        System.setProperty("prefs.dir", Files.createTempDirectory("demoide").toString());
        standin.HostLauncher.start(System.getProperty("user.dir"));
        // The list, the selection and the action are touched on the event thread. invokeAndWait
        // blocks until they finish, so the assertions below see the result of Launch.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                DemoIDE demo = openDemo();
                MWTList list = (MWTList) find(demo, MWTList.class);
                // getChildren(-1) gives the list's top-level items, and the first of them must
                // name the desktop class.
                int first = list.getChildren(-1)[0];
                assertEquals("com.mathworks.ide.desktop.MLDesktop", list.getItemString(first));
                list.selectItem(first);
                demo.actionPerformed(new ActionEvent(demo, ActionEvent.ACTION_PERFORMED, "Launch"));
            }
        });
        assertNotNull(MLDesktop.getMLDesktop());
        assertNotNull(MLDesktop.getMLDesktop().getDTClient("Command Window"));
    }

    private static boolean frameShowing(String title) {
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++)
            if (title.equals(frames[i].getTitle()) && frames[i].isShowing())
                return true;
        return false;
    }

    /** The path tool, the property inspector and the workspace browser launch from the list. */
    @Test
    public void launchesEachToolPickedFromTheList() throws Exception {
        System.setProperty("prefs.dir", Files.createTempDirectory("demoide").toString());
        standin.HostLauncher.start(System.getProperty("user.dir"));
        // These are class names exactly as the list shows them. Every item matching one is
        // selected before a single Launch, and all three tools are expected open after it.
        final String[] picks = { "com.mathworks.ide.browsers.PathBrowser",
                                 "com.mathworks.ide.inspector.Inspector",
                                 "com.mathworks.ide.workspace.WorkspaceBrowser" };
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                DemoIDE demo = openDemo();
                MWTList list = (MWTList) find(demo, MWTList.class);
                int[] items = list.getChildren(-1);
                for (int i = 0; i < items.length; i++)
                    for (int j = 0; j < picks.length; j++)
                        if (picks[j].equals(list.getItemString(items[i])))
                            list.selectItem(items[i]);
                demo.actionPerformed(new ActionEvent(demo, ActionEvent.ACTION_PERFORMED, "Launch"));
            }
        });
        // The path tool's frame is matched by its title, read from the path browser's resource
        // bundle rather than written out here.
        String pathTitle = ResourceBundle.getBundle(
            "com.mathworks.ide.browsers.resources.RES_PathBrowser").getString("pathbrowser.title");
        assertTrue(frameShowing(pathTitle));
        assertTrue(Inspector.isInspectorOpen());
        // The browser hides itself while it fills its rows from the engine.
        for (int i = 0; i < 100 && !WorkspaceBrowser.getWorkspaceBrowserIfExists().isShowing(); i++)
            Thread.sleep(50);
        // The loop above waits at most 100 × 50 ms, about 5 seconds. This check fails if the
        // browser is still hidden by then.
        assertTrue(WorkspaceBrowser.getWorkspaceBrowserIfExists().isShowing());
    }
}
