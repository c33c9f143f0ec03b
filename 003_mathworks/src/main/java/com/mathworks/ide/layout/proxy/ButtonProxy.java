/*
 * Draws a button look-alike on a canvas: a two-pixel bevelled border, a filled interior and a
 * clipped label. fState swaps the light and dark border colours, so a true state paints the bevel
 * inverted. The setters only store values and do not repaint, so callers must trigger a repaint to
 * see a change.
 */
package com.mathworks.ide.layout.proxy;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class ButtonProxy extends MWCanvas {

	private String fLabel;
	private int fAlignment;
	private boolean fState;
	public static final int LEFT = 0;
	/**
	 * LEFT, CENTER and RIGHT are the values paint tests; any other alignment value is drawn
	 * centred.
	 */
	public static final int CENTER = 1;
	public static final int RIGHT = 2;

	public ButtonProxy(String label) {
		fLabel = label;
		fAlignment = CENTER;
		fState = false;
		((Component) this).setForeground(Decorations.getColor(14));
		((Component) this).setBackground(Decorations.getColor(6));
		((Component) this).setFont(Decorations.getFont(0));
	}

	public void setLabel(String label) {
		fLabel = label;
	}

	public String getLabel() {
		return fLabel;
	}

	public void setAlignment(int align) {
		fAlignment = align;
	}

	public void setState(boolean state) {
		fState = state;
	}

	public void paint(Graphics g) {
		Color col = ((Component) this).getBackground();
		Color white = Color.white;
		Color black = Color.black;
		// Bevel shades are channel-wise means with white and black, e.g. background (192,192,192)
		// gives light (223,223,223) and dark (96,96,96).
		Color lightColor = avgColor(col, white);
		Color darkColor = avgColor(col, black);
		Dimension pr = ((Component) this).getSize();
		int pw = pr.width;
		int ph = pr.height;

		Color col1, col2, col3, col4;
		// When getAppearance returns 1 the outer ring uses pure black and white; otherwise it uses
		// the same blended shades as the inner ring.
		if (PlatformInfo.getAppearance() == 1) {
			col1 = (fState) ? black : white;
			col2 = (fState) ? white : black;
		} else {
			col1 = (fState) ? darkColor : lightColor;
			col2 = (fState) ? lightColor : darkColor;
		}
		col3 = (fState) ? darkColor : lightColor;
		col4 = (fState) ? lightColor : darkColor;

		// == Border.
		g.setColor(col1);
		// Outer ring sits at 0 and pw-1/ph-1, inner ring one pixel in; top and left edges take
		// col1/col3, bottom and right take col2/col4.
		g.drawLine(0, ph - 2, 0, 0);
		g.drawLine(1, 0, pw - 1, 0);
		g.setColor(col2);
		g.drawLine(pw - 1, 1, pw - 1, ph - 1);
		g.drawLine(pw - 2, ph - 1, 0, ph - 1);
		g.setColor(col3);
		g.drawLine(1, ph - 3, 1, 1);
		g.drawLine(2, 1, pw - 2, 1);
		g.setColor(col4);
		g.drawLine(pw - 2, 2, pw - 2, ph - 2);
		g.drawLine(pw - 3, ph - 2, 1, ph - 2);

		// == Interior.
		g.setColor(col);
		g.fillRect(2, 2, pw - 4, ph - 4);

		// == Text.
		g.setColor(((Component) this).getForeground());
		g.setFont(((Component) this).getFont());
		FontMetrics fm = g.getFontMetrics();
		// Clipping to the interior keeps a label wider than the button from drawing over the
		// border.
		g.clipRect(2, 2, pw - 4, ph - 4);
		// Centres the text box vertically: with ph 24, font height 16 and ascent 12, the baseline
		// is (24 - 16) / 2 + 12 = 16.
		int y = (ph - fm.getHeight()) / 2 + fm.getAscent();
		int x = 0;
		if (fAlignment == LEFT) {
			x = 4;
		} else if (fAlignment == RIGHT) {
			x = pw - 4 - fm.stringWidth(fLabel);
		} else {
			x = (pw - fm.stringWidth(fLabel)) / 2;
		}
		g.drawString(fLabel, x, y);
	}

	public Dimension getPreferredSize() {
		// Adds 8 pixels to each dimension of the label's size; getMinimumSize returns the same
		// value.
		Dimension d = new Dimension(2 + 6, 2 + 6);
		FontMetrics fm = ((Component) this).getFontMetrics(((Component) this).getFont());
		d.width += fm.stringWidth(fLabel);
		d.height += fm.getHeight();
		return d;
	}

	public Dimension getMinimumSize() {
		Dimension d = new Dimension(2 + 6, 2 + 6);
		FontMetrics fm = ((Component) this).getFontMetrics(((Component) this).getFont());
		d.width += fm.stringWidth(fLabel);
		d.height += fm.getHeight();
		return d;
	}

	private static final Color avgColor(Color col1, Color col2) {
		// Integer division truncates, so 192 averaged with 255 gives 223.
		int mean_r = (col1.getRed() + col2.getRed()) / 2;
		int mean_g = (col1.getGreen() + col2.getGreen()) / 2;
		int mean_b = (col1.getBlue() + col2.getBlue()) / 2;
		return new Color(mean_r, mean_g, mean_b);
	}
}
