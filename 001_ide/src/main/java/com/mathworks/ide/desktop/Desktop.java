package com.mathworks.ide.desktop;

import com.mathworks.mwt.MWCheckboxMenuItem;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandCenterOwner;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.services.Prefs;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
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

/**
 *  Base class for creating a desktop
 */
public abstract class Desktop implements MWCommandCenterOwner, MWCommandTarget {
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.desktop.resources.RES_Desktop");

    protected DTMainFrame fDTMainFrame;
    private DTDockManager fDockManager;
    protected MWCommandCenter fCenter;
    protected Vector fClients;
    protected String fDTName;
    private String fErrorString;

    /**
     * Order matters. If isDesktopAllowed refuses, the constructor throws IllegalStateException. If
     * setDesktop throws, it returns with only fCenter set, and the frame, dock manager and client
     * list stay null.
     */
    public Desktop( String containerName, boolean isMatlab ) {        

	if ( !isDesktopAllowed() )
	    throw new IllegalStateException("Cannot create a MATLAB Desktop.");

        /**
         * create my command center
         */
        fCenter = new MWCommandCenter(this);

        try { 
            setDesktop();
	}
        catch (Exception e) {
            /**
             *  This is a fatal error for this call.  Just return.
             */
            return;
        }

        startSplash();

        /**
         *  create the dock manager first
         */
        fDockManager = new DTDockManager( this );

        /**
         * create the main frame
         */
        fDTMainFrame = createMainFrame( containerName );

        // fClients must exist before restoreDesktop, whose restoreAllClients looks clients up by
        // position in it.
        fClients = new Vector( 10 ); 
        fDTName = containerName;
        stopSplash();

        // Any failure to load the saved file, including a missing file, falls back to the default
        // layout.
        if ( restoreDesktop( Prefs.getPropertyDirectory(), fDTName ) == false ) {
            setDefaultDesktop();
        }

        // Show the desktop main frame
        ((DTExternalFrame)fDTMainFrame).setVisible( true );
        fDTMainFrame.repaint();
    }

    /**
     *  Add a user apps to the desktop
     */
    public DTClient addClient( DTClient client, boolean isOpen ) {
        // Only clients with a view-menu entry get a checkbox item. Every client is appended to
        // fClients, and its position there is the index written in the saved restore order.
        client.setDesktop( this );
        client.setInitialVisibility( isOpen );

        MWCheckboxMenuItem mi;
        if ( client.isViewMenuEntry() ) {
            mi = ((DTExternalFrame)fDTMainFrame).addClient( client, isOpen );
            client.setMenuItem( mi );
        }

        fClients.addElement( client );

	return client;
    }

    /**
     *  Add a user app to the desktop
     */
    public DTClient addClient( Component clientComponent, String dtPath, String title, boolean isOpen ) {
        DTDockPath path = new DTDockPath( ((DTExternalFrame)fDTMainFrame).getDTContainer(), dtPath );
        return  addClient( clientComponent, path, title, isOpen );
    }

    /**
     *  Add a user app to the desktop
     */
    public DTClient addClient( Component clientComponent, DTDockPath dockPath, String title, boolean isOpen ) {
        DTClient client = new DTClient( this, clientComponent, title, dockPath );

        addClient( client, isOpen );

        if ( isOpen == true )
            client.restore( true );

        return client;
    }

    /**
     * The client has no owning desktop and goes into no client list, so saveDesktop never writes
     * it.
     */
    public static DTClient addClient( Component clientComponent, DTDockPath dockPath, String title ) {
        DTClient client = new DTClient( null, clientComponent, title, dockPath );

        client.restore( true );
        return client;
    }

    /**
     *  Shutdown one of the desktop client apps.
     *  Return the command status.
     */
    public int removeClient( DTClient client ) 
    {
        // Status 0 means the undock went through, and only then is the client detached. Any other
        // status leaves it in fClients. clearDesktop treats 1 as failure.
        int status = client.undock( true );

        if ( status == 0 )
        {
            MWCheckboxMenuItem mi = client.getMenuItem();
            if ( mi != null ) {
                ((DTExternalFrame)fDTMainFrame).removeClient( mi );
                client.setMenuItem( null );
            }

            fClients.removeElement( client );
            client.setDesktop( null ); // this is now unowned
        }

        return status;
    }

