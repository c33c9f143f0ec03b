package com.mathworks.ide.desktop;

import com.mathworks.ide.CommandHistory;
import com.mathworks.ide.arrayeditor.ArrayEditor;
import com.mathworks.ide.browsers.FileBrowser;
import com.mathworks.ide.help.HelpBrowser;
import com.mathworks.ide.widgets.MatlabCommandWidget;
import com.mathworks.ide.workspace.WorkspaceBrowser;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.util.RemoteLogClient;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.services.Prefs;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ResourceBundle;

/**
 * Main user interface for the User Desktop. This class provides the
 * toplevel support for the User Desktop. It manages the main toplevel frame,
 * as well as performing tasks such as creating and placing the components
 * that appear in the User Desktop.
 */
public class MLDesktop extends Desktop {

    /**
     * Queued request to show one named client. Posting it with QueueEvent defers showClient until
     * the queue dispatches it, rather than running it inside the caller.
     */
    private static class ShowEvent extends QueueEvent {

        private MLDesktop desktop;
        String name;

        ShowEvent(MLDesktop desktop, String name) {
            super();
            this.desktop = desktop;
            this.desktop = desktop;
            this.name = name;
        }

        public void dispatch() {
            desktop.showClient(name);
        }
    }

    // Resource bundle with UI strings
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.desktop.resources.RES_Desktop");
    // Local reference for Java side.
    private static MLDesktop sMLDesktop = null;
    /**
     * Static, so one constructed desktop makes isRestored() true for every instance from then on.
     */
    private static boolean bRestored;

    private static final int sVersion = 17;

    // Desktop components
    private static MatlabCommandWidget fCommandWidget = null;
    private static CommandHistory fCommandHistory = null;
    private static HelpBrowser fHelpBrowser = null;
    private static FileBrowser fFileBrowser = null;
    private static WorkspaceBrowser fWorkspace = null;
    private static MLExplorer fExplorer = null;

    // Default component sizes
    private static Dimension fCommandSize = new Dimension(600, 400);
    /**
     * Starting sizes, used until a determine*Sizes method overwrites them. The create* and add*
     * methods read these fields at call time, so the layout that ran last decides the size of any
     * later-created client.
     */
    private static Dimension fHistorySize = new Dimension(405, 350);
    private static Dimension fHelpSize = new Dimension(200, 325);
    private static Dimension fDirectorySize = new Dimension(400, 300);
    private static Dimension fWorkspaceSize = new Dimension(400, 250);
    private static Dimension fLaunchpadSize = new Dimension(205, 320);

    // Flag indicating whether to do saveDesktop on shutdown.
    private boolean bSaveDesktop = true;

    /**
     * Constructor for the main MATLAB main frame.
     *
     * @param minimized true if desktop should be minimized
     */
    public MLDesktop(boolean minimized) {
        // The frame name comes from the resource bundle here. main passes the literal "MATLAB"
        // instead.
        this(sRes.getString("MATLAB"), minimized);
    }

    public MLDesktop(String shortName, boolean minimized) {
        super(shortName, minimized);

        // Set before the command window is shown, so code reached from there already sees the
        // desktop as restored.
        bRestored = true;

        MLMainFrame f = null;
        // pingMatlab only applies when the main frame is an MLMainFrame. createMainFrame is
        // protected, so a subclass may return some other frame type.
        if (fDTMainFrame instanceof MLMainFrame) {
            f = (MLMainFrame) fDTMainFrame;
        }
        if (f != null) {
            f.pingMatlab();
        }

        // This only posts a ShowEvent, so the command window appears after the constructor has
        // returned.
        showCommandWindow();

        // Inform server the desktop has started.
        RemoteLogClient.desktopStarted();
    }

    /**
     * Mark this desktop as the global desktop
     */
    public void setDesktop() throws Exception {
        // Only one global desktop is allowed; a second call throws and leaves the first in place.
        // The constructor never calls this, so getMLDesktop() stays null until someone does.
        if (sMLDesktop != null) {
            throw new Exception(sRes.getString("error.OnlyOneMLDesktop"));
        }

        // Mark this desktop as the MATLAB main desktop.
        sMLDesktop = this;
    }

