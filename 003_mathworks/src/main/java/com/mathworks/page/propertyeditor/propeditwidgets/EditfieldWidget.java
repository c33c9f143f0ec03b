package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.page.utils.MatlabData;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

/**
 * A text area (a text field or a text area) whose
 * contents can be viewed and edited by the user.
 * Depending on the data type, the contents are converted
 * into an Object, for Matlab expressions by evaluating
 * them in MatLab (using the eval function).
 */

public class EditfieldWidget extends PropEditWidget
	implements ActionListener, FocusListener {

  protected static ResourceBundle fRes =
	  ResourceBundle.getBundle("com.mathworks.page.propertyeditor." +
							   "propeditwidgets.resources.RES_WidGroup");

  /**
   * The Data Type of the string in the widget, used to
   * validate the input.  One of the TYPE_ constants.
   */
  private int fDataType = TYPE_STRING_SINGLE;

  /**
   * The string in the editfield must be a single string.
   */
  public static final int TYPE_STRING_SINGLE = 1;

  /**
   * The string in the editfield must be a matrix of strings.
   */
  public static final int TYPE_STRING_VECTOR = 2;

  /**
   * Used to signify that the editfield must be set to a number.
   */
  public static final int TYPE_NUMBER_SCALAR = 3;

  /**
   * Used to signify that the editfield must be set to a vector of numbers.
   */
  public static final int TYPE_NUMBER_VECTOR = 4;

  /**
   * Used to signify that the editfield must be a valid Matlab expression.
   */
  public static final int TYPE_MATLAB_VECTOR = 5;

  /**
   * The component where the text of the editfield is held.
   */
  protected MWTextComponent fControl;

  /**
   * The label listing the name of this edit.
   */
  private MWLabel fPrompt;

  /**
   * The string in the editfield before the current edit.
   */
  private String fPrevString = "";

  /**
   * If true, a prompt is visible.
   */
  private boolean fPromptMode = true;

  /**
   * For evaluating the strings.
   */
  private Matlab fMatlab;

  /**
   * Constructs an EditfieldWidget with the default type.
   *
   * @param PropertyName the handle property to which this widget is bound.
   */
  public EditfieldWidget(String PropertyName) {
    this(PropertyName, TYPE_STRING_SINGLE);
  }

  /**
   * Constructs an EditfieldWidget with the default type
   * or a given type.
   *
   * @param PropertyName the handle property to which this widget is bound.
   * @param aType the type of data this editfield contains.
   * One of the TYPE_ constants.
   */
  public EditfieldWidget(String PropertyName, int aType) {
    super(PropertyName);
    // setDataType does not check its argument; an unknown type fails only when text is first
    // converted.
    setDataType(aType);
    makeControls();
    // fControl must exist before the tooltip is attached, so makeControls runs first.
    makeToolTip(fControl);
    setHasPrompt(fPromptMode);
  }

  /**
   * Creates the control object and its prompt, if used.
   */
  protected void makeControls() {
    // Overridable hook; EditareaWidget supplies a multi-line text area here.
    this.fControl = makeTextComponent();
    this.fControl.setFont(CONTROL_FONT);

    // Handle mouse hits for multiple objects.
    fControl.addMouseListener(new TextfieldMouseHandler(this));
    // Losing focus commits the edit, just as Enter does in the single-line field.
    this.fControl.addFocusListener(this);
    this.fPrompt = MakeLabel();
  }

  /**
   * Creates the text field object.
   * @return the text field object.
   */
  protected MWTextComponent makeTextComponent() {
      MWTextComponent retcomp = new MWTextField();
      ((MWTextField)retcomp).addActionListener(this);
      return retcomp;
  }

  /**
   * Sets the prompt string for this edit field.
   * @param theLabel the new prompt.
   */
  public void setPromptString(String theLabel) {
	  this.fPrompt.setText(theLabel);
  }

  /**
   * Gets the component object.
   * @return the component object.
   */
  public Component getWidget() {
	  return this.fControl;
  }

  /**
   * Gets the prompt component.
   * @return the prompt component.
   */
  public Component getPrompt() {
	  return this.fPrompt;
  }

  /**
   * Sets the data type for the EditfieldWidget.
   * Used to validate data contained within the editfield.
   * @param aType one of the TYPE_ constants.
   * @see #TYPE_STRING_SINGLE
   * @see #TYPE_STRING_VECTOR
   * @see #TYPE_NUMBER_SCALAR
   * @see #TYPE_NUMBER_VECTOR
   * @see #TYPE_MATLAB_VECTOR
  */
  public void setDataType(int aType){
        this.fDataType = aType;
  }

  /**
   * Determines whether the prompt is visible.
   * @return the boolean value of whether the prompt is visible.
   */
  public boolean isHasPrompt(){
	  return this.fPromptMode;
  }

  /**
   * Sets the boolean value for the prompt visible property of
   * the widget.
   * @param value the boolean value of whether the prompt is visible.
   */
  public void setHasPrompt(boolean value){
	  this.fPromptMode = value;
	  fillPanel();
  }

  /**
   * Sets the initial value of the widget from the given object.
   * @param value the initial value of the widget.
   */
  public void initialize(Object value){
	  initialize(MatlabData.convertToText(value));
  }
  
  /**
   * Shows the mixed-values placeholder when more than one
   * object is selected.
   */
  public void initializeMultiple(Object[] valueArray){
	  // Always shows the placeholder, even when every selected object holds the same value.
	  initialize("-- mixed values --");
  }

  /**
   * @param aText the text to place in the editfield.
   */
  public void initialize(String aText){
	  this.fControl.setText(aText);
  	  // Scrolls back to line 0 and horizontal offset 0 so the start of the new value is visible.
  	  this.fControl.getView().scrollLineToTop(0);
  	  this.fControl.getView().setHScrollAmount(0);
	  // The last accepted text: updateFromText skips unchanged text and restores this on failure.
	  this.fPrevString = aText;
  }
  
  /**
   * @param value the value to place in the editfield.
   */
  public void initialize(int value) {
	  this.initialize(MatlabData.convertToText(value));
  }

  /**
   * @param value the value to place in the editfield.
   */
  public void initialize(double value) {
	  this.initialize(MatlabData.convertToText(value));
  }

  /**
   * @param values the values to place in the editfield.
   */
  public void initialize(double[] values){
	  this.initialize(MatlabData.convertToText(values));
  }

  /**
   * Selects all text of the editfield, so that the mixed-values
   * placeholder can be replaced directly.
   */
  private void hiliteText(){
	  fControl.selectAll();
  }

  /**
   * Gets text from widget and tries to convert it into a property value.
   */
  public void updateFromText(){
	  String text = fControl.getText();
	  // The placeholder is never converted or sent as a value.
	  if (text.equals("-- mixed values --")) {
		  return;
	  }
	  // Leaving the field without editing therefore fires no property change.
	  if (text.equals(this.fPrevString)) {
		  return;
	  }
	  try {
		  Object obj = this.convertFromText(text);
		  this.setStatusText();
		  this.propertyChanged(obj);
	  }
	  catch(Throwable t) {
	  	  // Errors as well as exceptions are caught; the message goes to the status line and the
	  	  // text reverts to the last accepted value.
	  	  this.setStatusText(t.getMessage());
		  this.initialize(this.fPrevString);
	  }
  }
  /**
   * EditfieldWidget actionPerformed.
   * @param evt the event.
   */
  public void actionPerformed(ActionEvent evt) {
	this.updateFromText();
  }

  /**
   * Event called when EditfieldWidget is focused upon
   * @param evt the event.
   */

public void focusGained(FocusEvent evt) {

  }

  /**
   * Event called when EditfieldWidget loses focus
   * @param evt the event.
   */
  public void focusLost(FocusEvent evt) {
	this.updateFromText();
  }

  /*
   * Converts the text of the editfield into a value of some kind usable
   * by matlab. If data is invalid, generates an exception.
   * @param aText the text to convert.
   * @return the value, properly converted.
   * @exception the exception generated by the invalid text.
   */
  protected Object convertFromText(String aText) throws Exception {
      Object retobj = null;
      switch (fDataType) {
	    case TYPE_STRING_SINGLE:
	    	retobj =  aText;
	    	break;

	    case TYPE_STRING_VECTOR:
	    	// Convert a multi-line string to a vector of strings.
	    	retobj = MatlabData.makeStringArray(aText);
	    	break;

	    case TYPE_NUMBER_SCALAR:
	    	// Double.valueOf trims surrounding whitespace, so " 2.5 " gives 2.5, while "abc"
	    	// throws NumberFormatException.
	    	retobj = Double.valueOf(aText);
	    	break;

	    case TYPE_NUMBER_VECTOR:
	    	retobj =  MatlabData.str2num(aText);
			break;

	    case TYPE_MATLAB_VECTOR:
	    	{
                    Component parent = this;
                    // Climbs to the enclosing Window to show a wait cursor; the widget must sit
                    // inside a Window when this type is used.
                    while (!(parent instanceof Window)) {
                        parent = parent.getParent();
                    }
                    Cursor oldC = parent.getCursor();
                    parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    String[] expression = {aText};
                    // Created on the first MATLAB evaluation and reused afterwards.
                    if (fMatlab == null) {
                        fMatlab = new Matlab();
                    }
                    try {
                        // The text runs as MATLAB code through eval, asking for one result.
                        retobj = fMatlab.feval("eval",
                                               expression,
                                               1);
                    } finally {
                        // Restored even when eval throws.
                        parent.setCursor(oldC);
                    }
                    break;
                }
                
            default:
                // Reached for any fDataType outside the TYPE_ constants.
                Exception e = new Exception(fRes.getString("editfield.error.convert"));
                throw e;
      }
      return retobj;
    }

    private static class TextfieldMouseHandler extends MouseAdapter {
        private EditfieldWidget widget;
        TextfieldMouseHandler(EditfieldWidget aWidget) {
            widget = aWidget;
        }
        public void mouseClicked(MouseEvent evt) {
            // Clicking the placeholder selects all of it, so typing replaces it.
            if (widget.fControl.getText().equals("-- mixed values --")) {
                widget.hiliteText();
            }
        }
    }
}
