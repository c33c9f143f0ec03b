/*
 * Hosts a main frame and a list of DTClient components that can be docked into it, and saves and
 * restores that layout as a "<name>.ini" file in a property directory. The client operations
 * (creating the desktop, adding, removing and showing clients) check whether they run on the AWT
 * event thread; if not, they wrap their arguments in an AWTDispatchEvent, post it with QueueEvent
 * and re-enter the same method from its dispatch on the event queue. All but showClient poll until
 * that event is done. The constructor builds the command center, dock manager and main frame, then
 * restores the layout from the current property directory, then the previous one, and otherwise
 * falls back to a default layout. shutdownDesktop saves the layout before shutting the frame down.
 * Subclasses adjust behavior through protected hooks such as setDesktop, createMainFrame,
 * isDesktopAllowed and canVetoShutdown.
 */
package com.mathworks.ide.desktop;

import com.mathworks.mwt.MWCheckboxMenuItem;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandCenterOwner;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.services.Prefs;
import com.mathworks.util.QueueEvent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

public abstract class Desktop implements MWCommandCenterOwner, MWCommandTarget {
    /**
     * Supplies the status and error message texts used below, looked up by key.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle(
        "com.mathworks.ide.desktop.resources.RES_Desktop");
    protected DTMainFrame fDTMainFrame;
    private DTDockManager fDockManager;
    protected MWCommandCenter fCenter;
    /**
     * Registered clients in registration order; null until createDesktop runs. The ordering
     * indexes written to and read from the .ini file are positions in this vector.
     */
    protected Vector fClients;
    protected String fDTName;
    /**
     * Starts empty and is exposed to subclasses through getComponentMenuItemVector.
     */
    protected Vector fComponentMenuItemVector = new Vector();
    private String fErrorString;

    //The thread running an AWTDispatchEvent counts as the event thread too.
    private static boolean isAWTEventQueueThread() {
        // Treating the thread inside AWTDispatchEvent.dispatch as the event thread makes the
        // re-entered method (for example createDesktop for CREATE_DESKTOP) take its direct branch
        // instead of posting another event.
        return MWUtils.isAWTEventQueueThread() ||  
               sDispatchThread == Thread.currentThread() ||
               Thread.currentThread().getName().startsWith("AWT-");
    }

    /**
     * If isAnotherDesktopAllowed returns false the object is returned with no frame, command
     * center or client list, so later calls that use those fields are not usable.
     */
    public Desktop(String name, boolean topLevel) {
        if ( !isDesktopAllowed() )
            throw new IllegalStateException("Cannot create a MATLAB Desktop.");
        // This check comes after isDesktopAllowed, so a refused desktop throws while a refused
        // second desktop only returns.
        if ( !isAnotherDesktopAllowed() ) {
            return;
        }
        
        startSplash();
        createDesktop(name,topLevel);
        stopSplash();
        ((DTExternalFrame)fDTMainFrame).setVisible(true);
        ((Component)fDTMainFrame).repaint();
    }

    /**
     * Builds the desktop on the event thread, or hands the build to the event thread and waits for
     * it to finish.
     */
    private void createDesktop(String name, boolean topLevel) {
        if ( isAWTEventQueueThread() ) {
            // If setDesktop throws, the method returns here, leaving the dock manager, main frame
            // and client list unset.
            fCenter = new MWCommandCenter(this);
            try {
                setDesktop();
            } catch (Exception e) {
                return;
            }

            // The dock manager and the client list must exist before restoreDesktop runs, because
            // restoring creates clients and their frames.
            fDockManager = new DTDockManager(this);

            fDTMainFrame = createMainFrame(name);
            fClients = new Vector(10);
            fDTName = name;
            // The first successful restore ends setup; the previous property directory is tried
            // only when the current one gives no usable file, and defaults are used only when both
            // fail.
            if ( restoreDesktop(Prefs.getPropertyDirectory(),fDTName) ) {
                return;
            }
            if ( restoreDesktop(Prefs.getPreviousPropertyDirectory(),fDTName) ) {
                return;
            }
            setDefaultDesktop();
        }
        else {
            // Argument layout read back by the CREATE_DESKTOP case of AWTDispatchEvent.dispatch:
            // desktop, name, topLevel.
            Object[] args = { this,name,new Boolean(topLevel) };
            AWTDispatchEvent event = new AWTDispatchEvent(CREATE_DESKTOP,args);

            awtInvokeAndWait(event);
        }
    }

    /**
     * Return the component menu item vector
     */
    protected Vector getComponentMenuItemVector() {
        return fComponentMenuItemVector;
    }

