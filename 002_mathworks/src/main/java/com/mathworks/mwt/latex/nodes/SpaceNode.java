package com.mathworks.mwt.latex.nodes;

/**
 * Blank space one eighth of the current size wide.
 */
class SpaceNode extends Node {

	@Override
	protected void setSize(int i) {
		super.setSize(i);
		// Integer division: size 16 gives 2 pixels, and any size below 8 gives zero width.
		width = mySize / 8;
	}

}
