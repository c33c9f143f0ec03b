/*
 * Exercises the help browser and its tabs, the product filter, the Help preferences, the update
 * check, context help, the HTML windows and the profiler. startHost builds the documentation
 * folder they read: a start page that links to a plot page, a TOC with a nested entry and a Foo
 * Toolbox subtoc, a one-entry index, a topic map and a Contents.m. It also points prefs.dir at a
 * fresh folder, puts the install and the new root on host.path, starts the host and sets the
 * documentation root, so every test depends on it. Tests act through the engine, commands,
 * reflective calls or stored listeners, then poll with waitFor.
 */
package com.mathworks.ide.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.ide.html.HTMLBrowser;
import com.mathworks.ide.profiler.Profiler;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWLabel;

import com.mathworks.ide.updates.UpdateCheck;
import com.mathworks.mwt.MWCardPanel;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.dialog.MWAlert;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.table.TableModel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Help, HTML and profiler jobs on a documentation folder made here and set in the help
 * preferences; the stand-in engine's install folder is stubs/root, with the profiler's start page
 * and the demos.
 */
public class HelpJobsTest {
    private static File sRoot;
    private static File sDoc;

    @BeforeClass
    public static void startHost() throws Exception {
        // A fresh prefs folder for each run, named by nanoTime, so favorites and product choices
        // saved by earlier runs do not show up.
        System.setProperty("prefs.dir", new File(System.getProperty("java.io.tmpdir"),
                                                 "helpjobsprefs" + System.nanoTime()).getPath());
        sRoot = new File(System.getProperty("java.io.tmpdir"), "helpjobs" + System.nanoTime());
        sDoc = new File(sRoot, "help");
        new File(sDoc, "techdoc/ref").mkdirs();
        new File(sDoc, "toolbox").mkdirs();
        // The start page carries the text helpEvalVar = 42, which the first test selects and
        // evaluates, and a link to the plot page.
        write(new File(sDoc, "begin_here.html"),
              "<html><head><title>Begin Here</title></head><body><p>Start page.</p>"
              + "<p>helpEvalVar = 42</p><a href=\"techdoc/ref/plot.html\">plot</a></body></html>");
        write(new File(sDoc, "techdoc/ref/plot.html"),
              "<html><head>\n<title>plot</title>\n</head><body><p>Linear plot of a vector.</p></body></html>");
        // The top level holds Begin Here, with plot nested inside it, and a subtoc for Foo
        // Toolbox. These two top-level labels are what the contents test waits for.
        write(new File(sDoc, "mwdoctoc.xml"),
              "<toc version=\"1.0\">\n<tocitem target=\"begin_here.html\">Begin Here\n"
              + "<tocitem target=\"techdoc/ref/plot.html\">plot</tocitem>\n</tocitem>\n"
              + "<subtoc location=\"toolbox/foo/foo_toc.xml\" product=\"Foo Toolbox\">\n</toc>\n");
        new File(sDoc, "toolbox/foo").mkdirs();
        write(new File(sDoc, "toolbox/foo/foo_toc.xml"),
              "<toc>\n<tocitem target=\"foo_product_page.html\">Foo Toolbox</tocitem>\n</toc>\n");
        // One subindex pointing at a file with a single entry, so the Index tab lists exactly one
        // row.
        write(new File(sDoc, "mwdocindex.xml"),
              "<index>\n<subindex target=\"techdoc/techdoc_index.xml\" product=\"Foo Toolbox\"></subindex>\n</index>\n");
        write(new File(sDoc, "techdoc/techdoc_index.xml"),
              "<indexitem target=\"ref/plot.html\">axes, plotting into</indexitem>\n");
        // Contents.m sits in the root folder, which host.path below puts after the install. It
        // names Foo Toolbox at version 1.2, the values the update check test expects in its table.
        write(new File(sRoot, "Contents.m"), "% Foo Toolbox\n% Version 1.2 (R13) 01-Jan-2003\n");
        new File(sDoc, "mapfiles").mkdirs();
        // Maps plot_topic to the plot page, for contextHelpShowsMappedTopic.
        write(new File(sDoc, "mapfiles/printing.map"), "% topic map\nplot_topic techdoc/ref/plot.html\n");
        String install = new File("stubs/root").getAbsolutePath();
        // The install folder comes first and the new root second, joined with the platform's path
        // separator.
        System.setProperty("host.path", install + File.pathSeparator + sRoot.getPath());
        standin.HostLauncher.start(install);
        HelpPrefs.changeDocroot(sDoc.getPath(), 0);
    }

