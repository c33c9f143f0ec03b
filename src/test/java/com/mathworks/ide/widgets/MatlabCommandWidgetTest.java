package com.mathworks.ide.widgets;

import static org.junit.Assert.assertTrue;

import com.mathworks.ide.CommandHistory;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.text.MWTextView;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The command window and the command history against the stand-in host engine: typed commands,
 * recall, commands run as if typed, Java output and the history file.
 */
public class MatlabCommandWidgetTest {

    private static MatlabCommandWidget sWidget;
    private static File sPrefDir;

    @BeforeClass
    public static void start() throws Exception {
        sPrefDir = Files.createTempDirectory("cmdwin").toFile();
        System.setProperty("prefs.dir", sPrefDir.getPath());
        Files.write(new File(sPrefDir, "history.m").toPath(), "earlierCommand = 1\n".getBytes());
        standin.HostLauncher.start(System.getProperty("user.dir"));
        Class.forName("com.mathworks.jmi.CmdPrintStream");
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                MWFrame frame = new MWFrame("Command Window test");
                frame.setSize(500, 300);
                sWidget = new MatlabCommandWidget();
                frame.add(sWidget, "Center");
                frame.show();
            }
        });
        waitForText(">> ");
    }

    private static String text() throws Exception {
        final String[] t = new String[1];
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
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
        while (t.split(java.util.regex.Pattern.quote(part), -1).length <= n
               && System.currentTimeMillis() < until) {
            Thread.sleep(50);
            t = text();
        }
        assertTrue("command window lacks \"" + part + "\":\n" + t,
                   t.split(java.util.regex.Pattern.quote(part), -1).length > n);
        return t;
    }

    private static void key(final int code, final char c) throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                MWTextView v = sWidget.getView();
                v.processKeyEvent(new KeyEvent(v, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                                               0, code, c));
            }
        });
    }

    private static void type(String s) throws Exception {
        for (int i = 0; i < s.length(); i++)
            key(0, s.charAt(i));
        key(KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED);
    }

    @Test
    public void typedCommandsShowOutputErrorsAndNewPrompt() throws Exception {
        type("a = 3");
        waitForText("a =\n\n     3\n\n>> ");
        type("a");
        String t = waitForText("a\na =\n\n     3");
        type("noSuchName");
        t = waitForText("??? Undefined function or variable 'noSuchName'.");
        assertTrue(t, t.endsWith(">> "));
    }

    @Test
    public void upArrowRecallsMatchingCommand() throws Exception {
        type("recallMe = 42");
        waitForText("recallMe =\n\n    42\n\n>> ");
        for (char c : "rec".toCharArray())
            key(0, c);
        key(KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
        String t = waitForText(">> recallMe = 42");
        assertTrue(t, t.endsWith(">> recallMe = 42"));
        key(KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED);
        waitForText("recallMe = 42\nrecallMe =\n\n    42\n\n>> ", 2);
    }

    @Test
    public void executeCommandRunsAsIfTypedAndJavaOutputIsShown() throws Exception {
        MatlabCommandWidget.executeCommand("b = 7");
        waitForText(">> b = 7\n");
        waitForText("b =\n\n     7");
        waitForText("b =\n\n     7\n\n>> ");
        System.out.println("printed by Java");
        waitForText("printed by Java");
    }

    @Test
    public void historyHoldsCommandsAndIsSavedForTheNextStart() throws Exception {
        type("saved = 5");
        waitForText("saved =\n\n     5\n\n>> ");
        CommandHistory.quit();
        String file = new String(Files.readAllBytes(new File(sPrefDir, "history.m").toPath()));
        assertTrue(file, file.startsWith("earlierCommand = 1"));
        assertTrue(file, file.indexOf("%-- ") > 0 && file.indexOf("saved = 5") > 0);
        // the next start reads it back: recall finds the earlier session's command
        int id = CommandHistory.getPriorHistoryMatch("earlier", CommandHistory.NO_ITEM);
        assertTrue(id != CommandHistory.NO_ITEM);
        assertTrue(CommandHistory.getHistoryLine(id).equals("earlierCommand = 1"));
    }
}