    /**
     * Attaches an already built client to this desktop and appends it to fClients; only clients
     * that report a View menu entry get a menu item from the main frame.
     */
    public DTClient addClient(DTClient client, boolean visible) {
        if ( isAWTEventQueueThread() ) {
            client.setDesktop(this);
            client.setInitialVisibility(visible);
            if (client.isViewMenuEntry()) {
                client.setMenuItem(((DTExternalFrame)fDTMainFrame).addClient(client, visible));
            }
            fClients.addElement(client);
        } else {
            // Off the event thread the same call runs through ADD_CLIENT2 and this thread waits
            // for it.
            Object[] args = { this,client,new Boolean(visible) };
            AWTDispatchEvent event = new AWTDispatchEvent(ADD_CLIENT2,args);

            awtInvokeAndWait(event);
        }
        // Returns the client passed in on both branches, not the dispatched result.
        return client;
    }

    /**
     * Wraps clientName in a DTDockPath on the main frame's container and adds the client docked;
     * topLevelClient does not reach the call.
     */
    public DTClient addClient(Component component,
                              String      clientName,
                              String      clientTitle,
                              boolean     visible,
                              boolean     topLevelClient) {
        return addClient(component,
                         new DTDockPath(((DTExternalFrame)fDTMainFrame).getDTContainer(),clientName),
                         clientTitle,
                         visible);
    }

    /**
     * The string is passed as the clientName of the overload above, since the argument types
     * (Component, String, String, boolean, boolean) select it.
     */
    public DTClient addClient(Component component,
                              String      dockPath,
                              String      clientTitle,
                              boolean     visible) {
        return addClient(component,dockPath,clientTitle,visible,true);
    }

    /**
     * Builds a DTClient for the component, registers it through addClient(DTClient, boolean) and,
     * only when visible, restores it docked or undocked as dockedClient says.
     */
    public DTClient addClient(Component component,
                              DTDockPath  dockPath,
                              String      clientTitle,
                              boolean     visible,
                              boolean     dockedClient) {

        DTClient client;

        if ( isAWTEventQueueThread() ) {
            client = new DTClient(this,component,clientTitle,dockPath);
            addClient(client,visible);
            // An invisible client stays registered with its menu entry but is not restored.
            if (visible)
                client.restore(dockedClient);
        } else {
            Object[] args = { this, component, dockPath, clientTitle, 
                              new Boolean(visible), new Boolean(dockedClient) };
            AWTDispatchEvent event = new AWTDispatchEvent(ADD_CLIENT4,args);

            awtInvokeAndWait(event);
            // The result comes from the ADD_CLIENT4 dispatch; if that dispatch threw, the
            // exception is printed there and this reads null.
            client = (DTClient)event.objectResult();
        }
        return client;
    }

    public DTClient addClient(Component component,
                              DTDockPath  dockPath,
                              String      clientTitle,
                              boolean     visible) {
        return addClient(component,dockPath,clientTitle,visible,true);
    }

    /**
     * Creates a client that belongs to no Desktop instance; a non-null dock path is first tagged
     * with this class's name as its desktop type.
     */
    public static DTClient addClient(Component component,
                                     DTDockPath  dockPath,
                                     String      clientTitle) {
        if ( dockPath != null )
            dockPath.setDesktopType("com.mathworks.ide.desktop.Desktop");
        return createAndRestoreClient(component,dockPath,clientTitle);

    }

    /**
     * The client is built with a null desktop, is not added to any fClients list and is always
     * restored docked.
     */
    protected static DTClient createAndRestoreClient(Component component,
                                                     DTDockPath dockPath,
                                                     String clientTitle) {
        DTClient client;

        if ( isAWTEventQueueThread() ) {
            client = new DTClient(null,component,clientTitle,dockPath);
            client.restore(true);
        } else {
            Object[] args = { component, dockPath, clientTitle };

            AWTDispatchEvent event = new AWTDispatchEvent(ADD_CLIENT3,args);

            awtInvokeAndWait(event);
            client = (DTClient)event.objectResult();
        }
        return client;
    }

    /**
     * Frames created here belong to this desktop; the static variant below passes a null desktop.
     */
    DTExternalFrame createNewExternalFrame(String name) {
        return new DTExternalFrame(this,name);
    }

    public static DTExternalFrame createNewExternalFrameWithNoDesktop(String name) {
        return new DTExternalFrame(null,name);
    }

