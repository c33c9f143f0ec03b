/*
 * Describes Table to JavaBeans tools: its display name, a lightweight flag, the property list and
 * the event sets a builder can wire. Properties and events are built through BeanUtils helpers. If
 * any of them throws IntrospectionException, the whole array is replaced by the superclass
 * default.
 */
package com.mathworks.mwt.table;

import com.mathworks.beans.BeanUtils;
import com.mathworks.beans.EnumPair;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class TableBeanInfo extends SimpleBeanInfo {
    
    private static final Class BEAN_CLASS = Table.class;

    private static final String DISPLAY_NAME = "table";


    /**
     * These labels are offered for the borderStyle property and are paired with the integers 0 to
     * 2.
     */
    private static final EnumPair[] kBorderStyleTags = new EnumPair[] {
        new EnumPair("None", 0),
        new EnumPair("Simple", 1),
        new EnumPair("Bevel", 2)
    };

    public BeanDescriptor getBeanDescriptor() {
        
	    BeanDescriptor descr = 
	        new BeanDescriptor(BEAN_CLASS);

	    descr.setDisplayName(DISPLAY_NAME);

	    // Stored as a named attribute of the descriptor, so any tool reading it must look it up by
	    // the exact key lightweight.
	    descr.setValue("lightweight", new Boolean(true));

	    return descr;
	}

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            return new PropertyDescriptor[] {
                BeanUtils.property(BEAN_CLASS, "tableStyle"),
                BeanUtils.property(BEAN_CLASS, "borderStyle", kBorderStyleTags),
                BeanUtils.property(BEAN_CLASS, "hScrollbarOptions"),
                BeanUtils.property(BEAN_CLASS, "vScrollbarOptions"),
                BeanUtils.property(BEAN_CLASS, "columnOptions"),
                BeanUtils.property(BEAN_CLASS, "rowOptions"),
                BeanUtils.property(BEAN_CLASS, "selectionOptions"),
                BeanUtils.property(BEAN_CLASS, "firstColumn"),
                BeanUtils.property(BEAN_CLASS, "firstRow"),
                BeanUtils.property(BEAN_CLASS, "name"),
                BeanUtils.property(BEAN_CLASS, "bounds")
            };
        } catch (IntrospectionException exc) {
            // SimpleBeanInfo returns null here, which makes the Introspector fall back to
            // reflection on Table's own methods.
            return super.getPropertyDescriptors();
        }
    }

    public EventSetDescriptor[] getEventSetDescriptors() {
        try {
            return new EventSetDescriptor[] {
                BeanUtils.mouseEvt(BEAN_CLASS),
                BeanUtils.mouseMotionEvt(BEAN_CLASS),
                BeanUtils.keyEvt(BEAN_CLASS),
                BeanUtils.componentEvt(BEAN_CLASS),
                BeanUtils.focusEvt(BEAN_CLASS),
                BeanUtils.actionEvt(BEAN_CLASS),
                BeanUtils.itemEvt(BEAN_CLASS),
                BeanUtils.valueEvt(BEAN_CLASS)
            };
        } catch (IntrospectionException exc) {
            // Same fallback as for properties: one failing event set discards all eight.
            return super.getEventSetDescriptors();
        }
    }
}
