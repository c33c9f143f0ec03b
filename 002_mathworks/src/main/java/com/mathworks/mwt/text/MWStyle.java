package com.mathworks.mwt.text;

import java.awt.Color;

/**
 * <p>MWStyle describes a set of render attributes for a piece of text.  These
 * attributes include the foreground and background colors as well as any
 * style modifications which are applied to a given range of text.</p>
 */
public class MWStyle implements Cloneable {
	
	/**
	 * Style indicating that the text should be italicized
	 */
	public final static int ITALIC     = 1 << 6;     // 64

	/**
	 * Style indicating that the text should be bold.
	 */
	public final static int  BOLD       = 1 << 7;        // 128
	
	/**
	 * Style indicating that the text should be underlined.
	 */
	public final static int  UNDERLINE  = 1 << 3;
	
	/**
	 * Style indicating that the text should be struck-through (strikethru).
	 */
	public final static int STRIKETHRU  = 1 << 2;

	/**
	 * Style indicating that the text is hidden.
	 */
	public final static int HIDDEN  = 1 << 1;
	
	/**
	 * Style indicating that the text is a hyperlink.
	 */
	public final static int LINK        = 1 << 0;
        
    /**
     * Default constructor
     */
    public MWStyle() {
        // A style built this way has no colors, no style bits, and auto color on.
        fIsAutoColor = true;
    }
    
    /**
     * Constructor which sets whether color is automatically set by the view.
     * @param isAutoColor Is color automatically set by the view.
     */
    public MWStyle(boolean isAutoColor) {
        fIsAutoColor = isAutoColor;
    }
	
    /**
     * Constructor that takes a foreground color
     * @param fg a Color for the text foreground
     */
    public MWStyle(Color fg) {
        super();
        fColor = fg;
        // A null foreground means the view picks the color.
        fIsAutoColor = (fColor == null);
    }
    
    /**
     * Constructor that takes a foreground color, a background color, and set of
     * extra styles (eg bold, italic, etc)
     * @param fg a Color for the text foreground
     * @param bg a Color for the text background
     * @param style An int representing the bitmask for the style bits
     */
    public MWStyle(Color fg, Color bg, int style) {
        fIsAutoColor = (fg == null);
        fColor = fg;
        fBkColor = bg;
        // Only the low 8 bits are kept, which is enough for all the style constants, up to BOLD at
        // 128.
        fKey |= (style & 0xff);
    }
    
    /**
     * Clone the MWStyle
     * @return a clone of this MWStyle
     */
    public Object clone() {
        try {
            // The copy is shallow, so the Color objects are shared; java.awt.Color is immutable.
            return super.clone();
        } catch(CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
    
    /**
     * Return text styles like bold
     * @return an int mask for the styles
     */
    public int getStyle() {
        return fKey & 0xff;
    }
    
    /**
     *	Return the background color if it has been specified
     * @return a Color for the text background
     */
    public Color getBackground() {
        return fBkColor;
    }
    
    /**
     * Return the foreground color if it has been specified
     * @return a Color for the text foreground
     */
    public Color getForeground() {
        return fColor;
    }
    
    /**
     * True if the attributes stored in this style are the same as those 
     * contained in the object passed in.
     * @param obj the MWStyle to compare to.
     */
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof MWStyle)) {
            return false;
        }
        
        MWStyle bits = (MWStyle)obj;
        
        // Compare the style bits first.
        if (getStyle()	!=	bits.getStyle()) {
            return false;
        }

        // Colors are compared only when neither style is auto color. A null color counts as RGB 0,
        // so it matches a fully transparent black.
        if (!fIsAutoColor && !bits.isAutoColor()) {
            int myColorBits = ((fColor==null)?0:fColor.getRGB());
            int myBkColorBits = ((fBkColor==null)?0:fBkColor.getRGB());
            int hisColorBits = ((bits.getForeground()==null)?0:
                                bits.getForeground().getRGB());
            int hisBkColorBits = ((bits.getBackground()==null)?0:
                                  bits.getBackground().getRGB());
            return ((myColorBits == hisColorBits) &&
                    (myBkColorBits == hisBkColorBits));
        } else if (fIsAutoColor && bits.isAutoColor()) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Return a hashcode for this MWStyle
     * @return a hashcode
     */
    public int hashCode() {
        // Every auto-color style hashes to 0. This agrees with equals, which ignores colors in
        // that case.
        if (fIsAutoColor) {
            return 0;
        } else {
            // fKey holds only style bits, so equal non-auto styles produce equal hashes.
            return ((fColor == null)?0:fColor.getRGB())^
                   ((fBkColor == null)?0:fBkColor.getRGB())^
                   fKey;
        }
    }
    
    /**
     * Return the String representation of the MWStyle
     * @return a String describing the MWStyle
     */
    public String toString() {
        // Every auto-color style prints as 0 here, because hashCode() returns 0 for them.
        String retVal = "<MWStyle@" + Integer.toHexString(hashCode());
        if (fIsAutoColor) {
            retVal += "(AutoColor)>";
        } else {
            retVal += "(" + fColor + ")>";
        }
        return retVal;
    }
    
    /**
     * Returns true if color is auto set.  
     *
     * @return true if color is auto set.
     * @see #setAutoColor(boolean)
     */
    public boolean isAutoColor() {
        return fIsAutoColor;
    }
    
    
    /**
     * Set whether or not color is automatically set by the view.  
     *
     * @param autoColor true if color is auto set.
     * @see #isAutoColor
     */
    public void setAutoColor(boolean autoColor) {
        // The stored colors are not cleared. Turning auto color off makes them count again in
        // equals and hashCode.
        fIsAutoColor = autoColor;
    }

    /**
     * Returns the foreground color.
     */
    public Color getColor() {
        return fColor;
    }
    
    /**
     * Set the foreground color.  
     *
     * @param newColor the foreground color to use.
     */
    public void setColor(Color newColor) {
        // This does not change the auto-color flag, so a color set on an auto-color style is
        // ignored by equals.
        fColor = newColor;
    }
    
    /*******************************************************************
     * Data
     ******************************************************************/
    
    /** 
     * Key for MWStyle.  Lower 8 bits are style bits.
     */
    private int fKey;
    
    /** 
     * Foreground Color.
     */
    private Color fColor;
    
    /** 
     * Background Color.
     */
    private Color fBkColor;
    
    /** 
     *  True if color is auto set by the view.
     */
    private boolean fIsAutoColor;
}
