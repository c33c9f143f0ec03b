package com.mathworks.jmi.bean;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** A field of a class file: access flags, name, descriptor and attributes. */
class field_info implements Cloneable
{
	public int access_flags;
	public int name_index;
	public int descriptor_index;
	public int attributes_count;
	public attribute_info[] attributes;

	private field_info()
	{
	}

	/**
	 * A value other than -1 is the pool index of the field's constant value: the field then gets a
	 * ConstantValue attribute, whose name index the caller sets.
	 */
	public field_info(int name_index, int descriptor_index, int flags, int value)
	{
		this.name_index = name_index;
		this.descriptor_index = descriptor_index;
		this.access_flags = flags;
		if (value != -1) {
			attributes_count = 1;
			attributes = new attribute_info[] { new constantvalue_attribute_info(0, value) };
		} else {
			attributes_count = 0;
			attributes = new attribute_info[0];
		}
	}

	public static field_info readValues(DataInput in, cp_info[] pool) throws IOException
	{
		field_info f = new field_info();
		f.access_flags = in.readUnsignedShort();
		f.name_index = in.readUnsignedShort();
		f.descriptor_index = in.readUnsignedShort();
		f.attributes = attribute_info.readAttributes(in, pool);
		f.attributes_count = f.attributes.length;
		return f;
	}

	public void writeValues(DataOutput out) throws IOException
	{
		out.writeShort(access_flags);
		out.writeShort(name_index);
		out.writeShort(descriptor_index);
		attribute_info.writeAttributes(out, attributes);
	}

	public Object clone()
	{
		try {
			field_info copy = (field_info)super.clone();
			copy.attributes = attribute_info.cloneAttributes(attributes);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
