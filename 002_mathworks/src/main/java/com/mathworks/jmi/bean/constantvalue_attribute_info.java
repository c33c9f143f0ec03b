/*
 * The ConstantValue attribute of a field, whose body is just a two-byte pool index.
 */
package com.mathworks.jmi.bean;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The ConstantValue attribute of a field: the pool index of its value. */
class constantvalue_attribute_info extends attribute_info
{
	public int constantvalue_index;

	public constantvalue_attribute_info(int attribute_name_index, int constantvalue_index)
	{
		this.attribute_name_index = attribute_name_index;
		this.constantvalue_index = constantvalue_index;
	}

	protected byte[] getInfo() throws IOException
	{
		// The buffer holds exactly the two bytes of the index.
		ByteArrayOutputStream buf = new ByteArrayOutputStream(2);
		// DataOutputStream writes straight into the byte buffer, so toByteArray sees the short
		// without a flush.
		new DataOutputStream(buf).writeShort(constantvalue_index);
		return buf.toByteArray();
	}

	public String toString()
	{
		return "ConstantValue #" + constantvalue_index;
	}
}
