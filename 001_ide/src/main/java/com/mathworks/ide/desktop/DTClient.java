/*
 * Wraps one component hosted by the desktop, tracking where it sits (its current dock path plus
 * the last internal and last external path) and moving it between docked and undocked states. A
 * client is built either from a live component or, during restore, from a class name and saved
 * bytes. In the second case realizeClient later creates the component, replays its state and wraps
 * it in an MWFrameProxy, and restore then places it through its dock path. Docked means attached
 * to a DTClientFrame, which setClientFrame records and which also drives the view-menu checkbox.
 * saveDesktopClient and createDesktopClient write and read the same line-based record, so their
 * field order must stay in step.
 */
package com.mathworks.ide.desktop;

import com.mathworks.ide.arrayeditor.ArrayEditor;
import com.mathworks.ide.browsers.FileBrowser;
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
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.util.DTClientLink;

import java.awt.BorderLayout;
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

public class DTClient implements MWWindowOwner, DTClientLink
{
    private Desktop             fDesktop;
    private Component           fComponent;
    private String              fTitle;
    private MWFrameProxy        fFrameProxy;
    private DTClientFrame       fClientFrame;
    private MWCheckboxMenuItem  fMenuItem;
    /**
     * Where the client is or will be placed; getDockPath refreshes it from the client frame while
     * docked.
     */
    private DTDockPath          fDockPath;
    /**
     * Path that moveIntoDesktop restores to: the last path seen with container ID 0, or the
     * default from initDockPaths.
     */
    private DTDockPath          fLastInternalDockPath;
    /**
     * Path that moveOutOfDesktop restores to: the last path seen with a nonzero container ID, or
     * the default from initDockPaths.
     */
    private DTDockPath          fLastExternalDockPath;
    /**
     * Class the desktop instantiates when the component has not been created yet; null for clients
     * built from a live component.
     */
    private String              fClassName;
    /**
     * Width and height from the restore record; both 0 tells realizeClient to size the frame from
     * the component itself.
     */
    private int                 fInitialWidth;
    private int                 fInitialHeight;
    private int                 fInitialSplitterLocation;
    private boolean             fFixupSplitter = true;
    /**
     * Splitter position and bring-to-front flag are held from the restore record until
     * postRestoreFixup applies them.
     */
    protected boolean           fOnTop = false;
    private boolean             fInitialVisibility = false;
    /**
     * State bytes from the restore record, replayed into the component once it exists and written
     * back unchanged if the client is saved before then.
     */
    private byte[]              fInitialData;

    /**
     * The title and desktop are set before realizeClient because it names the frame proxy from
     * fTitle; with a null component, realization waits until restore.
     */
    public DTClient(Desktop desktop, Component component, String title, DTDockPath dockPath)
    {
        fComponent = component;
        initDockPaths(dockPath);
        fTitle = title;
        setDesktop(desktop);
        
        if (component != null) {
            realizeClient(fComponent);
        }
    }
 
    // used for restoring a desktop client when instance hasn't yet been created
    public DTClient(Desktop desktop, String className, String title, DTDockPath dockPath,
                    DTDockPath lastInternalDockPath, DTDockPath lastExternalDockPath, 
                    int initialWidth, int initialHeight, byte[] initialData)
    {
        // The main constructor runs initDockPaths first, which fills still-null last paths with
        // defaults; the saved last paths below then replace those defaults.
        this(desktop, null, title, dockPath);     // call main constructor, do rest of consts here
        
        if (lastInternalDockPath != null) {
            setLastInternalDockPath(lastInternalDockPath);
        }
        
        if (lastExternalDockPath != null) {
            setLastExternalDockPath(lastExternalDockPath);
        }
        
        fClassName = className;
        fInitialWidth = initialWidth;
        fInitialHeight = initialHeight;
        fInitialData = initialData;
    }

