/*
 * Describes the RuntimeArea bean to JavaBeans introspection. It gives a display name of "Window",
 * a 16x16 color icon loaded once when the class initializes, and five property descriptors. All of
 * them are bound to the class that kBeanClass resolves by name through loadClass when this class
 * initializes.
 */
package com.mathworks.ide.layout;

import com.mathworks.mwt.MWImageResource;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class RuntimeAreaBeanInfo extends SimpleBeanInfo {

    private static final String kBeanDisplayName
        = "Window";

    private static final String kBeanIconPath
        = "/com/mathworks/ide/resources/figureicon.gif";

    static Class sRuntimeAreaClass;

    /**
     * sRuntimeAreaClass is still null when this runs, so the class is loaded here and cached in
     * that field; a load failure surfaces as NoClassDefFoundError during class initialization.
     */
    private static final Class kBeanClass
        = (sRuntimeAreaClass != null) ?
          sRuntimeAreaClass :
          (sRuntimeAreaClass
           = loadClass("com.mathworks.ide.layout.RuntimeArea"));

    private static Image sBeanIcon
        = null;

    static {
        sBeanIcon
            = new MWImageResource(kBeanIconPath).getImage();
    }

    /**
     * bounds and color map to accessors whose names differ from the property; font, name and title
     * rely on the default getX/setX naming. If any one descriptor throws, the whole array is
     * dropped and the SimpleBeanInfo default (null) is returned, which lets the Introspector
     * analyse the class itself.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            return new PropertyDescriptor[]{
                property("bounds",
                         "getDocumentBounds",
                         "setDocumentBounds"),
                property("color",
                         "getBackground",
                         "setBackground"),
                property("font"),
                property("name"),
                property("title"),
            };
        }
        catch (IntrospectionException exc) {
            return super.getPropertyDescriptors();
        }
    }

    private static PropertyDescriptor property(final String prop)
        throws IntrospectionException
    {
        return new PropertyDescriptor(prop,
                                      kBeanClass);
    }

    private static PropertyDescriptor property(final String prop,
                                               final String read,
                                               final String write)
        throws IntrospectionException
    {
        return new PropertyDescriptor(prop,
                                      kBeanClass,
                                      read,
                                      write);
    }

    public BeanDescriptor getBeanDescriptor() {
        final BeanDescriptor bd
            = new BeanDescriptor(kBeanClass);
        bd.setDisplayName(kBeanDisplayName);
        return bd;
    }

    /**
     * Only ICON_COLOR_16x16 yields an image; every other kind returns null.
     */
    public Image getIcon(final int whichIcon) {
        Image icon = null;
        switch (whichIcon) {
        case ICON_COLOR_16x16:
            icon = sBeanIcon;
            break;
        }
        return icon;
    }

    /**
     * Turns the checked ClassNotFoundException into an Error so this can be called from a static
     * field initializer.
     */
    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        }
        catch (final ClassNotFoundException exc) {
            throw new NoClassDefFoundError(exc.getMessage());
        }
    }
}
