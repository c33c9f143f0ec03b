package com.mathworks.mwswing.desktop;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.services.Prefs;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;

/**
 * Desktop provides persistence through saving clients locations and sizes.
 * Alternative desktops can be provided through multiple restore files.
 */
public class Desktop
{

	/**
	 * Loaded at class initialisation; if the bundle is missing, the class fails to load.
	 */
	public static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mwswing.desktop.resources.RES_Desktop");

/**
 * name of desktop.
 */
	protected  String fDTName;

// instance properties

/**
 * list of current desktop clients
 */
	protected  Vector fClients;

/**
 * view manager for this desktop
 */
	protected  DTViewManager fViewManager;

/**
 * error message
 */
	private String fErrorString;


/**
 * Create a DT and create/restore its main frame
 *
 * @param name Descriptive name for this desktop
 */
	public Desktop(String name, boolean visible)
	{
		// Subclasses veto creation by overriding isDesktopAllowed.
		if (!isDesktopAllowed()) {
			throw new IllegalStateException("Cannot create Desktop.");
		}

		// attempt to set desktop parameters
		try {
			// If setDesktop throws, construction ends here with fViewManager, fClients and fDTName
			// left null; methods that dereference them will then fail.
			setDesktop();
		} catch (Exception e) {
			return;
		}

		startSplash();

		// The view manager must exist before the main frame is created, because the
		// createMainFrame hook passes fViewManager to the frame.
		fViewManager = new DTViewManager(this);
		fViewManager.createMainFrame(name);
		fClients = new Vector (10);
		fDTName = name;

		stopSplash();

		// Reads "<name>.ini" from the property directory. Any failure falls back to the default
		// layout, and the display is shown only after that.
		if (!restoreDesktop(Prefs.getPropertyDirectory(), fDTName))
		{
			setDefaultDesktop();
		}

		fViewManager.initDisplay();
	}

	/**
	 * Add a client to the desktop
	 *
	 * @param client client to be associated with this desktop
	 * @return pointer to DTClient
	 */
	public DTClient addClient(DTClient client, boolean visible)
	{
		// add client to managed set
		client.setDesktop(this);
		client.setInitialVisibility(visible);
		// Only clients with a view-menu entry get a toggle action.
		if (client.isViewMenuEntry())
		{
			fViewManager.addClient(client, visible);
		}

		fClients.addElement(client);

		return client;
	}

	/**
	 * Add a client to the desktop, docked in the desktop's main frame container
	 *
	 * @param c client to be associated with this desktop
	 * @param clientTitle Displayable component tile of client
	 * @return pointer to application window DTClient
	 */
	public DTClient addClient(Component c, String clientID, String clientTitle, boolean visible)
	{
		// Docks the client in the main frame's container under clientID.
		DTDockPath dockPath = new DTDockPath(fViewManager.getMainContainer(), clientID);
		return addClient(c, dockPath, clientTitle, visible);
	}

	/**
	 * Add a client to the desktop
	 *
	 * @param c client to be associated with this desktop
	 * @param dockPath DTDockPath structure for client placement
	 * @param clientTitle Displayable component tile of client
	 * @return pointer to application window DTClient
	 */
	public DTClient addClient(Component c, DTDockPath dockPath, String clientTitle, boolean visible)
	{
		// create DTClient object
		DTClient dtClient = new DTClient(this, c, clientTitle, dockPath);
		addClient(dtClient, visible);
		if (visible)
			dtClient.restore(true);

		return dtClient;
	}

	/**
	 * Remove a client from the desktop.
	 *
	 * The client is undocked first; it is only removed if the undock was not aborted.
	 *
	 * @param dtClient
	 * @return weather termination request was aborted
	 */
	public int removeClient(DTClient dtClient)
	{
		// A nonzero result means the undock was aborted; the client then stays registered and the
		// value is passed back to the caller.
		int ret = dtClient.undock(true);

		if (ret == 0)
		{
			fViewManager.removeClient(dtClient);
			fClients.removeElement(dtClient);
			dtClient.setDesktop(null);
		}

		return ret;
	}

