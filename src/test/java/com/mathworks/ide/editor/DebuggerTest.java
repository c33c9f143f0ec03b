/*
 * Runs a Command Window widget in its own frame against an engine started in a temporary folder,
 * and drives the debugger the way a user would. Tests write small M-files there, open them in the
 * editor, and use posted mouse and key events and editor command ids. Results are read from the
 * widget's text, from editor fields reached by reflection such as the execution arrow's line, and
 * from engine queries like dbstatus and dbstack. waitFor polls a Check and fails showing the
 * window text; settle instead waits for the editor's engine connection to answer an empty eval.
 * Tests that open a file end through close, which clears every breakpoint in the engine.
 */
package com.mathworks.ide.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.ide.widgets.MatlabCommandWidget;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.text.MWTextModel;
import com.mathworks.mwt.text.MWTextView;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The debugger and the command window's prompt modes against the stand-in engine, as a user
 * drives them: breakpoints from the editor's margin, commands typed in the Command Window, the
 * Debug and Breakpoints menus' handlers, Ctrl-C.
 */
public class DebuggerTest {

    private static File sDir;
    private static MatlabCommandWidget sWidget;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("prefs.dir", Files.createTempDirectory("debuggerprefs").toString());
        // A canonical path, so File.equals against the editor's document names matches, and engine
        // paths compared as strings agree.
        sDir = Files.createTempDirectory("debugger").toFile().getCanonicalFile();
        // The engine starts in this folder, so the M-files written here run by name.
        standin.HostLauncher.start(sDir.getPath());
        EventQueue.invokeAndWait(() -> {
            MWFrame frame = new MWFrame("Command Window");
            frame.setSize(500, 300);
            sWidget = new MatlabCommandWidget();
            frame.add(sWidget, "Center");
            frame.show();
        });
        // The widget is ready once its text ends with the ">> " prompt.
        waitFor("the prompt", () -> text().endsWith(">> "));
    }

    /**
     * Unlike Runnable, holds may throw, so lambdas can call the engine and read fields by
     * reflection.
     */
    interface Check {
        boolean holds() throws Exception;
    }

    private static void waitFor(String what, Check c) throws Exception {
        // Polls every 50 ms for up to 10 seconds.
        long until = System.currentTimeMillis() + 10000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > until)
                fail("no " + what + "; the command window shows:\n" + text());
            Thread.sleep(50);
        }
    }

    private static String text() throws Exception {
        final String[] t = new String[1];
        // The model is read on the event thread, where the widget changes it.
        EventQueue.invokeAndWait(() -> t[0] = sWidget.getModel().getText(0, sWidget.getModel().length()));
        return t[0];
    }

    private static void key(int code, char c, int modifiers) throws Exception {
        EventQueue.invokeAndWait(() -> {
            MWTextView v = sWidget.getView();
            // Sent straight to the view's processKeyEvent, so window focus plays no part.
            v.processKeyEvent(new KeyEvent(v, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, c));
        });
    }

    /** Types a command in the Command Window and presses Enter. */
    private static void type(String s) throws Exception {
        for (int i = 0; i < s.length(); i++)
            key(0, s.charAt(i), 0);
        key(KeyEvent.VK_ENTER, '\n', 0);
    }

    private static String engine(String cmd) throws Exception {
        // A fresh Matlab for each call; callers compare the returned output string exactly.
        return new Matlab().eval(cmd);
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the runtime class, so the field must be declared there
        // and not in a superclass.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static File write(String name, String text) throws Exception {
        File f = new File(sDir, name);
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    private static EditorViewContainer open(File f) throws Exception {
        EditorApplication.openDocument(f.getPath());
        final EditorViewContainer[] vc = new EditorViewContainer[1];
        // Documents are matched by File.equals, so f must have the same form as the names the
        // editor keeps. The element at the same index is taken, relying on both lists sharing one
        // order.
        waitFor("editor on " + f, () -> {
            String[] names = EditorApplication.getOpenDocumentNames();
            for (int j = 0; j < names.length; j++)
                if (new File(names[j]).equals(f))
                    vc[0] = (EditorViewContainer) EditorApplication.getOpenDocuments().elementAt(j);
            return vc[0] != null;
        });
        settle();   // the margin has the engine's breakpoints
        return vc[0];
    }

    private static EditorView view(EditorViewContainer vc) throws Exception {
        return ((EditorDocument) field(vc, "fEditorDocument")).getEditorView();
    }

    /** The line of the editor's execution arrow (1-based), -1 for none. */
    private static int arrow(EditorViewContainer vc) throws Exception {
        // Read through two private fields: fCurrentLine inside the view's fExecutionArrowDisplay.
        return ((Integer) field(field(view(vc), "fExecutionArrowDisplay"), "fCurrentLine")).intValue();
    }

    /** A click in the breakpoint margin beside line (0-based), through the event queue. */
    private static void clickMargin(EditorViewContainer vc, int line) throws Exception {
        BreakpointDisplay margin = (BreakpointDisplay) field(view(vc), "fBreakpoints");
        int h = view(vc).getSyntaxArea().getModel().getFontHeight();
        int y = line * h + h / 2;
        // The ids run from MOUSE_PRESSED to MOUSE_RELEASED, so a press and then a release at x = 4
        // are posted to the system queue. The margin handles them on the event thread in that
        // order.
        for (int id = MouseEvent.MOUSE_PRESSED; id <= MouseEvent.MOUSE_RELEASED; id++)
            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
                new MouseEvent(margin, id, System.currentTimeMillis(), InputEvent.BUTTON1_MASK, 4, y, 1,
                               false, MouseEvent.BUTTON1));
    }

    /** Waits until the editor's looper has taken the replies and events sent before this. */
    private static void settle() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // An empty eval through the editor's own connection; its callback counts down once earlier
        // replies have been taken.
        EditorApplication.getMatlab().eval("", (status, result) -> done.countDown());
        // Fails if no answer comes within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static void menu(EditorViewContainer vc, int command) throws Exception {
        EventQueue.invokeAndWait(() -> vc.doCommand(command));
    }

    private static void close(EditorViewContainer vc) throws Exception {
        // Breakpoints are cleared before closing, so the next test starts with none in the engine.
        engine("dbclear all");
        EventQueue.invokeAndWait(() -> vc.close());
    }

    @Test
    public void stopAtBreakpointStepOnceAndContinue() throws Exception {
        File f = write("stepper.m", "s1 = 1\ns2 = 2\n\ns3 = 3\n");
        EditorViewContainer vc = open(f);
        clickMargin(vc, 1);
        waitFor("breakpoint in the engine", () -> engine("dbstatus stepper").equals("Breakpoint for stepper is on line 2."));

        type("stepper");
        waitFor("stop at line 2", () -> text().endsWith("s1 =\n\n     1\n\nK>> ") && arrow(vc) == 2
                && EditorApplication.getInDebugMode());
        // The full file path appears, which is why sDir was made canonical.
        assertEquals("> In " + f.getPath() + " at line 2", engine("dbstack"));

        menu(vc, 1600);   // Debug > Step
        waitFor("stop at line 4", () -> text().endsWith("s2 =\n\n     2\n\nK>> ") && arrow(vc) == 4);

        menu(vc, 1603);   // Debug > Continue
        waitFor("end of the run", () -> text().endsWith("s3 =\n\n     3\n\n>> ") && arrow(vc) == -1
                && !EditorApplication.getInDebugMode());
        // The stack is empty once the run has ended.
        assertEquals("", engine("dbstack"));
        close(vc);
    }

    @Test
    public void stopIfErrorStopsAtTheFailingLine() throws Exception {
        File f = write("failing.m", "e1 = 1\ne2 = missingName\ne3 = 3\n");
        EditorViewContainer vc = open(f);
        // The menu item's check state shows whether the toggle took effect.
        MWMenuItem stopIfError = (MWMenuItem) ((EditorMenubar) field(vc, "fMenubar")).getStopIfErrorMenuItem();
        menu(vc, 1800);   // Breakpoints > Stop If Error
        waitFor("Stop If Error checked", () -> stopIfError.getState());
        assertTrue(engine("dbstatus").endsWith("Stop if error."));

        type("failing");
        waitFor("stop at the error", () -> text().endsWith("??? Undefined function or variable 'missingName'.\nK>> ")
                && arrow(vc) == 2);
        type("e1");
        waitFor("the script's variable", () -> text().endsWith("K>> e1\ne1 =\n\n     1\n\nK>> "));

        menu(vc, 1651);   // Debug > Exit Debug Mode
        waitFor("the base prompt", () -> text().endsWith("\n>> ") && arrow(vc) == -1);
        assertTrue(engine("e3").startsWith("???"));
        // Toggled again so that Stop If Error is off for the tests that follow.
        menu(vc, 1800);
        waitFor("Stop If Error cleared", () -> !stopIfError.getState());
        close(vc);
    }

    @Test
    public void inputTakesTheTypedValue() throws Exception {
        type("typedValue = input('Value? ')");
        waitFor("the input prompt", () -> text().endsWith("Value? "));
        // The widget must hand this line to the waiting input call, not run it as a new command.
        type("42");
        waitFor("the assignment", () -> text().endsWith("Value? 42\ntypedValue =\n\n    42\n\n>> "));
        assertEquals("42", engine("disp(typedValue)"));
    }

    @Test
    public void ctrlCEndsAPause() throws Exception {
        // fPaused is private and is read by reflection.
        final Field paused = MatlabCommandWidget.class.getDeclaredField("fPaused");
        paused.setAccessible(true);
        type("pause");
        waitFor("pause mode", () -> paused.getBoolean(sWidget));
        // Ctrl-C is sent as key C with character 3 and the control modifier.
        key(KeyEvent.VK_C, (char) 3, InputEvent.CTRL_MASK);
        waitFor("the base prompt", () -> text().endsWith("??? Interrupted by Ctrl-C.\n>> ") && !paused.getBoolean(sWidget));
        // Shows that the widget accepts commands again after the interrupt.
        type("afterPause = 5");
        waitFor("the next command", () -> text().endsWith("afterPause =\n\n     5\n\n>> "));
    }

    @Test
    public void marginAndEngineAgreeAfterSavingAModifiedFile() throws Exception {
        File f = write("saved.m", "t1 = 1\nt2 = 2\nt3 = 3\n");
        EditorViewContainer vc = open(f);
        MWTextModel model = view(vc).getSyntaxArea().getModel();
        BreakpointDisplay margin = (BreakpointDisplay) field(view(vc), "fBreakpoints");
        // The edit is made as one command, so the file is modified and unsaved when the margin is
        // clicked.
        EventQueue.invokeAndWait(() -> {
            model.startCommand("Typing");
            model.insert(model.length(), "t4 = 4\n");
            model.endCommand();
        });
        clickMargin(vc, 0);
        clickMargin(vc, 2);
        // Both marks must show in the margin before the save.
        waitFor("two marks", () -> margin.breakpointAt(0) && margin.breakpointAt(2));

        final EditorDocument doc = (EditorDocument) field(vc, "fEditorDocument");
        EventQueue.invokeAndWait(() -> doc.doCommand(350));   // File > Save
        waitFor("both in the engine", () -> engine("mdbstatus ('" + f.getPath() + "')").equals("1\n3"));
        settle();
        // A copy is sorted, so the margin's own fBreakList keeps its order; the marks stay
        // 0-based.
        Vector marks = new Vector((Vector) field(margin, "fBreakList"));
        Collections.sort(marks);
        assertEquals("[0, 2]", marks.toString());
        assertFalse(vc.isDirty());
        close(vc);
    }

    @Test
    public void marginBreakpointInAFolderWithAnApostrophe() throws Exception {
        // The apostrophe in the folder name goes into the file path that is sent to the engine.
        File dir = new File(sDir, "it's");
        dir.mkdir();
        File f = new File(dir, "quoted.m");
        Files.write(f.toPath(), "q1 = 1\nq2 = 2\n".getBytes());
        EditorViewContainer vc = open(f);
        clickMargin(vc, 1);
        waitFor("breakpoint in the engine",
                () -> engine("mdbstatus ('" + f.getPath().replace("'", "''") + "')").equals("2"));
        close(vc);
    }

    @Test
    public void ctrlClickInTheMarginRunsToThatLine() throws Exception {
        File f = write("until.m", "u1 = 1\nu2 = 2\nu3 = 3\n");
        EditorViewContainer vc = open(f);
        clickMargin(vc, 0);
        waitFor("breakpoint in the engine", () -> engine("dbstatus until").equals("Breakpoint for until is on line 1."));
        type("until");
        waitFor("stop at line 1", () -> arrow(vc) == 1 && EditorApplication.getInDebugMode());

        BreakpointDisplay margin = (BreakpointDisplay) field(view(vc), "fBreakpoints");
        int h = view(vc).getSyntaxArea().getModel().getFontHeight();
        // A Ctrl-click in the middle of the third line, at y = 2h + h/2.
        for (int id = MouseEvent.MOUSE_PRESSED; id <= MouseEvent.MOUSE_RELEASED; id++)
            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
                new MouseEvent(margin, id, System.currentTimeMillis(), InputEvent.BUTTON1_MASK | InputEvent.CTRL_MASK,
                               4, 2 * h + h / 2, 1, false, MouseEvent.BUTTON1));
        waitFor("stop at line 3", () -> arrow(vc) == 3);
        menu(vc, 1651);   // Debug > Exit Debug Mode
        waitFor("the base prompt", () -> text().endsWith("\n>> ") && arrow(vc) == -1);
        close(vc);
    }
}
