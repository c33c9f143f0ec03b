/*
 * Describes MWLabel to JavaBeans tools: a display name, a fixed set of editable properties, and a
 * 16x16 color icon loaded once when the class initializes.
 */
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
 *  Bean information for MWLabel
 */
public class MWLabelBeanInfo extends SimpleBeanInfo {

    private static final Class kBeanClass = MWLabel.class;
    private static final String kBeanDisplayName = "Label";
    private static final String kBeanIconPath = "resources/MWLabel.gif";

    private static Image sBeanIcon;
    
    /**
     * Maps the names a property editor shows to the MWLabel alignment constants that setAlignment
     * accepts.
     */
    private static final EnumPair[] kAlignmentTags = {
												new EnumPair( "Left",    MWLabel.LEFT ),
												new EnumPair( "Center",  MWLabel.CENTER ),
												new EnumPair( "Right",   MWLabel.RIGHT )
    };

    static {
	// Resolved relative to kBeanClass and shared by all instances.
	sBeanIcon = BeanUtils.loadIcon(kBeanClass, kBeanIconPath);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
	try {
			return new PropertyDescriptor[] {
									BeanUtils.property(kBeanClass, "alignment", kAlignmentTags),
									BeanUtils.property(kBeanClass, "background"),
									BeanUtils.property(kBeanClass, "bounds"),
									BeanUtils.property(kBeanClass, "enabled"),
									BeanUtils.property(kBeanClass, "foreground"),
									BeanUtils.property(kBeanClass, "font"),
									BeanUtils.property(kBeanClass, "name"),
									BeanUtils.property(kBeanClass, "text"),
									BeanUtils.property(kBeanClass, "opaque"),
			};
		} catch (IntrospectionException ex) {
			// SimpleBeanInfo returns null here, which tells the Introspector to derive the
			// properties by reflection instead.
			return super.getPropertyDescriptors();
		}
    }





    public BeanDescriptor getBeanDescriptor() {
	BeanDescriptor bean = new BeanDescriptor(kBeanClass);
	bean.setDisplayName(kBeanDisplayName);
	
	return bean;
    }

    /**
     * Only ICON_COLOR_16x16 has an icon; every other kind returns null, as does this kind if
     * loadIcon yielded null.
     */
    public Image getIcon(int iconKind) { 
	Image rval = null;
	switch (iconKind) {
	case BeanInfo.ICON_COLOR_16x16:
	    rval = sBeanIcon;
	    break;
	default:
	    break;
	}
	
	return rval;
    }

}