	/**
	 * Hook for subclasses; throwing here aborts construction as described in the constructor.
	 */
	protected void setDesktop() throws Exception { }

/**
 * Shutdown this desktop
 *
 * This method writes the desktops contents information to the ini file.
 *
 * @return weather the shutdown was cancelled by a client
 */
	public int shutdownDesktop()
	{
		// The layout is saved before clients are asked, so it is written even if a client then
		// cancels shutdown.
		saveDesktop(fDTName, Prefs.getPropertyDirectory());

		return fViewManager.shutdownViewManager();
	}

/**
 * Show a named client
 *
 * This method brings the indicated client to the fore.
 *
 * @param clientTitle title of client to be shown
 * @return boolean success/failure
 */
	public boolean showClient(String clientTitle)
	{
		boolean ret = false;
		DTClient dtClient = null;

		dtClient = getDTClient(clientTitle);

		if(dtClient != null)
		{
			dtClient.restore(true);
			ret = true;
		}

		return ret;
	}

	public DTClient getDTClient(String clientTitle)
	{
		DTClient dtClient = null;

		// fClients is null only after an aborted construction. Returns the first client with an
		// equal title; clientTitle must be non-null.
		if(fClients != null)
		{
			for(int index = 0;index<fClients.size();index++)
			{
				dtClient = (DTClient)fClients.elementAt(index);
				if( clientTitle.equals(dtClient.getTitle()) )
					return dtClient;
				else
					dtClient = null;
			}
		}
		return dtClient;
	}

/**
 * get component associated with the client
 *
 * @param clientTitle title of client for which component is requested
 * @return component associated with the client, null if not there
 */
	public Component getClient(String clientTitle)
	{
		Component component = null;
		DTClient dtClient = getDTClient(clientTitle);
		if(dtClient != null)
			component = dtClient.getClientComponent();
		return component;
	}

	DTClient getDTClientFromID(int clientID)
	{
		DTClient retDTClient = null;
		DTClient dtClient;

		for(int index = 0;index<fClients.size();index++)
		{
			dtClient = (DTClient)fClients.elementAt(index);
			// Returns the first client whose command ID matches, or null.
			if(clientID == dtClient.getCommandID())
			{
				retDTClient = dtClient;
				break;
			}
		}
		return retDTClient;
	}

	public DTViewManager getViewManager()
	{ return fViewManager; }

//////////////////////////////////////////////////////////////////////////////////////////
// handle desktop configurations

	public void setStatusText(String statusText)
	{
		if(fViewManager != null)
			fViewManager.setStatusText(statusText);
	}


	/**
	 * Written as the first line of the file; restore rejects any file whose version differs.
	 */
	public int getDesktopVersion()
	{ return 0; }


	public void setDefaultDesktop()
	{
/*		set the default set of configuration parameters */
		if(clearDesktop() == 0)
		{
			fViewManager.resetMainFrame();

			setStatusText(sRes.getString("status.Ready"));
		}
	}

	public int clearDesktop()
	{
		int ret = 0;

		try
		{
			if (fClients != null)
			{
				// All containers are asked to undock first; clients are removed only if none
				// objects.
				if(fViewManager.terminateNotify() == 0)
				{
					// Iterates over a copy because removeClient removes from fClients. Later
					// clients are still removed after one refuses.
					Vector tmpClients = (Vector)fClients.clone();
					Enumeration anEnum = tmpClients.elements();
					while (anEnum.hasMoreElements()) {
						if (removeClient((DTClient)anEnum.nextElement()) == 1)
						{
							ret = 1;
						}
					}
				}
				else
				{
					ret = 1;
				}
			}
		}
		catch(Exception e)
		{
			// On any exception, every client is dropped from the list without being undocked.
			fClients.removeAllElements();
		}
		return ret;
	}

	/**
	 * hook for using a subclass for creating the main frame
	 *
	 * This method should not need to be overridden by a developers application but a hook needs to be provided within
	 * the layout manager for creating the main frame in order to obtain access to an extended form.
	 *
	 * @param dtName
	 * @return DTMainFrame
	 */
	protected DTMainFrame createMainFrame(String dtName)
	{
		// Called through DTViewManager.createMainFrame, after fViewManager has been set.
		return new DTMainFrame(fViewManager, dtName);
	}

	public DTMainFrame getMainFrame()
	{
		return fViewManager.getMainFrame();
	}

