package com.mathworks.mwt.decorations;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

/**
 * Image filter that darkens, lightens (disables) or recolors an image.
 */
class HiliteFilter extends RGBImageFilter
{
    /** Value that directs filter to highlight image */
    public static final int HILITE = 0;
    
    /** Value that directs filter to disable image */
    public static final int DISABLE = 1;
    
    /** Value that directs filter to replace image */
    public static final int REPLACE = 2;
    
    /** Value of how to do the highlighting for this image */
    private int fHiliteHow;
    
    /** Replacement color (RGB without alpha) used in REPLACE mode */
    private int fColor;

    /**
     * REPLACE mode recolors every pixel to newColor and keeps each pixel's alpha.
     */
    HiliteFilter(Color newColor)
    {
        // filterRGB never uses x or y, so the filter can be applied to the palette entries of an
        // IndexColorModel instead of to every pixel.
        this.canFilterIndexColorModel = true;
        fHiliteHow = REPLACE;
        // Alpha is masked off so filterRGB can OR in each pixel's own alpha.
        fColor = newColor.getRGB() & 0xFFFFFF;
    }
    
    /**
     * fColor stays 0 here. Only REPLACE mode uses fColor, and that mode is set only by the Color
     * constructor.
     */
    HiliteFilter(int iHowToHilitePlease)
    {
        this.canFilterIndexColorModel = true;
        fHiliteHow = iHowToHilitePlease;
    }
    
    public int filterRGB(int x, int y, int rgb)
    {
        int temp_rgb = rgb;
        int value = fColor;
        int red   = ( temp_rgb >> 16 ) & 0xFF;
        int green = ( temp_rgb >> 8 ) & 0xFF;
        int blue  = ( temp_rgb ) & 0xFF;
        int change;
        
        
        if ( fHiliteHow == REPLACE )
        {
            // Keep the alpha, but make very light pixels transparent
            change = temp_rgb >> 24  & 0xFF; 
            // Only red and green are tested against 0xC0 (192); blue is ignored. An opaque pixel
            // with red 200 and green 200 becomes fully transparent whatever its blue value.
            if ((change != 0) && (red > 0xC0) && (green > 0xC0))
            {
                change = 0;
            }
            value = (change << 24) | fColor;
        }
        else if ( fHiliteHow == DISABLE )
        {
            // Move each channel halfway towards white
            change = 255 - red; 
            // Red 100: (255 - 100) >> 1 = 77, giving 177. A channel at 255 stays 255, and no
            // channel can exceed 255.
            change >>= 1;
            red += change;
        
            change = 255 - green; 
            change >>= 1;
            green += change;
            
            change = 255 - blue;
            change >>= 1;
            blue += change;
            
            // & binds tighter than |, so the original alpha is kept while the channels are
            // replaced.
            value = temp_rgb & 0xFF000000 | (red << 16) | (green << 8) | blue;
        }
        else  // any other value: halve each channel
        { 
            // Each channel is halved with the fraction dropped, so 201 becomes 100. Alpha is kept.
            red >>= 1;
            green >>= 1;
            blue >>= 1;
            
            value = temp_rgb & 0xFF000000 | (red << 16) | (green << 8) | blue;
        }
        return value;
    }
}
