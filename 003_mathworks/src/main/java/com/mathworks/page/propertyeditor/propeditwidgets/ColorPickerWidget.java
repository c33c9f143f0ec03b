/*
 * Pairs a ColorComboboxWidget with a button in one panel: the combo sits in the center and the
 * button on the east. Clicking the button opens the color picker through the combo's
 * launchColorPicker. The panel also acts as a broker: insert makes it the broker of a
 * PropertyChanger, and every broker call is passed on to this panel's own broker, so changes from
 * inner widgets travel upward. Each constructor must set fPropName before makeControls, because
 * the combo is built from that name.
 */
package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.hg.types.HGHandle;
import com.mathworks.mwt.MWButton;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.propertyeditor.PropertyChanger;
import com.mathworks.page.propertyeditor.PropertyChangerBroker;
import com.mathworks.page.utils.MLEval;
import com.mathworks.page.utils.PropertyEnumChoices;
import com.mathworks.page.utils.PropertyPair;
import com.mathworks.ide.editor.VertFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

/**
  * The ColorPickerWidget class combines a color combo box with a button
  * that launches the MATLAB color picker.
  */
public class ColorPickerWidget extends PropEditPanel implements PropertyChangerBroker, ActionListener {
  private static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.panels.hg.resources.RES_hgpanels");

  private PropEditPanel fComboPanel;
  protected MWButton fButtonControl;    
  private ColorComboboxWidget fColorCombo;
  private String fPropName;

  
  // Never use null property strings:
  public ColorPickerWidget(String propName, Object[] choices) {
    fPropName = propName;
    makeControls(choices);
  }
  
  public ColorPickerWidget(String propName, PropertyEnumChoices choices) {
    fPropName = propName;
    makeControls(choices);
  }

  public Component getWidget() {
    return fComboPanel;
  }
  
  public void makeControls(Object[] choices) {

    // The prompt is blanked because the combo is shown inside this panel and not as a labelled
    // row.
    fColorCombo = new ColorComboboxWidget(fPropName, choices);
    fColorCombo.setPromptString("");
    makeControls();
  }
  
  protected void makeControls(PropertyEnumChoices choices) {

    fColorCombo = new ColorComboboxWidget(fPropName, choices);
    fColorCombo.setPromptString("");
    makeControls();
  }
  
  public void makeControls() {
    // The cast needs the panel's current layout to be a VertFlowLayout, or a ClassCastException is
    // thrown; the layout is then replaced by a BorderLayout with a 5-pixel horizontal gap.
    FlowLayout vfl = (VertFlowLayout) getLayout();
    vfl.setHgap(0);
    vfl.setVgap(0);

    fButtonControl = new MWButton(fRes.getString("colorpicker.buttonstring"));
     
    fButtonControl.addActionListener(this);

    setLayout(new BorderLayout(5, 0));
    add(fColorCombo, BorderLayout.CENTER);
    add(fButtonControl, BorderLayout.EAST);
    // getWidget returns this whole panel, so callers place the combo and the button together.
    fComboPanel = this;

  }
  
  public void initialize() {
  }
  
  public void insert(PropertyChanger wid) {
    wid.setBroker(this);
  }
  
  public void initialize(PropertyPair propVal) {
    // The PropertyPair is passed on unchanged to the combo's initialize(Object).
    fColorCombo.initialize(propVal);
  }
  
  public void setEnabled(boolean enabledState) {
    // Both parts are enabled or disabled together, so the picker cannot be opened while the combo
    // is disabled.
    fButtonControl.setEnabled(enabledState);
    fColorCombo.setEnabled(enabledState);
  }
  
  public void actionPerformed(ActionEvent e) {
    fColorCombo.launchColorPicker();
  }
  
  /**
    * Fulfill contract for PropertyChangerBroker
    */
  public String getPropertyChangerListKey() {
    // The key comes from the combo, so this panel is listed under the same key as the property it
    // edits.
    return fColorCombo.getPropertyChangerListKey();
  }

  /**
    * Fulfill contract for PropertyChangerBroker
    */
  public void propertyActionPerformed(MLEval string, PropertyPair prop) {
    // This forwarding and the methods below it use this panel's own broker.
    getBroker().propertyActionPerformed(string, prop);
  }

  /**
    * Fulfill contract for PropertyChangerBroker
    */
  public void propertyActionPerformed(MLEval string) {
    getBroker().propertyActionPerformed(string);
  }
  
  /**
    * Fulfill contract for PropertyChangerBroker
    */
  public void propertyChanged(PropertyPair prop) {
    getBroker().propertyChanged(prop);
  }

  /**
    * Fulfill contract for PropertyChangerBroker
    */
  public void setStatusText(String text) {
    getBroker().setStatusText(text);
  }

  /**
    * Fulfill contract for PropertyChangerBroker
    */
  public void setStatusText() {
    getBroker().setStatusText();
  }

  /**
    * Fulfill contract for PropertyChangerBroker
    */
  public void setCommandEnabled(int commandId, boolean isEnabled) {
    getBroker().setCommandEnabled(commandId, isEnabled);
  }
    
  /**
    * Fulfill contract for PropertyChangerBroker
    */
  public HGHandle[] getHandle() {
    // Handles are always read from the broker, and the setHandle methods below do nothing.
    return getBroker().getHandle();
  }

  /**
    * Fulfill contract for PropertyChangerBroker
    */
  public void setHandle(HGHandle ph) {
  }

  /**
    * Fulfill contract for PropertyChangerBroker
    */
  public void setHandle(HGHandle[] ph) {
  }
  
  /**
    * Change the prompt on the combo choice at run time.
    */
  public void setPromptString(String promptString) {
    fColorCombo.setPromptString(promptString);
  }
  
}
