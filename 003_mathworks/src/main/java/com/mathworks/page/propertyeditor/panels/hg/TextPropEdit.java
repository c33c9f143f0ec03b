package com.mathworks.page.propertyeditor.panels.hg;

import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.propertyeditor.PropEditTabPanel;
import com.mathworks.page.propertyeditor.PropertyChangerBroker;
import com.mathworks.page.propertyeditor.propeditwidgets.CheckboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.ColorPickerWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.DoubleComboboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.DoubleVecSpinnerWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EditareaWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EditfieldWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EnumComboboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.FontPropsGroup;
import com.mathworks.page.propertyeditor.propeditwidgets.MeshPropsGroup;
import com.mathworks.page.utils.PropertyEnumChoices;
import com.mathworks.page.utils.PropertyPair;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ResourceBundle;

/* Property Editor class for the TEXT graphics object.
*
*  @see    com.mathworks.page.propertyeditor.PropEditTabPanel
*/

public class TextPropEdit extends PropEditTabPanel {

    /// the resource bundle in com.mathworks.page.propertyeditor.panels.hg.resources
        private static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.panels.hg.resources.RES_hgpanels");

    /// the names of the Text property editor tabs
        public static final String TAB_TEXT  = fRes.getString("tabname.text");
        /**
         * Both tab names are read from fRes during static initialization, which runs in textual
         * order, so fRes must stay declared above them.
         */
        public static final String TAB_STYLE = fRes.getString("tabname.style");

        /**
         * Shared by every instance: each TextTab constructor replaces it, so it holds the string
         * area of the most recently built text tab and is null until one is built.
         */
        protected static EditareaWidget stringWidget = null;

     /**
     * A property editor tab for the text widget.
     */
	    private static class TextTab extends PropEditGroup {
		/**
		 * allowRichTextSpecification is passed straight to the FontPropsGroup; both factories in
		 * this class pass true.
		 */
		public TextTab(PropertyEnumChoices props, boolean allowRichTextSpecification) 
		{
		    GridBagConstraints constraints = new GridBagConstraints();
		    setLayout(new GridBagLayout());
		    
		    stringWidget = new EditareaWidget("String");
		    stringWidget.setNumRows(9);

		    ((EditfieldWidget)stringWidget).setHasPrompt(false); 

		    // Rows are stacked in call order, so the string area sits above the font controls.
		    ConstrainAddControl(stringWidget, 1.0f, true, this, constraints);				

		    ConstrainAddControl(new FontPropsGroup(props, allowRichTextSpecification), 1.0f, true, this, constraints);
		}
	    }




    /**
         * The constructor.
         * @param props the enum choices
         */
        public TextPropEdit(PropertyEnumChoices props) {
        super(props);
        }

        /**
         * The default tab is the first tab (the text).
         */
        protected int getDefaultTabNameIndex() {
        // Index 0 is TAB_TEXT in getTabNames, which matches the tab that mtGetDefaultTab builds.
        return 0;
    }

    /**
         * Return the names of the tabs.
         */
        protected String[] getTabNames () {
            // This order must agree with getDefaultTabNameIndex and with which tab is built as
            // default and which as non-default.
            return new String [] {TAB_TEXT, TAB_STYLE};
    }

    /**
     * Returns the default tab, which is the text tab.
     *
     * @param choices the enum choices
     *
     * @return the text tab.
     */
    protected PropEditGroup mtGetDefaultTab( PropertyEnumChoices choices ) {
        return new TextTab( choices, true );
      }

    /**
     * Returns tabs which will accompany the default tab defined in {@link #mtGetDefaultTab}.
     *
     * @param choices the enum choices.
     *
     * @return the style tab.
     */
    protected Component [] mtGetNonDefaultTabs( PropertyEnumChoices choices ) {
        // This editor itself is passed as the broker for the style panel.
        return new Component [] { getTextStyle( this, choices ) };
    }

    /**
     * Creates a text tab with "tex" and "none" as the Interpreter choices.
     *
     * @param broker the PropertyChangerBroker
     * @param choices the enum choices
     *
     * @return the text tab.
     */
    public static PropEditGroup getTextPanel(PropertyChangerBroker broker, PropertyEnumChoices choices) {
        // Overwrites any Interpreter choices already in the caller's map, limiting them to tex and
        // none.
        choices.put("Interpreter", new String[]{"tex", "none"});
        return new TextTab(choices, true);
    }

