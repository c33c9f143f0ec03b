package com.mathworks.page.propertyeditor;

import com.mathworks.page.utils.PropertyEnumChoices;

/**
 * The empty panel the property editor shows while no object is being edited: a tab panel of
 * the editor's size without tabs.
 */
public class PropEditNullTabPanel extends PropEditTabPanel
{
    public PropEditNullTabPanel()
    {
        super();
    }

    protected String[] getTabNames()
    {
        return new String[0];
    }

    protected PropEditGroup mtGetDefaultTab(PropertyEnumChoices choices)
    {
        return new PropEditGroup();
    }

    protected boolean hasInfoPanel()
    {
        return false;
    }
}
