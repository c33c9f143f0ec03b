/*
 * Wraps a proxy component as a layout control whose handle and bean may come later through an
 * asynchronous completion. A move asked for before the handle exists is deferred and sent once
 * completed supplies the handle. When a root object and an owner are set, completion also
 * registers the bean and selects it. Each finished move reports the bean as changed.
 */
package com.mathworks.ide.layout;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.services.ObjectOwner;
import com.mathworks.services.ObjectRegistry;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Vector;

class GObjectWrapper extends LOControlWrapper
    implements CompletionObserver
{
	private Object fHandle;
	private Object fBean;
	private Object fRootObject;
	private ObjectOwner fObjectOwner;
	/**
	 * Set when a move is requested without a handle; completed sends the move and clears it.
	 */
	private boolean fNeedToMove;


	GObjectWrapper( Component comp, int parentHeight )
	{
		super( comp, false, parentHeight );
	}


	GObjectWrapper( Component comp, int parentHeight, Object handle, Object bean )
	{
		super( comp, false, parentHeight );
		fHandle = handle;
		fBean   = bean;
	}

	protected Object getBean()
	{
		return fBean;
	}

	Object getHandle()
	{
		return fHandle;
	}


	protected  boolean isLightweight()
	{
		return false;
	}


	boolean isGObject()
	{
		return true;
	}


	void setRootObject( Object root )
	{
		fRootObject = root;
	}


  void setObjectOwner( ObjectOwner owner )
  {
    fObjectOwner   = owner;
  }




	/**
	 * Expects an Object[] holding the handle at index 0 and the bean at index 1; any other result
	 * is ignored.
	 */
	public void completed( int status, Object result )
	{
		if( result != null && result instanceof Object[] )
		{
			Object[] results = (Object[])result;
			fHandle = results[0];
			fBean   = results[1];

			if( fNeedToMove )
			{
				fNeedToMove = false;
				updatePosition();
			}
            if( fRootObject != null && fObjectOwner != null )
            {
                Object[] beans = new Object[] { fBean };
                ObjectRegistry.getLayoutRegistry().register( beans, fRootObject, -1, fObjectOwner, false ); 
                ObjectRegistry.getLayoutRegistry().setSelected( beans, true );
            }
		}
	}


	/**
	 * Every element must be a GObjectWrapper, or the cast fails.
	 */
	static void updateVector( Vector vector )
	{
		for( Enumeration e = vector.elements(); e.hasMoreElements(); )
			( (GObjectWrapper)e.nextElement() ).updatePosition();
	}


	void updatePosition()
	{
		if( fHandle != null )
			LayoutLooper.requestMove( fHandle, getControl(), new MoveCompleted() );
		else
			fNeedToMove = true;
	}




  /**
   * Runs after a requested move and tells the layout registry that fBean changed, as fBean stands
   * at that moment.
   */
  private class MoveCompleted implements CompletionObserver
  {
    public void completed( int status, Object result )
    {
        Object beans[] = new Object[] { fBean };
        ObjectRegistry.getLayoutRegistry().change( beans );
    }
  }

};
