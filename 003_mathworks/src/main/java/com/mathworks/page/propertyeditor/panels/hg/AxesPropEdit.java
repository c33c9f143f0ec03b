/*
 * Builds a tabbed property editor for axes objects with three scale tabs (X, Y and Z) and then
 * style, aspect, lights and viewpoint tabs; each widget is bound to a property name. Buttons on
 * the scale, aspect and viewpoint tabs are registered with one shared command center, which routes
 * each press to doCommand. doCommand turns the command index into property values for the current
 * handle, sometimes paired with an evaluated axis command. Each initialize first loads the values
 * and then greys out value controls whose Mode property is auto, and enables the axis location and
 * layer controls only for a flat view. The labels from getTabNames line up with the default tab
 * followed by the non-default tabs, in that order.
 */
package com.mathworks.page.propertyeditor.panels.hg;

import com.mathworks.hg.types.HGHandle;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.propertyeditor.PropEditTabPanel;
import com.mathworks.page.propertyeditor.PropertyChangerBroker;
import com.mathworks.page.propertyeditor.PropertyChangerList;
import com.mathworks.page.propertyeditor.propeditwidgets.CheckboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.ColorPickerWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.DoubleComboboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.DoubleVecSpinnerWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EditareaWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EditfieldWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EnumComboboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EnumRadioGroupWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.FontPropsGroup;
import com.mathworks.page.propertyeditor.propeditwidgets.HandleButtonWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.PropEditWidget;
import com.mathworks.page.utils.HGPreview;
import com.mathworks.page.utils.MLEval;
import com.mathworks.page.utils.MatlabData;
import com.mathworks.page.utils.PropertyEnumChoices;
import com.mathworks.page.utils.PropertyPair;
import com.mathworks.ide.editor.VertFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

