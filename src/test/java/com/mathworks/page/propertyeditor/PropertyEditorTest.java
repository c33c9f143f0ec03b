/*
 * Tests open the graphics property editor from the engine on handles the engine creates, then
 * drive its panels and widgets. startHost starts the host once for the class; edit evaluates
 * PropertyEditor.edit through the engine and polls until the editor's selected panel has the
 * expected class. widget, label and infoGroups walk the component tree to find controls and count
 * info groups, and assertOneTabPerPanel checks the tab layout once deferred tabs are built. Edits
 * are checked by reading properties back through Matlab.mtFeval after APPLY or UNDO, polled with
 * waitFor because they reach the engine asynchronously. The colormap and separator tests build
 * widgets directly, the colormap one recording broker calls through a dynamic proxy.
 */
package com.mathworks.page.propertyeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWLabel;
import com.mathworks.page.propertyeditor.panels.hg.AxesPropEdit;
import com.mathworks.page.propertyeditor.panels.hg.FigurePropEdit;
import com.mathworks.page.propertyeditor.panels.hg.LinePropEdit;
import com.mathworks.page.propertyeditor.propeditwidgets.ColormapWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.DoubleComboboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EnumComboboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EditfieldWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.GObjectInfoGroup;
import com.mathworks.page.propertyeditor.propeditwidgets.HandleButtonWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.PropEditWidget;
import com.mathworks.page.utils.MLEval;
import com.mathworks.page.utils.TwoPartSeparator;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The graphics property editor opened by the engine on objects of the stand-in engine's handle
 * table: the panel for the object's type shows its properties, an applied edit is set on the
 * handle, and Undo puts the old value back. Each editor shows one tab per panel under its own
 * title, and a rejected value is named in the status line.
 */
public class PropertyEditorTest {

    @BeforeClass
    public static void startHost() throws Exception {
        standin.HostLauncher.start(System.getProperty("user.dir"));
    }

