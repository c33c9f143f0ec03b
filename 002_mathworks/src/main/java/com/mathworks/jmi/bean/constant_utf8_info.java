/*
 * A Utf8 pool entry that holds a Java String and writes it with DataOutput's modified UTF-8.
 */
package com.mathworks.jmi.bean;

import java.io.DataOutput;
import java.io.IOException;

/** CONSTANT_Utf8: a string in the class file's modified UTF-8. */
class constant_utf8_info extends cp_info
{
	public String name;

	/**
	 * name stays null until a caller assigns it.
	 */
	public constant_utf8_info()
	{
		tag = CONSTANT_Utf8;
	}

	public constant_utf8_info(String value)
	{
		tag = CONSTANT_Utf8;
		name = value;
	}

	protected void writeInfo(DataOutput out) throws IOException
	{
		// writeUTF writes a two-byte length and then the bytes, which is the form readUTF expects
		// in cp_info.readEntry; text over 65535 encoded bytes makes it throw.
		out.writeUTF(name);
	}

	public String toString()
	{
		return "Utf8 \"" + name + "\"";
	}
}
