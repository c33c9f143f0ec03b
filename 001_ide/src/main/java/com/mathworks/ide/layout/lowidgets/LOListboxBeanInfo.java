/*
 * Describes LOListbox to bean introspection: a fixed list of properties, three event sets, a
 * display name and an icon. Because LOEvents finds its listener types through Introspector on the
 * component's class, the event sets returned here decide which callbacks a listbox offers and can
 * wire.
 */
package com.mathworks.ide.layout.lowidgets;

import com.mathworks.beans.BeanUtils;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class LOListboxBeanInfo extends SimpleBeanInfo {
    /**
     * kBeanClass must precede sBeanIcon because static fields initialize in text order.
     */
    private static final Class  kBeanClass = LOListbox.class;
    private static final String kBeanDisplayName = "Listbox";
    private static final String kBeanIconPath = "resources/listboxicon.gif";
    /**
     * Loaded once during class initialization and shared by every call to getIcon.
     */
    private static Image sBeanIcon = BeanUtils.loadIcon(kBeanClass, kBeanIconPath);

    public PropertyDescriptor [] getPropertyDescriptors() {
        try {
            // If any descriptor fails to build, the whole list is dropped after printing the stack
            // trace, and the SimpleBeanInfo default, null, is returned so the Introspector falls
            // back to its own analysis.
            PropertyDescriptor[] descriptors = new PropertyDescriptor[] {
                BeanUtils.property(kBeanClass, "events"),
                BeanUtils.property(kBeanClass, "bounds"),
                BeanUtils.property(kBeanClass, "font"),
                BeanUtils.arrayProperty(kBeanClass, "labels"),
                BeanUtils.property(kBeanClass, "multiSelection"),
                BeanUtils.property(kBeanClass, "name"),
                BeanUtils.property(kBeanClass, "borderStyle"),
                BeanUtils.property(kBeanClass, "headerVisible"),
                BeanUtils.arrayProperty(kBeanClass, "headers"),
                BeanUtils.property(kBeanClass, "editable")
            };
            
            return descriptors;
        }
        catch (IntrospectionException e) {
            e.printStackTrace();
        }
        
        return super.getPropertyDescriptors();
    }
    
    public EventSetDescriptor [] getEventSetDescriptors() {
        try {
            // Unlike the property list, a failure here is swallowed without any output and also
            // falls back to the null default.
            EventSetDescriptor[] events = new EventSetDescriptor[] {
                 BeanUtils.actionEvt(kBeanClass),
                 BeanUtils.itemEvt(kBeanClass),
                 BeanUtils.valueEvt(kBeanClass)
            };
            
            return events;
        }
        catch (IntrospectionException e) { }
        
        return super.getEventSetDescriptors();
    }
    
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor beanDesc = new BeanDescriptor(kBeanClass);
        
        beanDesc.setDisplayName(kBeanDisplayName);
        return beanDesc;
    }
    
    public Image getIcon(int iconKind) {
        Image iconToReturn = null;
        
        // Only the 16x16 color icon is provided; every other kind, including unknown values, gets
        // null.
        switch (iconKind) {
        case ICON_COLOR_16x16:
            iconToReturn = sBeanIcon;
            break;
            
        case ICON_COLOR_32x32:
        case ICON_MONO_16x16:
        case ICON_MONO_32x32:
        default:
            iconToReturn = null;
            break;
        }
        
        return iconToReturn;
    }
}
