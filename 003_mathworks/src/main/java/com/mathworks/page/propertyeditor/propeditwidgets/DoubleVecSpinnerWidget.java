package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.utils.ComboSpinner;
import com.mathworks.page.utils.MLEval;
import com.mathworks.page.utils.MatlabData;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

/**
 * A Vector of doubles in a SpinnerWidget.
 */
public class DoubleVecSpinnerWidget 
	extends PropEditWidget implements ActionListener {

	protected static ResourceBundle fRes =
		ResourceBundle.getBundle("com.mathworks.page.propertyeditor." +
		"propeditwidgets.resources.RES_WidGroup");
    
    /**
     * Used to signify that the control must determine its size automatically.
     * Function in constructor.
     * @see #DoubleVecSpinnerWidget(String, int, int)
     */
    public static final int AUTO_VEC_SIZE = -1;
    
  /**
   * Minimum value accepted by all controls.
   */
  public static final double MIN_VALUE = Math.abs(Double.MIN_VALUE);
  
  /**
   * Maximum value accepted by all controls.
   */
  public static final double MAX_VALUE = Double.MAX_VALUE;

  /**
   * Constructs a DoubleVecSpinnerWidget with automatic size determination.
   * @param aPropertyName the name of the property to which this widget is bound.
   */
  public DoubleVecSpinnerWidget(String aPropertyName){
      this(aPropertyName, ROW, AUTO_VEC_SIZE);
  }

  /**
   * Constructs a DoubleVecSpinnerWidget with the given orientation.
   * @param aPropertyName the name of the property to which this widget is bound.
   * @param iOrientation the orientation of the widget (ROW or COLUMN).
   */
  public DoubleVecSpinnerWidget(String aPropertyName, int iOrientation){
      this(aPropertyName, iOrientation, AUTO_VEC_SIZE);
  }

  /**
   * Constructs a DoubleVecSpinnerWidget of the given size.
   * @param aPropertyName the name of the property to which this widget is bound
   * @param iOrientation the orientation of the widget (ROW or COLUMN)
   * @param iSize the number of doubles in the vector.
   */
  public DoubleVecSpinnerWidget(String aPropertyName, int iOrientation, int iSize){
      this(aPropertyName, iOrientation, iSize, true);
  }

  /**
   * Constructs a DoubleVecSpinnerWidget of the given size.
   * @param aPropertyName the name of the property to which this widget is bound
   * @param iOrientation the orientation of the widget (ROW or COLUMN)
   * @param iSize the number of doubles in the vector.
   * @param hasPrompt denotes whether the widget has a prompt
   */
  public DoubleVecSpinnerWidget(String aPropertyName, int iOrientation,
				int iSize, boolean hasPrompt){
		super(aPropertyName);
		// Must be set before makeControls, because createPanel reads it to decide whether to build
		// a prompt panel.
		fHasPrompt = hasPrompt;
		// The single prompt set inside makeControls resets this to ROW.
		feOrientation = iOrientation;
		makeControls(iSize);
		fillPanel();
  }

  /**
   * Creates the ComboSpinner and prompt.
   * @param iSize the number of ComboSpinners in the vector.
   */
  public void makeControls(int iSize) {
	  // One constraints object is reused for every add; GridBagLayout keeps its own copy per
	  // component, so later changes to insets or gridwidth leave placed components unchanged.
	  this.fobjConstraints= new GridBagConstraints();
	  fobjConstraints.insets = new Insets(0,0,0,0);
	  // A later call, from initialize, keeps the panel that fillPanel has already placed.
	  if (fControlPanel == null) {
		  fControlPanel = new MWPanel(new GridBagLayout());
		  fControlPanel.setInsets(new Insets(0,0,0,0));
		  makeToolTip(fControlPanel);
	  }
	  
	  // One spinner per vector element; a negative iSize gives no spinners until initialize sizes
	  // the vector.
	  fControl = new ComboSpinner[Math.max(iSize, 0)];
	  for (int i = 0; i < iSize; i++) {
		  fControl[i] = new ComboSpinner(true);
		  // Every spinner reports to this widget, so a change in any one sends the whole vector.
		  fControl[i].addActionListener(this);
      fControl[i].setFont(CONTROL_FONT);
	  }
	  // Needs fControlPanel and fControl to exist, since setPromptString rebuilds the panels from
	  // them.
	  setPromptString(this.ProcessName());
	  createPanel();
  }

  /**
   * Gets the Control part of the widget.
   * @return the Control part of the widget.
   */
  public Component getWidget() {
	  return this.fControlPanel;
  }
  
  /**
   * Gets the prompt part of the widget.
   * @return the prompt part of the widget.
   */
  public Component getPrompt() {
	  return this.fPromptPanel;
  }
  
  /**
   * The collection of labels on the left, if this widget
   * has a prompt and more than one control.
   * @return collection of labels on the left.
   */
  public String[] getLabels(){
		// Returns the internal array, not a copy.
		return this.fPrompt;

  }
  
  /**
   * The collection of controls on the right.
   * @return collection of controls on the right.
   */
  public ComboSpinner[] getControls(){
	  // Also the internal array, not a copy.
	  return this.fControl;
  }

  /**
   * Returns whether this widget has a prompt.
   * @return boolean whether this widget has a prompt.
   */
  public boolean isHasPrompt(){
    return fHasPrompt;
  }

  /**
   * Sets whether this widget should have a prompt.
   * @param value true if you want this widget to have a prompt.
   */
  public void setHasPrompt(boolean value){
      fHasPrompt = value;
      // Rebuilds both panels; with false the prompt panel is dropped and getPrompt returns null.
      createPanel();
  }

  /**
   * Sets the prompt used for the widget.
   * Undefined unless the widget has a prompt.
   * @param theLabel the prompt to use for the widget.
   */
  public void setPromptString(String theLabel){
      setPromptString(new String[]{theLabel});
  }
  
  /**
   * Sets the prompts used for the widget.
   * Undefined unless the widget has a prompt.
   * @param theLabels the prompts to use for the widget.
   */
  public void setPromptString(String[] theLabels) {
	  // Several labels mean one label per spinner, stacked in a column; zero or one label lays the
	  // spinners out in a row.
	  if(theLabels == null || theLabels.length > 1){
		  feOrientation = COLUMN;
	  }
	  else{
		  feOrientation = ROW;
	  }
	  if (fPrompt == null || fPrompt.length != theLabels.length){
		  //if there's a different # of prompts, then reallocate.
		  fPrompt = new String[theLabels.length];
		  fLabel = new MWLabel[theLabels.length];
		  
	  }
	  // Copied so later changes to the caller's array do not alter the prompts.
	  fPrompt = theLabels.clone();
	  createPanel();
  }
  /**
   * Creates the control and prompt panels.
   */
  public void createPanel(){
	  
	  fControlPanel.removeAll();
	  
	  if(fHasPrompt){
		  if(fPromptPanel != null) {
			  fPromptPanel.removeAll();
		  }
		  else {
      fPromptPanel = new MWPanel(new GridBagLayout());
      fPromptPanel.setInsets(new Insets(0,0,0,0));
		  }
	  }
	  else{
		  // Without a prompt there is no prompt panel at all, not an empty one.
		  fPromptPanel = null;
	  }
	  for (int i = 0; i < this.fControl.length; i++){
	  	// With fewer prompts than spinners only the first spinners get labels; one prompt and
	  	// three spinners yields one label.
	  	if (fHasPrompt && fPrompt != null  && i < fPrompt.length) {
	  		this.fLabel[i] = PropEditPanel.ConstrainMakeLabel(this.fPrompt[i], this.fobjConstraints);
		  	this.fobjConstraints.gridwidth = GridBagConstraints.REMAINDER;
		  	this.fobjConstraints.insets.bottom = 10;
		  	this.fPromptPanel.add(this.fLabel[i], this.fobjConstraints);
	  	}
	  	// In ROW orientation every spinner but the last gets a 2-pixel right gap; the last, and
	  	// every spinner in COLUMN orientation, is added with the true flag and no gap.
	  	if(this.feOrientation != COLUMN && i != fControl.length-1){
		  	PropEditPanel.ConstrainControl(1.0, false, this.fobjConstraints);
		  	this.fobjConstraints.insets.right = 2;
	  	}
	  	else{
		  	PropEditPanel.ConstrainControl(1.0, true, this.fobjConstraints);
		  	this.fobjConstraints.insets.right = 0;
	  	}
	  	this.fControlPanel.add(this.fControl[i], this.fobjConstraints);
	  }  
  }
  /**
   * Sets the number of columns in the ComboSpinners.
   * @param numColumns the number of columns.
   */
  public void setColumns(int numColumns) {
	 for (int i = 0; i< this.fControl.length;i++){
	  this.fControl[i].setColumns(numColumns);
	 } 
  }
  
  /**
   * Sets the minimum value of the ComboSpinners.
   * @param minValue the min value of each component.
   */
  public void setMinimum(double minValue){
	 for (int i = 0; i< this.fControl.length;i++){
	  this.fControl[i].setMinimum(minValue);
	 } 
  }
  /**
   * Sets the minimum values of the ComboSpinner.
   * @param minValues the minValues of each component.
   */
  public void setMinimum(double minValues[]){
	 // Stops at the shorter array: with three spinners and two minimums the third keeps its old
	 // minimum, and extra values are ignored. The array forms of setMaximum and setUnitIncrement
	 // follow the same rule.
	 for (int i = 0; i< this.fControl.length && i < minValues.length;i++){
	  this.fControl[i].setMinimum(minValues[i]);
	 } 
  }
  /**
   * Sets the maximum value of all ComboSpinners.
   * @param maxValue the max value.
   */
  public void setMaximum(double maxValue) {
	 for (int i = 0; i< this.fControl.length;i++){
	  this.fControl[i].setMaximum(maxValue);
	 } 
  }
  
  /**
   * Sets the maximum values of all ComboSpinners.
   * @param maxValues the maxValues.
   */
  public void setMaximum(double maxValues[]) {
	 for (int i = 0; i< this.fControl.length && i < maxValues.length;i++){
	  this.fControl[i].setMaximum(maxValues[i]);
	 } 
  }
  
  /**
   * Sets the unit increment of all ComboSpinners.
   * @param unitIncrement the unit increment.
   */
  public void setUnitIncrement(double unitIncrement) {
	 for (int i = 0; i< this.fControl.length;i++){
	  this.fControl[i].setUnitIncrement(unitIncrement);
	 } 
  }
  
  /**
   * Sets the unit increments of all ComboSpinners.
   * @param unitIncrements the unit increments.
   */
  public void setUnitIncrement(double unitIncrements[]) {
	 for (int i = 0; i< this.fControl.length && i < unitIncrements.length;i++){
	  this.fControl[i].setUnitIncrement(unitIncrements[i]);
	 } 
  }
  
  /**
   * Sets the visibility of all spinner buttons.
   * @param visible the visibility state of the spinner buttons.
   */
  public void setSpinnerVisible(boolean visible){
  	 for(int i = 0; i < this.fControl.length; i++){
  	 	this.fControl[i].setSpinnerVisible(visible);
  	 }
  }
  
  /**
   * Sets the given values as the current values of the spinner
   * components, creating the controls first if none exist yet.
   *
   * @param values the values from which to set the initial value.
   */  
  public void initialize (double[] values) {
	  if(values == null) return;
	  if(fControl == null || fControl.length == 0){
	  	// An empty array still yields one spinner, holding zero.
	  	if(values == null | values.length == 0){
	  		values = new double[1];
	  	}
	  	makeControls(values.length);
	  }
	  // Fewer values than spinners leaves the remaining spinners at their current values.
	  for(int i = 0; i < values.length&&i < fControl.length; i++){
	  	fControl[i].setValue(values[i]);
	  }
  	
  }
  
  /**
    * @param text the text containing a string of doubles.
	 * If the text cannot be parsed, a single zero is used.
	*/
	public void initialize(String text){
		try{
			// Only a NumberFormatException falls back to zero; with three spinners that fallback
			// sets just the first one.
			double[] values = MatlabData.str2num(text);
			this.initialize(values); 
		}
		catch(NumberFormatException num_ex){
			this.initialize(new double[1]);
		}
	}
	
	/**
	 * @param value MLArrayRef initialize the initial value(s) Array of doubles
	 */
	
	public void initialize(MLArrayRef value){
		if (MLEval.isMatlabAvailable()) {
                  try {
                    MLArrayRef mle = value;
                    Object [] newValue = new Object[1];
                    newValue[0]= mle;
                    // Converts the value by calling the MATLAB function double on it, asking for
                    // one result.
                    initialize(MLEval.mtFeval("double",newValue,1));
                  }
                  catch (Exception ex) {
                    // conversion failures leave the widget unchanged
                  }
		}
	}
	
	/**
	* Handles selecting more than one handle at a time.  If the properties
	* of each of the objects equal each other then the widget displays these
	* properties.  However if they aren't equal to each other then the
	* control is marked as having multiple values.
	* @param values the double arrays from which to set the initial values.
   */
	public void initializeMultiple(Object[] values){
		boolean equal = true;
		// Spinner i compares element i of every selected object's array with the first object's;
		// [1 2] and [1 3] show 1 and mixed values.
		for (int i = 0; i < fControl.length; i++){
			equal = true;
			try{
				// An empty selection, a null or non-double[] entry, or an array shorter than the
				// spinner count throws here and marks the spinner mixed.
				double firstValue = ((double[])values[0])[i];
				for (int j = 1; j < values.length; j++)
				{
					// Exact comparison; NaN never equals itself, so NaN in every object still
					// shows mixed values.
					if (((double[])values[j])[i] != firstValue)
					{
						equal = false;
						break;
					}
				}
				if(equal)
					fControl[i].setValue(firstValue);
				else 
					fControl[i].setMultipleValue();
			}
			catch(Exception e){
				fControl[i].setMultipleValue();	
			}
		}	
	}
  
  /**
   * Called by Spinner when the ComboSpinner value is changed.
   * This is where one gets a handle to the property editor to make
   * the change.
   */
  public void updateValues() {
      double[] values = new double[fControl.length];
	 	for (int i = 0; i < fControl.length; i++){
	 		//checks for multiple values
	 		if(fControl[i].getText().equals("-- mixed values --")){
	 			// A spinner still showing the mixed-values placeholder aborts the update, so no
	 			// partial vector is sent.
	 			this.setStatusText(fRes.getString("doublevecspinner.message.mixed"));
				return;
	 		}
			values[i] = fControl[i].getValue();
	 	}
	 // Reached only when every spinner holds a value; clears any earlier mixed-values message.
	 this.setStatusText();
	 // The property always receives a vector as long as the spinner count.
	 propertyChanged(values);
    }
	
  /**
   * This function is invoked by the Spinner class when a value changes
   */
	public void actionPerformed(ActionEvent evt) {
		updateValues();
	}
	
	/**
	 * Sets the enable state of the ComboSpinners.
	 * @param enable true to enable the state.
	 */
	public void setEnabled(boolean enable){
		for(int i = 0; i < this.fControl.length; i++){
			this.fControl[i].setEnabled(enable);
		}
	}
  
  /**
   * The panel holding the controls.
   */
  private MWPanel fControlPanel;
  
  /**
   * The panel where the prompt is set, must be a GridBag layout.
   */
  private MWPanel fPromptPanel;
  
  /**
   * The prompts as strings if the widget has a prompt and more than
   * one component.
   */
  private String[] fPrompt;
  
  /**
   * The labels as components if the widget
   * has a prompt and more than one component.
   */
  private MWLabel[] fLabel;

  /**
   * The Controls (ComboSpinners).
   */
  private ComboSpinner[] fControl;
  
  /**
   * The constraints used to construct the prompt and control panel.
   */
  private GridBagConstraints fobjConstraints;
  
  /**
   * The orientation of the widget (ROW or COLUMN).
   */
  private int feOrientation = ROW;
  
  /**
   * The boolean value of whether there is a prompt or not.
   */
  private boolean fHasPrompt = true;

  /**
   * Orientation in which the controls are laid out in a single row.
   */
   public static final int ROW = 1;
   
   /**
    * Orientation in which the controls are laid out in a single column.
    */
   public static final int COLUMN = 2;
}
