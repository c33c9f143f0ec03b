package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.page.utils.PropertyEnumChoices;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
  * The CheckboxWidget class uses a checkbox that can be checked/unchecked to update
  * data.  The label of the control can be adjusted.
  */
public class CheckboxWidget extends PropEditWidget implements ItemListener {
  /**
   * The checkbox doubles as its own label, so there is no separate prompt component.
   */
  private MWCheckbox fControl; 
  /**
   * Index 0 is the value sent when checked, index 1 when unchecked.
   */
  private Object[] fBooleanValues = new Object[] { "on", "off" };

  // Never use null property strings:
  public CheckboxWidget(String propName) {
    super(propName);
    startup();
  }
  
  public CheckboxWidget(String propName, PropertyEnumChoices choices) {
    super(propName);
    // The value pair is set after startup(), so the pair in effect when the controls are built is
    // always the default "on"/"off".
    startup();
    setBooleanValues(choices);
  }

  public CheckboxWidget(String propName, Object[] choices) {
    super(propName);
    startup();
    setBooleanValues(choices);
  }
    
  /**
   * Builds the control, then lays it out; fillPanel() needs fControl to exist already.
   */
  private void startup()
  {
    makeControls();
    fillPanel();
  }

  /**
    * The user can modify the widget by extending this class and overriding
    * makeControls().
    */
  public void makeControls() {
    // Runs from the constructor, so an override runs before the subclass's own field initializers.
    fControl = new MWCheckbox();
    fControl.setFont(CONTROL_FONT);
    fControl.setLabel(ProcessName());
    makeToolTip(fControl);
    fControl.setAppearance(0);
    fControl.setBehavior(0);

    // When the control state is changed, tell the property:
    fControl.addItemListener(this);
  }

  /**
    * Change the prompt on the choice at run time.
    */
  public void setPromptString(String promptString) {
    fControl.setLabel(promptString);
  }
  
  /**
   * Fulfill the contract for PropEditWidget superclass
   */
  public Component getWidget() {
    return fControl;
  }

  /**
    * Does the widget have a prompt?
    */
  public boolean isHasPrompt() {
    return false;
  }
  
  /**
    * Set the allowable states of the checkbox ("off", "on" vs. "max", "min",
    * etc.)
    */
  public void setBooleanValues(Object[] booleanValues) {
    // Arrays of any other length are ignored and the previous pair is kept.
    if (booleanValues.length == 2) {
      fBooleanValues = booleanValues;
    }
  }
  
  /**
    * Get the values that a Boolean can take ("on" vs. 1, or "max" vs. "min" from the
    * property choices
    */
  public void setBooleanValues(PropertyEnumChoices choices) {
    // The values come from the choices entry for this widget's property, so they apply only if
    // that entry has exactly two values.
    setBooleanValues(choices.getOptionValues(getProperty()));
  }
  
  /**
    * Initialize the state of the checkbox without chaning the value of the property.
    * The mixed state is cleared.
    */
  public void initialize(boolean state) {
    // The listener is detached while the state is set, so events raised by these calls are not
    // forwarded as property changes.
    fControl.removeItemListener(this);
    fControl.setMixedState(false);
    fControl.setState(state);
    fControl.addItemListener(this);
  }
  
  /**
    * Initialize the widget user input.  Should be able to parse "max","min", "on",
    * "off", etc., but if not, see what is the current state of the control
    * and return that as the "set" value.
    */
  public void initialize(Object propVal) {
    initialize(booleanize(propVal));
  }
  
  /**
    * Show the checkbox in the mixed state for multiple values, without
    * changing the value of the property.
    */
  public void initializeMultiple(Object[] propVal) {
    // Only the mixed look is set; the underlying checked state is left as it was.
    fControl.removeItemListener(this);
    fControl.setMixedState(true);
    fControl.addItemListener(this);
  }

  /**
    * Listen for the checkbox state change.
    */
  public void itemStateChanged(ItemEvent e) {
    // Checked sends fBooleanValues[0], unchecked fBooleanValues[1].
    propertyChanged(unbooleanize(fControl.getState()));
  }
  
  /**
    * Go from boolean to property value.
    */
  private Object unbooleanize(boolean selected) {
    if (selected) {
      return fBooleanValues[0];
    }
    
    return fBooleanValues[1];
  }
  
  /**
    * Go from a variety of accepted property values to boolean
    */
  private boolean booleanize(Object val) {

    // Strings match case-insensitively first, so "ON" or "Max" are recognized; other types fall
    // through to equals().
    if ((val instanceof String) &&  (fBooleanValues[0] instanceof String) && 
        (((String) val).equalsIgnoreCase((String) fBooleanValues[0]))) {
      return true;
    }
    
    if ((val instanceof String) &&  (fBooleanValues[1] instanceof String) && 
        (((String) val).equalsIgnoreCase((String) fBooleanValues[1]))) {
      return false;
    }

    // Non-string values such as numbers must be equal to a stored value to match.
    if (val.equals(fBooleanValues[0])) {
      return true;
    }
    
    if (val.equals(fBooleanValues[1])) {
      return false;
    }
   
    // Leave the control state in its curent state if the property value can't
    // be parsed:
    return fControl.getState();
  }
  
}
