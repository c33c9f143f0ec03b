/*
 * Checks the set-path list and the path viewer against the engine's path. The engine is started
 * with the install folder stubs/root, so restoring the default path has folders to name. Changes
 * made through PathListbox or PathViewer are compared with the engine's path, read by calling path
 * and splitting on the platform path separator. Engine work completes later, so checks poll
 * through waitFor. Modal alerts are located by shownAlert and answered by sending the button's
 * action command.
 */
package com.mathworks.ide.browsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.dialog.MWAlert;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The set-path tool (E4) and the path viewer (E5) against the stand-in engine's path.
 */
public class PathBrowserTest {

    @ClassRule
    public static TemporaryFolder sTmp = new TemporaryFolder();

    /**
     * Made absolute from the working directory so the paths the engine reports match strings built
     * from it.
     */
    private static final File ROOT = new File("stubs/root").getAbsoluteFile();

    private static Matlab sMatlab;

    @BeforeClass
    public static void startHost() throws Exception {
        // The engine's install folder as run.sh names it: its toolbox holds the default path.
        standin.HostLauncher.start(ROOT.getPath());
        sMatlab = new Matlab();
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Polls up to 200 times 50 ms apart, then asserts on one fresh call, so a condition that turns
     * true only at the end still passes.
     */
    static void waitFor(String what, Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 200 && !c.call(); i++)
            Thread.sleep(50);
        assertTrue(what, c.call());
    }

    /**
     * Returns the last showing MWAlert in Window.getWindows order once one appears. Whatever
     * raised it must be running on another thread, since a modal alert blocks its caller.
     */
    static MWAlert shownAlert() throws Exception {
        final MWAlert[] alert = new MWAlert[1];
        waitFor("alert shown", () -> {
            for (Window w : Window.getWindows())
                if (w instanceof MWAlert && w.isShowing())
                    alert[0] = (MWAlert) w;
            return alert[0] != null;
        });
        return alert[0];
    }

    private static String[] enginePath() throws Exception {
        return ((String) sMatlab.feval("path", new Object[0], 1)).split(File.pathSeparator);
    }

    private static int indexOf(PathListbox lb, String dir) {
        for (int i = 0; i < lb.getItemCount(); i++)
            if (dir.equals(lb.getItem(i)))
                return i;
        return -1;
    }

    @Test
    public void addsReordersSavesRemovesAndRestoresEnginePath() throws Exception {
        final String dir = sTmp.newFolder("onpath").getPath();
        final PathListbox lb = PathListbox.test();
        // Confirmation is off for the edits below. It is switched back on before the restore,
        // where an alert is expected and answered.
        lb.setShowConfirm(false);
        waitFor("initial path shown", () -> lb.getItemCount() > 0);

        // Prepending puts dir at index 0 of both the list and the engine's path; demote then moves
        // it to index 1 in both.
        lb.prepend(dir);
        waitFor("added first", () -> indexOf(lb, dir) == 0);
        assertEquals(dir, enginePath()[0]);

        lb.setSelectedIndex(0);
        lb.demote();
        waitFor("moved down", () -> indexOf(lb, dir) == 1);
        assertEquals(dir, enginePath()[1]);

        final File saved = new File(sTmp.getRoot(), "pathdef.m");
        lb.saveAs(saved.getPath());
        waitFor("path saved", () -> saved.isFile());
        // The saved file is checked only for mentioning dir, not for its layout.
        assertTrue(new String(Files.readAllBytes(saved.toPath())).contains(dir));

        // After the demote dir sits at index 1, so that is the row removed.
        lb.setSelectedIndex(1);
        lb.remove();
        waitFor("removed", () -> indexOf(lb, dir) < 0);
        assertTrue(!java.util.Arrays.asList(enginePath()).contains(dir));

        // Restore the default, answering Yes: the folders the install's path lists name.
        lb.setShowConfirm(true);
        // restoreDefaultPath waits on its confirming alert, so it runs on its own thread while
        // this one answers Yes.
        new Thread(lb::restoreDefaultPath).start();
        MWAlert alert = shownAlert();
        alert.actionPerformed(new ActionEvent(alert, ActionEvent.ACTION_PERFORMED, "Yes"));
        final String local = new File(ROOT, "toolbox/local").getPath();
        // The restored path starts with toolbox/local under ROOT and holds exactly three folders.
        waitFor("default path", () -> enginePath()[0].equals(local));
        assertEquals(3, enginePath().length);
    }

    @Test
    public void pathViewerListsCurrentDirectoryAndPath() throws Exception {
        final String dir = sTmp.newFolder("viewed").getPath();
        sMatlab.evalConsoleOutput("addpath('" + dir + "')");
        PathViewer viewer = new PathViewer();
        final MWTList list = (MWTList) field(viewer, "fPathListNoHelp");
        final int[] row = new int[1];
        // The search starts at row 1 and leaves the row holding dir in row[0] for the selection
        // below.
        waitFor("path listed", () -> {
            for (row[0] = 1; row[0] < list.getRows(); row[0]++)
                if (list.getItemString(row[0]).equals(dir))
                    return true;
            return false;
        });
        list.unselectAll();
        list.selectItem(row[0]);  // picked in the list shown while descriptions are hidden
        // getSelectedObjects must report the folder text of the selected row.
        assertEquals(dir, viewer.getSelectedObjects()[0]);
    }

    /**
     * Returns the first MWTextField in a depth-first walk, or null.
     */
    private static MWTextField textField(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof MWTextField)
                return (MWTextField) k;
            if (k instanceof Container && textField((Container) k) != null)
                return textField((Container) k);
        }
        return null;
    }

    /**
     * The text is set from the test thread. The action is then fired on the event thread, and this
     * call waits for its handler to return.
     */
    private static void which(MWTextField field, String name) throws Exception {
        field.setText(name);
        EventQueue.invokeAndWait(field::fireAction); // Enter in the field
    }

    /** The path viewer's "Find function" field: which selects the folder and the file. */
    @Test
    public void pathViewerWhichSelectsFolderAndFile() throws Exception {
        final File dir = sTmp.newFolder("found");
        Files.write(new File(dir, "gadget.m").toPath(), "% GADGET A function.\n".getBytes());
        Files.write(new File(dir, "other.m").toPath(), "% OTHER Another.\n".getBytes());
        sMatlab.evalConsoleOutput("addpath('" + dir.getPath() + "')");
        // The viewer is created through main on the event thread and then fetched with
        // getPathViewer.
        EventQueue.invokeAndWait(() -> PathViewer.main(new String[0]));
        final PathViewer viewer = PathViewer.getPathViewer();
        MWTextField field = textField((Container) field(viewer, "fPathPanel"));

        // gadget.m lies in dir on the path, so that folder and that one file must become selected,
        // and other.m in the same folder must not.
        which(field, "gadget");
        final String file = new File(dir, "gadget.m").getPath();
        final boolean[] selected = new boolean[1];
        waitFor("folder and file selected", () -> {
            // read on the event thread, where the lists are filled
            EventQueue.invokeAndWait(() -> selected[0] =
                java.util.Arrays.asList(viewer.getSelectedDirectories()).contains(dir.getPath())
                && viewer.getSelectedFiles().length == 1
                && file.equals(viewer.getSelectedFiles()[0]));
            return selected[0];
        });

        // An unknown name brings up an alert, which is answered OK before the viewer is closed.
        which(field, "nosuchname");
        MWAlert alert = shownAlert();
        alert.actionPerformed(new ActionEvent(alert, ActionEvent.ACTION_PERFORMED, "OK"));
        viewer.closeWindow();
    }
}
