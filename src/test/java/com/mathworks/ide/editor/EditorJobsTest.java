/*
 * Drives the editor's jobs end to end from JUnit. Each test writes a small file into a temporary
 * directory, opens it through EditorApplication and waits until it appears among the open
 * documents. It then works on the text model or sends commands on the AWT event thread, and checks
 * the text, the files on disk or the engine's replies through Matlab.eval. Helpers read private
 * fields by reflection and poll for windows and documents in 100 ms steps for about ten seconds.
 * startHost must run first, because every test writes under sDir and talks to the host it starts.
 */
package com.mathworks.ide.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.text.MWTextModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The editor's jobs through EditorApplication and the documents it opens, against the stand-in
 * host engine: open/edit/save/reopen (C1), editing aids (C2), find and replace (C3), run (C4),
 * breakpoints (C5), printing (C6), the standalone start (C8) and auto-save backups (C10).
 */
public class EditorJobsTest {

    /**
     * Canonical temporary directory that holds every file the tests write. Since it is canonical,
     * every path built from it is canonical too, which matters for waitForDocument: File.equals
     * compares path names, not the files they point to.
     */
    private static File sDir;

    @BeforeClass
    public static void startHost() throws Exception {
        sDir = Files.createTempDirectory("editorjobs").toFile().getCanonicalFile();
        // Starts the host through standin.HostLauncher with the temporary directory's path, before
        // any test opens a document or evaluates a command.
        standin.HostLauncher.start(sDir.getPath());
    }