    /**
         * Creates and returns a set of panels for the second tab (Style of text).
         * @param pcb the PropertyChangerBroker
         * @param pec the enum choices
         */
        public static PropEditPanel getTextStyle(PropertyChangerBroker pcb, PropertyEnumChoices pec)
    {
            // Widgets used:

        ColorPickerWidget textBackgroundColor,
                  textEdgeColor;
        EnumComboboxWidget textLineStyle;
        DoubleComboboxWidget textLineWidth,
                 textRotation;
        EditfieldWidget textMargin;
        CheckboxWidget textInterpreter;
        DoubleVecSpinnerWidget textPosition;
        EnumComboboxWidget textAlignmentH,
                   textAlignmentV;

            PropEditPanel thispanel = new PropEditPanel(pcb);
            GridBagConstraints c = new GridBagConstraints();
            thispanel.setLayout(new GridBagLayout());

            textBackgroundColor = new ColorPickerWidget("BackgroundColor", pec);
        AddLabelControl(textBackgroundColor, fRes.getString("text.prompt.BackgroundColor"), 1.0f, true, thispanel, c);
            textEdgeColor = new ColorPickerWidget("EdgeColor", pec);
        AddLabelControl(textEdgeColor, fRes.getString("text.prompt.EdgeColor"), 1.0f, true, thispanel, c);
            textLineStyle = new EnumComboboxWidget("LineStyle", pec);
        textLineStyle.setEnumNames(MeshPropsGroup.LINE_STRINGS);
        AddLabelControl(textLineStyle, fRes.getString("text.prompt.linestyle"), 1.0f, true, thispanel, c);
            textLineWidth = new DoubleComboboxWidget("LineWidth");
        AddLabelControl(textLineWidth, fRes.getString("text.prompt.linewidth"), 1.0f, true, thispanel, c);
            textMargin = new EditfieldWidget("Margin", 3);
        AddLabelControl(textMargin, fRes.getString("text.prompt.margin"), 1.0f, true, thispanel, c);
        ConstrainAddSeparator(true, thispanel, c);
        String [] enumnames;

        enumnames  = new String[]{"tex",    "none"};

        // This must come before the checkbox, which is built from pec. It also replaces any
        // Interpreter entry already in the caller's map.
        pec.put("Interpreter", enumnames);

            textInterpreter = new CheckboxWidget("Interpreter", pec);
        AddLabelControl(textInterpreter, fRes.getString("text.prompt.Interpreter"), 1.0f, true, thispanel, c);
            textPosition = new DoubleVecSpinnerWidget("Position", 2, 3, false);
        AddLabelControl(textPosition, fRes.getString("text.prompt.Position"), 3.0f, true, thispanel, c);
        
        // Rotation presets from 90 down to -90 in steps of 15, given as strings for the
        // string-array constructor.
        enumnames  = new String[]{"90.0","60.0","45.0", "30.0", "15.0", "0.0", "-15.0","-30.0","-45.0","-60.0","-90.0"};
			
            textRotation =  new DoubleComboboxWidget("Rotation", enumnames);     // uses the string-array constructor
        // With the minimum at negative infinity, no finite value falls below it, so the negative
        // presets stay valid.
        textRotation.setMin(Double.NEGATIVE_INFINITY);
        // The prompt key comes from the property name, for example "text.prompt.Rotation". The
        // bundle must contain it, or getString throws MissingResourceException.
        AddLabelControl(textRotation, fRes.getString("text.prompt."+textRotation.getProperty()), 1.0f, true, thispanel, c);
            textAlignmentH = new EnumComboboxWidget("HorizontalAlignment", pec);
            AddLabelControl(textAlignmentH, fRes.getString("text.prompt."+textAlignmentH.getProperty()), 1.0f, true, thispanel, c);
            textAlignmentV = new EnumComboboxWidget("VerticalAlignment", pec);
            // The last row is built by hand. Its own prompt is cleared because the label is added
            // separately on the next line.
            textAlignmentV.setPromptString("");
            ConstrainAddLabel(fRes.getString("text.prompt."+textAlignmentV.getProperty()), thispanel, c);
        ConstrainControl(1.0f, true, c);
        // Only this final row gets vertical weight, so GridBagLayout gives it the spare height and
        // the rows above stay packed at the top.
        c.weighty = 1.0f;
            thispanel.add(textAlignmentV, c);

            return thispanel;
    }

    /**
     * The pair is changed in place, so the caller's object also carries Editing=off after this
     * returns.
     */
    public void propertyChanged(PropertyPair props) {

         // Set the Editing property to off before passing the change on.

        props.put("Editing","off");

        super.propertyChanged(props);
      }

    /**
         * Retrieve the helpTopicID name
         */
        public String getHelpTopicKeyName() {
        // Prefixes the inherited key: if the superclass returns "abc", this yields
        // "proped_text_abc".
        return "proped_text_" + super.getHelpTopicKeyName();
        }

    /**
         * Retrieve the helpTopicID map file name
         */
    public String getHelpTopicMapName()
        {
        return "text_proped";
        }
}
