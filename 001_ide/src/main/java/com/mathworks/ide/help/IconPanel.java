/*
 * Shows one warning image, exclaim.gif loaded from resources, sized to the image plus a 15-pixel
 * left margin and drawn vertically centred.
 */
package com.mathworks.ide.help;

import com.mathworks.util.ResLoader;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

class IconPanel extends Component 
{
    private Image fImage;

    static final private int LEFT_MARGIN = 15;

    IconPanel() 
    {
        super();
        ResLoader loader = new ResLoader(this);
        fImage = loader.loadImage("resources/exclaim.gif");
        // Waits for loading so that the image's width and height are known when layout asks for
        // the preferred size.
        loader.waitForPendingImages();
    }
    

    public Dimension getPreferredSize() 
    {
        Dimension buttonSize;
        if (fImage != null) 
        {
            buttonSize = 
                new Dimension(LEFT_MARGIN + fImage.getWidth(null), 
                              fImage.getHeight(null));
        }
        else 
        {
            // If the image failed to load, the component asks for zero size and paint draws
            // nothing.
            buttonSize = new Dimension();
        }
        return buttonSize;
    }
    

    public void paint(Graphics g) 
    {
        int y;
	super.paint(g);
        
	// Drawing the image
        if (fImage != null) 
        {
            Dimension mySize = getSize();
            // Centres the image vertically; for example, a height of 40 and a 16-pixel image give
            // y = 12.
            y = (mySize.height - fImage.getHeight(null)) / 2;
	    g.drawImage(fImage, LEFT_MARGIN, y, this);
	}
    }
}