	/**
	 * hook for using a subclass for creating non main-frames
	 *
	 * This method should not need to be overridden by a developers application but a hook needs to be provided within
	 * the layout manager for creating the external frames in order to obtain access to an extended form.
	 *
	 * @param dtName
	 * @return DTExternalFrame
	 */
	protected DTExternalFrame createExternalFrame(String dtName)
	{
		return new DTExternalFrame(fViewManager, dtName);
	}

	protected void startSplash()
	{ }

	protected void stopSplash()
	{ }

	/**
	 * create an instance of a class given its class name
	 *
	 * This is a convenience method for using Class for creating
	 * instances of classes with 0 argument constructors
	 *
	 * @param className
	 * @return Object class instance
	 */
	public Component createComponentFromClass(String className)
		throws Exception
	{
		Component retComponent = null;

		// get the client class by name (for late binding)
		Class deskletClass = Class.forName(className);

		// create client instance through its no-argument constructor
		retComponent = (Component)deskletClass.newInstance();

		return retComponent;
	}

	/**
	 *  Given a desktop name location and a restore configuration file holding
	 * its contents, this method restores the desktop
	 *
	 * @param restorePath directory of the restore file
	 * @param restoreFileName name of the restore file without extension
	 */
	public boolean reconfigureDesktop(String restorePath, String restoreFileName)
	{
		boolean ret = false;

		/* clear desktop */
		if(clearDesktop() == 0)
		{
			ret = restoreDesktop(restorePath, restoreFileName);
			/* if restore choice has failed */
			if (!ret)
			{
				/*  set up default desktop configuration */
				setDefaultDesktop();
			}
		}

		// The main frame is reset in every case, including after a successful restore or an
		// aborted clear.
		fViewManager.resetMainFrame();

		setStatusText(sRes.getString("status.Ready"));
		return ret;
	}

/**
 * Saves the current desktop to a file
 *
 * This method saves the location and size of the main frame as well as the clients.
 * It calls upon DTClients to save any unique information required to recreate them.
 *
 *  File format is as follows.  Each value is on its own line.
 * The file consists of -
 * <bl>
 * <li>version (checks against currently supported version)
 * <li>x location of desktop main frame
 * <li>y location of desktop main frame
 * <li>width of desktop main frame
 * <li>height of desktop main frame
 * <li>maximized state of desktop main frame
 * <li>minimized state of desktop main frame
 * <li>num clients
 * <li>num entries of the restoration order
 * <li>{num entries.. index of each client in restoration order
 * <li>{numClients.. clients information
 * </bl>
 *
 * @param restoreFileName name of restore file associated with this desktop
 * @param restorePath directory of the restore file
 */
	public void saveDesktop(String restoreFileName, String restorePath)
	{
		DTClient dtClient = null;
		Vector dockedClientVector = new Vector(fClients.size());
		Object tmpDTClient;
		Component clientComp;

		// make sure nothing is saved for the batch test user
		String user  = System.getProperties().getProperty("user.name");
		// Nothing is written for the batch test user; restoreDesktop skips that user in the same
		// way.
		if(user != null && user.equals("testrunner")) return;

		// if the configuration is to be saved,
		DTDockPath.resetContainerMaps();

		// construct vector of clients which are to be docked on this save
		for(int index=0; index<fClients.size(); index++)
		{
			dtClient = (DTClient)fClients.elementAt(index);
			clientComp = dtClient.getClientComponent();

			// check for desktop save action property
			int saveAction = 1;
			// A DTApplication decides through desktopSaveAction, and only 1 means save; every
			// other component is always saved.
			if(clientComp instanceof DTApplication)
				saveAction = ((DTApplication)clientComp).desktopSaveAction();
			if (saveAction == 1)
				dockedClientVector.addElement(dtClient);
		}

		Vector dockedClientReArrangedVector = fViewManager.getRestorationOrder();
		// Iterates over a copy because non-saved clients are removed from the original inside the
		// loop.
		Vector dockedClientReArrangedVectorLocal = (Vector)dockedClientReArrangedVector.clone();
		for(int i=0; i < dockedClientReArrangedVectorLocal.size(); i++)
		{
			tmpDTClient = dockedClientReArrangedVectorLocal.elementAt(i);
			if( ! dockedClientVector.contains(tmpDTClient) )
				dockedClientReArrangedVector.removeElement(tmpDTClient);
		}

		MJFrame mainFrame = (MJFrame)fViewManager.getMainFrame();

		FileOutputStream restoreStream=null;
		OutputStreamWriter restoreStreamWriter=null;
		BufferedWriter bufferedStreamWriter=null;

		try
		{
			// open file for save
			File restoreFile = new File(restorePath, restoreFileName + ".ini");
			restoreStream = new FileOutputStream(restoreFile);
			restoreStreamWriter = new OutputStreamWriter(restoreStream, "ISO-8859-1");
			bufferedStreamWriter = new BufferedWriter(restoreStreamWriter);

			// The line order below must match the reads in restoreDesktop line for line.
			bufferedStreamWriter.write(Integer.toString(getDesktopVersion()));
			bufferedStreamWriter.newLine();

			Point restoredLocationPoint = mainFrame.getRestoredLocation();
			Dimension restoredSizeDimension = mainFrame.getRestoredSize();
			// write the restored location and size rather than the actual values
			bufferedStreamWriter.write(Integer.toString(restoredLocationPoint.x));
			bufferedStreamWriter.newLine();
			bufferedStreamWriter.write(Integer.toString(restoredLocationPoint.y));
			bufferedStreamWriter.newLine();
			bufferedStreamWriter.write(Integer.toString(restoredSizeDimension.width));
			bufferedStreamWriter.newLine();
			bufferedStreamWriter.write(Integer.toString(restoredSizeDimension.height));
			bufferedStreamWriter.newLine();
			boolean isMaximized = mainFrame.isMaximized();
			Boolean isMaxBoolean = new Boolean( isMaximized);
			bufferedStreamWriter.write(isMaxBoolean.toString());
			bufferedStreamWriter.newLine();
			boolean isMinimized = mainFrame.isMinimized();
			Boolean isMinBoolean = new Boolean( isMinimized);
			bufferedStreamWriter.write(isMinBoolean.toString());
			bufferedStreamWriter.newLine();
			bufferedStreamWriter.write(Integer.toString(dockedClientVector.size()));
			bufferedStreamWriter.newLine();
			bufferedStreamWriter.write(Integer.toString(dockedClientReArrangedVector.size()));
			bufferedStreamWriter.newLine();

			// serialise the vector of clients in order of the tab order
			int index = 0;
			for(index=0;index<dockedClientReArrangedVector.size();index++)
			{
				// Each entry is the client's position in dockedClientVector, which is the order
				// the clients are written below. With saved [A,B,C] and order [C,A], this writes 2
				// then 0.
				bufferedStreamWriter.write(Integer.toString(dockedClientVector.indexOf(dockedClientReArrangedVector.elementAt(index))));
				bufferedStreamWriter.newLine();
			}


			// save each client
			for(index=0; index<dockedClientVector.size(); index++)
			{
				((DTClient)dockedClientVector.elementAt(index)).saveDesktopClient(bufferedStreamWriter,restoreStream);
			}

			if (bufferedStreamWriter != null)
				bufferedStreamWriter.close();
			if (restoreStream != null)
				restoreStream.close();

		} // save process
		catch(Exception e)
		{
			// warn user that re-configuration after this session will be lost
			System.out.println(sRes.getString("error.FailureDuringSave"));
			try { if (restoreStream != null) restoreStream.close(); } catch (Exception ce) { }
		}
	}

