package com.mathworks.beans;

import java.util.Hashtable;

/** Named services that a container offers to the ServiceClient beans it holds. */
public class ServiceRegistry
{
	private Hashtable fServices = new Hashtable();

	public void registerService(String name, Object service)
	{
		fServices.put(name, service);
	}

	/** The service registered under name, or null. */
	public Object getService(String name)
	{
		return fServices.get(name);
	}
}
