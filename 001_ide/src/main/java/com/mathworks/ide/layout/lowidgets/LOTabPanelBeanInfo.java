/*
 * Describes LOTabPanel to bean tools: which properties can be edited, the display name and the
 * icon. The labels array property is backed by LOTabPanel.setLabels, which adds or removes tabs to
 * match the array's length.
 */
package com.mathworks.ide.layout.lowidgets;

import com.mathworks.beans.BeanUtils;
import com.mathworks.beans.EnumPair;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class LOTabPanelBeanInfo extends SimpleBeanInfo {

	private static final Class kBeanClass = LOTabPanel.class;
	private static final String kBeanDisplayName = "Tab Panel";
	private static final String kBeanIconPath = "resources/tabpanelicon.gif";

	private static Image sBeanIcon = BeanUtils.loadIcon(kBeanClass, kBeanIconPath);

	public PropertyDescriptor[] getPropertyDescriptors() {
		PropertyDescriptor[] pdesc = null;
		try {
			// panelCount has a null setter, so it is read-only. value is mapped onto
			// getSelectedIndex and selectPanel, so setting it in a tool switches tabs and can
			// notify the subpanel listener. orientation offers the four named choices in
			// kOrientationTags. If any entry fails, the SimpleBeanInfo default is returned.
			pdesc = new PropertyDescriptor[] { BeanUtils.property(kBeanClass, "bounds"), BeanUtils.property(kBeanClass, "font"),
					BeanUtils.arrayProperty(kBeanClass, "labels"), BeanUtils.property(kBeanClass, "orientation", kOrientationTags),
					BeanUtils.property(kBeanClass, "panelCount", "getPanelCount", null), BeanUtils.property(kBeanClass, "name"),
					BeanUtils.property(kBeanClass, "value", "getSelectedIndex", "selectPanel"), };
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
		// Only the 16x16 colour icon is provided; other kinds yield null.
		case BeanInfo.ICON_COLOR_16x16:
			img = sBeanIcon;
			break;
		}
		return img;
	}

	/** Values for the orientation property */
	private static final EnumPair[] kOrientationTags = { new EnumPair("Top", 1),
			new EnumPair("Left", 2), new EnumPair("Bottom", 3),
			new EnumPair("Right", 4) };

}
