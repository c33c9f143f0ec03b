/*
 * Describes SelectionOptions to bean tools: a display name, plus mode and selectBy as properties
 * each edited by an enum editor that maps names to the integer constants. If a descriptor cannot
 * be built, it falls back to the inherited SimpleBeanInfo result, which is null and lets the
 * Introspector use reflection.
 */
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

  private final static Class kBeanClass = SelectionOptions.class;

  private final static String kBeanDisplayName = "table selection options";
  /**
   * Values line up with SELECT_NONE through SELECT_COMPLEX.
   */
  private final static EnumPair[] kModeTags = new EnumPair[] { new EnumPair("None", 0), new EnumPair("Single", 1), new EnumPair("Contiguous", 2), new EnumPair("Complex", 3) };
  /**
   * Values line up with SELECT_BY_CELL, SELECT_BY_ROW and SELECT_BY_COLUMN.
   */
  private final static EnumPair[] kSelectByTags = new EnumPair[] { new EnumPair("Cell", 0), new EnumPair("Row", 1), new EnumPair("Column", 2) };

  //-------------------------------------------------------------------------
  // Methods
  //-------------------------------------------------------------------------

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      return new PropertyDescriptor[] { property("mode", kModeTags), property("selectBy", kSelectByTags) };
    } catch (IntrospectionException e) {
      return super.getPropertyDescriptors(); // fall back to inherited props
    }
  }

  private static PropertyDescriptor property(String pname) throws IntrospectionException {
    return new PropertyDescriptor(pname, kBeanClass);
  }

  private static PropertyDescriptor property(String pname, EnumPair[] ptags) throws IntrospectionException {
    // The constructor finds getter and setter by naming convention, e.g. getMode/setMode, and
    // throws IntrospectionException if they are missing.
    PropertyDescriptor rslt = new PropertyDescriptor(pname, kBeanClass);
    // "EnumTags" carries the name/value pairs the editor shows.
    rslt.setPropertyEditorClass(com.mathworks.beans.editors.EnumEditor.class);
    rslt.setValue("EnumTags", ptags);
    return rslt;
  }

  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor result = new BeanDescriptor(kBeanClass);
    result.setDisplayName(kBeanDisplayName);
    return result;
  }
}
