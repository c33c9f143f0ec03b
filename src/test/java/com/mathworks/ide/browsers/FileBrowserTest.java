/*
 * Drives the current-directory browser on temporary folders against the engine from
 * standin.HostLauncher. It checks both what the browser's file list shows and what changed on disk
 * or in the engine. openBrowserAt changes the engine's directory and opens the browser there, and
 * private fields hand the tests the FileView and its MWListbox. The list fills on a loading thread
 * and engine calls land later, so most checks poll through waitFor. Edits that must run as one
 * user event go through EventQueue.invokeAndWait, and modal confirmations are answered from the
 * test thread by answerAlert.
 */
package com.mathworks.ide.browsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.dialog.MWAlert;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The current-directory browser (E1, E2) on a folder the test makes, against the stand-in engine.
 */
public class FileBrowserTest {

    @ClassRule
    public static TemporaryFolder sTmp = new TemporaryFolder();

    private static Matlab sMatlab;

    @BeforeClass
    public static void startHost() throws Exception {
        System.setProperty("prefs.dir", sTmp.newFolder("prefs").getPath());
        standin.HostLauncher.start(System.getProperty("user.dir"));
        sMatlab = new Matlab();
    }

    /**
     * Reads a private field declared on the object's own class. A field inherited from a
     * superclass is not found, and getDeclaredField throws.
     */
    public static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Takes a raw Callable, and only a result equal to Boolean.TRUE counts as done. 200 tries 50
     * ms apart give about 10 seconds before the failing assertion.
     */
    public static void waitFor(String what, Callable c) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (Boolean.TRUE.equals(c.call()))
                return;
            Thread.sleep(50);
        }
        assertTrue(what, false);
    }

    /**
     * FileWriter encodes with the platform default charset.
     */
    static void write(File f, String text) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    /**
     * Returns the index of the first row whose item text equals name, or -1. Rows shift as files
     * appear, so callers look a row up again each time instead of keeping an index.
     */
    static int row(MWListbox list, String name) {
        for (int i = 0; i < list.getItemCount(); i++)
            if (name.equals(list.getItem(i)))
                return i;
        return -1;
    }

    /** Runs action, which shows a modal alert, and presses the alert's button named answer. */
    static void answerAlert(String answer, Runnable action) throws Exception {
        // The action runs on its own thread because showing a modal alert blocks its caller until
        // it is answered. This thread finds the showing MWAlert, sends the answer as the button's
        // action command, then waits up to 10 seconds for the action to return.
        Thread t = new Thread(action);
        t.start();
        final MWAlert[] alert = new MWAlert[1];
        waitFor("alert shown", () -> {
            for (Window w : Window.getWindows())
                if (w instanceof MWAlert && w.isShowing())
                    alert[0] = (MWAlert) w;
            return alert[0] != null;
        });
        alert[0].actionPerformed(new ActionEvent(alert[0], ActionEvent.ACTION_PERFORMED, answer));
        t.join(10000);
    }

    static String pwd() throws Exception {
        return (String) sMatlab.feval("pwd", new Object[0], 1);
    }

    private static FileView openBrowserAt(File dir) throws Exception {
        // The folder's path is put inside a cd command that the engine evaluates. The browser is
        // then opened and must come to show that folder.
        sMatlab.evalConsoleOutput("cd('" + dir.getPath() + "')");
        FileBrowser.invoke(null);
        final FileBrowser fb = FileBrowser.getFileBrowser();
        final FileView fv = (FileView) field(fb, "fFileView");
        final String path = dir.getPath();
        // Returns only once the browser reports the same directory, so callers start from a list
        // that belongs to dir.
        waitFor("browser shows " + path, () -> path.equals(fb.getCurrentDirectory()));
        return fv;
    }

    @Test
    public void listsTypeDescriptionAndDateNavigatesAndFilters() throws Exception {
        final File dir = sTmp.newFolder("e1");
        // foo.m's second line is a comment, which the browser must show as the description without
        // its leading %.
        write(new File(dir, "foo.m"), "function foo\n%FOO Says hello to the browser.\ndisp('hi')\n");
        write(new File(dir, "notes.txt"), "text\n");
        final File sub = new File(dir, "sub");
        sub.mkdir();

        final FileView fv = openBrowserAt(dir);
        final MWListbox list = (MWListbox) field(fv, "fFileList");
        // The loading thread fills each row's cells in turn, the description last.
        final String[] foo = new String[3];
        // The foo.m row must exist and the sub row must have its type before anything is read. The
        // description in column 3 is read first and decides success, so the type in column 1 and
        // the date in column 2 read just after it are already filled.
        waitFor("foo.m and sub listed in full", () -> {
            int r = row(list, "foo.m");
            if (r < 0 || row(list, "sub") < 0 || list.getItem(row(list, "sub"), 1) == null)
                return false;
            foo[2] = list.getItem(r, 3);
            foo[0] = list.getItem(r, 1);
            foo[1] = list.getItem(r, 2);
            return foo[2] != null;
        });
        assertEquals("M-file", foo[0]);
        assertEquals("FOO Says hello to the browser.", foo[2]);
        assertTrue(foo[1].length() > 0);
        assertEquals("Folder", list.getItem(row(list, "sub"), 1));

        // A file saved into the folder (the editor tells the engine through fschange) is listed.
        write(new File(dir, "later.m"), "% later\n");
        com.mathworks.jmi.MatlabPath.forceFcnTableUpdate(new File(dir, "later.m"), true);
        waitFor("later.m listed", () -> row(list, "later.m") >= 0);

        // Into the subfolder and up again: the engine's current directory follows.
        list.setSelectedIndex(row(list, "sub"));
        // Opening a selected folder navigates into it, changing the engine's pwd as well as the
        // view's directory.
        fv.openSelectedFiles();
        waitFor("engine and browser in sub", () -> sub.getPath().equals(pwd())
                && sub.getPath().equals(fv.getCurrentDirectory()));
        fv.goUpDir();
        waitFor("engine and browser back up", () -> dir.getPath().equals(pwd())
                && dir.getPath().equals(fv.getCurrentDirectory()));

        // Filter: only M-files (and folders).
        waitFor("notes listed", () -> row(list, "notes.txt") >= 0);
        // The toggles flip state, so each is called only when needed to reach show-all off and
        // M-files on.
        if (fv.getShowAllFiles())
            fv.toggleShowAllFiles();
        if (!fv.getShowMFiles())
            fv.toggleShowMFiles();
        waitFor("only M-files", () -> row(list, "notes.txt") < 0 && row(list, "foo.m") >= 0);
        fv.toggleShowAllFiles();
    }

    @Test
    public void fileActionsRunNewCopyPastePathAndEdit() throws Exception {
        final File dir = sTmp.newFolder("e2");
        write(new File(dir, "setx.m"), "% script\nbrowserRan = 42;\n");
        final FileView fv = openBrowserAt(dir);
        final MWListbox list = (MWListbox) field(fv, "fFileList");
        waitFor("setx.m listed", () -> row(list, "setx.m") >= 0);

        // Run: the engine runs the script by name.
        list.setSelectedIndex(row(list, "setx.m"));
        fv.runSelectedMFile();
        // The engine's exist returns 1 for a workspace variable, so this passes once the script
        // has assigned browserRan.
        waitFor("script ran", () -> ((double[]) sMatlab.feval("exist", new Object[] {"browserRan"}, 1))[0] == 1);

        // Add to path: the folder is on the engine's path.
        fv.addCurrentDirectoryToPath((com.mathworks.mwt.MWFrameProxy) field(FileBrowser.getFileBrowser(), "fFrame"));
        // Adding puts the folder at the front of the engine's path string.
        waitFor("folder on the path", () -> ((String) sMatlab.feval("path", new Object[0], 1))
                .startsWith(dir.getPath()));

        // Remove from path.
        fv.removeCurrentDirectoryFromPath();
        // Removal is checked with contains, so the folder must be gone from every position in the
        // path.
        waitFor("folder off the path", () -> !((String) sMatlab.feval("path", new Object[0], 1))
                .contains(dir.getPath()));

        // New folder and new M-file: a row to name; committing the name makes it. Each edit runs
        // as one event, as the user's keys do, so the name field's own commit when it loses the
        // focus cannot commit it a second time.
        final int[] at = new int[1];
        EventQueue.invokeAndWait(() -> {
            fv.createNewDirectory();
            // The new row's index is read before commitEdit, while the row is still being named.
            // The commit then makes the folder on disk.
            at[0] = row(list, "NewFolder1");
            list.commitEdit();
        });
        assertTrue("new folder row", at[0] >= 0);
        waitFor("folder made", () -> new File(dir, "NewFolder1").isDirectory());
        EventQueue.invokeAndWait(() -> {
            fv.createNewMFile();
            at[0] = row(list, "Untitled1.m");
            list.commitEdit();
        });
        assertTrue("new M-file row", at[0] >= 0);
        waitFor("M-file made", () -> new File(dir, "Untitled1.m").isFile());

        // Rename: the typed name renames the file on disk.
        EventQueue.invokeAndWait(() -> {
            list.setSelectedIndex(row(list, "Untitled1.m"));
            fv.doRename();
            ((com.mathworks.mwt.table.CellText) list.getCell(row(list, "Untitled1.m"), 0)).getFieldForQE().setText("renamed.m");
            list.commitEdit();
        });
        waitFor("renamed", () -> new File(dir, "renamed.m").isFile() && !new File(dir, "Untitled1.m").exists());

        // Copy, then paste with one folder selected: the copy lands in that folder.
        list.setSelectedIndex(row(list, "setx.m"));
        fv.doCopy();
        list.setSelectedIndex(row(list, "NewFolder1"));
        fv.doPaste();
        // No wait comes before this check, so doPaste must have finished the copy by the time it
        // returns.
        assertTrue(new File(dir, "NewFolder1/setx.m").isFile());

        // Add the selected folder with its subfolders to the path.
        new File(dir, "NewFolder1/deeper").mkdir();
        // Subfolders are included here, so deeper, made just before, is expected on the path.
        fv.addSelectedFoldersToPath((com.mathworks.mwt.MWFrameProxy) field(FileBrowser.getFileBrowser(), "fFrame"), true);
        waitFor("subfolder on the path", () -> ((String) sMatlab.feval("path", new Object[0], 1))
                .contains(new File(dir, "NewFolder1/deeper").getPath()));

        // Delete asks first: No keeps the file, Yes deletes it.
        list.setSelectedIndex(row(list, "renamed.m"));
        answerAlert("No", fv::deleteSelectedFiles);
        assertTrue(new File(dir, "renamed.m").isFile());
        answerAlert("Yes", fv::deleteSelectedFiles);
        assertTrue(!new File(dir, "renamed.m").exists());

        // Edit: the engine's edit opens the file in the editor.
        list.setSelectedIndex(row(list, "setx.m"));
        fv.editSelectedFile();
        final String setx = new File(dir, "setx.m").getPath();
        // Open documents are listed by full path, so the match uses setx.m's path.
        waitFor("editor has setx.m", () -> java.util.Arrays.asList(
                com.mathworks.ide.editor.EditorApplication.getOpenDocumentNames()).contains(setx));
    }

    @Test
    public void pasteAfterCopyAndRenameStillCopies() throws Exception {
        final File dir = sTmp.newFolder("e2b");
        write(new File(dir, "keep.m"), "% keep\n");
        write(new File(dir, "other.m"), "% other\n");
        new File(dir, "target").mkdir();
        final FileView fv = openBrowserAt(dir);
        final MWListbox list = (MWListbox) field(fv, "fFileList");
        waitFor("files listed", () -> row(list, "keep.m") >= 0 && row(list, "other.m") >= 0
                && row(list, "target") >= 0);

        // The copied selection is keep.m. The rename that follows selects and edits another row,
        // other.m, before target is chosen for the paste.
        list.setSelectedIndex(row(list, "keep.m"));
        fv.doCopy();
        // A rename between the copy and the paste.
        EventQueue.invokeAndWait(() -> {
            list.setSelectedIndex(row(list, "other.m"));
            fv.doRename();
            ((com.mathworks.mwt.table.CellText) list.getCell(row(list, "other.m"), 0)).getFieldForQE().setText("moved.m");
            list.commitEdit();
        });
        waitFor("renamed", () -> new File(dir, "moved.m").isFile());
        list.setSelectedIndex(row(list, "target"));
        fv.doPaste();
        assertTrue(new File(dir, "target/keep.m").isFile());
        assertTrue("the copied file stays where it was", new File(dir, "keep.m").isFile());
    }

    @Test
    public void typedLetterWithNothingSelectedFindsTheLastRow() throws Exception {
        final File dir = sTmp.newFolder("e3");
        write(new File(dir, "apple.m"), "% apple\n");
        write(new File(dir, "zebra.m"), "% zebra\n");
        final FileView fv = openBrowserAt(dir);
        final MWListbox list = (MWListbox) field(fv, "fFileList");
        waitFor("files listed", () -> row(list, "apple.m") >= 0 && row(list, "zebra.m") >= 0);
        // zebra.m sorts last, so it is the last row before the key is sent.
        assertEquals(list.getItemCount() - 1, row(list, "zebra.m"));

        EventQueue.invokeAndWait(() -> {
            list.deselectAll();
            // A Z key press with no row selected must select the row whose name starts with z,
            // which here is the last one.
            list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                                            0, KeyEvent.VK_Z, 'z'));
        });
        assertEquals(row(list, "zebra.m"), list.getSelectedIndex());
    }
}
