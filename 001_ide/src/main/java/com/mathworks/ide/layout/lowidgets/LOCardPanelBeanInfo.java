/*
 * Describes LOCardPanel to the JavaBeans Introspector with a display name, a 16x16 color icon and
 * five editable properties. Two of them, panelCount and value, are bound to the panel's
 * subpanel-count and visible-index accessors instead of getter names derived from the property
 * name. The style property is offered as a fixed list of named integer choices.
 */
package com.mathworks.ide.layout.lowidgets;

import com.mathworks.beans.BeanUtils;
import com.mathworks.beans.EnumPair;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class LOCardPanelBeanInfo extends SimpleBeanInfo {

    private static final Class kBeanClass = LOCardPanel.class;
    private static final String kBeanDisplayName = "Card Panel";
    private static final String kBeanIconPath = "resources/cardpanelicon.gif";

    private static Image sBeanIcon = BeanUtils.loadIcon(kBeanClass,kBeanIconPath);

    /**
     * Labels shown for the style property's integer values; LOCardPanel's constructor sets style
     * 4, which appears here as Simple.
     */
    private static final EnumPair[] kStyleTags = {
	new EnumPair("Etched", 0),
	new EnumPair("Embossed", 1),
	new EnumPair("Raised", 2),
	new EnumPair("Recessed", 3),
	new EnumPair("Simple", 4),
        new EnumPair("None", 5)
    };

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            return new PropertyDescriptor[] {
		BeanUtils.property(kBeanClass, "bounds"),
		BeanUtils.property(kBeanClass, "panelCount",
				    "getSubpanelCount", "setSubpanelCount"),
		BeanUtils.property(kBeanClass, "name"),
		BeanUtils.property(kBeanClass, "style", kStyleTags),
		BeanUtils.property(kBeanClass, "value",
				   "getSubpanelIndex", "setSubpanelIndex"),
            };
        } catch (IntrospectionException e) {
            // SimpleBeanInfo returns null here, which makes the Introspector fall back to
            // reflection over the class.
            return super.getPropertyDescriptors();
        }
        }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor beanDescriptor = new BeanDescriptor(kBeanClass);
        beanDescriptor.setDisplayName(kBeanDisplayName);
        return beanDescriptor;
    }

    public Image getIcon(int iconKind) {
        Image icon = null;

        switch (iconKind) {
        case ICON_COLOR_16x16:
            icon = sBeanIcon;
            break;
        }

        return icon;
    }
}
