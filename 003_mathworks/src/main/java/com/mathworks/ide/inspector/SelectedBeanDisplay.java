/*
 * Shows a 16x16 icon and a text label that sum up the current selection of an ObjectRegistry:
 * nothing, a null entry, one object or several objects. A private handler listens to the registry
 * for item and object-change events and calls updateLabelAndIcon. That method reads the selected
 * objects and, for a single non-null object, asks getBeanName and getIcon for the text and the
 * image. Both helpers introspect the object's class with java.beans.Introspector and fall back to
 * the short class name or the shared unknown icon. setRegistry moves the listeners to a new
 * registry and refreshes the display at once.
 */
package com.mathworks.ide.inspector;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwt.MWImageCanvas;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.services.ObjectRegistryEvent;
import com.mathworks.services.ObjectRegistryListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.lang.reflect.Method;

/**
 * SelectedBeanDisplay is a component which displays an icon and label indicating
 * the state of the ObjectRegistry.
 */
public class SelectedBeanDisplay extends MWPanel {
    private MWImageCanvas fIcon;
    private MWLabel fLabel;

    private static final String NO_CLASS = "blah!ugga";

    private static final String IDE_RES = "/com/mathworks/ide/resources/";
    private static final String LAYOUT_RES = "/com/mathworks/ide/layout/lowidgets/resources/";

    // Icon indices; the uicontrol entries match the value of its Style property
    private static final int UIC_PUSHB = 0;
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
     * UNKNOWN and MULTIPLE come after the ten uicontrol entries, so a Style value can index sIcons
     * directly; NUM_ICONS is one past MULTIPLE.
     */
    private static final int UNKNOWN = 10;
    private static final int MULTIPLE = 11;

    // Number of elements
    private static final int NUM_ICONS = 12;

    // Icons that can show up in the toolbar
    private static Image[] sIcons = new Image[NUM_ICONS];

    static {
        // Runs once when the class loads and fills every index from 0 to 11, so all instances
        // share the same images.
        MWImageResource iconImg = null;

        // Load icons
        iconImg = new MWImageResource(IDE_RES+"unknownicon.gif");
        sIcons[UNKNOWN] = iconImg.getImage();

        iconImg = new MWImageResource(IDE_RES+"multipleobjectsicon.gif");
        sIcons[MULTIPLE] = iconImg.getImage();

        iconImg = new MWImageResource(LAYOUT_RES+"buttonicon.gif");
        sIcons[UIC_PUSHB] = iconImg.getImage();

        iconImg = new MWImageResource(LAYOUT_RES+"scrollbaricon.gif");
        sIcons[UIC_SLIDER] = iconImg.getImage();

        iconImg = new MWImageResource(LAYOUT_RES+"radiobuttonicon.gif");
        sIcons[UIC_RADIOB] = iconImg.getImage();

        iconImg = new MWImageResource(LAYOUT_RES+"checkboxicon.gif");
        sIcons[UIC_CHECKB] = iconImg.getImage();

        iconImg = new MWImageResource(LAYOUT_RES+"edittexticon.gif");
        sIcons[UIC_EDIT] = iconImg.getImage();

        iconImg = new MWImageResource(LAYOUT_RES+"texticon.gif");
        sIcons[UIC_STATIC] = iconImg.getImage();

        iconImg = new MWImageResource(LAYOUT_RES+"panelicon.gif");
        sIcons[UIC_FRAME] = iconImg.getImage();

        iconImg = new MWImageResource(LAYOUT_RES+"popupmenuicon.gif");
        sIcons[UIC_POPUP] = iconImg.getImage();

        iconImg = new MWImageResource(LAYOUT_RES+"listboxicon.gif");
        sIcons[UIC_LISTB] = iconImg.getImage();

        iconImg = new MWImageResource(LAYOUT_RES+"togglebuttonicon.gif");
        sIcons[UIC_TOGGLEB] = iconImg.getImage();
    };

    /**
     * May be null; every use below checks for that, and a null registry shows the no-objects
     * state.
     */
    private ObjectRegistry fRegistry;

