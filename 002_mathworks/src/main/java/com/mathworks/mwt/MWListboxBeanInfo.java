/*
 * Describes MWListbox to JavaBeans introspection: a display name and lightweight flag, a fixed
 * list of bean properties, and a 16x16 color icon. The property list is built through two helpers,
 * and if building any one of its descriptors fails, the superclass default is returned in its
 * place.
 */
package com.mathworks.mwt;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class MWListboxBeanInfo extends SimpleBeanInfo {
    private static final Class kBeanClass = MWListbox.class;
    private static final String kBeanDisplayName = "listbox";
    /** location of icon */
    private static final String kBeanIconPath = "/com/mathworks/mwt/resources/MWListbox.gif";

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor result = new BeanDescriptor(kBeanClass);
        result.setDisplayName(kBeanDisplayName);
        result.setValue("lightweight",new Boolean(true));
        return result;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // PropertyDescriptor throws IntrospectionException when MWListbox lacks matching
            // accessors for a name, so one bad entry drops the whole list.
            return new PropertyDescriptor[] {
                property("bounds"),
                property("font"),
                arrayProperty("items"),
                property("multiSelection"),
                property("name"),
                property("borderStyle"),
                property("headersVisible"),
                arrayProperty("headers"),
                property("columnCount"),
                property("editable")
            };
        }
        catch (IntrospectionException e){
            return super.getPropertyDescriptors();
        }
    }

    private static PropertyDescriptor property(String name) throws IntrospectionException {
        return new PropertyDescriptor(name,kBeanClass);
    }

    private static PropertyDescriptor arrayProperty(String name) throws IntrospectionException {
        PropertyDescriptor result = new PropertyDescriptor(name,kBeanClass);
        // Array properties get the string-array editor plus an AllowBlanks attribute set to true.
        result.setPropertyEditorClass(com.mathworks.beans.editors.StringArrayEditor.class);
        result.setValue("StringArrayEditor.AllowBlanks",new Boolean(true));
        return result;
    }

    public Image getIcon(int type) {
        Image result = null;
        switch(type) {
            // Only the 16x16 color icon is supplied; every other type leaves result null.
            case ICON_COLOR_16x16:
                result = loadImage(kBeanIconPath);
                break;
        }
        return result;
    }
}
