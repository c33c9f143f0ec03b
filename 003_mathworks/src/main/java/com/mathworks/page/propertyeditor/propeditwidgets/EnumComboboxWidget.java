package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.page.utils.MatlabData;
import com.mathworks.page.utils.PropertyEnumChoices;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Hashtable;

/**
 * Shows the enum values in a combobox. Chosen or typed text is matched back to a value through
 * fEnumInfo, and only text that differs from the last remembered text reaches propertyChanged.
 */
public class EnumComboboxWidget extends PropEditWidget implements ActionListener, FocusListener 
{
    //****************************************************************************
    //****************************************************************************
    //Combobox subclass that remembers the previously set text and defines a reset
    //method (using that marker). Also adds selectAll and addFocusListener methods
    //that act on the text field.
    //****************************************************************************
    //****************************************************************************    
    protected static class SelectableCombobox extends MWCombobox 
    {   
        private EnumComboboxWidget fWidget;
        /**
         * Last text set with remember=true. It starts empty, is the baseline for detecting a
         * change, and is the text resetText() restores.
         */
        public String fPreviousString;   

        public SelectableCombobox(EnumComboboxWidget widget) 
        {        
            fWidget = widget;
            fPreviousString = "";
        }    

        public void selectAll()
        { ((MWTextComponent)getTextField()).selectAll();}

        /**
         * Registers on the text field, not on the combobox, so focus events come from the field
         * the user edits.
         */
        public void addFocusListener(FocusListener listener)
        { ((MWTextComponent)getTextField()).addFocusListener(listener);}

        //sets the text and scrolls back to the start, so long entries show their
        //beginning; optionally remembers the text for resetText()
        public void setText(String value, boolean remember)
        {
            super.setText(value);
            ((MWTextComponent)getTextField()).getView().setHScrollAmount(0);
            if (remember) fPreviousString = value;
        }

        /**
         * Passes remember=false so fPreviousString stays as it was.
         */
        public void resetText() 
        { setText(fPreviousString, false); }    
    }


    //****************************************************************************
    //****************************************************************************
    //This inner class collects the data for mapping between the property values
    //and the display names/indices in the enum-widget.
    //The lookup methods throw an exception when no match is found.
    //****************************************************************************
    //****************************************************************************
    protected class EnumReference 
    {
        private Object[] fValues;
        private String[] fNames;
        public final String SEPARATOR_STRING = "------------------";
        /**
         * Value stored behind the separator row, so updateFromControlString can tell a pick of the
         * separator from a real value. SEPARATOR_STRING is what the row displays.
         */
        public final String SEPARATOR_SELECTED = "!sEpArAtOr!sElEcTeD!";

        //set enum values and their default names together
        public void setEnumValues(Object[] values)
        {
            // fNames is rebuilt to the same length as fValues because every lookup uses one index
            // for both arrays. Names set earlier are discarded.
            fValues = values;
            fNames = new String[fValues.length];
            for (int i=0; i<values.length; i++) fNames[i] = capitalizeFirst(fValues[i]);
        }//setEnumValues(array)
        
        public void appendEnumValues(Object[] values, boolean addSeperaotor) 
        { 
            Object[] oldValues = fValues;
            String[] oldNames = fNames;
            // The separator is added only when there is something to append. For example, 3 old
            // values plus 2 new with a separator give length 6: separator at index 3, new values
            // at 4 and 5.
            boolean addSeperatorIfRelevant = addSeperaotor && values!=null && values.length>0;
            int seperatorIfNeeded = (addSeperatorIfRelevant ? 1 : 0);
            fValues = new Object[oldValues.length + values.length + seperatorIfNeeded];
            fNames = new String[oldNames.length + values.length + seperatorIfNeeded];
            int i;
            for (i=0; i<oldValues.length; i++)
            { //copy existing values first
                fValues[i] = oldValues[i];
                fNames[i] = oldNames[i];
            }//for i
            if (values!=null & values.length>0)
            { //append requested values
                if (addSeperatorIfRelevant)
                {
                    fValues[i] = SEPARATOR_SELECTED;
                    fNames[i] = SEPARATOR_STRING;
                    // Moves past the separator so j+i places the new items after it.
                    i++;
                }
                for (int j=0; j<values.length; j++)
                {
                    fValues[j+i] = values[j];
                    fNames[j+i] = capitalizeFirst(values[j]);
                }//for j
            }//if
        }//appendEnumValues(array)


