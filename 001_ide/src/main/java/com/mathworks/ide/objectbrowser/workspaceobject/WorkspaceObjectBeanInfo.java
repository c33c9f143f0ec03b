/*
 * Describes WorkspaceObject to JavaBeans introspection: a bean descriptor with the display name
 * "Workspace", and a 16x16 colour icon loaded from a resource path.
 */
package com.mathworks.ide.objectbrowser.workspaceobject;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.SimpleBeanInfo;

public class WorkspaceObjectBeanInfo extends SimpleBeanInfo {
    // Bean description.
    private static final Class kBeanClass = WorkspaceObject.class;
    private static final String kBeanDisplayName = "Workspace";
    private static final String kBeanIconPath =
	"/com/mathworks/mwt/resources/workspace.gif";
    
    //================================================================
    // SimpleBeanInfo overrides.
    //================================================================
    // Provide bean description.
    public BeanDescriptor getBeanDescriptor() {
	BeanDescriptor desc = new BeanDescriptor(kBeanClass);
	desc.setDisplayName(kBeanDisplayName);
	return desc;
    }

    // Provide icon for testing.
    public Image getIcon(int iconKind) {
	Image icon = null;

	// Only the 16x16 colour kind gets an icon; every other kind, including the 32x32 and
	// monochrome kinds, returns null.
	switch (iconKind) {
	case BeanInfo.ICON_COLOR_16x16:
	    icon = loadImage(kBeanIconPath);
	    break;

	default:
	    break;
	}

	return icon;
    }
    
}
