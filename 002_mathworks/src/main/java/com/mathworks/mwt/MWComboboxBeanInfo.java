/*
 * Describes MWCombobox to JavaBeans introspection. It gives a display name, one 16x16 color icon
 * and six properties, and "labels" is mapped onto getItems and setItems. If building the property
 * descriptors fails, it falls back to the defaults of SimpleBeanInfo.
 */
package com.mathworks.mwt;

import com.mathworks.beans.BeanUtils;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class MWComboboxBeanInfo extends SimpleBeanInfo {
    private static final Class kBeanClass = MWCombobox.class;
    private static final String kBeanDisplayName = "Combobox";
    private static final String kBeanIconPath = "resources/MWCombobox.gif";
    /**
     * Loaded once when the class is initialized and shared by every call to getIcon.
     */
    private static Image sBeanIcon = BeanUtils.loadIcon(kBeanClass, kBeanIconPath);
    
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            return new PropertyDescriptor[] {
                BeanUtils.property(kBeanClass, "bounds"),
                BeanUtils.property(kBeanClass, "font"),
                BeanUtils.arrayProperty(kBeanClass, "labels", "getItems", "setItems"),
                BeanUtils.property(kBeanClass, "text"),
                BeanUtils.property(kBeanClass, "name"),
                BeanUtils.property(kBeanClass, "textEditable")
                };
        } catch (IntrospectionException e) {
            // SimpleBeanInfo returns null here, which tells the Introspector to discover the
            // properties by reflection.
            return super.getPropertyDescriptors();
        }
    }
    
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(kBeanClass);
        bd.setDisplayName(kBeanDisplayName);
        return bd;
    }
    
    /**
     * Every icon kind other than ICON_COLOR_16x16 returns null, which BeanInfo treats as meaning
     * no icon is available.
     */
    public java.awt.Image getIcon(int iconKind) {
        Image img = null;
        
        switch (iconKind) {
            case BeanInfo.ICON_COLOR_16x16 :
                img = sBeanIcon;
                break;
                // Only the 16x16 color icon is provided
        }
        
        return img;
    }
}
