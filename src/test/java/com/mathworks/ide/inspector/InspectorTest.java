/*
 * Tests the property inspector against live beans: one opens it from a layout editor's Edit menu
 * and relabels the selected button through the label cell, the other inspects a label directly and
 * writes its text through the property editor. Both read the inspector's first property view child
 * as a PropertyViewList and poll it until its target holds the inspected object and its updater
 * pass has ended. The flag for that pass is read by reflection, and find is only called once the
 * pass is over, because both walk the same property cursor.
 */
package com.mathworks.ide.inspector;

import static org.junit.Assert.*;

import com.mathworks.ide.layout.LayoutEditor;
import com.mathworks.ide.layout.lowidgets.LOButton;
import com.mathworks.mwt.MWLabel;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;

/** G7: the inspector shows a component's properties and its editors write them back. */
public class InspectorTest {

    /**
     * Linear search of the target's properties by name; returns null when no property matches, and
     * null entries from nextProperty are skipped.
     */
    private static NamedEditor find(PropertyTarget target, String name) {
        // Rewinds the shared cursor so the search always starts from the first property, whatever
        // an earlier walk left behind.
        target.resetEnumeration();
        while (target.hasMoreProperties()) {
            NamedEditor e = target.nextProperty();
            if (e != null && name.equals(e.getName()))
                return e;
        }
        return null;
    }

    /**
     * Polls the condition up to 200 times with 50 ms sleeps, about ten seconds, then asserts it
     * once more so a timeout fails with the given message.
     */
    private static void waitFor(String what, Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 200 && !c.call(); i++)
            Thread.sleep(50);
        assertTrue(what, c.call());
    }

    /**
     * True once the list's updater has finished its pass. That pass walks the target's property
     * cursor, which find also resets and walks, so find must not run during it.
     */
    private static boolean passDone(PropertyViewList list) throws Exception {
        // fUpdating is private, so it is opened by reflection; a rename of that field makes this
        // throw NoSuchFieldException.
        Field updating = PropertyViewList.class.getDeclaredField("fUpdating");
        updating.setAccessible(true);
        return !updating.getBoolean(list);
    }

    /**
     * Returns the first item in any menu of the bar whose label equals the given text, or null.
     */
    private static MenuItem menuItem(MenuBar bar, String label) {
        for (int i = 0; i < bar.getMenuCount(); i++) {
            Menu menu = bar.getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++)
                if (label.equals(menu.getItem(j).getLabel()))
                    return menu.getItem(j);
        }
        return null;
    }

    /**
     * Edit > Inspect Properties opens the inspector before it is shown: it still lists the
     * selected button's properties, and text entered in the label cell changes the button.
     */
    @Test
    public void inspectsLayoutSelectionAndEditsIt() throws Exception {
        final LOButton button = new LOButton("Push Button");
        final LayoutEditor[] editor = new LayoutEditor[1];
        // The editor is built and the bean added on the event thread, and the test waits there
        // until both are done.
        EventQueue.invokeAndWait(() -> {
            editor[0] = LayoutEditor.newLayoutEditor(LayoutEditor.STANDARD_TYPE);
            editor[0].addBean(button, 10, 10, 80, 25); // an added control comes in selected
        });
        // The bundle label carries an ampersand mnemonic marker, which menu items do not show, so
        // it is removed before matching.
        String label =
            LayoutEditor.sLayoutBundle.getString("menu.inspect_properties").replace("&", "");
        MenuItem inspect = menuItem(editor[0].getFrame().getMenuBar(), label);
        // Posting the action to the system queue makes the menu's handler run on the event thread,
        // as a real menu choice would.
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
            new ActionEvent(inspect, ActionEvent.ACTION_PERFORMED, label));

        waitFor("inspector open", () -> Inspector.isInspectorOpen());
        final PropertyViewList list =
            (PropertyViewList)Inspector.getInspector().getPropertyView().getComponent(0);
        waitFor("button's properties listed", () -> list.getTarget() != null
                && list.getTarget().getObjects()[0] == button
                && passDone(list)
                && find(list.getTarget(), "label") != null
                && list.getRows() > 0);

        EventQueue.invokeAndWait(() -> Inspector.getInspector().selectProperty("label"));
        final PropertyText[] field = new PropertyText[1];
        // The edit field is found as whichever PropertyText child is visible; the last such child
        // in component order wins.
        waitFor("label cell in edit", () -> {
            for (Component c : list.getComponents())
                if (c instanceof PropertyText && c.isVisible())
                    field[0] = (PropertyText)c;
            return field[0] != null;
        });
        field[0].setText("Go");
        // fireAction is run on the event thread, standing in for Enter, so the value is committed
        // there.
        EventQueue.invokeAndWait(field[0]::fireAction); // Enter in the cell
        waitFor("button relabelled", () -> "Go".equals(button.getLabel()));

        EventQueue.invokeAndWait(() -> {
            Inspector.getInspector().closeWindow();
            editor[0].closeWindow(1);
        });
    }

    @Test
    public void editsPropertyOfInspectedBean() throws Exception {
        MWLabel label = new MWLabel("old");
        Inspector.inspectObject(label);
        PropertyViewList list = (PropertyViewList)Inspector.getInspector().getPropertyView().getComponent(0);
        // Waits at most five seconds for the target and a finished pass; on timeout the loop just
        // ends and the assertions below decide.
        long end = System.currentTimeMillis() + 5000;
        while ((list.getTarget() == null || list.getTarget().getObjects()[0] != label
                || !passDone(list))
               && System.currentTimeMillis() < end)
            Thread.sleep(50);
        NamedEditor text = find(list.getTarget(), "text");
        assertNotNull(text);
        assertEquals("old", text.getEditor().getAsText());
        // Setting the editor's text is expected to write straight through to the bean, checked on
        // the next line.
        text.getEditor().setAsText("new");
        assertEquals("new", label.getText());
        Inspector.getInspector().closeWindow();
        assertFalse(Inspector.isInspectorOpen());
    }
}
