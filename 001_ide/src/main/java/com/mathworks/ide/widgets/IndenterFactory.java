package com.mathworks.ide.widgets;

/**
 * Makes the Indenter of one indentation type; registered with SyntaxTextArea.registerIndenter.
 */
public interface IndenterFactory
{
	public Indenter create();
}