    /**
     * Creates the component from fClassName if needed, replays fInitialData into it, and puts it
     * in an MWFrameProxy that is sized only when the proxy is first set. It can run again: an
     * existing proxy is kept and only the dock-path reset and visibility steps repeat.
     */
    private void realizeClient(Component component)
    {
        MWFrameProxy frameProxy = null;

        // create an instance of client if needed
        if (component == null) {
            // If the desktop returns null here, the rest is skipped and restore returns early.
            fComponent = fDesktop.createComponentFromClass(fClassName);
            
            if ((fComponent instanceof DTApplication) && (fInitialData != null)) {
                try {
                    ByteArrayInputStream inputArray = new ByteArrayInputStream(fInitialData);
                    DataInputStream inputStream = new DataInputStream(inputArray);
                    ((DTApplication)fComponent).restoreState(inputStream);
                    inputStream.close();
                }
                catch (Exception e) { 
                    // swallow restore failures
                }
            }
        }

        if (fComponent != null) {
            // initialize client if needed
            if (getFrameProxy() == null) {
                Container parent = fComponent.getParent();
                // A component already inside an MWFrameProxy reuses that proxy instead of being
                // wrapped in a second one.
                if ((parent == null) || !(parent instanceof MWFrameProxy)) {
                    if (fTitle == null) {
                        // Without a title the unqualified class name is used: a class named
                        // a.b.Viewer gives "Viewer", and a name with no dot is kept whole because
                        // lastIndexOf returns -1.
                        fTitle = fComponent.getClass().getName();
                        fTitle = fTitle.substring(fTitle.lastIndexOf('.') + 1);
                    }
                    
                    frameProxy = new MWFrameProxy(this, fTitle);
                    frameProxy.add(fComponent, BorderLayout.CENTER);
                }
                else {
                    frameProxy = (MWFrameProxy)parent;
                }

                setFrameProxy(frameProxy);

                // allow the view to set the size of our frame
                Dimension d = null;
                // Both saved sizes 0 means there is no saved size, so the component's current size
                // is used, falling back to its preferred size when either side is 0. Otherwise the
                // saved pair is used as is, so a saved 300 by 0 stays 300 by 0.
                if ((fInitialHeight == 0) && (fInitialWidth == 0)) {
                    d = fComponent.getSize();
                    if ((d.width == 0) || (d.height == 0)) {
                        d = fComponent.getPreferredSize();
                    }
                }
                else {
                    d = new Dimension(fInitialWidth, fInitialHeight);
                }

                fFrameProxy.setSize(d.width, d.height);
                fComponent.setSize(d.width, d.height);
            }

            // reset defer locations (if necessary)
            if (fDockPath.isDeferred()) {
                // A deferred path is replaced by one built from the proxy; initDockPaths records
                // it as a last path only where none is set yet.
                initDockPaths(new DTDockPath(fFrameProxy));
            }

            // Links the proxy back to this client on every call, including when the proxy was
            // found as an existing parent.
            fFrameProxy.setDTClient(this);

            // set window visible by default
            fFrameProxy.setVisible(true);
        }
    }

    /**
     * Sets the current path and fills only missing last paths. A nonzero container ID counts as
     * external and seeds the last external path, an ID of 0 counts as internal, and the other side
     * gets a fixed default. A null path changes nothing.
     */
    private void initDockPaths(DTDockPath dockPath)
    {
        if (dockPath != null) {
            fDockPath = dockPath;
            
            if (fDockPath.getContainerID() != 0) {
                if (fLastExternalDockPath == null) {
                    setLastExternalDockPath(fDockPath);
                }
                
                if (fLastInternalDockPath == null) {
                    setLastInternalDockPath(new DTDockPath("EN"));
                }
            }
            else {
                if (fLastInternalDockPath == null) {
                    setLastInternalDockPath(fDockPath);
                }
                
                if (fLastExternalDockPath == null) {
                    setLastExternalDockPath(new DTDockPath(10, 10, 400, 400));
                }
            }
        }
    }

