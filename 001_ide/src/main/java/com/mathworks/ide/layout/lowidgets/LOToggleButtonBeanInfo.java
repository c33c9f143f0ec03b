/*
 * Bean metadata for LOToggleButton: seven properties, one item event set, a display name and a
 * 16x16 color icon. Descriptors are rebuilt through BeanUtils helpers on each call. If
 * introspection fails, the SimpleBeanInfo default of null is returned, so the Introspector falls
 * back to reflection.
 */
package com.mathworks.ide.layout.lowidgets;

import com.mathworks.beans.BeanUtils;
import com.mathworks.beans.EnumPair;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class LOToggleButtonBeanInfo extends SimpleBeanInfo
{
    private static final Class kBeanClass = LOToggleButton.class;
    private static final String kBeanDisplayName = "Toggle Button";
    private static final String kBeanIconPath = "resources/togglebuttonicon.gif";
    private static Image sBeanIcon = BeanUtils.loadIcon(kBeanClass, kBeanIconPath);
    /**
     * Labels paired with integer values for the textAlignment property, passed to
     * BeanUtils.property with it. The list order is Left, Center, Right, but the values are 1, 0,
     * 2, so a value is not its position in the list.
     */
    private static final EnumPair[] kTextAlignTags = {
        new EnumPair("Left", 1),
        new EnumPair("Center", 0),
        new EnumPair("Right", 2)
    };

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            return new PropertyDescriptor[] {
                BeanUtils.property(kBeanClass, "bounds"),
                BeanUtils.property(kBeanClass, "font"),
                BeanUtils.property(kBeanClass, "label"),
                BeanUtils.property(kBeanClass, "name"),
                BeanUtils.property(kBeanClass, "textAlignment", kTextAlignTags),
                BeanUtils.property(kBeanClass, "state"),
                BeanUtils.property(kBeanClass, "events")
            };
        }
        catch (IntrospectionException e) { return super.getPropertyDescriptors(); }
    }

    public EventSetDescriptor[] getEventSetDescriptors()
    {
        try
        {
            // Only item events are exposed here, unlike the action and text events of the text
            // field.
            return new EventSetDescriptor[] {
                BeanUtils.itemEvt(kBeanClass),
            };
        }
        catch (IntrospectionException e) { return super.getEventSetDescriptors(); }
    }

    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor beanDescriptor = new BeanDescriptor(kBeanClass);
        beanDescriptor.setDisplayName(kBeanDisplayName);

        return beanDescriptor;
    }

    public Image getIcon(int iconKind)
    {
        Image retVal = null;

        switch (iconKind)
        {
            case BeanInfo.ICON_COLOR_16x16:
                retVal = sBeanIcon;
                break;
        }

        // Null for every icon kind other than ICON_COLOR_16x16.
        return retVal;
    }

}
