/*
 * Shows a label's text in an editable field next to a button, with both held in one panel that
 * getWidget returns in place of the inherited control. makeControls builds that panel and a text
 * field for the String property, and it registers this widget as the field's broker. insert can
 * later swap the field for another PropertyChanger. initialize with handles binds the field to
 * them and loads their String value before the inherited handle setup runs. makeControls must run
 * before getWidget, initialize or insert, because those methods use fComboPanel and fTextArea.
 */
package com.mathworks.page.propertyeditor.panels.hg;

import com.mathworks.hg.types.HGHandle;
import com.mathworks.mwt.MWPanel;
import com.mathworks.page.propertyeditor.PropertyChanger;
import com.mathworks.page.propertyeditor.PropertyChangerBroker;
import com.mathworks.page.propertyeditor.propeditwidgets.EditfieldWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.HandleButtonWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.PropEditWidget;
import com.mathworks.page.utils.PropertyPair;
import com.mathworks.page.utils.TwoPartWidget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.ResourceBundle;

//  --------------------------------------------------------------------------------------;
public class AxesLabelWidget extends HandleButtonWidget implements PropertyChangerBroker
{
  //  ------------------------------------------------------------------------------------;
  private static ResourceBundle fRes = ResourceBundle
     .getBundle("com.mathworks.page.propertyeditor.panels.hg.resources.RES_hgpanels");
  private MWPanel fComboPanel;
  private PropertyChanger fTextArea;


  //  -------------------------------------------------------------------------------------;
  public AxesLabelWidget(String text)
  {
    super(text);
  }


  //  -------------------------------------------------------------------------------------;
  public Component getWidget()
  {
    // Returns null until makeControls has run.
    return fComboPanel;
  }


  //  ------------------------------------------------------------;
  public void makeControls()
  {
    // Both assignments happen before super.makeControls, so the inherited build runs with prompt
    // mode on and with the panel already created.
    fPromptMode = true;
    fComboPanel = new MWPanel(new BorderLayout(5, 5));

    super.makeControls();

    super.setButtonString(fRes.getString("axeslw.buttonstring"));
    super.setToolTipString(fRes.getString("axeslw.tip.pre") + getProperty()
       + fRes.getString("axeslw.tip.post"));

    // The changer starts bound to no handles, and initialize(HGHandle[]) binds the real ones
    // later. The cast below requires getInsertedPropertyChanger to return an MWPanel; any other
    // type throws ClassCastException.
    fTextArea = getInsertedPropertyChanger();
    fTextArea.setBroker(this);
    fTextArea.setHandle(new HGHandle[0]);

    fComboPanel.add((MWPanel)fTextArea, BorderLayout.CENTER);
    fComboPanel.add(fButtonControl, BorderLayout.EAST);
  }


  //  -------------------------------------------------------------------------------;
  /**
   * getInsertedPropertyChanger
   * 
   * @return PropertyChanger a TextField control
   */
  //  -------------------------------------------------------------------------------;
  protected PropertyChanger getInsertedPropertyChanger()
  {
    EditfieldWidget textField = new EditfieldWidget("String", 1);
    textField.setPromptString("");
    return (PropertyChanger)textField;
  }


  //  -------------------------------------------------------------------------------------;
  public void initialize(PropertyPair propertyPair)
  {
    // This widget and its text field read from the same pair, each taking its own property from
    // it.
    PropEditWidget.initialize(propertyPair, this.getProperty(), this.getHandle(), this);
    fTextArea.initialize(propertyPair);
  }


  //  -------------------------------------------------------------------------------------;
  public void initialize(HGHandle[] handle)
  {
    // Any failure while binding the handles or reading String is swallowed, so super.initialize
    // still runs with the same handles while the field may keep its old contents.
    try
    {
      fTextArea.setHandle(handle);
      PropertyPair propertyPair = new PropertyPair(handle);
      propertyPair.mtPopulate("String");
      fTextArea.initialize(propertyPair);
    }
    catch (Exception e)
    {}
    super.initialize(handle);
  }


  //  -------------------------------------------------------------------------------------;
  private static boolean equalHandles(HGHandle[] current, HGHandle[] newHandle)
  {
    // The arrays match only when they have equal length and equal elements in the same order. Two
    // empty arrays count as equal, and a null element in current throws NullPointerException.
    if (current.length == newHandle.length)
    {
      for (int i = 0; i < newHandle.length; ++i)
      {
        if (current[i].equals(newHandle[i]) == false) { return false; }
      }
      return true;
    }
    return false;
  }


  //  -----------------------------------------------------------------------------------;
  /**
   * inserts the given property changer as the text field control
   */
  //  -----------------------------------------------------------------------------------;
  public void insert(PropertyChanger pc)
  {
    // Must run after makeControls, because fComboPanel is null before then. A changer that is
    // neither type becomes fTextArea but is never shown. makeControls adds its changer itself and
    // insert adds a widget's control, so both are taken out of the panel.
    if (fTextArea instanceof TwoPartWidget)
    {
      fComboPanel.remove(((TwoPartWidget)fTextArea).getWidget());
    }
    if (fTextArea instanceof Component)
    {
      fComboPanel.remove((Component)fTextArea);
    }
    // The replacement is set up the same way makeControls sets up its own changer, with this
    // widget as broker and no handles until the next initialize(HGHandle[]).
    fTextArea = pc;
    fTextArea.setBroker(this);
    fTextArea.setHandle(new HGHandle[0]);

    // A TwoPartWidget adds only its control part to the centre, while a plain MWPanel is added
    // whole.
    if (fTextArea instanceof TwoPartWidget)
    {
      fComboPanel.add(((TwoPartWidget)fTextArea).getWidget(), BorderLayout.CENTER);
    }
    else if (fTextArea instanceof MWPanel)
    {
      fComboPanel.add((MWPanel)fTextArea, BorderLayout.CENTER);
    }
  }

}
