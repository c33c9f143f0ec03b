/*
 * A pool entry that pairs a name index with a descriptor index, written as two shorts.
 */
package com.mathworks.jmi.bean;

import java.io.DataOutput;
import java.io.IOException;

/** CONSTANT_NameAndType: the Utf8 entries of a member's name and descriptor. */
class constant_nameandtype_info extends cp_info
{
	public int name_index;
	public int descriptor_index;

	public constant_nameandtype_info(int name_index, int descriptor_index)
	{
		tag = CONSTANT_NameAndType;
		this.name_index = name_index;
		this.descriptor_index = descriptor_index;
	}

	protected void writeInfo(DataOutput out) throws IOException
	{
		// The name comes first, the same order cp_info.readEntry passes them to the constructor.
		out.writeShort(name_index);
		out.writeShort(descriptor_index);
	}

	public String toString()
	{
		return "NameAndType #" + name_index + ":#" + descriptor_index;
	}
}
