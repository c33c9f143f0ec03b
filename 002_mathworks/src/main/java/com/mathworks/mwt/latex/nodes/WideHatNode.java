/*
 * Draws a hat of two line segments meeting in a peak over its single child, and writes
 * \widehat{...} back out. setSize reserves room above the child and sets lineAscent, the peak
 * height that draw reads, so it must run before drawing.
 */
package com.mathworks.mwt.latex.nodes;

import java.awt.Graphics;

class WideHatNode extends Node {

	int padding;
	int lineAscent;

	WideHatNode(Node right) {
		this.right = right;
	}

	@Override
	void setSize(int mySize) {
		this.mySize = mySize;

		right.setSize(mySize);

		// the padding from widehat chars to the actual char above it
		int spilloff = (int) (0.07 * this.mySize);

		// the height of the hat itself
		lineAscent = this.mySize / 5;

		width = right.width;
		// At size 30 the hat is 6 tall with a gap of 2, so ascent grows by 8 over the child's.
		ascent = right.ascent + lineAscent + spilloff;
		descent = right.descent;
	}

	@Override
	protected void setPosition(int xPosition, int yPosition) {
		this.xPosition = xPosition;
		this.yPosition = yPosition;

		// The child keeps the node's own baseline; the hat only uses the extra ascent.
		right.setPosition(this.xPosition, this.yPosition );
	}

	@Override
	public void draw(Graphics g) {
		super.draw(g);

		int w = right.width;

		int y = this.yPosition - padding;
		g.drawLine(xPosition, y - right.ascent, xPosition + w / 2,
				y - right.ascent - lineAscent);
		g.drawLine(xPosition + w / 2, y - right.ascent - lineAscent,
				xPosition + w, y - right.ascent);

		// From size 36 up, a second pair of lines one pixel higher thickens the hat.
		if (mySize >= 36) {
			g.drawLine(xPosition, y - right.ascent - 1, xPosition + w / 2, 
					y - right.ascent - lineAscent-1);
			g.drawLine(xPosition + w / 2, y - right.ascent - lineAscent-1,
					xPosition + w, y - right.ascent-1);
		}
	}
	
	public String generateCode()
	{
		StringBuffer sb = new StringBuffer("\\widehat{");
		sb.append(right.generateCode());
		sb.append("}");
		return sb.toString();
	}
}