    /**
     * Compute the component sizes for the default layout from the main frame size.
     */
    private void determineDefaultComponentSizes() {
        // Example: a 1000x700 frame gives command 570x700, history and directory 430x385, and
        // workspace and launchpad 430x315. The width shares .57/.43 and the height shares .55/.45
        // each add to 1. The (int) casts truncate, so the parts can total a pixel less than the
        // frame.
        Dimension desktopSize = ((Component) fDTMainFrame).getSize();
        fCommandSize = new Dimension((int) (desktopSize.width * .57), desktopSize.height);
        fHistorySize = new Dimension((int) (desktopSize.width * .43), (int) (desktopSize.height * .55));
        fHelpSize = new Dimension(200, 325);
        fDirectorySize = new Dimension((int) (desktopSize.width * .43), (int) (desktopSize.height * .55));
        fWorkspaceSize = new Dimension((int) (desktopSize.width * .43), (int) (desktopSize.height * .45));
        fLaunchpadSize = new Dimension((int) (desktopSize.width * .43), (int) (desktopSize.height * .45));
    }

    /**
     * Set MATLAB's desktop back to the default settings.
     */
    public void setDefaultDesktop() {
        // Any result other than 0 leaves the current layout untouched.
        if (clearDesktop() == 0) {
            DTClient commandWindow, commandHistory, explorerDesktop;
            DTClient fileBrowser, workspaceBrowser, help;
            commandWindow = commandHistory = explorerDesktop = fileBrowser = workspaceBrowser = help = null;

            // This is the only layout that resets the frame size. It must run before the size
            // computation, which reads getSize(). The other layouts scale from whatever size the
            // frame already has.
            setDefaultMainFrameSize();
            determineDefaultComponentSizes();

            // Sizes are computed first because each add* call passes the current size fields to
            // its DTClient.
            commandWindow = addCommandWindow();
            commandHistory = addCommandHistory(new DTDockPath("WS"));
            fileBrowser = addFileBrowser(new DTDockPath("WS"));
            workspaceBrowser = addWorkspaceBrowser(new DTDockPath("WN"));
            explorerDesktop = addProductExplorer(new DTDockPath("WN"));
            help = addHelpBrowser(new DTDockPath((MWFrameProxy) null));

            // Every client except help is restored. Help is added to the desktop but not restored.
            commandWindow.restore(false);
            commandHistory.restore(false);
            explorerDesktop.restore(false);
            fileBrowser.restore(false);
            workspaceBrowser.restore(false);

            // The cast assumes the main frame is a DTExternalFrame; any other type throws
            // ClassCastException. The menu bar is taken from the command window.
            DTExternalFrame frm = (DTExternalFrame) fDTMainFrame;
            frm.restoreMenuBar(commandWindow);

            DTClientFrame cf = explorerDesktop.getClientFrame();
            if (cf != null) {
                cf.showClient(explorerDesktop, false);
            }

            cf = commandHistory.getClientFrame();
            if (cf != null) {
                cf.showClient(commandHistory, false);
            }

            // The command window is shown last and then activated, so it ends up as the active
            // client.
            cf = commandWindow.getClientFrame();
            if (cf != null) {
                cf.showClient(commandWindow, false);
            }
            commandWindow.activate();

            setStatusText(sRes.getString("status.Ready"));
        }
    }

    /**
     * Set MATLAB's desktop to 'Moler' settings.
     */
    public void setMolerMode() {
        // Unlike the default layout, the frame size is kept, and only the command window is
        // restored.
        if (clearDesktop() == 0) {
            DTClient commandWindow;
            commandWindow = null;

            determineDefaultComponentSizes();

            commandWindow = addCommandWindow();

            addCommandHistory(new DTDockPath("WS"));
            addFileBrowser(new DTDockPath("WS"));
            addWorkspaceBrowser(new DTDockPath("WN"));
            addProductExplorer(new DTDockPath("WN"));
            addHelpBrowser(new DTDockPath((MWFrameProxy) null));

            // Make sure all clients where added even if they were not visible
            commandWindow.restore(false);

            DTExternalFrame frm = (DTExternalFrame) fDTMainFrame;
            frm.restoreMenuBar(commandWindow);

            commandWindow.activate();

            setStatusText(sRes.getString("status.Ready"));
        }
    }