        //set enum (display) names either as an array, or with the corresponding
        //Hashtable
        public void setEnumNames(String names[])
        {
            // With matching lengths the caller's array itself is kept, not copied. Otherwise only
            // the overlapping part is replaced: for 5 values and 3 names, names 0..2 change and
            // 3..4 keep their capitalized defaults.
            if (names.length == fNames.length)
            { //if using all, simply set it
                fNames = names;
                return;
            }//if
            for (int i=0; i<fNames.length && i<names.length; i++) 
                fNames[i] = names[i];
        }//setEnumNames(string[])

        public void setEnumNames(Hashtable table)
        {
            for (int i=0; i<fValues.length; i++)
            {
                // Values without an entry keep their current name.
                Object name = table.get(fValues[i]);
                if (name!=null) fNames[i] = name.toString();
            }//for i
        }//setEnumNames(Hashtable)

        //return names
        public String[] getEnumNames() 
        { return fNames; }//getEnumNames()

        //get values
        public Object getValue(int index) throws Exception
        {
            if (index<0 || index>=fValues.length)
                throw new Exception(getResString("enumcombobox.error.index_not_found"));
            return fValues[index];
        }//getValue(index)

        public Object getValue(String name) throws Exception
        { return getValue(getValueIndex(name)); }//getValue(string)

        /**
         * Names win over values, and case is ignored. For duplicates the first index is returned.
         */
        public int getValueIndex(String name) throws Exception
        {
            //1) search by running through the display names first
            for (int i=0; i<fNames.length; i++)
                if (fNames[i].equalsIgnoreCase(name)) return i;
            //2) then try with values, in case names were changed
            for (int i=0; i<fValues.length; i++)
                if (fValues[i].toString().equalsIgnoreCase(name)) return i;
            //3) give up
            throw new Exception(getResString("enumcombobox.error.string_not_found"));
        }//getValueIndex(string)

        //get names 
        public String getName(int index) throws Exception
        {
            if (index<0 || index>=fNames.length)
                throw new Exception(getResString("enumcombobox.error.index_not_found"));
            return fNames[index];
        }//getName(index)

        public String getName(Object value) throws Exception
        { return getName(getNameIndex(value)); }

        public int getNameIndex(Object value) throws Exception
        { 
            //normalize primitive-like values before comparing
            if (value instanceof Character)
            { //convert single char to string
                value = ((Character)value).toString();
            } else if (value instanceof char[])
            { //same for char arrays
                value = new String((char[]) value);
            } else if (value instanceof Double)
            { //wrap single doubles in an array
                value = new double[]{((Double)value).doubleValue()};
            }

            //next find a match with the original items
            for (int i=0; i<fValues.length; i++)
                if (fValues[i] instanceof String && value instanceof String
                    && ((String)value).equalsIgnoreCase((String)fValues[i])) 
                    return i;
                else if (fValues[i] instanceof double[] && value instanceof double[]
                    && MatlabData.equals((double[])fValues[i],(double[])value)) 
                    return i;
                else if (fValues[i] instanceof Double && value instanceof double[]
                    && MatlabData.equals(new double[]{((Double)fValues[i]).doubleValue()},(double[])value)) 
                    return i;
                else if (fValues[i] instanceof char[] && value instanceof String
                    && ((String)value).equalsIgnoreCase(new String((char[])fValues[i]))) 
                    return i;
                else if (fValues[i].equals(value))
                    return i;
            //if no match was found, it is a problem
            throw new Exception(getResString("enumcombobox.error.value_not_found"));
        }//getNameIndex()
               
        //utilities
        public int size() {return fValues.length;}

    }//class EnumReference
    
    //fields
    protected SelectableCombobox fSelectableComboControl;
    protected MWLabel fPrompt;
    /**
     * Created at declaration, which runs after super(name) and before makeControls, so
     * setEnumValues there finds it.
     */
    protected EnumReference fEnumInfo = new EnumReference();

    //constructors
    public EnumComboboxWidget(String name)
    { this(name, new Object[]{}); }//EnumComboboxWidget

    public EnumComboboxWidget(String name, PropertyEnumChoices provider)
    { this(name, provider.getOptionValues(name)); }//EnumComboboxWidget

    public EnumComboboxWidget(String name, Object[] choices) 
    {
        super(name);
        // Controls must exist before fillPanel and makeToolTip use them.
        makeControls(choices);
        fillPanel();
        makeToolTip(fSelectableComboControl);
    }//EnumComboboxWidget(props=array)

    //overriden methods
    protected void makeControls(Object[] choices)
    {
        fSelectableComboControl = new SelectableCombobox(this);
        // Read-only by default; setTextEditable can change that.
        fSelectableComboControl.setTextEditable(false);
        fSelectableComboControl.addActionListener(this);
        fSelectableComboControl.setFont(CONTROL_FONT);
        fSelectableComboControl.addFocusListener(this);
        fPrompt = MakeLabel();
        setEnumValues(choices);
    }//makeControls