    private static void write(File f, String text) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    /** Waits (on the event queue's terms) until the condition holds. */
    private static void waitFor(String what, Callable<Boolean> c) throws Exception {
        // Up to 200 rounds of 100 ms, about 20 s. Each round first runs an empty task with
        // invokeAndWait, so events queued before it have been handled when the condition is
        // checked on the test thread.
        for (int i = 0; i < 200; i++) {
            EventQueue.invokeAndWait(new Runnable() { public void run() { } });
            if (c.call().booleanValue())
                return;
            Thread.sleep(100);
        }
        // Once time runs out, fails with what as the message.
        assertTrue(what, false);
    }

    private static Object field(Object o, String name) throws Exception {
        Class c = o.getClass();
        // Walks up from the runtime class to the first class that declares name, so fields
        // inherited from a superclass are found too.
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

    /**
     * Searches depth first and returns the first JEditorPane, checking the component itself before
     * its children.
     */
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

    /** F1: the engine's doc opens the start page; pages, back, forward, evaluate selection, view source. */
    @Test
    public void helpBrowserShowsPagesWithHistoryAndEvaluatesSelection() throws Exception {
        // As the desktop's Help menu does (Full Product Family Help sends "doc;").
        new Matlab().evalConsoleOutput("doc;");
        // The static sHelpBrowser is checked for null before getHelpBrowser is called, and the
        // location must end with the start page.
        waitFor("start page shown", () -> staticField(HelpBrowser.class, "sHelpBrowser") != null
                && HelpBrowser.getHelpBrowser().getCurrentLocation().endsWith("begin_here.html"));
        final HelpBrowser hb = HelpBrowser.getHelpBrowser();
        // doc with a topic shows the topic's reference page.
        new Matlab().evalConsoleOutput("doc plot");
        waitFor("topic's page shown", () -> hb.getCurrentLocation().endsWith("techdoc/ref/plot.html"));
        // The wait after each command shows its effect. History goes start page, plot, back to
        // start, forward to plot and back again, so the start page with its helpEvalVar text is
        // shown for the selection below.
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
                // The selection spans the 16 characters of helpEvalVar = 42.
                pane.select(i, i + "helpEvalVar = 42".length());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        hb.doCommand(4);
        // exist returns 1 for a workspace variable, so the wait ends once the engine has run the
        // selected text.
        waitFor("selection evaluated by the engine", () -> {
            Object v = Matlab.mtFeval("exist", new Object[] {"helpEvalVar"}, 1);
            return ((double[]) v)[0] == 1;
        });
        assertEquals(42.0, ((double[]) Matlab.mtFeval("eval", new Object[] {"helpEvalVar"}, 1))[0], 0);

        // View Source opens the page in the editor, through the engine's edit.
        hb.doCommand(2250);
        waitFor("page source opened in the editor", () -> editorHas("begin_here.html"));
    }

    /** Whether the Editor has a document open whose name ends so. */
    private static boolean editorHas(String end) {
        String[] names = com.mathworks.ide.editor.EditorApplication.getOpenDocumentNames();
        for (int i = 0; names != null && i < names.length; i++)
            if (names[i].endsWith(end))
                return true;
        return false;
    }

    private static HelpBrowser startPage() throws Exception {
        // Creates the browser on the event thread, fetches it through the static getHelpBrowser,
        // and waits for its start page.
        EventQueue.invokeAndWait(() -> HelpBrowser.createHelpBrowser());
        final HelpBrowser hb = HelpBrowser.getHelpBrowser();
        waitFor("start page shown", () -> hb.getCurrentLocation().endsWith("begin_here.html"));
        return hb;
    }

    private static Object call(Object o, String name, Object... args) throws Exception {
        // Takes the first declared method of the runtime class with that name and argument count.
        // Inherited methods are not searched, and getDeclaredMethods has no fixed order when two
        // overloads take the same number of arguments.
        for (Method m : o.getClass().getDeclaredMethods())
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(o, args);
            }
        throw new NoSuchMethodException(name);
    }

