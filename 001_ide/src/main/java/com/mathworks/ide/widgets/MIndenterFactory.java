package com.mathworks.ide.widgets;

/**
 * Makes the smart indenter for M-code.
 */
class MIndenterFactory implements IndenterFactory
{
	public Indenter create()
	{
		return new MIndenter();
	}
}
