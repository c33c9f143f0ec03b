/*
 * Declares the callbacks an ObjectRegistry listener receives: four for object registration,
 * unregistration, change and move, and two around a transaction, each passed an
 * ObjectRegistryEvent.
 */
package com.mathworks.services;

import java.util.EventListener;

/**
 * Hears the changes of an ObjectRegistry's objects and its transactions.
 */
public interface ObjectRegistryListener extends EventListener
{
    public void objectRegistered(ObjectRegistryEvent event);

    public void objectUnregistered(ObjectRegistryEvent event);

    public void objectChanged(ObjectRegistryEvent event);

    public void objectMoved(ObjectRegistryEvent event);

    public void transactionStarted(ObjectRegistryEvent event);

    public void transactionEnded(ObjectRegistryEvent event);
}
