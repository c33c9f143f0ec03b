package com.mathworks.beans.editors;

/**
 * A property editor for a value made of parts: the inspector expands it and edits the parts
 * through an introspectable stand-in object.
 */
public interface CompoundPropertyEditor
{
	Object getIntrospectableValue();

	void setIntrospectableValue(Object value);

	boolean isTopLevelEditable();
}
