/*
 * Drives one MatlabCommandWidget, in a frame built once on the event thread, against a host engine
 * with its preferences and a seeded history.m in a temporary folder. Keys are fed straight to the
 * text view, and each check polls the whole window text until the expected output appears. Tests
 * run in name order and share the widget, the engine's variables and the history. Later tests
 * depend on earlier ones: the preferences test's Tab check, for example, uses tabAlpha defined in
 * the tab test. Helpers poll for text, wait for the engine to finish queued requests, post a real
 * Tab through the focus manager, and find components by name or class.
 */
package com.mathworks.ide.widgets;

import static org.junit.Assert.assertTrue;

import com.mathworks.ide.CommandHistory;
import com.mathworks.ide.editor.EditorApplication;
import com.mathworks.ide.prefs.PrefsDialog;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.mlservices.MLServices;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.dialog.MWFindDialog;
import com.mathworks.mwt.MWTranslate;
import com.mathworks.services.Prefs;
import com.mathworks.util.XSelection;
import com.mathworks.mwt.text.MWTextView;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The command window and the command history against the stand-in host engine: typed commands,
 * recall, commands run as if typed, Java output and the history file.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)   // history deletions come after the save test
public class MatlabCommandWidgetTest {

    /**
     * Shared by every test and created in start on the event thread.
     */
    private static MatlabCommandWidget sWidget;
    private static MWFrame sFrame;
    /**
     * Holds the preferences, history.m, and the script and text files that the tests write.
     */
    private static File sPrefDir;

