/*
 * Extends the text area bean info by appending an events property to the parent's properties, and
 * reports text events as the only event set.
 */
package com.mathworks.ide.layout.lowidgets;

import com.mathworks.beans.BeanUtils;
import com.mathworks.mwt.MWTextAreaBeanInfo;

import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class LOTextAreaBeanInfo extends MWTextAreaBeanInfo {

	private static final Class kBeanClass = LOTextArea.class;

	public PropertyDescriptor[] getPropertyDescriptors() {
		PropertyDescriptor[] pdesc = null;
		try {
			PropertyDescriptor[] pdesctemp = super.getPropertyDescriptors();
			// The array is one slot longer than the parent's list; for example, 12 parent
			// descriptors become 13, with events last. If the events lookup throws, the parent's
			// list is returned unchanged.
			pdesc = new PropertyDescriptor[pdesctemp.length + 1];
			System.arraycopy(pdesctemp, 0, pdesc, 0, pdesctemp.length);
			pdesc[pdesctemp.length] = BeanUtils.property(kBeanClass, "events");
		} catch (IntrospectionException e) {
			pdesc = super.getPropertyDescriptors();
		}
		return pdesc;
	}

	public EventSetDescriptor[] getEventSetDescriptors() {
		EventSetDescriptor[] esep = null;
		try {
			// Only text events are listed; on failure the parent's event sets are used.
			esep = new EventSetDescriptor[] { BeanUtils.textEvt(kBeanClass), };
		} catch (IntrospectionException e) {
			esep = super.getEventSetDescriptors();
		}
		return esep;
	}
}
