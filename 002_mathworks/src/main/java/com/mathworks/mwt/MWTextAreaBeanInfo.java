/*
 * Describes MWTextArea to JavaBeans builder tools with a display name, a 16x16 colour icon and a
 * fixed set of editable properties. The horizontal and vertical scroll-style properties offer the
 * choices "Always" (2) and "Never" (1) through one shared tag table.
 */
package com.mathworks.mwt;

import com.mathworks.beans.BeanUtils;
import com.mathworks.beans.EnumPair;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class MWTextAreaBeanInfo extends SimpleBeanInfo
{
  private static final Class kBeanClass = MWTextArea.class;

  private static final String kBeanDisplayName = "Text Area";
  private static final String kBeanIconPath = "resources/MWTextArea.gif";
  /**
   * Loaded once, when this class initializes; getIcon returns this same image on every call.
   */
  private static Image sBeanIcon = BeanUtils.loadIcon(kBeanClass, kBeanIconPath);

  // Property display name constants
  private static final EnumPair[] kScrollStyleTags = {
    new EnumPair("Always",  2),
    new EnumPair("Never",   1)
  };
  
  // Property handling
  public PropertyDescriptor[] getPropertyDescriptors()
  {
    try 
    {
      // Only these seven properties are exposed, and the scroll styles show as Always or Never
      // rather than raw numbers.
      return new PropertyDescriptor[] {
        BeanUtils.property(kBeanClass, "bounds"),
        BeanUtils.property(kBeanClass, "editable"),
        BeanUtils.property(kBeanClass, "font"),        
        BeanUtils.property(kBeanClass, "hScrollStyle", kScrollStyleTags),
        BeanUtils.property(kBeanClass, "name"),
        BeanUtils.property(kBeanClass, "text"),
        BeanUtils.property(kBeanClass, "vScrollStyle", kScrollStyleTags)
      };
    } 
    catch (IntrospectionException e) 
    {
      // If any property lookup fails, the whole list falls back to SimpleBeanInfo's default, which
      // returns null, so the Introspector uses plain reflection instead of a partial list.
      return super.getPropertyDescriptors();
    }
  }

  // Bean Descriptor handling
  public BeanDescriptor getBeanDescriptor() 
  {
    BeanDescriptor result = new BeanDescriptor(kBeanClass);
    result.setDisplayName(kBeanDisplayName);
    return result;
  }

  // Icon handling
  public Image getIcon(int iconType) 
  {
    Image icon = null;
    switch (iconType) 
    {
      // Only a 16x16 colour icon is offered; any other icon type returns null.
      case BeanInfo.ICON_COLOR_16x16:
        {
          icon = sBeanIcon;
          break;
        }
    }
    return icon;
  }
}
