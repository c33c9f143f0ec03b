package com.mathworks.ide.widgets;

import java.awt.Color;

/**
 * One entry of a ColorCombobox: the text shown and the colour of its swatch.
 */
public class ColorComboboxItem
{
    private String fText;
    private Color fColor;

    public ColorComboboxItem(String text, Color color)
    {
        fText = text;
        fColor = color;
    }

    public String getText()
    {
        return fText;
    }

    public Color getColor()
    {
        return fColor;
    }
}
