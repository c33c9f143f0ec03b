package com.mathworks.mwt.table;

import com.mathworks.beans.editors.CompoundPropertyEditor;

import java.beans.PropertyEditorSupport;

//  ========================================================================  //
/**
 *  A custom editor for the OptionsColumn.  It provides the needed support to
 *  enable a bean to provide direct access to the bean's properties from the
 *  editor.
 */
public class OptionsColumnEditor extends PropertyEditorSupport implements CompoundPropertyEditor {
//  ========================================================================  //

    public String getAsText() {
        // null signals that this value has no text form.
        return null;
    }

    public boolean isTopLevelEditable() {
        return false;
    }

    public Object getIntrospectableValue() {
        return getValue();
    }

    public void setIntrospectableValue( Object value ) {
        // Only OptionsColumn values are accepted. A String's contents become the exception
        // message.
        if (value instanceof OptionsColumn) {
            setValue( value );
        } else if (value instanceof String) {
            throw new IllegalArgumentException( (String) value );
        } else {
            throw new IllegalArgumentException();
        }
    }
}
