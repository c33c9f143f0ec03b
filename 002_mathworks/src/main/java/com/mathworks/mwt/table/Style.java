/*
 * Holds the display settings of a table or its cells (font, colors, grid lines, margins,
 * alignment, editability, highlight flag) and resolves each one through an optional chain of base
 * styles. Each getter checks its bit in the mask: when the bit is clear and a base style is set,
 * the value comes from the base, which may in turn defer to its own base; otherwise the local
 * field is returned. Setters always write the local field, so a value set while its bit is clear
 * stays hidden until the bit is set or the base is removed.
 */
package com.mathworks.mwt.table;

import com.mathworks.mwt.decorations.Decorations;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

public class Style {

    /**
     * Bit flags for the mask, one per property; a set bit means this style supplies that property
     * itself, a clear bit means it is taken from the base style. Combine them with |; for example,
     * FONT | BACKGROUND is 5.
     */
    public static final int NO_PROPS      = 0;
    public static final int FONT          = 1 << 0;
    public static final int FOREGROUND    = 1 << 1;
    public static final int BACKGROUND    = 1 << 2;
    public static final int HGRID_VISIBLE = 1 << 3;
    public static final int HGRID_COLOR   = 1 << 4;
    public static final int VGRID_VISIBLE = 1 << 5;
    public static final int VGRID_COLOR   = 1 << 6;
    public static final int MARGINS       = 1 << 7;
    public static final int H_ALIGNMENT   = 1 << 8;
    public static final int V_ALIGNMENT   = 1 << 9;
    public static final int EDITABLE      = 1 << 10;
    public static final int CUSTOM_HILITE = 1 << 11;
    /**
     * All 32 bits are set, so no property is inherited even when a base style is present.
     */
    public static final int ALL_PROPS     = 0xffffffff;

    /**
     * These are the values for setHAlignment and setVAlignment; nothing here checks that a stored
     * alignment is one of them.
     */
    public static final int H_ALIGN_LEFT   = 0;
    public static final int H_ALIGN_CENTER = 1;
    public static final int H_ALIGN_RIGHT  = 2;

    public static final int V_ALIGN_TOP    = 0;
    public static final int V_ALIGN_CENTER = 1;
    public static final int V_ALIGN_BOTTOM = 2;

    /**
     * Holds the property bits this style supplies itself; bits outside the twelve flags have no
     * effect.
     */
    private int fMask;
    private Style fBaseStyle;

    private Font fFont;
    private Color fForeground;
    private Color fBackground;
    private boolean fHGridVisible;
    private Color fHGridColor;
    private boolean fVGridVisible;
    private Color fVGridColor;
    private Insets fMargins;
    private int fHAlignment;
    private int fVAlignment;
    private boolean fEditable;
    private boolean fCustomHilite;

    /**
     * Every property starts with a local default, so a style with no base always has a usable
     * value; the mask only decides which of them come from a base style instead.
     */
    public Style(int mask) {
        fMask = mask;
        fBaseStyle = null;

        fFont = Decorations.getFont(Decorations.FONT_CONTROL);
        fForeground = Color.black;
        fBackground = Decorations.getColor(Decorations.LIST_BG);
        fHGridVisible = true;
        fHGridColor = Decorations.getColor(Decorations.LIST_LINE);
        fVGridVisible = true;
        fVGridColor = Decorations.getColor(Decorations.LIST_LINE);
        fMargins = new Insets(2, 2, 2, 2);
        fHAlignment = H_ALIGN_LEFT;
        fVAlignment = V_ALIGN_BOTTOM;
        fEditable = false;
        fCustomHilite = false;
    }

    /**
     * Uses ALL_PROPS, so this style ignores any base style until the mask is changed.
     */
    public Style() {
        this(ALL_PROPS);
    }

    public Style getBaseStyle() {
        return fBaseStyle;
    }

    public void setBaseStyle(Style baseStyle) {
        fBaseStyle = baseStyle;
    }

