/*
 * Describes the ScrollingList bean to JavaBeans introspection: a descriptor carrying its display
 * name and lightweight flag, the introspected info of its superclass as additional info, and an
 * explicit list of action, item and value event sets built by BeanUtils.
 */
package com.mathworks.page.dataread;

import com.mathworks.beans.BeanUtils;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;

public class ScrollingListBeanInfo extends SimpleBeanInfo
{
    // Bean properties.
    private static final String kBeanName = "ScrollingList";
    private static final Class kBeanClass = ScrollingList.class;
    private static final String kBeanDisplayName = kBeanName;

    
        // BeanInfo methods.

        public BeanDescriptor getBeanDescriptor()
        {
                BeanDescriptor result = new BeanDescriptor(kBeanClass);
                result.setDisplayName(kBeanDisplayName);
                result.setValue("lightweight", new Boolean(true));
                return result;
        }
        
        public BeanInfo[] getAdditionalBeanInfo()
        {
                try {
                        return new BeanInfo[] { Introspector.getBeanInfo(kBeanClass.getSuperclass()) };
                } catch (IntrospectionException e) {
            		// A null result here means no additional BeanInfo, so only this class's own
            		// descriptors are used.
            		return null;
            	}
        }
        
        public EventSetDescriptor[] getEventSetDescriptors() {
            try {
                return new EventSetDescriptor[] {
                    BeanUtils.actionEvt(kBeanClass),
                    BeanUtils.itemEvt(kBeanClass),
                    BeanUtils.valueEvt(kBeanClass)                  
                };
            } catch (IntrospectionException e) {}
            // Reached only when building one of the three descriptors throws; SimpleBeanInfo then
            // returns null, leaving the Introspector to find event sets by reflection.
            return super.getEventSetDescriptors();
	}
}
