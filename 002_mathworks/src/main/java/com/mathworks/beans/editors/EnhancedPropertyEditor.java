package com.mathworks.beans.editors;

import java.awt.Frame;
import java.awt.Image;

/**
 * A property editor with an icon, a frame for its dialogs, and data taken from the property
 * descriptor under the key getDataKey returns.
 */
public interface EnhancedPropertyEditor
{
	Image getIcon();

	void setFrame(Frame frame);

	boolean hasAttachedData();

	String getDataKey();

	void setData(Object data);
}
