/*
 * Exercises the layout editor's bean handling without an engine: palette contents, adding and
 * aligning controls, undo and redo, marquee selection, grid snapping, connections, the align
 * window's distribution and a save and reopen round trip. Each test opens editors through
 * newEditor, which records them so the @After method closes them even when an assertion fails.
 * Controls are added straight to the LayoutArea and then read back through its wrappers
 * enumeration, whose order the tests take to match the order of addition. Mouse input is driven by
 * calling listener methods directly with synthetic events, and asynchronous work is awaited by
 * polling with short sleeps.
 */
package com.mathworks.ide.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.ide.layout.lowidgets.LOButton;
import com.mathworks.mwt.MWButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * The bean layout jobs of the layout editor (no engine): palette, add, align, undo/redo, marquee
 * selection, snap to grid, save as a layout file and open it again.
 */
public class LayoutEditorTest {

    /**
     * Every editor still open from the current test; an editor closed by hand must be removed here
     * so it is not closed twice.
     */
    private Vector fEditors = new Vector();

    @After
    public void closeEditors() {
        for (int i = 0; i < fEditors.size(); i++)
            ((LayoutEditor) fEditors.elementAt(i)).closeWindow(1);
    }

    private LayoutEditor newEditor() {
        LayoutEditor editor = LayoutEditor.newLayoutEditor(LayoutEditor.STANDARD_TYPE);
        fEditors.addElement(editor);
        return editor;
    }

    /**
     * Collects each wrapped control's bounds in enumeration order, so two results compare equal
     * only if every control sits at the same place in the same order.
     */
    private static Vector bounds(LayoutArea area) {
        Vector v = new Vector();
        for (Enumeration e = area.wrappers(); e.hasMoreElements();)
            v.addElement(((LOControlWrapper) e.nextElement()).getControl().getBounds());
        return v;
    }

    /** G6: the standard palette page lists the program's own lowidgets beans. */
    @Test
    public void standardPageBuildsLowidgetsBeans() {
        int[] page = ToolRegistry.getStandardToolRegistry().getDefaultPage();
        // The default page is expected to hold exactly 16 tool types, and each must build a
        // non-null bean, named in the failure message.
        assertEquals(16, page.length);
        for (int i = 0; i < page.length; i++)
            assertNotNull(ToolRegistry.getName(page[i]), ToolRegistry.buildObject(page[i]));
        // The push button type must build the program's own LOButton and map back to the same type
        // constant.
        assertTrue(ToolRegistry.buildObject(LayoutFormat.PUSH_BUTTON) instanceof LOButton);
        assertEquals(LayoutFormat.PUSH_BUTTON, ToolRegistry.getType(LayoutFormat.PUSH_BUTTON));
    }

    /** G1/G3: two buttons aligned left, undo and redo, saved, opened again with the same bounds. */
    @Test
    public void alignUndoSaveAndReopen() throws Exception {
        LayoutEditor editor = newEditor();
        LayoutArea area = editor.getLayoutArea();
        area.addObject(LayoutFormat.PUSH_BUTTON, ToolRegistry.buildObject(LayoutFormat.PUSH_BUTTON),
                       new Rectangle(10, 10, 80, 25), null);
        area.addObject(LayoutFormat.PUSH_BUTTON, ToolRegistry.buildObject(LayoutFormat.PUSH_BUTTON),
                       new Rectangle(60, 70, 80, 25), null);
        Vector before = bounds(area);
        assertEquals(2, before.size());

        area.selectAll(true);
        // The test checks only that both controls end up with the same x.
        area.doAlignDist(0, 0, 1, 0); // align left
        Vector aligned = bounds(area);
        assertEquals(((Rectangle) aligned.elementAt(0)).x, ((Rectangle) aligned.elementAt(1)).x);

        editor.doCommand(-201); // undo
        // Vector equality compares the Rectangles pairwise, so undo must restore both controls
        // exactly, not just their x values.
        assertEquals(before, bounds(area));
        editor.doCommand(-202); // redo
        assertEquals(aligned, bounds(area));

        // createTempFile only reserves a unique name; deleting the file makes the exists check
        // below prove that writeDocument created it.
        File file = File.createTempFile("layout", ".gui"); // the editor's own extension
        file.delete();
        editor.writeDocument(file.getPath());
        assertTrue(file.exists());
        assertTrue(LayoutEditor.isGUIOpen(file.getPath()));
        // Closing before reopening means the reopened editor can only get its bounds from the
        // file; the editor leaves fEditors so the @After method does not close it again.
        editor.closeWindow(1);
        fEditors.removeElement(editor);

        LayoutEditor reopened = LayoutEditor.openLayoutEditor(file, LayoutEditor.STANDARD_TYPE);
        assertNotNull(reopened);
        fEditors.addElement(reopened);
        assertEquals(aligned, bounds(reopened.getLayoutArea()));
        assertTrue(reopened.getLayoutArea().wrappers().hasMoreElements());
        file.delete();
    }

