package com.mathworks.mwswing.desktop;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwt.window.MWWindowOwner;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.text.MessageFormat;

import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

/**
 * A client encapsulates a component for docking purposes.
 */
public class DTClient implements MWWindowOwner {

    /**
     * Ctrl+W closes the client through undock(true), so a DTApplication can veto the close by
     * returning nonzero from setViewState.
     */
    static class CloseAction extends MJAbstractAction {
        private DTClient client;
        public CloseAction(DTClient c) {
            super();
            client = c;
            // The label is fixed here, so a later setTitle or lazy creation of the component does
            // not change it.
            setName(createLabel(client.getShortName()));
            setComponentName("CloseComponent");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_W, Event.CTRL_MASK));
        }

        private String createLabel(String compName) {
            Object[] args = new Object[1];
            args[0] = compName;
            return MessageFormat.format(Desktop.sRes.getString("menuitem.CloseThisComponent"), args);
        }

        public void actionPerformed(ActionEvent e) {
            client.undock(true);
        }
    }

    static class DockAction extends MJAbstractAction {
        private DTClient client;
        public DockAction(DTClient c) {
            super();
            client = c;
            setName(createLabel(client.getShortName()));
            setComponentName("Dock");
        }

        private String createLabel(String compName) {
            Object[] args = new Object[1];
            args[0] = compName;
            return MessageFormat.format(Desktop.sRes.getString("menuitem.Dock"), args);
        }

        public void actionPerformed(ActionEvent e) {
            client.moveIntoDesktop();
        }
    }

    static class UndockAction extends MJAbstractAction {
        private DTClient client;
        public UndockAction(DTClient c) {
            super();
            client = c;
            setName(createLabel(client.getShortName()));
            setComponentName("Undock");
        }

        private String createLabel(String compName) {
            Object[] args = new Object[1];
            args[0] = compName;
            return MessageFormat.format(Desktop.sRes.getString("menuitem.Undock"), args);
        }

        public void actionPerformed(ActionEvent e) {
            client.moveOutOfDesktop();
        }
    }

    /**
     * The selected state tracks whether the client is docked, because setClientFrame updates it.
     */
    static class ToggleAction extends MJAbstractAction {
        private DTClient client;
        public ToggleAction(DTClient c) {
            super();
            client = c;
            setName(client.getShortName());
            setComponentName("ToggleView");
            // A new client has no client frame yet, so the action starts unselected.
            setSelected(false);
        }

        public void actionPerformed(ActionEvent e) {
            client.toggleViewState();
        }
    }

    private Desktop             fDesktop;           // A pointer to our desktop
    private Component           fComponent;         // the component we are wrapping
    private String              fTitle;             // the title we will give the component
    private DTFrame             fFrameProxy;        // the frame we put the component into for docking purposes
    private DTClientFrame       fClientFrame;       // a pointer to our parent who decides whom to show/hide
    private DTDockPath          fDockPath;          // how we get to our parent
    private DTDockPath          fLastInternalDockPath;  // where to put ourselves back inside the desktop
    private DTDockPath          fLastExternalDockPath;  // where to put ourselves back outside the desktop
    private int                 fCommandID;         // our view menu command id
    private String              fClassName;         // if this component is to be created lazily, then this would be it's full class name
    private int                 fInitialWidth;      // if this component is to be created lazily, then this is it's initial width
    private int                 fInitialHeight;     // if this component is to be created lazily, then this is it's initial height
    private byte[]              fInitialData;       // if this component is to be created lazily, then this is it's initial data to set
    private int                 fInitialSplitterLocation; // used during init
    protected boolean           fOnTop = false;       // used during init
    private boolean             fInitialVisibility = false; // used during init
    public MJAbstractAction     fCloseAction;
    public MJAbstractAction     fDockAction;
    public MJAbstractAction     fUndockAction;
    public MJAbstractAction     fToggleAction;

    /**
     * A null comp makes the client lazy: the component is created from fClassName on the first
     * restore.
     */
    public DTClient(Desktop dt, Component comp, String name, DTDockPath dp) {
        super();

        fComponent = comp;

        initDockPaths(dp);

        fTitle = name;

        setDesktop(dt);

        // The actions read getShortName(), so fComponent and fTitle must be assigned before they
        // are built.
        fCloseAction = new CloseAction(this);
        fDockAction = new DockAction(this);
        fUndockAction = new UndockAction(this);
        fToggleAction = new ToggleAction(this);

        if (comp != null) {
            realizeClient(comp);
        }
    }

    /**
     * this(...) has already run initDockPaths with dp, which fills in default last paths. A
     * non-null ldip or ldop then overrides those defaults, and a null one keeps them.
     */
    public DTClient(Desktop dt, String className, String name, DTDockPath dp, DTDockPath ldip, DTDockPath ldop, int initialWidth, int initialHeight, byte initialData[]) {
        this(dt, (Component)null, name, dp);

        if (ldip != null) {
            setLastInternalDockPath(ldip);
        }
        if (ldop != null) {
            setLastExternalDockPath(ldop);
        }
        fClassName = className;
        fInitialWidth = initialWidth;
        fInitialHeight = initialHeight;
        fInitialData = initialData;
    }

    /**
     * Any failure to create the component leaves fComponent null after printing a message, and
     * restore() then returns early. A failure inside restoreState is swallowed and the component
     * is kept. Its return value is ignored.
     */
    private void createClientComponent() {
        try {
            fComponent = fDesktop.createComponentFromClass(fClassName);
            if( fComponent instanceof DTApplication ) {
                if( fInitialData != null ) {
                    try {
                        ByteArrayInputStream inData = new ByteArrayInputStream(fInitialData);
                        DataInputStream inBytes = new DataInputStream(inData);
                        DTApplication app = (DTApplication)fComponent;
                        if( app != null ) {
                            app.restoreState(inBytes);
                        }
                        inBytes.close();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (LinkageError le) {
			Object[] args = new Object[1];
			args[0] = fClassName;
			System.out.println(MessageFormat.format(Desktop.sRes.getString("error.UnableToCreateClass"), args));
            fComponent = null;
        } catch (Exception e) {
			Object[] args = new Object[1];
			args[0] = fClassName;
			System.out.println(MessageFormat.format(Desktop.sRes.getString("error.UnableToCreateClass"), args));
            fComponent = null;
		}
    }

    /**
     * When comp is non-null, nothing is created. The frame proxy is built only once, and later
     * calls only redo the deferred-path, setDTClient and visibility steps.
     */
    private void realizeClient(Component comp) {
		Dimension size = null;
        DTFrame frame = null;
        Container parent = null;

        // No component yet: create it lazily from the saved class name
        if (comp == null) {
            createClientComponent();
        }

        if (fComponent != null) {
			if ((frame = getFrameProxy()) == null) {
                /* is our component already hanging on some container? */
				if (((parent = fComponent.getParent()) != null) && (parent instanceof DTFrame)) {
					frame = (DTFrame)parent;
                }
				else {
                    /* If I don't have a title, then use my class name */
                    if (fTitle == null) {
                        String className = fComponent.getClass().getName();

                        /* remove package name and just leave the class name */
                        fTitle = className.substring(className.lastIndexOf('.') + 1);
                    }
    				frame = new DTFrame(this, fTitle);
                    ((Container)frame).add(fComponent, BorderLayout.CENTER);
                }

                /* Remember the frame as our proxy */
                setFrameProxy(frame);

                /* Size the frame and component from the initial size or the component's own size */
                if ((fInitialHeight == 0) && (fInitialWidth == 0)) {
        			size = fComponent.getSize();
        			if ((size.width == 0) || (size.height == 0)) {
        				size = fComponent.getPreferredSize();
        			}
                }
                else {
                    size = new Dimension(fInitialWidth, fInitialHeight);
                }
                ((Component)getFrameProxy()).setSize(size.width, size.height);
                fComponent.setSize(size.width, size.height);
        	}

            /* A deferred dock path is replaced by one based on our frame proxy */
            if (fDockPath.isDeferred()) {
                initDockPaths(new DTDockPath(fFrameProxy));
            }

            /* Let our proxy know we are on some client */
            fFrameProxy.setDTClient(this);

            /* make sure our frame is visible */
            fFrameProxy.setVisible(true);
    	}
    }

    /* Given an initial dock path, make up the internal and external dock paths if they aren't already */
    private void initDockPaths(DTDockPath dp) {
        // A nonzero container ID is treated as outside the desktop: it becomes the last external
        // path and the internal path defaults to "EN". Otherwise it becomes the last internal
        // path. A null dp leaves every path unchanged.
        if (dp != null) {
            fDockPath = dp;
            if (fDockPath.getContainerID() != 0) {
                if (fLastExternalDockPath == null) {
                    setLastExternalDockPath(fDockPath);
                }
                if (fLastInternalDockPath == null) {

                    // default internal dock path
                    setLastInternalDockPath(new DTDockPath("EN"));
                }
            }
            else {
                if (fLastInternalDockPath == null) {
                    setLastInternalDockPath(fDockPath);
                }
                if (fLastExternalDockPath == null) {

                    // 400 by 400 is our default
                    setLastExternalDockPath(new DTDockPath(10, 10, 400, 400));
                }
            }
        }
    }

    /**
     * When a client is going to be removed from our point of view we
     * unparent it.  This way it can later be reparented when needed.
     */
    int undock(boolean ask) {
        // Returns 0 when the client was removed or was not docked. A nonzero result from
        // setViewState leaves it docked. The menu bar is refreshed in every case.
        int rc = 0;

        if (getClientFrame() != null) {
            if (ask) {
                rc = notifyClose();
            }
            if (rc == 0) {
                removeFromClientFrame();

                // removeFromClientFrame has just refreshed fDockPath from the frame, so the
                // position remembered here is the current one.
                if (fDockPath.getContainerID() != 0) {
                    setLastExternalDockPath(fDockPath);
                } else {
                    setLastInternalDockPath(fDockPath);
                }
            }
        }
        if( fDesktop != null && fComponent != null ) {
            DTExternalFrame frame = fDesktop.getMainFrame();
            if( frame != null ) {
                frame.restoreMenuBar( frame.getDTContainer().getActiveClient() );
            }
        }
        return rc;
    }

    /**
     * Docks the client along its dock path if it isn't docked and
     * optionally shows and activates it.
     */
    public void restore(boolean show) {
        // Docks the client along fDockPath if it is not docked. With show, it also makes the
        // containing frame visible, shows the client there and activates it.
        DTClientFrame frame = null;
        DTExternalFrame dtframe = null;

        /* The component may still have to be created */
        realizeClient(fComponent);

        /* If after the lazy creation, our component is still null, then just return */
        if (fComponent == null) {
            return;
        }

        /* If we aren't docked, then dock us somewhere */
        if (!isDocked()) {
            // restoreClient is expected to dock this client so that getClientFrame() is non-null
            // below. Otherwise show does nothing.
            fDockPath.realizeDockPath(fDesktop.getViewManager(), getTitle()).restoreClient(this);
        }

        if (show) {
            frame = getClientFrame();
            if (frame != null) {
                DTContainer dtcontainer = frame.getDTContainer();
                if (dtcontainer != null) {
                    dtframe = dtcontainer.getContainingFrame();

                    /* make sure our containing frame is visible */
                    if (!((Component)dtframe).isVisible()) {
                        dtframe.setVisible(true);
                    }
                    frame.showClient(this, true);

                    /* Make me active */
                    activate();
                    if( fDesktop != null && fComponent != null ) {
                        DTExternalFrame desktopFrame = fDesktop.getMainFrame();
                        if( desktopFrame != null ) {
                            desktopFrame.restoreMenuBar( desktopFrame.getDTContainer().getActiveClient() );
                        }
                    }
                }
            }
        }
    }

    private void removeFromClientFrame() {
        DTClientFrame frame = getClientFrame();

        if (frame != null) {
            try {
                // This is called only for its side effect of copying the frame's current path into
                // fDockPath, and the clone is discarded. If it throws, "E" is used instead.
                getDockPath();
            } catch (Exception e) {
                fDockPath = new DTDockPath("E");
            }

            /* Done using our old guy for now */
            frame.undockClient(this);
        }
        // This also deselects the toggle action, even when no frame was present.
        setClientFrame(null);
    }

    /**
     * This function is used to toggle our view between docked and undocked.
     */
    int toggleViewState() {
        int rc = 0;

        // Undocking asks the application and may be vetoed. Restoring always returns 0.
        if (isDocked()) {
            rc = undock(true);
        }
        else {
            restore(true);
        }
        return rc;
    }

    void destroyAndRemove() {
        // The client is removed without asking, so the undock(false) below finds no client frame
        // and only refreshes the menu bar.
        removeFromClientFrame();

        if( fDesktop != null )
          fDesktop.removeClient(this);
        else
          undock(false);

    }

    /**
     * A component that is not a DTApplication always accepts the close.
     */
    int notifyClose() {
        int rc = 0;
        if( fComponent instanceof DTApplication ) {
            rc = ((DTApplication)fComponent).setViewState(false);
        }
        return rc;
    }


    public void moveOutOfDesktop() {
        // undock must run before fDockPath is replaced, because it stores the current path as a
        // last path. A client that is already external is restored where it was.
        undock(false);
        fDockPath = fLastExternalDockPath;
        restore(true);
    }

    void moveIntoDesktop() {
        undock(false);
        fDockPath = fLastInternalDockPath;
        restore(true);
    }

    public DTClientFrame getClientFrame() {
        return fClientFrame;
    }

    void setClientFrame(DTClientFrame frame) {
        fClientFrame = frame;
        fToggleAction.setSelected(fClientFrame != null);
    }

    public DTDockPath getDockPath() {
        if (getClientFrame() != null) {
            fDockPath = getClientFrame().getDockPath();
        }
        // A clone is returned so callers cannot change this client's path.
        return fDockPath.cloneIt();
    }

    public void setDockPath(DTDockPath dp) {
	    // The new path is assigned whatever undock returns.
	    undock(true);
	    fDockPath = dp;
    }

    DTDockPath getLastInternalDockPath() {
        return fLastInternalDockPath;
    }

    void setLastInternalDockPath(DTDockPath dp) {
        fLastInternalDockPath = dp;
    }

    DTDockPath getLastExternalDockPath() {
        return fLastExternalDockPath;
    }

    void setLastExternalDockPath(DTDockPath dp) {
        fLastExternalDockPath = dp;
    }

    DTFrame getFrameProxy() {
        return fFrameProxy;
    }

    void setFrameProxy(DTFrame proxy) {
        fFrameProxy = proxy;
    }

    public String getTitle() {
        return fTitle;
    }

    public void setTitle(String title) {
        DTClientFrame frame = null;
        fTitle = title;
        frame = getClientFrame();
        if (frame != null) {
            frame.updateTitle(this);
        }

        /* Notify the viewmanager that we changed titles */
        fDesktop.getViewManager().changeClientName();
    }

    boolean getInitialVisibility() {
        return fInitialVisibility;
    }

    void setInitialVisibility(boolean visible) {
        fInitialVisibility = visible;
    }

    protected int getSplitterDividerLocation() {
        // Returns 0 when the client is not docked or its frame is not inside a JSplitPane.
        int divider = 0;

        if (fClientFrame != null) {
            Container parent = ((Component)fClientFrame).getParent();

            if (parent instanceof JSplitPane) {
                divider = ((JSplitPane)parent).getDividerLocation();
            }
        }
        return divider;
    }

    boolean isViewMenuEntry() {
        boolean viewMenuEntry = true;
        Component client = getClientComponent();

        if (client != null) {
            if( client instanceof DTApplication ) {
                if ((((DTApplication)client).getApplicationType() == DTApplication.DOCUMENTAPP)) {
                    viewMenuEntry = false;
                }
            }
        }
        else {
            // Before the component exists, only the class name can be checked. A name ending in
            // "EditorViewContainer" gets no view menu entry.
            if ((fClassName != null) && (fClassName.endsWith("EditorViewContainer"))) {
                viewMenuEntry = false;
            }
        }

        return viewMenuEntry;
    }

    // Used when restoring a saved desktop
    protected void setPostProcessState(int splitterLocation, boolean onTop) {
        // These values are applied later by postRestoreFixup, after the client has been docked.
        fInitialSplitterLocation = splitterLocation;
        fOnTop = onTop;
    }

    int getCommandID() {
        return fCommandID;
    }

    void setCommandID(int id) {
        fCommandID = id;
    }

    // return the outermost component of ours, our frame proxy
    Component getFirstLayer() {
        return (Component)fFrameProxy;
    }


    public Component getClientComponent() {
        return fComponent;
    }

    void setDesktop(Desktop dt) {
        fDesktop = dt;
    }

    public void setStatusText(String statustext) {
      if (getClientFrame() != null) {
          getClientFrame().getDTContainer().setStatusText(statustext);
      }
    }

    public boolean isDocked()
  {
    if (fClientFrame==null)
          return false;
    return true;
    }

    void postRestoreFixup() {
        if (fClientFrame != null) {
            Container parent = ((Component)fClientFrame).getParent();

            if (parent instanceof JSplitPane) {
                ((JSplitPane)parent).setDividerLocation(fInitialSplitterLocation);
                getClientComponent().repaint();
            }

            // The client is brought back to the front if it was the top tab when the desktop was
            // saved.
            if (fOnTop) {
                fClientFrame.showClient(this, false);
            }
        }
    }

    public int closeWindow() {
        int rc = 0;

        // Only docked clients close. The result is undock's, so it can be a veto.
        if (isDocked())
            rc = toggleViewState();

        return rc;
    }

    public void activate() {
        if (getClientComponent() != null) {
            fComponent.requestFocus();
        }

        setActive(true);
    }

    public void setActive(boolean flag)
    {
        if( fComponent instanceof MWWindowOwner ) {
            ((MWWindowOwner) fComponent).setActive(flag);
        }
        if (fFrameProxy != null) {
            fFrameProxy.setActive(flag);
        }
        if (fClientFrame != null) {
            fClientFrame.setActive(flag);
            if (flag) {
                fClientFrame.setActiveClient(this);
            }
        }
    }

    /**
     * Activate the next or previous view in the container from the current view
     * @param activateNext  Should we activate the next or the previous view
     */
    void activateNextClient(boolean activateNext)
    {
        // fClientFrame must be non-null, meaning the client must be docked.
        if (activateNext)
            fClientFrame.activateNextClient(this);
        else
            fClientFrame.activatePreviousClient(this);
    }

    public String getShortName() {
        String name = fTitle;
        if( fComponent instanceof DTApplication ) {
            String shortName = ((DTApplication)fComponent).getShortName();
            // The application's short name overrides the title unless it is null.
            if( shortName != null ) {
                name = shortName;
            }
        }
        return name;
    }

    public String getLongName() {
        return fTitle;
    }

    /**
     * Writes one line per field: class, title, width, height, three dock paths, docked, on top,
     * splitter and byte count. Raw state bytes follow when the count is positive.
     * createDesktopClient reads them back in exactly this order.
     */
    void saveDesktopClient(BufferedWriter out, FileOutputStream outStream) throws Exception {
        boolean wasDocked = false;
        DTClientFrame frame = null;
        int initialDataBytes = 0;
        ByteArrayOutputStream bStream = null;
        DataOutputStream tempOut = null;
        Dimension size = null;

        /* If no component yet, then fClassName must yet to be realized */
        if (fComponent == null) {
            // An unrealized client writes its stored initial size and, further below, its stored
            // initial data.
            out.write(fClassName);
            out.newLine();
            out.write(fTitle);
            out.newLine();
            out.write(Integer.toString(fInitialWidth));
            out.newLine();
            out.write(Integer.toString(fInitialHeight));
            out.newLine();
        }
        else {
            /* Save the size of the component */
            size = fComponent.getSize();

            /* Save our classname first */
            out.write(fComponent.getClass().getName());
            out.newLine();
            out.write(fTitle);
            out.newLine();
            out.write(Integer.toString(size.width));
            out.newLine();
            out.write(Integer.toString(size.height));
            out.newLine();
        }

        /* Save the dock path */
        getDockPath().writeDockPath(out);

        /* Save the last internal dockpath */
        fLastInternalDockPath.writeDockPath(out);

        /* Save the last external dockpath */
        fLastExternalDockPath.writeDockPath(out);

        /* Were we docked or an external window */
        wasDocked = isDocked();
        out.write(new Boolean(wasDocked).toString());
        out.newLine();

        /* Were we the top view in our tabbed container? */
        boolean onTop = false;

        if (wasDocked) {
            frame = getClientFrame();

            if ((frame != null) && (this == frame.getActiveClient())) {
                onTop = true;
            }
        }
        out.write(new Boolean(onTop).toString());
        out.newLine();

        /* Save the splitter divider location */
        int location = getSplitterDividerLocation();
        out.write(Integer.toString(location));
        out.newLine();

        /* If we have a component (already realized) it better be a DTApplication */
        if ((fComponent != null) && (fComponent instanceof DTApplication)) {

            /* Write out components desires of saving itself */
            DTApplication daapp = (DTApplication)fComponent;

            // Process any application specific save data
            bStream = new ByteArrayOutputStream();
            tempOut = new DataOutputStream(bStream);

            //Call the application to save itself
            daapp.saveState(tempOut);
            tempOut.flush();

            // The size is counted after flush, so it is the number of bytes saveState wrote.
            initialDataBytes = tempOut.size();

            out.write(Integer.toString(initialDataBytes));
            out.newLine();
            out.flush();

            if (initialDataBytes > 0)
            {
                // out is flushed first so its buffered lines are not left behind the raw bytes
                // written to outStream. A line break follows the bytes.
                outStream.write(bStream.toByteArray());
                out.newLine();
                out.flush();
            }
            tempOut.close();
        } else if ((fComponent == null) && (fInitialData != null) && (fInitialData.length > 0)) {

            /* Not yet realized: write back the stored initial data */
            out.write(Integer.toString(fInitialData.length));
            out.newLine();
            out.flush();
            outStream.write(fInitialData);
            out.newLine();
            out.flush();
        } else {

            /* No application data to save */
            out.write("0");
            out.newLine();
            out.flush();
        }
    }

    static DTClient createDesktopClient(Desktop dt, BufferedReader in) {
        DTClient client = null;
        String className = null, title = null;
        String widthStr = null, heightStr = null;
        int width = 0, height = 0;
        DTDockPath dockPath = null;
        DTDockPath internalPath = null;
        DTDockPath externalPath = null;
        boolean docked = false, activeClient = false;
        int splitter = 0;
        int initialData = 0;
        byte initialBytes[] = null;

        try {
            /* Read out our classname first */
            className = in.readLine();

            /* Get title of client */
            title = in.readLine();

            /* Get initial width of client */
            widthStr = in.readLine();
            width = Integer.parseInt(widthStr);

            /* Get initial height of client */
            heightStr = in.readLine();
            height = Integer.parseInt(heightStr);

            /* Get our dockpath information */
            dockPath = DTDockPath.readDockPath(in);

            /* Get our last internal dockpath information */
            internalPath = DTDockPath.readDockPath(in);

            /* Get our last external dockpath information */
            externalPath = DTDockPath.readDockPath(in);

            // Only "true", in any case, gives true. Anything else, including null, gives false.
            Boolean b = new Boolean(in.readLine());

            /* Read state if we were docked or external */
            docked = b.booleanValue();

            /* Read state if we were the top visible tab if in tabbed container */
            activeClient = Boolean.valueOf(in.readLine()).booleanValue();

            /* Read state of the divider between upper and lower splitpanes */
            splitter = Integer.valueOf(in.readLine()).intValue();

            /* Read initial data size */
            initialData = Integer.parseInt(in.readLine());

            /* Should we read in the components desktop data? */
            if (initialData != 0) {
                // A negative count throws here and the whole client is dropped.
                initialBytes = new byte[initialData];

                char temp[] = new char[initialData];
                // Each byte was saved as one char. The (byte) cast keeps its low 8 bits, so values
                // round-trip only when the reader maps each byte to one char. read is repeated
                // until all chars have arrived.
                int readCount = 0;
                while (readCount < initialData) {
                    int r = in.read(temp, readCount, initialData - readCount);
                    if (r < 0) {
                        throw new EOFException();
                    }
                    readCount += r;
                }

                for (int i=0; i<initialData; i++)
                {
                    initialBytes[i] = (byte)temp[i];
                }

                // This skips the separator that newLine() wrote after the raw bytes. The skip uses
                // this platform's separator length.
                in.skip(System.getProperty("line.separator").length());
            } else {
                initialBytes = null;
            }

            // The client is always lazy here: its component is created from className on the first
            // restore.
            client = new DTClient(dt, className, title, dockPath, internalPath, externalPath, width, height, initialBytes);

            /* Client needs to do some post restore fixup */
            client.setPostProcessState(splitter, activeClient);

            dt.addClient(client, docked);
        }
        catch (Exception e) {
            // Any read or parse error, such as a missing line or a non-numeric size, yields null
            // rather than a partial client.
            client = null;
        }

        return client;
    }
}
