/*
 * Opens the preferences dialog through PrefsDialog.showPrefsDialog, with a host engine started
 * once and preferences written to a fresh temporary folder. The tests check that each listed area
 * gets a card, that OK stores and saves a value, that the numeric format round-trips through the
 * engine, that non-numeric sizes do not block saving editor options, and that Cancel drops edits.
 * Dialog work runs on the event thread through onEDT, which also waits for any follow-up events to
 * settle. Components are found by name or type anywhere in the frame's tree.
 */
package com.mathworks.ide.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.services.Prefs;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The preferences dialog with the engine running, as File > Preferences opens it.
 */
public class PrefsDialogTest {

    /**
     * Set once before the tests; the save test reads the prefs file from this folder.
     */
    private static File sPrefDir;

    @BeforeClass
    public static void startEngine() throws Exception {
        sPrefDir = Files.createTempDirectory("prefsdialog").toFile();
        // The property is set before the host starts, and the saved file is later read from this
        // same folder.
        System.setProperty("prefs.dir", sPrefDir.getPath());
        standin.HostLauncher.start(System.getProperty("user.dir"));
    }

    /**
     * Runs r on the event thread and waits for it, then sleeps 200 ms so any work it triggered can
     * post more events. Finally it waits for an empty task, which runs only after everything
     * posted before it.
     */
    private static void onEDT(Runnable r) throws Exception {
        EventQueue.invokeAndWait(r);
        Thread.sleep(200);
        EventQueue.invokeAndWait(new Runnable() { public void run() { } });
    }

    /**
     * Depth-first search by component name, checking each child before that child's descendants;
     * returns null if nothing matches.
     */
    private static Component named(Container c, String name) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component k = c.getComponent(i);
            if (name.equals(k.getName()))
                return k;
            Component found = k instanceof Container ? named((Container) k, name) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Picks the first showing frame whose class name ends in PrefsFrame; returns null while the
     * dialog is not on screen.
     */
    private static Frame prefsFrame() {
        Frame[] f = Frame.getFrames();
        for (int i = 0; i < f.length; i++)
            if (f[i].isShowing() && f[i].getClass().getName().endsWith("PrefsFrame"))
                return f[i];
        return null;
    }

    @Test
    public void everyListedAreaShowsItsPanel() throws Exception {
        final ResourceBundle res = ResourceBundle.getBundle("com.mathworks.ide.prefs.resources.RES_Prefs");
        final String[] keys = {"general", "general.fontandcolors", "general.sourcecontrol", "commandwindow",
            "commandwindow.fontandcolors", "editordebugger", "editordebugger.fontandcolors",
            "editordebugger.display", "editordebugger.keyboardandindenting", "editordebugger.printing",
            "editordebugger.save", "help", "help.fonts", "currentdirectory", "workspace", "arrayeditor",
            "guide", "figurecopytemplate"};
        // Last first: a dotted area is found by its row label among the rows shown, and three
        // areas have a "Fonts & Colors" row.
        for (int i = keys.length - 1; i >= 0; i--) {
            // Each area title comes from the same resource key the dialog lists. Showing each area
            // in turn makes the dialog build that area's card.
            final String area = res.getString("area." + keys[i]);
            onEDT(new Runnable() {
                public void run() {
                    PrefsDialog.showPrefsDialog(area);
                }
            });
        }
        // Each area opened adds one card to the content panel, so the 18 keys must give 18 cards.
        Container cards = (Container) named(prefsFrame(), "Preference Content Panel");
        assertEquals(keys.length, cards.getComponentCount());
        onEDT(new Runnable() {
            public void run() {
                PrefsDialog.getPrefsDialog().doCommand(11);   // Cancel
            }
        });
    }

    @Test
    public void generalPreferenceIsCommittedSavedAndReadBack() throws Exception {
        final String area = ResourceBundle.getBundle("com.mathworks.ide.prefs.resources.RES_Prefs")
            .getString("area.general");
        onEDT(new Runnable() {
            public void run() {
                PrefsDialog.showPrefsDialog(area);
                // Tooltips are expected to be on in a fresh preferences folder.
                MWCheckbox tips = (MWCheckbox) named(prefsFrame(), "gtlp.tooltips");
                assertTrue(tips.getState());
                tips.setState(false);
                PrefsDialog.getPrefsDialog().doCommand(10);   // OK
            }
        });
        // Polls up to 50 times at 100 ms until the preference turns false. The default of true
        // keeps the loop going while the value is still unset.
        for (int i = 0; i < 50 && Prefs.getBooleanPref("GeneralShowTooltips", true); i++)
            Thread.sleep(100);
        // Prefs.save writes to the prefs.dir folder. The file is loaded as Java properties so the
        // check reads the stored text, not the in-memory value.
        Prefs.save();
        Properties saved = new Properties();
        FileInputStream in = new FileInputStream(new File(sPrefDir, Prefs.PREFS_FILE));
        saved.load(in);
        in.close();
        assertEquals("false", saved.getProperty("GeneralShowTooltips"));

        // Reopening must show the box unticked, read back from the committed preference.
        onEDT(new Runnable() {
            public void run() {
                PrefsDialog.showPrefsDialog(area);
                assertFalse(((MWCheckbox) named(prefsFrame(), "gtlp.tooltips")).getState());
            }
        });
    }

