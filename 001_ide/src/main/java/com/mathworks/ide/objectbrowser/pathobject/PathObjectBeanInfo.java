/*
 * Supplies JavaBeans metadata for PathObject: a fresh BeanDescriptor named "Path" on each call
 * and, for the 16x16 colour kind only, the path.gif icon loaded as a class resource.
 */
package com.mathworks.ide.objectbrowser.pathobject;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.SimpleBeanInfo;

public class PathObjectBeanInfo extends SimpleBeanInfo
{
    static final private Class kBeanClass = PathObject.class;
    static final private String kBeanDisplayName = "Path";
    static final private String kBeanIconPath = "/com/mathworks/mwt/resources/path.gif";

    public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor beanDescriptor =  new BeanDescriptor(kBeanClass);

		beanDescriptor.setDisplayName(kBeanDisplayName);
		return beanDescriptor;
	}

    public Image getIcon(int iconKind) 
    {
		Image iconImage = null;
	
		// Every other icon kind, listed or not, leaves iconImage null; loadImage itself also
		// yields null when the resource cannot be read.
		switch(iconKind) {
	    	case BeanInfo.ICON_COLOR_16x16:
				iconImage = loadImage(kBeanIconPath);
				break;
			
	    	case BeanInfo.ICON_MONO_16x16:
				break;

	    	case BeanInfo.ICON_COLOR_32x32:
				break;
			
	    	case BeanInfo.ICON_MONO_32x32:
				break;
		}

		return iconImage;
	}
}
