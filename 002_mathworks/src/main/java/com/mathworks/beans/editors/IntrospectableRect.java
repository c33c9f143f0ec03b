package com.mathworks.beans.editors;

import java.awt.Rectangle;

/**
 * A rectangle as a bean with x, y, width and height properties, so that the inspector can edit
 * the parts of a Rectangle property (see RectangleEditor and IntrospectableRectBeanInfo).
 */
public class IntrospectableRect
{
	private int fX, fY, fWidth, fHeight;

	public IntrospectableRect(Rectangle r)
	{
		if (r != null) {
			fX = r.x;
			fY = r.y;
			fWidth = r.width;
			fHeight = r.height;
		}
	}

	public int getX() { return fX; }

	public void setX(int x) { fX = x; }

	public int getY() { return fY; }

	public void setY(int y) { fY = y; }

	public int getWidth() { return fWidth; }

	public void setWidth(int width) { fWidth = width; }

	public int getHeight() { return fHeight; }

	public void setHeight(int height) { fHeight = height; }

	public Object rectValue()
	{
		return new Rectangle(fX, fY, fWidth, fHeight);
	}
}
