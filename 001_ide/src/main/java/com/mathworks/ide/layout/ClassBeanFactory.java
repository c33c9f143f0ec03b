package com.mathworks.ide.layout;

import java.awt.Component;
import java.beans.Introspector;

/**
 * <b>ClassBeanFactory</b> is an implementation of ObjectFactory that accepts
 * a class and obtains objects by instantiating it.
 */
class ClassBeanFactory extends ObjectFactory
{
    private Class fClass;

    ClassBeanFactory(Class classObj)
    {
        this.fClass = classObj;

        // is it a Component (29: component, 30: other bean)
        int type = Component.class.isAssignableFrom(fClass) ? 29 : 30;

        // initialize
        try
        {
            initialize(type, Introspector.getBeanInfo(fClass));
        }
        catch (Exception e)
        {
            // no bean info, just use generic settings
            initialize(type, fClass.getName(), null);
        }
    }

    Object buildObject()
    {
        try
        {
            return fClass.newInstance();
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
