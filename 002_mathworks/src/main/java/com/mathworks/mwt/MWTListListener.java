package com.mathworks.mwt;

import java.util.EventListener;

/**
 * The listener interface for receiving <code>MWTListEvents</code>.
 */
public interface MWTListListener extends EventListener 
{
    
	/**
			Invoked when an item has been expanded.
	*/
	public void expandItem(MWTListEvent pEvent);
 
	/**
		Invoked when an item has been collapsed.
	*/
	public void collapseItem(MWTListEvent pEvent);

	/**
		Invoked when the list is scrolled
	*/
	public void scrollList(MWTListEvent pEvent);
}
