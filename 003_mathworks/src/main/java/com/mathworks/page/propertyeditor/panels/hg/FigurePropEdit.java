/*
 * Builds the figure property editor with one Style tab. That tab holds color, menu bar, name,
 * number-title, renderer, backing-store and double-buffer controls on a single grid-bag panel. The
 * tab panel names one tab, supplies the nested style group as its default and returns no further
 * tabs. The style group writes the renderer combobox and the double-buffer checkbox into fields of
 * the owning editor. Editing Renderer makes the editor's propertyChanged add RendererMode=manual
 * before passing the pair on to the superclass.
 */
package com.mathworks.page.propertyeditor.panels.hg;

import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.propertyeditor.PropEditTabPanel;
import com.mathworks.page.propertyeditor.propeditwidgets.CheckboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.ColorPickerWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EditfieldWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EnumComboboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.PropEditWidget;
import com.mathworks.page.utils.PropertyEnumChoices;
import com.mathworks.page.utils.PropertyPair;
import com.mathworks.page.utils.TwoPartSeparator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * The property editor for the figure.
 * <P>The figure property editor contains the following tabs
 * <DL>
 * <DT>Style
 * <DD>Style (Color, Menubar, Name, Numbertitle)
 *     Rendering (Renderer and its property mode, Backingstore, Doublebuffer)
 * </DL>
 *
 * <P>
 * Note:  ColorMap and Window Style not Shown
 */
public class FigurePropEdit extends PropEditTabPanel
{
    /**
     * All three tab titles are read from this bundle during class initialization, so a missing key
     * fails when the class is first loaded.
     */
    private static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.panels.hg.resources.RES_hgpanels");
    public static final String TAB_STYLE = fRes.getString("tabname.style");
    public static final String TAB_TITLE = fRes.getString("figure.tabname.title");
    public static final String TAB_RENDERING = fRes.getString("figure.tabname.rendering");

    /**
     * Assigned only inside the FigureStyleTab constructor, and null until mtGetDefaultTab has run.
     */
    private EnumComboboxWidget fRenderCombobox;
    private CheckboxWidget fDblBuff;

    /**
     * The constructor.
     */
    public FigurePropEdit(PropertyEnumChoices SharedInfo)
    {
        super(SharedInfo);

    }// end constructor

    protected String[] getTabNames()
    {
        // Only the style tab is named, which matches the empty array from mtGetNonDefaultTabs.
        return new String[]{TAB_STYLE};
    }

    /**
     * Returns a component to use for the style tab.
     *
     * @param SharedInfo PropertyEnum object
     */
    protected PropEditGroup mtGetDefaultTab(PropertyEnumChoices SharedInfo)
    {
        return new FigureStyleTab(this, SharedInfo);
    }

    /**
     * Returns an array of components for the additional tabs
     *
     * @param SharedInfo PropertyEnum object
     */
    protected Component[] mtGetNonDefaultTabs(PropertyEnumChoices SharedInfo)
    {
        // An empty array, so the style group is the only tab shown.
        return new Component[] {};
    }// end mtGetNonDefaultTab

    /**
     * Maintains property values of renderMode based on Renderer property
     *
     * @param pv PropertyPair object
     */
    public void propertyChanged(PropertyPair pv)
    {
        // For example, a pair holding Renderer=OpenGL is forwarded as Renderer=OpenGL plus
        // RendererMode=manual; pairs without Renderer pass through unchanged.
        if (pv.containsProperty("Renderer"))
            pv.put("RendererMode", "manual");
        super.propertyChanged(pv);
    }// end propertyChanged

    /** The help topic associated with this tabbed property editor. */
    public String getHelpTopicKeyName()
    {
        // The fixed prefix is joined with the superclass value: "x" from super gives
        // "proped_figure_x".
        return new StringBuffer("proped_figure_").append(super.getHelpTopicKeyName()).toString();
    }

    public String getHelpTopicMapName()
    {
        return "figure_proped";
    }

    private static class FigureStyleTab extends PropEditGroup
    {
        /**
         * Holds the editor passed in as par, despite the field name.
         */
        private FigurePropEdit child;

