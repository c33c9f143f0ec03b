package com.mathworks.mwt.table;

import com.mathworks.beans.editors.CompoundPropertyEditor;

import java.beans.PropertyEditorSupport;

/**
 * The <code>ScrollbarOptionsEditor</code> is a <code>PropertyEditor</code>
 * that edits the scrollbar options of the {@link com.mathworks.mwt.table.Table Table}
 * object.
 */
public class ScrollbarOptionsEditor extends PropertyEditorSupport implements CompoundPropertyEditor {

    /* (non-Javadoc)
     * @see java.beans.PropertyEditor#getAsText()
     */
    public String getAsText() {
        // Null signals that the value has no text form; it is edited through its nested
        // properties.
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
        // Only a ScrollbarOptions instance is stored. A String is rethrown as the exception
        // message, and null or any other type throws with no message.
        if (value instanceof ScrollbarOptions) {
            setValue(value);
        } else if (value instanceof String) {
            throw new IllegalArgumentException((String)value);
        } else {
            throw new IllegalArgumentException();
        }
    }
}
