/*
 * Describes EditorEntry to JavaBeans introspection with the display name "Editor file" and one
 * small color icon. The icon path is chosen when an instance is built, using the platform
 * appearance.
 */
package com.mathworks.ide.editor.editorobject;

import com.mathworks.util.PlatformInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

public class EditorEntryBeanInfo
    extends SimpleBeanInfo
{
    private static final Class kBeanClass = EditorEntry.class;
    private static final String kBeanDisplayName = "Editor file";

    /**
     * Static, so each construction overwrites the one path that all instances share; getIcon reads
     * whatever the latest constructor set.
     */
    private static String beanIconPath = null;

    public EditorEntryBeanInfo() {
        // Appearance 1 selects the Windows-style icon
        if (PlatformInfo.getAppearance() == 1)
            beanIconPath = "/com/mathworks/mwt/resources/mwin.gif";
        else
            beanIconPath = "/com/mathworks/mwt/resources/m.gif";
    }

    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor bd = new BeanDescriptor(kBeanClass);
        bd.setDisplayName(kBeanDisplayName);

        return bd;
    }

    /**
     * Only ICON_COLOR_16x16 yields an image; every other icon kind returns null.
     */
    public Image getIcon(int iconKind)
    {
        Image result = null;

        switch (iconKind)
        {
        case ICON_COLOR_16x16:
            result = loadImage(beanIconPath);
            break;
        }

        return result;
    }
}
