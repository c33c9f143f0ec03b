/*
 * Describes LOTabLayer to bean tools as a "Panel" whose only listed property is its label, with a
 * 16x16 colour icon loaded once at class initialization.
 */
package com.mathworks.ide.layout.lowidgets;

import com.mathworks.beans.BeanUtils;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class LOTabLayerBeanInfo extends SimpleBeanInfo {

	private static final Class kBeanClass = LOTabLayer.class;
	private static final String kBeanDisplayName = "Panel";
	private static final String kBeanIconPath = "resources/subpanelicon.gif";

	private static Image sBeanIcon = BeanUtils.loadIcon(kBeanClass, kBeanIconPath);

	public PropertyDescriptor[] getPropertyDescriptors() {
		PropertyDescriptor[] pdesc = null;
		try {
			// Editing label in a tool goes through LOTabLayer.setLabel, which also renames the tab
			// in its owner. On failure, the SimpleBeanInfo default returns null, which tells the
			// Introspector to analyse the class itself.
			pdesc = new PropertyDescriptor[] { BeanUtils.property(kBeanClass, "label"), };
		} catch (IntrospectionException e) {
			pdesc = super.getPropertyDescriptors();
		}
		return pdesc;
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(kBeanClass);
		bd.setDisplayName(kBeanDisplayName);
		return bd;
	}

	public Image getIcon(final int iconType) {
		Image img = null;
		switch (iconType) {
		// Any icon kind other than 16x16 colour returns null.
		case BeanInfo.ICON_COLOR_16x16:
			img = sBeanIcon;
			break;
		}
		return img;
	}
}
