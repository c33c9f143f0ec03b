/*
 * A long pool entry that writes its value as eight bytes.
 */
package com.mathworks.jmi.bean;

import java.io.DataOutput;
import java.io.IOException;

/** CONSTANT_Long: a long literal. */
class constant_long_info extends cp_info
{
	public long value;

	public constant_long_info(long value)
	{
		tag = CONSTANT_Long;
		this.value = value;
	}

	protected void writeInfo(DataOutput out) throws IOException
	{
		out.writeLong(value);
	}

	public int slots()
	{
		// Two slots make class_file skip the next pool index when reading.
		return 2;
	}

	public String toString()
	{
		return "Long " + value;
	}
}