public class AxesPropEdit extends PropEditTabPanel
    implements MWCommandTarget {

    /**
     * Shared by every instance and by the static makeAutoTable; the tab name constants below read
     * it when the class loads, so a missing key fails class initialization with a
     * MissingResourceException from getString.
     */
    private static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.panels.hg.resources.RES_hgpanels");

    /**
     * Created in preCreateFcn with this panel as the target, so every registered button reaches
     * doCommand; the tab builders and AxesScaleTab read it through makeButton, so it has to be set
     * before any tab is built.
     */
    protected MWCommandCenter fCommandCenter;

    public static final String TAB_SCALE    = fRes.getString("axes.tabname.scale");
    public static final String TAB_STYLE    = fRes.getString("tabname.style");
    public static final String TAB_LABELS   = fRes.getString("axes.tabname.labels");
    public static final String TAB_ASPECT   = fRes.getString("axes.tabname.aspect");
    /**
     * Taken from LightMultiGroup so this tab label is the same text that group uses.
     */
    public static final String TAB_LIGHTS   = LightMultiGroup.TAB_LIGHTS;
    public static final String TAB_VIEWPOINT= fRes.getString("axes.tabname.viewpoint");

    public AxesPropEdit(PropertyEnumChoices choices) {
        super(choices);
    }

    protected void preCreateFcn(PropertyEnumChoices choices) {
        fCommandCenter = new MWCommandCenter(this);
    }

    /**
     * The first three labels are literal axis letters, not resource strings; the seven entries
     * match the X tab from mtGetDefaultTab followed by the six components from
     * mtGetNonDefaultTabs.
     */
    protected String[] getTabNames() {
        return new String[] { "X", "Y", "Z",
                              TAB_STYLE, TAB_ASPECT, TAB_LIGHTS, TAB_VIEWPOINT
                            };
    }

    protected PropEditGroup mtGetDefaultTab(PropertyEnumChoices choices) {
        return new AxesScaleTab(this, choices, "X");
    }

    /**
     * The order here must follow getTabNames after its first entry: Y, Z, style, aspect, lights,
     * viewpoint.
     */
    protected Component[] mtGetNonDefaultTabs(PropertyEnumChoices choices) {
        return new Component[] {
            new AxesScaleTab(this, choices, "Y"),
            new AxesScaleTab(this, choices, "Z"),
            getStyleTab(this, choices),
            getAspectTab(this, choices),
            getLightsTab(this, choices),
            getViewpointTab(this, choices)
        };
    }

    public void initialize(PropertyPair values) {
        // The superclass loads the values first, and enableCommands then derives the enabled state
        // of controls from the same values.
        super.initialize(values);
        enableCommands(values);
    }

    /**
     * Axes Style Tab
     */
    protected PropEditPanel getStyleTab(PropEditGroup broker, PropertyEnumChoices choices) {
        // Rows are added top to bottom: title button, Box, Layer, Color and LineWidth, with the
        // font group last.
        PropEditPanel pPanel = new PropEditPanel(broker);
        GridBagConstraints c = new GridBagConstraints();

        pPanel.setBroker(broker);
        pPanel.setLayout(new GridBagLayout());
        c.anchor = GridBagConstraints.NORTHWEST;

        // Title Button
        HandleButtonWidget buttonFringeW = new AxesLabelWidget("Title");
        // The title button shows no prompt of its own; the text comes from the label placed to its
        // left.
        buttonFringeW.setHasPrompt(false);
        buttonFringeW.setPromptString("");
        pPanel.ConstrainAddLabel(fRes.getString("axes.prompt.title"), pPanel, c);
        pPanel.ConstrainAddControl(buttonFringeW, 1.0, true, pPanel, c);

        // Box Checkbox
        CheckboxWidget pBox = new CheckboxWidget("Box", choices);
        pPanel.AddLabelControl(pBox, fRes.getString("axes.prompt.Box"), 1.0, true, pPanel, c);
        // The row label and the check box's own prompt text come from two separate resource keys.
        pBox.setPromptString(fRes.getString("axes.prompt.On"));

        // Layer Combobox
        EnumComboboxWidget pLayer = new EnumComboboxWidget("Layer", choices);
        // Display labels for the two Layer choices, given in top then bottom key order.
        pLayer.setEnumNames(new String[] { fRes.getString("axes.Layer.top"), fRes.getString("axes.Layer.bottom") });
        pPanel.AddLabelControl(pLayer, fRes.getString("axes.prompt.Layer"), 1.0, true, pPanel, c);

        // Color Picker Widget
        ColorPickerWidget pColor = new ColorPickerWidget("Color", choices);
        pPanel.AddLabelControl(pColor, fRes.getString("axes.prompt.Color"), 1.0, true, pPanel, c);

        // Line Width Combobox
        DoubleComboboxWidget pWidth = new DoubleComboboxWidget("LineWidth");
        pPanel.AddLabelControl(pWidth, fRes.getString("axes.prompt.LineWidth"), 1.0, true, pPanel, c);

        // Font Panel
        PropEditPanel pFont = new FontPropsGroup(choices, false);

        // Finally..
        c.gridwidth = GridBagConstraints.REMAINDER; // end row
        // gridwidth was set to REMAINDER just above, so the font group takes the rest of the row
        // rather than one cell.
        pPanel.add(pFont, c);
        pFont.setLabel(fRes.getString("axes.group.font"));

        return pPanel;
    }

    /**
     * Axes Aspect Ratio Tab
     *   Plotbox aspect ratio
     *   Data aspect ratio
     *   Aspect shape buttons
     *   Example preview
     **/
    protected MWPanel getAspectTab(PropEditGroup broker, PropertyEnumChoices choices) {
        // BorderLayout places the mode table NORTH, the shape buttons CENTER and the preview WEST.
        MWPanel pPanel = new MWPanel();
        PropEditPanel pA;
        MWPanel pB;
        PropEditPanel pEx;

        pPanel.setLayout(new BorderLayout(PropEditPanel.DEFAULT_HGAP, PropEditPanel.DEFAULT_VGAP));
        pPanel.setInsets(new Insets(0,0,0,0));

        // North Auto Aspect Table
        pA = makeAutoTable(new String[] { "PlotBoxAspectRatio", "DataAspectRatio" },
                           new int[]  {3, 3},
                           broker);
        // The table has two rows, and each row is a three-element vector with its own auto/manual
        // check box bound to PlotBoxAspectRatioMode or DataAspectRatioMode; enableCommands greys
        // out each vector while its mode is auto.
        pA.setLabel(fRes.getString("axes.group.aspect"));
        pPanel.add(pA, BorderLayout.NORTH);

        // Center set of help buttons
        pB = new MWPanel(new VertFlowLayout(1, true));
        // VertFlowLayout stacks the buttons vertically in the order auto, square, equal, and each
        // button sends its command index to doCommand through fCommandCenter.
        pB.setInsets(new Insets(0,0,0,0));
        pPanel.add(pB, BorderLayout.CENTER);

        pB.add(makeButton(fRes.getString("axes.button.auto"),
                          CMD_SHAPE_NORMAL,
                          fCommandCenter,
                          fRes.getString("axes.button.auto.tip")) );
        pB.add(makeButton(fRes.getString("axes.button.square"),
                          CMD_SHAPE_SQUARE,
                          fCommandCenter,
                          fRes.getString("axes.button.square.tip")) );
        pB.add(makeButton(fRes.getString("axes.button.equal"),
                          CMD_SHAPE_EQUAL,
                          fCommandCenter,
                          fRes.getString("axes.button.equal.tip")) );

        // Fake Icon plot for example
        pEx = new PropEditPanel(broker);
        pEx.setLabel(fRes.getString("group.example"));
        pPanel.add(pEx, BorderLayout.WEST);
        // The preview follows the aspect, projection and view properties listed in AspectExample.
        pEx.add(new AspectExample(this));

        return pPanel;
    }

    /**
     * Easily make a mwt button
     **/
    protected MWButton makeButton(final String name,
                                 final int cmd,
                                 final MWCommandCenter cmdCenter,
                                 final String tip) {
        // The button takes the panel's font, is registered with cmdCenter under cmd and has that
        // command enabled, and gets a tooltip attached by constructing MWToolTip on it.
        // Registering the same index more than once, as the three scale tabs do for auto and
        // tight, gives several buttons that all reach the same case in doCommand.
        MWButton pB = new MWButton(name);
        pB.setFont(getFont());
        cmdCenter.addCommandSource(pB, cmd);
        cmdCenter.setCommandEnabled(cmd, true);
        new MWToolTip(pB, tip);
        return pB;
    }

    /**
     * These indices only serve as switch keys in doCommand, so each one must stay distinct; the
     * tight and auto indices sit between the shape and view ranges.
     */
    protected static final int CMD_SHAPE_NORMAL = 50;
    protected static final int CMD_SHAPE_EQUAL = 51;
    protected static final int CMD_SHAPE_SQUARE = 52;
    protected static final int CMD_VIEW_2D = 60;
    protected static final int CMD_VIEW_3D = 61;
    protected static final int CMD_AXIS_TIGHT = 53;
    protected static final int CMD_AXIS_AUTO = 54;

    /**
     * Builds a PropertyPair for the edited handle and applies it in one of two ways. The shape and
     * tight cases pass it to propertyActionPerformed along with an evaluated axis command. The
     * auto and view cases pass only the values to propertyChanged. An index with no case falls to
     * default and changes nothing.
     */
    public void doCommand(int commandIndex) {
        PropertyPair values;
        double h[];

        values = new PropertyPair(getHandle());
        // The same handle converted to a double array, because the evaluated axis command takes it
        // in that form as its first argument.
        h = HGHandle.getHandlesAsDouble(getHandle());

        switch (commandIndex) {
            default:
                break;
            /**
             * Shape property auto, square, manual
             **/
            case CMD_SHAPE_NORMAL:
                // Normal shape resets all three modes to auto alongside evaluating axis with the
                // 'normal' option.
                values.put("PlotBoxAspectRatioMode", "auto");
                values.put("DataAspectRatioMode", "auto");
                values.put("CameraViewAngleMode", "auto");

                propertyActionPerformed(new MLEval("axis", new Object[] {h, "normal"}, 0),
                                        values);
                break;
            case CMD_SHAPE_EQUAL:
                // For equal, the values carry only PlotBoxAspectRatioMode, next to the axis
                // 'equal' evaluation.
                values.put("PlotBoxAspectRatioMode", "auto");
                propertyActionPerformed(new MLEval("axis", new Object[] {h, "equal"}, 0),
                                        values);
                break;
            case CMD_SHAPE_SQUARE:
                // For square, the plot box ratio is fixed at [1 1 1] in manual mode, while the
                // data ratio goes back to auto.
                values.put("PlotBoxAspectRatioMode", "manual");
                values.put("PlotBoxAspectRatio", new double[] {1,1,1});
                values.put("DataAspectRatioMode", "auto");
                propertyActionPerformed(new MLEval("axis", new Object[] {h, "square"}, 0),
                                            values);
                break;
            case CMD_AXIS_TIGHT:
                // For tight, the values set all three limit modes to manual, next to the axis
                // 'tight' evaluation.
                values.put("XLimMode", "manual");
                values.put("YLimMode", "manual");
                values.put("ZLimMode", "manual");

                propertyActionPerformed(new MLEval("axis", new Object[] {h, "tight"}, 0),
                                        values);
                break;
           case CMD_AXIS_AUTO:
                // Auto sets the X, Y and Z limit modes together whichever scale tab's button was
                // pressed, and evaluates nothing.
                values.put("XLimMode", "auto");
                values.put("YLimMode", "auto");
                values.put("ZLimMode", "auto");
                propertyChanged(values);
                break;
           /**
             * ViewPoint buttons
             **/
            case CMD_VIEW_2D:
                // This is the exact [0 90] that is2dView matches, so after values are reloaded the
                // axis location and layer controls can become enabled. The camera modes go back to
                // auto and the projection becomes orthographic.
                values.put("View", new double[] { 0, 90} ); // String:  "[0 90]"
                values.put("CameraPositionMode", "auto");
                values.put("CameraTargetMode", "auto");
                values.put("CameraViewAngleMode", "auto");
                values.put("CameraUpVectorMode", "auto");
                values.put("Projection", "orthographic");
                propertyChanged(values);
                break;
            case CMD_VIEW_3D:
                // is2dView does not match [-37.5 30]; together with the auto camera modes, this
                // case selects perspective projection.
                values.put("View", new double[] { -37.5, 30 } );  // String:  "[-37.5 30]"
                values.put("CameraPositionMode", "auto");
                values.put("CameraTargetMode", "auto");
                values.put("CameraViewAngleMode", "auto");
                values.put("CameraUpVectorMode", "auto");
                values.put("Projection", "perspective");
                propertyChanged(values);
                break;

        }
    }

    protected void enableCommands(PropertyPair values) {
        /** change look of box in certain cases **/
        autoManualModeEnable(values, "PlotBoxAspectRatio");
        // Each prefix has its own Mode property, and the viewpoint and aspect tables bind these
        // prefixes to value widgets.
        autoManualModeEnable(values, "DataAspectRatio");
        autoManualModeEnable(values, "CameraPosition");
        autoManualModeEnable(values, "CameraTarget");
        autoManualModeEnable(values, "CameraViewAngle");
        autoManualModeEnable(values, "CameraUpVector");

        /** enable axis location and layer controls only if view is 'flat' **/
        if (values.containsProperty("View")) {
            // When View is absent from values, this block is skipped and the three controls keep
            // whatever state they had.
            boolean bEnabled = false;

            // The loop stops at the first match: for two axes with views [0 90] and [-37.5 30],
            // the first one is enough to enable the controls.
            if (values.isMultiple("View")) {
                // With several axes, enable as soon as any one of them has a 2d view
                int i;
                // Passing true returns one entry per edited object, which the code casts to an
                // array.
                Object vView[] = (Object[]) values.getValue("View", true);
                for (i = 0; i < vView.length && !bEnabled; i++) {
                    bEnabled = is2dView(vView[i]);
                }
            } else {
                bEnabled = is2dView(values.getValue("View", false));
            }

            // The same flag drives XAxisLocation, YAxisLocation and Layer, so the three controls
            // are always enabled or disabled together.
            this.getPropertyChangerList().setEnabled("XAxisLocation", bEnabled);
            this.getPropertyChangerList().setEnabled("YAxisLocation", bEnabled);
            this.getPropertyChangerList().setEnabled("Layer", bEnabled);
        }
    }

    /**
     * Returns true only for a value equal to [0 90] under MatlabData.equals. A value that is not a
     * double[], such as a string, throws on the cast, is caught and yields false.
     */
    private boolean is2dView(Object oProp) {
        boolean bRet = false;
        try {
            double matchView[] = new double[] { 0, 90 };
            bRet = MatlabData.equals(matchView, (double[]) oProp);
        } catch (Exception e) {
            // do nothing
        }
        return bRet;
    }

    protected void autoManualModeEnable(PropertyPair values, String prefix) {
        // Uses this panel's changer list; the scale tabs call the three-argument form with their
        // own list.
        autoManualModeEnable(values, prefix, this.getPropertyChangerList());
    }

    protected void autoManualModeEnable(PropertyPair values, String prefix, PropertyChangerList changerList) {
        // To clarify this routine:
        // 1) If a prefix+Mode check-box doesn't exist then don't touch prefix+"X"
        // 2) If Mode is auto then disable prefix+"X"
        // 3) If Mode is manual then enable prefix+"X"
        // 4) If Mode is multiple then enable prefix+"X"
        if (values.containsProperty(prefix + "Mode")) {
        // Become true
        // 1) If mode is manual, or if there are multiple values
        boolean bEnabled = true;

        // If is single string value then disable
        // only when equal to auto
        if (!values.isMultiple(prefix + "Mode")) {
            // Only a single String mode can disable the control, compared without regard to case:
            // "Auto" or "auto" disables, and "manual" or a non-String value leaves the control
            // enabled.
            Object oMode = values.getValue(prefix + "Mode");
            if (oMode instanceof String) {
                bEnabled = !((String) oMode).equalsIgnoreCase("auto");
            }
        }
        // The key is the bare prefix, for example "CameraTarget", which is the value widget's
        // property, not the Mode check box's.
        changerList.setEnabled(prefix, bEnabled);
    }
    }

    /**
     * Viewpoint Tab
     * projection, view angles, camera properties
     */
    protected PropEditPanel getViewpointTab(PropEditGroup broker, PropertyEnumChoices choices) {
        // The rows are the projection radio group, the View spinner group, the camera mode table
        // and the 2D/3D buttons, each added through ConstrainAddControl with weight 1.0.
        PropEditPanel pPanel = new PropEditPanel();
        GridBagConstraints c = new GridBagConstraints();

        pPanel.setBroker(broker);
        pPanel.setLayout(new GridBagLayout());

        {
        EnumRadioGroupWidget pProjectionGroup = new EnumRadioGroupWidget("Projection", choices);
        pProjectionGroup.setOrientation(2);
        pProjectionGroup.setStyle(3);
        pProjectionGroup.setPromptString(fRes.getString("axes.group.projection"));
        pPanel.ConstrainAddControl(pProjectionGroup, 1.0, true, pPanel, c);
        }

        PropEditPanel pView;
        {
        pView = new PropEditPanel();
        pView.setLabel(fRes.getString("axes.group.view"));
        pView.setBroker(broker);
        pPanel.ConstrainAddControl(pView, 1.0, true, pPanel, c);

        // A one-by-two vector widget for View, with one prompt per element taken from the two view
        // resource keys.
        DoubleVecSpinnerWidget viewCombo = new DoubleVecSpinnerWidget("View", 1, 2);
        viewCombo.setPromptString(new String[] { fRes.getString("axes.view.1"),
                                                 fRes.getString("axes.view.2")
                                               });
        pView.add(viewCombo);

        }

        {
        PropEditPanel pCamera;

        // Camera Properties
        pCamera = makeAutoTable(new String[]   { "CameraPosition",
                                                      "CameraTarget",
                                                      "CameraUpVector",
                                                      "CameraViewAngle"},
                                         new int[]   { 3, 3, 3, 1 },
                                         broker);
        // The camera table has three rows of three-element vectors and one scalar row for
        // CameraViewAngle; enableCommands applies the auto/manual rule to each of these four
        // prefixes.
        pCamera.setLabel(fRes.getString("axes.group.camera"));
        pPanel.ConstrainAddControl(pCamera, 1.0, true, pPanel, c);
        }

        {
        // The buttons sit left-aligned in a row, and their command indices are handled by the view
        // cases in doCommand.
        MWPanel pButtons = new MWPanel(new FlowLayout(FlowLayout.LEFT));
        pButtons.setInsets(new Insets(0,0,0,0));

        pPanel.ConstrainAddControl(pButtons, 1.0, true, pPanel, c);
        pButtons.add(makeButton(fRes.getString("axes.button.2d"),
                                CMD_VIEW_2D,
                                fCommandCenter,
                                fRes.getString("axes.button.2d.tip")) );
        pButtons.add(makeButton(fRes.getString("axes.button.3d"),
                                CMD_VIEW_3D,
                                fCommandCenter,
                                fRes.getString("axes.button.3d.tip")) );
        }
        return pPanel;
    }

    /**
     * Make a table of x y z or .. whatever with a leading/trailing auto/manual check box
     **/
    static protected PropEditPanel  makeAutoTable(String[] axes,
                                                int[] dim,
                                                PropertyChangerBroker broker) {
        // For each name i, builds one row: a label from "axes.prompt." plus the name, a check box
        // bound to the name plus "Mode", and a spinner holding a 1-by-dim[i] vector. dim must be
        // at least as long as axes, or the loop throws ArrayIndexOutOfBoundsException; any extra
        // dim entries are ignored. With {"CameraViewAngle"} and {1}, the result is one row with
        // the CameraViewAngleMode check box and a scalar spinner.
        PropEditPanel pPanel = new PropEditPanel();
        pPanel.setBroker(broker);

        int i;
        GridBagConstraints c = new GridBagConstraints();
        // The left inset of 5 lives in the one constraints object that every cell in the table
        // reuses.
        c.insets.left = 5;
        pPanel.setLayout(new GridBagLayout());

        for (i = 0; i < axes.length; i++) {
            // The check box switches its property between these two mode values.
            CheckboxWidget pAuto = new CheckboxWidget(axes[i] + "Mode",
                                                      new Object[] {"auto", "manual" });
            pPanel.ConstrainAddLabel(fRes.getString("axes.prompt." + axes[i]),
                                                       pPanel, c);
            // Weights of 0.1 for the check box and 0.9 for the spinner give most of the row's
            // extra width to the vector.
            pPanel.ConstrainAddControl(pAuto, 0.1, false, pPanel, c);
            pAuto.setPromptString(fRes.getString("axes.prompt.auto"));

            pPanel.ConstrainAddControl(new DoubleVecSpinnerWidget(axes[i], 1, dim[i], false),
                                       0.9, true, pPanel, c);
        }
        return pPanel;
    }


    /**
     *  Lights Properties Panel
     **/
    static protected PropEditPanel getLightsTab(PropEditGroup broker, PropertyEnumChoices choices) {
        // The lights tab is a LightMultiGroup built from choices.
        return new LightMultiGroup(choices);
    }

    public String getHelpTopicKeyName() {
        // The help key is the superclass key prefixed with "proped_axes_".
        return "proped_axes_" + super.getHelpTopicKeyName();
    }
    public String getHelpTopicMapName() {
        return "axes_proped";
    }

    /**
     * A preview widget whose getPreviewedProperties names the six properties it reflects on the
     * aspect tab.
     */
    private static class AspectExample extends HGPreview {
        private AxesPropEdit owner;
        public String[] getPreviewedProperties() {
            return new String[] { "Projection",
                                  "PlotBoxAspectRatio",
                                  "PlotBoxAspectRatioMode",
                                  "DataAspectRatio",
                                  "DataAspectRatioMode",
                                  "View" };
        }
        AspectExample(AxesPropEdit owner) {
            super();
            this.owner = owner;
        }
    }

    /**
     * One instance per axis letter; the constructor lays out the tab, and initialize reapplies the
     * auto/manual enabling after the values load.
     */
    private static class AxesScaleTab extends PropEditGroup {
        private AxesPropEdit owner;
        public AxesScaleTab(AxesPropEdit owner, PropertyEnumChoices choices, String axisname) {
            super();
            // owner must be assigned before populateScaleTab runs, because that method builds its
            // buttons through owner.makeButton and owner.fCommandCenter.
            this.owner = owner;
            this.setLayout(new GridBagLayout());
            this.populateScaleTab(this, axisname, choices);
        }
        protected String[] getAxisNames() {
            return new String[] { "X", "Y", "Z" };
        }
        // Axis location choice is only added for the X and Y scale tabs
        protected void populateScaleTab(PropEditPanel pPanel, String axisName, PropertyEnumChoices choices) {
            GridBagConstraints c = new GridBagConstraints();
            {
            // The code below picks entries by position: 0 limits, 1 ticks, 2 tick labels, 3 scale,
            // 4 grid, 5 color, 6 axis location. The color and location prompts use the same key on
            // every axis tab.
            String axesTabs[] = new String[] {
                                             fRes.getString("axes.prompt.limits"),
                                             fRes.getString("axes.prompt.ticks"),
                                             fRes.getString("axes.prompt.ticklabels"),
                                             fRes.getString("axes.prompt.scale"),
                                             fRes.getString("axes.prompt.grid"),
                                             fRes.getString("axes.prompt.XColor"),
                                             fRes.getString("axes.prompt.XAxisLocation")
                                          };

            {
                HandleButtonWidget buttonFringeW;
                // The axis letter is prefixed onto each property name, so the Y tab binds
                // "YLabel", and the same pattern continues below as YColor, YGrid and so on.
                buttonFringeW = new AxesLabelWidget(axisName + "Label");
                buttonFringeW.setHasPrompt(false);
                buttonFringeW.setPromptString("");
                pPanel.ConstrainAddLabel(fRes.getString("axes.prompt.label"), pPanel, c);
                pPanel.ConstrainAddControl(buttonFringeW, 1.0, true, pPanel, c);
            }

            {
                ColorPickerWidget pColor = new ColorPickerWidget(axisName + "Color", choices);
                pPanel.ConstrainAddLabel(axesTabs[5], pPanel, c);
                pPanel.ConstrainAddControl(pColor, 1.0, true, pPanel, c);
            }

            if (axisName == "X" || axisName == "Y") {
                EnumComboboxWidget pAxisLocation = new EnumComboboxWidget(axisName + "AxisLocation", choices);
                pPanel.AddLabelControl(pAxisLocation, axesTabs[6], 1.0, true, pPanel, c);
            }

            {
                // Unlike the mode check boxes, the grid check box is constructed without the
                // choices argument.
                CheckboxWidget pGrid = new CheckboxWidget(axisName + "Grid");
                pPanel.AddLabelControl(pGrid, axesTabs[4], 0.1, true, pPanel, c);
                // Since phrase is "Show XGrid" we really wanted the prompt of this checkbox to say Show
                pGrid.setPromptString(fRes.getString("axes.prompt.show"));
            }

            pPanel.ConstrainAddSeparator(true, pPanel, c);
            {
                // The auto check box binds YLimMode, for example; when that mode is a single
                // "auto", enableScaleCommands disables the YLim spinner next to it.
                PropEditWidget limModePropW = new CheckboxWidget(axisName + "LimMode", choices);
                pPanel.AddLabelControl(limModePropW, axesTabs[0], 0.1, false, pPanel, c);
                limModePropW.setPromptString(fRes.getString("axes.prompt.auto"));

                DoubleVecSpinnerWidget limPropW = new DoubleVecSpinnerWidget(axisName + "Lim", 1, 2, false);
                // The limits stay a two-element vector field, shown without spinner arrows.
                limPropW.setSpinnerVisible(false);
                pPanel.ConstrainAddControl(limPropW, 1.0, true, pPanel, c);
            }

            {
                PropEditWidget tickModeChoiceW = new CheckboxWidget(axisName + "TickMode", choices);
                pPanel.AddLabelControl(tickModeChoiceW, axesTabs[1], 0.1, false, pPanel, c);
                tickModeChoiceW.setPromptString(fRes.getString("axes.prompt.auto"));

                EditfieldWidget tickPropW = new EditfieldWidget(axisName + "Tick", 5);
                tickPropW.setHasPrompt(false);
                pPanel.ConstrainAddControl(tickPropW, 1.0, true, pPanel, c);
            }

            {
                PropEditWidget tickLabelModePropW = new CheckboxWidget(axisName + "TickLabelMode", choices);
                pPanel.AddLabelControl(tickLabelModePropW, axesTabs[2], 0.1, false, pPanel, c);
                tickLabelModePropW.setPromptString(fRes.getString("axes.prompt.auto"));

                // GridBagLayout falls back to minimum sizes when space is short, so raising the
                // minimum height to the preferred height keeps the multi-row tick label area from
                // collapsing.
                EditareaWidget tickLabelPropW = new EditareaWidget(axisName + "TickLabel", 2) {
                    // Use the preferred height as the minimum height
                    public Dimension getMinimumSize() {
                        Dimension preferred = super.getMinimumSize();
                        preferred.height = super.getPreferredSize().height;
                        return preferred;
                    }
                };
                tickLabelPropW.setHasPrompt(false);
                tickLabelPropW.setNumRows(3);
                tickLabelPropW.setHScrollStyle(1);
                pPanel.ConstrainAddControl(tickLabelPropW, 1.0, true, pPanel, c);
            }

            pPanel.ConstrainAddSeparator(true, pPanel, c);
            // Scale Type Radio Buttons
            pPanel.ConstrainAddLabel(axesTabs[3], pPanel, c);
            // Scale and direction share one row: the scale group has weight 0.1 and does not end
            // the row, and the direction group with weight 1.0 does.
            EnumRadioGroupWidget lx = new EnumRadioGroupWidget(axisName + "Scale", choices);
            pPanel.ConstrainAddControl(lx, 0.1, false, pPanel, c);
            lx.setPromptString("");
            lx.setOrientation(2);

            // Direction Radio Buttons
            EnumRadioGroupWidget dir = new EnumRadioGroupWidget(axisName + "Dir", choices);
            pPanel.ConstrainAddControl(dir, 1.0, true, pPanel, c);
            dir.setPromptString("");
            dir.setOrientation(2);
            }

            pPanel.ConstrainAddSeparator(true, pPanel, c);
            // The auto and tight buttons on every scale tab register the same two command indices,
            // and doCommand then sets the limit modes of all three axes at once.
            MWPanel pButtons = new MWPanel(new FlowLayout(FlowLayout.LEFT));
            pButtons.setInsets(new Insets(0, 0, 0, 0));

            pButtons.add(owner.makeButton(fRes.getString("axes.button.auto"),
                                          CMD_AXIS_AUTO,
                                          owner.fCommandCenter,
                                          fRes.getString("axes.button.auto.tip")) );
            pButtons.add(owner.makeButton(fRes.getString("axes.button.tight"),
                                          CMD_AXIS_TIGHT,
                                          owner.fCommandCenter,
                                          fRes.getString("axes.button.tight.tip")) );

            c.gridwidth = GridBagConstraints.REMAINDER; // end row
            pPanel.add(pButtons, c);
        }
        public void initialize(PropertyPair values) {
            // As in the outer panel, the values load first and the enabled state is derived from
            // them afterwards.
            super.initialize(values);
            enableScaleCommands(values);
        }
        private void enableScaleCommands(PropertyPair values) {
            // Runs for all three axis letters on every tab, not only this tab's own. For example,
            // a single "auto" YTickMode disables "YTick" in this tab's changer list, and "manual"
            // enables it.
            String names[] = this.getAxisNames();
            int i;
            for (i = 0; i < names.length; i++) {
                owner.autoManualModeEnable(values, names[i] + "Lim", this.getPropertyChangerList());
                owner.autoManualModeEnable(values, names[i] + "Tick", this.getPropertyChangerList());
                owner.autoManualModeEnable(values, names[i] + "TickLabel", this.getPropertyChangerList());
            }
        }
    }
}
