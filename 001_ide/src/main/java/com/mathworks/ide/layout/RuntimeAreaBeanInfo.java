/*
 * Describes RuntimeArea to the JavaBeans Introspector under the display name "Window", with a
 * fixed list of five properties and a resource icon.
 */
package com.mathworks.ide.layout;

import com.mathworks.util.ResLoader;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class RuntimeAreaBeanInfo extends SimpleBeanInfo {
    private static final Class kBeanClass;
    private static final String kBeanDisplayName = "Window";
    private static final String kBeanIconPath = "/com/mathworks/ide/resources/figureicon.gif";
    private static Image sBeanIcon = null;

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // bounds and color map onto differently named accessors; name, font and title use the
            // standard accessor names. On IntrospectionException the SimpleBeanInfo default of
            // null makes the Introspector fall back to reflection.
            return new PropertyDescriptor[]{property("bounds", "getDocumentBounds", "setDocumentBounds"), property("color", "getBackground", "setBackground"), property("font"), property("name"), property("title")};
        } catch (IntrospectionException e) {
            return super.getPropertyDescriptors();
        }
    }

    private static PropertyDescriptor property(String name) throws IntrospectionException {
        return new PropertyDescriptor(name, kBeanClass);
    }

    private static PropertyDescriptor property(String name, String get, String set) throws IntrospectionException {
        return new PropertyDescriptor(name, kBeanClass, get, set);
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor res = new BeanDescriptor(kBeanClass);
        res.setDisplayName("Window");
        return res;
    }

    public Image getIcon(int iconKind) {
        Image image = null;
        switch(iconKind) {
        // Only kind 1, BeanInfo.ICON_COLOR_16x16, has an icon; every other kind gets null.
        case 1:
            image = sBeanIcon;
        }

        return image;
    }

    static {
        // The icon is loaded once at class initialization and shared by every instance.
        kBeanClass = RuntimeArea.class;
        sBeanIcon = new ResLoader(kBeanClass).loadImage("/com/mathworks/ide/resources/figureicon.gif");
    }
}
