package com.mathworks.jmi.bean;

/** An object in a tree of objects with named properties, such as a UDD object. */
public interface TreeObject
{
	Object getPropertyValue(String pName);

	void setPropertyValue(String pName, Object pVal);

	TreeObject up();

	TreeObject left();

	TreeObject right();

	TreeObject firstDown();

	TreeObject lastDown();

	void addBelow(TreeObject child);

	void addFirstBelow(TreeObject child);

	void addRight(TreeObject sibling);

	void addLeft(TreeObject sibling);
}