    /**
     * Creates or overwrites name in sDir with text in the platform's default charset and returns
     * the file, which tests then open or read back with readAllBytes.
     */
    private static File write(String name, String text) throws Exception {
        File f = new File(sDir, name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    /**
     * getDeclaredField looks only at the object's own runtime class, so a field declared in a
     * superclass throws NoSuchFieldException here.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void setField(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** Waits for a showing dialog whose class is named name. */
    private static Window dialog(String name) throws Exception {
        // Up to 100 rounds of 100 ms, about ten seconds. Only showing Dialog windows count, and
        // matching on the end of the class name lets a short name find a class in any package.
        for (int i = 0; i < 100; i++) {
            Window[] w = Window.getWindows();
            for (int j = 0; j < w.length; j++)
                if (w[j].isShowing() && w[j] instanceof Dialog && w[j].getClass().getName().endsWith(name))
                    return w[j];
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + name);
    }

    /**
     * Searches depth first, testing each child before its own children, so the first match in
     * component order wins. With a null label any component of the type matches; otherwise its
     * getText result must equal label. Returns null when nothing matches.
     */
    private static Component find(Container c, Class type, String label) {
        Component[] kids = c.getComponents();
        for (int i = 0; i < kids.length; i++) {
            if (type.isInstance(kids[i]) && (label == null || label.equals(labelOf(kids[i]))))
                return kids[i];
            if (kids[i] instanceof Container) {
                Component k = find((Container) kids[i], type, label);
                if (k != null)
                    return k;
            }
        }
        return null;
    }

    private static String labelOf(Component c) {
        try {
            // getText is looked up reflectively, so any component with a public no-argument
            // getText works. Components without one give null and never match a non-null label,
            // and a null text becomes the string "null".
            return String.valueOf(c.getClass().getMethod("getText").invoke(c));
        } catch (Exception e) {
            return null;
        }
    }

    private static EditorViewContainer waitForDocument(File f) throws Exception {
        for (int i = 0; i < 100; i++) {
            // An empty task run with invokeAndWait returns only after events queued before it have
            // run, such as those that openDocument posted.
            EventQueue.invokeAndWait(new Runnable() { public void run() {} });
            String[] names = EditorApplication.getOpenDocumentNames();
            // Relies on getOpenDocumentNames and getOpenDocuments listing documents in the same
            // order, so the name at index j belongs to the container at j.
            for (int j = 0; j < names.length; j++)
                if (new File(names[j]).equals(f))
                    return (EditorViewContainer) EditorApplication.getOpenDocuments().elementAt(j);
            Thread.sleep(100);
        }
        throw new AssertionError("not opened: " + f);
    }

    private static EditorView view(EditorViewContainer vc) throws Exception {
        // The view is reached through the container's private fEditorDocument field.
        return ((EditorDocument) field(vc, "fEditorDocument")).getEditorView();
    }

    // an edit as typing makes it: one undoable command
    private static void type(MWTextModel model, String text) {
        model.startCommand("Typing");
        model.insert(0, text);
        model.endCommand();
    }

    /**
     * invokeAndWait rethrows whatever the task throws, wrapped in InvocationTargetException, so a
     * failed assertion inside r still fails the test.
     */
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
            // Inserting at offset 0 prepends, so the file becomes the typed comment line followed
            // by the existing a = 1; line.
            type(model, "% edited\n");
            assertTrue(vc.isDirty());
            vc.save();
            // close returns a boolean. Saving first means the document is no longer dirty when it
            // is closed.
            assertTrue(vc.close());
        }});
        assertEquals("% edited\na = 1;\n", new String(Files.readAllBytes(f.toPath())));
        // Counts every open document, so this holds only if earlier tests closed theirs.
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
        // Polls up to 100 times 100 ms for the margin to show the breakpoint, before both the
        // margin and the engine are checked.
        for (int i = 0; i < 100 && !margin.breakpointAt(2); i++)
            Thread.sleep(100);
        assertTrue(margin.breakpointAt(2));
        assertEquals("Breakpoint for c5 is on line 3.", new Matlab().eval("dbstatus c5").trim());

        onEDT(new Runnable() { public void run() { margin.clearBreakpoint(2); } });
        for (int i = 0; i < 100 && margin.breakpointAt(2); i++)
            Thread.sleep(100);
        // Once the breakpoint is cleared, dbstatus prints nothing for c5.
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
            // The backup is written while the document stays unsaved, so the two files differ: the
            // backup holds the typed line and c10.m does not.
            vc.autoSave();
        }});
        // the defaults on Unix: append "~" to the name, in the file's own directory
        assertEquals("c = 3;\nb = 2;\n", new String(Files.readAllBytes(new File(sDir, "c10.m~").toPath())));
        assertEquals("b = 2;\n", new String(Files.readAllBytes(f.toPath())));
        // Saving before close leaves the document clean, and it also writes the typed line into
        // c10.m.
        onEDT(new Runnable() { public void run() { vc.save(); vc.close(); } });
    }

    @Test
    public void standaloneMainOpensItsArgument() throws Exception {
        File f = write("c8.m", "d = 4;\n");
        // main with one path argument sets the standalone flag and opens that file. The try keeps
        // the flag from staying set if an assertion fails.
        EditorApplication.main(new String[] {f.getPath()});
        try {
            assertTrue(EditorApplication.isStandalone());
            assertEquals("d = 4;\n", view(waitForDocument(f)).getSyntaxArea().getText());
        } finally {
            // closing the last document of a standalone editor exits the VM
            EditorApplication.setStandalone(false);
        }
        // The document is looked up again, because the container found inside the try was not
        // kept.
        final EditorViewContainer vc = waitForDocument(f);
        onEDT(new Runnable() { public void run() { vc.close(); } });
    }

    @Test
    public void viewMadeFromAFileNameShowsThatFile() throws Exception {
        final File f = write("c8view.m", "e = 5;\n");
        final EditorView[] v = new EditorView[1];
        // The view is built on the event thread. Reading v[0] afterwards sees it, since
        // invokeAndWait returns only once the task has finished.
        onEDT(new Runnable() { public void run() { v[0] = new EditorView(f.getPath()); } });
        assertEquals("e = 5;\n", v[0].getSyntaxArea().getText());
    }

    @Test
    public void commentGoToLineAndLineNumbers() throws Exception {
        File f = write("c2.m", "a = 1;\nb = 2;\nc = 3;\n");
        EditorApplication.openDocument(f.getPath());
        final EditorViewContainer vc = waitForDocument(f);
        final EditorView v = view(vc);
        final MWTextModel model = v.getSyntaxArea().getModel();
        onEDT(new Runnable() { public void run() {
            v.getSyntaxArea().getView().setSel(0, model.getLineStart(2));
            v.doCommand(1300);
            assertEquals("% a = 1;\n% b = 2;\nc = 3;\n", model.getText(0, model.length()));
            v.doCommand(1301);
            assertEquals("a = 1;\nb = 2;\nc = 3;\n", model.getText(0, model.length()));
            // Line numbers are switched on inside the event task and checked outside it. The
            // finally switches them off again so later tests see them off.
            EditorOptions.setShowLineNumbers(true);
        }});
        try {
            // A non-null parent means the line-number display has been added into the view's
            // component tree.
            assertNotNull(((Component) field(v, "fLineNumberDisplay")).getParent());
        } finally {
            EditorOptions.setShowLineNumbers(false);
        }

        // Edit > Go to Line: the modal dialog takes the number
        EventQueue.invokeLater(new Runnable() { public void run() { v.doCommand(1200); } });
        final com.mathworks.mwt.dialog.MWGotoDialog goTo = (com.mathworks.mwt.dialog.MWGotoDialog) dialog("MWGotoDialog");
        onEDT(new Runnable() { public void run() {
            try {
                ((com.mathworks.mwt.MWTextField) field(goTo, "fText")).setText("3");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // The action command comes from MWTranslate.intlString rather than being written out,
            // so it follows the current locale's resources.
            goTo.actionPerformed(new java.awt.event.ActionEvent(goTo, 0, com.mathworks.mwt.MWTranslate.intlString("labelOK")));
        }});
        onEDT(new Runnable() { public void run() {
            assertEquals(model.getLineStart(2), v.getSyntaxArea().getView().getSelStart());
            vc.save();
            vc.close();
        }});
    }

    @Test
    public void replaceAllAndFindInFilesThroughTheDialog() throws Exception {
        File f = write("c3.m", "x = old + old;\n");
        write("c3other.m", "y = old;\n");
        EditorApplication.openDocument(f.getPath());
        final EditorViewContainer vc = waitForDocument(f);
        final EditorView v = view(vc);
        // After this command, the dialog is fetched through the static getReplaceDialog and driven
        // through its private performAction.
        onEDT(new Runnable() { public void run() { v.doCommand(1100); } });
        final MWReplaceDialog d = MWReplaceDialog.getReplaceDialog();
        // performAction is private, so it is made accessible once and reused for both actions
        // below.
        final Method act = MWReplaceDialog.class.getDeclaredMethod("performAction", int.class);
        act.setAccessible(true);
        onEDT(new Runnable() { public void run() {
            try {
                ((com.mathworks.mwt.MWCombobox) field(d, "fText")).setText("old");
                ((com.mathworks.mwt.MWCombobox) field(d, "fReplaceText")).setText("new");
                act.invoke(d, MWReplaceDialog.REPLACE_ALL_ACTION);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }});
        // Both occurrences on the line change, so Replace All covered every match and not only the
        // first.
        assertEquals("x = new + new;\n", view(vc).getSyntaxArea().getText());
        // Saving matters for the find below, which searches the files on disk, where c3.m must no
        // longer hold old.
        onEDT(new Runnable() { public void run() { vc.save(); } });

        // Find in files, looking in the current file's directory: only the other file still holds it
        final com.mathworks.mwt.MWCombobox look = (com.mathworks.mwt.MWCombobox) field(d, "fSearchFilter");
        onEDT(new Runnable() { public void run() {
            try {
                // The filter text comes from the editor's resource bundle rather than being
                // written out, so it follows the current locale.
                look.setText(EditorApplication.getSRes().getString("filter.EditorCurrentFilesDirectory"));
                act.invoke(d, MWReplaceDialog.FIND_ACTION);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }});
        // The search runs on its own thread, held in fFindThread. join waits at most ten seconds
        // for it and returns without error if that time runs out.
        Thread find = (Thread) field(d, "fFindThread");
        find.join(10000);
        com.mathworks.ide.browsers.FindView results = (com.mathworks.ide.browsers.FindView) field(d, "findList");
        // One row only: c3other.m still holds old, while c3.m was saved with new. Column 1 of the
        // row holds the file's path.
        assertEquals(1, results.getFileListView().getItemCount());
        assertEquals(new File(sDir, "c3other.m").getPath(), results.getFileListView().getItem(0, 1));
        onEDT(new Runnable() { public void run() { d.closeWindow(); vc.close(); } });
    }

    @Test
    public void runSavesAndRunsTheScript() throws Exception {
        File f = write("c4.m", "r = 1;\n");
        EditorApplication.openDocument(f.getPath());
        final EditorViewContainer vc = waitForDocument(f);
        final MWTextModel model = view(vc).getSyntaxArea().getModel();
        onEDT(new Runnable() { public void run() {
            model.startCommand("Typing");
            // The text is r = 1;, so replace(4, 5, ...) swaps the single character at offset 4,
            // the 1, giving r = 42;.
            model.replace(4, 5, "42");
            model.endCommand();
            // The file check after the loop shows that this run command also saves the edit to
            // disk.
            vc.doCommand(1603);
        }});
        String r = "";
        // Polls r in the engine for about ten seconds until its printed value contains 42. The
        // last reply becomes the message of the assertion below.
        for (int i = 0; i < 100 && r.indexOf("42") < 0; i++) {
            Thread.sleep(100);
            r = new Matlab().eval("r");
        }
        assertTrue(r, r.indexOf("42") >= 0);
        assertEquals("r = 42;\n", new String(Files.readAllBytes(f.toPath())));
        onEDT(new Runnable() { public void run() { vc.close(); } });
    }

    /** Needs a print service: .ci/run sets up the cups-pdf queue "PDF", which writes ~/PDF. */
    @Test
    public void printWritesAPageThroughThePrintService() throws Exception {
        File f = write("c6.m", "p = 6;\n");
        File out = new File(System.getProperty("user.home"), "PDF");
        // Set one second before now, so a file whose modification time is rounded down to a whole
        // second still counts as new.
        final long start = System.currentTimeMillis() - 1000;
        EditorApplication.openDocument(f.getPath());
        final EditorViewContainer vc = waitForDocument(f);
        final EditorView v = view(vc);
        // The print dialog is found by polling from the test thread, which invokeAndWait would
        // hold until the command returned.
        EventQueue.invokeLater(new Runnable() { public void run() { v.doCommand(550); } });
        final Window print = dialog("ServiceDialog");
        // Clicks the first JButton whose getText is Print.
        onEDT(new Runnable() { public void run() {
            ((javax.swing.JButton) find(print, javax.swing.JButton.class, "Print")).doClick();
        }});
        File pdf = null;
        // Up to 300 rounds of 100 ms, about 30 s. A match needs the .pdf suffix, a time at or
        // after start and at least one byte; a later match in the same listing replaces an earlier
        // one.
        for (int i = 0; i < 300 && pdf == null; i++) {
            File[] all = out.listFiles();
            for (int j = 0; all != null && j < all.length; j++)
                if (all[j].getName().endsWith(".pdf") && all[j].lastModified() >= start && all[j].length() > 0)
                    pdf = all[j];
            Thread.sleep(100);
        }
        assertNotNull("no PDF in " + out, pdf);
        // A short pause before the whole file is read, since it may still be growing when it is
        // first seen with some bytes.
        Thread.sleep(500);
        // ISO-8859-1 maps each byte to one char, so the binary file decodes without loss and its
        // first four bytes can be compared as text.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        onEDT(new Runnable() { public void run() { vc.close(); } });
    }

    @Test
    public void textFileKeepsBlockIndentWhenTheIndentModeChanges() throws Exception {
        // A .txt file whose single line, if x, has no trailing newline. The caret is put at its
        // end, offset 4.
        File f = write("notes.txt", "if x");
        EditorApplication.openDocument(f.getPath());
        final EditorViewContainer vc = waitForDocument(f);
        final EditorView v = view(vc);
        final MWTextModel model = v.getSyntaxArea().getModel();
        onEDT(new Runnable() { public void run() {
            // the Keyboard & Indenting preferences, set and set back
            EditorOptions.setIndentMode("NoIndent");
            // The indent mode is changed through EditorOptions and set back before typing. The
            // Enter below must then still add no indent to this text file.
            EditorOptions.setIndentMode("SmartIndent");
            v.getSyntaxArea().getView().setSel(4, 4);
            v.getSyntaxArea().getView().requestFocus();
        }});
        final Component textView = v.getSyntaxArea().getView();
        // The key events go through invokeLater. The invokeAndWait below is queued after them, so
        // it reads the text only once both events have been handled.
        EventQueue.invokeLater(new Runnable() { public void run() {
            // Both a KEY_PRESSED for VK_ENTER and a KEY_TYPED newline are sent, as one real
            // keystroke produces both.
            textView.dispatchEvent(new java.awt.event.KeyEvent(textView, java.awt.event.KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_ENTER, '\n'));
            textView.dispatchEvent(new java.awt.event.KeyEvent(textView, java.awt.event.KeyEvent.KEY_TYPED,
                System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_UNDEFINED, '\n'));
        }});
        final String[] text = new String[1];
        onEDT(new Runnable() { public void run() {
            text[0] = model.getText(0, model.length());
            vc.save();
            vc.close();
        }});
        // Only a newline was added after if x, with no indent.
        assertEquals("if x\n", text[0]);
    }
}