    /**
     * Returns the result of undocking: 0 means the client was undocked and fully detached, any
     * other value leaves it registered with its menu item.
     */
    public int removeClient(DTClient client) {
        int result;
        if ( isAWTEventQueueThread() ) {
            result = client.undock(true);
            // On success the menu item, the fClients entry and the client's back-reference to this
            // desktop are all cleared.
            if ( result == 0 ) {
                MWCheckboxMenuItem item = client.getMenuItem();
                if (item != null) {
                    ((DTExternalFrame)fDTMainFrame).removeClient(item);
                    client.setMenuItem(null);
                }
                fClients.removeElement(client);
                client.setDesktop(null);
            }
        } else {
            Object[] args = { this,client };
            AWTDispatchEvent event = new AWTDispatchEvent(REMOVE_CLIENT,args);
            awtInvokeAndWait(event);
            // Reads the REMOVE_CLIENT dispatch result, which stays 0 if that dispatch threw.
            result = event.intResult();
        }
        return result;
    }

    // -------------------------------------------------------------------------------- //
    // AWT Thread utilities
    // -------------------------------------------------------------------------------- //
    private static void awtInvokeAndWait(AWTDispatchEvent event) {
        // A null event is ignored. Otherwise the event is posted and this thread checks the
        // volatile done flag every 100 ms; interruptions and other exceptions from sleep are
        // swallowed, so the loop ends only when dispatch sets the flag in its finally block.
        if ( event != null ) {
            Thread currentThread = Thread.currentThread();
            QueueEvent.postQueueEvent(event);
            while ( !event.isDone() ) {
                try {
                    Thread.sleep(100);
                }
                catch (Exception ex){
                }
            }
        }
    }

    // -------------------------------------------------------------------------------- //
    // Show Client Listener
    // -------------------------------------------------------------------------------- //
    private static void fireShowClientFinishedListener(Object source) {
        // The listener is one-shot and static: it is called at most once and then cleared, and a
        // later showClient with a listener replaces an uncalled one from any desktop.
        if ( sShowClientListener != null ) {
            ActionEvent event = new ActionEvent(source,0,"Thread finished");
            sShowClientListener.actionPerformed(event);
            sShowClientListener = null;
        }
    }
    /**
     * Set by showClient(String, ActionListener) and consumed by fireShowClientFinishedListener.
     */
    private static ActionListener sShowClientListener;

    /**
     * Written as the first line of the saved .ini file; restoreDesktop rejects a file whose first
     * line differs from this value.
     */
    public int getDesktopVersion() {
        return 0;
    }

    // -------------------------------------------------------------------------------- //
    // System Specific Desktop operations.
    // -------------------------------------------------------------------------------- //
    protected void setDesktop() throws Exception {
    }

    /**
     * Returns the dock manager's terminateNotify result after the layout has been saved under
     * fDTName and the frame shut down.
     */
    public int shutdownDesktop() {
        saveDesktop(fDTName,Prefs.getPropertyDirectory());
        fDTMainFrame.shutdownFrame();
        return (getDockManager().terminateNotify());
    }

    public void showClientNoResult(String clientTitle) {
        showClient(clientTitle);
    }

    /**
     * On the event thread, restores the client with that title docked and returns whether one was
     * found; the listener is fired whether or not a client matched.
     */
    public boolean showClient(String clientTitle) {
        boolean restored = false;

        if ( isAWTEventQueueThread() ) {
            DTClient client = getDTClient(clientTitle);
            if ( client != null ) {
                client.restore(true);
                restored = true;
            }
            fireShowClientFinishedListener(this);
        } else {
            Object args[] = { this,clientTitle };
            AWTDispatchEvent event = new AWTDispatchEvent(SHOW_CLIENT,args);
            // Off the event thread the request is only posted, not waited for, so true is returned
            // before the client is looked up; the listener fires later from the dispatch.
            QueueEvent.postQueueEvent(event);
            restored = true;
        }
        return (restored);
    }

    /**
     * The listener is stored before showClient runs, so it is fired when the client lookup
     * finishes, on the event thread.
     */
    public boolean showClient(String clientTitle, ActionListener l) {
        sShowClientListener = l;
        return (showClient(clientTitle));
    }

    /**
     * Linear scan by title returning the first match, or null when there is no match or no client
     * list.
     */
    public DTClient getDTClient(String clientTitle) {
        DTClient client = null;

        if ((fClients != null) ) {
            for (int i = 0; i < fClients.size(); i++) {
                client = (DTClient)fClients.elementAt(i);
                // equals is called on clientTitle, so it must not be null when any client is
                // registered.
                if((clientTitle.equals(client.getTitle()))) {
                    return client;
                }
                client = null;
            }
        }
        return client;
    }