    /** G3: a marquee drawn with the select tool selects the controls inside it only. */
    @Test
    public void marqueeSelectsControlsInside() {
        LayoutEditor editor = newEditor();
        LayoutArea area = editor.getLayoutArea();
        area.addObject(LayoutFormat.PUSH_BUTTON, ToolRegistry.buildObject(LayoutFormat.PUSH_BUTTON),
                       new Rectangle(20, 20, 60, 20), null);
        area.addObject(LayoutFormat.PUSH_BUTTON, ToolRegistry.buildObject(LayoutFormat.PUSH_BUTTON),
                       new Rectangle(200, 200, 60, 20), null);
        // Clears selection first so that any selection seen afterwards comes only from the
        // marquee.
        area.selectAll(false);
        // The drag spans (5, 5) to (120, 120): the first button, 20 to 80 on both axes, lies
        // inside it, while the second, starting at 200, lies outside.
        area.mousePressed(mouse(area, MouseEvent.MOUSE_PRESSED, 5, 5));
        area.mouseDragged(mouse(area, MouseEvent.MOUSE_DRAGGED, 120, 120));
        area.mouseReleased(mouse(area, MouseEvent.MOUSE_RELEASED, 120, 120));
        Enumeration e = area.wrappers();
        assertTrue(((LOControlWrapper) e.nextElement()).isSelected());
        assertFalse(((LOControlWrapper) e.nextElement()).isSelected());
    }

    /** G3: with snap to grid on, points go to the nearest grid line. */
    @Test
    public void snapToGrid() {
        LayoutEditor editor = newEditor();
        LayoutArea area = editor.getLayoutArea();
        // With a 50 pixel grid, 107 is 7 from 100 and 43 from 150, and 143 is 43 from 100 and 7
        // from 150, so the nearest point is (100, 150).
        area.getGrid().setGridWidth(50);
        area.getGrid().setSnapToGrid(true);
        Point p = new Point(107, 143);
        area.snapToGrid(p, 0, 0);
        assertEquals(new Point(100, 150), p);
    }

    /** G5: connecting a button's action to a second button adds a connection, undone by undo. */
    @Test
    public void connectDialogWiresSourceToTarget() throws Exception {
        LayoutEditor editor = newEditor();
        LayoutArea area = editor.getLayoutArea();
        area.addObject(LayoutFormat.PUSH_BUTTON, ToolRegistry.buildObject(LayoutFormat.PUSH_BUTTON),
                       new Rectangle(10, 10, 80, 25), null);
        area.addObject(LayoutFormat.PUSH_BUTTON, ToolRegistry.buildObject(LayoutFormat.PUSH_BUTTON),
                       new Rectangle(10, 60, 80, 25), null);
        Enumeration e = area.wrappers();
        // The first added button is the dialog's source and the second its target.
        ConnectDialog dialog = new ConnectDialog(area, editor.getFrame(), (LOControlWrapper) e.nextElement(),
                                                 (LOControlWrapper) e.nextElement());
        MWButton connect = (MWButton) named(dialog, "Connect");
        for (int i = 0; i < 100 && !connect.isEnabled(); i++)
            Thread.sleep(50); // actionPerformed is picked on both sides by the looper
        assertTrue(connect.isEnabled());
        // Gives the button a size so the synthetic press and release at (5, 5) fall inside its
        // bounds even if it has not been laid out.
        connect.setSize(60, 20);
        connect.mousePressed(mouse(connect, MouseEvent.MOUSE_PRESSED, 5, 5));
        connect.mouseReleased(mouse(connect, MouseEvent.MOUSE_RELEASED, 5, 5));
        Object glue = null;
        // The connection appears as an LOGlueWrapper among the area's wrappers; this polls up to
        // 100 times at 50 ms until one shows up.
        for (int i = 0; i < 100 && glue == null; i++) {
            Thread.sleep(50);
            for (e = area.wrappers(); e.hasMoreElements();) {
                Object w = e.nextElement();
                if (w instanceof LOGlueWrapper)
                    glue = w;
            }
        }
        assertNotNull("no connection made", glue);
        editor.doCommand(-201); // undo
        // After undo no wrapper may be a connection.
        for (e = area.wrappers(); e.hasMoreElements();)
            assertFalse(e.nextElement() instanceof LOGlueWrapper);
    }

