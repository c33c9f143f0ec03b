package com.mathworks.beans;

/**
 * Marks a description of a property that carries attributes beyond those of
 * java.beans.PropertyDescriptor (access flags, enumeration, factory value).
 */
public interface ExtraPropertyAttributes
{
}
