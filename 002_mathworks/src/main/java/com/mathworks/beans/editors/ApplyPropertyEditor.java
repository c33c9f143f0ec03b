package com.mathworks.beans.editors;

/** A property editor whose edits reach the property only when apply is called. */
public interface ApplyPropertyEditor
{
	void apply();
}