    /**
     *  Initialize the desktop.  Subclasses may override this hook.
     */
    protected void setDesktop() throws Exception {
    }

    /**
     *  Shutdown the desktop.
     *  - save the config file
     *  - shut down the main frame
     *  - notify the dock manager of termination
     */
    public int shutdownDesktop() {
        // The file is written before the frame is shut down because saveDesktop reads the restored
        // location and size from the frame. The arguments follow saveDesktop's (fileName, dtPath)
        // order, which is the reverse of restoreDesktop's.
        saveDesktop( fDTName, Prefs.getPropertyDirectory() );

        fDTMainFrame.shutdownFrame();

        return getDockManager().terminateNotify();
    }

    /**
     *  Make a client window visible
     */
    public boolean showClient( String title ) {
        boolean result = false;
        DTClient client = getDTClient( title );

        if ( client != null )
        {
            client.restore( true );
            result = true;
        }

        return result;
    }

    /**
     * Get the client object given the title of the frame
     */
    public DTClient getDTClient( String title ) {
        // The first client with an equal title wins. title must not be null, because equals is
        // called on it. Returns null if there is no match or no client list.
        DTClient client = null;

        if ( fClients != null )
        {
            for ( int i=0; i < fClients.size(); i++ ) {
                client = (DTClient)fClients.elementAt(i);
                if ( title.equals( client.getTitle() ) ) {
                    break;
                }
                client = null;
            }
        }

        return client;
    }

    /**
     * Get the client component object given the title of the frame
     */
    public Component getClient( String title ) {
        Component result = null;
        DTClient dtClient = getDTClient( title );

        if ( dtClient != null )
        {
            result = dtClient.getClientComponent();
        }

        return result;
    }

    /**
     *  This is the dock manager for this desktop.
     */
    DTDockManager getDockManager() {
        return fDockManager;
    }

    /**
     *   Each Desktop should derive this method and return the version number
     *   of the saved configuration file format.
     */
    public int getDesktopVersion() {
	// restoreDesktop rejects a file whose first line differs from this value, so a subclass must
	// change it whenever its saved format changes.
	return 0;
    }

    /**
     *  Set the status text
     */
    public void setStatusText( String text ) {
        if ( fDTMainFrame != null )
            ((DTExternalFrame)fDTMainFrame).setStatusText( text );
    }

    /**
     * 3/4 of the screen, centred. For a 1280 x 1024 screen the frame is 960 x 768 at (160,128).
     */
    public void setDefaultMainFrameSize() {

	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

	((DTExternalFrame)fDTMainFrame).setSize( (screenSize.width * 3 ) / 4, 
						 (screenSize.height * 3 ) / 4 );
	((Component)fDTMainFrame).setLocation( screenSize.width / 8, 
					       screenSize.height / 8 );
    }

    /**
     *  On load of a desktop, if the visible region of this
     *  frame would be off screen, then put it back on screen.
     */
    public static void ensureFrameVisible(MWFrame frame) {
        // If either dimension is too large, both are reset to 3/4 of the screen. Only the top-left
        // corner is tested, against 0..screen size inclusive. A corner outside that range moves to
        // (10,10).
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        /**
         *  First, make sure that the size isn't larger than the
         *  screen
         */
        Dimension restoredSize = frame.getRestoredSize();
        if (restoredSize.width > screenSize.width || restoredSize.height > screenSize.height) {
            restoredSize.width = screenSize.width * 3 / 4;
            restoredSize.height = screenSize.height * 3 / 4;
            frame.setRestoredSize(restoredSize.width, restoredSize.height);
        }

        /**
         *  Position the frame on screen, if it is not currently.
         */
        Point location = frame.getRestoredLocation();
        if (location.x > screenSize.width || location.y > screenSize.height || location.x < 0 || location.y < 0) {
            location.y = 10;
            location.x = 10;
            frame.setRestoredLocation(location.x, location.y);
        }
    }

    /**
     *  Initialize the desktop to the default configuration.
     */
    public void setDefaultDesktop() {
        // Defaults are applied only when every client was removed.
        if ( clearDesktop() == 0 ) {

            setDefaultMainFrameSize();
            ((DTExternalFrame)fDTMainFrame).restoreMenuBar( null );
 	    setStatusText( sRes.getString("status.Ready") );
        }
    }


