/*
 * Supplies JavaBeans introspection metadata for MWScrollbar: a bean descriptor carrying the
 * display name, a fixed list of property descriptors with optional short descriptions, and a 16x16
 * color icon. Both static helpers build descriptors against the same bean class, so every listed
 * property needs matching accessors there.
 */
package com.mathworks.mwt;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class MWScrollbarBeanInfo extends SimpleBeanInfo
{
  private final static Class kBeanClass = MWScrollbar.class;
  private final static String kBeanDisplayName = "scrollbar";
  private final static String kBeanIconPath = "resources/MWScrollbar.gif";

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      return new PropertyDescriptor[] {
        property("blockIncrement", "page up/down increment"),
        property("bounds"),
        property("maximum", "maximum value"),
        property("minimum", "minimum value"),
        property("name"),
        property("unitIncrement", "step up/down increment"),
        property("value"),
        property("visibleAmount", "relative thumb size"),
      };
    }
    catch (IntrospectionException e) {
      // One unresolvable property discards the whole list; SimpleBeanInfo then yields null, so the
      // Introspector falls back to reflection.
      return super.getPropertyDescriptors();
    }
  }

  private static PropertyDescriptor property(String propertyName) throws IntrospectionException {
    return new PropertyDescriptor(propertyName, kBeanClass);
  }

  private static PropertyDescriptor property(String propertyName, String description)
      throws IntrospectionException {
    PropertyDescriptor property = new PropertyDescriptor(propertyName, kBeanClass);
    property.setShortDescription(description);
    return property;
  }

  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor desc = new BeanDescriptor(kBeanClass);
    desc.setDisplayName(kBeanDisplayName);
    return desc;
  }

  public Image getIcon(int iconKind) {
    switch (iconKind) {
    // Only the 16x16 color kind is served; loadImage resolves the path relative to this class, and
    // other kinds return null.
    case BeanInfo.ICON_COLOR_16x16: return loadImage(kBeanIconPath); 
    }
    return null;
  }
}
