package com.mathworks.beans.editors;

/** A property editor that edits in a window of its own, without blocking the inspector. */
public interface ModelessPropertyEditor
{
	void invokeModelessEdit();
}
