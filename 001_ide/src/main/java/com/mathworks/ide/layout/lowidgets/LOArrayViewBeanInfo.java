/*
 * Describes LOArrayView to JavaBeans introspection with a display name, a 16x16 color icon, an
 * "events" property, and action and item event sets. getAdditionalBeanInfo adds the superclass's
 * introspected info to these.
 */
package com.mathworks.ide.layout.lowidgets;

import com.mathworks.beans.BeanUtils;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class LOArrayViewBeanInfo extends java.beans.SimpleBeanInfo {

  private static final Class kBeanClass = LOArrayView.class;
  
  private static final String kBeanDisplayName = "Array View";
  private static final String kBeanIconPath = "/com/mathworks/ide/arrayeditor/resources/ArrayView.gif";    

  /**
   * Loaded once when the class initializes, and the same image is then returned by every getIcon
   * call that asks for the color 16x16 kind.
   */
  private static java.awt.Image sBeanIcon = BeanUtils.loadIcon(kBeanClass, kBeanIconPath);
    
  public BeanInfo []getAdditionalBeanInfo() {
    try {
      BeanInfo [] bi = new BeanInfo[1];
      // Only the direct superclass is introspected. If that throws IntrospectionException, null is
      // returned, which the Introspector reads as no additional info.
      bi[0] = java.beans.Introspector.getBeanInfo(kBeanClass.getSuperclass());
      return bi;
    }
    catch (IntrospectionException ex) {
      return null;
    }
  }

  public PropertyDescriptor[] getPropertyDescriptors() {    
    try {
      return new PropertyDescriptor[] {
        BeanUtils.property(kBeanClass, "events")
      };
    }
    catch (IntrospectionException ex) {
      ex.printStackTrace();
      // Falling back to SimpleBeanInfo's null result makes the Introspector discover properties by
      // reflection instead.
      return super.getPropertyDescriptors();        
    }
  }
    
  public EventSetDescriptor[] getEventSetDescriptors() {
    try {      
      return new EventSetDescriptor[] { 
        BeanUtils.actionEvt(kBeanClass),
        BeanUtils.itemEvt(kBeanClass)
      };      
    }
    catch (java.beans.IntrospectionException ex) {
      return super.getEventSetDescriptors(); 
    }        
  }

  private static PropertyDescriptor property(String prop) throws IntrospectionException {
    return new PropertyDescriptor(prop, kBeanClass);
  }
    
  public BeanDescriptor getBeanDescriptor() {  
    BeanDescriptor d = new BeanDescriptor(kBeanClass);  
    d.setDisplayName(kBeanDisplayName);
    return d;
  }

  public java.awt.Image getIcon(int iconKind) {
    java.awt.Image icon = null;
    switch (iconKind) {
        
      // Only the 16x16 color kind has an image; every other kind, such as 32x32 or mono, yields
      // null.
      case BeanInfo.ICON_COLOR_16x16 : 
        icon = sBeanIcon; break;
        
      default : break;
        
    }
    return icon;
  }

}
