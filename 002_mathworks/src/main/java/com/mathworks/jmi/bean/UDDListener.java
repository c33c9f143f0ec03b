package com.mathworks.jmi.bean;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;

/**
 * Wraps a native listener. The peer pointer fJListenerPointer is what the enable, query and
 * dispose calls receive.
 */
public abstract class UDDListener
{

	/** class to construct a listener in matlab */
	class ListenerConstructorInMatlab implements Runnable {

		// handle to the listener
		private UDDListener fListener;

		// the containers and the sources
		private UDDObject[] fContainers;
		private UDDObject[] fSources;

		// the event which will trigger the listener
		private String fEventType;

		// auto-destroy flag passed to the native constructor
		private boolean fAutoDestroy;

		// status flag
		public boolean executed = false;

		public ListenerConstructorInMatlab(UDDListener listener,
										   UDDObject[] containers,
										   UDDObject[] sources,
										   String eventType,
										   boolean autoDestroy)
		{
			// initialize ourself
			fListener = listener;
			fContainers = containers;
			fSources = sources;
			fEventType = eventType;
			fAutoDestroy = autoDestroy;
		}

		// construct the listener in matlab's thread
		public final void run() {
			// The executed flag is set only after the native call returns; the constructing thread
			// is blocked until then.
			fListener.directConstructListener(fContainers,
											  fSources,
											  fEventType,
											  fAutoDestroy);
			synchronized(this) {
				executed = true;
				notifyAll();
			}
		}
	}

	/** Class to dispose of listener in Matlab's thread */
	class ListenerDispose implements Runnable {
		// the listener we are diposing
		private UDDListener fListener;

		// execute flag for synchronous call
		public boolean executed = false;

		public ListenerDispose(UDDListener listener) {
			fListener = listener;
		}

		// run the dispose method in matlab's thread
		public final void run() {
			// The pointer is read when run executes on the MATLAB thread, not when the dispose
			// request was made.
			fListener.directDisposeListener(fListener.fJListenerPointer);
			synchronized(this) {
				executed = true;
				notifyAll();
			}
		}
	}


	// pointer to the c peer
    private long fJListenerPointer;

	// construct a listener
	private native void directConstructListener(UDDObject[] containers,
												UDDObject[] sources,
												String eventType,
												boolean autoDestroy);

	// disposes of a listener
	private native void directDisposeListener(long fJListenerPointer);

	// enables the listener
	private native void directEnableListener(long fJListenerPointer, boolean state);

	// queries a listener for status
	private native boolean directIsListenerEnabled(long fJListenerPointer);

	// -------------------------------------------------------------
	// construct a listener in matlab's thread
	// -------------------------------------------------------------
	private void constructListener(UDDObject[] containers,
								   UDDObject[] sources,
								   String eventType,
								   boolean autoDestroy) {

		// The native constructor runs on the MATLAB thread. Calls from other threads are queued
		// with whenMatlabReady, and the caller blocks until the peer exists.
		if (NativeMatlab.nativeIsMatlabThread()) {
			// is we are in the matlab thread, then go ahead and construct
			// the Listener.
			directConstructListener(containers, sources, eventType, autoDestroy);
		} else {
			// create the object to start the construction
			ListenerConstructorInMatlab listenerConstructor = new ListenerConstructorInMatlab(this,
																							  containers,
																							  sources,
																							  eventType,
																							  autoDestroy);
			// run object constructor
			Matlab.whenMatlabReady(listenerConstructor);

			synchronized(listenerConstructor) {
				// The loop rechecks executed after every wake-up. Exceptions, including
				// interrupts, are swallowed, so the caller keeps waiting until construction
				// completes.
				while (!listenerConstructor.executed) {
					try {
						listenerConstructor.wait();
					} catch (Exception e) {}
				}
			}
		}
	}


	// -------------------------------------------------------------------------------
	// accepts array of containers and sources and an event type as arguments
	// -------------------------------------------------------------------------------
    public UDDListener(UDDObject[] containers,
					   UDDObject[] sources,
					   String eventType,
					   boolean autoDestroy)
	{
		// construct the listener
		constructListener(containers, sources, eventType, autoDestroy);
	}

	public UDDListener(UDDObject[] containers,
					   UDDObject[] sources,
					   String eventType)
	{
		// construct the listener
		constructListener(containers, sources, eventType, true);
	}

	public UDDListener(UDDObject container,
					   UDDObject[] sources,
					   String eventType,
					   boolean autoDestroy)

	{
		// create container array
		UDDObject[] containers = new UDDObject[1];
		// A single container is wrapped in a one-element array for the native call.
		containers[0] = container;

		// construct the listener
		constructListener(containers, sources, eventType, autoDestroy);
	}


	public UDDListener(UDDObject container,
					   UDDObject[] sources,
					   String eventType)
	{
		// create container array
		UDDObject[] containers = new UDDObject[1];
		containers[0] = container;

		// construct the listener
		constructListener(containers, sources, eventType, true);
	}


	public UDDListener(UDDObject container,
					   UDDObject source,
					   String eventType,
					   boolean autoDestroy)

	{
		// create source array
		UDDObject[] sources = new UDDObject[1];
		sources[0] = source;

		// create container array
		UDDObject[] containers = new UDDObject[1];
		containers[0] = container;


		// construct the listener
		constructListener(containers, sources, eventType, autoDestroy);
	}

	public UDDListener(UDDObject container,
					   UDDObject source,
					   String eventType)
	{
		// create source array
		UDDObject[] sources = new UDDObject[1];
		sources[0] = source;

		// create container array
		UDDObject[] containers = new UDDObject[1];
		containers[0] = container;

		// construct the listener
		constructListener(containers, sources, eventType, true);
	}

    public UDDListener(UDDObject source, String eventType) {
		// create source array
		UDDObject[] sources = new UDDObject[1];
		sources[0] = source;

		// the source also acts as the container
		constructListener(sources, sources, eventType, true);
    }

	/** The subclass must implement this function */
	public abstract void execute(UDDObject container, UDDObject source);

	/** sets the enabled state for this listeners. */
    public final void setEnabled(boolean enabled) {
        // Unlike construction and dispose, enable and query go straight to native code on whatever
        // thread calls them.
        directEnableListener(fJListenerPointer, enabled);
    }

	/** gets the enable state for this listener. */
    public final boolean isEnabled() {
        return directIsListenerEnabled(fJListenerPointer);
    }

    public final void dispose() {
		// Follows the same pattern as construction: dispose directly on the MATLAB thread,
		// otherwise queue it and block until executed is set.
		if (NativeMatlab.nativeIsMatlabThread()) {
			directDisposeListener(fJListenerPointer);
		} else {
			ListenerDispose listenerDispose = new ListenerDispose(this);

			Matlab.whenMatlabReady(listenerDispose);

			synchronized(listenerDispose) {
				while (!listenerDispose.executed) {
					try {
						listenerDispose.wait();
					} catch (Exception e) {}
				}
			}
		}
    }
}
