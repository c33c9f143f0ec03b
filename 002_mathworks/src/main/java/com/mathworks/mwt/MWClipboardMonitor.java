package com.mathworks.mwt;

import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Timer;

import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * MWClipboardMonitor is a singleton that provides an event driven
 * notification mechanism to resolve the problem with not being able
 * to tell the type of data on the clipboard before performing an
 * actual retrieval of the contents.
 * <p>
 * @see MWClipboardListener
 * 
 */
public class MWClipboardMonitor implements ActionListener {

	/**
	 * The result of the last poll. Only text is tracked, so getFlavors reports either the string
	 * flavor or null.
	 */
	private boolean fHasText = false;
	
	private Vector fListeners = new Vector();

	// Singleton instance.
	private static MWClipboardMonitor sTheMonitor = new MWClipboardMonitor();

	// Poll every 500ms.
	private static final int POLL_PERIOD = 500; 
  
	// A handy object to wrap up the "if there is text on the clipboard" result.
	private static final DataFlavor[] sStringFlavor = { DataFlavor.stringFlavor };

	// PRIVATE CONSTRUCTOR
	// ---------------------------------------------------------------------
	
	private MWClipboardMonitor() {
		// Polling runs only off Unix. On Unix fHasText stays false and neither the timer nor
		// dataPlacedOnClipboard ever notifies listeners.
		if (!PlatformInfo.isUnix()) {
			Timer theTimer = new Timer(POLL_PERIOD, this, "Clipboard Monitoring");
			theTimer.start();
		}
	}

	// PUBLIC INTERFACE
	// ---------------------------------------------------------------------

	/**
	* Add a listener.
	*/
	static public void addListener(MWClipboardListener l) {
		sTheMonitor.fListeners.addElement(l);
	}

	/**
	* Remove a listener.	If it's not listening, this has no effect.
	*/
	static public void removeListener(MWClipboardListener l) {
		sTheMonitor.fListeners.removeElement(l);
	}

	/**
	 * Returns the currently available flavors of data on the clipboard,
	 * or null if there is no text on the clipboard.
	 */
	static public DataFlavor[] getFlavors() {
		return sTheMonitor.fHasText ? sStringFlavor : null;
	}
   
	/**
	 * Checks the clipboard right away and notifies the listeners, for cases
	 * where data has been put on the clipboard without the polling noticing
	 * it yet.  Does nothing on Unix.
	 */
	static public void dataPlacedOnClipboard() {
		if (PlatformInfo.isUnix())
			return;
		
		sTheMonitor.actionPerformed(null);
	}

	// Called by the timer, or with null to force a notification.
	public void actionPerformed(ActionEvent e) {
		boolean hasText = NativeJava.winClipboardHasText();
		
		// Listeners are told only when text appears or disappears. A null event always notifies,
		// which is how dataPlacedOnClipboard forces a refresh.
		if (hasText!=fHasText || e==null) {
			fHasText = hasText;
			notifyListeners();
		}
	}

	// Tell those monitoring the clipboard what is available.
	private void notifyListeners() {
		// The listeners are copied first, so a callback may remove itself or another listener.
		Vector listeners = (Vector)fListeners.clone();
		int count = listeners.size();
		for (int i = 0; i<count; i++)
			((MWClipboardListener)listeners.elementAt(i)).clipboardContentTypeChanged(getFlavors());
	}
}
