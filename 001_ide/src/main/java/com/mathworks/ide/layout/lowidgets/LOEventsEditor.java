/*
 * Edits an LOEvents property as a compound value: its text form is empty and it cannot be edited
 * at top level, so tools reach the value through getIntrospectableValue and set it back through
 * setIntrospectableValue.
 */
package com.mathworks.ide.layout.lowidgets;

import com.mathworks.beans.editors.CompoundPropertyEditor;

import java.beans.PropertyEditorSupport;

public class LOEventsEditor extends PropertyEditorSupport implements CompoundPropertyEditor {
    /**
     * Returns an empty textual representation of the property for the mwt property editor.
     **/
    public String getAsText() {
        return ""; 
    }
    
    public boolean isTopLevelEditable() {
        return false; 
    }
    
    public Object getIntrospectableValue() {
        return getValue(); 
    }

    public void setIntrospectableValue(Object newValue) {
        // Only an LOEvents or null is stored; a String is rejected with the string as the
        // exception message, and any other type with no message.
        if (newValue instanceof LOEvents || newValue == null) {
            setValue(newValue);
        } else if (newValue instanceof String) {
            throw new IllegalArgumentException((String)newValue); 
        } else {
            throw new IllegalArgumentException(); 
        }
    }
}
