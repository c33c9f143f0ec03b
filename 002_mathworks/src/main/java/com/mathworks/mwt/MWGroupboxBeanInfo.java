package com.mathworks.mwt;

import com.mathworks.beans.EnumPair;
import com.mathworks.util.ResLoader;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class MWGroupboxBeanInfo extends SimpleBeanInfo {

	//
	// Information for the class and icons
	//

	/**
	 * Must be initialized before the static block below, which uses it; the textual order of the
	 * static initializers matters here.
	 */
	private static final Class  kBeanClass = MWGroupbox.class;
	private static final String kBeanDisplayName = "Groupbox";
	private static final String kBeanIconPath = "resources/MWGroupbox.gif";
	private static Image sBeanIcon = null;

	static { sBeanIcon = (new ResLoader(kBeanClass)).loadImage(kBeanIconPath); }

	//
	// Information for the properties
	//

	private static final EnumPair[] kStyleTags = {
			new EnumPair( "Etched",   MWGroupbox.ETCHED   ),
			new EnumPair( "Embossed", MWGroupbox.EMBOSSED ),
			new EnumPair( "Raised",   MWGroupbox.RAISED   ),
			new EnumPair( "Recessed", MWGroupbox.RECESSED ),
			new EnumPair( "Simple",   MWGroupbox.SIMPLE   ),
			new EnumPair( "None",     MWGroupbox.NONE     )
	};

	//
	// Methods to describe properties
	//

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			return new PropertyDescriptor[] {
					property("background"),
					property("bounds"),
					property("font"),
					property("label"),
					property("opaque"),
					property("name"),
					property("style", kStyleTags),
			};
		} catch (IntrospectionException e) {
			// Any failure to describe a property falls back to SimpleBeanInfo, which returns null
			// so the bean is introspected instead.
			return super.getPropertyDescriptors();
		}
	}

	//
	// Add a property descriptor using its default PropertyEditor
	//

	private static PropertyDescriptor property(String propertyName)
		throws IntrospectionException {
		return new PropertyDescriptor(propertyName, kBeanClass);
	}

	//
	// Add a property descriptor for an enumerated property whose values
	// are specified by EnumTags.
	//

	private static PropertyDescriptor property(String propertyName,
																						 EnumPair[]   tags)
		throws IntrospectionException {
		PropertyDescriptor descriptor =
			new PropertyDescriptor(propertyName, kBeanClass);
		// The tags reach the editor through the "EnumTags" descriptor value.
		descriptor.setPropertyEditorClass(com.mathworks.beans.editors.EnumEditor.class);
		descriptor.setValue("EnumTags", tags);
		return descriptor;
	}

	//
	// Describe the Bean itself
	//

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(kBeanClass);
		bd.setDisplayName(kBeanDisplayName);
		return bd;
	}

	//
	// Describe the icons
	//

	public Image getIcon(int iconKind) {
		Image icon = null;
		// Only the 16x16 color icon is provided; every other kind yields null.
		switch (iconKind) {
			case ICON_COLOR_16x16:
				icon = sBeanIcon;
				break;
		}
		return icon;
	}
}
