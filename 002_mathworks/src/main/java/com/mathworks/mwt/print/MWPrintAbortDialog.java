package com.mathworks.mwt.print;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTranslate;
import com.mathworks.mwt.dialog.MWDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class MWPrintAbortDialog extends MWDialog {
	/**
	 * Set by the Cancel button and polled by the print loops between pages; nothing resets it to
	 * false.
	 */
	volatile boolean fAborted = false;
	boolean fDisposed = false;
	
	private class DelayedVisibleProc implements Runnable
	{
		public void run() 
		{
			// Wait to show the dialog.  If the print job aborts quickly, the
			// dialog never appears.
			try {Thread.sleep(1000);} 
			catch (Exception e) {}
			
			// Uses the same monitor as dispose, so dispose cannot slip in between the fDisposed
			// check and the dialog appearing. Dispose waits until the dialog is showing.
			synchronized (MWPrintAbortDialog.this)
			{
				if (!fDisposed){
					setNonBlockingVisible(true);
					// block here until dialog is showing to avoid race condition
					while ( !isShowing() ) {
						Thread.yield();
					}
				}
			}
		}
    }
	
	public MWPrintAbortDialog(Frame frame, String jobTitle){
		// The true argument makes the dialog modal.
		super(frame, true);

		// Construct the prompt
		MWPanel content = new MWPanel(new BorderLayout());
		content.setInsets(new Insets(10, 10, 10, 10));
		MWLabel promptLabel = new MWLabel(MWTranslate.intlString("labelPrinting") + " " + jobTitle + MWTranslate.intlString("labeletc"));
		content.add( promptLabel, BorderLayout.NORTH );

		// Construct the buttons
		MWPanel buttonPanel = new MWPanel();
		buttonPanel.setInsets(new Insets(10,0,0,0));
		content.add(buttonPanel, BorderLayout.SOUTH);
		MWButton cancelButton = new MWButton(MWTranslate.intlString("labelCancel"));
		buttonPanel.add(cancelButton);

		// Wire the buttons
		cancelButton.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					fAborted = true;
				}
			}
		);

		// Pack the dialog
		add(content);
		pack();

		// Figure out where to place the dialog
		Dimension dialogSize = getSize();
		Rectangle frameBounds = frame.getBounds();
		// Centre over the frame. For example, a frame at x=100 that is 400 wide has its centre at
		// 300, so a dialog 200 wide goes to x=200.
		Point framePosition = new Point(frameBounds.x + frameBounds.width/2, frameBounds.y + frameBounds.height/2);
		Point dialogPosition = new Point( framePosition.x - dialogSize.width/2, framePosition.y - dialogSize.height/2 );
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		// Maybe put the dialog right in the middle of the screen.
		if(dialogPosition.x < 0 || dialogPosition.x > screenSize.width ||
			dialogPosition.y < 0 || dialogPosition.y > screenSize.height){
		
			dialogPosition.setLocation(screenSize.width/2 - dialogSize.width/2, screenSize.height/2 - dialogSize.height/2);
		}
		setLocation(dialogPosition);
	}
	
	public boolean isAborted(){
		return fAborted;
	}
	
	public void setDelayedNonBlockingVisible(){
		// Each call starts a new thread. The dialog shows after about one second unless dispose
		// has run first.
		Thread t  = new Thread(new DelayedVisibleProc());
		t.start();
	}
	
	public synchronized void dispose() {
		fDisposed = true;
		super.dispose();
	}
}
