package com.mathworks.ide.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.text.MWTextModel;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The editor's jobs through EditorApplication and the documents it opens, against the stand-in
 * host engine: open/edit/save/reopen (C1), breakpoints (C5), the standalone start (C8) and
 * auto-save backups (C10).
 */
public class EditorJobsTest {

    private static File sDir;

    @BeforeClass
    public static void startHost() throws Exception {
        sDir = Files.createTempDirectory("editorjobs").toFile().getCanonicalFile();
        standin.HostLauncher.start(sDir.getPath());
    }

    private static File write(String name, String text) throws Exception {
        File f = new File(sDir, name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static EditorViewContainer waitForDocument(File f) throws Exception {
        for (int i = 0; i < 100; i++) {
            EventQueue.invokeAndWait(new Runnable() { public void run() {} });
            String[] names = EditorApplication.getOpenDocumentNames();
            for (int j = 0; j < names.length; j++)
                if (new File(names[j]).equals(f))
                    return (EditorViewContainer) EditorApplication.getOpenDocuments().elementAt(j);
            Thread.sleep(100);
        }
        throw new AssertionError("not opened: " + f);
    }

    private static EditorView view(EditorViewContainer vc) throws Exception {
        return ((EditorDocument) field(vc, "fEditorDocument")).getEditorView();
    }

    // an edit as typing makes it: one undoable command
    private static void type(MWTextModel model, String text) {
        model.startCommand("Typing");
        model.insert(0, text);
        model.endCommand();
    }

    private static void onEDT(Runnable r) throws Exception {
        EventQueue.invokeAndWait(r);
    }

    @Test
    public void editSaveAndReopen() throws Exception {
        final File f = write("c1.m", "a = 1;\n");
        EditorApplication.openDocument(f.getPath());
        final EditorViewContainer vc = waitForDocument(f);
        final MWTextModel model = view(vc).getSyntaxArea().getModel();
        onEDT(new Runnable() { public void run() {
            type(model, "% edited\n");
            assertTrue(vc.isDirty());
            vc.save();
            assertTrue(vc.close());
        }});
        assertEquals("% edited\na = 1;\n", new String(Files.readAllBytes(f.toPath())));
        assertEquals(0, EditorApplication.getNumOpenDocuments());

        EditorApplication.openDocument(f.getPath());
        final EditorViewContainer again = waitForDocument(f);
        assertEquals("% edited\na = 1;\n", view(again).getSyntaxArea().getText());
        onEDT(new Runnable() { public void run() { again.close(); } });
    }

    @Test
    public void breakpointShowsInMarginAndEngine() throws Exception {
        File f = write("c5.m", "x = 1;\ny = 2;\nz = 3;\n");
        EditorApplication.openDocument(f.getPath());
        final EditorViewContainer vc = waitForDocument(f);
        final BreakpointDisplay margin = (BreakpointDisplay) field(view(vc), "fBreakpoints");
        onEDT(new Runnable() { public void run() { margin.setBreakpoint(2); } });
        for (int i = 0; i < 100 && !margin.breakpointAt(2); i++)
            Thread.sleep(100);
        assertTrue(margin.breakpointAt(2));
        assertEquals("Breakpoint for c5 is on line 3.", new Matlab().eval("dbstatus c5").trim());

        onEDT(new Runnable() { public void run() { margin.clearBreakpoint(2); } });
        for (int i = 0; i < 100 && margin.breakpointAt(2); i++)
            Thread.sleep(100);
        assertEquals("", new Matlab().eval("dbstatus c5").trim());
        onEDT(new Runnable() { public void run() { vc.close(); } });
    }

    @Test
    public void autoSaveWritesBackupNextToFile() throws Exception {
        File f = write("c10.m", "b = 2;\n");
        EditorApplication.openDocument(f.getPath());
        final EditorViewContainer vc = waitForDocument(f);
        final MWTextModel model = view(vc).getSyntaxArea().getModel();
        onEDT(new Runnable() { public void run() {
            type(model, "c = 3;\n");
            vc.autoSave();
        }});
        // the defaults on Unix: append "~" to the name, in the file's own directory
        assertEquals("c = 3;\nb = 2;\n", new String(Files.readAllBytes(new File(sDir, "c10.m~").toPath())));
        assertEquals("b = 2;\n", new String(Files.readAllBytes(f.toPath())));
        onEDT(new Runnable() { public void run() { vc.save(); vc.close(); } });
    }

    @Test
    public void standaloneMainOpensItsArgument() throws Exception {
        File f = write("c8.m", "d = 4;\n");
        EditorApplication.main(new String[] {f.getPath()});
        try {
            assertTrue(EditorApplication.isStandalone());
            assertEquals("d = 4;\n", view(waitForDocument(f)).getSyntaxArea().getText());
        } finally {
            // closing the last document of a standalone editor exits the VM
            EditorApplication.setStandalone(false);
        }
        final EditorViewContainer vc = waitForDocument(f);
        onEDT(new Runnable() { public void run() { vc.close(); } });
    }
}