    /**
     * Set MATLAB's desktop to the simple layout.
     */
    public void setSimpleLayout() {
        if (clearDesktop() == 0) {
            DTClient commandWindow, commandHistory;
            // In this layout only the command history and the command window are restored.
            commandWindow = commandHistory = null;

            determineDefaultComponentSizes();

            commandWindow = addCommandWindow();

            commandHistory = addCommandHistory(new DTDockPath("WS"));
            addFileBrowser(new DTDockPath("WS"));
            addWorkspaceBrowser(new DTDockPath("WN"));
            addProductExplorer(new DTDockPath("WN"));
            addHelpBrowser(new DTDockPath((MWFrameProxy) null));

            // Make sure all clients where added even if they were not visible
            commandWindow.restore(false);
            commandHistory.restore(false);

            DTExternalFrame frm = (DTExternalFrame) fDTMainFrame;
            frm.restoreMenuBar(commandWindow);

            commandWindow.activate();

            setStatusText(sRes.getString("status.Ready"));
        }
    }

    /**
     * Compute the component sizes for the short and tall layouts from the main frame size.
     */
    private void determineShortComponentSizes() {
        // Example: a 1000x700 frame gives command 680x336, history 320x336, and directory,
        // workspace and launchpad 1000x364. Widths .68 + .32 and heights .48 + .52 each cover the
        // whole frame. The short and tall layouts both use these sizes.
        Dimension desktopSize = ((Component) fDTMainFrame).getSize();
        fCommandSize = new Dimension((int) (desktopSize.width * .68), (int) (desktopSize.height * .48));
        fHistorySize = new Dimension((int) (desktopSize.width * .32), (int) (desktopSize.height * .48));
        fHelpSize = new Dimension(200, 325);
        fDirectorySize = new Dimension(desktopSize.width, (int) (desktopSize.height * .52));
        fWorkspaceSize = new Dimension(desktopSize.width, (int) (desktopSize.height * .52));
        fLaunchpadSize = new Dimension(desktopSize.width, (int) (desktopSize.height * .52));
    }

    /**
     * Set MATLAB's desktop to the short layout.
     */
    public void setShortLayout() {
        if (clearDesktop() == 0) {
            DTClient commandWindow, commandHistory, fileBrowser, workspaceBrowser, productExplorer, helpBrowser;
            commandWindow = commandHistory = fileBrowser = workspaceBrowser = productExplorer = helpBrowser = null;

            // The product explorer and help are added but not restored. The file browser is then
            // shown in its frame.
            determineShortComponentSizes();
            commandWindow = addCommandWindow();
            commandHistory = addCommandHistory(new DTDockPath("E"));
            fileBrowser = addFileBrowser(new DTDockPath("N"));
            workspaceBrowser = addWorkspaceBrowser(new DTDockPath("N"));
            productExplorer = addProductExplorer(new DTDockPath("N"));
            helpBrowser = addHelpBrowser(new DTDockPath((MWFrameProxy) null));

            // Make sure all clients where added even if they were not visible
            commandWindow.restore(false);
            commandHistory.restore(false);
            fileBrowser.restore(false);
            workspaceBrowser.restore(false);

            DTExternalFrame mainFrame = (DTExternalFrame) fDTMainFrame;
            mainFrame.restoreMenuBar(commandWindow);

            DTClientFrame cf = fileBrowser.getClientFrame();
            if (cf != null) {
                cf.showClient(fileBrowser, false);
            }

            commandWindow.activate();

            setStatusText(sRes.getString("status.Ready"));
        }
    }

