package com.mathworks.ide.desktop;

import com.mathworks.ide.arrayeditor.ArrayEditor;
import com.mathworks.ide.browsers.FileBrowser;
import com.mathworks.ide.cmdline.CommandHistory;
import com.mathworks.ide.cmdline.MatlabCommandWidget;
import com.mathworks.ide.codepad.Codepad;
import com.mathworks.ide.editor.EditorViewContainer;
import com.mathworks.ide.workspace.WorkspaceBrowser;
import com.mathworks.mwt.MWCheckboxMenuItem;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.MWSplitter;
import com.mathworks.mwt.MWStatusBar;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.util.DTClientLink;
import com.mathworks.util.QueueEvent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * A class for managing application components that are embedded in the
 * desktop environment. Each DTClient is an encapsulation of the application
 * component and works with the Desktop object, the containing frame
 * (DTClientFrame) and the view-menu item that reflects whether the
 * component is docked. The DTClient object also remembers a DTDockPath,
 * which references the location at which the application component is
 * to be restored, as well as the last internal and external locations.
 */
public class DTClient implements MWWindowOwner, DTClientLink {
    private static class DeferredUndock extends QueueEvent {
	private DTClient client;
	private boolean fNotifyClient;

	DeferredUndock(DTClient client, boolean notifyClient) {
	    super();
	    this.client = client;
	    this.client = client;
	    this.fNotifyClient = notifyClient;
	}

	public void dispatch() {
	    client.doUndock(fNotifyClient);
	}
    }

    private static class DeferredRestore extends QueueEvent {
	private DTClient client;
	private boolean  fActivate;

	DeferredRestore(DTClient client, boolean activate) {
	    super();
	    this.client = client;
	    this.client = client;
	    this.fActivate = activate;
	}

	public void dispatch() {
	    client.doRestore(fActivate);
	}
    }
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.desktop.resources.RES_Desktop");
    private Desktop fDesktop;

	private Component fComponent;   // user-component

    private boolean fSaveWorthy = true; // false if the saved state could not be restored
    private String fTitle;
    private MWFrameProxy fFrameProxy;
    private DTClientFrame fClientFrame; // if app-component is docked
    private MWCheckboxMenuItem fMenuItem;
    private DTDockPath fDockPath;   // ultimate destination

    private DTDockPath fLastInternalDockPath; // last location in the main frame
    private DTDockPath fLastExternalDockPath; // last location in a separate frame


    // used while the component has not been created yet
    private String 	fClassName;
    private int 	fInitialWidth;
    private int 	fInitialHeight;
    private int		fInitialSplitterLocation = UNSPECIFIED_LOCATION;
    protected boolean		fOnTop = false;

    private boolean fInitialVisibility = false;

    private byte[] fInitialData;

    private static final int UNSPECIFIED_LOCATION = -1;

    /**
     * This is the most usual constructor as it simply references an existing
     * user-component.
     */
    public DTClient(Desktop desktop, Component appComp, String title, DTDockPath dp ) {
		fComponent = appComp;
		initDockPaths(dp);
		fTitle = title;
		setDesktop(desktop);
		if( appComp != null )
			realizeClient( appComp );
    }

    /**
     * Creates a client whose component is built later from its class name.
     */
    public DTClient(Desktop desktop, String className, String title, DTDockPath curDP, DTDockPath intDP, DTDockPath extDP, int width, int height, byte[] initialData) {
        this(desktop, (Component)null, title, curDP);

        if (intDP != null) setLastInternalDockPath(intDP);
        if (extDP != null) setLastExternalDockPath(extDP);

        fClassName = className;
        fInitialWidth = width;
        fInitialHeight = height;
        fInitialData = initialData;
    }

    boolean isSaveWorthy()
    {
        return fSaveWorthy;
    }

