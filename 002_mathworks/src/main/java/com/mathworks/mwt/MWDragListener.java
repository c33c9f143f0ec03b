/*
 * Callbacks that receive the mouse events that start, continue and finish a drag.
 */
package com.mathworks.mwt;

import java.awt.event.MouseEvent;
import java.util.EventListener;

public interface MWDragListener extends EventListener
{
	public void startDrag(MouseEvent evt);	
	public void continueDrag(MouseEvent evt);	
	public void finishDrag(MouseEvent evt);	
}
