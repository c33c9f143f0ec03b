package com.mathworks.hg.types;

import com.mathworks.beans.BeanUtils;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class HGRectangleBeanInfo extends SimpleBeanInfo {
    private static final String  BEAN_DISPLAY_NAME = "HGRectangle"; //NOI18N
    /**
     * This runs during class init while sHGRectangleClass is still null, so it loads the class and
     * caches it there. A missing class fails initialization with NoClassDefFoundError.
     */
    private static final Class   BEAN_CLASS =
        (HGRectangleBeanInfo.sHGRectangleClass != null ? HGRectangleBeanInfo.sHGRectangleClass : (sHGRectangleClass = loadClass("com.mathworks.hg.types.HGRectangle"))); //NOI18N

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

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            // The keys "a" to "d" rise in the same order as x, y, width and height. On
            // IntrospectionException this falls back to null.
            return new PropertyDescriptor[] {
                BeanUtils.sortedProperty(BEAN_CLASS, "x", "a"),
                BeanUtils.sortedProperty(BEAN_CLASS, "y", "b"),
                BeanUtils.sortedProperty(BEAN_CLASS, "width", "c"),
                BeanUtils.sortedProperty(BEAN_CLASS, "height", "d")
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

    // Cached Class of the Rectangle property
    static Class sHGRectangleClass;
}