        /**
         * One object serves both listener interfaces, so setRegistry can add and remove the same
         * instance on each registry.
         */
        private class RegistryHandler implements ItemListener, ObjectRegistryListener {
            public void itemStateChanged(ItemEvent e) {
                // Item events from any other source are ignored, while objectChanged below
                // refreshes on every change event without such a check.
                if (e.getItemSelectable() == fRegistry) {
                    updateLabelAndIcon();
                }
            }

            public void objectChanged(ObjectRegistryEvent e) {
                updateLabelAndIcon();
            }

            /**
             * Registration, move and transaction events leave the selection display as it is.
             */
            public void objectRegistered(ObjectRegistryEvent e) {}
            public void objectUnregistered(ObjectRegistryEvent e) {}
            public void objectMoved(ObjectRegistryEvent e) {}
            public void transactionStarted(ObjectRegistryEvent e) {}
            public void transactionEnded(ObjectRegistryEvent e) {}
        }

        /**
         * Field initializers run before the constructor body, so the handler already exists when
         * the constructor calls setRegistry.
         */
        private RegistryHandler fRegistryHandler = new RegistryHandler();

        public SelectedBeanDisplay() {
            this(ObjectRegistry.getRegistry());
        }

        public SelectedBeanDisplay(ObjectRegistry registry) {
            setLayout(new FlowLayout(FlowLayout.LEFT));

            // 16 by 16 matches the BeanInfo.ICON_COLOR_16x16 images that getIcon returns.
            fIcon = new MWImageCanvas(16, 16);
            // Placeholder text only; setRegistry at the end of the constructor replaces it with
            // the registry's real state.
            fLabel = new MWLabel(PropertyViewUtils.getResource("status.NoObjects"));

            add(fIcon);
            add(fLabel);

            setRegistry(registry);
        }

        public void setRegistry(ObjectRegistry registry) {
            // Unregister as listener
            if (fRegistry != null) {
                // The handler must be detached from the old registry first; otherwise that
                // registry's objectChanged events would keep overwriting the display with its own
                // selection.
                fRegistry.removeItemListener(fRegistryHandler);
                fRegistry.removeObjectRegistryListener(fRegistryHandler);
            }

            // Set the registry
            fRegistry = registry;

            // Register as listener
            if (fRegistry != null) {
                fRegistry.addItemListener(fRegistryHandler);
                fRegistry.addObjectRegistryListener(fRegistryHandler);
            }

            // Refreshes now, because no event arrives until the selection changes.
            updateLabelAndIcon();
        }

        /**
         * A null registry, a null array or an empty array gives NoObjects with no icon; one null
         * element gives the Null text with no icon; one object gets its own name and icon; two or
         * more get MultipleObjects and the shared icon.
         */
        private void updateLabelAndIcon() {
            Object[] selectedObjects = null;

            if (fRegistry != null) {
                selectedObjects = fRegistry.getSelectedObjects();
            }

            if (selectedObjects != null && selectedObjects.length > 0) {
                if (selectedObjects.length == 1) {
                    if (selectedObjects[0] == null) {
                        fLabel.setText(PropertyViewUtils.getResource("status.Null"));
                        fIcon.setImage(null);
                    } else {
                        fLabel.setText(getBeanName(selectedObjects[0]));
                        fIcon.setImage(getIcon(selectedObjects[0]));
                    }
                } else {
                    fLabel.setText(PropertyViewUtils.getResource("status.MultipleObjects"));
                    fIcon.setImage(sIcons[MULTIPLE]);
                }
            } else {
                fLabel.setText(PropertyViewUtils.getResource("status.NoObjects"));
                fIcon.setImage(null);
            }
        }

