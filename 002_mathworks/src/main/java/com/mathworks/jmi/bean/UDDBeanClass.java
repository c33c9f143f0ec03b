package com.mathworks.jmi.bean;

import java.util.Hashtable;

/**
 * The property maps of the Java classes that stand for UDD classes: for each class, property
 * name to the engine's property id (a Long). The engine registers a class's map when it makes the class.
 */
public class UDDBeanClass
{
	private static Hashtable sPropertyMaps = new Hashtable();

	public static Hashtable getPropertyMap(Class cls)
	{
		return (Hashtable)sPropertyMaps.get(cls);
	}

	public static void setPropertyMap(Class cls, Hashtable map)
	{
		sPropertyMaps.put(cls, map);
	}
}
