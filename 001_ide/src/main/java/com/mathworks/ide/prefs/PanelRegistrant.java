/*
 * Pairs a preferences area name with a class name string, and holds a panel reference that stays
 * null until setThePanel is called.
 */
package com.mathworks.ide.prefs;

import com.mathworks.mwt.MWPanel;

class PanelRegistrant {
    private String fPrefsArea;
    private String fClassName;
    private MWPanel fThePanel;

    public PanelRegistrant(String prefsArea, String className) {
        fPrefsArea = prefsArea;
        fClassName = className;
    }

    public String getPrefsArea() {
        return fPrefsArea;
    }

    public String getRegistrant() {
        return fClassName;
    }

    public MWPanel getThePanel() {
        return fThePanel;
    }

    public void setThePanel(MWPanel panel) {
        fThePanel = panel;
    }
}
