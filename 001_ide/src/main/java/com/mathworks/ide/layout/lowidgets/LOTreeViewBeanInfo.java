/*
 * Bean metadata for LOTreeView: eight properties, the action and item event sets, a display name
 * and a 16x16 color icon from the MWT resources. The four icon properties are built directly with
 * PropertyDescriptor and tagged with one shared list of named image choices. The other four come
 * from BeanUtils. Any IntrospectionException falls back to the SimpleBeanInfo default of null, so
 * the Introspector uses reflection instead.
 */
package com.mathworks.ide.layout.lowidgets;

import com.mathworks.beans.BeanUtils;
import com.mathworks.beans.editors.MWImageResourceNameTagPair;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class LOTreeViewBeanInfo extends SimpleBeanInfo
{
    private static final Class kBeanClass = LOTreeView.class;
    private static final String kBeanDisplayName = "Tree View";
    private static final String kBeanIconPath = "/com/mathworks/mwt/resources/MWTList.gif";
    private static Image sBeanIcon = BeanUtils.loadIcon(kBeanClass, kBeanIconPath);

    /**
     * Display names paired with resource paths; these are the same three images LOTreeView loads
     * as its defaults.
     */
    private static MWImageResourceNameTagPair[] sImageResourceTags = {
        new MWImageResourceNameTagPair("Disk Icon", "/com/mathworks/mwt/resources/diskwin.gif"),
        new MWImageResourceNameTagPair("Folder Icon", "/com/mathworks/mwt/resources/folderwin.gif"),
        new MWImageResourceNameTagPair("Document Icon", "/com/mathworks/mwt/resources/document.gif")
    };

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            return new PropertyDescriptor[] {
                imageResourceProperty("leafIcon"),
                imageResourceProperty("openIcon"),
                imageResourceProperty("closedIcon"),
                imageResourceProperty("rootIcon"),
                BeanUtils.property(kBeanClass, "name"),
                BeanUtils.property(kBeanClass, "font"),
                BeanUtils.property(kBeanClass, "bounds"),
                BeanUtils.property(kBeanClass, "events"),
            };
        }
        catch (IntrospectionException e) { return super.getPropertyDescriptors(); }
    }

    /**
     * The standard PropertyDescriptor constructor looks up the getter and setter on LOTreeView,
     * e.g. getLeafIcon and setLeafIcon for leafIcon, and throws IntrospectionException if either
     * is missing. The choices are attached under the attribute name NamedResources.
     */
    private static PropertyDescriptor imageResourceProperty(String name) throws IntrospectionException
    {
        PropertyDescriptor descriptor = new PropertyDescriptor(name, kBeanClass);
        descriptor.setValue("NamedResources", sImageResourceTags);
        return descriptor;
    }

    public EventSetDescriptor[] getEventSetDescriptors()
    {
        try
        {
            return new EventSetDescriptor[] {
                BeanUtils.actionEvt(kBeanClass),
                BeanUtils.itemEvt(kBeanClass),
            };
        }
        catch (IntrospectionException e) { return super.getEventSetDescriptors(); }
    }

    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor beanDescriptor = new BeanDescriptor(kBeanClass);
        beanDescriptor.setDisplayName(kBeanDisplayName);

        return beanDescriptor;
    }

    public Image getIcon(int iconKind)
    {
        Image retVal = null;

        switch (iconKind)
        {
            case BeanInfo.ICON_COLOR_16x16:
                retVal = sBeanIcon;
                break;
        }

        // Null for any icon kind except ICON_COLOR_16x16.
        return retVal;
    }

}
