package com.mathworks.jmi.bean;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** A method of a class file: access flags, name, descriptor and attributes. */
class method_info implements Cloneable
{
	public int access_flags;
	public int name_index;
	public int descriptor_index;
	public int attributes_count;
	public attribute_info[] attributes;

	private method_info()
	{
	}

	/**
	 * attributes[0] is the Code attribute holding bytecode; attributes[1], present only when
	 * exception_index is not null, is the Exceptions attribute. The caller sets their name indices.
	 */
	public method_info(int name_index, int descriptor_index, int flags, byte[] bytecode,
					   int[] exception_index, int max_stack, int max_locals)
	{
		this.name_index = name_index;
		this.descriptor_index = descriptor_index;
		this.access_flags = flags;
		attributes_count = (exception_index != null) ? 2 : 1;
		attributes = new attribute_info[attributes_count];
		attributes[0] = new code_attribute_info(0, max_stack, max_locals, bytecode);
		if (exception_index != null)
			attributes[1] = new exceptions_attribute_info(0, exception_index);
	}

	public static method_info readValues(DataInput in, cp_info[] pool) throws IOException
	{
		method_info m = new method_info();
		m.access_flags = in.readUnsignedShort();
		m.name_index = in.readUnsignedShort();
		m.descriptor_index = in.readUnsignedShort();
		m.attributes = attribute_info.readAttributes(in, pool);
		m.attributes_count = m.attributes.length;
		return m;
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
			method_info copy = (method_info)super.clone();
			copy.attributes = attribute_info.cloneAttributes(attributes);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
