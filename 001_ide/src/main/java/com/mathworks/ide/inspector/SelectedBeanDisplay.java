/*
 * Shows the registry's current selection as an icon and a text label in a left-aligned panel.
 * Changing the registry moves listeners from the old one to the new one and redraws at once, and
 * the handler redraws on selection changes and objectChanged events. For one object, the label
 * comes from its BeanInfo display name plus a property such as a uicontrol's String or Tag. The
 * icon is chosen from that uicontrol's Style, then the bean's own 16x16 color icon, then a shared
 * unknown icon. All icons are loaded once, when the class is loaded, into a static array indexed
 * by the constants below.
 */
package com.mathworks.ide.inspector;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwt.MWImageCanvas;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.services.ObjectRegistryEvent;
import com.mathworks.services.ObjectRegistryListener;
import com.mathworks.util.ResLoader;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.BeanInfo;
import java.beans.Introspector;

/**
 * <b>SelectedBeanDisplay</b> is an awt Panel subclass that tracks an associated
 * object registry and when notified, displays the bean and icon of the selected object.
 *
 * @see ObjectRegistry
 */
public class SelectedBeanDisplay extends MWPanel
{
    private static final String NO_CLASS = "blah!ugga";

    // picture resources
    private static final String IDE_RES = "/com/mathworks/ide/resources/";
    private static final String LAYOUT_RES = "/com/mathworks/ide/layout/lowidgets/resources/";

    // icon names
    private static final int UIC_PUSHB = 0;
    /**
     * Icon indexes 0 through 9 are read directly from a uicontrol's Style property in getIcon, so
     * their order must not change.
     */
    private static final int UIC_SLIDER = 1;
    private static final int UIC_RADIOB = 2;
    private static final int UIC_CHECKB = 3;
    private static final int UIC_EDIT = 4;
    private static final int UIC_STATIC = 5;
    private static final int UIC_FRAME = 6;
    private static final int UIC_POPUP = 7;
    private static final int UIC_LISTB = 8;
    private static final int UIC_TOGGLEB = 9;
    /**
     * UNKNOWN and MULTIPLE sit after the ten uicontrol styles, and NUM_ICONS (12) sizes the shared
     * array.
     */
    private static final int UNKNOWN = 10;
    private static final int MULTIPLE = 11;
    private static final int NUM_ICONS = 12;
    /**
     * Shared by every instance; it is filled only by the static block at the end of the class.
     */
    private static Image[] sIcons;

    private ObjectRegistry fRegistry;
    /**
     * Built when the field is initialized, so it already exists when the constructor calls
     * setRegistry.
     */
    private RegistryHandler fRegistryHandler = new RegistryHandler();
    private MWImageCanvas fIcon;
    private MWLabel       fLabel;


    /**
     * create with specified registry, to be tracked by panel.
     */
    public SelectedBeanDisplay(ObjectRegistry registry)
    {
        // layout and content
        setLayout(new FlowLayout(FlowLayout.LEFT));
        fIcon = new MWImageCanvas(16, 16);
        // This placeholder text is replaced almost at once, because setRegistry calls
        // updateLabelAndIcon.
        fLabel = new MWLabel(PropertyViewUtils.getResource("status.NoObjects"));
        add(fIcon);
        add(fLabel);

        // registry
        setRegistry(registry);
    }


    /**
     * create with default registry, to be tracked by panel.
     */
    public SelectedBeanDisplay()
    {
        this(ObjectRegistry.getRegistry());
    }


    /**
     * set registry to be tracked by this display.
     */
    public void setRegistry(ObjectRegistry registry)
    {
        // Detaching from the old registry stops its events from redrawing this panel once a
        // different registry is tracked.
        if (fRegistry != null)
        {
            // remove current listeners
            fRegistry.removeItemListener(fRegistryHandler);
            fRegistry.removeObjectRegistryListener(fRegistryHandler);
        }
        fRegistry = registry;
        if (registry != null)
        {
            // add listeners for new registry
            registry.addItemListener(fRegistryHandler);
            registry.addObjectRegistryListener(fRegistryHandler);
        }
        // Shows the new registry's selection without waiting for an event; a null registry shows
        // the no-objects state.
        updateLabelAndIcon();
    }


    private void updateLabelAndIcon()
    {
        // A missing registry and an empty selection both lead to the no-objects branch.
        Object[] selectedObjects = null;
        if (fRegistry != null)
        {
            selectedObjects = fRegistry.getSelectedObjects();
        }

        if (selectedObjects != null && selectedObjects.length > 0)
        {
            if (selectedObjects.length == 1)
            {
                // update display
                Object selectedObject = selectedObjects[0];
                // A single null entry in the selection gets its own status text and no icon.
                if (selectedObject == null)
                {
                    fLabel.setText(PropertyViewUtils.getResource("status.Null"));
                    fIcon.setImage(null);
                }
                else
                {
                    fLabel.setText(getBeanName(selectedObject));
                    fIcon.setImage(getIcon(selectedObject));
                }
            }
            else
            {
                fLabel.setText(PropertyViewUtils.getResource("status.MultipleObjects"));
                fIcon.setImage(sIcons[MULTIPLE]);
            }
        }
        else
        {
            // no selected objects
            fLabel.setText(PropertyViewUtils.getResource("status.NoObjects"));
            fIcon.setImage(null);
        }

        // necessary (why?)
        fLabel.invalidate();
        fIcon.invalidate();
        // The new label text can change the label's preferred size, so the panel is laid out again
        // after its children are invalidated.
        validate();
        repaint();
    }


