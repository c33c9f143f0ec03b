/*
 * Patch property page that reuses the surface property page but supplies PatchDataGroup as its
 * data tab. Help lookups use the patch_proped map.
 */
package com.mathworks.page.propertyeditor.panels.hg;

import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.utils.PropertyEnumChoices;

public class PatchPropEdit extends SurfacePropEdit {
    public PatchPropEdit(PropertyEnumChoices choices) {
        super(choices);
    }

    public PropEditGroup getDataPanel(PropertyEnumChoices choices) {
        return ((PropEditGroup) new PatchDataGroup(choices));
    }

    public String getHelpTopicKeyName() {
        String keyName = super.getHelpTopicKeyName();
        // Assumes the inherited key begins with "objectproplist": for example, "objectproplist_x"
        // becomes "proped_patch_x", and a key shorter than that prefix makes substring throw.
        String trimmedName = keyName.substring("objectproplist".length(), keyName.length());
        return "proped_patch" + trimmedName;
    }
    
    public String getHelpTopicMapName() {
        return "patch_proped";
    }
    
}
