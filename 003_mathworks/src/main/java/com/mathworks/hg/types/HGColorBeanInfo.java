package com.mathworks.hg.types;

import com.mathworks.beans.BeanUtils;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class HGColorBeanInfo extends SimpleBeanInfo {
	private static final Class BEAN_CLASS = HGColor.class;
    
	private static final String BEAN_DISPLAY_NAME = "HGColor";  //NOI18N

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor desc = new BeanDescriptor(BEAN_CLASS);
		desc.setDisplayName(BEAN_DISPLAY_NAME);  //NOI18N
		return desc;
	}

	/**
	 * Gets the event set descriptors for HGColor (there are none).
	 * 
	 * @return array of event set descriptors
	 */
	public EventSetDescriptor[] getEventSetDescriptors() {
		return new EventSetDescriptor[0];
	}

	/** 
	 * Gets the property descriptors specific to HGColor.
	 * 
	 * @return array of property descriptors
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			// Exposes only red, green and blue; on introspection failure falls back to
			// SimpleBeanInfo, which returns null.
			return new PropertyDescriptor[] {
				BeanUtils.sortedProperty(BEAN_CLASS, "red", "a"), //NOI18N
				BeanUtils.sortedProperty(BEAN_CLASS, "green", "b"), //NOI18N
				BeanUtils.sortedProperty(BEAN_CLASS, "blue", "c"),  //NOI18N
			};
		} catch (IntrospectionException e) {
			return super.getPropertyDescriptors();
		}
	}
}
