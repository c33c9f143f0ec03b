/*
 * Light property tab holding a three-field position spinner, a color picker and a style checkbox
 * in a grid panel. LightPropEdit uses it alone, and LightMultiGroup nests it through the
 * no-argument constructor. initialize with null shows default light values and disables the
 * widgets. Otherwise it loads the given pair and re-enables the widgets only when the pair's
 * handle is the very array set on this group. The static getDefaultProperties helpers supply those
 * defaults and also serve LightMultiGroup when reading a light fails.
 */
package com.mathworks.page.propertyeditor.panels.hg;

import com.mathworks.hg.types.HGHandle;
import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.propertyeditor.propeditwidgets.CheckboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.ColorPickerWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.DoubleVecSpinnerWidget;
import com.mathworks.page.utils.PropertyEnumChoices;
import com.mathworks.page.utils.PropertyPair;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ResourceBundle;

public class LightPropsGroup extends PropEditGroup {
    private static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.panels.hg.resources.RES_hgpanels");
    public static final String TAB_LIGHT = fRes.getString("light.tabname");
    
    DoubleVecSpinnerWidget fPosition;
    ColorPickerWidget fColor;
    CheckboxWidget fStyle;
    
    
    public LightPropsGroup() {
        // This constructor uses the built-in choices from getChoices instead of choices supplied
        // by a caller.
        this(getChoices());
    }
    
    /**
     * The Light Properties Panel. This tab is used as a part of the Light Properties page
     * and can be stand alone.
     */
    public LightPropsGroup(PropertyEnumChoices choices) {
        PropEditPanel panel = new PropEditPanel(this);
        GridBagConstraints gbc = new GridBagConstraints();
        double weight = 1.0;
        
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        panel.setLayout(new GridBagLayout());
        
        /** Position */
        fPosition = new DoubleVecSpinnerWidget("Position", 1, 3);
        String[] saPositionPrompt = {fRes.getString("light.prompt.position.X"),
                fRes.getString("light.prompt.position.Y"),
                fRes.getString("light.prompt.position.Z")};
        fPosition.setPromptString(saPositionPrompt);
        ConstrainAddSeparator(false,panel, gbc);
        ConstrainControl(weight, true, gbc);
        panel.add(fPosition, gbc);

        
        /** Color */
        fColor = new ColorPickerWidget("Color",choices);
        AddLabelControl(fColor, fRes.getString("light.prompt.color"), weight, true, panel, gbc);
        
        /** Style */
        fStyle = new CheckboxWidget("Style",choices);
        AddLabelControl(fStyle, fRes.getString("light.prompt.style"), weight ,true, panel, gbc);
    }
    
    
    /**
     *  Set the handle for group box contents.
     *  A null pair shows the default values and disables the controls.
     */
    public void initialize(PropertyPair propPairs) {
        if (propPairs == null) {
            super.initialize(getDefaultProperties());
            setEnabled(false);
        } else {
            super.initialize(propPairs);
            // The comparison is by reference: a pair prepared for a different handle array updates
            // the widgets but leaves their enabled state unchanged.
            if (propPairs.getHandle() == getHandle())
                setEnabled(true);
        }
    }
    
    private static PropertyEnumChoices getChoices() {
        PropertyEnumChoices choices = new PropertyEnumChoices();
        choices.put("Color",       new String[0]);
        // Style offers the two values infinite and local, and Color has no enumerated values.
        choices.put("Style",       new String[] {"infinite","local"});
        return choices;
        
    }
    
    /**
     * Fills the given property pair with the default light property values.
     */
    public static void getDefaultProperties(PropertyPair currentProperties) {
        // The default position is [1 0 1], because the unset middle element stays 0.
        double[] position = new double[3]; position[0] = 1; position[2] = 1;
        currentProperties.put("Position", position);
        // The default color is white, and the default Style is infinite.
        currentProperties.put("Color", new double[] {1,1,1});
        currentProperties.put("Style", "infinite");
        currentProperties.put("Tag","");
        currentProperties.put("Type","light");
        currentProperties.put("Visible","on");
        currentProperties.put("HandleVisibility","on");
    }
    
    public static PropertyPair getDefaultProperties() {
        // The returned pair targets an empty handle array, so it carries values without naming any
        // object.
        PropertyPair currentProperties = new PropertyPair(new HGHandle[0]);
        getDefaultProperties(currentProperties);
        return currentProperties;
    }
    
    public void setEnabled(boolean bEnabled) {
        // Only the three property widgets are toggled.
        fPosition.setEnabled(bEnabled);
        fColor.setEnabled(bEnabled);
        fStyle.setEnabled(bEnabled); 
    }
    
    // return the name of the HTML helpfile
    public String getHelpTopicMapName() {
        return "hg_light";
    }
    
    public String getHelpTopicKeyName() {
        return "objectmain";
    }

}
