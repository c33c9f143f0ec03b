package com.mathworks.mwt.latex;

import com.mathworks.beans.EnumPair;
import com.mathworks.util.ResLoader;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

// BeanInfo for TexComponent.
public class TexComponentBeanInfo extends SimpleBeanInfo {

    // static //

    private static final Class kBeanClass;

    /**
     * Shown by builder tools such as an IDE palette.
     */
    private static final String kBeanDisplayName = "TeX View";

    /**
     * Resolved by ResLoader relative to the bean class.
     */
    private static final String kBeanIconPath = "resources/TexComponent.gif";

    private static Image sBeanIcon;

    // See code in static initializer

    private static final EnumPair[] kAlignmentTags;

    static {

        // Cache the Class object for the bean before any property descriptors
        // are created.

        kBeanClass = TexComponent.class;

        // Load the bean's icon image.

        sBeanIcon = null;
        // Needs kBeanClass, so it has to come after the class lookup above.
        sBeanIcon =
            new ResLoader(kBeanClass)
                .loadImage(kBeanIconPath);

        // Create the tag objects for the Alignment property, so that it
        // uses a combo-box in property editors.

        kAlignmentTags = new EnumPair[] {
            new EnumPair("Left", 0),
            new EnumPair("Center", 1),
            new EnumPair("Right", 2), };
    }

    // property descriptors //

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor desc[] = new PropertyDescriptor[] {
                property("alignment",                kAlignmentTags),
                property("background"),
                property("bounds"),
                property("defaultFontSize"),
                property("foreground"),
                property("name"),
                property("text"),
                property("opaque") };
            return desc;
        }
        catch (IntrospectionException exc) {
            // SimpleBeanInfo returns null here, which makes the Introspector fall back to
            // reflection over the whole bean.
            return super.getPropertyDescriptors();
        }
    }

    private static PropertyDescriptor property(String name)
        throws IntrospectionException
    {
        // Throws IntrospectionException when the bean lacks a matching getter or setter pair.
        return new PropertyDescriptor(name, kBeanClass);
    }

    private static PropertyDescriptor property(String name, EnumPair[] tags)
        throws IntrospectionException
    {
        PropertyDescriptor newbie = new PropertyDescriptor(name, kBeanClass);

        // Use a combo-box-based editor for updating properties that only make sense
        // as discrete choices.

        newbie.setPropertyEditorClass(com.mathworks.beans.editors.EnumEditor.class);

        // The tag list is handed to the editor through the descriptor's named attribute.
        newbie.setValue("EnumTags", tags);

        return newbie;
    }

    // The bean's display name is also useful (IDE may display the bean in a palette)

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(kBeanClass);
        desc.setDisplayName(kBeanDisplayName);
        return desc;
    }

    // Icons are used by the IDE to visually indicate the presence of the bean in the palette.

    public Image getIcon(int iconType) {
        Image result = null;
        // Only the 16x16 colour icon is supplied; every other type returns null.
        switch (iconType) {
            case BeanInfo.ICON_COLOR_16x16:
                result = sBeanIcon;
                break;
        }
        return result;
    }
}
