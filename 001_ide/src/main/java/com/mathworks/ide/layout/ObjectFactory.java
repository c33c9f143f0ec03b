package com.mathworks.ide.layout;

import com.mathworks.mwt.MWImageResource;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;

/**
 * Factory for the objects placed in the layout.
 */
abstract class ObjectFactory
{
   private static final String GENERIC_ICON_PATH = "/com/mathworks/ide/resources/unknownicon.gif";

	private int fType;
	private String fName;
	private String fIcon;

	final void initialize(int type, BeanInfo info)
	{
		BeanDescriptor descr = info.getBeanDescriptor();
		// This form passes the generic icon path in the iconPath slot, and getImageResource later
		// receives it.
		initialize(type, descr.getDisplayName(), GENERIC_ICON_PATH);
	}

	/**
	 * Sets the group information
	 *
	 * @param type component type
	 * @param name displayed name to show to the user for this factory
	 * @param iconPath path of the icon resource
	 */
	final void initialize(int type, String name, String iconPath)
	{
		fType = type;
		fName = name;
		fIcon = iconPath;
	}

	final int getType()
	{
		return fType;
	}

	final String getName()
	{
		return fName;
	}

	final MWImageResource getImageResource()
	{
		// A new resource is built on every call; nothing is cached.
		return new MWImageResource(fIcon);
	}

   /**
		Build a new instance of the object.
	*/
	abstract Object buildObject();
}
