/*
 * A string pool entry that points at another pool entry holding the text.
 */
package com.mathworks.jmi.bean;

import java.io.DataOutput;
import java.io.IOException;

/** CONSTANT_String: the pool index of the string's Utf8 entry. */
class constant_string_info extends cp_info
{
	public int string_index;

	public constant_string_info(int string_index)
	{
		tag = CONSTANT_String;
		this.string_index = string_index;
	}

	protected void writeInfo(DataOutput out) throws IOException
	{
		// Only the index is written, so the text lives in the entry it points to.
		out.writeShort(string_index);
	}

	public String toString()
	{
		return "String #" + string_index;
	}
}
