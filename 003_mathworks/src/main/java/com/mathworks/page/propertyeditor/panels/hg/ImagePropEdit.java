package com.mathworks.page.propertyeditor.panels.hg;

import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditTabPanel;
import com.mathworks.page.propertyeditor.propeditwidgets.TransparencyPropsGroup;
import com.mathworks.page.utils.PropertyEnumChoices;

import java.awt.Component;
import java.util.ResourceBundle;

/**
 * The property editor for the image.
 * <P>The image property editor contains the following tabs
 * <DL>
 * <DT>Data
 * <DD>Image data, data mapping, colormap
 *     <BR>Data (x,y limits)
 *     <BR>Axis buttons (image, ij)
 * <DT>Transparency
 * </DL>
 */

public class ImagePropEdit extends PropEditTabPanel
{
    private static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.panels.hg.resources.RES_hgpanels");
    static final public String TAB_DATA = fRes.getString("tabname.data");
    /**
     * Uses TransparencyPropsGroup's own tab name, so the label matches that group.
     */
    static final public String TAB_ALPHA = TransparencyPropsGroup.TAB_ALPHA;

    /**
     * The constructor.
     */
    public ImagePropEdit(PropertyEnumChoices SharedInfo)
    {
        super(SharedInfo);
    }// end constructor

    protected String[] getTabNames()
    {
        // The order must match the tabs: the data tab from mtGetDefaultTab first, then the one
        // entry from mtGetNonDefaultTabs.
        return new String[]{TAB_DATA, TAB_ALPHA};
    }

    /**
     * Returns a PropEditGroup component to use the data tab
     *
     * @param SharedInfo PropertyEnum class
     * @return PropEditGroup object
     */
    protected PropEditGroup mtGetDefaultTab(PropertyEnumChoices SharedInfo)
    {
        return new ImageDataGroup(SharedInfo);
    }

    /**
     * Returns array of Components to use for additional tabs
     *
     * @param SharedInfo PropertyEnum class
     * @return Component Array
     */
    protected Component[] mtGetNonDefaultTabs(PropertyEnumChoices SharedInfo)
    {
        // One component, paired with TAB_ALPHA.
        return new Component[] {new TransparencyPropsGroup(SharedInfo)};
    }// end mtGetNonDefaultTab

    /**
     * Return the data tab
     *
     * @param SharedInfo PropertyEnum class
     * @return PropEditGroup object
     */
    public static PropEditGroup getDataPanel(PropertyEnumChoices SharedInfo)
    {
        // Builds a new data group on each call, the same as the default tab. Nothing is cached.
        return new ImageDataGroup(SharedInfo);
    }

    /** The help topic associated with this tabbed property editor. */
    public String getHelpTopicKeyName()
    {
        // The help key is "proped_image_" followed by the superclass key.
        return new StringBuffer("proped_image_").append(super.getHelpTopicKeyName()).toString();
    }
    public String getHelpTopicMapName()
    {
        return "image_proped";
    }


}//-- End of ImagePropEdit Class
