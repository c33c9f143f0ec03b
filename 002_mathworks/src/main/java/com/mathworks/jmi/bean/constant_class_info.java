package com.mathworks.jmi.bean;

import java.io.DataOutput;
import java.io.IOException;

/** CONSTANT_Class: the pool index of the class's internal name. */
class constant_class_info extends cp_info
{
	public int name_index;

	public constant_class_info(int name_index)
	{
		tag = CONSTANT_Class;
		this.name_index = name_index;
	}

	protected void writeInfo(DataOutput out) throws IOException
	{
		out.writeShort(name_index);
	}

	public String toString()
	{
		return "Class #" + name_index;
	}
}