    /**
     * Checks the condition up to 200 times with 50 ms sleeps, about ten seconds, and fails with
     * what as the message; the Callable must return a Boolean or the cast throws.
     */
    private static void waitFor(String what, Callable test) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (((Boolean) test.call()).booleanValue())
                return;
            Thread.sleep(50);
        }
        assertTrue(what, false);
    }

    /**
     * Returns the first widget in depth-first order that is an instance of type with the given
     * property name; any instance of type is cast to PropEditWidget, so type must be a
     * PropEditWidget class.
     */
    private static PropEditWidget widget(Component c, Class type, String property) {
        if (type.isInstance(c) && ((PropEditWidget) c).getProperty().equals(property))
            return (PropEditWidget) c;
        if (c instanceof Container) {
            Component[] cs = ((Container) c).getComponents();
            for (int i = 0; i < cs.length; i++) {
                PropEditWidget w = widget(cs[i], type, property);
                if (w != null)
                    return w;
            }
        }
        return null;
    }

    /** The labels in c (a tab's content, or the editor with its status line) with the text. */
    private static MWLabel label(Component c, String text) {
        // text is a regular expression matched against the whole label text, so callers escape
        // dots and use optional groups for partial matches; labels with null text are skipped.
        if (c instanceof MWLabel && ((MWLabel) c).getText() != null
            && ((MWLabel) c).getText().matches(text))
            return (MWLabel) c;
        if (c instanceof Container) {
            Component[] cs = ((Container) c).getComponents();
            for (int i = 0; i < cs.length; i++) {
                MWLabel l = label(cs[i], text);
                if (l != null)
                    return l;
            }
        }
        return null;
    }

    /**
     * Counts every GObjectInfoGroup in the subtree, c itself included, so nested groups each add
     * one.
     */
    private static int infoGroups(Component c) {
        int n = c instanceof GObjectInfoGroup ? 1 : 0;
        if (c instanceof Container) {
            Component[] cs = ((Container) c).getComponents();
            for (int i = 0; i < cs.length; i++)
                n += infoGroups(cs[i]);
        }
        return n;
    }

    /**
     * Once the deferred tabs are built, the editor has a tab for each of its panels and for the
     * info group, no two with the same title, and the info group sits in its own tab only.
     */
    private static void assertOneTabPerPanel(final PropEditTabPanel p) throws Exception {
        // Tabs still being built show a "Loading panel..." label, written with escaped dots
        // because label matches a regex; the check waits until no such label is left.
        waitFor(p.getClass().getName() + " builds its tabs", new Callable() {
            public Object call() {
                return Boolean.valueOf(label(p, "Loading panel\\.\\.\\.") == null);
            }
        });
        String[] names = p.getPanelNames();
        // There must be exactly one more panel name than tab names, e.g. four panel names for
        // three tab names, and the HashSet size check fails on any repeated name.
        assertEquals(Arrays.asList(names).toString(), p.getTabNames().length + 1, names.length);
        assertEquals(Arrays.asList(names).toString(), names.length,
                     new HashSet(Arrays.asList(names)).size());
        // The panel named TAB_INFO must hold exactly one info group and every other panel none.
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], names[i].equals(PropEditTabPanel.TAB_INFO) ? 1 : 0,
                         infoGroups(p.getPanel(names[i])));
    }

    /**
     * Reads a property through the engine's get and returns element 0, so it suits scalar numeric
     * properties.
     */
    private static double number(double h, String property) throws Exception {
        return ((double[]) Matlab.mtFeval("get", new Object[] {new Double(h), property}, 1))[0];
    }

    /** Opens the editor on a handle as the engine does and waits for the panel of the class. */
    private static PropEditGroup edit(double h, final Class panel) throws Exception {
        // The handle enters the engine command in a double's string form; the wait then needs the
        // editor active with its selected panel an instance of the given class.
        new Matlab().evalConsoleOutput("com.mathworks.page.propertyeditor.PropertyEditor.edit("
                                       + h + ")");
        waitFor("editor shows " + panel.getName(), new Callable() {
            public Object call() {
                return Boolean.valueOf(PropertyEditor.isActive()
                    && panel.isInstance(PropertyEditor.getPropertyEditor().getSelectedPanel()));
            }
        });
        return PropertyEditor.getPropertyEditor().getSelectedPanel();
    }

    @Test
    public void lineEditIsAppliedToTheHandleAndUndone() throws Exception {
        double fig = ((double[]) Matlab.mtFeval("figure", new Object[] {"Name", "Data"}, 1))[0];
        final double line = ((double[]) Matlab.mtFeval("line", new Object[] {
            new double[] {1, 2, 3}, new double[] {4, 5, 6}}, 1))[0];

        final PropEditGroup figurePanel = edit(fig, FigurePropEdit.class);
        // The Name field fills in asynchronously, so it is polled until it shows "Data".
        waitFor("figure name shown", new Callable() {
            public Object call() {
                PropEditWidget name = widget(figurePanel, EditfieldWidget.class, "Name");
                return Boolean.valueOf(name != null && "Data".equals(
                    ((com.mathworks.mwt.MWTextField) name.getWidget()).getText()));
            }
        });

        final PropEditGroup panel = edit(line, LinePropEdit.class);
        final DoubleComboboxWidget width =
            (DoubleComboboxWidget) widget(panel, DoubleComboboxWidget.class, "LineWidth");
        assertEquals("0.5", ((MWCombobox) width.getWidget()).getText());

        ((MWCombobox) width.getWidget()).setText("2");
        // Updating from the control text does not touch the handle yet: the line still reads 0.5
        // until APPLY is issued.
        width.updateFromControlString();
        assertEquals(0.5, number(line, "LineWidth"), 0);
        PropertyEditor.getPropertyEditor().doCommand(PropertyEditor.APPLY);
        waitFor("width applied", new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(number(line, "LineWidth") == 2);
            }
        });

        // UNDO must bring the width back to 0.5, and YData must still be [4 5 6] afterwards.
        PropertyEditor.getPropertyEditor().doCommand(PropertyEditor.UNDO);
        waitFor("width undone", new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(number(line, "LineWidth") == 0.5);
            }
        });
        assertArrayEquals(new double[] {4, 5, 6},
                          (double[]) Matlab.mtFeval("get", new Object[] {new Double(line), "YData"}, 1), 0);
    }

    @Test
    public void eachTabHasItsOwnTitleAndABadWidthIsNamed() throws Exception {
        double fig = ((double[]) Matlab.mtFeval("figure", new Object[] {"Name", "Data"}, 1))[0];
        double line = ((double[]) Matlab.mtFeval("line", new Object[] {
            new double[] {1, 2, 3, 4}, new double[] {3, 5, 7, 10}}, 1))[0];
        // Both the figure editor and, after it, the line editor must pass the one-tab-per-panel
        // check.
        assertOneTabPerPanel((PropEditTabPanel) edit(fig, FigurePropEdit.class));

        final PropEditTabPanel panel = (PropEditTabPanel) edit(line, LinePropEdit.class);
        assertOneTabPerPanel(panel);

        // A width below the smallest allowed is refused, and the status line names it.
        final DoubleComboboxWidget width =
            (DoubleComboboxWidget) widget(panel, DoubleComboboxWidget.class, "LineWidth");
        // The text is set and the combobox's action fired on the event thread, as the widget
        // receives a committed entry.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                ((MWCombobox) width.getWidget()).setText("-1");
                width.actionPerformed(new ActionEvent(width.getWidget(),
                                                      ActionEvent.ACTION_PERFORMED, ""));
            }
        });
        // The pattern accepts -1 alone or set off by whitespace, so text such as -10 or x-1 does
        // not count; after the refusal the box must show 0.5 again.
        waitFor("status names the refused width", new Callable() {
            public Object call() {
                return Boolean.valueOf(label(PropertyEditor.getPropertyEditor(),
                                             "(.*\\s)?-1(\\s.*)?") != null);
            }
        });
        assertEquals("0.5", ((MWCombobox) width.getWidget()).getText());

        // The parent button on the info tab opens the axes in the editor, tabs checked the same way.
        final HandleButtonWidget parent =
            (HandleButtonWidget) widget(panel, HandleButtonWidget.class, "Parent");
        // The Parent button is enabled asynchronously, so it is awaited before its action is
        // fired; the editor must then select an axes panel that passes the same tab check.
        waitFor("parent button enabled", new Callable() {
            public Object call() {
                return Boolean.valueOf(parent.getWidget().isEnabled());
            }
        });
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                parent.actionPerformed(new ActionEvent(parent.getWidget(),
                                                       ActionEvent.ACTION_PERFORMED, ""));
            }
        });
        waitFor("editor shows the axes", new Callable() {
            public Object call() {
                return Boolean.valueOf(PropertyEditor.getPropertyEditor().getSelectedPanel()
                                       instanceof AxesPropEdit);
            }
        });
        assertOneTabPerPanel((PropEditTabPanel) PropertyEditor.getPropertyEditor().getSelectedPanel());
    }

    /** The axes' Style tab lists the font families of this machine, as the engine's listfonts answers. */
    @Test
    public void axesFontNameListHoldsTheMachinesFonts() throws Exception {
        // A fresh figure and axes give the editor an axes to open; FontName is searched tab by tab
        // because only the tabs' panels hold it.
        Matlab.mtFeval("figure", new Object[] {"Name", "Fonts"}, 1);
        double axes = ((double[]) Matlab.mtFeval("axes", new Object[0], 1))[0];
        final PropEditTabPanel panel = (PropEditTabPanel) edit(axes, AxesPropEdit.class);
        assertOneTabPerPanel(panel);
        PropEditWidget name = null;
        String[] tabs = panel.getPanelNames();
        // Stops at the first tab holding a FontName EnumComboboxWidget; if none does, name stays
        // null and the next line throws.
        for (int i = 0; name == null && i < tabs.length; i++)
            name = widget(panel.getPanel(tabs[i]), EnumComboboxWidget.class, "FontName");
        MWCombobox box = (MWCombobox) name.getWidget();
        assertTrue(box.isEnabled());
        // Every font family Java reports on this machine must be among the items, and the enabled
        // box may list more.
        assertTrue(Arrays.asList(box.getItems()).containsAll(Arrays.asList(
            GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames())));
    }

    /**
     * Opens the combobox's list with a press and releases the mouse on the item, as a click does;
     * in one event, so no window activation closes the list in between.
     */
    private static void choose(final MWCombobox box, final int item) throws Exception {
        // The list shown by the box is fetched before the press so its visibility can be checked
        // inside the same event-thread task.
        final Component list = (Component) box.getPopupForQE();
        EventQueue.invokeAndWait(() -> {
            box.dispatchEvent(new MouseEvent(box, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                                             MouseEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
            assertTrue("list open", list.isShowing());
            // Rows are taken as one font height each below a 1-pixel offset, so item k is hit at y
            // = 1 + k*h + h/2; with h = 16, item 11 is at y = 185.
            int h = list.getFontMetrics(list.getFont()).getHeight();
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
                                              0, 10, 1 + item * h + h / 2, 1, false, MouseEvent.BUTTON1));
        });
    }

    /** Brighten, Darken and a map name chosen in the colormap list each send their own command. */
    @Test
    public void colormapListSendsBrightenDarkenAndTheMapChosen() throws Exception {
        // The proxy records each propertyActionPerformed call as command(first argument) in order;
        // every other broker method does nothing and returns null.
        final List sent = new ArrayList();
        final PropertyChangerBroker broker = (PropertyChangerBroker) java.lang.reflect.Proxy.newProxyInstance(
            PropertyChangerBroker.class.getClassLoader(), new Class[] {PropertyChangerBroker.class},
            (proxy, method, args) -> {
                if (method.getName().equals("propertyActionPerformed")) {
                    MLEval e = (MLEval) args[0];
                    sent.add(e.getCommand() + "(" + e.getInputArguments()[0] + ")");
                }
                return null;
            });
        // The box is placed in a tall 300 by 700 frame on the event thread, and the wait below
        // confirms it is showing before any click.
        final ColormapWidget colormap = new ColormapWidget();
        final MWCombobox box = (MWCombobox) colormap.getWidget();
        EventQueue.invokeAndWait(() -> {
            colormap.setBroker(broker);
            MWFrame f = new MWFrame("Colormap");
            f.add(box, java.awt.BorderLayout.NORTH);
            f.setBounds(0, 0, 300, 700);
            f.setVisible(true);
        });
        waitFor("colormap box shown", () -> Boolean.valueOf(box.isShowing()));
        // The last two items send brighten with 0.25 and -0.25; e.g. with 14 items maps is 12, so
        // indexes 12 and 13 send those and index 11 sends colormap with that item's text.
        int maps = box.getItems().length - 2;
        choose(box, maps);
        choose(box, maps + 1);
        choose(box, 11);
        assertEquals(Arrays.asList("brighten(0.25)", "brighten(-0.25)", "colormap(" + box.getItems()[11] + ")"),
                     sent);
    }

    /** A separator asks the layout for the height set on it. */
    @Test
    public void separatorTakesThePreferredHeightSet() throws Exception {
        TwoPartSeparator sep = new TwoPartSeparator(TwoPartSeparator.ETCHED);
        // The preferred height comes back as set, 30 here, for an ETCHED separator.
        sep.setPreferredHeight(30);
        assertEquals(30, sep.getPreferredSize().height);
    }
}
