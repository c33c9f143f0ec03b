package com.mathworks.ide.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.ide.html.HTMLBrowser;
import com.mathworks.ide.profiler.Profiler;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWLabel;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.swing.JEditorPane;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Help, HTML and profiler jobs on a documentation folder made here (under the stand-in engine's
 * root, where HelpPrefs.getDocRoot looks by default).
 */
public class HelpJobsTest {
    private static File sRoot;
    private static File sDoc;

    @BeforeClass
    public static void startHost() throws Exception {
        sRoot = new File(System.getProperty("java.io.tmpdir"), "helpjobs" + System.nanoTime());
        sDoc = new File(sRoot, "help");
        new File(sDoc, "techdoc/ref").mkdirs();
        new File(sDoc, "toolbox").mkdirs();
        write(new File(sDoc, "begin_here.html"),
              "<html><head><title>Begin Here</title></head><body><p>Start page.</p>"
              + "<p>helpEvalVar = 42</p><a href=\"techdoc/ref/plot.html\">plot</a></body></html>");
        write(new File(sDoc, "techdoc/ref/plot.html"),
              "<html><head><title>plot</title></head><body><p>Linear plot of a vector.</p></body></html>");
        write(new File(sDoc, "mwdoctoc.xml"),
              "<toc version=\"1.0\">\n<tocitem target=\"begin_here.html\">Begin Here\n"
              + "<tocitem target=\"techdoc/ref/plot.html\">plot</tocitem>\n</tocitem>\n</toc>\n");
        new File(sDoc, "mapfiles").mkdirs();
        write(new File(sDoc, "mapfiles/printing.map"), "% topic map\nplot_topic techdoc/ref/plot.html\n");
        new File(sRoot, "toolbox/matlab/general").mkdirs();
        write(new File(sRoot, "toolbox/matlab/general/profiler.html"),
              "<html><head><title>Profiler Start</title></head><body>Profile your code.</body></html>");
        standin.HostLauncher.start(sRoot.getPath());
    }

    private static void write(File f, String text) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    /** Waits (on the event queue's terms) until the condition holds. */
    private static void waitFor(String what, Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 100; i++) {
            EventQueue.invokeAndWait(new Runnable() { public void run() { } });
            if (c.call().booleanValue())
                return;
            Thread.sleep(100);
        }
        assertTrue(what, false);
    }

    private static Object field(Object o, String name) throws Exception {
        Class c = o.getClass();
        while (!hasField(c, name))
            c = c.getSuperclass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static boolean hasField(Class c, String name) {
        try {
            c.getDeclaredField(name);
            return true;
        } catch (NoSuchFieldException e) {
            return false;
        }
    }

    private static JEditorPane findPane(Component c) {
        if (c instanceof JEditorPane)
            return (JEditorPane) c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                JEditorPane p = findPane(child);
                if (p != null)
                    return p;
            }
        return null;
    }

    /** F1: the Help menu opens the start page; pages, back, forward, evaluate selection. */
    @Test
    public void helpBrowserShowsPagesWithHistoryAndEvaluatesSelection() throws Exception {
        // As the desktop's Help menu does.
        EventQueue.invokeAndWait(() -> HelpBrowser.createHelpBrowser());
        final HelpBrowser hb = HelpBrowser.getHelpBrowser();
        waitFor("start page shown", () -> hb.getCurrentLocation().endsWith("begin_here.html"));
        final String plot = new File(sDoc, "techdoc/ref/plot.html").getPath();
        hb.setCurrentLocation(plot);
        waitFor("second page shown", () -> hb.getCurrentLocation().endsWith("plot.html"));
        hb.doCommand(1);
        waitFor("back to the start page", () -> hb.getCurrentLocation().endsWith("begin_here.html"));
        hb.doCommand(2);
        waitFor("forward to plot", () -> hb.getCurrentLocation().endsWith("plot.html"));
        hb.doCommand(1);
        waitFor("back again", () -> hb.getCurrentLocation().endsWith("begin_here.html"));

        final JEditorPane pane = findPane(hb);
        EventQueue.invokeAndWait(() -> {
            try {
                String text = pane.getDocument().getText(0, pane.getDocument().getLength());
                int i = text.indexOf("helpEvalVar");
                pane.select(i, i + "helpEvalVar = 42".length());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        hb.doCommand(4);
        waitFor("selection evaluated by the engine", () -> {
            Object v = Matlab.mtFeval("exist", new Object[] {"helpEvalVar"}, 1);
            return ((double[]) v)[0] == 1;
        });
        assertEquals(42.0, ((double[]) Matlab.mtFeval("eval", new Object[] {"helpEvalVar"}, 1))[0], 0);
    }

    /** F7: context help shows the page a topic map names. */
    @Test
    public void contextHelpShowsMappedTopic() throws Exception {
        final CSHelpViewer viewer = new CSHelpViewer();
        EventQueue.invokeAndWait(() -> viewer.displayTopic(
            new CSHelpTopicMap(new File(sDoc, "mapfiles/printing.map")), "plot_topic"));
        final Object v = field(viewer, "fViewer");
        waitFor("topic page shown", () -> findPane((Component) v) != null
                && ((com.mathworks.mlwidgets.html.HTMLRenderer) field(v, "fHtmlBrowser"))
                   .getCurrentFilename().endsWith("plot.html"));
    }

    /** F9: the stand-alone HTML browser opens its window on a page and on HTML text. */
    @Test
    public void htmlBrowserWindowShowsLocationAndText() throws Exception {
        final HTMLBrowser b = HTMLBrowser.createBrowser();
        b.setCurrentLocation(new File(sDoc, "techdoc/ref/plot.html").getPath());
        waitFor("page shown", () -> b.getCurrentLocation().endsWith("plot.html") && b.isShowing());
        b.setHtmlText("<html><body>Made here</body></html>");
        waitFor("text shown", () -> b.getHtmlText() != null && b.getHtmlText().indexOf("Made here") >= 0);
    }

    /** F11: profile viewer shows the report page; the on button switches profiling on in the engine. */
    @Test
    public void profilerShowsPageAndSwitchesProfilingThroughEngine() throws Exception {
        new Matlab().evalConsoleOutput("profile viewer");
        waitFor("profiler page shown", () -> Profiler.getProfiler() != null
                && field(Profiler.getProfiler(), "fToolbar") != null
                && Profiler.getProfiler().getHtmlText() != null
                && Profiler.getProfiler().getHtmlText().indexOf("Profile your code") >= 0);
        final Profiler p = Profiler.getProfiler();
        final MWButton onOff = (MWButton) field(p, "fProfileOnOffButton");
        final java.awt.event.ActionListener press = (java.awt.event.ActionListener) field(onOff, "fActionListener");
        EventQueue.invokeAndWait(() -> press.actionPerformed(new ActionEvent(onOff, ActionEvent.ACTION_PERFORMED, "on")));
        // The engine's "profile on" starts the profiler's clock, which then counts the seconds.
        final MWLabel timer = (MWLabel) field(p, "fTimerDisplay");
        waitFor("profiling clock running", () -> timer.getText().indexOf("0 sec") < 0);
        assertEquals("off", onOff.getActionCommand());
    }
}