    public int getMask() {
        return fMask;
    }

    public void setMask(int mask) {
        fMask = mask;
    }

    /**
     * Example: with mask BACKGROUND and a base style set, this returns the base font, while
     * getBackground returns this style's own color; with no base, the local font is returned
     * whatever the mask.
     */
    public Font getFont() {
        if ((fMask & FONT) == 0 && fBaseStyle != null)
            return fBaseStyle.getFont();

        return fFont;
    }

    public void setFont(Font font) {
        fFont = font;
    }

    public Color getForeground() {
        if ((fMask & FOREGROUND) == 0 && fBaseStyle != null)
            return fBaseStyle.getForeground();

        return fForeground;
    }

    public void setForeground(Color foreground) {
        fForeground = foreground;
    }

    public Color getBackground() {
        if ((fMask & BACKGROUND) == 0 && fBaseStyle != null)
            return fBaseStyle.getBackground();

        return fBackground;
    }

    public void setBackground(Color background) {
        fBackground = background;
    }

    public boolean isHGridVisible() {
        if ((fMask & HGRID_VISIBLE) == 0 && fBaseStyle != null)
            return fBaseStyle.isHGridVisible();

        return fHGridVisible;
    }

    public void setHGridVisible(boolean visible) {
        fHGridVisible = visible;
    }

    public Color getHGridColor() {
        if ((fMask & HGRID_COLOR) == 0 && fBaseStyle != null)
            return fBaseStyle.getHGridColor();

        return fHGridColor;
    }

    public void setHGridColor(Color color) {
        fHGridColor = color;
    }

    public boolean isVGridVisible() {
        if ((fMask & VGRID_VISIBLE) == 0 && fBaseStyle != null)
            return fBaseStyle.isVGridVisible();

        return fVGridVisible;
    }

    public void setVGridVisible(boolean visible) {
        fVGridVisible = visible;
    }

    public Color getVGridColor() {
        if ((fMask & VGRID_COLOR) == 0 && fBaseStyle != null)
            return fBaseStyle.getVGridColor();

        return fVGridColor;
    }

    public void setVGridColor(Color color) {
        fVGridColor = color;
    }

    /**
     * Returns the stored Insets instance, not a copy, so changing its fields changes the margins
     * of this style and of every style that inherits them.
     */
    public Insets getMargins() {
        if ((fMask & MARGINS) == 0 && fBaseStyle != null)
            return fBaseStyle.getMargins();

        return fMargins;
    }

    public void setMargins(Insets insets) {
        fMargins = insets;
    }

    /**
     * Replaces the stored Insets with a new instance instead of changing the old one, so Insets
     * returned earlier by getMargins keep their values.
     */
    public void setMargins(int top, int left, int bottom, int right) {
        fMargins = new Insets(top, left, bottom, right);
    }

    public int getHAlignment() {
        if ((fMask & H_ALIGNMENT) == 0 && fBaseStyle != null)
            return fBaseStyle.getHAlignment();

        return fHAlignment;
    }

    public void setHAlignment(int alignment) {
        fHAlignment = alignment;
    }

    public int getVAlignment() {
        if ((fMask & V_ALIGNMENT) == 0 && fBaseStyle != null)
            return fBaseStyle.getVAlignment();

        return fVAlignment;
    }

    public void setVAlignment(int alignment) {
        fVAlignment = alignment;
    }

    public boolean isEditable() {
        if ((fMask & EDITABLE) == 0 && fBaseStyle != null)
            return fBaseStyle.isEditable();

        return fEditable;
    }

    public void setEditable(boolean editable) {
        fEditable = editable;
    }

    public boolean getCustomHilite() {
        if ((fMask & CUSTOM_HILITE) == 0 && fBaseStyle != null)
            return fBaseStyle.getCustomHilite();

        return fCustomHilite;
    }

    public void setCustomHilite(boolean custom) {
        fCustomHilite = custom;
    }
}
