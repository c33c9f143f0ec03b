package com.mathworks.jmi.bean;

import java.util.Hashtable;

/**
 * A bean behind a the engine handle, with one flag per event set telling whether a listener was
 * added to the bean for it. A bean is in use while one of its events is being dispatched.
 */
class BeanWrapper
{
	public Object bean;
	public boolean[] eventHandlers;

	private static Hashtable sEventsInUse = new Hashtable();

	public BeanWrapper(Object bean, int numListeners)
	{
		this.bean = bean;
		eventHandlers = new boolean[numListeners];
	}

	public boolean anyEventsInUse()
	{
		return bean != null && sEventsInUse.get(bean) != null;
	}

	static synchronized void eventStarted(Object bean)
	{
		Integer count = (Integer)sEventsInUse.get(bean);
		sEventsInUse.put(bean, new Integer(count == null ? 1 : count.intValue() + 1));
	}

	static synchronized void eventFinished(Object bean)
	{
		Integer count = (Integer)sEventsInUse.get(bean);
		if (count == null || count.intValue() <= 1)
			sEventsInUse.remove(bean);
		else
			sEventsInUse.put(bean, new Integer(count.intValue() - 1));
	}
}