    @BeforeClass
    public static void start() throws Exception {
        sPrefDir = Files.createTempDirectory("cmdwin").toFile();
        System.setProperty("prefs.dir", sPrefDir.getPath());
        // history.m is seeded before the host starts, so the save test can check that this line
        // from an earlier session is kept.
        Files.write(new File(sPrefDir, "history.m").toPath(), "earlierCommand = 1\n".getBytes());
        standin.HostLauncher.start(System.getProperty("user.dir"));
        // Class.forName initializes CmdPrintStream before the widget is created.
        Class.forName("com.mathworks.jmi.CmdPrintStream");
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                sFrame = new MWFrame("Command Window test");
                sFrame.setSize(500, 300);
                sWidget = new MatlabCommandWidget();
                sFrame.add(sWidget, "Center");
                sFrame.show();
            }
        });
        // Setup ends only once the first prompt is shown, so the tests start with the engine
        // ready.
        waitForText(">> ");
    }

    private static String text() throws Exception {
        final String[] t = new String[1];
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                // Reads the whole model text, from 0 to its length, on the event thread.
                t[0] = sWidget.getModel().getText(0, sWidget.getModel().length());
            }
        });
        return t[0];
    }

    private static String waitForText(String part) throws Exception {
        return waitForText(part, 1);
    }

    /** Waits until part stands n times in the command window. */
    private static String waitForText(String part, int n) throws Exception {
        long until = System.currentTimeMillis() + 10000;
        String t = text();
        // Splitting on the quoted part with limit -1 gives one more piece than there are
        // occurrences, so a length greater than n means at least n occurrences. For example, ">> a
        // >> " split on ">> " gives 3 pieces for 2 occurrences. Pattern.quote keeps characters
        // such as ( and ? literal.
        while (t.split(java.util.regex.Pattern.quote(part), -1).length <= n
               && System.currentTimeMillis() < until) {
            Thread.sleep(50);
            t = text();
        }
        // After ten seconds the assertion fails and prints the full window text.
        assertTrue("command window lacks \"" + part + "\":\n" + t,
                   t.split(java.util.regex.Pattern.quote(part), -1).length > n);
        return t;
    }

    private static void key(final int code, final char c) throws Exception {
        key(0, code, c);
    }

    private static void key(final int modifiers, final int code, final char c) throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                MWTextView v = sWidget.getView();
                // processKeyEvent is called directly, without going through focus, so only
                // KEY_PRESSED is sent, carrying the character.
                v.processKeyEvent(new KeyEvent(v, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                                               modifiers, code, c));
            }
        });
    }

    /**
     * Each character is sent with key code 0, then Enter runs the line.
     */
    private static void type(String s) throws Exception {
        for (int i = 0; i < s.length(); i++)
            key(0, s.charAt(i));
        key(KeyEvent.VK_ENTER, '\n');
    }

    @Test
    public void typedCommandsShowOutputErrorsAndNewPrompt() throws Exception {
        type("a = 3");
        // The expected text includes the blank lines and the indent the engine uses to display 3,
        // followed by the next prompt.
        waitForText("a =\n\n     3\n\n>> ");
        type("a");
        String t = waitForText("a\na =\n\n     3");
        type("noSuchName");
        // The error is followed by a new prompt, which must be the last text in the window.
        t = waitForText("??? Undefined function or variable 'noSuchName'.");
        assertTrue(t, t.endsWith(">> "));
    }

    @Test
    public void upArrowRecallsMatchingCommand() throws Exception {
        type("recallMe = 42");
        waitForText("recallMe =\n\n    42\n\n>> ");
        // A typed prefix followed by Up recalls an earlier command that starts with it; here rec
        // matches recallMe = 42.
        for (char c : "rec".toCharArray())
            key(0, c);
        key(KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
        String t = waitForText(">> recallMe = 42");
        assertTrue(t, t.endsWith(">> recallMe = 42"));
        key(KeyEvent.VK_ENTER, '\n');
        // An n of 2 requires the echo and the result to appear twice: once from the first run and
        // once from the recalled one.
        waitForText("recallMe = 42\nrecallMe =\n\n    42\n\n>> ", 2);
    }

    @Test
    public void executeCommandRunsAsIfTypedAndJavaOutputIsShown() throws Exception {
        // as the help browser's Evaluate Selection sends it
        MLServices.executeCommand("b = 7");
        // executeCommand shows the command after a prompt as if it had been typed, then its
        // output, then a new prompt; each wait checks one of these pieces.
        waitForText(">> b = 7\n");
        waitForText("b =\n\n     7");
        waitForText("b =\n\n     7\n\n>> ");
        // The command also enters the history: a search back from NO_ITEM for the prefix b = 7
        // finds that exact line.
        int id = CommandHistory.getPriorHistoryMatch("b = 7", CommandHistory.NO_ITEM);
        assertTrue(id != CommandHistory.NO_ITEM && CommandHistory.getHistoryLine(id).equals("b = 7"));
        // Plain System.out output must appear in the window as well.
        System.out.println("printed by Java");
        waitForText("printed by Java");
    }

    @Test
    public void historyHoldsCommandsAndIsSavedForTheNextStart() throws Exception {
        type("saved = 5");
        waitForText("saved =\n\n     5\n\n>> ");
        // After quit, history.md must still start with the seeded line and must also contain %--
        // and the new command further on.
        CommandHistory.quit();
        String file = new String(Files.readAllBytes(new File(sPrefDir, "history.m").toPath()));
        assertTrue(file, file.startsWith("earlierCommand = 1"));
        assertTrue(file, file.indexOf("%-- ") > 0 && file.indexOf("saved = 5") > 0);
        // the next start reads it back: recall finds the earlier session's command
        int id = CommandHistory.getPriorHistoryMatch("earlier", CommandHistory.NO_ITEM);
        assertTrue(id != CommandHistory.NO_ITEM);
        assertTrue(CommandHistory.getHistoryLine(id).equals("earlierCommand = 1"));
    }

    /** Waits until the engine has run the requests posted so far (such as a tab completion). */
    private static void engineRequestsDone() throws Exception {
        // The latch is released once the engine runs the task queued behind earlier requests. The
        // wait is capped at ten seconds, and a timeout is not reported.
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        Matlab.whenMatlabReady(new Runnable() {
            public void run() { done.countDown(); }
        });
        done.await(10, java.util.concurrent.TimeUnit.SECONDS);
    }

    /**
     * Presses Tab once the widget no longer waits for a reply (a busy widget takes it as text),
     * as the keyboard does: posted to the focused component, through the focus manager.
     */
    private static void tab() throws Exception {
        // isWaitingForResponse is private and is called by reflection; the loop polls it every 20
        // ms for up to ten seconds.
        java.lang.reflect.Method busy = MatlabCommandWidget.class.getDeclaredMethod("isWaitingForResponse");
        busy.setAccessible(true);
        long until = System.currentTimeMillis() + 10000;
        while (((Boolean) busy.invoke(sWidget)).booleanValue() && System.currentTimeMillis() < until)
            Thread.sleep(20);
        run(new Runnable() { public void run() {
            // The frame is brought to the front and the view asks for focus, then the loop waits
            // until the focus owner is inside the widget.
            sFrame.toFront();
            sWidget.getView().requestFocus();
        }});
        KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        while ((kfm.getFocusOwner() == null || !sWidget.isAncestorOf(kfm.getFocusOwner()))
               && System.currentTimeMillis() < until)
            Thread.sleep(20);
        Component owner = kfm.getFocusOwner();
        assertTrue("focus: " + owner, owner != null && sWidget.isAncestorOf(owner));
        EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        long when = System.currentTimeMillis();
        // Pressed, typed and released events are posted in that order, with one timestamp, to the
        // focus owner, so the focus manager routes them as it would a real key.
        queue.postEvent(new KeyEvent(owner, KeyEvent.KEY_PRESSED, when, 0, KeyEvent.VK_TAB, '\t'));
        queue.postEvent(new KeyEvent(owner, KeyEvent.KEY_TYPED, when, 0, KeyEvent.VK_UNDEFINED, '\t'));
        queue.postEvent(new KeyEvent(owner, KeyEvent.KEY_RELEASED, when, 0, KeyEvent.VK_TAB, '\t'));
        // An empty invokeAndWait lets the three posted events be handled before the engine wait
        // starts.
        run(new Runnable() { public void run() { } });
        engineRequestsDone();
    }

    private static void run(final Runnable r) throws Exception {
        EventQueue.invokeAndWait(r);
    }

    @Test
    public void tabCompletesAndASecondTabListsTheChoices() throws Exception {
        // Two variables share the prefix tabA, so tabAl has one completion and tabA has two.
        type("tabAlpha = 1");
        type("tabAbove = 2");
        waitForText("tabAbove =\n\n     2\n\n>> ");
        for (char c : "tabAl".toCharArray())
            key(0, c);
        tab();
        key(KeyEvent.VK_ENTER, '\n');
        // Enter runs the completed line, so tabAlpha's display appears a second time.
        waitForText("tabAlpha =\n\n     1\n\n>> ", 2);
        // "tabA" has two completions: the first tab goes to the common part, the second lists them
        for (char c : "tabA".toCharArray())
            key(0, c);
        tab();
        tab();
        // The second Tab lists both names in sorted order, separated by two spaces.
        waitForText("tabAbove  tabAlpha");
        engineRequestsDone();
        // Entering the widget's monitor waits for any insertion that holds it to finish before the
        // text is read.
        synchronized (sWidget) {
            // the reply that lists them has been inserted
        }
        String t = text();
        // After the listed names, the input line shows the common prefix tabA at the end.
        assertTrue(t, t.endsWith(">> tabA"));
        key(KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
    }

    @Test
    public void contextActionsOpenFindAndClear() throws Exception {
        final File mfile = new File(sPrefDir, "openedBySelection.m");
        Files.write(mfile.toPath(), "x = 1;\n".getBytes());
        // The path and two findMe words are printed, so the output holds a selectable path
        // followed by search targets.
        MatlabCommandWidget.executeCommand("disp('" + mfile.getPath() + " findMe findMe')");
        final String t = waitForText(mfile.getPath() + " findMe findMe\n");
        // Open Selection runs edit('...') in the engine, which opens the editor
        final int at = t.lastIndexOf(mfile.getPath());
        // The last occurrence of the path, which is in the output rather than in the echoed
        // command, is selected before the command runs.
        run(new Runnable() { public void run() {
            sWidget.getView().setSel(at, at + mfile.getPath().length());
            sWidget.doCommand(132);
        }});
        long until = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds until the editor has at least one open document.
        while (EditorApplication.getNumOpenDocuments() == 0 && System.currentTimeMillis() < until)
            Thread.sleep(50);
        assertTrue(EditorApplication.getOpenDocumentNames()[0].endsWith("openedBySelection.m"));
        // Find starts with the selection; Find Next selects the next match
        final int find = t.lastIndexOf("findMe") - 7;
        // find starts 7 characters before the last findMe, which is the earlier findMe because
        // "findMe " is 7 characters long; the 6-character selection covers that word.
        run(new Runnable() { public void run() {
            sWidget.getView().setSel(find, find + 6);
        }});
        // Posted with invokeLater, so this thread can keep polling for the dialog while the event
        // thread handles the command.
        EventQueue.invokeLater(new Runnable() { public void run() { sWidget.doCommand(1101); } });
        MWFindDialog dialog = null;
        // This deadline runs ten seconds past the earlier one.
        while (dialog == null && System.currentTimeMillis() < until + 10000) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof MWFindDialog && w.isShowing())
                    dialog = (MWFindDialog) w;
        }
        // Find Next is triggered with an action event whose command is the localized Find Next
        // label.
        dialog.actionPerformed(new ActionEvent(dialog, 0, MWTranslate.intlString("labelFindNext")));
        while (dialog.isShowing() && System.currentTimeMillis() < until + 10000)
            Thread.sleep(50);
        run(new Runnable() { public void run() {
            // Find Next moved the selection to the following findMe, which starts 7 characters
            // later.
            assertTrue(sWidget.getView().getSel().getMin() == find + 7);
            sWidget.doCommand(1001);   // clc
        }});
        // After clearing, only a fresh prompt remains in the window.
        waitForText(">> ");
        assertTrue(text(), text().equals(">> "));
    }

    /** What a click in the list sends after it changes the selection. */
    private static void selected(MWTList list) {
        // The list is its own item source, and processItemEvent hands the change to the list's
        // item listeners.
        list.processItemEvent(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, list, ItemEvent.SELECTED));
    }

    @Test
    public void historyRunsCopiesAndDeletesSelectedCommands() throws Exception {
        type("hist1 = 11");
        type("hist2 = 22");
        waitForText("hist2 =\n\n    22\n\n>> ");
        final CommandHistory history = CommandHistory.getInstance();
        final MWTList list = (MWTList) history.getComponent(0);
        final int[] ids = new int[2];
        run(new Runnable() { public void run() {
            // The children of -1 are the top-level rows; the ids of the two history lines are
            // picked out by their text.
            int[] items = list.getChildren(-1);
            for (int i = 0; i < items.length; i++) {
                if (list.getItemString(items[i]).equals("hist1 = 11")) ids[0] = items[i];
                if (list.getItemString(items[i]).equals("hist2 = 22")) ids[1] = items[i];
            }
            list.selectItem(ids[0]);
            list.selectItem(ids[1]);
            selected(list);
            history.doCommand(-204);   // copy
            history.doCommand(1502);   // evaluate
        }});
        // Copy puts both selected lines on XSelection, joined by a newline in list order.
        assertTrue(XSelection.getSelection(), "hist1 = 11\nhist2 = 22".equals(XSelection.getSelection()));
        // Evaluate runs both lines again, so hist2's result appears a second time.
        waitForText("hist2 =\n\n    22\n\n>> ", 2);
        run(new Runnable() { public void run() {
            list.unselectAll();
            list.selectItem(ids[1]);
            selected(list);
            history.doCommand(102);    // delete up to the selection
            // Deleting up to the selection removes the earlier rows, which leaves hist2 = 22
            // first.
            assertTrue(list.getItemString(list.getChildren(-1)[0]).equals("hist2 = 22"));
            history.doCommand(101);    // delete the selection
            // Deleting the selection removes hist2, so its id is no longer among the rows.
            for (int id : list.getChildren(-1))
                assertTrue(id != ids[1]);
        }});
    }

    /**
     * Depth-first search by component name; returns null when nothing matches.
     */
    private static Component named(Container c, String name) {
        for (Component k : c.getComponents()) {
            if (name.equals(k.getName()))
                return k;
            Component found = k instanceof Container ? named((Container) k, name) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void windowPrefsShowTheEngineSettingsAndApplyThem() throws Exception {
        type("set(0, 'Format', 'long')");
        // The echo followed directly by a prompt shows that the set call printed nothing.
        waitForText("set(0, 'Format', 'long')\n>> ");
        run(new Runnable() { public void run() {
            PrefsDialog.showPrefsDialog("Command Window");
        }});
        Container prefs = null;
        // The showing MWFrame titled Preferences is the dialog. If it is not showing yet, prefs
        // stays null and named then throws.
        for (Window w : Window.getWindows())
            if (w.isShowing() && w instanceof MWFrame && "Preferences".equals(((MWFrame) w).getTitle()))
                prefs = w;
        final MWChoice format = (MWChoice) named(prefs, "FormatChoice");
        long until = System.currentTimeMillis() + 10000;
        // The dialog reads the engine's format after it opens, and long must appear as index 1.
        while (format.getSelectedIndex() != 1 && System.currentTimeMillis() < until)
            Thread.sleep(50);
        assertTrue(format.getSelectedItem(), format.getSelectedIndex() == 1);
        final MWCheckbox tabs = (MWCheckbox) named(prefs, "TabCompletionCheck");
        run(new Runnable() { public void run() {
            format.select("short e");
            tabs.setState(false);
            PrefsDialog.getPrefsDialog().doCommand(10);   // OK
        }});
        Matlab matlab = new Matlab();
        // With TabCompletionCheck cleared, the engine's maximum number of tab completions must
        // become 0; this is polled until the ten-second deadline.
        while (matlab.maxTabCompletions() != 0 && System.currentTimeMillis() < until)
            Thread.sleep(50);
        assertTrue(matlab.maxTabCompletions() == 0);
        assertTrue(Prefs.getStringPref("GeneralNumFormat").equals("short e"));
        type("disp(get(0, 'Format'))");
        // The engine now reports shortE for the format chosen as short e.
        waitForText("disp(get(0, 'Format'))\nshortE");
        // Tab no longer completes
        for (char c : "tabAl".toCharArray())
            key(0, c);
        tab();
        // With completion off, tabAl is not extended to tabAlpha.
        assertTrue(text(), !text().endsWith("tabAlpha"));
    }

    /**
     * Reads a private field declared on the object's own class.
     */
    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * A failing script's error names the script and the line; a click on the error and Ctrl+Enter
     * open the script in the Editor at that line.
     */
    @Test
    public void errorOfAScriptOpensTheScriptAtTheFailingLine() throws Exception {
        final File script = new File(sPrefDir, "errs.m");
        // The script's second line uses an undefined name, so running the script fails there.
        Files.write(script.toPath(), "x = 1;\ny = nosuchthing;\nz = 3;\n".getBytes());
        // Changing to the folder makes the script callable by its name, errs.
        type("cd " + sPrefDir.getPath());
        type("errs");
        String t = waitForText("On line 2  ==> y = nosuchthing;\n");
        String error = "??? Undefined function or variable 'nosuchthing'.\n";
        // The error line is followed by a blank line, the script path and the failing line number.
        assertTrue(t, t.contains(error + "\nError in ==> " + script.getPath() + "\nOn line 2"));
        // The click lands four characters into the error line.
        final int at = t.lastIndexOf(error) + 4;
        run(new Runnable() { public void run() {
            MWTextView v = sWidget.getView();
            // Mouse events go to the TextCanvas inside the view, 2 pixels past the pixel position
            // of the target character.
            Component canvas = findCanvas(v);
            Point p = v.pixelFromPos(at);
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
                canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(),
                    id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0,
                    p.x + 2, p.y + 2, 1, false, MouseEvent.BUTTON1));
        }});
        // Ctrl+Enter after the click must open the script at the failing line.
        key(InputEvent.CTRL_MASK, KeyEvent.VK_ENTER, '\n');
        long until = System.currentTimeMillis() + 10000;
        Object container = null;
        while (container == null && System.currentTimeMillis() < until) {
            Thread.sleep(50);
            String[] names = EditorApplication.getOpenDocumentNames();
            // Documents are matched to the script by File equality, and the name's index is used
            // to pick the same entry from getOpenDocuments.
            for (int i = 0; i < names.length; i++)
                if (new File(names[i]).equals(script))
                    container = EditorApplication.getOpenDocuments().elementAt(i);
        }
        // The editor's text component is reached through the private fields fEditorDocument and
        // fText.
        final com.mathworks.mwt.text.MWTextComponent text = (com.mathworks.mwt.text.MWTextComponent) field(
            ((com.mathworks.ide.editor.EditorDocument) field(container, "fEditorDocument")).getEditorView(), "fText");
        run(new Runnable() { public void run() {
            // Line index 1 is the script's second line, the one that failed, because lines are
            // counted from 0.
            assertTrue(text.getModel().lineFromPos(text.getView().getSelStart()) == 1);
        }});
    }

    /**
     * Returns the first component, depth-first, whose class name ends with TextCanvas.
     */
    private static Component findCanvas(Container c) {
        for (Component k : c.getComponents()) {
            if (k.getClass().getName().endsWith("TextCanvas"))
                return k;
            Component found = k instanceof Container ? findCanvas((Container) k) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void historyShownAfterCommandsKeepsTheNewestOne() throws Exception {
        type("shownLater = 8");
        waitForText("shownLater =\n\n     8\n\n>> ");
        // the history window is painted for the first time only now
        final MWFrame frame = new MWFrame("Command History test");
        // The history is added to a new frame on the event thread only after the command has run.
        run(new Runnable() { public void run() {
            frame.setSize(300, 200);
            frame.add(CommandHistory.getInstance(), "Center");
            frame.show();
        }});
        long until = System.currentTimeMillis() + 10000;
        // Waits for fFirstPaint to stop being true, which marks the history's first paint, for up
        // to ten seconds.
        while (Boolean.TRUE.equals(field(CommandHistory.getInstance(), "fFirstPaint"))
               && System.currentTimeMillis() < until)
            Thread.sleep(50);
        // An empty task lets events queued by the first paint finish before the history is
        // searched.
        run(new Runnable() { public void run() { } });
        int id = CommandHistory.getPriorHistoryMatch("shownLater", CommandHistory.NO_ITEM);
        assertTrue(id != CommandHistory.NO_ITEM && CommandHistory.getHistoryLine(id).equals("shownLater = 8"));
        frame.dispose();
    }

    @Test
    public void outputOfOnlyCarriageReturnAndNewlineBecomesOneNewline() throws Exception {
        // The text ends with its own newline, so crlfBefore ends its line before the lone CR LF
        // arrives.
        System.out.print("crlfBefore\n");
        waitForText("crlfBefore\n");
        System.out.print("\r\n");
        long until = System.currentTimeMillis() + 10000;
        // Waits until the CR LF output has reached the window, accepting either form it might
        // take.
        while (!text().contains("crlfBefore\n\n") && !text().contains("crlfBefore\n\r")
               && System.currentTimeMillis() < until)
            Thread.sleep(50);
        System.out.print("crlfAfter\n");
        String t = waitForText("crlfAfter\n");
        // The CR LF must become a single newline, leaving one empty line between the two words and
        // no carriage return anywhere in the text.
        assertTrue(t, t.contains("crlfBefore\n\ncrlfAfter\n") && t.indexOf('\r') < 0);
    }
}
