/*
 * A method reference pool entry that writes a class index and then a NameAndType index, each as
 * two bytes.
 */
package com.mathworks.jmi.bean;

import java.io.DataOutput;
import java.io.IOException;

/** CONSTANT_Methodref: the class entry and the NameAndType entry of a member. */
class constant_methodref_info extends cp_info
{
	public int class_index;
	public int name_and_type_index;

	public constant_methodref_info(int class_index, int name_and_type_index)
	{
		tag = CONSTANT_Methodref;
		this.class_index = class_index;
		this.name_and_type_index = name_and_type_index;
	}

	protected void writeInfo(DataOutput out) throws IOException
	{
		// This order matches cp_info.readEntry, where the first short read becomes the class
		// index.
		out.writeShort(class_index);
		out.writeShort(name_and_type_index);
	}

	public String toString()
	{
		return "Methodref #" + class_index + ".#" + name_and_type_index;
	}
}
