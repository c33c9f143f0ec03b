/*
 * The Exceptions attribute of a method: a count followed by a two-byte class index for each
 * exception.
 */
package com.mathworks.jmi.bean;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The Exceptions attribute of a method: the class entries of the exceptions it throws. */
class exceptions_attribute_info extends attribute_info
{
	public int[] exception_index_table;

	public exceptions_attribute_info(int attribute_name_index, int[] exception_index_table)
	{
		this.attribute_name_index = attribute_name_index;
		this.exception_index_table = exception_index_table;
	}

	protected byte[] getInfo() throws IOException
	{
		// The capacity is 2 bytes for the count plus 2 per index, so 3 exceptions need 8 bytes.
		ByteArrayOutputStream buf = new ByteArrayOutputStream(2 + 2 * exception_index_table.length);
		DataOutputStream out = new DataOutputStream(buf);
		// The count comes from the array length, so it always matches the number of indices
		// written below.
		out.writeShort(exception_index_table.length);
		for (int i = 0; i < exception_index_table.length; i++)
			out.writeShort(exception_index_table[i]);
		return buf.toByteArray();
	}

	public String toString()
	{
		return "Exceptions (" + exception_index_table.length + ")";
	}
}
