package com.mathworks.mwt;

import java.awt.datatransfer.DataFlavor;

/**
 * A MWClipboardListener is notified when the content of a system
 * clipboard changes.  Supported flavors are java.awt.datatransfer.DataFlavor.
 * Listeners are needed to enable and disable the paste functionality
 * based on whether there is something in the clipboard which can be pasted
 *
 * @see MWClipboardMonitor
 *
 */
public interface MWClipboardListener
{
	/**
	 * The clipboard's contents have changed.  The array of flavors parameter
	 * will either be null (if the clipboard contains no supported flavors),
	 * or it will have an array of the currently available flavors.
	 */
	void clipboardContentTypeChanged(DataFlavor[] newContentType);
}
