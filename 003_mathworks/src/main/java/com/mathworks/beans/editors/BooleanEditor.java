package com.mathworks.beans.editors;

import com.mathworks.mwt.MWImageResource;

import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyEditorSupport;

/**
 * Property editor for <i>boolean</i> and <i>java.lang.Boolean</i> properties.
 * <P>
 * <i>BooleanEditor</i> renders the property values with text labels of "True" and
 * "False" and also as lightbulb images.
 *
 */

public class BooleanEditor extends PropertyEditorSupport 
    implements EnhancedPropertyEditor {

  // constants, classwide vars
  private static Image sTrueIcon  = null;
  private static Image sFalseIcon = null;
  private static Image sMixedIcon = null;

  // instance data
  private Boolean fValue;

//-*********************************************************************
//---Property editor required
//**********************************************************************

  /**
   * Return a <i>Boolean</i> object as the editor value. Returns null if the value
   * has not been set.
   *
   */
  public Object getValue () {
    return fValue;
  }


  /**
   * Set the editor value (true or false). Target may be a Boolean or null object.
   *
   */
  public void setValue (Object target) {
    // null is accepted and stands for a mixed value. Any other non-Boolean throws, and a String
    // argument becomes the exception message.
    if (target != null && !(target instanceof Boolean)) {
      if (target instanceof String) {
        throw new IllegalArgumentException ((String) target);
      }
      else {
        throw new IllegalArgumentException ();
      }
    }

    fValue = (Boolean) target;
    firePropertyChange ();
  }


  /**
   * Map a <i>true</i> value to the String "True", and <i>false</i> to "False".
   *
   */
  public String getAsText () {
    // A null value reads as "False" here, although getIcon shows it with the mixed bulb.
    if (fValue == null || fValue.booleanValue () == false) {
      return "False";
    }
    else {
      return "True";
    }
  }


  /**
   * Set the property value based on the input string
   *
   */
  public void setAsText (String str) {
    // Only the exact text "True" gives true; "true" or "yes" give false. A null string throws
    // NullPointerException.
    setValue (new Boolean (str.equals ("True")));
  }


  /**
   * Return an array of strings: "True" and "False"
   *
   */
  public String[] getTags () {
    // These tags are the same strings getAsText returns and setAsText accepts.
    return new String[] { "True", "False" };
  }


  /**
   * Return a lightbulb image to correspond to editor value. Boolean null values
   * produce a 'mixed' value lightbulb icon, as compared with all-on or all-off.
   *
   */
  public Image getIcon () {
    Image icon = null;

    // The icons are static and shared by every BooleanEditor; they are loaded on the first getIcon
    // call.
    initIcons ();

    Object obj = getValue ();

    if (obj == null) {
      icon = sMixedIcon;
    }
    else if (obj instanceof Boolean) {
      Boolean val = (Boolean) obj;

      if (val == null) {
        icon = sMixedIcon;
      }
      else if (val == true) {
        icon = sTrueIcon;
      }
      else {
        icon = sFalseIcon;
      }
    }
 
    return icon;
  }


//-*******************************************************************
//---Enhanced property editor part of the contract
//********************************************************************

  public void setFrame (Frame frame) {
  }


  /**
   * This editor keeps no attached data, so getDataKey returns null and setData ignores its
   * argument.
   */
  public boolean hasAttachedData () {
    return false;
  }


  public String getDataKey () {
    return null;
  }


  public void setData (Object expando) {
  }


//-********************************************************************
//---Support
//*********************************************************************

  /**
   * Lazily load the shared lightbulb icons.
   */
  private void initIcons () {
    // The images are loaded once per class, not once per editor instance.
    if (sTrueIcon == null || sFalseIcon == null) {
      String pathBase = "/com/mathworks/beans/editors/resources/";

      MWImageResource onLegend = new MWImageResource (pathBase + "LightbulbOnIcon.gif");

      if (sTrueIcon == null) {
        sTrueIcon = onLegend.getImage ();
      }

      if (sFalseIcon == null) {
        sFalseIcon = 
          new MWImageResource (pathBase + "LightbulbOffIcon.gif").getImage ();
      }

      if (sMixedIcon == null) {
        sMixedIcon = 
          new MWImageResource (pathBase + "LightbulbMixedIcon.gif").getImage ();
      }

    }
  }



}