        public FigureStyleTab(FigurePropEdit par, PropertyEnumChoices SharedInfo)
        {
            GridBagConstraints gbc = new GridBagConstraints();

            PropEditPanel panel = new PropEditPanel(this);
            child = par;

            // Uses the panel's standard gaps with zero insets, and the control grid sits at NORTH
            // so it keeps its preferred height.
            setLayout(new BorderLayout(PropEditPanel.DEFAULT_HGAP, PropEditPanel.DEFAULT_VGAP));
            this.setInsets(new Insets(0, 0, 0, 0));
            add(panel, BorderLayout.NORTH);
            panel.setLayout(new GridBagLayout());

            //Color button
            ColorPickerWidget setColorCtrl = new ColorPickerWidget("Color", SharedInfo);
            PropEditPanel.AddLabelControl(setColorCtrl, FigurePropEdit.fRes.getString("figure.prompt.Color"), 1, true, panel, gbc);

            //Menu bar
            EnumComboboxWidget menuBarCombo = new EnumComboboxWidget("MenuBar", SharedInfo);

            // Resource-backed labels replace the displayed names of the two menu bar choices.
            menuBarCombo.setEnumNames(new String[]
            {
                FigurePropEdit.fRes.getString("figure.MenuBar.none"), FigurePropEdit.fRes.getString("figure.MenuBar.figure")
            }); // none;figure
            PropEditPanel.AddLabelControl(menuBarCombo, FigurePropEdit.fRes.getString("figure.Menu"), 1, true, panel, gbc);

            //Name
            EditfieldWidget figNameEditCtrl = new EditfieldWidget("Name", 1);
            PropEditPanel.AddLabelControl(figNameEditCtrl, FigurePropEdit.fRes.getString("figure.prompt.Name"), 1, true, panel, gbc);

            //number title
            CheckboxWidget showNoTitleCheckbox = new CheckboxWidget("NumberTitle");
            PropEditPanel.AddLabelControl(showNoTitleCheckbox, FigurePropEdit.fRes.getString("figure.prompt.NumberTitle"), 1, true, panel, gbc);
            // The row label comes from the figure prompt, while the text beside the box reuses the
            // axes "show" prompt.
            showNoTitleCheckbox.setPromptString(FigurePropEdit.fRes.getString("axes.prompt.show"));
            PropEditPanel.ConstrainAddSeparator(true, panel, gbc);

            //Renderer
            CheckboxWidget rendererModeCheckbox = new CheckboxWidget("RendererMode", SharedInfo);
            // The RendererMode checkbox is added with false, and the renderer combobox follows
            // with a width argument of 2 and true.
            PropEditPanel.AddLabelControl(rendererModeCheckbox, FigurePropEdit.fRes.getString("figure.Renderer"), 1, false, panel, gbc);
            rendererModeCheckbox.setPromptString(FigurePropEdit.fRes.getString("axes.prompt.auto"));

            par.fRenderCombobox = new EnumComboboxWidget("Renderer", SharedInfo);

            // display names for the renderer choices
            Hashtable rendererTypes = new Hashtable(4,1.0f);
            rendererTypes.put("painters", FigurePropEdit.fRes.getString("figure.Renderer.painters"));
            rendererTypes.put("zbuffer", FigurePropEdit.fRes.getString("figure.Renderer.zbuffer"));
            rendererTypes.put("OpenGL", FigurePropEdit.fRes.getString("figure.Renderer.OpenGL"));

            par.fRenderCombobox.setEnumNames(rendererTypes);
            PropEditPanel.ConstrainAddControl(par.fRenderCombobox, 2, true, panel, gbc);
            // The combobox gets an empty prompt because its row label is already supplied by the
            // RendererMode checkbox added just before.
            par.fRenderCombobox.setPromptString("");

            PropEditPanel.ConstrainAddSeparator(true, panel, gbc);

            //Backing store
            PropEditWidget backingStoreCheckbox = new CheckboxWidget("BackingStore");
            PropEditPanel.AddLabelControl(backingStoreCheckbox, FigurePropEdit.fRes.getString("figure.prompt.BackingStore"), 1, true, panel, gbc);
            backingStoreCheckbox.setPromptString(FigurePropEdit.fRes.getString("figure.prompt.Use"));

            // Stored on the editor rather than kept local, like the renderer combobox.
            par.fDblBuff = new CheckboxWidget("DoubleBuffer");
            PropEditPanel.AddLabelControl(par.fDblBuff, FigurePropEdit.fRes.getString("figure.prompt.DoubleBuffer"), 1, true, panel, gbc);
            par.fDblBuff.setPromptString(FigurePropEdit.fRes.getString("figure.prompt.Use"));

            // Added without a constraint, so BorderLayout places the separator in CENTER below the
            // NORTH panel.
            add(new TwoPartSeparator());
        }

        public void initialize(PropertyPair pv)
        {
            // Only delegates; this group applies no enable or disable rules of its own.
            super.initialize(pv);
        }
    }
}
