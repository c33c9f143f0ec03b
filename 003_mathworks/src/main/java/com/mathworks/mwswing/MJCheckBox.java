/*
 * JCheckBox subclass whose constructors pass their arguments unchanged to the matching JCheckBox
 * constructor. Unlike MJButton and MJCheckBoxMenuItem, it adds no behaviour and does not strip '&'
 * mnemonic markers from text.
 */
package com.mathworks.mwswing;

import javax.swing.Icon;
import javax.swing.JCheckBox;

/**
 *  Place holder class for any checkbox customizations
 */
public class MJCheckBox
extends JCheckBox
{
  public MJCheckBox()
  {
    super();
  }

  public MJCheckBox(Icon icon)
  {
    super(icon);
  }

  public MJCheckBox(Icon icon, boolean isSelected)
  {
    super(icon, isSelected);
  }

  public MJCheckBox(String text)
  {
    super(text);
  }

  public MJCheckBox(String text, boolean isSelected)
  {
    super(text, isSelected);
  }

  public MJCheckBox(String text, Icon icon)
  {
    super(text, icon);
  }

  public MJCheckBox(String text, Icon icon, boolean isSelected)
  {
    super(text, icon, isSelected);
  }

}
