/*
 * A double pool entry that writes its value as eight bytes after the tag.
 */
package com.mathworks.jmi.bean;

import java.io.DataOutput;
import java.io.IOException;

/** CONSTANT_Double: a double literal. */
class constant_double_info extends cp_info
{
	public double value;

	public constant_double_info(double value)
	{
		tag = CONSTANT_Double;
		this.value = value;
	}

	protected void writeInfo(DataOutput out) throws IOException
	{
		out.writeDouble(value);
	}

	public int slots()
	{
		// Two slots make class_file leave the next pool index empty.
		return 2;
	}

	public String toString()
	{
		return "Double " + value;
	}
}
