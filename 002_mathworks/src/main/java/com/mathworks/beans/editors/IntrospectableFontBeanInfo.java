/*
 * Describes the IntrospectableFont bean to java.beans introspection: four properties with short
 * descriptions, an icon, and an empty method list. Classes are resolved by name through loadClass
 * and cached in static fields on first use, and every descriptor helper shares that cache. The
 * name property is given FontNameEditor and is the default property.
 */
package com.mathworks.beans.editors;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

public class IntrospectableFontBeanInfo extends SimpleBeanInfo {

    /**
     * PropertyDescriptor needs matching get/is and set accessors on IntrospectableFont; if one is
     * missing, the IntrospectionException goes to getPropertyDescriptors.
     */
    private static PropertyDescriptor property( String propertyName, String propertyDesc ) throws IntrospectionException {
        PropertyDescriptor pd;
        pd=new PropertyDescriptor(propertyName, introspectableFontClass != null ? introspectableFontClass : (introspectableFontClass = loadClass ("com.mathworks.beans.editors.IntrospectableFont")));
        pd.setShortDescription(propertyDesc);
        return pd;
    }

    /**
     * getMethod with no parameter types finds only public no-argument methods; any other method
     * raises NoSuchMethodException.
     */
    private static MethodDescriptor method( String methodName, String methodDesc ) throws java.lang.NoSuchMethodException, SecurityException {
        Class mclass;
        Method containing;
        MethodDescriptor md;

        mclass = introspectableFontClass != null ? introspectableFontClass : (introspectableFontClass = loadClass ("com.mathworks.beans.editors.IntrospectableFont"));
        containing = mclass.getMethod(methodName);
        md = new MethodDescriptor(containing);
        md.setShortDescription(methodDesc);
        return md;
    }

    public Image getIcon(int iconKind) {
        // The same image is used for every iconKind; loadImage resolves the path relative to this
        // class and returns null if it is absent.
        return loadImage("resources/FontIcon.gif");
    }

    public BeanDescriptor getBeanDescriptor() {
        return new BeanDescriptor(introspectableFontClass != null ? introspectableFontClass : (introspectableFontClass = loadClass ("com.mathworks.beans.editors.IntrospectableFont")));
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        PropertyDescriptor	 properties[];

        try {
            properties = new PropertyDescriptor[] {
                                                             property("name", "The name of the font"),
                                                                property("bold", "Whether the font is bold"),
                                                                property("italic", "Whether the font is italic"),
                                                                property("size", "The size of the font")
                                                                };

            // Index 0 is "name" in the array above, so reordering that array would attach the
            // font-name editor to a different property.
            properties[0].setPropertyEditorClass(fontNameEditorClass != null ? fontNameEditorClass : (fontNameEditorClass = loadClass("com.mathworks.beans.editors.FontNameEditor")));
            return properties;
        } catch (IntrospectionException ex) {
            // A failure on any one property drops all four descriptors.
            return super.getPropertyDescriptors();
        }
    }

    public int getDefaultPropertyIndex() {
        // Selects "name", the first property descriptor.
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

    /**
     * Null until a descriptor is first requested, then reused.
     */
    static Class introspectableFontClass;
    static Class fontNameEditorClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException ex) {
            // Rethrowing as an Error lets callers such as getBeanDescriptor fail without declaring
            // a checked exception.
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }
}
