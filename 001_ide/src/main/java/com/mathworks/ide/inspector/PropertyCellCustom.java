/*
 * Draws a square button at the left of a property's value area and turns a press, drag and release
 * on it into opening the property's content editor. A press inside the button starts tracking and
 * draws it pressed. Drags redraw it only when the pointer crosses its edge. A release inside it
 * repaints the view and either hands off to a modeless editor or opens a PropertyDialog; that
 * dialog is kept so finishEdit can close it and customEditorClosed can drop it. Events outside a
 * tracking gesture go to PropertyCell.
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

class PropertyCellCustom extends PropertyCell {
    PropertyCellCustom(final PropertyViewList view,
                       final PropertyTarget target, final int row,
                       final int column, final NamedEditor editor) {
        super(view, target, row, column, editor);
    }

    /**
     * Button rectangle captured at press time; hit tests use it until the release, even if the
     * value area moves in between.
     */
    private Rectangle fTrackRect = null;
    /**
     * True from a press on the button until the next release; it decides whether drag and release
     * events are handled here or passed to the superclass.
     */
    private boolean fTracking = false;
    /**
     * Whether the pointer was inside the button at the last redraw, so drags repaint only when
     * this changes.
     */
    private boolean fMouseIn = false;
    /**
     * Dialog opened by invokeContentEditor for editors that are not modeless; null when none is
     * open.
     */
    private PropertyDialog fEditorDialog = null;

    boolean isTracking() {
        return fTracking;
    }

    /**
     * Closes and forgets any dialog this cell opened; does nothing when none is open.
     */
    void finishEdit() {
        if (fEditorDialog != null) {
            fEditorDialog.closeWindow();
            fEditorDialog = null;
        }
    }

    /* (non-Javadoc)
     * @see com.mathworks.ide.inspector.PropertyCell#clickValue(java.awt.Point, java.awt.Rectangle)
     */
    boolean clickValue(final Point point, final Rectangle valueRect) {
        // The button is a square of side valueRect.height - 1, set one pixel below the top: a
        // value area at (100, 20) sized 150 by 16 gives a button at (100, 21) sized 15 by 15.
        Rectangle buttonRect = new Rectangle(valueRect.x,
                                             valueRect.y + 1,
                                             valueRect.height - 1,
                                             valueRect.height - 1);
        Rectangle edit = new Rectangle(buttonRect.x + buttonRect.width,
                                       buttonRect.y,
                                       valueRect.width - buttonRect.width,
                                       buttonRect.height);
        boolean status = false;

        // A press on the button claims the event and returns true; any other press is handled by
        // PropertyCell.
        if (buttonRect.contains(point)) {
            fTrackRect = buttonRect;
            fTracking = true;
            fMouseIn = true;
            // Paints the pressed look at once through the view's own Graphics rather than waiting
            // for a repaint, then releases that Graphics.
            Graphics g = ((Component) getView()).getGraphics();
            drawIconButton(g, fMouseIn, fTrackRect);
            if (g != null) {
                g.dispose();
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
            // outside cancels. Either way tracking is cleared, so later events go to the
            // superclass again.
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

            // The button is redrawn only on crossing its edge, drawn pressed while inside and
            // raised while outside.
            if (in != fMouseIn) {
                fMouseIn = in;
                Graphics g = ((Component) getView()).getGraphics();
                drawIconButton(g,
                               fMouseIn,
                               fTrackRect);
                if (g != null) {
                    g.dispose();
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
        // The superclass paints the value first so the button is drawn on top of its left end.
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

        // A cell that is not editable gets no button at all, neither bevel nor icon.
        if (isEditable()) {
            icon = MWPropertyEditorUtils.getIcon(getEditor());

            if (icon != null) {
                tracker = new MediaTracker((Component) getView());
                tracker.addImage(icon, 1);

                // Blocks until the editor's icon has loaded so it is drawn complete; any exception
                // is ignored and drawing goes on with whatever has loaded.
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
     * PropertyDialog that is given this cell, and the dialog is kept in fEditorDialog.
     */
    void invokeContentEditor() {
        if (getEditor() instanceof ModelessPropertyEditor) {
            ((ModelessPropertyEditor) getEditor()).invokeModelessEdit();
        } else {
            fEditorDialog = new PropertyDialog(getName(), this);
        }
    }
}
