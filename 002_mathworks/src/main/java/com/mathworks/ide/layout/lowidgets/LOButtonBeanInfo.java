/*
 * Describes the push-button bean to JavaBeans tools: the properties and events it exposes, its
 * display name and its 16x16 color icon. The bean class is loaded by name once, during static
 * initialization, and is shared by all descriptors and by the icon lookup.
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

public class LOButtonBeanInfo extends SimpleBeanInfo {

    /**
     * sLOButtonClass has no initializer and is still null at this point, so loadClass runs and its
     * result is cached there. A missing class makes class initialization fail with
     * NoClassDefFoundError.
     */
    private static final Class kBeanClass = (LOButtonBeanInfo.sLOButtonClass != null) ? LOButtonBeanInfo.sLOButtonClass :
        (LOButtonBeanInfo.sLOButtonClass = loadClass("com.mathworks.ide.layout.lowidgets.LOButton"));
    private static final String kBeanIconPath = "/com/mathworks/mwt/resources/MWButton.gif";
    private static Image sBeanIcon = BeanUtils.loadIcon(kBeanClass, kBeanIconPath);
    private static final String kBeanDisplayName = "Push Button";
    /**
     * Listed as Left, Center, Right, but their values are 1, 0 and 2, so list order is not value
     * order.
     */
    private static final EnumPair[] kTextAlignTags =
    { new EnumPair("Left", 1),
      new EnumPair("Center", 0),
      new EnumPair("Right", 2)
    };
    static Class sLOButtonClass;

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // If any one descriptor cannot be built, the whole list is dropped. The superclass
            // then returns SimpleBeanInfo's null, which leaves property discovery to the
            // Introspector's reflection.
            return new PropertyDescriptor[] {
                BeanUtils.property(kBeanClass, "bounds"),
                BeanUtils.property(kBeanClass, "font"),
                BeanUtils.property(kBeanClass, "label"),
                BeanUtils.property(kBeanClass, "name"),
                BeanUtils.property(kBeanClass, "textAlignment", kTextAlignTags),
                BeanUtils.property(kBeanClass, "events"),
            };
        } catch (IntrospectionException ie) {
            return super.getPropertyDescriptors();
        }
    }

    public EventSetDescriptor[] getEventSetDescriptors() {
        try {
            // Exposes action events only; on failure the superclass result is returned instead.
            return new EventSetDescriptor[] {
                BeanUtils.actionEvt(kBeanClass)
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
        // Any icon kind other than 16x16 color returns null, meaning no icon.
        switch(iconKind) {
        case ICON_COLOR_16x16:
            image = sBeanIcon;
            break;
        }
        return image;
    }

    /**
     * Turns a ClassNotFoundException into NoClassDefFoundError and keeps its message.
     */
    static Class loadClass (String beanClass) {
        try {
            return Class.forName(beanClass);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