    /**
     * Detaches the client from its client frame, first asking the component when notify is true; a
     * nonzero status from notifyClose stops the detach and is returned to the caller. After
     * detaching, the path just read from the frame is stored as the last internal or external
     * path, which moveIntoDesktop and moveOutOfDesktop read later.
     */
    public int undock(boolean notify)
    {
        int status = 0;
        
        if (getClientFrame() != null) {
            if (notify) {
                status = notifyClose();
            }
            
            if (status == 0) {
                removeFromClientFrame();
                
                // Container ID 0 marks an internal path, as in initDockPaths.
                if (fDockPath.getContainerID() != 0) {
                    setLastExternalDockPath(fDockPath);
                }
                else {
                    setLastInternalDockPath(fDockPath);
                }
            }
        }
        
        // hack to fix the view menu when client 
        // will not close (e.g. workspace or filebrowser)
        if (fDesktop != null) {
            // For file and workspace browsers the main frame's menu bar is rebuilt for its active
            // client, even when nothing was undocked or the close was refused.
            if (fComponent != null) {
                if (fComponent instanceof FileBrowser 
                        || fComponent instanceof WorkspaceBrowser) {
                    DTExternalFrame mainFrame = fDesktop.getMainFrame();
                    if (mainFrame != null) {
                        mainFrame.restoreMenuBar(mainFrame.getDTContainer().getActiveClient());
                    }
                }
            }
        }

        return status;
    }