    /** 
     *  Change the desktop configuration
     */
    public boolean reconfigureDesktop( String dirPath, String fileName ) {
        boolean result = false;

        // If the clear fails, no file is read and the result is false. The frame size and location
        // below are applied in every case, replacing any bounds just read from the file.
        if ( clearDesktop() == 0 ) {
            // Load the new config file
            result = restoreDesktop( dirPath, fileName );
            // If load failed, then restore defaults
            if ( result == false ) {
                setDefaultDesktop();
            }
        }

        /**
         *  Set the menu bar correctly.
         */
        ((DTExternalFrame)fDTMainFrame).restoreMenuBar( null );

	// Reset the size of the main frame
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	((DTExternalFrame)fDTMainFrame).setSize( (screenSize.width * 3 ) / 4, 
						 (screenSize.height * 3 ) / 4 );
	((Component)fDTMainFrame).setLocation( screenSize.width / 8, screenSize.height / 8 );
	((Component)fDTMainFrame).repaint();

	// Update status text
	setStatusText( sRes.getString("status.Ready") );

        return result;
    }

    /**
     *  Clear the desktop configuration
     */
    public int clearDesktop() {
        // Returns 0 on success and 1 if the dock manager refuses termination or any removeClient
        // returns 1. A copy is iterated because removeClient deletes from fClients. On an
        // exception the list is emptied and the result so far is kept. Command IDs are reset in
        // every case.
        int result = 0;

        try {
            if ( fClients != null )
            {
                if ( getDockManager().terminateNotify() == 0 ) {
                    Enumeration e = ((Vector)fClients.clone()).elements();
                    while ( e.hasMoreElements() ) {
                        if ( removeClient( (DTClient)e.nextElement() ) == 1 ) {
                            result = 1;
                        }
                    }
                }
                else {
                    result = 1;
                }
            }
        }
        catch ( Exception e ) {
            fClients.removeAllElements();
        }
        DTMenuBar.resetNextCommandID();

        return result;
    }

    /**
     *  Create the desktop main frame
     */
    protected DTMainFrame createMainFrame( String name ) {
        return new DTMainFrame( this, name );
    }

    /**
     *  Return the main frame
     */
    public DTMainFrame getMainFrame() {
        return fDTMainFrame;
    }

    /**
     *  Run a command
     */
    public void doCommand( int command ) { 
        int index;

        // Disabled commands are ignored. The client is found by its command ID. Its menu item is
        // re-enabled only when the toggle returns 1.
        if ( fCenter.getCommandEnabled( command ) ) {
            /**
             * Locate the client component, if it exists
             */

            DTClient c = null;
            for ( index = 0; index < fClients.size(); index++ ) {
                DTClient candidate = (DTClient)fClients.elementAt(index);
                if ( command == candidate.getCommandID()) {
                    c = candidate;
                    break;
                }
            }
            if ( c != null ) {
                /**
                 * Toggle the visibility state and enable the
                 * client's menu item when it reports 1.
                 */
                if ( c.toggleViewState() == 1 ) {
                    MWMenuItem mi = c.getMenuItem();
                    if ( mi != null ) {
                        mi.setEnabled(true);
                    }
                }
            }
        }
    }

    /**
     *  Return a reference to the command center
     */
    public MWCommandCenter getCommandCenter() { 
        return fCenter;
    }

    void startSplash() {
    }

    void stopSplash() {
    }

    /**
     * Returns null if the class cannot be loaded, has no accessible no-argument constructor, or is
     * not a Component. The cast failure is caught here too.
     */
    Component createComponentFromClass( String className ) {
	/**
	 *  Create an instance of the component using the handler
	 */
	Component result = null;
	Class c = null;

	/**
	 *  May throw an exception due to security.
         *  Don't want to kill the whole desktop if we can 
	 *  help it.
	 */
	try {
            c = Class.forName( className );
            result = (Component)c.newInstance();
        }
        catch ( Exception e )
        {
            Object[] parms = new Object[1];
            parms[0] = className;
            System.out.println( MessageFormat.format(sRes.getString("error.UnableToCreateClass"), parms) );
        }

	return result; 
    }