    /**
     * Set MATLAB's desktop to the tall layout
     * File Browser, Workspace Browser, Launch Pad, Help Browser
     * MATLAB Command Window, Command History
     */
    public void setTallLayout() {
        if (clearDesktop() == 0) {
            DTClient commandWindow, commandHistory, fileBrowser, workspaceBrowser, productExplorer, helpBrowser;
            commandWindow = commandHistory = fileBrowser = workspaceBrowser = productExplorer = helpBrowser = null;

            // Reuses the short-layout sizes even though the dock paths differ.
            determineShortComponentSizes();
            commandWindow = addCommandWindow();
            commandHistory = addCommandHistory(new DTDockPath("W"));
            fileBrowser = addFileBrowser(new DTDockPath("EN"));
            workspaceBrowser = addWorkspaceBrowser(new DTDockPath("EN"));
            productExplorer = addProductExplorer(new DTDockPath("EN"));
            helpBrowser = addHelpBrowser(new DTDockPath((MWFrameProxy) null));

            // Make sure all clients where added even if they were not visible
            commandWindow.restore(false);
            commandHistory.restore(false);
            fileBrowser.restore(false);
            workspaceBrowser.restore(false);

            DTExternalFrame mainFrame = (DTExternalFrame) fDTMainFrame;
            mainFrame.restoreMenuBar(commandWindow);

            DTClientFrame cf = fileBrowser.getClientFrame();
            if (cf != null) {
                cf.showClient(fileBrowser, false);
            }

            commandWindow.activate();

            setStatusText(sRes.getString("status.Ready"));
        }
    }

    /**
     * Compute the component sizes for the five panel layout from the main frame size.
     */
    private void determine5PanelComponentSizes() {
        // Example: a 1000x700 frame gives command 420x700 and every side panel 580x350.
        Dimension desktopSize = ((Component) fDTMainFrame).getSize();
        fCommandSize = new Dimension((int) (desktopSize.width * .42), desktopSize.height);
        fHistorySize = new Dimension((int) (desktopSize.width * .58), (int) (desktopSize.height * .5));
        fHelpSize = new Dimension(200, 325);
        fDirectorySize = new Dimension((int) (desktopSize.width * .58), (int) (desktopSize.height * .5));
        fWorkspaceSize = new Dimension((int) (desktopSize.width * .58), (int) (desktopSize.height * .5));
        fLaunchpadSize = new Dimension((int) (desktopSize.width * .58), (int) (desktopSize.height * .5));
    }

    /**
     * Set MATLAB's desktop up with a five panel layout
     * (Command Window, Command History, File Browser, Workspace Browser, Launch Pad, Help Browser)
     */
    public void set5PanelLayout() {
        if (clearDesktop() == 0) {
            DTClient commandWindow, commandHistory, fileBrowser, workspaceBrowser, productExplorer, helpBrowser;
            commandWindow = commandHistory = fileBrowser = workspaceBrowser = productExplorer = helpBrowser = null;

            determine5PanelComponentSizes();
            commandWindow = addCommandWindow();
            commandHistory = addCommandHistory(new DTDockPath("WSW"));
            fileBrowser = addFileBrowser(new DTDockPath("WS"));
            workspaceBrowser = addWorkspaceBrowser(new DTDockPath("WN"));
            productExplorer = addProductExplorer(new DTDockPath("WNW"));
            helpBrowser = addHelpBrowser(new DTDockPath((MWFrameProxy) null));

            // Make sure all clients where added even if they were not visible
            commandWindow.restore(false);
            workspaceBrowser.restore(false);
            fileBrowser.restore(false);
            commandHistory.restore(false);
            productExplorer.restore(false);

            DTExternalFrame mainFrame = (DTExternalFrame) fDTMainFrame;
            mainFrame.restoreMenuBar(commandWindow);

            commandWindow.activate();

            setStatusText(sRes.getString("status.Ready"));
        }
    }

