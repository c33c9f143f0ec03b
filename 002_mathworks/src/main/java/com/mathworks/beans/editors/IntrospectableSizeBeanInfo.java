package com.mathworks.beans.editors;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

/**
 * Describes the IntrospectableSize bean to java.beans introspection: width and height properties
 * with short descriptions, no icon and an empty method list, all built against the
 * IntrospectableSize class literal.
 */
public class IntrospectableSizeBeanInfo extends SimpleBeanInfo {

    /**
     * Needs get and set accessors for the name on IntrospectableSize, or IntrospectionException is
     * thrown.
     */
    private static PropertyDescriptor property( String propertyName, String propertyDesc ) throws IntrospectionException {
        PropertyDescriptor pd;
        pd=new PropertyDescriptor(propertyName, IntrospectableSize.class);
        pd.setShortDescription(propertyDesc);
        return pd;
    }

    private static MethodDescriptor method( String methodName, String methodDesc ) throws java.lang.NoSuchMethodException, SecurityException {
        Class mclass;
        Method containing;
        MethodDescriptor md;

        mclass = IntrospectableSize.class;
        // Finds only public methods with no parameters.
        containing = mclass.getMethod(methodName);
        md = new MethodDescriptor(containing);
        md.setShortDescription(methodDesc);
        return md;
    }

    public Image getIcon(int iconKind) {
        // No icon is supplied for any iconKind.
        return null;
    }

    public BeanDescriptor getBeanDescriptor() {
        return new BeanDescriptor(IntrospectableSize.class);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            return new PropertyDescriptor[] {
                                                property("width", "The width of the area"),
                                                property("height", "The height of the area")
                                                };
        } catch (IntrospectionException ex) {
            // If either property fails, both are dropped in favour of the superclass result.
            return super.getPropertyDescriptors();
        }
    }

    public int getDefaultPropertyIndex() {
        // Selects "width", the first property descriptor.
        return 0;
    }

    public MethodDescriptor[] getMethodDescriptors() {
        try {
            return new MethodDescriptor[] {
                                               };
        } catch( Exception ex) {
            return super.getMethodDescriptors();
        }
    }
}
