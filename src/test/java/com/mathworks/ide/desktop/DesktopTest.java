/*
 * Starts the whole desktop once and checks it through the shared fields sDesktop and sFrame, with
 * its preferences in a temporary folder. The tests rely on one another's effects and run in name
 * order. a_ checks the startup state; the b_ tests save and restore layouts and tool state in the
 * preference folder; c_ and d_ drive menu commands that go out to the engine and come back as
 * windows or trees; e_ quits and checks the files that quitting writes. Helpers run code on the
 * event thread and poll with settle until work handed back from the engine shows on screen.
 */
package com.mathworks.ide.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWSplitter;
import com.mathworks.mwt.MWStatusBar;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The whole desktop as the host starts it (stand-in engine, then MLDesktop.main), with its
 * preference folder in a temporary directory. The tests run in name order; the last one quits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DesktopTest {

    /**
     * Tests read MATLAB.ini and prefs.txt from this folder and restore layouts from it.
     */
    private static File sPrefDir;
    private static MLDesktop sDesktop;
    private static MLMainFrame sFrame;

    @BeforeClass
    public static void startDesktop() throws Exception {
        sPrefDir = Files.createTempDirectory("desktopprefs").toFile();
        // Set before the engine and the desktop start, so both use the temporary folder.
        System.setProperty("prefs.dir", sPrefDir.getPath());
        standin.HostLauncher.start(System.getProperty("user.dir"));
        // MLDesktop.main runs on the event thread, and invokeAndWait returns only after it
        // finishes, so the desktop and its main frame exist for the lines that follow.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                MLDesktop.main(new String[0]);
            }
        });
        sDesktop = MLDesktop.getMLDesktop();
        sFrame = (MLMainFrame) sDesktop.getMainFrame();
    }

    private static void onEDT(Runnable r) throws Exception {
        EventQueue.invokeAndWait(r);
    }

    /** Lets queued events (deferred fixups, engine replies handed to the event thread) run. */
    private static void settle() throws Exception {
        // Five rounds of a 100 ms sleep followed by an event-queue flush, about half a second.
        // Events posted by one round's tasks are run by the flushes of later rounds.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            onEDT(new Runnable() { public void run() { } });
        }
    }

    /**
     * Depth-first search in child order that returns the first descendant of the given type, or
     * null. c itself is never tested.
     */
    private static Component find(Container c, Class type) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component k = c.getComponent(i);
            if (type.isInstance(k))
                return k;
            if (k instanceof Container) {
                Component r = find((Container) k, type);
                if (r != null)
                    return r;
            }
        }
        return null;
    }

    /** The menu item of that name in the menu or its submenus. */
    private static Component menuItem(MenuElement e, String name) {
        // Matches the component's Swing name, not its visible label, searching submenus
        // depth-first.
        if (name.equals(e.getComponent().getName()))
            return e.getComponent();
        MenuElement[] sub = e.getSubElements();
        for (int i = 0; i < sub.length; i++) {
            Component c = menuItem(sub[i], name);
            if (c != null)
                return c;
        }
        return null;
    }

    /** A showing window of the given class, or a frame with the given title. */
    private static Window showingWindow(String name) {
        // Matches by exact class name or, for frames, by exact title. This lets "Set Path" find a
        // titled frame and a class name find Swing's heavyweight popup window.
        Window[] w = Window.getWindows();
        for (int i = 0; i < w.length; i++)
            if (w[i].isShowing() && (w[i].getClass().getName().equals(name)
                                     || w[i] instanceof java.awt.Frame && name.equals(((java.awt.Frame) w[i]).getTitle())))
                return w[i];
        return null;
    }

    private static Window waitForWindow(String className) throws Exception {
        // Up to 100 settle rounds, roughly 50 seconds.
        for (int i = 0; i < 100 && showingWindow(className) == null; i++)
            settle();
        return showingWindow(className);
    }

    private static void command(final int id) throws Exception {
        onEDT(new Runnable() {
            public void run() {
                // The command runs on the event thread; the settle afterwards gives any engine
                // call it makes time to come back.
                sFrame.doCommand(id);
            }
        });
        settle();
    }

    @Test
    public void a_desktopComesUpWithItsToolsAndReady() throws Exception {
        MWStatusBar status = (MWStatusBar) find(sFrame, MWStatusBar.class);
        // The status text turns to "Ready" only once startup has finished, so this polls for it.
        for (int i = 0; i < 100 && !"Ready".equals(status.getStatusText()); i++)
            settle();
        assertEquals("Ready", status.getStatusText());
        List titles = Arrays.asList(sDesktop.getClientTitles());
        // containsAll lets the desktop have clients beyond the six required ones.
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList(new String[] {
            "Command Window", "Command History", "Current Directory", "Workspace", "Launch Pad", "Help"})));
        assertTrue(sDesktop.getDTClient("Command Window").isDocked());
        assertFalse(sDesktop.getDTClient("Help").isDocked());
        // The default layout's tools get room beside the command window.
        assertTrue(((MWSplitter) sFrame.getDTContainer().getComponent(0)).getDividerLocation() > 0);
    }

    @Test
    public void b_layoutIsSavedToThePreferenceFolderAndRestored() throws Exception {
        // Applies a known layout first and records Command History's dock path, so the restore can
        // be checked against it.
        command(MLMenuBar.IDTALLCONFIG);
        // A one-element array lets the event-thread task hand the path back to the test.
        final String[] saved = new String[1];
        onEDT(new Runnable() {
            public void run() {
                saved[0] = sDesktop.getDTClient("Command History").getDockPath().getPathString();
                ((MWSplitter) sFrame.getDTContainer().getComponent(0)).setDividerLocation(222);
                // With null arguments the layout is written into the preference folder, as the
                // MATLAB.ini check below shows.
                sDesktop.saveDesktop(null, null);
            }
        });
        assertTrue(new File(sPrefDir, "MATLAB.ini").isFile());

        // The other layout must move Command History, so a later match can only come from the
        // restore.
        command(MLMenuBar.IDSHORTCONFIG);
        onEDT(new Runnable() {
            public void run() {
                assertFalse(saved[0].equals(sDesktop.getDTClient("Command History").getDockPath().getPathString()));
                // Cleared first, so the restored state can come only from the file.
                sDesktop.clearDesktop();
                assertTrue(sDesktop.restoreDesktop(sPrefDir.getPath(), "MATLAB"));
            }
        });
        // The restore may post fixups, so this lets them run before the results are read.
        settle();
        onEDT(new Runnable() {
            public void run() {
                assertEquals(saved[0], sDesktop.getDTClient("Command History").getDockPath().getPathString());
                assertEquals(222, ((MWSplitter) sFrame.getDTContainer().getComponent(0)).getDividerLocation());
            }
        });
    }

    /** A tool whose state goes into the layout file; what it last read back is kept in sRestored. */
    public static class NotesTool extends java.awt.Panel implements DTApplication {
        /**
         * Static so the test can read what was restored, whichever NotesTool instance the desktop
         * restores into.
         */
        static String sRestored;
        static String sNotes = "my notes";
        public int desktopSaveAction() { return SAVE_ME; }
        /**
         * If reading fails, sRestored keeps whatever it held before.
         */
        public void restoreState(java.io.DataInputStream dis) {
            try {
                sRestored = dis.readUTF();
            } catch (java.io.IOException e) {
            }
        }
        public void saveState(java.io.DataOutputStream dos) {
            try {
                // writeUTF writes a two-byte length followed by modified UTF-8 bytes, which
                // restoreState reads back with readUTF.
                dos.writeUTF(sNotes);
            } catch (java.io.IOException e) {
            }
        }
        public String getSplayConstraint() { return ""; }
        public String getShortName() { return "Notes"; }
        public int getApplicationType() { return VIEW_APP; }
        public com.mathworks.mwt.MWMenuBar mergeMenus(com.mathworks.mwt.MWMenuBar desktopMenu) { return desktopMenu; }
    }

    private static void saveAndRestart() {
        // Each caller runs this on the event thread: a save, a clear and a restore from the same
        // folder in one step.
        sDesktop.saveDesktop(null, null);
        sDesktop.clearDesktop();
        assertTrue(sDesktop.restoreDesktop(sPrefDir.getPath(), "MATLAB"));
    }

    @Test
    public void b_toolNotOpenedSinceTheLastStartKeepsItsSavedState() throws Exception {
        onEDT(new Runnable() {
            public void run() {
                sDesktop.addClient(new NotesTool(), "Notes", "Notes", false);
                saveAndRestart();   // the tool is not shown, so it stays unopened
                // The second cycle saves a tool that has not been shown since the last restore, so
                // its state can only come through from what the file already held.
                saveAndRestart();
                // Shown only after both cycles; sRestored is checked once settle has let the
                // restore run.
                sDesktop.showClient("Notes");
            }
        });
        settle();
        onEDT(new Runnable() {
            public void run() {
                assertEquals("my notes", NotesTool.sRestored);
                // Removed so the next test adds a fresh Notes client.
                sDesktop.removeClient(sDesktop.getDTClient("Notes"));
            }
        });
    }

    @Test
    public void b_toolStateWithBytesAbove127IsRestoredWhole() throws Exception {
        NotesTool.sNotes = "caf\u00e9 \u00fc";   // writeUTF gives bytes 0xC3 0xA9 and 0xC3 0xBC
        onEDT(new Runnable() {
            public void run() {
                // One cycle, after which the non-ASCII string must come back unchanged.
                sDesktop.addClient(new NotesTool(), "Notes", "Notes", false);
                saveAndRestart();
                sDesktop.showClient("Notes");
            }
        });
        settle();
        onEDT(new Runnable() {
            public void run() {
                // Compared with sNotes itself, so a cut-off or changed two-byte character fails
                // the test.
                assertEquals(NotesTool.sNotes, NotesTool.sRestored);
                sDesktop.removeClient(sDesktop.getDTClient("Notes"));
            }
        });
    }

    @Test
    public void c_menuCommandReachesTheEngineWhichOpensTheTool() throws Exception {
        command(MLMenuBar.IDPATHBROWSER);   // File > Set Path: "pathtool;"
        // Matched by frame title through showingWindow.
        assertNotNull(waitForWindow("Set Path"));
    }

    @Test
    public void d_helpMenuDemosShowsTheHelpBrowserOnItsDemosTab() throws Exception {
        command(MLMenuBar.IDDEMOS);   // Help > Demos: "demo;"
        Component demos = null;
        // The help browser and its Demos tab may not exist yet just after the command, so the
        // lookup repeats each round until the tab is found and showing.
        for (int i = 0; i < 100 && (demos == null || !demos.isShowing()); i++) {
            settle();
            demos = find(com.mathworks.ide.help.HelpBrowser.getHelpBrowser(), com.mathworks.ide.help.Demos.class);
        }
        assertTrue("Demos tab shown", demos != null && demos.isShowing());
    }

    @Test
    public void d_startButtonMenuShowsTheLaunchPadAndHelpOpensInItsOwnFrame() throws Exception {
        final MWButton start = (MWButton) find(sFrame, MatlabStartButton.class);
        // The Start button becomes enabled only after startup work, so this waits for it.
        for (int i = 0; i < 100 && !start.isEnabled(); i++)
            settle();
        onEDT(new Runnable() {
            public void run() {
                start.setState(true);
            }
        });
        // The popup is a heavyweight Swing window, found by its class name.
        Window popup = waitForWindow("javax.swing.Popup$HeavyWeightWindow");
        assertNotNull(popup);
        // Desktop Tools > Launch Pad (the engine's chained call
        // MLDesktop.getMLDesktop.showClientNoResult) shows the Launch Pad again once closed.
        final AbstractButton entry = (AbstractButton) menuItem(
            (MenuElement) find((Container) popup, JPopupMenu.class), "start_DesktopMenu_Launch Pad");
        final DTClient launchPad = sDesktop.getDTClient("Launch Pad");
        onEDT(new Runnable() {
            public void run() {
                // Closing first means the loop below can only pass if the menu entry shows the
                // Launch Pad again.
                launchPad.closeWindow();
            }
        });
        assertFalse(launchPad.isDocked());
        onEDT(new Runnable() {
            public void run() {
                // doClick fires the entry as a user's click would, on the event thread.
                entry.doClick();
            }
        });
        for (int i = 0; i < 100 && !launchPad.isDocked(); i++)
            settle();
        assertTrue(launchPad.getClientComponent().isShowing());
        onEDT(new Runnable() {
            public void run() {
                // Releases the button so its popup is gone before the next command.
                start.setState(false);
            }
        });

        command(DTMenuBar.IDHELPBROWSER);   // Help > Help: "helpbrowser;", an external client
        assertNotNull(waitForWindow("com.mathworks.ide.desktop.MLExternalFrame"));
    }

    @Test
    public void e_quitSavesLayoutAndPreferences() throws Exception {
        // Deleted first, so its presence afterwards can only come from the quit.
        new File(sPrefDir, "MATLAB.ini").delete();
        // matlabQuitting is not public and is reached by reflection; it is called with a null
        // target, so it is static, and the test expects it to return 0.
        Method quitting = com.mathworks.jmi.Matlab.class.getDeclaredMethod("matlabQuitting");
        quitting.setAccessible(true);
        // new Integer(0) is compared with the boxed result through equals.
        assertEquals(new Integer(0), quitting.invoke(null));
        settle();
        assertTrue(new File(sPrefDir, "MATLAB.ini").isFile());
        assertTrue(new File(sPrefDir, "prefs.txt").isFile());
    }

    /**
     * Recursive search below the parent row, with -1 for the root. Because && binds before ||, a
     * row matches if its item is a LabeledImageResource with that label, or if any row below it
     * matches.
     */
    private static boolean hasRow(com.mathworks.mwt.MWTreeView tree, int parent, String label) {
        int[] rows = tree.getChildren(parent);
        for (int i = 0; rows != null && i < rows.length; i++) {
            Object item = tree.getItem(rows[i]);
            if (item instanceof com.mathworks.mwt.table.LabeledImageResource
                && label.equals(((com.mathworks.mwt.table.LabeledImageResource) item).getLabel())
                || hasRow(tree, rows[i], label))
                return true;
        }
        return false;
    }

    @Test
    public void d_launchPadRefreshListsProductsPastAnInfoFileWithATagOnTwoLines() throws Exception {
        // The name element of the broken folder's info.xml spans two lines; the good folder's file
        // is ordinary.
        File broken = Files.createTempDirectory("broken").toFile();
        File good = Files.createTempDirectory("good").toFile();
        Files.write(new File(broken, "info.xml").toPath(),
            "<productinfo>\n<name>Broken\nToy</name>\n<area>toolbox</area>\n</productinfo>\n".getBytes());
        Files.write(new File(good, "info.xml").toPath(),
            "<productinfo>\n<name>Signal Toy</name>\n<area>toolbox</area>\n</productinfo>\n".getBytes());
        // Both folders go on the engine path so that the refresh reads both info files, the broken
        // one first.
        com.mathworks.jmi.Matlab.mtFeval("addpath", new Object[] {broken.getPath(), good.getPath()}, 0);
        final MLExplorer launchPad = (MLExplorer) MLExplorer.getMLExplorer();
        onEDT(new Runnable() {
            public void run() {
                launchPad.doCommand(2);   // the Launch Pad's context menu: Refresh
            }
        });
        boolean shown = false;
        // The tree fills after the refresh has reached the engine, so this polls; finding "Signal
        // Toy" shows the broken file did not stop the listing.
        for (int i = 0; i < 100 && !shown; i++) {
            settle();
            shown = hasRow((com.mathworks.mwt.MWTreeView) find(launchPad, com.mathworks.mwt.MWTreeView.class), -1, "Signal Toy");
        }
        assertTrue("Signal Toy listed", shown);
    }
}