    /**
     * Get the desktop version.
     *
     * @return Desktop version.
     */
    public int getDesktopVersion() {
        return sVersion;
    }

    /**
     * Set the save desktop state.
     *
     * @param state true for saving behavior.  False to skip the next save.
     */
    void setSaveDesktop(boolean state) {
        // Passing false suppresses exactly one later saveDesktop call, which then sets the flag
        // back to true.
        bSaveDesktop = state;
    }

    /**
     * Store the state of the desktop. This is done by storing all client
     * window component information to a file. If either parameter is null
     * then the current property directory will be used to save desktop in.
     *
     * @param fileName  String containing filename to save state to
     * @param directory String containing directory to start from
     */
    public void saveDesktop(String fileName, String directory) {
        if (bSaveDesktop) {
            // If either argument is null, both are replaced: the desktop name and the property
            // directory are used, and any non-null argument is ignored.
            if ((fileName == null) || (directory == null)) {
                super.saveDesktop(fDTName, Prefs.getPropertyDirectory());
            }
            else {
                super.saveDesktop(fileName, directory);
            }
            // Indicate desktop is exiting.
            RemoteLogClient.desktopExit();
        }
        else {
            // The skipped call also skips the desktopExit notice.
            bSaveDesktop = true;
        }
    }

    /**
     * Create the MATLAB main frame.
     */
    protected DTMainFrame createMainFrame(String shortName) {
        return (DTMainFrame) new MLMainFrame(this, shortName);
    }

    /**
     * Returns true if the desktop has already been restored.  Can be used
     * to not do something on startup.
	 *
	 * @return True if restored, false if not.
     */
    public boolean isRestored() {
        return bRestored;
    }

    public static MLDesktop getMLDesktop() {
        return sMLDesktop;
    }

    /**
     * Add a component to the current frame.
     */
    public static DTClient addClient(Component comp, DTDockPath pth, String shortName) {
        // The desktop type is only stamped on a non-null path. A null path is passed through as
        // is.
        if (pth != null) {
            pth.setDesktopType("com.mathworks.ide.desktop.MLDesktop");
        }
        return createAndRestoreClient(comp, pth, shortName);
    }

    /**
     * Create a type-safe external frame
     */
    DTExternalFrame createNewExternalFrame(String shortName) {
        return new MLExternalFrame(this, shortName);
    }

    /**
     * Create a type-safe external frame even when no desktop exists
     */
    public static DTExternalFrame createNewExternalFrameWithNoDesktop(String shortName) {
        // The frame is built with a null desktop.
        return new MLExternalFrame(null, shortName);
    }

    /** try to map from class to component */
    public Component createComponentFromClass(String clsName) throws Exception {
        // Matching is by suffix, and the first matching branch wins. Unmatched names go to the
        // superclass. A null clsName throws NullPointerException.
        if (clsName.endsWith("MatlabCommandWidget")) {
            return createCommandWidget();
        }
        else if (clsName.endsWith("CommandHistory")) {
            return createCommandHistory();
        }
        else if (clsName.endsWith("HelpBrowser")) {
            return createHelpBrowser();
        }
        else if (clsName.endsWith("MLExplorer")) {
            return createExplorer();
        }
        else if (clsName.endsWith("FileBrowser")) {
            return createFileBrowser();
        }
        else if (clsName.endsWith("Workspace") || clsName.endsWith("WorkspaceBrowser")) {
            return createWorkspaceBrowser();
        }
        else {
            return super.createComponentFromClass(clsName);
        }
    }

    /**
     * Create method for MATLAB command window client.
     */
    private Component createCommandWidget() {
        // Created once and kept in a static field, so all desktops share it. If construction
        // fails, the exception is swallowed and null is returned; the next call tries again.
        if (fCommandWidget == null) {
            try {
                fCommandWidget = new MatlabCommandWidget(
                        ((DTExternalFrame) fDTMainFrame).getCommandCenter());
            }
            catch (Exception e) {
                fCommandWidget = null;
            }
        }
        // Resized on every call, so a reused widget picks up the latest layout size.
        if (fCommandWidget != null) {
            fCommandWidget.setSize(fCommandSize.width, fCommandSize.height);
        }
        return fCommandWidget;
    }

