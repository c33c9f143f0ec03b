package com.mathworks.jmi.bean;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Numbers the classes met while describing beans, so that the engine can refer to a class by index.
 * The ClassInfo of a class is made the first time it is asked for.
 */
public class ClassInfoServer
{
	private static Vector sClasses = new Vector();
	private static Hashtable sIndices = new Hashtable();

	/** Adds the class if it is new; returns its index. */
	public static synchronized int addClass(Class aClass)
	{
		Integer index = (Integer)sIndices.get(aClass);
		if (index == null) {
			index = new Integer(sClasses.size());
			sClasses.addElement(new ClassWrapper(aClass));
			sIndices.put(aClass, index);
		}
		return index.intValue();
	}

	/** The index of the class, or -1 if it was never added. */
	public static synchronized int getClassIndex(Class aClass)
	{
		Integer index = (Integer)sIndices.get(aClass);
		return (index == null) ? -1 : index.intValue();
	}

	public static synchronized Class getClass(int index)
	{
		return ((ClassWrapper)sClasses.elementAt(index)).theClass;
	}

	public static ClassInfo getClassInfo(int index)
	{
		ClassWrapper wrapper;
		synchronized (ClassInfoServer.class) {
			wrapper = (ClassWrapper)sClasses.elementAt(index);
		}
		if (wrapper.cInfo == null)
			wrapper.cInfo = new ClassInfo(wrapper.theClass);
		return wrapper.cInfo;
	}
}
