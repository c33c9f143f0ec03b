package com.mathworks.mwswing.desktop;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.Action;

/**
 * Desktop display/layout manager
 *
 * This class keeps track of the desktop's main frame, the containers of the
 * desktop and the view toggle actions of its clients.
 */
public
class DTViewManager
{
// instance properties

	private Desktop 					fDesktop;
	private DTMainFrame 				fDTMainFrame;
	private DTDockManager 				fDockManager;
	/**
	 * Holds the toggle action of each client added with a view-menu entry, in the order added;
	 * getToggleActions returns them in that same order.
	 */
	private Vector 						fViewActionVector = new Vector();
	/**
	 * Containers in registration order; this order sets the restoration order and, reversed, the
	 * order in which frames are shown.
	 */
	private Vector						fDTContainers;

/**
 * constructor for the view manager
 *
 * @param desktop desktop calling the layout manager.
 */
	DTViewManager(Desktop desktop)
	{
		fDesktop = desktop;
		fDockManager = new DTDockManager(this);
		fDTContainers = new Vector(5);
	}

/**
 * create the main frame through the desktop
 */
	void createMainFrame(String name)
	{
		fDTMainFrame = fDesktop.createMainFrame(name);
	}

/**
 *	carries out steps to make desktop display visible
 */
	void initDisplay()
	{
		((DTExternalFrame)fDTMainFrame).setVisible(true);
		((DTExternalFrame)fDTMainFrame).repaint();
	}

/**
 * get a pointer to the desktop associated with this view
 *
 * @return desktop
 */
	public Desktop getDesktop()
	{ return fDesktop; }

/**
 * get a pointer to the dock manager associated with this view
 *
 * @return dock manager
 */
	DTDockManager getDockManager()
	{ return fDockManager; }


/**
 * get a pointer to the main frame associated with this view
 *
 * @return main frame
 */
	public DTMainFrame getMainFrame()
	{ return fDTMainFrame; }

	/**
	 * get a pointer to main frame's DTContainer
	 *
	 * @return DTContainer
	 */
	DTContainer getMainContainer()
	{ return ((DTExternalFrame)fDTMainFrame).getDTContainer(); }


/**
 * shutdown this view
 */
	int shutdownViewManager()
	{
		// The main frame is shut down before the clients are asked, so this happens even when a
		// client aborts.
		int ret = 1;
		fDTMainFrame.shutdownFrame();

		// 1 if any container's undock was aborted, else 0; container frames are disposed only on
		// 0.
		ret = terminateNotify();
		if(ret == 0)
		{
			DTContainer dtConainter;
			// close all the containers
			for(int i=0;i<fDTContainers.size();i++)
			{
				dtConainter = (DTContainer)fDTContainers.elementAt(i);
				((MJFrame)dtConainter.getContainingFrame()).dispose();
			}
		}
		return ret;
	}

/**
 * set the size and location of the desktop main frame
 * to their defaults.
 */
	public void resetMainFrame()
	{
		// Default is 3/4 of the screen, offset by 1/8 on each side, which centres it; e.g. a
		// 1600x1200 screen gives 1200x900 at (200,150).
		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();

		((MJFrame)fDTMainFrame).setSize(screenDim.width*3/4,screenDim.height*3/4);
		((DTExternalFrame)fDTMainFrame).setLocation(screenDim.width/8,screenDim.height/8);
		((DTExternalFrame)fDTMainFrame).repaint();

		restoreMainMenuBar(null);
	}

/**
 *  set the status bar text for the desktop view container frame
 *
 * @param statusText status text string to be displayed in status bar
 */
	void setStatusText(String statusText)
	{
		// Text set before the main frame exists is dropped.
		if(fDTMainFrame != null)
			((DTExternalFrame)fDTMainFrame).setStatusText(statusText);
	}


	/**
	 *	restore the main frame menu bar and menu items to the container
	 *
	 * @param app application to normalise menu handling to or null
	 */
	public void restoreMainMenuBar(DTClient app)
	{
		((DTExternalFrame)fDTMainFrame).restoreMenuBar(app);
	}

	/**
	 *	ensure frame s width and height do not exceed that of screen
	 *  and that its location lies on the screen
	 *
	 * @param frame frame to be checked
	 */
	static void ensureFrameVisible(MJFrame frame)
	{
		// Only the restored (non-maximized) geometry is checked. If either side is too big, both
		// become 3/4 of the screen; e.g. 2000x800 on 1600x1200 becomes 1200x900.
		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension restoreSize = frame.getRestoredSize();
		if( restoreSize.width > screenDim.width
			|| restoreSize.height > screenDim.height)
		{
			int newWidth = screenDim.width*3/4;
			int newHeight = screenDim.height*3/4;
			restoreSize.width = newWidth;
			restoreSize.height = newHeight;
			frame.setRestoredSize(newWidth,newHeight);
		}
		// A location off the screen on either axis moves to (10,10); a value equal to the screen
		// width or height still passes.
		Point restoreLoc = frame.getRestoredLocation();
		if(restoreLoc.x > screenDim.width
		   ||restoreLoc.y > screenDim.height
		   ||restoreLoc.x < 0
		   ||restoreLoc.y < 0
		  )
		{
			restoreLoc.x = restoreLoc.y = 10;
			frame.setRestoredLocation(restoreLoc.x,restoreLoc.y);
		}
	}

