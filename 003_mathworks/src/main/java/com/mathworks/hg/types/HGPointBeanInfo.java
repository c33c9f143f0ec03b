package com.mathworks.hg.types;

import com.mathworks.beans.BeanUtils;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class HGPointBeanInfo extends SimpleBeanInfo {
    private static final String BEAN_DISPLAY_NAME = "HGPoint"; //NOI18N

    /**
     * This runs during class init while sHGPointClass is still null, so it loads the class and
     * caches it there. A missing class fails initialization with NoClassDefFoundError.
     */
    private static final Class  BEAN_CLASS =
        (HGPointBeanInfo.sHGPointClass != null ? HGPointBeanInfo.sHGPointClass : (sHGPointClass = loadClass("com.mathworks.hg.types.HGPoint"))); //NOI18N

    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor bd;
        bd = new BeanDescriptor(BEAN_CLASS);
        bd.setDisplayName(BEAN_DISPLAY_NAME);

        return bd;
    }

    public EventSetDescriptor[] getEventSetDescriptors()
    {
        // Returns an empty array, not null, so no events are exposed.
        return new EventSetDescriptor[] {};
    }

    /**
     * Exposes x and y in that order. On IntrospectionException it falls back to null, so the
     * introspector finds the properties itself.
     */
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            return new PropertyDescriptor[] {
                BeanUtils.property(BEAN_CLASS, "x"),
                BeanUtils.property(BEAN_CLASS, "y")
            };
        }
        catch (IntrospectionException e)
        {
            return super.getPropertyDescriptors();
        }
    }

    private static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Cached Class of the Point property
    static Class sHGPointClass;
}