        private String getBeanName(Object obj) {

            BeanInfo beanInfo = null;
            String name = null;
            String displayName = null;

            try {
                // Any exception here sends the code to the short-class-name branch below.
                beanInfo = Introspector.getBeanInfo(obj.getClass());
            } catch (Exception e) {
                // If there is no BeanInfo, we will resort to the class
                beanInfo = null;
            }

            // If we are in the case of not having a BeanInfo, then just use the class name
            if (beanInfo != null) {
                // Use a magic method if one exists
                MethodDescriptor methods[] = beanInfo.getMethodDescriptors();
                for (int i=0; i<methods.length; i++) {
                    // The first descriptor with this name wins, and the loop stops there even if
                    // the call then fails.
                    if (methods[i].getMethod().getName().equals("getInspectorToolbarObjectName")) {
                        Method method = methods[i].getMethod();
                        Object[] args = new Object[0];
                
                        try {
                            // Called with no arguments; a method that needs parameters, throws or
                            // returns a non-String lands in the catch, and the name then comes
                            // from the bean's display name.
                            name  = (String)method.invoke(obj, args);
                        } catch (Exception e) {
                            name = null;
                        }
                        break;
                    }
                }

                if (name == null) {
                    // Display name
                    name = beanInfo.getBeanDescriptor().getDisplayName();
                }
            } else {
                name = obj.getClass().getName();
                // For example "java.awt.Button" gives "Button"; with no dot, lastIndexOf returns
                // -1 and the whole name is kept.
                name = name.substring(name.lastIndexOf('.')+1);
            }


            // Get 'display name' of bean, if applicable

            // Display name that is appended to the bean name. Only used for UDD Objects
            // and Components
            String smallDisplayName = null; 

            // Get a possible name for Components
            if (obj instanceof Component) {
                Component comp = (Component)obj;

                smallDisplayName = comp.getName();
            } else if (obj instanceof UDDObject) {
                UDDObject uo = (UDDObject)obj;

                // These branches key on the name chosen above, so a toolbar name from the bean
                // method that differs from "uicontrol" and the rest skips them. Example: Tag "ok"
                // and String {"OK"} give "uicontrol (ok "OK")".
                if (name.equals("uicontrol")) {
                    String strings[] = (String[])uo.getPropertyValue("String");
                    
                    String tempSmallName = "";
                    // Only the first String entry is shown; a null or empty array leaves the
                    // quotes empty.
                    if (strings != null && strings.length > 0) {
                        tempSmallName = strings[0];
                    }

                    smallDisplayName = (String)uo.getPropertyValue("Tag") +
                        " \"" + tempSmallName + "\"";
                } else if (name.equals("uimenu")) {
                    smallDisplayName = (String)uo.getPropertyValue("Label");
                } else if (name.equals("uicontextmenu")) {
                    smallDisplayName = (String)uo.getPropertyValue("Tag");
                } else if (name.equals("axes")) {
                    smallDisplayName = (String)uo.getPropertyValue("Tag");
                } else if (name.equals("figure")) {
                    smallDisplayName = (String)uo.getPropertyValue("Name");
                }
            }

            // A null or empty suffix leaves the bean name without parentheses.
            if (smallDisplayName != null && smallDisplayName.length() > 0) {
                name += " (" + smallDisplayName +
                    ")";
            }


            return name;
        }

        private Image getIcon(Object obj) {

            BeanInfo beanInfo = null;
            Image iconImage = null;

            try {
                beanInfo = Introspector.getBeanInfo(obj.getClass());
            } catch (Exception e) {
                // Ignore, we'll just check for being null
                beanInfo = null;
            }

            if (beanInfo != null) {
                // Special case UIC to use icon reflecting style
                if (obj instanceof UDDObject) {
                    UDDObject uo = (UDDObject)obj;

                    if (beanInfo.getBeanDescriptor().getDisplayName().equals("uicontrol")) {
                        // The Style integer indexes sIcons directly; for example, Style 3 picks
                        // the checkbox icon.
                        int styleIndex = ((Integer)uo.getPropertyValue("Style")).intValue();
                        iconImage = sIcons[styleIndex];
                    }
                }

                if (iconImage == null) {
                    // Reached for every bean other than a uicontrol UDDObject.
                    iconImage = beanInfo.getIcon(BeanInfo.ICON_COLOR_16x16);
                }
            }

            if (iconImage == null) {
                // Covers a missing BeanInfo and a BeanInfo without a 16x16 colour icon.
                iconImage = sIcons[UNKNOWN];
            }

            return iconImage;
        }

    }
