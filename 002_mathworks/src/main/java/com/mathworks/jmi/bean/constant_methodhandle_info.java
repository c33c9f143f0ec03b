package com.mathworks.jmi.bean;

import java.io.DataOutput;
import java.io.IOException;

/** CONSTANT_MethodHandle: a reference kind and the pool index of the member it refers to. */
class constant_methodhandle_info extends cp_info
{
	public int reference_kind;
	public int reference_index;

	public constant_methodhandle_info(int reference_kind, int reference_index)
	{
		tag = CONSTANT_MethodHandle;
		this.reference_kind = reference_kind;
		this.reference_index = reference_index;
	}

	protected void writeInfo(DataOutput out) throws IOException
	{
		out.writeByte(reference_kind);
		out.writeShort(reference_index);
	}

	public String toString()
	{
		return "MethodHandle " + reference_kind + ":#" + reference_index;
	}
}
