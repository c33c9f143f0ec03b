package com.mathworks.beans.editors;

import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyEditorSupport;

/**
 * The base of the MWPropertyEditors: a plain editor that does not expand, edits in place, has
 * nothing to apply, no icon and no attached data. The introspectable value is the value itself.
 */
public class MWPropertyEditorSupport extends PropertyEditorSupport implements MWPropertyEditor
{
	private Object fEditObject;
	private Frame fFrame;

	public MWPropertyEditorSupport()
	{
		super();
	}

	public boolean canExpand()
	{
		return false;
	}

	public void setEditObject(Object editObject)
	{
		fEditObject = editObject;
	}

	/** The object whose property is being edited. */
	public Object getEditObject()
	{
		return fEditObject;
	}

	public Object getIntrospectableValue()
	{
		return getValue();
	}

	public void setIntrospectableValue(Object value)
	{
		setValue(value);
	}

	public boolean supportsInPlaceEditing()
	{
		return true;
	}

	public boolean isTopLevelEditable()
	{
		return true;
	}

	public boolean canApply()
	{
		return false;
	}

	public void apply()
	{
	}

	public Image getIcon()
	{
		return null;
	}

	public void setFrame(Frame frame)
	{
		fFrame = frame;
	}

	/** The frame given to setFrame, the parent of the editor's dialogs. */
	public Frame getFrame()
	{
		return fFrame;
	}

	public boolean hasAttachedData()
	{
		return false;
	}

	public String getDataKey()
	{
		return null;
	}

	public void setData(Object data)
	{
	}
}
