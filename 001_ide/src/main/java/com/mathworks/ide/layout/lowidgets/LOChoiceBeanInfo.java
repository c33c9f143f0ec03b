/*
 * Describes LOChoice to the JavaBeans Introspector under the name Popup Menu, with a 16x16 color
 * icon, seven properties and one item event set. The labels property is registered as an array
 * property, matching LOChoice's String[] getLabels and setLabels. selectedIndex is writable
 * through the setSelectedIndex that LOChoice adds.
 */
package com.mathworks.ide.layout.lowidgets;

import com.mathworks.beans.BeanUtils;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class LOChoiceBeanInfo extends SimpleBeanInfo {

    private static final Class kBeanClass = LOChoice.class;
    private static final String kBeanDisplayName = "Popup Menu";
    private static final String kBeanIconPath = "resources/popupmenuicon.gif";

    private static Image sBeanIcon = BeanUtils.loadIcon(kBeanClass,kBeanIconPath);

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            return new PropertyDescriptor[] {
		BeanUtils.property(kBeanClass, "bounds"),
		BeanUtils.property(kBeanClass, "enabled"),
		BeanUtils.property(kBeanClass, "events"),
		BeanUtils.property(kBeanClass, "font"),
		BeanUtils.arrayProperty(kBeanClass, "labels"),
		BeanUtils.property(kBeanClass, "name"),
		BeanUtils.property(kBeanClass, "selectedIndex"),
            };
        } catch (IntrospectionException e) {
            // If any descriptor cannot be built, the whole list is dropped, and the inherited null
            // lets the Introspector fall back to reflection.
            return super.getPropertyDescriptors();
        }
    }

    public EventSetDescriptor[] getEventSetDescriptors() {
	try {
	    return new EventSetDescriptor[] {
		BeanUtils.itemEvt(kBeanClass)
	    };
	} catch (IntrospectionException e) {
	    return super.getEventSetDescriptors();
	}
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor beanDescriptor = new BeanDescriptor(kBeanClass);
        beanDescriptor.setDisplayName(kBeanDisplayName);
        return beanDescriptor;
    }

    /**
     * Icons exist only for the 16x16 color kind; other requested kinds get null.
     */
    public Image getIcon(int iconKind) {
        Image icon = null;

        switch (iconKind) {
        case ICON_COLOR_16x16:
            icon = sBeanIcon;
            break;
        }

        return icon;
    }
}
