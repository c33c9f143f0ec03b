package com.mathworks.mwt.dialog;

import com.mathworks.mwt.MWFrame;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * A zero-sized, off-screen frame that stands in as the parent of a Dialog
 * that was requested without a parent frame, as MWAlert does. The frame
 * brings its attached dialog to the front when the frame is activated,
 * hides the dialog when the frame is closed, and shows and hides itself
 * together with the dialog.
 */
public class DummyFrame extends MWFrame
{
	//
	// Fields
	//

	private class FrameListener implements WindowListener
	{
		private Dialog fDialog;


		// ctor
		public FrameListener(Dialog dialog)
		{
			fDialog = dialog;
		}


		//------------------- windowActivated() ----------------------

		/**
		* Brings the dialog to the forground when the frame is activated.
		*/
		public void windowActivated(WindowEvent e)
		{
			// bring dialog to front when implicit parent frame is hit
			if (fDialog.isVisible())
				fDialog.toFront();
		}


		//------------------- windowClosed() ----------------------

		/**
		* Hides the dialog when the frame is closed.
		*/
		public void windowClosed(WindowEvent e) 
		{
			// Closing the frame also takes its dialog down.
			fDialog.setVisible(false);
		}
		
		public void windowClosing(WindowEvent e) {}
		public void windowDeactivated(WindowEvent e) {}
		public void windowDeiconified(WindowEvent e) {}
		public void windowIconified(WindowEvent e) {}
		public void windowOpened(WindowEvent e) {}
	}

	private class DialogListener implements WindowListener
	{
		//
		// Fields
		//

		private Dialog fDialog;


		// ctor
		public DialogListener(Dialog dialog)
		{
			fDialog = dialog;
		}


		//-----------------------------------------------------------------

		public void windowActivated(WindowEvent e) {}
		public void windowDeactivated(WindowEvent e) {}
		public void windowDeiconified(WindowEvent e) {}
		public void windowIconified(WindowEvent e) {}
		public void windowClosing(WindowEvent e) {}

		public void windowOpened(WindowEvent e) 
		{
			// Inside this inner class, setVisible and isVisible act on the enclosing DummyFrame,
			// not on the dialog, so the frame is shown whenever its dialog opens.
			setVisible(true);
		}

		public void windowClosed(WindowEvent e)
		{
			// The frame is hidden from a separate thread after a 100 ms pause, not inside this
			// close event. An interrupt only cuts the pause short.
			if (isVisible()) {
				Thread hideThread = new Thread(new RunnableHide());
				hideThread.start();
			}
		}


		//-----------------------------------------------------------------

		// Hides the frame after a short delay.
		private class RunnableHide implements Runnable
		{
			public void run()
			{	
				try {
					Thread.sleep(100);
				}
				catch (InterruptedException ex) {
				}

				DummyFrame.this.setVisible(false);
			}
		}
	}


	//
	// Methods
	//

	public DummyFrame(String title)
	{
		super(title);

		// Placed off-screen and sized 0x0 so the frame can own a dialog without ever being seen.
		setLocation(-100, -100);
		setSize(0, 0);
	}


	// hook frame up so that it will activate, deactivate, and hide behind
	// the parent's Dialog.
	public void attachDialog(Dialog dialog)
	{
		// both of these ensure that the correct behavior is followed.
		addWindowListener(new FrameListener(dialog));
		// Each call adds another pair of listeners, so a dialog should be attached only once.
		dialog.addWindowListener(new DialogListener(dialog));
	}
}
