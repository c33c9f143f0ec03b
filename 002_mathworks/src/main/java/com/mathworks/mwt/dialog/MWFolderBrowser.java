/*
 * Lets the user pick a directory and reports the chosen path to an ActionListener as the event's
 * action command. On Windows, a native browse call runs on a new thread. On other platforms, an
 * MWDialog with a text field pre-filled from a seed directory is used instead. That dialog sends
 * an event only once the typed path names an existing directory, and otherwise shows an alert and
 * stays open. Either way the listener is not called when nothing is chosen.
 */
package com.mathworks.mwt.dialog;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWComponent;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ResourceBundle;

/**
*	Browse for a folder.  Uses the Windows dialog on Windows, otherwise uses a Java-based dialog.
*/
public class MWFolderBrowser {

	/** 
	*  Browse for a directory.
	*
	*	@param parent Parent component to attach the dialog
	*	@param message The text to prompt the user
	*	@param listener The ActionListener to call with the directory
	*/

	public synchronized static void browseForFolder(Component parent, String message, ActionListener listener) {
		
		// The method lock covers only setting up the browser. On Windows it is released as soon as
		// the worker thread starts, so it does not serialize the browsing itself.
		if (PlatformInfo.isWindows()) {
			// A Windows call with a null parent does nothing at all, and the listener is never
			// called.
			if (parent != null) {
				WindowsFolderBrowser dialog = new WindowsFolderBrowser(parent, message, listener);
				Thread dialogThread = new Thread(dialog);
				dialogThread.start();
			}
		} else {
			new UnixFolderBrowser(parent, message, listener);
		}
	}


/**
* The Windows folder browser.  Runs in a separate thread.
*/

	static private class WindowsFolderBrowser implements Runnable {
		
		private Component fComponent;
		private int fhWnd;
		private String fMsg;
		private ActionListener	fListener;
		
    private WindowsFolderBrowser(Component parent,
		     String prompt, 
                     ActionListener listener) {

		fComponent = parent;
		// The window handle is read on the caller's thread, before the worker thread starts. A
		// result of 0 makes run() skip the native browse.
		fhWnd = NativeJava.hWndFromComponent(fComponent);
		fListener = listener;
		fMsg = prompt;

	}
	/**
	 * Runs on the thread started by browseForFolder, so the listener's actionPerformed is called
	 * on that thread rather than the AWT event thread.
	 */
	public void run() {
	
    	String dirName = null;
    	
    	if (fhWnd != 0)
    		dirName = NativeJava.windowsBrowseForFolder(fhWnd, fMsg);

		// A null result, including the case where no browse was attempted, sends no event.
		if (dirName != null) {
    		ActionEvent directoryEvent = new ActionEvent(fComponent, ActionEvent.ACTION_PERFORMED, dirName);
    		fListener.actionPerformed(directoryEvent);
		}

	}
}

/**	The Unix folder browser.  It is based on the pure Java MWDialog implementations */
static private class UnixFolderBrowser implements ActionListener, KeyListener {
	
	private MWDialog	fDialog;
	private Frame 		fFrame;
		private MWTextField	fText;
		private ActionListener fAL;
		private Component fComp;
		
	final static String RESDIR = "com.mathworks.mwt.dialog.resources.";
	/**
	 * Loaded once when the class initializes and shared by every Unix browser for its titles,
	 * button labels and error text.
	 */
	static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR + "RES_MWTDialog");

		
	private UnixFolderBrowser(Component parent, String message, ActionListener listener) {
		fAL = listener;
		fComp = parent;
		
		// The text field starts out with this path, so pressing OK at once submits the seed
		// directory.
		String seedDirectory = FactoryUtils.getDirectorySeed();
		fFrame = MWComponent.getComponentFrame(parent);
		fDialog = new MWDialog(fFrame, sRes.getString("directory.Select.Title"), true);
		fDialog.setSize(200,100);
		fDialog.setLocation(100,100);
		
		Container	labelPanel = new MWPanel(new BorderLayout());
		MWLabel text = new MWLabel(message);
		labelPanel.add(text, "West");
		fDialog.add(labelPanel, "North");
			
		fText = new MWTextField(seedDirectory, 48);
		fText.addKeyListener(this);
		fDialog.add(fText, "Center");

		Container buttonPanel = new MWPanel(new BorderLayout());
		// Zero rows with two columns lets the grid grow as needed, placing OK and Cancel side by
		// side with 8-pixel gaps.
		Container buttons = new MWPanel(new GridLayout(0, 2, 8, 8));
		buttonPanel.add(buttons, "East");
		
		// Create the button 
		MWButton ok = new MWButton(sRes.getString("directory.OK")); 
		ok.setName("OK");
		// Action commands are fixed literals, so actionPerformed can compare against "OK" and
		// "Cancel" whatever language the resource labels are in.
		ok.setActionCommand("OK");
		ok.addActionListener(this);
		
		MWButton cancel = new MWButton(sRes.getString("directory.Cancel"));
		cancel.setName("Cancel");
		cancel.setActionCommand("Cancel");
		cancel.addActionListener(this);
		buttons.add(ok);
		buttons.add(cancel);
		fDialog.add(buttonPanel, "South");
			
		fDialog.pack();
		fDialog.setVisible(true);
			
	}
		
	public void actionPerformed(ActionEvent event) {
		
		String command = event.getActionCommand();
		if (command.equals("Cancel")) {
			closeMe();
		} else if (command.equals("OK")) {
			doOK();
		}
	}
	
	private void doOK() {
		String dirName = fText.getText();
		// Only an existing directory passes. Otherwise an alert is shown and the
		// dialog stays open.
		if (directoryVerify(dirName)) {
			// The event source is the original parent component, and the command string is the
			// directory path, matching what the Windows path sends.
			ActionEvent dirEvt = new ActionEvent(fComp, 0, dirName);
            fAL.actionPerformed(dirEvt);
            closeMe();
        }
	}
	
	private boolean directoryVerify(String dirName) {

		File newDir = new File(dirName);
		// isDirectory is false both for a missing path and for a plain file, so either case raises
		// the alert.
		boolean exists = newDir.isDirectory();

		if (!exists) {
			// Error.
			new MWAlert(fFrame, sRes.getString("directory.Select.Title"), sRes.getString("directory.NotExist"), 1);
			return false;
		} else {
			return true;
		}

	}
		/**
		 * Drops the listener and parent references before disposing of the dialog.
		 */
		private void closeMe() {
			fAL = null;
			fComp = null;
			fDialog.dispose();
		}


	public void keyPressed(KeyEvent e) {
	}
	public void keyReleased(KeyEvent e) {
		// Releasing Enter in the text field works like pressing OK, including the directory check.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			doOK();
		}
	}
	public void keyTyped(KeyEvent e) {
	}
}

}
