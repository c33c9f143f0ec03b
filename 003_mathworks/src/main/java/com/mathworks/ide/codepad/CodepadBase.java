/*
 * Base for a codepad window that lives as a desktop client. The constructor wraps the component in
 * an MWT frame proxy, gives it a border layout and a 300x300 size, and registers it with the
 * window registry. The addToDesktop methods hand it to the running desktop, or dock it in its own
 * frame when there is none. Subclasses supply the short name, the close decision and command
 * handling.
 */
package com.mathworks.ide.codepad;

import com.mathworks.ide.desktop.DTApplication;
import com.mathworks.ide.desktop.DTClient;
import com.mathworks.ide.desktop.DTDockPath;
import com.mathworks.ide.desktop.Desktop;
import com.mathworks.ide.desktop.MLDesktop;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.mwt.window.WindowRegistry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public abstract class CodepadBase extends MWContainer
	implements MWCommandTarget, DTApplication, MWWindowOwner
{
	protected MWFrameProxy fFrame;

	public CodepadBase()
	{
		// Set up the MWT frame window and add us to it:
		fFrame = new MWFrameProxy(this, getLongName());
		fFrame.add(this);

		// Layout manager.
		setLayout(new BorderLayout());

		// Default size.
		setSize(300, 300);

		// Register as a window:
		WindowRegistry.getRegistry().register(this);
	}

	MWFrameProxy getDTFrame()
	{
		return fFrame;
	}

	// Stuff for MWCommandTarget:

	protected MWCommandCenter fCommandCenter = new MWCommandCenter(this);

	public MWCommandCenter getCommandCenter()
	{
		return fCommandCenter;
	}

	public MWMenuBar mergeMenus(MWMenuBar theMBar)
	{
		// Returns the given bar unchanged, so a subclass must override this to add its own menus.
		return theMBar; // overload in the derived class
	}

	/*
	 *   Stuff for DTApplication:
	 */

	public DTClient addToDesktop()
	{
		DTClient retval = null;

		Desktop desktop = MLDesktop.getMLDesktop();
		// With a desktop running, the client is added under the short name; otherwise the frame is
		// first sized to 500x400 and docked through a path built from that frame.
		if (desktop != null)  {
        	retval = desktop.addClient(this, "EN", 
        		getShortName(), true);
		}
		else {
			// Set up an initial size:
			MWFrameProxy frame = fFrame;
			frame.setFrameSize(500,400);
			retval = MLDesktop.addClient(this,new DTDockPath(fFrame), getShortName());
		}

		return retval;
	}

	public DTClient addToDesktop(DTDockPath path)
	{
		DTClient retval = null;

		Desktop desktop = MLDesktop.getMLDesktop();
		if (desktop != null)  {
			// Unlike the no-argument version, the running desktop gets the long name here, while
			// the fallback still uses the short name.
			retval = desktop.addClient(this, path, 
				getLongName(), true);
		}
		else {
			retval = MLDesktop.addClient(this, path, getShortName());
		}

		return retval;
	}

	public int desktopSaveAction()
	{
		return 2;
	}

	public void restoreState(DataInputStream in)
	{
		// Nothing is read from the stream.
	}

	public void saveState(DataOutputStream out)
	{
	}

	public void docked()
	{
	}

	public void undocked()
	{
	}

	public int getApplicationType()
	{
		return 2;
	}

	public abstract String getShortName();

	public String getLongName()
	{
		return getShortName();
	}

	abstract int closeDTWindow();

	public int closeWindow()
	{
		// Any nonzero result keeps the window registered, so only a close that returns 0 removes
		// it from the registry.
		int retval = closeDTWindow();
		// 0 means the window agreed to close
		if (retval == 0)
			WindowRegistry.getRegistry().unregister(this);
		return retval;
	}

	public void setActive(boolean value)
	{
	}

	public abstract void doCommand(int cmd);

}