    private static Object staticField(Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void press(final Component button) throws Exception {
        // Calls the button's stored listener directly on the event thread, with the button's own
        // action command, instead of generating mouse events. The cast means only MWButton
        // components can be pressed this way.
        final ActionListener l = (ActionListener) field(button, "fActionListener");
        EventQueue.invokeAndWait(() -> l.actionPerformed(
            new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ((MWButton) button).getActionCommand())));
    }

    /**
     * Searches depth first by Component.getName, checking the component itself first, and returns
     * null when no component carries the name.
     */
    private static Component named(Component c, String name) {
        if (name.equals(c.getName()))
            return c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                Component n = named(child, name);
                if (n != null)
                    return n;
            }
        return null;
    }

    private static boolean topLevelLabels(MWTList list, String label) {
        // Checks only the ids that getChildren(-1) returns, comparing each item's string exactly.
        int[] ids = list.getChildren(-1);
        for (int i = 0; ids != null && i < ids.length; i++)
            if (label.equals(list.getItemString(ids[i])))
                return true;
        return false;
    }

    /** F2: Contents lists the TOC files; the Index lists an entry that opens its page. */
    @Test
    public void contentsAndIndexComeFromDocumentationFolder() throws Exception {
        final HelpBrowser hb = startPage();
        // fContentsList lives one level down, inside the panel held in fContentsPanel.
        final MWTList contents = (MWTList) field(field(hb, "fContentsPanel"), "fContentsList");
        waitFor("contents listed", () -> topLevelLabels(contents, "Begin Here")
                && topLevelLabels(contents, "Foo Toolbox"));

        final MWCardPanel tabs = (MWCardPanel) field(hb, "fTabPanel");
        // Tabs are selected by their localized titles from HelpBrowser.sRes.
        EventQueue.invokeAndWait(() -> tabs.selectPanel(HelpBrowser.sRes.getString("hb.tab.index")));
        final Index index = (Index) field(hb, "fIndexPanel");
        final MWListbox rows = (MWListbox) field(index, "fIndexListbox");
        // Exactly one row, the single entry from techdoc_index.xml.
        waitFor("index listed", () -> rows.getItemCount() == 1 && rows.getItem(0, 0).equals("axes, plotting into"));
        // Typing the entry and pressing Enter.
        EventQueue.invokeAndWait(() -> {
            try {
                // Both private calls run in one event-thread task, searchTree first, so
                // sendSelectedFileToBrowser acts on whatever state the search left.
                call(index, "searchTree", "axes");
                call(index, "sendSelectedFileToBrowser");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        waitFor("index entry's page shown", () -> hb.getCurrentLocation().endsWith("plot.html"));
        // Switches back to Contents for the later tests, which reach the browser again through
        // getHelpBrowser.
        EventQueue.invokeAndWait(() -> tabs.selectPanel(HelpBrowser.sRes.getString("hb.tab.contents")));
    }

    /** F4: Add to Favorites saves the shown page; a new Favorites panel reads it back. */
    @Test
    public void favoritesAreSavedAndReloaded() throws Exception {
        final HelpBrowser hb = startPage();
        hb.setCurrentLocation(new File(sDoc, "techdoc/ref/plot.html").getPath());
        waitFor("page shown", () -> hb.getCurrentLocation().endsWith("plot.html"));
        // The button is pressed through its listener while the plot page is shown.
        press((Component) field(hb, "fFavoritesButton"));
        final Favorites[] reloaded = new Favorites[1];
        EventQueue.invokeAndWait(() -> reloaded[0] = new Favorites());
        MWListbox list = (MWListbox) field(reloaded[0], "fFavoritesList");
        // The last row is checked because the run's prefs folder can already hold rows added
        // earlier in this run. Column 0 holds the page's title, plot, and column 1 its location.
        int last = list.getItemCount() - 1;
        assertEquals("plot", list.getItem(last, 0));
        assertTrue(list.getItem(last, 1), list.getItem(last, 1).endsWith("plot.html"));
    }

    /**
     * F5: the Demos tab shows the install's introduction and lists the demos of the demos.xml the
     * engine finds on its path; a demo shows its description and opens its code; the playback
     * window shows a page.
     */
    @Test
    public void demosTreeAndPlaybackWindow() throws Exception {
        final HelpBrowser hb = startPage();
        final MWCardPanel tabs = (MWCardPanel) field(hb, "fTabPanel");
        EventQueue.invokeAndWait(() -> tabs.selectPanel(HelpBrowser.sRes.getString("hb.tab.demos")));
        // fTree lives inside the demo view held in fDemoTreeView.
        final javax.swing.JTree tree = (javax.swing.JTree) field(field(hb, "fDemoTreeView"), "fTree");
        final boolean[] listed = {false};
        waitFor("install's demo listed", () -> {
            // The tree is walked on the event thread, and the condition returns the flag set
            // there.
            EventQueue.invokeAndWait(() -> listed[0] = hasNode((javax.swing.tree.TreeNode) tree.getModel().getRoot(),
                                                               "Variables in the workspace"));
            return listed[0];
        });
        waitFor("introduction shown", () -> hb.getCurrentLocation().endsWith("demos_intro.html"));
        // the tree is built on the engine's thread; Refresh comes back on when that is done
        final Demos demos = (Demos) field(hb, "fDemoTreeView");
        waitFor("demos loaded", () -> ((MWCommandCenter) field(demos, "fCenter")).getCommandEnabled(2));
        // One more empty event task, so events queued up to now have been handled before the tree
        // is walked.
        EventQueue.invokeAndWait(() -> { });

        // A click on the demo shows its description; its menu's Edit Demo opens its code.
        final javax.swing.tree.TreePath[] leaf = {null};
        EventQueue.invokeAndWait(() -> {
            // getRowCount is read again on each pass, so rows uncovered by expanding an earlier
            // row are expanded too when the loop reaches them.
            for (int i = 0; i < tree.getRowCount(); i++)
                tree.expandRow(i);
            // getNextMatch returns the first row, from row 0 on, whose text starts with Variables.
            leaf[0] = tree.getNextMatch("Variables", 0, javax.swing.text.Position.Bias.Forward);
        });
        EventQueue.invokeAndWait(() -> {
            // A press and a release of button 1, five pixels in from the row's left edge and at
            // its vertical middle; only the press carries the button-down mask.
            java.awt.Rectangle r = tree.getPathBounds(leaf[0]);
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
                tree.dispatchEvent(new MouseEvent(tree, id, System.currentTimeMillis(),
                    id == MouseEvent.MOUSE_PRESSED ? MouseEvent.BUTTON1_DOWN_MASK : 0,
                    r.x + 5, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
        });
        waitFor("demo's description shown", () -> hb.getHtmlText() != null
                && hb.getHtmlText().indexOf("lists them with whos") >= 0);
        EventQueue.invokeAndWait(() -> demos.doCommand(4));
        waitFor("demo's code opened in the editor", () -> editorHas("vardemo.m"));
        EventQueue.invokeAndWait(() -> tabs.selectPanel(HelpBrowser.sRes.getString("hb.tab.contents")));

        // showDemo is called off the event thread. Its window is then read from the static
        // sDemoWindow, and the wait checks that its frame shows with the page's title, plot.
        PlaybackDemoWindow.showDemo(new File(sDoc, "techdoc/ref/plot.html").getPath(), 400, 300);
        final Object w = staticField(PlaybackDemoWindow.class, "sDemoWindow");
        waitFor("demo window titled by its page", () -> ((Frame) field(w, "fFrame")).isShowing()
                && "plot".equals(((Frame) field(w, "fFrame")).getTitle()));
    }

    private static boolean hasNode(javax.swing.tree.TreeNode node, String label) {
        if (label.equals(node.toString()))
            return true;
        for (int i = 0; i < node.getChildCount(); i++)
            if (hasNode(node.getChildAt(i), label))
                return true;
        return false;
    }

    /** F6: the product filter lists the documentation's products; OK saves the checked ones. */
    @Test
    public void productFilterSavesCheckedProducts() throws Exception {
        final MWFrame owner = new MWFrame();
        // Opens the window on the event thread for the documentation folder; the static
        // sProductFilterWindow then holds it.
        EventQueue.invokeAndWait(() -> ProductFilterWindow.invoke(owner, sDoc.getPath(), false));
        final Window w = (Window) staticField(ProductFilterWindow.class, "sProductFilterWindow");
        MWListbox rows = (MWListbox) named(w, "Filter Listbox");
        // One row, for Foo Toolbox, the single product named by a subtoc.
        assertEquals(1, rows.getItemCount());
        press(named(w, "Select All Button"));
        // OK stores the checked products and closes the window. For the one product, the stored
        // string is its name preceded by a semicolon.
        press(named(w, "OK"));
        assertTrue(HelpPrefs.isProductSelected("Foo Toolbox"));
        assertEquals(";Foo Toolbox", com.mathworks.services.Prefs.getStringPref("HelpSelectedProducts"));
        assertTrue(!w.isShowing());
    }

    /** F8: the Help preferences panel changes the documentation root; the help browser follows. */
    @Test
    public void helpPreferencesChangeDocumentationRoot() throws Exception {
        // A second root whose only TOC entry is a subtoc for Bar Toolbox, so its contents tell it
        // apart from the first root.
        final File doc2 = new File(sRoot, "help2");
        new File(doc2, "toolbox/bar").mkdirs();
        write(new File(doc2, "toolbox/bar/bar_toc.xml"),
              "<toc>\n<tocitem target=\"bar_product_page.html\">Bar Toolbox</tocitem>\n</toc>\n");
        write(new File(doc2, "mwdoctoc.xml"),
              "<toc>\n<subtoc location=\"toolbox/bar/bar_toc.xml\" product=\"Bar Toolbox\">\n</toc>\n");
        final HelpBrowser hb = startPage();
        EventQueue.invokeAndWait(() -> {
            try {
                // The panel is built before the commit, and the new root is typed into its private
                // fLocalCombobox.
                Object p = HelpPrefs.createPrefsPanel();
                ((com.mathworks.mwt.MWCombobox) field(p, "fLocalCombobox")).setText(doc2.getPath());
                HelpPrefs.commitPrefsChanges(true);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        try {
            assertEquals(doc2.getPath(), HelpPrefs.getDocRoot());
            final MWTList contents = (MWTList) field(field(hb, "fContentsPanel"), "fContentsList");
            waitFor("contents of the new root", () -> topLevelLabels(contents, "Bar Toolbox"));
        } finally {
            // on the event queue, as the preferences panel does: off it, the navigator's relayout
            // and a list's paint can deadlock on the tree lock
            EventQueue.invokeAndWait(() -> HelpPrefs.changeDocroot(sDoc.getPath(), 0));
        }
    }

    /** With the web copy as the stored source, committing the Help preferences keeps source and root. */
    @Test
    public void helpPreferencesKeepWebSource() throws Exception {
        // The source type is set before the panel is built. After a commit with no edits, both it
        // and HelpDocRoot must still hold their values.
        com.mathworks.services.Prefs.setIntegerPref("HelpDocSourceType", 2);
        try {
            EventQueue.invokeAndWait(() -> {
                HelpPrefs.createPrefsPanel();
                HelpPrefs.commitPrefsChanges(true);
            });
            assertEquals(2, com.mathworks.services.Prefs.getIntegerPref("HelpDocSourceType"));
            assertEquals(sDoc.getPath(), com.mathworks.services.Prefs.getStringPref("HelpDocRoot"));
        } finally {
            // Restores the first root on the event thread, as the other preferences test does.
            EventQueue.invokeAndWait(() -> HelpPrefs.changeDocroot(sDoc.getPath(), 0));
        }
    }

    /**
     * A12: the update check lists the engine's installed products (ver). The vendor address is
     * fixed in the code, so without a network the check ends in its no-network alert.
     */
    @Test
    public void updateCheckListsInstalledProductsAndReportsNoNetwork() throws Exception {
        final MWFrame owner = new MWFrame();
        EventQueue.invokeAndWait(() -> {
            // The owner frame is shown with fixed bounds before the update check opens on it.
            owner.setBounds(0, 0, 400, 300);
            owner.setVisible(true);
            UpdateCheck.invoke(owner);
        });
        final Object[] uc = {null};
        // uc[0] is assigned inside the condition, so the last read of sUpdateCheck is kept. The
        // table model must exist as well as the window showing.
        waitFor("product table shown", () -> (uc[0] = staticField(UpdateCheck.class, "sUpdateCheck")) != null
                && ((Window) uc[0]).isShowing() && field(uc[0], "fTableModel") != null);
        TableModel model = (TableModel) field(uc[0], "fTableModel");
        // One row, from Contents.m: name Foo Toolbox in column 0 and version 1.2 in column 1.
        assertEquals(1, model.getRowCount());
        assertEquals("Foo Toolbox", model.getValueAt(0, 0));
        assertEquals("1.2", model.getValueAt(0, 1));

        final JButton check = (JButton) field(uc[0], "fUpdateButton");
        // invokeLater keeps the test thread free to look for the alert that the click brings up.
        EventQueue.invokeLater(() -> check.doClick());
        // The alert is recognised by its title, read from the update check's own resource bundle,
        // among the showing MWAlert windows.
        final String title = java.util.ResourceBundle
            .getBundle("com.mathworks.ide.updates.resources.RES_UpdateCheck").getString("CheckForUpdates");
        final Window[] alert = {null};
        waitFor("no-network alert", () -> {
            for (Window x : Window.getWindows())
                if (x instanceof MWAlert && x.isShowing() && title.equals(((Dialog) x).getTitle()))
                    alert[0] = x;
            return alert[0] != null;
        });
        // Disposes the alert on the event thread, then waits until it no longer shows.
        EventQueue.invokeLater(() -> alert[0].dispose());
        waitFor("alert closed", () -> !alert[0].isShowing());
        // Once the alert is gone, the button's command is Check for Updates again and column 2 of
        // the row is empty.
        assertEquals("Check for Updates", check.getActionCommand());
        assertEquals("", model.getValueAt(0, 2));
    }

    /** F7: context help shows the page a topic map names. */
    @Test
    public void contextHelpShowsMappedTopic() throws Exception {
        final CSHelpViewer viewer = new CSHelpViewer();
        // The topic map is read from printing.map, and plot_topic is looked up in it on the event
        // thread.
        EventQueue.invokeAndWait(() -> viewer.displayTopic(
            new CSHelpTopicMap(new File(sDoc, "mapfiles/printing.map")), "plot_topic"));
        final Object v = field(viewer, "fViewer");
        // The wait needs both a rendered pane inside fViewer and its renderer's file name ending
        // in plot.html.
        waitFor("topic page shown", () -> findPane((Component) v) != null
                && ((com.mathworks.mlwidgets.html.HTMLRenderer) field(v, "fHtmlBrowser"))
                   .getCurrentFilename().endsWith("plot.html"));
    }

    /** F9: the stand-alone HTML browser opens its window on a page and on HTML text. */
    @Test
    public void htmlBrowserWindowShowsLocationAndText() throws Exception {
        final HTMLBrowser b = HTMLBrowser.createBrowser();
        b.setCurrentLocation(new File(sDoc, "techdoc/ref/plot.html").getPath());
        // The window must be showing as well as being on the page.
        waitFor("page shown", () -> b.getCurrentLocation().endsWith("plot.html") && b.isShowing());
        b.setHtmlText("<html><body>Made here</body></html>");
        // getHtmlText is checked for null before it is searched for the new text.
        waitFor("text shown", () -> b.getHtmlText() != null && b.getHtmlText().indexOf("Made here") >= 0);
    }

    /** F11: profile viewer shows the report page; the on button switches profiling on in the engine. */
    @Test
    public void profilerShowsPageAndSwitchesProfilingThroughEngine() throws Exception {
        // profile viewer is evaluated through the engine's console path.
        new Matlab().evalConsoleOutput("profile viewer");
        // Waits for the profiler, its toolbar field and the start page text from the install's
        // profiler page.
        waitFor("profiler page shown", () -> Profiler.getProfiler() != null
                && field(Profiler.getProfiler(), "fToolbar") != null
                && Profiler.getProfiler().getHtmlText() != null
                && Profiler.getProfiler().getHtmlText().indexOf("Profile your code") >= 0);
        final Profiler p = Profiler.getProfiler();
        final MWButton onOff = (MWButton) field(p, "fProfileOnOffButton");
        final java.awt.event.ActionListener press = (java.awt.event.ActionListener) field(onOff, "fActionListener");
        // The on/off button's listener is called directly with the command on.
        EventQueue.invokeAndWait(() -> press.actionPerformed(new ActionEvent(onOff, ActionEvent.ACTION_PERFORMED, "on")));
        // The engine's "profile on" starts the profiler's clock, which then counts the seconds.
        final MWLabel timer = (MWLabel) field(p, "fTimerDisplay");
        waitFor("profiling clock running", () -> timer.getText().indexOf("0 sec") < 0);
        // Once profiling is on, the button's command becomes off.
        assertEquals("off", onOff.getActionCommand());
    }

    /** A documentation folder without search indexes leaves the Search tab's button usable. */
    @Test
    public void searchButtonUsableWithoutSearchIndexes() throws Exception {
        final HelpBrowser hb = startPage();
        final MWCardPanel tabs = (MWCardPanel) field(hb, "fTabPanel");
        EventQueue.invokeAndWait(() -> tabs.selectPanel(HelpBrowser.sRes.getString("hb.tab.search")));
        final MWButton search = (MWButton) field(field(hb, "fSearchPanel"), "fSearchButton");
        try {
            // With no search indexes in the folder, the search button must still end up enabled;
            // the finally returns to Contents either way.
            waitFor("search button enabled", () -> search.isEnabled());
        } finally {
            EventQueue.invokeAndWait(() -> tabs.selectPanel(HelpBrowser.sRes.getString("hb.tab.contents")));
        }
    }

    /** A full-text search on a folder without search indexes gives the cursor back. */
    @Test
    public void searchWithoutSearchIndexesRestoresCursor() throws Exception {
        final HelpBrowser hb = startPage();
        final MWCardPanel tabs = (MWCardPanel) field(hb, "fTabPanel");
        EventQueue.invokeAndWait(() -> tabs.selectPanel(HelpBrowser.sRes.getString("hb.tab.search")));
        final SearchTab tab = (SearchTab) field(hb, "fSearchPanel");
        final MWButton search = (MWButton) field(tab, "fSearchButton");
        final com.mathworks.mwt.MWCombobox text = (com.mathworks.mwt.MWCombobox) field(tab, "fSearchTextField");
        try {
            waitFor("search button enabled", () -> search.isEnabled());
            EventQueue.invokeAndWait(() -> text.setText("plot"));
            // press returns only after the listener has run on the event thread, so the cursor is
            // checked once the search is over.
            press(search);
            assertEquals(java.awt.Cursor.DEFAULT_CURSOR, tab.getCursor().getType());
        } finally {
            EventQueue.invokeAndWait(() -> tabs.selectPanel(HelpBrowser.sRes.getString("hb.tab.contents")));
        }
    }

    /** The product filter on a folder with no products: Select All and Clear All leave its alert row. */
    @Test
    public void productFilterWithoutProductsSelectsAll() throws Exception {
        final File empty = new File(sRoot, "noproducts");
        empty.mkdirs();
        final MWFrame owner = new MWFrame();
        // The empty folder has no products, yet the list still shows one row.
        EventQueue.invokeAndWait(() -> ProductFilterWindow.invoke(owner, empty.getPath(), false));
        final Window w = (Window) staticField(ProductFilterWindow.class, "sProductFilterWindow");
        assertEquals(1, ((MWListbox) named(w, "Filter Listbox")).getItemCount());
        press(named(w, "Select All Button"));
        press(named(w, "Clear All Button"));
        // Cancel must still close the window after both bulk presses on the single row.
        press(named(w, "Cancel"));
        assertTrue(!w.isShowing());
    }

    /** A location opened at a target anchor goes to that anchor, under the title given. */
    @Test
    public void htmlRendererOpensTargetUnderGivenTitle() throws Exception {
        final com.mathworks.mlwidgets.html.HTMLRenderer r = new com.mathworks.mlwidgets.html.HTMLRenderer();
        // The second argument is a target anchor and the third a title. The location then ends
        // with #usage and the page title is the one given.
        r.setCurrentLocation(new File(sDoc, "techdoc/ref/plot.html").getPath(), "usage", "Plot usage");
        waitFor("target shown", () -> r.getCurrentLocation().endsWith("plot.html#usage"));
        assertEquals("Plot usage", r.getCurrentPageTitle());
    }
}
