package com.mathworks.jmi.bean;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The Code attribute of a method: stack and locals sizes and the bytecode, with no exception
 * table and no attributes of its own.
 */
class code_attribute_info extends attribute_info
{
	public int max_stack;
	public int max_locals;
	public byte[] code;

	public code_attribute_info(int attribute_name_index, int max_stack, int max_locals, byte[] code)
	{
		this.attribute_name_index = attribute_name_index;
		this.max_stack = max_stack;
		this.max_locals = max_locals;
		this.code = code;
	}

	protected byte[] getInfo() throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream(12 + code.length);
		DataOutputStream out = new DataOutputStream(buf);
		out.writeShort(max_stack);
		out.writeShort(max_locals);
		out.writeInt(code.length);
		out.write(code);
		out.writeShort(0); // exception_table_length
		out.writeShort(0); // attributes_count
		return buf.toByteArray();
	}

	public String toString()
	{
		return "Code stack " + max_stack + " locals " + max_locals + " (" + code.length + " bytes)";
	}
}
