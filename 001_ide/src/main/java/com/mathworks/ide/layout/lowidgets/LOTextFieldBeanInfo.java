/*
 * Bean metadata for LOTextField, read by tools through the java.beans introspection API. It
 * exposes seven properties and the action and text event sets. It also gives a display name and
 * one 16x16 color icon. Descriptor arrays are rebuilt by BeanUtils helpers on every call. Any
 * IntrospectionException falls back to the SimpleBeanInfo default of null, which leaves the
 * Introspector to use reflection instead.
 */
package com.mathworks.ide.layout.lowidgets;

import com.mathworks.beans.BeanUtils;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class LOTextFieldBeanInfo extends SimpleBeanInfo
{
    private static final Class kBeanClass = LOTextField.class;
    private static final String kBeanDisplayName = "Text Field";
    private static final String kBeanIconPath = "resources/textfieldicon.gif";
    /**
     * Loaded once when the class initializes and shared by every call to getIcon.
     */
    private static Image sBeanIcon = BeanUtils.loadIcon(kBeanClass, kBeanIconPath);

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            return new PropertyDescriptor[] {
                BeanUtils.property(kBeanClass, "bounds"),
                BeanUtils.property(kBeanClass, "editable"),
                BeanUtils.property(kBeanClass, "enabled"),
                BeanUtils.property(kBeanClass, "events"),
                BeanUtils.property(kBeanClass, "font"),
                BeanUtils.property(kBeanClass, "name"),
                BeanUtils.property(kBeanClass, "text"),
            };
        }
        catch (IntrospectionException e) { return super.getPropertyDescriptors(); }
    }

    public EventSetDescriptor[] getEventSetDescriptors()
    {
        try
        {
            return new EventSetDescriptor[] {
                BeanUtils.actionEvt(kBeanClass),
                BeanUtils.textEvt(kBeanClass),
            };
        }
        catch (IntrospectionException e) { return super.getEventSetDescriptors(); }
    }

    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor beanDescriptor = new BeanDescriptor(kBeanClass);
        beanDescriptor.setDisplayName(kBeanDisplayName);

        return beanDescriptor;
    }

    public Image getIcon(int iconKind)
    {
        Image retVal = null;

        switch (iconKind)
        {
            case BeanInfo.ICON_COLOR_16x16:
                retVal = sBeanIcon;
                break;
        }

        // Only ICON_COLOR_16x16 gets an image; any other kind, including the 32x32 and monochrome
        // kinds, yields null.
        return retVal;
    }

}
