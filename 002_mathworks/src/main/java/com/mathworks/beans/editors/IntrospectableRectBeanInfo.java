package com.mathworks.beans.editors;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

/**
 * Bean info for IntrospectableRect. It exposes x, y, width and height and no methods.
 */
public class IntrospectableRectBeanInfo extends SimpleBeanInfo {

    private static PropertyDescriptor property( String propertyName, String propertyDesc ) throws IntrospectionException {
        PropertyDescriptor pd;
        // The bean class is resolved on first use and cached in a static field shared by property,
        // method and getBeanDescriptor.
        pd=new PropertyDescriptor(propertyName, introspectableRectClass != null ? introspectableRectClass : (introspectableRectClass = loadClass ("com.mathworks.beans.editors.IntrospectableRect")));
        pd.setShortDescription(propertyDesc);
        return pd;
    }

    private static MethodDescriptor method( String methodName, String methodDesc ) throws java.lang.NoSuchMethodException, SecurityException {
        Class mclass;
        Method containing;
        MethodDescriptor md;

        mclass = introspectableRectClass != null ? introspectableRectClass : (introspectableRectClass = loadClass ("com.mathworks.beans.editors.IntrospectableRect"));
        // Only public no-argument methods can be found here, because no parameter types are
        // passed.
        containing = mclass.getMethod(methodName);
        md = new MethodDescriptor(containing);
        md.setShortDescription(methodDesc);
        return md;
    }

    public Image getIcon(int iconKind) {
        // No icon is supplied for any icon kind.
        return null;
    }

    public BeanDescriptor getBeanDescriptor() {
        return new BeanDescriptor(introspectableRectClass != null ? introspectableRectClass : (introspectableRectClass = loadClass ("com.mathworks.beans.editors.IntrospectableRect")));
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // Order matters: getDefaultPropertyIndex returns 0, which makes "x" the default
            // property.
            return new PropertyDescriptor[] {
                                                property("x", "The left edge of the rectangle"),
                                                property("y", "The top edge of the rectangle"),
                                                property("width", "The width of the rectangle"),
                                                property("height", "The height of the rectangle")
                                                };
        } catch (IntrospectionException ex) {
            // If a single property cannot be introspected, all four are replaced by the
            // SimpleBeanInfo default.
            return super.getPropertyDescriptors();
        }
    }

    public int getDefaultPropertyIndex() {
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

    static Class introspectableRectClass;

    /**
     * ClassNotFoundException becomes an unchecked NoClassDefFoundError, so a missing bean class
     * fails as an Error.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }
}
