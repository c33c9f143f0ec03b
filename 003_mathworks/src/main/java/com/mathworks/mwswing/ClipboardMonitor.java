/*
 * Tracks whether the clipboard holds text and tells registered MWClipboardListener objects when
 * that state changes. A single static instance owns the listener list and the last known state. On
 * non-Unix platforms a Swing Timer calls actionPerformed every POLL_PERIOD milliseconds, and
 * dataPlacedOnClipboard calls it directly with a null event to force a notification. Listeners
 * receive getFlavors(), which is the one-element string flavor array while text is present and
 * null otherwise.
 */
package com.mathworks.mwswing;

import com.mathworks.mwt.MWClipboardListener;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Timer;

/**
 * Polls the clipboard for text and notifies listeners when that changes.
 */
public class ClipboardMonitor implements ActionListener
{
  private boolean fHasText = false;
  private Vector  fListeners = new Vector();
  /**
   * Built during class initialization, so on non-Unix platforms the first use of any static member
   * starts polling.
   */
  private static ClipboardMonitor sTheMonitor = new ClipboardMonitor();
  private static final int POLL_PERIOD = 500;
  private static final DataFlavor[] sStringFlavor = { DataFlavor.stringFlavor };

  private ClipboardMonitor()
  {
	// The clipboard is only polled on non-Unix platforms
	if (!PlatformInfo.isUnix()) {
	  new Timer(POLL_PERIOD, this).start();
	}
  }

  public static void addListener(MWClipboardListener l)
  {
    sTheMonitor.fListeners.addElement(l);
  }

  public static void removeListener(MWClipboardListener l)
  {
    sTheMonitor.fListeners.removeElement(l);
  }

  public static DataFlavor[] getFlavors()
  {
    // Null, not an empty array, is what listeners get when there is no text.
    return sTheMonitor.fHasText ? sStringFlavor : null;
  }

  public static void dataPlacedOnClipboard()
  {
	if (PlatformInfo.isUnix()) {
	  return;
	}
	
	sTheMonitor.actionPerformed(null); // A null event forces the listeners to be notified.
  }

  public void actionPerformed(ActionEvent e)
  {
    boolean hasText = NativeJava.winClipboardHasText();
    // A timer tick with no change does nothing. For example, if the last state was false and it is
    // now true, fHasText becomes true and listeners get the string flavor array. A null event
    // notifies even when nothing changed.
    if (hasText != fHasText || e == null) {
      fHasText = hasText;
      notifyListeners();
    }
  }

  private void notifyListeners()
  {
    for (int i = 0, n = fListeners.size(); i < n; ++i) {
      ((MWClipboardListener)fListeners.elementAt(i)).clipboardContentTypeChanged(getFlavors());
    }
  }
}