    private String getBeanName(Object bean)
    {
        BeanInfo info = null;
        String displayName = "";

        // object
        try
        {
            // If introspection fails, info stays null and the simple class name is used instead,
            // e.g. "java.awt.Button" gives "Button"; a name without a dot is kept whole, because
            // lastIndexOf returns -1.
            info = Introspector.getBeanInfo(bean.getClass());
        }
        catch (Exception e)
        {
        }

        // display string
        if (info != null)
        {
            displayName = info.getBeanDescriptor().getDisplayName();
        }
        else
        {
            String className = bean.getClass().getName();
            displayName = className.substring(className.lastIndexOf('.') + 1);
        }

        // name of bean (special WC properties)
        String name = null;
        if (bean instanceof Component)
        {
            name = ((Component) bean).getName();
        }
        else if (bean instanceof UDDObject)
        {
            UDDObject component = (UDDObject) bean;
            // For a uicontrol, the first entry of its String property is used, or its Tag if that
            // is empty.
            if (displayName.equals("uicontrol"))
            {
                String[] strings = (String[]) component.getPropertyValue("String");
                if (strings != null && strings.length > 0)
                    name = strings[0];
                if (name == null || name.length() == 0)
                    name = (String) component.getPropertyValue("Tag");
            }
            else if (displayName.equals("uimenu"))
            {
                name = (String) component.getPropertyValue("Label");
            }
            else if (displayName.equals("uicontextmenu"))
            {
                name = (String) component.getPropertyValue("Tag");
            }
            else if (displayName.equals("axes"))
            {
                name = (String) component.getPropertyValue("Tag");
            }
            else if (displayName.equals("figure"))
            {
                name = (String) component.getPropertyValue("Name");
            }
        }
        // An empty or missing name leaves the display name alone; otherwise a figure named Main
        // reads "figure (Main)".
        if (name != null && name.length() > 0)
        {
            displayName = displayName + " (" + name + ")";
        }
        return displayName;
    }


    /**
     * Tries a style icon for a uicontrol, then the BeanInfo 16x16 color icon, then UNKNOWN; if
     * introspection fails, it goes straight to UNKNOWN.
     */
    private Image getIcon(Object bean)
    {
        BeanInfo info = null;
        Image image = null;

        // object
        try
        {
            info = Introspector.getBeanInfo(bean.getClass());
        }
        catch (Exception e)
        {
        }

        // icon
        if (info != null)
        {
            // special icon possibilities
            if (bean instanceof UDDObject)
            {
                UDDObject udd = (UDDObject) bean;
                String className = info.getBeanDescriptor().getDisplayName();
                if (className.equals("uicontrol"))
                {
                    int style = ((Integer) udd.getPropertyValue("Style")).intValue();
                    // The Style value is used unchanged as an array index, e.g. Style 3 picks the
                    // checkbox icon at UIC_CHECKB.
                    image = sIcons[style];
                }
            }

            if (image == null)
                image = info.getIcon(BeanInfo.ICON_COLOR_16x16);
        }

        // no icon available?
        if (image == null)
        {
            image = sIcons[UNKNOWN];
        }
        return image;
    }


    /**
     * Handler that updates the display on registry events.
     */
    private class RegistryHandler implements ItemListener, ObjectRegistryListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            // Item events from any source other than the current registry are ignored.
            if (e.getItemSelectable() == fRegistry)
                updateLabelAndIcon();
        }

        /**
         * Only objectChanged among the registry events causes a redraw; these handlers do nothing.
         */
        public void objectRegistered(ObjectRegistryEvent e) {}
        public void objectUnregistered(ObjectRegistryEvent e) {}
        public void objectMoved(ObjectRegistryEvent e) {}
        public void transactionStarted(ObjectRegistryEvent e) {}
        public void transactionEnded(ObjectRegistryEvent e) {}

        public void objectChanged(ObjectRegistryEvent e)
        {
            updateLabelAndIcon();
        }
    }


    // static initialization of icons
    static
    {
        // Runs once, when the class is loaded, so MULTIPLE and UNKNOWN are present before any
        // instance reads them.
        final ResLoader resLdr = new ResLoader(SelectedBeanDisplay.class);
        sIcons = new Image[NUM_ICONS];
        sIcons[UNKNOWN] = resLdr.loadImage(IDE_RES + "unknownicon.gif");
        sIcons[MULTIPLE] = resLdr.loadImage(IDE_RES + "multipleobjectsicon.gif");
        sIcons[UIC_PUSHB] = resLdr.loadImage(LAYOUT_RES + "buttonicon.gif");
        sIcons[UIC_SLIDER] = resLdr.loadImage(LAYOUT_RES + "scrollbaricon.gif");
        sIcons[UIC_RADIOB] = resLdr.loadImage(LAYOUT_RES + "radiobuttonicon.gif");
        sIcons[UIC_CHECKB] = resLdr.loadImage(LAYOUT_RES + "checkboxicon.gif");
        sIcons[UIC_EDIT] = resLdr.loadImage(LAYOUT_RES + "edittexticon.gif");
        sIcons[UIC_STATIC] = resLdr.loadImage(LAYOUT_RES + "texticon.gif");
        sIcons[UIC_FRAME] = resLdr.loadImage(LAYOUT_RES + "panelicon.gif");
        sIcons[UIC_POPUP] = resLdr.loadImage(LAYOUT_RES + "popupmenuicon.gif");
        sIcons[UIC_LISTB] = resLdr.loadImage(LAYOUT_RES + "listboxicon.gif");
        sIcons[UIC_TOGGLEB] = resLdr.loadImage(LAYOUT_RES + "togglebuttonicon.gif");
    }

}