    public Component getClient(String clientTitle) {
        Component component = null;
        DTClient dtClient = getDTClient(clientTitle);
        if (dtClient != null)
            component = dtClient.getClientComponent();
        return component;
    }

    public String[] getClientTitles() {
        // Returns null rather than an empty array when no clients are registered.
        if ( fClients == null || fClients.size() == 0 )
            return  null;
        String[] titles = new String[fClients.size()];
        for (int i = 0; i < fClients.size(); i++)
            titles[i] = ((DTClient)fClients.elementAt(i)).getTitle();
        return titles;
    }

    public DTClient getDTClientByName(String clientName) {
        if ((fClients != null) ) {
            for (int i = 0; i < fClients.size(); i++) {
                DTClient client = (DTClient)fClients.elementAt(i);
                Component component = client.getClientComponent();
                // Matches the client component's AWT name, not the title; clients without a
                // component are skipped.
                if(component != null && clientName.equals(component.getName())) {
                    return client;
                }
            }
            return null;
        }
        return null;
    }

    public Component getClientByName(String clientName) {
        DTClient dtClient = getDTClientByName(clientName);
        if (dtClient == null)
            return null;
        return dtClient.getClientComponent();
    }

    DTDockManager getDockManager() {
        return fDockManager;
    }

    // -------------------------------------------------------------------------------- //
    // General Desktop operations (not system specific).
    // -------------------------------------------------------------------------------- //
    public void setStatusText(String statusText) {
        if ( fDTMainFrame != null )
            ((DTExternalFrame)fDTMainFrame).setStatusText(statusText);
    }

    public void setDefaultMainFrameSize() {
        // Sizes the frame to three quarters of the screen and offsets it by one eighth, which
        // centers it; on a 1920 x 1080 screen it becomes 1440 x 810 at (240, 135).
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        ((DTExternalFrame)fDTMainFrame).setSize(3*size.width/4,3*size.height/4);
        ((Component)fDTMainFrame).setLocation(size.width/8,size.height/8);
        // The frame already has its peer, so clients docked before it is shown are laid out
        // at once: lay out the new size first, or their splitters start at 0 x 0.
        ((Component)fDTMainFrame).validate();
    }

    /**
     * Adjusts a frame's saved (restored) size and location so that part of it stays on the screen.
     */
    public static void ensureFrameVisible(MWFrame frame) {
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension restoredSize = frame.getRestoredSize();
        // If either dimension is larger than the screen, both are reset to three quarters of the
        // screen size.
        if ((restoredSize.width > size.width) || (restoredSize.height > size.height)) {
            restoredSize.width = 3 * size.width / 4;
            restoredSize.height = 3 * size.height / 4;
            frame.setRestoredSize(restoredSize.width,restoredSize.height);
        }
        Point restoredLocation = frame.getRestoredLocation();

        final int margin = 30;
        boolean changed = false;

        // Past the right edge, x is moved so a 30-pixel strip shows at the right of the screen.
        if (restoredLocation.x > size.width) {
            restoredLocation.x = size.width - margin;
            changed = true;
        } else if ((restoredLocation.x + restoredSize.width) < 0) {
            // The frame lies wholly left of the screen, so its right 30 pixels are brought back:
            // width 800 at x = -900 gives -900 + 800 = -100 < 0, so x becomes 30 - 800 = -770.
            restoredLocation.x = margin - restoredSize.width;
            changed = true;
        }
        // Vertical handling differs: below the screen the top is moved 30 pixels above the bottom
        // edge, while any negative y is moved to 30 so the top of the frame is on screen.
        if (restoredLocation.y > size.height) {
            restoredLocation.y = size.height - margin;
            changed = true;
        } else if (restoredLocation.y < 0) {
            restoredLocation.y = margin;
            changed = true;
        }
        if (changed)
            frame.setRestoredLocation(restoredLocation.x,restoredLocation.y);
    }

    /**
     * Resets to the default layout only when clearDesktop returns 0; if clearing was refused
     * nothing changes.
     */
    public void setDefaultDesktop() {
        int retVal = clearDesktop();
        if (retVal == 0) {
            setDefaultMainFrameSize();
            ((DTExternalFrame)fDTMainFrame).restoreMenuBar(null);

            setStatusText(sRes.getString("status.Ready"));
        }
    }

