package com.mathworks.page.propertyeditor.panels.hg;

import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditTabPanel;
import com.mathworks.page.propertyeditor.propeditwidgets.InspectorGroup;
import com.mathworks.page.utils.PropertyEnumChoices;

import java.util.ResourceBundle;

/**
 * The property editor for objects of different types, and for any type without a panel of its
 * own: one tab listing the properties the objects share, each with a widget for its kind.
 */
public class MixedPropEdit extends PropEditTabPanel {
    private static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.panels.hg.resources.RES_hgpanels");
    public static final String TAB_PROPERTIES = fRes.getString("mixed.tabname");

    public MixedPropEdit(PropertyEnumChoices choices) {
        super(choices);
    }

    protected String[] getTabNames() {
        return new String[] {TAB_PROPERTIES};
    }

    protected PropEditGroup mtGetDefaultTab(PropertyEnumChoices choices) {
        return new InspectorGroup(choices);
    }

    public String getHelpTopicKeyName() {
        return "proped_mixed_" + super.getHelpTopicKeyName();
    }

    public String getHelpTopicMapName() {
        return "mixed_proped";
    }
}
