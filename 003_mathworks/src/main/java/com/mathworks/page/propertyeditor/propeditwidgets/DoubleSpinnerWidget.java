/*
 * Edits a double-valued property with a labelled ComboSpinner. All initialize overloads end by
 * setting the spinner's value: an array supplies only its first element, and an unmatched type
 * falls back to 1.0. Each action event from the spinner calls updateValue, which passes getValue()
 * to propertyChanged. The three-argument constructor applies its limits only after makeControls
 * has built the spinner.
 */
package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.mwt.MWLabel;
import com.mathworks.page.utils.ComboSpinner;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DoubleSpinnerWidget extends PropEditWidget 
                           implements ActionListener {

    public static final double MAX_VALUE = Double.MAX_VALUE;
    /**
     * Double.MIN_VALUE is the smallest positive double, about 4.9e-324, not the most negative one.
     */
    public static final double MIN_VALUE = Double.MIN_VALUE;

    private MWLabel fPrompt;
    private ComboSpinner fControl;

    public DoubleSpinnerWidget(String s) {
        super(s);
        makeControls();
    }

    public DoubleSpinnerWidget(String s, double min, double max) {
        this(s);
        setMinimum(min);
        setMaximum(max);
	fControl.setUnitIncrement();
    }

    /**
     * This must run before any setter here, since every setter forwards to fControl.
     */
    public void makeControls() {
        fControl = new ComboSpinner(true);
        fControl.addActionListener(this);
        fControl.setFont(CONTROL_FONT);
        makeToolTip(fControl);
        fPrompt = MakeLabel();
        fillPanel();
    }


    /******************************************************************
     * setPromptString
     * @param s the new string.
     */
    public void setPromptString(String s) {
        fPrompt.setText(s);
    }

    public Component getWidget() {
        return fControl;
    }

    public Component getPrompt() {
        return fPrompt;
    }

    public void setColumns(int n) {
        fControl.setColumns(n);
    }

    public void setMinimum(double min) {
        fControl.setMinimum(min);
    }

    public void setMaximum(double max) {
        fControl.setMaximum(max);
    }

    public double getValue() {
        return fControl.getValue();
    }

    public void setSpinnerVisible(boolean vis) {
        fControl.setSpinnerVisible(vis);
    }

    /**
     * An empty array leaves the spinner unchanged; {2.5, 7.0} shows 2.5.
     */
    public void initialize(double[] purlied) {
        if (purlied.length > 0) {
            initialize(purlied[0]);
        }
    }

    public void initialize(Double purlied) {
        initialize(purlied.doubleValue());
    }

    public void initialize(double d) {
        fControl.setValue(d);
    }

    public void initialize(String s) {
        fControl.setValue(s);
    }

    /**
     * A value of an unhandled type puts 1.0 in the spinner.
     */
    public void initializeTypeNotFound(Object data) {
        initialize(1.0);
    }

    public void initializeMultiple(Object[] data) {
        fControl.setMultipleValue();
    }

    /**
     * While the text reads "-- mixed values --", nothing is sent. Any other text sends the
     * spinner's numeric value.
     */
    public void updateValue() {
        if(!fControl.getText().equals("-- mixed values --")) {
            propertyChanged (this.getValue());
        }
    }

    public void actionPerformed(ActionEvent e) {
        updateValue();
    }
}
