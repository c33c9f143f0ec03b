/*
 * Describes FullMatrix to JavaBeans introspection: getBeanDescriptor builds a new descriptor
 * labelled "Full Matrix" on each call, and getIcon supplies the matrixicon.gif resource for the
 * 16x16 colour kind.
 */
package com.mathworks.ide.objectbrowser.workspaceobject;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.SimpleBeanInfo;

/** 
 * FullMatrix Bean Info
 * 
 */
public
class FullMatrixBeanInfo extends SimpleBeanInfo
{
	//fields
	static final private Class kBeanClass = FullMatrix.class;
    	
	static final private String kBeanDisplayName = "Full Matrix";
	static final private String kBeanIconPath = "/com/mathworks/ide/workspace/resources/matrixicon.gif";	
    
    //methods
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(kBeanClass);
		bd.setDisplayName(kBeanDisplayName);
		return bd;
	}	
	

    public Image getIcon(int iconKind) 
    {
		Image iconImage = null;
	
		// Only ICON_COLOR_16x16 loads the image; mono and 32x32 requests, and any unknown kind,
		// return null, meaning no icon is offered for them.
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
