package com.mathworks.jmi.bean;

import java.util.Hashtable;

/**
 * Holds the callbacks added for the beans of one MatlabBeanInterface, keyed by bean ID and
 * callback index, and hands the events of the generated listeners to them.
 */
public class EventServer
{
	private MatlabBeanInterface fInterface;
	private Hashtable fCallbacks = new Hashtable();

	public EventServer(MatlabBeanInterface beanInterface)
	{
		fInterface = beanInterface;
	}

	private static String key(int beanID, int cbIndex)
	{
		return beanID + ":" + cbIndex;
	}

	public void addCallback(int beanID, int cbIndex, EventCallback callback)
	{
		fCallbacks.put(key(beanID, cbIndex), callback);
	}

	public void removeCallback(int beanID, int cbIndex)
	{
		fCallbacks.remove(key(beanID, cbIndex));
	}

	/**
	 * Called by a listener: method methodIndex of listener listenerIndex of the bean was called
	 * with event.
	 */
	public void fireEvent(Object bean, int beanID, int listenerIndex, int methodIndex, Object event)
	{
		int cbIndex = fInterface.getCallbackIndex(listenerIndex, methodIndex);
		EventCallback callback = (EventCallback)fCallbacks.get(key(beanID, cbIndex));
		if (callback != null) {
			BeanWrapper.eventStarted(bean);
			try {
				callback.executeCallback(bean, beanID, cbIndex, event);
			} finally {
				BeanWrapper.eventFinished(bean);
			}
		}
	}
}
