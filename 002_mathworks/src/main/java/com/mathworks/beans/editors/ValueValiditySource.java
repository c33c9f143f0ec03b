package com.mathworks.beans.editors;

/** An editing panel that tells its listeners whether the value it holds is valid. */
public interface ValueValiditySource
{
	boolean isValueValid();

	void addValueValidityListener(ValueValidityListener l);

	void removeValueValidityListener(ValueValidityListener l);
}
