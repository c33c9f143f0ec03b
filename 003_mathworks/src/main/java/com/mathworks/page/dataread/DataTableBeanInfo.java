/*
 * Describes the DataTable bean to JavaBeans introspection: getBeanDescriptor names it and flags it
 * as lightweight, while getAdditionalBeanInfo returns the introspected info of its superclass so
 * that inherited properties are also reported.
 */
package com.mathworks.page.dataread;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;

public class DataTableBeanInfo extends SimpleBeanInfo
{
    // Bean properties.
    private static final String kBeanName = "DataTable";
    private static final Class kBeanClass = DataTable.class;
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
            		// If the superclass cannot be introspected, null is returned, which under the
            		// BeanInfo contract means no additional info is merged in.
            		return null;
            	}
        }
}
