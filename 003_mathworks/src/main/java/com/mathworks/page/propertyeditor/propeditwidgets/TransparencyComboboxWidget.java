/*
 * Provides a combobox for an alpha (transparency) property that lists three named numeric levels,
 * followed by any enum choices the property offers, and also accepts a typed number. setEnumValues
 * rebuilds the item list from the special values and names. initializeNotRecognized shows a
 * non-enum value by its name or as plain number text. updateNotRecognized parses typed text,
 * checks that it lies in 0 to 1, sends it through propertyChanged and reports problems with
 * setStatusText.
 */
package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.mwt.MWCombobox;
import com.mathworks.page.utils.PropertyEnumChoices;

import java.util.Hashtable;

public class TransparencyComboboxWidget extends EnumComboboxWidget {
    // special transparency values and their names
    private static final Hashtable ENUM_NAMES = makeEnumNameHashtable();
    /**
     * Each inner array matches SPECIAL_NAMES by index, and it has the same double[] shape as the
     * value that initializeNotRecognized looks up with getName.
     */
    private static final double[][] SPECIAL_VALUES = new double[][] {
                                         {1.0}, {0.5}, { 0.0 } };
    private static final String[] SPECIAL_NAMES =
        new String[] { PropEditWidget.fRes.getString("alpha.enum.1.0"),
                       PropEditWidget.fRes.getString("alpha.enum.0.5"),
                       PropEditWidget.fRes.getString("alpha.enum.0.0") };

    public TransparencyComboboxWidget(String property) {
        super(property);
    }

    public TransparencyComboboxWidget(String property, 
                                      PropertyEnumChoices chooser){
        super(property, chooser);
    }

    public TransparencyComboboxWidget(String property, Object[] enumvalues){
        super(property, enumvalues);
    }

    /** makeControls
     */
    protected void makeControls(Object[] enumvalues) {
        super.makeControls(enumvalues);
        ((MWCombobox)fSelectableComboControl).setTextEditable(true);
    }

    /**
     *
     * Sets enumeration values.
     *
     */
    public void setEnumValues(Object[] enumvalues){
        // Resets the list to the three special entries before appending, so the special levels
        // always come first. The name table replaces the special names only when extra enum values
        // are appended.
        fEnumInfo.setEnumValues(SPECIAL_VALUES);
        fEnumInfo.setEnumNames(SPECIAL_NAMES);
        if (enumvalues.length > 0) {
            fEnumInfo.appendEnumValues(enumvalues, true);
            fEnumInfo.setEnumNames(ENUM_NAMES);
        }
        
        ((MWCombobox) fSelectableComboControl).
                            setItems(fEnumInfo.getEnumNames());        
    }

    // encode transparency enum names
    private static Hashtable makeEnumNameHashtable() {
        // A capacity of 6 with load factor 1.0 holds the three entries without a rehash.
        Hashtable h = new Hashtable(6, (float)1.0);

        h.put("flat", PropEditWidget.fRes.getString("alpha.enum.flat"));
        h.put("interp", PropEditWidget.fRes.getString("alpha.enum.interp"));
        h.put("texturemap", 
                       PropEditWidget.fRes.getString("alpha.enum.texturemap"));
        
        return h;
    }

    /**
     * 
     * Handles non-enumerated Alphas.
     * 
     */
    protected void initializeNotRecognized(Object datum) {
        // 1.0 is the fallback. For example, an empty double[] reports a status error but still
        // displays the entry for 1.0.
        double[] value = {1.0};
        if(datum instanceof Double) {
            value[0] = ((Double)datum).doubleValue();
        } else if ( (datum instanceof double[]) && 
        					(((double[])datum).length > 0) ) {
            value[0] = ((double[])datum)[0];
        } else {
            initializeTypeNotFound(datum);   
        }

        // Show the enum name for the value, or the number itself
        // if it has no name:
        try{
            // getName throws when the value has no name, so a value such as 0.25 is shown as the
            // text "0.25".
            fSelectableComboControl.setText(fEnumInfo.getName(value), true);
        } catch(Exception e) {
            setString(value);
        }
    }

    public void initializeTypeNotFound(Object datum) {
        setStatusText(PropEditWidget.fRes.getString("alpha.error.init.pre") 
            + getProperty() + PropEditWidget.fRes.getString("alpha.error.init.post"));
    }

    /**
     *
     * Sets string value of combobox to represent the passed-in Double.
     *
     */
    private void setString(Double dbl){
        fSelectableComboControl.setText(dbl.toString(), true);
    }
    
    /**
     *
     * Sets string value of combobox to represent passed-in array.
     *
     */
    private void setString(double[] vals){
        if(vals.length > 0){
            setString(new Double(vals[0]));
        } else {
            setString(new Double(1.0));
        }
    }

    /**
     *
     * Supports the case where the value is not an enum.
     *
     */
    protected void updateNotRecognized(java.lang.String entry){
        String error_msg = "";
        Double temp = null;
        try{
            // Tries to convert it to a number in java...
            temp = new Double(entry);
            // and in the range 0 <= x <= 1:
            if((temp < 0) || (temp > 1)){
                error_msg = PropEditWidget.fRes.getString("alpha.error.numeric_range");
                fSelectableComboControl.resetText();
            } else {
                propertyChanged(temp);
                try {
                    fSelectableComboControl.setText(
                        fEnumInfo.getName(temp), true);
                } catch(Exception e) {
                    fSelectableComboControl.setText(temp.toString(), true);
                }
            }
        } catch(NumberFormatException nfe){
            // Text that is not a number restores the previous text. The second half of the message
            // is added only when enum entries exist.
            fSelectableComboControl.resetText();
            error_msg = PropEditWidget.fRes.getString("alpha.error.interp.pre");
            if(fEnumInfo.size() > 0)
                error_msg += PropEditWidget.fRes.getString("alpha.error.interp.post");
        }
        // On success error_msg is still empty, so the status receives an empty string instead of
        // keeping an earlier error.
        setStatusText(error_msg);
    }
}
