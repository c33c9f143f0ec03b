/*
 * Places a base (left) with a superscript (right) raised and a subscript (s) lowered to its right,
 * and writes base^{sup}_{sub} back out. setSize sizes the children and the box. setPosition then
 * uses those widths and the same 0.45 and 0.22 size fractions to offset the scripts.
 */
package com.mathworks.mwt.latex.nodes;

class Supersubscript extends Node {
	Supersubscript(Node left,Node right, Node s)
	{
		this.left=left; this.right=right; this.s=s;
	}

	@Override
	void setSize(int mySize) {
		this.mySize=mySize;
		try
		{
			left.setSize(mySize);
			
			// super/sub scripts that are fractions are scaled down more than regular chars
			right.setSize(max((int)(mySize*(right instanceof FracNode?0.6:0.72)),8));
			s.setSize(max((int)(mySize*(s instanceof FracNode?0.6:0.72)),8));
			
			
			int spilloff=-this.mySize/20;	// make tight
			
			width = left.width +max(right.width,s.width)+spilloff;
			
			// An empty script leaves that side at the base's own ascent or descent.
			ascent=(right instanceof EmptyNode?left.ascent:(int)(0.45*this.mySize)+right.ascent);
			descent=(s instanceof EmptyNode?left.descent:(int)(0.22*this.mySize)+s.descent);
			
		}
		catch (NullPointerException e) {}
	}

	@Override
	protected void setPosition(int xPosition, int yPosition) {
		this.xPosition = xPosition;
		this.yPosition = yPosition;
		// The scripts overlap the base by a twentieth of the size, the same amount setSize takes
		// off the width.
		int spilloff=-(int)(0.05*mySize);      // make tight
		left.setPosition(this.xPosition, 
				this.yPosition);
		right.setPosition(this.xPosition + left.width + spilloff, 
				this.yPosition - (int)(0.45 * mySize));
		s.setPosition(this.xPosition + left.width + spilloff, 
				this.yPosition + (int)(0.22 * mySize));
	}
	
	public String generateCode()
	{
		StringBuffer sb = new StringBuffer(String.valueOf(left.generateCode()));
		sb.append("^{");
		sb.append(right.generateCode());
		sb.append("}_{");
		sb.append(s.generateCode());
		sb.append("}");
		return sb.toString();
	}
}
