package com.mathworks.jmi.bean;

import java.lang.reflect.Method;

/** A listener method of a bean's event set, with its event type as a ClassInfoServer index. */
public class EventInfo
{
	public String name;
	public int eventType;

	public EventInfo(Method method)
	{
		name = method.getName();
		eventType = -1;
		Class[] args = method.getParameterTypes();
		if (args.length > 0)
			eventType = ClassInfoServer.addClass(args[0]);
	}
}
