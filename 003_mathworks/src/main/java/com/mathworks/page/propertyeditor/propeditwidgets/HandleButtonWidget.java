/*
 * A button widget that holds a set of graphics handles and opens the property editor on them when
 * clicked. The initialize overloads turn numbers, MATLAB array references or handle arrays into a
 * double vector and then into HGHandle objects. Storing the handles enables the button only if at
 * least one is present. A click posts a status message, disables the button and passes the stored
 * handles and the chosen panel name to PropertyEditor.edit. The prompt label is made only while
 * prompt mode is true, which it is by default.
 */
package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.hg.types.HGHandle;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.page.propertyeditor.PropertyEditor;
import com.mathworks.page.utils.MLEval;
import com.mathworks.page.utils.PropertyEnumChoices;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

public class HandleButtonWidget extends PropEditWidget implements ActionListener {
   protected MWButton fButtonControl;
   protected MWLabel fPrompt;
   /**
    * Field initializers run before the constructor body, so this is already true when makeControls
    * reads it, and every constructor creates the prompt label.
    */
   protected boolean fPromptMode = true;
   /**
    * Starts empty, so getHandleList and a click before any initialize see zero handles rather than
    * null.
    */
   private HGHandle[] fEditHandles = new HGHandle[0];
   private String fEditPanel;
   private String fClickMessage;
   private MWToolTip fToolTip;
   protected static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.propeditwidgets.resources.RES_WidGroup");


   public HandleButtonWidget(String property) {
      super(property);
      makeControls();
      // The click message is the resource prefix, the property in lower case and the prompt suffix
      // joined with no space, while the button label in getButtonString adds one.
      setButtonClickMessage(fRes.getString("handlebutton.message.pre") 
            + property.toLowerCase() + fRes.getString("handlebutton.prompt.post"));
      // Re-applying the current mode runs fillPanel now that the button and prompt exist.
      setHasPrompt(fPromptMode); 
   }

   public HandleButtonWidget(String property, PropertyEnumChoices choices) {
      super(property);
      makeControls(choices);
      setButtonClickMessage(fRes.getString("handlebutton.message.pre") 
            + property.toLowerCase() + fRes.getString("handlebutton.prompt.post"));
      setHasPrompt(fPromptMode); 
   }

   public HandleButtonWidget(String property, Object[] choices) {
      super(property);
      makeControls(choices);
      setButtonClickMessage(fRes.getString("handlebutton.message.pre") 
            + property.toLowerCase() + fRes.getString("handlebutton.prompt.post"));
      setHasPrompt(fPromptMode); 
   }

   protected void makeControls(Object[] choices) {
      makeControls();
   }

   protected void makeControls(PropertyEnumChoices choices) {
      makeControls();
   }

   protected void makeControls() {
      fButtonControl = new MWButton(getButtonString());
      fButtonControl.setFont(CONTROL_FONT);
      fButtonControl.addActionListener(this);
      if (fPromptMode)
         fPrompt = MakeLabel();
   }

   public void setEnabled(boolean state) {
      fButtonControl.setEnabled(state);
   }
   
   public void setButtonClickMessage(String message) {
      fClickMessage = message;
   }

   public void setPromptString(String prompt) {
      fPrompt.setText(prompt);
   }

   public void setButtonString(String name) {
      fButtonControl.setLabel(name);
   }

   public void setToolTipString(String aString) {
      if (fToolTip == null)
         fToolTip = new MWToolTip(fButtonControl, aString);
      else
         fToolTip.setText(aString);
   }

   public void setEditedPanel(String panelName) {
      fEditPanel = panelName;
   }

   public Component getWidget() {
      return fButtonControl;
   }

   public Component getPrompt() {
      return fPrompt;
   }

   public boolean isHasPrompt() {
      return fPromptMode;
   }

   public void setHasPrompt(boolean promptMode) {
      fPromptMode = promptMode;
      fillPanel();
   }

   /**
    * Builds the button label as resource prefix, a space, the lower-cased property and the
    * resource suffix; for property "Children" the middle part is "children".
    */
   protected String getButtonString() {
      return new StringBuffer(String.valueOf(fRes.getString("handlebutton.prompt.pre"))).append(" ")
         .append(getProperty().toLowerCase())
         .append(fRes.getString("handlebutton.prompt.post")).toString();
   }

   public HGHandle [] getHandleList() {
      return fEditHandles;
   }

   /**
    * Converts a property value to handle numbers. A double array is returned as is and a single
    * Double becomes a one-element array. A MATLAB array reference goes through MATLAB's double
    * function, and an HGHandle array is converted directly. Any other type, or a failing MATLAB
    * call, gives an empty array, which later disables the button.
    */
   private double [] mtGetHandleDoubles(Object value) {
      if (value instanceof double[])
	return (double[])value;
      if (value instanceof Double)
	return new double[] {((Double)value).doubleValue()};
      if (value instanceof MLArrayRef)
      try {
	return (double[])MLEval.mtFeval("double",new Object[] {value},1);
      }
      catch (Exception e) {
	return new double[0];
      }
      if (value instanceof HGHandle[])
	return HGHandle.getHandlesAsDouble((HGHandle[])value);
      return new double[0];
   }

   public void initialize(Object value) {
      initialize(mtGetHandleDoubles(value));
   }

   public void initialize(double[] newValue) {
      initialize(HGHandle.getDoubleAsHandles( newValue));
   }

   /**
    * Joins the handles of every value in order, so values holding [1 2] and [5] give [1 2 5]; a
    * value that converts to nothing adds nothing.
    */
   public void initializeMultiple(Object[] newValues) {
      double[] dblVector = new double[0];
      for (int i=0;i<newValues.length;i++)
	dblVector = catvector(dblVector,mtGetHandleDoubles(newValues[i]));
      initialize(dblVector);
   }

   /**
    * When one side is empty, the other input array itself is returned rather than a copy, so the
    * result can share storage with an input.
    */
   private double [] catvector(double[] in1, double[] in2) {
      if (in2.length == 0)
	return in1;
      if (in1.length == 0)
	return in2;
      double [] out = new double[in1.length+in2.length];
      for(int i =0;i<in1.length;i++)
	out[i] = in1[i];
      for(int i =0;i<in2.length;i++)
	out[i+in1.length] = in2[i];
      return out;

   }
   
   public void initialize(HGHandle[] newValues) {
      fEditHandles = newValues;
      // An empty array disables the button; one or more handles enable it.
      setEnabled(newValues.length > 0);
   }

   public void actionPerformed(ActionEvent e) {
      setStatusText(fClickMessage);
      // The button stays disabled after the click until setEnabled(true) runs, for example through
      // initialize with a non-empty handle list.
      setEnabled(false);
      // fEditPanel is null here unless setEditedPanel was called first.
      PropertyEditor.edit(fEditHandles, true, true, fEditPanel);
   }
}