    public Component getWidget() {return fSelectableComboControl;}

    public Component getPrompt() {return fPrompt;}

    public void setPromptString(String newString) {fPrompt.setText(newString);}

    //other methods
    public void setTextEditable(boolean edit) {fSelectableComboControl.setTextEditable(edit);}

    public void setEnumValues(Object[] values)
    {
        fEnumInfo.setEnumValues(values);
        fSelectableComboControl.setItems(fEnumInfo.getEnumNames());
    }//setEnumValues(array)

    public void setEnumNames(Hashtable names)    
    {
        fEnumInfo.setEnumNames(names);
        fSelectableComboControl.setItems(fEnumInfo.getEnumNames());
    }//setEnumNames(Hashtable)
    
    public void setEnumNames(String names[])
    {
        fEnumInfo.setEnumNames(names);
        fSelectableComboControl.setItems(fEnumInfo.getEnumNames());
    }//setEnumNames(string[])

    public void initialize(Object value) 
    {
        try
        {
            // remember=true makes this text the baseline for later edits. A value with no name
            // throws and goes to initializeNotRecognized.
            fSelectableComboControl.setText(fEnumInfo.getName(value), true);
        }//try
        catch (Exception e)
        {
            initializeNotRecognized(value);
        }//catch
    }//initialize(element)

    //If we do not have an enum name for the value, append it to the list of
    //possible values and select it
    protected void initializeNotRecognized(Object value)
    {
        // Appended without a separator, so the new item is last and size()-1 selects it. A value
        // already appended is found by getName on later calls and is not added again.
        fEnumInfo.appendEnumValues(new Object[]{value},false);
        fSelectableComboControl.setItems(fEnumInfo.getEnumNames());
        fSelectableComboControl.selectItem(fEnumInfo.size()-1);
        fSelectableComboControl.fPreviousString = fEnumInfo.getEnumNames()[fEnumInfo.size()-1];
    }//initializeNotRecognized(object)

    public void initializeMultiple(Object[] values) 
    { 
        // The marker is remembered so isMultipleSelect can detect it, and so leaving it unchanged
        // triggers no update.
        fSelectableComboControl.setText("-- mixed values --", true);
    }//initializeMultiple(array)

    /**
     * True until some other text is remembered.
     */
    protected boolean isMultipleSelect()
    { return fSelectableComboControl.fPreviousString.equals("-- mixed values --"); }
    
    public void updateFromControlString()
    {
        String text = fSelectableComboControl.getText();
        //if the string is unchanged, there is no need for action
        if (text.equals(fSelectableComboControl.fPreviousString)) return;
        try
        {
            // Throws when neither a name nor a value matches, which sends the text to
            // updateNotRecognized.
            int lastIndexSelected = fEnumInfo.getValueIndex(text);
            Object value = fEnumInfo.getValue(lastIndexSelected);
            //if the user selected the separator, behave as if nothing happened
            if (value.equals(fEnumInfo.SEPARATOR_SELECTED)) 
                {fSelectableComboControl.resetText(); return;}
            // After reporting, the stored display name replaces the typed text. For example, text
            // matched by value or in other case is shown as its name and remembered.
            propertyChanged(value);
            fSelectableComboControl.setText(fEnumInfo.getName(lastIndexSelected), true);
        }//try
        catch (Exception e)
        {
            updateNotRecognized(text);
        }//catch
    }//updateFromControlString

    //If the string was not recognized, restore the previous text and
    //report it in the status text.
    protected void updateNotRecognized(String text)
    {
        // fPreviousString is untouched, so the restored text counts as unchanged next time.
        fSelectableComboControl.resetText();
        setStatusText(getResString("enumcombobox.error.invalid_item"));
    }//updateNotRecognized

    //listener methods
    public void actionPerformed(ActionEvent e) 
    {
        // Both a selection and a focus loss call this. The unchanged-text check keeps the second
        // call from acting again.
        updateFromControlString();
    }//actionPerformed

    public void focusGained(FocusEvent ex)
    {
        // Selects everything only over the mixed-values marker in an editable field, so typing
        // replaces the marker.
        if (fSelectableComboControl.getTextEditable() && isMultipleSelect()) 
            fSelectableComboControl.selectAll();
    }//focusGained

    public void focusLost(FocusEvent e)
    { updateFromControlString(); }//focusLost

}//EnumComboboxWidget class
