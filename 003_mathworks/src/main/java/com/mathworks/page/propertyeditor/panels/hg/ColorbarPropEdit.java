/*
 * Builds a one-tab property editor for a colorbar. The tab panel reports a single tab name and
 * hands construction of that tab to a nested group. The group lays out the tick, tick-label,
 * colormap, orientation and direction controls on one grid-bag panel. It stores the tick and
 * tick-label widgets in fields of the owning editor so that its initialize method can reach them
 * later. Editing Tick or TickLabel makes propertyChanged add the matching mode property set to
 * manual, and initialize disables each text widget whose mode reads auto.
 */
package com.mathworks.page.propertyeditor.panels.hg;

import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.propertyeditor.PropEditTabPanel;
import com.mathworks.page.propertyeditor.propeditwidgets.CheckboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.ColormapWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EditareaWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EditfieldWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EnumRadioGroupWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.PropEditWidget;
import com.mathworks.page.utils.PropertyEnumChoices;
import com.mathworks.page.utils.PropertyPair;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ResourceBundle;

/**
 * The property editor for the colorbar.
 * <P>The colorbar property editor contains the following tabs
 * <DL>
 * <DT>Scale
 * <DD>The ticks of the colorbar can be adjusted, and the colormap can be selected
 * </DL>
 */
public class ColorbarPropEdit extends PropEditTabPanel
{
    /**
     * Shared by every instance and by the nested group; getString throws MissingResourceException
     * at class initialization if a key is absent.
     */
    private static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.panels.hg.resources.RES_hgpanels");

    /**
     * Reuses the axes scale tab key from the same bundle rather than a colorbar-specific one.
     */
    static public final String TAB_SCALE = fRes.getString("axes.tabname.scale");    // "Scale"

    /**
     * Both widgets are assigned only inside the ColorbarGroup constructor, so they stay null until
     * mtGetDefaultTab has built that group.
     */
    private EditareaWidget wTickLabel;
    private EditfieldWidget wTick;

    public ColorbarPropEdit(PropertyEnumChoices SharedInfo)
    {
        super(SharedInfo);
    }

    protected String[] getTabNames()
    {
        // One name, matching the single group returned by mtGetDefaultTab.
        return new String[]{TAB_SCALE};
    }

    protected PropEditGroup mtGetDefaultTab(PropertyEnumChoices SharedInfo)
    {
        return new ColorbarGroup(this, SharedInfo);
    }// end mtGetDefaultTab

    public boolean hasInfoPanel()
    {
        return true;
    }

    public String getHelpTopicKeyName()
    {
        // The result is the fixed prefix followed by whatever the superclass returns: a superclass
        // value of "x" gives "proped_colorbar_x".
        return new StringBuffer("proped_colorbar_").append(super.getHelpTopicKeyName()).toString();
    }

    public String getHelpTopicMapName()
    {
        return "colorbar_proped";
    }

    /**
     * Static nested class, so it has no implicit outer instance and receives the editor through
     * the constructor to reach wTick and wTickLabel.
     */
    private static class ColorbarGroup extends PropEditGroup
    {
        private ColorbarPropEdit owner;

