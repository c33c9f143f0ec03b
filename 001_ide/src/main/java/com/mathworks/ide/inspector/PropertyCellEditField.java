/*
 * Edits a property's value as text in a field placed over the row's value area. A click on the
 * name or the value selects the row and calls startEdit. The first call creates the field once,
 * adds it to the view and sizes it from the list's item rectangle. Later calls reuse that field,
 * load the editor's current text into it and give it focus. Editing counts as in progress while
 * the field is visible. finishEdit hides the field, updateBounds moves it after layout changes,
 * and both do nothing when no edit is in progress.
 */
package com.mathworks.ide.inspector;

import com.mathworks.beans.editors.MWPropertyEditorUtils;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.text.MWTextComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

class PropertyCellEditField extends PropertyCell {
    PropertyCellEditField(final PropertyViewList list,
                          final PropertyTarget target, final int row,
                          final int column, final NamedEditor editor) {
        super(list, target, row, column, editor);
    }

    /**
     * Text field created on the first startEdit and reused afterwards; it stays a child of the
     * view when hidden.
     */
    private PropertyText fEditField = null;

    boolean isEditInProgress() {
        boolean status = false;

        // True only when the field exists and is showing, so a hidden field left over from an
        // earlier edit does not count.
        if ((fEditField != null) && (((Component) fEditField).isVisible())) {
            status = true;
        }

        return status;
    }

    void updateBounds() {
        if ((fEditField != null) && (((Component) fEditField).isVisible())) {
            // The field is placed to the right of a square the width of the row's height: a value
            // area at (100, 20) sized 150 by 16 gives a field at (116, 21) sized 134 by 15.
            Rectangle valueRect = ((MWTList) getView()).getItemRect(getItemId(), 1);
            Rectangle buttonRect = new Rectangle(valueRect.x,
                                                 valueRect.y + 1,
                                                 valueRect.height - 1,
                                                 valueRect.height - 1);
            Rectangle edit = new Rectangle(buttonRect.x + buttonRect.width,
                                           buttonRect.y,
                                           valueRect.width - buttonRect.width,
                                           buttonRect.height);
            ((Component) fEditField).setBounds(edit.x + 1, edit.y, edit.width - 1,
                                 edit.height);
        }
    }

    void startEdit(final Rectangle valueRect) {
        // Editors that are not top-level editable never get a text field, so a click does nothing
        // visible.
        if (MWPropertyEditorUtils.isTopLevelEditable(getEditor())) {
            if (fEditField == null) {
                fEditField = new PropertyText(this, getEditor());
                ((Container) getView()).add(fEditField);
                ((MWTextField) fEditField).setFont(((MWContainer) getView()).getFont());
            }

            // A null value starts the field empty; otherwise it starts with the editor's text.
            if (getEditor().getValue() != null) {
                fEditField.setInitialText(getEditor().getAsText());
            } else {
                fEditField.setInitialText("");
            }

            ((Component) fEditField).setBounds(valueRect.x + 1, valueRect.y,
                                 valueRect.width - 1, valueRect.height);
            ((Container) fEditField).validate();
            ((MWTextComponent) fEditField).getView().setHScrollAmount(0);
            ((MWTextComponent) fEditField).selectAll();
            ((Component) fEditField).setVisible(true);
            ((MWTextField) fEditField).requestFocus();
        }
    }

    void finishEdit() {
        if (isEditInProgress()) {
            ((Component) fEditField).setVisible(false);
            ((Component) getView()).requestFocus();
        }
    }

    void drawValue(final Graphics g, final Rectangle valueRect) {
        super.drawValue(g, valueRect);

        if (MWPropertyEditorUtils.isTopLevelEditable(getEditor())) {
            Rectangle buttonRect = new Rectangle(valueRect.x,
                                                 valueRect.y + 1,
                                                 valueRect.height - 1,
                                                 valueRect.height - 1);
            Rectangle edit = new Rectangle(buttonRect.x + buttonRect.width,
                                           buttonRect.y,
                                           valueRect.width - buttonRect.width,
                                           buttonRect.height);

            if (isEditable()) {
                g.setColor(Color.black);
            } else {
                g.setColor(Decorations.getColor(9));
            }
        }
    }

    /**
     * Column 1 of the row gives the value area, which is shifted right and narrowed by height - 1
     * and made one pixel shorter: (100, 20) sized 150 by 16 becomes (115, 20) sized 135 by 15. The
     * other startEdit then places the field at (116, 20) sized 134 by 15.
     */
    void startEdit() {
        Rectangle valueRect = ((MWTList) getView()).getItemRect(getItemId(), 1);
        int inset = valueRect.height - 1;

        valueRect.x += inset;
        valueRect.width -= inset;
        --valueRect.height;
        startEdit(valueRect);
    }

    /**
     * Clicking the name starts an edit exactly as clicking the value does, and always reports the
     * click as handled.
     */
    boolean clickName(final Point point, final Rectangle nameRect) {
        ((MWTList) getView()).selectItem(getItemId());
        startEdit();

        return true;
    }

    /* (non-Javadoc)
     * @see com.mathworks.ide.inspector.PropertyCell#clickValue(java.awt.Point, java.awt.Rectangle)
     */
    boolean clickValue(final Point point, final Rectangle valueRect) {
        ((MWTList) getView()).selectItem(getItemId());
        startEdit();

        return true;
    }
}
