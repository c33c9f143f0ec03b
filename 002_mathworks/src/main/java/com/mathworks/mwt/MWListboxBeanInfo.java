package com.mathworks.mwt;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class MWListboxBeanInfo extends SimpleBeanInfo {
    /**
     * The Class is looked up once and cached in mwListboxClass. If the lookup fails, a
     * NoClassDefFoundError is thrown while this class initializes.
     */
    private static final Class kBeanClass = (MWListboxBeanInfo.mwListboxClass != null) ? MWListboxBeanInfo.mwListboxClass : (MWListboxBeanInfo.mwListboxClass = loadClass("com.mathworks.mwt.MWListbox"));
    private static final String kBeanDisplayName = "listbox";
    /** location of icon */
    private static final String kBeanIconPath = "/com/mathworks/mwt/resources/MWListbox.gif";

    static Class mwListboxClass;
    static Class stringArrayEditorClass;

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor result = new BeanDescriptor(kBeanClass);
        result.setDisplayName(kBeanDisplayName);
        // This marks the bean as a lightweight component for builder tools.
        result.setValue("lightweight",new Boolean(true));
        return result;
    }

    /**
     * If any one property has no matching accessors, the whole list falls back to the superclass
     * result, and no property is described.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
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
        // The editor class is loaded on first use and cached in stringArrayEditorClass.
        result.setPropertyEditorClass((stringArrayEditorClass != null) ? stringArrayEditorClass : (stringArrayEditorClass = loadClass("com.mathworks.beans.editors.StringArrayEditor")));
        // This lets the string array editor accept empty entries.
        result.setValue("StringArrayEditor.AllowBlanks",new Boolean(true));
        return result;
    }

    public Image getIcon(int type) {
        Image result = null;
        // Only the 16x16 color icon is provided. Every other type gets null.
        switch(type) {
            case ICON_COLOR_16x16:
                result = loadImage(kBeanIconPath);
                break;
        }
        return result;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // A missing class surfaces as an Error, so callers such as property() need no checked
            // exception for it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
