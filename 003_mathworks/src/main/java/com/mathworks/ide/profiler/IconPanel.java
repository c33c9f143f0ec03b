package com.mathworks.ide.profiler;

import com.mathworks.mwt.MWImageResource;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * <p>Manages the profiler on/off icons</p>
 *
 */
class IconPanel extends Component {
    private Image fImage;
  
    IconPanel() {
	// Sets an image right away so paint and getPreferredSize have one to use.
	turnOff();
    }
  
    /**
     * Turns the icon on.
     */
    public void turnOn() {
	// Passing this as the observer lets the component repaint once the image data arrives.
	fImage = new MWImageResource("/com/mathworks/ide/profiler/resources/profiler_on.gif").getImage(this);
	repaint();
    }
  
    /**
     * Turns the icon off.
     */
    public void turnOff() {
	fImage = new MWImageResource("/com/mathworks/ide/profiler/resources/profiler_off.gif").getImage(this);
	repaint();
    }
  
    /**
     * This routine is called to determine how much space the icon needs.
     *
     * @return	return the preferred size of this component
     */
    public Dimension getPreferredSize() {
	Dimension b;
	if (fImage != null) {
	    // Both sizes are -1 until the image has loaded.
	    b = new Dimension(fImage.getWidth(null), fImage.getHeight(null));
	}
	else
	    b = new Dimension();
	return b;
    }
  
    /**
     * Draws the icon at the left edge, vertically centered.
     *
     * @param	g - the graphics port for this paint
     */
    public void paint(Graphics g) {
	if (fImage != null) {
	    int y;
	    // Example: a height of 20 and an image 16 high give y = 2.
	    y = (getSize().height - fImage.getHeight(null)) / 2;
	    g.drawImage(fImage, 0, y, this);
	}
    }
}
