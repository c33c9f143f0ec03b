package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.page.utils.MatlabData;
import com.mathworks.page.utils.PropertyEnumChoices;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.Locale;

/**
  * The ColorComboboxWidget shows data in a combo-selector which
  * can have non-enumerated data put into it and modified.  This
  * combo control is a selectable combo, meaning you can 
  * change its string choices.
  *
  * The data should be represented as double[3] with 
  * values on the interval [0,1].  These
  * values will be shown in ##0.000 format.
  */
public class ColorComboboxWidget extends EnumComboboxWidget {
  /**
   * Last array value given to initialize(); it seeds the color picker, and is null when the value
   * was not an array.
   */
  private Color fPreviousColor;
  /**
   * Maps property keywords such as "auto" to their display names.
   */
  private static final Hashtable SPECIAL_NAMES = makeSpecialNameHashtable();
  private static final String CUSTOM_EDIT_STRING = PropEditWidget.getResString("color.option.customcolor");

  private static final double[] COLOR_YELLOW = { 1.0, 1.0, 0.0 };
  private static final double[] COLOR_MAGENTA = { 1.0, 0.0, 1.0 };
  private static final double[] COLOR_CYAN = { 0.0, 1.0, 1.0 };
  private static final double[] COLOR_RED = { 1.0, 0.0, 0.0 };
  private static final double[] COLOR_GREEN = { 0.0, 1.0, 0.0 };
  private static final double[] COLOR_BLUE = { 0.0, 0.0, 1.0 };
  private static final double[] COLOR_WHITE = { 1.0, 1.0, 1.0 };
  private static final double[] COLOR_BLACK = { 0.0, 0.0, 0.0 };
  /**
   * COLOR_NAMES, COLOR_NAMES_SHORT and COLOR_VALUES are parallel: index i is the same color in all
   * three.
   */
  private static final String[] COLOR_NAMES = {  PropEditWidget.getResString("color.black"),
                                PropEditWidget.getResString("color.white"), 
                                PropEditWidget.getResString("color.red"), 
                                PropEditWidget.getResString("color.green"), 
                                PropEditWidget.getResString("color.blue"), 
                                PropEditWidget.getResString("color.yellow"), 
                                PropEditWidget.getResString("color.magenta"), 
                                PropEditWidget.getResString("color.cyan") };
  // Same order as COLOR_VALUES:
  private static final String[] COLOR_NAMES_SHORT  = { "k", "w", "r", "g", "b", "y", "m", "c" };
  private static final double[][] COLOR_VALUES = {  COLOR_BLACK, COLOR_WHITE, COLOR_RED, 
                                  COLOR_GREEN, COLOR_BLUE, COLOR_YELLOW, 
                                  COLOR_MAGENTA, COLOR_CYAN };

  // Lookup table for the short (1 char) names of the main colors.
  private static Hashtable fShortNamesLookup = new Hashtable();
 
  public ColorComboboxWidget(String propName) {
    super(propName);
  }
  
  /**
    * A PropertyEnumChoices object can be passed in to extract
    * name/value choice information from.
    */
  public ColorComboboxWidget(String propName, PropertyEnumChoices choices) {
    super(propName, choices);
  }
  
  /**
    * Create the combo widget with values in particular.
    */
  public ColorComboboxWidget(String propName, Object[] values) {
    super(propName, values);
  }
  
  protected void makeControls(Object[] values) {
    // Typing is enabled so the user can enter a short name or three numbers, which
    // updateFromControlString() parses.
    super.makeControls(values);
    ((MWCombobox) fSelectableComboControl).setTextEditable(true);
    // The table is static and refilled by every instance; the keys are the same each time, so
    // repeated puts only overwrite.
    for (int i = 0; i < COLOR_NAMES_SHORT.length; i++) {
      fShortNamesLookup.put(COLOR_NAMES_SHORT[i], COLOR_VALUES[i]);
    }
  }
  
  
    
