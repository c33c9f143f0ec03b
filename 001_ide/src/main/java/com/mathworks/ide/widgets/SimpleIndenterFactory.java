/*
 * Each call to create returns a new SimpleIndenter.
 */
package com.mathworks.ide.widgets;

/**
 * Makes block indenters.
 */
class SimpleIndenterFactory implements IndenterFactory
{
	public Indenter create()
	{
		return new SimpleIndenter();
	}
}
