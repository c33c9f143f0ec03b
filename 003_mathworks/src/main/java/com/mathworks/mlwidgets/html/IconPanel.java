/*
 * Draws a bundled image at a fixed left margin, centered vertically, and asks for image width plus
 * margin by image height.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.mwt.MWImageResource;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Draws an exclamation icon, vertically centered, after a left margin.
 */
class IconPanel extends Component {

    private Image fImage = new MWImageResource("/com/mathworks/mlwidgets/html/resources/exclaim.gif").getImage();

    private static final int LEFT_MARGIN = 15;
    
    /**
     * @see java.awt.Component#getPreferredSize()
     */
    public Dimension getPreferredSize() {
        Dimension size;
        if (fImage != null) {
            // AWT reports -1 for width and height while an image is still loading, so this size is
            // only right once loading finishes.
            size = new Dimension (fImage.getWidth(null)+LEFT_MARGIN, fImage.getHeight(null));
        } else {
            size = new Dimension();
        }
        return size;
    }

    /**
     * @see java.awt.Component#paint(java.awt.Graphics)
     */
    public void paint(Graphics g) {
        super.paint(g);
        if (fImage != null) {
            // For example, a 40-pixel-high panel and a 16-pixel image give top = (40 - 16) / 2 =
            // 12.
            int top = (getSize().height - fImage.getHeight(null))/2;
            g.drawImage(fImage, LEFT_MARGIN, top, this);
        }
    }
}