    /**
     * Places an undocked client at fDockPath. When firstTime is true it also shows the containing
     * frame, brings the client to the front and makes it active. It returns quietly when no
     * component could be created.
     */
    public void restore(boolean firstTime)
    {
        // do this in case the first realizeClient didn't work
        realizeClient(fComponent);
        
        if (fComponent == null) {
            return;
        }

        // if undocked, restore the client at its dock path
        if (!isDocked()) {
            // realizeDockPath resolves the stored path into a place in the desktop, and this
            // client is handed to it through restoreClient.
            fDockPath.realizeDockPath(fDesktop, getTitle()).restoreClient(this);
        }

        if (firstTime) {
            DTClientFrame clientFrame = getClientFrame();
            if (clientFrame != null) {
                DTContainer container = clientFrame.getDTContainer();
                
                if (container != null) {
                    DTExternalFrame externalFrame = container.getContainingFrame();
                    // During a first restore the containing frame may still be hidden, so it is
                    // made visible before the client is shown.
                    if (!externalFrame.isVisible()) {
                        externalFrame.setVisible(true);
                    }
                    
                    clientFrame.showClient(this, true);
                    activate();
                    
                    // hack to fix the view menu:
                    if (fDesktop != null) {
                        if (fComponent != null) {
                            if (fComponent instanceof FileBrowser 
                                                    || fComponent instanceof WorkspaceBrowser) {
                                DTExternalFrame mainFrame = fDesktop.getMainFrame();
                                if (mainFrame != null) {
                                    mainFrame.restoreMenuBar(mainFrame.getDTContainer().getActiveClient());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Calling getDockPath while still attached copies the frame's current path into fDockPath
     * before the frame drops the client; if that throws, a fixed fallback path is used. The frame
     * reference is cleared even when there was none.
     */
    private void removeFromClientFrame()
    {
        DTClientFrame clientFrame = getClientFrame();

        if (clientFrame != null) {
            try {
                getDockPath();
            }
            catch (Exception e) {
                // fall back to the external frame
                fDockPath = new DTDockPath("E");
            }

            clientFrame.undockClient(this);
        }

        setClientFrame(null);
    }

    /**
     * A docked client undocks after asking the component. An undocked one is restored as on first
     * show and returns 0.
     */
    int toggleViewState()
    {
        int status = 0;
        
        if (isDocked()) {
            status = undock(true);
        }
        else {
            restore(true);
        }
        
        return status;
    }

    /**
     * Detaches from the frame without asking the component, then lets the desktop drop the client.
     */
    public void destroyAndRemove()
    {
        removeFromClientFrame();

        if (fDesktop != null) {
            fDesktop.removeClient(this);
        }
        else {
            undock(false);
        }
    }

    /**
     * Only the listed component types that also implement MWWindowOwner are asked through
     * closeWindow. Any other component reports 0, so it always undocks without a prompt.
     */
    public int notifyClose()
    {
        int status = 0;

        if ((fComponent instanceof MWWindowOwner) && 
            ((fComponent instanceof EditorViewContainer) || 
             (fComponent instanceof WorkspaceBrowser) ||
             (fComponent instanceof Codepad) ||
             (fComponent instanceof ArrayEditor))) {
            status = ((MWWindowOwner)fComponent).closeWindow();
        }
        
        return status;
    }

    /**
     * Undocking without asking saves the current path as a last path; the client is then restored
     * at the last external path. For a client docked with container ID 0, the internal path is
     * saved and fDockPath becomes the same object as fLastExternalDockPath.
     */
    void moveOutOfDesktop()
    {
        undock(false);
        fDockPath = fLastExternalDockPath;
        restore(true);
    }

    /**
     * Mirror of moveOutOfDesktop that restores at the last internal path instead.
     */
    void moveIntoDesktop()
    {
        undock(false);
        fDockPath = fLastInternalDockPath;
        restore(true);
    }

    /**
     * Returns the desktop bar unchanged unless the component is a DTApplication, whose merged bar
     * then replaces it.
     */
    MWMenuBar mergeMenus(MWMenuBar menu)
    {
        if (fComponent instanceof DTApplication) {
            menu = ((DTApplication)fComponent).mergeMenus(menu);
        }
        
        return menu;
    }

    public DTClientFrame getClientFrame() { return fClientFrame; }

    /**
     * Docking state and the view-menu checkbox change together here: a non-null frame checks the
     * item and null unchecks it. With no desktop or no menu item, the menu is left alone.
     */
    void setClientFrame(DTClientFrame clientFrame)
    {
        fClientFrame = clientFrame;

        if (fDesktop != null) {
            if (fMenuItem != null) {
                DTMenuBar.setViewMenuItemState(fMenuItem, (fClientFrame != null));

                // the following is probably redundant? (done in previous line)
                fMenuItem.setState(fClientFrame != null);
            }
        }
    }

    /**
     * While docked, the frame holds the live path, so it is copied into fDockPath first. Callers
     * get cloneIt's result rather than fDockPath itself. When undocked, fDockPath must be
     * non-null.
     */
    public DTDockPath getDockPath() 
    { 
        if (getClientFrame() != null) {
            fDockPath = getClientFrame().getDockPath(); 
        }
        
        return fDockPath.cloneIt(); 
    }

    /**
     * Undocks first, asking the component, because getDockPath overwrites fDockPath from the
     * client frame while docked; the next restore then uses the new path.
     */
    public void setDockPath(DTDockPath path) 
    { 
        undock(true);
        fDockPath = path; 
    }

    public DTDockPath getLastInternalDockPath() { return fLastInternalDockPath; }
    public void setLastInternalDockPath(DTDockPath p) { fLastInternalDockPath = p; }

    public DTDockPath getLastExternalDockPath() { return fLastExternalDockPath; }
    public void setLastExternalDockPath(DTDockPath p) { fLastExternalDockPath = p; }

    MWFrameProxy getFrameProxy() { return fFrameProxy; }
    void setFrameProxy(MWFrameProxy frameProxy) { fFrameProxy = frameProxy; }

    public String getTitle() { return fTitle; }
    /**
     * Keeps the frame title and the view-menu label in step. The menu shows getShortName, which
     * can differ from the title.
     */
    public void setTitle(String title)
    {
        fTitle = title;

        DTClientFrame clientFrame = getClientFrame();
        if (clientFrame != null) {
            clientFrame.updateTitle(this);
        }
        
        if (fMenuItem != null) {
            fMenuItem.setLabel(getShortName());
        }
    }

    MWCheckboxMenuItem getMenuItem() { return fMenuItem; }
    void setMenuItem(MWCheckboxMenuItem menuItem)
    {
        fMenuItem = menuItem;
    }

    boolean getInitialVisibility() { return fInitialVisibility; }
    void setInitialVisibility(boolean initialVisibility)
    {
        fInitialVisibility = initialVisibility;
    }

    /**
     * Returns 0 unless the client frame sits directly in an MWSplitter; saveDesktopClient writes
     * this value into the layout.
     */
    protected int getSplitterDividerLocation()
    {
        int dividerLoc = 0;
        if (fClientFrame != null) {
            Container parent = fClientFrame.getParent();
            if (parent instanceof MWSplitter) {
                dividerLoc = ((MWSplitter)parent).getDividerLocation();
            }
        }
        return dividerLoc;
    }

    /**
     * Document applications are left out of the view menu. Before the component exists only
     * fClassName is known, so a class name ending in EditorViewContainer is excluded instead and
     * any other unrealized client is included.
     */
    boolean isViewMenuEntry()
    {
        boolean status = true;
        
        // document apps shouldn't be in view menu
        Component clientComponent = getClientComponent();
        if (clientComponent != null) {
            if ((clientComponent instanceof DTApplication)) { 
                if (((DTApplication)clientComponent).getApplicationType() == DTApplication.DOCUMENT_APP) {
                    status = false;
                }
            }
        }
        else {
            // if fComponent is null, we're in the middle of restoring - must
            //    do the next best thing
            // editor doesn't get added to view menu
            if ((fClassName != null) && (fClassName.endsWith("EditorViewContainer"))) {
                status = false;
            }
        }
        
        return status;
    }
    
    /**
     * Stored during restore and applied later by postRestoreFixup, once the client sits in its
     * splitter.
     */
    protected void setPostProcessState(int splitterLocation, boolean ontop)
    {
        fInitialSplitterLocation = splitterLocation;
        fOnTop = ontop;
    }
    
    /**
     * Returns 0 when the client has no view-menu item.
     */
    int getCommandID()
    {
        if (fMenuItem != null) {
            return fMenuItem.getCommand();
        }

        return 0;
    }

    Component getFirstLayer() { return fFrameProxy; }

    public Component getClientComponent() { return fComponent; }

    void setDesktop(Desktop desktop) { fDesktop = desktop; }

    /**
     * Status text goes to the docked frame's container; an undocked client drops it.
     */
    public void setStatusText(String statusText)
    {
        if (getClientFrame() != null) {
            getClientFrame().getDTContainer().setStatusText(statusText);
        }
    }

    /**
     * The argument must be an MWStatusBar, otherwise the cast throws ClassCastException; it is
     * ignored while undocked.
     */
    public void setStatusBar(Object statusBar)
    {
        if (getClientFrame() != null) {
            getClientFrame().getDTContainer().setStatusBar((MWStatusBar)statusBar);
        }
    }

    /**
     * Brings the client to the front of its client frame without making it the active client.
     */
    public void show()
    {
        if (fClientFrame != null) {
            fClientFrame.showClient(this, false);
        }
    }

    /**
     * Docked means attached to a client frame; the dock path alone does not decide it.
     */
    public boolean isDocked()
    {
        if (fClientFrame == null) {
            return false;
        }
        return true;
    }
    
    // The desktop restores all splitter locations itself when its layout file holds them.
    public void dontFixupSplitter()
    {
        fFixupSplitter = false;
    }

    /**
     * Applies the values from setPostProcessState once the layout is restored. The splitter is
     * moved unless dontFixupSplitter was called, and an on-top client is brought to the front
     * without being made active. Does nothing while undocked.
     */
    void postRestoreFixup()
    {
        if (fClientFrame != null) {
            Container parent = fClientFrame.getParent();
            if (parent instanceof MWSplitter && fFixupSplitter) {
                ((MWSplitter)parent).setDividerLocation(fInitialSplitterLocation);
                getClientComponent().repaint();
            }
        
            if (fOnTop) {
                fClientFrame.showClient(this, false);
            }
        }
    }

    /**
     * Close request from the window owner: a docked client undocks through toggleViewState and
     * returns its status, while an undocked one returns 0 and is left alone.
     */
    public int closeWindow()
    {
        int status = 0;
        
        if (isDocked()) {
            status = toggleViewState();
        }
        
        return status;
    }
    
    /**
     * Focus goes to the component before the active state is spread to the frames.
     */
    public void activate()
    {
        Component component = getClientComponent();
        
        if (component != null) {
            component.requestFocus();
        }
        
        setActive(true);
    }
    
    /**
     * Spreads the state to the component, the frame proxy and the client frame. On activation the
     * client frame also records this client as its active one, which saveDesktopClient later
     * reads.
     */
    public void setActive(boolean active)
    {
        if (fComponent instanceof MWWindowOwner) {
            ((MWWindowOwner)fComponent).setActive(active);
        }
        
        if (fFrameProxy != null) {
            fFrameProxy.setActive(active);
        }
        
        if (fClientFrame != null) {
            fClientFrame.setActive(active);
            
            if (active) {
                fClientFrame.setActiveClient(this);
            }
        }
    }
    
    /**
     * Needs a client frame; an undocked client gets a NullPointerException here.
     */
    public void activateNextClient(boolean activateNext)
    {
        if (activateNext) {
            fClientFrame.activateNextClient(this);
        }
        else {
            fClientFrame.activatePreviousClient(this);
        }
    }

    // return fComponent's short name - fTitle if fComponent isn't a DTApplication or has none
    public String getShortName()
    {
        String name = fTitle;
        
        if (fComponent instanceof DTApplication) {
            String shortName = ((DTApplication)fComponent).getShortName();
            if (shortName != null) {
                name = shortName;
            }
        }
        return name; 
    }
    
    // return fTitle for now (hack)
    public String getLongName()
    {
        return fTitle;   
    }
    
    /**
     * Writes one record: class name, title, width and height lines, then the current, last
     * internal and last external dock paths, the docked flag, the active flag, the splitter
     * location and a byte count. The state bytes go to binaryStream. createDesktopClient reads the
     * fields back in this order. Both last paths must be non-null, which initDockPaths ensures
     * whenever a dock path was given.
     */
    public void saveDesktopClient(BufferedWriter diskStream, FileOutputStream binaryStream) throws Exception
    {
        Dimension d = null;
        
        // An unrealized client writes its restored class name and size, and below its stored state,
        // so it survives another save without being opened.
        if (fComponent == null) {
            diskStream.write(fClassName);
            diskStream.newLine();
            diskStream.write(fTitle);
            diskStream.newLine();
            diskStream.write(Integer.toString(fInitialWidth));
            diskStream.newLine();
            diskStream.write(Integer.toString(fInitialHeight));
            diskStream.newLine();

        }
        else {
            // A live component saves its real class and current size, not the values it was
            // restored with.
            d = fComponent.getSize();
            diskStream.write(fComponent.getClass().getName());
            diskStream.newLine();
            diskStream.write(fTitle);
            diskStream.newLine();
            diskStream.write(Integer.toString(d.width));
            diskStream.newLine();
            diskStream.write(Integer.toString(d.height));
            diskStream.newLine();
        }
        getDockPath().writeDockPath(diskStream);
        fLastInternalDockPath.writeDockPath(diskStream);
        fLastExternalDockPath.writeDockPath(diskStream);
        diskStream.write(new Boolean(isDocked()).toString());
        diskStream.newLine();

        // see if we're the active client in a client frame
        boolean isClientActive = false;
        
        if (isDocked()) {
            DTClientFrame clientFrame = getClientFrame();
            if ((clientFrame != null) && (this == clientFrame.getActiveClient())) {
                isClientActive = true;
            }
        }

        // saving for restoration later; if we must create an instance of a client,
        // this client will be the active one
        diskStream.write(new Boolean(isClientActive).toString());
        diskStream.newLine();

        diskStream.write(Integer.toString(getSplitterDividerLocation()));
        diskStream.newLine();
        
        // we can only save DTApplications
        if ((fComponent != null) && (fComponent instanceof DTApplication)) {
            // State goes into a memory buffer first so its size can be written as a text line
            // before the bytes. For example, 12 bytes give the line "12", then the 12 bytes on
            // binaryStream, then an empty line on diskStream.
            ByteArrayOutputStream outputArray = new ByteArrayOutputStream();
            DataOutputStream outputStream = new DataOutputStream(outputArray);
            ((DTApplication)fComponent).saveState(outputStream);
            outputStream.flush();
            
            int size = outputStream.size();
            diskStream.write(Integer.toString(size));  // write # bytes on our line
            diskStream.newLine();
            diskStream.flush(); // this may not be necessary. No harm calling here
            
            // A count of 0 writes no bytes and no extra empty line, matching the reader, which
            // skips the separator only for a nonzero count.
            if (size > 0) {
                binaryStream.write(outputArray.toByteArray());  // write bytes to binary stream
                diskStream.newLine();
                diskStream.flush(); // this may not be necessary. No harm calling here
            }
            
            outputStream.close();
        }
        else if ((fComponent == null) && (fInitialData != null) && (fInitialData.length > 0)) {
            // not yet realized: write back the stored initial data
            diskStream.write(Integer.toString(fInitialData.length));
            diskStream.newLine();
            diskStream.flush();
            binaryStream.write(fInitialData);
            diskStream.newLine();
            diskStream.flush();
        }
        else {
            diskStream.write("0");     // write 0 bytes on our line
            diskStream.newLine();
            diskStream.flush(); // this may not be necessary. No harm calling here
        }
    }

    // return a new DTClient object configured with info from the restore file
    public static DTClient createDesktopClient(Desktop desktop, BufferedReader diskStream)
    {
        // Reads the record that saveDesktopClient writes, in the same order. Any parse error,
        // missing line or short read lands in the catch and returns null, so the caller can go on
        // to the next client.
        DTDockPath path, lastInternalPath, lastExternalPath;
        String restoreClassName = null, restoreTitle = null;
        int restoreWidth = 0, restoreHeight = 0, restoreSplitterLocation = 0;
        boolean isClientActive = false, setOnTop = false;
        byte[] initialData = null;
        DTClient client = null;
        int numBytes = 0;
        
        try {
            restoreClassName = diskStream.readLine();
            restoreTitle = diskStream.readLine();
            restoreWidth = Integer.parseInt(diskStream.readLine());
            restoreHeight = Integer.parseInt(diskStream.readLine());
            
            path = DTDockPath.readDockPath(diskStream);
            lastInternalPath = DTDockPath.readDockPath(diskStream);
            lastExternalPath = DTDockPath.readDockPath(diskStream);
            
            // The first flag line, the docked flag on save, is passed to addClient as its second
            // argument. The second, the active flag on save, becomes the on-top setting that
            // postRestoreFixup uses.
            String docked = diskStream.readLine();
            isClientActive = (Boolean.valueOf(docked)).booleanValue();
            
            String activation = diskStream.readLine();
            setOnTop = (Boolean.valueOf(activation)).booleanValue();
            
            String divPos = diskStream.readLine();
            restoreSplitterLocation = (Integer.valueOf(divPos)).intValue();
            
            numBytes = Integer.parseInt(diskStream.readLine());
            
            // A count of n reads exactly n characters, looping because read may return fewer, and
            // keeps the low 8 bits of each as a byte; the platform line separator is then skipped.
            // For a count of 3 with a two-character separator, five characters are consumed after
            // the count line.
            if (numBytes != 0) {
                initialData = new byte[numBytes];
                
                char[] charData = new char[numBytes];
                int numRead = 0;
                while (numRead < numBytes) {
                    int n = diskStream.read(charData, numRead, numBytes - numRead);
                    // Input that ends before the count is met throws, abandoning this client.
                    if (n < 0) {
                        throw new EOFException();
                    }
                    numRead += n;
                }
                
                for (int i = 0; i < numBytes; i++) {
                    initialData[i] = (byte)charData[i];
                }
            
                // to move past the newline in binary
                diskStream.skip(System.getProperty("line.separator").length());
            }
        
            // The deferred constructor is used, so no component exists until realizeClient runs,
            // for example from restore.
            client = new DTClient(desktop, restoreClassName, restoreTitle, path, lastInternalPath, lastExternalPath, restoreWidth, restoreHeight, initialData);
            client.setPostProcessState(restoreSplitterLocation, setOnTop);
            desktop.addClient(client, isClientActive);
        }
        catch (Exception e) { 
            // nonexistent resumed client. 
            // have to fall through here and pickup the remaining clients; otherwise, they don't show up
            client = null;
        }
        return client;
    }
}