    /**
     * Clears the desktop and loads the layout from the given file, falling back to defaults;
     * returns false also when clearing was refused.
     */
    public boolean reconfigureDesktop(String propertyDirectory, String inputFileName) {
        boolean restoreSuccess = false;
        int retVal = clearDesktop();
        if (retVal == 0) {
            restoreSuccess = restoreDesktop(propertyDirectory,inputFileName);
            if (!restoreSuccess)
                setDefaultDesktop();
        }
        // Override values set by restoreDesktop
        ((DTExternalFrame)fDTMainFrame).restoreMenuBar(null);

        // Runs whether or not clearing or restoring succeeded, replacing any restored frame
        // geometry with the default three-quarter size and one-eighth offset.
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        ((DTExternalFrame)fDTMainFrame).setSize(3 * size.width / 4,3 * size.height / 4);
        ((Component)fDTMainFrame).setLocation(size.width / 8,size.height / 8);
        ((Component)fDTMainFrame).repaint();

        setStatusText(sRes.getString("status.Ready"));
        return restoreSuccess;
    }

    /**
     * Returns 0 when all clients were removed or there is no client list, and 1 when the dock
     * manager refuses termination or any removal returned 1.
     */
    public int clearDesktop() {
        int retVal = 0;
        try {
            if (fClients != null) {
                // A refusal here leaves every client in place.
                if ( getDockManager().terminateNotify() != 0 )
                    retVal = 1;
                else {
                    // Iterates a copy because removeClient deletes from fClients, which would
                    // shift the remaining elements under a direct scan.
                    Enumeration enumeration = ((Vector)fClients.clone()).elements();
                    while (enumeration.hasMoreElements()) {
                        DTClient client = (DTClient)enumeration.nextElement();
                        int tempRetVal = removeClient(client);
                        if (tempRetVal == 1)
                            retVal = 1;
                    }
                }
            }
        } catch (Exception ex) {
            // After any exception the client list is emptied without undocking the remaining
            // clients.
            fClients.removeAllElements();
        }
        // Command IDs restart on every clear, including when clearing was refused.
        DTMenuBar.resetNextCommandID();
        return retVal;
    }

    protected DTMainFrame createMainFrame(String name) {
        return new DTMainFrame(this,name);
    }

    public DTMainFrame getMainFrame() {
        return fDTMainFrame;
    }

    /**
     * Finds the client whose command ID matches the menu command and toggles its view; a toggle
     * result of 1 re-enables the client's menu item.
     */
    public void doCommand(int commandID) {
        if (fCenter.getCommandEnabled(commandID)) {
            DTClient dtClient = null;
            for (int i = 0; i < fClients.size(); i++) {
                DTClient client = (DTClient)fClients.elementAt(i);
                if (commandID == client.getCommandID()) {
                    dtClient = client;
                    break;
                }
            }
            // Only the first client with a matching command ID is toggled.
            if ((dtClient != null) && (dtClient.toggleViewState() == 1)) {
                MWMenuItem item = dtClient.getMenuItem();
                if (item != null)
                    item.setEnabled(true);
            }
        }
    }

    public MWCommandCenter getCommandCenter() {
        return fCenter;
    }

    void startSplash() {
    }

    void stopSplash() {
    }

    //Utility to create a component from its class name.

    Component createComponentFromClass(String className) {
        Component component = null;
        // The class needs a public no-argument constructor; a lookup or instantiation failure is
        // reported and gives null (the docking classes, DTClient and MLDesktop, expect no throw).
        try {
            Class  cl = Class.forName(className);
            component = (Component) cl.newInstance();
        } catch (Exception e) {
            Object[] args = { className };
            System.out.println(MessageFormat.format(sRes.getString("error.UnableToCreateClass"), args));
        }
        return component;
    };

    //-----------------------------------------------------------------
    //save/restore Desktop operations.
    //-----------------------------------------------------------------

