package com.mathworks.beans;

/**
 * The allowed values of a custom enum property, attached to its descriptor under
 * "CustomEnumTags".
 */
public interface CustomEnumTags
{
	/** The labels of the allowed values, in order. */
	String[] getTags();
}
