/*
 * Tag values of constant-pool entries in the JVM class-file format; every pool entry begins with
 * one such tag.
 */
package com.mathworks.jmi.bean;

/**
 * Constants of the class-file format: the constant pool tags.
 */
public interface ClassFileConstants
{
	int CONSTANT_Utf8 = 1;
	int CONSTANT_Integer = 3;
	int CONSTANT_Float = 4;
	/**
	 * Long and Double entries occupy two pool slots, so the index after one is unusable.
	 */
	int CONSTANT_Long = 5;
	int CONSTANT_Double = 6;
	int CONSTANT_Class = 7;
	int CONSTANT_String = 8;
	int CONSTANT_Fieldref = 9;
	int CONSTANT_Methodref = 10;
	int CONSTANT_InterfaceMethodref = 11;
	int CONSTANT_NameAndType = 12;
	int CONSTANT_MethodHandle = 15;
	int CONSTANT_MethodType = 16;
	int CONSTANT_Dynamic = 17;
	int CONSTANT_InvokeDynamic = 18;
	int CONSTANT_Module = 19;
	int CONSTANT_Package = 20;

}