	/**
	 * For a given named configuration attempt to restore the desktop from the file
	 *
	 * @param restorePath directory of the restore file
	 * @param restoreFileName name of the restore file without extension
	 */
	public boolean restoreDesktop(String restorePath, String restoreFileName)
	{
		boolean ret = false;

		String user  = System.getProperties().getProperty("user.name");
		// Returns false for the batch test user, so the constructor falls back to the default
		// layout.
		if(user != null && user.equals("testrunner")) return ret;

		FileInputStream restoreStream=null;
		DTClient dtClient=null;
		int dtVersion=0, numClients=0, numContainers=0;
		int xVal, yVal, width, height;
		Boolean maximized, minimized;
		MJFrame mainFrame = (MJFrame)fViewManager.getMainFrame();

		try{
			File f = new File(restorePath, restoreFileName + ".ini");
			restoreStream = new FileInputStream(f);
		}
		catch (Exception e)
		{
			// A missing or unreadable file returns false without a message.
			return ret;
		}

		try
		{
			BufferedReader stream=null;
			dtVersion=numClients=numContainers=0;
			xVal=yVal=width=height=0;
			InputStreamReader isr=null;

			//open file for read

			isr = new InputStreamReader(restoreStream, "ISO-8859-1");
			stream = new BufferedReader(isr);

			// check version
			String versionString = stream.readLine();
			dtVersion = Integer.parseInt(versionString);
			// A version mismatch, a bad number, or a truncated file (readLine returns null, so
			// parseInt throws) all end up in the catch below and return false.
			if (dtVersion != getDesktopVersion())
			{
				throw new Exception();
			}

			// get the main frame location and size
			int xwidth, yheight;
			xVal = Integer.parseInt(stream.readLine());
			yVal = Integer.parseInt(stream.readLine());
			mainFrame.setRestoredLocation(xVal, yVal);
			xwidth = Integer.parseInt(stream.readLine());
			yheight = Integer.parseInt(stream.readLine());
			mainFrame.setRestoredSize(xwidth, yheight);
			// Clamps the restored geometry to the current screen before it is used.
			DTViewManager.ensureFrameVisible(mainFrame);
			// Both state lines must be read to reach the client count.
			maximized = new Boolean(stream.readLine());
			minimized = new Boolean(stream.readLine());

			numClients = Integer.parseInt(stream.readLine());

			int tabOrderSize = Integer.parseInt(stream.readLine());
			// A negative count throws here, and the catch below handles it.
			int[] tabOrder = new int[tabOrderSize];

			for(int index=0; index<tabOrderSize; index++)
			{
				tabOrder[index] = Integer.parseInt(stream.readLine());
			}


			for(int index=0; index<numClients; index++)
			{
				// Each client reads its own lines from the stream and is added to fClients in file
				// order; a null result aborts the whole restore.
				dtClient = DTClient.createDesktopClient(this, stream);
				if(dtClient == null)
					throw new Exception();
			}
			// Only clients listed in the tab order are restored. The stored indexes are positions
			// in fClients, so fClients must be empty before the restore.
			restoreAllClients(tabOrderSize, tabOrder);

			if (stream != null)
				stream.close();
			if (restoreStream != null)
				restoreStream.close();
			ret = true;

		} //  open configuration file
		catch(Exception e)
		{
			// failed to restore or bad version from a configuration file
			System.out.println (sRes.getString("error.ConfigFileMissingOrOld"));
			try { if (restoreStream != null) restoreStream.close(); } catch (Exception ce) { }
			ret = false;
		}

		return ret;
	} // restore

