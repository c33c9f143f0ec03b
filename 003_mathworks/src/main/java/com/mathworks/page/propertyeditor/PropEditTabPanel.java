/*
 * Builds a tabbed property editor whose subclass supplies the tab names, a default tab and any
 * other tabs. The constructor builds the default tab immediately and fills every other slot, plus
 * an optional info tab, with a "Loading panel..." placeholder. It then reads property values for
 * the handle, initializes the default tab and schedules CreateNonDefaultTabsRunnable through
 * MLEval.whenMatlabReady. That runnable builds the remaining tabs, registers the PropertyChanger
 * ones, initializes them with the same values and swaps each placeholder's content for the real
 * panel through addPanel. The panel size is a cached, font-based dimension, and the help key and
 * map names are derived from the selected tab and the class name.
 */
package com.mathworks.page.propertyeditor;

import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.page.propertyeditor.propeditwidgets.GObjectInfoGroup;
import com.mathworks.page.utils.MLEval;
import com.mathworks.page.utils.PropertyEnumChoices;
import com.mathworks.page.utils.PropertyPair;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Toolkit;

//=============================================================================
public abstract class PropEditTabPanel extends PropEditGroup {
    public static final String TAB_INFO = GObjectInfoGroup.TAB_INFO;
    /**
     * Computed on the first getDefaultSize call and then reused for every instance.
     */
    public static Dimension PANEL_SIZE = null;
    /**
     * Carries the constructor's choices, values and default tab so the remaining tabs can be built
     * later.
     */
    private class CreateNonDefaultTabsRunnable implements Runnable {
        private PropertyEnumChoices fChoices;
        private PropertyPair fValues;
        private PropertyChanger fExclude;

        public CreateNonDefaultTabsRunnable(
            PropertyEnumChoices aChoices,
            PropertyPair aValues,
            PropertyChanger aExclude) {
            fChoices = aChoices;
            fValues = aValues;
            fExclude = aExclude;
        }

        public void run() {
            Component[] pnl = mtGetNonDefaultTabs(fChoices);
            for (int i = 0; i < pnl.length; i++) {
                if (pnl[i] instanceof PropertyChanger)
                    PropEditTabPanel.this.insert((PropertyChanger) pnl[i]);
            }
            GObjectInfoGroup grpInfo = null;
            if (PropEditTabPanel.this.hasInfoPanel()) {
                grpInfo = new GObjectInfoGroup(fChoices);
                PropEditTabPanel.this.insert(grpInfo);
            }
            // The default tab is set as the list's exclude item only while initialize runs, then
            // cleared.
            PropEditTabPanel.this.getPropertyChangerList().setExcludeItem(
                fExclude);
            PropEditTabPanel.this.initialize(fValues);
            PropEditTabPanel.this.getPropertyChangerList().setExcludeItem(
                null);

            //now add the panels
            String[] s = PropEditTabPanel.this.getTabNames();
            // Maps component indexes to tab names while skipping the default tab's name. With
            // names {A, B, C}, default index 1 and two components, component 0 gets A and
            // component 1 skips to C.
            int iDef = getDefaultTabNameIndex();
            int iWhich = 0;
            for (int i = 0; i < pnl.length; i++) {
                if (i == iDef) iWhich++;
                PropEditTabPanel.this.addPanel(s[iWhich], pnl[i]);
                iWhich++;
            }
            if (grpInfo != null)
                PropEditTabPanel.this.addPanel(TAB_INFO, grpInfo);
            PropEditTabPanel.this.validate();
        }
    }
    /**
     * Placeholder tab content. Its single-argument add clears the "Loading panel..." label and
     * centers the real panel; the two-argument add it calls is not overridden, so it does not
     * recurse.
     */
    private static class LoadingPanel extends MWPanel {
        private PropEditTabPanel tabPanel;

        public LoadingPanel(PropEditTabPanel pnl) {
            super(new BorderLayout(0, 0));
            tabPanel = pnl;
            add(new MWLabel("Loading panel..."), BorderLayout.CENTER);
        }

        public Component add(Component c) {
            removeAll();
            add(c, BorderLayout.CENTER);
            return c;
        }
    }

    private MWTabPanel fTabPanel;

    //===========================================================================
    public PropEditTabPanel() {
        startup();
    }

