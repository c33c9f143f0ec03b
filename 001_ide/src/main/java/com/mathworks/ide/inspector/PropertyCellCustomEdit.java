/*
 * Combines an in-place text field with a square button at the left of the value area that opens
 * the property's content editor. A press inside the button starts tracking and draws it pressed,
 * drags redraw it when the pointer crosses its edge, and a release inside it repaints the view and
 * opens either a modeless editor or a PropertyDialog. Presses elsewhere go to
 * PropertyCellEditField, which selects the row and starts text editing. finishEdit ends both kinds
 * of editing.
 */
package com.mathworks.ide.inspector;

import com.mathworks.beans.editors.MWPropertyEditorUtils;
import com.mathworks.beans.editors.ModelessPropertyEditor;
import com.mathworks.mwt.decorations.Decorations;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;

class PropertyCellCustomEdit extends PropertyCellEditField {
    PropertyCellCustomEdit(final PropertyViewList view, final PropertyTarget target,
                        final int row, final int column, final NamedEditor editor) {
        super(view, target, row, column, editor);
    }

    /**
     * Button rectangle captured at press time and used for hit tests until the release.
     */
    private Rectangle fTrackRect = null;
    /**
     * True from a press on the button until the next release; while true, drag and release events
     * are handled here instead of by the text-field superclass.
     */
    private boolean fTracking = false;
    /**
     * Whether the pointer was inside the button at the last redraw, so drags repaint only on a
     * change.
     */
    private boolean fMouseIn = false;
    /**
     * Dialog opened for editors that are not modeless; null when none is open, and cleared again
     * by customEditorClosed.
     */
    private PropertyDialog fEditorDialog = null;

    boolean isTracking() {
        return fTracking;
    }

    void finishEdit() {
        // The superclass hides the text field and returns focus to the view first; only then is
        // any open dialog closed.
        super.finishEdit();
        
        if (fEditorDialog != null) {
            fEditorDialog.closeWindow();
            fEditorDialog = null;
        }
    }

    /* (non-Javadoc)
     * @see com.mathworks.ide.inspector.PropertyCell#clickValue(java.awt.Point, java.awt.Rectangle)
     */
    boolean clickValue(final Point point, final Rectangle valueRect) {
        // Square button of side valueRect.height - 1, one pixel below the top: a value area at
        // (100, 20) sized 150 by 16 gives a button at (100, 21) sized 15 by 15.
        Rectangle buttonRect = new Rectangle(valueRect.x,
                                             valueRect.y + 1,
                                             valueRect.height - 1,
                                             valueRect.height - 1);
        Rectangle edit = new Rectangle(buttonRect.x + buttonRect.width,
                                       buttonRect.y,
                                       valueRect.width - buttonRect.width,
                                       buttonRect.height);
        boolean status = false;

        // A press on the button starts tracking and returns true; any other press goes to the
        // superclass, which starts text editing.
        if (buttonRect.contains(point)) {
            fTrackRect = buttonRect;
            fTracking = true;
            fMouseIn = true;
            Graphics g = ((Component) getView()).getGraphics();
            // The finally block releases the Graphics even if drawing throws.
            try {
                drawIconButton(g, fMouseIn, fTrackRect);
            } finally {
                if (g != null) {
                    g.dispose();
                }
            }
            status = true;
        } else {
            status = super.clickValue(point, valueRect);
        }

        return status;
    }

    /* (non-Javadoc)
     * @see com.mathworks.ide.inspector.PropertyCell#mouseReleased(java.awt.Point)
     */
    boolean mouseReleased(final Point point) {
        boolean status = false;

        if (fTracking) {
            // A release inside the button repaints the view and opens the editor; a release
            // outside cancels. Tracking state is cleared in both cases.
            if (fTrackRect.contains(point)) {
                ((Component) getView()).repaint(5);
                invokeContentEditor();
            }
            fTracking = false;
            fTrackRect = null;
            fMouseIn = false;
            status = true;
        } else {
            status = super.mouseReleased(point);
        }

        return status;
    }

    /* (non-Javadoc)
     * @see com.mathworks.ide.inspector.PropertyCell#mouseDragged(java.awt.Point)
     */
    boolean mouseDragged(final Point point) {
        boolean status = false;

        if (fTracking) {
            boolean in = fTrackRect.contains(point);

            // Redraws only when the pointer crosses the button's edge, drawn pressed while inside
            // and raised while outside.
            if (in != fMouseIn) {
                fMouseIn = in;
                Graphics g = ((Component) getView()).getGraphics();
                try {
                    drawIconButton(g,
                                   fMouseIn,
                                   fTrackRect);
                } finally {
                    if (g != null) {
                        g.dispose();
                    }
                }
            }
        } else {
            status = super.mouseDragged(point);
        }

        return status;
    }

    /* (non-Javadoc)
     * @see com.mathworks.ide.inspector.PropertyCell#drawValue(java.awt.Graphics,
     *                                                        java.awt.Rectangle)
     */
    void drawValue(final Graphics g, final Rectangle valueRect) {
        Rectangle buttonRect = new Rectangle(valueRect.x,
                                             valueRect.y + 1,
                                             valueRect.height - 1,
                                             valueRect.height - 1);
        Rectangle edit = new Rectangle(buttonRect.x + buttonRect.width,
                                       buttonRect.y,
                                       valueRect.width - buttonRect.width,
                                       buttonRect.height);
        // The superclass paints the value first so the button appears on top of its left end.
        super.drawValue(g, valueRect);
        drawIconButton(g, false, buttonRect);
    }

    void customEditorClosed() {
        fEditorDialog = null;
    }

    protected void drawIconButton(final Graphics g, final boolean state,
                                  final Rectangle buttonRect) {
        MediaTracker tracker = null;
        Image icon = null;

        // A cell that is not editable shows no button, neither bevel nor icon.
        if (isEditable()) {
            icon = MWPropertyEditorUtils.getIcon(getEditor());

            if (icon != null) {
                tracker = new MediaTracker((Component) getView());
                tracker.addImage(icon, 1);

                // Blocks until the icon has loaded so it draws complete; any exception is ignored
                // and drawing continues.
                try {
                    tracker.waitForID(1);
                } catch (Exception e) {
                }
            }

            Decorations.drawButtonBevel(g, buttonRect, state, false, true);

            if (icon != null) {
                Decorations.drawButtonImage(g, icon, buttonRect.x + 1,
                                            buttonRect.y + 1,
                                            state, true);
            }
        }
    }

    /**
     * A modeless editor opens its own editing window; any other editor is shown in a
     * PropertyDialog that is given this cell and kept in fEditorDialog.
     */
    void invokeContentEditor() {
        if (getEditor() instanceof ModelessPropertyEditor) {
            ((ModelessPropertyEditor) getEditor()).invokeModelessEdit();
        } else {
            fEditorDialog = new PropertyDialog(getName(), this);
        }
    }
}
