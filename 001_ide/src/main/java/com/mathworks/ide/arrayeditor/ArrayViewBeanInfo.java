/*
 * Describes ArrayView to JavaBeans tools. It supplies the display name "arrayview", marks the bean
 * lightweight, and exposes variableName as the only property of its own. The superclass's BeanInfo
 * is added as additional info, and the icon is loaded once and cached.
 */
package com.mathworks.ide.arrayeditor;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class ArrayViewBeanInfo extends SimpleBeanInfo
{

    private static final Class  kBeanClass = ArrayView.class;
    private static final String kBeanDisplayName = "arrayview";
    private static final String kBeanIconPath = "resources/ArrayView.gif";
    /**
     * The icon is cached in a static field, so all instances share one loaded image.
     */
    private static Image sIcon = null;

    /**
     * Returns the bean descriptor, used to give the bean
     * a nice name for people to use.
     */
    public BeanDescriptor getBeanDescriptor() 
    {
        BeanDescriptor retValue = new BeanDescriptor(kBeanClass);
        retValue.setDisplayName(kBeanDisplayName);
        retValue.setValue("lightweight", new Boolean(true));
        return retValue;
    }
    
    /**
     * Returns an array of BeanInfo that additionally includes the superclass's bean info.
     */
    public BeanInfo[] getAdditionalBeanInfo()
    {
        try
        {
            BeanInfo[] result = new BeanInfo[1];
            // Introspects MWTable, the direct superclass, so its properties and events are offered
            // along with variableName.
            result[0] = Introspector.getBeanInfo(kBeanClass.getSuperclass());
            return result;
        }
        catch (IntrospectionException e)
        {
            // An introspection failure here is rethrown as an Error carrying only the message
            // text.
            throw new Error(e.toString());
        }
    }

    
    public PropertyDescriptor[] getPropertyDescriptors() 
    {
        try {
            // This succeeds because ArrayView declares getVariableName and setVariableName.
            PropertyDescriptor fld1 = property("variableName");
            PropertyDescriptor[] pds = new PropertyDescriptor[] 
                                       {
                                        fld1
                                       };
            return pds;
        } catch (IntrospectionException e) {
            // SimpleBeanInfo returns null here, which tells the Introspector to discover the
            // properties itself.
            return super.getPropertyDescriptors();
        }
    }
    
    private static PropertyDescriptor property(String property) throws IntrospectionException
    {
        return new PropertyDescriptor(property, kBeanClass);
    }

    /**
     * iconKind is ignored, so one image answers every size and color request. If loading yields
     * null, the load is tried again on the next call.
     */
    public Image getIcon(int iconKind) 
    {
        if (sIcon == null) {
            sIcon = loadImage(kBeanIconPath);            
        }
        return sIcon;
    }
}
