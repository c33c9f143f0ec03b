package com.mathworks.ide.objectbrowser.workspaceobject;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.SimpleBeanInfo;

/** 
 * StructMatrix Bean Info
 * 
 */
public
class StructMatrixBeanInfo extends SimpleBeanInfo
{
	// fields
	static Class structMatrixClass;
	/**
	 * structMatrixClass is still null when this runs, so the class is looked up once at class
	 * initialization. A missing class makes initialization fail.
	 */
	static final private Class kBeanClass = structMatrixClass != null ?
								structMatrixClass :
								(structMatrixClass 
					     			= classForName("com.mathworks.ide.objectbrowser.workspaceobject.StructMatrix"));
    	
	static final private String kBeanDisplayName = "Structure";
	static final private String kBeanIconPath = "/com/mathworks/ide/workspace/resources/structicon.gif";	
    
    // methods
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(kBeanClass);
		bd.setDisplayName(kBeanDisplayName);
		return bd;
	}	
	

    public Image getIcon(int iconKind) 
    {
		Image iconImage = null;
	
		// Only the 16x16 color icon is provided; other kinds return null, meaning no icon.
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
    
    
     static Class classForName(String className)
     {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException thrown) 
        {
            // Rethrown as an Error because a static initializer cannot throw checked exceptions.
            throw new NoClassDefFoundError(thrown.getMessage());
        }
    }
}
