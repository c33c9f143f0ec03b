/*
 * Loads an optional icon image from a path and shows it as a component sized to the image plus
 * platform margins; the margins are fixed at construction and reused by both sizing and painting.
 */
package com.mathworks.mwt.dialog;

import com.mathworks.mwt.MWImageResource;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResLoader;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

class IconPanel extends Component
{
	private Image fImage;
	private int   LEFT_MARGIN;
	private int   TOP_MARGIN;


	IconPanel(String imagePath)
	{
		// platform 0 is Windows
		if (PlatformInfo.getPlatform() == 0) {
			LEFT_MARGIN = 23;
			TOP_MARGIN  = 13;
		}
		else {
			LEFT_MARGIN = 15;
			TOP_MARGIN  = 15;
		}

		// A null path leaves fImage null, so the preferred size is 0x0 and nothing is painted.
		if (imagePath != null) {
			if (imagePath.startsWith("resources/")) {
				final ResLoader loader = new ResLoader(this);
				fImage = loader.loadImage(imagePath);
				loader.waitForPendingImages();
			}
			else {
				MWImageResource imageResource = new MWImageResource(imagePath);
				fImage = imageResource.getImage(this);
			}
		}
	}


	/**
	 * Reports the preferred size of this IconPanel.
	 */
	public Dimension getPreferredSize()
	{
		Dimension preferredSize;

		if (fImage != null) {
			// Example on Windows: a 32x32 image gives 55x45.
			preferredSize =  new Dimension(fImage.getWidth(null)  + LEFT_MARGIN, 
				                           fImage.getHeight(null) + TOP_MARGIN);
		}
		else {
			preferredSize = new Dimension();
		}

		return preferredSize;
	}


	/**
	 * Paint the IconPanel.
	 */
	public void paint(Graphics g)
	{
		if (fImage != null) {
			int topMargin;
			if (PlatformInfo.getPlatform() == 0)
				topMargin = TOP_MARGIN;
			else {
				// Off Windows the image is vertically centred below the top margin: height 80,
				// margin 15, image 32 gives 15 + (80-15-32)/2 = 31.
				topMargin = TOP_MARGIN + (getSize().height - TOP_MARGIN -
					                      fImage.getHeight(null)) / 2;
			}

			g.drawImage(fImage, LEFT_MARGIN, topMargin, this);
		}
	}
}