    @Test
    public void numericFormatStaysChosenAfterOkAndReopening() throws Exception {
        final String area = ResourceBundle.getBundle("com.mathworks.ide.prefs.resources.RES_Prefs")
            .getString("area.commandwindow");
        Matlab matlab = new Matlab();
        // The engine is put in long format first; the waits below expect long at index 1 in the
        // dialog's list.
        matlab.eval("set(0, 'Format', 'long')");
        onEDT(new Runnable() {
            public void run() {
                PrefsDialog.showPrefsDialog(area);
            }
        });
        final MWChoice format = (MWChoice) named(prefsFrame(), "FormatChoice");
        // One ten-second deadline is shared by all three waits that follow, so together they take
        // at most about ten seconds.
        long until = System.currentTimeMillis() + 10000;
        // The choice is filled from the engine after the dialog opens, so the test waits until it
        // shows index 1.
        while (format.getSelectedIndex() != 1 && System.currentTimeMillis() < until)
            Thread.sleep(50);
        onEDT(new Runnable() {
            public void run() {
                format.select("short e");
                PrefsDialog.getPrefsDialog().doCommand(10);   // OK
            }
        });
        // the engine has taken the new format before the dialog asks for it again
        while (matlab.eval("disp(get(0, 'Format'))").equals("long") && System.currentTimeMillis() < until)
            Thread.sleep(50);
        // The dialog is opened again after the engine's format has changed, so its choice must
        // reflect the new setting.
        onEDT(new Runnable() {
            public void run() {
                PrefsDialog.showPrefsDialog(area);
            }
        });
        MWChoice again = (MWChoice) named(prefsFrame(), "FormatChoice");
        // short e is expected at index 2, but the final check compares the item's text.
        while (again.getSelectedIndex() != 2 && System.currentTimeMillis() < until)
            Thread.sleep(50);
        assertEquals("short e", again.getSelectedItem());
    }

    /**
     * Collects every descendant of the given type into found, depth-first in child order,
     * including matches nested inside other matches.
     */
    private static void collect(Container c, Class type, java.util.List found) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            if (type.isInstance(c.getComponent(i)))
                found.add(c.getComponent(i));
            if (c.getComponent(i) instanceof Container)
                collect((Container) c.getComponent(i), type, found);
        }
    }

    @Test
    public void editorKeyboardOptionsAreSavedWhenASizeIsNotANumber() throws Exception {
        final String area = ResourceBundle.getBundle("com.mathworks.ide.prefs.resources.RES_Prefs")
            .getString("area.editordebugger.keyboardandindenting");
        onEDT(new Runnable() {
            public void run() {
                PrefsDialog.showPrefsDialog(area);
                java.util.List panels = new java.util.ArrayList();
                // The first EditorPrefsKeyboardPanel in the frame is used; panels.get(0) throws if
                // none was built.
                collect(prefsFrame(), com.mathworks.ide.editor.EditorPrefsKeyboardPanel.class, panels);
                java.util.List fields = new java.util.ArrayList();
                collect((Container) panels.get(0), com.mathworks.mwt.MWTextField.class, fields);
                // Every text field in the panel gets the non-number text four, so any size read on
                // OK meets bad input.
                for (int i = 0; i < fields.size(); i++)
                    ((com.mathworks.mwt.MWTextField) fields.get(i)).setText("four");
                java.util.List boxes = new java.util.ArrayList();
                collect((Container) panels.get(0), MWCheckbox.class, boxes);
                // The Spaces checkbox is found by its label from the editor's resource bundle, and
                // every box with that label is unticked.
                String spaces = ResourceBundle.getBundle("com.mathworks.ide.editor.resources.RES_Editor")
                    .getString("pref.key.Spaces");
                for (int i = 0; i < boxes.size(); i++)
                    if (spaces.equals(((MWCheckbox) boxes.get(i)).getLabel()))
                        ((MWCheckbox) boxes.get(i)).setState(false);
                PrefsDialog.getPrefsDialog().doCommand(10);   // OK
            }
        });
        // Polls for up to five seconds for EditorTabToSpaces to become false. The assertion then
        // fails if the bad sizes stopped the save.
        for (int i = 0; i < 50 && Prefs.getBooleanPref("EditorTabToSpaces", true); i++)
            Thread.sleep(100);
        assertFalse(Prefs.getBooleanPref("EditorTabToSpaces", true));
    }

    @Test
    public void workspaceEditsLeftInACancelledDialogAreNotShownAgain() throws Exception {
        final String area = ResourceBundle.getBundle("com.mathworks.ide.prefs.resources.RES_Prefs")
            .getString("area.workspace");
        onEDT(new Runnable() {
            public void run() {
                PrefsDialog.showPrefsDialog(area);
                MWCheckbox confirm = (MWCheckbox) named(prefsFrame(), "ClearConfirmCheckbox");
                // Clear confirmation must be on at the start.
                assertTrue(confirm.getState());
                confirm.setState(false);
                // The Cancel button is found by name and clicked with a press and release
                // dispatched directly, so the dialog's own mouse handling runs before this task
                // ends.
                Component cancel = named(prefsFrame(), "Cancel");
                long t = System.currentTimeMillis();
                cancel.dispatchEvent(new MouseEvent(cancel, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_MASK, 3, 3, 1, false));
                cancel.dispatchEvent(new MouseEvent(cancel, MouseEvent.MOUSE_RELEASED, t, InputEvent.BUTTON1_MASK, 3, 3, 1, false));
            }
        });
        // Cancel must leave no dialog object behind, so the reopen below builds fresh panels
        // rather than showing the edited ones.
        assertTrue(PrefsDialog.getPrefsDialog() == null);
        onEDT(new Runnable() {
            public void run() {
                PrefsDialog.showPrefsDialog(area);
                // The box is ticked again, because the cancelled edit was never committed.
                assertTrue(((MWCheckbox) named(prefsFrame(), "ClearConfirmCheckbox")).getState());
            }
        });
    }
}
