package com.mathworks.services;

import java.util.EventObject;

/**
 * An ObjectRegistry change: the objects, their (new) parent and position, and for an
 * unregistration or a move their former parents, one per object. The source is whoever made
 * the change when it was named, otherwise the registry.
 */
public class ObjectRegistryEvent extends EventObject
{
    private ObjectRegistry fRegistry;
    private Object[] fObjects;
    private Object fParent;
    private int fPosition;
    private Object[] fOldParents;

    public ObjectRegistryEvent(Object source, ObjectRegistry registry, Object[] objects,
                               Object parent, int position, Object[] oldParents)
    {
        super(source);
        fRegistry = registry;
        fObjects = objects;
        fParent = parent;
        fPosition = position;
        fOldParents = oldParents;
    }

    public ObjectRegistry getObjectRegistry()
    {
        return fRegistry;
    }

    public Object[] getObjects()
    {
        return fObjects;
    }

    public Object getParent()
    {
        return fParent;
    }

    public int getPosition()
    {
        return fPosition;
    }

    public Object[] getOldParents()
    {
        return fOldParents;
    }
}
