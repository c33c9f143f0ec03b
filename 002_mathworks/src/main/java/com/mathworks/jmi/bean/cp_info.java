/*
 * Base of every constant pool entry. readEntry reads a tag and calls the matching subclass
 * constructor, and writeValues writes the tag and then lets the subclass write its own fields.
 * slots tells class_file how far to move the pool index, and clone is a field-by-field copy.
 */
package com.mathworks.jmi.bean;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * One constant pool entry of a class file: a tag byte followed by the tag's own fields.
 */
abstract class cp_info implements Cloneable, ClassFileConstants
{
	public int tag;

	/** Writes the tag and the fields of this entry. */
	public void writeValues(DataOutput out) throws IOException
	{
		out.writeByte(tag);
		// The tag goes first because readEntry reads it to choose which fields follow.
		writeInfo(out);
	}

	protected abstract void writeInfo(DataOutput out) throws IOException;

	/** The number of pool slots this entry takes (2 for long and double). */
	public int slots()
	{
		// class_file adds this to the pool index after each read; only the long and double
		// subclasses return 2.
		return 1;
	}

	public abstract String toString();

	public Object clone()
	{
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	/** Reads one entry, tag first. */
	public static cp_info readEntry(DataInput in) throws IOException
	{
		// An unknown tag falls to the default and throws, since without the entry's layout the
		// rest of the stream can't be parsed.
		int tag = in.readUnsignedByte();
		switch (tag) {
		case CONSTANT_Utf8:
			return new constant_utf8_info(in.readUTF());
		case CONSTANT_Integer:
			return new constant_integer_info(in.readInt());
		case CONSTANT_Float:
			return new constant_float_info(in.readFloat());
		case CONSTANT_Long:
			return new constant_long_info(in.readLong());
		case CONSTANT_Double:
			return new constant_double_info(in.readDouble());
		case CONSTANT_Class:
			return new constant_class_info(in.readUnsignedShort());
		case CONSTANT_String:
			return new constant_string_info(in.readUnsignedShort());
		case CONSTANT_Fieldref:
			return new constant_fieldref_info(in.readUnsignedShort(), in.readUnsignedShort());
		case CONSTANT_Methodref:
			return new constant_methodref_info(in.readUnsignedShort(), in.readUnsignedShort());
		case CONSTANT_InterfaceMethodref:
			return new constant_interfaceref_info(in.readUnsignedShort(), in.readUnsignedShort());
		case CONSTANT_NameAndType:
			return new constant_nameandtype_info(in.readUnsignedShort(), in.readUnsignedShort());
		case CONSTANT_MethodHandle:
			return new constant_methodhandle_info(in.readUnsignedByte(), in.readUnsignedShort());
		case CONSTANT_MethodType:
		// These three tags share one class that keeps the tag it was read with.
		case CONSTANT_Module:
		case CONSTANT_Package:
			return new constant_index_info(tag, in.readUnsignedShort());
		case CONSTANT_Dynamic:
		case CONSTANT_InvokeDynamic:
			return new constant_dynamic_info(tag, in.readUnsignedShort(), in.readUnsignedShort());
		default:
			throw new IOException("bad constant pool tag " + tag);
		}
	}
}
