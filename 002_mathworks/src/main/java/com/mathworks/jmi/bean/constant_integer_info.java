/*
 * An integer pool entry holding one int literal.
 */
package com.mathworks.jmi.bean;

import java.io.DataOutput;
import java.io.IOException;

/** CONSTANT_Integer: a int literal. */
class constant_integer_info extends cp_info
{
	public int value;

	public constant_integer_info(int value)
	{
		tag = CONSTANT_Integer;
		this.value = value;
	}

	protected void writeInfo(DataOutput out) throws IOException
	{
		// Four bytes, big-endian, matching readInt in cp_info.readEntry.
		out.writeInt(value);
	}

	public String toString()
	{
		return "Integer " + value;
	}
}
