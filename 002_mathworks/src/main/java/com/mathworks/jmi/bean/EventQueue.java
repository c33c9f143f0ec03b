package com.mathworks.jmi.bean;

/** Store for pending events; add returns the slot index, which is later passed to remove.
 * The store grows when the next slot is still occupied.
 */
 
class EventQueue 
{	
	
	public EventQueue()
	{
		fEventCounter = 0;
		fNumEventsInQueue = 0;
	}
	
	/**
	 * Only the slot at fEventCounter is checked. If that slot is taken, the store grows by 1024
	 * and allocation continues at the first new slot. The copy keeps every existing index, so ids
	 * already issued stay valid.
	 */
	public final int add(Object anObject)
	{
		if (fQueue[fEventCounter] != null)
		{
			Object[] tmpObject = new Object[fQueue.length + 1024];
			System.arraycopy(fQueue,0,tmpObject,0,fQueue.length);
			fEventCounter = fQueue.length;
			fQueue = tmpObject;
		}
		fQueue[fEventCounter] = anObject;
		int currentEventId = fEventCounter;
		fEventCounter++;
		
		fNumEventsInQueue++;
		
		// Wraps around so that freed slots at the start are reused.
		if (fEventCounter == fQueue.length) fEventCounter = 0; 
		return currentEventId;
	}
	
	public final Object remove(int index)
	{
		Object anObject = null;
		if (index < fQueue.length) 
		{
			anObject = fQueue[index];
			fQueue[index] = null;
			fNumEventsInQueue--;
		}

		// if the queue is larger than the max size and no events are left 
		// we set the queue size back to the min size
		if ((fNumEventsInQueue == 0) && (fQueue.length > MAX_EVENTS))
		{
			// This runs only when nothing is pending, so no issued id can point past the new size.
			fQueue = new Object[MAX_EVENTS];
			fEventCounter = 0;
		}
			
		return anObject;	
	}
		
	private final static int MAX_EVENTS = 1024;
	private int fEventCounter;
	private int fNumEventsInQueue;
	private Object[] fQueue = new Object[MAX_EVENTS];
}
