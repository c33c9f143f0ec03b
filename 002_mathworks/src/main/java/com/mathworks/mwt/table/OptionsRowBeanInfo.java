/*
 * Describes the OptionsRow bean to the java.beans introspection machinery by giving seven named
 * properties and a display name. getPropertyDescriptors builds each descriptor through one of the
 * two property helpers. The two-argument helper attaches the enum editor and a label table for the
 * integer autoLabel property. If any name lacks matching accessor methods, the whole list is
 * dropped in favour of the SimpleBeanInfo default.
 */
package com.mathworks.mwt.table;

import com.mathworks.beans.EnumPair;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * The <code>OptionsRowBeanInfo</code> is a <code>BeanInfo</code> that
 * contains information about {@link com.mathworks.mwt.table.OptionsRow OptionsRow} bean.
 */
public class OptionsRowBeanInfo extends SimpleBeanInfo {

    /**
     * Every property descriptor and the bean descriptor are bound to this class, so each listed
     * property name must have matching accessors on OptionsRow.
     */
    private static final Class kBeanClass = OptionsRow.class;
    private static final String kBeanDisplayName = "row options";    //$NON-NLS-1$

    // auto label modes of OptionsRow
    private static final EnumPair[] kAutoLabelTags = {
        new EnumPair("None",                //$NON-NLS-1$
                     0),
        new EnumPair("0 Based Numbers",     //$NON-NLS-1$
                     1),
        new EnumPair("1 Based Numbers",     //$NON-NLS-1$
                     2),
        new EnumPair("Letters",             //$NON-NLS-1$
                     3),
    };

    /* (non-Javadoc)
     * @see java.beans.BeanInfo#getPropertyDescriptors()
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // Array order is the order the properties are reported to tools. If any one name lacks
            // a matching is/get and set accessor on OptionsRow, the PropertyDescriptor constructor
            // throws and the whole array is abandoned.
            return new PropertyDescriptor[] {
                property("headerVisible"),                                                                              //$NON-NLS-1$
                property("headerSelectable"),                                                                           //$NON-NLS-1$
                property("resizable"),                                                                                  //$NON-NLS-1$
                property("movable"),                                                                                    //$NON-NLS-1$
                property("autoLabel", kAutoLabelTags),                                                                  //$NON-NLS-1$
                property("headerWidth"),                                                                                //$NON-NLS-1$
                property("defaultHeight"),                                                                              //$NON-NLS-1$
            };
        } catch (IntrospectionException e) {
            // SimpleBeanInfo returns null here, which makes the Introspector discover properties
            // by reflection, so one bad name quietly falls back to all public accessors instead of
            // failing.
            return super.getPropertyDescriptors();
        }
    }

    private static PropertyDescriptor property(String propertyName) throws IntrospectionException {
        return new PropertyDescriptor(propertyName, kBeanClass);
    }

    private static PropertyDescriptor property(String propertyName, EnumPair[] tags) throws IntrospectionException {
        PropertyDescriptor pd = new PropertyDescriptor(propertyName, kBeanClass);
        // The editor class and the label table travel together on the descriptor; for autoLabel
        // the table pairs labels None through Letters with values 0 to 3.
        pd.setPropertyEditorClass(com.mathworks.beans.editors.EnumEditor.class);
        pd.setValue("EnumTags", tags);    //$NON-NLS-1$
        return pd;
    }

    /* (non-Javadoc)
     * @see java.beans.BeanInfo#getBeanDescriptor()
     */
    public BeanDescriptor getBeanDescriptor() {
        // A fresh descriptor is built on every call, so callers never share one instance.
        BeanDescriptor bd = new BeanDescriptor(kBeanClass);
        bd.setDisplayName(kBeanDisplayName);
        return bd;
    }
}
