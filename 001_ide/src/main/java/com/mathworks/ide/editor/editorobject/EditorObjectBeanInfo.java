/*
 * Describes EditorObject to JavaBeans introspection as "Editor files", with a fixed editor icon.
 */
package com.mathworks.ide.editor.editorobject;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

public class EditorObjectBeanInfo extends SimpleBeanInfo {
	private static final Class kBeanClass = EditorObject.class;
	private static final String kBeanDisplayName = "Editor files";
	private static final String kBeanIconPath = "/com/mathworks/mwt/resources/editor.gif";

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(kBeanClass);
		bd.setDisplayName(kBeanDisplayName);

		return bd;
	}

	/**
	 * Returns the image only for ICON_COLOR_16x16; other kinds give null.
	 */
	public Image getIcon(int iconKind) {
		Image result = null;

		switch (iconKind) {
		case ICON_COLOR_16x16:
			result = loadImage(kBeanIconPath);
			break;
		}

		return result;
	}
}
