package com.mathworks.mwt.latex.nodes;

import java.awt.Font;
import java.awt.Graphics;

class SqrtNode extends Node {
	SqrtNode(Node left, Node right) {
		this.left = left;
		this.right = right;
		s = new Symbol('p');
	}

	// the index (left) is drawn smaller than the radicand (right)
	@Override
	void setSize(int mySize) {
		this.mySize = mySize;

		// If a child is null, the fields not yet assigned keep their earlier values.
		try {	// children may not be set yet
			left.setSize((int) (mySize * 0.72));
			right.setSize(mySize);



			// getSymbolFontSize reads s.ascent before s is resized here, so it sees the symbol's
			// previous sizing (or 0 on the first call).
			if (!(right instanceof EmptyNode))
				s.setSize((int) (1.333 * getSymbolFontSize()));
			else
				s.setSize(mySize);

			// The gap after the radicand is a tenth of the size, e.g. 3 at size 30.
			int spilloff = this.mySize / 10;
			if (!(left instanceof EmptyNode))
				width = right.width + spilloff + max(s.width, left.width);
			else
				width = s.width + right.width + spilloff;

			ascent = s.ascent;
			descent = s.descent;
		} catch (NullPointerException e) {
		}
	}

	@Override
	protected void setPosition(int xPosition, int yPosition) {
		this.xPosition = xPosition;
		this.yPosition = yPosition;

		// where the degree symbol is centered with the check mark
		int offset = (left.width > s.width) ? left.width - s.width : 0;
		int spacing = (offset == 0) ? (s.width - left.width) / 2 : 0;

		s.setPosition(this.xPosition + offset, this.yPosition);
		right.setPosition(this.xPosition + offset + s.width, this.yPosition);
		left.setPosition(this.xPosition + mySize / 3, this.yPosition
				- s.ascent / 2);
	}

	/**
	 * This is the size divided by 1.333, e.g. 30 gives 22. The symbol is then grown to reach
	 * right.ascent plus a third of that size when its current ascent exceeds the radicand's by at
	 * most a quarter.
	 */
	private int getSymbolFontSize() {
		int size = (int) (mySize / 1.333);
		if ((s.ascent - right.ascent) <= size / 4)
			return (right.ascent + size / 3);

		return size;
	}

	@Override
	public void draw(Graphics g) {
		super.draw(g);
		
		Font oldFont=g.getFont();
		g.setFont(new Font(oldFont.getName(),oldFont.getStyle(),max(mySize/2,5)));
		// The bar is a row of "-" glyphs spaced dashSpacing apart across the radicand. dashSpacing
		// is at least 1 so the division cannot be by zero. For example, size 30 and radicand width
		// 25 give a spacing of 2 and 13 dashes.
		int dashSpacing=max(mySize/15,1);
		int dashCount=(int)Math.ceil((double)right.width/dashSpacing);	
		for (int i=0;i<dashCount;++i)
			g.drawString("-",xPosition+max(left.width-s.width,0)+s.width+i*dashSpacing,yPosition-s.ascent+mySize/6);
		g.setFont(oldFont);
	}
	
	public String generateCode()
	{
		StringBuffer sb = new StringBuffer("\\sqrt[");
		sb.append(left.generateCode());
		sb.append("]{");
		sb.append(right.generateCode());
		sb.append("}");
		return sb.toString();
	}
}