    //===========================================================================
    public PropEditTabPanel(PropertyEnumChoices aChoices) {
        startup();
        // Without choices, the built-in debug set is used.
        if (aChoices == null)
            aChoices = debug_EnumChoices();
        preCreateFcn(aChoices);
        String[] s = getTabNames();
        int iDef = getDefaultTabNameIndex();
        // Tabs before and after the default are placeholders, so tab order matches getTabNames
        // from the start.
        for (int i = 0; i < iDef; i++) {
            fTabPanel.addPanel(s[i], new LoadingPanel(this));
        }
        PropEditGroup pnl = mtGetDefaultTab(aChoices);
        fTabPanel.addPanel(s[iDef], pnl);
        // Registers the default tab as a PropertyChanger of this group.
        insert(pnl);
        for (int i = iDef + 1; i < s.length; i++) {
            fTabPanel.addPanel(s[i], new LoadingPanel(this));
        }
        // No tab has this title yet, so the lookup in addPanel fails and the placeholder is added
        // as a new tab.
        if (hasInfoPanel())
            this.addPanel(TAB_INFO, new LoadingPanel(this));

        PropertyPair values = new PropertyPair(aChoices.getHandle());
        try {
            // If reading values fails for any reason, the handle is stored first so
            // debug_PropertyPair builds its fallback values with that same handle.
            values.mtPopulate();
        } catch (Exception e) { //TODO: figure out what to catch.
            this.setHandle(values.getHandle());
            values = debug_PropertyPair();
        }

        fTabPanel.selectPanel(iDef);
        this.setHandle(values.getHandle());
        try {
            pnl.initialize(values);
        } catch (Exception e) { //TODO: figure out what to catch.
        }

        // Deferred work is scheduled only when there is more than one tab name or an info tab.
        if ((s.length > 1) || hasInfoPanel()) {
            MLEval.whenMatlabReady(
                new CreateNonDefaultTabsRunnable(aChoices, values, pnl));
        }
    }

    //===========================================================================
    private void startup() {
        // The tab panel reports the same cached size as its preferred, minimum and maximum size.
        fTabPanel = new MWTabPanel() {
            public Dimension getPreferredSize() {
                return PropEditTabPanel.getDefaultSize();
            }
            public Dimension getMaximumSize() {
                return PropEditTabPanel.getDefaultSize();
            }
            public Dimension getMinimumSize() {
                return PropEditTabPanel.getDefaultSize();
            }
        };
        fTabPanel.setFont(PropertyEditor.getDefaultFont());
        fTabPanel.setOrientation(MWTabPanel.TOP);
        add(fTabPanel);
    }

    //===========================================================================
    //abstract
    protected abstract String[] getTabNames();

    //===========================================================================
    protected int getDefaultTabNameIndex() {
        // Subclasses may override this; the index must be valid for the getTabNames array.
        return 0;
    };

    //===========================================================================
    protected void preCreateFcn(PropertyEnumChoices aChoices) {};

    //===========================================================================
    protected abstract PropEditGroup mtGetDefaultTab(
        PropertyEnumChoices aChoices);

    //===========================================================================
    protected boolean hasInfoPanel() {
        // When true, a GObjectInfoGroup tab titled TAB_INFO is added after all named tabs.
        return true;
    };

    //===========================================================================
    protected Component[] mtGetNonDefaultTabs(PropertyEnumChoices aChoices) {
        // By default there are no extra tabs, so only the default tab and the info tab appear.
        return new Component[0];
    }

    //===========================================================================
    public static Dimension getDefaultSize() {
        if (PANEL_SIZE != null)
            return PANEL_SIZE;

        //width
        //width of 38 'M' chars, plus gaps and room for the tabs
        FontMetrics fm =
            Toolkit.getDefaultToolkit().getFontMetrics(
                PropertyEditor.getDefaultFont());
        // For an 'M' width of 10, height 16 and gaps of 5, width = 38*10 + 5*9 + 2*(16+6) = 469
        // and height = 16*22 + 5*16 = 432; gaps of 0 before any PropEditPanel exists are cached
        // as-is.
        int w =
            (30
                + 8) * fm.charWidth('M')
                + (PropEditPanel.DEFAULT_HGAP
                    * 9
                    + 2
                        * (fm.getHeight()
                            + 6));
        //height
        int h =
            fm.getHeight()
                * 22
                + PropEditPanel.DEFAULT_VGAP * 16;
        PANEL_SIZE = new Dimension(w, h);
        return PANEL_SIZE;
    }

    //===========================================================================
    public String[] getPanelNames() {
        String[] retval = new String[fTabPanel.getPanelCount()];
        for (int i = 0; i < retval.length; i++) {
            retval[i] = fTabPanel.getPanelName(i);
        }
        return retval;
    }

    //===========================================================================
    protected MWTabPanel getTabPanel() {
        return fTabPanel;
    }

    //===========================================================================
    public void initialize(PropertyPair aPPair) {
        // A null pair is replaced by the debug values before the parent class initializes.
        if (aPPair == null)
            aPPair = debug_PropertyPair();
        super.initialize(aPPair);
    }

    //===========================================================================
    private void addPanel(String title, Component panel) {
        // If the titled tab holds a LoadingPanel, the panel replaces its content; if the lookup or
        // cast fails, the panel becomes a new tab.
        try {
            ((LoadingPanel) fTabPanel.getPanel(title)).add(panel);
        } catch (Exception e) {
            fTabPanel.addPanel(title, panel);
        }
        panel.repaint();
    }

    //===========================================================================
    public boolean getHasScrollbar() {
        return fTabPanel.getHasScrollbar();
    }

    //===========================================================================
    public void selectPanel(int nID) {
        fTabPanel.selectPanel(nID);
    }

    //===========================================================================
    public void selectPanel(String name) {
        fTabPanel.selectPanel(name);
    }

