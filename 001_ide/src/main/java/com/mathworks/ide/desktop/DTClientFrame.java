package com.mathworks.ide.desktop;

import com.mathworks.mwt.MWFocusChain;
import com.mathworks.mwt.MWSplitter;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.decorations.Decorations;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

/**
 * DTClientFrame - manage frame that contains one or more DTClients
 */
class DTClientFrame extends DTContainerTarget
    implements ActionListener, MWFocusChain, ItemListener
    {   
    private Insets INSETS = new Insets(3,3,3,3);
    private DTContainer fDTContainer;		//Parent DTContainer of this frame
    /**
     * Invariant: the order of this vector matches the tab order of fTabPanel. Tab indexes are used
     * directly as vector indexes in itemStateChanged, getActiveClient, showClient and updateTitle.
     */
    private Vector fDTClients;              	//Vector of DTClients in this frame
    private DTTitleBar fTitleBar;               //The titlebar if one is present
    private MWTabPanel fTabPanel;               //The tabpanel if there is > one DTClient in this frame
    private Component fFirstLayer;              //Either the dockable component from one DTClient, or the tabpanel
    private DTDockPath fDockPath;               //The last location of this frame
    private boolean bUpdateList = true;         //If false then do NOT populate the fDTClients vector

    //CONSTRUCTOR
    public DTClientFrame(DTClient client, DTContainer container)
        {
        this.setLayout(new BorderLayout());	//Layout manager for this DTClientFrame
        this.setDTContainer(container);	//Parent DTContainer
	
        this.addTitleBar(client.getTitle());	//Puts the titlebar onto this DTClientFrame
        
        fDTClients = new Vector(1);		//Initial size one for the fDTClients vector
        fDTClients.addElement(client);	        //Add the DTClient to the fDTClients vector
	
        fFirstLayer = client.getFirstLayer();	//Get the Component from the DTClient to be added to this frame

        //The size of the first layer component may be (0,0) so we need
        //to check for that and if so set the size to the preferred size of the Comp.
        Dimension dim = fFirstLayer.getSize();  //Get the size of the firstlayer component
        if (dim.width == 0 || dim.height == 0)
          dim = fFirstLayer.getPreferredSize();
	
        this.add(fFirstLayer, BorderLayout.CENTER); //Add the first layer
        // The border is 3 on each side, so this adds 6 in each dimension. A 200x100 layer gives a
        // 206x106 frame. A layer still sized 0 in either dimension falls back to its preferred
        // size.
        this.setSize(dim.width + INSETS.left + INSETS.right, 
              dim.height + INSETS.top + INSETS.bottom); //Size this DTClientFrame around the first layer
        
        this.setDockPath(client.getDockPath());	//Set the DockPath

        client.setClientFrame(this);            //Set the ClientFrame in the client
        }//CONSTRUCTOR
    
    
    //DOCKCLIENT - Called to dock a DTClient to an existing DTClientFrame
    public void dockClient(DTClient client, int direction, int offsetX, int offsetY, 
        Dimension size)
        {
        // Only direction 5 adds a tab. Any other value wraps the client in its own new frame and
        // splits this frame's area with it.
        if (direction == 5) //Dock as a tab into this frame
            {
            fDTClients.addElement(client);	//Add the DTClient to the vector
            client.setClientFrame(this);                //Set the DTClientFrame in the client
            this.addTabPanel(client);		//Internally change fTabPanel to be an MWTabPanel if it isn't already
            }
        else
            {
            DTClientFrame dtframe = new DTClientFrame(client, this.getDTContainer()); //Create a new DTClientFrame out of the DTClient
            this.dockClientFrame(dtframe, direction, offsetX, offsetY, size);
            }
        }//DOCKCLIENT


    //UNDOCKCLIENT -- Called to undock a DTClient from an existing DTClientFrame
    public void undockClient(DTClient client)
        {
        if (this.isTabbed())		
	    {
            // This has to run before the client is removed from fDTClients, because removeTabPanel
            // finds the tab index by the client's position in that vector.
            this.removeTabPanel(client);		//Internally remove this client from the tabbedpanel
	    }
        else	//Only one client in this frame so remove the frame
	    {
            if (fTitleBar != null)
              fTitleBar.removeDockListeners();
            // The frame is taken out of the container before its component is detached.
            this.getDTContainer().undockClientFrame(this, true);
            this.remove(fFirstLayer);	        //Remove the internal component, ie the DTClient's dockable component
	    }

         //Remove this client from internal vector of clients
         //for case of undock all clients for move to/from desktop
         //do not remove the clients because it will cause
         //sync problems and exceptions
        if (bUpdateList)
          fDTClients.removeElement(client);
        

        // If the frame is still tabbed, reselecting the current index refreshes it after the
        // removal. If only one client is left, the title is reset to that client. An emptied frame
        // skips both.
        if (fTabPanel != null)
	  fTabPanel.selectPanel(fTabPanel.getSelectedIndex());
	else
	  if (fDTClients.size() > 0) //if there are clients left on this frame reset title
            this.resetTitle((DTClient)fDTClients.elementAt(0));
	
        client.setClientFrame(null);	//Set ClientFrame to null to say client has been undocked
        }//UNDOCKCLIENT
    

    //DOCKFRAME -- called to dock an existing frame to this frame.
    //we need to modify this frame and change the splitter setup
    //this frame is added to the dock to this frame, and the dock under
    //this frame is given the new frame (new compared to what was there before)
    public void dockClientFrame(DTClientFrame dtframe, int direction, int offsetX,
                                int offsetY, Dimension size)
        {
        MWSplitter split = null;

        // The size is taken before this frame is placed in the new splitter, so the split starts
        // from the frame's current size.
        Dimension oldSize = this.getSize(); //Keep current size of this.

        if (this.getParent() instanceof MWSplitter) //we are in a splitter so modify it
          {
            MWSplitter mwsplitParent = (MWSplitter)this.getParent(); //get parent (splitter) of this frame
            dtframe.setVisible(true); //make the passed in clientframe visible
            // Which side of the parent this frame occupies is checked before setupSplitter takes
            // this frame as a child. The new splitter then replaces it on that same side.
            boolean firstcomp = false; //is this frame first(left) comp in parent
            if (mwsplitParent.getFirstComponent() == this)
              firstcomp = true; 
            split = this.setupSplitter(direction, this, dtframe, oldSize, size); // Create a new splitter

            //add the new splitter back into the previous splitter at the approprite place.
            if (firstcomp)
              mwsplitParent.setFirstComponent(split);
            else
              mwsplitParent.setSecondComponent(split);

            dtframe.setDTContainer(this.getDTContainer()); //set the dt container in passed in dtclientframe
            // A frame docked into a splitter always gets a title bar, and its dock path is rebuilt
            // from its new position.
            dtframe.setTitleBar(true);//make sure the dockframe (dtframe) has a title bar attached.
            dtframe.refreshDockPath(); //get the dockpath
          }
        else  //not in a splitter
	  fDTContainer.dockClientFrame(dtframe, direction, offsetX, offsetY, size);
	
        } //DOCKFRAME


    //UNDOCKALLCLIENTS -- remove all of the clients and close [if passed in] them
    //along the way. return int telling us whether or not it is ok to remove
    //or destroy the dock.
    public int undockAllClients(boolean close)
      {
        int retVal = 0;

        //Get a vector of and loop through it rather than looping through the
        //live clients vector -- because the client will undock, and that will
        //modify the live vector
        Vector copy = (Vector)fDTClients.clone();
        Enumeration clients = copy.elements();
        
        while (clients.hasMoreElements())
	  {
            DTClient client = (DTClient)clients.nextElement();

            if (close)
              {
                // All clients are visited even after one reports 1. The result is 1 if any client
                // returned 1, and 0 otherwise, including for an empty frame.
                if (client.notifyClose() == 1) //returned could not close (ie, changes not saved)
                  retVal = 1;
              } 
            else
              {
                int val = client.toggleViewState();
                if (val == 1)
                  retVal = 1;
              }
	  }
        return retVal;
      }


    //ADDCLIENTSTOTARGET -- We need to move all of the clients of this frame to the new location.
    //But, we do NOT want to toggle the state of each client, toggle state does not undock,
    //overwrite that state info for each client;  we just want to undock the clients here
    //and add them to the new frame.  So, don't toggle state.
    public void addClientsToTarget(DTDockTarget dtdock, int direction, Dimension size)
      {
        // If undocking a client calls back into undockClient, the vector is left intact, so the
        // index i in the loop below stays valid. The vector is cleared once at the end instead.
        bUpdateList = false; //dock all of the clients to target, but don't update vector


        //get each client and dock it to new frame, do NOT toggle state.
        for (int i = 0; i < fDTClients.size(); i++)
          {  
            DTClient client = (DTClient)fDTClients.elementAt(i);
            client.undock(false);
            dtdock.dockClient(client, direction, 0, 0, size); //Use undock not toggle
          }

        //now make sure the active client is the one that is selected.  This may not
        //really be the case after changing locations.
        DTClient activeClient = this.getActiveClient();
        if (activeClient != null)
          activeClient.activate();

        bUpdateList = true;
        // The clients now belong to the target, so the list is emptied in one step.
        fDTClients.removeAllElements(); //ok to destroy now
      }
    
        
    //SHOWCLIENT -- Called to make a client visible
    public void showClient(DTClient client, boolean setfront)
	{
	if (this.isTabbed()) //We are tabbed so find the tab corresponding to this DTClient and make it visible
	    {
	    for (int i=0; i < fDTClients.size(); i++)
		{
		DTClient dtc = (DTClient)fDTClients.elementAt(i);	//Pull out DTClient from vector
		if (client == dtc)	//Find the selected DTClient
		    {
		    //Don't do anything if the client is already selected.
		    if (i != fTabPanel.getSelectedIndex())
			{
			//Hide the client's layer before switching tabs
			client.getFirstLayer().setVisible(false);
			fTabPanel.selectPanel(i); // Set the selected tab in the panel
			}
		    break;
		    }
		}//for
	    }		
	
	if (setfront)	//If the client should be set in front of any other content
	    {
	    DTContainer container = this.getDTContainer();
	    container.toFront();
	    }
	}//SHOWCLIENT                


    //MANAGE FOCUS 
    
    public void focusMousePressed(MouseEvent e)
        {
        this.getActiveClient().activate();
        }

    public void focusEvent(FocusEvent e)
        {
        }

    public void focusSwitch(KeyEvent e)
        {
        }
    
    public void setActive(boolean bActive)
        {
        if (fTitleBar != null)
          fTitleBar.setActive(bActive);        
        }
    //END FOCUS MANAGEMENT


    //GETCLIENTLIST -- Get the list of all clients in this client frame
    Vector getClientList()
        { return fDTClients; }
   
    //GETACTIVECLIENT
    public DTClient getActiveClient()
	{
	DTClient dtclient = null; // If not tabbed then active is first client
	
	if (this.isTabbed())
	    {
	    dtclient = (DTClient)fDTClients.elementAt(fTabPanel.getSelectedIndex());
	    }
	else
	    {
	    // An untabbed frame holds exactly one client. This throws if the vector is empty, for
	    // example after addClientsToTarget has cleared it.
	    dtclient = (DTClient)fDTClients.elementAt(0);
	    }
	
	return dtclient;
	}//GETACTIVECLIENT

    
    //SETACTIVECLIENT	
    public void setActiveClient(DTClient client)
	{
	this.getDTContainer().setActiveClient(client);
	}
    
    private DTClient getNextClient(DTClient client)
        {
        DTClient dtclient = null;
        if (this.isTabbed())
	    {
	    for (int i=0; i < fDTClients.size(); i++)
		{
		dtclient = (DTClient)fDTClients.elementAt(i);
		if (dtclient == client)
		    {
			// Precondition: client is not the last one. activateNextClient checks for the last
			// client before calling this.
			return (DTClient)fDTClients.elementAt(i+1);
		    } 
		}
	    }
        else
	  {
	  dtclient = client;
          }
        
        return dtclient;		
        }

    private DTClient getPreviousClient(DTClient client)
        {
        DTClient dtclient = null;
        if (this.isTabbed())
	    {
	    for (int i=fDTClients.size()-1; i >= 0; i--)
		{
		dtclient = (DTClient)fDTClients.elementAt(i);
		if (dtclient == client)
		    {
			// Precondition: client is not the first one. activatePreviousClient checks for the
			// first client before calling this.
			return (DTClient)fDTClients.elementAt(i-1);
		    } 
		}
	    }
        else
	  {
	  dtclient = client;
          }
        
        return dtclient;		
        }

    public void activateNextClient(DTClient client)
        {
        // A null client means the cycle starts at the first client. From the last client, focus
        // moves on to the next client frame in the container.
        if (client == null)
          {
            client = (DTClient) fDTClients.elementAt(0);
            this.showClient(client, false);
            client.activate();
            return;
          }
        else if (client == (DTClient) fDTClients.elementAt(fDTClients.size()-1)) //last
          this.getDTContainer().activateNextClientFrame(this);
        else
          {
            client = this.getNextClient(client);
            this.showClient(client, false);
            client.activate();
          }                  
        }

    public void activatePreviousClient(DTClient client)
        {
        // A null client means the cycle starts at the last client. From the first client, focus
        // moves back to the previous client frame.
        if (client == null)
          {
            client = (DTClient) fDTClients.elementAt(fDTClients.size()-1);
            this.showClient(client, false);
            client.activate();
            return;
          }
        else if (client == (DTClient) fDTClients.elementAt(0))//first
          this.getDTContainer().activatePreviousClientFrame(this);
        else
          {
            client = this.getPreviousClient(client);
            this.showClient(client, false);
            client.activate();
          }                  
        }

         
    //GETDROPSTATE
    public int getDropState()
	{
        return this.getDTContainer().getDropState();
	}//GETDROPSTATE
	

    // addTabPanel -- Tabbified this DTClientFrame
    protected void addTabPanel(DTClient client)
	{
	if (this.isTabbed() == false) //If not already tabbed then create it
	    {
	    Component firstcomp = ((DTClient)fDTClients.elementAt(0)).getFirstLayer(); //Get component of first DTClient
	    fTabPanel = new MWTabPanel(3, 0, false);
            fTabPanel.setShowBevel(false);   //turn off bevel

            fTabPanel.setMargins(new Insets(0, 0, 2, 0));

	    // The existing client's component becomes tab 0 without changing the selection. The new
	    // client's tab is then added after it, which keeps tab order equal to vector order.
	    fTabPanel.addPanelNoSelect(((DTClient)fDTClients.elementAt(0)).getShortName(), firstcomp); // Add the DTClient's component
	    fTabPanel.addItemListener(this);
	    fTabPanel.setScrollable(true);
            //the tab panel listens to the dock manager so that tabs support docking
            DTDockManager dtDockManager  = this.fDTContainer.getDTDockManager();
            if (dtDockManager != null)
              fTabPanel.addTabMouseAndMotionListener(dtDockManager);

	    // This removes the first client's component from the center and puts the tab panel in its
	    // place.
	    this.setFirstLayer(fTabPanel);
	    }
	
	fTabPanel.addPanel(client.getShortName(), client.getFirstLayer()); //add a panel to the tabpanel
        // The frame is invalidated and its parent validated so that the new tab layout is laid out
        // before painting.
        this.invalidate(); //need to do this to make sure paints correctly
        if (this.getParent() != null)
          this.getParent().validate(); //and we need to validate too
	}

    // removeTabPanel -- Remove tab for exiting client
    protected void removeTabPanel(DTClient client)
	{
	for (int i = 0; i < fDTClients.size(); i++)
	    {
	    DTClient tabClient = (DTClient)fDTClients.elementAt(i); //Pull out tab from vector
			
	    if (tabClient == client)	//Find the selected DTClient
		{
		// The listener is detached while the panel is removed because fDTClients still holds the
		// leaving client at this point. A tab change fired now would map the selected index to the
		// wrong client.
		fTabPanel.removeItemListener(this);
		fTabPanel.removePanel(i);		//Change the tabbedpanel structure
		fTabPanel.addItemListener(this);
		break;
		}
	    }

	//We are no longer tabbed
	if (fTabPanel.getPanelCount() == 1)
	    {
	    fTabPanel.removeItemListener(this);
            DTDockManager dtDockManager  = this.fDTContainer.getDTDockManager();
            if (dtDockManager != null)
              fTabPanel.removeTabMouseAndMotionListener(dtDockManager);
	    this.setFirstLayer(fTabPanel.getPanel(0)); //Replace the tabpanel with the last DTClient firstlayer
	    fTabPanel = null;
	    }	
        this.invalidate();
        if (this.getParent() != null)
          this.getParent().validate();        
	}
	
    private void resetTitle(DTClient client)
        {
        client.activate();
        this.updateTitle(client);
        this.invalidate();
        }
    
    //ITEMSTATECHANGED -- ItemListener -- Called when tab is changed
    public void itemStateChanged(ItemEvent e)
	{
	// Only events from the current tab panel are handled.
	if (e.getItemSelectable() == fTabPanel) //Should always be true
	    {
	    int index = fTabPanel.getSelectedIndex();
	    DTClient client = (DTClient)fDTClients.elementAt(index);
	    
	    client.activate(); //Get focus in new client and notify the DTDesktopManager of the new client
            this.updateTitle(client);
	    
	    this.invalidate();
	    }//if
	}//ITEMSTATECHANGED


    //SETDTCONTAINER - Set the main DTContainer for this frame
    public void setDTContainer(DTContainer container)
	{ fDTContainer = container; }

    
    //GETDTCONTAINER - Get the main DTContainer for this frame
    public DTContainer getDTContainer()
        { return fDTContainer; }
    

    //GETDOCKPATH -- get the path that this client was last docked into
    public DTDockPath getDockPath()
	{ 
          // The path is rebuilt on every call because splitters can change after docking. A copy
          // is returned so callers cannot alter the stored path.
          refreshDockPath(); //we need to refresh the dock path whenever it is asked for.
          return fDockPath.cloneIt(); }
    

    //ACTIONPERFORMED -- Used to process title bar button actions
    public void actionPerformed(ActionEvent evt)
      {
        String ac = evt.getActionCommand();

        if (ac.equals("close"))
          this.getActiveClient().undock(true);
        else if (ac.equals("pop out"))
          this.getActiveClient().moveOutOfDesktop();        
    }


    //ADDTITLEBAR -- called by constructor or from setTitleBar method
    private void addTitleBar(String title)
      {
        if (fTitleBar == null)
        {
          fTitleBar = new DTTitleBar(this);
          fTitleBar.setTitle(title);
          fTitleBar.addDockListeners();      
          this.add(fTitleBar, BorderLayout.NORTH);	// Add the titlebar to the DTClientFrame
        }
      }


    //SETTITLEBAR -- called to add or remove the title bar
    //of the client frame.
    public void setTitleBar(boolean open)
      {
        if (open)
          {
            if (fTitleBar == null)
              {
                DTClient activeClient = this.getActiveClient();
                if (activeClient != null)
                  addTitleBar(activeClient.getTitle());
              }
          }
        else //close
          {
            if (fTitleBar != null)
              {
                this.remove(fTitleBar);
                fTitleBar = null;
              }
          }
      }


    //UPDATETITLE -- Called when the title text for one of the clients is changed
    public void updateTitle(DTClient client)
    {
      boolean activeChanged = false;

      if (fTabPanel != null)
        {
          for (int i=0; i < fDTClients.size(); i++)
            {
              DTClient dtc = (DTClient)fDTClients.elementAt(i);//Pull out DTClient from vector					
              if (dtc == client) //Reset the name in the tab as well if this is a tabbed panel
                {
                  fTabPanel.setPanelName(client.getShortName(), i);
                  int index = fTabPanel.getSelectedIndex();
                  // The title bar and the container change only when the renamed client is the one
                  // showing. Renaming a background tab changes just its tab label.
                  if (i == index) //If the client is in the selected tab then activeChanged = true;
                    activeChanged = true;
                  break;
                }
            }
        }
      else
        activeChanged = true;

      if (activeChanged == true)
        {
          if (fTitleBar != null)
            fTitleBar.setTitle(client.getTitle());
	  if (fDTContainer != null)
	    fDTContainer.updateTitle(client);
        }
    }

        
    //GETTITLE -- method needed by interface
    public String getTitle()
    {
      // Untabbed frames report the title of their only client.
      int index = 0;
      if (fTabPanel != null)
        index = fTabPanel.getSelectedIndex();
      //other invocations of getTitle expect this method to get the title of the selected tab
      return ((DTClient)fDTClients.elementAt(index)).getTitle();
    }


    //GETINSETS -- This overrides the Container.getInsets method so that
    //fixed insets are used while a title bar is shown
    public Insets getInsets()
    {
      // The fixed 3-pixel border is used only while a title bar is shown. This matches the area
      // that paint outlines.
      if (fTitleBar != null)
        return INSETS;
      else
        return super.getInsets();
    }
    
    
    //UPDATE -- override to stop it from being erased before a call
    //to paint
    public void update(Graphics g)
    {
      paint(g);
    }
    
    
    //ISTABBED -- return true if we have a tabpanel as the fFirstLayer holding
    //more than one client, or false if fTabPanel is null;
    protected boolean isTabbed(){
      if (fTabPanel == null)
          return false;
        else
          return true;
    }
    
    
    //SETFIRSTLAYER -- called to set the first layer of this dt frame.
    //the first layer will always be added to the center.  if the first layer
    //is currently set, remove it.
    protected void setFirstLayer(Component comp)
    {
      // Only one component may occupy the center, so any earlier layer is removed first.
      if (fFirstLayer != null)
        this.remove(fFirstLayer);

      this.add(comp, BorderLayout.CENTER);
      fFirstLayer = comp;
    }
    
    
    //SETDOCKPATH -- called to save the path that this frame docked into
    //this should be used internally.  external entities should use
    //refreshDockPath
    private void setDockPath(DTDockPath dtPath)
      { fDockPath = dtPath; }



    /** 
     * Rebuilds the dock path of this frame.  The code washes its way up the
     * splitters to the container and builds up the dock path based on which
     * side of each splitter this frame lies.
     */
    private void refreshDockPath()
      {
        String strPath = "";
        Component previous = null;
        Component parent = this;

        // Without a container the stored path is left unchanged, so getDockPath then returns a
        // copy of the old path.
        if (this.getDTContainer() == null)
          return;

        if (this.isTabbed())
          strPath = "T";

        previous = this;
        while ((parent = previous.getParent()) != null)
          {
            //we found the container, if we do not have a path set,
            //get it from the container it was set into.
            if (parent instanceof DTContainer)
              {
                // A frame placed directly in the container has no splitter letters. It keeps only
                // the first character of its previous path, and any "T" is dropped. This relies on
                // fDockPath already being set, which the constructor does from the client.
                if (this.getParent() == parent) //the last path corresponds to the container index
                  {
                    strPath = fDockPath.getPathSubString(0,1); //get index from previous dockpath before nuking it
                  }
                break;
              }
                            
            
            if (parent instanceof MWSplitter) 
              {
                MWSplitter mwSplit = (MWSplitter)parent;
                if (previous == mwSplit.getFirstComponent())
                  {
                    if (mwSplit.getOrientation() == 1)
                      strPath = "N" + strPath;
                    else
                      strPath = "W" + strPath;
                  }
                else
                  {
                    if (mwSplit.getOrientation() == 1)
                      strPath = "S" + strPath;
                    else
                      strPath = "E" + strPath;
                  }
              }
            
            
            previous = parent;
          }//while
        
        // The path is built outward from this frame, so each letter is added in front and the
        // outermost splitter comes first. For example, a tabbed frame that is the second child of
        // an orientation-1 splitter, which is itself the first child of an orientation-0 splitter,
        // gives "W" + "S" + "T" = "WST".
        this.setDockPath(new DTDockPath(this.getDTContainer(), strPath));
      }


    /**
     * Paint
     */
    public void paint(Graphics g)
        {
        super.paint(g);
        
        if (fTitleBar != null)
            {
            // Test if we actually need to paint the outline
            Rectangle clipBounds = g.getClipBounds();
            Rectangle bounds = this.getBounds();
            try
                {
                // The clip is mapped into the parent's coordinates because getBounds is relative
                // to the parent. The outline is redrawn only when the clip reaches past the inner
                // rectangle into the border band.
                Rectangle clipRect = MWUtils.mapFromComponentToComponent(
                                clipBounds, this, this.getParent());
                
                bounds.x += INSETS.left;
                bounds.y += INSETS.top;
                // With insets of 3 this subtracts 5 rather than 6. A frame at (10,20) sized 100x80
                // gives the inner rectangle (13,23,95,75).
                bounds.width -= INSETS.left + INSETS.right - 1;
                bounds.height -= INSETS.top + INSETS.bottom - 1;
                if (!bounds.contains(clipRect.x, clipRect.y) || 
                    !bounds.contains(clipRect.x + clipRect.width, clipRect.y + clipRect.height))
                    {
                    // Paint the undocked window outline
                    Dimension size = this.getSize();
                    Decorations.drawDesktopFrame(g,
                                    new Rectangle(0,0, size.width, size.height),
                                    3);
                    }
                }
            catch (Exception e) {} // Punt    
            }
        }
     
    
    }//DTClientFrame
