/*
 * Light property page built as a tab panel with one tab titled by LightPropsGroup.TAB_LIGHT, whose
 * content is a LightPropsGroup made from the given choices. Help lookups use the light_proped map
 * and a key prefixed with "proped_light_".
 */
package com.mathworks.page.propertyeditor.panels.hg;

import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditTabPanel;
import com.mathworks.page.utils.PropertyEnumChoices;

public class LightPropEdit extends PropEditTabPanel {

    public LightPropEdit(PropertyEnumChoices choices) {
        super(choices);
    }
    protected String[] getTabNames() {
        return new String[] {LightPropsGroup.TAB_LIGHT};
    }

    protected PropEditGroup mtGetDefaultTab(PropertyEnumChoices choices) {
        return new LightPropsGroup(choices);
    }

    public String getHelpTopicKeyName() {
        return "proped_light_" + super.getHelpTopicKeyName();
    }

    public String getHelpTopicMapName() {
            return "light_proped";
    }
}
