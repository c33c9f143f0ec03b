package com.mathworks.beans;

/**
 * A bean that uses the services its container offers: it is told when a registry of them
 * becomes available and when it goes away.
 */
public interface ServiceClient
{
	void servicesAvailable(ServiceRegistry registry);

	void servicesUnavailable(ServiceRegistry registry);
}
