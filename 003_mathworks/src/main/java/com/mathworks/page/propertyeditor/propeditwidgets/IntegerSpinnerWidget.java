/*
 * A whole-number spinner widget. Every initialize overload reduces its input to one int and sets
 * it on a horizontal ComboSpinner. Each action event from the spinner reports the current value,
 * cast to int, through propertyChanged. Array inputs use only their first element, and an empty
 * array changes nothing.
 */
package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.mwt.MWLabel;
import com.mathworks.page.utils.ComboSpinner;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class IntegerSpinnerWidget extends PropEditWidget implements ActionListener {
   public static final int MAX_VALUE = Integer.MAX_VALUE;
   public static final int MIN_VALUE = Integer.MIN_VALUE;
   private MWLabel fPrompt;
   private ComboSpinner fControl;


   public IntegerSpinnerWidget(String targetProperty) {
      super(targetProperty);
      makeControls();
   }

   /**
    * Must delegate to the one-argument constructor first, because setMinimum and setMaximum use
    * fControl, which makeControls creates. The increment is set only after both bounds.
    */
   public IntegerSpinnerWidget(String targetProperty, int min, int max) {
      this( targetProperty);
      setMinimum( min);
      setMaximum( max);
      fControl.setUnitIncrement();
   }
   
   public void makeControls() {
      fControl = new ComboSpinner( Adjustable.HORIZONTAL);
      fControl.addActionListener(this);
      fControl.setFont( CONTROL_FONT);
      makeToolTip(fControl);
      fPrompt = MakeLabel();
      fillPanel();
   }
   
   public void setPromptString(String newPromptString) {
      fPrompt.setText( newPromptString);
   }
   
   public Component getWidget() {
      return fControl;
   }

   public Component getPrompt() {
      return fPrompt;
   }

   public void setColumns(int columns) {
      fControl.setColumns(columns);
   }

   public void setMinimum(int newMin) {
      fControl.setMinimum(newMin);
   }

   public void setMaximum(int newMax) {
      fControl.setMaximum(newMax);
   }

   public void setUnitIncrement(int newstep) {
      fControl.setUnitIncrement(newstep);
   }

   public void setSpinnerVisible(boolean visible) {
      fControl.setSpinnerVisible(visible);
   }

   public void initialize(double newValue) {
      Double dbValue = new Double(newValue);
      // intValue truncates toward zero, so 2.7 becomes 2 and -2.7 becomes -2. NaN becomes 0, and
      // values beyond the int range clamp to its limits.
      int intValue = dbValue.intValue();
      initialize(intValue);
   }

   public void initialize(int newValue) {
      fControl.setValue(newValue);
   }

   public void initialize(double[] newValues) {
      if (newValues.length > 0)
	 initialize(newValues[0]);
   }

   public void initialize(int[] newValues) {
      if (newValues.length > 0)
	 initialize(newValues[0]);
   }

   public void initialize(Integer newValue) {
      initialize(newValue.intValue());
   }

   public void initialize(Double newValue) {
      initialize(newValue.intValue());
   }

   /**
    * Puts the spinner in its multiple-value state; the individual values are not read.
    */
   public void initializeMultiple(Object[] newValues) {
      fControl.setMultipleValue();
   }



   public void actionPerformed(ActionEvent e) {
      // The cast drops any fractional part the spinner value carries.
      int newValue = (int) fControl.getValue();

      propertyChanged(newValue);
   }
}
