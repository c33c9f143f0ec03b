/*
 * Describes HGRectangle to the JavaBeans introspector with a display name, no events, and the x,
 * y, width and height properties.
 */
package com.mathworks.hg.types;

import com.mathworks.beans.BeanUtils;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class HGRectangleBeanInfo extends SimpleBeanInfo {
    private static final String  BEAN_DISPLAY_NAME = "HGRectangle"; //NOI18N
    private static final Class   BEAN_CLASS =
        HGRectangle.class;

    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor bd;
        bd = new BeanDescriptor(BEAN_CLASS);
        bd.setDisplayName(BEAN_DISPLAY_NAME);

        return bd;
    }

    public EventSetDescriptor[] getEventSetDescriptors()
    {
        // An empty array declares that there are no events; null would instead leave event
        // discovery to the introspector.
        return new EventSetDescriptor[] {};
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            // The keys a, b, c and d follow the listed order x, y, width, height, whereas the
            // property names alone would sort as height, width, x, y.
            return new PropertyDescriptor[] {
                BeanUtils.sortedProperty(BEAN_CLASS, "x", "a"),
                BeanUtils.sortedProperty(BEAN_CLASS, "y", "b"),
                BeanUtils.sortedProperty(BEAN_CLASS, "width", "c"),
                BeanUtils.sortedProperty(BEAN_CLASS, "height", "d")
            };
        }
        catch (IntrospectionException e)
        {
            // The SimpleBeanInfo default is null, which makes the introspector find the properties
            // by reflection instead.
            return super.getPropertyDescriptors();
        }
    }
}
