/*
 * Describes the HGPoint3 bean to the JavaBeans introspector: a display name, no events, and the x,
 * y and z properties in that order.
 */
package com.mathworks.hg.types;

import com.mathworks.beans.BeanUtils;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class HGPoint3BeanInfo extends SimpleBeanInfo {
    private static final String BEAN_DISPLAY_NAME = "HGPoint3"; //NOI18N
    private static final Class  BEAN_CLASS =
        HGPoint3.class;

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
            return new PropertyDescriptor[] {
                BeanUtils.property(BEAN_CLASS, "x"),
                BeanUtils.property(BEAN_CLASS, "y"),
                BeanUtils.property(BEAN_CLASS, "z")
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
