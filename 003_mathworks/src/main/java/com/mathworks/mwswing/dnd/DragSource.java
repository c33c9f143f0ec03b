package com.mathworks.mwswing.dnd;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;

/** The core job of this class is to bind
 *  a <code>Transferable</code> with a platform Drag and 
 *  Drop mechanism so that the data encapsulated by the 
 *  <code>Transferable</code> may be transferred to a 
 *  compatible drop target in a drag and drop operation.
 *  <P>
 *  @see java.awt.datatransfer.Transferable 
 */

public class DragSource {

    /* Drag and drop support is stubbed: every cursor is the default cursor. */

    private static Cursor load(String name) {
        // The name is used only in the error message; every cursor below is the default cursor.
        try {
            return Cursor.getDefaultCursor();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("failed to load system cursor: " + name + " : " + e.getMessage());
        }
    }

    /**
     * The Default <code>Cursor</code> to use with a copy operation indicating that a drop is currently allowed.
     */

    public static final Cursor DefaultCopyDrop = load("DnD.Cursor.CopyDrop");

    /**
     * The Default <code>Cursor</code> to use with a move operation indicating that a drop is currently allowed.
     */

    public static final Cursor DefaultMoveDrop = load("DnD.Cursor.MoveDrop");

    /**
     * The Default <code>Cursor</code> to use with a link operation indicating that a drop is currently allowed.
     */

    public static final Cursor DefaultLinkDrop = load("DnD.Cursor.LinkDrop");

    /**
     * The Default <code>Cursor</code> to use with a copy operation indicating that a drop is currently not allowed.
     */

    public static final Cursor DefaultCopyNoDrop = load("DnD.Cursor.CopyNoDrop");

    /**
     * The Default <code>Cursor</code> to use with a move operation indicating that a drop is currently not allowed.
     */

    public static final Cursor DefaultMoveNoDrop = load("DnD.Cursor.MoveNoDrop");

    /**
     * The Default <code>Cursor</code> to use with a link operation indicating that a drop is currently not allowed.
     */

    public static final Cursor DefaultLinkNoDrop = load("DnD.Cursor.LinkNoDrop");

    /**
     * Shared instance, created on the first getDefaultDragSource call and reused after that.
     */
    private static DragSource dflt;

    /**
     * get the platform Default DragSource.
     */

    public static DragSource getDefaultDragSource() {
        if (dflt == null) {
            dflt = new DragSource();
        }

        return dflt;
    }

    /**
     * return true if the platform supports drag images.
     * 
     * @return <code>true</code> if the platform supports drag images
     *         otherwise <code>false</code>
     */

    public static boolean isDragImageSupported() {
        // The toolkit is fetched but never used; the result below does not depend on it.
        Toolkit.getDefaultToolkit();

        try {
            // Always false, so drag images are reported as unsupported.
            return new Boolean(false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Start a drag, given the <code>DragGestureEvent</code> 
     * that initiated the drag and the initial 
     * <code>Cursor</code> to use, the <code>Transferable</code> 
     * subject data, and the <code>DragSourceListener</code>.
     * 
     * @param trigger the <code>DragGestureEvent</code>
     * that initiated this drag
     *
     * @param dragCursor the initial <code>Cursor</code> for this drag
     *
     * @param dragImage the image to drag
     *
     * @param imageOffset the drag image offset
     * 
     * @param transferable the <code>Transferable</code> subject data for this drag
     * 
     * @param dsl the <code>DragSourceListener</code>
     */

    public void startDrag(DragGestureEvent trigger, Cursor dragCursor, Image dragImage, Point imageOffset, Transferable transferable, DragSourceListener dsl) throws InvalidDnDOperationException {}

    /**
     * Start a drag, given the <code>DragGestureEvent</code> 
     * that initiated the drag and the initial <code>Cursor</code> 
     * to use, the <code>Transferable</code> subject data, 
     * and the <code>DragSourceListener</code>.
     * <P>
     * @see java.awt.Cursor
     * @see java.awt.datatransfer.Transferable 
     * 
     * @param trigger the <code>DragGestureEvent</code> 
     * that initiated this drag
     * 
     * @param dragCursor the initial <code>Cursor</code> for this drag
     * 
     * @param transferable the <code>Transferable</code> subject data for this drag
     * 
     * @param dsl the <code>DragSourceListener</code>
     */

    public void startDrag(DragGestureEvent trigger, Cursor dragCursor, Transferable transferable, DragSourceListener dsl) throws InvalidDnDOperationException {
        // Passes null image and offset; the six-argument startDrag does nothing, so no listener
        // events are produced.
        startDrag(trigger, dragCursor, null, null, transferable, dsl);
    }

    /**
     * create the <code>DragSourceContext</code> to use for a drag.
     * Called from <code>startDrag</code> to allow <code>DragSource</code> subclasses 
     * to define their own subclass of <code>DragSourceContext</code>
     * 
     * @param dscp the <code>DragSourceContextPeer</code> for this new operation
     * @param trigger the initiating <code>DragGestureEvent</code> for this new operation
     * @param dragCursor the initial <code>Cursor</code> for this new operation
     * @param dragImage the <code>Image</code> reperesting the subject data
     *                  for this new operation
     * @param imageOffset the <code>Point</code> to display the
     * <code>Image</code> for this new operation
     * @param t the subject data for this new operation
     * @param dsl the <code>DragSourcelistener</code> for this new operation
     */

    protected DragSourceContext createDragSourceContext(DragSourceContextPeer dscp, DragGestureEvent trigger, Cursor dragCursor, Image dragImage, Point imageOffset, Transferable t, DragSourceListener dsl) {
        // The hook for subclasses; this class itself never calls it.
        return new DragSourceContext(dscp, trigger, dragCursor, dragImage, imageOffset, t, dsl);
    }

    /**
     * Always null, so callers must handle a missing recognizer.
     */
    public DragGestureRecognizer createDragGestureRecognizer(Class abstractRecognizerClass, Component c, int actions, DragGestureListener dgl) {
        return null;
    }

    /**
     * Always null, like createDragGestureRecognizer.
     */
    public DragGestureRecognizer createDefaultDragGestureRecognizer(Component c, int actions, DragGestureListener dgl) {
        return null;
    }
}
