/*
 * Describes EditablePoint to bean introspection through two properties, x and y, bound to its
 * coordinate getters and setters, with no icon.
 */
package com.mathworks.beans.editors;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * A BeanBox BeanInfo object for EditablePoint.
 */
public class EditablePointBeanInfo extends SimpleBeanInfo
{

   /**
    * Empty constructor
    */
   public EditablePointBeanInfo()
   {
   }

   /*
    * (non-Javadoc)
    * 
    * @see java.beans.BeanInfo#getIcon(int)
    */
   public java.awt.Image getIcon(int iconType)
   {
      // Returns null for every iconType, so no icon is offered.
      java.awt.Image i;
      i = null;
      return i;
   }

   /*
    * (non-Javadoc)
    * 
    * @see java.beans.BeanInfo#getBeanDescriptor()
    */
   public BeanDescriptor getBeanDescriptor()
   {
      return new BeanDescriptor(EditablePoint.class);
   }

   /*
    * (non-Javadoc)
    * 
    * @see java.beans.BeanInfo#getPropertyDescriptors()
    */
   public PropertyDescriptor[] getPropertyDescriptors()
   {
      try
      {
         // The method names must match EditablePoint's public methods exactly, or the constructor
         // throws IntrospectionException.
         PropertyDescriptor x = new PropertyDescriptor("x", EditablePoint.class,
               "getXCoordinate", "setXCoordinate");
         PropertyDescriptor y = new PropertyDescriptor("y", EditablePoint.class,
               "getYCoordinate", "setYCoordinate");
         PropertyDescriptor[] result = {x, y};
         x.setShortDescription("X Coordinate");
         y.setShortDescription("Y Coordinate");
         return result;
      } catch (IntrospectionException e)
      {
         e.printStackTrace();
         // SimpleBeanInfo returns null here, which tells the introspector to fall back to its own
         // reflective analysis.
         return super.getPropertyDescriptors();
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see java.beans.BeanInfo#getDefaultPropertyIndex()
    */
   public int getDefaultPropertyIndex()
   {
      // Index 0 is x because the array at 1024 lists x before y; reordering it changes the
      // default.
      return 0;
   }

}
