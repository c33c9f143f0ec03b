package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.text.MWTextComponent;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Edits a double property through an editable combo of preset values. Text is parsed and
 * range-checked when the combo fires an action or its text field loses focus. Rejected text beeps,
 * shows the message and restores the previous string.
 */
public class DoubleComboboxWidget extends PropEditWidget 
    implements java.awt.event.ActionListener, java.awt.event.FocusListener{

    protected SelectableCombobox fControl;
    protected MWLabel fPrompt;


    /**
     * The default lower bound is positive, so 0 and negative values are rejected until setMin
     * lowers it. For example "0" fails and "0.5" passes.
     */
    protected double fMinimumValue = 0.000001;
    protected double fMaximumValue = Double.MAX_VALUE;

    /*****************************************************************
     * SelectableCombobox extends MWCombobox solely to provide additional
     * functionality needed by our widget.  These features are:
     * (1) Keep a copy of the string that was in the combo before the
     * user typed a new value into the textfield.
     * (2) Provide a selectAll method that selects the text field's
     * contents.
     * (3) Override addFocusListener so that only our combo's actual
     * text field gets focus events.
     **/
    protected static class SelectableCombobox extends MWCombobox {

        // the widget that owns this combobox
        private DoubleComboboxWidget widget;

        /** Saves the previous value of this control
         *  for later restoration if needed.
         **/
        protected String fPreviousString;

        /** Only constructor.  Initializes fPreviousString as empty.
         **/
        public SelectableCombobox(DoubleComboboxWidget owner, String[] vals) {
            super("", vals);
            widget = owner;
            fPreviousString = "";
        }

        /**************************************************************
         * Selects all of the text in the combo's text field.
         **/
        public void selectAll() {
            ((MWTextComponent)getTextField()).selectAll();
        }

        /**************************************************************
         * Return the last saved string from this combobox. 
         */
        public String getPreviousString() {
            return fPreviousString;
        }
        
        /**************************************************************
         * setText sets the combo's text to the given string.  If <isDirty>
         * is true, the string is also saved as the combo's previous
         * string.
         **/
        public void setText(String newText, boolean isDirty) {
            super.setText(newText);
            // Only a dirty set changes what restoreText brings back and what the unchanged-text
            // check compares against.
            if (isDirty)
                fPreviousString = newText;
        }

        /**************************************************************
         * Sets the combo's value back to its previous value (which is
         * what is saved in fPreviousString).  This is done when the user
         * enters something we can't accept.
         **/        
        public void restoreText() {
            setText(fPreviousString, false);
        }

        /**
         * Adds the specified listener as a listener for this component's text
         * field.
         * 
         * @param l the listener
         */
        public void addFocusListener(FocusListener l) {
            ((MWTextComponent)getTextField()).addFocusListener(l);
        }
    }

    public DoubleComboboxWidget(String s) {
        this(s, 
             new String[] {
                 "0.5", "2.0", "3.0", "4.0","5.0","6.0","12.0","24.0"
                 });
    }

    public DoubleComboboxWidget(String s, double[] d) {
        this(s, dbl2strArray(d));
    }

    public DoubleComboboxWidget(String s, String[] vals) {
        super(s);
        // makeControls comes first because makeToolTip is passed fControl, which makeControls
        // creates.
        makeControls(vals);
        fillPanel();
        makeToolTip(fControl);
    }

    protected void makeControls(String[] vals) {
        fControl = new SelectableCombobox(this, vals);
        fControl.setTextEditable(true);
        fControl.addActionListener(this);
        fControl.setFont(CONTROL_FONT);
        fControl.addFocusListener(this);
        fPrompt = MakeLabel();
    }

    public Component getWidget() {
        return fControl;
    }

    public Component getPrompt() {
        return fPrompt;
    }

    /**
     * Changes the text for the prompt.
     * @param s the new string.
     */
    public void setPromptString(String s) {
        fPrompt.setText(s);
    }

    /**
     * Sets the list of values offered by the combo.
     * @param dbl the values to list.
     **/
    public void setEnumValues(String[] dbl) {
        fControl.setItems(dbl);
    }

    public void setEnumValues(double[] dbl) {
        setEnumValues(dbl2strArray(dbl));
    }

    /**
     * Double.toString always writes a decimal point or an exponent, e.g. 2 becomes "2.0" and 1e-7
     * becomes "1.0E-7". An empty array gives an empty list.
     */
    private static String[] dbl2strArray(double[] dbl) {
        String[] arr = new String[dbl.length];
        for (int i = 0; i < dbl.length; i++) {
            arr[i] = Double.toString(dbl[i]);
        }
        return arr;
    }
 
    /**
     * Changes the maximal value.
     * @param max The new maximal value.
     */
    public void setMax(double max) {
        // Checked only when text is committed; the value currently shown is not re-validated.
        fMaximumValue = max;
    }
    
    /**
     * Changes the minimal value.
     * @param min The new minimal value
     */
    public void setMin(double min) {
        fMinimumValue = min;
    }
    
    public void initializeMultiple(Object[] purlied) {
        // Stored as the previous string (true), so leaving the placeholder untouched sends
        // nothing.
        fControl.setText("-- mixed values --", true);
    }

    /*
     * Select strategy based on object class.
     * @param purlied the property value
     */
    public void initialize(Object purlied) {
        // Values of any other type leave the combo text unchanged.
        if (purlied instanceof double[]) {
            initialize((double[]) purlied);
        }
        else if (purlied instanceof Double) {
            initialize((Double) purlied);
        }
    }

    public void initialize(double[] purlied) {
        // Only the first element is shown; an empty array leaves the text unchanged.
        if (purlied.length > 0) {
            initialize(new Double(purlied[0]));
        }
    }

    public void initialize(Double purlied) {
        // Stored as the previous string, so this is the text restoreText brings back.
        fControl.setText(purlied.toString(),true);
    }

    /* Validates the combo's text and sends it as the new property value;
     * on an invalid value it beeps, shows the error and restores the text.
     */
    public void updateFromControlString() {
        String s = fControl.getText();
        // don't update unless the text has changed since the last callback
        if (s.equals(fControl.getPreviousString()) || 
                s.equals("-- mixed values --")) return;
        try {
            propertyChanged(validateString(s));
        }
        catch (Exception e) {
            java.awt.Toolkit.getDefaultToolkit().beep();
            setStatusText(e.getMessage());
            fControl.restoreText();
        }
    }

    /* validateString makes sure the string from the combo is a number
     * within the allowable range.
     */
    protected Double validateString(String s) throws Exception {
        // Non-numeric text throws NumberFormatException, whose message goes to the status text.
        // Both bounds are inclusive.
        Double d = new Double(s);
        if (d.doubleValue() < fMinimumValue)
            throw new Exception(getResString("doublecbox.too_small.pre")
                                + s
                                + getResString("doublecbox.too_small.post"));
        if (d.doubleValue() > fMaximumValue)
            throw new Exception(getResString("doublecbox.too_large.pre")
                                + s
                                + getResString("doublecbox.too_large.post"));
        return d;
    }

    /* This method is called when the combo fires an action event.
     */
    public void actionPerformed(ActionEvent e) {
        updateFromControlString();
    }

    /**
     * When the control text field gets the focus, it hilights its
     * contents if they are "-- mixed values --".
     * @param e the focus event from the text field.
     */
    public void focusGained(FocusEvent e) {
        // Only the placeholder is selected, so typing replaces it; other text keeps the caret
        // where it is.
        if (fControl.getText().equals("-- mixed values --"))
            fControl.selectAll();
    }

    /**
     * When the current text field loses focus, we evaluate the string.
     * @param e the focus event from the text field.
     */
    public void focusLost(FocusEvent e) {
        updateFromControlString();
    }
}
