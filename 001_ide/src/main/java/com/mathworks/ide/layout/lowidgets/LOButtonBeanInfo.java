/*
 * Exposes LOButton to bean tools under the name "Push Button", with a 16x16 color icon, six
 * properties and one action event set. If a descriptor getter hits an IntrospectionException, it
 * returns SimpleBeanInfo's null result so the Introspector falls back to reflection.
 */
package com.mathworks.ide.layout.lowidgets;

import com.mathworks.beans.BeanUtils;
import com.mathworks.beans.EnumPair;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class LOButtonBeanInfo extends SimpleBeanInfo {
    
    private static final Class kBeanClass = LOButton.class;
    
    private static final String kBeanDisplayName = "Push Button";
    private static final String kBeanIconPath = "/com/mathworks/mwt/resources/MWButton.gif";
    
    private static java.awt.Image sBeanIcon = BeanUtils.loadIcon(kBeanClass, kBeanIconPath);
    
    /**
     * Pairs each alignment name with an int for the "textAlignment" property. The array order is
     * Left, Center, Right but the numbers are 1, 0, 2, so reordering entries must keep each name
     * with its own value.
     */
    private static final EnumPair [] kTextAlignTags = {
        new EnumPair("Left", 1),
        new EnumPair("Center", 0),
        new EnumPair("Right", 2)        
    };

    public LOButtonBeanInfo() {
        super();
    }
    
    public PropertyDescriptor[] getPropertyDescriptors() {    
        try {
            // Descriptors are reported in this array's order. If any single lookup throws, the
            // whole list is lost and the fallback below applies.
            return new PropertyDescriptor[] {
                BeanUtils.property(kBeanClass, "bounds"),
                BeanUtils.property(kBeanClass, "font"),                            
                BeanUtils.property(kBeanClass, "label"),            
                BeanUtils.property(kBeanClass, "name"),            
                BeanUtils.property(kBeanClass, "textAlignment", kTextAlignTags),
                BeanUtils.property(kBeanClass, "events")
            };
        }
        catch (IntrospectionException ex) {
            return super.getPropertyDescriptors();        
        }
    }
    
    public EventSetDescriptor[] getEventSetDescriptors() {
        try {
            return new EventSetDescriptor[] { BeanUtils.actionEvt(kBeanClass) }; 
        }
        catch (java.beans.IntrospectionException ex) {
            return super.getEventSetDescriptors(); 
        }        
    }
    
    public BeanDescriptor getBeanDescriptor() {  
        BeanDescriptor d = new BeanDescriptor(kBeanClass);  
        d.setDisplayName(kBeanDisplayName);
        return d;
    }

    public java.awt.Image getIcon(int iconKind) {
        java.awt.Image icon = null;
        switch (iconKind) {
            
            // Any other icon kind returns null, which under the BeanInfo convention means no icon
            // of that kind is available.
            case java.beans.BeanInfo.ICON_COLOR_16x16 : 
                icon = sBeanIcon; break;
            default : break;
        }
        return icon;
    }

}
