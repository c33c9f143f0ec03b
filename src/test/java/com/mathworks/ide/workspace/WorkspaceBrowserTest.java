/*
 * Drives the workspace browser from the test thread while the engine changes the workspace,
 * polling the browser's table until it shows each change. A class-level setup points preferences
 * at a temporary folder, starts the host engine, clears the workspace and gets the browser
 * singleton on the event thread. All tests share that one engine and browser, and the first test
 * restores name sorting after sorting by bytes. Private fields are read by reflection to switch
 * off a preference and to reach the plotter.
 */
package com.mathworks.ide.workspace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWCheckbox;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The workspace browser (D1-D3, D5) in its own frame against the stand-in engine's workspace.
 */
public class WorkspaceBrowserTest {

    @ClassRule
    public static TemporaryFolder sTmp = new TemporaryFolder();

    private static Matlab sMatlab;
    private static WorkspaceBrowser sBrowser;

    @BeforeClass
    public static void start() throws Exception {
        // Set before any other setup step, so code that reads this property during start-up sees
        // the temporary folder.
        System.setProperty("prefs.dir", sTmp.newFolder("prefs").getPath());
        standin.HostLauncher.start(System.getProperty("user.dir"));
        sMatlab = new Matlab();
        sMatlab.evalConsoleOutput("clear;");
        // invokeAndWait makes sure sBrowser is assigned on the event thread before any test runs.
        java.awt.EventQueue.invokeAndWait(() -> sBrowser = WorkspaceBrowser.getWorkspaceBrowser());
    }

    /**
     * Checks the condition every 50 ms up to 200 times, about ten seconds, and fails with the
     * description if it never holds. An exception thrown by the condition fails the test at once.
     */
    static void waitFor(String what, Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (c.call())
                return;
            Thread.sleep(50);
        }
        assertTrue("timed out: " + what, false);
    }

    /**
     * Column 0 takes names straight from getAllVariables, and other columns cast the tree item to
     * String. A null name array, as after a clear, gives an empty column.
     */
    private static String[] column(int col) {
        String[] names = sBrowser.getAllVariables();
        String[] r = new String[names == null ? 0 : names.length];
        for (int i = 0; i < r.length; i++) {
            Object o = sBrowser.getTreeData().getItem(sBrowser.getItemId(i), col);
            r[i] = col == 0 ? names[i] : (String) o;
        }
        return r;
    }

    private static int row(String name) {
        // Gives -1 when the name is not listed, which the waits treat as not there yet.
        return Arrays.asList(column(0)).indexOf(name);
    }

    private static Field field(Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Test
    public void listsVariablesSortsAndFollowsWorkspaceChanges() throws Exception {
        sMatlab.evalConsoleOutput("clear; x = [1 2 3]; abc = 'hello';");
        waitFor("x listed", () -> row("x") >= 0 && row("abc") >= 0);
        int x = row("x");
        // For x = [1 2 3], the size column shows 1x3 and the bytes column shows 24, three doubles
        // of eight bytes each.
        assertEquals("1x3", column(1)[x]);
        assertEquals("24", column(2)[x]);
        assertEquals("double array", column(3)[x]);
        // The starting order is by name, so abc comes before x.
        assertArrayEquals(new String[] {"abc", "x"}, column(0));

        // Sorting by bytes in ascending order puts x first. The two commands after the assertion
        // put the name order back for later tests.
        sBrowser.doCommand(VariableTreeView.SORT_BYTES);
        sBrowser.doCommand(VariableTreeView.SORT_ASCENDING);
        assertArrayEquals(new String[] {"x", "abc"}, column(0));
        sBrowser.doCommand(VariableTreeView.SORT_NAME);
        sBrowser.doCommand(VariableTreeView.SORT_ASCENDING);

        sMatlab.evalConsoleOutput("x = [1 2 3; 4 5 6];");
        // A variable that already exists and changes size must update its row, not only new
        // variables.
        waitFor("x resized", () -> "2x3".equals(column(1)[row("x")]));
    }

    @Test
    public void savesClearsWithoutConfirmationAndLoadsBack() throws Exception {
        // Preferences (D5): switch off the clear confirmation as the preferences dialog does.
        WorkspacePrefsPanel.createPrefsPanel();
        // sPrefsPanel and fClearCheck are private, so they are reached by reflection; unchecking
        // the box and committing does what the dialog would.
        Object panel = field(WorkspacePrefsPanel.class, "sPrefsPanel").get(null);
        ((MWCheckbox) field(WorkspacePrefsPanel.class, "fClearCheck").get(panel)).setState(false);
        WorkspacePrefsPanel.commitPrefsChanges();

        sMatlab.evalConsoleOutput("kept = 5;");
        waitFor("kept listed", () -> row("kept") >= 0);
        final File mat = new File(sTmp.getRoot(), "ws.mat");
        sBrowser.saveAllVariables(mat.getPath());
        waitFor("file saved", () -> mat.isFile());

        // Command 9909 is followed by a wait for an empty list; with the confirmation off, no
        // dialog stands in its way.
        sBrowser.doCommand(9909);
        waitFor("workspace cleared", () -> sBrowser.getAllVariables() == null);
        // exist returning 0 shows that the engine itself no longer holds kept, not just the
        // browser's list.
        assertEquals(0.0, ((double[]) sMatlab.feval("exist", new Object[] {"kept"}, 1))[0], 0);

        sMatlab.evalConsoleOutput("load('" + mat.getPath() + "')");
        waitFor("kept back", () -> row("kept") >= 0);
    }

    @Test
    public void plotCommandReachesEngineWhichHasNoGraphics() throws Exception {
        sMatlab.evalConsoleOutput("y = [4 5 6];");
        waitFor("y listed", () -> row("y") >= 0);
        // Selects y's row, a one-cell rectangle in column 0, on the event thread so the plotter
        // works on that variable.
        java.awt.EventQueue.invokeAndWait(() -> sBrowser.select(new java.awt.Rectangle(0, row("y"), 1, 1)));
        WorkspacePlotter plotter = (WorkspacePlotter) field(VariableTreeView.class, "fWSP").get(sBrowser);
        // The plotter's commands are keyed by the hash code of their name.
        plotter.doCommand("plot".hashCode());
        final Window[] alert = new Window[1];
        // Success here is a showing dialog titled "Cannot Plot". It is disposed afterwards so no
        // window is left open for later tests.
        waitFor("alert shown", () -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof Dialog && "Cannot Plot".equals(((Dialog) w).getTitle()))
                    alert[0] = w;
            return alert[0] != null;
        });
        alert[0].dispose();
    }
}
