package com.mathworks.jmi.bean;

/**
 * The superclass of the listener classes that ListenerClassServer generates: each listener
 * method passes its event and its index among the interface's methods to executeCallback.
 */
public class BeanUDDListenerAdapter
{
	private EventServer fServer;
	private Object fBean;
	private int fBeanID;
	private int fListenerIndex;

	public BeanUDDListenerAdapter(EventServer server, Object bean, int beanID, int listenerIndex)
	{
		fServer = server;
		fBean = bean;
		fBeanID = beanID;
		fListenerIndex = listenerIndex;
	}

	public void executeCallback(Object event, int methodIndex)
	{
		fServer.fireEvent(fBean, fBeanID, fListenerIndex, methodIndex, event);
	}
}
