/*
 * Holds a class file in fields that follow the class-file format's order, and moves it between
 * that form and a byte stream. readValues fills each field in file order and takes every count
 * from what it read. writeValues writes the same order back, clone builds a deep copy, and
 * displayFile prints a summary. Pool entries, fields, methods and attributes each read and write
 * themselves, and the pool array is passed to the field, method and attribute readers.
 */
package com.mathworks.jmi.bean;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A class file as the JVM's class-file format lays it out. The constant pool array has
 * constant_pool_count slots; slot 0 and the slot after each long or double entry stay null.
 */
class class_file implements Cloneable
{
	public int magic;
	public int minor_version;
	public int major_version;
	public int constant_pool_count;
	/**
	 * Indexed by pool index, so code that walks it must skip the null slots.
	 */
	public cp_info[] constant_pool;
	public int access_flags;
	public int this_class;
	public int super_class;
	public int interfaces_count;
	public int[] interfaces;
	public int fields_count;
	public field_info[] fields;
	public int methods_count;
	public method_info[] methods;
	public int attributes_count;
	public attribute_info[] attributes;

	public void readValues(DataInput in) throws IOException
	{
		magic = in.readInt();
		// The literal 0xcafebabe is a negative int, which matches readInt's signed result; any
		// other first four bytes stop the read before anything else is parsed.
		if (magic != 0xcafebabe)
			throw new IOException("not a class file");
		minor_version = in.readUnsignedShort();
		major_version = in.readUnsignedShort();
		constant_pool_count = in.readUnsignedShort();
		// The array is sized to the count, so valid indices run from 1 to count - 1; a count of 0
		// or 1 gives no entries.
		constant_pool = new cp_info[constant_pool_count];
		// The step comes from the entry just read: after a long at index 3 the loop jumps to 5 and
		// leaves 4 null.
		for (int i = 1; i < constant_pool_count; i += constant_pool[i].slots())
			constant_pool[i] = cp_info.readEntry(in);
		access_flags = in.readUnsignedShort();
		this_class = in.readUnsignedShort();
		super_class = in.readUnsignedShort();
		interfaces_count = in.readUnsignedShort();
		interfaces = new int[interfaces_count];
		for (int i = 0; i < interfaces_count; i++)
			interfaces[i] = in.readUnsignedShort();
		fields_count = in.readUnsignedShort();
		fields = new field_info[fields_count];
		for (int i = 0; i < fields_count; i++)
			fields[i] = field_info.readValues(in, constant_pool);
		methods_count = in.readUnsignedShort();
		methods = new method_info[methods_count];
		for (int i = 0; i < methods_count; i++)
			methods[i] = method_info.readValues(in, constant_pool);
		// The count comes from the array length, so the two agree after a read.
		attributes = attribute_info.readAttributes(in, constant_pool);
		attributes_count = attributes.length;
	}

	public void writeValues(DataOutput out) throws IOException
	{
		// writeShort keeps the low 16 bits, which round-trips the unsigned shorts that were read.
		out.writeInt(magic);
		out.writeShort(minor_version);
		out.writeShort(major_version);
		// The count is written as stored, and the loop below stops at it, so adding or removing
		// pool entries means updating this field by hand.
		out.writeShort(constant_pool_count);
		for (int i = 1; i < constant_pool_count; i++) {
			// Null slots write nothing, so the two-slot long and double entries come back out in
			// the same layout they were read from.
			if (constant_pool[i] != null)
				constant_pool[i].writeValues(out);
		}
		out.writeShort(access_flags);
		out.writeShort(this_class);
		out.writeShort(super_class);
		out.writeShort(interfaces_count);
		for (int i = 0; i < interfaces_count; i++)
			out.writeShort(interfaces[i]);
		// Each count is written apart from its array, so a count larger than its array's length
		// makes the loop throw partway through the output.
		out.writeShort(fields_count);
		for (int i = 0; i < fields_count; i++)
			fields[i].writeValues(out);
		out.writeShort(methods_count);
		for (int i = 0; i < methods_count; i++)
			methods[i].writeValues(out);
		// attributes_count is not written here; the array goes whole to writeAttributes.
		attribute_info.writeAttributes(out, attributes);
	}

	/** A copy that shares no array or entry with this one. */
	public Object clone()
	{
		try {
			class_file copy = (class_file)super.clone();
			// Every array is rebuilt, so editing the copy's pool, interfaces, fields or methods
			// leaves this object unchanged, and null pool slots stay null.
			if (constant_pool != null) {
				copy.constant_pool = new cp_info[constant_pool.length];
				for (int i = 0; i < constant_pool.length; i++) {
					if (constant_pool[i] != null)
						copy.constant_pool[i] = (cp_info)constant_pool[i].clone();
				}
			}
			if (interfaces != null)
				copy.interfaces = interfaces.clone();
			if (fields != null) {
				copy.fields = new field_info[fields.length];
				for (int i = 0; i < fields.length; i++)
					copy.fields[i] = (field_info)fields[i].clone();
			}
			if (methods != null) {
				copy.methods = new method_info[methods.length];
				for (int i = 0; i < methods.length; i++)
					copy.methods[i] = (method_info)methods[i].clone();
			}
			copy.attributes = attribute_info.cloneAttributes(attributes);
			return copy;
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so Object.clone does not throw here; the catch only
			// satisfies the checked exception.
			throw new InternalError(e.toString());
		}
	}

	/** Prints the header, the constant pool, the members and the attributes. */
	public void displayFile()
	{
		System.out.println("magic " + Integer.toHexString(magic) + ", version " + major_version
						   + "." + minor_version);
		System.out.println("constant pool (" + constant_pool_count + ")");
		// Null placeholder slots are skipped, so the printed indices jump by two after a long or a
		// double.
		for (int i = 1; i < constant_pool_count; i++) {
			if (constant_pool[i] != null)
				System.out.println("  #" + i + " " + constant_pool[i]);
		}
		System.out.println("access 0x" + Integer.toHexString(access_flags) + ", this #" + this_class
						   + ", super #" + super_class);
		for (int i = 0; i < interfaces_count; i++)
			System.out.println("interface #" + interfaces[i]);
		for (int i = 0; i < fields_count; i++)
			System.out.println("field #" + fields[i].name_index + " #" + fields[i].descriptor_index
							   + " access 0x" + Integer.toHexString(fields[i].access_flags));
		for (int i = 0; i < methods_count; i++) {
			System.out.println("method #" + methods[i].name_index + " #" + methods[i].descriptor_index
							   + " access 0x" + Integer.toHexString(methods[i].access_flags));
			for (int j = 0; j < methods[i].attributes.length; j++)
				System.out.println("  " + methods[i].attributes[j]);
		}
		for (int i = 0; i < attributes_count; i++)
			System.out.println("attribute " + attributes[i]);
	}
}