    /**
     * File layout, one value per line: version, x, y, width, height, maximized, minimized,
     * saved-client count, order count, that many indexes into the saved clients, then each
     * client's own data. Nothing is written for user "batserve".
     */
    public void saveDesktop( String fileName, String dtPath ) {

        Vector saveClients = new Vector(fClients.size());
        DTClient client;
        Component component;
        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        BufferedWriter bufferedWriter = null;

        int i;

        // bail if running as the batserve user
        String name = System.getProperties().getProperty("user.name");
        if (name != null && name.equals("batserve")) {
            return;
        }

        /**
         *  Reset all of the internal persistence ids
         */
        DTDockPath.resetContainerMaps();

        /**
         *  Determine which containers we are allowed to save.  Do not save any apps which
         *	are transient.
         */
        for ( i=0; i < fClients.size(); i++ ) {
            client = (DTClient)fClients.elementAt( i );
            component = client.getClientComponent();
            // Clients that are not DTApplication are always saved.
            int saveMode = 1;
            if ( component instanceof DTApplication )
                saveMode = ((DTApplication)component).desktopSaveAction();

            if ( saveMode == 1 ) {
                saveClients.addElement( client );
            }
        }    

        Vector clientOrder = fDockManager.getRestorationOrder();

        /**
         *  Remove non savable items from the restore ordering
         */
        Vector newClientOrder = (Vector)clientOrder.clone();
        // The loop runs over the copy so that removing from clientOrder does not shift it.
        for ( i=0; i < newClientOrder.size(); i++ ) {
            Object o = newClientOrder.elementAt( i );
            if ( !saveClients.contains( o ) ) {
                clientOrder.removeElement( o );
            }
        }

        /**
         *  Save the container definition for each of the clients
         */
        try {
            File dt = new File( dtPath, fileName + ".ini" );
            fileOutputStream = new FileOutputStream( dt );
            outputStreamWriter = new OutputStreamWriter( fileOutputStream, "ISO-8859-1" );
            bufferedWriter = new BufferedWriter( outputStreamWriter );

            /**
             *  Write out the version number first
             */
            bufferedWriter.write( Integer.toString( getDesktopVersion() ) );
            bufferedWriter.newLine();
            
            /**
             *  Now write out the window bounds
             */
            Point loc = ((MWFrame)fDTMainFrame).getRestoredLocation();
            Dimension size = ((MWFrame)fDTMainFrame).getRestoredSize();
            bufferedWriter.write( Integer.toString( loc.x ) );
            bufferedWriter.newLine();
            bufferedWriter.write( Integer.toString( loc.y ) );
            bufferedWriter.newLine();
            bufferedWriter.write( Integer.toString( size.width ) );
            bufferedWriter.newLine();
            bufferedWriter.write( Integer.toString( size.height ) );
            bufferedWriter.newLine();
            bufferedWriter.write( new Boolean(((MWFrame)fDTMainFrame).isMaximized()).toString() );
            bufferedWriter.newLine();
            bufferedWriter.write( new Boolean(((MWFrame)fDTMainFrame).isMinimized()).toString() );
            bufferedWriter.newLine();

            /**
             *  Now write out the number of clients and the restoration ordering
             */
            bufferedWriter.write( Integer.toString(saveClients.size()) );
            bufferedWriter.newLine();
            bufferedWriter.write( Integer.toString(clientOrder.size()) );
            bufferedWriter.newLine();
            for ( i=0; i < clientOrder.size(); i++ ) {
                // restoreAllClients uses these numbers as positions in fClients.
                bufferedWriter.write( Integer.toString(saveClients.indexOf(clientOrder.elementAt(i))) );
                bufferedWriter.newLine();
            }

            /**
             *  Now take care of the individual client storage
             */
            for ( i=0; i < saveClients.size(); i++ ) {
                ((DTClient)saveClients.elementAt(i)).saveDesktopClient( bufferedWriter, fileOutputStream );
            }

            if ( bufferedWriter != null ) {
                bufferedWriter.close();
            }
            if ( fileOutputStream != null ) {
                fileOutputStream.close();
            }
        }
        catch ( Exception e ) {
            System.out.println( sRes.getString("error.FailureDuringSave") );
            try {
                if ( fileOutputStream != null ) {
                    fileOutputStream.close();
                }
            }
            catch ( Exception ce ) {
            }
        }
    }
    
