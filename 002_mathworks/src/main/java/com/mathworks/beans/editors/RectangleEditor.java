/*
 * Property editor for java.awt.Rectangle values that shows them as text and hands them out wrapped
 * in IntrospectableRect for sub-property editing, unwrapping them again when they come back.
 */
package com.mathworks.beans.editors;

import java.awt.Image;
import java.awt.Rectangle;
import java.beans.PropertyEditorSupport;

/**
 * @undocumented
 */
public class RectangleEditor extends PropertyEditorSupport
                             implements CompoundPropertyEditor {
    static private Image sIcon = null;
    /**
     * Formats x, y, width and height in brackets, so Rectangle(1, 2, 3, 4) becomes "[ 1 2 3 4 ]";
     * a null value gives an empty string.
     */
    public String getAsText() {
        String rect = "";
        Object data = getValue();
        if (data != null) {
            Rectangle bounds = (Rectangle)data;
            rect = new StringBuffer("[ ").append(bounds.x).append(' ')
                                         .append(bounds.y).append(' ')
                                         .append(bounds.width).append(' ')
                                         .append(bounds.height).append(" ]").toString();
        }
        return rect;
    }

    /*
     * Not editable in place at the top level
     */
    public boolean isTopLevelEditable() { return false; };

    public Object getIntrospectableValue() {
        return new IntrospectableRect((Rectangle)getValue());
    }

    public void setIntrospectableValue(Object value) {
        if (value instanceof IntrospectableRect) {
            IntrospectableRect irect = (IntrospectableRect) value;
            setValue(irect.rectValue());
        }
        else {
            // Any other type is rejected, and a String argument becomes the exception message.
            if (value instanceof String) {
                throw new IllegalArgumentException((String)value);
            }
            throw new IllegalArgumentException();
        }
    }
}