  /**
    * Fulfill the contract for PropEditWidget superclass
    */
  public Component getWidget() {
    return fSelectableComboControl;
  }
 
  /**
    * Fulfill the contract for PropEditWidget superclass
    */
  public Component getPrompt() {
    return fPrompt;
  }
  
  /**
    * Set the string to act as the label at the left of the widget.
    * This string should fit in the width of the panel.
    */
  public void setPromptString(String promptString) {
    fPrompt.setText(promptString);
  }
  
  /**
    * The list of enumerated values
    */
  public void setEnumValues(Object[] values) {
    // Set the default values
    fEnumInfo.setEnumValues(COLOR_VALUES);
    // The eight basic colors are always listed first.
    fEnumInfo.setEnumNames(COLOR_NAMES);
      
    // Extra values are appended, and the special names replace the names, only when values is
    // nonempty.
    if (values.length > 0) {
      fEnumInfo.appendEnumValues(values, true);
      // Put the "special processing" names in the choices list
      fEnumInfo.setEnumNames(SPECIAL_NAMES);
    }

    // set the items to be shown in the control:
    ((MWCombobox) fSelectableComboControl).setItems(fEnumInfo.getEnumNames());
  }

  /**
    * Special names are used for some color settings
    */
  private static Hashtable makeSpecialNameHashtable() {
    // Capacity 6 with load factor 1 holds the five entries without rehashing.
    Hashtable names = new Hashtable(6, 1);

    names.put("none", PropEditWidget.getResString("color.enum.none"));
    names.put("interp", PropEditWidget.getResString("color.enum.interp"));
    names.put("flat", PropEditWidget.getResString("color.enum.flat"));
    names.put("texturemap", PropEditWidget.getResString("color.enum.texturemap"));
    names.put("auto", PropEditWidget.getResString("color.enum.auto"));

    return names;
  }

  /**
    * Initialize the widget to a particular value.  See if the value
    * is an enumerated choice or otherwise.
    */
  public void initialize(Object propValue) {
    if (propValue instanceof double[]) {
      fPreviousColor = double2color((double[])propValue);
    } else {
      // Non-array values clear the stored color, so the picker then opens with no starting color.
      fPreviousColor = null;
    }

    // The initialization method depends on whether the value is
    // enumerated or variabled:
    try {
      // getName() throws for values that are not enumerated; that exception is the signal to show
      // the raw value instead.
      fSelectableComboControl.setText(fEnumInfo.getName(propValue), true);
    } catch (Exception e) {
      initializeNotRecognized(propValue);
    }
  }
  
  /**
    * The value was not recognized.  Let the
    * user pick from the list or enter their own value.
    */
  protected void initializeNotRecognized(Object propValue) {
    String initString;
      
    // Numeric (nonenumerated) value:   
    if (propValue instanceof double[]) {
      // Each element is shown with three decimals, e.g. 0.5 as "0.500" and 1 as "1.000".
      initString = MatlabData.num2str((double[]) propValue, 
                        new DecimalFormat("##0.000", new DecimalFormatSymbols(Locale.US)));

    } // String value:
    else if (propValue instanceof String) {
      initString = (String) propValue;

    } // Unknown value should at least show something:
    else {
      // Unknown types fall back to a fixed label and report the property name in the status line.
      initString = PropEditWidget.getResString("color.color.black");
      setStatusText(PropEditWidget.getResString("color.error.initbegin") + getProperty() + PropEditWidget.getResString("color.error.initend"));
    }
    fSelectableComboControl.setText(initString, true);
  }
  
