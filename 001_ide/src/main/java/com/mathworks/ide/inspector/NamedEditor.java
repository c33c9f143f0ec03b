/*
 * Holds one property's name, its PropertyEditor and whether it is editable, plus a mixed flag that
 * PropertyCell.drawValue checks to show "Mixed" instead of the value.
 */
package com.mathworks.ide.inspector;

import java.beans.PropertyEditor;

class NamedEditor {
  private String         fName;
  private PropertyEditor fEditor;
  private boolean        fEditable;
  private boolean        fMixed;

  NamedEditor (String name, PropertyEditor editor, boolean editable) {
    this.fName = name;
    this.fEditor = editor;
    this.fEditable = editable;
  }

  String getName () { return fName; }

  PropertyEditor getEditor () { return fEditor; }

  boolean isEditable () { return fEditable; }

  void setMixed (boolean mixed) { this.fMixed = mixed; }

  boolean isMixed () { return fMixed; }
}
