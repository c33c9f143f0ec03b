/*
 * Draws a static picture of a push button on a canvas: a two-pixel bevelled border, a background
 * fill and a single-line label. fState true draws it pressed by swapping the light and dark edges.
 * The setters only store values and do not request a repaint.
 */
package com.mathworks.ide.layout.proxy;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class ButtonProxy extends MWCanvas {
    public static final int LEFT = 0;
    public static final int CENTER = 1;
    public static final int RIGHT = 2;

    private String fLabel;
    private int fAlignment;
    private boolean fState;

    public ButtonProxy(String label) {
	fLabel = label;
	fAlignment = CENTER;
	fState = false;
	setForeground(Decorations.getColor(13));
	setBackground(Decorations.getColor(6));
	setFont(Decorations.getFont(0));
    }

    public void setLabel(String label) {
	fLabel = label;
    }

    public void setAlignment(int alignment) {
	fAlignment = alignment;
    }

    public void setState(boolean state) {
	fState = state;
    }

    public void paint(Graphics g) {
	Color bg = getBackground();
	Color white = Color.white;
	Color black = Color.black;
	// Highlight and shadow are the background averaged with white and with black.
	Color dhighlight = avgColor(bg, white);
	Color dshadow = avgColor(bg, black);
	Dimension dim = getSize();
	int dw = dim.width;
	int dh = dim.height;

	Color dtl, dbr;
	// When getAppearance returns 1, the outer ring uses pure black and white instead of the
	// averaged shades.
	if (PlatformInfo.getAppearance()==1) { 
	    dtl = (fState ? black : white);
	    dbr = (fState ? white : black);
	} else {
	    dtl = (fState ? dshadow : dhighlight);
	    dbr = (fState ? dhighlight : dshadow);
	}
	Color itl = (fState ? dshadow : dhighlight);
	Color ibr = (fState ? dhighlight : dshadow);

	// Outer ring at offset 0 and inner ring at offset 1; each ring draws its top and left edges,
	// then its bottom and right edges.
	g.setColor(dtl);
	g.drawLine(0, dh-2, 0, 0);
	g.drawLine(1, 0, dw-1, 0);
	g.setColor(dbr);
	g.drawLine(dw-1, 1, dw-1, dh-1);
	g.drawLine(dw-2, dh-1, 0, dh-1);
	g.setColor(itl);
	g.drawLine(1, dh-3, 1, 1);
	g.drawLine(2, 1, dw-2, 1);
	g.setColor(ibr);
	g.drawLine(dw-2, 2, dw-2, dh-2);
	g.drawLine(dw-3, dh-2, 1, dh-2);

	g.setColor(bg);
	g.fillRect(2, 2, dw-4, dh-4);

	g.setColor(getForeground());
	g.setFont(getFont());
	FontMetrics fm = g.getFontMetrics();
	// Clipping to the interior keeps a wide label from overwriting the border.
	g.clipRect(2, 2, dw-4, dh-4);
	// Centres the text vertically; for example dh 30, font height 16 and ascent 12 give
	// (30-16)/2+12 = 19.
	int ypos = (dh-fm.getHeight())/2+fm.getAscent();
	int xpos;
	if (fAlignment==LEFT) { 
	    xpos = 4;
	} else if (fAlignment==RIGHT) {
	    xpos = dw-4-fm.stringWidth(fLabel);
	} else { // CENTERED
	    // Any value other than LEFT or RIGHT centres the label; for example dw 100 and text width
	    // 40 give x = 30.
	    xpos = (dw-fm.stringWidth(fLabel))/2;
	}
	g.drawString(fLabel, xpos, ypos);
    }

    /**
     * Text size plus 8 pixels each way, allowing room for the border and padding; getMinimumSize
     * returns the same size.
     */
    public Dimension getPreferredSize() {
	Dimension s = new Dimension(8, 8);
	FontMetrics fm = getFontMetrics(getFont());
	s.width += fm.stringWidth(fLabel);
	s.height += fm.getHeight();
	return s;
    }

    public Dimension getMinimumSize() {
	Dimension s = new Dimension(8, 8);
	FontMetrics fm = getFontMetrics(getFont());
	s.width += fm.stringWidth(fLabel);
	s.height += fm.getHeight();
	return s;
    }

    /**
     * Integer channel mean; for example red 192 with white gives (192+255)/2 = 223.
     */
    private final static Color avgColor(Color c1, Color c2) { 
	int r = (c1.getRed()+c2.getRed())/2;
	int g = (c1.getGreen()+c2.getGreen())/2;
	int b = (c1.getBlue()+c2.getBlue())/2;
	return new Color(r, g, b);
    }

}
