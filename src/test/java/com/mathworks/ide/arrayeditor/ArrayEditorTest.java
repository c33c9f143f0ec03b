/*
 * Exercises the array editor and its preferences panel against the engine that
 * standin.HostLauncher starts, with preferences kept in a class-wide temporary folder. Variables
 * are made by evaluating text in the engine and opened with ArrayEditor.invoke. They are read back
 * both from the editor's view and from the engine. The view updates asynchronously, so every check
 * of shown cells polls through waitFor, and edits, format and size changes are made on the event
 * thread.
 */
package com.mathworks.ide.arrayeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWChoice;
import com.mathworks.services.Prefs;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The array editor (D4) and its preferences (D5) in their own frame against the stand-in engine.
 */
public class ArrayEditorTest {

    /**
     * One folder serves the whole class, so both tests share the prefs folder that start sets.
     */
    @ClassRule
    public static TemporaryFolder sTmp = new TemporaryFolder();

    private static Matlab sMatlab;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("prefs.dir", sTmp.newFolder("prefs").getPath());
        standin.HostLauncher.start(System.getProperty("user.dir"));
        sMatlab = new Matlab();
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 seconds), and fails with the description if the
     * condition never holds.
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
     * Finds the open editor whose view shows the named variable. A null enumeration counts as no
     * editors open, and the result is null when nothing matches.
     */
    private static ArrayView view(String name) {
        Enumeration e = ArrayEditor.getOpenArrayEditors();
        while (e != null && e.hasMoreElements()) {
            ArrayView v = ((ArrayEditor) e.nextElement()).getArrayView();
            if (name.equals(v.getVariableName()))
                return v;
        }
        return null;
    }

    /**
     * Returns the trimmed text of one cell, or null while the view is missing or not in STATUS_OK,
     * so waitFor conditions test for null before parsing.
     */
    private static String cell(String name, int row, int col) {
        ArrayView v = view(name);
        Object d = v == null || v.getStatus() != ArrayView.STATUS_OK ? null : v.getData().getData(row, col);
        return d == null ? null : d.toString().trim();
    }

    private static double[] value(String name) throws Exception {
        // Evaluates the name in the engine and takes its one output as a double array: the
        // engine's value, not the view's.
        return (double[]) sMatlab.feval("eval", new Object[] {name}, 1);
    }

    @Test
    public void showsEditsFormatsAndResizesVariable() throws Exception {
        sMatlab.evalConsoleOutput("ae = [1 2.5 3];");
        ArrayEditor.invoke("ae");
        // Cell (0,1) is the second element, 2.5.
        waitFor("ae shown", () -> cell("ae", 0, 1) != null && Double.parseDouble(cell("ae", 0, 1)) == 2.5);

        final ArrayView v = view("ae");
        // setData receives the text as typed into the cell, so the engine's value becomes [1 5 3].
        java.awt.EventQueue.invokeAndWait(() -> ((MatlabVariableData) v.getData()).setData(0, 1, "5", v));
        waitFor("cell edited", () -> cell("ae", 0, 1) != null && Double.parseDouble(cell("ae", 0, 1)) == 5);
        assertArrayEquals(new double[] {1, 5, 3}, value("ae"), 0);

        sMatlab.evalConsoleOutput("ae(3) = 0.25;");
        java.awt.EventQueue.invokeAndWait(() -> v.setFormat(MatlabVariableData.FORMAT_SHORT_E));
        // The third element, 0.25, shown in short-E format reads 2.5000e-01.
        waitFor("shortE format", () -> "2.5000e-01".equals(cell("ae", 0, 2)));

        java.awt.EventQueue.invokeAndWait(() -> v.setVarWidth(4));
        // Widening the view to 4 columns grows the engine's variable to four elements.
        waitFor("resized", () -> value("ae").length == 4);
        assertEquals(4, v.getVarWidth());
    }

    @Test
    public void preferencesPanelSetsDefaultFormat() throws Exception {
        ArrayEditorPrefsPanel.createPrefsPanel();
        // The format picker is reached through private fields: the static sPrefsPanel, its
        // fFormatPicker, and that picker's fChoice.
        Field panel = ArrayEditorPrefsPanel.class.getDeclaredField("sPrefsPanel");
        Field picker = ArrayEditorPrefsPanel.class.getDeclaredField("fFormatPicker");
        Field choice = FormatChoice.class.getDeclaredField("fChoice");
        panel.setAccessible(true);
        picker.setAccessible(true);
        choice.setAccessible(true);
        ((MWChoice) choice.get(picker.get(panel.get(null)))).select(MatlabVariableData.FORMAT_LONG);
        // Committing must write the chosen format both to the editor's preferences and to the
        // ArrayEditorFormat integer preference. The -1 is the fallback returned if that preference
        // is absent.
        ArrayEditorPrefsPanel.commitPrefsChanges();
        assertEquals(MatlabVariableData.FORMAT_LONG, ArrayEditor.getPreferences().getFormat());
        assertEquals(MatlabVariableData.FORMAT_LONG, Prefs.getIntegerPref("ArrayEditorFormat", -1));
    }
}
