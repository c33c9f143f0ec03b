package com.mathworks.beans.editors;

import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyEditor;

/**
 * A property editor with the extra abilities the inspector uses: expansion into parts, in-place
 * editing, apply, an icon, a frame and attached data. MWPropertyEditorUtils asks for them.
 */
public interface MWPropertyEditor extends PropertyEditor
{
	boolean canExpand();

	void setEditObject(Object editObject);

	Object getIntrospectableValue();

	void setIntrospectableValue(Object value);

	boolean supportsInPlaceEditing();

	boolean isTopLevelEditable();

	boolean canApply();

	void apply();

	Image getIcon();

	void setFrame(Frame frame);

	boolean hasAttachedData();

	String getDataKey();

	void setData(Object data);
}
