/*
 * Tells bean tools which properties, events, display name and icon LOScrollbar exposes, replacing
 * the lists MWScrollbarBeanInfo would report. Each getter builds fresh descriptor arrays on every
 * call. If introspection of any named property or event fails, the getter falls back to the
 * parent's list. The icon is loaded once, at class initialization.
 */
package com.mathworks.ide.layout.lowidgets;

import com.mathworks.beans.BeanUtils;
import com.mathworks.mwt.MWScrollbarBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class LOScrollbarBeanInfo extends MWScrollbarBeanInfo {

	private static final Class kBeanClass = LOScrollbar.class;
	private static final String kBeanDisplayName = "Scrollbar";
	private static final String kBeanIconPath = "/com/mathworks/mwt/resources/MWScrollbar.gif";

	private static Image sBeanIcon = BeanUtils.loadIcon(kBeanClass, kBeanIconPath);

	public PropertyDescriptor[] getPropertyDescriptors() {
		PropertyDescriptor[] pdesc = null;
		// If any single lookup throws, the parent's descriptors replace the whole array; nothing
		// is merged. The events entry lets a tool edit the LOEvents handler through LOScrollbar's
		// getEvents and setEvents.
		try {
			pdesc = new PropertyDescriptor[] { BeanUtils.propertyTip(kBeanClass, "blockIncrement", "page up/down increment"),
					BeanUtils.property(kBeanClass, "bounds"), BeanUtils.propertyTip(kBeanClass, "maximum", "maximum value"),
					BeanUtils.propertyTip(kBeanClass, "minimum", "minimum value"), BeanUtils.property(kBeanClass, "name"),
					BeanUtils.propertyTip(kBeanClass, "unitIncrement", "step up/down increment"),
					BeanUtils.property(kBeanClass, "value"), BeanUtils.propertyTip(kBeanClass, "visibleAmount", "relative thumb size"),
					BeanUtils.property(kBeanClass, "events"), };
		} catch (IntrospectionException e) {
			pdesc = super.getPropertyDescriptors();
		}
		return pdesc;
	}

	public EventSetDescriptor[] getEventSetDescriptors() {
		EventSetDescriptor[] esep = null;
		try {
			// Adjustment events are the only event set exposed; a lookup failure falls back to the
			// parent's event sets.
			esep = new EventSetDescriptor[] { BeanUtils.adjustmentEvt(kBeanClass), };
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
		// Only the 16x16 colour icon is supplied; any other kind returns null.
		case BeanInfo.ICON_COLOR_16x16:
			img = sBeanIcon;
			break;
		}
		return img;
	}
}
