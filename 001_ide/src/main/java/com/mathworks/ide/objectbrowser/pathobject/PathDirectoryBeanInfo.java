/*
 * Supplies JavaBeans metadata for PathDirectory: a new descriptor named "Directory" on each call,
 * and a 16x16 colour folder icon whose resource path the constructor picks by platform.
 */
package com.mathworks.ide.objectbrowser.pathobject;

import com.mathworks.util.PlatformInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.SimpleBeanInfo;

public class PathDirectoryBeanInfo extends SimpleBeanInfo
{
    static final private Class kBeanClass = PathDirectory.class;
    static final private String kBeanDisplayName = "Directory";
    /**
     * Static, so every instance shares it; each constructor call rewrites it with the same
     * platform-chosen path before getIcon can read it.
     */
    private static String beanIconPath = null;

	public PathDirectoryBeanInfo()
	{
	    // WIN Specific
	    if (PlatformInfo.getPlatform() == 1)
		{
	    	beanIconPath = "/com/mathworks/mwt/resources/folderwin.gif";
		}
		else
		{
		    beanIconPath = "/com/mathworks/mwt/resources/folder.gif";
		}   
		
	}

    public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor beanDescriptor =  new BeanDescriptor(kBeanClass);

		beanDescriptor.setDisplayName(kBeanDisplayName);
		return beanDescriptor;
	}

    public Image getIcon(int iconKind) 
    {
		Image iconImage = null;
	
		// Only the 16x16 colour kind loads an image; the other three kinds and any unknown value
		// return null, meaning no icon of that kind.
		switch(iconKind) {
	    	case BeanInfo.ICON_COLOR_16x16:
				iconImage = loadImage(beanIconPath);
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
