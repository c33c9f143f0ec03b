package com.mathworks.jmi.bean;

import com.mathworks.beans.EnumPair;

/** What the engine tells about one property of a UDD class. */
public class UDDPropertyDescription
{
	private String fName;
	private String fType;
	private boolean fReadable;
	private boolean fWriteable;
	private boolean fInspectable;
	private boolean fDeprecated;
	private EnumPair[] fEnumeration;

	/** type is the Java type name, for example "java.lang.String[]"; enumeration may be null. */
	public UDDPropertyDescription(String name, String type, boolean readable, boolean writeable,
								  boolean inspectable, boolean deprecated, EnumPair[] enumeration)
	{
		fName = name;
		fType = type;
		fReadable = readable;
		fWriteable = writeable;
		fInspectable = inspectable;
		fDeprecated = deprecated;
		fEnumeration = enumeration;
	}

	public String getName() { return fName; }

	public String getType() { return fType; }

	public boolean isReadable() { return fReadable; }

	public boolean isWriteable() { return fWriteable; }

	public boolean isInspectable() { return fInspectable; }

	public boolean isDeprecated() { return fDeprecated; }

	public EnumPair[] getEnumeration() { return fEnumeration; }
}
