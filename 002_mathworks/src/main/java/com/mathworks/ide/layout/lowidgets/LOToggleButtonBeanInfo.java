/*
 * Describes the toggle-button bean to JavaBeans tools: its properties, item events, display name
 * and 16x16 color icon. The bean class is loaded by name once during static initialization and
 * shared by the descriptors and the icon lookup.
 */
package com.mathworks.ide.layout.lowidgets;

import com.mathworks.beans.BeanUtils;
import com.mathworks.beans.EnumPair;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class LOToggleButtonBeanInfo extends SimpleBeanInfo {

    /**
     * sLOToggleButtonClass is still null during static initialization, so loadClass runs and
     * caches its result there. A missing class aborts class initialization with
     * NoClassDefFoundError.
     */
    private static final Class kBeanClass = (LOToggleButtonBeanInfo.sLOToggleButtonClass != null) ? LOToggleButtonBeanInfo.sLOToggleButtonClass :
        (LOToggleButtonBeanInfo.sLOToggleButtonClass = loadClass("com.mathworks.ide.layout.lowidgets.LOToggleButton"));
    private static final String kBeanIconPath = "resources/togglebuttonicon.gif";
    private static Image sBeanIcon = BeanUtils.loadIcon(kBeanClass, kBeanIconPath);
    private static final String kBeanDisplayName = "Toggle Button";
    /**
     * Listed as Left, Center, Right with values 1, 0 and 2, so list position and value differ.
     */
    private static final EnumPair[] kTextAlignTags =
    { new EnumPair("Left", 1),
      new EnumPair("Center", 0),
      new EnumPair("Right", 2)
    };
    static Class sLOToggleButtonClass;

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // The same properties as the push button plus state. If any single descriptor fails,
            // the superclass's null is returned and the Introspector falls back to reflection.
            return new PropertyDescriptor[] {
                BeanUtils.property(kBeanClass, "bounds"),
                BeanUtils.property(kBeanClass, "font"),
                BeanUtils.property(kBeanClass, "label"),
                BeanUtils.property(kBeanClass, "name"),
                BeanUtils.property(kBeanClass, "textAlignment", kTextAlignTags),
                BeanUtils.property(kBeanClass, "state"),
                BeanUtils.property(kBeanClass, "events"),
            };
        } catch (IntrospectionException ie) {
            return super.getPropertyDescriptors();
        }
    }

    public EventSetDescriptor[] getEventSetDescriptors() {
        try {
            // Declares item events rather than action events; on failure the superclass result is
            // returned.
            return new EventSetDescriptor[] {
                BeanUtils.itemEvt(kBeanClass)
            };
        } catch (IntrospectionException ie) {
            return super.getEventSetDescriptors();
        }
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor beanDescriptor = new BeanDescriptor(kBeanClass);
        beanDescriptor.setDisplayName(kBeanDisplayName);
        return beanDescriptor;
    }

    public java.awt.Image getIcon(int iconKind) {
        Image image = null;
        // Only ICON_COLOR_16x16 yields the loaded image; any other kind returns null.
        switch(iconKind) {
        case ICON_COLOR_16x16:
            image = sBeanIcon;
            break;
        }
        return image;
    }

    /**
     * Rethrows ClassNotFoundException as NoClassDefFoundError, keeping its message.
     */
    static Class loadClass (String beanClass) {
        try {
            return Class.forName(beanClass);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