    public void saveDesktop(String outputFileName, String propertyDirectory) {
        // fClients.size() is read before any other check, so the client list must exist when
        // saving.
        Vector clients = new Vector(fClients.size());

        // Disable save/restore for this user
        String userName = System.getProperties().getProperty("user.name");
        // When the user.name system property equals this account name, nothing is written.
        if (userName != null && userName.equals("batserve"))
            return;

        // Called before any client writes its configuration.
        DTDockPath.resetContainerMaps();
        for (int i = 0; i < fClients.size(); i++) {
            DTClient client = (DTClient)fClients.elementAt(i);
            Component component = client.getClientComponent();
            //Clients that are not DTApplications are saved when save worthy.
            int saveAction = 1;
            if ( (component != null) &&
                 (component instanceof DTApplication) )
                saveAction = ( (DTApplication)component).desktopSaveAction();
            // An unsaved client is undocked only when it is docked and canVetoShutdown returns
            // false; with this class's canVetoShutdown returning true, unsaved clients are left as
            // they are.
            if ( saveAction == 1 )
                clients.addElement(client);
            else if ( client.isDocked() && (!canVetoShutdown(client))) {
                client.undock(false);
            }
        }

        //=====================================================================
        //keep only the restoration order entries of the clients being saved
        //=====================================================================
        Vector restorationOrder = fDockManager.getRestorationOrder();
        // Entries are removed from the live vector while a copy is scanned, so removals do not
        // skip the element that follows.
        Vector tempRestorationOrder = (Vector)restorationOrder.clone();

        for (int i = 0; i < tempRestorationOrder.size(); i++) {
            Object client = tempRestorationOrder.elementAt(i);
            if ( !clients.contains(client) )
                restorationOrder.removeElement(client);
        }

        //=====================================================================
        //write the Desktop and client configuration
        //=====================================================================
        BufferedWriter writer = null;
        FileOutputStream fileStream = null;
        try {
            // File layout, one value per line: version, x, y, width, height, maximized, minimized,
            // saved client count, ordering count, one index per ordering entry, then each client's
            // own block, then the splitter locations.
            File propertyFile = new File(propertyDirectory,outputFileName + ".ini");

            fileStream = new FileOutputStream(propertyFile);
            // The same ISO-8859-1 encoding is used when the file is read back in restoreDesktop.
            OutputStreamWriter osw = new OutputStreamWriter(fileStream, "ISO-8859-1");
            writer = new BufferedWriter(osw);

            writer.write(Integer.toString(getDesktopVersion()));
            writer.newLine();

            Point location = ( (MWFrame)fDTMainFrame).getRestoredLocation();
            Dimension size = ( (MWFrame)fDTMainFrame).getRestoredSize();
            writer.write(Integer.toString(location.x));
            writer.newLine();
            writer.write(Integer.toString(location.y));
            writer.newLine();
            writer.write(Integer.toString(size.width));
            writer.newLine();
            writer.write(Integer.toString(size.height));
            writer.newLine();
            writer.write( (new Boolean( ( (MWFrame)fDTMainFrame).isMaximized())).toString());
            writer.newLine();
            writer.write( ( (new Boolean( ( (MWFrame)fDTMainFrame).isMinimized()))).
                         toString());
            writer.newLine();
            writer.write(Integer.toString(clients.size()));
            writer.newLine();
            writer.write(Integer.toString(restorationOrder.size()));
            writer.newLine();
            //Write ordering
            for (int i = 0; i < restorationOrder.size(); i++) {
                // Each ordering entry is written as its position in the saved clients list, so
                // with clients [A, C] and order [C, A] the lines are 1 then 0.
                writer.write(Integer.toString(clients.indexOf(restorationOrder.elementAt(i))));
                writer.newLine();
            }
            //write persisted client information.
            for (int i = 0; i < clients.size(); i++) {
                ( (DTClient)clients.elementAt(i)).saveDesktopClient(writer, fileStream);
            }
            ( (DTExternalFrame)fDTMainFrame).getDTContainer().saveSplitterLocations(writer);

            // Streams are closed only on success; on failure only fileStream is closed, and a
            // partly written file is left in place.
            if (writer != null)
                writer.close();
            if (fileStream != null)
                fileStream.close();
         }
         catch(Exception e){
            // Save failures are reported on standard output and not passed to the caller.
            System.out.println(sRes.getString("error.FailureDuringSave"));
            try {
                if (fileStream != null)
                    fileStream.close();
            } catch (Exception closeException) {
            }
         }
    }

