package com.mathworks.mwt;

import com.mathworks.beans.BeanUtils;
import com.mathworks.beans.EnumPair;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * <code>BeanInfo</code> class for <code>MWButton</code>,
 * which is a push button control.  This
 * class provides a description of the bean and its properties.
 *
 * @see BeanUtils#property
 **/

public class MWButtonBeanInfo extends SimpleBeanInfo
{
    /**
     * @return The <code>PropertyDescriptor</code>s of the properties of
     * this bean.
     * @see #getBeanDescriptor
     **/

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // If any property fails introspection, the SimpleBeanInfo default is returned, which
        // leaves property discovery to the Introspector.
        try
        {
            return new PropertyDescriptor[] {
                BeanUtils.property(kBeanClass, "bounds"),
                BeanUtils.property(kBeanClass, "font"),
                BeanUtils.property(kBeanClass, "label"),
                BeanUtils.property(kBeanClass, "name"),
                BeanUtils.property(kBeanClass, "enabled"),
                BeanUtils.property(kBeanClass, "textAlignment", kTextAlignTags),
            };
        }
        catch(IntrospectionException e) { return super.getPropertyDescriptors(); }
    }

    /**
     * @return The <code>BeanDescriptor</code> for this bean.
     * @see #getPropertyDescriptors
     **/

    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor _retVal = new BeanDescriptor(kBeanClass);
        _retVal.setDisplayName(kBeanDisplayName);
        return _retVal;
    }

    /**
     * @param iconType One of <code>BeanInfo</code>'s icon constants.
     * @return A 16x16 color image if <code>iconType</code> is
     * <code>ICON_COLOR_16x16</code>.  Otherwise returns <code>null</code>.
     **/

    public java.awt.Image getIcon(int iconType)
    {
        java.awt.Image _retVal = null;

        switch(iconType)
            {
            // Only the 16x16 colour icon is provided; every other icon type yields null.
            case BeanInfo.ICON_COLOR_16x16:
                _retVal = loadImage(kBeanIconPath);
                break;
            }
        return _retVal;
    }

    private static final Class   kBeanClass = MWButton.class;
    private static final String  kBeanDisplayName = "push button";
    private static final String  kBeanIconPath    = "resources/MWButton.gif";
    /**
     * Tags are listed in display order Left, Center, Right, which differs from the order of their
     * values.
     */
    private static final EnumPair[] kTextAlignTags = new EnumPair[] {
        new EnumPair("Left", 1),
        new EnumPair("Center", 0),
        new EnumPair("Right", 2),
    };
}
