/*
 * A float pool entry holding one literal value.
 */
package com.mathworks.jmi.bean;

import java.io.DataOutput;
import java.io.IOException;

/** CONSTANT_Float: a float literal. */
class constant_float_info extends cp_info
{
	public float value;

	public constant_float_info(float value)
	{
		tag = CONSTANT_Float;
		this.value = value;
	}

	protected void writeInfo(DataOutput out) throws IOException
	{
		// writeFloat writes the four-byte IEEE 754 bits, which readFloat reads back exactly.
		out.writeFloat(value);
	}

	public String toString()
	{
		return "Float " + value;
	}
}