	/**
	 * This method forces each client to restore its contents.
	 *
	 * @param numClients number of clients to be restored
	 */
	private void restoreAllClients(int numClients, int[] tabOrder)
	{
		DTClient dtClient = null;
		// restore each client but postpone fixup of tabs etc until all settled
		for(int index=0; index<numClients; index++)
		{
			// First pass: every client is restored without fixup. Each tabOrder value must be a
			// valid fClients index.
			dtClient = (DTClient)fClients.elementAt(tabOrder[index]);
			dtClient.restore(false);
		}

		// add fixup now so that they tabbed items are in their required ordr
		for(int index=0; index<numClients; index++)
		{
			// Second pass: fixups run in the same order once every client is placed, so tabbed
			// items keep their saved order.
			dtClient = (DTClient)fClients.elementAt(tabOrder[index]);
			dtClient.postRestoreFixup();
		}
		fViewManager.makeAllFramesVisible();
	}


	/**
	 *	checks if this desktop is allowed
	 *
	 * returns true; subclasses may override
	 */
	protected boolean isDesktopAllowed()
	{
		// Hook for subclasses; returning false makes the constructor throw.
		return true;
	}

	/**
	 * get the set of layout actions associated with this desktop
	 *
	 * @return Action[] array of actions, null by default
	 */
	public Action[] getLayoutActions()
	{
		// Returns null unless a subclass overrides it.
		return null;
	}
}
