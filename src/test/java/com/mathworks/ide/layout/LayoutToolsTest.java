/*
 * Drives the layout editor's quick-start dialog, its preferences panel and the engine's guide
 * command against a host engine that is started once for the class from the stubs/root folder.
 * Each test builds real components and acts on them through a button click, a checkbox change or
 * an engine command, then checks what the components report. The find and click helpers locate an
 * MWButton by its label and press it with synthetic mouse events. The guide test polls the window
 * registry on the event thread, because the editor appears only some time after the engine
 * evaluates the command.
 */
package com.mathworks.ide.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.window.WindowRegistry;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The layout editor's dialogs: the quick-start dialog (templates listed in the engine's install
 * folder, stubs/root here) and the preferences panel; the engine's guide on a saved layout.
 */
public class LayoutToolsTest {

    /**
     * Runs once before the tests, so all three share one host. The folder is passed as an absolute
     * path built from the current directory.
     */
    @BeforeClass
    public static void startHost() throws Exception {
        standin.HostLauncher.start(new File("stubs/root").getAbsolutePath());
    }

    /** G2: the template list is read from the engine root; OK without saving picks template 0. */
    @Test
    public void quickStartPicksTemplateFromEngineList() {
        LayoutNewDialog dialog = new LayoutNewDialog(null, "new");
        dialog.validate();
        // The OK label comes from the editor's resource bundle. If no button has that label, find
        // returns null and click fails with a NullPointerException.
        click(find(dialog, LayoutEditor.sLayoutBundle.getString("dialog.okbutton")));
        Hashtable result = dialog.getResult();
        assertNotNull("no template was listed", result);
        // The dialog was left untouched, so the first template is expected at index 0. The save
        // flag is false because no save option was ticked.
        assertEquals(new Integer(0), result.get(LayoutNewDialog.sTemplateID));
        assertEquals(Boolean.FALSE, result.get(LayoutNewDialog.sSaveFlag));
    }

    /** G10: unticking "show toolbar" in the preferences panel removes an open editor's toolbar. */
    @Test
    public void toolbarPreferenceReachesOpenEditor() {
        LayoutEditor editor = LayoutEditor.newLayoutEditor(LayoutEditor.STANDARD_TYPE);
        try {
            Container frame = editor.getParent();
            assertEquals(2, frame.getComponentCount()); // editor and toolbar
            Container panel = LayoutPrefs.createPrefsPanel();
            MWCheckbox toolbar = (MWCheckbox) panel.getComponent(0);
            // The toolbar checkbox is taken to be the panel's first child. Toggling it only
            // removes the toolbar if the box starts ticked, which the count of one checked after
            // the commit requires.
            toolbar.setState(!toolbar.getState());
            // The change reaches the open editor only on commit. The frame's component count goes
            // from 2 to 1 once the toolbar is removed.
            LayoutPrefs.commitPrefsChanges();
            assertEquals(1, frame.getComponentCount());
        } finally {
            // Closing in finally means a failed assertion still closes the editor rather than
            // leaving it open for the next test.
            editor.closeWindow(1);
        }
    }

    /** G1: the engine's guide on a layout saved by the editor opens it with its controls. */
    @Test
    public void guideOpensSavedLayoutWithItsControls() throws Exception {
        LayoutEditor saved = LayoutEditor.newLayoutEditor(LayoutEditor.STANDARD_TYPE);
        saved.getLayoutArea().addObject(LayoutFormat.PUSH_BUTTON,
                                        ToolRegistry.buildObject(LayoutFormat.PUSH_BUTTON),
                                        new Rectangle(10, 10, 80, 25), null);
        // createTempFile reserves a unique name. Deleting the empty file frees that name, so
        // writeDocument creates the file fresh.
        final File file = File.createTempFile("three", ".gui");
        file.delete();
        saved.writeDocument(file.getPath());
        saved.closeWindow(1);
        // Because isGUIOpen reports the file as closed, any editor found on it later must be one
        // that guide opened.
        assertEquals(false, LayoutEditor.isGUIOpen(file.getPath()));

        new Matlab().evalConsoleOutput("guide('" + file.getPath() + "')");
        // The editor on that file, once its controls are read (looked up on the event thread).
        final LayoutEditor[] opened = {null};
        // Polls up to 100 times at 100 ms, about ten seconds, and stops as soon as a match is
        // recorded. The registry is read inside invokeAndWait so it is examined on the event
        // thread; the one-element array carries the result out of the lambda.
        for (int i = 0; i < 100 && opened[0] == null; i++) {
            Thread.sleep(100);
            java.awt.EventQueue.invokeAndWait(() -> {
                for (Enumeration e = WindowRegistry.getRegistry().owners(); e.hasMoreElements();) {
                    Object o = e.nextElement();
                    // An editor is accepted only if it is on the same file and already has at
                    // least one wrapper. An editor that is open but not yet filled in does not
                    // count.
                    if (o instanceof LayoutEditor && file.equals(((LayoutEditor) o).getFile())
                        && ((LayoutEditor) o).getLayoutArea().wrappers().hasMoreElements())
                        opened[0] = (LayoutEditor) o;
                }
            });
        }
        assertNotNull("guide opened no editor with the file's controls", opened[0]);
        try {
            // The first wrapper must hold an LOButton, matching the PUSH_BUTTON object placed at
            // 10,10 with size 80x25 before saving.
            assertTrue(((LOControlWrapper) opened[0].getLayoutArea().wrappers().nextElement())
                       .getControl() instanceof com.mathworks.ide.layout.lowidgets.LOButton);
        } finally {
            opened[0].closeWindow(1);
            file.delete();
        }
    }

    /**
     * Searches depth-first for an MWButton whose label equals the text. Returns the first match in
     * child order, or null if there is none.
     */
    private static Component find(Container c, String label) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component child = c.getComponent(i);
            if (child instanceof MWButton && label.equals(((MWButton) child).getLabel()))
                return child;
            if (child instanceof Container) {
                Component found = find((Container) child, label);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Gives the button a 60x20 size so that the press and release at 5,5 fall inside it. The
     * listener methods are called directly, so the click takes effect before this method returns.
     */
    private static void click(Component c) {
        MWButton b = (MWButton) c;
        b.setSize(60, 20);
        b.mousePressed(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK,
                                      5, 5, 1, false, MouseEvent.BUTTON1));
        b.mouseReleased(new MouseEvent(b, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false,
                                       MouseEvent.BUTTON1));
    }
}
