/*
 * Subclasses JRadioButton with constructors that hand text, icon and initial selection straight to
 * the superclass. Unlike the menu items in this package, the text is shown as given, with no
 * ampersand-to-mnemonic handling.
 */
package com.mathworks.mwswing;

import javax.swing.Icon;
import javax.swing.JRadioButton;

public class MJRadioButton extends JRadioButton
{

    public MJRadioButton()
    {
        super();
    }

    public MJRadioButton(Icon icon)
    {
        super(icon);
    }

    public MJRadioButton(Icon icon, boolean selected)
    {
        super(icon, selected);
    }

    public MJRadioButton(String text)
    {
        super(text);
    }

    public MJRadioButton(String text, boolean selected)
    {
        super(text, selected);
    }

    public MJRadioButton(String text, Icon icon)
    {
        super(text, icon);
    }

    public MJRadioButton(String text, Icon icon, boolean selected)
    {
        super(text, icon, selected);
    }


}