  /**
    * Combobox changed.  Get the new string and get the property, if possible.
    */
  public void updateFromControlString() {
    String newString = ((MWCombobox) fSelectableComboControl).getText();
    // Starts empty, so every path that succeeds clears the status line.
    String errorMessage = "";

    // Order: the custom entry opens the picker, the dashed separator restores the previous text,
    // unchanged text does nothing, and anything else is parsed.
    if (newString.equals(CUSTOM_EDIT_STRING)) {
      launchColorPicker();
    } else if (newString.equals("------------------")) {
      fSelectableComboControl.resetText();
    } else if(!newString.equals(fSelectableComboControl.fPreviousString)) {

      // Try the enumerated names first:
      try {
        // getValue() throws for text that is not an enumerated name, moving on to the other forms.
        propertyChanged(fEnumInfo.getValue(newString));
      } catch (Exception e) {
        // 1st: check for short-color names:
        if (fShortNamesLookup.containsKey(newString.toLowerCase())) {
          propertyChanged(fShortNamesLookup.get(newString.toLowerCase()));
        } else {
          try {
            // 2nd: see if it's a # array:
            propertyChanged(getDoubleValue(newString));
          } catch (NumberFormatException nfExc) {
            // 3rd: give up.  string is unrecognizable.
            fSelectableComboControl.resetText();
            // Unrecognized text is reverted and the parse error is shown.
            errorMessage = nfExc.getMessage();
          }
        }
      }
    }
    setStatusText(errorMessage);
  }
  
  private double[] getDoubleValue(String indices) throws NumberFormatException {
    // Exactly three numbers are required, e.g. "1 0.5 0"; any other count is a format error.
    double[] values = MatlabData.str2num(indices);
    if (values.length != 3) {
      throw new NumberFormatException(PropEditWidget.getResString("color.error.numberformat"));
    }
    return values;
  }  
  
  /**
    * Starts the uisetcolor function in MATLAB, getting input from the user.
    */
  public void launchColorPicker() {
    // The stored Color holds 0-255 integers, so the seed color is rounded: 0.3 becomes 77, which
    // is sent back as 77/255 = 0.302.
    Matlab mlEngine = new Matlab();
    double[] previous = null;
    if (null != fPreviousColor) {
      previous = new double[3];
      previous[0] = ((double) fPreviousColor.getRed())/255.0; 
      previous[1] = ((double) fPreviousColor.getGreen())/255.0;
      previous[2] = ((double) fPreviousColor.getBlue())/255.0;
    }
    try {
      if (null == previous) {
        // The picked color arrives through UISetColorComplete, not as a return value.
        mlEngine.feval("uisetcolor", null, 1, new UISetColorComplete());
      } else {
        mlEngine.feval("uisetcolor", new Object[] { (Object) previous }, 1, new UISetColorComplete());
      }
    } catch (Exception e) {
       // Eat the exception, just don't change the color.
    }
  }
  
  /*
   * Handle the operation complete for uisetcolor and send the resulting
   * color as the property value.
   */ 
  public class UISetColorComplete implements CompletionObserver {
    public void completed(int mId, Object results) {
      double[] colorQuadData = (double[]) results;
      // A null result or one with fewer than two elements leaves the property unchanged.
      if ((null != colorQuadData) && (colorQuadData.length > 1)) {
        propertyChanged(colorQuadData);
      }
    }
  }
  
  /**
    * Convert a Color to RGB values on the interval [0,1].
    */
  protected static double[] color2double(Color color) {
    double[] ret = new double[3];
    // Each 0-255 channel is scaled to [0,1], e.g. 255 gives 1.0 and 51 gives 0.2.
    ret[0] = ((double) color.getRed())    / 255.0;
    ret[1] = ((double) color.getGreen())  / 255.0; 
    ret[2] = ((double) color.getBlue())   / 255.0;

    return ret;
  }
  
  /**
    * Convert RGB values on the interval [0,1] to a Color; black if not 3 values.
    */
  private static Color double2color(double[] d) {
    // Components must lie in [0,1]; the float Color constructor throws IllegalArgumentException
    // otherwise.
    if (d.length == 3) {
      return new Color((float) d[0], 
              (float) d[1], 
              (float) d[2]);
    } else {
      return Color.black;
    }
  }
}