        public ColorbarGroup(final ColorbarPropEdit par, PropertyEnumChoices SharedInfo)
        {
            GridBagConstraints gbc = new GridBagConstraints();
            owner = par;

            // Every control goes into this inner panel, and placing it at NORTH of the
            // BorderLayout keeps it at the top at its preferred height.
            PropEditPanel east = new PropEditPanel(this);

            setLayout(new BorderLayout());
            add(east, BorderLayout.NORTH);
            east.setLayout(new GridBagLayout());

            //Ticks
            CheckboxWidget tickModeCheckbox = new CheckboxWidget("TickMode", new String[]{"auto", "manual"});
            // The mode checkbox is added with false and the Tick field right after it with true,
            // and the TickLabel pair below repeats the same pattern.
            PropEditPanel.AddLabelControl(tickModeCheckbox, fRes.getString("axes.prompt.ticks"), 1, false, east, gbc);
            tickModeCheckbox.setPromptString("Auto");

            // Written into the owner's field rather than a local so initialize can toggle it
            // through owner.
            par.wTick = new EditfieldWidget("Tick", 4);
            par.wTick.setHasPrompt(false);
            PropEditPanel.ConstrainAddControl(par.wTick, 1, true, east, gbc);

            //TickLabels
            CheckboxWidget tickLabelModeCheckbox = new CheckboxWidget("TickLabelMode", new String[]{"auto", "manual"});
            PropEditPanel.AddLabelControl(tickLabelModeCheckbox, fRes.getString("axes.prompt.ticklabels"), 1, false, east, gbc);
            tickLabelModeCheckbox.setPromptString("Auto");

            // The override keeps the minimum width but raises the minimum height to the preferred
            // height, so the grid-bag layout cannot squeeze the nine-row area below its preferred
            // size.
            par.wTickLabel = new EditareaWidget("TickLabel", 2) {
                public Dimension getMinimumSize() {
                    Dimension resPref  = super.getMinimumSize();
                    resPref.height = super.getPreferredSize().height;
                    return resPref;
                }
            };

            par.wTickLabel.setHasPrompt(false);
            par.wTickLabel.setNumRows(9); // enough to appear scrollable
            par.wTickLabel.setHScrollStyle(1);
            PropEditPanel.ConstrainAddControl(par.wTickLabel, 1, true, east, gbc);

            PropEditPanel.ConstrainAddSeparator(true, east, gbc);

            //Color Map
            ColormapWidget colormapWidget = new ColormapWidget(2);
            colormapWidget.setHasPrompt(false);
            // The widget's own prompt is turned off, so its prompt name is placed as a separate
            // label, and the widget is then added directly with constraints set by
            // ConstrainControl.
            PropEditPanel.ConstrainAddLabel(colormapWidget.getPromptName(), east, gbc);
            PropEditPanel.ConstrainControl(1, true, gbc);
            east.add(colormapWidget, gbc);

            PropEditPanel.ConstrainAddSeparator(false, east, gbc);

            //Orientation
            EnumRadioGroupWidget orientationRadio = new EnumRadioGroupWidget("Orientation", new String[]{"vert", "horiz"});
            // Display names are given in the same order as the enum values, vertical for vert and
            // horizontal for horiz.
            orientationRadio.setEnumNames(new String[]{fRes.getString("cbar.prompt.vertical"), fRes.getString("cbar.prompt.horizontal")});
            PropEditPanel.AddLabelControl(orientationRadio, fRes.getString("cbar.prompt.orientation"), 1, true, east, gbc);
            orientationRadio.setOrientation(1);

            //Direction
            EnumRadioGroupWidget directionRadio = new EnumRadioGroupWidget("Dir", new String[]{"reverse", "normal"});
            PropEditPanel.AddLabelControl(directionRadio, fRes.getString("cbar.prompt.dir"), 1, true, east, gbc);
            directionRadio.setOrientation(1);
        }// end constructor

        /**
         * Add tick and ticklabelmode manual property value
         * @param pv PropertyPair object
         */
        public void propertyChanged(PropertyPair pv)
        {
            // For example, a pair carrying only Tick leaves here carrying Tick plus
            // TickMode=manual, so the mode is sent together with the edited values.
            if (pv.containsProperty("Tick"))
                pv.put("TickMode", "manual");
            if (pv.containsProperty("TickLabel"))
                pv.put("TickLabelMode", "manual");

            // Called after the puts so the forwarded pair already includes the added mode entries.
            super.propertyChanged(pv);
        }

        /**
         * Initialize method is where we enable/disable controls.
         */
        public void initialize(PropertyPair panelPV)
        {
            // The superclass runs first; the enable state is set afterwards from the same pair.
            super.initialize(panelPV);
            boolean doEnable;
            Object value;

            if (panelPV.containsProperty("TickMode"))
            {
                value = panelPV.getValue("TickMode");
                // A missing property or a non-String value is skipped, leaving the widget's
                // enabled state as it was.
                if (value instanceof String)
                { // Disable tick editing if TickMode = auto
                    // Case-insensitive: "Auto" or "auto" disables the field, and "manual" or any
                    // other string enables it.
                    doEnable = !((String) value).equalsIgnoreCase("auto");
                    ((PropEditWidget) owner.wTick).setEnabled(doEnable);
                }
            }

            if (panelPV.containsProperty("TickLabelMode"))
            {
                value = panelPV.getValue("TickLabelMode");
                if (value instanceof String)
                { // Disable Ticklabel editing if TickLabelMode = auto
                    doEnable = !((String) value).equalsIgnoreCase("auto");
                    ((PropEditWidget) owner.wTickLabel).setEnabled(doEnable);
                }
            }
        }
    }
}