    /**
     * Add method for MATLAB command window client.
     */
    private DTClient addCommandWindow() {
        return addClient(createCommandWidget(),
                "S",
                getCommandWindowName(),
                false);
    }

    /**
     * Create method for MATLAB command history browser.
     */
    public Component createCommandHistory() {
        // An existing CommandHistory instance is reused rather than replaced.
        if (fCommandHistory == null) {
            if (CommandHistory.getInstance() == null) {
                fCommandHistory = new CommandHistory();
            }
            else {
                fCommandHistory = CommandHistory.getInstance();
            }
        }
        if (fCommandHistory != null) {
            fCommandHistory.setSize(fHistorySize.width, fHistorySize.height);
        }
        return (Component) fCommandHistory;
    }

    /**
     * Add a command history client to the desktop.
     *
     * @param placeDockedHere DTDockPath Location to place docked.
     */
    public DTClient addCommandHistory(DTDockPath placeDockedHere) {
        // The size is fixed from fHistorySize when this client is built. Later size changes do not
        // affect it.
        DTClient c = new DTClient(this,
                "com.mathworks.ide.CommandHistory",
                sRes.getString("CommandHistory"),
                placeDockedHere,
                null,
                null,
                fHistorySize.width, fHistorySize.height, // dimensions
                null);
        addClient(c, false);
        return c;
    }

    /**
     * Create method for the Product Exploration Browser.
     */
    private Component createExplorer() {
        if (fExplorer == null) {
            try {
                fExplorer = new MLExplorer();
            }
            catch (Exception e) {
                fExplorer = null;
            }
        }
        if (fExplorer != null) {
            fExplorer.setSize(fLaunchpadSize.width, fLaunchpadSize.height);
        }
        return fExplorer;
    }

    /**
     * Add method for the Product Exploration Browser.
     */
    private DTClient addProductExplorer(DTDockPath placeDockedHere) {
        DTClient c = new DTClient(this,
                "com.mathworks.ide.desktop.MLExplorer",
                sRes.getString("LaunchPad"),
                placeDockedHere,
                null,
		        null,
                fLaunchpadSize.width, fLaunchpadSize.height, // dims
                null);
        addClient(c, false);
        return c;
    }

    /**
     * Create method for the File Browser.
     */
    private Component createFileBrowser() {
        if (fFileBrowser == null) {
            try {
                fFileBrowser = new FileBrowser();
            }
            catch (Exception e) {
                fFileBrowser = null;
            }
        }
        if (fFileBrowser != null) {
            fFileBrowser.setSize(fDirectorySize.width, fDirectorySize.height);
        }
        return fFileBrowser;
    }

    /**
     * Add method for the File Browser.
     */
    private DTClient addFileBrowser(DTDockPath placeDockedHere) {
        DTClient c = new DTClient(this,
                "com.mathworks.ide.browsers.FileBrowser",
                sRes.getString("CurrentDirectory"),
                placeDockedHere,
                null,
                null,
                fDirectorySize.width, fDirectorySize.height, // dims
                null);
        addClient(c, false);
        return c;
    }

    /**
     * Create method for MATLAB help browser. This creates
     * the help browser but does not place the browser on the
     * desktop. Explicitly call addHelpBrowser() to create
     * and place the help browser.
     */
    public Component createHelpBrowser() {
        // Unlike the other create methods, there is no try/catch here, so a failure propagates to
        // the caller. The size is set only on first creation, so later layouts never resize the
        // help browser.
        if (fHelpBrowser == null) {
            fHelpBrowser = HelpBrowser.createHelpBrowser();
            fHelpBrowser.setSize(fHelpSize.width, fHelpSize.height);
        }
        return fHelpBrowser;
    }