    /**
     * Returns true only when the whole file was read in the format saveDesktop writes; a skipped
     * user, an unopenable file, a version mismatch or any parse or client creation error gives
     * false.
     */
    public boolean restoreDesktop(String propertyDirectory, String inputFileName) {
        boolean restoreSuccess = false;
        BufferedReader reader = null;
        FileInputStream fileStream = null;

        // Disable save/restore for this user
        String userName = System.getProperties().getProperty("user.name");
        if (userName != null && userName.equals("batserve"))
            return restoreSuccess;

        // Any failure to open the file counts as no saved layout and returns false without a
        // message.
        try {
            File propertyFile = new File(propertyDirectory,inputFileName + ".ini");
            fileStream = new FileInputStream(propertyFile);
        }
        catch(Exception fileNotFoundException) {
            return restoreSuccess;
        }

        try {
            Object obj = null;
            int desktopVersion = 0;
            int mainLeft = 0;
            int mainTop = 0;
            int mainWidth = 0;
            int mainHeight = 0;
            InputStreamReader isr = new InputStreamReader(fileStream, "ISO-8859-1");
            reader = new BufferedReader(isr);
            desktopVersion = Integer.parseInt(reader.readLine());
            // A version mismatch closes the stream and returns false before anything on the frame
            // is changed.
            if (desktopVersion != getDesktopVersion()) {
                fileStream.close();
                return false;
            }
            mainLeft = Integer.parseInt(reader.readLine());
            mainTop = Integer.parseInt(reader.readLine());
            ((MWFrame)fDTMainFrame).setRestoredLocation(mainLeft,mainTop);
            mainWidth = Integer.parseInt(reader.readLine());
            mainHeight = Integer.parseInt(reader.readLine());
            ((MWFrame)fDTMainFrame).setRestoredSize(mainWidth,mainHeight);
            // The saved location and size are applied first and then clamped onto the current
            // screen.
            ensureFrameVisible(fDTMainFrame);
            // The maximized and minimized flags take the next two lines, in the order saveDesktop
            // writes them.
            boolean restoreMaximized = Boolean.valueOf(reader.readLine()).booleanValue();
            boolean restoreMinimized = Boolean.valueOf(reader.readLine()).booleanValue();
            int clientCount = Integer.parseInt(reader.readLine());
            int orderingCount = Integer.parseInt(reader.readLine());
            // Ordering indexes are used as positions in fClients, so they rely on the clients
            // created below taking the same positions they had in the saved list, which holds for
            // a newly created or cleared desktop.
            int ordering[] = new int[orderingCount];
            for (int i = 0; i < orderingCount; i++) {
                ordering[i] = Integer.parseInt(reader.readLine());
            }
            for (int i = 0; i < clientCount; i++) {
                // A null client aborts the restore through the catch below, leaving any clients
                // already created registered.
                DTClient client = DTClient.createDesktopClient(this, reader);
                if (client == null)
                    throw new Exception();
            }
            Vector splitterVector = ( (DTExternalFrame)fDTMainFrame).getDTContainer().
                                    recallSplitterLocations(reader);
            // Clients are restored before their fixups are queued, so each fixup runs on a client
            // that is already placed.
            restoreAllClients(orderingCount,ordering);
            //Fixups are deferred to the event queue.
            for (int i = 0; i < orderingCount; i++) {
                // When splitter locations were recalled, each client is told to skip its own
                // splitter fixup, and the single splitter fixup is posted after all client fixups.
                DTClient client = (DTClient)fClients.elementAt(ordering[i]);
                if (splitterVector != null)
                    client.dontFixupSplitter();
                QueueEvent.postQueueEvent(new DeferredFixup(this, client));
            }
            if (splitterVector != null)
                QueueEvent.postQueueEvent(new DeferredSplitterFixup(this, splitterVector));

            if (reader != null)
                reader.close();
            if (fileStream != null)
                fileStream.close();
            return (true);
        } catch (Exception Exception) {
            // Errors in reading or parsing print one message and fall through to return false.
            System.out.println(sRes.getString("error.ConfigFileMissingOrOld"));
            try {
                fileStream.close();
            } catch (Exception closeException) {
            }
        }
        return restoreSuccess;
    }

    /**
     * Restores each client undocked-flag false in saved ordering order, then shows all frames in
     * one call after every client is placed.
     */
    private void restoreAllClients(int ordering,int[] orderingArray) {
        Object obj = null;

        for (int i = 0; i < ordering; i++) {
            DTClient client = (DTClient)fClients.elementAt(orderingArray[i]);
            client.restore(false);
        }
        fDockManager.makeAllFramesVisible();
    }

    // -------------------------------------------------------------------------------- //
    // Methods which handle multiple desktop creation.
    // -------------------------------------------------------------------------------- //
    protected boolean isDesktopAllowed() {
        // Hook checked first in the constructor; returning false makes construction throw
        // IllegalStateException.
        return true;
    }

    /**
     * Hook checked after isDesktopAllowed; returning false makes the constructor return without
     * building anything.
     */
    protected boolean isAnotherDesktopAllowed() {
        return true;
    }

    void updateDockPaths() {
        if ( fClients != null ) {
            // Only docked clients are visited.
            for (int i = 0; i < fClients.size(); i++) {
                DTClient client = (DTClient)fClients.elementAt(i);
                if ( client.isDocked() )
                    client.getDockPath(); // refreshes the client's dock path from its frame
            }
        }
    }

    /**
     * Consulted by saveDesktop for clients that are not saved; returning false there undocks a
     * docked client.
     */
    protected boolean canVetoShutdown(DTClient client) {
        return true;
    }

