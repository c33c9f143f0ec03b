/*
 * Lays out a large operator (sum, product or coproduct, picked by a character code) with one limit
 * stacked above and one below, and writes it back as LaTeX. The upper limit is left and the lower
 * is right. setSize must run before setPosition, because placement reads the extents that setSize
 * computes.
 */
package com.mathworks.mwt.latex.nodes;

class SPNode extends Node {
	char symbolType;

	SPNode(Node left, Node right, char symbolType) {
		this.left = left;
		this.right = right;

		s = new Symbol(symbolType);
		this.symbolType = symbolType;
	}

	@Override
	void setSize(int mySize) {
		this.mySize = mySize;

		// The operator is drawn larger than the node and the limits smaller, so size 20 gives the
		// symbol 25 and each limit 14.
		s.setSize((int) (1.25 * mySize));
		left.setSize((int) (mySize * 0.72));
		right.setSize((int) (mySize * 0.72));

		width = max(s.width, max(left.width, right.width));
		// Each half stacks the symbol's own extent, the full height of one limit, and a gap of a
		// tenth of the symbol ascent; setPosition leaves the same gap.
		ascent = s.ascent + left.ascent + left.descent + s.ascent / 10;
		descent = s.descent + right.ascent + right.descent + s.ascent / 10;
	}

	// the symbol is centered horizontally under the wider of the two limits
	@Override
	protected void setPosition(int xPosition, int yPosition) {
		this.xPosition = xPosition;
		this.yPosition = yPosition;

		// Limits 30 wide over a 20-wide symbol give an offset of 5. When the symbol is wider, the
		// offset is 0.
		int offset = (max(left.width, right.width) > s.width) ? (max(left.width,
				right.width) - s.width) / 2 : 0;

		s.setPosition(this.xPosition + offset, this.yPosition);
		left.setPosition(this.xPosition + offset + (s.width - left.width) / 2,
				this.yPosition - s.ascent - left.descent - s.ascent / 10);
		right.setPosition(this.xPosition + offset
				+ (s.width - right.width) / 2, this.yPosition + s.descent
				+ right.ascent + s.ascent / 10);
	}
	
	public String generateCode()
	{
		String s="";
		switch (symbolType)
		{
			case '`':
				s="coprod";
				break;
			case 'P':
				s="sum";
				break;
			case 'Q':
				s="prod";
				break;
		}
		StringBuffer sb = new StringBuffer("\\");
		sb.append(s);
		sb.append("_{");
		// The lower limit becomes the subscript and the upper limit the superscript, as in
		// \sum_{i=1}^{n}.
		sb.append(right.generateCode());
		sb.append("}^{");
		sb.append(left.generateCode());
		sb.append("}");
		return sb.toString();
	}
}