	Vector getRestorationOrder()
	{
		// A new vector is built on each call, with each container appending its clients in
		// container order, so callers may change it freely.
		Vector restorationVector = new Vector(6);
		for(int i = 0; i<fDTContainers.size(); i++)
		{
			((DTContainer)fDTContainers.elementAt(i)).getRestorationOrder(restorationVector);
		}
		return restorationVector;
	}
/**
 * client warning of pending desktop termination
 *
 * @return shutdown abort flag
 */
	public int terminateNotify()
	{
		// Every container is asked even after one aborts. The result is 1 if any undock returned
		// 1.
		int ret = 0;

		for (int index = 0; index < fDTContainers.size(); index++)
		{
			if (((DTContainer)fDTContainers.elementAt(index)).undockAllClients(true) == 1)
			{
				ret = 1;
			}
		}
		return ret;
	}

	/**
	 * Returns the first container with a matching ID, or null if there is none.
	 */
	DTContainer getContainerFromID(int containerID)
	{
		DTContainer retContainer = null;
		DTContainer containerToCheck;

		for (int index = 0; index < fDTContainers.size(); index++)
		{
			containerToCheck = (DTContainer)fDTContainers.elementAt(index);
			if(containerID == containerToCheck.getContainerID())
			{
				retContainer = containerToCheck;
				break;
			}
		}
		return retContainer;
	}

	void addDTContainer(DTContainer dtContainer)
	{
		fDTContainers.addElement(dtContainer);
	}

	void removeDTContainer(DTContainer dtContainer)
	{
		fDTContainers.removeElement(dtContainer);
	}

	/**
	 * Returns the live list, not a copy; changes made through it affect this manager.
	 */
	public Vector getDTContainerList()
	{
		return fDTContainers;
	}

	void makeAllFramesVisible()
	{
		DTContainer dtContainer=null;
		DTExternalFrame externalFrame=null;
		// Runs from last to first, so the earliest registered container's frame is made visible
		// last.
		for (int i=(fDTContainers.size()-1); i>=0; i--)
		{
			dtContainer = (DTContainer)fDTContainers.elementAt(i);
			externalFrame = dtContainer.getContainingFrame();
			if (externalFrame != null)
			{
				externalFrame.setVisible(true);

				DTClient activeClient = dtContainer.getActiveClient();
				if (activeClient != null)
				{
					activeClient.activate();
				}

				// force repaint on Unix
				if (PlatformInfo.isUnix())
					externalFrame.repaint();
			}
		}
	}

////////////////////////////////////////////////////////////////////////////////////////////////
// handle menu/command changes

	void addClient(DTClient client, boolean visible)
	{
		fViewActionVector.addElement(client.fToggleAction);
		addToViewMenus(client.getTitle(), visible);
	}

	/**
	 *	remove view action from view menu actions
	 *
	 * @param dtClient client to be removed from menus
	 */
	void removeClient(DTClient dtClient)
	{
		for (int i=0; i<fViewActionVector.size(); i++)
		{
			// Matches by identity; only the first match is removed, and the menu hook runs only
			// when a match is found.
			if (fViewActionVector.elementAt(i) == dtClient.fToggleAction)
			{
				fViewActionVector.removeElementAt(i);
				removeFromViewMenus();
				return;
			}
		}
	}

	/**
	 *	hook called when a client is added to the view menus; does nothing here
	 *
	 * @param title name to be displayed in the view menu
	 */
	void addToViewMenus(String title, boolean visible)
	{
	}

	void removeFromViewMenus()
	{
	}

	/**
	 * get the set of toggle actions associated with this desktop
	 *
	 * This method provides the set of actions available to a developer to
	 * update the main menu.  The caller of this should assume no ownership
	 * of the actions and that it must be added to some command center in
	 * order for the actions to be effective.
	 *
	 * @return Action[] array of actions
	 */
	public Action[] getToggleActions()
	{
		// Returns null rather than an empty array when no client has a toggle action.
		Action[] actions = null;
		if (fViewActionVector.isEmpty())
			return actions;

		actions = new Action [fViewActionVector.size()];
		for (int i=0; i<fViewActionVector.size(); i++)
		{
			actions[i] = (Action)fViewActionVector.elementAt(i);
		}

		return actions;
	}

	void changeClientName()
	{
		new Exception("changeClientName").printStackTrace();
	}

}
