/*
 * Runs FindView searches over a temporary folder and checks the result rows and the editor that
 * opening a result brings up. The views are built with a command center whose target ignores every
 * command, so only FindView's own handling runs. findInFiles returns a count that the tests
 * compare with the number of files expected, and fills the view's file list.
 */
package com.mathworks.ide.browsers;

import static org.junit.Assert.assertEquals;

import com.mathworks.ide.editor.EditorApplication;
import com.mathworks.ide.editor.EditorViewContainer;
import com.mathworks.ide.widgets.SyntaxTextArea;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Find files containing a text (E3); a result opens the editor at its line.
 */
public class FindViewTest {

    @Rule
    public TemporaryFolder fTmp = new TemporaryFolder();

    private static void write(File f, String text) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    @Test
    public void findsFilesAndLinesContainingText() throws Exception {
        File dir = fTmp.getRoot();
        write(new File(dir, "a.m"), "x = 1;\ny = needle + 2;\n");
        new File(dir, "deep").mkdir();
        write(new File(dir, "deep/b.m"), "% Needle in a comment\n");
        write(new File(dir, "deep/c.txt"), "needle\n");
        write(new File(dir, "d.m"), "nothing here\n");

        MWCommandCenter center = new MWCommandCenter(new MWCommandTarget() {
            public void doCommand(int command) {
            }
        });
        FindView view = new FindView(0, center);
        MWListbox list = view.getFileListView();

        // Case-insensitive with subfolders: three files, one row each with its line number.
        assertEquals(3, view.findInFiles(dir.getPath(), "needle", true, false, false, true, 0));
        assertEquals(3, list.getItemCount());
        // Row 0 is a.m: column 1 holds its path and column 2 the line, 2.
        assertEquals("2", list.getItem(0, 2));
        assertEquals(new File(dir, "a.m").getPath(), list.getItem(0, 1));

        // Open: the editor shows the file with the found line selected.
        list.setSelectedIndex(0);
        view.doCommand(-102);
        // The last open document is the one just opened. Its text area's selection must be the
        // found line.
        EditorViewContainer vc = (EditorViewContainer) EditorApplication.getOpenDocuments().lastElement();
        SyntaxTextArea text = syntaxArea(vc);
        assertEquals("y = needle + 2;", text.getSelText());
        vc.closeWindow();

        // Match case, M-files only (the Find dialog's form).
        assertEquals(1, view.findInFiles(dir.getPath(), "needle", true, true, false, true, true, 0));
        assertEquals(1, list.getItemCount());
    }

    /**
     * A depth-first search that returns the first SyntaxTextArea under c, or null.
     */
    private static SyntaxTextArea syntaxArea(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof SyntaxTextArea)
                return (SyntaxTextArea) k;
            SyntaxTextArea found = k instanceof Container ? syntaxArea((Container) k) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void aSearchAfterAStoppedOneFindsAgain() throws Exception {
        write(new File(fTmp.getRoot(), "a.m"), "needle\n");
        FindView view = new FindView(0, new MWCommandCenter(new MWCommandTarget() {
            public void doCommand(int command) {
            }
        }));
        // A stop comes with no search running. The search after it must still find a.m.
        view.interruptFind();   // the Find dialog's Stop button
        assertEquals(1, view.findInFiles(fTmp.getRoot().getPath(), "needle", true, false, false, true, 0));
        assertEquals(1, view.getFileListView().getItemCount());
    }
}
