/*
 * Describes the card-panel bean to JavaBeans tools: its properties, display name and 16x16 color
 * icon, with no event sets declared. The bean class is loaded by name once during static
 * initialization and reused by every descriptor and by the icon lookup.
 */
package com.mathworks.ide.layout.lowidgets;

import com.mathworks.beans.BeanUtils;
import com.mathworks.beans.EnumPair;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class LOCardPanelBeanInfo extends SimpleBeanInfo {

    /**
     * sLOCardPanelClass is still null during static initialization, so loadClass runs and its
     * result is cached in that field. A missing class aborts class initialization.
     */
    private static final Class kBeanClass = (LOCardPanelBeanInfo.sLOCardPanelClass != null) ? LOCardPanelBeanInfo.sLOCardPanelClass :
        (LOCardPanelBeanInfo.sLOCardPanelClass = loadClass("com.mathworks.ide.layout.lowidgets.LOCardPanel"));
    private static final String kBeanIconPath = "resources/cardpanelicon.gif";
    private static Image sBeanIcon = BeanUtils.loadIcon(kBeanClass, kBeanIconPath);
    private static final String kBeanDisplayName = "Card Panel";
    /**
     * Style choices whose values run from 0 to 5 in list order.
     */
    private static final EnumPair[] kStyleTags =
    { new EnumPair("Etched", 0),
      new EnumPair("Embossed", 1),
      new EnumPair("Raised", 2),
      new EnumPair("Recessed", 3),
      new EnumPair("Simple", 4),
      new EnumPair("None", 5)
    };
    static Class sLOCardPanelClass;

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // panelCount and value map to the subpanel count and index accessors, whose names
            // differ from the property names, so those names are passed explicitly. If any
            // descriptor fails, the superclass's null is returned instead.
            return new PropertyDescriptor[] {
                BeanUtils.property(kBeanClass, "bounds"),
                BeanUtils.property(kBeanClass, "panelCount", "getSubpanelCount", "setSubpanelCount"),
                BeanUtils.property(kBeanClass, "name"),
                BeanUtils.property(kBeanClass, "style", kStyleTags),
                BeanUtils.property(kBeanClass, "value", "getSubpanelIndex", "setSubpanelIndex"),
            };
        } catch (IntrospectionException ie) {
            return super.getPropertyDescriptors();
        }
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor beanDescriptor = new BeanDescriptor(kBeanClass);
        beanDescriptor.setDisplayName(kBeanDisplayName);
        return beanDescriptor;
    }

    public java.awt.Image getIcon(int iconKind) {
        Image image = null;
        // Only ICON_COLOR_16x16 yields an image; every other kind returns null.
        switch(iconKind) {
        case ICON_COLOR_16x16:
            image = sBeanIcon;
            break;
        }
        return image;
    }

    /**
     * Rethrows ClassNotFoundException as NoClassDefFoundError, keeping the same message.
     */
    static Class loadClass (String beanClass) {
        try {
            return Class.forName(beanClass);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
