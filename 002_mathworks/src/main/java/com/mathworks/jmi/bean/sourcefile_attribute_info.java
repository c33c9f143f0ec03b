/*
 * The SourceFile attribute, whose body is a single two-byte pool index.
 */
package com.mathworks.jmi.bean;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The SourceFile attribute: the pool index of the source file's name. */
class sourcefile_attribute_info extends attribute_info
{
	public int source_file_index;

	public sourcefile_attribute_info(int attribute_name_index, int source_file_index)
	{
		this.attribute_name_index = attribute_name_index;
		this.source_file_index = source_file_index;
	}

	protected byte[] getInfo() throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream(2);
		// The short goes straight into the buffer, so the returned array is exactly two bytes.
		new DataOutputStream(buf).writeShort(source_file_index);
		return buf.toByteArray();
	}

	public String toString()
	{
		return "SourceFile #" + source_file_index;
	}
}
