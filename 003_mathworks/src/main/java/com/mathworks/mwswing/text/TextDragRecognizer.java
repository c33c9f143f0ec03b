package com.mathworks.mwswing.text;

import com.mathworks.mwswing.dnd.DragGestureListener;
import com.mathworks.mwswing.dnd.DragSource;
import com.mathworks.mwswing.dnd.MouseDragGestureRecognizer;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.text.JTextComponent;

/**
 *
 * Provides a way to begin a drag gesture from a JTextComponent.
 */
public class TextDragRecognizer extends MouseDragGestureRecognizer {
    protected MouseEvent fSuppressedMousePress;
    protected Cursor fNonSelectedCursor;
    /**
     * Mask to restrict to button events only
     */
    protected static final int fButtonMask = InputEvent.BUTTON1_MASK;
    /**
     * Mask to restrict to key events only
     */
    protected static final int fKeyMask = InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK;
    /**
     * A drag starts once the pointer moves more than 5 pixels on either axis from the press.
     */
    protected static final int fMotionThreshold = getMotionThreshold();

    /**
     * Gets the default pixel threshold for enabling drag-gestures
     */
    private static int getMotionThreshold() {
        int threshold = 5;
        return threshold;
    }

    public TextDragRecognizer(DragSource ds, JTextComponent c, int actions, DragGestureListener dgl) {
        super(ds, c, actions, dgl);
    }

    protected int mapDragOperationFromModifiers(MouseEvent e) {        
        int mods = e.getModifiers();

        // Only a left-button gesture can drag.
        if ((mods & fButtonMask) == 0) {
            return DnDConstants.ACTION_NONE;
        }
        // Get the mods
        mods &= fKeyMask;
        if (mods == 0) {
            return DnDConstants.ACTION_MOVE;
        }
        if (mods == (InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK)) {
            return DnDConstants.ACTION_LINK;
        }
        if (mods == InputEvent.CTRL_MASK) {
            return DnDConstants.ACTION_COPY;
        }
        // Shift alone is treated like Ctrl and gives a copy.
        return DnDConstants.ACTION_COPY;
    }

    protected boolean selectionContains(JTextComponent aText, Point location) {
            int start = aText.getSelectionStart();
            int end = aText.getSelectionEnd();
            if (start == end) {
                return false;
            }
            int pos = aText.viewToModel(location);
            // Both ends are inclusive, so a point just past the last selected character still
            // counts as inside.
            if (start <= pos && pos <= end) {
                return true;
            } else {
                return false;
            }
    }

    /**
     * Clicks are ignored; a press-release pair is handled in mouseReleased.
     */
    public void mouseClicked(MouseEvent e) {
        return;
    }

    public void mousePressed(MouseEvent e) {
        // The replayed press is this same object, so it passes through without being captured
        // again.
        if (e == fSuppressedMousePress) {
            return;
        }
        fSuppressedMousePress = null;
        // A left press inside a selection is held back and consumed, so the selection is not
        // changed before a drag is decided.
        if (mapDragOperationFromModifiers(e) != DnDConstants.ACTION_NONE && selectionContains((JTextComponent) e.getSource(), e.getPoint())) {
            // once we've triggered a gesture recognition, we need to clear the event queue
            // so that if the user _isn't_ performing a gesture we don't trigger another.
            events.clear();

            // register this mousedown as an event and wait for either a drag or a release
            this.appendEvent(e);
            // suppress mousepress event
            fSuppressedMousePress = new MouseEvent((Component) e.getSource(), e.getID(), e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger());
            e.consume();
        }
    }

    public void mouseReleased(MouseEvent e) {
        // if the user let go, then clear the list of
        // events so that we don't later interpret this
        // event as a gesture
        events.clear();

        // dispatch delayed mouse press event
        if (fSuppressedMousePress != null) {
            ((Component) e.getSource()).dispatchEvent(fSuppressedMousePress);
            fSuppressedMousePress = null;
        }
    }

    public void mouseEntered(MouseEvent e) {
        // if the mouse moves back over the component then
        // clear the list of events so that this is not
        // interpreted as a drag gesture
        events.clear();
    }

    public void mouseExited(MouseEvent e) {
        // mouse dragged off the component so
        // we are initiating a drag gesture
        // (if the gesture matches this listeners
        // DragSource)
        if (!events.isEmpty()) {
            int action = mapDragOperationFromModifiers(e);
            if (action != DnDConstants.ACTION_NONE) {
                this.appendEvent(e);
                // Leaving the component with a pending press starts the drag immediately, without
                // checking the motion threshold.
                this.fireDragGestureRecognized(action, ((MouseEvent) getTriggerEvent()).getPoint());
            } else {
                events.clear();
            }
        }
    }

    public void mouseDragged(MouseEvent e) {
        if (!events.isEmpty()) {
            int action = mapDragOperationFromModifiers(e);
            if (action == DnDConstants.ACTION_NONE) {
                return;
            }
            // Distance is measured from the first recorded event. For example, a 6-pixel move
            // starts a drag, while 5 pixels only records the event.
            Point orig = ((MouseEvent) events.get(0)).getPoint();
            Point drag = e.getPoint();
            int dx = Math.abs(orig.x - drag.x);
            int dy = Math.abs(orig.y - drag.y);

            if (dx > fMotionThreshold || dy > fMotionThreshold) {
                this.fireDragGestureRecognized(action, ((MouseEvent) getTriggerEvent()).getPoint());
            } else {
                this.appendEvent(e);
            }
            // Drags are consumed while a gesture is pending.
            e.consume();
        }
    }

    public void mouseMoved(MouseEvent e) {
        JTextComponent jc = (JTextComponent) e.getSource();
        Cursor cursor = jc.getCursor();

        // Check for locked cursor
        if (cursor == Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)) {
            return;
        }

        if (selectionContains(jc, e.getPoint())) {
            if (cursor != Cursor.getDefaultCursor()) {
                // The prior cursor is remembered so it can be restored when the pointer leaves the
                // selection.
                fNonSelectedCursor = cursor;
                jc.setCursor(Cursor.getDefaultCursor());
            }
        } else {
            if (cursor != fNonSelectedCursor) {
                if (fNonSelectedCursor != null) {
                    jc.setCursor(fNonSelectedCursor);
                } else if (cursor != Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR)) {
                    jc.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                }
            }
        }
    }
}
