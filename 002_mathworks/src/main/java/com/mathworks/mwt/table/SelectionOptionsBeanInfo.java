package com.mathworks.mwt.table;

import com.mathworks.beans.EnumPair;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/** SelectionOptionsBeanInfo
  */
public class SelectionOptionsBeanInfo extends SimpleBeanInfo {

  //-------------------------------------------------------------------------
  // Class Member Variables
  //-------------------------------------------------------------------------

  private final static Class kBeanClass = (SelectionOptionsBeanInfo.selectionOptionsClass != null) ? SelectionOptionsBeanInfo.selectionOptionsClass : (SelectionOptionsBeanInfo.selectionOptionsClass = loadClass("com.mathworks.mwt.table.SelectionOptions"));

  /**
   * Editor tag values must match the SELECT_* constants in SelectionOptions, since the editor
   * writes these integers back.
   */
  private final static String kBeanDisplayName = "table selection options";
  private final static EnumPair[] kModeTags = new EnumPair[] { new EnumPair("None", 0), new EnumPair("Single", 1), new EnumPair("Contiguous", 2), new EnumPair("Complex", 3) };
  private final static EnumPair[] kSelectByTags = new EnumPair[] { new EnumPair("Cell", 0), new EnumPair("Row", 1), new EnumPair("Column", 2) };

  /**
   * Resolved on first use and cached. A missing class surfaces as NoClassDefFoundError from
   * loadClass.
   */
  static Class selectionOptionsClass;

  static Class enumEditorClass;

  //-------------------------------------------------------------------------
  // Methods
  //-------------------------------------------------------------------------

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // Only mode and selectBy are exposed. On introspection failure, the inherited descriptors
      // are used instead.
      return new PropertyDescriptor[] { property("mode", kModeTags), property("selectBy", kSelectByTags) };
    } catch (IntrospectionException e) {
      return super.getPropertyDescriptors(); // fall back to inherited props
    }
  }

  private static PropertyDescriptor property(String pname) throws IntrospectionException {
    return new PropertyDescriptor(pname, kBeanClass);
  }

  private static PropertyDescriptor property(String pname, EnumPair[] ptags) throws IntrospectionException {
    PropertyDescriptor rslt = new PropertyDescriptor(pname, kBeanClass);
    // The editor class is looked up by name once and cached. "EnumTags" carries the name/value
    // pairs it shows.
    rslt.setPropertyEditorClass((enumEditorClass != null) ? enumEditorClass : (enumEditorClass = loadClass("com.mathworks.beans.editors.EnumEditor")));
    rslt.setValue("EnumTags", ptags);
    return rslt;
  }

  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor result = new BeanDescriptor(kBeanClass);
    result.setDisplayName(kBeanDisplayName);
    return result;
  }

  //-------------------------------------------------------------------------
  // Private/Protected/Local Methods
  //-------------------------------------------------------------------------

  static Class loadClass(String pname) {
    try {
      return Class.forName(pname);
    } catch (ClassNotFoundException e) {
      // Rethrown as an Error so static initialisers need not declare a checked exception.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