    /**
     * Command codes for AWTDispatchEvent: ADD_CLIENT2 runs addClient(DTClient, boolean),
     * ADD_CLIENT3 runs createAndRestoreClient and ADD_CLIENT4 runs the five-argument addClient;
     * each must match a case in dispatch.
     */
    static final int CREATE_DESKTOP  = 0;
    static final int ADD_CLIENT2     = 1;
    static final int ADD_CLIENT3     = 2;
    static final int ADD_CLIENT4     = 3;
    static final int REMOVE_CLIENT   = 4;
    static final int SHOW_CLIENT     = 5;

    /**
     * Carries one deferred call to the event queue: the command code, its argument array in the
     * order the matching case casts it, and slots for an int or object result.
     */
    private static class AWTDispatchEvent extends QueueEvent {
        int fCmd;
        Object[] fArgs;
        int fIntResult = 0;
        Object fObjectResult;
        /**
         * Volatile so the thread polling in awtInvokeAndWait sees the write made on the
         * dispatching thread.
         */
        volatile boolean fDone;

        public AWTDispatchEvent(int cmd, Object[] args)  {
            fCmd = cmd;
            fArgs = args;
            fDone = false;
        }

        /**
         * Marks the current thread as the dispatch thread before running the call, so the
         * re-entered method runs directly; exceptions are printed and leave the result fields at
         * their defaults.
         */
        public void dispatch() {
            try {
                sDispatchThread = Thread.currentThread();
                switch(fCmd) {
                case CREATE_DESKTOP :
                    ((Desktop)fArgs[0]).createDesktop((String)fArgs[1],
                                                      ((Boolean)fArgs[2]).booleanValue());
                    break;
                case ADD_CLIENT2 :
                    fObjectResult = ((Desktop)fArgs[0]).addClient((DTClient)fArgs[1],
                                                                  ((Boolean)fArgs[2]).
                                                                  booleanValue());
                    break;
                case ADD_CLIENT3 :
                    fObjectResult = createAndRestoreClient((Component)fArgs[0],
                                                           (DTDockPath)fArgs[1],
                                                           (String)fArgs[2]);
                    break;
                case ADD_CLIENT4 :
                    fObjectResult = ((Desktop)fArgs[0]).addClient((Component)fArgs[1],
                        (DTDockPath)fArgs[2], (String)fArgs[3],
                        ((Boolean)fArgs[4]).booleanValue(),
                        ((Boolean)fArgs[5]).booleanValue());
                    break;
                case REMOVE_CLIENT :
                    fIntResult = ((Desktop)fArgs[0]).removeClient((DTClient)fArgs[1]);
                    break;
                case SHOW_CLIENT   :
                    fIntResult = ((Desktop)fArgs[0]).showClient((String)fArgs[1]) ? 1 : 0;
                    break;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                // Set in finally so a waiting caller is released even when the call threw.
                fDone = true;
                sDispatchThread = null;
            }
        }

        public boolean isDone() {
            return fDone;
        }
        public int intResult() {
            return fIntResult;
        }
        public Object objectResult() {
            return fObjectResult;
        }
    }
    
    /**
     * Shared by all desktops; it is the thread running an AWTDispatchEvent and is null otherwise.
     */
    private static Thread sDispatchThread;

    /**
     * Runs one client's post-restore fixup later on the event queue, after restoreDesktop has
     * placed every client.
     */
    private static class DeferredFixup extends QueueEvent {
        private Desktop fDesktop;
        private DTClient fClient;

        DeferredFixup(Desktop dt,DTClient client) {
            fDesktop = dt;
            fDesktop = dt;
            fClient = client;
        }

        /**
         * Only the client is used; the stored desktop is not read.
         */
        public void dispatch() {
            fClient.postRestoreFixup();
        }
    }

    /**
     * Applies recalled splitter locations from the event queue; restoreDesktop posts it after all
     * per-client fixups.
     */
    private static class DeferredSplitterFixup extends QueueEvent {
        private Desktop fDesktop;
        private Vector fSplitterVec;

        DeferredSplitterFixup(Desktop dt,Vector splitterVec) {
            fDesktop = dt;
            fDesktop = dt;
            fSplitterVec = splitterVec;
        }

        /**
         * Looks up the main frame's container when the event is dispatched, not when it is posted.
         */
        public void dispatch() {
            ((DTExternalFrame)fDesktop.fDTMainFrame).getDTContainer().
                restoreSplitterLocations(fSplitterVec);
        }
    }
}
