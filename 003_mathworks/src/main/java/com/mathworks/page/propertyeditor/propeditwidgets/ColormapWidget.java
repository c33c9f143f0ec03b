package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.hg.types.HGHandle;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.page.propertyeditor.PropertyChanger;
import com.mathworks.page.propertyeditor.PropertyChangerBroker;
import com.mathworks.page.utils.MLEval;
import com.mathworks.page.utils.PropertyPair;
import com.mathworks.page.utils.TwoPartWidget;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

/**
  * The ColormapWidget class has a dropdown list of colormap names.
  **/
public class ColormapWidget
  extends    TwoPartWidget
  implements PropertyChanger,
             ActionListener
{
  protected static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.propeditwidgets.resources.RES_WidGroup");

  /**
   * Shown after every selection and on initialize, so the combo works as a command menu rather
   * than showing the current colormap.
   */
  private static final String INIT_STRING = fRes.getString("colormap.initstring");
  private PropertyChangerBroker   fBroker;
  
  private boolean                 fHasPrompt = true;  

  /**
   * Any value other than NAME_LONG shows the short names.
   */
  public static final int NAME_SHORT = 1;
  public static final int NAME_LONG  = 2;


  /**
   * A selected index below COLORMAPS.length picks the name at that index here.
   */
  private static String[] COLORMAPS = {"hsv", "hot", "gray", "bone", "copper", "pink",
                                "white", "flag", "lines", "colorcube", "vga", "jet", 
                                "prism", "cool", "autumn", "spring", "winter", "summer" };
  
  // Controls:
  protected MWCombobox          fControl;
  protected MWLabel             fPrompt;

  // Constructor method
  public ColormapWidget(int nameType)
  {
    // The controls must exist before the items are set and before the panel is laid out.
    makeControls();
    setEnumNameType(nameType);
    fillPanel();
  }

  // Default constructor
  public ColormapWidget()
  {
    this(NAME_SHORT);
  }

  /**
    * Make the controls (not including the label string).
    *
    * MWCombobox could be its own widget class a la EnumComboboxWidget,
    * but there seems to be no need of that here.
    */
  protected void makeControls()
  {
    // The prompt is made first because the combo's font size is taken from it.
    fPrompt = PropEditWidget.MakeLabel(getPromptName());
    fControl = new MWCombobox();

    // Use a monospaced font at the size of the prompt's font.
    Font oldFont = fPrompt.getFont();
    fControl.setFont(new Font("monospaced", Font.PLAIN, fPrompt.getFont().getSize()));
    
    // Non-editable
    fControl.setTextEditable(false);

    // so that the combo can be interacted with:
    fControl.addActionListener(this);
  }

  /**
    * Fulfill contract for PropEditWidget where only the control is put on
    * the screen
    */
  public Component getWidget()
  {
    return fControl;
  }

  public String getPromptName()
  {
    return fRes.getString("colormap.prompt");
  }

  public Component getPrompt()
  {
    return fPrompt;
  }

  /**
    * Does the widget have a prompt?
    */
  public boolean isHasPrompt()
  {
    return fHasPrompt;
  }

  /**
    * Set whether the widget has a prompt.
    */
  public void setHasPrompt(boolean hasPrompt)
  {
    fHasPrompt = hasPrompt;
  }
  
  public void setPromptString(String promptString)
  {
    fPrompt.setText(promptString);
  }

  /**
    * Set long or short (or other) types of names to be shown
    */
  public void setEnumNameType(int nameType)
  {
    if (nameType == NAME_LONG) {
      // Each display name is read from the key "colormap.mapname." plus the short name, e.g.
      // "colormap.mapname.jet"; a missing key throws MissingResourceException.
      String[] longNames = new String[COLORMAPS.length];
      for (int i = 0; i < longNames.length; i++) {
        // Use the short name to look up the colormap name from the resource file:
        longNames[i] = fRes.getString("colormap.mapname." + COLORMAPS[i]); 
      }

      fControl.setItems(longNames);
    } else {
      fControl.setItems(COLORMAPS);
    }
    
    // Set the last two items:
    fControl.addItem(fRes.getString("colormap.brighten"));
    fControl.addItem(fRes.getString("colormap.darken"));
  }

  /**
    * The drop-down list was clicked.  The color map can be selected
    */
  public void actionPerformed(ActionEvent e)
  {
    updateFromControlString();
  }

  /**
    * Check the MWCombobox to see what the index of the colormap is
    * and set the colormap index into the data.
    */
  protected void updateFromControlString()
  {
    int selectedIndex = fControl.getSelectedIndex();

    // -1 means nothing is selected; Brighten and Darken follow the map names.
    if (selectedIndex != -1)
    {
      if (selectedIndex == COLORMAPS.length) {
        // brighten 25%
        MLEval brighten = new MLEval("brighten", new Object[] { (Object) new Double(.25) }, 0);
        propertyActionPerformed(brighten);
      } else if (selectedIndex == (COLORMAPS.length+1)) {
        // darken 25%
        MLEval brighten = new MLEval("brighten", new Object[] { (Object) new Double(-.25) }, 0);
        propertyActionPerformed(brighten);
      } else {
        // The short name is always sent, even when long names are displayed.
        MLEval colormap = new MLEval("colormap", new Object[] { (Object) COLORMAPS[selectedIndex] }, 0);
        propertyActionPerformed(colormap);
      }
    }
    // Resets the text after every selection, including one that sends nothing.
    fControl.setText(INIT_STRING);
  }

  /**
    * Initialize the colormap drop-down.  Fulfill PropertyChanger contract
    */
  public void initialize()
  {
    fControl.setText(INIT_STRING);
  }

  /**
    * Fulfill PropertyChanger contract
    */
  public void initialize(PropertyPair prop)
  {
    // The property value is ignored; the combo always shows the initial string.
    initialize();
  }

  /**
    * Fulfill PropertyChanger contract
    */
  public void setBroker(PropertyChangerBroker broker)
  {
    fBroker = broker;
  }

  /**
    * Fulfill PropertyChanger contract
    */
  public PropertyChangerBroker getBroker()
  {
    return fBroker;
  }

  /**
    * Fulfill PropertyChanger contract
    */
  public void setHandle(HGHandle phandle) {
  }

  /**
    * Fulfill PropertyChanger contract
    */
  public void setHandle(HGHandle[] phandle) {
  }

  /**
    * Fulfill PropertyChanger contract
    */
  public HGHandle[] getHandle()
  {
    // Requires a broker; the handles are never stored here.
    return getBroker().getHandle();
  }

  /**
    * Fulfill PropertyChanger contract
    */
  public void setStatusText(String text)
  {
    getBroker().setStatusText(text);
  }

  /**
    * Fulfill PropertyChanger contract
    */
  public void setStatusText()
  {
    getBroker().setStatusText();
  }

  /**
    * Fulfill PropertyChanger contract
    */
  public void setCommandEnabled(int commandId, boolean isEnabled)
  {
    getBroker().setCommandEnabled(commandId, isEnabled);
  }

  /**
    * Fulfill PropertyChanger contract forwarding to the Broker
    */
  public void propertyChanged(PropertyPair prop)
  {
    getBroker().propertyChanged(prop);
  }

  /**
    * Fulfill PropertyChanger contract forwarding to the Broker
    */
  public void propertyActionPerformed(MLEval string)
  {
    getBroker().propertyActionPerformed(string);
  }

  /**
    * Fulfill PropertyChanger contract forwarding to the Broker
    */
  public void propertyActionPerformed(MLEval string, PropertyPair prop)
  {
    getBroker().propertyActionPerformed(string, prop);
  }

  /**
    * Fulfill PropertyChanger contract forwarding to the Broker
    */
  public String getPropertyChangerListKey()
  {
    // A fixed key shared by every ColormapWidget instance.
    return "!Colormap!Editor!";
  }
}
