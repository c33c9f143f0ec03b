/*
 * Describes LORadioButton to bean tools, reusing the checkbox bean info it extends but replacing
 * the display name and icon. The icon is loaded once, when the class initializes, and every call
 * shares it.
 */
package com.mathworks.ide.layout.lowidgets;

import com.mathworks.beans.BeanUtils;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;

public class LORadioButtonBeanInfo extends LOCheckboxBeanInfo {

	private static final Class kBeanClass = LORadioButton.class;
	private static final String kBeanDisplayName = "Radio Button";
	private static final String kBeanIconPath = "resources/radiobuttonicon.gif";

	private static Image sBeanIcon = BeanUtils.loadIcon(kBeanClass, kBeanIconPath);

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(kBeanClass);
		bd.setDisplayName(kBeanDisplayName);
		return bd;
	}

	/**
	 * @see LOCheckboxBeanInfo#getIcon
	 */
	public Image getIcon(final int iconType) {
		Image img = null;
		switch (iconType) {
		// Only the 16x16 colour request gets the icon; every other icon kind returns null.
		case BeanInfo.ICON_COLOR_16x16:
			img = sBeanIcon;
			break;
		}
		return img;
	}
}
