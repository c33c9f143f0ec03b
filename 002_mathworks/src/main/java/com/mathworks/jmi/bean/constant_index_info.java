/*
 * A pool entry for three tags that each carry a single two-byte index.
 */
package com.mathworks.jmi.bean;

import java.io.DataOutput;
import java.io.IOException;

/** CONSTANT_MethodType, CONSTANT_Module and CONSTANT_Package: one pool index. */
class constant_index_info extends cp_info
{
	public int index;

	/**
	 * The tag is kept as passed, so writeValues writes back the tag that readEntry read.
	 */
	public constant_index_info(int tag, int index)
	{
		this.tag = tag;
		this.index = index;
	}

	protected void writeInfo(DataOutput out) throws IOException
	{
		out.writeShort(index);
	}

	public String toString()
	{
		return "tag " + tag + " #" + index;
	}
}
