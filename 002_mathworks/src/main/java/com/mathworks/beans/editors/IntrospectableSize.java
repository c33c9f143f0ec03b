package com.mathworks.beans.editors;

import java.awt.Dimension;

/**
 * A size as a bean with width and height properties, so that the inspector can edit the parts
 * of a Dimension property (see DimensionEditor and IntrospectableSizeBeanInfo).
 */
public class IntrospectableSize
{
	private int fWidth, fHeight;

	public IntrospectableSize(Dimension d)
	{
		if (d != null) {
			fWidth = d.width;
			fHeight = d.height;
		}
	}

	public int getWidth() { return fWidth; }

	public void setWidth(int width) { fWidth = width; }

	public int getHeight() { return fHeight; }

	public void setHeight(int height) { fHeight = height; }

	public Object sizeValue()
	{
		return new Dimension(fWidth, fHeight);
	}
}
