/*
 * Describes LOCheckbox to the JavaBeans Introspector with a display name, a 16x16 color icon,
 * eight properties including the LOEvents-valued events property, and one item event set. The icon
 * is loaded once, when the class initializes. Each descriptor method falls back to
 * SimpleBeanInfo's default when building its descriptors throws IntrospectionException.
 */
package com.mathworks.ide.layout.lowidgets;

import com.mathworks.beans.BeanUtils;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class LOCheckboxBeanInfo extends SimpleBeanInfo {

    private static final Class kBeanClass = LOCheckbox.class;
    private static final String kBeanDisplayName = "Checkbox";
    private static final String kBeanIconPath = "/com/mathworks/mwt/resources/MWCheckbox.gif";

    private static Image sBeanIcon = BeanUtils.loadIcon(kBeanClass,kBeanIconPath);

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            return new PropertyDescriptor[] {
                BeanUtils.property(kBeanClass, "background"), 
		BeanUtils.property(kBeanClass, "bounds"), 
		BeanUtils.property(kBeanClass, "events"),
		BeanUtils.property(kBeanClass, "font"), 
		BeanUtils.property(kBeanClass, "label"), 
		BeanUtils.property(kBeanClass, "name"), 
		BeanUtils.property(kBeanClass, "opaque"),
		BeanUtils.property(kBeanClass, "state"),
	    };
        } catch (IntrospectionException e) {
            // The inherited default is null, which tells the Introspector to discover properties
            // by reflection instead.
            return super.getPropertyDescriptors();
        }
    }

    public EventSetDescriptor[] getEventSetDescriptors() {
	try {
	    return new EventSetDescriptor[] {
		BeanUtils.itemEvt(kBeanClass)
	    };
	} catch (IntrospectionException e) {
	    // Same null fallback, so event sets are then found by reflection.
	    return super.getEventSetDescriptors();
	}
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor beanDescriptor = new BeanDescriptor(kBeanClass);
        beanDescriptor.setDisplayName(kBeanDisplayName);
        return beanDescriptor;
    }

    /**
     * Only the 16x16 color kind has an icon; every other kind, including monochrome and 32x32,
     * gets null.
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
