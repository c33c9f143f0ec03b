package com.mathworks.page.propertyeditor.panels.hg;

import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditTabPanel;
import com.mathworks.page.propertyeditor.propeditwidgets.LinePropsGroup;
import com.mathworks.page.propertyeditor.propeditwidgets.MarkerPropsGroup;
import com.mathworks.page.utils.PropertyEnumChoices;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.ResourceBundle;

/**
 * The property editor for a line: a Data tab (XData, YData, ZData) and the Style tab, opened
 * first, with the line and the marker groups side by side.
 */
public class LinePropEdit extends PropEditTabPanel {
    private static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.panels.hg.resources.RES_hgpanels");
    public static final String TAB_DATA = fRes.getString("tabname.data");
    public static final String TAB_STYLE = fRes.getString("tabname.style");

    public LinePropEdit(PropertyEnumChoices choices) {
        super(choices);
    }

    /**
     * Index 1 (TAB_STYLE) is the default tab; the other names follow mtGetNonDefaultTabs.
     */
    protected String[] getTabNames() {
        return new String[] {TAB_DATA, TAB_STYLE};
    }

    protected int getDefaultTabNameIndex() {
        return 1;
    }

    protected PropEditGroup mtGetDefaultTab(PropertyEnumChoices choices) {
        return new LineStyleGroup(choices);
    }

    protected Component[] mtGetNonDefaultTabs(PropertyEnumChoices choices) {
        return new Component[] {new LineDataGroup(choices)};
    }

    public String getHelpTopicKeyName() {
        return "proped_line_" + super.getHelpTopicKeyName();
    }

    public String getHelpTopicMapName() {
        return "line_proped";
    }

    private static class LineStyleGroup extends PropEditGroup {
        LineStyleGroup(PropertyEnumChoices choices) {
            setLayout(new GridLayout(1, 2, 5, 5));
            add(new LinePropsGroup(choices));
            add(new MarkerPropsGroup(choices));
        }
    }
}