    /**
     * Depth-first, pre-order search: each child is checked by name, then its own subtree, before
     * the next sibling; returns null when nothing matches.
     */
    private static Component named(Container c, String name) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (name.equals(children[i].getName()))
                return children[i];
            Component found = children[i] instanceof Container ? named((Container) children[i], name) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Press and drag events carry the BUTTON1 down mask, while a release carries no modifiers, as
     * the button is up by then; the click count is 1.
     */
    private static MouseEvent mouse(Component c, int id, int x, int y) {
        return new MouseEvent(c, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_RELEASED ? 0
                              : MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
    }

    /**
     * Same depth-first search as named, but matches the first component that is an instance of the
     * given class.
     */
    private static Component ofType(Container c, Class type) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i]))
                return children[i];
            Component found = children[i] instanceof Container ? ofType((Container) children[i], type) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Widens the component to at least 20 by 20 so (5, 5) is inside, then sends a press and a
     * release; the component must implement MouseListener or the cast throws.
     */
    private static void press(Component c) {
        c.setSize(Math.max(c.getWidth(), 20), Math.max(c.getHeight(), 20));
        ((java.awt.event.MouseListener) c).mousePressed(mouse(c, MouseEvent.MOUSE_PRESSED, 5, 5));
        ((java.awt.event.MouseListener) c).mouseReleased(mouse(c, MouseEvent.MOUSE_RELEASED, 5, 5));
    }

    /** Three stacked buttons, selected, and the align window's vertical group. */
    private VAlignmentGroup alignThree(LayoutEditor editor, int[] tops) throws Exception {
        // Each button is 80 by 20 at x 10, with the given tops.
        LayoutArea area = editor.getLayoutArea();
        for (int i = 0; i < tops.length; i++)
            area.addObject(LayoutFormat.PUSH_BUTTON, ToolRegistry.buildObject(LayoutFormat.PUSH_BUTTON),
                           new Rectangle(10, tops[i], 80, 20), null);
        area.selectAll(true);
        // The align toolbar is searched for only in showing frames, and if several hold one, the
        // last frame checked wins.
        editor.doCommand(LayoutEditor.SHOW_ALIGN_WINDOW);
        AlignToolbar bar = null;
        for (java.awt.Frame f : java.awt.Frame.getFrames()) {
            Component found = f.isShowing() ? ofType(f, AlignToolbar.class) : null;
            if (found != null)
                bar = (AlignToolbar) found;
        }
        VAlignmentGroup v = (VAlignmentGroup) ofType(bar, VAlignmentGroup.class);
        // Picks the vertical group's distribute inside option, which both distribution tests start
        // from.
        press(named(v, "vDistInside"));
        return v;
    }

    /** Distributing three controls evenly inside keeps the last one where it was. */
    @Test
    public void insideDistributeKeepsLastControlInPlace() throws Exception {
        LayoutEditor editor = newEditor();
        // With 20 pixel buttons at 10, 60 and 111 the gaps are 30 and 31, so even spacing has to
        // move the middle control.
        VAlignmentGroup v = alignThree(editor, new int[] {10, 60, 111});
        // The Apply button lives two levels above the vertical group, so it is searched for from
        // there.
        press(named(v.getParent().getParent(), "Apply"));
        Vector b = bounds(editor.getLayoutArea());
        assertEquals(111, ((Rectangle) b.elementAt(2)).y);
    }

    /** Fixed spacing with an empty field still applies the distribution. */
    @Test
    public void fixedSpacingWithEmptyFieldStillDistributes() throws Exception {
        LayoutEditor editor = newEditor();
        VAlignmentGroup v = alignThree(editor, new int[] {10, 60, 111});
        ((com.mathworks.mwt.MWCheckbox) ofType(v, com.mathworks.mwt.MWCheckbox.class)).setState(true);
        ((com.mathworks.mwt.MWTextField) ofType(v, com.mathworks.mwt.MWTextField.class)).setText("");
        press(named(v.getParent().getParent(), "Apply"));
        Vector b = bounds(editor.getLayoutArea());
        Rectangle first = (Rectangle) b.elementAt(0);
        // The expected result is zero spacing: the second top must equal the first bottom, for
        // example a first control at y 10 with height 20 puts the second at 30.
        assertEquals(first.y + first.height, ((Rectangle) b.elementAt(1)).y);
    }
}
