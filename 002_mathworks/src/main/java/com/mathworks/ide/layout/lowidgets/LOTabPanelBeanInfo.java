/*
 * Describes the tab-panel bean to JavaBeans tools: its properties, display name and 16x16 color
 * icon. The bean class is loaded by name once during static initialization and shared by every
 * descriptor and by the icon lookup.
 */
package com.mathworks.ide.layout.lowidgets;

import com.mathworks.beans.BeanUtils;
import com.mathworks.beans.EnumPair;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import javax.swing.SwingConstants;

public class LOTabPanelBeanInfo extends SimpleBeanInfo {

    /**
     * sLOTabPanelClass is still null during static initialization, so loadClass runs and caches
     * its result there. A missing class makes initialization fail.
     */
    private static final Class kBeanClass = (LOTabPanelBeanInfo.sLOTabPanelClass != null) ? LOTabPanelBeanInfo.sLOTabPanelClass :
        (LOTabPanelBeanInfo.sLOTabPanelClass = loadClass("com.mathworks.ide.layout.lowidgets.LOTabPanel"));
    private static final String kBeanIconPath = "resources/tabpanelicon.gif";
    private static Image sBeanIcon = BeanUtils.loadIcon(kBeanClass, kBeanIconPath);
    private static final String kBeanDisplayName = "Tab Panel";
    /**
     * Orientation choices take the SwingConstants side values, so the stored value is one of TOP,
     * LEFT, BOTTOM or RIGHT.
     */
    private static final EnumPair[] kOrientationTags =
    { new EnumPair("Top", SwingConstants.TOP),
      new EnumPair("Left", SwingConstants.LEFT),
      new EnumPair("Bottom", SwingConstants.BOTTOM),
      new EnumPair("Right", SwingConstants.RIGHT)
    };
    static Class sLOTabPanelClass;

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // labels is described as an array property, and panelCount is given a getter but no
            // setter name. value reads through getSelectedIndex and writes through selectPanel;
            // both names are spelled out because they differ from the property name.
            return new PropertyDescriptor[] {
                BeanUtils.property(kBeanClass, "bounds"),
                BeanUtils.property(kBeanClass, "font"),
                BeanUtils.arrayProperty(kBeanClass, "labels"),
                BeanUtils.property(kBeanClass, "orientation", kOrientationTags),
                BeanUtils.property(kBeanClass, "panelCount", "getPanelCount", null),
                BeanUtils.property(kBeanClass, "name"),
                BeanUtils.property(kBeanClass, "value", "getSelectedIndex", "selectPanel"),
            };
        } catch (IntrospectionException ie) {
            // Any IntrospectionException discards the whole list and falls back to the superclass
            // result.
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
        // Only the 16x16 color kind returns the loaded icon; all others return null.
        switch(iconKind) {
        case ICON_COLOR_16x16:
            image = sBeanIcon;
            break;
        }
        return image;
    }

    /**
     * Converts a ClassNotFoundException into NoClassDefFoundError with the same message.
     */
    static Class loadClass (String beanClass) {
        try {
            return Class.forName(beanClass);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
