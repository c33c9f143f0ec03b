/*
 * Property editor that treats SelectionOptions as a compound value: it has no text form, cannot be
 * edited at the top level, and exposes its value so its sub-properties can be introspected.
 */
package com.mathworks.mwt.table;

import com.mathworks.beans.editors.CompoundPropertyEditor;

import java.beans.PropertyEditorSupport;

/**
 * Enables the presentation of a {@link SelectionOptions} compound-property
 * component in a PropertySheet hierarchy.
 *
 */
public class SelectionOptionsEditor extends PropertyEditorSupport implements CompoundPropertyEditor {

  //-------------------------------------------------------------------------
  // Methods
  //-------------------------------------------------------------------------

  public String getAsText() {
      return null;
  }

  public boolean isTopLevelEditable() {
      return false;
  }

  public Object getIntrospectableValue() {
      return getValue();
  }

  public void setIntrospectableValue(Object value) {
    // Only SelectionOptions is accepted; any other value throws, with a String value used as the
    // exception message.
    if (value instanceof SelectionOptions)
      setValue(value);
    else if (value instanceof String)
      throw new IllegalArgumentException((String)value);
    else
      throw new IllegalArgumentException();
  }
}
