/*
 * Describes Style to JavaBeans introspection: it lists the editable properties, gives the bean a
 * display name and attaches an enumeration editor with label-value pairs to the two alignment
 * properties. Each descriptor is built from the property name and Style's matching getter and
 * setter.
 */
package com.mathworks.mwt.table;

import com.mathworks.beans.EnumPair;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class StyleBeanInfo extends SimpleBeanInfo {

    private static final Class kBeanClass = Style.class;
    private static final String kBeanDisplayName = "style";

    /**
     * These labels are shown for the alignment constants, and their values must stay equal to
     * Style's constants.
     */
    private static final EnumPair[] kHAlignTags = new EnumPair[] {
        new EnumPair("Left", Style.H_ALIGN_LEFT),
        new EnumPair("Center", Style.H_ALIGN_CENTER),
        new EnumPair("Right", Style.H_ALIGN_RIGHT)
    };

    private static final EnumPair[] kVAlignTags = new EnumPair[] {
        new EnumPair("Top", Style.V_ALIGN_TOP),
        new EnumPair("Center", Style.V_ALIGN_CENTER),
        new EnumPair("Bottom", Style.V_ALIGN_BOTTOM)
    };

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            return new PropertyDescriptor[] {
                property("font"),
                property("foreground"),
                property("background"),
                property("hGridVisible"),
                property("hGridColor"),
                property("vGridVisible"),
                property("vGridColor"),
                property("margins"),
                property("hAlignment", kHAlignTags),
                property("vAlignment", kVAlignTags),
                property("editable")
            };
        } catch (IntrospectionException exc) {
            // If any one property lacks a matching getter or setter, the whole list is dropped and
            // the superclass result is returned, leaving the properties to default introspection.
            return super.getPropertyDescriptors();
        }
    }

    private static PropertyDescriptor
    property(String name)
        throws IntrospectionException {
        return new PropertyDescriptor(name, kBeanClass);
    }

    private static PropertyDescriptor
    property(String name, EnumPair[] tags) 
        throws IntrospectionException {

        PropertyDescriptor pd = 
        new PropertyDescriptor(name, kBeanClass);

        // The editor class and the EnumTags value are set on the same descriptor, so the tag table
        // travels with it to whatever creates the editor.
        pd.setPropertyEditorClass(com.mathworks.beans.editors.EnumEditor.class);
	
        pd.setValue("EnumTags", tags);

        return pd;
    }

    public BeanDescriptor getBeanDescriptor() {

        BeanDescriptor descr = 
            new BeanDescriptor(kBeanClass);

        descr.setDisplayName(kBeanDisplayName);

        return descr;
    }
}