    /**
     * Returns false for user "batserve", a file that cannot be opened, a version mismatch, or any
     * malformed or missing line. Integer.parseInt throws on a null line at end of file. A frame
     * location or size set before a failure stays set.
     */
    public boolean restoreDesktop( String dirPath, String fileName ) {
        boolean loaded = false;
        FileInputStream fis = null;
        BufferedReader bufferedReader = null;

        // bail if running as the batserve user
        String name = System.getProperties().getProperty("user.name");
        if (name != null && name.equals("batserve")) {
            return loaded;
        }

        int i;
        try {
            File dt = new File( dirPath, fileName + ".ini" );
            fis = new FileInputStream( dt );
        }
        catch ( Exception e ) {
            /**
             *  config file may not exist, just assume we are starting a new
             *  session.
             */
            return loaded;
        }
        try {
            InputStreamReader streamReader;
            int versionNumber = 0;

            streamReader = new InputStreamReader( fis, "ISO-8859-1" );
            bufferedReader = new BufferedReader( streamReader );

            /**
             *  Check the version
             */
            versionNumber = Integer.parseInt( bufferedReader.readLine() );
            if ( versionNumber != getDesktopVersion() ) {
                throw new Exception();
            }
            
            /**
             *  Load the main frame coordinates
             */
            int windowX = Integer.parseInt( bufferedReader.readLine() );
            int windowY = Integer.parseInt( bufferedReader.readLine() );
            ((MWFrame)fDTMainFrame).setRestoredLocation( windowX, windowY );
            windowX = Integer.parseInt( bufferedReader.readLine() );
            windowY = Integer.parseInt( bufferedReader.readLine() );
            ((MWFrame)fDTMainFrame).setRestoredSize( windowX, windowY );

            /**
             *  On load of a desktop, if the visible region of this
             *  frame would be off screen, then put it back on screen.
             */
            ensureFrameVisible(fDTMainFrame);

            // These two lines must be read to stay in step with the file layout.
            boolean maximized = Boolean.valueOf(bufferedReader.readLine()).booleanValue();
            boolean minimized = Boolean.valueOf(bufferedReader.readLine()).booleanValue();

            /**
             *  Read in the number of clients and the restoration order.
             */
            int numClients = Integer.parseInt( bufferedReader.readLine() );
            int numClientRestores = Integer.parseInt( bufferedReader.readLine() );
            // A negative count throws here and ends in the catch below.
            int[] clientRestoreOrdering = new int[numClientRestores];
            for ( i=0; i < numClientRestores; i++ ) {
                clientRestoreOrdering[i] = Integer.parseInt( bufferedReader.readLine() );
            }

            /**
             *  Now read in the individual client persistence, creating internal objects for each
             */
            for ( i=0; i < numClients; i++ ) {
                DTClient client = DTClient.createDesktopClient( this, bufferedReader );
                if ( client == null ) {
                    throw new Exception();
                }
            }

            /**
             *  now restore all of the clients in the proper order
             */
            restoreAllClients( numClientRestores, clientRestoreOrdering );

            if ( bufferedReader != null ) {
                bufferedReader.close();
            }
            if ( fis != null ) {
                fis.close();
            }

            /**
             *  All went well
             */
            loaded = true;
        }
        catch ( Exception e ) {
            /**
             *  Version may not be current or format has changed, just assume we are starting a new
             *  session.
             */
            System.out.println( sRes.getString("error.ConfigFileMissingOrOld") );
            try {
                fis.close();
            }
            catch ( Exception ce ) {
            }
	    return false;
        }

        return loaded;
    }

    /**
     * Every client is restored before any postRestoreFixup runs, so each fixup sees all clients
     * restored. An index out of range throws and makes restoreDesktop return false.
     */
    private void restoreAllClients( int numClientRestores, int[] clientRestoreOrdering ) {
        int i;

        /**
         *  Send the restore call to every window first
         */
        for ( i=0; i < numClientRestores; i++ ) {
            ((DTClient)fClients.elementAt(clientRestoreOrdering[i])).restore( false );
        }

        for ( i=0; i < numClientRestores; i++ ) {
            ((DTClient)fClients.elementAt(clientRestoreOrdering[i])).postRestoreFixup();
        }

        /**
         *  Now make everything visible
         */
        fDockManager.makeAllFramesVisible();
    }

    /**
     * A subclass returning false makes the constructor throw IllegalStateException.
     */
    protected boolean isDesktopAllowed() {
  	return true;
    }
}
