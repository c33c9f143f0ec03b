package com.mathworks.mwswing;

import javax.swing.JTextArea;
import javax.swing.LookAndFeel;

/**
 * Description:  Multi-Line Label - A multi-line variant of MJLabel
 *
 * This creates an instance of JTextArea but modifies its properties to make
 * it behave like a label.  The default multi-line text wrapping behavior is
 * off, but users can create a line wrapped label if desired.
 */

public class MJMultilineLabel extends JTextArea
{
    /**
     * Create an multiline label with the specified text and multi-line text wrapping behavior.
     * @param text The label's text
     * @param lineWrap Determines whether lines are wrapped at word boundaries.
     */
    public MJMultilineLabel(String text, boolean lineWrap)
    {
        super(text);
        setLineWrap(lineWrap);
        // Word wrapping follows the same flag, so a wrapping label breaks only at word boundaries.
        setWrapStyleWord(lineWrap);
        // With no highlighter, selected text is never shown highlighted.
        setHighlighter(null);  //setting a null highlighter makes it looks like a label.
        setEditable(false); //setting text area to be non editable
    }

    /**
     * Create an multiline label with the specified text and no line-wrapping.
     * @param text The label's text
     */
    public MJMultilineLabel(String text)
    {
        this(text, false);
    }

    /**
     * Create an multiline label with no text and the specified multi-line text-wrapping behavior.
     * @param wrap Determines the multi-line tex-wrapping behavior of the newly created label.
     */
    public MJMultilineLabel(boolean wrap)
    {
        this("", wrap);
    }

    /**
     * Create an multiline label (empty text) - no line-wrapping.
     */
    public MJMultilineLabel()
    {
        this("", false);
    }

    /**
     * Update the UI and set Label Font/background/Foreground.
     */
    public void updateUI()
    {
        // The label keys are installed after super.updateUI, so on every look-and-feel change they
        // replace the text area's own border, colors and font.
        super.updateUI();
        LookAndFeel.installBorder(this, "Label.border");
        LookAndFeel.installColorsAndFont(this, "Label.background", "Label.foreground", "Label.font");
    }

    /**
     * Can't traverse focus from this control
     **/
    public boolean isFocusTraversable()
    {
        // Returning false keeps the label out of keyboard focus traversal.
        return false;
    }

}
