/*
 * Opens the object browser from the layout editor's Tools menu and adds two controls. It checks
 * that the browser lists them under the layout, and that a double click on a row selects that
 * control in the layout registry and shows it in the inspector. A second test presses paging keys
 * on an empty MWTList. Actions are posted to the system event queue as real input would be, so
 * each step is followed by waitFor polling rather than an immediate check. Preferences go to a
 * temporary folder before any test runs.
 */
package com.mathworks.ide.objectbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.ide.inspector.Inspector;
import com.mathworks.ide.layout.LayoutEditor;
import com.mathworks.ide.layout.lowidgets.LOButton;
import com.mathworks.ide.layout.lowidgets.LOCheckbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.MWUtils;
import com.mathworks.services.ObjectRegistry;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The object browser (E6) as the program opens it: the layout editor's Tools > Object Browser
 * lists the layout and its controls; choosing a control selects it in the layout and shows it in
 * the property inspector.
 */
public class ObjectBrowserTest {

    /**
     * As a class rule, the folder exists before the BeforeClass method asks it for a subfolder,
     * and it is removed after all tests.
     */
    @ClassRule
    public static TemporaryFolder sTmp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        // Points prefs.dir at a fresh folder, so stored preferences start empty and do not touch
        // the user's own.
        System.setProperty("prefs.dir", sTmp.newFolder("prefs").getPath());
    }

    /**
     * Calls the condition up to 200 times, 50 ms apart (about ten seconds), and returns on the
     * first true; otherwise it fails with the description. Exceptions thrown by the condition
     * propagate to the test.
     */
    static void waitFor(String what, Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (c.call())
                return;
            Thread.sleep(50);
        }
        assertTrue("timed out: " + what, false);
    }

    /**
     * Depth-first search that checks the component itself first, then its children in order.
     * Returns the first instance of the type, or null.
     */
    private static Component find(Component c, Class type) {
        if (type.isInstance(c))
            return c;
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents()) {
                Component found = find(k, type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Only showing windows are searched, so this returns null until the browser is on screen.
     */
    private static ObjectBrowser shownBrowser() {
        for (Window w : Window.getWindows()) {
            Component found = w.isShowing() ? find(w, ObjectBrowser.class) : null;
            if (found != null)
                return (ObjectBrowser) found;
        }
        return null;
    }

    private static List<String> rows(MWTList list) {
        List<String> rows = new ArrayList<String>();
        // Walks items in getFirstItem and getNextItem order, stopping at NO_ITEM; an empty list
        // gives an empty result.
        for (int id = list.getFirstItem(); id != MWTList.NO_ITEM; id = list.getNextItem(id))
            rows.add(list.getItemString(id));
        return rows;
    }

    /** Presses and releases the mouse on a row's label, through the event queue. */
    private static void click(MWTList list, int id) {
        Rectangle r = list.getItemRect(id, 0);
        EventQueue q = Toolkit.getDefaultToolkit().getSystemEventQueue();
        // Aims 8 pixels in from the row's left edge and at half its height. For example, a row at
        // y=40 with height 18 gives y=49.
        int x = r.x + 8;
        int y = r.y + r.height / 2;
        long t = System.currentTimeMillis();
        // Posting, rather than dispatching, has the list handle both events later on the event
        // thread, in order. Both events carry the same timestamp.
        q.postEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, t, MouseEvent.BUTTON1_DOWN_MASK,
                                   x, y, 1, false, MouseEvent.BUTTON1));
        q.postEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, t, 0, x, y, 1, false,
                                   MouseEvent.BUTTON1));
    }

    @Test
    public void toolsMenuListsLayoutObjectsAndChosenOneIsSelectedAndInspected() throws Exception {
        final LayoutEditor editor = LayoutEditor.newLayoutEditor(LayoutEditor.STANDARD_TYPE);
        final LOButton button = new LOButton("OK");
        final LOCheckbox check = new LOCheckbox("Grid");

        // Tools > Object Browser: the menu item's own handler, as the menu posts it.
        ResourceBundle res = ResourceBundle.getBundle("com.mathworks.ide.layout.resources.RES_Layout");
        MenuBar bar = ((Frame) editor.getFrame()).getMenuBar();
        MenuItem item = null;
        for (int m = 0; m < bar.getMenuCount(); m++) {
            Menu menu = bar.getMenu(m);
            // Both resource strings pass through stripMenuItemLabel before being compared with the
            // menu's labels. If nothing matches, item stays null and item.getActionCommand throws
            // when the event is built.
            if (menu.getLabel().equals(MWUtils.stripMenuItemLabel(res.getString("menu.tools"))))
                for (int i = 0; i < menu.getItemCount(); i++)
                    if (menu.getItem(i).getLabel().equals(
                            MWUtils.stripMenuItemLabel(res.getString("menu.object_browser"))))
                        item = menu.getItem(i);
        }
        // An ActionEvent with the item as its source runs the item's handler on the event thread,
        // as choosing it from the menu would.
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
            new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
        waitFor("object browser shown", () -> shownBrowser() != null);

        // The layout's controls, added with the browser open, are listed under the layout.
        EventQueue.invokeAndWait(() -> {
            // The controls are added on the event thread after the browser is shown, so the list
            // has to pick them up as they arrive.
            editor.addBean(button, 20, 20, 100, 25);
            editor.addBean(check, 20, 70, 100, 25);
        });
        // fObjView and fList are private, so they are read by reflection; setAccessible must come
        // before get.
        Field view = ObjectBrowser.class.getDeclaredField("fObjView");
        Field listField = ObjectView.class.getDeclaredField("fList");
        view.setAccessible(true);
        listField.setAccessible(true);
        final MWTList list = (MWTList) listField.get(view.get(shownBrowser()));
        final List<String> expected = Arrays.asList(editor.getShortName(), button.getName(), check.getName());
        // The expected order is the layout's short name, then the button, then the check, matching
        // the order in which they were added.
        waitFor("layout and its controls listed", () -> rows(list).equals(expected));
        // The last row's parent is the first row, which places the controls under the layout
        // rather than beside it.
        assertEquals(list.getFirstItem(), list.getParentId(list.getLastItem()));

        // Choosing the button (a double click): the layout selects it, the inspector shows it.
        final int buttonRow = list.getNextItem(list.getFirstItem());
        // The row after the layout is the button. Two clicks in quick succession make the double
        // click that opens the inspector.
        click(list, buttonRow);
        click(list, buttonRow);
        waitFor("inspector opened", () -> Inspector.isInspectorOpen());
        // The layout registry must have selected the button and not the check.
        assertTrue(ObjectRegistry.getLayoutRegistry().isSelected(button));
        assertFalse(ObjectRegistry.getLayoutRegistry().isSelected(check));
        // The first MWLabel under the inspector's first child is taken as the label that names the
        // shown object.
        final MWLabel shown = (MWLabel) find(Inspector.getInspector().getComponent(0), MWLabel.class);
        waitFor("inspector shows the button", () -> shown.getText().contains(button.getName()));
        // Exactly one browser row remains selected after the double click.
        assertEquals(1, list.getSelectedIds().length);
    }

    /** Page Up and Page Down on an empty list, as in a browser with nothing listed, do nothing. */
    @Test
    public void pageKeysOnEmptyListDoNothing() throws Exception {
        final MWTList list = new MWTList();
        Frame frame = new Frame();
        frame.add(list);
        frame.setSize(200, 150);
        // The frame is shown so the list is laid out at a real size before the keys reach it.
        frame.setVisible(true);
        try {
            // Each key is dispatched synchronously on the event thread. An exception in either
            // would fail the test through invokeAndWait, and afterwards nothing may be selected.
            for (final int code : new int[] { KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_PAGE_UP })
                EventQueue.invokeAndWait(() -> list.dispatchEvent(new KeyEvent(list,
                        KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
            assertEquals(0, list.getSelectedIds().length);
        } finally {
            // Disposing in finally closes the frame even when an assertion fails.
            frame.dispose();
        }
    }
}