    /**
     * Add method for the MATLAB help system browser.
     */
    private DTClient addHelpBrowser(DTDockPath placeDockedHere) {
        // Passes 0, 0 for the dimensions, unlike the other clients, which pass their current size
        // fields.
        DTClient c = new DTClient(this,
                "com.mathworks.ide.help.HelpBrowser",
                sRes.getString("Help"),
                placeDockedHere,
                null,
                null,
                0, 0, // dims
                null);
        addClient(c, false);
        return c;
    }

    /**
     * Create method for the Workspace Browser.
     */
    private Component createWorkspaceBrowser() {
        if (fWorkspace == null) {
            try {
                fWorkspace = new WorkspaceBrowser();
            }
            catch (Exception e) {
                fWorkspace = null;
            }
        }
        if (fWorkspace != null) {
            fWorkspace.setSize(fWorkspaceSize.width, fWorkspaceSize.height);
        }
        return fWorkspace;
    }

    /**
     * Add method for the Workspace Browser.
     */
    private DTClient addWorkspaceBrowser(DTDockPath placeDockedHere) {
        DTClient c = new DTClient(this,
                "com.mathworks.ide.workspace.WorkspaceBrowser",
                sRes.getString("Workspace"),
                placeDockedHere,
                null,
                null,
                fWorkspaceSize.width, fWorkspaceSize.height, // dims
                null);
        addClient(c, false);
        return c;
    }

    /**
     * Do nothing
     */
    public void startSplash() {}

    /**
     * PC Only, kill the C splash screen.
     */
    public void stopSplash() {
        // The native call is made only on Windows; elsewhere this does nothing.
        if (PlatformInfo.isWindows()) {
            NativeMatlab.nativeKillSplashScreen();
        }
    }

    /**
     * Retrieve the name of the main command window.  This may not exist to begin with.
	 *
     * @return String containing the name of the command window DTClient.
     */
    static String getCommandWindowName() {
        // The student version uses a different client name. Lookups by name must go through this
        // method to match.
        if (Matlab.isStudentVersion()) {
            return sRes.getString("StudentVersionCommand");
        }
        else {
            return sRes.getString("CommandWindow");
        }
    }

    /**
     * Ensure the command window is visible to the user
     */
    public void showCommandWindow() {
        // The lookup runs when the event is dispatched, not now.
        QueueEvent.postQueueEvent(new ShowEvent(this, getCommandWindowName()));
    }

    /**
     * Get the Window handle associated with the main MATLAB command window.
	 *
	 * @return HWND associated with the command window.
     */
    public static int getCommandWindowHWND() {
        // Returns 0 when there is no global desktop or no command window client.
        int hwnd = 0;
        Desktop mlDesktop = MLDesktop.getMLDesktop();
        if (mlDesktop != null) {
            Component comp = mlDesktop.getClient(MLDesktop.getCommandWindowName());
            if (comp != null) {
                hwnd = NativeJava.hWndFromComponent(comp);
            }
        }
        return hwnd;
    }

    /**
     * Main entry point for the desktop startup.
	 *
     * @param args Args passed from command line.
     */
    public static void main(String[] args) {
        boolean minimized = false; // normal behavior

        // Only an exact first argument of "minimized" minimizes the desktop. Other arguments are
        // ignored.
        if (args != null && args.length > 0 && args[0] != null) {
            minimized = args[0].equals("minimized");
        }

        // Create a new desktop as the front end to MATLAB.
        new MLDesktop("MATLAB", minimized);
    }

    // Accessor to perform dynamic decision on if desktop should be allowed.
    protected boolean isDesktopAllowed() {
        // Runtime variant 2 does not allow the desktop
        return (Matlab.getRuntimeVariant() == 2) ? false : true;
    }

    // Array editor clients cannot veto shutdown.
    protected boolean canVetoShutdown(DTClient client) {
        // A null component is not an ArrayEditor, so its client can still veto shutdown. A null
        // client throws NullPointerException.
        Component c = (client.getClientComponent());
        if (c instanceof ArrayEditor) {
            return false;
        }
        return true;
    }
}
