/*
 * Paints the exclamation image loaded from resources/exclaim.gif, drawn 15 pixels in from the left
 * and centered vertically, and asks for the image's size widened by that margin.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.util.ResLoader;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 *  Component that paints the exclamation icon of an alert dialog.
 *
 */
class IconPanel extends Component 
{
    private Image fImage;

    private static final int LEFT_MARGIN = 15;

    IconPanel() 
    {
        
        ResLoader loader = new ResLoader(this);
        fImage = loader.loadImage("resources/exclaim.gif");
        loader.waitForPendingImages();
    }

    /**
     * When loadImage gave null the panel asks for no room: a zero Dimension.
     */
    public Dimension getPreferredSize() 
    {
        Dimension s;
        if (fImage != null) 
        {
            s = new Dimension(LEFT_MARGIN + fImage.getWidth(null), fImage.getHeight(null));
        } 
        else 
        {
            s = new Dimension();
        }
        return s;
    }

    public void paint(Graphics g) 
    {
        super.paint(g);
        if (fImage != null) 
        {
            // A 60-pixel-high panel and a 32-pixel image give y = 14.
            int y = (getSize().height - fImage.getHeight(null)) / 2;
            g.drawImage(fImage, LEFT_MARGIN, y, this);
        }
    }
    
}
