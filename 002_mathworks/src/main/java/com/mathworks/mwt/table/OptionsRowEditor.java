/*
 * Property editor for OptionsRow values that offers no text form and no top-level editing. It
 * hands out the held value for nested editing and accepts only OptionsRow instances back.
 */
package com.mathworks.mwt.table;

import com.mathworks.beans.editors.CompoundPropertyEditor;

import java.beans.PropertyEditorSupport;

/**
 * The <code>OptionsRowEditor</code> is a <code>PropertyEditor</code>
 * that edits the {@link com.mathworks.mwt.table.OptionsRow OptionsRow}.
 */
public class OptionsRowEditor extends PropertyEditorSupport implements CompoundPropertyEditor {

    /* (non-Javadoc)
     * @see java.beans.PropertyEditor#getAsText()
     */
    public String getAsText() {
        // Null follows the PropertyEditor rule that the value has no text representation.
        return null;
    }

    /* (non-Javadoc)
     * @see com.mathworks.beans.editors.CompoundPropertyEditor#isTopLevelEditable()
     */
    public boolean isTopLevelEditable() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.mathworks.beans.editors.CompoundPropertyEditor#getIntrospectableValue()
     */
    public Object getIntrospectableValue() {
        return getValue();
    }

    /* (non-Javadoc)
     * @see com.mathworks.beans.editors.CompoundPropertyEditor#setIntrospectableValue(java.lang.Object)
     */
    public void setIntrospectableValue(Object value) {
        // A null value fails every instanceof test and reaches the last branch, and a String
        // becomes the exception's message. Accepted values go through setValue, which notifies
        // registered listeners.
        if (value instanceof OptionsRow) {
            setValue(value);
        } else if (value instanceof String) {
            throw new IllegalArgumentException((String)value);
        } else {
            throw new IllegalArgumentException();
        }
    }
}
