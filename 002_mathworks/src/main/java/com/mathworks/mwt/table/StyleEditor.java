/*
 * Property editor for Style values that offers no text form and accepts only Style instances when
 * a value is set through setIntrospectableValue.
 */
package com.mathworks.mwt.table;

import com.mathworks.beans.editors.CompoundPropertyEditor;

import java.beans.PropertyEditorSupport;

public class StyleEditor extends PropertyEditorSupport 
    implements CompoundPropertyEditor
{

    public String getAsText() {
        // Null tells bean tools that the value cannot be shown as text.
        return null;
    }

    public boolean isTopLevelEditable() {
        return false;
    }

    public Object getIntrospectableValue() {
        return getValue();
    }

    public void setIntrospectableValue(Object instance) {

        if (instance instanceof Style) {
            setValue(instance);
        } else if (instance instanceof String) {
            throw new IllegalArgumentException((String) instance);
        } else {
            throw new IllegalArgumentException();
        }
    }
}
