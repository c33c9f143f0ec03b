package com.mathworks.toolbox.matlab.iofun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The HDF import tool (I1) on example.hdf (made by make_example_hdf.py beside it): hdftool opens
 * the tool on the file, and the panes' Import buttons put the chosen subset of a data set, or the
 * chosen fields and records of a Vdata, in the stand-in engine's workspace.
 */
public class HDFImportTest {

    /**
     * The path is relative, so the tests must run from the project root; its absolute form appears
     * both in the typed command and in the expected hdfread text.
     */
    private static final File FILE =
        new File("src/test/resources/com/mathworks/toolbox/matlab/iofun/example.hdf");
    private static Matlab sMatlab;

    @BeforeClass
    public static void startHost() throws Exception {
        standin.HostLauncher.start(System.getProperty("user.dir"));
        sMatlab = new Matlab();
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 s, then calls the condition once more so a failure
     * names what never happened. The condition runs on the test thread, not the event thread.
     */
    private static void waitFor(String what, Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 200 && !c.call(); i++)
            Thread.sleep(50);
        assertTrue("timed out: " + what, c.call());
    }

    /**
     * Depth-first search returning the first component of the given type; each child is tested
     * before its own children are searched, and null comes back when nothing matches.
     */
    private static Component find(Container c, Class type) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component k = c.getComponent(i);
            if (type.isInstance(k))
                return k;
            if (k instanceof Container && (k = find((Container) k, type)) != null)
                return k;
        }
        return null;
    }

    /** Runs hdftool on the file as a typed command and selects the named node in its tree. */
    private static HDFImporter open(final String node) throws Exception {
        final HDFImporter[] tool = new HDFImporter[1];
        // Closing every tool left from an earlier test makes sure the window found below is the
        // one this call opens.
        EventQueue.invokeAndWait(() -> {
            for (Frame f : Frame.getFrames())
                if (f instanceof HDFImporter)
                    f.dispose();
        });
        sMatlab.evalConsoleOutput("hdftool " + FILE.getAbsolutePath());
        // The command returns before the window is necessarily showing, so the frames are polled
        // until a showing HDFImporter turns up.
        waitFor("the tool's window", () -> {
            for (Frame f : Frame.getFrames())
                if (f instanceof HDFImporter && f.isShowing())
                    tool[0] = (HDFImporter) f;
            return tool[0] != null;
        });
        EventQueue.invokeAndWait(() -> {
            JTree tree = (JTree) find(tool[0], JTree.class);
            TreeNode root = (TreeNode) tree.getModel().getRoot();
            // Only the root's direct children are searched, each cast to abstractHDFNode; when no
            // name matches, the selection is left as it was.
            for (int i = 0; i < root.getChildCount(); i++)
                if (((abstractHDFNode) root.getChildAt(i)).getName().equals(node))
                    tree.setSelectionPath(new TreePath(new Object[] {root, root.getChildAt(i)}));
        });
        return tool[0];
    }

    private static boolean exists(String name) throws Exception {
        // exist returns 1 for a workspace variable, so this turns true once the import has created
        // the name.
        return ((double[]) sMatlab.feval("exist", new Object[] {name}, 1))[0] == 1;
    }

    @Test
    public void subsetOfDataSetIsImported() throws Exception {
        HDFImporter tool = open("temperature");
        final SDSImport pane = (SDSImport) find(tool, SDSImport.class);
        // Rows 2 to 4 of the 4 x 6 data set, every other column: the lengths follow as 3 and 3.
        EventQueue.invokeAndWait(() -> {
            DataTable table = (DataTable) find(pane, DataTable.class);
            // Start row 2 in a 4 x 6 set leaves rows 2, 3 and 4, a length of 3. A column stride of
            // 2 takes columns 1, 3 and 5, also 3. Hence the command's 1-based start [2 1], stride
            // [1 2] and lengths [3 3].
            table.setValueAt(2, 0, 0);
            table.setValueAt(2, 1, 1);
            pane.setVariableName("sub");
        });
        // invokeLater keeps the test thread free while the click's work runs; the variable
        // appearing in the workspace is what signals that it finished.
        EventQueue.invokeLater(() -> pane.importButton.doClick());
        waitFor("sub imported", () -> exists("sub"));
        // The data comes back column by column: rows 2 to 4 of column 1, then of column 3, then of
        // column 5.
        assertEquals("sub = hdfread('" + FILE.getAbsolutePath() + "','temperature','Index', "
                     + "{[2.0 1.0 ],[1.0 2.0 ],[3.0 3.0 ]});", pane.mlCommand.getText());
        assertArrayEquals(new double[] {21.5, 31.5, 41.5, 23.5, 33.5, 43.5, 25.5, 35.5, 45.5},
                          (double[]) sMatlab.feval("eval", new Object[] {"sub"}, 1), 0);
    }

    @Test
    public void twoFieldsOfVdataAreImported() throws Exception {
        HDFImporter tool = open("stations");
        final VdataImport pane = (VdataImport) find(tool, VdataImport.class);
        // Both fields from the second record on: the number of records follows as 4.
        EventQueue.invokeAndWait(() -> {
            ((JList) find(pane, JList.class)).setSelectionInterval(0, 1);
            // Starting at record 2 and getting 4 records means the Vdata holds five; the count is
            // expected to be recomputed as soon as the first record changes.
            pane.setFirstRecord("2");
            pane.setVariableName("st");
        });
        assertEquals("4", pane.getNumRecords());
        EventQueue.invokeLater(() -> pane.importButton.doClick());
        waitFor("st imported", () -> exists("st"));
        // The import gives one array per selected field, in list order, as the elements of an
        // Object array.
        Object[] fields = (Object[]) sMatlab.feval("eval", new Object[] {"st"}, 1);
        assertArrayEquals(new double[] {102, 103, 104, 105}, (double[]) fields[0], 0);
        assertArrayEquals(new double[] {3, 4.5, 6, 7.5}, (double[]) fields[1], 0);
    }
}
