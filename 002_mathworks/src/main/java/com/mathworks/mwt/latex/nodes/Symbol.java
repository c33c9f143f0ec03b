/*
 * Measures and draws one glyph from the cmex10 font. setSize builds the font that draw uses, so it
 * must run first.
 */
package com.mathworks.mwt.latex.nodes;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class Symbol extends Node {
	char[] value = new char[1]; // single symbol
	Font myFont;
	int yCorrection;

	Symbol(char value) {
		this.value[0] = value;
	}

	@Override
	void setSize(int mySize) {
		this.mySize = mySize;

		myFont = createFont("cmex10", Font.PLAIN ,mySize);
		FontMetrics fontMetrics = getFontMetrics(myFont);

		width = fontMetrics.charWidth(value[0]);
		ascent = fontMetrics.getAscent();
		descent = fontMetrics.getDescent();

		// Listed glyph codes get stretched metrics and a yCorrection that lifts the drawn glyph by
		// its ascent, or by twice it for 'I' and 'Z'. Other codes keep the raw font metrics and no
		// shift.
		switch (value[0]) {
		case 'I':
		case 'Z':
			yCorrection = -2 * ascent;
			ascent = 2 * ascent;
			descent = (int) (0.24 * descent);
			width = (int) (1.7 * width);
			break;
		case 'P':
		case 'Q':
		case '`':
			yCorrection = -ascent;
			descent = (int) (0.12 * descent);
			ascent = (int) (1.16 * ascent);
			break;
		case 'p':
			yCorrection = -ascent;
			descent = (int) (0.13 * descent);
			ascent = (int) (1.1 * ascent);
		}
	}

	@Override
	public void draw(Graphics g) {
		g.setFont(myFont);
		g.drawChars(value, 0, value.length, xPosition, yPosition + yCorrection);
	}

}
