/*
 * Describes ScrollbarOptions to the java.beans introspection machinery by giving three properties
 * and a display name. Two of the properties are integer choices, shown through EnumEditor with a
 * label table. If visibility, overlappingHeader or mode lacks matching accessors, the descriptor
 * list is abandoned for the SimpleBeanInfo default.
 */
package com.mathworks.mwt.table;

import com.mathworks.beans.EnumPair;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * The <code>ScrollbarOptionsBeanInfo</code> is a <code>BeanInfo</code> that
 * contains information about {@link com.mathworks.mwt.table.ScrollbarOptions ScrollbarOptions} bean.
 */
public class ScrollbarOptionsBeanInfo extends SimpleBeanInfo {

    /**
     * Every descriptor is bound to this class, so the property names must match accessors on
     * ScrollbarOptions.
     */
    private static final Class kBeanClass = ScrollbarOptions.class;
    private static final String kBeanDisplayName = "scrollbar options";    //$NON-NLS-1$

    /**
     * Values come from the ScrollbarOptions constants, so the labels follow them; for example, As
     * Needed pairs with SCROLL_AS_NEEDED, which is 0.
     */
    private static final EnumPair[] kVisibilityTags = {
        new EnumPair("As Needed",     //$NON-NLS-1$
                     ScrollbarOptions.SCROLL_AS_NEEDED),
        new EnumPair("Never",         //$NON-NLS-1$
                     ScrollbarOptions.SCROLL_NEVER),
        new EnumPair("Always",        //$NON-NLS-1$
                     ScrollbarOptions.SCROLL_ALWAYS),
    };

    /**
     * SCROLL_BY_CELL and SCROLL_SMOOTH reuse the values 0 and 1 of SCROLL_AS_NEEDED and
     * SCROLL_NEVER, so this table must stay separate from the visibility one.
     */
    private static final EnumPair[] kModeTags = {
        new EnumPair("By Cell",       //$NON-NLS-1$
                     ScrollbarOptions.SCROLL_BY_CELL),
        new EnumPair("Smooth",        //$NON-NLS-1$
                     ScrollbarOptions.SCROLL_SMOOTH),
    };

    /* (non-Javadoc)
     * @see java.beans.BeanInfo#getPropertyDescriptors()
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            return new PropertyDescriptor[] {
                property("visibility", kVisibilityTags),                                                                //$NON-NLS-1$
                property("overlappingHeader"),                                                                          //$NON-NLS-1$
                property("mode", kModeTags),                                                                            //$NON-NLS-1$
            };
        } catch (IntrospectionException e) {
            // A null return from SimpleBeanInfo makes the Introspector fall back to reflection for
            // the properties.
            return super.getPropertyDescriptors();
        }
    }

    private static PropertyDescriptor property(String propertyName, EnumPair[] tags) throws IntrospectionException {
        PropertyDescriptor pd = new PropertyDescriptor(propertyName, kBeanClass);
        pd.setPropertyEditorClass(com.mathworks.beans.editors.EnumEditor.class);
        // The shared static label array is attached to the descriptor as a named attribute next to
        // the editor class.
        pd.setValue("EnumTags", tags);    //$NON-NLS-1$
        return pd;
    }

    private static PropertyDescriptor property(String propertyName) throws IntrospectionException {
        return new PropertyDescriptor(propertyName, kBeanClass);
    }

    /* (non-Javadoc)
     * @see java.beans.BeanInfo#getBeanDescriptor()
     */
    public BeanDescriptor getBeanDescriptor() {
        // A new descriptor is created on each call, carrying only the class and the display name.
        BeanDescriptor bd = new BeanDescriptor(kBeanClass);
        bd.setDisplayName(kBeanDisplayName);
        return bd;
    }
}
