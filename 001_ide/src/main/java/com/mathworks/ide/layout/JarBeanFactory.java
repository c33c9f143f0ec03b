package com.mathworks.ide.layout;

import com.mathworks.util.jarloader.JarInfo;

import java.beans.BeanInfo;

class JarBeanFactory extends ObjectFactory  {
    
    private JarInfo fJarInfo;
    private int     fIndex;
    
    JarBeanFactory(JarInfo aJarInfo, int aIndex)  {
	super();
	
	fJarInfo= aJarInfo;
	fIndex= aIndex;
	
	try {
	    BeanInfo aBeanInfo= fJarInfo.getBeanInfo(fIndex);
	    
	    // Use the bean info class to get the actual class so we
	    //    don't have to bring it in just yet
	    Class aBeanClass= aBeanInfo.getBeanDescriptor().getBeanClass();
	    
	    // See if the bean is an AWT component.
	    int aType= 29;	    
	    if (!java.awt.Component.class.isAssignableFrom(aBeanClass))  {
		aType= 30;
	    }
	    
	    // Initialize with the bean info
	    initialize(aType, aBeanInfo);
	}
	catch (Exception e) {
	    // Fall back to the name alone
	    int aType= 29;
	    // If the bean info cannot be read, only the name is used and the type stays 29.
	    initialize(aType, fJarInfo.getName(fIndex), null);
	}
    }
    
    Object buildObject() {
	try {
	    return fJarInfo.getInstance(fJarInfo.getName(fIndex));
	}
	catch (Exception e)
	{ 
	    // Any failure to create the instance yields null, so callers must handle null.
	    return null;
	}
    }
}
