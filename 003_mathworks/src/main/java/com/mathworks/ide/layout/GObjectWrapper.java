/*
 * Couples a non-lightweight proxy component in the layout with the handle and bean of the object
 * it stands for, and caches that object's property snapshot. Moves go through
 * LayoutLooper.requestMove once a handle is known. Without a handle, updatePosition only sets a
 * needToMove flag so the move can be made later. The constructor that takes a handle asks
 * LayoutLooper for the object's properties right away.
 */
package com.mathworks.ide.layout;

import com.mathworks.services.ObjectOwner;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Layout manager wrapper for a basic h/g widget.
 */
class GObjectWrapper extends LOControlWrapper
{
    private Object fHandle;
    private Object fBean;
    private Object fRootObject;
    private ObjectOwner fObjectOwner;
    private boolean fNeedToMove;
    /**
     * Cached property arrays, replaced whole by setProperties; null until set.
     */
    private Object[] fProperties;
    
    GObjectWrapper(Component comp, int mode)
    {
        super(comp, false, mode);
        fProperties = null;
    }

    GObjectWrapper(Component comp, int mode, Object handle, Object bean)
    {
        super(comp, false, mode);
 
        fHandle = handle;
        fBean = bean;

        // Update the cached property set, based on
        // current position.
        Vector values = new Vector(1);
        values.addElement(this);
        // Runs only after fHandle and fBean are assigned, so the request sees this wrapper fully
        // filled in; the wrapper is passed in a one-element vector.
        LayoutLooper.getProperty(values, null);
    }

    /**
     * Get the associated bean.
     */
    protected Object getBean()
    {
        return fBean;
    }

    Object getHandle()
    {
        return fHandle;
    }

    void setHandle(Object handle)
    {
        fHandle = handle;
    }

    void setBean(Object bean)
    {
        fBean = bean;
    }

    protected boolean isLightweight()
    {
        return false;
    }

    boolean isGObject()
    {
        return true;
    }

    void setRootObject(Object rootObject)
    {
        fRootObject = rootObject;
    }

    Object getRootObject()
    {
        return fRootObject;
    }

    void setObjectOwner(ObjectOwner objectOwner)
    {
        fObjectOwner = objectOwner;
    }

    ObjectOwner getObjectOwner()
    {
        return fObjectOwner;
    }

    boolean needToMove()
    {
        return fNeedToMove;
    }

    void setNeedToMove(boolean needToMove)
    {
        fNeedToMove = needToMove;
    }

    public void setProperties(Object[] properties)
    {
        fProperties = properties;
    }

    public Object[] getProperties()
    {
        return fProperties;
    }

    /**
     * Every element must be a GObjectWrapper, or the cast fails. Each one gets either its own move
     * request or its needToMove flag set.
     */
    static void updateVector(Vector values)
    {
        Enumeration vEnum = values.elements();
        while(vEnum.hasMoreElements())
            ((GObjectWrapper)(vEnum.nextElement())).updatePosition();
    }
    
    /**
     * Request a position move based on
     * current proxy position.
     */
    void updatePosition()
    {
        // The flag is only ever set here; clearing it is left to setNeedToMove.
        if(fHandle != null)
        {
            Vector values = new Vector(1);
            values.addElement(this);
            LayoutLooper.requestMove(values, null);
        }
        else
        {
            // Move later, after handle is settled.
            fNeedToMove = true;
        }
    }


}
