/*
 * Describes the IntrospectableRect bean to java.beans introspection, exposing x, y, width and
 * height with short descriptions, no icon and an empty method list. Each descriptor is built
 * against the IntrospectableRect class literal.
 */
package com.mathworks.beans.editors;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

public class IntrospectableRectBeanInfo extends SimpleBeanInfo {

    /**
     * PropertyDescriptor needs get and set accessors for the name on IntrospectableRect; a missing
     * one throws IntrospectionException.
     */
    private static PropertyDescriptor property( String propertyName, String propertyDesc ) throws IntrospectionException {
        PropertyDescriptor pd;
        pd=new PropertyDescriptor(propertyName, IntrospectableRect.class);
        pd.setShortDescription(propertyDesc);
        return pd;
    }

    private static MethodDescriptor method( String methodName, String methodDesc ) throws java.lang.NoSuchMethodException, SecurityException {
        Class mclass;
        Method containing;
        MethodDescriptor md;

        mclass = IntrospectableRect.class;
        // Only public methods with no parameters can be found; others raise NoSuchMethodException.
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
        return new BeanDescriptor(IntrospectableRect.class);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            return new PropertyDescriptor[] {
                                                property("x", "The left edge of the rectangle"),
                                                property("y", "The top edge of the rectangle"),
                                                property("width", "The width of the rectangle"),
                                                property("height", "The height of the rectangle")
                                                };
        } catch (IntrospectionException ex) {
            // A failure on any one property discards all four descriptors and falls back to the
            // superclass result.
            return super.getPropertyDescriptors();
        }
    }

    public int getDefaultPropertyIndex() {
        // Selects "x", the first property descriptor.
        return 0;
    }

    public MethodDescriptor[] getMethodDescriptors() {
        try {
            // An empty array reports that no methods are described.
            return new MethodDescriptor[] {
                                               };
        } catch( Exception ex) {
            return super.getMethodDescriptors();
        }
    }
}
