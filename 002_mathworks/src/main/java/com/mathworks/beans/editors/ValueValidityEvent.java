package com.mathworks.beans.editors;

import java.util.EventObject;

/** Tells that the value being edited in the source became valid or invalid. */
public class ValueValidityEvent extends EventObject
{
	private boolean fValid;

	public ValueValidityEvent(Object source, boolean valid)
	{
		super(source);
		fValid = valid;
	}

	public boolean isValueValid()
	{
		return fValid;
	}
}
