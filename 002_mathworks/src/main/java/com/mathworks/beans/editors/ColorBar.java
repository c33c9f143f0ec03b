package com.mathworks.beans.editors;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.decorations.Decorations;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;

/**
 * Displays an RGB color range graphically.  Not publicly accessible.
 */

class ColorBar extends MWCanvas{

    /**
     * Pixel height of the bar. The labels are drawn below it.
     */
    private static final int HEIGHT = 4; 
    private static final int FOURTH = 0;

    private int[]		fPixData;

    private Dimension	fCachedSize;

    private int		fLength;
    private int		fFourth;

    private MemoryImageSource	fSource;
    private Image		fImage;

    private int		fR, fG, fB;
    private int		fHGap;

    private boolean	fFilterPending;
    private int		fPr, fPg, fPb;

    /**
     * aR, aG and aB are the fixed color component values; a value of -1 marks
     * the component that varies along the bar.  aHGap is the gap on each side
     * of the color bar.
     */

    ColorBar(int aR, int aG, int aB, int aHGap){
	Font	font = Decorations.getFont(Decorations.FONT_CONTROL);

	setFont(new Font(font.getName(), font.getStyle(), 9));
	fPixData = new int[HEIGHT];
	fR = aR;
	fG = aG;
	fB = aB;
	fHGap = aHGap;
	fLength = 0;
	fFourth = 0;
	fSource = null;
	fImage = null;
	fCachedSize = null;

	fFilterPending = false;
    }

    public void paint(Graphics aG){
	FontMetrics	fm = getFontMetrics(getFont());

	int		width = getSize().width;
	int		height = getSize().height;

	// Build the cached image and data when necessary

	if(fCachedSize == null || !fCachedSize.equals(getSize())){
	    fCachedSize = getSize();
	    calculateBarMetrics();
	    buildImage(fR, fG, fB);

	    if(fFilterPending)
		applyFilter(fPr, fPg, fPb);
	}

	// Draw color bar with marks at 25, 50, 75

	aG.drawImage(fImage, fHGap, 0, this);
	aG.setColor(Color.white);
	// Tick marks fall at each quarter of the bar. For example, a width of 110 and a gap of 5 give
	// fLength 100 and fFourth 25, with ticks at x = 30, 55 and 80.
	int 	start = fHGap + fFourth;

	aG.drawLine(start, 0, start, HEIGHT);
	start += fFourth;
	aG.drawLine(start, 0, start, HEIGHT);
	start += fFourth;
	aG.drawLine(start, 0, start, HEIGHT);
	// Painting the background over the side gaps and the area below the bar clears the previous
	// labels.
	aG.setColor(getBackground());
	aG.fillRect(0, 0, fHGap, height);
	aG.fillRect(width-fHGap, 0, fHGap, height);
	aG.fillRect(fHGap, HEIGHT, width - 2 * fHGap, height - HEIGHT);

	// Draw labels centered under tick marks, except for 0 and 100

	int	top = HEIGHT + fm.getLeading() + fm.getAscent();
	aG.setColor(Color.black);
	aG.setFont(getFont());

	int fWidth = fm.stringWidth("0");

	// "0" is centred on the bar start unless half its width exceeds the gap, in which case it is
	// drawn at x = 0. "100" follows the same rule at the right edge.
	aG.drawString("0", fWidth / 2 > fHGap ? 0 : fHGap - fWidth / 2, top);
	fWidth = fm.stringWidth("25");
	aG.drawString("25", fHGap + fFourth - fWidth / 2, top);
	fWidth = fm.stringWidth("50");
	aG.drawString("50", fHGap + 2 * fFourth - fWidth / 2, top);
	fWidth = fm.stringWidth("75");
	aG.drawString("75", fHGap + 3 * fFourth - fWidth / 2, top);
	fWidth = fm.stringWidth("100");
	aG.drawString("100", fWidth / 2 > fHGap ? width - fWidth :
		      width - fHGap - fWidth / 2, top);
    }
    public Dimension getPreferredSize(){
	FontMetrics	fm = getFontMetrics(getFont());

	return new Dimension(100, HEIGHT + fm.getHeight());
    }
    private void calculateBarMetrics(){
	fLength = getSize().width - 2 * fHGap;
	fFourth = fLength / 4;
    }

    /**
     * Replaces the fixed color components of the bar with aR, aG, aB, keeping
     * the varying component.  The values are kept and applied whenever the
     * image is built or rebuilt.
     */ 
    void applyFilter(int aR, int aG, int aB){
	if(fSource != null){
	    for(int i = 0; i < fPixData.length; i++){
		int	pix = fPixData[i];
		// These locals shadow the fields. this.fR, this.fG and this.fB hold the -1 marker for the
		// varying component, which keeps its gradient value from each pixel.
		int fR = (this.fR == -1 ? (pix >> 16) & 0xFF : aR);
		int fG = (this.fG == -1 ? (pix >>  8) & 0xFF : aG);
		int fB = (this.fB == -1 ? (pix)       & 0xFF : aB);

		// The alpha byte of each pixel is preserved.
		fPixData[i] = (pix & 0xFF000000) | (fR << 16) | (fG << 8) | fB;
	    }
	    fSource.newPixels();
	    fFilterPending = true;
	    fPr = aR;
	    fPg = aG;
	    fPb = aB;
	}
	else{
	    fFilterPending = true;
	    fPr = aR;
	    fPg = aG;
	    fPb = aB;
	}
    }

    /**
     * Builds a color bar array filled from 0 to 0xFF doing the range specified 
     * and locking the other components to the values specified.
     */

    private void buildImage(int aR, int aG, int aB){

	fPixData = new int[fLength * HEIGHT];
	fSource = new MemoryImageSource(fLength, HEIGHT, fPixData, 0, fLength);
	// The source is animated so that newPixels in applyFilter updates fImage in place.
	fSource.setAnimated(true);
	fSource.setFullBufferUpdates(true);

	for(int i = 0; i < fPixData.length; i++){
		// The gradient depends only on the column. With fLength 100, column 50 gives 127 and the
		// last column gives 252, so 255 is never reached.
		int	val = 255 * (i % fLength) / fLength;

		// Exactly one component is expected to be -1. If none is, the pixels stay 0.
		if(aR == -1)
		    fPixData[i] = 0xFF000000 | (val << 16) | (aG << 8) | aB;
		else if(aG == -1)
		    fPixData[i] = 0xFF000000 | (aR << 16) | (val << 8) | aB;
		else if(aB == -1)
		    fPixData[i] = 0xFF000000 | (aR << 16) | (aG << 8) | val;
	}

	fImage = createImage(fSource);
    }
}
