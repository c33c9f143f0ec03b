/*
 * Holds a color as three double components and converts it to an AWT Color. The conversion scales
 * each component by 255, rounds it, and clamps it to 0..255. The setters change the components in
 * place, and equals compares all three exactly. getColor reads the fields directly rather than
 * through the getters.
 */
package com.mathworks.hg.types;

import java.awt.Color;

/**
 * A graphics color: red, green and blue components from 0 to 1.
 */
public class HGColor {

    private double fRed;
    private double fGreen;
    private double fBlue;

    public HGColor(double red, double green, double blue)
    {
        fRed = red; fGreen = green; fBlue = blue;
    }

    public double getRed() { return(fRed); }
    public void setRed(double red) { fRed = red; }

    public double getGreen() { return(fGreen); }
    public void setGreen(double green) { fGreen = green; }

    public double getBlue() { return(fBlue); }
    public void setBlue(double blue) { fBlue = blue; }

    /**
     * The AWT color of an HGColor, each component rounded to 0..255; null gives null.
     */
    public static Color getColor(HGColor color)
    {
        if (color == null)
            return null;
        return new Color(toByte(color.fRed), toByte(color.fGreen), toByte(color.fBlue));
    }

    private static int toByte(double component)
    {
        // Math.round of a double gives a long. For example, 0.5 * 255 = 127.5 rounds to 128, and
        // 1.2 * 255 = 306 is then clamped down to 255.
        long value = Math.round(component * 255);
        return (int) Math.max(0, Math.min(255, value));
    }

    public boolean equals(Object o)
    {
        boolean result = false;
        if (o instanceof HGColor) {
            HGColor c = (HGColor) o;
            // This is an exact double comparison, so 0.0 matches -0.0 and a NaN component makes
            // the colors unequal.
            result = (c.fRed == fRed && c.fGreen == fGreen && c.fBlue == fBlue);
        }
        return result;
    }

    public String toString()
    {
        return new StringBuffer(getClass().getName()).append("[") //NOI18N
            .append("red=").append(fRed) //NOI18N
            .append(",green=").append(fGreen) //NOI18N
            .append(",blue=").append(fBlue) //NOI18N
            .append("]") //NOI18N
            .toString();
    }
}
