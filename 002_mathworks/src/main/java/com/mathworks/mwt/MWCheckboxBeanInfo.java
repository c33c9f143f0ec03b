/*
 * Describes MWCheckbox to JavaBeans tools through a display name, five exposed properties and a
 * 16x16 color icon.
 */
package com.mathworks.mwt;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class MWCheckboxBeanInfo extends SimpleBeanInfo {

    private static final Class kBeanClass = MWCheckbox.class;
    private static final String kBeanDisplayName = "checkbox";
    private static final String kBeanIconPath = "resources/MWCheckbox.gif";

    public PropertyDescriptor[] getPropertyDescriptors() {
	try {
	    return new PropertyDescriptor[] {
		property("bounds"),
		property("font"),
		property("label"),
		property("name"),
		property("state")
	    };
	}
	catch (IntrospectionException e) {
	    // One failing property drops the whole list for the SimpleBeanInfo result, which is null,
	    // leaving introspection to find properties itself.
	    return super.getPropertyDescriptors();
	}
    }

    private static PropertyDescriptor property(String name) 
	throws IntrospectionException {
	return new PropertyDescriptor(name, kBeanClass);
    }

    public BeanDescriptor getBeanDescriptor() {
	BeanDescriptor descriptor =  new BeanDescriptor(kBeanClass);
	descriptor.setDisplayName(kBeanDisplayName);
	return descriptor;
    }

    public Image getIcon(int type) {
	Image image = null;
	// Only the 16x16 color icon is supplied; other types return null.
	switch(type) {
	case BeanInfo.ICON_COLOR_16x16:
	    image = loadImage(kBeanIconPath);
	    break;
	}
	return image;
    }
}
