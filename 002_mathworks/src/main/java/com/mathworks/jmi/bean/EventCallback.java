package com.mathworks.jmi.bean;

/** Receives the events of a bean that a callback was added for. */
public interface EventCallback
{
	/**
	 * source is the bean, type its bean ID, cbNum the callback index and data the event object.
	 */
	void executeCallback(Object source, int type, int cbNum, Object data);
}
