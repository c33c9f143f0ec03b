package com.mathworks.jmi.bean;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * An attribute of a class, field, method or Code attribute: the pool index of its name, then
 * its length and contents. Attributes read from a file keep their contents as raw bytes, except
 * SourceFile, which is read into its own structure.
 */
class attribute_info implements Cloneable
{
	public int attribute_name_index;
	public byte[] info;

	public attribute_info()
	{
	}

	public attribute_info(int attribute_name_index, byte[] info)
	{
		this.attribute_name_index = attribute_name_index;
		this.info = info;
	}

	/** Writes name index, length and contents. */
	public void writeValues(DataOutput out) throws IOException
	{
		byte[] body = getInfo();
		out.writeShort(attribute_name_index);
		out.writeInt(body.length);
		out.write(body);
	}

	/** The contents after the length field. */
	protected byte[] getInfo() throws IOException
	{
		return info;
	}

	public Object clone()
	{
		try {
			attribute_info copy = (attribute_info)super.clone();
			if (info != null)
				copy.info = info.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public String toString()
	{
		return "attribute #" + attribute_name_index + " (" + info.length + " bytes)";
	}

	/** Reads one attribute; the pool gives the attribute's name. */
	public static attribute_info readAttribute(DataInput in, cp_info[] pool) throws IOException
	{
		int nameIndex = in.readUnsignedShort();
		int length = in.readInt();
		cp_info name = (nameIndex > 0 && nameIndex < pool.length) ? pool[nameIndex] : null;
		if (name instanceof constant_utf8_info && "SourceFile".equals(((constant_utf8_info)name).name)
			&& length == 2)
			return new sourcefile_attribute_info(nameIndex, in.readUnsignedShort());
		byte[] body = new byte[length];
		in.readFully(body);
		return new attribute_info(nameIndex, body);
	}

	/** Reads a u2 count followed by that many attributes. */
	public static attribute_info[] readAttributes(DataInput in, cp_info[] pool) throws IOException
	{
		attribute_info[] attributes = new attribute_info[in.readUnsignedShort()];
		for (int i = 0; i < attributes.length; i++)
			attributes[i] = readAttribute(in, pool);
		return attributes;
	}

	/** Writes a u2 count followed by the attributes. */
	public static void writeAttributes(DataOutput out, attribute_info[] attributes) throws IOException
	{
		int count = (attributes == null) ? 0 : attributes.length;
		out.writeShort(count);
		for (int i = 0; i < count; i++)
			attributes[i].writeValues(out);
	}

	public static attribute_info[] cloneAttributes(attribute_info[] attributes)
	{
		if (attributes == null)
			return null;
		attribute_info[] copy = new attribute_info[attributes.length];
		for (int i = 0; i < attributes.length; i++)
			copy[i] = (attribute_info)attributes[i].clone();
		return copy;
	}
}
