/*
 * A pool entry for two tags that each hold a bootstrap method index and a NameAndType index.
 */
package com.mathworks.jmi.bean;

import java.io.DataOutput;
import java.io.IOException;

/** CONSTANT_Dynamic and CONSTANT_InvokeDynamic: a bootstrap method and a NameAndType entry. */
class constant_dynamic_info extends cp_info
{
	public int bootstrap_method_attr_index;
	public int name_and_type_index;

	/**
	 * The tag comes from the caller, so one class can serve both tags and write back whichever one
	 * was read.
	 */
	public constant_dynamic_info(int tag, int bootstrap_method_attr_index, int name_and_type_index)
	{
		this.tag = tag;
		this.bootstrap_method_attr_index = bootstrap_method_attr_index;
		this.name_and_type_index = name_and_type_index;
	}

	protected void writeInfo(DataOutput out) throws IOException
	{
		// The field order here must match the read order in cp_info.readEntry.
		out.writeShort(bootstrap_method_attr_index);
		out.writeShort(name_and_type_index);
	}

	public String toString()
	{
		return "tag " + tag + " bootstrap " + bootstrap_method_attr_index + " #" + name_and_type_index;
	}
}