    //===========================================================================
    public void setHasScrollbar(boolean b) {
        fTabPanel.setHasScrollbar(b);
    }

    //===========================================================================
    public int getSelectedIndex() {
        return fTabPanel.getSelectedIndex();
    }

    //===========================================================================
    public Component getSelectedPanel() {
        return fTabPanel.getSelectedPanel();
    }

    //===========================================================================
    public Component getPanel(String aTitle) {
        return fTabPanel.getPanel(aTitle);
    }

    //===========================================================================
    public String getObjectType() {
        // For a class named pkg.hg.LinePropEdit, the suffix is removed and the whole name
        // lowercased, giving "Line"; in package pkg.foo the result would be "foo.Line".
        String s = this.getClass().getName();
        if (s.endsWith("PropEdit")) {
            s = s.substring(0, s.length() - 8);
            s = s.toLowerCase();
        }
        int iDot = s.lastIndexOf(".");
        String retval =
            s.substring(iDot + 1, iDot + 2).toUpperCase()
                + s.substring(iDot + 2);
        String c = s.substring(0, iDot);
        iDot = c.lastIndexOf(".");
        c = c.substring(iDot + 1);
        if (c.equals("hg")) {
            return retval;
        } else {
            return c + "." + retval;
        }
    }

    /**
     * getHelpTopicKeyName - Implements override of super class
     * method. Creates topic key name based on current tab.
     *
     * @return java.lang.String
     */
    //===========================================================================
    public String getHelpTopicKeyName() {
        // An index within the named tabs gives that name in lowercase with '/' replaced by '_', so
        // "Axis/Grid" becomes "axis_grid"; a higher index is the info tab ("info"); -1, from no
        // selection or a swallowed exception, gives "objectmain".
        int whichTab = -1;
        String helpname = null;
        try {
            whichTab = getSelectedIndex();
        } catch (Exception e) {
        } finally {
            String[] tabs = getTabNames();
            if ((whichTab >= 0) && (whichTab < tabs.length)) {
                helpname = tabs[whichTab].toLowerCase();
                helpname = helpname.replace('/', '_');
            } else if (whichTab >= tabs.length) {
                helpname = "info";
            } else
                helpname = "objectmain";// reasonably safe condition
        }
        return helpname;
    }

    /**
     * getHelpTopicMapName - Implements override of super class
     * method. Creates string for the location and name of the topic map.
     *
     * @return java.lang.String
     */
    //===========================================================================
    public String getHelpTopicMapName() {
        // The last package segment and the lowercased type joined by '_', so pkg.hg.LinePropEdit
        // gives "hg_line".
        String objectName = this.getClass().getName();
        if (objectName.endsWith("PropEdit")) {
            objectName =
                objectName.substring(0, objectName.length() - "PropEdit".length());
            objectName = objectName.toLowerCase();
        }

        int objIX = objectName.lastIndexOf(".");
        String objectType = objectName.substring(objIX + 1);
        String objectDir = objectName.substring(0, objIX);
        int dirIX = objectDir.lastIndexOf(".");
        objectDir = objectDir.substring(dirIX + 1);

        return objectDir + "_" + objectType;
    }

    //===========================================================================
    protected PropertyEnumChoices debug_EnumChoices() {
        // Fallback choices when none are passed: common property names, each with an array of
        // allowed values that is empty for properties without a fixed list.
        PropertyEnumChoices c = new PropertyEnumChoices();
        c.put("ButtonDownFcn", new String[0]);
        c.put("Clipping", new String[] { "on", "off" });
        c.put("Children", new String[0]);
        c.put("CreateFcn", new String[0]);
        c.put("DeleteFcn", new String[0]);
        c.put("BusyAction", new String[] { "queue", "cancel" });
        c.put("HandleVisibility", new String[] { "on", "callback", "off" });
        c.put("HitTest", new String[] { "on", "off" });
        c.put("Interruptible", new String[] { "on", "off" });
        c.put("Parent", new String[0]);
        c.put("Selected", new String[] { "on", "off" });
        c.put("SelectionHighlight", new String[] { "on", "off" });
        c.put("Tag", new String[0]);
        c.put("UIContextMenu", new String[0]);
        c.put("UserData", new String[0]);
        c.put("Visible", new String[] { "on", "off" });

        return c;
    }

    //===========================================================================
    protected PropertyPair debug_PropertyPair() {
        // Fallback values for the same property names, tied to the current handle.
        PropertyPair p = new PropertyPair(getHandle());
        p.put("ButtonDownFcn", "");
        p.put("Clipping", "on");
        p.put("Children", new double[0]);
        p.put("CreateFcn", "");
        p.put("DeleteFcn", "");
        p.put("BusyAction", "queue");
        p.put("HandleVisibility", "on");
        p.put("HitTest", "on");
        p.put("Interruptible", "on");
        p.put("Parent", new double[0]);
        p.put("Selected", "off");
        p.put("SelectionHighlight", "on");
        p.put("Tag", "");
        p.put("UIContextMenu", new double[0]);
        p.put("UserData", new double[0]);
        p.put("Visible", "on");
        return p;
    }
}