    /**
     * returns true if this client is in the mainFrame. false otherwise.
     */
    public boolean isInMainFrame() {
        if (isDocked() && fDockPath.getContainerID() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * construct the client component from its class name and restore
     * its saved state, if there is any.
     */
    private void createClientComponent() {
        try {
            // create the component itself through the Desktop

            fComponent = fDesktop.createComponentFromClass( fClassName );

            if (fComponent instanceof DTApplication) {
                // something has a little state to restore
                if (fInitialData != null) {
                    try {
                        ByteArrayInputStream bin = new ByteArrayInputStream(fInitialData);
                        DataInputStream din = new DataInputStream(bin);
                        boolean bRestored = true;
                        DTApplication desktopApp = (DTApplication)fComponent;
                        if(desktopApp != null) {
                            // If restoreState returns false, the component is dropped and the
                            // client is marked as not worth saving. An exception during restore is
                            // swallowed and the component is kept.
                            bRestored = desktopApp.restoreState(din);
                        }
                        din.close();
                        if (!bRestored) {
                            fComponent = null;
                            fSaveWorthy = false;
                        }
                    } catch (Exception e) {}
                }
            }
        }

        catch( LinkageError e ) {
            // LinkageError is an Error, not an Exception, so it needs its own handler. Both
            // handlers print the message and leave the component null.
            Object args[] = { fClassName };
            System.out.println(MessageFormat.format(sRes.getString("error.UnableToCreateClass"), args));
            fComponent = null;
        }

        catch( Exception e ) {
            Object args[] = { fClassName };
            System.out.println(MessageFormat.format(sRes.getString("error.UnableToCreateClass"), args));
            fComponent = null;
        }
    }

    /**
     * realizeClient will create the component if needed,
     *   set up the frame proxy
     *   set a default dockpath if the current one is deferred
     */

    private void realizeClient(Component userComp) {
		MWFrameProxy frameProxy = null;

		// if the userComp does not exist yet we have to go create it from scratch
		if( userComp == null )
			createClientComponent();

		// If creation failed, the client stays unrealized and a restore does nothing.
		if( fComponent != null ) {
	    	// we have a client object all built and possibly sized from
	    	// the last session. Give it a frame proxy if it has none.

	    	if( getFrameProxy() == null ) {
				// we already have a frame proxy if it is the parent
				Container parent = fComponent.getParent();
				// A component already inside a frame proxy reuses it instead of being wrapped a
				// second time.
				if( parent != null && parent instanceof MWFrameProxy )
					frameProxy = (MWFrameProxy)parent;
				else {
				    if (fTitle == null) {
                                        fTitle = fComponent.getClass().getName();
                                        // Keeps the class name after the last dot, so "a.b.Foo"
                                        // gives "Foo". With no dot, lastIndexOf gives -1 and the
                                        // whole name is kept.
                                        fTitle = fTitle.substring( 1 + fTitle.lastIndexOf( '.' ) ); // get at name
                                    }
					frameProxy = new MWFrameProxy( this, fTitle );
					frameProxy.add( fComponent, "Center" );
				}
				setFrameProxy(frameProxy);

		// Set the size.

                Dimension size = null;
                // A saved size of 0 by 0 means none was stored. In that case the current size is
                // used, or the preferred size if either side of it is 0. Any other pair is used as
                // given.
                if( fInitialHeight == 0 && fInitialWidth == 0 ) {
                    size = fComponent.getSize();
                    if( size.width == 0 || size.height == 0 )
                        size = fComponent.getPreferredSize();
                } else {
                    size = new Dimension(fInitialWidth, fInitialHeight);
                }

                ((Component)getFrameProxy()).setSize(size.width, size.height);
                fComponent.setSize(size.width, size.height);
		    }

	    // Create a default destination, if there is not one.

            if( fDockPath.isDeferred() ) {
                                // A deferred path has no concrete location yet, so a path is built
                                // from the frame proxy, and any unset last paths are seeded from
                                // it.
                                initDockPaths( new DTDockPath( fFrameProxy ) );
		    }

      fFrameProxy.setDTClient( this );
      fFrameProxy.setVisible( true );
      
		} 
		
    }

    private void initDockPaths(DTDockPath dp)
    {
        // A null path leaves the current one unchanged.
        if (dp == null) return;

        fDockPath = dp;

        // Container ID 0 is the main frame; any other ID is a separate frame. A last path still
        // unset on the other side gets a fixed default, so moving between the two always has a
        // target.
        if (fDockPath.getContainerID() != 0) {
            // its an external dockpath...
            if (fLastExternalDockPath == null) setLastExternalDockPath(fDockPath);
            if (fLastInternalDockPath == null) setLastInternalDockPath(new DTDockPath("EN"));
        } else {
            // its an internal dockpath
            if (fLastInternalDockPath == null) setLastInternalDockPath(fDockPath);
            if (fLastExternalDockPath == null) setLastExternalDockPath(new DTDockPath(10,10,400,400));
        }
    }

    /**
     * remove this client from its clientFrame, on the event queue thread.
     */
    public int undock(boolean bSaveStub) {
        if (MWUtils.isAWTEventQueueThread()) {
            return doUndock(bSaveStub);
        } else {
            // Off the event thread, the work is posted there and this call waits for it. Here the
            // result is always 0, whatever doUndock returned.
            QueueEvent.postAndWait(new DeferredUndock(this, bSaveStub));
            return 0;
        }
    }

    /**
     * protected accessor method for deferred method call during
     * undock processing
     */
    protected int doUndock(boolean bSaveStub) {
        int returnValue = 0;

        DTClientFrame clientFrame = getClientFrame();
        if (clientFrame != null) {
            // this client is in a clientframe so its 'really' docked

            if (bSaveStub) {
                // A nonzero result from closing stops the undock and leaves the client in its
                // frame.
                returnValue = notifyClose();
            }

            // Take the component away from the clientframe and remember
            // where it was.

            if (returnValue == 0) {
                removeFromClientFrame();

                // Records the location just left as the last internal or external path, so a later
                // move back returns there.
                if (fDockPath.getContainerID() != 0) {
                    setLastExternalDockPath(fDockPath);
                } else {
                    setLastInternalDockPath(fDockPath);
                }
            }
        }

    if(fDesktop != null && fComponent != null
       && (fComponent instanceof FileBrowser || fComponent instanceof WorkspaceBrowser)) {
        // After a file or workspace browser leaves, the main frame's menu bar is rebuilt for that
        // frame's active client.
        DTExternalFrame mainFrame = fDesktop.getMainFrame();
		if(mainFrame != null)
			mainFrame.restoreMenuBar(mainFrame.getDTContainer().getActiveClient());
        }

        return returnValue;
    }


    /**
     * restore the clientFrame associated with this object. If this client is
     * not docked, it is restored to the location given by its dock path.
     */
    public void restore(boolean bActivate) {
        if (MWUtils.isAWTEventQueueThread()) {
            doRestore(bActivate);
        } else {
            QueueEvent.postAndWait(new DeferredRestore(this, bActivate));
        }
    }

    /**
     * protected accessor method for deferred method call during
     * restore processing
     */
    protected void doRestore(boolean bActivate) {
        // Realizing first creates the component from its class name if needed; if creation fails,
        // the restore ends.
        realizeClient( fComponent );
		if( fComponent == null )
		    return;     // cant do anything with it if it is null

        // An undocked client is put back at the location its dock path describes.
        if( !isDocked() ) {
                        // Not docked -- have to restore to its dock path
                        DTDockPath dp = fDockPath.realizeDockPath( fDesktop, getTitle() );
                        dp.restoreClient( this );
                    }

            if( bActivate ) {
                DTClientFrame clientFrame = getClientFrame();
                if ( clientFrame != null)
                {
                    DTContainer dtContainer = clientFrame.getDTContainer();
                    if( dtContainer != null ) {
                        DTExternalFrame externalFrame = dtContainer.getContainingFrame();

                // If the containing frame has been hidden, make it
                // visible again now that the client is back in it.
                if( !((Component)externalFrame).isVisible())
                    externalFrame.setVisible(true);

            clientFrame.showClient(this, true);
            activate();

        if(fDesktop != null && (fComponent instanceof FileBrowser || fComponent instanceof WorkspaceBrowser)) {
			DTExternalFrame mainFrame = fDesktop.getMainFrame();
			if(mainFrame != null)
				mainFrame.restoreMenuBar(mainFrame.getDTContainer().getActiveClient());
		}
            }

                }
            }
        // Tells a DTApplication whether it ended up in the main frame or in a separate frame.
        if( fDesktop != null ) {
            if (getClientFrame() != null && getClientFrame().getDTContainer() != null) {
                if (fDesktop.getMainFrame() == getClientFrame().getDTContainer().getContainingFrame()) {
        notifyDocked();
                } else {
                    notifyUndocked();
                }
            }
    }
    }

    private void removeFromClientFrame()
    {
        DTClientFrame clientFrame = getClientFrame();

                if (clientFrame != null) {
                    // If we can't get a dockpath, make an external one.
                    try {
                        // getDockPath refreshes fDockPath from the frame before the client leaves
                        // it. If that throws, an external path is used instead.
                        getDockPath();
                    } catch (Exception e) {
                        fDockPath = new DTDockPath ("E");
                    }
                    clientFrame.undockClient(this);
                }

        // Clearing the frame also unchecks the view-menu item.
        setClientFrame(null);
    }

    protected int toggleViewState() {
        int returnValue = 0;
        // A docked client undocks with a close request, which may refuse. An undocked client is
        // restored and activated.
        if( isDocked() )
            returnValue = undock(true);
        else
            restore(true);
        if (fDesktop != null) {
            fDesktop.updateDockPaths();
        }
        return returnValue;
    }

    public void destroyAndRemove()
    {
        // take it out of the client frame first
        removeFromClientFrame();
        // With a desktop the client is removed from it; without one, it is only undocked, with no
        // close request.
        if (fDesktop != null) {
            fDesktop.removeClient(this);
        } else {
            undock(false);
        }
    }

    public int notifyClose()
    {
        int returnValue = 0;
        // Only the listed component types are asked to close. For every other component this
        // returns 0, which lets the undock go ahead.
        if (fComponent instanceof MWWindowOwner) {
            // only these components are asked to close
            if(     fComponent instanceof EditorViewContainer       ||
                    fComponent instanceof WorkspaceBrowser          ||
                    fComponent instanceof Codepad                   ||
                    fComponent instanceof MatlabCommandWidget       ||
                    fComponent instanceof CommandHistory            ||
                    fComponent instanceof ArrayEditor               ){
                returnValue = ((MWWindowOwner)fComponent).closeWindow();
            }
        }
        return returnValue;
    }
    private void notifyUndocked()
    {
        Component appComp = getClientComponent();
        if(appComp != null && appComp instanceof DTApplication) {
            ((DTApplication)appComp).undocked();
        }
    }
    private void notifyDocked()
    {
        Component appComp = getClientComponent();
        if(appComp != null && appComp instanceof DTApplication) {
            ((DTApplication)appComp).docked();
        }
    }

    void moveOutOfDesktop() {
        // Requires a client frame; fClientFrame is dereferenced without a check.
        DTContainer dtContainer = fClientFrame.getDTContainer();
        DTExternalFrame externalFrame = dtContainer.getContainingFrame();
        externalFrame.resetMenuBar();

        // The menu bar is cleared only when the frame stays open, the client is not tabbed, and
        // its frame sits directly in the container.
        if (   !externalFrame.destroyOnLastClient() && !fClientFrame.isTabbed()
            && ((Component)fClientFrame).getParent() == dtContainer)
             externalFrame.restoreMenuBar(null);
        // Undocks without a close request, then restores at the last external location.
        undock(false);
        fDockPath = fLastExternalDockPath;
        restore(true);
        if (fDesktop != null) {
            fDesktop.updateDockPaths();
        }
    }

    void moveIntoDesktop() {
        DTContainer dtContainer = fClientFrame.getDTContainer();
        dtContainer.getContainingFrame().resetMenuBar();
        // Undocks without a close request, then restores at the last internal location.
        undock(false);
        fDockPath = fLastInternalDockPath;
        restore(true);
        if (fDesktop != null) {
            fDesktop.updateDockPaths();
        }
    }

    MWMenuBar mergeMenus(MWMenuBar defMenuBar) {
	MWMenuBar menuBar = defMenuBar;
	if (fComponent instanceof DTApplication) {
	    menuBar = ((DTApplication)fComponent).mergeMenus(menuBar);
	}
	return menuBar;
    }

    public DTClientFrame getClientFrame() {

    return fClientFrame;
    }

    void setClientFrame(DTClientFrame clientFrame) {
 	fClientFrame = clientFrame;        // will be null when undocked

	if ( fDesktop != null && fMenuItem != null) {
	    // The view-menu item is checked exactly when the client is docked.
	    DTMenuBar.setViewMenuItemState(fMenuItem, (fClientFrame != null));
            ((MWMenuItem)fMenuItem).setState(fClientFrame != null);
	}
    }

    public DTDockPath getDockPath() {
        // get dock path will always get the true location.
        if (getClientFrame() != null) {
            fDockPath = getClientFrame().getDockPath();
	}
        return fDockPath.cloneIt();
    }

    public void setDockPath(DTDockPath dockPath) {
        // The undock sends a close request; the new path is stored even if that returns nonzero,
        // and it is used at the next restore.
        undock(true);
        fDockPath = dockPath;
    }

    public void updateDockPath() {
        // get dock path will always get the true location.
        if (getClientFrame() != null) {
            fDockPath = getClientFrame().getDockPath();
	}
    }

    public DTDockPath getLastInternalDockPath() {
        return fLastInternalDockPath;
    }

    public void setLastInternalDockPath(DTDockPath dockPath) {
        fLastInternalDockPath = dockPath;
    }

    public DTDockPath getLastExternalDockPath() {
        return fLastExternalDockPath;
    }

    public void setLastExternalDockPath(DTDockPath dockPath) {
        fLastExternalDockPath = dockPath;
    }

    MWFrameProxy getFrameProxy()	{
	return fFrameProxy;	
	
	}
    void setFrameProxy(MWFrameProxy frameProxy)	{
	fFrameProxy = frameProxy;
	}

    public String getTitle()
    {
        return fTitle;
    }
    public void setTitle(String title) {
        fTitle = title;

        // update the title for the client frame if we have one
        DTClientFrame clientFrame = getClientFrame();
        if (clientFrame != null) {
            clientFrame.updateTitle(this);
        }

        // update the menu item if it exists
        if (fMenuItem != null) {
            fMenuItem.setLabel( getShortName());
        }
    }

    MWCheckboxMenuItem getMenuItem()
    {
        return fMenuItem;
    }
    void setMenuItem(MWCheckboxMenuItem menuItem)
    {
        fMenuItem = menuItem;
    }

    boolean getInitialVisibility()
    {
        return fInitialVisibility;
    }
    void setInitialVisibility(boolean bVisible)
    {
        fInitialVisibility = bVisible;
    }

    protected int getSplitterDividerLocation()
    {
        int iDivLoc = 0;
        if(fClientFrame != null) {
            Container parent = ((Component)fClientFrame).getParent();
            if(parent instanceof MWSplitter) {
                iDivLoc = ((MWSplitter)parent).getDividerLocation();
            }
        }
        return iDivLoc;
    }

    boolean isViewMenuEntry()
    {
        boolean isMenuEntry = true;
        Component comp = getClientComponent();
        if(comp != null) {
            if(comp instanceof DTApplication) {
                int appType = ((DTApplication)comp).getApplicationType();
                // Application type 2 gets no View menu entry.
                if(appType == 2) {
                    isMenuEntry = false;
                }
            }
        } else if (fClassName != null) {
            // Before the component exists, only the class name can be checked.
            if (fClassName.endsWith("EditorViewContainer")) {
                isMenuEntry = false;
            }
        }

        return isMenuEntry;
    }

    protected void setPostProcessState(int iSplitterLoc, boolean bOnTop)
    {
        fInitialSplitterLocation = iSplitterLoc;
        fOnTop = bOnTop;
    }

    public void dontFixupSplitter() {
        fInitialSplitterLocation = UNSPECIFIED_LOCATION;
    }

    int getCommandID()
    {
        int iCommand = 0;
        if(fMenuItem != null)
            iCommand = ((MWMenuComponent)fMenuItem).getCommand();
        return iCommand;
    }


    //accessor and convenience methods

    Component getFirstLayer() {
        return fFrameProxy;
    }

    public Component getClientComponent() {
	return fComponent;
    }

    void setDesktop(Desktop desktop) {
	fDesktop = desktop;
    }


    public void setStatusText(String text)
    {
        // forward to the status if we are docked
        if (getClientFrame() != null) {
            getClientFrame().getDTContainer().setStatusText(text);
        }
    }

    public void setStatusBar(Object statusBar) {
        // forward to the status if we are docked
        if (getClientFrame() != null) {
            getClientFrame().getDTContainer().setStatusBar((MWStatusBar)statusBar);
        }
    }

    public boolean isDocked() {
        // docked means the client is in a client frame
        if (fClientFrame == null) return false;
        return true;
    }
    void postRestoreFixup() {
        if (fClientFrame != null) {
            // this is really fixup stuff that needs to happen after startup
            Container parent = ((Component)fClientFrame).getParent();
            // Applies the saved divider location only when the frame sits in a splitter;
            // dontFixupSplitter turns this off.
            if (parent instanceof MWSplitter && fInitialSplitterLocation != UNSPECIFIED_LOCATION) {
                ((MWSplitter)parent).setDividerLocation(fInitialSplitterLocation);
                // the client portion needs to do repaint at this stage
                getClientComponent().repaint();
            }
            // Brings the saved active client to the front without activating it.
            if (fOnTop) fClientFrame.showClient(this, false);
        }
    }
    public int closeWindow() {
        int returnValue = 0;
        // Closing a docked client moves it out to its last location instead of destroying it. When
        // undocked, this returns 0 and does nothing.
        if (isDocked()) {
            // cause the client to undock and appear in its last location
            returnValue = toggleViewState();
        }
        return returnValue;
    }
    public void activate() {
        Component clientComp = getClientComponent();
        if (clientComp != null) {
            clientComp.requestFocus();
        }
        setActive(true);
    }
    public void show() {
        if (fClientFrame != null) {
            fClientFrame.showClient(this, false); // don't set as active client
        }
    }
    public void setActive(boolean activate)
    {
        if (fComponent instanceof MWWindowOwner) {
            ((MWWindowOwner)fComponent).setActive(activate);
        }

        if (fFrameProxy != null) fFrameProxy.setActive(activate);

        if (fClientFrame != null) {
            fClientFrame.setActive(activate);
            // Only activation makes this the frame's active client; deactivating leaves the
            // frame's choice as it is.
            if (activate) fClientFrame.setActiveClient(this);
        }
    }

    /**
     * Requires a client frame; fClientFrame is dereferenced without a check.
     */
    public void activateNextClient(boolean forward)
    {
        // ask the client frame to pass forward or backwards
        if (forward) {
            fClientFrame.activateNextClient(this);
        } else {
            fClientFrame.activatePreviousClient(this);
        }
    }

    // returns the short name of this client. If this client is a
    // desktop application with a non-null short name, that name is used;
    // otherwise the title.
    public String getShortName() {
        String name = fTitle;
        // get the name from the component if it is an application
        Component comp = getClientComponent();
        if (comp instanceof DTApplication) {
            String tmp = ((DTApplication)comp).getShortName();
            if (tmp != null) {
                name = tmp;
            }
        }
        return name;
    }

    // returns the long name of this client, which is its title.
    public String getLongName() {
        return fTitle;
    }
    public void saveDesktopClient(BufferedWriter writer, FileOutputStream fos) throws Exception  {
        Component clientComp = fComponent;
        // A client whose component was never created writes its initial values back, so it
        // survives another save and load unchanged.
        if (clientComp == null) {
            // client was in the list but its component was never created
            writer.write(fClassName);
            writer.newLine();
            writer.write(fTitle);
            writer.newLine();
            writer.write(Integer.toString(fInitialWidth));
            writer.newLine();
            writer.write(Integer.toString(fInitialHeight));
            writer.newLine();
        } else {
            Dimension size = clientComp.getSize();
            writer.write(clientComp.getClass().getName());
            writer.newLine();
            if  (clientComp instanceof EditorViewContainer) {
                writer.write(((EditorViewContainer)clientComp).getSaveTitle());
            } else {
                writer.write(fTitle);
            }
            writer.newLine();
            writer.write(Integer.toString(size.width));
            writer.newLine();
            writer.write(Integer.toString(size.height));
            writer.newLine();
        }
        // current location
        getDockPath().writeDockPath(writer);

        // save dock last paths
        fLastInternalDockPath.writeDockPath(writer);
        fLastExternalDockPath.writeDockPath(writer);

        // is it docked
        writer.write((new Boolean(isDocked())).toString());
        // Written as "true" or "false" and read back with Boolean.valueOf.
        writer.newLine();

        // if there is a client frame is this the active one
        boolean bActive = false;
        if(isDocked() ) {
            DTClientFrame clientFrame = getClientFrame();
            if (clientFrame != null) {
                // Only a docked client that is its frame's active client is saved as active; on
                // load this flag becomes fOnTop.
                if (this == clientFrame.getActiveClient()) bActive = true;
            }
        }
        writer.write((new Boolean(bActive)).toString());

        writer.newLine();

        // splitter divider location
        int iDivLoc = getSplitterDividerLocation();
        // This is 0 when the client is not inside a splitter.
        writer.write(Integer.toString(iDivLoc));
        writer.newLine();

        // save any state info for this client
        if (clientComp != null && clientComp instanceof DTApplication) {
            // write it out to a byte stream so we can get the size, write
            // the size and then write the data
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            ((DTApplication)clientComp).saveState(dos);
            dos.flush();
            // The state is serialized into memory first because its length must be written before
            // the data.
            int size = dos.size();
            writer.write(Integer.toString(size));
            writer.newLine();
            // The text writer and the raw byte stream share one file, so the writer is flushed
            // before the bytes go out to keep the count line ahead of the data. For example, a
            // 5-byte state writes "5", a newline, the 5 bytes, then another newline.
            writer.flush(); // so the file is correctly ordered
            if (size > 0) {
                fos.write(bos.toByteArray());
                writer.newLine();
                writer.flush();
            }
            dos.close();
        } else {
            // Clients without saved state still write a count of 0, so every record has the same
            // layout.
            writer.write("0");
            writer.newLine();
            writer.flush();
        }
    }
    public static DTClient createDesktopClient(Desktop desktop, BufferedReader desktopReader)
    {

        DTClient newClient = null;

        String clientClassName;
        String clientTitle;

        boolean bDocked = false;
        boolean bActive = false;

        int iWidth = 0;
        int iHeight = 0;
        int iSplitDivLoc = 0;

        int iStateSize = 0;

        DTDockPath dockPath;
        DTDockPath lastInternalDockPath;
        DTDockPath lastExternalDockPath;

        byte[] stateData = null;

        try {
            // Fields are read in exactly the order saveDesktopClient writes them: class name,
            // title, width, height, three dock paths, docked, active, divider location, then the
            // state block. Adding or moving a field in one method needs the same change in the
            // other.
            clientClassName = desktopReader.readLine();
            clientTitle = desktopReader.readLine();
            iWidth = Integer.parseInt(desktopReader.readLine());
            iHeight = Integer.parseInt(desktopReader.readLine());
            dockPath = DTDockPath.readDockPath(desktopReader);
            lastInternalDockPath =  DTDockPath.readDockPath(desktopReader);
            lastExternalDockPath =  DTDockPath.readDockPath(desktopReader);
            bDocked = Boolean.valueOf(desktopReader.readLine()).booleanValue();
            bActive = Boolean.valueOf(desktopReader.readLine()).booleanValue();
            iSplitDivLoc = Integer.valueOf(desktopReader.readLine()).intValue();

            // The state block has the layout saveDesktopClient writes: a line with the byte count,
            // then that many raw bytes, then a line separator. A count of 0 means no bytes and no
            // trailing separator.
            iStateSize = Integer.parseInt(desktopReader.readLine());
            if (iStateSize != 0) {
                stateData = new byte[iStateSize];

                // read the state as characters and narrow each one to a byte

                char[] buffer = new char[iStateSize];
                // Each char read is narrowed to its low 8 bits, so a saved count of 5 consumes 5
                // chars from the reader and gives 5 bytes.
                int iRead = 0;
                while (iRead < iStateSize) {
                    int n = desktopReader.read(buffer, iRead, iStateSize - iRead);
                    if (n < 0) {
                        throw new EOFException();
                    }
                    iRead += n;
                }
                for (int i=0; i < iStateSize; i++) {
                    stateData[i] = (byte)(buffer[i]);
                }
                String newLine = System.getProperty("line.separator");
                // Skips the separator written after the raw bytes, so the next read starts on a
                // fresh line.
                desktopReader.skip(newLine.length());
            }

            newClient = new DTClient(desktop, clientClassName, clientTitle, dockPath, lastInternalDockPath, lastExternalDockPath, iWidth, iHeight, stateData);
            newClient.setPostProcessState(iSplitDivLoc, bActive);
            // The saved divider location and active flag are stored before the client is added, so
            // postRestoreFixup can apply them later.
            desktop.addClient(newClient, bDocked);
        } catch (Exception e) {
            newClient = null;
        }

        return newClient;
    }

}
