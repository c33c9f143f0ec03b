/*
 * Describes LOTable to bean tools with an events property, action, item and value event sets, a
 * display name and an icon. These are layered on top of the bean info the Introspector builds for
 * LOTable's superclass. Descriptors are rebuilt on every call, and the icon is loaded once at
 * class initialization.
 */
package com.mathworks.ide.layout.lowidgets;

import com.mathworks.beans.BeanUtils;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class LOTableBeanInfo extends SimpleBeanInfo {

	private static final Class kBeanClass = LOTable.class;
	private static final String kBeanDisplayName = "Table";
	private static final String kBeanIconPath = "/com/mathworks/mwt/resources/MWTable.gif";

	private static Image sBeanIcon = BeanUtils.loadIcon(kBeanClass, kBeanIconPath);

	/**
	 * Passing the superclass's bean info as additional info lets the Introspector merge the
	 * inherited properties with the single one listed here. If that lookup fails, null means no
	 * additional info is added.
	 */
	public BeanInfo[] getAdditionalBeanInfo() {
		try {
			BeanInfo[] bi = new BeanInfo[1];
			bi[0] = Introspector.getBeanInfo(kBeanClass.getSuperclass());
			return bi;
		} catch (IntrospectionException e) {
			return null;
		}
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		PropertyDescriptor[] pdesc = null;
		try {
			pdesc = new PropertyDescriptor[] { BeanUtils.property(kBeanClass, "events"), };
		} catch (IntrospectionException e) {
			// This fallback prints the stack trace before returning the SimpleBeanInfo default.
			e.printStackTrace();
			pdesc = super.getPropertyDescriptors();
		}
		return pdesc;
	}

	public EventSetDescriptor[] getEventSetDescriptors() {
		EventSetDescriptor[] esep = null;
		try {
			// Three event sets are listed; if any lookup throws, the default from SimpleBeanInfo
			// is used instead.
			esep = new EventSetDescriptor[] { BeanUtils.actionEvt(kBeanClass), BeanUtils.itemEvt(kBeanClass),
					BeanUtils.valueEvt(kBeanClass), };
		} catch (IntrospectionException e) {
			esep = super.getEventSetDescriptors();
		}
		return esep;
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(kBeanClass);
		bd.setDisplayName(kBeanDisplayName);
		return bd;
	}

	public Image getIcon(final int iconType) {
		Image img = null;
		switch (iconType) {
		case BeanInfo.ICON_COLOR_16x16:
			img = sBeanIcon;
			break;
		}
		return img;
	}
}
