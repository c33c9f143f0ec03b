package com.mathworks.mwt.dialog;

import com.mathworks.mwt.MWFrame;
import com.mathworks.util.QueueEvent;

import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
A <code>DummyFrame</code> is a frame kept off screen that serves as a
placeholder parent for dialogs. A dialog attached to it with
{@link #attachDialog} is shown and hidden together with the frame.
*/
public class DummyFrame extends MWFrame {
  /**
   * Keeps the attached dialog in front of this off-screen frame whenever the frame becomes active.
   */
  class FrameListener implements WindowListener {
    private Dialog fDialog;

    public FrameListener(Dialog aDialog) {
      fDialog = aDialog;
    }

    public void windowActivated(WindowEvent e) {
      // Only a dialog that is already showing is raised; a hidden one stays hidden.
      if(fDialog.isVisible()) {
        fDialog.toFront();
      }
    }

    public void windowClosed(WindowEvent e) {
      // When the frame is closed, hide the dialog too
      fDialog.setVisible(false);
    }

    public void windowClosing(WindowEvent e) { }

    public void windowDeactivated(WindowEvent e) { }

    public void windowDeiconified(WindowEvent e) { }

    public void windowIconified(WindowEvent e) { }

    public void windowOpened(WindowEvent e) { }
  }

  class DialogListener implements WindowListener {
    private Dialog fDialog;

    /**
     * Hides this frame from a new thread's run method after a 100 ms pause.
     */
    class RunnableHide implements Runnable {
      public void run() {
        try {
          Thread.sleep(100);
        }
        catch (InterruptedException e) {
          // Ain't what we're here for.
        }
        setVisible(false);
      }
    }

    public DialogListener(Dialog aDialog) {
      fDialog = aDialog;
    }

    public void windowActivated(WindowEvent e) { }

    public void windowDeactivated(WindowEvent e) { }

    /**
     * The frame follows the dialog: opening the dialog shows the frame.
     */
    public void windowOpened(WindowEvent e) {
      // When the dialog is opened, show the frame too.
      setVisible(true);
    }

    public void windowClosed(WindowEvent e) {
      // When the dialog is closed, hide the frame as well
      if (isVisible()) {
        // Hide the frame later from the event queue
        QueueEvent.postQueueEvent(new QueueEvent() {
          public void dispatch() {
            try {
              Thread.sleep(100);
            }
            catch (InterruptedException e) {
              // Ain't what we're here for.
            }
            setVisible(false);
          }
        });
      }
    }

    public void windowClosing(WindowEvent e) { }

    public void windowDeiconified(WindowEvent e) { }

    public void windowIconified(WindowEvent e) { }
  }

  public DummyFrame(String aTitle) {
    super(aTitle);
    
    // Move it off screen so it is never seen.
    setLocation(-100, -100);
    
    // With zero size and a negative location the frame stays off screen while still being shown.
    setSize(0,0);
  }

  // Associate a dialog with this DummyFrame
  public void attachDialog(Dialog aDialog) {
    // Make sure that the dialog's visibility is the same as this one.
    addWindowListener(new FrameListener(aDialog));
    // Calling this twice for the same dialog adds a second pair of listeners.
    aDialog.addWindowListener(new DialogListener(aDialog));
  }
}
